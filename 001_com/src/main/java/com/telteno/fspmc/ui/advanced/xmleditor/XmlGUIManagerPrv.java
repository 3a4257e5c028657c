/*
 * Private-interface variant that forwards node, table-row and help-text queries to an
 * XmlGUIManager it owns.
 */
package com.telteno.fspmc.ui.advanced.xmleditor;

import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.app.Context;
import com.telteno.fsa.ui.GUIManagerPrvProxy;

public final class XmlGUIManagerPrv extends GUIManagerPrvProxy {
    private final XmlGUIManager xmlGUIManager = new XmlGUIManager();

    public void init(Context context) {
        super.init(context);
        // The inner manager gets the same context, so it resolves the same EditorLine module.
        xmlGUIManager.init(context);
   }

   public MIBNode getCurrentMIBNode() {
        return xmlGUIManager.getCurrentMIBNode();
    }

    public int getCurrentTableRow() {
        return xmlGUIManager.getCurrentTableRow();
    }

    public void setEditorHelpText(String text, boolean refresh) {
        xmlGUIManager.setEditorHelpText(text, refresh);
    }
}
