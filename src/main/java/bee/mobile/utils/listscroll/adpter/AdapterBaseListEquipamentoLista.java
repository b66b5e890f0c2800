/*
 * Fills RecyclerView rows for equipment records from the base mModel list, and each row shows a
 * code and a name. onCreateViewHolder inflates the row layout. onBindViewHolder fills the row from
 * the record at the position, sets the record id as view id and the holder as tag, and attaches
 * the constructor's listener, so a click handler can reach the record from the clicked view.
 */
package bee.mobile.utils.listscroll.adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.AdapterBaseList;
import bee.mobile.utils.listscroll.holder.HolderEquipamentoLista;
import bee.mobile.utils.listscroll.model.ModeloItemEquipamentoLista;

import java.util.ArrayList;

public class AdapterBaseListEquipamentoLista extends AdapterBaseList<ModeloItemEquipamentoLista, HolderEquipamentoLista> {

    /**
     * It may be null; then rows get no click handler.
     */
    private OnClickListener mClickListener;

    public AdapterBaseListEquipamentoLista(Activity activity, ArrayList<ModeloItemEquipamentoLista> model, OnClickListener clickListener) {
        super(activity, model);
        this.mClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; the parent only
        // supplies layout parameters.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_equipamentoform_item, parent, false);
        return new HolderEquipamentoLista(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HolderEquipamentoLista listHolder = (HolderEquipamentoLista) holder;
        listHolder.model = mModel.get(position);

        // The same id is also shown through formataNumero with the pattern "000000", and getId()
        // on the clicked view returns it.
        listHolder.itemView.setId(listHolder.model.getId());
        listHolder.tvCodigoItem.setText(BeeUtils.formataNumero(listHolder.model.getId(), "000000"));
        listHolder.tvNomeItem.setText(listHolder.model.getNome());
        // The holder as tag gives the click handler the bound model.
        listHolder.itemView.setTag(listHolder);

        if (mClickListener != null) {
            listHolder.itemView.setOnClickListener(mClickListener);
        }
    }
}
