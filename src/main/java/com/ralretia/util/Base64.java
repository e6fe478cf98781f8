package com.ralretia.util;

/**
 * Base64 text for binary values, on java.util.Base64.
 */
public class Base64 {

	public static String encode(byte[] data) {
		// Plain encoder: no line breaks in the output.
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) {
		// The MIME decoder ignores line breaks and other characters outside the alphabet, so
		// wrapped text decodes.
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
