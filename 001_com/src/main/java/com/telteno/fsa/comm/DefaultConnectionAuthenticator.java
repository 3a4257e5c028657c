/*
 * Supplies user name and password for outgoing connections by reading two session properties
 * through the session manager on every call. Credentials are offered only while the current server
 * location is of the HTTP protocol type. When either property is missing or empty, the method
 * returns null, so a caller never gets a half-filled pair.
 */
package com.telteno.fsa.comm;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.fsa.AbstractCoreModule;
import com.telteno.fsa.SessionManagerPrv;

import java.net.PasswordAuthentication;

/**
 * Default connection authenticator implementation.<p>
 *
 * Provides credentials from the session properties
 * {@code fsa.comm.auth.http.password.name} and {@code fsa.comm.auth.http.password.password}.
 *
 * @see ConnectionAuthenticator
 */
public class DefaultConnectionAuthenticator extends AbstractCoreModule implements ConnectionAuthenticator {

    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    /**
     * Create module
     */
    public DefaultConnectionAuthenticator() {
        super();
    }

    /**
     * Return {@link PasswordAuthentication} object containing HTTP user name and password.
     * <p>Values for user name and password are looked up from the session properties
     * {@code fsa.comm.auth.http.password.name} and {@code fsa.comm.auth.http.password.password},
     * only when the server location type is {@code 1}. Returns {@code null} otherwise or if
     * either value is empty.</p>
     */
    public PasswordAuthentication getUserPasswordAuthentication() {
        // The manager is fetched on each call rather than cached, so every request sees the
        // current server location and property values.
        SessionManagerPrv manager = fsa.getSessionManagerPrv();

        // Checking the location type first means that other location types never get credentials,
        // even when both properties are set.
        if (manager.getServerLocation().getServerLocationType() == ServerLocation.HTTP_PROTOCOL) {
            String name = manager.getProperty("fsa.comm.auth.http.password.name");
            String password = manager.getProperty("fsa.comm.auth.http.password.password");
            // Both values must be non-null and non-empty; for example, a name with an empty
            // password yields null rather than a PasswordAuthentication.
            if (isNotEmpty(name) && isNotEmpty(password)) {
                return new PasswordAuthentication(name, password.toCharArray());
            }
        }
        return null;
    }

    private static boolean isNotEmpty(String s) {
        // Whitespace counts as content here, so a value of a single space passes.
        return s != null && s.length() > 0;
    }
}
