/*
 * Builds the SQL that lists, for each host returned by the hostdesc procedure, its product version
 * values and its hotfix lists. getQuery replaces the parent query with a UNION of two selects, one
 * over every product version oid and one over every hotfix oid. Both return host name, oid id,
 * version, hotfix list, commdir id and host id, with empty strings filling the fields that only
 * the other branch supplies. Placeholders of the form @name@ are then replaced by table names,
 * column names and oid-id lists.
 */
package com.telteno.fspmwr.servlet.engine.report.status;

import com.telteno.fspmwr.comm.item.status.Oid;
import com.telteno.fspmwr.comm.item.status.OidDictionaryInterface;
import com.telteno.fspmwr.db.procedure.DBProcedureHostDesc;
import com.telteno.fspmwr.db.table.DBTableProperty;
import com.telteno.fspmwr.db.table.DBTableStatus;
import com.telteno.fspmwr.servlet.engine.product.Hotfixes;
import com.telteno.fspmwr.servlet.engine.product.Product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The query selecting the product versions and hotfixes of the hosts.
 *
 */
public final class HostsProductsAndHotfixesQuery extends HostsWithOidsQuery {

    /**
     * Creates an instance of this class.
     *
     * @param oidDictionary the dictionary of the oids.
     */
    public HostsProductsAndHotfixesQuery(final OidDictionaryInterface oidDictionary) {
        // Passes no oids, because getQuery collects its own from Product and Hotfixes.
        super(oidDictionary, Collections.<Oid>emptyList());
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmwr.servlet.engine.report.status.HostsWithOidsQuery#getQuery()
     */
    @Override
    protected String getQuery() {
        // Gathers the version oids of every Product value into one list for the first IN clause.
        final List<Oid> productOids = new ArrayList<Oid>();
        for (final Product product : Product.values()) {
            productOids.addAll(product.getVersionOids());
        }
        // ORDER BY 6 applies to the whole UNION and sorts the combined rows by host id. Each
        // @hostdesc@ becomes a procedure call with its own two ? placeholders, aliased hostdesc so
        // the @hostdesc.cdid@ and @hostdesc.id@ columns resolve. Each oid list becomes
        // comma-separated ids, such as 12,15.
        return ("SELECT @property.label@ hostName, @status.oidid@ productOidId, @status.value_s@ productVersion, ''"
            + " hotfixIdList, @hostdesc.cdid@, @hostdesc.id@"
            + " FROM @hostdesc@"
            + "   JOIN @property@ ON @property.cdid@ = @hostdesc.cdid@ AND @property.id@ = @hostdesc.id@"
            + "   JOIN @status@ ON @status.cdid@ = @hostdesc.cdid@ AND @status.id@ = @hostdesc.id@"
            + " AND @status.oidid@ IN (@productOids@) UNION"
            + "   SELECT @property.label@ hostName, '' productOidId, '' productVersion, @status.value_s@"
            + " hotfixIdList, @hostdesc.cdid@, @hostdesc.id@"
            + " FROM @hostdesc@"
            + "     JOIN @property@ ON @property.cdid@ = @hostdesc.cdid@ AND @property.id@ = @hostdesc.id@"
            + "     JOIN @status@ ON @status.cdid@ = @hostdesc.cdid@ AND @status.id@ = @hostdesc.id@"
            + " AND @status.oidid@ IN (@hotfixOids@) ORDER BY 6 ASC")
            .replace("@property@", "property")
            .replace("@property.cdid@", "property." + DBTableProperty.COLUMN_COMMDIRID)
            .replace("@property.id@", "property." + DBTableProperty.COLUMN_ID)
            .replace("@property.label@", "property." + DBTableProperty.COLUMN_LABEL)
            .replace("@status@", "status")
            .replace("@status.cdid@", "status." + DBTableStatus.COLUMN_COMMDIRID)
            .replace("@status.id@", "status." + DBTableStatus.COLUMN_ID)
            .replace("@status.oidid@", "status." + DBTableStatus.COLUMN_OIDID)
            .replace("@status.value_s@", "status." + DBTableStatus.COLUMN_VALUE_S)
            .replace("@hostdesc@", "hostdesc(?, ?) hostdesc")
            .replace("@hostdesc.cdid@", "hostdesc." + DBProcedureHostDesc.COMMDIRID_COLUMN)
            .replace("@hostdesc.id@", "hostdesc." + DBProcedureHostDesc.ID_COLUMN)
            .replace("@productOids@", getOidIdsAsCommaSeparatedList(getOidDictionary(), productOids))
            .replace("@hotfixOids@", getOidIdsAsCommaSeparatedList(getOidDictionary(), Hotfixes.getOids()));
    }
}
