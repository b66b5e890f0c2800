package bee.mobile.utils.listscroll;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class AdapterBaseList<T extends ModeloItemView, Y extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

    // Modelo de dados
    public ArrayList<T> mModel;

    // Contexto
    protected Context mContext;

    // Componente pra controle de menus
    protected static LayoutInflater mInflater;

    /**
     * mInflater is static, so each new adapter replaces the inflater shared by all adapters with
     * one from its own context.
     */
    public AdapterBaseList(Activity context, ArrayList<T> model) {
        super();
        // Referência ao modelo de dados
        this.mModel = model;
        // Contexto
        this.mContext = context;
        // Codigo necessário para controlar os items do menu
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getItemCount() {
        return this.mModel.size();
    }

    /**
     * The id is the position, so ids change whenever items shift.
     */
    public long getItemId(int position) {
        return position;
    }
}
