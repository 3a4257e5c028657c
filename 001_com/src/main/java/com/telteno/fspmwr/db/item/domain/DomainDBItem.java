/*
 * Stores a domain item as a row of the domainhost table by adding database tasks to a list the
 * caller supplies. Each insert task uses an UPDATE keyed on commdir index and item ID as its
 * statement and an INSERT as its alternative, and one parameter array feeds both. When reload is
 * set, the next insert call also queues a statement that sets the in-use column to 0 on every row,
 * so rows written afterwards with in-use 1 can be told apart from stale ones. A delete request
 * adds nothing.
 */
package com.telteno.fspmwr.db.item.domain;

import com.telteno.fspmwr.comm.Commdir;
import com.telteno.fspmwr.comm.item.domain.DomainItem;
import com.telteno.fspmwr.db.item.DBItem;
import com.telteno.fspmwr.db.table.DBTableDomain;
import com.telteno.fspmwr.db.util.DBHelperTask;
import com.telteno.fspmwr.db.util.DBHelperTaskImpl;

import java.util.List;

/**
 * Derived class for DomainItem which adds DBHelper interface for it.
 * 
 */
public class DomainDBItem extends DomainItem implements DBItem {

	public DomainDBItem(int type, Commdir commdir, long id, int left, int right, int depth, int order, long creationTime) {
		super(type, commdir, id, left, right, depth, order, creationTime);
	}

	public DomainDBItem(DomainItem item) {
		this(item.getType(), item.getCommdir(), item.getID(), item.getLeft(), item.getRight(), item.getDepth(),
		    item.getOrder(), item.getCreationTime());
	}

	/**
	 * The mark-all task is queued ahead of the insert, and reload is cleared straight away, so
	 * only the first call after reload is set queues it.
	 */
	public void getInsertTasks(List<DBHelperTask> tasks) {
		if (reload) {
			tasks.add(updateAllTask);
			reload = false;
		}
		tasks.add(new DBHelperTaskInsert());
	}

	public void getDeleteTasks(List<DBHelperTask> tasks) {
	}

	/** Statement for marking all entries as not in use */
	private static final DBHelperTask updateAllTask = new DBHelperTaskImpl(new StringBuilder(32).append("UPDATE ")
	    .append("domainhost").append(" SET ").append(DBTableDomain.COLUMN_INUSE).append(
	        "=0").toString());

	/** Statement for updating entry */
	private static final DBHelperTask task = new DBHelperTaskImpl(new StringBuilder(256).append("UPDATE ").append(
	    "domainhost").append(" SET ").append(DBTableDomain.COLUMN_TYPE).append("=?, ")
	    .append(DBTableDomain.COLUMN_LEFT).append("=?, ").append(DBTableDomain.COLUMN_RIGHT).append("=?, ").append(
	        DBTableDomain.COLUMN_DEPTH).append("=?, ").append(DBTableDomain.COLUMN_ORDER).append("=?, ").append(
	        DBTableDomain.COLUMN_INUSE).append("=1,").append(DBTableDomain.COLUMN_TIME).append("=? WHERE ").append(
	        DBTableDomain.COLUMN_COMMDIRID).append("=? AND ").append(DBTableDomain.COLUMN_ID).append("=?").toString(),
	    new StringBuilder(64).append("INSERT INTO ").append("domainhost").append(
	        " VALUES (?,?,?,?,?,1,?,?,?)").toString());

	private final class DBHelperTaskInsert implements DBHelperTask {

		public String getStatement() {
			return task.getStatement();
		}

		public String getAlternativeStatement() {
			return task.getAlternativeStatement();
		}

		/**
		 * One array serves both statements: the UPDATE takes type, left, right, depth, order,
		 * time, commdir index and ID in that order, and the INSERT's eight placeholders around the
		 * literal in-use 1 take the same order, so the table's column order has to match.
		 */
		public Object[] getStatementParameters() {
			return new Object[] { Integer.valueOf(getType()), Integer.valueOf(getLeft()), Integer.valueOf(getRight()),
			    Integer.valueOf(getDepth()), Integer.valueOf(getOrder()), Long.valueOf(getCreationTime()),
			    Long.valueOf(getCommdir().getCommdirIndex()), Long.valueOf(getID()) };
		}
	}

}
