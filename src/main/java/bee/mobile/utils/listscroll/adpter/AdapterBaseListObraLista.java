/*
 * Binds ModeloItemObraLista items to RecyclerView rows that all use the one layout
 * activity_obraform_item, so no view type is chosen. onBindViewHolder copies the item's id,
 * description, client, city and two dates into a HolderObraLista, stores the holder in the row's
 * tag and attaches the optional shared click listener.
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
import bee.mobile.utils.listscroll.holder.HolderObraLista;
import bee.mobile.utils.listscroll.model.ModeloItemObraLista;

import java.util.ArrayList;

public class AdapterBaseListObraLista extends AdapterBaseList<ModeloItemObraLista, HolderObraLista> {

    private View.OnClickListener mClickListener;

    public AdapterBaseListObraLista(Activity activity, ArrayList<ModeloItemObraLista> list, View.OnClickListener click) {
        super(activity, list);
        mClickListener = click;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_obraform_item, parent, false);

        return new HolderObraLista(v);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        HolderObraLista holder = (HolderObraLista) viewHolder;

        holder.model = mModel.get(position);

        holder.itemView.setId(holder.model.getId());

        holder.tvCodigo.setText(BeeUtils.formataNumero(holder.model.getId(), "000000"));
        holder.tvDescricao.setText(holder.model.getDescricao());
        holder.tvNomeCliente.setText(holder.model.getCliente());
        holder.tvCidade.setText(holder.model.getCidade());

        // Empty start and forecast dates get placeholder text. Otherwise BeeUtils.StrToDate parses
        // the stored string and GetDataFormatada formats the parsed date for display.
        if(BeeUtils.verificaVazio(holder.model.getInicio())) {
            holder.tvInicio.setText("[sem data]");
        } else {
            holder.tvInicio.setText(BeeUtils.GetDataFormatada(BeeUtils.StrToDate(holder.model.getInicio(), "")));
        }

        if(BeeUtils.verificaVazio(holder.model.getPrevisao())){
            holder.tvPrevisao.setText("[sem previsão]");
        } else {
            holder.tvPrevisao.setText(BeeUtils.GetDataFormatada(BeeUtils.StrToDate(holder.model.getPrevisao())));
        }

        // The tag lets code that gets only the clicked View reach the holder and its model.
        holder.itemView.setTag(holder);

        if(mClickListener != null ) {
            holder.itemView.setOnClickListener(mClickListener);
        }
    }
}
