/*
 * Binds the items of a sale into activity_pedidocadform_itens rows: description, code, quantity,
 * unit, price, total, image and three return values. Everything shown is read from the model as
 * stored; nothing is recomputed here. The row's id is the item id and its tag the holder, so the
 * click listener passed to the constructor can find the tapped item.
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
import bee.mobile.utils.listscroll.holder.HolderVendaCad;
import bee.mobile.utils.listscroll.model.ModeloItemVendaCad;

import java.util.ArrayList;

public class AdapterBaseListVendaCad extends AdapterBaseList<ModeloItemVendaCad, HolderVendaCad> {

    private View.OnClickListener mClickListener;

    public AdapterBaseListVendaCad(Activity activity, ArrayList<ModeloItemVendaCad> items, View.OnClickListener onClickListener) {
        super(activity, items);
        mClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from (parent.getContext()).inflate(R.layout.activity_pedidocadform_itens, parent, false);
        return new HolderVendaCad(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        HolderVendaCad lista = (HolderVendaCad) holder;

        lista.model = mModel.get(position);
        lista.itemView.setId(lista.model.getId());
        lista.itemView.setTag(lista);
        lista.tvDescricao.setText(lista.model.getDescricao());
        // The code is printed as a plain number with no padding, e.g. id 42 shows "42", unlike the
        // padded codes in the other list adapters.
        lista.tvCodigo.setText(String.valueOf(lista.model.getId()));
        lista.tvQtde.setText(BeeUtils.formataNumeroVendaQtde(lista.model.getQtde()));
        lista.tvUnidade.setText(lista.model.getUnidade());
        lista.tvPreco.setText(BeeUtils.formataNumeroVendaValor(lista.model.getPreco()));
        // The total comes from the model rather than being derived from quantity times price, so
        // it shows whatever value the model holds.
        lista.tvTotal.setText(BeeUtils.formataNumeroVendaValor(lista.model.getTotal()));
        // The image drawable is taken straight from the model; this adapter starts no background
        // loading.
        lista.ivImagem.setImageDrawable(lista.model.getImage());

        if (mClickListener != null) {
            lista.itemView.setOnClickListener(mClickListener);
        }

        // The three return values, real, 30 and 60, use the same sale-value formatting as price
        // and total.
        lista.tvPeDevolucaoReal.    setText(BeeUtils.formataNumeroVendaValor(lista.model.getPeDevolucaoReal()));
        lista.tvPeDevolucao30.      setText(BeeUtils.formataNumeroVendaValor(lista.model.getPeDevolucao30()));
        lista.tvPeDevolucao60.      setText(BeeUtils.formataNumeroVendaValor(lista.model.getPeDevolucao60()));
    }

}
