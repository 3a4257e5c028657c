/*
 * Serves as the base for a tab in PreferencesDialog. The dialog calls attach once when it adds the
 * page, and calls checkValues on every page before it calls saveValues on any page. Restoring
 * defaults does nothing unless a subclass overrides it, and it is reported as disabled by default.
 * The width helpers let a subclass align its components by using the widest preferred width.
 */
package com.telteno.fspmc.ui.common.preferences;

import com.telteno.common.awt.FPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.List;

public abstract class PreferencesPage extends FPanel
{
    protected PreferencesPage()
    {
        super();
    }

    protected PreferencesPage(LayoutManager layout)
    {
        super(layout);
    }

    public final String getTitleResourceKey()
    {
        // Every page returns the same key, and the dialog resolves it against each page's own
        // class.
        return "title";
    }

    public abstract boolean checkValues();

    public abstract void saveValues();

    public void attach(PreferencesDialog dialog)
    {
    }

    public void restoreDefaultValues()
    {
    }

    public boolean isRestoreDefaultValuesEnabled()
    {
        return false;
    }

    protected final int getMaxPreferredWidth(List<? extends Component> components)
    {
        // An empty list gives 0.
        int maxPreferredWidth = 0;
        for (Component component : components)
            maxPreferredWidth = Math.max(maxPreferredWidth, component.getPreferredSize().width);
        return maxPreferredWidth;
    }

    protected final void setPreferredWidth(List<? extends Component> components, int prefWidth)
    {
        // Each component keeps its current preferred height; only the width changes.
        for (Component component : components)
            component.setPreferredSize(new Dimension(prefWidth, component.getPreferredSize().height));
    }

}
