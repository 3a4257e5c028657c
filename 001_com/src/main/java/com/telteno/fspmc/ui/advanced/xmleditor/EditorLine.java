/*
 * Holds the widgets and state for one editor row and toggles their visibility as a unit. Either
 * the custom component, or when there is none the default title and editor pair with its optional
 * final and hidden check boxes, counts as the row's visible editor. Only a real change of
 * visibility is reported to the row's visibility group, which then recomputes its own visibility.
 */
package com.telteno.fspmc.ui.advanced.xmleditor;

import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.editors.ValueEditor;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.AbstractModule;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.common.awt.Link;
import com.telteno.fsa.extension.Editor;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

final class EditorLine extends AbstractModule {
    /**
     * Identifier under which this line is looked up from a context, as XmlGUIManager does in init.
     */
    static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    final FSAUtil util;

    boolean isStatus = false;
    MIBNode node;
    Editor custom;

    ValueEditor editor;

    JComponent customComponent, titleComponent, editorComponent;
    JCheckBox finalComponent, hiddenComponent;

    Link editTableLink = null;
    JPanel backPanel;
    XmlEngine.VisibilityGroup visibilityGroup;

    EditorLine(FSAUtil util) {
        this.util = util;
    }

    void setDefaultEditorVisible(boolean vis) {
        // The title component stands for the whole default set, so the group is notified only when
        // its state differs from the requested one.
        if (titleComponent.isVisible() != vis) {
            titleComponent.setVisible(vis);
            editorComponent.setVisible(vis);
            if (finalComponent != null)
                finalComponent.setVisible(vis);
            if (hiddenComponent != null)
                hiddenComponent.setVisible(vis);
            visibilityGroup.updateGroupVisibility();
        }
    }

    void setCustomEditorVisible(boolean vis) {
        // Without a custom component the default editor set is toggled instead.
        if (customComponent == null) {
            setDefaultEditorVisible(vis);
            return;
        }
        if (customComponent.isVisible() != vis) {
            customComponent.setVisible(vis);
            visibilityGroup.updateGroupVisibility();
        }
    }

    boolean isCustomEditorVisible() {
        if (customComponent == null)
            return titleComponent.isVisible();
        return customComponent.isVisible();
    }
}
