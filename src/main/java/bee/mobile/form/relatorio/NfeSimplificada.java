/*
 * Draws one simplified DANFE (a printed summary of a Brazilian electronic invoice) for each
 * NFE_DADOS row linked to the selected document ids, all stacked in a single bitmap that is left
 * in bitmapRelatorio. geraRelatorio first estimates a bitmap height from row counts in the local
 * SQLite database. It then walks the matching notes and, for each one, draws the header, the
 * access key with a Code 128 barcode, the operation, the protocol, the issuer, the recipient, the
 * instalments, the tax totals, the items, the additional data and, when the company flag asks for
 * it, a receipt stub. The inherited vertical cursor y advances after every drawn row and is never
 * reset between notes, so each note starts below the previous one. The result is cropped to the
 * height actually used, and setDoceDocto must be called before geraRelatorio.
 */
package bee.mobile.form.relatorio;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.util.Log;

import bee.mobile.form.relatorio.heranca.HerancaRelatorio;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeLoading;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

/**
 * Report that renders simplified electronic invoice receipts onto a bitmap, using the margins,
 * sizes, cursor and output bitmap kept by HerancaRelatorio.
 */
public class NfeSimplificada extends HerancaRelatorio {
	
	/**
	 * Document ids whose notes are printed. geraRelatorio iterates this list with no null check,
	 * so it has to be set first.
	 */
	private ArrayList<String> doceDoctos;
	
	
	public NfeSimplificada(Context context, xConfig config, int rotacao) {
		super(context, config, rotacao);
	}
	
	public ArrayList<String> getDoceDoctos() {
		return doceDoctos;
	}
	
	/**
	 * Keeps the caller's list itself, so later changes the caller makes to that list are seen by
	 * the next geraRelatorio call.
	 */
	public void setDoceDocto(ArrayList<String> doceDoctos) {
		this.doceDoctos = doceDoctos;
	}
	
	/**
	 * Builds the whole report in one pass: it estimates the height, draws every note on a tall
	 * white canvas, then copies the used part into bitmapRelatorio. The loading dialog started at
	 * the top is cancelled on both the empty and the normal exit.
	 */
	@Override
	public void geraRelatorio() {
		BeeLoading load = new BeeLoading(context, "Gerando relatório...");
		load.handleMsg.start();
		
		// The margin is 20 pixels, and both cursors start there, so the first line or logo is
		// drawn 20 pixels from the top-left corner.
		margen = 20;
		x = margen;
		y = margen;
		
		w = getWidthPapel();
		// The working bitmap is ten widths tall, plus a hundred lines for each note and room for
		// its items (two lines each), instalments and observation; it is cropped to the space
		// actually used at the end.
		h = w * 10;
		// Each document adds one estimate per note it owns, so a document with two NFE_DADOS rows
		// adds two estimates.
		for (String doc : doceDoctos) {
			Cursor cursorAltura = BeeDB.getDB3_user().rawQuery("select 100 + length(coalesce(n.DS_OBS_CORPONOTA, '')) / 50"
					+ " + (select count(*) * 2 from NFE_DADOS_ITEM i where i.ID_DOC = n.ID_DOC)"
					+ " + (select count(*) from NFE_DADOS_PARCELA p where p.ID_DOC = n.ID_DOC) from NFE_DADOS n where n.ID_DOCE_DOCTO = ?", new String[]{doc});
			// Example: an observation of 120 characters (120 / 50 = 2 rows), 3 items (6 rows) and
			// 2 instalments make 100 + 2 + 6 + 2 = 110 rows, each size_text + 5 pixels high.
			while (cursorAltura.moveToNext())
				h += cursorAltura.getInt(0) * (size_text + 5);
			cursorAltura.close();
		}
		
		size_legend = 18;
		// centro is the x position for every centred paint, so centred titles, keys and legends
		// line up on the page's middle.
		centro = w / 2;
		
		// Each paint's alignment sets where its x coordinate is anchored: CENTER paints are drawn
		// at centro, RIGHT paints at a column's right edge or at w - margen, and left paints at x
		// or at a column start.
		Paint paint_cab = new Paint(Color.BLACK);
		paint_cab.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		paint_cab.setTextSize(20);
		
		Paint paint_titulo_centro = new Paint(Color.BLACK);
		paint_titulo_centro.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		paint_titulo_centro.setTextAlign(Align.CENTER);
		paint_titulo_centro.setTextSize(24);
		
		Paint paint_text = new Paint(Color.BLACK);
		paint_text.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		paint_text.setTextSize(size_text);
		
		Paint paint_text_centro = new Paint(Color.BLACK);
		paint_text_centro.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		paint_text_centro.setTextAlign(Align.CENTER);
		paint_text_centro.setTextSize(size_text);
		
		Paint paint_legenda_centro = new Paint(Color.BLACK);
		paint_legenda_centro.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		paint_legenda_centro.setTextAlign(Align.CENTER);
		paint_legenda_centro.setTextSize(size_text_mini);
		
		Paint paint_text_dir = new Paint(Color.BLACK);
		paint_text_dir.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		paint_text_dir.setTextAlign(Align.RIGHT);
		paint_text_dir.setTextSize(size_text);
		
		Paint paint_bold_dir = new Paint(Color.BLACK);
		paint_bold_dir.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		paint_bold_dir.setTextAlign(Align.RIGHT);
		paint_bold_dir.setTextSize(size_text);
		
		Paint paint_bold = new Paint(Color.BLACK);
		paint_bold.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		paint_bold.setTextSize(size_text);
		
		Paint paint_text_leg = new Paint(Color.BLACK);
		paint_text_leg.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		paint_text_leg.setTextSize(size_legend);
		
		Paint paint_bold_leg = new Paint(Color.BLACK);
		paint_bold_leg.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		paint_bold_leg.setTextSize(size_legend);
		
		Paint paint_bold_right_leg = new Paint(Color.BLACK);
		paint_bold_right_leg.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		paint_bold_right_leg.setTextAlign(Align.RIGHT);
		paint_bold_right_leg.setTextSize(size_legend);

		Paint paint_secao_leg = new Paint(Color.BLACK);
		paint_secao_leg.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		paint_secao_leg.setTextAlign(Align.CENTER);
		paint_secao_leg.setTextSize(size_legend);

		Paint paint_line = new Paint(Color.BLACK);
		paint_line.setStyle(Paint.Style.STROKE);
		
		// A dashed stroke of 5 pixels on and 5 off, used only for the lines around the receipt
		// stub.
		Paint paint_line_tracadas = new Paint(Color.BLACK);
		paint_line_tracadas.setStyle(Paint.Style.STROKE);
		paint_line_tracadas.setStrokeWidth(2);
		paint_line_tracadas.setPathEffect(new DashPathEffect(new float[] {5f, 5f, 5f, 5f}, 0));
		
		// ARGB_8888 takes four bytes per pixel, so with w = 576 the ten widths alone hold about
		// 13 MB before the final copy.
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		
		// The logo is centred horizontally, and y moves past its height plus one text line so the
		// first rule is drawn below it.
		empresaLogo = getEmpresaLogo();
		if(empresaLogo != null) {
			canvas.drawBitmap(empresaLogo, centro - empresaLogo.getWidth()/2, y, paint_line);
			y = y + size_text + empresaLogo.getHeight();
		}

		// df gives money with grouping and two decimals, using the device locale's separators. df4
		// pads to three digits, so 7 prints as 007.
		DecimalFormat df = new DecimalFormat("###,###,###,###,##0.00");
		DecimalFormat df4 = new DecimalFormat("000");
		DecimalFormat df6 = new DecimalFormat("000000000");
		
		SQLiteDatabase db = BeeDB.getDB3_user();
		
		// Only the first company row is read, and only for the flag that turns on the receipt
		// stub.
		Cursor qry_empresa = db.rawQuery("select * from empresa_cad", null);
				
		// The ids are joined by commas into an SQL in-list, and the trailing comma is cut off
		// before the query.
		String ids = "0";
		for(int i=0; i<doceDoctos.size(); i++)
			ids += doceDoctos.get(i) + ",";
				
		Cursor qry_nota = db.rawQuery("select * from NFE_DADOS where id_doce_docto in ("+ids.substring(0, ids.length()-1)+")", null);
		
		qry_empresa.moveToFirst();
		// The note cursor has to start on its first row, because the loop below reads columns
		// before it ever moves the cursor.
		qry_nota.moveToFirst();
		
		// When no note matches, bitmapRelatorio becomes null and both cursors are closed before
		// returning. The loading dialog started above is cancelled on this path too.
		if(qry_nota.getCount() == 0) {
			this.bitmapRelatorio = null; 
			qry_empresa.close();
			qry_nota.close();
			load.cancel();
			return;
		}
		
		// One iteration per note. Every section below advances y by about one size_text per row,
		// and short steps of size_text - 10 put each divider close under the text above it.
		while(!qry_nota.isAfterLast()) {
			canvas.drawLine(margen, y, w - margen, y, paint_line);
			
			y = y + size_text + 5;
			canvas.drawText("DANFE SIMPLIFICADO", centro, y, paint_titulo_centro);
			
			y = y + size_text - 10;
			canvas.drawLine(margen, y, w - margen, y, paint_line);
			
			y = y + size_text + 5;
			canvas.drawText("Documento Auxiliar da", x + 5, y, paint_cab);
			
			// Only "S" is printed as an outgoing note; any other value is printed as incoming.
			String entradSaida = qry_nota.getString(qry_nota.getColumnIndex("FL_TIPO_ENTRDA_SAIDA"));
			if(entradSaida.equals("S"))
				entradSaida = "1-Saída";
			else
				entradSaida = "0-Entrada";
			canvas.drawText(entradSaida, w - margen, y, paint_text_dir);
			
			y = y + size_text;
			canvas.drawText("Nota Fiscal Eletrônica", x + 5, y, paint_cab);			
			// The number is padded to nine digits, so 123 prints as 000000123.
			canvas.drawText("Nro.: " + df6.format(qry_nota.getLong(qry_nota.getColumnIndex("NR_DOC"))), w - margen, y, paint_text_dir);
			
			y = y + size_text;
			// The series is read as a float and padded to three digits, so 1 prints as 001.
			canvas.drawText("Série: " + df4.format(qry_nota.getFloat(qry_nota.getColumnIndex("NR_SERIE"))), w - margen, y, paint_text_dir);
			
			y = y + size_text;
			canvas.drawText("EMISSÃO: " + qry_nota.getString(qry_nota.getColumnIndex("DT_EMISSAO")), x + 15, y, paint_text);
			
			y = y + size_text;
			canvas.drawText("SAÍDA: " + qry_nota.getString(qry_nota.getColumnIndex("DT_SAIDA")), x + 15, y, paint_text);
			
			y = y + size_text;
			canvas.drawLine(margen, y, w - margen, y, paint_line);

			y = y + size_text;
			canvas.drawText("CHAVE DE ACESSO", centro, y, paint_secao_leg);
						
			y = y + size_text;
			// The key is read once and used for both the printed text and the barcode content.
			String chave = qry_nota.getString(qry_nota.getColumnIndex("DS_CHAVE"));
			canvas.drawText(chave, centro, y, paint_text_centro);
			
			// y moves to the barcode's top edge here. The barcode is then drawn at that y, and the
			// height it takes is added at the skip after the try block.
			y = y + size_text - 5;
			//BarCode
			try {
				Map<EncodeHintType,Object> map = new EnumMap<EncodeHintType,Object>(EncodeHintType.class);
				map.put(EncodeHintType.CHARACTER_SET, chave);
				
				Writer writer = new Code128Writer();
				// The barcode matrix is requested at the full paper width and 60 pixels high,
				// which is the height the skip after the try block leaves for it.
				BitMatrix matrix = writer.encode(chave, BarcodeFormat.CODE_128, w, 60, map);				
				int altura = matrix.getHeight();
				int largura = matrix.getWidth();
				// The matrix is copied row by row into an ARGB array (set bits black, clear bits
				// white), so that setPixels can build a bitmap with a stride of largura.
				int[] barras = new int[altura*largura];
				for(int l=0; l<altura; l++) {
					int addl = l*largura;
					for(int c=0; c<largura; c++)
						barras[addl + c] = matrix.get(c, l) ? Color.BLACK : Color.WHITE;      
				}
				Bitmap bm_barras = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
				bm_barras.setPixels(barras, 0, largura, 0, 0, largura, altura);
				
				// The barcode is drawn from x = 0 rather than from the margin, because it was
				// already encoded at the full paper width.
				canvas.drawBitmap(bm_barras, 0, y, paint_line);				
			}catch (WriterException e) {
			}
			
			// This advance happens whether or not encoding succeeded, so a failed barcode leaves a
			// blank 60-pixel band.
			y = y + size_text + 60;
			canvas.drawLine(margen, y, w - margen, y, paint_line);
			
			y = y + size_text;			//NAT. DE OPERAÇÃO
			canvas.drawText("NAT. DE OPERAÇÃO", centro, y, paint_secao_leg);

			y = y + size_text;
			canvas.drawText(qry_nota.getString(qry_nota.getColumnIndex("DS_CFOP")), x, y, paint_text);
			
			y = y + size_text - 10;
			canvas.drawLine(margen, y, w - margen, y, paint_line);

			y = y + size_text;			//PROT. DE AUTORIZAÇÃO DE USO
			canvas.drawText("PROT. DE AUTORIZAÇÃO DE USO", centro, y, paint_secao_leg);

			y = y + size_text;
			canvas.drawText(qry_nota.getString(qry_nota.getColumnIndex("DS_PROTOCOLO")), x, y, paint_text);
						
			y = y + size_text - 10;
			canvas.drawLine(margen, y, w - margen, y, paint_line);
			
			y = y + size_text;			//EMITENTE
			canvas.drawText("EMITENTE", centro, y, paint_secao_leg);
			
			y = y + size_text;
			canvas.drawText(qry_nota.getString(qry_nota.getColumnIndex("EMIT_RAZAO_SOCIAL")), x, y, paint_text);
			
			y = y + size_text;
			canvas.drawText(qry_nota.getString(qry_nota.getColumnIndex("EMIT_DS_LOGRADOURO")) + " - " + qry_nota.getString(qry_nota.getColumnIndex("EMIT_DS_NUMERO")), x, y, paint_text);
			
			y = y + size_text;
			canvas.drawText(qry_nota.getString(qry_nota.getColumnIndex("EMIT_DS_BAIRRO")), x, y, paint_text);
			
			y = y + size_text;
			canvas.drawText(qry_nota.getString(qry_nota.getColumnIndex("EMIT_DS_CIDADE")) + " - " + qry_nota.getString(qry_nota.getColumnIndex("EMIT_DS_UF")), x, y, paint_text);
			
			y = y + size_text;
			canvas.drawText(qry_nota.getString(qry_nota.getColumnIndex("EMIT_CEP")), x, y, paint_text);
			
			y = y + size_text;
			canvas.drawText(qry_nota.getString(qry_nota.getColumnIndex("EMIT_CNPJ")) + " - " + qry_nota.getString(qry_nota.getColumnIndex("EMIT_IE")), x, y, paint_text);
			
			y = y + size_text - 10;
			canvas.drawLine(margen, y, w - margen, y, paint_line);
			
			y = y + size_text;			//DESTINATÁRIO
			canvas.drawText("DESTINATÁRIO", centro, y, paint_secao_leg);
			
			y = y + size_text;
			canvas.drawText(qry_nota.getString(qry_nota.getColumnIndex("DEST_RAZAO_SOCIAL")), x, y, paint_text);
			
			y = y + size_text;
			canvas.drawText(qry_nota.getString(qry_nota.getColumnIndex("DEST_DS_LOGRADOURO")), x, y, paint_text);
			
			y = y + size_text;
			canvas.drawText(qry_nota.getString(qry_nota.getColumnIndex("DEST_DS_BAIRRO")), x, y, paint_text);
			
			y = y + size_text;
			canvas.drawText(qry_nota.getString(qry_nota.getColumnIndex("DEST_DS_CIDADE")) + " - " + qry_nota.getString(qry_nota.getColumnIndex("DEST_DS_UF")), x, y, paint_text);
			
			y = y + size_text;
			canvas.drawText(qry_nota.getString(qry_nota.getColumnIndex("DEST_CEP")), x, y, paint_text);
			
			y = y + size_text;
			canvas.drawText(qry_nota.getString(qry_nota.getColumnIndex("DEST_CNPJ")) + " - " + qry_nota.getString(qry_nota.getColumnIndex("DEST_IE")), x, y, paint_text);

			y = y + size_text - 10;
			canvas.drawLine(margen, y, w - margen, y, paint_line);
			
			y = y + size_text;
			// Instalments are looked up by the current note's ID_DOC, which ties each FATURA
			// section to its own note.
			Cursor qry_nota_parcelas = db.rawQuery("select * from NFE_DADOS_PARCELA where id_doc=" + qry_nota.getInt(qry_nota.getColumnIndex("ID_DOC")), null);
			qry_nota_parcelas.moveToFirst();
			
			// With no instalments, the FATURA section and its divider are skipped, and CÁLCULO DE
			// IMPOSTO is drawn at the y already advanced before the query.
			if(qry_nota_parcelas.getCount() > 0) {
				canvas.drawText("FATURA", centro, y, paint_secao_leg);
				while(!qry_nota_parcelas.isAfterLast()) {
					y = y + size_text;
					canvas.drawText(qry_nota_parcelas.getString(qry_nota_parcelas.getColumnIndex("DS_NR_PARCELA")), x, y, paint_text);
					
					String dt_venc = qry_nota_parcelas.getString(qry_nota_parcelas.getColumnIndex("DT_VENCIMENTO"));
					// Dates longer than 7 characters are read as YYYYMMDD and rearranged to
					// DD/MM/YYYY. Shorter values print as blank.
					if(dt_venc.length() > 7)
						dt_venc = dt_venc.substring(6, 8) + "/" + dt_venc.substring(4, 6) + "/" + dt_venc.substring(0, 4);
					else
						dt_venc = "";
					
					canvas.drawText(dt_venc, centro, y, paint_text_centro);
					
					// Each instalment row puts the number on the left, the due date centred and
					// the value at the right margin.
					canvas.drawText(df.format(qry_nota_parcelas.getFloat(qry_nota_parcelas.getColumnIndex("VL_PARCELA"))), w - margen, y, paint_text_dir);
					
					qry_nota_parcelas.moveToNext();
				}
				
				y = y + size_text - 10;
				canvas.drawLine(margen, y, w - margen, y, paint_line);
				
				y = y + size_text;			//CÁLCULO DE IMPOSTO
			}
			
			qry_nota_parcelas.close();
			
			canvas.drawText("CÁLCULO DE IMPOSTO", centro, y, paint_secao_leg);
			
			y = y + size_text;
			
			//Table
			int col1 = margen + 90;
			int col2 = col1 + (int)((w*0.07) + 30);			
			int col3 = col2 + (int)((w*0.07) + 60);
			int col4 = col3 + (int)((w*0.07) + 60);
			
			canvas.drawText("B.C. ICMS", 		col1, y, paint_text_dir); 
			canvas.drawText("V ICMS", 			col2, y, paint_text_dir); 
			canvas.drawText("B.C. ICMS ST", 	col3, y, paint_text_dir);
			canvas.drawText("V ICMS ST", 		col4, y, paint_text_dir);
			
			canvas.drawText("TOTAL PRODUTOS", w - margen, y, paint_text_dir);
			
			y = y + size_text;
			canvas.drawText(df.format(qry_nota.getDouble(qry_nota.getColumnIndex("VL_ICMS_BC"))),		col1, y, paint_text_dir); 
			canvas.drawText(df.format(qry_nota.getDouble(qry_nota.getColumnIndex("VL_ICMS"))),			col2, y, paint_text_dir); 
			canvas.drawText(df.format(qry_nota.getDouble(qry_nota.getColumnIndex("VL_ICMSST_BC"))),		col3, y, paint_text_dir);
			canvas.drawText(df.format(qry_nota.getDouble(qry_nota.getColumnIndex("VL_ICMSST"))),			col4, y, paint_text_dir);
			
			canvas.drawText(df.format(qry_nota.getDouble(qry_nota.getColumnIndex("VL_PRODUTOS"))), w - margen, y, paint_text_dir);
						
			y = y + size_text;
			//Table 2
			col1 = margen + 70;
			col2 = col1 + (int)((w*0.07) + 65);			
			col3 = col2 + (int)((w*0.07) + 50);
			col4 = col3 + (int)((w*0.07) + 40);
			int col5 = col4 + (int)((w*0.07) + 30);
			
			canvas.drawText("V. FRETE", 	col1, y, paint_text_dir); 
			canvas.drawText("V. SEGURO", 	col2, y, paint_text_dir); 
			canvas.drawText("DESCONTO", 	col3, y, paint_text_dir);
			canvas.drawText("OUTROS", 		col4, y, paint_text_dir);
			canvas.drawText("V. IPI", 		col5, y, paint_text_dir);
			
			canvas.drawText("TOTAL NOTA", w - margen, y, paint_bold_dir);
			
			y = y + size_text;
			canvas.drawText(df.format(qry_nota.getDouble(qry_nota.getColumnIndex("VL_FRETE"))),				col1, y, paint_text_dir); 
			canvas.drawText(df.format(qry_nota.getDouble(qry_nota.getColumnIndex("VL_SEGURO"))),				col2, y, paint_text_dir); 
			canvas.drawText(df.format(qry_nota.getDouble(qry_nota.getColumnIndex("VL_DESCONTO"))),			col3, y, paint_text_dir);
			canvas.drawText(df.format(qry_nota.getDouble(qry_nota.getColumnIndex("VL_OUTRAS_DESPESAS"))),	col4, y, paint_text_dir);
			canvas.drawText(df.format(qry_nota.getDouble(qry_nota.getColumnIndex("VL_IPI"))),				col5, y, paint_text_dir);
			
			canvas.drawText(df.format(qry_nota.getDouble(qry_nota.getColumnIndex("VL_TOTAL_DOCTO"))), w - margen, y, paint_bold_dir);
			
			y = y + size_text - 10;
			canvas.drawLine(margen, y, w - margen, y, paint_line);
			
			y = y + size_text;			//PRODUTOS/SERVIÇOS
			canvas.drawText("PRODUTOS", centro, y, paint_secao_leg);
			
			y = y + size_text;
			// Product value columns are built leftward from the right margin, each 30% of its x
			// left of the previous one. With w = 576 this gives Total 556, Desc. 390, Preço 273,
			// UN 192 and Qtde. 135.
			col1 = margen + 50;
			col2 = col1 + 50;
			col3 = w - margen;
			col4 = col3 - ((int)(col3*0.3));
			col5 = col4 - ((int)(col4*0.3));
			int col6 = col5 - ((int)(col5*0.3));
			int col7 = col6 - ((int)(col6*0.3));
			
			// The header takes two rows, matching the two rows drawn per item: the item, code and
			// description first, then the unit and the values.
			canvas.drawText("Item", 	x, y, paint_bold);
			canvas.drawText("Cód.", col1+4, y, paint_bold);
			canvas.drawText("Descrição", 		col2, y, paint_bold);			
			
			y = y + size_text;
			canvas.drawText("UN", 	col6, y, paint_bold_dir);
			canvas.drawText("Qtde.", 	col7, y, paint_bold_dir);
			canvas.drawText("Preço", 		col5, y, paint_bold_dir);
			canvas.drawText("Desc.", 		col4, y, paint_bold_dir);
			canvas.drawText("Total", 		col3, y, paint_bold_dir);
			
			y = y + 7;
			canvas.drawLine(margen, y, w - margen, y, paint_line);
						
			Cursor qry_nota_item = db.rawQuery("select * from NFE_DADOS_ITEM where id_doc=" + qry_nota.getInt(qry_nota.getColumnIndex("ID_DOC")), null);
			qry_nota_item.moveToFirst();
			
			// First pass over the items: it finds the most digits in any ID_ITEM, so that every
			// code can be padded to the same width.
			int tot = 0;
			while(!qry_nota_item.isAfterLast()) {
				 int n = String.valueOf(qry_nota_item.getInt(qry_nota_item.getColumnIndex("ID_ITEM"))).length();
				 if(n > tot)
					 tot = n;
				 
				 qry_nota_item.moveToNext();
			}
			
			StringBuilder sb = new StringBuilder();
			for(int i=0; i<tot; i++)
				sb.append("0");
			
			// A pattern of tot zeros, so with ids 7 and 1234 tot is 4 and 7 prints as 0007.
			DecimalFormat df4_click = new DecimalFormat(sb.toString());
				
			
			// The cursor is rewound because the width pass left it after the last row.
			qry_nota_item.moveToFirst();
			
			int item = 0;
			while(!qry_nota_item.isAfterLast()) {
				// Each item uses size_text + 5 plus size_text pixels. The height estimate reserves
				// two rows of size_text + 5 per item, which leaves some slack.
				y = y + size_text + 5;
				item++;
				// The printed item number is a running count from 1, separate from the stored
				// ID_ITEM.
				canvas.drawText(df4.format(item),								x, y, paint_text);
				canvas.drawText(df4_click.format(qry_nota_item.getInt(qry_nota_item.getColumnIndex("ID_ITEM"))), 	col1, y, paint_text);
				canvas.drawText(qry_nota_item.getString(qry_nota_item.getColumnIndex("DS_ITEM")),col2, y, paint_text);
				
				y = y + size_text;
				canvas.drawText(qry_nota_item.getString(qry_nota_item.getColumnIndex("SG_UNIDADE")),	col6, y, paint_text_dir);
				canvas.drawText(df.format(qry_nota_item.getFloat(qry_nota_item.getColumnIndex("QT_ITEM"))),		col7, y, paint_text_dir);
				canvas.drawText(df.format(qry_nota_item.getFloat(qry_nota_item.getColumnIndex("VL_ITEM"))),		col5, y, paint_text_dir);
				canvas.drawText(df.format(qry_nota_item.getFloat(qry_nota_item.getColumnIndex("VL_DESCONTO"))),	col4, y, paint_text_dir);
				canvas.drawText(df.format(qry_nota_item.getFloat(qry_nota_item.getColumnIndex("VL_TOTAL"))),	col3, y, paint_text_dir);
								
				qry_nota_item.moveToNext();
			}
			qry_nota_item.close();
			
			y = y + 5;
			canvas.drawLine(margen, y, w - margen, y, paint_line);
			
			Log.e("OBS", String.valueOf(qry_nota.getString(qry_nota.getColumnIndex("DS_OBS_CORPONOTA"))));
			String obs = qry_nota.getString(qry_nota.getColumnIndex("DS_OBS_CORPONOTA"));
			// The DADOS ADICIONAIS section appears only for a non-null, non-empty observation.
			if(obs != null && !obs.equals("")) {
				y = y + size_text;			//DADOS ADICIONAIS
				canvas.drawText("DADOS ADICIONAIS", centro, y, paint_secao_leg);
	
				y = y + size_text;
														
				// Wrap the text into lines of about 55 characters, breaking at a space
				while(!obs.equals("")) {
					String next = "";
					String str = obs;
					
					// Text of 55 characters or fewer is drawn as a single line. Longer text is cut
					// near 55 characters, and the rest goes back through the loop.
					if(obs.length() > 55) {
						str = obs.substring(0, 55);
						int totchar = 55;
						
						// The test looks at the second-to-last character of the candidate. For
						// example, if the first space at or after index 53 is at index 60, the
						// loop stops at totchar = 62.
						while(!" ".equals(str.substring(str.length() - 2, str.length() - 1))) {
							totchar++;
							str = obs.substring(0, totchar >= obs.length() ? obs.length() : totchar);
							if(totchar >= obs.length())
								break;
						}
						
						// With totchar = 62, the drawn line is characters 0 to 60, ending with the
						// space, and the rest starts at index 61.
						next = obs.substring(totchar-1, obs.length());
						str = obs.substring(0, totchar-1);					
					}
					
					// Carriage returns, tabs and newlines are removed only after the split, so
					// they still count toward the 55-character width.
					obs = str.replaceAll("\r", "").replaceAll("\t", "");
					obs = obs.replaceAll("\n", " ");
					
					canvas.drawText(obs, x, y, paint_text);				
					obs = next;
					y = y + size_text;
				}
			}
			
			// The stub is drawn only when the company flag is exactly "S". Putting the literal
			// first also handles a null flag.
			if("S".equals(qry_empresa.getString(qry_empresa.getColumnIndex("FL_MOB_IMPRIMIR_CANHOTO_NFE")))) {
				y = y + size_text - 10;
				canvas.drawLine(margen, y, w - margen, y, paint_line_tracadas);
				
				y = y + size_text;			//RECIBO
				canvas.drawText("RECIBO", centro, y, paint_secao_leg);
		
				String emit = qry_nota.getString(qry_nota.getColumnIndex("EMIT_RAZAO_SOCIAL"));
				String emit_cnpj = qry_nota.getString(qry_nota.getColumnIndex("EMIT_CNPJ"));
	
				y = y + size_text;
				canvas.drawText("RECEBEMOS OS PRODUTOS / SERVIÇOS CONSTANTES", x, y, paint_text);
				
				y = y + size_text;
				canvas.drawText("DA NOTA FISCAL INDICADA ABAIXO.", x, y, paint_text);
				
				y = y + size_text;
				canvas.drawText("EMITENTE: " + emit, x, y, paint_text);
				
				y = y + size_text;
				canvas.drawText("CNPJ: " + emit_cnpj, x, y, paint_text);
				
				y = y + size_text;
				canvas.drawText("EMISSÃO: " + qry_nota.getString(qry_nota.getColumnIndex("DT_EMISSAO")) + "  NÚMERO: " + df6.format(qry_nota.getLong(qry_nota.getColumnIndex("NR_DOC"))) + "  SÉRIE: " + df4.format(qry_nota.getFloat(qry_nota.getColumnIndex("NR_SERIE"))), x, y, paint_text);
				
				y = y + size_text;
				canvas.drawText("VALOR TOTAL: " + df.format(qry_nota.getDouble(qry_nota.getColumnIndex("VL_TOTAL_DOCTO"))), x, y, paint_text);
							
				y = y + size_text;
				String dest = qry_nota.getString(qry_nota.getColumnIndex("DEST_RAZAO_SOCIAL"));
				String dest_cnpj = qry_nota.getString(qry_nota.getColumnIndex("DEST_CNPJ"));
				
				canvas.drawText("DESTINATÁRIO: " + dest, x, y, paint_text);
				
				y = y + size_text;
				canvas.drawText("CNPJ: " + dest_cnpj, x, y, paint_text);
		
				// Four empty rows leave room for a handwritten date and signature above the blank
				// line.
				y = y + size_text;
				y = y + size_text;
				y = y + size_text;
				y = y + size_text;
				canvas.drawText("____ / ____ / ________   ___________________________________", centro, y, paint_text_centro);

				y = y + size_text;
				canvas.drawText("Data   /   Assinatura", centro, y, paint_legenda_centro);
				y = y + size_text;
			}
			// A dashed cut line closes every note, whether or not the stub was drawn.
			canvas.drawLine(margen, y, w - margen, y, paint_line_tracadas);
			
			//======Fim Canhoto
			y = y + size_text + 80;
			qry_nota.moveToNext();
		}		
		
		qry_empresa.close();
		qry_nota.close();

		// The used height is rounded up to the next multiple of 64 strictly above y. For example,
		// y = 1000 gives 16 * 64 = 1024, and y = 1024 gives 1088.
		h = ((y / 64) );
		h = (h+1) * 64;
		
		// The tall bitmap is drawn onto a canvas of the rounded height, so everything below that
		// height is cut off.
		Bitmap bmp_final = Bitmap.createBitmap(bmp.getWidth(), h, Bitmap.Config.ARGB_8888);
		Canvas canvas_final = new Canvas(bmp_final);
		canvas_final.drawBitmap(bmp, 0, 0, paint_line);
		
		// Only the cropped copy is kept as the report result.
		bitmapRelatorio = bmp_final;
		
		load.cancel();
	}
	
}
