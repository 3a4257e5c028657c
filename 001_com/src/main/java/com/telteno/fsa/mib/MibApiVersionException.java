package com.telteno.fsa.mib;

import com.telteno.common.lang.FException;
import com.telteno.common.util.ResourceUtils;

/**
 * Thrown when a MIB needs a newer MIB api version than the server has,
 * or uses unsupported extensions.
 */
public final class MibApiVersionException extends FException {

    /**
     * A type which defines the origin of the problem.
     */
    public static final ProblemType LOCAL_MIB_UNSUPPORTED_EXTENSIONS = new ProblemType("LOCAL_MIB_UNSUPPORTED_EXTENSIONS");

    /**
     * A type which defines the origin of the problem.
     */
    public static final ProblemType SERVER_MIB_UNSUPPORTED_EXTENSIONS = new ProblemType("SERVER_MIB_UNSUPPORTED_EXTENSIONS");

    /**
     * A type which defines the origin of the problem.
     */
    public static final ProblemType LOCAL_MIB_NEWER_API_VERSION = new ProblemType("LOCAL_MIB_NEWER_API_VERSION");

    /**
     * A type which defines the origin of the problem.
     */
    public static final ProblemType SERVER_MIB_NEWER_API_VERSION = new ProblemType("SERVER_MIB_NEWER_API_VERSION");

    /**
     * Problem type.
     */
    private final ProblemType problemType;

    /**
     * MIB name.
     */
    private final String mibName;

    /**
     * Product name.
     */
    private final String productName;

    /**
     * API version.
     */
    private final String apiVersion;

    /**
     * Creates a new instance of <code>MibApiVersionException</code>.
     *
     * @param problemType the problem type.
     * @param mibName the name of the MIB that produced the error.
     * @param productName the product name.
     * @param apiVersion the API version.
     */
    MibApiVersionException(final ProblemType problemType, final String mibName, final String productName, final String apiVersion) {
        // The problem type's name is the resource key for both messages, and both get the same
        // arguments in this order: MIB name, product name, API version. A null problem type throws
        // here, before any field is set.
        super(ResourceUtils.getDefaultResourceString(problemType.getName(), new Object[] { mibName, productName, apiVersion }), ResourceUtils.getResourceString(
            problemType.getName(), new Object[] { mibName, productName, apiVersion }));
        // The parts are kept so a handler can branch on them without parsing the message text.
        this.problemType = problemType;
        this.mibName = mibName;
        this.productName = productName;
        this.apiVersion = apiVersion;
    }

    /**
     * Returns problem type.
     *
     * @return problem type.
     */
    public ProblemType getProblemType() {
        return this.problemType;
    }

    /**
     * Returns MIB name.
     *
     * @return MIB name.
     */
    public String getMibName() {
        return this.mibName;
    }

    /**
     * Returns product name string.
     *
     * @return product name string.
     */
    public String getProductName() {
        return this.productName;
    }

    /**
     * Returns API version.
     *
     * @return API version.
     */
    public String getApiVersion() {
        return this.apiVersion;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // This uses the class name and the raw fields rather than the message. The problem type
        // prints as its name through ProblemType.toString.
        return this.getClass().getName() + " [problemType=" + this.problemType + "; mibName=" + this.mibName + "; productName=" + this.productName + "; apiVersion="
            + this.apiVersion + ']';
    }

    /**
     * Problem type implementation.
     */
    public static final class ProblemType {
        /**
         * Name.
         */
        private final String name;

        /**
         * Creates a new instance of <code>ProblemType</code>.
         *
         * @param name the name of the problem type.
         */
        private ProblemType(final String name) {
            // With a private constructor the four constants of the outer class are the only
            // instances, so problem types can be compared with ==.
            this.name = name;
        }

        /**
         * Returns name.
         *
         * @return name.
         */
        private String getName() {
            // This is private because the name is only needed as the resource key in the outer
            // constructor; callers outside see it through toString.
            return this.name;
        }

        /** {@inheritDoc} */
        @Override
        public String toString() {
            return this.name;
        }
    }
}
