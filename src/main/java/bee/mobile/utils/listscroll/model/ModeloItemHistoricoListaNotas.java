/*
 * Carries one row of a list of past documents: id, document number, type, client id and name, date
 * as text, item count, total and a kind code. All values come from the constructor and are read
 * back unchanged through getters.
 */
package bee.mobile.utils.listscroll.model;

import bee.mobile.utils.listscroll.ModeloItemView;

public class ModeloItemHistoricoListaNotas extends ModeloItemView {

    String params;
    /**
     * id and doc are separate ints, and the constructor takes id right before doc. Because both
     * are int, swapping them at a call site compiles without any warning.
     */
    int    id;
    int    doc;
    String tipo;
    int    idCliente;
    String nomeCliente;
    String data;
    int    itens;
    float  total;
    String especie;

    public ModeloItemHistoricoListaNotas(String params, int id, int doc, String tipo, int idCliente, String nomeCliente, String data, int itens, float total, String especie) {
        this.params = params;
        this.id = id;
        this.doc = doc;
        this.tipo = tipo;
        this.idCliente = idCliente;
        this.nomeCliente = nomeCliente;
        this.data = data;
        this.itens = itens;
        this.total = total;
        this.especie = especie;
    }

    public String getParams() {
        return params;
    }

    public int getId() {
        return id;
    }

    public int getDoc() {
        return doc;
    }

    public String getTipo() {
        return tipo;
    }

    public int getIdCliente() {
        return idCliente;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public String getData() {
        return data;
    }

    public int getItens() {
        return itens;
    }

    public float getTotal() {
        return total;
    }

    public String getEspecie() {
        return especie;
    }

}
