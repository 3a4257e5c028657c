/*
 * Holds one product's MIB: a company node tree whose nodes are looked up per version, plus a list
 * of version descriptors that grows with newVersion. Files are read with loadMIB, which skips the
 * header before reading the MIB object from the same stream. Numbered OID strings are split by
 * parseOid and walked from the company node downward, one sub-identifier per level, through
 * MIBTree.getChild for the requested version. Traps are found the same way, under the product's
 * child numbered Integer.MAX_VALUE.
 */
package NortaZo.TelteNo.mib;

import NortaZo.util.SimpleVector;

import com.telteno.common.lang.FNumberFormatException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The MIB of one product: the company node with the product below it, kept in numbered versions.
 * A MIB file holds the serialized {@link MIBHeader} followed by the serialized MIB.
 */
public class MIB implements Serializable {
    private static final long serialVersionUID = -2861049727150376307L;

    /**
     * Number of the current (newest) version. The nodes read it while the MIB is being
     * deserialized; primitive fields are read before the node tree.
     */
    int version = 0;
    private String name;
    private long revision = 0;
    private float minFSAVersion = 0;
    private int minFSABuild = 0;
    private boolean usesCustomExtensions = false;
    /** One descriptor for each version, indexed by version number. */
    private SimpleVector versions = new SimpleVector();
    private MIBCompany company = null;

    /**
     * Creates a MIB with one version (0) and no company yet.
     */
    public MIB(String name) {
        this.name = name;
        // The single initial descriptor makes getLatestVersion return 0, which matches the
        // starting value of version.
        versions.add(new MIBVersionDescriptor());
    }

    /**
     * Reads the header at the start of a MIB file.
     */
    public static MIBHeader loadHeader(ObjectInputStream in) throws IOException, ClassNotFoundException {
        return (MIBHeader) in.readObject();
    }

    /**
     * Reads a MIB file: the header, then the MIB.
     */
    public static MIB loadMIB(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The header object has to be read first because both objects are written to one stream in
        // order; its value is dropped here.
        loadHeader(in);
        return (MIB) in.readObject();
    }

    /**
     * Splits a numbered OID such as "1.3.6.1.4.1.2213" into its sub-identifiers.
     */
    public static long[] parseOid(String oid) throws FNumberFormatException {
        // StringTokenizer skips empty tokens, so ".1", "1." or "1..2" would otherwise give fewer
        // ids without error. The check below rejects them, and an empty string gives zero tokens
        // and is rejected as well.
        StringTokenizer st = new StringTokenizer(oid, ".");
        long[] ids = new long[st.countTokens()];
        if (ids.length == 0 || oid.startsWith(".") || oid.endsWith(".") || oid.indexOf("..") != -1) {
            throw new FNumberFormatException(oid);
        }
        for (int i = 0; i < ids.length; i++) {
            String id = st.nextToken();
            try {
                // Long.parseLong accepts a leading sign, so "-3" parses and is then rejected by
                // the check below. A value beyond the long range throws NumberFormatException,
                // which is rethrown as FNumberFormatException with the whole OID.
                ids[i] = Long.parseLong(id);
            } catch (NumberFormatException e) {
                throw new FNumberFormatException(oid);
            }
            if (ids[i] < 0) {
                throw new FNumberFormatException(oid);
            }
        }
        return ids;
    }

    public final String getName() {
        return name;
    }

    public String toString() {
        return name;
    }

    public final MIBCompany getCompany() {
        return company;
    }

    /**
     * Makes the given node the company (root) node of this MIB.
     */
    public final void changeCompany(MIBCompany company) {
        this.company = company;
    }

    public final int getCurrentVersion() {
        return version;
    }

    public final int getLatestVersion() {
        // Versions are numbered by their position in the list from 0, so one descriptor means the
        // latest version is 0.
        return versions.size() - 1;
    }

    /**
     * The version used by the node methods that take no version.
     */
    public final int getDefaultVersion() {
        return version;
    }

    /**
     * Returns the descriptors of the versions, oldest first.
     */
    public final Enumeration getVersions() {
        return versions.elements();
    }

    /**
     * Starts a new version that begins as a copy of the current one.
     */
    public final void newVersion(String description) {
        // The company is told while version still holds the old number. Only then is the
        // descriptor added and the number raised, so version and getLatestVersion stay equal if
        // they were equal before.
        if (company != null) {
            company.updateVersion();
        }
        versions.add(new MIBVersionDescriptor(description));
        version++;
    }

    public final long getRevision() {
        return revision;
    }

    public final float getMinFSAVersion() {
        return minFSAVersion;
    }

    public final int getMinFSABuild() {
        return minFSABuild;
    }

    public final boolean getUsesCustomExtensions() {
        return usesCustomExtensions;
    }

    /**
     * Returns the node with the given numbered OID (under 1.3.6.1.4.1) in the default version.
     */
    public final MIBNode getNode(String oid) {
        return getNode(oid, getDefaultVersion());
    }

    /**
     * Returns the node with the given numbered OID (under 1.3.6.1.4.1) in the given version, or
     * null if that version has no such node.
     *
     * @throws IllegalArgumentException if a part of the OID below 1.3.6.1.4.1 is not a number
     */
    public final MIBNode getNode(String oid, int version) {
        // The prefix must be followed by a dot, so the bare prefix, or a number that merely begins
        // with the same digits, returns null. For example, prefix + ".2213.5" is cut to "2213.5"
        // and parsed to {2213, 5}.
        if (!oid.startsWith(MIBNode.ENTERPRISES_OID + '.')) {
            return null;
        }
        try {
            return getNode(parseOid(oid.substring(MIBNode.ENTERPRISES_OID.length() + 1)), version);
        } catch (FNumberFormatException e) {
            throw new IllegalArgumentException("invalid OID: " + oid);
        }
    }

    /**
     * Returns the node with the given OID relative to 1.3.6.1.4.1 (company ID first) in the
     * default version.
     */
    public final MIBNode getNode(long[] oid) {
        return getNode(oid, getDefaultVersion());
    }

    private MIBNode getNode(long[] oid, int version) {
        // The result is null unless the first id is the company's own id and the version lies
        // between 0 and the current version; versions above the current one are never searched.
        if (company == null || oid.length == 0 || company.getId() != oid[0]
                || version < 0 || version > this.version) {
            return null;
        }
        MIBNode node = company;
        // Each further id selects a child in the given version. A missing child, or a node that is
        // not a MIBTree, leaves null and ends the loop. For example, {2213, 5, 1} reads the
        // company, then its child 5, then that node's child 1.
        for (int i = 1; i < oid.length && node != null; i++) {
            node = node instanceof MIBTree ? ((MIBTree) node).getChild(oid[i], version) : null;
        }
        return node;
    }

    /**
     * Returns the last version that has a node with the given numbered OID, or -1 if none has.
     */
    public final int getLastVersionOfExistence(String oid) {
        // The search starts at the newest descriptor, but getNode returns null for any version
        // above the current one, so only versions up to the current one can match.
        for (int v = getLatestVersion(); v >= 0; v--) {
            if (getNode(oid, v) != null) {
                return v;
            }
        }
        return -1;
    }

    /**
     * Returns the trap with the given number in the default version.
     */
    public final MIBTrap getTrap(int trapNo) {
        // The int is widened to long for the versioned lookup.
        return getTrap(trapNo, getDefaultVersion());
    }

    /**
     * Returns the trap with the given number in the given version, or null.
     */
    public final MIBTrap getTrap(long trapNo, int version) {
        if (company == null || company.getProduct() == null) {
            return null;
        }
        // The trap root is the product's child numbered Integer.MAX_VALUE; any other node type
        // there is treated as no traps.
        MIBNode trapRoot = company.getProduct().getChild(Integer.MAX_VALUE, version);
        if (!(trapRoot instanceof MIBTrapRoot)) {
            return null;
        }
        MIBNode trap = ((MIBTrapRoot) trapRoot).getChild(trapNo, version);
        // A child of the trap root that is not a MIBTrap gives null.
        return trap instanceof MIBTrap ? (MIBTrap) trap : null;
    }

    /**
     * Applies a string table file (names, help texts, choice texts and trap messages) to this MIB.
     *
     * @param invalidEntries list to which the errors of entries that could not be applied are added
     */
    public final void loadStringTable(String fileName, List invalidEntries)
            throws IOException, StringTableFormatException {
        // A new loader is created for each call; the errors of entries that cannot be applied are
        // collected in invalidEntries.
        new MIBStringTableLoader(this).load(fileName, invalidEntries);
    }
}
