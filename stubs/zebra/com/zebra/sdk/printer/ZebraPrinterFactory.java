// Stand-in for the Zebra Link-OS SDK (printer device). The stand-in printer always speaks ZPL.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.internal.ZebraPrinterFactoryHelper;

public class ZebraPrinterFactory {
    /**
     * Fixed ZPL; SDK queries.
     */
    public static ZebraPrinter getInstance(Connection conexao) throws ConnectionException, ZebraPrinterLanguageUnknownException {
        return ZebraPrinterFactoryHelper.getInstance(PrinterLanguage.ZPL, conexao);
    }
}
