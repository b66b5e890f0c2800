/*
 * Holds one product row of a history view: id, description, unit, quantity, price, total and a
 * Drawable image, set by the constructor and read through getters. Its fields and constructor
 * match ModeloItemHistoricoNota exactly, but the two are separate types, so neither can be passed
 * where the other is expected.
 */
package bee.mobile.utils.listscroll.model;

import android.graphics.drawable.Drawable;

import bee.mobile.utils.listscroll.ModeloItemView;

public class ModeloItemHistoricoProduto extends ModeloItemView {

    String params;
    int id;
    String descricao;
    String unidade;
    float qtde;
    float preco;
    float total;
    /**
     * The Drawable is kept by reference and returned as is, and it is null if the caller passed
     * null.
     */
    Drawable image;

    public ModeloItemHistoricoProduto(String params, int id, String descricao, String unidade, float qtde, float preco, float total, Drawable image) {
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
