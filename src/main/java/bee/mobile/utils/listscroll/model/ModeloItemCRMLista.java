package bee.mobile.utils.listscroll.model;

import bee.mobile.utils.listscroll.ModeloItemView;

/**
 * Linha da lista de contatos (CRM): número do CRM, cliente e data/hora do próximo contato.
 */
public class ModeloItemCRMLista extends ModeloItemView {

    String params;
    int crm;
    String cliente;
    int codigoCliente;
    String data;
    String hora;

    public ModeloItemCRMLista(String params, int crm, String cliente, int codigoCliente, String data, String hora) {
        super();
        this.params = params;
        this.crm = crm;
        this.cliente = cliente;
        this.codigoCliente = codigoCliente;
        this.data = data;
        this.hora = hora;
    }

    public int getCrm() {
        return crm;
    }

    public String getCliente() {
        return cliente;
    }

    public int getCodigoCliente() {
        return codigoCliente;
    }

    public String getData() {
        return data;
    }

    public String getHora() {
        return hora;
    }
}
