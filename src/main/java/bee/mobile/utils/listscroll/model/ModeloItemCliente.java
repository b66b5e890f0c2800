package bee.mobile.utils.listscroll.model;

import bee.mobile.utils.listscroll.ModeloItemView;

/**
 * Linha da lista de clientes. O params é separado por "|" ([0] consignado "S", [1] nome).
 */
public class ModeloItemCliente extends ModeloItemView {

    String params;
    int id;
    String fantasia;
    String nome;
    String endereco;
    String bairro;
    String cidade;
    String complemento;
    String fone;
    String contato;
    String email;
    String vendedor;
    boolean devedor;
    boolean cobranca;

    public ModeloItemCliente(String params, int id, String fantasia, String nome, String endereco, String bairro, String cidade,
                             String complemento, String fone, String contato, String email, String vendedor, boolean devedor, boolean cobranca) {
        super();
        this.params = params;
        this.id = id;
        this.fantasia = fantasia;
        this.nome = nome;
        this.endereco = endereco;
        this.bairro = bairro;
        this.cidade = cidade;
        this.complemento = complemento;
        this.fone = fone;
        this.contato = contato;
        this.email = email;
        this.vendedor = vendedor;
        this.devedor = devedor;
        this.cobranca = cobranca;
    }

    public String getParams() {
        return params;
    }

    public int getId() {
        return id;
    }

    public String getFantasia() {
        return fantasia;
    }

    public String getNome() {
        return nome;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getBairro() {
        return bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public String getComplemento() {
        return complemento;
    }

    public String getFone() {
        return fone;
    }

    public String getContato() {
        return contato;
    }

    public String getEmail() {
        return email;
    }

    public String getVendedor() {
        return vendedor;
    }

    public boolean isDevedor() {
        return devedor;
    }

    public boolean isCobranca() {
        return cobranca;
    }
}
