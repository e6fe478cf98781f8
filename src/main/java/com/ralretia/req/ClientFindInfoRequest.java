package com.ralretia.req;

/**
 * Find information sent by the server; it carries nothing the client reads.
 */
public class ClientFindInfoRequest extends GameRequest {

	public static final int TYPE = 9;

	public ClientFindInfoRequest(GameRequest raw) {
		// The payload is not parsed.
		super(raw, null);
	}
}
