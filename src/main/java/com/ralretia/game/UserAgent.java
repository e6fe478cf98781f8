package com.ralretia.game;

/**
 * The kind of client logging in, sent with the login.
 */
public enum UserAgent {
	/**
	 * Each constant is a kind of client that can log in.
	 */
	DESKTOP,
	STEAM;
}
