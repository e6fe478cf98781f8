/*
 * Holds a player's id and name, both fixed when the player is made.
 */
package com.ralretia.game;

/**
 * A player at a table.
 */
public class Player {

	private final int fID;
	private final String fName;

	public Player(int id, String name) {
		fID = id;
		fName = name;
	}

	public int getID() {
		return fID;
	}

	public String getName() {
		return fName;
	}
}
