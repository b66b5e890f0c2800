/*
 * Draws one order, chosen by the pedido field, as a tall receipt bitmap. The receipt holds a
 * company header, customer block, item table, totals, observations, payment details and a
 * signature line. The caller sets the order number with setPedido and then calls geraRelatorio.
 * That method reads the order, company, customer and item rows from the two BeeDB databases and
 * draws each block downward by advancing the inherited y position. The finished image goes into
 * the inherited bitmapRelatorio field, which is null when the order is not found. OPCAOSELECIONADA
 * values 3 and 4 change the item filter, the quantity column and the totals.
 */
package bee.mobile.form.relatorio;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Typeface;

import bee.mobile.form.relatorio.heranca.HerancaRelatorio;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeUtils;

import java.text.DecimalFormat;

public class PedidoRussia extends HerancaRelatorio {

	/**
	 * Order number that geraRelatorio looks up; it stays 0 until setPedido is called.
	 */
	private int pedido;
	
	/**
	 * Hands context, configuration and paper width to the report base class; no order is selected
	 * yet.
	 */
	public PedidoRussia(Context _context, xConfig _xconfig,int _largura){
		super(_context, _xconfig,_largura);
	}
	
	public int getPedido() {
		return pedido;
	}


	public void setPedido(int pedido) {
		this.pedido = pedido;
	}


	/**
	 * Each block first adds to y and then draws at the new baseline, so moving a block shifts
	 * everything below it. The loading indicator started here is cancelled on both the early
	 * return and the normal end.
	 */
	@Override
	public void geraRelatorio() {

	BeeLoading beeLoading = new BeeLoading(context,"Gerando relatório...");
	beeLoading.handleMsg.start();
		
	// The 20-pixel margin is also the starting x and y, and centro, half the width, is the anchor
	// for every centred line.
	margen = 20;
	x		= margen;
	y		= margen;
	w		= getWidthPapel();
	// The working height is ten times the width plus, for each item, four text lines and one line
	// per 45 characters of its description texts, so a long order is not clipped.
	Cursor cursorAltura = BeeDB.getDB3().rawQuery("select count(*) * 4 + coalesce(sum((length(coalesce(ESPECIAL, '')) + length(coalesce(DESCRICAOGRADE, '')) + length(coalesce(DESCRICAO, ''))) / 45), 0) from PEDIDOITEM where pedido = ?", new String[]{String.valueOf(pedido)});
	// An aggregate query without GROUP BY always yields one row, so moveToFirst succeeds even when
	// the order has no items (count 0, sum coalesced to 0).
	cursorAltura.moveToFirst();
	// For example, if w were 576, size_text 20 and the query returned 10, the first canvas would
	// be 5760 + 200 = 5960 pixels tall; it is cropped at the end.
	h		= w * 10 + cursorAltura.getInt(0) * size_text;
	cursorAltura.close();
	centro  = w/2;
	
	
	// Pads codes to five digits, so code 42 prints as 00042.
	DecimalFormat df5 = new DecimalFormat("00000");
	
	Paint p_underline = new Paint(Color.BLACK);
	p_underline.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD));
	p_underline.setTextAlign(Align.CENTER);
	p_underline.setTextSize((int)(size_text * 1.1));
	
	Paint p = new Paint(Color.BLACK);
	p.setTypeface(Typeface.create(Typeface.SANS_SERIF,0));
	p.setTextSize(size_text);
	
	Paint p_centro = new Paint(Color.BLACK);
	p_centro.setTypeface(Typeface.create(Typeface.SANS_SERIF,0));
	p_centro.setTextAlign(Paint.Align.CENTER);
	p_centro.setTextSize(size_text);
	
	Paint p_mini = new Paint(Color.BLACK);
	p_mini.setTypeface(Typeface.create(Typeface.SANS_SERIF,0));
	p_mini.setTextAlign(Paint.Align.CENTER);
	p_mini.setTextSize(size_text_mini);
	
	Paint p_direita = new Paint(Color.BLACK);
	p_direita.setTypeface(Typeface.create(Typeface.SANS_SERIF,0));
	p_direita.setTextAlign(Align.RIGHT);
	p_direita.setTextSize(size_text);
	
	Paint p_total_vl = new Paint(Color.BLACK);
	p_total_vl.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD));
	p_total_vl.setTextAlign(Align.RIGHT);
	p_total_vl.setTextSize(size_text);
	
	Paint p_negrito = new Paint(Color.BLACK);
	p_negrito.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD));
	p_negrito.setTextSize(size_text);

	Paint p_obs_legendas = new Paint(Color.BLACK);
	p_obs_legendas.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.NORMAL));
	p_obs_legendas.setTextSize(size_legend);
	
	Paint p_negrito2 = new Paint(Color.BLACK);
	p_negrito2.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD));
	p_negrito2.setTextSize(size_legend);
	
	Paint p_center = new Paint(Color.BLACK);
	p_center.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD));
	p_center.setTextAlign(Paint.Align.CENTER);
	p_center.setTextSize(size_text);
	
	/*Linha Vermelha separando*/
	Paint p_line = new Paint(Color.RED);
	p_line.setStyle(Style.STROKE);
	p_line.setStrokeWidth(1);
	
	//CRIA UM NOVO BACKGROUND
	Bitmap b = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(b);
	// The oversized bitmap is filled white because it starts fully transparent.
	canvas.drawColor(Color.WHITE);
	
		//IMAGEM LOGO===================================================================================================================
		empresaLogo = getEmpresaLogo();
		// The logo is centred at the current y, and y then moves past its height plus one text
		// line; without a logo the header starts at the margin.
		if(empresaLogo!=null){
			canvas.drawBitmap(empresaLogo, centro-(empresaLogo.getWidth()/2), y, p_line);
			y += size_text+empresaLogo.getHeight();
	
		}
		//ADQUIRE O CURSOR
	SQLiteDatabase db3_user = BeeDB.getDB3_user();
	SQLiteDatabase db3 = BeeDB.getDB3();
	
	// The company row comes from the user database by xconfig.idEmpresa, and the order row comes
	// from the main database.
	Cursor cursor_empresa = db3_user.rawQuery("select * from empresa_cad where id_empresa = "+xconfig.idEmpresa, null);
	Cursor cursor = db3.rawQuery("select * from PEDIDO where pedido="+pedido, null);
	cursor_empresa.moveToFirst();
	cursor.moveToFirst();
	
	// A missing order leaves bitmapRelatorio null, closes both cursors and the indicator, and
	// returns, so callers must handle a null bitmap.
	if(cursor.getCount()==0){
		bitmapRelatorio = null;
		cursor_empresa.close();
		cursor.close();
		beeLoading.cancel();
		return;
	}
	
	// Kept for the observations block drawn after the totals.
	String obs = BeeUtils.getCursorStr(cursor, "OBSV1");
	
	
	//VERIFICAR O TIPO DE ORÇAMENTO
	int ORCR_OPCAOSELECIONADA = cursor.getInt(cursor.getColumnIndex("OPCAOSELECIONADA"));//3 = DEVOLUÇÃO, 4 = TROCA
		canvas.drawLine(margen, y, w-margen, y, p_line);
	y += size_text + 10;
	
	canvas.drawText(cursor_empresa.getString(cursor_empresa.getColumnIndex("NM_RAZAO_SOCIAL")), centro, y, p_underline);
	y += size_text;
	canvas.drawText("CNPJ:"+cursor_empresa.getString(cursor_empresa.getColumnIndex("CPF_CNPJ"))+" IE:"+cursor_empresa.getString(cursor_empresa.getColumnIndex("RG_IE")),centro, y, p_center);
	y += size_text;
	canvas.drawText(cursor_empresa.getString(cursor_empresa.getColumnIndex("DS_ENDERECO"))+" "+cursor_empresa.getString(cursor_empresa.getColumnIndex("DS_ENDERECO_NUMERO"))+" "+cursor_empresa.getString(cursor_empresa.getColumnIndex("DS_BAIRRO")), centro, y, p_center);
	y += size_text;
	canvas.drawText(cursor_empresa.getString(cursor_empresa.getColumnIndex("ID_CEP_PESSOA"))+" - "+cursor_empresa.getString(cursor_empresa.getColumnIndex("NM_CIDADE"))+" - "+cursor_empresa.getString(cursor_empresa.getColumnIndex("FL_UF")), centro, y, p_center);
	// The imported-document line, and its y step, appear only when ID_PEDIDO_EXT is neither null
	// nor empty.
	if(cursor.getString(cursor.getColumnIndex("ID_PEDIDO_EXT"))!=null && !cursor.getString(cursor.getColumnIndex("ID_PEDIDO_EXT")).equals("")){
		y += size_text;
		canvas.drawText("Nº DOC: "+cursor.getString(cursor.getColumnIndex("ID_PEDIDO_EXT"))+" - DOCUMENTO IMPORTADO", centro, y, p_center);
	}
	
	
	// The customer is looked up first in the user database. If no row is found, the main database
	// is queried instead, with aliases IE, CGC, NOMECIDADE, FONE1, FONE2 and an empty FONE3, so
	// the column names read below work for either source.
	Cursor cursorCliente = BeeUtils.getCursor("select * from CLIENTES where codigo="+cursor.getString(cursor.getColumnIndex("CLIENTE")),db3_user);
	if(cursorCliente.getCount()==0){
		cursorCliente.close();
		cursorCliente = BeeUtils.getCursor(" select c.*"+
		       "       ,c.IERG as IE"+
		       "        ,coalesce(c.CNPJ,c.CPF) as CGC"+
		       "        ,c.CIDADE as NOMECIDADE"+
		       "        ,c.TELEFONE as FONE1"+
		       "        ,c.CELULAR as FONE2"+
		       "        ,'' as FONE3"+
		"  from CLIENTES c"+
		"  where c.codigo="+cursor.getString(cursor.getColumnIndex("CLIENTE")),db3);
	}
	
	
	// Stepping size_text - 10 puts each rule 10 pixels closer to the text above than a full line
	// would.
	y += size_text - 10;
	canvas.drawLine(margen, y, w-margen, y, p_line);
	y += size_text;
	canvas.drawText("CLIENTE", centro, y, p_center);
	y += size_text - 10;
	canvas.drawLine(margen, y, w-margen, y, p_line);
	
	y += size_text;
	// TIPO shows TIPOPED unless FLTIPOPED is CSG, which prints CONSIGNADO instead. Option 3
	// appends the DEVOLUÇÃO marker.
	canvas.drawText("CÓD: "+df5.format(cursor.getInt(cursor.getColumnIndex("CLIENTE")))+" - TIPO: "+(!cursor.getString(cursor.getColumnIndex("FLTIPOPED")).equals("CSG")?cursor.getString(cursor.getColumnIndex("TIPOPED")):"CONSIGNADO")+(ORCR_OPCAOSELECIONADA==3?" - DEVOLUÇÃO":""), margen, y, p_negrito);
	y += size_text;
	
	String nomeCliente = BeeUtils.getCursorStr(cursor, "NOME");
	// The name is cut to at most 100 characters; a 130-character name keeps indexes 0 to 99.
	canvas.drawText("NOME: "+nomeCliente.substring(0,nomeCliente.length()>100?100:nomeCliente.length()), margen, y, p_negrito);
	
	y += size_text;
	canvas.drawText("CNPJ/CPF: "+BeeUtils.getCursorStr(cursorCliente, "CGC"), margen,y, p);
	canvas.drawText("IE: "+BeeUtils.getCursorStr(cursorCliente, "IE"),w-margen,y, p_direita);
	
	
	y += size_text;
	String numero = ", "+BeeUtils.getCursorStr(cursorCliente, "NUMERO");
	// The complement part is added only when COMPLEMENTO is non-empty, while the number always
	// gets its ", " prefix.
	String complemento = BeeUtils.getCursorStr(cursorCliente, "COMPLEMENTO").equals("")?"":" - Comp.: "+BeeUtils.getCursorStr(cursorCliente, "COMPLEMENTO");
	canvas.drawText("END.: "+BeeUtils.getCursorStr(cursorCliente, "ENDERECO")+numero+complemento, margen, y, p);
	
	y += size_text;
	canvas.drawText("BAIRRO: "+BeeUtils.getCursorStr(cursorCliente, "BAIRRO")+"  CEP: "+BeeUtils.getCursorStr(cursorCliente, "CEP"), margen,y, p);
	
	y += size_text;
	canvas.drawText("CIDADE: "+BeeUtils.getCursorStr(cursorCliente, "NOMECIDADE")+"  UF: "+BeeUtils.getCursorStr(cursorCliente, "ESTADO"), margen,y, p);
	
	y += size_text;
	
	String fone1 = BeeUtils.getCursorStr(cursorCliente, "FONE1");
	String fone2 = BeeUtils.getCursorStr(cursorCliente, "FONE2");
	String fone3 = BeeUtils.getCursorStr(cursorCliente, "FONE3");
	
	// A null first phone becomes "", so the join below starts from an empty string rather than the
	// text null.
	if(fone1==null  || "".equals(fone1))fone1="";
	
	// Phones are joined with "/" only between non-empty parts. For example, "1111", "" and "2222"
	// give "1111/2222", and three empty phones leave just "FONE: ".
	String fone12=fone1+(!(fone2==null || "".equals(fone2))?((fone1==null || "".equals(fone1))?"":"/")+fone2:"");
	canvas.drawText("FONE: "+fone12+(!(fone3==null || "".equals(fone3))?((fone12==null || "".equals(fone12))?"":"/")+fone3:""),margen, y, p);
			
	y += size_text;
	canvas.drawLine(margen, y, w-margen, y, p_line);
	y += size_text;
	canvas.drawText("PRODUTOS", centro, y, p_center);
	y += size_text - 10;
	canvas.drawLine(margen, y, w-margen, y, p_line);
	y += size_text;
	
	// Quantity, price and total are right-aligned, so their x values are right edges. For example,
	// with w = 576: w - margen = 556, posx_valor = 556 - 166 = 390, posx_qtd = 390 - 117 = 273,
	// and posx_total = 556.
	int posx_codigo=2+margen;
	int posx_desc= posx_codigo + 53;
	
	int posx_valor= (w-margen) - (int)((w-margen)*0.3);
	int posx_qtd= posx_valor- (int)(posx_valor*0.3);
	int posx_total=w-margen;
	// The header spans two lines to match the items, whose numbers are drawn on the line after
	// their last description line.
	canvas.drawText("Cód.", margen, y, p);
	canvas.drawText("Descrição", posx_desc, y, p);
	y += size_text;
	canvas.drawText("Qtde.", posx_qtd, y, p_direita);
	canvas.drawText("Preço", posx_valor, y, p_direita);
	canvas.drawText("Total", posx_total, y, p_direita);
	
	
	y += 7;
	canvas.drawLine(margen, y, w-margen, y, p_line);
	// Options 3 and 4 list only items with QT_DEVOLVIDO > 0, and option 4 also sorts them by
	// FL_TROCA descending. Other options list every item of the order.
	String filtro_trocas =(ORCR_OPCAOSELECIONADA==3 || ORCR_OPCAOSELECIONADA==4)?" and QT_DEVOLVIDO > 0 "+(ORCR_OPCAOSELECIONADA==4?"ORDER BY FL_TROCA DESC":""):"";
	Cursor cursor_item = db3.rawQuery("select * from PEDIDOITEM where pedido="+pedido+filtro_trocas, null);
	cursor_item.moveToFirst();
	float total = 0;
	float totalTroca = 0;
	float totalDevolucao = 0;
	float lTotalDesconto = 0;
	while(!cursor_item.isAfterLast()){
		
		String	descricao = BeeUtils.getDescricaoItem(cursor_item);
		y += size_text;
		// The code is centred at half of posx_desc, between the left edge and the description
		// column.
		canvas.drawText(df5.format(cursor_item.getInt(cursor_item.getColumnIndex("CODIGO"))), posx_desc/2, y, p_centro);
		//QUEBRA A DESCRIÇÃO EM LINHAS DE ATÉ 45 CARACTERES
		while(!"".equals(descricao)){
			if(descricao.length()>45){
				String aux=descricao;
				descricao=descricao.substring(0,45);
				canvas.drawText(descricao, posx_desc, y, p);
				descricao =aux.substring(45);
			}else{
				canvas.drawText(descricao, posx_desc, y, p);
				descricao ="";
			}
			y += size_text;
		}
		// Option 3 shows QT_DEVOLVIDO, and other options show QTDE. This displayed quantity also
		// scales the discount, while the line total and running total use VALOR × QTDE.
		float qtde = cursor_item.getFloat(cursor_item.getColumnIndex(ORCR_OPCAOSELECIONADA==3?"QT_DEVOLVIDO":"QTDE"));
		canvas.drawText(BeeUtils.formataNumeroVendaQtde(qtde), posx_qtd, y, p_direita);
		canvas.drawText(BeeUtils.formataNumeroVendaValor(cursor_item.getFloat(cursor_item.getColumnIndex("VALOR"))), posx_valor, y, p_direita);
		canvas.drawText(BeeUtils.formataNumeroVendaValor(cursor_item.getFloat(cursor_item.getColumnIndex("VALOR"))*cursor_item.getFloat(cursor_item.getColumnIndex("QTDE"))), posx_total, y, p_direita);
		total += cursor_item.getFloat(cursor_item.getColumnIndex("VALOR"))*cursor_item.getFloat(cursor_item.getColumnIndex("QTDE"));
		lTotalDesconto +=BeeUtils.getCursorFloat(cursor_item, "VLRDESC") * qtde;
		// For option 4, an item with FL_TROCA "S" adds VALOR × QTDE to totalTroca. Any other item
		// adds VALOR × QT_DEVOLVIDO to totalDevolucao.
		if(ORCR_OPCAOSELECIONADA==4){
			if(BeeUtils.getCursorStr(cursor_item, "FL_TROCA").equals("S"))
				totalTroca += BeeUtils.getCursorFloat(cursor_item, "VALOR") * BeeUtils.getCursorFloat(cursor_item, "QTDE");
			else
				totalDevolucao += BeeUtils.getCursorFloat(cursor_item, "VALOR") * BeeUtils.getCursorFloat(cursor_item, "QT_DEVOLVIDO");
		}
		cursor_item.moveToNext();
	}
	
	cursor_item.close();
	y += size_text - 10;
	canvas.drawLine(margen, y, w-margen, y, p_line);
	
	
	//TOTAL, DESCONTO, VALOR LIQUIDO ===================================================================================================================
	
	if(lTotalDesconto>0 && !BeeUtils.getCursorStr(cursor_empresa, "DS_TNC").equals("TNCNITROSUL")){
		// The gross and discount lines appear only when the discount is positive and the company's
		// DS_TNC is not TNCNITROSUL. The gross line adds the discount back onto total.
		y += size_text;
		canvas.drawText("TOTAL:", margen, y, p_negrito);
		canvas.drawText(BeeUtils.formataNumeroVendaValor(total+lTotalDesconto), posx_total, y, p_total_vl);
		
		y += size_text;
		canvas.drawText("DESCONTO:", margen, y, p_negrito);
		canvas.drawText(BeeUtils.formataNumeroVendaValor(lTotalDesconto), posx_total, y, p_total_vl);
	}
	
	// Option 4 prints exchange minus return; for example, 150 - 100 = 50. Every other option
	// prints total, labelled TOTAL for 3 and TOTAL PAGAR: otherwise.
	float totalLiq = ORCR_OPCAOSELECIONADA==4?totalTroca-totalDevolucao:total;
	
	y += size_text;
	canvas.drawText((ORCR_OPCAOSELECIONADA==3 || ORCR_OPCAOSELECIONADA==4)?"TOTAL":"TOTAL PAGAR:", margen, y, p_negrito);
	canvas.drawText(BeeUtils.formataNumeroVendaValor(totalLiq), posx_total, y, p_total_vl);
	
	//OBSERVAÇÕES DO DOCUMENTO===================================================================================================================
	if(!obs.equals("")){
		// Observations wrap at 60 characters, with two line steps and an OBS: label before the
		// first chunk. A 130-character text prints 60, 60 and 10; only the last chunk shrinks the
		// width, and that chunk empties obs, ending the loop.
		int maxCaractersPerLine = 60;
		int controlaMostrarObs = 0;
		while (!obs.equals("")) {
			
			if(obs.length() <= maxCaractersPerLine)
			maxCaractersPerLine = obs.length();
			String LineCaracters = obs.substring(0,maxCaractersPerLine);
			obs = obs.substring(maxCaractersPerLine, obs.length());
			
			if(controlaMostrarObs==0){
			y += size_text;
			y += size_text;
				canvas.drawText("OBS:", margen, y, p);
			}
			y += size_text;
			canvas.drawText(LineCaracters, margen, y, p);
			controlaMostrarObs++;
		}
	}
	
	//FORMA DE PAGAMENTO===================================================================================================================
	y += size_text;  
	y += size_text;
	
	
	// Payment method, condition and the two dates print only when the option is neither 3 nor 4.
	if(ORCR_OPCAOSELECIONADA!=3 && ORCR_OPCAOSELECIONADA!=4){
		if(cursor.getString(cursor.getColumnIndex("ESPECIE"))!=null && !cursor.getString(cursor.getColumnIndex("ESPECIE")).equals("")){
			
			String complementoParcelas = "";
			// The instalment suffix needs NR_PARCELAS non-null and above 0; for example, 3 gives "
			// - 3 VEZES ".
			if(cursor.getString(cursor.getColumnIndex("NR_PARCELAS"))!=null && cursor.getInt(cursor.getColumnIndex("NR_PARCELAS"))>0){
				complementoParcelas = " - "+cursor.getString(cursor.getColumnIndex("NR_PARCELAS"))+(cursor.getInt(cursor.getColumnIndex("NR_PARCELAS"))>1?" VEZES ":"VEZ");
			}
			
			// The payment method is matched by its abbreviation; when no row matches, the raw
			// ESPECIE code is printed.
			Cursor cursor_especie = db3_user.rawQuery("select * from ESPECIE where resumido= ?", new String[]{cursor.getString(cursor.getColumnIndex("ESPECIE"))});
			cursor_especie.moveToFirst();
			if(!cursor_especie.isAfterLast()){
				canvas.drawText("FORMA PAGTO.: "+cursor_especie.getString(cursor_especie.getColumnIndex("DESCRICAO"))+complementoParcelas, margen, y, p);
				y += size_text;
			}else{
				canvas.drawText("FORMA PAGTO.: "+cursor.getString(cursor.getColumnIndex("ESPECIE"))+complementoParcelas, margen, y, p);
				y += size_text;
			}
			cursor_especie.close();
		}
		
		String sCOndicao = cursor.getString(cursor.getColumnIndex("CONDICAO"));
		// Condition codes that are empty, 999 or 9999 print nothing. Any other code prints its
		// CONDICAO description, or the raw code when no row matches.
		if(sCOndicao!=null && !sCOndicao.equals("") && !sCOndicao.equals("999") && !sCOndicao.equals("9999")){
			Cursor cursor_condicao = db3_user.rawQuery("select * from CONDICAO where codigo="+sCOndicao, null);
			cursor_condicao.moveToFirst();
			if(!cursor_condicao.isAfterLast()){
				canvas.drawText("COND. PAGTO.: "+cursor_condicao.getString(cursor_condicao.getColumnIndex("DESCRICAO")), margen, y, p);
				y += size_text;
			}else{
				canvas.drawText("COND. PAGTO.: "+cursor.getString(cursor.getColumnIndex("CONDICAO")), margen, y, p);
				y += size_text;
			}
			cursor_condicao.close();
		}
		canvas.drawText("DT EMISSÃO: "+cursor.getString(cursor.getColumnIndex("DATA")), margen, y, p);
		y += size_text;
		canvas.drawText("DATA ENTREGA: "+cursor.getString(cursor.getColumnIndex("DATAENTREGA")), margen, y, p);
	}
	// These cursors are closed only here because the payment block above still reads the order
	// row.
	cursorCliente.close();
	cursor_empresa.close();
	cursor.close();
	//ASSINATURA===================================================================================================================
	y += 90;
	// The signature rule runs from 30% to 70% of the width as computed by getPosXPercentual.
	canvas.drawLine(getPosXPercentual(30), y, getPosXPercentual(70), y, p_line);
	y += 18;
	canvas.drawText("ASSINATURA DO CLIENTE", centro, y, p_mini);
	y += size_text + 50;
	
	// The height is rounded up to the next multiple of 64 above y. For example, y = 1000 gives 15
	// × 64 = 960, then 1024; an exact 1024 still becomes 1088.
	h = y/64;
	h = (h + 1)*64;
	Bitmap newb = Bitmap.createBitmap(b.getWidth(), h, Bitmap.Config.ARGB_8888);
	Canvas canvas_cropped = new Canvas(newb);  
	// Drawing the tall bitmap at the origin of the shorter one keeps its top h rows and drops the
	// unused bottom.
	canvas_cropped.drawBitmap(b, 0, 0, p_line);
	bitmapRelatorio = newb;
	
	// Closes the loading indicator once bitmapRelatorio holds the cropped receipt.
	beeLoading.cancel();
	
	}

}
