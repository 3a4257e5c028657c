/*
 * Collects one host's scalar status values keyed by OID, then makes the host's status rows match
 * them. applyChanges registers any unknown OIDs and turns the OID keys into numeric ids through
 * the dictionary. handle then compares the result with the stored rows and deletes, updates or
 * inserts each one.
 */
package com.telteno.fspms.filters.status;

import com.telteno.common.util.FCollections;
import com.telteno.fspms.db.OidDictionary;
import com.telteno.fspms.db.OidToOidIdConverter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class StatusTableRefresher extends AbstractStatusRefresher
{
    private OidDictionary oidDictionary;
    /**
     * Keyed by OID string. A later value for the same OID replaces the earlier one, and long
     * values are kept as decimal text.
     */
    private Map<String, String> status  = new HashMap<String, String>();

    public StatusTableRefresher(long hostId, SimpleJdbcTemplate jdbcTemplate, OidDictionary oidDictionary)
    {
        super(hostId, jdbcTemplate);
        this.oidDictionary = oidDictionary;
    }

    @Override
    public void putLong(String oid, long iValue)
    {
        status.put(oid, Long.toString(iValue));
    }

    @Override
    public void putString(String oid, String sValue)
    {
        status.put(oid, sValue);
    }

    @Override
    public void applyChanges() 
    {
        // This runs before the conversion below, so OIDs first seen in this parse are already
        // registered when their keys are turned into ids.
        oidDictionary.registerNewOidsIfAny(status.keySet());
        handle(hostId, FCollections.convert(status, new OidToOidIdConverter(oidDictionary), FCollections.asIs(String.class)));
    }

    /**
     * Example: stored {1:a, 2:b, 3:c} and new {1:a, 2:x, 4:d} update 2 to x, insert 4 with d,
     * delete 3 and leave 1 alone.
     */
    public void handle(long hostId, Map<Integer, String> newStatus)
    {
    	Map<Integer, String> updatedStatusSettings = new HashMap<Integer, String>();
    	Map<Integer, String> newStatusSettings = new HashMap<Integer, String>();

    	Map<Integer, String> oldStatus = getHostStatus(hostId);
    	for (Map.Entry<Integer, String> entry : newStatus.entrySet()) {
    		String newValue = entry.getValue();

    		if (oldStatus.containsKey(entry.getKey())) {
    			if (!oldStatus.get(entry.getKey()).equals(newValue)) {
    				updatedStatusSettings.put(entry.getKey(), newValue);
    			}
    			// Removing each matched id leaves in oldStatus only the ids missing from the new
    			// status, and those are deleted below.
    			oldStatus.remove(entry.getKey());
    		} else {
    			newStatusSettings.put(entry.getKey(), newValue);
    		}

    	}
    	deleteStatusSettings(hostId, oldStatus.keySet());
    	updateStatusSettings(hostId, updatedStatusSettings);
    	newStatusSettings(hostId, newStatusSettings);
    }

    private Map<Integer, String> getHostStatus(final long hostId) {
		final Map<Integer, String> status = new HashMap<Integer, String>();
		jdbcTemplate
				.getJdbcOperations()
				.query("SELECT oidId, value FROM status WHERE hostId=?",
						new Object[] { hostId }, new RowCallbackHandler() {

							@Override
							public void processRow(ResultSet rs)
									throws SQLException {
								// Rows that share an oidId collapse to the last one read.
								status.put(rs.getInt("oidId"), rs.getString("value"));
							}
						});
		return status;
	}

	private void deleteStatusSettings(long hostId, Set<Integer> oids) {
		List<Object[]> args = new ArrayList<Object[]>();
		for (Integer oid : oids) {
			args.add(new Object[]{hostId, oid});
		}
		jdbcTemplate.batchUpdate("DELETE FROM status WHERE hostId=? AND oidId=?", args);
	}

	private void updateStatusSettings(long hostId, Map<Integer, String> status) {
		List<Object[]> args = new ArrayList<Object[]>();
		for (Map.Entry<Integer, String> entry : status.entrySet()) {
			args.add(new Object[]{entry.getValue(), hostId, entry.getKey()});
		}
		jdbcTemplate.batchUpdate("UPDATE status SET value=? WHERE hostId=? AND oidId=?", args);
	}

	private void newStatusSettings(long hostId, Map<Integer, String> status) {
		List<Object[]> args = new ArrayList<Object[]>();
		for (Map.Entry<Integer, String> entry : status.entrySet()) {
			args.add(new Object[] {hostId, entry.getKey(), entry.getValue()});
		}
		// The placeholder order assumes the columns are hostId, oidId, value.
		jdbcTemplate.batchUpdate("INSERT INTO status VALUES (?, ?, ?)", args);
    }
}
