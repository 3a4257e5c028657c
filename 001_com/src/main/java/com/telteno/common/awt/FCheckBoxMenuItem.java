package com.telteno.common.awt;

import com.telteno.common.awt.plaf.FMenuItemUI;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.plaf.ButtonUI;

/**
 * A check box menu item whose icon is handed to an FMenuItemUI delegate instead of the superclass
 * icon property.
 */
public class FCheckBoxMenuItem extends JCheckBoxMenuItem
{
    private static final String uiClassID = "FCheckBoxMenuItemUI";

    /**
     * Set only while listeners are being notified.
     */
    private boolean inProgress = false;
    /**
     * The icon given to the delegate. The superclass setIcon is never called, so the inherited
     * icon property and its change event are not updated.
     */
    private Icon icon;

    /**
     * Creates a CheckBox MenuItem with no text.
     */
    public FCheckBoxMenuItem()
    {
        super();
    }


    /**
     * Creates a CheckBox MenuItem with an icon, but no text.
     */
    public FCheckBoxMenuItem(Icon icon)
    {
        super(icon);
    }


    /**
     * Creates a CheckBox MenuItem with text.
     */
    public FCheckBoxMenuItem(String s)
    {
        super(s);
    }


    /**
     * Creates a CheckBox MenuItem from an action.
     */
    public FCheckBoxMenuItem(Action a)
    {
        super(a);
    }


    /**
     * Creates a CheckBox MenuItem with an icon and text.
     */
    public FCheckBoxMenuItem(String s, Icon icon)
    {
        super(s, icon);
    }


    /**
     * Creates a CheckBox MenuItem with text and selection state.
     */
    public FCheckBoxMenuItem(String text, boolean b)
    {
        super(text, b);
    }


    /**
     * Creates a CheckBox MenuItem with text & icon and selection state.
     */
    public FCheckBoxMenuItem(String text, Icon icon, boolean b)
    {
        super(text, icon, b);
    }


    public FCheckBoxMenuItem(String text, String command)
    {
        super(text);
        setActionCommand(command);
    }


    /**
     * Constructs a FMenuItem with a text label,
     * a mnemonic key, and an action command.
     *
     * @param text             menu item text
     * @param mnemonic         menu item mnemonic
     * @param command          text for the action command string
     */
    public FCheckBoxMenuItem(String text, int mnemonic, String command)
    {
        // Text and action command are set first; the mnemonic then applies to that text.
        this(text, command);
        setMnemonic(mnemonic);
    }


    /**
     * Notifies the action listeners, ignoring re-entrant calls made
     * while the listeners are already being notified.
     */
    @Override
    public final void fireActionPerformed(ActionEvent e)
    {
        // Prevent event loops from re-entrant calls.
        if (!inProgress)
        {
            // A nested call made while listeners run is dropped, not queued. The flag is cleared
            // only when notification returns normally.
            inProgress = true;
            super.fireActionPerformed(e);
            inProgress = false;
        }
    }

    /**
     * Sets the default icon to be used.
     *
     * @param defaultIcon the icon to be set
     */
    @Override
    public void setIcon(Icon defaultIcon)
    {
        this.icon = defaultIcon;
        // The delegate holds the icon it draws, so it must be told now.
        setIconToUI();
    }

    @Override
    public String getUIClassID()
    {
        return uiClassID;
    }

    /**
     * Overridden to pass the current icon to the new UI delegate.
     */
    @Override
    public void updateUI()
    {
        super.updateUI();
        // updateUI installs a new delegate that has no icon yet, so the stored one is passed on
        // again.
        setIconToUI();
    }

    private void setIconToUI()
    {
        ButtonUI ui = getUI();
        // Any other delegate type ignores the stored icon.
        if (ui instanceof FMenuItemUI)
            ((FMenuItemUI)ui).setIcon(icon);
    }
}
