/*
 * Lets the user pick a product grade and, where needed, a stock location or serial, then opens the
 * order-item screen with the resolved price, discount and stock codes. ListaGrades fills the
 * hidden template row pnlGrade and its labels for each grade, then clones it into a clickable row
 * with GradeLocal. Clicking a grade row calls ListaLocais, which builds the location rows the same
 * way from pnlLocal. The fields cCodigoGrade, cCodigoLocalEstoque, cCodigoItemSerial and
 * cCodigoBarraSerial are shared: the list builders and click handlers write them, and
 * habilitaSelecionar and selecionaPreco read them. selecionaPreco re-queries price and stock for
 * the current selection before it navigates.
 */
package bee.mobile.form.lista;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.classes.Produtos;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.outros.PedidoItemx;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment whose arguments Bundle carries the order context; most of it is copied through to the
 * next screen unchanged.
 */
public class ProdutosGradeListaForm extends BeeFragment {

	/**
	 * Containers for the generated grade and location rows; each also holds its own template row,
	 * which list rebuilds keep.
	 */
	private LinearLayout pnlContentGrade;
	private LinearLayout pnlContentLocal;
	/**
	 * Template rows from the layout; they are filled with each record's data and then copied by
	 * GradeLocal, never added themselves.
	 */
	private LinearLayout pnlGrade;
	private LinearLayout pnlLocal;
	/**
	 * Generated row objects; ListaGrades clears and refills it, and ListaLocais appends its
	 * location rows to it as well.
	 */
	private List<GradeLocal> gradesLista = new ArrayList<GradeLocal>();
	private List<GradeLocal> locaisLista = new ArrayList<GradeLocal>();
	Context cnt = null;

	private TextView lblGrade;
	private TextView lblDescGrade;
	private TextView lblValorGrade;
	private TextView lblLocalGrade;
	private TextView lblDescLocalGrade;
	private TextView lblQtdeLocalGrade;
	private Button btnSelecionar;

	/**
	 * Current selection, written by the list builders while they build rows and by the row click
	 * handlers; zero means nothing is chosen.
	 */
	private int cCodigoItem = 0;
	private int cCodigoGrade = 0;
	private int cCodigoLocalEstoque = 0;
	private int cCodigoItemSerial = 0;
	private String cCodigoBarraSerial;
	/**
	 * Number of location rows the last ListaLocais found; it decides whether a single location is
	 * kept as the selection.
	 */
	private int cCountLocais = 0;
	
	private Bundle extras = null;
	private util xutil = new util();
	xConfig xconfig;
	private Produtos produto;

	String cPedPedido;
	String cTipoEstoque;
	String cGradeDescricao;

	/**
	 * Price and discount values; a grade click seeds cValorProduto from the row text, and
	 * selecionaPreco overwrites them from the database.
	 */
	float cValorProduto = 0;
	float cValorDesconto = 0;
	float cPercDesconto = 0;
	String cFlOferta = "N";

	/**
	 * db_r3Att is queried for the product, grade, price-table and stock tables; db_r3 is used for
	 * parameters and order lookups.
	 */
	SQLiteDatabase db_r3;
	SQLiteDatabase db_r3Att;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_produtosgradelistaform, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The toolbar title and back-menu type are passed to the BeeFragment variant of this
		// callback.
		super.onActivityCreated(savedInstanceState, "Grades e Locais de Estoque/Barras", "", R.drawable.ic_toolbar_produto, MainActivity.TIPO_MENU.MENU_BACK);

		cnt = getActivity();
		extras = getArguments();
		xconfig = (xConfig) extras.getSerializable("CONFIG");

		db_r3Att = BeeDB.getDB3_user();
		db_r3 = BeeDB.getDB3();

		// Without the grade table, setup stops here, so no views are bound and no list is built.
		if (BeeUtils.tabelaExiste(db_r3Att, "PRODUTOS_GRADE") == false) {
			xutil.showmessage(getActivity(), "SQL ERR", "A tabela Produtos(grade) não está ativa.\nEntre em contato com nosso suporte.");
			return;
		}

		cPedPedido = BeeUtils.getExtrasStr(extras, "CPEDPEDIDO");

		cCodigoItem    = BeeUtils.getExtrasInt(extras, "CCODIGOPRODCLICK");
		cTipoEstoque   = BeeUtils.getExtrasStr(extras , "CTIPOESTOQUE");
		
		//Verifica se produto foi passado por objeto
		produto    	   = (Produtos) BeeUtils.getExtrasObj(extras, "PRODUTO");
		// A Produtos object in the arguments takes priority over CCODIGOPRODCLICK for the item
		// code; with an empty order number the order becomes "0" and the stock-type filter is
		// cleared.
		if(produto != null){
		    cCodigoItem = produto.idItem;
		    
		    //Verifica se tem um novo pedido passado
		    if(cPedPedido.equals("")){
		        cPedPedido = "0";
		        cTipoEstoque = "";
		    }
		}
		
		pnlContentGrade = (LinearLayout) findViewById(R.id.LayoutContentGrade);
		pnlContentLocal = (LinearLayout) findViewById(R.id.LayoutContentLocal);

		pnlGrade = (LinearLayout) findViewById(R.id.LayoutGrade);
		pnlLocal = (LinearLayout) findViewById(R.id.LayoutLocal);
		btnSelecionar = (Button) findViewById(R.id.btnSelecionar);
		btnSelecionar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selecionaPreco();
			}
		});
		// Stays disabled until habilitaSelecionar finds a valid grade, plus a location when the
		// stock type needs one.
		btnSelecionar.setEnabled(false);
		
		lblGrade          = (TextView) findViewById(R.id.lblGrade);
		lblDescGrade      = (TextView) findViewById(R.id.lblDescGrade);
		lblValorGrade     = (TextView) findViewById(R.id.lblValorGrade);
		lblLocalGrade     = (TextView) findViewById(R.id.lblLocalGrade);
		lblDescLocalGrade = (TextView) findViewById(R.id.lblDescLocalGrade);
		lblQtdeLocalGrade = (TextView) findViewById(R.id.lblQtdeLocalGrade);
		
		ListaGrades();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The order number returned by the item screen replaces cPedPedido, so later selections go
		// to that same order; it is also forwarded as this screen's own result.
		cPedPedido = data.getExtras().getString("PEDIDO");

		Intent intent = new Intent();
		intent.putExtra("PEDIDO",cPedPedido);
		intent.putExtra("ID_EMPRESA", BeeUtils.getExtrasStr(extras,"ID_EMPRESA"));
		setResult(Activity.RESULT_OK, intent);	
		
		// Rebuilding the grades clears the previous selection rows after returning from the item
		// screen.
		ListaGrades();
	}
 
	public void selecionaPreco(){
		String sSql;
		int TAB_PRECO = 0;
		float cQtdeEstoque = 0.0f;
		
		try {
			String xMedida = BeeUtils.getExtrasStr(extras, "CITEMUNIDADE");
			int xCodigoCliente = BeeUtils.getExtrasInt(extras, "CPEDCLIENTE");
			
			//-------------------------------------------------------------------------
			//PREÇO
			//-------------------------------------------------------------------------
			List<String> vArgs = new ArrayList<String>();
			// Three unit placeholders, bound in the order they appear in the SQL: pg.sg_medida,
			// tp.unidademedida, tpv.unidademedida; the stock type, when present, binds the last
			// placeholder.
			vArgs.add(xMedida);
			vArgs.add(xMedida);
			vArgs.add(xMedida);
			if (!cTipoEstoque.equals("")) {
				vArgs.add(cTipoEstoque);
			}
			// Price priority is the client's own table (tp, 'C' linked to this client), then a
			// general table (tpv, 'V' linked to person 0 and not to this client), then the grade
			// price, then the product price; e.g. tp null, tpv 9.90 gives 9.90. Serial and
			// location filters are added only when positive.
			sSql = " select " +
			 		"  p.DESCRICAO " +
			 		" ,coalesce(tp.precovenda,tpv.precovenda,pg.VL_VALOR,p.VENDA) as VL_VALOR " +
			 		" ,coalesce(tp.pe_desconto_fixo,tpv.pe_desconto_fixo,0) as PE_DESCONTO " +
			 		" ,coalesce(tp.vl_desconto_fixo,tpv.vl_desconto_fixo,0) as VL_DESCONTO " +
			 		" ,coalesce(tp.fl_oferta,tpv.fl_oferta,'N') as FL_OFERTA " +
			 		" ,coalesce(tp.tabelapreco,tpv.tabelapreco,p.ID_TABELA_PRECO) as TABELAPRECO " +
			 		" ,pe.QT_QUANTIDADE " +
			 		" from produtos_estoque pe " +
			 			" join produtos_grade pg on (pe.id_item = pg.id_item and pe.id_itemgrade = pg.id_itemgrade and pg.sg_medida = ?) " +
			 			" join produtos p on (p.codigo = pe.id_item) " +
			 			" left join produtos_tabpreco tp on (tp.item = pe.id_item and tp.id_itemgrade = pe.id_itemgrade and tp.fl_pessoa = 'C' and tp.unidademedida = ?" +
			 				" and exists(select 1 from produtos_tabpreco_pes tpp where tpp.tabelapreco = tp.tabelapreco and tpp.pessoa = " + xCodigoCliente + "))" +
			 			" left join produtos_tabpreco tpv on (tpv.item = pg.id_item and tpv.id_itemgrade = pg.id_itemgrade and tpv.fl_pessoa = 'V' and tpv.unidademedida = ?" +
			 				" and exists(select 1 from produtos_tabpreco_pes tpvp where tpvp.tabelapreco = tpv.tabelapreco and tpvp.pessoa = 0)" +
			 				" and not exists(select 1 from produtos_tabpreco_pes tpvp where tpvp.tabelapreco = tpv.tabelapreco and tpvp.pessoa = " + xCodigoCliente + "))" +
			 		" where pe.id_item = " + cCodigoItem + 
			 		   " and pe.id_itemgrade = "+ cCodigoGrade + 
			 		   (cCodigoItemSerial > 0? " and pe.id_itemserial = " + cCodigoItemSerial : "") +
			 		   (cCodigoLocalEstoque > 0? " and pe.id_local_estoque = " + cCodigoLocalEstoque : "") +
			 		     (cTipoEstoque.equals("")?"":" and   fl_tipo_estoque = ? ");

			// Only the first row is read; with no row the earlier price values stay as they were
			// and the stock quantity stays 0.
			Cursor c1 = db_r3Att.rawQuery(sSql, vArgs.toArray(new String[0]));			
			if (c1.getCount()>0){
				c1.moveToFirst();
				cValorProduto = BeeUtils.getCursorFloat(c1, "VL_VALOR");
				cValorDesconto = BeeUtils.getCursorFloat(c1, "VL_DESCONTO");
				cPercDesconto = BeeUtils.getCursorFloat(c1, "PE_DESCONTO");
				cFlOferta = BeeUtils.getCursorStr(c1, "FL_OFERTA");
				cQtdeEstoque = BeeUtils.getCursorFloat(c1, "QT_QUANTIDADE");

				// The table code found is sent when positive; otherwise the caller's TABELAPRECO
				// is sent.
				if(BeeUtils.getCursorInt(c1, "TABELAPRECO") > 0) {
					TAB_PRECO = BeeUtils.getCursorInt(c1, "TABELAPRECO");
				}
			}
			c1.close();
		} catch (Exception e) {
			BeeMsg.showMessageEEmail(getActivity(), "Erro","Não foi possível selecionar item.", e);
			return;
		} 
		
		// With CTRLSALDO set, a selection with no positive stock is refused; this also covers the
		// case where the query returned no row.
		if((cQtdeEstoque <= 0) && BeeUtils.getExtrasBol(extras , "CTRLSALDO")){
			xutil.showmessage(cnt, "Atenção", "Local de estoque sem saldo disponível no estoque!");
			return;
		} else {
			Intent intent = new Intent();
	        intent.putExtra("CONFIG", xconfig);

	        // No order number means the item screen runs as a simulation.
	        intent.putExtra("SIMULACAO", (((cPedPedido == null) || (cPedPedido.equals("")))?true:false));
	        intent.putExtra("NVALOR1ITEM", cValorProduto);
	        intent.putExtra("CVALOR1", cValorProduto);
	        intent.putExtra("CITEMVALOR", cValorProduto);
	        // Net unit value is the price minus the fixed discount, e.g. 10.00 - 1.50 = 8.50.
	        intent.putExtra("NVALORITEM", cValorProduto - cValorDesconto);
	        intent.putExtra("NVALOR2ITEM", cValorProduto);
	        	        
	        // A nonzero CODIGOESTOQUE from the caller wins over the location picked on this
	        // screen.
	        intent.putExtra("CODIGOESTOQUE", (BeeUtils.getExtrasInt(extras , "CODIGOESTOQUE") == 0 ? cCodigoLocalEstoque : BeeUtils.getExtrasInt(extras , "CODIGOESTOQUE")));
	        intent.putExtra("CODIGOITEMGRADE", cCodigoGrade);
	        intent.putExtra("CODIGOITEMSERIAL", cCodigoItemSerial);
	        intent.putExtra("CODIGOBARRASERIAL",cCodigoBarraSerial);
	        // This key is written again further down; the later putExtra replaces this value.
	        intent.putExtra("TABELAPRECO", TAB_PRECO);
	        intent.putExtra("NQTDEITEM", 1);
	        intent.putExtra("CITEMQE", 1);
	        intent.putExtra("CITEMQTDE", 1);
	        intent.putExtra("INFORMOUDETALHES", "S");
	        
	        
	        intent.putExtra("CNOMEPRODCLICK", BeeUtils.getExtrasStr(extras , "CNOMEPRODCLICK"));
            intent.putExtra("CITEMDESCRICAO", BeeUtils.getExtrasStr(extras , "CNOMEPRODCLICK"));
            intent.putExtra("CCODIGOPRODCLICK", BeeUtils.getExtrasStr(extras , "CCODIGOPRODCLICK"));
            intent.putExtra("CITEMCODIGO", BeeUtils.getExtrasStr(extras , "CCODIGOPRODCLICK"));
            
	        intent.putExtra("DATAENTREGA", BeeUtils.getExtrasStr(extras , "DATAENTREGA"));
            intent.putExtra("VLRTOTALPEDIDO", BeeUtils.getExtrasFloat(extras , "VLRTOTALPEDIDO"));
            
	        intent.putExtra("CDIGITAPEDIDO", BeeUtils.getExtrasStr(extras , "CDIGITAPEDIDO"));
	        intent.putExtra("CPEDPEDIDO", cPedPedido);
	        intent.putExtra("CPEDCLIENTE", BeeUtils.getExtrasStr(extras , "CPEDCLIENTE"));
	        intent.putExtra("CPEDNOME", BeeUtils.getExtrasStr(extras , "CPEDNOME"));
	        intent.putExtra("CPEDESPECIE", BeeUtils.getExtrasStr(extras , "CPEDESPECIE"));
	        intent.putExtra("CPEDCONDICAO", BeeUtils.getExtrasStr(extras , "CPEDCONDICAO"));
	        intent.putExtra("CPEDOBSV1", BeeUtils.getExtrasStr(extras , "CPEDOBSV1"));
	        intent.putExtra("CPEDOBSV2", BeeUtils.getExtrasStr(extras , "CPEDOBSV2"));
	        intent.putExtra("CTIPOPED", BeeUtils.getExtrasStr(extras , "CTIPOPED"));
            intent.putExtra("TIPOPED", BeeUtils.getExtrasStr(extras , "CTIPOPED"));

            intent.putExtra("CTIPODOC", BeeUtils.getExtrasStr(extras , "CTIPODOC"));
	        intent.putExtra("CENVIAR", BeeUtils.getExtrasStr(extras , "CENVIAR"));
	        intent.putExtra("CNRNOTA", BeeUtils.getExtrasStr(extras , "CNRNOTA"));
	        intent.putExtra("CITEMUNIDADE", BeeUtils.getExtrasStr(extras , "CITEMUNIDADE"));
	        intent.putExtra("CTIPOESTOQUE", BeeUtils.getExtrasStr(extras , "CTIPOESTOQUE"));
	        
	        
	        intent.putExtra("LPEDIDOVER", false);
	        
	        intent.putExtra("CTIPOPRECO", "0");

	        // Final TABELAPRECO: the table found by the price query when positive, else the
	        // caller's value.
	        intent.putExtra("TABELAPRECO", (TAB_PRECO > 0 ? TAB_PRECO : BeeUtils.getExtrasInt(extras , "TABELAPRECO")));
	        intent.putExtra("ID_PERFILDESCONTO", BeeUtils.getExtrasInt(extras , "ID_PERFILDESCONTO"));
	        intent.putExtra("CPERFILDESCONTO", BeeUtils.getExtrasFloat(extras , "CPERFILDESCONTO"));

	        intent.putExtra("ORCAMENTO", BeeUtils.getExtrasBol(extras , "ORCAMENTO"));
	        intent.putExtra("CGRADEDESCRICAO", cGradeDescricao);

            intent.putExtra("QTDTROCA", BeeUtils.getExtrasFloat(extras , "QTDTROCA"));
            intent.putExtra("PEDIDOITEM", BeeUtils.getExtrasInt(extras , "PEDIDOITEM"));
            intent.putExtra("CTRLSALDO", BeeUtils.getExtrasStr(extras , "CTRLSALDO"));


		    // Se houver desconto manual no item, repassa esse desconto;
		    // senão repassa o desconto da tabela de preço
		    float cPercItemManual = BeeUtils.getExtrasFloat(extras , "NDESCPERCITEM");
		    // A manual percent above zero passes both manual values through; otherwise both come
		    // from the price table, so the two discount fields never mix sources.
		    float cValorDesItem = BeeUtils.getExtrasFloat(extras , "NDESCVLRITEM");
		    if ( cPercItemManual > 0) {
			    intent.putExtra("NDESCVLRITEM", cValorDesItem);
			    intent.putExtra("NDESCPERCITEM", cPercItemManual);
		    } else {
		        intent.putExtra("NDESCVLRITEM", cValorDesconto);
	            intent.putExtra("NDESCPERCITEM", cPercDesconto);
		    }
		    
		    intent.putExtra("CFLOFERTA",cFlOferta);
		    intent.putExtra("ID_EMPRESA", BeeUtils.getExtrasStr(extras,"ID_EMPRESA"));
		    intent.putExtra("FL_REGRA_PERFILDESCONTO", BeeUtils.getExtrasBol(extras,"FL_REGRA_PERFILDESCONTO"));
	        intent.putExtra("FL_ALTERA_VALOR_SEM_DESC", BeeUtils.getExtrasBol(extras,"FL_ALTERA_VALOR_SEM_DESC"));
            
            intent.putExtra("ID_DOC", BeeUtils.getExtrasInt(extras , "ID_DOC"));
            intent.putExtra("FL_DOC", BeeUtils.getExtrasStr(extras , "FL_DOC"));
            intent.putExtra("ID_BEM", BeeUtils.getExtrasStr(extras , "ID_BEM"));
            intent.putExtra("FL_PARCELAMENTO_PROPRIO", BeeUtils.getExtrasStr(extras , "FL_PARCELAMENTO_PROPRIO"));
            
	        // The result is set before navigating, so the caller already receives the selection
	        // data.
	        setResult(Activity.RESULT_OK, intent);
	        
	        // The item screen gets a copy of every extra built into the result intent.
	        Bundle vBundle = new Bundle(); 
	        vBundle.putAll(intent.getExtras());
	        // When the item screen returns, onActivityResult takes the order number from it.
	        BeeUtils.navegacao(PedidoItemx.class, vBundle, true, this, 11);
		}
	}
	
	/**
	 * Lista as grades
	 */
	public void ListaGrades(){
		// Every exit of the method, including the error path, cancels the loading indicator
		// started here.
		final BeeLoading vloading = new BeeLoading(cnt);
		vloading.handleMsg.start();

		btnSelecionar.setEnabled(false);
		
		//Coleta os paineis de grade adicionados anteriormente
		List<View> x = new ArrayList<View>();
		// Rows to remove are collected first, because removing while indexing by getChildCount
		// would shift indexes and skip children; the template panel is skipped by its id.
		for (int i = 0; i < pnlContentGrade.getChildCount(); i++) {
			View  painel = pnlContentGrade.getChildAt(i);
			if (painel != null && painel instanceof LinearLayout) {
				if (painel.getId() == R.id.LayoutGrade) continue;
				x.add(painel);
			}
		}

		//Remove a lista de grade
		for (View view : x) {
			pnlContentGrade.removeView( view );
		}
		
		// Removing a list from itself empties it.
		gradesLista.removeAll(gradesLista);
		
		try {
			
			String xMedida = BeeUtils.getExtrasStr(extras, "CITEMUNIDADE");
			int    xCodigoCliente = BeeUtils.getExtrasInt(extras, "CPEDCLIENTE");
			
			// The first two unit arguments bind the tp and tpv joins; the fourth, added after the
			// SQL is built, binds the pg.sg_medida filter, so the order of adds matches the order
			// of placeholders.
			List<String> vArgs = new ArrayList<String>();
			vArgs.add(xMedida);
			vArgs.add(xMedida);
			vArgs.add(xMedida);
			String sSql = "";
			// The shown value is the table or grade price minus the fixed discount, using the same
			// client-then-general priority as selecionaPreco but without the product-price
			// fallback.
			sSql =" select pg.id_itemgrade, pg.ds_grade " +
			      " ,(coalesce(tp.PRECOVENDA,tpv.PRECOVENDA,pg.VL_VALOR) - coalesce(tp.vl_desconto_fixo,tpv.vl_desconto_fixo,0)) as VL_VALOR " + 
			      " from produtos_grade pg " +
			      " left join produtos_tabpreco tp on (tp.item = pg.id_item and tp.id_itemgrade = pg.id_itemgrade and tp.fl_pessoa = 'C' and tp.unidademedida = ?" +
			      " and exists(select 1 from produtos_tabpreco_pes tpp where tpp.tabelapreco = tp.tabelapreco and tpp.pessoa = " + xCodigoCliente + "))" +
			      " left join produtos_tabpreco tpv on (tpv.item = pg.id_item and tpv.id_itemgrade = pg.id_itemgrade and tpv.fl_pessoa = 'V' and tpv.unidademedida = ?" +
			      " and exists(select 1 from produtos_tabpreco_pes tpvp where tpvp.tabelapreco = tpv.tabelapreco and tpvp.pessoa = 0)" +
			      " and not exists(select 1 from produtos_tabpreco_pes tpvp where tpvp.tabelapreco = tpv.tabelapreco and tpvp.pessoa = " + xCodigoCliente + "))" +
			      " where pg.id_item = " + cCodigoItem +
			      " and pg.sg_medida = ?";
			vArgs.add(xMedida);
			
			// Selects which setting decides whether grades without stock are hidden.
			boolean xTempoLocal = BeeUtils.getParamLocalBol("utilizanovalistaitem", "1", db_r3);
			
			// Hides grades whose summed stock is not positive, either through the estoque_zero
			// parameter or through the btnEstoque default, depending on utilizanovalistaitem.
			if((!xTempoLocal && BeeUtils.getParamLocalInt("estoque_zero", db_r3) > 0) || (xTempoLocal && (BeeUtils.getPadrao("ProdutosLista", "btnEstoque").equals("1")))){
			    sSql += " and (select sum(pe.QT_QUANTIDADE) from produtos_estoque pe where pe.id_item = pg.id_item and   pe.id_itemgrade = pg.id_itemgrade " + (cTipoEstoque.equals("")?"":"and   fl_tipo_estoque = ? ") + ") > 0"; 
			    if (!cTipoEstoque.equals("")) {
			        vArgs.add(cTipoEstoque);
			    }
			}

			// Grades are sorted by ID_GRADEITEM when that column exists, otherwise by description.
			if (BeeUtils.campoExiste(db_r3Att, "PRODUTOS_GRADE", "ID_GRADEITEM")) {
				sSql += " order by pg.id_gradeitem";
			} else {
				sSql += " order by pg.ds_grade";
			}
			
			// moveToFirst on an empty cursor leaves it after the last row, so the loop does not
			// run and no rows are added.
			Cursor c = db_r3Att.rawQuery(sSql, vArgs.toArray(new String[0]));			
			c.moveToFirst();
			
			while(!c.isAfterLast()) {
				
				// In option 2 each grade row is shown only if the client's CSG orders hold a
				// positive quantity of this item; the sum covers the item as a whole, not the
				// row's grade.
				if(BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 2){
					//Grade disponível somente se houver quantidade em pedidos CSG do cliente
					String sSqlPedido = "SELECT SUM(pi.QTDE) as QTDE from pedidoitem pi "
										+ "\t join pedido p on (p.pedido = pi.pedido)"
										+ " where p.FLTIPOPED = 'CSG'"
										+ " and   p.CLIENTE = " + DatabaseUtils.sqlEscapeString(String.valueOf(extras.getString("CPEDCLIENTE")))	
										+ " and   pi.CODIGO = '" + cCodigoItem + "'; ";
					// A null cursor skips the check, and the grade is then shown.
					Cursor cursor = BeeUtils.getCursor(cnt, sSqlPedido, db_r3);
					if (cursor != null) {
						float cQtdePedido = BeeUtils.getCursorFloat(cnt, cursor, "QTDE");
						cursor.close();
						
						if(cQtdePedido <= 0){
							c.moveToNext(); 
							continue;
						}
						
					}
				}
				
				// cCodigoGrade must be set before the GradeLocal constructor, which reads it for
				// the row id; after the loop it holds the last listed grade.
				cCodigoGrade = c.getInt( c.getColumnIndex("ID_ITEMGRADE"));
				
				// The template is filled and tagged "G" so the clone copies these texts; the clone
				// then sets its own id and tag.
				pnlGrade.setTag("G");
				pnlGrade.setId(cCodigoGrade);
				
				lblGrade.setText(  String.valueOf( cCodigoGrade ) );
				lblDescGrade.setText( c.getString( c.getColumnIndex("DS_GRADE") ));
				lblValorGrade.setText( BeeUtils.formataNumero(c.getFloat( c.getColumnIndex("VL_VALOR"))));

				// The "G" tag routes this row's clicks to the grade branch of the listener.
				GradeLocal item = new GradeLocal("G", pnlGrade, lblGrade, lblDescGrade, lblValorGrade, lblQtdeLocalGrade, "G");
				gradesLista.add(item);
				pnlContentGrade.addView(item.panelPadrao);

				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {
			vloading.cancel();
			BeeMsg.showMessageEEmail(getActivity(), "Erro","Não foi possível listar itens com grade.", e);
			return;			
		} 
		// Also reached when no grades are found, leaving the container with only its template.
		vloading.cancel();
	}
	
	/**
	 * Lista os locais da grade
	 */
	public void ListaLocais(){
		//Limpa os panel dos LOCAIS		
		final BeeLoading vloading = new BeeLoading(cnt);
		vloading.handleMsg.start();

		// A new grade choice discards any previous location and serial selection and count.
		btnSelecionar.setEnabled(false);
		// Reset before the loop because each row overwrites these fields, and GradeLocal reads
		// them for the row id.
		cCodigoLocalEstoque = 0;
		cCodigoItemSerial = 0;
		cCodigoBarraSerial = null;
		cCountLocais = 0;
		
		//Coleta os paineis de locais adicionados anteriormente
		List<View> x = new ArrayList<View>();
		// Same collect-then-remove pass as for grades, keeping the location template.
		for (int i = 0; i < pnlContentLocal.getChildCount(); i++) {
			View  painel = pnlContentLocal.getChildAt(i);
			if (painel != null && painel instanceof LinearLayout) {
				if (painel.getId() == R.id.LayoutLocal) continue;
				x.add(painel);
			}
		}
		
		//Remove a lista de locais
		for (View view : x) {
			pnlContentLocal.removeView( view );
		}		
		// Clears the location list, though the rows built below go into gradesLista.
		locaisLista.removeAll(locaisLista);
		
		util xutil = new util();
		try {
			String sSql = "";

 			// Quantities are summed per location, serial and barcode, so each combination becomes
 			// one row.
 			sSql =" select pe.id_local_estoque, pe.nm_local_estoque, pe.id_itemserial, pe.id_codigobarras_serial, sum(pe.QT_QUANTIDADE) as QT_QUANTIDADE" +
				 " from produtos_estoque pe " +
				 " where id_item = " + cCodigoItem +
			     " and id_itemgrade = " + cCodigoGrade;
			
			// For stock types other than empty or "ITE", only real locations count: any positive
			// location when the caller passed none, otherwise just the caller's CODIGOESTOQUE.
			if (!cTipoEstoque.isEmpty() && !cTipoEstoque.equals("ITE")){				
				if(BeeUtils.getExtrasInt(extras , "CODIGOESTOQUE") == 0){
					sSql += " and id_local_estoque > 0 ";
				} else {
					sSql += " and id_local_estoque = " + BeeUtils.getExtrasInt(extras , "CODIGOESTOQUE");
				}				
			}

			// The optional stock-type filter is the only placeholder, so the arguments are null or
			// a one-element array.
			sSql += (cTipoEstoque.equals("")?"":" and fl_tipo_estoque = ? ") +
				    " group by pe.id_local_estoque, pe.nm_local_estoque, pe.id_itemserial, pe.id_codigobarras_serial";
			
			// Same placeholder-count rule as above: no stock type, no argument array.
			Cursor c = db_r3Att.rawQuery(sSql, (cTipoEstoque.equals("") ? null : new String[] { cTipoEstoque }));
			c.moveToFirst();

			// The count is read before the loop because it later decides whether the last row's
			// codes are kept.
			cCountLocais = c.getCount();
			
			while(!c.isAfterLast()) {
				cCodigoLocalEstoque = c.getInt( c.getColumnIndex("ID_LOCAL_ESTOQUE") );
				cCodigoItemSerial = c.getInt( c.getColumnIndex("ID_ITEMSERIAL") );
				cCodigoBarraSerial = c.getString( c.getColumnIndex("ID_CODIGOBARRAS_SERIAL"));				
				// Tag format "L|local|serial|barcode|FINAL"; a null barcode is written as the text
				// "null" by string concatenation.
				String tag = "L|" + cCodigoLocalEstoque + "|" + cCodigoItemSerial + "|" + cCodigoBarraSerial + "|FINAL"; 

				pnlLocal.setTag(tag);
				// Row id is the decimal concatenation of location and serial, e.g. location 3 and
				// serial 15 give 315; a result too large for int makes parseInt throw into the
				// catch below.
				pnlLocal.setId( Integer.parseInt(cCodigoLocalEstoque + "" +cCodigoItemSerial)  );
				
				lblLocalGrade.setText( String.valueOf(cCodigoLocalEstoque) );
				String xCodigoBarras = c.getString( c.getColumnIndex("ID_CODIGOBARRAS_SERIAL"));
				// The barcode is appended in brackets only when it is non-empty.
				if(BeeUtils.verificaVazio(xCodigoBarras)){
					lblDescLocalGrade.setText( c.getString( c.getColumnIndex("NM_LOCAL_ESTOQUE") ) );
				} else {
					lblDescLocalGrade.setText( c.getString( c.getColumnIndex("NM_LOCAL_ESTOQUE") ) + " (" + xCodigoBarras + ")" );	
				}				
				lblQtdeLocalGrade.setText( BeeUtils.formataNumero(c.getFloat( c.getColumnIndex("QT_QUANTIDADE"))));
				
				// The tag starts with "L", not "G", so clicks on this row take the location
				// branch.
				GradeLocal item = new GradeLocal("L", pnlLocal, lblLocalGrade, lblDescLocalGrade, lblValorGrade, lblQtdeLocalGrade, tag);				
				gradesLista.add(item);
				pnlContentLocal.addView(item.panelPadrao);

				c.moveToNext();
			}
			c.close();
			// With exactly one location its codes stay selected without a click; otherwise the
			// last row's codes are cleared so the user must choose.
			if (cCountLocais != 1) {
				cCodigoLocalEstoque = 0;
				cCodigoItemSerial = 0;
				cCodigoBarraSerial = null;
			}
		} catch (Exception e) {
			// The error is shown and saved, and the loading indicator is cancelled before
			// returning.
			String cMensagem;						
			cMensagem = "*** MENSAGEM DE ERRO *** " + e.getMessage();
			xutil.showmessage(getActivity(), "SQL ERR", cMensagem.toString());					
			xutil.SaveErrMensagem(cMensagem);
			vloading.cancel();
			return;			
		}
		vloading.cancel();
	}
	
	/**
	 * Highlights the clicked row and restripes every other row in the same container; any option
	 * other than "G" means the location container.
	 */
	public void mudaCorGrade(String xOpcao, View xView){
		LinearLayout pnlContent;
		
		if(xOpcao.equals("G")){
			pnlContent = pnlContentGrade;
		} else {
			pnlContent = pnlContentLocal;
		}
		
		// Stripes follow child index: even index uses the odd-row color, the same rule clone uses
		// when a row is added.
		int x = pnlContent.getChildCount();
		for (int i = 0; i < x; i++) {
			View  painel = pnlContent.getChildAt(i);			
			if (painel.getId() == xView.getId()) {
				xView.setBackgroundColor(getResources().getColor(R.color.corLinhaListaSelecioada));
			} else {
				// Rows are compared by id, so the clicked row is any child whose id equals the
				// clicked view's id.
				if (i % 2 == 0) {
					painel.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
				} else {
					painel.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
				}
			}
		}				
	}
	
	/**
	 * Enables selection once a grade is chosen; a location is also required only when the stock
	 * type is neither empty nor "ITE".
	 */
	public void habilitaSelecionar(){
		boolean fl_verificado = true;
		// The flag false means a location is required.
		if(!cTipoEstoque.isEmpty() && !cTipoEstoque.equals("ITE")) {//só valida quando for outro tipo
			fl_verificado = false;
		}
		
		// e.g. type "ITE" with grade 7 enables the button even when the location is 0.
		btnSelecionar.setEnabled((cCodigoGrade > 0) && (!fl_verificado?(cCodigoLocalEstoque > 0):true) );
	}
	
	/**
	 * A single list row copied from a template panel; its tag decides whether clicks act as a
	 * grade or a location selection.
	 */
	public class GradeLocal {
		/**
		 * Row id taken from the outer selection fields at construction time.
		 */
		private final int incId;
		private TextView lblCodigoNovo;
		private TextView lblDescNovo;
		private LinearLayout panelPadrao;
		private TextView lblValorNovo;
		private TextView lblQtdeNovo;
		
        @SuppressLint("ResourceAsColor")
		public GradeLocal(String xOpcao, final LinearLayout origPanel_padrao, final TextView origIdLabel, final TextView origDescLabel, final TextView origValorLabel, final TextView origQtdeLabel, String xTag) {
			// Grade rows use cCodigoGrade; location rows use the concatenated location-and-serial
			// number, so callers must set these fields before constructing.
			incId = (xOpcao.equals("G") ? cCodigoGrade : Integer.parseInt(cCodigoLocalEstoque + "" + cCodigoItemSerial));
        	// clone creates the views that the adds below place into the panel.
        	clone(xOpcao, origPanel_padrao, origIdLabel, origDescLabel, origValorLabel, origQtdeLabel, xTag);
			
        	//Adicionando em ordem os campos ao panel
			this.panelPadrao.addView(this.lblCodigoNovo);
			this.panelPadrao.addView(this.lblDescNovo);
			this.panelPadrao.setTag(xTag);
			
			// Grade rows show the price; location rows show the quantity.
			if(xOpcao.equals("G")){
				this.panelPadrao.addView(this.lblValorNovo);
			} else {
				this.panelPadrao.addView(this.lblQtdeNovo);
			}
			
			// The same id was already set in clone; it is set again here after the children are
			// added.
			this.panelPadrao.setId(incId);
			
			// The listener reads the row's tag and id when clicked, not the values captured at
			// construction.
			this.panelPadrao.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// "G" for grade rows; for location rows this is the whole "L|..." tag, which
                	// mudaCorGrade and the check below treat as not "G".
                	String xOpcao = (String) v.getTag();
                	mudaCorGrade(xOpcao, v);
                	
                	// Grade branch: records grade, description and displayed price, then rebuilds
                	// locations for that grade.
                	if(xOpcao.equals("G")){
	                	cCodigoGrade = v.getId();
	        			
	        			ViewGroup painel = (ViewGroup) v;
	        			// Index 1 is the description and index 2 the price, matching the order in
	        			// which the constructor adds the children.
	        			TextView XLblDescGrid     = (TextView) painel.getChildAt(1);
	        			TextView XLblValorGrid    = (TextView) painel.getChildAt(2);
	        			
	        			cGradeDescricao = XLblDescGrid.getText().toString();
	        			// The price comes back from the formatted label text, so it holds only the
	        			// precision shown.
	        			cValorProduto = BeeUtils.stringToFloat(XLblValorGrid.getText().toString());
	        			
	        			// ListaLocais resets the location fields, so the local choice below must
	        			// come after it.
	        			ListaLocais();
	        			
	        			//Só deixa marcado um local se não for controle de saldo
	        			if(!BeeUtils.getExtrasBol(extras , "CTRLSALDO")){
		        			// Without stock control the caller's location is used directly and no
		        			// location click is needed.
		        			cCodigoLocalEstoque = BeeUtils.getExtrasInt(extras , "CODIGOESTOQUE");  
	        				habilitaSelecionar();
	        			} else {
	        				//msm se tiver controle de saldo
	        				//Quando for Itenserial ele não precisa selecionar
	        				if(cTipoEstoque.equals("ITE") && ((cCodigoLocalEstoque == 0) && (cCountLocais == 1))){
	        					// Under stock control with "ITE", a single location row with id 0
	        					// is enough to enable selection.
	        					habilitaSelecionar();
	        				}
	        			}
	        			
                	} else {
                	
	                	try {
	                		String tag = v.getTag().toString();                	
							// The FINAL marker keeps the barcode at index 3 even when it is empty,
							// because split drops trailing empty strings.
							String[] keys = tag.split("\\|");
							
							
	                		// Indexes 1 to 3 are location, serial and barcode; a non-numeric part
	                		// throws and is reported by the catch below.
	                		cCodigoLocalEstoque = Integer.parseInt(keys[1]);
	                		cCodigoItemSerial = Integer.parseInt(keys[2]);
	                		// The barcode may be the text "null" when the column was null.
	                		cCodigoBarraSerial = keys[3];
	                		
	                		//Verifica se deve habilitar o selecionar
	                		habilitaSelecionar();
	                		
	                	} catch (Exception e) {
	                		String cMensagem;							
							cMensagem = "*** MENSAGEM DE ERRO *** " + e.getMessage();
							xutil.showmessage(getActivity(), "SQL ERR", cMensagem.toString());					
							xutil.SaveErrMensagem(cMensagem);
						}						
                	}
                }
			});			
        }

        /**
         * Builds a row with an empty tag, so its clicks take the non-grade branch.
         */
        public GradeLocal(String xOpcao, LinearLayout origPanel_padrao, TextView origIdLabel, TextView origDescLabel, TextView origValorLabel, TextView origQtdeLabel) {
            this(xOpcao, origPanel_padrao, origIdLabel, origDescLabel, origValorLabel, origQtdeLabel, "");
        }
		        
        //Clonando para não precisar repetidos campos no XML   
        @SuppressLint("ResourceAsColor")
		public void clone(String xOpcao, LinearLayout origPanel_padrao, TextView origIdLabel, TextView origDescLabel, TextView origValorLabel, TextView origQtdeLabel, String xTag){
 
			// The template panel's layout params are shared with the copy rather than duplicated.
			this.panelPadrao = new LinearLayout(cnt);
			this.panelPadrao.setId(incId);
			this.panelPadrao.setTag(xTag);
			this.panelPadrao.setLayoutParams(origPanel_padrao.getLayoutParams());

			
			if(xOpcao.equals("G")){
				// The child count before this row is added is its future index: even gives the
				// odd-row color, as in mudaCorGrade.
				if (pnlContentGrade.getChildCount() % 2 == 0) {
					this.panelPadrao.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
				} else {
					this.panelPadrao.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
				}
			} else {
				if (pnlContentLocal.getChildCount() % 2 == 0) {
					this.panelPadrao.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
				} else {
					this.panelPadrao.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
				}
			}
			
			this.panelPadrao.setOrientation(origPanel_padrao.getOrientation());
			this.panelPadrao.setWeightSum(origPanel_padrao.getWeightSum());
			this.panelPadrao.setPadding(origPanel_padrao.getPaddingLeft(), origPanel_padrao.getPaddingTop(), origPanel_padrao.getPaddingRight(), origPanel_padrao.getPaddingBottom());
			this.panelPadrao.setVisibility(View.VISIBLE);
			
			this.lblCodigoNovo = new TextView(cnt);
			// Each label id is the template label id plus the row id, e.g. template id plus grade
			// 7.
			this.lblCodigoNovo.setId( origIdLabel.getId() + incId ); 
			this.lblCodigoNovo.setText( origIdLabel.getText() );
			this.lblCodigoNovo.setLayoutParams( origIdLabel.getLayoutParams() );
			this.lblCodigoNovo.setGravity( origIdLabel.getGravity() );
			this.lblCodigoNovo.setTextColor( origIdLabel.getTextColors() );
			
			this.lblDescNovo = new TextView(cnt);
			this.lblDescNovo.setId( origDescLabel.getId() + incId ); 
			this.lblDescNovo.setText( origDescLabel.getText() );
			this.lblDescNovo.setLayoutParams(origDescLabel.getLayoutParams());
			this.lblDescNovo.setGravity(origDescLabel.getGravity());
			this.lblDescNovo.setTextColor(origDescLabel.getTextColors());
			
			if(xOpcao.equals("G")){
				this.lblValorNovo = new TextView(cnt);
				this.lblValorNovo.setId( origValorLabel.getId() + incId );
				this.lblValorNovo.setText( origValorLabel.getText() );
				this.lblValorNovo.setLayoutParams(origValorLabel.getLayoutParams());
				this.lblValorNovo.setPadding(origValorLabel.getPaddingLeft(), origValorLabel.getPaddingTop(), origValorLabel.getPaddingRight(), origValorLabel.getPaddingBottom());
				this.lblValorNovo.setGravity(origValorLabel.getGravity());
				this.lblValorNovo.setTextColor(origValorLabel.getTextColors());
			} else {
				this.lblQtdeNovo = new TextView(cnt);
				this.lblQtdeNovo.setId( origQtdeLabel.getId() + incId );
				this.lblQtdeNovo.setText( origQtdeLabel.getText() );
				this.lblQtdeNovo.setLayoutParams(origQtdeLabel.getLayoutParams());
				this.lblQtdeNovo.setPadding(origQtdeLabel.getPaddingLeft(), origQtdeLabel.getPaddingTop(), origQtdeLabel.getPaddingRight(), origQtdeLabel.getPaddingBottom());
				this.lblQtdeNovo.setGravity(origQtdeLabel.getGravity());
				this.lblQtdeNovo.setTextColor(origQtdeLabel.getTextColors());
			} 
        }
     }
}
