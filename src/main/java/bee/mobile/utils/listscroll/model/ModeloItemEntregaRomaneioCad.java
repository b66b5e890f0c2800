/*
 * Holds one delivery document within a delivery run: document identifiers, recipient identity and
 * contacts, route address, two observations, status and a byte array returned by getAssinatura.
 * The constructor copies its 23 arguments into fields in order. Most getters return a field
 * directly, while getFoneCompleto and getEnderecoCompleto build display strings from several
 * fields. Argument order matters, because many neighbouring parameters are all String and a swap
 * would still compile.
 */
package bee.mobile.utils.listscroll.model;

import bee.mobile.utils.listscroll.ModeloItemView;

public class ModeloItemEntregaRomaneioCad extends ModeloItemView {

    int id_entrega;
    int id_entregadocumento;
    int id_documento                    ;
    String fl_documento                 ;
    String ds_documento                 ;
    int nr_nota                         ;
    int id_pessoadestinatario           ;
    String nm_pessoa                    ;
    String id_cpf_cnpj                  ;
    String nr_telefone                  ;
    String nr_celular                   ;
    String nm_contato                   ;
    String rota_uf_estado               ;
    String rota_nm_cidade               ;
    String rota_ds_bairro               ;
    String rota_ds_endereco             ;
    String rota_ds_endereco_numero      ;
    String rota_ds_complemento          ;
    String ds_observacao                ;
    String ds_observacao_doc                ;
    String fl_status                    ;
    String ds_status                    ;
    byte[] byteCli                       ;

    public ModeloItemEntregaRomaneioCad(int id_entrega, int id_entregadocumento, int id_documento, String fl_documento, String ds_documento, int nr_nota, int id_pessoadestinatario, String nm_pessoa, String id_cpf_cnpj, String nr_telefone, String nr_celular, String nm_contato, String rota_uf_estado, String rota_nm_cidade, String rota_ds_bairro, String rota_ds_endereco, String rota_ds_endereco_numero, String rota_ds_complemento, String ds_observacao, String ds_observacao_doc, String fl_status, String ds_status, byte[] byteCli) {
        this.id_entrega = id_entrega;
        this.id_entregadocumento = id_entregadocumento;
        this.id_documento = id_documento;
        this.fl_documento = fl_documento;
        this.ds_documento = ds_documento;
        this.nr_nota = nr_nota;
        this.id_pessoadestinatario = id_pessoadestinatario;
        this.nm_pessoa = nm_pessoa;
        this.id_cpf_cnpj = id_cpf_cnpj;
        this.nr_telefone = nr_telefone;
        this.nr_celular = nr_celular;
        this.nm_contato = nm_contato;
        this.rota_uf_estado = rota_uf_estado;
        this.rota_nm_cidade = rota_nm_cidade;
        this.rota_ds_bairro = rota_ds_bairro;
        this.rota_ds_endereco = rota_ds_endereco;
        this.rota_ds_endereco_numero = rota_ds_endereco_numero;
        this.rota_ds_complemento = rota_ds_complemento;
        this.ds_observacao = ds_observacao;
        this.ds_observacao_doc = ds_observacao_doc;
        this.fl_status = fl_status;
        this.ds_status = ds_status;
        this.byteCli = byteCli;
    }

    /**
     * Returns id_entregadocumento, not id_entrega, so callers keying rows by this code get the
     * document-level id.
     */
    public int getCodigo() { return id_entregadocumento; }

    public int getIdDocumento() { return id_documento; }

    public String getFlDocumento() { return fl_documento; }

    public String getDsDocumento() { return ds_documento; }

    public String getNmPessoa() { return nm_pessoa; }

    public String getIdCpfCnpj() { return id_cpf_cnpj; }

    /**
     * Joins landline and mobile for display. When both are present the result is "fone1 / fone2",
     * for example "3333-0000" and "99999-0000" give "3333-0000 / 99999-0000". When only the mobile
     * is present it is returned alone. An empty mobile returns the landline, which may itself be
     * empty. Both fields must be non-null, since isEmpty is called on each.
     */
    public String getFoneCompleto() {
        String fone1 = nr_telefone;
        String fone2 = nr_celular;

        if(fone1.isEmpty()) fone1 = "";
        if(!fone2.isEmpty()) {
            if(!fone1.isEmpty())
                return fone1 + " / " + fone2;
            else
                return fone2;
        } else {
            return fone1;
        }
    }

    public String getContato() {return nm_contato; }

    public String getUf() { return rota_uf_estado; }

    public String getCidade() { return rota_nm_cidade; }

    public String getBairro() { return rota_ds_bairro; }

    public String getEndereco() { return rota_ds_endereco; }

    public String getEnderecoNumero() { return rota_ds_endereco_numero; }

    public String getComplemento() { return rota_ds_complemento; }

    /**
     * Concatenates street, district, city and state, for example "Rua A, Centro, Cidade - SP". The
     * house number and complement are left out, and a null field appears as the text "null" under
     * Java string concatenation.
     */
    public String getEnderecoCompleto() { return rota_ds_endereco + ", " + rota_ds_bairro + ", " + rota_nm_cidade
            + " - " + rota_uf_estado; }

    public String getStatus() { return ds_status; }

    public String getObservacao() { return ds_observacao; }

    public String getObservacaoDoc() { return ds_observacao_doc; }

    /**
     * Returns the stored array itself, the same reference passed to the constructor, so a change
     * to its bytes by any holder is seen by all holders.
     */
    public byte[] getAssinatura() { return byteCli; }
}
