/*
 * Builds a ping of type 1 from a given time, or parses one from a raw request's payload. A payload
 * that does not parse surfaces as IOException.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBRequest;

import java.io.IOException;

/**
 * Keeps the link alive; carries the sender's clock.
 */
public class NetworkPingRequest extends GameRequest {

	public static final int TYPE = 1;

	public NetworkPingRequest(long time) {
		super(TYPE, PBRequest.PingRequest.newBuilder().setTime(time).build());
	}

	public NetworkPingRequest(GameRequest raw) throws IOException {
		super(raw, PBRequest.PingRequest.parseFrom(raw.getPayload()));
	}
}
