/*
 * Editor extension that builds its view for the MIB node selected in the policy view and keeps it
 * in step with version changes. getComponent picks the stored container for the newest definition
 * version not above the node's current version and marks it as latest. addListeners registers a
 * status listener that reacts when the watched node changes in the current domain or a member of
 * it. The listener either refreshes the container in place or restarts the editor when a different
 * version definition applies.
 */
package com.telteno.fsa.product.xmleditor;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.fsa.extension.ExtensionManagerImpl;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.status.StatusChangeEvent;
import com.telteno.fsa.status.StatusChangeListener;
import com.telteno.shaded.common.util.Resources;

import java.awt.Component;

/** This is the main editor extension module.
*
*/
public class MainEditor extends XMLEditor
{

    /**
     * Status change listener used with status observation. Listens to current
     * status tab'd mib nodes' version changes.
     */
    private class MainEditorStatusChangeListener implements StatusChangeListener
    {

        /**
         * Constructor.
         */
        public MainEditorStatusChangeListener(
                XMLEditor.EditorContainer aContainer, String curOID, int useVer)
        {
            cont = aContainer;
            oid = curOID;
            this.useVer = useVer;
        }

        private XMLEditor.EditorContainer cont;
        private String oid;
        private int useVer;

        /**
         * StatusChangeListener interface implementation. Called when a tab'd
         * version changes and was change noted by observation.
         *
         * @param event the status change event.
         */
        public void statusChanged(StatusChangeEvent event)
        {
            // Events for a container that is no longer the latest one shown are ignored.
            if (latest != cont)
            {
                return;
            }
            // XXX: Check if status change is applicable
            String currentOID = cont.util.fsa.getPolicyManagerPrv()
                    .getCurrentMIBNode().getNumberedOIDString();
            boolean isAppropriateDomain = false;
            Domain currentDomain = null;
            Domain changedDomain = (Domain) event.getSource();

            currentDomain = cont.util.fsa.getDomainManagerPrv()
                    .getCurrentDomain();

            // The change applies when it comes from the current domain itself or, below, when the
            // current domain is a super domain containing the changed one (indexOf gives -1 when
            // absent).
            if (currentDomain.equals(changedDomain))
            {
                isAppropriateDomain = true;
            }

            if (isAppropriateDomain == false
                    && currentDomain instanceof SuperDomain)
            {
                int index = ((SuperDomain) currentDomain)
                        .indexOf(changedDomain);
                isAppropriateDomain = (index != -1);
            }

            if (oid.equals(currentOID) && isAppropriateDomain)
            {
                // If the version chosen now equals the one recorded when the listener was added,
                // the same definition still fits and values are just refreshed; otherwise the
                // editor is restarted and the editor view updated.
                if (useVer == getUseVersion(getXmlFileName()))
                {
                    cont.util.updateAll(true);
                }
                else
                {
                    try
                    {
                        MainEditor.this.restart();
                        cont.util.fsa.getGUIManagerPrv().getEditorView().update();
                    }
                    catch (StartRejectedException sre) { }
                    catch (StartException se)
                    {
                        // A failed restart is posted to the editors message queue with localized
                        // text, while a rejected restart is dropped without notice.
                        Class c = ExtensionManagerImpl.class;

                        cont.util.fsa.getMessageManagerPrv().addMessage("Editors",
                            Resources.get(c, "editorsMessageQueueName"),
                            Resources.getDefaultString(c,
                                "editorsMessageQueueName"), this,
                            Resources.get(c, "cannotRestartEditor", se),
                            Resources.getDefaultString(c, "cannotRestartEditor",
                                se));
                    }
                }
            }
        }
    }

    protected MIBNode getCurrentMIBNode()
    {
        return fsa.getPolicyManagerPrv().getCurrentMIBNode();
    }

    protected void checkStart() throws StartRejectedException
    {
        // Starting is rejected unless a MIB node is selected and the policy view is the current
        // view.
        if (getCurrentMIBNode() == null
                || !fsa.getGUIManagerPrv().getPolicyView().isCurrentView())
        {
            throw new StartRejectedException();
        }
    }

    protected void addListeners(int useVer)
    {
        String currentOID = getCurrentMIBNode().getNumberedOIDString();
        // The listener is registered on this derived OID but compares events against the plain OID
        // of the node selected at registration.
        String versionOID = currentOID + ".2.1";

        fsa.getStatusManagerPrv().addStatusChangeListener(null, versionOID,
                new MainEditorStatusChangeListener(latest, currentOID, useVer));
    }

    protected Component createComponent(FSAUtil util, String xmlID, int version)
    {
        return XmlExtensionCreator.createEditor(util, xmlID, version);
    }

    /** Called by FSA, returns the editor component to be shown.
    * @return editor component
    */
    public Component getComponent()
    {
        String xmlFileName = getXmlFileName();
        int version = getVersion();
        int[] vers = (int[]) versions.get(xmlFileName);
        int useVer = 0;
        if(vers != null)
        {
            // Keeps the last listed version not above the current one: with versions {1, 3, 5} and
            // current version 4 the result is 3, and with none at or below it stays 0. The
            // container must already have been stored under that key by start.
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
