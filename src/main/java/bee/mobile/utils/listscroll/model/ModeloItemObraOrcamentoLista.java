/*
 * Holds one row of a site budget list: id and item code, name, budgeted, realized and balance
 * amounts, a level as a number and as text, a movement type, a unit, and three subdivision-related
 * values. The constructor stores all fourteen arguments and getters return them unchanged; no
 * amount is calculated here.
 */
package bee.mobile.utils.listscroll.model;

import bee.mobile.utils.listscroll.ModeloItemView;

public class ModeloItemObraOrcamentoLista extends ModeloItemView {

    String params;
    int id;
    int codigoItem;
    String nome;
    float orcado;
    float realizado;
    /**
     * saldo is stored as given rather than computed from orcado and realizado. All three are
     * float, so a total rebuilt from them can differ slightly because of rounding.
     */
    float saldo;
    /**
     * nivel and nivelTexto are independent, and nothing here keeps the text in step with the
     * number.
     */
    int nivel;
    String nivelTexto;
    String tipoMovimento;
    String unidadeMedida;

    int subDivicao;
    int subDivicaoRef;
    String itemVinculado;

    public ModeloItemObraOrcamentoLista(String params, int id, int codigoItem, String nome, float orcado, float realizado, float saldo, int nivel, String nivelTexto, String tipoMovimento, String unidadeMedida, int subDivicao, int subDivicaoRef, String itemVinculado) {
        this.params = params;
        this.id = id;
        this.codigoItem = codigoItem;
        this.nome = nome;
        this.orcado = orcado;
        this.realizado = realizado;
        this.saldo = saldo;
        this.nivel = nivel;
        this.nivelTexto = nivelTexto;
        this.tipoMovimento = tipoMovimento;
        this.unidadeMedida = unidadeMedida;
        this.subDivicao = subDivicao;
        this.subDivicaoRef = subDivicaoRef;
        this.itemVinculado = itemVinculado;
    }

    public String getParams() {
        return params;
    }

    public int getId() {
        return id;
    }

    public int getCodigoItem() {
        return codigoItem;
    }

    public String getNome() {
        return nome;
    }

    public float getOrcado() {
        return orcado;
    }

    public float getRealizado() {
        return realizado;
    }

    public float getSaldo() {
        return saldo;
    }

    public int getNivel() {
        return nivel;
    }

    public String getNivelTexto() {
        return nivelTexto;
    }

    public String getTipoMovimento() {
        return tipoMovimento;
    }

    public String getUnidadeMedida() {
        return unidadeMedida;
    }

    public int getSubDivicao() {
        return subDivicao;
    }

    public int getSubDivicaoRef() {
        return subDivicaoRef;
    }

    public String getItemVinculado() {
        return itemVinculado;
    }
}
