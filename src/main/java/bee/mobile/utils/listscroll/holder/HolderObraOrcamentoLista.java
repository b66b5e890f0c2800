/*
 * Serves as a standalone holder for an Orcamento row, with a ModeloItemObraOrcamentoLista as its
 * model. It looks up the same ids, in the same order, as the Orcamento group inside HolderObraCad.
 * Each findViewById runs once, at construction. Any id missing from the inflated layout leaves its
 * field null, so the row layout must carry all eight level containers, conteudo, seta and the
 * eleven texts.
 */
package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.model.ModeloItemObraOrcamentoLista;

public class HolderObraOrcamentoLista  extends RecyclerView.ViewHolder
{
    public LinearLayout llConteudo;
    public LinearLayout llSeta;

    /**
     * nivel1 to nivel7 plus nivelUltimo are found one by one by their own ids, so each level
     * container can be reached on its own.
     */
    public LinearLayout llNivel1;
    public LinearLayout llNivel2;
    public LinearLayout llNivel3;
    public LinearLayout llNivel4;
    public LinearLayout llNivel5;
    public LinearLayout llNivel6;
    public LinearLayout llNivel7;
    public LinearLayout llNivelUltimo;

    public TextView tvNome;
    public TextView tvCodigo;
    public TextView tvCodigoItemDescricao;
    public TextView tvCodigoItem;
    public TextView tvOrcadoDescricao;
    public TextView tvOrcado;
    public TextView tvOrcadoUnidade;
    public TextView tvRealizadoDescricao;
    public TextView tvRealizado;
    public TextView tvSaldoDescricao;
    public TextView tvSaldo;

    /**
     * Left null by the constructor; binding code sets it to the item the row currently shows.
     */
    public ModeloItemObraOrcamentoLista model;

    public HolderObraOrcamentoLista(View v)
    {
        super(v);

        llNivel1 = v.findViewById(R.id.nivel1);
        llNivel2 = v.findViewById(R.id.nivel2);
        llNivel3 = v.findViewById(R.id.nivel3);
        llNivel4 = v.findViewById(R.id.nivel4);
        llNivel5 = v.findViewById(R.id.nivel5);
        llNivel6 = v.findViewById(R.id.nivel6);
        llNivel7 = v.findViewById(R.id.nivel7);
        llNivelUltimo = v.findViewById(R.id.nivelUltimo);

        llConteudo = v.findViewById(R.id.conteudo);
        llSeta =  v.findViewById(R.id.seta);

        // tvNome reads the descricao id.
        tvNome = v.findViewById(R.id.descricao);
        tvCodigo = v.findViewById(R.id.codigo);
        tvCodigoItemDescricao = v.findViewById(R.id.codigo_item_descricao);
        tvCodigoItem = v.findViewById(R.id.codigo_item);
        tvOrcadoDescricao = v.findViewById(R.id.orcado_descricao);
        tvOrcado = v.findViewById(R.id.orcado);
        tvOrcadoUnidade = v.findViewById(R.id.orcado_unidade);
        tvRealizadoDescricao = v.findViewById(R.id.realizado_descricao);
        tvRealizado = v.findViewById(R.id.realizado);
        tvSaldoDescricao = v.findViewById(R.id.saldo_descricao);
        tvSaldo = v.findViewById(R.id.saldo);
    }
}
