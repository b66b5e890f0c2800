// Stand-in for the DantSu ESC/POS printer library (printer device): prints formatted text whose
// lines are plain text or <img>hex</img> (ESC/POS raster commands), then feeds paper.
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class EscPosPrinter {

    private final BluetoothConnection conexao;
    private final int dpi;
    private final float larguraMm;

    /**
     * caracteresPorLinha is ignored; the library uses it to lay out text.
     */
    public EscPosPrinter(BluetoothConnection conexao, int dpi, float larguraMm, int caracteresPorLinha) throws EscPosConnectionException {
        if (conexao == null) {
            throw new EscPosConnectionException("Impressora não encontrada");
        }
        this.conexao = conexao.connect();
        this.dpi = dpi;
        this.larguraMm = larguraMm;
    }

    public int getPrinterWidthPx() {
        return mmToPx(larguraMm);
    }

    public int mmToPx(float mm) {
        return Math.round(mm * dpi / 25.4f);
    }

    public EscPosPrinter printFormattedText(String texto, int avancoPx) throws EscPosConnectionException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1B);
        out.write(0x40);
        // Only a line that is wholly <img> is parsed; tags like [C] or <b>, which the library
        // interprets, print here as raw text.
        for (String linha : texto.split("\n")) {
            String l = linha.trim();
            if (l.startsWith("<img>") && l.endsWith("</img>")) {
                String hex = l.substring(5, l.length() - 6);
                for (int i = 0; i + 1 < hex.length(); i += 2) {
                    out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
                }
            } else {
                byte[] b = linha.getBytes(StandardCharsets.ISO_8859_1);
                out.write(b, 0, b.length);
                out.write(0x0A);
            }
        }
        for (int resto = avancoPx; resto > 0; resto -= 255) {
            out.write(0x1B);
            out.write(0x4A);
            out.write(Math.min(255, resto));
        }
        conexao.write(out.toByteArray());
        return this;
    }
}
