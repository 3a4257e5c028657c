/*
 * Builds the SQL for a selectable procedure listing the direct children of a domainhost node: the
 * commdirid, id and type of each in-use row inside the node's left/right range whose depth is
 * exactly one more. For a node at depth 2, only rows at depth 3 qualify, so the node itself and
 * deeper levels are excluded. There is no type filter, so the returned type tells callers what
 * kind of child each row is. Rows are sorted by the order column ascending.
 */
package com.telteno.fspmwr.db.procedure;

import com.telteno.fspmwr.db.procedure.ret.DBProcedureReturnNumeric;
import com.telteno.fspmwr.db.table.DBTableDomain;
import com.telteno.fspmwr.db.table.column.DBTableColumn;

public class DBProcedureImmediateDesc implements DBProcedure {
    public final static String PROCEDURE_NAME = "immediatedesc";
    /**
     * The three return columns reuse the domain column names and sizes for key and type, tagged
     * with this procedure's name.
     */
    public final static DBTableColumn RETURN_COMMDIRID = new DBProcedureReturnNumeric(PROCEDURE_NAME, DBTableDomain.COLUMN_COMMDIRID.getName(), DBTableDomain.COLUMN_COMMDIRID.getSize());
    public final static DBTableColumn RETURN_ID = new DBProcedureReturnNumeric(PROCEDURE_NAME, DBTableDomain.COLUMN_ID.getName(), DBTableDomain.COLUMN_ID.getSize());
    public final static DBTableColumn RETURN_TYPE = new DBProcedureReturnNumeric(PROCEDURE_NAME, DBTableDomain.COLUMN_TYPE.getName(), DBTableDomain.COLUMN_TYPE.getSize());

    @Override
    public void appendProcedure(StringBuilder createsql) {
        // Input parameter names match the ':'-prefixed references in the WHERE clause; precision
        // comes from the domain column sizes.
        createsql.append("CREATE PROCEDURE ").append(PROCEDURE_NAME).append(" (")
                .append(DBTableDomain.COLUMN_COMMDIRID).append(" NUMERIC(").append(DBTableDomain.COLUMN_COMMDIRID.getSize()).append(",0), ")
                .append(DBTableDomain.COLUMN_ID).append(" NUMERIC(").append(DBTableDomain.COLUMN_ID.getSize()).append(", 0))")
                .append(" RETURNS (");

        // RETURNS entries follow the order of the SELECT list and the INTO targets: commdirid, id,
        // type.
        RETURN_COMMDIRID.appendColumn(createsql);
        createsql.append(',');
        RETURN_ID.appendColumn(createsql);
        createsql.append(',');
        RETURN_TYPE.appendColumn(createsql);

        // Direct children only: descendants exactly one level deeper than the given node
        createsql.append(") AS BEGIN FOR SELECT d1.").append(DBTableDomain.COLUMN_COMMDIRID).append(',')
                .append("d1.").append(DBTableDomain.COLUMN_ID).append(',')
                .append("d1.").append(DBTableDomain.COLUMN_TYPE)
                .append(" FROM ").append("domainhost").append(" d1,").append("domainhost").append(" d2")
                .append(" WHERE d1.").append(DBTableDomain.COLUMN_LEFT).append(" BETWEEN d2.").append(DBTableDomain.COLUMN_LEFT)
                .append(" AND d2.").append(DBTableDomain.COLUMN_RIGHT).append(" AND d1.").append(DBTableDomain.COLUMN_DEPTH).append("=d2.").append(DBTableDomain.COLUMN_DEPTH).append("+1")
                .append(" AND d2.").append(DBTableDomain.COLUMN_COMMDIRID).append("=:").append(DBTableDomain.COLUMN_COMMDIRID)
                .append(" AND d2.").append(DBTableDomain.COLUMN_ID).append("=:").append(DBTableDomain.COLUMN_ID)
                .append(" AND d1.").append(DBTableDomain.COLUMN_INUSE).append("=1 AND d2.").append(DBTableDomain.COLUMN_INUSE).append("=1 ")
                .append("ORDER BY d1.").append(DBTableDomain.COLUMN_ORDER).append(" ASC INTO :").append(RETURN_COMMDIRID).append(", :").append(RETURN_ID).append(", :").append(RETURN_TYPE)
                .append(" DO SUSPEND; ")
                .append("END;").append('\n').append('\n');
    }
}
