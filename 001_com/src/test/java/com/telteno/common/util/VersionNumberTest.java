/*
 * Checks VersionNumber.compareTo on product version strings, which splits them at dots and
 * compares the parts as numbers.
 */
package com.telteno.common.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VersionNumberTest {

    @Test
    void comparesProductVersionsPartByPart() {
        assertTrue(VersionNumber.compareTo("5.30.1234", "5.40.100") < 0);
        // The parts compare as numbers, not as text, so 10 is greater than 2.
        assertTrue(VersionNumber.compareTo("1.00.10", "1.00.2") > 0);
        // A version with a letter suffix sorts after the same version without one, and the suffix
        // ignores case.
        assertTrue(VersionNumber.compareTo("6.01", "6.01rc") < 0);
        assertEquals(0, VersionNumber.compareTo("2.5B", "2.5b"));
        // Text that is no version number sorts below every version.
        assertTrue(VersionNumber.compareTo("5 beta", "0.1.1") < 0);
    }
}
