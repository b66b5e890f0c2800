/*
 * Carries one delivery-run list row: the run id, driver, city, vehicle plate, issue and departure
 * dates as text, and a total value. The constructor sets everything and getters read it back, with
 * getCodigo exposing the run id.
 */
package bee.mobile.utils.listscroll.model;

import bee.mobile.utils.listscroll.ModeloItemView;

public class ModeloItemEntregaRomaneioLista extends ModeloItemView {

    String params;
    int    id_entrega;
    String nm_motorista;
    String nm_cidade;
    String ds_placaveiculo;
    String dt_emissao;
    String dt_saida;
    /**
     * The total is a float, so amounts carry binary rounding. Formatting it for display is left to
     * the caller.
     */
    float vl_total;

    public ModeloItemEntregaRomaneioLista(String params, int id_entrega, String nm_motorista, String nm_cidade, String ds_placaveiculo, String dt_emissao, String dt_saida, float vl_total) {
        this.params = params;
        this.id_entrega = id_entrega;
        this.nm_motorista = nm_motorista;
        this.nm_cidade = nm_cidade;
        this.ds_placaveiculo = ds_placaveiculo;
        this.dt_emissao = dt_emissao;
        this.dt_saida = dt_saida;
        this.vl_total = vl_total;
    }

    public String getParams() {
        return params;
    }

    public int getCodigo() { return id_entrega; }

    public String getMotorista() {
        return nm_motorista;
    }

    public String getCidade() {
        return nm_cidade;
    }

    public String getPlaca() {
        return ds_placaveiculo;
    }

    public String getEmissao() {
        return dt_emissao;
    }

    public String getSaida() {
        return dt_saida;
    }

    public float getTotal() {
        return vl_total;
    }
}
