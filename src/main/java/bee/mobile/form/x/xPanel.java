package bee.mobile.form.x;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;

/**
 * Painel do layout absoluto legado: um RelativeLayout em Top/Left com Width x Height, colocado no
 * painel registrado com o nome Parent. Os componentes se acham pelo nome (Name), pois a tag das
 * views fica para as telas.
 */
public class xPanel {
    /** Componentes mostrados, por nome. */
    static final HashMap<String, View> objetos = new HashMap<String, View>();

    public int Top, Left, Width, Height, nCor = Color.WHITE;
    public String Name = "", Parent = "";
    public Context cnt;
    public boolean ShowFrame;
    public RelativeLayout xPnl;

    /**
     * Show a panel before the children that name it as Parent, or they are registered but never
     * attached.
     */
    public void Show() {
        xPnl = new RelativeLayout(cnt);
        if (ShowFrame) {
            GradientDrawable fundo = new GradientDrawable();
            fundo.setColor(nCor);
            // With ShowFrame the panel gets a 1 px black border around the nCor fill.
            fundo.setStroke(1, Color.BLACK);
            xPnl.setBackground(fundo);
        } else {
            xPnl.setBackgroundColor(nCor);
        }
        posiciona(xPnl, Top, Left, Width, Height);
        adiciona(Name, Parent, xPnl);
    }

    public void setpos(int top, int left, int width, int height) {
        Top = top; Left = left; Width = width; Height = height;
        posiciona(xPnl, top, left, width, height);
    }

    /** Posiciona a view (se ja criada) em top/left com width x height. */
    static void posiciona(View v, int top, int left, int width, int height) {
        if (v == null) return;
        // Width and height go straight into LayoutParams, so MATCH_PARENT or WRAP_CONTENT work as
        // sizes. Each call builds new params, replacing the earlier margins.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.topMargin = top;
        lp.leftMargin = left;
        v.setLayoutParams(lp);
    }

    /** Coloca a view no componente Parent (quando registrado) e a registra com o seu nome. */
    static void adiciona(String nome, String parent, View v) {
        View pai = parent == null ? null : objetos.get(parent);
        // If Parent is not registered, or is not a ViewGroup, v stays unattached.
        if (pai instanceof ViewGroup) ((ViewGroup) pai).addView(v);
        // All screens share one static map, so a repeated name replaces the earlier view.
        if (nome != null) objetos.put(nome, v);
    }
}
