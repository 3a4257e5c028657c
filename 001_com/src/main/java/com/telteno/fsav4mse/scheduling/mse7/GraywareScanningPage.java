/*
 * Builds the grayware scanning wizard page: a checkbox bound to SCAN_MESSAGES_FOR_GRAYWARE, plus
 * actions and notifications panels whose controls are enabled only while that checkbox is checked.
 * The value change listener, initFromTaskSettings and willBecomeCurrentPage each reapply that
 * enabling. Each time the page is about to show, it reads the virus scanning setting. With virus
 * scanning off, the checkbox is disabled and, if checked, unchecked. When virus scanning is back
 * on, a check removed that way is restored.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import NortaZo.TelteNo.policy.editors.ValueChangeEvent;
import NortaZo.TelteNo.policy.editors.ValueChangeListener;
import NortaZo.TelteNo.policy.editors.ValueEditor;

import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.fsa.ui.GUIManagerInt;

final class GraywareScanningPage extends ScheduledTaskWizardPage {

    private static final String ACTIONS_PANEL_NAME = "actions";
    private static final String NOTIFICATIONS_PANEL_NAME = "notifications";

    private ValueEditor enableGraywareValueEditor;
    /**
     * True only while this page itself has unchecked the box because virus scanning was off. It is
     * reset on every initFromTaskSettings so that the state does not carry into the next task.
     */
    private boolean scanningWasDisabledExplicitly = false;

    public GraywareScanningPage(ScheduledTaskWizard taskWikzard, GUIManagerInt guiManager, SettingValuesEditor valuesEditor, TaskSettings settings) {
        super(GraywareScanningPage.class, taskWikzard, guiManager, valuesEditor, settings);

        createUi();
    }

    //<editor-fold defaultstate="collapsed" desc="UI Construction">
    @Override
    protected FPanel createMainPanel() {
        FPanel panel = new FPanel(new FGridBagLayout());

        enableGraywareValueEditor = addMainCheckBox(panel, 0, 1, "enableGraywareScanningCheckBox", TaskSetting.SCAN_MESSAGES_FOR_GRAYWARE);
        createActionsPanel(ACTIONS_PANEL_NAME);
        createNotificationPanel(NOTIFICATIONS_PANEL_NAME);
        addAllPanels(panel);

        // Keeps the panels' enabled state in step with the checkbox on every change of the
        // editor's value.
        enableGraywareValueEditor.addValueChangeListener(new ValueChangeListener() {
            @Override
            public void valueChanged(ValueChangeEvent event) {
                enableControls(isCheckBoxEnabled(enableGraywareValueEditor), getAllPanelNames());
            }
        });

        return panel;
    }

    private void createActionsPanel(String panelName) {
        createTitledPanel(panelName, "actionsTitle");

        addComboBox(panelName, 0, "actionOnGraywareComboBox", TaskSetting.ACTION_ON_GRAYWARE);
        addComboBox(panelName, 1, "graywareExclusionListComboBox", TaskSetting.GRAYWARE_EXCLUSION_LIST);
        addCheckBox(panelName, 2, 4, "quarantineGraywareCheckBox", TaskSetting.QUARANTINE_GRAYWARE);
        addComboBox(panelName, 3, "notQuarantineListComboBox", TaskSetting.DO_NOT_QUARANTINE_THESE_GRAYWARE);
    }

    private void createNotificationPanel(String panelName) {
        createTitledPanel(panelName, "notificationsTitle");
        addComboBox(panelName, 0, "replacementTextComboBox", TaskSetting.GRAYWARE_REPLACEMENT_TEXT);
    }
    //</editor-fold>

    @Override
    protected void initFromTaskSettings() {
        super.initFromTaskSettings();
        scanningWasDisabledExplicitly = false;

        enableControls(isCheckBoxEnabled(enableGraywareValueEditor), getAllPanelNames());
    }

    @Override
    public void willBecomeCurrentPage() {
        // Only the exact value "1" counts as enabled; any other value disables the grayware
        // checkbox.
        boolean virusScanningEnable = getSetting(TaskSetting.SCAN_MESSAGES_FOR_VIRUSES).getValue().equals("1");

        toggleGraywareScanningIfNeeded(virusScanningEnable);

        // After any toggle, the checkbox's own enabled state follows virus scanning, and the
        // panels follow whether it is checked.
        enableGraywareValueEditor.setEnabled(virusScanningEnable);
        enableControls(isCheckBoxEnabled(enableGraywareValueEditor), getAllPanelNames());
    }

    /**
     *
     * @param enable - if <code>false</code> and the grayware checkbox is
     * checked, unchecks it and remembers that in
     * <code>scanningWasDisabledExplicitly</code>; if <code>true</code> and the
     * checkbox was unchecked that way, checks it again
     */
    private void toggleGraywareScanningIfNeeded(boolean enable) {
        // Trace: virus scanning off with the box checked unchecks it and sets the flag; later,
        // with virus scanning on, the box is checked again and the flag cleared. A box the user
        // left unchecked is never touched. With enable true the second branch cannot run, so at
        // most one toggle happens per call.
        if (enable && scanningWasDisabledExplicitly) {
            toggleCheckBox(enableGraywareValueEditor);
            scanningWasDisabledExplicitly = false;
        }

        if (enable == false && isCheckBoxEnabled(enableGraywareValueEditor)) {
            toggleCheckBox(enableGraywareValueEditor);
            scanningWasDisabledExplicitly = true;
        }
    }
}
