package com.ralretia.login;

/**
 * A session opened elsewhere (e.g. by the account service), sent in place of a password.
 */
public class SessionCredentials implements Credentials {

	private final String fSession;

	/**
	 * Holds no login or password, only the session string.
	 */
	public SessionCredentials(String session) {
		fSession = session;
	}

	public String getSession() {
		return fSession;
	}
}
