/*
 * Holds the looked-up child views of one row in the Obra record list, for three tab layouts that
 * share this single holder type. The constructor reads the tab type once and builds exactly one of
 * the inner groups Orcamento, Requisicao or DiarioObra, and each group finds its own views with
 * findViewById on the same row view. The other two group fields stay null. Binding code must
 * therefore read the group that matches the tab the holder was built for, and the inflated row
 * layout must contain that group's ids, or the missing fields are null.
 */
package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.list.BeeFragmentObraCad;
import bee.mobile.utils.listscroll.model.ModeloItemObraCad;

public class HolderObraCad extends RecyclerView.ViewHolder
{
    /**
     * Set once in the constructor and never changed in this class, so a holder exposes the same
     * group for its whole life.
     */
    private BeeFragmentObraCad.TIPO_OBRA_ABA tipoAba;

    /**
     * After construction at most one of these three is non-null. Reading a group that does not
     * match the tab type gives null.
     */
    public Orcamento orcamento;
    public Requisicao requisicao;
    public DiarioObra diarioObra;

    public HolderObraCad(View itemView, BeeFragmentObraCad.TIPO_OBRA_ABA tipoAba)
    {
        super(itemView);

        this.tipoAba = tipoAba;

        // A tab value with no case here leaves all three groups null. The groups are non-static
        // inner classes, so each can only be created through a holder instance, as it is here.
        switch (this.tipoAba)
        {
            case TIPO_ORCAMENTO: orcamento = new Orcamento(itemView); break;
            case TIPO_REQUISICAO: requisicao = new Requisicao(itemView); break;
            case TIPO_DIARIOOBRA: diarioObra = new DiarioObra(itemView); break;
        }
    }

    /**
     * Groups the views of an Orcamento tab row: eight level containers, the conteudo and seta
     * containers, and the code, orcado, realizado and saldo texts with their label texts.
     * HolderObraOrcamentoLista looks up exactly the same ids.
     */
    public class Orcamento
    {
        public LinearLayout llConteudo;
        public LinearLayout llSeta;

        public LinearLayout llNivel1;
        public LinearLayout llNivel2;
        public LinearLayout llNivel3;
        public LinearLayout llNivel4;
        public LinearLayout llNivel5;
        public LinearLayout llNivel6;
        public LinearLayout llNivel7;
        public LinearLayout llNivelUltimo;

        public TextView tvNome;
        public TextView tvCodigo;
        public TextView tvCodigoItemDescricao;
        public TextView tvCodigoItem;
        public TextView tvOrcadoDescricao;
        public TextView tvOrcado;
        public TextView tvOrcadoUnidade;
        public TextView tvRealizadoDescricao;
        public TextView tvRealizado;
        public TextView tvSaldoDescricao;
        public TextView tvSaldo;

        /**
         * The constructor does not assign this; it stays null until binding code stores the row's
         * item here. The same holds for the model fields of the other two groups.
         */
        public ModeloItemObraCad model;

        public Orcamento(View v)
        {
            llNivel1 = v.findViewById(R.id.nivel1);
            llNivel2 = v.findViewById(R.id.nivel2);
            llNivel3 = v.findViewById(R.id.nivel3);
            llNivel4 = v.findViewById(R.id.nivel4);
            llNivel5 = v.findViewById(R.id.nivel5);
            llNivel6 = v.findViewById(R.id.nivel6);
            llNivel7 = v.findViewById(R.id.nivel7);
            llNivelUltimo = v.findViewById(R.id.nivelUltimo);

            llConteudo = v.findViewById(R.id.conteudo);
            llSeta =  v.findViewById(R.id.seta);

            // tvNome is bound to the descricao id, not to an id named after the field.
            tvNome = v.findViewById(R.id.descricao);
            tvCodigo = v.findViewById(R.id.codigo);
            tvCodigoItemDescricao = v.findViewById(R.id.codigo_item_descricao);
            tvCodigoItem = v.findViewById(R.id.codigo_item);
            tvOrcadoDescricao = v.findViewById(R.id.orcado_descricao);
            tvOrcado = v.findViewById(R.id.orcado);
            tvOrcadoUnidade = v.findViewById(R.id.orcado_unidade);
            tvRealizadoDescricao = v.findViewById(R.id.realizado_descricao);
            tvRealizado = v.findViewById(R.id.realizado);
            tvSaldoDescricao = v.findViewById(R.id.saldo_descricao);
            tvSaldo = v.findViewById(R.id.saldo);
        }
    }

    /**
     * Uses the same ids as HolderObraRequisicaoCad, plus the seta container that class does not
     * look up.
     */
    public class Requisicao
    {
        public LinearLayout llConteudo;
        public LinearLayout llSeta;

        public TextView tvSolicitante;
        public TextView tvCodigo;
        public TextView tvSituacao;
        public TextView tvDataEmissao;
        public TextView tvDataFinalizacao;

        public ModeloItemObraCad model;

        public Requisicao(View v)
        {
            llConteudo = v.findViewById(R.id.conteudo);
            llSeta =  v.findViewById(R.id.seta);

            tvSolicitante = v.findViewById(R.id.solicitante);
            tvCodigo = v.findViewById(R.id.codigo);
            tvSituacao = v.findViewById(R.id.situacao);
            tvDataEmissao = v.findViewById(R.id.emissao);
            tvDataFinalizacao = v.findViewById(R.id.finalizacao);
        }
    }

    /**
     * Besides the shared conteudo and seta ids, this group reads its own ids codigo_do, data and
     * descricaoDiarioObra.
     */
    public class DiarioObra
    {
        public LinearLayout llConteudo;
        public LinearLayout llSeta;

        public TextView tvCodigoDo;
        public TextView tvDataCadastro;
        public TextView tvNomeDo;

        public ModeloItemObraCad model;

        public DiarioObra(View v)
        {
            llConteudo = v.findViewById(R.id.conteudo);
            llSeta =  v.findViewById(R.id.seta);

            tvCodigoDo = v.findViewById(R.id.codigo_do);
            tvDataCadastro = v.findViewById(R.id.data);
            tvNomeDo = v.findViewById(R.id.descricaoDiarioObra);
        }
    }
}
