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
import android.os.Message;
import bee.mobile.form.x.util;
import bee.mobile.utils.BeeUtils;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import bee.mobile.utils.BeeTnc;
import java.text.NumberFormat;
import java.text.ParseException;
import android.util.Log;
import bee.mobile.utils.BeeMsg;
import bee.mobile.R;
import bee.mobile.utils.BeePedidoUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.app.Activity;
import android.view.MotionEvent;
import bee.mobile.utils.BeeDB;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.Window;

/**
 * Keeps the state of a single order item: quantity, price, discount, commission, freight and GPS
 * data, plus the views and dialogs that edit them.
 *
 * Fragment for entering one order item; checks quantity against consignment or stock balance
 * before the item is saved, then optionally captures GPS first.
 *
 * Fragment for one order item. Its SQL is built by string concatenation of cPedPedido, cItemCodigo
 * and cPedCliente, so those fields must hold plain numeric text.
 */
public class PedidoItemx extends BeeFragment
{
	// Resultado do Activity Edicção dos Itens do Pedido
	private Intent IntentGrava = null;
	/**
	 * Progress dialog shown by LoadingTask while a position is sought; onPreExecute creates it
	 * only when it is null, and the disabled-GPS path sets it back to null so the next capture
	 * builds a new one.
	 */
	private Dialog loadingDialog;
	/**
	 * Numeric keypad dialog, rebuilt on every ShowTecNum call; the FECHAR key and the OK key both
	 * dismiss it through the shared click listener.
	 */
	private Dialog dialogTecNum;
	
	/**
	 * Activity context taken in onActivityCreated; every AlertDialog, message and keypad dialog is
	 * built on it, so none of them can be shown before that method has run.
	 */
	private Context cnt;
	// Inicio campos argumento de telas.
	private Bundle extras;
	
	private boolean lPedidoVer;
	//Dados recebidos do Pedido ITEM EDIÇÃO/INCLUSÃO
	private String cCodigoProdClick;
	private String cNomeProdClick;
	private String cCodigoBarras;
	/**
	 * Units per package, used to turn the line quantity into base units for the stock check and
	 * for the discount-band total; onActivityCreated forces it to 1 when the argument is zero or
	 * negative.
	 */
	private float nItemQERef;
	/**
	 * Package factor written to the QEC column; loaded lines take it from QEC, and it is replaced
	 * by 1 when zero before saving.
	 */
	private float nItemQE;

	/**
	 * True when the screen was opened for an automatic step (OPE_MENOS or OPE_MAIS); mostraMsg
	 * then also sets result 0 and leaves the screen, so any failed check ends the step.
	 */
	private boolean mOperacao = false;
	
	/**
	 * When true, onActivityCreated loads discount limits from the price table, product, customer
	 * and seller, and the priority walk may apply one of them as the starting discount.
	 */
	private boolean flRegraPerFilDesconto = false;
	/**
	 * When true, a new unit price is not kept as a discount: the keypad price and total paths
	 * clear nDescVlr and nDescPerc once the new value has passed the limit check.
	 */
	private boolean flAlteraValorSemDesconto = false;
	/**
	 * Company setting FL_PERMITIR_DESCONTO_ITEM; it enables the price buttons on every refresh
	 * and, outside simulation, decides whether the discount, total and reset buttons are usable.
	 */
	private boolean mPermiteDesconto = false;
	/**
	 * Simulation mode from SIMULACAO: limit checks are skipped in the click handlers, no order
	 * number is resolved, and the special-description and observation panels stay hidden.
	 */
	private boolean flSimulacao = false;

	private String cItemCodigo;
	private String cItemDescricao;
	private String cItemEmbalagem;
	private String cItemValor;
	private String cValor1;
	private String cValor2;
	private String cItemQtde;
	
	/**
	 * "S" when configlocal.saldo_pedido is "1"; gravarItem then blocks quantities beyond the
	 * available balance just as the CTRLSALDO argument does.
	 */
	private String cSaldoPed;
	private String cItemQE;
	/**
	 * Base units this line already held when it was loaded (QTDE × QEC); gravarItem adds them back
	 * to stock so re-saving an edited line does not count its own quantity twice.
	 */
	private float nSaldoAltera;
	
	private String cTipoPed;
	/**
	 * Document type code; CSG, TRC, OFE and EXP change how the header and line are written, how
	 * limits apply and whether stock is checked.
	 */
	private String cTipoDoc;
	private String cNrNota;
	private String cDataEntrega;
	

	/**
	 * Configuration from the CONFIG argument; its idEmpresa selects the company parameters read by
	 * the flex checks and by possuiVendaFlex.
	 */
	private xConfig xconfig;
	/**
	 * GPS reader created by gravarItem for each capture and read by LoadingTask.onPostExecute.
	 */
	private GPSTracker gps = null;
	/**
	 * Task of the GPS capture in progress; the disabled-GPS path sets it back to null.
	 */
	private LoadingTask loadGps = null;
	
	private Dialog dialog;
	private EditText edtDescricaoEspecial;
	private String cGradeDescricao = "";
	private String cEspecialDescricao = "";
	private String cDigitaPedido = "N";
	
	//Controle dados adicionais do pedido
	private String cPedPedido = "";
	// Armazena número do Cliente...
	private String cPedCliente = "";
	/**
	 * Price table id from TABELAPRECO; when it is 0, gravarItem reads ID_TABELA_PRECO and
	 * ID_TABELA_PRECO_OFERTA from PRODUTOS before saving.
	 */
	private int cTabelaPreco = 0;
	/**
	 * Offer price table, written instead of cTabelaPreco for OFE documents when it is positive.
	 */
	private int cTabelaPrecoOferta = 0;
	/**
	 * Discount profile of the price table (ID_PERFILDESCONTO argument); atualizaDescontoFaixa uses
	 * it as the band profile when the TPC code wins the priority walk.
	 */
	private int cPerfilDesconto = 0;
	private String cPedNome = "";
	private String cPedEspecie = "";
	private String cPedCondicao = "1";
	private String cPedObsv1 = "";
	private String cPedObsv2 = "";
	private String cObsItem = "";
	private String cItemUnidade = "";
	/**
	 * External order id as text, "0" until onActivityCreated or finalizaGravacaoPedido reads
	 * ID_PEDIDO_EXT; it goes through Integer.valueOf, so it must stay numeric, and a positive
	 * value switches TRC and OSE documents to their update paths.
	 */
	private String cPedidoExt = "0";
	
	/**
	 * "S" while the current discount came from a PERFILDESC_FAIXA band; the short verificaDesconto
	 * overloads pass it on, and it is saved as FL_FAIXA_DESCONTO on this and the other grade
	 * lines.
	 */
	private String cUsouFaixaDesconto = "N";
	/**
	 * Profile limit chosen by the last verificaDesconto call or by the starting-discount walk; -1
	 * means no source applied, and the value is saved as PERCDESC_PERFIL only when the BeeTnc
	 * check at that insert is true.
	 */
	private double nDescPerc_PerfilDesconto = -1;
	
	/**
	 * Order total received in VLRTOTALPEDIDO and handed back unchanged in every result intent.
	 */
	private double nValorTotalPedido;
	
	/**
	 * Gross unit price before discount and commission change; every percentage and surcharge check
	 * measures against it.
	 */
	private double nValorNormal;
	/**
	 * Price per metre kept when metre pricing multiplies the unit price by nMetragem; it is saved
	 * as VLRNORMAL_METRAGEM.
	 */
	private double nValorNormalMetragem;
	
	/**
	 * Send flag written to PEDIDO.ENVIAR on update; an empty value or "Enviar" is turned into "S"
	 * first.
	 */
	private String cEnviar;

	/**
	 * Net unit price; most paths derive it as nValorNormal − nDescVlr − getDiferencaComissao(),
	 * and it is saved as VALOR.
	 */
	private double nValorItem;
	private float nQtdeItem;
	/**
	 * Line total, recomputed by atualizaValoresBotoes as nValorItem × nQtdeItem + nValorFrete and
	 * rounded to four decimals.
	 */
	private double nValorTotal;
	private double nDescPerc;
	private double nDescVlr;
	private float nQtdeTroca;
	
	/**
	 * Discount received in the arguments; atualizaDescontoFaixa restores the amount from
	 * nDescVlrFIXO when no band matches and no discount is left.
	 */
	private double nDescPercFIXO;
	private double nDescVlrFIXO;
	/**
	 * Discount amount as loaded from the stored line; a different amount at save time triggers the
	 * offer to copy the discount to the item's other grade lines.
	 */
	private double nDescVlrAnterior;
	
	/**
	 * Fallback prices: when the stored line carries no normal price, the first non-zero of
	 * nValorItem, nValor1Item and nValor2Item becomes nValorNormal.
	 */
	private double nValor1Item;
	private double nValor2Item;

	/**
	 * Metre count applied to the price when metre pricing is on; saved as VLRMETRAGEM.
	 */
	private double nMetragem;
	
	// Usado pra função de limitar o desconto por Comissão
	private double nComissaoMax = -1;
	/**
	 * Current commission percent; -1 until set, it starts at nComissaoMax for new lines or at the
	 * stored PE_COMISSAO for loaded ones, and getDiferencaComissao measures the gap between the
	 * two.
	 */
	private double nComissaoAtual = -1;
	
	private MyLocation.LocationResult locationResult = null;
	/**
	 * Captured coordinates stay "0" until LoadingTask fills them; the PEDIDO update keeps the
	 * stored coordinates while these are "0".
	 */
	private String cGPSLatitude = "0";
	private String cGPSLongitude = "0";
	private String cGPSPrecisao = "0";

	/**
	 * Which discount-profile sources impose a limit; they are set only in onActivityCreated and
	 * only when flRegraPerFilDesconto is true, so otherwise verificaDesconto does just the flex
	 * check.
	 */
	private boolean isLimiteDescontoTabPreco = false;
	private boolean isLimiteDescontoItem = false;
	private boolean isLimiteDescontoPessoa = false;
	private boolean isLimiteDescontoVendedor = false;
	
	// Usado pra função de limitar o desconto por Faixa de Desconto
	private double mLimitePercentualDescontoFaixaTabPreco= -1;
	/**
	 * Band limits set by atualizaDescontoFaixa for the winning source; -1 means no band, so
	 * verificaDesconto falls back to the matching profile limit.
	 */
	private double mLimitePercentualDescontoFaixaItem= -1;
	private double mLimitePercentualDescontoFaixaPessoa= -1;
	private double mLimitePercentualDescontoFaixaVendedor= -1;
		
	// % de desconto máximo na tabela de preço (onde fica o perfil de desconto)
	private double mLimitePercentualDescontoTabPreco= 0;
	// % de desconto máximo no item (quando o produto está associado a um perfil de desconto)
	private double mLimitePercentualDescontoItem= 0;
	// % de desconto máximo no cadastros de clientes/fornecedores (onde fica o perfil desconto)
	private double mLimitePercentualDescontoPessoa= 0;
	// % de desconto máximo no cadastro dos dados empresa (usuario/vendedor).
	private double mLimitePercentualDescontoVendedor= 0;
	
	// % de desconto já informado no pedido.
	private double mPercentualDescontoJaInformado = 0;
	
	/**
	 * Per-source automatic-discount flags; in the starting-discount walk, the winning source
	 * applies its limit as the initial discount only when its flag is set.
	 */
	private boolean mDescontoAutomaticoTabPreco = false;
	private boolean mDescontoAutomaticoItem = false;
	private boolean mDescontoAutomaticoPessoa = false;
	private boolean mDescontoAutomaticoVendedor = false;
	
	/**
	 * Discount profile ids per source; atualizaDescontoFaixa skips any source whose id is zero or
	 * negative.
	 */
	private int mIdDescontoItem = 0;
	private int mIdDescontoPessoa = 0;
	private int mIdDescontoVendedor = 0;

	/**
	 * Comma-separated, quoted EMPRESA_DOC descriptions whose open orders count as committed stock;
	 * gravarItem builds it once and reuses it on later saves.
	 */
	private String cTipoPed_select = "";

	//	 Database
	private SQLiteDatabase db_r3;
	/**
	 * db_r3 holds orders, lines, consignment links and details; db_r3Att holds products,
	 * customers, bands and company settings; db_r3AttHis holds sales and flex history.
	 */
	private SQLiteDatabase db_r3Att;
	private SQLiteDatabase db_r3AttHis;

	/**
	 * Set by utilizaDescricaoEspecial from the product flag; only when true is the edited special
	 * description written to ESPECIAL.
	 */
	private boolean bolUtilizaDescricaoEspecial = false;
	/**
	 * Set by utilizaDetalhesEstufa; it makes details mandatory before saving and lets
	 * InsereDetalhesItem create the details row.
	 */
	private boolean bolUtilizaDetalhesEstufa = false;
	private boolean bolInformouDetalhes = false;
	
	//BOOLEANO PARA VERIFICAR SE O USUÁRIO ESTÁ ADICIONANDO OU EDITANDO UM ITEM
	private boolean bolEditandoItem = false;
	
	/**
	 * Reset before each GPS capture; while it is false and no progress dialog exists,
	 * LoadingTask.onPreExecute shows one.
	 */
	private boolean bolgotLocation = false;
	private boolean bolUtilizaGPS = false;

	/**
	 * Stock location, grade, serial and stock-type keys from the arguments; positive grade and
	 * serial ids narrow every line, stock and consignment query to that variant.
	 */
	private int cIdLocalEstoque;
	private int cIdPedidoItem;
	private String cIdBarraSerial;
	private int cIdItemSerial;
	private int cIdItemGrade;
	private String cTipoEstoque;
	
	/**
	 * Set when a band discount is applied, or when this grade line was stored with
	 * FL_FAIXA_DESCONTO "S"; atualizaDescontoFaixaItensGrade acts only while it is true.
	 */
	boolean bolAtualizaItemGrade = false;
	
	/**
	 * Target of the keypad OK key: 1 quantity, 2 unit price, 3 discount percent, 4 discount
	 * amount, 5 line total, 6 freight, 7 commission.
	 */
	private int nTecFlag;
	/**
	 * Priority string of three-letter codes (VND seller, TPC price table, CLI customer, ITE item,
	 * others ignored), loaded once by loadPerfilDescontoPrioridade.
	 */
	private String mDsPrioridade;
	
	private String cUtilizaFrete;
	/**
	 * Freight from VLRFRETE, or the stored line freight divided by quantity for a loaded line; it
	 * fills the freight button when freight is read-only and is returned in the result intent.
	 */
	private float valorFrete;
	private float cValorFrete;
	/**
	 * Freight added to the line total and edited with the freight buttons and keypad; a loaded
	 * line starts with its stored VLRFRETE.
	 */
	private double nValorFrete;
	/**
	 * "S" makes the freight buttons read-only; both values come from EMPRESA_CAD in utilizaFrete.
	 */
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
	
	/**
	 * Quantity format text set during setup; nothing in this class reads it.
	 */
	private String cDecQtd;
	
	private String cValorNormal;
	/*Flex - Fim*/

	private boolean tipoOrcamento;
	
	private LinearLayout pnlDescricaoEspecial;
	private LinearLayout pnlMetragem;
	private LinearLayout pnlMetragemValor;
	
	private TextView lblBaixandoImg = null;
	//	Instanciando objetos do layout
	private LinearLayout pnlGeral = null;
	private LinearLayout pnlBottom = null;
	private LinearLayout pnlReset = null;
	private LinearLayout pnlFrete = null;
	/**
	 * Keypad display; onActivityCreated binds it to the screen layout and every ShowTecNum rebinds
	 * it to the new dialog, so the OK key reads the dialog's digits.
	 */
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
	
	/** evento de clique Listener dos botoes */
	View.OnClickListener handler;
	/**
	 * Runs the automatic +/- step that onStart posts; handlerExcluir below does the same for the
	 * delete.
	 */
	private Handler handlerOperacao;
	private Handler handlerExcluir;
    /**
     * Size of each plus or minus click on unit price, discount amount, commission and freight (one
     * cent or one hundredth of a percent).
     */
    private final double valorClick = 0.01;

    /**
     * The listeners are built here, before any view exists, and only reach fields when a click or
     * message arrives after onActivityCreated has filled them.
     */
    public PedidoItemx() {
        super();
        // One listener serves every button: the ids set in onActivityCreated and the id 1011 that
        // ShowTecNum gives each keypad key select the branch, so those ids must not collide.
        handler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new util();
                if (v.getId() == 7) {
                    gravarItem(false);
                }
                if (v.getId() == 8) {
                    ignorarItem();
                }
                if (v.getId() == 9) {
                    excluir();
                }
                // Minus quantity is refused for serial items and stops at 1, because quantity − 1
                // must stay above zero: 2 becomes 1, while 1 stays 1.
                if (v.getId() == 101 && verificaQuantidade() && (nQtdeItem - 1F) > 0F) {
                    nQtdeItem--;
                    btnQuantidadeAtual.setText(BeeUtils.formataNumeroVendaQtde(nQtdeItem));
                    // A quantity price band replaces the unit price when one matches; only without
                    // one is the discount band for the new quantity looked up.
                    if (!atualizaValorFaixa())
                        atualizaDescontoFaixa();
                    atualizaValoresBotoes();
                }
                // Plus quantity has no upper bound here; stock and consignment balance are checked
                // only when saving.
                if (v.getId() == 102 && verificaQuantidade()) {
                    nQtdeItem++;
                    btnQuantidadeAtual.setText(BeeUtils.formataNumeroVendaQtde(nQtdeItem));
                    if (!atualizaValorFaixa())
                        atualizaDescontoFaixa();
                    atualizaValoresBotoes();
                }
                // Keypad for quantity; the serial check runs before the dialog opens, so the typed
                // value needs no second check.
                if (v.getId() == 110 && verificaQuantidade()) {
                    nTecFlag = 1;
                    ShowTecNum("Digite a quantidade.", btnQuantidadeAtual.getText().toString());
                }
                // Minus price lowers the unit price by one cent and turns the gap below the normal
                // price into a discount.
                if (v.getId() == 103) {
                    if ((nValorItem - valorClick) > 0) {
                        // Before the cent moves, the discount amount is recomputed on the old
                        // gross price (price − 0.01 + old amount) at the current percent.
                        nDescVlr = (nValorItem - valorClick + nDescVlr)
                                * (nDescPerc / 100);
                        arredondaDesconto();
                        nValorItem = nValorItem - valorClick;
                        double vlrNormalTmp = BeeUtils
                                .getTruncValor(nValorNormal, 4);
                        // The cut becomes a discount measured on the normal price truncated to
                        // four places: normal 10.00 and price 9.99 give amount 0.01 and 0.1 %; a
                        // price at or above normal carries no discount.
                        if (!flAlteraValorSemDesconto) {
                            if (nValorItem < vlrNormalTmp) {
                                nDescVlr = vlrNormalTmp - nValorItem;
                                arredondaDesconto();
                                nDescPerc = (nDescVlr / nValorNormal) * 100;
                            } else {
                                nDescVlr = 0;
                                nDescPerc = 0;
                            }
                            if (!flSimulacao) {
                                // Outside simulation, if the new percent breaks a limit the cent
                                // is added back and the discount recomputed from the restored
                                // price, so the price never sits below what the limits allow.
                                if (!verificaDesconto(nDescPerc) && nValorItem < vlrNormalTmp) {
                                    nValorItem = nValorItem + valorClick;
                                    nDescVlr = vlrNormalTmp
                                            - nValorItem;
                                    arredondaDesconto();
                                    nDescPerc = (nDescVlr / nValorNormal) * 100;
                                }
                            }
                        } else {
                            // When price changes carry no discount, the implied discount only
                            // feeds the limit check; an accepted cut leaves amount and percent at
                            // zero, and a rejected one also puts the cent back.
                            if (flSimulacao || verificaDesconto(nDescPerc)) {
                                if (nValorItem < vlrNormalTmp) {
                                    nDescVlr = vlrNormalTmp
                                            - nValorItem;
                                    arredondaDesconto();
                                    nDescPerc = (nDescVlr / nValorNormal) * 100;
                                } else {
                                    nDescVlr = 0;
                                    nDescPerc = 0;
                                }
                                if (!flSimulacao && !verificaDesconto(nDescPerc)) {
                                    nDescVlr = 0;
                                    nDescPerc = 0;
                                    nValorItem = nValorItem + valorClick;
                                } else {
                                    nDescVlr = 0;
                                    nDescPerc = 0;
                                }
                            }
                        }
                    }
                    atualizaValoresBotoes();
                }
                // Plus price; outside simulation the new price must first pass
                // verificaAcrescimoUnitario, which shows its own message and stops the click when
                // the surcharge exceeds the company limit.
                if (v.getId() == 104) {
                    if (!flSimulacao) {
                        if (!verificaAcrescimoUnitario(nValorItem + valorClick, true)) {
                            return;
                        }
                    }

                    // The amount is first recomputed on the raised gross price at the current
                    // percent; the branch below then replaces it when price changes are kept as
                    // discounts.
                    nDescVlr = (nValorItem + valorClick + nDescVlr)
                            * (nDescPerc / 100);
                    arredondaDesconto();
                    nValorItem = nValorItem + valorClick;

                    // A price above normal clears the discount, otherwise the discount is the
                    // remaining gap to normal: normal 10.00 and price 9.50 give 0.50 and 5 %.
                    if (!flAlteraValorSemDesconto) {
                        if (nValorItem > nValorNormal) {
                            nDescPerc = 0;
                            nDescVlr = 0;
                        } else {
                            nDescVlr = nValorNormal - nValorItem;
                            arredondaDesconto();
                            nDescPerc = (nDescVlr / nValorNormal) * 100;
                        }
                    }
                    atualizaValoresBotoes();
                }
                // Keypad for the unit price; the OK branch for flag 2 applies it.
                if (v.getId() == 111) {
                    nTecFlag = 2;
                    ShowTecNum("Digite o valor.", btnValorAtual.getText().toString());
                }
                if (v.getId() == 140) {
                    nTecFlag = 7;
                    ShowTecNum("Digite o percentual de comiss\u00e3o.", btnComissaoAtual.getText().toString());
                }
                // Commission steps down one hundredth while it stays above zero and up only to
                // nComissaoMax; each step reprices the item through
                // atualizaVlAtualDeAcordoComissaoAtual.
                if (v.getId() == 141 && (nComissaoAtual - valorClick) > 0) {
                    nComissaoAtual = nComissaoAtual - valorClick;
                    atualizaVlAtualDeAcordoComissaoAtual();
                    atualizaValoresBotoes();
                }
                if (v.getId() == 142 && (nComissaoAtual + valorClick) <= nComissaoMax) {
                    nComissaoAtual = nComissaoAtual + valorClick;
                    atualizaVlAtualDeAcordoComissaoAtual();
                    atualizaValoresBotoes();
                }
                // Freight steps down one cent only while it stays above zero.
                if (v.getId() == 105 && (nValorFrete - valorClick) > 0) {
                    nValorFrete = nValorFrete - valorClick;
                    atualizaValoresBotoes();
                }
                // Freight steps up without a limit here.
                if (v.getId() == 106) {
                    nValorFrete = nValorFrete + valorClick;
                    atualizaValoresBotoes();
                }
                if (v.getId() == 112) {
                    nTecFlag = 6;
                    ShowTecNum("Digite o valor.", btnFreteAtual.getText().toString());
                }
                // Minus discount percent drops one whole point and recomputes the amount on the
                // gross price (net + old amount): net 90 with amount 10 at 10 % becomes 9 %,
                // amount 9, net 91.
                if (v.getId() == 120) {
                    double descV = nDescVlr;
                    if ((nDescPerc - 1) >= 0) {
                        double descP = nDescPerc;
                        nDescPerc = nDescPerc - 1;
                        nDescVlr = (nValorItem + descV) * (nDescPerc / 100);
                        arredondaDesconto();
                        // A rejected percent restores both amount and percent before the price is
                        // touched.
                        if (!flSimulacao && !verificaDesconto(nDescPerc)) {
                            nDescVlr = descV;
                            arredondaDesconto();
                            nDescPerc = descP;
                        } else {
                            // The new net price is the gross price (net plus old discount) minus
                            // the new discount; the net price already carries the commission
                            // difference, so the commission adjustment is kept in the price.
                            nValorItem = nValorItem + descV - nDescVlr;
                            // The resulting effective percent against nValorNormal, which also
                            // reflects the commission change, must pass the limit check as well.
                            double porc = BeeUtils.round((nValorNormal - nValorItem)
                                    / nValorNormal * 100, 2);
                            if (!flSimulacao && !verificaDesconto(porc)) {
                                nDescVlr = descV;
                                arredondaDesconto();
                                nDescPerc = descP;
                            } else {
                                atualizaValoresBotoes();
                            }
                        }
                    } else if ((nDescPerc > 0) && (nDescPerc < 1)) {
                        nDescVlr = 0;
                        nDescPerc = 0;
                        nValorItem = nValorItem + descV - nDescVlr;
                        atualizaValoresBotoes();
                    }
                }
                // Plus discount percent adds one point on the gross price, with the same two-stage
                // check as the minus button.
                if (v.getId() == 122) {
                    double descV = nDescVlr;
                    double descP = nDescPerc;
                    nDescPerc = nDescPerc + 1;
                    nDescVlr = (nValorItem + descV) * (nDescPerc / 100);
                    arredondaDesconto();
                    if (!flSimulacao && !verificaDesconto(nDescPerc)) {
                        nDescVlr = descV;
                        arredondaDesconto();
                        nDescPerc = descP;
                    } else {
                        double tmp2 = nValorItem;
                        nValorItem = nValorItem + descV - nDescVlr;
                        double porc = BeeUtils.round((nValorNormal - nValorItem)
                                / nValorNormal * 100, 2);
                        // Rounding can push the effective percent above the requested one; then
                        // one cent of discount is taken back and the price and percent recomputed
                        // from the price before this click.
                        if (porc > nDescPerc) {
                            nDescVlr = nDescVlr - valorClick;
                            nValorItem = tmp2 + descV - nDescVlr;
                            porc = BeeUtils.round((nValorNormal - nValorItem)
                                    / nValorNormal * 100, 2);
                        }
                        if (!flSimulacao && !verificaDesconto(porc)) {
                            nDescVlr = descV;
                            arredondaDesconto();
                            nDescPerc = descP;
                        } else {
                            atualizaValoresBotoes();
                        }
                    }
                }
                if (v.getId() == 121) {
                    nTecFlag = 3;
                    ShowTecNum("Digite o percentual de desconto.", btnDescAtual.getText().toString());
                }
                // Minus discount amount acts only while an amount exists; it drops a cent and
                // recomputes the percent on the gross price (net + old amount).
                if (v.getId() == 123 && Math.abs(nDescVlr) > 0) {
                    double descV = nDescVlr;
                    double descP = nDescPerc;
                    nDescVlr = nDescVlr - valorClick;
                    // The absolute value keeps the amount non-negative when the one-cent step
                    // overshoots zero.
                    nDescVlr = Math.abs(nDescVlr);
                    arredondaDesconto();
                    nDescPerc = (nDescVlr / (nValorItem + descV)) * 100;
                    if (!flSimulacao && !verificaDesconto(nDescPerc)) {
                        nDescVlr = descV;
                        arredondaDesconto();
                        nDescPerc = descP;
                    } else {
                        nValorItem = nValorItem + descV - nDescVlr;
                        double porc = BeeUtils.round((nValorNormal - nValorItem)
                                / nValorNormal * 100, 2);
                        if (!flSimulacao && !verificaDesconto(porc)) {
                            nDescVlr = descV;
                            arredondaDesconto();
                            nDescPerc = descP;
                        } else {
                            atualizaValoresBotoes();
                        }
                    }
                }
                // Plus discount amount adds a cent and follows the same check-and-restore pattern
                // as the minus button.
                if (v.getId() == 125) {
                    double descV = nDescVlr;
                    double descP = nDescPerc;
                    nDescVlr = nDescVlr + valorClick;
                    nDescVlr = Math.abs(nDescVlr);
                    arredondaDesconto();
                    nDescPerc = (nDescVlr / (nValorItem + descV)) * 100;
                    if (!flSimulacao && !verificaDesconto(nDescPerc)) {
                        nDescVlr = descV;
                        arredondaDesconto();
                        nDescPerc = descP;
                    } else {
                        nValorItem = nValorItem + descV - nDescVlr;
                        double porc = BeeUtils.round((nValorNormal - nValorItem)
                                / nValorNormal * 100, 2);
                        if (!flSimulacao && !verificaDesconto(porc)) {
                            nDescVlr = descV;
                            arredondaDesconto();
                            nDescPerc = descP;
                        } else {
                            atualizaValoresBotoes();
                        }
                    }
                }
                // Keypad for the discount amount; the OK branch for flag 4 applies it.
                if (v.getId() == 124) {
                    nTecFlag = 4;
                    ShowTecNum("Digite o valor de desconto.", btnValorDescAtual.getText().toString());
                }
                // Reset asks for confirmation first; see resetar.
                if (v.getId() == 138) {
                    resetar();
                }
                if (v.getId() == 127) {
                    nTecFlag = 5;
                    ShowTecNum("Digite o valor total.", btnValorTotalAtual.getText().toString());
                }
                // Marks details as given; a line that has not been saved yet (id 0) is first saved
                // through gravarItem(true), which suppresses the balance message and keeps the
                // screen open on the synchronous path.
                if (v.getId() == 130) {
                    bolInformouDetalhes = true;
                    if (cIdPedidoItem == 0) {
                        gravarItem(bolInformouDetalhes);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("ITEMCODIGO", cItemCodigo);
                    bundle.putString("ITEMDESCRICAO", cItemDescricao);
                    bundle.putString("PEDIDODESCRICAO", cPedNome);
                    bundle.putString("PEDIDOCODIGO", cPedPedido);
                    bundle.putInt("PEDIDOITEM", cIdPedidoItem);
                    bundle.putInt("ID_EMPRESA", BeeUtils.getExtrasInt(extras, "ID_EMPRESA"));
                    // Opens the details screen with request code 1; onActivityResult reads back
                    // whether details were entered.
                    BeeUtils.navegacao(EstufaDetalhes.class, bundle, true, PedidoItemx.this, 1);
                }
                // teclado numerico: a tag do botao indica a acao ou o digito
                if (v.getId() == 1011) {
                    String tmp = (String) v.getTag();
                    // FECHAR closes the keypad without applying anything.
                    if (tmp.toUpperCase().equals("FECHAR")) {
                        dialogTecNum.dismiss();
                    }
                    if (tmp.toUpperCase().equals("OK")) {
                        // Empty input applies nothing but the dialog is still dismissed.
                        if (lblNumero.getText().toString().trim().length() > 0) {
                            // The typed quantity is copied to the button as typed, then the price
                            // and discount bands are re-evaluated just as for the +/- buttons.
                            if (nTecFlag == 1) {
                                btnQuantidadeAtual.setText(lblNumero.getText().toString());
                                nQtdeItem = BeeUtils.stringToFloat(lblNumero.getText().toString());
                                if (!atualizaValorFaixa())
                                    atualizaDescontoFaixa();
                                atualizaValoresBotoes();
                            } else if (nTecFlag == 2) {
                                double vlrAnt = nValorItem;
                                double descP = nDescPerc;
                                double descV = nDescVlr;
                                double vlrNovo = Float.parseFloat(BeeUtils.formataValorDecimalPonto(lblNumero.getText()
                                        .toString()));
                                // A higher price outside simulation must pass the unit surcharge
                                // check before anything changes; a failure returns and leaves the
                                // dialog open.
                                if (!flSimulacao && vlrNovo > vlrAnt
                                        && !verificaAcrescimoUnitario(vlrNovo, true)) {
                                    return;
                                }
                                nValorItem = vlrNovo;
                                // A zero or negative price is ignored and the previous price is
                                // kept.
                                if (nValorItem <= 0) {
                                    nValorItem = vlrAnt;
                                }
                                nDescVlr = nValorItem * nDescPerc / 100;
                                arredondaDesconto();
                                // When price changes are kept as discounts, a price above normal
                                // clears the discount and a lower one becomes the gap to normal,
                                // as with the +/- buttons.
                                if (!flAlteraValorSemDesconto) {
                                    if (nValorItem > nValorNormal) {
                                        nDescPerc = 0;
                                        nDescVlr = 0;
                                    } else {
                                        nDescVlr = nValorNormal - nValorItem;
                                        arredondaDesconto();
                                        nDescPerc = (nDescVlr / nValorNormal) * 100;
                                    }
                                } else if (nValorItem < nValorNormal) {
                                    nDescVlr = nValorNormal - nValorItem;
                                    arredondaDesconto();
                                    nDescPerc = (nDescVlr / nValorNormal) * 100;
                                } else {
                                    nDescVlr = 0;
                                    nDescPerc = 0;
                                }
                                // If the limit check rejects the implied discount, a price at or
                                // above normal is still accepted; a lower price rolls back price,
                                // amount and percent.
                                if (!flSimulacao && !verificaDesconto(nDescPerc)) {
                                    if (nValorItem >= nValorNormal) {
                                        atualizaValoresBotoes();
                                    } else {
                                        nDescVlr = descV;
                                        arredondaDesconto();
                                        nDescPerc = descP;
                                        nValorItem = vlrAnt;
                                    }
                                } else {
                                    // When price changes carry no discount, the accepted price is
                                    // saved with amount and percent cleared.
                                    if (flAlteraValorSemDesconto) {
                                        nDescVlr = 0;
                                        nDescPerc = 0;
                                    }
                                    atualizaValoresBotoes();
                                }
                            } else if (nTecFlag == 3) {
                                double descP = nDescPerc;
                                double descV = nDescVlr;
                                nDescPerc = Float.parseFloat(BeeUtils.formataValorDecimalPonto(lblNumero.getText()
                                        .toString()));
                                if (!flAlteraValorSemDesconto) {
                                    nDescVlr = (nDescPerc * nValorNormal) / 100;
                                    arredondaDesconto();
                                } else {
                                    nDescVlr = (nDescPerc * (nValorItem + descV)) / 100;
                                    arredondaDesconto();
                                }
                                // A rejected percent restores the old amount and percent and
                                // leaves the price as it was.
                                if (!flSimulacao && !verificaDesconto(nDescPerc)) {
                                    nDescVlr = descV;
                                    arredondaDesconto();
                                    nDescPerc = descP;
                                } else {
                                    // The net price moves by the change in discount amount and
                                    // then has getDiferencaComissao() subtracted from it.
                                    nValorItem = nValorItem + (descV - nDescVlr) - getDiferencaComissao();
                                    atualizaValoresBotoes();
                                }
                            } else if (nTecFlag == 4) {
                                double descV = nDescVlr;
                                double descP = nDescPerc;
                                nDescVlr = Float.parseFloat(BeeUtils.formataValorDecimalPonto(lblNumero.getText()
                                        .toString()));
                                arredondaDesconto();
                                if (!flAlteraValorSemDesconto) {
                                    nDescPerc = (nDescVlr / nValorNormal) * 100;
                                } else {
                                    nDescPerc = (nDescVlr / (nValorItem + descV)) * 100;
                                }
                                if (!flSimulacao && !verificaDesconto(nDescPerc)) {
                                    nDescVlr = descV;
                                    arredondaDesconto();
                                    nDescPerc = descP;
                                } else {
                                    nValorItem = nValorItem + (descV - nDescVlr) - getDiferencaComissao();
                                    atualizaValoresBotoes();
                                }
                            } else if (nTecFlag == 5) {
                                double totalAnt = nValorTotal;
                                double vlrAnt = nValorItem;
                                double descV = nDescVlr;
                                double descP = nDescPerc;
                                double totalNovo = Float.parseFloat(BeeUtils.formataValorDecimalPonto(lblNumero.getText()
                                        .toString()));
                                // A higher total outside simulation must pass verificaAcrescimo,
                                // which compares it with normal price × quantity.
                                if (!flSimulacao && totalNovo > totalAnt
                                        && !verificaAcrescimo(totalNovo, true)) {
                                    return;
                                }
                                nValorTotal = totalNovo;
                                // The per-unit discount is normal price − total / quantity: normal
                                // 10, quantity 4, total 36 give amount 1, 10 %, and a net price of
                                // 9 before the commission difference.
                                if (!flAlteraValorSemDesconto) {
                                    nDescVlr = nValorNormal - nValorTotal / nQtdeItem;
                                    arredondaDesconto();
                                    nDescPerc = (nDescVlr / nValorNormal) * 100;
                                    nValorItem = nValorNormal - nDescVlr
                                            - getDiferencaComissao();
                                    // The clamp runs after the price is set, so a total above
                                    // normal raises the unit price while no discount is recorded.
                                    if (nDescVlr < 0) {
                                        nDescVlr = 0;
                                    }
                                    if (nDescPerc < 0) {
                                        nDescPerc = 0;
                                    }
                                } else {
                                    nDescVlr = nValorTotal / nQtdeItem * (nDescPerc / 100);
                                    arredondaDesconto();
                                    nValorItem = nValorTotal / nQtdeItem;
                                    if (nValorItem < nValorNormal) {
                                        nDescPerc = (nValorNormal - nValorItem) / nValorNormal * 100;
                                    }
                                }
                                // A rejected total rolls back total, price, amount and percent
                                // together.
                                if (!flSimulacao && !verificaDesconto(nDescPerc)) {
                                    nValorTotal = totalAnt;
                                    nValorItem = vlrAnt;
                                    nDescVlr = descV;
                                    arredondaDesconto();
                                    nDescPerc = descP;
                                } else {
                                    if (flAlteraValorSemDesconto) {
                                        nDescVlr = 0;
                                        nDescPerc = 0;
                                    }
                                    atualizaValoresBotoes();
                                }
                            } else if (nTecFlag == 6) {
                                nValorFrete = Float.parseFloat(BeeUtils.formataValorDecimalPonto(lblNumero.getText()
                                        .toString()));
                                atualizaValoresBotoes();
                            } else if (nTecFlag == 7) {
                                double comissaoAnt = nComissaoAtual;
                                nComissaoAtual = Float.parseFloat(BeeUtils.formataValorDecimalPonto(lblNumero.getText()
                                        .toString()));
                                if (nComissaoAtual > nComissaoMax) {
                                    nComissaoAtual = comissaoAnt;
                                }
                                atualizaVlAtualDeAcordoComissaoAtual();
                                atualizaValoresBotoes();
                            }
                        }
                        dialogTecNum.dismiss();
                    }
                    // LIMPAR clears the display; any other key appends its tag, which is the
                    // button's own text, to the display.
                    if (tmp.toUpperCase().equals("LIMPAR")) {
                        lblNumero.setText("");
                    } else {
                        lblNumero.setText(lblNumero.getText().toString() + tmp);
                    }
                }
            }
        };
        handlerOperacao = new Handler() {
            @Override
            public void handleMessage(Message message) {
                boolean opeMenos = BeeUtils.getExtrasBol(extras, "OPE_MENOS");
                boolean opeMais = BeeUtils.getExtrasBol(extras, "OPE_MAIS");
                if (opeMenos || opeMais) {
                    if (opeMenos) {
                        PedidoItemx.this.handler.onClick(btnMenosQuantidade);
                    } else if (opeMais) {
                        PedidoItemx.this.handler.onClick(btnMaisQuantidade);
                    }
                    // Automatic step: mOperacao is true here, so result 100 is set before the
                    // save, and gravarItem(false) returns to the previous screen on success.
                    setResult(mOperacao ? 100 : -1, IntentGrava);
                    gravarItem(false);
                }
                super.handleMessage(message);
            }
        };
        // Opens the delete confirmation for OPE_EXCLUIR; excluir's negative answer also returns a
        // result so the hidden screen does not stay open.
        handlerExcluir = new Handler() {
            @Override
            public void handleMessage(Message message) {
                excluir();
                super.handleMessage(message);
            }
        };
    }

    /**
     * True when the order has at least one other line of this product with a different grade id;
     * only whether the cursor has a row is tested.
     */
    private boolean outrasGradesNoMesmoPedido() {
        return !db_r3.rawQuery("select 1 from PEDIDOITEM where pedido = " + cPedPedido + " and codigo = " + cItemCodigo + " and id_itemgrade <> " + cIdItemGrade, null).isAfterLast();
    }

    /**
     * For an existing order and a grade line whose discount amount changed since loading, and when
     * other grades of the product are in the order, asks whether to copy the discount to them;
     * every other case saves directly.
     */
    private void beforeFinalizaGravacaoPedido(final Boolean naoVoltar) {
        if (!cPedPedido.equals("Novo") && cIdItemGrade > 0) {
            // The test compares against the amount loaded in onActivityCreated, so a new grade
            // line in an existing order compares with its starting discount.
            if (nDescVlr != nDescVlrAnterior && outrasGradesNoMesmoPedido()) {
                AlertDialog.Builder msg = new AlertDialog.Builder(cnt);
                msg.setMessage("Foi alterado o valor de desconto, deseja aplicar esse desconto às outras grades lançadas nessa venda desse item?");
                msg.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // resposta --> não, não altera os valores restantes
                    }
                });
                // Sim writes this line's amount, percent and net price to every other grade line
                // of the product, recomputes header totals and then saves this line.
                msg.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // resposta --> sim, altera os valores restantes
                        StringBuilder sql = new StringBuilder();

                        sql.append("UPDATE PEDIDOITEM SET ");
                        sql.append("   VLRDESC = '" + nDescVlr + "',");
                        sql.append("   PERCDESC = '" + nDescPerc + "',");
                        sql.append("   VALOR = '" + nValorItem + "'");
                        sql.append(" where PEDIDO=" + cPedPedido);
                        sql.append(" and CODIGO = " + cItemCodigo);
                        sql.append(" and ID_ITEMGRADE <> " + cIdItemGrade);
                        db_r3.execSQL(sql.toString());
                        sql.delete(0, sql.length());

                        sql.append("update PEDIDO set ");
                        // VLRITENS is the sum of VALOR × QTDE over the order's lines; VLRLIQUIDO
                        // is that sum minus the header discount plus the header surcharge.
                        sql.append("VLRITENS = (select sum(VALOR * QTDE) from PEDIDOITEM where PEDIDO = " + cPedPedido + "), ");
                        sql.append("VLRLIQUIDO = ((select sum(VALOR * QTDE) from PEDIDOITEM where PEDIDO = " + cPedPedido + ") ");
                        sql.append("- VLRDESC + VLRACRE) where PEDIDO = " + cPedPedido);
                        db_r3.execSQL(sql.toString());
                        finalizaGravacaoPedido(naoVoltar);
                    }
                });
                msg.show();
            } else
                finalizaGravacaoPedido(naoVoltar);
        } else
            finalizaGravacaoPedido(naoVoltar);
    }

    /**
     * Asks before clearing; see the positive button for what is reset.
     */
    private void resetar() {
        AlertDialog.Builder msg = new AlertDialog.Builder(cnt);
        msg.setMessage("Limpar valores?");
        msg.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // resposta --> não, mantém os valores
            }
        });
        msg.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Values are reset only while the discount buttons are enabled, that is when
                // discounts are allowed or in simulation; otherwise the dialog only redraws the
                // current values.
                if (btnDescAtual.isEnabled()) {
                    nDescPerc = 0;
                    nDescVlr = 0;
                    nValorItem = nValorNormal;
                    nQtdeItem = 1;
                    // Back to normal price, no discount and quantity 1; nValorTotal is set here
                    // but atualizaValoresBotoes recomputes it with freight.
                    nValorTotal = nValorItem;
                }
                btnQuantidadeAtual.setText(BeeUtils.formataNumeroVendaQtde(nQtdeItem));
                atualizaValoresBotoes();
            }
        });
        msg.show();
    }

    /**
     * Returns true only when a PRODUTOS_FAIXA_PRECOS band for the current quantity sets the price
     * (band price − discount − commission difference); without a band the price is rebuilt from
     * nValorNormal and false tells callers to try a discount band.
     */
    private boolean atualizaValorFaixa() {
        boolean bolRetorno = false;

        // Without the band table nothing is recalculated and false is returned.
        if (BeeUtils.tabelaExiste(db_r3Att, "PRODUTOS_FAIXA_PRECOS") == false)
            return bolRetorno;

        Cursor cursor = null;
        try {
            String[] args = new String[]{cItemCodigo, String.valueOf(nQtdeItem), String.valueOf(nQtdeItem)};
            cursor = db_r3Att.rawQuery("select VL_VENDAITEM from PRODUTOS_FAIXA_PRECOS where ID_ITEM = ? and ? >= QT_FAIXA_INI and ? < QT_FAIXA_FIM", args);
            // A band covers quantities from QT_FAIXA_INI inclusive to QT_FAIXA_FIM exclusive: a
            // 10–20 band matches quantity 10 but not 20. On a fresh cursor isAfterLast is true
            // only when no row came back.
            if (cursor.isAfterLast()) {
                nValorItem = nValorNormal - nDescVlr - getDiferencaComissao();
            } else {
                cursor.moveToFirst();
                if (cursor.isAfterLast())
                    return bolRetorno;
                // The band price replaces the normal price as the base, so the current discount
                // amount and commission difference are still taken off it.
                nValorItem = BeeUtils.getCursorFloat(cursor, "VL_VENDAITEM") - nDescVlr;
                nValorItem = nValorItem - getDiferencaComissao();
                bolRetorno = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return bolRetorno;
    }

    /**
     * Picks the discount profile of the first source in the priority string that has one, totals
     * the base units of this product's other grade lines plus this line, and applies the
     * PERFILDESC_FAIXA band for that total; returns true only when a band applied.
     */
    private boolean atualizaDescontoFaixa() {
        boolean bolRetorno = false;
        String cFonteDesconto = "";
        String cPrioridade;

        if (BeeUtils.tabelaExiste(db_r3Att, "PERFILDESC_FAIXA") == false)
            return bolRetorno;

        Cursor cursor = null;
        try {
            // Walks the first four priority slots; nLoop is jumped to 4 as soon as a source with a
            // positive profile id is found.
            int nLoop = -1;
            int j;
            int nPerfilDescontoNovo = 0;
            do {
                nLoop += 1;
                loadPerfilDescontoPrioridade();
                // Each code is three characters, so slot n spans n×3 to n×3+3; j is first that
                // offset and then reused as the source index chosen below.
                j = nLoop * 3;
                cPrioridade = mDsPrioridade.substring(j, j + 3);
                switch (cPrioridade) {
                    case "TPC":
                        j = 1;
                        break;
                    case "CLI":
                        j = 2;
                        break;
                    case "ITE":
                        j = 3;
                        break;
                    case "VND":
                        j = 0;
                        break;
                    default:
                        j = -1;
                }
                switch (j) {
                    case 0: //Vendedor
                        // continue in a do-while goes to the loop condition, so a source without a
                        // profile moves on to the next slot.
                        if (mIdDescontoVendedor <= 0)
                            continue;
                        nPerfilDescontoNovo = mIdDescontoVendedor;
                        break;
                    case 1: //Tabela
                        if (cPerfilDesconto <= 0)
                            continue;
                        nPerfilDescontoNovo = cPerfilDesconto;
                        break;
                    case 2: //Pessoa
                        if (mIdDescontoPessoa <= 0)
                            continue;
                        nPerfilDescontoNovo = mIdDescontoPessoa;
                        break;
                    case 3: //Item
                        if (mIdDescontoItem <= 0)
                            continue;
                        nPerfilDescontoNovo = mIdDescontoItem;
                        break;
                    default:
                        continue;
                }
                cFonteDesconto = cPrioridade;
                // Ends the walk at the first source found; when none has a profile,
                // nPerfilDescontoNovo stays 0 and the band query below runs for profile 0.
                nLoop = 4;
            } while (nLoop < 4);
            float nQtdeLote = 0;
            Cursor cursor2 = null;
            try {
                // Other grade lines of the same product and unit in this order, in base units
                // (QTDE × QEC); this grade line is excluded because its new quantity is added
                // next.
                cursor2 = BeeUtils.getCursor("select sum(pi.QTDE*QEC) as QTDE from pedidoitem pi  where pi.pedido = 0" + cPedPedido + " and pi.codigo = 0" + cItemCodigo + " and pi.unidade = '" + cItemUnidade + "'  and pi.id_itemgrade > 0 and pi.id_itemgrade <> " + cIdItemGrade, db_r3);
                // A null cursor counts as no other lines.
                nQtdeLote = (cursor2 == null) ? 0 : nQtdeLote + BeeUtils.getCursorFloat(cursor2, "QTDE");
            } finally {
                BeeUtils.closeCursor(cursor2);
            }
            cUsouFaixaDesconto = "N";
            // Example: other grades hold 6 base units and this line is 2 packages of 3, so the
            // band is chosen for 12.
            nQtdeLote += (nItemQERef * nQtdeItem);// soma a quantidade deste item à já lançada nas outras grades
            String[] args = new String[]{String.valueOf(nPerfilDescontoNovo), String.valueOf(nQtdeLote), String.valueOf(nQtdeLote)};
            // A band matches when the total lies between start and end inclusive, or from start
            // upwards when its end is 0.
            cursor = db_r3Att.rawQuery("select PE_DESCONTO from PERFILDESC_FAIXA where ID_PERFILDESCONTO = ? and (? BETWEEN QT_FAIXA_INI and QT_FAIXA_FIM or (QT_FAIXA_FIM = 0 and ? >= QT_FAIXA_INI))", args);
            if (cursor.isAfterLast() == false) {
                cursor.moveToFirst();
                if (cursor.isAfterLast() == false) {
                    //Uma das prioridades foi utilizada ENTÃO SETA A LIMITAÇÃO
                    if ("ITE".equals(cFonteDesconto))
                        mLimitePercentualDescontoFaixaItem = BeeUtils.getCursorFloat(cursor, "PE_DESCONTO");
                    else if ("CLI".equals(cFonteDesconto))
                        mLimitePercentualDescontoFaixaPessoa = BeeUtils.getCursorFloat(cursor, "PE_DESCONTO");
                    else if ("TPC".equals(cFonteDesconto))
                        mLimitePercentualDescontoFaixaTabPreco = BeeUtils.getCursorFloat(cursor, "PE_DESCONTO");
                    else if ("VND".equals(cFonteDesconto))
                        mLimitePercentualDescontoFaixaVendedor = BeeUtils.getCursorFloat(cursor, "PE_DESCONTO");

                    // When the BeeTnc check here is true, all four band limits become 100 %, so
                    // only the company flex limit can still reject the band discount.
                    if (BeeTnc.isIcaraBrindes()) {
                        mLimitePercentualDescontoFaixaItem = 100;
                        mLimitePercentualDescontoFaixaPessoa = 100;
                        mLimitePercentualDescontoFaixaTabPreco = 100;
                        mLimitePercentualDescontoFaixaVendedor = 100;
                    }
                    // The band percent is applied on the normal price and the item repriced before
                    // the limit check.
                    nDescPerc = BeeUtils.getCursorFloat(cursor, "PE_DESCONTO");
                    nDescVlr = (nValorNormal * (nDescPerc / 100));
                    arredondaDesconto();
                    nValorItem = (nValorNormal - nDescVlr) - getDiferencaComissao();
                    atualizaValoresBotoes();
                    // While the limit check fails, the discount shrinks by one cent and the
                    // percent is recomputed, silently and in band mode, so the largest allowed
                    // discount under the band is kept.
                    while (!verificaDesconto(nDescPerc, false, true)) {
                        nDescVlr = nDescVlr - 0.01;
                        arredondaDesconto();
                        nValorItem = (nValorNormal - nDescVlr) - getDiferencaComissao();
                        nDescPerc = (nDescVlr * 100) / nValorNormal;

                        atualizaValoresBotoes();
                    }

                    // Marks the line as band-priced and asks atualizaDescontoFaixaItensGrade to
                    // push this percent to the other grades.
                    cUsouFaixaDesconto = "S";
                    bolAtualizaItemGrade = true;

                    bolRetorno = true;
                }
            } else {
                //Nenhuma faixa de desconto encontrada
                if (BeeTnc.isIcaraBrindes()) {
                    // No band matched: when the BeeTnc check above is true, the four profile
                    // limits are lifted to 100 %.
                    mLimitePercentualDescontoItem = 100;
                    mLimitePercentualDescontoPessoa = 100;
                    mLimitePercentualDescontoTabPreco = 100;
                    mLimitePercentualDescontoVendedor = 100;
                }

                // A zero or negative amount falls back to the discount received in the arguments.
                if (nDescVlr <= 0)
                    nDescVlr = nDescVlrFIXO;

                arredondaDesconto();
                nValorItem = (nValorNormal - nDescVlr) - getDiferencaComissao();
                nDescPerc = (nDescVlr * 100) / nValorNormal;

                atualizaValoresBotoes();
                // cUsouFaixaDesconto was reset to "N" above, so this loop checks against profile
                // limits, again lowering the discount a cent at a time.
                while (!verificaDesconto(nDescPerc, false)) {
                    nDescVlr = nDescVlr - 0.01;
                    arredondaDesconto();
                    nValorItem = (nValorNormal - nDescVlr) - getDiferencaComissao();
                    nDescPerc = (nDescVlr * 100) / nValorNormal;

                    atualizaValoresBotoes();
                }

                // With no discount left, this grade line's stored FL_FAIXA_DESCONTO decides
                // whether the other grades are refreshed, so a line that used a band before hands
                // the zero percent on to them.
                if (nDescPerc <= 0) {
                    Cursor cursor3 = null;
                    try {
                        cursor3 = BeeUtils.getCursor("select pi.fl_faixa_desconto from pedidoitem pi  where pi.pedido = 0" + cPedPedido + " and pi.codigo = 0" + cItemCodigo + " and pi.id_itemgrade > 0 and pi.id_itemgrade = " + cIdItemGrade, db_r3);
                        if (BeeUtils.getCursorValido(cursor3)) {
                            bolAtualizaItemGrade = "S".equals(BeeUtils.getCursorStr(cursor3, "FL_FAIXA_DESCONTO"));
                        }
                    } finally {
                        BeeUtils.closeCursor(cursor3);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return bolRetorno;
    }

    /**
     * Rounds nDescVlr to two decimals by formatting and re-parsing with the locale currency format
     * and BeeUtils' rounding mode; with a half-up mode 1.234 becomes 1.23 and 1.235 becomes 1.24.
     */
    private void arredondaDesconto() {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setRoundingMode(BeeUtils.getRoundingMode());
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(2);
        try {
            // A parse failure leaves the amount as it was.
            nDescVlr = format.parse(format.format(nDescVlr)).doubleValue();
        } catch (ParseException e) {
            return;
        }
        return;
    }

    /**
     * At maximum commission no commission difference is taken off the price; below it the
     * difference lowers the net price.
     */
    private void atualizaVlAtualDeAcordoComissaoAtual() {
        //COMISSAO
        if (nComissaoAtual == nComissaoMax)
            nValorItem = (nValorNormal - nDescVlr);
        else
            nValorItem = (nValorNormal - nDescVlr) - getDiferencaComissao();
    }

    /**
     * Price reduction for a commission below its maximum, only when BeeUtils.comissaoEspecifica()
     * is true: (max − current) % of the normal price, e.g. max 5, current 3, normal 200 give 4.00;
     * otherwise 0.
     */
    private double getDiferencaComissao() {
        double vlrDescontoComissao = 0;
        if (BeeUtils.comissaoEspecifica())
            vlrDescontoComissao = ((nComissaoMax * nValorNormal) / 100) - ((nComissaoAtual * nValorNormal) / 100);
        return vlrDescontoComissao;
    }

	/**
	 * Default priority when the company has none: five codes, and the last one (EMP) has no case
	 * in the switches, so it is skipped.
	 */
	private static final String DS_PRIORIDADEPERFILDESCONTO_PADRAO = "VNDTPCCLIITEEMP";
	
	
	/**
	 * Normalises the state and redraws: percent, unit price and commission to four decimals,
	 * amount to two, total = price × quantity + freight to four; price 9.87654, quantity 3,
	 * freight 1.50 give 9.8765 and 31.1295.
	 */
	private void atualizaValoresBotoes() {
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setRoundingMode(BeeUtils.getRoundingMode());
		nf.setMinimumFractionDigits(0);
		nf.setMaximumFractionDigits(2);
		NumberFormat nf4 = NumberFormat.getCurrencyInstance();
		nf4.setRoundingMode(BeeUtils.getRoundingMode());
		nf4.setMinimumFractionDigits(0);
		nf4.setMaximumFractionDigits(4);
		
		try {
			// Each value goes through format then parse on the same instance, so the currency
			// symbol round-trips and only the rounding remains.
			nDescPerc = nf4.parse(nf4.format((nDescPerc))).doubleValue();
			nDescVlr = nf.parse(nf.format((nDescVlr))).doubleValue();
			nValorItem = nf4.parse(nf4.format((nValorItem))).doubleValue();
			nComissaoAtual = nf4.parse(nf4.format((nComissaoAtual))).doubleValue();
			
			// When freight is read-only nValorFrete is already the line freight; otherwise
			// nValorFrete is the line freight as edited with the buttons or keypad.
			if("S".equals(cFreteReadOnly))
			{
				nValorTotal = nf4.parse(nf4.format((nValorItem * nQtdeItem) + nValorFrete)).doubleValue();
				btnFreteAtual.setText(BeeUtils.formataNumeroVendaValor(nValorFrete));
				
			} else {
				nValorTotal = nf4.parse(nf4.format((nValorItem * nQtdeItem) + nValorFrete )).doubleValue();
				btnFreteAtual.setText(BeeUtils.formataNumeroVendaValor(nValorFrete));
			}	
		} catch( ParseException e ) {
			nDescPerc = 0;
			nDescVlr = 0;
			nValorItem = 0;
			nComissaoAtual = 0;
			nValorTotal = 0;
		} 
		
		
		btnValorMetragem.setText(BeeUtils.formataNumeroVendaValor(nValorNormalMetragem));
		btnMetragem.setText(BeeUtils.formataNumeroVendaValor(nMetragem));
		btnValor.setText(BeeUtils.formataNumeroVendaValor(nValorNormal));
		btnDescAtual.setText(BeeUtils.formataNumero4Casas(nDescPerc));
		btnValorDescAtual.setText(BeeUtils.formataNumeroVendaValor(nDescVlr));
		btnValorAtual.setText(BeeUtils.formataNumeroVendaValor(nValorItem));
		btnValorTotalAtual.setText(BeeUtils.formataNumeroVendaValor(nValorTotal));
		btnComissaoAtual.setText(BeeUtils.formataNumeroVendaValor(nComissaoAtual));
		
		// Price buttons follow mPermiteDesconto on every redraw, even in simulation, where
		// onActivityCreated leaves the discount buttons enabled.
		btnMaisValor.setEnabled(mPermiteDesconto);
		btnMenosValor.setEnabled(mPermiteDesconto);
		btnValorAtual.setEnabled(mPermiteDesconto);
	
		// The flex panel is refreshed on every redraw because its value depends on the current
		// price and quantity.
		possuiVendaFlex();
		
	}
	
	/**
	 * A serial item (positive serial id and a barcode) is one unit, so any quantity change is
	 * refused with a message.
	 */
	private boolean verificaQuantidade() {
		boolean temSerial;
		temSerial = cIdItemSerial > 0 && !BeeUtils.verificaVazio(cIdBarraSerial);
		
		if (temSerial) {
			mostraMsg("Quantidade", "O item trabalha com serial único, não é possível alterar a quantidade!");
			return false;
		}
		return true;
	}
	
	/**
	 * Shows the message; during an automatic step it also sets result 0 and goes back, so every
	 * failed check ends that step.
	 */
	private void mostraMsg(String titulo, String msg)    {
			
		
		BeeMsg.showMessage(cnt, titulo,  msg);
		
		
		if (mOperacao) {
			setResult(0);
			fragmentoVoltar();
		}
		
	}
	
	
	/**
	 * Loaded only while mDsPrioridade is null: company parameter DS_PRIORIDADEPERFILDESCONTO, or
	 * the default when that is empty.
	 */
	private void loadPerfilDescontoPrioridade() {
	
		if (mDsPrioridade == null) {
			mDsPrioridade = BeeUtils.getParamEmpresaStr("DS_PRIORIDADEPERFILDESCONTO", db_r3Att, BeeUtils.getExtrasInt(extras, "ID_EMPRESA") );
			
			if (BeeUtils.verificaVazio(mDsPrioridade) ) {
				mDsPrioridade = DS_PRIORIDADEPERFILDESCONTO_PADRAO;
			}
		}

	}
	
	/**
	 * Surcharge check on a line total, active only with a flex setup (ID_FLEX_CFG > 0), the
	 * PE_LIMITE_ACRESCIMO column and a positive limit; every other case returns true.
	 */
	private boolean verificaAcrescimo(double vlr, boolean mostraMensagem) {
		Cursor cursor = null;
		
		try {
			if (BeeUtils.getParamEmpresaInt("ID_FLEX_CFG", db_r3Att, xconfig.idEmpresa) <= 0) return true;
			
			if (!BeeUtils.campoExiste(db_r3Att, "EMPRESA_CAD", "PE_LIMITE_ACRESCIMO")) return true;
			
			cursor = db_r3Att.rawQuery("SELECT PE_LIMITE_ACRESCIMO FROM EMPRESA_CAD" , null);
			
			if (cursor != null && cursor.moveToFirst()) {
				double pLimiteAcrescimo = cursor.getDouble(cursor.getColumnIndex("PE_LIMITE_ACRESCIMO"));
				
				if (pLimiteAcrescimo > 0) {
					// Surcharge percent = (total − normal × quantity) / (normal × quantity) × 100:
					// normal 10, quantity 3, limit 5 % accept 31 (3.33 %) and reject 32 (6.67 %).
					double nValorDigit = vlr - (nValorNormal * nQtdeItem);
					
					if (nValorDigit > 0) {
						double nAcrescimo = ((nValorDigit / (nValorNormal * nQtdeItem)) * 100);
						
						if (nAcrescimo > pLimiteAcrescimo) {
							if (mostraMensagem) mostraMsg("Acréscimo", "Acréscimo flex superior ao permitido");
							return false;
						}
					}
					
				}
			}
			
			return true;
		} finally {
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
	}

	/**
	 * Same check as verificaAcrescimo, for a unit price against nValorNormal.
	 */
	private boolean verificaAcrescimoUnitario(double vlr, boolean mostraMensagem) {
		Cursor cursor = null;
		
		try {
			if (BeeUtils.getParamEmpresaInt("ID_FLEX_CFG", db_r3Att, xconfig.idEmpresa) <= 0) return true;
			
			if (!BeeUtils.campoExiste(db_r3Att, "EMPRESA_CAD", "PE_LIMITE_ACRESCIMO")) return true;
			
			cursor = db_r3Att.rawQuery("SELECT PE_LIMITE_ACRESCIMO FROM EMPRESA_CAD" , null);
			
			if (cursor != null && cursor.moveToFirst()) {
				double pLimiteAcrescimo = cursor.getDouble(cursor.getColumnIndex("PE_LIMITE_ACRESCIMO"));
				
				if (pLimiteAcrescimo > 0) {
					// Normal 10 with a 5 % limit accepts 10.50 (exactly 5 %) and rejects 10.51
					// (5.1 %).
					double nValorDigit = vlr - nValorNormal;
					
					if (nValorDigit > 0) {
						double nAcrescimo = ((nValorDigit / nValorNormal) * 100);
						
						if (nAcrescimo > pLimiteAcrescimo) {
							if (mostraMensagem) mostraMsg("Acréscimo", "Acréscimo flex superior ao permitido");
							return false;
						}
					}
					
				}
			}
			
			return true;
		}  finally {
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
	}
	
	/**
	 * Both short overloads take the band mode from cUsouFaixaDesconto; this one always shows a
	 * message on failure.
	 */
	private boolean verificaDesconto(double vlr) {
		return verificaDesconto(vlr, true, cUsouFaixaDesconto.equals("S") ? true : false);
		
	}
	
	private boolean verificaDesconto(double vlr, boolean mostraMensagem) {
		return verificaDesconto(vlr, mostraMensagem, cUsouFaixaDesconto.equals("S") ? true : false);
	}
	
	/**
	 * PE_LIMITE_DESCONTO é um percentual de desconto fixo na empresa
	 * */
	private boolean verificaDesconto(double vlr, boolean mostraMensagem, boolean bUsouFaixaDesconto) {
		// Two checks in order: the company flex limit on vlr alone, then the first profile source
		// in priority order that has a limit, on the discount already on the document plus vlr.
		// Messages appear only when mostraMensagem is true.
		Cursor cursor = null;
		
		try {
			// Flex check: applies only with a flex setup and a non-null, non-empty
			// PE_LIMITE_DESCONTO of zero or more; vlr above it fails.
			if (BeeUtils.getParamEmpresaInt("ID_FLEX_CFG", db_r3Att, xconfig.idEmpresa) > 0) {
				if (BeeUtils.campoExiste(db_r3Att, "EMPRESA_CAD", "PE_LIMITE_DESCONTO")) {
					cursor = db_r3Att.rawQuery("SELECT PE_LIMITE_DESCONTO FROM EMPRESA_CAD" , null);
					
					if (cursor != null && cursor.moveToFirst()) {
						double pLimiteDesconto = cursor.getDouble(cursor.getColumnIndex("PE_LIMITE_DESCONTO"));
						
						if (!cursor.isNull(cursor.getColumnIndex("PE_LIMITE_DESCONTO")) && !cursor.getString(cursor.getColumnIndex("PE_LIMITE_DESCONTO")).equals("")) {
							if (pLimiteDesconto >= 0) {
								if (vlr > pLimiteDesconto) {
									if (mostraMensagem) mostraMsg("Desconto", "Desconto flex superior ao permitido");
									return false;
								}
							}
						}
					}
				}
			}
			
			//Controle por perfil/limite de desconto
			boolean bDesconto_Excedeu = false;
			String cLimiteDesconto_Msg = "";
			// Reset on every call, so after the call it holds the limit of the source that
			// decided, or -1.
			nDescPerc_PerfilDesconto = -1;
			
			// Profile check runs only when at least one source limit was loaded in
			// onActivityCreated.
			if((isLimiteDescontoVendedor ||
								(isLimiteDescontoTabPreco || isLimiteDescontoPessoa || isLimiteDescontoItem))) {
				
				NumberFormat nf4 = NumberFormat.getCurrencyInstance();
				nf4.setRoundingMode(BeeUtils.getRoundingMode());
				nf4.setMinimumFractionDigits(0);
				nf4.setMaximumFractionDigits(4);
				
				loadPerfilDescontoPrioridade();
				
				try {
					// The document-level percent is added to this item's: 3 % already on the order
					// plus 8 % here is tested as 11 % against a 10 % limit and fails.
					double dDescontoTotal = nf4.parse(nf4.format(mPercentualDescontoJaInformado + vlr)).doubleValue();
					boolean bExecutar = true;
					// i runs 0 to 4, the five slots of the priority string; the first source with
					// a limit sets the result and stops the loop.
					for (int i = -1; ++i <= 4; ) {
	
						switch (mDsPrioridade.substring(i * 3, (i * 3) + 3)) {
							case "VND":
								if (isLimiteDescontoVendedor) {
									nDescPerc_PerfilDesconto = mLimitePercentualDescontoVendedor;
									// A band limit set by atualizaDescontoFaixa (above -1)
									// replaces the profile limit: profile 10 % with band 7 %
									// rejects a total of 8 %.
									bDesconto_Excedeu = (dDescontoTotal > (mLimitePercentualDescontoFaixaVendedor > -1 ? mLimitePercentualDescontoFaixaVendedor: nDescPerc_PerfilDesconto));
									cLimiteDesconto_Msg = " no vendedor";
									bExecutar = false;
								}
								break;
								
							case "TPC":
								if (isLimiteDescontoTabPreco) {
									nDescPerc_PerfilDesconto = mLimitePercentualDescontoTabPreco;
									bDesconto_Excedeu = (dDescontoTotal > (mLimitePercentualDescontoFaixaTabPreco > -1 ? mLimitePercentualDescontoFaixaTabPreco : nDescPerc_PerfilDesconto));
									cLimiteDesconto_Msg = " na Tab. de preço";
									bExecutar = false;
								}
								break;
								
							case "CLI":
								if (isLimiteDescontoPessoa) {
									nDescPerc_PerfilDesconto = mLimitePercentualDescontoPessoa;
									bDesconto_Excedeu = (dDescontoTotal > (mLimitePercentualDescontoFaixaPessoa > -1 ? mLimitePercentualDescontoFaixaPessoa : nDescPerc_PerfilDesconto));
									cLimiteDesconto_Msg = " na Pessoa";
									bExecutar = false;
								}
								break;
								
							case "ITE":
								if (isLimiteDescontoItem) {
									nDescPerc_PerfilDesconto = mLimitePercentualDescontoItem;
									bDesconto_Excedeu = (dDescontoTotal > (mLimitePercentualDescontoFaixaItem > -1 ? mLimitePercentualDescontoFaixaItem : nDescPerc_PerfilDesconto));
									cLimiteDesconto_Msg = " no Item";
									bExecutar = false;
								}
								break;
								
							default:
								break;
		
							}
						
						if (!bExecutar) break;
					}
				} catch (ParseException ne) {
					Log.e("verificaDesconto", "Erro ao processar desconto", ne);
				}
			}
			
			// OFE documents are exempt from the profile limit; the flex limit above still applies
			// to them.
			if (bDesconto_Excedeu && !cTipoDoc.equals("OFE")) {
				if (mostraMensagem) mostraMsg("Desconto", "Desconto superior ao permitido" + (cLimiteDesconto_Msg.trim().equals("")? "" : cLimiteDesconto_Msg) + (mPercentualDescontoJaInformado > 0 ? " (Já informado desconto no documento) " : "")   + "!");
				return false;
			}
		} finally {
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
		
		return true;
	}

	/**
	 * Back without saving: for an existing order and a line that was not loaded for editing,
	 * removes the rows of this item (by grade and serial when set), the order if no lines remain,
	 * and the details when given, then returns -1.
	 */
	public void ignorarItem() {

		// Edited lines and new orders are left untouched; only the result is returned.
		if (!("Novo".equals(cPedPedido)) && !bolEditandoItem) {
			if (!cItemCodigo.equals("")) {
				// Exclui o Item do pedido atual
				db_r3.delete("PEDIDOITEM", "CODIGO=" + cItemCodigo
						+ " and PEDIDO= 0" + cPedPedido
						+ ((cIdItemGrade > 0) ? " AND ID_ITEMGRADE = " + cIdItemGrade : "")
						+ ((cIdItemSerial > 0) ? " AND ID_ITEMSERIAL = " + cIdItemSerial : ""), null);

				// A rotina abaixo verifica se ainda existem itens no pedido
				// caso nao hajam ele exclui o pedido
				try {
					// se nao ouver itens no pedido exclui o pedido
					Cursor cur = db_r3.rawQuery(
							"select codigo from pedidoitem where "
									+ "pedido=0" + cPedPedido, null);
					// Only whether a row exists matters; without one the order header is deleted
					// too.
					cur.moveToFirst();
					if (cur.isAfterLast())
						db_r3.delete("PEDIDO", "PEDIDO=0" + cPedPedido, null);
					cur.close();
				} catch (Exception e) {
					BeeMsg.showMessageEEmail(cnt, "Erro SQL", "Mensagem: " + e.getMessage() + "\n Causa: " + e.getCause(), e);
				}
				
				// Details are removed only when this screen recorded that they were entered.
				if(bolInformouDetalhes){
					try {
						db_r3.delete("ESTUFADETALHES", "ID_ITEM=0" + cItemCodigo + " and PEDIDO=0" + cPedPedido, null);
					} catch (Exception e) {
						BeeMsg.showMessageEEmail(cnt, "Erro SQL ESTUFA", "Mensagem: " + e.getMessage() + "\n Causa: " + e.getCause(), e);
					}
				}
			}
		}
		// The order number is returned even for a new order so the caller can refresh.
		Intent i = new Intent(); // cria um intent
		i.putExtra("PEDIDO", cPedPedido);
		i.putExtra("ID_EMPRESA", BeeUtils.getExtrasInt(extras, "ID_EMPRESA"));
		fragmentoVoltarComResultado(-1, i);
	}

	/**
	 * Asks before deleting; Sim runs ExcluirAgora.
	 */
	public void excluir() {
		
		AlertDialog.Builder caixa = new AlertDialog.Builder(getActivity()); // caixa de mensagem,confirmacao
		caixa.setTitle("Atenção");
		caixa.setIcon(R.drawable.ic_icone_msg_excluir);
		caixa.setMessage("Excluir item da venda?");
		caixa.setNegativeButton("Não",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Não returns result 100 with the current quantity and price only when the
						// screen was opened by OPE_EXCLUIR.
						if (BeeUtils.getExtrasBol(extras, "OPE_EXCLUIR")) {
							
							Intent i = new Intent(); // cria um intent

							i.putExtra("PEDIDO", cPedPedido);
							i.putExtra("VLRTOTALPEDIDO", nValorTotalPedido);
							i.putExtra("ID_EMPRESA", BeeUtils.getExtrasInt(extras, "ID_EMPRESA"));
							i.putExtra("QTDE", nQtdeItem);
							i.putExtra("VLR", (float) nValorItem);
							fragmentoVoltarComResultado(100, i);
						}
					}
				});
		caixa.setPositiveButton("Sim",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ExcluirAgora();
					}
				});
		caixa.show();
	}

	/**
	 * For synced OSE documents the line is only marked D; otherwise it is deleted and header
	 * totals, details, consignment links and exchange links are adjusted. Both paths return 100.
	 */
	public void ExcluirAgora() {

		StringBuilder SQLBD = new StringBuilder();

		/** O pedido é de Serviço **/
		/** E se está editando ou incluindo o pedido **/
		/** Se nenhuma dessas condições for atendida faz o processo abaixo. **/
		if (BeeUtils.getExtrasStr(extras, "FL_DOC").equals("OSE") && Integer.valueOf(cPedidoExt) > 0) {

			// update pedidoitem set fl_status = 'D' where pedido=0000 and
			// codigo=0000
			SQLBD.append("update pedidoitem"
					+ " set "
					+ " fl_status = 'D'"
					+ " where pedido=" + cPedPedido
					+ " and codigo=" + cItemCodigo
					+ (!(cItemUnidade.equals("")) ? " AND UNIDADE = '" + cItemUnidade + "' " : "")
					+ ((cIdItemGrade > 0) ? " AND ID_ITEMGRADE = " + cIdItemGrade : "")
					+ ((cIdItemSerial > 0) ? " AND ID_ITEMSERIAL = " + cIdItemSerial : ""));
			// The OSE path changes nothing else: totals, details and consignment stay as they
			// were.
			db_r3.execSQL(SQLBD.toString());
		} else {

			// delete from pedidoitem where pedido=000 and codigo=0000
			SQLBD.append("delete from pedidoitem"
					+ " where pedido=" + cPedPedido
					+ " and codigo=" + cItemCodigo
					+ (!(cItemUnidade.equals("")) ? " AND UNIDADE = '" + cItemUnidade + "' " : "")
					+ ((cIdItemGrade > 0) ? " AND ID_ITEMGRADE = " + cIdItemGrade : "")
					+ ((cIdItemSerial > 0) ? " AND ID_ITEMSERIAL = " + cIdItemSerial : ""));

			// Preenche a variavel de quantidade com 0 (zero) antes de
			// reatualizar os descontos por faixa
			nQtdeItem = 0;
			// Re-evaluating the band at quantity 0 lets the other grades of the product pick up
			// the band for the reduced total before this row is deleted.
			atualizaDescontoFaixa();
			
			atualizaDescontoFaixaItensGrade();

			db_r3.execSQL(SQLBD.toString());

			// After the delete, the header net value is recomputed from the lines through
			// BeePedidoUtils.getValorPedido.
			float valorTotal = BeePedidoUtils.getValorPedido(db_r3, Integer.valueOf(cPedPedido));

			SQLBD.delete(0, SQLBD.length());

			// zera o desconto e o acrecimo caso o pedido tenha zerado
			if (valorTotal == 0) {

				// An order whose lines total 0 also loses its header discount, surcharge and
				// percent; both paths set ENVIAR to 'S'.
				SQLBD.append(" update pedido set " + " VLRLIQUIDO = "
						+ BeePedidoUtils.getValorPedido(db_r3, Integer.valueOf(cPedPedido))
						+ " , VLRDESC = 0"
						+ ", VLRACRE = 0" + ", PERCDESC = 0" + ", ENVIAR = 'S'" + " where pedido=" + cPedPedido);
				db_r3.execSQL(SQLBD.toString());
			} else {

				SQLBD.append(" update pedido set " + " VLRLIQUIDO = "
						+ BeePedidoUtils.getValorPedido(db_r3, Integer.valueOf(cPedPedido)) + ", ENVIAR = 'S'"
						+ " where pedido=" + cPedPedido);
				db_r3.execSQL(SQLBD.toString());
			}

			// exclui o detalhes do item
			db_r3.delete("ESTUFADETALHES", "pedido=" + cPedPedido + " and ID_ITEM=" + cItemCodigo, null);
			
			/**
			 * Controle para quando o item for de consignado
			 **/
			controlaConsignado("E");

			/** Tratamento para documento de troca (TRC) **/
			if (cTipoDoc.equals("TRC") && (Integer.valueOf(cPedidoExt) > 0)) {

				// Exchange documents: when no exchange line in this order still points at the
				// origin item, its QT_DEVOLVIDO is reset and the order's instalments are deleted.
				StringBuilder SQL = new StringBuilder();
				/** Deleta também as parcelas geradas pela troca **/
				if (BeeUtils.getCursorInt(BeeUtils.getCursor("select count(PEDIDO) as NUM from pedidoitem where PEDIDO = " + cPedPedido + " and FL_TROCA = 'S' and ID_PEDIDO_ITEM_ORIGEM = " + BeeUtils.getExtrasInt(extras, "PEDIDOITEMORIGEM"), db_r3), "NUM") == 0) {
					
					SQL.delete(0, SQL.length());
					SQL.append("UPDATE PEDIDOITEM SET ");
					SQL.append(" QT_DEVOLVIDO = 0");
					SQL.append(" where PEDIDO=" + cPedPedido);
					SQL.append(" and ID_PEDIDOITEM = " + BeeUtils.getExtrasInt(extras, "PEDIDOITEMORIGEM"));
					db_r3.execSQL(SQL.toString());
					
					db_r3.execSQL("delete from parcela where pedido = " + cPedPedido);
				}
				
				/** retorna o tipo de pedido para ser alterado apenas se o mesmo que esta sendo excluido for o ultimo **/
				SQL.delete(0, SQL.length());
				// The order goes back to type PEDIDO with status F only once no exchange line
				// remains in it.
				SQL.append(" UPDATE PEDIDO SET ");
				SQL.append(" FL_STATUS = 'F' ");
				SQL.append(" ,TIPOPED  = 'PEDIDO' ");
				SQL.append(" where PEDIDO = " + cPedPedido);
				SQL.append(" and (select count(pi.PEDIDO) from PEDIDOITEM pi where pi.PEDIDO = PEDIDO.PEDIDO and pi.FL_TROCA = 'S') = 0 ");
				db_r3.execSQL(SQL.toString());

				SQL.delete(0, SQL.length());
			}
		}

		Intent i = new Intent(); // cria um intent
		i.putExtra("PEDIDO", cPedPedido);
		i.putExtra("VLRTOTALPEDIDO", nValorTotalPedido);
		i.putExtra("ID_EMPRESA", BeeUtils.getExtrasInt(extras, "ID_EMPRESA"));
		fragmentoVoltarComResultado(100, i);
	}

	/**
	 * "E" gives back to each source consignment line the quantity linked to this sale and deletes
	 * the links; any other flag takes cItemQtde from the customer's consignment lines that still
	 * have balance. Both act only when OPCAOSELECIONADA is 2.
	 */
	public void controlaConsignado(String Flag) {

		StringBuilder SQL = new StringBuilder();
		SQL.delete(0, SQL.length());

		/** controle para exclusao de um item de consignado **/
		if (Flag.equals("E")) {

			/** A exclusao deve agir de acordo com a opcao selecionada anteriormente **/
			if (BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 2) {

				// Links of this order and product, narrowed by grade and serial when those are
				// set.
				Cursor curConsig = BeeUtils.getCursor(cnt, "select * from PEDIDOITEMCONSIG where pedido=" + cPedPedido + " and ITEM=" + cCodigoProdClick
						+ ((cIdItemGrade > 0) ? " AND ID_ITEMGRADE = " + this.cIdItemGrade : "")
						+ ((cIdItemSerial > 0) ? " AND ID_ITEMSERIAL = " + cIdItemSerial : ""), db_r3);

				// One update per link, each restoring its quantity to the source line it came
				// from.
				while (!curConsig.isAfterLast()) {

					SQL.delete(0, SQL.length());

					/** Coloca o saldo do item consignado novamente **/
					SQL.append(" update pedidoitem set ");
					// Gives back to the source consignment line the quantity this sale had taken
					// from it, finding that line through the pedido whose id_pedido_ext matches
					// PEDIDOORIGEM and its PEDIDOITEMORIGEM.
					SQL.append(" SALDO = (SALDO + " + BeeUtils.getCursorStr(curConsig, "QTDE") + ") ");
					SQL.append(" where PEDIDO = (select pedido from pedido where id_pedido_ext = " + BeeUtils.getCursorStr(curConsig, "PEDIDOORIGEM") + ") ");
					SQL.append(" and   CODIGO = " + BeeUtils.getCursorStr(curConsig, "ITEM"));
					SQL.append(" and   ID_PEDIDOITEM = " + BeeUtils.getCursorStr(curConsig, "PEDIDOITEMORIGEM"));
					
					// Grade and serial filters are added only when the link carries them.
					if (BeeUtils.getCursorInt(curConsig, "ID_ITEMGRADE") > 0) {
						SQL.append(" and   ID_ITEMGRADE = " + BeeUtils.getCursorStr(curConsig, "ID_ITEMGRADE"));
					}
					
					if (BeeUtils.getCursorInt(curConsig, "ID_ITEMSERIAL") > 0) {
						SQL.append(" and   ID_ITEMSERIAL = " + BeeUtils.getCursorStr(curConsig, "ID_ITEMSERIAL"));
					}
					
					db_r3.execSQL(SQL.toString());

					curConsig.moveToNext();
				}
				curConsig.close();

				/** E deleta do consignado **/
				db_r3.delete("PEDIDOITEMCONSIG", "pedido=" + cPedPedido + " and item=" + cCodigoProdClick + (((this.cIdItemGrade > 0) ? " AND ID_ITEMGRADE = " + this.cIdItemGrade
						: "")) + ((cIdItemSerial > 0) ? " AND ID_ITEMSERIAL = " + cIdItemSerial : ""), null);
			}
		}
		/**
		 * controle para de incluir o item para pagamento de algum consgnado
		 **/
		else {

			// Settlement path: walks the customer's CSG lines of this product with positive SALDO
			// in cursor order, taking what is needed from each.
			if (BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 2) {

				SQL.delete(0, SQL.length());
				SQL.append(" select ");
				SQL.append("  pi.PEDIDO ");
				SQL.append(" ,pi.CODIGO ");
				SQL.append(" ,pi.QTDE ");
				SQL.append(" ,pi.SALDO ");
				SQL.append(" ,pi.VALOR ");
				SQL.append(" ,pi.ID_ITEMGRADE ");
				SQL.append(" ,pi.ID_ITEMSERIAL ");
				SQL.append(" ,pi.ID_PEDIDOITEM ");
				SQL.append(" ,p.ID_PEDIDO_EXT ");
				SQL.append(" from pedido p ");
				SQL.append(" left join pedidoitem pi on (pi.PEDIDO = p.PEDIDO) ");
				SQL.append(" where p.FLTIPOPED = 'CSG' ");
				SQL.append(" AND   p.CLIENTE = " + cPedCliente);
				SQL.append(" AND   pi.CODIGO = " + cItemCodigo);
				
				if (this.cIdItemGrade > 0){
					SQL.append(" AND   pi.ID_ITEMGRADE = " + cIdItemGrade);
				}
				
				if (cIdItemSerial > 0){
					SQL.append(" AND   pi.ID_ITEMSERIAL = " + cIdItemSerial);
				}
				
				// Only lines that still have balance are read, so an exhausted line is never
				// linked again.
				SQL.append(" AND   pi.SALDO > 0 ");

				Cursor curConsig = BeeUtils.getCursor(cnt, SQL, db_r3);

				// nAdd is the quantity taken so far.
				float nAdd = 0f;
				float nSaldo;
				float nSaldoAux;

				while (!curConsig.isAfterLast()) {

					nSaldo 	= BeeUtils.getCursorFloat(cnt, curConsig, "SALDO");
					// nSaldoAux is what would remain on this source line after taking the missing
					// quantity: needing 5 from lines of 3 and 4, the first gives 3 (aux −2, left
					// 0), the second gives 2 (aux 2, left 2), and the loop stops.
					nSaldoAux = (nSaldo - (BeeUtils.stringToFloatUSA(cItemQtde) - nAdd));
					
					// When the line holds more than the quantity still missing, nSaldo is reused
					// as the amount taken, so the insert below records that remainder instead of
					// the line balance.
					if (!(nSaldoAux <= 0)) {

						nSaldo = BeeUtils.stringToFloatUSA(cItemQtde) - nAdd;
						nAdd = BeeUtils.stringToFloatUSA(cItemQtde);
						
					} else {
						
						nAdd += nSaldo;
					}

					SQL.delete(0, SQL.length());
					SQL.append("INSERT INTO PEDIDOITEMCONSIG (");
					SQL.append("PEDIDO");
					SQL.append(",ID_PEDIDOITEM");
					SQL.append(",PEDIDOORIGEM");
					SQL.append(",PEDIDOITEMORIGEM");
					SQL.append(",ITEM");
					SQL.append(",ID_ITEMGRADE");
					SQL.append(",ID_ITEMSERIAL");
					SQL.append(",QTDE");
					SQL.append(",VALOR");
					SQL.append(") VALUES ( ");
					SQL.append(cPedPedido);
					SQL.append("," + cIdPedidoItem);
					SQL.append("," + BeeUtils.getCursorInt(curConsig, "ID_PEDIDO_EXT"));
					SQL.append("," + BeeUtils.getCursorInt(curConsig, "ID_PEDIDOITEM"));
					SQL.append("," + BeeUtils.getCursorInt(curConsig, "CODIGO"));
					SQL.append("," + BeeUtils.getCursorInt(curConsig, "ID_ITEMGRADE"));
					SQL.append("," + BeeUtils.getCursorInt(curConsig, "ID_ITEMSERIAL"));
					SQL.append("," + String.valueOf(nSaldo));
					SQL.append("," + BeeUtils.getCursorStr(curConsig, "VALOR"));
					SQL.append(");");

					db_r3.execSQL(SQL.toString());

					// Atualiza o saldo no item consignado
					SQL.delete(0, SQL.length());
					SQL.append(" update pedidoitem set ");
					// A used-up line is set to 0; a partly used one keeps nSaldoAux.
					SQL.append(" SALDO = " + ((nSaldoAux <= 0) ? "0" : nSaldoAux));
					SQL.append(" where PEDIDO = " + BeeUtils.getCursorStr(curConsig, "PEDIDO"));
					SQL.append(" and   ID_PEDIDOITEM = " + BeeUtils.getCursorStr(curConsig, "ID_PEDIDOITEM"));
					
					db_r3.execSQL(SQL.toString());

					// The float comparison holds because nAdd is assigned exactly the parsed
					// quantity once the need is covered.
					if (nAdd == BeeUtils.stringToFloatUSA(cItemQtde)) {
						break;
					}

					curConsig.moveToNext();
				}
				curConsig.close();
			}
		}
	}

	/**
	 * Saving is blocked only when details are required by the company, were not marked as entered
	 * here, and no ESTUFADETALHES row with a positive CODIGO exists.
	 */
	public boolean verificaInformouDetalhes(){
		
		/** Verifica se ainda nao esta com os detalhes preenchidos **/
		if(!bolInformouDetalhes && bolUtilizaDetalhesEstufa && !jaInformadoDetalhesEstufa()){

			mostraMsg("Aviso", "Para gravar o item no pedido você precisa informar os detalhes");
			return false;
		}
		else
		{
			return true;
		}
	}


	/**
	 * Grava o pedido e o item atual e atualiza os totais do pedido.
	 *
	 * @param manterTela se verdadeiro, permanece na tela após a gravação
	 */
	public void  finalizaGravacaoPedido(Boolean manterTela) {
		// The header is written first, then the old line is deleted and reinserted with a new id,
		// then grade lines and header totals are refreshed; any exception shows and logs the
		// message and leaves the screen open.
		StringBuilder squery  = new StringBuilder();
		 util erroUtil = new util();

		 try {
			 	// No PEDIDO row means a new order: the header is inserted with zero totals;
			 	// otherwise the header fields are updated.
			 	Cursor   c = db_r3.rawQuery("select * from PEDIDO where pedido=" + cPedPedido, null);

				//Verifica se é inserção
				if (c.isAfterLast()) {
			 	        squery.append("INSERT INTO PEDIDO( "   );
			 	        squery.append(" PEDIDO "               );
			 	        squery.append(",REGISTRO "             );
			 	        squery.append(",CLIENTE "              );
			 	        squery.append(",NOME "                 );
			 	        squery.append(",ESPECIE "              );
			 	        squery.append(",CONDICAO "             );
			 	        squery.append(",OBSV1 "                );
			 	        squery.append(",OBSV2 "                );
			 	        squery.append(",TRANSMITIR "           );
			 	        squery.append(",DATA "                 );
			 	        squery.append(",HORA "                 );
			 	        squery.append(",SITUACAO "             );
			 	        squery.append(",TROCA "                );
			 	        squery.append(",TIPOPED "              );
			 	        squery.append(",FLTIPOPED "            );
			 	        squery.append(",NRNOTA "               );
			 	        squery.append(",PERCDESC_DOC "         );
			 	        squery.append(",VLRDESC_DOC "          );
			 	        squery.append(",PERCDESC "             );
			 	        squery.append(",VLRDESC "              );
			 	        squery.append(",PERCACRE "             );
			 	        squery.append(",VLRACRE "              );
			 	        squery.append(",VLRLIQUIDO "           );
			 	        squery.append(",ENVIAR "               );
			 	        squery.append(",DATAENTREGA "          );
			 	        squery.append(",GPSLATITUDE "          );
			 	        squery.append(",GPSLONGITUDE "         );
			 	        squery.append(",GPSPRECISAO "          );
			 	        squery.append(",IMPRESSO "             );
			 	        squery.append(",OPCAOSELECIONADA "     );
			 	        squery.append(",FL_STATUS "            );
			 	        squery.append(",FL_DEVOLUCAO "         );
			 	        squery.append(",EMPRESA "              );
			 	        squery.append(",ID_DOC "               );
			 	        squery.append(",FL_DOC "               );
			 	        squery.append(",FL_ENVEMAIL "          );
			 	        squery.append(",FL_SERVICO "           );
						// ID_BEM is added to both the column list and the value list only when
						// positive, keeping the two lists aligned.
						if(BeeUtils.getExtrasInt(extras, "ID_BEM") > 0) squery.append(",ID_BEM "  );
			 	        squery.append(",FL_PARCELAMENTO_PROPRIO "   );
			 	        squery.append(",FL_CREDITO "                );
			 	        squery.append(",FL_NEOGRID "                );
			 	        squery.append(",PE_FLEX_BONIFICACAO "       );
			 	        squery.append(",VL_DESCONTO_BOLETO "        );
			 	        squery.append(") VALUES( "   );
			 	        squery.append(cPedPedido     );
			 	        squery.append(","    + cPedPedido     );
			 	        squery.append(","    + cPedCliente    );
			 	        // Quotes in the customer name become spaces, while quotes in the
			 	        // observations are doubled so the text keeps them.
			 	        squery.append(",'"   + cPedNome.replace("'", " "));
			 	        // CSG documents are written with species CART and condition 90 whatever
			 	        // was chosen.
			 	        squery.append( "','" +( cTipoDoc.equals("CSG") ? "CART" : cPedEspecie));
			 	        squery.append( "','" +( cTipoDoc.equals("CSG") ? "90" : cPedCondicao ));
			 	        squery.append( "','" + cPedObsv1.replace("'", "''"));
			 	        squery.append( "','" + cPedObsv2.replace("'", "''"));
			 	        squery.append( "',0"  );
			 	        squery.append( ",'" + BeeUtils.GetDataFormatada());
			 	        squery.append( "','" + BeeUtils.GetHoraFormatadaHM());
			 	        squery.append( "',0" );
			 	        squery.append( ",'N'" );
			 	        squery.append( ",'"   + cTipoPed);
			 	        squery.append( "','"   + cTipoDoc);
			 	        squery.append( "','"  + cNrNota );
			 	        squery.append( "',0" );
			 	        squery.append( ",0"  );
			 	        squery.append( ",0" );
			 	        squery.append( ",0" );
			 	        squery.append( ",0"  );
			 	        squery.append( ",0"   );
			 	        squery.append( ",0"   );
			 	        // ENVIAR starts as 'S' on a new header.
			 	        squery.append( ",'S" );
			 	        squery.append( "','"  + cDataEntrega );
			 	        squery.append( "','"  + cGPSLatitude );
			 	        squery.append( "','"  + cGPSLongitude );
			 	        squery.append( "','"  + cGPSPrecisao);
			 	        squery.append( "','N'" );
		 	        	squery.append( ","+ BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA"));
			 	        squery.append( ",'A'" );
			 	        squery.append( ",'N'" );
			 	        squery.append( ",0"+ BeeUtils.getExtrasInt(extras, "ID_EMPRESA") );
			 	        squery.append( ","+ BeeUtils.getExtrasInt(extras, "ID_DOC"));		
			 	        squery.append( ",'"+ BeeUtils.getExtrasStr(extras, "FL_DOC") +"' " );				 	        
			 	        squery.append( ",'S' ");
			 	        squery.append( ",'"+ ( BeeUtils.getExtrasStr(extras, "flTipoItem").equals("S") ? 'S' : 'N') +"' ");
						if(BeeUtils.getExtrasInt(extras, "ID_BEM") > 0) squery.append( ",0"+ BeeUtils.getExtrasInt(extras, "ID_BEM") +" ");
						squery.append( ",'" + BeeUtils.getExtrasStr(extras, "FL_PARCELAMENTO_PROPRIO") +"' " );
						squery.append( ",'" + BeeUtils.getExtrasStr(extras, "FL_CREDITO") +"' " );
						squery.append( ",'" + BeeUtils.getExtrasStr(extras, "FL_NEOGRID") +"' " );
						squery.append( ",'" + BeeUtils.getExtrasStr(extras, "PE_FLEX_BONIFICACAO") +"' " );
						squery.append( ",'" + BeeUtils.getExtrasStr(extras, "VL_DESCONTO_BOLETO") +"' " );
			 	        squery.append( ")" );
			 	        
			 	        db_r3.execSQL(squery.toString());
				}else{
					  c.moveToFirst();
					  // cPedidoExt is refreshed from the stored row because the exchange branch
					  // below and the line insert depend on it.
					  this.cPedidoExt = String.valueOf(BeeUtils.getCursorInt(c, "ID_PEDIDO_EXT"));
					  
					  // An empty flag or "Enviar" becomes "S" before the update.
					  if (this.cEnviar.equals("") || this.cEnviar.equals("Enviar")) this.cEnviar = "S";

					  squery.append("UPDATE PEDIDO SET ");
							  
		     		  // A synced exchange only updates type, company, document, option 4 and the
		     		  // asset; name, terms and notes stay as stored.
		     		  if (cTipoDoc.equals("TRC") && Integer.valueOf(cPedidoExt) > 0) {
		     			         squery.append(" TIPOPED         = '" + cTipoPed+"' ");
		     			         squery.append(",FLTIPOPED       = '" + cTipoDoc  +"' ");
		     			         squery.append(",EMPRESA          = 0" + BeeUtils.getExtrasInt(extras, "ID_EMPRESA"));
		     			         squery.append(",OPCAOSELECIONADA = 4");
		     			         squery.append(",ID_DOC           = '" + BeeUtils.getExtrasInt(extras, "ID_DOC") + "'");				 	        
		     			         squery.append(",FL_DOC           = '" + BeeUtils.getExtrasStr(extras, "FL_DOC") + "'");
		     			         if(BeeUtils.getExtrasInt(extras, "ID_BEM") > 0) squery.append(",ID_BEM ='" + BeeUtils.getExtrasInt(extras, "ID_BEM") + "' ");
							
							  }else{
							         // Every other update rewrites the header fields from the
							         // current arguments.
							         squery.append(" REGISTRO        = " + cPedPedido);
							         squery.append(",NOME            = '" + cPedNome.replace("'", " ") + "'");
							         squery.append(",ESPECIE         = '"+ (cTipoDoc.equals("CSG") ? "CART" : cPedEspecie)+"' ");
							         squery.append(",CONDICAO        = '"+ ( cTipoDoc.equals("CSG") ? "90" : cPedCondicao )+"' ");
							         squery.append(",SITUACAO        = 0 ");
							         squery.append(",TROCA           = 'N'");							 
							         squery.append(",CONDICAO        = '"+ ( cTipoDoc.equals("CSG") ? "90" : cPedCondicao )+"' ");
							         squery.append(",NRNOTA          = '" + cNrNota      + "' ");
							         squery.append(",TIPOPED         = '" + cTipoPed     + "' ");
							         squery.append(",FLTIPOPED       = '" + cTipoDoc     + "' ");
							         squery.append(",OBSV1           = '" + cPedObsv1.replace("'", "''")    + "' ");
							         squery.append(",OBSV2           = '" + cPedObsv2.replace("'", "''")    + "' ");
							         squery.append(",DATAENTREGA     = '" + cDataEntrega + "' ");
							         squery.append(",EMPRESA         = 0" + BeeUtils.getExtrasInt(extras, "ID_EMPRESA"));
							         squery.append(",ID_DOC          = " + BeeUtils.getExtrasInt(extras, "ID_DOC"));
							         squery.append(",FL_DOC          = '" + BeeUtils.getExtrasStr(extras, "FL_DOC" ) +"' ");
							         if(BeeUtils.getExtrasInt(extras, "ID_BEM") > 0) squery.append(",ID_BEM      = '" + BeeUtils.getExtrasInt(extras, "ID_BEM" ) +"' ");
		     			         	 squery.append(",OPCAOSELECIONADA= "+ BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA"));
							}
					         
					        // nullIf turns "0" into NULL so coalesce keeps the stored coordinates
					        // when none were captured.
					        squery.append(",GPSLATITUDE  = coalesce(nullIf('" + cGPSLatitude  +"','0'), GPSLATITUDE) " );
					        squery.append(",GPSLONGITUDE = coalesce(nullIf('" + cGPSLongitude +"','0'), GPSLONGITUDE) " );
					        squery.append(",GPSPRECISAO  = coalesce(nullIf('" + cGPSPrecisao  +"','0'), GPSPRECISAO) " );
					        squery.append(",ENVIAR       = '" + cEnviar+"' ");
							squery.append(" where pedido = " + cPedPedido);
		     		  db_r3.execSQL(squery.toString());
					  }

					  c.close();



						// Blocos de inserção / alteração dos dados do Pedido
						lPedidoVer = true;

						// Quantity and price are read back from the button texts, so the saved
						// text matches what was shown.
						cItemQtde = BeeUtils.formataValorDecimalPonto(btnQuantidadeAtual.getText().toString());
						cItemValor = BeeUtils.formataValorDecimalPonto(btnValorAtual.getText().toString());
						
						// The normal price goes through the number format and back to a dot
						// decimal.
						cValorNormal = BeeUtils.formataValorDecimalPonto(BeeUtils.formataNumero(nValorNormal));
						cEspecialDescricao = edtDescricaoEspecial.getText().toString();
						
						// A zero package factor is saved as 1.
						if (nItemQE == 0) nItemQE = 1;
						
						StringBuilder sql = new StringBuilder();
						
						// Consignment links are removed before the delete and rebuilt after the
						// reinsert, so the restored balance is taken again for the new quantity.
						controlaConsignado( "E" );
						
						//Remove o item anterior antes de regravá-lo.
						sql.delete(0, sql.length());
						// Deletes the previous row of this product, by unit, grade and serial when
						// set, before the new one is written.
						sql.append( " DELETE FROM PEDIDOITEM WHERE PEDIDO = ");
						sql.append(cPedPedido );
						sql.append(" AND CODIGO = " );
						sql.append(cCodigoProdClick );
						sql.append(!BeeUtils.verificaVazio(cItemUnidade) ?  
								   " AND UNIDADE = '" + cItemUnidade + "' "  : "");
						sql.append(cIdItemGrade  > 0 ? 
								   " AND ID_ITEMGRADE = " + cIdItemGrade : "");
						sql.append(cIdItemSerial > 0 ? 
								   " AND ID_ITEMSERIAL = " + cIdItemSerial : "");

						
						// The new line id that follows is the order's highest ID_PEDIDOITEM + 1;
						// when the helper returns its default "0", the line becomes 1.
						db_r3.execSQL( sql.toString());
						
						//Coleta o próximo id do item de pedido.
				 		cIdPedidoItem = Integer.valueOf(BeeUtils.getSqlParamStr("select max(id_pedidoitem) + 1 as id "
				 										  					 + "  from pedidoitem "
				 										  					 + " where PEDIDO = " + cPedPedido
				 										  					, "id"
				 										  					, db_r3 
				 										  					, "0"));
				 		
				 		//Caso seja 0 já define como primeiro item se não utiliza o retorno da coluna id_pedidoitem + 1.
				 		cIdPedidoItem = cIdPedidoItem == 0 ? 1 : cIdPedidoItem ;
						
				 		
						// Runs after the id is known, so the new links point at the reinserted
						// line.
						controlaConsignado( "" );
						
						
						//Atualiza a devolução
						if (cTipoDoc.equals("TRC") && Integer.valueOf(cPedidoExt) > 0) {
							
							// Synced exchange: the origin line (extras PEDIDOITEM) gets the
							// returned quantity QTDTROCA and is linked to the external order.
							sql.delete(0, sql.length());
							sql.append( " UPDATE PEDIDOITEM SET ");
			
							//atualiza o item retorno por item que foi devolvido pela venda
							sql.append( "  QT_DEVOLVIDO = " + BeeUtils.getExtrasFloat(extras, "QTDTROCA"));
							sql.append( " ,ID_PEDIDO_ORIGEM = " + cPedidoExt);
							sql.append( " ,ID_PEDIDO_ITEM_ORIGEM = " + BeeUtils.getExtrasInt(extras, "PEDIDOITEM"));
							sql.append( " ,FL_TROCA = 'N' " );
							sql.append( " where PEDIDO = " + cPedPedido );
							sql.append( " and ID_PEDIDOITEM = " + BeeUtils.getExtrasInt(extras, "PEDIDOITEM"));
							
							db_r3.execSQL( sql.toString());
			
							sql.delete(0, sql.length());
						}
						
						
						//Se está sendo feita a edição então seleciona o ID do Item original
						//para que este seja alterado o item do pedido o qual está sendo alterado.
						String pedido_item = BeeUtils.getExtrasBol(extras, "EDITANDOITEM") ?
											 BeeUtils.getExtrasStr(extras, "PEDIDOITEMORIGEM") :
											 BeeUtils.getExtrasStr(extras, "PEDIDOITEM");
						
						// An origin id that is empty, non-numeric or not positive is written as
						// SQL null; the item type must be one character, otherwise "P".
						String flTipoItemProduto = BeeUtils.getExtrasStr(extras, "flTipoItem"); 
						
						
						
						//Sem item de origem válido grava null.
						pedido_item = pedido_item.isEmpty() 
										|| BeeUtils.verificaSeInteiroERetorna(pedido_item) <= 0
											? "null" 
											: pedido_item;
						
						flTipoItemProduto = flTipoItemProduto.isEmpty() 
											|| flTipoItemProduto.length() != 1 ?
											"P" : flTipoItemProduto;
						
						/*CONTROLE PARA GRAVAÇÃO DO ITEM DO PEDIDO*/
						sql.delete(0, sql.length());

						// Column order here must match the value order below; values are written
						// as quoted text except the company, the origin item, the profile percent
						// and the commission.
						sql.append( " INSERT INTO PEDIDOITEM ( " )
						.append(  "  PEDIDO "                            )
						.append(  " ,REGISTRO "                          )
						.append(  " ,ID_PEDIDOITEM "                     )
						.append(  " ,EMPRESA "                           )
						.append(  " ,TROCA "                             )
						.append(  " ,CLIENTE "                           )
						.append(  " ,NOME "                              )
						.append(  " ,ESPECIE "                           )
						.append(  " ,CONDICAO "                          )
						.append(  " ,OBSV1 "                             )
						.append(  " ,OBSV2 "                             )
						.append(  " ,CODIGO "                            )
						.append(  " ,DESCRICAO "                         ) 
						.append(  " ,DESCRICAOGRADE "                    )							
						.append(  " ,ESPECIAL "                          )							
						.append(  " ,UNIDADE "                           )
						.append(  " ,EMBALAGEM "                         )
						.append(  " ,QE,QTDE "                           )
						.append(  " ,VLRNORMAL "                         )
						.append(  " ,VLRNORMAL_METRAGEM "                )
						.append(  " ,VLRMETRAGEM "                       )
						.append(  " ,VLRDESC "                           )
						.append(  " ,PERCDESC "                          )
						.append(  " ,QEC "                               )
						.append(  " ,VALOR "                             )
						.append(  " ,VLRFRETE "                          )
						.append(  " ,ID_LOCALESTOQUE "                   )
						.append(  " ,ID_ITEMGRADE "                      )
						.append(  " ,ID_ITEMSERIAL "                     )
						.append(  " ,ID_CODIGOBARRAS_SERIAL "            )
						.append(  " ,ID_PEDIDO_ORIGEM "                  )
						.append(  " ,ID_PEDIDO_ITEM_ORIGEM "             )
						.append(  " ,ID_TABELAPRECO "                    )
						.append(  " ,SALDO "                             )
						.append(  " ,FL_TROCA "                          )
						.append(  " ,QT_DEVOLVIDO "                      )
						.append(  " ,FL_TIPOITEM "                       )
						.append(  " ,DS_OBSERVACAO "                     )
						.append(  " ,FL_FAIXA_DESCONTO "                 )
						.append(  " ,PERCDESC_PERFIL "                   )
						.append(  " ,PE_COMISSAO "                       )
						.append(  " ,ID_CODIGOBARRAS "                   )
						.append(  " ,PE_DESCONTO_TAB_PRECO "             )
						.append(  " ) VALUES ( " 
								
						).append("'" + cPedPedido                                              
								
						).append("','" + cPedPedido                                             
								                                                               
						).append("','" + cIdPedidoItem                                         
						
						).append("',0" + BeeUtils.getExtrasInt(extras, "ID_EMPRESA")
								
						).append(",'N"                                                     
								                                                                  
						).append("','" + cPedCliente                                           
								
						).append("','" + cPedNome.replace("'", " ")                            
								                                                                  
						).append("','" + cPedEspecie                                           
								                                                               
						).append("','" + cPedCondicao                                          
								                                                               
						).append("','" + cPedObsv1.replace("'", "''")
								
						).append("','" + cPedObsv2.replace("'", "''")
								
						).append("','" + cItemCodigo
								 
						).append("','" + cItemDescricao.replace("'", " "));
						
						
						// A null grade description is stored as empty text.
						if(cGradeDescricao == null) cGradeDescricao = "";
						
						
						// The special description is stored only when the product uses one; for
						// OFE documents the offer table replaces the price table, SALDO equals the
						// quantity only for CSG lines, and FL_TROCA is S only for synced
						// exchanges.
						sql.append("','" + cGradeDescricao.replace("'", " ")
								  ).append("','" + (bolUtilizaDescricaoEspecial ? 
										  			cEspecialDescricao.replace("'", " ") :
										  		    "" )   
						
						).append("','" + cItemUnidade 
						
						).append("','" + cItemEmbalagem
						
						).append("','" + cItemQE                                            
								                                                                  
						).append("','" + cItemQtde                                            
								                                                                 
						).append("','" + nValorNormal
						
					    ).append("','" + nValorNormalMetragem
					    
					    ).append("','" + nMetragem
					    
					    ).append("','" + nDescVlr                                         
					    
					    ).append("','" + nDescPerc        
								                                                               
						).append("','" + BeeUtils.formataValorDecimalPonto(Float.toString(nItemQE))                             
								                                                               
						).append("','" + nValorItem                                           
								    
						).append("','" + BeeUtils.formataValorDecimalPonto(btnFreteAtual.getText().toString())       
								                                                               
						).append("','" + cIdLocalEstoque                                       
								                                                               
						).append("','" + cIdItemGrade                                          
								
						).append("','" + cIdItemSerial                                          
								
						).append("','" + cIdBarraSerial                                          
								
						).append("','" + cPedidoExt
											
						).append("'," +  pedido_item								 

						).append(",'" + (cTipoDoc.equals("OFE") && cTabelaPrecoOferta > 0 ? cTabelaPrecoOferta : cTabelaPreco) 

						).append("','" + (cTipoDoc.equals("CSG") ? cItemQtde : 0)

						).append("','" + (cTipoDoc.equals("TRC") && Integer.valueOf(cPedidoExt) > 0 ? "S" : "N")

						).append("','" + (cTipoDoc.equals("TRC") ? String.valueOf(BeeUtils.getExtrasFloat(extras, "QTDTROCA")) : "0")
								
						).append("','" + flTipoItemProduto

						).append("','" + txtObservacao.getText().toString().replace("'", " ")

						).append("','" + cUsouFaixaDesconto

						).append("'," + (BeeTnc.isComprePronto() ? nDescPerc_PerfilDesconto : -1.0)

						).append("," + (BeeUtils.comissaoEspecifica() ? nComissaoAtual : "null")
								                                                               
						).append(",'" + (cCodigoBarras != null ? cCodigoBarras.replace("'", " ") : "")+ "'"

						).append(",'" + mLimitePercentualDescontoTabPreco + "'"						
						
						).append(")");						

						// Freight is taken from the freight button text rather than from
						// nValorFrete.
						db_r3.execSQL(sql.toString());	
							
		                //Finaliza a atualização do desconto via faixa.
		                atualizaDescontoFaixaItensGrade();
						

					 // Same header total formula as in beforeFinalizaGravacaoPedido: sum of VALOR
					 // × QTDE, minus header discount, plus header surcharge.
					 db_r3.execSQL("update PEDIDO set VLRITENS = (select sum(VALOR * QTDE) from PEDIDOITEM where PEDIDO = " 
							 + cPedPedido + "), VLRLIQUIDO = ((select sum(VALOR * QTDE) from PEDIDOITEM where PEDIDO = " 
							 + cPedPedido + ") - VLRDESC + VLRACRE) where PEDIDO = " + cPedPedido);
			

					 // Creates an inactive details row when details are used and none exists yet.
					 InsereDetalhesItem();
					 
					 
					// Guarda o resultado no Intent
					 IntentGrava.putExtra("QTDE", nQtdeItem);
					 IntentGrava.putExtra("VLR",  (float)nValorItem );
					
					// Envia resultado de volta
					setResult(100, IntentGrava);
					        
					// Volta à tela anterior
					if(!manterTela) fragmentoVoltar();

				} catch (Exception ex) {
					// Any failure in the sequence above stops it where it is; earlier statements
					// stay applied.
					ex.printStackTrace();
					String msg = "*** MENSAGEM DE ERRO *** " + ex.getMessage();

					mostraMsg("SQL ERR", msg.toString());

					erroUtil.SaveErrMensagem(msg);
					Log.i("MSG", msg);
				} 
			}	

    /** Atualiza descontos de faixas preço, para os itens que utilizam grade **/
    public void atualizaDescontoFaixaItensGrade(){
        // Pushes nDescPerc to every other grade line of this product, recomputing each amount and
        // price from its own VLRNORMAL rounded to two places: normal 12.00 at 5 % gives VLRDESC
        // 0.60 and VALOR 11.40.
        if (this.bolAtualizaItemGrade) {
            Cursor qrItemPed = null;
            try {
                StringBuilder sql = new StringBuilder();
                sql.append("select pi.* from pedidoitem pi ");
                sql.append(" where pi.pedido = 0").append(this.cPedPedido);
                sql.append(" and pi.codigo = 0").append(this.cItemCodigo);
                sql.append(" and pi.id_itemgrade > 0 and pi.id_itemgrade <> ").append(this.cIdItemGrade);

                qrItemPed = BeeUtils.getCursor(sql.toString(), this.db_r3);
                if (BeeUtils.getCursorValido(qrItemPed)) {
                    qrItemPed.moveToFirst();
                    while (!qrItemPed.isAfterLast()) {
                        // FL_FAIXA_DESCONTO is copied too, so the next evaluation of those lines
                        // knows a band was used.
                        String sSQL = "update pedidoitem" +
                                " set  PERCDESC = " + this.nDescPerc +
                                " ,VLRDESC = round(VLRNORMAL * (" + this.nDescPerc + " / 100), 2) " +
                                " ,VALOR = round(VLRNORMAL - (VLRNORMAL * (" + this.nDescPerc + " / 100)), 2) " +
                                " ,FL_FAIXA_DESCONTO = '" + this.cUsouFaixaDesconto + "'" +
                                "where pedido=" + this.cPedPedido + " and codigo=" + this.cItemCodigo +
                                 " AND ID_ITEMGRADE = " + BeeUtils.getCursorInt(qrItemPed, "ID_ITEMGRADE");

                        this.db_r3.execSQL("" + sSQL);
                        qrItemPed.moveToNext();
                    }
                }
            } finally {
                BeeUtils.closeCursor(qrItemPed);
            }
        }
    }

    /**
     * Entry point for saving: rejects a zero quantity, completes the price table, checks balance
     * unless the document is EXP, then either starts a GPS capture or continues to
     * beforeFinalizaGravacaoPedido; pedCons suppresses the stock message and keeps the screen
     * open.
     */
    public void gravarItem(boolean pedCons){

         // Zero or negative quantities never reach the database.
         if (nQtdeItem <= 0) {
             mostraMsg("QTDE", "Qtde deve ser maior que zero!");
             return;
         }

         //Verifica se o item tem tabela de preço
         Cursor qrTabelaPrecoProduto = null;

         // A missing price table is read from PRODUTOS, together with the offer table.
         if (this.cTabelaPreco == 0) {
            qrTabelaPrecoProduto =  BeeUtils.getCursor("select ID_TABELA_PRECO, ID_TABELA_PRECO_OFERTA from produtos where codigo = " + this.cItemCodigo, this.db_r3Att);
            this.cTabelaPreco = BeeUtils.getCursorInt(qrTabelaPrecoProduto,"ID_TABELA_PRECO");
            this.cTabelaPrecoOferta = BeeUtils.getCursorInt(qrTabelaPrecoProduto,"ID_TABELA_PRECO_OFERTA");

            BeeUtils.closeCursor(qrTabelaPrecoProduto);
        }

         if (!cTipoDoc.equals("EXP")) {
             // Option 2 (consignment settlement): the quantity may not exceed the customer's
             // consignment balance.
             if (BeeUtils.getExtrasInt(this.extras,"OPCAOSELECIONADA") == 2) {
                 StringBuilder sql = new StringBuilder();

                 sql.append(" select ");
                 sql.append("  sum(pi.QTDE) as QTDE ");
                 sql.append(" ,sum(pi.SALDO) as SALDO ");
                 sql.append(" ,sum(pi.qt_devolvido) as DEVOL ");
                 // QTDC is the quantity already linked to consignment for this variant, added back
                 // because a re-saved line releases its own links first.
                 sql.append(" ,(select sum(QTDE) from PEDIDOITEMCONSIG pc where pc.ITEM = pi.codigo and pc.ID_ITEMGRADE = pi.id_itemgrade and pc.ID_ITEMSERIAL = pi.id_itemserial) as QTDC");
                 sql.append(" from pedido p ");
                 sql.append(" left join pedidoitem pi on (pi.PEDIDO = p.PEDIDO) ");
                 sql.append(" where p.FLTIPOPED = 'CSG' ");
                 sql.append(" and   p.FL_STATUS <> 'A' ");
                 sql.append(" and   p.CLIENTE = " + cPedCliente);
                 sql.append(" and   pi.CODIGO = " + cCodigoProdClick);
                 if (cIdItemGrade > 0)
                     sql.append(" and   pi.ID_ITEMGRADE = " + cIdItemGrade);
                 if (cIdItemSerial > 0)
                     sql.append(" and   pi.ID_ITEMSERIAL = " + cIdItemSerial);

                 Cursor qrTotCSG =  BeeUtils.getCursor(sql, this.db_r3);

                 float nSaldoCSG = 0;
                 float nTotQtdeCSG = 0;
                 float nQtdeConsignada = 0;
                 if (qrTotCSG != null) {
                     nSaldoCSG = BeeUtils.getCursorFloat(qrTotCSG, "SALDO");
                     nQtdeConsignada = BeeUtils.getCursorFloat(qrTotCSG, "QTDC");

                     // Available = SALDO of the customer's CSG lines not in status A plus QTDC.
                     nTotQtdeCSG = nSaldoCSG + nQtdeConsignada;

                     qrTotCSG.close();
                 }

                 // Going over the balance blocks the save only when balance control is on
                 // (argument CTRLSALDO or the local setting).
                 if (this.nQtdeItem > nTotQtdeCSG) {
                     if (BeeUtils.getExtrasBol(this.extras, "CTRLSALDO") || cSaldoPed.equals("S")) {
                          mostraMsg("SALDO", "Quantidade informada irá ultrapassar o saldo!");
                         return;
                    }
                 }
            } else {


                // Stock check for other options, only with balance control on and not for budgets.
                if ((cSaldoPed.equals("S") || BeeUtils.getExtrasBol(extras,"CTRLSALDO")) && tipoOrcamento == false) {

                    BeeUtils.closeCursor(qrTabelaPrecoProduto);

                    // The list of document types that reserve stock is built once and kept in
                    // cTipoPed_select.
                    if (this.cTipoPed_select == "") {

                        Cursor rsEmpDoc =  BeeUtils.getCursor("select ds_descricao from EMPRESA_DOC e " +
                                "where e.id_empresa = " + BeeUtils.getExtrasInt(this.extras, "ID_EMPRESA") + " " +
                                "and e.fl_controla_saldo_estoque = 'S'", this.db_r3Att);

                        if (!rsEmpDoc.isAfterLast()) {
                            rsEmpDoc.moveToFirst();
                            while (!rsEmpDoc.isAfterLast()) {
                                if (this.cTipoPed_select != "") {
                                    this.cTipoPed_select = this.cTipoPed_select + ",";
                                }
                                this.cTipoPed_select = this.cTipoPed_select +  "'" + BeeUtils.getCursorStr(rsEmpDoc,"DS_DESCRICAO") + "'";
                                rsEmpDoc.moveToNext();
                            }
                        }
                        BeeUtils.closeCursor(rsEmpDoc);
                    }

                    // Committed quantity in base units on status-A orders of those types, for this
                    // product, grade and serial.
                    Cursor rsPedido = db_r3.rawQuery("select " +
                            "sum(pi.QTDE*QEC) as QTDE, sum(pi.SALDO) as SALDO " +
                            "from pedidoitem pi " +
                            " join pedido p on (p.pedido = pi.pedido and p.FL_STATUS = 'A' and p.tipoped in (" + this.cTipoPed_select + ")) " +
                            " where pi.codigo = 0" + cItemCodigo +
                                    (cIdItemGrade > 0 ? " AND pi.ID_ITEMGRADE = " + cIdItemGrade : "") +
                                    (cIdItemSerial > 0 ? " AND pi.ID_ITEMSERIAL = " + cIdItemSerial : "")
                            , null);

                    float nQtdeAprovada = 0;
                    float nSaldo = 0;
                    // An empty result leaves committed quantity and balance at 0.
                    if (!rsPedido.isAfterLast()) {
                        rsPedido.moveToFirst();

                        if (BeeUtils.getExtrasInt(this.extras, "OPCAOSELECIONADA") == 2){
                            nSaldo = rsPedido.getFloat(rsPedido.getColumnIndex("SALDO"));
                        } else {
                            nQtdeAprovada = rsPedido.getFloat(rsPedido.getColumnIndex("QTDE"));
                        }
                    }
                    rsPedido.close();

                    // With no balance from the query, balance = stock + quantity this line held −
                    // committed − new quantity in base units.
                    if (nSaldo == 0) {
                        float nEstoque = 0;
                        Cursor rsItem = null;

                        // Grade items read produtos_estoque filtered by stock type, location,
                        // grade and serial; other items read PRODUTOS.estoque.
                        if (this.cIdItemGrade > 0) {
                            String sSQLFiltraEstoque;
                            StringBuilder sSQL = new StringBuilder();
                            sSQL.append("select sum(qt_quantidade) as ESTOQUE\n");
                            sSQL.append("from produtos_estoque\n");
                            sSQL.append("where id_item=" + cItemCodigo + "\n");

                            sSQLFiltraEstoque =  (!this.cTipoEstoque.equals("")) ? " and fl_tipo_estoque = '" + this.cTipoEstoque + "'\n " : "";
                            sSQLFiltraEstoque += (this.cIdLocalEstoque > 0) ? " and id_local_estoque = " + this.cIdLocalEstoque + "\n" : "";
                            sSQLFiltraEstoque += (this.cIdItemGrade > 0) ?    " AND ID_ITEMGRADE = " + this.cIdItemGrade + "\n" : "";
                            sSQLFiltraEstoque += (this.cIdItemSerial > 0) ?    " AND ID_ITEMSERIAL = " + this.cIdItemSerial : "";

                            sSQL.append(sSQLFiltraEstoque);

                            rsItem = db_r3Att.rawQuery(sSQL.toString(), null);
                        } else {
                            rsItem = db_r3Att.rawQuery("select estoque from produtos where codigo=" + this.cItemCodigo, null);
                        }

                        if (!rsItem.isAfterLast()) {
                            rsItem.moveToFirst();
                            nEstoque = rsItem.getFloat(rsItem.getColumnIndex("ESTOQUE"));
                        }
                        rsItem.close();

                        // A zero package factor becomes 1 here as well.
                        if (this.nItemQE == 0) {
                            this.nItemQE = 1;
                        }

                        float nNovoItem = this.nQtdeItem * nItemQERef;
                        // Stock 50, 10 held by this line, 55 committed and 2 packages of 3 give 50
                        // + 10 − 55 − 6 = −1, which blocks the save.
                        nSaldo = (nEstoque + this.nSaldoAltera) - nQtdeAprovada - nNovoItem;
                    }

                    if (nSaldo < 0) {
                        if (BeeUtils.getExtrasBol(this.extras, "CTRLSALDO") || cSaldoPed.equals("S")) {
                             // Items whose flTipoItem is "S" skip the stock block; with pedCons
                             // the block is silent.
                             if (!BeeUtils.getExtrasStr(extras, "flTipoItem").equals("S")) {
                                 if (!pedCons) {
                                      mostraMsg("SALDO", "Quantidade informada irá ultrapassar o saldo!");
                                 }
                                 return;
                             }
                        }
                    }

                    // The details requirement is checked only on this stock path.
                    if (!verificaInformouDetalhes()) {
                        return;
                    }

                }
            }
        }

        // captura GPS
        if (utilizaGPS() && !posicaoGPSJaCaptura()) {
            // A GPS capture runs only when the company uses GPS and the order has no latitude yet;
            // LoadingTask continues the save once it has a position.
            this.bolgotLocation = false;
            loadGps = new LoadingTask();
            this.gps = new GPSTracker(PedidoItemx.this.getActivity());
            this.gps.canGetLocation();
            loadGps.execute();
        }else{
            // Without capture, pedCons decides whether the screen stays open after saving.
            beforeFinalizaGravacaoPedido(pedCons);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // The layout is attached later by the parent, so views are looked up in onActivityCreated.
        return inflater.inflate(R.layout.activity_pedidoitemx, group, false);
    }

	/**
	 * Reads the arguments, opens the databases, resolves the order number, loads the stored line
	 * or seeds a new one, applies profile limits and binds the views and listeners; every other
	 * method relies on this having run.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstance) {

		super.onActivityCreated(savedInstance);
		setInvisibleFloatingAction();

			  extras = getArguments();
			  this.xconfig = (xConfig)  extras.getSerializable("CONFIG");

			  // Automatic steps skip the action bar title because the screen stays hidden.
			  mOperacao =( BeeUtils.getExtrasBol(extras, "OPE_MENOS")|| BeeUtils.getExtrasBol(extras , "OPE_MAIS")?true:false);

			  if(!mOperacao){
				  this.setActionBarTitle("Venda", "Formar preço do item", R.drawable.ic_toolbar_venda, MainActivity.TIPO_MENU.MENU_BACK);
			  }

			  flRegraPerFilDesconto = BeeUtils.getExtrasBol(extras,"FL_REGRA_PERFILDESCONTO");
			  this.flAlteraValorSemDesconto = BeeUtils.getExtrasBol(extras,"FL_ALTERA_VALOR_SEM_DESC"); 													  
			  this.flSimulacao = BeeUtils.getExtrasBol(extras, "SIMULACAO");
			  cCodigoProdClick = BeeUtils.getExtrasStr(extras,"CCODIGOPRODCLICK");
			  // An empty product code becomes "0" so the SQL built from it keeps a number.
			  if (cCodigoProdClick.equals("")) cCodigoProdClick = "0";
			  cItemCodigo = cCodigoProdClick;
			  cNomeProdClick = (BeeUtils.getExtrasStr(extras,"CNOMEPRODCLICK"));
			  cValor1 = BeeUtils.getExtrasStr(extras,"CVALOR1");
			  cValor2 = BeeUtils.getExtrasStr(extras,"CVALOR2");
			  cDigitaPedido = BeeUtils.getExtrasStr(extras,"CDIGITAPEDIDO");
			  cPedPedido = BeeUtils.getExtrasStr(extras,"CPEDPEDIDO");
			  cPedCliente = BeeUtils.getExtrasStr(extras,"CPEDCLIENTE");
			  cTabelaPreco = BeeUtils.getExtrasInt(extras,"TABELAPRECO");
			  cPerfilDesconto = BeeUtils.getExtrasInt(extras,"ID_PERFILDESCONTO");
			  cPedNome = BeeUtils.getExtrasStr(extras,"CPEDNOME");
			  cPedEspecie = BeeUtils.getExtrasStr(extras,"CPEDESPECIE");
			  if (cPedEspecie.equals("")) cPedEspecie = "1";
			  cPedCondicao = BeeUtils.getExtrasStr(extras,"CPEDCONDICAO");
			  if (cPedCondicao.equals("")) cPedCondicao = "1";
			  cPedObsv1 = BeeUtils.getExtrasStr(extras,"CPEDOBSV1");
			  cPedObsv2 = BeeUtils.getExtrasStr(extras,"CPEDOBSV2");
			  cItemDescricao = BeeUtils.getExtrasStr(extras,"CITEMDESCRICAO");
			  cCodigoBarras = BeeUtils.getExtrasStr(extras,"CCODIGOBARRAS"); 
			  cGradeDescricao = BeeUtils.getExtrasStr(extras,"CGRADEDESCRICAO");
			  cItemUnidade = BeeUtils.getExtrasStr(extras,"CITEMUNIDADE");
			  cItemEmbalagem = BeeUtils.getExtrasStr(extras,"CITEMEMBALAGEM");
			  nItemQERef = BeeUtils.getExtrasFloat(extras,"NITEMQEREF");
			  // A missing or non-positive reference factor is treated as 1.
			  if (nItemQERef <=0.0f) 
				  nItemQERef = 1.0f;    
			  cItemQE = BeeUtils.getExtrasStr(extras,"CITEMQE"); // Quantidade embalagem (Decimal)
			  nItemQE = BeeUtils.getExtrasFloat(extras,"NITEMQE"); // Quantidade embalagem (Decimal)
			  cItemQtde = BeeUtils.getExtrasStr(extras,"CITEMQTDE");
			  cItemValor = BeeUtils.getExtrasStr(extras,"CITEMVALOR");
			  nQtdeItem = BeeUtils.getExtrasFloat(extras,"NQTDEITEM");
			  nValorItem = (BeeUtils.getExtrasFloat(extras,"NVALORITEM")).doubleValue();
			  this.nValor1Item = BeeUtils.getExtrasFloat(extras,"NVALOR1ITEM").doubleValue();
			  this.nValor2Item = BeeUtils.getExtrasFloat(extras,"NVALOR2ITEM").doubleValue();
			  nDescPerc = BeeUtils.getExtrasFloat(extras,"NDESCPERCITEM").doubleValue();
			  nDescVlr = BeeUtils.getExtrasFloat(extras,"NDESCVLRITEM").doubleValue();

			  // The argument discount is kept apart before anything recalculates it.
			  nDescPercFIXO = nDescPerc;
			  nDescVlrFIXO = nDescVlr;
			  cTipoPed = BeeUtils.getExtrasStr(extras,"CTIPOPED");
			  cTipoDoc = BeeUtils.getExtrasStr(extras,"CTIPODOC");
			  cEnviar = BeeUtils.getExtrasStr(extras, "CENVIAR"); 																		   																		  
			  cNrNota = BeeUtils.getExtrasStr(extras, "CNRNOTA"); 																		   
			  lPedidoVer = BeeUtils.getExtrasBol(extras, "LPEDIDOVER");
			  tipoOrcamento =BeeUtils.getExtrasBol(extras, "ORCAMENTO");
			  valorFrete =BeeUtils.getExtrasFloat(extras,"VLRFRETE");
			  cDataEntrega = BeeUtils.getExtrasStr(extras, "DATAENTREGA");

		// The price table limit comes from the CPERFILDESCONTO argument; a loaded line replaces it
		// with its stored PE_DESCONTO_TAB_PRECO.
		mLimitePercentualDescontoTabPreco = BeeUtils.getExtrasFloat(extras, "CPERFILDESCONTO");
			  nValorTotalPedido = BeeUtils.getExtrasDouble(extras, "VLRTOTALPEDIDO");

			  bolInformouDetalhes = BeeUtils.getExtrasBol(extras,"INFORMOUDETALHES");

			  //ADICIONA ATRIBUTO BOLEANO PARA VERIFICAR SE O USUÁRIO ESTÁ ADICIONANDO OU EDITANDO UM ITEM
			  bolEditandoItem = BeeUtils.getExtrasBol(extras,"EDITANDOITEM");

			  cIdLocalEstoque = BeeUtils.getExtrasInt(extras,"CODIGOESTOQUE");

			  //ADICIONA ATRIBUTO PARA ARMAZENAR O CÓDIGO DA GRADE DE PRODUTOS
			  cIdItemGrade = BeeUtils.getExtrasInt(extras,"CODIGOITEMGRADE");
			  cIdItemSerial = BeeUtils.getExtrasInt(extras,"CODIGOITEMSERIAL");
			  cIdBarraSerial = BeeUtils.getExtrasStr(extras,"CODIGOBARRASERIAL");

			  cIdPedidoItem = BeeUtils.getExtrasInt(extras,"CODIGOPEDIDOITEM");

			  nQtdeTroca= BeeUtils.getExtrasFloat(extras,"QTDTROCA");
			  cTipoEstoque = BeeUtils.getExtrasStr(extras, "CTIPOESTOQUE");

			  cEspecialDescricao = cItemDescricao;

			  // The argument amount is rounded to cents before use.
			  arredondaDesconto();

			  if (cItemCodigo == null) {
				  cItemCodigo = BeeUtils.getExtrasStr(extras, "CITEMCODIGO");
			  }

			  // Each of the three databases is taken from BeeDB here, so no query may run before
			  // this point.
			  db_r3Att = BeeDB.getDB3_user();
			  db_r3AttHis = BeeDB.getDB3_hist();
			  db_r3 = BeeDB.getDB3();

			  // Company setting read through BeeUtils with "S" as the value compared.
			  mPermiteDesconto = BeeUtils.getParamEmpresaBol("FL_PERMITIR_DESCONTO_ITEM", "S", db_r3Att);
			IntentGrava = getIntent();

			// Maximum commission from the argument when present, otherwise from
			// PRODUTOS.PE_COMISSAO.
			if (extras.get("PE_COMISSAO_MAX") !=null) {
				    nComissaoMax = BeeUtils.getExtrasFloat(extras, "PE_COMISSAO_MAX"); 
			  } else { //Se por algum motivo não vier o valor da comissão na tela anterior... busca no banco de dados.	
				  Cursor cursorComis = BeeUtils.getCursor("select PE_COMISSAO from PRODUTOS where codigo = "+cItemCodigo, db_r3Att);
				  nComissaoMax = BeeUtils.getCursorInt(cursorComis, "PE_COMISSAO");				   
				  BeeUtils.closeCursor(cursorComis);
			  }
			//******
			//
     	  	// Determina o pedido da venda.
			//******
				if(flSimulacao==false){
						// Outside simulation the order number is resolved and the result intent
						// prepared.
						try {
							// Armazena o pedido da venda.
							Integer nPedido = 0;
							// New order: starts from the highest existing number and steps up
							// until a number has no PEDIDO row; with 41 as highest, 41 exists and
							// 42 is taken; with no orders, 1 is taken.
							if (cPedPedido.equals("Novo")) {
								nPedido = 1;
								Cursor cr =  db_r3.rawQuery("select * from PEDIDO order by PEDIDO DESC" , null);	
								if(! cr.isAfterLast()){
									cr.moveToFirst();
									nPedido = cr.getInt(cr.getColumnIndex("PEDIDO"));
								}
								cr.close();

								// Avança até o primeiro número de pedido livre.
								boolean achou = true;
								if (nPedido > 0)
									do {
										Cursor cr1 =  db_r3.rawQuery("select * from PEDIDO where pedido=0" + Integer.toString(nPedido) , null);	
										if(! cr1.isAfterLast()){
											achou = true;	
											nPedido  = nPedido + 1;
										} else {
											achou = false;
										}
										cr1.close();
									} while (achou);
								// From here on cPedPedido holds a number instead of "Novo".
								cPedPedido = Integer.toString(nPedido);				    	
							}else{//Alteração Pedido
								BeeUtils.closeCursor(null);
								// Existing order: its external id is read for the TRC and OSE
								// paths.
								Cursor cursor = BeeUtils.getCursor("select * from pedido where pedido = 0" + cPedPedido,db_r3);
								cPedidoExt = String.valueOf(BeeUtils.getCursorInt(cursor,"ID_PEDIDO_EXT"));
								BeeUtils.closeCursor(cursor);
							} 

						} catch (Exception ex) {
							ex.getStackTrace();
						}

					// Parâmetros devolvidos à tela anterior.
					
					IntentGrava.putExtra("PEDIDO", cPedPedido); 
					IntentGrava.putExtra("VLRFRETE", valorFrete);
					IntentGrava.putExtra("VLRTOTALPEDIDO", nValorTotalPedido);
					IntentGrava.putExtra("ID_EMPRESA", BeeUtils.getExtrasInt(extras, "ID_EMPRESA"));
					
					// Result is OK for a normal edit and 100 for an automatic step, even if the
					// user leaves without saving.
					setResult(!mOperacao?Activity.RESULT_OK:100, IntentGrava);
				}

		// Determina o saldo já utilizado
		nSaldoAltera = 0;
		// Price fields start at zero so a line loaded below, or the fallback after it, fills them.
		cValorNormal = "0";
		nValorNormal = 0;
		nValorNormalMetragem = 0;
		nMetragem = 0;      

		//******
		// Monta o formulário
		//******
		cnt = getActivity();
		util util1 = new util();

		//******
		// Monta a tela
		//******
			
			boolean achouItem = false;
			// Tests the original argument, so a new order never looks for a stored line even after
			// it received a number above.
			if (!BeeUtils.getExtrasStr(extras, "CPEDPEDIDO").equals("Novo")) {  
				NumberFormat nf = NumberFormat.getCurrencyInstance();
				nf.setRoundingMode(BeeUtils.getRoundingMode());
				nf.setMinimumFractionDigits(0);
				nf.setMaximumFractionDigits(2);

				// Stored line of this product, by unit, grade and serial when set.
				String mSQL = "select * from PEDIDOITEM WHERE PEDIDO = 0" + cPedPedido + " AND  CODIGO = 0" + cItemCodigo +
						(!cItemUnidade.equals("")?" AND  UNIDADE = '"+cItemUnidade.replace("'", "''")+"' ":"")+
						(cIdItemGrade > 0 ? " AND ID_ITEMGRADE = 0"	+ cIdItemGrade : "")+
						(cIdItemSerial > 0 ? " AND ID_ITEMSERIAL = 0"	+ cIdItemSerial : "")
						;

				Cursor cr2 = BeeUtils.getCursor(mSQL, db_r3);
				// A stored line replaces the argument values with what was saved, and the screen
				// works in edit mode.
				if(cr2.getCount() > 0) {
					achouItem = true;
					
					
					cNomeProdClick = cr2.getString(cr2.getColumnIndex("DESCRICAO"));
					cGradeDescricao = cr2.getString(cr2.getColumnIndex("DESCRICAOGRADE"));
					cEspecialDescricao = cr2.getString(cr2.getColumnIndex("ESPECIAL"));
					
					// An empty stored special description falls back to the item description.
					if(BeeUtils.verificaVazio(cEspecialDescricao))
						cEspecialDescricao = cItemDescricao;

					cValor1 = BeeUtils.formataNumero(cr2.getFloat(cr2.getColumnIndex("VALOR")));
					cValor2 = BeeUtils.formataNumero(cr2.getFloat(cr2.getColumnIndex("VALOR")));
					cDigitaPedido = "S";
					cItemDescricao = cr2.getString(cr2.getColumnIndex("DESCRICAO"));
					cCodigoBarras = cr2.getString(cr2.getColumnIndex("ID_CODIGOBARRAS")); 
					cItemUnidade = cr2.getString(cr2.getColumnIndex("UNIDADE"));
					cItemEmbalagem = cr2.getString(cr2.getColumnIndex("EMBALAGEM"));
					cItemQE = cr2.getString(cr2.getColumnIndex("QE"));
					nItemQE = cr2.getFloat(cr2.getColumnIndex("QEC"));
					cItemQtde = cr2.getString(cr2.getColumnIndex("QTDE"));
					cItemValor = cr2.getString(cr2.getColumnIndex("VALOR"));

		//******
		// Formata o valor pela quantidade de casas decimais
		//******
					nQtdeItem = cr2.getFloat(cr2.getColumnIndex("QTDE"));

					nValorItem = (double) cr2.getFloat(cr2.getColumnIndex("VALOR"));
							
					this.nValor1Item = (double) cr2.getFloat(cr2.getColumnIndex("VALOR"));

					this.nValor2Item = (double) cr2.getFloat(cr2.getColumnIndex("VALOR"));

					try {
									// Each stored value goes through the two-decimal currency
									// format; a parse failure gives 0.
									nValorNormal = (double) nf.parse(nf.format(cr2.getFloat(cr2.getColumnIndex("VLRNORMAL")))).doubleValue();
							
							}catch(ParseException pe){
									nValorNormal = 0.0;
							}   
							try {
									nValorNormalMetragem = (double) nf.parse(nf.format(cr2.getFloat(cr2.getColumnIndex("VLRNORMAL_METRAGEM")))).doubleValue();
							}catch(ParseException pe){
									nValorNormalMetragem = 0.0;
							}
			
							try {
									nMetragem = (double) nf.parse(nf.format(cr2.getFloat(cr2.getColumnIndex("VLRMETRAGEM")))).doubleValue();
							}catch(ParseException pe){
									nMetragem = 0.0;
							}    	
							
			cValorNormal = BeeUtils.formataNumeroVendaValor(nValorNormal);
					nDescPerc = cr2.getFloat(cr2.getColumnIndex("PERCDESC"));
					nDescVlr = cr2.getFloat(cr2.getColumnIndex("VLRDESC"));
					// The loaded amount is kept to detect a discount change when saving.
					nDescVlrAnterior = nDescVlr;


					// Base units this line already holds, added back in the stock check.
					nSaldoAltera = (float) cr2.getInt(cr2.getColumnIndex("QTDE")) * cr2.getFloat(cr2.getColumnIndex("QEC"));
					nValorFrete = cr2.getFloat(cr2.getColumnIndex("VLRFRETE"));
					// Stored freight divided by quantity gives the per-unit value used when
					// freight is read-only.
					valorFrete = (cr2.getFloat(cr2.getColumnIndex("VLRFRETE")))/nQtdeItem; 

					cObsItem = cr2.getString(cr2.getColumnIndex("DS_OBSERVACAO"));	


					// Profile percent and commission come back as stored.
					this.nDescPerc_PerfilDesconto = cr2.getFloat(cr2.getColumnIndex("PERCDESC_PERFIL"));
					this.nComissaoAtual = cr2.getFloat(cr2.getColumnIndex("PE_COMISSAO"));

					//ATUALIZA VARIÁVEL PARA INDICAR QUE EXISTE UM ITEM NA TELA
					bolEditandoItem = true;


					// The stored table limit replaces the argument one for this line.
					this.mLimitePercentualDescontoTabPreco = cr2.getFloat(cr2.getColumnIndex("PE_DESCONTO_TAB_PRECO"));
				} else {
					// A new line in an existing order starts with the argument percent applied to
					// the argument price and full commission.
					nDescVlr = nDescPerc / 100 * this.nValorItem;

					this.nComissaoAtual = this.nComissaoMax;
				}
				cr2.close();
				// A positive header discount is kept and added to every item discount in
				// verificaDesconto.
				cr2 = BeeUtils.getCursor("select p.PERCDESC from PEDIDO p WHERE p.PEDIDO = 0" + cPedPedido + " AND  p.PERCDESC > 0", db_r3);
				if (cr2.getCount() > 0)
					this.mPercentualDescontoJaInformado = BeeUtils.getCursorFloat(cr2, "PERCDESC");
				cr2.close();    

			} 
			else {
				nDescVlr = (nDescPerc / 100) * this.nValorItem;
				nDescVlrAnterior = nDescVlr;
				this.nComissaoAtual = this.nComissaoMax;
			}

			// All paths round the amount to cents before the price is derived.
			arredondaDesconto();						
			cDecQtd = "0.000";


			// Valor não calculado.
			if (nValorNormal == 0) {
				// Without a stored normal price, the first non-zero of current price, value 1 and
				// value 2 becomes normal price and the net price is rebuilt from it.
				double nValor = nValorItem;
				if (nValor == 0) {
					nValor = nValor1Item;
					if (nValor == 0) {
						nValor = nValor2Item;
					}
				}
				cValorNormal = String.valueOf(nValor);
				nValorNormal = BeeUtils.stringToDoubleUSA(cValorNormal);

				// Net price = normal − discount − commission difference; all three item prices
				// then match it.
				nValorItem = this.nValorNormal - nDescVlr - this.getDiferencaComissao();
				nValor2Item = nValor1Item = nValorItem;
			}
			
			//PERFIL DESCONTO
				if (flRegraPerFilDesconto)	{
					// The price table limit counts only with a price table and a limit above -1;
					// it is then clamped to 100, and a negative value becomes -1.
					this.isLimiteDescontoTabPreco = (this.cTabelaPreco > 0 && this.mLimitePercentualDescontoTabPreco > -1);
					if (this.mLimitePercentualDescontoTabPreco > 100) this.mLimitePercentualDescontoTabPreco = 100;
					else if (this.mLimitePercentualDescontoTabPreco <0) this.mLimitePercentualDescontoTabPreco = -1;
					
					// Product profile: id, limit and whether the limit is applied automatically.
					Cursor crProdutos = db_r3Att.rawQuery("select id_perfildesconto, perfildesconto, descontodireto from produtos where codigo=0" + this.cItemCodigo, null);
					if (!crProdutos.isAfterLast()) {
						crProdutos.moveToFirst();

						// Percentual de desconto que o item possui de acordo como a tabela perfil desconto.
						this.mIdDescontoItem = crProdutos.getInt(crProdutos.getColumnIndex("ID_PERFILDESCONTO")); 
						// A stored -1 means the product has no limit; other values are clamped to
						// 0..100 after the flag is set.
						this.mLimitePercentualDescontoItem = crProdutos.getFloat(crProdutos.getColumnIndex("PERFILDESCONTO")); 

						this.isLimiteDescontoItem = (this.mLimitePercentualDescontoItem != -1);
					
						this.mDescontoAutomaticoItem = ("S".equals(crProdutos.getString(crProdutos.getColumnIndex("DESCONTODIRETO"))));

						if (this.mLimitePercentualDescontoItem > 100) this.mLimitePercentualDescontoItem = 100;
						else if (this.mLimitePercentualDescontoItem <0) this.mLimitePercentualDescontoItem = 0;
					}
					crProdutos.close();
	
					// Customer profile, read the same way from CLIENTES.
					crProdutos = db_r3Att.rawQuery("select id_perfildesconto, perfildesconto, fl_descontodireto from CLIENTES where codigo=0" + this.cPedCliente, null);
					if (!crProdutos.isAfterLast()) {
						crProdutos.moveToFirst();

						// Percentual de desconto que o cliente possui de acordo como a tabela perfil desconto.
						this.mIdDescontoPessoa = crProdutos.getInt(crProdutos.getColumnIndex("ID_PERFILDESCONTO")); 
						this.mLimitePercentualDescontoPessoa = crProdutos.getFloat(crProdutos.getColumnIndex("PERFILDESCONTO")); 

						this.isLimiteDescontoPessoa = (this.mLimitePercentualDescontoPessoa != -1);
					
						this.mDescontoAutomaticoPessoa = ("S".equals(crProdutos.getString(crProdutos.getColumnIndex("FL_DESCONTODIRETO"))));

						if (this.mLimitePercentualDescontoPessoa > 100) this.mLimitePercentualDescontoPessoa = 100;
						else if (this.mLimitePercentualDescontoPessoa <0) this.mLimitePercentualDescontoPessoa = 0;
					}
					crProdutos.close();
	
					// Seller profile from company parameters; a limit above -1 makes it count.
					this.mIdDescontoVendedor = (int)BeeUtils.getParamEmpresaInt("ID_PERFILDESCONTO", db_r3Att);

					this.mLimitePercentualDescontoVendedor = BeeUtils.getParamEmpresaFloat("PE_DESCONTO_PRODUTO", db_r3Att);
					this.isLimiteDescontoVendedor = (this.mLimitePercentualDescontoVendedor > -1);
					this.mDescontoAutomaticoVendedor = BeeUtils.getParamEmpresaBol("FL_DESCONTODIRETO", "S", db_r3Att);
					
					if (this.mLimitePercentualDescontoVendedor > 100) this.mLimitePercentualDescontoVendedor = 100;
					else if (this.mLimitePercentualDescontoVendedor <0) this.mLimitePercentualDescontoVendedor = 0;

					
					// For a new line, the first source in priority order with a limit becomes the
					// profile limit and, if its automatic flag is on, the starting discount: limit
					// 5 % on normal 20 gives 1.00 off and 19.00 before the commission difference.
					loadPerfilDescontoPrioridade();
					int prioridade = -1; 
					if (!achouItem)
						do {
							prioridade++;
							// prioridade runs over slots 0 to 4; setting it to 4 after a match
							// ends the loop.
							switch (this.mDsPrioridade.substring((prioridade * 3),((prioridade + 1) * 3))) {
								case "VND": {
									if (this.isLimiteDescontoVendedor) {
										nDescPerc_PerfilDesconto = this.mLimitePercentualDescontoVendedor;
										if (this.mDescontoAutomaticoVendedor) {
											nDescPerc = nDescPerc_PerfilDesconto;
											nDescVlr = nDescPerc / 100 * nValorNormal;	
											this.nValorItem = nValorNormal - nDescVlr - this.getDiferencaComissao();
										}
										
										prioridade = 4;
									}
									break;
								} 

								case "TPC": {								
									if (this.isLimiteDescontoTabPreco) {
										nDescPerc_PerfilDesconto = this.mLimitePercentualDescontoTabPreco;
										if (this.mDescontoAutomaticoTabPreco) {
											nDescPerc = nDescPerc_PerfilDesconto;
											nDescVlr = nDescPerc / 100 * nValorNormal;	
											this.nValorItem = nValorNormal - nDescVlr - this.getDiferencaComissao();										
										}
										
										prioridade = 4;
									}
									break;
								} 

								case "CLI": {
									if (this.isLimiteDescontoPessoa) {
										nDescPerc_PerfilDesconto = this.mLimitePercentualDescontoPessoa;
										if (this.mDescontoAutomaticoPessoa) {
											nDescPerc = nDescPerc_PerfilDesconto;
											nDescVlr = nDescPerc / 100 * nValorNormal;	
											this.nValorItem = nValorNormal - nDescVlr - this.getDiferencaComissao();										
										}
										
										prioridade = 4;
									}
									break;
								} 

								case "ITE": {
									if (this.isLimiteDescontoItem) {
										nDescPerc_PerfilDesconto = this.mLimitePercentualDescontoItem;
										if (this.mDescontoAutomaticoItem) {
											nDescPerc = nDescPerc_PerfilDesconto;
											nDescVlr = nDescPerc / 100 * nValorNormal;
											this.nValorItem = nValorNormal - nDescVlr - this.getDiferencaComissao();									
										}

										prioridade = 4;
									}
									break;
								} 
							}							
						} while (prioridade < 4);
				}

			//Numero item adicionado
					
					lblNumero = (TextView) findViewById(R.id.lblNumero);
					
					//Pega todo o linear Layout que separa os botoes. 
					pnlGeral = (LinearLayout) findViewById(R.id.LayoutGeralPedidoItemx);
					pnlReset = (LinearLayout) findViewById(R.id.LayoutResetaValores);
					btnResetarValores = (Button) findViewById(R.id.btnResetarValores);

					//Titulo Item
					lblTituloItem = (TextView)findViewById(R.id.lblTituloItem);

					//Valor unidade
					btnValor = (Button) findViewById(R.id.btnValor);

					//Valor metragem
					btnValorMetragem = (Button) findViewById(R.id.btnValorMetragem);

					//Metragem unidade
					btnMetragem = (Button) findViewById(R.id.btnMetragem);

					//Btn grava
					btnGravar = (Button)findViewById(R.id.btnGravar);
					btnExcluir = (Button)findViewById(R.id.btnExcluir);
					//Pega o id dos botoes
					btnMenosQuantidade = (Button) findViewById(R.id.btnMenosQuant);
					btnMaisQuantidade = (Button) findViewById(R.id.btnMaisQuant);
					btnMenosValor = (Button) findViewById(R.id.btnMenosValor);
					btnMaisValor = (Button) findViewById(R.id.btnMaisValor);
					btnQuantidadeAtual = (Button) findViewById(R.id.btnQuantAtual);
					btnValorAtual = (Button) findViewById(R.id.btnValorAtual);

					btnMenosDesc = (Button) findViewById(R.id.btnMenosDesc);
					btnDescAtual = (Button) findViewById(R.id.btnDescAtual);
					btnMaisDesc = (Button) findViewById(R.id.btnMaisDesc);

					btnMenosValorDesc = (Button) findViewById(R.id.btnMenosValorDesc);	
					btnMaisValorDesc = (Button) findViewById(R.id.btnMaisValorDesc);
					btnValorDescAtual = (Button) findViewById(R.id.btnValorDescAtual);

					//BOTAO TOTAL
					btnValorTotalAtual = (Button) findViewById(R.id.btnValorTotalAtual);

					btnInformarDetalhes = (Button) findViewById(R.id.btnInformarDetalhes);

					
					// Botao de edicao dos detalhes do item.
					pnlDetalhesEstufa = (LinearLayout) findViewById(R.id.LayoutDetalhesEstufa);

					//Botão de edicao de Metragem
					pnlMetragem = (LinearLayout) findViewById(R.id.LayoutMetragem);
					pnlMetragemValor = (LinearLayout) findViewById(R.id.LayoutMetragemValor);																
					pnlComissao = (LinearLayout) findViewById(R.id.LayoutAlteraComissao);
					btnMenosComissao = (Button) findViewById(R.id.btnMenosComissao);
					btnComissaoAtual = (Button) findViewById(R.id.btnComissaoAtual);
					btnMaisComissao = (Button) findViewById(R.id.btnMaisComissao);
					
					// The commission panel is shown only when commission is item-specific.
					pnlComissao.setVisibility(!BeeUtils.comissaoEspecifica()?LinearLayout.GONE:LinearLayout.VISIBLE);


					// Altera descrição do item.
					pnlDescricaoEspecial = (LinearLayout) findViewById(R.id.LayoutDescricaoEspecial);
					edtDescricaoEspecial = (EditText) findViewById(R.id.edtDescricaoEspecial);
					// The special description field becomes focusable only when touched.
					edtDescricaoEspecial.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {

							edtDescricaoEspecial.setFocusable(true);
							edtDescricaoEspecial.setFocusableInTouchMode(true);						
							return false;
						} 
					});


					pnlFrete = (LinearLayout) findViewById(R.id.LayoutFrete);
					lblFrete = (TextView) findViewById(R.id.lblFrete);
					btnMenosFrete = (Button) findViewById(R.id.btnMenosFrete);
					btnFreteAtual = (Button) findViewById(R.id.btnFreteAtual);
					btnMaisFrete = (Button) findViewById(R.id.btnMaisFrete);

					//LAYOUT DE ULTIMA VENDA	 	
					LayoutUltimaVenda = (LinearLayout) findViewById(R.id.LayoutUltimaVenda);
					lblUltimaVendaInfo = (TextView) findViewById(R.id.lblUltimaVendaInfo);
					// Shows the last invoiced sale of this item to this customer when there is
					// one.
					possuiHistoricoVenda();


		
				//LAYOUT DE VENDA FUINAL FLEX	 	
					LayoutVendaFlex = (LinearLayout) findViewById(R.id.LayoutVendaFlex);
					lblVendaFlex = (TextView) findViewById(R.id.lblVendaFlex);
					lblVendaFlexInfo = (TextView)findViewById(R.id.lblVendaFlexInfo);
					possuiVendaFlex();
	
					//Layout Observação					   
					LayoutObservacao = (LinearLayout) findViewById(R.id.LayoutObservacao);
					txtObservacao = (EditText) findViewById(R.id.txtObservacao);
					txtObservacao.setText(cObsItem);
					possuiObs();

					// Campo descrição do objeto formatado com o código do produto, nome e/ou a grade de cor e tamanho quando for
					// o caso.
					String strTitulo = "";

					// The title shows the code with the grade description for grade items,
					// otherwise with the product name; serial items add their barcode.
					if(cIdItemGrade > 0 && !cGradeDescricao.equals(""))
						strTitulo = cItemCodigo+"-"+cGradeDescricao;
					else
						strTitulo = cItemCodigo+"-"+cNomeProdClick;

					if(cIdItemSerial > 0 && !BeeUtils.verificaVazio(cIdBarraSerial))
						strTitulo += " (CB: "+cIdBarraSerial+")";

					lblTituloItem.setText(strTitulo);

					//********************
					//
					// Verifica se utiliza o frete
					//
					//********************
					utilizaFrete();

					//Configura o lsitener do botão de gravar.
				 	 btnGravar.setId(7);
				 	 // Save, delete and all value buttons get fixed ids that the shared listener
				 	 // switches on.
				 	 btnGravar.setOnClickListener(handler);

				 	btnExcluir.setId(9);
				 	
				 	btnExcluir.setOnClickListener(handler);

				 	 // Without an order number, save, delete and details are disabled and hidden.
				 	 if (cPedPedido==null || cPedPedido.equals("")){
					 	 btnInformarDetalhes.setEnabled(false);
						 btnGravar.setEnabled(false);
						 btnGravar.setVisibility(View.INVISIBLE);
						 btnExcluir.setEnabled(false);
						 btnExcluir.setVisibility(View.INVISIBLE);
					}
					
				 	 //Configura botao de menos quantidade
					btnMenosQuantidade.setId(101);
					btnMenosQuantidade.setOnClickListener(handler);

					//Configura botao de mais quantidade
					btnMaisQuantidade.setId(102);
					btnMaisQuantidade.setOnClickListener(handler);

					//Configura botao de menos valor
					btnMenosValor.setId(103);
					btnMenosValor.setOnClickListener(handler);

					//Configura o botao de mais valor
					btnMaisValor.setId(104);
					btnMaisValor.setOnClickListener(handler);

					//Configura o botao de quantidade atual
					btnQuantidadeAtual.setId(110);
					btnQuantidadeAtual.setOnClickListener(handler);

					//Configura o botao de valor atual
					btnValorAtual.setId(111);
					btnValorAtual.setOnClickListener(handler);

					btnMenosDesc.setId(120);
					btnMenosDesc.setOnClickListener(handler);

					btnDescAtual.setId(121);
					btnDescAtual.setOnClickListener(handler);

					btnMaisDesc.setId(122);
					btnMaisDesc.setOnClickListener(handler);

					btnMenosValorDesc.setId(123);
					btnMenosValorDesc.setOnClickListener(handler);

					btnValorDescAtual.setId(124);
					btnValorDescAtual.setOnClickListener(handler);

					btnMaisValorDesc.setId(125);
					btnMaisValorDesc.setOnClickListener(handler);

					//Configura o botao de menos frete
					btnMenosFrete.setId(105);
					btnMenosFrete.setOnClickListener(handler);

					//Configura o botao de mais frete. 
					btnMaisFrete.setId(106);
					btnMaisFrete.setOnClickListener(handler);
					
					//Configura o botao de frete atual. 
					btnFreteAtual.setId(112);
					btnFreteAtual.setOnClickListener(handler);
					
					//Configura o botao total atual.
					btnValorTotalAtual.setId(127);
					btnValorTotalAtual.setOnClickListener(handler);
					
					//Configura o listener do botão de edição de detalhes.
					btnInformarDetalhes.setId(130);
					btnInformarDetalhes.setOnClickListener(handler);

					//Configura o botao de resetar valores.
					btnResetarValores.setId(138);
					btnResetarValores.setOnClickListener(handler);
	  		 		//Faz o botão aparecer.
					pnlReset.setVisibility(LinearLayout.VISIBLE);

					//Configura o botao da comissao.
					btnComissaoAtual.setId(140);
					btnComissaoAtual.setOnClickListener(handler);
					
					btnMenosComissao.setId(141);
					btnMenosComissao.setOnClickListener(handler);
					
					btnMaisComissao.setId(142);
					btnMaisComissao.setOnClickListener(handler);

			// A new line starts at quantity 1 with delete disabled; OPE_MAIS starts at 0 so the
			// automatic plus click brings it to 1.
			if (!achouItem){
				nQtdeItem = 1;
					btnExcluir.setEnabled(false);
					
					if(BeeUtils.getExtrasBol(extras, "OPE_MAIS"))
						nQtdeItem = (float) (nQtdeItem - 1);  

					loadPerfilDescontoPrioridade();
					// Price band first, discount band only when no price band matched, as in the
					// quantity buttons.
					if (!this.atualizaValorFaixa())
						this.atualizaDescontoFaixa();
				}

				//Quantidade e Valor Atual

				btnQuantidadeAtual.setText(BeeUtils.formataNumeroVendaQtde(nQtdeItem));
				btnQuantidadeAtual.setText(btnQuantidadeAtual.getText());

				btnValorAtual.setText(btnValorAtual.getText());
				
				
				// A new line without discount takes its current price as normal price; with metre
				// pricing and a positive metre count the price is first multiplied, e.g. 12.50 per
				// metre × 2.4 gives 30.00.
				if (achouItem == false && nDescVlr == 0) {
					if (utilizaMetragem()){
						this.nMetragem = BeeUtils.getExtrasFloat(extras,"NVALORITEM_METRAGEM");
						if(nMetragem > 0){
							nValorNormalMetragem = nValorItem;
							nValorItem = nValorItem * nMetragem;
						}
					}

									nValorNormal = nValorItem;
									cValorNormal =   btnValorAtual.getText().toString();
								}
				
				// First full redraw, after all starting values are set.
				atualizaValoresBotoes();
				
				// Sem permissão de desconto: bloqueia a alteração de desconto e valor.
				if(!flSimulacao && !mPermiteDesconto){
					// Without discount permission, outside simulation, the discount, price, total
					// and reset buttons are disabled.
					btnMenosDesc.setEnabled(false);
					btnDescAtual.setEnabled(false);	
					btnMaisDesc.setEnabled(false);
					btnMenosValorDesc.setEnabled(false);
					btnValorDescAtual.setEnabled(false);	
					btnMaisValorDesc.setEnabled(false);
					btnMenosValor.setEnabled(false);
					btnValorAtual.setEnabled(false);	
					btnMaisValor.setEnabled(false);
					btnValorTotalAtual.setEnabled(false);
					btnResetarValores.setEnabled(false);
				}
				
				//Saldo pedido...
				cSaldoPed = "N"; 
				try {
					// configlocal.saldo_pedido "1" turns balance control on; a query error shows a
					// message and stops setup before the optional panels below are shown.
					Cursor cr1 =  db_r3.rawQuery("select * from configlocal" , null);
					if(! cr1.isAfterLast()){
						cr1.moveToFirst();
						if (cr1.getString(cr1.getColumnIndex("saldo_pedido")).equals("1")) cSaldoPed="S";
					}
					cr1.close();
				} catch (Exception e) {
		    		mostraMsg("SQL ERR", "*** MENSAGEM DE ERRO (configuracaolocal) *** " + e.getMessage());
		    		StringBuilder msgErro = new StringBuilder();
		    		msgErro.append("*** MENSAGEM DE ERRO (configuracaolocal) *** ");
		    		msgErro.append(e.getMessage());
		    		util1.SaveErrMensagem(msgErro.toString());
					return;				
				}				

				// Details, special description and metre panels appear only when their settings
				// are on.
				if (utilizaDetalhesEstufa())
					pnlDetalhesEstufa.setVisibility(View.VISIBLE);


				// Realiza a chamada do campo "Descrição Especial"
				if (utilizaDescricaoEspecial()) {
					pnlDescricaoEspecial.setVisibility(View.VISIBLE);
					edtDescricaoEspecial.setText(cEspecialDescricao);
				}							

				// Realiza a chamada do campo "metragem"
				if (utilizaMetragem()){
					pnlMetragem.setVisibility(LinearLayout.VISIBLE);
					pnlMetragemValor.setVisibility(LinearLayout.VISIBLE);
				}

			}

	
	/**
	 * Sets the context BeeUtils uses for dialogs, then for automatic operations hides the content
	 * and posts the step or delete with a 50 ms delay.
	 */
	@Override
	public void onStart() {
		super.onStart();
		BeeUtils.getObj().setCnt(getActivity());
		
		boolean opeMenos = BeeUtils.getExtrasBol(extras, "OPE_MENOS");
		boolean opeMais = BeeUtils.getExtrasBol(extras, "OPE_MAIS");
		boolean opeExcluir = BeeUtils.getExtrasBol(extras, "OPE_EXCLUIR");
		if (opeMenos || opeMais) {
			pnlGeral.setVisibility(View.INVISIBLE);
			handlerOperacao.sendMessageDelayed(new Message(), 50);
		} else if (opeExcluir) {
			pnlGeral.setVisibility(View.INVISIBLE);
			handlerExcluir.sendMessageDelayed(new Message(), 50);
		}
	}
	
	public void InsereDetalhesItem(){
		
		Cursor dbCursor= null;
		
		try {
			
		    // ESTUFADETALHES is matched on ID_ITEM, as EstufaDetalhes and jaInformadoDetalhesEstufa do,
		    // so the details saved later update this row.
		    dbCursor = db_r3.rawQuery("select CODIGO from ESTUFADETALHES where PEDIDO="+cPedPedido+" and ID_ITEM="+ cItemCodigo , null);
		    // The details row is matched by order and product.
		    dbCursor.moveToFirst();
		    ContentValues cv = new ContentValues();
		    cv.put("FL_ATIVO","N");
		    // A new row is created inactive (FL_ATIVO N) only when details are used and none
		    // exists.
		    if ((dbCursor.isAfterLast()==true) && (bolUtilizaDetalhesEstufa==true)){
		    	cv.put("ID_ITEM",cItemCodigo);
			    cv.put("PEDIDO",cPedPedido);
		    	db_r3.insert("ESTUFADETALHES",null,cv);
		    }
		    dbCursor.close();
		    
		} catch (Exception e) {
			util Util= new util();
			String tmp = "*** MENSAGEM DE ERRO *** "+e.getMessage();
			mostraMsg("SQL ERR",tmp.toString());
			Util.SaveErrMensagem(tmp);
		}
	}	
	
	/**
	 * Reads FL_UTILIZA_GPS from EMPRESA_CAD; no row or an error counts as not used, and an error
	 * also shows and logs a message.
	 */
	public boolean utilizaGPS(){
		
		Cursor dbCursor= null;
		
		try {
			dbCursor = db_r3Att.rawQuery("select FL_UTILIZA_GPS from EMPRESA_CAD", null);
		    dbCursor.moveToFirst();
		    if ((dbCursor.isAfterLast()==false)) {
		    	bolUtilizaGPS = "S".equals(dbCursor.getString(dbCursor.getColumnIndex("FL_UTILIZA_GPS")));
		    	return bolUtilizaGPS;
		     }
	    	return false;
		} catch (Exception e) {
			 util Util= new util();
			 String tmp = "*** MENSAGEM DE ERRO *** "+e.getMessage();
			 mostraMsg("SQL ERR",tmp.toString());
			 Util.SaveErrMensagem(tmp);
		 }
		return false;
	}

	public boolean posicaoGPSJaCaptura(){
		
		Cursor dbCursor= null;
		
		try {
			dbCursor = db_r3.rawQuery("select GPSLATITUDE from PEDIDO where pedido = "+cPedPedido, null);
		    dbCursor.moveToFirst();
		    if ((dbCursor.isAfterLast()==false)) {
		    	String vLatitude = dbCursor.getString(dbCursor.getColumnIndex("GPSLATITUDE"));
		    	// Latitude empty or "0" means no position captured for this order yet.
		    	if (("".equals(vLatitude)) || ("0".equals(vLatitude))) return false;
		    	return true;
		     }
	    	return false;
		} catch (Exception e) {
			 util Util= new util();
			 String tmp = "*** MENSAGEM DE ERRO *** "+e.getMessage();
			 mostraMsg("SQL ERR",tmp.toString());
			 Util.SaveErrMensagem(tmp);
		 }
		return false;
	}
	
	/**
	 * Metre pricing follows company parameter FL_PED_HABILITA_ALC for the selected company.
	 */
	public boolean utilizaMetragem(){
		return BeeUtils.getParamEmpresaBol("FL_PED_HABILITA_ALC", "S", db_r3Att, BeeUtils.getExtrasInt(extras, "ID_EMPRESA"));
	}		
	
	/**
	 * Reads FL_VENDA_ITEM_ESTUFA_DETALHE from EMPRESA_CAD and keeps it in
	 * bolUtilizaDetalhesEstufa.
	 */
	public boolean utilizaDetalhesEstufa(){
		Cursor dbCursor= null;
		try {
			dbCursor = db_r3Att.rawQuery("select FL_VENDA_ITEM_ESTUFA_DETALHE from EMPRESA_CAD", null);
		    dbCursor.moveToFirst();
		    if ((dbCursor.isAfterLast()==false)) {
		    	bolUtilizaDetalhesEstufa = "S".equals(dbCursor.getString(dbCursor.getColumnIndex("FL_VENDA_ITEM_ESTUFA_DETALHE")));
		    	return bolUtilizaDetalhesEstufa;
		     }
	    	return false;
		} catch (Exception e) {
			 util Util= new util();
			 String tmp = "*** MENSAGEM DE ERRO *** "+e.getMessage();
			 mostraMsg("SQL ERR",tmp.toString());
			 Util.SaveErrMensagem(tmp);
		 }
		return false;
	}
	
	public boolean jaInformadoDetalhesEstufa(){
		Cursor dbCursor= null;
		try {
			dbCursor = db_r3.rawQuery("select CODIGO from ESTUFADETALHES where ID_ITEM=0"+cItemCodigo+" and PEDIDO=0"+cPedPedido, null);
		    dbCursor.moveToFirst();
		    // Details count as given only when a row exists with a positive CODIGO.
		    if (!dbCursor.isAfterLast() && dbCursor.getInt(dbCursor.getColumnIndex("CODIGO")) > 0) {
		    	return true;
		     }
	    	return false;
		} catch (Exception e) {
			 util Util= new util();
			 String tmp = "*** MENSAGEM DE ERRO *** "+e.getMessage();
			 mostraMsg("SQL ERR",tmp.toString());
			 Util.SaveErrMensagem(tmp);
		 }
		return false;
	}	
	
	public boolean utilizaDescricaoEspecial(){
		// Simulation never uses the special description.
		if (flSimulacao) return false;
		
		Cursor dbCursor= null;
		try {
			dbCursor = db_r3Att.rawQuery("select FL_DESCRICAOESPECIAL from PRODUTOS where codigo=0"+cItemCodigo, null);
		    dbCursor.moveToFirst();
		    if ((dbCursor.isAfterLast()==false)) {
		    	bolUtilizaDescricaoEspecial = "S".equals(dbCursor.getString(dbCursor.getColumnIndex("FL_DESCRICAOESPECIAL")));
		    	return bolUtilizaDescricaoEspecial;
		    }	    	
		} catch (Exception e) {
			 util Util= new util();
			 String tmp = "*** MENSAGEM DE ERRO *** "+e.getMessage();
			 mostraMsg("SQL ERR",tmp.toString());
			 Util.SaveErrMensagem(tmp);
		 }
		return false;
	}

	/**
	 * Reads the freight flags from EMPRESA_CAD; read-only freight shows the argument freight and
	 * disables its buttons, and the panel appears only when freight is used.
	 */
	public void utilizaFrete() {

		Cursor dbCursor = null;

		try {
			dbCursor = db_r3Att.rawQuery(
					"select FL_DOC_UTILIZA_FRETE,FL_DOC_UTILIZA_FRETE_READONLY from EMPRESA_CAD", null);
			dbCursor.moveToFirst();
			if (dbCursor.isAfterLast() == false) {
				cUtilizaFrete = dbCursor.getString(dbCursor.getColumnIndex("FL_DOC_UTILIZA_FRETE"));
				cFreteReadOnly = dbCursor.getString(dbCursor.getColumnIndex("FL_DOC_UTILIZA_FRETE_READONLY"));
			}
			dbCursor.close();
		} catch (Exception e) {
			util Util = new util();
			String tmp = "*** MENSAGEM DE ERRO *** " + e.getMessage();
			mostraMsg("SQL ERR", tmp.toString());
			Util.SaveErrMensagem(tmp);
			return;
		}
		
		if ("S".equals(cFreteReadOnly)) {
			cValorFrete = valorFrete;
			btnFreteAtual.setText(BeeUtils.formataNumero(cValorFrete));
			btnMenosFrete.setEnabled(false);
			btnMaisFrete.setEnabled(false);
			btnFreteAtual.setEnabled(false);
		}

		if ("S".equals(cUtilizaFrete)) pnlFrete.setVisibility(View.VISIBLE);
	}

	public void possuiHistoricoVenda(){
		if (cPedCliente == null || cPedCliente.equals("")) return;
		
		Cursor cursor = null;
		try {
			// Newest sale with status F for this customer and product; errors are ignored and the
			// panel stays hidden.
			cursor = db_r3AttHis.rawQuery("select DATA, FATURADO, VALOR, UNIDADE_SIGLA from HISTORICO where CLIENTE="+cPedCliente+" and CODIGO="+cItemCodigo+" and STATUS = 'F' order by DATA desc, HORA desc LIMIT 1", null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				lblUltimaVendaInfo.setText(BeeUtils.numberToDate(BeeUtils.getCursorStr(cursor, "DATA")) + "   "+ 
						BeeUtils.formataNumeroVendaValor(BeeUtils.getCursorFloat(cursor, "FATURADO")) + " " + BeeUtils.getCursorStr(cursor, "UNIDADE_SIGLA") +"   R$"+
						BeeUtils.formataNumeroVendaValor(BeeUtils.getCursorFloat(cursor, "VALOR")));
				LayoutUltimaVenda.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {} finally {
			BeeUtils.closeCursor(cursor);
		}			
	}
	
	/**
	 * With a flex setup, shows this line's flex: (net − normal) × quantity, e.g. normal 10, net
	 * 9.50, quantity 4 give −2.00; without one, shows VL_FLEX sums from HISTORICO_FLEX overall,
	 * for the customer and for the product.
	 */
	public void possuiVendaFlex(){
		int ID_FLEX_CFG = BeeUtils.getParamEmpresaInt("ID_FLEX_CFG", db_r3Att, xconfig.idEmpresa);
		
		// Without a flex setup and without the history table nothing is shown or changed.
		boolean flFlex = (ID_FLEX_CFG > 0) ? true : false;
		if (!flFlex && !BeeUtils.tabelaExiste(db_r3AttHis, "HISTORICO_FLEX")) return;
		
		// The customer total is queried only without a flex setup and with a customer code.
		boolean flConsultaCliente = (!flFlex && cPedCliente != null && !cPedCliente.equals("")) ? true : false;
		Cursor cursor = null;
		boolean possui = false;
		boolean possuiCliente = false;
		boolean possuiItem = false;
		float vlFlexGeral = 0L;
		float vlFlexCliente = 0L;
		float vlFlexItem = 0L;
		try {
			
			if (flFlex) {
				double vlVendaNormal = BeeUtils.arredonda(nValorNormal * nQtdeItem);
				double vlVendaFlex = BeeUtils.arredonda(nValorItem * nQtdeItem);
				vlFlexGeral = (float) BeeUtils.arredonda(vlVendaFlex - vlVendaNormal);
				possui = (vlFlexGeral != 0) ? true : false;
			} else {
				String cSQL = "";
				cSQL = "select sum(VL_FLEX) as FLEX from HISTORICO_FLEX %s";

				cursor = db_r3AttHis.rawQuery(String.format(cSQL, ""), null);
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					vlFlexGeral = BeeUtils.getCursorFloat(cursor, "FLEX");
					possui = (vlFlexGeral != 0) ? true : false;
				}
				cursor.close();
				
				if (flConsultaCliente){
					cursor = db_r3AttHis.rawQuery(String.format(cSQL, "where ID_CLIENTE="+cPedCliente), null);
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {
						vlFlexCliente = BeeUtils.getCursorFloat(cursor, "FLEX");
						possuiCliente = (vlFlexCliente != 0) ? true : false;
					}
					cursor.close();	
				}
				
				cursor = db_r3AttHis.rawQuery(String.format(cSQL, "where ID_ITEM="+cItemCodigo), null);
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					vlFlexItem = BeeUtils.getCursorFloat(cursor, "FLEX");
					possuiItem = (vlFlexItem != 0) ? true : false;
				}
				cursor.close();
			}
			
			// The panel is hidden when every total is zero.
			if (!possui && !possuiCliente && !possuiItem) {
				LayoutVendaFlex.setVisibility(View.GONE);
				return;
			}
			
			String lblFlex;
			String lblFlexVl;
			if (flFlex) {
				lblFlex = "Flex Item";
				lblFlexVl = BeeUtils.formataNumeroVendaValor(vlFlexGeral); 
			} else {
				if (flConsultaCliente) {
					lblFlex = "Flex Geral | Flex Cliente | Flex Item";
					lblFlexVl = BeeUtils.formataNumeroVendaValor(vlFlexGeral) + "   |   " +
							BeeUtils.formataNumeroVendaValor(vlFlexCliente) + "   |   " + 
							BeeUtils.formataNumeroVendaValor(vlFlexItem);
				} else {
					lblFlex = "Flex Geral | Flex Item";
					lblFlexVl = BeeUtils.formataNumeroVendaValor(vlFlexGeral) + "  |  " +
							BeeUtils.formataNumeroVendaValor(vlFlexItem);
				}
			}

			lblVendaFlex.setText(lblFlex);
			lblVendaFlexInfo.setText(lblFlexVl);

			LayoutVendaFlex.setVisibility(View.VISIBLE);
			
		} catch (Exception e) {
			
		} finally {
			BeeUtils.closeCursor(cursor);
		}
	}

	public boolean PossuiDetalhesEstufa(){
		
		Cursor dbCursor= null;
		
		String FlIdDetalhe ="";
		
		try {
			
		    // Only FL_ATIVO equal to "S" counts as details present.
		    dbCursor = db_r3.rawQuery("select FL_ATIVO from ESTUFADETALHES where PEDIDO="+cPedPedido+" and CODIGO="+ cItemCodigo  , null);
		    dbCursor.moveToFirst();
		    if (dbCursor.isAfterLast()==false) 
		    	FlIdDetalhe =dbCursor.getString(dbCursor.getColumnIndex("FL_ATIVO")) ;
		    dbCursor.close();
		    return "S".equals(FlIdDetalhe);
		    
		} catch (Exception e) {
			util Util= new util();
			String tmp = "*** MENSAGEM DE ERRO *** "+e.getMessage();
			mostraMsg("SQL ERR",tmp.toString());
			Util.SaveErrMensagem(tmp);
		}		
		return false;
	}	
	
	public void possuiObs(){
		// The observation panel is shown only when the BeeTnc check here is true and outside
		// simulation.
		LayoutObservacao.setVisibility((BeeTnc.isSaEletronicos() && !flSimulacao) ? View.VISIBLE : View.GONE);
	}


	/**
	 * Builds a fresh keypad dialog; every Button found in the rows of LayoutContent and directly
	 * in LayoutBottom gets id 1011, its own text as tag and the shared listener.
	 */
	public void ShowTecNum(String title, String valorinicial){
		dialogTecNum = new Dialog(cnt);
		
		dialogTecNum.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogTecNum.setContentView(R.layout.activity_pedidoitemx_dialog);
		
		lblNumero = (TextView)dialogTecNum.findViewById(R.id.lblNumero);
		
		btnVirgula = (Button)dialogTecNum.findViewById(R.id.btnVirgula);

		// When the company parameter check here is true, the comma key for quantity input is
		// enabled only for KG units.
		if (BeeUtils.getParamEmpresaBol("NM_FANTASIA", "EMPRESA EXEMPLO", db_r3Att)){
			if (nTecFlag==1){
				// a virgula so fica habilitada para itens vendidos em KG
				if(!cItemUnidade.toUpperCase().equals("KG")){
					btnVirgula.setEnabled(false);
				}else{
					btnVirgula.setEnabled(true);
				}
			}
		}
		
		// pnlGeral now points at the dialog's content layout instead of the screen panel.
		pnlGeral = (LinearLayout)dialogTecNum.findViewById(R.id.LayoutContent);
		pnlBottom = (LinearLayout)dialogTecNum.findViewById(R.id.LayoutBottom);

		// Only buttons one level inside each row layout are wired; deeper nesting would be
		// ignored.
		for(int i=0;i<=pnlGeral.getChildCount()-1;i++){
			View vw = pnlGeral.getChildAt(i);
			if (vw!=null){
				if (vw instanceof LinearLayout){
					for(int x=0;x<=((ViewGroup)vw).getChildCount()-1;x++){
						View vw1 = ((ViewGroup)vw).getChildAt(x);
						if (vw1!=null){
							if (vw1 instanceof Button){
								vw1.setId(1011);
								((Button)vw1).setTag(((Button)vw1).getText().toString());
								vw1.setOnClickListener(handler);
							}
						}	
					}					
				}
			}
		}
		
		for(int z=0;z<=pnlBottom.getChildCount()-1;z++){
			View vw2 = pnlBottom.getChildAt(z);
			if (vw2!=null){
				if (vw2 instanceof Button){
					vw2.setId(1011);
					((Button)vw2).setTag(((Button)vw2).getText().toString());
					vw2.setOnClickListener(handler);
				}
			}
		}	
		
		dialogTecNum.show();
	}		
	
	
	/**
	 * Takes INFORMOUDETALHES back from the details screen; a null intent leaves the flag as it
	 * was.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);

	    if(data!=null)
	    {
	    	bolInformouDetalhes = data.getBooleanExtra("INFORMOUDETALHES", false);
	    }
	}	
	
    /**
     * Back discards through ignorarItem; every key is reported as handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ignorarItem();
        }
        return true;
    }	

	
	/**
	 * Waits 200 ms in the background, then reads the tracker on the UI thread and either saves,
	 * tries again or gives up.
	 */
	class LoadingTask extends AsyncTask<String, String, Boolean> {
	    @Override
	    protected void onPostExecute(Boolean result) {
	        super.onPostExecute(result);
			// With GPS on and a location, the coordinates are stored as text for the header.
			if (gps.isHabilitado() && gps.getLocation()!=null){
				
				cGPSLatitude = String.valueOf(gps.getLatitude());
				cGPSLongitude = String.valueOf(gps.getLongitude());
				cGPSPrecisao = String.valueOf(gps.getAccuracy());
				
				// A non-zero latitude closes the dialog and saves, leaving the screen afterwards;
				// a zero latitude starts another task while the dialog stays open.
				if (gps.getLatitude()!=0){
	                loadingDialog.dismiss();
					
					beforeFinalizaGravacaoPedido(false);
				}else{
					// ainda sem posicao valida: tenta de novo
					new LoadingTask().execute();
				}
			}else{
				// GPS off or no location: the dialog is dropped, a toast asks to enable GPS, and
				// the save does not happen.
				loadingDialog.dismiss();
				loadingDialog = null;
				BeeMsg.showToast(BeeUtils.getObj().cnt,"Habilite o GPS para poder salvar o item!");
				loadGps = null;
			}
	    }

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
			// The dialog is created only once per capture, so retries reuse the one already shown.
			if (!bolgotLocation && loadingDialog==null){
	            loadingDialog = new Dialog(BeeUtils.getObj().cnt);
	            loadingDialog.setTitle("");
	            loadingDialog.setContentView(R.layout.loading);
	            loadingDialog.setCancelable(false);

	            lblBaixandoImg = (TextView)loadingDialog.findViewById(R.id.lblBaixandoImg);
	            lblBaixandoImg.setText("Buscando localização aguarde...");

	            loadingDialog.show();				
			}
	    }

	    @Override
	    protected Boolean doInBackground(String... args) {
	        try {
	            // Only a short pause; the position itself is read in onPostExecute.
	            Thread.sleep(200);
	            return true;
	        }catch (Exception e) {
	            e.printStackTrace();
	            return false;
	        }
	    }

	}	
	
}
