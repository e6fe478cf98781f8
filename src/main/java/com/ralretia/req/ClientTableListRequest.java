package com.ralretia.req;

/**
 * Asks for the table list; answered by ClientCompressedTableListRequest.
 */
public class ClientTableListRequest extends GameRequest {

	public static final int TYPE = 8;

	public ClientTableListRequest() {
		// Carries no payload, only the type.
		super(TYPE, null);
	}

	public ClientTableListRequest(GameRequest raw) {
		super(raw, null);
	}
}
