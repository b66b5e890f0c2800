// Stand-in for the DataSnap REST client library, written from its callers (DSProxy, bee.mobile.atualiza).
package com.lanronia.javaandroid;

public class DBXException extends Exception {

	public DBXException(String message) {
		super(message);
	}

	/** Mantém a mensagem da causa (ex.: "The target server failed to respond"). */
	public DBXException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
