/*
 * Turns an alert item into the parameterised SQL tasks that store it in the alert table, mark it
 * deleted or mark every alert deleted. The SQL text lives in static tasks built once. Small inner
 * tasks reuse that text and take their parameters from the outer item's getters, so each task
 * reflects the item it was created from. An alert row is keyed by file name, commdir index and
 * item ID, and both the insert and the update tasks pass those three values last.
 */
package com.telteno.fspmwr.db.item.alert;

import com.telteno.common.util.Oid;
import com.telteno.fspmwr.comm.Commdir;
import com.telteno.fspmwr.comm.item.alert.AlertItem;
import com.telteno.fspmwr.db.item.DBItem;
import com.telteno.fspmwr.db.table.DBTableAlert;
import com.telteno.fspmwr.db.util.DBHelper;
import com.telteno.fspmwr.db.util.DBHelperTask;
import com.telteno.fspmwr.db.util.DBHelperTaskImpl;

import java.util.List;

/**
 * 
 * Database implementation of ALERT item.
 * 
 */
public class AlertDBItem extends AlertItem implements DBItem {

    /**
     * Creates an instance of AlertDBItem class.
     *
     * @param commdir Commdir in which the structure of directories is stored.
     * @param ID ID of the alert.
     * @param severity Severity of alert message.
     * @param OID OID of SNMP trap that has invoked the alert.
     * @param number Number of the alert.
     * @param message The message content.
     * @param ack Boolean value showing if the alert has been acknowledged.
     * @param del Indicates if the alert has been deleted.
     * @param count Count of similar alerts.
     * @param creationTime Timestamp of the last modification time.
     */
    public AlertDBItem(Commdir commdir, long ID, int severity, String OID, long number, String[] infectionInfo, String message, boolean ack, boolean del, long count, long creationTime, String host, String user, long filename) {
        // Passes every field to the alert item unchanged; the DB layer adds no state of its own.
        super(commdir, ID, severity, OID, number, infectionInfo, message, ack, del, count, creationTime, host, user, filename);
    }

    /**
     * Builds an item that carries only the row key and the deleted flag. That is enough for the
     * delete task, whose parameters are just the flag, file name, commdir index and ID.
     */
    public AlertDBItem(final Commdir commdir, long ID, final boolean del, long filename) {
        super(commdir, ID, del, filename);
    }

    /**
     * Copies an existing alert field by field, so a parsed item can be given the DB task methods.
     */
    public AlertDBItem(final AlertItem alertItem) {
        this(alertItem.getCommdir(), alertItem.getID(), alertItem.getSeverity(), alertItem.getOID(), alertItem.getNumber(), alertItem.getParams(), alertItem.getMessage(),
                alertItem.getAck(), alertItem.getDel(), alertItem.getCount(), alertItem.getCreationTime(), alertItem.getHost(), alertItem.getUser(), alertItem.getFilename());
    }

    @Override
    public void getInsertTasks(final List<DBHelperTask> tasks) {
        // A new inner task is made per call, so its parameters come from this item when the task
        // runs.
        tasks.add(new DBHelperTaskInsert());
    }

    @Override
    public void getDeleteTasks(final List<DBHelperTask> tasks) {
        tasks.add(new DBHelperTaskUpdateDeleted());
    }

    /**
     * Adds the shared task that sets the deleted flag on every alert row; it has no parameters and
     * no WHERE clause.
     */
    public static void getDeleteAllTasks(final List<DBHelperTask> tasks) {
        tasks.add(taskUpdateAllDeleted);
    }
    /**
     * The first string is an insert with 18 placeholders. The second, returned as the alternative,
     * updates 15 columns keyed by file name, commdir and ID. The parameters are ordered as 15
     * values then those 3 key values, so one array fits both statements, as long as the table's
     * own column order matches it.
     */
    private final static DBHelperTask task = new DBHelperTaskImpl(
            new StringBuilder(64).append("INSERT INTO ").append("alert").append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString(),
            new StringBuilder(256).append("UPDATE ").append("alert").append(" SET ").
            append(DBTableAlert.COLUMN_SEVERITY).append("=?, ").
            append(DBTableAlert.COLUMN_OID).append("=?, ").
            append(DBTableAlert.COLUMN_NUMBER).append("=?, ").
            append(DBTableAlert.COLUMN_MESSAGE).append("=?, ").
            append(DBTableAlert.COLUMN_INFECTION).append("=?, ").
            append(DBTableAlert.COLUMN_INFECTION_NAME).append("=?, ").
            append(DBTableAlert.COLUMN_INFECTION_TYPE).append("=?, ").
            append(DBTableAlert.COLUMN_INFECTION_OBJECT).append("=?, ").
            append(DBTableAlert.COLUMN_INFECTION_ACTION).append("=?, ").
            append(DBTableAlert.COLUMN_ACK).append("=?, ").
            append(DBTableAlert.COLUMN_DEL).append("=?, ").
            append(DBTableAlert.COLUMN_COUNT).append("=?, ").
            append(DBTableAlert.COLUMN_TIME).append("=?, ").
            append(DBTableAlert.COLUMN_HOST).append("=?, ").
            append(DBTableAlert.COLUMN_USER).append("=? WHERE ").
            append(DBTableAlert.COLUMN_FILE_NAME).append("=? AND ").
            append(DBTableAlert.COLUMN_COMMDIRID).append("=? AND ").
            append(DBTableAlert.COLUMN_ID).append("=?").toString());
    /**
     * Sets only the deleted flag on one row, with four parameters: flag, file name, commdir index
     * and ID.
     */
    private final static DBHelperTask taskUpdateDeleted = new DBHelperTaskImpl(
            new StringBuilder(64).append("UPDATE ").append("alert").append(" SET ").append(DBTableAlert.COLUMN_DEL).append("=? WHERE ").append(DBTableAlert.COLUMN_FILE_NAME).
            append("=? AND ").append(DBTableAlert.COLUMN_COMMDIRID).append("=? AND ").append(DBTableAlert.COLUMN_ID).append("=?").toString());
    /**
     * The flag value 1 is written into the SQL, since every row gets the same value.
     */
    private final static DBHelperTask taskUpdateAllDeleted = new DBHelperTaskImpl(
            new StringBuilder(128).append("UPDATE ").append("alert").append(" SET ").append(DBTableAlert.COLUMN_DEL).append("=").append(1).toString());

    /**
     * The class is not static, so it reads the fields of the AlertDBItem that created it.
     */
    private final class DBHelperTaskInsert implements DBHelperTask {

        @Override
        public String getStatement() {
            return task.getStatement();
        }

        @Override
        public String getAlternativeStatement() {
            return task.getAlternativeStatement();
        }

        @Override
        public Object[] getStatementParameters() {
            // Booleans are stored as 1 or 0, and texts are cut to their column sizes. The Oid is
            // stored relative to Oid.TELTENO_OID as a numbered string. The last three values are
            // the key.
            return new Object[]{getSeverity(), new Oid(getOID()).relativeTo(Oid.TELTENO_OID).getNumberedString(), getNumber(), DBHelper.truncate(getMessage(), DBTableAlert.COLUMN_MESSAGE.getSize()),
                        getInfection() ? 1 : 0,
                        DBHelper.truncate(getInfectionName(), DBTableAlert.COLUMN_INFECTION_NAME.getSize()),
                        DBHelper.truncate(getInfectionType(), DBTableAlert.COLUMN_INFECTION_TYPE.getSize()),
                        DBHelper.truncate(getInfectionObject(), DBTableAlert.COLUMN_INFECTION_OBJECT.getSize()),
                        DBHelper.truncate(getInfectionAction(), DBTableAlert.COLUMN_INFECTION_ACTION.getSize()),
                        getAck() ? 1 : 0,
                        getDel() ? 1 : 0,
                        getCount(), getCreationTime(),
                        DBHelper.truncate(getHost(), DBTableAlert.COLUMN_HOST.getSize()),
                        DBHelper.truncate(getUser(), DBTableAlert.COLUMN_USER.getSize()),
                        getFilename(), (long) getCommdir().getCommdirIndex(), getID()};
        }
    }

    private final class DBHelperTaskUpdateDeleted implements DBHelperTask {

        @Override
        public String getStatement() {
            return taskUpdateDeleted.getStatement();
        }

        @Override
        public String getAlternativeStatement() {
            return taskUpdateDeleted.getAlternativeStatement();
        }

        @Override
        public Object[] getStatementParameters() {
            // Same key order as the insert task; an item from the delete constructor gives 1 as
            // the flag.
            return new Object[]{getDel() ? 1 : 0, getFilename(), (long) getCommdir().getCommdirIndex(), getID()};
        }
    }
}
