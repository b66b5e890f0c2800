package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.model.ModeloItemCatalogo;

/**
 * Holder do item do catálogo: imagem do produto e descrição.
 */
public class HolderCatalogo extends RecyclerView.ViewHolder
{
    public ImageView img;
    public TextView tv;
    /**
     * Null until bound.
     */
    public ModeloItemCatalogo model;

    public HolderCatalogo(View v){
        super(v);

        img = (ImageView) v.findViewById(R.id.image);
        tv  = (TextView) v.findViewById(R.id.descricao);
    }
}
