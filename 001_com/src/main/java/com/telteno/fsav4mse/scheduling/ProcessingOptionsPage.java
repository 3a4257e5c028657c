/*
 * Wizard page that edits two leaves of a scheduling table row: a checkbox for incremental
 * processing and a text field for the number of concurrent transactions. The wizard calls setValue
 * to load the row, which also copies the leaf's range restriction into the page's bounds and the
 * shared NumberDocument, and calls fillValue to write the widgets back. The document refuses typed
 * text outside the range, and next() checks the field again through canNextWithoutWarning, showing
 * an error that names the range. restoreDefaults relies on the tableEntry saved by setValue, so it
 * changes nothing before the first setValue.
 */
package com.telteno.fsav4mse.scheduling;

import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.PolicyRange;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class ProcessingOptionsPage extends ShedulingWizardPage {

    /** id of the INCREMENTAL_PROCESSING node of the table. */
    public static final long INCREMENTAL_PROCESSING_LEAF_ID = 50;

    /**  id of the NUMBER_OF_CONCURRENT_TRANSACTIONS node of the table. */
    public static final long NUMBER_OF_CONCURRENT_TRANSACTIONS_LEAF_ID = 55;

    /**
     * Leaf ids handed to the help dialog in help(), so it shows help for exactly these two leaves.
     */
    public static final long[] helpArray = {
        INCREMENTAL_PROCESSING_LEAF_ID,
        NUMBER_OF_CONCURRENT_TRANSACTIONS_LEAF_ID
    };

    /**
     * Shared with the transactions field as its document. setValue() sets its range when the
     * MIB gives one.
     */
    private NumberDocument numberDocument = new NumberDocument();

    private ProcessingOptionsPanel panel = new ProcessingOptionsPanel();

    private MIBTableEntry tableEntry = null;

    /**
     * Starts at the same bounds as NumberDocument, 1 and 15, so next() and the document agree
     * until setValue reads a range from the MIB; the pair also fills the error text in next().
     */
    private long minNumberOfConcurrentTransactions = 1;

    private long maxNumberOfConcurrentTransactions = 15;

    private SchedulingWizard schedulingWizard;

    /**
     * The restore button comes from the panel's base class; its listener only forwards to
     * restoreDefaults.
     */
    ProcessingOptionsPage(SchedulingWizard schedulingWizard, String subtitle) {
        super(subtitle);
        this.schedulingWizard = schedulingWizard;
        createUI();
        panel.setHelp(ResourceUtils.getResourceString("processingOptionsHelp"));
        panel.restoreButton.addActionListener(new ActionListener () {
            public void actionPerformed(ActionEvent e) {
                restoreDefaults();
            }
        });
    }

    private void createUI() {
        this.add(panel, BorderLayout.CENTER);
    }

    public void clear() {
        panel.messageToProcessCheckBox.setSelected(false);
        panel.numberOfConcurrentTransactionsField.setText("");
    }

    /**
     * Fills all the visible components using the given table row.
     * @param row
     * @param tableEntry
     */
    void setValue(Row row, MIBTableEntry tableEntry) {
        this.tableEntry = tableEntry;

        // getMibVersion must already be set, which SchedulingWizard.start does before calling
        // setValue; a negative index means the leaf is absent in this MIB version, and the widget
        // is left as it is.
        int index = tableEntry.indexOf(INCREMENTAL_PROCESSING_LEAF_ID, getMibVersion());

        if (index >= 0) {
            SnmpVar value = row.fieldAt(index);
            // A missing or empty value leaves the checkbox untouched; otherwise only the exact
            // text "1" selects it, so "0" or any other text clears it.
            if (value != null && value.getValue() != null && value.getValue().length() > 0) {
                panel.messageToProcessCheckBox.setSelected(value.getValue().equals("1"));
            }
        }

        index = tableEntry.indexOf(NUMBER_OF_CONCURRENT_TRANSACTIONS_LEAF_ID, getMibVersion());
        if (index >= 0) {
            SnmpVar value = row.fieldAt(index);
            if (value != null && value.getValue() != null) {
                // saves the restriction values
                PolicyRange range = (PolicyRange)value.getPolicyRestriction();
                // The restriction is cast to PolicyRange; when it is null, the bounds already held
                // by the page and the document stay in force.
                if (range != null) {
                    minNumberOfConcurrentTransactions = range.getLongLower();
                    maxNumberOfConcurrentTransactions = range.getLongHigher();
                    numberDocument.setRestriction(minNumberOfConcurrentTransactions, maxNumberOfConcurrentTransactions);
                }

                // The text passes through numberDocument, which checks it against the range set
                // above.
                panel.numberOfConcurrentTransactionsField.setText(value.getValue());
            }
        }
    }

    /**
     * Fills the table row using the values of the components.
     * @param row
     * @param tableEntry
     */
    void fillValue(Row row, MIBTableEntry tableEntry) {
        // The field text is stored as it stands, with the leaf's own restriction attached; no
        // range check happens in this method.
        int index = tableEntry.indexOf(NUMBER_OF_CONCURRENT_TRANSACTIONS_LEAF_ID, getMibVersion());
        if (index >= 0) {
            MIBLeaf numberOfConcurrentTransactionsNode = (MIBLeaf)  tableEntry.getChildAt(index, getMibVersion());
            SnmpVar value = SnmpVar.createSnmpVar(numberOfConcurrentTransactionsNode, panel.numberOfConcurrentTransactionsField.getText(), numberOfConcurrentTransactionsNode.getRestriction());
            row.setFieldAt(value, index);
        }

        index = tableEntry.indexOf(INCREMENTAL_PROCESSING_LEAF_ID, getMibVersion());
        if (index >= 0) {
            MIBLeaf incrementalProcessingNode = (MIBLeaf)  tableEntry.getChildAt(index, getMibVersion());
            PolicyChoice restriction = (PolicyChoice)incrementalProcessingNode.getRestriction();
            SnmpVar value;
            if (restriction != null ) {
                // Selected picks choice 1 of the leaf's PolicyChoice and unselected picks choice
                // 0, so the stored value and its visible text come from the MIB's choice list
                // rather than from the literals below.
                SnmpVar item = restriction.choiceAt(panel.messageToProcessCheckBox.isSelected() ? 1 : 0);
                if (item != null) {
                    value = SnmpVar.createSnmpVar(incrementalProcessingNode, item.getValue(), restriction, item.getVisibleValue());
                } else {
                    // When the choice list has no entry at that position, the raw "1" or "0" is
                    // stored with the restriction still attached.
                    value = SnmpVar.createSnmpVar(incrementalProcessingNode, panel.messageToProcessCheckBox.isSelected() ? "1" : "0", restriction);
                }
            } else {
                // Without any restriction the leaf gets a plain "1" or "0".
                value = SnmpVar.createSnmpVar(incrementalProcessingNode, panel.messageToProcessCheckBox.isSelected() ? "1" : "0");
            }
            row.setFieldAt(value, index);
        }
    }

    /**
     * Resets both widgets from the leaves' MIB default values; without a tableEntry from setValue,
     * nothing changes.
     */
    void restoreDefaults() {
        if (tableEntry != null) {
            int index = tableEntry.indexOf(NUMBER_OF_CONCURRENT_TRANSACTIONS_LEAF_ID, getMibVersion());
            if (index >= 0) {
                SnmpVar value = ((MIBLeaf)tableEntry.getChildAt(index, getMibVersion())).getDefVal();
                // A leaf with no default, or an empty one, falls back to "2"; that text still
                // passes through numberDocument, so it only appears if 2 lies within the current
                // range.
                if (value != null && value.getValue() != null && value.getValue().length() > 0) {
                    panel.numberOfConcurrentTransactionsField.setText(value.getValue());
                } else {
                    panel.numberOfConcurrentTransactionsField.setText("2");
                }
            }


            index = tableEntry.indexOf(INCREMENTAL_PROCESSING_LEAF_ID, getMibVersion());
            if (index >= 0) {
                SnmpVar value = ((MIBLeaf)tableEntry.getChildAt(index, getMibVersion())).getDefVal();
                if (value != null && value.getValue() != null && value.getValue().length() > 0) {
                    // As in setValue, only a default of "1" selects the box; with no usable
                    // default the box is selected.
                    panel.messageToProcessCheckBox.setSelected(value.getValue().equals("1"));
                } else {
                    panel.messageToProcessCheckBox.setSelected(true);
                }
            }
        }
    }

    /**
     * Moves to next page.
     */
    public boolean next() {
        // Blocks the move when the field is empty, unparsable or out of range, for example "0"
        // when the range is 1 to 15.
        if (!canNextWithoutWarning()) {
            schedulingWizard.getGUIManager().showErrorMessage(ResourceUtils.getResourceString("numberOfConcurrentTransactionsIsInvalid", new Object[]{""+minNumberOfConcurrentTransactions, ""+maxNumberOfConcurrentTransactions}));
            return false;
        }
        return super.next();
    }

    /**
     * Empty text always fails, while a page without a tableEntry, or whose entry lacks the leaf,
     * passes with any non-empty text. Otherwise the text must parse as an int within the inclusive
     * bounds, so with bounds 1 and 15 both "1" and "15" pass.
     */
    public boolean canNextWithoutWarning() {
        if (panel.numberOfConcurrentTransactionsField.getText().length() == 0) {
            return false;
        }
        if (tableEntry != null) {
            int index = tableEntry.indexOf(NUMBER_OF_CONCURRENT_TRANSACTIONS_LEAF_ID, getMibVersion());
            if (index >= 0) {
                int value;
                try {
                    value = IntegerUtils.parseInt(panel.numberOfConcurrentTransactionsField.getText());
                } catch (FNumberFormatException ex) {
                    return false;
                }
                return (minNumberOfConcurrentTransactions <= value && maxNumberOfConcurrentTransactions >= value);
            }
        }
        return true;
    }

    /**
     * Grid layout: the checkbox spans both columns on row 0, the help label spans them on row 1,
     * and the label and the field share row 2.
     */
    final class ProcessingOptionsPanel extends SchedulingWizardPanel {

        final FCheckBox messageToProcessCheckBox = new FCheckBox(ResourceUtils.getResourceString("messageToProcessCheckBoxLabel"));
        final MultiLineLabel help2Label = new MultiLineLabel(ResourceUtils.getResourceString("NumberOfConcurrentTransactionsHelp"), 0.35, 0.5);
        final FTextField numberOfConcurrentTransactionsField = new FTextField();
        final FLabel numberOfConcurrentTransactionsLabel = new FLabel(ResourceUtils.getResourceString("NumberOfConcurrentTransactionsLabel"));

        ProcessingOptionsPanel() {
            super(true);

            messageToProcessCheckBox.setMnemonic(ResourceUtils.getMnemonicFromResources("messageToProcessCheckBoxMnemonic"));
            controlPanel.add(messageToProcessCheckBox, FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 10, 0, 0));

            controlPanel.add(help2Label, FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 20, 0, 0, 0));

            numberOfConcurrentTransactionsLabel.setLabelFor(numberOfConcurrentTransactionsField);
            numberOfConcurrentTransactionsLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("NumberOfConcurrentTransactionsMnemonic"));

            // From here on, every text change in the field, typed or set by code, is filtered by
            // the page's NumberDocument.
            numberOfConcurrentTransactionsField.setDocument(numberDocument);
            // The width fits the text "999" plus 5 pixels once a font is known, and is 20 pixels
            // otherwise; only the preferred width changes, and the height is kept.
            int preferredWidth = 20;
            FontMetrics fm = null;
            if (getFont() != null) {
                fm = getFontMetrics(getFont());
            }
            if (fm != null) {
                preferredWidth = fm.stringWidth("999") + 5;
            }

            numberOfConcurrentTransactionsField.setPreferredSize(new Dimension(preferredWidth, numberOfConcurrentTransactionsField.getPreferredSize().height));

            controlPanel.add(numberOfConcurrentTransactionsLabel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 20, 10, 0, 0));

            controlPanel.add(numberOfConcurrentTransactionsField, FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 20, 5, 0, 10));
        }
    }

    /**
     * A document which accepts only integer values in specified range.
     */
    public static final class NumberDocument extends PlainDocument {
        /**
         * Inclusive bounds, replaced by setRestriction; the defaults match the page's own 1 and
         * 15.
         */
        private long minValue = 1;
        private long maxValue = 15;

        public void setRestriction(long minValue, long maxValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        /**
         * Builds the text the insertion would produce and keeps the insertion only when that whole
         * text parses to an int within the bounds; anything else is dropped without notice. With
         * bounds 1 to 15 and current text "1", inserting "5" at offset 1 gives "15" and is kept,
         * while "6" gives "16" and is dropped, as is "a".
         */
        public void insertString(int offs, String text, AttributeSet a) throws BadLocationException {
            String newText = new StringBuilder(getText(0, getLength())).insert(offs, text).toString();
            try {
                int value = IntegerUtils.parseInt(newText);
                if (minValue <= value && maxValue >=value) {
                    super.insertString(offs, text, a);
                }
            } catch (FNumberFormatException ex) {
            }
        }
    }

    /**
     * Tells the wizard that this page offers help.
     */
    public boolean isHelp() {
        return true;
    }

    public void help() {
        // getHelpDialog hands the wizard's current table entry and MIB version to the shared
        // dialog before it is given this page's title and helpArray.
        com.telteno.fsav4mse.scheduling.HelpDialog dlg = schedulingWizard.getHelpDialog();
        dlg.setHelp(ResourceUtils.getResourceString(com.telteno.fsav4mse.scheduling.SchedulingWizard.class, "processingOptionsTitle"), helpArray);
        dlg.show();
    }
}
