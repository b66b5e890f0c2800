package bee.mobile.classes;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView das fotos com zoom por pinça ou toque duplo (até MAX_ZOOM vezes) e arraste da imagem
 * ampliada. Sem zoom a imagem fica inteira e centralizada.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private Matrix matrix = new Matrix();
	/**
	 * Scratch array for matrix.getValues, reused so touches do not allocate.
	 */
	private float[] m = new float[9];
	/**
	 * Relative to the fitted image from ajustaImagem; always kept between 1 and MAX_ZOOM.
	 */
	private float zoom = 1f;
	private PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX so setImageMatrix alone decides how the image is drawn.
		setScaleType(ScaleType.MATRIX);

		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				aplicaZoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Alterna entre a imagem inteira e o dobro do tamanho no ponto tocado.
				aplicaZoom(zoom > 1f ? 1f / zoom : 2f, e.getX(), e.getY());
				return true;
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ajustaImagem();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		ajustaImagem();
	}

	/**
	 * Volta a imagem inteira e centralizada na view, sem zoom.
	 */
	private void ajustaImagem() {
		Drawable d = getDrawable();
		// matrix is still null when ImageView's constructor calls setImageDrawable, before this
		// class's fields are set. Zero sizes mean no layout yet, and onSizeChanged repeats the
		// fit.
		if (d == null || matrix == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;

		// For example, a 2000x1000 image in a 1000x1000 view gets escala 0.5, shows as 1000x500
		// and is moved down 250.
		float escala = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(escala, escala);
		matrix.postTranslate((getWidth() - escala * d.getIntrinsicWidth()) / 2f, (getHeight() - escala * d.getIntrinsicHeight()) / 2f);
		zoom = 1f;
		setImageMatrix(matrix);
	}

	private void aplicaZoom(float fator, float x, float y) {
		float novo = Math.max(1f, Math.min(MAX_ZOOM, zoom * fator));
		// The factor is recomputed so the matrix receives only the allowed change. For example,
		// zoom 3.5 with factor 2 gives novo 4 and fator about 1.14.
		fator = novo / zoom;
		zoom = novo;
		matrix.postScale(fator, fator, x, y);
		limitaTranslacao();
	}

	private float larguraImagem() {
		matrix.getValues(m);
		// The width as drawn, taken from the matrix's x scale.
		return getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth() * m[Matrix.MSCALE_X];
	}

	private float alturaImagem() {
		matrix.getValues(m);
		return getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight() * m[Matrix.MSCALE_Y];
	}

	/**
	 * Centraliza o lado da imagem menor que a view e não deixa o lado maior mostrar fundo.
	 */
	private void limitaTranslacao() {
		float w = larguraImagem(), h = alturaImagem();
		matrix.getValues(m);
		float tx = m[Matrix.MTRANS_X], ty = m[Matrix.MTRANS_Y];
		// For example, a 2000-wide image in a 1000-wide view keeps tx between -1000 and 0.
		float nx = w <= getWidth() ? (getWidth() - w) / 2f : Math.max(getWidth() - w, Math.min(0, tx));
		float ny = h <= getHeight() ? (getHeight() - h) / 2f : Math.max(getHeight() - h, Math.min(0, ty));
		matrix.postTranslate(nx - tx, ny - ty);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event before any panning is applied.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				last.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				// Pans only with one finger and no pinch in progress.
				if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
					matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
					limitaTranslacao();
				}
				// Updated even without panning, so the next move is measured from here.
				last.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Evita um salto quando um dos dedos da pinça sai.
				int outro = event.getActionIndex() == 0 ? 1 : 0;
				last.set(event.getX(outro), event.getY(outro));
				break;
		}
		// Consumes every event, including DOWN, so MOVE events keep arriving.
		return true;
	}

	/**
	 * Usado pelo pager: true enquanto a imagem ampliada ainda tem o que mostrar na direção pedida
	 * (negativa = para a esquerda), false na borda ou sem zoom.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		float w = larguraImagem();
		matrix.getValues(m);
		float tx = m[Matrix.MTRANS_X];
		// The 1 px tolerance absorbs float rounding, so a fitted image never reports that it can
		// scroll.
		if (w <= getWidth() + 1) return false;
		if (direction < 0) return tx < -1;
		return tx + w > getWidth() + 1;
	}
}
