package com.ralretia.game;

/**
 * The version of the request protocol this client speaks; a login is refused as a protocol
 * mismatch when the server answers with another one.
 */
public class ProtocolVersion {

	/**
	 * Every caller shares this one instance, speaking version 1.
	 */
	private static final ProtocolVersion fInstance = new ProtocolVersion(1);

	private final int fVersion;

	private ProtocolVersion(int version) {
		fVersion = version;
	}

	public static ProtocolVersion getInstance() {
		return fInstance;
	}

	public int getProtocolVersion() {
		return fVersion;
	}
}
