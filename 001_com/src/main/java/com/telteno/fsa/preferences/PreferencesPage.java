package com.telteno.fsa.preferences;

import com.telteno.shaded.common.awt.FPanel;

import java.awt.LayoutManager;

public abstract class PreferencesPage extends FPanel {

    private String title;

    protected PreferencesPage(String title) {
        super();
        // A null title becomes "", so getTitle and equals never see null.
        if (title == null)
            this.title = "";
        else
            this.title = title;
    }

    protected PreferencesPage(String title, LayoutManager layout) {
        super(layout);
        if (title == null)
            this.title = "";
        else
            this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Two pages are equal when they have the same concrete class and the same title, even if they
     * are different instances.
     */
    public boolean equals(Object obj) {
        if (obj instanceof PreferencesPage) {
            PreferencesPage pg = (PreferencesPage) obj;

            if (this.getClass().equals(pg.getClass())
                && title.equals(pg.getTitle()))
                return true;
        }
        return false;
    }

    /** Executed when the page is attached to the dialog */
    public void attach(PreferencesDialog dialog) {}

    /** Executed when the page is detached from the dialog */
    public void detach(PreferencesDialog dialog) {}

    /**
     * Executed when user selects OK in dialog. Must check that parameters in
     * page are valid.
     */
    public abstract boolean checkProperties();

    /**
     * Executed when user selects OK in dialog. Saves page parameters to the
     * dialog properties object.
     */
    public abstract void saveProperties();

    /**
     * Executed when user selects "Default Button"  in dialog.
     * Sets Default Options to this tab.
     */
    public void setDefaultProperties() {}
 
    /**
     * return true if this tab have default properties.
     */
    public boolean getDefault(){
    	// Defaults to false, which keeps Restore Defaults disabled unless a page overrides this.
    	return false;
    }
}
