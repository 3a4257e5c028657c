/*
 * Advanced-options wizard step with a processing panel of two combo boxes and a file-recognition
 * panel of one check box, each bound to a TaskSetting. Before the wizard moves on, the page checks
 * the nested-message level.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.fsa.ui.GUIManagerInt;

final class AdvancedOptionsPage extends ScheduledTaskWizardPage {

	private static final String PROCESSING_PANEL_NAME = "processing";
	private static final String FILE_RECOGNITION_PANEL_NAME = "fileRecognitions";	
		
	AdvancedOptionsPage(ScheduledTaskWizard taskWizard, GUIManagerInt guiMgr, SettingValuesEditor values, TaskSettings settings) {
		super(AdvancedOptionsPage.class, taskWizard, guiMgr, values, settings);
		createUi();	
	}

	@Override
	protected FPanel createMainPanel() {
		FPanel mainPanel = new FPanel(new FGridBagLayout());		
		// Both titled panels are created by name before addAllPanels runs on mainPanel, so both
		// exist when it is called.
		createProcessingPanel(PROCESSING_PANEL_NAME);	
		createFileRecognitionPanel(FILE_RECOGNITION_PANEL_NAME);
		addAllPanels(mainPanel);			
		return mainPanel;
	}
	
	private void createProcessingPanel(String panelName) {
		createTitledPanel(panelName, "processingTitle");
		addComboBox(panelName, 0, "incrementalScanningComboBox", TaskSetting.INCREMENTAL_SCANNING);		
		addComboBox(panelName, 1, "maxLevelsComboBox", TaskSetting.MAX_LEVELS_OF_NESTED_MESSAGES);	
	}
	
	private void createFileRecognitionPanel(String panelName) {
		createTitledPanel(panelName, "fileRecognitionTitle");
		addCheckBox(panelName, 0, 1, "intellentFileRecognitionCheckBox", TaskSetting.INTELLIGENT_FILE_TYPE_RECOGNITION);
	}

	@Override
	public boolean next() {
		
		// Returns false when checkIntSetting rejects the nested-message limit, passing the keys
		// for the not-specified and negative cases; otherwise returns true.
		boolean isValid = checkIntSetting(TaskSetting.MAX_LEVELS_OF_NESTED_MESSAGES,		
				"maxLevelsNotSpecifiedError",
				"maxLevelsIsNegativeError"
		);
		if (!isValid) return false;
				
		return true;
	}
}
