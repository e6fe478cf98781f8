package com.ralretia.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * A list of contacts (buddies or ignored players); each entry has its own id and the user id of
 * the contact.
 */
public class ContactList {

	/**
	 * Kept in insertion order; duplicate ids are not refused, and lookups return the first match.
	 */
	private final List<BuddyList.Buddy> fEntries = new ArrayList<BuddyList.Buddy>();

	public synchronized boolean contains(int buddyId) {
		return getByID(buddyId) != null;
	}

	public synchronized void add(int id, int buddyId, int status, String note, String name) {
		fEntries.add(new BuddyList.Buddy(id, buddyId, status, note, name));
	}

	public synchronized Enumeration<BuddyList.Buddy> elements() {
		// A snapshot, so the caller can iterate while entries are added or removed.
		return Collections.enumeration(new ArrayList<BuddyList.Buddy>(fEntries));
	}

	/** The entry with the given entry id, or null. */
	public synchronized BuddyList.Buddy get(int id) {
		for (BuddyList.Buddy b : fEntries) {
			if (b.getId() == id) {
				return b;
			}
		}
		return null;
	}

	/** The entry of the given user, or null. */
	public synchronized BuddyList.Buddy getByID(int buddyId) {
		for (BuddyList.Buddy b : fEntries) {
			if (b.getBuddyId() == buddyId) {
				return b;
			}
		}
		return null;
	}

	public synchronized void remove(int id) {
		// An unknown id removes nothing: get gives null, and the list never holds null.
		fEntries.remove(get(id));
	}
}
