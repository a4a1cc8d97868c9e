package com.teltebex.otpauth.util;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * RFC 4648 Base32 decoding (A-Z, 2-7) for the secrets of TOTP accounts.
 */
public class Base32String {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    private Base32String() {
    }

    /**
     * Case-insensitive; spaces, hyphens and '=' padding, as a typed or pasted key carries them, are
     * skipped.
     */
    public static byte[] decode(String encoded) throws DecodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bitsLeft = 0;
        // Locale.US keeps upper-casing independent of the device locale; under Turkish rules 'i'
        // would not become 'I'.
        for (char c : encoded.toUpperCase(Locale.US).toCharArray()) {
            if (c == ' ' || c == '-' || c == '=') {
                continue;
            }
            int value = ALPHABET.indexOf(c);
            if (value < 0) {
                throw new DecodingException("Illegal character: " + c);
            }
            // Fewer than 8 bits are left over after each write, so the buffer holds at most 12
            // bits. Eight characters give 40 bits, exactly 5 bytes.
            buffer = (buffer << 5) | value;
            bitsLeft += 5;
            if (bitsLeft >= 8) {
                bitsLeft -= 8;
                out.write(buffer >> bitsLeft);
                buffer &= (1 << bitsLeft) - 1;
            }
        }
        // A whole character left over, or bits that are not zero, cannot be padding.
        if (bitsLeft >= 5 || buffer != 0) {
            throw new DecodingException("Invalid length or trailing bits");
        }
        return out.toByteArray();
    }

    public static class DecodingException extends Exception {
        public DecodingException(String message) {
            super(message);
        }
    }
}
