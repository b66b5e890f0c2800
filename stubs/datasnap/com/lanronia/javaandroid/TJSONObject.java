// Stand-in for the DataSnap REST client library, written from its callers (DSProxy, bee.mobile.atualiza).
package com.lanronia.javaandroid;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class TJSONObject extends TJSONValue {

	private final Map<String, TJSONValue> pares = new LinkedHashMap<>();

	public TJSONObject() {
		super(null);
	}

	public TJSONObject addPairs(TJSONPair pair) {
		pares.put(pair.name, pair.value);
		return this;
	}

	public TJSONObject addPairs(String name, int value) {
		pares.put(name, TJSONValue.de(value));
		return this;
	}

	public TJSONObject addPairs(String name, String value) {
		pares.put(name, TJSONValue.de(value));
		return this;
	}

	public TJSONObject addPairs(String name, TJSONValue value) {
		pares.put(name, TJSONValue.de(value));
		return this;
	}

	/** null se o par não existe; true só para um JSON true. */
	public Boolean getBoolean(String name) {
		TJSONValue v = pares.get(name);
		return v == null ? null : Boolean.TRUE.equals(v.valor);
	}

	public String getString(String name) {
		TJSONValue v = pares.get(name);
		return v == null || v.valor == null ? null : v.valor.toString();
	}

	@Override
	public String toString() {
		return toJsonElement().toString();
	}

	@Override
	JsonElement toJsonElement() {
		JsonObject obj = new JsonObject();
		for (Map.Entry<String, TJSONValue> par : pares.entrySet())
			obj.add(par.getKey(), par.getValue().toJsonElement());
		return obj;
	}
}
