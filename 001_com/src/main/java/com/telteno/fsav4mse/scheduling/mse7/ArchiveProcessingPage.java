/*
 * Archive-processing wizard step whose master check box, bound to SCAN_ARCHIVES, enables or
 * disables all titled panels through a value-change listener. The targets and actions panels get
 * extra rows for disallowed-file detection only when isFsav4MseVersion8 holds. Each time the page
 * becomes current it reads SCAN_MESSAGES_FOR_VIRUSES and greys out the master box while virus
 * scanning is off. processingDisabledExplicitly records whether this page itself switched archive
 * scanning off, so the page can switch it back on later.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import NortaZo.TelteNo.policy.editors.ValueChangeEvent;
import NortaZo.TelteNo.policy.editors.ValueChangeListener;
import NortaZo.TelteNo.policy.editors.ValueEditor;

import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.fsa.ui.GUIManagerInt;

final class ArchiveProcessingPage extends ScheduledTaskWizardPage {

	private static final String TARGETS_PANEL_NAME = "targets";
	private static final String ACTIONS_PANEL_NAME = "actions";	
	
	private ValueEditor archiveScanningValueEditor;
	
	/**
	 * True only after toggleArchiveProcessingIfNeeded turned the master box off because virus
	 * scanning was off; it is cleared when that method turns the box back on or when settings are
	 * reloaded.
	 */
	private boolean processingDisabledExplicitly = false;
		
	public ArchiveProcessingPage(ScheduledTaskWizard taskWizard, GUIManagerInt guiMgr, SettingValuesEditor values, TaskSettings settings) {
		super(ArchiveProcessingPage.class, taskWizard, guiMgr, values, settings);
		createUi();	
	}

	@Override
	protected FPanel createMainPanel() {
		FPanel mainPanel = new FPanel(new FGridBagLayout());
		archiveScanningValueEditor = addMainCheckBox(mainPanel, 0, 1, "enableArchiveProcessingCheckBox", TaskSetting.SCAN_ARCHIVES);		
		createTargetsPanel(TARGETS_PANEL_NAME);
		createActionsPanel(ACTIONS_PANEL_NAME);
		addAllPanels(mainPanel);
		
		// Keeps the panels' enablement in step with the master box whenever its value changes.
		archiveScanningValueEditor.addValueChangeListener(new ValueChangeListener() {
			public void valueChanged(ValueChangeEvent e) {
				enableControls(
					isCheckBoxEnabled(archiveScanningValueEditor),
					getAllPanelNames()
				);
			}		
		});
		return mainPanel;
	}
	
	private void createTargetsPanel(String panelName) {
		createTitledPanel(panelName, "targetsTitle");
		addComboBox(panelName, 0, "fileListComboBox", TaskSetting.LIST_OF_FILES_TO_SCAN_INSIDE_ARCHIVES);
		addComboBox(panelName, 1, "excludedFilesComboBox", TaskSetting.EXCLUDE_FROM_ARCHIVE_SCANNING);
		addComboBox(panelName, 2, "maxArchiveLevelTextField", TaskSetting.MAX_LEVELS_IN_NESTED_ARCHIVES);
		if (isFsav4MseVersion8()) {			
			addCheckBox(panelName, 3, 4, "detectFilesInsideArchivesCheckBox", TaskSetting.DETECT_DISALLOWED_FILES_INSIDE_ARCHIVES);
			addComboBox(panelName, 4, "disallowedFileListToDetectComboBox", TaskSetting.LIST_OF_DISALLOWED_FILES_TO_DETECT);
		}
	}	
	
	private void createActionsPanel(String panelName) {
		createTitledPanel(panelName, "actionsTitle");
		if (isFsav4MseVersion8()) {	
			// On other versions the actions panel starts at row 1, so row 0 stays empty.
			addComboBox(panelName, 0, "actionOnDetectDisallowedFiles", TaskSetting.ACTION_ON_ARCHIVES_WITH_DISALLOWED_FILES);	
		}
		addComboBox(panelName, 1, "actionOnMaxLevelsComboBox", TaskSetting.ACTION_ON_MAX_NESTED_ARCHIVES);
		addComboBox(panelName, 2, "actionOnPasswordProtectionComboBox", TaskSetting.ACTION_ON_PASSWORD_PROTECTED_ARCHIVES);
		addCheckBox(panelName, 3, 4, "quarantineDroppedCheckBox", TaskSetting.QUARANTINE_DROPPED_ARCHIVES);
	}

	@Override
	protected void initFromTaskSettings() {
		super.initFromTaskSettings();
		// Freshly loaded settings carry no automatic switch-off, so the flag is reset before the
		// panels are re-synced.
		processingDisabledExplicitly = false;
		enableControls(
			isCheckBoxEnabled(archiveScanningValueEditor),
			getAllPanelNames()
		);
	}

	public void willBecomeCurrentPage() {
		// Virus scanning counts as on only when the setting's value is exactly the string "1".
		final boolean virusScanningEnable = getSetting(TaskSetting.SCAN_MESSAGES_FOR_VIRUSES).getValue().equals("1"); 
		// The box is toggled before it is disabled and before enableControls runs, so the panels
		// follow the box's adjusted state.
		toggleArchiveProcessingIfNeeded(virusScanningEnable);
		archiveScanningValueEditor.setEnabled(virusScanningEnable);
		enableControls(
			isCheckBoxEnabled(archiveScanningValueEditor),
			getAllPanelNames()
		);
	}

	/**
	 * Example: with virus scanning off and archives on, archives are turned off and the flag is
	 * set; once virus scanning is on again, the set flag turns archives back on and clears itself.
	 * If the user had turned archives off, the flag stays false and archives stay off.
	 */
	private void toggleArchiveProcessingIfNeeded(final boolean virusScanningEnable) {
		if (virusScanningEnable && processingDisabledExplicitly) {
			toggleCheckBox(archiveScanningValueEditor);
			processingDisabledExplicitly = false;
		}
		if (!virusScanningEnable && isCheckBoxEnabled(archiveScanningValueEditor)) {
			toggleCheckBox(archiveScanningValueEditor);
			processingDisabledExplicitly = true;
		}
	}
	
	@Override
	public boolean next() {
		
		boolean isValid = checkIntSetting(TaskSetting.MAX_LEVELS_IN_NESTED_ARCHIVES,		
			"maxLevelsNotSpecifiedError",
			"maxLevelsIsNegativeError"
		);
		if (!isValid) return false;
				
		return true;
	}
}
