/*
 * Parses one host's Add/Remove Programs data, an INI-style stream, into Application objects.
 * IniFileParser drives the section and entry callbacks: entries are buffered per section, and each
 * new section first flushes the previous one through processSectionData. The header section
 * supplies the format version; every other section becomes an Application whose digest is the
 * lowercased section name, or is counted when its name entry is missing or undecodable. After the
 * version check, the collected applications go to the handler before any missing-name error is
 * thrown.
 */
package com.telteno.fsavns.app;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.IniFileContentHandler;
import com.telteno.common.util.IniFileParser;
import com.telteno.common.util.IniFileParsingCanceledException;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.UnicodeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parser for Add/Remove Programs file.
 */
public final class ArpFileParser implements IniFileContentHandler
{
    /**
     * The only format version accepted; any other value in the header makes parse fail.
     */
    private static final int ARP_FILE_FORMAT_VERSION = 1;
    static final String HEADER_SECTION = "header";
    static final String FILE_FORMAT = "format";
    static final String APP_NAME = "name"; // exe name
    static final String APP_VERSION = "version";
    static final String APP_PUBLISHER = "publisher";
    static final String APP_DESCRIPTION = "description";

    private final Host host;
    private String currentSectionName = null;
    private Map<String, String> currentSectionValues = new HashMap<String, String>();
    private Integer formatVersion = null;
    private List<Application> applicationList = new ArrayList<Application>();
    /**
     * Counts sections whose name entry was missing, empty or not valid UTF-8; reported only after
     * all valid applications have been handled.
     */
    private int appsWithEmptyNames = 0;

    public ArpFileParser(Host host)
    {
        this.host = host;
    }

    /**
     * Parses the host's ARP data from the input and passes each
     * application found to the given handler.
     *
     * @param in input stream, from where to read host ARP data
     * @param applicationHandler receiver of the parsed applications
     * @throws java.io.IOException if reading fails
     * @throws ArpFormatException if the data is malformed
     */
    public void parse(InputStream in, ApplicationHandler applicationHandler) throws IOException, ArpFormatException
    {
        try
        {
            IniFileParser iniFileParser = new IniFileParser();

            iniFileParser.load(in, this);

            // Needed because section only flushes the previous section when a new one starts, so
            // the last section would otherwise be lost.
            processSectionData();
            // If the version is absent or not 1, nothing is passed to the handler.
            checkFormatVersion();

            for (Application application : applicationList)
               applicationHandler.handle(application);

            // Failing here rather than earlier lets the handler receive every well-formed
            // application even when some sections were skipped.
            if (appsWithEmptyNames > 0)
                throw new ArpFormatException(ResourceUtils.getDefaultResourceString("appNameIsMissingOrUncorrectlyEncoded",
                    new Object[] {appsWithEmptyNames, host}),
                    ResourceUtils.getResourceString("appNameIsMissingOrUncorrectlyEncoded",
                    new Object[] {appsWithEmptyNames, host.toString()}));
        }
        catch (IniFileParsingCanceledException ex)
        {
            // Turns a canceled INI load into the same exception type, naming the host and the
            // cause.
            throw new ArpFormatException(ResourceUtils.getDefaultResourceString("loadingError",
                new Object[] {host, ex.getLocalizedMessage()}),
                ResourceUtils.getResourceString("loadingError", new Object[] {host, ex.getMessage()}));
        }
    }

    private void checkFormatVersion() throws ArpFormatException
    {
        // Null means no header section was seen or its format entry could not be parsed as an
        // integer.
        if (formatVersion == null)
            throw new ArpFormatException(ResourceUtils.getDefaultResourceString("versionIsAbsent", new Object[]{host}),
                ResourceUtils.getResourceString("versionIsAbsent", new Object[]{host}));

        if (formatVersion != ARP_FILE_FORMAT_VERSION)
            throw new ArpFormatException(ResourceUtils.getDefaultResourceString("invalidFormat",
                new Object[]{host, formatVersion}),
                ResourceUtils.getResourceString("invalidFormat", new Object[]{host, formatVersion}));
    }

    public void section(byte[] buffer, int offset, int length)
    {
        processSectionData();

        currentSectionValues.clear();
        // Lowercased, so "[HEADER]" and "[header]" both select the header section.
        currentSectionName = getAsciiStringInLowercase(buffer, offset, length);
    }

    public void entry(byte[] buffer, int keyOffset, int keyLength, int valueOffset, int valueLength)
    {
        // Entries before the first section header are dropped; a repeated key in one section keeps
        // its last value.
        if (currentSectionName != null)
        {
            String key = getAsciiStringInLowercase(buffer, keyOffset, keyLength);
            String value = StringUtils.getAsciiString(buffer, valueOffset, valueLength);
            currentSectionValues.put(key, value);
        }
    }

    private String getAsciiStringInLowercase(byte[] buffer, int offset, int length)
    {
        byte[] bytes = new byte[length];
        System.arraycopy(buffer, offset, bytes, 0, length);

        // Only bytes 'A'..'Z' are shifted by 32, so 'H' (72) becomes 'h' (104) while all other
        // bytes stay as they are.
        for (int i = bytes.length; --i >= 0;)
        {
            if (bytes[i] >= 'A' && bytes[i] <= 'Z')
                bytes[i] = (byte)(bytes[i] + ('a' - 'A'));
        }

        return StringUtils.getAsciiString(bytes);
    }

    private void processSectionData()
    {
        if (currentSectionName == null)
            return;

        if (currentSectionName.equals(HEADER_SECTION))
            initFormatVersion();
        else
        {
            // The name is UTF-8 decoded, so an undecodable name is counted as missing rather than
            // creating an application.
            String exeName = getExeEntryValue();
            if (!StringUtils.isNullOrEmpty(exeName))
                applicationList.add(createApplication(exeName));
            else
                appsWithEmptyNames++;
        }
    }

    private Application createApplication(String exeName)
    {
        // The lowercased section name becomes the digest; Application replaces an all-zero one
        // with a locally computed digest.
        return new Application(Collections.singletonList(host),
                               currentSectionName,
                               exeName,
                               getEntryValue(APP_VERSION),
                               getEntryValue(APP_PUBLISHER),
                               getEntryValue(APP_DESCRIPTION));
    }

    private void initFormatVersion()
    {
        try
        {
            // A failed parse leaves formatVersion unchanged, so checkFormatVersion later reports
            // the problem.
            formatVersion = IntegerUtils.parseInt(currentSectionValues.get(FILE_FORMAT));
        }
        catch (FNumberFormatException ex)
        {
            // do nothing, just don't initialize formatVersion
        }
        catch (NullPointerException ex)
        {
            // do nothing, just don't initialize formatVersion
        }
    }

    private String getExeEntryValue()
    {
        try
        {
            String value = currentSectionValues.get(APP_NAME);
            if (value == null)
                value = "";

            return UnicodeUtils.utf2Unicode(value);
        }
        catch (UTFDataFormatException ex)
        {
            return "";
        }
    }

    private String getEntryValue(String entryName)
    {
        try
        {
            String value = currentSectionValues.get(entryName);
            if (value == null)
                value = "";

            return UnicodeUtils.utf2Unicode(value);
        }
        catch (UTFDataFormatException ex)
        {
            // Unlike a bad name, bad UTF-8 in version, publisher or description keeps the
            // application and substitutes a localized notice text.
            return ResourceUtils.getResourceString("incorrectUTF8Encoding");
        }
    }

    /**
     * Receives applications one by one, in the order their sections appeared in the input.
     */
    public interface ApplicationHandler
    {
        void handle(Application application);
    }
}
