package bee.mobile.utils.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Botão desenhado sob a linha deslizada pelo SwipeController: fundo na cor dada, ícone opcional
 * (imageResId 0 = sem ícone) e texto branco centralizado. Guarda a área e a posição do último
 * desenho para saber se um toque o acertou.
 */
public class UnderlayButton {

    private Context context;
    private String text;
    private int imageResId;
    private int color;
    private UnderlayButtonClickListener clickListener;

    /**
     * pos and clickRegion come from the last onDraw. Before the first draw clickRegion is null, so
     * onClick returns false.
     */
    private int pos;
    private RectF clickRegion;

    public UnderlayButton(Context context, String text, int imageResId, int color, UnderlayButtonClickListener clickListener) {
        this.context = context;
        this.text = text;
        this.imageResId = imageResId;
        this.color = color;
        this.clickListener = clickListener;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Chama o listener com a posição da linha quando (x, y), nas coordenadas do RecyclerView, cai
     * na área em que o botão foi desenhado pela última vez.
     */
    public boolean onClick(float x, float y) {
        if (clickRegion != null && clickRegion.contains(x, y)) {
            // clickListener is called without a null check, so the button must be created with a
            // listener.
            clickListener.onClick(pos);
            return true;
        }
        return false;
    }

    public void onDraw(Canvas c, RectF rect, int pos) {
        // Sizes are in dp, scaled to pixels: 12 dp text, 24 dp icon, and a 4 dp gap between them.
        float density = context.getResources().getDisplayMetrics().density;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

        p.setColor(color);
        c.drawRect(rect, p);

        p.setColor(Color.WHITE);
        p.setTextSize(12 * density);
        Rect r = new Rect();
        // text must not be null, because text.length() is read here. r is measured from the
        // baseline, so r.top is negative.
        p.getTextBounds(text, 0, text.length(), r);

        // With imageResId 0 there is no icon: tamIcone and espaco are 0 and the text alone is
        // centred.
        Drawable icone = imageResId != 0 ? ContextCompat.getDrawable(context, imageResId) : null;
        int tamIcone = icone != null ? (int) (24 * density) : 0;
        float espaco = icone != null ? 4 * density : 0;

        // Ícone e texto ficam centralizados juntos, o ícone acima do texto.
        float topo = rect.top + (rect.height() - (tamIcone + espaco + r.height())) / 2f;
        if (icone != null) {
            int left = (int) (rect.centerX() - tamIcone / 2f);
            icone.setBounds(left, (int) topo, left + tamIcone, (int) topo + tamIcone);
            icone.draw(c);
        }
        // Subtracting r.left and r.top places the glyph box itself, not the baseline, at the
        // computed position.
        c.drawText(text, rect.centerX() - r.width() / 2f - r.left, topo + tamIcone + espaco - r.top, p);

        // Keeps the same RectF that was drawn. A tap is checked against this area in RecyclerView
        // coordinates.
        clickRegion = rect;
        this.pos = pos;
    }
}
