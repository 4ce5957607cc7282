package com.taldator.commons;

import java.io.IOException;

/**
 * Taldator's own Base64 (standard alphabet, padded, one line), kept apart from the app's copy.
 */
public class Base64 {

    private Base64() {
    }

    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    /**
     * Line breaks and spaces are skipped. Text that is not Base64 throws IOException, as the
     * classic class does, so callers that read streams handle both in one catch.
     */
    public static byte[] decode(String s) throws IOException {
        try {
            return java.util.Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad Base64 input", e);
        }
    }
}
