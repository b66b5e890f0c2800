// Stand-in for the Zebra Link-OS SDK (printer device): the printer the app sends images to.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.ZebraImageI;

public interface ZebraPrinter {
    void printImage(ZebraImageI imagem, int x, int y, int largura, int altura, boolean dentroDoFormato) throws ConnectionException;
}
