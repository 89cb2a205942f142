// Stand-in for the gateway's client library, which can't be had: a bundle that connects to the core and hands it its messages.
package com.fourhome.commons;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public abstract class PluginCoreClient implements BundleActivator, CoreService, Runnable {

	private BundleContext bundleContext;
	private ClientPipe clientPipe;
	private volatile boolean running = false;

	public void start(final BundleContext bundleContext) {
		this.bundleContext = bundleContext;
		startClient();
	}

	public void stop(final BundleContext bundleContext) {
		stopClient();
	}

	public void startClient() {
		try {
			final ClientId id = new ClientId(System.getProperty("fourhome.domain", "home"), getServiceName());
			clientPipe = new ClientPipe(id, Integer.parseInt(System.getProperty("fourhome.core.port")));
			clientPipe.sendLine(id + " " + getServiceType());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		running = true;
		new Thread(this, getServiceName()).start();
	}

	public void startReceiving() {
		try {
			String line;
			while (running && (line = clientPipe.readLine()) != null) {
				final Message message;
				try {
					message = Message.parse(line);
				} catch (RuntimeException e) {
					System.out.println("not a message: " + line);
					continue;
				}
				handleMessage(message);
			}
		} catch (IOException e) {
			if (running) {
				e.printStackTrace();
			}
		}
	}

	public void stopClient() {
		running = false;
		clientPipe.close();
	}

	public BundleContext getBundleContext() {
		return bundleContext;
	}

	public ClientPipe getClientPipe() {
		return clientPipe;
	}

	public boolean isRunning() {
		return running;
	}

}
