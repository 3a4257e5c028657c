/*
 * Lists quarantine entries for a set of host ids, merging the rows that share an infection name
 * and file path into one QuarantinedObject per group.
 */
package com.telteno.fspms.remoting;

import com.telteno.fspms.api.QuarantineView;
import com.telteno.fspms.api.QuarantinedObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class QuarantineViewImpl implements QuarantineView {
    private final SimpleJdbcTemplate jdbcTemplate;

    public QuarantineViewImpl(DataSource dataSource) {
        this.jdbcTemplate = new SimpleJdbcTemplate(dataSource);
    }

    @Override
    public List<QuarantinedObject> getQuarantinedObjects(List<Long> hostIds) {
        final List<QuarantinedObject> entries = new ArrayList<QuarantinedObject>();

        // Within each group, hostsCount is the number of rows, and objectType and spywareType take
        // the group's minimum.
        jdbcTemplate.getJdbcOperations().query(
                "SELECT min(objectType) as objectType, infectionName, filePath, min(spywareType) as spywareType, count(*) as hostsCount "
                + "FROM quarantine "
                + "WHERE hostId in " + convertHostsToSqlList(hostIds) + " GROUP BY infectionName, filePath",
                new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        // The callback appends to the final local list, which is returned once
                        // query has passed every row to it.
                        entries.add(new QuarantinedObject(rs.getInt("objectType"), rs.getString("infectionName"),
                                rs.getString("filePath"), rs.getString("spywareType"), rs.getInt("hostsCount")));
                    }
                });

        return entries;
    }

    /**
     * Appends each id's string form inside parentheses, e.g. [3, 7, 12] gives "(3,7,12)" and an
     * empty list gives "()". The length check puts a comma before every id but the first, since
     * only "(" has been written at that point.
     */
    private String convertHostsToSqlList(List<Long> ids) {
        StringBuilder builder = new StringBuilder("(");

        for (Long id : ids) {
            if (builder.length() > 1) {
                builder.append(',');
            }

            builder.append(id);
        }

        return builder.append(')').toString();
    }
}
