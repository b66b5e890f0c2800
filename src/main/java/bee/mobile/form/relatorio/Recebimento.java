/*
 * Builds a receipt image for one client: it queries the company, the client, that client's
 * received installments and the seller, paints a header, a table of installments and their totals,
 * the receipt date and a signature block onto a tall white bitmap, then copies the used top part
 * into bitmapRelatorio. setIdPessoa must be called before geraRelatorio, because idPessoa selects
 * both the client and its installments. Drawing relies on inherited layout state (w, h, centro, x,
 * y, margen, size_text), and y is advanced after each line so every element lands below the
 * previous one.
 */
package bee.mobile.form.relatorio;

import android.content.Context;
import android.database.Cursor;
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

public class Recebimento extends HerancaRelatorio {
	
	/**
	 * Client code used in the clientes and recebidos queries and in each receber lookup; it stays
	 * 0 until setIdPessoa is called.
	 */
	private int idPessoa = 0;
	
	public int getIdPessoa() {
		return idPessoa;
	}

	public void setIdPessoa(int idPessoa) {
		this.idPessoa = idPessoa;
	}
	
	public Recebimento(Context context, xConfig config, int rotina_id) {
		super(context, config, rotina_id);
	}
	
	@Override
	public void geraRelatorio() {	
		// Recupera dados do banco de dados	
		Cursor cEmpresa = BeeUtils.getCursor("select * from empresa_cad e where e.id_empresa = " + BeeUtils.getParamEmpresaInt("ID_EMPRESA", BeeDB.getDB3_user()), BeeDB.getDB3_user());
		Cursor cCliente = BeeUtils.getCursor("select * from clientes c where c.codigo = " + idPessoa, BeeDB.getDB3_user());
		// Installments come from BeeDB.getDB3(), unlike the other queries, which use
		// getDB3_user(); the loop below reads this cursor from wherever getCursor leaves it until
		// isAfterLast.
		Cursor cRecebidos = BeeUtils.getCursor("select * from recebidos r where r.cliente = " + idPessoa, BeeDB.getDB3());
		// The seller is looked up in the clientes table by the ID_VENDEDOR parameter, and its
		// RAZAO is printed under the signature line.
		Cursor cVendedor = BeeUtils.getCursor("select * from clientes c where c.codigo = " + BeeUtils.getParamEmpresaInt("ID_VENDEDOR", BeeDB.getDB3_user()), BeeDB.getDB3_user());

		// Inicia o loading
		BeeLoading loading = new BeeLoading(context, "Gerando relatório...");
		// The loading indicator runs for the whole drawing and is cancelled only at the end of
		// this method.
		loading.handleMsg.start();
		
		// Largura do papel configurado
		w = getWidthPapel();
		
		// Provisional height of ten widths, e.g. w = 576 gives 5760 rows; the real height is
		// recomputed from y once drawing ends.
		h = w * 10;
		
		// Centro do papel
		centro = w / 2;
		
		// Pincéis de desenho
		Paint paintTitulo = new Paint(Color.BLACK);
		paintTitulo.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		paintTitulo.setTextSize((int) (size_text * 1.2));

		Paint paintTexto = new Paint(Color.BLACK);
		paintTexto.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		paintTexto.setTextSize(size_text);

		Paint paintCentro = new Paint(Color.BLACK);
		paintCentro.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		paintCentro.setTextAlign(Paint.Align.CENTER);
		paintCentro.setTextSize(size_text);

		Paint paintDireita = new Paint(Color.BLACK);
		paintDireita.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		paintDireita.setTextAlign(Paint.Align.RIGHT);
		paintDireita.setTextSize(size_text);

		Paint paintNegritoDireita = new Paint(Color.BLACK);
		paintNegritoDireita.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		paintNegritoDireita.setTextAlign(Paint.Align.RIGHT);
		paintNegritoDireita.setTextSize(size_text);

		Paint paintNegrito = new Paint(Color.BLACK);
		paintNegrito.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		paintNegrito.setTextSize(size_text);

		Paint paintNegritoCentro = new Paint(Color.BLACK);
		paintNegritoCentro.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		paintNegritoCentro.setTextAlign(Paint.Align.CENTER);
		paintNegritoCentro.setTextSize(size_text);

		Paint paintLegenda = new Paint(Color.BLACK);
		paintLegenda.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		paintLegenda.setTextAlign(Paint.Align.CENTER);
		paintLegenda.setTextSize(size_legend);

		Paint paintLinha = new Paint(Color.RED);
		paintLinha.setStyle(Paint.Style.STROKE);
		paintLinha.setStrokeWidth(2);
		
		// Cria a página em branco
		Bitmap bitmapPagina = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);		
		Canvas canvas = new Canvas(bitmapPagina);
		canvas.drawColor(Color.WHITE); // Sistema pinta o fundo de branco
		
		// Gera layout da página
		// Cabeçalho
		empresaLogo = getEmpresaLogo();
		// The logo is optional; when present it is centred on the page at the current y, and y
		// skips its height plus one text line.
		if (empresaLogo != null) {
			canvas.drawBitmap(empresaLogo, centro - (empresaLogo.getWidth() / 2), y, paintLinha);
			y += size_text + empresaLogo.getHeight();		
		}
		
		canvas.drawLine(margen, y, w - margen, y, paintLinha);
		
		y += size_text + 10;	
		canvas.drawText(BeeUtils.getCursorStr(cEmpresa, "NM_RAZAO_SOCIAL"), centro, y, paintLegenda);
		y += size_text;	
		canvas.drawText(BeeUtils.getCursorStr(cEmpresa, "DS_ENDERECO"), centro, y, paintNegritoCentro);
		y += size_text;	
		canvas.drawText(BeeUtils.getCursorStr(cEmpresa, "NM_CIDADE"), centro, y, paintNegritoCentro);
		y += size_text;	
		canvas.drawText("CNPJ " + BeeUtils.getCursorStr(cEmpresa, "CPF_CNPJ"), centro, y, paintNegritoCentro);
		y += size_text + 5;
		// Current date and time, right-aligned so the text ends 10 px inside the right margin.
		canvas.drawText("Data/hora: " + BeeUtils.GetDataFormatada(BeeUtils.getDataAtual()) + " " + BeeUtils.getHoraAtual(), w - (margen + 10), y, paintDireita);
		// A step smaller than a full line puts the rule just under the text above it.
		y += size_text - 10;
		canvas.drawLine(margen, y, w - margen, y, paintLinha);
		y += size_text + 5;
		canvas.drawText("RECIBO", centro, y, paintLegenda);
		y += size_text - 10;
		canvas.drawLine(margen, y, w - margen, y, paintLinha);
		
		// Dados
		String cliente1 = BeeUtils.getCursorStr(cCliente, "RAZAO");
		String cliente2 = "";
		
		int tamanho = cliente1.length();
		
		// Names longer than 40 characters are split, e.g. a 55-character name prints 40 characters
		// after "Recebemos de " and the remaining 15 on the next line; the comma goes after
		// whichever line ends the name.
		if (tamanho > 40) {
			cliente2 = cliente1.substring(40, tamanho);
			cliente1 = cliente1.substring(0, 40);
		}
		
		y += size_text;
		canvas.drawText("Recebemos de ", x, y, paintTexto);
		// The name starts 115 px right of x to leave room for the label.
		canvas.drawText(cliente1 + (cliente2.equals("") ? "," : ""), x + 115, y, paintNegrito);
		
		if (!cliente2.equals("")) {
			y += size_text;	
			canvas.drawText(cliente2 + ", ", x, y, paintNegrito);
		}
		
		y += size_text;
		canvas.drawText("a quantia descriminada nas parcelas abaixo:", x, y, paintTexto);
		
		y += size_text;
		y += size_text;
		// Column positions: TIPO, DOC. and VENCIMENTO are left-aligned at their offsets, while
		// VALOR, JUROS and À PAGAR use paintDireita, so x+310, x+400 and x+510 are their right
		// edges; the rows below reuse these offsets.
		canvas.drawText("TIPO", x, y, paintTexto);
		canvas.drawText("DOC.", x + 50, y, paintTexto);
		canvas.drawText("VENCIMENTO", x + 130, y, paintTexto);
		canvas.drawText("VALOR", x + 310, y, paintDireita);
		canvas.drawText("JUROS", x + 400, y, paintDireita);
		canvas.drawText("À PAGAR", x + 510, y, paintDireita);
		
		String dtRecebimento = "";
		float totalValor = 0;
		float totalJuros = 0;
		
		// Percorre o cursor para montar a tabela
		while (!cRecebidos.isAfterLast()) {
			// For each received installment, the matching receber row (same client, REGISTRO and
			// FL_TIPO) is read only for its due date and then closed.
			Cursor cReceber = BeeUtils.getCursor("select * from receber r where r.cliente = " + idPessoa + " and r.registro = " + BeeUtils.getCursorStr(cRecebidos, "REGISTRO") + " and r.fl_tipo = '" + BeeUtils.getCursorStr(cRecebidos, "FL_TIPO") + "'", BeeDB.getDB3_user());
			
			String vencimento = BeeUtils.getCursorStr(cReceber, "VENCIMENTO");
			
			// A due date from receber is parsed and reformatted; otherwise the column shows the
			// first ten characters of the received DT_DATA, with '.' replaced by '/'.
			if (!vencimento.equals("") && vencimento != null)
				vencimento = BeeUtils.GetDataFormatada(BeeUtils.StrToDate(vencimento));
			else {
				vencimento = BeeUtils.getCursorStr(cRecebidos, "DT_DATA").replace(".", "/").substring(0, 10);
			}
				
			// Each row gets a separator rule 7 px below the previous line.
			y += 7;
			canvas.drawLine(margen, y, w - margen, y, paintLinha);
			y += size_text;
			canvas.drawText(BeeUtils.getCursorStr(cRecebidos, "FL_TIPO"), x + 10, y, paintCentro);
			canvas.drawText(BeeUtils.getCursorStr(cRecebidos, "REGISTRO"), x + 50, y, paintTexto);
			canvas.drawText(vencimento, x + 130, y, paintTexto);
			canvas.drawText(BeeUtils.formataNumero(BeeUtils.getCursorFloat(cRecebidos, "VL_VALOR")), x + 310, y, paintDireita);
			canvas.drawText(BeeUtils.formataNumero(BeeUtils.getCursorFloat(cRecebidos, "VL_JUROS")), x + 400, y, paintDireita);
			// The amount to pay is value plus interest, e.g. 100.00 + 2.50 prints 102.50.
			canvas.drawText(BeeUtils.formataNumero(BeeUtils.getCursorFloat(cRecebidos, "VL_VALOR") + BeeUtils.getCursorFloat(cRecebidos, "VL_JUROS")), x + 510, y, paintDireita);
			
			// Totals accumulate as float across all rows and stay 0 when there are no
			// installments.
			totalValor += BeeUtils.getCursorFloat(cRecebidos, "VL_VALOR");
			totalJuros += BeeUtils.getCursorFloat(cRecebidos, "VL_JUROS");
			
			// Fecha o cursor
			BeeUtils.closeCursor(cReceber);
			
			// Overwritten on every row, so the printed receipt date is that of the last
			// installment, or empty when there are none.
			dtRecebimento = BeeUtils.getCursorStr(cRecebidos, "DT_DATA").replace(".", "/").substring(0, 10);
			
			// Move para o próximo registro
			cRecebidos.moveToNext();
		}
		
		y += size_text - 10;
		canvas.drawLine(margen, y, w - margen, y, paintLinha);
		y += size_text;
		canvas.drawText("Totais", x + 10, y, paintNegrito);
		// The value total is drawn left-aligned starting at x+270, while the interest and grand
		// totals are right-aligned on their columns.
		canvas.drawText(BeeUtils.formataNumero(totalValor), x + 270, y, paintNegrito);
		canvas.drawText(BeeUtils.formataNumero(totalJuros), x + 400, y, paintNegritoDireita);
		canvas.drawText(BeeUtils.formataNumero(totalValor + totalJuros), x + 510, y, paintNegritoDireita);
		
		y += size_text + size_text;
		canvas.drawText("Data do Recebimento: " + dtRecebimento, x + 10, y, paintNegrito);
			
		// Assinatura
		y += 150;
		// The signature line spans 30% to 70% of the page width.
		canvas.drawLine(getPosXPercentual(30), y, getPosXPercentual(70), y, paintLinha);
		y += 18;
		canvas.drawText("RESPONSÁVEL", centro, y, paintCentro);
		y += size_text;	
		canvas.drawText(BeeUtils.getCursorStr(cVendedor, "RAZAO"), centro, y, paintCentro);
		
		// Margem de segurança
		y += size_text + 120;
		
		// Redimensiona layout
		h = y / 64;
		// Rounds the height up to the next multiple of 64 above y, e.g. y = 1000 gives 15 then
		// 1024; an exact multiple still gains a block (y = 1024 gives 1088).
		h = (h + 1) * 64;

		// Only the top h rows of the working page are copied; anything drawn below h is dropped.
		Bitmap bitmapFinal = Bitmap.createBitmap(bitmapPagina.getWidth(), h, Bitmap.Config.ARGB_8888);
		
		new Canvas(bitmapFinal).drawBitmap(bitmapPagina, 0, 0, paintLinha);
		
		// Insere o bitmap no atributo final bitmapRelatorio
		bitmapRelatorio = bitmapFinal;

		// Finaliza o loading
		loading.cancel();
	}	
}
