/*
 * Editing variant of the XML-driven editor: it builds editor components and watches the status of
 * a value under the current MIB node, so the editor can refresh or rebuild itself. addListeners
 * registers a status listener that holds a container, the node OID and the layout version. When a
 * status change arrives for the same node in the selected domain, or in a member of a selected
 * super domain, the listener either reloads all values or restarts the editor and asks the GUI
 * manager to redisplay it. getComponent resolves the version and returns the cached component for
 * it.
 */
package com.telteno.fspmc.ui.advanced.xmleditor;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.extension.ExtensionManagerImpl;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.message.MessageGroup;
import com.telteno.fsa.status.StatusChangeEvent;
import com.telteno.fsa.status.StatusChangeListener;

import javax.swing.JComponent;

public final class MainEditor extends XMLEditor {
    /**
     * Captures the container, node OID and layout version at registration, so each event can be
     * compared with what was built.
     */
    private class MainEditorStatusChangeListener implements StatusChangeListener {
        MainEditorStatusChangeListener(EditorContainer cont, String oid, int useVer) {
            this.cont = cont;
            this.oid = oid;
            this.useVer = useVer;
        }

        private final EditorContainer cont;
        private final String oid;
        private final int useVer;

        public void statusChanged(StatusChangeEvent e) {
            // Only the container most recently started or shown reacts. Listeners that hold any
            // other container return here.
            if (latest != cont)
                return;
            final String curr = cont.util.fspmc.getGUIManagerPrv().getCurrentMIBNode().getNumberedOidString();
            final Domain dom = (Domain)e.getSource();
            final Domain selDomain = cont.util.fspmc.getGUIManagerPrv().getSelectedDomain();
            boolean isAppropriateDomain = false;
            // The event source must be the selected domain itself or, when a super domain is
            // selected, one of its members. An indexOf result of -1 means it is not a member.
            if (selDomain.equals(dom)) {
                isAppropriateDomain = true;
            }
            if (!isAppropriateDomain && selDomain instanceof SuperDomain) {
                int index = ((SuperDomain)selDomain).indexOf(dom);
                isAppropriateDomain = (index != -1);
            }
            if (oid.equals(curr) && isAppropriateDomain) {
                // With the same layout version, values are reloaded in place. With another version
                // the XML file now maps to a different layout, so the editor restarts to build or
                // reuse the matching container.
                if (useVer == getUseVersion(getXmlFileName())) cont.util.updateAll(true);
                else {
                    try {
                        restart();
                        cont.util.fspmc.getFspmcGUIManager().updateEditor();
                    }
                    catch (StartRejectedException ex) {  }
                    catch (StartException ex) {
                        // A failed restart is added as an error message to the editors message
                        // group, not thrown out of the listener.
                        final Class resourceOwner = ExtensionManagerImpl.class;
                        cont.util.fspmc.getMessageManagerPrv().addMessage(
                            new MessageGroup(ResourceUtils.getResourceString(resourceOwner, "editorsMessageQueueName"),
                                             ResourceUtils.getDefaultResourceString(resourceOwner, "editorsMessageQueueName"),
                                             "Editors"),
                            new Message(Message.ERROR, ResourceUtils.getResourceString(resourceOwner, "cannotRestartEditor", new Object[]{ex}),
                                        ResourceUtils.getDefaultResourceString(resourceOwner, "cannotRestartEditor", new Object[]{ex})));
                    }
                }
            }
        }
    }

    protected MIBNode getCurrentMIBNode() {
        return fspmc.getGUIManagerPrv().getCurrentMIBNode();
    }

    protected void addListeners(int useVer) {
        String curr = getCurrentMIBNode().getNumberedOidString();
        // The watched OID is the current node's OID with .2.1 appended; for node 1.3 it is
        // 1.3.2.1.
        String versionOID = curr + ".2.1";
        fspmc.getStatusManagerPrv().addStatusChangeListener(null, versionOID, new MainEditorStatusChangeListener(latest, curr, useVer));
    }

    protected JComponent createComponent(FSAUtil util, String xmlID, int version) {
        return XmlExtensionCreator.createEditor(util, xmlID, version);
    }

    public JComponent getComponent() {
        String xmlID = getXmlFileName();
        int version = getVersion();
        int[] vers = (int[])versions.get(xmlID);
        // useVer ends as the last listed version not above the current one. With versions {1,3,5}
        // and current version 4 it is 3. It stays 0 when no version qualifies or none are known.
        int useVer = 0;
        if (vers != null) {
            for (int x = 0; x < vers.length; x++) {
                if (vers[x] <= version)
                    useVer = vers[x];
            }
        }

        // The key has the form path@version, the same form start uses when it caches a container.
        // latest is updated so that stop and the listener act on this container.
        EditorContainer cont = (EditorContainer)components.get(xmlID+'@'+useVer);
        latest = cont;
        return cont.theComponent;
    }
}
