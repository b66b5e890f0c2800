/*
 * Holds one item of a requisition: the parent and item ids, a description, a budget-line code, an
 * item code, six quantity figures and a delivery date range kept as text. The constructor sets
 * every field. The first four fields have package access, while the rest are public and can be
 * read or assigned directly as well as through the getters, which always return the current field
 * value.
 */
package bee.mobile.utils.listscroll.model;

import bee.mobile.utils.listscroll.ModeloItemView;

public class ModeloItemObraRequisicaoItemCad extends ModeloItemView {

    String params;
    int idReq;
    int idReqItem;
    String descricao;
    /**
     * From here on the fields are public and non-final, so outside code can overwrite them. A
     * getter called afterwards returns the new value, not the one passed to the constructor.
     */
    public int codigoObraOrcamento;
    public int codigoItem;
    public float requisitada;
    public float cotacao;
    public float compra;
    public float transferida;
    public float descartada;
    /**
     * saldo is stored as passed and is not recomputed from requisitada and the other quantities
     * when those public fields change.
     */
    public float saldo;
    public String dataEntregaInicial;
    public String dataEntregaFinal;

    public ModeloItemObraRequisicaoItemCad(String params, int idReq, int idReqItem, String descricao, int codigoObraOrcamento, int codigoItem, float requisitada, float cotacao, float compra, float transferida, float descartada, float saldo, String dataEntregaInicial, String dataEntregaFinal) {
        this.params = params;
        this.idReq = idReq;
        this.idReqItem = idReqItem;
        this.descricao = descricao;
        this.codigoObraOrcamento = codigoObraOrcamento;
        this.codigoItem = codigoItem;
        this.requisitada = requisitada;
        this.cotacao = cotacao;
        this.compra = compra;
        this.transferida = transferida;
        this.descartada = descartada;
        this.saldo = saldo;
        this.dataEntregaInicial = dataEntregaInicial;
        this.dataEntregaFinal = dataEntregaFinal;
    }

    public String getParams() { return params; }

    public int getIdReq() {
        return idReq;
    }

    public int getIdReqItem() {
        return idReqItem;
    }

    public String getDescricao() {
        return descricao;
    }

    public int getCodigoObraOrcamento() {
        return codigoObraOrcamento;
    }

    public int getCodigoItem() {
        return codigoItem;
    }

    public float getRequisitada() {
        return requisitada;
    }

    public float getCotacao() {
        return cotacao;
    }

    public float getCompra() {
        return compra;
    }

    public float getTransferida() {
        return transferida;
    }

    public float getDescartada() {
        return descartada;
    }

    public float getSaldo() {
        return saldo;
    }

    public String getDataEntregaInicial() {
        return dataEntregaInicial;
    }

    public String getDataEntregaFinal() {
        return dataEntregaFinal;
    }

}
