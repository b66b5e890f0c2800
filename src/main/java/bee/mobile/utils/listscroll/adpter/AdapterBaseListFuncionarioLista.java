/*
 * Fills RecyclerView rows for employee records from the base mModel list, and each row shows a
 * code, a name and a job title. onCreateViewHolder inflates the row layout. onBindViewHolder
 * copies the fields of the record at the position, sets the record id as the view id and the
 * holder as the tag, and then attaches the listener passed at construction.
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
import bee.mobile.utils.listscroll.holder.HolderFuncionarioLista;
import bee.mobile.utils.listscroll.model.ModeloItemFuncionarioLista;

import java.util.ArrayList;

public class AdapterBaseListFuncionarioLista extends AdapterBaseList<ModeloItemFuncionarioLista, HolderFuncionarioLista> {

    /**
     * It may be null; then rows get no click handler from this adapter.
     */
    private OnClickListener mClickListener;

    public AdapterBaseListFuncionarioLista(Activity activity, ArrayList<ModeloItemFuncionarioLista> model, OnClickListener clickListener) {
        super(activity, model);
        this.mClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_funcionarioform_item, parent, false);
        return new HolderFuncionarioLista(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HolderFuncionarioLista listHolder = (HolderFuncionarioLista) holder;
        listHolder.model = mModel.get(position);

        // The view id is the record id, so a click handler can identify the employee with getId().
        listHolder.itemView.setId(listHolder.model.getId());
        // The id is shown through formataNumero with the pattern "000000".
        listHolder.tvCodigoFunc.setText(BeeUtils.formataNumero(listHolder.model.getId(), "000000"));
        listHolder.tvNomeFunc.setText(listHolder.model.getNome());
        listHolder.tvFuncaoFunc.setText(listHolder.model.getFuncao());
        // Storing the holder as tag lets a click handler read the bound record from the view.
        listHolder.itemView.setTag(listHolder);

        if (mClickListener != null) {
            listHolder.itemView.setOnClickListener(mClickListener);
        }
    }

}
