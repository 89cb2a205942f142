// Stand-in for the gateway's client library, which can't be had: one line, <address> <domain.client.object.method> [key=value]...
package com.fourhome.commons;

public class Message {

	private final String address;
	private final FluidObject object;

	public Message(final String address, final FluidObject object) {
		this.address = address;
		this.object = object;
	}

	public static Message parse(final String line) {
		final String[] words = line.trim().split(" +");
		final FluidObject object = new FluidObject(new MethodId(words[1]));
		for (int i = 2; i < words.length; i++) {
			final int equals = words[i].indexOf('=');
			object.putAttribute(words[i].substring(0, equals), words[i].substring(equals + 1));
		}
		return new Message(words[0], object);
	}

	public String getAddress() {
		return address;
	}

	public FluidObject getObject() {
		return object;
	}

	@Override
	public String toString() {
		return address + " " + object;
	}

}
