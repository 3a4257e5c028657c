/*
 * Generates the CREATE PROCEDURE statement for a procedure that maps a time within [time1, time2]
 * onto one of cnt equal-width groups, returning the group number as grp.
 */
package com.telteno.fspmwr.db.procedure;

import com.telteno.fspmwr.db.procedure.ret.DBProcedureReturnNumeric;
import com.telteno.fspmwr.db.table.DBTableAlert;
import com.telteno.fspmwr.db.table.column.DBTableColumn;

/**
 * Procedure for grouping groups having same interval.
 */
public class DBProcedureTimeGroup implements DBProcedure
{
    public static final String         TIMEGROUP_PROCEDURE_NAME = "timegroup";
    
    /**
     * A single return value five digits wide, matching the count parameter's NUMERIC(5,0).
     */
    public static final DBTableColumn  GROUP_COLUMN             = new DBProcedureReturnNumeric(TIMEGROUP_PROCEDURE_NAME, "grp", 5);
    
    /**
     * {@inheritDoc}
     * Computes grp = CEILING(cnt * (time - time1) / (time2 - time1)).
     */
    @Override
    public void appendProcedure(StringBuilder createsql)
    {
        createsql.append("CREATE PROCEDURE ").append(TIMEGROUP_PROCEDURE_NAME).append(" (")
        .append(DBTableAlert.COLUMN_COUNT).append(" NUMERIC(").append(5).append(", 0), ")
        .append(DBTableAlert.COLUMN_TIME).append(" NUMERIC(").append(DBTableAlert.COLUMN_TIME.getSize()).append(",0), ")
        .append(DBTableAlert.COLUMN_TIME).append("1 NUMERIC(").append(DBTableAlert.COLUMN_TIME.getSize()).append(",0), ")
        .append(DBTableAlert.COLUMN_TIME).append("2 NUMERIC(").append(DBTableAlert.COLUMN_TIME.getSize()).append(",0))")
        .append(" RETURNS (");
        GROUP_COLUMN.appendColumn(createsql);
        // The 1.000 factor keeps the division fractional, so CEILING rounds a partial interval up.
        // For example, with cnt 10, time1 100 and time2 200, time 101 gives CEILING(0.1)=1, time
        // 150 gives 5, and time equal to time1 gives 0. If time2 equals time1, the division is by
        // zero.
        createsql.append(')')
                    .append(" AS BEGIN ").append(GROUP_COLUMN).append('=').append("CEILING(1.000*").append(DBTableAlert.COLUMN_COUNT)
                    .append("*(").append(DBTableAlert.COLUMN_TIME).append('-').append(DBTableAlert.COLUMN_TIME).append("1)/(")
                                 .append(DBTableAlert.COLUMN_TIME).append("2-").append(DBTableAlert.COLUMN_TIME).append("1));")
                    .append(" SUSPEND;").append(" END;").append('\n').append('\n');
    }
}
