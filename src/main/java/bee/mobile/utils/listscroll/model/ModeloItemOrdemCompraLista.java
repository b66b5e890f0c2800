package bee.mobile.utils.listscroll.model;

import bee.mobile.utils.listscroll.ModeloItemView;

/**
 * Linha da lista de ordens de compra. Autorizada quando a ordem está em ORDEMCOMPRA_MOBILE.
 */
public class ModeloItemOrdemCompraLista extends ModeloItemView {

    String params;
    int id;
    String nome;
    float valorOrdem;
    boolean autorizada;

    /**
     * The caller decides autorizada. This class only carries the flag and never looks at
     * ORDEMCOMPRA_MOBILE itself.
     */
    public ModeloItemOrdemCompraLista(String params, int id, String nome, float valorOrdem, boolean autorizada) {
        super();
        this.params = params;
        this.id = id;
        this.nome = nome;
        this.valorOrdem = valorOrdem;
        this.autorizada = autorizada;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public float getValorOrdem() {
        return valorOrdem;
    }

    public boolean isAutorizada() {
        return autorizada;
    }
}
