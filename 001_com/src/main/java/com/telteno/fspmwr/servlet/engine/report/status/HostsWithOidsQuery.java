/*
 * Builds the SQL text that fetches, for each host returned by the hostdesc function, its property
 * label and the string status values stored under a chosen set of OIDs. The @name@ tokens are
 * swapped for real table and column names once, when the class loads. The OID list stays as a {0}
 * slot that getStatement fills on each call. The two ? markers of hostdesc(?, ?) are left for the
 * caller to bind.
 */
package com.telteno.fspmwr.servlet.engine.report.status;

import com.telteno.common.text.MessageFormatUtils;
import com.telteno.fspmwr.comm.item.status.Oid;
import com.telteno.fspmwr.comm.item.status.OidDictionaryInterface;
import com.telteno.fspmwr.db.procedure.DBProcedureHostDesc;
import com.telteno.fspmwr.db.table.DBTableProperty;
import com.telteno.fspmwr.db.table.DBTableStatus;

import java.util.List;

public class HostsWithOidsQuery extends AbstractQuery {

  /**
   * Each token ends in @, so no token is a prefix of another and the order of the replace calls
   * does not matter. Each result row has five columns: label, OID id, string value, commdir id,
   * host id.
   */
  private final static String QUERY =
      ("SELECT @property.label@, "
       + "@status.oidid@, "
       + "@status.value_s@, "
       + "@hostdesc.cdid@, "
       + "@hostdesc.id@ "
       + "FROM @hostdesc@ "
       + "JOIN @property@ "
       + "ON @property.cdid@ = @hostdesc.cdid@ "
       + "AND @property.id@ = @hostdesc.id@ "
       + "JOIN @status@ "
       + "ON @status.cdid@ = @hostdesc.cdid@ "
       + "AND @status.id@ = @hostdesc.id@ "
       + "AND @status.oidid@ IN (@oids@)")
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
       .replace("@oids@", "{0}");

  private final OidDictionaryInterface oidDictionary;
  private final List<Oid> oids;

  public HostsWithOidsQuery(final OidDictionaryInterface oidDictionary, final List<Oid> oids) {

    this.oidDictionary = oidDictionary;
    this.oids = oids;
  }

  @Override
  public String getStatement() {

    return MessageFormatUtils.formatPreservingQuotes(
        getQuery(),
        new Object[] {getOidIdsAsCommaSeparatedList(oidDictionary, oids)});
  }

  public OidDictionaryInterface getOidDictionary() {

    return oidDictionary;
  }

  public List<Oid> getOids() {

    return oids;
  }

  /**
   * A subclass may override this to supply another template, but that template must keep the {0}
   * slot that getStatement fills.
   */
  protected String getQuery() {

    return QUERY;
  }
}
