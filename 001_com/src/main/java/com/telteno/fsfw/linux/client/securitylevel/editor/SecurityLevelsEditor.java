/*
 * Subclasses the shared security-levels editor with one override, which returns a new
 * LinuxClientSecurityContext made from the inherited fsa value on each call; the rest of the
 * editor is inherited unchanged.
 */
package com.telteno.fsfw.linux.client.securitylevel.editor;

import com.telteno.fsavns.FirewallProductContext;
import com.telteno.fsfw.linux.client.LinuxClientSecurityContext;

public final class SecurityLevelsEditor
        extends com.telteno.fsavns.securitylevel.editor.SecurityLevelsEditor {

    /*======================================================================*
     * Protected method overridden from the super class
     *======================================================================*/

    protected FirewallProductContext createFirewallProductContext() {
        return new LinuxClientSecurityContext(fsa);
    }

}
