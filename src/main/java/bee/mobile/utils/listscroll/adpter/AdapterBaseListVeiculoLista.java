/*
 * Binds each ModeloItemVeiculoLista into an activity_veiculoform_item row: the id padded with the
 * "000000" pattern, name, "model / manufacturer", plate, internal number and a measurement type
 * label. As in the other list adapters, the row's id is the model id and its tag the holder, so
 * the shared click listener passed to the constructor can recover the clicked vehicle.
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
import bee.mobile.utils.listscroll.holder.HolderVeiculoLista;
import bee.mobile.utils.listscroll.model.ModeloItemVeiculoLista;

import java.util.ArrayList;

public class AdapterBaseListVeiculoLista extends AdapterBaseList<ModeloItemVeiculoLista, HolderVeiculoLista> {

    private View.OnClickListener mClickListener;

    public AdapterBaseListVeiculoLista (Activity activity, ArrayList<ModeloItemVeiculoLista> injetaItem, View.OnClickListener onClickListener) {
        super(activity, injetaItem);
        mClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from (parent.getContext()).inflate(R.layout.activity_veiculoform_item, parent, false);
        return new HolderVeiculoLista(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        HolderVeiculoLista lista = (HolderVeiculoLista) holder;

        lista.model = mModel.get(position);
        lista.itemView.setId(lista.model.getId());
        lista.tvCodigoVei.setText(BeeUtils.formataNumero(lista.model.getId(), "000000"));
        lista.tvNomeVei.setText(lista.model.getNome());
        // Concatenation prints "null" for a missing model or manufacturer, e.g. "Atego / null".
        lista.tvModeloMarcaVei.setText(lista.model.getModelo() + " / " + lista.model.getFabricante());
        lista.tvPlacaVei.setText(lista.model.getPlaca());
        // An empty internal number shows the "[sem número]" text instead of a blank field.
        if (BeeUtils.verificaVazio(lista.model.getNumero())) {
            lista.tvNumeroInternoVei.setText("[sem número]");
        } else {
            lista.tvNumeroInternoVei.setText(lista.model.getNumero());
        }
        // Type "S" is labelled "HORAS"; any other value, null included, is labelled "M³", and the
        // constant-first equals keeps a null type from throwing.
        if ("S".equals(lista.model.getTipo())) {
            lista.tvTipoVei.setText("HORAS");
        } else {
            lista.tvTipoVei.setText("M³");
        }
        // The holder tag lets the click listener read lista.model.
        lista.itemView.setTag(lista);

        if (mClickListener != null) {
            lista.itemView.setOnClickListener(mClickListener);
        }

    }

}
