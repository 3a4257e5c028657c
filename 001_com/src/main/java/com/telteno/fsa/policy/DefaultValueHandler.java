/*
 * Reads and writes single policy values in the policy data manager, keyed by domain, the leaf's
 * numbered OID and policyDataID, and turns a value into display text. A value counts as overridden
 * when the domain holds its own entry, and a null domain reads the MIB default instead.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

public final class DefaultValueHandler
    implements PolicyValueHandler, Debug {

    static final JTrace T = JTrace.CREATE_TRACE();

    private final FsaPrivateApi fsa;

    DefaultValueHandler(FsaPrivateApi fsa) {
        this.fsa = fsa;
    }

    public boolean isOverridden(Domain domain, MIBLeaf mibLeaf, String policyDataID) {
        boolean toReturn = fsa.getPolicyDataManagerPrv().getPolicyData(domain, mibLeaf.getNumberedOIDString(), policyDataID) != null;
        return toReturn;
    }

    public void setValue(Domain domain, MIBLeaf mibLeaf, ExtendedVar value, String policyDataID) {
        fsa.getPolicyDataManagerPrv().setPolicyData(domain, mibLeaf.getNumberedOIDString(), policyDataID, value);

    }

    public ExtendedVar getValue(Domain domain, MIBLeaf mibLeaf, String policyDataID) {
        ExtendedVar evar = null;
        // With a domain, a missing entry yields null rather than the MIB default; the stored
        // object must be an ExtendedVar or the cast fails.
        evar = domain != null ?
                (ExtendedVar) fsa.getPolicyDataManagerPrv().getPolicyData(domain, mibLeaf.getNumberedOIDString(), policyDataID)
                : fsa.getMIBManagerPrv().getDefaultValue(mibLeaf);

        return evar;
    }

    public String getVisualRepresentation(MIBLeaf mibLeaf, SnmpVar varValue)
    {
        // A null value shows as empty text.
        if(varValue == null) return "";

        String visualRep = null;
        String visibleValue = varValue.getVisibleValue();
        // Whitespace-only visible text counts as absent and falls back to the forms below.
        if(visibleValue == null || visibleValue.trim().length() <= 0)
        {
            // yields "..."
            String resourcesDOTS = Resources.get("...");

            if(mibLeaf.hasMultilineRepresentation()) // then this is some structure, so "..."-select editor
            {
                visualRep = resourcesDOTS;
            }
            else
            {
                visualRep = varValue.toString();

                // E.g. a 250-character string becomes its first 100 characters followed by the
                // dots resource.
                if(visualRep.length() > 100)
                {
                    visualRep = visualRep.substring(0, 100) + resourcesDOTS;
                }
            }
        }
        else // visibleValues defined - returning visibleValue
        {
            visualRep = visibleValue;
        }

        return visualRep;
    }
}
