package bee.mobile.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher que entrega o texto alterado junto com o componente observado.
 */
public abstract class TextChangedListener<T> implements TextWatcher {

    private T target;

    public TextChangedListener(T target) {
        this.target = target;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onTextChanged(target, s);
    }

    public abstract void onTextChanged(T target, Editable s);
}
