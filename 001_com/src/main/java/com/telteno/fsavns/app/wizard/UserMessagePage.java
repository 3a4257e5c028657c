/*
 * Lets the user pick no message, the default message or a custom message typed into a text field,
 * and reports that choice back. The three radio buttons share one button group, and their item
 * listeners enable or disable the field. Every radio change and every text edit calls updateState
 * so the wizard can recheck its buttons. setMessageMode loads a stored mode and text into the
 * controls, and getMessageType and getMessage read the current choice back.
 */
package com.telteno.fsavns.app.wizard;

import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Wizard page where the user chooses which message is associated with the rule:
 * no message, the default message, or a customized message typed into a text field.
 *
 * @see RuleWizard
 *
 */
public class UserMessagePage extends WizardPage {
    /**
     * The page has no message associated with the rule.
     */
    public static final int NO_MESSAGE = 0;

    /**
	 * The page has the default message associated with the rule.
	 */
	public static final int DEFAULT_MESSAGE = 2;

    /**
	 * The page has a user specified message associated with the rule.
	 */
	public static final int CUSTOMIZED_MESSAGE = 1;

	private final UserMessagePanel panel = new UserMessagePanel();

	UserMessagePage() {
		super(new BorderLayout(), null, ResourceUtils.getResourceString("title"));

		panel.helpLabel.setText(ResourceUtils.getResourceString("help"));

		add(panel, BorderLayout.CENTER);
	}

	/**
	 * Finish enablement comes from the hosting window, so this page must sit in a window that is a
	 * RuleWizard, or the cast throws ClassCastException.
	 */
	public boolean isFinishEnabled() {
		return ((RuleWizard) getWizard().getWindow()).isFinishEnabled();
	}

	public boolean isNextEnabled() {
		// Next is blocked only for a custom message with empty text: custom with "" gives false,
		// while no or default gives true whatever the field holds.
		return !panel.customizedMessageRadioButton.isSelected() || panel.messageField.getText().length() != 0;
	}

    /**
     * Does nothing while getWizard() returns null, so item and document events raised before a
     * wizard is attached do not fail.
     */
    void updateState() {
		if (getWizard() != null) {
			getWizard().updateState();
		}
	}

    /**
     * Its private fields are read and set directly by the enclosing page.
     */
    private final class UserMessagePanel extends WizardPagePanel {
		private final FRadioButton noMessageRadioButton = new FRadioButton(ResourceUtils.getResourceString("noMessage"));
		private final FRadioButton defaultMessageRadioButton = new FRadioButton(ResourceUtils.getResourceString("defaultMessage"));
		private final FRadioButton customizedMessageRadioButton = new FRadioButton(ResourceUtils.getResourceString("customizedMessage"));
		private final FTextField messageField;

		UserMessagePanel() {
			noMessageRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("noMessage.mnemonic"));
			defaultMessageRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("defaultMessage.mnemonic"));
			customizedMessageRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("customizedMessage.mnemonic"));

			messageField = new FTextField(new FPlainDocument(8196, true));

            // Keeps the field's natural height but sets its preferred, minimum and maximum width
            // to 300 pixels.
            final Dimension dPref = messageField.getPreferredSize();
            final Dimension d = new Dimension(300, dPref.height);
            messageField.setPreferredSize(d);
            messageField.setMinimumSize(d);
            messageField.setMaximumSize(d);

			// Grouping makes the three choices exclusive, so selecting one deselects whichever was
			// selected before.
			FButtonGroup buttonGroup = new FButtonGroup();
			buttonGroup.add(noMessageRadioButton);
			buttonGroup.add(defaultMessageRadioButton);
			buttonGroup.add(customizedMessageRadioButton);

			controlPanel.add(
				noMessageRadioButton,
				FGridBagLayout.getSharedConstraints(
					0,
					0,
					1,
					1,
					0.0,
					0.0,
					FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_NONE,
					0,
					0,
					0,
					0));
			controlPanel.add(
				defaultMessageRadioButton,
				FGridBagLayout.getSharedConstraints(
					0,
					1,
					1,
					1,
					0.0,
					0.0,
					FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_NONE,
					0,
					0,
					0,
					0));
			controlPanel.add(
				customizedMessageRadioButton,
				FGridBagLayout.getSharedConstraints(
					0,
					2,
					1,
					1,
					0.0,
					0.0,
					FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_NONE,
					0,
					0,
					0,
					0));
			// Only the text field has nonzero weights, so it takes up any spare space in the
			// control panel.
			controlPanel.add(
				messageField,
				FGridBagLayout.getSharedConstraints(
					0,
					3,
					1,
					1,
					1.0,
					1.0,
					FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_HORIZONTAL,
					5,
					20,
					5,
					0));

			addListeners();
		}

		private void addListeners() {
			// The handler ignores e.getStateChange(), so it runs on both selection and
			// deselection, and the field's final state comes from whichever item event is handled
			// last.
			ItemListener noMessageRadioButtonListener = new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					messageField.setEditable(false);
                    messageField.setEnabled(false);

					updateState();
				}
			};

			noMessageRadioButton.addItemListener(noMessageRadioButtonListener);
			defaultMessageRadioButton.addItemListener(noMessageRadioButtonListener);

			customizedMessageRadioButton.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					messageField.setEditable(true);
                    messageField.setEnabled(true);

					updateState();

					// Moves the caret into the field so the user can start typing the custom text
					// at once.
					messageField.requestFocusInWindow();
				}
			});

			// isNextEnabled depends on whether the text is empty, so any insert, removal or
			// attribute change rechecks the wizard buttons.
			messageField.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					updateState();
				}

				public void removeUpdate(DocumentEvent e) {
					updateState();
				}

				public void changedUpdate(DocumentEvent e) {
					updateState();
				}
			});
		}
	}

    /**
     * Sets the currently associated user message and its type.
     *
     * @param message The user message. May be null or empty, in which case the default message is selected
     * unless the mode is <code>NO_MESSAGE</code>.
     * @param messageMode The user message type: <code>NO_MESSAGE</code>, <code>DEFAULT_MESSAGE</code>, or <code>CUSTOMIZED_MESSAGE</code>
     */
    void setMessageMode(String message, int messageMode) {
		// messageMode is only compared with NO_MESSAGE, and otherwise the text decides the choice:
		// ("hi", DEFAULT_MESSAGE) selects custom with "hi", while ("", CUSTOMIZED_MESSAGE) or
		// (null, CUSTOMIZED_MESSAGE) selects default and clears the field.
		if (NO_MESSAGE == messageMode) {
			panel.noMessageRadioButton.setSelected(true);
			// Sets the field state directly as well, so it is right even when the chosen button
			// was already selected and no item event fires.
			panel.messageField.setEditable(false);
			panel.messageField.setEnabled(false);
			panel.messageField.setText(null);
        } else {
        	if ((message != null) && (!"".equals(message))) {
				panel.customizedMessageRadioButton.setSelected(true);
				panel.messageField.setEditable(true);
				panel.messageField.setEnabled(true);
				panel.messageField.setText(message);
            } else {
            	panel.defaultMessageRadioButton.setSelected(true);
            	panel.messageField.setEditable(false);
            	panel.messageField.setEnabled(false);
            	panel.messageField.setText(null);
            }

            updateState();
        }
	}

    /** @return the currently selected user message type: 
     * <code>NO_MESSAGE</code>, <code>DEFAULT_MESSAGE</code>, or <code>CUSTOMIZED_MESSAGE</code>
     */
    int getMessageType() {
		// Any state other than no or default, including no button selected at all, is reported as
		// CUSTOMIZED_MESSAGE.
		if (panel.noMessageRadioButton.isSelected()) {
			return NO_MESSAGE;
		} else if (panel.defaultMessageRadioButton.isSelected()) {
		    return DEFAULT_MESSAGE;
        }

        return CUSTOMIZED_MESSAGE;
	}

    /** @return The text currently entered in the message field.
     */
    String getMessage() {
		// Returns the field text in every mode, and switching away from custom does not clear it,
		// so callers should check getMessageType first.
		return panel.messageField.getText();
	}
}
