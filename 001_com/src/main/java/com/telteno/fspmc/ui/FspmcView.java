/*
 * Base for a console view. Subclasses supply the id, tab name and component, and may override the
 * item, MIB node and table-row accessors, which by default report nothing, null or -1.
 */
package com.telteno.fspmc.ui;

import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.fspmc.FspmcApi;

import javax.swing.JComponent;

public abstract class FspmcView {

    protected final FspmcApi fspmc;

    protected FspmcView(final FspmcApi fspmc) {
        this.fspmc = fspmc;
    }

    public abstract String getId();

    public abstract String getTabName();

    public abstract JComponent getComponent();

    public String getCurrentItem() {
        return null;
    }

    public void setCurrentItem(final String viewItemId) {
        // do nothing
    }

    public MIBNode getCurrentMIBNode() {
        return null;
    }

    public int getCurrentTableRow() {
        return -1;
    }


    /**
     * getId must not return null, since equals is called on it; the result is compared with the id
     * the GUI manager holds as current.
     */
    public final boolean isCurrentView() {
        return getId().equals(fspmc.getFspmcGUIManager().getCurrentViewId());
    }
}
