/*
 * Feeds rows of a RecyclerView showing purchase order items, each with its last purchase and up to
 * three supplier quotes. onCreateViewHolder inflates the row layout into a HolderOrdemCompraCad,
 * and onBindViewHolder fills it from the model at the position. It writes the item values, shows a
 * last-purchase panel only when that purchase has data, and fills one fixed slot per quote. The
 * holder becomes the row's tag, and the click listener given to the constructor, if any, is set on
 * every row.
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
import bee.mobile.utils.listscroll.holder.HolderOrdemCompraCad;
import bee.mobile.utils.listscroll.model.ModeloItemOrdemCompraCad;
import bee.mobile.utils.listscroll.model.ModeloItemOrdemCompraCotacaoCad;

import java.util.ArrayList;

public class AdapterBaseListOrdemCompraCad extends AdapterBaseList<ModeloItemOrdemCompraCad, HolderOrdemCompraCad>{

    //  Criação de eventos para os itens da lista
    private View.OnClickListener mClickListener;

    /**
     * A null listener means rows are bound without a click handler.
     */
    public AdapterBaseListOrdemCompraCad(Activity activity, ArrayList<ModeloItemOrdemCompraCad> listaItens, View.OnClickListener ClickListener) {
        super(activity, listaItens);
        mClickListener = ClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated unattached; RecyclerView adds the row to the list itself.
        View itemLista = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_ordemcompracadform_item, parent, false);
        return new HolderOrdemCompraCad(itemLista);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because this adapter only creates HolderOrdemCompraCad instances.
        HolderOrdemCompraCad item = (HolderOrdemCompraCad) holder;

        //  CARREGA MODELO NO HOLDER
        item.model = mModel.get(position);

        //  IDENTIFICA LINHA
        item.itemView.setId(item.model.getId());

        //  CODIGO
        item.tvCodigo.setText(BeeUtils.formataNumero(item.model.getId(), "000000"));

        //  DESCRICAO
        item.tvNome.setText(item.model.getDescricao());

        //  QUANTIDADE
        item.tvQuantidade.setText(BeeUtils.formataNumero(item.model.getQuantidade()));

        //  VALOR ESTIMADO OBRA
        item.tvValorOrcadoObra.setText(BeeUtils.formataNumero(item.model.getValorOrcadoObra()));

        //  VALOR(UNIDADE)
        item.tvValor.setText(BeeUtils.formataNumero(item.model.getValorUnidade()));

        //  VALOR(TOTAL)
        item.tvValorTotal.setText(BeeUtils.formataNumero(item.model.getValorTotal()));

        //  ULTIMA COMPRA
        if(item.model.getUtimaCompraQtde() > 0 || item.model.getUtimaCompraPreco() > 0 ){
            // The panel shows if either the last quantity or the last price is positive: quantity
            // 0 with price 12.5 still shows it, while both at 0 hides it. The fields below are
            // filled either way.
            item.llLayoutUltimaCompra.setVisibility(View.VISIBLE);
        }else{
            item.llLayoutUltimaCompra.setVisibility(View.GONE);
        }

        //  DATA
        item.tvUltimaCompraData.setText(item.model.getUtimaCompraData());

        //  UNIDADE
        item.tvUltimaCompraSigla.setText(item.model.getUtimaCompraSigla());

        //  QUANTIDADE
        item.tvUltimaCompraQtde.setText(BeeUtils.formataNumero(item.model.getUtimaCompraQtde()));

        //  VALOR
        item.tvUltimaCompraPreco.setText("R$ "+BeeUtils.formataNumero(item.model.getUtimaCompraPreco()));

        //  QUANTIDADE DE ORÇAMENTOS(CONTADOR)
        int nQtdeOrcamentos=0;

        //  OCULTA AS LISTAS SE NÃO HOUVER ORÇAMENTOS
        item.llLayoutFornecedorLista.setVisibility(View.GONE);
        // All quote panels are hidden first because rows are reused; the loop below only turns on
        // the ones the current item needs, so a row that showed three quotes and now binds an item
        // with one shows just slot 1.
        item.llLayoutFornecedor1.setVisibility(View.GONE);
        item.llLayoutFornecedor2.setVisibility(View.GONE);
        item.llLayoutFornecedor3.setVisibility(View.GONE);

        //  DADOS ORCAMENTOS
        for(ModeloItemOrdemCompraCotacaoCad orcamento: item.model.getFornecedores()){
            // The counter is the 1-based slot for this quote; the list panel becomes visible as
            // soon as there is one quote, so an empty supplier list keeps it hidden.
            nQtdeOrcamentos++;
            item.llLayoutFornecedorLista.setVisibility(View.VISIBLE);

            // Only counts 1 to 3 match a case; a fourth or later quote is counted but not
            // displayed.
            switch (nQtdeOrcamentos){
                case 1:{
                    item.llLayoutFornecedor1.setVisibility(View.VISIBLE);

                    //  NOME
                    item.tvFornecedorDescricao1.setText(orcamento.getDescricao());

                    //  VALOR
                    item.tvFornecedorCotacao1.setText(BeeUtils.formataNumero(orcamento.getValorTotal()));

                    break;
                }
                case 2:{
                    item.llLayoutFornecedor2.setVisibility(View.VISIBLE);

                    //  NOME
                    item.tvFornecedorDescricao2.setText(orcamento.getDescricao());

                    //  VALOR
                    item.tvFornecedorCotacao2.setText(BeeUtils.formataNumero(orcamento.getValorTotal()));

                    break;
                }
                case 3:{
                    item.llLayoutFornecedor3.setVisibility(View.VISIBLE);

                    //  NOME
                    item.tvFornecedorDescricao3.setText(orcamento.getDescricao());

                    //  VALOR
                    item.tvFornecedorCotacao3.setText(BeeUtils.formataNumero(orcamento.getValorTotal()));

                    break;
                }
            }
        }

        //  TAG
        item.itemView.setTag(item);

        //  EVENTOS
        if (mClickListener != null) {
            item.itemView.setOnClickListener(mClickListener);
        }
    }
}
