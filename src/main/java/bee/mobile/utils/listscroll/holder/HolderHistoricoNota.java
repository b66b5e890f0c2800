package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.model.ModeloItemHistoricoNota;

/**
 * Adaptador que diz o que vai ser definido em cada item
 */
public class HolderHistoricoNota extends RecyclerView.ViewHolder
{
    //Declaracao das variavéis para cada TextView
    public    TextView tvDescricao;
    public    TextView tvCodigo;
    public    TextView tvQtde;
    public    TextView tvPreco;
    public    TextView tvUnidade;
    public    TextView tvTotal;

    /**
     * Left null until a bind sets it.
     */
    public  ModeloItemHistoricoNota model;

    public ImageView ivImagem;

    /**
     * Construtor do Holder. A classe da View o adaptador e seus itens.
     *
     * @param v View a ser trabalhada
     */
    public HolderHistoricoNota(View v){
        // Views are looked up once; binding only writes into these fields.
        super(v);

        tvDescricao     = (TextView) v.findViewById(R.id.descricao);
        tvCodigo        = (TextView) v.findViewById(R.id.codigo);
        tvQtde          = (TextView) v.findViewById(R.id.qtde);
        tvUnidade       = (TextView) v.findViewById(R.id.unidade);
        tvPreco         = (TextView) v.findViewById(R.id.preco);
        tvTotal         = (TextView) v.findViewById(R.id.total);
        // The image id is image, shared with the product history row layout.
        ivImagem        = (ImageView) v.findViewById(R.id.image);
    }
}
