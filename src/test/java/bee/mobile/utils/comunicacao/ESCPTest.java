package bee.mobile.utils.comunicacao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class ESCPTest {

	// 8 x 9 bitmap with one-byte bands (8 rows): black at (0,0), (7,1) and (2,8); a grey dot at
	// (1,0) prints, a transparent and a white one do not.
	@Test
	public void bandasDeUmBitmapPequeno() {
		Bitmap b = Bitmap.createBitmap(8, 9, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		b.setPixel(0, 0, Color.BLACK);
		b.setPixel(1, 0, Color.DKGRAY);
		b.setPixel(3, 3, Color.TRANSPARENT);
		b.setPixel(7, 1, Color.BLACK);
		b.setPixel(2, 8, Color.BLACK);

		byte[] esc = ESCP.ImageToEsc(b, 1, 8);

		// ESC @ and GS E 8 come first. Band one: columns 0 and 1 get 0x80 (row 0), column 7 gets
		// 0x40 (row 1). Band two: column 2 gets 0x80 (row 8). Each band ends with GS / 0.
		byte[] esperado = {27, 64, 0x1D, 0x45, 8,
				0x1D, 0x2A, 1, 1, (byte) 0x80, (byte) 0x80, 0, 0, 0, 0, 0, 0x40, 0x1D, 0x2F, 0,
				0x1D, 0x2A, 1, 1, 0, 0, (byte) 0x80, 0, 0, 0, 0, 0, 0x1D, 0x2F, 0};
		assertArrayEquals(esperado, esc);
		// Without a density there is no GS E; 8-byte bands are 64 rows high.
		assertEquals(2 + 4 + 8 * 8 + 3, ESCP.ImageToEsc(Bitmap.createBitmap(8, 64, Bitmap.Config.ARGB_8888), 8, null).length);
	}

	@Test
	public void falhaNaEscritaDevolveFalse() {
		OutputStream quebrado = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("desconectado");
			}
		};
		// A failed write is returned as false, not thrown.
		assertFalse(ESCP.ImageToEsc(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), quebrado, 8, 8));
	}
}
