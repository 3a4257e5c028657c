/*
 * Attachment-stripping wizard step in which a master check box bound to STRIP_ATTACHMENTS governs
 * three titled panels: the target list, quarantine and replacement text. A value-change listener
 * and initFromTaskSettings both call enableControls with the box's state over all registered
 * panels. This makes the panels follow the box both after user edits and after settings are
 * loaded.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import NortaZo.TelteNo.policy.editors.ValueChangeEvent;
import NortaZo.TelteNo.policy.editors.ValueChangeListener;
import NortaZo.TelteNo.policy.editors.ValueEditor;

import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.fsa.ui.GUIManagerInt;

final class AttachmentFilteringPage extends ScheduledTaskWizardPage {

	private static final String ATTACHMENTS_PANEL_NAME = "attachments";	
	private static final String QUARANTINE_PANEL_NAME = "quarantine";	
	private static final String NOTIFICATIONS_PANEL_NAME = "notifications";	
	
	private ValueEditor enableStrippingCheckBox;
		
	public AttachmentFilteringPage(ScheduledTaskWizard taskWizard, GUIManagerInt guiMgr, SettingValuesEditor values, TaskSettings settings) {
		super(AttachmentFilteringPage.class, taskWizard, guiMgr, values, settings);
		createUi();	
	}

	@Override
	protected FPanel createMainPanel() {
		FPanel mainPanel = new FPanel(new FGridBagLayout());		
		// The returned editor is kept so that the listener and initFromTaskSettings can read its
		// state.
		enableStrippingCheckBox = addMainCheckBox(mainPanel, 0, 1, "enableStrippingCheckBox", TaskSetting.STRIP_ATTACHMENTS);
		createAttachmentListPanel(ATTACHMENTS_PANEL_NAME);	
		createQuarantinePanel(QUARANTINE_PANEL_NAME);
		createNotificationPanel(NOTIFICATIONS_PANEL_NAME);		
		addAllPanels(mainPanel);
		
		enableStrippingCheckBox.addValueChangeListener(new ValueChangeListener() {
			public void valueChanged(ValueChangeEvent e) {
				enableControls(
					isCheckBoxEnabled(enableStrippingCheckBox),
					getAllPanelNames()					
				);
			}		
		});
		
		return mainPanel;
	}
	
	private FPanel createAttachmentListPanel(String panelName) {
		// The position arguments put the attachment list first and the exclusion list second
		// within this panel.
		final FPanel panel = createTitledPanel(panelName, "targetAttachmentsTitle");
		addComboBox(panelName, 0, "attachmentListComboBox", TaskSetting.LIST_OF_ATTACHMENTS_TO_STRIP);
		addComboBox(panelName, 1, "excludedAttachmentListComboBox", TaskSetting.EXCLUDE_FROM_ATTACHMENT_STRIPPING);
		return panel;
	}
	
	private FPanel createQuarantinePanel(String panelName) {
		final FPanel panel = createTitledPanel(panelName, "quarantineAttachmentsTitle");
		// The quarantine check box comes before the list of attachments that are kept out of
		// quarantine.
		addCheckBox(panelName, 0, 4, "quarantineAttachmentsCheckBox", TaskSetting.QUARANTINE_STRIPPED_ATTACHMENTS);
		addComboBox(panelName, 1, "excludedFromQuarantinComboBox", TaskSetting.DO_NOT_QUARANTINE_THESE_ATTACHMENTS);		
		return panel;
	}
	
	private FPanel createNotificationPanel(String panelName) {
		final FPanel panel = createTitledPanel(panelName, "notificationTitle");		
		addComboBox(panelName, 0, "replacementTextComboBox", TaskSetting.STRIPPED_REPLACEMENT_TEXT);
		return panel;
	}	

	@Override
	protected void initFromTaskSettings() {
		// Re-syncs after super.initFromTaskSettings so that panel enablement matches the box's
		// current STRIP_ATTACHMENTS state.
		super.initFromTaskSettings();
		enableControls(
			isCheckBoxEnabled(enableStrippingCheckBox),
			getAllPanelNames()
		);		
	}	


}
