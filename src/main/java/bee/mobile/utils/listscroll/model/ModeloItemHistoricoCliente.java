/*
 * Holds one row of a client history keyed by a month label. Each row carries record and item
 * counts, two amounts and the seller's id and name. The constructor sets the values once and
 * getters read them.
 */
package bee.mobile.utils.listscroll.model;

import bee.mobile.utils.listscroll.ModeloItemView;

public class ModeloItemHistoricoCliente extends ModeloItemView {

    String params;
    int id;
    String mes;
    int registro;
    int itens;
    /**
     * Unlike the primitive counts, retorno and saida are boxed Float, so they can be null.
     * Unboxing a null one into a float throws a NullPointerException.
     */
    Float retorno;
    Float saida;
    int idVendedor;
    String nmVendedor;

    public ModeloItemHistoricoCliente(String params, int id, String mes, int registro, int itens, Float retorno, Float saida, int idVendedor, String nmVendedor) {
        this.params = params;
        this.id = id;
        this.mes = mes;
        this.registro = registro;
        this.itens = itens;
        this.retorno = retorno;
        this.saida = saida;
        this.idVendedor = idVendedor;
        this.nmVendedor = nmVendedor;
    }

    public String getParams() {
        return params;
    }

    public int getId() {
        return id;
    }

    public String getMes() {
        return mes;
    }

    public int getIdVendedor() {
        return idVendedor;
    }

    public String getNmVendedor() {
        return nmVendedor;
    }

    public int getRegistro() {
        return registro;
    }

    public int getItens() {
        return itens;
    }

    public Float getRetorno() {
        return retorno;
    }

    public Float getSaida() {
        return saida;
    }

}
