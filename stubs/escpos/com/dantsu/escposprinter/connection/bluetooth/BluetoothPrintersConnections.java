// Stand-in for the DantSu ESC/POS printer library (printer device): the paired Bluetooth devices,
// read through Android's Bluetooth API, as printer connections.
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

public class BluetoothPrintersConnections {

    public BluetoothConnection[] getList() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        ArrayList<BluetoothConnection> lista = new ArrayList<>();
        // Every bonded device is listed; the DantSu library keeps only devices whose Bluetooth
        // class is imaging (printers).
        for (BluetoothDevice d : adapter.getBondedDevices()) {
            lista.add(new BluetoothConnection(d));
        }
        return lista.toArray(new BluetoothConnection[0]);
    }
}
