/*
 * Draws one contingency simplified invoice, chosen by the id in doc, onto a single bitmap and
 * stores it in the inherited bitmapRelatorio field. geraRelatorio reads the header row from
 * NFE_CONT, its instalments from NFE_CONT_PARCELA and its items from NFE_CONT_ITEM, then paints
 * each section top to bottom. It moves the inherited vertical cursor y by size_text after each
 * drawn line, and a red-paint divider closes each section. setDoc must be called before
 * geraRelatorio, because doc is placed into every query. When no header row exists the method
 * leaves bitmapRelatorio null and returns early.
 */
package bee.mobile.form.relatorio;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.Log;

import bee.mobile.form.relatorio.heranca.HerancaRelatorio;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeLoading;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.text.DecimalFormat;
import java.util.EnumMap;
import java.util.Map;

public class NfeSimplificadaContigencia extends HerancaRelatorio
{
	public NfeSimplificadaContigencia( Context context, xConfig x, int TIPO_RELATORIO )
	{
		super( context, x, TIPO_RELATORIO );
	}

	/**
	 * Id of the NFE_CONT row to print. If it is null it becomes the text "null" in the queries, no
	 * header row matches, and the report ends with a null bitmap.
	 */
	private Integer doc;
	public Integer getDoc() {
		return doc;
	}
	public void setDoc(Integer doc) {
		this.doc = doc;
	}

	/**
	 * Builds the whole report on a tall working canvas while advancing y, then crops a copy to the
	 * height used and publishes it. The loading dialog is shown for the whole run.
	 */
	@Override
	public void geraRelatorio() 													//vai desenhar todo o relatório
	{
		BeeLoading loading = new BeeLoading( context, "Gerando relatório...");
		loading.handleMsg.start();
		margen  = 20;
		x       = margen;
		y       = margen;
		w       = getWidthPapel();
		// Working height is ten times the paper width, plus two lines for each item and instalment
		// and one for every 50 characters of the observation. It is trimmed at the end to the
		// height actually used.
		Cursor cursorAltura = BeeDB.getDB3().rawQuery("select (select count(*) * 2 from NFE_CONT_ITEM i where i.ID_DOC = n.ID_DOC)"
				+ " + (select count(*) * 2 from NFE_CONT_PARCELA p where p.ID_DOC = n.ID_DOC)"
				+ " + length(coalesce(n.DS_OBS_CORPONOTA, '')) / 50 from NFE_CONT n where n.ID_DOC = ?", new String[]{String.valueOf(doc)});
		// Example: with w = 576, size_text = 20, three items, two instalments and a 120-character
		// observation, the query returns 6 + 4 + 2 = 12, so h = 5760 + 12 * 25 = 6060.
		h       = w * 10 + (cursorAltura.moveToFirst() ? cursorAltura.getInt(0) * (size_text + 5) : 0);
		cursorAltura.close();
		// Legend size set here, before the legend paints below read it.
		size_legend = 18;
		centro = w / 2;
		
		Paint p_size20 			 = new Paint(Color.BLACK);
		p_size20.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		p_size20.setTextSize(20);
		
		Paint p_size24 = new Paint(Color.BLACK); 		//size 24
		p_size24.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		p_size24.setTextAlign(Paint.Align.CENTER);
		p_size24.setTextSize(24);
		
		Paint  p_sizetext 			 = new Paint(Color.BLACK);
		p_sizetext.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		p_sizetext.setTextSize(size_text);
						
		Paint p_sizetextcenter = new Paint(Color.BLACK); 		//size alinhado ao centro
		p_sizetextcenter.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		p_sizetextcenter.setTextAlign(Paint.Align.CENTER);
		p_sizetextcenter.setTextSize(size_text);
				
		Paint p_sizetextdireita = new Paint(Color.BLACK); 		//size alinhado a direita
		p_sizetextdireita.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		p_sizetextdireita.setTextAlign(Paint.Align.RIGHT);
		p_sizetextdireita.setTextSize(size_text);
		
		Paint p_sizetextdireita_bold = new Paint(Color.BLACK); 		//size alinhado a direita bold
		p_sizetextdireita_bold.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		p_sizetextdireita_bold.setTextAlign(Paint.Align.RIGHT);
		p_sizetextdireita_bold.setTextSize(size_text);
				
		Paint p_cod_dr_normal = new Paint(Color.BLACK); 		//size cod destrinchado normal
		p_cod_dr_normal.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		p_cod_dr_normal.setTextSize(size_text);
		
		Paint p_tamanho_legenda = new Paint(Color.BLACK);	//size normal de 18 para formulario
		p_tamanho_legenda.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		p_tamanho_legenda.setTextSize(size_legend);
		
		Paint p_tamanho_legenda_bold = new Paint(Color.BLACK);	//size normal de 18 para formulario
		p_tamanho_legenda_bold.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		p_tamanho_legenda_bold.setTextSize(size_legend);
		
		Paint p_tamanho_legenda_bold_right = new Paint(Color.BLACK);	//size normal de 18 para formulario
		p_tamanho_legenda_bold_right.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		p_tamanho_legenda_bold_right.setTextAlign(Paint.Align.RIGHT);
		p_tamanho_legenda_bold_right.setTextSize(size_legend);
		
		Paint p_tamanho_legenda_bold_center = new Paint(Color.BLACK);	//size normal de 18 para formulario
		p_tamanho_legenda_bold_center.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		p_tamanho_legenda_bold_center.setTextAlign(Paint.Align.CENTER);
		p_tamanho_legenda_bold_center.setTextSize(size_legend);
		
		Paint p_line = new Paint(Color.RED);
		p_line.setStyle(Style.STROKE);
		p_line.setStrokeWidth( 2 );
		
		
		// The working bitmap starts white, so anything not drawn later stays blank.
		Bitmap b = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas ca = new Canvas(b);
		ca.drawColor(Color.WHITE);
		
		empresaLogo = getEmpresaLogo();
		// The logo is optional; when present it is centred horizontally and pushes the rest down
		// by its height plus one text line.
		if( empresaLogo != null )
		{
			ca.drawBitmap(empresaLogo, centro-empresaLogo.getWidth()/2,  y, p_line);
			y+=size_text+empresaLogo.getHeight();	
		}
		
		// df renders money and quantities with two decimals and grouping, using the default
		// locale's separators. The other formats zero-pad, so a series of 1 prints as "001" and a
		// number of 123 as "000000123".
		DecimalFormat df = new DecimalFormat("###,###,###,###,##0.00");
		DecimalFormat df_serie = new DecimalFormat("000");
		DecimalFormat df_nr_doc = new DecimalFormat("000000000");
		DecimalFormat df_item   = new DecimalFormat("00000");
		
	  	SQLiteDatabase db = BeeDB.getDB3();
	  	
	  	Cursor emp = BeeDB.getDB3_user().rawQuery( "select * from empresa_cad", null );
	  	
	  	Cursor rs=null;
	  	// Only the first row is needed to detect an empty result, so the cursor is positioned
	  	// before the count check.
	  	rs = db.rawQuery("select * from NFE_CONT where id_doc = "+doc,null);
		    
		emp.moveToFirst();
		rs.moveToFirst();
		if (rs.getCount()==0) { 				//não deu erro mas não tem nem pedido
			bitmapRelatorio = null;
			emp.close();
			rs.close();
			loading.cancel();
			return;
		}
		
		// Each header row draws the full layout below it, and the next row starts 80 pixels plus
		// one line lower.
		while( !rs.isAfterLast() )
		{
			ca.drawLine( margen, y, w-margen, y, p_line);
			
			//PRINT TITULO
			y+=size_text+5;
			ca.drawText("DANFE Simplificado em Contingência", centro, y, p_size24);
			
			y+=size_text-10;
			ca.drawLine( margen, y, w-margen, y, p_line);
			
			//PRINT NR DOCTO,EMISSÃO, ENTRADA E ETC
			y+=size_text+5;
			ca.drawText( "Documento Auxiliar da",x+5, y, p_size20);
			// Only the flag "S" prints the exit label; any other value prints the entry label.
			ca.drawText( (rs.getString( rs.getColumnIndex("FL_TIPO_ENTRDA_SAIDA") ).equals("S")) ?  "1-Saída" : "0-Entrada",w - margen, y, p_sizetextdireita);
			
			y+=size_text;
			ca.drawText( "Nota Fiscal Eletrônica",x+5, y, p_size20);
			// NR_DOC is read as long and NR_SERIE as float, zero-padded to 9 and 3 digits.
			ca.drawText( "Nro.: "+df_nr_doc.format(rs.getLong( rs.getColumnIndex("NR_DOC") )) ,w - margen, y, p_sizetextdireita);		
			
			y+=size_text;
			ca.drawText( "Série: "+df_serie.format(rs.getFloat( rs.getColumnIndex("NR_SERIE") )) ,w - margen, y, p_sizetextdireita);
			
			y+=size_text;
			ca.drawText( "EMISSÃO: "+rs.getString( rs.getColumnIndex("DT_EMISSAO") ),x + 15, y, p_sizetext);
			
			y+=size_text;
			ca.drawText( "SAÍDA: "+rs.getString( rs.getColumnIndex("DT_SAIDA") ) ,x + 15, y, p_sizetext);
			
			y+=size_text;
			ca.drawLine( margen, y, w-margen, y, p_line);
			
			//CHAVE DE ACESSO
			y+=size_text;
			ca.drawText("CHAVE DE ACESSO", centro, y, p_tamanho_legenda_bold_center);
			
			String chave = rs.getString( rs.getColumnIndex("DS_CHAVE") );
			y+=size_text;
			// The access key is printed as text and then encoded again as a barcode directly below
			// it.
			ca.drawText( chave, centro, y, p_sizetextcenter);
	        
			y+=size_text-5; 
	        try 
	        {
	            Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
	            hintMap.put(EncodeHintType.CHARACTER_SET, chave);
	            Code128Writer  writer = new Code128Writer();
	            // The barcode is requested at the full paper width and 60 pixels tall, matching
	            // the 60 added to y after the try block.
	            BitMatrix byteMatrix = writer.encode(chave, BarcodeFormat.CODE_128, w, 60, hintMap);
	            int width = byteMatrix.getWidth();
	            int height = byteMatrix.getHeight();
	            int[] pixels = new int[width * height];
	            // These loop variables x and y shadow the report fields, so the drawing cursor is
	            // not moved while pixels are copied.
	            for (int y=0; y<height; y++)
	            {
					int offset = y * width;
	                for (int x=0; x<width; x++)
	                	pixels[offset + x] = byteMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
	            }

	            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	            // The barcode is placed at the left edge, not at the margin, because it was
	            // encoded to the full paper width.
	            ca.drawBitmap(bitmap, 0, y, p_line);
	        } 
	        catch (IllegalArgumentException e) { /* donothing */ }
	        // y advances past the barcode space even when encoding threw, so an unencodable key
	        // leaves a blank band instead of shifting later sections.
	        y+=size_text+60;
	        
			ca.drawLine( margen, y, w-margen, y, p_line);
			
			//NATUREZA OPERAÇÃO
			y+=size_text;
			ca.drawText("NAT. DE OPERAÇÃO", centro, y, p_tamanho_legenda_bold_center);
			
			y+=size_text;
			ca.drawText( rs.getString( rs.getColumnIndex("DS_CFOP") ), x, y, p_sizetext);
			
			y+=size_text-10;
			ca.drawLine( margen, y, w-margen, y, p_line);
			
			
			//DADOS EMITENTE
			y+=size_text;
			ca.drawText("EMITENTE", centro, y, p_tamanho_legenda_bold_center);
			
			y+=size_text;
			ca.drawText( rs.getString( rs.getColumnIndex("EMIT_RAZAO_SOCIAL") ), x, y, p_sizetext);
			
			y+=size_text;
			ca.drawText( rs.getString( rs.getColumnIndex("EMIT_DS_LOGRADOURO") )+" - "+rs.getString( rs.getColumnIndex("EMIT_DS_NUMERO") ) , x, y, p_sizetext);

			y+=size_text;
			ca.drawText( rs.getString( rs.getColumnIndex("EMIT_DS_BAIRRO") ) , x, y, p_sizetext);
			
			y+=size_text;
			ca.drawText( rs.getString( rs.getColumnIndex("EMIT_DS_CIDADE") )+" - "+rs.getString( rs.getColumnIndex("EMIT_DS_UF") ), x, y, p_sizetext);
			
			y+=size_text;
			ca.drawText( rs.getString( rs.getColumnIndex("EMIT_CEP") ), x, y, p_sizetext);
			
			y+=size_text;
			ca.drawText( rs.getString( rs.getColumnIndex("EMIT_CNPJ") )+" - "+rs.getString( rs.getColumnIndex("EMIT_IE") ), x, y, p_sizetext);
			
			y+=size_text-10;
			ca.drawLine( margen, y, w-margen, y, p_line);
			
			//DADOS DESTINATARIO
			y+=size_text;
			ca.drawText("DESTINATÁRIO", centro, y, p_tamanho_legenda_bold_center);
			
			y+=size_text;
			ca.drawText( rs.getString( rs.getColumnIndex("DEST_RAZAO_SOCIAL") ), x, y, p_sizetext);
			
			y+=size_text;
			ca.drawText( rs.getString( rs.getColumnIndex("DEST_DS_LOGRADOURO") ), x, y, p_sizetext);

			y+=size_text;
			ca.drawText( rs.getString( rs.getColumnIndex("DEST_DS_BAIRRO") ) , x, y, p_sizetext);
			
			y+=size_text;
			ca.drawText( rs.getString( rs.getColumnIndex("DEST_DS_CIDADE") )+" - "+rs.getString( rs.getColumnIndex("DEST_DS_UF") ), x, y, p_sizetext);
			
			y+=size_text;
			ca.drawText( rs.getString( rs.getColumnIndex("DEST_CEP") ), x, y, p_sizetext);
			
			y+=size_text;
			ca.drawText( rs.getString( rs.getColumnIndex("DEST_CNPJ") )+" - "+rs.getString( rs.getColumnIndex("DEST_IE") ), x, y, p_sizetext);
			
			y+=size_text-10;
			ca.drawLine( margen, y, w-margen, y, p_line);
			
			//DADOS DAS FATURAS
			y+=size_text;
			Cursor rs_par = null;
			// Instalments are looked up by the header row's own ID_DOC, not by doc.
			rs_par = db.rawQuery("select * from NFE_CONT_PARCELA where id_doc="+rs.getInt( rs.getColumnIndex("ID_DOC") ) ,null);
			rs_par.moveToFirst();
			
			// The FATURA section, its divider and the extra line are drawn only when instalments
			// exist; otherwise the tax section starts at the current y.
			if( rs_par.getCount() > 0 )
			{
				ca.drawText("FATURA", centro, y, p_tamanho_legenda_bold_center);
				while( !rs_par.isAfterLast() )
				{
					y+=size_text;
					ca.drawText( rs_par.getString( rs_par.getColumnIndex("DS_NR_PARCELA") ), x, y, p_sizetext);
					
					//vencimento vem como AAAAMMDD e é exibido como DD/MM/AAAA
					String dt_venc = rs_par.getString( rs_par.getColumnIndex("DT_VENCIMENTO") );
					String data_recebe = "";
					// The stored due date is read as year in characters 1 to 4, month in 5 and 6
					// and day in 7 and 8. Values shorter than eight characters print an empty
					// date.
					if( dt_venc.length() > 7 )
						data_recebe = dt_venc.substring(6, 8)+"/"+dt_venc.substring(4, 6)+"/"+dt_venc.substring(0, 4);
					ca.drawText( data_recebe, centro, y, p_sizetextcenter);
					
					ca.drawText( df.format( rs_par.getFloat( rs_par.getColumnIndex("VL_PARCELA") ) ), w - margen, y, p_sizetextdireita);
					rs_par.moveToNext();
				}
				
				y+=size_text-10;
				ca.drawLine( margen, y, w-margen, y, p_line);
				
				y+=size_text;
			}
			rs_par.close();
			
			//DADOS IMPOSTO
			ca.drawText("CÁLCULO DE IMPOSTO", centro, y, p_tamanho_legenda_bold_center);
			y+=size_text;
		
			// The positions are right edges, because these columns use right-aligned paints. With
			// margen 20 and w = 576, w * 0.07 truncates to 40, giving 110, 180, 280 and 380, with
			// the products total at 556.
			int posicao_campo =  margen + 90;

			int posicao_campo_icms = posicao_campo + (int)( w * 0.07 ) + 30;
			int posicao_campo_icms_st = posicao_campo_icms + (int)( w * 0.07 ) + 60;
			int posicao_campo_valor_total = posicao_campo_icms_st + (int)( w * 0.07 ) + 60;
			
			ca.drawText("B.C. ICMS", posicao_campo, y, p_sizetextdireita);
			ca.drawText("V ICMS", posicao_campo_icms, y, p_sizetextdireita);
			ca.drawText("B.C. ICMS ST", posicao_campo_icms_st, y, p_sizetextdireita);
			ca.drawText("V ICMS ST", posicao_campo_valor_total, y, p_sizetextdireita);
			
			int posicao_campo_total_prods = w - margen;
			
			ca.drawText("TOTAL PRODUTOS", posicao_campo_total_prods, y, p_sizetextdireita);
			
			y+=size_text;
			ca.drawText( df.format(  rs.getDouble( rs.getColumnIndex("VL_ICMS_BC") ) ), posicao_campo, y, p_sizetextdireita);
			ca.drawText( df.format(  rs.getDouble( rs.getColumnIndex("VL_ICMS") ) ), posicao_campo_icms, y, p_sizetextdireita);
			ca.drawText( df.format(  rs.getDouble( rs.getColumnIndex("VL_ICMSST_BC") ) ), posicao_campo_icms_st, y, p_sizetextdireita);
			ca.drawText( df.format(  rs.getDouble( rs.getColumnIndex("VL_ICMSST") ) ), posicao_campo_valor_total, y, p_sizetextdireita);
			ca.drawText( df.format(  rs.getDouble( rs.getColumnIndex("VL_PRODUTOS") ) ), posicao_campo_total_prods, y, p_sizetextdireita);
			
			y+=size_text;
		
			
			// Same scheme for the second tax row: with margen 20 and w = 576 the right edges are
			// 90, 195, 285, 365 and 435, and the note total is at 556.
			int posicao_campo_frete = margen + 70;
			int posicao_campo_seguro = posicao_campo_frete + (int)( w * 0.07 ) + 65;
			int posicao_campo_desconto = posicao_campo_seguro + (int)( w * 0.07 ) + 50;
			int posicao_campo_outros = posicao_campo_desconto + (int)( w * 0.07 ) + 40;
			int posicao_campo_ipi = posicao_campo_outros + (int)( w * 0.07 ) + 30;
			
			ca.drawText("V. FRETE", posicao_campo_frete, y, p_sizetextdireita);
			ca.drawText("V. SEGURO", posicao_campo_seguro, y, p_sizetextdireita);
			ca.drawText("DESCONTO", posicao_campo_desconto, y, p_sizetextdireita);
			ca.drawText("OUTROS", posicao_campo_outros, y, p_sizetextdireita);
			ca.drawText("V. IPI", posicao_campo_ipi, y, p_sizetextdireita);
			
			int posicao_campo_total_nf = w - margen;
			
			ca.drawText("TOTAL NOTA", posicao_campo_total_nf, y, p_sizetextdireita_bold);
			
			y+=size_text;
			
			ca.drawText( df.format(  rs.getDouble( rs.getColumnIndex("VL_FRETE") ) ), posicao_campo_frete, y, p_sizetextdireita);
			ca.drawText( df.format(  rs.getDouble( rs.getColumnIndex("VL_SEGURO") ) ), posicao_campo_seguro, y, p_sizetextdireita);
			ca.drawText( df.format(  rs.getDouble( rs.getColumnIndex("VL_DESCONTO") ) ), posicao_campo_desconto, y, p_sizetextdireita);
			ca.drawText( df.format(  rs.getDouble( rs.getColumnIndex("VL_OUTRAS_DESPESAS") ) ), posicao_campo_outros, y, p_sizetextdireita);
			ca.drawText( df.format(  rs.getDouble( rs.getColumnIndex("VL_IPI") ) ), posicao_campo_ipi, y, p_sizetextdireita);
			ca.drawText( df.format(  rs.getDouble( rs.getColumnIndex("VL_TOTAL_DOCTO") ) ), posicao_campo_total_nf, y, p_sizetextdireita_bold);
			
			
			y+=size_text-10;
			ca.drawLine( margen, y, w-margen, y, p_line);

			//DADOS DOS PRODUTOS
			y+=size_text;
			ca.drawText("PRODUTOS", centro, y, p_tamanho_legenda_bold_center);

			y+=size_text;
			
			//TITULO ITEM		CODIGO		DESCRICAO		UN		QTDE	PRECO	TOTAL 
			int posicao_int_cod				= margen + 50;
			int posicao_int_desc			= posicao_int_cod + 50;
			int posicao_int_total 			= w - margen;
			int posicao_int_preco			= posicao_int_total - (int)( posicao_int_total * 0.3 );
			int posicao_int_un 				= posicao_int_preco - (int)( posicao_int_preco * 0.3 );
			int posicao_int_qtd 			= posicao_int_un - (int)( posicao_int_un * 0.3 );

			
			ca.drawText("Item", x, y, p_cod_dr_normal);

			ca.drawText("Cód.", posicao_int_cod+4, y, p_cod_dr_normal);
			ca.drawText("Descrição", posicao_int_desc, y, p_cod_dr_normal);
			
			y+=size_text;
			ca.drawText("UN", posicao_int_un, y, p_sizetextdireita_bold);
			
			ca.drawText("Qtde.", posicao_int_qtd, y, p_sizetextdireita_bold);
			
			ca.drawText("Preço", posicao_int_preco, y, p_sizetextdireita_bold);
			
			ca.drawText("Total", posicao_int_total, y, p_sizetextdireita_bold);
			
			y+=7;
			ca.drawLine( margen, y, w-margen, y, p_line);

			Cursor rs_item_nota = null;
			rs_item_nota = db.rawQuery("select * from NFE_CONT_ITEM where id_doc="+rs.getInt( rs.getColumnIndex("ID_DOC") ) ,null);
			
			
			rs_item_nota.moveToFirst();
			
			// The printed item number is a running 1-based count formatted to three digits,
			// separate from the ID_ITEM code in the next column.
			int item=0;
			
			while( !rs_item_nota.isAfterLast() )
			{
				// Each item takes two lines, description first and values second, which matches
				// the two lines per item in the height estimate.
				y+=size_text+5;
				item++;
				
				ca.drawText( df_serie.format(item), x, y, p_sizetext);
				ca.drawText( df_item.format(rs_item_nota.getInt( rs_item_nota.getColumnIndex("ID_ITEM") )) , posicao_int_cod, y, p_sizetext);
				ca.drawText( rs_item_nota.getString( rs_item_nota.getColumnIndex("DS_ITEM") ), posicao_int_desc, y, p_sizetext);
				
				y+=size_text;
				ca.drawText( rs_item_nota.getString( rs_item_nota.getColumnIndex("SG_UNIDADE") ), posicao_int_un, y, p_sizetextdireita);
				ca.drawText( df.format(rs_item_nota.getFloat( rs_item_nota.getColumnIndex("QT_ITEM") )), posicao_int_qtd, y, p_sizetextdireita);
				ca.drawText( df.format(rs_item_nota.getFloat( rs_item_nota.getColumnIndex("VL_ITEM") )), posicao_int_preco, y, p_sizetextdireita);
				ca.drawText( df.format(rs_item_nota.getFloat( rs_item_nota.getColumnIndex("VL_TOTAL") )), posicao_int_total, y, p_sizetextdireita);
				
				rs_item_nota.moveToNext();
			}
			rs_item_nota.close();
			
			y+=5;
			ca.drawLine( margen, y, w-margen, y, p_line);
			
			//DADOS ADICIONAIS
			Log.e("OBS", String.valueOf( rs.getString( rs.getColumnIndex("DS_OBS_CORPONOTA") ) ) );
			String obsFormat = rs.getString( rs.getColumnIndex("DS_OBS_CORPONOTA") );
			// Null or empty observations skip the whole DADOS ADICIONAIS section but still get the
			// closing divider.
			if( obsFormat != null && !obsFormat.equals("") )
			{
				y+=size_text;
				ca.drawText("DADOS ADICIONAIS", centro, y, p_tamanho_legenda_bold_center);
				y+=size_text;
				String textoFracionado = "";
				
				//quebra a observação em linhas de cerca de 55 caracteres, cortando no espaço
				while( !obsFormat.equals("") )
				{
					if( obsFormat.length() > 55 )
					{
						textoFracionado = obsFormat.substring( 0, 55 );
						int corta = 55;
						// The loop grows the cut until the second-to-last character of the piece
						// is a space. Example: with the first space at index 60, it stops at corta
						// = 62, the line becomes characters 0 to 60 ending in that space, and the
						// rest restarts at index 61. Lines can therefore run past 55 characters,
						// up to the next space.
						while( !" ".equals(textoFracionado.substring( textoFracionado.length()-2, textoFracionado.length()-1 )) )
						{
							corta++;
							textoFracionado = obsFormat.substring( 0, corta >= obsFormat.length() ? obsFormat.length() : corta );
							if( corta >= obsFormat.length() )
								break;
						}
						textoFracionado = obsFormat.substring( 0, corta-1 );
						obsFormat = obsFormat.substring( corta-1 , obsFormat.length() );
					}
					else
					{
						textoFracionado = obsFormat;
						obsFormat = "";
					}
					
					// Control characters are stripped only at draw time, after splitting, so
					// carriage returns, tabs and newlines still count toward the 55-character
					// length.
					ca.drawText( textoFracionado.replaceAll("\r","").replaceAll("\t", "").replaceAll("\n", " "), x, y, p_sizetext);
					y+=size_text;
				}
			}
			
			ca.drawLine( margen, y, w-margen, y, p_line);
			
			// Leaves an 80-pixel gap plus one line after each document.
			y+= size_text+80;
			rs.moveToNext();

		}
		emp.close();
		rs.close();
		
		//altura final arredondada para múltiplo de 64
		h = y;
		h = h / 64;
		h = h + 1;
		h = h * 64;
		
		// Copies the tall working canvas into a bitmap of the used height, so the report does not
		// carry the unused white area. The first bitmap is sized from the paper width and the
		// note's lines, so y stays below its height.
		Bitmap b2 = Bitmap.createBitmap(b.getWidth(), h, Config.ARGB_8888);
		new Canvas(b2).drawBitmap(b, 0, 0, p_line);
		bitmapRelatorio = b2;
		// The loading dialog is cancelled here and on the early return for a missing document.
		loading.cancel();
	}
	
}
