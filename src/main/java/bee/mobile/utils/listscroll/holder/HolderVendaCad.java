/*
 * Caches the views of one sale-item row so a RecyclerView adapter can fill them on each bind
 * without searching the row again. The constructor finds each TextView and the ImageView once per
 * holder. It also shows or hides the devolution panel from BeeTnc.isVerdFacil(), and it reads that
 * flag only when the holder is created.
 */
package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.listscroll.model.ModeloItemVendaCad;

public class HolderVendaCad extends RecyclerView.ViewHolder {
        public TextView tvDescricao;
        public TextView tvCodigo;
        public TextView tvQtde;
        public TextView tvUnidade;
        public TextView tvPreco;
        public TextView tvTotal;
        public ImageView ivImagem;
        /**
         * Left null by the constructor; it holds whatever item code outside this class assigns.
         */
        public ModeloItemVendaCad model;

        public TextView tvPeDevolucaoReal;
        public TextView tvPeDevolucao30;
        public TextView tvPeDevolucao60;

        public HolderVendaCad(View itemView) {
            super(itemView);
            tvDescricao 			 = 	itemView.findViewById(R.id.descricao);
            tvCodigo 			 = 	itemView.findViewById(R.id.codigo);
            tvQtde 					 = 	itemView.findViewById(R.id.qtde);
            tvUnidade 			 = 	itemView.findViewById(R.id.unidade);
            tvPreco 				 = 	itemView.findViewById(R.id.preco);
            tvTotal 				 = 	itemView.findViewById(R.id.total);
            ivImagem 				 =	itemView.findViewById(R.id.image);

            // These three views are looked up even when the panel around them ends up hidden.
            tvPeDevolucaoReal		 = itemView.findViewById(R.id.pe_devolucao_real);
            tvPeDevolucao30			 = itemView.findViewById(R.id.pe_devolucao_30);
            tvPeDevolucao60			 = itemView.findViewById(R.id.pe_devolucao_60);

            // The panel is only toggled, not kept as a field. The row layout must contain
            // R.id.pnlDevolucao, because findViewById returns null when the id is absent and the
            // next call would then throw. GONE also removes the panel's space from the layout.
            LinearLayout pnlDevolucao = itemView.findViewById(R.id.pnlDevolucao);
            pnlDevolucao.setVisibility((BeeTnc.isVerdFacil())?View.VISIBLE:View.GONE);
        }
    }
