package com.telteno.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VersionNumberTest {

    @Test
    void comparesProductVersionsPartByPart() {
        assertTrue(VersionNumber.compareTo("5.30.1234", "5.40.100") < 0);
        assertTrue(VersionNumber.compareTo("1.00.10", "1.00.2") > 0);
        assertTrue(VersionNumber.compareTo("6.01", "6.01rc") < 0);
        assertEquals(0, VersionNumber.compareTo("2.5B", "2.5b"));
        // Text that is no version number sorts below every version.
        assertTrue(VersionNumber.compareTo("5 beta", "0.1.1") < 0);
    }

    @Test
    void base64IsTheStandardAlphabetWithoutLineBreaks() throws Base64FormatException {
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) i;
        }
        String encoded = Base64Encoder.encodeToBase64(all);

        assertEquals(Base64.getEncoder().encodeToString(all), encoded);
        assertArrayEquals(all, Base64Decoder.decodeFromBase64(encoded));
        assertArrayEquals("ABCD".getBytes(StandardCharsets.US_ASCII), Base64Decoder.decodeFromBase64("QUJD\r\nRA=="));
    }
}
