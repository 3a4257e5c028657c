/*
 * Builds the SQL for a selectable procedure that returns the commdirid, id and depth of every
 * in-use domainhost row whose left/right range encloses the given node's left value. BETWEEN is
 * inclusive, so the node itself is among the results. For example, a node at left 5 and a root
 * spanning 1 to 10 both come back, in no set order since there is no ORDER BY. The public
 * return-column constants let callers name the output fields. appendProcedure only writes into the
 * builder it is given.
 */
package com.telteno.fspmwr.db.procedure;

import com.telteno.fspmwr.db.procedure.ret.DBProcedureReturnNumeric;
import com.telteno.fspmwr.db.table.DBTableDomain;
import com.telteno.fspmwr.db.table.column.DBTableColumn;

public class DBProcedureAncestors implements DBProcedure {
    public final static String PROCEDURE_NAME = "ancestors";
    /**
     * Each return column reuses the name and size of the matching domain table column, tagged with
     * this procedure's name.
     */
    public final static DBTableColumn RETURN_COMMDIRID = new DBProcedureReturnNumeric(PROCEDURE_NAME, DBTableDomain.COLUMN_COMMDIRID.getName(), DBTableDomain.COLUMN_COMMDIRID.getSize());
    public final static DBTableColumn RETURN_ID = new DBProcedureReturnNumeric(PROCEDURE_NAME, DBTableDomain.COLUMN_ID.getName(), DBTableDomain.COLUMN_ID.getSize());
    public final static DBTableColumn RETURN_DEPTH = new DBProcedureReturnNumeric(PROCEDURE_NAME, DBTableDomain.COLUMN_DEPTH.getName(), DBTableDomain.COLUMN_DEPTH.getSize());

    @Override
    public void appendProcedure(StringBuilder createsql) {
        // Input parameters take their names from the domain columns' string forms, which the WHERE
        // clause later references with a leading colon. Their NUMERIC precision comes from the
        // column sizes, with scale 0.
        createsql.append("CREATE PROCEDURE ").append(PROCEDURE_NAME).append(" (")
                .append(DBTableDomain.COLUMN_COMMDIRID).append(" NUMERIC(").append(DBTableDomain.COLUMN_COMMDIRID.getSize()).append(",0), ")
                .append(DBTableDomain.COLUMN_ID).append(" NUMERIC(").append(DBTableDomain.COLUMN_ID.getSize()).append(", 0))")
                .append(" RETURNS (");

        RETURN_COMMDIRID.appendColumn(createsql);
        createsql.append(',');
        RETURN_ID.appendColumn(createsql);
        createsql.append(',');
        RETURN_DEPTH.appendColumn(createsql);

        // Nested-set lookup: every in-use node whose left/right range encloses the given node
        createsql.append(") AS BEGIN FOR SELECT d2.").append(DBTableDomain.COLUMN_COMMDIRID).append(", d2.").append(DBTableDomain.COLUMN_ID).append(", d2.").append(DBTableDomain.COLUMN_DEPTH)
                .append(" FROM ").append("domainhost").append(" d1,").append("domainhost").append(" d2")
                .append(" WHERE d1.").append(DBTableDomain.COLUMN_LEFT).append(" BETWEEN d2.").append(DBTableDomain.COLUMN_LEFT)
                .append(" AND d2.").append(DBTableDomain.COLUMN_RIGHT).append(" AND d1.").append(DBTableDomain.COLUMN_COMMDIRID).append("=:").append(DBTableDomain.COLUMN_COMMDIRID)
                .append(" AND d1.").append(DBTableDomain.COLUMN_ID).append("=:").append(DBTableDomain.COLUMN_ID)
                .append(" AND d1.").append(DBTableDomain.COLUMN_INUSE).append("=1 AND d2.").append(DBTableDomain.COLUMN_INUSE).append("=1 ")
                .append("INTO :").append(RETURN_COMMDIRID).append(", :").append(RETURN_ID).append(", :").append(RETURN_DEPTH).append(" DO SUSPEND; ")
                .append("END;").append('\n').append('\n');
    }
}
