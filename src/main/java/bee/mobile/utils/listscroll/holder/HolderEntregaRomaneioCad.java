/*
 * Caches the views of one delivery row: nine text fields and five LinearLayouts, each found once
 * by id in the constructor. The layouts are kept apart from the text fields they enclose, giving
 * the caller a handle on each block as a whole and not only on its text. The model and mapMarker
 * fields are not set here.
 */
package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.model.ModeloItemEntregaRomaneioCad;

public class HolderEntregaRomaneioCad extends RecyclerView.ViewHolder {
    public TextView tvDocumento;
    public TextView tvCliente;
    public TextView tvEndereco;
    public TextView tvBairro;
    public TextView tvCidade;
    public TextView tvComplemento;
    public TextView tvFone;
    public TextView tvContato;
    public TextView tvObservacao;

    public LinearLayout layoutDetalhes;
    public LinearLayout layoutComplemento;
    public LinearLayout layoutFone;
    public LinearLayout layoutContato;
    public LinearLayout layoutObservacao;

    public ModeloItemEntregaRomaneioCad model;
    /**
     * A fresh two-slot array for each holder, with both elements null until a caller stores
     * values.
     */
    public String[] mapMarker = new String[2];

    /**
     * Construtor do Holder. A classe da View o adaptador e seus itens.
     *
     * @param v View a ser trabalhada
     */
    public HolderEntregaRomaneioCad(View v) {
        super(v);

        tvDocumento = (TextView) v.findViewById(R.id.documento);
        tvCliente = (TextView) v.findViewById(R.id.cliente);
        tvEndereco = (TextView) v.findViewById(R.id.endereco);
        tvBairro = (TextView) v.findViewById(R.id.bairro);
        tvCidade = (TextView) v.findViewById(R.id.cidade);
        tvComplemento = (TextView) v.findViewById(R.id.complemento);
        tvFone = (TextView) v.findViewById(R.id.fone);
        tvContato = (TextView) v.findViewById(R.id.contato);
        tvObservacao = (TextView) v.findViewById(R.id.observacao);

        // The panel and the observation block are read from pnlDetalhes and layoutObservacaoDoc,
        // ids that differ from the field names, so any rename in the layout must follow these ids.
        layoutDetalhes = (LinearLayout) v.findViewById(R.id.pnlDetalhes);
        layoutComplemento = (LinearLayout) v.findViewById(R.id.layoutComplemento);
        layoutFone = (LinearLayout) v.findViewById(R.id.layoutFone);
        layoutContato = (LinearLayout) v.findViewById(R.id.layoutContato);
        layoutObservacao = (LinearLayout) v.findViewById(R.id.layoutObservacaoDoc);
    }
}
