/*
 * Account kinds whose Entity id differs from the constant name for BUILT_IN_USER ("USER") and
 * AD_GROUP ("GROUP").
 */
package com.telteno.fsa.ad.ldap;

import com.telteno.common.lang.Entity;

/**
 * Supported user account types
 */
public enum AccountType implements Entity<String> {
    BUILT_IN_USER("USER"),
    AD_USER("AD_USER"),
    AD_GROUP("GROUP");

    private final String id;

    AccountType(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }
}
