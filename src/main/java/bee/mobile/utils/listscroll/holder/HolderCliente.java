/*
 * Binds one client row of a list: the constructor looks up each text field and the details panel
 * once, by id, in the inflated row view. Whoever fills the row can then reuse these references
 * instead of searching the view tree again. The model and mapMarker fields are left for that
 * caller to fill.
 */
package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.model.ModeloItemCliente;

/**
 * Adaptador que diz o que vai ser definido em cada item
 */
public class HolderCliente extends RecyclerView.ViewHolder
{
    //Declaracao das variavéis para cada TextView
    public    TextView tvFantasia;
    public    TextView tvCodigo;
    public    TextView tvNome;
    public    TextView tvEndereco;
    public    TextView tvBairro;
    public    TextView tvCidade;
    public    TextView tvComplemento;
    public    TextView tvFone;
    public    TextView tvContato;
    public    TextView tvEmail;
    public    TextView tvVendedor;
    public    LinearLayout layoutDetalhes;
    public    ModeloItemCliente  model;
    /**
     * Each holder gets its own two-slot array whose elements start as null; the constructor never
     * writes to it.
     */
    public String[] mapMarker = new String[2];

    /**
     * Construtor do Holder. A classe da View o adaptador e seus itens.
     *
     * @param v View a ser trabalhada
     */
    public HolderCliente(View v){
        super(v);

        // Every id must exist in the row layout: a missing id gives a null field, and a view of
        // another type under that id fails the cast with ClassCastException.
        tvFantasia      = (TextView) v.findViewById(R.id.fantasia);
        tvCodigo        = (TextView) v.findViewById(R.id.codigo);
        tvNome          = (TextView) v.findViewById(R.id.nome);
        tvEndereco      = (TextView) v.findViewById(R.id.endereco);
        tvBairro        = (TextView) v.findViewById(R.id.bairro);
        tvCidade        = (TextView) v.findViewById(R.id.cidade);
        tvComplemento   = (TextView) v.findViewById(R.id.complemento);
        tvFone          = (TextView) v.findViewById(R.id.fone);
        tvContato       = (TextView) v.findViewById(R.id.contato);
        tvEmail         = (TextView) v.findViewById(R.id.email);
        tvVendedor      = (TextView) v.findViewById(R.id.vendedor);

        // The only non-TextView lookup, so the clienteDetalhes element must be a LinearLayout or a
        // subclass of it.
        layoutDetalhes = (LinearLayout) v.findViewById(R.id.clienteDetalhes);
    }
}
