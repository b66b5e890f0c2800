package bee.mobile.form.cadastro;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import bee.mobile.R;
import bee.mobile.form.x.util;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.list.BeeFragmentVendaCad;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Order entry form: holds the header, totals, discount, freight, surcharge, credit and
 * return/exchange state for one order, and routes every button tap through a single click handler
 * keyed by view id.
 */
public class PedidoCadForm extends BeeFragmentVendaCad {

	private boolean escaneando = false;
	/**
	 * Step applied by the plus/minus buttons for net value and freight, so each tap moves the
	 * amount by one cent.
	 */
	final private double valorClick = 0.01;
	private int somarDias = 0;
    private byte[] byteCli = null;
    private String strEmail = "";
	private boolean flSalvar = false;
    private boolean configuracaoFlex = false;
    double totalDiferenca = 0.0;
    double flexGerado = 0.0;
	private LinearLayout LayoutVendaFlex = null;
	private TextView lblVendaFlex = null;
	private TextView lblVendaFlexInfo = null;

	Context cnt;

	Dialog dialogTotais = null;
	/**
	 * Starts with placeholder payment condition, species, document type and custom status so the
	 * save path can read their codes before the user picks any.
	 */
	Condicao cCondicao = new Condicao("0", "", "", false, 0.0, 0.0, 0);
	Especie cEspecie = new Especie("", "", (double) 0);
	Doc cTipoDoc = new Doc(0, "", "", "", "", "", 0, true, false, 0, "", "", 0F);
	StatusPersonalizado cStatusPersonalizado = new StatusPersonalizado(0, "");
    String cPedidoExt = "0";
	String flStatus = "A";
    String flEnvEmail = "N";
    String flOsInterna = "N";
    String strParams = "";
    /**
     * Filled from strParams. Entries 4 and 6 are summed as the quantity ceiling when typing a
     * return or exchange quantity, so the array must have at least seven entries before those
     * keypad modes are used.
     */
    String[] aryParams;
	boolean flRegraPerFilDesconto = false;
	boolean flAlteraValorSemDesconto = false;
    boolean flBloqAltParcelamento = false;
	Date dataAtual = null;

	double nDescPercDoc = 0.00;
	double nDescVlrDoc = 0.00;
	double nDescPercTotal = 0.00;
	double nDescVlrTotal = 0.00;
	double nValorSubTotal = 0.00;
	double nDescProdutos = 0.00;
	double nAcreVlrTotal = 0.00;
	double nCredVlrTotal = 0.00;
    // Crédito do Cliente
    double nLimiteCredito = 0.00;
    double nLimiteCreditoEmUso = 0.00;
    double nLimiteCreditoSaldo = 0.00;
    boolean bolClienteDescricaoEspecial = false;
    /**
     * USA O SALDO DO CREDITO DO CLIENTE CASO VERDADEIRO
     */
    boolean mUsarCredito = false;
    boolean mHabilitaCampoCredito = false;
	double nValorTotalSemPermissaoParaDesconto = 0.00;

	// Valores do pedido
	double nValorTotal = 0.00;
	double nValorLiquido = 0.00;
	double nTotal = 0.00;
	double nTotalCusto = 0.00;
	double cFrete;
    // Controle de trocas e devoluções
    float nQtdeDev = 0.00F;
    float nQtdeTro = 0.00F;
    float nQtdeSaldo = 0.00F;

    float nQtDevolvido = 0.00F;

    /**
     * Remaining discount percentage allowed by the discount profile. A negative value turns off
     * the percentage ceiling checks, and exactly -1 also blocks typing a net value below nTotal.
     */
    float nItemPerfilDesconto = 0.00F;
	// Controle do teclado Numerico
	int nTecFlag = 0;
    int opcaoSelecionada = 0;
    private int idEmpresa = 0;

    private int idEquipamento = 0;

    private int day;
    private int month;
    private int year;

    boolean bolAnexoEmpresaRelatorio = false;
    boolean bolAnexoItemRelatorio = false;
    boolean bolObservacaoRelatorio = false;
    boolean bolTotalizadorRelatorio = false;
    boolean bolPesoRelatorio = false;
    boolean bolCondicaoRelatorio = false;

	boolean bolPossuiParcelamento = false;

    boolean bolParcelamentoProprioCarregado = false;
	boolean bolParcelamentoProprio = false;
	boolean bolParcelamentoBloqueado = false;
	boolean bolPermiteConsignado = false;
	boolean mClienteFinanceiroBloqueado = false;
	// Verifica se cadastrou o tipo de participantes
	boolean mTipoParticipantesCadastrados = false;

    boolean bolPedVencido = false;
    private boolean bolParcelaPersonalizada = false;

    private LinearLayout pnlEquipamento = null;
    private LinearLayout pnlDefeito = null;
    private LinearLayout pnlEmpresa = null;
    private LinearLayout pnlConfig = null;
    private LinearLayout pnlHorario = null;
    private LinearLayout pnlStatusDoc = null;
    private LinearLayout pnlTipoDocNrNota = null;
    private LinearLayout pnlNeoGrid = null;
    private LinearLayout pnlSerialEquip = null;
    private LinearLayout pnlServicoExecutado = null;
    private LinearLayout pnlInfoEquipamento = null;
    private LinearLayout pnlInfoEquipamentoNbTech = null;
    private LinearLayout pnlCreditoCliente = null;
    private LinearLayout pnlComissao = null;
    private LinearLayout pnlFlex = null;
    private LinearLayout pnlDescontoBoleto = null;

    private ScrollView scrollContentTop = null;
    private FrameLayout mFrameLayoutProdutos = null;
    LinearLayout pnlParcelaProprio = null;

    TextView lblCodigoCliente = null, lblNomeCliente = null, lblInfoCliente = null;
    Switch swtNeoGrid = null;
    TextView lblTotal = null;
    TextView lblTotalItens = null;
    LinearLayout LayoutTotal = null;
    TextView lblNumero = null, lblEnviarPedido = null, lblNrNota = null, lblSaldoDev = null, lblSaldoTro = null, lblParcelaPriprio = null;
    private TextView lblSerialEquipamento = null;
    private TextView lblObservacao = null;

    LinearLayout pnlAba = null, pnlGeral = null, pnlBottom = null;
	private EditText txtHoraIni = null, txtHoraFim = null, txtServicoExecutado = null;
    LinearLayout pnlCondicao = null;
	private EditText txtTensaoEntrada = null, txtTensaoSaida = null, txtNominal = null, txtTensaoCarregador = null, txtCorrenteSaida = null,
            txtDS_TENSAO_ENTRADA_RS = null, txtDS_TENSAO_ENTRADA_RT = null, txtDS_TENSAO_ENTRADA_ST = null, txtDS_TENSAO_ENTRADA_RN = null, txtDS_TENSAO_ENTRADA_SN = null;

    // Dialogs
    Dialog dialogTecNum;
    Dialog dialogDevolucao;
    Dialog dialogTroca;
	// Nota do Pedido
	EditText txtNota = null;

	// Variável de controle para a abas do pedido
    public int abaAtual = ABAS_PEDIDO.abaGeral.ordinal();

	// Construtor da Classe
	public PedidoCadForm() {
        txtDS_TENSAO_ENTRADA_TN = null;
        txtDS_TENSAO_SAIDA_RS = null;
        txtDS_TENSAO_SAIDA_RT = null;
        txtDS_TENSAO_SAIDA_ST = null;
        txtDS_TENSAO_SAIDA_RN = null;
        txtDS_TENSAO_SAIDA_SN = null;
        txtDS_TENSAO_SAIDA_TN = null;
        txtDS_CORRENTE_SAIDA_R = null;
        txtDS_CORRENTE_SAIDA_S = null;
        txtDS_CORRENTE_SAIDA_T = null;
        txtDS_INTERNO_TENSAO = null;
        txtDS_INTERNO_MODELO = null;
        radFL_INTERNO_TIPO = null;
        txtQT_INTERNO_QTD = null;
        txtDS_INTERNO_DATA = null;
        txtDS_INTERNO_MARCA = null;
        txtDS_EXTERNO_TENSAO = null;
        txtDS_EXTERNO_MODELO = null;
        radFL_EXTERNO_TIPO = null;
        txtQT_EXTERNO_QTD = null;
        txtDS_EXTERNO_DATA = null;
        txtDS_EXTERNO_MARCA = null;
        txtDS_MEDICAO_CARREGADOR = null;
        txtDS_MEDICAO_RECARGA = null;
        txtDS_MEDICAO_DESCARGA = null;
        btnAssinatura = null;
        btnAnexo = null;
        btnParticipantesVenda = null;
        btnEquipamentoCad = null;
        btnEmpresas = null;
        btnEquipamento = null;
        btnGeral = null;
        btnBItens = null;
        chkEspelhoEmail = null;
        chkOsInterna = null;
        btnDescAtual = null;
        btnDescTotalAtual = null;
        btnValorDescAtual = null;
        btnValorDescTotalAtual = null;
        btnValorAtual = null;
        btnFreteAtual = null;
        lblEspecie = null;
        btnEspecie = null;
        btnCondicao = null;
        tipoOpcaoAlterar = TIPO_ALTERAR.TP_ALTERAR;
        enabledEditar = true;
        btnTipoDocto = null;
        btnDataEntrega = null;
        btnQtdeDevAtual = null;
        btnMenosQtdeDev = null;
        btnMaisQtdeDev = null;
        btnQtdeTroAtual = null;
        btnMenosQtdeTro = null;
        btnMaisQtdeTro = null;
        btnAcreValor = null;
        btnAcreMais = null;
        btnAcreMenos = null;
        btnCredValor = null;
        btnCredMais = null;
        btnCredMenos = null;
        btnIncItem = null;
        btnStatusDoc = null;
        lntLayoutDescontoTotal = null;
        lntLayoutValorDescontoTotal = null;
        btnMenosDescTotal = null;
        btnMaisDescTotal = null;
        btnMenosDesc = null;
        btnMaisDesc = null;
        btnMenosValorDescTotal = null;
        btnMaisValorDescTotal = null;
        btnMenosValorDesc = null;
        btnMaisValorDesc = null;
        btnMenosValor = null;
        btnMaisValor = null;
        txtObservacao = null;
        txtDefeito = null;
        txtConfig = null;
        txtComissao = null;
        txtFlex = null;
        txtDescontoBoleto = null;
        pnlStatusPersonalizado = null;
        btnStatusPersonalizado = null;
        aEspecie = new ArrayList<>();
        aCondicao = new ArrayList<>();
        aStatusPersonalizados = new ArrayList<>();
        aItem = new ArrayList<>();
        aItemPed = new ArrayList<>();
        aPedido1 = new ArrayList<>();
        aPedido2 = new ArrayList<>();
        aTipoDoc = new ArrayList<>();
        cClienteNovo = false;
        strFiltroOrdem = "";
        mLimitePercentualDescontoPessoa = 0.00d;
        mLimitePercentualDescontoVendedor = 0.00d;
        isLimiteDescontoPessoa = false;
        isLimiteDescontoVendedor = false;
        mDescontoAutomaticoPessoa = false;
        mDescontoAutomaticoVendedor = false;
        mIdDescontoPessoa = 0;
        mIdDescontoVendedor = 0;
        watcherObservacao = new TextWatcherPedido();
        watcherNota = new TextWatcherPedido();
        watcherComissao = new TextWatcherPedido();
        watcherFlex = new TextWatcherPedido();
        watcherDescontoBoleto = new TextWatcherPedido();

        // One listener for every button. The view id is used as an index into HANDLE.values(), so
        // ids must match that enum's ordinals or the lookup throws or dispatches to the wrong
        // case.
        handler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            util utilidade = new util();
			// Holds the message helper used by the discount ceiling and keypad alerts below.
			switch (HANDLE.values()[v.getId()]) {
                case abaGeral:
                    abaAtual = ABAS_PEDIDO.abaGeral.ordinal();
                    setInvisibleFloatingAction();
                    mFrameLayoutProdutos.setVisibility(View.GONE);
                    scrollContentTop.setVisibility(View.VISIBLE);
                    // Switching tabs only toggles which panel is visible and the tab text colours.
                    // The extra minimum height on the totals bar applies only while the item list
                    // is shown.
                    pnlAba.setBackgroundColor( getResources().getColor(R.color.corFundoBarraBotoes) );
                    btnGeral.setTextColor( getResources().getColor(R.color.corTextoAbaAtual) );
                    btnBItens.setTextColor( getResources().getColor(R.color.corTextoAba) );
                    LayoutTotal.setMinimumHeight( BeeUtils.dp2px(getActivity(), 0) );
                    break;
                case abaItens:
                    abaAtual = ABAS_PEDIDO.abaItens.ordinal();
                    setVisibleFloatingAction(true);
                    mFrameLayoutProdutos.setVisibility(View.VISIBLE);
                    scrollContentTop.setVisibility(View.GONE);
                    pnlAba.setBackgroundColor( getResources().getColor(R.color.corFundoBarraBotoes) );
                    btnGeral.setTextColor( getResources().getColor(R.color.corTextoAba) );
                    btnBItens.setTextColor( getResources().getColor(R.color.corTextoAbaAtual) );
                    LayoutTotal.setMinimumHeight( BeeUtils.dp2px(getActivity(), 120) );
                    break;
				case mostrarItens:
					ShowProdutos();
					break;
				case tipoDocumento:
					ShowTipoDocumento();
					break;
				case especie:
					ShowEspecieDocumento();
					break;
				case condicao:
					ShowCondicaoPagamento();
					break;
				case status_personalizado:
					ShowStatusPersonalizado();
					break;
                case empresas:
                    ShowEmpresas();
                    break;
                case statusDocumento:
					ShowStatusDoc();
					break;
				case totais:
					Totais();
					break;
				case alteraItem:
					AlteraItem();
					break;
                case devolucaoItem:
                    devolucaoItens();
                    break;
                case trocaItem:
                    trocarItens();
                    break;
				case incrementaItem:
					chamaTelaItens();
					break;
				case dataEntrega:
					Calendar calendario = Calendar.getInstance();
					// An empty date button opens the picker on today. Otherwise it opens on the
					// date already shown.
					if ( ! BeeUtils.verificaVazio(btnDataEntrega.getText().toString() ) )
						calendario.setTime( BeeUtils.StrToDateBR(btnDataEntrega.getText().toString()) );
					BeeUtils.showDialogData(getActivity(), calendario.getTime(), datePickerListener).show();
					break;

				case totalMenosPercDesconto:
					// Lowers the percentage by one point, or to zero when under one, so it never
					// goes negative. For example 0.4 becomes 0 and 3.5 becomes 2.5.
					if ( nDescPercDoc > 0 ) {
						if (nDescPercDoc < 1)
							nDescPercDoc -= nDescPercDoc;
						else
							nDescPercDoc -= 1;
						calculaValorDesconto();
						calculaValorLiquido();
						atualizaValoresBotoes();
					}
					break;
				case totalAtualPercDesconto:
					nTecFlag = 3;
                    ShowTecNum("Digite o percentual de desconto.", btnDescAtual.getText().toString() );
					break;
				case totalMaisPercDesconto:
					// Stays below 100%. The ceiling check runs after the recalculation, so the
					// value and net fields are already updated when the step is rolled back and
					// the buttons are not refreshed.
					if ( ( nDescPercDoc + 1 ) < 100 ) {
						nDescPercDoc += 1;
						calculaValorDesconto();
						calculaValorLiquido();
						if ( nItemPerfilDesconto >= 0 &&  nDescPercDoc > nItemPerfilDesconto ) {
							utilidade.showmessage( cnt, "Desconto", "Percentual de desconto irá ultrapassar o saldo restante." + " (% " + BeeUtils.formataNumeroVendaPerc(nItemPerfilDesconto) + ")!");
							// Rolls back by truncating and subtracting one. From 5.5 stepped to
							// 6.5, this gives 5, not the previous 5.5.
							nDescPercDoc = (int)nDescPercDoc - 1;
							return;
						}
						atualizaValoresBotoes();
					}
					break;
				case totalMenosValorDesconto:
					// Value discount steps down like the percentage and is then kept non-negative.
					// The percentage is derived from it: a discount of 10 on a total of 200 gives
					// 5%.
					if ( Math.abs( nDescVlrDoc ) > 0) {
						if (nDescVlrDoc < 1)
							nDescVlrDoc -= nDescVlrDoc;
						else
							nDescVlrDoc -= 1;
						nDescVlrDoc = Math.abs( nDescVlrDoc );
						nDescPercDoc = nDescVlrDoc / nValorTotal * 100;
						calculaValorDesconto();
						calculaValorLiquido();
						atualizaValoresBotoes();
					}
					break;
				case totalAtualValorDesconto:
					nTecFlag = 4;
                    ShowTecNum("Digite o valor de desconto.", btnValorDescAtual.getText().toString() );
					break;
				case totalMaisValorDesconto:
					// The discount must stay strictly below the order total, so net value cannot
					// reach zero by stepping.
					if ( ( nDescVlrDoc + 1 ) < nValorTotal ) {
						nDescVlrDoc += 1;
						nDescPercDoc = nDescVlrDoc / nValorTotal * 100;
						calculaValorDesconto();
						calculaValorLiquido();
						// Unlike the percentage step, this path leaves nDescVlrDoc at the
						// increased value when the ceiling is exceeded.
						if ( nItemPerfilDesconto >= 0 &&  nDescPercDoc > nItemPerfilDesconto ) {
							utilidade.showmessage( cnt, "Desconto", "Percentual de desconto irá ultrapassar o saldo restante." + " (% " + BeeUtils.formataNumeroVendaPerc(nItemPerfilDesconto) + ")!");
							return;
						}
						atualizaValoresBotoes();
					}
					break;
				case totalMenosValorAcrescimo:
					// The surcharge and the net value move together, so net minus total keeps
					// matching the surcharge. A remainder under one is removed whole.
					if ( nAcreVlrTotal > 0 ) {
						if ( nAcreVlrTotal >= 1 ) {
							nAcreVlrTotal -= 1;
							nValorLiquido -= 1;
						} else {
							nValorLiquido -= nAcreVlrTotal;
							nAcreVlrTotal = 0.00;
						}
						atualizaValoresBotoes();
					}
					break;
				case totalAtualValorAcrescimo:
					nTecFlag = 9;
					ShowTecNum("Digite o valor do Acréscimo.", btnAcreValor.getText().toString() );
					break;
				case totalMaisValorAcrescimo:
					nAcreVlrTotal += 1;
					nValorLiquido += 1;
					atualizaValoresBotoes();
					break;
                // The credit buttons only set or toggle whether the customer's credit balance is
                // used. The amount itself is applied when the buttons are refreshed.
                case totalMenosValorCredito:
                    mUsarCredito = false;
                    atualizaValoresBotoes();
                    break;
                case totalAtualValorCredito:
                    mUsarCredito = !mUsarCredito;
                    atualizaValoresBotoes();
                    break;
                case totalMaisValorCredito:
                    mUsarCredito = true;
                    atualizaValoresBotoes();
                    break;
				case totalMenosValorLiquido:
					// Stepping the net value rebuilds either the surcharge or the discount from
					// the difference to nValorTotal. With a total of 100 and net 99.99, the
					// discount is 0.01 and 0.01%. With net 100.01, the surcharge is 0.01 and both
					// discounts are zero.
					if ( nValorLiquido > 0 ) {
						nValorLiquido -= valorClick;
						if ( nValorLiquido > nValorTotal ) {
							nDescPercDoc = 0.00;
							nDescVlrDoc = 0.00;
							nAcreVlrTotal = nValorLiquido - nValorTotal;
						} else {
							nAcreVlrTotal = 0.00;
							nDescVlrDoc = nValorTotal - nValorLiquido;
							nDescPercDoc = nDescVlrDoc * 100 / nValorTotal;
						}
						atualizaValoresBotoes();
					}
					break;
				case totalAtualValorLiquido:
					nTecFlag = 5;
                    ShowTecNum("Digite o valor líquido.", btnValorAtual.getText().toString() );
					break;
				case totalMaisValorLiquido:
					nValorLiquido += valorClick;
					if ( nValorLiquido > nValorTotal ) {
						nAcreVlrTotal = nValorLiquido - nValorTotal;
						nDescPercDoc = 0.00;
						nDescVlrDoc = 0.00;
					} else {
						nDescVlrDoc = nValorTotal - nValorLiquido;
						nDescPercDoc = nDescVlrDoc * 100 / nValorTotal;
					}
					atualizaValoresBotoes();
					break;
				case totalMenosValorFrete:
					// Freight never goes below zero by stepping.
					if ( cFrete - valorClick >= 0 ) {
						cFrete -= valorClick;
						atualizaValoresBotoes();
					}
					break;
				case totalAtualValorFrete:
					nTecFlag = 6;
                    ShowTecNum("Digite o valor.", btnFreteAtual.getText().toString() );
					break;
				case totalMaisValorFrete:
					cFrete += valorClick;
					atualizaValoresBotoes();
					break;
				case qtdeMenosValorDevolucao:
					// The return and exchange counters move opposite to nQtdeSaldo, so the sum of
					// quantity and balance stays constant while stepping. Only the minus side is
					// bounded.
					if ( ( nQtdeDev - 1 ) >= 0 ) {
						nQtdeDev -= 1;
						nQtdeSaldo += 1;
					} else
						nQtdeDev = 0;
					desabGravarDev();
					break;
				case qtdeAtualValorDevolucao:
					nTecFlag = 7;
                    ShowTecNum("Digite a quantidade da devolução", btnQtdeDevAtual.getText().toString() );
					break;
				case qtdeMaisValorDevolucao:
					nQtdeDev += 1;
					nQtdeSaldo -= 1;
					desabGravarDev();
					break;
				case totalMenosValorTroca:
					if ( ( nQtdeTro - 1 ) >= 0 ) {
						nQtdeTro -= 1;
						nQtdeSaldo += 1;
					} else
						nQtdeTro = 0;
					qtdeTroca();
					break;
				case totalAtualValorTroca:
					nTecFlag = 8;
                    ShowTecNum("Digite a quantidade da troca", btnQtdeTroAtual.getText().toString() );
					break;
				case totalMaisValorTroca:
					nQtdeTro += 1;
					nQtdeSaldo -= 1;
					qtdeTroca();
					break;
				case equipamento:
					ShowEquipamentos();
					break;
				case assinatura:
					assinatura("CLIENTE");
					break;
                case anexo:
                    showAnexos();
                    break;
				case participantes:
					ParticipantesVenda();
					break;
                case equipamentoCad:
                    cadastrarEquipamento();
                    break;
				case confirmaImpressao:
					confirmaImpressao();
					break;
				case ignorar:
					dialogTotais.dismiss();
					break;
				case gravar:
					// Reads the values back from the button captions, not the fields, so typed and
					// stepped values are reconciled before saving. The captions must parse as
					// decimals after the separator is converted to a point.
					nDescPercDoc = Float.parseFloat( BeeUtils.formataValorDecimalPonto(btnDescAtual.getText().toString()));
					nDescVlrDoc = Float.parseFloat( BeeUtils.formataValorDecimalPonto(btnValorDescAtual.getText().toString()));
					nDescPercTotal = Float.parseFloat( BeeUtils.formataValorDecimalPonto(btnDescTotalAtual.getText().toString()));
					nDescVlrTotal = Float.parseFloat( BeeUtils.formataValorDecimalPonto(btnValorDescTotalAtual.getText().toString()));
					nValorLiquido = Float.parseFloat( BeeUtils.formataValorDecimalPonto(btnValorAtual.getText().toString()));
					// Saving is refused while the document percentage exceeds the profile balance,
					// and the dialog stays open.
					if ( nItemPerfilDesconto >= 0 && nDescPercDoc > nItemPerfilDesconto ) {
						utilidade.showmessage( cnt, "Desconto", "Percentual de desconto irá ultrapassar o saldo restante." + " (% " + BeeUtils.formataNumeroVendaPerc(nItemPerfilDesconto) + ")!");
						return;
					}
					// Reloads species, condition and custom status by their current codes before
					// saving, so the order stores the loaded records.
					carregaEspecie( cEspecie.codigo );
					setEspecie();
					carregaCondicao( cCondicao.codigo );
					setCondicao();
					carregaStatusPersonalizado( cStatusPersonalizado.codigo );
					setStatusPersonalizado();
					SalvaPedido(true);
					dialogTotais.dismiss();
					ajustaTotalVisivel();
					break;
				case salvar:
					// Marks the order as saved by the user before saving without the totals
					// dialog.
					flSalvar = true;
					SalvaPedido(false);
					break;
				case ignorarDevolucao:
					dialogDevolucao.dismiss();
					break;
				case gravarDevolucao:
					gravarDevolucaoItens();
					break;
				case excluirDevolucao:
					excluiDevolucaoItens();
					break;
				case ignorarTroca:
					dialogTroca.dismiss();
					break;
                case respostaTecladoNumerico:
                    // Keypad keys carry their label in the view tag. FECHAR closes the keypad, OK
                    // applies the number to the field chosen by nTecFlag, LIMPAR clears it, and
                    // any other label is appended as a digit.
                    String copiarLabel = (String) v.getTag();
                    if ( copiarLabel.equalsIgnoreCase( "FECHAR" ) )
                        dialogTecNum.dismiss();
                    if ( copiarLabel.equalsIgnoreCase( "OK" ) ) {
                        // An empty entry on OK changes nothing and only closes the keypad.
                        if (lblNumero.getText().toString().trim().length() > 0) {
                            if (nTecFlag == 3) {
                                double nDescPercDocOld = nDescPercDoc;
                                nDescPercDoc = Float.parseFloat( BeeUtils.formataValorDecimalPonto(lblNumero.getText().toString()));
                                if ((nDescPercDoc == 0.00) && (nDescPercDoc > 100)) {
                                    nDescPercDoc = nDescPercDocOld;
                                }
                                calculaValorDesconto();
                                if (nItemPerfilDesconto >= 0 && nDescPercDoc > nItemPerfilDesconto) {
                                    utilidade.showmessage( cnt, "Desconto", "Percentual de desconto irá ultrapassar o saldo restante." + " (% " + BeeUtils.formataNumeroVendaPerc(nItemPerfilDesconto) + ")!");
                                    return;
                                }
                                calculaValorLiquido();
                                atualizaValoresBotoes();
                            }
                            if (nTecFlag == 4) {
                                double nDescVlrDocOld = nDescVlrDoc;
                                nDescVlrDoc = Float.parseFloat( BeeUtils.formataValorDecimalPonto(lblNumero.getText().toString()));
                                // A typed discount value equal to or above the order total is
                                // discarded and the previous value is kept.
                                if (nDescVlrDoc < nValorTotal) {
                                    nDescPercDoc = nDescVlrDoc / nValorTotal * 100;
                                } else {
                                    nDescVlrDoc = nDescVlrDocOld;
                                }
                                if (nItemPerfilDesconto >= 0 && nDescPercDoc > nItemPerfilDesconto) {
                                    utilidade.showmessage( cnt, "Desconto", "Percentual de desconto irá ultrapassar o saldo restante." + " (% " + BeeUtils.formataNumeroVendaPerc(nItemPerfilDesconto) + ")!");
                                    return;
                                }
                                calculaValorDesconto();
                                calculaValorLiquido();
                                nDescPercDoc = nDescVlrDoc / nValorTotal * 100;
                                atualizaValoresBotoes();
                            }
                            if (nTecFlag == 5) {
                                nValorLiquido = Float.parseFloat(BeeUtils.formataValorDecimalPonto(lblNumero.getText().toString()));
                                // Without a discount profile (-1), a net value under nTotal is
                                // rejected and the net value is recomputed from the current
                                // discounts.
                                if (nItemPerfilDesconto == -1 && nValorLiquido < nTotal) {
                                    utilidade.showalert( cnt, "Valor não pode ser menor, sem perfil de desconto." );
                                    calculaValorLiquido();
                                    return;
                                }
                                btnValorAtual.setText( BeeUtils.formataNumeroVendaValor(nValorLiquido) );
                                // A net value at or above the total becomes a surcharge of the
                                // difference and clears both discounts.
                                if (nValorLiquido >= nValorTotal) {
                                    nDescPercDoc = 0.00;
                                    nDescVlrDoc = 0.00;
                                    nAcreVlrTotal = nValorLiquido - nValorTotal;
                                } else {
                                    nDescPercDoc = nDescVlrDoc / nValorTotal * 100;
                                    calculaValorDesconto();
                                    nAcreVlrTotal = 0.00;
                                }
                                atualizaValoresBotoes();
                            }
                            if (nTecFlag == 6) {
                                cFrete = Float.parseFloat( BeeUtils.formataValorDecimalPonto(lblNumero.getText().toString()));
                                atualizaValoresBotoes();
                            }
                            if (nTecFlag == 7) {
                                // The typed return quantity may not exceed parameters 4 plus 6.
                                // The balance is set to that sum minus the quantity, and on
                                // rejection the keypad stays open.
                                if ( Float.parseFloat( BeeUtils.formataValorDecimalPonto(lblNumero.getText().toString())) <= ( BeeUtils.stringToFloat(aryParams[4]) + BeeUtils.stringToFloat(aryParams[6]) ) ) {
                                    nQtdeDev = Float.parseFloat( BeeUtils.formataValorDecimalPonto(lblNumero.getText().toString()));
                                    nQtdeSaldo = ( BeeUtils.stringToFloat(aryParams[4]) + BeeUtils.stringToFloat(aryParams[6]) ) - nQtdeDev;
                                    desabGravarDev();
                                }
                                else {
                                    utilidade.showalert( cnt, "Quantidade irá ultrapassar o saldo." );
                                    return;
                                }
                            }
                            if (nTecFlag == 8) {
                                if ( Float.parseFloat( BeeUtils.formataValorDecimalPonto(lblNumero.getText().toString()) ) <= ( BeeUtils.stringToFloat(aryParams[4]) + BeeUtils.stringToFloat(aryParams[6]) ) ) {
                                    nQtdeTro = Float.parseFloat( BeeUtils.formataValorDecimalPonto(lblNumero.getText().toString()));
                                    nQtdeSaldo = ( BeeUtils.stringToFloat(aryParams[4]) + BeeUtils.stringToFloat(aryParams[6]) ) - nQtdeTro;
                                    qtdeTroca();
                                }
                                else {
                                    utilidade.showalert( cnt, "Quantidade irá ultrapassar o saldo." );
                                    return;
                                }
                            }
                            if (nTecFlag == 9) {
                                double nAcreVlrTotalOld = nAcreVlrTotal;
                                nAcreVlrTotal = Float.parseFloat( BeeUtils.formataValorDecimalPonto(lblNumero.getText().toString()));
                                // A typed surcharge larger than the order total is discarded and
                                // the previous value is kept.
                                if ( nAcreVlrTotal > nValorTotal )
                                	nAcreVlrTotal = nAcreVlrTotalOld;
                                calculaValorLiquido();
                                atualizaValoresBotoes();
                            }
                        }
                        // Only reached when no validation returned early, so a rejected entry
                        // keeps the keypad open for correction.
                        dialogTecNum.dismiss();
                    }
                    // After OK or FECHAR, control still falls through to the else branch below, so
                    // the key label is appended to the display.
                    if ( copiarLabel.equalsIgnoreCase( "LIMPAR" ) ) {
                        lblNumero.setText( "" );
                    } else {
                        lblNumero.setText(lblNumero.getText().toString() + copiarLabel);
                    }
                    break;
			}
		}
	};

	datePickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			// Stores a two-digit year, so 2024 is written as 24 and the caption reads dd/MM/yy,
			// for example 05/03/24. The month is zero-based from the picker, hence month + 1.
			year = selectedYear - 2000;
			month = selectedMonth;
			day = selectedDay;

            String data = util.strZero(day,2) + "/" + util.strZero(month + 1,2) + "/" + util.strZero(year,2);
            btnDataEntrega.setText(data);

			// Choosing a delivery date marks the order as saved by the user and saves it
			// immediately.
			flSalvar = true;

			SalvaPedido(true);
		}
	};
	}

}
