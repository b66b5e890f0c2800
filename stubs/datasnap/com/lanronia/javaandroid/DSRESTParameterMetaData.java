// Stand-in for the DataSnap REST client library, written from its callers (DSProxy).
package com.lanronia.javaandroid;

/** direction: 1 entrada, 4 retorno; dbxType: 4 boolean, 7 double, 26 string, 37 JSON, 40 reader, 41 httpClient. */
public class DSRESTParameterMetaData {

	final String name;
	final int direction;
	final int dbxType;
	final String typeName;

	public DSRESTParameterMetaData(String name, int direction, int dbxType, String typeName) {
		this.name = name;
		this.direction = direction;
		this.dbxType = dbxType;
		this.typeName = typeName;
	}
}
