package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.model.ModeloItemEquipamentoLista;

/**
 * Adaptador que diz o que vai ser definido em cada item
 */
public class HolderEquipamentoLista extends RecyclerView.ViewHolder
{
    //Declaracao das variavéis para cada TextView
    public    TextView tvCodigoItem;
    public    TextView tvNomeItem;
    /**
     * Left null until a bind sets it.
     */
    public    ModeloItemEquipamentoLista model;

    /**
     * Construtor do Holder. A classe da View o adaptador e seus itens.
     *
     * @param v View a ser trabalhada
     */
    public HolderEquipamentoLista(View v){
        // Both views are looked up once; a missing id in the layout leaves that field null.
        super(v);

        tvCodigoItem  = (TextView) v.findViewById(R.id.codigo_item);
        tvNomeItem        = (TextView) v.findViewById(R.id.nome_item);
    }
}
