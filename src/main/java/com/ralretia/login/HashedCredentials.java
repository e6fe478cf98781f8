package com.ralretia.login;

/**
 * Login with a password already hashed (MD5 hex), a nonce and its HMAC.
 */
public class HashedCredentials extends UserCredentials {

	private final String fNonce;
	private final String fHmac;

	public HashedCredentials(String login, String hashedPassword, String nonce, String hmac) {
		// The hash takes the place of the plain password, so getPassword returns the hash.
		super(login, hashedPassword);
		fNonce = nonce;
		fHmac = hmac;
	}

	public String getNonce() {
		return fNonce;
	}

	public String getHmac() {
		return fHmac;
	}
}
