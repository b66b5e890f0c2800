/*
 * Builds the TextView, EditText, ImageButton and CheckBox widgets for table cells. Each widget is
 * created on the context that BeeUtils holds at the moment of the call. The short overloads pass
 * zero padding, and for labels a zero size, to the full ones. gravidade turns the one-letter
 * alignment code into the Gravity value that the text, edit and check box builders share. Tag, id
 * and listener are copied onto the widget as given.
 */
package bee.mobile.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Componentes das celulas de BeeTables, criados no contexto atual (BeeUtils.getObj().cnt).
 * Alinhamento: "L" esquerda, "C" centro, "R" direita. Tipo do edit: "N" decimal, "I" inteiro,
 * outro texto.
 */
public class BeeComponentes {

    /**
     * This is read on every call, so each widget is bound to whatever context BeeUtils holds at
     * that moment; nothing is cached here.
     */
    private static Context getCnt() {
        return BeeUtils.getObj().cnt;
    }

    private static int gravidade(String alinh) {
        // "C" centers on both axes, and "R" aligns right while centering vertically. Null or any
        // other code falls through to left alignment, also centered vertically.
        if ("C".equals(alinh))
            return Gravity.CENTER;
        if ("R".equals(alinh))
            return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        return Gravity.LEFT | Gravity.CENTER_VERTICAL;
    }

    /** Rotulo; estilo e o do Typeface (1 = negrito). */
    public static TextView Label(String texto, String alinh, int estilo) {
        // Zero size and zero padding: the text keeps the TextView default size and the label gets
        // no padding.
        return Label(texto, alinh, estilo, 0, 0, 0, 0, 0);
    }

    /** tamanho: tamanho do texto em sp (0 = o padrao). */
    public static TextView Label(String texto, String alinh, int estilo, int tamanho, int padL, int padT, int padR, int padB) {
        TextView tv = Texto(texto, alinh, padL, padT, padR, padB);
        // estilo goes straight to setTypeface, so it takes Typeface style values, for example 3
        // for bold italic.
        tv.setTypeface(Typeface.DEFAULT, estilo);
        // Only a positive size is applied, in sp so it follows the user's font scale; 0 or a
        // negative value keeps the default.
        if (tamanho > 0)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, tamanho);
        return tv;
    }

    public static TextView Texto(String texto, String alinh) {
        return Texto(texto, alinh, 0, 0, 0, 0);
    }

    public static TextView Texto(String texto, String alinh, int padL, int padT, int padR, int padB) {
        TextView tv = new TextView(getCnt());
        tv.setText(texto);
        tv.setGravity(gravidade(alinh));
        // Padding is always applied here, in pixels, even when all four values are zero.
        tv.setPadding(padL, padT, padR, padB);
        return tv;
    }

    /** Titulo centralizado, em letra maior. */
    public static TextView Titulo(String texto, int estilo) {
        // 18 sp text, centered, with 5 px above and below; the style works as in Label.
        return Label(texto, "C", estilo, 18, 0, 5, 0, 5);
    }

    public static EditText edit(String valor, String tag, int id, String alinh, String tipo, View.OnFocusChangeListener listener) {
        return edit(valor, tag, id, alinh, tipo, listener, 0, 0, 0, 0);
    }

    public static EditText edit(String valor, String tag, int id, String alinh, String tipo, View.OnFocusChangeListener listener,
                                int padL, int padT, int padR, int padB) {
        EditText edt = new EditText(getCnt());
        edt.setText(valor);
        edt.setTag(tag);
        edt.setId(id);
        edt.setGravity(gravidade(alinh));
        // "N" gives a numeric keyboard that accepts a decimal point and "I" one for digits only.
        // Null or any other code gives plain text.
        if ("N".equals(tipo))
            edt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        else if ("I".equals(tipo))
            edt.setInputType(InputType.TYPE_CLASS_NUMBER);
        else
            edt.setInputType(InputType.TYPE_CLASS_TEXT);
        // Padding is set only when some side is positive, so with all zeros the EditText keeps the
        // padding of its default background.
        if (padL > 0 || padT > 0 || padR > 0 || padB > 0)
            edt.setPadding(padL, padT, padR, padB);
        edt.setOnFocusChangeListener(listener);
        return edt;
    }

    public static ImageButton imageButton(String descricao, String tag, int id, String alinh, int imagem, View.OnClickListener listener,
                                          int padL, int padT, int padR, int padB) {
        ImageButton btn = new ImageButton(getCnt());
        btn.setContentDescription(descricao);
        btn.setTag(tag);
        btn.setId(id);
        btn.setImageResource(imagem);
        // CENTER_INSIDE shrinks an image larger than the button to fit, keeping its proportions,
        // and leaves a smaller one at its own size.
        btn.setScaleType(ImageButton.ScaleType.CENTER_INSIDE);
        btn.setPadding(padL, padT, padR, padB);
        btn.setOnClickListener(listener);
        return btn;
    }

    /** tipo: como em edit; nao se aplica a caixa de marcacao. */
    public static CheckBox checkBox(String texto, String tag, int id, String alinh, String tipo, View.OnClickListener listener,
                                    int padL, int padT, int padR, int padB) {
        CheckBox chk = new CheckBox(getCnt());
        chk.setText(texto);
        chk.setTag(tag);
        chk.setId(id);
        chk.setGravity(gravidade(alinh));
        chk.setPadding(padL, padT, padR, padB);
        chk.setOnClickListener(listener);
        return chk;
    }
}
