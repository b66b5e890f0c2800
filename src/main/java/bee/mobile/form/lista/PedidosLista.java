/*
 * Lists the sales orders kept in the local database and runs the action chosen on each row.
 * onCreate reads the launch extras. Their OPCAOSELECIONADA value sets the title, decides whether
 * the include button is shown, and adds filters to the query in Lista. Clicks from the include
 * button, the alphabet list and the row adapter all go through the one handler, which stores the
 * clicked row in itensSelecionado before calling the action methods that read it. AtualizaEnviar
 * and DeletaPedidoAgora end by calling Lista, and onActivityResult calls it whenever a started
 * activity returns, so the adapter is rebuilt from a fresh query.
 */
package bee.mobile.form.lista;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import bee.mobile.R;
import bee.mobile.adapters.AlfabetoListaAdapter;
import bee.mobile.adapters.PedidosListaAdapter;
import bee.mobile.classes.Alfabeto;
import bee.mobile.classes.Pedidos;
import bee.mobile.form.cadastro.PedidoCadForm;
import bee.mobile.form.relatorio.BeeRelatorio;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeBoletoUtil;
import bee.mobile.utils.BeeConstantes;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeTitle;
import bee.mobile.utils.BeeUtils;

import java.util.ArrayList;
import java.util.List;

@Deprecated
/**
 * activity_lista.xml
 *
 * */
public class PedidosLista extends Activity {

	/**
	 * Holds the activity itself, so the anonymous listeners below can pass it as a Context without
	 * qualifying this.
	 */
	private Context                 cnt      = this;
    private PedidosListaAdapter     adapter      = null;
    private ListView                listViewItems    = null;
    private ListView                listViewAlfabeto = null;
    private EditText                txtPesquisa  = null;
    /**
     * Holds the row picked by the last click whose id is not 0. AlterarPedido, ExcluirPedido,
     * DeletaPedidoAgora, AtualizaEnviar and GerarBoleto all read its pedido, so they must only run
     * after handler has set it.
     */
    private PedidosListaAdapter.ItemHelper itensSelecionado = null;
    /**
     * Holds the launch extras, read by titulos and Lista. It is assigned in onCreate before either
     * of them runs.
     */
    private Bundle                  extras = null;
	private Button					btnIncluir = null;

    /**
     * A double tap on the search box clears both the text and the filter. Setting the text to
     * empty already fires onTextChanged, which filters by "" in mode 0. The filtrar call then
     * filters by "" again without changing the mode.
     */
    final GestureDetector gestureDetector
            = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            txtPesquisa.setText("");
            filtrar("");
            return true;
        }
    });

    /**
     * Routes every click by view id. Id 0 is handled as an alphabet entry. Every other id first
     * stores the view's tag as the selected row, then runs the action that matches 10, 20, 30, 40
     * or 50.
     */
    private View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BeeLoading loading = new BeeLoading(cnt);
            if( v.getId() == 0 ){    // Lista Alfabeto
                if (adapter != null) {
                    loading.handleMsg.start();
                    // Mode 1 is used for alphabet entries, and mode 0 for typed text in the search
                    // box. The tag text of the clicked entry becomes the filter string.
                    adapter.setTipoFiltro(1);
                    adapter.getFilter().filter(v.getTag().toString());
                	loading.cancel();
                }
            }else{
                // The tag is cast before the action is chosen. For id 10 (the include button)
                // nothing reads the result, because IncluirPedido does not use itensSelecionado.
                itensSelecionado = (PedidosListaAdapter.ItemHelper) v.getTag();
            	if( v.getId() == 10 )
                    IncluirPedido();
            	if( v.getId() == 20 )
                    AlterarPedido();
            	if( v.getId() == 30 )
                    ExcluirPedido();
                if( v.getId() == 40 )
                    GerarBoleto();
                if( v.getId() == 50 )
                	AtualizaEnviar();
            }
        }
    };

	/**
	 * Filters in whatever mode was set last. Before Lista has built an adapter it does nothing.
	 */
	public void filtrar(String Filtro) {
		if (adapter != null)
			adapter.getFilter().filter(Filtro);
	}

    /**
     * Flips the send flag of the selected order. A pedido whose flEnviar is "S" is stored with
     * ENVIAR = 'N'; any other value is stored as 'S'. The list is then reloaded so the row shows
     * the new flag.
     */
    public void AtualizaEnviar(){
        BeeDB.getDB3().execSQL(new StringBuilder()
                .append("update pedido set ")
                .append(" ENVIAR = " + (itensSelecionado.pedido.flEnviar.equals("S") ? "'N'" : "'S'") + " where ")
                .append(" pedido = " + itensSelecionado.pedido.idPedido)
                .toString());
        Lista();
    }
    
    public void IncluirPedido(){
        // Carries over the CONFIG this activity was started with. Request code 1 has no special
        // handling, because onActivityResult reloads for any code or result.
        Intent pedido = new Intent(this, ClientesForm.class);
        pedido.putExtra("CONFIG", (xConfig)getIntent().getSerializableExtra("CONFIG"));
        startActivityForResult(pedido, 1);
    }

    public void AlterarPedido(){
        Intent cadPedido = new Intent(this, PedidoCadForm.class);
        cadPedido.putExtra("CONFIG", (xConfig)getIntent().getSerializableExtra("CONFIG"));
        cadPedido.putExtra("CODIGO",  itensSelecionado.pedido.idCliente );
        cadPedido.putExtra("NOME",    itensSelecionado.pedido.nmCliente );
        cadPedido.putExtra("PEDIDO",  itensSelecionado.pedido.idPedido );
        cadPedido.putExtra("OPCAOSELECIONADA", itensSelecionado.pedido.idOpcao);
        // The form opens read-only in three cases: idOpcao 1 with tipo doc "CSG", any order with
        // tipo doc "DPE", or flVisualiza true. For example, idOpcao 2 with "CSG" and flVisualiza
        // false stays editable.
        if (((itensSelecionado.pedido.idOpcao == 1) && (itensSelecionado.pedido.flTipoDoc.equals("CSG"))) || itensSelecionado.pedido.flTipoDoc.equals("DPE") || itensSelecionado.pedido.flVisualiza)
        	cadPedido.putExtra("VISUALIZAR", true);
        startActivityForResult(cadPedido, 1);
        // efeitos de animação
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void ExcluirPedido(){
        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        // Orders with idOpcao above 0 are described as cleared ("Limpar") and the rest as deleted.
        // The text does not affect which branch DeletaPedidoAgora takes.
        alerta.setMessage(new StringBuilder()
                .append( itensSelecionado.pedido.idOpcao > 0 ? "Limpar pedido : " : "Excluir pedido : ")
                .append( itensSelecionado.pedido.idPedido )
                .append(" ?").toString());
        // "Não" has an empty listener, so the dialog just closes and nothing is deleted.
        alerta.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeletaPedidoAgora();
            }
        });
        alerta.show();
    }

    /**
     * Picks the cleanup by idOpcao. Option 3 undoes a return, option 4 undoes an exchange, and
     * every other value, 0 included, removes the order and its dependent rows. Every branch ends
     * by reloading the list.
     */
    public void DeletaPedidoAgora(){
    	if(itensSelecionado.pedido.idOpcao == 3 /*Devolucao*/){
    		BeeDB.getDB3().execSQL(
    				" update pedido set "
    				+ " fl_status    = 'F' "
    				+ ",fl_devolucao = 'N' "
    				+ ",enviar       = 'N' "
    				+ " where  pedido = "+itensSelecionado.pedido.idPedido);
    		// Both assignments in one UPDATE read the old qt_devolvido, so the returned amount
    		// goes back to saldo before it is zeroed. For example, saldo 5 and qt_devolvido 2
    		// become saldo 7 and qt_devolvido 0. A NULL in either column counts as 0.
    		BeeDB.getDB3().execSQL(
    				"update pedidoitem set " 
    				+ " saldo = (coalesce(saldo,0) + coalesce(qt_devolvido,0)) " 
                    + ",qt_devolvido = 0 " 
                    + " where  pedido = "+itensSelecionado.pedido.idPedido);  		
    	}
    	else{
    		if(itensSelecionado.pedido.idOpcao == 4 /*Troca*/){
    			// Only the items added for the exchange (fl_troca = 'S') are deleted. The
    			// remaining items keep their rows and only have QT_DEVOLVIDO reset.
    			BeeDB.getDB3().execSQL("delete from pedidoitem  where "
    					+ " fl_troca = 'S' " 
    					+ " and pedido = "+itensSelecionado.pedido.idPedido);
    			BeeDB.getDB3().execSQL("UPDATE PEDIDOITEM SET " 
                        + " QT_DEVOLVIDO = 0 " 
                        + " where PEDIDO="+itensSelecionado.pedido.idPedido);
    			BeeDB.getDB3().execSQL(
        				" update pedido set "
        				+ " fl_status    = 'F' "
        				+ ",fl_devolucao = 'N' "
        				+ ",enviar       = 'N' "
        				+ " where  pedido = "+itensSelecionado.pedido.idPedido);
    			BeeDB.getDB3().execSQL(" delete from parcela  where  pedido = "+itensSelecionado.pedido.idPedido);
    		}    		
    		else{
    			// The order row is deleted before the consignment loop. The loop's subquery looks
    			// up the origin order by id_pedido_ext, not this order, so it does not depend on
    			// this row.
    			String sql = "delete from pedido where pedido="+itensSelecionado.pedido.idPedido;
    	        BeeDB.getDB3().execSQL(""+sql);
    	        sql = "delete from pedidoitem where pedido="+itensSelecionado.pedido.idPedido;
    	        BeeDB.getDB3().execSQL(""+sql);
    	        BeeDB.getDB3().delete("PEDIDOANEXO", "id_pedido="+itensSelecionado.pedido.idPedido,null);
    	        BeeDB.getDB3().delete("ESTUFADETALHES", "pedido="+itensSelecionado.pedido.idPedido,null);
    	        BeeDB.getDB3().delete("BOLETO", "id_pedido="+itensSelecionado.pedido.idPedido,null);
    	        StringBuilder qry = new StringBuilder();
    	        // Each consignment line of this order adds its QTDE back to saldo on the origin
    	        // item. The origin item is found by the order whose id_pedido_ext equals
    	        // PEDIDOORIGEM and by id_pedidoitem PEDIDOITEMORIGEM. This loop has to run before
    	        // the PEDIDOITEMCONSIG rows are deleted, because it reads them.
    	        Cursor c = BeeUtils.getCursor(cnt, "select * from PEDIDOITEMCONSIG where pedido="+itensSelecionado.pedido.idPedido, BeeDB.getDB3());
    	        while (!c.isAfterLast()) {
    	        	qry.delete(0, qry.length());
    	        	qry.append(" update pedidoitem set ");
    	        	qry.append(" saldo = (saldo + "+BeeUtils.getCursorStr(cnt, c, "QTDE")+") ");
    	        	qry.append(" where pedido = (select pedido from pedido where id_pedido_ext = "+BeeUtils.getCursorStr(cnt, c, "PEDIDOORIGEM")+") ");
    	        	qry.append(" and   id_pedidoitem = "+BeeUtils.getCursorStr(cnt, c, "PEDIDOITEMORIGEM"));
    	        	BeeDB.getDB3().execSQL(qry.toString());
    	        	c.moveToNext();
				}
    	        c.close();
    	        
    	        BeeDB.getDB3().delete("PEDIDOITEMCONSIG", "pedido="+itensSelecionado.pedido.idPedido,null);
    	        // Removes consignment rows whose order no longer exists. Since this order's pedido
    	        // row is already gone, this also covers its own rows.
    	        BeeDB.getDB3().execSQL("delete from PEDIDOITEMCONSIG where not exists(select pedido from pedido where pedido.pedido = PEDIDOITEMCONSIG.pedido);");
    	        sql = "delete from participante where pedido="+itensSelecionado.pedido.idPedido;
    	        BeeDB.getDB3().execSQL(""+sql);
    		}    		
    	}
    	Lista();
    }

    public void GerarBoleto(){
    	// The query only decides which question the dialog asks. Both answers lead to the same
    	// geraBoleto call.
    	String sql = "select b.id_boleto from boleto b where b.id_pedido = "+itensSelecionado.pedido.idPedido;
    	Cursor cursor = BeeUtils.getCursor(sql, BeeDB.getDB3());
    	String msg = "Deseja gerar boleto do pedido "+itensSelecionado.pedido.idPedido+" ?";
		if(cursor.getCount() > 0){
			msg = "Boleto já gerado para o pedido "+itensSelecionado.pedido.idPedido+", deseja imprimir novamente?";							
		}
		AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setMessage(msg);
        alerta.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// The "0" prefix makes Integer.valueOf parse the order number with a leading zero.
            	// For example, pedido 123 gives "0123", which parses to 123.
            	boolean boleto = BeeBoletoUtil.geraBoleto(Integer.valueOf("0"+itensSelecionado.pedido.idPedido));
            	if(boleto){
					// The report activity is opened only when geraBoleto returns true. It is asked
					// to print the boleto for this single order automatically and to skip the
					// save-printer question.
					Intent intent = new Intent(cnt, BeeRelatorio.class);
	                Bundle params = new Bundle();
	                // CONFIG goes on the intent directly, while the rest goes through the Bundle.
	                // putExtras merges both into the same extras.
	                intent.putExtra("CONFIG", (xConfig)getIntent().getSerializableExtra("CONFIG"));
	                params.putSerializable("tipoRelatorio", BeeConstantes.RELATORIO_TIPO.rtBoleto);
	                params.putBoolean("imprimirAutomatico", true);
	                params.putBoolean("naoMostrarPerguntaSalvarImpressora", true);
	                ArrayList<Integer> pedidos = new ArrayList<Integer>();
	                pedidos.add(Integer.valueOf("0"+itensSelecionado.pedido.idPedido));
	                params.putIntegerArrayList("pedidos",pedidos);
	                intent.putExtras(params);
	                startActivityForResult(intent, 10);        
				}
            }
        });
        alerta.show();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores the request and result codes, so the list is reloaded after the client form, the
        // order form and the report alike.
        Lista();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hands this activity to the shared BeeUtils object every time it becomes visible again.
        BeeUtils.getObj().setCnt(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista);
        extras = getIntent().getExtras();
        BeeTitle.setTitle(this, "Lista de Vendas");
        btnIncluir = (Button) findViewById(R.id.btnIncluir);
		// Id 10 sends clicks on this button to IncluirPedido through handler.
		btnIncluir.setId(10);
		btnIncluir.setOnClickListener(handler);
		// The button starts hidden. titulos shows it only when OPCAOSELECIONADA is 0.
		btnIncluir.setVisibility(View.GONE);
        // Must run after btnIncluir is assigned, because titulos changes its visibility.
        titulos();
        Button btnTipoFiltro = (Button) findViewById(R.id.btnTipoFiltro);
        Button labelFiltro = (Button) findViewById(R.id.lblFiltro);
        btnTipoFiltro.setText("*");
        labelFiltro.setText("Cliente:");
        txtPesquisa   = (EditText) findViewById(R.id.txtPesquisa);
        txtPesquisa.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (adapter != null){
                    // Typed text switches back to mode 0, so a search after an alphabet pick does
                    // not keep mode 1.
                    adapter.setTipoFiltro(0);
					adapter.getFilter().filter(s.toString());
                }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
        txtPesquisa.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Passes each touch to the detector so the double tap above is seen. Its return
                // value decides whether the touch counts as consumed.
                return gestureDetector.onTouchEvent(event);
            }
        });
        listViewItems = (ListView) findViewById(R.id.listViewLista);
        listViewAlfabeto = (ListView) findViewById(R.id.listViewAlfabeto);
        Animation animation = AnimationUtils.loadAnimation(this,R.anim.translate);
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        listViewItems.setLayoutAnimation(controller);
        // The same Animation object backs two separate controllers, one for each list.
        listViewAlfabeto.setLayoutAnimation(new LayoutAnimationController(animation));
        ListaAlfabeto();
        Lista();
    }

    /**
     * Fills the side list with letters, using the same handler, so entry clicks take the id 0
     * branch.
     */
    private void ListaAlfabeto(){
        AlfabetoListaAdapter adp = new AlfabetoListaAdapter(getApplicationContext(),
                Alfabeto.getDados(), handler);
        listViewAlfabeto.setAdapter(adp);
    }

    /**
     * Rebuilds the whole list from the database. It shows orders that have no external id, and
     * also orders that are not finalized ('F') but are marked to send. The adapter is cleared
     * first so stale rows are not shown while the query runs.
     */
    private void Lista(){
        BeeLoading loading = new BeeLoading(cnt);
        loading.handleMsg.start();
        listViewItems.setAdapter(null);
        StringBuilder qry = new StringBuilder();
        qry.append("select PEDIDO, ");
        qry.append("CLIENTE, ");
        qry.append("ESPECIE, ");
        qry.append("CONDICAO, ");
        qry.append("VLRLIQUIDO, ");
        qry.append("NOME, ");
        qry.append("FLTIPOPED, ");
        qry.append("ID_PEDIDO_EXT, ");
        qry.append("ENVIAR, ");
        qry.append("DATAENTREGA, ");
        qry.append("EMPRESA, ");
        qry.append("coalesce(IMPRESSO,'N') as IMPRESSO, ");
        qry.append("coalesce(OPCAOSELECIONADA,0) as OPCAOSELECIONADA, ");
        qry.append("coalesce(FL_VENCIDO,'N') as FL_VENCIDO ");
        qry.append("from PEDIDO");
        // In SQL, AND binds tighter than OR. The OR is therefore wrapped in parentheses, so the
        // conditions appended below apply to both branches.
        qry.append(" where (not (id_pedido_ext is not null) or (fl_status <> 'F' and enviar = 'S'))");
        // Options 1 and 3 both restrict the list to the client's consignment orders ('CSG') whose
        // status is not 'A'. The client code comes from the CLIENTE extra.
        if( BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 1 ) {
            qry.append(" and FLTIPOPED = 'CSG' ");
            qry.append(" and FL_STATUS <> 'A' ");
            qry.append(" and CLIENTE = '" + BeeUtils.getExtrasStr(extras, "CLIENTE")+"' ");
        }else
        	if( BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 3 ) {
                qry.append(" and FLTIPOPED = 'CSG' ");
                qry.append(" and FL_STATUS <> 'A' ");
                qry.append(" and CLIENTE = '" + BeeUtils.getExtrasStr(extras, "CLIENTE")+"' ");
            }else
            	if( BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 4 ) {
                    // Option 4 keeps the client's exchange orders ('TRC') with status 'F', 'T' or
                    // empty. Any other option adds no filter beyond the base condition.
                    qry.append(" and FLTIPOPED = 'TRC' ");
                    qry.append(" and FL_STATUS in('F','T','') ");
                    qry.append(" and CLIENTE = '" + BeeUtils.getExtrasStr(extras, "CLIENTE")+"' ");
                }
        // Sorts by the vencido flag first and then by order number.
        qry.append(" order by fl_vencido, pedido");

        Cursor cursor = BeeUtils.getCursor(qry, BeeDB.getDB3());
        // An invalid cursor and an empty result show different toasts. In both cases the adapter
        // field is not replaced.
        if (BeeUtils.getCursorValido(cursor)) {
            if (cursor.getCount() > 0) {
                //Criando Itens
                List<Pedidos> p = new ArrayList<Pedidos>();
                while (!cursor.isAfterLast()) {
                    // Each row becomes a Pedidos object. The argument order must match that
                    // class's constructor.
                    p.add( new Pedidos( BeeUtils.getCursorStr(cursor, "NOME"),
                                        BeeUtils.getCursorInt(cursor, "PEDIDO"),
                                        BeeUtils.getCursorInt(cursor, "ID_PEDIDO_EXT"),
                                        BeeUtils.getCursorInt(cursor, "OPCAOSELECIONADA"),
                                        BeeUtils.getCursorFloat(cursor, "VLRLIQUIDO"),
                                        BeeUtils.getCursorStr(cursor, "IMPRESSO"),
                                        BeeUtils.getCursorInt(cursor, "EMPRESA"),
                                        BeeUtils.getCursorStr(cursor, "ENVIAR"),
                                        BeeUtils.getCursorInt(cursor, "CLIENTE"),
                                        BeeUtils.getCursorStr(cursor, "FLTIPOPED"),
                                        BeeUtils.getCursorStr(cursor, "DATAENTREGA"))
                          );
                    cursor.moveToNext();
                }
                //Adaptando Itens - Layout
                adapter = new PedidosListaAdapter(this, p, handler);
                //Atribuindo Itens
                listViewItems.setAdapter(adapter);
            }
            else
                BeeMsg.showShortToast(this, "Nenhum registro encontrado!");
        }
        else
            BeeMsg.showShortToast(this, "Erro ao tentar buscar os vendas.");

        // Runs on every path, so the cursor is closed and the loading indicator dismissed even
        // when nothing was found.
        BeeUtils.closeCursor(cursor);
        loading.cancel();
    }
	
	/**
	 * Sets the title for options 1, 3 and 4, and "Lista de Vendas" for any other value. The
	 * include button appears only for option 0. Values such as 2 get the default title with the
	 * button still hidden.
	 */
	public void titulos() {
		if ( BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 1 ) {
            this.setTitle("Lista de Vendas Consignadas");
			btnIncluir.setVisibility(View.GONE);
        }else{
        	if ( BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 3 ) {
                this.setTitle("Lista de Vendas Consignadas");
                btnIncluir.setVisibility(View.GONE);
            }else{
            	if ( BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 4 ) {
                    this.setTitle("Lista de Vendas Para Troca");
                    btnIncluir.setVisibility(View.GONE);
                }else
                	this.setTitle("Lista de Vendas");
            }        	
		}
        if ( BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 0 )
        	btnIncluir.setVisibility(View.VISIBLE);
    }


}
