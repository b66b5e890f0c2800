package bee.mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;

/**
 * Signature pad placed in a container: the finger draws black strokes on white, over the
 * signature given by setByImagem. save keeps the drawing as PNG bytes for getByImagem.
 */
public class BeeAssinatura {

    private final Quadro quadro;
    private byte[] byImagem;

    public BeeAssinatura(Context context, LinearLayout container) {
        quadro = new Quadro(context);
        container.addView(quadro, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setByImagem(byte[] imagem) {
        byImagem = imagem;
        // Bytes that do not decode leave fundo null, and the pad then shows only the strokes.
        quadro.fundo = imagem == null ? null : android.graphics.BitmapFactory.decodeByteArray(imagem, 0, imagem.length);
        quadro.invalidate();
    }

    /**
     * Keeps what the container shows; nothing drawn and no signature keeps null.
     */
    public void save(LinearLayout container) {
        // Saving with nothing shown keeps null rather than a blank white image.
        if (quadro.fundo == null && quadro.caminho.isEmpty()) {
            byImagem = null;
            return;
        }
        // createBitmap rejects a zero size, so a container not yet laid out still yields a 1 x 1
        // image.
        int largura = Math.max(1, container.getWidth());
        int altura = Math.max(1, container.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new bitmap starts transparent, and this fill keeps the PNG background white.
        canvas.drawColor(Color.WHITE);
        quadro.draw(canvas);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        byImagem = out.toByteArray();
    }

    /**
     * byImagem is kept, so getByImagem returns the last saved signature until save runs again.
     */
    public void clear() {
        quadro.caminho.reset();
        quadro.fundo = null;
        quadro.invalidate();
    }

    public byte[] getByImagem() {
        return byImagem;
    }

    private static class Quadro extends View {
        private final Path caminho = new Path();
        private final Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Bitmap fundo;

        Quadro(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            pincel.setColor(Color.BLACK);
            pincel.setStyle(Paint.Style.STROKE);
            pincel.setStrokeJoin(Paint.Join.ROUND);
            pincel.setStrokeCap(Paint.Cap.ROUND);
            pincel.setStrokeWidth(5f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (fundo != null) {
                // The stored signature is stretched over the whole view, whatever its own size.
                canvas.drawBitmap(fundo, null, new Rect(0, 0, getWidth(), getHeight()), null);
            }
            canvas.drawPath(caminho, pincel);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning true for ACTION_DOWN lets the view receive the MOVE events that follow. UP
            // and other actions end without a redraw.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    caminho.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    caminho.lineTo(event.getX(), event.getY());
                    break;
                default:
                    return true;
            }
            invalidate();
            return true;
        }
    }
}
