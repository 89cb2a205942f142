// Stand-in for the gateway's client library, which can't be had: a message that the plug-in sends, to an address or to * for all.
package com.fourhome.commons;

public class Fcml extends Message {

	public static final String BROADCAST = "*";

	public Fcml(final String address, final FluidObject object) {
		super(address, object);
	}

}
