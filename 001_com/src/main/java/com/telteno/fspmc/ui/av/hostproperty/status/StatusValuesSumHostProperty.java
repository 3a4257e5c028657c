/*
 * Shows, for each product OID in the map, the sum of that product's status counters read from a
 * host as one formatted number. getProductOids exposes the map's keys as the products this
 * property covers. getValueForInstalledProduct adds up the statistic OIDs listed for one product.
 * The display method formats that sum as text.
 */
package com.telteno.fspmc.ui.av.hostproperty.status;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpUnsignedInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.util.Oid;
import com.telteno.fspmc.FspmcApi;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class StatusValuesSumHostProperty extends AbstractStatusInfoHostProperty {

    /**
     * A single shared formatter for the default locale, which groups digits; for example, 1234567
     * becomes "1,234,567" in an English locale.
     */
    private static final NumberFormat FORMAT = NumberFormat.getInstance();

    /**
     * Maps each product OID to the statistic OIDs whose values are summed for that product.
     */
    private final Map<Oid,List<Oid>> oids;

    public StatusValuesSumHostProperty(FspmcApi fspmc, String name, String id, Map<Oid,List<Oid>> oids) {
        super(fspmc, name, id);
        this.oids = oids;
    }

    protected Collection<Oid> getProductOids() {
        return oids.keySet();
    }
    
    /**
     * Adds every listed statistic in order. For example, counters of 3 and 5 give 8, and a product
     * with an empty list gives 0.
     */
    protected Long getValueForInstalledProduct(Host host, final Oid productOid) {
        long result = 0;
        
        for (Oid oid : oids.get(productOid)) {
            result +=  getStatisticValue(host, oid);
        }
        
        return Long.valueOf(result);
    }
    
    /**
     * Signed and unsigned SNMP integers are widened to long. Any other variable type, or an
     * FNumberFormatException while reading, counts as 0, so one bad counter does not stop the sum.
     */
    private long getStatisticValue(Host host, final Oid oid) {
        try {
            SnmpVar value = getStatusValue(host, oid);

            if (value instanceof SnmpInt) {
                return ((SnmpInt) value).getIntValue();
            } else if (value instanceof SnmpUnsignedInt) {
                return ((SnmpUnsignedInt) value).getLongValue();
            } else {
                return 0;
            }

        } catch (FNumberFormatException ex) {
            return 0;
        }
    }

    protected String getVisualValueRepresentationForInstalledProduct(Host host, Oid productOid) {
        Long value = getValueForInstalledProduct(host, productOid);
        return value != null ? FORMAT.format(value) : "";
    }
}
