/*
 * Binds each ModeloItemTerceirizadaLista into an activity_terceirizadaform_item row, showing the
 * id padded with the "000000" pattern and the name. The row's id is set to the model id and its
 * tag to the holder, so the one listener passed to the constructor can tell which item was tapped.
 */
package bee.mobile.utils.listscroll.adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.AdapterBaseList;
import bee.mobile.utils.listscroll.holder.HolderTerceirizadaLista;
import bee.mobile.utils.listscroll.model.ModeloItemTerceirizadaLista;

import java.util.ArrayList;

public class AdapterBaseListTerceirizadaLista extends AdapterBaseList<ModeloItemTerceirizadaLista, HolderTerceirizadaLista> {

    private View.OnClickListener mClickListener;

    public AdapterBaseListTerceirizadaLista (Activity activity, ArrayList<ModeloItemTerceirizadaLista> injetaItem, View.OnClickListener onClickListener) {
        super(activity, injetaItem);
        mClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from (parent.getContext()).inflate(R.layout.activity_terceirizadaform_item, parent, false);
        return new HolderTerceirizadaLista(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        HolderTerceirizadaLista lista = (HolderTerceirizadaLista) holder;

        lista.model = mModel.get(position);
        lista.itemView.setId(lista.model.getId());
        lista.tvCodigoEmp.setText(BeeUtils.formataNumero(lista.model.getId(), "000000"));
        lista.tvNomeEmpr.setText(lista.model.getNome());
        // The tag holds the holder, giving the click listener access to lista.model.
        lista.itemView.setTag(lista);

        // A null listener leaves the row without a click handler.
        if (mClickListener != null) {
            lista.itemView.setOnClickListener(mClickListener);
        }

    }

}
