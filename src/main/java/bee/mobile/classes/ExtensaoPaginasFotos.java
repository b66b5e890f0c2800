package bee.mobile.classes;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager das fotos. Antes de trocar de página o ViewPager pergunta à página
 * (canScrollHorizontally) se ela ainda rola; a TouchImageView ampliada responde que sim até
 * chegar à borda da imagem, e só então o arraste passa a trocar de foto.
 */
public class ExtensaoPaginasFotos extends ViewPager {

	public ExtensaoPaginasFotos(Context context) {
		super(context);
	}

	/**
	 * This constructor is the one used when the pager is declared in an XML layout.
	 */
	public ExtensaoPaginasFotos(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
