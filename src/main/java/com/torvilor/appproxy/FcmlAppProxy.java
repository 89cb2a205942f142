/*
 * Answers one message addressed to the app proxy. A get request reports the application's status
 * or a bundle manifest header, and a set request moves the application to the requested status
 * through the service's ExecHelper. The constructor stores the pipe, service and bundle context
 * and then calls process, so the work happens during construction and the results are ready for
 * the caller to collect afterwards. Status is worked out by running the check scripts each time it
 * is reported.
 */
package com.torvilor.appproxy;

import com.fourhome.commons.ClientId;
import com.fourhome.commons.ClientPipe;
import com.fourhome.commons.FcmlExecutor;
import com.fourhome.commons.FluidObject;
import com.fourhome.commons.Message;
import com.fourhome.commons.MethodId;

import java.io.IOException;
import java.util.Dictionary;

import org.osgi.framework.BundleContext;

public class FcmlAppProxy extends FcmlExecutor {

	private final ClientId myId;
	private final ClientPipe pipe;
	private final AppProxyService appProxyService;

	// object
	private static final String BUNDLE_PROPERTY_OBJECT = "bundle_property";

	// objects
	private static final String APP_OBJECT = "app";
	
	// attributes
	private static final String STATUS = "status";

	// values
	private static final String STATUS_RUNNING = "running";
	private static final String STATUS_STOPPED = "stopped";
	private static final String STATUS_UNINSTALLED = "uninstalled";

	private final BundleContext bundleContext;

	@Override
	protected boolean handleGet(final ClientId source, final FluidObject fluidObject) {

		// Objects the base class already answers are left to it; only unanswered ones are resolved
		// here.
		if (!super.handleGet(source, fluidObject)) {

			final String objectName = fluidObject.getId().getObject();
	
			if (objectName != null) {
	
				if (objectName.equals(APP_OBJECT)) {
	
					// The reply id joins the pipe's domain and client with the object name; for
					// example, domain home and client proxy give home.proxy.app.is_all.
					final FluidObject responseObj = new FluidObject(new MethodId(pipe.getId().getDomain()+"."+
							pipe.getId().getClient()+"."+objectName+"."+
							"is_all"));
	
					responseObj.putAttribute(STATUS, getAppStatus(appProxyService.getExecHelper()));
	
					applySelectAndRespond(source, null, responseObj, fluidObject);
	
				}

				else if (objectName.equals(BUNDLE_PROPERTY_OBJECT)) {

					// Answer with the bundle header value for the requested "key"

					final String key = fluidObject.getAttributeValue("key");

					// A request without a key attribute gets neither a reply nor an error.
					if (key != null) {

						final Dictionary<String, String> headerMap = bundleContext.getBundle().getHeaders();
						// A header missing from the manifest gives a null value, which is still
						// sent as "value".
						final String value = headerMap.get(key);

						System.out.println("_____>>>>____>>> key = "+key);

						System.out.println("_____>>>>____>>> value = "+value);

						final FluidObject responseObj = new FluidObject(new MethodId(pipe.getId().getDomain()+"."+
								pipe.getId().getClient()+"."+objectName+"."+
								"is"));

						responseObj.putAttribute("key", key);
						responseObj.putAttribute("value", value);

						applySelectAndRespond(source, null, responseObj, fluidObject);

					}

				}

				else {
	
					// Any other object name gets error code 1.
					addErrorToResponse(source, 1, fluidObject);
	
				}

			}

		}

		// The request is reported as handled in every case, including when no reply was added.
		return true;

	}

	protected void handleIs(FluidObject fluidObject) {
	}

	protected void handleIsAll(FluidObject fluidObject) {
	}

	private String getAppStatus(final ExecHelper execHelper) {

		String result;
		// isinstalled.sh runs first and isrunning.sh runs only when the app is installed, so an
		// uninstalled application costs one script run.
		if (!execHelper.isInstalled()) {

			result = STATUS_UNINSTALLED;
			
		} else if (!execHelper.isRunning()) {
			
			result = STATUS_STOPPED;
			
		} else {
			
			result = STATUS_RUNNING;
			
		}

		return result;

	}

	protected void handleSet(FluidObject fluidObject) {

		final String objectName = fluidObject.getId().getObject();

		if (objectName != null && objectName.equals(APP_OBJECT)) {

			final ExecHelper execHelper = appProxyService.getExecHelper();

			final String set = fluidObject.getAttributeValue(STATUS);

			if (STATUS_RUNNING.equals(set)) {

				// Install comes before start, so asking for running from the uninstalled state
				// reaches start.sh in a single request.
				if (!execHelper.isInstalled()) {

					execHelper.install();

				}

				if (!execHelper.isRunning()) {

					execHelper.start();

				}

			} else if (STATUS_STOPPED.equals(set)) {

				if (execHelper.isRunning()) {

					execHelper.stop();

				}

			} else if (STATUS_UNINSTALLED.equals(set)) {

				// The application is stopped before uninstall.sh runs.
				if (execHelper.isRunning()) {

					execHelper.stop();

				}

				if (execHelper.isInstalled()) {

					execHelper.uninstall();

				}

			} else {

				// A missing or unknown status value gets error 10, and no status reply is sent.
				addErrorToResponse(myId, 10, fluidObject);
				return;

			}

			final FluidObject responseObj = new FluidObject(new MethodId(pipe.getId().getDomain()+"."+
					pipe.getId().getClient()+"."+objectName+"."+
					"is"));

			// The reported status is checked again after the change instead of being copied from
			// the request.
			responseObj.putAttribute(STATUS, getAppStatus(execHelper));

			applySelectAndRespond(myId, null, responseObj, fluidObject);

		} else {

			// A set on any object other than app gets error 7.
			addErrorToResponse(myId, 7, fluidObject);

		}

	}

	protected boolean handleCustom(FluidObject fluidObject) {

		return false;

	}

	public FcmlAppProxy(Message fcml, ClientPipe clientPipe, AppProxyService appProxyService, BundleContext bundleContext) throws IOException {

		super(fcml);

		// All fields are assigned before process runs, because the handlers it reaches read them.
		myId = clientPipe.getId();

		pipe = clientPipe;

		this.appProxyService = appProxyService;

		this.bundleContext = bundleContext;
	
		process(myId);

	}

}
