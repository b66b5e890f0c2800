/*
 * Binds ModeloItemObraOrcamentoLista items into rows of one layout, indented by level.
 * onBindViewHolder first hides the seven indent strips, then shows as many of them as the item's
 * level minus one for linked items (getItemVinculado equal to "S"), and colours the content by
 * level. It then applies the linked-row decoration and sets whether the row is clickable. Both
 * branches hide the code-item, budgeted, realised and balance fields, so only the name and code
 * appear as text.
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
import bee.mobile.utils.listscroll.holder.HolderObraOrcamentoLista;
import bee.mobile.utils.listscroll.model.ModeloItemObraOrcamentoLista;

import java.util.ArrayList;

public class AdapterBaseListObraOrcamentoLista extends AdapterBaseList<ModeloItemObraOrcamentoLista, HolderObraOrcamentoLista> {

    private View.OnClickListener mClickListener;

    public AdapterBaseListObraOrcamentoLista(Activity activity, ArrayList<ModeloItemObraOrcamentoLista> list, View.OnClickListener click) {
        super(activity, list);
        mClickListener = click;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_obraorcamentolista_item, parent, false);

        return new HolderObraOrcamentoLista(v);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        HolderObraOrcamentoLista holder = (HolderObraOrcamentoLista) viewHolder;

        holder.model = mModel.get(position);

        // The row id and tag let code that gets only the clicked View reach the holder and its
        // model. The strips are hidden first because a recycled holder may still show a deeper
        // row's strips.
        holder.itemView.setId(holder.model.getId());
        holder.itemView.setTag(holder);

        holder.llNivel1.setVisibility(View.GONE);
        holder.llNivel2.setVisibility(View.GONE);
        holder.llNivel3.setVisibility(View.GONE);
        holder.llNivel4.setVisibility(View.GONE);
        holder.llNivel5.setVisibility(View.GONE);
        holder.llNivel6.setVisibility(View.GONE);
        holder.llNivel7.setVisibility(View.GONE);

        int flgVinc;

        if("S".equals(holder.model.getItemVinculado())) {
            flgVinc = 1;
        } else {
            flgVinc = 0;
        }

        // Example: a linked item at level 3 gives 3 - 1 = 2, which shows llNivel2 and llNivel1. An
        // unlinked item at level 10 is capped to 7. A result of 0 or below shows no strip.
        int qtdNivel = holder.model.getNivel() - flgVinc;
        if(qtdNivel > 7){
            qtdNivel = 7;
        }
        // Intentional fall-through: shows every indentation level up to qtdNivel
        switch(qtdNivel) {
            case 7:
                holder.llNivel7.setVisibility(View.VISIBLE);
            case 6:
                holder.llNivel6.setVisibility(View.VISIBLE);
            case 5:
                holder.llNivel5.setVisibility(View.VISIBLE);
            case 4:
                holder.llNivel4.setVisibility(View.VISIBLE);
            case 3:
                holder.llNivel3.setVisibility(View.VISIBLE);
            case 2:
                holder.llNivel2.setVisibility(View.VISIBLE);
            case 1:
                holder.llNivel1.setVisibility(View.VISIBLE);
            case 0:
                break;
        }

        // The colour uses the raw level, and every value outside 1 to 6 falls to the level-7
        // colour. Linked rows later replace it with corFundoObraNivelLinhaUltimo.
        switch(holder.model.getNivel()){
            case 1:
                holder.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoObraNivelLinha1));
                break;
            case 2:
                holder.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoObraNivelLinha2));
                break;
            case 3:
                holder.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoObraNivelLinha3));
                break;
            case 4:
                holder.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoObraNivelLinha4));
                break;
            case 5:
                holder.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoObraNivelLinha5));
                break;
            case 6:
                holder.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoObraNivelLinha6));
                break;
            case 7:
            default:
                holder.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoObraNivelLinha7));
                break;
        }



        holder.tvNome.setText(holder.model.getNome());
        holder.tvCodigo.setText(BeeUtils.formataNumero(holder.model.getId(), "000000"));

        // Linked rows add the arrow and the last-level strip. Both branches keep the figure fields
        // INVISIBLE, so they still take their space in the layout.
        if(flgVinc == 1) {
            holder.tvCodigoItem.setVisibility(View.INVISIBLE);
            holder.tvOrcado.setVisibility(View.INVISIBLE);
            holder.tvOrcadoUnidade.setVisibility(View.INVISIBLE);
            holder.tvRealizado.setVisibility(View.INVISIBLE);
            holder.tvSaldo.setVisibility(View.INVISIBLE);

            holder.tvCodigoItemDescricao.setVisibility(View.INVISIBLE);
            holder.tvOrcadoDescricao.setVisibility(View.INVISIBLE);
            holder.tvRealizadoDescricao.setVisibility(View.INVISIBLE);
            holder.tvSaldoDescricao.setVisibility(View.INVISIBLE);

            holder.llSeta.setVisibility(View.VISIBLE);
            holder.llNivelUltimo.setVisibility(View.VISIBLE);
            holder.llConteudo.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoObraNivelLinhaUltimo));
            // Only linked items are clickable; other rows clear the listener because holders are
            // recycled.
            if(mClickListener != null ) {
                holder.itemView.setOnClickListener(mClickListener);
            }
        } else {
            holder.tvCodigoItem.setVisibility(View.INVISIBLE);
            holder.tvOrcado.setVisibility(View.INVISIBLE);
            holder.tvOrcadoUnidade.setVisibility(View.INVISIBLE);
            holder.tvRealizado.setVisibility(View.INVISIBLE);
            holder.tvSaldo.setVisibility(View.INVISIBLE);

            holder.tvCodigoItemDescricao.setVisibility(View.INVISIBLE);
            holder.tvOrcadoDescricao.setVisibility(View.INVISIBLE);
            holder.tvRealizadoDescricao.setVisibility(View.INVISIBLE);
            holder.tvSaldoDescricao.setVisibility(View.INVISIBLE);

            holder.llSeta.setVisibility(View.GONE);
            holder.llNivelUltimo.setVisibility(View.GONE);
            // setClickable(false) has to come after clearing the listener, because Android's
            // setOnClickListener marks the view clickable even when it is given null.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        }
    }
}
