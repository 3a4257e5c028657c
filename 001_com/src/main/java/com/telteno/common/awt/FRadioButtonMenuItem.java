package com.telteno.common.awt;

import com.telteno.common.awt.plaf.FMenuItemUI;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.plaf.ButtonUI;

/**
 * An implementation of a "radio button" menu item.
 * It has different icon setting behavior than JRadioButtonMenuItem:
 * it ignores icon that is automatically set depending on current look and feel.
 */
public class FRadioButtonMenuItem extends JRadioButtonMenuItem
{
    /**
     * The UI delegate is looked up in the UI defaults under this key instead of the standard radio
     * button menu item key, so the look and feel defaults must map it to a UI class.
     */
    private static final String uiClassID = "FRadioButtonMenuItemUI";
    /**
     * The icon given to setIcon. It is held here and handed to the UI delegate instead of being
     * stored in the button, so the icon a look and feel installs automatically is ignored.
     */
    private Icon icon;

    /** Creates a radiobutton menu item. */
    public FRadioButtonMenuItem() {
        super();
    }

    /**
     * Creates a radiobutton menu item with an icon.
     * @param icon  the Icon to display on the MenuItem
     */
    public FRadioButtonMenuItem(Icon icon) {
        super(icon);
    }

    /**
     * Creates a radiobutton menu item with text.
     * @param text  the text of the MenuItem
     */
    public FRadioButtonMenuItem(String text) {
        super(text);
    }

    /**
     * Creates a radiobutton menu item where properties are take from the
     * Action supplied.
     */
    public FRadioButtonMenuItem(Action a) {
        super(a);
    }

    /**
     * Creates a radiobutton menu item with initial text and an icon.
     *   @param text      the text of the MenuItem
     *   @param icon      the icon of the MenuItem
     */
    public FRadioButtonMenuItem(String text, Icon icon) {
        super(text, icon);
    }

    /**
     * Creates a radiobutton menu item with initial text and selection state.
     * @param text      the text of the MenuItem
     * @param selected  the selected state of the MenuItem
     */
    public FRadioButtonMenuItem(String text, boolean selected) {
        super(text, selected);
    }

    /**
     * Creates a radiobutton menu item with initial selection state.
     * @param icon      the icon of the MenuItem
     * @param selected  the selected state of the MenuItem
     */
    public FRadioButtonMenuItem(Icon icon, boolean selected) {
        super(icon, selected);
    }

    /**
     * Creates a radiobutton menu item with the specified text,
     * icon, and selection state.
     * @param text      the text of the MenuItem
     * @param icon      the icon of the MenuItem
     * @param selected  the selected state of the MenuItem
     */
    public FRadioButtonMenuItem(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
    }

    /**
     * Creates a radiobutton menu item with the specified text,
     * icon, selection state, and a "typical" command.
     * @param text      the text of the MenuItem
     * @param icon      the icon of the MenuItem
     * @param selected  the selected state of the MenuItem
     * @param actionCommand   the command string used for action events
     */
    public FRadioButtonMenuItem(String text, Icon icon, boolean selected, String actionCommand) {
        super(text, icon, selected);
        // Set after construction; without it, action events would carry the item's text, the
        // default command when none is set.
        setActionCommand(actionCommand);
    }
    
    /**
     *  Editing icon sets icon to FMenuItemUI,
     *  in which editable icnon may be set.
     *  @param defaultIcon default icon;
     */
    public void setIcon(Icon defaultIcon)
    {
        // super.setIcon is not called, so AbstractButton's icon property and its property change
        // event are left unchanged.
        this.icon = defaultIcon;
        setIconToUI();
    }
    
    public String getUIClassID() {
        return uiClassID;
    }
    
    public void updateUI()
    {
        super.updateUI();
        // super.updateUI installs a fresh delegate, so the stored icon is handed to it again.
        setIconToUI();
    }

    /**
     * Does nothing when the delegate is not an FMenuItemUI; the icon stays stored until such a UI
     * is installed.
     */
    private void setIconToUI()
    {
        ButtonUI ui = getUI();
        if (ui instanceof FMenuItemUI) {
            ((FMenuItemUI)ui).setIcon(icon);
        }
    }

}
