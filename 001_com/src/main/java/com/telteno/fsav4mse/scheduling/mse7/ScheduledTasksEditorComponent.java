/*
 * Table editor component that adds a Copy button to the standard row controls. The button is
 * returned by getComponentById under COPY_BUTTON_ID, which is how the editor attaches its listener
 * and toggles it. It is also enabled and disabled together with all other components.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import com.telteno.common.awt.FButton;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.editors.TableEditorComponent;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collection;

final class ScheduledTasksEditorComponent extends TableEditorComponent {
    
    static final int COPY_BUTTON_ID = 20;
    private final FButton copyButton = new FButton(
            ResourceUtils.getResourceString("copyButtonLabel"));
    
    /**
     * The copy button is placed second in the row controls; the other controls are the base
     * class's components looked up by id.
     */
    protected Collection createRowControls() {
        return Arrays.asList(new Component[] { 
                getComponentById(3), copyButton, 
                getComponentById(4),
                getComponentById(5),
                getComponentById(11)});
    }
    
    public Component getComponentById(int componentID) {
        switch (componentID) {
            case COPY_BUTTON_ID:
                return copyButton;
            default:
                return super.getComponentById(componentID);        
        }
    } 
    
    public void setAllComponentsEnabled(boolean enabled) {
        super.setAllComponentsEnabled(enabled);
        copyButton.setEnabled(enabled);
    }
    
}
