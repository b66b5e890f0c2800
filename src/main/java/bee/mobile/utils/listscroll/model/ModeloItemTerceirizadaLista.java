/*
 * Carries the params string, numeric id and name for one row of a scrolling list. All three are
 * set in the constructor and are read only through getters afterwards.
 */
package bee.mobile.utils.listscroll.model;

import bee.mobile.utils.listscroll.ModeloItemView;

public class ModeloItemTerceirizadaLista extends ModeloItemView {

    String params;
    int id;
    String nome;

    public ModeloItemTerceirizadaLista(String params, int id, String nome) {
        super();
        this.params = params;
        this.id = id;
        this.nome = nome;
    }

    public String getParams() {
        return params;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }
}
