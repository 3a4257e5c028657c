/*
 * Periodic worker that deletes old rows through the shared DBHelper. Each run first removes alert
 * and status rows older than the retention window. It then removes alert, status, property and
 * domainhost rows whose matching domainhost row has COLUMN_INUSE 0 and is older than that window.
 * The SQL comes from two static MessageFormat templates with the table name filled in, and the
 * cutoff is bound as a parameter.
 */
package com.telteno.fspmwr.db.util;

import com.telteno.common.util.AbstractWorker;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.FSPMWRPropertiesStore;
import com.telteno.fspmwr.db.table.DBTableDomain;

import java.sql.SQLException;
import java.text.MessageFormat;

import org.apache.avalon.framework.logger.LogEnabled;
import org.apache.avalon.framework.logger.Logger;

public class DBCleaner extends AbstractWorker implements LogEnabled {
    /**
     * Read once at class load. The cutoff is the current epoch seconds minus this value, so it
     * shares the time column's unit: with now 1,000,000 and retain 86,400 the cutoff is 913,600.
     */
    private static final long retain = FSPMWRPropertiesStore.getInstance().getIntProperty("fspmwr.db.retain.time");
    protected Logger logger;

    protected DBCleaner(int repeatDelay) {
        super(2, repeatDelay);
    }

    /**
     * work and executeCleaner call the logger without a null check, so it must be set before the
     * first run.
     */
    public void enableLogging(Logger logger) {
        this.logger = logger;
    }

    protected void work() {
        logger.info(ResourceUtils.getResourceString("CleaningStarted"));

        executeCleaner(new DBHelperTaskDeleteOutdated("alert"));
        executeCleaner(new DBHelperTaskDeleteOutdated("status"));

        executeCleaner(new DBHelperTaskDeleteNotInuse("alert"));
        executeCleaner(new DBHelperTaskDeleteNotInuse("status"));
        executeCleaner(new DBHelperTaskDeleteNotInuse("property"));
        // domainhost is cleaned last because the other not-in-use deletes find their rows through
        // the domainhost entries that this step removes.
        executeCleaner(new DBHelperTaskDeleteNotInuse("domainhost"));

        logger.info(ResourceUtils.getResourceString("CleaningDone"));
    }

    /**
     * Failures are logged and swallowed so that one table's error does not stop the remaining
     * deletes.
     */
    private void executeCleaner(DBHelperTask task) {
        try {
            DBHelper.sharedInstance().execute(task);
        } catch (SQLException e) {
            logger.error(ResourceUtils.getResourceString("CleaningError", new Object[] {e.getMessage()}));
        }
    }

    private static final MessageFormat TASK_DELETE_OUTDATED = new MessageFormat(
        new StringBuilder(64)
            .append("DELETE FROM {0} WHERE ")
            .append(DBTableDomain.COLUMN_TIME)
            .append("<?")
            .toString());

    private final class DBHelperTaskDeleteOutdated extends DBHelperTaskImpl {
        private DBHelperTaskDeleteOutdated(String table) {
            // The cutoff is computed when each task is built, so every task uses the time at its
            // own construction.
            super(
                    DBCleaner.TASK_DELETE_OUTDATED.format(new Object[] {table}),
                    new Object[]{Long.valueOf(System.currentTimeMillis() / 1000 - retain)}
            );
        }
    }

    /**
     * Matches rows of {0} that have a domainhost row with equal COLUMN_COMMDIRID and COLUMN_ID,
     * COLUMN_INUSE 0 and COLUMN_TIME before the cutoff. When {0} is domainhost, a row matches
     * against itself.
     */
    private static final MessageFormat TASK_DELETE_NOTINUSE = new MessageFormat(
        new StringBuilder(128)
            .append("DELETE FROM {0} t WHERE EXISTS (SELECT * FROM ")
            .append("domainhost")
            .append(" d WHERE t.")
            .append(DBTableDomain.COLUMN_COMMDIRID)
            .append("=d.")
            .append(DBTableDomain.COLUMN_COMMDIRID)
            .append(" AND t.")
            .append(DBTableDomain.COLUMN_ID)
            .append("=d.")
            .append(DBTableDomain.COLUMN_ID)
            .append(" AND d.")
            .append(DBTableDomain.COLUMN_INUSE)
            .append("=0")
            .append(" AND d.")
            .append(DBTableDomain.COLUMN_TIME)
            .append("<?)")
            .toString());

    private final class DBHelperTaskDeleteNotInuse extends DBHelperTaskImpl {
        private DBHelperTaskDeleteNotInuse(String table) {
            super(
                    DBCleaner.TASK_DELETE_NOTINUSE.format(new Object[] {table}),
                    new Object[]{Long.valueOf(System.currentTimeMillis() / 1000 - retain)}
            );
        }
    }
}
