// Stand-in for the DantSu ESC/POS printer library (a Bluetooth printer device): connection failure.
package com.dantsu.escposprinter.exceptions;

public class EscPosConnectionException extends Exception {
    public EscPosConnectionException(String mensagem) {
        super(mensagem);
    }
}
