/*
 * Status value column that shows the "notInstalled" resource text instead of NA when no product
 * reports status. All other values and their rendering come unchanged from
 * StatusValueHostProperty.
 */
package com.telteno.fspmc.ui.av.hostproperty.status;

import com.telteno.common.util.Oid;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.util.Map;

public class InstalledVersionHostProperty extends StatusValueHostProperty {

    public InstalledVersionHostProperty(final FspmcApi fspmc, final String name,
                                        final String id, final Map<Oid, Oid> productOidToValueOid) {
        super(fspmc, name, id, productOidToValueOid);
    }

    @Override
    protected String getVisualRepresentationForNoInstalledProducts() {
        return ResourceUtils.getResourceString("notInstalled");
    }
}
