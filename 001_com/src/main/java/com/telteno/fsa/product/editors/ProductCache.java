/*
 * Keeps two maps keyed by product OID strings: one holds a ProductVersionsCache for each product,
 * and the other holds MIB product objects. The two maps are filled and emptied independently of
 * each other. Each ProductVersionsCache sorts its product's versions into install, repeat install
 * and uninstall lists by asking each version whether an operation is possible on the current
 * platforms. It also records the version equal to the installed version as the repeat install and
 * uninstall candidate. A new product entry starts with empty lists until updateVersionList or
 * updateAllVersionList runs, and addNewProductVersion reuses the platforms and installed version
 * stored by that last update.
 */
package com.telteno.fsa.product.editors;

import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.util.SimpleVector;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.product.Product;
import com.telteno.fsa.product.ProductVersionImpl;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/*
 * Caches products, MIB products and the product versions possible for install,
 * repeat install and uninstall operations.
 */
final class ProductCache {
    
    /**
     * Maps a product OID to its ProductVersionsCache; as a Hashtable it rejects null keys and
     * values, so a product with a null OID makes put throw NullPointerException.
     */
    private Map productVersions = new Hashtable();
    /**
     * Keyed by each MIB product's getNumberedOidString, so lookups must pass that same string
     * form.
     */
    private Map mibProductsCache = new Hashtable(); // Cache for mib product objects

    /**
     * Empties both caches; product entries and MIB products must be added again before any lookup
     * finds them.
     */
    void init() {
        productVersions.clear();
        mibProductsCache.clear();
    }
    
    //
    // Products cache routines
    //
    
    boolean containtsProduct(String productOID) {
        return productVersions.containsKey(productOID);
    }
    
    boolean containtsMIBProduct(String productOID) {
        return mibProductsCache.containsKey(productOID);
    }
    
    void addProduct(Product product) {
        // A new ProductVersionsCache starts with empty version lists, which stay empty until an
        // update or addNewProductVersion is called for this OID.
        if (!productVersions.containsValue(product))
            productVersions.put(product.getOID(), new ProductVersionsCache(product));
    }
    
    void deleteProduct(String productOID) {
        // Drops the product and its computed version lists; any MIB product entry is kept, since
        // it lives in the other map and needs deleteMIBProduct.
        productVersions.remove(productOID);
    }
    
    Product getProduct(String productOID) {
        Product result = null;
        ProductVersionsCache pvc = (ProductVersionsCache)productVersions.get(productOID);
        if (pvc != null) {
            result = pvc.product;
        }
        return result;
    }
    
    //
    // MIBProducts cache routines
    //
    
    void addMIBProduct(MIBProduct product) {
        // Replaces any MIB product already stored under the same numbered OID string.
        mibProductsCache.put(product.getNumberedOidString(), product);
    }
    
    MIBProduct getMIBProduct(String productOID) {
        return (MIBProduct)mibProductsCache.get(productOID);
    }
    
    void deleteMIBProduct(String productOID) {
        mibProductsCache.remove(productOID);
    }
    
    //
    // Product versions cache routines
    //
    
    void updateVersionList(String productOID, SimpleVector installedPlatforms, String installedVersion) {
        // Recomputes the lists of one product for the given platforms and installed version; an
        // OID with no entry is ignored silently.
        ProductVersionsCache c = (ProductVersionsCache)productVersions.get(productOID);
        if (c != null) {
            c.updatePossibleProductVersions(installedPlatforms, installedVersion);
        }
    }
    
    /**
     * Adds one version incrementally, checked against the platforms and installed version kept
     * from this product's last update, without rebuilding the other lists.
     */
    void addNewProductVersion(String productOID, ProductVersionImpl version) {
        ProductVersionsCache c = (ProductVersionsCache)productVersions.get(productOID);
        if (c != null) {
            c.addNewProductVersion(version);
        }
    }

    void deleteProductVersion(String productOID, ProductVersionImpl version) {
        ProductVersionsCache c = (ProductVersionsCache)productVersions.get(productOID);
        if (c != null) {
            c.deleteProductVersion(version);
        }
    }

    /**
     * True when the product has a repeat install version, a repeat uninstall version or at least
     * one installable version; a product whose installed version passes only the uninstall check
     * still returns true.
     */
    boolean isEnableOperation(String productOID) {
        ProductVersionsCache c = (ProductVersionsCache)productVersions.get(productOID);
        return (c != null ? 
                         ((c.possibleReinstallProductVersion != null) ||
                          (c.possibleUninstallProductVersion != null) ||
                          (c.getPossibleVersionCount() > 0)) : false);
    }
    
    int getPossibleVersionCount(String productOID) {
        int result = 0;
        ProductVersionsCache c = (ProductVersionsCache)productVersions.get(productOID);
        if (c != null) {
            result = c.getPossibleVersionCount();
        }
        return result;
    }
    
    /**
     * Returns the cache's own vector, so a later update of this product changes the contents the
     * caller holds; null for an unknown OID.
     */
    SimpleVector getPossibleProductVersionsVector(String productOID) {
        SimpleVector result = null;
        ProductVersionsCache c = (ProductVersionsCache)productVersions.get(productOID);
        if (c != null) {
            result = c.getPossibleVersionsAsVector();
        }
        return result;
    }
    
    ProductVersionImpl getPossibleProductVersionAt(String productOID, int idx) {
        ProductVersionImpl result = null;
        ProductVersionsCache c = (ProductVersionsCache)productVersions.get(productOID);
        if (c != null) {
            result = c.getPossibleVersionAt(idx);
        }
        return result;
    }
    
    /**
     * The flag picks the repeat install version when true and the repeat uninstall version when
     * false; either is null until an update finds a version equal to the installed one.
     */
    ProductVersionImpl getPossibleRepeatProductVersion(String productOID, boolean reinstall) {
        ProductVersionImpl result = null;
        ProductVersionsCache c = (ProductVersionsCache)productVersions.get(productOID);
        if (c != null) {
            if (reinstall)
                result = c.possibleReinstallProductVersion;
            else
                result = c.possibleUninstallProductVersion;
        }
        return result;
    }

    /**
     * Gives the localized text for the repeat operation; it is an empty string for a product never
     * updated, and null after an update or delete that left no repeat version.
     */
    String getRepeatOperationString(String productOID, boolean reinstall) {
        String result = null;
        ProductVersionsCache c = (ProductVersionsCache)productVersions.get(productOID);
        if (c != null) {
            if (reinstall)
                result = c.reinstallOperationString;
            else
                result = c.uninstallOperationString;
        }
        return result;
    }
    
    /**
     * Recomputes the possible versions of every cached product for the given platforms.
     */
    void updateAllVersionList(SimpleVector installedPlatforms) {
        // With a null installed version no version can match, so after this call no product has a
        // repeat install or uninstall version.
        Iterator it = productVersions.values().iterator();
        while (it.hasNext()) {
            ProductVersionsCache c = (ProductVersionsCache)it.next();
            c.updatePossibleProductVersions(installedPlatforms, null);
        }
    }
    
    /**
	 * Caches the product versions of one product that are possible to install,
     * and locates the repeat install and uninstall version matching the installed version.
	 */
	private final static class ProductVersionsCache {
        /**
         * Set once by the constructor; updatePossibleProductVersions reads this product's versions
         * map on each recompute.
         */
        Product product = null;
        private SimpleVector possibleProductVersionsVector = new SimpleVector();
        private SimpleVector possibleReinstallProductVersionsVector = new SimpleVector();
        ProductVersionImpl possibleReinstallProductVersion = null;
        private SimpleVector possibleUninstallProductVersionsVector = new SimpleVector();
        ProductVersionImpl possibleUninstallProductVersion = null;
        /**
         * Start as empty strings but are set to null by each update, or by a delete that clears
         * the repeat version, so callers can see either.
         */
        String reinstallOperationString = "";
        String uninstallOperationString = "";
        /**
         * Remembered from the last update so addNewProductVersion applies the same checks; both
         * are null before the first update.
         */
        private String currentInstalledVersion = null;
        private SimpleVector currentInstalledPlatforms = null;
        
        ProductVersionsCache(Product product) {
            this.product = product;
        }
        
        /**
         * Each list skips a version it already contains, so adding the same version twice stores
         * it once. The reinstall check runs first so that a version equal to the installed version
         * is already recorded as the repeat version when the install list is filled, and is then
         * kept out of it.
         */
        void addNewProductVersion(ProductVersionImpl version) {
            // Add version to reinstallation list
            if (!possibleReinstallProductVersionsVector.contains(version) &&
                version.isOperationPossible(currentInstalledPlatforms, 2)) { 
                possibleReinstallProductVersionsVector.add(version);
                // Check if this version is the repeat install version
                if (currentInstalledVersion != null &&
                    version.getVersion().equals(currentInstalledVersion)) {
                    possibleReinstallProductVersion = version; 
                    reinstallOperationString = 
                            ResourceUtils.getResourceString("reinstallOperationTypeName",
                                               new Object[] {possibleReinstallProductVersion.getVersion()});
                }
            }
            
            // Add version to uninstallation list
            if (!possibleUninstallProductVersionsVector.contains(version) &&
                version.isOperationPossible(currentInstalledPlatforms, 1)) {
                possibleUninstallProductVersionsVector.add(version);
                // Check if this version is the repeat uninstall version
                if (currentInstalledVersion != null &&
                    version.getVersion().equals(currentInstalledVersion)) {
                    possibleUninstallProductVersion = version;
                    uninstallOperationString = 
                            ResourceUtils.getResourceString("uninstallOperationTypeName",
                                               new Object[] {possibleUninstallProductVersion.getVersion()});
                }
            }
            
            // Add version to installation list
            if (!possibleProductVersionsVector.contains(version) &&
                version.isOperationPossible(currentInstalledPlatforms, 0)) {
                // Skip the repeat install version
                if (possibleReinstallProductVersion == null ||
                    !possibleReinstallProductVersion.equals(version)) {
                    possibleProductVersionsVector.add(version);
                }
            }
        }
        
        /**
         * Removing from a list that lacks the version changes nothing; the repeat fields are
         * cleared only when the deleted version equals them, and equals against a null field is
         * false.
         */
        void deleteProductVersion(ProductVersionImpl version) {
            // Delete version from all lists
            possibleProductVersionsVector.remove(version);
            possibleReinstallProductVersionsVector.remove(version);
            possibleUninstallProductVersionsVector.remove(version);
            // Reset reinstallation and uninstallation versions if necessary
            if (version.equals(possibleReinstallProductVersion)) {
                possibleReinstallProductVersion = null;
                reinstallOperationString = null;
            }
            if (version.equals(possibleUninstallProductVersion)) {
                possibleUninstallProductVersion= null;
                uninstallOperationString = null;
            }
        }
        
        // Updates the cache so that it contains all the possible product versions
        void updatePossibleProductVersions(SimpleVector installedPlatforms, String installedVersion) {
            // Stores the arguments for later addNewProductVersion calls, then resets every list
            // and repeat field so the result reflects only the product's current versions.
            currentInstalledPlatforms = installedPlatforms;
            currentInstalledVersion = installedVersion;
            possibleReinstallProductVersion = null;
            possibleUninstallProductVersion = null;
            reinstallOperationString = null;
            uninstallOperationString = null;
            possibleProductVersionsVector.clear();
            possibleReinstallProductVersionsVector.clear();
            possibleUninstallProductVersionsVector.clear();
            // Loop through all product versions under the product
            Iterator it = product.getProductVersions().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                // Each map value is cast to ProductVersionImpl, so a value of another type throws
                // ClassCastException here.
                ProductVersionImpl version = (ProductVersionImpl)entry.getValue();
                
                // Check reinstallation conditions
                if (version.isOperationPossible(installedPlatforms, 2)) {
                    possibleReinstallProductVersionsVector.add(version);
                    // With installed version 2.0 and versions 1.0 and 2.0 both passing every
                    // check, the reinstall and uninstall lists get both, the repeat version
                    // becomes 2.0, and the install list below gets only 1.0.
                    if (version.getVersion().equals(installedVersion)) {
                        possibleReinstallProductVersion = version;
                        reinstallOperationString = 
                                ResourceUtils.getResourceString("reinstallOperationTypeName",
                                                   new Object[] {possibleReinstallProductVersion.getVersion()});
                    }   
                }

                // Check uninstallation conditions
                if (version.isOperationPossible(installedPlatforms, 1)) {
                    possibleUninstallProductVersionsVector.add(version);
                    if (version.getVersion().equals(installedVersion)) {
                        possibleUninstallProductVersion = version;
                        uninstallOperationString = 
                                ResourceUtils.getResourceString("uninstallOperationTypeName",
                                                   new Object[] {possibleUninstallProductVersion.getVersion()});
                    }
                }
                
                // Check first installation conditions
                if (version.isOperationPossible(installedPlatforms, 0) &&
                    version != possibleReinstallProductVersion) {
                    // The version picked as the repeat install version in this same iteration is
                    // compared by reference and left out of the install list.
                    possibleProductVersionsVector.add(version);                
                }
            }
        }
        
        SimpleVector getPossibleVersionsAsVector() {
            return possibleProductVersionsVector;
        }
        
        /**
         * The index counts positions in the install list only, in the order versions were added to
         * it.
         */
        ProductVersionImpl getPossibleVersionAt(int idx) {
            return (ProductVersionImpl)possibleProductVersionsVector.get(idx);
        }
        
        int getPossibleVersionCount() {
            return possibleProductVersionsVector.size();
        }
	}
}
