/*
 * Holds one line of a past document: id, description, unit, quantity, price, total and an Android
 * Drawable image. The constructor stores each value and getters return it. Its fields match
 * ModeloItemHistoricoProduto one for one.
 */
package bee.mobile.utils.listscroll.model;

import android.graphics.drawable.Drawable;

import bee.mobile.utils.listscroll.ModeloItemView;

public class ModeloItemHistoricoNota extends ModeloItemView {

    String params;
    int id;
    String descricao;
    String unidade;
    float qtde;
    float preco;
    /**
     * total is stored as passed rather than computed from qtde and preco here, so it can disagree
     * with their product.
     */
    float total;
    Drawable image;

    public ModeloItemHistoricoNota(String params, int id, String descricao, String unidade, float qtde, float preco, float total, Drawable image) {
        this.params = params;
        this.id = id;
        this.descricao = descricao;
        this.unidade = unidade;
        this.qtde = qtde;
        this.preco = preco;
        this.total = total;
        this.image = image;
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
}
