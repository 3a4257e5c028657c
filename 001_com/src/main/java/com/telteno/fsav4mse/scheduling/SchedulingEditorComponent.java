/*
 * Table editor controls with an added copy button, registered under COPY_BUTTON_ID so the editor
 * can reach it through getComponentById and enable it on its own. The button is placed second
 * among the row controls and follows setAllComponentsEnabled like the inherited controls.
 */
package com.telteno.fsav4mse.scheduling;

import com.telteno.common.awt.FButton;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.editors.TableEditorComponent;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collection;

public class SchedulingEditorComponent extends TableEditorComponent {

    /**
     * ID constants for the copy button;
     */
    public static final int COPY_BUTTON_ID = 20;

    /**
     * Button for copying a new task.
     */
    private final FButton copyButton = new FButton(ResourceUtils.getResourceString("copyButtonLabel"));

    protected Collection createRowControls() {
        /* Order is added, copy, edit, remove and help */
        return Arrays.asList(new Component[] {
            getComponentById(3),
            copyButton,
            getComponentById(4),
            getComponentById(5),
            getComponentById(11)
        });
    }

    /**
     * Only COPY_BUTTON_ID is answered here; every other id is resolved by the base class.
     */
    public Component getComponentById(int componentID) {
        switch (componentID) {
            case COPY_BUTTON_ID :
                return copyButton;
            default :
                return super.getComponentById(componentID);
        }
    }

    public void setAllComponentsEnabled(boolean enabled) {
        super.setAllComponentsEnabled(enabled);
        copyButton.setEnabled(enabled);
    }

}
