/*
 * Draws the closing statement of one load as a tall bitmap for a receipt printer. It reads the
 * load, its closing documents, their items, the payment rows and a totals row from the local
 * SQLite user database, filtering every query by the load id set through setCarga. geraRelatorio
 * moves the inherited y cursor down a working bitmap, drawing one section per qualifying document
 * and then one financial summary. It then copies the used height into bitmapRelatorio, or sets
 * that field to null when the load has no documents, no payment rows or no totals row.
 */
package bee.mobile.form.relatorio;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import bee.mobile.form.relatorio.heranca.HerancaRelatorio;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeUtils;

import java.text.DecimalFormat;

public class PrestacaoContas extends HerancaRelatorio
{
	
	/**
	 * Load id used by every query in geraRelatorio; it must be set through setCarga before
	 * generating, otherwise the queries run with the int default of 0.
	 */
	private int carga;
	
	public int getCarga() 
	{
		return carga;
	}

	public void setCarga(int carga) 
	{
		this.carga = carga;
	}

	/**
	 * Only forwards context, configuration and report type to the base report; the load id is not
	 * part of construction and has to be set separately.
	 */
	public PrestacaoContas(Context context,xConfig conf,int tpRelatorio)
	{
		super(context,conf,tpRelatorio);
		
	}


	/**
	 * Does the whole job in order: estimate the height, open all cursors, give up with a null
	 * result if data is missing, draw the document sections, regroup the document numbers by
	 * payment type for the summary, and trim the bitmap. The loading indicator started here is
	 * cancelled on both the early return and the normal end.
	 */
	@Override
	public void geraRelatorio() 
	{
		BeeLoading beeloading = new BeeLoading(context,"Gerando relat\u00f3rio...");
		beeloading.handleMsg.start();

		
		this.w				= getWidthPapel();									//Tamanho da largura da impressora.
		// The working bitmap is made ten times the paper width tall, plus twenty lines for each
		// document, one for each of its products, one for every 35 characters of its numbers (drawn
		// twice) and two for each payment row, so the report can be drawn before its real length
		// is known. At the end it is copied into a bitmap trimmed to the height actually used.
		Cursor cursorAltura	= BeeDB.getDB3_user().rawQuery("select count(*) * 20 + coalesce(sum(length(coalesce(d.NR_DOC, '')) * 2 / 35"
				+ " + (select count(*) from CARGA_FECHAMENTO_ITEM i where i.ID_CARGA = d.ID_CARGA and i.FL_DOC = d.FL_DOC and i.FL_MOBILE_TIPO = d.FL_MOBILE_TIPO)), 0)"
				+ " + (select count(*) * 2 from CARGA_FECHAMENTO_FINANCEIRO f where f.ID_CARGA = ?) from CARGA_FECHAMENTO_DOC d where d.ID_CARGA = ?",
				new String[]{String.valueOf(carga), String.valueOf(carga)});
		// Example: with size_text 20, paper 576 px wide and an estimate of 30 lines, h = 5760 + 30
		// * 25 = 6510 px; if the count query returns no row only w*10 is used.
		h					= w*10 + (cursorAltura.moveToFirst() ? cursorAltura.getInt(0) * (size_text + 5) : 0);	//Tamanho da altura, valor incial arbitrario.
		cursorAltura.close();
		
		// Break point, in characters, for the wrapped document-number lists. The wrapping loops
		// extend a line past it up to the next comma, so it is a minimum length rather than a hard
		// cap.
		int lgDSdoc = 50;
		
		this.centro		= (int)(w / 2);
		this.size_legend = 22;
		
		// Paper setting 8 narrows the document lists to 35 characters.
		if(mImpressoraPapel==8)
		{
			lgDSdoc = 35;
		}
		
		
		
		//Cores
		Paint pText3R = new Paint(Color.BLACK);
		pText3R.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		pText3R.setTextSize((int)(size_text * 1.2));
		
        // Naming of the paints below: S means bold, R means right-aligned and C means centred. The
        // pText3 titles are 1.2 times size_text, and the pText1 family uses size_legend.
        Paint pText3 = new Paint(Color.BLACK);
        pText3.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        pText3.setTextAlign(Paint.Align.CENTER);
        pText3.setTextSize((int)(size_text * 1.2));
		
		Paint pText2 = new Paint(Color.BLACK);
		pText2.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		pText2.setTextSize((int)size_text);
		
        Paint pText2C = new Paint(Color.BLACK);
        pText2C.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        pText2C.setTextAlign(Paint.Align.CENTER);
        pText2C.setTextSize((int)size_text); 
		
        Paint pText2R = new Paint(Color.BLACK);
        pText2R.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        pText2R.setTextAlign(Paint.Align.RIGHT);
        pText2R.setTextSize((int)size_text); 
        
        Paint pText2RS = new Paint(Color.BLACK);
        pText2RS.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        pText2RS.setTextAlign(Paint.Align.RIGHT);
        pText2RS.setTextSize((int)size_text); 
        
        Paint pText2S = new Paint(Color.BLACK);
        pText2S.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        pText2S.setTextSize((int)size_text);
        
        Paint pText1 = new Paint(Color.BLACK);
        pText1.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        pText1.setTextSize((int)size_legend); 
        
        Paint pText1S = new Paint(Color.BLACK);
        pText1S.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        pText1S.setTextSize((int)size_legend); 
        
        Paint pText1C = new Paint(Color.BLACK);
        pText1C.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        pText1C.setTextAlign(Paint.Align.CENTER);
        pText1C.setTextSize((int)size_legend); 

        Paint pText1R = new Paint(Color.BLACK);
        pText1R.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        pText1R.setTextAlign(Paint.Align.RIGHT);
        pText1R.setTextSize((int)size_legend); 
       
        // This paint draws every rule, the signature lines and the dashed divider, and it is also
        // passed to both bitmap draws. Its stroke width is set to 1 for the divider and must be
        // put back to 2 afterwards.
        Paint borda = new Paint(Color.RED);
        borda.setStyle(Paint.Style.STROKE);
        borda.setStrokeWidth(2);
        
        // Everything is drawn onto this oversized canvas first; only the part above the final y
        // survives the copy at the end.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
 
        //Fundo branco...
        canvas.drawColor(0xffffffff);
        
		// Pads ids and counts to five digits, so item 42 prints as 00042.
		DecimalFormat deciFormat 	= new DecimalFormat("00000");
		SQLiteDatabase dbC 			= BeeDB.getDB3_user();
		Cursor cC 					= dbC.rawQuery("select * from empresa_cad", null);
		String queryCARGA			= "select * from CARGA_FECHAMENTO            where id_carga="+carga; 
		Cursor mCargaPC 			= dbC.rawQuery(queryCARGA, null);
		// Sorting by FL_DOC and then FL_MOBILE_TIPO fixes the order in which the document sections
		// are printed.
		String Query_CARGA_DOC		= "select * from CARGA_FECHAMENTO_DOC " +
									  "\t   where id_carga="+carga +
									  " order by FL_DOC, FL_MOBILE_TIPO";
		Cursor mCargaPCItens 		= dbC.rawQuery(Query_CARGA_DOC, null);
		String queryCARGA_FIN		= "select * from CARGA_FECHAMENTO_FINANCEIRO where id_carga="+carga;
		Cursor mCargaPCFin 			= dbC.rawQuery(queryCARGA_FIN, null);
		String queryCARGA_FIN_TOTA	= "select * from CARGA_FECHAMENTO_FINANCEIRO_TOTA where id_carga="+carga;
		Cursor mCargaPCFinTotal		= dbC.rawQuery(queryCARGA_FIN_TOTA, null);
		
		cC.moveToFirst();										//Informações Corporativas. 
		mCargaPC.moveToFirst();									//Informações da Carga. 
		mCargaPCItens.moveToFirst();							//Documentos da Carga. 
		mCargaPCFin.moveToFirst();								//Financeiro da Carga. 
		mCargaPCFinTotal.moveToFirst();							//Totais financeiros da Carga. 
		
		// Only the document, payment and totals cursors are checked. If any is empty, the cursors
		// are closed, the loader is dismissed and the caller finds bitmapRelatorio null.
		if(mCargaPCItens.getCount() == 0 || mCargaPCFin.getCount() == 0 || mCargaPCFinTotal.getCount() == 0)
		{
			bitmapRelatorio = null;

			cC.close();
			mCargaPC.close();
			mCargaPCItens.close();
			mCargaPCFin.close();
			mCargaPCFinTotal.close();
			beeloading.cancel();
			return;			
		}
		
		//Logomarca.
		empresaLogo = getEmpresaLogo();
		// Without a logo the text starts at the current y; with one, y moves down by the logo
		// height plus one text line.
		if(empresaLogo != null)
		{
			//Logomarca centralizada
			canvas.drawBitmap(empresaLogo, (centro - (empresaLogo.getWidth() / 2)), y , borda);
			y += size_text + empresaLogo.getHeight();
		}
		

		while(!mCargaPCItens.isAfterLast())
		{
			//Pegar somente os documentos finalizados
			String nrDoc = mCargaPCItens.getString(mCargaPCItens.getColumnIndex("NR_DOC"));
			
			// A row gets its own section when its number list is non-empty or its type is RET;
			// rows of other types with no numbers are skipped without drawing anything.
			if( (nrDoc != null && !nrDoc.equals("")) ||
				mCargaPCItens.getString(mCargaPCItens.getColumnIndex("FL_DOC")).equals("RET"))
			{
				//DOCUMENTO FINALIZADO
				canvas.drawLine(margen, y, w - margen, y, borda);
				y += size_text + 5;
				canvas.drawText("PRESTAÇÃO DE CONTAS", centro, y, pText3); 
				
				y += size_text + 10;
				canvas.drawText(mCargaPCItens.getString(mCargaPCItens.getColumnIndex("FL_DOC"))+ " - " +
								mCargaPCItens.getString(mCargaPCItens.getColumnIndex("FL_MOBILE_TIPO_EXT")),
								centro, y, pText3);
				
				y += 5;
				canvas.drawLine(margen, y, w - margen, y, borda);
				
				y += size_text + 10;
				// Seller, load and plate come from the first CARGA_FECHAMENTO row, so every
				// section repeats the same header values.
				canvas.drawText("Vendedor: "+
								mCargaPC.getString(mCargaPC.getColumnIndex("ID_VENDEDOR")) +" - "+
								mCargaPC.getString(mCargaPC.getColumnIndex("NM_VENDEDOR")),
								(x), y, pText3R); 
				y += size_text;
				
				canvas.drawText("Carga: "+mCargaPC.getInt(mCargaPC.getColumnIndex("ID_CARGA")),
								(x), y, pText2S);
			
				String placa = mCargaPC.getString(mCargaPC.getColumnIndex("DS_PLACA"));
				// The plate goes right-aligned on the same baseline as the load id, because y is
				// not advanced between the two.
				if(placa != null && !placa.equals(""))
				{
					canvas.drawText("Placa: "+placa,
									(w - margen), y, pText2R);
				}
				
			
				if(!nrDoc.equals(""))
				{
					y += size_text;	
					canvas.drawText("Documento(s):", (x), y, pText2);
					y += size_text;	
				}
				// Prints the comma-separated list in chunks until nrDoc is used up. A list no
				// longer than lgDSdoc prints whole. A longer one is cut just after the first comma
				// at index lgDSdoc-2 or later: with lgDSdoc 50 and that comma at index 52, x grows
				// to 54 and the chunk is characters 0 to 52. With no such comma, the remainder
				// prints as one line.
				while(!nrDoc.equals(""))
				{
					
                	String tmpDS = "";
                	int lgDS = nrDoc.length();
                	
                	if(lgDS > lgDSdoc)
                	{
                		//Fracionando a lista de documentos, para criar mais uma linha na impressão.
                    	
                		String DSitem_tmp = nrDoc.substring(0, lgDSdoc);
                		
                		// This counter is scoped to the block, so the drawText below still uses
                		// the inherited x column, not this value.
                		int x=lgDSdoc;
                		
                		do
                		{
                			if(!",".equals(DSitem_tmp.substring(DSitem_tmp.length() - 2, DSitem_tmp.length() - 1)))
                			{
                				DSitem_tmp = nrDoc.substring(0, ++x > lgDS ? lgDS : x); 
                				if(x > lgDS){break;}
                				
                			}
                			else
                			{
                				
                				break;
                			}
                			
                		}
                		while(true);
                		
                		tmpDS 	= nrDoc.substring(0, (x - 1));
                	}
                	else
                	{
                		tmpDS = nrDoc.substring(0, lgDS);
                	}
                	
                	// Removing the printed chunk from the front makes the remainder the next
                	// line's input, and an empty remainder ends the loop.
                	nrDoc = nrDoc.replaceFirst(tmpDS, "");
                	
                	canvas.drawText(tmpDS, (x), y, pText2);
                	
                	y += size_text; 
				}
				
				
				y += size_text + 10;
				String DT_FEC = mCargaPC.getString(mCargaPC.getColumnIndex("DT_FECHAMENTO"));
				// DT_FECHAMENTO is read as year, month and day in positions 0-3, 4-5 and 6-7 and
				// reordered to day/month/year. A null value, or one shorter than eight characters,
				// prints as dashes.
				DT_FEC = (DT_FEC != null && DT_FEC.length() > 7 ? DT_FEC.substring(6, 8)+"/"+DT_FEC.substring(4, 6)+"/"+DT_FEC.substring(0, 4) : "--/--/----");
				canvas.drawText("Data saída: "+ DT_FEC, (w - margen), y, pText2R);
				
				y += size_text + 15;
				
				// Despite the name, this holds the right margin, where the right-aligned quantity
				// column ends.
				int centroColuna = (w - margen);
				canvas.drawText("Produtos", (x), y, pText2S);
				canvas.drawText("Quantidade", centroColuna, y, pText2RS);
				
				y+= 5;
				canvas.drawLine(margen, y, w - margen, y, borda);
				
				//itens da carga
				String queryExecItens = "select * from CARGA_FECHAMENTO_ITEM where id_carga="+carga + " and FL_DOC = ?"+
				" and FL_MOBILE_TIPO = ?";
				
				// Items belong to this section when load, FL_DOC and FL_MOBILE_TIPO all match.
				// Each item adds one line and adds its quantity to qtdTotal.
				Cursor mCargaPCProdutos = dbC.rawQuery(queryExecItens, new String[] {
						String.valueOf(mCargaPCItens.getString(mCargaPCItens.getColumnIndex("FL_DOC"))),
						String.valueOf(mCargaPCItens.getString(mCargaPCItens.getColumnIndex("FL_MOBILE_TIPO"))) });
				mCargaPCProdutos.moveToFirst();
				
				String linha;
				float qtdTotal = 0;
				
				while(!mCargaPCProdutos.isAfterLast())
				{
					y+= size_text + 5;
					linha = deciFormat.format(mCargaPCProdutos.getInt(mCargaPCProdutos.getColumnIndex("ID_ITEM"))) +"  "+
							mCargaPCProdutos.getString(mCargaPCProdutos.getColumnIndex("DS_ITEM"));
					
					canvas.drawText(linha, (x), y, pText2);
					canvas.drawText(BeeUtils.formataNumeroVendaQtde(mCargaPCProdutos.getFloat(mCargaPCProdutos.getColumnIndex("QT_ITEM"))), centroColuna, y, pText2R);
					
					qtdTotal += mCargaPCProdutos.getFloat(mCargaPCProdutos.getColumnIndex("QT_ITEM"));
					mCargaPCProdutos.moveToNext();
				}
				
				mCargaPCProdutos.close();
				
				y += 5;
				canvas.drawLine(margen, y, w - margen, y, borda);
				
				
				y += size_text; 
				canvas.drawText("Total de quantidades: ", (x), y, pText2S); 
				canvas.drawText(BeeUtils.formataNumeroVendaQtde(qtdTotal), centroColuna, y, pText2RS);
				
				y += size_text;
				canvas.drawText("Total de documentos: ", (x), y, pText2S); 
				
				String tmpT = mCargaPCItens.getString(mCargaPCItens.getColumnIndex("NR_DOC"));
				// The count is the number of comma-separated entries: 101,102,103 prints 00003,
				// and an empty string still splits into one entry and prints 00001.
				canvas.drawText(deciFormat.format(tmpT.split(",").length), centroColuna, y, pText2RS);
				
				// Assinaturas
				y += size_text + 45;
				// Signature lines are inset 100 px from each margin, with the caption centred one
				// line below.
				canvas.drawLine(margen + 100, y, w - margen - 100, y, borda);
				
				y += size_text; 
				canvas.drawText("Conferente", centro, y, pText2C);
				
				y += size_text + 45;
				canvas.drawLine(margen + 100, y, w - margen - 100, y, borda);
				
				y += size_text; 
				canvas.drawText("Vendedor", centro, y, pText2C);
				
				// Linha divisoria
				borda.setStrokeWidth(1); // COLOCANDO EM PONTOS (DASH).
				y += size_text + 30; 
				int x1 = 0;
				int x2 = 0;
				final int espBranco = 20;
				final int espPreto = 10;

				// Draws 20 px dashes with 10 px gaps, starting at x 30: 30-50, 60-80, 90-110 and
				// so on. When a dash start reaches the right margin, a closing segment runs
				// between that start and the margin, and the loop stops.
				for( int i = (espBranco + espPreto); i < w; i += (espBranco + espPreto) )
				{
					x1 = i;
					if(x1 >= (w - margen) )
					{
						//ending line...
						canvas.drawLine(x1, y, w - margen, y, borda);
						break;
					}
					x2 = x1 + espBranco;
					canvas.drawLine(x1, y, x2, y, borda);
				}

				y += size_text + 30; 
				// Restores the stroke width that all later rules and signature lines rely on.
				borda.setStrokeWidth(2); // volta ao padrao.
				//FIM DO DOCUMENTO FINALIZADO
			}			
			mCargaPCItens.moveToNext();
		}		
		// The section loop left the cursor past the last row; rewinding lets the summary walk the
		// same document rows again.
		mCargaPCItens.moveToFirst();
		
        //RESUMO FINANCEIRO
		String VLdocumentosVista 	= "";
		String VLdocumentosPrazo 	= "";
		String VLdocumentos 		= "";
        
        // Splits each row's NR_DOC and FL_TIPO in step, so the type at each position belongs to
        // the number at the same position. V goes to the cash list, P to the term list and
        // anything else to the general list. For NR_DOC 11,12,13 and FL_TIPO V,P,X, the lists gain
        // 11, 12 and 13. FL_TIPO needs at least as many entries as NR_DOC.
        while(!mCargaPCItens.isAfterLast())
        {
        	String documentosTmp 		= mCargaPCItens.getString(mCargaPCItens.getColumnIndex("NR_DOC"));
        	String documentosTmpTIPO	= mCargaPCItens.getString(mCargaPCItens.getColumnIndex("FL_TIPO"));
        	// Rows with null numbers add nothing. The cursor must still advance before continue,
        	// or the loop would never end.
        	if(documentosTmp == null)
        	{
        		mCargaPCItens.moveToNext();
        		continue;
        	}
        	
        	String[] aDocs 			= documentosTmp.split(",");
        	String[] aDocsTipo		= documentosTmpTIPO.split(",");
        	
        	
        	for(int a=0; a < aDocs.length; a++)
        	{
        		if(aDocsTipo[a].equals("V"))
        		{
        			//Vista
        			VLdocumentosVista += VLdocumentosVista.equals("") ? "" : ",";
        			VLdocumentosVista += aDocs[a];
        		}
        		else if(aDocsTipo[a].equals("P"))
        		{
        			//Prazo
        			VLdocumentosPrazo += VLdocumentosPrazo.equals("") ? "" : ",";
        			VLdocumentosPrazo += aDocs[a];
        		}
        		else
        		{
        			//Demais tipos
        			VLdocumentos += VLdocumentos.equals("") ? "" : ",";
        			VLdocumentos += aDocs[a];
        		}
        	}
        	
        	mCargaPCItens.moveToNext();
        }
		
		
		// The summary header repeats the layout of the document sections, with "Financeiro" in
		// place of the document type.
		canvas.drawLine(margen, y, w - margen, y, borda);
		
		y += size_text + 5;
		canvas.drawText("PRESTAÇÃO DE CONTAS", centro, y, pText3); 
		
		y += size_text + 10;
		canvas.drawText("Financeiro", centro, y, pText3);
		
		y += 5;
		canvas.drawLine(margen, y, w - margen, y, borda);
		
		y += size_text + 10;
		canvas.drawText("Vendedor: "+
						mCargaPC.getString(mCargaPC.getColumnIndex("ID_VENDEDOR")) +" - "+
						mCargaPC.getString(mCargaPC.getColumnIndex("NM_VENDEDOR")),
						(x), y, pText3R);
		
		y += size_text;
		canvas.drawText("Carga: "+mCargaPC.getInt(mCargaPC.getColumnIndex("ID_CARGA")),
						(x), y, pText2S); 
	
		String placa = mCargaPC.getString(mCargaPC.getColumnIndex("DS_PLACA"));
		if(placa != null && !placa.equals(""))
		{
			canvas.drawText("Placa: "+placa,(w - margen), y, pText2R);
		}
		
		// The three lists print with the same comma-aware wrapping as the document sections:
		// general list first, then cash, then term. An empty list prints neither its label nor any
		// line.
		if(!VLdocumentos.equals(""))
		{
			y += size_text;	
			canvas.drawText("Documento(s):", (x), y, pText2);
			y += size_text;	
			
			while(!VLdocumentos.equals(""))
			{
				
	        	String tmpDS = "";
	        	int lgDS = VLdocumentos.length();
	        	
	        	if(lgDS > lgDSdoc)
	        	{
	        		//Fracionando a lista de documentos, para criar mais uma linha na impressão.
	            	
	        		String DSitem_tmp = VLdocumentos.substring(0, lgDSdoc);
	        		
	        		// Block-scoped character counter, as in the document sections; the drawText
	        		// after this block uses the inherited x column.
	        		int x=lgDSdoc;
	        		
	        		do
	        		{
	        			if(!",".equals(DSitem_tmp.substring(DSitem_tmp.length() - 2, DSitem_tmp.length() - 1)))
	        			{
	        				DSitem_tmp = VLdocumentos.substring(0, ++x > lgDS ? lgDS : x); 
	        				if(x > lgDS){break;}
	        				
	        			}
	        			else
	        			{
	        				
	        				break;
	        			}
	        			
	        		}
	        		while(true);
	        		
	        		tmpDS 	= VLdocumentos.substring(0, (x - 1));
	        	}
	        	else
	        	{
	        		tmpDS = VLdocumentos.substring(0, lgDS);
	        	}
	        	
	        	VLdocumentos = VLdocumentos.replaceFirst(tmpDS, "");
	        	
	        	canvas.drawText(tmpDS, (x), y, pText2);
	        	
	        	y += size_text; 
			}
		}
		
		if(!VLdocumentosVista.equals(""))
		{
			y += size_text;	
			canvas.drawText("Documento(s) a vista:", (x), y, pText2);
			y += size_text;	
			
			while(!VLdocumentosVista.equals(""))
			{
				
	        	String tmpDS = "";
	        	int lgDS = VLdocumentosVista.length();
	        	
	        	if(lgDS > lgDSdoc)
	        	{
	        		//Fracionando a lista de documentos, para criar mais uma linha na impressão.
	            	
	        		String DSitem_tmp = VLdocumentosVista.substring(0, lgDSdoc);
	        		
	        		int x=lgDSdoc;
	        		
	        		do
	        		{
	        			if(!",".equals(DSitem_tmp.substring(DSitem_tmp.length() - 2, DSitem_tmp.length() - 1)))
	        			{
	        				DSitem_tmp = VLdocumentosVista.substring(0, ++x > lgDS ? lgDS : x); 
	        				if(x > lgDS){break;}
	        				
	        			}
	        			else
	        			{
	        				
	        				break;
	        			}
	        			
	        		}
	        		while(true);
	        		
	        		tmpDS 	= VLdocumentosVista.substring(0, (x - 1));
	        	}
	        	else
	        	{
	        		tmpDS = VLdocumentosVista.substring(0, lgDS);
	        	}
	        	
	        	VLdocumentosVista = VLdocumentosVista.replaceFirst(tmpDS, "");
	        	
	        	canvas.drawText(tmpDS, (x), y, pText2);
	        	
	        	y += size_text; 
			}
		}
		
		if(!VLdocumentosPrazo.equals(""))
		{
			y += size_text;	
			canvas.drawText("Documento(s) a prazo:", (x), y, pText2);
			y += size_text;	
			
			while(!VLdocumentosPrazo.equals(""))
			{
				
	        	String tmpDS = "";
	        	int lgDS = VLdocumentosPrazo.length();
	        	
	        	if(lgDS > lgDSdoc)
	        	{
	        		//Fracionando a lista de documentos, para criar mais uma linha na impressão.
	            	
	        		String DSitem_tmp = VLdocumentosPrazo.substring(0, lgDSdoc);
	        		
	        		int x=lgDSdoc;
	        		
	        		do
	        		{
	        			if(!",".equals(DSitem_tmp.substring(DSitem_tmp.length() - 2, DSitem_tmp.length() - 1)))
	        			{
	        				DSitem_tmp = VLdocumentosPrazo.substring(0, ++x > lgDS ? lgDS : x); 
	        				if(x > lgDS){break;}
	        				
	        			}
	        			else
	        			{
	        				
	        				break;
	        			}
	        			
	        		}
	        		while(true);
	        		
	        		tmpDS 	= VLdocumentosPrazo.substring(0, (x - 1));
	        	}
	        	else
	        	{
	        		tmpDS = VLdocumentosPrazo.substring(0, lgDS);
	        	}
	        	
	        	VLdocumentosPrazo = VLdocumentosPrazo.replaceFirst(tmpDS, "");
	        	
	        	canvas.drawText(tmpDS, (x), y, pText2);
	        	
	        	y += size_text; 
			}
		}
		
				
		y += size_text + 10;
		String DT_FEC = mCargaPC.getString(mCargaPC.getColumnIndex("DT_FECHAMENTO"));

		//Formata a data no formato dia/mes/ano
		DT_FEC = (DT_FEC != null && DT_FEC.length() > 7 ? DT_FEC.substring(6, 8)+"/"+DT_FEC.substring(4, 6)+"/"+DT_FEC.substring(0, 4) : "--/--/----");
		canvas.drawText("Data saída: "+ DT_FEC, (w - margen), y, pText2R);
		
		y += size_text + 15;
		
		// Same right-margin column as in the document sections, here ending the value column.
		int centroColuna = (w - margen);
		canvas.drawText("Forma de pagamento", (x), y, pText2S);
		canvas.drawText("Valor", centroColuna, y, pText2RS);
		
		y+= 5;
		canvas.drawLine(margen, y, w - margen, y, borda);
		
		//formas de pagamento
		mCargaPCFin.moveToFirst();
		// This total is the sum of the printed payment rows, computed here rather than read from
		// the totals table.
		float vlTTTPagar = 0;
		while(!mCargaPCFin.isAfterLast())
		{
        	y+= size_text + 5;
        	
        	canvas.drawText(mCargaPCFin.getString(mCargaPCFin.getColumnIndex("DS_FORMA_PAGTO")), (x), y, pText2);
        	canvas.drawText(BeeUtils.formataNumeroVendaValor(mCargaPCFin.getFloat(mCargaPCFin.getColumnIndex("VL_TOTAL"))), centroColuna, y, pText2R);
        	
        	vlTTTPagar += mCargaPCFin.getFloat(mCargaPCFin.getColumnIndex("VL_TOTAL"));
        	
			mCargaPCFin.moveToNext();
		}
		
		// The payment cursor is closed here, which is why it is missing from the closes at the end
		// of the method.
		mCargaPCFin.close();
		y += 5;
		canvas.drawLine(margen, y, w - margen, y, borda);
		
		y += size_text;
		canvas.drawText("Total: ", (x), y, pText2S); 
		canvas.drawText(BeeUtils.formataNumeroVendaValor(vlTTTPagar), centroColuna, y, pText2RS);
		
        // Linha divisoria
        y += size_text + 35; 
        canvas.drawLine(margen, y, w - margen, y, borda);
        y += size_text + 5;
        canvas.drawText("RESUMO", centro, y, pText1C);
        y += size_text;
        canvas.drawText("Manifesto:", (x), y, pText2S);
        // Every summary value comes from the first row of CARGA_FECHAMENTO_FINANCEIRO_TOTA; the
        // cursor is never advanced, so any further rows are ignored.
        canvas.drawText(BeeUtils.formataNumeroVendaValor(mCargaPCFinTotal.getFloat(mCargaPCFinTotal.getColumnIndex("VL_MANIFESTO"))), (w - margen), y, pText2RS);
        y += size_text;
        canvas.drawText("Venda a Prazo:", (x), y, pText2);
        canvas.drawText(BeeUtils.formataNumeroVendaValor(mCargaPCFinTotal.getFloat(mCargaPCFinTotal.getColumnIndex("VL_PRAZO"))), (w - margen), y, pText2R);
        y += size_text;
        canvas.drawText("Venda a Vista:", (x), y, pText2); 
        canvas.drawText(BeeUtils.formataNumeroVendaValor(mCargaPCFinTotal.getFloat(mCargaPCFinTotal.getColumnIndex("VL_VISTA"))), (w - margen), y, pText2R);
        y += size_text;
        canvas.drawText("Bonificações:", (x), y, pText2); 
        canvas.drawText(BeeUtils.formataNumeroVendaValor(mCargaPCFinTotal.getFloat(mCargaPCFinTotal.getColumnIndex("VL_BONIFICACAO"))), (w - margen), y, pText2R); 
        y += size_text;
        canvas.drawText("Troca:", (x), y, pText2); 
        canvas.drawText(BeeUtils.formataNumeroVendaValor(mCargaPCFinTotal.getFloat(mCargaPCFinTotal.getColumnIndex("VL_TROCA"))), (w - margen), y, pText2R);
        y += size_text;
        canvas.drawText("Retorno:", (x), y, pText2);
        canvas.drawText(BeeUtils.formataNumeroVendaValor(mCargaPCFinTotal.getFloat(mCargaPCFinTotal.getColumnIndex("VL_RETORNO"))), (w - margen), y, pText2R);
        y += size_text;
        canvas.drawText("Valor a Pagar:", (x), y, pText2S);
        canvas.drawText(BeeUtils.formataNumeroVendaValor(mCargaPCFinTotal.getFloat(mCargaPCFinTotal.getColumnIndex("VL_TOTALPAGAR"))), (w - margen), y, pText2RS);
        y += size_text;
        canvas.drawText("Desc.(-)/Acres.(+):", (x), y, pText2);
        canvas.drawText(BeeUtils.formataNumeroVendaValor(mCargaPCFinTotal.getFloat(mCargaPCFinTotal.getColumnIndex("VL_DESCACRE"))), (w - margen), y, pText2R);
        y += size_text;
        canvas.drawText("Notas a Vista:", (x), y, pText2);
        canvas.drawText(BeeUtils.formataNumeroVendaValor(mCargaPCFinTotal.getFloat(mCargaPCFinTotal.getColumnIndex("VL_NOTASAVISTA"))), (w - margen), y, pText2R);
        
        // Nota Fiscal Eletronica
        y += size_text + 5;
        // The electronic-invoice cash and term values are a separate pair of fields from the note
        // totals above and are printed under their own centred caption.
        canvas.drawText("Notas Eletrônicas", centro, y, pText1C);
        y += size_text;
        canvas.drawText("a Vista:", (x), y, pText2);
        canvas.drawText(BeeUtils.formataNumeroVendaValor(mCargaPCFinTotal.getFloat(mCargaPCFinTotal.getColumnIndex("VL_NFEVISTA"))), (w - margen), y, pText2R);
        y += size_text;
        canvas.drawText("a Prazo:", (x), y, pText2);
        canvas.drawText(BeeUtils.formataNumeroVendaValor(mCargaPCFinTotal.getFloat(mCargaPCFinTotal.getColumnIndex("VL_NFEPRAZO"))), (w - margen), y, pText2R);
        
        
		// Assinaturas
		y += size_text + 45;
		canvas.drawLine(margen + 100, y, w - margen - 100, y, borda);
		
		y += size_text; 
		canvas.drawText("Conferente", centro, y, pText2C);
		
		y += size_text + 45;
		canvas.drawLine(margen + 100, y, w - margen - 100, y, borda);
		
		y += size_text; 
		canvas.drawText("Vendedor", centro, y, pText2C);
		
		// Leaves 120 px of blank paper after the last caption before the height is rounded.
		y += size_text + 120; //Margem final.
		
		cC.close();
		
		mCargaPC.close();
		
		mCargaPCItens.close();
		
		mCargaPCFinTotal.close();
		
		
		//Altura final arredondada para multiplo de 64.
		h = (int)((y/64));
		h = ((h+1)*64);

		// Drawing the working bitmap onto a canvas of the trimmed height keeps only its top part;
		// bmp is not used after this copy.
		Bitmap bmpRelatorio = Bitmap.createBitmap(bmp.getWidth(), h, Bitmap.Config.ARGB_8888);
		Canvas canvas2 = new Canvas(bmpRelatorio);
		canvas2.drawBitmap(bmp, 0, 0,borda );

		// The finished bitmap is published before the loading indicator is dismissed.
		bitmapRelatorio = bmpRelatorio;
		beeloading.cancel();
		
	}

}
