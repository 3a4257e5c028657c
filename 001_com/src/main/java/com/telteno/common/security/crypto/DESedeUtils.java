/*
 * Checks and adjusts the bytes of triple-DES keys with the JDK key-spec helpers. Parity and
 * weak-key checks read the key from offset 0 and turn the JDK's InvalidKeyException for too-short
 * keys into IllegalArgumentException. adjustKeyParity changes the array in place.
 */
package com.telteno.common.security.crypto;

import java.security.InvalidKeyException;

import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Checks and adjustments of triple DES (DESede) key bytes: three DES keys of 8 bytes, each byte
 * with odd parity in its lowest bit.
 */
public final class DESedeUtils {

    /**
     * Tells whether every byte of the 24-byte key has odd parity.
     */
    public static boolean isKeyParityAdjusted(byte[] key) {
        try {
            // DESedeKeySpec.isParityAdjusted throws InvalidKeyException when fewer than 24 bytes
            // start at offset 0.
            return DESedeKeySpec.isParityAdjusted(key, 0);
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Sets the lowest bit of every byte so that each byte has odd parity.
     */
    public static void adjustKeyParity(byte[] key) {
        for (int i = 0; i < key.length; i++) {
            // Only the high seven bits count: 0x00 has none set, so it becomes 0x01, and 0x03
            // keeps one set bit there, so it becomes 0x02. Any array length is adjusted.
            int b = key[i] & 0xFE;
            key[i] = (byte) ((Integer.bitCount(b) & 1) == 0 ? b | 1 : b);
        }
    }

    /**
     * Tells whether any of the three DES keys is weak or semi-weak.
     */
    public static boolean isWeakKey(byte[] key) {
        try {
            // Checks the three 8-byte DES keys at offsets 0, 8 and 16.
            for (int offset = 0; offset < DESedeKeySpec.DES_EDE_KEY_LEN; offset += DESKeySpec.DES_KEY_LEN) {
                if (DESKeySpec.isWeak(key, offset)) {
                    return true;
                }
            }
            return false;
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private DESedeUtils() {
    }
}
