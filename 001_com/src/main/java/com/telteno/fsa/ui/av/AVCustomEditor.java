/*
 * Hosts a custom editor extension for one MIB node in the AV UI. The constructor loads the
 * extension in a custom context where the public and private PolicyManager and MIBManager modules
 * are replaced by inner proxies. Those proxies answer getCurrentMIBNode and getCurrentMIBVersion
 * from this editor's OID and inherit everything else from their proxy base classes. update starts
 * the editor on its first call, adding its component to the panel, and restarts it on later calls;
 * dispose stops it only if it was started. Errors other than ThreadDeath from these calls are
 * logged, not thrown.
 */
package com.telteno.fsa.ui.av;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.extension.Editor;
import com.telteno.fsa.extension.EditorOperationPerformer;
import com.telteno.fsa.mib.MIBManager;
import com.telteno.fsa.mib.MIBManagerProxy;
import com.telteno.fsa.mib.MIBManagerPrv;
import com.telteno.fsa.mib.MIBManagerPrvProxy;
import com.telteno.fsa.policy.PolicyManager;
import com.telteno.fsa.policy.PolicyManagerProxy;
import com.telteno.fsa.policy.PolicyManagerPrv;
import com.telteno.fsa.policy.PolicyManagerPrvProxy;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.util.ErrorLog;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * AVPolicyManager provides a custom implementation of getCurrentMIBNode, and
 * AVMIBManager provides a custom implementation of getCurrentMIBVersion.
 */

final class AVCustomEditor extends AVAbstractEditor
{
    /**
     * Only getCurrentMIBVersion is overridden; both this class and its private variant route to
     * the outer getCurrentMIBVersion.
     */
    private final class AVMIBManager extends MIBManagerProxy
    {
        public int getCurrentMIBVersion(MIB mib)
        { return AVCustomEditor.this.getCurrentMIBVersion(mib); }
    }

    /**
     * Custom module ID built from the inner class name. The constructor maps use it as the key
     * that links the public ID to this implementation.
     */
    private static final ModuleID AVMIBManagerModuleID = new ClassNameModuleID(
            AVMIBManager.class.getName());

    private final class AVMIBManagerPrv extends MIBManagerPrvProxy
    {
        public int getCurrentMIBVersion(MIB mib)
        { return AVCustomEditor.this.getCurrentMIBVersion(mib); }
    }

    private static final ModuleID AVMIBManagerPrvModuleID = new ClassNameModuleID(
            AVMIBManagerPrv.class.getName());

    /**
     * getCurrentMIBNode returns the node that getMIBNode resolves from oid.
     */
    private final class AVPolicyManager extends PolicyManagerProxy
    {
        public MIBNode getCurrentMIBNode()
        { return AVCustomEditor.this.getMIBNode(); }
    }

    private static final ModuleID AVPolicyManagerModuleID = new ClassNameModuleID(
            AVPolicyManager.class.getName());

    private final class AVPolicyManagerPrv extends PolicyManagerPrvProxy
    {
        public MIBNode getCurrentMIBNode()
        { return AVCustomEditor.this.getMIBNode(); }
    }

    private static final ModuleID AVPolicyManagerPrvModuleID = new ClassNameModuleID(
            AVPolicyManagerPrv.class.getName());

    /**
     * A GridLayout with no arguments lays components out in one row, so the single editor
     * component fills the panel.
     */
    private final FPanel panel = new FPanel(new GridLayout());

    /**
     * The node's numbered OID string is kept instead of the MIBNode, so the node is looked up
     * again for the current MIB version on each call.
     */
    private final String oid;

    private final Editor editor;

    /**
     * Set only after start succeeds and the component has been added. update uses it to choose
     * between start and restart, and dispose uses it to decide whether to stop.
     */
    private boolean editorStarted = false;

    AVCustomEditor(FsaPrivateApi fsa, int nestingLevel, MIBNode mibNode,
            String customEditorClassName) throws Exception
    {
        super(fsa, nestingLevel);

        oid = mibNode.getNumberedOIDString();

        panel.setOpaque(false);

        // Mapping works in two steps. The first map sends each standard module ID to a custom ID,
        // and the second sends that custom ID to the inner instance. Public and private interfaces
        // get separate pairs of maps.
        Map publicIDsToCustomIDs = new HashMap(4);
        publicIDsToCustomIDs.put(PolicyManager.moduleID, AVPolicyManagerModuleID);
        publicIDsToCustomIDs.put(MIBManager.moduleID, AVMIBManagerModuleID);

        Map privateIDsToCustomIDs = new HashMap(4);
        privateIDsToCustomIDs.put(PolicyManagerPrv.moduleID, AVPolicyManagerPrvModuleID);
        privateIDsToCustomIDs.put(MIBManagerPrv.moduleID, AVMIBManagerPrvModuleID);

        Map customizedPublicInterfaceImplementations = new HashMap(4);
        PolicyManager policyManager = new AVPolicyManager();
        MIBManager mibManager = new AVMIBManager();
        customizedPublicInterfaceImplementations.put(
                AVPolicyManagerModuleID, policyManager);
        customizedPublicInterfaceImplementations.put(
                AVMIBManagerModuleID, mibManager);

        Map customizedPrivateInterfaceImplementations = new HashMap(4);
        PolicyManagerPrv policyManagerPrv = new AVPolicyManagerPrv();
        MIBManagerPrv mibManagerPrv = new AVMIBManagerPrv();
        customizedPrivateInterfaceImplementations.put(
                AVPolicyManagerPrvModuleID, policyManagerPrv);
        customizedPrivateInterfaceImplementations.put(
                AVMIBManagerPrvModuleID, mibManagerPrv);

        // The class named by customEditorClassName must implement Editor, or this cast throws
        // ClassCastException. Any exception raised while loading propagates out of the
        // constructor.
        editor = (Editor) fsa.getExtensionManagerPrv().loadExtensionInCustomContext(
                new ClassNameModuleID(customEditorClassName),
                publicIDsToCustomIDs, customizedPublicInterfaceImplementations,
                privateIDsToCustomIDs, customizedPrivateInterfaceImplementations);

        Component editorComponent = editor.getComponent();
        // Only a JComponent can be made non-opaque; a component of any other type is added
        // unchanged.
        if (editorComponent instanceof JComponent)
            ((JComponent) editorComponent).setOpaque(false);
    }

    /**
     * Looks for the node at the current MIB version first, then falls back to the last version in
     * which the OID existed. Returns null when no MIB is known for the OID or when the fallback
     * lookup also finds nothing.
     */
    private MIBNode getMIBNode()
    {
        MIBManagerPrv mibManager = fsa.getMIBManagerPrv();
        MIB mib = mibManager.getMIB(oid);
        if (mib != null)
        {
            MIBNode mibNode = mib.getNode(oid, mibManager.getCurrentMIBVersion(mib));
            if (mibNode == null)
                mibNode = mib.getNode(oid, mib.getLastVersionOfExistence(oid));
            return mibNode;
        }
        return null;
    }

    /**
     * Example: if the current version of the editor's MIB is 5 and the OID last existed in version
     * 3, getNode(oid, 5) returns null and 3 is returned, so the hosted editor works against
     * version 3. Any other MIB gets the manager's current version unchanged.
     */
    private int getCurrentMIBVersion(MIB mib)
    {
        MIBManagerPrv mibManager = fsa.getMIBManagerPrv();
        // For the editor's own MIB, fall back to the last version in which
        // the oid exists if it is missing from the current version.
        MIB editorMib = mibManager.getMIB(oid);
        int currentMIBVersion = mibManager.getCurrentMIBVersion(mib);
        // This is an identity comparison, so only the MIB object the manager returns for oid gets
        // the fallback.
        if(editorMib != null && editorMib == mib)
        {
            MIBNode mibNode = mib.getNode(oid,currentMIBVersion);
            if(mibNode != null)
                return currentMIBVersion;
            else
                return mib.getLastVersionOfExistence(oid);
        }
        else
            return currentMIBVersion;
    }

    final JComponent getComponent()
    { return panel; }

    void update()
    {
        try
        {
            // If start throws, the flag stays false and the component is never added, so the next
            // update tries start again.
            if (!editorStarted)
            {
                editor.start();
                panel.add(editor.getComponent());
                // The panel is laid out again because a child was added while the panel may
                // already be on screen.
                panel.revalidate();
                editorStarted = true;
            }
            else
                editor.restart();
        }
        catch (ThreadDeath e)
        { throw e; }
        catch (Throwable t)
        { ErrorLog.log(t); }
    }

    void requestFocus()
    { editor.requestFocus(); }

    void clearAll()
    {
        // Editors that do not implement EditorOperationPerformer are left unchanged; operation
        // code 0 is passed with a null argument.
        if (editor instanceof EditorOperationPerformer)
            ((EditorOperationPerformer)editor).performOperation(0, null);
    }

    String getHelp()
    {
        // Returns null when no MIB or node can be found for oid.
        MIBNode mibNode = getMIBNode();
        if (mibNode != null)
            return mibNode.getHelpText();
        return null;
    }

    void dispose()
    {
        try
        {
            // An editor that never started is not stopped.
            if (editorStarted)
                editor.stop();
        }
        catch (ThreadDeath e)
        { throw e; }
        catch (Throwable t)
        { ErrorLog.log(t); }
    }
}
