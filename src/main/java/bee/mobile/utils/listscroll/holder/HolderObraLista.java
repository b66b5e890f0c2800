/*
 * Keeps the six text views of one row in the Obra list, found by id once when the holder is built
 * so that binding only writes text. The model field is left null by the constructor and holds the
 * item shown once binding code sets it.
 */
package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.model.ModeloItemObraLista;

public class HolderObraLista extends RecyclerView.ViewHolder
{
    public TextView tvCodigo;
    public TextView tvDescricao;
    public TextView tvNomeCliente;
    public TextView tvCidade;
    public TextView tvInicio;
    public TextView tvPrevisao;

    public ModeloItemObraLista model;

    public HolderObraLista(View v)
    {
        super(v);

        tvCodigo = v.findViewById(R.id.codigo);
        tvDescricao = v.findViewById(R.id.descricao);
        tvNomeCliente = v.findViewById(R.id.nomeCliente);
        tvCidade = v.findViewById(R.id.cidade);
        tvInicio  = v.findViewById(R.id.inicio);
        tvPrevisao = v.findViewById(R.id.previsao);
    }
}
