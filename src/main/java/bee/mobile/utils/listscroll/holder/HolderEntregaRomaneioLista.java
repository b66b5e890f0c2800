/*
 * Looks up the delivery row's seven text fields and two icons once, by id, when the holder is
 * created, and keeps them for binding as the list scrolls; model starts null.
 */
package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.model.ModeloItemEntregaRomaneioLista;

public class HolderEntregaRomaneioLista extends RecyclerView.ViewHolder {
    //Declaracao das variavéis para cada TextView
    public TextView tvID_ENTREGA;
    public TextView tvNM_MOTORISTA;
    public TextView tvNM_CIDADE;
    public TextView tvDS_PLACAVEICULO;
    public TextView tvDT_EMISSAO;
    public TextView tvDT_SAIDA;
    public TextView tvVL_TOTAL;
    /**
     * Both icons are cast to ImageView, so imageEnviar and imageAlerta must be ImageViews in the
     * row layout or the cast throws.
     */
    public ImageView ivEnviar;
    public ImageView ivAlerta;
    public ModeloItemEntregaRomaneioLista model;

    /**
     * Construtor do Holder. A classe da View o adaptador e seus itens.
     *
     * @param v View a ser trabalhada
     */
    public HolderEntregaRomaneioLista(View v) {
        super(v);

        // Each text id carries a txt prefix, so field tvX reads id txtX; an id missing from the
        // layout leaves that field null.
        tvID_ENTREGA = (TextView) v.findViewById(R.id.txtID_ENTREGA);
        tvNM_MOTORISTA = (TextView) v.findViewById(R.id.txtNM_MOTORISTA);
        tvNM_CIDADE = (TextView) v.findViewById(R.id.txtNM_CIDADE);
        tvDS_PLACAVEICULO = (TextView) v.findViewById(R.id.txtDS_PLACAVEICULO);
        tvDT_EMISSAO = (TextView) v.findViewById(R.id.txtDT_EMISSAO);
        tvDT_SAIDA = (TextView) v.findViewById(R.id.txtDT_SAIDA);
        tvVL_TOTAL = (TextView) v.findViewById(R.id.txtVL_TOTAL);
        ivEnviar= (ImageView) v.findViewById(R.id.imageEnviar);
        ivAlerta = (ImageView) v.findViewById(R.id.imageAlerta);

    }
}
