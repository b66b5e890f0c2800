// Stand-in for the Zebra Link-OS SDK (printer device): the printer language could not be found.
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {
    public ZebraPrinterLanguageUnknownException(String mensagem) {
        super(mensagem);
    }
}
