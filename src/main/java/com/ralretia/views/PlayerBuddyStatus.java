/*
 * Relationship of a player to the user, used to pick the icon shown for that player.
 */
package com.ralretia.views;

public enum PlayerBuddyStatus {
	NONE, BUDDY, IGNORED
}
