/*
 * Wraps one MD5 MessageDigest; each digest call hashes the whole input and resets the digest for
 * the next call. The Java platform is required to provide MD5, so the IllegalStateException path
 * is not expected.
 */
package com.ralretia.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest, on the JDK's MessageDigest.
 */
public class TBMD5MessageDigest {

	private final MessageDigest fDigest;

	public TBMD5MessageDigest() {
		try {
			fDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] digest(byte[] input) {
		return fDigest.digest(input);
	}
}
