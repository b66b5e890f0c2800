/*
 * Fills RecyclerView rows for delivery stops of type ModeloItemEntregaRomaneioCad, taken from the
 * base class's mModel list. onBindViewHolder builds a document line, the customer name and an
 * address block. It shows or hides each optional section by whether its text is empty, always
 * collapses the details section, and stores the customer name and full address in the holder's
 * mapMarker array. The holder becomes the row's tag and the constructor's listener is attached, so
 * a click handler can reach the record and the marker data from the clicked view.
 */
package bee.mobile.utils.listscroll.adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.AdapterBaseList;
import bee.mobile.utils.listscroll.holder.HolderEntregaRomaneioCad;
import bee.mobile.utils.listscroll.model.ModeloItemEntregaRomaneioCad;

import java.util.ArrayList;

public class AdapterBaseListEntregaRomaneioCad extends
        AdapterBaseList<ModeloItemEntregaRomaneioCad, HolderEntregaRomaneioCad> {

    /**
     * It may be null; then no click handler is attached to the rows.
     */
    private OnClickListener mClickListener;

    public AdapterBaseListEntregaRomaneioCad(Activity activity,
                                             ArrayList<ModeloItemEntregaRomaneioCad> model, OnClickListener clickListener) {
        super(activity, model);
        this.mClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout parameters.
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.activity_entregaromaneiocadform_item,
                        parent, false);
        return new HolderEntregaRomaneioCad(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HolderEntregaRomaneioCad listHolder = (HolderEntregaRomaneioCad) holder;
        listHolder.model = mModel.get(position);

        // The row's view id is the record code, so a click handler can read it with getId().
        listHolder.itemView.setId(listHolder.model.getCodigo());
        // The document description, id and status are joined, so "NF", 123 and "Pendente" give
        // "NF: 123 - Pendente".
        listHolder.tvDocumento.setText(listHolder.model.getDsDocumento() + ": " + listHolder.model.getIdDocumento() +
                " - " + listHolder.model.getStatus());
        listHolder.tvCliente.setText(listHolder.model.getNmPessoa());
        // The number suffix is added only for a non-empty number: "Rua A" with "10" gives "Rua A,
        // Nº 10", and with "" just "Rua A". getEnderecoNumero must not return null, because
        // isEmpty is called on it.
        String numeroEndContrado = listHolder.model.getEnderecoNumero().isEmpty() ? "" : ", Nº " + listHolder.model.getEnderecoNumero();
        listHolder.tvEndereco.setText(listHolder.model.getEndereco() + numeroEndContrado);
        listHolder.tvBairro.setText(listHolder.model.getBairro());
        listHolder.tvCidade.setText(listHolder.model.getCidade() + " - " + listHolder.model.getUf());

        // The getters for complement, phone, contact and both notes must return non-null strings,
        // because isEmpty is called on each of them.
        listHolder.tvComplemento.setText(listHolder.model.getComplemento());
        // The optional sections below are hidden when empty and shown otherwise, so a recycled
        // holder never keeps the visibility an earlier row left.
        listHolder.layoutComplemento.setVisibility(
                listHolder.model.getComplemento().isEmpty() ? View.GONE : View.VISIBLE);

        listHolder.tvFone.setText(listHolder.model.getFoneCompleto());
        listHolder.layoutFone.setVisibility(
                listHolder.model.getFoneCompleto().isEmpty() ? View.GONE : View.VISIBLE);

        listHolder.tvContato.setText(listHolder.model.getContato());
        listHolder.layoutContato.setVisibility(
                listHolder.model.getContato().isEmpty() ? View.GONE : View.VISIBLE);

        String observacaoDoc = listHolder.model.getObservacaoDoc();
        String observacaoCarga = listHolder.model.getObservacao();
        // The document note comes first and the load note follows on a new line. With an empty
        // document note only the load note is used. "A" with an empty load note gives "A\n", which
        // is not empty, so the note section stays visible.
        final String observacao = observacaoDoc.isEmpty() ? observacaoCarga :
                observacaoDoc + "\n" + observacaoCarga;

        listHolder.tvObservacao.setText(observacao);
        listHolder.layoutObservacao.setVisibility(observacao.isEmpty() ? View.GONE : View.VISIBLE);

        // Details start collapsed on every bind, so a row recycled from an expanded one comes back
        // closed.
        listHolder.layoutDetalhes.setVisibility(View.GONE);

        // Nulls become empty strings here, so mapMarker never holds null.
        String nmPessoa = listHolder.model.getNmPessoa() != null ? listHolder.model.getNmPessoa() : "";
        String enderecoMap = listHolder.model.getEnderecoCompleto() != null ? listHolder.model.getEnderecoCompleto() : "";

        // Slot 0 holds the name and slot 1 the address; the holder must create the array with at
        // least two slots.
        listHolder.mapMarker[0] = nmPessoa;
        listHolder.mapMarker[1] = enderecoMap;

        // The tag holds the holder, so the click handler can reach the model and mapMarker from
        // the clicked view.
        listHolder.itemView.setTag(listHolder);

        if (mClickListener != null) {
            listHolder.itemView.setOnClickListener(mClickListener);
        }
    }

}
