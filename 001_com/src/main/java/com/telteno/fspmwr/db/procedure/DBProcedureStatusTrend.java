package com.telteno.fspmwr.db.procedure;

import com.telteno.fspmwr.db.procedure.ret.DBProcedureReturnNumeric;
import com.telteno.fspmwr.db.table.DBTableStatus;
import com.telteno.fspmwr.db.table.column.DBTableColumn;

/**
 * Procedure for calculate statustrend.
 */
public class DBProcedureStatusTrend implements DBProcedure
{
    /**
     * Name of the procedure.
     */
    public static final String         PROCEDURE_NAME       = "statustrend";
    /**
     * Returning COMMDIRID statistics.
     */
    public static final DBTableColumn  RETURN_COMMDIRID     = new DBProcedureReturnNumeric(PROCEDURE_NAME, DBTableStatus.COLUMN_COMMDIRID.getName(), DBTableStatus.COLUMN_COMMDIRID.getSize());
    /**
     * Returning ID statistics.
     */
    public static final DBTableColumn  RETURN_ID            = new DBProcedureReturnNumeric(PROCEDURE_NAME, DBTableStatus.COLUMN_ID.getName(), DBTableStatus.COLUMN_ID.getSize());
    /**
     * Declared with timegroup's grp name and size so it can receive RETURNING_VALUES from that
     * procedure.
     */
    public static final DBTableColumn  RETURN_GROUP         = new DBProcedureReturnNumeric(PROCEDURE_NAME, DBProcedureTimeGroup.GROUP_COLUMN.getName(), DBProcedureTimeGroup.GROUP_COLUMN.getSize());
    
    
    /**
     * {@inheritDoc}
     * Procedure example
     * CREATE PROCEDURE statustrend (cnt  NUMERIC(5, 0), time1 NUMERIC(TIMESIZE, 0), time2 NUMERIC(TIMESIZE, 0), time3 NUMERIC(TIMESIZE, 0), oidid1 NUMERIC(OIDIDSIZE, 0), oidid2 NUMERIC(OIDIDSIZE, 0))
     * RETURNS ( commdirid NUMERIC(), id NUMERIC(), grp NUMERIC())
     * AS
     *     DECLARE VARIABLE tsec NUMERIC(14,0);
     * BEGIN
     *     FOR
     *         SELECT commdirid, id, value,:cnt FROM status WHERE (oidid=:oidid1 OR oidid=:oidid2) AND trendidx=-1 AND value BETWEEN :time1 AND :time2
     *         UNION ALL
     *         SELECT commdirid, id, :time2, -3 FROM status WHERE (oidid=:oidid1 OR oidid=:oidid2) AND trendidx=-1 AND (value>:time3 OR value IS NULL )
     *         UNION ALL
     *         SELECT commdirid, id, :time2, -2 FROM status WHERE (oidid=:oidid1 OR oidid=:oidid2) AND trendidx=-1 AND value IS NOT NULL AND value<:time1
     *         UNION ALL
     *         SELECT commdirid, id, :time2, -1 FROM status WHERE (oidid=:oidid1 OR oidid=:oidid2) AND trendidx=-1 AND value BETWEEN :time2 AND :time3
     *         INTO :commdirid, :id, :tsec, :cnt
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
        // Here the count parameter is written as the literal cnt, the same name the body's :cnt
        // references use. The two oidid parameters let one call cover status rows of either of two
        // ids.
        createsql.append("CREATE PROCEDURE ").append(PROCEDURE_NAME).append(" (")
        .append("cnt").append(" NUMERIC(").append(5).append(", 0), ")
        .append(DBTableStatus.COLUMN_TIME).append("1 NUMERIC(").append(DBTableStatus.COLUMN_TIME.getSize()).append(",0), ")
        .append(DBTableStatus.COLUMN_TIME).append("2 NUMERIC(").append(DBTableStatus.COLUMN_TIME.getSize()).append(",0), ")
        .append(DBTableStatus.COLUMN_TIME).append("3 NUMERIC(").append(DBTableStatus.COLUMN_TIME.getSize()).append(",0), ")
        .append(DBTableStatus.COLUMN_OIDID).append("1 NUMERIC(").append(DBTableStatus.COLUMN_OIDID.getSize()).append(",0), ")
        .append(DBTableStatus.COLUMN_OIDID).append("2 NUMERIC(").append(DBTableStatus.COLUMN_OIDID.getSize()).append(",0))")
        .append(" RETURNS (");
        // RETURNS order is commdirid, id, grp. The body fills commdirid and id by name through
        // INTO, and grp through RETURNING_VALUES.
        RETURN_COMMDIRID.appendColumn(createsql);
        createsql.append(',');
        RETURN_ID.appendColumn(createsql);
        createsql.append(',');
        RETURN_GROUP.appendColumn(createsql);
        // All four branches take only rows with trendidx = -1 whose oidid matches either
        // parameter. They differ by where the value column falls, assuming time1 <= time2 <=
        // time3. A value within [time1, time2] keeps its value and cnt. A value above time3, or
        // NULL, gives time2 and -3. A value below time1 gives time2 and -2. A value within [time2,
        // time3] gives time2 and -1. NULL fails both BETWEEN and <, so it reaches only the -3
        // branch, which is why that branch tests IS NULL explicitly. A value equal to time2
        // matches the first and last branches and is returned twice. tsec is a local that receives
        // the value or time2. Every select list must keep the INTO order: commdirid, id, tsec,
        // cnt.
        createsql.append(')')
        .append(" AS DECLARE VARIABLE tsec NUMERIC(").append(14).append(",0); ")
        .append(" BEGIN FOR SELECT ")
        .append(DBTableStatus.COLUMN_COMMDIRID).append(',').append(DBTableStatus.COLUMN_ID).append(',').append(DBTableStatus.COLUMN_VALUE_I)
        .append(",:cnt FROM ").append("status").append(" WHERE (")
        .append(DBTableStatus.COLUMN_OIDID).append("=:").append(DBTableStatus.COLUMN_OIDID).append("1 OR ")
        .append(DBTableStatus.COLUMN_OIDID).append("=:").append(DBTableStatus.COLUMN_OIDID).append("2) AND ")
        .append(DBTableStatus.COLUMN_TRENDIDX).append("=-1").append(" AND ")
        .append(DBTableStatus.COLUMN_VALUE_I).append(" BETWEEN :").append(DBTableStatus.COLUMN_TIME).append("1 AND :").append(DBTableStatus.COLUMN_TIME).append("2")
        .append(" UNION ALL SELECT ")
        .append(DBTableStatus.COLUMN_COMMDIRID).append(',').append(DBTableStatus.COLUMN_ID).append(",:").append(DBTableStatus.COLUMN_TIME).append("2,-3")
        .append(" FROM ").append("status").append(" WHERE (")
        .append(DBTableStatus.COLUMN_OIDID).append("=:").append(DBTableStatus.COLUMN_OIDID).append("1 OR ")
        .append(DBTableStatus.COLUMN_OIDID).append("=:").append(DBTableStatus.COLUMN_OIDID).append("2) AND ")
        .append(DBTableStatus.COLUMN_TRENDIDX).append("=-1").append(" AND (")
        .append(DBTableStatus.COLUMN_VALUE_I).append(">:").append(DBTableStatus.COLUMN_TIME).append("3 OR ").append(DBTableStatus.COLUMN_VALUE_I).append(" IS NULL)")
        .append(" UNION ALL SELECT ")
        .append(DBTableStatus.COLUMN_COMMDIRID).append(',').append(DBTableStatus.COLUMN_ID).append(",:").append(DBTableStatus.COLUMN_TIME).append("2,-2")
        .append(" FROM ").append("status").append(" WHERE (")
        .append(DBTableStatus.COLUMN_OIDID).append("=:").append(DBTableStatus.COLUMN_OIDID).append("1 OR ")
        .append(DBTableStatus.COLUMN_OIDID).append("=:").append(DBTableStatus.COLUMN_OIDID).append("2) AND ")
        .append(DBTableStatus.COLUMN_TRENDIDX).append("=-1").append(" AND ").append(DBTableStatus.COLUMN_VALUE_I).append(" IS NOT NULL AND ").append(DBTableStatus.COLUMN_VALUE_I).append("<:").append(DBTableStatus.COLUMN_TIME).append("1 ")
        .append(" UNION ALL SELECT ")
        .append(DBTableStatus.COLUMN_COMMDIRID).append(',').append(DBTableStatus.COLUMN_ID).append(",:").append(DBTableStatus.COLUMN_TIME).append("2,-1")
        .append(" FROM ").append("status").append(" WHERE (")
        .append(DBTableStatus.COLUMN_OIDID).append("=:").append(DBTableStatus.COLUMN_OIDID).append("1 OR ")
        .append(DBTableStatus.COLUMN_OIDID).append("=:").append(DBTableStatus.COLUMN_OIDID).append("2) AND ")
        .append(DBTableStatus.COLUMN_TRENDIDX).append("=-1").append(" AND ")
        .append(DBTableStatus.COLUMN_VALUE_I).append(" BETWEEN :").append(DBTableStatus.COLUMN_TIME).append("2 AND :").append(DBTableStatus.COLUMN_TIME).append("3")
        .append(" INTO ").append(":").append(RETURN_COMMDIRID).append(", :").append(RETURN_ID).append(", :tsec, :cnt DO BEGIN")
        .append(" EXECUTE PROCEDURE ").append(DBProcedureTimeGroup.TIMEGROUP_PROCEDURE_NAME)
        .append(" :").append("cnt").append(",")
        .append(" :").append(DBTableStatus.COLUMN_TIME).append(",")
        .append(" :").append(DBTableStatus.COLUMN_TIME).append("1,")
        .append(" :").append(DBTableStatus.COLUMN_TIME).append("2")
        .append(" RETURNING_VALUES :").append(RETURN_GROUP).append("; SUSPEND;").append(" END END;")
        .append('\n').append('\n');
    }
}
