/*
 * Value type for a version string of the form yyyy-MM-dd_NN plus a millisecond timestamp. The
 * constructor checks the string's shape and stores null for anything else. When no timestamp is
 * given (0), it derives one from the date and serial, or uses -1 when that fails, and -1 marks the
 * version undefined. Equality, hashing and ordering use only the version string, not the
 * timestamp.
 */
package com.telteno.fsa.comm.service.dbupdate;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ObjectUtils;

import java.util.Calendar;
import java.util.TimeZone;

public final class DbVersion implements Comparable<DbVersion> {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Expected length 13: a four-digit year, a two-digit month and day, an underscore and a
     * two-digit serial.
     */
    private static final int VERSION_LENGTH = "2005-04-22_01".length();
    /**
     * Positions that must be digits; position 4 and 7 must be dashes and position 10 the
     * underscore.
     */
    private static final int[] DIGIT_INDEXES    = new int[] { 0, 1, 2, 3, 5, 6, 8, 9, 11, 12 };
    private static final int[] DASH_INDEXES     = new int[] { 4, 7 };
    private static final int   UNDERSCORE_INDEX = 10;

    private final String version;
    private final long timestamp;

    public DbVersion() {
        this(null);
    }

    public DbVersion(final String version) {
        this(version, 0);
    }

    public DbVersion(final String version, final long timestamp) {
        final String checkedVersion = checkVersion(version);
        this.version = checkedVersion;
        // A timestamp of 0 means none was given, so one is computed from the checked version. A
        // nonzero timestamp from the caller is kept even when the version string was rejected.
        this.timestamp = (timestamp == 0) ? versionAsTimestamp(checkedVersion) : timestamp;
    }

    private static long versionAsTimestamp(String version) {
        if (version == null) {
            return -1;
        } else {
            try {
                // The result is midnight UTC of the version's date plus the serial in
                // milliseconds. Serial 01 gives midnight plus 1 ms, so later serials of the same
                // day sort later.
                String[] dateAndSerial = version.split("_");
                if (dateAndSerial.length != 2) {
                    return -1;
                }
                String dateStr = dateAndSerial[0];
                String[] dateNumbers = dateStr.split("-");
                if (dateNumbers.length != 3) {
                    return -1;
                }
                final int year = IntegerUtils.parseInt(dateNumbers[0]);
                final int month = IntegerUtils.parseInt(dateNumbers[1]);
                final int day = IntegerUtils.parseInt(dateNumbers[2]);
                final int serialNumber = IntegerUtils.parseInt(dateAndSerial[1]);
                final Calendar cl = Calendar.getInstance(UTC);
                // Zeroes the millisecond field first, because set does not clear the milliseconds
                // left from the current time.
                cl.setTimeInMillis(0);
                // Calendar months are zero-based, hence month - 1.
                cl.set(year, (month - 1), day, 0, 0, 0);
                return cl.getTimeInMillis() + serialNumber;
            } catch (FNumberFormatException ex) {
                return -1;
            }
        }
    }

    private static String checkVersion(final String version) {
        if (version == null) {
            return null;
        } else if (version.length() != VERSION_LENGTH) {
            return null;
        } else {
            // Any string failing the length, digit, dash or underscore checks becomes null rather
            // than raising an error.
            for (int i = DIGIT_INDEXES.length; --i >= 0;) {
                if (!isDigit(version, DIGIT_INDEXES[i])) {
                    return null;
                }
            }
            for (int i = DASH_INDEXES.length; --i >= 0;) {
                if (version.charAt(DASH_INDEXES[i]) != '-') {
                    return null;
                }
            }
            if (version.charAt(UNDERSCORE_INDEX) != '_') {
                return null;
            } else {
                return version;
            }
        }
    }

    private static boolean isDigit(final String version, final int index) {
        return Character.isDigit(version.charAt(index));
    }

    public String getVersion() {
        return this.version;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * True only for timestamp -1; a null version with a caller-supplied timestamp is not
     * undefined.
     */
    public boolean undefined() {
        return getTimestamp() == -1;
    }

    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof DbVersion)) {
            return false;
        } else {
            final DbVersion that = (DbVersion) obj;
            return ObjectUtils.equal(this.version, that.version);
        }
    }

    public int hashCode() {
        return 31 + ((this.version != null) ? this.version.hashCode() : 0);
    }

    public int compareTo(final DbVersion that) {
        return ObjectUtils.compareTo(this.version, that.version);
    }

    public String toString() {
        return (this.version != null) ? this.version : "";
    }

}
