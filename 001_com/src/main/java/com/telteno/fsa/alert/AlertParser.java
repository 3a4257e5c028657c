/*
 * Reads one alert data file in INI form and turns it into an Alert report. parse resets the
 * per-file state, creates the Alert and hands the stream to an IniFileParser, which calls back
 * section, key and value. key picks a state for the next value, and value sends it to a parse
 * method that either keeps raw bytes in a field or writes straight into the Alert. After loading,
 * parse checks the required entries, resolves the MIB, builds message and description, then
 * decodes user and host names. Any validation failure is signalled with InterruptedException and
 * turns the result into an invalid Alert instead of failing the call.
 */
package com.telteno.fsa.alert;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBTrap;

import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.mib.MIBManager;
import com.telteno.fsa.report.AbstractReport;
import com.telteno.fsa.report.AbstractReportConsts;
import com.telteno.fsa.report.AbstractReportParser;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.FUtils;
import com.telteno.shaded.common.util.IniFileContentHandler;
import com.telteno.shaded.common.util.IniFileParser;
import com.telteno.shaded.common.util.Resources;
import com.telteno.shaded.common.util.Unicoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.util.Date;

import javax.swing.Icon;

/**
 * Instances keep per-file state in fields, so one instance handles one stream at a time, and clear
 * makes it reusable for the next parse call.
 */
public final class AlertParser extends AbstractReportParser implements IniFileContentHandler, AbstractReportConsts {

    ///////////////////////
    // STATIC VARIABLES //
    /////////////////////

    private static final boolean UTF8Encoding = true;

    /**
     * The encoding flag is a boolean: true means values are decoded as UTF-8, false means each
     * byte is taken as one character.
     */
    private static final boolean Latin1Encoding = false;

    /**
     * key sets one of these states so the following value call knows which parse method to run;
     * UnknownEntryState makes that value be ignored.
     */
    private static final int UnknownEntryState = 0;

    private static final int EncodingEntryState = 1;

    private static final int ProdOIDEntryState = 2;

    private static final int TrapNumberEntryState = 3;

    private static final int SeverityEntryState = 4;

    private static final int NotLocalizedTextEntryState = 5;

    private static final int ReportFileEntryState = 6;

    private static final int TrapCountEntryState = 7;

    private static final int TimeEntryState = 8;

    private static final int UserNameEntryState = 9;

    private static final int HostNameEntryState = 10;

    private static final int CheckedEntryState = 11;

    private static final int ParamEntryState = 12;

    // AlertSection key
    // of "properties0" in alert data file
    private static byte[] AlertSectionKey = null;

    // known keys of alert section

    private static byte[] EncodingEntry;

    private static byte[] ProdOIDEntry;

    private static byte[] TrapNumberEntry;

    private static byte[] SeverityEntry;

    private static byte[] NotLocalizedTextEntry;

    private static byte[] ReportFileEntry;

    private static byte[] TrapCountEntry;

    private static byte[] TimeEntry;

    private static byte[] UserNameEntry;

    private static byte[] HostNameEntry;

    private static byte[] CheckedEntry;

    /**
     * Matched as a prefix; the rest of the key is the parameter index, so param2 fills index 2.
     */
    private static byte[] ParamEntryPrefix;

    // known values of the encoding entry

    private static byte[] UTF8EncodingValue;

    // values for known entries

    private static byte[] AckValue;

    // severities

    private static String InfoString;

    /** String constant for warn severity */
    private static String WarnString;

    /** String constant for error severity */
    private static String ErrorString;

    /** String constant for fatal error severity */
    private static String FatalErrorString;

    /** String constant for securit alert severity */
    private static String SecurityString;

    // missing parameter string

    private static String missingParam;

    /**
     * Fills the shared key arrays and localized strings; the null test on AlertSectionKey means
     * only the first construction builds them and later instances reuse them.
     */
    private static void initStaticVars() {
        if (AlertSectionKey == null) {
            AlertSectionKey = FUtils.getAsciiBytes("properties0");
            TrapNumberEntry = FUtils.getAsciiBytes("trapnumber");
            ProdOIDEntry = FUtils.getAsciiBytes("prodoid");
            NotLocalizedTextEntry = FUtils.getAsciiBytes("notlocalizedtext");
            TimeEntry = FUtils.getAsciiBytes("time");
            SeverityEntry = FUtils.getAsciiBytes("severity");
            UserNameEntry = FUtils.getAsciiBytes("username");
            HostNameEntry = FUtils.getAsciiBytes("hostname");
            ReportFileEntry = FUtils.getAsciiBytes("reportfile");
            CheckedEntry = FUtils.getAsciiBytes("checked");
            TrapCountEntry = FUtils.getAsciiBytes("trapcount");
            EncodingEntry = FUtils.getAsciiBytes("encoding");
            ParamEntryPrefix = FUtils.getAsciiBytes("param");
            UTF8EncodingValue = FUtils.getAsciiBytes("utf-8");
            AckValue = new byte[]{49}; // "1"
            InfoString = Resources.get("infoString");
            WarnString = Resources.get("warnString");
            ErrorString = Resources.get("errorString");
            FatalErrorString = Resources.get("fatalErrorString");
            SecurityString = Resources.get("securityString");
            // Handed to MIBTrap.parametrizeMessage together with the parameters, some of which may
            // be null when indexes were skipped in the file.
            missingParam = Resources.get("MISSING_PARAMETER");
        }
    }

    //////////////////////////
    // NON STATIC VARIABLES //
    /////////////////////////

    // IniFile parser

    private final IniFileParser parser = new IniFileParser();

    // flag indicating whether current entries belong to alert section

    private boolean alertSection = false;

    // flag indicating whether alert section was found

    private boolean alertSectionFound = false;

    // current entry type

    private int state = UnknownEntryState;

    // parsed alert

    private Alert alert = null;

    // boolean flag indicating encoding

    private boolean encoding = Latin1Encoding;

    // absolute oid of the trap (prodoid entry)

    private String oid = null;

    // trap number

    private long trapNum = -1;

    // severity of the trap

    private int severity = -1;

    // time the trap was sent

    private long time = -1;

    // user's name

    private byte[] userName = null;

    // host name the trap arised on

    private byte[] origHost = null;

    // internal alert number (nth alert)

    private long trapCount = -1;

    // array of parameters

    private final FArrayList params = new FArrayList(5);

    // number of the parameters currently parsed

    private int currentParamNumber = -1;

    /**
     * Resolved in getMIB from oid after the file is read; it stays null when the manager has no
     * MIB for it, which makes the product name and message take their fallbacks.
     */
    private MIB mib = null;

    /**
     * Raw bytes of the notlocalizedtext entry, decoded only after loading so the encoding entry
     * may come after it in the section.
     */
    private byte[] notLocalizedText = null;

    // service classes

    private final MIBManager mibManager;

    //////////////////////
    // PUBLIC INTERFACE //
    ////////////////////

    public AlertParser(MIBManager mibManager) {
        // Must run before any parse so the key arrays used by section and key are set.
        initStaticVars();
        this.mibManager = mibManager;
    }

    public final AbstractReport parse(Host host, PackageLocation location, long size, InputStream in) throws IOException {
        // Resets every field from the previous call; the Alert must exist before load because
        // severity, time, report file, trap count and ack are written into it while values arrive.
        clear();
        alert = new Alert(host, location);
        try {
            // Drives the section, key and value callbacks over the whole stream; an IOException
            // from reading reaches the caller, while an InterruptedException from a value handler
            // stops the load and is caught below.
            parser.load(in, this);

            // Entries outside the properties0 section are ignored, so a file without that section
            // cannot supply anything.
            if (!alertSectionFound) {
                throw new InterruptedException(Resources.get("missingAlertSection", new String(AlertSectionKey, 0, 0, AlertSectionKey.length)));
            }

            // Each required entry is checked by its sentinel, null for the oid and -1 for the
            // numbers, so a trapnumber or time whose value is literally -1 is reported as missing.
            if (oid == null) {
                throw new InterruptedException(Resources.get("missingEntry", "ProdOID"));
            }
            if (trapNum == -1) {
                throw new InterruptedException(Resources.get("missingEntry", "TrapNumber"));
            }
            if (severity == -1) {
                throw new InterruptedException(Resources.get("missingEntry", "Severity"));
            }
            if (time == -1) {
                throw new InterruptedException(Resources.get("missingEntry", "Time"));
            }
            if (trapCount == -1) {
                throw new InterruptedException(Resources.get("missingEntry", "TrapCount"));
            }

            // Order matters: the MIB must be known before setProductName, and productName must be
            // set before getMessageAndDesc, which puts it into the unknown-alert texts.
            getMIB();

            setProductName();

            // message is either from MIB, or
            // from NotLocalizedText
            // reads it from MIB (may throw an IntErrExc)
            String message = getMessageAndDesc();
            // put parameters into message (may throw an IntErrExc)
            alert.message = message = parametrizeMessage(message);

            // if no description was specified in MIB
            // the description is also a message
            if (alert.description == null) {
                // getMessageAndDesc may already have set the description to the trap name or to an
                // unknown-alert text, which is then kept.
                alert.description = message;
            }
            // Decoded only now, with the final encoding flag, so the position of the encoding
            // entry does not matter; either value is null when its entry was absent.
            alert.userName = getEncodedString(userName);
            alert.origHost = getEncodedString(origHost);

            String hostName = host.toString();
            // Do not add username if it's empty
            if (alert.userName != null && alert.userName.length() > 0) {
                // Example: host srv1 with user name admin gives the source "srv1 (admin)", while a
                // missing or empty user name gives just "srv1".
                alert.source = hostName + " (" + alert.userName + ')';
            } else {
                alert.source = hostName;
            }
        } catch (InterruptedException ex) {
            // If the alert is invalid, mark it
            // and show an invalid alert message
            alert.isValid = false;
            // Fields already written, such as severity or time, are kept; only validity,
            // description and message are replaced, and the Alert is still returned.
            alert.description = Resources.get("invalid_alert");
            alert.message = Resources.get("InvalidAlertFormat", ex);
        }

        return alert;
    }

    /////////////////////
    // PRIVATE METHODS //
    ///////////////////

    // initializes all instance variables so this instance can be used again

    private void clear() {
        // currentParamNumber is not reset because key always sets it before choosing
        // ParamEntryState.
        alertSection = false;
        alertSectionFound = false;
        state = UnknownEntryState;
        alert = null;
        encoding = Latin1Encoding;
        oid = null;
        trapNum = -1;
        severity = -1;
        time = -1;
        userName = null;
        origHost = null;
        trapCount = -1;
        // Clearing params matters because its size decides how many parameters reach the message.
        params.clear();
        mib = null;
        notLocalizedText = null;
    }

    //
    // IniFileHandler implementation
    //

    public void section(byte[] sectionBuffer, int offset, int length) {
        // Called for every section header: alertSection is true only while inside properties0,
        // whereas alertSectionFound stays true once any matching header was seen.
        alertSection = FUtils.asciiStringsEqualIgnoreCase(sectionBuffer, offset, length, AlertSectionKey);
        alertSectionFound |= alertSection;
    }

    public void key(byte[] buffer, int offset, int length) {
        // Only keys inside the alert section pick a state; every other key falls to
        // UnknownEntryState so its value is dropped.
        if (alertSection) {
            if (FUtils.asciiStringsEqualIgnoreCase(buffer, offset, length, EncodingEntry)) {
                state = EncodingEntryState;
            } else if (FUtils.asciiStringsEqualIgnoreCase(buffer, offset, length, ProdOIDEntry)) {
                state = ProdOIDEntryState;
            } else if (FUtils.asciiStringsEqualIgnoreCase(buffer, offset, length, TrapNumberEntry)) {
                state = TrapNumberEntryState;
            } else if (FUtils.asciiStringsEqualIgnoreCase(buffer, offset, length, SeverityEntry)) {
                state = SeverityEntryState;
            } else if (FUtils.asciiStringsEqualIgnoreCase(buffer, offset, length, NotLocalizedTextEntry)) {
                state = NotLocalizedTextEntryState;
            } else if (FUtils.asciiStringsEqualIgnoreCase(buffer, offset, length, ReportFileEntry)) {
                state = ReportFileEntryState;
            } else if (FUtils.asciiStringsEqualIgnoreCase(buffer, offset, length, TrapCountEntry)) {
                state = TrapCountEntryState;
            } else if (FUtils.asciiStringsEqualIgnoreCase(buffer, offset, length, TimeEntry)) {
                state = TimeEntryState;
            } else if (FUtils.asciiStringsEqualIgnoreCase(buffer, offset, length, UserNameEntry)) {
                state = UserNameEntryState;
            } else if (FUtils.asciiStringsEqualIgnoreCase(buffer, offset, length, HostNameEntry)) {
                state = HostNameEntryState;
            } else if (FUtils.asciiStringsEqualIgnoreCase(buffer, offset, length, CheckedEntry)) {
                state = CheckedEntryState;
            } else if (FUtils.asciiStringStartsWithIgnoreCase(buffer, offset, length, ParamEntryPrefix)) {
                try {
                    int paramEntryPrefixLength = ParamEntryPrefix.length;
                    // The index is parsed from the bytes after the prefix, so for the key param12
                    // the range starts past the five prefix bytes and yields 12.
                    currentParamNumber = FUtils.parseInt(buffer, offset + paramEntryPrefixLength, offset + length, 10);
                    // Negative indexes are refused, and so is Integer.MAX_VALUE, because
                    // parseParam sizes the list to index + 1, which would overflow.
                    if (currentParamNumber < 0 || currentParamNumber == Integer.MAX_VALUE) {
                        state = UnknownEntryState;
                    } else {
                        state = ParamEntryState;
                    }
                } catch (NumberFormatException ex) {
                    // A non-numeric suffix, as in paramX, makes the entry ignored rather than the
                    // alert invalid.
                    state = UnknownEntryState;
                }
            } else {
                state = UnknownEntryState;
            }
        } else {
            state = UnknownEntryState;
        }
    }

    public void value(byte[] buffer, int offset, int length) throws InterruptedException {
        // The state stays as the last key left it, so each value goes to the parse method chosen
        // for its key; a repeated key simply overwrites the earlier value.
        switch (state) {
            case EncodingEntryState:
                parseEncoding(buffer, offset, length);
                break;
            case ProdOIDEntryState:
                parseProdOID(buffer, offset, length);
                break;
            case TrapNumberEntryState:
                parseTrapNumber(buffer, offset, length);
                break;
            case SeverityEntryState:
                parseSeverity(buffer, offset, length);
                break;
            case NotLocalizedTextEntryState:
                parseNotLocalizedText(buffer, offset, length);
                break;
            case ReportFileEntryState:
                parseReportFile(buffer, offset, length);
                break;
            case TrapCountEntryState:
                parseTrapCount(buffer, offset, length);
                break;
            case TimeEntryState:
                parseTime(buffer, offset, length);
                break;
            case UserNameEntryState:
                parseUserName(buffer, offset, length);
                break;
            case HostNameEntryState:
                parseHostName(buffer, offset, length);
                break;
            case CheckedEntryState:
                parseChecked(buffer, offset, length);
                break;
            case ParamEntryState:
                parseParam(buffer, offset, length);
                break;
            case UnknownEntryState:
            default :
                break;
        }
    }

    //
    // Methods for parsing values of the entries
    //

    private void parseEncoding(byte[] buffer, int offset, int length) throws InterruptedException {
        // Only utf-8 is accepted and any other value makes the whole alert invalid; without this
        // entry the Latin-1 default stays.
        if (FUtils.asciiStringsEqualIgnoreCase(buffer, offset, length, UTF8EncodingValue)) {
            encoding = UTF8Encoding;
        } else {
            throw new InterruptedException(Resources.get("unsupportedEncoding", new String(buffer, 0, offset, length)));
        }
    }

    private void parseProdOID(byte[] buffer, int offset, int length) {
        // Each byte becomes one char with a zero high byte.
        oid = new String(buffer, 0, offset, length);
    }

    private void parseTrapNumber(byte[] buffer, int offset, int length) throws InterruptedException {
        try {
            // Any long is accepted here; the value 0 later means the message comes only from
            // notlocalizedtext.
            trapNum = FUtils.parseLong(buffer, offset, offset + length, 10);
        } catch (NumberFormatException ex) {
            throw new InterruptedException(Resources.get("invalidNumberFormat", ex));
        }
    }

    private void parseSeverity(byte[] buffer, int offset, int length) throws InterruptedException {
        try {
            // Severity must be 1 to 5; the InterruptedException thrown for an out-of-range number
            // is not caught by the NumberFormatException handler, so both cases end with the same
            // invalidSeverity message.
            severity = FUtils.parseInt(buffer, offset, offset + length, 10);
            if (severity < 1 || severity > 5) {
                throw new InterruptedException(Resources.get("invalidSeverity", new String(buffer, 0, offset, length)));
            }
        } catch (NumberFormatException ex) {
            throw new InterruptedException(Resources.get("invalidSeverity", new String(buffer, 0, offset, length)));
        }
        String severityString;
        Icon severityIcon;
        switch (severity) {
            case 1:
                severityString = InfoString;
                severityIcon = Alert.InfoAttentionIcon;
                break;
            case 2:
                severityString = WarnString;
                severityIcon = Alert.WarnAttentionIcon;
                break;
            case 3:
                severityString = ErrorString;
                severityIcon = Alert.ErrorAttentionIcon;
                break;
            case 4:
                severityString = FatalErrorString;
                severityIcon = Alert.FatalErrorAttentionIcon;
                break;
            case 5:
                severityString = SecurityString;
                severityIcon = Alert.SecurityAlertAttentionIcon;
                break;
            default :
                // Cannot be reached after the range check above; it fires only if that check and
                // these cases are changed out of step.
                throw new Error("internal error: FirstSeverity or LastSeverity constants are icorrectly defined");
        }
        // Written straight into the Alert, so the severity stays even when a later check marks the
        // alert invalid.
        alert.severity = severity;
        alert.severityString = severityString;
        alert.severityIcon = severityIcon;
    }

    private void parseNotLocalizedText(byte[] buffer, int offset, int length) {
        // Copied out of the callback buffer so the bytes are still at hand after load, when
        // getMessageAndDesc decodes them.
        notLocalizedText = new byte[length];
        System.arraycopy(buffer, offset, notLocalizedText, 0, length);
    }

    private void parseReportFile(byte[] buffer, int offset, int length) {
        // strip the report file extension if present
        if (FUtils.asciiStringEndsWithIgnoreCase(buffer, offset, length, AVReportFileExtensionArray)) {
            // Example: a value of name followed by the report extension keeps only name, and a
            // value that is just the extension leaves length 0 and stores null.
            length -= AVReportFileExtensionArray.length;
        }
        String reportFileName;
        if (length == 0) {
            reportFileName = null;
        } else {
            reportFileName = new String(buffer, 0, offset, length);
        }
        alert.reportFileName = reportFileName;
    }

    private void parseTrapCount(byte[] buffer, int offset, int length) throws InterruptedException {
        try {
            trapCount = FUtils.parseLong(buffer, offset, offset + length, 10);
            // Negative counts are refused, which also keeps -1 from being mistaken for the
            // missing-entry marker.
            if (trapCount < 0) {
                throw new InterruptedException(Resources.get("invalidAlertCount", new String(buffer, 0, offset, length)));
            }
        } catch (NumberFormatException ex) {
            throw new InterruptedException(Resources.get("invalidAlertCount", new String(buffer, 0, offset, length)));
        }
        alert.trapCount = trapCount;
    }

    // time is in seconds; Date ctr wants it in millis

    private void parseTime(byte[] buffer, int offset, int length) throws InterruptedException {
        try {
            time = FUtils.parseLong(buffer, offset, offset + length, 10);
            // Example: a value of 1000000 seconds becomes new Date(1000000000) in milliseconds.
            alert.time = new Date(time * 1000);
        } catch (NumberFormatException ex) {
            throw new InterruptedException(Resources.get("invalidTime", new String(buffer, 0, offset, length)));
        }
    }

    private void parseUserName(byte[] buffer, int offset, int length) {
        // Kept as raw bytes and decoded in parse once the encoding is final.
        userName = new byte[length];
        System.arraycopy(buffer, offset, userName, 0, length);
    }

    private void parseHostName(byte[] buffer, int offset, int length) {
        // Kept as raw bytes like the user name and decoded in parse with the final encoding.
        origHost = new byte[length];
        System.arraycopy(buffer, offset, origHost, 0, length);
    }

    private void parseChecked(byte[] buffer, int offset, int length) {
        // Only the value 1 marks the alert acknowledged; any other value, including an empty one,
        // leaves ack false.
        alert.ack = FUtils.asciiStringsEqualIgnoreCase(buffer, offset, length, AckValue);
    }

    private void parseParam(byte[] buffer, int offset, int length) {
        // if there is a gap between last parameter
        // and the parameter that is currently parsed
        if (params.size() <= currentParamNumber) {
            // Grows the list so index currentParamNumber exists: with only param0 and param3
            // present the size becomes 4, and slots 1 and 2 are never set by this class.
            params.setSize(currentParamNumber + 1);
        }
        byte[] param = new byte[length];
        System.arraycopy(buffer, offset, param, 0, length);
        // A repeated index replaces the earlier value.
        params.set(currentParamNumber, param);
    }

    /**
     * Gets the MIB for the alerts in the file.
	 *
     */
    private void getMIB() throws InterruptedException {
        try {
            // An oid the manager refuses with IllegalArgumentException makes the alert invalid,
            // while a null result is allowed and handled by the fallbacks.
            mib = mibManager.getMIB(oid);
        } catch (IllegalArgumentException ex) {
            throw new InterruptedException(Resources.get("invalidAlertFormat", Resources.get("invalidOIDinProdOID")));
        }
    }

    /**
     * Sets the product name of the alert.
     * Without the MIB, the product name string contains
     * general notification, otherwise the name is taken
     * from the appropriate MIB product
     */
    private void setProductName() {
        String productName;
        if (mib != null) {
            productName = mib.getCompany().getProduct().getName();
        } else {
            // Without a MIB the product name is built from the raw oid.
            productName = Resources.get("unknownProduct", oid);
        }
        alert.productName = productName;
    }

    /**
     * Gets the alert's message and description (from MIB)
     * @return message
     */
    private String getMessageAndDesc() throws InterruptedException {
        String message;
        // Trap number 0 means the text comes only from notlocalizedtext; any other number looks in
        // the MIB first and falls back to notlocalizedtext.
        if (trapNum != 0) {
            if (mib != null) {
                // gets alert's desc and message from MIB
                MIBTrap trap = mib.getTrap(trapNum, mib.getLatestVersion());

                // checks if MIB contains this trap
                // (in this particular version!)
				if (trap != null) {
					// read alert's message and desc from MIB
					message = trap.getMessage();
					// The trap name becomes the description, and parse keeps it instead of copying
					// the message into it.
					alert.description = trap.getName();
				} else {
					// Alert no longer exists in MIB
					// Use NotLocalizedText instead
					message = getEncodedString(notLocalizedText);
					// If there is no NotLocalizedText show an error message
					if (message == null || message.length() == 0) {
						// Here the alert is marked invalid but nothing is thrown, so parse still
						// parametrizes and returns these texts, unlike the trap-number-0 case,
						// which aborts.
						alert.description = Resources.get
							("unknownAlert",
							 alert.productName,
							 Long.toString(trapNum));
						message = Resources.get
							("unknownAlertOldMIB",
							 alert.productName,
							 Long.toString(trapNum));
						// mark alert invalid
						alert.isValid = false;
					}
				}
            } else {
                // If the MIB was not found
                // get the message from notlocalizedtext value

                message = getEncodedString(notLocalizedText);

                // If there is no NotLocalizedText
                // show an error message

                if (message == null || message.length() == 0) {
                    // Without a MIB the raw oid takes the place of the product name in both texts.
                    alert.description = Resources.get("unknownAlert", oid, Long.toString(trapNum));
                    message = Resources.get("unknownAlertNoMIB", oid, Long.toString(trapNum));

                    // mark alert invalid
                    alert.isValid = false;
                }
            }
        } else {
            // trap number 0 means that we have to read the message
            // from NotLocalizedText

            message = getEncodedString(notLocalizedText);
            if (message == null || message.length() == 0) {
                // Throwing here sends parse to its catch, which replaces message and description
                // with the invalid-alert texts.
                throw new InterruptedException(Resources.get("invalidAlertFormat", Resources.get("trapNumber0_noNotLocalizedText")));
            }
        }
        return message;
    }

    /**
     * Puts parameters in the message.
     *
     * @param message
     * @return alert's message with parameters
     */
    private String parametrizeMessage(String message) throws InterruptedException {
        // Parameters are decoded here, so a malformed UTF-8 parameter also invalidates the alert.
        Object[] params = getParameters();
        try {
            message = MIBTrap.parametrizeMessage(message, params, missingParam);
        } catch (IllegalArgumentException ex) {
            // A failed substitution is reported with the oid and trap number and invalidates the
            // alert.
            throw new InterruptedException(Resources.get("cannotParameterize", oid, Long.toString(trapNum), ex));
        }
        return message;
    }

    /**
     * Gets parameters in a string array.
     *
     * @return array of string parameters
     */
    private Object[] getParameters() throws InterruptedException {
        int paramNum = params.size();
        Object[] paramsArray = new Object[paramNum];
        // Fills from the last index down; slots that never got a value decode to null.
        while (--paramNum >= 0) {
            paramsArray[paramNum] = getEncodedString((byte[]) params.get(paramNum));
        }

        return paramsArray;
    }

    /**
     *
     * @return an encoded string. May return null.
     */
    private String getEncodedString(byte[] bytes) throws InterruptedException {
        // Null stands for an entry that never appeared, and callers treat null and empty alike
        // when choosing fallbacks.
        if (bytes == null) {
            return null;
        }

        if (encoding == UTF8Encoding) {
            try {
                // Malformed UTF-8 raises UTFDataFormatException, which is turned into an
                // invalid-alert signal.
                return Unicoder.utf2Unicode(bytes);
            } catch (UTFDataFormatException ex) {
                throw new InterruptedException(Resources.get("WRONG_UTF"));
            }
        } else {
            // just copy strings as is
            return new String(bytes, 0, 0, bytes.length);
        }
    }
}
