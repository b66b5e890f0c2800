/*
 * Carries one list row that pairs a person with an item and three quantity counts. The constructor
 * fills every field once and the getters read them back. Because it subclasses ModeloItemView, it
 * can go wherever that base type is expected.
 */
package bee.mobile.utils.listscroll.model;

import bee.mobile.utils.listscroll.ModeloItemView;

public class ModeloItemControleCaixasLista extends ModeloItemView {
    /**
     * The fields have package access and there are no setters, so only the constructor or classes
     * in this package can change them.
     */
    String params;
    int idPessoa;
    String nmPessoa;
    int idItemCaixa;
    String dsItem;
    /**
     * The three quantities are stored exactly as passed. Nothing ties qtSaldo to qtEntrada minus
     * qtSaida, so a caller that wants them consistent must work out the balance before
     * constructing.
     */
    int qtEntrada;
    int qtSaida;
    int qtSaldo;

    public ModeloItemControleCaixasLista(String params, int idPessoa, String nmPessoa, int idItemCaixa,
                                         String dsItem, int qtEntrada, int qtSaida, int qtSaldo) {

        this.params = params;
        this.idPessoa = idPessoa;
        this.nmPessoa = nmPessoa;
        this.idItemCaixa = idItemCaixa;
        this.dsItem = dsItem;
        this.qtEntrada = qtEntrada;
        this.qtSaida = qtSaida;
        this.qtSaldo = qtSaldo;
    }

    public String getParams() {
        return params;
    }

    public int getIdPessoa() { return idPessoa; }

    public String getNmPessoa() { return nmPessoa; }

    public int getIdItemCaixa() { return idItemCaixa; }

    public String getDsItem() { return dsItem; }

    public int getQtEntrada() { return qtEntrada; }

    public int getQtSaida() { return qtSaida; }

    public int getQtSaldo() { return qtSaldo; }

}
