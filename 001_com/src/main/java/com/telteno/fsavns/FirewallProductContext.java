package com.telteno.fsavns;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBProduct;

import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsa.message.MessageGroup;

/**
 * Contains methods for accessing AV&Firewall product specific MIB values
 */
public abstract class FirewallProductContext
{
    /**
     * Subclasses supply only OIDs and flags. All MIB lookups go through the MIB manager of this
     * API.
     */
    protected final FsaInternalApi fsa;

    protected FirewallProductContext(FsaInternalApi fsa)
    {
        this.fsa = fsa;
    }

    /**
     * Returns the OID of the product on the client (product MIB OID).
     *
     * @return the OID of the product on the client
     */
    public abstract String getProductOid();

    /**
     * Returns the file name of the product-specific MIB the client uses.
     *
     * @return the file name of the product-specific MIB the client uses
     */
    public abstract String getProductMibFileName();

    /**
     * Returns the name of the product-specific MIB the client uses.
     *
     * @return the name of the product-specific MIB the client uses
     */
    public abstract String getProductMibName();

    /**
     * Returns the list of firewall rules (list of firewall rules MIB OID).
     *
     * @return the list of firewall rules (list of firewall rules MIB OID)
     */
    public abstract String getRulesTableOid();

    /**
     * Returns the Dial-Up Only column OID (within the firewall rules table).
     *
     * @return the Dial-Up Only column OID (within the firewall rules table)
     */
    protected abstract String getDialUpOnlyColumnOid();

    /**
     * Returns the Send Alert column OID (within the firewall rules table).
     *
     * @return the Send Alert column OID (within the firewall rules table)
     */
    protected abstract String getSendAlertColumnOid();

    /**
     * Returns the list of services (list of services MIB OID).
     *
     * @return the list of services (list of services MIB OID)
     */
    public abstract String getServicesTableOid();

    /**
     * Returns the list of security levels an user can select as firewall status (list of security levels MIB OID).
     *
     * @return the list of security levels an user can select as firewall status (list of security levels MIB OID)
     */
    public abstract String getSecurityLevelsTableOid();

    /**
     * Returns the active security level MIB OID.
     *
     * @return the active security level MIB OID
     */
    public abstract String getActiveSecurityLevelOid();

    /**
     * Returns the currently active security level (read-only).
     *
     * @return the currently active security level
     */
    public abstract String getActiveSecurityLevelStatusOid();

    /**
     * Returns the minimum security level MIB OID. If there is no minimum security level, returns null.
     *
     * @return the minimum security level MIB OID, if it exists
     */
    public abstract String getMinimumSecurityLevelOid();

    /**
     * Returns the default security level MIB OID. If there is no default security level, returns null.
     *
     * @return the default security level MIB OID, if it exists
     */
    public abstract String getDefaultSecurityLevelOid();

    /**
     * Checks whether Dial-Up Only is supported by firewall.
     *
     * @return true, if firewall supports Dial-Up Only
     */
    public final boolean isDialUpOnlySupported()
    {
        // Support is not a stored flag. It is true only when the column exists in the loaded MIB
        // and is marked visible.
        return isNodeVisible(getDialUpOnlyColumnOid());
    }

    /**
     * Checks whether Send Alert is supported by firewall.
     *
     * @return true, if firewall supports Send Alert
     */
    public final boolean isSendAlertSupported()
    {
        return isNodeVisible(getSendAlertColumnOid());
    }

    /**
     * Checks whether node or column with specified oid is visible.
     *
     * @return true, if node with specified oid exists and is visible
     */
    private boolean isNodeVisible(String nodeOid)
    {
        // A missing MIB, a node absent from every version, or a null node all count as not
        // visible.
        MIB mib = fsa.getMIBManager().getMib(nodeOid);
        if (mib != null)
        {
            // The node is read from the newest version in which it exists, so visibility follows
            // that version.
            int lastVersionOfExistence = mib.getLastVersionOfExistence(nodeOid);
            // -1 means the node does not exist in any version
            if (lastVersionOfExistence != -1)
            {
                MIBNode node = mib.getNode(nodeOid, lastVersionOfExistence);
                if (node != null)
                {
                    return node.isVisible();
                }
            }
        }
        return false;
    }

    /**
     * Checks whether client-side user-definable rules are supported.
     *
     * @return true, if client-side user-definable rules are supported
     */
    public abstract boolean isUserDefinableRulesSupported();

    /**
     * Constructs message group for "Firewall reporting" purposes.
     *
     * @return message group for "Firewall reporting" purposes
     */
    public final MessageGroup getMessageGroup()
    {
        // Both names come from the product node, so its MIB must be available (see
        // getProductNode).
        String localizedName = getProductLocalizedName();
        String nonLocalizedName = getProductNonLocalizedName();
        // The third name is the non-localized name with spaces turned into underscores, e.g. "A B
        // C" becomes "A_B_C". A null non-localized name throws here.
        return new MessageGroup(localizedName, nonLocalizedName,
            nonLocalizedName.replace(' ', '_'));
    }

    protected String getProductLocalizedName()
    {
        return getProductNode().getName();

    }

    /**
     * Subclasses may override this to rebrand the name; getMessageGroup uses whatever this
     * returns.
     */
    protected String getProductNonLocalizedName()
    {
        return getProductNode().getNonLocalizedName();
    }

    protected final MIBProduct getProductNode()
    {
        // Unlike isNodeVisible, there is no null check here. If no MIB is found for getProductOid,
        // this throws NullPointerException.
        MIB mib = fsa.getMIBManager().getMib(getProductOid());
        return mib.getCompany().getProduct();
    }
}
