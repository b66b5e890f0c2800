/*
 * Feeds rows of a RecyclerView from a list of requisition models held by the base adapter.
 * onCreateViewHolder inflates one row layout and wraps it in a HolderObraRequisicaoCad.
 * onBindViewHolder then puts the model at the given position into that holder, colours the row,
 * fills its texts and attaches the click listener given to the constructor. Each row's view
 * carries its holder as tag and the model id as view id, so one listener shared by all rows can
 * tell which row was clicked.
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
import bee.mobile.utils.listscroll.holder.HolderObraRequisicaoCad;
import bee.mobile.utils.listscroll.model.ModeloItemObraRequisicaoCad;

import java.util.ArrayList;

public class AdapterBaseListObraRequisicaoCad extends AdapterBaseList<ModeloItemObraRequisicaoCad, HolderObraRequisicaoCad> {

    //  Criação de eventos para os itens da lista
    private View.OnClickListener mClickListener;

    /**
     * The listener may be null; bind then sets no click listener on the rows.
     */
    public AdapterBaseListObraRequisicaoCad(Activity activity, ArrayList<ModeloItemObraRequisicaoCad> listaItens, View.OnClickListener ClickListener) {
        super(activity, listaItens);
        mClickListener = ClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing the parent
        // still lets the layout params from the XML apply.
        View itemLista = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_obracadform_orcamento_requisicao_item, parent, false);
        return new HolderObraRequisicaoCad(itemLista);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this holder type.
        HolderObraRequisicaoCad item = (HolderObraRequisicaoCad) holder;

        //  CARREGA MODELO NO HOLDER
        item.model = mModel.get(position);

        //  IDENTIFICA LINHA
        item.itemView.setId(item.model.getId());

        //  TAG
        item.itemView.setTag(item);

        // A record created on the device gets its own colour whatever its situation; only the
        // other records are coloured by their situation sigla.
        if(item.model.isRegistroMobile()) {
            item.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoLinhaRequisicaoMOBILE));
        }else{
            // Six siglas have a colour; any other value sets none and leaves the background as the
            // view already has it.
            switch (item.model.getSituacaoSigla()){
                case "A":{
                    item.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoLinhaRequisicaoAberta));
                    break;
                }
                case "R":{
                    item.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoLinhaRequisicaoAComprar));
                    break;
                }
                case "P":{
                    item.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoLinhaRequisicaoParcial));
                    break;
                }
                case "F":{
                    item.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoLinhaRequisicaoFinalizada));
                    break;
                }
                case "C":{
                    item.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoLinhaRequisicaoCancelada));
                    break;
                }
                case "E":{
                    item.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoLinhaRequisicaoLiberacao));
                    break;
                }
            }
        }

        //  SOLICITANTE
        item.tvSolicitante.setText(item.model.getSolicitante());

        //  CODIGO
        item.tvCodigo.setText(BeeUtils.formataNumero(item.model.getId(),"000000"));

        //  SITUACAO
        item.tvSituacao.setText(item.model.getSituacao());

        //  DATA EMISSAO
        if(BeeUtils.verificaVazio(item.model.getDataEmissao())){
            // Both branches set the text, so a reused row never shows the previous record's date.
            item.tvDataEmissao.setText("[sem data]");
        }else{
            item.tvDataEmissao.setText(item.model.getDataEmissao());
        }

        //  DATA FINALIZACAO
        if(BeeUtils.verificaVazio(item.model.getDataFinalizacao())){
            item.tvDataFinalizacao.setText("[sem data]");
        }else{
            item.tvDataFinalizacao.setText(item.model.getDataFinalizacao());
        }

        //  EVENTOS
        if(mClickListener != null) {
            item.itemView.setOnClickListener(mClickListener);
        }
    }
}
