package com.telteno.fsa.product;

/**
 * Immutable; the constructor accepts null for either field.
 */
public final class ProductComponent {

    /** Name of a product component. */
    private final String name;

    /** List of deletable files by the product component. */
    private final String deletableFiles;

    public ProductComponent(String name, String deletableFiles) {
        this.name = name;
        this.deletableFiles = deletableFiles;
    }

    /**
     * Returns the list of files that can be deleted.
     *
     * @return list of deletable files as one string.
     */
    String getDeletableFiles() {
        // Package-private, so only code in com.telteno.fsa.product can read the deletable files.
        return deletableFiles;
    }

    /**
     * Returns the name of product component.
     *
     * @return name of product component.
     */
    public String getName() {
        return name;
    }
}
