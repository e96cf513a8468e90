package com.elnono.util;

/**
 * Standard Base64, handed on to the platform's encoder.
 */
public class Base64 {

	/**
	 * Encodes the bytes as one line of standard Base64 with padding.
	 */
	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
