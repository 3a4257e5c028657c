/*
 * JMenuItem whose icon goes to an FMenuItemUI delegate instead of the button's icon property.
 * setIcon keeps the icon in a private field and pushes it to the delegate. updateUI pushes it
 * again after each Look and Feel change, since a new delegate starts without it. getUIClassID
 * makes UIManager look up the delegate under its own key, which UIDefaults must map to a ButtonUI
 * class. fireActionPerformed drops re-entrant calls made while listeners run.
 */
package com.telteno.common.awt;

import com.telteno.common.awt.plaf.FMenuItemUI;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.plaf.ButtonUI;

/**
 * Menu item whose icon is drawn by its UI delegate, looked up under the key "FMenuItemUI".
 */
public class FMenuItem extends JMenuItem
{
    private static final String uiClassID = "FMenuItemUI";

    /**
     * The icon given to the delegate. The superclass setIcon is never called, so the inherited
     * icon stays null.
     */
    private Icon icon;

    /**
     * Set while the action listeners are being notified.
     */
    private boolean inProgress = false;

    public FMenuItem()
    {
        super();
    }

    public FMenuItem(String text)
    {
        super(text);
    }

    public FMenuItem(Action a)
    {
        super(a);
    }

    public FMenuItem(String text, String command)
    {
        super(text);
        setActionCommand(command);
    }

    public FMenuItem(String text, Icon icon, String command)
    {
        this(text, command);
        // Goes through the overriding setIcon, so the icon reaches the delegate rather than
        // JMenuItem's icon property.
        setIcon(icon);
    }

    /**
     * Constructs a FMenuItem with a text label, a mnemonic key, an icon and an action command.
     */
    public FMenuItem(String text, int mnemonic, Icon icon, String command)
    {
        this(text, icon, command);
        setMnemonic(mnemonic);
    }

    /**
     * Notifies the action listeners, ignoring re-entrant calls made
     * while the listeners are already being notified.
     */
    @Override
    public void fireActionPerformed(ActionEvent e)
    {
        // A listener that makes this item fire again while it is being notified gets no second
        // notification; finally clears the flag even if a listener throws.
        if (!inProgress)
        {
            inProgress = true;
            try
            {
                super.fireActionPerformed(e);
            }
            finally
            {
                inProgress = false;
            }
        }
    }

    @Override
    public void setIcon(Icon defaultIcon)
    {
        // super.setIcon is not called, so no "icon" property change event fires for this value.
        this.icon = defaultIcon;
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
        // JMenuItem's constructor already calls updateUI before this class's fields are set, so
        // the icon pushed at that point is null.
        super.updateUI();
        setIconToUI();
    }

    private void setIconToUI()
    {
        ButtonUI ui = getUI();
        // Under a delegate of another type, the icon is kept in the field but the delegate does
        // not receive it.
        if (ui instanceof FMenuItemUI)
            ((FMenuItemUI)ui).setIcon(icon);
    }
}
