/*
 * Lets the user edit a notification's subject and message body, with buttons to restore defaults
 * and to show help. The owner fills it through setValue, which also records the default texts that
 * restoreDefaults puts back, and reads the edited text with getSubjectValue and getMessageValue.
 * The layout is a two-row grid of label and field, with the message area's width derived from the
 * wizard's width minus the wider label. show positions the dialog relative to the wizard before
 * displaying it. setHelpArray supplies the topics that the help button passes to the wizard's
 * shared help dialog.
 */
package com.telteno.fsav4mse.scheduling;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTextArea2;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.ResourceUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Dialog for editing preformatted notification message.
 */
public final class EditMessageDialog extends AbstractPropertiesDialog {

    private final SchedulingWizard schedulingWizard;
    private final FTextField subjectTextField = new FTextField(20, 255);
    private final FTextArea2 messageTextArea = new FTextArea2(new FPlainDocument(8196, true));
    /**
     * Defaults set by setValue and put back by the restore-defaults button; null until setValue
     * has run.
     */
    private String subjectDefaultValue;
    private String messageDefaultValue;
    /**
     * Help topics set by setHelpArray and passed unchanged to the help dialog; null until set.
     */
    private long helpArray[];

    /**
     * Constructor for creating the edit popup dialog.
     *
     * @param schedulingWizard backpointer to scheduling wizard
     */
    public EditMessageDialog(SchedulingWizard schedulingWizard) {
        super("fsav4mse.editMessageDialog", schedulingWizard, null);

        this.schedulingWizard = schedulingWizard;

        FButton defaultButton = new FButton(CommonStrings.RESTORE_DEFAULTS);
        // Both button listeners only forward to private methods, so the button behavior lives in
        // restoreDefaults and showHelp.
        defaultButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                restoreDefaults();
            }
        });

        FButton helpButton = new FButton(CommonStrings.HELP);
        helpButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                showHelp();
            }
        });

        // Create content Panel
        FPanel mainPanel = new FPanel(new FGridBagLayout());

        // create the message field
        FLabel subjectLabel = new FLabel();
        UiResourceUtils.setTextAndMnemonicFromResources(subjectLabel, subjectTextField, "subjectLabel");
        FLabel messageLabel = new FLabel();
        UiResourceUtils.setTextAndMnemonicFromResources(messageLabel, this.messageTextArea, "messageLabel");

        FScrollPane messageSP = new FScrollPane(messageTextArea);

        // calculate maximum label width
        String text = subjectLabel.getText();
        // Measures both label texts in their own fonts and keeps the larger width, so the message
        // area leaves room for whichever label is wider.
        FontMetrics fm = subjectLabel.getFontMetrics(subjectLabel.getFont());
        int len = fm.stringWidth(text);
        text = messageLabel.getText();
        fm = messageLabel.getFontMetrics(messageLabel.getFont());
        if (fm.stringWidth(text) > len) {
            len = fm.stringWidth(text);
        }
        // A fixed 67 pixels is added to the label width, and the scroll pane's preferred width is
        // the wizard's width minus that total, at a height of 200. For example, a 500-wide wizard
        // and a 73-pixel label give 500 - 140 = 360.
        len += 67;
        messageSP.setPreferredSize(new Dimension(
                schedulingWizard.getWidth() - len, 200));

        messageTextArea.setLineWrap(true);
        messageTextArea.setWrapStyleWord(true);
        // Word wrapping makes long lines fold within the area instead of widening it.
        messageTextArea.setRows(7);

        // Column 0 holds labels with no weight, and column 1 holds fields with weightx 1.0, so the
        // fields take extra width. Only the message scroll pane has weighty 1.0, and the nonzero
        // trailing values of 8 space the second row and the field column from their neighbors.
        mainPanel.add(subjectLabel,
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE,
                        0, 0, 0, 0));
        mainPanel.add(subjectTextField,
                FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL,
                        0, 8, 0, 0));
        mainPanel.add(messageLabel,
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE,
                        8, 0, 0, 0));
        mainPanel.add(messageSP,
                FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 1.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL,
                        8, 8, 0, 0));

        // initialize the dialog
        insertContent(null, mainPanel);
        insertAdditionalButton(helpButton);
        insertAdditionalButton(defaultButton);

        // set mnemonics
        helpButton.setMnemonic(ResourceUtils.getMnemonicFromResources(
                SchedulingWizardPanel.class, "helpButtonMnemonic"));
        defaultButton.setMnemonic(ResourceUtils.getMnemonicFromResources(
                SchedulingWizardPanel.class, "RestoreButtonMnemonic"));

        // Centering on the parent is turned off, and show places the dialog itself.
        setCenterInParent(false);
    }

    /**
     * Keeps the window title and the dialog heading showing the same text.
     */
    public void setTitle(String title) {
        super.setTitle(title);
        setHeading(title);
    }

    /**
     * Clear fields.
     */
    public void clear() {
        // Empties both fields but keeps the stored defaults, so restore-defaults still works after
        // clear.
        subjectTextField.setText("");
        messageTextArea.setText("");
    }

    /**
     * Set the edit popup content values.
     *
     * @param subjectValue current subject
     * @param messageValue current message
     * @param newSubjectDefaultValue default subject
     * @param newMessageDefaultValue default message
     */
    void setValue(String subjectValue, String messageValue, String newSubjectDefaultValue, String newMessageDefaultValue) {

        // Defaults are stored before the fields are filled, and restoreDefaults relies on them.
        subjectDefaultValue = newSubjectDefaultValue;
        messageDefaultValue = newMessageDefaultValue;

        subjectTextField.setText(subjectValue);
        messageTextArea.setText(messageValue);

        // Moves both carets to the start, so the beginning of long text is visible rather than its
        // end.
        subjectTextField.getCaret().setDot(0);
        messageTextArea.getCaret().setDot(0);
    }

    /**
     * Set the default values for the subject and message fields
     */
    private void restoreDefaults() {
        // Puts back the defaults from the last setValue call and rewinds the carets the same way
        // setValue does.
        subjectTextField.setText(subjectDefaultValue);
        messageTextArea.setText(messageDefaultValue);

        subjectTextField.getCaret().setDot(0);
        messageTextArea.getCaret().setDot(0);
    }

    /**
     * Get value of the subject text field
     */
    String getSubjectValue() {
        return subjectTextField.getText();
    }
    String getMessageValue() {
        return messageTextArea.getText();
    }

    public void show() {
        // Places the dialog 12 pixels right of the wizard's left edge and one text line plus 4
        // pixels below its top. A 16-pixel font height with the wizard at (100, 50) gives (112,
        // 70). Without a font, y stays at the wizard's own y.
        Point point = schedulingWizard.getLocation();
        Font font = getFont();
        int fieldHeight = 0;
        if (font != null) {
            FontMetrics fm = getFontMetrics(font);
            fieldHeight = fm.getHeight() + 4;
        }
        setLocation(point.x + 12, point.y + fieldHeight);
        super.show();
    }

    /**
     * Show this Dialog's help dialog.
     */
    private void showHelp() {
        // Reuses the wizard's help dialog, titled from SchedulingWizard's resources, and shows
        // whatever topics setHelpArray last supplied.
        HelpDialog dlg = schedulingWizard.getHelpDialog();
        dlg.setHelp(ResourceUtils.getResourceString(SchedulingWizard.class, "mailboxesVirusScanningTitle"), helpArray);
        dlg.show();
    }

    /**
     * @param helpArray help topics shown by the help button
     */
    void setHelpArray(long helpArray[]) {
        this.helpArray = helpArray;
    }
}
