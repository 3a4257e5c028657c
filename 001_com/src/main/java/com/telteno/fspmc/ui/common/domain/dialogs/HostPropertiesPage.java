package com.telteno.fspmc.ui.common.domain.dialogs;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTextField;

import java.awt.LayoutManager;
import java.util.Map;

/**
 * Base for one tab of HostPropertiesDialog. The dialog calls setHost, checkProperties and
 * saveProperties on each page in tab order.
 */
public abstract class HostPropertiesPage extends FPanel {

    private final HostPropertiesDialog hostPropertiesDialog;


    protected HostPropertiesPage(LayoutManager layout, HostPropertiesDialog hostPropertiesDialog) {
        super(layout);
        this.hostPropertiesDialog = hostPropertiesDialog;
    }

    /**
     * @return Resource key where this tab name can be found.
     */
    public abstract String getTitleResourceKey();

    /**
     * Gives a page access to its owning dialog, for example to call setActivePage.
     */
    public final HostPropertiesDialog getHostPropertiesDialog() {
        return this.hostPropertiesDialog;
    }

    /**
     *
     * @param autoupdateProperties  is autoupdate on or off
     */
    public abstract void setAutoupdateProperties(boolean autoupdateProperties);

    /**
     * Check whether current widget values are correct.
     * @return true if correct, false otherwise.
     */
    public abstract boolean checkProperties();

    /**
     * Save current widget values to the updated properties.
     * @return Returns true if there were changes, otherwise false.
     */
    public abstract boolean saveProperties(Host host, Map updatedProperties);

    /**
     * Initializes the page for editing given host
     * @param host The host under edit. May be null to clear the host reference
     */
    public abstract void setHost(Host host);

    /**
     * Trims surrounding whitespace: "  abc " gives "abc". A null text stays null, and blank text
     * becomes "".
     */
    protected String getTextFieldValue(FTextField field) {
        final String text = field.getText();
        return (text != null) ? text.trim() : null;
    }
}
