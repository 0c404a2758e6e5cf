/*
 * Turns a string into its SHA-256 digest written as hex, so equal inputs always give the same
 * 64-character string. A null value throws at getBytes.
 */
package jp.ixdaro.Yggdrasil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests for the game.
 */
public class CryptoHelper {
    /**
     * SHA-256 of the UTF-8 bytes of value as lowercase hex, 64 characters. Returns "" if SHA-256 is
     * unavailable.
     */
    public static String encryptSHA256(String value) {
        final StringBuilder sb = new StringBuilder();
        try {
            MessageDigest algorithm = MessageDigest.getInstance("SHA-256");
            for (byte b : algorithm.digest(value.getBytes(StandardCharsets.UTF_8))) {
                // Masking turns the signed byte (-128..127) into 0..255; byte -1 becomes 255,
                // written "ff".
                int v = b & 0xff;
                // toHexString drops leading zeros (10 gives "a"), so one "0" is added to keep two
                // digits per byte, giving "0a".
                if (v < 0x10) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(v));
            }
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
        return sb.toString();
    }
}
