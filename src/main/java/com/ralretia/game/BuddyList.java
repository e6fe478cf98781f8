/*
 * Holds one entry of a contact list as a fixed record and turns it into the protocol buffer form
 * sent over the wire.
 */
package com.ralretia.game;

import com.ralretia.game.pb.PBGame;

/**
 * A buddy or ignore list.
 */
public class BuddyList extends ContactList {

	/**
	 * fId is the entry's own id, while fBuddyId is the user id of the contact; ContactList looks
	 * entries up by either one.
	 */
	public static class Buddy {
		private final int fId;
		private final int fBuddyId;
		private final int fStatus;
		private final String fNote;
		private final String fName;

		public Buddy(int id, int buddyId, int status, String note, String name) {
			fId = id;
			fBuddyId = buddyId;
			fStatus = status;
			fNote = note;
			fName = name;
		}

		public int getId() {
			return fId;
		}

		public int getBuddyId() {
			return fBuddyId;
		}

		public String getName() {
			return fName;
		}

		public PBGame.Buddy toProtocolBuffer() {
			PBGame.Buddy.Builder b = PBGame.Buddy.newBuilder().setId(fId).setBuddyId(fBuddyId).setStatus(fStatus);
			// Note and name are set only when present, because protocol buffer setters reject
			// null; id, buddy id and status are always set.
			if (fNote != null) {
				b.setNote(fNote);
			}
			if (fName != null) {
				b.setName(fName);
			}
			return b.build();
		}
	}
}
