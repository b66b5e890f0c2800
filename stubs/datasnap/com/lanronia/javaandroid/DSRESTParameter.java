// Stand-in for the DataSnap REST client library, written from its callers (DSProxy).
package com.lanronia.javaandroid;

public class DSRESTParameter {

	final DSRESTParameterMetaData metaData;
	private final DBXValue value = new DBXValue();

	DSRESTParameter(DSRESTParameterMetaData metaData) {
		this.metaData = metaData;
	}

	public DBXValue getValue() {
		return value;
	}

	boolean isEntrada() {
		return metaData.direction == 1;
	}
}
