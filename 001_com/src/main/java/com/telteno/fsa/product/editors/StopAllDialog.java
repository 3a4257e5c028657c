package com.telteno.fsa.product.editors;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.util.ResourceUtils;

import java.awt.Frame;

/**
 * Dialog to ask confirmation before all policy based operations are stopped.
 * Shows the recursive check box unless the target is a host.
 */
final class StopAllDialog extends AbstractPropertiesDialog {

	/**
	 * Created once per dialog, so its selection persists across ask calls.
	 */
	final FCheckBox isRecursiveCheckbox = new FCheckBox(ResourceUtils.getResourceString("isRecursiveLabel"));
		
	StopAllDialog(Frame mainDialog, String title, boolean isRecursive) {
		super("stopAllPolicyBasedInstallationsConfirmationDialog", mainDialog, title);
		// Get the default buttons to carry intuitive names.
		getCancelButton().setText(CommonStrings.NO);
		// Cancel answers No to the stop question, and ask returns false for it.
		getCancelButton().setMnemonic(CommonStrings.NO_MNEMONIC);
		isRecursiveCheckbox.setMnemonic(ResourceUtils.getMnemonicFromResources("isRecursiveLabelMnemonic"));
		isRecursiveCheckbox.setSelected(isRecursive);
		// Build the component using FGridBagConstraints
		FPanel fPanel = new FPanel(new FGridBagLayout());
		fPanel.add(new MultiLineLabel(ResourceUtils.getResourceString("stopOperationConfirmationQuestion")),
						FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, 
								FGridBagConstraints.Anchor.GB_NORTH, 
								FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
		// This row takes all extra space (weights 1.0) and is anchored south, keeping the check
		// box below the question.
		fPanel.add(isRecursiveCheckbox,
						FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0, 
								FGridBagConstraints.Anchor.GB_SOUTH, 
								FGridBagConstraints.Fill.GB_HORIZONTAL, 20, 0, 0, 0));
		insertContent(null, fPanel);
		setResizable(false);
	}
	
	/**
	 * Pops up the dialog and returns true if ok was pressed
	 * @param isHost whether the target is a host, which hides the recursive check box
	 * @return boolean isOk
	 */
	public boolean ask(boolean isHost) {
		// Hiding does not change the selection, so isRecursive still reports the earlier state for
		// a host.
		isRecursiveCheckbox.setVisible(isHost ? false : true);
		super.show();
		// isOk is read only after show returns.
		return isOk();
	}
	
	/**
	 * Returns if recursive check box was selected 
	 * @return boolean if is recursive check box was selected
	 */
	public boolean isRecursive() {
		return isRecursiveCheckbox.isSelected();
	}
}
