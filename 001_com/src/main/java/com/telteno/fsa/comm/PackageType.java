/*
 * Bundles the fixed settings of one package type: its numeric ID, a storage method (CONCAT, INDEX
 * or HOSTS), the CommSubdir it lives under, a rule for obtaining package names, and the constant
 * name that one of those rules uses. Instances are immutable, and the package-private constructor
 * limits their creation to this package. The two constant groups share values (CONCAT and
 * GENERATE_NAME are both 1), so an int by itself does not say which group it came from.
 */
package com.telteno.fsa.comm;

/**
 * Class to hold definition of package type information.
 *
 */
public final class PackageType {

    /**
     * Defines concatenated as type of the package.
     *
     * @see #getMethod()
     */
    public static final int CONCAT = 1;

    /**
     * Defines indexed as type of the package.
     *
     * @see #getMethod()
     */
    public static final int INDEX = 2;

    /**
     * Defines hosts as type of the package.
     *
     * @see #getMethod()
     */
    public static final int HOSTS = 3;

    /**
     * Package name is got via param.
     *
     * @see #getProvideName()
     */
    public static final int GET_NAME_FROM_PARAM = 0;

    /**
     * Package name is generated.
     *
     * @see #getProvideName()
     */
    public static final int GENERATE_NAME = 1;

    /**
     * Package name is constant and identical to PackageType.getName().
     *
     * @see #getProvideName()
     */
    public static final int USE_CONST_NAME = 2;

    /**
     * Package name is got via crc.
     *
     * @see #getProvideName()
     */
    public static final int USE_CRC_AS_NAME = 3;


    private final int typeID;

    /**
     * One of CONCAT, INDEX or HOSTS, stored without a check.
     */
    private final int method;

    /**
     * Sub dir base path.
     */
    private final CommSubdir subDir;

    /**
     * One of GET_NAME_FROM_PARAM, GENERATE_NAME, USE_CONST_NAME or USE_CRC_AS_NAME.
     */
    private final int provideName;

    /**
     * Used when PackageType.provideName is USE_CONST_NAME.
     */
    private final String name;

    /**
     * Nothing is validated: method and provideName may hold any int, and name may be null when
     * provideName is not USE_CONST_NAME.
     */
    PackageType(int typeID, int method, CommSubdir subDir, int provideName, String name) {
        this.typeID = typeID;
        this.method = method;
        this.subDir = subDir;
        this.provideName = provideName;
        this.name = name;
    }

    /**
     * Return package type ID.
     */
    public int getTypeID() {
        return this.typeID;
    }

    /**
     * Return the packageType.method
     */
    public int getMethod() {
        return this.method;
    }

    /**
     * Return the packageType.subDir
     */
    public CommSubdir getSubDir() {
        return this.subDir;
    }

    /**
     * Return the packageType.name
     */
    public String getName() {
        // Meaningful only when getProvideName returns USE_CONST_NAME; otherwise it is whatever the
        // constructor received.
        return this.name;
    }

    /**
     * Return the packageType.provideName
     */
    public int getProvideName() {
        return this.provideName;
    }
}
