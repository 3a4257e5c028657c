/*
 * Shows how many whole hours lie between two integer status times for the first product with
 * status. The value is the minuend OID's value minus the subtrahend OID's value, divided by 3600.
 * A missing or unparsable time gives null and UNKNOWN. Zero or negative hours show
 * "lessThanOneHour", and positive hours show "moreThanOneHour" with the count.
 */
package com.telteno.fspmc.ui.av.hostproperty.status;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.util.Oid;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.util.Collection;
import java.util.Map;

/**
 * Calculates difference between two status data times in hours
 */
public final class StatusTimesDeltaHostProperty extends AbstractStatusInfoHostProperty {

    /**
     * Maps each product OID to the pair of time OIDs whose difference is shown. The keys also
     * serve as the product list.
     */
    private final Map<Oid, DeltaDefinition> oids;

    public StatusTimesDeltaHostProperty(final FspmcApi fspmc, final String name,
                                        final String id, final Map<Oid, DeltaDefinition> oids) {
        super(fspmc, name, id);

        this.oids = oids;
    }

    @Override
    protected Collection<Oid> getProductOids() {
        return oids.keySet();
    }

    @Override
    protected Integer getValueForInstalledProduct(final Host host,
                                                  final Oid installedProductOid) {

        try {

            DeltaDefinition deltaDef = oids.get(installedProductOid);

            // If either time is missing or not an integer, an exception is thrown and the result
            // is null.
            final int minuend = getIntStatusValue(host, deltaDef.getMinuendOid());
            final int subtrahend = getIntStatusValue(host, deltaDef.getSubtrahendOid());
            final int delta = minuend - subtrahend;

            // Integer division truncates toward zero. For example, 7199 s gives 1, -3599 s gives
            // 0, and -7200 s gives -2, both of which show as less than one hour.
            return delta / 3600; // convert to hours

        } catch (FNumberFormatException ex) {
            return null;
        }
    }

    @Override
    protected String getVisualValueRepresentationForInstalledProduct(final Host host,
                                                                     final Oid installedProductOid) {

        final Integer hours = getValueForInstalledProduct(host, installedProductOid);

        if (hours == null) {
            return UNKNOWN;
        } else if (hours <= 0) {
            return ResourceUtils.getResourceString("lessThanOneHour");
        } else {
            return ResourceUtils.getResourceString("moreThanOneHour", new Object[] { hours });
        }
    }

    /**
     * A non-null pair of OIDs. The result is the status at minuendOid minus the status at
     * subtrahendOid.
     */
    public static final class DeltaDefinition {

        private final Oid minuendOid;
        private final Oid subtrahendOid;

        public DeltaDefinition(final Oid minuendOid, final Oid subtrahendOid) {
            AssertUtils.checkParamIsNotNull(minuendOid);
            AssertUtils.checkParamIsNotNull(subtrahendOid);

            this.minuendOid = minuendOid;
            this.subtrahendOid = subtrahendOid;
        }

        public Oid getMinuendOid() {
            return minuendOid;
        }

        public Oid getSubtrahendOid() {
            return subtrahendOid;
        }
    }
}
