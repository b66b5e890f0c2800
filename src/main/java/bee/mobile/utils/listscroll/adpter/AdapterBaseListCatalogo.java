/*
 * Shows catalog entries as RecyclerView rows, each holding a text and a drawable taken from its
 * model. The constructor keeps the click listeners given by the caller. Binding reads the
 * inherited model list by position, stamps the row view with the item id, sizes the image from
 * mTamanhoImagem and wires the row-wide listener when one was given.
 */
package bee.mobile.utils.listscroll.adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.AdapterBaseList;
import bee.mobile.utils.listscroll.holder.HolderCatalogo;
import bee.mobile.utils.listscroll.model.ModeloItemCatalogo;

import java.util.ArrayList;

public class AdapterBaseListCatalogo extends AdapterBaseList<ModeloItemCatalogo, HolderCatalogo> {

    /**
     * Row-wide click handler; when null, rows are bound without one.
     */
    private View.OnClickListener clickListener;
    private View.OnClickListener clickListenerImagem;
    private View.OnClickListener clickListenerMenos;
    private View.OnClickListener clickListenerEditar;
    private View.OnClickListener clickListenerMais;

    /**
     * Side of the image; defaults to wrap content, so the image keeps its natural size.
     */
    private int mTamanhoImagem = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Construtor obrigatório na herança do adpater
     * @param pActivity
     * @param pModelo
     */
    public AdapterBaseListCatalogo(Activity pActivity, ArrayList<ModeloItemCatalogo> pModelo, View.OnClickListener pClickListener, View.OnClickListener cl_img, View.OnClickListener cl_menos, View.OnClickListener cl_editar, View.OnClickListener cl_mais) {
        super(pActivity, pModelo);
        clickListener = pClickListener;
        clickListenerImagem = cl_img;
        clickListenerMenos = cl_menos;
        clickListenerEditar = cl_editar;
        clickListenerMais = cl_mais;

    }

    /**
     * Every view type inflates the same row_layout, so the type argument is not read.
     */
    @Override
    public HolderCatalogo onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_layout, viewGroup, false);
        return new HolderCatalogo(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        HolderCatalogo holder = (HolderCatalogo) viewHolder;
        holder.model = mModel.get(i);
        // The item id becomes the row view id, which a listener can read back from the clicked
        // view.
        holder.itemView.setId(holder.model.getId() );


        // dados dinâmicos
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(mTamanhoImagem, mTamanhoImagem);
        holder.img.setLayoutParams(lparams);
        holder.tv.setText(holder.model.getData());
        holder.img.setImageDrawable(holder.model.getImage());

        // adiciona eventos aos componentes
        if (clickListener != null) {
            holder.itemView.setOnClickListener(clickListener);
        }
    }
}
