/*
 * Hosts a custom extension editor, named by class, for one MIB node. The editor is loaded into its
 * own context, where GUI manager lookups are routed to the nested AVGUIManager and AVGUIManagerPrv
 * proxies. The proxies find this object in that context under MODULE_ID and answer with its node,
 * a MIB version at which that node exists, and -1 for the table row. The first update starts the
 * extension editor and places its component in panel; later updates restart it, and dispose stops
 * it only if a start succeeded.
 */
package com.telteno.fspmc.ui.av.settings;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.app.Context;
import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.fsa.FsaInternalApiImpl;
import com.telteno.fsa.FsaPrivateApiImpl;
import com.telteno.fsa.extension.Editor;
import com.telteno.fsa.extension.EditorOperation;
import com.telteno.fsa.extension.EditorOperationPerformer;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.mib.MIBManagerPrv;
import com.telteno.fsa.policy.editors.PolicyEditorComponent;
import com.telteno.fsa.ui.GUIManagerProxy;
import com.telteno.fsa.ui.GUIManagerPrvProxy;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.FspmcApiImpl;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

final class AVCustomEditor extends AVAbstractEditor implements Module {
    private static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();
    /**
     * IDs built from the binary names of the nested proxy classes below, so these strings must
     * follow any rename of those classes; the constructor's maps route GUI manager IDs to them.
     */
    private static final ModuleID AVGUIManagerModuleID = new ClassNameModuleID(
            "com.telteno.fspmc.ui.av.settings.AVCustomEditor$AVGUIManager");
    private static final ModuleID AVGUIManagerPrvModuleID = new ClassNameModuleID(
            "com.telteno.fspmc.ui.av.settings.AVCustomEditor$AVGUIManagerPrv");

    /**
     * Resolves the instance the constructor registered under MODULE_ID in the extension's custom
     * context.
     */
    private static AVCustomEditor getAVCustomEditor(final Context context) {
        return (AVCustomEditor) context.getModule(MODULE_ID);
    }

    /**
     * Public GUI manager seen by the extension; node and version queries are delegated to the
     * owning AVCustomEditor.
     */
    public static final class AVGUIManager extends GUIManagerProxy {
        @Override
        public MIBNode getCurrentMIBNode() {
            return AVCustomEditor.getAVCustomEditor(context).getMIBNode();
        }

        @Override
        public int getCurrentTableRow() {
            // No table row applies, so -1 is reported.
            return -1;
        }

        @Override
        public int getCurrentMIBVersion(final MIB mib) {
            return AVCustomEditor.getAVCustomEditor(context).getCurrentMIBVersion(mib);
        }

    } // class AVGUIManager

    /**
     * Private-API counterpart of AVGUIManager with the same answers.
     */
    public static final class AVGUIManagerPrv extends GUIManagerPrvProxy {
        @Override
        public MIBNode getCurrentMIBNode() {
            return AVCustomEditor.getAVCustomEditor(context).getMIBNode();
        }

        @Override
        public int getCurrentTableRow() {
            return -1;
        }

        @Override
        public int getCurrentMIBVersion(final MIB mib) {
            return AVCustomEditor.getAVCustomEditor(context).getCurrentMIBVersion(mib);
        }
    } // class AVGUIManagerPrv

    /**
     * GridLayout lets the single extension component fill the panel.
     */
    private final FPanel panel = new FPanel(new GridLayout());
    private final Editor editor;

    /**
     * True once editor.start() has succeeded and its component has been added to panel.
     */
    private boolean editorStarted = false;

    /**
     * Constructor.
     *
     * @param fspmc           API
     * @param nestingLevel    nesting level
     * @param mibNode         the current MIBNode
     * @param customExtension the custom extension
     * @param rowCount        the number of visible rows
     */
    AVCustomEditor(final FspmcApi fspmc, final int nestingLevel, final MIBNode mibNode, final String customExtension, final int rowCount) throws Exception {
        // The node's numbered OID string becomes oid and drives all later MIB and node lookups.
        super(fspmc, nestingLevel, mibNode.getNumberedOidString());
        panel.setOpaque(false);

        // The public mapping redirects only the GUI manager ID; the private mapping sends the GUI
        // manager, private GUI manager and FSPMC GUI manager IDs all to the private proxy.
        final Map<ModuleID, ModuleID> publicIDsToCustomIDs = Collections
                .singletonMap(FsaInternalApiImpl.GUI_MANAGER_ID, AVGUIManagerModuleID);
        final Map<ModuleID, ModuleID> privateIDsToCustomIDs = new HashMap<ModuleID, ModuleID>();
        privateIDsToCustomIDs.put(FsaInternalApiImpl.GUI_MANAGER_ID, AVGUIManagerPrvModuleID);
        privateIDsToCustomIDs.put(FsaPrivateApiImpl.GUI_MANAGER_PRV_ID, AVGUIManagerPrvModuleID);
        privateIDsToCustomIDs.put(FspmcApiImpl.FSPMC_GUI_MANAGER_ID, AVGUIManagerPrvModuleID);
        // Registers this object as a module of the custom context so the proxies can find it.
        final Map customModules = Collections.singletonMap(MODULE_ID, this);

        // Any failure while loading the extension, or a result that is not an Editor, propagates
        // out of the constructor.
        editor = (Editor) fspmc.getExtensionManager().loadExtensionInCustomContext(new ClassNameModuleID(customExtension), mibNode.getMIB(), publicIDsToCustomIDs, privateIDsToCustomIDs, customModules);

        final Component editorComponent = editor.getComponent();
        if (editorComponent instanceof JComponent) {
            ((JComponent) editorComponent).setOpaque(false);
        }

        // A rowCount of -1 leaves the policy editor's default visible row count.
        if (rowCount != -1 && editorComponent instanceof PolicyEditorComponent) {
            ((PolicyEditorComponent) editorComponent).setMinimumVisibleRowCount(rowCount);
        }
    }

    /**
     * Returns current MIB node.
     *
     * @return the current MIB node
     */
    private MIBNode getMIBNode() {
        final MIBManagerPrv mibManager = fspmc.getMibManagerPrv();

        final MIB mib = mibManager.getMib(oid);

        if (mib != null) {
            // Prefers the node at the GUI manager's current version of this MIB; if the OID has no
            // node there, falls back to the version getLastVersionOfExistence gives for it. The
            // result is null when no MIB holds the OID.
            MIBNode mibNode = mib.getNode(oid, fspmc.getGUIManager().getCurrentMIBVersion(mib));

            if (mibNode == null) {
                mibNode = mib.getNode(oid, mib.getLastVersionOfExistence(oid));
            }
            return mibNode;
        }

        return null;
    }

    /**
     * Returns current MIB version.
     *
     * @param mib MIB
     * @return the current version
     */
    private int getCurrentMIBVersion(final MIB mib) {
        final MIBManagerPrv mibManager = fspmc.getMibManagerPrv();
        final MIB editorMib = mibManager.getMib(oid);
        final int currentMIBVersion = fspmc.getGUIManager().getCurrentMIBVersion(mib);

        // Only the editor's own MIB, compared by identity, is adjusted: e.g. if the current
        // version is 5 but the OID has no node there, the getLastVersionOfExistence version is
        // returned. Any other MIB gets the GUI manager's version unchanged.
        if (editorMib != null && editorMib == mib) {
            final MIBNode mibNode = mib.getNode(oid, currentMIBVersion);

            if (mibNode != null) {
                return currentMIBVersion;
            }
            return mib.getLastVersionOfExistence(oid);
        }
        return currentMIBVersion;

    }

    /**
     * Returns UI component.
     *
     * @return the UI component
     */
    JComponent getComponent() {
        return panel;
    }

    /** {@inheritDoc} */
    @Override
    public void update() {

        // Start failures, including rejection, are ignored and other runtime errors are logged, so
        // none of these reaches the caller.
        try {
            // The flag is set only after start and adding the component both succeed, so a failed
            // start is retried on the next update.
            if (!editorStarted) {
                editor.start();

                panel.add(editor.getComponent());
                UiUtils.revalidateAndRepaint(panel);

                editorStarted = true;
            } else {
                editor.restart();
            }
        } catch (final StartException e) {
            //Ignore
        } catch (final StartRejectedException e) {
            //Ignore
        } catch (RuntimeException e) {
            ErrorLog.log(e);
        }
    }

    /**
     * Requests focus.
     */
    void requestFocus() {
        editor.requestFocus();
    }

    /**
     * Clear all settings.
     */
    void clearAll() {
        // Does nothing when the extension editor does not support editor operations.
        if (editor instanceof EditorOperationPerformer) {
            ((EditorOperationPerformer) editor).performOperation(EditorOperation.CLEAR_ALL, null);
        }
    }

    /**
     * Returns help text.
     *
     * @return the help text
     */
    String getHelp() {
        final MIBNode mibNode = getMIBNode();
        // Null when the OID's MIB cannot be found.
        if (mibNode != null) {
            return mibNode.getHelpText();
        }
        return null;
    }

    /**
     * Disposes editor.
     */
    public void dispose() {
        try {
            // An editor that never started is not stopped; runtime errors while stopping are
            // logged and not rethrown.
            if (editorStarted) {
                editor.stop();
            }
        } catch (RuntimeException e) {
            ErrorLog.log(e);
        }
    }

    @Override
    public void init(final Context context) {
    }

    @Override
    public void dispose(final Context context) {
    }

}// class AVCustomEditor
