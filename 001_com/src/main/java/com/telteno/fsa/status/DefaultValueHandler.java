/*
 * Turns an SNMP variable into display text for a MIB leaf and fetches a host's current status
 * value for an OID through the private status manager.
 */
package com.telteno.fsa.status;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.util.Resources;

/**
 * Implements default status value handling capabilities.
 */
public class DefaultValueHandler implements StatusValueHandler
{
    private final FsaPrivateApi fsa;

    DefaultValueHandler(FsaPrivateApi fsa)
    {
        this.fsa = fsa;
    }

    public String getVisualRepresentation(MIBLeaf mibLeaf, SnmpVar varValue)
    {
        if (varValue == null)
            return "";

        // Priority order: the visible value when present, then a resource placeholder for
        // multiline leaves, then the raw value text.
        StringBuffer buffer = new StringBuffer();

        String visibleValue = varValue.getVisibleValue();
        if (visibleValue != null)
            buffer.append(visibleValue.trim().length() != 0 ? visibleValue : "\"\"");
        else
            if (mibLeaf.hasMultilineRepresentation())
                buffer.append(Resources.get("..."));
            else
            {
                // Show at most the first 100 characters
                char data[] = varValue.toString().toCharArray();
                // Example: a 250-character value shows its first 100 characters, while a
                // 40-character value is shown whole.
                buffer.append(data, 0, (data.length < 100 ? data.length : 100));
            }

        return buffer.toString();
    }

    public ExtendedVar getValue(Host host, String OID)
    {
        return fsa.getStatusManagerPrv().getStatusImpl(host, OID);
    }
}
