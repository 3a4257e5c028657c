/*
 * Base for one tab of the host properties dialog. Subclasses supply binding to a host, validation,
 * saving and the autoupdate switch. The dialog sets and clears the package-private back reference
 * to itself.
 */
package com.telteno.fsa.domain.dialogs;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.shaded.common.awt.FPanel;

import java.awt.LayoutManager;
import java.util.BitSet;

public abstract class HostPropertiesPage extends FPanel
{

    private final String title;

    protected HostPropertiesPage(String title)
    {
        super();
        this.title = title;
    }

    protected HostPropertiesPage(String title, LayoutManager layout)
    {
        super(layout);
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }

    public abstract void setAutoupdateProperties(boolean autoupdate);

    public abstract boolean checkProperties();

    /**
     * Returns whether any property changed; the dialog passes null here for its trial save on a
     * copy.
     */
    public abstract boolean saveProperties(Host host, BitSet updatedProperties);

    public abstract void setHost(Host host);

    public final HostPropertiesDialog getHostPropertiesDialog()
    {
        return hostPropertiesDialog;
    }

    HostPropertiesDialog hostPropertiesDialog;

}
