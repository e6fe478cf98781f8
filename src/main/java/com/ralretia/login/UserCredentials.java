package com.ralretia.login;

/**
 * Login and plain-text password; the password is hashed before it is sent.
 */
public class UserCredentials implements Credentials {

	private final String fLogin;
	private final String fPassword;

	/**
	 * Both values are stored as given. HashedCredentials passes a hash in as the password.
	 */
	public UserCredentials(String login, String password) {
		fLogin = login;
		fPassword = password;
	}

	public String getLogin() {
		return fLogin;
	}

	public String getPassword() {
		return fPassword;
	}
}
