/*
 * Shows sales history per product from the history database, optionally narrowed to one client and
 * one month passed in as intent extras, and lets the user open the invoice list for a chosen
 * product. onCreate reads the config and extras, lays out a top bar, a bottom bar and column
 * headers, and sizes hidden template labels. Pressing the top button runs Listar, which queries
 * the distinct product codes and builds one striped row per code by copying those templates.
 * Clicking a row goes through the shared handler, which highlights it, fills the footer and
 * enables the bottom button; that button calls NotasProdutos with the selected product.
 */
package bee.mobile.form.outros;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import bee.mobile.form.x.util;
import bee.mobile.form.x.xButton;
import bee.mobile.form.x.xConfig;
import bee.mobile.form.x.xLabel;
import bee.mobile.form.x.xPanel;
import bee.mobile.form.x.xScrollBox;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeTitle;
import bee.mobile.utils.BeeUtils;

import java.util.ArrayList;

public class HistoricoProdutoForm  extends Activity {
	
	 /**
	  * db_r3AttHis serves every query in this form; both handles are assigned in onCreate before
	  * any query can run.
	  */
	 SQLiteDatabase db_r3AttHis,db_r3Att;	
	
	 xPanel  xpanelbase,xpgridbase1;
	 xConfig xconfig;
	 /**
	  * Client code and month arrive as numeric strings; a blank or zero value turns the matching
	  * SQL filter off everywhere in this class.
	  */
	 String cCliente;
	 String cNomeCliente;
	 String cMesParametro;
	 String cDataInicial,cDataFinal;
	 xScrollBox xscrbase;
	 
	 /**
	  * Row panels in the order Listar created them; the row-click branch walks this list in the
	  * same order so the white/grey striping comes back identical before the clicked row is
	  * highlighted.
	  */
	 ArrayList aObjGrid1=new ArrayList();
	 /**
	  * Names of every panel and label built by Listar; both lists are emptied at the start of each
	  * listing.
	  */
	 ArrayList aObjDelete=new ArrayList();

	 xPanel       	xPanel1,xPanel2,xPanel3,xPanel4;
	 xButton     	xButton1,xButton2;
	 /**
	  * xlabelbase10 to xlabelbase14 are templates, never shown themselves: onCreate gives them
	  * position, size and font, and Listar copies those values into each row's code, description,
	  * quantity, unit value and total labels.
	  */
	 xLabel			xlabel1,xlabel2,xlabel3,xlabel4,xlabel5,xlabel6,xlabel7,xlabel8,xlabel9,
	 				xlabelbase10,xlabelbase11,xlabelbase12,xlabelbase13,xlabelbase14,xlabel15;	
	 /**
	  * Set by a row click and read by NotasProdutos; the bottom button stays disabled until a
	  * click has set them.
	  */
	 String cProdutoClick,cProdutoDesc;	 
	
	 //##############################################################	
	 View.OnClickListener handler = new View.OnClickListener() {

	        public void onClick(View v) {
	             	        	
	        	// Id 1 is given to the top button in onCreate, so pressing it rebuilds the product
	        	// grid.
	        	if (v.getId() == 1) {
	        		Listar();
	        	}
	        	
	        	// Id 3 is set on every row panel by Listar, so this branch handles a click on a
	        	// grid row.
	        	if (v.getId() == 3) {
	        		
	        		// Recolours all rows starting with white and alternating, the same sequence
	        		// Listar used, which clears the highlight left by any earlier click.
	        		int nColor=0;
	        	    for (int i = 0; i < aObjGrid1.size(); i++)
	        	    {
        	    	
	        	    	xPanel xPnlGrid =(xPanel)aObjGrid1.get(i);
	        	    	
	      	        	if (nColor==0) {
	      	        		xPnlGrid.xPnl.setBackgroundColor(Color.WHITE);
	    	        		nColor++;
	    	        	}
	    	        	else {
	    	        		xPnlGrid.xPnl.setBackgroundColor(Color.LTGRAY);
	    	        		nColor=0;
	    	        	}
	                }  
	        	    
	        		RelativeLayout r = (RelativeLayout) v;
	        		
	        		r.setBackgroundColor(Color.BLUE);

	        		// Larger displays use a different highlight colour, overriding the blue just
	        		// set.
	        		if (xconfig.nDisplay > 1)
	        			r.setBackgroundColor(Color.parseColor("#D1775D"));
	                
        			// The tag holds the product code stored by Listar, so the code is taken
        			// straight from the clicked view.
        			cProdutoClick=(String) v.getTag();
	        		cProdutoDesc="";
	        		xlabel4.Caption="";  //label rodape
	        		xlabel5.Caption = ""; //label rodape
	        		
        			//dados rodape
        			util ut=new util();
        			try
        			{
        		         StringBuilder sqlviewtotais = new StringBuilder();
        	             // The code and the optional filters are joined into the SQL text, so they
        	             // must be plain numbers for the statement to be valid.
        	             sqlviewtotais.append("select sum(faturado) as QTDE,sum(faturado*valor) as VALOR from historico where codigo=" + cProdutoClick);
        	             // Prefixing "0" makes a blank string parse as 0 and leaves the filter
        	             // off; "05" parses as 5 and adds it, while a non-numeric value throws and
        	             // lands in the catch below.
        	             if (Integer.parseInt("0"+ cCliente.trim()) > 0 )
        	             {
        		        	 sqlviewtotais.append(" and  cliente=" + cCliente );
        		         }
        	             if (Integer.parseInt("0"+ cMesParametro.trim()) > 0 )
        	             {
        		        	 sqlviewtotais.append(" and  mes=" + cMesParametro );
        		         }
 
        		         Cursor curtotais = db_r3AttHis.rawQuery(sqlviewtotais.toString(), null);	        	         
        	             
       					 // A new Android cursor sits before the first row, so isAfterLast is true
       					 // only when the result has no rows; that makes this test a has-rows check
       					 // before reading.
       					 if (!curtotais.isAfterLast()) 
       					 {
       						curtotais.moveToFirst();
       						float sValorTotal=curtotais.getFloat(curtotais.getColumnIndex("VALOR"));
       						float sValorQtde=curtotais.getFloat(curtotais.getColumnIndex("QTDE"));	       						
       						// Footer text is quantity x average price = total; for quantity 4 and
       						// total 10 it reads "Medio:4.0x" followed by the formatted 2.5, "="
       						// and the formatted 10.
       						xlabel4.Caption = "Medio:"+Float.toString(sValorQtde)+"x"+ut.FormatNumber(sValorTotal/sValorQtde)+"="+ut.FormatNumber(sValorTotal);
       					}
       					curtotais.close();

       					//Pegar o nome do produto
       					String sql_view = "SELECT DESCRICAO FROM PROD_HIST where codigo="+cProdutoClick;
       					
           				Cursor cur = db_r3AttHis.rawQuery(""+sql_view, null);
           				
           				// Same has-rows check; when the code has no entry in PROD_HIST the
           				// description stays empty.
           				if (!cur.isAfterLast())
       					{
           					cur.moveToFirst();
           					xlabel5.Caption=cur.getString(cur.getColumnIndex("DESCRICAO"));
           					cProdutoDesc=cur.getString(cur.getColumnIndex("DESCRICAO"));
       					}
       					
           				cur.close();


        			} catch (Exception e) {
       				// On any failure the message is shown and saved, and the method returns before
       				// the buttons are enabled or the footer labels refreshed.
       				String cMessage="*** MENSAGEM DE ERRO *** "+e.getMessage();
       				ut.showmessage(HistoricoProdutoForm.this ,"SQL ERR", cMessage.toString() );
       				ut.SaveErrMensagem(cMessage);
       				return;
       			}
	        		
	        		// Enabling the bottom button here, only after totals and description loaded,
	        		// ensures NotasProdutos has a product code to send.
	        		xButton1.bto.setEnabled(true);
	        		xButton2.bto.setEnabled(true);
	        		
					// Captions are only stored values; copying them into the label views is what
					// makes the new footer visible.
					xlabel4.xlbl.setText(xlabel4.Caption);
					xlabel5.xlbl.setText(xlabel5.Caption);

	        	}
	        	
	        	// Id 4 belongs to the bottom button, enabled only after a row has been selected.
	        	if (v.getId() == 4) {
	        		NotasProdutos();
	        	}

	           	 
	        }
	    
	    };

	    //##############################################################	    
	    public void NotasProdutos()
	    {
	    	// The invoice list needs a month, so without one the user gets a warning and nothing
	    	// opens.
	    	if (Integer.parseInt("0"+ cMesParametro.trim()) > 0 )
	    	{
			   	 Intent it = new Intent(HistoricoProdutoForm.this,HistoricoListaNotasForm.class); 
			   	 it.putExtra("CONFIG", xconfig);
			   	 it.putExtra("CODIGO",cCliente ); 	
			   	 it.putExtra("NOME",cNomeCliente ); 
			   	 it.putExtra("MES",cMesParametro ); 
			   	 // The date range is sent as "0" because the filter here is by month, not by
			   	 // dates.
			   	 it.putExtra("DATA1","0" );	    
			   	 it.putExtra("DATA2","0" );
			   	 it.putExtra("PRODUTO",cProdutoClick ); 
			   	 it.putExtra("PRODDESC",cProdutoDesc );			   	 
			   	 // Request code 1 is passed, though this class does not override onActivityResult.
			   	 startActivityForResult(it, 1);
	    	}
	    	else
	    	{
	    		util ut=new util();
		   		ut.showmessage(HistoricoProdutoForm.this , "Atenção"  , "Selecione o mês!"  );
	    	}
	    	
	    }

	    //##############################################################	    
		public void Listar() {

			// The loading indicator is cancelled on both the normal path and the error path below.
			BeeLoading loading = new BeeLoading(this);
			loading.handleMsg.start();

	        // Clearing first keeps a second press from mixing old rows into the click handler's
	        // restriping loop.
	        aObjGrid1.clear();
			aObjDelete.clear();
			
			//Selecionar produtos pelo cliente
			util ut=new util();
			try
			{
	            StringBuilder sqlviewtotais = new StringBuilder();
	            // Holds the keyword for the month filter: " where " when no client filter came
	            // before it, " and " once the client filter has opened the WHERE clause.
	            String cCondicao=" where ";
	            
	            sqlviewtotais.append("select distinct(CODIGO) as CODIGO from historico");
	            if (Integer.parseInt("0"+ cCliente.trim()) > 0 )
	            {
		        	 sqlviewtotais.append(" where  cliente=" + cCliente );
		        	 cCondicao=" and ";
		         }
	            
	            if (Integer.parseInt("0"+ cMesParametro.trim()) > 0 )
	            {
		        	 sqlviewtotais.append(cCondicao + " mes=" + cMesParametro );
		         }
	            
	            // Rows come out ordered by the data column, which fixes the grid order and so the
	            // stripe sequence.
	            sqlviewtotais.append(" order by data");

		         
	            Cursor curtotais = db_r3AttHis.rawQuery(sqlviewtotais.toString(), null);	

	  		   // On an empty result moveToFirst fails and isAfterLast is true, so the loop below
	  		   // draws no rows.
	  		   curtotais.moveToFirst();
	           
	  		   // First row sits 30 units below the grid top; each row then moves down by the
	  		   // template row height, e.g. with height 40 the rows start at 30, 70, 110.
	  		   int nLine=30;		

	  		   // Rows span the base panel width minus the 5-unit left offset.
	  		   int nWidth=(xpanelbase.Width-5);
	  		   int nHeight=xpgridbase1.Height;
	  		   int nColor=0;
	  		   
				while (!curtotais.isAfterLast()) {
			   
					 // cor da linha 
	  	        	 xPanel xPnlGrid1=new xPanel();
	  	        	 xPnlGrid1.Top=nLine;
	  	        	 xPnlGrid1.Left=5;
	  	        	 xPnlGrid1.Width=nWidth;
	  	        	 xPnlGrid1.Height=nHeight;
	  	        	 xPnlGrid1.Parent=xpanelbase.Name;
	  	        	 xPnlGrid1.cnt=HistoricoProdutoForm.this;
	  	        	 xPnlGrid1.Name="XXPANEL"+Integer.toString(nLine);
	  	        	 xPnlGrid1.ShowFrame=false;

	  	        	if (nColor==0) {
	    	        		xPnlGrid1.nCor=Color.WHITE;
	    	        		nColor++;
	    	        	}
	    	        	else {
	    	        		xPnlGrid1.nCor=Color.LTGRAY;
	    	        		nColor=0;
	    	        	}
	  	        	 
	  	        	xPnlGrid1.Show();
	  	        	// The id and tag must be set after Show, once the row view exists, and they
	  	        	// route its clicks to the id 3 branch with this product code.
	  	        	xPnlGrid1.xPnl.setId(3);
	  	        	xPnlGrid1.xPnl.setTag(curtotais.getString(curtotais.getColumnIndex("CODIGO")));  
	  	        	xPnlGrid1.xPnl.setOnClickListener(handler);
	  	        	
	  	        	// Names end in the row's top value, so each row gets its own suffix.
	  	        	aObjDelete.add(xPnlGrid1.Name);
	  	        	aObjGrid1.add(xPnlGrid1);

		  	     xLabel xlabelbase_10=new xLabel();
		  	   	// Each column label copies geometry and font from its template, so its position is
		  	   	// relative to its own row panel.
		  	   	xlabelbase_10.Top=xlabelbase10.Top;
		  	   	xlabelbase_10.Left=xlabelbase10.Left;
		  	   	xlabelbase_10.Width=xlabelbase10.Width;;
		  	   	xlabelbase_10.Height=xlabelbase10.Height;
		  	   	xlabelbase_10.Caption=curtotais.getString(curtotais.getColumnIndex("CODIGO"));
		  	   	xlabelbase_10.Parent=xPnlGrid1.Name;
		  	   	xlabelbase_10.cnt=HistoricoProdutoForm.this;
		  	   	xlabelbase_10.FontSize=xlabelbase10.FontSize;
		  	   	xlabelbase_10.lMonoSpace=xlabelbase10.lMonoSpace;
		  	   	xlabelbase_10.lFontBold=xlabelbase10.lFontBold;
		  	   	xlabelbase_10.lFontItalic=xlabelbase10.lFontItalic;
		  	   	xlabelbase_10.lRightExpand=xlabelbase10.lRightExpand;
		  	   	xlabelbase_10.Align=xlabelbase10.Align;
		  	   	xlabelbase_10.Alignment=xlabelbase10.Alignment;
		  	   	xlabelbase_10.Name="XXLABEL10"+Integer.toString(nLine);
		  	   	xlabelbase_10.nCorTexto=Color.BLACK;

		  	   	xlabelbase_10.Show();
		    	   	   
		  	   	aObjDelete.add(xlabelbase_10.Name);
		  	   	

		  	   	// The product code read here feeds both the per-product totals query and the
		  	   	// description query.
		  	   	String cCodigoProd=curtotais.getString(curtotais.getColumnIndex("CODIGO"));
		  	   	float nValorTotal=0;
				float nValorQtde=0;
				
	            StringBuilder sqlviewProduto = new StringBuilder();
	            // An aggregate with no GROUP BY yields one row, so quantity and total are read
	            // from a single row filtered by the same client and month as the list.
	            sqlviewProduto.append("SELECT sum(faturado) as QTDE,sum(faturado*valor) as TOTAL FROM HISTORICO where codigo=" + cCodigoProd );
	            if (Integer.parseInt("0"+ cCliente.trim()) > 0 )
	            {
		        	 sqlviewProduto.append(" and  cliente=" + cCliente );
		         }
	            if (Integer.parseInt("0"+ cMesParametro.trim()) > 0 )
	            {
		        	 sqlviewProduto.append(" and  mes=" + cMesParametro );
		         }
	             
		         Cursor curTotalProd = db_r3AttHis.rawQuery(sqlviewProduto.toString()+"", null);	
				
		         // Quantity and total stay 0 when the has-rows check fails.
		         if (!curTotalProd.isAfterLast()) 
				 {
		        	 
		        	curTotalProd.moveToFirst();
	   	        	 nValorQtde=curTotalProd.getFloat(curTotalProd.getColumnIndex("QTDE"));
					 nValorTotal=curTotalProd.getFloat(curTotalProd.getColumnIndex("TOTAL"));
					
				}
				curTotalProd.close();

			   	   	
				//DESCRICAO###############################################  
				String sql_view = "SELECT * FROM PROD_HIST where codigo="+cCodigoProd;
				
				// Stays empty when the code has no entry in PROD_HIST, giving a blank description
				// cell.
				String cProdutoAux="";

				Cursor cur = db_r3AttHis.rawQuery(""+sql_view, null);
				
				if (!cur.isAfterLast())
				{
					cur.moveToFirst();
					cProdutoAux=cur.getString(cur.getColumnIndex("DESCRICAO"));
				}
				
				cur.close();

		  	    xLabel xlabelbase_11 =new xLabel();
		  	   	xlabelbase_11.Top=xlabelbase11.Top;
		  	   	xlabelbase_11.Left=xlabelbase11.Left;
		  	   	xlabelbase_11.Width=xlabelbase11.Width;
		  	   	xlabelbase_11.Height=xlabelbase11.Height;
		  	   	xlabelbase_11.Caption=cProdutoAux;

		  	   	xlabelbase_11.Parent=xPnlGrid1.Name;
		  	   	xlabelbase_11.cnt=HistoricoProdutoForm.this;
		  	   	xlabelbase_11.FontSize=xlabelbase11.FontSize;
		  	   	xlabelbase_11.lMonoSpace=xlabelbase11.lMonoSpace;
		  	   	xlabelbase_11.lFontBold=xlabelbase11.lFontBold;
		  	   	xlabelbase_11.lFontItalic=xlabelbase11.lFontItalic;
		  	   	xlabelbase_11.lRightExpand=xlabelbase11.lRightExpand;
		  	   	xlabelbase_11.Align=xlabelbase11.Align;
		  	   	xlabelbase_11.Alignment=xlabelbase11.Alignment;
		  	   	xlabelbase_11.Name="XXLABEL11"+Integer.toString(nLine);
		  	   	xlabelbase_11.nCorTexto=Color.BLACK;
		  	   	xlabelbase_11.Show();
		    	   	   
		  	   	aObjDelete.add(xlabelbase_11.Name);

		  	   	
		  	    xLabel xlabelbase_12 =new xLabel();
		  	   	xlabelbase_12.Top=xlabelbase12.Top;
		  	   	xlabelbase_12.Left=xlabelbase12.Left;
		  	   	xlabelbase_12.Width=xlabelbase12.Width;
		  	   	xlabelbase_12.Height=xlabelbase12.Height;
		  	   	xlabelbase_12.Caption=ut.FormatNumber(nValorQtde);
		  	   	xlabelbase_12.Parent=xPnlGrid1.Name;
		  	   	xlabelbase_12.cnt=HistoricoProdutoForm.this;
		  	   	xlabelbase_12.FontSize=xlabelbase12.FontSize;
		  	   	xlabelbase_12.lMonoSpace=xlabelbase12.lMonoSpace;
		  	   	xlabelbase_12.lFontBold=xlabelbase12.lFontBold;
		  	   	xlabelbase_12.lFontItalic=xlabelbase12.lFontItalic;
		  	   	xlabelbase_12.lRightExpand=xlabelbase12.lRightExpand;
		  	   	xlabelbase_12.Align=xlabelbase12.Align;
		  	   	xlabelbase_12.Alignment=xlabelbase12.Alignment;
		  	   	xlabelbase_12.Name="XXLABEL12"+Integer.toString(nLine);
		  	   	xlabelbase_12.nCorTexto=Color.BLACK;
		  	   	xlabelbase_12.Show();
		    	   	   
		  	   	aObjDelete.add(xlabelbase_12.Name);

		  	   	// Done after the quantity label is filled, so the cell still shows 0 while the
		  	   	// division below uses 1 and the unit value equals the total instead of dividing by
		  	   	// zero.
		  	   	if (nValorQtde == 0 )
		  	   		nValorQtde = 1;
		  	   	
		  	   	xLabel xlabelbase_13 =new xLabel();
		  	   	xlabelbase_13.Top=xlabelbase13.Top;
		  	   	xlabelbase_13.Left=xlabelbase13.Left;
		  	   	xlabelbase_13.Width=xlabelbase13.Width;
		  	   	xlabelbase_13.Height=xlabelbase13.Height;
		  	   	// Unit value is total over quantity, e.g. total 30 over quantity 4 gives 7.5
		  	   	// before formatting.
		  	   	xlabelbase_13.Caption=ut.FormatNumber(nValorTotal / nValorQtde);
		  	   	xlabelbase_13.Parent=xPnlGrid1.Name;
		  	   	xlabelbase_13.cnt=HistoricoProdutoForm.this;
		  	   	xlabelbase_13.FontSize=xlabelbase13.FontSize;
		  	   	xlabelbase_13.lMonoSpace=xlabelbase13.lMonoSpace;
		  	   	xlabelbase_13.lFontBold=xlabelbase13.lFontBold;
		  	   	xlabelbase_13.lFontItalic=xlabelbase13.lFontItalic;
		  	   	xlabelbase_13.lRightExpand=xlabelbase13.lRightExpand;
		  	   	xlabelbase_13.Align=xlabelbase13.Align;
		  	   	xlabelbase_13.Alignment=xlabelbase13.Alignment;
		  	   	xlabelbase_13.Name="XXLABEL13"+Integer.toString(nLine);
		  	   	xlabelbase_13.nCorTexto=Color.BLACK;
		  	   	xlabelbase_13.Show();
		    	   	   
		  	 	aObjDelete.add(xlabelbase_13.Name);

		  	 	
		  	   	xLabel xlabelbase_14 =new xLabel();
		  	   	xlabelbase_14.Top=xlabelbase14.Top;
		  	   	xlabelbase_14.Left=xlabelbase14.Left;
		  	   	xlabelbase_14.Width=xlabelbase14.Width;
		  	   	xlabelbase_14.Height=xlabelbase14.Height;
		  	   	xlabelbase_14.Caption=ut.FormatNumber(nValorTotal );
		  	   	xlabelbase_14.Parent=xPnlGrid1.Name;
		  	   	xlabelbase_14.cnt=HistoricoProdutoForm.this;
		  	   	xlabelbase_14.FontSize=xlabelbase14.FontSize;
		  	   	xlabelbase_14.lMonoSpace=xlabelbase14.lMonoSpace;
		  	   	xlabelbase_14.lFontBold=xlabelbase14.lFontBold;
		  	   	xlabelbase_14.lFontItalic=xlabelbase14.lFontItalic;
		  	   	xlabelbase_14.lRightExpand=xlabelbase14.lRightExpand;
		  	   	xlabelbase_14.Align=xlabelbase14.Align;
		  	   	xlabelbase_14.Alignment=xlabelbase14.Alignment;
		  	   	xlabelbase_14.Name="XXLABEL13"+Integer.toString(nLine);
		  	   	xlabelbase_14.nCorTexto=Color.BLACK;
		  	   	xlabelbase_14.Show();
		    	   	   
		  	 	aObjDelete.add(xlabelbase_14.Name);
		  	 	
		  	 	
			   	// Advance by the template height so the next row sits directly below this one.
			   	nLine = nLine + xpgridbase1.Height;
			   	curtotais.moveToNext();
			   	
		  	}
				// Closing only after the loop, since each row reads the code from this cursor.
				curtotais.close();

	  	   	////////////////////////////   
			loading.cancel();
	  	  }
		  catch (Exception e) {
			// Cancel first so the indicator does not stay over the error message.
			loading.cancel();
			String cMessage="*** MENSAGEM DE ERRO *** "+e.getMessage();
			ut.showmessage(HistoricoProdutoForm.this ,"SQL ERR", cMessage.toString() );
			ut.SaveErrMensagem(cMessage);
			return;
		  }
		}
		    
	    
	    //##############################################################
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	      
	            // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; the screen is held in the
	            // current orientation, letting the sensor only flip it end for end.
	            int screenOrientation=this.getResources().getConfiguration().orientation;
	            getResources().getConfiguration();
	    		
	    		if (screenOrientation==2)
	    			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	    		else
	    			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	    		
		        //realiza calculos para carregar setpos
	    		xconfig	=(xConfig)getIntent().getSerializableExtra("CONFIG");
		        // These adjustments go into the config before setdisplay so the display sizes it
		        // computes reflect them.
		        xconfig.nDifSizeHeight=60;
		        xconfig.nDifTopHeight=0;
		        xconfig.setdisplay();
		        
		        int nAux;
		        
				// The bottom bar height is doubled only during layout to fit two footer lines and
				// a button, and restored from nAux at the end of onCreate.
				nAux=xconfig.nHeightBarraInferior;	   
				xconfig.nHeightBarraInferior=xconfig.nHeightBarraInferior*2;
				
		        // Client code, name, month and dates come as string extras; the client and month
		        // fields then drive every query filter in this class.
		        Bundle extras = getIntent().getExtras();
		        cCliente=BeeUtils.getExtrasStr(extras,"CODIGO"); 
		        cNomeCliente=BeeUtils.getExtrasStr(extras,"NOME"); 
		        cMesParametro=BeeUtils.getExtrasStr(extras,"MES"); 
				cDataInicial=BeeUtils.getExtrasStr(extras,"DATA1"); 
				cDataFinal=BeeUtils.getExtrasStr(extras,"DATA2"); 

				/// conectar banco de dados
			 	db_r3AttHis=BeeDB.getDB3_hist(); 	
				db_r3Att=BeeDB.getDB3_user(); 	
				
				
				//TITULO
		 		BeeTitle.setTitle(this, "Histórico");
		 		
				//titulo menu superior//////////
		 		xButton1.bto.setId(1);
		 		// Id 1 ties the top button to Listar through the shared handler.
		 		xButton1.bto.setOnClickListener(handler);
								
						////////////////////// MENU SUPERIOR///////////////////
						xPanel1.setpos(0,0, xconfig.DisplayWidth, xconfig.nHeightBarraSuperior);
						// Top bar spans the full width at the top edge; the labels and button
						// below are set inside it.
						xPanel1.xPnl.setBackgroundColor(Color.parseColor("#472B00"));        
					
					    //LABEL
				        xlabel1.setpos(2, 5,50, 40);
						xlabel1.xlbl.setTextSize(xconfig.nSizeFontSuperior);        

                        xlabel2.setpos(2, 65,xconfig.DisplayWidth, 40); 
						xlabel2.xlbl.setTextSize(xconfig.nSizeFontSuperior);        

                        xlabel3.setpos(17, 5,xconfig.DisplayWidth, 40); 
                        xlabel3.xlbl.setTextSize(xconfig.nSizeFontSuperior-3);        

						//BOTAO
						xButton1.setpos(2, xconfig.DisplayWidth - xconfig.nWidthButtonSuperior,xconfig.nWidthButtonSuperior,xconfig.nHeightButtonSuperior);        		        	
						// Button sits at the right edge: its left is the display width minus the
						// button width.
						xButton1.bto.setTextSize(xconfig.nSizeFontSuperior);        
								
						xlabel1.xlbl.setTextColor(Color.parseColor("#EFEEEE"));        		        	
						xlabel2.xlbl.setTextColor(Color.parseColor("#DCBE13"));        		        	
						xlabel3.xlbl.setTextColor(Color.parseColor("#DCBE13"));        		        	
						//action button menu superior
						xButton2.bto.setEnabled(false);
						// Disabled until a row click loads totals; id 4 routes it to
						// NotasProdutos.
						xButton2.bto.setId(4);
						xButton2.bto.setOnClickListener(handler); 
						
						////////////////////// MENU INFERIOR///////////////////
						xPanel2.setpos(xconfig.DisplayHeight-xconfig.nHeightBarraInferior-xconfig.nHeightBarraSuperior, 0, xconfig.DisplayWidth, xconfig.nHeightBarraInferior);
						// Bottom bar top is display height minus the doubled bottom height minus
						// the top bar, e.g. 800 - 80 - 50 = 670.
						xPanel2.xPnl.setBackgroundColor(Color.parseColor("#472B00"));        

					    //LABEL
				        xlabel4.setpos(1,5,xconfig.DisplayWidth - xconfig.nWidthButtonInferior,15); 
				        // Two footer lines, 14 units apart, share the bar with the button; they
				        // leave its width free on the right.
				        xlabel5.setpos(15,5,xconfig.DisplayWidth - xconfig.nWidthButtonInferior,15); 
						
						xlabel4.xlbl.setTextSize(xconfig.nSizeFontInferior);        
						xlabel4.xlbl.setTextColor(Color.parseColor("#EFEEEE"));        		        	
						
						xlabel5.xlbl.setTextSize(xconfig.nSizeFontInferior);        
						xlabel5.xlbl.setTextColor(Color.parseColor("#DCBE13")); 
        		        
						//BOTAO
						xButton2.setpos(35,0,xconfig.nWidthButtonInferior,xconfig.nHeightButtonInferior);        		        	
						
						
						
				    ////////// MIDDLE////////////////////	  		

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(xconfig.DisplayWidth, xconfig.DisplayHeight-xconfig.nHeightBarraInferior-xconfig.nHeightBarraSuperior-xconfig.nHeightBarraSuperior); 
				// The middle area starts just under the top bar.
				lp.topMargin  = xconfig.nHeightBarraSuperior;
				lp.leftMargin = 0;
				
				xpanelbase.xPnl.setBackgroundColor(Color.parseColor("#E1B353"));
					
				xlabel6.xlbl.setTextSize(xconfig.nSizeFontNormal);        
				xlabel7.xlbl.setTextSize(xconfig.nSizeFontNormal);        
				xlabel8.xlbl.setTextSize(xconfig.nSizeFontNormal);        
				xlabel9.xlbl.setTextSize(xconfig.nSizeFontNormal);        
				xlabel15.xlbl.setTextSize(xconfig.nSizeFontNormal);        

				//colunas

			   	xlabel6.setpos(5, 5, xconfig.nSizeColMes, xconfig.nHeightTexto);
				xlabel7.setpos(5, 5 + xconfig.nSizeColCodigo + 5, xconfig.nSizeColDescricao, xconfig.nHeightTexto);
				xlabel8.setpos(5, 5 + xconfig.nSizeColCodigo + 5+xconfig.nSizeColDescricao, xconfig.nSizeColQtde, xconfig.nHeightTexto);
				xlabel9.setpos(5, 5 + xconfig.nSizeColCodigo + 5+xconfig.nSizeColDescricao+xconfig.nSizeColQtde, xconfig.nSizeColValorUN, xconfig.nHeightTexto);
				xlabel15.setpos(5, 5 + xconfig.nSizeColCodigo + 5+xconfig.nSizeColDescricao+xconfig.nSizeColQtde+xconfig.nSizeColValorUN, xconfig.nSizeColValor, xconfig.nHeightTexto);				

				//grid
				xpgridbase1.xPnl.setVisibility(View.INVISIBLE);
				
				// Row height for the whole grid: Listar reads it for each row's height and for the
				// step between rows.
				xpgridbase1.Height=xconfig.nHeightGrid;

				// The description template uses the small font so longer product names fit.
				xlabelbase10.FontSize=xconfig.nSizeFontNormal;
				xlabelbase11.FontSize=xconfig.nSizeFontPequena;
				xlabelbase12.FontSize=xconfig.nSizeFontNormal;
				xlabelbase13.FontSize=xconfig.nSizeFontNormal;
				xlabelbase14.FontSize=xconfig.nSizeFontNormal;

				
	  			//medidas label
	  			xlabelbase10.Top=5;
	  			// Column lefts add up the widths before them with a 5-unit margin, e.g. code width
	  			// 60 and description 200 put description at 70 and quantity at 270.
	  			xlabelbase10.Left=5;
	  			xlabelbase10.Width=xconfig.nSizeColCodigo;
	  			xlabelbase10.Height=xconfig.nHeightTexto;

	  			// Description starts 2 units from the top instead of 5, matching its smaller font.
	  			xlabelbase11.Top=2;
	  			xlabelbase11.Left=5 + xconfig.nSizeColCodigo + 5;
	  			xlabelbase11.Width=xconfig.nSizeColDescricao;
	  			xlabelbase11.Height=xconfig.nHeightTexto;

	  			xlabelbase12.Top=5;
	  			xlabelbase12.Left=5 + xconfig.nSizeColCodigo + 5+xconfig.nSizeColDescricao;
	  			xlabelbase12.Width=xconfig.nSizeColQtde;
	  			xlabelbase12.Height=xconfig.nHeightTexto;

	  			xlabelbase13.Top=5;
	  			xlabelbase13.Left=5 + xconfig.nSizeColCodigo + 5+xconfig.nSizeColDescricao+xconfig.nSizeColQtde;
	  			xlabelbase13.Width=xconfig.nSizeColValorUN;
	  			xlabelbase13.Height=xconfig.nHeightTexto;
	  			
	  			xlabelbase14.Top=5;
	  			xlabelbase14.Left=5 + xconfig.nSizeColCodigo + 5+xconfig.nSizeColDescricao+xconfig.nSizeColQtde+xconfig.nSizeColValorUN;
	  			xlabelbase14.Width=xconfig.nSizeColValorUN;
	  			xlabelbase14.Height=xconfig.nHeightTexto;
	  			
				///////////////////////////////////////////////////////////
				//Inicializacao de parametros basicos das variaveis se houver necessidade

				util ut=new util();				
					
					
						    // Header shows the client code and name only when a client filter is
						    // in force.
						    if (Integer.parseInt("0"+ cCliente.trim()) > 0 )
						    {
								///preenche os dados do cliente
								xlabel1.Caption = cCliente;
								xlabel1.xlbl.setText(xlabel1.Caption);
								xlabel2.Caption = cNomeCliente;
								xlabel2.xlbl.setText(xlabel2.Caption);
						    }
							//Exibir mes selecioando
						    if (Integer.parseInt("0"+ cMesParametro.trim()) > 0 )
						    {	
								// NumberToMes turns the month number into the text shown in the
								// header.
								xlabel3.Caption = ut.NumberToMes(cMesParametro);
								xlabel3.xlbl.setText(xlabel3.Caption);
						    }
							
						    // Footer starts empty until a row is clicked.
						    xlabel4.Caption = ""; //label rodape
						    xlabel4.xlbl.setText(xlabel4.Caption);
							xlabel5.Caption = ""; //label rodape
							xlabel5.xlbl.setText(xlabel5.Caption);

					
				// Restores the height saved in nAux, so the config sent on to the invoice list
				// carries the original bottom bar height.
				xconfig.nHeightBarraInferior=nAux;
					
		}
}
