/*
 * Stores the views of one product row, found once by id on the row view when the holder is built,
 * so binding avoids repeated findViewById searches. Most values come as a label text (the
 * ...Descricao fields) paired with a value text. Some areas also have their own container,
 * layoutEstoque, layoutPreco, layoutTotal and layoutRight, so each can be reached as a block. Two
 * ImageViews are kept, ivTrocaUnidade and ivImagem. model stays null until binding code assigns
 * it.
 */
package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.model.ModeloItemProduto;

public class HolderProduto extends RecyclerView.ViewHolder
{
    public TextView tvDescricao;
    public TextView tvCodigo;
    public TextView tvMarca;
    public TextView tvPosicao;
    public TextView tvPosicaoDescricao;
    public TextView tvEstoqueDescricao;
    /**
     * layoutEstoque is looked up apart from tvEstoque and its label, so the whole area can be
     * handled through one view.
     */
    public LinearLayout layoutEstoque;
    public TextView tvEstoque;
    public TextView tvQtdeDescricao;
    public TextView tvQtde;
    public TextView tvUnidade;
    public ImageView ivTrocaUnidade;
    public TextView tvCustoDescricao;
    public TextView tvCusto;
    public TextView tvPreco;
    public TextView tvTotal;
    public ImageView ivImagem;
    public LinearLayout layoutRight;
    public LinearLayout layoutPreco;
    public LinearLayout layoutTotal;
    public TextView tvCodigoBarras;
    public TextView tvCodigoBarrasDescricao;

    public ModeloItemProduto model;

    public HolderProduto(View v)
    {
        super(v);

        tvDescricao = v.findViewById(R.id.descricao);
        tvCodigo = v.findViewById(R.id.codigo);
        tvMarca = v.findViewById(R.id.marca);
        tvPosicao = v.findViewById(R.id.posicao);
        tvPosicaoDescricao = v.findViewById(R.id.posicao_descricao);
        tvEstoqueDescricao = v.findViewById(R.id.estoque_descricao);
        layoutEstoque = v.findViewById(R.id.layoutEstoque);
        tvEstoque = v.findViewById(R.id.estoque);
        tvQtdeDescricao = v.findViewById(R.id.qtde_descricao);
        tvQtde = v.findViewById(R.id.qtde);
        tvUnidade = v.findViewById(R.id.unidade);
        // ivTrocaUnidade is bound to the troca_unidade id and sits beside tvUnidade.
        ivTrocaUnidade = v.findViewById(R.id.troca_unidade);
        tvCustoDescricao = v.findViewById(R.id.custo_descricao);
        tvCusto = v.findViewById(R.id.custo);
        tvPreco = v.findViewById(R.id.preco);
        tvTotal = v.findViewById(R.id.total);
        // ivImagem is bound to the image id.
        ivImagem = v.findViewById(R.id.image);
        layoutRight = v.findViewById(R.id.layoutRight);
        layoutPreco = v.findViewById(R.id.layoutPreco);
        layoutTotal = v.findViewById(R.id.layoutTotal);
        // The codigoBarras pair follows the same label and value pattern as the other fields.
        tvCodigoBarras = v.findViewById(R.id.codigoBarras);
        tvCodigoBarrasDescricao = v.findViewById(R.id.codigoBarras_descricao);
    }
}
