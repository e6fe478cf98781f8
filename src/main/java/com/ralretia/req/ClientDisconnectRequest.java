package com.ralretia.req;

/**
 * Tells the other side the link is being closed.
 */
public class ClientDisconnectRequest extends GameRequest {

	public static final int TYPE = 2;

	public ClientDisconnectRequest() {
		// Carries no payload, only the type.
		super(TYPE, null);
	}

	public ClientDisconnectRequest(GameRequest raw) {
		super(raw, null);
	}
}
