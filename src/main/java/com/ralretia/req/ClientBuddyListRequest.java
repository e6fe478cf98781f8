/*
 * Wraps a BuddyListRequest whose kind picks the buddy list or the other list and whose action says
 * what to do. The client builds it with or without a buddy id, and a received one carries the
 * entries, which getBuddyList turns into a BuddyList.
 */
package com.ralretia.req;

import com.ralretia.game.BuddyList;
import com.ralretia.game.ContactList;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.ralretia.game.pb.PBRequest.BuddyListRequest.Action;
import com.ralretia.game.pb.PBRequest.BuddyListRequest.Kind;

import java.io.IOException;

/**
 * Subscribes to, changes or (from the server) carries the whole buddy or ignore list.
 */
public class ClientBuddyListRequest extends GameRequest {

	public static final int TYPE = 7;

	private final PBRequest.BuddyListRequest fList;

	public ClientBuddyListRequest(Action action, Kind kind) {
		this(PBRequest.BuddyListRequest.newBuilder().setAction(action).setKind(kind).build());
	}

	public ClientBuddyListRequest(Action action, int buddyId, Kind kind) {
		this(PBRequest.BuddyListRequest.newBuilder().setAction(action).setBuddyId(buddyId).setKind(kind).build());
	}

	public ClientBuddyListRequest(PBRequest.BuddyListRequest list) {
		super(TYPE, list);
		fList = list;
	}

	public ClientBuddyListRequest(GameRequest raw) throws IOException {
		this(raw, PBRequest.BuddyListRequest.parseFrom(raw.getPayload()));
	}

	private ClientBuddyListRequest(GameRequest raw, PBRequest.BuddyListRequest list) {
		super(raw, list);
		fList = list;
	}

	public PBRequest.BuddyListRequest getMessage() {
		return fList;
	}

	/**
	 * Any kind other than Kind.BUDDY gives false.
	 */
	public boolean isBuddyList() {
		return fList.getKind() == Kind.BUDDY;
	}

	/**
	 * Builds a new list on each call from the message's entries, passing a null note where an
	 * entry has none; a message with no entries gives an empty list.
	 */
	public ContactList getBuddyList() {
		BuddyList list = new BuddyList();
		for (PBGame.Buddy b : fList.getBuddiesList()) {
			list.add(b.getId(), b.getBuddyId(), b.getStatus(), b.hasNote() ? b.getNote() : null, b.getName());
		}
		return list;
	}
}
