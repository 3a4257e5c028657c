/*
 * getCause is narrowed to NamingException, so a catcher needs no cast. JndiLdapDirectoryService
 * catches this exception around its query and turns the cause's text into an LdapException.
 */
package com.telteno.fsa.ad.ldap;

import javax.naming.NamingException;

/**
 * Carries a NamingException out of a mapper, whose apply cannot throw it.
 */
public final class UncheckedNamingException extends RuntimeException {

    private static final long serialVersionUID = -6315424839172045466L;

    public UncheckedNamingException(NamingException cause) {
        super(cause);
    }

    @Override
    public NamingException getCause() {
        return (NamingException) super.getCause();
    }
}
