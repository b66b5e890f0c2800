/*
 * Feeds an Android list with order records (RelPedidos), showing each one's document, client,
 * value and opening date. It also keeps a total label in the hosting Activity in step with the
 * rows shown. The full list and the displayed list start as the same object. The filter builds a
 * new displayed list from the full one, and after each result the displayed list is re-sorted, the
 * view is refreshed and the total is recalculated. Both the filter and the sort read idFiltro and
 * idTpFiltro, so changes made through their setters show up only on the next filter run.
 */
package bee.mobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.classes.RelPedidos;
import bee.mobile.utils.BeeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RelPedidosListaAdapter extends BaseAdapter {
    private Context context;
    /**
     * Complete list as passed in; the filter always searches this one, never the displayed subset.
     */
    private List<RelPedidos> data;
	/**
	 * Rows currently displayed; every count, item, row view and total reads this list, not data.
	 */
	private List<RelPedidos> data_exibe;
	private View.OnClickListener handler = null;
	/**
	 * Chooses the field to match and sort on: 0 client id, 1 client name, 2 document id.
	 */
	private int idFiltro = 0;
    private int idTpFiltro = 0;
	private float vlTotalPedido = 0;
	private TextView lblTotalPedidos;
	
    public RelPedidosListaAdapter(Context Context, List<RelPedidos> data, View.OnClickListener clickListener, int idFiltro, int idTpFiltro) {
    	this.context = Context;
        this.idFiltro = idFiltro;
        this.idTpFiltro = idTpFiltro;
        // Sorts the caller's list in place before storing it, so the caller's list takes the new
        // order too.
        ordenacao(data);
        this.data = this.data_exibe = data;
        this.handler = clickListener;
        // The context must be an Activity whose current layout contains lblTotalPedidos, since the
        // label is looked up there and written by every total calculation.
        this.lblTotalPedidos = (TextView) ((Activity) this.context).findViewById(R.id.lblTotalPedidos);
        // Fills the total label at once so it matches the initial rows.
        getVlTotalPedido();
    }

    /**
     * Alterado os indices para filtro
     */
    public void setIdFiltro(int idFiltro) {
        this.idFiltro = idFiltro;
    }

    /**
     * Alterado os tipos de filtro (pre-definidos) a ser realizado
     * Tipos de filtro
     * 0 - Busca (contém)
     * 1 - Igual (nome: começa com)
     * 2 - Maior ou igual (nome: termina com)
     * 3 - Menor ou igual (nome: igual)
     */
    public void setIdTpFiltro(int idTpFiltro) {
        this.idTpFiltro = idTpFiltro;
    }
    
    public float getVlTotalPedido() {
    	// Reset before summing so repeated calls do not accumulate; for displayed rows valued 10.5
    	// and 20 the label shows the formatted 30.5.
    	vlTotalPedido = 0;
		for (int i = 0; i <getCount(); i ++) {
           	vlTotalPedido += data_exibe.get(i).getVlValor();
        }
		lblTotalPedidos.setText("Valor Total dos Documentos: R$ " + BeeUtils.formataNumero(vlTotalPedido));
        return vlTotalPedido;
    }
    
    class ItensView {
   	 
        TextView lblCliente;
        TextView lblValor;
        TextView lblData;
        RelativeLayout linha;
        
        ItensView(View baseView) {
            lblCliente = (TextView) baseView.findViewById(R.id.lblCliente);
            lblValor = (TextView) baseView.findViewById(R.id.lblValor);
            lblData = (TextView) baseView.findViewById(R.id.lblData);
            linha = (RelativeLayout) baseView.findViewById(R.id.LayoutLinha);
        }
    }
 
    @Override
    public int getCount() {
    	return data_exibe.size();
    }
 
    @Override
    public Object getItem(int pos) {
        return data_exibe.get(pos);
    }
 
    @Override
    public long getItemId(int pos) {
    	return pos;
    }
 
    @Override
    public View getView(int pos, View baseView, ViewGroup viewGroup) {
        ItensView holder;
        // A recycled row already carries its ItensView in its tag, which is set at the end of
        // every call, so views are looked up only once per inflated row.
        if (baseView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            baseView = inflater.inflate(R.layout.activity_consultapedidos_itens, viewGroup, false);
            holder = new ItensView(baseView);
        } else {
            holder = (ItensView) baseView.getTag();
        }

        if (data_exibe != null && data_exibe.get(pos) != null) {
	        RelPedidos tt = data_exibe.get(pos);
			holder.lblCliente.setText(tt.getDsDocumento() + ": " + tt.getIdDocumento() + " - Cliente: (" + tt.getIdPessoa() + ") " + tt.getNmPessoa());
			holder.lblValor.setText("Valor: R$ " + BeeUtils.formataNumero(tt.getVlValor()));
			holder.lblData.setText("Data: " + tt.getDtAbertura());
        }
        // Zero-based even positions use the odd-row colour, since position 0 is the first row on
        // screen.
        if (pos % 2 == 0) {
			holder.linha.setBackgroundColor(baseView.getResources().getColor(R.color.corLinhaListaRegistroImpar));
		} else {
			holder.linha.setBackgroundColor(baseView.getResources().getColor(R.color.corLinhaListaRegistroPar));
		}

        baseView.setTag(holder);
        return baseView;
    }

	/**
	 * Each call returns a new Filter that works on this adapter's lists and current filter ids.
	 */
	public Filter getFilter() {

        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            	// The result list replaces the displayed one, then sorting, refresh and total
            	// follow in that order so the label matches the new rows.
            	data_exibe = (List<RelPedidos>) results.values;
                ordenacao(data_exibe);
                notifyDataSetChanged();
                getVlTotalPedido();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults result = new FilterResults();
                // An empty or null constraint restores the full list object itself rather than a
                // copy.
                if (constraint != null && constraint.length() != 0) {
                    List<RelPedidos> filt = new ArrayList<RelPedidos>();
                    for (int i = 0; i < data.size(); i++) {
                        RelPedidos tt = data.get(i);
                        // The constraint is lower-cased to match the lower-cased name; ids are
                        // digit strings, so case does not affect them.
                        String filtro = constraint.toString().toLowerCase();
                        String filtro2 = "";
                        if (idFiltro == 0) {
                            filtro2 = String.valueOf(tt.getIdPessoa());
                        } if (idFiltro == 1) {
                            filtro2 = tt.getNmPessoa().toLowerCase();
                        } if (idFiltro == 2) {
                            filtro2 = String.valueOf(tt.getIdDocumento());
                        }
                        
                        // Type 0 is a substring match on the chosen field as text; for example
                        // client id 1203 matches the constraint 20.
                        if (idTpFiltro == 0 && filtro2.contains(filtro)) {
                            filt.add(tt);
                            vlTotalPedido += tt.getVlValor();
                        } else if (idFiltro == 0 && BeeUtils.verificaSeInteiro(filtro.toString())) {
                            if (idTpFiltro == 1 && (tt.getIdPessoa() == Integer.valueOf(filtro.toString()))) {
                                filt.add(tt);
                            } else if (idTpFiltro == 2 && (tt.getIdPessoa() >= Integer.valueOf(filtro.toString()))) {
                                filt.add(tt);
                            } else if (idTpFiltro == 3 && (tt.getIdPessoa() <= Integer.valueOf(filtro.toString()))) {
                                filt.add(tt);
                            }
                        } else if (idFiltro == 1) {
                            if (idTpFiltro == 1 && (filtro2.startsWith(String.valueOf(filtro)))) {
                                filt.add(tt);
                            } else if (idTpFiltro == 2 && (filtro2.endsWith(String.valueOf(filtro)))) {
                                filt.add(tt);
                            } else if (idTpFiltro == 3 && (filtro2.equals(String.valueOf(filtro)))) {
                                filt.add(tt);
                            } 
                        } else if (idFiltro > 1 && BeeUtils.verificaSeInteiro(filtro.toString())) {
                            if (idTpFiltro == 1 && (tt.getIdDocumento() == Integer.valueOf(filtro.toString()))) {
                                filt.add(tt);
                            } else if (idTpFiltro == 2 && (tt.getIdDocumento() >= Integer.valueOf(filtro.toString()))) {
                                filt.add(tt);
                            } else if (idTpFiltro == 3 && (tt.getIdDocumento() <= Integer.valueOf(filtro.toString()))) {
                                filt.add(tt);
                            }
                        }
                    }
                    result.count = filt.size();
                    result.values = filt;
                } else {
                    result.count = data.size();
                    result.values = data;
                }
                return result;
            }
        };
    }

    private void ordenacao(List<RelPedidos> lista) {
        // The comparator reads idFiltro at sort time; any other value returns 0 for every pair,
        // and because Collections.sort is stable the existing order is then kept.
        Collections.sort(lista, new Comparator<RelPedidos>() {
            public int compare(RelPedidos a, RelPedidos b) {
                if (idFiltro == 0) {
                    return Integer.valueOf(a.getIdPessoa()).compareTo(b.getIdPessoa());
                } else if (idFiltro == 1) {
                    // Names use plain String order, so the sort is case-sensitive.
                    return a.getNmPessoa().compareTo(b.getNmPessoa());
                } else if (idFiltro == 2) {
                    return Integer.valueOf(a.getIdDocumento()).compareTo(b.getIdDocumento());
                }
                return 0;
            }
        });
    }
}
