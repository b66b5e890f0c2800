/*
 * Feeds rows of a RecyclerView listing the items of one requisition with their quantities at each
 * stage. onCreateViewHolder inflates the item row layout and wraps it in a
 * HolderObraRequisicaoItemCad. onBindViewHolder loads the model at the position into the holder,
 * writes the description, code, quantities and delivery dates, and hooks up the click listener
 * given to the constructor. The holder is stored as the row's tag so that listener can reach the
 * clicked item.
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
import bee.mobile.utils.listscroll.holder.HolderObraRequisicaoItemCad;
import bee.mobile.utils.listscroll.model.ModeloItemObraRequisicaoItemCad;

import java.util.ArrayList;

public class AdapterBaseListObraRequisicaoItemCad extends AdapterBaseList<ModeloItemObraRequisicaoItemCad, HolderObraRequisicaoItemCad> {

    //  Criação de eventos para os itens da lista
    private View.OnClickListener mClickListener;

    /**
     * The listener may be null, in which case rows are bound without one.
     */
    public AdapterBaseListObraRequisicaoItemCad(Activity activity, ArrayList<ModeloItemObraRequisicaoItemCad> listaItens, View.OnClickListener ClickListener) {
        super(activity, listaItens);
        mClickListener = ClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated unattached, since RecyclerView attaches it itself.
        View itemLista = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_obracadform_orcamento_requisicao_item_item, parent, false);
        return new HolderObraRequisicaoItemCad(itemLista);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this holder type.
        HolderObraRequisicaoItemCad item = (HolderObraRequisicaoItemCad) holder;

        //  CARREGA MODELO NO HOLDER
        item.model = mModel.get(position);

        //  IDENTIFICA LINHA
        item.itemView.setId(item.model.getIdReq());

        //  TAG
        item.itemView.setTag(item);

        //  DESCRICAO
        item.tvDescricao.setText(item.model.getDescricao());

        //  CODIGO
        item.tvCodigo.setText(BeeUtils.formataNumero(item.model.getCodigoItem(),"000000"));

        //  REQUISITADA
        item.tvRequisitada.setText(BeeUtils.formataNumero(item.model.getRequisitada()));

        //  COTAÇÃO
        item.tvCotacao.setText(BeeUtils.formataNumero(item.model.getCotacao()));

        //  COMPRA
        item.tvCompra.setText(BeeUtils.formataNumero(item.model.getCompra()));

        //  TRANSFERIDA
        item.tvTransferida.setText(BeeUtils.formataNumero(item.model.getTransferida()));

        //  DESCARTADA
        item.tvDescartada.setText(BeeUtils.formataNumero(item.model.getDescartada()));

        //  SALDO
        item.tvSaldo.setText(BeeUtils.formataNumero(item.model.getSaldo()));

        //  DATA ENTREGA INICIAL
        String dataEntregaInicial = item.model.getDataEntregaInicial();
        // Unlike the requisition list, dates here are parsed with StrToDate and reformatted with
        // GetDataFormatada before display; an empty value skips the parsing and shows the
        // placeholder instead.
        if(BeeUtils.verificaVazio(dataEntregaInicial)){
            item.tvDataEntregaInicial.setText("[sem data]");
        }else{
            item.tvDataEntregaInicial.setText(BeeUtils.GetDataFormatada(BeeUtils.StrToDate(dataEntregaInicial)));
        }

        //  DATA ENTREGA FINAL
        String dataEntregaFinal = item.model.getDataEntregaFinal();
        // Same handling as the initial date; each field is checked on its own, so one may show a
        // date while the other shows the placeholder.
        if(BeeUtils.verificaVazio(dataEntregaFinal)){
            item.tvDataEntregaFinal.setText("[sem data]");
        }else{
            item.tvDataEntregaFinal.setText(BeeUtils.GetDataFormatada(BeeUtils.StrToDate(dataEntregaFinal)));
        }

        //  EVENTOS
        if(mClickListener != null) {
            item.itemView.setOnClickListener(mClickListener);
        }
    }
}
