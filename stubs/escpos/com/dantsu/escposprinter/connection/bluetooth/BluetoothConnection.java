// Stand-in for the DantSu ESC/POS printer library (a Bluetooth printer device). Instead of an
// RFCOMM socket, connect() opens <app files dir>/escpos-<MAC>.bin (truncated) and every byte sent
// to the printer goes there, so a run can see what would have been printed. Without an Android
// application it uses the folder of the system property java.io.tmpdir.
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * connect() returns early while the stream is open, so only the first call truncates the file.
 * write() throws until connect() has run, and flushes every call. disconnect() closes and clears
 * the stream, so reconnecting truncates it again.
 */
public class BluetoothConnection {

    private final BluetoothDevice device;
    private OutputStream saida;

    public BluetoothConnection(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothConnection connect() throws EscPosConnectionException {
        if (saida != null) {
            return this;
        }
        try {
            saida = new FileOutputStream(new File(pasta(), "escpos-" + device.getAddress().replace(":", "") + ".bin"));
        } catch (IOException e) {
            throw new EscPosConnectionException(e.getMessage());
        }
        return this;
    }

    public BluetoothConnection disconnect() {
        if (saida != null) {
            try {
                saida.close();
            } catch (IOException e) {
                // já fechado
            }
            saida = null;
        }
        return this;
    }

    public boolean isConnected() {
        return saida != null;
    }

    public void write(byte[] dados) throws EscPosConnectionException {
        if (saida == null) {
            throw new EscPosConnectionException("Impressora não conectada");
        }
        try {
            saida.write(dados);
            saida.flush();
        } catch (IOException e) {
            throw new EscPosConnectionException(e.getMessage());
        }
    }

    private static File pasta() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                return ((android.content.Context) app).getFilesDir();
            }
        } catch (Exception e) {
            // sem aplicação Android
        }
        return new File(System.getProperty("java.io.tmpdir"));
    }
}
