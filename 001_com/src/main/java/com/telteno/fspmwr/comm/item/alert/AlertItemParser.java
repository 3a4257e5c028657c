/*
 * Turns one alert package, an INI-style text whose data sits in a "properties0" section, into an
 * AlertItem or an AlertDBItem. parseItem opens a commdir file, takes the sent timestamp from the
 * file name and hands the stream to parseInternal; AlertItemListener can also call parseInternal
 * directly with a stream. parseInternal reloads the parser's IniFile under a class-wide lock and
 * reads the encoding first, because the text entries depend on it. It then validates the trap
 * number, OID, severity, time and count, and looks up the MIB to choose the message. Parse
 * failures are mapped to AlertItemFormatException type codes.
 */
package com.telteno.fspmwr.comm.item.alert;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBTrap;

import com.telteno.common.util.IniFile;
import com.telteno.common.util.Oid;
import com.telteno.common.util.ResourceUtils;
import com.telteno.commons.java.io.ClosingUtils;
import com.telteno.fspmwr.comm.Commdir;
import com.telteno.fspmwr.comm.MIBManager;
import com.telteno.fspmwr.comm.item.CommdirItemParser;
import com.telteno.fspmwr.db.item.alert.AlertDBItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Parser for commdir alert items.
 * <p>
 * Creates either AlertItems or AlertDBItems, depending on the mode given to the constructor.
 * Packages can be parsed directly with {@link #parseInternal}, as done in {@link AlertItemListener}.
 * <p>
 * AlertItemParser parses the sent timestamp for the alert from the file name.
 *
 */
public class AlertItemParser implements CommdirItemParser {

    /**
     * To make this thread safe, we do synchronize on this object.
     * It must be 'final static', or else synchronizing the access
     * will not be safe.
     */
    private final static Object threadSafe = new Object();

    /**
     * Whether this parser creates AlertDBItems instead of AlertItems.
     */
    private final boolean dbItemMode;

    /**
       For parsing UTF-8 text.
    */
    private static final int UTF8 = 0;

    /**
       For parsing Latin1 text.
    */
    private static final int Latin1 = 1;

    /**
       The section name of trap file containing the alert.
    */
    private final static IniFile.ByteString alertSectionKey = new IniFile.ByteString("properties0");

    /**
       The trap number entry name
    */
    private final static IniFile.ByteString TrapNumberEntry = new IniFile.ByteString("trapnumber");
    /**
       The oid entry name
    */
    private final static IniFile.ByteString ProdOIDEntry = new IniFile.ByteString("prodoid");
    /**
       The not-localized text entry name
    */
    private final static IniFile.ByteString NotLocalizedTextEntry = new IniFile.ByteString("notlocalizedtext");
    /**
       The time entry name.
    */
    private final static IniFile.ByteString TimeEntry = new IniFile.ByteString("time");
    /**
       The severity entry name.
    */
    private final static IniFile.ByteString SeverityEntry = new IniFile.ByteString("severity");
    /**
       The username entry name.
    */
    private final static IniFile.ByteString UserNameEntry = new IniFile.ByteString("username");
    /**
       The hostname entry name.
    */
    private final static IniFile.ByteString HostNameEntry = new IniFile.ByteString("hostname");
    /**
       The checked entry name.
    */
    private final static IniFile.ByteString CheckedEntry = new IniFile.ByteString("checked");
    /**
       The trap count entry name.
    */
    private final static IniFile.ByteString TrapCountEntry = new IniFile.ByteString("trapcount");
    /**
       The encoding entry name.
    */
    private final static IniFile.ByteString EncodingEntry = new IniFile.ByteString("encoding");

    /**
     * The first ten parameter entry names.
     */
    private final static IniFile.ByteString[] ParamNames = { new IniFile.ByteString(new byte[]{'p','a','r','a','m','0'}, false),
                                                                 new IniFile.ByteString(new byte[]{'p','a','r','a','m','1'}, false),
                                                                 new IniFile.ByteString(new byte[]{'p','a','r','a','m','2'}, false),
                                                                 new IniFile.ByteString(new byte[]{'p','a','r','a','m','3'}, false),
                                                                 new IniFile.ByteString(new byte[]{'p','a','r','a','m','4'}, false),
                                                                 new IniFile.ByteString(new byte[]{'p','a','r','a','m','5'}, false),
                                                                 new IniFile.ByteString(new byte[]{'p','a','r','a','m','6'}, false),
                                                                 new IniFile.ByteString(new byte[]{'p','a','r','a','m','7'}, false),
                                                                 new IniFile.ByteString(new byte[]{'p','a','r','a','m','8'}, false),
                                                                 new IniFile.ByteString(new byte[]{'p','a','r','a','m','9'}, false)
    };

    /**
       The parsed alert "file".
    */
    private final IniFile trapFile;

    /**
       Creates an AlertItemParser
       @param type 0 for AlertItemParser and 1 for AlertDBItemParser
     */
    public AlertItemParser(int type) {
        // Only type 1 selects AlertDBItem output; 0 and every other value produce AlertItem.
        this.dbItemMode = (1 == type);
        // Each parser reuses one IniFile for all the packages it parses, and parseInternal empties
        // it before each load.
        trapFile = new IniFile();
    }

    /**
     * Each alert file yields exactly one item, wrapped in an immutable single-element list.
     */
    public List parseItems(Commdir cd, long hostDbId, String fileName, long discoveredTimestamp) throws AlertItemFormatException {
        return Collections.singletonList(parseItem(cd, hostDbId, fileName, discoveredTimestamp));
    }

    public Object parseItem(Commdir cd, long dbID, String fileName, long discoveredTimestamp) throws AlertItemFormatException {
        InputStream fis = null;
        try {
            fis = new FileInputStream(cd.resolve(fileName));
            // Files are named as <[hostname/]timestamp>.txt
            int idx = fileName.lastIndexOf(File.separatorChar);
            // The timestamp is the name after the last separator, minus its four-character
            // extension. For "h/12345.txt", idx is 1 and substring(2, 7) gives "12345". With no
            // separator, idx is -1 and the name starts at index 0.
            return parseInternal(cd, dbID,
                    fis,
                    Long.parseLong(fileName.substring(-1 == idx ? 0 : idx + 1,
                            fileName.length() - 4)), discoveredTimestamp);
        } catch(FileNotFoundException fnfe) {
            // A missing file becomes STREAM_NOT_FOUND, with the caught exception as the message
            // parameter; any other read failure becomes STREAM_CORRUPTED.
            throw new AlertItemFormatException(AlertItemFormatException.EXCEPTION_TYPE_STREAM_NOT_FOUND, fnfe);
        } catch(IOException ioe) {
            throw new AlertItemFormatException(AlertItemFormatException.EXCEPTION_TYPE_STREAM_CORRUPTED, ioe);
        } finally {
            // parseInternal also hands the stream to closeQuietly. This call still covers the case
            // where parseInternal is never reached, such as when the timestamp parse throws.
            ClosingUtils.closeQuietly(fis);
        }
    }

    public Object parseInternal(Commdir cd, long dbID, InputStream is, long timestamp, long discoveredTimestamp) throws AlertItemFormatException {
        // The lock is a static object, so parses run one at a time across all parser instances,
        // not just within one.
        synchronized(threadSafe) {
            // Clears the entries left from the previous package, so stale keys such as a higher
            // paramN cannot leak into this alert.
            recycle();
            try {
                trapFile.load(is);
            } catch(FileNotFoundException fnfe) {
                throw new AlertItemFormatException(AlertItemFormatException.EXCEPTION_TYPE_STREAM_NOT_FOUND, fnfe);
            } catch(IOException ioe) {
                throw new AlertItemFormatException(AlertItemFormatException.EXCEPTION_TYPE_STREAM_CORRUPTED, ioe);
            } finally {
                // The input stream is handed to closeQuietly whether or not loading succeeded.
                ClosingUtils.closeQuietly(is);
            }
            // All alert data must sit in the properties0 section; any other section is never read.
            Map map = trapFile.getSection(alertSectionKey);
            if(null == map) {
                throw new AlertItemFormatException(AlertItemFormatException.EXCEPTION_TYPE_MISSING_ALERT_SECTION, alertSectionKey);
            }
            // Encoding is read first because decoding the parameters, the free text, the host name
            // and the user name all depend on it.
            byte encoding = parseEncoding(map);
            long number = parseTrapNumber(map);
            String oid = parseOID(map);
            String[] params = getParameters(map, encoding);
            // A null MIB is allowed here: getProductName and parseMessage then fall back to a
            // generic product label or to the file's own text.
            MIB mib = getMIB(oid);
            String message = parseMessage(mib, oid, getProductName(mib, oid), parseNotLocalizedText(map, encoding), number);
            // The remaining fields are parsed as constructor arguments in left-to-right order, so
            // the first invalid one among severity, trap count and time throws and no item is
            // built. A null message skips parameterization.
            if(dbItemMode)
                return new AlertDBItem(cd,
                        dbID,
                        parseSeverity(map),
                        oid,
                        number,
                        params,
                        message != null ? parametrizeMessage(message, params, oid, number) : null,
                        parseAck(map),
                        false,
                        parseTrapCount(map),
                        parseTime(map),
                        parseOrigHost(map, encoding),
                        parseUserName(map, encoding),
                        timestamp);
            else return new AlertItem(cd,
                    dbID,
                    parseSeverity(map),
                    oid,
                    number,
                    params,
                    message != null ? parametrizeMessage(message, params, oid, number) : null,
                    parseAck(map),
                    false,
                    parseTrapCount(map),
                    parseTime(map),
                    parseOrigHost(map, encoding),
                    parseUserName(map, encoding),
                    timestamp);
        }
    }

    /**
     * Runs while the caller already holds the static lock, and additionally locks this parser
     * instance.
     */
    private synchronized void recycle() {
        trapFile.removeAll();
    }

    /**
     * In UTF-8 mode, IniFile.getUTF8String decodes the raw entry and can throw on malformed
     * sequences. In Latin1 mode the stored String is returned as is, which is null if the key is
     * absent.
     */
    private static String getEncodedString(Map map, IniFile.ByteString key, byte encoding) throws UTFDataFormatException {
        String returnVal;
        if(encoding == UTF8) {
            returnVal = IniFile.getUTF8String(map, key);
        } else {
            returnVal = (String) map.get(key);
        }
        return returnVal;
    }

    private byte parseEncoding(Map map) throws AlertItemFormatException {
        // An absent or empty encoding entry means Latin1. Only "utf-8", in any letter case,
        // switches to UTF-8; any other value, such as "ascii", is rejected.
        byte encoding = Latin1;
        String st = (String) map.get(EncodingEntry);
        if(null != st && 0 != st.length()) {
            if(!st.equalsIgnoreCase("utf-8"))
                throw new AlertItemFormatException(AlertItemFormatException.EXCEPTION_TYPE_UNSUPPORTED_ENCODING, st);
            encoding = UTF8;
        }
        return encoding;
    }

    private long parseTrapNumber(Map map) throws AlertItemFormatException {
        long number;
        String st = (String) map.get(TrapNumberEntry);
        // The entry name passed as the parameter names the missing key in the localized message. A
        // value such as "12a" fails Long.parseLong and becomes INVALID_NUMBER_FORMAT.
        if(null == st)
            throw new AlertItemFormatException(AlertItemFormatException.EXCEPTION_TYPE_MISSING_ENTRY, "TrapNumber");
        try {
            number = Long.parseLong(st);
        } catch(NumberFormatException nfe) {
            throw new AlertItemFormatException(AlertItemFormatException.EXCEPTION_TYPE_INVALID_NUMBER_FORMAT, nfe);
        }
        return number;
    }

    private String parseOID(Map map) throws AlertItemFormatException {
        String st = (String) map.get(ProdOIDEntry);
        if(null == st)
            throw new AlertItemFormatException(AlertItemFormatException.EXCEPTION_TYPE_MISSING_ENTRY, "ProdOID");
        Oid oid = new Oid(st);
        // The OID must lie under Oid.TELTENO_OID. The method returns the unchanged input string,
        // not the Oid object.
        if(!oid.isUnder(Oid.TELTENO_OID))
            throw new AlertItemFormatException(AlertItemFormatException.EXCEPTION_TYPE_INVALID_OID, st);
        return st;
    }

    private MIB getMIB(String oid) throws AlertItemFormatException {
        try {
            return MIBManager.sharedInstance().getMib(oid);
        } catch(IllegalArgumentException iae) {
            throw new AlertItemFormatException(AlertItemFormatException.EXCEPTION_TYPE_INVALID_ALERT_FORMAT, ResourceUtils.getResourceString("invalidOIDinProdOID"));
        }
    }

    private String getProductName(MIB mib, String oid) {
        // Without a MIB, the localized unknownProduct text is built with the OID as its parameter.
        if(null == mib)
            return ResourceUtils.getResourceString("unknownProduct", new Object[]{oid});
        return mib.getCompany().getProduct().getName();
    }

    private String parseNotLocalizedText(Map map, byte encoding) {
        String notlocalized = null;
        try {
            notlocalized = getEncodedString(map, NotLocalizedTextEntry, encoding);
        } catch(UTFDataFormatException udfe) {
            // Was corrupted, shouldn't be used anyway
        }
        // Malformed UTF-8 yields null, the same as an absent entry, so parseMessage treats it as
        // no text.
        return notlocalized;
    }

    private String parseMessage(MIB mib, String oid, String product, String notlocalized, long number) throws AlertItemFormatException {
        // If the description is not localized, we don't want to check if there is information in the mib
        String returnVal = null;
        // Trap number 0 means the alert carries only free text. A missing or empty
        // notlocalizedtext entry throws, and the MIB is not consulted.
        if(0L == number) {
            returnVal = notlocalized;
            if(null == returnVal || 0 == returnVal.length())
                throw new AlertItemFormatException(AlertItemFormatException.EXCEPTION_TYPE_INVALID_ALERT_FORMAT, ResourceUtils.getResourceString("trapNumber0_noNotLocalizedText"));
        } else if(null != mib) {
            // With a MIB, the trap message from the MIB's latest version wins over the file's
            // text. For example, number 7 with trap 7 defined ignores notlocalizedtext.
            MIBTrap trap = mib.getTrap(number, mib.getLatestVersion());
            if(null != trap) returnVal = trap.getMessage();
            else {
                // There was MIB, but not this many traps
                returnVal = notlocalized;
                // When the MIB has no such trap, the file's text is used instead; an empty string
                // becomes null.
                if(null == returnVal || 0 == returnVal.length())
                    returnVal = null;
            }
        } else {
            // With no MIB, the file's text is used, and an empty string becomes null, so the item
            // gets no message.
            returnVal = notlocalized;
            if(returnVal == null || 0 == returnVal.length())
                returnVal = null;
        }
        return returnVal;
    }

    private String parseDescription(MIB mib, String oid, String product, String notlocalized, long number) throws AlertItemFormatException {
        String returnVal = null;
        if(0L != number) {
            if(null != mib) {
                MIBTrap trap = mib.getTrap(number, mib.getLatestVersion());
                if(null != trap) returnVal = trap.getName();
                else {
                    // There was MIB, but not this many traps
                    if(null == notlocalized || 0 == notlocalized.length())
                        // Return default text, null would be correct here too.
                        returnVal = ResourceUtils.getResourceString("unknownAlert", new Object[]{product, Long.toString(number)});
                }
            } else {
                // No MIB found
                if(null == notlocalized || 0 == notlocalized.length())
                    // Return default text, null would be correct here too.
                    returnVal = ResourceUtils.getResourceString("unknownAlert", new Object[]{oid, Long.toString(number)});
            }
        } else if(null == notlocalized || 0 == notlocalized.length())
            throw new AlertItemFormatException(AlertItemFormatException.EXCEPTION_TYPE_INVALID_ALERT_FORMAT, ResourceUtils.getResourceString("trapNumber0_noNotLocalizedText"));
        return returnVal;
    }

    private String parametrizeMessage(String message, String[] params, String oid, long number) throws AlertItemFormatException {
        try {
            // The localized noParameter text is passed along with the parameter values as the
            // filler argument.
            return MIBTrap.parametrizeMessage(message, params, ResourceUtils.getResourceString("noParameter"));
        } catch(IllegalArgumentException iae) {
            // A failure carries the OID, the trap number as text, and the cause as three message
            // parameters.
            throw new AlertItemFormatException(AlertItemFormatException.EXCEPTION_TYPE_CANNOT_PARAMETERIZE, new Object[] { oid, Long.toString(number), iae });
        }
    }

    private IniFile.ByteString getParamName(int paramNumber) {
        // Indices 0 to 9 reuse prebuilt keys; a higher index builds a new key, such as "param12",
        // on each call.
        if(paramNumber < ParamNames.length)
            return ParamNames[paramNumber];
        else return new IniFile.ByteString("param" + paramNumber, false);
    }

    private String[] getParameters(Map map, byte encoding) {
        int count = -1;
        while(map.containsKey(getParamName(++count)));
        String[] params = new String[count];
        // Fills the array from the last index down to 0. A parameter with malformed UTF-8 is
        // replaced by the wrongUTF text instead of failing the whole alert.
        while(--count > -1)
            try {
                params[count] = getEncodedString(map, getParamName(count), encoding);
            } catch(UTFDataFormatException udfe) {
                // The parameter had corruption in UTF-8
                params[count] = ResourceUtils.getResourceString("wrongUTF");
            }
        return params;
    }

    private long parseTime(Map map) throws AlertItemFormatException {
        long num;
        String st = (String) map.get(TimeEntry);
        // The time entry is required and must parse as a long; on failure, its raw text becomes
        // the message parameter.
        if(null == st)
            throw new AlertItemFormatException(AlertItemFormatException.EXCEPTION_TYPE_MISSING_ENTRY, "Time");
        try {
            num = Long.parseLong(st);
        } catch(NumberFormatException nfe) {
            throw new AlertItemFormatException(AlertItemFormatException.EXCEPTION_TYPE_INVALID_TIME, st);
        }
        return num;
    }

    private int parseSeverity(Map map) throws AlertItemFormatException {
        int severity;
        String st = (String) map.get(SeverityEntry);
        if(null == st)
            throw new AlertItemFormatException(AlertItemFormatException.EXCEPTION_TYPE_MISSING_ENTRY, "Severity");
        try {
            severity = Integer.parseInt(st);
        } catch(NumberFormatException nfe) {
            throw new AlertItemFormatException(AlertItemFormatException.EXCEPTION_TYPE_INVALID_SEVERITY, st);
        }
        // Severity is accepted only in the range 1 to 5 inclusive; "0", "6" and non-numeric text
        // all give INVALID_SEVERITY.
        if(severity < 1 ||
                severity > 5)
            throw new AlertItemFormatException(AlertItemFormatException.EXCEPTION_TYPE_INVALID_SEVERITY, st);
        return severity;
    }

    private String parseUserName(Map map, byte encoding) {
        try {
            // An undecodable user name becomes the wrongUTF text, while an absent entry passes
            // through as whatever getEncodedString returns.
            return getEncodedString(map, UserNameEntry, encoding);
        } catch(UTFDataFormatException udfe) {
            // Was corrupted, shouldn't be used anyway
            return ResourceUtils.getResourceString("wrongUTF");
        }
    }

    private String parseOrigHost( Map map, byte encoding) {
        try {
            // Host names follow the same rules as parseUserName: malformed UTF-8 gives the
            // wrongUTF text.
            return getEncodedString(map, HostNameEntry, encoding);
        } catch(UTFDataFormatException udfe) {
            // Was corrupted, shouldn't be used anyway
            return ResourceUtils.getResourceString("wrongUTF");
        }
    }

    private boolean parseAck(Map map) {
        String st = (String) map.get(CheckedEntry);
        // Only the exact string "1" marks the alert as checked; "true", " 1" or a missing entry
        // all give false.
        return "1".equals(st);
    }

    private long parseTrapCount(Map map) throws AlertItemFormatException {
        long count;
        String st = (String) map.get(TrapCountEntry);
        if(null == st)
            throw new AlertItemFormatException(AlertItemFormatException.EXCEPTION_TYPE_MISSING_ENTRY, "TrapCount");
        try {
            count = Long.parseLong(st);
        } catch(NumberFormatException nfe) {
            throw new AlertItemFormatException(AlertItemFormatException.EXCEPTION_TYPE_INVALID_ALERT_COUNT, st);
        }
        // Zero is a valid count; negative values and non-numbers are both reported as
        // INVALID_ALERT_COUNT.
        if(count < 0L) throw new AlertItemFormatException(AlertItemFormatException.EXCEPTION_TYPE_INVALID_ALERT_COUNT, st);
        return count;
    }
}
