/*
 * Binds sale headers into activity_pedidolistaform_itens rows: sale number with optional origin,
 * document, customer, payment data, delivery forecast, a custom status badge, total and export and
 * alert icons. The export and alert flags come from a pipe-separated params string on the model,
 * read by position. The row's id is the sale number and its tag the holder, which the click
 * listener passed to the constructor uses to find the tapped sale.
 */
package bee.mobile.utils.listscroll.adpter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.AdapterBaseList;
import bee.mobile.utils.listscroll.holder.HolderVendaLista;
import bee.mobile.utils.listscroll.model.ModeloItemVendaLista;

import java.util.ArrayList;

public class AdapterBaseListVendaLista extends AdapterBaseList<ModeloItemVendaLista, HolderVendaLista> {

    protected View.OnClickListener mClickListener;

    public AdapterBaseListVendaLista(Activity activity, ArrayList<ModeloItemVendaLista> items, View.OnClickListener onClickListener) {
        super(activity, items);
        this.mClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from (parent.getContext()).inflate(R.layout.activity_pedidolistaform_itens, parent, false);
        return new HolderVendaLista(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        HolderVendaLista lista = (HolderVendaLista) holder;

        lista.model = mModel.get(position);
        // The row id is the sale number, not a generic item id, so click handlers read it as the
        // sale.
        lista.itemView.setId(lista.model.getVenda());
        lista.itemView.setTag(lista);

        int vendaOrigem = lista.model.getVendaOrigem();

        // A positive origin sale is appended after a slash, giving "Venda: <sale> / <origin>"; 0
        // or less shows only the sale number.
        if (vendaOrigem > 0) {
            lista.tvVenda.setText("Venda: " + BeeUtils.formataNumero(lista.model.getVenda(), "000") + " / " + BeeUtils.formataNumero(vendaOrigem, "000000"));
        } else {
            lista.tvVenda.setText("Venda: " + BeeUtils.formataNumero(lista.model.getVenda(),      "000"));
        }

        lista.tvDocumento.setText(lista.model.getDocumento());
        lista.tvCliente.setText(lista.model.getCliente());
        lista.tvCodigoCliente.setText(String.valueOf(lista.model.getCodigoCliente()));
        lista.tvFormaPagamento.setText(lista.model.getFormaPagamento());

        // When the forecast is empty the field is cleared instead of showing a bare "Entrega: "
        // label.
        if (BeeUtils.verificaVazio(lista.model.getPrevisaoEntrega())){
            lista.tvPrevisaoEntrega.setText("");
        } else {
            lista.tvPrevisaoEntrega.setText("Entrega: " + lista.model.getPrevisaoEntrega());
        }
        lista.tvStatusPersonalizado.setText(lista.model.getStatusPersonalizado());
        // The badge is hidden only for an exact empty string.
        lista.tvStatusPersonalizado.setVisibility("".equals(lista.model.getStatusPersonalizado()) ? View.GONE : View.VISIBLE);
        // The stored color is masked to its low 24 bits and printed as six hex digits, so 16746496
        // becomes "#FF8800" and parses to an opaque color; values of 0 or less give a transparent
        // background.
        if (lista.model.getStatusPersonalizadoCor() > 0) {
            String colorHexa = String.format("#%06X", 0xFFFFFF & lista.model.getStatusPersonalizadoCor());
            lista.tvStatusPersonalizado.setBackgroundColor(Color.parseColor((colorHexa)));
        } else {
            lista.tvStatusPersonalizado.setBackgroundColor(Color.TRANSPARENT);
        }
        lista.tvCondicaoPagamento.setText(lista.model.getCondicaoPagamento());
        lista.tvTotal.setText(BeeUtils.formataNumeroVendaValor(lista.model.getTotal()));

        // atualiza o status de exportado/não exportado

        String[] vdaParams;
        // The pipe is escaped because split takes a regex in which a bare "|" would match
        // everywhere. Field 5 is the export flag and field 7 the alert flag, so the string needs
        // at least eight fields; split also drops trailing empty fields, which can shorten the
        // array.
        vdaParams = lista.model.getParams().split("\\|");

        Drawable imgEnviar = null;
        // Context.getDrawable(int) exists only from Lollipop on; on older versions imgEnviar stays
        // null and the icon is cleared.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgEnviar = ("S".equals(vdaParams[5])) ? mContext.getDrawable(R.drawable.ic_icone_venda_enviar) : mContext.getDrawable(R.drawable.ic_icone_venda_naoenviar);
        }
        lista.ivEnviar.setImageDrawable (imgEnviar);
        lista.ivAlerta.setVisibility ( ("S".equals(vdaParams[7])) ? View.VISIBLE : View.GONE );

        // Only "DPE" sales that are overdue get the overdue text color; getTipoPed() must not be
        // null since equals is called on it.
        if ((lista.model.getTipoPed().equals("DPE")) && lista.model.getVencido() ) {
            lista.tvDocumento.setTextColor(mContext.getResources().getColor(R.color.corTextoVendaVencida));
            lista.tvCliente.  setTextColor(mContext.getResources().getColor(R.color.corTextoVendaVencida));
        } else {
            lista.tvDocumento.setTextColor(mContext.getResources().getColor(R.color.corTextoCinza));
            lista.tvCliente.  setTextColor(mContext.getResources().getColor(R.color.corTextoCinza));
        }

        // Attached on every bind; with a null listener the row gets none.
        if (mClickListener != null) {
            lista.itemView.setOnClickListener(mClickListener);
        }
    }

}
