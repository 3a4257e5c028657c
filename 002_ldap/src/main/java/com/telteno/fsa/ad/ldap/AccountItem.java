package com.telteno.fsa.ad.ldap;

/**
 * Presents principal account information associated with domain entities.
 *
 */
public interface AccountItem {

    /**
     * Identifies whether the account is a built-in user, an AD user or an AD group.
     */
    AccountType getType();

    String getUsername();

}
