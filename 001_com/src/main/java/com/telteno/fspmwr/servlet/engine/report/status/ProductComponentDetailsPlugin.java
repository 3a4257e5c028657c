/*
 * Report plugin that shows one row per host, with a version cell for each ProductComponent placed
 * between a host column and a find-host column. It queries the version OIDs of all components and
 * hands each returned value to ProductComponentDetailsTable.addComponentVersion, which places it
 * in the host's row.
 */
package com.telteno.fspmwr.servlet.engine.report.status;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.comm.item.status.Oid;
import com.telteno.fspmwr.db.util.DBHelperInterface;
import com.telteno.fspmwr.servlet.engine.product.ProductComponent;

import java.util.ArrayList;
import java.util.List;

import org.apache.avalon.framework.parameters.Parameters;

public class ProductComponentDetailsPlugin
    extends AbstractHostsWithOidsTablePlugin<ProductComponentDetailsTable.ProductComponentVersions, ProductComponentDetailsTable> {

  public static final String NAME = "productcomponentdetails";

  public ProductComponentDetailsPlugin(final DBHelperInterface dbHelper) {

    super(dbHelper);
  }

  @Override
  public String getName() {

    return NAME;
  }

  @Override
  public int getTableColumnCount(Parameters params) {
    // With N components, the host is column 0, the components are columns 1..N, and find host is
    // column N+1.
    return 2 + ProductComponent.values().length;
  }

  @Override
  protected String getColumnName(Parameters params, int index) {
    if (index == 0) {
      return ResourceUtils.getResourceString("table-column-host");
    }
    // The last column is the find-host column and has a blank header; the other columns between
    // show "version" headers.
    if (index == getLastColumnIndex(params)) {
      return "";
    }

    // Header i names ProductComponent.values()[i - 1], so column 1 is the first enum constant.
    final String componentName = ProductComponent.values()[index - 1].getName();
    return ResourceUtils.getResourceString("table-column-version",
                                           new Object[] {componentName});
  }

  @Override
  protected ProductComponentDetailsTable createTableData(final Parameters params) {

    return new ProductComponentDetailsTable(
        getTableColumnCount(params),
        getSortingColumn(params),
        dbHelper.getOidDictionary());
  }

  @Override
  protected List<Oid> getOids() {
    final List<Oid> oids = new ArrayList<Oid>();

    // Every component's version OIDs go into one list, so a single query fetches them all.
    for (ProductComponent productComponent : ProductComponent.values()) {
      oids.addAll(productComponent.getVersionOids());
    }

    return oids;
  }

  @Override
  protected void addRow(ProductComponentDetailsTable table,
                        String hostId, String hostName,
                        int componentVersionOidId, String version,
                        String findHostUrl) {
    table.addComponentVersion(hostId, hostName, componentVersionOidId, version, findHostUrl);
  }

}
