package bee.mobile.utils.listscroll.model;

import bee.mobile.utils.listscroll.ModeloItemView;

/**
 * Linha da lista de equipamentos: código e descrição do item.
 */
public class ModeloItemEquipamentoLista extends ModeloItemView {

    String params;
    int id;
    String nome;

    /**
     * Plain holder for one list row: the constructor stores the values as given, with no null or
     * range checks.
     */
    public ModeloItemEquipamentoLista(String params, int id, String nome) {
        super();
        this.params = params;
        this.id = id;
        this.nome = nome;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }
}
