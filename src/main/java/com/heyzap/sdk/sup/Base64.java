/*
 * Wraps Android's Base64 decoder with DEFAULT flags and turns its IllegalArgumentException for bad
 * input into a checked Base64DecoderException.
 */
package com.heyzap.sdk.sup;

/**
 * Decodes the standard Base64 form that AdActivity.prepareRequest receives.
 */
public class Base64 {
	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
