/*
 * Keeps the two texts of one Terceirizada row, read from the codigo_empresa and nome_empresa ids
 * once at construction. model is left null until binding code sets it.
 */
package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.model.ModeloItemTerceirizadaLista;

public class HolderTerceirizadaLista extends RecyclerView.ViewHolder
{
    public ModeloItemTerceirizadaLista model;

    public TextView tvCodigoEmp;
    public TextView tvNomeEmpr;

    public HolderTerceirizadaLista(View itemView)
    {
        super(itemView);

        tvCodigoEmp = itemView.findViewById(R.id.codigo_empresa);
        tvNomeEmpr = itemView.findViewById(R.id.nome_empresa);
    }
}
