package com.telteno.fspmwr.servlet.engine.report.status;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.IntList;
import com.telteno.fspmwr.comm.item.status.Oid;
import com.telteno.fspmwr.comm.item.status.OidDictionaryInterface;
import com.telteno.fspmwr.servlet.engine.product.Product;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps product rows in a fixed product order. Versions of one product are in ascending string
 * order, and the two pseudo-products come last.
 */
final class ProductsOrder {
    
    /** A pseudo-product. Oid value of this product. Used for the summary of hosts that are not in FSPM yet. */
    static final int NEW_HOSTS_PRODUCT_OID_ID = -1;
    
    /** A pseudo-product. Oid value of this product. Used for the summary of hosts that have a product that is not in FSPM. */
    static final int OTHER_PRODUCTS_PRODUCT_OID_ID = -2;
    
    /**
     * The order in which the products should appear in the result. 
     */
    private static final List<Product> PREFERRED_PRODUCT_ORDER = Arrays.asList(
            Product.CLIENT_SECURITY,
            Product.ANTI_VIRUS_FOR_WORKSTATIONS,
            Product.ANTI_VIRUS_FOR_WINDOWS_SERVERS,
            Product.ANTI_VIRUS_FOR_MS_EXCHANGE,
            Product.INTERNET_GATEKEEPER,
            Product.LINUX_CLIENT_SECURITY,
            Product.LINUX_SECURITY,
            Product.POLICY_MANAGER_PROXY
            );
    
    private final OidDictionaryInterface oidDictionary;
    private List<Integer> preferredOidIdOrder;
    
    
    ProductsOrder(OidDictionaryInterface oidDictionary) {
        this.oidDictionary = oidDictionary;
    }
    
    /**
     * @return the index of the item, represented by {@code (productOidId, version)} pair, in an ordered list.
     */
    public int getInsertionIndex(IntList versionOidIds, int newVersionOidId, List<String> versions, String version) {
        // The lists must be parallel and already ordered by this class. Example: with order 10,
        // 11, 20, current ids 10, 10, 20 and a new id 20, the two 10s are skipped to index 2. The
        // existing 20 is then passed if its version compares lower or equal, giving 3. Equal
        // versions therefore go after existing ones.
        AssertUtils.checkParamIsNotNull(versionOidIds);
        AssertUtils.checkParamIsNotNull(versions);
        AssertUtils.checkParam(versionOidIds.size() == versions.size());
        
        // For same OIDs, the version build is used
        int i = 0;
        
        List<Integer> preferredOidIdOrder = getPreferredOidIdOrder();
        
        // Check all higher level product versions. If any of them are found in the list, move to the next one
        for (Integer oidIdToSkip : preferredOidIdOrder.subList(0, preferredOidIdOrder.indexOf(newVersionOidId))) {
            for (; i < versionOidIds.size() && versionOidIds.getInt(i) == oidIdToSkip.intValue(); i++) {}
        }
        
        // Versions compare as case-insensitive strings, not as numbers.
        for (; i < versionOidIds.size() && versionOidIds.getInt(i) == newVersionOidId && versions.get(i).compareToIgnoreCase(version) <= 0; i++) {}
        
        return i;
    }
    
    /** 
     * @return product oids in the sorting order
     */
    private List<Integer> getPreferredOidIdOrder() {
        // Built once on first use and then reused. It needs the oid dictionary, so it is kept per
        // instance.
        if (preferredOidIdOrder == null) {
            IntList preferredOidIdOrder = new IntList(PREFERRED_PRODUCT_ORDER.size() + 1 + 2);
            for (Product product : PREFERRED_PRODUCT_ORDER) {
                Set<Oid> allVersionOids = product.getVersionOids();
                Set<Oid> currentVersionOids = new HashSet<Oid>(allVersionOids);
                currentVersionOids.removeAll(product.getLegacyVersionOids());
                
                // A product's legacy version oids come before its current ones. The order among
                // current ones follows HashSet iteration and is not fixed.
                for (Oid oid : product.getLegacyVersionOids()) {
                    preferredOidIdOrder.add(oidDictionary.getOidId(oid));
                }
                for (Oid oid : currentVersionOids) {
                    preferredOidIdOrder.add(oidDictionary.getOidId(oid));
                }
            }
            
            // Other products sort after all real products and before new hosts.
            preferredOidIdOrder.add(OTHER_PRODUCTS_PRODUCT_OID_ID); // Code of the pseudo-product "unknown products"
            preferredOidIdOrder.add(NEW_HOSTS_PRODUCT_OID_ID); // Code of the pseudo-product "host not in FSPM yet"
            
            this.preferredOidIdOrder = preferredOidIdOrder;
        }
        return preferredOidIdOrder;
    }
}
