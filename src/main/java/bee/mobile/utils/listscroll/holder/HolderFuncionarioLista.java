package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.model.ModeloItemFuncionarioLista;

/**
 * Adaptador que diz o que vai ser definido em cada item
 */
public class HolderFuncionarioLista extends RecyclerView.ViewHolder
{
    //Declaracao das variavéis para cada TextView
    public    TextView tvCodigoFunc;
    public    TextView tvNomeFunc;
    public    TextView tvFuncaoFunc;
    /**
     * Assigned during binding, not in the constructor.
     */
    public    ModeloItemFuncionarioLista model;

    /**
     * Construtor do Holder. A classe da View o adaptador e seus itens.
     *
     * @param v View a ser trabalhada
     */
    public HolderFuncionarioLista(View v){
        // Views are resolved once per holder and reused for each employee row it displays.
        super(v);

        tvCodigoFunc  = (TextView) v.findViewById(R.id.codigoFunc);
        tvNomeFunc        = (TextView) v.findViewById(R.id.nomeFunc);
        tvFuncaoFunc        = (TextView) v.findViewById(R.id.funcaoFunc);
    }
}
