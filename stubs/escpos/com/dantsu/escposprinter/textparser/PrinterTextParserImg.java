// Stand-in for the DantSu ESC/POS printer library (printer device): a bitmap as the hex text of
// the ESC/POS raster command GS v 0 (1 = black dot, rows of whole bytes), at most the printer width.
package com.dantsu.escposprinter.textparser;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dantsu.escposprinter.EscPosPrinter;

public class PrinterTextParserImg {

    public static String bitmapToHexadecimalString(EscPosPrinter printer, Bitmap bitmap) {
        int largura = Math.min(bitmap.getWidth(), printer.getPrinterWidthPx());
        int altura = bitmap.getHeight();
        int bytesLinha = (largura + 7) / 8;
        StringBuilder hex = new StringBuilder();
        hex.append(String.format("1D763000%02X%02X%02X%02X", bytesLinha & 0xFF, bytesLinha >> 8, altura & 0xFF, altura >> 8));
        int[] linha = new int[largura];
        for (int r = 0; r < altura; r++) {
            bitmap.getPixels(linha, 0, bitmap.getWidth(), 0, r, largura, 1);
            for (int i = 0; i < bytesLinha; i++) {
                int v = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int c = i * 8 + bit;
                    if (c < largura && Color.alpha(linha[c]) > 127
                            && Color.red(linha[c]) + Color.green(linha[c]) + Color.blue(linha[c]) < 384) {
                        v |= 0x80 >> bit;
                    }
                }
                hex.append(String.format("%02X", v));
            }
        }
        return hex.toString();
    }
}
