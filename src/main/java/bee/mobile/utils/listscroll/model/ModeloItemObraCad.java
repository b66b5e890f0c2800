/*
 * Wraps one row of a list that mixes three payload kinds, tagged with a
 * BeeFragmentObraCad.TIPO_OBRA_ABA value. Each constructor records the tag plus exactly one
 * payload and leaves the other two payload fields null, so a reader must know which kind a row
 * holds before using a getter's result. The nested DiarioObra, Requisicao and Orcamento classes
 * are plain value holders with the same fields as ModeloItemDiarioObraLista,
 * ModeloItemObraRequisicaoCad and ModeloItemObraOrcamentoLista, minus obraParada, registroMobile
 * and the subdivision fields respectively.
 */
package bee.mobile.utils.listscroll.model;

import bee.mobile.utils.listscroll.ModeloItemView;
import bee.mobile.utils.listscroll.list.BeeFragmentObraCad;

public class ModeloItemObraCad extends ModeloItemView {

    /**
     * The tag is stored as given, and nothing checks that it matches the payload the constructor
     * received.
     */
    private BeeFragmentObraCad.TIPO_OBRA_ABA tipoAba;

    /**
     * Per instance, at most one of these three is set, namely the one whose constructor was used;
     * the other two stay at their default null.
     */
    private DiarioObra diarioObra;
    private Orcamento orcamento;
    private Requisicao requisicao;

    /**
     * The overloads differ only by payload type, so passing a bare null literal as the second
     * argument is ambiguous at compile time unless it is cast to Orcamento, Requisicao or
     * DiarioObra.
     */
    public ModeloItemObraCad(BeeFragmentObraCad.TIPO_OBRA_ABA tipoAba, Orcamento orcamento) {
        this.tipoAba = tipoAba;
        this.orcamento = orcamento;
    }

    public ModeloItemObraCad(BeeFragmentObraCad.TIPO_OBRA_ABA tipoAba, Requisicao requisicao) {
        this.tipoAba = tipoAba;
        this.requisicao = requisicao;
    }

    public ModeloItemObraCad(BeeFragmentObraCad.TIPO_OBRA_ABA tipoAba, DiarioObra diarioObra) {
        this.tipoAba = tipoAba;
        this.diarioObra = diarioObra;
    }

    public BeeFragmentObraCad.TIPO_OBRA_ABA getTipoAba() {
        return tipoAba;
    }

    /**
     * Returns null unless this row was built with the Orcamento constructor.
     */
    public Orcamento getOrcamento() {
        return orcamento;
    }

    /**
     * Returns null unless this row was built with the Requisicao constructor.
     */
    public Requisicao getRequisicao() {
        return requisicao;
    }

    /**
     * Returns null unless this row was built with the DiarioObra constructor.
     */
    public DiarioObra getDiarioObra() {
        return diarioObra;
    }

    /**
     * Has the same fields as ModeloItemDiarioObraLista, without obraParada. As a static nested
     * class it can be created without an enclosing ModeloItemObraCad instance.
     */
    public static class DiarioObra {

        String params;
        int id;
        String descricaoDiarioObra;
        int codigoObra;
        String descricaoObra;
        String data;

        public DiarioObra(String params, int id, String descricaoDiarioObra, int codigoObra, String descricaoObra, String data) {
            this.params = params;
            this.id = id;
            this.descricaoDiarioObra = descricaoDiarioObra;
            this.codigoObra = codigoObra;
            this.descricaoObra = descricaoObra;
            this.data = data;
        }

        public String getParams() {
            return params;
        }

        public int getId() {
            return id;
        }

        public String getDescricaoObra() {
            return descricaoObra;
        }

        public int getCodigoObra() {
            return codigoObra;
        }

        public String getDescricaoDiarioObra() {
            return descricaoDiarioObra;
        }

        public String getData() {
            return data;
        }

    }

    /**
     * Has the same fields as ModeloItemObraRequisicaoCad, without registroMobile. situacao and
     * situacaoSigla are separate strings set independently, with no check that they agree.
     */
    public static class Requisicao {

        String params;
        int id;
        String solicitante;
        String situacao;
        String situacaoSigla;
        String dataEmissao;
        String dataFinalizacao;

        public Requisicao(String params, int id, String solicitante, String situacao, String situacaoSigla, String dataEmissao, String dataFinalizacao) {
            this.params = params;
            this.id = id;
            this.solicitante = solicitante;
            this.situacao = situacao;
            this.situacaoSigla = situacaoSigla;
            this.dataEmissao = dataEmissao;
            this.dataFinalizacao = dataFinalizacao;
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
    }

    /**
     * Mirrors ModeloItemObraOrcamentoLista without its subdivision fields. saldo is stored as
     * passed, not derived from orcado and realizado, so orcado 100 and realizado 40 can arrive
     * with any saldo.
     */
    public static class Orcamento {

        String params;
        int id;
        int codigoItem;
        String nome;
        float orcado;
        float realizado;
        float saldo;
        int nivel;
        String nivelTexto;
        String tipoMovimento;
        String unidadeMedida;

        public Orcamento(String params, int id, int codigoItem, String nome, float orcado, float realizado, float saldo, int nivel, String nivelTexto, String tipoMovimento, String unidadeMedida) {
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
    }

}
