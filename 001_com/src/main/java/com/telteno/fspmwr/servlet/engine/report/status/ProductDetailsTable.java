/*
 * Builds the product report. Each value whose OID maps to a Product becomes its own row, while a
 * side record tracks, per host, whether any reported product protects it. When input ends, each
 * host that was seen but never matched a protecting product gets one extra notProtected row before
 * the base class finishes.
 */
package com.telteno.fspmwr.servlet.engine.report.status;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.comm.item.status.Oid;
import com.telteno.fspmwr.comm.item.status.OidDictionaryInterface;
import com.telteno.fspmwr.servlet.engine.product.Product;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class ProductDetailsTable
    extends HostValuesTable<ProductDetailsTable.ProductVersion> {

  public static final int COLUMN_COUNT = 3;

  private static final int PRODUCT_NAME_AND_VERSION_COLUMN_INDEX = 1;
  private static final int FIND_HOST_COLUMN_INDEX = 2;

  private final OidDictionaryInterface oidDictionary;
  /**
   * protectedHosts and notProtectedHosts never hold the same host id. Marking a host protected
   * removes it from the map, and the map is only written for hosts not already in the set.
   */
  private final Set<String> protectedHosts = new HashSet<String>();
  /**
   * Maps a host id to {host name, find-host URL}, the two values needed to build its notProtected
   * row.
   */
  private final Map<String, String[]> notProtectedHosts = new HashMap<String, String[]>();

  ProductDetailsTable(final int sortColumn, final OidDictionaryInterface oidDictionary) {

    super(COLUMN_COUNT, sortColumn);
    this.oidDictionary = oidDictionary;
  }

  public void addProductVersion(final String hostId, final String hostName, final int versionOidId,
                                final String version, final String findHostUrl) {

    final Oid productOid = oidDictionary.getOid(versionOidId);
    final Product product = Product.getProductByVersionOid(productOid);
    // An OID with no matching Product adds no row, but it still counts as a non-protecting report
    // for the host below.
    if (product != null) {
      addRow(new ProductVersion(hostId, hostName, product.getName(version) + ' ' + version,
                                findHostUrl));
    }

    // hosts with a product that protects hosts are never listed as not protected
    if ((product != null) && product.protectsHosts()) {
      markAsDefinitelyProtected(hostId);
    } else {
      // Arrival order does not matter. For one host, A (not protecting) then B (protecting) first
      // records the host in the map, then moves it to the set; B then A finds the host already
      // protected and skips it. Both orders end with no notProtected row.
      if (!definitelyProtected(hostId)) {
        markAsPossiblyNotProtected(hostId, hostName, findHostUrl);
      }
    }
  }

  private void markAsDefinitelyProtected(final String hostId) {

    notProtectedHosts.remove(hostId);
    protectedHosts.add(hostId);
  }

  private boolean definitelyProtected(final String hostId) {

    return protectedHosts.contains(hostId);
  }

  private void markAsPossiblyNotProtected(final String hostId, final String hostName,
                                          final String findHostUrl) {

    notProtectedHosts.put(hostId, new String[] {hostName, findHostUrl});
  }

  @Override
  public void noMoreDataAvailable() {

    // The extra rows are added before the base-class hook runs, so they are already in the table
    // when that hook runs.
    addNonProtectedHostsIfAny();
    super.noMoreDataAvailable();
  }

  private void addNonProtectedHostsIfAny() {

    // HashMap iteration order is unspecified, so these rows are appended in no fixed order.
    for (Map.Entry<String, String[]> entry : notProtectedHosts.entrySet()) {
      final String hostId = entry.getKey();
      final String[] nameAndFindHostUrl = entry.getValue();
      addRow(new ProductVersion(hostId, nameAndFindHostUrl[0],
                                ResourceUtils.getResourceString("notProtected"),
                                nameAndFindHostUrl[1]));
    }
  }

  static final class ProductVersion
      extends AbstractHostValues {

    private final String productNameAndVersion;

    ProductVersion(final String hostId, final String hostName, final String productNameAndVersion,
                   final String findHostUrl) {

      super(hostId, hostName, findHostUrl);
      this.productNameAndVersion = productNameAndVersion;
    }

    @Override
    protected int findHostColumnIndex() {

      return FIND_HOST_COLUMN_INDEX;
    }

    @Override
    public String getColumn(final int index) {

      if (index == PRODUCT_NAME_AND_VERSION_COLUMN_INDEX) {
        return productNameAndVersion;
      }

      return super.getColumn(index);
    }
  }

}
