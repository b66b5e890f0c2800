/*
 * Binds a list of ModeloItemObraCad items to RecyclerView rows of three kinds, budget, requisition
 * and diary, chosen from each item's getTipoAba value. getItemViewType turns that value into an
 * ordinal of BeeFragmentObraCad.TIPO_OBRA_ABA, onCreateViewHolder turns the ordinal back into the
 * enum to choose one of three item layouts, and onBindViewHolder reads holder.getItemViewType() to
 * decide which of the holder's sub-views (orcamento, requisicao or diarioObra) to fill. All three
 * methods rely on the same enum and its declaration order. Every row kind stores the holder in the
 * row view's tag and can receive the one shared click listener.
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
import bee.mobile.utils.listscroll.holder.HolderObraCad;
import bee.mobile.utils.listscroll.list.BeeFragmentObraCad;
import bee.mobile.utils.listscroll.model.ModeloItemObraCad;

import java.util.ArrayList;

/**
 * The item list mModel and the context mContext used below come from AdapterBaseList; this class
 * only adds the row kinds and the shared listener.
 */
public class AdapterBaseListObraCad extends AdapterBaseList<ModeloItemObraCad, HolderObraCad> {

    /**
     * One listener shared by all rows that get one. It may be null, and then binding sets no
     * listener on any row.
     */
    private View.OnClickListener mClickListener;

    public AdapterBaseListObraCad(Activity activity, ArrayList<ModeloItemObraCad> list, View.OnClickListener click) {
        super(activity, list);
        mClickListener = click;
    }

    /**
     * Each recognised tab value maps to the ordinal of the same enum constant, so
     * onCreateViewHolder can recover it with values()[viewType]. Any other tab value falls through
     * to 0, the ordinal of the first declared constant.
     */
    @Override
    public int getItemViewType(int position) {
        switch (mModel.get(position).getTipoAba()) {
            case TIPO_ORCAMENTO:
                return BeeFragmentObraCad.TIPO_OBRA_ABA.TIPO_ORCAMENTO.ordinal();
            case TIPO_REQUISICAO:
                return BeeFragmentObraCad.TIPO_OBRA_ABA.TIPO_REQUISICAO.ordinal();
            case TIPO_DIARIOOBRA:
                return BeeFragmentObraCad.TIPO_OBRA_ABA.TIPO_DIARIOOBRA.ordinal();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = null;
        // viewType is an ordinal produced by getItemViewType, so indexing values() gives back the
        // constant that was mapped. Each of the three kinds inflates its own layout without
        // attaching it, since RecyclerView adds the row itself.
        switch (BeeFragmentObraCad.TIPO_OBRA_ABA.values()[viewType]) {
            case TIPO_ORCAMENTO:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_obracadform_orcamento_item, parent, false);

                break;
            case TIPO_REQUISICAO:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_obracadform_requisicao_item, parent, false);
                break;
            case TIPO_DIARIOOBRA:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_obracadform_diario_item, parent, false);
                break;
        }

        return new HolderObraCad(v, BeeFragmentObraCad.TIPO_OBRA_ABA.values()[viewType]);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Dispatches on the holder's own view type rather than rereading the model. RecyclerView
        // binds a holder only to positions of the view type it was created for, so this matches
        // the item at position.
        switch (BeeFragmentObraCad.TIPO_OBRA_ABA.values()[holder.getItemViewType()]) {
            // The row view takes the budget id as its view id and the holder as its tag, so code
            // that gets only the clicked View can reach the holder and its model. All seven indent
            // strips are hidden first because a recycled holder may still show the strips of a
            // deeper row.
            case TIPO_ORCAMENTO:
                ((HolderObraCad) holder).itemView.setId(mModel.get(position).getOrcamento().getId());
                ((HolderObraCad) holder).itemView.setTag(holder);
                ((HolderObraCad) holder).orcamento.model = mModel.get(position);

                ((HolderObraCad) holder).orcamento.llNivel1.setVisibility(View.GONE);
                ((HolderObraCad) holder).orcamento.llNivel2.setVisibility(View.GONE);
                ((HolderObraCad) holder).orcamento.llNivel3.setVisibility(View.GONE);
                ((HolderObraCad) holder).orcamento.llNivel4.setVisibility(View.GONE);
                ((HolderObraCad) holder).orcamento.llNivel5.setVisibility(View.GONE);
                ((HolderObraCad) holder).orcamento.llNivel6.setVisibility(View.GONE);
                ((HolderObraCad) holder).orcamento.llNivel7.setVisibility(View.GONE);


                // flgVinc is 1 when the budget line's movement type is "I". Such rows lose one
                // indent strip and are the only budget rows that show figures and get the listener
                // below.
                int flgVinc;

                if ("I".equals(mModel.get(position).getOrcamento().getTipoMovimento())) {
                    flgVinc = 1;
                } else {
                    flgVinc = 0;
                }

                // Example: level 4 with movement "I" gives 4 - 1 = 3, so the fall-through turns on
                // llNivel3, llNivel2 and llNivel1. Level 9 without "I" is capped to 7, the number
                // of strips. A result of 0 or below matches no strip case and leaves every strip
                // hidden.
                int qtdNivel = ((HolderObraCad) holder).orcamento.model.getOrcamento().getNivel() - flgVinc;
                if (qtdNivel > 7) {
                    qtdNivel = 7;
                }
                // Intentional fall-through: shows every indentation level up to qtdNivel
                switch (qtdNivel) {
                    case 7:
                        ((HolderObraCad) holder).orcamento.llNivel7.setVisibility(View.VISIBLE);
                    case 6:
                        ((HolderObraCad) holder).orcamento.llNivel6.setVisibility(View.VISIBLE);
                    case 5:
                        ((HolderObraCad) holder).orcamento.llNivel5.setVisibility(View.VISIBLE);
                    case 4:
                        ((HolderObraCad) holder).orcamento.llNivel4.setVisibility(View.VISIBLE);
                    case 3:
                        ((HolderObraCad) holder).orcamento.llNivel3.setVisibility(View.VISIBLE);
                    case 2:
                        ((HolderObraCad) holder).orcamento.llNivel2.setVisibility(View.VISIBLE);
                    case 1:
                        ((HolderObraCad) holder).orcamento.llNivel1.setVisibility(View.VISIBLE);
                    case 0:
                        break;
                }

                // The background follows the raw level, not the indent count. Level 7 and every
                // value outside 1 to 6 use the level-7 colour, and rows with flgVinc 1 have this
                // colour replaced by corFundoObraNivelLinhaUltimo further down.
                switch (((HolderObraCad) holder).orcamento.model.getOrcamento().getNivel()) {
                    case 1:
                        ((HolderObraCad) holder).orcamento.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoObraNivelLinha1));
                        break;
                    case 2:
                        ((HolderObraCad) holder).orcamento.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoObraNivelLinha2));
                        break;
                    case 3:
                        ((HolderObraCad) holder).orcamento.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoObraNivelLinha3));
                        break;
                    case 4:
                        ((HolderObraCad) holder).orcamento.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoObraNivelLinha4));
                        break;
                    case 5:
                        ((HolderObraCad) holder).orcamento.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoObraNivelLinha5));
                        break;
                    case 6:
                        ((HolderObraCad) holder).orcamento.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoObraNivelLinha6));
                        break;
                    case 7:
                    default:
                        ((HolderObraCad) holder).orcamento.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoObraNivelLinha7));
                        break;
                }

                ((HolderObraCad) holder).orcamento.tvNome.setText(mModel.get(position).getOrcamento().getNome());
                ((HolderObraCad) holder).orcamento.tvCodigo.setText(BeeUtils.formataNumero(mModel.get(position).getOrcamento().getId(), "000000"));

                // Rows with movement "I" fill and show the item code, budgeted amount with unit,
                // realised amount and balance, together with their labels, the arrow and the
                // last-level strip. Other rows make the figures INVISIBLE, which keeps their space
                // in the layout, and remove the arrow and strip entirely with GONE.
                if (flgVinc == 1) {
                    ((HolderObraCad) holder).orcamento.tvCodigoItem.setText(BeeUtils.formataNumero(mModel.get(position).getOrcamento().getCodigoItem(), "000000"));
                    ((HolderObraCad) holder).orcamento.tvOrcado.setText(BeeUtils.formataNumero(mModel.get(position).getOrcamento().getOrcado()));
                    ((HolderObraCad) holder).orcamento.tvOrcadoUnidade.setText(mModel.get(position).getOrcamento().getUnidadeMedida());
                    ((HolderObraCad) holder).orcamento.tvRealizado.setText(BeeUtils.formataNumero(mModel.get(position).getOrcamento().getRealizado()));

                    // A negative balance paints both the figure and its label with
                    // corTextoSemProdutoEstoque. Zero or positive sets them back to black, which
                    // matters because a recycled holder may still carry the warning colour.
                    float saldo = mModel.get(position).getOrcamento().getSaldo();
                    ((HolderObraCad) holder).orcamento.tvSaldo.setText(BeeUtils.formataNumero(saldo));
                    if (saldo < 0) {
                        ((HolderObraCad) holder).orcamento.tvSaldo.setTextColor(mContext.getResources().getColor(R.color.corTextoSemProdutoEstoque));
                        ((HolderObraCad) holder).orcamento.tvSaldoDescricao.setTextColor(mContext.getResources().getColor(R.color.corTextoSemProdutoEstoque));
                    } else {
                        ((HolderObraCad) holder).orcamento.tvSaldo.setTextColor(mContext.getResources().getColor(R.color.black));
                        ((HolderObraCad) holder).orcamento.tvSaldoDescricao.setTextColor(mContext.getResources().getColor(R.color.black));
                    }
                    ((HolderObraCad) holder).orcamento.tvCodigoItem.setVisibility(View.VISIBLE);
                    ((HolderObraCad) holder).orcamento.tvOrcado.setVisibility(View.VISIBLE);
                    ((HolderObraCad) holder).orcamento.tvOrcadoUnidade.setVisibility(View.VISIBLE);
                    ((HolderObraCad) holder).orcamento.tvRealizado.setVisibility(View.VISIBLE);
                    ((HolderObraCad) holder).orcamento.tvSaldo.setVisibility(View.VISIBLE);

                    ((HolderObraCad) holder).orcamento.tvCodigoItemDescricao.setVisibility(View.VISIBLE);
                    ((HolderObraCad) holder).orcamento.tvOrcadoDescricao.setVisibility(View.VISIBLE);
                    ((HolderObraCad) holder).orcamento.tvRealizadoDescricao.setVisibility(View.VISIBLE);
                    ((HolderObraCad) holder).orcamento.tvSaldoDescricao.setVisibility(View.VISIBLE);

                    ((HolderObraCad) holder).orcamento.llSeta.setVisibility(View.VISIBLE);
                    ((HolderObraCad) holder).orcamento.llNivelUltimo.setVisibility(View.VISIBLE);
                    ((HolderObraCad) holder).orcamento.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoObraNivelLinhaUltimo));
                    // Among budget rows, only those with movement "I" get the shared listener
                    // here.
                    if(mClickListener != null ) {
                        ((HolderObraCad) holder).itemView.setOnClickListener(mClickListener);
                    }
                } else {
                    ((HolderObraCad) holder).orcamento.tvCodigoItem.setVisibility(View.INVISIBLE);
                    ((HolderObraCad) holder).orcamento.tvOrcado.setVisibility(View.INVISIBLE);
                    ((HolderObraCad) holder).orcamento.tvOrcadoUnidade.setVisibility(View.INVISIBLE);
                    ((HolderObraCad) holder).orcamento.tvRealizado.setVisibility(View.INVISIBLE);
                    ((HolderObraCad) holder).orcamento.tvSaldo.setVisibility(View.INVISIBLE);

                    ((HolderObraCad) holder).orcamento.tvCodigoItemDescricao.setVisibility(View.INVISIBLE);
                    ((HolderObraCad) holder).orcamento.tvOrcadoDescricao.setVisibility(View.INVISIBLE);
                    ((HolderObraCad) holder).orcamento.tvRealizadoDescricao.setVisibility(View.INVISIBLE);
                    ((HolderObraCad) holder).orcamento.tvSaldoDescricao.setVisibility(View.INVISIBLE);

                    ((HolderObraCad) holder).orcamento.llSeta.setVisibility(View.GONE);
                    ((HolderObraCad) holder).orcamento.llNivelUltimo.setVisibility(View.GONE);
                }
                break;
            // Requisition rows take the requisition id as view id and the holder as tag, like the
            // other kinds.
            case TIPO_REQUISICAO:

                ((HolderObraCad) holder).itemView.setId(mModel.get(position).getRequisicao().getId());
                ((HolderObraCad) holder).itemView.setTag(holder);
                ((HolderObraCad) holder).requisicao.model = mModel.get(position);

                // The background is chosen by the requisition's situation code, with one colour
                // for each of A, P, S, R, F, C and E. Any other code leaves llConteudo's
                // background as it was before this bind.
                switch (mModel.get(position).getRequisicao().getSituacaoSigla()) {
                    case "A": // aberta
                        ((HolderObraCad) holder).requisicao.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoLinhaRequisicaoAberta));
                        break;
                    case "P": // parcial
                        ((HolderObraCad) holder).requisicao.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoLinhaRequisicaoParcial));
                        break;
                    case "S": // mobile
                        ((HolderObraCad) holder).requisicao.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoLinhaRequisicaoMOBILE));
                        break;
                    case "R": // req A comprar
                        ((HolderObraCad) holder).requisicao.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoLinhaRequisicaoAComprar));
                        break;
                    case "F": // finalizada
                        ((HolderObraCad) holder).requisicao.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoLinhaRequisicaoFinalizada));
                        break;
                    case "C": // cancelada
                        ((HolderObraCad) holder).requisicao.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoLinhaRequisicaoCancelada));
                        break;
                    case "E": // liberação
                        ((HolderObraCad) holder).requisicao.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoLinhaRequisicaoLiberacao));
                        break;
                }

                ((HolderObraCad) holder).requisicao.tvSolicitante.setText(mModel.get(position).getRequisicao().getSolicitante());
                ((HolderObraCad) holder).requisicao.tvCodigo.setText(BeeUtils.formataNumero(mModel.get(position).getRequisicao().getId(), "000000"));
                ((HolderObraCad) holder).requisicao.tvSituacao.setText(mModel.get(position).getRequisicao().getSituacao());
                // An emission or finalisation date that BeeUtils.verificaVazio reports as empty is
                // shown as the "[sem data]" placeholder. Any other value is shown as stored,
                // without reformatting.
                if (BeeUtils.verificaVazio(mModel.get(position).getRequisicao().getDataEmissao())) {
                    ((HolderObraCad) holder).requisicao.tvDataEmissao.setText("[sem data]");
                } else {
                    ((HolderObraCad) holder).requisicao.tvDataEmissao.setText(mModel.get(position).getRequisicao().getDataEmissao());
                }

                if (BeeUtils.verificaVazio(mModel.get(position).getRequisicao().getDataFinalizacao())) {
                    ((HolderObraCad) holder).requisicao.tvDataFinalizacao.setText("[sem data]");
                } else {
                    ((HolderObraCad) holder).requisicao.tvDataFinalizacao.setText(mModel.get(position).getRequisicao().getDataFinalizacao());
                }
                // Requisition rows get the listener whenever one was supplied, whatever their
                // situation.
                if(mClickListener != null ) {
                    ((HolderObraCad) holder).itemView.setOnClickListener(mClickListener);
                }
                break;
            // Diary rows show the id through the same "000000" formatting as the other kinds, plus
            // the description and the date as stored, with no placeholder for empty values.
            case TIPO_DIARIOOBRA:
                ((HolderObraCad) holder).itemView.setId(mModel.get(position).getDiarioObra().getId());
                ((HolderObraCad) holder).itemView.setTag(holder);
                ((HolderObraCad) holder).diarioObra.model = mModel.get(position);

                ((HolderObraCad) holder).diarioObra.tvCodigoDo.setText(BeeUtils.formataNumero(mModel.get(position).getDiarioObra().getId(), "000000"));
                ((HolderObraCad) holder).diarioObra.tvNomeDo.setText(mModel.get(position).getDiarioObra().getDescricaoDiarioObra());

                ((HolderObraCad) holder).diarioObra.tvDataCadastro.setText(mModel.get(position).getDiarioObra().getData());
                if(mClickListener != null ) {
                    ((HolderObraCad) holder).itemView.setOnClickListener(mClickListener);
                }
                break;
        }
    }
}
