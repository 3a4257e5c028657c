/*
 * Generates the CREATE PROCEDURE statement for a selectable procedure that emits alerts from two
 * adjacent time windows, each row tagged with a group number. appendProcedure declares a count and
 * three time bounds, then lists the six return columns held in the static fields. It ends with a
 * FOR SELECT over the alert table whose loop body calls the timegroup procedure for each row and
 * suspends the row as output. Because that body executes the procedure named by
 * DBProcedureTimeGroup, that procedure has to be created first.
 */
package com.telteno.fspmwr.db.procedure;

import com.telteno.fspmwr.db.procedure.ret.DBProcedureReturnNumeric;
import com.telteno.fspmwr.db.procedure.ret.DBProcedureReturnVarchar;
import com.telteno.fspmwr.db.table.DBTableAlert;
import com.telteno.fspmwr.db.table.column.DBTableColumn;

/**
 * Procedure for cumulating alerts for specified time range.
 */
public class DBProcedureNewAlerts implements DBProcedure
{
    /**
     * Used both as the name in CREATE PROCEDURE and as the owner passed to every return column
     * below.
     */
    public static final String         NEWALERTS_PROCEDURE_NAME    = "newalerts";
    
    /**
     * Return column descriptors, each derived from an alert table column and tied to this
     * procedure's name; appendColumn on each one writes it into the RETURNS list.
     */
    public static final DBTableColumn  COMMDIRID_COLUMN            = new DBProcedureReturnNumeric(NEWALERTS_PROCEDURE_NAME, DBTableAlert.COLUMN_COMMDIRID);
    public static final DBTableColumn  ID_COLUMN                   = new DBProcedureReturnNumeric(NEWALERTS_PROCEDURE_NAME, DBTableAlert.COLUMN_ID);
    public static final DBTableColumn  SEVERITY_COLUMN             = new DBProcedureReturnNumeric(NEWALERTS_PROCEDURE_NAME, DBTableAlert.COLUMN_SEVERITY);
    public static final DBTableColumn  INFECTION_COLUMN            = new DBProcedureReturnNumeric(NEWALERTS_PROCEDURE_NAME, DBTableAlert.COLUMN_INFECTION);
    public static final DBTableColumn  OID_COLUMN                  = new DBProcedureReturnVarchar(NEWALERTS_PROCEDURE_NAME, DBTableAlert.COLUMN_OID);
    /**
     * Reuses the timegroup procedure's group column, so grp here is declared like the value that
     * procedure returns.
     */
    public static final DBTableColumn  GROUP_COLUMN                = new DBProcedureReturnNumeric(NEWALERTS_PROCEDURE_NAME, DBProcedureTimeGroup.GROUP_COLUMN);
    
    
    /**
     * {@inheritDoc}
     * Procedure example
     * CREATE PROCEDURE newalerts (cnt NUMERIC(5, 0), time1  NUMERIC(TIMESIZE, 0), time2  NUMERIC(TIMESIZE, 0), time3  NUMERIC(TIMESIZE, 0))
     * RETURNS ( commdirid NUMERIC(COMMDIRID_SIZE, 0), id         NUMERIC(ID_SIZE, 0), severity   NUMERIC(SEVERITY_SIZE, 0), infection NUMERIC(INFECTION_SIZE, 0), oid       VARCHAR(OID_SIZE), grp NUMERIC(GROUPSIZE, 0))
     * AS
     *     DECLARE VARIABLE tsec NUMERIC(14, 0);
     * BEGIN
     *     FOR
     *         SELECT COLUMN_COMMDIRID, COLUMN_ID, COLUMN_SEVERITY, COLUMN_TIME, COLUMN_INFECTION, COLUMN_OID,:cnt FROM alert WHERE COLUMN_TIME BETWEEN :time1 AND :time2
     *         UNION ALL
     *         SELECT COLUMN_COMMDIRID, COLUMN_ID, COLUMN_SEVERITY, :time2, COLUMN_INFECTION, COLUMN_OID,-1  FROM alert WHERE COLUMN_TIME BETWEEN :time2 AND :time3
     *         INTO :commdirid, :id, :severity ,:tsec, :infection, :oid, :cnt
     *     DO
     *     BEGIN
     *         EXECUTE PROCEDURE timegroup :cnt, :time, :time1, :time2 RETURNING_VALUES :grp;
     *         SUSPEND;
     *     END
     * END;
     */
    @Override
    public void appendProcedure(StringBuilder createsql)
    {
        // Input parameters are a count of NUMERIC(5,0) and three time bounds, named by suffixing
        // 1, 2 and 3 to the alert time column and each as wide as that column. The body refers to
        // these suffixed names, so a rename here must be matched below.
        createsql.append("CREATE PROCEDURE ").append(NEWALERTS_PROCEDURE_NAME).append(" (")
        .append(DBTableAlert.COLUMN_COUNT).append(" NUMERIC(").append(5).append(", 0), ")
        .append(DBTableAlert.COLUMN_TIME).append("1 NUMERIC(").append(DBTableAlert.COLUMN_TIME.getSize()).append(",0), ")
        .append(DBTableAlert.COLUMN_TIME).append("2 NUMERIC(").append(DBTableAlert.COLUMN_TIME.getSize()).append(",0), ")
        .append(DBTableAlert.COLUMN_TIME).append("3 NUMERIC(").append(DBTableAlert.COLUMN_TIME.getSize()).append(",0))")
        .append(" RETURNS (");
        // The RETURNS order is commdirid, id, severity, infection, oid, grp. Commas go only
        // between entries, and the list is closed on the last statement.
        COMMDIRID_COLUMN.appendColumn(createsql);
        createsql.append(',');
        ID_COLUMN.appendColumn(createsql);
        createsql.append(',');
        SEVERITY_COLUMN.appendColumn(createsql);
        createsql.append(',');
        INFECTION_COLUMN.appendColumn(createsql);
        createsql.append(',');
        OID_COLUMN.appendColumn(createsql);
        createsql.append(',');
        GROUP_COLUMN.appendColumn(createsql);
        // The first SELECT takes alerts with time in [time1, time2] and carries :cnt. The second
        // takes alerts in [time2, time3], replacing the time with :time2 and the count with -1.
        // BETWEEN includes both ends, so an alert stamped exactly time2 comes out of both
        // branches. INTO binds by position, so its order must follow the select list; the time
        // lands in tsec, which is not returned. SUSPEND emits each row, and the trailing newlines
        // separate this statement from the next.
        createsql.append(')')
        .append(" AS DECLARE VARIABLE tsec NUMERIC(").append(14).append(",0); ")
        .append(" BEGIN FOR SELECT ")
        .append(DBTableAlert.COLUMN_COMMDIRID).append(',').append(DBTableAlert.COLUMN_ID).append(',').append(DBTableAlert.COLUMN_SEVERITY).append(',').append(DBTableAlert.COLUMN_TIME).append(',').append(DBTableAlert.COLUMN_INFECTION).append(',').append(DBTableAlert.COLUMN_OID)
        .append(",:cnt FROM ").append("alert").append(" WHERE ")
        .append(DBTableAlert.COLUMN_TIME).append(" BETWEEN :").append(DBTableAlert.COLUMN_TIME).append("1 AND :").append(DBTableAlert.COLUMN_TIME).append("2")
        .append(" UNION ALL SELECT ")
        .append(DBTableAlert.COLUMN_COMMDIRID).append(',').append(DBTableAlert.COLUMN_ID).append(',').append(DBTableAlert.COLUMN_SEVERITY)
        .append(",:").append(DBTableAlert.COLUMN_TIME).append("2,").append(DBTableAlert.COLUMN_INFECTION).append(',').append(DBTableAlert.COLUMN_OID).append(",-1")
        .append(" FROM ").append("alert").append(" WHERE ")
        .append(DBTableAlert.COLUMN_TIME).append(" BETWEEN :").append(DBTableAlert.COLUMN_TIME).append("2 AND :").append(DBTableAlert.COLUMN_TIME).append("3")
        .append(" INTO ").append(":").append(COMMDIRID_COLUMN).append(", :").append(ID_COLUMN).append(", :").append(SEVERITY_COLUMN).append(", :tsec, :").append(INFECTION_COLUMN).append(", :").append(OID_COLUMN).append(", :cnt")
        .append(" DO BEGIN EXECUTE PROCEDURE ")
        .append(DBProcedureTimeGroup.TIMEGROUP_PROCEDURE_NAME)
        .append(" :").append(DBTableAlert.COLUMN_COUNT).append(",").append(" :").append(DBTableAlert.COLUMN_TIME).append(",")
        .append(" :").append(DBTableAlert.COLUMN_TIME).append("1,")
        .append(" :").append(DBTableAlert.COLUMN_TIME).append("2")
        .append(" RETURNING_VALUES :").append(GROUP_COLUMN).append("; SUSPEND;").append(" END END;").append('\n').append('\n');
    }
}
