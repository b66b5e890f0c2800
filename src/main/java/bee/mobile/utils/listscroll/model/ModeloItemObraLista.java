package bee.mobile.utils.listscroll.model;

import bee.mobile.utils.listscroll.ModeloItemView;

/**
 * Linha da lista de obras. Início e previsão vêm como texto do banco.
 */
public class ModeloItemObraLista extends ModeloItemView {

    String params;
    int id;
    String descricao;
    String cliente;
    String cidade;
    String inicio;
    String previsao;

    /**
     * inicio and previsao stay as the text the database returned. Nothing here parses or validates
     * them, so a caller that needs dates must convert them and handle bad formats itself.
     */
    public ModeloItemObraLista(String params, int id, String descricao, String cliente, String cidade, String inicio, String previsao) {
        super();
        this.params = params;
        this.id = id;
        this.descricao = descricao;
        this.cliente = cliente;
        this.cidade = cidade;
        this.inicio = inicio;
        this.previsao = previsao;
    }

    public int getId() {
        return id;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getCliente() {
        return cliente;
    }

    public String getCidade() {
        return cidade;
    }

    public String getInicio() {
        return inicio;
    }

    public String getPrevisao() {
        return previsao;
    }
}
