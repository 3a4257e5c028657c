/*
 * Report plugin that lists, for each host, its installed product versions and hotfix ids in one
 * HTML cell, backed by HostsProductsAndHotfixesQuery and a HotfixDetailsTable. The flat result
 * values are read in groups of six and fed to the table, which merges consecutive values for the
 * same host into one row.
 */
package com.telteno.fspmwr.servlet.engine.report.status;

import com.telteno.common.lang.IntegerUtils;
import com.telteno.fspmwr.db.util.DBHelperInterface;

import java.util.Iterator;
import java.util.List;

import org.apache.avalon.framework.parameters.Parameters;

public class HotfixDetailsPlugin
    extends AbstractHostsWithOidsTablePlugin<HotfixDetailsTable.ProductsAndHotfixes, HotfixDetailsTable> {

  public static final String NAME = "hotfixdetails";

  public HotfixDetailsPlugin(final DBHelperInterface dbHelper) {

    super(dbHelper);
  }

  @Override
  public String getName() {

    return NAME;
  }

  @Override
  public int getTableColumnCount(final Parameters params) {

    return 3;
  }

  @Override
  public String getTableColumnType(final Parameters params, final int index) {

    // Column 1 holds the products-and-hotfixes cell; every other column takes the base-class type.
    if (index == 1) {
      return "link";
    }

    return super.getTableColumnType(params, index);
  }

  @Override
  protected HotfixDetailsTable createTableData(Parameters params) {

    return new HotfixDetailsTable(getSortingColumn(params), dbHelper.getOidDictionary());
  }

  @Override
  protected void processData(final Parameters params, final List<String> data,
                             final HotfixDetailsTable table) {

    Iterator<String> dataIterator = data.iterator();

    // Each pass consumes exactly six values, so data must hold whole groups; a trailing partial
    // group makes next() throw.
    while (dataIterator.hasNext()) {
      final String hostName = dataIterator.next();
      // -1 is the fallback for a value that is not a valid integer and marks a group without a
      // product. Such a group still records its hotfixes below.
      final int productOidId = IntegerUtils.parseIntIfValid(dataIterator.next(), -1);
      final String version = dataIterator.next();
      final String hotfixIdList = dataIterator.next();
      final String commdirId = dataIterator.next();
      final String hostId = dataIterator.next();
      final String findHostUrl = getFindHostUrl(commdirId, hostId, params);

      if (productOidId != -1) {
        table.addProductVersion(hostId, hostName, productOidId, version, findHostUrl);
      }

      table.addHotfix(hostId, hostName, hotfixIdList, findHostUrl);
    }
  }

  @Override
  protected AbstractQuery createQuery() {

    return new HostsProductsAndHotfixesQuery(dbHelper.getOidDictionary());
  }

  @Override
  protected Object[] getQueryParameters(final Parameters params) {

    final Long cdid = getCommdirId(params);
    final Long domainId = getDomainId(params);

    // The commdir and domain pair is passed twice, in this order, so the statement must have four
    // positional markers laid out to match.
    return new Object[] {cdid, domainId, cdid, domainId};
  }

}
