/*
 * Runs one LDAP subtree search per call and turns each entry into an object through an
 * AttributeMapper; the three-argument query uses LdapItemMapper. LdapUrl checks and splits the
 * URL, and a fresh InitialLdapContext binds with simple authentication. Each page's cookie is sent
 * back with the next request until the server returns none. Naming and I/O failures, including
 * those a mapper wraps in UncheckedNamingException, leave as LdapException with the cause's text,
 * and the context is closed in every case.
 */
package com.telteno.fsa.ad.ldap;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

/**
 * Queries the directory through JNDI. The search covers the subtree of the DN in the LDAP URL,
 * binds with the credentials and reads the results page by page, so that a server limiting the
 * size of one answer (Active Directory: 1000 entries) still returns them all.
 */
public final class JndiLdapDirectoryService implements LdapDirectoryService {

    /**
     * Each page holds at most this many entries; the loop, not this size, decides how many entries
     * are read in all.
     */
    private static final int PAGE_SIZE = 500;

    @Override
    public List<LdapItem> query(String ldapUrl, Credentials credentials, String searchQuery) throws LdapException {
        return query(ldapUrl, credentials, searchQuery, new LdapItemMapper());
    }

    /**
     * Entries the mapper maps to null (for AccountMapper, those neither users nor groups) are left
     * out of the result.
     */
    @Override
    public <T extends Serializable> List<T> query(String ldapUrl,
                                                  Credentials credentials,
                                                  String searchQuery,
                                                  AttributeMapper<T> attributeMapper) throws LdapException {
        if (!LdapUrl.isValid(ldapUrl)) {
            throw new LdapException("Invalid LDAP URL: " + ldapUrl);
        }
        LdapUrl url = LdapUrl.createLdapUrl(ldapUrl);

        Hashtable<String, Object> environment = new Hashtable<>();
        environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        // Only the scheme, host and port go into the provider URL; the DN from the URL becomes the
        // search base instead.
        environment.put(Context.PROVIDER_URL, (url.isSSL() ? "ldaps://" : "ldap://") + url.getAddress());
        environment.put(Context.SECURITY_AUTHENTICATION, "simple");
        environment.put(Context.SECURITY_PRINCIPAL, credentials.getUsername());
        environment.put(Context.SECURITY_CREDENTIALS, credentials.getPassword());
        // Without this, JNDI hands these binary attributes over as strings.
        environment.put("java.naming.ldap.attributes.binary", AccountMapper.OBJGUID + " " + AccountMapper.OBJECT_SID);

        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // Only the mapper's attributes are requested, so a mapper must list every attribute its
        // apply reads.
        controls.setReturningAttributes(attributeMapper.getAttributes().toArray(new String[0]));

        List<T> result = new ArrayList<>();
        LdapContext context = null;
        try {
            // Creating the context performs the bind, so a wrong password fails here as a
            // NamingException.
            context = new InitialLdapContext(environment, null);
            LdapName base = new LdapName(url.getDn());
            byte[] cookie = null;
            do {
                // Request controls stay on the context, so each pass replaces them with one
                // carrying the previous page's cookie, which is null on the first pass.
                // NONCRITICAL lets a server without paging answer in one go rather than refuse the
                // request.
                context.setRequestControls(new Control[] { new PagedResultsControl(PAGE_SIZE, cookie, Control.NONCRITICAL) });
                NamingEnumeration<SearchResult> answer = context.search(base, searchQuery, controls);
                // The finally closes each page's enumeration even when hasMore, next or the mapper
                // throws.
                try {
                    while (answer.hasMore()) {
                        T item = attributeMapper.apply(answer.next().getAttributes());
                        if (item != null) {
                            result.add(item);
                        }
                    }
                }
                finally {
                    answer.close();
                }
                // The cookie is cleared first so that an answer without a paging response control
                // ends the loop. An empty cookie from the server also marks the last page.
                cookie = null;
                Control[] responseControls = context.getResponseControls();
                if (responseControls != null) {
                    for (Control control : responseControls) {
                        if (control instanceof PagedResultsResponseControl) {
                            cookie = ((PagedResultsResponseControl) control).getCookie();
                        }
                    }
                }
            } while (cookie != null && cookie.length > 0);
            return result;
        }
        catch (NamingException | IOException e) {
            throw new LdapException(e.toString());
        }
        catch (UncheckedNamingException e) {
            // A mapper's wrapped NamingException is unwrapped, so the message names the directory
            // error rather than the wrapper.
            throw new LdapException(e.getCause().toString());
        }
        finally {
            if (context != null) {
                try {
                    context.close();
                }
                catch (NamingException ignored) {
                    // the results are read already
                }
            }
        }
    }
}
