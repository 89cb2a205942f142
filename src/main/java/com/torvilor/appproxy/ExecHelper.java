/*
 * Unpacks lifecycle shell scripts and a payload archive from the bundle onto disk, then runs them
 * as child processes to install, start, stop, uninstall and query an external application. Each
 * operation runs one script and passes it the sandbox and payload directories as arguments. A
 * check reports true only when its script exits with status zero.
 */
package com.torvilor.appproxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class ExecHelper {

	private static final String EOL = System.getProperty("line.separator");

	static int enumerator = 0;

	final String execPath;
	final String payloadPath;
	final String sandboxPath;

	private static final String INSTALL      = "install.sh";
	private static final String UNINSTALL    = "uninstall.sh";

	private static final String ISINSTALLED  = "isinstalled.sh";

	private static final String START        = "start.sh";
	private static final String STOP         = "stop.sh";
	private static final String ISRUNNING    = "isrunning.sh";

	// actual execution of command and capture of output 

	public boolean executeCommand(final String command) {

		boolean result = false;

		BufferedReader br = null;
		try {

			final Runtime runtime = Runtime.getRuntime();
			// Runtime.exec splits this string on whitespace into the shell, the script path and
			// its two directory arguments.
			final Process process = runtime.exec("sh "+execPath+"/"+command+" "+sandboxPath+" "+payloadPath);

			br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			final StringBuffer output = new StringBuffer();
			String line = null;
			// Standard output is drained completely before waiting, so a script that prints a lot
			// cannot stall on a full pipe.
			while ((line = br.readLine()) != null) {

				output.append(line).append(EOL);

			}

			try {

				process.waitFor();

			} catch (InterruptedException e) {
			}
			process.getInputStream().close();
			process.getErrorStream().close();
			process.getOutputStream().flush();
			process.getOutputStream().close();

			// Only exit status 0 counts as success, and an IOException leaves the result false.
			if (process.exitValue() == 0) {

				result = true;

			}

		} catch (IOException e) {


		} finally {

			if (br != null) {
				try {
					br.close();
				} catch (IOException e1) {}
			}

		}

		System.out.println("~~~~~~~~~~~~ executeCommand "+command+", result = "+result);

		return result;

	}

	private void confirmDirectory(final String dirPath) {

		final File dir = new File(dirPath);

		if (!dir.isDirectory()) {

			dir.mkdirs();

		}

	}

	// copy the scripts and payload out of the bundle, keeping files that already exist
	public ExecHelper(final String basePath, final String srcPath) {

		execPath = srcPath+"/exec";
		payloadPath = srcPath+"/payload";
		// Because srcPath ends in the version folder, this resolves one level up, so every bundle
		// version shares one sandbox directory.
		sandboxPath = srcPath+"/../sandbox";

		System.out.println("~~~~~~~~~~~~ ExecHelper:ExecHelper srcPath = exec");

		System.out.println("~~~~~~~~~~~~ ExecHelper:ExecHelper execPath = "+execPath);

		final Class bindingClass = this.getClass();

		// Script files already on disk are kept, so copies from an earlier run are not replaced.
		JarHelper.copyFile(bindingClass, "exec", execPath, INSTALL);
		JarHelper.copyFile(bindingClass, "exec", execPath, UNINSTALL);
		JarHelper.copyFile(bindingClass, "exec", execPath, ISINSTALLED);
		JarHelper.copyFile(bindingClass, "exec", execPath, START);
		JarHelper.copyFile(bindingClass, "exec", execPath, STOP);
		JarHelper.copyFile(bindingClass, "exec", execPath, ISRUNNING);

		// The entries of payload.jar are unpacked under srcPath, and an entry that already exists
		// ends the extraction.
		JarHelper.extractZip(bindingClass,  "payload.jar", srcPath);

		confirmDirectory(sandboxPath);

	}

	public void install() {

		executeCommand(INSTALL);

	}

	public void uninstall() {

		executeCommand(UNINSTALL);

	}

	public boolean isInstalled() {

		return executeCommand(ISINSTALLED);

	}

	public void start() {

		executeCommand(START);

	}

	public void stop() {

		executeCommand(STOP);

	}

	public boolean isRunning() {

		return executeCommand(ISRUNNING);

	}

}
