/*
 * Keeps the views of one Requisicao row: the conteudo container and five texts for solicitante,
 * codigo, situacao, emissao and finalizacao. It looks up the same ids as HolderObraCad.Requisicao
 * but never asks for seta, so its layout need not have one. The model stays null until it is
 * assigned.
 */
package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.model.ModeloItemObraRequisicaoCad;

public class HolderObraRequisicaoCad extends RecyclerView.ViewHolder
{
    public LinearLayout llConteudo;

    public TextView tvSolicitante;
    public TextView tvCodigo;
    public TextView tvSituacao;
    public TextView tvDataEmissao;
    public TextView tvDataFinalizacao;

    public ModeloItemObraRequisicaoCad model;

    public HolderObraRequisicaoCad(View v)
    {
        super(v);

        llConteudo = v.findViewById(R.id.conteudo);

        tvSolicitante = v.findViewById(R.id.solicitante);
        tvCodigo = v.findViewById(R.id.codigo);
        tvSituacao = v.findViewById(R.id.situacao);
        tvDataEmissao = v.findViewById(R.id.emissao);
        tvDataFinalizacao = v.findViewById(R.id.finalizacao);
    }
}
