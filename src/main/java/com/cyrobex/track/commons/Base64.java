package com.cyrobex.track.commons;

/**
 * Base64 in the shape of the classic iHarder class the code calls: standard alphabet, padded,
 * one line.
 */
public class Base64 {

    private Base64() {
    }

    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
