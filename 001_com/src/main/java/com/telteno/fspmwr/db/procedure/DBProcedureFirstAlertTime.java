/*
 * Builds the SQL for a selectable procedure returning the earliest alert time among the hosts
 * under a given domain node. It joins the alert table with the rows the hostdesc procedure
 * produces for the same commdirid and id, so hostdesc must be created before this statement runs.
 * Sorting ascending on the first selected column with FIRST 1 yields the single smallest time. If
 * no alert matches, no row is produced.
 */
package com.telteno.fspmwr.db.procedure;

import com.telteno.fspmwr.db.procedure.ret.DBProcedureReturnNumeric;
import com.telteno.fspmwr.db.table.DBTableAlert;
import com.telteno.fspmwr.db.table.DBTableDomain;
import com.telteno.fspmwr.db.table.column.DBTableColumn;

public class DBProcedureFirstAlertTime implements DBProcedure {
    public final static String PROCEDURE_NAME = "firstalerttime";
    /**
     * The output parameter is named tsec and sized like the alert time column.
     */
    public final static DBTableColumn RETURN_TIME = new DBProcedureReturnNumeric(PROCEDURE_NAME, "tsec", DBTableAlert.COLUMN_TIME.getSize());

    @Override
    public void appendProcedure(StringBuilder createsql) {
        createsql.append("CREATE PROCEDURE ").append(PROCEDURE_NAME).append(" (")
                .append(DBTableDomain.COLUMN_COMMDIRID).append(" NUMERIC(").append(DBTableDomain.COLUMN_COMMDIRID.getSize()).append(",0), ")
                .append(DBTableDomain.COLUMN_ID).append(" NUMERIC(").append(DBTableDomain.COLUMN_ID.getSize()).append(", 0))")
                .append(" RETURNS (");

        RETURN_TIME.appendColumn(createsql);

        // Earliest alert time among all hosts below the given node
        createsql.append(") AS BEGIN FOR SELECT FIRST 1 ").append(DBTableAlert.COLUMN_TIME)
                .append(" FROM ").append("alert").append(',').append(DBProcedureHostDesc.HOSTDESC_PROCEDURE_NAME)
                .append("(:").append(DBTableDomain.COLUMN_COMMDIRID).append(",:").append(DBTableDomain.COLUMN_ID).append(") ")
                .append("WHERE ").append(DBTableAlert.COLUMN_COMMDIRID).append('=').append(DBProcedureHostDesc.COMMDIRID_COLUMN)
                .append(" AND ").append(DBTableAlert.COLUMN_ID).append('=').append(DBProcedureHostDesc.ID_COLUMN)
                .append(" ORDER BY 1 ASC")
                .append(" INTO :").append(RETURN_TIME)
                .append(" DO SUSPEND; ")
                .append("END;").append('\n').append('\n');
    }
}
