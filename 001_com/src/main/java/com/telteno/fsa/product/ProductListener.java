package com.telteno.fsa.product;

import java.util.EventListener;

/**
 * A brand-new product and a new version of an existing product have separate callbacks; each event
 * carries the affected versions as a list.
 */
public interface ProductListener extends EventListener {

    /**
     * Method invoked when some new product has beed added to product manager. If a new version
     * of product is added, method newProductVersionAvailable should be invoked.
     */
    public void newProductAvailable(
    ProductEvent productEvent);

    /**
     * Method invoked when some product has beed removed from product manager.
     */
    public void productHasBeenDeleted(
    ProductEvent productEvent);

    /**
     * Method invoked when a new version of an already existing product has beed added to product manager
     * If a version of a new product is added, method newProductAvailable should be invoked.
     */
    public void newProductVersionAvailable(
    ProductEvent productEvent);

    /**
     * Method invoked when a version of an already existing product has beed removed to product manager.
     */
    public void productVersionHasBeenDeleted(
    ProductEvent productEvent);

}
