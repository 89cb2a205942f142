/*
 * Runs as an agent plugin in an OSGi framework and controls an external application through shell
 * scripts that ExecHelper unpacks from the bundle. On start it builds the helper, installs the
 * application when the install check fails, and then starts it. On stop it stops the application
 * and also uninstalls it when a system property named after the bundle reads "uninstalling". Each
 * incoming message goes to a new FcmlAppProxy, and its replies are sent back over the client pipe.
 */
package com.torvilor.appproxy;

import com.fourhome.commons.ClientPipe;
import com.fourhome.commons.CoreService;
import com.fourhome.commons.Fcml;
import com.fourhome.commons.Message;
import com.fourhome.commons.PluginCoreClient;

import java.io.File;
import java.io.IOException;
import java.util.Dictionary;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class AppProxyService extends PluginCoreClient {

	public static final String SERVICE_TYPE = CoreService.Type.AGENT.toString();
    private ExecHelper execHelper = null;
    private String serviceName = null;

    // FLUID - Internal

    private void initExecHelper(final BundleContext bundleContext) {

		// The helper is created once per instance; if the data area path throws an IOException,
		// the exception is dropped and the field stays null.
		if (execHelper == null) {

			try {
				final File dataFile = bundleContext.getDataFile("");
				// Files go under a folder named after the bundle version in the bundle's data
				// area; for example, version 1.2.0 gives data/1.2.0/exec and data/1.2.0/payload.
				execHelper = new ExecHelper(dataFile.getCanonicalPath()+"/..", dataFile.getCanonicalPath()+"/"+bundleContext.getBundle().getVersion().toString());
			} catch (IOException e) {

			}

		}

    }

    public ExecHelper getExecHelper() {
        return execHelper;
    }

    // CoreSvc - Interface

    public String getServiceName() {

        // The value is read once from the Bundle-SymbolicName manifest header and cached for later
        // calls.
        if (serviceName == null) {
            final BundleContext bundleContext = getBundleContext();
            final Bundle bundle = bundleContext.getBundle();
            final Dictionary<String, String> headerMap = bundle.getHeaders();
            serviceName = headerMap.get("Bundle-SymbolicName");
        }
        return serviceName;
    }

    public String getServiceType() {
        return SERVICE_TYPE;
    }

    public void handleMessage(final Message message) throws IOException {

    	// Guarantee sequential access to fcml

    	synchronized(this) {

        	// This lock is shared with stop, so message handling and shutdown script runs never
        	// overlap.
        	final ClientPipe clientPipe = getClientPipe();

        	// Building the proxy already processes the message, so both replies are ready once the
        	// constructor returns.
        	final FcmlAppProxy fcmlAppProxy = new FcmlAppProxy(message, clientPipe, this, getBundleContext());

    		final Fcml response = fcmlAppProxy.getResponse();

    		if (response != null) {

    			clientPipe.sendMessage(response);

    		}

    		final Fcml updateResponse = fcmlAppProxy.getBroadcastResponse();

    		// The direct reply is sent before the broadcast, and each one is skipped when null.
    		if (updateResponse != null) {

    			clientPipe.sendMessage(updateResponse);

    		}

    	}

    }

	public void run() {

		if (isRunning()) {

			startReceiving();

		}

	}

    // PluginCoreClient - Interface

    @Override
    public void startClient() {

        super.startClient();

    }

    @Override
    public void stopClient() {

        super.stopClient();

    }

    // PlugIn - Interface

	@Override
	public void start(final BundleContext bundleContext) {
		super.start(bundleContext);

		System.out.println("~~~~~~~~~~~~ start " + getServiceName());

		initExecHelper(bundleContext);

		final ExecHelper execHelper = getExecHelper();

		// Each check runs a script, so install.sh runs only when isinstalled.sh exits with a
		// non-zero status.
		if (!execHelper.isInstalled()) {

			execHelper.install();

		}

		execHelper.start();

	}

	@Override
	public void stop(final BundleContext bundleContext) {

    	synchronized(this) {

			// The helper is built here too, in case this instance is stopped without a start
			// before it.
			initExecHelper(bundleContext);

			final ExecHelper execHelper = getExecHelper();

			if (execHelper.isRunning()) {

				execHelper.stop();

			}

			super.stop(bundleContext);

			final String bundleName = bundleContext.getBundle().getSymbolicName();
			final String bundleFlag = System.getProperty(bundleName);
			System.out.println("+++++++++++++++++++++   bundleName = "+bundleName+", bundleFlag "+bundleFlag);

			// Any other value of the property, or no property at all, leaves the application
			// installed.
			if (bundleFlag != null && "uninstalling".equals(bundleFlag)) {

				System.out.println("+++++++++++++++++++++ uninstalling!!");

				if (execHelper.isInstalled()) {

					execHelper.uninstall();

				}

			}

    	}
		System.out.println("~~~~~~~~~~~~ stop " + getServiceName());

	}

}
