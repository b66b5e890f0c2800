// Stand-in for the Zebra Link-OS SDK (printer device): connection failure.
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {
    public ConnectionException(String mensagem, Throwable causa) {
        super(mensagem, causa);
    }
}
