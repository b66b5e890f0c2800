package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.model.ModeloItemHistoricoCliente;

/**
 * Adaptador que diz o que vai ser definido em cada item
 */
public class HolderHistoricoCliente
        extends RecyclerView.ViewHolder
{
    //Declaracao das variavéis para cada TextView
    public TextView tvMes;
    public TextView tvVendedor;
    public TextView tvRegistro;
    public TextView tvItens;
    public TextView tvRetorno;
    public TextView tvSaida;
    public LinearLayout layoutVendedor;
    /**
     * Null until the adapter binds a history entry.
     */
    public ModeloItemHistoricoCliente model;

    /**
     * Construtor do Holder. A classe da View o adaptador e seus itens.
     *
     * @param view View a ser trabalhada
     */
    public HolderHistoricoCliente(View view){
        // Lookups run once per holder; recycled rows reuse these references.
        super(view);

        tvMes           = (TextView)view.findViewById(R.id.mes);
        tvVendedor      = (TextView)view.findViewById(R.id.vendedor);
        tvRegistro      = (TextView)view.findViewById(R.id.registro);
        tvItens         = (TextView)view.findViewById(R.id.itens);
        tvRetorno       = (TextView)view.findViewById(R.id.retorno);
        tvSaida         = (TextView)view.findViewById(R.id.saida);
        // The seller block is held as a layout so binding can hide the whole line, label included.
        layoutVendedor  = (LinearLayout)view.findViewById(R.id.layoutVendedor);
        }
}
