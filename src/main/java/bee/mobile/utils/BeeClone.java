package bee.mobile.utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Copia de componentes de um modelo do layout, para montar linhas repetidas em tempo de execucao.
 */
public class BeeClone {

    /**
     * The layout params object is shared with the model, not copied. The text size is read and set
     * in px, so it isn't scaled twice. Tag, listener and background are not carried over.
     */
    public static TextView cloneTextView(Context cnt, TextView modelo, int novoId) {
        TextView tv = new TextView(cnt);
        tv.setId(novoId);
        tv.setText(modelo.getText());
        tv.setLayoutParams(modelo.getLayoutParams());
        tv.setGravity(modelo.getGravity());
        tv.setTextColor(modelo.getTextColors());
        tv.setTypeface(modelo.getTypeface());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, modelo.getTextSize());
        tv.setPadding(modelo.getPaddingLeft(), modelo.getPaddingTop(), modelo.getPaddingRight(), modelo.getPaddingBottom());
        tv.setVisibility(modelo.getVisibility());
        return tv;
    }
}
