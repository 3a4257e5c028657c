/*
 * Writes and reads lock-info records in INI form and turns them into an exception that names who
 * holds a lock. createLockInfo writes a Lockinfo section with Username, Hostname and AccessMethod
 * entries. The File constructor reads that section back through IniFile. Both constructors build a
 * default-language message and a localized message from the same user and host through getMessage.
 * Blank user or host values become null, so hasUserInfo is false when no user was recorded, and
 * the message is null whenever the user is absent.
 */
package com.telteno.fsa.comm;

import com.telteno.common.lang.FException;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.UnicodeUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * An exception that is thrown if a file cannot be deleted because
 * somebody has locked it already.
 *
 */
public final class LockedException extends FException {

    // constants for the lockinfo section
    public static final String LOCKINFO_SECTION = "Lockinfo";
    public static final String USERNAME_ENTRY = "Username";
    public static final String HOSTNAME_ENTRY = "Hostname";
    /**
     * The AccessMethod value is one of the two method strings below, chosen by createLockInfo from
     * FILE_METHOD or HTTP_METHOD.
     */
    public static final String ACCESS_METHOD = "AccessMethod";
    public static final String HTTP_METHOD_STRING = "http";
    public static final String FILE_METHOD_STRING = "file";

    // boundary text to identify lockinfo http posts
    public static final String HTTP_BOUNDARY = "------=" + LOCKINFO_SECTION + "\n";

    // constants for http and file access method
    public static final int FILE_METHOD = 1;
    public static final int HTTP_METHOD = 2;

    // the username
    private String userName;
    // the hostname
    private String hostName;

    /**
     * create a lockinfo file
     * <p/>
     * Note: lockinfo values are written as utf8
     *
     * @param sos    the outputstream to which the content is written
     * @param user   the name of the user, may be null
     * @param host   the name of the host, may be null
     * @param method method of access: LockedException.FILE_METHOD or LockedException.HTTP_METHOD
     */
    public static void createLockInfo(DataOutputStream sos, String user, String host, int method)
            throws IOException {

        // sanity check
        if (method != FILE_METHOD && method != HTTP_METHOD) {
            // Rejecting other values before anything is written means no record is ever started
            // without an AccessMethod; for example, method 3 throws with the stream untouched.
            throw new IllegalArgumentException("unknown method: " + method);
        }

        // writeBytes keeps only the low byte of each char, so the section header and entry names
        // must stay ASCII; only the user and host values go through UnicodeUtils as UTF.
        sos.writeBytes("[");
        sos.writeBytes(LOCKINFO_SECTION);
        sos.writeBytes("]");
        sos.writeBytes("\r\n");

        sos.writeBytes(USERNAME_ENTRY + "=");
        // A null user is written as an empty value; when the record is read back, normalizeValue
        // turns that blank into null again.
        UnicodeUtils.writeUtf((user != null) ? user : "", sos);
        sos.writeBytes("\r\n");

        sos.writeBytes(HOSTNAME_ENTRY + "=");
        UnicodeUtils.writeUtf((host != null) ? host : "", sos);
        sos.writeBytes("\r\n");

        sos.writeBytes(ACCESS_METHOD + "=");
        // Any method other than FILE_METHOD gets the http string; the check at the top guarantees
        // that this case is HTTP_METHOD.
        if (method == LockedException.FILE_METHOD) {
            sos.writeBytes(FILE_METHOD_STRING);
        } else {
            sos.writeBytes(HTTP_METHOD_STRING);
        }
        sos.writeBytes("\r\n");
    }

    // get an exception message from a username, a host and a locale flag
    private static String getMessage(String user,
                                     String host,
                                     boolean localized) {

        // scheme:
        // user != null ->
        //   host != null -> "userHost"
        //   host == null -> "user"
        // user == null -> no message
        if (user != null) {
            // Example: user "a" with host "b" uses resource userHost with arguments a, b, null;
            // user "a" with no host uses resource user with a, null, null.
            if (host != null) {
                return getResourceString("userHost", user, host, null, localized);
            } else {
                return getResourceString("user", user, null, null, localized);
            }
        }
        return null;
    }

    /**
     * getMessage always passes null as the third argument; localized chooses between the
     * current-locale lookup and the default lookup.
     */
    private static String getResourceString(String resource, Object s1, Object s2, Object s3, boolean localized) {
        if (localized) {
            return ResourceUtils.getResourceString(resource, new Object[]{s1, s2, s3});
        } else {
            return ResourceUtils.getDefaultResourceString(resource, new Object[]{s1, s2, s3});
        }
    }

    private static String getMessageFromFile(File file, boolean localized) {
        try {
            // Any IOException, including one for a missing file, gives an empty message instead of
            // propagating, because this method runs inside a super() call.
            IniFile lockFile = new IniFile(file);
            String userName = normalizeValue(lockFile.getUTF8String(LOCKINFO_SECTION, USERNAME_ENTRY));
            String hostName = normalizeValue(lockFile.getUTF8String(LOCKINFO_SECTION, HOSTNAME_ENTRY));
            return getMessage(userName, hostName, localized);
        } catch (IOException ioe) {
            return "";
        }
    }

    private static String normalizeValue(String val) {
        // Whitespace-only values become null so they count as absent; non-blank values are
        // returned untrimmed.
        if ((val != null) && (val.trim().length() == 0)) {
            return null;
        }
        return val;
    }

    public LockedException(String user, String host) {
        // getMessage sees the raw values, while the fields below store blanks as null; so a user
        // of "  " produces a user message even though hasUserInfo returns false.
        super(getMessage(user, host, false), getMessage(user, host, true));
        if (user == null || user.trim().length() == 0) {
            this.userName = null;
        } else {
            this.userName = user;
        }
        if (host == null || host.trim().length() == 0) {
            this.hostName = null;
        } else {
            this.hostName = host;
        }
    }

    /**
     * create an exception from a lockinfo file
     */
    public LockedException(File f) {
        // The file is parsed once for each message and once more for the fields below.
        super(getMessageFromFile(f, false), getMessageFromFile(f, true));
        try {
            IniFile lockFile = new IniFile(f);
            // Uses the same normalization as getMessageFromFile, so messages and fields both treat
            // blanks as null.
            this.userName = normalizeValue(lockFile.getUTF8String(LOCKINFO_SECTION, USERNAME_ENTRY));
            this.hostName = normalizeValue(lockFile.getUTF8String(LOCKINFO_SECTION, HOSTNAME_ENTRY));
        } catch (IOException ioe) {
            // lock info unreadable; keep whatever was read so far
        }
    }

    /**
     * get the username contained in the exception
     */
    public String getUserName() {
        return userName;
    }

    /**
     * get the hostname contained in the exception
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * check, if this exception has any user info
     */
    public boolean hasUserInfo() {
        return userName != null;
    }

    public String toString() {
        return "LockedException [userName = " + userName + "; hostName = " + hostName + "]";
    }

}
