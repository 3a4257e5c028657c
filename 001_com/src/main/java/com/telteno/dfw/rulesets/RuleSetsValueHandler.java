/*
 * Supplies both the policy value and the status value of the active rule set leaf, translating
 * stored rule set ids into the names held in the root domain's rule sets table. init must run
 * first: it resolves the leaf and table nodes from the MIB and registers this object as that
 * leaf's policy and status handler, but only when the leaf exists. Policy reads build a choice
 * list of an empty entry plus the known rule sets. They mark a value valid when it is empty or
 * matches an id, and they show the matched name. Status reads relabel the default status handler's
 * value the same way.
 */
package com.telteno.dfw.rulesets;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.Context;
import com.telteno.fsa.extension.AbstractExtension;
import com.telteno.fsa.policy.PolicyValueHandler;
import com.telteno.fsa.status.StatusValueHandler;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RuleSetsValueHandler extends AbstractExtension implements
        PolicyValueHandler, StatusValueHandler, Debug {

    /**
     * MIB looked up in init; the two OIDs below are nodes within it.
     */
    final static String dfwOID = "1.3.6.1.4.1.2213.35";

    final static String activeRuleSetLeafID = "1.3.6.1.4.1.2213.35.1.20.18.13";

    final static String ruleSetsTableID = "1.3.6.1.4.1.2213.35.1.21";

    /**
     * Visible text for the empty, no-rule-set choice, read from resources at class load; also used
     * when a stored value has no visible text.
     */
    public static String emptyVisibleValue = Resources.get("emptyValueVisibleName");

    final static JTrace T = JTrace.CREATE_TRACE();

    /**
     * Both nodes stay null until init finds the MIB; without the leaf, this object is never
     * registered.
     */
    private MIBLeaf activeRuleSetLeaf = null;

    private MIBTable ruleSetsTableNode = null;

    @Override
    public void init(final Context context) {
        super.init(context);
        final MIB dfwMib = getMIBManager()
                .getMIB(dfwOID);

        // Nodes come from the MIB's latest version; if the MIB is absent, both fields stay null.
        if (dfwMib != null) {
            this.activeRuleSetLeaf = (MIBLeaf) dfwMib.getNode(
                    activeRuleSetLeafID, dfwMib.getLatestVersion());
            this.ruleSetsTableNode = (MIBTable) dfwMib.getNode(
                    ruleSetsTableID, dfwMib.getLatestVersion());

            if (this.activeRuleSetLeaf != null) {
                getPolicyManager().setPolicyValueHandler(
                        this.activeRuleSetLeaf, this);
                getStatusManager().setStatusValueHandler(activeRuleSetLeafID,
                        this);
            }
        }

    }

    public boolean isOverridden(final Domain domain, final MIBLeaf mibLeaf,
            final String policyDataID) {
        // A domain counts as overriding when it holds its own stored policy data for the leaf's
        // numbered OID under this policy data id.
        final boolean toReturn = (getPolicyDataManager().getPolicyData(domain,
                mibLeaf.getNumberedOIDString(), policyDataID) != null);
        return toReturn;
    }

    public void setValue(final Domain domain, final MIBLeaf mibLeaf,
            final ExtendedVar value, final String policyDataID) {
        // Stored under the same key that isOverridden checks; the value is not compared with the
        // rule set table here.
        getPolicyDataManager().setPolicyData(domain,
                mibLeaf.getNumberedOIDString(), policyDataID, value);
    }

    public ExtendedVar getValue(final Domain domain, final MIBLeaf mibLeaf,
            final String policyDataID) {

        // A non-null domain reads its stored value; a null domain falls back to the leaf's default
        // value.
        SnmpVar originalValue = null;

        if (domain != null) {
            originalValue = (SnmpVar) getPolicyDataManager().getPolicyData(
                    domain, mibLeaf.getNumberedOIDString(), policyDataID);
        } else {
            originalValue = mibLeaf.getDefVal();
        }

        SnmpVar toReturn = null;

        // With a domain but no stored value the result is null; a null domain always yields a
        // value, even when the default is null.
        if ((originalValue != null) || (domain == null)) {

            boolean isFinal = false;
            boolean isHidden = false;
            boolean isCorrect = false;
            final String svalue = (originalValue != null) ? originalValue.getValue()
                    : null;
            String visibleValue = (originalValue != null) ? originalValue
                    .getVisibleValue() : emptyVisibleValue;
            if ((visibleValue == null) || (visibleValue.length() == 0)) {
                visibleValue = emptyVisibleValue;
            }
            // Rule set ids and names always come from the root domain's table: field 0 is the id
            // and field 1 is the name.
            final RITable ruleSetsTable = (RITable) getPolicyManager()
                    .getPolicy(getDomainManager().getRootDomain(),
                            this.ruleSetsTableNode);
            SnmpVar[] ruleSetArray = null;

            // The final and hidden flags carry over from the stored restriction into the new
            // choice list.
            if ((originalValue != null)
                    && (originalValue.getPolicyRestriction() != null)) {
                isFinal = originalValue.getPolicyRestriction().isFinal();
                isHidden = originalValue.getPolicyRestriction().isHidden();
            }

            // An existing choice restriction narrows the list to those of its choices that still
            // exist in the table. Ids are lowercased so the map lookup ignores case, and the
            // rebuilt choices carry the lowercased id.
            if ((originalValue != null)
                    && (originalValue.getPolicyRestriction() instanceof PolicyChoice)) {

                final Map ruleSetHashtable = new HashMap(ruleSetsTable.size());

                for (int i = 0; i < ruleSetsTable.size(); i++) {
                    final Row row = ruleSetsTable.rowAt(i);
                    final String id = row.fieldAt(0).getValue().toLowerCase();
                    final String name = row.fieldAt(1).getValue();
                    ruleSetHashtable.put(id, name);
                    if (id.equalsIgnoreCase(svalue)) {
                        visibleValue = name;
                        isCorrect = true;
                    }
                }

                final List correctChoices = new ArrayList();

                // The empty choice, with value "" and the empty visible name, always comes first.
                correctChoices.add(SnmpVar
                        .createSnmpVar(this.activeRuleSetLeaf, "", null,
                                emptyVisibleValue, true));

                final Enumeration e = ((PolicyChoice) originalValue
                        .getPolicyRestriction()).choices();
                while (e.hasMoreElements()) {
                    final SnmpVar choice = (SnmpVar) e.nextElement();
                    final String id = choice.getValue().toLowerCase();
                    final String name = (String) ruleSetHashtable.get(id);
                    if (name != null) {
                        correctChoices.add(SnmpVar
                                .createSnmpVar(this.activeRuleSetLeaf, id,
                                        null, name, true));
                    }
                }

                ruleSetArray = new SnmpVar[correctChoices.size()];
                correctChoices.toArray(ruleSetArray);
            } else {
                // Without a choice restriction, every table row becomes a choice at index i+1,
                // after the empty entry, and keeps the id's table case.
                ruleSetArray = new SnmpVar[ruleSetsTable.size() + 1];
                ruleSetArray[0] = SnmpVar.createSnmpVar(this.activeRuleSetLeaf,
                        "", null, emptyVisibleValue, true);

                for (int i = 0; i < ruleSetsTable.size(); i++) {
                    final Row row = ruleSetsTable.rowAt(i);
                    final String id = row.fieldAt(0).getValue();
                    final String name = row.fieldAt(1).getValue();
                    ruleSetArray[i + 1] = SnmpVar.createSnmpVar(
                            this.activeRuleSetLeaf, id, null, name, true);
                    // The match ignores case, and the last matching row's name wins because the
                    // loop never stops early. Example: a stored "RS2" with rows (rs1, Office) and
                    // (rs2, Lab) shows Lab and is valid.
                    if (id.equalsIgnoreCase(svalue)) {
                        visibleValue = name;
                        isCorrect = true;
                    }
                }
            }

            // Valid when the value is the empty string or matched a table id; a null value, as
            // from a missing default, is invalid.
            toReturn = SnmpVar.createSnmpVar(this.activeRuleSetLeaf, svalue,
                    new PolicyChoice(ruleSetArray, isHidden, isFinal),
                    visibleValue,
                    (((svalue != null) && (svalue.length() == 0)) || isCorrect));
        }

        return toReturn;

    }

    public String getVisualRepresentation(final MIBLeaf mibNode,
            final SnmpVar value) {
        // A null value shows as an empty string; otherwise its toString text is used.
        final String ruleSetName = (value != null) ? value.toString() : "";
        return ruleSetName;
    }

    public ExtendedVar getValue(final Host host, final String oid) {
        String visibleValue = null;
        SnmpVar value = null;

        if (host != null) {
            // The live status is read through the default handler first; a null host returns null.
            value = (SnmpVar) getStatusManager().getDefaultStatusValueHandler()
                    .getValue(host, oid);

            // Relabelling needs a non-empty value and a resolved table node; otherwise the default
            // handler's value is returned untouched.
            if ((value != null) && (value.getValue() != null)
                    && (value.getValue().length() > 0)
                    && (this.ruleSetsTableNode != null)) {

                final RITable ruleSetsTable = (RITable) getPolicyManager()
                        .getPolicy(getDomainManager().getRootDomain(),
                                this.ruleSetsTableNode);

                final String svalue = value.getValue();

                // Stops at the first row whose id matches case-insensitively.
                for (int i = 0; (i < ruleSetsTable.size()) && (visibleValue == null); i++) {
                    final Row row = ruleSetsTable.rowAt(i);
                    if (row.fieldAt(0).getValue().equalsIgnoreCase(svalue)) {
                        visibleValue = row.fieldAt(1).getValue();
                    }
                }

                if (visibleValue != null) {

                    // Only the visible text changes, to the rule set name, while the value,
                    // restriction and validity are kept; with no match, the default value is
                    // returned.
                    value = SnmpVar.createSnmpVar(
                            1, svalue, value
                                    .getPolicyRestriction(), visibleValue,
                            value.isValid());
                }
            }
        }

        return value;
    }
}
