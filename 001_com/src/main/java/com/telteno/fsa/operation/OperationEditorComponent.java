package com.telteno.fsa.operation;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.util.ResourceUtils;

import javax.swing.SwingConstants;

/**
 * Component for operation editor plugin.
 * Displays description and status of the operation
 * and the start and cancel buttons.
 *
 * UI:
 * [ Operation Description                 ]
 * [ Operation Status                      ]
 * [ [  Start operation ] [ Cancel ]       ]
 */
public class OperationEditorComponent extends FPanel {
	/**
	 * Protected fields so OperationEditor in this package reaches the labels and buttons directly.
	 * An override of createUi() must create all four.
	 */
	protected FLabel statusLabel;
	protected FLabel descriptionLabel;
	protected FButton startButton;
	protected FButton cancelButton;

	public OperationEditorComponent() {
		super(new FGridBagLayout());
		// Called from the constructor, so an overriding createUi() runs before the subclass's own
		// field initializers.
		createUi();
	}

	/**
	 * Creates and lays out the components.
	 */
	protected void createUi() {
		statusLabel = new FLabel();
		descriptionLabel = new FLabel();
		// No caption yet. OperationEditor sets it to the Start leaf's name through
		// setOperationButtonName().
		startButton = new FButton();
		cancelButton = new FButton(ResourceUtils.getResourceString("cancel"));

		// Layout the components
		statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
		descriptionLabel.setHorizontalAlignment(SwingConstants.LEFT);
		FPanel leftPanel = new FPanel();
		FPanel rightPanel = new FPanel();
		add(leftPanel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1, 1, FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
		add(descriptionLabel, FGridBagLayout.getSharedConstraints(1, 0, 3, 1, 1, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 5, 0, 5));
		add(statusLabel, FGridBagLayout.getSharedConstraints(1, 1, 3, 1, 1, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 5, 5, 5));
		add(startButton, FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_NONE, 5, 5, 5, 5));
		add(cancelButton, FGridBagLayout.getSharedConstraints(2, 2, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 5, 5, 5, 5));
		add(rightPanel, FGridBagLayout.getSharedConstraints(3, 2, 1, 1, 1, 1, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
	}

	/**
	 * Sets Status label to new value
	 *
	 * @param status Should show status for currently selected domain.
	 */
	public void setStatus(String status) {
		statusLabel.setText(status);
		// New text can change the preferred size, so the layout is validated again.
		validate();
	}

	/**
	 * Sets description for operation
	 * 
	 * @param description help text description
	 */
	public void setOperationDescription(String description) {
		descriptionLabel.setText(description);
		validate();
	}

	/**
	 * Sets name for operation button
	 *
	 * @param name name of the operation button
	 */
	public void setOperationButtonName(String name) {
		startButton.setText(name);
	}
}
