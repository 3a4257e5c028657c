/*
 * Process-wide database access point: a pooled JDBC data source plus methods that run update
 * tasks, run queries and report version and usage figures. init must succeed first. It builds the
 * pool, creates the schema on an empty database, writes the version rows, loads the OID dictionary
 * and starts the periodic cleaner. Each update or query method borrows a connection, turns
 * autocommit off, binds task parameters by position, and then commits and returns the connection
 * in finally. Counters and timestamps shared by these methods feed getDBLastModificationTime and
 * dumpStatistics.
 */
package com.telteno.fspmwr.db.util;

import com.telteno.common.Version;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.FSPMWRPropertiesStore;
import com.telteno.fspmwr.FSPMWRVersion;
import com.telteno.fspmwr.comm.item.status.Oid;
import com.telteno.fspmwr.comm.item.status.OidDictionary;
import com.telteno.fspmwr.comm.item.status.OidDictionaryInterface;
import com.telteno.fspmwr.db.DBConstants;
import com.telteno.fspmwr.db.procedure.*;
import com.telteno.fspmwr.db.table.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.avalon.framework.logger.LogEnabled;
import org.apache.avalon.framework.logger.Logger;
import org.apache.commons.dbcp.BasicDataSource;

public class DBHelper implements LogEnabled, DBHelperInterface {
    private BasicDataSource db;
    private Logger logger;
    /**
     * Single instance created at class load. Its monitor also guards init and isReady.
     */
    private static final DBHelper sharedInstance = new DBHelper();
    private Version firebirdDbVersion;
    private Version drvVersion;
    private OidDictionaryInterface oidDictionary;

    public static DBHelper sharedInstance() {
        return sharedInstance;
    }

    public static String truncate(String str, int length) {
        return truncate(str, length, true);
    }

    /**
     * Cuts str to at most length characters: ("abcdef", 3) gives "abc", and ("ab", 3) returns "ab"
     * unchanged. Null or empty input, or length 0, gives null when setnull is true and an empty
     * string otherwise. A negative length with non-empty input makes substring throw.
     */
    public static String truncate(String str, int length, boolean setnull) {
        if ((null == str) || (0 == length) || (0 == str.length()))
            return (setnull ? null : "");
        if (str.length() < length)
            return str;
        return str.substring(0, length);
    }

    /**
     * Setup runs only while no pool exists. Because isReady locks the same monitor, threads asking
     * for readiness wait until setup ends.
     */
    public void init() throws SQLException {
        synchronized (sharedInstance) {
            if (!isReady()) {
                try {
                    // db is assigned before the schema and version steps because those steps
                    // borrow connections through getConnection.
                    db = new BasicDataSource();
                    db.setDriverClassName("org.firebirdsql.jdbc.FBDriver");
                    db.setUsername(DBConstants.DB_USER);
                    db.setPassword(DBConstants.DB_PASS);
                    db.setUrl(FSPMWRPropertiesStore.getInstance().getProperty("fspmwr.db.url"));
                    // The schema and version setup steps rely on this default autocommit. The task
                    // methods switch autocommit off on the connections they borrow.
                    db.setDefaultAutoCommit(true);
                    db.setInitialSize(4);
                    db.setMinIdle(4);
                    db.setMaxActive(32);
                    db.setMaxIdle(8);
                    db.setPoolPreparedStatements(true);
                    db.setMaxOpenPreparedStatements(64);
                    db.setTestOnBorrow(false);
                    db.setTestOnReturn(false);
                    db.setTestWhileIdle(false);
                    // Order matters: the version rows are updated only after the schema exists,
                    // and the OID dictionary is given this helper only after the pool and schema
                    // are ready.
                    createSchemaIfMissing();
                    updatePmwrVersion();
                    updateDbVersion();
                    oidDictionary = new OidDictionary(Arrays.asList(Oid.values()), this);
                } catch (SQLException e) {
                    // On failure the pool is closed and db is reset to null, so isReady stays
                    // false and a later init starts over. The thrown exception carries the
                    // database URL as its message and the original error as its next exception.
                    try {
                        db.close();
                    } catch (SQLException ignored) {
                    }
                    db = null;
                    SQLException ex = new SQLException(FSPMWRPropertiesStore.getInstance().getProperty("fspmwr.db.url"));
                    ex.setNextException(e);
                    throw ex;
                }
                // The cleaner starts only after setup has succeeded and receives the logger held
                // at this moment, so enableLogging should precede init.
                DBCleaner dbCleaner = new DBCleaner(FSPMWRPropertiesStore.getInstance().getIntProperty("fspmwr.db.CleaningPeriod"));
                dbCleaner.enableLogging(logger);
                dbCleaner.start();
            }
        }
    }

    public boolean isReady() {
        boolean ready;
        synchronized (sharedInstance) {
            ready = null != db;
        }
        return ready;
    }

    public void enableLogging(Logger logger) {
        this.logger = logger;
    }

    public long getDBTime() {
        // Fixed two-hour offset from the local clock
        return System.currentTimeMillis() + 7200000L;
    }

    public OidDictionaryInterface getOidDictionary() {
        return oidDictionary;
    }

    private Connection getConnection() throws SQLException {
        return db.getConnection();
    }

    /**
     * Runs a batch of tasks on one connection in one transaction. When consecutive tasks share the
     * same statement text, the prepared statement is reused and only the parameters are rebound:
     * tasks A, A, B prepare A once and B once. Per-task errors are logged and skipped. Every task
     * must return a non-null parameter array, and a list element that is not a DBHelperTask throws
     * ClassCastException.
     */
    public void execute(List tasks) throws SQLException {
        // An empty list returns before any connection is taken and changes no counter or
        // timestamp.
        if (tasks.isEmpty()) {
            return;
        }
        Connection conn = null;
        PreparedStatement statement = null;
        PreparedStatement altStmt = null;
        String prevStmtString = null;
        String prevAltStmtString = null;
        try {
            conn = getConnection();
            conn.setReadOnly(false);
            conn.setAutoCommit(false);

            for (int i = 0, size=tasks.size(); i < size; i++) {
                DBHelperTask task = (DBHelperTask) tasks.get(i);
                final Object[] stmtParams=task.getStatementParameters();
                final String stmtString=task.getStatement();
                final String altStmtString=task.getAlternativeStatement();

                boolean useAltStatement=false;

                // Initialising or reinitialising the statement:

                if ((null==prevStmtString)||(!prevStmtString.equals(stmtString))) {
                    // The previous statement is closed first, so at most one main prepared
                    // statement is open on this connection.
                    closeSilently(statement);
                    try {
                        statement = conn.prepareStatement(stmtString, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                        prevStmtString=stmtString;
                    } catch (SQLException e) {
                        // When preparation fails, the task is skipped entirely: useAltStatement
                        // stays false, so its alternative is not tried either.
                        logger.warn("Error occurred when creating a statement.", e);
                        closeSilently(statement);
                        statement=null;
                        prevStmtString=null;
                    }
                }

                // Executing the statement:

                if (null!=statement) {
                    try {
                        for (int j = 0; j < stmtParams.length; j++) {
                            statement.setObject(j + 1, stmtParams[j]);
                        }
                        // An update that affects no row returns 0, which marks the task for its
                        // alternative statement.
                        useAltStatement=(0==statement.executeUpdate());
                    } catch (SQLException e) {
                        // An execution error also marks the task for its alternative. Closing the
                        // statement and clearing its cached text makes the next task prepare
                        // afresh, even with the same text.
                        logger.warn("Error occurred when executing a statement.", e);
                        closeSilently(statement);
                        statement = null;
                        prevStmtString = null;
                        useAltStatement=true;
                    }
                }

                // If alt statement specified, initialising and executing it:

                if ((useAltStatement)&&(null!=altStmtString)) {
                    // The alternative statement is cached separately in the same way. It is bound
                    // with the main statement's parameters in the same positions, so both
                    // statements must take matching placeholders.
                    if ((null==prevAltStmtString)||(!prevAltStmtString.equals(altStmtString))) {
                        closeSilently(altStmt);
                        try {
                            altStmt = conn.prepareStatement(altStmtString, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                            prevAltStmtString=altStmtString;
                        } catch (SQLException e) {
                            logger.warn("Error occurred when creating an alternative statement.", e);
                            closeSilently(altStmt);
                            altStmt=null;
                            prevAltStmtString=null;
                        }
                    }
                    if (null!=altStmt) {
                        try {
                            for (int j = 0; j < stmtParams.length; j++) {
                                altStmt.setObject(j + 1, stmtParams[j]);
                            }
                            altStmt.executeUpdate();
                        } catch (SQLException e) {
                            logger.warn("Error occurred when executing an alternative statement.", e);
                            closeSilently(altStmt);
                            altStmt = null;
                            prevAltStmtString = null;
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // Only errors outside the per-task handlers reach this point, that is, failures
            // getting or configuring the connection. They are counted, logged and rethrown.
            ++errors;
            logger.warn(ResourceUtils.getResourceString("ConnectionException", new Object[]{e}));
            throw e;
        } finally {
            // Cleanup always commits whatever tasks succeeded, even after an error. It counts the
            // call as one insertion, whatever the number of tasks or the outcome.
            closeSilently(statement);
            closeSilently(altStmt);
            commitSilently(conn);
            closeSilently(conn);
            ++insertions;
            lastInsertTime = System.currentTimeMillis();
        }
    }

    /**
     * Runs one task in its own transaction. Any failure is logged, counted as an error and
     * rethrown. finally still commits, returns the connection and counts an insertion, so a failed
     * call raises both counters.
     */
    public void execute(DBHelperTask task) throws SQLException {
        Connection conn = null;
        PreparedStatement statement = null;
        try {
            conn = getConnection();
            conn.setReadOnly(false);
            conn.setAutoCommit(false);
            Object[] params = task.getStatementParameters();
            statement = conn.prepareStatement(task.getStatement(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            for (int j = 0; j < params.length; j++) {
                statement.setObject(j + 1, params[j]);
            }
            statement.executeUpdate();
        } catch (SQLException e) {
            logger.warn(ResourceUtils.getResourceString("ConnectionException", new Object[]{e}));
            ++errors;
            throw e;
        } finally {
            closeSilently(statement);
            commitSilently(conn);
            closeSilently(conn);
            ++insertions;
            lastInsertTime = System.currentTimeMillis();
        }
    }

    /**
     * Runs a query task and flattens the result row by row: two rows of three columns give six
     * strings, first row first. Callers must know the column count to regroup them, and SQL NULL
     * values come back as null entries.
     */
    public List<String> select(DBHelperTask task) throws SQLException {
        List<String> resultList = new ArrayList<String>();
        Object[] prms = null;
        int columns;
        ResultSet resultSet = null;
        Connection conn = null;
        PreparedStatement statement = null;
        try {
            conn = getConnection();
            conn.setReadOnly(false);
            conn.setAutoCommit(false);
            prms = task.getStatementParameters();
            statement = conn.prepareStatement(task.getStatement(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            for (int j = 0; j < prms.length; j++) {
                statement.setObject(j + 1, prms[j]);
            }
            resultSet = statement.executeQuery();
            columns = resultSet.getMetaData().getColumnCount();
            while (resultSet.next()) {
                for (int i = 1; i <= columns; i++) {
                    resultList.add(resultSet.getString(i));
                }
            }
        }
        catch (SQLException e) {
            ++errors;
            logger.warn(ResourceUtils.getResourceString("ConnectionException", new Object[]{e}));
            throw e;
        } finally {
            closeSilently(resultSet);
            closeSilently(statement);
            commitSilently(conn);
            closeSilently(conn);
            lastQueryTime = System.currentTimeMillis();
        }
        // queries is counted only when the query succeeded, whereas lastQueryTime is set in
        // finally on every call.
        ++queries;
        return resultList;
    }

    /**
     * Taken when the shared instance is built, this marks the start of the statistics window. Both
     * last-times begin at it, so before any call the reported duration is zero.
     */
    private final long startTime = System.currentTimeMillis();
    private long lastInsertTime = startTime;
    private long lastQueryTime = startTime;

    /**
     * Returns the end time of the most recent update call, including failed calls and the
     * cleaner's deletes.
     */
    public long getDBLastModificationTime() {
        return lastInsertTime;
    }

    /**
     * Read only by dumpStatistics. insertions counts update calls, not tasks.
     */
    private long insertions = 0;
    private long queries = 0;
    private long errors = 0;

    /**
     * Reports from startTime to the later of the two last-operation times: a duration of 125,000
     * ms prints as 2 min 5 sec. With no operation yet the duration is 0, so the rate divides by
     * zero and prints NaN or Infinity. Nothing is logged until a logger is set.
     */
    public void dumpStatistics() {
        if (null != logger) {
            long endTime = Math.max(lastInsertTime, lastQueryTime);
            long duration = endTime - startTime;
            long minutes = duration / 60000;
            long seconds = (duration - minutes * 60000) / 1000;
            long operations = insertions + queries + errors;
            double oppersec = operations / (duration / 1000.0);
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            logger.debug("Database - Start Time: " + dateFormat.format(new Date(startTime)));
            logger.debug("Database - End Time: " + dateFormat.format(new Date(endTime)));
            logger.debug("Database - Total: " + minutes + " min " + seconds + " sec");
            logger.debug("Database - Insertions: " + insertions);
            logger.debug("Database - Queries: " + queries);
            logger.debug("Database - Errors: " + errors);
            logger.debug("Database - Total: " + operations);
            logger.debug("Database - Operations/sec: " + oppersec);
        }
    }

    /**
     * Returns the schema build number kept in the 'fspmwr-db' row, read as the fifth column of a
     * self-join anchored on the 'fspmwr-web' row. Without a 'fspmwr-web' row the result is -1.
     * With that row but no 'fspmwr-db' row the joined value is NULL, and getInt yields 0.
     */
    public int getFspmwrDatabaseVersion() throws SQLException {
        Connection conn = null;
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            conn = getConnection();
            statement = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            resultSet = statement.executeQuery(new StringBuilder(64)
                    .append("SELECT i1.")
                    .append(DBTableFSPMWRInfo.COLUMN_VERSION_MAJOR)
                    .append(",i1.")
                    .append(DBTableFSPMWRInfo.COLUMN_VERSION_MINOR)
                    .append(",i1.")
                    .append(DBTableFSPMWRInfo.COLUMN_VERSION_SERVICEPACK)
                    .append(",i1.")
                    .append(DBTableFSPMWRInfo.COLUMN_VERSION_BUILD)
                    .append(",i2.")
                    .append(DBTableFSPMWRInfo.COLUMN_VERSION_BUILD)
                    .append(" FROM ")
                    .append("fspmwrinfo")
                    .append(" i1 LEFT JOIN ")
                    .append("fspmwrinfo")
                    .append(" i2 ON i1.")
                    .append(DBTableFSPMWRInfo.COLUMN_VERSION_NAME)
                    .append('=')
                    .append("'fspmwr-web'")
                    .append(" AND i2.")
                    .append(DBTableFSPMWRInfo.COLUMN_VERSION_NAME)
                    .append('=')
                    .append("'fspmwr-db'")
                    .append(" WHERE i1.")
                    .append(DBTableFSPMWRInfo.COLUMN_VERSION_NAME)
                    .append('=')
                    .append("'fspmwr-web'")
                    .toString());
            return resultSet.next() ? resultSet.getInt(5) : -1;
        } finally {
            closeSilently(resultSet);
            closeSilently(statement);
            commitSilently(conn);
            closeSilently(conn);
        }
    }

    /**
     * The first call to either version getter fills both cached versions through one metadata
     * read.
     */
    public Version getDBDriverVersion() throws SQLException {
        if (null == drvVersion) {
            initFirebirdDbVersionInfo();
        }
        return drvVersion;
    }

    public Version getFirebirdDatabaseVersion() throws SQLException {
        if (null == firebirdDbVersion) {
            initFirebirdDbVersionInfo();
        }
        return firebirdDbVersion;
    }

    /**
     * Builds name-only version objects from the connection's metadata. Each full name joins the
     * product or driver name and its version with a space, and every numeric part reports -1.
     */
    public void initFirebirdDbVersionInfo() throws SQLException {
        Connection conn = null;
        try {
            conn = getConnection();

            StringBuilder sb = new StringBuilder(64);

            DatabaseMetaData md = conn.getMetaData();

            final String dbName=md.getDatabaseProductName();
            final String dbFullName=sb.append(dbName).append(' ').append(md.getDatabaseProductVersion()).toString();

            // The builder is emptied so the driver text does not begin with the database text.
            sb.setLength(0);
            final String drvName=md.getDriverName();
            final String drvFullName=sb.append(drvName).append(' ').append(md.getDriverVersion()).toString();

            firebirdDbVersion= new Version() {
                public String getName() {
                    return dbName;
                }
                public String getFullName() {
                    return dbFullName;
                }
                public float getVersion() {
                    return -1;
                }
                public int getMajorVersion() {
                    return -1;
                }
                public int getMinorVersion() {
                    return -1;
                }
                public int getServicePackVersion() {
                    return -1;
                }
                public int getBuildNumber() {
                    return -1;
                }
            };

            drvVersion= new Version() {
                public String getName() {
                    return drvName;
                }
                public String getFullName() {
                    return drvFullName;
                }
                public float getVersion() {
                    return -1;
                }
                public int getMajorVersion() {
                    return -1;
                }
                public int getMinorVersion() {
                    return -1;
                }
                public int getServicePackVersion() {
                    return -1;
                }
                public int getBuildNumber() {
                    return -1;
                }
            };
        } finally {
            commitSilently(conn);
            closeSilently(conn);
        }
    }

    /**
     * On the first start the database is empty: the tables (with the fspmwrinfo rows) and the
     * procedures are created from their definitions, referenced ones first, one statement at a
     * time under the pool's autocommit.
     */
    private void createSchemaIfMissing() throws SQLException {
        Connection conn = null;
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            conn = getConnection();
            // Only this one table is checked, by its upper-case name. Finding it is taken to mean
            // the whole schema exists, and nothing else is created.
            resultSet = conn.getMetaData().getTables(null, null, DBTableFSPMWRInfo.TABLE_NAME.toUpperCase(), null);
            if (resultSet.next()) {
                return;
            }
            StringBuilder createsql = new StringBuilder(32768);
            for (DBTable table : new DBTable[] {new DBTableFSPMWRInfo(), new DBTableFSMSInfo(), new DBTableDomain(),
                    new DBTableOID(), new DBTableProperty(), new DBTableStatus(), new DBTableAlert(), new DBTableFSMSEvent(),
                    new DBTableFSMSDomainEvent(), new DBTableFSMSStatusEvent(), new DBTableFSMSAlertEvent()}) {
                table.appendTable(createsql);
            }
            for (DBProcedure procedure : new DBProcedure[] {new DBProcedureTimeGroup(), new DBProcedureHostDesc(),
                    new DBProcedureAncestors(), new DBProcedureDomainDesc(), new DBProcedureImmediateDesc(),
                    new DBProcedureFirstAlertTime(), new DBProcedureFirstStatusTime(), new DBProcedureLastAlertName(),
                    new DBProcedureLastStatusTime(), new DBProcedureNewAlerts(), new DBProcedureStatusTrend()}) {
                procedure.appendProcedure(createsql);
            }
            statement = conn.createStatement();
            // Statements end in ";" and a line break; inside a procedure body ";" is followed by a space.
            for (String sql : createsql.toString().split(";\n")) {
                // Fragments that are blank after trimming, such as the text after the final
                // delimiter, are skipped. A failing statement aborts the rest, and the earlier
                // statements stay applied under autocommit.
                if (sql.trim().length() > 0) {
                    statement.execute(sql);
                }
            }
        } finally {
            closeSilently(resultSet);
            closeSilently(statement);
            closeSilently(conn);
        }
    }

    /**
     * Writes the running application's version numbers into the 'fspmwr-web' row, with the values
     * built into the SQL text. No commit is issued because the connection keeps the pool's
     * autocommit, and a missing row simply updates nothing.
     */
    private void updatePmwrVersion() throws SQLException {
        Connection conn = null;
        Statement statement = null;
        try {
            conn = getConnection();
            statement = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            statement.executeUpdate(new StringBuilder(128)
                .append("UPDATE ")
                .append("fspmwrinfo")
                .append(" SET ")
                .append(DBTableFSPMWRInfo.COLUMN_VERSION_MAJOR)
                .append('=')
                .append(FSPMWRVersion.MAJOR_VERSION)
                .append(',')
                .append(DBTableFSPMWRInfo.COLUMN_VERSION_MINOR)
                .append('=')
                .append(FSPMWRVersion.MINOR_VERSION)
                .append(',')
                .append(DBTableFSPMWRInfo.COLUMN_VERSION_SERVICEPACK)
                .append('=')
                .append(FSPMWRVersion.SERVICE_PACK_VERSION)
                .append(',')
                .append(DBTableFSPMWRInfo.COLUMN_VERSION_BUILD)
                .append('=')
                .append(FSPMWRVersion.BUILD_NUMBER)
                .append(" WHERE ")
                .append(DBTableFSPMWRInfo.COLUMN_VERSION_NAME)
                .append('=')
                .append("'fspmwr-web'")
                .toString());
        } finally {
            closeSilently(statement);
            closeSilently(conn);
        }
    }

    /**
     * The value written here is the one getFspmwrDatabaseVersion reads back.
     */
    private void updateDbVersion() throws SQLException {
        Connection conn = null;
        Statement statement = null;
        try {
            conn = getConnection();
            statement = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // Records the database schema build number
            statement.executeUpdate(new StringBuilder(128)
                .append("UPDATE ")
                .append("fspmwrinfo")
                .append(" SET ")
                .append(DBTableFSPMWRInfo.COLUMN_VERSION_BUILD)
                .append('=')
                .append(11)
                .append(" WHERE ")
                .append(DBTableFSPMWRInfo.COLUMN_VERSION_NAME)
                .append('=')
                .append("'fspmwr-db'")
                .toString());
        } finally {
            closeSilently(statement);
            commitSilently(conn);
            closeSilently(conn);
        }
    }

    /**
     * The close helpers accept null and swallow errors, so every later step of a finally block
     * still runs when an earlier close fails.
     */
    private void closeSilently(Statement statement) {
		if(statement != null) {
		    try {
                statement.close();
            } catch (SQLException ignored) {
            }
        }
	}
	
	private void closeSilently(ResultSet resultSet) {
		if(resultSet != null) {
		    try {
                resultSet.close();
            } catch (SQLException ignored) {
            }
        }
	}
	
	private void closeSilently(Connection connection) {
		if(connection != null) {
		    try {
                connection.close();
            } catch (SQLException ignored) {
            }
        }
	}

    /**
     * Commits on error paths too, which keeps the statements that succeeded before the failure.
     */
    private void commitSilently(Connection conn) {
		if(conn != null) {
		    try {
                conn.commit();
            } catch (SQLException ignored) {
            }
        }
	}
}
