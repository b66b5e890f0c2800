/*
 * Holds the data for one product row in a scrolling list as a ModeloItemView subtype. The
 * constructor sets every field, and the getters read them back. The selected unit is the only
 * value with a public setter, so it can change after the item is built.
 */
package bee.mobile.utils.listscroll.model;

import android.graphics.drawable.Drawable;

import bee.mobile.classes.Unidade;
import bee.mobile.utils.listscroll.ModeloItemView;

import java.util.List;

public class ModeloItemProduto extends ModeloItemView {

    /**
     * The fields are package-private, so other classes in this package can read and write them
     * directly without the getters.
     */
    String params;
    int id;
    String descricao;
    String marca;
    Float estoque;
    Drawable image;
    boolean isVenda;
    List<Unidade> unidades;
    Unidade unidadeSelecionada;
    boolean utilizaGrade;
    boolean permissaoExibirCusto;
    boolean mostrarSiglaUN;
    String codigoBarras;
    String gtin;
    Float comissaoMax;
    String posicao;

    public ModeloItemProduto(String params, int id, String descricao, String marca, Float estoque, Drawable image, boolean isVenda, List<Unidade> unidades, Unidade unidadeSelecionada, boolean utilizaGrade, boolean permissaoExibirCusto, boolean mostrarSiglaUN, String codigoBarras, String gtin, Float comissaoMax, String posicao) {
        super();
        this.params = params;
        this.id = id;
        this.descricao = descricao;
        this.marca = marca;
        this.estoque = estoque;
        this.image = image;
        this.isVenda = isVenda;
        // Stores the caller's list reference rather than a copy, so later changes to that list
        // show through getUnidades.
        this.unidades = unidades;
        this.unidadeSelecionada = unidadeSelecionada;
        this.utilizaGrade = utilizaGrade;
        this.permissaoExibirCusto = permissaoExibirCusto;
        this.mostrarSiglaUN = mostrarSiglaUN;
        this.codigoBarras = codigoBarras;
        this.gtin = gtin;
        this.comissaoMax = comissaoMax;
        this.posicao = posicao;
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

    public String getMarca() {
        return marca;
    }

    public String getPosicao() {
        return posicao;
    }

    public Float getEstoque() {
        return estoque;
    }

    public Drawable getImage() {
        return image;
    }

    public boolean isVenda() {
        return isVenda;
    }

    public Unidade getUnidadeSelecionada() {
        return unidadeSelecionada;
    }

    /**
     * Replaces the current unit without checking that it is one of the entries in unidades.
     */
    public void setUnidadeSelecionada(Unidade unidadeSelecionada) {
        this.unidadeSelecionada = unidadeSelecionada;
    }

    public List<Unidade> getUnidades() {
        return unidades;
    }

    public boolean isUtilizaGrade() {
        return utilizaGrade;
    }

    public boolean isPermissaoExibirCusto() {
        return permissaoExibirCusto;
    }

    public boolean isMostrarSiglaUN() {
        return mostrarSiglaUN;
    }

    public String getCodigoBarras() {
        return codigoBarras;
    }

    public String getGtin() {
        return gtin;
    }

    /**
     * Unboxes the stored Float into a float, so a null comissaoMax throws NullPointerException
     * here. getEstoque, by contrast, returns its Float as is, null included.
     */
    public float getComissaoMax() {
        return comissaoMax;
    }
}
