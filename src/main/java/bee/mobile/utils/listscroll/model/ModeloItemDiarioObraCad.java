package bee.mobile.utils.listscroll.model;

import bee.mobile.utils.listscroll.ModeloItemView;
import bee.mobile.utils.listscroll.list.BeeFragmentDiarioObraCad;

/**
 * Linha de uma aba do diário de obra. Cada construtor preenche o tipo da aba e apenas um dos
 * conteúdos (itens, veículo, funcionário, terceirizada ou foto); os demais ficam null.
 */
public class ModeloItemDiarioObraCad extends ModeloItemView {

    private BeeFragmentDiarioObraCad.TIPO_DIARIO_OBRA_ABA tipoAba;

    private Itens itens;
    private Veiculo veiculo;
    private Funcionario funcionario;
    private Terceirizada terceirizada;
    private Foto foto;

    public ModeloItemDiarioObraCad(BeeFragmentDiarioObraCad.TIPO_DIARIO_OBRA_ABA tipoAba, Itens itens) {
        this.tipoAba = tipoAba;
        this.itens = itens;
    }

    public ModeloItemDiarioObraCad(BeeFragmentDiarioObraCad.TIPO_DIARIO_OBRA_ABA tipoAba, Veiculo veiculo) {
        this.tipoAba = tipoAba;
        this.veiculo = veiculo;
    }

    public ModeloItemDiarioObraCad(BeeFragmentDiarioObraCad.TIPO_DIARIO_OBRA_ABA tipoAba, Funcionario funcionario) {
        this.tipoAba = tipoAba;
        this.funcionario = funcionario;
    }

    public ModeloItemDiarioObraCad(BeeFragmentDiarioObraCad.TIPO_DIARIO_OBRA_ABA tipoAba, Terceirizada terceirizada) {
        this.tipoAba = tipoAba;
        this.terceirizada = terceirizada;
    }

    public ModeloItemDiarioObraCad(BeeFragmentDiarioObraCad.TIPO_DIARIO_OBRA_ABA tipoAba, Foto foto) {
        this.tipoAba = tipoAba;
        this.foto = foto;
    }

    public BeeFragmentDiarioObraCad.TIPO_DIARIO_OBRA_ABA getTipoAba() {
        return tipoAba;
    }

    public Itens getItens() {
        return itens;
    }

    public Veiculo getVeiculo() {
        return veiculo;
    }

    public Funcionario getFuncionario() {
        return funcionario;
    }

    public Terceirizada getTerceirizada() {
        return terceirizada;
    }

    public Foto getFoto() {
        return foto;
    }

    /**
     * Item (equipamento) lançado no diário. idDo é o ID_DIARIO_OBRA_ITEM_ITEM.
     */
    public static class Itens {

        String params;
        int codigoDiarioObra;
        int idDo;
        int codigoItem;
        String nomeItem;
        String tipoItem;
        float quantidade;

        public Itens(String params, int codigoDiarioObra, int idDo, int codigoItem, String nomeItem, String tipoItem, float quantidade) {
            this.params = params;
            this.codigoDiarioObra = codigoDiarioObra;
            this.idDo = idDo;
            this.codigoItem = codigoItem;
            this.nomeItem = nomeItem;
            this.tipoItem = tipoItem;
            this.quantidade = quantidade;
        }

        public int getIdDo() {
            return idDo;
        }

        public int getCodigoItem() {
            return codigoItem;
        }

        public String getNomeItem() {
            return nomeItem;
        }

        public float getQuantidade() {
            return quantidade;
        }
    }

    /**
     * Veículo lançado no diário com o motorista. idDo é o ID_DIARIO_OBRA_ITEM_VEICULO.
     */
    public static class Veiculo {

        String params;
        int idDiarioObra;
        int idDo;
        int codigoVeiculo;
        String nomeVeiculo;
        String modelo;
        int codigoPessoa;
        String nomePessoa;

        public Veiculo(String params, int idDiarioObra, int idDo, int codigoVeiculo, String nomeVeiculo, String modelo, int codigoPessoa, String nomePessoa) {
            this.params = params;
            this.idDiarioObra = idDiarioObra;
            this.idDo = idDo;
            this.codigoVeiculo = codigoVeiculo;
            this.nomeVeiculo = nomeVeiculo;
            this.modelo = modelo;
            this.codigoPessoa = codigoPessoa;
            this.nomePessoa = nomePessoa;
        }

        public int getIdDo() {
            return idDo;
        }

        public int getCodigoVeiculo() {
            return codigoVeiculo;
        }

        public String getNomeVeiculo() {
            return nomeVeiculo;
        }

        public String getModelo() {
            return modelo;
        }

        public String getNomePessoa() {
            return nomePessoa;
        }
    }

    /**
     * Funcionário lançado no diário com a sua função.
     */
    public static class Funcionario {

        String params;
        int codigoDiarioObra;
        int codigoPessoa;
        String nomePessoa;
        String funcao;

        public Funcionario(String params, int codigoDiarioObra, int codigoPessoa, String nomePessoa, String funcao) {
            this.params = params;
            this.codigoDiarioObra = codigoDiarioObra;
            this.codigoPessoa = codigoPessoa;
            this.nomePessoa = nomePessoa;
            this.funcao = funcao;
        }

        public int getCodigoPessoa() {
            return codigoPessoa;
        }

        public String getNomePessoa() {
            return nomePessoa;
        }

        public String getFuncao() {
            return funcao;
        }
    }

    /**
     * Empresa terceirizada lançada no diário com o funcionário dela. idDo é o
     * ID_DIARIO_OBRA_ITEM_TERC.
     */
    public static class Terceirizada {

        String params;
        int idDiarioObra;
        int idDo;
        int codigoEmpresa;
        String empresa;
        String nomePessoa;
        String funcao;

        public Terceirizada(String params, int idDiarioObra, int idDo, int codigoEmpresa, String empresa, String nomePessoa, String funcao) {
            this.params = params;
            this.idDiarioObra = idDiarioObra;
            this.idDo = idDo;
            this.codigoEmpresa = codigoEmpresa;
            this.empresa = empresa;
            this.nomePessoa = nomePessoa;
            this.funcao = funcao;
        }

        public int getIdDo() {
            return idDo;
        }

        public int getCodigoEmpresa() {
            return codigoEmpresa;
        }

        public String getEmpresa() {
            return empresa;
        }

        public String getNomePessoa() {
            return nomePessoa;
        }

        public String getFuncao() {
            return funcao;
        }
    }

    /**
     * Foto do diário. id é o ID_DIARIO_OBRA_ITEM_FOTO, divisoes é uma lista separada por ";" e
     * tipo é L, S, P, T ou O.
     */
    public static class Foto {

        String params;
        int id;
        int sequencia;
        String assunto;
        int codigoDivisao;
        String divisoes;
        byte[] imagem;
        String tipo;

        public Foto(String params, int id, int sequencia, String assunto, int codigoDivisao, String divisoes, byte[] imagem, String tipo) {
            this.params = params;
            this.id = id;
            this.sequencia = sequencia;
            this.assunto = assunto;
            this.codigoDivisao = codigoDivisao;
            this.divisoes = divisoes;
            this.imagem = imagem;
            this.tipo = tipo;
        }

        public int getId() {
            return id;
        }

        public String getAssunto() {
            return assunto;
        }

        public int getCodigoDivisao() {
            return codigoDivisao;
        }

        public String getDivisoes() {
            return divisoes;
        }

        public byte[] getImagem() {
            return imagem;
        }

        public String getTipo() {
            return tipo;
        }
    }
}
