// Stand-in for the DataSnap REST client library, written from its callers (ExportaDados, ImportaDados).
package com.lanronia.javaandroid;

public class Base64 {

	public static String encode(byte[] bytes) {
		return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}

	/** Lança IllegalArgumentException para texto que não é base64. */
	public static byte[] decode(String texto) {
		return android.util.Base64.decode(texto, android.util.Base64.DEFAULT);
	}
}
