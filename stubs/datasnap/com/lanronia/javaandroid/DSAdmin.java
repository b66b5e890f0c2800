// Stand-in for the DataSnap REST client library, written from its callers (DSProxy).
package com.lanronia.javaandroid;

public class DSAdmin {

	private final DSRESTConnection connection;

	public DSAdmin(DSRESTConnection connection) {
		this.connection = connection;
	}

	public DSRESTConnection getConnection() {
		return connection;
	}
}
