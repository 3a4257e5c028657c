/*
 * Builds the SQL for a selectable procedure listing the commdirid and id of every in-use
 * domainhost row with type 0 that lies inside the given node's left/right range, sorted by the
 * order column ascending. Here d2 is the given node and d1 the candidate, the reverse of the
 * ancestors query. The node itself is included when it has type 0, since its own left value falls
 * within its range.
 */
package com.telteno.fspmwr.db.procedure;

import com.telteno.fspmwr.db.procedure.ret.DBProcedureReturnNumeric;
import com.telteno.fspmwr.db.table.DBTableDomain;
import com.telteno.fspmwr.db.table.column.DBTableColumn;

public class DBProcedureDomainDesc implements DBProcedure {
    public final static String PROCEDURE_NAME = "domaindesc";
    /**
     * Return columns copy the names and sizes of the domain key columns, tagged with this
     * procedure's name.
     */
    public final static DBTableColumn RETURN_COMMDIRID = new DBProcedureReturnNumeric(PROCEDURE_NAME, DBTableDomain.COLUMN_COMMDIRID.getName(), DBTableDomain.COLUMN_COMMDIRID.getSize());
    public final static DBTableColumn RETURN_ID = new DBProcedureReturnNumeric(PROCEDURE_NAME, DBTableDomain.COLUMN_ID.getName(), DBTableDomain.COLUMN_ID.getSize());

    @Override
    public void appendProcedure(StringBuilder createsql) {
        // Parameter names are the domain columns' string forms, so the ':'-prefixed references in
        // the WHERE clause resolve to these inputs. NUMERIC precision follows the column sizes.
        createsql.append("CREATE PROCEDURE ").append(PROCEDURE_NAME).append(" (")
                .append(DBTableDomain.COLUMN_COMMDIRID).append(" NUMERIC(").append(DBTableDomain.COLUMN_COMMDIRID.getSize()).append(",0), ")
                .append(DBTableDomain.COLUMN_ID).append(" NUMERIC(").append(DBTableDomain.COLUMN_ID.getSize()).append(", 0))")
                .append(" RETURNS (");

        RETURN_COMMDIRID.appendColumn(createsql);
        createsql.append(',');
        RETURN_ID.appendColumn(createsql);

        // Descendants of the given node having type 0
        createsql.append(") AS BEGIN FOR SELECT d1.").append(DBTableDomain.COLUMN_COMMDIRID).append(", d1.").append(DBTableDomain.COLUMN_ID)
                .append(" FROM ").append("domainhost").append(" d1,").append("domainhost").append(" d2")
                .append(" WHERE d1.").append(DBTableDomain.COLUMN_LEFT).append(" BETWEEN d2.").append(DBTableDomain.COLUMN_LEFT)
                .append(" AND d2.").append(DBTableDomain.COLUMN_RIGHT).append(" AND d1.").append(DBTableDomain.COLUMN_TYPE).append('=').append(0)
                .append(" AND d2.").append(DBTableDomain.COLUMN_COMMDIRID).append("=:").append(DBTableDomain.COLUMN_COMMDIRID)
                .append(" AND d2.").append(DBTableDomain.COLUMN_ID).append("=:").append(DBTableDomain.COLUMN_ID)
                .append(" AND d1.").append(DBTableDomain.COLUMN_INUSE).append("=1 AND d2.").append(DBTableDomain.COLUMN_INUSE).append("=1 ")
                .append("ORDER BY d1.").append(DBTableDomain.COLUMN_ORDER).append(" ASC INTO :").append(RETURN_COMMDIRID).append(", :").append(RETURN_ID)
                .append(" DO SUSPEND; ")
                .append("END;").append('\n').append('\n');
    }
}
