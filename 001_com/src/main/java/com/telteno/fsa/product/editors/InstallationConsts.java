/*
 * Holds shared string constants for installation status codes, along with a product name, a
 * property name and an object identifier. Each status code is a distinct decimal string from "1"
 * to "13".
 */
package com.telteno.fsa.product.editors;

public interface InstallationConsts {

    /* status codes */
    public static final String IN_PROGRESS   = "1";
    public static final String SUCCESS       = "2";
    public static final String FAILED        = "3";
    public static final String MODIFIED      = "4";
    public static final String OTHER         = "5";
    public static final String BROWSING      = "6";
    public static final String ERROR_BROWSING = "7";
    public static final String WAITING_FOR   = "8";
    public static final String EDITING_LOCK  = "9";
    public static final String DOMAIN_EMPTY  = "10";
    public static final String WAITING_FOR_DOWN = "11";
    public static final String IN_PROGRESS_DOWN = "12";
    public static final String CREATING      = "13";

    public static final String PRODUCT_NAME = "FSA";
    public static final String PROPERTY_NAME = "Installation table";
    /**
     * Twelve components in a long array; its meaning comes from the code that reads it.
     */
    public static final long[] OID = {1, 3, 6, 1, 4, 1, 2213, 11, 3, 20, 1, 1};

}
