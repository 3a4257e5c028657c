package com.telteno.common.awt;

import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

/** The "FRadioButton" is extended RadioButton, that cannot request focus
    while it is disabled and that can pass focus to the selected button
    of its group.
    */
public class FRadioButton 
    extends JRadioButton
{
    /**
     * Kept in step by the model installed in the constructor, which records the group each time
     * ButtonGroup.add or remove calls setGroup on it.
     */
    private ButtonGroup group = null;
    /**
     * The caller's requested setting, kept apart from the effective flag so that a disabled button
     * refuses focus requests and gets this value back when re-enabled.
     */
    private boolean requestFocusEnabled = isRequestFocusEnabled();

    public FRadioButton()
    {
        this(null, null, false);
    }
    
    public FRadioButton(Icon icon)
    {
        this(null, icon, false);
    }
    
    public FRadioButton(Icon icon, boolean selected)
    {
        this(null, icon, selected);
    }
    
    public FRadioButton(String text)
    {
        this(text, null, false);
    }
    
    public FRadioButton(String text, boolean selected)
    {
        this(text, null, selected);
    }
    
    public FRadioButton(String text, Icon icon)
    {
        this(text, icon, false);
    }
    
    public FRadioButton(String text, Icon icon, boolean selected)
    {
        super(text, icon, selected);

        // The model is replaced right after super() so that group membership can be seen; a group
        // set on the earlier model would not be recorded here. The selection super() stored in the
        // earlier model is set again on the new one.
        setModel(new JToggleButton.ToggleButtonModel() {
                public void setGroup(ButtonGroup group) {
                    super.setGroup(group);
                    FRadioButton.this.group = group;
                }} );
        setSelected(selected);

        // Disables input methods for this button.
        enableInputMethods(false);
    }

    /**
     * Moves focus to the selected button of this button's group. Returns false when there is no
     * group or nothing in it is selected; focus then stays where it was.
     */
    final boolean requestFocusToDefaultButton()
    {
        if (group != null) {
            
            ButtonModel selection = group.getSelection();
            
            if (getModel() == selection) {
                requestFocus();
                return true;
            }
            
            Enumeration e = group.getElements();
            while (e.hasMoreElements()) {
                AbstractButton button = (AbstractButton)e.nextElement();
                if (button.getModel() == selection) {
                    button.requestFocus();
                    return true;
                }
            }
        }

        return false;
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // A disabled button never accepts focus requests; the stored wish is applied again once it
        // is enabled.
        super.setRequestFocusEnabled(enabled ? requestFocusEnabled : false);
    }
    
    public void setRequestFocusEnabled(boolean requestFocusEnabled)
    {
        this.requestFocusEnabled = requestFocusEnabled;
        super.setRequestFocusEnabled(isEnabled() ? requestFocusEnabled : false);
    }
}
