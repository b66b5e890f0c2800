// Stand-in for the DataSnap REST client library, written from its callers (DSProxy).
package com.lanronia.javaandroid;

public enum DSHTTPRequestType {
	GET, POST
}
