package com.telteno.fsa.product;

import java.util.Collection;

/**
 * Each product can contain various components.
 * <p/>
 * Callers should call {@link ProductVersion#getAvailableProductComponents()}
 * to get the list of features available for the product.
 *
 */
public abstract class ProductVersion {
    /**
     * Method returns the code name of this product.
     *
     * @return code name of the product.
     */
    public abstract String getCodeName();

    /**
     * Installing a product version usually installs a set of features/components.
     *
     * @return list of components of this product. Each element from
     * this list is instance of {@link ProductComponent}.
     */
    public abstract Collection getAvailableProductComponents();

    /**
     * Get product version information.
     *
     * @param key property name
     * @return property value
     */
    public abstract String getProperty(String key);

    /**
     * Get product version information.
     *
     * @param key          property name
     * @param defaultValue default property value
     * @return property value
     */
    public abstract String getProperty(String key, String defaultValue);
}
