/*
 * Fills client rows with code, names, address parts, phone, contact, email and seller, and hides a
 * detail section on each bind. Debtor clients get their code and names in a dedicated colour, all
 * others in black. Each bind also composes a marker name and address into the holder's mapMarker
 * pair. Clicks on the row, the address fields, the phone and the email all go to one shared
 * listener, which can tell them apart by view id and reach the holder through the view tag.
 */
package bee.mobile.utils.listscroll.adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.AdapterBaseList;
import bee.mobile.utils.listscroll.holder.HolderCliente;
import bee.mobile.utils.listscroll.model.ModeloItemCliente;

import java.util.ArrayList;

public class AdapterBaseListCliente extends AdapterBaseList<ModeloItemCliente, HolderCliente> {

    /**
     * Receives row, address, phone and email clicks; the id of the clicked view says which kind it
     * was.
     */
    private View.OnClickListener mClickListener;

    /**
     * Construtor obrigatório na herança do adpater
     * @param pActivity
     * @param pModelo
     * @param pListener
     */
    public AdapterBaseListCliente(Activity pActivity, ArrayList<ModeloItemCliente> pModelo, View.OnClickListener pListener) {
        super(pActivity, pModelo);
        mClickListener = pListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_clientesform_item, viewGroup, false);

        return new HolderCliente(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        HolderCliente holder = (HolderCliente) viewHolder;
        holder.model = mModel.get(i);
        holder.itemView.setId(holder.model.getId() );

        // The client id is both the row view id and, formatted with the "000000" pattern, the
        // shown code.
        holder.tvCodigo.setText(BeeUtils.formataNumero(holder.model.getId(), "000000") );
        holder.tvFantasia.setText(holder.model.getFantasia() );
        holder.tvNome.setText(holder.model.getNome() );
        holder.tvEndereco.setText(holder.model.getEndereco() );
        holder.tvBairro.setText(holder.model.getBairro() );
        holder.tvCidade.setText(holder.model.getCidade() );
        holder.tvComplemento.setText(holder.model.getComplemento() );
        holder.tvFone.setText(holder.model.getFone() );
        holder.tvContato.setText(holder.model.getContato() );
        holder.tvEmail.setText(holder.model.getEmail() );
        holder.tvVendedor.setText(holder.model.getVendedor() );

        // Hidden on every bind, so a recycled row never keeps a section left open for a previous
        // client.
        holder.layoutDetalhes.setVisibility(View.GONE);
        // Colours are set in both branches because holders are reused; setting only the debtor
        // colour would carry it over to later non-debtor rows.
        if( holder.model.isDevedor() ){
            holder.tvFantasia.setTextColor( mContext.getResources().getColor(R.color.corTextoNomeClienteDevedor) );
            holder.tvCodigo.setTextColor( mContext.getResources().getColor(R.color.corTextoNomeClienteDevedor) );
            holder.tvNome.setTextColor( mContext.getResources().getColor(R.color.corTextoNomeClienteDevedor) );
        }
        else{
            holder.tvFantasia.setTextColor( mContext.getResources().getColor(R.color.black) );
            holder.tvCodigo.setTextColor( mContext.getResources().getColor(R.color.black) );
            holder.tvNome.setTextColor( mContext.getResources().getColor(R.color.black) );
        }

        holder.itemView.setTag(holder);
        if (mClickListener != null) {
            holder.itemView.setOnClickListener(mClickListener);
        }

        // mapa
        String gps_nome = "";
        String gps_endereco = "";
        if( holder.tvFantasia.getText() != null ){
            gps_nome = holder.tvFantasia.getText().toString();
        }
        if( holder.tvNome.getText() != null ){
            gps_nome += "(" + holder.tvNome.getText().toString() + ")";
        }

        if( holder.tvEndereco.getText() != null ){
            gps_endereco += holder.tvEndereco.getText().toString();
        }
        if( holder.tvBairro.getText() != null ){
            gps_endereco += "," + holder.tvBairro.getText().toString();
        }
        if( holder.tvCidade.getText() != null ){
            gps_endereco += "," + holder.tvCidade.getText().toString();
        }
        if( holder.tvComplemento.getText() != null ){
            gps_endereco += "," + holder.tvComplemento.getText().toString();
        }

        holder.mapMarker[0] = gps_nome;
        holder.mapMarker[1] = gps_endereco;

        // The address fields share id -1, the phone gets -2 and the email -3, each keeping the
        // holder as its tag, so the listener learns both the action and the client from the
        // clicked view.
        holder.tvEndereco.setTag(holder);
        holder.tvEndereco.setId(-1);
        holder.tvEndereco.setOnClickListener(mClickListener);
        holder.tvBairro.setTag(holder);
        holder.tvBairro.setId(-1);
        holder.tvBairro.setOnClickListener(mClickListener);
        holder.tvCidade.setTag(holder);
        holder.tvCidade.setId(-1);
        holder.tvCidade.setOnClickListener(mClickListener);
        holder.tvComplemento.setTag(holder);
        holder.tvComplemento.setId(-1);
        holder.tvComplemento.setOnClickListener(mClickListener);

        holder.tvFone.setTag(holder);
        holder.tvFone.setId(-2);
        holder.tvFone.setOnClickListener(mClickListener);

        holder.tvEmail.setTag(holder);
        holder.tvEmail.setId(-3);
        holder.tvEmail.setOnClickListener(mClickListener);
    }
}
