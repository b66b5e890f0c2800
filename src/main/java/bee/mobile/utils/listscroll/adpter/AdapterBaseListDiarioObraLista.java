/*
 * Fills RecyclerView rows from a list of ModeloItemDiarioObraLista records, which the
 * AdapterBaseList base class holds as mModel next to the mContext used for resources.
 * onCreateViewHolder inflates one row layout and wraps it in a holder. onBindViewHolder fills that
 * holder from the record at the given position, picks the row background from the record's stopped
 * flag, and gives the row the click listener passed to the constructor. The holder is stored as
 * the row's tag and the record id as its view id, so a click handler can get from the clicked view
 * back to the bound record.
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
import bee.mobile.utils.listscroll.holder.HolderDiarioObraLista;
import bee.mobile.utils.listscroll.model.ModeloItemDiarioObraLista;

import java.util.ArrayList;

public class AdapterBaseListDiarioObraLista extends AdapterBaseList<ModeloItemDiarioObraLista, HolderDiarioObraLista> {

    /**
     * One listener is shared by every row; it may be null, and then this adapter attaches no click
     * handler.
     */
    private OnClickListener mClickListener;

    public AdapterBaseListDiarioObraLista(Activity activity, ArrayList<ModeloItemDiarioObraLista> model, OnClickListener clickListener) {
        super(activity, model);
        this.mClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the row's layout parameters are resolved against the list.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_diarioobraform_item, parent, false);
        return new HolderDiarioObraLista(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HolderDiarioObraLista listHolder = (HolderDiarioObraLista) holder;
        // The holder keeps the record so code that later gets the holder from the view tag can
        // read it.
        listHolder.model = mModel.get(position);

        listHolder.itemView.setId(listHolder.model.getId());
        // The record id and the site code both go through formataNumero with the pattern "000000".
        listHolder.tvCodigoDiarioObra.setText(BeeUtils.formataNumero(listHolder.model.getId(), "000000"));
        listHolder.tvDiarioObra.setText(listHolder.model.getDescricaoDiarioObra());
        listHolder.tvCodigoObra.setText(BeeUtils.formataNumero(listHolder.model.getCodigoObra(), "000000"));
        listHolder.tvDescricaoObra.setText(listHolder.model.getDescricaoObra());

        // An empty date shows the placeholder text instead of a blank field; both branches set
        // text, so a recycled row never keeps an earlier row's date.
        if (BeeUtils.verificaVazio(listHolder.model.getData()))
            listHolder.tvData.setText("[sem data]");
        else
            listHolder.tvData.setText(listHolder.model.getData());

        // Both branches set a color, so a recycled row that showed a stopped entry is reset to
        // white.
        if (listHolder.model.isObraParada())
            listHolder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoLinhaDiarioObraParada));
        else
            listHolder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.white));

        listHolder.itemView.setTag(listHolder);

        if (mClickListener != null) {
            listHolder.itemView.setOnClickListener(mClickListener);
        }
    }
}
