// Stand-in for the gateway's client library, which can't be had: a method id with its ordered attributes.
package com.fourhome.commons;

import java.util.LinkedHashMap;
import java.util.Map;

public class FluidObject {

	private final MethodId id;
	private final Map<String, String> attributes = new LinkedHashMap<>();

	public FluidObject(final MethodId id) {
		this.id = id;
	}

	public MethodId getId() {
		return id;
	}

	public void putAttribute(final String key, final String value) {
		attributes.put(key, value);
	}

	public String getAttributeValue(final String key) {
		return attributes.get(key);
	}

	@Override
	public String toString() {
		final StringBuilder text = new StringBuilder(id.toString());
		attributes.forEach((key, value) -> text.append(' ').append(key).append('=').append(value));
		return text.toString();
	}

}
