/*
 * Builds, for each host id, a new pair of status and quarantine refreshers wrapped in one
 * collection. Parse callbacks reach both, and applyChanges writes both.
 */
package com.telteno.fspms.filters.status;

import com.telteno.common.lang.AssertUtils;
import com.telteno.fspms.db.OidDictionary;

import java.util.Arrays;

import javax.sql.DataSource;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class StatusRefresherFactoryImpl implements StatusRefresherFactory
{
    private final SimpleJdbcTemplate jdbcTemplate;
    private OidDictionary oidDictionary;

    public StatusRefresherFactoryImpl(DataSource dataSource, OidDictionary oidDictionary)
    {
        AssertUtils.checkParamIsNotNull(dataSource);
        AssertUtils.checkParamIsNotNull(oidDictionary);
        jdbcTemplate     = new SimpleJdbcTemplate(dataSource);
        this.oidDictionary = oidDictionary;
    }

    @Override
    public StatusRefresher getInstance(long hostId)
    {
        // Each call makes new refreshers, because they hold the values collected for one host. The
        // JDBC template and the OID dictionary are shared by all of them.
        StatusTableRefresher statusTableRefresher = new StatusTableRefresher(hostId, jdbcTemplate, oidDictionary);
        QuarantineTableRefresher quarantineTableRefresher = new QuarantineTableRefresher(hostId, jdbcTemplate);
        // List order means the status refresher gets each callback, and applies its changes,
        // before the quarantine one.
        return new StatusRefresherCollection(Arrays.asList(statusTableRefresher, quarantineTableRefresher));
    }
}
