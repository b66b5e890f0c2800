/*
 * Renders a printer test page: a title between two rules, then the company logo centred or, if
 * none, a short notice, then a closing rule. The result is trimmed to a multiple of 64 rows and
 * stored in bitmapRelatorio, the same way Recebimento does. Before drawing, it resets the
 * inherited margin and start position to 20 px. rotateBitmap is a standalone helper that returns a
 * rotated copy of a bitmap.
 */
package bee.mobile.form.relatorio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import bee.mobile.form.relatorio.heranca.HerancaRelatorio;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeLoading;

public class TesteImpressao extends HerancaRelatorio {
	
	public TesteImpressao(Context context, xConfig config, int rotina_id) {
		super(context, config, rotina_id);
	}
	
	@Override
	public void geraRelatorio() {
		// Inicia o loading
		BeeLoading loading = new BeeLoading(context, "Gerando relatório de teste...");
		loading.handleMsg.start();
		
		// Altera variável atual
		margen = 20;
		x = margen;
		y = margen;
		
		// Largura do papel configurado
		w = getWidthPapel();
		
		// Altura inicial da página
		h = w * 10;
		
		// Centro do papel
		centro = w / 2;
		
		// Pincéis de desenho
		Paint paintTitulo = new Paint(Color.BLACK);
		paintTitulo.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		paintTitulo.setTextAlign(Paint.Align.CENTER);
		paintTitulo.setTextSize(size_text);

		Paint paintMiniCentro = new Paint(Color.BLACK);
		paintMiniCentro.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		paintMiniCentro.setTextAlign(Paint.Align.CENTER);
		paintMiniCentro.setTextSize(size_text_mini);

		Paint paintLinha = new Paint(Color.RED);
		paintLinha.setStyle(Paint.Style.STROKE);
		paintLinha.setStrokeWidth(1);
		
		// Cria a página em branco
		Bitmap bitmapPagina = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);		
		Canvas canvas = new Canvas(bitmapPagina);
		canvas.drawColor(Color.WHITE); // Sistema pinta o fundo de branco
		
		// Gera layout da página
		canvas.drawLine(margen, y, w - margen, y, paintLinha);
		
		y += size_text + 20;
		canvas.drawText("TESTE DE IMPRESSÃO", centro, y, paintTitulo);
		
		// A step smaller than a full line puts the rule just under the title.
		y += size_text - 5;
		canvas.drawLine(margen, y, w - margen, y, paintLinha);
		
		y += size_text + 20;
		empresaLogo = getEmpresaLogo();
		// With no logo, a small centred notice takes its place and y advances by one line plus 20
		// px.
		if (empresaLogo != null) {
			canvas.drawBitmap(empresaLogo, centro - (empresaLogo.getWidth() / 2), y, paintLinha);
			y += size_text + empresaLogo.getHeight();		
		} 
		else {
			canvas.drawText("Logo não configurada.", centro, y, paintMiniCentro);
			y += size_text + 20;
		}
		
		
		canvas.drawLine(margen, y, w - margen, y, paintLinha);
		
		// Margem de segurança
		y += size_text + 100;
		
		// Redimensiona layout
		h = y / 64;
		// E.g. y = 300 gives 4, then 5 × 64 = 320 rows.
		h = (h + 1) * 64;

		Bitmap bitmapFinal = Bitmap.createBitmap(bitmapPagina.getWidth(), h, Bitmap.Config.ARGB_8888);
		
		new Canvas(bitmapFinal).drawBitmap(bitmapPagina, 0, 0, paintLinha);
		
		// Insere o bitmap no atributo final bitmapRelatorio
		bitmapRelatorio = bitmapFinal;

		// Finaliza o loading
		loading.cancel();
	}	
	
	/**
	 * Returns a new bitmap with the source rotated by angle degrees about its centre; for 90 and
	 * 270 the output swaps width and height, e.g. a 100×40 source becomes 40×100, and other angles
	 * keep the source size.
	 */
	private Bitmap rotateBitmap(Bitmap source, int angle){
		Bitmap retVal;

		int width = source.getWidth();
		int height = source.getHeight();
		
		if (angle == 90 || angle == 270) {
			int temp = width;
			width = height;
			height = temp;
		}
		
		retVal = Bitmap.createBitmap(width, height, source.getConfig());

		Canvas canvas = new Canvas(retVal);
		Rect srcRect = new Rect(0, 0, width, height);
		Matrix matrix = new Matrix();

		float px = srcRect.exactCenterX();
		float py = srcRect.exactCenterY();

		// Moves the source centre to the origin (integer halves, so a width of 101 shifts by 50),
		// rotates it, then moves it to the output centre.
		matrix.postTranslate(-source.getWidth() / 2, -source.getHeight() / 2);
		matrix.postRotate(angle);
		matrix.postTranslate(px, py);

		// Filtering and dithering smooth the pixels resampled by the rotation.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG); 
		canvas.drawBitmap(source, matrix, paint);
		matrix.reset();

		return retVal;
	}
}
