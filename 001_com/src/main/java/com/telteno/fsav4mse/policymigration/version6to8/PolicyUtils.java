package com.telteno.fsav4mse.policymigration.version6to8;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpString;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.ObjectUtils;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsa.policy.PolicyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolicyUtils {

    public static Row row(final SnmpVar... fields) {
        return new Row(fields);
    }

    public static SnmpString snmpString(final String value) {
        // The cast throws ClassCastException if the factory does not return an SnmpString for type
        // 6.
        return (SnmpString) SnmpVar.createSnmpVar(6, value);
    }

    public static SnmpInt snmpInt(final FsaInternalApi fsa, final String oid, final ChoiceValue choiceValue) {
        return snmpInt(fsa, oid, choiceValue.getValue());
    }

    public static SnmpInt snmpInt(final FsaInternalApi fsa, final String oid, final String value) {
        // The value carries the leaf's restriction. A non-leaf node fails the cast. An oid with no
        // MIB gives null and then a NullPointerException.
        final MIBLeaf node = (MIBLeaf) getMibNode(fsa, oid);
        return (SnmpInt) SnmpVar.createSnmpVar(0, value, node.getRestriction());
    }

    public static MIBNode getMibNode(final FsaInternalApi fsa, final String oid) {
        final MIB mib = fsa.getMIBManager().getMib(oid);
        // Returns null when no MIB covers the oid; otherwise the node comes from the MIB's latest
        // version.
        return mib != null ? mib.getNode(oid, mib.getLatestVersion()) : null;
    }

    public static SnmpVar setRestriction(final SnmpVar newValue, final MIBLeaf targetMibNode) {
        return setRestriction(Collections.<SnmpVar>emptyList(), newValue, targetMibNode);
    }

    /**
     * Applies the target node's type restriction to the new value and sets its Final and Hidden flags
     * if any of the old values has the respective flag.
     *
     * @param oldValues List of old values to base new flags from
     * @param newValue New SNMP value to change
     * @param targetMibNode Leaf node of the SNMP value
     * @return Value with changed access restriction according to oldValues
     */
    public static SnmpVar setRestriction(final List<SnmpVar> oldValues, final SnmpVar newValue, final MIBLeaf targetMibNode) {
        // A flag set on any old value carries over. For example, one old value that is Final and
        // another that is Hidden give a new value that is both. An empty list leaves both flags
        // false. A null entry throws.
        boolean isFinal = false;
        boolean isHidden = false;
        for (final SnmpVar oldValue : oldValues) {
            final PolicyRestriction oldValueRestriction = oldValue.getPolicyRestriction();
            isFinal |= oldValueRestriction != null && oldValueRestriction.isFinal();
            isHidden |= oldValueRestriction != null && oldValueRestriction.isHidden();
        }
        final PolicyRestriction newTypeRestriction = targetMibNode.getRestriction();
        final int newType = targetMibNode.getType();
        return SnmpVar.changeAccessRestriction(SnmpVar.changeRestriction(newValue, newType, newTypeRestriction),
                newType, true, isFinal, true, isHidden);
    }

    public static SnmpVar changeValue(final SnmpVar oldVar, final String newValue) {
        // Keeps type, restriction, visible value, validity and both property sets; only the raw
        // value is replaced.
        return SnmpVar.createSnmpVar(oldVar.getType(), newValue, oldVar.getPolicyRestriction(), oldVar.getVisibleValue(),
                oldVar.isValid(), oldVar.getProperties(), oldVar.getTempProperties());
    }

    public static SnmpVar clone(final SnmpVar oldVar) {
        // A copy with every attribute and the same value.
        return changeValue(oldVar, oldVar.getValue());
    }

    public static MIBLeaf getLeafMibNode(final FsaInternalApi fsa, final String oid) {
        final MIBNode node = getMibNode(fsa, oid);
        if (node instanceof MIBLeaf) {
            return (MIBLeaf) node;
        }
        // An oid that no MIB covers also ends here, with node printed as "null".
        throw new RuntimeException(node + " (oid=" + oid + ") must be a leaf node");
    }

    public static List<MIBLeaf> getLeafMibNodes(final FsaInternalApi fsa, final List<String> oids) {
        final List<MIBLeaf> nodes = new ArrayList<MIBLeaf>(oids.size());
        for (final String oid : oids) {
            nodes.add(getLeafMibNode(fsa, oid));
        }
        return nodes;
    }

    public static MIBTable getTableMibNode(final FsaInternalApi fsa, final String oid) {
        final MIBNode node = getMibNode(fsa, oid);
        if (node instanceof MIBTable) {
            return (MIBTable) node;
        }
        throw new RuntimeException(node + " (oid=" + oid + ") must be a table node");
    }

    /**
     * Returns the policy value that has been set for the given node in the given domain.
     *
     * @return the policy value or null if it hasn't been set
     */
    public static SnmpVar getOverriddenLeafValue(final FsaInternalApi fsa, final Domain domain, final MIBLeaf mibNode) {
        // There is no fallback to defaults; getEffectiveLeafValue adds that.
        return (SnmpVar) fsa.getPolicyManager().getPolicy(domain, mibNode);
    }

    /**
     * Returns the policy value that has been set for the given node in the given domain or
     * the default value that has been set for the node in the given domain.
     *
     * @return the policy value or default value
     */
    public static SnmpVar getEffectiveLeafValue(final FsaInternalApi fsa, final Domain domain, final MIBLeaf mibNode) {
        SnmpVar value = (SnmpVar) fsa.getPolicyManager().getPolicy(domain, mibNode);
        if (value == null) {
            value = (SnmpVar) fsa.getPolicyManager().getDefaultPolicy(domain, mibNode);
        }
        return value;
    }

    public static List<SnmpVar> getEffectiveLeafValues(final FsaInternalApi fsa, final Domain domain, final List<MIBLeaf> mibNodes) {
        // Keeps node order, so index i holds the value for mibNodes.get(i).
        final List<SnmpVar> values = new ArrayList<SnmpVar>(mibNodes.size());
        for (final MIBLeaf mibNode : mibNodes) {
            values.add(getEffectiveLeafValue(fsa, domain, mibNode));
        }
        return values;
    }

    public static RITable getTable(final FsaInternalApi fsa, final Domain domain, final String oid) {
        // CREATE_TABLE asks the manager to create the table in the domain when it is missing.
        return fsa.getPolicyManager().getPolicyTable(domain, oid, PolicyManager.CreateTable.CREATE_TABLE);
    }

    public static String getStringValue(final SnmpVar value) {
        if (value != null) {
            final String valueStr = value.getValue();
            // Both a null var and a null value read as the empty string.
            return valueStr != null ? valueStr : "";
        }
        return "";
    }

    public static String getDisplayValueIfDiffersFromValue(final SnmpVar value) {
        if (value != null) {
            final String valueStr = value.getValue();
            final String displayStr = value.toString();
            // Null when the var is null or when its display text equals the raw value.
            if (ObjectUtils.notEqual(valueStr, displayStr)) {
                return displayStr;
            }
        }
        return null;
    }

    private PolicyUtils() {
    }

}
