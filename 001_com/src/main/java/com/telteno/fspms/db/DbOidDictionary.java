/*
 * Keeps an in-memory map from OID string to its id in the oids table. The map is loaded in full on
 * the first lookup and dropped after every registration, so the next lookup reloads it. All access
 * goes through one lock object; registration calls the lookup while already holding that lock,
 * which works because Java monitors are reentrant.
 */
package com.telteno.fspms.db;

import com.telteno.common.lang.AssertUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public final class DbOidDictionary implements OidDictionary {

	private final SimpleJdbcTemplate jdbcTemplate;

	private final Object lock = new Object();

	/**
	 * Null means not loaded yet.
	 */
	private Map<String, Integer> oidsToIdsCache = null;

	public DbOidDictionary(DataSource dataSource) {
		AssertUtils.checkParamIsNotNull(dataSource);
		this.jdbcTemplate = new SimpleJdbcTemplate(dataSource);
	}

	/**
	 * {@inheritDoc}
	 */
	public Integer mapOidToId(String oid) {
		synchronized (lock) {
			validateCache();
			return oidsToIdsCache.get(oid);
		}
	}

	/**
	 * Must be called with lock held.
	 */
	private void validateCache() {
		if (oidsToIdsCache == null) {
			oidsToIdsCache = new HashMap<String, Integer>();
			jdbcTemplate.getJdbcOperations().query("SELECT * FROM oids", new RowCallbackHandler() {
				public void processRow(ResultSet resultSet) throws SQLException {
					oidsToIdsCache.put(resultSet.getString("oid"), resultSet.getInt("id"));
				}
			});
		}
	}

	private void invalidateCache() {
		synchronized (lock) {
			oidsToIdsCache = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */

	public void registerNewOidsIfAny(Collection<String> oids) {
		synchronized (lock) {
			List<Object[]> newOids = new ArrayList<Object[]>();
			Set<String> seen = new HashSet<String>();
			for (String oid : oids) {
				// seen drops duplicates within one call, so [a, a] for an unknown a yields a
				// single insert.
				if (mapOidToId(oid) == null && seen.add(oid)) {
					newOids.add(new Object[] {oid});
				}
			}
			jdbcTemplate.batchUpdate("INSERT INTO oids VALUES (DEFAULT, ?)", newOids);
			// Dropped even when nothing was inserted, forcing a full reload on the next lookup;
			// DEFAULT lets the database assign the new ids.
			invalidateCache();
		}
	}

}
