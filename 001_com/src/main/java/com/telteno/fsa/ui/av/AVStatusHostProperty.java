/*
 * Describes one host column with a header, gives each host's value in that column as display text,
 * and orders two hosts by that value. The constructor that is used fixes the mode. OID mode reads
 * host status for an OID, class mode delegates to a table element found by class name, and
 * property-ID mode reads a combined domain property.
 */
package com.telteno.fsa.ui.av;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.ui.av.statuselement.AVTableElement;

final class AVStatusHostProperty {

    /**
     * The three mode values are 0, 1 and 2, and CLASS_ID is stored in the mode field like the
     * other two.
     */
    public static final int CLASS_ID = 2;
    public static final int PROPERTY_ID_MODE = 1;
    public static final int OID_MODE = 0;

    private final FsaPrivateApi fsa;

    private String visualName;

    private int mode = OID_MODE;
    private int propertyID;
    private String className;
    private AVTableElement avTableElement;
    private String oid = null;
    private MIBNode mibNode;
    private boolean bestGuess = false;

    AVStatusHostProperty(final FsaPrivateApi fsa, String visualName, final int propertyID) {
        this.fsa = fsa;
        mode = PROPERTY_ID_MODE;
        this.visualName = visualName;
        this.propertyID = propertyID;
    }

    /**
     * If no table element is found for the class name, values are empty strings and sorting falls
     * back to comparing strings.
     */
    AVStatusHostProperty(final FsaPrivateApi fsa, String header, String className, String oid) {
        this.fsa = fsa;
        mode = CLASS_ID;
        this.visualName = header;
        this.className = className;
        this.oid = oid;
        avTableElement = AVTableElement.getAVTableElement(className);
        if (avTableElement != null) {
            avTableElement.init(fsa, oid);
        }
    }

    AVStatusHostProperty(final FsaPrivateApi fsa, String columnName, String oid, MIBNode mibNode, boolean bestGuess) {
        this.fsa = fsa;
        // With bestGuess set, a missing status value falls back to the host's policy, and mibNode
        // supplies the MIB for that lookup.
        this.bestGuess = bestGuess;
        mode = OID_MODE;
        this.mibNode = mibNode;
        this.visualName = columnName;
        this.oid = oid;
    }

    String getVisualName() {
        return visualName;
    }

    String getID() {
        // The ID depends on the mode: OID mode gives the OID, class mode gives the class name
        // followed by the OID if there is one, and property mode gives the number as text, e.g. 7
        // gives "7".
        return mode == OID_MODE ? oid : mode == CLASS_ID ? className + (oid != null ? oid : "") : "" + propertyID;
    }

    boolean isOIDValue() {
        return mode == OID_MODE;
    }

    ExtendedVar getExtendedVar(Host host) {
        if (mode == OID_MODE) {
            // Only OID mode has a raw variable; the other modes give null.
            return fsa.getStatusManagerPrv().getStatus(host, oid);
        } else {
            return null;
        }
    }

    int compareValue(final Host h1, final Host h2) {
        // Uses the element's own order when it can compare; otherwise compares the display
        // strings.
        if (mode == CLASS_ID && avTableElement != null && avTableElement.canCompareValue()) {
            return avTableElement.compareValue(h1, h2);
        }
        return compareValueAsString(h1, h2);
    }

    private int compareValueAsString(final Host h1, final Host h2) {
        final String value1 = getValue(h1);
        final String value2 = getValue(h2);
        // Reference equality catches two nulls. Null sorts after any value, so null against "a"
        // gives 1. Otherwise case is ignored, so "abc" and "ABC" compare as 0.
        if (value1 == value2) {
            return 0;
        }
        if (value1 == null) {
            return 1;
        }
        if (value2 == null) {
            return -1;
        }
        return String.CASE_INSENSITIVE_ORDER.compare(value1, value2);
    }

    String getValue(final Host host) {
        if (mode == OID_MODE) {
            ExtendedVar value = fsa.getStatusManagerPrv().getStatus(host, oid);
            // A status value is formatted against the leaf of the latest MIB version. Without one,
            // the node is looked up in the MIB version for this host, and the host's policy is
            // used, or else the default policy.
            if (bestGuess) {
                if (value != null) {
                    MIB mib = fsa.getMIBManagerPrv().getMIB(oid);
                    if (mib != null) {
                        final MIBNode node = mib.getNode(oid, mib.getLatestVersion());
                        if (node instanceof MIBLeaf) {
                            return fsa.getStatusManagerPrv().getValueVisualRepresentation((MIBLeaf)node, (SnmpVar)value);
                        }
                    }
                } else if (mibNode != null) {
                    MIB mib = mibNode.getMIB();
                    int statusMIBVersion = fsa.getStatusManagerPrv().obtainMIBVersionForDomain(mib, host);
                    MIBNode newMibNode = mib.getNode(oid, statusMIBVersion);
                    if (newMibNode != null) {
                        value = fsa.getPolicyManagerPrv().getPolicy(host, newMibNode);
                        if (value == null) {
                            value = fsa.getPolicyManagerPrv().getDefaultPolicy(host, newMibNode);
                        }
                    }
                }
            } else if (value != null) {
                // Status is formatted only if the OID maps to a leaf in the latest MIB version;
                // otherwise the raw value's toString is used.
                final MIB mib = fsa.getMIBManagerPrv().getMIB(oid);
                if (mib != null) {
                    final MIBNode mibNode = mib.getNode(oid, mib.getLatestVersion());
                    if (mibNode instanceof MIBLeaf) {
                        return fsa.getStatusManagerPrv().getValueVisualRepresentation((MIBLeaf)mibNode, (SnmpVar)value);
                    }
                }
            }
            // In OID mode a missing value becomes an empty string.
            return value != null ? value.toString() : "";
        } else if (mode == CLASS_ID) {
            return avTableElement != null ? avTableElement.getValue(host) : "";
        } else {
            // Property mode returns the handler's value unchanged.
            final String value = fsa.getDomainManagerPrv().getCombinedDomainPropertiesHandler().getPropertyValue(host, propertyID);
            return value;
        }
    }
}
