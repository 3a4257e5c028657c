/*
 * Groups the Swing components that belong to one value editor and shows or hides them together,
 * asking the shared visibility group to recompute after any change. A custom editor component,
 * when present, is toggled on its own; otherwise the default components stand in for it.
 */
package com.telteno.fsa.product.xmleditor;

import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.editors.ValueEditor;

import com.telteno.fsa.extension.Editor;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** This class holds all the components related to a managed value editor.
*
*/
final class EditorLine
{
    final void setDefaultEditorVisible(boolean visible)
    {
        // Does nothing when the title already has the requested state, so the group is not
        // recomputed needlessly; the title's visibility counts as the state of the whole default
        // line.
        if(titleComponent.isVisible() != visible)
        {
            titleComponent.setVisible(visible);
            editorComponent.setVisible(visible);
            if(finalComponent != null)
            {
                finalComponent.setVisible(visible);
            }
            if(hiddenComponent != null)
            {
                hiddenComponent.setVisible(visible);
            }
            visibilityGroup.updateGroupVisibility();
        }
    }

    final void setCustomEditorVisible(boolean visible)
    {
        // Without a custom component, the default components are shown or hidden instead, and
        // their title's visibility is reported by isCustomEditorVisible.
        if(customComponent == null)
        {
            setDefaultEditorVisible(visible);
            return;
        }
        if(customComponent.isVisible() != visible)
        {
            customComponent.setVisible(visible);
            visibilityGroup.updateGroupVisibility();
        }
    }

    final boolean isCustomEditorVisible()
    {
        if(customComponent == null)
            return titleComponent.isVisible();
        return customComponent.isVisible();
    }

    boolean isStatus = false;

    MIBNode node;

    ValueEditor editor;
    
    Editor custom;

    // Custom editor container component, required for showing/hiding components.
    JComponent customComponent;
    
    JComponent titleComponent;
    JComponent editorComponent;
    
    // These components are required for showing/hiding components.
    JCheckBox finalComponent;
    JCheckBox hiddenComponent;

    JPanel backPanel;
    XmlEngine.VisibilityGroup visibilityGroup;
}
