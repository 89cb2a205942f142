/*
 * Integration tests that launch com.fourhome.gateway.Gateway in a second JVM with the built
 * target/appproxy-1.0.0.jar and exchange lines with it over its standard input and output. Each
 * test first calls startGateway, which sets the shared fields gateway, storage, input and output.
 * endGateway runs after each test. answer skips every output line that lacks the "plugin> "
 * prefix. The tests check the app through sandbox files under the Felix cache and through /proc.
 */
package com.torvilor.appproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

// Runs the gateway stand-in with the built bundle and talks to the plug-in through its standard input and output.
public class AppProxyIT {

	/**
	 * Address "home.ui" plus the app object's method prefix; APP + "get" gives "home.ui
	 * home.com.torvilor.appproxy.app.get".
	 */
	private static final String APP = "home.ui home.com.torvilor.appproxy.app.";

	private Process gateway;
	private File storage;
	private PrintWriter input;
	private BufferedReader output;

	private void startGateway(final String... jvmOptions) throws IOException {
		// The target folder must already exist. The child JVM runs in this fresh directory, so its
		// Felix cache lands where sandboxFile looks.
		storage = Files.createTempDirectory(Path.of("target"), "gateway").toFile();
		// Using the test JVM's java executable and class path lets the child find the Gateway
		// class and Felix.
		final List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java"));
		// Options placed before -cp are read as JVM options, such as -D system properties.
		command.addAll(List.of(jvmOptions));
		command.addAll(List.of("-cp", System.getProperty("java.class.path"), "com.fourhome.gateway.Gateway",
				new File("target/appproxy-1.0.0.jar").getAbsolutePath()));
		gateway = new ProcessBuilder(command).directory(storage).redirectErrorStream(true).start();
		// Autoflush sends each println at once, which send needs before it blocks in answer.
		input = new PrintWriter(gateway.getOutputStream(), true);
		output = new BufferedReader(new InputStreamReader(gateway.getInputStream()));
	}

	// the next line that the plug-in sent
	private String answer() throws IOException {
		String line;
		while ((line = output.readLine()) != null) {
			if (line.startsWith("plugin> ")) {
				// Eight characters is the length of "plugin> ".
				return line.substring(8);
			}
		}
		// The gateway's output has ended.
		return null;
	}

	private String send(final String line) throws IOException {
		input.println(line);
		// Returns the next plugin line, which can be a leftover answer if an earlier one went
		// unread.
		return answer();
	}

	// stops the gateway, and so the plug-in, at the end of its input
	@After
	public void endGateway() throws InterruptedException {
		// Closing input ends the gateway's read loop, which then stops Felix. A second call, as in
		// the stop test, does nothing more: closing again has no effect and waitFor returns at
		// once.
		input.close();
		if (!gateway.waitFor(30, TimeUnit.SECONDS)) {
			gateway.destroy();
		}
	}

	private File sandboxFile(final String name) {
		// The plug-in is bundle 1, the first bundle installed after the system bundle.
		return new File(storage, "felix-cache/bundle1/data/sandbox/" + name);
	}

	private long appPid() throws IOException {
		return Long.parseLong(Files.readString(sandboxFile("app.pid").toPath()).trim());
	}

	// an ended process that nothing has reaped yet (state Z) is not alive
	private static boolean isAlive(final long pid) {
		try {
			// The stat format is "pid (comm) state ..."; matching ") " followed by Z or X finds a
			// zombie or dead process. (?s) lets the match run past the trailing newline.
			return !Files.readString(Path.of("/proc/" + pid + "/stat")).matches("(?s).*\\) [ZX] .*");
		} catch (IOException e) {
			// With no stat file, the process counts as ended.
			return false;
		}
	}

	@Test(timeout = 60000)
	public void startInstallsAndStartsTheApp() throws Exception {
		startGateway();
		// The first plugin line is the registration that the gateway prints on connect.
		assertEquals("home.com.torvilor.appproxy AGENT", answer());
		assertEquals(APP + "is_all status=running", send(APP + "get"));
		assertTrue(isAlive(appPid()));
	}

	@Test(timeout = 60000)
	public void setChangesTheAppStatus() throws Exception {
		startGateway();
		// Consumes the registration line, so the next send gets the reply.
		answer();
		final long pid = appPid();
		assertEquals("* home.com.torvilor.appproxy.app.is status=stopped", send(APP + "set status=stopped"));
		assertFalse(isAlive(pid));
		assertTrue(sandboxFile("app.sh").exists());
		assertEquals("* home.com.torvilor.appproxy.app.is status=uninstalled", send(APP + "set status=uninstalled"));
		assertFalse(sandboxFile("app.sh").exists());
		assertEquals("* home.com.torvilor.appproxy.app.is status=running", send(APP + "set status=running"));
		assertTrue(isAlive(appPid()));
		assertEquals("* home.com.torvilor.appproxy.app.error code=10", send(APP + "set status=paused"));
		assertEquals("* home.com.torvilor.appproxy.bundle_property.error code=7",
				send("home.ui home.com.torvilor.appproxy.bundle_property.set key=Bundle-Version"));
	}

	@Test(timeout = 60000)
	public void getBundlePropertyAnswersTheHeader() throws Exception {
		startGateway();
		answer();
		final String property = "home.ui home.com.torvilor.appproxy.bundle_property.";
		assertEquals(property + "is key=Bundle-Version value=1.0.0", send(property + "get key=Bundle-Version"));
		// This is sent without reading a reply. The next assertion holds only if this keyless get
		// brings no answer.
		input.println(property + "get");
		assertEquals("home.ui home.com.torvilor.appproxy.device.error code=1", send("home.ui home.com.torvilor.appproxy.device.get"));
	}

	@Test(timeout = 60000)
	public void stopStopsTheAppAndUninstallsItWhenFlagged() throws Exception {
		startGateway();
		answer();
		long pid = appPid();
		input.println("stop");
		endGateway();
		assertFalse(isAlive(pid));
		assertTrue(sandboxFile("app.sh").exists());

		// Sets, at launch, the property that the gateway's uninstall command would set, so stop
		// also deletes app.sh.
		startGateway("-Dcom.torvilor.appproxy=uninstalling");
		answer();
		pid = appPid();
		input.println("stop");
		endGateway();
		assertFalse(isAlive(pid));
		assertFalse(sandboxFile("app.sh").exists());
	}

}
