/*
 * Builds one scheduling wizard page that edits attachment-stripping settings for either mailboxes
 * or public folders, chosen once by the mode given to the constructor. setValue receives a Row and
 * its MIBTableEntry and keeps both. It fills the combo boxes with each node's choices and copies
 * stored values into the inner panel's controls. fillValue later turns the controls back into
 * SnmpVar fields of that same row, found by the numeric ids below. restoreDefaults and the
 * edit-message button work on the same stored row and entry, so setValue must run before them.
 * clear resets the controls and empties the combo models between uses.
 */
package com.telteno.fsav4mse.scheduling;

import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Holds the mode, the row being edited and the informational subject and message text. The text
 * lives in fields rather than controls because only the edit dialog changes it, and fillValue
 * writes it back.
 */
final class StrippingAttachmentsPage extends ShedulingWizardPage {
    /**
     * Every branch below tests only for MAILBOX, so any other mode value is handled as public
     * folders.
     */
    public static final int MAILBOX = 1;
    public static final int PUBLIC_FOLDERS = 2;

    /**
     * Strip choices in the display order of the four radio buttons. getStripAttachment and
     * setStripAttachment map between these values and the buttons, and fillValue stores the value
     * through an integer node.
     */
    public static final int NONE_STRIP_ATTACHMENT = 0;
    public static final int STRIP_ALL_ATTACHMENT = 1;
    public static final int STRIP_ALL_FILES_EXCEPT_ATTACHMENT = 2;
    public static final int STRIP_ONLY_DISALLOWED_ATTACHMENT = 3;

    /**
     * Ids of mailbox nodes, found in the MIBTableEntry through indexOf with the current MIB
     * version. When the entry lacks an id, each lookup below gets a negative index and skips that
     * step.
     */
    public static final long MAILBOXES_STRIP_ATTACHMENTS_ID = 141;
    public static final long MAILBOXES_INTELLIGENNT_FILE_TYPE_ID = 161;
    public static final long MAILBOXES_ALLOWED_ATTACHMETS_ID = 142;
    public static final long MAILBOXES_DISALLOWED_ATTACHMETS_ID = 143;
    public static final long MAILBOXES_ACTION_STRIPPED_ATTACHMENTS_ID = 150;
    public static final long MAILBOXES_SEND_WARNING_MESSAGE_ID = 146;
    public static final long MAILBOXES_NOTIFY_ADMINISTRATOR_ID = 151;
    public static final long MAILBOXES_INFORMATION_SUBJECT_ID = 147;
    public static final long MAILBOXES_INFORMATION_MESSAGE_ID = 148;

    /**
     * Ids handed to the help dialog by help() in mailbox mode, in the order listed.
     */
    public static final long[] helpMailboxArray = {MAILBOXES_STRIP_ATTACHMENTS_ID, MAILBOXES_INTELLIGENNT_FILE_TYPE_ID, MAILBOXES_ALLOWED_ATTACHMETS_ID, MAILBOXES_DISALLOWED_ATTACHMETS_ID, MAILBOXES_ACTION_STRIPPED_ATTACHMENTS_ID, MAILBOXES_SEND_WARNING_MESSAGE_ID, MAILBOXES_NOTIFY_ADMINISTRATOR_ID, MAILBOXES_INFORMATION_SUBJECT_ID, MAILBOXES_INFORMATION_MESSAGE_ID};
    /**
     * Passed to the edit-message dialog in mailbox mode and limited to the subject and message
     * nodes that dialog edits.
     */
    long[] helpEditMailboxArray = {MAILBOXES_INFORMATION_SUBJECT_ID, MAILBOXES_INFORMATION_MESSAGE_ID};

    /**
     * Public-folder counterparts of the mailbox ids, used whenever mode is not MAILBOX.
     */
    public static final long PUBLIC_FOLDERS_STRIP_ATTACHMENTS_ID = 241;
    public static final long PUBLIC_FOLDERS_INTELLIGENNT_FILE_TYPE_ID = 261;
    public static final long PUBLIC_FOLDERS_ALLOWED_ATTACHMETS_ID = 242;
    public static final long PUBLIC_FOLDERS_DISALLOWED_ATTACHMETS_ID = 243;
    public static final long PUBLIC_FOLDERS_ACTION_STRIPPED_ATTACHMENTS_ID = 250;
    public static final long PUBLIC_FOLDERS_SEND_WARNING_MESSAGE_ID = 246;
    public static final long PUBLIC_FOLDERS_NOTIFY_ADMINISTRATOR_ID = 251;
    public static final long PUBLIC_FOLDER_INFORMATION_SUBJECT_ID = 247;
    public static final long PUBLIC_FOLDER_INFORMATION_MESSAGE_ID = 248;
    /**
     * Full help id list for public-folder mode; the edit array on the next line keeps only the
     * subject and message ids.
     */
    public static final long[] helpPublicFolderArray = {PUBLIC_FOLDERS_STRIP_ATTACHMENTS_ID, PUBLIC_FOLDERS_INTELLIGENNT_FILE_TYPE_ID, PUBLIC_FOLDERS_ALLOWED_ATTACHMETS_ID, PUBLIC_FOLDERS_DISALLOWED_ATTACHMETS_ID, PUBLIC_FOLDERS_ACTION_STRIPPED_ATTACHMENTS_ID, PUBLIC_FOLDERS_SEND_WARNING_MESSAGE_ID, PUBLIC_FOLDERS_NOTIFY_ADMINISTRATOR_ID, PUBLIC_FOLDER_INFORMATION_SUBJECT_ID, PUBLIC_FOLDER_INFORMATION_MESSAGE_ID};
    long[] helpEditPublicFolderArray = {PUBLIC_FOLDER_INFORMATION_SUBJECT_ID, PUBLIC_FOLDER_INFORMATION_MESSAGE_ID};

    /**
     * Both are assigned only by setValue and read by every lookup and write. Until setValue runs
     * they are null, so fillValue, restoreDefaults or the restore button would dereference null if
     * used first.
     */
    private Row row;
    private MIBTableEntry tableEntry;
    private final StrippingAttachmentsPanel panel;
    private final int mode;
    /**
     * Working copies of the informational subject and message. setValue loads them, the edit
     * dialog replaces them only on OK, and fillValue writes them to the row. The default pair is
     * handed to the dialog alongside them.
     */
    private String    subjectValue;
    private String    messageValue;
    private String subjectDefaultValue;
    private String messageDefaultValue;
    private final SchedulingWizard schedulingWizard;

    /**
     * The mode picks the help text here and, inside the panel, the wording of the warning check
     * box.
     */
    StrippingAttachmentsPage(
            SchedulingWizard schedulingWizard,
            String subtitle,
            int mode) {

        super(subtitle);

        this.schedulingWizard = schedulingWizard;
        this.mode = mode;
        // The panel must exist before createUI adds it to the page's BorderLayout centre.
        panel = new StrippingAttachmentsPanel(mode);
        createUI();
        if (mode == MAILBOX) {
            panel.setHelp(ResourceUtils.getResourceString(
                    "mailboxesStrippingAttachmentsHelp"));
        } else {
            panel.setHelp(ResourceUtils.getResourceString(
                    "publicFolderStrippingAttachmentsHelp"));
        }
    }

    private void createUI() {
        add(panel, BorderLayout.CENTER);
    }

    // ********************************************************
    // ********************************************************
    // PANEL
    // ********************************************************
    // ********************************************************

    final class StrippingAttachmentsPanel extends SchedulingWizardPanel
    {
        /**
         * All four radio buttons join stripGroup, so at most one is on. The text fields hold the
         * allowed and disallowed extension lists. The two combo boxes show the SNMP choices that
         * setValue adds.
         */
        final FButtonGroup                            stripGroup;
        final FRadioButton                            doNotStripAttachmentsRadioButton;
        final FRadioButton                            stripAllAttachmentsRadioButton;
        final FRadioButton                            stripAllExceptAllowedRadioButton;
        final FRadioButton                            stripOnlyDisallowedRadioButton;
        final JCheckBox                               intelligentFileTypeCheckBox;
        final JCheckBox                               sendWarningCheckBox;
        final JTextField                              stripAllExceptAllowedTextField;
        final JTextField                              stripOnlyDisallowedTextField;
        /**
         * The models are kept beside their combo boxes so the page can add and remove choices
         * directly. A combo index equals the choice's position in the node restriction as setValue
         * walked it, and fillIntegerNode passes that index to choiceAt.
         */
        final DefaultComboBoxModel                    actionStripAttachmentComboBoxModel;
        final FComboBox                               actionStripAttachmentComboBox;
        final DefaultComboBoxModel                    sendInformationAlertComboBoxModel;
        final FComboBox                               sendInformationAlertComboBox;
        final JButton                                 editWarningButton;

        /**
         * Creates every control, groups the radio buttons and lays out three titled sections in
         * one column: strip rule, action on stripped attachments, and notification. Listeners are
         * wired last.
         */
        StrippingAttachmentsPanel(int mode) {

            super(true);
            stripGroup = new FButtonGroup();
            doNotStripAttachmentsRadioButton =
                    new FRadioButton(ResourceUtils.getResourceString(
                                     "doNotStripAttachmentsRadioButton"));
            stripAllAttachmentsRadioButton =
                    new FRadioButton(ResourceUtils.getResourceString(
                                     "stripAllAttachmentsRadioButton"));
            stripAllExceptAllowedRadioButton =
                    new FRadioButton(ResourceUtils.getResourceString(
                                     "stripAllExceptAllowedRadioButton"));
            stripOnlyDisallowedRadioButton =
                    new FRadioButton(ResourceUtils.getResourceString(
                                     "stripOnlyDisallowedRadioButton"));
            intelligentFileTypeCheckBox =
                    new FCheckBox(ResourceUtils.getResourceString(
                                  "intelligentFileTypeCheckBox"));
            // One resource pattern is filled with the owner word for mailboxes and with the
            // originator word for public folders.
            if (mode == MAILBOX) {
                sendWarningCheckBox =
                        new FCheckBox(ResourceUtils.getResourceString(
                                      "sendWarningCheckBox",
                                      new Object[] { ResourceUtils.getResourceString("owner") } ));
            } else {
                sendWarningCheckBox =
                        new FCheckBox(ResourceUtils.getResourceString(
                                      "sendWarningCheckBox",
                                      new Object[] { ResourceUtils.getResourceString("originator") }));
            }
            // The mnemonic key is the same in both modes even though the label text differs.
            sendWarningCheckBox.setMnemonic(ResourceUtils.getMnemonicFromResources("sendWarningCheckBoxMnemonic"));
            stripAllExceptAllowedTextField = new FTextField();
            stripOnlyDisallowedTextField = new FTextField();
            actionStripAttachmentComboBoxModel = new DefaultComboBoxModel();
            actionStripAttachmentComboBox = new FComboBox(actionStripAttachmentComboBoxModel);
            sendInformationAlertComboBoxModel = new DefaultComboBoxModel();
            sendInformationAlertComboBox = new FComboBox(sendInformationAlertComboBoxModel);
            editWarningButton =
                    new FButton(ResourceUtils.getResourceString("editMessageButton"));

            // Grouping makes choosing one radio button turn off the previous one, and the item
            // listeners rely on that to keep the list fields in step.
            stripGroup.add(doNotStripAttachmentsRadioButton);
            stripGroup.add(stripAllAttachmentsRadioButton);
            stripGroup.add(stripAllExceptAllowedRadioButton);
            stripGroup.add(stripOnlyDisallowedRadioButton);
            editWarningButton.setMnemonic(ResourceUtils.getMnemonicFromResources("editMessageButtonMnemonic"));
            doNotStripAttachmentsRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("doNotStripAttachmentsRadioButtonMnemonic"));
            stripAllAttachmentsRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("stripAllAttachmentsRadioButtonMnemonic"));
            stripAllExceptAllowedRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("stripAllExceptAllowedRadioButtonMnemonic"));
            stripOnlyDisallowedRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("stripOnlyDisallowedRadioButtonMnemonic"));

            FPanel              stripPanel = new FPanel();
            FPanel              actionStripPanel = new FPanel();
            FPanel              notificationStripPanel = new FPanel();

            stripPanel.setLayout(new FGridBagLayout());
            stripPanel.setBorder(new FTitledBorder(
                                 ResourceUtils.getResourceString("stripAttachmentsTitle"),
                                 TitledBorder.DEFAULT_JUSTIFICATION));
            actionStripPanel.setLayout(new FGridBagLayout());
            actionStripPanel.setBorder(new FTitledBorder(
                                       ResourceUtils.getResourceString("actionStrippedAttachmentsTitle"),
                                       TitledBorder.DEFAULT_JUSTIFICATION));
            notificationStripPanel.setLayout(new FGridBagLayout());
            notificationStripPanel.setBorder(new FTitledBorder(
                                             ResourceUtils.getResourceString("notificationTitle"),
                                             TitledBorder.DEFAULT_JUSTIFICATION));

            // The three sections stack in rows 1 to 3 of controlPanel. Only the first two take
            // extra space, through their 1.0 weights. The notification section spans two columns
            // with zero weight.
            controlPanel.add(stripPanel, FGridBagLayout.getSharedConstraints(
                    0, 1, 1, 1, 1.0, 1.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_BOTH, 0, 5, 0, 0));
            controlPanel.add(actionStripPanel, FGridBagLayout.getSharedConstraints(
                    0, 2, 1, 1, 1.0, 1.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_BOTH, 0, 5, 0, 0));
            controlPanel.add(notificationStripPanel, FGridBagLayout.getSharedConstraints(
                    0, 3, 2, 1, 0.0, 0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_BOTH, 0, 5, 0, 0));
            stripPanel.add(doNotStripAttachmentsRadioButton,
                    FGridBagLayout.getSharedConstraints(
                    0, 0, 1, 1,
                    0.0, 0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE,
                    0, 20, 0, 0));
            stripPanel.add(stripAllAttachmentsRadioButton,
                    FGridBagLayout.getSharedConstraints(
                    0, 1, 1, 1,
                    0.0, 0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE,
                    0, 20, 0, 0));
            stripPanel.add(stripAllExceptAllowedRadioButton,
                    FGridBagLayout.getSharedConstraints(
                    0, 2, 1, 1,
                    0.0, 0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE,
                    0, 20, 0, 0));
            
            // Fixes the preferred width at 200 while keeping the field's own height. The fields
            // are laid out with GB_NONE fill, so this preferred size is the size they show at.
            stripAllExceptAllowedTextField.setPreferredSize(new Dimension(200, stripAllExceptAllowedTextField.getPreferredSize().height));
            stripOnlyDisallowedTextField.setPreferredSize(new Dimension(200, stripOnlyDisallowedTextField.getPreferredSize().height));
            
            // Each list field takes the row right after its own radio button and uses 40 where the
            // buttons use 20 in the same argument position. This sets the field apart from the
            // radio buttons directly under the option it belongs to.
            stripPanel.add(stripAllExceptAllowedTextField,
                    FGridBagLayout.getSharedConstraints(
                    0, 3, 1, 1,
                    1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE,
                    0, 40, 0, 0));
            stripPanel.add(stripOnlyDisallowedRadioButton,
                    FGridBagLayout.getSharedConstraints(
                    0, 4, 1, 1,
                    0.0, 0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE,
                    0, 20, 0, 0));
            stripPanel.add(stripOnlyDisallowedTextField,
                    FGridBagLayout.getSharedConstraints(
                    0, 5, 1, 1,
                    1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE,
                    0, 40, 0, 0));
            intelligentFileTypeCheckBox.setMnemonic(ResourceUtils.getMnemonicFromResources("intelligentFileTypeCheckBoxMnemonic"));
            // The file type check box is the last row of the strip section, below both list
            // fields.
            stripPanel.add(intelligentFileTypeCheckBox,
                    FGridBagLayout.getSharedConstraints(
                    0, 6, 1, 1,
                    0.0, 0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE,
                    3, 20, 0, 0));

            // The action combo box is the only control in its section and stretches horizontally
            // through its 1.0 weight and GB_HORIZONTAL fill.
            actionStripPanel.add(actionStripAttachmentComboBox,
                    FGridBagLayout.getSharedConstraints(
                    0, 0, 1, 1,
                    1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                    5, 20, 0, 0));

            // The label and the alert combo box share a nested grid so they sit on one line.
            // setLabelFor ties the label's mnemonic to the combo box.
            FPanel adminPanel = new FPanel();
            adminPanel.setLayout(new FGridBagLayout());
            FLabel notifyAdminLabel = new FLabel(ResourceUtils.getResourceString("notifyAdministratorLabel"));
            notifyAdminLabel.setLabelFor(sendInformationAlertComboBox);
            notifyAdminLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("notifyAdministratorLabelMnemonic"));
            adminPanel.add(notifyAdminLabel, FGridBagLayout.getSharedConstraints(
                    0, 0, 1, 1,
                    0.0, 0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_BOTH,
                    5, 20, 0, 0));
            adminPanel.add(sendInformationAlertComboBox, FGridBagLayout.getSharedConstraints(
                    1, 0, 1, 1,
                    1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_NORTHEAST,
                    FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 5, 0, 0));
            // The warning check box and the edit button stack in the notification section, with
            // the administrator line below them.
            notificationStripPanel.add(sendWarningCheckBox,
                    FGridBagLayout.getSharedConstraints(
                    0, 0, 1, 1,
                    0.0, 0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_BOTH,
                    0, 20, 0, 0));
            notificationStripPanel.add(editWarningButton, FGridBagLayout.getSharedConstraints(
                    0, 1, 1, 1,
                    0.0, 0.0,
                    FGridBagConstraints.Anchor.GB_NORTHEAST,
                    FGridBagConstraints.Fill.GB_NONE,
                    5, 20, 0, 0));
            notificationStripPanel.add(adminPanel, FGridBagLayout.getSharedConstraints(
                    0, 2, 1, 1,
                    0.0, 0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                    5, 0, 0, 0));
            // Runs only after every control exists, because the anonymous listeners refer to these
            // fields.
            addListeners();
        }

        /**
         * Connects the restore button to restoreDefaults and the edit button to editWarning. Each
         * strip radio button is tied to the enabled state of the two list fields.
         */
        private void addListeners() {

            restoreButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    restoreDefaults();
                }
            });
            editWarningButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    editWarning();
                }
            });
            // Each item listener ignores whether its button was selected or deselected and sets
            // both fields. Swing's ButtonGroup fires the old button's deselect before the new
            // button's select, so the newly chosen button's listener runs last and decides the
            // state. For example, moving from except-allowed to do-not-strip first enables the
            // allowed field, then disables both.
            doNotStripAttachmentsRadioButton.addItemListener(
                    new ItemListener()
                    {
                        public void itemStateChanged(ItemEvent e)
                        {
                            stripAllExceptAllowedTextField.setEnabled(false);
                            stripOnlyDisallowedTextField.setEnabled(false);
                        }
                    });
            stripAllAttachmentsRadioButton.addItemListener(
                    new ItemListener()
                    {
                        public void itemStateChanged(ItemEvent e)
                        {
                            stripAllExceptAllowedTextField.setEnabled(false);
                            stripOnlyDisallowedTextField.setEnabled(false);
                        }
                    });
            // With this option only the allowed-list field is editable.
            stripAllExceptAllowedRadioButton.addItemListener(
                    new ItemListener()
                    {
                        public void itemStateChanged(ItemEvent e)
                        {
                            stripAllExceptAllowedTextField.setEnabled(true);
                            stripOnlyDisallowedTextField.setEnabled(false);
                        }
                    });
            // With this option only the disallowed-list field is editable.
            stripOnlyDisallowedRadioButton.addItemListener(
                    new ItemListener()
                    {
                        public void itemStateChanged(ItemEvent e)
                        {
                            stripAllExceptAllowedTextField.setEnabled(false);
                            stripOnlyDisallowedTextField.setEnabled(true);
                        }
                    });
        }

        /**
         * Tests the buttons in display order. When none is selected, as before any
         * setStripAttachment call, the final else returns STRIP_ONLY_DISALLOWED_ATTACHMENT.
         */
        int getStripAttachment() {
            int ret;

            if (doNotStripAttachmentsRadioButton.isSelected()) {
                ret = NONE_STRIP_ATTACHMENT;
            } else if (stripAllAttachmentsRadioButton.isSelected()) {
                ret = STRIP_ALL_ATTACHMENT;
            } else if (stripAllExceptAllowedRadioButton.isSelected()) {
                ret = STRIP_ALL_FILES_EXCEPT_ATTACHMENT;
            } else {
                ret = STRIP_ONLY_DISALLOWED_ATTACHMENT;
            }

            return ret;
        }

        /**
         * A value outside 0 to 3 matches no case and leaves the selection unchanged. Selecting a
         * button that is already on fires no item event, so the list fields keep their current
         * enabled state.
         */
        public void setStripAttachment(int type) {

            switch (type) {
            case NONE_STRIP_ATTACHMENT:
                doNotStripAttachmentsRadioButton.setSelected(true);
                break;
            case STRIP_ALL_ATTACHMENT:
                stripAllAttachmentsRadioButton.setSelected(true);
                break;
            case STRIP_ALL_FILES_EXCEPT_ATTACHMENT:
                stripAllExceptAllowedRadioButton.setSelected(true);
                break;
            case STRIP_ONLY_DISALLOWED_ATTACHMENT:
                stripOnlyDisallowedRadioButton.setSelected(true);
                break;
            }
        }
    }

    /**
     * Resets the controls to empty values and removes all combo choices. A following setValue
     * therefore starts from empty models instead of appending a second copy of each choice. The
     * stored row, entry and message strings stay as they are.
     */
    public void clear() {
        panel.setStripAttachment(NONE_STRIP_ATTACHMENT);
        panel.intelligentFileTypeCheckBox.setSelected(false);
        panel.sendWarningCheckBox.setSelected(false);
        panel.stripAllExceptAllowedTextField.setText("");
        panel.stripOnlyDisallowedTextField.setText("");
        panel.sendInformationAlertComboBoxModel.removeAllElements();
        panel.actionStripAttachmentComboBoxModel.removeAllElements();
    }

    /**
     * Writes every control into the row stored by setValue, using the id set for the current mode.
     * Strip choice becomes 0 to 3. Each check box becomes 1 when ticked and 0 when clear. Each
     * combo box writes its selected index, which is -1 when its model is empty. Subject and
     * message go out as currently held, whether loaded by setValue or changed in the dialog.
     */
    void fillValue(Row row, MIBTableEntry tableEntry) {

        if (mode == MAILBOX) {
            fillIntegerNode(MAILBOXES_STRIP_ATTACHMENTS_ID,
                            panel.getStripAttachment());
            // setValue reads back only an exact 1 as ticked, which matches the 1 written here.
            fillIntegerNode(MAILBOXES_INTELLIGENNT_FILE_TYPE_ID,
                            panel.intelligentFileTypeCheckBox.isSelected() ?
                            1 /*On*/ : 0 /*Off*/);
            fillIntegerNode(MAILBOXES_SEND_WARNING_MESSAGE_ID,
                            panel.sendWarningCheckBox.isSelected() ?
                            1 /*On*/ : 0 /*Off*/);
            fillTextNode(MAILBOXES_ALLOWED_ATTACHMETS_ID,
                         panel.stripAllExceptAllowedTextField.getText());
            fillTextNode(MAILBOXES_DISALLOWED_ATTACHMETS_ID,
                         panel.stripOnlyDisallowedTextField.getText());
            // The combo index is passed to choiceAt, which looks it up in the same restriction
            // whose choices setValue added in enumeration order.
            fillIntegerNode(MAILBOXES_ACTION_STRIPPED_ATTACHMENTS_ID,
                            panel.actionStripAttachmentComboBox.getSelectedIndex());
            fillIntegerNode(MAILBOXES_NOTIFY_ADMINISTRATOR_ID,
                            panel.sendInformationAlertComboBox.getSelectedIndex());
            fillTextNode(MAILBOXES_INFORMATION_SUBJECT_ID, subjectValue);
            fillTextNode(MAILBOXES_INFORMATION_MESSAGE_ID, messageValue);
        } else {
            fillIntegerNode(PUBLIC_FOLDERS_STRIP_ATTACHMENTS_ID,
                            panel.getStripAttachment());
            fillIntegerNode(PUBLIC_FOLDERS_INTELLIGENNT_FILE_TYPE_ID,
                            panel.intelligentFileTypeCheckBox.isSelected() ?
                            1 /*On*/ : 0 /*Off*/);
            fillIntegerNode(PUBLIC_FOLDERS_SEND_WARNING_MESSAGE_ID,
                            panel.sendWarningCheckBox.isSelected() ?
                            1 /*On*/ : 0 /*Off*/);
            fillTextNode(PUBLIC_FOLDERS_ALLOWED_ATTACHMETS_ID,
                         panel.stripAllExceptAllowedTextField.getText());
            fillTextNode(PUBLIC_FOLDERS_DISALLOWED_ATTACHMETS_ID,
                         panel.stripOnlyDisallowedTextField.getText());
            fillIntegerNode(PUBLIC_FOLDERS_ACTION_STRIPPED_ATTACHMENTS_ID,
                            panel.actionStripAttachmentComboBox.getSelectedIndex());
            fillIntegerNode(PUBLIC_FOLDERS_NOTIFY_ADMINISTRATOR_ID,
                            panel.sendInformationAlertComboBox.getSelectedIndex());
            fillTextNode(PUBLIC_FOLDER_INFORMATION_SUBJECT_ID, subjectValue);
            fillTextNode(PUBLIC_FOLDER_INFORMATION_MESSAGE_ID, messageValue);
        }
    }

    /**
     * Puts node defaults back into the controls for the current mode. The list fields, strip
     * choice and check boxes always change. Each combo box changes only when its node, restriction
     * and default all exist and a choice equals that default. The subject and message strings are
     * not touched here.
     */
    void restoreDefaults() {
        int             index;

        // The default is located through the node's restriction so the combo index can be found by
        // position.
        index = tableEntry.indexOf(mode == MAILBOX ?
                                   MAILBOXES_ACTION_STRIPPED_ATTACHMENTS_ID :
                                   PUBLIC_FOLDERS_ACTION_STRIPPED_ATTACHMENTS_ID, getMibVersion());
        if (index >= 0) {
            MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());
            Enumeration enm;
            int i = 0;
            PolicyChoice restriction = (PolicyChoice)node.getRestriction();
            SnmpVar defVar = node.getDefVal();

            if ((restriction != null) && (defVar != null)) {
                // The counter i advances with every choice, so it stays equal to the combo index
                // that setValue gave the same choice. The loop has no break, so if several choices
                // equal the default, the last one wins.
                for (enm = restriction.choices(); enm.hasMoreElements(); i++) {
                    if (defVar.equals(enm.nextElement())) {
                        panel.actionStripAttachmentComboBox.setSelectedIndex(i);
                    }
                }
            }
        }
        // Same lookup as above, applied to the administrator alert combo box.
        index = tableEntry.indexOf(mode == MAILBOX ?
                                   MAILBOXES_NOTIFY_ADMINISTRATOR_ID :
                                   PUBLIC_FOLDERS_NOTIFY_ADMINISTRATOR_ID,
                                   getMibVersion());
        if (index >= 0) {
            MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());
            Enumeration enm;
            int i = 0;
            PolicyChoice restriction = (PolicyChoice)node.getRestriction();
            SnmpVar defVar = node.getDefVal();

            if ((restriction != null) && (defVar != null)) {
                for (enm = restriction.choices(); enm.hasMoreElements(); i++) {
                    if (defVar.equals(enm.nextElement())) {
                        panel.sendInformationAlertComboBox.setSelectedIndex(i);
                    }
                }
            }
        }
        // A missing id or a null default makes getDefaultTextValue return null, which is passed
        // straight to setText.
        panel.stripAllExceptAllowedTextField.setText(
                getDefaultTextValue(
                mode == MAILBOX ?
                MAILBOXES_ALLOWED_ATTACHMETS_ID :
                PUBLIC_FOLDERS_ALLOWED_ATTACHMETS_ID));
        // Moving the caret to 0 shows the start of a long list after setText instead of its end.
        panel.stripAllExceptAllowedTextField.getCaret().setDot(0);
        panel.stripOnlyDisallowedTextField.setText(
                getDefaultTextValue(mode == MAILBOX ?
                                    MAILBOXES_DISALLOWED_ATTACHMETS_ID :
                                    PUBLIC_FOLDERS_DISALLOWED_ATTACHMETS_ID));
        panel.stripOnlyDisallowedTextField.getCaret().setDot(0);

        SnmpInt snmpInt;
        // A missing default, or one whose integer cannot be read, falls back to do-not-strip.
        snmpInt = getDefaultIntValue(mode == MAILBOX ?
                                     MAILBOXES_STRIP_ATTACHMENTS_ID :
                                     PUBLIC_FOLDERS_STRIP_ATTACHMENTS_ID);
        if (snmpInt != null) {
            try {
                panel.setStripAttachment(snmpInt.getIntValue());
            } catch (FNumberFormatException ex) {
                panel.setStripAttachment(NONE_STRIP_ATTACHMENT);
            }
        } else {
            panel.setStripAttachment(NONE_STRIP_ATTACHMENT);
        }
        // Here the fallback for a missing or unreadable default is ticked, unlike the strip
        // choice. Any nonzero default, for example 2, also ticks the box.
        snmpInt = getDefaultIntValue(mode == MAILBOX ?
                                     MAILBOXES_INTELLIGENNT_FILE_TYPE_ID :
                                     PUBLIC_FOLDERS_INTELLIGENNT_FILE_TYPE_ID);
        if (snmpInt != null) {
            try {
                panel.intelligentFileTypeCheckBox.setSelected(snmpInt.
                        getIntValue() != 0);
            } catch (FNumberFormatException ex) {
                panel.intelligentFileTypeCheckBox.setSelected(true);
            }
        } else {
            panel.intelligentFileTypeCheckBox.setSelected(true);
        }
        // Same rule as the file type box: a nonzero default ticks it, and a missing or unreadable
        // default also ticks it.
        snmpInt =  getDefaultIntValue(mode == MAILBOX ?
                               MAILBOXES_SEND_WARNING_MESSAGE_ID :
                               PUBLIC_FOLDERS_SEND_WARNING_MESSAGE_ID);
        if (snmpInt != null) {
            try {
                panel.sendWarningCheckBox.setSelected(snmpInt.getIntValue() != 0);
            } catch (FNumberFormatException ex) {
                panel.sendWarningCheckBox.setSelected(true);
            }
        } else {
            panel.sendWarningCheckBox.setSelected(true);
        }
    }

    /**
     * Stores row and entry for all later calls, then loads the controls for the current mode. Each
     * combo box gets every restriction choice appended and selects the one equal to the row value,
     * or to the node default when the row field is null. DefaultComboBoxModel selects the first
     * element added to an empty model, so with no match the first choice stays selected.
     */
    void setValue(Row row, MIBTableEntry tableEntry) {
        this.row = row;
        this.tableEntry = tableEntry;

        int             index;

        if (mode == MAILBOX) {
            index = tableEntry.indexOf(MAILBOXES_ACTION_STRIPPED_ATTACHMENTS_ID, getMibVersion());
            if (index >= 0) {
                MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());
                Enumeration enm;
                SnmpVar item;
                SnmpVar value;
                int i = 0;
                PolicyChoice restriction = (PolicyChoice)node.getRestriction();

                // The row field is read at the same index used to fetch the node from the entry.
                value = row.fieldAt(index);
                if (value == null) {
                    value = node.getDefVal();
                }
                // A node without a restriction adds nothing. That leaves the combo box empty, and
                // fillValue then writes its selected index of -1.
                if (restriction != null) {
                    for (enm = restriction.choices(); enm.hasMoreElements(); i++) {
                        item = (SnmpVar)enm.nextElement();
                        panel.actionStripAttachmentComboBoxModel.addElement(item);
                        if ((value != null) && value.equals(item)) {
                            panel.actionStripAttachmentComboBox.setSelectedIndex(i);
                        }
                    }
                }
            }
            // Same steps for the administrator alert combo box.
            index = tableEntry.indexOf(MAILBOXES_NOTIFY_ADMINISTRATOR_ID, getMibVersion());
            if (index >= 0) {
                MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());
                Enumeration enm;
                SnmpVar item;
                SnmpVar value;
                int i = 0;
                PolicyChoice restriction = (PolicyChoice)node.getRestriction();

                value = row.fieldAt(index);
                if (value == null) {
                    value = node.getDefVal();
                }
                if (restriction != null) {
                    for (enm = restriction.choices(); enm.hasMoreElements(); i++) {
                        item = (SnmpVar)enm.nextElement();
                        panel.sendInformationAlertComboBoxModel.addElement(item);
                        if ((value != null) && value.equals(item)) {
                            panel.sendInformationAlertComboBox.setSelectedIndex(i);
                        }
                    }
                }
            }

            // getTextValue returns null when the entry lacks the id or the row field is empty.
            panel.stripAllExceptAllowedTextField.setText(getTextValue(
                    MAILBOXES_ALLOWED_ATTACHMETS_ID));
            panel.stripOnlyDisallowedTextField.setText(getTextValue(
                    MAILBOXES_DISALLOWED_ATTACHMETS_ID));

            SnmpInt snmpInt;
            // An unreadable integer is ignored, and a value outside 0 to 3 selects nothing new, so
            // the radio selection stays as before.
            snmpInt = getIntValue(MAILBOXES_STRIP_ATTACHMENTS_ID);
            if (snmpInt != null) {
                try {
                    panel.setStripAttachment(snmpInt.getIntValue());
                } catch (FNumberFormatException ex) {
                }
            }
            // Only an exact 1 ticks the box. A 0 clears it and so does any other number, for
            // example 2, whereas restoreDefaults ticks for any nonzero default.
            snmpInt = getIntValue(MAILBOXES_INTELLIGENNT_FILE_TYPE_ID);
            if (snmpInt != null) {
                try {
                    panel.intelligentFileTypeCheckBox.setSelected(
                            snmpInt.getIntValue() == 1 /*On*/);
                } catch (FNumberFormatException ex) {
                }
            }
            // A null field leaves the warning box as clear or an earlier call set it.
            snmpInt = getIntValue(MAILBOXES_SEND_WARNING_MESSAGE_ID);
            if (snmpInt != null) {
                try {
                    panel.sendWarningCheckBox.setSelected(snmpInt.getIntValue() == 1 /*On*/);
                } catch (FNumberFormatException ex) {
                }
            }
            // Current and default subject and message are only held here; they reach the dialog
            // when the edit button is pressed.
            subjectValue = getTextValue(MAILBOXES_INFORMATION_SUBJECT_ID);
            messageValue = getTextValue(MAILBOXES_INFORMATION_MESSAGE_ID);
            subjectDefaultValue = getDefaultTextValue(MAILBOXES_INFORMATION_SUBJECT_ID);
            messageDefaultValue = getDefaultTextValue(MAILBOXES_INFORMATION_MESSAGE_ID);
        } else {
            // Repeats the mailbox steps using the public-folder ids.
            index = tableEntry.indexOf(PUBLIC_FOLDERS_ACTION_STRIPPED_ATTACHMENTS_ID, getMibVersion());
            if (index >= 0) {
                MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());
                Enumeration enm;
                SnmpVar item;
                SnmpVar value;
                PolicyChoice restriction = (PolicyChoice)node.getRestriction();
                int i = 0;

                value = row.fieldAt(index);
                if (value == null) {
                    value = node.getDefVal();
                }
                if (restriction != null) {
                    for (enm = restriction.choices(); enm.hasMoreElements(); i++) {
                        item = (SnmpVar)enm.nextElement();
                        panel.actionStripAttachmentComboBoxModel.addElement(item);
                        if ((value != null) && value.equals(item)) {
                            panel.actionStripAttachmentComboBox.setSelectedIndex(i);
                        }
                    }
                }
            }
            index = tableEntry.indexOf(PUBLIC_FOLDERS_NOTIFY_ADMINISTRATOR_ID,
                    getMibVersion());
            if (index >= 0) {
                MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());
                Enumeration enm;
                SnmpVar item;
                SnmpVar value;
                int i = 0;
                PolicyChoice restriction = (PolicyChoice)node.getRestriction();

                value = row.fieldAt(index);
                if (value == null) {
                    value = node.getDefVal();
                }
                if (restriction != null) {
                    for (enm = restriction.choices(); enm.hasMoreElements(); i++) {
                        item = (SnmpVar)enm.nextElement();
                        panel.sendInformationAlertComboBoxModel.addElement(item);
                        if ((value != null) && value.equals(item)) {
                            panel.sendInformationAlertComboBox.setSelectedIndex(i);
                        }
                    }
                }
            }
            panel.stripAllExceptAllowedTextField.setText(getTextValue(
                    PUBLIC_FOLDERS_ALLOWED_ATTACHMETS_ID));
            panel.stripOnlyDisallowedTextField.setText(getTextValue(
                    PUBLIC_FOLDERS_DISALLOWED_ATTACHMETS_ID));

            SnmpInt snmpInt;
            snmpInt = getIntValue(PUBLIC_FOLDERS_STRIP_ATTACHMENTS_ID);
            if (snmpInt != null) {
                try {
                    panel.setStripAttachment(snmpInt.getIntValue());
                } catch (FNumberFormatException ex) {
                }
            }
            snmpInt = getIntValue(PUBLIC_FOLDERS_INTELLIGENNT_FILE_TYPE_ID);
            if (snmpInt != null) {
                try {
                    panel.intelligentFileTypeCheckBox.setSelected(
                            snmpInt.getIntValue() == 1 /*On*/);
                } catch (FNumberFormatException ex) {
                }
            }
            snmpInt = getIntValue(PUBLIC_FOLDERS_SEND_WARNING_MESSAGE_ID);
            if (snmpInt != null) {
                try {
                    panel.sendWarningCheckBox.setSelected(
                            snmpInt.getIntValue() == 1 /*On*/);
                } catch (FNumberFormatException ex) {
                }
            }
            subjectValue = getTextValue(PUBLIC_FOLDER_INFORMATION_SUBJECT_ID);
            messageValue = getTextValue(PUBLIC_FOLDER_INFORMATION_MESSAGE_ID);
            subjectDefaultValue = getDefaultTextValue(PUBLIC_FOLDER_INFORMATION_SUBJECT_ID);
            messageDefaultValue = getDefaultTextValue(PUBLIC_FOLDER_INFORMATION_MESSAGE_ID);
        }
    }

    /**
     * Builds an SnmpVar for the node with the given id and stores it in the row at that node's
     * index; an id missing from the entry writes nothing. With a restriction, newValue goes to
     * choiceAt as given, and a found choice supplies both its value and its visible value. If
     * choiceAt yields null, the number is passed as text with the restriction. Without a
     * restriction, 3 is stored as the text "3".
     */
    private void fillIntegerNode(long id, int newValue) {
        SnmpVar         value;
        int             index;

        index = tableEntry.indexOf(id, getMibVersion());
        if (index >= 0) {
            MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());
            PolicyChoice restriction = (PolicyChoice)node.getRestriction();
            SnmpVar item;

            if (restriction != null) {
                item = restriction.choiceAt(newValue);
                if (item != null) {
                    value = SnmpVar.createSnmpVar(node, item.getValue(),
                            restriction, item.getVisibleValue());
                } else {
                    value = SnmpVar.createSnmpVar(node, String.valueOf(newValue), restriction);
                }
            } else {
                value = SnmpVar.createSnmpVar(node, String.valueOf(newValue));
            }
            row.setFieldAt(value, index);
        }
    }

    /**
     * Makes a text SnmpVar from newValue for the node and stores it at the node's index. Ids the
     * entry lacks are skipped.
     */
    private void fillTextNode(long id, String newValue) {
        int             index;

        index = tableEntry.indexOf(id, getMibVersion());
        if (index >= 0) {
            SnmpVar value = SnmpVar.createSnmpVar( (MIBLeaf)tableEntry.getChildAt(index, getMibVersion()), newValue);

            row.setFieldAt(value, index);
        }
    }

    /**
     * Returns the row's current field cast to SnmpInt, or null when the id is missing or the field
     * is empty. Callers treat null as no stored value and leave the control alone.
     */
    private SnmpInt getIntValue(long id) {
        int             index;
        SnmpVar         value;

        index = tableEntry.indexOf(id, getMibVersion());
        if (index >= 0) {
            value = row.fieldAt(index);
            if (value != null) {
                return (SnmpInt)value;
            }
        }

        return null;
    }

    /**
     * Returns the node's declared default as SnmpInt, or null when the id is absent. The default
     * itself may also be null, and callers check for that.
     */
    private SnmpInt getDefaultIntValue(long id) {
        int             index;

        index = tableEntry.indexOf(id, getMibVersion());
        if (index >= 0) {
            MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());

            return (SnmpInt)node.getDefVal();
        }

        return null;
    }

    /**
     * Returns the text of the row field, or null when the id is missing or the field is empty.
     */
    private String getTextValue(long id) {
        int             nameIndex;
        SnmpVar         name;

        nameIndex = tableEntry.indexOf(id, getMibVersion());
        if (nameIndex >= 0) {
            name = row.fieldAt(nameIndex);
            if (name != null) {
                return (name.getValue());
            }
        }

        return null;
    }

    /**
     * Same lookup as getTextValue, but reads the node default instead of the row.
     */
    private String getDefaultTextValue(long id) {
        int             nameIndex;
        SnmpVar         name;

        nameIndex = tableEntry.indexOf(id, getMibVersion());
        if (nameIndex >= 0) {
            MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(nameIndex, getMibVersion());
            name = node.getDefVal();
            if (name != null) {
                return (name.getValue());
            }
        }

        return null;
    }
    /**
     * Reuses the wizard's shared edit dialog. clear drops text left from an earlier use, setValue
     * loads the current and default subject and message, and the help ids follow the mode. After
     * show returns, the strings are copied back only when isOk is true, so cancelling keeps the
     * old values. They reach the row only at the next fillValue.
     */
    private void editWarning() {
        EditMessageDialog dlg = schedulingWizard.getEditMessageDialog();

        dlg.setTitle(ResourceUtils.getResourceString("editInformationalMessageTitle"));
        dlg.clear();
        dlg.setValue(subjectValue, messageValue, subjectDefaultValue, messageDefaultValue);
        if (mode == MAILBOX) {
            dlg.setHelpArray(helpEditMailboxArray);
        } else {
            dlg.setHelpArray(helpEditPublicFolderArray);
        }
        dlg.show();
        if (dlg.isOk()) {
            subjectValue = dlg.getSubjectValue();
            messageValue = dlg.getMessageValue();
        }
    }

    /**
     * Accepts any text without a slash. For example, "exe;bat" passes, "a/b" fails, and empty text
     * passes.
     */
    private boolean isCorrectExtension(String txt) {
        return(! txt.contains("/"));
    }


    /**
     * Runs the same checks as next without showing a message and is true only when both list
     * fields pass.
     */
    public boolean canNextWithoutWarning() {
        return isCorrectExtension(panel.stripOnlyDisallowedTextField.getText()) && isCorrectExtension(panel.stripAllExceptAllowedTextField.getText());
    }

    /**
     * Checks the allowed list first and returns false at the first failure, so at most one error
     * message is shown per call.
     */
    public boolean next() {
        if (!isCorrectExtension(panel.stripAllExceptAllowedTextField.getText())) {
            schedulingWizard.getGUIManager()
                    .showErrorMessage(ResourceUtils.getResourceString("exceptTextFieldIsIncorrect"));
            return false;
        }
        if (!isCorrectExtension(panel.stripOnlyDisallowedTextField.getText())) {
            schedulingWizard.getGUIManager().showErrorMessage(
                    ResourceUtils.getResourceString("disallowedTextFieldIsIncorrect"));
            return false;
        }
        return true;
    }

    public boolean isHelp() {
        return true;
    }

    /**
     * Fills the shared help dialog with the mode's title, read through SchedulingWizard resources,
     * and the mode's full help id array before showing it.
     */
    public void help() {
        HelpDialog dlg = schedulingWizard.getHelpDialog();

        if (mode == MAILBOX) {
            dlg.setHelp(ResourceUtils.getResourceString(
                    SchedulingWizard.class, "mailboxesStrippingAttachmentsTitle"),
                    StrippingAttachmentsPage.helpMailboxArray);
        } else {
            dlg.setHelp(ResourceUtils.getResourceString(
                    SchedulingWizard.class, "publicFoldersStrippingAttachmentsTitle"),
                    StrippingAttachmentsPage.helpPublicFolderArray);
        }
        dlg.show();
    }
}
