/*
 * Report plugin that lists each host's installed product versions, one row per product, using a
 * ProductDetailsTable. The table also adds a notProtected row for each host whose reported
 * products include none that protects it.
 */
package com.telteno.fspmwr.servlet.engine.report.status;

import com.telteno.fspmwr.comm.item.status.Oid;
import com.telteno.fspmwr.db.util.DBHelperInterface;
import com.telteno.fspmwr.servlet.engine.product.Product;
import com.telteno.fspmwr.servlet.engine.product.ProductComponent;

import java.util.ArrayList;
import java.util.List;

import org.apache.avalon.framework.parameters.Parameters;

public class ProductDetailsPlugin
    extends AbstractHostsWithOidsTablePlugin<ProductDetailsTable.ProductVersion, ProductDetailsTable> {

  public static final String NAME = "productdetails";

  public ProductDetailsPlugin(final DBHelperInterface dbHelper) {

    super(dbHelper);
  }

  @Override
  public String getName() {

    return NAME;
  }

  @Override
  protected ProductDetailsTable createTableData(final Parameters params) {

    return new ProductDetailsTable(getSortingColumn(params), dbHelper.getOidDictionary());
  }

  @Override
  protected void addRow(final ProductDetailsTable table,
                        final String hostId, final String hostName, final int productVersionOidId,
                        final String version, final String findHostUrl) {

    // Each returned value is passed on unchanged; row creation and protection status are decided
    // in the table.
    table.addProductVersion(hostId, hostName, productVersionOidId, version, findHostUrl);
  }

  @Override
  public int getTableColumnCount(Parameters params) {

    return ProductDetailsTable.COLUMN_COUNT;
  }

  @Override
  protected List<Oid> getOids() {

    final List<Oid> oids = new ArrayList<Oid>();

    // Product version OIDs alone would leave out hosts with no product. The management agent OIDs
    // bring such hosts into the result so the table can flag them as not protected.
    for (Product product : Product.values()) {
      oids.addAll(product.getVersionOids());
    }

    // add oids for hosts with management agent
    oids.addAll(ProductComponent.MANAGEMENT_AGENT.getVersionOids());

    return oids;
  }

}
