// Stand-in for the Zebra Link-OS SDK (printer device): printer command languages.
package com.zebra.sdk.printer;

public enum PrinterLanguage {
    ZPL
}
