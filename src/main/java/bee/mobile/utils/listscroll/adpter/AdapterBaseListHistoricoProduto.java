/*
 * Fills RecyclerView rows with one product-history record each from the base mModel list, showing
 * description, code, quantity, unit, price, total and an image. onBindViewHolder formats quantity
 * with formataNumeroItemQtde and both money values with formataNumeroItemValor. It sets the record
 * id as view id and the holder as tag, then attaches the listener from the constructor.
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
import bee.mobile.utils.listscroll.holder.HolderHistoricoProduto;
import bee.mobile.utils.listscroll.model.ModeloItemHistoricoProduto;

import java.util.ArrayList;

public class AdapterBaseListHistoricoProduto extends AdapterBaseList<ModeloItemHistoricoProduto, HolderHistoricoProduto> {

    /**
     * It may be null; then rows get no click handler.
     */
    private OnClickListener mClickListener;

    public AdapterBaseListHistoricoProduto(Activity activity, ArrayList<ModeloItemHistoricoProduto> model, OnClickListener clickListener) {
        super(activity, model);
        this.mClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_historicoprodutosform_item, parent, false);
        return new HolderHistoricoProduto(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HolderHistoricoProduto listHolder = (HolderHistoricoProduto) holder;
        listHolder.model = mModel.get(position);

        listHolder.itemView.setId(listHolder.model.getId());
        listHolder.tvDescricao.setText(String.valueOf(listHolder.model.getDescricao()));
        // The code shown is the record id formatted with the pattern "000000", and it matches the
        // view id set just above.
        listHolder.tvCodigo.setText(BeeUtils.formataNumero(listHolder.model.getId(), "000000"));
        // Quantity uses the item-quantity formatter, while price and total below share the
        // item-value formatter.
        listHolder.tvQtde.setText(BeeUtils.formataNumeroItemQtde(listHolder.model.getQtde()));
        listHolder.tvUnidade.setText(listHolder.model.getUnidade());
        listHolder.tvPreco.setText(BeeUtils.formataNumeroItemValor(listHolder.model.getPreco()));
        listHolder.tvTotal.setText(BeeUtils.formataNumeroItemValor(listHolder.model.getTotal()));
        // The image is replaced on each bind, so a recycled row never shows an earlier product's
        // picture.
        listHolder.ivImagem.setImageDrawable(listHolder.model.getImage());

        // Storing the holder as tag lets a click handler read the bound record from the clicked
        // view.
        listHolder.itemView.setTag(listHolder);

        if (mClickListener != null) {
            listHolder.itemView.setOnClickListener(mClickListener);
        }
    }

}
