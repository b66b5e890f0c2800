/*
 * Holds the six texts of one Veiculo row: codigo, nome, modelo and marca, placa, numero and tipo.
 * Each is found once by id on the row view, and model stays null until it is assigned.
 */
package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.model.ModeloItemVeiculoLista;

public class HolderVeiculoLista extends RecyclerView.ViewHolder
{
    public TextView tvCodigoVei;
    public TextView tvNomeVei;
    public TextView tvModeloMarcaVei;
    public TextView tvPlacaVei;
    public TextView tvNumeroInternoVei;
    public TextView tvTipoVei;

    public ModeloItemVeiculoLista model;

    public HolderVeiculoLista(View v)
    {
        super(v);
        tvCodigoVei = v.findViewById(R.id.codigoVei);
        tvNomeVei = v.findViewById(R.id.nomeVei);
        tvModeloMarcaVei = v.findViewById(R.id.modeloMarcaVei);
        tvPlacaVei = v.findViewById(R.id.placaVei);
        // tvNumeroInternoVei is bound to the numeroVei id, not to an id with Interno in it.
        tvNumeroInternoVei = v.findViewById(R.id.numeroVei);
        tvTipoVei = v.findViewById(R.id.tipoVei);
    }
}
