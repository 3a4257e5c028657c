package com.telteno.fsa.ui.av;

import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.operation.OperationEditor;

/**
 * An operation editor element used by {@link AVOperationsView}.
 */
final class AVOperationEditor extends OperationEditor {
    /**
     * One module ID shared by all editors; each editor registers under it.
     */
    static final ModuleID MODULE_ID = new ClassNameModuleID();
    private final MIBNode mibNode;
    private boolean started = false;

    /**
     * Creates a new editor with specified {@link MIBNode} as an operation OID.
     * Editor will use the specified title, action name and help text.
     *
     * @param mibNode the operation OID.
     * @param title the editor title
     * @param action the action name.
     * @param help the editor help text.
     */
    public AVOperationEditor(MIBNode mibNode, String title, String action, String help) {
        this.mibNode = mibNode;
        // By this point component must already hold an AVOperationEditorComponent; createComponent
        // below is the only place in this class that assigns it.
        AVOperationEditorComponent comp = (AVOperationEditorComponent)component;
        comp.setHelp(help);
        comp.setActionName(action);
        comp.setTitle(title);
    }

    protected void createComponent() {
        component = new AVOperationEditorComponent();
    }

    protected MIBNode getCurrentMIBNode() {
        return mibNode;
    }

    /**
     * Marks the editor as started (for external use).
     * @throws StartException from the superclass.
     */
    public void start() throws StartException {
        super.start();
        // Set only after super.start returns, so a StartException leaves the flag false and the
        // next update tries start again.
        started = true;
    }

    /**
     * Returns <code>true</code> if the editor has been started.
     *
     * @return <code>true</code> if the editor has been started.
     */
    boolean isStarted() {
        // Stays true once set; nothing in this class clears it.
        return started;
    }
}
