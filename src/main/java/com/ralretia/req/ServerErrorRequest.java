/*
 * Carries a server error ID under type 5, either built from an ID to send or parsed from a raw
 * payload. In both cases the ID is copied into a field that getErrorID returns.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBRequest;

import java.io.IOException;

/**
 * An error reported by the server; error 10 is a full server.
 */
public class ServerErrorRequest extends GameRequest {

	public static final int TYPE = 5;

	private final int fErrorID;

	public ServerErrorRequest(int errorID) {
		super(TYPE, PBRequest.ServerErrorRequest.newBuilder().setErrorId(errorID).build());
		fErrorID = errorID;
	}

	public ServerErrorRequest(GameRequest raw) throws IOException {
		this(raw, PBRequest.ServerErrorRequest.parseFrom(raw.getPayload()));
	}

	private ServerErrorRequest(GameRequest raw, PBRequest.ServerErrorRequest err) {
		super(raw, err);
		fErrorID = err.getErrorId();
	}

	public int getErrorID() {
		return fErrorID;
	}
}
