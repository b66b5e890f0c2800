/*
 * Edits a custom installment plan for one order. Each installment row shows a number, a due date,
 * the days until due and a value, and the rows are built by copying a set of template views from
 * the layout into the content panel. onActivityCreated reads the order code, total, minimum
 * installment and permission flags from the arguments, wires the buttons and loads saved rows
 * through AbreParcelas. Leaving a value field runs editValorParcela, which checks the value and
 * calls calcularParcelas with that row's position, and picking a due date shifts that row and
 * every later row month by month; both paths then write the rows through SalvaParcela. Rows in
 * pnlContent are addressed by child index, with child 0 taken as the header and the value field as
 * child 3 of each row.
 */
package bee.mobile.form.cadastro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.exception.ValorParcelamentoException;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.number.UtilNumber;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Extends BeeFragment, whose inherited helpers (findViewById, setResult, fragmentoVoltar,
 * overridePendingTransition) this class calls as an activity would.
 */
public class PedidoCadForm_Financeiro extends BeeFragment
{
	private xConfig xconfig;
	/**
	 * Order code from the arguments. The literal "Novo" blocks saving, only an integer code lets
	 * AbreParcelas load rows, and the code is concatenated straight into SQL text.
	 */
	private String cCodigoNovo;
    /**
     * Scale used to round the order total and each divided installment, so values carry two
     * decimal places.
     */
    private int nDecimal = 2;
    /**
     * Handle from BeeDB.getDB3(), set in onActivityCreated and used for every read and write in
     * this class.
     */
    private SQLiteDatabase db_r3 = null;

    /**
     * Filled by AbreParcelas with the rows it loads and emptied by limpaParcelas; rows built in
     * calcularParcelas are not added to it.
     */
    private List<Parcela> clientes = new ArrayList<Parcela>();
    /**
     * Day, zero-based month and four-digit year parsed from the tapped due-date button; the dialog
     * itself is seeded from the button text.
     */
    private int ano = 0;
    private int mes = 0;
    private int dia = 0;
    /**
     * Text and field captured when a value field gains focus; the text is put back when a new
     * value is rejected, and the field is flushed by the save button.
     */
    private String oldValorParcela = "";
    private EditText oldEditText = null;
    
    /**
     * Template row and views found in the layout. Parcela copies their properties and text, so
     * whatever AbreParcelas or calcularParcelas writes into them just before a copy becomes the
     * new row's content.
     */
    private LinearLayout pnlParcela = null;
    private LinearLayout pnlContent = null;
    /**
     * Row whose due date is being picked; the date listener starts shifting dates from this row.
     */
    private LinearLayout selectedView = null;
    private TextView lblParcelaNumero = null;
    private Button btnParcelaVencimento = null;
    private EditText edtParcelaDias = null;
    private EditText edtParcelaValor = null;
    private TextView lblParcelaValorTotal = null;
    private EditText edtNumeroParcelas = null;
    private Button btnAlteraParcelas = null;
    private Button btnVoltar = null;
	private Button btnGravar = null;
    
    /**
     * Minimum value per installment from the arguments, checked both on typed values and on
     * generated ones.
     */
    private double nValorMinimoParcela = 0;
    
	/**
	 * Order total from the arguments; installments are split from it rounded to nDecimal places.
	 */
	private double nValorTotal = 0;
	/**
	 * Checked only by the save button.
	 */
	private boolean enabledEditar = true;
    /**
     * When true, copied rows get disabled due-date buttons and value fields. It starts true, but
     * onActivityCreated sets it from the arguments with false as the default.
     */
    private boolean flBloqAltParcelamento = true;
	
    //Botões para ação do parcelamento
    private enum HANDLE {alteraParcela, setaVencimento, setaDias, voltar, gravar}
    
    /**
     * Shared click listener for the three action buttons and every row's due-date button. Each
     * view's id was replaced by a HANDLE ordinal, so a clicked view must carry an id from 0 to 4
     * or the values() lookup throws.
     */
    View.OnClickListener handler = new View.OnClickListener()
    {
		public void onClick(View view)
		{		
			// setaDias has no branch, so a click on a days field does nothing here.
			switch(HANDLE.values()[view.getId()])
            {
            	case voltar:
            		fragmentoVoltar();		
    			break;
            	
            	case gravar:
            	    // Treats the field that last had focus as if it lost focus, so a typed value
            	    // that was never checked is validated and spread before saving; a rejected
            	    // value stops the save.
            	    if(editValorParcela(oldEditText, false))
            	    {
            			if(!enabledEditar)
            			{
    	                    BeeMsg.showSnackBar(getView(), "Sem permissão para editar!");
    	                    return;
    	                }
            			
            			SalvaParcela(true);
            	    }
    			break;
    			
    			case alteraParcela:
    				try
    				{
    					// Position 0 asks for full regeneration: rows are rebuilt from the count
    					// field with equal values and monthly due dates starting today.
    					calcularParcelas(0);
    				}
    				catch (ValorParcelamentoException e)
    				{
    				    BeeMsg.showToast(getActivity(), e.getMessage());
    					e.printStackTrace();
    				}
		        break;
            	
                case setaVencimento:
                    //Obtem o botão de vencimento que disparou o evento.
                    Button btnVencimento = (Button) view;
                    
                    String cData = String.valueOf(btnVencimento.getText());
                    // The text is dd/MM/yy as written by the date formatter and by AbreParcelas,
                    // so 2000 is added to the year; text in another shape makes the split or the
                    // parsing throw.
                    String cDatas[] = cData.split("/");                    
                    dia = Integer.valueOf(cDatas[0]);
                    mes = Integer.valueOf(cDatas[1]) - 1;
                    ano = Integer.valueOf(cDatas[2]) + 2000;
                    LinearLayout pnlVencimento = (LinearLayout)view.getParent();
                    // The row, not the button, is remembered, because the date listener walks
                    // pnlContent rows to find where to start.
                    pnlVencimento.setTag("selected");
                    selectedView = pnlVencimento;
                    
                    Calendar dataBase = Calendar.getInstance();
                    // StrToDateBR reads the same text so the dialog opens on the current due date,
                    // or on today when the text is empty.
                    if(!BeeUtils.verificaVazio(cData))
                    	dataBase.setTime(BeeUtils.StrToDateBR(cData));
                    
                    //Exibe o componente de seleção de data.
            		BeeUtils.showDialogData(getActivity(), dataBase.getTime(), datePickerListener).show();
                break;
            }
		}
	};	
 	
	//Listener do componente de data: datePicker;
	//Localiza o componente a partir da posição(child) do container origem(ViewGroup) do evento selecionado
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() 
    {
    	// Applies the picked date to the selected row and moves each later row one more month:
    	// cont is 1 on the selected row, so after picking day 10 on row 2 of 4, rows 2, 3 and 4
    	// get day 10 of the picked month, the next month and the one after. Calendar.add clamps a
    	// day such as 31 to the end of a shorter month. Rows before the selected one keep their
    	// dates, and all rows are then saved.
    	public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) 
    	{
    		int cont = 1;
    		boolean begin = false;
    		ViewGroup parent = pnlContent;
    		int cSize = parent.getChildCount();
    		for(int i=0;i<cSize;i++)
    		{
    			if(!begin)
	    			if(selectedView.equals(parent.getChildAt(i)))
	    				begin = true;
    			
    			if(begin)
    			{
    				// selectedView advances with the loop, so afterwards it refers to the last
    				// row.
    				selectedView = (LinearLayout)parent.getChildAt(i);
    				
                    Calendar objCal = Calendar.getInstance();
                    // Both calendars start from now and get the same fields cleared, so their
                    // difference comes from the date fields.
                    objCal.clear(Calendar.HOUR_OF_DAY);
                    objCal.clear(Calendar.MINUTE);
                    objCal.clear(Calendar.SECOND);
                    objCal.clear(Calendar.MILLISECOND);
		            objCal.set(Calendar.DAY_OF_MONTH, selectedDay);
		            objCal.set(Calendar.MONTH, selectedMonth);
		            objCal.set(Calendar.YEAR, selectedYear);
		            // Offset in months past the selected row: 0 for it, 1 for the next row, and so
		            // on.
		            objCal.add(Calendar.MONTH, cont-1);
                    
                    Calendar objHoje = Calendar.getInstance();
                    objHoje.clear(Calendar.HOUR_OF_DAY);
                    objHoje.clear(Calendar.MINUTE);
                    objHoje.clear(Calendar.SECOND);
                    objHoje.clear(Calendar.MILLISECOND);
                    
                    //Atualiza o vencimento e os dias da parcela
                    View child = null;
                    for(int j = 0; j < selectedView.getChildCount(); j++)
                    {
                    	child = (View)selectedView.getChildAt(j);
                    	
                    	if(child != null && child instanceof Button)
                    	{
	                    	Button btnVencimento = (Button) child;
	                    	// Row children are told apart by the tags copied from the template
	                    	// views, not by ids.
	                    	if("btnParcelaVencimento".equals(String.valueOf(btnVencimento.getTag())))	
	                    		btnVencimento.setText(DateFormat.format("dd/MM/yy", objCal));
						}
                    	else if(child != null && child instanceof EditText)
                    	{
	                    	EditText edtVencimento = (EditText) child;
	                    	if("edtParcelaDias".equals(String.valueOf(edtVencimento.getTag())))	
	                    		edtVencimento.setText(String.valueOf(getDiasEntre(objHoje.getTime(),objCal.getTime())));
						}    
                    }
    				cont++;
    			}
    		}
    		// Saves every row silently, without checking the edit permission.
    		SalvaParcela(false);
        }
    };
	
	/**
	 * Runs on each focus change of a value field. Gaining focus (flFinalizado true) only records
	 * the field and its text; losing focus validates the new text and redistributes the total.
	 * Returns false when the value exceeds the total, falls below the minimum, or both
	 * recalculations fail, and true otherwise, including for a null view or an unchanged value.
	 */
	public boolean editValorParcela(View view, boolean flFinalizado)
	{
		if(view == null)
		{
            return true;
        }

        if (flFinalizado)
        {
            EditText edtValorParc = (EditText) view;
            String valor = edtValorParc.getText().toString();

            oldEditText = edtValorParc;
            oldValorParcela = valor;
        }
        else
        {
            EditText edtValorParc = (EditText) view;
            String valor = edtValorParc.getText().toString();
            // Empty text, a lone decimal point and an unchanged value are ignored, so moving
            // through a field without editing it triggers no recalculation.
            if("".equals(String.valueOf(valor)) || ".".equals(String.valueOf(valor)) || valor.equals(oldValorParcela))
            {
                return true;
            }

            // Parsed with a dot as decimal separator, then compared against the order total and
            // the payment-type minimum.
            double valorCalc = BeeUtils.stringToFloatUSA(valor.toString());
            if(valorCalc > nValorTotal)
            {
                BeeMsg.showToast(getActivity(), "O Valor da parcela não pode ser maior do que o valor total do Pedido (" + nValorTotal + ")");
                edtValorParc.setText(oldValorParcela);
                return false;                
            }
            else if(valorCalc < nValorMinimoParcela)
	        {
	            BeeMsg.showToast(getActivity(), "O valor da parcela não pode ser menor que valor mínimo permitido na forma de pagamento(espécie).\n Valor mínimo permitido da parcela: " + BeeUtils.formataNumero(nValorMinimoParcela));
	            edtValorParc.setText(oldValorParcela);
	            return false;                                
	        }
            
            // Finds the row's index in pnlContent, starting after the header. That index equals
            // the installment number, so calcularParcelas keeps rows 1 through i as shown and
            // spreads the rest; a row that is not found gives 0, which means full regeneration.
            selectedView = (LinearLayout) edtValorParc.getParent();
            int i = 0;
            boolean flFind = false;
            ViewGroup parent = pnlContent;
            int cSize = parent.getChildCount();
            for(i = 1; i < cSize; i++)
            {
                if(parent.getChildAt(i).equals(selectedView))
                {
                    flFind = true;
                    break;
                }
            }
                    
            if(!flFind)
            {
                i = 0;
            }
            
            try
            {
                calcularParcelas(i);
            }
            catch (ValorParcelamentoException e)
            {
                // The new value made the plan impossible, so its previous text is restored and the
                // same recalculation is repeated to bring the other rows back in line with it.
                BeeMsg.showToast(getActivity(), e.getMessage());
                edtValorParc.setText(oldValorParcela);
                
                try
                {
                    calcularParcelas(i);
                }
                catch (ValorParcelamentoException e1)
                {
                    BeeMsg.showToast(getActivity(), e1.getMessage());
                    e1.printStackTrace();
                    return false;
                }
                
                // Reached after a successful rollback, so the caller gets true even though the
                // typed value was discarded.
                return true;
            }
        }
		
		return true; 
	}
	
    /**
     * Whole days from d1 to d2, by integer division of the millisecond difference by 86,400,000; a
     * partial day is truncated toward zero, and a d2 before d1 gives a negative count.
     */
    private int getDiasEntre(Date d1,Date d2)
    {
        long diff = d2.getTime() - d1.getTime(); 
        return (int)(diff / (1000 * 60 * 60 * 24));
    }
    
    /**
     * Replaces the order's saved installments with what the rows show. All PARCELA rows of the
     * order are deleted, then each row after the header is written with its child index as
     * installment number and the date, days and value as their text; the order record is flagged
     * as a custom plan. flMensagem only controls the success toast.
     */
    private void SalvaParcela(boolean flMensagem)
    {
    	// A code of "Novo" shows a message about a sale without value, and nothing is saved.
    	if("Novo".equals(cCodigoNovo))
    	{
    		util OBJCLASS = new util();
    		OBJCLASS.showmessage(getActivity(), "Atenção","Venda sem valor! Para prosseguir a venda deve possuir um valor maior que zero.");
    		return;
    	}
    	
        String sql = "delete from parcela where pedido = '" + cCodigoNovo + "'";
        db_r3.execSQL(sql);
        
        Cursor cursor = null;
        ViewGroup iLayout = null;
        LinearLayout pLayout = pnlContent;
        int stopPosition = pLayout.getChildCount();
        // Child 0 is read too but skipped below, since cParcela is the child index and only
        // indexes above 0 are stored.
        for(int i=0;i<stopPosition;i++)
        {
        	iLayout = ( ViewGroup ) pLayout.getChildAt(i);
			int cParcela = 0;
			String cVencimento = "";
			Integer cDias = 0;
			String cValorParcela = "0";
			EditText edtPedido = null;
			Button btnPedido = null;
			View view = null;
			
			int stopPosition2 = iLayout.getChildCount();
        	for(int j=0;j<stopPosition2;j++)
        	{
        		view = iLayout.getChildAt(j);
        		if(view != null && view instanceof EditText)
            	{
	        		edtPedido = (EditText) view;
	        		// The days text must be an integer, because Integer.valueOf throws on anything
	        		// else.
	        		if("edtParcelaDias".equals(String.valueOf(edtPedido.getTag())))	
	        			cDias = Integer.valueOf(String.valueOf(edtPedido.getText()));
	        		else if("edtParcelaValor".equals(String.valueOf(edtPedido.getTag())))	
	        			cValorParcela = edtPedido.getText().toString();
            	}
        		else if(view != null && view instanceof Button)
            	{
	        		btnPedido = (Button) view;
	        		if("btnParcelaVencimento".equals(String.valueOf(btnPedido.getTag())))	
	        			cVencimento = String.valueOf(btnPedido.getText());
	        	}
        	}
			
			cParcela = i;
			
			if(cParcela > 0)
			{
				// Updates the record for this installment if one exists, otherwise inserts it with
				// the order code as an integer.
				String sqltotal = "select * from PARCELA where PEDIDO=" + cCodigoNovo + " and PARCELA=" + cParcela;
	            cursor = db_r3.rawQuery(sqltotal, null);
	            cursor.moveToFirst(); 
	            if(!cursor.isAfterLast())
	            {    
		            ContentValues cValues = new ContentValues();
			        cValues.put("PARCELA", cParcela);
			        cValues.put("DATAVENC", cVencimento);
			        cValues.put("NRDIAS", cDias);
			        cValues.put("VLRPARCELA", cValorParcela);
			        db_r3.update("PARCELA", cValues, "pedido=" + cCodigoNovo + " and PARCELA=" + cParcela, null);
			        cValues.clear();	
	            }
	            else
	            {
	            	ContentValues cValues = new ContentValues();
	            	cValues.put("PARCELA", cParcela);
	            	cValues.put("PEDIDO", Integer.valueOf(cCodigoNovo));
			        cValues.put("DATAVENC", cVencimento);
			        cValues.put("NRDIAS", cDias);
			        cValues.put("VLRPARCELA", cValorParcela);
			        db_r3.insert("PARCELA", null, cValues);
	                cValues.clear();
	            }
			}

            //Atualiza na base de dados pedido que houve uma alteração no parcelamento automático
            ContentValues cValues = new ContentValues();
            // Runs for every child, so the value left is the last index, which equals the number
            // of installments when there is one header row.
            cValues.put("NR_PARCELAS", i);
            cValues.put("FL_PARCELA_PERSONALIZADA", "S");
            db_r3.update("PEDIDO", cValues, "pedido=" + cCodigoNovo, null);
        }
        
        if(cursor != null)
        	cursor.close();
        
        if(flMensagem)
        	BeeMsg.showToast(getActivity(), "Parcelamento gravado!");
    }
    
    /**
     * Removes every LinearLayout child except the header identified by R.id.LayoutTitle. Views are
     * collected first and removed afterwards, because removing inside the index loop would shift
     * later children and skip some of them.
     */
    private void limpaParcelas()
    {
    	List<View> lista = new ArrayList<View>();
    	
    	for (int i = 0; i < pnlContent.getChildCount(); i++) 
    	{
    		View v = pnlContent.getChildAt(i);
    		if(v != null && v instanceof LinearLayout && v.getId() != R.id.LayoutTitle)
    			lista.add(v);
    	}
    	
    	for(View view : lista)
    		pnlContent.removeView(view);

    	// removeAll given the list itself empties it.
    	clientes.removeAll(clientes);
    }
    
    /**
     * Rebuilds the rows from PARCELA when the order code is an integer, and puts the record count
     * into the count field. Each record is written into the template views, which are then copied
     * as a new row, in the order the query returns the records. Any failure is shown as an SQL
     * error and logged through util.
     */
    private void AbreParcelas()
    {
    	limpaParcelas();
    	
        if(BeeUtils.verificaSeInteiro(cCodigoNovo))
        {       
        	try
        	{
	            String sql = "select * from PARCELA where PEDIDO=" + cCodigoNovo;
	            Cursor cursor = db_r3.rawQuery(sql, null);
	            cursor.moveToFirst(); 
	            edtNumeroParcelas.setText(String.valueOf(cursor.getCount()));
	            while(!cursor.isAfterLast())
	            {
	            	lblParcelaNumero.setText(cursor.getString(cursor.getColumnIndex("PARCELA")));
	            	
	            	String dataTemp = cursor.getString(cursor.getColumnIndex("DATAVENC"));
	            	String data[] = dataTemp.split("/");
	            	// Stored dates may have a one-digit day or month and a four-digit year. They
	            	// are normalised to dd/MM/yy, the shape setaVencimento parses, so day 5 of
	            	// month 3 becomes 05/03 followed by the last two digits of the year.
	            	String ano = data[2];
	            	if(ano.length() == 4)
	            	{
	            		ano = ano.substring(2,4);
	            	}
	            	dataTemp = BeeUtils.lpad(data[0], "0", 2) + "/" + BeeUtils.lpad(data[1], "0", 2) + "/" + ano;
	            	btnParcelaVencimento.setText(dataTemp);
	            	
	            	edtParcelaDias.setText(cursor.getString(cursor.getColumnIndex("NRDIAS")));
	            	edtParcelaValor.setText(cursor.getString(cursor.getColumnIndex("VLRPARCELA")));
                    
                    // The value field's id becomes the installment number, and the copy made next
                    // takes it over.
                    edtParcelaValor.setId(cursor.getInt(cursor.getColumnIndex("PARCELA")));
	            	
	            	Parcela parcela = new Parcela(pnlParcela, lblParcelaNumero, btnParcelaVencimento, edtParcelaDias, edtParcelaValor);
                    clientes.add(parcela);
                    pnlContent.addView(parcela.pnlParcela);

	            	//Avança próximo registro
	            	cursor.moveToNext(); 
	            }
	            cursor.close();
        	}
        	catch (Exception e)
        	{
        		String mensagem = "*** MENSAGEM DE ERRO **)* " + e.getMessage();
        		util o = new util();
        		o.showmessage(getActivity(), "SQL ERR", mensagem.toString());
        		o.SaveErrMensagem(mensagem.toString());
        	}
        }
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
		View fragView = inflater.inflate(R.layout.activity_pedidocadform_financeiro, container, false);
        return fragView;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{			
		super.onActivityCreated(savedInstanceState, "Parcelamento personalizado", "", 0, MainActivity.TIPO_MENU.MENU_BACK);
		
		// Arguments from the caller: order code, order total, minimum installment value, whether
		// the total changed, save permission, and whether row edits are blocked.
		Bundle bundle = getArguments();
        xconfig = ((xConfig) bundle.getSerializable("CONFIG"));
        cCodigoNovo = bundle.getString("PEDIDO");
        nValorTotal = bundle.getDouble("VALORTOTAL");
        nValorMinimoParcela = bundle.getDouble("VALORMINIMOPARCELA");
        boolean flValorAlterado = bundle.getBoolean("VALORALTERADO", false);
        // Missing flags default to saving allowed and edits not blocked.
        enabledEditar = bundle.getBoolean("PERMITE_GRAVAR", true);
        flBloqAltParcelamento = bundle.getBoolean("BLOQ_ALT_PARCELAMENTO", false);
        
        db_r3 = BeeDB.getDB3();
        
        btnAlteraParcelas = (Button) findViewById(R.id.btnAlteraParcelas);
        // The id is replaced by the HANDLE ordinal that the shared click handler switches on.
        btnAlteraParcelas.setId(HANDLE.alteraParcela.ordinal());
        btnAlteraParcelas.setOnClickListener(handler);
        
        btnVoltar = (Button) findViewById(R.id.btnVolta);
        btnVoltar.setId(HANDLE.voltar.ordinal());
		btnVoltar.setOnClickListener(handler);
		
        btnGravar = (Button) findViewById(R.id.btnGrava);
        btnGravar.setId(HANDLE.gravar.ordinal());
		btnGravar.setOnClickListener(handler);
		
		// The template row and its views stay in the layout; installment rows are built as copies
		// of them.
		pnlContent = (LinearLayout)findViewById(R.id.LayoutContent);
        pnlParcela = (LinearLayout)findViewById(R.id.LayoutParcela);
        
		lblParcelaNumero = (TextView)findViewById(R.id.lblParcelaNumero);
    	edtParcelaDias = (EditText)findViewById(R.id.edtParcelaDias);
        edtParcelaValor = (EditText)findViewById(R.id.edtParcelaValor);
        btnParcelaVencimento = (Button)findViewById(R.id.btnParcelaVencimento);
        edtNumeroParcelas = (EditText)findViewById(R.id.edtNumeroParcelas);
        lblParcelaValorTotal = (TextView)findViewById(R.id.lblParcelaValorTotal);
        lblParcelaValorTotal.setText("Total: "+ BeeUtils.formataNumero(nValorTotal));
        
        // Saved rows are shown first, and when the caller reports a changed total they are
        // regenerated from scratch to fit it.
        AbreParcelas();
        
        if(flValorAlterado)
        {
        	try
        	{
	            calcularParcelas(0);
	        }
	        catch (ValorParcelamentoException e)
	        {
	        	BeeMsg.showToast(getActivity(), e.getMessage());
	            e.printStackTrace();
	        }
        }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// After the base class handles the result, applies the slide-left transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	/**
	 * On back, returns the config, the order code and whether installments exist to the caller,
	 * then leaves the fragment. It returns true for every key code, so all keys are reported as
	 * handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			//Devolve se o pedido possui parcelamento
			Bundle bundle = new Bundle();
			bundle.putSerializable("CONFIG", xconfig);
			bundle.putString("PEDIDO", cCodigoNovo);
			// Tells the caller whether the order has installments. Text that is not a number in
			// the count field counts as no installments.
			bundle.putBoolean("PARCELA", BeeUtils.verificaSeInteiro(edtNumeroParcelas.getText().toString()) && Integer.valueOf(edtNumeroParcelas.getText().toString()) > 0);
			Intent returnIntent = new Intent();
			returnIntent.putExtras(bundle);
			setResult(Activity.RESULT_OK, returnIntent);
			
			fragmentoVoltar();
		}
		
		return true;
	}
	
	//Fazer o cálculo das parcelas
	private void calcularParcelas(int parcelaAlterada) throws ValorParcelamentoException
    {
        // Spreads the order total over the count in the count field. parcelaAlterada is a row
        // position: installments 1 through it keep the values shown, and the rest of the total is
        // divided equally, rounded down to nDecimal places, with the rounding leftover added to
        // the last installment. With 0, every row is rebuilt with monthly due dates from today;
        // otherwise only values change in place. The result is saved, and any rule that is broken
        // throws ValorParcelamentoException.
        if(!BeeUtils.verificaSeInteiro(edtNumeroParcelas.getText().toString()))
            throw new ValorParcelamentoException("Informe o número de parcelas.");
        Integer numeroParcelas = Integer.valueOf(edtNumeroParcelas.getText().toString());
        
        // Counts the saved installments of the order; when the helper condition below holds, the
        // method returns before touching any row.
        Cursor cParcelas = BeeUtils.getCursor("select count(pedido) as num from parcela where pedido = '" + cCodigoNovo + "'", db_r3);
        if(!BeeUtils.getCursorValido(cParcelas) && numeroParcelas == BeeUtils.getCursorInt(cParcelas, "num"))
        {
        	BeeUtils.closeCursor(cParcelas);
        	return;
        }
        
        BigDecimal totalRegera = new BigDecimal("0");
        
        //Alimenta vetor com os valores que não serão regenerados para o fracionamento
        String valoresParcelaNaoRegerados[] = new String[parcelaAlterada];
        for(int j=0;j<valoresParcelaNaoRegerados.length;j++)
        {
            // Row j+1 holds installment j+1 because the header is child 0, and child 3 of a row is
            // its value field.
            LinearLayout iLayout = ( LinearLayout ) pnlContent.getChildAt(j+1);
            
            TextView l = (TextView) iLayout.getChildAt(3);
            valoresParcelaNaoRegerados[j] = l.getText().toString();
            
            totalRegera = totalRegera.add(new BigDecimal(valoresParcelaNaoRegerados[j]));
        }
        
        boolean regerar = parcelaAlterada == 0;
        if(regerar)
        {
        	limpaParcelas();
        }

        //Obtem total valor do Pedido para dividir em novas parcelas.
        BigDecimal nValorDividirParcela = new BigDecimal(UtilNumber.doubleToString(nValorTotal, nDecimal)).subtract(totalRegera);
        BigDecimal nValorPedido = new BigDecimal(nValorDividirParcela.toString()).add(totalRegera);
        
        //De acordo com a quantidade de parcela que foi alterada e o número total de parcelas(pois eles em parcelas já foram regeradas), obtem-se o total das parcelas a serem regeradas.
        Integer numeroParcelasRegerar = numeroParcelas - parcelaAlterada;
        
        try
        {
        // When every installment is kept, the kept values must already reach the total. longValue
        // drops the fraction, so a leftover smaller than one unit passes here and is added to the
        // last installment instead.
        if(numeroParcelasRegerar == 0 && nValorDividirParcela.longValue() != 0)
        {	
            throw new ValorParcelamentoException("Valor da última parcela é calculado automaticamente.");
        }
        else
        {
            for(int i=0;i<numeroParcelas;i++)
            {
                lblParcelaNumero.setText(String.valueOf(i+1));

                //Verificando se apos o laço é possível fazer o ajuste do valor 
                boolean flProximaParcelaIgnora = i == (numeroParcelas-1);

                if(regerar)
                {
                    // Due date i months after today, written as dd/MM/yy, together with its day
                    // count from today.
                    Calendar novaData = Calendar.getInstance();
                    novaData.clear(Calendar.HOUR_OF_DAY);
                    novaData.clear(Calendar.MINUTE);
                    novaData.clear(Calendar.SECOND);
                    novaData.clear(Calendar.MILLISECOND);
                    novaData.add(Calendar.MONTH, i);
                    btnParcelaVencimento.setText(DateFormat.format("dd/MM/yy", novaData));

                    Calendar objHoje = Calendar.getInstance();
                    objHoje.clear(Calendar.HOUR_OF_DAY);
                    objHoje.clear(Calendar.MINUTE);
                    objHoje.clear(Calendar.SECOND);
                    objHoje.clear(Calendar.MILLISECOND);
                    edtParcelaDias.setText(String.valueOf(getDiasEntre(objHoje.getTime(),novaData.getTime())));
                }

                BigDecimal valorParcelaGeracao;
                if( i < valoresParcelaNaoRegerados.length)
                {
                    valorParcelaGeracao = new BigDecimal(valoresParcelaNaoRegerados[i]);
                }
                else
                {
                    // ROUND_DOWN keeps the sum at or below the remainder: 100 over 3 gives 33.33
                    // each, and the last installment takes the 0.01 left over, becoming 33.34.
                    valorParcelaGeracao = nValorDividirParcela.divide(new BigDecimal(numeroParcelasRegerar.toString()), nDecimal, BigDecimal.ROUND_DOWN);
                }
                
                // The full value, fraction included, is checked against the minimum.
                if(valorParcelaGeracao.doubleValue() < nValorMinimoParcela)
                {
                    throw new ValorParcelamentoException("O valor da parcela não pode ser menor que valor mínimo permitido na forma de pagamento(espécie).\n Valor mínimo permitido da parcela: " + BeeUtils.formataNumero(nValorMinimoParcela));
                }
                
                nValorPedido = nValorPedido.subtract(valorParcelaGeracao);
                
                //Se chegou na última parcela, efetua o ajuste do pai guerra.
                if(flProximaParcelaIgnora)
                	valorParcelaGeracao = valorParcelaGeracao.add(nValorPedido);
                
                // A value of zero or below aborts the whole recalculation.
                if(valorParcelaGeracao.doubleValue() > 0)
                {
                	if(regerar)
                	{
                		// In regenerate mode the template views are filled and copied into a new
                		// row, with the value field id set to the installment number.
                		edtParcelaValor.setText(valorParcelaGeracao.toString());
                        edtParcelaValor.setId(i+1);
                        Parcela parcela = new Parcela(pnlParcela, lblParcelaNumero, btnParcelaVencimento, edtParcelaDias, edtParcelaValor);
                        pnlContent.addView(parcela.pnlParcela);
                	}
                	else
                	{
	                	//Atualiza o valor na tela
                		LinearLayout iLayout = ( LinearLayout ) pnlContent.getChildAt(i+1);
                		// Updates the value field of existing row i+1; when no row exists at that
                		// index, the value is not shown.
                		if(iLayout != null)
                		{
		    	            TextView l = (TextView) iLayout.getChildAt(3);
		    	            l.setText(valorParcelaGeracao.toString());
                		}
                	}
                }
                else
                {
                    throw new ValorParcelamentoException("Falha ao recalcular parcelas, parcelas necessitam valor maior que zero!");
                }
            }
            
            //Grava as parcelas.
            SalvaParcela(false);
        }
        }
        catch (ValorParcelamentoException e)
        {
            // Rows already cleared are rebuilt from the saved installments.
            if(regerar)
                AbreParcelas();
            throw e;
        }
        
        BeeUtils.closeCursor(cParcelas);
    }
	
	/**
	 * One installment row: a new container holding copies of the four template views, added in the
	 * order number, due date, days, value, so the value field is child 3 as calcularParcelas and
	 * editValorParcela expect.
	 */
	public class Parcela 
	{
	    private LinearLayout pnlParcela;
	    private TextView lblParcelaNumero;
	    private Button btnParcelaVencimento;
	    private EditText edtParcelaDias;
	    private EditText edtParcelaValor;

	    public Parcela(LinearLayout pContainer, TextView lblMaster, Button btnMasterVencimento, EditText edtDias, EditText edtValorParc) 
	    {
	        clone(pContainer, lblMaster, btnMasterVencimento, edtDias, edtValorParc);
	        int nPos = 0;
	        pnlParcela.addView(lblParcelaNumero, nPos++);
	        pnlParcela.addView(btnParcelaVencimento, nPos++);
	        pnlParcela.addView(edtParcelaDias, nPos++);
	        pnlParcela.addView(edtParcelaValor, nPos++);
	    }
	 
	    public void clone(LinearLayout pContainer, TextView lblMaster, Button btnMasterVencimento, EditText edtDias, EditText edtValorParc) 
	    {
	    	// Rows alternate background colours by the number of children already in pnlContent,
	    	// counted before this row is added.
	    	pnlParcela = new LinearLayout(getActivity());
	    	pnlParcela.setId(pContainer.getId());
	    	pnlParcela.setLayoutParams(pContainer.getLayoutParams());
            if((pnlContent.getChildCount() % 2) == 0)
                pnlParcela.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
            else
                pnlParcela.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
	        pnlParcela.setOrientation(pContainer.getOrientation());
	        pnlParcela.setWeightSum(pContainer.getWeightSum());
	        pnlParcela.setPadding(pContainer.getPaddingLeft(), pContainer.getPaddingTop(), pContainer.getPaddingRight(), pContainer.getPaddingBottom());
	        pnlParcela.setVisibility(View.VISIBLE);
	        
	        lblParcelaNumero = new TextView(getActivity());
	        lblParcelaNumero.setTag(lblMaster.getTag());
	        lblParcelaNumero.setText(lblMaster.getText());
	        lblParcelaNumero.setLayoutParams(lblMaster.getLayoutParams());
	        lblParcelaNumero.setGravity(lblMaster.getGravity());
	        lblParcelaNumero.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	        lblParcelaNumero.setTextColor(lblMaster.getTextColors());

	        btnParcelaVencimento = new Button(getActivity());
	        // The due-date button reaches the shared handler through the setaVencimento ordinal,
	        // and it is disabled when row edits are blocked.
	        btnParcelaVencimento.setId(HANDLE.setaVencimento.ordinal());
	        btnParcelaVencimento.setTag(btnMasterVencimento.getTag());
	        btnParcelaVencimento.setOnClickListener(handler);
	        btnParcelaVencimento.setText(btnMasterVencimento.getText());
	        btnParcelaVencimento.setLayoutParams(btnMasterVencimento.getLayoutParams());
	        btnParcelaVencimento.setGravity(btnMasterVencimento.getGravity());
	        btnParcelaVencimento.setBackgroundDrawable(btnMasterVencimento.getBackground());
	        btnParcelaVencimento.setTextColor(btnMasterVencimento.getTextColors());
	        btnParcelaVencimento.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	        btnParcelaVencimento.setEnabled(!flBloqAltParcelamento);

	        edtParcelaDias = new EditText(getActivity());
	        edtParcelaDias.setId(HANDLE.setaDias.ordinal());
	        edtParcelaDias.setTag(edtDias.getTag());
	        edtParcelaDias.setOnClickListener(handler);
	        edtParcelaDias.setText(edtDias.getText());
	        edtParcelaDias.setLayoutParams(edtDias.getLayoutParams());
	        edtParcelaDias.setGravity(edtDias.getGravity());
	        edtParcelaDias.setBackgroundDrawable(edtDias.getBackground());
	        edtParcelaDias.setTextColor(edtDias.getTextColors());
	        edtParcelaDias.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	        edtParcelaDias.setInputType(edtDias.getInputType());
	        edtParcelaDias.setEms(10);
	        // Days are derived from the due date and are never typed.
	        edtParcelaDias.setEnabled(false);
	        
	        edtParcelaValor = new EditText(getActivity());
	        edtParcelaValor.setTag(edtValorParc.getTag());
	        edtParcelaValor.setText(edtValorParc.getText());
	        // Takes the template's id, which callers set to the installment number; the field has
	        // no click listener, so this id never reaches the HANDLE lookup.
	        edtParcelaValor.setId(edtValorParc.getId());
	        edtParcelaValor.setBackgroundDrawable(edtValorParc.getBackground());
	        edtParcelaValor.setTextColor(edtValorParc.getTextColors());
	        edtParcelaValor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	        edtParcelaValor.setEnabled(!flBloqAltParcelamento);
	        // Gaining focus records the current value; losing focus validates it and redistributes
	        // the remaining installments.
	        edtParcelaValor.setOnFocusChangeListener(new View.OnFocusChangeListener()
	        {
				@Override
				public void onFocusChange(View v, boolean hasFocus) 
				{
					editValorParcela(v, hasFocus);
				}
	        });
	        edtParcelaValor.setLayoutParams(edtValorParc.getLayoutParams());
	        edtParcelaValor.setGravity(edtValorParc.getGravity());
	    }
	}
}
