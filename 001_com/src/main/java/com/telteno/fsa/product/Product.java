package com.telteno.fsa.product;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This class represents product (e.g. fsav, fswn) in product management system. Each product
 * has a set of product versions. Particular product version is inside product versions collection and
 * sorted by it version.
 */
public final class Product {
    public static final String FSMA_PRODUCT = "fsma";

    /**
     * Sorted by ascending numeric version, so the last key is the highest version.
     */
    private final SortedMap<Float, ProductVersionImpl> productVersions;
    private final String codeName;
    private final String oid;

    private String name;
    private InstallationPackage ipX;

    Product(String name, String codeName, String oid, InstallationPackage ipX) {
        this.name = name;
        this.codeName = codeName;
        this.oid = oid;
        this.ipX = ipX;
        this.productVersions = new TreeMap<Float, ProductVersionImpl>(new Comparator<Float>() {
            @Override
            public int compare(Float f1, Float f2) {
                return f1.compareTo(f2);
            }
        });
    }

    /**
     * Takes the name from the package header once; clearing ipX turns any later call into a no-op.
     */
    void updateNames() {
        if (ipX == null) {
            return;
        }

        name = ipX.getHeaderUTF8Entry(codeName, "Name");
        for (Map.Entry<Float, ProductVersionImpl> entry : productVersions.entrySet()) {
            ProductVersionImpl productVersion = entry.getValue();
            productVersion.updateNames(name);
        }
        ipX = null;
    }

    /**
     * Return the name of product.
     *
     * @return the name of product
     */
    public String getName() {
        return name;
    }

    /**
     * Return the code name of product.
     *
     * @return the code name of product
     */
    public String getCodeName() {
        return codeName;
    }

    /**
     * Return the OID of the product.
     *
     * @return the oid of product
     */
    public String getOID() {
        return oid;
    }

    void addProductVersion(InstallationPackage ip) {
        // A package with no version for this product's code name is ignored.
        Float version = ip.getProductVersion(codeName);
        if (version == null) {
            return;
        }

        String stringVersion = ip.getStringProductVersion(codeName);
        ProductVersionImpl productVersion;
        // The first package of a version sets its string version and components; later packages of
        // that version are only added to it.
        if (productVersions.get(version) != null) {
            productVersion = productVersions.get(version);
        } else {
            productVersion = new ProductVersionImpl(this, version, stringVersion);

            Collection collection = ip.getProductComponents(codeName);
            if (collection != null) {
                productVersion.setAvailableProductComponents(collection);
            }

            productVersions.put(version, productVersion);
        }
        productVersion.addInstallationPackage(ip);
    }

    /**
     * Delete the given installation package.
     *
     * @param ip package to delete
     */
    public void removeProductVersion(InstallationPackage ip) {
        Float version = ip.getProductVersion(codeName);
        if (version == null) {
            return;
        }

        final ProductVersionImpl productVersion = productVersions.get(version);
        //find the corresponding product version
        if (productVersion != null) {
            // The whole version is dropped only when removing the package reports true.
            if (productVersion.removeInstallationPackage(ip)) {
                productVersions.remove(version);
            }
        }
    }

    /**
     * Return the ProductVersion object which is associated with this package
     * @param ip installation package, can be null
     * @return the ProductVersion object which is associated with this package
     */
    public ProductVersionImpl getProductVersion(InstallationPackage ip) {
        if (ip == null) {
            return null;
        }

        final Float version = ip.getProductVersion(codeName);
        if (version == null) {
            return null;
        }
        return productVersions.get(version);
    }

    /**
     * Return the last (latest version) product version available at the moment in the
     * product management system.
     *
     * @return the last product version object
     */
    public ProductVersionImpl getLastProductVersion() {
        // TreeMap.lastKey throws NoSuchElementException when no version has been added, so check
        // the count first.
        Object key = productVersions.isEmpty() ? null : productVersions.lastKey();
        if (key != null) {
            return productVersions.get(key);
        } else {
            return null;
        }
    }

    /**
     * Return the last (latest version) product version available at the moment in the
     * product management system. Checks if the product is supported for the given platforms.
     * @param platforms platfroms to check target platform support. Can be null.
     * @return the last product version object or <code>null</code> is no package or no last
     *         supported package found
     */
    public ProductVersionImpl getLastProductVersion(List platforms) {
        ProductVersionImpl lastOpv = null;
        // Starting at 0.0 means versions of zero or below are never returned.
        Float maxver = new Float(0.0);

        // Values come in ascending order, so the last version that passes the platform check wins.
        for (ProductVersionImpl productVersion : productVersions.values()) {
            if ((maxver.compareTo(productVersion.getVersionNumber()) < 0) &&
                productVersion.isOperationPossible(platforms, 0)) {
                maxver = productVersion.getVersionNumber();
                lastOpv = productVersion;
            }
        }
        return lastOpv;
    }

    /**
     * Return product version by its version number.
     *
     * @param version
     * @return the product versinon object
     */
    public ProductVersionImpl getProductVersion(Float version) {
        return productVersions.get(version);
    }

    /**
     * Return product versions available for this product as
     * a Map object with version numbers as a keys.
     *
     * @return the map of product versions
     */
    public Map<Float, ProductVersionImpl> getProductVersions() {
        // This is the internal sorted map itself, so changes made through it change this product.
        return productVersions;
    }

    /**
     * Returns the number of product versions for this product.
     */
    public int getProductVersionsCount() {
        return productVersions.size();
    }

    public String toString() {
        return "[Name: " + name +"; " + "CodeName: " + codeName +"; OID: " + oid +"; " +
                "Product version count: " + getProductVersionsCount() + ']';
    }
}
