/*
 * Holds one sale row for a scrolling list as a ModeloItemView subtype. The constructor copies
 * every argument into a field without validation, and the getters return them unchanged, so the
 * object is read-only from outside this package.
 */
package bee.mobile.utils.listscroll.model;

import bee.mobile.utils.listscroll.ModeloItemView;

public class ModeloItemVendaLista extends ModeloItemView {

    /**
     * The fields are package-private, so same-package code can bypass the getters and change them.
     */
    String params;
    int venda;
    int vendaOrigem;
    String documento;
    String cliente;
    int codigoCliente;
    String condicaoPagamento;
    String formaPagamento;
    String previsaoEntrega;
    String statusPersonalizado;
    int statusPersonalizadoCor;
    /**
     * total is a boxed Float and may be null, whereas the numeric identifiers are primitive ints
     * that default to 0 rather than null.
     */
    Float total;
    String tipoPed;
    boolean vencido;

    public ModeloItemVendaLista(String params, int venda, int vendaOrigem, String documento, String cliente, int codigoCliente, String condicaoPagamento, String formaPagamento, String previsaoEntrega, String statusPersonalizado, int statusPersonalizadoCor, Float total, String tipoPed, boolean vencido) {
        super();
        this.params = params;
        this.venda = venda;
        this.vendaOrigem = vendaOrigem;
        this.documento = documento;
        this.cliente = cliente;
        this.codigoCliente = codigoCliente;
        this.condicaoPagamento = condicaoPagamento;
        this.formaPagamento = formaPagamento;
        this.previsaoEntrega = previsaoEntrega;
        this.statusPersonalizado = statusPersonalizado;
        this.statusPersonalizadoCor = statusPersonalizadoCor;
        this.total = total;
        this.tipoPed = tipoPed;
        this.vencido = vencido;

    }

    public String getParams() {
        return params;
    }

    public int getVenda() {
        return venda;
    }

    public int getVendaOrigem() {
        return vendaOrigem;
    }

    public String getDocumento() {
        return documento;
    }

    public String getCliente() {
        return cliente;
    }

    public int getCodigoCliente() {
        return codigoCliente;
    }

    public String getCondicaoPagamento() {
        return condicaoPagamento;
    }

    public String getFormaPagamento() {
        return formaPagamento;
    }

    public String getPrevisaoEntrega() {
        return previsaoEntrega;
    }

    public String getStatusPersonalizado() {
        return statusPersonalizado;
    }

    /**
     * Returns the int exactly as passed to the constructor, with no conversion applied here.
     */
    public int getStatusPersonalizadoCor() {
        return statusPersonalizadoCor;
    }

    public Float getTotal() {
        return total;
    }

    public String getTipoPed() {
        return tipoPed;
    }

    /**
     * This boolean getter uses the get prefix rather than is, so callers and any reflection-based
     * binding must look for getVencido.
     */
    public boolean getVencido() {
        return vencido;
    }
}
