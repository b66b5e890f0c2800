package bee.mobile.utils.comunicacao;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends a report bitmap to an ESC/P printer as raster bands of bytes * 8 rows
 * (ESC @, GS E density, then per band GS * width/8 bytes + the column slices and GS / 0).
 */
public class ESCP {

    /**
     * Writes im to out; false when the stream fails.
     */
    public static boolean ImageToEsc(Bitmap im, OutputStream out, int bytes, Integer densidade) {
        try {
            out.write(ImageToEsc(im, bytes, densidade));
            out.flush();
            return true;
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The command bytes for im. A dot is printed where the pixel is dark and not transparent.
     */
    public static byte[] ImageToEsc(Bitmap im, int bytes, Integer densidade) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int largura = (im.getWidth() + 7) / 8;
        int altura = bytes * 8;

        out.write(27);
        out.write(64);
        if (densidade != null) {
            out.write(0x1D);
            out.write(0x45);
            out.write(densidade);
        }

        int[] pixels = new int[im.getWidth()];
        for (int topo = 0; topo < im.getHeight(); topo += altura) {
            byte[] banda = new byte[largura * 8 * bytes];
            for (int row = topo; row < Math.min(topo + altura, im.getHeight()); row++) {
                im.getPixels(pixels, 0, im.getWidth(), 0, row, im.getWidth(), 1);
                int r = row - topo;
                for (int col = 0; col < im.getWidth(); col++) {
                    if (preto(pixels[col])) {
                        // Coluna de pontos: "bytes" bytes de cima para baixo, bit 7 no alto.
                        banda[col * bytes + r / 8] |= (byte) (0x80 >> (r % 8));
                    }
                }
            }
            out.write(0x1D);
            out.write(0x2A);
            out.write(largura);
            out.write(bytes);
            out.write(banda, 0, banda.length);
            out.write(0x1D);
            out.write(0x2F);
            out.write(0);
        }
        return out.toByteArray();
    }

    private static boolean preto(int cor) {
        return Color.alpha(cor) > 127 && (Color.red(cor) + Color.green(cor) + Color.blue(cor)) < 384;
    }
}
