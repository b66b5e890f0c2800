package bee.mobile.utils.listscroll.model;

import bee.mobile.utils.listscroll.ModeloItemView;

/**
 * Linha da lista de funcionários: código, nome e função (setor).
 */
public class ModeloItemFuncionarioLista extends ModeloItemView {

    String params;
    int id;
    String nome;
    String funcao;

    /**
     * Stores the values as given, without checks. If funcao is null, getFuncao returns null to
     * whoever draws the row.
     */
    public ModeloItemFuncionarioLista(String params, int id, String nome, String funcao) {
        super();
        this.params = params;
        this.id = id;
        this.nome = nome;
        this.funcao = funcao;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getFuncao() {
        return funcao;
    }
}
