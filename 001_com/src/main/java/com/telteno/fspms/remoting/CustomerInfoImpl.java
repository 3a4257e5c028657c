/*
 * Stores and reads a single customer id in the metainfo row named "fspms.customer.id".
 */
package com.telteno.fspms.remoting;

import com.telteno.fspms.api.CustomerInfo;

import javax.sql.DataSource;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public final class CustomerInfoImpl implements CustomerInfo {
    private final String ANONYMOUS_CUSTOMER_ID = "anonymous";
    private final SimpleJdbcTemplate jdbcTemplate;

    public CustomerInfoImpl(DataSource dataSource) {
        jdbcTemplate = new SimpleJdbcTemplate(dataSource);
    }

    /**
     * A blank id is saved as "anonymous", which getCustomerId turns back into "". A null argument
     * throws at trim. The UPDATE changes an existing row only and inserts none.
     */
    public void registerCustomerId(String customerId) {
        if (customerId.trim().isEmpty()) {
            customerId = ANONYMOUS_CUSTOMER_ID;
        }

        jdbcTemplate.update("UPDATE metainfo SET value=? WHERE name=?", customerId, "fspms.customer.id");
    }

    public String getCustomerId() {
        String customerId = jdbcTemplate.queryForObject("SELECT value FROM metainfo WHERE name=?",
                String.class,
                "fspms.customer.id");

        return customerId.equals(ANONYMOUS_CUSTOMER_ID) ? "" : customerId;
    }
}
