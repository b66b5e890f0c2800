package bee.mobile.form.outros;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.GPSTracker;
import bee.mobile.utils.MyLocation;

/**
 * Keeps the state of a single order item: quantity, price, discount, commission, freight and GPS
 * data, plus the views and dialogs that edit them.
 */
public class PedidoItemx extends BeeFragment
{
	private Intent IntentGrava = null;
	private Dialog loadingDialog;
	private Dialog dialogTecNum;
	
	private Context cnt;
	private Bundle extras;
	
	private boolean lPedidoVer;
	private String cCodigoProdClick;
	private String cNomeProdClick;
	private String cCodigoBarras;
	/**
	 * Both values are floats, like quantity and freight, while prices and discounts are doubles;
	 * mixing them in arithmetic widens to double.
	 */
	private float nItemQERef;
	private float nItemQE;

	private boolean mOperacao = false;
	
	private boolean flRegraPerFilDesconto = false;
	private boolean flAlteraValorSemDesconto = false;
	private boolean mPermiteDesconto = false;
	private boolean flSimulacao = false;

	private String cItemCodigo;
	private String cItemDescricao;
	private String cItemEmbalagem;
	private String cItemValor;
	private String cValor1;
	private String cValor2;
	private String cItemQtde;
	
	private String cSaldoPed;
	private String cItemQE;
	private float nSaldoAltera;
	
	private String cTipoPed;
	private String cTipoDoc;
	private String cNrNota;
	private String cDataEntrega;
	

	private xConfig xconfig;
	private GPSTracker gps = null;
	private LoadingTask loadGps = null;
	
	private Dialog dialog;
	private EditText edtDescricaoEspecial;
	/**
	 * Starts empty rather than null, so it can be concatenated or compared without a null check.
	 */
	private String cGradeDescricao = "";
	private String cEspecialDescricao = "";
	/**
	 * Same string-flag style as the field above; it starts as "N".
	 */
	private String cDigitaPedido = "N";
	
	private String cPedPedido = "";
	private String cPedCliente = "";
	private int cTabelaPreco = 0;
	private int cTabelaPrecoOferta = 0;
	private int cPerfilDesconto = 0;
	private String cPedNome = "";
	private String cPedEspecie = "";
	/**
	 * Payment condition starts at "1" rather than empty, so an item always has a condition value.
	 */
	private String cPedCondicao = "1";
	private String cPedObsv1 = "";
	private String cPedObsv2 = "";
	private String cObsItem = "";
	private String cItemUnidade = "";
	/**
	 * Starts at "0" rather than empty, so it always has a value.
	 */
	private String cPedidoExt = "0";
	
	/**
	 * Kept as an "N" string flag rather than a boolean; any comparison must match the exact
	 * string.
	 */
	private String cUsouFaixaDesconto = "N";
	/**
	 * Starts at -1 rather than 0, so a value never loaded stays distinguishable from a real
	 * zero-percent discount.
	 */
	private double nDescPerc_PerfilDesconto = -1;
	
	private double nValorTotalPedido;
	
	private double nValorNormal;
	private double nValorNormalMetragem;
	
	private String cEnviar;

	private double nValorItem;
	private float nQtdeItem;
	private double nValorTotal;
	private double nDescPerc;
	private double nDescVlr;
	private float nQtdeTroca;
	
	private double nDescPercFIXO;
	private double nDescVlrFIXO;
	private double nDescVlrAnterior;
	
	private double nValor1Item;
	private double nValor2Item;

	private double nMetragem;
	
	/**
	 * Both commission values start at -1, so a zero read later is not confused with the never-set
	 * state.
	 */
	private double nComissaoMax = -1;
	private double nComissaoAtual = -1;
	
	private MyLocation.LocationResult locationResult = null;
	/**
	 * Coordinates and precision are held as text and start at "0" until a location is received.
	 */
	private String cGPSLatitude = "0";
	private String cGPSLongitude = "0";
	private String cGPSPrecisao = "0";

	private boolean isLimiteDescontoTabPreco = false;
	private boolean isLimiteDescontoItem = false;
	private boolean isLimiteDescontoPessoa = false;
	private boolean isLimiteDescontoVendedor = false;
	
	/**
	 * The range ("faixa") limits start at -1 while the plain limits below start at 0; code
	 * comparing the two groups must respect the different starting values.
	 */
	private double mLimitePercentualDescontoFaixaTabPreco= -1;
	private double mLimitePercentualDescontoFaixaItem= -1;
	private double mLimitePercentualDescontoFaixaPessoa= -1;
	private double mLimitePercentualDescontoFaixaVendedor= -1;
		
	private double mLimitePercentualDescontoTabPreco= 0;
	private double mLimitePercentualDescontoItem= 0;
	private double mLimitePercentualDescontoPessoa= 0;
	private double mLimitePercentualDescontoVendedor= 0;
	
	/**
	 * Starts at 0, so before anything is entered no discount is counted.
	 */
	private double mPercentualDescontoJaInformado = 0;
	
	private boolean mDescontoAutomaticoTabPreco = false;
	private boolean mDescontoAutomaticoItem = false;
	private boolean mDescontoAutomaticoPessoa = false;
	private boolean mDescontoAutomaticoVendedor = false;
	
	private int mIdDescontoItem = 0;
	private int mIdDescontoPessoa = 0;
	private int mIdDescontoVendedor = 0;

	private String cTipoPed_select = "";

	private SQLiteDatabase db_r3;
	private SQLiteDatabase db_r3Att;
	private SQLiteDatabase db_r3AttHis;

	private boolean bolUtilizaDescricaoEspecial = false;
	private boolean bolUtilizaDetalhesEstufa = false;
	private boolean bolInformouDetalhes = false;
	
	private boolean bolEditandoItem = false;
	
	/**
	 * Starts false and stays false until a location is received, so the "0" coordinates above
	 * stand when none arrives.
	 */
	private boolean bolgotLocation = false;
	private boolean bolUtilizaGPS = false;

	private int cIdLocalEstoque;
	private int cIdPedidoItem;
	private String cIdBarraSerial;
	private int cIdItemSerial;
	private int cIdItemGrade;
	private String cTipoEstoque;
	
	boolean bolAtualizaItemGrade = false;
	
	private int nTecFlag;
	private String mDsPrioridade;
	
	private String cUtilizaFrete;
	/**
	 * Freight appears as two floats and one double; changing one does not update the others.
	 */
	private float valorFrete;
	private float cValorFrete;
	private double nValorFrete;
	private String cFreteReadOnly;
	
	/*Flex - Inicio*/
	private LinearLayout LayoutVendaFlex;
	private LinearLayout LayoutUltimaVenda;
	private LinearLayout LayoutObservacao;
	private TextView lblVendaFlex;
	private TextView lblVendaFlexInfo;
	private TextView lblUltimaVendaInfo;
	private EditText txtObservacao;
	
	private LinearLayout pnlComissao;
	
	private String cDecQtd;
	
	private String cValorNormal;
	/*Flex - Fim*/

	private boolean tipoOrcamento;
	
	private LinearLayout pnlDescricaoEspecial;
	private LinearLayout pnlMetragem;
	private LinearLayout pnlMetragemValor;
	
	private TextView lblBaixandoImg = null;
	private LinearLayout pnlGeral = null;
	private LinearLayout pnlBottom = null;
	private LinearLayout pnlReset = null;
	private LinearLayout pnlFrete = null;
	private TextView lblNumero = null;
	private TextView lblTituloItem = null;
	private Button btnValorMetragem = null;
	private Button btnMetragem = null;
	private Button btnValor = null;
	private Button btnResetarValores = null;
	private Button btnGravar = null;
	private Button btnExcluir = null;
	private Button btnMenosDesc = null;
	private Button btnDescAtual = null;
	private Button btnMaisDesc = null;
	private Button btnMenosValorDesc = null;
	private Button btnValorDescAtual = null;
	private Button btnMaisValorDesc = null;
	private Button btnMenosQuantidade = null;
	private Button btnQuantidadeAtual = null;
	private Button btnMaisQuantidade = null;
	private Button btnMenosValor = null;
	private Button btnValorAtual = null;
	private Button btnMaisValor = null;
	private Button btnVirgula = null;
	private Button btnInformarDetalhes = null;
	private LinearLayout pnlDetalhesEstufa = null;
	private Button btnMenosComissao = null;
	private Button btnComissaoAtual = null;
	private Button btnMaisComissao = null;
	private TextView lblFrete = null;
	private Button btnMenosFrete = null;
	private Button btnFreteAtual = null;
	private Button btnMaisFrete = null;
	private Button btnValorTotalAtual = null;
	
	/**
	 * Being final with no initializer, this must be assigned exactly once in every constructor, or
	 * the class will not compile.
	 */
	private final double valorClick;
	
	View.OnClickListener handler;
	private Handler handlerOperacao;
	private Handler handlerExcluir;
	
}
