// Stand-in for the Zebra Link-OS SDK (a Bluetooth printer device). Instead of an RFCOMM link it
// writes every byte sent to the printer to <app files dir>/zebra-<MAC>.prn (the file is
// truncated at open), so a run can see what would have been printed. Without an Android
// application it uses the folder of the system property java.io.tmpdir.
package com.zebra.sdk.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BluetoothConnection implements Connection {

    private final String mac;
    private OutputStream saida;

    public BluetoothConnection(String mac) {
        this.mac = mac;
    }

    @Override
    public void open() throws ConnectionException {
        if (mac == null || mac.isEmpty()) {
            throw new ConnectionException("Endereço da impressora não informado", null);
        }
        try {
            saida = new FileOutputStream(new File(pasta(), "zebra-" + mac.replace(":", "") + ".prn"));
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage(), e);
        }
    }

    @Override
    public void write(byte[] dados) throws ConnectionException {
        if (saida == null) {
            throw new ConnectionException("Conexão não aberta", null);
        }
        try {
            saida.write(dados);
            saida.flush();
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage(), e);
        }
    }

    @Override
    public void close() throws ConnectionException {
        try {
            if (saida != null) {
                saida.close();
            }
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage(), e);
        } finally {
            saida = null;
        }
    }

    /** The files folder of the running Android application, else java.io.tmpdir. */
    static File pasta() {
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
