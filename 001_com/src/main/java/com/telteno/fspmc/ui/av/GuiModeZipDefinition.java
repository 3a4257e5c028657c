package com.telteno.fspmc.ui.av;

import com.telteno.common.awt.icon.EmptyIcon;
import com.telteno.common.io.ByteArray;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.Oid;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.common.util.xml.XPathUtils;
import com.telteno.fsa.comm.service.dbupdate.DbDefinition;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.hostproperty.HostPropertyFactory;
import com.telteno.fspmc.ui.av.hostproperty.HostPropertyFactoryImpl;

import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Definition for a custom GUI mode that is loaded from a ZIP file.
 */
public final class GuiModeZipDefinition implements GuiModeDefinition {
    /**
     * Files declaring a format-version outside FIRST_FORMAT_VERSION..CURRENT_FORMAT_VERSION
     * (currently only 1) are rejected by load, which returns null.
     */
    private static final int FIRST_FORMAT_VERSION = 1;
    private static final int CURRENT_FORMAT_VERSION = 1;

    /** The XML document holding the mode definition. */
    private final Document document;

    /** Contents of the ZIP file. */
    private final Map<String, ByteArray> modeFiles;

    /** Resource strings for the configured locale. */
    private final Properties resources;

    /** Default resources (for the English locale). */
    private final Properties defaultResources;


    /**
     * Loads definitions from the specified ZIP file input stream.
     *
     * @param zipFileStream ZIP file to read the definitions from.
     * @param uri           URI where the data originally comes from. Used for the returned
     *                      <code>Document</code>.
     * @return Definitions from the ZIP file; returns <code>null</code> if the description
     *         could not be loaded or is for an unsupported format version.
     * @throws IOException if there are errors while reading the data.
     */
    public static GuiModeDefinition load(InputStream zipFileStream, String uri, Locale supportedLocale)
            throws IOException {
        // The whole ZIP is read into memory, keyed by entry name. If two entries share a name, the
        // later one replaces the earlier.
        Map<String, ByteArray> modeFiles = loadZip(zipFileStream);
        Document document = loadXml(modeFiles, uri);
        if (document == null) {
            return null;
        }

        int formatVersion = XPathUtils.evalInt(document, "mode/@format-version");
        // A format version outside the supported range yields null rather than an exception.
        if (formatVersion < FIRST_FORMAT_VERSION || formatVersion > CURRENT_FORMAT_VERSION) {
            return null;
        }

        return new GuiModeZipDefinition(document, modeFiles, supportedLocale);
    }

    private static Map<String, ByteArray> loadZip(InputStream zipFileStream) throws IOException {
        Map<String, ByteArray> zipContents = new HashMap<>();
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new BufferedInputStream(zipFileStream));
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                ByteArray bytes = new ByteArray();
                bytes.addAllStreamBytes(in);
                zipContents.put(entry.getName(), bytes);
            }
            // Closing inside the try lets a close failure surface as IOException. The quiet close
            // in finally only matters when reading failed. Closing also closes the caller's
            // stream.
            in.close();
        } finally {
            IOUtils.closeQuietly(in);
        }
        return zipContents;
    }

    /**
     * A ZIP without mode.xml throws a RuntimeException out of load. Only parse and read errors are
     * logged and turned into null.
     */
    private static Document loadXml(Map<String, ByteArray> modeFiles, String systemId) {
        try {
            ByteArray modeXml = modeFiles.get("mode.xml");
            if (modeXml == null) {
                throw new RuntimeException("mode.xml is missing");
            }
            return DomFacade.loadXmlFile(modeXml.getInputStream(), systemId);
        } catch (SAXParseException ex) {
            ErrorLog.log(new RuntimeException(ex.getMessage() + getLocationInfo(ex), ex));
        } catch (SAXException ex) {
            ErrorLog.log(ex);
        } catch (IOException ex) {
            ErrorLog.log(ex);
        }
        return null;
    }

    private static String getLocationInfo(SAXParseException ex) {
        return " (system-id=" + ex.getSystemId() + "; line=" + ex.getLineNumber() + "; column=" + ex.getColumnNumber() + ")";
    }

    /**
     * Builds a chain of Properties, each layer being the defaults of the next. For de_CH the
     * lookup order is mode_de_CH.properties, then mode_de.properties, then the default-locale
     * file. Country is only tried when a language is set, and variant only when a country is set.
     */
    private static Properties loadResources(Map<String, ByteArray> modeFiles, Locale supportedLocale) {
        // Java properties require explicit fallback.
        Locale locale = ResourceUtils.DEFAULT_LOCALE;
        // The first layer has no parent, so unresolved keys end up as null.
        Properties properties = null;
        properties = loadProperties(modeFiles, properties, locale);
        if (!StringUtils.isEmpty(supportedLocale.getLanguage())) {
            locale = new Locale(supportedLocale.getLanguage());
            properties = loadProperties(modeFiles, properties, locale);
            if (!StringUtils.isEmpty(supportedLocale.getCountry())) {
                locale = new Locale(supportedLocale.getLanguage(), supportedLocale.getCountry());
                properties = loadProperties(modeFiles, properties, locale);
                if (!StringUtils.isEmpty(supportedLocale.getVariant())) {
                    locale = new Locale(supportedLocale.getLanguage(), supportedLocale.getCountry(),
                            supportedLocale.getVariant());
                    properties = loadProperties(modeFiles, properties, locale);
                }
            }
        }
        return properties;
    }

    /**
     * A missing file still yields an empty layer, so the fallback chain is never broken.
     */
    private static Properties loadProperties(Map<String, ByteArray> modeFiles, Properties parent, Locale locale) {

        // build file name
        StringBuilder fileNameBuilder = new StringBuilder("mode");
        // Empty parts are skipped, so Locale("de") gives "mode_de.properties" and Locale("de",
        // "CH") gives "mode_de_CH.properties".
        appendLocalePart(fileNameBuilder, locale.getLanguage());
        appendLocalePart(fileNameBuilder, locale.getCountry());
        appendLocalePart(fileNameBuilder, locale.getVariant());
        fileNameBuilder.append(".properties");

        // create properties based on parent
        Properties properties = new Properties(parent);

        // load data
        ByteArray bytes = modeFiles.get(fileNameBuilder.toString());
        if (bytes != null) {
            try {
                properties.load(bytes.getInputStream());
            } catch (IOException ex) {
                // Read errors are rethrown unchecked and escape from the constructor.
                throw new RuntimeException(ex);
            }
        }
        return properties;
    }

    private static void appendLocalePart(StringBuilder builder, String part) {
        if (!StringUtils.isEmpty(part)) {
            builder.append('_').append(part);
        }
    }

    /**
     * Creates a definition from the loaded XML document and ZIP contents.
     *
     * @param document XML document to read the definitions from.
     */
    private GuiModeZipDefinition(Document document, Map<String, ByteArray> modeFiles, Locale supportedLocale) {
        this.document = document;
        this.modeFiles = modeFiles;
        this.resources = loadResources(modeFiles, supportedLocale);
        // The default chain is built separately, so getResourceString(id, false) ignores the
        // configured locale.
        this.defaultResources = loadResources(modeFiles, ResourceUtils.DEFAULT_LOCALE);
    }


    /**
     * Returns the file version of the GUI mode file.
     */
    @Override
    public int getFileVersion() {
        return XPathUtils.evalInt(document, "mode/@file-version");
    }

    /**
     * Returns the unique ID of the GUI mode.
     */
    @Override
    public String getId() {
        return XPathUtils.evalString(document, "mode/@id");
    }

    /**
     * Returns the user-visible name of the GUI mode.
     */
    @Override
    public String getName() {
        return getResourceString(XPathUtils.evalString(document, "mode/@name-id"));
    }

    /**
     * Returns a mnemonic (hotkey) for the mode in the mode chooser.
     */
    @Override
    public int getMnemonic() {
        // Only the first character of the resource string is used. A missing or empty string gives
        // 0, meaning no mnemonic.
        String resourceString = getResourceString(XPathUtils.evalString(document, "mode/@mnemonic-id"));
        if (StringUtils.isEmpty(resourceString)) {
            return 0;
        }
        return resourceString.charAt(0);
    }

    /**
     * Returns the description that will be shown in the mode chooser.
     */
    @Override
    public String getDescription() {
        return getResourceString(XPathUtils.evalString(document, "mode/@description-id"));
    }

    /**
     * Returns the root element of the document in which the definitions
     * are stored.
     */
    @Override
    public Element getRootElement() {
        return document.getDocumentElement();
    }

    /**
     * Returns the localized resource string with the specified ID.
     *
     * @param resourceId ID of the resource string.
     * @return Localized resource string or an empty string if the
     *         the resource does not exist.
     */
    @Override
    public String getResourceString(String resourceId) {
        return getResourceString(resourceId, true);
    }

    /**
     * Returns the resource string with the specified ID.
     *
     * @param resourceId ID of the resource string.
     * @param localized  The string is localized or default (English).
     * @return The resource string or an empty string if the the resource does not exist.
     */
    @Override
    public String getResourceString(String resourceId, boolean localized) {
        Properties resources = localized ? this.resources : defaultResources;
        // getProperty walks the parent layers, so a key missing from the most specific file falls
        // back to the less specific ones.
        String string = resources.getProperty(resourceId);
        if (string == null) {
            // A missing string is logged and replaced by "", so callers never receive null.
            ErrorLog.log(new MissingResourceException(
                    "missing string in '" + getId() + "' GUI mode definition: " + resourceId,
                    null, resourceId));
            return "";
        }
        return string;
    }

    /**
     * Returns the icon with the specified ID.
     *
     * @param resourceId ID of the icon resource.
     * @return The icon or an empty placeholder icon in case of an error.
     */
    @Override
    public Icon getResourceIcon(String resourceId) {
        ByteArray bytes = modeFiles.get(resourceId);
        if (bytes == null) {
            ErrorLog.log(new MissingResourceException(
                    "missing icon in '" + getId() + "' GUI mode definition: " + resourceId,
                    null, resourceId));
            // A 1x1 placeholder is returned so callers never handle a null icon.
            return new EmptyIcon(1, 1);
        }

        // return image icon
        return new ImageIcon(Toolkit.getDefaultToolkit().createImage(bytes.getBytes(), 0, bytes.getSize()));
    }

    /**
     * Creates a definition of the supported virus scan engines.
     *
     * @param parentElement Parent of the "db-engine" elements which describe
     *                      the virus scan engines.
     * @return Definition of the virus scan engines.
     */
    @Override
    public DbDefinition createDbDefinition(Element parentElement) {
        // A missing attribute reads as "" under DOM rules. A repeated series-name keeps the last
        // header-name.
        Map<String, String> seriesToHeaderNames = new HashMap<>(8);
        for (Element dbEngine : DomFacade.getChildrenByName(parentElement, "db-engine")) {
            seriesToHeaderNames.put(
                    dbEngine.getAttribute("series-name"),
                    dbEngine.getAttribute("header-name"));
        }
        return new DbDefinition(seriesToHeaderNames);
    }

    /**
     * Adds all required cached status item OIDs to the specified set.
     *
     * @param fspmc Provides access to the PMC environment.
     * @param oids  Set where cached status item OIDs and host property root
     *              OIDs are added.
     */
    @Override
    public void addOidsToBeCached(FspmcApi fspmc, Set<Oid> oids) {
        // Scans the whole document, whereas addOidsFromTree scans only the given subtree.
        processCachedStatusItems(document, oids);
        processHostProperties(fspmc, document, oids);
    }

    /**
     * Adds all required cached status item OIDs from an element and its
     * children to the specified set.
     *
     * @param fspmc    Provides access to the PMC environment.
     * @param treeNode An element which could contain <code>cached-status-item</code> or
     *                 <code>host-property</code> elements.
     * @param oids     Set where cached status item OIDs and host property root
     *                 OIDs are added.
     */
    @Override
    public void addOidsFromTree(FspmcApi fspmc, Node treeNode, Set<Oid> oids) {
        processCachedStatusItems(treeNode, oids);
        processHostProperties(fspmc, treeNode, oids);
    }

    private void processCachedStatusItems(Node node, Set<Oid> oids) {
        for (Element element : DomFacade.getDescendantsByName(node, "cached-status-item")) {
            oids.add(new Oid(DomFacade.getAttrValue(element, "oid")));
        }
    }

    private void processHostProperties(FspmcApi fspmc, Node node, Set<Oid> oids) {
        // A new factory bound to this definition is created on every call.
        HostPropertyFactory factory = new HostPropertyFactoryImpl(fspmc, this);
        for (Element element : DomFacade.getDescendantsByName(node, "host-property")) {
            factory.addCachedOids(DomFacade.getAttrValue(element, "params"), oids);
        }
    }
}
