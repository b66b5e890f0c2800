package bee.mobile.utils.listscroll.model;

import bee.mobile.utils.listscroll.ModeloItemView;

/**
 * Cotação de um fornecedor para um item da ordem de compra.
 */
public class ModeloItemOrdemCompraCotacaoCad extends ModeloItemView {

    int id;
    String descricao;
    float valorTotal;

    /**
     * One supplier's quote for an item. valorTotal is stored as given and is not checked against
     * the item's quantity.
     */
    public ModeloItemOrdemCompraCotacaoCad(int id, String descricao, float valorTotal) {
        super();
        this.id = id;
        this.descricao = descricao;
        this.valorTotal = valorTotal;
    }

    public String getDescricao() {
        return descricao;
    }

    public float getValorTotal() {
        return valorTotal;
    }
}
