package bee.mobile.form.cadastro;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import bee.mobile.R;
import bee.mobile.classes.Cliente;
import bee.mobile.form.lista.GruposLista;
import bee.mobile.form.lista.ProdutosForm;
import bee.mobile.form.lista.ProdutosLista;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.list.BeeFragmentVendaCad;
import java.text.NumberFormat;
import java.text.ParseException;

public class PedidoCadForm extends BeeFragmentVendaCad {
	View.OnClickListener handler;
	
	Context cnt;
	
	TextView lblNumero;
	
	LinearLayout pnlGeral;
	LinearLayout pnlBottom;
	Dialog dialogTecNum;
	
	Button btnDescAtual;
	Button btnDescTotalAtual;
	Button btnValorDescAtual;
	Button btnValorDescTotalAtual;
	Button btnValorAtual;
	Button btnFreteAtual;
	Button btnDataEntrega;
	Button btnQtdeDevAtual;
	Button btnMaisQtdeDev;
	Button btnQtdeTroAtual;
	Button btnMaisQtdeTro;
	Button btnAcreValor;
	Button btnAcreMais;
	Button btnAcreMenos;
	Button btnCredValor;
	Button btnCredMais;
	Button btnCredMenos;
	Button btnIncItem;
	Button btnMenosDesc;
	Button btnMaisDesc;
	Button btnMenosValorDesc;
	Button btnMaisValorDesc;	
	Button btnMenosValor;
	
	// Busca dados do banco
    SQLiteDatabase db_r3;
    String[] aryParams;
	
    String cCodigoPedido;
    String cCodigoNovo;
    double cFrete;
    String cPedidoExt, cUtilizaFrete;
	EditText txtObservacao;
	EditText txtNota;
	
	Especie cEspecie;
    boolean tipoOrcamento;
	
	private xConfig xconfig;
	
	private LinearLayout pnlCreditoCliente;
	
	boolean flRegraPerFilDesconto, flAlteraValorSemDesconto;
	
	float nItemPerfilDesconto;
	double nAcreVlrTotal, nCredVlrTotal, nDescPercDoc, nDescPercTotal,nValorTotal,nValorLiquido;	
	double nDescVlrDoc, nDescVlrTotal,nValorTotalSemPermissaoParaDesconto;
	
	Doc cTipoDoc;
	Condicao cCondicao;
	
	boolean mHabilitaCampoCredito, mUsarCredito;
	
	float nQtdeSaldo, nQtdeDev, nQtdeTro;
	
	int opcaoSelecionada;
	
	TextView lblSaldoTro, lblSaldoDev;
	
	private int idEquipamento;
	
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

}
