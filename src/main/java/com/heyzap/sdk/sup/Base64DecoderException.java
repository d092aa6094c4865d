/*
 * Checked exception carrying the message of a failed Base64 decode.
 */
package com.heyzap.sdk.sup;

/**
 * Thrown by Base64.decode for input that is not Base64.
 */
public class Base64DecoderException extends Exception {
	public Base64DecoderException(String message) {
		super(message);
	}
}
