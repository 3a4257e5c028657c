/*
 * On FinishPD requests, reads the body as master.idx content and brings the hosts table in line
 * with it. The current table is loaded into a map and each host from the body is matched against
 * it. Leftover hosts are deleted, changed identities are updated and unknown ids are inserted.
 * Example: table {1:a, 2:b} and body {2:c, 3:d} delete 1, update 2 to c and insert 3.
 */
package com.telteno.fspms.filters;

import com.telteno.common.io.ByteArray;
import com.telteno.common.lang.ClassUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 *  Updates list of known hosts according to the master.idx content committed with FinishPD requests.
 */
public class FinishPolicyDistributionFilter extends AbstractContentFilter {
	private static final Logger logger = LoggerFactory.getLogger(ClassUtils.thisClass());

	public FinishPolicyDistributionFilter(DataSource dataSource) {
		super(dataSource);
	}

	/**
	 * {@inheritDoc}
	 */
	protected boolean isContentFilteringRequired(HttpServletRequest httpServletRequest) {
		return isCommand(httpServletRequest, "FinishPD");
	}

	/**
	 * {@inheritDoc}
	 */
	protected void processRequstData(HttpServletRequest httpServletRequest, ByteArray bytes) {
		try {
			final Map<Long, String> hostTable = getHostTable();
			final List<Object[]> updatedHosts = new ArrayList<Object[]>();
			final List<Object[]> newHosts = new ArrayList<Object[]>();

			MasterIndexContentParser parser = new MasterIndexContentParser(bytes.getBytesCopy());
			for (Long newId : parser.getAvailableHostIds()) {
				String newIdentity = parser.getHostIdentity(newId);
				if (hostTable.containsKey(newId)) {
					if (!hostTable.get(newId).equals(newIdentity)) {
						// Arguments are ordered identity then id to match the UPDATE placeholders.
						updatedHosts.add(new Object[]{newIdentity, newId});
					}
					// Removing matched ids leaves only hosts absent from the body, which are
					// deleted below.
					hostTable.remove(newId);
				} else {
					newHosts.add(new Object[]{newId, newIdentity});
				}
			}
			// Each write is a separate batch; a database error here propagates to the base filter,
			// which logs it.
			deleteHosts(hostTable.keySet());
			updateHosts(updatedHosts);
			newHosts(newHosts);
		} catch (InvalidMasterIndexFormat ex) {
			// A malformed body leaves the table unchanged, since parsing finishes before any
			// write.
			logger.error("Intrcepted master.idx content format is invalid", ex);
		}
	}

	private void deleteHosts(Set<Long> hosts) {
		List<Object[]> args = new ArrayList<Object[]>();
		for (Long id : hosts) {
			args.add(new Object[]{id});
		}
		jdbcTemplate.batchUpdate("DELETE FROM hosts WHERE id=?", args);
	}

	private void updateHosts(List<Object[]> updatedHosts) {
		jdbcTemplate.batchUpdate("UPDATE hosts SET identity=? WHERE id=?", updatedHosts);
	}

	private void newHosts(List<Object[]> newHosts) {
		jdbcTemplate.batchUpdate("INSERT INTO hosts (id, identity) VALUES (?, ?)", newHosts);
	}

	private Map<Long, String> getHostTable() {
		final Map<Long, String> hostTable = new HashMap<Long, String>();
		jdbcTemplate.getJdbcOperations().query("SELECT id, identity FROM hosts", new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				hostTable.put(rs.getLong("id"), rs.getString("identity"));
			}
		});
		return hostTable;
	}
}
