/*
 * Yes/no column that tells whether a product is installed on a host. The value is true, shown as
 * YES, only when some product OID has status and its mapped value OID holds a non-empty SnmpVar.
 * In every other case it is false, shown as NO, including when no product reports status at all.
 */
package com.telteno.fspmc.ui.av.hostproperty.status;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.util.Oid;
import com.telteno.fspmc.FspmcApi;

import java.util.Map;

public final class InstallationStatusHostProperty extends StatusValueHostProperty {

    public InstallationStatusHostProperty(final FspmcApi fspmc, final String name,
                                          final String id, final Map<Oid, Oid> productOidToValueOid) {
        super(fspmc, name, id, productOidToValueOid);
    }

    @Override
    protected Boolean getValueForInstalledProduct(final Host host,
                                                  final Oid installedProductOid) {
        Object value = super.getValueForInstalledProduct(host, installedProductOid);
        // A product whose own status is present but whose value OID is empty still counts as not
        // installed.
        return value != null;
    }

    @Override
    protected Object getValueForNoInstalledProducts() {
        return Boolean.FALSE;
    }

    @Override
    protected String getVisualValueRepresentationForInstalledProduct(final Host host,
                                                                     final Oid installedProductOid) {

        // The Boolean from getValueForInstalledProduct is never null, so unboxing it here cannot
        // throw.
        return getValueForInstalledProduct(host, installedProductOid) ? YES : NO;
    }

    @Override
    protected String getVisualRepresentationForNoInstalledProducts() {
        return NO;
    }
}
