package com.telteno.fspmwr.servlet.engine.report.status;

import com.telteno.fspmwr.comm.item.status.Oid;
import com.telteno.fspmwr.comm.item.status.OidDictionaryInterface;

import java.util.Collection;

/**
 * The class to represent a query into the database.
 *
 */
public abstract class AbstractQuery {

    /**
     * @param oidDictionary the dictionary of the oids.
     * @param oids the oids to list.
     * @return the ids of the oids separated by commas.
     */
    public static String getOidIdsAsCommaSeparatedList(final OidDictionaryInterface oidDictionary,
                    final Collection<Oid> oids) {
        // A comma goes only between ids, in the collection's iteration order; oids with ids 12, 7
        // and 30 give "12,7,30". An empty collection gives an empty string.
        final StringBuilder builder = new StringBuilder();
        for (final Oid oid : oids) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(oidDictionary.getOidId(oid));
        }
        return builder.toString();
    }

    /**
     * @return the statement for the query.
     */
    public abstract String getStatement();

}
