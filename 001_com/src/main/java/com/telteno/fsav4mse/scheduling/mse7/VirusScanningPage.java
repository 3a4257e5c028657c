/*
 * Builds the wizard page for virus scanning settings: a main check box bound to
 * SCAN_MESSAGES_FOR_VIRUSES plus four titled sub-panels (general, attachments, actions,
 * notification) whose controls are each bound to a TaskSetting. createMainPanel registers every
 * sub-panel by name and wires the main check box so that toggling it enables or disables all
 * registered panels together. initFromTaskSettings repeats that enable step after the base class
 * loads values, so the panels' enabled state follows the loaded setting.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import NortaZo.TelteNo.policy.editors.ValueChangeEvent;
import NortaZo.TelteNo.policy.editors.ValueChangeListener;
import NortaZo.TelteNo.policy.editors.ValueEditor;

import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.fsa.ui.GUIManagerInt;

/**
 * Virus scanning page has a check box that enables/disables virus scanning,
 * and 4 sub-panels.
 */
final class VirusScanningPage extends ScheduledTaskWizardPage {
  /**
   * These names are the keys the addCheckBox and addComboBox calls use to place controls into the
   * panel created under that name.
   */
  private static final String GENERAL_PANEL_NAME = "general";
  private static final String ATTACHMENTS_PANEL_NAME = "attachments";
  private static final String ACTIONS_PANEL_NAME = "actions";
  private static final String NOTIFICATIONS_PANEL_NAME = "notification";
  /** Main value editor **/
  private ValueEditor enableScanningCheckBox;

  public VirusScanningPage(ScheduledTaskWizard taskWikzard,
                           GUIManagerInt guiManager,
                           SettingValuesEditor valuesEditor,
                           TaskSettings settings) {
    super(VirusScanningPage.class, taskWikzard, guiManager, valuesEditor, settings);
    createUi();
  }

  @Override
  protected FPanel createMainPanel() {
    FPanel panel = new FPanel(new FGridBagLayout());

    // Kept in a field because both the change listener and initFromTaskSettings read its state.
    enableScanningCheckBox = addMainCheckBox(panel, 0, 1, "enableScanningCheckBox",
                                             TaskSetting.SCAN_MESSAGES_FOR_VIRUSES);

    createGeneralOptionsPanel(GENERAL_PANEL_NAME);
    createAttachmentListPanel(ATTACHMENTS_PANEL_NAME);
    createActionsPanel(ACTIONS_PANEL_NAME);
    createNotificationPanel(NOTIFICATIONS_PANEL_NAME);

    addAllPanels(panel);

    enableScanningCheckBox.addValueChangeListener(new ValueChangeListener() {
      public void valueChanged(ValueChangeEvent e) {
        // Disables every named sub-panel when the check box is cleared and enables them all when
        // it is set.
        enableControls(isCheckBoxEnabled(enableScanningCheckBox), getAllPanelNames());
      }
    });
    return panel;
  }

  private FPanel createGeneralOptionsPanel(String panelName) {
    FPanel panel = createTitledPanel(panelName, "generalOptionsTitle");
    addCheckBox(panelName, 0, 1, "heuristicScanningCheckBox", TaskSetting.HEURISTIC_SCANNING);
    // Sandbox scanning is offered only when isFsav4MsePriorVersion8() returns true; otherwise the
    // general panel holds just the heuristic check box.
    if (isFsav4MsePriorVersion8()) {
      addCheckBox(panelName, 1, 1, "sandboxScanningCheckBox", TaskSetting.SANDBOX_SCANNING);
    }
    return panel;
  }

  private FPanel createAttachmentListPanel(String panelName) {
    FPanel panel = createTitledPanel(panelName, "targetAttachmentsTitle");
    addComboBox(panelName, 0, "attachmentListComboBox", TaskSetting.LIST_OF_ATTACHMENTS_TO_SCAN);
    addComboBox(panelName, 1, "excludedAttachmentListComboBox", TaskSetting.EXCLUDE_FROM_VIRUS_SCANNING);
    return panel;
  }

  private FPanel createActionsPanel(String panelName) {
    FPanel panel = createTitledPanel(panelName, "actionsTitle");
    addCheckBox(panelName, 0, 4, "disinfectCheckBox", TaskSetting.ATTEMPT_TO_DISINFECT_INFECTED_ATTACHMENTS);
    addCheckBox(panelName, 1, 4, "quaranineInfictedCheckBox", TaskSetting.QUARANTINE_INFECTED_ATTACHMENTS);
    addComboBox(panelName, 2, "excludeFromQuarantineComboBox", TaskSetting.DO_NOT_QUARANTINE_THESE_INFECTIONS);
    return panel;
  }

  private FPanel createNotificationPanel(String panelName) {
    FPanel panel = createTitledPanel(panelName, "notificationTitle");
    addComboBox(panelName, 0, "replacementTextComboBox", TaskSetting.INFECTED_REPLACEMENT_TEXT);
    return panel;
  }

  @Override
  protected void initFromTaskSettings() {
    super.initFromTaskSettings();
    // Re-applied here so the sub-panels match the loaded value even when loading that value does
    // not trigger the change listener.
    enableControls(isCheckBoxEnabled(enableScanningCheckBox), getAllPanelNames());
  }
 }
