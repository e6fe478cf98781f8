/*
 * Sends one visibility flag in a VisibilityRequest; the sending constructor gets a fresh id, while
 * the raw one keeps the received frame's id and reads the flag from the parsed payload.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBRequest;

import java.io.IOException;

/**
 * Shows or hides the player in the others' lobby list.
 */
public class ChangeVisibilityRequest extends GameRequest {

	public static final int TYPE = 19;

	private final boolean fVisible;

	public ChangeVisibilityRequest(boolean visible) {
		super(TYPE, PBRequest.VisibilityRequest.newBuilder().setVisible(visible).build());
		fVisible = visible;
	}

	/**
	 * A malformed payload throws IOException before any field is set.
	 */
	public ChangeVisibilityRequest(GameRequest raw) throws IOException {
		this(raw, PBRequest.VisibilityRequest.parseFrom(raw.getPayload()));
	}

	private ChangeVisibilityRequest(GameRequest raw, PBRequest.VisibilityRequest v) {
		super(raw, v);
		fVisible = v.getVisible();
	}

	public boolean isVisible() {
		return fVisible;
	}
}
