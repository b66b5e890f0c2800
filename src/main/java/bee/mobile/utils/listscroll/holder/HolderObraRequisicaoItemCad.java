/*
 * Looks up once, by id on the row view, every view of one requisition item row: descricao and
 * codigo, the quantity texts tvRequisitada, tvCotacao, tvCompra, tvTransferida, tvDescartada and
 * tvSaldo, and the two delivery date texts. Only conteudo is kept as a container. Binding code
 * writes only to these fields. An id absent from the inflated layout leaves its field null, and
 * model stays null until assigned.
 */
package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.model.ModeloItemObraRequisicaoItemCad;

public class HolderObraRequisicaoItemCad extends RecyclerView.ViewHolder
{
    public LinearLayout llConteudo;

    public TextView tvDescricao;
    public TextView tvCodigo;
    public TextView tvRequisitada;
    public TextView tvCotacao;
    public TextView tvCompra;
    public TextView tvTransferida;
    public TextView tvDescartada;
    public TextView tvSaldo;
    public TextView tvDataEntregaInicial;
    public TextView tvDataEntregaFinal;

    public ModeloItemObraRequisicaoItemCad model;

    public HolderObraRequisicaoItemCad(View v)
    {
        super(v);

        llConteudo = v.findViewById(R.id.conteudo);

        tvDescricao = v.findViewById(R.id.descricao);
        tvCodigo = v.findViewById(R.id.codigo);
        tvRequisitada = v.findViewById(R.id.requisitada);
        tvCotacao = v.findViewById(R.id.cotacao);
        tvCompra = v.findViewById(R.id.compra);
        tvTransferida = v.findViewById(R.id.transferida);
        tvDescartada  = v.findViewById(R.id.descartada);
        tvSaldo = v.findViewById(R.id.saldo);
        // The two date fields read the dataentrega_inicial and dataentrega_final ids.
        tvDataEntregaInicial = v.findViewById(R.id.dataentrega_inicial);
        tvDataEntregaFinal = v.findViewById(R.id.dataentrega_final);
    }
}
