/*
 * Module contract that supplies a user name and password for the immediate connection through
 * getUserPasswordAuthentication. An implementation may obtain them interactively, for example from
 * a dialog; MODULE_ID is obtained from ModuleIdUtils.
 */
package com.telteno.fsa.comm;

import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;

import java.net.PasswordAuthentication;

/**
 * Performs user authentication using user name and
 * password to get a password authentication. This interface can be overridden
 * and used in the {@link java.net.Authenticator} to perform an authentication via
 * a dialog window to the user by overriding the method <code>getPasswordAuthentication()</code>.
 */
public interface ConnectionAuthenticator extends Module {
    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();
    
    /**
     * Gets password authentication for the immediate connection
     */
    PasswordAuthentication getUserPasswordAuthentication();
}
