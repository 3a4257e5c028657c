/*
 * Reads an AV report, an HTML document whose metadata sits in comments of the form <!-- name =
 * value -->, and turns it into an AvReport. parse loads the whole stream into a byte array, then
 * pulls version, encoding, time, product, user, severity and ack from those comments, and decodes
 * the title with the report's encoding to get the description. The byte helpers all work on
 * offsets into the raw document bytes, and findBytes throws AvReportFileFormatException when a
 * marker is absent. Any such exception turns the result into an invalid report instead of failing
 * the call.
 */
package com.telteno.fsa.hostmessage;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;

import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.mib.MIBManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

final class AvReportParser implements HostMessageParser<AvReport> {
    
    /**
     * The version comment must lie between MIN_SUPPORTED_VERSION and CURRENT_VERSION; from
     * LOCALIZED_VERSION on, an encoding comment is mandatory.
     */
    static final int MIN_SUPPORTED_VERSION = 1;
    static final int CURRENT_VERSION = 2;
    static final int LOCALIZED_VERSION = 2;
    /**
     * Charset used when a version 1 report has no encoding comment, or when any report gives an
     * empty one.
     */
    final static String DEFAULT_ENCODING = "Cp1252";
    
    /**
     * These markers are ASCII byte patterns matched against the raw, undecoded document, so
     * lookups work before the encoding is known.
     */
    private static final byte[] VERSION_PARAM = StringUtils.getAsciiBytes("version");
    private static final byte[] ENCODING_PARAM = StringUtils.getAsciiBytes("encoding");
    private static final byte[] ACK_PARAM = StringUtils.getAsciiBytes("ack");
    private static final byte[] SEVERITY_PARAM = StringUtils.getAsciiBytes("severity");
    private static final byte[] PRODUCT_PARAM = StringUtils.getAsciiBytes("product");
    private static final byte[] TIME_PARAM = StringUtils.getAsciiBytes("time");
    private static final byte[] USER_PARAM = StringUtils.getAsciiBytes("user");
    private static final byte[] COMMENT_START = StringUtils.getAsciiBytes("<!--");
    private static final byte[] COMMENT_END = StringUtils.getAsciiBytes("-->");
    private static final byte[] EQUAL_SIGN = StringUtils.getAsciiBytes("=");
    private static final byte[] TITLE_TAG = StringUtils.getAsciiBytes("<title>");
    private static final byte[] TITLE_TAG_END = StringUtils.getAsciiBytes("</title>");
    
    /**
     * Used only to map the product OID to a product name.
     */
    private final MIBManager mibManager;
    
    /**
     * Returns -1 both when the parameter is missing and when its value is not an integer, so
     * callers cannot tell those cases from a literal -1.
     */
    private static int getIntFromHTMLComment(byte[] docBytes, 
            byte[] paramBytes) throws AvReportFileFormatException
    {
        String value = getParamFromHTMLComment(docBytes, paramBytes);
        if (value == null) return -1;
        try {
            return IntegerUtils.parseInt(value);
        } catch (FNumberFormatException ex) {
            return -1;
        }
    }
    
    /**
     * Scans each "<!--" in order and returns the value of the first comment whose text, after
     * spaces, starts with the parameter name followed by optional spaces and "=". The value is
     * everything up to the next "-->", decoded with the platform default charset and trimmed; for
     * "<!-- time = 1500 -->" it is "1500". Returns null if no comment matches, while a matching
     * comment without a closing "-->" makes findBytes throw.
     */
    private static String getParamFromHTMLComment(byte[] docBytes, 
            byte[] paramBytes) throws AvReportFileFormatException
    {
        final int docLen = docBytes.length;
        for (int offset = 0; offset < docLen; ++offset) {
            
            if (equals(docBytes, offset, COMMENT_START)) {
                offset = skipSpaces(docBytes, offset + COMMENT_START.length);
                if (equals(docBytes, offset, paramBytes)) {
                    offset = skipSpaces(docBytes, offset + paramBytes.length);
                    if (equals(docBytes, offset, EQUAL_SIGN)) {
                        offset = skipSpaces(docBytes, offset + EQUAL_SIGN.length);
                        return getString(docBytes, offset, 
                                findBytes(docBytes, offset, COMMENT_END)).trim();
                    } else {
                        // on the comment's '>': the loop steps past it, so a comment right after is seen
                        offset = findBytes(docBytes, offset, COMMENT_END)+COMMENT_END.length-1;
                    }
                } else {
                    // A comment about another parameter is skipped whole, so text inside it that
                    // looks like a name is never matched.
                    offset = findBytes(docBytes, offset, COMMENT_END)+COMMENT_END.length-1;
                }
            }
        }
        return null;
    }
    
    /**
     * Bounds-checked prefix test that returns false when fewer than bytes2.length bytes remain
     * after offset, so callers may pass an offset at or past the end.
     */
    private static boolean equals(byte[] bytes1, int offset, byte[] bytes2) {
        if (bytes1.length - offset < bytes2.length) return false;
        for (int i = bytes2.length; --i>=0;) {
            if (bytes1[i + offset] != bytes2[i]) return false;
        }
        return true;
    }
    
    /**
     * Advances over bytes that Character.isSpaceChar accepts, such as the plain space, and stops
     * at the array end; tabs and line breaks are not skipped.
     */
    private static int skipSpaces(byte[] bytes, int offset) {
        final int len = bytes.length;
        while (len - offset > 0 && Character.isSpaceChar((char)bytes[offset])) {
            ++offset;
        }
        return offset;
    }
    
    /**
     * Moves left instead of right and returns the index of the last non-space byte, or -1 if none
     * remains.
     */
    private static int skipSpacesBack(byte[] bytes, int offset) {
        while (offset >= 0 && Character.isSpaceChar((char)bytes[offset])) {
            --offset;
        }
        return offset;
    }
    
    /**
     * Returns the first offset at or after the given one where bytes2 starts, testing only
     * positions with more than bytes2.length bytes left. If none matches, it throws a format
     * exception whose default and localized "missing" messages name the sought marker.
     */
    private static int findBytes(byte[] bytes1, int offset, 
            byte[] bytes2) throws AvReportFileFormatException 
    {
        final int len1 = bytes1.length;
        final int len2 = bytes2.length;
        while (len1 - offset > len2) {
            if (equals(bytes1, offset, bytes2)) return offset;
            ++offset;
        }
        throw new AvReportFileFormatException(
                ResourceUtils.getDefaultResourceString(
                "missing", new Object[] {new String(bytes2)}), 
                ResourceUtils.getResourceString(
                "missing", new Object[] {new String(bytes2)}));
    }
    
    /**
     * Decodes the half-open range from..to with the platform default charset.
     */
    private static String getString(byte[] bytes, int from, int to) {
        return new String(bytes, from, to - from);
    }
    
    AvReportParser(MIBManager mibManager) {
        this.mibManager = mibManager;
    }
    
    /**
     * The extractors run in a fixed order: version comes before encoding, because whether an
     * encoding comment is required depends on the version; the product OID comes before its name,
     * and the user name before the source. The first AvReportFileFormatException stops the chain
     * and yields an invalid report whose body is an explanation encoded in UTF-8. Fields already
     * extracted keep their values, so a bad severity still leaves time, product and source filled.
     * Read errors from the stream propagate as IOException.
     */
    public AvReport parse(Host host, PackageLocation location, long size,
            InputStream in) throws IOException
    {
        byte[] docBytes;
        boolean valid;
        String encoding;
        String description;
        long time = -1;
        String productName = null;
        String productOid = null;
        String userName = null;
        // Preset so that an invalid report still names its host when parsing fails before
        // getSource runs.
        String source = host.toString();
        Severity severity = null;
        boolean ack = false;
        try {
            // The size is checked before any allocation, so a length beyond an int never reaches
            // the array in getDocBytes.
            checkSize(size);
            docBytes = getDocBytes(in, size);
            final int version = getReportFormatVersion(docBytes);
            encoding = getEncoding(docBytes, version);
            description = getDescription(docBytes, encoding);
            time = getTime(docBytes);
            productOid = getProductOid(docBytes);
            productName = getProductName(productOid);
            userName = getUserName(docBytes);
            source = getSource(host, userName);
            severity = getSeverity(docBytes);
            ack = getAck(docBytes);
            valid = true;
        } catch (AvReportFileFormatException ex) {
            valid = false;
            description = ResourceUtils.getResourceString("invalid_report");
            docBytes = ResourceUtils.getResourceString(
                    "invalidReportFormat", new Object[] {ex}).getBytes("UTF-8");
            encoding = "UTF-8";
        }
        return new AvReport(location, valid, severity, time, description, 
                userName, source, productName, productOid, ack, docBytes, encoding);
    }
    
    /**
     * The unknown size -1 passes, since only values above Integer.MAX_VALUE are rejected.
     */
    private void checkSize(long size) throws AvReportFileFormatException {
        if (size > (long)Integer.MAX_VALUE) {
            throw new AvReportFileFormatException(
                    ResourceUtils.getDefaultResourceString(
                    "reportFileIsTooLong", new Object[] {
                    Integer.valueOf(Integer.MAX_VALUE)
                    }), 
                    ResourceUtils.getResourceString(
                    "reportFileIsTooLong", new Object[] {
                    Integer.valueOf(Integer.MAX_VALUE)
                    }));
        }
    }
    
    /**
     * With a known size, the array is always exactly size bytes long, and reading goes on until
     * the array is full or the stream reports its end. With size -1, the stream is copied into a
     * growing buffer in 3000-byte steps.
     */
    private byte[] getDocBytes(InputStream in, long size) throws IOException {
        byte[] bytes;
        if (size != -1) {
            // checkSize has already rejected sizes above Integer.MAX_VALUE, so the cast keeps the
            // value; if the stream ends early, the unread tail stays zero.
            final int bufferLength = (int)size;
            bytes = new byte[bufferLength];
            int dataLength = 0, bytesRead;
            while(dataLength < bufferLength
                    && (bytesRead = in.read(bytes, dataLength, bufferLength - dataLength)) != -1) {
                dataLength += bytesRead;
            }
        } else {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(3000);
            IOUtils.copyStream(in, buffer, 3000);
            bytes = buffer.toByteArray();
        }
        return bytes;
    }
    
    /**
     * A missing comment gives noVersion, a non-numeric value gives invalidVersion, and a number
     * outside 1..2, such as 0 or 3, gives unsupportedVersion.
     */
    private int getReportFormatVersion(byte[] docBytes) 
            throws AvReportFileFormatException 
    {
        final String versionStr = getParamFromHTMLComment(docBytes, VERSION_PARAM);
        if (versionStr == null) {
            throw new AvReportFileFormatException(
                    ResourceUtils.getDefaultResourceString("noVersion"),
                    ResourceUtils.getResourceString("noVersion"));
        } else {
            try {
                final int version = IntegerUtils.parseInt(versionStr);
                if (version > CURRENT_VERSION || version < MIN_SUPPORTED_VERSION) {
                    throw new AvReportFileFormatException(
                            ResourceUtils.getDefaultResourceString("unsupportedVersion", 
                            new Object[] { versionStr }),
                            ResourceUtils.getResourceString("unsupportedVersion",
                            new Object[] {versionStr}));
                } else {
                    return version;
                }
            } catch (FNumberFormatException ex) {
                throw new AvReportFileFormatException(
                        ResourceUtils.getDefaultResourceString("invalidVersion",
                        new Object[] {versionStr}), ex, 
                        ResourceUtils.getResourceString("invalidVersion",
                        new Object[] {versionStr}));
            }
        }
    }
    
    /**
     * With version 2 a missing encoding comment is an error, while version 1 falls back to Cp1252.
     * An empty value falls back to Cp1252 in either version.
     */
    private String getEncoding(byte[] docBytes, int version) 
            throws AvReportFileFormatException 
    {
        final String encodingStr = getParamFromHTMLComment(docBytes, ENCODING_PARAM);
        if (encodingStr == null) {
            if (version >= LOCALIZED_VERSION) {
                throw new AvReportFileFormatException(
                        ResourceUtils.getDefaultResourceString("noEncoding"),
                        ResourceUtils.getResourceString("noEncoding"));
            } else {
                return DEFAULT_ENCODING;
            }
        } else {
            return (encodingStr.length() == 0) ? DEFAULT_ENCODING : encodingStr;
        }
    }
    
    /**
     * The fast path takes the bytes between the first "<title>" and the following "</title>",
     * drops spaces on both sides, and decodes them with the report encoding. If a tag is not
     * found, findBytes throws and the whole document is parsed with HTMLEditorKit instead, using
     * its "title" property, which may be null. An unknown encoding name becomes an
     * unsupportedEncoding format error.
     */
    private String getDescription(byte[] docBytes, String encoding) 
            throws AvReportFileFormatException 
    {
        try {
            int titleTagOffset = findBytes(docBytes, 0, TITLE_TAG);
            titleTagOffset += TITLE_TAG.length;
            titleTagOffset = skipSpaces(docBytes, titleTagOffset);
            int endOfTitleTagOffset = findBytes(docBytes, 
                    titleTagOffset + TITLE_TAG.length, TITLE_TAG_END);
            // Steps back over trailing spaces from the byte before "</title>"; the +1 turns the
            // last kept index into an exclusive end.
            endOfTitleTagOffset = skipSpacesBack(docBytes, endOfTitleTagOffset - 1) + 1;
            int titleTagLength = endOfTitleTagOffset - titleTagOffset;
            return new String(docBytes, titleTagOffset, titleTagLength, encoding);
        } catch (AvReportFileFormatException ex) {
            // title not found in the raw bytes, fall back to parsing the document
            final Document doc = AvReport.getDocument(
                    new HTMLEditorKit(), docBytes, encoding);
            final Object titleProperty = doc.getProperty("title");
            return (titleProperty != null) ? titleProperty.toString() : null;
        } catch (UnsupportedEncodingException ex) {
            throw new AvReportFileFormatException(
                    ResourceUtils.getDefaultResourceString("unsupportedEncoding", 
                    new Object[] {encoding}), ex, 
                    ResourceUtils.getResourceString("unsupportedEncoding", 
                    new Object[] {encoding}));
        }
    }
    
    /**
     * The time comment holds seconds and is returned in milliseconds, so "1500" becomes 1500000. A
     * missing comment gives noTime and a non-numeric value gives invalidTime.
     */
    private long getTime(byte[] docBytes) throws AvReportFileFormatException {
        final String timeStr = getParamFromHTMLComment(docBytes, TIME_PARAM);
        if (timeStr == null) {
            throw new AvReportFileFormatException(
                    ResourceUtils.getDefaultResourceString("noTime"),
                    ResourceUtils.getResourceString("noTime"));
        } else {
            try {
                return Long.parseLong(timeStr) * 1000L;
            } catch (NumberFormatException ex) {
                throw new AvReportFileFormatException(
                        ResourceUtils.getDefaultResourceString("invalidTime"), ex, 
                        ResourceUtils.getResourceString("invalidTime"));
            }
        }
    }
    
    /**
     * The product comment is mandatory, and its value is passed on unchanged as the OID.
     */
    private String getProductOid(byte[] docBytes) 
            throws AvReportFileFormatException 
    {
        final String productOid = getParamFromHTMLComment(docBytes, PRODUCT_PARAM);
        if (productOid == null) {
            throw new AvReportFileFormatException(
                    ResourceUtils.getDefaultResourceString("noProduct"),
                    ResourceUtils.getResourceString("noProduct"));
        } else {
            return productOid;
        }
    }
    
    /**
     * An OID with no MIB yields the localized unknownProduct text containing the OID instead of an
     * error, while an IllegalArgumentException from the lookup becomes invalidProduct.
     */
    private String getProductName(String productOid) 
            throws AvReportFileFormatException 
    {
        try {
            final MIB productMIB = mibManager.getMib(productOid);
            if (productMIB == null) {
                return ResourceUtils.getResourceString("unknownProduct", new Object[] {productOid});
            } else {
                return productMIB.getCompany().getProduct().getName();
            }
        } catch (IllegalArgumentException ex) {
            throw new AvReportFileFormatException(
                    ResourceUtils.getDefaultResourceString("invalidProduct",
                    new Object[] {productOid}), ex, 
                    ResourceUtils.getResourceString("invalidProduct",
                    new Object[] {productOid}));
        }
    }
    
    /**
     * Optional: returns null when there is no user comment.
     */
    private String getUserName(byte[] docBytes) throws AvReportFileFormatException {
        return getParamFromHTMLComment(docBytes, USER_PARAM);
    }
    
    /**
     * A blank or missing user name leaves just the host string; otherwise the localized source
     * pattern combines host and user.
     */
    private String getSource(Host host, String userName) {
        final String hostName = host.toString();
        String source;
        if (userName != null && userName.trim().length()>0) {
            source = ResourceUtils.getResourceString("source", new Object[] {hostName, userName});
        } else {
            source = hostName;
        }
        return source;
    }
    
    /**
     * A missing or non-numeric severity arrives as -1, and any value that matches none of the
     * three levels produces invalidSeverity with that number.
     */
    private Severity getSeverity(byte[] docBytes) 
            throws AvReportFileFormatException 
    {
        final int severityLevel = getIntFromHTMLComment(docBytes, SEVERITY_PARAM);
        if (severityLevel == Severity.INFO.getLevel()) {
            return Severity.INFO;
        } else if (severityLevel == Severity.WARNING.getLevel()) {
            return Severity.WARNING;
        } else if (severityLevel == Severity.SECURITY_ALERT.getLevel()) {
            return Severity.SECURITY_ALERT;
        } else {
            throw new AvReportFileFormatException(
                    ResourceUtils.getDefaultResourceString("invalidSeverity",
                    new Object[] {Integer.valueOf(severityLevel)}), 
                    ResourceUtils.getResourceString("invalidSeverity", 
                    new Object[] {Integer.valueOf(severityLevel)}));
        }
    }
    
    /**
     * The ack comment is required. Only the value "1" after trimming counts as acknowledged, so
     * "0" and "true" both give false.
     */
    private boolean getAck(byte[] docBytes) throws AvReportFileFormatException {
        final String ackParam = getParamFromHTMLComment(docBytes, ACK_PARAM);
        if (ackParam == null) {
            throw new AvReportFileFormatException(
                    ResourceUtils.getDefaultResourceString("noAck"),
                    ResourceUtils.getResourceString("noAck"));
        }
        return ackParam.equals("1");
    }
    
}
