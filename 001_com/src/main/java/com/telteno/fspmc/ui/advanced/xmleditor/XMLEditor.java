/*
 * Base for XML-described editors attached to the current MIB node. start resolves the node's XML
 * file path and the layout version to use. It then reuses or builds an EditorContainer, a helper
 * plus a Swing component, cached under the key path@version. The container last started or shown
 * is kept in latest, which stop, restart and listeners act on. The version lists read from each
 * file are cached per path.
 */
package com.telteno.fspmc.ui.advanced.xmleditor;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.util.ErrorLog;
import com.telteno.fsa.extension.Editor;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fspmc.AbstractFspmcModule;

import java.io.File;
import java.util.Hashtable;

import javax.swing.JComponent;

abstract class XMLEditor extends AbstractFspmcModule implements Editor {
    /**
     * Pairs the helper that drives an XML-built view with the component created from it.
     */
    static class EditorContainer {
        FSAUtil util;
        JComponent theComponent;
    }

    EditorContainer latest = null;
    /**
     * components maps path@version to an EditorContainer; versions maps a path to the int[] of
     * layout versions declared in that file.
     */
    Hashtable components = new Hashtable();
    Hashtable versions = new Hashtable();

    MIBNode currentMIBNode = null;

    protected abstract MIBNode getCurrentMIBNode();

    /**
     * Hook called once each time a new container is created; it does nothing by default.
     */
    protected void addListeners(int useVer) { }

    protected abstract JComponent createComponent(FSAUtil util, String xmlID, int version);

    public int getVersion() {
        try {
            MIB mib = getCurrentMIBNode().getMIB();
            // Returns the domain's MIB version plus one, so a domain version of 0 gives 1. Any
            // failure is logged and yields 0, which only matches listed versions of 0 or less.
            return 1+fspmc.getStatusManager().getDomainMibVersion(mib, fspmc.getGUIManager().getSelectedDomain());
        }
        catch (Exception err) {
            ErrorLog.log(err);
        }
        return 0;
    }

    public String getXmlFileName() {
        String d1 = fspmc.getSessionManagerPrv().getFSAHome();
        // Unset or empty home and directory settings fall back to "." and "xmleditor". The file is
        // then the node's short numbered OID plus .xml inside that directory.
        if (d1 == null || d1.length() == 0) d1 = ".";
        String d2 = fspmc.getSessionManagerPrv().getProperty("fsa.mib.dir.xmleditor");
        if (d2 == null || d2.length() == 0) d2 = "xmleditor";
        return d1+File.separator+d2+File.separator+getCurrentMIBNode().getShortNumberedOIDString()+".xml";
    }

    protected int getUseVersion(String xmlID) {
        int version = getVersion();
        int useVer = 0;

        int[] vers = (int[])versions.get(xmlID);
        // A null result, meaning the file could not be read or parsed, is not cached, so the file
        // is read again on the next call.
        if (vers == null) {
            vers = XmlExtensionCreator.getVersions(
                    new FSAUtil(getCurrentMIBNode(), fspmc, (this instanceof MainEditor)), xmlID);
            if (vers != null)
                versions.put(xmlID, vers);
        }

        if (vers != null) {
            for (int curr : vers) {
                if (curr <= version) {
                    useVer = curr;
                }
            }
        }
        return useVer;
    }

    public void start() throws StartException, StartRejectedException {
        currentMIBNode = fspmc.getGUIManagerPrv().getCurrentMIBNode();
        start(false);
    }

    public void start(boolean isRestart) throws StartException, StartRejectedException {
        String xmlID = getXmlFileName();
        int useVer = getUseVersion(xmlID);

        // creating panel
        EditorContainer cont = (EditorContainer) components.get(xmlID + '@' + useVer);
        if (cont == null) {
            // component is not created yet
            if (latest != null && !isRestart)
                latest.util.stopEditorsOnStartedTab();

            cont = new EditorContainer();
            components.put(xmlID + '@' + useVer, cont);
            
            MIBNode mibNode = getCurrentMIBNode();
            cont.util = new FSAUtil(mibNode, fspmc, (this instanceof MainEditor));
            cont.util.initialUpdateCalled = false;
            addListeners(useVer);
            latest = cont;

            cont.theComponent = createComponent(cont.util, xmlID, useVer);
        }
        else {
            // component was created -> try to start use created 
            if (latest != null && !isRestart)
                latest.util.stopEditorsOnStartedTab();

            // Clears the helper's initialUpdateCalled flag before reloading values, as creation
            // does. isRestart is passed through to updateAll.
            cont.util.initialUpdateCalled = false;
            cont.util.updateAll(isRestart);

            latest = cont;
        }
    }

    public void stop() {
        stop(false);
    }

    public void stop(boolean isRestart) {
        try {
            if (latest != null) {
                // A normal stop passes true to the helper's stop and a restart passes false;
                // errors are logged, not thrown.
                latest.util.stop(!isRestart);
            }
        }
        catch (Exception err) {
            ErrorLog.log("XmlEngine: stopping error.");
            ErrorLog.log(err);
        }
    }

    public void restart() throws StartException, StartRejectedException {
        MIBNode newMIBNode = fspmc.getGUIManagerPrv().getCurrentMIBNode();

        // The nodes are compared by reference. A different node object triggers a full stop and
        // start, which also stops the old container's editors; otherwise both steps run in restart
        // mode.
        if (currentMIBNode != newMIBNode) {
            currentMIBNode = newMIBNode;
            stop(false);
            start(false);
        }
        else {
            stop(true);
            start(true);
        }
    }

    public boolean requestFocus() {
        // Never takes focus and supplies no help text of its own.
        return false;
    }

    public String getHelpText() {
        return null;
    }
}
