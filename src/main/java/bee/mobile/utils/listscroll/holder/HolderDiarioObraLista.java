package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.model.ModeloItemDiarioObraLista;

/**
 * Adaptador que diz o que vai ser definido em cada item
 */
public class HolderDiarioObraLista extends RecyclerView.ViewHolder
{
    //Declaracao das variavéis para cada TextView
    public    TextView tvCodigoDiarioObra;
    public    TextView tvDiarioObra;
    public    TextView tvCodigoObra;
    public    TextView tvDescricaoObra;
    public    TextView tvData;
    /**
     * Left null until the adapter binds a row to this holder.
     */
    public    ModeloItemDiarioObraLista model;

    /**
     * Construtor do Holder. A classe da View o adaptador e seus itens.
     *
     * @param v View a ser trabalhada
     */
    public HolderDiarioObraLista(View v){
        // Views are resolved once here and reused on every rebind of this row.
        super(v);

        // Each id must be present in the row layout, or findViewById returns null for that field.
        tvCodigoDiarioObra  = (TextView) v.findViewById(R.id.codigoDiarioObra);
        tvDiarioObra        = (TextView) v.findViewById(R.id.descricaoDiarioObra);
        tvCodigoObra        = (TextView) v.findViewById(R.id.codigoObra);
        tvDescricaoObra     = (TextView) v.findViewById(R.id.descricaoObra);
        tvData              = (TextView) v.findViewById(R.id.data);
    }
}
