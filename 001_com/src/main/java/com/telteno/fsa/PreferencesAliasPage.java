/*
 * Abstract base for the pages of the connection aliases dialog. Each page has a fixed title. A
 * page must validate and save its own properties, handle detach and accept a server location.
 * Focus, attach and defaults are no-ops unless a page overrides them.
 */
package com.telteno.fsa;

import com.telteno.fsa.comm.ServerLocation;
import com.telteno.shaded.common.awt.FPanel;

import java.awt.LayoutManager;

/** Base class for the pages of the connection aliases dialog. */

abstract class PreferencesAliasPage extends FPanel {
    /**
     * Set once in the constructor; there is no setter.
     */
    private String title;
    
    protected PreferencesAliasPage(String title) {
	super();
        this.title = title;
    }

    protected PreferencesAliasPage(String title, LayoutManager layout) {
	super(layout);
        this.title = title;
    }
    
    public String getTitle() {
        return title;
    }

    public void setFocus() {
    }

    /**
     * Returns false to reject the page's current input.
     */
    public abstract boolean checkProperties();

    public abstract void saveProperties();

    public void attach(ConnectionAliasesDialog dialog) {
    }
    
    public abstract void detach(ConnectionAliasesDialog dialog, boolean ok);
    
    /**
     * Package-private, so only pages in this package can implement it.
     */
    abstract void setServerLocation(ServerLocation loc);

    public void setDefaultProperties() {
        // Default implementation
    }

    /**
     * Returns false unless a page overrides it.
     */
    public boolean getDefault() {
        return false;
    }
}
