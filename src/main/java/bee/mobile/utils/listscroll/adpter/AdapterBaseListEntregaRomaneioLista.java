/*
 * Fills RecyclerView rows for delivery runs of type ModeloItemEntregaRomaneioLista from the base
 * mModel list. onBindViewHolder writes labelled text fields. It picks the send icon from a flag in
 * a pipe-separated params string and hides the alert icon. The record code becomes the view id and
 * the holder becomes the tag before the listener from the constructor is attached, so a click
 * handler can identify the row.
 */
package bee.mobile.utils.listscroll.adpter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.AdapterBaseList;
import bee.mobile.utils.listscroll.holder.HolderEntregaRomaneioLista;
import bee.mobile.utils.listscroll.model.ModeloItemEntregaRomaneioLista;

import java.util.ArrayList;

public class AdapterBaseListEntregaRomaneioLista extends
        AdapterBaseList<ModeloItemEntregaRomaneioLista, HolderEntregaRomaneioLista> {

    /**
     * It is protected, so subclasses can use it; it may be null, and then rows get no click
     * handler.
     */
    protected OnClickListener mClickListener;

    public AdapterBaseListEntregaRomaneioLista(Activity activity,
                                               ArrayList<ModeloItemEntregaRomaneioLista> model, OnClickListener clickListener) {
        super(activity, model);
        this.mClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches each row itself.
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.activity_entregaromaneiolistaform_itens,
                        parent, false);
        return new HolderEntregaRomaneioLista(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HolderEntregaRomaneioLista listHolder = (HolderEntregaRomaneioLista) holder;
        listHolder.model = mModel.get(position);

        listHolder.itemView.setId(listHolder.model.getCodigo());
        listHolder.itemView.setTag(listHolder);

        // The code is formatted with the pattern "000" after the "Entrega: " label.
        listHolder.tvID_ENTREGA.setText("Entrega: " + BeeUtils.formataNumero(listHolder.model.getCodigo(), "000"));
        listHolder.tvNM_MOTORISTA.setText(listHolder.model.getMotorista());
        listHolder.tvNM_CIDADE.setText(listHolder.model.getCidade());
        listHolder.tvDS_PLACAVEICULO.setText(listHolder.model.getPlaca());
        listHolder.tvDT_EMISSAO.setText("Emissão: " + listHolder.model.getEmissao());
        listHolder.tvDT_SAIDA.setText("Saída: " + listHolder.model.getSaida());
        // The total gets the "R$ " prefix in front of the value from formataNumeroVendaValor.
        listHolder.tvVL_TOTAL.setText("R$ " + BeeUtils.formataNumeroVendaValor(listHolder.model.getTotal()));

        // split takes a regular expression, so the pipe is escaped. Index 1 must exist: "7|S"
        // gives ["7","S"], but "7|" gives only ["7"], because split drops trailing empty strings,
        // and values[1] then throws.
        String[] values = listHolder.model.getParams().split("\\|");

        Drawable drawable = null;
        // Context.getDrawable(int) exists only from API 21; below that the drawable stays null and
        // the image is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Only an exact "S" picks the send icon; any other value, including "s" or "", picks
            // the not-send icon.
            drawable = "S".equals(values[1]) ? mContext.getDrawable(R.drawable.ic_icone_venda_enviar) :
                    mContext.getDrawable(R.drawable.ic_icone_venda_naoenviar);
        }
        listHolder.ivEnviar.setImageDrawable(drawable);
        // The alert is hidden on every bind, so a recycled row never keeps it visible.
        listHolder.ivAlerta.setVisibility(View.GONE);

        if (mClickListener != null) {
            listHolder.itemView.setOnClickListener(mClickListener);
        }
    }
}
