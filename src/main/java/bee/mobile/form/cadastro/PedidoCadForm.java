package bee.mobile.form.cadastro;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.listscroll.list.BeeFragmentVendaCad;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import android.widget.DatePicker;
import bee.mobile.R;
import bee.mobile.form.x.util;
import bee.mobile.utils.BeeUtils;
import java.util.Calendar;
import android.database.Cursor;
import android.view.Window;
import bee.mobile.classes.Cliente;
import bee.mobile.form.lista.GruposLista;
import bee.mobile.form.lista.ProdutosForm;
import bee.mobile.form.lista.ProdutosLista;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeTnc;
import java.text.NumberFormat;
import java.text.ParseException;
import bee.mobile.ParticipantesVendaForm;
import bee.mobile.utils.BeeMsg;
import android.content.ContentValues;
import android.content.DialogInterface;
import bee.mobile.utils.BeeValidar;
import bee.mobile.form.outros.PedidoItemx;
import android.app.AlertDialog;
import bee.mobile.form.lista.ProdutosConsignadosListaForm;
import bee.mobile.utils.BeePedidoUtils;
import java.util.Arrays;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import bee.mobile.utils.listscroll.model.ModeloItemVendaCad;
import java.io.ByteArrayOutputStream;
import org.apache.commons.codec.binary.Base64;
import bee.mobile.form.relatorio.BeeRelatorio;
import bee.mobile.utils.BeeConstantes;
import bee.mobile.utils.BeeNFeContingencia;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.print.PdfConverter;
import bee.mobile.form.relatorio.modelo.Item;
import bee.mobile.utils.BeeFileProvider;
import android.view.ContextThemeWrapper;
import android.widget.ListView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import bee.mobile.utils.listscroll.holder.HolderVendaCad;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.utils.beeMask;
import bee.mobile.utils.swipe.SwipeController;
import bee.mobile.utils.swipe.UnderlayButton;
import bee.mobile.utils.swipe.UnderlayButtonClickListener;
import bee.mobile.form.lista.PaginaFotos;
import bee.mobile.form.outros.assinatura;
import bee.mobile.utils.BeePermissao;
import android.app.Activity;
import bee.mobile.utils.comunicacao.LeitorCamera;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Order entry form: holds the header, totals, discount, freight, surcharge, credit and
 * return/exchange state for one order, and routes every button tap through a single click handler
 * keyed by view id.
 *
 * Cadastro screen for an order or service document (pedido). It validates the form and writes the
 * header row of PEDIDO in the local SQLite base db_r3.
 *
 * Order entry screen; ImprimeOld builds the order printout. It writes an HTML page converted to
 * PDF for printer types 0 and 1, and passes a Bundle to BeeRelatorio for type 2.
 *
 * Formulário de cadastro de pedidos de venda
 */
public class PedidoCadForm extends BeeFragmentVendaCad  {

	//DB
	Context cnt;
	Bundle extras;
	String flEnviar;
	// Busca dados do banco
	SQLiteDatabase db_r3,db_r3Att, db_r3Img;
	// Header general information
	//Código do Pedido
	String cCodigoNovo, cCodigoPedido, cFreteReadOnly, cUtilizaFrete;
	/**
	 * Filled from strParams. Entries 4 and 6 are summed as the quantity ceiling when typing a
	 * return or exchange quantity, so the array must have at least seven entries before those
	 * keypad modes are used.
	 */
	String[] aryParams;
	boolean flRegraPerFilDesconto, flAlteraValorSemDesconto, flBloqAltParcelamento;
	Date dataAtual;
	Date dataVencConsignato;
	double nDescPercDoc, nDescVlrDoc, nDescPercTotal, nDescVlrTotal, nValorSubTotal, nDescProdutos, nAcreVlrTotal, nCredVlrTotal;
	// Crédito do Cliente
	double nLimiteCredito, nLimiteCreditoEmUso, nLimiteCreditoSaldo;
	double nValorTotalPedidoAlterado;

	/**
	 * mUsarCredito: USA O SALDO DO CREDITO DO CLIENTE CASO VERDADEIRO
	 */
	boolean bolClienteDescricaoEspecial, mUsarCredito, mHabilitaCampoCredito;
	// Valores do pedido
	//Variáveis de totalizadores
	double nValorTotalSemPermissaoParaDesconto, nValorTotal, nValorLiquido, nTotal, nTotalCusto;
	// Controle de trocas e devoluções
	/**
	 * nItemPerfilDesconto: Remaining discount percentage allowed by the discount profile. A negative value turns off
	 * the percentage ceiling checks, and exactly -1 also blocks typing a net value below nTotal.
	 *
	 * nComissaoMax: Upper limit applied to the commission field by the text watcher.
	 */
	float nQuant, nQtdeDev, nQtdeTro, nComissaoMax, nQtdeSaldo, nQtDevolvido, nItemPerfilDesconto;
	float nTotalFrete;
	// Controle do teclado Numerico
	int nUnidadeItens, nTecFlag;
	int opcaoSelecionada;
	private int idEmpresa;
	private int idEquipamento;
	boolean tipoOrcamento;
	//define se haverá anexo de empresa no relatório de pedido
	//define se haverá anexo de item no relatório de pedido
	//define se haverá observação no relatório de pedido
	//define se haverá totalizador no relatório de pedido
	//define se haverá peso bruto no relatório de pedido
	//define se haverá condicao no relatório de pedido
	boolean bolAnexoEmpresaRelatorio,bolAnexoItemRelatorio, bolObservacaoRelatorio, bolTotalizadorRelatorio, bolPesoRelatorio, bolCondicaoRelatorio;
	double totalDiferenca, flexGerado;
	// Verifica se cadastrou o tipo de participantes
	boolean bolPossuiParcelamento, bolParcelamentoProprioCarregado, bolParcelamentoProprio, bolParcelamentoBloqueado, bolPermiteConsignado,mClienteFinanceiroBloqueado, mTipoParticipantesCadastrados,bolPedVencido;

	private boolean bolParcelaPersonalizada;
	private int somarDias;
	/**
	 * Raw bytes kept for the customer. Being an array, holding it shares the contents rather than
	 * copying them.
	 */
	private byte[] byteCli;
	private boolean escaneando;

	//Layout
	private LinearLayout pnlEquipamento, pnlDefeito, pnlEmpresa, pnlConfig, pnlHorario, pnlStatusDoc, pnlTipoDocNrNota, pnlNeoGrid, pnlSerialEquip,pnlServicoExecutado,
									pnlInfoEquipamento, pnlInfoEquipamentoNbTech, pnlCreditoCliente, pnlComissao, pnlFlex, pnlDescontoBoleto;
	private ScrollView scrollContentTop;
	/**
	 * Request codes that tell the screens' results apart. Each must stay distinct from the others.
	 */
	private static final int RESULT_TELA_FINANCEIRO = 2;
	private static final int RESULT_TELA_PARTICIPANTES = 3;
	/**
	 * Public, unlike the other request codes, so code outside this class can refer to the report
	 * screen's result.
	 */
	public static final int RESULT_TELA_RELATORIO = 4;
	private static final int RESULT_TELA_ASSINATURA = 5;
	private static final int RESULT_TELA_EQUIPAMENTO = 6;
	private static final int RESULT_TELA_ITENS = 1;
	private LinearLayout LayoutVendaFlex;
	private TextView lblVendaFlex, lblVendaFlexInfo;
	private boolean configuracaoFlex;

	//Parcelamento
	private FrameLayout mFrameLayoutProdutos;

	// Dialogs
	// Totals dialog and its buttons
	Dialog dialogTotais, dialogDevolucao, dialogTroca, dialogTecNum, dialogParticipantes;
	/**
	 * Boxed Integer, so it may be null until a printer type is set. Unboxing it while null throws.
	 */
	Integer tipoImpressora;
	double cFrete;
	private String cSaldoPed;
	boolean cPedidoImpresso, cPedidoImpressoNFeContingencia, cBloqPedidoImpresso;
	private xConfig xconfig;

	LinearLayout pnlParcelaProprio;

	TextView lblCodigoCliente, lblNomeCliente, lblInfoCliente, lblTotal, lblTotalItens, lblNumero, lblEnviarPedido,lblNrNota, lblSaldoDev, lblSaldoTro, lblParcelaPriprio;
	private TextView lblSerialEquipamento, lblObservacao;
	private EditText txtHoraIni, txtHoraFim, txtServicoExecutado;
	private EditText txtTensaoEntrada, txtTensaoSaida, txtNominal, txtTensaoCarregador, txtCorrenteSaida,
	txtDS_TENSAO_ENTRADA_RS, txtDS_TENSAO_ENTRADA_RT, txtDS_TENSAO_ENTRADA_ST, txtDS_TENSAO_ENTRADA_RN, txtDS_TENSAO_ENTRADA_SN, txtDS_TENSAO_ENTRADA_TN,
	txtDS_TENSAO_SAIDA_RS, txtDS_TENSAO_SAIDA_RT, txtDS_TENSAO_SAIDA_ST, txtDS_TENSAO_SAIDA_RN, txtDS_TENSAO_SAIDA_SN, txtDS_TENSAO_SAIDA_TN,
	txtDS_CORRENTE_SAIDA_R, txtDS_CORRENTE_SAIDA_S, txtDS_CORRENTE_SAIDA_T,
	txtDS_INTERNO_TENSAO, txtDS_INTERNO_MODELO,	txtQT_INTERNO_QTD, txtDS_INTERNO_DATA, txtDS_INTERNO_MARCA,
	txtDS_EXTERNO_TENSAO, txtDS_EXTERNO_MODELO, txtQT_EXTERNO_QTD, txtDS_EXTERNO_DATA, txtDS_EXTERNO_MARCA,
	txtDS_MEDICAO_CARREGADOR, txtDS_MEDICAO_RECARGA, txtDS_MEDICAO_DESCARGA;
	private RadioGroup radFL_INTERNO_TIPO, radFL_EXTERNO_TIPO;

	/**
	 * Which of the three actions is being edited: changing, exchanging or returning.
	 */
	private enum TIPO_ALTERAR {TP_ALTERAR,TP_TROCAR, TP_DEVOLVER}

	/**
	 * The order of these constants matters because abaAtual stores their ordinal. Reordering them
	 * or inserting a constant in front changes what a stored tab number means.
	 */
	public enum ABAS_PEDIDO {

		abaGeral,
		abaItens;

	}

	Switch swtNeoGrid;
	LinearLayout pnlAba, pnlGeral, pnlBottom;
	LinearLayout LayoutTotal;
	LinearLayout pnlCondicao;
	private ImageView btnAssinatura;
	private ImageView btnAnexo;
	private ImageView btnParticipantesVenda;
	private ImageView btnEquipamentoCad;
	private Button btnStatusDoc;
	private Button btnEmpresas, btnEquipamento, btnGeral, btnBItens;
	private CheckBox chkEspelhoEmail, chkOsInterna;

	Button btnDescAtual, btnDescTotalAtual, btnValorDescAtual, btnValorDescTotalAtual, btnValorAtual, btnFreteAtual;
	TextView lblEspecie;
	Button btnEspecie,btnCondicao;

	/**
	 * Stays null until one of the TIPO_ALTERAR actions is chosen.
	 */
	private TIPO_ALTERAR tipoOpcaoAlterar;

	//Opção para permitr alterar informações mesmo bloqueado
	boolean enabledEditar;

	Button btnTipoDocto;
	Button btnDataEntrega, btnQtdeDevAtual, btnMenosQtdeDev, btnMaisQtdeDev, btnQtdeTroAtual, btnMenosQtdeTro, btnMaisQtdeTro,
			btnAcreValor, btnAcreMais, btnAcreMenos, btnCredValor, btnCredMais, btnCredMenos, btnIncItem;
	LinearLayout lntLayoutDescontoTotal, lntLayoutValorDescontoTotal;
	Button btnMenosDescTotal, btnMaisDescTotal, btnMenosDesc, btnMaisDesc, btnMenosValorDescTotal, btnMaisValorDescTotal, btnMenosValorDesc, btnMaisValorDesc, btnMenosValor, btnMaisValor;
	// Nota do Pedido
	//endregion
	EditText txtObservacao, txtNota, txtDefeito, txtConfig, txtComissao, txtFlex, txtDescontoBoleto;
	LinearLayout pnlStatusPersonalizado;
	Button btnStatusPersonalizado;
	ArrayList<Especie> aEspecie;
	ArrayList<Condicao> aCondicao;
	ArrayList<StatusPersonalizado> aStatusPersonalizados;
	ArrayList<String> aItem, aItemPed;
	List<String> aPedido1, aPedido2;
	List<Doc> aTipoDoc;
	/**
	 * Starts as an empty list, so it is not null before the last sale is loaded.
	 */
	private List<VendaItem> aUltimaVenda = new ArrayList<VendaItem>();

	//Items
	private int cCodigoItem;
	private String cUnidadeItem;

	/**
	 * This is static, so one attachment file is shared by every instance of the form rather than
	 * held per order.
	 */
	private static File imageAnexo;

	private String mDsPrioridade;

	//Selecionar um novo tipo de documento
	private boolean TipoDocSel;

	private boolean flSalvar;

	//Datas para prazo de entrega
	private int year, month, day;

	// Variável de controle para a abas do pedido
	/**
	 * Holds the tab as an ordinal, so it starts at 0 (abaGeral). Any comparison with ABAS_PEDIDO
	 * values must also use ordinal().
	 */
	public int abaAtual = ABAS_PEDIDO.abaGeral.ordinal();

	private CharSequence[] items;
	private CharSequence[] itemsStatus;
	private boolean cClienteNovo;
	private String strFiltroOrdem;

	private double mLimitePercentualDescontoPessoa;
	private double mLimitePercentualDescontoVendedor;
	private boolean isLimiteDescontoPessoa;
	private boolean isLimiteDescontoVendedor;
	private boolean mDescontoAutomaticoPessoa;
	private boolean mDescontoAutomaticoVendedor;
	private int mIdDescontoPessoa;
	private int mIdDescontoVendedor;
	private TextWatcherPedido watcherObservacao;
	private TextWatcherPedido watcherNota;
	private TextWatcherPedido watcherComissao;
	private TextWatcherPedido watcherFlex;
	private TextWatcherPedido watcherDescontoBoleto;

	View.OnClickListener handler;
	private DatePickerDialog.OnDateSetListener datePickerListener;

	/**
	 * A non-static inner class, so every item keeps a reference to the enclosing form.
	 */
	private class VendaItem {
		private int codigo;
		private String descricao;
		private int quantidade;
		private float precoUnitario;
		private float peDesconto;
		private String especie;
		private String unidade;

		/**
		 * Leaves quantity, price and discount at 0, and species and unit at null. Code reading
		 * those fields must allow for items built this way.
		 */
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
		/**
		 * Leaves codigo at 0 and descricao at null.
		 */
		public StatusPersonalizado() { }
		public StatusPersonalizado(int codigoStatus, String dsStatus) { this.codigo = codigoStatus; this.descricao = dsStatus;  }
	}


	private class Especie {
		private String codigo;
		private String descricao;
		/**
		 * Boxed, so it may be null. Unboxing it into a double throws NullPointerException when it
		 * is null.
		 */
		private Double minimoParcela;
		public Especie() { }
		public Especie(String cdEspecie, String dsEspecie, Double minimoParcela) {
			this.codigo = cdEspecie;
			this.descricao = dsEspecie;
			this.minimoParcela = minimoParcela;
		}
	}

	private class Condicao {
		private String codigo;
		private String descricao;
		/**
		 * The days are kept as text, not as a number.
		 */
		private String dias;
		/**
		 * Boxed Boolean, so it may be null. Using it directly in a condition throws
		 * NullPointerException when it is null.
		 */
		private Boolean aVista;
		/**
		 * Boxed like aVista and may be null. Check it before doing arithmetic with it.
		 */
		private Double valorMinimo;
		private Double percDescAutomatico;
		private int tabelaPreco;
		public Condicao() { }
		public Condicao(String cdCondicao, String dsCondicao, String strDias, Boolean isAVista, Double minimo, Double percDesc, int tabela) {
			this.codigo = cdCondicao;
			this.descricao = dsCondicao;
			this.dias = strDias;
			this.aVista = isAVista;
			this.valorMinimo = minimo;
			this.percDescAutomatico = percDesc;
			this.tabelaPreco = tabela;
		}
	}
	/**
	 * Step applied by the plus/minus buttons for net value and freight, so each tap moves the
	 * amount by one cent.
	 */
	final private double valorClick = 0.01;
    private String strEmail = "";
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
	
	/**
	 * A pedido still coded "Novo" has not been stored yet, so it is treated as having no items
	 * without querying.
	 */
	private boolean vendaPossuiItens() {
		boolean possuiItens = false;
		if (!"Novo".equals(cCodigoNovo)) {
			Cursor cursor = null;
			try {                        			
				cursor = this.db_r3.rawQuery("select * from PEDIDOITEM where pedido = ?", new String[]{cCodigoNovo});
				// The cursor is closed in finally, so it is released even if the query throws.
				if (cursor.getCount() > 0) possuiItens = true;
			} finally {
				BeeUtils.closeCursor(cursor);
			}
		}
		return possuiItens;
	}
    
	private void calculaValorDesconto() {
    	// The document discount is always derived from the current total and percentage. The
    	// total-level figures below may reduce it when the profile rule is on.
    	nDescVlrDoc = (nValorTotal * nDescPercDoc) / 100;
		if (this.flRegraPerFilDesconto) {
			
			nValorTotalSemPermissaoParaDesconto = 0.0d;
			
			// Items whose profile discount lies in [0, nDescPercDoc) cannot take the whole
			// document discount, so their sum is kept apart. Items with a negative profile value
			// are left out of that sum.
			Cursor cursor = BeeUtils.getCursor("select sum(VALOR) as VALOR from pedidoitem where pedido = " + cCodigoPedido + " and PERCDESC_PERFIL >= 0 and PERCDESC_PERFIL < " + nDescPercDoc, db_r3);
			if(BeeUtils.getCursorValido(cursor)) {
				nValorTotalSemPermissaoParaDesconto = BeeUtils.getCursorFloat(cursor, "VALOR").floatValue();
			}
			BeeUtils.closeCursor(cursor);
			
			// When no item is restricted, the total discount equals the document discount.
			if (nValorTotalSemPermissaoParaDesconto > 0) {
		    	// The document percentage is applied only to the part of the total that allows it.
		    	// For example, with a total of 1000, 200 restricted and 10%, the discount is 80
		    	// and the effective total percentage becomes 8.
		    	nDescVlrTotal = ((nValorTotal - nValorTotalSemPermissaoParaDesconto) * nDescPercDoc) / 100;
		    	// This divides by nValorTotal, which is nonzero here only because restricted items
		    	// exist in the total.
		    	nDescPercTotal = ((nDescVlrTotal * 100) / nValorTotal);
			} else {
				nDescPercTotal = nDescPercDoc;
				nDescVlrTotal = nDescVlrDoc;
			}
        	
		} else {
			nDescPercTotal = nDescPercDoc;
			nDescVlrTotal = nDescVlrDoc;
		}
    	
    	// Rounding happens after both values are set, so the displayed discount matches the stored
    	// one.
    	formataValorDesconto();
	}
	
	private void formataValorDesconto() {
    	//Usar separador decimal
    	NumberFormat fmt = NumberFormat.getCurrencyInstance();
    	fmt.setRoundingMode(BeeUtils.getRoundingMode());
    	fmt.setMinimumFractionDigits(0);
    	fmt.setMaximumFractionDigits(2);
    	
		//Valor do desconto tela principal
		try {
			// The format-then-parse round trip rounds to at most 2 decimals, using the configured
			// rounding mode. The same locale currency format is used for both directions. If
			// parsing fails, the value falls back to 0.
			nDescVlrDoc = fmt.parse(fmt.format(nDescVlrDoc)).doubleValue();
		} catch (ParseException e) {
			nDescVlrDoc = 0;
		}

		try {
			nDescVlrTotal = fmt.parse(fmt.format(nDescVlrTotal)).doubleValue();
		} catch (ParseException e) {
			nDescVlrTotal = 0;
		}
	}

	private void calculaValorLiquido()
    {
    	// The net value excludes freight. Freight is added only when the buttons display the
    	// total.
    	this.nValorLiquido = this.nValorTotal + this.nAcreVlrTotal - this.nDescVlrTotal;
    }

    public void chamaTelaItens() {		
    	// utilizanovalistaitem picks the newer list screens. Within those, produto_pesquisa "2"
    	// opens the group list first, and otherwise the product list opens. With the flag off,
    	// ProdutosForm is used.
    	Class class_ = BeeUtils.getParamLocalBol("utilizanovalistaitem", "1", BeeDB.getDB3()) ? (BeeUtils.getParamLocalBol("produto_pesquisa", "2", BeeDB.getDB3())? GruposLista.class : ProdutosLista.class) : ProdutosForm.class;
    	
    	Bundle bundle = new Bundle();		    	
    	bundle.putSerializable("CONFIG", this.xconfig); 
    	
    	// Several values are put under two keys each, for example PEDIDO and CPEDPEDIDO. This lets
    	// each target screen read the key it expects.
    	bundle.putString("PEDIDO", cCodigoPedido);
    	bundle.putString("CPEDPEDIDO", cCodigoPedido);
    	
    	bundle.putString("PEDIDOITEM", aryParams[3]);
    	bundle.putString("CODIGOPEDIDOITEM", aryParams[3]);
    	
    	bundle.putString("CLIENTE", Cliente.getInstance().id);    	
    	bundle.putString("NOME", Cliente.getInstance().nome);
    	bundle.putString("CPEDCLIENTE", Cliente.getInstance().id);    	
    	bundle.putString("CPEDNOME", Cliente.getInstance().nome);
    	
		bundle.putString("ESPECIE", cEspecie.codigo);
		bundle.putString("CONDICAO", cCondicao.codigo);
    	
    	bundle.putString("TIPOPED", cTipoDoc.descricao);
    	bundle.putString("CTIPOPED", cTipoDoc.descricao);
    	bundle.putString("CTIPODOC", cTipoDoc.docTipo);
    	
    	bundle.putString("CPEDESPECIE", cEspecie.codigo);
    	bundle.putString("CPEDCONDICAO", cCondicao.codigo);
    	
    	bundle.putString("DIGITA", "S");
    	bundle.putString("CDIGITAPEDIDO", "S");
    	
    	bundle.putString("ENVIAR", "Enviar");

    	bundle.putString("OBSV1", txtObservacao.getText().toString());
    	bundle.putString("OBSV2", "");
		bundle.putString("NRNOTA", txtNota.getText().toString());
		
		bundle.putBoolean("ORCAMENTO", tipoOrcamento);
    	
		bundle.putString("DATAENTREGA", btnDataEntrega.getText().toString());
	    	
		bundle.putDouble("VLRTOTALPEDIDO", nValorTotal);
    	bundle.putString("TIPOESTOQUE", cTipoDoc.tipoEstoque);
    	
    	bundle.putString("CODIGOESTOQUE", aryParams[1]);
    	
    	// The trade quantity is sent only when cPedidoExt parses to a positive integer.
    	if (BeeUtils.verificaSeInteiroERetorna(cPedidoExt) > 0) bundle.putString("QTDTROCA", btnQtdeTroAtual.getText().toString());
		
		bundle.putString("ID_CATEGORIA", aryParams[9]);
		bundle.putString("CTRLSALDO", cTipoDoc.ctrlSaldo);

		bundle.putInt("OPCAOSELECIONADA", opcaoSelecionada);
		
		// perfDesc must run before nItemPerfilDesconto is read, so that the bundle carries the
		// current profile.
		perfDesc();		
		// -1 is passed in place of the profile value under BeeTnc.isComprePronto(). The rest of
		// this class also uses -1 as "no profile".
		bundle.putFloat("CPERFILDESCONTO", BeeTnc.isComprePronto() ? -1 : nItemPerfilDesconto);
		bundle.putBoolean("FL_REGRA_PERFILDESCONTO", this.flRegraPerFilDesconto);
		bundle.putBoolean("FL_ALTERA_VALOR_SEM_DESC", this.flAlteraValorSemDesconto);
		
		bundle.putInt("ID_DOC", cTipoDoc.idDoc);
		bundle.putString("FL_DOC", cTipoDoc.doc);
		
        bundle.putInt("ID_BEM", idEquipamento);		
		
		BeeUtils.navegacao(class_, bundle, true, this, 1);
    }	
    
    public void qtdeTroca() {
    	this.btnQtdeTroAtual.setText(BeeUtils.formataNumeroVendaQtde(this.nQtdeTro));
    	this.lblSaldoTro.setText(BeeUtils.formataNumeroVendaQtde(this.nQtdeSaldo));
    	//Habilita o botão para incluir mais quantidade enquando houver saldo
    	this.btnMaisQtdeTro.setEnabled(this.nQtdeSaldo > 0);
    	//Habilita a inclusão do item somente quando houver alguma quantidade
    	this.btnIncItem.setEnabled(this.nQtdeTro > 0);
    }
    
    public void desabGravarDev() {
    	this.btnQtdeDevAtual.setText(BeeUtils.formataNumeroVendaQtde(this.nQtdeDev));
    	this.lblSaldoDev.setText(BeeUtils.formataNumeroVendaQtde(this.nQtdeSaldo));
    	//Habilita o botão para incluir mais quantidade enquando houver saldo
    	this.btnMaisQtdeDev.setEnabled(this.nQtdeSaldo > 0);
    }
    
    @Override
    public void onStart() {    	
    	super.onStart();
    	//Iniciando a tela de frente para o usuário e atualizando o contexto global
		BeeUtils.getObj().setCnt(getActivity());    	   
	}

	private void atualizaValoresBotoes() {
    	// The values are rounded here only when the system decimal configuration is off.
    	// Percentages keep 4 decimals and money values keep 2.
    	if (!BeeUtils.getObj().xconfig.bolUsarConfiguracaoDecimalSistema) {
        	NumberFormat fmt = NumberFormat.getCurrencyInstance();
        	fmt.setRoundingMode(BeeUtils.getRoundingMode());
        	fmt.setMinimumFractionDigits(0);
        	fmt.setMaximumFractionDigits(2);
        	
        	NumberFormat fmt4 = NumberFormat.getCurrencyInstance();
        	fmt4.setRoundingMode(BeeUtils.getRoundingMode());
        	fmt4.setMinimumFractionDigits(0);
        	fmt4.setMaximumFractionDigits(4);
        	
        	//Percentual do desconto tela principal
			try {
				// The stored fields themselves are overwritten with rounded values, so later
				// calculations also use the rounded figures.
				nDescPercDoc = fmt4.parse(fmt4.format(nDescPercDoc)).doubleValue();
			} catch (ParseException e) {
				nDescPercDoc = 0;
			}
			
			//Valor do desconto tela principal
			try {
				nDescVlrDoc = fmt.parse(fmt.format(nDescVlrDoc)).doubleValue();
			} catch (ParseException e) {
				nDescVlrDoc = 0;
			}

			//Percentual do desconto
			try {
				nDescPercTotal = fmt4.parse(fmt4.format(nDescPercTotal)).doubleValue();
			} catch (ParseException e) {
				nDescPercTotal = 0;
			}
			
			//Valor do desconto
			try {
				nDescVlrTotal = fmt.parse(fmt.format(nDescVlrTotal)).doubleValue();
			} catch (ParseException e) {
				nDescVlrTotal = 0;
			}

			try {
				nAcreVlrTotal = fmt.parse(fmt.format(nAcreVlrTotal)).doubleValue();
			} catch (ParseException e) {
				nAcreVlrTotal = 0;
			}

			try {
				nValorLiquido = fmt.parse(fmt.format(nValorLiquido)).doubleValue();
			} catch (ParseException e) {
				nValorLiquido = 0;
			}    		
    	}   	
    	
    	//Exibe valor do Frete no botão
    	if ("S".equals(this.cUtilizaFrete)) btnFreteAtual.setText(BeeUtils.formataNumeroVendaValor(cFrete));
    	
    	//Exibe o valor do acréscimo no botão
		btnAcreValor.setText(BeeUtils.formataNumeroVendaValor(nAcreVlrTotal));
		btnCredValor.setText(BeeUtils.formataNumeroVendaValor(nCredVlrTotal));
    	
		//Atualiza valores apresentados nos botões
    	if (nAcreVlrTotal >= 0) {    		
    		btnDescAtual.setText(BeeUtils.formataNumero4Casas(nDescPercDoc));
    		btnValorDescAtual.setText(BeeUtils.formataNumeroVendaValor(nDescVlrDoc));
    		btnDescTotalAtual.setText(BeeUtils.formataNumero4Casas(nDescPercTotal));
    		btnValorDescTotalAtual.setText(BeeUtils.formataNumeroVendaValor(nDescVlrTotal));
    		if ("S".equals(this.cUtilizaFrete)) {
    			btnValorAtual.setText(BeeUtils.formataNumeroVendaValor(nValorLiquido + cFrete));
    		} else {
    			btnValorAtual.setText(BeeUtils.formataNumeroVendaValor(nValorLiquido));
    		}
    	} else {
    		btnDescAtual.setText(BeeUtils.formataNumero4Casas(nDescPercDoc));
    		btnValorDescAtual.setText(BeeUtils.formataNumeroVendaValor(nDescVlrDoc));
    		btnDescTotalAtual.setText(BeeUtils.formataNumero4Casas(nDescPercTotal));
    		btnValorDescTotalAtual.setText(BeeUtils.formataNumeroVendaValor(nDescVlrTotal));
    		
    		if ("S".equals(this.cUtilizaFrete)) {
    			btnValorAtual.setText(BeeUtils.formataNumeroVendaValor(nValorLiquido + cFrete));
    		} else {
    			btnValorAtual.setText(BeeUtils.formataNumeroVendaValor(nValorLiquido));
    		}
    	}

		// A value decrease is allowed only when a discount profile is set or an increase is
		// already present.
		btnMenosValor.setEnabled((nItemPerfilDesconto != -1 || nAcreVlrTotal > 0));
    	
    	// An increase can be edited only while there is no total discount. Together with the
    	// discount buttons disabled below, this keeps discounts and increases from being applied
    	// at the same time.
    	btnAcreMais.setEnabled(nDescPercTotal == 0);
    	btnAcreMenos.setEnabled(nDescPercTotal == 0);
    	btnAcreValor.setEnabled(nDescPercTotal == 0);   

		// Credito de Cliente
		this.pnlCreditoCliente.setVisibility(this.mHabilitaCampoCredito ? View.VISIBLE : View.GONE);
		// The minus and plus credit buttons keep fixed colors. Only the value button shows whether
		// credit is being used.
		this.btnCredMenos.setBackgroundColor(getResources().getColor(R.color.corLinhaBotaoVermelho));
		this.btnCredValor.setBackgroundColor(this.mUsarCredito ? getResources().getColor(R.color.corFundoBotaoRegistroSelecionado) : getResources().getColor(R.color.corLinhaBotaoVermelho));
		this.btnCredMais.setBackgroundColor(getResources().getColor(R.color.corFundoBotaoRegistroSelecionado));

    	//Não deve inserir descontos e acréscimos ao mesmo tempo    	
    	btnDescAtual.setEnabled(this.nAcreVlrTotal == 0);
    	btnMaisDesc.setEnabled(this.nAcreVlrTotal == 0);
    	btnMenosDesc.setEnabled(this.nAcreVlrTotal == 0);
    	btnValorDescAtual.setEnabled(this.nAcreVlrTotal == 0);
    	btnMaisValorDesc.setEnabled(this.nAcreVlrTotal == 0);
    	btnMenosValorDesc.setEnabled(this.nAcreVlrTotal == 0);     	
    }

	public void ShowTecNum(String xDescricao, String xPassword) {
		// A new dialog is built on every call, using the cnt context.
		dialogTecNum = new Dialog(cnt);
		dialogTecNum.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogTecNum.setContentView(R.layout.activity_pedidoitemx_dialog);
		
		lblNumero = (TextView)dialogTecNum.findViewById(R.id.lblNumero);		
		
		pnlGeral = (LinearLayout)dialogTecNum.findViewById(R.id.LayoutContent);
		pnlBottom = (LinearLayout)dialogTecNum.findViewById(R.id.LayoutBottom);
						
		//Percorrer todas as linhas        		
		for(int i = 0; i < pnlGeral.getChildCount(); ++i) {
			View view1 = pnlGeral.getChildAt(i);
			
			// Only LinearLayout rows are scanned. Any other child of the panel is skipped.
			if(view1 == null || !(view1 instanceof LinearLayout)) continue;        				
			
			LinearLayout pnl1 = (LinearLayout)view1;
			
			//Percorrer todas as colunas
			for(int o = 0; o < pnl1.getChildCount(); ++o) {
				View view2 = pnl1.getChildAt(o);
				
				if(view2 == null || !(view2 instanceof Button)) continue;
				
				Button btn = (Button)view2;
				
				//Configura esqueleto padrao
				btn.setId(HANDLE.respostaTecladoNumerico.ordinal());
				btn.setTag(btn.getText().toString());
				btn.setOnClickListener(handler);
			}
		}

		//Percorrer os botões da linha inferior
		for(int i = 0; i < pnlBottom.getChildCount(); ++i) {
			View view2 = pnlBottom.getChildAt(i);
			
			if(view2 == null || !(view2 instanceof Button)) continue;
			
			Button btn = (Button)view2;
			
			//Configura esqueleto padrao
			btn.setId(HANDLE.respostaTecladoNumerico.ordinal());
			btn.setTag(btn.getText().toString());
			btn.setOnClickListener(handler);
		}			
						    	  		
	    dialogTecNum.show();
	}

	public String getcCodigoPedido() {
		return cCodigoPedido;
	}

	/**
	 * Builds and shows the totals dialog; with no items it only shows a message and returns.
	 * Expects perfDesc to have set the discount profile first.
	 */
	public void Totais() {
		if(!vendaPossuiItens()){
			BeeMsg.showMessage(this.getActivity(), "Atenção", "Documento sem itens\ninformado no momento!");
			return; 
		}

		perfDesc();

		TextView lblValorTotalPedido = (TextView) dialogTotais.findViewById(R.id.lblValorTotalPedido);
		Button btnIgnorar            = (Button) dialogTotais.findViewById(R.id.btnIgnorar);
		Button btnGravar             = (Button) dialogTotais.findViewById(R.id.btnGravar);
		LinearLayout LayoutFrete     = (LinearLayout) dialogTotais.findViewById(R.id.LayoutFrete);
		Button btnMenosFrete         = (Button) dialogTotais.findViewById(R.id.btnMenosFrete);
		btnFreteAtual                = (Button) dialogTotais.findViewById(R.id.btnFreteAtual);
		Button btnMaisFrete          = (Button) dialogTotais.findViewById(R.id.btnMaisFrete);

		// Freight is read and shown only when cUtilizaFrete is exactly "S"; any other value, null
		// included, hides nothing here and leaves cFrete out of the net total below.
		if ("S".equals(cUtilizaFrete))
		{
			LayoutFrete.setVisibility(View.VISIBLE);

			Cursor c=null;
			try
			{
				// Only the first row is read; if the query finds no PEDIDO row, cFrete keeps
				// whatever value it held before this call.
				c = db_r3.rawQuery("select VLRFRETE FROM PEDIDO where pedido="+cCodigoNovo,null);
				if (!c.isAfterLast())
				{
					c.moveToFirst();
					cFrete = c.getFloat(c.getColumnIndex("VLRFRETE"));
				}
				c.close();
			}
			catch(Exception eb)
			{
				eb.printStackTrace();
				BeeMsg.showMessageEEmail(this.getActivity(), "Erro", "Não foi possível abrir janela de Totais.",eb);
				return;
			}
			btnFreteAtual.setText(BeeUtils.formataNumeroVendaValor(cFrete));
		}

		lblValorTotalPedido.setText(BeeUtils.formataNumeroVendaValor(nValorTotal));
		// Net total is gross plus surcharge minus discount value, plus freight only under "S".
		// With 100.00 gross, 5.00 surcharge, 10.00 discount and 8.00 freight the button shows
		// 103.00.
		if ("S".equals(cUtilizaFrete))
			btnValorAtual.setText(BeeUtils.formataNumeroVendaValor(nValorTotal + nAcreVlrTotal - nDescVlrTotal + cFrete));
		else
			btnValorAtual.setText(BeeUtils.formataNumeroVendaValor(nValorTotal + nAcreVlrTotal - nDescVlrTotal));

		// Each button's view id is replaced by a HANDLE ordinal so the shared handler can tell the
		// buttons apart by id.
		btnMenosDesc.setId(HANDLE.totalMenosPercDesconto.ordinal());
		btnMenosDesc.setOnClickListener(handler);

		btnDescAtual.setId(HANDLE.totalAtualPercDesconto.ordinal());
		btnDescAtual.setOnClickListener(handler);

		btnMaisDesc.setId(HANDLE.totalMaisPercDesconto.ordinal());
		btnMaisDesc.setOnClickListener(handler);

		btnAcreMenos.setId(HANDLE.totalMenosValorAcrescimo.ordinal());
		btnAcreMenos.setOnClickListener(handler);

		btnAcreValor.setId(HANDLE.totalAtualValorAcrescimo.ordinal());
		btnAcreValor.setOnClickListener(handler);

		btnAcreMais.setId(HANDLE.totalMaisValorAcrescimo.ordinal());
		btnAcreMais.setOnClickListener(handler);

		btnCredMenos.setId(HANDLE.totalMenosValorCredito.ordinal());
		btnCredMenos.setOnClickListener(handler);

		btnCredValor.setId(HANDLE.totalAtualValorCredito.ordinal());
		btnCredValor.setOnClickListener(handler);

		btnCredMais.setId(HANDLE.totalMaisValorCredito.ordinal());
		btnCredMais.setOnClickListener(handler);

		btnAcreValor.setText(BeeUtils.formataNumeroVendaValor(nAcreVlrTotal));
		btnDescAtual.setText(BeeUtils.formataNumero4Casas(nDescPercTotal));
		btnValorDescAtual.setText(BeeUtils.formataNumeroVendaValor(nDescVlrTotal));

		// Runs after the discount and surcharge labels are filled and before the remaining buttons
		// are bound to the handler.
		this.calculaValorLiquido();

		btnMenosValorDesc.setId(HANDLE.totalMenosValorDesconto.ordinal());
		btnMenosValorDesc.setOnClickListener(handler);

		btnValorDescAtual.setId(HANDLE.totalAtualValorDesconto.ordinal());
		btnValorDescAtual.setOnClickListener(handler);

		btnMaisValorDesc.setId(HANDLE.totalMaisValorDesconto.ordinal());
		btnMaisValorDesc.setOnClickListener(handler);

		btnMenosValor.setId(HANDLE.totalMenosValorLiquido.ordinal());
		btnMenosValor.setOnClickListener(handler);
		// Lowering the net value needs either a discount profile other than -1 or a positive
		// surcharge.
		btnMenosValor.setEnabled(this.nItemPerfilDesconto != -1 || this.nAcreVlrTotal > 0);

		btnValorAtual.setId(HANDLE.totalAtualValorLiquido.ordinal());
		btnValorAtual.setOnClickListener(handler);

		btnMaisValor.setId(HANDLE.totalMaisValorLiquido.ordinal());
		btnMaisValor.setOnClickListener(handler);

		btnMenosFrete.setId(HANDLE.totalMenosValorFrete.ordinal());
		btnMenosFrete.setOnClickListener(handler);

		btnFreteAtual.setId(HANDLE.totalAtualValorFrete.ordinal());
		btnFreteAtual.setOnClickListener(handler);

		btnMaisFrete.setId(HANDLE.totalMaisValorFrete.ordinal());
		btnMaisFrete.setOnClickListener(handler);

		btnIgnorar.setId(HANDLE.ignorar.ordinal());
		btnIgnorar.setOnClickListener(handler);

		btnGravar.setId(HANDLE.gravar.ordinal());
		btnGravar.setOnClickListener(handler);

		// A printed order blocked for edits, a contingency NF-e print, the VISUALIZAR extra or
		// option 4 make the dialog read-only. Because && binds tighter than ||,
		// cBloqPedidoImpresso matters only when cPedidoImpresso is true.
		if (cPedidoImpresso && cBloqPedidoImpresso || cPedidoImpressoNFeContingencia
				|| BeeUtils.getExtrasBol(extras, "VISUALIZAR")
                || opcaoSelecionada == 4)
		{
			btnGravar.setEnabled(false);
			btnMaisFrete.setEnabled(false);
			btnMaisValor.setEnabled(false);
			btnMenosFrete.setEnabled(false);
			btnMenosValor.setEnabled(false);
			btnFreteAtual.setEnabled(false);
			btnValorAtual.setEnabled(false);
			btnValorDescAtual.setEnabled(false);
			btnMenosValorDesc.setEnabled(false);
			btnDescAtual.setEnabled(false);
			btnMenosDesc.setEnabled(false);
			btnMaisValorDesc.setEnabled(false);
			btnMaisDesc.setEnabled(false);
		}

        // These settings run after the read-only block and override it for the buttons they touch,
        // so the discount and net-minus buttons follow only these conditions.
        this.btnMenosValor.setEnabled(this.nItemPerfilDesconto != -1 || this.nAcreVlrTotal > 0);
        // Surcharge can be edited only while the discount percentage is zero, and discount only
        // while the surcharge is zero, so both are never active together.
        btnAcreMais.setEnabled(nDescPercTotal == 0);
        btnAcreMenos.setEnabled(nDescPercTotal == 0);
        btnAcreValor.setEnabled(nDescPercTotal == 0);
		btnDescAtual.setEnabled(nAcreVlrTotal == 0);
        btnMaisDesc.setEnabled(nAcreVlrTotal == 0);
        btnMenosDesc.setEnabled(nAcreVlrTotal == 0);
        btnValorDescAtual.setEnabled(nAcreVlrTotal == 0);
        btnMaisValorDesc.setEnabled(nAcreVlrTotal == 0);
        btnMenosValorDesc.setEnabled(nAcreVlrTotal == 0);

		// The button labels are refreshed after the dialog is shown.
		dialogTotais.show();
		this.atualizaValoresBotoes();
	}

	public void ParticipantesVenda() {
		Bundle extras = new Bundle();
		extras.putSerializable("CONFIG", xconfig);
		extras.putString("PEDIDO", cCodigoNovo);
		// Request code 3 marks the return from the participants screen.
		BeeUtils.navegacao(ParticipantesVendaForm.class, extras, true, this, 3);
	}

	public void cadastrarEquipamento(){
		Bundle extras = new Bundle();
		extras.putSerializable("CONFIG", xconfig);
		extras.putString("CODIGO", Cliente.getInstance().id);
		extras.putString("NOME", Cliente.getInstance().nome);
		extras.putBoolean("ORIGEM_CADASTRO_PEDIDO",true);
		// Request code 6 marks the return from equipment registration; the customer is read from
		// the Cliente singleton.
		BeeUtils.navegacao(EquipamentosCadForm.class, extras, true, this, 6);
	}

    /**
     * Credit is "S" only when the field is enabled and the user chose to use credit.
     */
    private String getCreditoStr(){
        return (mHabilitaCampoCredito && mUsarCredito)?"S":"N";
	}

    private String getNeoGridStr(){
        return swtNeoGrid.isChecked()?"S":"N";
    }

	/**
	 * Saves without the second option, which is always false from here.
	 */
	public void SalvaPedido(boolean sair)
	{
		SalvaPedido(sair, false);
	}

	/**
	 * Validates the form and then inserts or updates the PEDIDO row. Returns false, with no write,
	 * when any check fails or the screen is view-only. Returns true after saving.
	 * flVoltarMontagemPedido means the caller is going back to the order assembly step.
	 * bolSoSalvar turns on the minimum billing check.
	 */
	public boolean SalvaPedido(boolean flVoltarMontagemPedido, boolean bolSoSalvar)
	{
		String cCodigo=this.cCodigoNovo;
		
		// A document still marked "Novo" has no row yet, so going back to assembly saves nothing.
		// The VISUALIZAR extra makes the screen read-only.
		if ((flVoltarMontagemPedido && cCodigo == "Novo") || BeeUtils.getExtrasBol(extras, "VISUALIZAR"))
		{
			return false;
		}
		if(this.cCodigoNovo == "Novo")
		{
			// A new code is the highest existing pedido plus one. For example, if the maximum is
			// 41, the new code is "42". It is only a local number until it is saved.
			Cursor jCursor = BeeUtils.getCursor("select max(pedido) as CODIGO from pedido",db_r3);
			if(jCursor!=null)
			{
				cCodigo = String.valueOf(BeeUtils.getCursorInt(jCursor,"CODIGO") +1);
			}
			else
			{
				// When no cursor comes back, numbering starts at 1.
				cCodigo = "1";
			}
			BeeUtils.closeCursor(jCursor);
		}
		
		// The limit is 250 characters because the same text goes into both OBSV1 and OBSV2.
		if(txtObservacao.getText().toString().length() > 250)
		{
			BeeMsg.showMessage(cnt, "Atenção", "O campo observação só pode ter 250 caracteres no máximo.");
			return false;
		}
		
		if(btnTipoDocto.getText().length() == 0){
			BeeMsg.showMessage(cnt, "Atenção", "Selecione o tipo de documento primeiro.");
			return false;
		}
			
		// Species 9999 uses its own check of each own installment against the minimum. Every other
		// species compares its minimum installment with the whole order total, and skips this when
		// the installments were customised or the total is zero.
		if(cEspecie.codigo.equals("9999"))
		{
			if(isPossuiVendaAbaixoLimiteParcelamentoProprio()){
				BeeMsg.showMessage(cnt, "Atenção", "O valor da parcela não pode ser menor que valor mínimo permitido na forma de pagamento "+ cEspecie.descricao );
				return false;
			}
		}
		else if( !bolParcelaPersonalizada && cEspecie.minimoParcela != null && nValorTotal > 0 && cEspecie.minimoParcela > nValorTotal)
		{
			BeeMsg.showMessage(cnt, "Atenção", "O valor da parcela não pode ser menor que valor mínimo permitido na forma de pagamento(espécie).\n" +
					" Valor mínimo permitido da parcela: "+ BeeUtils.formataNumeroVendaValor(cEspecie.minimoParcela)+" ("+cEspecie.descricao+")");
			return false;
		}
		
		if (bolSoSalvar){
			
			/**
			 * Usa o valor mínimo do tipo de documento; se estiver zerado e o tipo
			 * não for TRC nem CSG, usa o parâmetro VL_MINIMO_FATURAMENTO da empresa.
			 */
			float valorMinimoFaturamento = cTipoDoc.valorMinimo;
			// A value of zero on the document type means "not set". TRC and CSG types never fall
			// back to the company parameter, so for them zero means no minimum at all.
			if(valorMinimoFaturamento == 0 && !"TRC".equals(cTipoDoc.docTipo) && !"CSG".equals(cTipoDoc.docTipo)){
				valorMinimoFaturamento = BeeUtils.getParamEmpresaFloat("VL_MINIMO_FATURAMENTO", db_r3Att, idEmpresa);
			}
			
			// Zero turns the check off. Otherwise the net value must reach the minimum. For
			// example, a minimum of 50.00 blocks a net value of 49.90.
			if ((valorMinimoFaturamento>0) && (valorMinimoFaturamento> nValorLiquido)){
				BeeMsg.showMessage(cnt, "Valor mínimo", "O valor do documento não pode ser menor que o valor mínimo permitido.\nValor mínimo permitido: "+
									BeeUtils.formataNumeroVendaValor(valorMinimoFaturamento)+".\nPara poder sincronizar, essa venda deve ser editada!");
				return false;
			}
		}
		
		// OSE documents cannot be saved without equipment. "Yes" keeps the user editing by
		// returning to the previous fragment with result 0. "No" does nothing, and the save is
		// refused either way.
		if (cTipoDoc.doc.equals("OSE") && idEquipamento == 0) {
			DialogInterface.OnClickListener onSim = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					fragmentoVoltarComResultado(0, null);
				}
			};

			DialogInterface.OnClickListener onNao = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			};

			BeeMsg.showAlertYesNo(cnt, "Equipamento deve ser informado para poder salvar os dados.\n" +
					"Continuar editando documento?", onSim, onNao);
			return false;
		}

		boolean formValido =true;
		String horaIni=txtHoraIni.getText().toString();
		String horaFim=txtHoraFim.getText().toString() ;
		if (formValido && cTipoDoc.doc.equals("OSE"))
		{
			// Times are optional and are checked only when filled in. A 5-character entry such as
			// "08:30" gets seconds added, becoming "08:30:00", before it is validated. HR_HORAINI
			// and HR_HORAFIM are written from the text read before this padding.
			if (!horaIni.equals("")){
				formValido = BeeValidar.validateNotNull(txtHoraIni,"Hora inicial deve ser informada");
				if (formValido) {

					if (horaIni.length() == 5) {
						txtHoraIni.setText(horaIni + ":00");
					}

					formValido = BeeValidar.validateHora(txtHoraIni, "Hora Inicial está inválida!");
				}
			}
			if (formValido && !horaFim.equals(""))
			{
				formValido = BeeValidar.validateNotNull(txtHoraFim,"Hora Final deve ser informada");

				if (formValido) {

					if (horaFim.length() == 5) {
						txtHoraFim.setText(horaFim + ":00");
					}

					formValido = BeeValidar.validateHora(txtHoraFim, "Hora Final está inválida!");
				}
			}
		}
		if (!formValido) {
			return false;
		}
		
		// Discount and net value are recalculated here so the figures written below match the
		// current items and fields. Changing this order would save stale totals.
		calculaValorDesconto();
		calculaValorLiquido();
		String cPercDescDoc = BeeUtils.formataNumeroVendaPerc(nDescPercDoc);		
		String cVlrDescDoc = BeeUtils.formataNumeroVendaValor(nDescVlrDoc);		
		String cPercDesc = BeeUtils.formataNumeroVendaPerc(nDescPercTotal);		
		String cVlrDesc = BeeUtils.formataNumeroVendaValor(nDescVlrTotal);
		String cVlrLiquido = BeeUtils.formataNumeroVendaValor(nValorLiquido);
		String cVlrAcre = BeeUtils.formataNumeroVendaValor(nAcreVlrTotal);

		// The surcharge percentage is derived from the value, for example 5.00 on 200.00 gives
		// 2.50. A zero total writes "0.00" to avoid dividing by zero.
		String cPercAcre = (nValorTotal > 0) ? BeeUtils.formataNumeroVendaValor((nAcreVlrTotal / nValorTotal) * 100) : "0.00";

		String cVlrFrete=BeeUtils.formataNumeroVendaValor(cFrete);


		StringBuilder cSqlBuffer = new StringBuilder();
		// Whether a row with this code exists decides between UPDATE and INSERT. This cursor stays
		// open until after the write.
		Cursor jCursor = BeeUtils.getCursor("select * from PEDIDO where pedido="+cCodigo,db_r3);
		if (jCursor!=null && jCursor.getCount()>0)
		{
			// FL_SERVICO is recalculated on update: "S" only when at least one item of type 'S'
			// exists. An insert always writes 'S'.
			Cursor jCursorServico = BeeUtils.getCursor("select * from PEDIDOITEM where fl_tipoitem = 'S' and pedido="+cCodigo,db_r3);
			String flServico="N";
			if(BeeUtils.getCursorValido(jCursorServico) && jCursorServico.getCount()>0){
				flServico="S";
			}
			BeeUtils.closeCursor(jCursorServico);
			cSqlBuffer.append("UPDATE PEDIDO SET ");
			cSqlBuffer.append("PERCDESC_DOC    ="+BeeUtils.formataValorDecimalPonto(cPercDescDoc)+",");
			cSqlBuffer.append("VLRDESC_DOC     ="+BeeUtils.formataValorDecimalPonto(cVlrDescDoc)+",");
			cSqlBuffer.append("PERCDESC        ="+BeeUtils.formataValorDecimalPonto(cPercDesc)+",");
			cSqlBuffer.append("VLRDESC         ="+BeeUtils.formataValorDecimalPonto(cVlrDesc)+",");
			// The "0" prefix keeps the value a valid number even when the formatted text is empty.
			// For example, "0" + "12.50" becomes 012.50, which SQL reads as 12.5.
			cSqlBuffer.append("PERCACRE        = 0"+BeeUtils.formataValorDecimalPonto(cPercAcre)+",");
			cSqlBuffer.append("VLRACRE         = 0"+BeeUtils.formataValorDecimalPonto(cVlrAcre)+",");
			cSqlBuffer.append("VLRLIQUIDO      ="+BeeUtils.formataValorDecimalPonto(cVlrLiquido)+",");		
			//Para o tipo CSG a espécie é fixa em CART
			cSqlBuffer.append("ESPECIE         ='"+ (cTipoDoc.docTipo.equals("CSG") ? "CART" : this.cEspecie.codigo) +"',");	
			//Para o tipo CSG a condição de pagamento é fixa em 90
			cSqlBuffer.append("CONDICAO        ='"+ (cTipoDoc.docTipo.equals("CSG") ? "90" : this.cCondicao.codigo) +"',");
			cSqlBuffer.append("ID_DOCUMENTOSTATUS ="+cStatusPersonalizado.codigo+",");	
			cSqlBuffer.append("SITUACAO        = 0,");	
			cSqlBuffer.append("TROCA           = 'N',");	
			cSqlBuffer.append("NRNOTA          ='"+txtNota.getText().toString().replace("'", "''")+"',");	
			// ENVIAR is only ever set to 'S' here, never cleared. An insert always writes 'S'.
			if (this.flSalvar){
				cSqlBuffer.append("ENVIAR       = 'S',");
			}
			cSqlBuffer.append("TIPOPED         ='"+cTipoDoc.descricao+"',");
			cSqlBuffer.append("FLTIPOPED       ='"+cTipoDoc.docTipo+"',");			
			cSqlBuffer.append("OBSV1           ='"+txtObservacao.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("OBSV2           ='"+txtObservacao.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("VLRFRETE        ="+BeeUtils.formataValorDecimalPonto(cVlrFrete)+",");
			cSqlBuffer.append("VLRFRETE_ITEM   ="+nTotalFrete+",");
			cSqlBuffer.append("DS_EQUIPAMENTO  ='"+txtConfig.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_DEFEITO  ='"+txtDefeito.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("EMPRESA     = " + String.valueOf(this.idEmpresa) + ", ");
	   		cSqlBuffer.append("DATAENTREGA     ='"+btnDataEntrega.getText().toString()+"', ");
	   		cSqlBuffer.append("ID_DOC = "+String.valueOf(cTipoDoc.idDoc)+",");
	   		cSqlBuffer.append("FL_DOC = '"+cTipoDoc.doc+"',");
	   		cSqlBuffer.append("ID_BEM     ='"+idEquipamento+"', ");
	   		cSqlBuffer.append("FL_STATUS  ='"+flStatus+"', ");
	   		cSqlBuffer.append("FL_ENVEMAIL  ='"+flEnvEmail+"', ");
	   		cSqlBuffer.append("FL_OSINTERNA  ='"+flOsInterna+"', ");
	   		cSqlBuffer.append("HR_HORAINI ='"+horaIni+"', ");
	   		cSqlBuffer.append("HR_HORAFIM ='"+horaFim+"', ");
	   		cSqlBuffer.append("FL_SERVICO ='"+flServico+"', ");
	   		cSqlBuffer.append("DS_SERVICOSEXECUTADOS ='"+txtServicoExecutado.getText().toString().replace("'", "''")+"', ");
	   		cSqlBuffer.append("NR_TENSAO_ENTRADA = '"+txtTensaoEntrada.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("NR_TENSAO_SAIDA = '"+txtTensaoSaida.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("NR_NOMINAL = '"+txtNominal.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("NR_TENSAO_CARREGADOR = '"+txtTensaoCarregador.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("NR_CORRENTESAIDA = '"+ txtCorrenteSaida.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_RS = '"+ txtDS_TENSAO_ENTRADA_RS.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_RT = '"+ txtDS_TENSAO_ENTRADA_RT.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_ST = '"+ txtDS_TENSAO_ENTRADA_ST.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_RN = '"+ txtDS_TENSAO_ENTRADA_RN.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_SN = '"+ txtDS_TENSAO_ENTRADA_SN.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_TN = '"+ txtDS_TENSAO_ENTRADA_TN.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_RS = '"+ txtDS_TENSAO_SAIDA_RS.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_RT = '"+ txtDS_TENSAO_SAIDA_RT.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_ST = '"+ txtDS_TENSAO_SAIDA_ST.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_RN = '"+ txtDS_TENSAO_SAIDA_RN.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_SN = '"+ txtDS_TENSAO_SAIDA_SN.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_TN = '"+ txtDS_TENSAO_SAIDA_TN.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_CORRENTE_SAIDA_R = '"+ txtDS_CORRENTE_SAIDA_R.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_CORRENTE_SAIDA_S = '"+ txtDS_CORRENTE_SAIDA_S.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_CORRENTE_SAIDA_T = '"+ txtDS_CORRENTE_SAIDA_T.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_INTERNO_TENSAO = '"+ txtDS_INTERNO_TENSAO.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_INTERNO_MODELO = '"+ txtDS_INTERNO_MODELO.getText().toString().replace("'", "''")+"', ");
			// On update, a VRLA selection is stored as 0 and any other selection as 1.
			cSqlBuffer.append("FL_INTERNO_TIPO = 0"+ ((radFL_INTERNO_TIPO.getCheckedRadioButtonId() == R.id.radFL_INTERNO_TIPO_VRLA) ? '0' : '1') +", ");
			// The "0" prefix makes an empty quantity field store 0.
			cSqlBuffer.append("QT_INTERNO_QTD = 0"+ txtQT_INTERNO_QTD.getText()+", ");
			cSqlBuffer.append("DS_INTERNO_DATA = '"+ txtDS_INTERNO_DATA.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_INTERNO_MARCA = '"+ txtDS_INTERNO_MARCA.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_EXTERNO_TENSAO = '"+ txtDS_EXTERNO_TENSAO.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_EXTERNO_MODELO = '"+ txtDS_EXTERNO_MODELO.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("FL_EXTERNO_TIPO = 0"+ ((radFL_EXTERNO_TIPO.getCheckedRadioButtonId() == R.id.radFL_EXTERNO_TIPO_VRLA) ? '0' : '1') +", ");
			cSqlBuffer.append("QT_EXTERNO_QTD = 0"+ txtQT_EXTERNO_QTD.getText()+", ");
			cSqlBuffer.append("DS_EXTERNO_DATA = '"+ txtDS_EXTERNO_DATA.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_EXTERNO_MARCA = '"+ txtDS_EXTERNO_MARCA.getText().toString().replace("'", "''")+"', ");

			cSqlBuffer.append("DS_MEDICAO_CARREGADOR = '"+ txtDS_MEDICAO_CARREGADOR.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_MEDICAO_RECARGA = '"+ txtDS_MEDICAO_RECARGA.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_MEDICAO_DESCARGA = '"+ txtDS_MEDICAO_DESCARGA.getText().toString().replace("'", "''")+"', ");

			cSqlBuffer.append("PE_COMISSAO = "+ getPeComissao() +", ");
			cSqlBuffer.append("PE_FLEX_BONIFICACAO = "+ getPeFlexBonificacao() +", ");
			cSqlBuffer.append("VL_DESCONTO_BOLETO = "+ getVlDescontoBoleto() +", ");

			cSqlBuffer.append("FL_CREDITO ='"+ getCreditoStr() +"', ");
			cSqlBuffer.append("FL_NEOGRID ='"+ getNeoGridStr() +"' ");

			cSqlBuffer.append(" where pedido="+cCodigo);
		}
		else
		{
			// Every column listed here must line up, one for one, with a value appended after
			// "values".
			cSqlBuffer.append("insert into PEDIDO (");
			cSqlBuffer.append("pedido,");
			cSqlBuffer.append("REGISTRO,");
			cSqlBuffer.append("CLIENTE,");
			cSqlBuffer.append("NOME, ");
			cSqlBuffer.append("PERCDESC_DOC,");
			cSqlBuffer.append("VLRDESC_DOC,");
			cSqlBuffer.append("PERCDESC,");
			cSqlBuffer.append("VLRDESC,");
			cSqlBuffer.append("PERCACRE,");
			cSqlBuffer.append("VLRACRE,");
			cSqlBuffer.append("VLRLIQUIDO,");
			cSqlBuffer.append("ESPECIE,");
			cSqlBuffer.append("CONDICAO,");
			cSqlBuffer.append("ID_DOCUMENTOSTATUS,");
			cSqlBuffer.append("SITUACAO,");
			cSqlBuffer.append("TROCA,");
			cSqlBuffer.append("NRNOTA,");
			cSqlBuffer.append("TIPOPED,");
			cSqlBuffer.append("FLTIPOPED,");
			cSqlBuffer.append("OBSV1,");
			cSqlBuffer.append("OBSV2,");
			cSqlBuffer.append("DATA,");
			cSqlBuffer.append("HORA,");
			cSqlBuffer.append("VLRFRETE,");
			cSqlBuffer.append("VLRFRETE_ITEM,");
			cSqlBuffer.append("DATAENTREGA,");
			cSqlBuffer.append("IMPRESSO,");
			cSqlBuffer.append("OPCAOSELECIONADA,");
			cSqlBuffer.append("FL_VENCIDO, ");
			cSqlBuffer.append("ID_DOC, ");
			cSqlBuffer.append("FL_DOC, ");
			cSqlBuffer.append("DS_EQUIPAMENTO, ");
			cSqlBuffer.append("DS_DEFEITO, ");
			cSqlBuffer.append("EMPRESA, ");
			cSqlBuffer.append("ENVIAR, ");
			cSqlBuffer.append("FL_SERVICO, ");
			cSqlBuffer.append("FL_STATUS, ");
			cSqlBuffer.append("FL_ENVEMAIL, ");
			cSqlBuffer.append("FL_OSINTERNA, ");
			cSqlBuffer.append("HR_HORAINI, ");
			cSqlBuffer.append("HR_HORAFIM, ");
			cSqlBuffer.append("FL_ENVEMAIL, ");
			cSqlBuffer.append("DS_SERVICOSEXECUTADOS, ");
			cSqlBuffer.append("NR_TENSAO_ENTRADA, ");
			cSqlBuffer.append("NR_TENSAO_SAIDA, ");
			cSqlBuffer.append("NR_NOMINAL, ");
			cSqlBuffer.append("NR_TENSAO_CARREGADOR, ");
			cSqlBuffer.append("NR_CORRENTESAIDA, ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_RS, ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_RT, ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_ST, ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_RN, ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_SN, ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_TN, ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_RS, ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_RT, ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_ST, ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_RN, ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_SN, ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_TN, ");
			cSqlBuffer.append("DS_CORRENTE_SAIDA_R, ");
			cSqlBuffer.append("DS_CORRENTE_SAIDA_S, ");
			cSqlBuffer.append("DS_CORRENTE_SAIDA_T, ");
			cSqlBuffer.append("DS_INTERNO_TENSAO, ");
			cSqlBuffer.append("DS_INTERNO_MODELO, ");
			cSqlBuffer.append("FL_INTERNO_TIPO, ");
			cSqlBuffer.append("QT_INTERNO_QTD, ");
			cSqlBuffer.append("DS_INTERNO_DATA, ");
			cSqlBuffer.append("DS_INTERNO_MARCA, ");
			cSqlBuffer.append("DS_EXTERNO_TENSAO, ");
			cSqlBuffer.append("DS_EXTERNO_MODELO, ");
			cSqlBuffer.append("FL_EXTERNO_TIPO, ");
			cSqlBuffer.append("QT_EXTERNO_QTD, ");
			cSqlBuffer.append("DS_EXTERNO_DATA, ");
			cSqlBuffer.append("DS_EXTERNO_MARCA, ");

			cSqlBuffer.append("DS_MEDICAO_CARREGADOR, ");
			cSqlBuffer.append("DS_MEDICAO_RECARGA, ");
			cSqlBuffer.append("DS_MEDICAO_DESCARGA, ");
			cSqlBuffer.append("PE_COMISSAO, ");
			cSqlBuffer.append("PE_FLEX_BONIFICACAO, ");
			cSqlBuffer.append("VL_DESCONTO_BOLETO, ");

			cSqlBuffer.append("ID_BEM, ");
			cSqlBuffer.append("FL_PARCELAMENTO_PROPRIO, ");
			cSqlBuffer.append("FL_CREDITO, ");
			cSqlBuffer.append("FL_NEOGRID ");

			cSqlBuffer.append(") values (");
			cSqlBuffer.append(cCodigo+",");
			cSqlBuffer.append(cCodigo+",");
			// The client comes from the Cliente singleton, so it must be loaded before a new
			// document is saved.
			cSqlBuffer.append(Cliente.getInstance().id+",");
			cSqlBuffer.append("'"+String.valueOf(Cliente.getInstance().nome).replace("'", "''")+"',");
			cSqlBuffer.append(BeeUtils.formataValorDecimalPonto(cPercDescDoc)+",");
			cSqlBuffer.append(BeeUtils.formataValorDecimalPonto(cVlrDescDoc)+",");
			cSqlBuffer.append(BeeUtils.formataValorDecimalPonto(cPercDesc)+",");
			cSqlBuffer.append(BeeUtils.formataValorDecimalPonto(cVlrDesc)+",");
			cSqlBuffer.append("0"+BeeUtils.formataValorDecimalPonto(cPercAcre)+",");
			cSqlBuffer.append("0"+BeeUtils.formataValorDecimalPonto(cVlrAcre)+",");
			cSqlBuffer.append("0"+BeeUtils.formataValorDecimalPonto(cVlrLiquido)+",");
			cSqlBuffer.append("'"+ (cTipoDoc.docTipo.equals("CSG") ? "CART" : this.cEspecie.codigo) +"',");
			cSqlBuffer.append("'"+ (cTipoDoc.docTipo.equals("CSG") ? "90" : this.cCondicao.codigo) +"',");
			cSqlBuffer.append(cStatusPersonalizado.codigo+",");
			cSqlBuffer.append("0,");
			cSqlBuffer.append("'N',");
			cSqlBuffer.append("'"+txtNota.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+cTipoDoc.descricao+"',");
			cSqlBuffer.append("'"+cTipoDoc.docTipo+"',");			
			cSqlBuffer.append("'"+txtObservacao.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("'"+txtObservacao.getText().toString().replace("'", "''")+"', ");
			// Date and time are set only on insert. Updates keep the original creation moment.
			cSqlBuffer.append("'"+BeeUtils.GetDataFormatada()+"', ");
			cSqlBuffer.append("'"+BeeUtils.GetHoraFormatadaHM()+"', ");
			cSqlBuffer.append("0"+BeeUtils.formataValorDecimalPonto(cVlrFrete)+",");
			cSqlBuffer.append("0"+nTotalFrete+",");			
	   		cSqlBuffer.append("'"+btnDataEntrega.getText().toString()+"',");
	   		cSqlBuffer.append("'N',");
	   		cSqlBuffer.append("0,");
	   		cSqlBuffer.append("'N',");
			cSqlBuffer.append(String.valueOf(cTipoDoc.idDoc)+",");
			cSqlBuffer.append("'"+cTipoDoc.doc+"',");
			cSqlBuffer.append("'"+txtConfig.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDefeito.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append(String.valueOf(this.idEmpresa) + ", ");
	   		cSqlBuffer.append("'S', ");
	   		cSqlBuffer.append("'N', ");
	   		cSqlBuffer.append("'"+flStatus+"', ");
			cSqlBuffer.append("'"+flEnvEmail+"', ");
			cSqlBuffer.append("'"+flOsInterna+"', ");
			cSqlBuffer.append("'"+horaIni+"', ");
			cSqlBuffer.append("'"+horaFim+"', ");
			cSqlBuffer.append("'S', ");
			cSqlBuffer.append("'"+txtServicoExecutado.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("'"+txtTensaoEntrada.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtTensaoSaida.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtNominal.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtTensaoCarregador.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtCorrenteSaida.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_ENTRADA_RS.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_ENTRADA_RT.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_ENTRADA_ST.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_ENTRADA_RN.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_ENTRADA_SN.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_ENTRADA_TN.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_SAIDA_RS.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_SAIDA_RT.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_SAIDA_ST.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_SAIDA_RN.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_SAIDA_SN.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_SAIDA_TN.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_CORRENTE_SAIDA_R.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_CORRENTE_SAIDA_S.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_CORRENTE_SAIDA_T.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_INTERNO_TENSAO.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_INTERNO_MODELO.getText().toString().replace("'", "''")+"',");
			// On insert, a VRLA selection is stored as 1 and any other selection as 2.
			cSqlBuffer.append("0"+((radFL_INTERNO_TIPO.getCheckedRadioButtonId() == R.id.radFL_INTERNO_TIPO_VRLA) ? '1' : '2')+",");
			cSqlBuffer.append("0"+txtQT_INTERNO_QTD.getText().toString()+",");
			cSqlBuffer.append("'"+txtDS_INTERNO_DATA.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_INTERNO_MARCA.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_EXTERNO_TENSAO.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_EXTERNO_MODELO.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("0"+((radFL_EXTERNO_TIPO.getCheckedRadioButtonId() == R.id.radFL_EXTERNO_TIPO_VRLA) ? '1' : '2')+",");
			cSqlBuffer.append("0"+txtQT_EXTERNO_QTD.getText().toString()+",");
			cSqlBuffer.append("'"+txtDS_EXTERNO_DATA.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_EXTERNO_MARCA.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_MEDICAO_CARREGADOR.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_MEDICAO_RECARGA.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_MEDICAO_DESCARGA.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append(getPeComissao() +",");
			cSqlBuffer.append(getPeFlexBonificacao() +",");
			cSqlBuffer.append(getVlDescontoBoleto() +",");
			cSqlBuffer.append("'"+ idEquipamento +"', ");
			cSqlBuffer.append("'" + getParcelamentoProprioStr() + "', ");
			cSqlBuffer.append("'" + getCreditoStr() + "', ");
			cSqlBuffer.append("'" + getNeoGridStr() + "'");
			cSqlBuffer.append(")");
		}
		// The SQL is run first and the existence cursor is closed afterwards.
		BeeUtils.execSQL(db_r3,cSqlBuffer);
		BeeUtils.closeCursor(jCursor);
		// Once the new code is adopted, later saves on this screen find the row and take the
		// UPDATE path instead of inserting again.
		if (this.cCodigoNovo == "Novo")
		{
			this.cCodigoNovo=cCodigo;
			if (this.cCodigoPedido==null || this.cCodigoPedido=="Novo")
				this.cCodigoPedido=this.cCodigoNovo;
		}
		
		//Verifica se a quantidade de parcelas é maior que 0, caso tenha parcelas e o valor da venda foi alterado, então exige atualização dessas parcelas
		if ( !(cTipoDoc.docTipo.equals("TRC")) && BeeUtils.verificaSeInteiroERetorna(this.cPedidoExt) == 0) {
			String cSqlParcelaVerifica = "select count(PARCELA) COUNT from PARCELA where PEDIDO = " + cCodigo;
			Cursor cQtdParcelaVerifica = db_r3.rawQuery(cSqlParcelaVerifica, null);
			
			// A count query always returns one row, so this really depends on the count read
			// below.
			if (cQtdParcelaVerifica.getCount() > 0 ) {
				//Buscando a quantidade total de parcelas geradas no BD
				cQtdParcelaVerifica.moveToFirst();
				int totalParcelaVerificada = cQtdParcelaVerifica.getInt(cQtdParcelaVerifica.getColumnIndex("COUNT"));
				
				//Caso seja maior que 0 é necessário realizar a verificação
				if (totalParcelaVerificada > 0) {
					cSqlParcelaVerifica = "select (VLRLIQUIDO - (SELECT ROUND(SUM(VLRPARCELA), 2) FROM PARCELA WHERE PEDIDO = " + cCodigo + ")) " +
										  "AS VALOR from PEDIDO where PEDIDO = " + cCodigo;
					Cursor cVlrParcela = db_r3.rawQuery(cSqlParcelaVerifica, null);
					
					cVlrParcela.moveToFirst();
					double vlrLiquido = cVlrParcela.getDouble(cVlrParcela.getColumnIndex("VALOR"));
					
					/**
					 * Caso o valor do pedido seja alterado, após ter gerado as parcelas, as parcelas seram apagadas já que tiveram o seu valor alterado
					 */
					if (vlrLiquido != 0.0) {
						db_r3.execSQL("DELETE FROM PARCELA WHERE PEDIDO = " + cCodigo);
						BeeMsg.showToast(this.getActivity(), "O valor da venda foi alterado!\nFavor, verificar parcelamento personalizado novamente.");
					}
					cVlrParcela.close();
				}
			}
			cQtdParcelaVerifica.close();
		}

		// The signature image is stored in its own update, through ContentValues, because a byte
		// array cannot be joined into the SQL text. This only happens for a positive numeric code.
		if (BeeUtils.verificaSeInteiroERetorna(cCodigo)>0)
		{
			ContentValues valuesImagem = new ContentValues();
			if(this.byteCli != null)
			{
				valuesImagem.put("IM_ASSCLIENTE", this.byteCli);
			}
			if(valuesImagem.size() > 0 )
			{
				BeeDB.getDB3().update("pedido", valuesImagem, "pedido = " + cCodigo, null);
			}
		}
		
		// After a successful save, participants are refreshed and the send flag is reset, so the
		// next save leaves ENVIAR unchanged unless flSalvar is set again.
		ShowParticipante();
		this.flSalvar=false;

		return true;
	}

    public void excluiDevolucaoItens() {
        // Undoes the return on this item alone: qt_devolvido goes back into saldo and then becomes
        // zero. The grade and serial filters are added only when aryParams[2] or aryParams[11]
        // holds an integer. Otherwise every row of this product on the order is matched.
        db_r3.execSQL("update pedidoitem set  saldo = (coalesce(saldo,0) + coalesce(qt_devolvido,0)) ,qt_devolvido = 0 where PEDIDO = " + cCodigoPedido + " and  CODIGO = " + cCodigoItem + (BeeUtils.verificaSeInteiro(aryParams[2]) ? " AND  ID_ITEMGRADE = " + aryParams[2] : "") + (BeeUtils.verificaSeInteiro(aryParams[11]) ? " AND ID_ITEMSERIAL = " + aryParams[11] : ""));
        // Counts the items of the whole order that still have a return. The order header must
        // follow every item, not only the one just cleared.
        Cursor cursorEnviar = BeeUtils.getCursor("select count(codigo) as num from pedidoitem where pedido = " + cCodigoPedido + " and qt_devolvido > 0", db_r3);
        if (cursorEnviar != null) {
            // A count above zero marks the order 'D' with fl_devolucao and enviar set to 'S'. Zero
            // sets it back to 'F' and 'N'. OPCAOSELECIONADA is 3 in both cases. If the cursor is
            // null, the header is left as it was.
            db_r3.execSQL("update pedido set  fl_status = " + (BeeUtils.getCursorInt(cursorEnviar, "num") > 0 ? "'D' " : "'F' ") + " ,fl_devolucao = " + (BeeUtils.getCursorInt(cursorEnviar, "num") > 0 ? "'S' " : "'N' ") + " ,enviar = " + (BeeUtils.getCursorInt(cursorEnviar, "num") > 0 ? "'S' " : "'N' ") + " ,OPCAOSELECIONADA = 3 where PEDIDO = " + cCodigoPedido);
            cursorEnviar.close();
        }

        // The dialog is closed before the order is loaded again, so the screen shows the values
        // just written.
        dialogDevolucao.dismiss();
        AbrePedido();

    }

    public void gravarDevolucaoItens() {
        // Stores the chosen return quantity and moves the stock back to the balance. The previous
        // qt_devolvido is added back to saldo before nQtdeDev is taken off, so saving the same
        // item twice does not take the quantity off twice. Example: saldo 7 and qt_devolvido 3,
        // saving 5 gives saldo 5 and qt_devolvido 5.
        db_r3.execSQL("update pedidoitem set  saldo = ((coalesce(qt_devolvido,0) + coalesce(saldo,0)) - " + nQtdeDev + ") ,qt_devolvido = " + nQtdeDev + " ,ID_PEDIDO_ORIGEM = (select id_pedido_ext from pedido p where p.pedido = pedidoitem.pedido)," + "ID_PEDIDO_ITEM_ORIGEM = id_pedidoitem" + " where PEDIDO = " + cCodigoPedido + " and  CODIGO = " + cCodigoItem + (BeeUtils.verificaSeInteiro(aryParams[2]) ? " AND  ID_ITEMGRADE = " + aryParams[2] : "") + (BeeUtils.verificaSeInteiro(aryParams[11]) ? " AND ID_ITEMSERIAL = " + aryParams[11] : ""));
        // Same header recount as when a return is removed. The order stays in 'D' while any item
        // has qt_devolvido above zero.
        Cursor cursorEnviar = BeeUtils.getCursor("select count(codigo) as num from pedidoitem where pedido = " + cCodigoPedido + " and qt_devolvido > 0", db_r3);
        if (cursorEnviar != null) {
            db_r3.execSQL("update pedido set  fl_status = " + (BeeUtils.getCursorInt(cursorEnviar, "num") > 0 ? "'D' " : "'F' ") + " ,fl_devolucao = " + (BeeUtils.getCursorInt(cursorEnviar, "num") > 0 ? "'S' " : "'N' ") + " ,enviar = " + (BeeUtils.getCursorInt(cursorEnviar, "num") > 0 ? "'S' " : "'N' ") + " ,OPCAOSELECIONADA = 3 where PEDIDO = " + cCodigoPedido);
            cursorEnviar.close();
        }
        dialogDevolucao.dismiss();
        AbrePedido();
    }

    /**
     * Builds the return dialog for the item chosen in aryParams. Here aryParams[4] is the quantity
     * already returned, aryParams[6] the balance, aryParams[5] the ordered quantity and
     * aryParams[0] the description.
     */
    public void devolucaoItens() {
        util utilMsg = new util();
        // A sale that is past due cannot take a return, so the dialog is never opened.
        if (bolPedVencido) {
            utilMsg.showmessage(getActivity(), "ATENÇÃO", "Venda vencida, não será possível fazer a devolução!");
            return;
        }

        dialogDevolucao = new Dialog(cnt);
        dialogDevolucao.setTitle("Devolução");
        dialogDevolucao.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDevolucao.setContentView(R.layout.activity_pedidoitem_devolucao_dialog);

        TextView lblDescItem = (TextView) dialogDevolucao.findViewById(R.id.lblDescItemDev);
        TextView lblQtdePed = (TextView) dialogDevolucao.findViewById(R.id.lblQtdePedDev);
        lblSaldoDev = (TextView) dialogDevolucao.findViewById(R.id.lblSaldoDev);
        btnMenosQtdeDev = (Button) dialogDevolucao.findViewById(R.id.btnMenosQtdeDev);
        btnQtdeDevAtual = (Button) dialogDevolucao.findViewById(R.id.btnQtdeDevAtual);
        btnMaisQtdeDev = (Button) dialogDevolucao.findViewById(R.id.btnMaisQtdeDev);
        Button btnIgnorar = (Button) dialogDevolucao.findViewById(R.id.btnIgnorar);
        Button btnExcluir = (Button) dialogDevolucao.findViewById(R.id.btnExcluir);
        Button btnGravar = (Button) dialogDevolucao.findViewById(R.id.btnGravar);

        // The button ids are set to HANDLE ordinals so that one shared handler can tell the clicks
        // apart. Each ordinal therefore has to stay unique across the dialogs that use the
        // handler.
        btnMenosQtdeDev.setId(HANDLE.qtdeMenosValorDevolucao.ordinal());
        btnMenosQtdeDev.setOnClickListener(handler);
        btnQtdeDevAtual.setId(HANDLE.qtdeAtualValorDevolucao.ordinal());
        btnQtdeDevAtual.setOnClickListener(handler);
        btnMaisQtdeDev.setId(HANDLE.qtdeMaisValorDevolucao.ordinal());
        btnMaisQtdeDev.setOnClickListener(handler);

        // An empty or null text counts as zero returned.
        if (aryParams[4] != null && !aryParams[4].equals("")) {
            nQtdeDev = BeeUtils.stringToFloatUSA(aryParams[4]);
        } else {
            nQtdeDev = 0.0F;
        }

        if (aryParams[6] != null && !aryParams[6].equals("")) {
            nQtdeSaldo = BeeUtils.stringToFloatUSA(aryParams[6]);
        } else {
            nQtdeSaldo = 0.0F;
        }

        lblDescItem.setText(aryParams[0]);
        // Double.valueOf throws if aryParams[5] is null or not a number.
        lblQtdePed.setText(BeeUtils.formataNumeroVendaQtde(Double.valueOf(aryParams[5])));

        btnIgnorar.setId(HANDLE.ignorarDevolucao.ordinal());
        btnIgnorar.setOnClickListener(handler);
        btnGravar.setId(HANDLE.gravarDevolucao.ordinal());
        btnGravar.setOnClickListener(handler);
        btnExcluir.setId(HANDLE.excluirDevolucao.ordinal());
        btnExcluir.setOnClickListener(handler);
        // Removing a return only makes sense when part of the item has already been returned.
        btnExcluir.setEnabled(nQtdeDev > 0 ? true : false);
        desabGravarDev();
        dialogDevolucao.show();
    }

    /**
     * Builds the exchange dialog. It reuses the same aryParams slots as the return dialog.
     */
    public void trocarItens() {
        dialogTroca = new Dialog(cnt);
        dialogTroca.setTitle("Trocar Item");
        dialogTroca.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTroca.setContentView(R.layout.activity_pedidoitem_troca_dialog);

        TextView lblDescItem = (TextView) dialogTroca.findViewById(R.id.lblDescItemTro);
        TextView lblQtdePed = (TextView) dialogTroca.findViewById(R.id.lblQtdePedTro);
        lblSaldoTro = (TextView) dialogTroca.findViewById(R.id.lblSaldoTro);
        btnMenosQtdeTro = (Button) dialogTroca.findViewById(R.id.btnMenosQtdeTro);
        btnQtdeTroAtual = (Button) dialogTroca.findViewById(R.id.btnQtdeTroAtual);
        btnMaisQtdeTro = (Button) dialogTroca.findViewById(R.id.btnMaisQtdeTro);
        Button btnIgnorar = (Button) dialogTroca.findViewById(R.id.btnIgnorar);
        btnIncItem = (Button) dialogTroca.findViewById(R.id.btnIncluirItens);

        btnMenosQtdeTro.setId(HANDLE.totalMenosValorTroca.ordinal());
        btnMenosQtdeTro.setOnClickListener(handler);
        btnQtdeTroAtual.setId(HANDLE.totalAtualValorTroca.ordinal());
        btnQtdeTroAtual.setOnClickListener(handler);
        btnMaisQtdeTro.setId(HANDLE.totalMaisValorTroca.ordinal());
        btnMaisQtdeTro.setOnClickListener(handler);

        if (aryParams[4] != null && !aryParams[4].equals("")) {
            nQtdeTro = BeeUtils.stringToFloatUSA(aryParams[4]);
        } else {
            nQtdeTro = 0.0F;
        }

        if (aryParams[6] != null && !aryParams[6].equals("")) {
            // Unlike the return dialog, the balance shown here already has the current exchange
            // quantity taken off. Example: balance 10 and exchange 2 show 8.
            nQtdeSaldo = BeeUtils.stringToFloatUSA(aryParams[6]) - nQtdeTro;
        } else {
            nQtdeSaldo = 0.0F;
        }

        lblDescItem.setText(aryParams[0]);
        lblQtdePed.setText(BeeUtils.formataNumeroVendaQtde(Double.valueOf(aryParams[5])));

        btnIgnorar.setId(HANDLE.ignorarTroca.ordinal());
        btnIgnorar.setOnClickListener(handler);
        btnIncItem.setId(HANDLE.incrementaItem.ordinal());
        btnIncItem.setOnClickListener(handler);
        // Fills the quantity labels before the dialog is shown.
        qtdeTroca();
        dialogTroca.show();
    }

    public void AlteraItem() {
        AlteraItem(false);
    }

    public void AlteraItem(boolean excluir) {
        // With option 4 selected, the document type is switched to "TRC" before it is copied into
        // the bundle. This change stays on the shared cTipoDoc.
        if (opcaoSelecionada == 4){ // opção de troca
            cTipoDoc.docTipo = "TRC";
        }
        // Hands the whole order context to PedidoItemx to edit one item. Most quantity and value
        // keys go blank or zero, so that screen reloads them itself.
        Bundle bundle = new Bundle();
        bundle.putBoolean("EDITANDOITEM", true);
        bundle.putBoolean("OPE_EXCLUIR", excluir);
        bundle.putSerializable("CONFIG", xconfig);
        bundle.putString("CCODIGOPRODCLICK", String.valueOf(cCodigoItem));
        bundle.putString("CNOMEPRODCLICK", "");
        bundle.putString("CVALOR1", "");
        bundle.putString("CVALOR2", "");
        bundle.putString("CDIGITAPEDIDO", "S");
        bundle.putString("CPEDPEDIDO", cCodigoNovo);
        bundle.putString("CPEDCLIENTE", Cliente.getInstance().id);
        bundle.putString("CPEDNOME", Cliente.getInstance().nome);
        bundle.putString("CPEDESPECIE", cEspecie.codigo);
        bundle.putString("CPEDCONDICAO", cCondicao.codigo);
        bundle.putString("CPEDOBSV1", txtObservacao.getText().toString());
        bundle.putString("CPEDOBSV2", "");
        bundle.putString("CITEMCODIGO", String.valueOf(cCodigoItem));
        bundle.putString("CITEMDESCRICAO", "");
        bundle.putString("CITEMUNIDADE", cUnidadeItem);
        bundle.putString("CITEMEMBALAGEM", cUnidadeItem);
        bundle.putString("CITEMQE", "");
        bundle.putInt("NITEMQE", 0);
        bundle.putString("CITEMQTDE", "");
        bundle.putString("CITEMVALOR", "");
        bundle.putInt("NQTDEITEM", 0);
        bundle.putInt("NVALORITEM", 0);
        bundle.putInt("NVALOR1ITEM", 0);
        bundle.putInt("NVALOR2ITEM", 0);
        bundle.putString("CTIPOPED", btnTipoDocto.getTag().toString());
        bundle.putString("CTIPODOC", cTipoDoc.docTipo);
        bundle.putString("CENVIAR", "S");
        bundle.putString("CNRNOTA", txtNota.getText().toString());
        bundle.putBoolean("LPEDIDOVER", false);
        bundle.putInt("CTIPOPRECO", 5);
        bundle.putString("DATAENTREGA", btnDataEntrega.getText().toString());
        bundle.putDouble("VLRTOTALPEDIDO", nValorTotal);
        bundle.putString("CODIGOESTOQUE", aryParams[1]);
        bundle.putString("CODIGOITEMGRADE", aryParams[2]);
        bundle.putString("CODIGOITEMSERIAL", aryParams[11]);
        bundle.putString("CODIGOBARRASERIAL", aryParams[12]);
        bundle.putString("CODIGOPEDIDOITEM", aryParams[3]);
        // The same aryParams[3] goes under both CODIGOPEDIDOITEM and PEDIDOITEM.
        bundle.putString("PEDIDOITEM", aryParams[3]);
        bundle.putString("PEDIDOITEMORIGEM", aryParams[8]);
        bundle.putString("QTDTROCA", aryParams[5]);
        bundle.putInt("OPCAOSELECIONADA", opcaoSelecionada);
        // perfDesc runs before the bundle is read so that nItemPerfilDesconto holds a current
        // value.
        perfDesc();
        // com comprepronto marcado o perfil de desconto vai como -1
        bundle.putFloat("CPERFILDESCONTO", BeeTnc.isComprePronto() ? -1f :nItemPerfilDesconto);
        bundle.putInt("ID_EMPRESA", idEmpresa);
        bundle.putBoolean("FL_REGRA_PERFILDESCONTO", flRegraPerFilDesconto);
        bundle.putBoolean("FL_ALTERA_VALOR_SEM_DESC", flAlteraValorSemDesconto);
        bundle.putInt("ID_DOC",cTipoDoc.idDoc);
        bundle.putString("FL_DOC",cTipoDoc.doc);
        bundle.putInt("ID_BEM", idEquipamento);
        bundle.putString("FL_PARCELAMENTO_PROPRIO", getParcelamentoProprioStr());
        bundle.putString("FL_CREDITO",getCreditoStr());
        bundle.putString("FL_NEOGRID",getNeoGridStr());
        bundle.putString("TABELAPRECO", aryParams[13]);
        bundle.putString("CTRLSALDO", cTipoDoc.ctrlSaldo);
        // The item screen is opened with request code 1.
        BeeUtils.navegacao(PedidoItemx.class, bundle, true, this, 1);
        // Editing stays off until the item screen returns, which blocks a second click from
        // opening it again.
        enabledEditar = false;
    }

    /**
     * Loads the priority only once. Any value that is not null, including the default, is kept
     * until the field is cleared.
     */
    private void loadPerfilDescontoPrioridade() {
        if (mDsPrioridade == null) {
            mDsPrioridade = BeeUtils.getParamEmpresaStr("DS_PRIORIDADEPERFILDESCONTO", db_r3Att, idEmpresa);
            // prioridade padrão quando a empresa não define uma
            if (BeeUtils.verificaVazio(mDsPrioridade)) {
                mDsPrioridade = "VNDTPCCLIITEEMP";
            }
        }
    }
	
	/**
	 * Works out the item's discount limit into nItemPerfilDesconto, then builds the totals dialog
	 * and enables or disables its discount controls depending on that limit.
	 */
	private void perfDesc() {
		Cursor rs = null;
		float nDescontoParam;
		float nPerFilDesconto;
		boolean lDescEmpresa;

		lDescEmpresa = BeeUtils.getParamEmpresaBol("FL_DESCONTODIRETO", "S",
				db_r3Att);
		nDescontoParam = -1;
		if (lDescEmpresa)
			nDescontoParam = BeeUtils.getParamEmpresaFloat(
					"PE_DESCONTO_PRODUTO", db_r3Att);
		// -1 is the sentinel for "no discount limit". The button enabling at the end of this
		// method tests for exactly this value.
		nItemPerfilDesconto = -1;
		// The client profile is the starting limit. When the profile rule is on, only clients
		// flagged for direct discount match. With no row, the limit stays -1.
		rs = BeeUtils.getCursor(
				"select perfildesconto from CLIENTES where "
						+ (flRegraPerFilDesconto ? "fl_descontodireto = 'S' and "
								: "") + " codigo= 0"
						+ Cliente.getInstance().id, db_r3Att);
		if (rs != null)
			if (!rs.isAfterLast()) {
				rs.moveToFirst();
				nItemPerfilDesconto = rs.getFloat(rs
						.getColumnIndex("PERFILDESCONTO"));
			}
		BeeUtils.closeCursor(rs);

		// desconto da tabela de preço
		if (BeeUtils.tabelaExiste(db_r3Att, "produtos_tabpreco")) {
			rs = BeeUtils
					.getCursor(
							"select * from produtos_tabpreco tbpc where tbpc.item = "
									+ cCodigoItem
									+ " and exists(select 1 from produtos_tabpreco_pes tbpcp where tbpcp.tabelapreco = tbpc.tabelapreco and tbpcp.pessoa = "
									+ Cliente.getInstance().id + ")", db_r3Att);
			// When the item has a price-table row linked to the client, its PERFILDESCONTO
			// replaces the client profile value. Only the first row is used.
			if (!rs.isAfterLast()) {
				rs.moveToFirst();
				if (!rs.isAfterLast()) {
					nPerFilDesconto = rs.getFloat((rs
							.getColumnIndex("PERFILDESCONTO")));
					nItemPerfilDesconto = nPerFilDesconto;
					rs.moveToNext();
				}
			}
			BeeUtils.closeCursor(rs);
		}

		if (flRegraPerFilDesconto) {
			// Under the profile rule, the company parameter can only raise the item limit, never
			// lower it. It is -1 when direct discount is off, so it has no effect then.
			if (nDescontoParam > nItemPerfilDesconto)
				nItemPerfilDesconto = nDescontoParam;

			if (cCodigoPedido != null && !cCodigoPedido.equalsIgnoreCase("NOVO")) {
				rs = BeeUtils
						.getCursor(
								"select avg(PERCDESC) as PERCDESC from pedidoitem where pedido= 0"
										+ cCodigoPedido
										+ " and PERCDESC > 0", db_r3);
				if (BeeUtils.getCursorValido(rs))
					nItemPerfilDesconto -= rs.getFloat(rs
							.getColumnIndex("PERCDESC"));
				BeeUtils.closeCursor(rs);
			}
		}

		if (flRegraPerFilDesconto && (BeeTnc.isComprePronto() || BeeTnc.isAgroMoura())) {
			loadPerfilDescontoPrioridade();
			String query = "select id_perfildesconto, perfildesconto, fl_descontodireto from CLIENTES where codigo=0" + Cliente.getInstance().id;
			rs = db_r3Att.rawQuery(query, null);
			if (!rs.isAfterLast()) {
				rs.moveToFirst();
				mIdDescontoPessoa = rs.getInt(rs.getColumnIndex("ID_PERFILDESCONTO"));
				mLimitePercentualDescontoPessoa = rs.getFloat(rs.getColumnIndex("PERFILDESCONTO"));
				// The -1 check is made before clamping, so a stored -1 means "no limit" and is
				// then clamped to 0. Any other negative value counts as a limit and also becomes
				// 0.
				isLimiteDescontoPessoa = mLimitePercentualDescontoPessoa != -1;
				mDescontoAutomaticoPessoa = "S".equals(rs.getString(rs.getColumnIndex("FL_DESCONTODIRETO")));
				// Range do desconto
				if (mLimitePercentualDescontoPessoa > 100) mLimitePercentualDescontoPessoa = 100;
				else if (mLimitePercentualDescontoPessoa < 0) mLimitePercentualDescontoPessoa = 0;
			}
			rs.close();

			mIdDescontoVendedor = BeeUtils.getParamEmpresaInt("ID_PERFILDESCONTO", db_r3Att);
			mLimitePercentualDescontoVendedor = BeeUtils.getParamEmpresaFloat("PE_DESCONTO_PRODUTO", db_r3Att);
			// Any value above -1 counts as a defined limit, including 0. The value is then clamped
			// to the range 0 to 100, for example 150 becomes 100.
			isLimiteDescontoVendedor = mLimitePercentualDescontoVendedor > -1;
			mDescontoAutomaticoVendedor = BeeUtils.getParamEmpresaBol("FL_DESCONTODIRETO", "S", db_r3Att);
			// Range do desconto
			if (mLimitePercentualDescontoVendedor > 100) mLimitePercentualDescontoVendedor = 100;
			else if (mLimitePercentualDescontoVendedor < 0) mLimitePercentualDescontoVendedor = 0;

			// The priority rule replaces every value computed above. If no listed source has a
			// limit, the result stays -1 and the discount buttons are disabled.
			nItemPerfilDesconto = -1;
			// a primeira origem da prioridade que tiver limite definido fornece o desconto
			for (int i = 0; i < 4; i++) {
				// mDsPrioridade is read as four consecutive three-character codes, so it must be
				// at least 12 characters long or substring throws. Codes other than VND and CLI
				// are skipped without effect.
				switch (mDsPrioridade.substring(i * 3, (i * 3) + 3)) {
					case "VND":
						if (isLimiteDescontoVendedor) {
							nItemPerfilDesconto = (float) mLimitePercentualDescontoVendedor;
							// Setting i to 4 ends the for loop, because break here only leaves the
							// switch. The first source in priority order that has a limit wins,
							// even if a later one is larger.
							i = 4;
						}
						break;
					case "CLI":
						if (isLimiteDescontoPessoa) {
							nItemPerfilDesconto = (float) mLimitePercentualDescontoPessoa;
							i = 4;
						}
						break;
				}
			}
		}

		if (dialogTotais != null) dialogTotais = null;

		// A new dialog is built on every call. The buttons and layouts below are looked up again,
		// so these fields always refer to the current dialog.
		dialogTotais = new Dialog(cnt);
		dialogTotais.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogTotais.setContentView(R.layout.activity_pedidocadform_dialog);

		lntLayoutDescontoTotal = (LinearLayout) dialogTotais.findViewById(R.id.LayoutDescontoTotal);
		lntLayoutValorDescontoTotal = (LinearLayout) dialogTotais.findViewById(R.id.LayoutValorDescontoTotal);

		// Without the profile rule, the total-discount rows are hidden.
		if (!flRegraPerFilDesconto) {
			lntLayoutDescontoTotal.setVisibility(View.GONE);
			lntLayoutValorDescontoTotal.setVisibility(View.GONE);
		}

		btnMenosDescTotal = (Button) dialogTotais.findViewById(R.id.btnMenosDescTotal);
		btnDescTotalAtual = (Button) dialogTotais.findViewById(R.id.btnDescAtualTotal);
		btnMaisDescTotal = (Button) dialogTotais.findViewById(R.id.btnMaisDescTotal);
		btnMenosDesc = (Button) dialogTotais.findViewById(R.id.btnMenosDesc);
		btnDescAtual = (Button) dialogTotais.findViewById(R.id.btnDescAtual);
		btnMaisDesc = (Button) dialogTotais.findViewById(R.id.btnMaisDesc);
		btnAcreMenos = (Button) dialogTotais.findViewById(R.id.btnMenosValorAcre);
		btnAcreValor = (Button) dialogTotais.findViewById(R.id.btnValorAtualAcre);
		btnAcreMais = (Button) dialogTotais.findViewById(R.id.btnMaisValorAcre);
		pnlCreditoCliente = (LinearLayout) dialogTotais.findViewById(R.id.LayoutAlteraValorCred);
		btnCredMenos = (Button) dialogTotais.findViewById(R.id.btnMenosValorCred);
		btnCredValor = (Button) dialogTotais.findViewById(R.id.btnValorAtualCred);
		btnCredMais = (Button) dialogTotais.findViewById(R.id.btnMaisValorCred);
		btnMenosValorDescTotal = (Button) dialogTotais.findViewById(R.id.btnMenosValorDescTotal);
		btnValorDescTotalAtual = (Button) dialogTotais.findViewById(R.id.btnValorDescAtualTotal);
		btnMaisValorDescTotal = (Button) dialogTotais.findViewById(R.id.btnMaisValorDescTotal);
		btnMenosValorDesc = (Button) dialogTotais.findViewById(R.id.btnMenosValorDesc);
		btnValorDescAtual = (Button) dialogTotais.findViewById(R.id.btnValorDescAtual);
		btnMaisValorDesc = (Button) dialogTotais.findViewById(R.id.btnMaisValorDesc);
		btnMenosValor = (Button) dialogTotais.findViewById(R.id.btnMenosValor);
		btnValorAtual = (Button) dialogTotais.findViewById(R.id.btnValorAtual);
		btnMaisValor = (Button) dialogTotais.findViewById(R.id.btnMaisValor);

		if (nItemPerfilDesconto == -1)
			btnValorDescAtual.setEnabled(false);
		else
			btnValorDescAtual.setEnabled(true);
		if (nItemPerfilDesconto == -1)
			btnMenosValorDesc.setEnabled(false);
		else
			btnMenosValorDesc.setEnabled(true);

		if (nItemPerfilDesconto == -1)
			btnDescAtual.setEnabled(false);
		else
			btnDescAtual.setEnabled(true);
		if (nItemPerfilDesconto == -1)
			btnMenosDesc.setEnabled(false);
		else
			btnMenosDesc.setEnabled(true);

		if (nItemPerfilDesconto == -1)
			btnMaisValorDesc.setEnabled(false);
		else
			btnMaisValorDesc.setEnabled(true);
		if (nItemPerfilDesconto == -1)
			btnMaisDesc.setEnabled(false);
		else
			btnMaisDesc.setEnabled(true);

	}

	/**
	 * Fills cTipoDoc with the EMPRESA_DOC row for the current company whose description equals
	 * cTipoDoc.descricao. The document type filter depends on opcaoSelecionada: 2 means CSG stock,
	 * 4 means TRC, 3 means DTR, and any other value excludes TRC and DTR.
	 */
	public void carregaTipoDoc() {
		String sql;
		Cursor rsTipoDoc = null;
		try {
			// The minimum billing column is selected only when the table has it. Otherwise
			// valorMinimo falls back to 0 below.
			if (BeeUtils.campoExiste(db_r3Att, "EMPRESA_DOC", "VL_MINIMO_FATURAMENTO")) {
				sql = "select ID_DOC, FL_DOC ,FL_DOC_TIPO ,FL_BLOQUEAR ,FL_BLOQUEAR_AVISTA ,DS_DESCRICAO "
						+ ",FL_TIPO_ESTOQUE,ID_LOCAL_ESTOQUE ,FL_PERMITE_BOLETO ,FL_CONTROLA_SALDO_ESTOQUE, ID_FORMA_PGTO, DS_FORMA_PAGTO, DS_FORMA_PGTO_DIAS"
						+ ",VL_MINIMO_FATURAMENTO"
						+ " from EMPRESA_DOC";
			} else {
				sql = "select ID_DOC, FL_DOC ,FL_DOC_TIPO ,FL_BLOQUEAR ,FL_BLOQUEAR_AVISTA ,DS_DESCRICAO "
						+ ",FL_TIPO_ESTOQUE,ID_LOCAL_ESTOQUE ,FL_PERMITE_BOLETO ,FL_CONTROLA_SALDO_ESTOQUE, ID_FORMA_PGTO, DS_FORMA_PAGTO, DS_FORMA_PGTO_DIAS"
						+ " from EMPRESA_DOC";
			}
			if (opcaoSelecionada == 2) {
				rsTipoDoc = db_r3Att.rawQuery(sql
						+ " where FL_TIPO_ESTOQUE = 'CSG'"
						+ " and ID_EMPRESA = " + idEmpresa, null);
			} else {
				rsTipoDoc = db_r3Att.rawQuery(sql
						+ " where FL_TIPO_ESTOQUE <> 'CSG'"
						+ " and ID_EMPRESA = " + idEmpresa + " "
						+ (opcaoSelecionada == 4 ? "AND FL_DOC = 'TRC' "
						: (opcaoSelecionada == 3 ? "AND FL_DOC = 'DTR' "
						: "AND FL_DOC <> 'TRC' AND FL_DOC <> 'DTR' ")), null);
			}
			rsTipoDoc.moveToFirst();
			while (!rsTipoDoc.isAfterLast()) {
				// Rows are matched by description text. If no row matches, cTipoDoc keeps its
				// previous values, but the especie, condicao and status setters still run.
				if (!cTipoDoc.descricao.equals(rsTipoDoc.getString(rsTipoDoc.getColumnIndex("DS_DESCRICAO")))) {
					rsTipoDoc.moveToNext();
					continue;
				}
				cTipoDoc.descricao = rsTipoDoc.getString(rsTipoDoc.getColumnIndex("DS_DESCRICAO"));

				cTipoDoc.idDoc = rsTipoDoc.getInt(rsTipoDoc.getColumnIndex("ID_DOC"));
				cTipoDoc.doc = rsTipoDoc.getString(rsTipoDoc.getColumnIndex("FL_DOC"));
				cTipoDoc.docTipo = rsTipoDoc.getString(rsTipoDoc.getColumnIndex("FL_DOC_TIPO"));
				cTipoDoc.ctrlSaldo = rsTipoDoc.getString(rsTipoDoc.getColumnIndex("FL_CONTROLA_SALDO_ESTOQUE"));
				cTipoDoc.tipoEstoque = rsTipoDoc.getString(rsTipoDoc.getColumnIndex("FL_TIPO_ESTOQUE"));
				cTipoDoc.codEstoque = rsTipoDoc.getInt(rsTipoDoc.getColumnIndex("ID_LOCAL_ESTOQUE"));
				cTipoDoc.permiteBoleto = "S".equals(rsTipoDoc.getString(rsTipoDoc.getColumnIndex("FL_PERMITE_BOLETO")));
				cTipoDoc.bloquearAVista = "S".equals(rsTipoDoc.getString(rsTipoDoc.getColumnIndex("FL_BLOQUEAR_AVISTA")));
				cTipoDoc.codFormaPagto = rsTipoDoc.getInt(rsTipoDoc.getColumnIndex("ID_FORMA_PGTO"));
				cTipoDoc.especie = rsTipoDoc.getString(rsTipoDoc.getColumnIndex("DS_FORMA_PAGTO"));
				cTipoDoc.condicao = rsTipoDoc.getString(rsTipoDoc.getColumnIndex("DS_FORMA_PGTO_DIAS"));
				// getColumnIndex returns -1 when the column was not selected, which happens with
				// the older schema.
				cTipoDoc.valorMinimo = rsTipoDoc.getColumnIndex("VL_MINIMO_FATURAMENTO") == -1
						? 0F : rsTipoDoc.getFloat(rsTipoDoc.getColumnIndex("VL_MINIMO_FATURAMENTO"));
				break;
			}
			rsTipoDoc.close();
			this.setEspecie();
			this.setCondicao();
			this.setStatusPersonalizado();
		} catch (Exception ex) {
			BeeMsg.showMessage(
					getActivity(),
					"Documentos não encontrado",
					"Problema ao carregar documentos. Servidor mobile desconfigurado!");
			ex.printStackTrace();
		}
	}

	public void ShowProdutos() {
		ShowProdutos("");
	}

    /**
     * Opens the item screen for the current order, passing the whole header in the bundle. Editing
     * permission is refreshed first, and a document type must already be chosen. The
     * strCodigoBarras value is forwarded so the list can start from a scanned code.
     */
    public void ShowProdutos(String strCodigoBarras) {
        preparaEdicao();
        if (!enabledEditar) {
            BeeMsg.showSnackBar(getView(), "Sem permissão para editar!");
            return;
        }
        if (!TipoDocSel) {
            util util = new util();
            util.showmessage(getActivity(), "Atenção", "Selecione o tipo de documento primeiro.");
            return;
        }

        Bundle bundle = new Bundle();

        Class cClasse;
        // Consignment orders always use their own list. Otherwise the new item list setting picks
        // either the product list or the group list, based on the search mode.
        if (opcaoSelecionada == 2) //tipo de pedido de consignacao
            cClasse = ProdutosConsignadosListaForm.class;
        else if (BeeUtils.getParamLocalBol("utilizanovalistaitem", "1", BeeDB.getDB3())) {
            if ((!BeeUtils.getParamLocalBol("produto_pesquisa", "2", BeeDB.getDB3()))) {
                cClasse = ProdutosLista.class;
            } else {
                cClasse = GruposLista.class;
            }
        }
        else
            cClasse = ProdutosForm.class;

        bundle.putSerializable("CONFIG", xconfig);
        bundle.putString("DIGITA", "S");
        bundle.putString("CDIGITAPEDIDO", "S");
        bundle.putString("PEDIDO", cCodigoNovo);
        bundle.putString("CPEDPEDIDO", cCodigoNovo);
        bundle.putString("CLIENTE", Cliente.getInstance().id);
        bundle.putString("CPEDCLIENTE", Cliente.getInstance().id);
        bundle.putString("CPEDESPECIE", cEspecie.codigo);
        bundle.putString("CPEDCONDICAO", cCondicao.codigo);
        bundle.putString("NOME", Cliente.getInstance().nome);
        bundle.putString("CPEDNOME", Cliente.getInstance().nome);
        bundle.putString("ESPECIE", cEspecie.codigo);
        bundle.putString("CONDICAO", cCondicao.codigo);
        bundle.putString("OBSV1", txtObservacao.getText().toString());
        bundle.putString("OBSV2", "");
        bundle.putString("TIPOPED", cTipoDoc.descricao);
        bundle.putString("CTIPOPED", cTipoDoc.descricao);
        bundle.putString("CTIPODOC", cTipoDoc.docTipo);
        bundle.putString("ENVIAR", "Enviar");
        bundle.putString("NRNOTA", txtNota.getText().toString());
        bundle.putBoolean("ORCAMENTO", tipoOrcamento);
        bundle.putString("DATAENTREGA", btnDataEntrega.getText().toString());
        bundle.putDouble("VLRTOTALPEDIDO", nValorTotal);
        bundle.putString("TIPOESTOQUE", cTipoDoc.tipoEstoque);
        bundle.putInt("CODIGOESTOQUE", cTipoDoc.codEstoque);
        bundle.putString("CTRLSALDO", cTipoDoc.ctrlSaldo);
        bundle.putInt("OPCAOSELECIONADA", opcaoSelecionada);
        perfDesc();
        // This client passes -1 so no discount profile limit applies.
        bundle.putFloat("CPERFILDESCONTO", (BeeTnc.isComprePronto() ? -1f : nItemPerfilDesconto));
        bundle.putBoolean("FL_REGRA_PERFILDESCONTO", flRegraPerFilDesconto);
        bundle.putBoolean("FL_ALTERA_VALOR_SEM_DESC", flAlteraValorSemDesconto);
        bundle.putInt("ID_DOC", cTipoDoc.idDoc);
        bundle.putString("FL_DOC", cTipoDoc.doc);
        bundle.putInt("ID_BEM", idEquipamento);
        bundle.putInt("ID_EMPRESA", idEmpresa);
        bundle.putString("FL_PARCELAMENTO_PROPRIO", getParcelamentoProprioStr());
        bundle.putString("FL_CREDITO", getCreditoStr());
        bundle.putString("FL_NEOGRID", getNeoGridStr());
        bundle.putString("CODIGOBARRAS", strCodigoBarras);
        bundle.putString("PE_FLEX_BONIFICACAO", getPeFlexBonificacao());
        bundle.putString("VL_DESCONTO_BOLETO", getVlDescontoBoleto());
        bundle.putInt("TABELAPRECO", cCondicao.tabelaPreco);
        bundle.putBoolean("TIPOMENU_BACK", true);

        BeeUtils.navegacao(cClasse, bundle, true, this, 1);
    }

    /**
     * Returns the literal text "null" when the field does not apply or is empty, so the value can
     * go straight into SQL. Otherwise the value is prefixed with "0", for example 0 + "5.0" gives
     * "05.0".
     */
    public String getPeComissao() {
        if (!(BeeUtils.comissaoEspecifica()) || txtComissao.getText().toString().isEmpty())
            return "null";
        return "0" + BeeUtils.editTextToFloat(txtComissao);
    }

    /**
     * Only counts when the flex panel is visible; a hidden or empty field gives "null".
     */
    public String getPeFlexBonificacao() {
        if (pnlFlex.getVisibility() != View.VISIBLE || txtFlex.getText().toString().isEmpty())
            return "null";
        return "0" + BeeUtils.editTextToFloat(txtFlex);
    }

    /**
     * Only counts when the boleto discount panel is visible; a hidden or empty field gives "null".
     */
    public String getVlDescontoBoleto() {
        if (pnlDescontoBoleto.getVisibility() != View.VISIBLE || txtDescontoBoleto.getText().toString().isEmpty())
            return "null";
        return "0" + BeeUtils.editTextToFloat(txtDescontoBoleto);
    }

    public boolean deixaBoletoAVista() {
        return BeeTnc.isSaEletronicos() || BeeTnc.isBeneTu() || BeeTnc.isJlRacoes();
    }

    public void ShowCondicaoPagamento() {
        // A saved order paid by boleto (BOL, BOLT or a description containing BOLETO) cannot
        // change its condition once a boleto row exists for it.
        if ( !"Novo".equals(cCodigoNovo) && ( cEspecie.codigo.equalsIgnoreCase("BOL") || cEspecie.codigo.equalsIgnoreCase("BOLT") || cEspecie.descricao.toUpperCase().contains("BOLETO" ) ) ) {
            Cursor cBoleto = BeeUtils.getCursor("select * from boleto b where b.id_pedido = "+cCodigoNovo, db_r3);
            if (cBoleto.getCount() > 0) {
                BeeMsg.showMessage(getActivity(), "Atenção", "Não é possível alterar a condição de pagamento, pois um boleto já foi emitido!");
                return;
            }
        }

        // A document with its own payment form and a fixed condition, or a client whose own
        // installment plan is blocked, cannot pick a condition at all.
        if (cTipoDoc.codFormaPagto > 0 && !(cTipoDoc.condicao.isEmpty())) {
            BeeMsg.showMessage(getActivity(), "Atenção", "Consta no sistema que este documento possui condição de pagamento fixo!");
        } else if (bolParcelamentoBloqueado) {
            BeeMsg.showMessage(getActivity(), "Atenção", "Consta no sistema que este cliente possui parcelamento próprio bloqueado, você não pode alterar a espécie e nem o prazo de pagto.");
        } else {

            carregaCondicao("");

            String[] asitem = new String[aCondicao.size()];
            final CharSequence[] items;

            items = asitem;
            for (int i = 0; i < aCondicao.size(); i++) {
                asitem[i] = aCondicao.get(i).descricao;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Condição Pagamento...");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // A client with a financial block on a document that enforces it may only pick
                    // cash conditions.
                    if (mClienteFinanceiroBloqueado && cTipoDoc.bloquearAVista && !aCondicao.get(item).aVista) {
                        BeeMsg.showMessage(getActivity(), "Atenção", "Cliente bloqueado. Apenas é aceito condição à vista!");
                    } else {
                        // For exchange documents linked to an external order, the total is
                        // reloaded from the exchange value first, so the checks below use the
                        // current amount.
                        if ("TRC".equals(cTipoDoc.docTipo) && BeeUtils.verificaSeInteiroERetorna(cPedidoExt) > 0) {
                            nValorTotal = BeePedidoUtils.getValorTroca(db_r3, BeeUtils.verificaSeInteiroERetorna(cCodigoNovo));
                        }
                        // The last entry of the list opens the custom installment screen. It is
                        // offered only when the order has a value and the payment type is neither
                        // DIN nor PIX. The order is saved first so the financial screen works on
                        // stored data. Its total is net of surcharge and discount, for example 100
                        // + 5 - 10 = 95.
                        if (item == items.length - 1 && nValorTotal > 0 && !cEspecie.codigo.equals("DIN") && !cEspecie.codigo.equals("PIX")) {
                            SalvaPedido(true);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("CONFIG", xconfig);
                            bundle.putString("PEDIDO", cCodigoNovo);
                            bundle.putString("CPEDPEDIDO", cCodigoNovo);
                            bundle.putDouble("VALORTOTAL", nValorTotal + nAcreVlrTotal - nDescVlrTotal);
                            bundle.putDouble("VALORMINIMOPARCELA", cEspecie.minimoParcela);
                            bundle.putBoolean("BLOQ_ALT_PARCELAMENTO", flBloqAltParcelamento);
                            // verifica se permite editar e lanca no bundle.
                            preparaEdicao();
                            bundle.putBoolean("PERMITE_GRAVAR", enabledEditar);
                            BeeUtils.navegacao(PedidoCadForm_Financeiro.class, bundle, true, PedidoCadForm.this, 2);
                        } else {
                            // The last entry with a zero or negative total cannot be split into
                            // installments, so the choice is refused here.
                            if (item == items.length - 1 && nValorTotal <= 0) {
                                BeeMsg.showMessage(getActivity(), "Atenção", "Documento deve ter valor para parcelamento personalizado!");
                                return;
                            }

                            if (!aCondicao.get(item).aVista && (cEspecie.codigo.equals("DIN") || cEspecie.codigo.equals("PIX"))) {
                                BeeMsg.showMessage(getActivity(), "Atenção", "Não é possível realizar parcelamento com Forma de Pagamento em Dinheiro!");
                                return;
                            }

                            if (!"Novo".equals(cCodigoNovo)) {
                                // Any installment rows already stored for a saved order are
                                // dropped when a preset condition replaces the custom one. A new
                                // order ("Novo") has no rows yet.
                                db_r3.delete("PARCELA", "PEDIDO=" + cCodigoNovo, null);
                            }
                        }

                        // Boleto payment cannot use a cash condition, except for the clients
                        // listed in deixaBoletoAVista.
                        if (!deixaBoletoAVista() && aCondicao.get(item).aVista && cEspecie.descricao.toUpperCase().contains("BOLETO")) {
                            BeeMsg.showMessage(getActivity(), "Atenção", "Forma de pagamento definida como \"" + cEspecie.descricao + "\". Nesse caso a condição não pode ser à vista!");
                            return;
                        }

                        //Verifica permissões alterar condições de pagamento.
                        if (!enabledEditar) {
                            BeeMsg.showSnackBar(getView(), "Sem permissão para editar!");
                            return;
                        }

                        int iTabelaPrecoAtual = cCondicao.tabelaPreco;
                        // A change of price table on an order that already has items asks before
                        // recalculating. Choosing "No" leaves cCondicao untouched, so the previous
                        // condition stays in force.
                        if (vendaPossuiItens() && iTabelaPrecoAtual != aCondicao.get(item).tabelaPreco) {
                            Boolean mensagemCondicaoSemTabela = (aCondicao.get(item).tabelaPreco != 0 ? false : true);
                            AlertDialog.Builder builderConf = new AlertDialog.Builder(getActivity());
                            builderConf.setTitle("Atenção");
                            builderConf.setIcon(R.drawable.ic_icone_venda_alerta);
                            String msgAviso;
                            String textoBotaoNao;
                            if (mensagemCondicaoSemTabela) {
                                msgAviso = "Condição selecionada não possui tabela de preço, deseja trocar a condição e recalcular os valores da venda?";
                                textoBotaoNao = "Não, voltar à condição anterior";
                            } else {
                                msgAviso = "Tabela de preço da condição selecionada é diferente da tabela de preço atual, deseja recalcular os valores da venda?";
                                textoBotaoNao = "Não";
                            }
                            builderConf.setMessage(msgAviso);
                            builderConf.setNegativeButton(textoBotaoNao, (dialog1, which1) -> {
                            }); /** nao faz nada.*/
                            builderConf.setPositiveButton("Sim", (dialog1, which1) -> {
                                cCondicao = aCondicao.get(item);
                                setCondicao();
                                // An automatic discount is applied only when no manual discount or
                                // surcharge exists and the total is positive, so a discount typed
                                // by hand is never overwritten. The steps must run in order:
                                // discount value, then net value, then the visible total.
                                if (cCondicao.percDescAutomatico != null && cCondicao.percDescAutomatico > 0 && nDescVlrTotal == 0 && nAcreVlrTotal == 0 && nValorTotal > 0) {
                                    // aplicar descontos.
                                    nAcreVlrTotal = 0;
                                    nDescPercTotal = cCondicao.percDescAutomatico;
                                    calculaValorDesconto();
                                    calculaValorLiquido();
                                    ajustaTotalVisivel();
                                }
                                // Prices are recalculated after the condition and discount are
                                // set. The order is then saved and reopened so the screen shows
                                // the new item values.
                                recalculaTabelaPreco();
                                flSalvar = true;
                                SalvaPedido(true);
                                AbrePedido();
                            }); /** recalcular os valores da venda */
                            builderConf.show();
                        } else {
                            cCondicao = aCondicao.get(item);
                            setCondicao();
                            if (cCondicao.percDescAutomatico != null && cCondicao.percDescAutomatico > 0 && nDescVlrTotal == 0 && nAcreVlrTotal == 0 && nValorTotal > 0) {
                                // aplicar descontos.
                                nAcreVlrTotal = 0;
                                nDescPercTotal = cCondicao.percDescAutomatico;
                                calculaValorDesconto();
                                calculaValorLiquido();
                                ajustaTotalVisivel();
                            }
                            flSalvar = true;
                            SalvaPedido(true);
                        }
                    }
                }
            });
            builder.create().show();
        }
    }

    /**
     * Rewrites VALOR of every item of the current order with the price taken from the selected
     * condition's source. It must run after cCondicao is replaced, because it reads
     * cCondicao.tabelaPreco. Item discounts are not reapplied here; the new value is the raw list
     * price.
     */
    public void recalculaTabelaPreco() {
        float pVlrLiquido;
        StringBuilder cSQL;
        Cursor cItens = db_r3.rawQuery("select ID_PEDIDOITEM, CODIGO, ID_ITEMGRADE from PEDIDOITEM where pedido = " + cCodigoNovo, null);
        cItens.moveToFirst();
        cSQL = new StringBuilder();
        while (!cItens.isAfterLast()) {

            int iIdPedItem = cItens.getInt(cItens.getColumnIndex("ID_PEDIDOITEM"));
            int iIdItem = cItens.getInt(cItens.getColumnIndex("CODIGO"));
            int iIdItemgrade = cItens.getInt(cItens.getColumnIndex("ID_ITEMGRADE"));

            Cursor cTabelaPreco;
            // The price source depends on the condition: a positive tabelaPreco reads
            // PRODUTOS_TABPRECO (narrowed by grade when the item has one), otherwise a graded item
            // reads PRODUTOS_GRADE, and a plain item reads PRODUTOS. A tabelaPreco of zero means
            // the condition has no price table.
            if (cCondicao.tabelaPreco > 0) {
                String sGradeQuery = "";
                if (iIdItemgrade > 0) {
                    sGradeQuery = " and id_itemgrade = " + iIdItemgrade;
                }
                cTabelaPreco = BeeUtils.getCursor("select precovenda from PRODUTOS_TABPRECO where tabelapreco = " + cCondicao.tabelaPreco + " and item = " + iIdItem + sGradeQuery, db_r3Att);
            } else if (iIdItemgrade > 0) {
                cTabelaPreco = BeeUtils.getCursor("select vl_valor from PRODUTOS_GRADE where id_item = " + iIdItem + " and id_itemgrade = " + iIdItemgrade, db_r3Att);
            } else {
                cTabelaPreco = BeeUtils.getCursor("select venda from PRODUTOS where id_item = " + iIdItem, db_r3Att);
            }

            // The price lookup is expected to return a cursor already positioned on its first row,
            // since getFloat(0) is read with no move; that rests on BeeUtils.getCursor. If the
            // lookup finds no row, reading column 0 fails, so every item must have a price in the
            // source chosen above.
            pVlrLiquido = cTabelaPreco.getFloat(0);

            // The builder is reused for each item, so it is cleared first; otherwise each UPDATE
            // would carry the text of the one before it.
            cSQL.setLength(0);
            cSQL.append("UPDATE PEDIDOITEM SET ");
            cSQL.append("VALOR = " + pVlrLiquido);
            cSQL.append(" where PEDIDO = " + cCodigoNovo);
            cSQL.append(" and   ID_PEDIDOITEM = " + iIdPedItem);

            db_r3.execSQL(cSQL.toString());

            if (cTabelaPreco != null)
                cTabelaPreco.close();

            cItens.moveToNext();
        }
        cItens.close();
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

		/**
		 * Button text has the form "id - nome", for example "12 - Compressor".
		 */
		public String getTextoParaBotao() {
			return id + " - " + nome;
		}
	}

	/**
	 * Process-wide singleton, since `emp` is static. Array sizes are fixed by the first `getEmp`
	 * call, and later sizes are ignored.
	 */
	private static class Empresas {
		private Integer[] id;
		private CharSequence[] nome;
		private static Empresas emp;

		/**
		 * `indice` must be below the size passed to the first `getEmp` call, or the array store
		 * throws.
		 */
		public void setEmpresa(Integer indice, Integer idEmpresa, String nomeEmpresa) {
			emp.id[indice] = idEmpresa;
			emp.nome[indice] = nomeEmpresa;
		}

		public static Empresas getEmp(int tamanho) {
			if (emp == null) {
				emp = new Empresas();
				emp.id = new Integer[tamanho];
				emp.nome = new String[tamanho];
			}
			return emp;
		}
	}

	/**
	 * Payment species picker. It exits early if the document type has a fixed payment form, and
	 * does nothing when species are locked for the client or editing is not allowed.
	 */
	public void ShowEspecieDocumento() {
		if (cTipoDoc.codFormaPagto > 0) {
			BeeMsg.showMessage(getActivity(), "Atenção",
					"Consta no sistema que este documento possui forma de pagamento fixo!");
			return;
		}

		if (bolParcelamentoBloqueado) {
			BeeMsg.showMessage(getActivity(), "Atenção",
					"Consta no sistema que este cliente possui parcelamento próprio bloqueado, você não pode alterar a espécie nem o prazo de pagto.");
		} else if (!enabledEditar) {
			BeeMsg.showSnackBar(getView(), "Sem permissão para editar!");
		} else {
			// The array is sized for every species but filled only with those that pass the boleto
			// filter. The copy below trims it to `index` entries so dialog positions match
			// `especieTmp`.
			String[] itemsEspecie = new String[aEspecie.size()];
			final ArrayList<Especie> especieTmp = new ArrayList<Especie>();
			int index = 0;
			for (int i = 0; i < aEspecie.size(); i++) {
				// A species counts as boleto by code BOL/BOLT or by "BOLETO" in its description.
				// Boleto species are listed only when the document type allows boleto.
				boolean boleto = aEspecie.get(i).codigo.equalsIgnoreCase("BOL")
						|| aEspecie.get(i).codigo.equalsIgnoreCase("BOLT")
						|| aEspecie.get(i).descricao.toUpperCase().contains("BOLETO");
				if (!boleto || (boleto && cTipoDoc.permiteBoleto)) {
					especieTmp.add(aEspecie.get(i));
					itemsEspecie[index] = aEspecie.get(i).descricao;
					index++;
				} else if (aEspecie.get(i).codigo.equalsIgnoreCase(cEspecie.codigo)) {
					cEspecie = new Especie("", "", 0.0);
					setEspecie();
				}
			}

			CharSequence[] itemsEspecie2 = Arrays.copyOf(itemsEspecie, index);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Forma de pagamento...");
			builder.setItems(itemsEspecie2, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cEspecie = especieTmp.get(which);
					setEspecie();
					// These two adjustments run in order. With boleto the condition becomes the
					// first one that is not à vista. With DIN or PIX it becomes the first à vista
					// one. If no such condition exists, the current one is kept.
					if (cCondicao.aVista
							&& cEspecie.descricao.toUpperCase().contains("BOLETO")) {
						for (int i = 0; i < aCondicao.size(); i++) { // Se a
																		// condição
																		// for à
																		// vista
																		// e a
																		// espécie
																		// for
																		// boleto,
																		// muda
																		// para
																		// uma
																		// condição
																		// a
																		// prazo
							if (!aCondicao.get(i).aVista) {
								cCondicao = aCondicao.get(i);
								setCondicao();
								break;
							}
						}
					}
					if (cEspecie.codigo.equals("DIN") || cEspecie.codigo.equals("PIX")) {
						for (int i = 0; i < aCondicao.size(); i++) {
							if (aCondicao.get(i).aVista) {
								cCondicao = aCondicao.get(i);
								setCondicao();
								break;
							}
						}

					}
					flSalvar = true;
					SalvaPedido(true);
				}
			});
			builder.create().show();
		}
	}

	public void ShowStatusPersonalizado() {
		// The list is reloaded around the current code before building the dialog, so `which`
		// indexes the freshly loaded list.
		carregaStatusPersonalizado(cStatusPersonalizado.codigo);
		String[] items = new String[aStatusPersonalizados.size()];

		for (int i = 0; i < aStatusPersonalizados.size(); i++) {
			items[i] = aStatusPersonalizados.get(i).descricao;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Status Personalizado...");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cStatusPersonalizado = aStatusPersonalizados.get(which);
				setStatusPersonalizado();
				flSalvar = true;
				SalvaPedido(true);
			}
		});
		builder.create().show();
	}

	/**
	 * Document type picker. After the pick it re-derives species, condition and flex panel, then
	 * saves the order.
	 */
	public void ShowTipoDocumento() {
		String[] items = new String[aTipoDoc.size()];

		for (int i = 0; i < aTipoDoc.size(); i++) {
			items[i] = aTipoDoc.get(i).descricao;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Tipo Documento...");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cTipoDoc = aTipoDoc.get(which);

				// A true result means the consignment rules block this type. The method stops
				// here, after `cTipoDoc` has already been replaced.
				if (ValidaConsignado()) {
					return;
				}

				String desc = cTipoDoc.descricao; // Atualiza o nome do botao de
													// acordo com o nome do tipo
													// de documento

				if (desc.length() > 20) {
					btnTipoDocto.setText(desc.subSequence(0, 20));
				} else {
					btnTipoDocto.setText(desc);
				}

				TipoDocSel = true; // Verifica se o tipo de documento foi
									// selecionado por meio da lista,
									// nao sendo consultado no banco
				btnTipoDocto.setTag(desc);
				tipoOrcamento = cTipoDoc.doc.equals("ORC");

				if (!cTipoDoc.permiteBoleto) {
					habilitaEspecie(false);
					cEspecie = new Especie("", "", 0.0);
				}
				// A fixed payment form empties both species and condition. Otherwise the defaults
				// come from the company parameter, then from a "DINH" species, then from a "DIN"
				// species.
				if (cTipoDoc.codFormaPagto > 0) {
					cEspecie = new Especie("", "", 0.0);
					setEspecie();
					cCondicao = new Condicao("0", "", "", false, 0.0, 0.0, 0);
					setCondicao();
				} else {
					String codFormPgtoDocPadrao = BeeUtils.getParamEmpresaStr("DS_FORMA_PGTO_PADRAO", db_r3Att, idEmpresa);
					boolean bolParamFormPgtoEmpty = codFormPgtoDocPadrao == null || codFormPgtoDocPadrao.trim().equals("");
					if (bolParcelamentoProprio && !bolParcelaPersonalizada) {
						if (!carregaPadroesParcelamentoProprio()) {
							if (!bolParamFormPgtoEmpty) {
								findEspecieDescricao(codFormPgtoDocPadrao);
							} else if (!defineEspecieDinheiro("DINH")) {
								defineEspecieDinheiro("DIN");
							}
							// Takes the first condition, so `aCondicao` must not be empty here.
							cCondicao = aCondicao.get(0);
							setCondicao();
						}
					} else {
						if (!bolParamFormPgtoEmpty) {
							findEspecieDescricao(codFormPgtoDocPadrao);
						} else if (!defineEspecieDinheiro("DINH")) {
							defineEspecieDinheiro("DIN");
						}
						cCondicao = aCondicao.get(0);
						setCondicao();
					}
				}
				setEspecie();
				setCondicao();
				setStatusPersonalizado();
				pnlFlex.setVisibility(configuracaoFlex && cTipoDoc.docTipo.equals("BNF") ? View.VISIBLE
						: View.GONE);
				if (BeeTnc.isTncPodeAlterarDocumento() && "PRD".equals(cTipoDoc.docTipo) && !bolPedVencido) {
					flSalvar = true;
				}
				// OSE documents are saved with false, every other type with true.
				SalvaPedido(!cTipoDoc.doc.equals("OSE"));
				carregaBotoes();
			}
		});
		builder.create().show();

	}

	/**
	 * Returns true only when the lookup changed the species code. If "DINH" was already selected,
	 * this returns false and the caller tries "DIN" as well.
	 */
	private boolean defineEspecieDinheiro(final String busca) {
		String codEspecieAnterior = cEspecie.codigo;
		findEspecieResumido(busca);
		String codEspecieAtual = cEspecie.codigo;
		return null != codEspecieAtual && !codEspecieAtual.equals(codEspecieAnterior);
	}

	/**
	 * Dialog positions map to flags: 0 gives A (ABERTO), 1 gives E (EXECUTANDO), 2 gives P
	 * (PRONTO).
	 */
	private void ShowStatusDoc() {
		itemsStatus = new String[3];
		itemsStatus[0] = "ABERTO";
		itemsStatus[1] = "EXECUTANDO";
		itemsStatus[2] = "PRONTO";

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Status...");
		builder.setItems(itemsStatus, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				btnStatusDoc.setText("STATUS: " + String.valueOf(itemsStatus[which]));
				if (which == 0) {
					flStatus = "A";
				} else if (which == 1) {
					flStatus = "E";
				} else if (which == 2) {
					flStatus = "P";
				}
				SalvaPedido(true);
			}
		});
		builder.create().show();
	}

	/**
	 * `getEmp(0)` only returns the existing singleton. The arrays must have been created with the
	 * real company count earlier, or a zero-length list is shown.
	 */
	private void ShowEmpresas() {

		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Empresas...");
		builder.setItems(Empresas.getEmp(0).nome, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				idEmpresa = Empresas.getEmp(0).id[which];
				btnEmpresas.setText("EMPRESA: " + String.valueOf(Empresas.getEmp(0).nome[which]));
				// Conditions, document types and delivery date depend on the company, so they are
				// reloaded before saving.
				carregaCondicao("");
				carregaTipoDocumento();
				alteraDataEntrega();
				SalvaPedido(true);
			}
		});
		builder.create().show();
	}

	private void ShowEquipamentos() {

		// With no equipment, only a message is shown and nothing is saved.
		if (Equipamentos.lista.size() > 0) {
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Equipamentos...");
			builder.setItems(Equipamentos.getNomesEquipamentos(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Equipamento equip = Equipamentos.getEquipamento(which);
					idEquipamento = equip.id;
					Equipamentos.selecionado = equip;
					atualizaEquipamentoVisual();
					SalvaPedido(true);
				}
			});
			builder.create().show();
		} else {
			util u = new util();
			u.showmessage(getActivity(), "ATENÇÃO", "Cliente não possui equipamento vinculado para ser listado!");
		}
	}

	/**
	 * Returns true when a consignment (CSG) must not be generated: the client is not enabled, or a
	 * consignment due date is on or before today. Only when it returns false are species and
	 * delivery date enabled, and only for CSG.
	 */
	public boolean ValidaConsignado() {
		boolean consignado = cTipoDoc.docTipo.equals("CSG");
		boolean edtDataEntregaEnabled = consignado;
		boolean btnFormaPagamentoEnabled = consignado;

		if (consignado) {
			util u = new util();
			if (bolPermiteConsignado) {
				edtDataEntregaEnabled = consignado;

				// Equal dates count as overdue because of the `<= 0` comparison.
				if ((dataVencConsignato != null) && (dataVencConsignato.compareTo(dataAtual) <= 0)) {
					u.showmessage(getActivity(), "ATENÇÃO",
							"Existe consignado vencido para o cliente, não será possível gerar o documento!");
					return true;
				}
			} else {
				u.showmessage(getActivity(), "ATENÇÃO", "Cliente não habilitado para gerar consignado!");
				return true;
			}
		}

		habilitaEspecie(btnFormaPagamentoEnabled);
		habilitaPrazo(edtDataEntregaEnabled);
		return false;
	}

	public void ShowParticipante() {
		// The participants button is only shown when participant types exist and the new code
		// parses as an integer. It is never hidden here.
		if (mTipoParticipantesCadastrados && BeeUtils.verificaSeInteiro(cCodigoNovo)) {
			btnParticipantesVenda.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Reloads an existing order from PEDIDO/PEDIDOITEM into the form, the item list and the HTML
	 * print rows in aItemPed. Totals and discounts are zeroed first, so a non-integer cCodigoNovo
	 * leaves an empty form with zero totals.
	 */
	public void AbrePedido()
	{
		
		nTotal=0;
		nTotalCusto=0;
		
		verificaBloqImpressao();

		desabilitaCampo();
		nValorTotal=0;
		aItemPed.clear();

		nDescPercTotal=0;
		nDescVlrTotal=0;
		nAcreVlrTotal=0;
		nValorLiquido=0;
		
		
		readConfigOrder();

		
		// cCodigoNovo is concatenated straight into the SQL below, so only integer codes are
		// allowed through to the query.
		if (!BeeUtils.verificaSeInteiro(cCodigoNovo)) {
			return;
		}
		
		//Recupera o cabeçalho do pedido
		String sqlCAB = "select * from PEDIDO where pedido="+cCodigoNovo;
		Cursor cCAB = db_r3.rawQuery(sqlCAB,null);

		// The loop runs at most once, since it ends in an unconditional break. moveToFirst inside
		// it selects the single header row. A cursor with no rows skips the header entirely, and
		// cTipoDoc, cCondicao and the discount fields keep their prior values.
		while (!cCAB.isAfterLast()) {
			cCAB.moveToFirst();
			
			final String cODXPedidoEsp = cCAB.getString(cCAB.getColumnIndex("ESPECIE"));
			
			for (int i=0; i<aEspecie.size(); i++){
				if (cODXPedidoEsp.equals(aEspecie.get(i).codigo)) {
					cEspecie = aEspecie.get(i);
					break;
				}
			}
				
			setEspecie();
			btnDataEntrega.setText(cCAB.getString(cCAB.getColumnIndex("DATAENTREGA")));
			// Each text watcher is disabled while its field is filled from the database, so
			// loading a value does not count as a user edit. The watcher is re-enabled right
			// after.
			watcherObservacao.setDisabled(true);
			txtObservacao.setText(cCAB.getString(cCAB.getColumnIndex("OBSV1")));
			watcherObservacao.setDisabled(false);
			watcherNota.setDisabled(true);
			txtNota.setText(cCAB.getString(cCAB.getColumnIndex("NRNOTA")));
			watcherNota.setDisabled(false);
			watcherComissao.setDisabled(true);
			txtComissao.setText(BeeUtils.floatToString(cCAB.getFloat(cCAB.getColumnIndex("PE_COMISSAO"))));
			watcherComissao.setDisabled(false);
			watcherFlex.setDisabled(true);
			txtFlex.setText(BeeUtils.floatToString(cCAB.getFloat(cCAB.getColumnIndex("PE_FLEX_BONIFICACAO"))));
			watcherFlex.setDisabled(false);
			watcherDescontoBoleto.setDisabled(true);
			txtDescontoBoleto.setText(BeeUtils.floatToString(cCAB.getFloat(cCAB.getColumnIndex("VL_DESCONTO_BOLETO"))));
			watcherDescontoBoleto.setDisabled(false);

      //recupera o codigo e descricao
			cTipoDoc.descricao = cCAB.getString(cCAB.getColumnIndex("TIPOPED"));
			cTipoDoc.docTipo = cCAB.getString(cCAB.getColumnIndex("FLTIPOPED"));
			mUsarCredito = "S".equals(cCAB.getString(cCAB.getColumnIndex("FL_CREDITO")));
			swtNeoGrid.setChecked("S".equals(cCAB.getString(cCAB.getColumnIndex("FL_NEOGRID"))));
			
			// For a TRC order tied to a numeric external order (cPedidoExt > 0), the selected
			// option is forced to 4. The document description comes from empresa_doc when a
			// non-empty one is found there.
			if(cTipoDoc.docTipo.equals("TRC") && BeeUtils.verificaSeInteiroERetorna(cPedidoExt) > 0){
				Cursor dadosEmpresa = BeeUtils.getCursor("select DS_DESCRICAO from empresa_doc where fl_doc = '" + cTipoDoc.docTipo + "' ", db_r3Att);
				opcaoSelecionada = 4;
				String descricaoDoc = BeeUtils.getCursorStr(dadosEmpresa, "DS_DESCRICAO");
				if(dadosEmpresa != null && !"".equals(descricaoDoc)){
					cTipoDoc.descricao = descricaoDoc;
					dadosEmpresa.close();
				}
			}else{
				opcaoSelecionada = BeeUtils.getCursorInt(cCAB, "OPCAOSELECIONADA");
			}

      //atribui descricao ao botao 
            if (cCAB.getString(cCAB.getColumnIndex("TIPOPED")).length()>20) 
            	btnTipoDocto.setText(cCAB.getString(cCAB.getColumnIndex("TIPOPED")).substring(0,20));
            else
            	btnTipoDocto.setText(cCAB.getString(cCAB.getColumnIndex("TIPOPED")));

            btnTipoDocto.setTag(cCAB.getString(cCAB.getColumnIndex("TIPOPED")));	
            // This overwrites any description taken from empresa_doc above. The button text is
            // capped at 20 characters, but the full TIPOPED stays in the tag and in cTipoDoc.
            cTipoDoc.descricao = cCAB.getString(cCAB.getColumnIndex("TIPOPED"));
            TipoDocSel = true;
						// The comparison uses the possibly truncated button text, so it only
						// matches when TIPOPED is exactly this label.
						if (btnTipoDocto.getText().equals("ORDEM DE SERVICO"))
							lblNrNota.setText("Equip: ");
						else
							lblNrNota.setText("Nota: ");			
			
			nDescPercDoc = cCAB.getFloat(cCAB.getColumnIndex("PERCDESC_DOC"));
			nDescVlrDoc = cCAB.getFloat(cCAB.getColumnIndex("VLRDESC_DOC"));
			nDescPercTotal = cCAB.getFloat(cCAB.getColumnIndex("PERCDESC"));
			nDescVlrTotal = cCAB.getFloat(cCAB.getColumnIndex("VLRDESC"));
			
			// Older headers may store the discount only in the total fields. When both
			// document-level fields are zero, the total discount is used as the document discount.
			if (nDescPercTotal>0 && nDescVlrTotal>0 && nDescPercDoc==0 && nDescVlrDoc==0) {
				nDescPercDoc = nDescPercTotal;
				nDescVlrDoc = nDescVlrTotal;
			}
			
			nAcreVlrTotal = cCAB.getFloat(cCAB.getColumnIndex("VLRACRE"));
			nValorLiquido = cCAB.getFloat(cCAB.getColumnIndex("VLRLIQUIDO"));
			cFrete = cCAB.getFloat(cCAB.getColumnIndex("VLRFRETE"));
			
			ShowParticipante();
			
			carregaEspecie(cCAB.getString(cCAB.getColumnIndex("ESPECIE")));
			setEspecie();
			
			carregaCondicao(cCAB.getString(cCAB.getColumnIndex("CONDICAO")));
			setCondicao();
			
			carregaStatusPersonalizado(cCAB.getInt(cCAB.getColumnIndex("ID_DOCUMENTOSTATUS")));
			setStatusPersonalizado();
			
			break;
		}
		
		cCAB.close();
		
		nQuant=0;
		nTotalFrete=0;
		// This local counter shadows the field of the same name. It is copied into the field only
		// at the end of the method, so the early return in the freight branch leaves the field
		// unchanged.
		int nUnidadeItens=0;
		//Recupera os itens do pedido
    	final String sql = "select * from PEDIDOITEM where pedido="+cCodigoNovo+(cTipoDoc.doc.equals("OSE") ? " and FL_STATUS = 'A'" : "")+strFiltroOrdem;
		Cursor cR3 = db_r3.rawQuery(sql,null);
		
		btnTipoDocto.setEnabled(true);
		btnEmpresas.setEnabled(true);
		reinicializaLista();
		totalDiferenca = 0;
		
		cR3.moveToFirst();
		while (!cR3.isAfterLast()) {
			// Any item present locks the document-type and company selectors, because they stay
			// disabled once an item row is read.
			desabilitaCampoTipoDocto();
			btnEmpresas.setEnabled(false);
			nUnidadeItens++;
			
			Float cVALOR = cR3.getFloat(cR3.getColumnIndex("VALOR"));
			Float cVLRDESC = cR3.getFloat(cR3.getColumnIndex("VLRDESC"));
			// The unit price shown on the print is the value before the item discount. For
			// example, VALOR 9.00 plus VLRDESC 1.00 gives 10.00.
			Float cVALORCCDESC = cVALOR + cVLRDESC;
			
			// Trailing spaces pad the description so the fixed-width TT cell keeps a minimum
			// width.
			String cDescricaoProduto = BeeUtils.getDescricaoItem(cR3)+	"                                        ";
			String cQTDEPed = BeeUtils.formataNumeroVendaQtde(cR3.getFloat(cR3.getColumnIndex("QTDE")));
			String cCODPed = cR3.getString(cR3.getColumnIndex("CODIGO"));
			String cVALORPed = BeeUtils.formataNumeroVendaValor(cVALORCCDESC);
			String cVLRDESCPed = BeeUtils.formataNumeroVendaValor(cR3.getFloat(cR3.getColumnIndex("VLRDESC")));
			String cTOTALPed = BeeUtils.formataNumeroVendaValor(cR3.getFloat(cR3.getColumnIndex("VALOR"))*cR3.getFloat(cR3.getColumnIndex("QTDE")));
			String cUNIDADE = cR3.getString(cR3.getColumnIndex("UNIDADE"));
			
			//Monta as linhas HTML para imprimir o pedido
			aItemPed.add("<TR>");
			if(bolAnexoItemRelatorio){
				// An image failure is only logged. The row keeps its other cells but has no image
				// cell, so its column count differs from rows that have one.
				try{
					byte [] cITEMIMAGEMBYTE = BeeUtils.showImagem(Integer.parseInt(cCODPed));
					if(cITEMIMAGEMBYTE != null){
						Bitmap bitmap = BeeUtils.decodeSampledBitmapFromResource(cITEMIMAGEMBYTE, 100, 100);
						ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayBitmapStream);
						byte[] b = byteArrayBitmapStream.toByteArray();
						byte[] base64ImagesBytes = Base64.encodeBase64(b);
						String base64Images = new String(base64ImagesBytes);

						aItemPed.add("<TD ALIGN=CENTER><IMG STYLE='WIDTH: 48px; HEIGHT: 48px' SRC=\"data:image/jpeg;base64, "+ base64Images +"\"></TD>");
					}else{
						aItemPed.add("<TD ALIGN=CENTER><IMG STYLE='WIDTH: 48px; HEIGHT: 48px' SRC='data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAANSURBVBhXY/j///9/AAn7A/0FQ0XKAAAAAElFTkSuQmCC'></TD>");
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			aItemPed.add("<TD ALIGN=LEFT class=codigo><TT>"+BeeUtils.lpad(cCODPed, "0", 5)+"</TD></TT>");
			aItemPed.add("<TD ALIGN=LEFT class=produto><TT>" + (cDescricaoProduto) + "</TD></TT>");
			aItemPed.add("<TD ALIGN=CENTER><TT>" + cUNIDADE + "</TD></TT>");
			aItemPed.add("<TD ALIGN=RIGHT><TT>" + (cQTDEPed) + "</TD></TT>");
			aItemPed.add("<TD ALIGN=RIGHT><TT>" + (cVALORPed) + "</TD></TT>");
			aItemPed.add("<TD ALIGN=RIGHT><TT>" + (cVLRDESCPed) + "</TD></TT>");
			aItemPed.add("<TD ALIGN=RIGHT><TT>" + (cTOTALPed) + "</TD></TT>");
			aItemPed.add("</TR>");
			
			cCodigoItem = BeeUtils.verificaSeInteiroERetorna(cR3.getString(cR3.getColumnIndex("CODIGO")));
			cUnidadeItem = cR3.getString(cR3.getColumnIndex("UNIDADE"));
			String sqlPROD = "select * from produtos where codigo = " + cCodigoItem;
			Cursor cProd = BeeUtils.getCursor(sqlPROD, db_r3Att);
			
			//adiciona item ao listview
			strParams = 
					BeeUtils.getCursorStr(cR3, "DESCRICAO") +
					'|' + BeeUtils.getCursorStr(cR3, "ID_LOCALESTOQUE") + 
					'|' + BeeUtils.getCursorStr(cR3, "ID_ITEMGRADE") + 
					'|' + BeeUtils.getCursorStr(cR3, "ID_PEDIDOITEM") +
					'|' + BeeUtils.getCursorFloat(cR3, "QT_DEVOLVIDO") +
					'|' + BeeUtils.getCursorInt(cR3, "QTDE") +
					'|' + BeeUtils.getCursorInt(cR3, "SALDO") +
					'|' + BeeUtils.getCursorStr(cR3, "FL_TROCA") +
					'|' + BeeUtils.getCursorInt(cR3, "ID_PEDIDO_ITEM_ORIGEM") +
					'|' + BeeUtils.getCursorStr(cProd, "ID_ITEM_CATEGORIA") +
					'|' + BeeUtils.getCursorStr(cR3, "UNIDADE") + 
					'|' + BeeUtils.getCursorStr(cR3, "ID_ITEMSERIAL") +
					'|' + BeeUtils.getCursorStr(cR3, "ID_CODIGOBARRAS_SERIAL") +
					'|' + BeeUtils.getCursorStr(cR3, "ID_TABELAPRECO");
			
			// The "|FINAL" sentinel ends the pipe-separated parameter string. The field order
			// above is positional and must match what ModeloItemVendaCad parses.
			strParams = strParams + "|FINAL";
					
			nQtDevolvido = BeeUtils.getCursorFloat(cR3, "QT_DEVOLVIDO");
			
			int id_produto = BeeUtils.getCursorInt(cR3, "CODIGO");
			Drawable imagem = getResources().getDrawable(R.drawable.ic_itemlist_semimagem);
			final ModeloItemVendaCad modeloItem = new ModeloItemVendaCad(strParams, id_produto,
					(BeeUtils.verificaVazio(BeeUtils.getCursorStr(cR3, "DESCRICAOGRADE")) ? BeeUtils.getCursorStr(cR3, "DESCRICAO") : BeeUtils.getCursorStr(cR3, "DESCRICAOGRADE")),
					BeeUtils.getCursorStr(cR3, "UNIDADE"),
					BeeUtils.getCursorFloat(cR3, "QTDE"),
					BeeUtils.getCursorFloat(cR3, "VALOR"),
					(BeeUtils.getCursorFloat(cR3, "VALOR") * BeeUtils.getCursorFloat(cR3, "QTDE")),
					imagem,
					BeeUtils.getCursorFloat(cR3, "PE_DEVOLUCAO_REAL"), 
					BeeUtils.getCursorFloat(cR3, "PE_DEVOLUCAO_30"), 
					BeeUtils.getCursorFloat(cR3, "PE_DEVOLUCAO_60"));
			
			mModel.add(modeloItem);
			
			// The image loads asynchronously. The callback updates the item already added to
			// mModel and refreshes the list, so rows first show the placeholder drawable.
			BeeUtils.showImagemAsync(id_produto, getActivity(), new BeeUtils.ImagemCallback(){
				@Override
				public void onImagemCarregada(ImageView imageView) {
					if(imageView != null){
						modeloItem.setImage(imageView.getDrawable());
						PedidoCadForm.this.notifyDataSetChanged();
					}
				}
			});
			
			
			//atualiza componente que verifica o frete
			utilizaFrete();
			
			nQuant += cR3.getFloat(cR3.getColumnIndex("QTDE"));
			
			float nFrete = cR3.getFloat(cR3.getColumnIndex("VLRFRETE"));
			this.nTotalFrete += nFrete;
			
			// The order total includes each item's freight, e.g. 2 x 5.00 + 1.50 freight = 11.50.
			this.nTotal+= (double) (cR3.getFloat(cR3.getColumnIndex("VALOR"))*cR3.getFloat(cR3.getColumnIndex("QTDE"))) + nFrete;
			
			this.nTotalCusto += BeeUtils.getCursorFloat(cProd, "CUSTO") * BeeUtils.getCursorFloat(cR3, "QTDE");
			
			if (cProd!=null) cProd.close();
			
			// This reads the option from the launching extras, not from opcaoSelecionada set
			// above. A trade item under option 4 locks species and payment term.
			if(BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA").intValue() == 4 && BeeUtils.getCursorStr(cR3, "FL_TROCA").equals("S")){
				habilitaEspecie(false);
				habilitaPrazo(false);
			}
			
			if(configuracaoFlex){
				// The flex difference sums the rounded sale value minus the rounded normal value
				// for each item. For example, 3 x 10.50 against 3 x 10.00 adds 1.50.
				double vlrNormal = BeeUtils.arredonda(cR3.getFloat(cR3.getColumnIndex("VLRNORMAL")) * cR3.getFloat(cR3.getColumnIndex("QTDE")));
				double vlrVenda = BeeUtils.arredonda(BeeUtils.arredonda(cR3.getFloat(cR3.getColumnIndex("VALOR")) * cR3.getFloat(cR3.getColumnIndex("QTDE"))) - vlrNormal);
				totalDiferenca += vlrVenda; 
			}
			
			cR3.moveToNext();
		}

		//verifico se o total dos produtos multiplicados pelo % de desconto 
		//deve gerar um campo de texto para desconto no boleto bancario
		if(totalDiferenca != 0 && BeeTnc.isLkmDistribuidora())
			possuiVendaFlex();
		
		// When no item carries freight, the header's VLRFRETE_ITEM is used instead. Only when the
		// items do carry freight is the order saved again.
		if(nTotalFrete == 0)
		{
			final String sqlPEDIDO = "select VLRFRETE_ITEM from PEDIDO where PEDIDO="+cCodigoNovo;
			try
			{
				Cursor cPEDIDO = db_r3.rawQuery(sqlPEDIDO,null);
				
				while (!cPEDIDO.isAfterLast()) {
					cPEDIDO.moveToFirst();
					nTotalFrete = cPEDIDO.getFloat(cPEDIDO.getColumnIndex("VLRFRETE_ITEM"));
					break;
				}
				if (cPEDIDO!=null) cPEDIDO.close();
			}catch(Exception e)
			{
				e.printStackTrace();
				BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível abrir a venda.", e);
				// Returning here skips the totals, the discount recalculation and the closing of
				// cR3.
				return;
			}
		}
		else
		{
			SalvaPedido(true);
		}
		
		lblTotalItens.setText("Itens: " + BeeUtils.formataNumeroVendaQtde(nQuant) + "/" + nUnidadeItens + " - " + BeeUtils.formataNumeroVendaValor(Double.valueOf(this.nTotal)) + 
				(this.nTotalFrete > 0? "\nFrete: " + 
						BeeUtils.formataNumeroVendaValor(this.nTotalFrete) : "" ));

		nValorTotal = this.nTotal; 
		
		if (nDescVlrDoc>0 && nValorTotal>0) {
			// The document discount percentage is recomputed against the reloaded total. For
			// example, 15.00 off 300.00 gives 5%.
			nDescPercDoc = (nDescVlrDoc / nValorTotal) * 100;
		}
		
		
		// An automatic condition discount applies only when the order has no saved discount or
		// surcharge and its total is positive.
		if (cCondicao.percDescAutomatico!=null) {
			if (cCondicao.percDescAutomatico>0 && nDescVlrTotal==0 && nAcreVlrTotal==0 && nValorTotal>0) {
				nAcreVlrTotal = 0;
				nDescPercTotal = cCondicao.percDescAutomatico;
			}
		}
		
		// The discount value must be computed before the net value, which depends on it.
		calculaValorDesconto();
		calculaValorLiquido();
		
		ajustaTotalVisivel();

		this.nUnidadeItens = nUnidadeItens;
		cR3.close();
	}

    private void ajustaTotalVisivel() {

        // Surcharge, discount and freight lines appear only when positive; the total always
        // includes freight, e.g. net 100.00 plus freight 10.00 shows "Total: 110.00".
        String cTotal = (nAcreVlrTotal > 0 ? "Acrés.: " +
                BeeUtils.formataNumeroVendaValor(nAcreVlrTotal) + "\n" : "") +
                (nDescVlrTotal > 0 ? "Desc.: " +
                        BeeUtils.formataNumeroVendaValor(nDescVlrTotal) + "\n" : "") +
                (cFrete > 0 ? "Frete: " +
                        BeeUtils.formataNumeroVendaValor(cFrete) + "\n" : "") + "Total: " +
                BeeUtils.formataNumeroVendaValor(nValorLiquido + cFrete) +
                (BeeUtils.getParamEmpresaBol("FL_PERMISSAO_EXIBI_CUSTO", "S", db_r3Att, idEmpresa) ?

                        (
                                "\nCusto: " + BeeUtils.formataNumeroVendaValor(nTotalCusto) +
                                        "(" + BeeUtils.formataNumeroVendaValor(nTotalCusto *  100 / (nValorLiquido + cFrete)) +
                                        "%)"
                        ) : ""

                );

        lblTotal.setText(cTotal);
    }

    private void desabilitaCampoTipoDocto() {
        // The document type stays editable only for a "DPE" document that is not overdue with the
        // permission flag set, or always under the isDicaseiros configuration.
        if ((BeeTnc.isTncPodeAlterarDocumento() && "DPE".equals(cTipoDoc.docTipo) && !bolPedVencido) || BeeTnc.isDicaseiros())
            btnTipoDocto.setEnabled(true);
        else
            btnTipoDocto.setEnabled(false);
    }

    private void desabilitaCampo() {
        if (mFrameLayoutProdutos.getVisibility() == View.VISIBLE)
            setVisibleFloatingAction();
        else
            setInvisibleFloatingAction();

        // Read-only mode wins over the option-based branches: a printed order with blocking
        // enabled, an order whose contingency NF-e was already printed, or a view-only open.
        if ((cPedidoImpresso && cBloqPedidoImpresso) || cPedidoImpressoNFeContingencia || BeeUtils.getExtrasBol(extras, "VISUALIZAR")) {
            // se pedido possuir sido ou está configurado para bloquear alterações em pedidos impressos..
            enabledEditar = false;
            btnDataEntrega.setEnabled(false);

            habilitaEspecie(true);
            habilitaPrazo(true);

            setInvisibleFloatingAction();

            txtNota.setEnabled(false);
            txtObservacao.setEnabled(false);

            desabilitaCampoTipoDocto();
        } else if (BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 3 || BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 4) { //devolução ou alterar
            btnDataEntrega.setEnabled(false);
            habilitaEspecie(true);
            habilitaPrazo(true);

            setInvisibleFloatingAction();

            txtNota.setEnabled(false);
            txtObservacao.setEnabled(false);

            desabilitaCampoTipoDocto();

            if (BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 4)
                tipoOpcaoAlterar = TIPO_ALTERAR.TP_ALTERAR;
            else
                tipoOpcaoAlterar = TIPO_ALTERAR.TP_DEVOLVER;
        } else {
            // Passing false here is the editable case; passing true in the other branches locks
            // species and payment term.
            habilitaEspecie(false);
            habilitaPrazo(false);
        }
    }

    public void verificaBloqImpressao() {
        try {
            Cursor cursor = null;
            cPedidoImpresso = false;
            // The flag is reset first so a missing order row reads as not printed.
            cursor = db_r3.rawQuery("select * from PEDIDO where pedido=" + cCodigoNovo, null);
            if (!cursor.isAfterLast()) {
                cursor.moveToFirst();
                cPedidoImpresso = BeeUtils.getCursorStr(cursor, "IMPRESSO").equals("1");
            }
            cursor.close();
            cPedidoImpressoNFeContingencia = BeeNFeContingencia.nfeJaImpressa(BeeUtils.verificaSeInteiroERetorna(cCodigoNovo));

            // cBloqPedidoImpresso is not reset, so if the company row is missing or the query
            // fails it keeps its previous value.
            cursor = db_r3Att.rawQuery("select * from empresa_cad where id_empresa = " + idEmpresa, null);
            if (!cursor.isAfterLast()) {
                cursor.moveToFirst();
                cBloqPedidoImpresso = (cursor.getString(cursor.getColumnIndex("FL_BLOQUEAR_PEDIDO_IMPRESSO")).equals("S"));
            }
            cursor.close();

        } catch (Exception ex) {
        }
    }

    private boolean isPossuiVendaAbaixoLimiteParcelamentoProprio() {
        SQLiteDatabase db2 = BeeDB.getDB3_user();
        SQLiteDatabase db3;
        double nValorMinimo = 0;

        // Without the main database the installment check cannot run and reports false.
        try {
            db3 = BeeDB.getDB3();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        try {
            String cCodigoEspecie, cCodigoCondicaoPagto;

            cCodigoEspecie = cEspecie.codigo;
            cCodigoCondicaoPagto = cCondicao.codigo;


            Cursor cursorEspecie = null, cursorCliente = null;
            try {

                // Species code "9999" means the species is resolved through the client's own
                // payment form description instead of the short code.
                if (cCodigoEspecie.equals("9999")) {
                    cursorCliente = db2.rawQuery("SELECT * FROM CLIENTES WHERE CODIGO = ?",
                            new String[]{String.valueOf(Cliente.getInstance().id)});
                    String cDescrEspecie = "";
                    if (cursorCliente != null && cursorCliente.moveToFirst())
                        cDescrEspecie = cursorCliente.getString(cursorCliente.getColumnIndex("DS_FORMA_PAGTO"));
                    cursorEspecie = db2.rawQuery("SELECT * FROM ESPECIE WHERE DESCRICAO = ?",
                            new String[]{String.valueOf(cDescrEspecie)});
                } else
                    cursorEspecie = db2.rawQuery("SELECT * FROM ESPECIE WHERE RESUMIDO = ?", new String[]{cCodigoEspecie});

                if (cursorEspecie != null && cursorEspecie.moveToFirst())
                    nValorMinimo = cursorEspecie.getDouble(cursorEspecie.getColumnIndex("VALORMINIMOPARC"));
            } finally {
                if (cursorEspecie != null)
                    cursorEspecie.close();

                if (cursorCliente != null)
                    cursorCliente.close();
            }

            // A minimum of zero, including when no species row matched, disables the check.
            if (nValorMinimo > 0) {
                Cursor cursorCnt = null;
                try {
                    cursorCnt = db3.rawQuery("select * from PARCELA where PEDIDO = " + cCodigoPedido, null);
                    int qtdeParc = cursorCnt.getCount();
                    // sem parcelas gravadas, usa a quantidade de dias da condição de pagamento
                    if (qtdeParc == 0) {
                        int nQtdDias = BeeUtils.getCursorStr(db2,
                                "select ds_dias from CONDICAO where codigo = " + cCodigoCondicaoPagto).split(",").length;
                        qtdeParc = nQtdDias;
                    }

                    if (qtdeParc > 0) {
                        double cValorVenda = this.nValorTotal;
                        // The gross total nValorTotal is used, not the net value, e.g. 300.00 over
                        // 3 installments is 100.00 each, checked against VALORMINIMOPARC.
                        double valorParcela = cValorVenda / qtdeParc;

                        if (valorParcela < nValorMinimo)
                            return true;
                    }
                } finally {
                    if (cursorCnt != null)
                        cursorCnt.close();
                }
            }

            return false;

        } catch (Exception ex) {
            return false;
        }
    }

    private void msgImpressao() {
        BeeMsg.showAlertYesNo(getActivity(), "Confirma a impressão?",
                "Não", (dialogInterface, i) -> {
                },
                "Sim", (dialogInterface, i) -> {
                    ImprimeOld();
                });
    }

    private void msgNfe() {
        // Declining contingency does not cancel; it falls through to the normal print
        // confirmation.
        BeeMsg.showAlertYesNo(getActivity(), "Gerar NF-e em Contingência?\nDocumento é gerado em modo off-line.",
                "Não", (dialogInterface, i) -> {
                    msgImpressao();
                },
                "Sim", (dialogInterface, i) -> {
                    GeraNFe();
                });
    }

    public void confirmaImpressao() {
        // The contingency prompt needs printer type 2, a document description containing "nfe" or
        // "nf-e" in any case, and the company flag enabled.
        if (this.tipoImpressora.equals(2) && (cTipoDoc.descricao.toLowerCase().contains("nfe") || cTipoDoc.descricao.toLowerCase().contains("nf-e"))

                && BeeUtils.getParamEmpresaBol("FL_HABILITA_NFE_CONTINGENCIA", "S", db_r3Att, idEmpresa)
        ) {
            msgNfe();
        } else
            msgImpressao();
    }

    public void GeraNFe() {
        boolean sucessoNfeContingencia = false;
        // An NF-e already printed for this order is reused rather than generated again, so the
        // report opens directly.
        sucessoNfeContingencia = BeeNFeContingencia.nfeJaImpressa(BeeUtils.verificaSeInteiroERetorna(cCodigoPedido));
        if (!sucessoNfeContingencia) {
            sucessoNfeContingencia = BeeNFeContingencia.gerar(idEmpresa, BeeUtils.verificaSeInteiroERetorna(cCodigoPedido), Cliente.getInstance());
        }
        if (sucessoNfeContingencia) {
            try {
                Bundle bundle = new Bundle();
                bundle.putSerializable("tipoRelatorio", BeeConstantes.RELATORIO_TIPO.rtNFeSimplificadaContigencia);
                bundle.putSerializable("CONFIG", xconfig);
                bundle.putInt("doc", BeeUtils.verificaSeInteiroERetorna(cCodigoPedido));
                // The report opens only if an NF-e exists or generation succeeded; a failed
                // generation shows nothing here.
                BeeUtils.navegacao(BeeRelatorio.class, bundle, true, this, 4);
            } catch (Exception e) {
                BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível imprimir a NF-e em contingência.", e);
            }
        }
    }

    public void marcaVendaComoImpresso() {
        try {
            Cursor cursor = null;
            StringBuilder cSql = new StringBuilder();

            // The update runs only when the order row exists, so cPedidoImpresso stays false for
            // an unsaved order.
            cursor = db_r3.rawQuery("select * from PEDIDO where pedido=" + cCodigoNovo, null);
            if (!cursor.isAfterLast()) {
                StringBuilder str = cSql.append("UPDATE PEDIDO SET ").append("IMPRESSO = 1");
                str.append(" where pedido=" + cCodigoNovo);
                db_r3.execSQL(str.toString());
                cPedidoImpresso = true;
            }
            cursor.close();
        } catch (Exception ex) {
        }
    }

    public void ImprimeNew() {
        BeePedidoUtils.Imprime(getContext(), this, vendaPossuiItens(), cCodigoNovo, true, xconfig, aItemPed);
        // Marking as printed must precede desabilitaCampo so the lock rules see the new printed
        // state.
        marcaVendaComoImpresso();
        desabilitaCampo();
    }

    /**
     * Needs tipoImpressora, aItem, aItemPed, cEspecie, cCondicao, btnDataEntrega, btnTipoDocto,
     * txtObservacao and xconfig set beforehand. Any other tipoImpressora value only marks the
     * order as printed and disables the fields.
     */
    public void ImprimeOld() {
        //Se a venda não tiver itens sai do método
        if (!vendaPossuiItens()) {
            BeeMsg.showMessage(getActivity(), "Atenção", "Documento sem itens\ninformado no momento!");
            // Returning here leaves the order unmarked and its fields still editable.
            return;
        }

        int i;

        //Representa o objeto utilitário de mensagens abstraídas
        util mensagem = new util();

        // Stays the default report when empresa_rel has no row or the query fails before it is
        // read.
        BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO relatorioEspecifico = BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO.rpePadrao;

        Cursor pedido;
        String empresaNome, empresaEndereco, empresaCidade, empresaCidadeUf, empresaEmail, logoBase64;
        Float peso = 0.0F;

        ArrayList<Item> produtos;
        produtos = new ArrayList<>();
        Item item;

        empresaNome = "";
        empresaEndereco = "";
        empresaCidade = "";
        empresaCidadeUf = "";
        empresaEmail = "";

        // Any exception in this block is only printed. The company fields and items gathered up to
        // that point are still used.
        try {

            pedido = db_r3Att.rawQuery("select * from empresa_cad where id_empresa = " + idEmpresa, null);
            // A fresh cursor sits before the first row, so isAfterLast is false even with zero
            // rows. The moveToFirst below can then fail on an empty result and jump to the catch.
            if (!pedido.isAfterLast()) {

                pedido.moveToFirst();
                empresaNome = pedido.getString(pedido.getColumnIndex("NM_RAZAO_SOCIAL"));

                empresaEndereco = pedido.getString(pedido.getColumnIndex("DS_ENDERECO"))
                        + " " + pedido.getString(pedido.getColumnIndex("DS_ENDERECO_NUMERO"))
                        + " " + pedido.getString(pedido.getColumnIndex("DS_BAIRRO"));

                empresaCidade = pedido.getString(pedido.getColumnIndex("ID_CEP_PESSOA"))
                        + " - " + pedido.getString(pedido.getColumnIndex("NM_CIDADE"))
                        + " - " + pedido.getString(pedido.getColumnIndex("FL_UF"));

                empresaCidadeUf = pedido.getString(pedido.getColumnIndex("NM_CIDADE")) + " - " + pedido.getString(pedido.getColumnIndex("FL_UF"));
                empresaEmail = pedido.getString(pedido.getColumnIndex("DS_EMAIL"));

            }

            pedido.close();

            pedido = db_r3Att.rawQuery("select * from empresa_rel", null);
            if (!pedido.isAfterLast()) {
                pedido.moveToFirst();
                // ID_RELATORIO counts from 1 while enum ordinals count from 0: 1 gives the first
                // constant. A value of 0 or above the number of constants throws and lands in the
                // catch.
                relatorioEspecifico = BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO.values()[pedido.getInt(pedido.getColumnIndex("ID_RELATORIO")) - 1];
            }
            pedido.close();

            // These totals are rebuilt from PEDIDOITEM on every call, so printing twice does not
            // double them.
            nDescProdutos = 0.0;
            nValorSubTotal = 0.0;

            // strFiltroOrdem is appended unchanged, so it must hold valid SQL (for example an
            // order-by clause) or be empty, never null.
            pedido = db_r3.rawQuery("select * from PEDIDOITEM where pedido=" + cCodigoNovo + strFiltroOrdem, null);
            pedido.moveToFirst();
            while (!pedido.isAfterLast()) {
                Float vlrUnitario, fVlrTotal, fQuant, fDesconto, fTotal;
                String uniDoItem, codigoItem, descDoItem, obsDoItem;
                String quant, vlrunitario, desconto, total;

                // VALOR appears to be the net unit price, so adding VLRDESC back gives the gross
                // unit price. Example: VALOR 9.00 and VLRDESC 1.00 give 10.00; with QTDE 3, total
                // 30.00, discount 3.00 and line total 27.00.
                vlrUnitario = pedido.getFloat(pedido.getColumnIndex("VALOR")) + pedido.getFloat(pedido.getColumnIndex("VLRDESC"));
                fQuant = pedido.getFloat(pedido.getColumnIndex("QTDE"));
                fDesconto = pedido.getFloat(pedido.getColumnIndex("VLRDESC")) * fQuant;
                fVlrTotal = vlrUnitario * fQuant;
                fTotal = fVlrTotal - fDesconto;
                // The trailing spaces are removed again by the trim below whenever the text is not
                // empty.
                descDoItem = BeeUtils.getDescricaoItem(pedido) + "                                        ";
                obsDoItem = pedido.getString(pedido.getColumnIndex("DS_OBSERVACAO"));

                quant = BeeUtils.formataNumeroVendaQtde(fQuant.floatValue());
                codigoItem = BeeUtils.formataId(pedido.getString(pedido.getColumnIndex("CODIGO")));
                vlrunitario = BeeUtils.formataNumeroVendaValor(vlrUnitario.floatValue());
                desconto = BeeUtils.formataNumeroVendaValor(pedido.getFloat(pedido.getColumnIndex("VLRDESC")));
                total = BeeUtils.formataNumeroVendaValor(fTotal.floatValue());
                uniDoItem = pedido.getString(pedido.getColumnIndex("UNIDADE"));

                // nDescProdutos and nValorSubTotal are fields, so they stay set for the totals
                // section printed later in this method.
                nDescProdutos = nDescProdutos + fDesconto;
                nValorSubTotal = nValorSubTotal + fVlrTotal;

                //Remover os espaços
                if (!BeeUtils.verificaVazio(descDoItem))
                    descDoItem = descDoItem.trim();

                if (!BeeUtils.verificaVazio(obsDoItem))
                    obsDoItem = obsDoItem.trim();

                // Weight is quantity times the vl_peso of the item in the same unit. The query is
                // built from codigoItem after formataId.
                if (bolPesoRelatorio) {
                    peso += (fQuant * BeeUtils.getCursorFloat(db_r3Att, "select vl_peso from produtos_unidade where id_item =" + codigoItem + " and sg_unidade='" + uniDoItem + "'"));
                }

                item = new Item(codigoItem, descDoItem, obsDoItem, uniDoItem, quant, vlrunitario, desconto, total);

                produtos.add(item);
                pedido.moveToNext();
            }
            pedido.close();

        } catch (Exception e) {

            e.printStackTrace();
        }

        try {
            byte[] anexo = BeeUtils.getParamLogo("BL_IMG", db_r3Img, idEmpresa);

            if (anexo != null) {

                byte[] encodedBytes = Base64.encodeBase64(anexo);

                logoBase64 = new String(encodedBytes);

            } else {
                logoBase64 = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            logoBase64 = "";
        }

        // This runs even if the data load above failed, so the order is marked printed whatever
        // the printout holds.
        marcaVendaComoImpresso();

        desabilitaCampo();

        // Types 1 and 0 share the HTML/PDF path and differ only in which printing app is opened
        // after conversion.
        if (tipoImpressora.equals(1) || tipoImpressora.equals(0)) {
            //Seleciona o Cursor
            Cursor cur = BeeUtils.getCursor("select * from clientes where codigo = " + Cliente.getInstance().id, db_r3Att);

            String cNomeFantasia, cInscricaoEstadual, cEndereco, cNumero, cBairro, cCidade, cEstado;

            cNomeFantasia = "";
            cInscricaoEstadual = "";
            cNumero = "";
            cEndereco = "";
            cBairro = "";
            cCidade = "";
            cEstado = "";

            // The client is read first from db_r3Att. db_r3 is consulted below only for fields
            // that came back empty.
            if (BeeUtils.getCursorValido(cur)) {
                /* Atualiza a variável de e-mail do cliente  */
                strEmail = BeeUtils.getCursorStr(cur, "EMAIL");
                cInscricaoEstadual = BeeUtils.getCursorStr(cur, "IERG");

                cNomeFantasia = BeeUtils.getCursorStr(cur, "RAZAO");
                cEndereco = BeeUtils.getCursorStr(cur, "ENDERECO");
                cNumero = BeeUtils.getCursorStr(cur, "NUMERO");
                cBairro = BeeUtils.getCursorStr(cur, "BAIRRO");
                cCidade = BeeUtils.getCursorStr(cur, "NOMECIDADE");
                cEstado = BeeUtils.getCursorStr(cur, "ESTADO");
            }

            // strEmail must not be null here. If the first cursor is not valid and strEmail was
            // never set, equals throws.
            if (strEmail.equals("") || cInscricaoEstadual.equals("")) {
                cur = BeeUtils.getCursor("select * from clientes where codigo = " + Cliente.getInstance().id, db_r3);
                if (BeeUtils.getCursorValido(cur)) {
                    /* Atualiza a variável de e-mail do cliente  */
                    if (strEmail.equals("")) {
                        strEmail = BeeUtils.getCursorStr(cur, "EMAIL");
                    }

                    if (cInscricaoEstadual.equals("")) {
                        // On this fallback the IE field is filled from the RAZAO column, not from
                        // IERG.
                        cInscricaoEstadual = BeeUtils.getCursorStr(cur, "RAZAO");
                    }
                }
            }

            //Fecha o cursor
            BeeUtils.closeCursor(cur);

            // aItem is a field reused across prints, so it is cleared before the page is rebuilt.
            aItem.clear();
            // This first entry must stay the opening of the document. The second-copy loop below
            // skips index 0 so the head is not repeated.
            aItem.add("<!DOCTYPE html>" +
                    "<html>" +
                    "   <head>" +
                    "       <meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />" +
                    "       <title>PEDIDO</title>" +
                    "       <style>" +
                    "           html {" +
                    "               font-family: Tahoma !important;" +
                    "               font-size: 10pt !important;" +
                    "           }" +
                    "           table {" +
                    "               border: 0 solid #ccc;" +
                    "               margin: 0;" +
                    "               padding: 0;" +
                    "           }" +
                    "           .codigo {" +
                    "                padding: 0 5px;" +
                    "           }" +
                    "           .resp_primeiravia {" +
                    "               height: 40px;" +
                    "           }" +
                    "           .resplinha_primeiravia{" +
                    "               z-index: 999;" +
                    "               text-align:center;" +
                    "               position:absolute;" +
                    "               left: 40%;" +
                    "               border-top:1px solid #000;" +
                    "               width:250px;" +
                    "           }" +
                    "           .produto {" +
                    "               width: 750px;" +
                    "           }" +
                    "           table td {" +
                    "               border-color: #000;" +
                    "               border-image: none;" +
                    "               border-style: solid none none solid;" +
                    "               border-width: 1px 0 0 1px;" +
                    "               padding: 3px;" +
                    "           }" +
                    "           th:last-child, td:last-child {" +
                    "               border-right: 1px solid #000;" +
                    "           }" +
                    "           tr:last-child td {" +
                    "               border-bottom: 1px solid #000;" +
                    "           }" +
                    "           table th {" +
                    "               border-color: #000;" +
                    "               border-image: none;" +
                    "               border-style: solid none none solid;" +
                    "               border-width: 1px 0 0 1px;" +
                    "           }" +
                    "           .left {" +
                    "               float: left;" +
                    "           }" +
                    "           .assinatura {" +
                    "           }" +
                    "       </style>" +
                    "   </head>" +
                    "   <body>");

            //Carrega Parcelas
            ArrayList<String> aParcela = new ArrayList<String>();

            // Installment rows are built only for these two installations. For the others aParcela
            // stays empty, and the condition table further down is used instead.
            if (BeeTnc.isDuana() || BeeTnc.isScremin()) {

                Cursor parcelas = db_r3.rawQuery("select * from PARCELA where PEDIDO = " + cCodigoNovo, null);

                // After moveToLast, getPosition is the last row index. A single installment gives
                // 0 and takes the cash branch, the same as no rows.
                parcelas.moveToLast();

                if (parcelas.getPosition() > 0) {
                    parcelas.moveToFirst();
                    while (!parcelas.isAfterLast()) {
                        aParcela.add("<TR>");
                        aParcela.add("<TD ALIGN=LEFT<TT>" + BeeUtils.lpad(parcelas.getString(parcelas.getColumnIndex("PARCELA")), "0", 2) + "</TD></TT>");
                        aParcela.add("<TD ALIGN=LEFT<TT>" + parcelas.getString(parcelas.getColumnIndex("DATAVENC")) + "</TD></TT>");
                        aParcela.add("<TD ALIGN=CENTER><TT>R$ " + BeeUtils.formataNumeroVendaValor(parcelas.getFloat(parcelas.getColumnIndex("VLRPARCELA"))) + " - " + cEspecie.descricao + "</TD></TT>");
                        aParcela.add("</TR>");
                        parcelas.moveToNext();
                    }
                } else {
                    aParcela.add("<TR>");
                    // lpad to 2 leaves "A VISTA" unchanged, since it is already longer than two
                    // characters.
                    aParcela.add("<TD ALIGN=LEFT<TT>" + BeeUtils.lpad("A VISTA", "0", 2) + "</TD></TT>");
                    aParcela.add("<TD ALIGN=LEFT<TT>" + btnDataEntrega.getText().toString() + "</TD></TT>");
                    aParcela.add("<TD ALIGN=CENTER><TT>R$ " + BeeUtils.formataNumeroVendaValor(nValorLiquido) + " - " + cEspecie.descricao + "</TD></TT>");
                    aParcela.add("</TR>");
                }

                //Fecha o Cursor
                BeeUtils.closeCursor(parcelas);
            }

            // Receipt stub at the top of the page, made of the summary line, the installments and
            // the boxes for date and signature.
            if (BeeTnc.isDuana()) {

                aItem.add("    <div style='border-width: 1px 0 1px 0; border-style: solid'>" +
                        "        RECEBEMOS DE " + empresaNome + " OS PRODUTOS E/OU SERVIÇOS CONSTANTES DO PEDIDO INDICADO ABAIXO,<br>" +
                        "EMISSÃO " + BeeUtils.GetDataFormatada(dataAtual) + " " +
                        "VALOR TOTAL R$ " + BeeUtils.formataNumeroVendaValor(nValorLiquido) + " " +
                        "DESTINATÁRIO: " + cNomeFantasia + " - " + "RUA " + cEndereco + ", " + cNumero + " - " + cBairro + " - " + cCidade + "/" + cEstado + "<br>" +
                        "VENCIMENTOS: ");

                for (i = 0; i < aParcela.size(); i++) {
                    aItem.add(aParcela.get(i));
                }

                aItem.add("" +
                        "      <div style='width: 100%; display: flex;'>" +
                        "            <div style='width: 200px; height: 50px; border-width: 1px 1px 0 0; border-style: solid'>" +
                        "                DATA DE RECEBIMENTO" +
                        "            </div>" +
                        "            <div style='width: 100%; border-width: 1px 0 0 0; border-style: solid'>" +
                        "                IDENTIFICAÇÃO E ASSINATURA DO RECEBEDOR" +
                        "            </div>" +
                        "        </div>" +
                        "    </div><br><br>");

            }

            // The logo is shown only when it was loaded, and then only for these installations or
            // when company attachments are enabled. The default size is 140x70.
            if (!logoBase64.isEmpty() && (BeeTnc.isScremin() || BeeTnc.isDuana() || bolAnexoEmpresaRelatorio)) {

                int largura = 140;
                int altura = 70;

                if (BeeTnc.isScremin()) {
                    largura = 200;
                    altura = 100;
                } else if (BeeTnc.isDuana()) {
                    largura = 300;
                    altura = 150;
                }

                aItem.add("     <div class=left>" +
                        "           <img src='data:image/png;base64, " + logoBase64 + "' height='" + altura + "'" + " width='" + largura + "'>" +
                        "       </div>");
            }

            if (BeeTnc.isScremin()) {

                // The "1ª VIA" marker is matched by the copy loop below, which renames it "2ª
                // VIA". Keep the text identical in both places.
                aItem.add("     <div class=left>" +
                        "           <div align=left><tt>" + empresaNome + " </tt></div>" +
                        "           <div align=left><tt>" + empresaEndereco + "</tt></div>" +
                        "           <div align=left><tt>" + empresaCidade + "</tt></div>" +
                        "           <div align=left><tt>" + empresaEmail + "</tt></div>" +
                        "       </div>" +
                        "       <div class=right>" +
                        "           <div align=right><tt>Impressão: " + BeeUtils.GetDataFormatada() + " - " + BeeUtils.GetHoraFormatadaHM() + "</tt></div>" +
                        "           <div align=right><tt>Usuário: " + xconfig.cNomeUsuario + "</tt></div>" +
                        "           <div align=right><tt><font-size=8><strong>1ª VIA</strong></font></tt></div>" +
                        "       </div>" +

                        "       <hr>" +

                        "       <div class=left>" +
                        "           <div align=left><tt>Cliente: " + Cliente.getInstance().id + " - " + Cliente.getInstance().nome + "</tt></div>" +
                        "           <div align=left><tt>Endereço: " + Cliente.getInstance().endereco + "          " + Cliente.getInstance().cidade + " - " + Cliente.getInstance().estado + "          CEP: " + Cliente.getInstance().cep + "</tt></div>" +
                        "           <div align=left><tt>Telefone: " + Cliente.getInstance().telefone1 + "          Celular: " + Cliente.getInstance().telefone2 + "          Vendedor: " + xconfig.cNomeUsuario + "</tt></div>" +
                        "           <div align=left><tt>Complemento: " + Cliente.getInstance().complemento + "</tt></div>" +
                        "       </div>" +
                        "       <div class=right>" +
                        "           <div align=right><tt>CNPJ: " + Cliente.getInstance().cpfCnpj + "</tt></div>" +
                        "           <div align=right><tt>IE: " + cInscricaoEstadual + "</tt></div>" +
                        "           <div align=right><tt>Data: " + BeeUtils.GetDataFormatada() + "</tt></div>" +
                        "           <div align=right><tt><strong>Entrega:</strong> " + btnDataEntrega.getText().toString() + "</tt></div>" +
                        "       </div>" +
                        "       <br>" +
                        "       <table style='width: 100%' border=0 cellspacing=0>" +
                        "           <tbody>" +
                        "               <tr>" +
                        (bolAnexoItemRelatorio ? "                   <th>Img.</th>" : "") +
                        "                   <th>Cód.</th>" +
                        "                   <th>Produtos</th>" +
                        "                   <th>Un.</th>" +
                        "                   <th>Qtde. </th>" +
                        "                   <th>Vl. Unitário</th>" +
                        "                   <th>Vl. Desc.</th>" +
                        "                   <th>Vl. Total</th>" +
                        "               </tr>");
            } else if (BeeTnc.isDuana()) {

                aItem.add("     <div class=left>" +
                        "           <div align=left><tt><div style='font-size: 16px; max-width: 600px; display: inline-block; white-space: normal;'><strong>EMPRESA: " + empresaNome + " </strong></div></tt></div>" +
                        "           <div align=left><tt><strong>ENDERECO:</strong> " + empresaEndereco + "</tt></div>" +
                        "       </div>" +
                        "       <div class=right>" +
                        "           <div align=right><tt><strong>CIDADE:</strong>" + empresaCidade + "</tt></div>" +
                        "           <div align=right><tt><strong>DATA/HORA:</strong> " + BeeUtils.GetDataFormatada() + " - " + BeeUtils.GetHoraFormatadaHM() + "</tt></div>" +
                        "       </div>" +
                        "       <hr>" +
                        "       <div class=left>" +
                        "           <div align=left><tt><font-size=4><strong>CLIENTE.: " + Cliente.getInstance().id + " - " + Cliente.getInstance().nome + "</tt></strong></font></div>" +
                        "           <div align=left><tt><strong>CNPJ:</strong> " + Cliente.getInstance().cpfCnpj + "   </tt></div>" +
                        "           <div align=left><tt><strong>FONE:</strong> " + Cliente.getInstance().telefone1 + "</tt></div>" +
                        "           <div align=left><tt><strong>VENDEDOR:</strong> " + xconfig.cNomeUsuario + "</tt></div>" +
                        "       </div>" +
                        "       <br>" +
                        "       <table style='width: 100%' border=0 cellspacing=0>" +
                        "           <thead>" +
                        "             <tr>" +
                        "               <th colspan='7'>" + btnTipoDocto.getText().toString() + "</th>" +
                        "             </tr>" +
                        "           </thead>" +
                        "           <tbody>" +
                        "               <tr>" +
                        (bolAnexoItemRelatorio ? "                   <th>Img.</th>" : "") +
                        "                   <th>Cód.</th>" +
                        "                   <th>Produtos</th>" +
                        "                   <th>Un.</th>" +
                        "                   <th>Qtde. </th>" +
                        "                   <th>Vl. Unitário</th>" +
                        "                   <th>Vl. Desc.</th>" +
                        "                   <th>Vl. Total</th>" +
                        "               </tr>");

            } else {

                aItem.add("     <div class=left>" +
                        "           <div align=left><tt><div style='font-size: 16px; max-width: 600px; display: inline-block; white-space: normal;'><strong>EMPRESA: " + empresaNome + " </strong></div></tt></div>" +
                        "           <div align=left><tt><strong>ENDERECO:</strong> " + empresaEndereco + "</tt></div>" +
                        "       </div>" +

                        "       <div class=right>" +
                        "           <div align=right><tt><strong>CIDADE:</strong>" + empresaCidade + "</tt></div>" +
                        "           <div align=right><tt><strong>DATA/HORA:</strong> " + BeeUtils.GetDataFormatada() + " - " + BeeUtils.GetHoraFormatadaHM() + "</tt></div>" +
                        "       </div>" +

                        "       <hr>" +

                        "       <div class=left>" +
                        "           <div align=left><tt><font-size=4><strong>CLIENTE.: " + Cliente.getInstance().id + " - " + Cliente.getInstance().nome + "</tt></strong></font></div>" +
                        "           <div align=left><tt><strong>CNPJ:</strong> " + Cliente.getInstance().cpfCnpj + "   </tt></div>" +
                        "           <div align=left><tt><strong>FONE:</strong> " + Cliente.getInstance().telefone1 + "</tt></div>" +
                        "           <div align=left><tt><strong>VENDEDOR:</strong> " + xconfig.cNomeUsuario + "</tt></div>" +
                        "       </div>" +

                        "       <div class=right>" +
                        "           <div align=right><tt><strong>TIPO: " + btnTipoDocto.getText().toString() + "</strong></tt></div>" +
                        "           <div align=right><tt><strong>Nº DOC: " + cCodigoNovo + " </strong></tt></div>" +
                        "       </div>" +

                        "       <br>" +

                        "       <table style='width: 100%' border=0 cellspacing=0>" +
                        "           <tbody>" +
                        "               <tr>" +
                        (bolAnexoItemRelatorio ? "                   <th>Img.</th>" : "") +
                        "                   <th>Cód.</th>" +
                        "                   <th>Produtos</th>" +
                        "                   <th>Un.</th>" +
                        "                   <th>Qtde. </th>" +
                        "                   <th>Vl. Unitário</th>" +
                        "                   <th>Vl. Desc.</th>" +
                        "                   <th>Vl. Total</th>" +
                        "               </tr>");
            }

            String linhaPedido;

            // aItemPed holds item rows already rendered elsewhere. They are copied as they are,
            // between the header and the totals.
            for (i = 0; i < aItemPed.size(); i++) {
                linhaPedido = aItemPed.get(i);
                aItem.add(linhaPedido);
            }

            if (BeeTnc.isDuana()) {
                aItem.add("               <tr>" +
                        (bolAnexoItemRelatorio ? "                   <td></td>" : "") +
                        "                   <td></td>" +
                        "                   <td><strong><span style=float:right>Desconto doc.</span></strong></td>" +
                        "                   <td></td>" +
                        "                   <td></td>" +
                        "                   <td></td>" +
                        "                   <td></td>" +
                        "                   <td align=right><strong>" + BeeUtils.formataNumeroVendaValor(nDescVlrTotal) + "</strong></td>" +
                        "               </tr>");
            }

            // nUnidadeItens, nQuant and nValorLiquido are fields computed outside this method.
            // Only nDescProdutos and nValorSubTotal are refreshed here.
            aItem.add("               <tr>" +
                    (bolAnexoItemRelatorio ? "                   <td></td>" : "") +
                    "                   <td></td>" +
                    "                   <td><strong>" + nUnidadeItens + " Itens <span style=float:right>Total</span></strong></td>" +
                    "                   <td></td>" +
                    "                   <td align=right><strong>" + BeeUtils.formataNumeroVendaQtde(nQuant) + "</strong></td>" +
                    "                   <td></td>" +
                    "                   <td></td>" +
                    "                   <td align=right><strong>" + BeeUtils.formataNumeroVendaValor(nValorLiquido) + "</strong></td>" +
                    "               </tr>" +
                    "           </tbody>" +
                    "       </table>");

            //Carrega Observação
            String observacao = txtObservacao.getText().toString();

            // The observation is printed here only when enabled. The Scremin branch below adds it
            // again regardless of this flag.
            if (!observacao.isEmpty() && bolObservacaoRelatorio)
                aItem.add("<br><div><strong>Observação: </strong>" + observacao + "</div>");

            if (BeeTnc.isScremin()) {

                aItem.add("" +
                        "       <br><table style='width: 100%' border=0 cellspacing=0>" +
                        "           <tbody>" +
                        "               <tr>" +
                        "                   <th>Nº.</th>" +
                        "                   <th>VECTO.</th>" +
                        "                   <th>VALOR</th>" +
                        "               </tr>");

                //Imprime Parcelas
                for (i = 0; i < aParcela.size(); i++) {
                    aItem.add(aParcela.get(i));
                }

                // <fim></fim> is a marker. The first copy keeps it empty, and the second copy
                // swaps it for the debt statement.
                aItem.add("           </tbody>" +
                        "           </table>" +
                        "<fim></fim>" +
                        (observacao.isEmpty() ? "" : "<br>Obs: " + observacao) +
                        "     <div class='resp_primeiravia'></div>" +
                        "     <div>" +
                        "       <div class='resplinha_primeiravia'>" +
                        "         <div>Ass:</div>" +
                        "       </div>" +
                        "     </div>");

                // The second copy is taken from every line added so far, so it must come after the
                // first copy is finished and before the separator is added.
                ArrayList<String> aDuplicataVia2 = new ArrayList<String>();

                //Copia tudo menos o cabeçalho HTML para a segunda via
                for (i = 0; i < aItem.size(); i++) {
                    if (i != 0) {
                        if (aItem.get(i).contains("1ª VIA")) {
                            aDuplicataVia2.add(aItem.get(i).replace("1ª VIA", "2ª VIA"));
                        } else {
                            if (aItem.get(i).contains("<fim></fim>")) {
                                aDuplicataVia2.add(aItem.get(i).replace("<fim></fim>", "<br>Confesso dever e pagarei as parcelas acima no seus respectivos vencimentos. Local de pagamento: " + empresaCidadeUf));
                            } else {
                                aDuplicataVia2.add(aItem.get(i));
                            }
                        }
                    }
                }

                // The separator is added after the copy loop, so it does not appear inside the
                // second copy.
                aItem.add("<br><br><hr><br><br>");

                //Imprime Segunda Via
                for (i = 0; i < aDuplicataVia2.size(); i++) {
                    aItem.add(aDuplicataVia2.get(i));
                }

                aDuplicataVia2.clear();

            } else {

                if (bolCondicaoRelatorio) {
                    aItem.add("       <br><table style='width: 100%' border=0 cellspacing=0>" +
                            "           <tbody>" +
                            "               <tr>" +
                            "                   <th>FORMA PAGAMENTO</th>" +
                            "                   <th>Nº DIAS</th>" +
                            "                   <th>VENCTO.</th>" +
                            "                   <th>VALOR</th>" +
                            "               </tr>");

                    ArrayList<String> aParcRel = new ArrayList<String>();

                    //Imprime Condição
                    if (cCondicao.codigo.equals("999")) {
                        Cursor parcelas = db_r3.rawQuery("select * from PARCELA where PEDIDO = " + cCodigoNovo, null);

                        String valor;
                        parcelas.moveToLast();

                        if (parcelas.getPosition() > 0) {
                            parcelas.moveToFirst();
                            while (!parcelas.isAfterLast()) {
                                aParcRel.add("<TR>");
                                aParcRel.add("<TD ALIGN=LEFT<TT>" + cEspecie.descricao + "</TD></TT>");
                                aParcRel.add("<TD ALIGN=LEFT<TT>" + BeeUtils.lpad(parcelas.getString(parcelas.getColumnIndex("NRDIAS")), "0", 2) + "</TD></TT>");
                                aParcRel.add("<TD ALIGN=LEFT<TT>" + parcelas.getString(parcelas.getColumnIndex("DATAVENC")) + "</TD></TT>");
                                aParcRel.add("<TD ALIGN=CENTER><TT>R$ " + BeeUtils.formataNumeroVendaValor(parcelas.getFloat(parcelas.getColumnIndex("VLRPARCELA"))) + "</TD></TT>");
                                aParcRel.add("</TR>");
                                parcelas.moveToNext();
                            }
                        } else {
                            valor = BeeUtils.formataNumeroVendaValor(nValorLiquido);
                            aParcRel.add("<TR>");
                            aParcRel.add("<TD ALIGN=LEFT<TT>" + cEspecie.descricao + "</TD></TT>");
                            aParcRel.add("<TD ALIGN=LEFT<TT>" + "A VISTA" + "</TD></TT>");
                            aParcRel.add("<TD ALIGN=LEFT<TT>" + btnDataEntrega.getText().toString() + "</TD></TT>");
                            aParcRel.add("<TD ALIGN=CENTER><TT>R$ " + valor + "</TD></TT>");
                            aParcRel.add("</TR>");
                        }

                        //Fecha o Cursor
                        BeeUtils.closeCursor(parcelas);

                    } else {
                        //Imprime Condição
                        if (cCondicao.codigo.equals("9999")) {
                            //Em caso se A PRÓPRIO -> 9999
                            String descricaoCondicao = "PRÓPRIO";

                            aParcRel.add("<TR>");
                            aParcRel.add("<TD ALIGN=LEFT<TT>" + cEspecie.descricao + "</TD></TT>");
                            aParcRel.add("<TD ALIGN=LEFT<TT>" + descricaoCondicao + "</TD></TT>");
                            aParcRel.add("<TD ALIGN=LEFT<TT>" + descricaoCondicao + "</TD></TT>");
                            aParcRel.add("<TD ALIGN=CENTER><TT>R$ " + BeeUtils.formataNumeroVendaValor(nValorLiquido) + "</TD></TT>");
                            aParcRel.add("</TR>");

                        } else {

                            // dias is read as a comma-separated list of day offsets. A blank or
                            // non-numeric entry throws NumberFormatException in the loop.
                            String[] vP = cCondicao.dias.split("\\,");

                            int tamVet;
                            int nX = vP.length;
                            tamVet = nX;

                            Date dataV;
                            int diasv;

                            for (i = 0; i < tamVet; i++) {

                                //Soma os dias para gerar a data de vencimento
                                diasv = Integer.valueOf(vP[i]);
                                // Due dates count from today, not from the order date. Example:
                                // "30,60" gives today+30 and today+60.
                                dataV = BeeUtils.somaData(new Date(), diasv);

                                aParcRel.add("<TR>");
                                aParcRel.add("<TD ALIGN=LEFT<TT>" + cEspecie.descricao + "</TD></TT>");
                                aParcRel.add("<TD ALIGN=LEFT<TT>" + BeeUtils.lpad(vP[i], "0", 2) + "</TD></TT>");
                                aParcRel.add("<TD ALIGN=LEFT<TT>" + BeeUtils.GetDataFormatada(dataV) + "</TD></TT>");
                                // The net value is split evenly with no rounding adjustment.
                                // Example: 100.00 over 3 shows 33.33 three times, and the printed
                                // total comes to 99.99.
                                aParcRel.add("<TD ALIGN=CENTER><TT>R$ " + BeeUtils.formataNumeroVendaValor(nValorLiquido / tamVet) + "</TD></TT>");
                                aParcRel.add("</TR>");

                            }
                        }
                    }

                    //Imprime Parcelas
                    for (i = 0; i < aParcRel.size(); i++) {
                        aItem.add(aParcRel.get(i));
                    }

                    aItem.add("           </tbody>" +
                            "           </table>");
                }

                aItem.add(
                        "     <div class='resp_primeiravia'></div>" +
                        "     <div>" +
                        "       <div class='resplinha_primeiravia'>" +
                        "         <div>RESPONSÁVEL</div>" +
                        "       </div>");

                // The wrapper div is opened only when at least one of the blocks inside it will be
                // printed.
                if ((bolPesoRelatorio || bolTotalizadorRelatorio)) {

                    aItem.add("<div style='float: right'>\n");

                    if (bolPesoRelatorio) {
                        aItem.add("               <div><span style=\"font-weight: bold\">Peso:</span>\n" +
                                "                    <div style='float: right; margin-left: 10px'>" + BeeUtils.formataNumeroVendaValor(peso.floatValue()) + "</div>\n" +
                                "               </div>\n");
                    }

                    if (bolTotalizadorRelatorio) {
                        // Subtotal is gross before item discounts; Total is nValorLiquido, a field
                        // computed outside this method.
                        aItem.add("               <div><span style=\"font-weight: bold\">Subtotal:</span>\n" +
                                "                    <div style='float: right; margin-left: 10px'>" + BeeUtils.formataNumeroVendaValor(nValorSubTotal) + "</div>\n" +
                                "               </div>\n" +
                                "               <div><span style=\"font-weight: bold\">Desconto itens:</span>\n" +
                                "                    <div style='float: right; margin-left: 10px'>" + BeeUtils.formataNumeroVendaValor(nDescProdutos) + "</div>\n" +
                                "               </div>\n" +
                                "               <div><span style=\"font-weight: bold\">Desconto doc:</span>\n" +
                                "                    <div style='float: right; margin-left: 10px'>" + BeeUtils.formataNumeroVendaValor(nDescVlrTotal) + "</div>\n" +
                                "               </div>\n" +
                                "               <div><span style=\"font-weight: bold\">Total:</span>\n" +
                                "                    <div style='float: right; margin-left: 10px'>" + BeeUtils.formataNumeroVendaValor(nValorLiquido) + "</div>\n" +
                                "               </div>\n");
                    }

                    aItem.add("          </div>");
                }

                aItem.add("     </div>");
            }

            aItem.add("   </body></html>");

            aParcela.clear();

            //Início passagem para PDF
            // Preparar o conversor para a conversão
            try {

                PdfConverter converter = PdfConverter.getInstance();

                //Define a Pasta
                File sdCard = Environment.getExternalStorageDirectory();
                File dir = new File(sdCard.getPath() + "/beeMobile/");

                //Define o Arquivo
                File file = new File(dir, "pedido.pdf");

                // The lines are joined with CRLF. The leading break before the first line has no
                // effect on the HTML.
                String cHTML = "";

                //Ler o conteúdo do relatório (texto) para a instância cHTML
                for (i = 0; i < aItem.size(); i++) {
                    cHTML = cHTML + "\r\n" + aItem.get(i);
                }

                //Conversão

                converter.convert(getContext(), cHTML, file, () -> {
                    try {
                        if (tipoImpressora.equals(1)) {
                            Uri uri = BeeFileProvider.getUri(getActivity(), "pedido.pdf");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setPackage("com.dynamixsoftware.printershare");
                            intent.setDataAndType(uri, "application/pdf");
                            // Without the read grant, the other app cannot open the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);

                        }
                        else if (tipoImpressora.equals(0)) {
                            Uri uri = BeeFileProvider.getUri(getActivity(), "pedido.pdf");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setPackage("com.dynamixsoftware.printhand.premium");
                            intent.setDataAndType(uri, "application/pdf");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        }

                    } catch (Exception ex) {

                        ex.printStackTrace();

                        BeeMsg.showAlertYesNo(getActivity(), "Escolha uma opção:", "Visualizar", (dialog, which) -> {
                            Uri uri = BeeFileProvider.getUri(getActivity(), "pedido.pdf");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, "application/pdf");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent intentChoser = Intent.createChooser(intent, "Abrir arquivo");

                            try {
                                startActivity(intentChoser);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, "Compartilhar", (dialog, which) -> {

                            Uri uri = BeeFileProvider.getUri(getActivity(), "pedido.pdf");
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("application/pdf");
                            // strEmail comes from the client lookup in this method and goes in as
                            // the suggested recipient.
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{strEmail});
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Doc. Número: " + cCodigoNovo);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(intent, "Enviar relatório"));
                        });
                    }
                });

            } catch (IllegalArgumentException e) {
                mensagem.showmessage(getActivity(), "ERR", e.getMessage());
            }//Fim PDF

        } else if (tipoImpressora.equals(2)) {
            // The report screen receives serialized data instead of HTML. The keys it receives
            // depend on relatorioEspecifico.
            Bundle objBundle = new Bundle();

            objBundle.putSerializable("CONFIG", xconfig);
            objBundle.putSerializable("relatorioEspecifico", relatorioEspecifico);
            objBundle.putSerializable("tipoRelatorio", BeeConstantes.RELATORIO_TIPO.rtPedido);

            if (relatorioEspecifico == BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO.rpeRussiaNoivas) {

                // This layout receives only the order code. It uses cCodigoPedido rather than
                // cCodigoNovo.
                objBundle.putInt("pedidoCodigo", BeeUtils.verificaSeInteiroERetorna(cCodigoPedido));

            } else if (relatorioEspecifico == BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO.rpeSemCabecalhoEmpresa) {

                objBundle.putString("empresaDataHora", BeeUtils.GetDataFormatada() + " - " + BeeUtils.GetHoraFormatadaHM());
                objBundle.putString("clienteNome", Cliente.getInstance().id + " - " + Cliente.getInstance().nome);
                objBundle.putString("clienteCnpj", Cliente.getInstance().cpfCnpj);
                objBundle.putString("clienteFone", Cliente.getInstance().telefone1);
                objBundle.putString("docTipo", btnTipoDocto.getText().toString());
                objBundle.putString("docNro", cCodigoNovo);
                objBundle.putString("docCondicao", cCondicao.descricao);
                objBundle.putString("docEspecie", cEspecie.descricao);
                objBundle.putSerializable("produtos", produtos);

                if (nUnidadeItens == 1) {
                    objBundle.putString("somatorioItens", nUnidadeItens + " Item");
                } else {
                    objBundle.putString("somatorioItens", nUnidadeItens + " Itens");
                }

                objBundle.putString("somatorioQtde", BeeUtils.formataNumeroVendaQtde(nQuant));
                // Here the gross total is nValorTotal, a field, and not the nValorSubTotal rebuilt
                // above.
                objBundle.putString("somatorioTotal", BeeUtils.formataNumeroVendaValor(nValorTotal));
                objBundle.putString("somatorioDesconto", BeeUtils.formataNumeroVendaValor(nDescVlrTotal));
                objBundle.putString("somatorioLiquido", BeeUtils.formataNumeroVendaValor(nValorLiquido));

            } else if (relatorioEspecifico == BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO.rpePadrao) {

                objBundle.putString("empresaNome", empresaNome);
                objBundle.putString("empresaEndereco", empresaEndereco);
                objBundle.putString("empresaCidade", empresaCidade);
                objBundle.putString("empresaDataHora", BeeUtils.GetDataFormatada() + " - " + BeeUtils.GetHoraFormatadaHM());
                objBundle.putString("clienteNome", Cliente.getInstance().id + " - " + Cliente.getInstance().nome);
                objBundle.putString("clienteCnpj", Cliente.getInstance().cpfCnpj);
                objBundle.putString("clienteFone", Cliente.getInstance().telefone1);
                objBundle.putString("docTipo", btnTipoDocto.getText().toString());
                objBundle.putString("docNro", cCodigoNovo);
                objBundle.putString("docCondicao", cCondicao.descricao);
                objBundle.putString("docEspecie", cEspecie.descricao);
                objBundle.putSerializable("produtos", produtos);

                if (nUnidadeItens == 1) {
                    objBundle.putString("somatorioItens", nUnidadeItens + " Item");
                } else {
                    objBundle.putString("somatorioItens", nUnidadeItens + " Itens");
                }

                objBundle.putString("somatorioQtde", BeeUtils.formataNumeroVendaQtde(nQuant));
                objBundle.putString("somatorioTotal", BeeUtils.formataNumeroVendaValor(nValorTotal));
                objBundle.putString("somatorioDesconto", BeeUtils.formataNumeroVendaValor(nDescVlrTotal));
                objBundle.putString("somatorioLiquido", BeeUtils.formataNumeroVendaValor(nValorLiquido));
            }

            // Other report layouts receive only the config and the two report types.
            BeeUtils.navegacao(BeeRelatorio.class, objBundle, true, this, 4);
        }
    }

    public boolean obterSugestaoVenda(){

        // The suggestion reads the HISTORICO table of the history database. Without that table
        // there is nothing to suggest, so the user is told to enable its export.
        if(!BeeUtils.tabelaExiste(BeeDB.getDB3_hist(),"HISTORICO")){
            BeeMsg.showSnackBar(getView(),"Habilite a exportação de Histórico (Cliente) antes de usar este recurso!");
            return false;
        }
        // An empty document type would leave TIPO with no value to match in the history queries.
        if ("".equals(cTipoDoc.docTipo)) {
            BeeMsg.showMessage(getActivity(),"Atenção","Defina o tipo de documento!");
            return false;
        }
        aUltimaVenda.clear();
        // obtém o registro da última venda
        int iUltMax = 0;
        try {
            Cursor cursor = BeeDB.getDB3_hist().rawQuery("select REGISTRO FROM HISTORICO where CLIENTE = " + Cliente.getInstance().id + " and TIPO = '" + cTipoDoc.doc + "' order by DATA desc, HORA desc limit 1;", null);
            // iUltMax stays 0 when the client has no history of this document type. The item
            // lookup is then skipped, and the method ends with the "no sale found" message.
            if (!cursor.isAfterLast()) {cursor.moveToFirst(); iUltMax = cursor.getInt(cursor.getColumnIndex("REGISTRO"));}
            cursor.close();
        } catch (Exception ex) {
            BeeMsg.showMessageEEmail(getActivity(),"Erro","Não foi possível listar a última venda.",ex);
            return false;
        }
        if (iUltMax>0) {
            String cCodigos = "";

            if(!"Novo".equals(cCodigoNovo)){
                // Only a saved order has items to exclude. "Novo" marks an order not yet saved,
                // which has no PEDIDOITEM rows.
                cCodigos = BeeUtils.getSqlParamStr("select GROUP_CONCAT(codigo) as codigos from pedidoitem where PEDIDO = "+cCodigoNovo,"codigos",db_r3,"");
            }
            if (!cCodigos.isEmpty()){
                cCodigos = " and codigo not in ("+cCodigos+")";
            }
            boolean bPeDesc;
            Cursor cursor;
            try {
                // Items already on the current order are filtered out by code, so the suggestion
                // never offers a product twice.
                cursor = BeeDB.getDB3_hist().rawQuery("select CODIGO, UNIDADE_SIGLA, FATURADO, VALOR, ESPECIE, ID_ITEMGRADE, PE_DESCONTO FROM HISTORICO where REGISTRO = " + iUltMax + " and TIPO = '" + cTipoDoc.doc + "'" + cCodigos, null);
                bPeDesc=true;
            } catch (Exception ex) {
                // histórico sem a coluna PE_DESCONTO
                cursor = BeeDB.getDB3_hist().rawQuery("select CODIGO, UNIDADE_SIGLA, FATURADO, VALOR, ESPECIE, ID_ITEMGRADE FROM HISTORICO where REGISTRO = " + iUltMax + " and TIPO = '" + cTipoDoc.doc + "'" + cCodigos, null);
                bPeDesc=false;
            }
            if (!cursor.isAfterLast()) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int codigo = BeeUtils.getCursorInt(cursor,"CODIGO");
                    int id_item_grade = BeeUtils.getCursorInt(cursor,"ID_ITEMGRADE");
                    float peDesconto = (bPeDesc)?BeeUtils.getCursorFloat(cursor,"PE_DESCONTO"):0;
                    int faturado = BeeUtils.getCursorInt(cursor, "FATURADO");
                    String especie = BeeUtils.getCursorStr(cursor, "ESPECIE");
                    String und_sigla = BeeUtils.getCursorStr(cursor, "UNIDADE_SIGLA");
                    // The full invoiced quantity of the last sale is tested against stock. Items
                    // that fail are skipped without a message, so the dialog can list fewer items
                    // than the last sale had.
                    if (!verificaSaldo(codigo,id_item_grade,0,faturado)){
                        cursor.moveToNext();
                        continue;
                    }
                    // Description and price come from the current PRODUTOS row, not from the
                    // history. A suggested item is therefore priced at today's sale price, and
                    // only its quantity and discount come from the last sale.
                    Cursor cursor_prod = db_r3Att.rawQuery("select DESCRICAO, VENDA FROM PRODUTOS where CODIGO = " + codigo, null);
                    cursor_prod.moveToFirst();
                    String descricao = BeeUtils.getCursorStr(cursor_prod,"DESCRICAO");
                    float  preco = BeeUtils.getCursorFloat(cursor_prod,"VENDA");
                            aUltimaVenda.add(new VendaItem(codigo, descricao, faturado, preco, peDesconto,especie,und_sigla));
                    cursor.moveToNext();
                }
            }
        }
        if (aUltimaVenda.size()>0) {
            items = new String[aUltimaVenda.size()];
            for (int c = 0 ; c < aUltimaVenda.size(); c++)   {
                items[c] = aUltimaVenda.get(c).descricao;
            }
            // The dialog uses a themed context built from the activity with theme id 4.
            Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), 4);
            // The array is copied into a final local so the anonymous listeners below can use it.
            final CharSequence[] itens = items;
            AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
            builder.setTitle("Sugestão de acordo com última venda");
            // All items start unchecked. The click listener is empty because the checked state is
            // read from the ListView when Insert is pressed.
            builder.setMultiChoiceItems(itens, new boolean[itens.length], new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                }
            });
            builder.setPositiveButton("Inserir", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ListView lw = ((AlertDialog) dialog).getListView();
                    // Positions come from the visible child views of the list, and each checked
                    // position indexes aUltimaVenda directly. This depends on the dialog rows
                    // keeping the same order as aUltimaVenda.
                    for (int pos = 0; pos < lw.getChildCount(); pos++) {
                        if (lw.isItemChecked(pos)) {
                            VendaItem vendaItem = aUltimaVenda.get(pos);
                            // A new order is saved before the first item insert so that
                            // cCodigoNovo holds a real order code for the PEDIDOITEM rows. Species
                            // and condition are loaded from the chosen item before that save.
                            if("Novo".equals(cCodigoNovo)){
                                carregaEspecie(vendaItem.especie);
                                setEspecie();setCondicao();
                                SalvaPedido(false);
                            }
                            try{
                                            // The discount amount is the unit price times the
                                            // percentage. Example: price 20.00 and 10% give 2.00,
                                            // and VALOR is stored as 18.00.
                                            float dcAux = vendaItem.precoUnitario*vendaItem.peDesconto/100;

                                            // The next item id is one past the highest id in this
                                            // order. With no items, max() gives null and the query
                                            // falls back to "0", which is then turned into 1.
                                            int iIDPedidoItem = Integer.valueOf(BeeUtils.getSqlParamStr("select max(id_pedidoitem) + 1 as id from pedidoitem where PEDIDO = " + cCodigoNovo,"id",db_r3,"0"));
                                            if (iIDPedidoItem == 0){
                                                iIDPedidoItem = 1;// SE for o primeiro item do pedido.
                                            }
                                        String sql_insPedItem = " INSERT INTO PEDIDOITEM ( " +
                                                "  PEDIDO " +
                                                ",REGISTRO " +
                                                ",ID_PEDIDOITEM " +
                                                ",EMPRESA " +
                                                ",TROCA " +
                                                ",CLIENTE " +
                                                ",NOME " +
                                                ",ESPECIE " +
                                                ",CONDICAO " +
                                                ",OBSV1 " +
                                                ",OBSV2 " +
                                                ",CODIGO " +
                                                ",DESCRICAO " +
                                                ",UNIDADE " +
                                                ",EMBALAGEM " +
                                                ",QE," +
                                                "QTDE " +
                                                ",VLRNORMAL " +
                                                ",VLRDESC " +
                                                ",PERCDESC " +
                                                ",QEC " +
                                                ",VALOR " +
                                                ",VLRFRETE " +
                                                ",ID_LOCALESTOQUE " +
                                                ",ID_ITEMGRADE " +
                                                ",ID_ITEMSERIAL " +
                                                ",ID_CODIGOBARRAS_SERIAL " +
                                                ",ID_PEDIDO_ORIGEM " +
                                                ",ID_PEDIDO_ITEM_ORIGEM " +
                                                ",ID_TABELAPRECO" +
                                                "  " +
                                                ",SALDO" +
                                                ",FL_TROCA" +
                                                ",QT_DEVOLVIDO " +
                                                ",FL_TIPOITEM" +
                                                ",DS_OBSERVACAO" +
                                                " ) " +
                                                "VALUES ( '" +
                                                cCodigoNovo +              "','" +
                                                cCodigoNovo +              "','" +
                                                iIDPedidoItem +            "',0" +
                                                idEmpresa+               ",'N','"+
                                                Cliente.getInstance().id + "','" +
                                                String.valueOf(Cliente.getInstance().nome).replace("'", "''") + "','"+
                                                cEspecie.codigo + "','"+
                                                cCondicao.codigo + "','"+
                                                "','"+"','"+
                                                vendaItem.codigo + "','" +
                                                String.valueOf(vendaItem.descricao).replace("'", "''") + "','"+
                                                vendaItem.unidade + "','"+
                                                vendaItem.unidade + "','"+
                                                "0','"+vendaItem.quantidade + "','"+
                                                vendaItem.precoUnitario + "','"+
                                                dcAux+"','"+
                                                vendaItem.peDesconto + "','0','"+
                                                (vendaItem.precoUnitario-dcAux) + "','"+
                                                "0','0',"+
                                                null +","+
                                                null +","+
                                                null +",'"+
                                                cPedidoExt + "',null,null"+
                                                ",'0','N','0','N','')";
                                        db_r3.execSQL(sql_insPedItem);
                                        // The order is reopened after each inserted item, so the
                                        // form reflects the new row.
                                        AbrePedido();
                                        BeeUtils.esconderTeclado(getActivity(),getView());
                            }catch (Exception e){
                                e.printStackTrace();
                                BeeMsg.showMessage(getActivity(),"Erro","Ocorreu um erro durante o processo!");
                            }
                        }
                    }
                }
            });
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        } else {
            BeeMsg.showMessage(getActivity(),"Atenção","Nenhuma venda encontrada para esse cliente!");
            return false;
        }
        return true;
    }

    public boolean imprimir() {
        confirmaImpressao();
        return true;
    }

    public boolean totais() {
        Totais();
        return true;
    }

    public boolean verificaSaldo(int id_item, int id_item_grade, int id_item_serial, float quantidade) {
        Cursor cursor;
        float vUnsItem = 0;
        // For an item with a grid, stock is summed from produtos_estoque. The stock type, stock
        // location and serial filters are added only when they hold a value.
        if (id_item_grade>0) {
            String cSql = "select sum(qt_quantidade) as ESTOQUE\n"+
                    "from produtos_estoque\n"+
                    "where id_item="+ id_item +"\n"+
                    ((!cTipoDoc.tipoEstoque.equals(""))?" and fl_tipo_estoque = '" + cTipoDoc.tipoEstoque + "'\n ":"")+
                    ((cTipoDoc.codEstoque>0)  ?" and id_local_estoque = " + cTipoDoc.codEstoque   + "\n":"")+
                    ((id_item_grade>0)  ?" AND ID_ITEMGRADE = "+id_item_grade+"\n":"")+
                    ((id_item_serial>0) ?" AND ID_ITEMSERIAL = "+id_item_serial:"");

            cursor = db_r3Att.rawQuery(cSql, null);
        } else {
            // For an item without a grid, the stock column of PRODUTOS is read. Column lookup
            // ignores case, so "ESTOQUE" below matches both queries.
            cursor = db_r3Att.rawQuery("select estoque from produtos where codigo=" + id_item, null);
        }

        // When no row is found, the stock is taken as 0.
        if (!cursor.isAfterLast()){
            cursor.moveToFirst();
            vUnsItem = cursor.getFloat(cursor.getColumnIndex("ESTOQUE"));
        }
        cursor.close();
        // Stock counts as sufficient when it covers the quantity, or when neither the CTRLSALDO
        // extra nor cSaldoPed "S" asks for a balance check, or when the flTipoItem extra is "S".
        // Example: stock 3, quantity 5, CTRLSALDO on, flTipoItem not "S" gives false.
        return !((vUnsItem-quantidade<0) && (BeeUtils.getExtrasBol(extras, "CTRLSALDO") || cSaldoPed.equals("S"))) || BeeUtils.getExtrasStr(extras, "flTipoItem").equals("S");
    }

    /**
     * Copies the items of the client's last sale of this document type into a new order. Returns
     * true only when the import finishes, and false after showing a message for any refusal or
     * error.
     */
    public boolean obterUltimaVenda() {
        int nencpedido = 0;
        if (vendaPossuiItens()) {
            BeeMsg.showMessage(getActivity(), "Atenção", "Venda já possui itens informados.\nEsse recurso só pode ser utilizado em vendas novas!");
            return false;
        }
        // The import is only allowed on an unsaved sale whose code is still "Novo" and which has
        // no items yet, because the order header is created by the import itself.
        if (!"Novo".equals(cCodigoNovo)) {
            BeeMsg.showMessage(getActivity(), "Atenção", "Esse recurso só pode ser utilizado em vendas novas!");
            return false;
        }
        if ("".equals(cTipoDoc.docTipo)) {
            BeeMsg.showMessage(getActivity(), "Atenção", "Defina o tipo de documento!");
            return false;

        }
        try {
            SQLiteDatabase db = BeeDB.getDB3_hist();
            Cursor cursor;
            // Only the most recent historical sale of the current document type is read, ordered
            // by date and then time.
            cursor = db.rawQuery("select REGISTRO FROM HISTORICO where CLIENTE = " + Cliente.getInstance().id + " and TIPO = ? order by DATA desc, HORA desc limit 1;", new String[]{String.valueOf(cTipoDoc.doc)});

            if (!cursor.isAfterLast()) {
                cursor.moveToFirst();
                nencpedido = cursor.getInt(cursor.getColumnIndex("REGISTRO"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // A register of 0 means no history row was found for this client and document type, so the
        // import is refused.
        if (nencpedido > 0) {
            String strVlrUnitario = "VLR";
            boolean possuiDesconto = false;
            float percDesconto = 0;
            try {
                Cursor cursor = null;
                try {
                    // The PE_DESCONTO query runs first; if it throws, the fallback query without
                    // that column runs and possuiDesconto stays false, so every item is imported
                    // with a zero discount.
                    cursor = BeeDB.getDB3_hist().rawQuery("select CODIGO, UNIDADE_SIGLA, FATURADO, VALOR, ESPECIE, ID_ITEMGRADE, PE_DESCONTO FROM HISTORICO where REGISTRO = " + nencpedido + " and TIPO = ?;", new String[]{String.valueOf(cTipoDoc.doc)});
                    possuiDesconto = true;
                } catch (Exception e) {
                    // Historico sem a coluna PE_DESCONTO
                    cursor = BeeDB.getDB3_hist().rawQuery("select CODIGO, UNIDADE_SIGLA, FATURADO, VALOR, ESPECIE, ID_ITEMGRADE FROM HISTORICO where REGISTRO = " + nencpedido + " and TIPO = ?;", new String[]{String.valueOf(cTipoDoc.doc)});
                }

                Cursor cursorProduto = null;
                if (!cursor.isAfterLast()) {
                    cursor.moveToFirst();
                    //Popular as variaveis com especie e condicao de pgto
                    carregaEspecie(cursor.getString(cursor.getColumnIndex("ESPECIE")));
                    setEspecie();
                    setCondicao();
                    // The order header is saved before any item is inserted, so that the items
                    // reference cCodigoNovo. The species of the first historical item sets the
                    // species and payment condition for the whole order.
                    SalvaPedido(false);
                    int iSeq = 0;
                    String[] sTabelaPrecoParaUsar = new String[]{"pu.id_item", ""};

                    // With this flag the general-table join compares the item to -99999999 instead
                    // of pu.id_item, so the 'V' branch of the coalesce never matches and the
                    // client price or the unit value is used.
                    if (BeeTnc.isSalgadosCongelados())
                        sTabelaPrecoParaUsar[0] = "-99999999";

                    // Runs once per historical item. Items for which verificaSaldo returns false
                    // are skipped and get no sequence number, so ID_PEDIDOITEM stays contiguous
                    // over the imported items only.
                    while (!cursor.isAfterLast()) {
                        int nCODIGOPRODUTOAUX = BeeUtils.getCursorInt(cursor, "CODIGO");
                        int nIdItemGrade = BeeUtils.getCursorInt(cursor, "ID_ITEMGRADE");
                        percDesconto = 0;
                        if (possuiDesconto) {
                            percDesconto = BeeUtils.getCursorFloat(cursor, "PE_DESCONTO");
                        }
                        int nFaturado = BeeUtils.getCursorInt(cursor, "FATURADO");
                        String sUnidadeSigla = String.valueOf(BeeUtils.getCursorStr(cursor, "UNIDADE_SIGLA"));

                        if (!verificaSaldo(nCODIGOPRODUTOAUX, nIdItemGrade, 0, nFaturado)) {
                            cursor.moveToNext();
                            continue;
                        }

                        try {
                            cursorProduto = db_r3Att.rawQuery("select DESCRICAO, VENDA FROM PRODUTOS where CODIGO = " + nCODIGOPRODUTOAUX, null);
                            cursorProduto.moveToFirst();
                            float fVlrUnitario = BeeUtils.getCursorFloat(cursorProduto, "VENDA");

                            Cursor cursorTabPreco = null;
                            try {
                                // The price is resolved in this order: the client-specific table
                                // price (fl_pessoa 'C' linked to this client), then the general
                                // table price (fl_pessoa 'V' linked to pessoa 0 and not to this
                                // client), then the unit value. If no row matches, the
                                // PRODUTOS.VENDA value read above is kept.
                                cursorTabPreco = db_r3Att.rawQuery("select coalesce(tbpc.precovenda,tbpv.precovenda,pu.vl_unidade) as " + strVlrUnitario + " from PRODUTOS_UNIDADE pu  left join PRODUTOS_TABPRECO tbpc on (tbpc.item = pu.id_item and tbpc.unidademedida = pu.sg_unidade and tbpc.fl_pessoa = 'C' and exists(select 1 from PRODUTOS_TABPRECO_PES tbpcp where tbpcp.tabelapreco = tbpc.tabelapreco and tbpcp.pessoa = " + Cliente.getInstance().id + ")) " +
                                        "left join PRODUTOS_TABPRECO tbpv on (tbpv.item = " + sTabelaPrecoParaUsar[0] + " and tbpv.unidademedida = pu.sg_unidade and tbpv.fl_pessoa = 'V' and exists(select 1 from PRODUTOS_TABPRECO_PES tbpvp where tbpvp.tabelapreco = tbpv.tabelapreco and tbpvp.pessoa = 0) and not exists(select 1 from produtos_tabpreco_pes tbpvp where tbpvp.tabelapreco = tbpv.tabelapreco and tbpvp.pessoa = " + Cliente.getInstance().id + "))where pu.id_item=" + nCODIGOPRODUTOAUX + " and pu.sg_unidade = ? order by sg_unidade limit 1", new String[]{sUnidadeSigla});

                                if (!cursorTabPreco.isAfterLast()) {
                                    cursorTabPreco.moveToFirst();
                                    fVlrUnitario = BeeUtils.getCursorFloat(cursorTabPreco, strVlrUnitario);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                cursorTabPreco.close();
                            }

                            // This runs only when every earlier source gave zero or less. It
                            // retries the client table price without the unit table join, so a
                            // client price still applies when PRODUTOS_UNIDADE has no row for this
                            // unit.
                            if (fVlrUnitario <= 0) {
                                try {
                                    cursorTabPreco = db_r3Att.rawQuery("select PRECOVENDA from produtos_tabpreco tbpc where tbpc.item = " + nCODIGOPRODUTOAUX + " and tbpc.unidademedida = ? and exists(select 1 from produtos_tabpreco_pes tbpcp where tbpcp.tabelapreco = tbpc.tabelapreco and tbpcp.pessoa = " + Cliente.getInstance().id + ")", new String[]{sUnidadeSigla});
                                    if (!cursorTabPreco.isAfterLast()) {
                                        cursorTabPreco.moveToFirst();
                                        fVlrUnitario = BeeUtils.getCursorFloat(cursorTabPreco, "PRECOVENDA");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    cursorTabPreco.close();
                                }
                            }
                            // The discount percentage is applied to the resolved unit price. For
                            // example, 20.00 at 10% gives a discount of 2.00 and a VALOR of 18.00.
                            float fVlrDesconto = (fVlrUnitario * percDesconto) / 100;
                            try {
                                db_r3.execSQL(" INSERT INTO PEDIDOITEM (" +
                                        "   PEDIDO  " +
                                        ",REGISTRO  " +
                                        ",ID_PEDIDOITEM  " +
                                        ",EMPRESA  " +
                                        ",TROCA  " +
                                        ",CLIENTE  " +
                                        ",NOME  " +
                                        ",ESPECIE  " +
                                        ",CONDICAO  " +
                                        ",OBSV1  " +
                                        ",OBSV2  " +
                                        ",CODIGO  " +
                                        ",DESCRICAO  " +
                                        ",UNIDADE  " +
                                        ",EMBALAGEM  " +
                                        ",QE" +
                                        ",QTDE  " +
                                        ",VLRNORMAL  " +
                                        ",VLRDESC  " +
                                        ",PERCDESC  " +
                                        ",QEC  " +
                                        ",VALOR  " +
                                        ",VLRFRETE  " +
                                        ",ID_LOCALESTOQUE  " +
                                        ",ID_ITEMGRADE  " +
                                        ",ID_ITEMSERIAL  " +
                                        ",ID_CODIGOBARRAS_SERIAL  " +
                                        ",ID_PEDIDO_ORIGEM  " +
                                        ",ID_PEDIDO_ITEM_ORIGEM  " +
                                        ",ID_TABELAPRECO  " +
                                        ",SALDO  " +
                                        ",FL_TROCA  " +
                                        ",QT_DEVOLVIDO  " +
                                        ",FL_TIPOITEM  " +
                                        ",DS_OBSERVACAO  " +
                                        ") VALUES ( " +
                                        "" +
                                        "?" +
                                        ",?" +
                                        ",?" +
                                        ",0" + idEmpresa +
                                        ",'N'" + //troca
                                        ",?" +
                                        ",?" +
                                        ",?" +
                                        ",?" +
                                        ",''" + //obsv1
                                        ",''" + //obsv2
                                        ",?" +
                                        ",?" +
                                        ",?" +
                                        ",?" +
                                        ",'0'" + //qe
                                        ",?" +
                                        ",?" +
                                        ",?" +
                                        ",?" +
                                        ",'0'" + //qec
                                        ",?" +
                                        ",'0'" + //valor frete
                                        ",'0'" + //id local de estoque
                                        "," + null + //id item grade
                                        "," + null + //id item serial
                                        "," + null +//id codigo de barras
                                        ",?" + //id pedido origem
                                        "," + null + //id pedido item origem
                                        "," + null + //id tabela preço
                                        ",'" + "0" + "'" + //saldo
                                        ",'" + "N" + "'" + //flag de troca
                                        ",'" + "0" + "'" + //qt_devolvido
                                        ",'" + "N" + "'" + //FL_TIPOITEM
                                        ",'" + "" + "')",
                                        new Object[]{
                                                String.valueOf(cCodigoNovo),
                                                String.valueOf(cCodigoNovo),
                                                String.valueOf(++iSeq),
                                                String.valueOf(Cliente.getInstance().id),
                                                String.valueOf(Cliente.getInstance().nome),
                                                String.valueOf(cEspecie.codigo),
                                                String.valueOf(cCondicao.codigo),
                                                String.valueOf(BeeUtils.getCursorInt(cursor, "CODIGO")),
                                                String.valueOf(BeeUtils.getCursorStr(cursorProduto, "DESCRICAO")),
                                                sUnidadeSigla,
                                                sUnidadeSigla,
                                                String.valueOf(nFaturado),
                                                String.valueOf(fVlrUnitario),
                                                String.valueOf(fVlrDesconto),
                                                String.valueOf(percDesconto),
                                                String.valueOf(fVlrUnitario - fVlrDesconto),
                                                String.valueOf(cPedidoExt)
                                        }
                                );

                                cursorProduto.close();
                                cursor.moveToNext();
                            } catch (Exception e) {
                                e.printStackTrace();
                                BeeMsg.showMessage(getActivity(), "Erro", "Ocorreu um erro durante o processo!");
                                return false;
                            }
                        } catch (Exception e) {
                            BeeMsg.showMessage(getActivity(), "Erro", "Ocorreu um erro durante o processo!");
                            return false;
                        }
                    }
                }
                // The list is reopened only after every item has been processed, so the new rows
                // appear in a single refresh.
                cursor.close();
                setActionBarSubTitle("Venda interna: " + cCodigoNovo);

                AbrePedido();
                BeeUtils.esconderTeclado(getActivity(), getView());
                BeeMsg.showToast(getActivity(), "Venda importada com sucesso!");
                return true;
            } catch (Exception e) {
                BeeMsg.showMessage(getActivity(), "Erro", "Ocorreu um erro durante o processo!");
                return false;
            }
        } else {
            BeeMsg.showMessage(getActivity(), "Atenção", "Nenhuma venda encontrada para esse cliente!");
            return false;
        }
    }

    public boolean mostrarListaProdutos() {
        ShowProdutos();
        return true;
    }

    public boolean ordemCodigo() {
        saveConfigOrder(0);
        AbrePedido();
		return true;
	}
	
	public boolean ordemDescricao() {
        saveConfigOrder(1);
        AbrePedido();
        return true;
	}

	public boolean ordemInsercao() {
        saveConfigOrder(2);
        AbrePedido();
        return true;
	}

	/**
	 * Every row of configlocal is updated, so the chosen order is stored as one setting shared by
	 * all sales: 0 orders by code, 1 by description, 2 by insertion.
	 */
	private void saveConfigOrder(int ordem) {
		db_r3.execSQL("update configlocal" +
			" set vendaitem_ordem = "+ordem);
	}

    /**
     * Returns the stored value, or -1 when configlocal has no row. strFiltroOrdem is changed only
     * for 0, 1 or 2; any other value keeps the previous filter.
     */
    public int readConfigOrder() {
		Cursor cursor = null;
		int ordem = -1;
        try {
            cursor = db_r3.rawQuery("select vendaitem_ordem from configlocal", null);
			if (!cursor.isAfterLast()) {
                cursor.moveToFirst();
				ordem = BeeUtils.getCursorInt(cursor, "vendaitem_ordem");
				switch (ordem) {
				case 0:
					strFiltroOrdem = " order by codigo";
					break;
				case 1:
					strFiltroOrdem = " order by descricao";
					break;
				case 2:
					strFiltroOrdem = " order by id_pedidoitem";
					break;
				}
            }
        } finally {
            cursor.close();
        }
		return ordem;
	}

	private void preparaEdicao() {
		// Editing is enabled unless a printed order is blocked, the order is a contingency NF-e,
		// or it was opened only to view. Nothing here sets the flag back to false.
		if((!cPedidoImpresso || !cBloqPedidoImpresso) && !cPedidoImpressoNFeContingencia && !(BeeUtils.getExtrasBol(extras, "VISUALIZAR"))){
			enabledEditar = true;
		}
	}
	
	private void preparaRegistro(View v) {
		HolderVendaCad holderVendaCad = (HolderVendaCad) v.getTag();
		aryParams = holderVendaCad.model.getParams().split("\\|");
		// The eighth field of the pipe-separated params decides whether option 4 edits the item or
		// exchanges it.
		if (opcaoSelecionada == 4) {
			if (aryParams[7].equals("S")) {
				tipoOpcaoAlterar = TIPO_ALTERAR.TP_ALTERAR;
			} else {
				tipoOpcaoAlterar = TIPO_ALTERAR.TP_TROCAR;
			}
		}

		// The unit is the eleventh field, and it is optional. Shorter param strings leave the unit
		// empty.
		if (aryParams.length > 10) {
			cUnidadeItem = aryParams[10];
		} else {
			cUnidadeItem = "";
		}
		// The item code is taken from the view id, which means each list row's id must be set to
		// the code of its item.
		cCodigoItem = v.getId();
		preparaEdicao();	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.activity_pedidocadform, container, false);
	}

	@Override
	public void inserirDadosIniciais() {
		AbrePedido();
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base class receives the title, subtitle, toolbar icon, back menu and the add
        // floating button.
        super.onActivityCreated(savedInstanceState, "Venda", "Novo", R.drawable.ic_toolbar_venda, MainActivity.TIPO_MENU.MENU_BACK, true, MainActivity.TIPO_FLOATING_ACTION_BUTTON.TP_FUNCAO_ADD);
        abaAtual = ABAS_PEDIDO.abaGeral.ordinal();
        dataAtual = BeeUtils.getDataAtual();

        // Pega os argumentos passados para o fragment:
        extras = getArguments();
        xconfig = (xConfig) extras.getSerializable("CONFIG");

        cnt = getActivity();

        Cliente.getInstance().id = BeeUtils.getExtrasStr(extras, "CODIGO");
        Cliente.getInstance().nome = BeeUtils.getExtrasStr(extras, "NOME");
        // A client code that does not parse as a non-negative integer is taken as a client not yet
        // registered.
        cClienteNovo = BeeUtils.verificaSeInteiroERetorna(Cliente.getInstance().id) < 0;
        //PEDIDO pode ter dois valores:
        //1)NOVO - novo pedido de venda
        //2)NUMERO INTEIRO - significa que é um pedido de venda existente
        //Se for um inteiro uma venda existente, esta String recebe o valor em cPedidoExt
        String cPedidoExt = BeeUtils.getExtrasStr(extras, "PEDIDO");
        opcaoSelecionada = BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA");
        bolPossuiParcelamento = extras.getBoolean("PARCELA");
        lblSerialEquipamento = (TextView) findViewById(R.id.lblSerialEquipamento);
        lblObservacao = (TextView) findViewById(R.id.lblObservacao);
        btnEquipamento = (Button) findViewById(R.id.btnEquipamento);//Equipamento da venda
        // Each control's id is replaced by a HANDLE ordinal, so the shared handler can tell clicks
        // apart by id.
        btnEquipamento.setId(HANDLE.equipamento.ordinal());
        btnEquipamento.setOnClickListener(handler);

        //Assinatura
        btnAssinatura = (ImageView) findViewById(R.id.btnAssinatura);
        btnAssinatura.setId(HANDLE.assinatura.ordinal());
        btnAssinatura.setOnClickListener(handler);

        //Anexo
        btnAnexo = (ImageView) findViewById(R.id.btnAnexo);
        btnAnexo.setId(HANDLE.anexo.ordinal());
        btnAnexo.setOnClickListener(handler);

        //Participantes
        btnParticipantesVenda = (ImageView) findViewById(R.id.btnParticipantesVenda);
        btnParticipantesVenda.setId(HANDLE.participantes.ordinal());
        btnParticipantesVenda.setOnClickListener(handler);

        //Equipamento Cadastro
        btnEquipamentoCad = (ImageView) findViewById(R.id.btnEquipamentoCad);
        btnEquipamentoCad.setId(HANDLE.equipamentoCad.ordinal());
        btnEquipamentoCad.setOnClickListener(handler);

        pnlAba = (LinearLayout) findViewById(R.id.LayoutTopBotaoAba);

        btnGeral = (Button) findViewById(R.id.btnGeral);
        btnGeral.setId(HANDLE.abaGeral.ordinal());
        btnGeral.setOnClickListener(handler);

        btnBItens = (Button) findViewById(R.id.btnbItens);
        btnBItens.setId(HANDLE.abaItens.ordinal());
        btnBItens.setOnClickListener(handler);

        //Abas
        //Por padrão o primeiro aba começa selecionada, mudando a cor dos textos
        btnGeral.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
        btnBItens.setTextColor(getResources().getColor(R.color.corTextoAba));

        scrollContentTop = (ScrollView) findViewById(R.id.ScrollContentTop);

        //Espelho do pedido por email
        chkEspelhoEmail = (CheckBox) findViewById(R.id.chkEspelhoEmail);
        chkEspelhoEmail.setOnCheckedChangeListener((compoundButton, b) -> flEnvEmail = b ? "S" : "N");

        //Ordem de Serviço Interna
        chkOsInterna = (CheckBox) findViewById(R.id.chkOsInterna);
        chkOsInterna.setOnCheckedChangeListener((compoundButton, b) -> flOsInterna = b ? "S" : "N");

        txtDefeito = (EditText) findViewById(R.id.txtDefeito);
        txtConfig = (EditText) findViewById(R.id.txtConfig);
        txtHoraIni = (EditText) findViewById(R.id.txtHoraIni);
        txtHoraFim = (EditText) findViewById(R.id.txtHoraFim);
        txtServicoExecutado = (EditText) findViewById(R.id.txtServicoExecutado);
        // Both time fields use an hh:mm:ss mask.
        txtHoraFim.addTextChangedListener(beeMask.insert("##:##:##", txtHoraFim));
        txtHoraIni.addTextChangedListener(beeMask.insert("##:##:##", txtHoraIni));

        txtTensaoEntrada = (EditText) findViewById(R.id.txtTensaoEntrada);
        txtTensaoSaida = (EditText) findViewById(R.id.txtTensaoSaida);
        txtNominal = (EditText) findViewById(R.id.txtNominal);
        txtTensaoCarregador = (EditText) findViewById(R.id.txtTensaoCarregador);
        txtCorrenteSaida = (EditText) findViewById(R.id.txtCorrenteSaida);

        txtDS_TENSAO_ENTRADA_RS = (EditText) findViewById(R.id.txtDS_TENSAO_ENTRADA_RS);
        txtDS_TENSAO_ENTRADA_RT = (EditText) findViewById(R.id.txtDS_TENSAO_ENTRADA_RT);
        txtDS_TENSAO_ENTRADA_ST = (EditText) findViewById(R.id.txtDS_TENSAO_ENTRADA_ST);
        txtDS_TENSAO_ENTRADA_RN = (EditText) findViewById(R.id.txtDS_TENSAO_ENTRADA_RN);
        txtDS_TENSAO_ENTRADA_SN = (EditText) findViewById(R.id.txtDS_TENSAO_ENTRADA_SN);
        txtDS_TENSAO_ENTRADA_TN = (EditText) findViewById(R.id.txtDS_TENSAO_ENTRADA_TN);

        //Saída
        txtDS_TENSAO_SAIDA_RS = (EditText) findViewById(R.id.txtDS_TENSAO_SAIDA_RS);
        txtDS_TENSAO_SAIDA_RT = (EditText) findViewById(R.id.txtDS_TENSAO_SAIDA_RT);
        txtDS_TENSAO_SAIDA_ST = (EditText) findViewById(R.id.txtDS_TENSAO_SAIDA_ST);
        txtDS_TENSAO_SAIDA_RN = (EditText) findViewById(R.id.txtDS_TENSAO_SAIDA_RN);
        txtDS_TENSAO_SAIDA_SN = (EditText) findViewById(R.id.txtDS_TENSAO_SAIDA_SN);
        txtDS_TENSAO_SAIDA_TN = (EditText) findViewById(R.id.txtDS_TENSAO_SAIDA_TN);

        //Saída
        txtDS_CORRENTE_SAIDA_R = (EditText) findViewById(R.id.txtDS_CORRENTE_SAIDA_R);
        txtDS_CORRENTE_SAIDA_S = (EditText) findViewById(R.id.txtDS_CORRENTE_SAIDA_S);
        txtDS_CORRENTE_SAIDA_T = (EditText) findViewById(R.id.txtDS_CORRENTE_SAIDA_T);

        // Bateria Interna
        txtDS_INTERNO_TENSAO = (EditText) findViewById(R.id.txtDS_INTERNO_TENSAO);
        txtDS_INTERNO_MODELO = (EditText) findViewById(R.id.txtDS_INTERNO_MODELO);
        radFL_INTERNO_TIPO = (RadioGroup) findViewById(R.id.radFL_INTERNO_TIPO);
        txtQT_INTERNO_QTD = (EditText) findViewById(R.id.txtQT_INTERNO_QTD);
        txtDS_INTERNO_DATA = (EditText) findViewById(R.id.txtDS_INTERNO_DATA);
        txtDS_INTERNO_MARCA = (EditText) findViewById(R.id.txtDS_INTERNO_MARCA);

        // Bateria Externa
        txtDS_EXTERNO_TENSAO = (EditText) findViewById(R.id.txtDS_EXTERNO_TENSAO);
        txtDS_EXTERNO_MODELO = (EditText) findViewById(R.id.txtDS_EXTERNO_MODELO);
        radFL_EXTERNO_TIPO = (RadioGroup) findViewById(R.id.radFL_EXTERNO_TIPO);
        txtQT_EXTERNO_QTD = (EditText) findViewById(R.id.txtQT_EXTERNO_QTD);
        txtDS_EXTERNO_DATA = (EditText) findViewById(R.id.txtDS_EXTERNO_DATA);
        txtDS_EXTERNO_MARCA = (EditText) findViewById(R.id.txtDS_EXTERNO_MARCA);

        // Medição de Carregador
        txtDS_MEDICAO_CARREGADOR = (EditText) findViewById(R.id.txtDS_MEDICAO_CARREGADOR);

        // Medição de Recarga
        txtDS_MEDICAO_RECARGA = (EditText) findViewById(R.id.txtDS_MEDICAO_RECARGA);

        // Medição de Descarga
        txtDS_MEDICAO_DESCARGA = (EditText) findViewById(R.id.txtDS_MEDICAO_DESCARGA);

        pnlCondicao = (LinearLayout) findViewById(R.id.LayoutCondicao);

        LayoutVendaFlex = (LinearLayout) findViewById(R.id.LayoutVendaFlex);
        lblVendaFlex = (TextView) findViewById(R.id.lblVendaFlex);
        lblVendaFlexInfo = (TextView) findViewById(R.id.lblVendaFlexInfo);

        //funcao para abir a BD
        db_r3Att = BeeDB.getDB3_user();
        db_r3 = BeeDB.getDB3();
        db_r3Img = BeeDB.getDB3_img();

        cSaldoPed = "N";

        // The saldo_pedido setting is read before anything else. If configlocal cannot be read,
        // the whole screen setup stops here.
        try {
            String cString = "select * from configlocal";
            Cursor csqlite = db_r3.rawQuery(cString, null);
            if (!csqlite.isAfterLast()) {
                csqlite.moveToFirst();
                String cEntrega = csqlite.getString(csqlite.getColumnIndex("saldo_pedido"));
                // Only the exact value "1" turns on order balance. Any other value keeps "N".
                if (cEntrega.equals("1")) {
                    cSaldoPed = "S";
                }
            }
            csqlite.close();
        } catch (Exception E) {
            String cMsg = "*** MENSAGEM DE ERRO (configuracaolocal) *** " + E.getMessage();
            BeeMsg.showMessage(cnt, "SQL ERR", cMsg.toString());
            return;
        }

        // Any failure reading these report options leaves the remaining flags at false. The
        // item-attachment flag also needs the PRODUTOS_IMG table in the image database.
        try {
            bolAnexoEmpresaRelatorio = (BeeUtils.getParamLocalStr("anexoempresarelatorio", db_r3).equals("1"));
            bolAnexoItemRelatorio = (BeeUtils.getParamLocalStr("anexoitemrelatorio", db_r3).equals("1")) && BeeUtils.tabelaExiste(db_r3Img, "PRODUTOS_IMG");
            bolObservacaoRelatorio = (BeeUtils.getParamLocalStr("observacaorelatorio", db_r3).equals("1"));
            bolTotalizadorRelatorio = (BeeUtils.getParamLocalStr("totalizadorrelatorio", db_r3).equals("1"));
            bolPesoRelatorio = (BeeUtils.getParamLocalStr("pesorelatorio", db_r3).equals("1"));
            bolCondicaoRelatorio = (BeeUtils.getParamLocalStr("condicaorelatorio", db_r3).equals("1"));
        } catch (Exception e) {
            //falhas ao ler os parâmetros de configlocal são ignoradas
        }

        BeeNFeContingencia.config(db_r3Att, db_r3, getActivity());

        idEmpresa = BeeUtils.getParamLocalInt("ID_EMPRESA", db_r3);

        // This is the default for new orders. An existing order overwrites it with its stored
        // FL_ENVEMAIL value.
        flEnvEmail = ("1".equals(BeeUtils.getParamLocalStr("enviarespelhoporemail", db_r3)) ? "S" : "N");
        flOsInterna = "N";

        idEquipamento = 0;

        //funcao para carregar do pedido existente
        if (BeeUtils.verificaSeInteiroERetorna("0" + cPedidoExt.trim()) > 0) {
            try {
                String cString = "select p.PEDIDO,p.CLIENTE,coalesce(p.NOME,c.NOME,c.RAZAO) as NOME,p.ENVIAR,p.ID_PEDIDO_EXT,p.FL_VENCIDO,p.ID_DOC,p.FL_DOC,p.EMPRESA,p.DS_DEFEITO,p.ID_BEM,p.DS_EQUIPAMENTO,p.FL_PARCELA_PERSONALIZADA," +
                        "p.IM_ASSCLIENTE,p.HR_HORAINI,p.HR_HORAFIM,p.fl_status,p.FL_ENVEMAIL,p.DS_SERVICOSEXECUTADOS,p.NR_TENSAO_ENTRADA,p.NR_TENSAO_SAIDA,p.NR_NOMINAL,p.NR_TENSAO_CARREGADOR,p.NR_CORRENTESAIDA," +
                        "p.DS_TENSAO_ENTRADA_RS,p.DS_TENSAO_ENTRADA_RT,p.DS_TENSAO_ENTRADA_ST,p.DS_TENSAO_ENTRADA_RN,p.DS_TENSAO_ENTRADA_SN,p.DS_TENSAO_ENTRADA_TN," +
                        "p.DS_TENSAO_SAIDA_RS,p.DS_TENSAO_SAIDA_RT,p.DS_TENSAO_SAIDA_ST,p.DS_TENSAO_SAIDA_RN,p.DS_TENSAO_SAIDA_SN,p.DS_TENSAO_SAIDA_TN," +
                        "p.DS_CORRENTE_SAIDA_R,p.DS_CORRENTE_SAIDA_S,p.DS_CORRENTE_SAIDA_T,p.DS_INTERNO_TENSAO,p.DS_INTERNO_MODELO,p.FL_INTERNO_TIPO," +
                        "p.QT_INTERNO_QTD,p.DS_INTERNO_DATA,p.DS_INTERNO_MARCA,p.DS_EXTERNO_TENSAO,p.DS_EXTERNO_MODELO,p.FL_EXTERNO_TIPO,p.QT_EXTERNO_QTD," +
                        "p.DS_EXTERNO_DATA,p.DS_EXTERNO_MARCA,p.DS_MEDICAO_CARREGADOR,p.DS_MEDICAO_RECARGA,p.DS_MEDICAO_DESCARGA,p.FL_OSINTERNA from pedido p " +
                        "      left join clientes c on (c.codigo = p.cliente)" +
                        "  where pedido=" + cPedidoExt;

                Cursor mCursor = db_r3.rawQuery("" + cString, null);
                if (!mCursor.isAfterLast()) {
                    mCursor.moveToFirst();
                    cCodigoPedido = mCursor.getString(mCursor.getColumnIndex("PEDIDO"));
                    Cliente.getInstance().id = mCursor.getString(mCursor.getColumnIndex("CLIENTE"));
                    Cliente.getInstance().nome = mCursor.getString(mCursor.getColumnIndex("NOME"));
                    flEnviar = mCursor.getString(mCursor.getColumnIndex("ENVIAR"));
                    // This is the field, not the local. It holds the external order id read from
                    // the row, while the local cPedidoExt keeps the internal order number used in
                    // the queries below.
                    this.cPedidoExt = BeeUtils.getCursorStr(mCursor, "ID_PEDIDO_EXT");
                    bolPedVencido = BeeUtils.getCursorStr(mCursor, "FL_VENCIDO").equals("S");

                    //CAMPOS EQUIPAMENTO
                    txtHoraIni.setText(BeeUtils.getCursorStr(mCursor, "HR_HORAINI"));
                    txtHoraFim.setText(BeeUtils.getCursorStr(mCursor, "HR_HORAFIM"));

                    cTipoDoc.idDoc = BeeUtils.getCursorInt(mCursor, "ID_DOC");
                    cTipoDoc.doc = BeeUtils.getCursorStr(mCursor, "FL_DOC");
                    // The order's company replaces the configured ID_EMPRESA only when the stored
                    // value is positive. Company parameters read later, such as commission and
                    // flex, then use the order's company.
                    if (BeeUtils.getCursorInt(mCursor, "EMPRESA") > 0) {
                        idEmpresa = BeeUtils.getCursorInt(mCursor, "EMPRESA");
                    }

                    txtDefeito.setText(BeeUtils.getCursorStr(mCursor, "DS_DEFEITO"));
                    txtConfig.setText(BeeUtils.getCursorStr(mCursor, "DS_EQUIPAMENTO"));
                    idEquipamento = BeeUtils.getCursorInt(mCursor, "ID_BEM");
                    //Parcelamento Personalizado
                    bolParcelaPersonalizada = BeeUtils.getCursorStr(mCursor, "FL_PARCELA_PERSONALIZADA").equals("S");
                    //Assinatura do cliente
                    byteCli = BeeUtils.getCursorBlob(mCursor, "IM_ASSCLIENTE");

                    flStatus = BeeUtils.getCursorStr(mCursor, "FL_STATUS");
                    flEnvEmail = BeeUtils.getCursorStr(mCursor, "FL_ENVEMAIL");
                    flOsInterna = BeeUtils.getCursorStr(mCursor, "FL_OSINTERNA");
                    txtServicoExecutado.setText(BeeUtils.getCursorStr(mCursor, "DS_SERVICOSEXECUTADOS"));

                    // An order without an external id gets "0". The subtitle check later treats
                    // "0" as not positive, so such an order falls through to the "Venda interna"
                    // title.
                    if (this.cPedidoExt.equals("")) {
                        this.cPedidoExt = "0";
                    }

                    txtTensaoEntrada.setText(BeeUtils.getCursorStr(mCursor, "NR_TENSAO_ENTRADA"));
                    txtTensaoSaida.setText(BeeUtils.getCursorStr(mCursor, "NR_TENSAO_SAIDA"));
                    txtNominal.setText(BeeUtils.getCursorStr(mCursor, "NR_NOMINAL"));
                    txtTensaoCarregador.setText(BeeUtils.getCursorStr(mCursor, "NR_TENSAO_CARREGADOR"));
                    txtCorrenteSaida.setText(BeeUtils.getCursorStr(mCursor, "NR_CORRENTESAIDA"));

                    txtDS_TENSAO_ENTRADA_RS.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_ENTRADA_RS"));
                    txtDS_TENSAO_ENTRADA_RT.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_ENTRADA_RT"));
                    txtDS_TENSAO_ENTRADA_ST.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_ENTRADA_ST"));
                    txtDS_TENSAO_ENTRADA_RN.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_ENTRADA_RN"));
                    txtDS_TENSAO_ENTRADA_SN.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_ENTRADA_SN"));
                    txtDS_TENSAO_ENTRADA_TN.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_ENTRADA_TN"));

                    txtDS_TENSAO_SAIDA_RS.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_SAIDA_RS"));
                    txtDS_TENSAO_SAIDA_RT.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_SAIDA_RT"));
                    txtDS_TENSAO_SAIDA_ST.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_SAIDA_ST"));
                    txtDS_TENSAO_SAIDA_RN.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_SAIDA_RN"));
                    txtDS_TENSAO_SAIDA_SN.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_SAIDA_SN"));
                    txtDS_TENSAO_SAIDA_TN.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_SAIDA_TN"));

                    txtDS_CORRENTE_SAIDA_R.setText(BeeUtils.getCursorStr(mCursor, "DS_CORRENTE_SAIDA_R"));
                    txtDS_CORRENTE_SAIDA_S.setText(BeeUtils.getCursorStr(mCursor, "DS_CORRENTE_SAIDA_S"));
                    txtDS_CORRENTE_SAIDA_T.setText(BeeUtils.getCursorStr(mCursor, "DS_CORRENTE_SAIDA_T"));

                    txtDS_INTERNO_TENSAO.setText(BeeUtils.getCursorStr(mCursor, "DS_INTERNO_TENSAO"));
                    txtDS_INTERNO_MODELO.setText(BeeUtils.getCursorStr(mCursor, "DS_INTERNO_MODELO"));
                    // A stored type of 0 selects VRLA. Any other value, including a missing one,
                    // selects EST. The external battery group follows the same rule.
                    radFL_INTERNO_TIPO.check(BeeUtils.getCursorInt(mCursor, "FL_INTERNO_TIPO") == 0 ? R.id.radFL_INTERNO_TIPO_VRLA : R.id.radFL_INTERNO_TIPO_EST);
                    txtQT_INTERNO_QTD.setText(BeeUtils.getCursorStr(mCursor, "QT_INTERNO_QTD"));
                    txtDS_INTERNO_DATA.setText(BeeUtils.getCursorStr(mCursor, "DS_INTERNO_DATA"));
                    txtDS_INTERNO_MARCA.setText(BeeUtils.getCursorStr(mCursor, "DS_INTERNO_MARCA"));

                    txtDS_EXTERNO_TENSAO.setText(BeeUtils.getCursorStr(mCursor, "DS_EXTERNO_TENSAO"));
                    txtDS_EXTERNO_MODELO.setText(BeeUtils.getCursorStr(mCursor, "DS_EXTERNO_MODELO"));
                    radFL_EXTERNO_TIPO.check(BeeUtils.getCursorInt(mCursor, "FL_EXTERNO_TIPO") == 0 ? R.id.radFL_EXTERNO_TIPO_VRLA : R.id.radFL_EXTERNO_TIPO_EST);
                    txtQT_EXTERNO_QTD.setText(BeeUtils.getCursorStr(mCursor, "QT_EXTERNO_QTD"));
                    txtDS_EXTERNO_DATA.setText(BeeUtils.getCursorStr(mCursor, "DS_EXTERNO_DATA"));
                    txtDS_EXTERNO_MARCA.setText(BeeUtils.getCursorStr(mCursor, "DS_EXTERNO_MARCA"));

                    txtDS_MEDICAO_CARREGADOR.setText(BeeUtils.getCursorStr(mCursor, "DS_MEDICAO_CARREGADOR"));
                    txtDS_MEDICAO_RECARGA.setText(BeeUtils.getCursorStr(mCursor, "DS_MEDICAO_RECARGA"));
                    txtDS_MEDICAO_DESCARGA.setText(BeeUtils.getCursorStr(mCursor, "DS_MEDICAO_DESCARGA"));

                }
                mCursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível criar a atividade da venda existente.", e);
                return;
            }
        }

        LayoutTotal = (LinearLayout) findViewById(R.id.LayoutTotal);
        LayoutTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Totais();
            }
        });

        pnlEmpresa = (LinearLayout) findViewById(R.id.LayoutEmpresa);
        pnlEquipamento = (LinearLayout) findViewById(R.id.LayoutEquipamento);
        pnlDefeito = (LinearLayout) findViewById(R.id.LayoutDefeito);
        pnlConfig = (LinearLayout) findViewById(R.id.LayoutConfig);
        pnlParcelaProprio = (LinearLayout) findViewById(R.id.LinearLayoutParcelamento);
        pnlHorario = (LinearLayout) findViewById(R.id.LayoutHorarios);
        pnlStatusDoc = (LinearLayout) findViewById(R.id.LayoutStatusDoc);
        pnlTipoDocNrNota = (LinearLayout) findViewById(R.id.LayoutPedidoETipoDoc);
        pnlNeoGrid = (LinearLayout) findViewById(R.id.LayoutPedidoNeoGrid);
        pnlSerialEquip = (LinearLayout) findViewById(R.id.LayoutSerialEquipamento);
        pnlServicoExecutado = (LinearLayout) findViewById(R.id.LayoutServicoExec);
        pnlInfoEquipamento = (LinearLayout) findViewById(R.id.LayoutInfoEquipamento);
        pnlInfoEquipamentoNbTech = (LinearLayout) findViewById(R.id.LayoutInfoEquipamentoNbTech);

        lblParcelaPriprio = (TextView) findViewById(R.id.lblParcelamento);
        lblTotal = (TextView) findViewById(R.id.lblTotalGeral);
        lblTotalItens = (TextView) findViewById(R.id.lblTotalItens);
        lblCodigoCliente = (TextView) findViewById(R.id.lblCodigoCliente);
        lblNomeCliente = (TextView) findViewById(R.id.lblNomeCliente);
        lblNrNota = (TextView) findViewById(R.id.lblNumeroNota);

        //Data da Entrega
        btnDataEntrega = (Button) findViewById(R.id.btnDataDeEntrega);
        btnDataEntrega.setId(HANDLE.dataEntrega.ordinal());
        btnDataEntrega.setOnClickListener(handler);
        alteraDataEntrega();

        txtNota = (EditText) findViewById(R.id.txtNumeroNota);
        txtObservacao = (EditText) findViewById(R.id.txtObservacao);
        lblEnviarPedido = (TextView) findViewById(R.id.lblEnviarPedido);

        pnlComissao = (LinearLayout) findViewById(R.id.LayoutComissao);
        txtComissao = (EditText) findViewById(R.id.txtComissao);
        // The company's maximum commission is also the starting value of the commission field.
        nComissaoMax = BeeUtils.getParamEmpresaFloat("PE_COMISSAO", db_r3Att, idEmpresa);
        txtComissao.setText(BeeUtils.floatToString(nComissaoMax));
        pnlComissao.setVisibility((BeeUtils.comissaoEspecifica() ? View.VISIBLE : View.GONE));

        //Venda Flex
        configuracaoFlex = (BeeUtils.getParamEmpresaInt("ID_FLEX_CFG", db_r3Att, idEmpresa) > 0);
        pnlFlex = (LinearLayout) findViewById(R.id.LayoutFlex);
        txtFlex = (EditText) findViewById(R.id.txtFlex);
        float nFlexBonificacao = BeeUtils.getParamEmpresaFloat("PE_FLEX_BONIFICACAO", db_r3Att, idEmpresa);
        txtFlex.setText(BeeUtils.floatToString(nFlexBonificacao));

        pnlDescontoBoleto = (LinearLayout) findViewById(R.id.LayoutDescontoBoleto);
        txtDescontoBoleto = (EditText) findViewById(R.id.txtDescontoBoleto);

        btnTipoDocto = (Button) findViewById(R.id.btnTipoDoc);
        btnTipoDocto.setId(HANDLE.tipoDocumento.ordinal());
        btnTipoDocto.setOnClickListener(handler);

        lblEspecie = (TextView) findViewById(R.id.lblEspecieDocto);
        btnEspecie = (Button) findViewById(R.id.btnEspecieDocto);
        btnEspecie.setId(HANDLE.especie.ordinal());
        btnEspecie.setOnClickListener(handler);

        btnCondicao = (Button) findViewById(R.id.btnCondicao);
        btnCondicao.setId(HANDLE.condicao.ordinal());
        btnCondicao.setOnClickListener(handler);

        txtObservacao = (EditText) findViewById(R.id.txtObservacao);

        pnlStatusPersonalizado = (LinearLayout) findViewById(R.id.LayoutStatusPersonalizado);
        btnStatusPersonalizado = (Button) findViewById(R.id.btnStatusPersonalizado);
        btnStatusPersonalizado.setId(HANDLE.status_personalizado.ordinal());
        btnStatusPersonalizado.setOnClickListener(handler);

        btnEmpresas = (Button) findViewById(R.id.btnEmpresa);
        btnEmpresas.setId(HANDLE.empresas.ordinal());
        btnEmpresas.setOnClickListener(handler);

        btnStatusDoc = (Button) findViewById(R.id.btnSatusDoc);
        btnStatusDoc.setId(HANDLE.statusDocumento.ordinal());
        btnStatusDoc.setOnClickListener(handler);

        //Crédito Pagar
        mUsarCredito = BeeUtils.getParamEmpresaBol("FL_PED_CREDITO_PAG", "M", db_r3Att, idEmpresa);
        mHabilitaCampoCredito = (!BeeUtils.getParamEmpresaBol("FL_PED_CREDITO_PAG", "N", db_r3Att, idEmpresa));

        lblInfoCliente = (TextView) findViewById(R.id.lblInfoCliente);
        swtNeoGrid = (Switch) findViewById(R.id.swtNeoGrid);

        //Inicializa o TextView com o código, nome e informações do cliente
        lblCodigoCliente.setText(Cliente.getInstance().id + " - ");
        lblNomeCliente.setText(Cliente.getInstance().nome);

        txtObservacao.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on the notes field switches to landscape. The Done action below
                // switches back to portrait and clears focus.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return false;
            }
        });

        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mFrameLayoutProdutos = (FrameLayout) findViewById(R.id.flProdutos);
        mRecyclerView = (RecyclerView) findViewById(R.id.lvVendaItem);

        // Tapping an item picks its action from tipoOpcaoAlterar: alter, exchange or return. Users
        // without edit permission only get a snackbar.
        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preparaRegistro(v);

                if (enabledEditar) {
                    switch (tipoOpcaoAlterar) {
                        case TP_ALTERAR:
                            AlteraItem();
                            break;
                        case TP_TROCAR:
                            trocarItens();
                            break;
                        case TP_DEVOLVER:
                            devolucaoItens();
                            break;
                    }
                } else
                    BeeMsg.showSnackBar(getView(), "Sem permissão para editar!");
            }
        };

        configListScroll();

        // The swipe buttons apply the same permission check as a tap. "Excluir" calls
        // AlteraItem(true), and "Editar" repeats the tap action.
        mSwipeController = new SwipeController(getActivity(), mRecyclerView, 0) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {

                underlayButtons.add(new UnderlayButton(getActivity(), "Excluir", 0, getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel2),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                View v = mLinearLayoutManager.findViewByPosition(pos);
                                preparaRegistro(v);

                                if (enabledEditar)
                                    AlteraItem(true);
                                else
                                    BeeMsg.showSnackBar(getView(), "Sem permissão para editar!");
                            }
                        }));

                underlayButtons.add(new UnderlayButton(getActivity(), "Editar", 0, getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel1),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                View v = mLinearLayoutManager.findViewByPosition(pos);
                                preparaRegistro(v);

                                if (enabledEditar) {
                                    switch (tipoOpcaoAlterar) {
                                        case TP_ALTERAR:
                                            AlteraItem();
                                            break;
                                        case TP_TROCAR:
                                            trocarItens();
                                            break;
                                        case TP_DEVOLVER:
                                            devolucaoItens();
                                            break;
                                    }
                                } else
                                    BeeMsg.showSnackBar(getView(), "Sem permissão para editar!");
                            }
                        }));
            }
        };

        //carrega os dados e o crédito do cliente
        try {
            Cursor csqlite = null;
            // The credit-in-use column is optional in the clients table. The query selects it only
            // when it exists, so older databases do not fail on an unknown column.
            if (BeeUtils.campoExiste(db_r3Att, "clientes", "VL_LIMITE_CREDITO_EM_USO")) {
                csqlite = db_r3Att.rawQuery("select RAZAO, ENDERECO, BAIRRO, NOMECIDADE, ESTADO, NUMERO, CEP, CONTATO1, CONTATO2, CGC, FONE1, FONE2, FL_PERMIRI_PED_CONSIGNADO, DT_VENCTO_PED_CONSIGNADO, VL_CREDITO_EM_ABERTO, FL_NEOGRID, FL_DESCRICAOESPECIAL,LIMITE, VL_LIMITE_CREDITO_EM_USO from clientes where codigo=" + Cliente.getInstance().id, null);
            } else {
                csqlite = db_r3Att.rawQuery("select RAZAO, ENDERECO, BAIRRO, NOMECIDADE, ESTADO, NUMERO, CEP, CONTATO1, CONTATO2, CGC, FONE1, FONE2, FL_PERMIRI_PED_CONSIGNADO, DT_VENCTO_PED_CONSIGNADO, VL_CREDITO_EM_ABERTO, FL_NEOGRID, FL_DESCRICAOESPECIAL,LIMITE from clientes where codigo=" + Cliente.getInstance().id, null);
            }

            if (!csqlite.isAfterLast()) {
                csqlite.moveToFirst();

                bolClienteDescricaoEspecial = "S".equals(csqlite.getString(csqlite.getColumnIndex("FL_DESCRICAOESPECIAL")));
                //Inicializa o TextView com o código, nome e informações do cliente
                lblCodigoCliente.setText(Cliente.getInstance().id + " - ");

                String nome = csqlite.getString(csqlite.getColumnIndex("RAZAO"));
                // For clients with a special description, a name passed in or already edited takes
                // priority over the registered company name. Empty names fall back to RAZAO.
                if (bolClienteDescricaoEspecial && !BeeUtils.verificaVazio(Cliente.getInstance().nome))
                    nome = Cliente.getInstance().nome;

                lblNomeCliente.setText(nome);

                //Informações do cliente para serem usadas para compor o texto sobre o cliente
                Cliente.informaCliente(Cliente.getInstance().id,
                        nome,
                        csqlite.getString(csqlite.getColumnIndex("ENDERECO")),
                        csqlite.getString(csqlite.getColumnIndex("CGC")),
                        csqlite.getString(csqlite.getColumnIndex("FONE1")),
                        csqlite.getString(csqlite.getColumnIndex("FONE2")),
                        csqlite.getString(csqlite.getColumnIndex("NUMERO")),
                        csqlite.getString(csqlite.getColumnIndex("CEP")),
                        csqlite.getString(csqlite.getColumnIndex("BAIRRO")),
                        csqlite.getString(csqlite.getColumnIndex("NOMECIDADE")),
                        csqlite.getString(csqlite.getColumnIndex("ESTADO")),
                        csqlite.getString(csqlite.getColumnIndex("CONTATO1")),
                        csqlite.getString(csqlite.getColumnIndex("CONTATO2")),
                        null);

                bolPermiteConsignado = csqlite.getString(csqlite.getColumnIndex("FL_PERMIRI_PED_CONSIGNADO")).equals("S");
                dataVencConsignato = BeeUtils.StrToDate(csqlite.getString(csqlite.getColumnIndex("DT_VENCTO_PED_CONSIGNADO")));
                nCredVlrTotal = csqlite.getDouble(csqlite.getColumnIndex("VL_CREDITO_EM_ABERTO"));
                nLimiteCredito = csqlite.getDouble(csqlite.getColumnIndex("LIMITE"));

                // These labels show the credit limit and the remaining balance computed below.
                TextView lblSaldoCredito = (TextView) findViewById(R.id.saldoCredito);
                TextView lblLimiteCredito = (TextView) findViewById(R.id.limiteCredito);

                //Se não existir a coluna de limite de crédito em uso o limite de crédito será escondido.

                if (BeeUtils.campoExiste(db_r3Att, "CLIENTES", "VL_LIMITE_CREDITO_EM_USO")) {
                    this.nLimiteCreditoEmUso = csqlite.getDouble(csqlite.getColumnIndex("VL_LIMITE_CREDITO_EM_USO"));
                    this.nLimiteCreditoSaldo = this.nLimiteCredito - this.nLimiteCreditoEmUso;
                    lblSaldoCredito.setText("Saldo Crédito: " + BeeUtils.formataNumeroVendaValor(this.nLimiteCreditoSaldo));
                    lblLimiteCredito.setText("Limite Crédito: " + BeeUtils.formataNumeroVendaValor(this.nLimiteCredito));
                } else {
                    this.nLimiteCreditoEmUso = 0;
                    this.nLimiteCreditoSaldo = 0;
                    lblSaldoCredito.setVisibility(View.GONE);
                    lblLimiteCredito.setVisibility(View.GONE);
                }

                //Informações do cliente para ser exibido em lblInfoCliente
                lblInfoCliente.setText(Cliente.getInformacoes());

                if (bolClienteDescricaoEspecial) {
                    // Tapping the client code, name or info opens an inline editor. When the
                    // editor loses focus, it writes the typed text back to the shared client
                    // instance and hides itself again.
                    View.OnClickListener clickDescricaoEspecial = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LinearLayout clienteDescricaoEspecial = (LinearLayout) findViewById(R.id.LayoutClienteDescricaoEspecial);

                            EditText txtClienteDescricaoEspecial = (EditText) findViewById(R.id.txtClienteDescricaoEspecial);
                            txtClienteDescricaoEspecial.setText(Cliente.getInstance().nome);

                            clienteDescricaoEspecial.setVisibility(View.VISIBLE);

                            txtClienteDescricaoEspecial.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if (!hasFocus) {
                                        Cliente.getInstance().nome = txtClienteDescricaoEspecial.getText().toString();
                                        lblNomeCliente.setText(Cliente.getInstance().nome);

                                        clienteDescricaoEspecial.setVisibility(View.GONE);
                                    }
                                }
                            });

                        }
                    };

                    lblCodigoCliente.setOnClickListener(clickDescricaoEspecial);
                    lblNomeCliente.setOnClickListener(clickDescricaoEspecial);
                    lblInfoCliente.setOnClickListener(clickDescricaoEspecial);
                }

                swtNeoGrid.setChecked("S".equals(csqlite.getString(csqlite.getColumnIndex("FL_NEOGRID"))));
            }

            csqlite.close();

            //Quando está recebendo o parâmetro cPedidoExt do tipo integer indica que será exibida uma venda já existente
            //Senão indica que é uma nova venda e a string recebe "Novo"
            if (BeeUtils.verificaSeInteiroERetorna("0" + cPedidoExt.trim()) > 0) {
                cCodigoNovo = cPedidoExt;
            } else {
                cCodigoNovo = "Novo";
            }

            // The participant-types table is optional. When it is absent, the flag keeps its
            // previous value. When it exists but has no rows, or the query throws, the flag
            // becomes false.
            if (BeeUtils.tabelaExiste(db_r3Att, "CLIENTE_RELACIONADO_TIPO")) {
                try {
                    csqlite = db_r3Att.rawQuery("select * from CLIENTE_RELACIONADO_TIPO", null);
                    this.mTipoParticipantesCadastrados = !csqlite.isAfterLast();
                } catch (Exception e) {
                    this.mTipoParticipantesCadastrados = false;
                } finally {
                    csqlite.close();
                }
            }

            mClienteFinanceiroBloqueado = false;
            String campoBloqueado = "BLOQUEADO";

            String cString = "select " + campoBloqueado + " from clientes where codigo=" + Cliente.getInstance().id;

            csqlite = db_r3Att.rawQuery("" + cString, null);
            if (!csqlite.isAfterLast()) {
                csqlite.moveToFirst();
                mClienteFinanceiroBloqueado = csqlite.getString(csqlite.getColumnIndex(campoBloqueado)).equals("S");
            }
            csqlite.close();
            carregaTipoDocumento();
            carregaCondicao("");
            carregaStatusPersonalizado(0);
            // The blocked-client notice is shown after the document types load, so it can tell
            // whether any document types are still offered to this client.
            if (mClienteFinanceiroBloqueado) {
                String cMsg = "Cliente bloqueado. Consulte o setor financeiro!";
                if (aTipoDoc.size() > 0) cMsg += "\n\nObs: Liberado apenas alguns tipos de documentos!";
                BeeMsg.showMessage(getActivity(), "Bloqueado", cMsg);
            }
            carregaEspecie("");
            // Both lists start with "Novo" and stay index-aligned. aPedido2 holds bare order
            // numbers, and aPedido1 holds the matching "number date time" labels.
            aPedido1.clear();
            aPedido2.clear();
            aPedido2.add("Novo");
            aPedido1.add("Novo");
            csqlite = db_r3.rawQuery("select * from PEDIDO where cliente=" + Cliente.getInstance().id, null);
            csqlite.moveToFirst();
            while (!csqlite.isAfterLast()) {
                aPedido2.add(csqlite.getString(csqlite.getColumnIndex("PEDIDO")));
                aPedido1.add(csqlite.getString(csqlite.getColumnIndex("PEDIDO")) + " " +
                        csqlite.getString(csqlite.getColumnIndex("DATA")) + " " +
                        csqlite.getString(csqlite.getColumnIndex("HORA")));
                csqlite.moveToNext();
            }
            csqlite.close();

            setEspecie();
            setCondicao();
            setStatusPersonalizado();

            //Quando está recebendo o parâmetro cPedidoExt do tipo integer indica que será exibida uma venda já existente
            if (BeeUtils.verificaSeInteiroERetorna("0" + cPedidoExt.trim()) > 0) {
                cCodigoNovo = cPedidoExt;
                AbrePedido();
            }
        } catch (Exception e) {
            e.printStackTrace();
            BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível criar a atividade.", e);

            return;
        }

        txtObservacao.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    txtObservacao.clearFocus();
                }

                return false;
            }
        });

        // The text watchers are attached only after the stored values are loaded into the fields,
        // so loading an existing order does not trigger them.
        txtObservacao.addTextChangedListener(this.watcherObservacao);
        txtNota.addTextChangedListener(this.watcherNota);
        txtComissao.addTextChangedListener(this.watcherComissao);
        txtFlex.addTextChangedListener(this.watcherFlex);
        txtDescontoBoleto.addTextChangedListener(this.watcherDescontoBoleto);

        // Only an existing order reaches this block. A new order keeps its document, species and
        // term controls in their default state.
        if (this.cCodigoNovo != "Novo") {
            carregaTipoDoc();

            verificaBloqImpressao();//define se é possível imprimir o pedido
            //tipo de documento CSG: habilita espécie e prazo
            if (cTipoDoc.docTipo.equals("CSG")) {
                habilitaEspecie(true);
                habilitaPrazo(true);
            }

            pnlFlex.setVisibility(configuracaoFlex && cTipoDoc.docTipo.equals("BNF") ? View.VISIBLE : View.GONE);
        }

        carregaBotoes();

        utilizaParcelamentoProprio();

        //somente usado para pedido novo
        if (BeeUtils.verificaSeInteiroERetorna("0" + cPedidoExt.trim()) == 0) {
            if (this.bolParcelamentoProprio && !this.bolParcelaPersonalizada)//Se existir configuração de parcelamento se o pedido não for personalizado
                carregaPadroesParcelamentoProprio();//SE EXISTIR CONFIGURAÇÃO, PADRONIZAR...
        }

        atualizaParcelamentoProprio();//funcao para atualizar parcelamento das linhas pedido

        // The subtitle follows the selected option: 4 for exchange, 3 for return, 2 for billing a
        // consignment and 1 for a consignment order. Otherwise it uses a positive external id, and
        // failing that a positive internal number.
        if (BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 4 /*Troca*/)
            setActionBarSubTitle("Troca da venda: " + this.cPedidoExt);
        else if (BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 3 /*Devolução*/)
            setActionBarSubTitle("Devolução da venda: " + this.cPedidoExt);
        else if (BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 2 /*Faturar consignado*/)
            setActionBarSubTitle("Faturar consignado");
        else if (BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 1 /*Pedido Consignado*/)
            setActionBarSubTitle("Pedido consignado: " + this.cPedidoExt);
        else if (this.cPedidoExt != null && BeeUtils.verificaSeInteiroERetorna(this.cPedidoExt) > 0)
            setActionBarSubTitle("Venda externa: " + this.cPedidoExt);
        else if (this.cCodigoNovo != null && BeeUtils.verificaSeInteiroERetorna(this.cCodigoNovo) > 0)
            setActionBarSubTitle("Venda interna: " + this.cCodigoNovo);

        setInvisibleFloatingAction();

        carregaEmpresas();
        carregaEquipamentos();
        // The saved equipment is selected after the equipment list loads. For a new order
        // idEquipamento is still 0.
        carregaEquipamentoSelecionado(idEquipamento);
        if (BeeTnc.isNbTech() || BeeTnc.isClimaar()) {
            lblObservacao.setText("Pendências");
        }

        // This flag is read at the end because idEmpresa may have been changed by the loaded
        // order.
        this.flBloqAltParcelamento = BeeUtils.getParamEmpresaBol("FL_BLOQ_ALT_PARCELAMENTO", "S", db_r3Att, idEmpresa);


        BeeUtils.esconderTeclado(getActivity(), getView());
    }

    /**
     * Expects Equipamentos.selecionado to be set; the config text mirrors the button label.
     */
    private void atualizaEquipamentoVisual() {
        final Button e = btnEquipamento;
        final Equipamento eq = Equipamentos.selecionado;
        e.setText(eq.getTextoParaBotao());
        txtConfig.setText(e.getText());
        lblSerialEquipamento.setText(Equipamentos.getMaisInformacoes());
    }

    private void carregaEquipamentoSelecionado(int newIdEquipamento) {
        // Ids of zero or less mean no equipment and leave the current selection unchanged. If no
        // row is found, nothing changes either.
        if (newIdEquipamento > 0) {
            Cursor cur = BeeUtils.getCursor("select * from EQUIPAMENTOS e where e.id_bem = " + newIdEquipamento, db_r3Att);
            if (BeeUtils.getCursorValido(cur) && cur.getCount() > 0) {
                Equipamentos.selecionado = new Equipamento(BeeUtils.getCursorInt(cur, "ID_BEM"),
                        BeeUtils.getCursorStr(cur, "DS_BEM"),
                        BeeUtils.getCursorStr(cur, "DS_NUMERO_SERIAL"),
                        BeeUtils.getCursorStr(cur, "DS_CODIGO_BARRAS"),
                        BeeUtils.getCursorStr(cur, "DS_MARCA"),
                        BeeUtils.getCursorStr(cur, "DS_MODELO"),
                        BeeUtils.getCursorStr(cur, "DS_STATUS1"),
                        BeeUtils.getCursorStr(cur, "DS_STATUS2"));
                atualizaEquipamentoVisual();
            }
            BeeUtils.closeCursor(cur);
        }
    }

    private void assinatura(String s) {
        Bundle b = new Bundle();
        b.putString("TITULO", s);
        b.putByteArray("IMG", byteCli);
        // Request code 5 identifies the signature result when it comes back to this fragment.
        BeeUtils.navegacao(assinatura.class, b, true, this, 5);
    }

    private void showAnexos() {
        Bundle bAnexo = new Bundle();
        bAnexo.putSerializable("CONFIG", xconfig);
        bAnexo.putString("CODIGO", cCodigoPedido);
        bAnexo.putInt("TIPO_IMAGEM", PaginaFotos.TIPO_IMAGEM.PEDIDO.ordinal());
        BeeUtils.navegacao(PaginaFotos.class, bAnexo, true);
    }

    /**
     * This is a substring match, not equality, so the first species whose code contains the text
     * is chosen. An empty string matches the first entry.
     */
    public void findEspecieResumido(String parms) {
        for (int i = 0; i < aEspecie.size(); i++) {
            if (aEspecie.get(i).codigo.contains(parms)) {
                cEspecie = aEspecie.get(i);
                setEspecie();
                break;
            }
        }
    }

    /**
     * The same first substring match as findEspecieResumido, but on the description.
     */
    public void findEspecieDescricao(String parms) {
        for (int i = 0; i < aEspecie.size(); i++) {
            if (aEspecie.get(i).descricao.contains(parms)) {
                cEspecie = aEspecie.get(i);
                setEspecie();
                break;
            }
        }
    }

    public void carregaEspecie(String vendedor) {
        // A real code gets a blank default first, so cEspecie is never left pointing at a stale
        // entry when the code matches no row.
        if (!BeeUtils.verificaVazio(vendedor) && !"9999".equals(vendedor)) {
            cEspecie = new Especie("", "", 0.0);
        }

        aEspecie.clear();

        Cursor c = db_r3Att.rawQuery("select * from ESPECIE order by resumido", null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            aEspecie.add(new Especie(c.getString(c.getColumnIndex("RESUMIDO")),
                    c.getString(c.getColumnIndex("DESCRICAO")),
                    c.getDouble(c.getColumnIndex("VALORMINIMOPARC"))));

            // A match on either the short code or the description selects the row; if several rows
            // match, the last one wins.
            if (vendedor.equals(c.getString(c.getColumnIndex("RESUMIDO"))) ||
                    vendedor.equals(c.getString(c.getColumnIndex("DESCRICAO")))) {
                cEspecie = aEspecie.get(aEspecie.size() - 1);
            }
            c.moveToNext();
        }
        c.close();

        // The in-house "PRÓPRIO" species (9999) is added only when own financing is enabled. It is
        // added after the database rows, so it is never matched inside the loop.
        if (bolParcelamentoProprio) {
            aEspecie.add(new Especie("9999", "PRÓPRIO", 0.0));
        }
        if ("9999".equals(vendedor)) {
            cEspecie = new Especie(vendedor, "PRÓPRIO", 0.0);
        }
    }

    private void setEspecie() {
        // A document type with a fixed payment form overrides the chosen species. Otherwise
        // consignment ("CSG") or option 1 shows "CONDICIONAL".
        if (cTipoDoc.codFormaPagto>0) {
            btnEspecie.setText(cTipoDoc.especie);
        }else {
            if (cTipoDoc.docTipo.equals("CSG") || BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 1) {
                btnEspecie.setText("CONDICIONAL");
            } else {
                btnEspecie.setText(cEspecie.descricao);
            }
        }

        // The boleto discount panel appears only for the Duana variant, and only when the code is
        // BOL or BOLT (case-insensitive) or the description contains "BOLETO".
        boolean isBoleto =
                (BeeTnc.isDuana() && (cEspecie.codigo.equalsIgnoreCase("BOL")
                || cEspecie.codigo.equalsIgnoreCase("BOLT")
                || cEspecie.descricao.toUpperCase().contains("BOLETO")));
        pnlDescontoBoleto.setVisibility(isBoleto ? View.VISIBLE : View.GONE);
    }

    private void setCondicao() {
        // A fixed payment form wins only when it also carries a non-empty condition text;
        // otherwise the consignment or selection rules apply.
        if (cTipoDoc.codFormaPagto>0 && !cTipoDoc.condicao.isEmpty()) {
            btnCondicao.setText(cTipoDoc.condicao);
        }
        else if (cTipoDoc.docTipo.equals("CSG") || BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 1) {
            btnCondicao.setText("CONDICIONAL");
        } else {
            btnCondicao.setText(cCondicao.descricao);
        }
    }

    private void setStatusPersonalizado() {
        btnStatusPersonalizado.setText(cStatusPersonalizado.descricao);
    }

    public void alteraDataEntrega() {
        // The delivery date is today plus the company's configured day offset; Calendar.add rolls
        // over month and year, so 30 Jan plus 3 days gives 02/02.
        somarDias = BeeUtils.getParamEmpresaInt("NR_ADICIONA_DIA_ENTREGA_MOB", db_r3Att, idEmpresa);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, somarDias);

        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);

        // Two-digit year: the year minus 2000, so 2025 becomes "25"; a year before 2000 would give
        // a negative value.
        String ano = String.valueOf(year - 2000);
        // Calendar.MONTH is zero-based, so one is added before padding; March (2) becomes "03".
        String mes = String.valueOf(month + 1).length() == 1 ?  "0" + (month + 1) : String.valueOf(month + 1);
        String dia = String.valueOf(day).length() == 1 ? "0" + day : String.valueOf(day);

        btnDataEntrega.setText(dia + "/" + mes + "/" + ano);
    }

    public void carregaCondicao(String vendedor) {
        // For a real seller-supplied code a blank default is set first, so if no row matches the
        // code or description the button shows an empty description instead of keeping an older
        // choice. The special codes "9999", "999" and "90" skip this reset.
        if (!BeeUtils.verificaVazio(vendedor) &&
                !"9999".equals(vendedor) &&
                !"999".equals(vendedor) &&
                !"90".equals(vendedor)) {
            cCondicao = new Condicao("0", "", "", false, 0.0, 0.0, 0);
        }

        aCondicao.clear();

        Cursor c = db_r3Att.rawQuery("select * from CONDICAO where id_empresa = '" + idEmpresa + "' order by CODIGO", null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Double valorMinimo = c.getDouble(c.getColumnIndex("VL_MINIMO"));
            //TRAZER APENAS AS CONDIÇÕES QUE NÃO INFORMAM VALOR MÍNIMO ou CONDICOES CUJO VALOR SEJA MENOR AO TOTAL DO PEDIDO
            if (valorMinimo == null || valorMinimo <= 0 || valorMinimo < nValorLiquido) {
                aCondicao.add(new Condicao(c.getString(c.getColumnIndex("CODIGO")),
                        c.getString(c.getColumnIndex("DESCRICAO")),
                        c.getString(c.getColumnIndex("DS_DIAS")),
                        c.getString(c.getColumnIndex("AVISTA")).equals("S"),
                        valorMinimo,
                        c.getDouble(c.getColumnIndex("PE_DESCONTO_AUTOMATICO")),
                        BeeUtils.campoExiste(BeeDB.getDB3_user(), "CONDICAO", "ID_TABELAPRECO") ?
                                c.getInt(c.getColumnIndex("ID_TABELAPRECO")) : 0));

                if (vendedor.equals(c.getString(c.getColumnIndex("CODIGO"))) ||
                        vendedor.equals(c.getString(c.getColumnIndex("DESCRICAO")))) {
                    cCondicao = aCondicao.get(aCondicao.size() - 1);
                }
            }
            c.moveToNext();
        }
        c.close();

        if (bolParcelamentoProprio) {
            aCondicao.add(new Condicao("9999", "PRÓPRIO", "", false, 0.0, 0.0, 0));
        }

        // "Parcela Personalizada" (999) is always appended last, after the database rows and the
        // optional "PRÓPRIO" entry.
        aCondicao.add(new Condicao("999", "Parcela Personalizada", "", false, 0.0, 0.0, 0));

        // The special codes are assigned after the loop and replace any row that matched, using a
        // fresh instance that is not the one stored in the list.
        if ("9999".equals(vendedor)) {
            cCondicao = new Condicao(vendedor, "PRÓPRIO", "", false, 0.0, 0.0, 0);
        } else if ("999".equals(vendedor)) {
            cCondicao = new Condicao(vendedor, "Parcela Personalizada", "", false, 0.0, 0.0, 0);
        }
    }

    public void carregaStatusPersonalizado(int idDocumentoStatus) {
        this.aStatusPersonalizados.clear();

        if (BeeUtils.tabelaExiste(db_r3Att,"STATUS_PERSONALIZADO")) {
            Cursor c = db_r3Att.rawQuery("select * from STATUS_PERSONALIZADO order by ds_status", null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                aStatusPersonalizados.add(new StatusPersonalizado(c.getInt(c.getColumnIndex("ID_DOCUMENTOSTATUS")),
                        c.getString(c.getColumnIndex("DS_STATUS"))));

                // The status whose id equals idDocumentoStatus becomes current; with no match the
                // previous value is kept.
                if (idDocumentoStatus == c.getInt(c.getColumnIndex("ID_DOCUMENTOSTATUS"))) {
                    this.cStatusPersonalizado = this.aStatusPersonalizados.get(aStatusPersonalizados.size() - 1);
                }
                c.moveToNext();
            }
            c.close();
        }
    }

    private void carregaEmpresas() {
        Cursor cursor = BeeUtils.getCursor("select e.id_empresa, e.nm_fantasia," +
                " (select count(id_empresa) as num from EMPRESA_CAD) as num" +
                " from EMPRESA_CAD e", db_r3Att);
        // "num" comes from a subquery and is repeated on every row, so reading it from the first
        // row gives the total company count.
        if (BeeUtils.getCursorValido(cursor) && BeeUtils.getCursorInt(cursor, "num") > 0) {
            pnlEmpresa.setVisibility(View.VISIBLE);
            // The button is only ever disabled here and never re-enabled. With a single company it
            // is locked, and an already disabled button stays disabled.
            if (btnEmpresas.isEnabled()) {
                btnEmpresas.setEnabled(BeeUtils.getCursorInt(cursor, "num") > 1);
            }
            int i = 0;
            while (!cursor.isAfterLast()) {
                if (idEmpresa == BeeUtils.getCursorInt(cursor, "ID_EMPRESA")) {
                    btnEmpresas.setText("EMPRESA: " + BeeUtils.getCursorStr(cursor, "ID_EMPRESA") + " - " + BeeUtils.getCursorStr(cursor, "NM_FANTASIA"));
                }
                // The singleton is sized by this cursor's row count, and rows fill indices
                // 0..count-1 in query order.
                Empresas.getEmp(cursor.getCount()).setEmpresa(i++, BeeUtils.getCursorInt(cursor, "ID_EMPRESA"),
                        BeeUtils.getCursorStr(cursor, "ID_EMPRESA") + " - " + BeeUtils.getCursorStr(cursor, "NM_FANTASIA"));
                cursor.moveToNext();
            }
        }
        BeeUtils.closeCursor(cursor);
    }

    private void carregaEquipamentos() {
        if (BeeUtils.tabelaExiste(db_r3Att, "EQUIPAMENTOS")) {
            Cursor cur = BeeUtils.getCursor("select * from EQUIPAMENTOS e where e.id_pessoa = " + Cliente.getInstance().id, db_r3Att);
            if (BeeUtils.getCursorValido(cur) && cur.getCount() > 0) {
                // With exactly one piece of equipment the button is disabled and that item is
                // selected automatically.
                boolean mostrarBotaoEquipamento = cur.getCount() > 1;
                if (btnEquipamento.isEnabled()) {
                    btnEquipamento.setEnabled(mostrarBotaoEquipamento);
                }
                // The shared list is reset before refilling, so equipment from a previous customer
                // does not remain.
                Equipamentos.lista = null;
                while (!cur.isAfterLast()) {
                    Equipamentos.addEquipamento(new Equipamento(BeeUtils.getCursorInt(cur, "ID_BEM"),
                            BeeUtils.getCursorStr(cur, "DS_BEM"),
                            BeeUtils.getCursorStr(cur, "DS_NUMERO_SERIAL"),
                            BeeUtils.getCursorStr(cur, "DS_CODIGO_BARRAS"),
                            BeeUtils.getCursorStr(cur, "DS_MARCA"),
                            BeeUtils.getCursorStr(cur, "DS_MODELO"),
                            BeeUtils.getCursorStr(cur, "DS_STATUS1"),
                            BeeUtils.getCursorStr(cur, "DS_STATUS2")));

                    // With one item it is always taken. With several, the first row is taken only
                    // when nothing was preselected, and after that idEquipamento is non-zero, so
                    // later rows do not overwrite it.
                    if (!mostrarBotaoEquipamento || idEquipamento == 0) {
                        idEquipamento = BeeUtils.getCursorInt(cur, "ID_BEM");
                    }

                    cur.moveToNext();
                }
            }
            BeeUtils.closeCursor(cur);
        }
    }

    public void anexo() {
        BeeUtils.esconderTeclado(getActivity(), getView());
        BeePermissao.showCameraPreview(getActivity(), getView());
        // The image file is taken right after the camera preview is requested, so it reflects
        // whatever file BeePermissao holds at that moment.
        imageAnexo = BeePermissao.getImageAnexo();
    }

    private void carregaBotoes()
    {
        // Every optional panel is hidden first, so that calling this again after a document change
        // leaves nothing from the previous document visible.
        pnlEquipamento.setVisibility(View.GONE);
        btnEquipamentoCad.setVisibility(View.GONE);
        pnlDefeito.setVisibility(View.GONE);
        pnlConfig.setVisibility(View.GONE);
        pnlHorario.setVisibility(View.GONE);
        pnlStatusDoc.setVisibility(View.GONE);
        pnlTipoDocNrNota.setVisibility(View.GONE);
        pnlNeoGrid.setVisibility(View.GONE);
        pnlSerialEquip.setVisibility(View.GONE);
        pnlServicoExecutado.setVisibility(View.GONE);
        pnlInfoEquipamento.setVisibility(View.GONE);
        pnlInfoEquipamentoNbTech.setVisibility(View.GONE);
        chkOsInterna.setVisibility(View.GONE);

        lblEspecie.setVisibility(View.VISIBLE);
        btnEspecie.setVisibility(View.VISIBLE);
        pnlCondicao.setVisibility(View.VISIBLE);

        // Any document other than OSE shows the document number panel and reads the printer
        // setting.
        if (!cTipoDoc.doc.equals("OSE"))
        {

            tipoImpressora = BeeUtils.getParamLocalInt("impressora", db_r3);

            pnlTipoDocNrNota.setVisibility(View.VISIBLE);
            pnlNeoGrid.setVisibility((BeeTnc.isPaoDoSul() ? View.VISIBLE : View.GONE));
        }
        else
        {
            pnlEquipamento.setVisibility(View.VISIBLE);
            btnEquipamentoCad.setVisibility(View.VISIBLE);
            pnlDefeito.setVisibility(View.VISIBLE);
            pnlHorario.setVisibility(View.VISIBLE);

            chkOsInterna.setVisibility(View.VISIBLE);
            pnlStatusDoc.setVisibility(View.VISIBLE);

            // A status other than A, E or P leaves the button text unchanged.
            if (flStatus.equals("A"))
            {
                btnStatusDoc.setText("STATUS: ABERTO");
            }
            else if (flStatus.equals("E"))
            {
                btnStatusDoc.setText("STATUS: EXECUTANDO");
            }
            else if (flStatus.equals("P"))
            {
                btnStatusDoc.setText("STATUS: PRONTO");
            }

            pnlSerialEquip.setVisibility(View.VISIBLE);
            pnlServicoExecutado.setVisibility(View.VISIBLE);

            // These clients hide species and payment condition on service orders, and use their
            // own equipment info panel.
            if(BeeTnc.isNbTech() || BeeTnc.isClimaar())
            {
                pnlInfoEquipamentoNbTech.setVisibility((BeeUtils.getParamLocalInt("utilizainfoequipamento", db_r3) == 1 ? View.VISIBLE : View.GONE));

                lblEspecie.setVisibility(View.GONE);
                btnEspecie.setVisibility(View.GONE);
                pnlCondicao.setVisibility(View.GONE);
            }
            else
            {
                pnlInfoEquipamento.setVisibility((BeeUtils.getParamLocalInt("utilizainfoequipamento", db_r3) == 1 ? View.VISIBLE : View.GONE));
            }

            // The number panel is shown when the external order is empty or is not a positive
            // integer.
            if(cPedidoExt.equals("") || BeeUtils.verificaSeInteiroERetorna(cPedidoExt) <= 0)
            {
                pnlTipoDocNrNota.setVisibility(View.VISIBLE);
            }
        }

        chkEspelhoEmail.setChecked((flEnvEmail.equals("S") ? true : false));
        chkOsInterna.setChecked(flOsInterna.equals("S"));

        // mostra assinatura e anexo se o pedido já estiver gravado
        if(cCodigoPedido != null && cCodigoPedido != "Novo")
        {
            // The "0" prefix keeps the SQL valid when the code is empty: "Novo" never reaches
            // here, and an empty code becomes "pedido = 0".
            if(BeeUtils.getCount("select * from pedido where pedido = 0"+cCodigoPedido,db_r3) > 0)
            {
                btnAssinatura.setVisibility(View.VISIBLE);
                btnAnexo.setVisibility(View.VISIBLE);
            }
        }

        // The custom status panel appears only when the table exists and has at least one row.
        if (BeeUtils.tabelaExiste(db_r3Att, "STATUS_PERSONALIZADO")){
            if(BeeUtils.getCount("select 1 from STATUS_PERSONALIZADO",db_r3Att) > 0){
                pnlStatusPersonalizado.setVisibility(View.VISIBLE);
            }
        }
    }

    public void carregaTipoDocumento()
    {
        boolean flBloquearComDesconto = false;

        aTipoDoc.clear();

        String xSQL = "select ID_DOC, FL_DOC ,FL_DOC_TIPO ,FL_BLOQUEAR ,FL_BLOQUEAR_AVISTA ,DS_DESCRICAO ,FL_TIPO_ESTOQUE,ID_LOCAL_ESTOQUE ,FL_PERMITE_BOLETO ,FL_CONTROLA_SALDO_ESTOQUE, ID_FORMA_PGTO, DS_FORMA_PAGTO, DS_FORMA_PGTO_DIAS";

        try
        {
            // VL_MINIMO_FATURAMENTO is selected only when the column exists; the Doc built below
            // gets 0 when the cursor lacks it.
            if(BeeUtils.campoExiste(db_r3Att, "EMPRESA_DOC", "VL_MINIMO_FATURAMENTO")){
                xSQL += ",VL_MINIMO_FATURAMENTO";
            }
            xSQL += " from EMPRESA_DOC";

            Cursor c;
            // opcaoSelecionada 2 lists only consignment (CSG) documents. The other options exclude
            // CSG: 4 keeps only TRC, 3 only DTR, and anything else drops both TRC and DTR.
            if (opcaoSelecionada == 2){

                c = db_r3Att.rawQuery(xSQL + " where FL_TIPO_ESTOQUE = 'CSG'" +
                        " and   ID_EMPRESA = " + idEmpresa, null);
            }
            else{
                c = db_r3Att.rawQuery(xSQL + " where FL_TIPO_ESTOQUE <> 'CSG'" +
                        " and   ID_EMPRESA = " + idEmpresa + " " +
                        ( opcaoSelecionada == 4 ? "AND FL_DOC = 'TRC' " : (opcaoSelecionada == 3 ? "AND FL_DOC = 'DTR' " : "AND FL_DOC <> 'TRC' AND FL_DOC <> 'DTR' ")), null);
            }

            c.moveToFirst();

            // Called before the loop because the loop reads bolParcelamentoBloqueado for new
            // clients.
            this.utilizaParcelamentoProprio();

            while (!c.isAfterLast())
            {
                // CLIENTE BLOQUEADO FINANCEIRAMENTE NÃO RECEBE OS DOCUMENTOS MARCADOS PARA BLOQUEIO.
                flBloquearComDesconto = c.getString(c.getColumnIndex("FL_BLOQUEAR")).equals("S");

                // Documents marked FL_BLOQUEAR are left out of the list only for a client blocked
                // financially; the cursor must still advance before continue, or the loop would
                // never end.
                if(mClienteFinanceiroBloqueado){
                    if(mClienteFinanceiroBloqueado){
                        if(flBloquearComDesconto){
                            c.moveToNext();
                            continue;
                        }
                    }
                }

                String permiteBoleto = c.getString(c.getColumnIndex("FL_PERMITE_BOLETO"));
                // A new client whose installments are blocked gets no boleto on any document,
                // whatever the document allows.
                if (cClienteNovo) {
                    if(bolParcelamentoBloqueado){
                        permiteBoleto = "N";
                    }
                }

                Doc doc = new Doc(c.getInt(c.getColumnIndex("ID_DOC")),
                        c.getString(c.getColumnIndex("FL_DOC")),
                        c.getString(c.getColumnIndex("FL_DOC_TIPO")),
                        c.getString(c.getColumnIndex("FL_CONTROLA_SALDO_ESTOQUE")),
                        c.getString(c.getColumnIndex("DS_DESCRICAO")),
                        c.getString(c.getColumnIndex("FL_TIPO_ESTOQUE")),
                        c.getInt(c.getColumnIndex("ID_LOCAL_ESTOQUE")),
                        "S".equals(permiteBoleto),
                        "S".equals(c.getString(c.getColumnIndex("FL_BLOQUEAR_AVISTA"))),
                        c.getInt(c.getColumnIndex("ID_FORMA_PGTO")),
                        c.getString(c.getColumnIndex("DS_FORMA_PAGTO")),
                        c.getString(c.getColumnIndex("DS_FORMA_PGTO_DIAS")),
                        (c.getColumnIndex("VL_MINIMO_FATURAMENTO") == -1 ? 0 : c.getFloat(c.getColumnIndex("VL_MINIMO_FATURAMENTO"))));
                aTipoDoc.add(doc);

                c.moveToNext();
            }

            c.close();

            // With exactly one document available it is chosen at once, so the user does not have
            // to pick it. With none or several, cTipoDoc is left as it was.
            if (aTipoDoc.size() == 1)
            {
                cTipoDoc = aTipoDoc.get(0);
                btnTipoDocto.setText(cTipoDoc.descricao);

                TipoDocSel = true;
            }
        }
        catch (Exception e)
        {
            BeeMsg.showMessage(getActivity(), "Documentos não encontrado", "Problema ao carregar documentos. Servidor mobile desconfigurado!");
            e.printStackTrace();
        }

        flRegraPerFilDesconto = BeeUtils.getParamEmpresaBol("FL_REGRA_PERFILDESCONTO", "S", db_r3Att, idEmpresa);

        flAlteraValorSemDesconto = BeeUtils.getParamEmpresaBol("FL_ALTERA_VALOR_SEM_DESC", "S", db_r3Att, idEmpresa);
    }

    public void AtualizaParcelamento()
    {
        // SALVA PEDIDO
        SalvaPedido(true);

        // The financial screen opens only for condition "999" when the returned total is non-zero
        // and differs from the stored one. The value sent is the net total, for example 100 + 5
        // surcharge - 10 discount = 95.
        if ("999".equals(cCondicao.codigo) && nValorTotalPedidoAlterado != 0 && nValorTotalPedidoAlterado != nValorTotal){
            Bundle extras = new Bundle();
            extras.putSerializable("CONFIG", xconfig);
            extras.putString("PEDIDO", cCodigoNovo);
            extras.putString("CPEDPEDIDO", cCodigoNovo);
            extras.putDouble("VALORTOTAL", (nValorTotal + nAcreVlrTotal - nDescVlrTotal));
            extras.putBoolean("VALORALTERADO", true);
            extras.putBoolean("BLOQ_ALT_PARCELAMENTO", flBloqAltParcelamento);

            // Must run before PERMITE_GRAVAR is read, because it sets enabledEditar.
            preparaEdicao();

            extras.putBoolean("PERMITE_GRAVAR", enabledEditar);
            BeeUtils.navegacao(PedidoCadForm_Financeiro.class, extras, true, this, 2);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        String cString = "";
        Cursor c;
        int jj;
        int nSeq = 0;

        // 75 is the attachment camera return. The scanning flag is cleared whether or not a
        // picture came back.
        if (requestCode == 75) {
            escaneando = false;

            if (resultCode == Activity.RESULT_OK)
            {
                try {
                    String cSQLSeq = "select max(id_seq) as id_seq from PEDIDOANEXO";
                    Cursor cursor = BeeUtils.getCursor(cSQLSeq, db_r3);
                    if(cursor != null) {
                        // The next attachment sequence is max + 1 over the whole table, not per
                        // order.
                        nSeq = BeeUtils.getCursorInt(cursor, "id_seq") + 1;
                    }

                    BeeUtils.closeCursor(cursor);

                    if(!imageAnexo.getPath().equals("")){
                        ContentValues cnvPedidoAnexo = new ContentValues();
                        cnvPedidoAnexo.put("ID_PEDIDO", cCodigoNovo);
                        cnvPedidoAnexo.put("ID_SEQ", nSeq);
                        cnvPedidoAnexo.put("BL_ANEXO_HDPATH", imageAnexo.getPath());
                        cnvPedidoAnexo.put("DS_DESCRICAO", imageAnexo.getName());

                        long insert = db_r3.insert("PEDIDOANEXO", null, cnvPedidoAnexo);

                        if (insert > 0) {
                            BeeMsg.showShortToast(cnt, "Imagem anexada com sucesso ao documento!");
                            // The photo page is looked up by tag and refreshed. The order is saved
                            // again so the new attachment is kept with it.
                            PaginaFotos paginaFotos = (PaginaFotos) getFragmentManager().findFragmentByTag("bee.mobile.form.lista.PaginaFotos");
                            paginaFotos.atualizarImagens();
                            flSalvar = true;
                            SalvaPedido(true);
                        } else {
                            BeeMsg.showShortToast(cnt, "Problema ao anexar imagem!");
                        }
                    }
                } catch (Exception e) {
                    BeeMsg.showShortToast(cnt, "Ocorreu um problema ao gravar imagem!");
                }
            }
        }
        else if (!escaneando && resultCode == Activity.RESULT_OK && data != null && "QRCODE".equals(data.getStringExtra("tipo"))) { // LEITOR
            escaneando = true;
            String codigo = data.getStringExtra("resultado_leitor");

            if (!codigo.isEmpty()) {
                ShowProdutos(codigo);
            }
        }
        else if (requestCode == 1 || requestCode == 2 || requestCode == 3 || requestCode == 4 || requestCode == 5 || requestCode == 6)
        {
            // Returning from the reader with no data (OK or cancelled) ends continuous scanning.
            if(escaneando && requestCode == 1 && data == null && (resultCode == -1 || resultCode == 0)){
                escaneando = false;
            }

            boolean ret2 = false;

            int idBem = 0;
            if (data != null)
            {
                data.getBooleanExtra("PARTICIPANTES", false);
                ret2 = data.getBooleanExtra("EQUIPAMENTOS", false);
                nValorTotalPedidoAlterado = data.getDoubleExtra("VLRTOTALPEDIDO", 0);
            }

            if (ret2)
            {
                idBem = data.getIntExtra("ID_BEM", 0);
                if (idBem > 0)
                {
                    carregaEquipamentos();
                    idEquipamento = idBem;
                    carregaEquipamentoSelecionado(idBem);
                }
            }

            // VERIFICA SE ADICIONOU UM NOVO PEDIDO
            c = BeeUtils.getCursor("select * from PEDIDO where cliente=" + Cliente.getInstance().id, db_r3);
            // Finds an order of this client whose code is not yet in aPedido2, meaning it was
            // created on the screen that just closed. If there are several, the last new one read
            // wins. Both lists are then rebuilt from the table, with "Novo" in first position.
            if (BeeUtils.getCursorValido(c))
            {
                cString = "";
                while (!c.isAfterLast())
                {
                    String codigoPedido = BeeUtils.getCursorStr(c, "PEDIDO");
                    cString = codigoPedido;
                    // cString keeps the code only if no earlier entry matches it, compared without
                    // regard to case.
                    for (jj=0; jj<=aPedido2.size()-1; jj++)
                    {
                        if (aPedido2.get(jj).equalsIgnoreCase(codigoPedido))
                        {
                            cString = "";
                        }
                    }
                    c.moveToNext();
                }

                aPedido1.clear();
                aPedido2.clear();
                aPedido2.add("Novo");
                aPedido1.add("Novo");
                c.moveToFirst();
                while (!c.isAfterLast())
                {
                    aPedido2.add(BeeUtils.getCursorStr(c, "PEDIDO"));
                    aPedido1.add(BeeUtils.getCursorStr(c, "PEDIDO") + " " + BeeUtils.getCursorStr(c, "DATA") + " " + BeeUtils.getCursorStr(c, "HORA"));
                    c.moveToNext();
                }
                BeeUtils.closeCursor(c);
            }

            // An order code returned explicitly takes priority over one found by the scan above.
            if ((data != null && data.getStringExtra("PEDIDO") != null ) && resultCode == Activity.RESULT_OK)
            {
                cCodigoNovo =  data.getStringExtra("PEDIDO");
                AbrePedido();
            }
            else if (cString.length() > 0)
            {
                cCodigoNovo = cString;
                AbrePedido();
            }
            else
            {
                if (cCodigoNovo != "Novo")
                {
                    AbrePedido();
                }
            }
            // Keeps the current code the same as the one just opened, which carregaBotoes uses to
            // decide on the signature and attachment buttons.
            cCodigoPedido = cCodigoNovo;

            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            // For exchange documents, the exchange dialog is closed once an external order number
            // that is a positive integer exists.
            if (cTipoDoc.docTipo.equals("TRC"))
            {
                if (BeeUtils.verificaSeInteiroERetorna(cPedidoExt) > 0){
                    if (dialogTroca != null){dialogTroca.dismiss();}
                }
            }

            // A returned client image is stored and the order saved without the flag passed as
            // true elsewhere.
            if ( data != null && data.getStringExtra("tipo") != null && data.getStringExtra("tipo").equals("CLIENTE")) {
                byteCli = data.getByteArrayExtra("img");
                SalvaPedido(false);
            }

            carregaBotoes();

            // Reopens the reader so several codes can be read one after another.
            if (escaneando){
                abreLeitorCamera();
            }
        }
    }

    public void abreLeitorCamera(){
        // Cleared here; the QR result branch sets it again.
        escaneando = false;
        Intent xIntent = new Intent(getContext(), LeitorCamera.class);
        xIntent.putExtra("ID_ORDEMSERVICO", 0);
        xIntent.putExtra("ID_ORDEMSERVICOITEM", 0);
        xIntent.putExtra("LEITOR_AUTOMATICO", true);
        // Request code 1 routes the reader result through the requestCode branch as well when no
        // QR type is given.
        startActivityForResult(xIntent, 1);
    }

    public void atualizaUnidade(String codigo)
    {
        try
        {
            Cursor c = db_r3.rawQuery("select UNIDADE from PEDIDOITEM where codigo=" + codigo, null);
            // Only the first row is read; the break makes the while act as an if. An empty result
            // leaves cUnidadeItem unchanged.
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                cUnidadeItem = c.getString(c.getColumnIndex("UNIDADE"));
                break;
            }
            c.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível atualizar unidade.", ex);
        }
    }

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
