/*
 * Renders one or more bank payment slips (boletos) into a single bitmap that the parent report
 * class exposes through bitmapRelatorio. geraRelatorio reads rows either from BOL_DADOS in the
 * user database, when origem is "ATT", or from the boleto table for one order id. It then draws
 * each row as a panel placed side by side across a wide landscape canvas: header, labelled field
 * grid, payer lines and barcode. In ATT mode it also draws a back-side card, rotates it and pastes
 * it next to each panel. At the end the whole canvas is turned a quarter turn by rotateBitmap and
 * cropped, so the panels stack down a strip as wide as the paper.
 */
package bee.mobile.form.relatorio;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;

import bee.mobile.form.relatorio.heranca.HerancaRelatorio;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeBoletoUtil;
import bee.mobile.utils.BeeCodigoBarra;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.number.UtilNumber;

import java.util.ArrayList;

public class Boletos extends HerancaRelatorio{
	
	/**
	 * Ids to print: boleto ids in ATT mode, all of them used; on the order path only the first
	 * element is read, as an order id.
	 */
	private ArrayList<Integer> pedidos;
	/**
	 * Selects the data source; null or any value other than "ATT" takes the order path.
	 */
	private String origem;
	
	/**
	 * Keeps a reference to the caller's list rather than a copy, so later changes to it show up in
	 * geraRelatorio.
	 */
	public Boletos(Context pCnt, xConfig pCfg, int pType, ArrayList<Integer> pedidos, String origem) {
		super(pCnt, pCfg, pType);
		this.pedidos = pedidos;
		this.origem = origem;
	}

	@Override
	public void geraRelatorio(){
		// Declared outside the try so the finally block can cancel the loading indicator whether
		// drawing succeeds or throws.
		BeeLoading loading = null;
		try {
			loading = new BeeLoading(BeeUtils.getObj().cnt, "Gerando boletos ...");
			loading.handleMsg.start();
			
			Cursor cursor = null;
			int tamanhoRel = 0;
			boolean isAtt = false;
			
			if(origem != null)
				isAtt = origem.equals("ATT");
			
			if(isAtt){
				// Joins the ids into an SQL list: for [7, 12] the loop yields "7,12," and the
				// substring below drops the trailing comma, giving "7,12". An empty list leaves ""
				// and substring(0, -1) throws, which the catch at the end absorbs.
				String idBol = "";
				for (Integer idBoleto : this.pedidos)
					idBol += idBoleto+",";
				
				idBol = idBol.substring(0, idBol.length()-1);
				// If the table is missing, cursor stays null, getCount below throws, and
				// bitmapRelatorio keeps whatever value it held before.
				if(BeeUtils.tabelaExiste(BeeDB.getDB3_user(), "BOL_DADOS"))
					cursor = BeeUtils.getCursor("select * from BOL_DADOS b where b.ID_BOLETO in ("+idBol+")", BeeDB.getDB3_user());
			} else {
				cursor = BeeUtils.getCursor("select * from boleto b where b.id_pedido = " + String.valueOf(this.pedidos.get(0)), BeeDB.getDB3());
			}
			
			// One-based panel index; every horizontal offset in the loop is derived from it.
			int pos = 1;
			int inicioBol = 0;
			// Horizontal shift added to each panel in ATT mode; the same amount is subtracted
			// again when the final height is computed.
			int deslocAtt = 1137;
			int larg = 0;
			// Extra gap past the panel's right edge, where the order-path cut line and the payer
			// underline end.
			int larg_corte = 50;
			int margemDestra = 10;
			int termoBol = 0;
			
			tamanhoRel = cursor.getCount();
			margen = 10;
			y = margen;
			// The canvas is drawn landscape, with the paper width as its height, so that after the
			// 90-degree turn at the end the paper width becomes the output width.
			h = getWidthPapel();
			
			// Canvas width for n rows: in ATT mode with 3 rows, 3*2438+1137+100 = 8551; on the
			// order path with h = 500, (1000+150+150)*3 = 3900.
			if(isAtt){
				w = tamanhoRel*2438+deslocAtt+100;
			} else {
				w = ((h*2)+150+150)*tamanhoRel;
			}
			
			// Horizontal pitch of one panel: with h = 500 this is 1150, and in ATT mode 1150+1137
			// = 2287.
			larg = (h*2)+150;
			
			if(isAtt)
				larg += deslocAtt;
			
			Paint paintTextBold = new Paint(Color.BLACK);
			paintTextBold.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
			paintTextBold.setTextAlign(Align.LEFT);
			paintTextBold.setTextSize(this.size_text);
			
			Paint paintTextVal = new Paint(Color.BLACK);
			paintTextVal.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
			paintTextVal.setTextAlign(Align.LEFT);
			paintTextVal.setTextSize(this.size_text+5);
			
			Paint paintTextRight = new Paint(Color.BLACK);
			paintTextRight.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
			paintTextRight.setTextAlign(Align.RIGHT);
			paintTextRight.setTextSize(this.size_text);
			
			Paint paintTextCenter = new Paint(Color.BLACK);
			paintTextCenter.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
			paintTextCenter.setTextAlign(Align.CENTER);
			paintTextCenter.setTextSize(this.size_text);
			
			Paint paintText = new Paint(Color.BLACK);
			paintText.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
			paintText.setTextAlign(Align.LEFT);
			paintText.setTextSize(this.size_text+2);
			
			Paint paintTextRightVerso = new Paint(Color.BLACK);
			paintTextRightVerso.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
			paintTextRightVerso.setTextAlign(Align.RIGHT);
			paintTextRightVerso.setTextSize(this.size_text);
			
			Paint paintTextMini = new Paint(Color.BLACK);
			paintTextMini.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
			paintTextMini.setTextAlign(Align.LEFT);
			paintTextMini.setTextSize(this.size_text_mini+3);
			
			Paint paintTextBoldVerso = new Paint(Color.BLACK);
			paintTextBoldVerso.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
			paintTextBoldVerso.setTextAlign(Align.LEFT);
			paintTextBoldVerso.setTextSize(this.size_text+2);
			
			Paint paintTextRightBoldVerso = new Paint(Color.BLACK);
			paintTextRightBoldVerso.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
			paintTextRightBoldVerso.setTextAlign(Align.RIGHT);
			paintTextRightBoldVerso.setTextSize(this.size_text+2);
			
			Paint paintTextCenterVerso = new Paint(Color.BLACK);
			paintTextCenterVerso.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
			paintTextCenterVerso.setTextAlign(Align.CENTER);
			paintTextCenterVerso.setTextSize(this.size_text+2);
			
			Paint paintLine = new Paint(Color.RED);
			paintLine.setStyle(Style.STROKE);
			paintLine.setStrokeWidth(1);
			
			Paint paintLine2 = new Paint(Color.RED);
			paintLine2.setStyle(Style.STROKE);
			paintLine2.setStrokeWidth(3);
			
			Paint paintLine3 = new Paint(Color.RED);
			paintLine3.setStyle(Style.STROKE);
			paintLine3.setStrokeWidth(8);
			
			// One bitmap holds all panels; its size was fixed above from the row count, so panels
			// beyond that count would fall off the canvas.
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); 
	        
	        Canvas canvas = new Canvas(bitmap);
	        canvas.drawColor(Color.WHITE);
	        
	        // Draws one panel per row, starting at the cursor's current position and advancing at
	        // the end of each pass.
	        while(cursor.isAfterLast() == false){
	        	/* Margem entre as paginas de boleto */
	        	inicioBol = larg*pos;
	        	// Trace with larg = 1150: pos 1 gives inicioBol 1150 and margen 10; pos 2 gives
	        	// inicioBol 2300 and margen 1150+80 = 1230. Each panel spans margen to
	        	// inicioBol-margemDestra.
	        	margen = larg*(pos-1)+(pos>1?80:10);
	        	
	        	
	        	/* Se for rel de att deslocar o inicio */
	        	if(isAtt){
	        		// The ATT layout overrides the margin with the fixed shift: with larg = 2287,
	        		// pos 1 starts at 1137 and pos 2 at 2287+1137 = 3424.
	        		inicioBol = larg*pos;
	        		margen = larg*(pos-1)+deslocAtt;
	        	}
	        	
	        	int desloTopo = 10;
	        	termoBol = 150;
	        	
				// y restarts at the top for each panel. Each field band then adds size_text+25;
				// labels sit at y-20, values at y-5, and the vertical dividers run from y-40 to y.
				y = desloTopo;
				canvas.drawLine(margen, y, inicioBol+termoBol, y, paintLine);
				
				/* Nº banco/cod barras */
				y += this.size_text+20;
				if(isAtt){
					// The ATT table stores the bank name directly, while the order table has only
					// ID_BANCO, which BeeBoletoUtil maps to a name.
					canvas.drawText(BeeUtils.getCursorStr(cursor, "NM_BANCO"), margen, y-10, paintTextBold);
				} else {
					canvas.drawText(BeeBoletoUtil.getBancoString(BeeUtils.getCursorInt(cursor, "ID_BANCO")), margen, y-10, paintTextBold);
				}
				canvas.drawLine(margen+300, y-35, margen+300, y, paintLine);
				if(isAtt){
					// ATT pads ID_BANCO to three characters with "0" and appends the literal "-X";
					// the order path pads DS_CDBANCO_DV instead.
					canvas.drawText(BeeUtils.lpad(BeeUtils.getCursorStr(cursor, "ID_BANCO"), "0", 3)+"-X", margen+350, y-10, paintTextBold);
				} else {
					canvas.drawText(BeeUtils.lpad(BeeUtils.getCursorStr(cursor, "DS_CDBANCO_DV"), "0", 3), margen+350, y-10, paintTextBold);
				}
				canvas.drawLine(margen+500, y-35, margen+500, y, paintLine);
				
				/* Linha Digitavel */
				canvas.drawText(BeeUtils.getCursorStr(cursor, "DS_BARR"), margen+550, y-10, paintTextVal);
				canvas.drawLine(margen, y, inicioBol-margemDestra, y, paintLine);
				
				/* Bloco Local Pagto/Vencimento */				
				y += this.size_text+25;
				canvas.drawText("Local de Pagamento", margen, y-20, paintTextBold);
				canvas.drawText(BeeUtils.getCursorStr(cursor, "DS_LOCAL_PAGAMENTO"), margen+10, y-5, paintText);
				
				// The divider at margen+850 splits each band; the right-hand value is
				// right-aligned against the panel edge inicioBol-margemDestra.
				canvas.drawLine(margen+850, y-40, margen+850, y, paintLine);
				canvas.drawText("Vencimento", margen+860, y-20, paintTextBold);
				// The same pattern repeats for every right-hand value: ATT rows use the larger
				// bold right-aligned paint, order rows the normal one.
				if(isAtt){
					canvas.drawText(BeeUtils.getCursorStr(cursor, "DT_DATAVENC"), inicioBol-margemDestra, y-5, paintTextRightBoldVerso);
				} else {
					canvas.drawText(BeeUtils.getCursorStr(cursor, "DT_DATAVENC"), inicioBol-margemDestra, y-5, paintTextRightVerso);
				}
				canvas.drawLine(margen, y, inicioBol-margemDestra, y, paintLine);
				
				/* Bloco Cedente/Agencia Codigo Cedente */
				y += this.size_text+25;
				canvas.drawText("Cedente", margen, y-20, paintTextBold);
				if(isAtt){
					canvas.drawText(BeeUtils.getCursorStr(cursor, "DS_CEDENTE"), margen+10, y-5, paintTextBoldVerso);
				} else {
					canvas.drawText(BeeUtils.getCursorStr(cursor, "DS_CEDENTE"), margen+10, y-5, paintTextMini);
				}
				
				canvas.drawLine(margen+850, y-40, margen+850, y, paintLine);
				canvas.drawText("Agencia/Código Cedente", margen+860, y-20, paintTextBold);
				if(isAtt){
					canvas.drawText(BeeUtils.getCursorStr(cursor, "NR_AGNCIA_CODB"), inicioBol-margemDestra, y-5, paintTextRightBoldVerso);
				} else {
					canvas.drawText(BeeUtils.getCursorStr(cursor, "NR_AGNCIA_CODB"), inicioBol-margemDestra, y-5, paintTextRightVerso);
				}
				canvas.drawLine(margen, y, inicioBol-margemDestra, y, paintLine);
				
				/* Bloco Data Doc/Nº doc/Especie/Aceite/Dta process/Cart/Nosso numero */
				y += this.size_text+25;
				canvas.drawText("Data Documento", margen, y-20, paintTextBold);
				canvas.drawText(BeeUtils.getCursorStr(cursor, "DT_DATADOC"), margen+5, y-5, paintText);
				
				canvas.drawLine(margen+150, y-40, margen+150, y, paintLine);
				canvas.drawText("Número Documento", margen+155, y-20, paintTextBold);
				canvas.drawText(BeeUtils.getCursorStr(cursor, "NR_DOCUMENTO"), margen+160, y-5, paintText);
				
				canvas.drawLine(margen+320, y-40, margen+320, y, paintLine);
				canvas.drawText("Espécie Documento", margen+325, y-20, paintTextBold);
				// Only the ATT table has a document-type column; order rows print a dash.
				if(isAtt){
					canvas.drawText(BeeUtils.getCursorStr(cursor, "DS_ESP_DOCUMENTO"), margen+330, y-5, paintText);
				} else {
					canvas.drawText("-", margen+330, y-5, paintText);
				}
				canvas.drawLine(margen+500, y-40, margen+500, y, paintLine);
				canvas.drawText("Aceite", margen+505, y-20, paintTextBold);
				canvas.drawText("Não", margen+510, y-5, paintText);
				
				canvas.drawLine(margen+600, y-40, margen+600, y, paintLine);
				canvas.drawText("Data Processamento", margen+605, y-20, paintTextBold);
				canvas.drawText(BeeUtils.getCursorStr(cursor, "DT_DATAPROC"), margen+610, y-5, paintText);
				
				canvas.drawLine(margen+850, y-40, margen+850, y, paintLine);
				canvas.drawText("Cart./Nosso Número", margen+860, y-20, paintTextBold);
				if(isAtt){
					canvas.drawText(BeeUtils.getCursorStr(cursor, "NR_NOSSONR_CB"), inicioBol-margemDestra, y-5, paintTextRightBoldVerso);
				} else {
					canvas.drawText(BeeUtils.getCursorStr(cursor, "NR_NOSSONR_CB"), inicioBol-margemDestra, y-5, paintTextRightVerso);
				}
				canvas.drawLine(margen, y, inicioBol-margemDestra, y, paintLine);
				
				/* Bloco Uso Banco/CIP/Carteira/Especie moeda/Quantidade/Valor */	
				y += this.size_text+25;
				
				// Bank-use, CIP, quantity and value cells are drawn with empty strings, so only
				// their labels and dividers appear.
				canvas.drawText("Uso do Banco", margen, y-20, paintTextBold);
				canvas.drawText("", margen+5, y-5, paintText);
				canvas.drawLine(margen+115, y-40, margen+115, y, paintLine);
				canvas.drawText("CIP", margen+120, y-20, paintTextBold);
				canvas.drawText("", margen+120, y-5, paintText);
				canvas.drawLine(margen+150, y-40, margen+150, y, paintLine);
				canvas.drawText("Carteira", margen+155, y-20, paintTextBold);
				canvas.drawText(BeeUtils.getCursorStr(cursor, "NR_CARTEIRA"), margen+160, y-5, paintText);
				
				canvas.drawLine(margen+260, y-40, margen+260, y, paintLine);
				canvas.drawText("Especie Moeda", margen+265, y-20, paintTextBold);
				canvas.drawText(BeeUtils.getCursorStr(cursor, "DS_ESPECIE"), margen+270, y-5, paintText);
				
				canvas.drawLine(margen+440, y-40, margen+440, y, paintLine);
				canvas.drawText("Quantidade", margen+445, y-20, paintTextBold);
				canvas.drawText("", margen+450, y-5, paintText);
				
				canvas.drawLine(margen+640, y-40, margen+640, y, paintLine);
				canvas.drawText("Valor", margen+645, y-20, paintTextBold);
				canvas.drawText("", margen+650, y-5, paintText);
				
				canvas.drawLine(margen+850, y-40, margen+850, y, paintLine);
				canvas.drawText("1(=)Valor do Documento", margen+860, y-20, paintTextBold);
				if(isAtt){
					// VL_DOCUMENTO is read as a float and formatted with two decimals by
					// UtilNumber.
					canvas.drawText(UtilNumber.doubleToString(BeeUtils.getCursorFloat(cursor, "VL_DOCUMENTO").floatValue(), 2), inicioBol-margemDestra, y-5, paintTextRightBoldVerso);
				} else {
					canvas.drawText(UtilNumber.doubleToString(BeeUtils.getCursorFloat(cursor, "VL_DOCUMENTO").floatValue(), 2), inicioBol-margemDestra, y-5, paintTextRightVerso);
				}
				canvas.drawLine(margen, y, inicioBol-margemDestra, y, paintLine);
				
				/* Bloco Instrução/Dedução/Desconto/Valor Cobrado */
				y += this.size_text+25;
				
				// The five instruction lines fill the left side of five bands. Their dividers
				// (from margen+850 rightward) underline only the amount column, leaving the
				// instruction text unboxed until the full-width line after the fifth band.
				canvas.drawText(BeeUtils.getCursorStr(cursor, "DS_INSTRUCAO01"), margen, y-15, paintTextBold);
				canvas.drawLine(margen+850, y-40, margen+850, y, paintLine);
				canvas.drawText("2(-)Desc./Abatimento", margen+860, y-20, paintTextBold);
				if(isAtt){
					canvas.drawText(UtilNumber.doubleToString(BeeUtils.getCursorFloat(cursor, "VL_DESCONTO").floatValue(), 2), inicioBol-margemDestra, y-5, paintTextRightBoldVerso);
				} else {
					canvas.drawText(UtilNumber.doubleToString(BeeUtils.getCursorFloat(cursor, "VL_DESCONTO").floatValue(), 2), inicioBol-margemDestra, y-5, paintTextRightVerso);
				}
				canvas.drawLine(margen+850, y, inicioBol-margemDestra, y, paintLine);
				
				y += this.size_text+25;
				canvas.drawText(BeeUtils.getCursorStr(cursor, "DS_INSTRUCAO02"), margen, y-15, paintTextBold);
				canvas.drawLine(margen+850, y-40, margen+850, y, paintLine);
				canvas.drawText("3(-)Outras Deduções", margen+860, y-20, paintTextBold);
				canvas.drawText("", inicioBol-margemDestra, y-5, paintTextRightVerso);
				canvas.drawLine(margen+850, y, inicioBol-margemDestra, y, paintLine);
				
				y += this.size_text+25;
				canvas.drawText(BeeUtils.getCursorStr(cursor, "DS_INSTRUCAO03"), margen, y-15, paintTextBold);
				
				canvas.drawLine(margen+850, y-40, margen+850, y, paintLine);
				canvas.drawText("4(+)Mora/Multa", margen+860, y-20, paintTextBold);
				if(isAtt){
					canvas.drawText(UtilNumber.doubleToString(BeeUtils.getCursorFloat(cursor, "VL_ACRESCIMO").floatValue(), 2), inicioBol-margemDestra, y-5, paintTextRightBoldVerso);
				} else {
					canvas.drawText(UtilNumber.doubleToString(BeeUtils.getCursorFloat(cursor, "VL_ACRESCIMO").floatValue(), 2), inicioBol-margemDestra, y-5, paintTextRightVerso);
				}
				canvas.drawLine(margen+850, y, inicioBol-margemDestra, y, paintLine);
				
				y += this.size_text+25;
				canvas.drawText(BeeUtils.getCursorStr(cursor, "DS_INSTRUCAO04"), margen, y-15, paintTextBold);
				
				canvas.drawLine(margen+850, y-40, margen+850, y, paintLine);
				canvas.drawText("5(+)Outros Acréscimos", margen+860, y-20, paintTextBold);
				canvas.drawText("", inicioBol-margemDestra, y-5, paintTextRightVerso);
				canvas.drawLine(margen+850, y, inicioBol-margemDestra, y, paintLine);
				
				y += this.size_text+25;
				canvas.drawText(BeeUtils.getCursorStr(cursor, "DS_INSTRUCAO05"), margen, y-15, paintTextBold);
				
				canvas.drawLine(margen+850, y-40, margen+850, y, paintLine);
				canvas.drawText("6(=)Valor Cobrado", margen+860, y-20, paintTextBold);
				if(isAtt){
					canvas.drawText(UtilNumber.doubleToString(BeeUtils.getCursorFloat(cursor, "VL_LIQUIDO").floatValue(), 2), inicioBol-margemDestra, y-5, paintTextRightBoldVerso);
				} else {
					canvas.drawText(UtilNumber.doubleToString(BeeUtils.getCursorFloat(cursor, "VL_LIQUIDO").floatValue(), 2), inicioBol-margemDestra, y-5, paintTextRightVerso);
				}
				canvas.drawLine(margen, y, inicioBol-margemDestra, y, paintLine);
				
				/* Bloco SACADO */
				y += this.size_text+3;
				canvas.drawText(BeeUtils.getCursorStr(cursor, "DS_SACADO01"), margen, y, paintTextBold);
				y += this.size_text+3;
				canvas.drawText(BeeUtils.getCursorStr(cursor, "DS_SACADO02"), margen, y, paintTextBold);
				y += this.size_text+3;
				canvas.drawText(BeeUtils.getCursorStr(cursor, "DS_SACADO03"), margen, y, paintTextBold);
				y += this.size_text+3;
				canvas.drawText(BeeUtils.getCursorStr(cursor, "DS_SACADO04"), margen, y, paintTextBold);
				y += 2;
				// The underline runs past the panel edge to inicioBol+larg_corte, meeting the
				// order-path cut line.
				canvas.drawLine(margen, y, inicioBol+larg_corte, y, paintLine);
				y += 2;
				
				// Vertical cut line over the full bitmap height: at the panel end in ATT mode,
				// larg_corte further right otherwise.
				if(isAtt)
					canvas.drawLine(inicioBol, 0, inicioBol, bitmap.getHeight(), paintLine);
				else 
					canvas.drawLine(inicioBol+larg_corte, 0, inicioBol+larg_corte, bitmap.getHeight(), paintLine);
				
				
				/* Bloco Autenteicação */
				String cb = "";
				
				// Dots and spaces are removed so only the digits of the code remain.
				cb = BeeUtils.getCursorStr(cursor, "CD_BARRA");
				cb = cb.replace(".", "");
				cb = cb.replace(" ", "");
				
				/* Padrao numero do cod de barras */ 
				if(isAtt && cb.length() == 47){
					String cd1 = cb.substring(0, 4);
					String cd2 = cb.substring(32, 47);
					String cd3 = cb.substring(4, 9);
					String cd4 = cb.substring(10, 20);
					String cd5 = cb.substring(21, 31);
					
					cb = cd1+cd2+cd3+cd4+cd5;
				}
				
				// The barcode is drawn at the current y under the payer block, aligned to the
				// panel's left margin.
				if(cb != null && !cb.equals(""))
					BeeCodigoBarra.codeBar(canvas, cb, y, margen);
				
				// paintTextBold is shared by every band and panel, so it is right-aligned only for
				// this caption and reset to left at once.
				paintTextBold.setTextAlign(Align.RIGHT);
				canvas.drawText("Autenticação Ficha de Compensação", inicioBol-margemDestra, y+this.size_text, paintTextBold);
				paintTextBold.setTextAlign(Align.LEFT);
				
				int inicioLinhaVerso = 0;
				getWidthPapel();
				
				
				if(isAtt){
					// The back-side card is square, paper width+400 on both sides, so the -90 turn
					// in rotateBitmap needs no width/height swap.
					Bitmap bitmapVerso = Bitmap.createBitmap(getWidthPapel()+400, getWidthPapel()+400, Bitmap.Config.ARGB_8888);
					Canvas canvasVerso = new Canvas(bitmapVerso); 
					canvasVerso.drawColor(Color.WHITE);
					
					// Card content sits at fixed offsets: a dashed rule at 185, text rows from 365
					// in steps of 30, a thick rule at +395, the display name at +420 and a closing
					// dashed rule at +595.
					inicioLinhaVerso = 185;
						
					canvasVerso.drawText("--------------------------------------------------------------------------------------------------", 0, inicioLinhaVerso, paintTextBoldVerso);
					inicioLinhaVerso = 365;
					
					
					canvasVerso.drawText("Banco: "+BeeUtils.getCursorStr(cursor, "NM_BANCO"), 15, inicioLinhaVerso, paintTextBoldVerso);
					canvasVerso.drawText("Vencimento "+BeeUtils.getCursorStr(cursor, "DT_DATAVENC"), 15, inicioLinhaVerso+30, paintTextBoldVerso);
					canvasVerso.drawText("Valor: "+UtilNumber.doubleToString(BeeUtils.getCursorFloat(cursor, "VL_LIQUIDO").floatValue(), 2), 15, inicioLinhaVerso+60, paintTextBoldVerso);
					canvasVerso.drawText("CC: "+BeeUtils.getCursorStr(cursor, "NR_CONTACORRENTE")+" AG: "+BeeUtils.getCursorStr(cursor, "NR_AGENCIA"), getWidthPapel()-15, inicioLinhaVerso, paintTextRightBoldVerso);
					canvasVerso.drawText("Nosso Número: "+BeeUtils.getCursorStr(cursor, "NR_NOSSONR_CB"), getWidthPapel()-15, inicioLinhaVerso+30, paintTextRightBoldVerso);
					canvasVerso.drawLine(50, inicioLinhaVerso+395, getWidthPapel()-50, inicioLinhaVerso+395, paintLine2);
	
					if(BeeUtils.getCursorStr(cursor, "NM_EXIBICAO") != null){
						// Display names longer than 52 characters are cut to their first 52 so the
						// centred text stays on the card.
						if(BeeUtils.getCursorStr(cursor, "NM_EXIBICAO").length() > 52){
							canvasVerso.drawText(BeeUtils.getCursorStr(cursor, "NM_EXIBICAO").substring(0, 52), getWidthPapel()/2, inicioLinhaVerso+420, paintTextCenterVerso);
						} else {
							canvasVerso.drawText(BeeUtils.getCursorStr(cursor, "NM_EXIBICAO"), getWidthPapel()/2, inicioLinhaVerso+420, paintTextCenterVerso);
						}
					}
					canvasVerso.drawText("--------------------------------------------------------------------------------------------------", 0, inicioLinhaVerso+595, paintTextBoldVerso);
					
					// Pasted at x = 2438*pos+(pos-1)*2, so pos 1 lands at 2438 and pos 2 at 4878.
					// y = -400 pushes the card's top 400 pixels off the canvas.
					canvas.drawBitmap(rotateBitmap(bitmapVerso, -90), 2438*pos+(pos-1)*2, -400, null);
				}
	        	// pos must advance with the cursor, because every offset in the next pass is
	        	// derived from it.
	        	pos++;
	        	cursor.moveToNext();
	        }
	        
	        Bitmap bitmapFinal;
	        if(isAtt){
	        	// The quarter turn swaps dimensions, so the output is h wide and w tall and the
	        	// panels now run top to bottom.
	        	bitmap = rotateBitmap(bitmap, 90);
	        	// ATT output height is w-1137-70 (7344 for 3 rows). The image is drawn 1107 pixels
	        	// higher, so the leading shift band above the first panel is cut off.
	        	int alturaAtt = w - deslocAtt - 70;
	        	int pularCupom = -1107;
	        	bitmapFinal = Bitmap.createBitmap(getWidthPapel(), alturaAtt, Bitmap.Config.ARGB_8888); 
		        Canvas canvasRot = new Canvas(bitmapFinal);
		        canvasRot.drawBitmap(bitmap, 0, pularCupom, paintLine);
	        } else {
	        	bitmap = rotateBitmap(bitmap, 90);
	        	// The height trims (n-1)*150 off the end: with h = 500 and 3 rows, 3900-300 =
	        	// 3600.
	        	int heightBtm = ((h*2)+150+150)*tamanhoRel;
	        	heightBtm -= (tamanhoRel-1)*150;
	        	bitmapFinal = Bitmap.createBitmap(bitmap.getWidth(), heightBtm, Bitmap.Config.ARGB_8888); 
		        Canvas canvasRot = new Canvas(bitmapFinal);
	        	canvasRot.drawBitmap(bitmap, 0, 0, paintLine);
	        }
	        // The parent class reads the result from this field; on any exception above it is left
	        // untouched.
	        bitmapRelatorio = bitmapFinal;

		}catch(Exception e){
			// Failures are only printed; the caller gets no error and the finally block still
			// closes the loading indicator.
			System.out.println(e.getMessage());
		}finally{
			if(loading != null)
				loading.cancel();	
		}
	}
	
	/**
	 * Returns a new bitmap holding bmp rotated by angle degrees about its centre. Only 90 and 270
	 * swap width and height; any other angle keeps the source size, and corners that rotate
	 * outside that frame are clipped.
	 */
	private Bitmap rotateBitmap(Bitmap bmp, int angle){
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		
		if(angle == 90 || angle == 270){
			h = bmp.getWidth();
			w = bmp.getHeight();
		}
		
		Bitmap bitmap = Bitmap.createBitmap(w, h, bmp.getConfig()); 
        Canvas canvas = new Canvas(bitmap);
        
        Rect dst    = new Rect(0, 0, w, h);
        Matrix matrix = new Matrix();
        float px = dst.exactCenterX();
        float py = dst.exactCenterY();
        // Moves the source centre to the origin (integer halves), rotates about it, then moves it
        // to the centre of the destination, so the rotated image fills the new frame.
        matrix.postTranslate((int)(-(bmp.getWidth()/2)), (int)(-(bmp.getHeight()/2)));       
        matrix.postRotate(angle);                   // selected angle
        matrix.postTranslate(px, py);               // center it
        canvas.drawBitmap(bmp, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));            
        matrix.reset();
        
        return bitmap;
	}
}
