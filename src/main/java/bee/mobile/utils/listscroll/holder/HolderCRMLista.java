package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.model.ModeloItemCRMLista;

/**
 * Adaptador que diz o que vai ser definido em cada item
 */
public class HolderCRMLista extends RecyclerView.ViewHolder
{
    //Declaracao das variavéis para cada TextView
    public    TextView tvCRM;
    public    TextView tvCliente;
    public    TextView tvCodigoCliente;
    public    TextView tvHorario;
    /**
     * Not set here; the adapter assigns it when binding, so it is null until the first bind.
     */
    public ModeloItemCRMLista model;

    /**
     * Construtor do Holder. A classe da View o adaptador e seus itens.
     *
     * @param v View a ser trabalhada
     */
    public HolderCRMLista(View v){
        // Each view is looked up once here, so binding a recycled row reuses these fields instead
        // of searching the tree again.
        super(v);

        // The ids must exist in the inflated row layout; findViewById returns null otherwise and
        // the field stays null.
        tvCRM               = (TextView) v.findViewById(R.id.id);
        tvCliente           = (TextView) v.findViewById(R.id.cliente);
        tvCodigoCliente     = (TextView) v.findViewById(R.id.codigo);
        tvHorario           = (TextView) v.findViewById(R.id.horario);
    }
}
