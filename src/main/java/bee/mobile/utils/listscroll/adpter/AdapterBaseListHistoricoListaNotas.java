/*
 * Fills RecyclerView rows with one invoice each from the base mModel list, showing document
 * number, type, customer, date, item count, total and kind. onBindViewHolder copies the record at
 * the position into the holder's text views, re-formatting the stored date. It sets the record id
 * as the view id and the holder as the tag, and attaches the listener given at construction.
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
import bee.mobile.utils.listscroll.holder.HolderHistoricoListaNotas;
import bee.mobile.utils.listscroll.model.ModeloItemHistoricoListaNotas;

import java.util.ArrayList;

public class AdapterBaseListHistoricoListaNotas extends AdapterBaseList<ModeloItemHistoricoListaNotas, HolderHistoricoListaNotas> {

    /**
     * It may be null; then rows get no click handler.
     */
    private OnClickListener mClickListener;

    public AdapterBaseListHistoricoListaNotas(Activity activity, ArrayList<ModeloItemHistoricoListaNotas> model, OnClickListener clickListener) {
        super(activity, model);
        this.mClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches each row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_historicolistanotasform_item, parent, false);
        return new HolderHistoricoListaNotas(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HolderHistoricoListaNotas listHolder = (HolderHistoricoListaNotas) holder;
        listHolder.model = mModel.get(position);

        // The view id is the record id, so a click handler can tell rows apart with getId().
        listHolder.itemView.setId(listHolder.model.getId());
        // The document number is turned into text with String.valueOf.
        listHolder.tvDoc.setText(String.valueOf(listHolder.model.getDoc()));
        listHolder.tvTipo.setText(listHolder.model.getTipo());
        listHolder.tvCliente.setText(listHolder.model.getNomeCliente());
        // The stored date string is parsed by StrToDate and rendered again by GetDataFormatada, so
        // the shown date follows that helper's format, not the stored text.
        listHolder.tvData.setText(BeeUtils.GetDataFormatada(BeeUtils.StrToDate(listHolder.model.getData())));
        // The item count uses the pattern "000", while the total uses formataNumero with no
        // pattern.
        listHolder.tvQtde.setText(BeeUtils.formataNumero(listHolder.model.getItens(), "000"));
        listHolder.tvTotal.setText(BeeUtils.formataNumero(listHolder.model.getTotal()));
        listHolder.tvEspecie.setText(listHolder.model.getEspecie());

        // Storing the holder as tag lets the click handler reach the bound record.
        listHolder.itemView.setTag(listHolder);

        if (mClickListener != null) {
            listHolder.itemView.setOnClickListener(mClickListener);
        }
    }

}
