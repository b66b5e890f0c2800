package bee.mobile.utils.listscroll.model;

import android.graphics.drawable.Drawable;

import bee.mobile.utils.listscroll.ModeloItemView;

/**
 * Item do pedido em digitação. A imagem é trocada depois, quando a carga assíncrona termina.
 */
public class ModeloItemVendaCad extends ModeloItemView {

    String params;
    int id;
    String descricao;
    String unidade;
    float qtde;
    float preco;
    float total;
    Drawable image;
    /**
     * The peDevolucao values are carried as given and are not computed or checked here.
     */
    float peDevolucaoReal;
    float peDevolucao30;
    float peDevolucao60;

    public ModeloItemVendaCad(String params, int id, String descricao, String unidade, float qtde, float preco, float total,
                              Drawable image, float peDevolucaoReal, float peDevolucao30, float peDevolucao60) {
        super();
        this.params = params;
        this.id = id;
        this.descricao = descricao;
        this.unidade = unidade;
        this.qtde = qtde;
        this.preco = preco;
        // total is stored as given, not derived from qtde and preco. A caller that changes either
        // must pass the matching total.
        this.total = total;
        this.image = image;
        this.peDevolucaoReal = peDevolucaoReal;
        this.peDevolucao30 = peDevolucao30;
        this.peDevolucao60 = peDevolucao60;
    }

    public String getParams() {
        return params;
    }

    public int getId() {
        return id;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getUnidade() {
        return unidade;
    }

    public float getQtde() {
        return qtde;
    }

    public float getPreco() {
        return preco;
    }

    public float getTotal() {
        return total;
    }

    public Drawable getImage() {
        return image;
    }

    /**
     * Called when the asynchronous image load finishes. It only swaps the reference and redraws
     * nothing, so the list must be refreshed to show the new Drawable.
     */
    public void setImage(Drawable image) {
        this.image = image;
    }

    public float getPeDevolucaoReal() {
        return peDevolucaoReal;
    }

    public float getPeDevolucao30() {
        return peDevolucao30;
    }

    public float getPeDevolucao60() {
        return peDevolucao60;
    }
}
