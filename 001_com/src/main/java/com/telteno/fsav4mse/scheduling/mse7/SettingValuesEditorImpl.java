/*
 * Shows a resizable dialog that hosts a table editor extension, loaded in a custom context where
 * every GUI manager module ID it might request is remapped to the nested
 * ScheduledTaskWizardGuiManager. That manager finds this instance again through MODULE_ID and
 * reports the table named by currentTableOid as the current node. editValues resolves a setting to
 * a column leaf of a fixed MIB table, stores its table OID, titles the dialog, starts the editor,
 * shows the dialog, and stops the editor in a finally block. getLinkToEditor resolves the same
 * column leaf to decide whether the edit link is shown and what it says. currentTableOid must be
 * set before anything calls getTableNode.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;

import com.telteno.common.app.Context;
import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FDialog;
import com.telteno.common.awt.FGridBagConstraints.Anchor;
import com.telteno.common.awt.FGridBagConstraints.Fill;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FSeparator;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsa.FsaInternalApiImpl;
import com.telteno.fsa.FsaPrivateApiImpl;
import com.telteno.fsa.extension.Editor;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.policy.editors.EditTableLinkHelper;
import com.telteno.fsa.ui.GUIManagerPrvProxy;
import com.telteno.fspmc.FspmcApiImpl;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenuItem;

/**
 * Implements Module so this instance can be registered under MODULE_ID in the editor's custom
 * context and looked up there by the nested GUI manager.
 */
final class SettingValuesEditorImpl implements SettingValuesEditor, Module {
  private static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();
  private static final int MINIMUM_DIALOG_WIDTH = 530;
  private static final int MINIMUM_DIALOG_HEIGHT = 330;
  /**
   * Uses the binary name of the nested class (with '$'), and is the single target ID for all GUI
   * manager remappings in createTableEditor.
   */
  private static final ModuleID SCHEDULED_TASK_WIZARD_GUI_MANAGER_MODULE_ID =
      new ClassNameModuleID(
          "com.telteno.fsav4mse.scheduling.mse7.SettingValuesEditorImpl$ScheduledTaskWizardGuiManager");

  /**
   * The GUI manager the loaded table editor sees: it exposes only the table chosen in editValues,
   * reports no current row, ignores help text and offers no menu items.
   */
  public static final class ScheduledTaskWizardGuiManager extends GUIManagerPrvProxy {

    @Override
    public MIBNode getCurrentMIBNode() {
      return getImpl().getTableNode();
    }

    /**
     * The lookup only succeeds because createTableEditor passes this instance as a custom module
     * under MODULE_ID.
     */
    private SettingValuesEditorImpl getImpl() {
      return (SettingValuesEditorImpl) context.getModule(MODULE_ID);
    }

    @Override
    public int getCurrentTableRow() {
      // -1 means no particular table row is reported as current.
      return -1;
    }

    @Override
    public int getCurrentMIBVersion(MIB mib) {
      // The mib argument is ignored; the version is the last one in which the current table OID
      // exists, matching getTableNode.
      return getCurrentMIBNode().getMIB().getLastVersionOfExistence(getImpl().currentTableOid);
    }

    @Override
    public void setEditorHelpText(String helpText, boolean hidePanel) {}

    @Override
    public JMenuItem getMenuItem(String actionCommand) {
      return null;
    }
  }

  private final FsaInternalApi fsa;
  private final FDialog dialog;
  /**
   * Assigned by createMainPanel during construction, then started and stopped once per editValues
   * call.
   */
  private Editor tableEditor;
  /**
   * Stays null until the first editValues call.
   */
  private String currentTableOid;

  SettingValuesEditorImpl(FsaInternalApi fsa) {
    this.fsa = fsa;
    this.dialog =
        new FDialog(
            "fsav4mse.valueEditorDialog", fsa.getGUIManager().getMainWindow());

    // createMainPanel assigns tableEditor as a side effect, so this call must come before any use
    // of the editor.
    dialog.add(createMainPanel(fsa));
    dialog.setSize(new Dimension(MINIMUM_DIALOG_WIDTH, MINIMUM_DIALOG_HEIGHT));
    dialog.setResizable(true);
  }

  private FPanel createMainPanel(FsaInternalApi fsa) {
    FPanel panel = new FPanel(new FGridBagLayout());

    // Three grid rows: the editor takes all spare width and height, the separator and button row
    // take spare width only.
    tableEditor = createTableEditor(fsa);
    panel.add(
        tableEditor.getComponent(),
        FGridBagLayout.getSharedConstraints(
            0,
            0,
            1,
            1,
            1,
            1,
            Anchor.GB_CENTER,
            Fill.GB_BOTH,
            10,
            10,
            0,
            10));

    panel.add(
        new FSeparator(),
        FGridBagLayout.getSharedConstraints(
            0,
            1,
            1,
            1,
            1,
            0,
            Anchor.GB_CENTER,
            Fill.GB_HORIZONTAL,
            10,
            10,
            0,
            10));

    panel.add(
        createButtonsPanel(),
        FGridBagLayout.getSharedConstraints(
            0,
            2,
            1,
            1,
            1,
            0,
            Anchor.GB_CENTER,
            Fill.GB_HORIZONTAL,
            10,
            10,
            10,
            10));

    return panel;
  }

  private FPanel createButtonsPanel() {
    FPanel buttonsPanel = new FPanel(new FGridBagLayout());

    // An empty filler panel with horizontal weight 1 in column 0 pushes the close button to the
    // right edge.
    buttonsPanel.add(
        new FPanel(),
        FGridBagLayout.getSharedConstraints(
            0,
            0,
            1,
            1,
            1,
            0,
            Anchor.GB_CENTER,
            Fill.GB_HORIZONTAL,
            0,
            0,
            0,
            0));

    FButton closeButton =
        UiResourceUtils.setTextAndMnemonicFromResources(new FButton(), "closeButton");
    closeButton.addActionListener(
        new ActionListener() {

          @Override
          public void actionPerformed(ActionEvent e) {
            // Only hides the dialog; stopping the editor is left to editValues.
            dialog.setVisible(false);
          }
        });
    buttonsPanel.add(
        closeButton,
        FGridBagLayout.getSharedConstraints(
            1,
            0,
            1,
            1,
            0,
            0,
            Anchor.GB_CENTER,
            Fill.GB_NONE,
            0,
            5,
            0,
            0));

    return buttonsPanel;
  }

  private Editor createTableEditor(FsaInternalApi fsa) {
    // Both the public and the private GUI manager IDs are mapped, so whichever one the editor
    // requests resolves to the nested manager; FSPMC_GUI_MANAGER_ID is deliberately present in
    // both maps.
    Map<ModuleID, ModuleID> publicIDsToCustomIDs = new HashMap<ModuleID, ModuleID>();
    publicIDsToCustomIDs.put(
        FsaInternalApiImpl.GUI_MANAGER_ID,
        SCHEDULED_TASK_WIZARD_GUI_MANAGER_MODULE_ID);
    publicIDsToCustomIDs.put(
        FspmcApiImpl.FSPMC_GUI_MANAGER_ID,
        SCHEDULED_TASK_WIZARD_GUI_MANAGER_MODULE_ID);
    Map<ModuleID, ModuleID> privateIDsToCustomIDs = new HashMap<ModuleID, ModuleID>();
    privateIDsToCustomIDs.put(
        FspmcApiImpl.GUI_MANAGER_ID,
        SCHEDULED_TASK_WIZARD_GUI_MANAGER_MODULE_ID);
    privateIDsToCustomIDs.put(
        FsaPrivateApiImpl.GUI_MANAGER_PRV_ID,
        SCHEDULED_TASK_WIZARD_GUI_MANAGER_MODULE_ID);
    privateIDsToCustomIDs.put(
        FspmcApiImpl.FSPMC_GUI_MANAGER_ID,
        SCHEDULED_TASK_WIZARD_GUI_MANAGER_MODULE_ID);

    // Makes this instance reachable in the custom context under MODULE_ID.
    Map customModules =
        Collections.singletonMap(MODULE_ID, this);

    // Loads the table editor by class name with the remapped IDs; the result is cast to Editor.
    return (Editor) fsa
        .getExtensionManager()
        .loadExtensionInCustomContext(
            new ClassNameModuleID(
                "com.telteno.fsa.policy.editors.TableEditor"),
            null,
            publicIDsToCustomIDs,
            privateIDsToCustomIDs,
            customModules);
  }

  @Override
  public Link getLinkToEditor(TaskSetting setting) {
    Link link = new Link();
    EditTableLinkHelper linkHelper =
        new EditTableLinkHelper(
            fsa,
            getColumnNode(setting),
            "leafEditor");

    // The link text is only set when the helper says the link is visible.
    boolean linkVisible = linkHelper.isEditTableLinkVisible();
    link.setVisible(linkVisible);
    if (linkVisible) {
      link.setText(linkHelper.getEditTableLinkText());
    }

    return link;
  }

  @Override
  public void editValues(TaskSetting setting) {
    EditTableLinkHelper linkHelper =
        new EditTableLinkHelper(
            fsa,
            getColumnNode(setting),
            "leafEditor");
    // Must be set before getTableNode below and before the editor starts, because the nested GUI
    // manager reads it.
    this.currentTableOid = linkHelper.getTableOid();
    dialog.setTitle(getTableNode().getName());

    try {
      // If start fails the dialog is not shown, but the finally block still stops the editor.
      if (startTableEditor()) {
        dialog.setVisible(true);
      }
    } finally {
      tableEditor.stop();
    }
  }

  /**
   * Both start exception types are logged and turned into false, so the caller never sees them.
   */
  private boolean startTableEditor() {
    try {
      tableEditor.start();
      return true;
    } catch (StartException ex) {
      ErrorLog.log(ex);
      return false;
    } catch (StartRejectedException ex) {
      ErrorLog.log(ex);
      return false;
    }
  }

  private MIBLeaf getColumnNode(TaskSetting setting) {
    // Uses a fixed MIB and table OID at the MIB's latest version, and takes the setting's field
    // index directly as the child position within the table entry.
    MIB mib = fsa.getMIBManager().getMib("1.3.6.1.4.1.2213.20");
    int latestVersion = mib.getLatestVersion();
    MIBTable tableNode = (MIBTable) mib.getNode("1.3.6.1.4.1.2213.20.1.300.40.10", latestVersion);
    MIBTableEntry tableEntryNode = tableNode.getEntry(latestVersion);
    int fieldIndex = setting.getFieldIndex();
    return (MIBLeaf) tableEntryNode.getChildAt(fieldIndex, latestVersion);
  }

  private MIBTable getTableNode() {
    MIB mib = fsa.getMIBManager().getMib(currentTableOid);
    // Looks the table up at the last version in which currentTableOid exists, not at the latest
    // version as getColumnNode does.
    int mibVersion = mib.getLastVersionOfExistence(currentTableOid);
    return (MIBTable) mib.getNode(currentTableOid, mibVersion);
  }

  /**
   * No lifecycle work is needed; init and dispose are empty.
   */
  @Override
  public void init(Context context) {
  }

  @Override
  public void dispose(Context context) {
  }
}
