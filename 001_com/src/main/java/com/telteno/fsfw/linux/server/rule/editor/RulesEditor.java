/*
 * Subclasses the shared rules editor with one override, which builds a new
 * LinuxServerSecurityContext from the inherited fsa value on each call, tying the editor to that
 * context's constant rule-table OIDs.
 */
package com.telteno.fsfw.linux.server.rule.editor;

import com.telteno.fsavns.FirewallProductContext;
import com.telteno.fsfw.linux.server.LinuxServerSecurityContext;

public final class RulesEditor extends com.telteno.fsavns.rule.editor.RulesEditor {

    /*======================================================================*
     * Protected method overridden from the super class
     *======================================================================*/

    protected FirewallProductContext createFirewallProductContext() {
        return new LinuxServerSecurityContext(fsa);
    }

}
