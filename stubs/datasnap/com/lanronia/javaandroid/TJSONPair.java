// Stand-in for the DataSnap REST client library, written from its callers (bee.mobile.atualiza.Atualizacao).
package com.lanronia.javaandroid;

public class TJSONPair {

	final String name;
	final TJSONValue value;

	public TJSONPair(String name, TJSONValue value) {
		this.name = name;
		this.value = value;
	}

	public TJSONPair(String name, String value) {
		this(name, TJSONValue.de(value));
	}
}
