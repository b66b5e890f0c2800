package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.model.ModeloItemHistoricoProduto;

/**
 * Adaptador que diz o que vai ser definido em cada item
 */
public class HolderHistoricoProduto extends RecyclerView.ViewHolder
{
    //Declaracao das variavéis para cada TextView
    public    TextView tvDescricao;
    public    TextView tvCodigo;
    public    TextView tvQtde;
    public    TextView tvPreco;
    public    TextView tvUnidade;
    public    TextView tvTotal;

    /**
     * Not set here; the adapter fills it when binding.
     */
    public  ModeloItemHistoricoProduto model;

    public ImageView ivImagem;

    /**
     * Construtor do Holder. A classe da View o adaptador e seus itens.
     *
     * @param v View a ser trabalhada
     */
    public HolderHistoricoProduto(View v){
        // Same lookup ids as the note history holder, so both rows can share layout ids.
        super(v);

        tvDescricao     = (TextView) v.findViewById(R.id.descricao);
        tvCodigo        = (TextView) v.findViewById(R.id.codigo);
        tvQtde          = (TextView) v.findViewById(R.id.qtde);
        tvUnidade       = (TextView) v.findViewById(R.id.unidade);
        tvPreco         = (TextView) v.findViewById(R.id.preco);
        tvTotal         = (TextView) v.findViewById(R.id.total);
        // Kept as a field so binding can set or clear the item picture on each recycle.
        ivImagem        = (ImageView) v.findViewById(R.id.image);
    }
}
