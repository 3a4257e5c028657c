/*
 * Defines the base panel every tab in the connection properties dialog extends. The dialog calls
 * attach on show, checkProperties and then saveProperties on OK, and detach on close. Defaults do
 * nothing, and getDefault returns false so that restore-defaults stays disabled. Two helpers let
 * subclasses give a group of components one shared width.
 */
package com.telteno.fspmc.ui.common.login;

import com.telteno.common.awt.FPanel;
import com.telteno.fsa.comm.ServerLocation;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.List;

abstract class ConnectionPropertiesPage extends FPanel
{
    protected ConnectionPropertiesPage(final LayoutManager layout)
    {
        super(layout);
    }

    ////////////////////////////////////////////////////////////////////

    abstract String getTitleResourceKey();

    public void setFocus()
    {
    }

    ////////////////////////////////////////////////////////////////////

    public abstract void checkProperties() throws CheckPropertiesException;

    public abstract void saveProperties();

    public void attach(final ConnectionPropertiesDialog dialog)
    {
    }

    public abstract void detach(final ConnectionPropertiesDialog dialog, final boolean ok);

    /////////////////////////////////////////////////////////////////////

    abstract void setServerLocation(ServerLocation loc);

    ////////////////////////////////////////////////////////////////////

    public void setDefaultProperties()
    {
    }

    public boolean getDefault()
    {
        return false;
    }

    protected final int getMaxPreferredWidth(
        final List<? extends Component> components
    )
    {
        // Returns 0 for an empty list.
        int maxPreferredWidth = 0;

        for (Component component : components) {
            maxPreferredWidth =
                Math.max(
                    maxPreferredWidth,
                    component.getPreferredSize().width);
        }

        return maxPreferredWidth;
    }

    protected final void setPreferredWidth(
        final List<? extends Component> components,
        final int prefWidth
    )
    {
        for (Component component : components) {
            // Only the width changes; each component keeps its own preferred height.
            component.setPreferredSize(
                new Dimension(
                    prefWidth,
                    component.getPreferredSize().height));
        }
    }
}
