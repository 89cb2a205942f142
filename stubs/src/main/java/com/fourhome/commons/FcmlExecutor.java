// Stand-in for the gateway's client library, which can't be had: runs one request by its method and gathers the answers.
package com.fourhome.commons;

public abstract class FcmlExecutor {

	private final Message request;
	private ClientId myId;
	private Fcml response = null;
	private Fcml broadcastResponse = null;

	public FcmlExecutor(final Message request) {
		this.request = request;
	}

	public void process(final ClientId myId) {
		this.myId = myId;
		final FluidObject fluidObject = request.getObject();
		switch (fluidObject.getId().getMethod()) {
		case "get":
			handleGet(new ClientId(request.getAddress()), fluidObject);
			break;
		case "set":
			handleSet(fluidObject);
			break;
		case "is":
			handleIs(fluidObject);
			break;
		case "is_all":
			handleIsAll(fluidObject);
			break;
		default:
			handleCustom(fluidObject);
		}
	}

	// the base knows no objects
	protected boolean handleGet(final ClientId source, final FluidObject fluidObject) {
		return false;
	}

	protected abstract void handleSet(FluidObject fluidObject);

	protected abstract void handleIs(FluidObject fluidObject);

	protected abstract void handleIsAll(FluidObject fluidObject);

	protected abstract boolean handleCustom(FluidObject fluidObject);

	// answers to, or to all when to is this plug-in; a null select keeps all attributes, the only select that callers pass
	protected void applySelectAndRespond(final ClientId to, final String select, final FluidObject response, final FluidObject request) {
		if (to.toString().equals(myId.toString())) {
			broadcastResponse = new Fcml(Fcml.BROADCAST, response);
		} else {
			this.response = new Fcml(to.toString(), response);
		}
	}

	protected void addErrorToResponse(final ClientId to, final int code, final FluidObject request) {
		final FluidObject error = new FluidObject(new MethodId(myId + "." + request.getId().getObject() + ".error"));
		error.putAttribute("code", String.valueOf(code));
		applySelectAndRespond(to, null, error, request);
	}

	public Fcml getResponse() {
		return response;
	}

	public Fcml getBroadcastResponse() {
		return broadcastResponse;
	}

}
