/*
 * Checks number parsing on strings, substrings and byte arrays, with a radix or a default value,
 * and that invalid input raises the checked FNumberFormatException.
 */
package com.telteno.common.lang;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IntegerUtilsTest {

    @Test
    void parsesRangesRadixesAndBytes() throws FNumberFormatException {
        // The end index is exclusive, as the IP address and OID parsers use it.
        assertEquals(168, IntegerUtils.parseInt("192.168.1.1", 4, 7));
        assertEquals(255, IntegerUtils.parseInt("ff", 16));
        // "TrapNumber=" is 11 bytes long, so the range 11 to 21 covers the ten digits, whose value
        // 2^32 does not fit in an int.
        byte[] line = "TrapNumber=4294967296\r\n".getBytes(StandardCharsets.US_ASCII);
        assertEquals(4294967296L, LongUtils.parseLong(line, 11, 21, 10));
        // Invalid text returns the given default instead of throwing.
        assertEquals(7, IntegerUtils.parseIntIfValid("x7", 7));
        assertEquals(-5L, LongUtils.parseLongIfValid("-5", 0L));
    }

    @Test
    void rejectsWhatIsNoNumberWithTheCheckedException() {
        assertThrows(FNumberFormatException.class, () -> IntegerUtils.parseInt(null));
        assertThrows(FNumberFormatException.class, () -> IntegerUtils.parseInt(""));
        // 2147483648 is one more than Integer.MAX_VALUE, so it overflows and is rejected.
        assertThrows(FNumberFormatException.class, () -> IntegerUtils.parseInt("2147483648"));
        assertThrows(FNumberFormatException.class, () -> IntegerUtils.parseInt("1.5", 0, 3));
        // A leading space makes the text invalid, while a leading plus sign is accepted.
        assertFalse(IntegerUtils.isValidInt(" 1"));
        assertTrue(IntegerUtils.isValidInt("+1"));
    }
}
