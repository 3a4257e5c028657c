/*
 * Wraps one Host record with the display state for a single Windows machine. It is filled either
 * from a tokenized host definition under a Domain or from a bare name and platform id, and it
 * derives localized platform names from resource keys. Import results are written to and read back
 * from an IniFile section named by the UTF-encoded WINS name. The product map and the error codes
 * feed a cached product description; every mutator that changes those inputs calls notifyChanges,
 * so the next getFsmaVersion call recomputes it.
 */
package com.telteno.fspmc.ui.common.fsii;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.net.IpAddressUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.UnicodeUtils;
import com.telteno.fsa.product.Platform;

import java.io.UTFDataFormatException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

/**
 * Contains all information about a single Windows host
 */
final class WindowsHost {

    /**
     * Keys inside the host's IniFile section, shared by loadResult and saveResult; LAST_DATE holds
     * epoch milliseconds as decimal text.
     */
    static final String LAST_DATE = "date";
    static final String LAST_RESULT = "importStatus";
    static final String LAST_PARAMETERS = "parameters";
   
    /**
     * Short date plus short time in the default locale, used to render the stored millisecond
     * timestamp as lastDate.
     */
    private static final DateFormat DATE_FORMAT = 
            DateFormat.getDateTimeInstance(
            DateFormat.SHORT, DateFormat.SHORT);
    private boolean isSelected = false;
    private Host host = null;
    private Domain parent = null;
    private final Map products = new HashMap();
    private String winsName = null;
    /**
     * Fallback text that getFsmaVersion returns when no product, error or parent rule applies;
     * setProductNotInstalled replaces it.
     */
    private String unknown = ResourceUtils.getResourceString("unknownHost");
    private String errorCode = null;
    private String ntErrorCode = null;
    private String errorMessage = null;
    private String ntErrorMessage = null;
    private String lastDate = NA;
    private String lastResult = NA;
    private String platformName = NA;
    private String platformVersion = NA;
    /**
     * Cache for getPlatformName; null means it has not been computed yet.
     */
    private String platform = null;
    /**
     * Cache for getFsmaVersion, reset to null by notifyChanges.
     */
    private String fsmaProductDescription = null;

    static final String NA = "";

    /** Creates a new instance of WindowsHost */
    WindowsHost(Domain parent, String hostDef, String hostFields, Host fsaHost) {
        this.parent = parent;
        this.host = fsaHost;
        try {
            hostDef = UnicodeUtils.utf2Unicode(hostDef);
        } catch (UTFDataFormatException ignored) {
            // Ignore this and try to continue with non-decoded string
        }
        // defineValues pulls each field from this tokenizer by key and copies it into the Host.
        KeyTokenizer kt = new KeyTokenizer(hostFields, hostDef);
        defineValues(kt);
    }

    /** Creates a new instance of WindowsHost */
    WindowsHost(String winsName, int platformID, Host fsaHost) {
        // With no parent, getDomainFileName falls back to "fsii" and getFsmaVersion ends on the
        // unknown text instead of NA.
        this.parent = null;
        this.host = fsaHost;
        this.winsName = winsName;
        // A literal IP address is stored as the IP list with identity type IP_LIST; anything else
        // is stored as a WINS name with identity type WINS_NAME.
        if(IpAddressUtils.isValidIpAddress(winsName, false, false)) {
            host.setIPList(winsName);
            host.setIdentityType(Host.IP_LIST);
        } else {
            host.setWINSName(winsName);
            host.setIdentityType(Host.WINS_NAME);
        }
        host.setPlatformId(platformID);
        // Id 0 gets the plain unknown name; any other id goes through definePlatform with NA as
        // the version, so id 5 tries the key "platform_5_" and then "platform_5".
        if (platformID == 0) {
            platformName = ResourceUtils.getResourceString("unknownPlatform");            
        } else {
            platformName = definePlatform(platformID, NA);
        }
        // This constructor always sets type and architecture to UNKNOWN; only the identity, the
        // name and the platform id come from the arguments.
        host.setPlatformType(Platform.Type.UNKNOWN);
        host.setPlatformArchitecture(Platform.Architecture.UNKNOWN);
    }

    private void defineValues(KeyTokenizer kt) {
        String value;

        // Unlike the other fields, winname is stored without a null check.
        value = kt.getValue("winname");
        host.setWINSName(value);
        winsName = value;

        // osversion must be read before ostype, because the ostype branch below passes
        // platformVersion into definePlatform.
        if ((value = kt.getValue("osversion")) != null) {
            host.setPlatformVersion(value);
            platformVersion = value;
        } else {
            platform = null;
        }

        if ((value = kt.getValue("ip")) != null) {
            host.setIPList(value);
        }

        if ((value = kt.getValue("fqdn")) != null) {
            host.setDNSNameList(value);
        }

        // A non-numeric ostype is swallowed, so the platform id and platformName keep their
        // earlier values; for example "abc" leaves platformName at NA.
        if ((value = kt.getValue("ostype")) != null) {
            try {
                int version = IntegerUtils.parseInt(value);
                host.setPlatformId(version);
                platformName = definePlatform(version, platformVersion);
            } catch (FNumberFormatException ignored) {            
            }
        } else {
            // No ostype means id 0, and the name only mentions the version if osversion supplied
            // one.
            host.setPlatformId(0);
            if (platformVersion.length() == 0) {
                platformName = ResourceUtils.getResourceString("unknownPlatform");
            } else {
                platformName = ResourceUtils.getResourceString("unknownPlatformWithVersion", 
                        new Object[] {platformVersion});
            }
            
        }
    }
    
    /** 
     * Loads an import result of a host if exists.
     */    
    void loadResult(IniFile file) {
        // The section name is encoded the same way as in saveResult, so a host round-trips to the
        // same section; a null winsName passes a null section.
        final String winsNameUnicode = (winsName != null) ? 
                UnicodeUtils.unicode2Utf(winsName) : null;
        // Long.parseLong is not guarded here, so a stored date that is not a number throws
        // NumberFormatException out of this method.
        if (file.getString(winsNameUnicode, LAST_DATE) != null) {
            final long date = Long.parseLong(
                    file.getString(winsNameUnicode, LAST_DATE));
            lastDate = DATE_FORMAT.format(new Date(date));
        }
        Object[] parameters = null;
        try {
            final String params = file.getUTF8String(winsNameUnicode, LAST_PARAMETERS);
            if (params != null) {
                // Parameters are split on commas, matching how saveResult joins them; a parameter
                // that itself contains a comma comes back as two.
                StringTokenizer st = new StringTokenizer(params, ",");
                parameters = new Object[st.countTokens()];
                int i = 0;
                while (st.hasMoreTokens()) {
                    parameters[i++] = st.nextElement();
                }        
            }        
        } catch (UTFDataFormatException ex) {
            ErrorLog.log(ex);
        }
        try {
            if (file.getUTF8String(winsNameUnicode, LAST_RESULT) != null) {
                // The stored result is either an error code or fatal-error text; it is localized
                // first, then used as a MessageFormat pattern whose {0}, {1}, ... take the
                // parameters.
                lastResult = ErrorMessage.localizeMessage(file.getUTF8String(winsNameUnicode, LAST_RESULT));
                if (parameters != null) {
                    final MessageFormat form = new MessageFormat(lastResult);
                    lastResult = form.format(parameters);
                }
            }
        } catch (UTFDataFormatException ex) {
            ErrorLog.log(ex);
        }
    }

    /** 
     * Saves an import result of this host.
     */    
    void saveResult(IniFile file, int errorCode, String[] parameters) {
        final String winsNameUnicode = (winsName != null) ? 
                UnicodeUtils.unicode2Utf(winsName) : null;
        file.setString(winsNameUnicode, LAST_DATE, Long.toString(System.currentTimeMillis()));
        // The code is stored as decimal text, which loadResult later passes to
        // ErrorMessage.localizeMessage.
        file.setUTF8String(winsNameUnicode, LAST_RESULT, Integer.toString(errorCode));
        
        // Parameters are joined with commas, e.g. {"host1", "5"} becomes "host1,5"; a non-null
        // array must hold at least one element, because the first one is read unconditionally.
        if (parameters != null) {
            String params = parameters[0];
            for (int i = 1; i < parameters.length; i++) {
                params += ',' + parameters[i];
            }
            file.setUTF8String(winsNameUnicode, LAST_PARAMETERS, params);
        } else {
            // Removing the old list keeps loadResult from formatting this result with parameters
            // from an earlier save.
            file.removeString(winsNameUnicode, LAST_PARAMETERS);
        }
    }
    
    /**
     * Saves free text in place of an error code and drops any parameter list, so loadResult only
     * localizes the text.
     */
    void saveResult(IniFile file, String fatalError) {
        final String winsNameUnicode = (winsName != null) ? 
            UnicodeUtils.unicode2Utf(winsName) : null;
        file.setString(winsNameUnicode, LAST_DATE, Long.toString(System.currentTimeMillis()));
        file.setUTF8String(winsNameUnicode, LAST_RESULT, fatalError);
        file.removeString(winsNameUnicode, LAST_PARAMETERS);
    }

    /**
     * Delegates to Host.toString, whereas toString returns the raw WINS name.
     */
    String getName() {
        return host.toString();
    }

    String getWINSName() {
        return winsName;
    }

    String getUID() {
        return host.getUID();
    }

    void setUID(String str) {
        host.setUID(str);
    }

    void setIdentityType(int type) {
        host.setIdentityType(type);
    }

    Host getHost() {
        return host;
    }

    /**
     * Returns the name fixed when the object was built; getPlatformName computes its own lazily
     * cached value instead.
     */
    String getPlatform() {
        return platformName;
    }

    String getPlatformName() {
        // Lookup order: "platform_<id>_<version>", then "platform_<id>" formatted with the
        // version, then the unknown texts; an empty result counts as missing. For id 10 and
        // version "6.1" the first key is "platform_10_6.1".
        if (platform == null) {
            platform = ResourceUtils.getOptionalResourceString("platform_" + 
                    host.getPlatformId() + "_" + platformVersion);
            if (platform.length() == 0) {
                platform = ResourceUtils.getOptionalResourceString("platform_" + host.getPlatformId(), 
                        new Object[] {platformVersion});
            }
            if (platform.length() == 0) {
                if (platformVersion.length() == 0) {
                    platform = ResourceUtils.getResourceString("unknownPlatform");
                } else {
                    platform = ResourceUtils.getResourceString("unknownPlatformWithVersion", 
                        new Object[] {platformVersion});
                }
            }
        }
        return platform;
    }

    String getPlatformVersion() {
        return platformVersion;
    }

    String getComment() {
        return host.getComment() == null ? NA : host.getComment();
    }

    String getLastDate() {
        return lastDate;
    }

    String getLastResult() {
        return lastResult;
    }

    /**
     * Names are lowercased with the English locale so lookups ignore case the same way everywhere;
     * adding an existing name replaces its version.
     */
    void addProduct(String name, String version) {
        products.put(name.toLowerCase(Locale.ENGLISH), version);
        notifyChanges();
    }

    Map getProducts() {
        // A read-only view over the live map, so it reflects products added later.
        return Collections.unmodifiableMap(products);
    }
    
    boolean hasProduct(String name) {
        return products.containsKey(name.toLowerCase(Locale.ENGLISH));
    }

    boolean hasProduct() {
        return hasProduct("fsma");
    }

    String getFsmaVersion() {
        // Priority: the installed fsma version, then a product error code other than "0", then an
        // NT error code other than "0", then NA when the parent has not browsed software, else the
        // unknown text.
        if (fsmaProductDescription == null) {
            if (hasProduct()) {
                fsmaProductDescription = products.
                        get("fsma".toLowerCase(Locale.ENGLISH)).toString();
            } else if (errorCode != null && !errorCode.equals("0")) {
                fsmaProductDescription = ResourceUtils.getResourceString(
                        "unknownErrorDescription", 
                        new Object[]{ErrorMessage.localizeMessage(errorCode)});        
            } else if (ntErrorCode != null && !ntErrorCode.equals("0")) {
                fsmaProductDescription = ResourceUtils.getResourceString(
                        "unknownErrorDescription", 
                        new Object[]{ErrorMessage.localizeNTErrorCode(ntErrorCode, ntErrorMessage)});
            } else {
                fsmaProductDescription = parent != null && !parent.isSoftwareBrowsed ? 
                    NA : unknown;
            }
        }
        return fsmaProductDescription;
    }

    void setError(String code) {
        errorCode = code;
        try {
            // If localization fails, the exception is logged and errorMessage keeps its previous
            // value while errorCode is still updated.
            errorMessage = ErrorMessage.localizeMessage(code);
        } catch (MissingResourceException ex) {
            ErrorLog.log(ex);
        }
        notifyChanges();
    }

    void setNTErrorCode(String code) {
        ntErrorCode = code;
        notifyChanges();
    }
    
    void setNTErrorMessage(String message) {
        ntErrorMessage = message;
        notifyChanges();
    }

    String getLocalizedMessage() {
        return errorMessage;
    }

    // Update message
    void setProductNotInstalled() {
        // Only changes the final fallback text; it is shown once no product, error or parent rule
        // applies.
        unknown = ResourceUtils.getResourceString("notInstalled");
        notifyChanges();
    }

    void notifyChanges() {
        // Must follow any change to products, error codes or the unknown text; otherwise
        // getFsmaVersion keeps returning the stale cached value.
        fsmaProductDescription = null;
    }

    @Override
    public String toString() {
        return winsName;
    }

    /**
     * Uses the same key chain as getPlatformName, but tries unknownPlatformWithVersion before
     * unknownPlatform, and its result is not cached.
     */
    private String definePlatform(int ostype, String osversion) {
        String platform = ResourceUtils.getOptionalResourceString("platform_" + ostype + "_" + osversion);
        if (platform.length() == 0) {
            platform = ResourceUtils.getOptionalResourceString("platform_" + ostype, 
                    new Object[] {osversion});
        }
        if (platform.length() == 0) {
            platform = ResourceUtils.getResourceString("unknownPlatformWithVersion", 
                    new Object[] {osversion});
        }
        if (platform.length() == 0) {
            platform = ResourceUtils.getResourceString("unknownPlatform");
        }
        return platform;
    }

    String getDomainFileName() {
        if (parent != null) {            
            return parent.getFileName();
        } else {
            return "fsii";
        }
    }

    boolean isSelected() {
        // UI selection flag only; it is never written to the Host.
        return isSelected;
    }

    void setSelected(boolean value) {
        this.isSelected = value;
    }
}
