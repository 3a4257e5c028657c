/*
 * Turns one alert file from a host into an Alert. The shared IniFileParser walks the stream and
 * calls back section() and entry(), which keep the raw values from the properties0 section in
 * instance fields. parse() then checks the required entries, resolves product, message and
 * description from the MIB, fills in parameters and builds the Alert. Text values are stored as
 * bytes and decoded only after loading, so the encoding entry can appear anywhere in the section.
 * Any IniFileParsingCanceledException turns the result into an invalid alert rather than an error.
 * All state lives in fields that are reset per call, so one instance must run only one parse at a
 * time.
 */
package com.telteno.fsa.hostmessage;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTrap;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.IniFileContentHandler;
import com.telteno.common.util.IniFileParser;
import com.telteno.common.util.IniFileParsingCanceledException;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.UnicodeUtils;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.mib.MIBManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for parsing alerts.
 */
final class AlertParser implements HostMessageParser<Alert>, IniFileContentHandler {

    /**
     * Encodings.
     */
    enum Encoding {
        /** UTF-8. */
        UTF8,
        /** Latin-1. */
        LATIN1
    }

    /** Define the properties section name to search for. */
    private static final byte[] ALERT_SECTION_KEY = StringUtils.getAsciiBytes("properties0");
    /** Entry key for encoding.*/
    private static final byte[] ENCODING_ENTRY = StringUtils.getAsciiBytes("encoding");
    /** Entry key for product's oid.*/
    private static final byte[] PRODUCT_OID_ENTRY = StringUtils.getAsciiBytes("prodoid");
    /** Entry key for trap number.*/
    private static final byte[] TRAP_NUMBER_ENTRY = StringUtils.getAsciiBytes("trapnumber");
    /** Entry key for severity.*/
    private static final byte[] SEVERITY_ENTRY = StringUtils.getAsciiBytes("severity");
    /** Entry key for non-localized message.*/
    private static final byte[] NOT_LOCALIZED_TEXT_ENTRY = StringUtils.getAsciiBytes("notlocalizedtext");
    /** Entry key for alert's associated AV resport file.*/
    private static final byte[] REPORT_FILE_ENTRY = StringUtils.getAsciiBytes("reportfile");
    /** Entry key for trap count.*/
    private static final byte[] TRAP_COUNT_ENTRY = StringUtils.getAsciiBytes("trapcount");
    /** Entry key for time.*/
    private static final byte[] TIME_ENTRY = StringUtils.getAsciiBytes("time");
    /** Entry key for user name.*/
    private static final byte[] USER_NAME_ENTRY = StringUtils.getAsciiBytes("username");
    /** Entry key for acknowledged state.*/
    private static final byte[] CHECKED_ENTRY = StringUtils.getAsciiBytes("checked");
    /** Prefix for entry key for parameters.*/
    private static final byte[] PARAM_ENTRY_PREFIX = StringUtils.getAsciiBytes("param");
    /** UTF-8 value. */
    private static final byte[] UTF8_ENCODING_VALUE = StringUtils.getAsciiBytes("utf-8");
    /** Acknowledged value. */
    private static final byte[] ACK_VALUE = new byte[] { '1' };
    /** Missing parameter place holder. */
    private static final String MISSING_PARAM = ResourceUtils.getResourceString("MISSING_PARAMETER");

    /**
     * Looked up by product OID in obtainMIB to resolve the product name, message and description.
     */
    private final MIBManager mibManager;
    /**
     * Reused for every parse; it drives this object's section and entry callbacks.
     */
    private final IniFileParser iniParser = new IniFileParser();

    /**
     * True only while the parser is inside a section named properties0 (case ignored); entries in
     * any other section are dropped.
     */
    private boolean alertSection;
    /**
     * Stays true once any properties0 section is seen; parse rejects a file that never sets it.
     */
    private boolean alertSectionFound;
    /**
     * Stays LATIN1 unless an encoding entry says utf-8; it governs how every stored byte value is
     * decoded after loading.
     */
    private Encoding encoding;
    private String oid;
    private MIB mib;
    /**
     * -1 means no trapnumber entry was read, so an explicit value of -1 in the file is also
     * reported as missing.
     */
    private long trapNumber;
    private byte[] notLocalizedText;
    /**
     * Raw parameter values indexed by their number; indexes that never appeared hold null.
     */
    private final List<byte[]> params = new ArrayList<byte[]>(5);
    private long paramIndexLimit;
    /**
     * Kept as raw bytes and decoded in parse once the encoding is final.
     */
    private byte[] userNameBytes;
    /**
     * Cleared when the alert falls back to a synthesized unknown-alert text or parsing is
     * cancelled; the Alert is built in both cases.
     */
    private boolean valid;
    private Severity severity;
    /**
     * -1 until a time entry is read; a parsed value is stored in milliseconds.
     */
    private long time;
    private String description;
    private String userName;
    private String source;
    private String productName;
    private String productOid;
    private boolean ack;
    private String message;
    /**
     * -1 until read; parseTrapCount rejects negatives, so only a missing entry leaves -1.
     */
    private long trapCount;
    private String attachedAvReportPackageName;

    /**
     * Constructor.
     */
    AlertParser(MIBManager mibManager) {
        this.mibManager = mibManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Alert parse(Host host, PackageLocation location, long size, InputStream in) throws IOException {
        // Clears everything left by the previous call, since the instance is reused.
        reset();
        // Set before loading so that an alert cancelled early still names its host; obtainSource
        // may later append the user name.
        this.source = host.toString();
        // Every parameter entry takes up bytes of the alert file, so no index can reach its size.
        this.paramIndexLimit = size;

        try {
            // Entries arrive through section and entry. An IniFileParsingCanceledException they
            // throw ends loading and lands in the catch below, while an IOException from the
            // stream passes to the caller.
            iniParser.load(in, this);
            // Required entries are checked only after the whole file is read, because they may
            // come in any order.
            if (!alertSectionFound) {
                throw new IniFileParsingCanceledException(
                        ResourceUtils.getDefaultResourceString("missingAlertSection",
                                StringUtils.getAsciiString(ALERT_SECTION_KEY, 0, ALERT_SECTION_KEY.length)),
                        ResourceUtils.getResourceString("missingAlertSection",
                                StringUtils.getAsciiString(ALERT_SECTION_KEY, 0, ALERT_SECTION_KEY.length))
                );
            }
            if (this.oid == null) {
                throw new IniFileParsingCanceledException(
                        ResourceUtils.getDefaultResourceString("missingEntry", "ProdOID"),
                        ResourceUtils.getResourceString("missingEntry", "ProdOID")
                );
            }
            if (this.trapNumber == -1) {
                throw new IniFileParsingCanceledException(
                        ResourceUtils.getDefaultResourceString("missingEntry", "TrapNumber"),
                        ResourceUtils.getResourceString("missingEntry", "TrapNumber")
                );
            }
            if (this.severity == null) {
                throw new IniFileParsingCanceledException(
                        ResourceUtils.getDefaultResourceString("missingEntry", "Severity"),
                        ResourceUtils.getResourceString("missingEntry", "Severity")
                );
            }
            // Only a missing time entry leaves -1, because any parsed value is multiplied by 1000.
            if (this.time == -1) {
                throw new IniFileParsingCanceledException(
                        ResourceUtils.getDefaultResourceString("missingEntry", "Time"),
                        ResourceUtils.getResourceString("missingEntry", "Time")
                );
            }
            if (this.trapCount == -1) {
                throw new IniFileParsingCanceledException(
                        ResourceUtils.getDefaultResourceString("missingEntry", "TrapCount"),
                        ResourceUtils.getResourceString("missingEntry", "TrapCount")
                );
            }

            // Order matters: the MIB supplies the product name used in unknown-alert texts, the
            // message must exist before parameters are substituted, and the description falls back
            // to the already parametrized message.
            obtainMIB();

            obtainMessageAndDescription();

            parametrizeMessage();

            // Reached when no MIB trap matched but notlocalizedtext supplied the message; for
            // example, text "Disk full" with no matching trap gives "Disk full" as both
            // description and message.
            if (this.description == null) {
                this.description = this.message;
            }

            // Decoded only now, so the position of the encoding entry in the file does not matter;
            // a malformed UTF-8 name cancels the alert.
            this.userName = getEncodedString(this.userNameBytes);
            obtainSource(host);
        } catch (IniFileParsingCanceledException ex) {
            // Fields already parsed, such as severity or time, are kept, and unparsed ones stay at
            // their reset values, so severity may be null.
            this.valid = false;
            this.description = ResourceUtils.getResourceString("invalid_alert");
            this.message = ResourceUtils.getResourceString("InvalidAlertFormat", ex);
        }

        return new Alert(location, this.valid, this.severity, this.time, this.description, this.userName, this.source,
                this.productName, this.productOid, this.ack, this.message, this.trapNumber, this.trapCount,
                this.attachedAvReportPackageName
        );
    }

    private void reset() {
        this.alertSection = false;
        this.alertSectionFound = false;
        this.encoding = Encoding.LATIN1;
        this.oid = null;
        this.mib = null;
        this.trapNumber = -1;
        this.notLocalizedText = null;
        this.params.clear();
        this.userNameBytes = null;
        this.valid = true;
        this.severity = null;
        this.time = -1;
        this.description = null;
        this.userName = null;
        this.source = null;
        this.productName = null;
        this.productOid = null;
        this.ack = false;
        this.message = null;
        this.trapCount = -1;
        this.attachedAvReportPackageName = null;
    }

    /**
     * {@inheritDoc}
     */
    public void section(byte[] buffer, int offset, int length) {
        // Each section header resets the flag, so only entries between a properties0 header and
        // the next header are used; a repeated properties0 section is read again and its values
        // overwrite earlier ones.
        this.alertSection = StringUtils.asciiStringsEqualIgnoreCase(buffer, offset, length, ALERT_SECTION_KEY);
        this.alertSectionFound |= this.alertSection;
    }

    /**
     * {@inheritDoc}
     */
    public void entry(byte[] buffer, int keyOffset, int keyLength, int valueOffset, int valueLength)
    throws IniFileParsingCanceledException {

        if (!this.alertSection) {
            // Entry at the base of INI file (outside the alert section) is irrelevant.
            return;
        }
        // This if-else chain is not very pretty thing.
        if (StringUtils.asciiStringsEqualIgnoreCase(buffer, keyOffset, keyLength, ENCODING_ENTRY)) {
            parseEncoding(buffer, valueOffset, valueLength);

        } else if (StringUtils.asciiStringsEqualIgnoreCase(buffer, keyOffset, keyLength, PRODUCT_OID_ENTRY)) {
            parseProdOID(buffer, valueOffset, valueLength);

        } else if (StringUtils.asciiStringsEqualIgnoreCase(buffer, keyOffset, keyLength, TRAP_NUMBER_ENTRY)) {
            parseTrapNumber(buffer, valueOffset, valueLength);

        } else if (StringUtils.asciiStringsEqualIgnoreCase(buffer, keyOffset, keyLength, SEVERITY_ENTRY)) {
            parseSeverity(buffer, valueOffset, valueLength);

        } else if (StringUtils.asciiStringsEqualIgnoreCase(buffer, keyOffset, keyLength, NOT_LOCALIZED_TEXT_ENTRY)) {
            parseNotLocalizedText(buffer, valueOffset, valueLength);

        } else if (StringUtils.asciiStringsEqualIgnoreCase(buffer, keyOffset, keyLength, REPORT_FILE_ENTRY)) {
            parseReportFile(buffer, valueOffset, valueLength);

        } else if (StringUtils.asciiStringsEqualIgnoreCase(buffer, keyOffset, keyLength, TRAP_COUNT_ENTRY)) {
            parseTrapCount(buffer, valueOffset, valueLength);

        } else if (StringUtils.asciiStringsEqualIgnoreCase(buffer, keyOffset, keyLength, TIME_ENTRY)) {
            parseTime(buffer, valueOffset, valueLength);

        } else if (StringUtils.asciiStringsEqualIgnoreCase(buffer, keyOffset, keyLength, USER_NAME_ENTRY)) {
            parseUserName(buffer, valueOffset, valueLength);

        } else if (StringUtils.asciiStringsEqualIgnoreCase(buffer, keyOffset, keyLength, CHECKED_ENTRY)) {
            parseChecked(buffer, valueOffset, valueLength);

        } else {
            // Checked last; none of the fixed keys begins with param, so the branches never
            // overlap. For key param3, the digits after the prefix give index 3.
            if (StringUtils.asciiStringStartsWithIgnoreCase(buffer, keyOffset, keyLength, PARAM_ENTRY_PREFIX)) {
                try {
                    int paramEntryPrefixLength = PARAM_ENTRY_PREFIX.length;
                    int currentParamNumber = IntegerUtils.parseInt(buffer, keyOffset + paramEntryPrefixLength,
                            keyOffset + keyLength, 10
                    );
                    // Indexes must be non-negative and below the file size, which bounds how far
                    // parseParam pads the list; for example, param3 in a 200-byte file grows the
                    // list to four entries with indexes 0 to 2 null.
                    if (currentParamNumber >= 0 && currentParamNumber < this.paramIndexLimit) {
                        parseParam(buffer, valueOffset, valueLength, currentParamNumber);
                    }
                } catch (FNumberFormatException ex) {
                    // Entries with a non-numeric parameter index are ignored.
                }
            }
        }

    }

    private void parseEncoding(byte[] buffer, int offset, int length) throws IniFileParsingCanceledException {

        // Only utf-8 (case ignored) is accepted. Any other value, including a Latin-1 name,
        // cancels parsing, while an absent entry keeps LATIN1.
        if (StringUtils.asciiStringsEqualIgnoreCase(buffer, offset, length, UTF8_ENCODING_VALUE)) {
            this.encoding = Encoding.UTF8;
            return;
        }
        throw new IniFileParsingCanceledException(ResourceUtils.getDefaultResourceString("unsupportedEncoding",
                StringUtils.getAsciiString(buffer, offset, length)
                ),
                ResourceUtils.getResourceString("unsupportedEncoding", StringUtils.getAsciiString(buffer,
                        offset, length
                        )
                )
        );
    }

    private void parseProdOID(byte[] buffer, int offset, int length) {
        // Stored as ASCII text and used unchanged as the MIB lookup key; a later prodoid entry
        // replaces an earlier one.
        this.oid = StringUtils.getAsciiString(buffer, offset, length);
    }

    private void parseTrapNumber(byte[] buffer, int offset, int length)
    throws IniFileParsingCanceledException {

        try {
            // The third argument is an exclusive end index, not a length, hence offset + length.
            this.trapNumber = LongUtils.parseLong(buffer, offset, offset + length, 10);
        } catch (FNumberFormatException ex) {
            throw new IniFileParsingCanceledException(ResourceUtils.getDefaultResourceString(
                    "invalidNumberFormat", StringUtils.getAsciiString(buffer, offset, length)
                    ), ex,
                    ResourceUtils.getResourceString("invalidNumberFormat", StringUtils.getAsciiString(buffer,
                            offset, length
                            )
                    )
            );
        }
    }

    private void parseSeverity(byte[] buffer, int offset, int length)
    throws IniFileParsingCanceledException {

        try {
            // A null from getByLevel marks an unknown level; the exception thrown for it is not an
            // FNumberFormatException, so it passes the catch below unchanged.
            this.severity = Severity.getByLevel(IntegerUtils.parseInt(buffer, offset, offset + length, 10));
            if (this.severity == null) {
                throw new IniFileParsingCanceledException(ResourceUtils.getDefaultResourceString("invalidSeverity",
                        StringUtils.getAsciiString(buffer, offset, length)
                        ),
                        ResourceUtils.getResourceString("invalidSeverity", StringUtils.getAsciiString(buffer,
                                offset, length
                                )
                        )
                );
            }
        } catch (FNumberFormatException ex) {
            throw new IniFileParsingCanceledException(ResourceUtils.getDefaultResourceString("invalidSeverity",
                    StringUtils.getAsciiString(buffer, offset, length)
                    ), ex,
                    ResourceUtils.getResourceString("invalidSeverity", StringUtils.getAsciiString(buffer,
                            offset, length
                            )
                    )
            );
        }
    }

    private void parseNotLocalizedText(byte[] buffer, int offset, int length) {
        // Copied out of the callback's buffer and kept undecoded until parse knows the encoding.
        this.notLocalizedText = new byte[length];
        System.arraycopy(buffer, offset, this.notLocalizedText, 0, length);
    }

    private void parseReportFile(byte[] buffer, int offset, int length) {
        String packageName;
        // The .htm suffix is stripped case-insensitively, so reportfile=pkg01.HTM gives package
        // name pkg01; a value that is empty or only .htm gives null.
        if (StringUtils.asciiStringEndsWithIgnoreCase(buffer, offset, length, AvReport.AV_REPORT_FILE_EXTENSION_ARRAY)) {
            length -= AvReport.AV_REPORT_FILE_EXTENSION_ARRAY.length;
        }
        if (length == 0) {
            packageName = null;
        } else {
            packageName = StringUtils.getAsciiString(buffer, offset, length);
        }
        this.attachedAvReportPackageName = packageName;
    }

    private void parseTrapCount(byte[] buffer, int offset, int length)
    throws IniFileParsingCanceledException {

        try {
            this.trapCount = LongUtils.parseLong(buffer, offset, offset + length, 10);
            // Zero is accepted and negatives are rejected, which also keeps -1 free as the missing
            // marker.
            if (this.trapCount < 0) {
                throw new IniFileParsingCanceledException(ResourceUtils.getDefaultResourceString("invalidAlertCount",
                        StringUtils.getAsciiString(buffer, offset, length)
                        ),
                        ResourceUtils.getResourceString("invalidAlertCount", StringUtils.getAsciiString(buffer,
                                offset, length
                                )
                        )
                );
            }
        } catch (FNumberFormatException ex) {
            throw new IniFileParsingCanceledException(ResourceUtils.getDefaultResourceString("invalidAlertCount",
                    StringUtils.getAsciiString(buffer, offset, length)
                    ), ex,
                    ResourceUtils.getResourceString("invalidAlertCount", StringUtils.getAsciiString(buffer,
                            offset, length
                            )
                    )
            );
        }
    }

    private void parseTime(byte[] buffer, int offset, int length) throws IniFileParsingCanceledException {

        try {
            // Alerts store seconds. Java Date requires milliseconds.
            this.time = LongUtils.parseLong(buffer, offset, offset + length, 10) * 1000L;
        } catch (FNumberFormatException ex) {
            throw new IniFileParsingCanceledException(ResourceUtils.getDefaultResourceString("invalidTime",
                    StringUtils.getAsciiString(buffer, offset, length)
                    ), ex,
                    ResourceUtils.getResourceString("invalidTime", StringUtils.getAsciiString(buffer, offset,
                            length
                            )
                    )
            );
        }
    }

    private void parseUserName(byte[] buffer, int offset, int length) {
        this.userNameBytes = new byte[length];
        System.arraycopy(buffer, offset, this.userNameBytes, 0, length);
    }

    private void parseChecked(byte[] buffer, int offset, int length) {
        // Only the single character 1 counts as acknowledged; 0, yes or an empty value all leave
        // ack false.
        this.ack = StringUtils.asciiStringsEqualIgnoreCase(buffer, offset, length, ACK_VALUE);
    }

    private void parseParam(byte[] buffer, int offset, int length, int currentParamNumber) {
        // Pads with null so that set can place the value at its index even when lower-numbered
        // params have not appeared; a repeated index overwrites the earlier value.
        while (this.params.size() <= currentParamNumber) {
            this.params.add(null);
        }
        byte[] param = new byte[length];
        System.arraycopy(buffer, offset, param, 0, length);
        this.params.set(currentParamNumber, param);
    }

    /**
     * Obtains the {@link MIB} used in the alert.
     */
    private void obtainMIB() {
        // Without a MIB, the product is shown by its raw OID, wrapped in the unknownProduct text
        // for the name.
        this.mib = mibManager.getMib(oid);
        if (this.mib != null) {
            MIBProduct product = mib.getCompany().getProduct();
            this.productName = product.getName();
            this.productOid = product.getNumberedOidString();
        } else {
            this.productName = ResourceUtils.getResourceString("unknownProduct", this.oid);
            this.productOid = this.oid;
        }
    }

    /**
     * Obtains the message and the description for the parsed alert.
     *
     * @exception IniFileParsingCanceledException
     *        If the alert format is invalid.
     */
    private void obtainMessageAndDescription() throws IniFileParsingCanceledException {
        // For a non-zero trap the fallback chain is the MIB trap, then notlocalizedtext, then a
        // synthesized unknown-alert text that marks the alert invalid without cancelling it.
        if (this.trapNumber != 0) {
            // Use the trap number given in the alert to determine message and description.
            if (this.mib != null) {
                // Get the trap only from the latest MIB version.
                MIBTrap trap = mib.getTrap(this.trapNumber, mib.getLatestVersion());
                // A hit gives a message template, parametrized later, and the trap name as the
                // description.
                if (trap != null) {
                    this.message = trap.getMessage();
                    this.description = trap.getName();
                } else { // Not a supported alert.
                    this.message = getEncodedString(this.notLocalizedText);
                    if (this.message == null || this.message.length() == 0) {
                        this.description = ResourceUtils.getResourceString("unknownAlert",
                                this.productName, Long.toString(this.trapNumber)
                        );
                        this.message = ResourceUtils.getResourceString("unknownAlertOldMIB",
                                this.productName, Long.toString(this.trapNumber)
                        );
                        this.valid = false;
                    }
                }
            } else { // No MIB found.
                this.message = getEncodedString(this.notLocalizedText);
                if (this.message == null || this.message.length() == 0) {
                    this.description = ResourceUtils.getResourceString("unknownAlert",
                            this.oid, Long.toString(this.trapNumber)
                    );
                    this.message = ResourceUtils.getResourceString("unknownAlertNoMIB",
                            this.oid, Long.toString(this.trapNumber)
                    );
                    this.valid = false;
                }
            }
        } else { // If alert trapNumber == 0 then not-locale text is the message.
            this.message = getEncodedString(this.notLocalizedText);
            if (this.message == null || this.message.length() == 0) {
                // Unlike the non-zero case, there is nothing to fall back to, so the alert is
                // cancelled.
                throw new IniFileParsingCanceledException(ResourceUtils.getDefaultResourceString("invalidAlertFormat",
                        ResourceUtils.getDefaultCauseString("trapNumber0_noNotLocalizedText")
                        ),
                        ResourceUtils.getResourceString("invalidAlertFormat", ResourceUtils.getCauseString(
                                "trapNumber0_noNotLocalizedText")
                        )
                );
            }
        }
    }

    private void parametrizeMessage() throws IniFileParsingCanceledException {
        String[] params = getParameters();
        try {
            // Parameter gaps reach this call as null entries, with MISSING_PARAM passed alongside;
            // an IllegalArgumentException from the template becomes a cancellation that names the
            // OID and trap number.
            this.message = MIBTrap.parametrizeMessage(this.message, params, MISSING_PARAM);
        } catch (IllegalArgumentException ex) {
            throw new IniFileParsingCanceledException(ResourceUtils.getDefaultResourceString("cannotParameterize",
                    this.oid, Long.toString(this.trapNumber), ex
                    ), ex,
                    ResourceUtils.getResourceString("cannotParameterize", this.oid, Long.toString(this.trapNumber),
                            ex
                    )
            );
        }
    }

    private String[] getParameters() throws IniFileParsingCanceledException {
        // Fills the array from the last index down, decoding each raw value with the alert's
        // encoding; null gaps stay null.
        int paramNum = this.params.size();
        String[] paramsArray = new String[paramNum];
        while (--paramNum >= 0) {
            paramsArray[paramNum] = getEncodedString(this.params.get(paramNum));
        }
        return paramsArray;
    }

    /*
     * Returns a String decoded from given byte array.
     *
     * @param source
     *        Byte array from which to construct the string.
     *
     * @returns String decoded from given byte array.
     *
     */
    private String getEncodedString(byte[] source) throws IniFileParsingCanceledException {
        // Null passes through, so missing text, a missing user name and parameter gaps flow on as
        // null.
        if (source == null) {
            return null;
        } else if (this.encoding == Encoding.UTF8) {
            try {
                // Malformed UTF-8 cancels the whole alert rather than dropping one value.
                return UnicodeUtils.utf2Unicode(source);
            } catch (UTFDataFormatException ex) {
                throw new IniFileParsingCanceledException(
                        ResourceUtils.getDefaultResourceString("WRONG_UTF"),
                        ex,
                        ResourceUtils.getResourceString("WRONG_UTF")
                );
            }
        } else {
            // Every non-UTF8 alert, including the LATIN1 default, goes through this ASCII
            // conversion.
            return StringUtils.getAsciiString(source, 0, source.length);
        }
    }
    private void obtainSource(Host host) {
        String hostName = host.toString();
        // An empty or absent user name leaves just the host; otherwise the result has the form
        // host (name).
        if (this.userName != null && this.userName.length() > 0) {
            this.source = hostName + " (" + this.userName + ')';
        } else {
            this.source = hostName;
        }
    }

}
