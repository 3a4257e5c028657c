/*
 * Builds the SQL for the hostdesc procedure, which lists the commdirid and id of every in-use
 * domainhost row of type 1 inside the given node's left/right range, ordered by the order column.
 * The first-alert-time, first-status-time and last-status-time procedures select from it and match
 * their rows against COMMDIRID_COLUMN and ID_COLUMN. Renaming these constants or the procedure
 * therefore changes those statements too, and this statement has to be executed before theirs.
 */
package com.telteno.fspmwr.db.procedure;

import com.telteno.fspmwr.db.procedure.ret.DBProcedureReturnNumeric;
import com.telteno.fspmwr.db.table.DBTableDomain;
import com.telteno.fspmwr.db.table.column.DBTableColumn;

public class DBProcedureHostDesc implements DBProcedure {
    public final static String HOSTDESC_PROCEDURE_NAME = "hostdesc";
    /**
     * Output columns carry the domain key names and sizes, tagged with the hostdesc name; other
     * procedures append them into their WHERE clauses.
     */
    public final static DBTableColumn COMMDIRID_COLUMN = new DBProcedureReturnNumeric(HOSTDESC_PROCEDURE_NAME, DBTableDomain.COLUMN_COMMDIRID.getName(), DBTableDomain.COLUMN_COMMDIRID.getSize());
    public final static DBTableColumn ID_COLUMN = new DBProcedureReturnNumeric(HOSTDESC_PROCEDURE_NAME, DBTableDomain.COLUMN_ID.getName(), DBTableDomain.COLUMN_ID.getSize());

    @Override
    public void appendProcedure(StringBuilder createsql) {
        createsql.append("CREATE PROCEDURE ").append(HOSTDESC_PROCEDURE_NAME).append(" (")
                .append(DBTableDomain.COLUMN_COMMDIRID).append(" NUMERIC(").append(DBTableDomain.COLUMN_COMMDIRID.getSize()).append(",0), ")
                .append(DBTableDomain.COLUMN_ID).append(" NUMERIC(").append(DBTableDomain.COLUMN_ID.getSize()).append(", 0))")
                .append(" RETURNS (");

        COMMDIRID_COLUMN.appendColumn(createsql);
        createsql.append(',');
        // The given node itself is returned when it has type 1, because BETWEEN includes its own
        // left value.
        ID_COLUMN.appendColumn(createsql);
        // Descendants of the given node having type 1
        createsql.append(") AS BEGIN FOR SELECT d1.").append(DBTableDomain.COLUMN_COMMDIRID).append(", d1.").append(DBTableDomain.COLUMN_ID)
                .append(" FROM ").append("domainhost").append(" d1,").append("domainhost").append(" d2")
                .append(" WHERE d1.").append(DBTableDomain.COLUMN_LEFT).append(" BETWEEN d2.").append(DBTableDomain.COLUMN_LEFT)
                .append(" AND d2.").append(DBTableDomain.COLUMN_RIGHT).append(" AND d1.").append(DBTableDomain.COLUMN_TYPE).append('=').append(1)
                .append(" AND d2.").append(DBTableDomain.COLUMN_COMMDIRID).append("=:").append(DBTableDomain.COLUMN_COMMDIRID)
                .append(" AND d2.").append(DBTableDomain.COLUMN_ID).append("=:").append(DBTableDomain.COLUMN_ID)
                .append(" AND d1.").append(DBTableDomain.COLUMN_INUSE).append("=1 AND d2.").append(DBTableDomain.COLUMN_INUSE).append("=1 ")
                .append("ORDER BY d1.").append(DBTableDomain.COLUMN_ORDER).append(" ASC INTO :").append(COMMDIRID_COLUMN).append(", :").append(ID_COLUMN)
                .append(" DO SUSPEND; ")
                .append("END;").append('\n').append('\n');
    }
}
