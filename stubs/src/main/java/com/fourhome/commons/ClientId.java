// Stand-in for the gateway's client library, which can't be had: a client's id, written domain.client.
package com.fourhome.commons;

public class ClientId {

	private final String domain;
	private final String client;

	public ClientId(final String domain, final String client) {
		this.domain = domain;
		this.client = client;
	}

	// the domain is the first segment, the client the rest
	public ClientId(final String id) {
		this(id.substring(0, id.indexOf('.')), id.substring(id.indexOf('.') + 1));
	}

	public String getDomain() {
		return domain;
	}

	public String getClient() {
		return client;
	}

	@Override
	public String toString() {
		return domain + "." + client;
	}

}
