package bee.mobile.form.x;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Rotulo do layout absoluto legado: um TextView com Caption em Top/Left, dentro do painel Parent.
 */
public class xLabel {
    public int Top, Left, Width, Height, FontSize, nCorTexto = Color.BLACK;
    public String Caption = "", Name = "", Parent = "";
    /** Alinhamento "L", "C" ou "R". */
    public String Align = "L";
    /** Gravity do texto; 0 segue Align. */
    public int Alignment;
    public Context cnt;
    public boolean lMonoSpace, lFontBold, lFontItalic, lRightExpand;
    public TextView xlbl;

    /**
     * Call this after the Show of the Parent panel, or the label is registered but never placed in
     * any view.
     */
    public void Show() {
        xlbl = new TextView(cnt);
        xlbl.setText(Caption);
        if (FontSize > 0) xlbl.setTextSize(FontSize);
        xlbl.setTextColor(nCorTexto);
        // Both flags together give BOLD | ITALIC, which is Typeface.BOLD_ITALIC.
        int estilo = (lFontBold ? Typeface.BOLD : 0) | (lFontItalic ? Typeface.ITALIC : 0);
        xlbl.setTypeface(lMonoSpace ? Typeface.MONOSPACE : Typeface.DEFAULT, estilo);
        int gravidade = "R".equals(Align) ? Gravity.RIGHT : "C".equals(Align) ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT;
        // A nonzero Alignment overrides Align entirely.
        xlbl.setGravity(Alignment != 0 ? Alignment : gravidade);
        // lRightExpand stretches the label from Left to the right edge of the parent, and Width is
        // ignored.
        xPanel.posiciona(xlbl, Top, Left, lRightExpand ? android.view.ViewGroup.LayoutParams.MATCH_PARENT : Width, Height);
        xPanel.adiciona(Name, Parent, xlbl);
    }

    /**
     * Before Show, only the fields change and Show applies them later.
     */
    public void setpos(int top, int left, int width, int height) {
        Top = top; Left = left; Width = width; Height = height;
        xPanel.posiciona(xlbl, top, left, width, height);
    }
}
