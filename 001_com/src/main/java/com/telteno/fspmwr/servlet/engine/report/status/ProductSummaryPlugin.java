package com.telteno.fspmwr.servlet.engine.report.status;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.text.MessageFormatUtils;
import com.telteno.common.util.IntList;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.comm.item.status.Oid;
import com.telteno.fspmwr.comm.item.status.OidDictionaryInterface;
import com.telteno.fspmwr.db.table.DBTableOID;
import com.telteno.fspmwr.db.table.DBTableStatus;
import com.telteno.fspmwr.db.util.DBHelperInterface;
import com.telteno.fspmwr.servlet.engine.plugin.AbstractChartTablePlugin;
import com.telteno.fspmwr.servlet.engine.plugin.ArrayTableData;
import com.telteno.fspmwr.servlet.engine.plugin.TableData;
import com.telteno.fspmwr.servlet.engine.product.Product;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.avalon.framework.parameters.Parameters;

/**
 * Report of how many hosts run each product version, as a table with a total row after each
 * product or as a chart. With info=protecting, only products whose protectsHosts() is true are
 * queried, and the new-hosts and other-products pseudo-products are shown as well.
 */
public class ProductSummaryPlugin extends AbstractChartTablePlugin {
    
    public static final String NAME = "productsummary";
    
    private static final int PRODUCT_TABLE_COLUMN_COUNT = 3;
    
    /**
     * Each result row is three values: version oid id, version string and host count. The second
     * branch counts hosts with no status row at all. The third counts hosts that have the {1} oid
     * but none of the product oids. Aggregates without GROUP BY always return one row, so both
     * pseudo-product rows come back even when their count is 0. Each hostdesc(?, ?) takes commdir
     * id and id, so six bind values are needed.
     */
    private static final String QUERY = (
            "SELECT @oid.oidid@ versionOidId, @status.value_s@ version, count(*) FROM @oid@" +
            "   LEFT JOIN @status@ ON @oid.oidid@ = @status.oidid@ AND @oid.oidid@ IN (@productOidIds@) " +
            "  JOIN @hostdesc@ ON @status.cdid@ = @hostdesc.cdid@ AND @status.id@ = @hostdesc.id@ " +
            "  GROUP BY versionOidId, version" +
            " UNION " +
            "  SELECT '@newHosts@' versionOidId, '' version, count(*) FROM @hostdesc@ " +
            "    LEFT JOIN @status@ ON @status.cdid@ = @hostdesc.cdid@ AND @status.id@ = @hostdesc.id@ " +
            "    WHERE @status.cdid@ IS NULL" +
            " UNION " +
            "  SELECT '@otherProducts@' versionOidId, '' version, count(*) FROM @hostdesc@ " +
            "    JOIN @status@ ON @status.cdid@ = @hostdesc.cdid@ AND @status.id@ = @hostdesc.id@ AND @status.oidid@ = @fsmaOidId@ " +
            "    WHERE NOT EXISTS (SELECT * FROM @status@ WHERE cdid = @hostdesc.cdid@ and id = @hostdesc.id@ and oidid in (@productOidIds@))"
            )
            .replace("@status@", "status")
            .replace("@status.value_s@", "status." + DBTableStatus.COLUMN_VALUE_S)
            .replace("@status.oidid@", "status." + DBTableStatus.COLUMN_OIDID)
            .replace("@status.id@", "status." + DBTableStatus.COLUMN_ID)
            .replace("@status.cdid@", "status." + DBTableStatus.COLUMN_COMMDIRID)
            .replace("@oid@", "oid")
            .replace("@oid.oid@", "oid." + DBTableOID.COLUMN_OID)
            .replace("@oid.oidid@", "oid." + DBTableOID.COLUMN_OIDID)
            .replace("@hostdesc@", "hostdesc(?, ?) hostdesc") // DBHelperTask arguments are inserted into '?'s
            .replace("@hostdesc.cdid@", "hostdesc.hostdesccdid")
            .replace("@hostdesc.id@", "hostdesc.hostdescid")
            .replace("@newHosts@", Integer.toString(ProductsOrder.NEW_HOSTS_PRODUCT_OID_ID)) // oid value of the pseudo-product for new hosts that are not in FSPM yet
            .replace("@otherProducts@", Integer.toString(ProductsOrder.OTHER_PRODUCTS_PRODUCT_OID_ID)) // oid value of the pseudo-product for hosts that have products not in PM
            .replace("@productOidIds@", "{0}") // MessageFormat syntax
            .replace("@fsmaOidId@", "{1}")
            ;
    
    // Ensure that we don't have any more replacements to make but have missed by accident
    static {
        // Any '@' left means a token was not replaced. It also means the query text can never
        // contain a literal '@'.
        AssertUtils.assertTrue(!QUERY.contains("@"), QUERY);
    }
    
    private final ProductsOrder productsOrder;

    
    public ProductSummaryPlugin(DBHelperInterface dbHelper) {
        super(dbHelper);
        
        productsOrder = new ProductsOrder(dbHelper.getOidDictionary());
    }

    public String getName() {
        return NAME;
    }

    /**
     * @return a title, e.g. "Products. Hosts protected by FSPM."
     */
    public String getTitle(Parameters params, String mode) {
        return ResourceUtils.getResourceString("title-" + params.getParameter("info", "all"));
    }

    public int getTableColumnCount(Parameters params) {
        return PRODUCT_TABLE_COLUMN_COUNT;
    }

    /**
     * @return localized column names to be used as table headers
     */
    public String[] getTableColumnHeaderNames(Parameters params) {
        // This writes into the caller's params, so anything reading 'sort' afterwards sees this
        // value.
        params.setParameter("sort", String.valueOf(Integer.MAX_VALUE)); // don't sort, important for the product summary row ordering
        String[] headers = new String[getTableColumnCount(params)];
        for (int i = 0; i < getTableColumnCount(params); i++) {
            headers[i] = ResourceUtils.getResourceString("table-column-" + i);
        }
        return headers;
    }

    /**
     * @return table data
     */
    public TableData getTableColumnValues(Parameters params) throws SQLException {
        List<String> data = queryData(params);
        List<String[]> tableValues = new ArrayList<String[]>();
        // addSummaryRows needs rows grouped by product name, which the ordered insertion in
        // formatResult provides.
        formatResult(data, new ProductAsTableRowFormatter(tableValues), params);
        IntList summaryItemsIndices = addSummaryRows(tableValues);
        return new ArrayTableData(tableValues.toArray(new String[tableValues.size()][]), summaryItemsIndices);
    }

    /**
     * @return the labels and values for the data
     */
    public String[][] getChartLabelsAndValues(Parameters params) throws SQLException {
        List<String> data = queryData(params);
        List<String> labels = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        
        if (!formatResult(data, new ProductAsChartItemFormatter(labels, values), params)) { // no valid product information found at all
            return null; 
        }
        
        return new String[][] {
                labels.toArray(new String[labels.size()]),
                values.toArray(new String[values.size()]),
        };
    }
    
    /**
     * Contains formatting logic that is common both to table and chart.
     */
    private boolean formatResult(List<String> data, ProductRowFormatter rowFormatter, Parameters params) {
        
        // Returns true only if at least one row reached the formatter. versionOidIds and versions
        // stay parallel to the formatter's own list, so an index found in them is also the
        // insertion position in that list.
        boolean productInfoAdded = false;
        
        // DB query result contains {@link List} of 3-element sequences: 
        //   {@code (versionOidId, version value, number of hosts matching this (product, version) pair)}
        IntList versionOidIds = new IntList(); 
        List<String> versions = new ArrayList<String>(); // version/build info, e.g. "4.00.030"
        for (Iterator<String> i = data.iterator(); i.hasNext();) {
        
            // The query yields three values per row, read here in select order.
            int versionOidId = Integer.parseInt(i.next());
            String version = i.next(); // - versionOidId used for product name, version is build number like 4.60.0100
            int installationsCount = Integer.parseInt(i.next()); // - how many hosts has the product
            
            // Pseudo-product rows are dropped unless info=protecting. With any other info value
            // only real products are listed.
            if (!showOnlyProductsProtectingHosts(params) && !isRealProductOidId(versionOidId)) {
                continue; // no need to show special "host status" items
            }
            
            String label = getLabel(versionOidId, version, installationsCount);
            // getLabel returns null for a pseudo-product with a zero count, so such rows never
            // reach the formatter.
            if (label != null) { // a product is found and ready for formatting
                int index = productsOrder.getInsertionIndex(versionOidIds, versionOidId, versions, version);
                versionOidIds.add(index, Integer.valueOf(versionOidId));
                versions.add(index, version);
                
                rowFormatter.addProductInfo(index, label, version, installationsCount);
                
                productInfoAdded = true;
            }
        }
        
        return productInfoAdded;
    }
    
    /**
     * A summary row is added after each product's rows, e.g. after all FSC 2.00 installations, a summary row containing the total number of hosts with FSC 2.00 is added.
     * Note that this table should be sorted by product name.
     * 
     * @param productList the table data that doesn't have product summary rows added yet, OUT after this call will contain product summary rows added.
     * @return the indices of the new (summary) rows.
     */
    private IntList addSummaryRows(List<String[]> productList) {
        
        // Example: rows A, A, B become A, A, total A, B, total B, and the returned indices are 2
        // and 4. Rows of one product must be adjacent, otherwise that product gets several totals.
        List<String[]> newProductList = new ArrayList<String[]>();
        IntList summaryItemsIndices = new IntList(); // keep the indices of added summary elements
        
        int sum = 0;
        String lastProductName = null;
        for (String[] row : productList) { // the rows don't contain the summary row
            // Column 2 holds the count written by ProductAsTableRowFormatter.
            int installationCount = Integer.parseInt(row[2]);
            if (lastProductName != null && lastProductName.equals(row[0])) { // the same product
                sum += installationCount;
            } else {
                if (lastProductName != null) {
                    summaryItemsIndices.add(newProductList.size());
                    newProductList.add(new String[] { lastProductName, ResourceUtils.getResourceString("totalSummary"), String.valueOf(sum) });
                }
                lastProductName = row[0];
                sum = installationCount;
            }
            newProductList.add(row);
        }
        // The last product's total is only added after the loop, when there is a product.
        if (lastProductName != null) {
            summaryItemsIndices.add(newProductList.size());
            newProductList.add(new String[] { lastProductName, ResourceUtils.getResourceString("totalSummary"), String.valueOf(sum) });
        }
        
        // overwrite the input object data
        productList.clear();
        productList.addAll(newProductList);
        
        return summaryItemsIndices;
    }
    
    private boolean isRealProductOidId(int versionOidId) {
        return versionOidId != ProductsOrder.NEW_HOSTS_PRODUCT_OID_ID
            && versionOidId != ProductsOrder.OTHER_PRODUCTS_PRODUCT_OID_ID;
    }
    
    private final class ProductAsChartItemFormatter implements ProductRowFormatter {

        private final List<String> productLabels;
        private final List<String> productValues;
        
        ProductAsChartItemFormatter(List<String> productLabels, List<String> productValues) {
            this.productLabels = productLabels;
            this.productValues = productValues;
        }
        
        public void addProductInfo(int index, String label, String version, int installationsCount) {
            productLabels.add(index, !StringUtils.isNullOrEmpty(label) ? (label + ' ' + version) : label);
            productValues.add(index, String.valueOf(installationsCount));
        }
    }
    
    private final class ProductAsTableRowFormatter implements ProductRowFormatter {
        
        private final List<String[]> tableValues;
        
        ProductAsTableRowFormatter(List<String[]> tableValues) {
            this.tableValues = tableValues;
        }
        
        public void addProductInfo(int index, String label, String version, int installationsCount) {
            // Column order name, version, count is what addSummaryRows reads.
            tableValues.add(index, new String[] { label, version, String.valueOf(installationsCount) });
        }
    }
    
    private List<String> queryData(Parameters params) throws SQLException {
        long commdirId = params.getParameterAsLong("cdid", 0L);
        long id = params.getParameterAsLong("id", 0L);
        
        List<Oid> productOids = getProductOids(showOnlyProductsProtectingHosts(params));
        // commdirId and id are passed three times, once per hostdesc(?, ?) in the query.
        // formatPreservingQuotes is used because the query holds single-quoted literals, which
        // plain MessageFormat treats as quoting.
        return queryData(MessageFormatUtils.formatPreservingQuotes(QUERY, new Object[] {
                AbstractQuery.getOidIdsAsCommaSeparatedList(dbHelper.getOidDictionary(), productOids), 
                AbstractQuery.getOidIdsAsCommaSeparatedList(dbHelper.getOidDictionary(), Arrays.asList(Oid.FSMA_VERSION)) }), // a pseudo-product for those hosts that don't have any known product
                commdirId, id, commdirId, id, commdirId, id);
    }
    
    private boolean showOnlyProductsProtectingHosts(Parameters params) {
        String info = params.getParameter("info", "all");
        return info.equalsIgnoreCase("protecting");
    }

    /**
     * Get product name, e.g. "AV Workstation build 4.61.000".
     */
    private String getLabel(int versionOidId, String version, int count) {
        if (versionOidId == ProductsOrder.NEW_HOSTS_PRODUCT_OID_ID) {
            // A zero count gives null, so the pseudo-product is left out.
            return count != 0 ? ResourceUtils.getResourceString("newHosts") : null;
        } else if (versionOidId == ProductsOrder.OTHER_PRODUCTS_PRODUCT_OID_ID) {
            return count != 0 ? ResourceUtils.getResourceString("otherProducts") : null;
        }
        
        return getProduct(versionOidId).getName(version);
    }
    
    private Product getProduct(int versionOidId) {
        OidDictionaryInterface oidDictionary = dbHelper.getOidDictionary();
        Oid versionOid = oidDictionary.getOid(versionOidId);
        return Product.getProductByVersionOid(versionOid);
    }
    
    /**
     * With the flag set, only products that protect hosts contribute their version oids. Otherwise
     * every product does.
     */
    private List<Oid> getProductOids(boolean onlyProductsProtectingHosts) {
        List<Oid> oids = new ArrayList<Oid>();
        for (Product product : Product.values()) {
            if (!onlyProductsProtectingHosts || product.protectsHosts()) {
                oids.addAll(product.getVersionOids());
            }
        }
        return oids;
    }
}
