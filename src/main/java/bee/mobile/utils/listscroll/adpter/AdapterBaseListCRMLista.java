/*
 * Adapts a list of CRM entries into RecyclerView rows inflated from the
 * activity_contatolistaform_itens layout. onCreateViewHolder wraps each inflated row in a
 * HolderCRMLista, and onBindViewHolder fills it from the inherited model list at the given
 * position. The row view carries the CRM number as its id and the holder as its tag, so one shared
 * click listener can recover which entry was tapped from the clicked view alone.
 */
package bee.mobile.utils.listscroll.adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.AdapterBaseList;
import bee.mobile.utils.listscroll.holder.HolderCRMLista;
import bee.mobile.utils.listscroll.model.ModeloItemCRMLista;

import java.util.ArrayList;

public class AdapterBaseListCRMLista extends AdapterBaseList<ModeloItemCRMLista, HolderCRMLista> {

    /**
     * Shared by every row; when null, rows are bound without any click handler.
     */
    protected View.OnClickListener mClickListener;

    /**
     * Construtor obrigatório na herança do adpater
     * @param pActivity
     * @param pModelo
     * @param pClickListener
     */
    public AdapterBaseListCRMLista(Activity pActivity, ArrayList<ModeloItemCRMLista> pModelo, View.OnClickListener pClickListener) {
        super(pActivity, pModelo);
        mClickListener = pClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_contatolistaform_itens, viewGroup, false);
        return new HolderCRMLista(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        HolderCRMLista holder = (HolderCRMLista) viewHolder;
        holder.model = mModel.get(i);
        // The CRM number doubles as the row view id; the listener can read it back with getId().
        holder.itemView.setId(holder.model.getCrm() );
        holder.itemView.setTag(holder);

        // The CRM number is formatted with the "000" pattern before the "CRM: " prefix is added.
        holder.tvCRM.setText("CRM: " + BeeUtils.formataNumero( holder.model.getCrm(), "000"));
        holder.tvCliente.setText(holder.model.getCliente());
        holder.tvCodigoCliente.setText(String.valueOf(holder.model.getCodigoCliente()));
        // Date and time are shown together, joined by a single space.
        holder.tvHorario.setText(holder.model.getData() + " " + holder.model.getHora());

        if (mClickListener != null){
            holder.itemView.setOnClickListener(mClickListener);
        }
    }
}
