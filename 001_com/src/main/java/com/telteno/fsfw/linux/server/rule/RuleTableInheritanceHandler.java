/*
 * Subclasses the shared rule-table inheritance handler with one override, which creates a new
 * LinuxServerSecurityContext from the inherited fsa value on every call, so the handler works with
 * that class's fixed OIDs.
 */
package com.telteno.fsfw.linux.server.rule;

import com.telteno.fsavns.FirewallProductContext;
import com.telteno.fsfw.linux.server.LinuxServerSecurityContext;

public final class RuleTableInheritanceHandler
        extends com.telteno.fsavns.rule.editor.RuleTableInheritanceHandler {

    /*======================================================================*
     * Protected method overridden from the super class
     *======================================================================*/

    protected FirewallProductContext createFirewallProductContext() {
        return new LinuxServerSecurityContext(fsa);
    }

}
