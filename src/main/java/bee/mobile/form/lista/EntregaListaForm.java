/*
 * Lists every row of ENTREGA_CANHOTO and lets the user add, edit, delete or synchronise entries.
 * ListaEntregas rebuilds the list by filling the template row LayoutItem and its three labels with
 * each record and cloning them into a new Item row, after removing the rows of the previous build.
 * Clicking a row stores its id in cEntregaClick, which AlterarEntrega and ExcluirEntrega read;
 * each rebuild resets it to "0" so nothing is selected. Add and edit open EntregaCadForm, and the
 * list is rebuilt whenever that screen returns, after a delete, and after a sync.
 */
package bee.mobile.form.lista;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bee.mobile.AtualizarNovoForm;
import bee.mobile.R;
import bee.mobile.form.cadastro.EntregaCadForm;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeTitle;
import bee.mobile.utils.BeeUtils;

import java.util.ArrayList;
import java.util.List;

public class EntregaListaForm extends Activity {

    xConfig xconfig;

    
    String[] aryParams;
    /**
     * Id of the selected row as text; "0" or empty means no selection.
     */
    String cEntregaClick;

    SQLiteDatabase db_r3;
    SQLiteDatabase db_r3Att;

    /**
     * Item wrappers for the rows built by the last ListaEntregas; cleared at the start of each
     * rebuild.
     */
    private List<Item> clientes = new ArrayList<Item>();
    
    Context cnt = null;
    Bundle extras = null;
    
    LinearLayout pnlContent = null;
    LinearLayout pnlItem = null;
    
    TextView lblItemDataEntregaLista  = null;
    TextView lblItemChaveEntregaLista = null;
    TextView lblItemNumeroEntregaLista= null;

    Button btnExcluir = null;
    Button btnAlterar = null;
    Button btnIncluir = null;
    Button btnSincronizar = null;
    
    /**
     * Id of the record being added, read by the Item constructor as the new row's tag.
     */
    String strParams = "";
    
    /**
     * Base used for the ids of new rows and their labels; it only changes when a row is clicked,
     * taking that row's id.
     */
    private int cCodigoAtual = 0;
	
    View.OnClickListener handler = new View.OnClickListener() {
        public void onClick(View v) {

            // The numbers match the ids given to the four buttons in onCreate, replacing their
            // layout ids.
            if (v.getId() == 10) {
            	IncluirEntrega();
            }

            if (v.getId() == 20) {
            	AlterarEntrega();
            }

            if (v.getId() == 30) {
            	ExcluirEntrega();
            }

            if (v.getId() == 31) {
            	Sincronizar();
			}
        }
    };
	
	public void IncluirEntrega(){
        
		Intent iMain = new Intent(this, EntregaCadForm.class);
        iMain.putExtra("CONFIG", xconfig);
        // Id 0 tells EntregaCadForm to open a blank form and generate a new id on save.
        iMain.putExtra("ID_ENTREGA", 0);
        startActivityForResult(iMain, 1);
	}

	public void AlterarEntrega(){
        
		// Prefixing "0" makes an empty selection parse as 0 instead of throwing: "" gives "0" → 0,
		// and "12" gives "012" → 12.
		if(Integer.parseInt("0" + cEntregaClick.trim()) == 0) {
			util up = new util();
			up.showmessage(EntregaListaForm.this, "Atencao", "Selecione a entrega a ser alterado!");
		} else {
		    Intent iMain = new Intent(this, EntregaCadForm.class);
		    iMain.putExtra("CONFIG", xconfig);
			iMain.putExtra("ID_ENTREGA", Integer.parseInt(cEntregaClick));
			startActivityForResult(iMain, 1);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); 
		}
	}

	public void ExcluirEntrega() {
		if(Integer.parseInt("0" + cEntregaClick.trim()) == 0) {
			util up = new util();
			up.showmessage(EntregaListaForm.this, "Atenção", "Selecione a entrega a ser excluído!");
		} else {

			final android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(this);

			b.setMessage("Excluir entrega de código " + cEntregaClick + " ?");

			b.setNegativeButton("Não", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			b.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Delete runs only on Sim; Não just dismisses the dialog.
					DeletaEntregaAgora();
				}
			});

			b.show();
		}
	}
	
	public void Sincronizar() {
		// The list is rebuilt as soon as executa returns, so it shows whatever the table holds at
		// that moment.
		AtualizarNovoForm.executa(EntregaListaForm.this, xconfig, false);
		ListaEntregas();
	}
	
	public void DeletaEntregaAgora() {
		// The selected id is placed straight into the statement; the rebuild that follows clears
		// the selection.
		db_r3.execSQL(" delete from entrega_canhoto where id_entrega = " + cEntregaClick);
		
		ListaEntregas();
	}
	
	/**
	 * Clears the selection and repaints every child with the stripe colour for its index parity,
	 * the same rule clone uses when a row is added, so each row gets back the colour it was built
	 * with.
	 */
	public void cancelaSelecionados() {
		cEntregaClick = "";

		View view;
		
		for(int x = 0 ; x < pnlContent.getChildCount(); x++){
			view = pnlContent.getChildAt(x);
			if(view != null && view instanceof LinearLayout){
				pnlItem.setLayoutParams(pnlItem.getLayoutParams());
			}
			
			if (x % 2 == 0){
				view.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
			} else {
				view.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
			}
			
		}
		
	}

	public void ListaEntregas() {

		// botoes(false) enables Excluir, so the disable on the next line must come after it to
		// leave both edit buttons off until a row is chosen.
		botoes(false);
		btnExcluir.setEnabled(false); btnAlterar.setEnabled(false);
		cEntregaClick = "0";
		
		List<View> toRemove = new ArrayList<View>();
		for (int x = 0 ; x < pnlContent.getChildCount(); x++){
			View v = pnlContent.getChildAt(x);
			// Keeps the template row, which is the source for cloning, and removes only the rows
			// from the previous build.
			if(v == null || (!(v instanceof LinearLayout)) || (v.getId() == R.id.LayoutItem)){
				continue;
			}
			toRemove.add(v);
		}
		for(View v:toRemove){
			pnlContent.removeView(v);
		}
		// Passing the list to itself empties it.
		clientes.removeAll(clientes);
	
		util up = new util();

		try {

			StringBuilder strSQL = new StringBuilder()
							              .append("select ID_ENTREGA,")
							              .append(" DT_HORA,")
							              .append(" DS_CHAVE_NOTA,")
							              .append(" NR_NOTA")
							              .append(" from ENTREGA_CANHOTO")
							              .append(" order by ID_ENTREGA");

			Cursor r3 = BeeUtils.getCursor(strSQL, db_r3);

			if (r3 != null) {

				strParams = "";
				
				// Rows are read from where the cursor stands when getCursor returns, with no
				// moveToFirst here; each pass fills the template and clones it, and moveToNext at
				// the end advances to the next record.
				while (!r3.isAfterLast()) {
					
					// The template's tag is copied by clone; the constructor then overwrites it
					// with strParams, which holds the same id.
					pnlItem.setTag(BeeUtils.getCursorStr(r3, "ID_ENTREGA"));
					
					lblItemDataEntregaLista.setText(BeeUtils.getCursorStr(r3, "DT_HORA"));
					
					lblItemChaveEntregaLista.setText(BeeUtils.getCursorStr(r3, "DS_CHAVE_NOTA"));
					
					lblItemNumeroEntregaLista.setText(BeeUtils.getCursorStr(r3, "NR_NOTA"));

					strParams = BeeUtils.getCursorStr(r3, "ID_ENTREGA");
					// aryParams is overwritten again when a row is clicked; the click reads its
					// own row's tag instead.
					aryParams = strParams.split("\\|");
					
					Item c1 = new Item(pnlItem, lblItemDataEntregaLista, lblItemChaveEntregaLista, lblItemNumeroEntregaLista);
					clientes.add(c1);
					pnlContent.addView(c1.pnlItem);

					r3.moveToNext();
				}

			}

			BeeUtils.closeCursor(r3);
		
		} catch (Exception E) {
			String message = "*** MENSAGEM DE ERRO *** " + E.getMessage();
			up.showmessage(EntregaListaForm.this, "SQL ERR", message.toString());
			up.SaveErrMensagem(message);
		}

	}
    
    @Override
    public void onStart() {	
    	super.onStart();
    	
		// Called each time the screen becomes visible, so setCnt is given this activity again
		// after returning from another screen.
		BeeUtils.getObj().setCnt(this);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entregalistaform);

    	int orientation = getResources().getConfiguration().orientation;
    	Configuration config = getResources().getConfiguration();
    	
    	if(orientation == Configuration.ORIENTATION_LANDSCAPE){
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    	}else{
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    	}
    	
    	cnt = this;

    	extras = getIntent().getExtras();
        xconfig = (xConfig) getIntent().getSerializableExtra("CONFIG");
        
        db_r3 = BeeDB.getDB3();
        
        db_r3Att = BeeDB.getDB3_user();

        //título
        BeeTitle.setTitle(this, "Entregas" , "Listagem");
        
    	pnlContent = (LinearLayout) findViewById(R.id.LayoutContent);
    	pnlItem = (LinearLayout) findViewById(R.id.LayoutItem);
    	
    	btnIncluir = (Button) findViewById(R.id.btnIncluir);
        btnIncluir.setId(10);
        btnIncluir.setOnClickListener(handler);

        btnAlterar = (Button) findViewById(R.id.btnAlterar);
        btnAlterar.setId(20);
        btnAlterar.setOnClickListener(handler);
        btnAlterar.setEnabled(false);
        
        btnExcluir = (Button) findViewById(R.id.btnExcluir);
        btnExcluir.setId(30);
        btnExcluir.setOnClickListener(handler);
        btnExcluir.setEnabled(false);
        
        btnSincronizar = (Button) findViewById(R.id.btnSincronizar);
        btnSincronizar.setId(31);
        btnSincronizar.setOnClickListener(handler);
        btnSincronizar.setEnabled(true);
        
        lblItemDataEntregaLista = (TextView)findViewById(R.id.lblItemDataEntregaLista);
        lblItemChaveEntregaLista = (TextView)findViewById(R.id.lblItemChaveEntregaLista);
        lblItemNumeroEntregaLista = (TextView)findViewById(R.id.lblItemNumeroEntregaLista);
        
        // botoes(true) sets the subtitle; ListaEntregas then calls botoes(false) and disables the
        // edit buttons, leaving only add and sync enabled at start.
        botoes(true);
        ListaEntregas();

    }
    
    public void botoes(boolean listagem ){
		btnExcluir.setText("Excluir");
		if (listagem){
			EntregaListaForm.this.getActionBar().setSubtitle("Listagem");
		}else{
			btnExcluir.setEnabled(true);
			btnAlterar.setText("Alterar"); 
		}
		btnIncluir.setVisibility(View.VISIBLE);
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
    	
    	// Rebuilds regardless of request and result code, so the list reflects a save or a cancel
    	// from EntregaCadForm alike.
    	ListaEntregas();
    	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    /**
     * One list row: a new LinearLayout and three TextViews copied from the template at
     * construction time, with its own click handler that selects the row.
     */
    public class Item {
		private LinearLayout pnlItem;
		private final int incId;
        private TextView lblItemDataEntrega;
        private TextView lblItemChaveEntrega;
        private TextView lblItemNumeroEntrega;

        public Item(LinearLayout pnlToClone, TextView lblDataEntregaToClone, TextView lblChaveEntregaToClone, TextView lblNumeroEntregaToClone){
			
			// Every row built in the same rebuild gets the same incId, since cCodigoAtual changes
			// only on clicks.
			this.incId = cCodigoAtual;
			
			clone(pnlToClone,lblDataEntregaToClone,lblChaveEntregaToClone,lblNumeroEntregaToClone);
			pnlItem.addView(lblItemDataEntrega);
			pnlItem.addView(lblItemChaveEntrega);
			pnlItem.addView(lblItemNumeroEntrega);

			pnlItem.setTag(strParams);		
			
			pnlItem.setId(cCodigoAtual);
			
			//CLICK DO ITEM
			pnlItem.setOnClickListener(new View.OnClickListener() {public void onClick(View v){

				cancelaSelecionados();
				
				// The row id is the first |-separated part of the tag set above; the tag holds
				// only the id, so the whole tag is taken.
				aryParams = v.getTag().toString().split("\\|");
				
				cEntregaClick = aryParams[0];

				v.setBackgroundColor(getResources().getColor(R.color.corLinhaListaSelecioada));

		    	cCodigoAtual = v.getId();
		    	btnAlterar.setEnabled(true);
		    	// botoes(false) is what enables Excluir once a row is selected.
		    	botoes(false);
			}});
        }

        public void clone(LinearLayout pnlToClone, TextView lblDataEntregaToClone, TextView lblChaveEntregaToClone, TextView lblNumeroEntregaToClone){
			
			pnlItem = new LinearLayout(EntregaListaForm.this);
			pnlItem.setId(incId);
			pnlItem.setTag(pnlToClone.getTag());
			pnlItem.setLayoutParams(pnlToClone.getLayoutParams());
			
			// The child count before this row is added is the index it will occupy, so rows
			// alternate colours: even indexes get the Impar colour, odd ones the Par colour.
			if (pnlContent.getChildCount() % 2 == 0){
				pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
			} else {
				pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
			}
			
			pnlItem.setOrientation(pnlToClone.getOrientation());
			pnlItem.setWeightSum(pnlToClone.getWeightSum());
			pnlItem.setPadding(pnlToClone.getPaddingLeft(), pnlToClone.getPaddingTop(), pnlToClone.getPaddingRight(), pnlToClone.getPaddingBottom());
			pnlItem.setVisibility(View.VISIBLE);
			
			
			//DATA ENTREGA
	        lblItemDataEntrega = new TextView(EntregaListaForm.this);
	        // Label ids are the template label's id plus incId.
	        lblItemDataEntrega.setId(lblDataEntregaToClone.getId() + incId);
	        lblItemDataEntrega.setText(lblDataEntregaToClone.getText());
	        lblItemDataEntrega.setLayoutParams(lblDataEntregaToClone.getLayoutParams());
	        lblItemDataEntrega.setGravity(lblDataEntregaToClone.getGravity());

			//DS_CHAVE_NOTA
	        lblItemChaveEntrega = new TextView(EntregaListaForm.this);
	        lblItemChaveEntrega.setId(lblChaveEntregaToClone.getId() + incId);
	        lblItemChaveEntrega.setText(lblChaveEntregaToClone.getText());
	        lblItemChaveEntrega.setLayoutParams(lblChaveEntregaToClone.getLayoutParams());
	        lblItemChaveEntrega.setGravity(lblChaveEntregaToClone.getGravity());
			
			//NUMERO
	        lblItemNumeroEntrega = new TextView(EntregaListaForm.this);
	        lblItemNumeroEntrega.setId(lblNumeroEntregaToClone.getId() + incId);
	        lblItemNumeroEntrega.setText(lblNumeroEntregaToClone.getText());
	        lblItemNumeroEntrega.setLayoutParams(lblNumeroEntregaToClone.getLayoutParams());
	        lblItemNumeroEntrega.setGravity(lblNumeroEntregaToClone.getGravity());
			
		}

    }
	
}
