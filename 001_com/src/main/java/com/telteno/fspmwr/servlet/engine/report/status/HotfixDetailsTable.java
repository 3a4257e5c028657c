/*
 * Collects the hotfix report rows: one ProductsAndHotfixes row per host, holding ordered product
 * versions and a deduplicated hotfix set, rendered lazily as a single HTML cell. addProductVersion
 * and addHotfix both first make sure a row exists for the host. Only the last row is compared, so
 * input must arrive grouped by host id. Column 1 is the HTML cell and column 2 is the find-host
 * link.
 */
package com.telteno.fspmwr.servlet.engine.report.status;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.IntList;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.comm.item.status.Oid;
import com.telteno.fspmwr.comm.item.status.OidDictionaryInterface;
import com.telteno.fspmwr.servlet.engine.product.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class HotfixDetailsTable
    extends HostValuesTable<HotfixDetailsTable.ProductsAndHotfixes> {

  static final int PRODUCTS_AND_HOTFIXES_COLUMN_INDEX = 1;
  static final int FIND_HOST_COLUMN_INDEX = 2;

  private final OidDictionaryInterface oidDictionary;

  HotfixDetailsTable(final int sortColumn, final OidDictionaryInterface oidDictionary) {

    // Three columns: host, products-and-hotfixes, find host.
    super(3, sortColumn);
    this.oidDictionary = oidDictionary;
  }

  public void addProductVersion(final String hostId, final String hostName,
                                final int productVersionOidId, final String version,
                                final String findHostUrl) {

    createNewRowIfNeeded(hostId, hostName, findHostUrl);
    getLastRow().addProductVersion(productVersionOidId, version);
  }

  public void addHotfix(final String hostId, final String hostName, final String hotfixIdList,
                        final String findHostUrl) {

    createNewRowIfNeeded(hostId, hostName, findHostUrl);
    getLastRow().addHotfixes(hotfixIdList);
  }

  private void createNewRowIfNeeded(final String hostId, final String hostName,
                                    final String findHostUrl) {

    if (newHost(hostId)) {
      addRow(new ProductsAndHotfixes(hostId, hostName, findHostUrl, oidDictionary));
    }
  }

  private boolean newHost(final String hostId) {

    // Only the last row is checked, so hosts arriving as A, B, A produce three rows, not two.
    return (0 == getRowCount()) || !getLastHostId().equals(hostId);
  }

  static final class ProductsAndHotfixes
      extends AbstractHostValues {

    /**
     * productVersionOidIds and productVersions are parallel lists; both are inserted at the same
     * index, so entry i of each describes the same product.
     */
    private final IntList productVersionOidIds = new IntList();
    private final List<String> productVersions = new ArrayList<String>();
    /**
     * A set, so a hotfix id reported in several rows for the same host is listed once.
     */
    private final Set<String> hotfixes = new HashSet<String>();
    private final OidDictionaryInterface oidDictionary;
    private final ProductsOrder productsOrder;

    // cached HTML of the column; reset whenever products or hotfixes are added
    private String htmlRepresentation = null;

    ProductsAndHotfixes(final String hostId, final String hostName, final String findHostUrl,
                        final OidDictionaryInterface oidDictionary) {

      super(hostId, hostName, findHostUrl);
      this.oidDictionary = oidDictionary;
      productsOrder = new ProductsOrder(oidDictionary);
    }

    void addProductVersion(final int productVersionOidId, final String version) {

      htmlRepresentation = null;

      // ProductsOrder computes the slot from the existing entries plus the new OID id and version,
      // keeping both lists in its order.
      final int index =
          productsOrder.getInsertionIndex(productVersionOidIds, productVersionOidId,
                                          productVersions, version);

      productVersionOidIds.add(index, productVersionOidId);
      productVersions.add(index, version);
    }

    void addHotfixes(final String hotfixIdList) {

      if (!StringUtils.isNullOrEmpty(hotfixIdList)) {

        htmlRepresentation = null;
        // Splits on commas with any surrounding whitespace, so "101 , 102,103" gives 101, 102 and
        // 103. Whitespace at the very start or end of the whole string is kept.
        String[] hotfixIds = hotfixIdList.split("\\s*,\\s*");
        hotfixes.addAll(Arrays.asList(hotfixIds));
      }
    }

    @Override
    protected int findHostColumnIndex() {

      return FIND_HOST_COLUMN_INDEX;
    }

    @Override
    public String getColumn(final int index) {

      if (index == PRODUCTS_AND_HOTFIXES_COLUMN_INDEX) {
        return getHtmlRepresentation();
      }

      return super.getColumn(index);
    }

    private String getHtmlRepresentation() {

      // Built once and reused until the next add that changes data clears the cache.
      if (htmlRepresentation == null) {
        final StringBuilder builder = new StringBuilder();

        appendProducts(builder);

        // The hotfixes follow the products text, which always ends in ":<br>", and are shown in
        // bold.
        builder.append("<b>");
        appendHotfixes(builder);
        builder.append("</b>");

        htmlRepresentation = builder.toString();
      }

      return htmlRepresentation;
    }

    private void appendProducts(final StringBuilder builder) {

      final int productCount = productVersionOidIds.size();

      if (productCount > 0) {
        for (int i = 0; i < productCount; ++i) {
          final Product product = getProduct(productVersionOidIds.get(i));
          final String version = productVersions.get(i);

          // Two products render as "NameA 1.0,<br>NameB 2.0", and ":<br>" is appended after the
          // loop. With no products, the noProducts resource text stands in.
          builder.append(product.getName(version)).append(' ').append(version);

          if (i < (productCount - 1)) {
            builder.append(",<br>");
          }
        }
      } else {
        builder.append(ResourceUtils.getResourceString("noProducts"));
      }
      builder.append(":<br>");
    }

    private void appendHotfixes(final StringBuilder builder) {

      final int maxHotfixIndex = hotfixes.size() - 1;

      if (maxHotfixIndex >= 0) {
        final List<String> sortedHotfixIds = new ArrayList<String>(hotfixes);
        // The sort is by string, not by number: {"3", "12"} sorts to 12, 3 and renders as "12, 3
        // ". Every id is followed by a space, and every id but the last also gets a comma first.
        Collections.sort(sortedHotfixIds);

        for (int i = 0; i <= maxHotfixIndex; ++i) {
          builder.append(sortedHotfixIds.get(i));

          if (i < maxHotfixIndex) {
            builder.append(',');
          }
          builder.append(' ');
        }
      } else {
        builder.append(ResourceUtils.getResourceString("noHotfixes"));
      }
    }

    private Product getProduct(final int versionOidId) {

      // Resolves the stored OID id through the dictionary, then maps that version OID to its
      // Product.
      final Oid versionOid = oidDictionary.getOid(versionOidId);
      return Product.getProductByVersionOid(versionOid);
    }
  }

}
