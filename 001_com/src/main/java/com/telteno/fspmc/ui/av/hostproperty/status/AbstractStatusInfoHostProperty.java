/*
 * Base for host columns read from status data that belongs to one of several products. getValue
 * and getVisualValueRepresentation first find the installed product: the first OID from
 * getProductOids whose status is present and non-empty. They then dispatch to the
 * installed-product hooks or the no-product hooks that subclasses supply. Protected helpers read a
 * status as a non-empty SnmpVar, parse it as an int, and render it through the MIB leaf for the
 * host's domain MIB version.
 */
package com.telteno.fspmc.ui.av.hostproperty.status;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.Oid;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.hostproperty.AbstractHostProperty;

import java.util.Collection;

public abstract class AbstractStatusInfoHostProperty extends AbstractHostProperty {

    protected AbstractStatusInfoHostProperty(final FspmcApi fspmc, final String name, final String id) {
        super(fspmc, name, id);
    }

    /**
     * Do not override - use getValueForInstalledProduct() or getValueForNoInstalledProducts()
     */
    @Override
    public final Object getValue(final Host host) {

        Oid productOid = getInstalledProductOid(host);
        if (productOid == null) {
            return getValueForNoInstalledProducts();
        } else {
            return getValueForInstalledProduct(host, productOid);
        }
    }

    /**
     * Do not override - use getVisualValueRepresentationForInstalledProduct() or getVisualRepresentationForNoInstalledProducts()
     */
    @Override
    public final String getVisualValueRepresentation(final Host host) {

        Oid productOid = getInstalledProductOid(host);
        if (productOid == null) {
            return getVisualRepresentationForNoInstalledProducts();
        } else {
            return getVisualValueRepresentationForInstalledProduct(host, productOid);
        }
    }

    private Oid getInstalledProductOid(final Host host) {

        // Products are tried in the iteration order of getProductOids, so that order decides which
        // product is used when several report status.
        for (Oid product : getProductOids()) {
            if (isStatusNotEmpty(host, product)) {
                return product;
            }
        }

        return null;
    }

    protected abstract Collection<Oid> getProductOids();

    protected abstract Object getValueForInstalledProduct(final Host host, final Oid installedProductOid);

    protected Object getValueForNoInstalledProducts() {
        return null;
    }

    protected String getVisualValueRepresentationForInstalledProduct(final Host host,
            final Oid installedProductOid) {

        final Object value = getValueForInstalledProduct(host, installedProductOid);

        // A missing value renders as an empty string here, while a host with no installed product
        // renders as NA.
        return value != null ? value.toString() : "";
    }

    protected String getVisualRepresentationForNoInstalledProducts() {
        return NA;
    }

    /**
     * Returns the status only when it is an SnmpVar whose value string is non-null and non-empty.
     * Any other status type, or an empty value, gives null.
     */
    protected final SnmpVar getStatusValue(final Host host, final Oid oid) {

        ExtendedVar statusVar = fspmc.getStatusManagerPrv().getStatus(host, oid.getNumberedString());

        if (statusVar instanceof SnmpVar) {
            SnmpVar statusValue = (SnmpVar) statusVar;

            if (!StringUtils.isNullOrEmpty(statusValue.getValue())) {
                return statusValue;
            }
        }

        return null;
    }

    protected final int getIntStatusValue(final Host host, final Oid oid) throws FNumberFormatException {

        SnmpVar statusValue = getStatusValue(host, oid);
        if (statusValue == null) {
            // A missing status raises the same exception as unparsable text, so callers handle
            // both cases in one catch block.
            throw new FNumberFormatException("null");
        }

        return IntegerUtils.parseInt(statusValue.getValue());
    }

    protected final boolean isStatusNotEmpty(final Host host, final Oid oid) {

        final ExtendedVar statusVar = fspmc.getStatusManagerPrv().getStatus(host, oid.getNumberedString());

        // This uses ExtendedVar.isEmpty, so it also accepts statuses that are not SnmpVar, such as
        // tables, unlike getStatusValue.
        return statusVar != null && !statusVar.isEmpty();
    }

    protected final String getStatusValueVisualRepresentation(final Host host, final Oid oid) {

        return getStatusValueVisualRepresentation(host, oid, getStatusValue(host, oid));
    }

    protected final String getStatusValueVisualRepresentation(final Host host, final Oid oid,
            final SnmpVar statusValue) {

        // The MIB and its node are looked up at the MIB version of the host's domain, so the
        // rendering follows the definitions that host uses.
        MIB mib = fspmc.getMibManagerPrv().getMib(oid.getNumberedString());
        if (mib != null) {
            int mibVersion = fspmc.getStatusManagerPrv().getDomainMibVersion(mib, host);
            MIBNode mibNode = mib.getNode(oid.getNumberedString(), mibVersion);
            if (mibNode instanceof MIBLeaf) {
                MIBLeaf mibLeaf = (MIBLeaf) mibNode;
                return fspmc.getStatusManagerPrv().getValueVisualRepresentation(
                        mibLeaf, statusValue);
            }
        }

        // If no MIB is found or the node is not a leaf, the raw SnmpVar text is used, or "" when
        // the value is null.
        return statusValue != null ? statusValue.toString() : "";
    }
}
