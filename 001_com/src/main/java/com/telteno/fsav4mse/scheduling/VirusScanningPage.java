/*
 * Edits the virus-scanning settings held in one row of an SNMP MIB table, using the mailbox node
 * IDs when mode is MAILBOX and the public-folder IDs for any other mode. setValue must run first:
 * it stores the row and table entry in fields, and every later lookup reads those fields. setValue
 * then copies each field into a widget, using the node's MIB default where the row holds no action
 * value. fillValue writes the widgets back into the same row, and restoreDefaults resets the
 * widgets from the MIB defaults alone. The warning subject and message live in fields rather than
 * widgets; editWarning changes them through a dialog and fillValue stores them.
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
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.UiResourceUtils;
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
import javax.swing.JCheckBox;

import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_NORTHEAST;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_NORTHWEST;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_BOTH;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_HORIZONTAL;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_NONE;

final class VirusScanningPage extends ShedulingWizardPage {
    /**
     * Mode values given to the constructor. Every branch tests only mode == MAILBOX, so 2 or any
     * other value selects the public-folder node IDs.
     */
    public static final int MAILBOX = 1;
    public static final int PUBLIC_FOLDERS = 2;

    // Scan files constants
    public static final int NONE_EXPORTED = 0;
    public static final int ALL_FILES = 1;
    public static final int ALL_FILES_WITH_EXCLUDED = 2;
    public static final int ALL_FILES_EXCEPT_EXCLUDED = 3;

    /**
     * Node IDs in the mailbox table entry. Each is resolved with tableEntry.indexOf together with
     * the page's MIB version, and an index below zero makes every helper skip that node.
     */
    public static final long MAILBOXES_ATTACHMENTS_TO_SCAN_ID = 110L;
    public static final long MAILBOXES_INCLUDED_EXTENSIONS_ID = 111L;
    public static final long MAILBOXES_EXCLUDED_EXTENSIONS_ID = 112L;
    public static final long MAILBOXES_ACTION_ON_INFECTED_ATTACHMENTS_ID = 114L;
    public static final long MAILBOXES_SEND_WARNING_MESSAGE_ID = 115L;
    public static final long MAILBOXES_SAVE_INFECTED_ATTACHMENTS_ID = 118L;
    public static final long MAILBOXES_SCAN_MESSAGE_BODY_ID = 119L;
    public static final long MAILBOXES_SCAN_OLE_OBJECT_ID = 120L;
    public static final long MAILBOXES_INTELLIGENNT_FILE_TYPE_ID = 131L;
    public static final long MAILBOXES_INFORMATION_SUBJECT_ID = 116L;
    public static final long MAILBOXES_INFORMATION_MESSAGE_ID = 117L;
    /**
     * IDs whose help texts showHelp passes to the help dialog in mailbox mode, listed in the order
     * given to the dialog.
     */
    long[] helpMailboxArray = {
        MAILBOXES_ATTACHMENTS_TO_SCAN_ID,
        MAILBOXES_INCLUDED_EXTENSIONS_ID,
        MAILBOXES_EXCLUDED_EXTENSIONS_ID,
        MAILBOXES_ACTION_ON_INFECTED_ATTACHMENTS_ID,
        MAILBOXES_SEND_WARNING_MESSAGE_ID,
        MAILBOXES_SAVE_INFECTED_ATTACHMENTS_ID,
        MAILBOXES_SCAN_MESSAGE_BODY_ID,
        MAILBOXES_SCAN_OLE_OBJECT_ID,
        MAILBOXES_INTELLIGENNT_FILE_TYPE_ID,
        MAILBOXES_INFORMATION_SUBJECT_ID,
        MAILBOXES_INFORMATION_MESSAGE_ID
    };
    
    /**
     * Only the subject and message IDs, passed to the edit-message dialog in mailbox mode because
     * that dialog edits just those two values.
     */
    long[] helpEditMailboxArray = {
        MAILBOXES_INFORMATION_SUBJECT_ID,
        MAILBOXES_INFORMATION_MESSAGE_ID
    };

    
    /**
     * Public-folder IDs, each 100 above its mailbox counterpart, for example 114 becomes 214 and
     * 131 becomes 231.
     */
    public static final long PUBLIC_FOLDER_ATTACHMENTS_TO_SCAN_ID = 210L;
    public static final long PUBLIC_FOLDER_INCLUDED_EXTENSIONS_ID = 211L;
    public static final long PUBLIC_FOLDER_EXCLUDED_EXTENSIONS_ID = 212L;
    public static final long PUBLIC_FOLDER_ACTION_ON_INFECTED_ATTACHMENTS_ID = 214L;
    public static final long PUBLIC_FOLDER_SEND_WARNING_MESSAGE_ID = 215L;
    public static final long PUBLIC_FOLDER_SAVE_INFECTED_ATTACHMENTS_ID = 218L;
    public static final long PUBLIC_FOLDER_SCAN_MESSAGE_BODY_ID = 219L;
    public static final long PUBLIC_FOLDER_SCAN_OLE_OBJECT_ID = 220L;
    public static final long PUBLIC_FOLDER_INTELLIGENNT_FILE_TYPE_ID = 231L;
    public static final long PUBLIC_FOLDER_INFORMATION_SUBJECT_ID = 216L;
    public static final long PUBLIC_FOLDER_INFORMATION_MESSAGE_ID = 217L;
    /**
     * Public-folder counterpart of helpMailboxArray, used by showHelp when mode is not MAILBOX.
     */
    long[] helpPublicFolderArray = {
        PUBLIC_FOLDER_ATTACHMENTS_TO_SCAN_ID,
        PUBLIC_FOLDER_INCLUDED_EXTENSIONS_ID,
        PUBLIC_FOLDER_EXCLUDED_EXTENSIONS_ID,
        PUBLIC_FOLDER_ACTION_ON_INFECTED_ATTACHMENTS_ID,
        PUBLIC_FOLDER_SEND_WARNING_MESSAGE_ID,
        PUBLIC_FOLDER_SAVE_INFECTED_ATTACHMENTS_ID,
        PUBLIC_FOLDER_SCAN_MESSAGE_BODY_ID,
        PUBLIC_FOLDER_SCAN_OLE_OBJECT_ID,
        PUBLIC_FOLDER_INTELLIGENNT_FILE_TYPE_ID,
        PUBLIC_FOLDER_INFORMATION_SUBJECT_ID,
        PUBLIC_FOLDER_INFORMATION_MESSAGE_ID
    };
    
    long[] helpEditPublicFolderArray = {
        PUBLIC_FOLDER_INFORMATION_SUBJECT_ID,
        PUBLIC_FOLDER_INFORMATION_MESSAGE_ID
    };
    
    /**
     * Set only by setValue and null until then. The lookup and fill helpers, as well as
     * restoreDefaults, dereference tableEntry, so they need setValue to have run.
     */
    private Row row;
    private MIBTableEntry tableEntry;
    private final VirusScanningPanel panel;
    private final int mode;
    /**
     * Current warning subject and message. setValue reads them from the row, editWarning replaces
     * them when the dialog ends with OK, and fillValue writes them back. Either may be null when
     * the row has no value.
     */
    private String subjectValue;
    private String messageValue;
    /**
     * MIB defaults for the subject and message, read in setValue and passed to the edit dialog
     * alongside the current values.
     */
    private String subjectDefaultValue;
    private String messageDefaultValue;
    private final SchedulingWizard schedulingWizard;
    
    
    VirusScanningPage(SchedulingWizard schedulingWizard, String title, int mode) {
        super(title);
        
        this.schedulingWizard = schedulingWizard;
        this.mode = mode;
        
        // The panel is built before createUI so that a non-null panel is added. The mode is passed
        // on because the send-warning label depends on it.
        panel = new VirusScanningPanel(mode);
        createUI();
        
        if (mode == MAILBOX) {
            panel.setHelp(ResourceUtils.getResourceString("mailboxesVirusScanningHelp")); //NOI18N
        } else {
            panel.setHelp(ResourceUtils.getResourceString("publicFoldersVirusScanningHelp")); //NOI18N
        }
    }
    
    /**
     * Places the whole panel in the center area of the page, so it takes whatever space the page
     * gives it.
     */
    private void createUI() {
        add(panel, BorderLayout.CENTER);
    }
    
    /**
     * Form holding all the widgets. A titled group box stacks the four scan options with their
     * extension fields, then the action combo and the remaining check boxes in rows 0 to 12. Each
     * radio button's listener enables only the text field that its option uses.
     */
    final class VirusScanningPanel extends SchedulingWizardPanel {
        /**
         * Groups the four radio buttons so that selecting one deselects the others.
         */
        final FButtonGroup scanGroup = new FButtonGroup(); 
        final FRadioButton notScanRadioButton = new FRadioButton(ResourceUtils.getResourceString("notScanRadioButton")); //NOI18N
        final FRadioButton scanAllRadioButton = new FRadioButton(ResourceUtils.getResourceString("scanAllRadioButton")); //NOI18N
        final FRadioButton scanAllExtRadioButton  = new FRadioButton(ResourceUtils.getResourceString("scanAllExtRadioButton")); //NOI18N
        final FRadioButton scanAllExceptRadioButton = new FRadioButton(ResourceUtils.getResourceString("scanAllExceptRadioButton")); //NOI18N
        final FTextField scanAllExtTextField = new FTextField();
        final FTextField scanAllExceptTextField = new FTextField();
        final FCheckBox intelligentFileTypeCheckBox = new FCheckBox(ResourceUtils.getResourceString("intelligentFileTypeCheckBox")); //NOI18N
        final FCheckBox infectedAttachmetsCheckBox = new FCheckBox();
        /**
         * Assigned in the constructor instead of inline because its label text depends on the
         * mode.
         */
        final FCheckBox sendVirusCheckBox;
        final FCheckBox scanMessageCheckBox = new FCheckBox(ResourceUtils.getResourceString("scanMessageCheckBox")); //NOI18N
        final JCheckBox scanOleCheckBox = new FCheckBox(ResourceUtils.getResourceString("scanOLECheckBox")); //NOI18N
        /**
         * Filled by setValue with the choices of the action-on-infected-attachments node.
         * fillValue stores the selected position, not the item itself.
         */
        final DefaultComboBoxModel disinfectAttachmentComboBoxModel = new DefaultComboBoxModel();
        final FComboBox disinfectAttachmentComboBox = new FComboBox(disinfectAttachmentComboBoxModel);
        final FButton editWarningButton = new FButton(ResourceUtils.getResourceString("editWarningButton")); //NOI18N
        
        VirusScanningPanel(int mode) {
            super(true);
            
            // The same resource pattern is formatted with the "owner" string in mailbox mode and
            // the "originator" string otherwise.
            if (mode == MAILBOX){
                sendVirusCheckBox = new FCheckBox(ResourceUtils.getResourceString("sendVirusCheckBox", new Object[] {ResourceUtils.getResourceString("owner")})); //NOI18N
            }
            else {
                sendVirusCheckBox = new FCheckBox(ResourceUtils.getResourceString("sendVirusCheckBox", new Object[] {ResourceUtils.getResourceString("originator")})); //NOI18N
            }
            
            editWarningButton.setMnemonic(ResourceUtils.getMnemonicFromResources("editWarningButtonMnemonic")); //NOI18N
            intelligentFileTypeCheckBox.setMnemonic(ResourceUtils.getMnemonicFromResources("intelligentFileTypeCheckBoxMnemonic")); //NOI18N
            // Unlike the other check boxes, whose text is set when the field is created, this one
            // gets both its text and its mnemonic from a single resource key.
            UiResourceUtils.setTextAndMnemonicFromResources(infectedAttachmetsCheckBox, "infectedAttachmetsCheckBox"); // NOI18N
            scanMessageCheckBox.setMnemonic(ResourceUtils.getMnemonicFromResources("scanMessageCheckBoxMnemonic")); //NOI18N
            scanOleCheckBox.setMnemonic(ResourceUtils.getMnemonicFromResources("scanOLECheckBoxMnemonic")); //NOI18N
            sendVirusCheckBox.setMnemonic(ResourceUtils.getMnemonicFromResources("sendVirusCheckBoxMnemonic")); //NOI18N
            notScanRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("notScanRadioButtonMnemonic")); //NOI18N
            scanAllRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("scanAllRadioButtonMnemonic")); //NOI18N
            scanAllExtRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("scanAllExtRadioButtonMnemonic")); //NOI18N
            scanAllExceptRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("scanAllExceptRadioButtonMnemonic")); //NOI18N
            
            scanGroup.add(notScanRadioButton);
            scanGroup.add(scanAllRadioButton);
            scanGroup.add(scanAllExtRadioButton);
            scanGroup.add(scanAllExceptRadioButton);
            // The initial choice, the extension list, matches ALL_FILES_WITH_EXCLUDED. It is made
            // before addListeners runs, so no item listener reacts to it.
            scanGroup.setSelected(scanAllExtRadioButton.getModel(), true);
            
            // Scan panel
            FPanel scanPanel = new FPanel();
            scanPanel.setLayout(new FGridBagLayout());
            scanPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("filesToScanTitle"), 0)); //NOI18N
            // The group box spans two columns of the control panel and has weight 1.0 in both
            // directions, so it takes up extra space when the page grows.
            controlPanel.add(scanPanel, FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 
                1.0, 1.0, GB_NORTHWEST, GB_BOTH, 0, 5, 0, 0));
            
            // Fixes the preferred width of both extension fields at 200 pixels while keeping their
            // natural height.
            scanAllExtTextField.setPreferredSize(new Dimension(200, scanAllExtTextField.getPreferredSize().height));
            scanAllExceptTextField.setPreferredSize(new Dimension(200, scanAllExceptTextField.getPreferredSize().height));
            
            // Rows 0 to 5 alternate so that each extension field sits directly below the radio
            // button that enables it.
            scanPanel.add(notScanRadioButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 
                0.0, 0.0, GB_NORTHWEST, GB_NONE, 0, 20, 0, 0));
            scanPanel.add(scanAllRadioButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 
                0.0, 0.0, GB_NORTHWEST, GB_NONE, 0, 20, 0, 0));
            scanPanel.add(scanAllExtRadioButton, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 
                0.0, 0.0, GB_NORTHWEST, GB_NONE, 0, 20, 0, 0));
            scanPanel.add(scanAllExtTextField, FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 
                1.0, 0.0, GB_NORTHWEST, GB_NONE, 3, 40, 0, 0));
            scanPanel.add(scanAllExceptRadioButton, FGridBagLayout.getSharedConstraints(0, 4, 1, 1, 
                0.0, 0.0, GB_NORTHWEST, GB_NONE, 0, 20, 0, 0));
            scanPanel.add(scanAllExceptTextField, FGridBagLayout.getSharedConstraints(0, 5, 1, 1, 
                1.0, 0.0, GB_NORTHWEST, GB_NONE, 3, 40, 0, 0));
            scanPanel.add(intelligentFileTypeCheckBox, 
                FGridBagLayout.getSharedConstraints(0, 6, 1, 1, 
                1.0, 0.0, GB_NORTHWEST, GB_HORIZONTAL, 3, 20, 0, 0));
            
            FPanel disinfectPanel = new FPanel();
            disinfectPanel.setLayout(new FGridBagLayout());
            FLabel infectedLabel = new FLabel(ResourceUtils.getResourceString("infectedLabel")); //NOI18N
            // The label sits in column 0 and the combo in column 1. Only the combo has horizontal
            // weight, so any extra width goes to the combo.
            disinfectPanel.add(infectedLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 
                0.0, 0.0, GB_NORTHWEST, GB_NONE, 7, 0, 0, 3));
            infectedLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("infectedLabelMnemonic")); //NOI18N
            // Linking the label to the combo makes the label's mnemonic move focus to the combo.
            infectedLabel.setLabelFor(disinfectAttachmentComboBox);
            disinfectPanel.add(disinfectAttachmentComboBox, FGridBagLayout.getSharedConstraints(
                1, 0, 1, 1, 1.0, 0.0, GB_NORTHWEST, GB_HORIZONTAL, 5, 4, 0, 0));
            
            // Rows 7 to 12 follow the scan options: the action row, the save check box, the
            // edit-warning button anchored to the right, and then three more check boxes.
            scanPanel.add(disinfectPanel, FGridBagLayout.getSharedConstraints(0, 7, 1, 1, 
                0.0, 0.0, GB_NORTHWEST, GB_BOTH, 7, 4, 0, 0));
            scanPanel.add(infectedAttachmetsCheckBox, FGridBagLayout.getSharedConstraints(0, 8, 1, 1, 
                1.0, 0.0, GB_NORTHWEST, GB_NONE, 3, 4, 0, 0));
            scanPanel.add(editWarningButton, FGridBagLayout.getSharedConstraints(0, 9, 1, 1, 
                1.0, 0.0, GB_NORTHEAST, GB_NONE, 3, 4, 0, 0));
            scanPanel.add(sendVirusCheckBox, FGridBagLayout.getSharedConstraints(0, 10, 1, 1, 
                1.0, 0.0, GB_NORTHWEST, GB_NONE, 3, 4, 0, 0));
            
            scanPanel.add(scanMessageCheckBox, FGridBagLayout.getSharedConstraints(0, 11, 1, 1, 
                1.0, 0.0, GB_NORTHWEST, GB_NONE, 3, 4, 0, 0));
            scanPanel.add(scanOleCheckBox, FGridBagLayout.getSharedConstraints(0, 12, 1, 1, 
                1.0, 0.0, GB_NORTHWEST, GB_NONE, 3, 4, 0, 0));
            
            // Registered last, so none of the setup steps above triggers a listener.
            addListeners();
        }
        
        
        private void addListeners() {
            // Resets the widgets to the MIB defaults. This relies on setValue having already
            // stored the table entry.
            restoreButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    restoreDefaults();
                }
            });
            
            editWarningButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    editWarning();
                }
            });
            
            // These listeners ignore the event state, so each also runs when its button is
            // deselected. The end state holds only because the newly selected button's listener
            // runs after the deselected one. For example, moving from the extension option to the
            // except option first enables the extension field, then the except listener disables
            // it again.
            notScanRadioButton.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    scanAllExceptTextField.setEnabled(false);
                    scanAllExtTextField.setEnabled(false);
                }
            });
            
            scanAllRadioButton.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    scanAllExceptTextField.setEnabled(false);
                    scanAllExtTextField.setEnabled(false);
                }
            });
            
            scanAllExtRadioButton.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    scanAllExceptTextField.setEnabled(false);
                    scanAllExtTextField.setEnabled(true);
                }
            });
            
            scanAllExceptRadioButton.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    scanAllExceptTextField.setEnabled(true);
                    scanAllExtTextField.setEnabled(false); 
                }
            });
        }

        /**
         * Tests the buttons in group order. When neither of the first three is selected the else
         * branch applies, so the result is 3 even if no button is selected at all.
         */
        public int getFilesToScan() {
            int ret;
            
            if (notScanRadioButton.isSelected()) {
                ret = NONE_EXPORTED;
            }
            else if (scanAllRadioButton.isSelected()) {
                ret = ALL_FILES;
            }
            else if (scanAllExtRadioButton.isSelected()) {
                ret = ALL_FILES_WITH_EXCLUDED;
            }
            else {
                ret = ALL_FILES_EXCEPT_EXCLUDED;
            }
            
            return ret;
        }
        
        /**
         * Selecting a button fires the item listeners, which keeps the two text fields enabled to
         * match. A value outside 0 to 3 matches no case and leaves the current selection
         * unchanged.
         */
        public void setFilesToScan(int type) {
            switch (type) {
                case NONE_EXPORTED:
                    notScanRadioButton.setSelected(true);
                    break;
                case ALL_FILES:
                    scanAllRadioButton.setSelected(true);
                    break;
                case ALL_FILES_WITH_EXCLUDED:
                    scanAllExtRadioButton.setSelected(true);
                    break;
                case ALL_FILES_EXCEPT_EXCLUDED:
                    scanAllExceptRadioButton.setSelected(true);
                    break;
            }
        }
    }
    
    /**
     * Resets the page so that it can be refilled. Emptying the combo model matters because
     * setValue only appends choices, so calling setValue twice without clear would list every
     * choice twice.
     */
    public void clear() {
        panel.setFilesToScan(ALL_FILES_WITH_EXCLUDED);
        panel.intelligentFileTypeCheckBox.setSelected(false);
        panel.scanOleCheckBox.setSelected(false);
        panel.scanMessageCheckBox.setSelected(false);
        panel.sendVirusCheckBox.setSelected(false);
        panel.scanOleCheckBox.setSelected(false);
        panel.scanAllExtTextField.setText("");
        panel.scanAllExceptTextField.setText("");
        panel.disinfectAttachmentComboBoxModel.removeAllElements();
    }
    
    /**
     * Writes each widget into the row and table entry stored by setValue; the parameters are not
     * read. Check boxes become 1 or 0, and the combo's selected position becomes a choice index in
     * fillIntegerNode. For example, a checked OLE box writes 1, and a combo at position 2 writes
     * choiceAt(2).
     */
    void fillValue(Row row, MIBTableEntry tableEntry) {
        if (mode == MAILBOX) {
            fillIntegerNode(MAILBOXES_ATTACHMENTS_TO_SCAN_ID, panel.getFilesToScan());
            fillTextNode(MAILBOXES_INCLUDED_EXTENSIONS_ID, panel.scanAllExtTextField.getText());
            fillTextNode(MAILBOXES_EXCLUDED_EXTENSIONS_ID, panel.scanAllExceptTextField.getText());
            fillIntegerNode(MAILBOXES_ACTION_ON_INFECTED_ATTACHMENTS_ID, panel.disinfectAttachmentComboBox.getSelectedIndex());
            fillIntegerNode(MAILBOXES_SEND_WARNING_MESSAGE_ID, panel.sendVirusCheckBox.isSelected() ? 1 : 0);
            fillIntegerNode(MAILBOXES_SAVE_INFECTED_ATTACHMENTS_ID, panel.infectedAttachmetsCheckBox.isSelected() ? 1 : 0);
            fillIntegerNode(MAILBOXES_SCAN_MESSAGE_BODY_ID, panel.scanMessageCheckBox.isSelected() ? 1 : 0);
            fillIntegerNode(MAILBOXES_SCAN_OLE_OBJECT_ID, panel.scanOleCheckBox.isSelected() ? 1 : 0);
            fillIntegerNode(MAILBOXES_INTELLIGENNT_FILE_TYPE_ID, panel.intelligentFileTypeCheckBox.isSelected() ? 1 : 0);
            fillTextNode(MAILBOXES_INFORMATION_SUBJECT_ID, subjectValue);
            fillTextNode(MAILBOXES_INFORMATION_MESSAGE_ID, messageValue);
        }
        else {
            // Same sequence as the mailbox branch, using the public-folder IDs.
            fillIntegerNode(PUBLIC_FOLDER_ATTACHMENTS_TO_SCAN_ID, panel.getFilesToScan());
            fillTextNode(PUBLIC_FOLDER_INCLUDED_EXTENSIONS_ID, panel.scanAllExtTextField.getText());
            fillTextNode(PUBLIC_FOLDER_EXCLUDED_EXTENSIONS_ID, panel.scanAllExceptTextField.getText());
            fillIntegerNode(PUBLIC_FOLDER_ACTION_ON_INFECTED_ATTACHMENTS_ID, panel.disinfectAttachmentComboBox.getSelectedIndex());
            fillIntegerNode(PUBLIC_FOLDER_SEND_WARNING_MESSAGE_ID, panel.sendVirusCheckBox.isSelected() ? 1 : 0);
            fillIntegerNode(PUBLIC_FOLDER_SAVE_INFECTED_ATTACHMENTS_ID, panel.infectedAttachmetsCheckBox.isSelected() ? 1 : 0);
            fillIntegerNode(PUBLIC_FOLDER_SCAN_MESSAGE_BODY_ID, panel.scanMessageCheckBox.isSelected() ? 1 : 0);
            fillIntegerNode(PUBLIC_FOLDER_SCAN_OLE_OBJECT_ID, panel.scanOleCheckBox.isSelected() ? 1 : 0);
            fillIntegerNode(PUBLIC_FOLDER_INTELLIGENNT_FILE_TYPE_ID, panel.intelligentFileTypeCheckBox.isSelected() ? 1 : 0);
            fillTextNode(PUBLIC_FOLDER_INFORMATION_SUBJECT_ID, subjectValue);
            fillTextNode(PUBLIC_FOLDER_INFORMATION_MESSAGE_ID, messageValue);
        }
    }
    
    void restoreDefaults() {
        // Selects the combo entry whose position among the restriction's choices equals the node
        // default. For example, a default that equals the third choice selects index 2. The loop
        // does not stop at a match, and i counts every choice. If the node, its restriction or its
        // default is missing, the combo keeps its current selection.
        int index = tableEntry.indexOf(mode == MAILBOX ? MAILBOXES_ACTION_ON_INFECTED_ATTACHMENTS_ID :
            PUBLIC_FOLDER_ACTION_ON_INFECTED_ATTACHMENTS_ID, getMibVersion());
        if (index >= 0) {
            MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());
            PolicyChoice restriction = (PolicyChoice)node.getRestriction();
            SnmpVar defVar = node.getDefVal();
        
            int i = 0;
            if ((restriction != null) && (defVar != null)) {
                for (Enumeration enumeration = restriction.choices(); enumeration.hasMoreElements(); i++) {
                    if (defVar.equals(enumeration.nextElement())) {
                        panel.disinfectAttachmentComboBox.setSelectedIndex(i);
                    }
                }
            }
        }
        
        // Moving the caret to 0 after setting the text keeps the start of a long extension list
        // visible. A missing default gives null text.
        panel.scanAllExtTextField.setText(getDefaultTextValue(mode == MAILBOX ? 
            MAILBOXES_INCLUDED_EXTENSIONS_ID : PUBLIC_FOLDER_INCLUDED_EXTENSIONS_ID));
        panel.scanAllExtTextField.getCaret().setDot(0);
        
        panel.scanAllExceptTextField.setText(getDefaultTextValue(mode == MAILBOX ? 
            MAILBOXES_EXCLUDED_EXTENSIONS_ID : PUBLIC_FOLDER_EXCLUDED_EXTENSIONS_ID));
        panel.scanAllExceptTextField.getCaret().setDot(0);
        
        // Uses the node's default scan option. Falls back to 2, the extension-list option, when
        // the node or its default is missing or the value cannot be read as a number.
        SnmpInt snmpInt = getDefaultIntValue(mode == MAILBOX ? 
            MAILBOXES_ATTACHMENTS_TO_SCAN_ID : 
            PUBLIC_FOLDER_ATTACHMENTS_TO_SCAN_ID);
        if (snmpInt != null) {
            try {
                panel.setFilesToScan(snmpInt.getIntValue());
            }
            catch (FNumberFormatException e) {
                panel.setFilesToScan(ALL_FILES_WITH_EXCLUDED); 
            }
        }
        else {
            panel.setFilesToScan(ALL_FILES_WITH_EXCLUDED);
        }
            
        // Any non-zero default selects the box, and a missing or unreadable default also selects
        // it.
        snmpInt = getDefaultIntValue(mode == MAILBOX ? 
            MAILBOXES_INTELLIGENNT_FILE_TYPE_ID : 
            PUBLIC_FOLDER_INTELLIGENNT_FILE_TYPE_ID);
        if (snmpInt != null) {
            try {
                panel.intelligentFileTypeCheckBox.setSelected(snmpInt.getIntValue() != 0);
            }
            catch (FNumberFormatException e) {
                panel.intelligentFileTypeCheckBox.setSelected(true); 
            }
        }
        else {
            panel.intelligentFileTypeCheckBox.setSelected(true);
        }
        
        // Each remaining check box goes through setDefaultCheckBox, which applies the rule just
        // described with true as the fallback.
        setDefaultCheckBox(mode == MAILBOX ? 
            MAILBOXES_INTELLIGENNT_FILE_TYPE_ID : 
            PUBLIC_FOLDER_INTELLIGENNT_FILE_TYPE_ID, 
            panel.intelligentFileTypeCheckBox, true); 
        
        setDefaultCheckBox(mode == MAILBOX ? 
            MAILBOXES_SEND_WARNING_MESSAGE_ID : 
            PUBLIC_FOLDER_SEND_WARNING_MESSAGE_ID, 
            panel.sendVirusCheckBox, true); 
            
        setDefaultCheckBox(mode == MAILBOX ? 
            MAILBOXES_SAVE_INFECTED_ATTACHMENTS_ID : 
            PUBLIC_FOLDER_SAVE_INFECTED_ATTACHMENTS_ID, 
            panel.infectedAttachmetsCheckBox, true); 
            
        setDefaultCheckBox(mode == MAILBOX ? 
            MAILBOXES_SCAN_MESSAGE_BODY_ID : 
            PUBLIC_FOLDER_SCAN_MESSAGE_BODY_ID, 
            panel.scanMessageCheckBox, true); 
            
        setDefaultCheckBox(mode == MAILBOX ? 
            MAILBOXES_SCAN_OLE_OBJECT_ID : 
            PUBLIC_FOLDER_SCAN_OLE_OBJECT_ID, 
            panel.scanOleCheckBox, true); 
    }
    
    /**
     * Selects the box for any non-zero default, so a default of 2 checks it, while setValue checks
     * a box only for exactly 1. When the node or its default is missing, or the value is not a
     * number, defValue is used.
     */
    private void setDefaultCheckBox(long id, JCheckBox checkBox, boolean defValue) {
        SnmpInt snmpInt = getDefaultIntValue(id);
        if (snmpInt != null) {
            try {
                checkBox.setSelected(snmpInt.getIntValue() != 0);
            }
            catch (FNumberFormatException e) {
                checkBox.setSelected(defValue); 
            }
        }
        else {
            checkBox.setSelected(defValue); 
        }
    }
    
    /**
     * Returns the node's default cast to SnmpInt. Returns null when this MIB version has no such
     * node, and also when the node has no default.
     */
    private SnmpInt getDefaultIntValue(long id) {
        int index = tableEntry.indexOf(id, getMibVersion());
        if (index >= 0) {
            MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());
            return (SnmpInt) node.getDefVal();
        }
        
        return null;
    }
    
    /**
     * Returns the default as text, or null when the node is absent for this MIB version or has no
     * default.
     */
    private String getDefaultTextValue(long id) {
        int nameIndex = tableEntry.indexOf(id, getMibVersion());
        if (nameIndex >= 0) {
            MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(nameIndex, getMibVersion());
            SnmpVar name = node.getDefVal();
        
            if (name != null) {
                return name.getValue();
            }
        }
        
        return null;
    }
    
    /**
     * Must be called before any other method that touches the row. It stores the row and table
     * entry, then fills every widget for the current mode.
     */
    void setValue(Row row, MIBTableEntry tableEntry) {
        this.row = row;
        this.tableEntry = tableEntry;

        if (mode == MAILBOX) {
            int index = tableEntry.indexOf(MAILBOXES_ACTION_ON_INFECTED_ATTACHMENTS_ID, getMibVersion());
            if (index >= 0) {
                MIBLeaf node = (MIBLeaf) tableEntry.getChildAt(index, getMibVersion());
                PolicyChoice restriction = (PolicyChoice) node.getRestriction();

                // Row fields are addressed by the same index as the entry's child nodes, so the
                // two stay aligned by position. An unset field falls back to the node default.
                SnmpVar value = row.fieldAt(index);
                if (value == null) {
                    value = node.getDefVal();
                }

                // Choices are appended in restriction order, and the one equal to the value is
                // selected. When nothing matches, the model keeps its first added element
                // selected, because DefaultComboBoxModel selects the first item added to an empty
                // model.
                int i = 0;
                if (restriction != null) {
                    for (Enumeration enumeration = restriction.choices(); enumeration.hasMoreElements(); i++) {
                        SnmpVar item = (SnmpVar) enumeration.nextElement();

                        panel.disinfectAttachmentComboBoxModel.addElement(item);

                        if (value != null && value.equals(item)) {
                            panel.disinfectAttachmentComboBox.setSelectedIndex(i);
                        }

                    }
                }
            }

            // An unset field gives null text.
            panel.scanAllExtTextField.setText(getTextValue(MAILBOXES_INCLUDED_EXTENSIONS_ID));
            panel.scanAllExceptTextField.setText(getTextValue(MAILBOXES_EXCLUDED_EXTENSIONS_ID));

            // An absent field or a non-numeric value leaves the radio selection as it was before,
            // for example the fallback set by clear.
            SnmpInt snmpInt = getIntValue(MAILBOXES_ATTACHMENTS_TO_SCAN_ID);
            if (snmpInt != null) {
                try {
                    panel.setFilesToScan(snmpInt.getIntValue());
                } catch (FNumberFormatException e) {
                }
            }

            // Each check box is selected only for exactly 1, so 0 or 2 leaves it unselected. An
            // absent or unreadable field leaves its state unchanged.
            snmpInt = getIntValue(MAILBOXES_SEND_WARNING_MESSAGE_ID);
            if (snmpInt != null) {
                try {
                    panel.sendVirusCheckBox.setSelected(snmpInt.getIntValue() == 1);
                } catch (FNumberFormatException e) {
                }
            }

            snmpInt = getIntValue(MAILBOXES_SAVE_INFECTED_ATTACHMENTS_ID);
            if (snmpInt != null) {
                try {
                    panel.infectedAttachmetsCheckBox.setSelected(snmpInt.getIntValue() == 1);
                } catch (FNumberFormatException e) {
                }
            }

            snmpInt = getIntValue(MAILBOXES_SCAN_MESSAGE_BODY_ID);
            if (snmpInt != null) {
                try {
                    panel.scanMessageCheckBox.setSelected(snmpInt.getIntValue() == 1);
                } catch (FNumberFormatException e) {
                }
            }

            snmpInt = getIntValue(MAILBOXES_SCAN_OLE_OBJECT_ID);
            if (snmpInt != null) {
                try {
                    panel.scanOleCheckBox.setSelected(snmpInt.getIntValue() == 1);
                } catch (FNumberFormatException e) {
                }
            }

            snmpInt = getIntValue(MAILBOXES_INTELLIGENNT_FILE_TYPE_ID);
            if (snmpInt != null) {
                try {
                    panel.intelligentFileTypeCheckBox.setSelected(snmpInt.getIntValue() == 1);
                } catch (FNumberFormatException e) {
                }
            }

            // Kept in fields for the edit dialog and for fillValue, since no widget on this page
            // shows them.
            subjectValue = getTextValue(MAILBOXES_INFORMATION_SUBJECT_ID);
            messageValue = getTextValue(MAILBOXES_INFORMATION_MESSAGE_ID);

            subjectDefaultValue = getDefaultTextValue(MAILBOXES_INFORMATION_SUBJECT_ID);
            messageDefaultValue = getDefaultTextValue(MAILBOXES_INFORMATION_MESSAGE_ID);
        }
        else {
            // Mirrors the mailbox branch with the public-folder IDs, including the first-item
            // selection when no choice matches.
            int index = tableEntry.indexOf(PUBLIC_FOLDER_ACTION_ON_INFECTED_ATTACHMENTS_ID, getMibVersion());
            if (index >= 0) {
                MIBLeaf node = (MIBLeaf) tableEntry.getChildAt(index, getMibVersion());
                PolicyChoice restriction = (PolicyChoice) node.getRestriction();

                SnmpVar value = row.fieldAt(index);
                if (value == null) {
                    value = node.getDefVal();
                }

                int i = 0;
                if (restriction != null) {
                    for (Enumeration enumeration = restriction.choices(); enumeration.hasMoreElements(); i++) {
                        SnmpVar item = (SnmpVar) enumeration.nextElement();

                        panel.disinfectAttachmentComboBoxModel.addElement(item);

                        if (value != null && value.equals(item)) {
                            panel.disinfectAttachmentComboBox.setSelectedIndex(i);
                        }
                    }
                }
            }

            panel.scanAllExtTextField.setText(getTextValue(PUBLIC_FOLDER_INCLUDED_EXTENSIONS_ID));
            panel.scanAllExceptTextField.setText(getTextValue(PUBLIC_FOLDER_EXCLUDED_EXTENSIONS_ID));

            SnmpInt snmpInt = getIntValue(PUBLIC_FOLDER_ATTACHMENTS_TO_SCAN_ID);
            if (snmpInt != null) {
                try {
                    panel.setFilesToScan(snmpInt.getIntValue());
                } catch (FNumberFormatException e) {
                }
            }

            snmpInt = getIntValue(PUBLIC_FOLDER_SEND_WARNING_MESSAGE_ID);
            if (snmpInt != null) {
                try {
                    panel.sendVirusCheckBox.setSelected(snmpInt.getIntValue() == 1);
                } catch (FNumberFormatException e) {
                }
            }

            snmpInt = getIntValue(PUBLIC_FOLDER_SAVE_INFECTED_ATTACHMENTS_ID);
            if (snmpInt != null) {
                try {
                    panel.infectedAttachmetsCheckBox.setSelected(snmpInt.getIntValue() == 1);
                } catch (FNumberFormatException e) {
                }
            }

            snmpInt = getIntValue(PUBLIC_FOLDER_SCAN_MESSAGE_BODY_ID);
            if (snmpInt != null) {
                try {
                    panel.scanMessageCheckBox.setSelected(snmpInt.getIntValue() == 1);
                } catch (FNumberFormatException e) {
                }
            }

            snmpInt = getIntValue(PUBLIC_FOLDER_SCAN_OLE_OBJECT_ID);
            if (snmpInt != null) {
                try {
                    panel.scanOleCheckBox.setSelected(snmpInt.getIntValue() == 1);
                } catch (FNumberFormatException e) {
                }
            }

            snmpInt = getIntValue(PUBLIC_FOLDER_INTELLIGENNT_FILE_TYPE_ID);
            if (snmpInt != null) {
                try {
                    panel.intelligentFileTypeCheckBox.setSelected(snmpInt.getIntValue() == 1);
                } catch (FNumberFormatException e) {
                }
            }

            subjectValue = getTextValue(PUBLIC_FOLDER_INFORMATION_SUBJECT_ID);
            messageValue = getTextValue(PUBLIC_FOLDER_INFORMATION_MESSAGE_ID);

            subjectDefaultValue = getDefaultTextValue(PUBLIC_FOLDER_INFORMATION_SUBJECT_ID);
            messageDefaultValue = getDefaultTextValue(PUBLIC_FOLDER_INFORMATION_MESSAGE_ID);
        }
    }

    /**
     * Reads the row's current value as text. Returns null when the node is not in this MIB version
     * or the field is unset.
     */
    private String getTextValue(long id) {
        int nameIndex = tableEntry.indexOf(id, getMibVersion());
        if (nameIndex >= 0) {
            SnmpVar name = row.fieldAt(nameIndex);

            if (name != null) {
                return name.getValue();
            }
        }

        return null;
    }

    /**
     * The field is cast to SnmpInt without a check, so this is called only with IDs of integer
     * nodes. Returns null for a missing node or an unset field.
     */
    private SnmpInt getIntValue(long id) {
        int index = tableEntry.indexOf(id, getMibVersion());
        if (index >= 0) {
            SnmpVar value = row.fieldAt(index);

            if (value != null) {
                return (SnmpInt)value;
            }
        }

        return null;
    }
    
    /**
     * When the node has a choice restriction, newValue is treated as a position among its choices.
     * For example, 1 becomes choiceAt(1), whose value and visible value are stored. If no choice
     * comes back, the number itself is stored as text. Without a restriction the number is stored
     * as text, so a checked box stores "1". Nodes absent in this MIB version are skipped.
     */
    private void fillIntegerNode(long id, int newValue) {
        int index = tableEntry.indexOf(id, getMibVersion());
        if (index >= 0) {
            MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());
            PolicyChoice restriction = (PolicyChoice)node.getRestriction();
        
            SnmpVar value;
            if (restriction != null) {
                SnmpVar item = restriction.choiceAt(newValue);
                if (item != null) {
                    value = SnmpVar.createSnmpVar(node, item.getValue(), restriction, item.getVisibleValue());
                }
                else {
                    value = SnmpVar.createSnmpVar(node, String.valueOf(newValue), restriction);
                }
            }
            else {
                value = SnmpVar.createSnmpVar(node, String.valueOf(newValue));
            }

            row.setFieldAt(value, index);
        }
    }

    /**
     * Stores newValue, possibly null, as the node's value at the matching row index. The write is
     * skipped when the node is absent in this MIB version.
     */
    private void fillTextNode(long id, String newValue) {
        int index = tableEntry.indexOf(id, getMibVersion());
        if (index >= 0) {
            SnmpVar value = SnmpVar.createSnmpVar((MIBLeaf)tableEntry.getChildAt(index, getMibVersion()), newValue);
            row.setFieldAt(value, index);
        }
    }    
    
    /**
     * Uses the wizard's shared dialog and loads it with the current and default texts and the help
     * IDs for the mode. The fields change only when the dialog ends with OK, so Cancel keeps the
     * earlier text.
     */
    private void editWarning() {
        EditMessageDialog dlg = schedulingWizard.getEditMessageDialog();
        dlg.setTitle(ResourceUtils.getResourceString("editWarningMessageTitle")); //NOI18N
        dlg.setValue(subjectValue, messageValue, subjectDefaultValue, messageDefaultValue);
        
        if (mode == MAILBOX) {
            dlg.setHelpArray(helpEditMailboxArray);
        }
        else {
            dlg.setHelpArray(helpEditPublicFolderArray);
        }
        
        dlg.show();
        if (dlg.isOk()) {
            subjectValue = dlg.getSubjectValue();
            messageValue = dlg.getMessageValue();
        }
    }
    
    public void help() {
        showHelp();
    }

    /**
     * Always true, so the wizard can offer help on this page in either mode.
     */
    public boolean isHelp() {
        return true;
    }
    
    /**
     * The title is read from the resources of SchedulingWizard rather than this page's own,
     * together with the mode's ID list.
     */
    private void showHelp() {
        HelpDialog dlg = schedulingWizard.getHelpDialog();
        if (mode == MAILBOX) {
            dlg.setHelp(ResourceUtils.getResourceString(SchedulingWizard.class, "mailboxesVirusScanningTitle"), helpMailboxArray); //NOI18N
        }
        else {
            dlg.setHelp(ResourceUtils.getResourceString(SchedulingWizard.class, "publicFoldersVirusScanningTitle"), helpPublicFolderArray); //NOI18N
        }
            
        dlg.show();
    }

    /**
     * Rejects any text that contains a slash. For example, "exe/com" fails, while "exe,com" and an
     * empty field pass.
     */
    private boolean isCorrectExtension(String txt) {
        return (!txt.contains("/")); //NOI18N
    }
    
    /**
     * Same checks as next but without showing any message.
     */
    public boolean canNextWithoutWarning() {
        return isCorrectExtension(panel.scanAllExtTextField.getText()) && 
            isCorrectExtension(panel.scanAllExceptTextField.getText());
    }

    /**
     * Checks the included list first and returns at the first failure, so only one error message
     * is shown. Returning false keeps the wizard on this page.
     */
    public boolean next() {
        if (!isCorrectExtension(panel.scanAllExtTextField.getText())) {
            schedulingWizard.getGUIManager().showErrorMessage(ResourceUtils.getResourceString("scanAllExtTextFieldIsIncorrect")); //NOI18N
            return false;
        }
        
        if (!isCorrectExtension(panel.scanAllExceptTextField.getText())) {
            schedulingWizard.getGUIManager().showErrorMessage(ResourceUtils.getResourceString("scanAllExceptTextFieldIsIncorrect")); //NOI18N
            return false;
        }
        
        return true;
    }
}
