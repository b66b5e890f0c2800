package bee.mobile.utils.listscroll.model;

import java.util.List;

import bee.mobile.utils.listscroll.ModeloItemView;

/**
 * Item da ordem de compra com as cotações dos fornecedores e os dados da última compra.
 */
public class ModeloItemOrdemCompraCad extends ModeloItemView {

    String params;
    int id;
    String descricao;
    float quantidade;
    float valorUnidade;
    float valorTotal;
    float valorOrcadoObra;
    List<ModeloItemOrdemCompraCotacaoCad> fornecedores;
    /**
     * The utimaCompra fields describe the item's last purchase. The date stays as text, as
     * received.
     */
    String utimaCompraData;
    String utimaCompraSigla;
    float utimaCompraQtde;
    float utimaCompraPreco;

    /**
     * Every value is stored as given. valorTotal is not recomputed from quantidade and
     * valorUnidade, so a caller that changes one must pass the matching total.
     */
    public ModeloItemOrdemCompraCad(String params, int id, String descricao, float quantidade, float valorUnidade, float valorTotal,
                                    float valorOrcadoObra, List<ModeloItemOrdemCompraCotacaoCad> fornecedores, String utimaCompraData,
                                    String utimaCompraSigla, float utimaCompraQtde, float utimaCompraPreco) {
        super();
        this.params = params;
        this.id = id;
        this.descricao = descricao;
        this.quantidade = quantidade;
        this.valorUnidade = valorUnidade;
        this.valorTotal = valorTotal;
        this.valorOrcadoObra = valorOrcadoObra;
        // The list is kept by reference, not copied. Later changes the caller makes to it show
        // through getFornecedores, and a null list is returned as null.
        this.fornecedores = fornecedores;
        this.utimaCompraData = utimaCompraData;
        this.utimaCompraSigla = utimaCompraSigla;
        this.utimaCompraQtde = utimaCompraQtde;
        this.utimaCompraPreco = utimaCompraPreco;
    }

    public int getId() {
        return id;
    }

    public String getDescricao() {
        return descricao;
    }

    public float getQuantidade() {
        return quantidade;
    }

    public float getValorUnidade() {
        return valorUnidade;
    }

    public float getValorTotal() {
        return valorTotal;
    }

    public float getValorOrcadoObra() {
        return valorOrcadoObra;
    }

    public List<ModeloItemOrdemCompraCotacaoCad> getFornecedores() {
        return fornecedores;
    }

    public String getUtimaCompraData() {
        return utimaCompraData;
    }

    public String getUtimaCompraSigla() {
        return utimaCompraSigla;
    }

    public float getUtimaCompraQtde() {
        return utimaCompraQtde;
    }

    public float getUtimaCompraPreco() {
        return utimaCompraPreco;
    }
}
