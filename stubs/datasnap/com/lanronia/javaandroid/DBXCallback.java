// Stand-in for the DataSnap REST client library, written from its callers (ComunicaMensagemCallback).
package com.lanronia.javaandroid;

public abstract class DBXCallback {

	public abstract TJSONValue execute(TJSONValue value, int jsonType);
}
