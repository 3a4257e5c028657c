/*
 * Packs a Statistics object with the fixed upstream reporting key into an array, for serializers
 * to write.
 */
package com.telteno.fspms.statistics.serializer;

import com.telteno.common.lang.AssertUtils;
import com.telteno.fspms.statistics.Statistics;

public final class OrspEnvelope {
    public static Object[] enclose(Statistics statistics) {
        AssertUtils.checkParamIsNotNull(statistics);
        // The key comes first and the statistics second, and OrspJsonSerializer writes them in
        // this order as a two-element JSON array.
        return new Object[] { OrspKey.FSPM_UPSTREAM_REPORTING, statistics };
    }

    private OrspEnvelope() {
    }
}
