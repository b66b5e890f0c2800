/*
 * Caches the five text fields and the right-side layout of one box-control row, each found once by
 * id when the holder is built; model starts null and is not set here.
 */
package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.model.ModeloItemControleCaixasLista;

public class HolderControleCaixasLista extends RecyclerView.ViewHolder {
    public TextView txtNmPessoaCDC;
    public TextView txtDsItemCDC;
    public TextView txtQtCDC;
    public TextView txtDevolvidoCDC;
    public TextView txtSaldoCDC;
    public ModeloItemControleCaixasLista model;
    public LinearLayout layoutRight;

    public HolderControleCaixasLista(View view ){
        super(view);
        // The casts assume each of these ids names a TextView in the inflated row; a missing id
        // leaves that field null.
        txtNmPessoaCDC  = (TextView) view.findViewById(R.id.txtNmPessoaCDC);
        txtDsItemCDC  = (TextView) view.findViewById(R.id.txtDsItemCDC);
        txtQtCDC  = (TextView) view.findViewById(R.id.txtQtCDC);
        txtDevolvidoCDC  = (TextView) view.findViewById(R.id.txtDevolvidoCDC);
        txtSaldoCDC  = (TextView) view.findViewById(R.id.txtSaldoCDC);
        // layoutRight must be a LinearLayout or the cast throws ClassCastException.
        layoutRight = (LinearLayout) view.findViewById(R.id.layoutRight);
    }
}
