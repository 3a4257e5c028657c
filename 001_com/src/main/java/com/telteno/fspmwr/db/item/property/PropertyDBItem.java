/*
 * Stores a property item as a row of the property table. Each getInsertTasks call queues exactly
 * one task, whose statement is an UPDATE keyed on commdir index and item ID and whose alternative
 * is a ten-placeholder INSERT; getDeleteTasks queues nothing. The task is an inner class, so its
 * parameters are read from the item's fields at the moment they are requested, not when the task
 * is queued.
 */
package com.telteno.fspmwr.db.item.property;

import com.telteno.fspmwr.comm.Commdir;
import com.telteno.fspmwr.comm.item.property.PropertyItem;
import com.telteno.fspmwr.db.item.DBItem;
import com.telteno.fspmwr.db.table.DBTableProperty;
import com.telteno.fspmwr.db.util.DBHelper;
import com.telteno.fspmwr.db.util.DBHelperTask;
import com.telteno.fspmwr.db.util.DBHelperTaskImpl;

import java.util.List;

/**
 * Derived class for PropertyItem which adds DBHelper interface for it.
 * 
 */
public class PropertyDBItem extends PropertyItem implements DBItem {
	public PropertyDBItem(int type, Commdir commdir, long id, String label, int osid, String osname, String osversion,
	    String alias, String comment, long creationTime) {
		super(type, commdir, id, label, osid, osname, osversion, alias, comment, creationTime);
	}

	/**
	 * Copies every field of a plain PropertyItem, so a parsed item can be stored through the
	 * database tasks.
	 */
	public PropertyDBItem(PropertyItem item) {
		this(item.getType(), item.getCommdir(), item.getID(), item.getLabel(), item.getOSID(), item.getOSName(), item
		    .getOSVersion(), item.getAlias(), item.getComment(), item.getCreationTime());
	}

	public void getInsertTasks(List tasks) {
		tasks.add(new DBHelperTaskInsert());
	}

	public void getDeleteTasks(List tasks) {
	}

	/** Statement for updating entry */
	private static final DBHelperTask task = new DBHelperTaskImpl(new StringBuilder(256).append("UPDATE ").append(
	    "property").append(" SET ").append(DBTableProperty.COLUMN_TYPE).append(
	    "=?, ").append(DBTableProperty.COLUMN_LABEL).append("=?, ").append(DBTableProperty.COLUMN_OSID)
	    .append("=?, ").append(DBTableProperty.COLUMN_OSNAME).append("=?, ").append(
	        DBTableProperty.COLUMN_OSVERSION).append("=?, ").append(DBTableProperty.COLUMN_ALIAS).append("=?, ")
	    .append(DBTableProperty.COLUMN_COMMENT).append("=?, ").append(DBTableProperty.COLUMN_TIME).append("=? WHERE ")
	    .append(DBTableProperty.COLUMN_COMMDIRID).append("=? AND ").append(DBTableProperty.COLUMN_ID).append("=?")
	    .toString(), new StringBuilder(128).append("INSERT INTO ").append("property")
	    .append(" VALUES (?,?,?,?,?,?,?,?,?,?)").toString());

	private final class DBHelperTaskInsert implements DBHelperTask {

		public String getStatement() {
			return task.getStatement();
		}

		public String getAlternativeStatement() {
			return task.getAlternativeStatement();
		}

		/**
		 * Each string field is cut by DBHelper.truncate to the size declared for its column. The
		 * array order is type, label, OS id, OS name, OS version, alias, comment, time, commdir
		 * index, ID. It matches the UPDATE placeholders, and because the same array fills the
		 * INSERT's ten placeholders, the table's column order is fixed to it.
		 */
		public Object[] getStatementParameters() {
			return new Object[] { Integer.valueOf(getType()),
			    DBHelper.truncate(getLabel(), DBTableProperty.COLUMN_LABEL.getSize()), Integer.valueOf(getOSID()),
			    DBHelper.truncate(getOSName(), DBTableProperty.COLUMN_OSNAME.getSize()),
			    DBHelper.truncate(getOSVersion(), DBTableProperty.COLUMN_OSVERSION.getSize()),
			    DBHelper.truncate(getAlias(), DBTableProperty.COLUMN_ALIAS.getSize()),
			    DBHelper.truncate(getComment(), DBTableProperty.COLUMN_COMMENT.getSize()),
			    Long.valueOf(getCreationTime()), Long.valueOf(getCommdir().getCommdirIndex()),
			    Long.valueOf(getID()) };
		}
	}

}
