/*
 * Lists, adds, edits and deletes the participants of one sales order (PEDIDO) stored in the
 * PARTICIPANTE table of db_r3. The layout holds a template row inside pnlContent: Listar removes
 * the cloned rows and builds one Item clone per stored record, with the clone's view id set to the
 * record ID, and Novo appends a blank clone with id -1. A clone's name button tags itself
 * "BUSCANDO" and opens ClientesForm with request code 1; onActivityResult finds the tagged button,
 * writes the returned client into it and calls gravar. Changing a clone's type spinner also calls
 * gravar, which inserts or updates depending on the row id. carregaComponentes must fill the type
 * lists before any spinner gets its adapter.
 */
package bee.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import bee.mobile.form.lista.ClientesForm;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;

import java.util.ArrayList;
import java.util.List;

public class ParticipantesVendaForm extends BeeFragment{

	GestureDetector myGestureDetector;
	xConfig xconfig = null;
	SQLiteDatabase dbForm                = null; // objeto da conexão
	SQLiteDatabase db_r3				= null;
	SQLiteDatabase db_r3Att				= null;
	Context cnt = null;			
	
	/**
	 * Parallel lists that back every type spinner: position p shows itens.get(p) and stands for
	 * code codItens.get(p). Position 0 is always the blank entry with code 0, and gravar ignores
	 * code 0.
	 */
	List<String>         itens                = new ArrayList<String>();
	List<Integer>        codItens             = new ArrayList<Integer>();

	/**
	 * One Item per cloned row now on screen; Listar empties it and refills it, and Novo appends to
	 * it.
	 */
	private List<Item> clientes = new ArrayList<ParticipantesVendaForm.Item>();
	
	
	// guarda o q esta dentro dos formularios
	boolean isMoving       = false;
	/**
	 * Checked and then reset to false by every click on a cloned name button; while true, that
	 * click opens no search.
	 */
	boolean dontClick      = false;
	View clickedView       = null;
	AlertDialog ad         = null; 
	View partSwiped        = null;
	// controles do alertdialog
	boolean dlgExcluir     = false;
	boolean dlgIncluir     = false;
	String dlgMensagem     = "";
	/**
	 * Set from the arguments and from onActivityResult, and also overwritten by Listar's spinner
	 * listener from the button tag, so it holds the last client code touched.
	 */
	String cCodigoCliente  = null;
	String cNomeCliente    = null;
	String cCodigoPedido   = null;
	/**
	 * Taken from the INSERINDO extra; onActivityResult saves the returned client only when it is
	 * true.
	 */
	boolean InserindoCliente = false;
	Integer clickID          = null;
	
	//cria array localmente para guardar as informações, cod cliente, cod pedido cod particip
	List<Integer> aryCodCli = new ArrayList<Integer>();
	List<Integer> aryCodPed = new ArrayList<Integer>();
	List<Integer> aryCodTipo = new ArrayList<Integer>();
	List<String> aryNomeCli = new ArrayList<String>();
	List<String> aryTipo    = new ArrayList<String>(); // texto do tipo do participante
	
	/**
	 * Template views from the layout; Item copies their text, tag, layout, padding and adapter, so
	 * Listar and Novo set values on them before each clone is built.
	 */
	LinearLayout pnlContent = null;
	LinearLayout pnlParticipante = null;
	LinearLayout pnlLabels = null;
	TextView lblNome = null;
	TextView lblTipo = null;
	LinearLayout pnlButtons = null;
	Button btnParticipanteNome = null;
	Spinner spnTipoParticipante = null;
	
	Button btnNovo = null;
	Button btnExcluir = null;
	
	// evita gravar enquanto o spinner clonado recebe a selecao inicial
	boolean ClonandoSpinner = false;
	
	public ParticipantesVendaForm() {}
	
	
	
	/**
	 * Sends RESULT_OK with the order code and PARTICIPANTES=true back through
	 * fragmentoVoltarComResultado, so the caller knows the participant data changed.
	 */
	public void fechar(){
		// informa que houve alterações nos dados dos participante
		//trata flag para dizer que a atividade de participantes devera ser fechada.
		Intent intent = new Intent();
		// CONFIG goes back as well, so the caller gets the same xConfig it passed in.
		intent.putExtra("CONFIG", xconfig);
		intent.putExtra("PEDIDO",cCodigoPedido);
		intent.putExtra("PARTICIPANTES",true);
		this.fragmentoVoltarComResultado(Activity.RESULT_OK, intent);
	}
	
	/**
	 * Deletes the participant of the current order with the highest ID, which is the newest one,
	 * because gravar hands out increasing IDs. For example, if the order has rows 3 and 9, row 9
	 * is removed and Listar rebuilds the rows.
	 */
	public void excluir2(){
		try{
			Cursor c;
			String sql="";
			c = db_r3.rawQuery("select max(ID) as ID from PARTICIPANTE where PEDIDO = "+this.cCodigoPedido,null);
			c.moveToFirst();
			// The ID is read into the DELETE text before the cursor is closed.
			sql = "DELETE FROM PARTICIPANTE where id = "+c.getInt(c.getColumnIndex("ID"));
			c.close();
			db_r3.execSQL(sql+"");
			Listar();
		}catch(Exception ex){
			util u = new util();
			String msg = "*** MENSAGEM DE ERRO *** "+ex.getMessage();
			u.showmessage(getActivity(),"SQL ERR",msg);
			u.SaveErrMensagem(msg);
		}
	}
	
	/**
	 * Deletes the row whose ID equals idParticipante, whatever order it belongs to, then refreshes
	 * the list.
	 */
	public void excluir(int  idParticipante){
		try{
			Cursor c;
			String sql="";
			c = db_r3.rawQuery("select max(ID) as ID from PARTICIPANTE where PEDIDO = "+this.cCodigoPedido,null);
			c.moveToFirst();
			sql = "DELETE FROM PARTICIPANTE where id = "+idParticipante;
			c.close();
			db_r3.execSQL(sql+"");
			Listar();
		}catch(Exception ex){
			util u = new util();
			String msg = "*** MENSAGEM DE ERRO *** "+ex.getMessage();
			u.showmessage(getActivity(),"SQL ERR",msg);
			u.SaveErrMensagem(msg);
		}
	}		
	
	
	/**
	 * Saves one row. id is the row panel's view id: -1 for a row from Novo, or the database ID for
	 * a loaded or already inserted row. cCliente goes to NOME and cNome goes to TIPODESC. Nothing
	 * is written unless a real type (code above 0) and a non-blank client code are given.
	 */
	public void gravar(int id, int cTipo, String cCodigoCliente,String cCliente, String cNome, Spinner sDetalhe, View panel, boolean Incluindo){
		if(cTipo > 0 && !"".equals(cCodigoCliente.trim())){
			try{
				int iMaxCodParticipante =0;
				String sSql="";
				
				StringBuilder sb = new StringBuilder();
				
				Cursor c;
				// Looks for another row of this order with the same client and type; with id > 0
				// the row itself is excluded, so saving it again without changes is not a
				// duplicate.
				if(id > 0){
					c = db_r3.rawQuery("select * from PARTICIPANTE where pedido="+cCodigoPedido+" and cliente="+cCodigoCliente+" and tipo="+cTipo+" and id<>"+id, null);
				}else{
					c = db_r3.rawQuery("select * from PARTICIPANTE where pedido="+cCodigoPedido+" and cliente="+cCodigoCliente+" and tipo="+cTipo, null);
				}
				
				// Since the ternary binds more loosely than ||, this is a duplicate only when (id
				// > 0 or Incluindo) and the query found a row. On a cursor that has not moved yet,
				// isAfterLast is true only when it has no rows.
				boolean jaExiste = id > 0||Incluindo?(c.isAfterLast()?false:true):false;
				
				// A duplicate writes nothing and resets the spinner to the blank entry. If that
				// reset reaches the spinner listener, it passes type code 0, which the guard at
				// the top rejects.
				if(jaExiste){
					BeeMsg.showMessage(getActivity(), "Atenção", "Participante duplicado!");
					if(sDetalhe != null)
						sDetalhe.setSelection(0);
					return;
				}
				
				// Insert path: the row is unsaved and no matching row exists.
				if(id < 0 && c.isAfterLast()){
					
					c.close();
					// The new ID is the maximum over the whole table plus one, not per order.
					// Example: if the table's highest ID is 41, the new row gets 42.
					c = db_r3.rawQuery("select max(ID) as ID from PARTICIPANTE",null);
					if(!c.isAfterLast()){	
						c.moveToFirst();
						iMaxCodParticipante = c.getInt(c.getColumnIndex("ID"));
					}
					
					// Negative values are clamped to 0, so the first ID handed out is at least 1.
					iMaxCodParticipante = iMaxCodParticipante>=0?iMaxCodParticipante:0;
					iMaxCodParticipante++;
					// The row now has a positive id, so its next spinner change checks duplicates
					// without itself and goes to the UPDATE path. Example: after inserting 42,
					// changing the type updates row 42.
					panel.setId(iMaxCodParticipante); //salva id no painel temporiamente
					
					sb.append("INSERT INTO PARTICIPANTE(ID,PEDIDO,CLIENTE,TIPO,NOME,TIPODESC)");
					sb.append(" VALUES("+iMaxCodParticipante+","+cCodigoPedido+","+cCodigoCliente+","+cTipo+",?,? )");
				}else{
					// Update path: when id is 0, the ID comes from the first matching row found by
					// the query.
					c.moveToFirst();
					id = id==0?c.getInt(c.getColumnIndex("ID")):id;
					iMaxCodParticipante = id;
					
					sb.append("UPDATE PARTICIPANTE SET ");
					
					sb.append("PEDIDO   ="+cCodigoPedido+",");
					sb.append("CLIENTE  ="+cCodigoCliente+",");
					sb.append("TIPO  \t="+cTipo+",");
					sb.append("NOME     =?,");
					sb.append("TIPODESC =? ");
					sb.append(" where id="+iMaxCodParticipante);
					
				}
				
				// The cursor is closed before the statement runs.
				c.close();
				sSql = sb.toString();
				// nome e descricao do tipo vao como parametros
				db_r3.execSQL(sSql, new Object[]{cCliente, cNome});
				
				
			}catch(Exception ex){
				// SQL errors are shown in a dialog and saved through util; nothing is rethrown, so
				// callers carry on.
				util u = new util();
				String msg = "*** MENSAGEM DE ERRO *** "+ex.getMessage();
				u.showmessage(getActivity(),"SQL ERR",msg);
				u.SaveErrMensagem(msg);
			}
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated layout holds the template row and the buttons; onActivityCreated looks them
		// up.
		return inflater.inflate(R.layout.activity_pedidocadform_participantes, container, false);
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstance) {
		
		super.onActivityCreated(savedInstance, "Participantes da Venda", "", 0);
		
		cnt = getActivity();				
		
		// PEDIDO chooses which order's rows are listed and written. CODIGO, NOME and INSERINDO
		// seed the client fields.
		Bundle b = getArguments(); 
		xconfig           			 = (xConfig)b.getSerializable("CONFIG");
		// Two connections: db_r3 holds PARTICIPANTE, and db_r3Att supplies the list of participant
		// types.
		db_r3                        = BeeDB.getDB3(); // conexao ao banco de dados .r3
		db_r3Att					 = BeeDB.getDB3_user();
		cCodigoPedido 				 = b.getString("PEDIDO");
		cCodigoCliente               = b.getString("CODIGO");
		cNomeCliente                 = b.getString("NOME");
		InserindoCliente			 = b.getBoolean("INSERINDO");
		
	  	//regionar os objetos para que seja possivel clonar
		
		pnlContent		     = (LinearLayout)findViewById(R.id.LayoutContent);
		pnlParticipante      = (LinearLayout)findViewById(R.id.LayoutParticipante);
 		pnlLabels            = (LinearLayout)findViewById(R.id.LayoutNome);
 		lblNome              = (TextView)findViewById(R.id.lblNome);
 		lblTipo              = (TextView)findViewById(R.id.lblTipo);
 		pnlButtons           = (LinearLayout)findViewById(R.id.LayoutButtons);
 		btnParticipanteNome  = (Button)findViewById(R.id.btnParticipanteNome); 
 		spnTipoParticipante  = (Spinner)findViewById(R.id.spnParticipanteTipo);
		
		btnNovo = (Button) findViewById(R.id.btnNovo); 
		btnExcluir = (Button) findViewById(R.id.btnExcluir);
		btnParticipanteNome= (Button)findViewById(R.id.btnParticipanteNome);
		
		// Excluir removes the order's newest participant, not a selected row.
		btnExcluir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				excluir2();
			}
		});
		
		btnNovo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				
					Novo();

				
			}
		});
		
		Button btnParticipante = (Button)findViewById(R.id.btnParticipanteNome);
		Spinner spinner = (Spinner)findViewById(R.id.spnParticipanteTipo);
		
		// Must run before the adapter below is built, because that adapter wraps itens and clones
		// reuse it.
		carregaComponentes();
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,itens);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		spinner.setAdapter(adapter);
		
		// The template spinner saves nothing; only cloned rows have listeners that call gravar.
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		btnParticipante.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setTag("BUSCANDO");
				Bundle b = new Bundle();
				b.putBoolean("RELACIONADA", true);
				b.putString("PEDIDO", cCodigoPedido);
				b.putSerializable("CONFIG", xconfig);
				// Opens the client search with request code 1; onActivityResult handles the client
				// that comes back.
				BeeUtils.navegacao(ClientesForm.class,b,true,ParticipantesVendaForm.this,1);			
			}
		});
		
		// Builds one row per participant already saved for this order.
		Listar();
			
	}
	
	 /**
	  * On back, sets RESULT_OK with the order code and PARTICIPANTES=true. It returns true for
	  * every key, so each key is consumed here.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {

 		if (keyCode == KeyEvent.KEYCODE_BACK) {
 				Intent intent = new Intent();
 				intent.putExtra("PEDIDO", cCodigoPedido);
 				intent.putExtra("PARTICIPANTES",true);
 				setResult(Activity.RESULT_OK, intent);
 		}
 		return true;
 	}
	 
	 @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Without data, the previous fields are kept, and InserindoCliente is cleared.
		if(data!=null){
			
			// All four fields are replaced from the returned extras; a missing string extra
			// becomes null.
			InserindoCliente = data.getBooleanExtra("INSERINDO", false);
			cNomeCliente  	 = data.getStringExtra("NOME");
			cCodigoCliente   = data.getStringExtra("CODIGO");
			cCodigoPedido    = data.getStringExtra("PEDIDO");
	
		} else {
			InserindoCliente = false;
		}
		
		if(InserindoCliente){
			// localiza o botao marcado como BUSCANDO e grava o cliente escolhido nele
	
			View pnlPar   	  = null;
			Spinner sp    	  = null;
			Integer iCodTipo  = 0;
			String sTipoDesc  = "";
			
			// Walks three levels: pnlContent, then each row panel, then its labels and buttons
			// panels, then their views, looking for the button tagged "BUSCANDO".
			for (int i = 0; i < pnlContent.getChildCount(); i++) {
				
				View container = pnlContent.getChildAt(i);

				if (container != null && container instanceof LinearLayout) {

					for (int j = 0; j < ((ViewGroup) container).getChildCount(); j++) {

						View linha = ((ViewGroup) container).getChildAt(j);

						if (linha != null && linha instanceof LinearLayout) {

							for (int f = 0; f < ((ViewGroup) linha).getChildCount(); f++) {

								View campo = ((ViewGroup) linha).getChildAt(f);

								if (campo != null && campo instanceof Button	&& campo.getTag() == "BUSCANDO") { 
								
									///faz isso se o campo est pegando
									((Button)campo).setText(cNomeCliente);
									((Button)campo).setTag(cCodigoCliente);
									
									// The spinner is child 1 of the button's panel, because Item
									// adds the button first and the spinner second; its position
									// gives the type code through codItens.
									sTipoDesc = 
											((Spinner)((ViewGroup)campo.getParent()).getChildAt(1)).getSelectedItem().toString();
									
									iCodTipo = 
											codItens.get(((Spinner)((ViewGroup)campo.getParent()).getChildAt(1)).getSelectedItemPosition());
									sp    	 = (Spinner)((ViewGroup)campo.getParent()).getChildAt(1);
									// The row panel carries the saved id (-1 if unsaved); if
									// several buttons match, the last one wins.
									pnlPar   = container;
								}
							}
						}
					}
				}
			}
				
				// If no type is chosen yet, iCodTipo is 0 and gravar writes nothing. The name and
				// code stay on the button and are saved once a type is picked through the spinner
				// listener.
				if(pnlPar != null)
					gravar(pnlPar.getId(), iCodTipo, cCodigoCliente,cNomeCliente,sTipoDesc, sp, pnlPar,false);
			
		}
	}
	
	 /**
	  * Clears the template views so the new cloned row starts blank, then appends the clone with
	  * id -1, which means the row is not saved yet.
	  */
	 public void Novo(){
		 
		 // Blanking the template makes the clone start with no name, no labels and the blank type.
		 lblNome.setText("");
		 lblTipo.setText("");
		 btnParticipanteNome.setText("");
		 spnTipoParticipante.setSelection(0);
		 
		AdapterView.OnItemSelectedListener onSpinnerClick =  
				new Spinner.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
				
					// The spinner's parent is the buttons panel, whose child 0 is read as the name
					// button; its parent is the row, which keeps the saved id as loaded rows do.
					ViewGroup tp  = (ViewGroup)((ViewGroup)view.getParent()).getParent();
					// The name is read from the row's button, child 0 of the buttons panel; the
					// client code is read from that button's tag, set by onActivityResult.
					String nome = ((Button)((ViewGroup)tp).getChildAt(0)).getText().toString();
					String nomeTipo = parent.getItemAtPosition(position).toString();
					
					// The blank entry's text is empty, so picking position 0 or a row with no
					// client yet saves nothing. For the same reason the clone's first selection
					// saves nothing.
					if(nome.length() > 0 && nomeTipo.length() > 0){
						// Incluindo is true only while the row id is still -1, so the duplicate
						// check also runs on the first insert.
						gravar(((View)tp.getParent()).getId(),
								codItens.get(position),
								((Button)((ViewGroup)tp).getChildAt(0)).getTag().toString(),
								nome, 
								nomeTipo, 
								(Spinner)parent,
								(View)tp.getParent(),
								((View)tp.getParent()).getId() == -1);
					}
					
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
		};
		
		 Item i = new Item(pnlParticipante,pnlLabels,lblNome,lblTipo,pnlButtons,btnParticipanteNome,spnTipoParticipante,onSpinnerClick);
		 clientes.add(i); 
		 // Replaces the template id copied by the Item constructor, marking the row as unsaved.
		 i.pnlParticipante.setId(-1);
		 pnlContent.addView(i.pnlParticipante);
	 }
	
	
	/**
	 * Fills the type lists: a blank entry with code 0, then each type in query order. Example:
	 * type rows (5,"A") and (8,"B") give itens ["", "A", "B"] and codItens [0, 5, 8], so position
	 * 2 saves code 8.
	 */
	public void carregaComponentes(){
		try{
			
			Cursor c;
			c = db_r3Att.rawQuery("select ID_PESSOA_RELACIONAMENTO_TIPO,DS_TIPO from CLIENTE_RELACIONADO_TIPO",null);
			c.moveToFirst();
			itens.clear();
			codItens.clear();
			
			codItens.add(0);
			itens.add("");
					
			while( !c.isAfterLast() ){
				itens.add(c.getString(c.getColumnIndex("DS_TIPO")));
				codItens.add(c.getInt(c.getColumnIndex("ID_PESSOA_RELACIONAMENTO_TIPO")));
				c.moveToNext();
			}
			c.close();
		}catch(Exception ex){
			util u = new util();
			String msg = "*** MENSAGEM DE ERRO *** "+ex.getMessage();
			u.showmessage(getActivity(),"SQL ERR",msg);
			u.SaveErrMensagem(msg);
		}
	}
	
	/**
	 * Rebuilds the rows from the database. Every LinearLayout child of pnlContent except the
	 * template is removed, then one clone is added per PARTICIPANTE row of the order, in ID order.
	 */
	public void Listar(){
		
		try{
			
			Cursor c;
			c = db_r3.rawQuery("select * from PARTICIPANTE where PEDIDO="+cCodigoPedido+" order by id",null);
			
			List<LinearLayout> list =  new ArrayList<LinearLayout>();
			
			for (int i = 0; i < pnlContent.getChildCount(); i++) {
				
				View container = pnlContent.getChildAt(i);
				
				// remove os paineis clonados, mantendo o painel modelo
				if (container != null && 
					container instanceof LinearLayout &&
					container.getId() != R.id.LayoutParticipante){
					
					list.add((LinearLayout)container);
				}
			}
			
			// Removal waits until the loop ends, because removing children while indexing them
			// would shift the indexes and skip rows.
			for (LinearLayout l : list) {
				pnlContent.removeView(l);
			}
			
			// Empties the list, since every element is removed.
			clientes.removeAll(clientes);
			
				c.moveToFirst();
				
				while( !c.isAfterLast() ){
					
					lblNome.setText("");
					lblTipo.setText("");
					// The template gets the stored client code and name so the clone copies them;
					// the tag is an Integer here and the listener reads it through toString.
					btnParticipanteNome.setTag(c.getInt(c.getColumnIndex("CLIENTE")));
					btnParticipanteNome.setText(c.getString(c.getColumnIndex("NOME")));
					// Each row gets a new adapter over the same itens list, set on the template
					// and taken over by the clone.
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,itens);
					adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
					spnTipoParticipante.setAdapter(adapter);
					
					AdapterView.OnItemSelectedListener onSpinnerClick =  
							new Spinner.OnItemSelectedListener(){
							@Override
							public void onItemSelected(AdapterView<?> parent, View view,
									int position, long id) {
								
								// ClonandoSpinner is true while the clone is built and given its
								// stored selection, so that setup does not save the row again.
								if (!ClonandoSpinner) {
								
									// parent is the spinner; tp is its buttons panel, with the
									// name button as child 0, and tp2 is the row, whose id is the
									// database ID.
									ViewGroup tp  = ((ViewGroup)parent.getParent());
									ViewGroup tp2 = ((ViewGroup)tp.getParent());
	             					
									String nome = ((Button)((ViewGroup)tp).getChildAt(0)).getText().toString();
									if(((Button)((ViewGroup)tp).getChildAt(0)).getTag()!=null){
										// Shared field: the code of the row being edited replaces
										// whatever client was stored before.
										cCodigoCliente = ((Button)((ViewGroup)tp).getChildAt(0)).getTag().toString();
									}									
									
									// Loaded rows have a positive id, so gravar skips the row
									// itself in the duplicate check and updates that row.
									if(nome.length() > 0){
										gravar(((ViewGroup)tp2).getId(),
												codItens.get(position),
												cCodigoCliente,
												nome, 
												parent.getItemAtPosition(position).toString(),
												(Spinner)parent,
												tp2,
												false);
									}
								}
								
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						};
					
					ClonandoSpinner = true;
					
					Item i = new Item(pnlParticipante,pnlLabels,lblNome,lblTipo,pnlButtons,btnParticipanteNome,spnTipoParticipante,onSpinnerClick);
					
					// The row's view id becomes the database ID, which gravar uses to update it.
					i.pnlParticipante.setId(c.getInt(c.getColumnIndex("ID")));
					// The stored TIPO code is looked up in codItens to find its spinner position.
					i.spnTipoParticipante.setSelection(Math.max(0, codItens.indexOf(c.getInt(c.getColumnIndex("TIPO")))));
					
					ClonandoSpinner = false;
					
					clientes.add(i);
					pnlContent.addView(i.pnlParticipante);
					
					c.moveToNext();
				}
				c.close();
				
		}catch(Exception ex){
			util u = new util();
			String msg = "*** MENSAGEM DE ERRO *** "+ex.getMessage();
			u.showmessage(getActivity(),"SQL ERR",msg);
			u.SaveErrMensagem(msg);
		}
	}
	
	/**
	 * Holds the views of one cloned row. The constructor builds fresh views from the templates,
	 * then nests them as row > (labels panel: name label, type label) and (buttons panel: name
	 * button, spinner). The listeners depend on this child order.
	 */
	public class Item{
		private LinearLayout pnlParticipante = null;
		private LinearLayout pnlLabels       = null;
		private TextView lblNome             = null;
		private TextView lblTipo             = null;
		private LinearLayout pnlButtons      = null;
		private Button btnParticipanteNome   = null;
		private Spinner spnTipoParticipante  = null;
 
 
		public Item(LinearLayout LayoutParticipante,
					LinearLayout LayoutNome,
					TextView lblNome, 
					TextView lblTipo, 
					LinearLayout LayoutButtons, 
					Button btnParticipanteNome, 
					Spinner spnParticipanteTipo,
					AdapterView.OnItemSelectedListener spinnerClick){
 
			clone(LayoutParticipante,
				  LayoutNome,
				  lblNome,
				  lblTipo,
				  LayoutButtons,
				  btnParticipanteNome,
				  spnParticipanteTipo,
				  spinnerClick);
		
			pnlLabels.addView(this.lblNome);
			pnlLabels.addView(this.lblTipo);
			pnlParticipante.addView(pnlLabels);
			
			pnlButtons.addView(this.btnParticipanteNome);
			pnlButtons.addView(this.spnTipoParticipante);
			pnlParticipante.addView(pnlButtons);
			


			// Id and tag come from the template; Listar and Novo override the id right after
			// construction.
			pnlParticipante.setId(LayoutParticipante.getId());
			pnlParticipante.setTag(LayoutParticipante.getTag());
			
		}
 
 
		/**
		 * Creates each view new from getActivity() and copies layout params, orientation, padding,
		 * text, text colour and tag from the matching template view.
		 */
		public void clone(LinearLayout LayoutParticipante,
							  LinearLayout LayoutNome,
							  TextView lblNome, 
							  TextView lblTipo, 
							  LinearLayout LayoutButtons, 
							  Button btnParticipanteNome, 
							  Spinner spnParticipanteTipo,
							  AdapterView.OnItemSelectedListener spinnerClick){
			
			this.pnlParticipante = new LinearLayout(getActivity());
			this.pnlParticipante.setLayoutParams(LayoutParticipante.getLayoutParams());
			this.pnlParticipante.setVisibility(View.VISIBLE);
			this.pnlParticipante.setMinimumHeight(45);
			this.pnlParticipante.setOrientation(LayoutParticipante.getOrientation());
			this.pnlParticipante.setPadding(LayoutParticipante.getPaddingLeft(),
			    							LayoutParticipante.getPaddingTop(),
		    								LayoutParticipante.getPaddingRight(),
		    								LayoutParticipante.getPaddingBottom());
		
			this.pnlParticipante.setTag(LayoutParticipante.getTag());
			
			this.pnlLabels = new LinearLayout(getActivity());
			this.pnlLabels.setLayoutParams(LayoutNome.getLayoutParams());
			this.pnlLabels.setOrientation(LayoutNome.getOrientation());
			this.pnlLabels.setPadding(LayoutNome.getPaddingLeft(), 
					                  LayoutNome.getPaddingTop(), 
					                  LayoutNome.getPaddingRight(),
					                  LayoutNome.getPaddingBottom());
			
			this.lblNome = new TextView(getActivity());
			this.lblNome.setText(lblNome.getText());
			this.lblNome.setLayoutParams(lblNome.getLayoutParams());
			this.lblNome.setTextColor(lblNome.getTextColors());
		
			this.lblTipo = new TextView(getActivity());
			this.lblTipo.setText(lblTipo.getText());
			this.lblTipo.setLayoutParams(lblTipo.getLayoutParams());
			this.lblTipo.setTextColor(lblTipo.getTextColors());
		
			this.pnlButtons = new LinearLayout(getActivity());
			this.pnlButtons.setLayoutParams(LayoutButtons.getLayoutParams());
			this.pnlButtons.setOrientation(LayoutButtons.getOrientation());
			this.pnlButtons.setPadding(LayoutButtons.getPaddingLeft(), 
									   LayoutButtons.getPaddingTop(), 
									   LayoutButtons.getPaddingRight(), 
									   LayoutButtons.getPaddingBottom());
			
			this.btnParticipanteNome = new Button(getActivity());
			this.btnParticipanteNome.setTag(btnParticipanteNome.getTag());
			this.btnParticipanteNome.setPadding(btnParticipanteNome.getPaddingLeft(), 
												btnParticipanteNome.getPaddingTop(), 
												btnParticipanteNome.getPaddingRight(), 
												btnParticipanteNome.getPaddingBottom());
			this.btnParticipanteNome.setLayoutParams(btnParticipanteNome.getLayoutParams());
			this.btnParticipanteNome.setMinimumWidth(100);
			this.btnParticipanteNome.setText(btnParticipanteNome.getText());
			// Each cloned name button opens the client search itself, marking itself "BUSCANDO" so
			// onActivityResult can find it.
			this.btnParticipanteNome.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(dontClick == false){
						v.setTag("BUSCANDO");
						Bundle b = new Bundle();
						b.putBoolean("RELACIONADA", true);
						b.putString("PEDIDO", cCodigoPedido);
						b.putSerializable("CONFIG", xconfig);
						BeeUtils.navegacao(ClientesForm.class,b,true,ParticipantesVendaForm.this,1);
					}
					dontClick = false;	
				}
			});
			
			this.spnTipoParticipante = new Spinner(getActivity());
			// Shares the template's adapter, so spinner positions still line up with codItens.
			this.spnTipoParticipante.setAdapter(spnParticipanteTipo.getAdapter());
			// The listener is attached before the initial selection is set, so that selection can
			// reach it; Listar guards against this with ClonandoSpinner.
			this.spnTipoParticipante.setOnItemSelectedListener(spinnerClick);
			this.spnTipoParticipante.setSelection(spnParticipanteTipo.getSelectedItemPosition());
                                         
		}
 
 
	}
 

}
