/*
 * Username and password supplied with each directory query.
 */
package com.telteno.fsa.ad.ldap;

@SuppressWarnings("SameReturnValue")
public interface Credentials {

    String getUsername();

    char[] getPassword();
}
