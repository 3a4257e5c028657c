/*
 * Table of per-host component versions. addComponentVersion opens a new row when the host id
 * differs from the last row's, resolves the OID to its ProductComponent, and stores the
 * component-specific version in the slot that PREFERRED_PRODUCT_COMPONENTS_ORDER gives that
 * component. Rows therefore rely on results grouped by host.
 */
package com.telteno.fspmwr.servlet.engine.report.status;

import com.telteno.fspmwr.comm.item.status.Oid;
import com.telteno.fspmwr.comm.item.status.OidDictionaryInterface;
import com.telteno.fspmwr.servlet.engine.product.ProductComponent;

import java.util.Arrays;
import java.util.List;

final class ProductComponentDetailsTable extends
    HostValuesTable<ProductComponentDetailsTable.ProductComponentVersions> {

  // Preferred product components order in table
  private static final List<ProductComponent> PREFERRED_PRODUCT_COMPONENTS_ORDER =
      Arrays.asList(ProductComponent.ANTI_VIRUS,
                    ProductComponent.ANTI_SPYWARE,
                    ProductComponent.INTERNET_SHIELD,
                    ProductComponent.EMAIL_SCANNING,
                    ProductComponent.WEB_TRAFFIC_SCANNING,
                    ProductComponent.BROWSING_PROTECTION,
                    ProductComponent.SYSTEM_CONTROL,
                    ProductComponent.AUTOMATIC_UPDATE_AGENT,
                    ProductComponent.MANAGEMENT_AGENT);

  private final OidDictionaryInterface oidDictionary;

  ProductComponentDetailsTable(final int columnCount,
                               final int sortColumn,
                               final OidDictionaryInterface oidDictionary) {
    super(columnCount, sortColumn);
    this.oidDictionary = oidDictionary;
  }

  public void addComponentVersion(final String hostId, final String hostName,
                                  final int oidId,
                                  final String version,
                                  final String findHostUrl) {

    if (newHost(hostId)) {
      addRow(new ProductComponentVersions(hostId, hostName, findHostUrl, getColumnCount()));
    }

    final Oid oid = oidDictionary.getOid(oidId);
    final ProductComponent productComponent =
        ProductComponent.getProductComponentByVersionOid(oid);
    // The slot comes from the preferred list, not from enum order. ANTI_SPYWARE has indexOf 1, so
    // it is stored in versions[1] and read back as column 2.
    final int versionIndex =
        PREFERRED_PRODUCT_COMPONENTS_ORDER.indexOf(productComponent);
    // A later value for the same component on the same host overwrites the earlier one.
    getLastRow().setVersion(versionIndex,
                            productComponent.getSpecificVersion(oid, version));
  }

  private boolean newHost(final String hostId) {

    return (0 == getRowCount()) || !getLastHostId().equals(hostId);
  }

  static final class ProductComponentVersions
      extends AbstractHostValues {

    private final String[] versions;
    private final int findHostColumnIndex;

    ProductComponentVersions(final String hostId, final String hostName,
                             final String findHostUrl, final int columnCount) {

      super(hostId, hostName, findHostUrl);
      // columnCount counts the host and find-host columns too. With 11 columns, find host is
      // column 10 and versions holds 9 slots.
      this.findHostColumnIndex = columnCount - 1;
      versions = new String[columnCount - 2];
      // Components with no reported version show as empty cells rather than null.
      Arrays.fill(versions, "");
    }

    @Override
    public String getColumn(final int index) {

      // Columns 1 up to findHostColumnIndex - 1 map to versions[index - 1]; host name and find
      // host come from the base class.
      if ((0 < index) && (index < findHostColumnIndex)) {
        return versions[index - 1];
      }

      return super.getColumn(index);
    }

    @Override
    protected int findHostColumnIndex() {

      return findHostColumnIndex;
    }

    void setVersion(final int index, final String version) {

      versions[index] = version;
    }

  }

}
