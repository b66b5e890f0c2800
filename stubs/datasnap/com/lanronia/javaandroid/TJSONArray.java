// Stand-in for the DataSnap REST client library, written from its callers (bee.mobile.atualiza.exportacao).
package com.lanronia.javaandroid;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class TJSONArray extends TJSONValue {

	private final List<TJSONValue> itens = new ArrayList<>();

	public TJSONArray() {
		super(null);
	}

	/** Aceita Integer, Double, String, Boolean, org.json NULL ou null. */
	public TJSONArray add(Object value) {
		itens.add(TJSONValue.de(value));
		return this;
	}

	public TJSONArray add(String value) {
		itens.add(TJSONValue.de(value));
		return this;
	}

	public TJSONArray add(TJSONValue value) {
		itens.add(TJSONValue.de(value));
		return this;
	}

	@Override
	public String toString() {
		return toJsonElement().toString();
	}

	@Override
	JsonElement toJsonElement() {
		JsonArray arr = new JsonArray();
		for (TJSONValue item : itens)
			arr.add(item.toJsonElement());
		return arr;
	}
}
