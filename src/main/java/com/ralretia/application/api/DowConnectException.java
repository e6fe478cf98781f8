/*
 * Unchecked exception carrying the server's numeric error code beside its message.
 */
package com.ralretia.application.api;

public class DowConnectException extends RuntimeException {

	public final int error;
	public DowConnectException(int code, String message) {
		super(message);
		error = code;
	}
	
}
