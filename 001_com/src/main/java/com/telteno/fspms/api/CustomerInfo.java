/*
 * Declares an interface with one method that takes a string id and one that returns a string id.
 */
package com.telteno.fspms.api;

public interface CustomerInfo {
    void registerCustomerId(String id);

    String getCustomerId();
}
