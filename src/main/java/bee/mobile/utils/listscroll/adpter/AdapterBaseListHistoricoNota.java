/*
 * Fills RecyclerView rows with one invoice line item each from the base mModel list, showing
 * description, code, quantity, unit, price, total and an image. onBindViewHolder copies the record
 * at the position into the holder and formats the numbers with the pattern-less formataNumero. It
 * sets the record id as the view id and the holder as the tag, then attaches the listener from the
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
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.AdapterBaseList;
import bee.mobile.utils.listscroll.holder.HolderHistoricoNota;
import bee.mobile.utils.listscroll.model.ModeloItemHistoricoNota;

import java.util.ArrayList;

public class AdapterBaseListHistoricoNota extends AdapterBaseList<ModeloItemHistoricoNota, HolderHistoricoNota> {

    /**
     * It may be null; then rows get no click handler.
     */
    private OnClickListener mClickListener;

    public AdapterBaseListHistoricoNota(Activity activity, ArrayList<ModeloItemHistoricoNota> model, OnClickListener clickListener) {
        super(activity, model);
        this.mClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds each row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_historiconotaform_item, parent, false);
        return new HolderHistoricoNota(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HolderHistoricoNota listHolder = (HolderHistoricoNota) holder;
        listHolder.model = mModel.get(position);

        listHolder.itemView.setId(listHolder.model.getId());
        listHolder.tvDescricao.setText(String.valueOf(listHolder.model.getDescricao()));
        // The code shown is the record id formatted with the pattern "000000"; the same id is also
        // the view id.
        listHolder.tvCodigo.setText(BeeUtils.formataNumero(listHolder.model.getId(), "000000"));
        // Quantity, price and total use formataNumero with no pattern, unlike the item formatters
        // in AdapterBaseListHistoricoProduto.
        listHolder.tvQtde.setText(BeeUtils.formataNumero(listHolder.model.getQtde()));
        listHolder.tvUnidade.setText(listHolder.model.getUnidade());
        listHolder.tvPreco.setText(BeeUtils.formataNumero(listHolder.model.getPreco()));
        listHolder.tvTotal.setText(BeeUtils.formataNumero(listHolder.model.getTotal()));
        // The image is set on every bind, replacing whatever a recycled row showed; the model
        // supplies a ready Drawable.
        listHolder.ivImagem.setImageDrawable(listHolder.model.getImage());

        // The tag lets a click handler get the holder and its record from the view.
        listHolder.itemView.setTag(listHolder);

        if (mClickListener != null) {
            listHolder.itemView.setOnClickListener(mClickListener);
        }
    }

}
