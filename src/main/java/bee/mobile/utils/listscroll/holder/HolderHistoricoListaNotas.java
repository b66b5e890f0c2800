package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.model.ModeloItemHistoricoListaNotas;

public class HolderHistoricoListaNotas extends RecyclerView.ViewHolder {

    //Declaracao das variavéis para cada TextView
    public TextView tvDoc;
    public TextView tvTipo;
    public TextView tvCliente;
    public TextView tvData;
    public TextView tvQtde;
    public TextView tvTotal;
    public TextView tvEspecie;

    /**
     * Set by the adapter on bind, not in the constructor.
     */
    public ModeloItemHistoricoListaNotas model;

    /**
     * ConstruTor do Holder. A classe da View o adaptador e seus itens.
     *
     * @param view View a ser trabalhada
     */
    public HolderHistoricoListaNotas(View view){
        // Each view is found once here and reused when the row is rebound.
        super(view);


        // These ids must all be present in the row layout used for this list.
        tvDoc           = (TextView)view.findViewById(R.id.doc);
        tvTipo          = (TextView)view.findViewById(R.id.tipo);
        tvCliente       = (TextView)view.findViewById(R.id.cliente);
        tvData          = (TextView)view.findViewById(R.id.data);
        tvQtde          = (TextView)view.findViewById(R.id.qtde);
        tvTotal         = (TextView)view.findViewById(R.id.total);
        tvEspecie       = (TextView)view.findViewById(R.id.especie);
    }
}
