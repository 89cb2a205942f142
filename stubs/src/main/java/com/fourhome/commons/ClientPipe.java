// Stand-in for the gateway's client library, which can't be had: the plug-in's TCP connection to the core, a line a message.
package com.fourhome.commons;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ClientPipe {

	private final ClientId id;
	private final Socket socket;
	private final BufferedReader reader;
	private final Writer writer;

	public ClientPipe(final ClientId id, final int port) throws IOException {
		this.id = id;
		socket = new Socket(InetAddress.getLoopbackAddress(), port);
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
	}

	public ClientId getId() {
		return id;
	}

	public synchronized void sendLine(final String line) throws IOException {
		writer.write(line + "\n");
		writer.flush();
	}

	public void sendMessage(final Message message) throws IOException {
		sendLine(message.toString());
	}

	// the next line, null when the core has closed the pipe
	public String readLine() throws IOException {
		return reader.readLine();
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

}
