// Stand-in for the gateway's client library, which can't be had: a service that the core talks to.
package com.fourhome.commons;

import java.io.IOException;

public interface CoreService {

	enum Type { AGENT }

	String getServiceName();

	String getServiceType();

	void handleMessage(Message message) throws IOException;

}
