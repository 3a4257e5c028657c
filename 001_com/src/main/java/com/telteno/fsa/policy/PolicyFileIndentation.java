/*
 * Writes indentation into a policy file buffer as one tab, three spaces, or nothing per level.
 * byName maps a case-insensitive name to a constant, falls back to OFF for unknown names, and
 * throws on a null name.
 */
package com.telteno.fsa.policy;

import com.telteno.common.io.ByteArray;

import java.util.Locale;

public enum PolicyFileIndentation {

    TABS {

        void write(final ByteArray policyFile) {
            policyFile.addByte((byte) '\t');
        }
    },
    SPACES {

        void write(final ByteArray policyFile) {
            policyFile.addBytes(PolicyFileIndentation.SPACES_BYTES);
        }
    },
    OFF {

        void write(final ByteArray policyFile) {
            // do nothing
        }
    };

    private static final byte[] SPACES_BYTES = new byte[] {
        ' ', ' ', ' ' // three spaces per indentation level
    };

    public static PolicyFileIndentation byName(final String name) {
        try {
            // Locale.ENGLISH keeps the uppercase conversion independent of the default locale.
            return valueOf(name.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException ex) {
            return OFF;
        }
    }

    /**
     * Writes the per-level unit tabsCount times; zero or a negative count writes nothing, and 2
     * levels of SPACES give 6 spaces.
     */
    final void write(final ByteArray policyFile, final int tabsCount) {
        int i = tabsCount;
        while (--i >= 0) {
            write(policyFile);
        }
    }

    abstract void write(final ByteArray policyFile);
}
