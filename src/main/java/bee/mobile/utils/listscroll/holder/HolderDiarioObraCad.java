/*
 * Serves every tab of the construction-diary form with a single holder type. The constructor reads
 * the tab passed in and builds only the matching inner group of view references, so for any tab
 * handled by the switch exactly one of itens, veiculo, funcionario, terceirizada and foto is
 * non-null. Each group looks up its own fields by id in the same row view, so the layout inflated
 * for a tab must carry the ids its group expects. Callers must read the field that matches the tab
 * they passed, since the other four stay null.
 */
package bee.mobile.utils.listscroll.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.listscroll.list.BeeFragmentDiarioObraCad;
import bee.mobile.utils.listscroll.model.ModeloItemDiarioObraCad;

/**
 * Adaptador que diz o que vai ser definido em cada item
 */
public class HolderDiarioObraCad extends RecyclerView.ViewHolder {

    /**
     * Only the group matching tipoAba is created; the other four stay null for the life of the
     * holder.
     */
    public Itens itens;
    public Veiculo veiculo;
    public Funcionario funcionario;
    public Terceirizada terceirizada;
    public Foto foto;
    /**
     * Fixed at construction with no setter, so a holder cannot change tabs; a row for another tab
     * needs a new holder.
     */
    private BeeFragmentDiarioObraCad.TIPO_DIARIO_OBRA_ABA tipoAba;

    /**
     * Construtor do Holder. A classe da View o adaptador e seus itens.
     *  @param v View a ser trabalhada
     * @param tipoAba aba que define quais campos do item sao carregados
     */
    public HolderDiarioObraCad(View v, BeeFragmentDiarioObraCad.TIPO_DIARIO_OBRA_ABA tipoAba) {
        super(v);
        this.tipoAba = tipoAba;
        // Switching on a null tipoAba throws NullPointerException, and a tab value with no case
        // below leaves all five groups null.
        switch (this.tipoAba) {
            case TIPO_ITENS:
                itens = new Itens(v);
                break;
            case TIPO_VEICULO:
                veiculo = new Veiculo(v);
                break;
            case TIPO_FUNCIONARIO:
                funcionario = new Funcionario(v);
                break;
            case TIPO_TERCEIRIZADA:
                terceirizada = new Terceirizada(v);
                break;
            case TIPO_FOTO:
                foto = new Foto(v);
                break;
        }
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its enclosing holder and is
     * built through one; the same holds for the four groups below.
     */
    public class Itens {

        //Declaracao das variavéis para cada TextView
        public TextView tvNome;
        public TextView tvCodigo;
        public TextView tvQuantidade;
        public LinearLayout llConteudo;
        public LinearLayout llSeta;
        /**
         * Starts null; the constructor does not set it, and the same is true of model in every
         * group.
         */
        public ModeloItemDiarioObraCad model;

        public Itens(View v) {

            // Every group looks up conteudo and seta, so each tab's row layout must define both
            // ids as LinearLayouts.
            llConteudo = (LinearLayout) v.findViewById(R.id.conteudo);
            llSeta = (LinearLayout) v.findViewById(R.id.seta);
            // These ids (item, codigo_item, quantidade_item) belong to the items tab only, so a
            // row layout from another tab would leave these fields null.
            tvNome = (TextView) v.findViewById(R.id.item);
            tvCodigo = (TextView) v.findViewById(R.id.codigo_item);
            tvQuantidade = (TextView) v.findViewById(R.id.quantidade_item);
        }
    }

    public class Funcionario {

        //Declaracao das variavéis para cada TextView
        public TextView tvCodigo;
        public TextView tvNome;
        public TextView tvFuncao;
        public LinearLayout llConteudo;
        public LinearLayout llSeta;
        public ModeloItemDiarioObraCad model;

        public Funcionario(View v) {
            llConteudo = (LinearLayout) v.findViewById(R.id.conteudo);
            llSeta = (LinearLayout) v.findViewById(R.id.seta);
            // Reads employee-specific ids; for example tvNome here comes from R.id.funcionario,
            // not from R.id.item as in Itens.
            tvCodigo = (TextView) v.findViewById(R.id.codigo_funcionario);
            tvNome = (TextView) v.findViewById(R.id.funcionario);
            tvFuncao = (TextView) v.findViewById(R.id.funcao_funcionario);
        }
    }

    public class Terceirizada {

        //Declaracao das variavéis para cada TextView
        public TextView tvEmpresa;
        public TextView tvPessoa;
        public TextView tvFuncao;
        public TextView tvPessoaNome;
        public LinearLayout llConteudo;
        public LinearLayout llSeta;
        public ModeloItemDiarioObraCad model;

        public Terceirizada(View v) {
            llConteudo = (LinearLayout) v.findViewById(R.id.conteudo);
            llSeta = (LinearLayout) v.findViewById(R.id.seta);
            tvEmpresa = (TextView) v.findViewById(R.id.terceirizada);
            // The person's code and name are separate fields: tvPessoa reads cod_terc and
            // tvPessoaNome reads funcionario_terc.
            tvPessoa = (TextView) v.findViewById(R.id.cod_terc);
            tvFuncao = (TextView) v.findViewById(R.id.funcao_terceirizada);
            tvPessoaNome = (TextView) v.findViewById(R.id.funcionario_terc);
        }
    }

    public class Veiculo {

        //Declaracao das variavéis para cada TextView
        public TextView tvCodigo;
        public TextView tvNome;
        public TextView tvNomePessoa;
        public TextView tvModelo;
        public LinearLayout llConteudo;
        public LinearLayout llSeta;
        public ModeloItemDiarioObraCad model;

        public Veiculo(View v) {

            llConteudo = (LinearLayout) v.findViewById(R.id.conteudo);
            llSeta = (LinearLayout) v.findViewById(R.id.seta);
            // Four text fields here against three in Itens and Funcionario; the extra ones come
            // from pessoa_veiculo and modelo_veiculo.
            tvCodigo = (TextView) v.findViewById(R.id.codigo_veiculo);
            tvNome = (TextView) v.findViewById(R.id.veiculo);
            tvNomePessoa = (TextView) v.findViewById(R.id.pessoa_veiculo);
            tvModelo = (TextView) v.findViewById(R.id.modelo_veiculo);
        }
    }

    public class Foto {

        //Declaracao das variavéis para cada TextView
        public TextView tvAssunto;
        public TextView tvTipo;
        public TextView tvCodigo;
        public TextView tvDivisao;
        public ImageView ivImagem;
        public LinearLayout llConteudo;
        public LinearLayout llSeta;
        public ModeloItemDiarioObraCad model;

        public Foto(View v) {
            llConteudo = (LinearLayout) v.findViewById(R.id.conteudo);
            llSeta = (LinearLayout) v.findViewById(R.id.seta);
            // Foto is the only group with an ImageView, so imagem_foto must be an ImageView in the
            // photo row or the cast fails.
            ivImagem = (ImageView) v.findViewById(R.id.imagem_foto);
            tvAssunto = (TextView) v.findViewById(R.id.assunto);
            tvTipo = (TextView) v.findViewById(R.id.tipo);
            // Uses the generic codigo id rather than a tab-specific one such as codigo_item or
            // codigo_funcionario.
            tvCodigo = (TextView) v.findViewById(R.id.codigo);
            tvDivisao = (TextView) v.findViewById(R.id.divisao);
        }
    }
}
