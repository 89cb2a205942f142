// Stand-in for the gateway's client library, which can't be had: domain.client.object.method, the client may hold dots.
package com.fourhome.commons;

public class MethodId {

	private final String id;
	private final String object;
	private final String method;

	public MethodId(final String id) {
		this.id = id;
		final int methodDot = id.lastIndexOf('.');
		method = id.substring(methodDot + 1);
		object = id.substring(id.lastIndexOf('.', methodDot - 1) + 1, methodDot);
	}

	public String getObject() {
		return object;
	}

	public String getMethod() {
		return method;
	}

	@Override
	public String toString() {
		return id;
	}

}
