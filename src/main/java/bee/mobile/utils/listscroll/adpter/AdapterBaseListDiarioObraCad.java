/*
 * Shows a mixed list in one RecyclerView, with a kind of row for each of the constants TIPO_ITENS,
 * TIPO_VEICULO, TIPO_FUNCIONARIO, TIPO_TERCEIRIZADA and TIPO_FOTO of
 * BeeFragmentDiarioObraCad.TIPO_DIARIO_OBRA_ABA. getItemViewType turns each model's tab type into
 * an ordinal of that enum. onCreateViewHolder turns the number back into the constant to pick a
 * layout and build the holder. onBindViewHolder reads the holder's view type again to fill the
 * matching section of the holder. All three steps rely on the same ordinal numbering, so a view
 * type that is not an ordinal of that enum would break the values() lookups.
 */
package bee.mobile.utils.listscroll.adpter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.AdapterBaseList;
import bee.mobile.utils.listscroll.holder.HolderDiarioObraCad;
import bee.mobile.utils.listscroll.list.BeeFragmentDiarioObraCad;
import bee.mobile.utils.listscroll.model.ModeloItemDiarioObraCad;

import java.util.ArrayList;

public class AdapterBaseListDiarioObraCad extends AdapterBaseList<ModeloItemDiarioObraCad, HolderDiarioObraCad> {

    /**
     * Shared by every row kind; when null, rows are bound without a click handler.
     */
    private View.OnClickListener mClickListener;

    /**
     * Construtor obrigatório na herança do adpater
     * @param pActivity
     * @param pModelo
     */
    public AdapterBaseListDiarioObraCad(Activity pActivity, ArrayList<ModeloItemDiarioObraCad> pModelo, View.OnClickListener pListener) {
        super(pActivity, pModelo);
        mClickListener = pListener;
    }

    @Override
    public int getItemViewType(int position){
        switch ( mModel.get(position).getTipoAba() ){
            case TIPO_ITENS:
                return BeeFragmentDiarioObraCad.TIPO_DIARIO_OBRA_ABA.TIPO_ITENS.ordinal();
            case TIPO_VEICULO:
                return BeeFragmentDiarioObraCad.TIPO_DIARIO_OBRA_ABA.TIPO_VEICULO.ordinal();
            case TIPO_FUNCIONARIO:
                return BeeFragmentDiarioObraCad.TIPO_DIARIO_OBRA_ABA.TIPO_FUNCIONARIO.ordinal();
            case TIPO_TERCEIRIZADA:
                return BeeFragmentDiarioObraCad.TIPO_DIARIO_OBRA_ABA.TIPO_TERCEIRIZADA.ordinal();
            case TIPO_FOTO:
                return BeeFragmentDiarioObraCad.TIPO_DIARIO_OBRA_ABA.TIPO_FOTO.ordinal();
        }

        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Each of the five handled constants inflates its own item layout; any other constant
        // leaves v null.
        View v = null;

        // i is the number returned by getItemViewType, used directly as an index into values().
        switch ( BeeFragmentDiarioObraCad.TIPO_DIARIO_OBRA_ABA.values()[i] ){
            case TIPO_ITENS: {

                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_diarioobracadform_equipamento_item, viewGroup, false);
                break;
            }
            case TIPO_VEICULO: {

                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_diarioobracadform_veiculo_item, viewGroup, false);
                break;
            }
            case TIPO_FUNCIONARIO: {

                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_diarioobracadform_funcionario_item, viewGroup, false);
                break;
            }
            case TIPO_TERCEIRIZADA: {

                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_diarioobracadform_terceirizada_item, viewGroup, false);
                break;
            }
            case TIPO_FOTO: {

                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_diarioobracadform_foto_item, viewGroup, false);
                break;
            }
        }

        // The constant is decoded from i again here, so the holder's kind always matches the
        // layout just inflated.
        return new HolderDiarioObraCad(v, BeeFragmentDiarioObraCad.TIPO_DIARIO_OBRA_ABA.values()[i]);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        HolderDiarioObraCad holder = null;

        // Switching on the holder's own view type, not on the model at i, keeps the section used
        // in step with the layout the holder was built for.
        switch ( BeeFragmentDiarioObraCad.TIPO_DIARIO_OBRA_ABA.values()[ viewHolder.getItemViewType() ] ){
            case TIPO_ITENS: {

                holder = (HolderDiarioObraCad) viewHolder;
                // Each branch stores the model in its own holder section, uses the entity code as
                // the row id and the holder as the tag, and shows the code formatted with the
                // "000000" pattern.
                holder.itens.model = mModel.get(i);
                holder.itemView.setId(holder.itens.model.getItens().getCodigoItem());
                holder.itemView.setTag(holder);

                holder.itens.tvNome.setText(holder.itens.model.getItens().getNomeItem() );
                holder.itens.tvCodigo.setText(BeeUtils.formataNumero( holder.itens.model.getItens().getCodigoItem(), "000000") );
                // The quantity uses the one-argument formataNumero, with no pattern given.
                holder.itens.tvQuantidade.setText(BeeUtils.formataNumero( holder.itens.model.getItens().getQuantidade() ) );

                if (mClickListener != null) {
                    holder.itemView.setOnClickListener(mClickListener);
                }
                break;
            }
            case TIPO_VEICULO: {

                holder = (HolderDiarioObraCad) viewHolder;
                holder.veiculo.model = mModel.get(i);
                holder.itemView.setId(holder.veiculo.model.getVeiculo().getCodigoVeiculo() );
                holder.itemView.setTag(holder);

                holder.veiculo.tvNome.setText(holder.veiculo.model.getVeiculo().getNomeVeiculo() );
                holder.veiculo.tvCodigo.setText(BeeUtils.formataNumero( holder.veiculo.model.getVeiculo().getCodigoVeiculo(), "000000") );
                holder.veiculo.tvNomePessoa.setText(holder.veiculo.model.getVeiculo().getNomePessoa() );
                holder.veiculo.tvModelo.setText(holder.veiculo.model.getVeiculo().getModelo() );

                if (mClickListener != null) {
                    holder.itemView.setOnClickListener(mClickListener);
                }
                break;
            }
            case TIPO_FUNCIONARIO: {

                holder = (HolderDiarioObraCad) viewHolder;
                holder.funcionario.model = mModel.get(i);
                holder.itemView.setId(holder.funcionario.model.getFuncionario().getCodigoPessoa() );
                holder.itemView.setTag(holder);

                holder.funcionario.tvNome.setText(holder.funcionario.model.getFuncionario().getNomePessoa() );
                holder.funcionario.tvCodigo.setText(BeeUtils.formataNumero( holder.funcionario.model.getFuncionario().getCodigoPessoa(), "000000") );
                holder.funcionario.tvFuncao.setText(holder.funcionario.model.getFuncionario().getFuncao() );

                if (mClickListener != null) {
                    holder.itemView.setOnClickListener(mClickListener);
                }
                break;
            }
            case TIPO_TERCEIRIZADA: {

                holder = (HolderDiarioObraCad) viewHolder;
                holder.terceirizada.model = mModel.get(i);
                holder.itemView.setId(holder.terceirizada.model.getTerceirizada().getCodigoEmpresa() );
                holder.itemView.setTag(holder);

                holder.terceirizada.tvEmpresa.setText(holder.terceirizada.model.getTerceirizada().getEmpresa() );
                holder.terceirizada.tvPessoa.setText(BeeUtils.formataNumero( holder.terceirizada.model.getTerceirizada().getCodigoEmpresa(), "000000") );
                holder.terceirizada.tvFuncao.setText(holder.terceirizada.model.getTerceirizada().getFuncao() );
                holder.terceirizada.tvPessoaNome.setText(holder.terceirizada.model.getTerceirizada().getNomePessoa() );

                if (mClickListener != null) {
                    holder.itemView.setOnClickListener(mClickListener);
                }
                break;
            }
            case TIPO_FOTO: {

                holder = (HolderDiarioObraCad) viewHolder;
                holder.foto.model = mModel.get(i);
                // The photo data is fetched once and reused for the id, image, type, code and
                // divisions.
                ModeloItemDiarioObraCad.Foto dadosFoto = holder.foto.model.getFoto();
                holder.itemView.setId(dadosFoto.getId() );
                holder.itemView.setTag(holder);

                byte[] imageBytes = dadosFoto.getImagem();
                // Rows without image bytes skip both decoding and setImageBitmap.
                if (imageBytes != null) {
                    // The bytes go through the shared helper with 150 and 150 as its size
                    // arguments before being shown.
                    Bitmap imgFoto = BeeUtils.decodeSampledBitmapFromResource(imageBytes, 150, 150, true);
                    holder.foto.ivImagem.setImageBitmap( imgFoto );
                }
                // The one-letter type picks both label and tint from L, S, P, T and O; any other
                // code sets neither.
                switch ( dadosFoto.getTipo() ){
                    case "L": {
                        holder.foto.tvTipo.setText("Laboratório");
                        holder.foto.tvTipo.setBackgroundTintList( mContext.getResources().getColorStateList( R.color.corFundoDiarioObraFoto_Laboratorio ) );
                        break;
                    }
                    case "S": {
                        holder.foto.tvTipo.setText("Segurança");
                        holder.foto.tvTipo.setBackgroundTintList( mContext.getResources().getColorStateList( R.color.corFundoDiarioObraFoto_Seguranca ) );
                        break;
                    }
                    case "P": {
                        holder.foto.tvTipo.setText("Produtividade");
                        holder.foto.tvTipo.setBackgroundTintList( mContext.getResources().getColorStateList( R.color.corFundoDiarioObraFoto_Produtividade ) );
                        break;
                    }
                    case "T": {
                        holder.foto.tvTipo.setText("Topografia");
                        holder.foto.tvTipo.setBackgroundTintList( mContext.getResources().getColorStateList( R.color.corFundoDiarioObraFoto_Topografia ) );
                        break;
                    }
                    case "O": {
                        holder.foto.tvTipo.setText("Outros");
                        holder.foto.tvTipo.setBackgroundTintList( mContext.getResources().getColorStateList( R.color.corFundoDiarioObraFoto_Outros ) );
                        break;
                    }
                }

                // The code shown is the division code, while the row id is the photo id.
                holder.foto.tvCodigo.setText( BeeUtils.formataNumero(dadosFoto.getCodigoDivisao(), "000000") );
                holder.foto.tvAssunto.setText( dadosFoto.getAssunto() );
                String divisoesTexto = "";
                // Each part separated by ";" goes on its own line behind a marker one ">" longer
                // than the previous one, so "A;B;C" gives "> A", ">> B" and ">>> C", each ending
                // in a newline. An empty string still yields one line, "> ".
                String[] divisoes = dadosFoto.getDivisoes().split(";");
                String guia = ">";
                for ( String item : divisoes) {
                    divisoesTexto += guia + " " + item + "\n";
                    guia += ">";
                }
                holder.foto.tvDivisao.setText( divisoesTexto );

                if (mClickListener != null) {
                    holder.itemView.setOnClickListener(mClickListener);
                }
                break;
            }
        }
    }
}
