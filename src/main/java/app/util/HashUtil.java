/*
 * Hashes a string's UTF-8 bytes with SHA-256 and renders the 32-byte digest as 64 lower-case hex
 * characters.
 */
package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-256 of a string, in lower-case hex. */
public final class HashUtil {
    private HashUtil() {
    }

    public static String hash(String value) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))) {
                // Formatter adds 256 to negative bytes, so -1 becomes "ff" and every byte yields
                // two characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
