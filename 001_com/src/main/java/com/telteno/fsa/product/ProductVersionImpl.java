package com.telteno.fsa.product;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This class represents specific product version component in product table.
 */
public final class ProductVersionImpl extends ProductVersion {
    /*
    * InstallationPackage to be used in install/uninstall/update operations
    */
    private InstallationPackage installationOperationPackage = null;

    /*
   * The installation Packages that build up this component
   */
    private final Set instPackages = new HashSet();

    /**
     * The product which this product version belongs to.
     */
    private final Product product;

    /**
     * Product version code name, taken from the product.
     */
    private final String codeName;

    /**
     * The product version number.
     */
    private final Float version;

    /**
     * The product version name (locatable string).
     */
    private String name = null;

    /**
     * The product version string as a String.
     */
    private String stringVersion = null;

    /**
     * The product components available in current installation package.
     */
    private Collection productComponents;

    /**
     * The code name is copied from the product at construction, so equality and hashing stay fixed
     * for the object's lifetime. The product and version must be non-null, since equals and
     * hashCode dereference them.
     */
    ProductVersionImpl(Product product, Float version, String stringVersion) {
        codeName = product.getCodeName();
        this.version = version;
        this.product = product;
        this.stringVersion = stringVersion;
    }

    void updateNames(String newName) {
        name = newName;
    }

    void setInstallationPackage(InstallationPackage ip) {
        installationOperationPackage = ip;
    }

    /**
     * Returns product on which this product version is based on.
     *
     * @return product which this component is based on
     */
    public Product getProduct() {
        return product;
    }

    /**
     * Returns product version code name as constant string.
     *
     * @return product version code name as constant string.
     */
    public String getCodeName() {
        return codeName;
    }

    public String getOID() {
        return product.getOID();
    }

    /**
     * Returns the product version.
     *
     * @return the product version.
     */
    public String getVersion() {
        return stringVersion;
    }

    /**
     * Returns the product version.
     *
     * @return the product version.
     */
    public Float getVersionNumber() {
        return version;
    }

    /**
     * Returns locatable string which describes product name and product version.
     *
     * @return locatable string which describes product name and product version.
     */
    public String getProductName() {
        return name;
    }

    /**
     * Returns true if obj is product version and its product code name and
     * product version equals to this instance.
     *
     * @param obj object
     *
     * @return true if obj is product version and its product code name and
     *         product version equals to this instance.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // Only code name and Float version are compared; the version string is ignored, so two
        // objects whose strings differ but parse to the same Float are equal.
        if (obj instanceof ProductVersionImpl) {
            ProductVersionImpl pr = (ProductVersionImpl) obj;
            if (codeName.equals(pr.getCodeName())) {
                if (version.equals(pr.getVersionNumber())) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Uses the same two fields as equals, which keeps equal objects in the same hash bucket.
     */
    public int hashCode(){
        return codeName.hashCode() ^ version.hashCode() ^ 0x311c;
    }

    /**
     * Returns name of product version.
     *
     * @return name of product version.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns platforms of product version.
     *
     * @return Collection of platforms of product version.
     */
    public Collection getPlatforms() {
        // Null until an operation package has been set.
        if (installationOperationPackage != null) {
            return installationOperationPackage.getPlatforms(codeName);
        }
        return null;
    }

    /**
     * Returns a set of product names specified in the "RequiredProducts" field of
     * given InstallationPackage object.
     *
     * @param ip the InstallationPackage object.
     *
     * @return a set of product names.
     */
    public Set getRequiredProductNameSet(InstallationPackage ip) {
        Set set = new HashSet();
        String reqProducts = ip.getHeaderEntry(getCodeName(), "RequiredProducts"); //$NON-NLS-1$
        if (reqProducts != null) {
            // The comma-separated list is split and each name trimmed; a missing header gives an
            // empty set.
            StringTokenizer st = new StringTokenizer(reqProducts, ","); //$NON-NLS-1$
            while (st.hasMoreTokens()) {
                set.add(st.nextToken().trim());
            }
        }
        return set;
    }

    /**
     * Returns a list of platforms for this product.
     */
    public List getPlatformsAsVector() {
        // Platforms from all packages are appended as they come, so a platform listed by several
        // packages appears several times.
        List platforms = new ArrayList();

        for (Object instPackage : getInstallationPackages()) {
            InstallationPackage ip = (InstallationPackage) instPackage;
            List ipplat = ip.getPlatforms(codeName);

            for (int i = 0; i < ipplat.size(); ++i) {
                platforms.add(ipplat.get(i));
            }
        }
        return platforms;
    }

    /**
     * Returns platform list with maximum number of platforms.
     */
    public List getMaximumAvailablePlatforms() {
        List platforms = null;
        int size = 0;
        for (Iterator iterator = getInstallationPackages().iterator(); iterator.hasNext();) {
            InstallationPackage ip = (InstallationPackage) iterator.next();
            List ipplat = ip.getPlatforms(codeName);
            // The strict comparison keeps the first package found on ties. When no package lists
            // any platform, an empty list is returned rather than null.
            if (ipplat.size() > size) {
                size = ipplat.size();
                platforms = ipplat;
            }
        }
        if (platforms != null) {
            return platforms;
        } else {
            return new ArrayList();
        }
    }

    /**
     * Determines whether product can be uninstalled or not.
     *
     * @return true if product can be uninstalled
     */
    public boolean isUninstallationSupported() {
        for (Iterator iterator = instPackages.iterator(); iterator.hasNext();) {
            InstallationPackage ip = (InstallationPackage) iterator.next();
            // True as soon as any one package declares uninstallation files for this code name.
            if (ip.getHeaderEntry(getCodeName(), "UninstallationFiles") != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the operation is possible.
     *
     * @param platforms the list of platforms
     * @param type operation type
     *
     * @return true if some installation package supports the operation on the given platforms
     */
    public boolean isOperationPossible(List platforms, int type) {
        for (Iterator iterator = getInstallationPackages().iterator(); iterator.hasNext();) {
            InstallationPackage ip = (InstallationPackage) iterator.next();
            // Types 0 and 2 need InstallationFiles and type 1 needs UninstallationFiles; any other
            // type skips both checks and only platforms are compared.
            if (((type == 0) || (type == 2)) &&
                (ip.getHeaderEntry(getCodeName(), "InstallationFiles") == null)) {
                continue;
            }
            if ((type == 1) && (ip.getHeaderEntry(getCodeName(), "UninstallationFiles") == null)) {
                continue;
            }
            List ipplat = ip.getPlatforms(getCodeName());
            if (matchesPlatforms(platforms, ipplat)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether every platform of the first list matches some platform
     * of the second list.
     *
     * @param platforms1 the first PlatformList object
     * @param platforms2 the second PlatformList object
     *
     * @return true if all platforms of the first list are matched, or if either list is null
     */
    public boolean matchesPlatforms(List platforms1, List platforms2) {
        boolean result = true;
        if ((platforms1 != null) && (platforms2 != null)) {
            Platform[] p1a = new Platform[platforms1.size()];
            Platform[] p2a = new Platform[platforms2.size()];
            p1a = (Platform[]) platforms1.toArray(p1a);
            p2a = (Platform[]) platforms2.toArray(p2a);
            // Each platform of the first list needs a match in the second. An empty first list
            // yields true, a non-empty first list against an empty second yields false, and the
            // inner loop stops at the first match.
            for (int i = platforms1.size(); result && (--i >= 0);) {
                result = false;
                for (int j = platforms2.size(); !result && (--j >= 0); result = p1a[i].matches(p2a[j])) {
                    ;
                }

            }

        }
        return result;
    }

    /**
     * Returns InstallationPackages of this product.
     *
     * @return Collection
     */
    public Collection getInstallationPackages() {
        return instPackages;
    }


    /**
     * Returns the number of packages.
     *
     * @return the number of packages.
     */
    public int getPackagesSize() {
        return instPackages.size();
    }

    /**
     * Returns the product version.
     *
     * @return the product version.
     */
    public String toString() {
        return getVersion();
    }

    /**
     * Returns the first found product header property as a String object of
     * InstallationPackages of this component or null if such property is
     * not found.
     *
     * @param property the product header property
     *
     * @return the product header property's value or null if property not found
     */
    public String getProperty(String property) {
        return getProperty(property, null);
    }

    /**
     * Returns the product header property as a String object of
     * InstallationPackages of this component or defaultValue if such property is
     * not found.
     *
     * @param property the product header property
     * @param defaultValue the value returned when the property is not found
     *
     * @return the product header property's value or defaultValue if property not found
     */
    public String getProperty(String property, String defaultValue) {
        // Returns the first non-null entry found among the packages. When several packages define
        // it, which one is found first depends on iteration order.
        for (Iterator iterator = instPackages.iterator(); iterator.hasNext();) {
            InstallationPackage ip = (InstallationPackage) iterator.next();
            String value = ip.getHeaderEntry(codeName, property);
            if (value != null) {
                return value;
            }
        }
        return defaultValue;
    }

    /**
     * Adds specified installation package if it's not in collection yet.
     * Product manager implementation should use this method to add installation
     * packages to product.
     *
     * @param ip installation package
     */
    void addInstallationPackage(InstallationPackage ip) {
        // The display name comes from the first package added; later packages never change it,
        // only updateNames does.
        if (instPackages.size() == 0) {
            name = ip.getHeaderUTF8Entry(getCodeName(), "Name"); //$NON-NLS-1$
        }
        if (!instPackages.contains(ip)) {
            instPackages.add(ip);
        }
    }

    /**
     * Removes specified installation package if it's in collection.
     * Product manager implementation should use this method to remove installation
     * packages from product.
     *
     * @param ip installation package
     *
     * @return true if last package removed
     */
    boolean removeInstallationPackage(InstallationPackage ip) {
        instPackages.remove(ip);
        // Also returns true when the package was not present but the set was already empty.
        return instPackages.isEmpty();
    }

    /**
     * Returns true if set of installation packages contains specified one.
     *
     * @param ip installation package
     *
     * @return true if set of installation packages contains specified one.
     */
    boolean hasInstallationPackage(InstallationPackage ip) {
        return instPackages.contains(ip);
    }

    /**
     * Returns loaded product components from specified installation extension.
     *
     * @return loaded product components from specified installation extension.
     */
    public Collection getAvailableProductComponents() {
        return productComponents;
    }

    /**
     * Sets product component of this product version.
     *
     * @param productComponents product component of this product version.
     */
    void setAvailableProductComponents(Collection productComponents) {
        this.productComponents = productComponents;
    }
}
