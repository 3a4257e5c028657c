/*
 * Shows, for each product OID, a fixed string from a map instead of anything read from the host.
 * The value and its display text come from two separate maps keyed by product OID. The set of
 * products covered is taken from the display-text map.
 */
package com.telteno.fspmc.ui.av.hostproperty.status;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.Oid;
import com.telteno.fspmc.FspmcApi;

import java.util.Collection;
import java.util.Map;

public class StringValueHostProperty extends AbstractStatusInfoHostProperty {

    /**
     * The constructor rejects null for both maps through AssertUtils. The maps' contents are not
     * checked against each other.
     */
    private final Map<Oid,String> productOidToKey;
    private final Map<Oid,String> productOidToValue;

    public StringValueHostProperty(FspmcApi fspmc, String name, String id, Map<Oid,String> productOidToKey, Map<Oid,String> productOidToValue) {
        super(fspmc, name, id);
        AssertUtils.checkParamIsNotNull(productOidToKey);
        AssertUtils.checkParamIsNotNull(productOidToValue);
        this.productOidToKey = productOidToKey;
        this.productOidToValue = productOidToValue;
    }

    /**
     * Declared final, so subclasses cannot change which products are covered. A product that has a
     * key entry but no display-text entry is not listed.
     */
    protected final Collection<Oid> getProductOids() {
        return productOidToValue.keySet();
    }

    /**
     * The host is ignored. This returns null when the key map has no entry for the product.
     */
    protected Object getValueForInstalledProduct(Host host, Oid productOid) {
        return productOidToKey.get(productOid);
    }

    protected String getVisualValueRepresentationForInstalledProduct(Host host, Oid productOid) {
        return productOidToValue.get(productOid);
    }
}
