/*
 * Viewer extension that builds its view for the MIB node selected in the status view, reusing the
 * container stored for the version chosen by getComponent.
 */
package com.telteno.fsa.product.xmleditor;

import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.fsa.extension.StartRejectedException;

import java.awt.Component;

/** This is the main viewer extension module.
*
*/
public class MainViewer extends XMLEditor
{
    protected MIBNode getCurrentMIBNode()
    {
        return fsa.getStatusManagerPrv().getCurrentMIBNode();
    }

    protected void checkStart() throws StartRejectedException
    {
        // Starting is rejected unless a node is selected, the status view is current and the
        // current domain exists and is a host.
        if(getCurrentMIBNode() == null
            || !fsa.getGUIManagerPrv().getStatusView().isCurrentView()
            || fsa.getDomainManagerPrv().getCurrentDomain() == null
            || !fsa.getDomainManagerPrv().getCurrentDomain().isHost())
                throw new StartRejectedException();
    }

    protected Component createComponent(FSAUtil util, String xmlID, int version)
    {
        return XmlExtensionCreator.createViewer(util, xmlID, version);
    }

    /** Called by FSA, returns the viewer component to be shown.
    * @return viewer component
    */
    public Component getComponent()
    {
        String xmlFileName = getXmlFileName();
        int version = getVersion();
        int[] vers = (int[]) versions.get(xmlFileName);
        int useVer = 0;
        if(vers != null)
        {
            // Keeps the last listed version not above the current one, 0 if none, and looks up the
            // container that start stored under that key.
            for(int x = 0; x < vers.length; x++)
            {
                if(vers[x] <= version)
                    useVer = vers[x];
            }
        }
        EditorContainer cont = (EditorContainer) components.get(xmlFileName + "@" + useVer);

        latest = cont;
        return cont.theComponent;
    }
}
