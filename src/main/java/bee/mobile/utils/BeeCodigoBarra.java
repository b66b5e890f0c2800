package bee.mobile.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.oned.ITFWriter;

/**
 * Boleto bar code (Interleaved 2 of 5) drawn on a report canvas.
 */
public class BeeCodigoBarra {

    /** Width in dots of a narrow bar. */
    private static final int MODULO = 2;

    /**
     * Draws the bars of digits from (x, y) down to the canvas bottom, at most 100 dots high.
     */
    public static void codeBar(Canvas canvas, String digitos, int y, int x) {
        // ITFWriter takes an even number of digits only and throws IllegalArgumentException
        // otherwise; each true entry is one dark module.
        boolean[] barras = new ITFWriter().encode(digitos);
        // For example, y 30 dots above the bottom gives 30; y at or past the bottom gives 1.
        int altura = Math.max(1, Math.min(100, canvas.getHeight() - y));
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < barras.length; i++) {
            if (barras[i]) {
                // With MODULO 2, 100 modules are 200 dots wide.
                canvas.drawRect(x + i * MODULO, y, x + (i + 1) * MODULO, y + altura, paint);
            }
        }
    }
}
