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

public class PedidoCadForm extends BeeFragmentVendaCad  {

	//DB
	Context cnt;
	Bundle extras;
	String flEnviar, flEnvEmail, flOsInterna;
	SQLiteDatabase db_r3,db_r3Att, db_r3Img;
	String cCodigoNovo, cCodigoPedido, cPedidoExt, flStatus, cFreteReadOnly, cUtilizaFrete;
	private String strEmail;
	String strParams;
	String[] aryParams;
	boolean flRegraPerFilDesconto, flAlteraValorSemDesconto, flBloqAltParcelamento;
	Date dataAtual;
	Date dataVencConsignato;
	double nDescPercDoc, nDescVlrDoc, nDescPercTotal, nDescVlrTotal, nValorSubTotal, nDescProdutos, nAcreVlrTotal, nCredVlrTotal;
	double nLimiteCredito, nLimiteCreditoEmUso, nLimiteCreditoSaldo;
	double nValorTotalPedidoAlterado;

	boolean bolClienteDescricaoEspecial, mUsarCredito, mHabilitaCampoCredito;
	double nValorTotalSemPermissaoParaDesconto, nValorTotal, nValorLiquido, nTotal, nTotalCusto;
	float nQuant, nQtdeDev, nQtdeTro, nComissaoMax, nQtdeSaldo, nQtDevolvido, nItemPerfilDesconto;
	float nTotalFrete;
	int nUnidadeItens, nTecFlag;
	int opcaoSelecionada;
	private int idEmpresa;
	private int idEquipamento;
	boolean tipoOrcamento;
	boolean bolAnexoEmpresaRelatorio,bolAnexoItemRelatorio, bolObservacaoRelatorio, bolTotalizadorRelatorio, bolPesoRelatorio, bolCondicaoRelatorio;
	double totalDiferenca, flexGerado;
	boolean bolPossuiParcelamento, bolParcelamentoProprioCarregado, bolParcelamentoProprio, bolParcelamentoBloqueado, bolPermiteConsignado,mClienteFinanceiroBloqueado, mTipoParticipantesCadastrados,bolPedVencido;

	private boolean bolParcelaPersonalizada;

	/**
	 * Being final, this must be assigned exactly once in every constructor of the form.
	 */
	private final double valorClick;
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

	Dialog dialogTotais, dialogDevolucao, dialogTroca, dialogTecNum, dialogParticipantes;
	Condicao cCondicao;
	Especie cEspecie;
	Doc cTipoDoc;
	StatusPersonalizado cStatusPersonalizado;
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

}
