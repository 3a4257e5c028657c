package com.telteno.fspmc.ui.advanced.xmleditor;

import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.app.Context;
import com.telteno.common.lang.AssertUtils;
import com.telteno.fsa.ui.GUIManagerProxy;

public final class XmlGUIManager extends GUIManagerProxy {
    private EditorLine editorLine;

    public void init(Context context) {
        super.init(context);
        editorLine = (EditorLine) context.getModule(EditorLine.MODULE_ID);
        // init must run before the other methods, and the context must hold an EditorLine module.
        AssertUtils.assertTrue(editorLine != null);
    }

   public MIBNode getCurrentMIBNode() {
        return editorLine.node;
    }

    public int getCurrentTableRow() {
        return -1;
    }

    public void setEditorHelpText(String text, boolean refresh) {
        // Without a custom editor the help text is dropped; the refresh flag is not used.
        if (editorLine.custom != null) {
            editorLine.util.setCustomHelp(editorLine.custom.getComponent(), text);
        }
    }
}
