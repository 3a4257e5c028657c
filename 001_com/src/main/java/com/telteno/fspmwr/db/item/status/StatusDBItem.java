/*
 * Stores a status item in the status table, turning its raw value into a numeric column and a text
 * column before writing. The value is interpreted once, lazily, on the first getValue_I or
 * getValue_S call, according to the item type and MIB metadata; Long.MAX_VALUE in value_i means
 * there is no numeric form, and it is written as SQL null. getInsertTasks queues an INSERT, with
 * an UPDATE as alternative, for the current row (trend index -1) and, when trending is enabled,
 * another one for the time bucket. getDeleteTasks queues removal of the current row for the item's
 * commdir and ID.
 */
package com.telteno.fspmwr.db.item.status;

import com.telteno.fspmwr.comm.Commdir;
import com.telteno.fspmwr.comm.MIBManager;
import com.telteno.fspmwr.comm.item.status.Oid;
import com.telteno.fspmwr.comm.item.status.StatusItem;
import com.telteno.fspmwr.db.DBConstants;
import com.telteno.fspmwr.db.item.DBItem;
import com.telteno.fspmwr.db.table.DBTableStatus;
import com.telteno.fspmwr.db.util.DBHelper;
import com.telteno.fspmwr.db.util.DBHelperTask;
import com.telteno.fspmwr.db.util.DBHelperTaskImpl;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Derived class for StatusItem which adds DBHelper interface for it.
 * 
 */
public class StatusDBItem extends StatusItem implements DBItem {
	/** System property fspmwr.status.trend, default is -1 (no trending) */
	private static final long TREND_INTERVAL = Long.getLong("fspmwr.status.trend", -1L);

	public StatusDBItem(Commdir commdir, long id, int type, Oid oid, Object value, long creationTime) {
		super(commdir, id, type, oid, value, creationTime);
	}

	public StatusDBItem(StatusItem item) {
		this(item.getCommdir(), item.getID(), item.getType(), item.getOid(), item.getValue(), item
		    .getCreationTime());
	}

	/** Long representation for value */
	protected long value_i;
	/** String representation for value */
	protected String value_s;

	/** Shared date format, accessed only while synchronized on it */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat();
	/** Array of possible date patterns */
	private static final String[] datePatterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "MM/dd/yy HH:mm:ss",
	    "yyyy/MM/dd HH:mm" };

	/** Tells us that checkValue has already been executed */
	private boolean checked = false;

	/**
	 * Checks the soundness of value, creates both string and long version of it
	 * (if possible).
	 */
	private void checkValue() {
		// The checked flag is set before conversion starts, so every later call returns the stored
		// fields without parsing again.
		if (checked) {
			return;
		}
		checked = true;

		// A null value gives no numeric form and a null text column.
		if (null == value) {
			value_i = Long.MAX_VALUE;
			value_s = null;
			return;
		}

		String tmpValue = value.toString();

		// generic number
		if (0 == type || 1 == type || 2 == type) {
			// For numeric types, a parsable value goes only into value_i; anything else is kept as
			// text with the sentinel in value_i.
			try {
				value_i = Long.parseLong(tmpValue);
				value_s = null;
			} catch (NumberFormatException e) {
				value_i = Long.MAX_VALUE;
				value_s = tmpValue;
			}
		} else if (MIBManager.sharedInstance().isMibNodeDate(oid.getFullCode())) {
			// date
			try {
				// For a date MIB node holding a number, a positive number is kept as is, while
				// zero or a negative number counts as no date and is kept as text. This branch is
				// tested before types 3 to 5, so those types on a date node also take this path.
				value_i = Long.parseLong(tmpValue);
				value_s = null;
				if (value_i <= 0) {
					value_i = Long.MAX_VALUE;
					value_s = tmpValue;
				}
			} catch (NumberFormatException e) {
				value_i = Long.MAX_VALUE;
				value_s = tmpValue;
			}
		} else if (3 == type || 4 == type || 5 == type) {
			// date
			Date date = null;
			// Only patterns whose length equals the text are tried: 10 characters selects
			// yyyy-MM-dd and 19 selects the full date-time. parse returns null on failure, and the
			// loop stops at the first success.
			for (int i = 0; i < datePatterns.length && null == date; i++) {
				if (datePatterns[i].length() == tmpValue.length()) {
					// applyPattern changes the shared formatter, and SimpleDateFormat is not
					// thread-safe, so applying the pattern and parsing must happen under one lock.
					synchronized (dateFormat) {
						dateFormat.applyPattern(datePatterns[i]);
						date = dateFormat.parse(tmpValue, new ParsePosition(0));
					}
				}
			}
			if (null != date) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// Milliseconds divided by 1000 give seconds since the epoch, and the text column
				// gets the DBConstants format instead of the raw input.
				value_i = cal.getTime().getTime() / 1000L; // unix time
				value_s = DBConstants.formatDate(date);
			} else {
				value_i = Long.MAX_VALUE;
				value_s = tmpValue;
			}
		} else if (7 == type) {
			// choice
			try {
				// value_i holds the choice index, and value_s holds the MIB label for that index
				// when one exists, otherwise the raw text; for example, index 2 with no entry for
				// 2 stores "2".
				int choiceIndex = Integer.parseInt(tmpValue);
				Map choices = MIBManager.sharedInstance().getMibLeafChoices(oid.getFullCode());
				if (null != choices) {
					Object choice = choices.get(Integer.valueOf(choiceIndex));
					if (null != choice) {
						value_s = choice.toString();
					} else {
						value_s = tmpValue;
					}
				} else {
					value_s = tmpValue;
				}
				value_i = choiceIndex;
			} catch (NumberFormatException e) {
				value_i = Long.MAX_VALUE;
				value_s = tmpValue;
			}
		} else {
			// defaults to a string
			try {
				// Other types always keep the raw text, and also keep a numeric copy when the text
				// parses.
				value_i = Long.parseLong(tmpValue);
			} catch (NumberFormatException e) {
				value_i = Long.MAX_VALUE;
			}
			value_s = tmpValue;
		}
	}

	/**
	 * Gets long representation of value
	 * 
	 * @return long
	 */
	protected long getValue_I() {
		checkValue();
		return value_i;
	}

	/**
	 * Gets string representation of value
	 * 
	 * @return String
	 */
	protected String getValue_S() {
		checkValue();
		return value_s;
	}

	public void getInsertTasks(List<DBHelperTask> tasks) {
		// check trending
		if (-1L != TREND_INTERVAL) {
			// The trend index is the creation time divided by the interval, narrowed to int: time
			// 7200 with interval 3600 gives 2, so items in the same interval share one row per
			// trend index, OID, commdir and ID. The row with index -1 is queued after it.
			tasks.add(new DBHelperTaskInsert((int) (creationTime / TREND_INTERVAL)));
		}
		// default
		tasks.add(new DBHelperTaskInsert(-1));
	}

	/**
	 * Removes only rows with trend index -1 for this commdir and ID, so trend rows are kept.
	 */
	public void getDeleteTasks(List<DBHelperTask> tasks) {
		// previous trend
		tasks.add(new DBHelperTaskClean());
	}

	/** Statement for inserting entry, with update as alternative */
	private static final DBHelperTask task1 = new DBHelperTaskImpl(new StringBuilder(128).append("INSERT INTO ")
	    .append("status").append(" VALUES (?,?,?,?,?,?,?,?)").toString(),
	    new StringBuilder(128).append("UPDATE ").append("status").append(" SET ")
	        .append(DBTableStatus.COLUMN_TYPE).append("=?, ").append(DBTableStatus.COLUMN_VALUE_I).append("=?, ")
	        .append(DBTableStatus.COLUMN_VALUE_S).append("=?, ").append(DBTableStatus.COLUMN_TIME).append("=? WHERE ")
	        .append(DBTableStatus.COLUMN_TRENDIDX).append("=? AND ").append(DBTableStatus.COLUMN_OIDID).append("=? AND ")
	        .append(DBTableStatus.COLUMN_COMMDIRID).append("=? AND ").append(DBTableStatus.COLUMN_ID).append("=?")
	        .toString());
	/** Statement for deleting old entries */
	private static final DBHelperTask task2 = new DBHelperTaskImpl(new StringBuilder(128).append("DELETE FROM ").append(
	    "status").append(" WHERE ").append(DBTableStatus.COLUMN_TRENDIDX).append(
	    "=-1 AND ").append(DBTableStatus.COLUMN_COMMDIRID).append("=? AND ").append(DBTableStatus.COLUMN_ID)
	    .append("=?").toString());

	private final class DBHelperTaskInsert implements DBHelperTask {
		private final int trendidx;

		private DBHelperTaskInsert(final int trendidx) {
			this.trendidx = trendidx;
		}

		public String getStatement() {
			return task1.getStatement();
		}

		public String getAlternativeStatement() {
			return task1.getAlternativeStatement();
		}

		/**
		 * The order is type, value_i (null when it holds the sentinel), truncated value_s, time,
		 * trend index, OID index, commdir index and ID. It matches the UPDATE placeholders, and
		 * the INSERT's eight placeholders fix the table's column order to it.
		 */
		public Object[] getStatementParameters() {
			return new Object[] { Integer.valueOf(getType()),
			    (Long.MAX_VALUE == getValue_I() ? null : Long.valueOf(getValue_I())),
			    DBHelper.truncate(getValue_S(), DBTableStatus.COLUMN_VALUE_S.getSize()),
			    Long.valueOf(getCreationTime()), Long.valueOf(trendidx), Long.valueOf(getOidIndex()),
			    Long.valueOf(getCommdir().getCommdirIndex()), Long.valueOf(getID()) };
		}
	}

	private final class DBHelperTaskClean implements DBHelperTask {
		public String getStatement() {
			return task2.getStatement();
		}

		public String getAlternativeStatement() {
			return task2.getAlternativeStatement();
		}

		/**
		 * These fill the commdir and ID placeholders of the DELETE.
		 */
		public Object[] getStatementParameters() {
			return new Object[] { Long.valueOf(getCommdir().getCommdirIndex()), Long.valueOf(getID()) };
		}
	}
}
