/*
 * Fills RecyclerView rows with one customer-history record each from the base mModel list. A row
 * shows a month name, an optional seller, counts and two money values. onBindViewHolder converts
 * the month through a util instance and shows the seller section only for a positive seller id. It
 * sets the record id as view id and the holder as tag, then attaches the listener from the
 * constructor.
 */
package bee.mobile.utils.listscroll.adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.form.x.util;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.AdapterBaseList;
import bee.mobile.utils.listscroll.holder.HolderHistoricoCliente;
import bee.mobile.utils.listscroll.model.ModeloItemHistoricoCliente;

import java.util.ArrayList;

public class AdapterBaseListHistoricoCliente extends AdapterBaseList<ModeloItemHistoricoCliente, HolderHistoricoCliente> {

    /**
     * It may be null; then no click handler is attached.
     */
    private OnClickListener mClickListener;

    public AdapterBaseListHistoricoCliente(Activity activity, ArrayList<ModeloItemHistoricoCliente> model, OnClickListener clickListener) {
        super(activity, model);
        this.mClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_historicoclientesform_item, parent, false);
        return new HolderHistoricoCliente(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HolderHistoricoCliente listHolder = (HolderHistoricoCliente) holder;
        listHolder.model = mModel.get(position);
        listHolder.itemView.setId(listHolder.model.getId());

        // A new util instance is created on each bind and used only for the month conversion.
        util utl = new util();
        // The seller section shows only for a seller id greater than zero, so 0 or negative hides
        // it; both branches set visibility, so a recycled row is reset.
        listHolder.layoutVendedor.setVisibility(listHolder.model.getIdVendedor() > 0 ? View.VISIBLE : View.GONE);
        // NumberToMes turns the record's month number into the text shown.
        listHolder.tvMes.setText(utl.NumberToMes(listHolder.model.getMes()));
        listHolder.tvVendedor.setText(listHolder.model.getNmVendedor());
        // The registration and item counts use formataNumero with the pattern "000".
        listHolder.tvRegistro.setText(BeeUtils.formataNumero(listHolder.model.getRegistro(), "000"));
        listHolder.tvItens.setText(BeeUtils.formataNumero(listHolder.model.getItens(), "000"));
        // The return and outgoing values are converted with floatValue() before formatting, so
        // these getters must not return null, and formatting sees only float precision.
        listHolder.tvRetorno.setText(BeeUtils.formataNumero(listHolder.model.getRetorno().floatValue()));
        listHolder.tvSaida.setText(BeeUtils.formataNumero(listHolder.model.getSaida().floatValue()));

        // The tag lets a click handler get the holder and its record from the clicked view.
        listHolder.itemView.setTag(listHolder);

        if (mClickListener != null) {
            listHolder.itemView.setOnClickListener(mClickListener);
        }
    }

}
