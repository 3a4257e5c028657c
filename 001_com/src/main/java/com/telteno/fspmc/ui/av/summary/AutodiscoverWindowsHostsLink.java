/*
 * Builds an optional link that runs the autodiscover menu action.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.Link;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.w3c.dom.Element;

final class AutodiscoverWindowsHostsLink extends Link {
    /**
     * Returns null unless the section's show-autodiscover attribute equals "true" in any letter
     * case and the session is not read-only, so callers must handle null.
     */
    static Link createLinkIfNeeded(FspmcApi fspmc, Element sectionElement) {
        String attributeValue = sectionElement.getAttribute("show-autodiscover");
        if ("true".equalsIgnoreCase(attributeValue) && !fspmc.getSessionManagerPrv().isReadOnlyMode()) {
            return new AutodiscoverWindowsHostsLink(fspmc);
        }
        return null;
    }

    private AutodiscoverWindowsHostsLink(final FspmcApi fspmc) {
        super(ResourceUtils.getResourceString("autodiscoverWindowsHostsLink"));
        setActionCommand("Edit.Autodiscover");
        // Fires the menu item registered under the action command, with that item as source and
        // the click's modifiers, so the same handler as the menu runs.
        addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                FMenuItem mi = (FMenuItem)fspmc.getGUIManagerPrv().getMenuItem(event.getActionCommand());
                ActionEvent ae = new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, event.getActionCommand(), event.getModifiers());
                mi.fireActionPerformed(ae);
            }
        });
    }
}
