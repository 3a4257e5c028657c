/*
 * Builds the SQL for a selectable procedure returning the earliest status time, for one trend
 * index, across the hosts that the hostdesc procedure lists under a given domain node. Status rows
 * are matched to hostdesc output on commdirid and id and filtered by the third input parameter.
 * FIRST 1 with ascending order on the time column keeps only the smallest value, and an empty
 * match yields no row. The hostdesc procedure has to exist before this statement is executed.
 */
package com.telteno.fspmwr.db.procedure;

import com.telteno.fspmwr.db.procedure.ret.DBProcedureReturnNumeric;
import com.telteno.fspmwr.db.table.DBTableDomain;
import com.telteno.fspmwr.db.table.DBTableStatus;
import com.telteno.fspmwr.db.table.column.DBTableColumn;

public class DBProcedureFirstStatusTime implements DBProcedure {
    public final static String PROCEDURE_NAME = "firststatustime";
    /**
     * Output is named tsec and sized like the status time column.
     */
    public final static DBTableColumn RETURN_TIME = new DBProcedureReturnNumeric(PROCEDURE_NAME, "tsec", DBTableStatus.COLUMN_TIME.getSize());

    @Override
    public void appendProcedure(StringBuilder createsql) {
        // Unlike the alert variant, a third NUMERIC input carries the trend index, named after the
        // status table's trend column so the WHERE clause's ':'-reference resolves to it.
        createsql.append("CREATE PROCEDURE ").append(PROCEDURE_NAME).append(" (")
                .append(DBTableDomain.COLUMN_COMMDIRID).append(" NUMERIC(").append(DBTableDomain.COLUMN_COMMDIRID.getSize()).append(",0), ")
                .append(DBTableDomain.COLUMN_ID).append(" NUMERIC(").append(DBTableDomain.COLUMN_ID.getSize()).append(", 0), ")
                .append(DBTableStatus.COLUMN_TRENDIDX).append(" NUMERIC(").append(DBTableStatus.COLUMN_TRENDIDX.getSize()).append(", 0))")
                .append(" RETURNS (");

        RETURN_TIME.appendColumn(createsql);

        // Earliest status time for the given trend index among all hosts below the given node
        createsql.append(") AS BEGIN FOR SELECT FIRST 1 ").append(DBTableStatus.COLUMN_TIME)
                .append(" FROM ").append("status").append(',').append(DBProcedureHostDesc.HOSTDESC_PROCEDURE_NAME)
                .append("(:").append(DBTableDomain.COLUMN_COMMDIRID).append(",:").append(DBTableDomain.COLUMN_ID).append(") ")
                .append("WHERE ").append(DBTableStatus.COLUMN_COMMDIRID).append('=').append(DBProcedureHostDesc.COMMDIRID_COLUMN)
                .append(" AND ").append(DBTableStatus.COLUMN_ID).append('=').append(DBProcedureHostDesc.ID_COLUMN)
                .append(" AND ").append(DBTableStatus.COLUMN_TRENDIDX).append("=:").append(DBTableStatus.COLUMN_TRENDIDX)
                .append(" ORDER BY 1 ASC")
                .append(" INTO :").append(RETURN_TIME)
                .append(" DO SUSPEND; ")
                .append("END;").append('\n').append('\n');
    }
}
