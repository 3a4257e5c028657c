/*
 * Read-only variant of the XML editor: it builds viewer components and registers no status
 * listener. getComponent picks the cached component for the file and its layout version and marks
 * it as latest.
 */
package com.telteno.fspmc.ui.advanced.xmleditor;

import NortaZo.TelteNo.mib.MIBNode;

import javax.swing.JComponent;

public final class MainViewer extends XMLEditor {
    protected MIBNode getCurrentMIBNode() {
        return fspmc.getGUIManagerPrv().getCurrentMIBNode();
    }

    protected JComponent createComponent(FSAUtil util, String xmlID, int version) {
        return XmlExtensionCreator.createViewer(util, xmlID, version);
    }

    public JComponent getComponent() {
        String xmlID = getXmlFileName();
        int version = getVersion();
        int[] vers = (int[])versions.get(xmlID);
        // The last listed version not above the current one, or 0; versions {1,3} with version 2
        // give 1.
        int useVer = 0;
        if (vers != null) {
            for (int curr : vers) {
                if (curr <= version)
                    useVer = curr;
            }
        }

        EditorContainer cont = (EditorContainer)components.get(xmlID+'@'+useVer);
        latest = cont;
        return cont.theComponent;
    }
}
