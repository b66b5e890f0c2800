// Stand-in for the Zebra Link-OS SDK (printer device): a ZPL printer on a connection. printImage
// sends the image as a ZPL graphic field (^GFA, hex, 1 = black dot).
package com.zebra.sdk.printer.internal;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.ZebraPrinter;

/**
 * Packs opaque dark pixels of the scaled bitmap into a hex ZPL graphic and writes it to the
 * connection.
 */
public class ZebraPrinterFactoryHelper {

    public static ZebraPrinter getInstance(PrinterLanguage linguagem, final Connection conexao) {
        return new ZebraPrinter() {
            @Override
            public void printImage(ZebraImageI imagem, int x, int y, int largura, int altura, boolean dentroDoFormato) throws ConnectionException {
                // Width or height below 1 throws here; the Zebra SDK keeps the image's own size.
                Bitmap b = Bitmap.createScaledBitmap(imagem.getBitmap(), largura, altura, false);
                int bytesLinha = (largura + 7) / 8;
                StringBuilder hex = new StringBuilder();
                int[] linha = new int[largura];
                for (int r = 0; r < altura; r++) {
                    b.getPixels(linha, 0, largura, 0, r, largura, 1);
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
                int total = bytesLinha * altura;
                String zpl = (dentroDoFormato ? "" : "^XA") + "^FO" + x + "," + y + "^GFA," + total + "," + total + ","
                        + bytesLinha + "," + hex + "^FS" + (dentroDoFormato ? "" : "^XZ");
                conexao.write(zpl.getBytes());
            }
        };
    }
}
