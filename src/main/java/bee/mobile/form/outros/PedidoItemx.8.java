package bee.mobile.form.outros;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeUtils;

import java.text.NumberFormat;
import java.text.ParseException;

public class PedidoItemx extends BeeFragment {

//	 Database
	private SQLiteDatabase db_r3;
	private SQLiteDatabase db_r3Att;
	private SQLiteDatabase db_r3AttHis;

	private LinearLayout LayoutUltimaVenda = null;
	private LinearLayout LayoutVendaFlex = null;
	private LinearLayout LayoutObservacao  = null;

	private String cGradeDescricao = "";
	private Context cnt;
	private String cNomeProdClick;
	private String cValor1, cValor2;
	private String cDigitaPedido = "N";
	private String cPedPedido = "";
	private String cPedCliente = "";
	private int cTabelaPreco = 0;
	private int cPerfilDesconto = 0;
	private String cPedNome = "";
	private String cPedEspecie = "";
	private String cPedCondicao = "1";
	private String cPedObsv1 = "";
	private String cPedObsv2 = "";
	private String cEnviar;
	private String cNrNota;
	private String cSaldoPed;

	private String cItemCodigo;
	private String cItemDescricao;
	private String cObsItem = "";
	private String cItemUnidade = "";
	private String cItemEmbalagem;
	private String cItemQE;
	private String cItemQtde;
	private String cItemValor;
	private String cDataEntrega;
	private String cDecQtd;
	private String cCodigoBarras;
	private String cPedidoExt = "0";

	private float nItemQE;
	private float nItemQERef;
	private float nQtdeItem;
	private double nValorItem;
	private double nValor1Item;
	private double nValor2Item;
	private double nValorFrete = 0;

	private double nMetragem = 0;
	private double nValorNormalMetragem = 0;

	private double nDescPerc;
	private double nDescVlr;
	private double nDescVlrAnterior;

	private float  valorFrete;
	private String cTipoPed;
	private String cTipoDoc;
	private String cCodigoProdClick;
	private String cValorNormal;
	private double nValorNormal;
	private float  nQtdeTroca;
	private boolean lPedidoVer;
	private boolean tipoOrcamento;
	private float nSaldoAltera;

	private double nValorTotalPedido;

	private boolean bolInformouDetalhes = false;

	private int cIdLocalEstoque;
	private int cIdItemGrade;
	private int cIdItemSerial;
	private String cIdBarraSerial;
	private int cIdPedidoItem;

	private double nDescPerc_PerfilDesconto = -1;
	private double nComissaoMax = -1;	
	private double nComissaoAtual = -1;

	private String cTipoEstoque;

	//BOOLEANO PARA VERIFICAR SE O USUÁRIO ESTÁ ADICIONANDO OU EDITANDO UM ITEM
	private boolean bolEditandoItem = false;

 	//	Instanciando objetos do layout
	private LinearLayout pnlGeral = null;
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
	private TextView lblUltimaVendaInfo;
	private TextView lblVendaFlex;
	private TextView lblVendaFlexInfo;
	private EditText txtObservacao;

	private LinearLayout pnlMetragem;
	private LinearLayout pnlMetragemValor;
	private LinearLayout pnlDescricaoEspecial;
	private LinearLayout pnlComissao;
	private EditText edtDescricaoEspecial;

	private double nDescVlrFIXO = 0;
	private double nDescPercFIXO = 0;

	private String cEspecialDescricao = "";

	private xConfig xconfig;
private Bundle extras;

	// Resultado do Activity Edicção dos Itens do Pedido	
	private Intent IntentGrava = null;

private boolean mOperacao = false;

	private boolean flRegraPerFilDesconto = false;
	private boolean flAlteraValorSemDesconto = false;
	private boolean mPermiteDesconto = false;
	private boolean flSimulacao = false;

private double mLimitePercentualDescontoTabPreco = 0, 	// % de desconto máximo na tabela de preço (onde fica o perfil de desconto)
			   mLimitePercentualDescontoItem = 0,		// % de desconto máximo no item (quando o produto está associado a um perfil de desconto)
			   mLimitePercentualDescontoPessoa = 0,		// % de desconto máximo no cadastros de clientes/fornecedores (onde fica o perfil desconto)
			   mLimitePercentualDescontoVendedor = 0,	// % de desconto máximo no cadastro dos dados empresa (usuario/vendedor).
			   mPercentualDescontoJaInformado = 0; 		// % de desconto já informado no pedido. 
private boolean isLimiteDescontoTabPreco = false, 
			isLimiteDescontoPessoa = false,
			isLimiteDescontoItem = false, 
			isLimiteDescontoVendedor = false,
			mDescontoAutomaticoTabPreco = false,
			mDescontoAutomaticoPessoa = false,
			mDescontoAutomaticoItem = false,
			mDescontoAutomaticoVendedor = false;
private int mIdDescontoItem = 0,
		mIdDescontoPessoa = 0,
		mIdDescontoVendedor = 0;
	private String mDsPrioridade;

	@Override
	public void onActivityCreated(Bundle savedInstance) {

		super.onActivityCreated(savedInstance);
		setInvisibleFloatingAction();

			  extras = getArguments();
			  this.xconfig = (xConfig)  extras.getSerializable("CONFIG");

			  // OPE_MENOS or OPE_MAIS marks a quick quantity operation: the title is left
			  // unchanged and the result code becomes 100 instead of RESULT_OK.
			  mOperacao =( BeeUtils.getExtrasBol(extras, "OPE_MENOS")|| BeeUtils.getExtrasBol(extras , "OPE_MAIS")?true:false);

			  if(!mOperacao){
				  this.setActionBarTitle("Venda", "Formar preço do item", R.drawable.ic_toolbar_venda, MainActivity.TIPO_MENU.MENU_BACK);
			  }

			  flRegraPerFilDesconto = BeeUtils.getExtrasBol(extras,"FL_REGRA_PERFILDESCONTO");
			  this.flAlteraValorSemDesconto = BeeUtils.getExtrasBol(extras,"FL_ALTERA_VALOR_SEM_DESC"); 													  
			  this.flSimulacao = BeeUtils.getExtrasBol(extras, "SIMULACAO");
			  cCodigoProdClick = BeeUtils.getExtrasStr(extras,"CCODIGOPRODCLICK");
			  // An empty product code becomes "0", so the numeric SQL built with it stays valid.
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
			  // Empty species and payment condition default to "1".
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
			  // A package reference of zero or less falls back to 1, so it can always be used as a
			  // divisor or multiplier.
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

			  // Copies taken before any rounding or recalculation, so the original discount stays
			  // available for later comparison.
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

			  arredondaDesconto();

			  if (cItemCodigo == null) {
				  cItemCodigo = BeeUtils.getExtrasStr(extras, "CITEMCODIGO");
			  }

			  db_r3Att = BeeDB.getDB3_user();
			  db_r3AttHis = BeeDB.getDB3_hist();
			  db_r3 = BeeDB.getDB3();

			  mPermiteDesconto = BeeUtils.getParamEmpresaBol("FL_PERMITIR_DESCONTO_ITEM", "S", db_r3Att);
			IntentGrava = getIntent();

			// The commission ceiling comes from the previous screen when present. Otherwise it is
			// read from PRODUTOS.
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
						try {
							// Armazena o pedido da venda.
							Integer nPedido = 0;
							// A new order takes the highest PEDIDO in the table, or 1 when it is
							// empty, then steps up until it finds a number with no row.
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
										// The "0" prefix keeps the literal numeric, and an empty
										// value becomes 0 instead of breaking the SQL.
										Cursor cr1 =  db_r3.rawQuery("select * from PEDIDO where pedido=0" + Integer.toString(nPedido) , null);	
										if(! cr1.isAfterLast()){
											achou = true;	
											nPedido  = nPedido + 1;
										} else {
											achou = false;
										}
										cr1.close();
									} while (achou);
								cPedPedido = Integer.toString(nPedido);				    	
							}else{//Alteração Pedido
								BeeUtils.closeCursor(null);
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
					
					// The order number, freight and total are returned at once, so the previous
					// screen receives them even if the item is never saved.
					setResult(!mOperacao?Activity.RESULT_OK:100, IntentGrava);
				}

		// Determina o saldo já utilizado
		nSaldoAltera = 0;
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
			if (!BeeUtils.getExtrasStr(extras, "CPEDPEDIDO").equals("Novo")) {  
				NumberFormat nf = NumberFormat.getCurrencyInstance();
				nf.setRoundingMode(BeeUtils.getRoundingMode());
				nf.setMinimumFractionDigits(0);
				nf.setMaximumFractionDigits(2);

				// An existing item is matched by order and product code, and also by unit, grade
				// and serial when those are set, so that variants of one product stay separate
				// rows.
				String mSQL = "select * from PEDIDOITEM WHERE PEDIDO = 0" + cPedPedido + " AND  CODIGO = 0" + cItemCodigo +
						(!cItemUnidade.equals("")?" AND  UNIDADE = '"+cItemUnidade.replace("'", "''")+"' ":"")+
						(cIdItemGrade > 0 ? " AND ID_ITEMGRADE = 0"	+ cIdItemGrade : "")+
						(cIdItemSerial > 0 ? " AND ID_ITEMSERIAL = 0"	+ cIdItemSerial : "")
						;

				Cursor cr2 = BeeUtils.getCursor(mSQL, db_r3);
				if(cr2.getCount() > 0) {
					achouItem = true;
					
					
					cNomeProdClick = cr2.getString(cr2.getColumnIndex("DESCRICAO"));
					cGradeDescricao = cr2.getString(cr2.getColumnIndex("DESCRICAOGRADE"));
					cEspecialDescricao = cr2.getString(cr2.getColumnIndex("ESPECIAL"));
					
					if(BeeUtils.verificaVazio(cEspecialDescricao))
						cEspecialDescricao = cItemDescricao;

					// Both price fields start from the stored VALOR, so the price range collapses
					// to the saved price.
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
									// A format-then-parse round trip through the currency format
									// rounds the stored float to at most 2 decimals. If parsing
									// fails, the value becomes 0.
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
					nDescVlrAnterior = nDescVlr;


					// Balance already used by this item, in base units: for example, 3 packages
					// with QEC 12 give 36.
					nSaldoAltera = (float) cr2.getInt(cr2.getColumnIndex("QTDE")) * cr2.getFloat(cr2.getColumnIndex("QEC"));
					nValorFrete = cr2.getFloat(cr2.getColumnIndex("VLRFRETE"));
					// Stored freight is the line total, and here it becomes a per-unit value:
					// 10.00 over 4 units gives 2.50.
					valorFrete = (cr2.getFloat(cr2.getColumnIndex("VLRFRETE")))/nQtdeItem; 

					cObsItem = cr2.getString(cr2.getColumnIndex("DS_OBSERVACAO"));	


					this.nDescPerc_PerfilDesconto = cr2.getFloat(cr2.getColumnIndex("PERCDESC_PERFIL"));
					this.nComissaoAtual = cr2.getFloat(cr2.getColumnIndex("PE_COMISSAO"));

					//ATUALIZA VARIÁVEL PARA INDICAR QUE EXISTE UM ITEM NA TELA
					bolEditandoItem = true;


					this.mLimitePercentualDescontoTabPreco = cr2.getFloat(cr2.getColumnIndex("PE_DESCONTO_TAB_PRECO"));
				} else {
					// Discount value comes from the percentage: 5% of 200.00 gives 10.00.
					nDescVlr = nDescPerc / 100 * this.nValorItem;

					// A new item starts at the maximum commission.
					this.nComissaoAtual = this.nComissaoMax;
				}
				cr2.close();
				// Only an order-level discount above zero is kept. Otherwise
				// mPercentualDescontoJaInformado stays 0.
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

			arredondaDesconto();						
			cDecQtd = "0.000";


			// Valor não calculado.
			if (nValorNormal == 0) {
				double nValor = nValorItem;
				if (nValor == 0) {
					nValor = nValor1Item;
					if (nValor == 0) {
						nValor = nValor2Item;
					}
				}
				cValorNormal = String.valueOf(nValor);
				nValorNormal = BeeUtils.stringToDoubleUSA(cValorNormal);

				// Net item value is the normal value minus the discount and minus the commission
				// difference. Both range values then follow the net value.
				nValorItem = this.nValorNormal - nDescVlr - this.getDiferencaComissao();
				nValor2Item = nValor1Item = nValorItem;
			}
			
			//PERFIL DESCONTO
				if (flRegraPerFilDesconto)	{
					// For the price table, -1 means "no limit": the flag is taken before clamping,
					// and negatives become -1 rather than 0.
					this.isLimiteDescontoTabPreco = (this.cTabelaPreco > 0 && this.mLimitePercentualDescontoTabPreco > -1);
					if (this.mLimitePercentualDescontoTabPreco > 100) this.mLimitePercentualDescontoTabPreco = 100;
					else if (this.mLimitePercentualDescontoTabPreco <0) this.mLimitePercentualDescontoTabPreco = -1;
					
					Cursor crProdutos = db_r3Att.rawQuery("select id_perfildesconto, perfildesconto, descontodireto from produtos where codigo=0" + this.cItemCodigo, null);
					if (!crProdutos.isAfterLast()) {
						crProdutos.moveToFirst();

						// Percentual de desconto que o item possui de acordo como a tabela perfil desconto.
						this.mIdDescontoItem = crProdutos.getInt(crProdutos.getColumnIndex("ID_PERFILDESCONTO")); 
						this.mLimitePercentualDescontoItem = crProdutos.getFloat(crProdutos.getColumnIndex("PERFILDESCONTO")); 

						// -1 in PERFILDESCONTO means no item limit. The flag is read before
						// clamping, because clamping turns negatives into 0.
						this.isLimiteDescontoItem = (this.mLimitePercentualDescontoItem != -1);
					
						this.mDescontoAutomaticoItem = ("S".equals(crProdutos.getString(crProdutos.getColumnIndex("DESCONTODIRETO"))));

						if (this.mLimitePercentualDescontoItem > 100) this.mLimitePercentualDescontoItem = 100;
						else if (this.mLimitePercentualDescontoItem <0) this.mLimitePercentualDescontoItem = 0;
					}
					crProdutos.close();
	
					crProdutos = db_r3Att.rawQuery("select id_perfildesconto, perfildesconto, fl_descontodireto from CLIENTES where codigo=0" + this.cPedCliente, null);
					if (!crProdutos.isAfterLast()) {
						crProdutos.moveToFirst();

						// Percentual de desconto que o cliente possui de acordo como a tabela perfil desconto.
						this.mIdDescontoPessoa = crProdutos.getInt(crProdutos.getColumnIndex("ID_PERFILDESCONTO")); 
						this.mLimitePercentualDescontoPessoa = crProdutos.getFloat(crProdutos.getColumnIndex("PERFILDESCONTO")); 

						// Same rule as for the item: -1 means the customer has no limit, and the
						// flag is read before clamping.
						this.isLimiteDescontoPessoa = (this.mLimitePercentualDescontoPessoa != -1);
					
						this.mDescontoAutomaticoPessoa = ("S".equals(crProdutos.getString(crProdutos.getColumnIndex("FL_DESCONTODIRETO"))));

						if (this.mLimitePercentualDescontoPessoa > 100) this.mLimitePercentualDescontoPessoa = 100;
						else if (this.mLimitePercentualDescontoPessoa <0) this.mLimitePercentualDescontoPessoa = 0;
					}
					crProdutos.close();
	
					this.mIdDescontoVendedor = (int)BeeUtils.getParamEmpresaInt("ID_PERFILDESCONTO", db_r3Att);

					this.mLimitePercentualDescontoVendedor = BeeUtils.getParamEmpresaFloat("PE_DESCONTO_PRODUTO", db_r3Att);
					// Any value above -1 counts as a seller limit. It is clamped to 0..100
					// afterwards.
					this.isLimiteDescontoVendedor = (this.mLimitePercentualDescontoVendedor > -1);
					this.mDescontoAutomaticoVendedor = BeeUtils.getParamEmpresaBol("FL_DESCONTODIRETO", "S", db_r3Att);
					
					if (this.mLimitePercentualDescontoVendedor > 100) this.mLimitePercentualDescontoVendedor = 100;
					else if (this.mLimitePercentualDescontoVendedor <0) this.mLimitePercentualDescontoVendedor = 0;

					
					loadPerfilDescontoPrioridade();
					int prioridade = -1; 
					// Profile discounts are applied only to a new item. An item already stored in
					// the order keeps the discount read from PEDIDOITEM.
					if (!achouItem)
						do {
							prioridade++;
							// mDsPrioridade is read as 3-character codes, one per step, so
							// "VNDTPCCLIITE" checks seller, price table, customer, then item. The
							// first source with an active limit wins, and setting prioridade to 4
							// ends the loop.
							switch (this.mDsPrioridade.substring((prioridade * 3),((prioridade + 1) * 3))) {
								case "VND": {
									if (this.isLimiteDescontoVendedor) {
										nDescPerc_PerfilDesconto = this.mLimitePercentualDescontoVendedor;
										// With automatic discount on, the limit becomes the
										// applied discount. For example, 10% of a normal value of
										// 50.00 gives a discount of 5.00 and an item value of
										// 45.00, less the commission difference.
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
					
					// The commission panel is shown only when a specific commission is in use.
					pnlComissao.setVisibility(!BeeUtils.comissaoEspecifica()?LinearLayout.GONE:LinearLayout.VISIBLE);


					// Altera descrição do item.
					pnlDescricaoEspecial = (LinearLayout) findViewById(R.id.LayoutDescricaoEspecial);
					edtDescricaoEspecial = (EditText) findViewById(R.id.edtDescricaoEspecial);
					// Focus is enabled only on first touch. Returning false lets the normal touch
					// handling still run.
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
				 	 btnGravar.setOnClickListener(handler);

				 	btnExcluir.setId(9);
				 	
				 	btnExcluir.setOnClickListener(handler);

				 	 // Without an order number there is nothing to attach the item to, so saving,
				 	 // deleting and details are disabled.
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

			// A new item starts at quantity 1. For OPE_MAIS it starts at 0 so that the caller's
			// increment gives the first unit.
			if (!achouItem){
				nQtdeItem = 1;
					btnExcluir.setEnabled(false);
					
					if(BeeUtils.getExtrasBol(extras, "OPE_MAIS"))
						nQtdeItem = (float) (nQtdeItem - 1);  

					loadPerfilDescontoPrioridade();
					// A price-range value takes precedence. Only when none applies is the range
					// discount tried.
					if (!this.atualizaValorFaixa())
						this.atualizaDescontoFaixa();
				}

				//Quantidade e Valor Atual

				btnQuantidadeAtual.setText(BeeUtils.formataNumeroVendaQtde(nQtdeItem));
				// The quantity label is set first, because the following lines read back the label
				// text.
				btnQuantidadeAtual.setText(btnQuantidadeAtual.getText());

				btnValorAtual.setText(btnValorAtual.getText());
				
				
				// For a new, undiscounted item sold by measure, the unit price is kept as the
				// normal metre price and multiplied by the measure: 20.00 times 2.5 gives 50.00.
				if (achouItem == false && nDescVlr == 0) {
					if (utilizaMetragem()){
						this.nMetragem = BeeUtils.getExtrasFloat(extras,"NVALORITEM_METRAGEM");
						if(nMetragem > 0){
							nValorNormalMetragem = nValorItem;
							nValorItem = nValorItem * nMetragem;
						}
					}

									// The current price becomes the reference "normal" value that
									// later discounts are measured against.
									nValorNormal = nValorItem;
									cValorNormal =   btnValorAtual.getText().toString();
								}
				
				atualizaValoresBotoes();
				
				// Sem permissão de desconto: bloqueia a alteração de desconto e valor.
				if(!flSimulacao && !mPermiteDesconto){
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

}
