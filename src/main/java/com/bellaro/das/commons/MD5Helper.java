/*
 * Hashes the UTF-8 bytes of a text with SHA-1 or MD5 and returns the digest as lower-case hex.
 * Both public methods go through digest, and a null text fails there with a NullPointerException.
 */
package com.bellaro.das.commons;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests in lower-case hex.
 */
public class MD5Helper {

    /**
     * SHA-1 of the text's UTF-8 bytes.
     */
    public static String getSHA(String text) {
        return digest("SHA-1", text);
    }

    /**
     * The 16-character MD5: characters 8 to 24 of the 32-character hex.
     */
    public static String md5Decode16(String text) {
        // MD5 yields 16 bytes, which make 32 hex characters, and substring(8, 24) keeps the middle
        // 16 of them.
        return digest("MD5", text).substring(8, 24);
    }

    private static String digest(String algorithm, String text) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into 0..255, so -1 prints as ff and not
                // as a negative number, and %02x pads 10 to 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
