/*
 * Gathers every view of one OrdemCompra item row, each looked up once by id on the row view. The
 * fields fall into four groups: the item texts for name, code, quantity and values; the supplier
 * texts; the LayoutUltimaCompra block with its four texts; and the LayoutFornecedores block
 * holding three fixed supplier slots, each a container with a description and a cotacao text.
 * Binding code works only through these fields; model stays null until it is assigned.
 */
package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.model.ModeloItemOrdemCompraCad;

public class HolderOrdemCompraCad extends RecyclerView.ViewHolder
{
    public TextView tvNome;
    public TextView tvCodigo;
    public TextView tvQuantidade;
    public TextView tvValorOrcadoObra;
    public TextView tvValor;
    public TextView tvValorTotal;

    /**
     * tvNomeFornecedor is bound to the nome id, while tvNome above is bound to descricao.
     */
    public TextView tvNomeFornecedor;
    public TextView tvCpfCnpj;
    public TextView tvEndereco;
    public TextView tvCidade;
    public TextView tvEstado;

    /**
     * Looked up as a view in its own right, so the block can be reached as a whole and not only
     * through its four texts.
     */
    public LinearLayout llLayoutUltimaCompra;
    public TextView tvUltimaCompraData;
    public TextView tvUltimaCompraSigla;
    public TextView tvUltimaCompraQtde;
    public TextView tvUltimaCompraPreco;

    public LinearLayout llLayoutFornecedorLista;

    /**
     * Only three supplier slots exist. Ids 1 to 3 must all be in the layout, or the fields of a
     * missing slot are null. A fourth slot would need new fields and ids.
     */
    public LinearLayout llLayoutFornecedor1;
    public TextView tvFornecedorDescricao1;
    public TextView tvFornecedorCotacao1;

    public LinearLayout llLayoutFornecedor2;
    public TextView tvFornecedorDescricao2;
    public TextView tvFornecedorCotacao2;

    public LinearLayout llLayoutFornecedor3;
    public TextView tvFornecedorDescricao3;
    public TextView tvFornecedorCotacao3;

    public ModeloItemOrdemCompraCad model;

    public HolderOrdemCompraCad(View v)
    {
        super(v);

        tvNome = v.findViewById(R.id.descricao);
        tvCodigo = v.findViewById(R.id.codigo);
        tvQuantidade = v.findViewById(R.id.quantidade);
        // tvValorOrcadoObra reads valorUnidadeOrcadoObra and tvValor reads valorUnidade.
        tvValorOrcadoObra = v.findViewById(R.id.valorUnidadeOrcadoObra);
        tvValor = v.findViewById(R.id.valorUnidade);
        tvValorTotal = v.findViewById(R.id.valorTotal);
        tvNomeFornecedor = v.findViewById(R.id.nome);
        tvCpfCnpj = v.findViewById(R.id.cpfCnpj);
        tvEndereco = v.findViewById(R.id.endereco);
        tvCidade = v.findViewById(R.id.cidade);
        tvEstado = v.findViewById(R.id.estado);
        llLayoutUltimaCompra = v.findViewById(R.id.LayoutUltimaCompra);
        tvUltimaCompraData = v.findViewById(R.id.ultimacompra_data);
        tvUltimaCompraSigla = v.findViewById(R.id.ultimacompra_sigla);
        tvUltimaCompraQtde = v.findViewById(R.id.ultimacompra_qtde);
        tvUltimaCompraPreco = v.findViewById(R.id.ultimacompra_preco);
        llLayoutFornecedorLista = v.findViewById(R.id.LayoutFornecedores);
        // Containers and texts are found in a different order than they are declared. The order
        // does not matter, because each lookup stands alone.
        llLayoutFornecedor1 = v.findViewById(R.id.LayoutFornecedor1);
        llLayoutFornecedor2 = v.findViewById(R.id.LayoutFornecedor2);
        llLayoutFornecedor3 = v.findViewById(R.id.LayoutFornecedor3);
        tvFornecedorDescricao1 = v.findViewById(R.id.fornecedor_descricao1);
        tvFornecedorCotacao1 = v.findViewById(R.id.valorCotacao1);
        tvFornecedorDescricao2 = v.findViewById(R.id.fornecedor_descricao2);
        tvFornecedorCotacao2 = v.findViewById(R.id.valorCotacao2);
        tvFornecedorDescricao3 = v.findViewById(R.id.fornecedor_descricao3);
        tvFornecedorCotacao3 = v.findViewById(R.id.valorCotacao3);
    }
}
