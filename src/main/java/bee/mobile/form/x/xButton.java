/*
 * Wraps a Button whose placement goes through xPanel.posiciona, with top, left, width and height
 * in that order.
 */
package bee.mobile.form.x;

import android.widget.Button;

/**
 * Botao do layout absoluto legado.
 */
public class xButton {
    public Button bto;

    public void setpos(int top, int left, int width, int height) {
        xPanel.posiciona(bto, top, left, width, height);
    }
}
