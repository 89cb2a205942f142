// Stand-in for the gateway's host and core, which can't be had: runs Felix with one plug-in bundle and passes lines between
// standard input and output and the plug-in's pipe. Lines that the plug-in sends are printed behind "plugin> "; after each
// request the next input line waits for an answer, two seconds at the most, so that a stop or uninstall comes after it.
package com.fourhome.gateway;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.felix.framework.Felix;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

public class Gateway {

	private static final ServerSocket core = openCore();
	private static final Semaphore answers = new Semaphore(0);

	private static ServerSocket openCore() {
		try {
			return new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	// takes the plug-in's connection, prints its first line and then, on a thread of its own, each line it sends
	private static PrintWriter connect() throws IOException {
		final Socket socket = core.accept();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		System.out.println("plugin> " + reader.readLine());
		final Thread printer = new Thread(() -> {
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					System.out.println("plugin> " + line);
					answers.release();
				}
			} catch (IOException e) {
			}
		});
		printer.setDaemon(true);
		printer.start();
		return new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
	}

	public static void main(final String[] args) throws Exception {
		System.setProperty("fourhome.core.port", String.valueOf(core.getLocalPort()));
		final Felix felix = new Felix(Map.of(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "com.fourhome.commons",
				Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
		felix.start();
		final Bundle bundle = felix.getBundleContext().installBundle(new File(args[0]).toURI().toString());
		bundle.start();
		PrintWriter plugin = connect();
		final BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = input.readLine()) != null) {
			if (line.equals("stop")) {
				bundle.stop();
			} else if (line.equals("start")) {
				bundle.start();
				plugin = connect();
			} else if (line.equals("uninstall")) {
				System.setProperty(bundle.getSymbolicName(), "uninstalling");
				bundle.uninstall();
			} else {
				answers.drainPermits();
				plugin.println(line);
				answers.tryAcquire(2, TimeUnit.SECONDS);
			}
		}
		felix.stop();
		felix.waitForStop(0);
	}

}
