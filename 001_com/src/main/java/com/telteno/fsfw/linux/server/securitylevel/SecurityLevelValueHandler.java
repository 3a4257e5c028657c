/*
 * Subclasses the shared security-level value handler with one override, which returns a new
 * LinuxServerSecurityContext from the inherited fsa value on each call; that context gives null
 * for the default-level and active-status OIDs.
 */
package com.telteno.fsfw.linux.server.securitylevel;

import com.telteno.fsavns.FirewallProductContext;
import com.telteno.fsfw.linux.server.LinuxServerSecurityContext;

public final class SecurityLevelValueHandler
        extends com.telteno.fsavns.securitylevel.SecurityLevelValueHandler {

    /*======================================================================*
     * Protected method overridden from the super class
     *======================================================================*/

    protected FirewallProductContext createFirewallProductContext() {
        return new LinuxServerSecurityContext(fsa);
    }

}
