// Stand-in for the DataSnap REST client library, written from its callers (DSProxy).
package com.lanronia.javaandroid;

import java.io.Reader;

import org.apache.http.client.HttpClient;

/** Valor de um parâmetro de DSRESTCommand: entrada antes do execute, saída depois. */
public class DBXValue {

	private Object valor;

	void set(Object valor) {
		this.valor = valor;
	}

	Object get() {
		return valor;
	}

	private <T> T como(Class<T> tipo) throws DBXException {
		if (valor == null || tipo.isInstance(valor))
			return tipo.cast(valor);
		throw new DBXException("Valor " + valor.getClass().getSimpleName() + " não é " + tipo.getSimpleName());
	}

	public void SetAsString(String value) throws DBXException {
		valor = value;
	}

	public void SetAsDouble(double value) throws DBXException {
		valor = value;
	}

	public void SetAsJSONValue(TJSONValue value) throws DBXException {
		valor = value;
	}

	public String GetAsString() throws DBXException {
		return como(String.class);
	}

	public double GetAsDouble() throws DBXException {
		Number n = como(Number.class);
		return n == null ? 0 : n.doubleValue();
	}

	public boolean GetAsBoolean() throws DBXException {
		return Boolean.TRUE.equals(como(Boolean.class));
	}

	public TJSONValue GetAsJSONValue() throws DBXException {
		return como(TJSONValue.class);
	}

	public Reader GetAsReader() throws DBXException {
		return como(Reader.class);
	}

	public HttpClient GetAsHttpClient() throws DBXException {
		return como(HttpClient.class);
	}
}
