package com.telteno.fsa.product.xmleditor;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.fsa.extension.AbstractCoreEditor;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.ErrorLog;

import java.awt.Component;
import java.io.File;
import java.util.Hashtable;

/** This is the base class for the XML editor and viewer extension modules.
*
*/
abstract class XMLEditor extends AbstractCoreEditor implements Debug
{
    // Debug trace of this class
    static JTrace T = JTrace.CREATE_TRACE();

    /**
     * One per XML file and GUI version: its FSAUtil and built component, kept in components under
     * "file@version".
     */
    class EditorContainer
    {
        FSAUtil util;
        Component theComponent;
    }

    /**
     * Container most recently started or shown; stop() and the status listeners act on it.
     */
    EditorContainer latest = null;
    Hashtable components = new Hashtable();
    /**
     * Version lists read from each XML file, cached by file name. A null result is not stored, so
     * a later call reads the file again.
     */
    Hashtable versions = new Hashtable();

    MIBNode currentMIBNode = null;

    protected abstract MIBNode getCurrentMIBNode();

    protected abstract void checkStart() throws StartRejectedException;

    protected void addListeners(int useVer)
    {
    }

    protected abstract Component createComponent(FSAUtil util, String xmlID, int version);

    /** Returns the currently selected mib node's version.
    */
    public int getVersion()
    {
        try
        {
            MIB mib = this.getCurrentMIBNode().getMIB();
            // The MIB version is offset by one so 0 stays free for failure. For example, MIB
            // version 2 gives 3. Any exception, including no selected node, gives 0.
            return 1 + fsa.getStatusManagerPrv().obtainMIBVersionForDomain(
                    mib,
                    fsa.getDomainManagerPrv().getCurrentDomain());
        }
        catch(Exception err)
        {
            ErrorLog.log(err);
            return 0;
        }
    }

    /** Returns the current XML GUI definition file name,
    * depending on the currently selected mib node.
    */
    public String getXmlFileName()
    {
        // With no FSA home and no property set, short OID 10.1 gives "./xmleditor/10.1.xml" (using
        // the platform separator).
        String fsaHome = fsa.getSessionManagerPrv().getFSAHome();
        if(fsaHome == null || fsaHome.equals(""))
            fsaHome = ".";

        String dirName = fsa.getSessionManagerPrv().getProperty("fsa.mib.dir.xmleditor");
        if (dirName == null || dirName.equals(""))
            dirName = "xmleditor";

        String toReturn = fsaHome + File.separator + dirName
            + File.separator
            + this.getCurrentMIBNode().getShortNumberedOIDString() + ".xml";
        return toReturn;
    }

    /**
     * Same selection as getComponent, but loads and caches the version list first. Without
     * versions the result is 0.
     */
    protected int getUseVersion(String xmlFileName)
    {
        int version = getVersion();
        int[] vers = (int[]) versions.get(xmlFileName);
        if(vers == null)
        {
            vers = XmlExtensionCreator.getVersions(new FSAUtil(getCurrentMIBNode(), fsa, this instanceof MainEditor), xmlFileName);
            if(vers != null)
                    versions.put(xmlFileName, vers);
        }
        int useVer = 0;
        if(vers != null)
        {
            for(int x = 0; x < vers.length; x++)
            {
                if(vers[x] <= version)
                    useVer = vers[x];
            }
        }
        return useVer;
    }

    /** Called by FSA, creates/restarts the editor component.
    */
    public void start() throws StartException, StartRejectedException
    {
        // Remembered so restart() can tell a node change from a restart in place.
        currentMIBNode = fsa.getPolicyManagerPrv().getCurrentMIBNode();
        start(false);
    }

    /** Called by FSA, creates/restarts the editor component.
    */
    public void start(boolean isRestart)
        throws StartException, StartRejectedException
    {
        // at first check if conditions are ok to start editing
        checkStart();

        String xmlFileName = getXmlFileName();
        int useVer = getUseVersion(xmlFileName);
        EditorContainer cont = (EditorContainer) components.get(xmlFileName + "@" + useVer);
        if(cont == null)
        {
            // Switching to another container stops the editors of the previous one, except during
            // a restart.
            if(latest != null && isRestart == false)
            {
                // stop the editors on the previously started tab
                latest.util.stopEditorsOnStartedTab();
            }

            cont = new EditorContainer();
            components.put(xmlFileName + "@" + useVer, cont);
            MIBNode mibNode = this.getCurrentMIBNode();
            cont.util = new FSAUtil(mibNode, fsa, this instanceof MainEditor);
            cont.util.initialUpdateCalled = false;

            this.addListeners(useVer);

            // Set before building, since createComponent returns at once with a placeholder while
            // a background thread fills it.
            latest = cont;
            cont.theComponent = createComponent(cont.util, xmlFileName, useVer);
        }
        else
        {
            // While a background build is running, a cached container is neither refreshed nor
            // made latest.
            if (XmlExtensionCreator.isCreating() == false)
            {
                if(latest != null && isRestart == false)
                {
                    // stop the editors on the previously started tab
                    latest.util.stopEditorsOnStartedTab();
                }

                cont.util.initialUpdateCalled = false;
                cont.util.updateAll(isRestart);
                latest = cont;
            }
        }
    }

    /** Called by FSA, removes the editor component.
    */
    public void stop()
    {
        stop(false);
    }

    /** Called by FSA, removes the editor component.
    */
    public void stop(boolean isRestart)
    {
        try
        {
            // Passes the negation, so a restart passes false to util.stop.
            if(latest != null) latest.util.stop(!isRestart);
        }
        catch(Exception err)
        {
            ErrorLog.log("XmlEngine: stopping error.");
            ErrorLog.log(err);
        }
    }

    /** 
     * Called by FSA. Restart the editor. Stop the editor. Start the editor.
     */
    public void restart() throws StartException, StartRejectedException
    {
        MIBNode newMIBNode = fsa.getPolicyManagerPrv().getCurrentMIBNode();
        // A different policy node is treated as a fresh stop and start. The same node restarts in
        // place and keeps the current tab's editors running.
        if (currentMIBNode != newMIBNode)
        {
            currentMIBNode = newMIBNode;
            // Stop the editor.
            stop(false);
            // Start the editor.
            start(false);
        }
        else
        {
            // Stop the editor.
            stop(true);
            // Start the editor.
            start(true);
        }
    }
}
