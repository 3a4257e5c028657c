/*
 * Event carrying its source and a list supplied through the package-private constructor;
 * getProductVersion returns that list as stored, and toString prints both.
 */
package com.telteno.fsa.product;

import java.util.EventObject;
import java.util.List;

public final class ProductEvent extends EventObject {
    private List productVersion;

    ProductEvent(Object source, List productVersion) {
        super(source);
        this.productVersion = productVersion;
    }

    public List getProductVersion() {
        return productVersion;
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder();
        return buffer.append("source = ").append(this.source).append(
                "; productVersion = ").append(this.productVersion). toString();
    }
}
