/*
 * Collects one host's quarantine entries from quarantine table rows, then makes the stored rows
 * match them. Rows are taken only between a startTable with the quarantine OID and the next
 * endTable, and only if they are long enough to hold the infection name. applyChanges then reads
 * the host's stored rows, deletes those no longer reported and inserts those not yet stored.
 */
package com.telteno.fspms.filters.status;

import com.telteno.common.lang.StringUtils;
import com.telteno.fspms.api.QuarantinedObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class QuarantineTableRefresher extends AbstractStatusRefresher {
	public static final String QUARANTINE_TABLE_OID = "1.3.6.1.4.1.2213.12.2.240.200.100";
	public static final int OBJECT_TYPE_COLUMN = 4;
	public static final int SPYWARE_TYPE_COLUMN = 9;
	public static final int FILE_PATH_COLUMN = 13;
	public static final int INFECTION_NAME_COLUMN = 14;
	/**
	 * Set by startTable only for the quarantine OID and cleared by endTable. A startTable for any
	 * other OID leaves it as it was.
	 */
	private boolean parsingQuarantineTable = false;
	/**
	 * Entries reported by the current parse. Because it is a Set, an entry equal to one already
	 * added is kept once.
	 */
	private Set<QuarantinedObject> quarantine = new HashSet<QuarantinedObject>();

	public QuarantineTableRefresher(long hostId, SimpleJdbcTemplate jdbcTemplate) {
		super(hostId, jdbcTemplate);
	}

	public void startTable(String oid) {
		if (oid.equals(QUARANTINE_TABLE_OID)) {
			parsingQuarantineTable = true;
		}
	}

	public void endTable() {
		parsingQuarantineTable = false;
	}

	/**
	 * A row with an empty infection name or a non-numeric object type raises
	 * IllegalArgumentException. It is caught here, so only that row is dropped and parsing of
	 * later rows goes on.
	 */
	public void putRow(List<String> values) {
		try {
			if (parsingQuarantineTable && isNewQuarantineTable(values)) {
				String infectionName = values.get(INFECTION_NAME_COLUMN);
				checkNotNullOrEmpty(infectionName);
				String filePath = values.get(FILE_PATH_COLUMN);
				// A missing path is stored as empty text, so the later delete can match it;
				// filePath=? never matches a SQL NULL.
				if (filePath == null) {
					filePath = "";
				}

				quarantine.add(new QuarantinedObject(getObjectType(values),
						infectionName, filePath, values.get(SPYWARE_TYPE_COLUMN)));
			}
		} catch (IllegalArgumentException ex) {

		}
	}

	// only rows of the newer table schema reach the infection name column
	private boolean isNewQuarantineTable(List<String> values) {
		// For example, a row of 14 values (indexes 0 to 13) is skipped, while a row of 15 values
		// reaches index 14.
		return values.size() > INFECTION_NAME_COLUMN;
	}

	private void checkNotNullOrEmpty(String value) {
		if (StringUtils.isNullOrEmpty(value))
			throw new IllegalArgumentException();
	}

	private int getObjectType(List<String> values) {
		try {
			return Integer.parseInt(values.get(OBJECT_TYPE_COLUMN));
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	/**
	 * Entries found in both lists are left untouched. Whatever is left in oldQuarantine is no
	 * longer reported and is deleted, and reported entries with no stored match are inserted. For
	 * example, stored {A, B} and reported {B, C} delete A and insert C.
	 */
	public void applyChanges() {
		List<QuarantinedObject> oldQuarantine = getHostQuarantine(hostId);
		List<QuarantinedObject> newQuarantinedFiles = new ArrayList<QuarantinedObject>();
		for (QuarantinedObject quarantinedFile : quarantine) {
			if (oldQuarantine.contains(quarantinedFile)) {
				oldQuarantine.remove(quarantinedFile);
			} else {
				newQuarantinedFiles.add(quarantinedFile);
			}
		}
		deleteQuarantinedEnties(oldQuarantine);
		addQuarantinedEntries(newQuarantinedFiles);
	}

	private List<QuarantinedObject> getHostQuarantine(final long hostId) {
		final List<QuarantinedObject> quarantine = new ArrayList<QuarantinedObject>();
		jdbcTemplate
				.getJdbcOperations()
				.query(
						"SELECT objectType, infectionName, filePath, spywareType  FROM quarantine WHERE hostId=?",
						new Object[] { hostId }, new RowCallbackHandler() {

							public void processRow(ResultSet rs)
									throws SQLException {
								quarantine.add(new QuarantinedObject(rs
										.getInt("objectType"), rs
										.getString("infectionName"), rs
										.getString("filePath"), rs
										.getString("spywareType")));
							}

						});
		return quarantine;
	}

	private void deleteQuarantinedEnties(List<QuarantinedObject> entries) {
		List<Object[]> args = new ArrayList<Object[]>();
		for (QuarantinedObject entry : entries) {
			args.add(new Object[] { hostId, entry.getInfectionName(),
					entry.getFilePath() });
		}
		jdbcTemplate
				.batchUpdate(
						"DELETE FROM quarantine WHERE hostId=? AND infectionName=? AND filePath=?",
						args);
	}

	private void addQuarantinedEntries(List<QuarantinedObject> entries) {
		List<Object[]> args = new ArrayList<Object[]>();
		for (QuarantinedObject entry : entries) {
			args
					.add(new Object[] { hostId, entry.getObjectType(),
							entry.getInfectionName(), entry.getFilePath(),
							entry.getSpywareType() });
		}
		// The placeholder order assumes the table's columns are hostId, objectType, infectionName,
		// filePath, spywareType.
		jdbcTemplate.batchUpdate("INSERT INTO quarantine VALUES (?, ?, ?, ?, ?)", args);
	}
}
