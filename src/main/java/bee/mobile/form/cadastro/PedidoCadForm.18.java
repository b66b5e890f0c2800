package bee.mobile.form.cadastro;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import bee.mobile.classes.Cliente;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.list.BeeFragmentVendaCad;
import java.util.ArrayList;
import java.util.List;

public class PedidoCadForm extends BeeFragmentVendaCad {

    SQLiteDatabase db_r3;
    SQLiteDatabase db_r3Att;

    String cUtilizaFrete;
    String cFreteReadOnly;

    /**
     * Upper limit applied to the commission field by the text watcher.
     */
    float nComissaoMax;
    private boolean flSalvar;

    Condicao cCondicao;
    Especie cEspecie;
    Doc cTipoDoc;

    private int idEmpresa;
    private LinearLayout LayoutVendaFlex;
    double totalDiferenca;
    private TextView lblVendaFlex, lblVendaFlexInfo;

    //region Parcelamento Próprio
    boolean bolParcelamentoProprio;
    boolean bolParcelamentoBloqueado;
    boolean bolParcelamentoProprioCarregado;
    LinearLayout pnlParcelaProprio;
    TextView lblParcelaPriprio;
    //endregion

    EditText txtComissao;
    EditText txtFlex;
    private TextWatcherPedido watcherComissao;
    private TextWatcherPedido watcherFlex;

    String cCodigoNovo;

    /**
     * Preenche as informações de parcelamento próprio com o padrão do cliente e salva o pedido.
     *
     * @return Se houve sucesso.
     */
    public boolean carregaPadroesParcelamentoProprio() {
        boolean retorno = false;

        try {
            // The panel is hidden first so that every path that does not reach the success branch
            // leaves it hidden. That covers an empty cursor, a refused boleto form and an
            // exception.
            this.pnlParcelaProprio.setVisibility(View.GONE);

            Cursor c = BeeUtils.getCursor("select DS_DIASPARCELAMENTO, DS_FORMA_PAGTO, NR_PARCELAS from CLIENTES where CODIGO=" + Cliente.getInstance().id, this.db_r3Att);
            if (c != null) {
                String formaPagto = BeeUtils.getCursorStr(c, "DS_FORMA_PAGTO");
                // A boleto payment form is refused when the current document type does not allow
                // boleto. The panel stays hidden, nothing is saved and the method returns false.
                if (formaPagto.toUpperCase().contains("BOLETO") && !this.cTipoDoc.permiteBoleto) {
                    return false;
                } else {
                    this.pnlParcelaProprio.setVisibility(View.VISIBLE);
                    // The days list is shown with slashes instead of commas, so "30,60,90" is
                    // displayed as "(30/60/90 dias)".
                    this.lblParcelaPriprio.setText("Parcelamento Próprio: " + formaPagto + " / Cond.: " + BeeUtils.getCursorInt(c, "NR_PARCELAS") + " Parcela(s)" + " (" + BeeUtils.getCursorStr(c, "DS_DIASPARCELAMENTO").replace(",", "/") + " dias)");
                    // seta especie e condicao
                    this.carregaEspecie("9999");
                    this.setEspecie();
                    this.carregaCondicao("9999");
                    this.setCondicao();

                    this.habilitaEspecie(false);
                    this.habilitaPrazo(false);
                    // Runs only after espécie, condição and the locks are set. Saving earlier
                    // would store the previous values.
                    this.SalvaPedido(true);
                    retorno = true;
                }
            }
            BeeUtils.closeCursor(c);
        } catch (Exception e) {
            e.printStackTrace();
            BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível carregar padrões de parcelamento próprio.", e);
        }

        return retorno;
    }

    /**
     * Retorna uma string, caso bolParcelamentoProprio seja true, retorna "S", caso contrário, "N".
     *
     * @return String
     */
    public String getParcelamentoProprioStr() {
        // Converts the flag to the "S"/"N" form used by the FL_ columns.
        return this.bolParcelamentoProprio ? "S" : "N";
    }

    /**
     * Carrega a informação do banco de dados se este pedido utiliza parcelamento próprio, caso o pedido não seja encontrado, retorna false.
     *
     * @return Se utiliza parcelamento próprio.
     */
    public boolean getParcelamentoProprio() {
        boolean retorno = false;
        // The pedido is queried only when the code is an integer, because the code is concatenated
        // straight into the SQL.
        if (BeeUtils.verificaSeInteiro(cCodigoNovo)) {
            try {
                Cursor c = db_r3.rawQuery("select FL_PARCELAMENTO_PROPRIO FROM PEDIDO where pedido=" + cCodigoNovo, null);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    // Marks the flag as loaded whenever the pedido row exists, even when its value
                    // is "N". utilizaParcelamentoProprio uses this mark to choose between the
                    // stored value and the company and client defaults.
                    this.bolParcelamentoProprioCarregado = true;
                    // Only an exact "S" counts as true. A null column or any other value gives
                    // false.
                    retorno = "S".equals(c.getString(c.getColumnIndex("FL_PARCELAMENTO_PROPRIO")));
                } else {
                    BeeUtils.closeCursor(c);
                }
            } catch (Exception e) {
                e.printStackTrace();
                BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível carregar parcelamento próprio.", e);
            }
        }
        return retorno;
    }

    /**
     * Verifica se utiliza parcelamento próprio.
     */
    public void utilizaParcelamentoProprio() {
        this.bolParcelamentoProprio = this.getParcelamentoProprio();
        // When the pedido has no stored flag, the value is derived from the company settings and
        // the client record. When it does, only the blocked flag is refreshed.
        if (!this.bolParcelamentoProprioCarregado) {
            try {
                boolean utiliza = false;
                Cursor c = db_r3Att.rawQuery("select FL_PARCELAMENTO_PROPRIO_EMP, FL_PARCELAMENTO_PROPRIO_CLI, FL_PARCELAMENTO_BLOQUEADO from EMPRESA_CAD where id_empresa = " + this.idEmpresa, null);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    if (!this.bolParcelamentoProprio) {
                        "S".equals(c.getString(c.getColumnIndex("FL_PARCELAMENTO_PROPRIO_EMP")));
                    }
                    // Own installments are checked against the client when the pedido flag is
                    // already true or the company enables them per client
                    // (FL_PARCELAMENTO_PROPRIO_CLI = "S").
                    utiliza = this.bolParcelamentoProprio || "S".equals(c.getString(c.getColumnIndex("FL_PARCELAMENTO_PROPRIO_CLI")));
                    // bloqueado
                    this.bolParcelamentoBloqueado = "S".equals(c.getString(c.getColumnIndex("FL_PARCELAMENTO_BLOQUEADO")));
                }
                BeeUtils.closeCursor(c);

                if (utiliza) {
                    Cursor cPo = BeeUtils.getCursor("select FL_POSSUIPARCELAMENTOPROPRIO from CLIENTES where CODIGO=" + Cliente.getInstance().id, this.db_r3Att);
                    if (BeeUtils.getCursorValido(cPo)) {
                        // The client's FL_POSSUIPARCELAMENTOPROPRIO decides the final value. If
                        // the client row is not valid, the earlier value is kept.
                        this.bolParcelamentoProprio = "S".equals(BeeUtils.getCursorStr(cPo, "FL_POSSUIPARCELAMENTOPROPRIO"));
                    }
                    BeeUtils.closeCursor(cPo);
                }
            } catch (Exception e) {
                e.printStackTrace();
                BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível verificar se utiliza parcelamento próprio.", e);
            }
        } else {
            try {
                Cursor c = db_r3Att.rawQuery("select FL_PARCELAMENTO_BLOQUEADO from EMPRESA_CAD where id_empresa = " + this.idEmpresa, null);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    // Here the pedido can only be blocked when it actually uses own installments.
                    this.bolParcelamentoBloqueado = this.bolParcelamentoProprio && "S".equals(c.getString(c.getColumnIndex("FL_PARCELAMENTO_BLOQUEADO")));
                }
                BeeUtils.closeCursor(c);
            } catch (Exception e) {
                e.printStackTrace();
                BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível verificar se utiliza parcelamento bloqueado.", e);
            }
        }
    }

    /**
     * Verifica se, caso utilize parcelamento próprio, tenha espécie e condição, se n tiver, despreza.
     */
    public void atualizaParcelamentoProprio() {
        // Own installments survive only while both espécie and condição have a non-empty code.
        // Without them the pedido falls back to normal installments and is never left marked as
        // blocked.
        boolean camposPreenchidos = !BeeUtils.verificaVazio(this.cEspecie.codigo) && !BeeUtils.verificaVazio(this.cCondicao.codigo);
        this.bolParcelamentoProprio = this.bolParcelamentoProprio && camposPreenchidos;
        if (!camposPreenchidos) {
            this.bolParcelamentoBloqueado = false;
        }
    }

    /**
     * Verifica os parâmetros da empresa para utilizar frete e se o frete é somente leitura.
     */
    public void utilizaFrete() {
        try {
            Cursor c = db_r3Att.rawQuery("select FL_DOC_UTILIZA_FRETE,FL_DOC_UTILIZA_FRETE_READONLY from EMPRESA_CAD where id_empresa = " + this.idEmpresa, null);
            c.moveToFirst();
            if (!c.isAfterLast()) {
                // The fields keep their previous values when the company row is missing.
                this.cUtilizaFrete = c.getString(c.getColumnIndex("FL_DOC_UTILIZA_FRETE"));
                this.cFreteReadOnly = c.getString(c.getColumnIndex("FL_DOC_UTILIZA_FRETE_READONLY"));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível verificar se utiliza frete.", e);
        }
    }

    @Override
    public void execBeforeBack() {
        // OSE documents are saved with false as the first argument. Every other document type
        // passes true.
        this.SalvaPedido(!this.cTipoDoc.doc.equals("OSE"), true);
        setResult(0);
        super.execBeforeBack();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fragmentoVoltarComResultado(0, null);
        }
        // Returns true for every key, so all key events are consumed here, not only Back.
        return true;
    }

    private void possuiVendaFlex() {
        // The difference is rounded before the flex amounts are derived, so the three displayed
        // values all come from the same rounded base.
        totalDiferenca = BeeUtils.arredonda(totalDiferenca);
        double pe_Flex = BeeUtils.getParamEmpresaFloat("PE_FLEX", this.db_r3Att, this.idEmpresa); // Percentual que poderá ser utilizado no Flex
        double saldo_Atual = BeeUtils.getParamEmpresaFloat("VL_SALDO_FLEX", this.db_r3Att, this.idEmpresa); // Saldo Atual existente
        // PE_FLEX is a percentage. For a difference of 200 and PE_FLEX 5, this sale generates 10.
        // With a current balance of 50, the label shows "50 | 10 | 60".
        double total_Hoje = totalDiferenca * (pe_Flex / 100); // Flex gerado por esta venda

        String total = BeeUtils.formataNumeroVendaValor(saldo_Atual) + "   |   " + BeeUtils.formataNumeroVendaValor(total_Hoje) + "   |   " + BeeUtils.formataNumeroVendaValor(saldo_Atual + total_Hoje);
        this.lblVendaFlex.setText("Flex atual | Flex venda | Saldo");
        this.lblVendaFlexInfo.setText(total);
        this.LayoutVendaFlex.setVisibility(View.VISIBLE);
    }

    public void habilitaEspecie(boolean habilita) {
    }

    public void habilitaPrazo(boolean habilita) {
    }

    @Override
    public void inserirNovosDados() {
    }

    private class Doc {
        private Integer idDoc;
        private String doc;
        private String docTipo;
        private String ctrlSaldo;
        private String descricao;
        private String tipoEstoque;
        private Integer codEstoque;
        private boolean permiteBoleto;
        private boolean bloquearAVista;
        private Integer codFormaPagto;
        private String especie;
        private String condicao;
        private float valorMinimo;

        //region Construtor
        public Doc(Integer iddoc, String doc, String docTipo, String ctrlSaldo, String descricao, String tipoEstoque, Integer codEstoque, boolean permiteBoleto, boolean bloquearAVista, Integer codFormaPagto, String especie, String condicao, float valorMinimo) {
            super();
            this.idDoc = iddoc;
            this.doc = doc;
            this.docTipo = docTipo;
            this.ctrlSaldo = ctrlSaldo;
            this.descricao = descricao;
            this.tipoEstoque = tipoEstoque;
            this.codEstoque = codEstoque;
            this.permiteBoleto = permiteBoleto;
            this.bloquearAVista = bloquearAVista;
            this.codFormaPagto = codFormaPagto;
            this.especie = especie;
            this.condicao = condicao;
            this.valorMinimo = valorMinimo;
        }
        //endregion
    }

    private class Equipamento {
        private Integer id;
        private String nome;
        private String numeroSerial;
        private String codigoBarras;
        private String marca;
        private String modelo;
        private String status1;
        private String status2;

        // <editor-fold desc="Constructor">
        public Equipamento(Integer id, String nome, String numeroSerial, String codigoBarras, String marca, String modelo, String status1, String status2) {
            this.id = id;
            this.nome = nome;
            this.numeroSerial = numeroSerial;
            this.codigoBarras = codigoBarras;
            this.marca = marca;
            this.modelo = modelo;
            this.status1 = status1;
            this.status2 = status2;
        }

        // </editor-fold>
        public String getTextoParaBotao() {
            return id + " - " + nome;
        }
    }

    private static final class Equipamentos {
        private static Equipamento selecionado;
        private static List<Equipamento> lista = new ArrayList<>();


        private static void addEquipamento(Equipamento equipamento) {
            // Guards against the list having been set to null, so adding always works.
            if (lista == null) {
                lista = new ArrayList<>();
            }
            lista.add(equipamento);
        }

        private static Equipamento getEquipamento(int index) {
            // Reading by index also makes this equipment the selected one, which getEquipamento()
            // and getMaisInformacoes() then return. An index outside the list throws.
            selecionado = lista.get(index);
            return selecionado;
        }

        private static Equipamento getEquipamento() {
            return selecionado;
        }

        /**
         * Gera um array de strings com o texto para exibir no botao de selecao de equipamentos.
         *
         * @return String[]
         */
        private static String[] getNomesEquipamentos() {
            // One entry per equipment, in list order, so the index of a chosen entry matches
            // getEquipamento(int).
            String[] retorno = new String[lista.size()];
            int i = 0;
            for (Equipamento e : lista) {
                // Each entry is "id - nome", followed by "NS:" and "CB:" lines only when those
                // values are non-empty. For example "12 - Bomba\nNS:A1".
                retorno[i] = e.id + " - " + e.nome;
                if (e.numeroSerial != null && !"".equals(e.numeroSerial)) {
                    retorno[i] += "\nNS:" + e.numeroSerial;
                }
                if (e.codigoBarras != null && !"".equals(e.codigoBarras)) {
                    retorno[i] += "\nCB:" + e.codigoBarras;
                }
                i++;
            }
            return retorno;
        }

        /**
         * Retorna um texto com os dados do Equipamento Selecionado<br>
         * Código de Barras<br>
         * Número Serial<br>
         * Marca<br>
         * Modelo<br>
         * Status 1<br>
         * Status 2<br>
         *
         * @return String
         */
        private static String getMaisInformacoes() {
            // Needs an equipment already selected through getEquipamento(int). Lines are joined
            // with "\n" only between fields that are present, so there is never a leading or
            // trailing newline. The result is "" when every field is empty.
            String resultado = "";
            boolean addEnter = false;
            if (!BeeUtils.verificaVazio(selecionado.codigoBarras)) {
                resultado += "Cód. Barra: " + selecionado.codigoBarras;
                addEnter = true;
            }
            if (!BeeUtils.verificaVazio(selecionado.numeroSerial)) {
                resultado += (addEnter ? "\n" : "") + "Nr. Serial: " + selecionado.numeroSerial;
                addEnter = true;
            }
            if (!BeeUtils.verificaVazio(selecionado.marca)) {
                resultado += (addEnter ? "\n" : "") + "Marca: " + selecionado.marca;
                addEnter = true;
            }
            if (!BeeUtils.verificaVazio(selecionado.modelo)) {
                resultado += (addEnter ? "\n" : "") + "Modelo: " + selecionado.modelo;
                addEnter = true;
            }
            if (!BeeUtils.verificaVazio(selecionado.status1)) {
                resultado += (addEnter ? "\n" : "") + "Status: " + selecionado.status1;
                addEnter = true;
            }
            if (!BeeUtils.verificaVazio(selecionado.status2)) {
                resultado += (addEnter ? "\n" : "") + "Status(2): " + selecionado.status2;
            }
            return resultado;
        }
    }


    private class VendaItem {
        private int codigo;
        private String descricao;
        private int quantidade;
        private float precoUnitario;
        private float peDesconto;
        private String especie;
        private String unidade;

        public VendaItem(int codigo, String descricao) {
            this.codigo = codigo;
            this.descricao = descricao;
        }

        public VendaItem(int codigo, String descricao, int quantidade, float precoUnitario, float peDesconto, String especie, String unidade) {
            this.codigo = codigo;
            this.quantidade = quantidade;
            this.precoUnitario = precoUnitario;
            this.descricao = descricao;
            this.peDesconto = peDesconto;
            this.especie = especie;
            this.unidade = unidade;
        }
    }

    private class StatusPersonalizado {
        private int codigo;
        private String descricao;

        public StatusPersonalizado() {
        }

        public StatusPersonalizado(int codigo, String descricao) {
            this.codigo = codigo;
            this.descricao = descricao;
        }
    }

    private static class Empresas {
        private static Empresas emp;
        private Integer[] id;
        private CharSequence[] nome;

        public void setEmpresa(Integer index, Integer id, String nome) {
            // Writes to the shared static instance, not to this, so getEmp must have been called
            // before.
            emp.id[index] = id;
            emp.nome[index] = nome;
        }

        /**
         * The arrays are sized only on the first call, and later calls ignore qt. The instance is
         * static and shared, so setEmpresa indexes must stay below the first qt.
         */
        public static Empresas getEmp(int qt) {
            if (emp == null) {
                emp = new Empresas();
                emp.id = new Integer[qt];
                emp.nome = new String[qt];
            }
            return emp;
        }
    }

    private enum TIPO_ALTERAR {
        TP_ALTERAR, TP_TROCAR, TP_DEVOLVER
    }

    public enum ABAS_PEDIDO {
        abaGeral,
        abaItens
    }

    private enum HANDLE {
        // Abas
        abaGeral,
        abaItens,
        mostrarItens,
        // Botões(Spinner) Pré-configurados
        tipoDocumento,
        especie,
        condicao,
        status_personalizado,
        empresas,
        totais,
        statusDocumento,
        // Botões de Retorno de 'layoutDevolucao', 'layoutTroca' e 'layoutAlterar'
        alteraItem, devolucaoItem, trocaItem, incrementaItem,
        // (Botões Pré-configurados + Gráfico) Variaveis de Controle dos TOTAIS dos Documentos
        dataEntrega, totalMenosPercDesconto, totalAtualPercDesconto, totalMaisPercDesconto,
        totalMenosValorDesconto, totalAtualValorDesconto, totalMaisValorDesconto,
        totalMenosValorAcrescimo, totalAtualValorAcrescimo, totalMaisValorAcrescimo,
        totalMenosValorCredito, totalAtualValorCredito, totalMaisValorCredito,
        totalMenosValorLiquido, totalAtualValorLiquido, totalMaisValorLiquido,
        totalMenosValorFrete, totalAtualValorFrete, totalMaisValorFrete,
        qtdeMenosValorDevolucao, qtdeAtualValorDevolucao, qtdeMaisValorDevolucao,
        totalMenosValorTroca, totalAtualValorTroca, totalMaisValorTroca,
        equipamento,
        // Botões normais
        assinatura, anexo, participantes, ignorar, gravar, salvar, excluir, confirmaImpressao,
        // Botões Layout Troca
        ignorarTroca, gravarTroca, excluirTroca,
        // Botões Layout Devolução
        ignorarDevolucao, gravarDevolucao, excluirDevolucao,
        // Numerico
        respostaTecladoNumerico,
        // Equipamento
        equipamentoCad
    }

    private class Especie {
        private String codigo;
        private String descricao;
        private Double minimoParcela;

        public Especie() {
        }

        public Especie(String codigo, String descricao, Double minimoParcela) {
            this.codigo = codigo;
            this.descricao = descricao;
            this.minimoParcela = minimoParcela;
        }
    }

    private class Condicao {
        private String codigo;
        private String descricao;
        private String dias;
        private Boolean aVista;
        private Double valorMinimo;
        private Double percDescAutomatico;
        private int tabelaPreco;

        public Condicao() {
        }

        public Condicao(String codigo, String descricao, String dias, Boolean aVista, Double valorMinimo, Double percDescAutomatico, int tabelaPreco) {
            this.codigo = codigo;
            this.descricao = descricao;
            this.dias = dias;
            this.aVista = aVista;
            this.valorMinimo = valorMinimo;
            this.percDescAutomatico = percDescAutomatico;
            this.tabelaPreco = tabelaPreco;
        }
    }

    /**
     * A single watcher class serves both the commission field and the flex field. The instance
     * identity picks the rule to apply.
     */
    private class TextWatcherPedido implements TextWatcher {
        private boolean disabled = false;

        public boolean isDisabled() {
            return disabled;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            System.out.println();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // While disabled, the watcher ignores the change so that its own programmatic setText
            // is not checked again.
            if (isDisabled()) {
                return;
            }
            System.out.println();


            if (this == PedidoCadForm.this.watcherComissao) {
                if (!PedidoCadForm.this.txtComissao.getText().toString().isEmpty()) {
                    // Values above the maximum commission are replaced by the maximum. An empty
                    // field is left as it is.
                    if (BeeUtils.stringToFloatUSA(PedidoCadForm.this.txtComissao.getText().toString()) > PedidoCadForm.this.nComissaoMax) {
                        // The watcher is disabled around setText. This keeps the corrected text
                        // from re-entering the check and from triggering a save in
                        // afterTextChanged. It is re-enabled right after so that later user edits
                        // are handled.
                        PedidoCadForm.this.watcherComissao.setDisabled(true);
                        PedidoCadForm.this.txtComissao.setText(BeeUtils.floatToString(PedidoCadForm.this.nComissaoMax));
                        PedidoCadForm.this.watcherComissao.setDisabled(false);
                    }
                }
            } else if (this == PedidoCadForm.this.watcherFlex) {
                if (!PedidoCadForm.this.txtFlex.getText().toString().isEmpty()) {
                    // Flex is a percentage capped at 100, so "150" becomes "100".
                    if (BeeUtils.stringToFloatUSA(PedidoCadForm.this.txtFlex.getText().toString()) > 100f) {
                        PedidoCadForm.this.watcherFlex.setDisabled(true);
                        PedidoCadForm.this.txtFlex.setText(BeeUtils.floatToString(100f));
                        PedidoCadForm.this.watcherFlex.setDisabled(false);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every user edit marks the pedido as pending save and saves it immediately. Edits
            // made while the watcher is disabled do not.
            if (!this.isDisabled()) {
                PedidoCadForm.this.flSalvar = true;
                PedidoCadForm.this.SalvaPedido(true);
            }
        }
    }

}
