/*
 * Holds the views of one row in the sales list so a RecyclerView adapter can reuse the holder and
 * write text and images straight into these fields. The constructor finds each view once by id:
 * nine TextViews and two ImageViews. Nothing is filled or shown here.
 */
package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.model.ModeloItemVendaLista;

public class HolderVendaLista extends RecyclerView.ViewHolder {
        public TextView tvVenda;
        public TextView tvDocumento;
        public TextView tvCliente;
        public TextView tvCodigoCliente;
        public TextView tvFormaPagamento;
        public TextView tvCondicaoPagamento;
        public TextView tvPrevisaoEntrega;
        public TextView tvStatusPersonalizado;
        public TextView tvTotal;
        public ImageView ivEnviar;
        public ImageView ivAlerta;
        /**
         * Not assigned in the constructor, so it stays null until code outside this class sets it.
         */
        public ModeloItemVendaLista model;
        public HolderVendaLista(View view) {
            super(view);
            tvVenda 			        =	view.findViewById(R.id.venda);
            tvDocumento 		    	=	view.findViewById(R.id.documento);
            tvCliente 			        =	view.findViewById(R.id.cliente);
            // tvCodigoCliente reads the view with id R.id.codigo. Any field here is null if the
            // row layout lacks its id.
            tvCodigoCliente 	    	=	view.findViewById(R.id.codigo);
            tvFormaPagamento 	  	=	view.findViewById(R.id.formapagamento);
            tvCondicaoPagamento 	=	view.findViewById(R.id.condicao);
            tvPrevisaoEntrega	 	 =	view.findViewById(R.id.previsaoentrega);
            tvStatusPersonalizado	=	view.findViewById(R.id.status_personalizado);
            tvTotal 		        	=	view.findViewById(R.id.total);
            ivEnviar 	        		=	view.findViewById(R.id.imageEnviar);
            ivAlerta 	        		=	view.findViewById(R.id.imageAlerta);
        }
    }
