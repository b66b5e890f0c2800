/*
 * Carries one requisition row: id, requester, situation as text and as a short code, issue and
 * completion dates as text, and the registroMobile flag. The constructor fixes the values, and
 * getters expose them, with isRegistroMobile returning the flag.
 */
package bee.mobile.utils.listscroll.model;

import bee.mobile.utils.listscroll.ModeloItemView;

public class ModeloItemObraRequisicaoCad extends ModeloItemView {

    String params;
    int id;
    String solicitante;
    String situacao;
    String situacaoSigla;
    String dataEmissao;
    /**
     * Both dates are kept as Strings exactly as passed. No parsing, format check or check that
     * completion follows issue happens here.
     */
    String dataFinalizacao;
    boolean registroMobile;

    public ModeloItemObraRequisicaoCad(String params, int id, String solicitante, String situacao, String situacaoSigla, String dataEmissao, String dataFinalizacao, boolean registroMobile) {
        this.params = params;
        this.id = id;
        this.solicitante = solicitante;
        this.situacao = situacao;
        this.situacaoSigla = situacaoSigla;
        this.dataEmissao = dataEmissao;
        this.dataFinalizacao = dataFinalizacao;
        this.registroMobile = registroMobile;
    }

    public String getParams() {
        return params;
    }

    public int getId() {
        return id;
    }

    public String getSolicitante() {
        return solicitante;
    }

    public String getSituacao() {
        return situacao;
    }

    public String getSituacaoSigla() {
        return situacaoSigla;
    }

    public String getDataEmissao() {
        return dataEmissao;
    }

    public String getDataFinalizacao() {
        return dataFinalizacao;
    }

    public boolean isRegistroMobile() {
        return registroMobile;
    }

}
