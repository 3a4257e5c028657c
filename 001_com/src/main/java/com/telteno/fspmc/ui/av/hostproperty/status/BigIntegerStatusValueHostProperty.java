/*
 * Returns the installed product's status value as a BigInteger when its text is an integer.
 * Otherwise it keeps the raw SnmpVar, and a missing value stays null.
 */
package com.telteno.fspmc.ui.av.hostproperty.status;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.util.Oid;
import com.telteno.fspmc.FspmcApi;

import java.math.BigInteger;
import java.util.Map;

public final class BigIntegerStatusValueHostProperty extends StatusValueHostProperty {

    public BigIntegerStatusValueHostProperty(final FspmcApi fspmc, final String name,
                                             final String id, final Map<Oid, Oid> productOidToParam) {
        super(fspmc, name, id, productOidToParam);
    }

    @Override
    protected Object getValueForInstalledProduct(final Host host,
                                                 final Oid installedProductOid) {

        Object value = super.getValueForInstalledProduct(host, installedProductOid);

        if (value == null) {
            return null;
        }

        try {
            // BigInteger accepts signed decimal integers of any size, such as
            // "12345678901234567890", which is too large for a long. Text like "1.5" throws, and
            // the original SnmpVar is returned.
            return new BigInteger(value.toString());
        } catch (NumberFormatException ex) {
            return value;
        }
    }
}
