/*
 * Operation editor tied to one fixed MIB node. Its UI is an AVOperationEditorComponent that the
 * constructor fills with a title, action label, help text and icon. It also records whether start
 * has succeeded, so the owning view can choose between start and restart.
 */
package com.telteno.fspmc.ui.av.operations;

import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.operation.OperationEditor;

import javax.swing.Icon;

final class AVOperationEditor extends OperationEditor {
    /**
     * Module ID under which OperationsView registers each editor in its shared context.
     */
    static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    private final MIBNode mibNode;

    private boolean started = false;

    /**
     * Constructor.
     *
     * @param mibNode the MIBNode
     * @param title the title
     * @param action the action
     * @param help the help text
     * @param icon the icon
     */
    AVOperationEditor(final MIBNode mibNode,
               final String title, final String action, final String help, final Icon icon) {
        super();
        this.mibNode = mibNode;

        // The cast relies on createComponent having set component before super() returns.
        final AVOperationEditorComponent comp = (AVOperationEditorComponent) component;
        comp.setHelp(help);
        comp.setActionName(action);
        comp.setTitle(title);
        comp.setIcon(icon);
    }

    @Override
    protected void createComponent() {
        component = new AVOperationEditorComponent();
    }

    @Override
    protected MIBNode getCurrentMIBNode() {
        return mibNode;
    }

    @Override
    public void start() throws StartException {
        super.start();
        // Set only after super.start() returns normally; a StartException leaves it false.
        started = true;
    }

    boolean isStarted() {
        return started;
    }

}// class AVOperationEditor
