/*
 * Base for per-host refreshers. It holds the host id and the JDBC template that subclasses use to
 * read and write that host's rows, and leaves applyChanges to each subclass.
 */
package com.telteno.fspms.filters.status;

import com.telteno.common.lang.AssertUtils;
import com.telteno.fspms.status.PolicyBuilderAdapter;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class AbstractStatusRefresher extends PolicyBuilderAdapter implements StatusRefresher
{
    protected final SimpleJdbcTemplate jdbcTemplate;
    protected final long               hostId;

    protected AbstractStatusRefresher(long hostId, SimpleJdbcTemplate jdbcTemplate)
    {
        AssertUtils.checkParamIsNotNull(jdbcTemplate);
        this.hostId = hostId;
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public abstract void applyChanges();
}
