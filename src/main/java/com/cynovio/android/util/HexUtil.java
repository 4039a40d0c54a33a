/*
 * Renders bytes as lowercase hex text, two characters per byte.
 */
package com.cynovio.android.util;

import androidx.annotation.NonNull;

/**
 * Hexadecimal text of bytes.
 */
public class HexUtil {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private HexUtil() {
    }

    /**
     * @return two lowercase hex digits per byte
     */
    @NonNull
    public static String toHexString(@NonNull byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Example: byte 0xA7 (-89) gives index 10 from the high half and 7 from the low, so
            // "a7"; the mask drops the sign bits that >> copies in.
            chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
