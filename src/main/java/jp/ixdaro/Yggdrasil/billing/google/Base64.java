/*
 * Both methods wrap android.util.Base64 with fixed flags, so IabHelper never picks flags itself.
 */
package jp.ixdaro.Yggdrasil.billing.google;

/**
 * Standard Base64 (with padding, no line breaks) for purchase data and the public key.
 */
public class Base64 {
	public static String encode(byte[] source) {
		// NO_WRAP keeps the output on one line with no trailing newline.
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	/**
	 * Throws IllegalArgumentException on text that is not Base64.
	 */
	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
