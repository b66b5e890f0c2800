package bee.mobile.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Componentes montados em tempo de execucao a partir de um modelo do layout.
 */
public class BeeClasses {

    /**
     * Um botao por letra (BeeConstantes.letra), copiado do modelo, com a letra no texto e na tag,
     * o id dado e o listener; o modelo fica oculto.
     */
    public static void getBotoesAZ(Context cnt, View.OnClickListener listener, int id, LinearLayout painel, Button modelo) {
        for (String letra : BeeConstantes.letra) {
            Button btn = new Button(cnt);
            btn.setLayoutParams(modelo.getLayoutParams());
            btn.setPadding(modelo.getPaddingLeft(), modelo.getPaddingTop(), modelo.getPaddingRight(), modelo.getPaddingBottom());
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, modelo.getTextSize());
            btn.setTextColor(modelo.getTextColors());
            // newDrawable gives each button its own drawable instance; without a constant state
            // the button keeps the default background.
            if (modelo.getBackground() != null && modelo.getBackground().getConstantState() != null)
                btn.setBackground(modelo.getBackground().getConstantState().newDrawable());
            btn.setText(letra);
            btn.setTag(letra);
            // All 26 buttons share this id, so the click handler tells them apart by the tag (the
            // letter), not by the id.
            btn.setId(id);
            btn.setOnClickListener(listener);
            painel.addView(btn);
        }
        // The model stays in the panel as the template, only hidden.
        modelo.setVisibility(View.GONE);
    }
}
