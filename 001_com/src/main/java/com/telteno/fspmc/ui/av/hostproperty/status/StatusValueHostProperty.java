/*
 * Generic status column in which each product OID maps to a value OID. For the first product with
 * non-empty status, the value is the SnmpVar read from its mapped value OID. Rendering uses the
 * MIB-based representation for an SnmpVar, toString for other non-null values that subclasses
 * return, and UNKNOWN when there is no value. getProductOids is final, so subclasses change only
 * how the value is read and shown.
 */
package com.telteno.fspmc.ui.av.hostproperty.status;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.Oid;
import com.telteno.fspmc.FspmcApi;

import java.util.Collection;
import java.util.Map;

public class StatusValueHostProperty extends AbstractStatusInfoHostProperty {

    private final Map<Oid, Oid> productOidToValueOid;

    public StatusValueHostProperty(final FspmcApi fspmc, final String name, final String id,
                                   final Map<Oid, Oid> productOidToValueOid) {
        super(fspmc, name, id);
        AssertUtils.checkParamIsNotNull(productOidToValueOid);

        this.productOidToValueOid = productOidToValueOid;
    }

    @Override
    protected final Collection<Oid> getProductOids() {
        return productOidToValueOid.keySet();
    }

    protected final Oid getValueOid(final Oid productOid) {
        return productOidToValueOid.get(productOid);
    }

    @Override
    protected Object getValueForInstalledProduct(final Host host, final Oid installedProductOid) {

        // getStatusValue already gives a non-empty SnmpVar or null, so the result is either that
        // SnmpVar or null.
        Object value = getStatusValue(host, getValueOid(installedProductOid));
        if (value instanceof SnmpVar) {
            return value;
        } else {
            return null;
        }
    }

    @Override
    protected String getVisualValueRepresentationForInstalledProduct(final Host host,
                                                                     final Oid installedProductOid) {

        final Object value = getValueForInstalledProduct(host, installedProductOid);

        // Subclass overrides of getValueForInstalledProduct feed this method, so a BigInteger from
        // BigIntegerStatusValueHostProperty takes the toString branch.
        if (value instanceof SnmpVar) {
            return getStatusValueVisualRepresentation(host, getValueOid(installedProductOid), (SnmpVar) value);
        } else if (value != null) {
            return value.toString();
        } else {
            // The product has status but its value OID is empty, which differs from the NA shown
            // when no product has status.
            return UNKNOWN;
        }
    }
}
