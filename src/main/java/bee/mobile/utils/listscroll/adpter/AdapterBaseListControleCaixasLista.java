/*
 * Binds box-control rows per person and item. Name, item description and balance come from the
 * model, while the returned quantity is read from the CONTROLE_DE_CAIXA table on every bind. The
 * remaining amount shown is the model balance minus that returned quantity. Each row view carries
 * the person id and the holder, and an edit icon, made visible on every bind, hands the holder to
 * the editing listener.
 */
package bee.mobile.utils.listscroll.adpter;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.BeeConstantes;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.AdapterBaseList;
import bee.mobile.utils.listscroll.holder.HolderControleCaixasLista;
import bee.mobile.utils.listscroll.model.ModeloItemControleCaixasLista;

import java.util.ArrayList;

public class AdapterBaseListControleCaixasLista extends AdapterBaseList<ModeloItemControleCaixasLista, HolderControleCaixasLista> {

    /**
     * Attached to the edit icon only when it is not null.
     */
    private View.OnClickListener mClickListenerEditar;
    private BeeConstantes.TIPO_LISTAGEM mTipoListagem;

    /**
     * Construtor obrigatório na herança do adpater
     * @param pActivity
     * @param pModelo
     * @param pListenerEditar
     */
    public AdapterBaseListControleCaixasLista(Activity pActivity, BeeConstantes.TIPO_LISTAGEM pTipoListagem, ArrayList<ModeloItemControleCaixasLista> pModelo, View.OnClickListener pListenerEditar) {
        super(pActivity, pModelo);
        mTipoListagem = pTipoListagem;
        mClickListenerEditar = pListenerEditar;
    }

    @Override
    public HolderControleCaixasLista onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_controlecaixaslista_item, viewGroup, false);

        return new HolderControleCaixasLista(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // instancia o conteudo do holder para apresentar os dados na ligth
        HolderControleCaixasLista holder = (HolderControleCaixasLista) viewHolder;
        holder.model = mModel.get(i);
        holder.itemView.setId(holder.model.getIdPessoa() );
        holder.itemView.setTag(holder);

        holder.txtNmPessoaCDC.setText(holder.model.getNmPessoa() );
        holder.txtDsItemCDC.setText(holder.model.getDsItem() );
        holder.txtQtCDC.setText(BeeUtils.formataInteiro( holder.model.getQtSaldo() ) );
        // Stays 0 when the query finds no row for this person and item, so the remaining amount
        // then equals the balance.
        int devolvido = 0;
        // Only the first matching row is read, and the cursor is closed right after, so no bind
        // leaves a cursor open.
        Cursor dataCursor = BeeDB.getDB3().rawQuery("select QT_QUANTIDADE from CONTROLE_DE_CAIXA where ID_PESSOA_VENDEDOR = " + holder.model.getIdPessoa() + " and ID_ITEM_CAIXA = " + holder.model.getIdItemCaixa(), null);
        if( !dataCursor.isAfterLast() ){
            dataCursor.moveToFirst();
            devolvido = BeeUtils.getCursorInt(dataCursor, "QT_QUANTIDADE");
        }
        dataCursor.close();
        holder.txtDevolvidoCDC.setText(BeeUtils.formataInteiro( devolvido ) );
        // For example, a balance of 10 with 3 returned shows 10, 3 and 7.
        holder.txtSaldoCDC.setText(BeeUtils.formataInteiro( holder.model.getQtSaldo() - devolvido ) );

        holder.layoutRight.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        // The icon is looked up in the row on each bind and tagged with the holder, so the edit
        // listener knows which row was tapped.
        ImageView lbl_editar = (ImageView) holder.itemView.findViewById(R.id.icone_editar);
        lbl_editar.setVisibility(View.VISIBLE);
        lbl_editar.setTag(holder);
        if( mClickListenerEditar != null ){
            lbl_editar.setOnClickListener(mClickListenerEditar);
        }
    }
}
