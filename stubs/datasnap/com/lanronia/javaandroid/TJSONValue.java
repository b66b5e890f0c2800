// Stand-in for the DataSnap REST client library, written from its callers (DSProxy, bee.mobile.atualiza).
package com.lanronia.javaandroid;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/** Valor JSON simples (texto, número, booleano ou null); TJSONObject e TJSONArray estendem. */
public class TJSONValue {

	final Object valor;

	TJSONValue(Object valor) {
		this.valor = valor;
	}

	/** Texto puro para um valor string, JSON para os demais. */
	@Override
	public String toString() {
		return valor instanceof String ? (String) valor : toJsonElement().toString();
	}

	JsonElement toJsonElement() {
		if (valor instanceof String)
			return new JsonPrimitive((String) valor);
		if (valor instanceof Number)
			return new JsonPrimitive((Number) valor);
		if (valor instanceof Boolean)
			return new JsonPrimitive((Boolean) valor);
		return JsonNull.INSTANCE;
	}

	/** Converte um valor Java (String, Number, Boolean, TJSONValue, org.json NULL ou null). */
	static TJSONValue de(Object o) {
		if (o instanceof TJSONValue)
			return (TJSONValue) o;
		if (o == null || o instanceof String || o instanceof Number || o instanceof Boolean)
			return new TJSONValue(o);
		if (o.equals(null)) // org.json.JSONObject.NULL
			return new TJSONValue(null);
		return new TJSONValue(o.toString());
	}

	static TJSONValue de(JsonElement e) {
		if (e == null || e.isJsonNull())
			return new TJSONValue(null);
		if (e.isJsonObject()) {
			TJSONObject obj = new TJSONObject();
			for (Map.Entry<String, JsonElement> par : ((JsonObject) e).entrySet())
				obj.addPairs(par.getKey(), de(par.getValue()));
			return obj;
		}
		if (e.isJsonArray()) {
			TJSONArray arr = new TJSONArray();
			for (JsonElement item : (JsonArray) e)
				arr.add(de(item));
			return arr;
		}
		JsonPrimitive p = e.getAsJsonPrimitive();
		if (p.isBoolean())
			return new TJSONValue(p.getAsBoolean());
		if (p.isNumber())
			return new TJSONValue(p.getAsDouble());
		return new TJSONValue(p.getAsString());
	}
}
