/*
 * Builds the SQL for a selectable procedure that returns one file-name value from the alert rows
 * whose commdirid and id equal the inputs. Unlike the time procedures, it reads alert directly
 * rather than through hostdesc, so only the exact given key is searched.
 */
package com.telteno.fspmwr.db.procedure;

import com.telteno.fspmwr.db.procedure.ret.DBProcedureReturnNumeric;
import com.telteno.fspmwr.db.table.DBTableAlert;
import com.telteno.fspmwr.db.table.DBTableDomain;
import com.telteno.fspmwr.db.table.column.DBTableColumn;

public class DBProcedureLastAlertName implements DBProcedure {
    public final static String PROCEDURE_NAME = "lastalertname";
    /**
     * Named and sized after the alert table's file-name column.
     */
    public final static DBTableColumn RETURN_FILE_NAME = new DBProcedureReturnNumeric(PROCEDURE_NAME, DBTableAlert.COLUMN_FILE_NAME.getName(), DBTableAlert.COLUMN_FILE_NAME.getSize());

    @Override
    public void appendProcedure(StringBuilder createsql) {
        createsql.append("CREATE PROCEDURE ").append(PROCEDURE_NAME).append(" (")
                .append(DBTableDomain.COLUMN_COMMDIRID).append(" NUMERIC(").append(DBTableDomain.COLUMN_COMMDIRID.getSize()).append(",0), ")
                .append(DBTableDomain.COLUMN_ID).append(" NUMERIC(").append(DBTableDomain.COLUMN_ID.getSize()).append(", 0))")
                .append(" RETURNS (");

        RETURN_FILE_NAME.appendColumn(createsql);

        // ORDER BY 1 sorts on the selected file-name column itself, so DESC with FIRST 1 keeps its
        // highest value. If no alert matches, no row is returned.
        createsql.append(") AS BEGIN FOR SELECT FIRST 1 ").append(DBTableAlert.COLUMN_FILE_NAME)
                .append(" FROM ").append("alert")
                .append(" WHERE ").append(DBTableAlert.COLUMN_COMMDIRID).append("=:").append(DBTableDomain.COLUMN_COMMDIRID)
                .append(" AND ").append(DBTableAlert.COLUMN_ID).append("=:").append(DBTableDomain.COLUMN_ID)
                .append(" ORDER BY 1 DESC INTO :").append(RETURN_FILE_NAME)
                .append(" DO SUSPEND; ")
                .append("END;").append('\n').append('\n');
    }
}
