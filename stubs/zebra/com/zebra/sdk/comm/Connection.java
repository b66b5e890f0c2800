// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk, a vendor jar for a printer device): only the
// members the app calls. What would be printed is written to a file (see BluetoothConnection).
package com.zebra.sdk.comm;

public interface Connection {
    void open() throws ConnectionException;

    void write(byte[] dados) throws ConnectionException;

    void close() throws ConnectionException;
}
