package com.telteno.fsavns;

import com.telteno.common.style.ProductCustomization;
import com.telteno.fsa.FsaInternalApi;

/**
 * Contains methods for accessing AV&Firewall product specific MIB values
 */
public final class InternetShieldContext extends FirewallProductContext
{
    public InternetShieldContext(FsaInternalApi fsa)
    {
        super(fsa);
    }

    /**
     * Returns the OID of the product on the client (product MIB OID).
     *
     * @return the OID of the product on the client
     */
    @Override
    public String getProductOid()
    {
        // All OIDs in this class except the Send Alert column lie under this product OID.
        return "1.3.6.1.4.1.2213.25";
    }

    /**
     * Returns the file name of the product-specific MIB the client uses.
     *
     * @return the file name of the product-specific MIB the client uses
     */
    @Override
    public String getProductMibFileName()
    {
        return "fsavfw";
    }

    /**
     * Returns the name of the product-specific MIB the client uses.
     *
     * @return the name of the product-specific MIB the client uses
     */
    @Override
    public String getProductMibName()
    {
        return "FSAVFW";
    }

    /**
     * Returns the list of firewall rules (list of firewall rules MIB OID).
     *
     * @return the list of firewall rules (list of firewall rules MIB OID)
     */
    @Override
    public String getRulesTableOid()
    {
        return "1.3.6.1.4.1.2213.25.1.10";
    }

    /**
     * Returns the Dial-Up Only column OID (within the firewall rules table).
     *
     * @return the Dial-Up Only column OID (within the firewall rules table)
     */
    @Override
    protected String getDialUpOnlyColumnOid()
    {
        // Column 120 of the rules table entry (table .10, entry .1). isDialUpOnlySupported uses it
        // to probe for support.
        return "1.3.6.1.4.1.2213.25.1.10.1.120";
    }

    /**
     * Returns the Send Alert column OID (within the firewall rules table).
     *
     * @return the Send Alert column OID (within the firewall rules table)
     */
    @Override
    protected String getSendAlertColumnOid()
    {
        // This column lies under the .45 branch, not the product's .25 branch. isNodeVisible
        // therefore looks up the MIB for this OID on its own.
        return "1.3.6.1.4.1.2213.45".concat(".1.60.20.1.80"); // 1.3.6.1.4.1.2213.45.1.60.20.1.80
    }

    /**
     * Returns the list of services (list of services MIB OID).
     *
     * @return the list of services (list of services MIB OID)
     */
    @Override
    public String getServicesTableOid()
    {
        return "1.3.6.1.4.1.2213.25.1.20";
    }

    /**
     * Returns the list of security levels an user can select as firewall status (list of security levels MIB OID).
     *
     * @return the list of security levels an user can select as firewall status (list of security levels MIB OID)
     */
    @Override
    public String getSecurityLevelsTableOid()
    {
        return "1.3.6.1.4.1.2213.25.1.30.10";
    }

    /**
     * Returns the active security level MIB OID.
     *
     * @return the active security level MIB OID
     */
    @Override
    public String getActiveSecurityLevelOid()
    {
        return "1.3.6.1.4.1.2213.25.1.30.30";
    }

    /**
     * Returns the currently active security level (read-only).
     *
     * @return the currently active security level
     */
    @Override
    public String getActiveSecurityLevelStatusOid()
    {
        return "1.3.6.1.4.1.2213.25.2.50.10";
    }

    /**
     * Returns the minimum security level MIB OID. If there is no minimum security level, returns null.
     *
     * @return the minimum security level MIB OID, if it exists
     */
    @Override
    public String getMinimumSecurityLevelOid()
    {
        // This product has no minimum security level, so callers must handle null.
        return null;
    }

    /**
     * Returns the default security level MIB OID. If there is no default security level, returns null.
     * @return the default security level MIB OID, if it exists
     */
    @Override
    public String getDefaultSecurityLevelOid()
    {
        return "1.3.6.1.4.1.2213.25.1.30.20";
    }

    /**
     * Checks whether client-side user-definable rules are supported.
     *
     * @return true, if client-side user-definable rules are supported
     */
    @Override
    public boolean isUserDefinableRulesSupported()
    {
        // Always true for this product.
        return true;
    }

    @Override
    protected String getProductNonLocalizedName()
    {
        String productNonLocalizedName = super.getProductNonLocalizedName();
        // Under the DT customization, every occurrence of the literal text is replaced. The
        // changed name also changes the underscore form built in getMessageGroup.
        return (ProductCustomization.getCurrentCustomization() == ProductCustomization.Customization.DT) ?
            productNonLocalizedName.replaceAll("F-Secure", "T-TeleSec SDS") :
            productNonLocalizedName;
    }
}
