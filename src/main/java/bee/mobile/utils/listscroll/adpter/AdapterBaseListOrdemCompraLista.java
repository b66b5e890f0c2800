/*
 * Feeds rows of a RecyclerView listing purchase orders with supplier name, authorisation mark,
 * code and total value. onCreateViewHolder inflates the order row layout into a
 * HolderOrdemCompraLista. onBindViewHolder loads the model at the position into it, fills the
 * fields and sets the holder as the row tag, so the shared click listener from the constructor can
 * reach the clicked order.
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
import bee.mobile.utils.listscroll.holder.HolderOrdemCompraLista;
import bee.mobile.utils.listscroll.model.ModeloItemOrdemCompraLista;

import java.util.ArrayList;

public class AdapterBaseListOrdemCompraLista extends AdapterBaseList<ModeloItemOrdemCompraLista, HolderOrdemCompraLista>{

    //  Criação de eventos para os itens da lista
    private View.OnClickListener mClickListener;

    /**
     * The listener may be null; rows then get no click handler.
     */
    public AdapterBaseListOrdemCompraLista(Activity activity, ArrayList<ModeloItemOrdemCompraLista> listaItens, View.OnClickListener ClickListener) {
        super(activity, listaItens);
        mClickListener = ClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLista = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_ordemcompraform_item, parent, false);
        return new HolderOrdemCompraLista(itemLista);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this holder type.
        HolderOrdemCompraLista item = (HolderOrdemCompraLista) holder;

        //  CARREGA MODELO NO HOLDER
        item.model = mModel.get(position);

        //  IDENTIFICA LINHA
        item.itemView.setId(item.model.getId());

        //  RAZAO SOCIAL/ NOME FANTASIA
        item.tvNome.setText(item.model.getNome());

        //  STATUS AUTORIZADO/ NÃO AUTORIZADO
        if(item.model.isAutorizada()){
            // The authorised icon is set in both branches, so a reused row does not keep the
            // previous order's state.
            item.ivAutorizado.setVisibility(View.VISIBLE);
        }else{
            item.ivAutorizado.setVisibility(View.GONE);
        }

        //  CODIGO
        item.tvCodigoOC.setText(BeeUtils.formataNumero(item.model.getId(),"000000"));

        //  VALOR
        item.tvValorTotal.setText("R$ "+BeeUtils.formataNumero(item.model.getValorOrdem()));

        //  TAG
        item.itemView.setTag(item);

        //  EVENTOS
        if (mClickListener != null) {
            item.itemView.setOnClickListener(mClickListener);
        }
    }
}
