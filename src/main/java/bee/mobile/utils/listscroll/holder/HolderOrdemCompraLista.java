/*
 * Keeps the views of one row in the OrdemCompra list: the name text, the ivAutorizado image, the
 * order code and the total. All of them are found once by id on the row view.
 */
package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.model.ModeloItemOrdemCompraLista;

public class HolderOrdemCompraLista extends RecyclerView.ViewHolder
{
    public TextView tvNome;
    public ImageView ivAutorizado;
    public TextView tvCodigoOC;
    public TextView tvValorTotal;

    public ModeloItemOrdemCompraLista model;

    public HolderOrdemCompraLista(View v)
    {
        super(v);

        tvNome = v.findViewById(R.id.nome);
        ivAutorizado = v.findViewById(R.id.imageAutorizado);
        tvCodigoOC = v.findViewById(R.id.codigoOC);
        // tvValorTotal is bound to the valor id, and tvCodigoOC to codigoOC.
        tvValorTotal = v.findViewById(R.id.valor);
    }
}
