package bee.mobile.form.relatorio.heranca;

import android.content.Context;
import android.graphics.Bitmap;

import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

/**
 * Base of the bitmap reports: geometry in printer dots, text sizes, the company logo and the
 * resulting bitmap. tipoPapel is CONFIGLOCAL.impressorapapel (6 = 4", 7 = 80 mm, 8 = 58 mm roll).
 */
public abstract class HerancaRelatorio {

	protected Context context;
	protected xConfig xconfig;
	protected int mImpressoraPapel;

	/**
	 * These are in printer dots. x,y is the pen position, w the paper width and centro its middle.
	 * h is not set here.
	 */
	protected int x, y, w, h, margen, centro;
	protected int size_text = 20;
	protected int size_legend = 20;
	protected int size_text_mini = 16;

	protected Bitmap empresaLogo;
	protected Bitmap bitmapRelatorio;

	public HerancaRelatorio(Context context, xConfig xconfig, int tipoPapel) {
		this.context = context;
		this.xconfig = xconfig;
		this.mImpressoraPapel = tipoPapel;

		margen = 10;
		x = margen;
		// The first baseline sits one text size below the top margin: 10 + 20 = 30.
		y = margen + size_text;
		w = getWidthPapel();
		// For example, 576 / 2 = 288 on 80 mm paper.
		centro = w / 2;
	}

	public abstract void geraRelatorio();

	public Bitmap getBitmapRelatorio() {
		return bitmapRelatorio;
	}

	/**
	 * Printable width in dots at 203 dpi: 832 for paper 6, 384 for paper 8, otherwise 576.
	 */
	public int getWidthPapel() {
		switch (mImpressoraPapel) {
			case 6: return 832;
			case 8: return 384;
			default: return 576;
		}
	}

	/**
	 * X of pct percent of the paper width.
	 */
	protected int getPosXPercentual(int pct) {
		// Falls back to the paper width while w is still 0. The integer math truncates, so 25% of
		// 576 is 144.
		return (w > 0 ? w : getWidthPapel()) * pct / 100;
	}

	/**
	 * Company logo (EMPRESA_IMG.BL_IMG), scaled to at most the printable width and 150 dots high,
	 * or null when there is none.
	 */
	protected Bitmap getEmpresaLogo() {
		try {
			// A company set in xconfig wins. An id of 0 or no xconfig falls back to ID_EMPRESA
			// saved locally.
			int idEmpresa = xconfig != null && xconfig.idEmpresa > 0 ? xconfig.idEmpresa
					: BeeUtils.getParamLocalInt("ID_EMPRESA", BeeDB.getDB3());
			Bitmap logo = BeeUtils.getBitmap(BeeUtils.getParamLogo("BL_IMG", BeeDB.getDB3_img(), idEmpresa));
			if (logo == null) {
				return null;
			}
			// Never enlarges, since the scale is capped at 1. The logo shrinks to fit inside both
			// margins and 150 dots high. A 1000x300 logo on 576 paper scales by min(556/1000,
			// 150/300) = 0.5, giving 500x150.
			float escala = Math.min(1f, Math.min((getWidthPapel() - 2f * margen) / logo.getWidth(), 150f / logo.getHeight()));
			// At least 1 dot, because createScaledBitmap rejects a zero width or height.
			int lw = Math.max(1, (int) (logo.getWidth() * escala));
			int lh = Math.max(1, (int) (logo.getHeight() * escala));
			return Bitmap.createScaledBitmap(logo, lw, lh, false);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
