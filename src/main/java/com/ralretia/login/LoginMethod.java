/*
 * Lists the two ways a user can sign in.
 */
package com.ralretia.login;

public enum LoginMethod {
	DOW_ACCOUNT,
	STEAM;
}
