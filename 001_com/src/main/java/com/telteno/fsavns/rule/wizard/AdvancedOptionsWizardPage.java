/*
 * A wizard page that edits a rule's advanced options: a dial-up checkbox, four alert controls
 * (severity, trap, comment and on-inbound) and a flags text field. The dial-up and alert controls
 * are built only when the product context reports them supported, and their getters and setters
 * throw IllegalStateException otherwise. The wizard fills the page through setters that take
 * SnmpVar values, and reads the edited result back through getters that return trimmed strings or
 * indices. A listener on the severity combo enables or disables the other alert controls, and it
 * is detached whenever that combo is refilled. Edits to the flags and comment text call the
 * wizard's updateState, and toString builds a tab-separated summary from the same controls.
 */
package com.telteno.fsavns.rule.wizard;

import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTrap;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.awt.icon.EmptyIcon;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.hostmessage.Alert;
import com.telteno.fsavns.FirewallProductContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Every alert accessor first checks isSendAlertSupported and every dial-up accessor checks
 * isDialUpOnlySupported, because PagePanel leaves the unsupported controls null.
 */
final class AdvancedOptionsWizardPage extends WizardPage {

    // instance variables
    private final FirewallProductContext productContext;
    /**
     * Holds every control of the page; its alert and dial-up fields are null when the product
     * context does not support those features.
     */
    private final PagePanel pagePanel;

    /**
     * Severity last passed to setAlertSeverity; it is stored but only used as the item to select
     * when the severity combo is filled.
     */
    private SnmpVar alertSeverityDefault = null;
    /**
     * On-inbound value last passed to setAlertOnInbound; getAlertOnInbound returns its int value
     * instead of the combo index when severity index 0 is selected, so it must be set before that
     * getter runs.
     */
    private SnmpVar alertOnInBoundDefault = null;

    /**
     * Stays null when alert sending is unsupported; clear and setAlertSeverity remove and re-add
     * this same instance, so it must not be replaced once it is registered.
     */
    private ItemListener enabledStateUpdater;

    //-----------------------------------------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------------------------------------

    AdvancedOptionsWizardPage(FirewallProductContext productContext) {
        // Builds the panel first and then adjusts it, since PagePanel creates the controls that
        // the following steps configure.
        super(new BorderLayout(),
              null,
              ResourceUtils.getResourceString("title"));

        this.productContext = productContext;
        this.pagePanel = new PagePanel(productContext);

        // set advanced panel defaults
        pagePanel.flagsTextField.setText("");
        // Edits to the flags text from now on go through FlagsPageDocument, so each keystroke
        // calls the wizard's updateState.
        pagePanel.flagsTextField.setDocument(new FlagsPageDocument());

        // The comment field gets its own FlagsPageDocument, so comment edits also call
        // updateState; the severity combo gets icon rendering and the listener that drives
        // enabling of the other alert controls.
        if (productContext.isSendAlertSupported()) {
            pagePanel.alertCommentField.setText("");
            pagePanel.alertCommentField.setDocument(new FlagsPageDocument());
            pagePanel.alertSeverityComboBox.setRenderer(new AlertSeverityRenderer());
            enabledStateUpdater = new ItemListener() {
                    public void itemStateChanged(final ItemEvent e) {
                        updateAlertFieldsEnabledState();
                    }
                };
            pagePanel.alertSeverityComboBox.addItemListener(enabledStateUpdater);
        }

        // Picks one of four help resource keys from the two feature flags, e.g. dial-up supported
        // but alerts unsupported gives "helpWithoutSendAlert".
        final String helpID;
        if (productContext.isDialUpOnlySupported()) {
            if (productContext.isSendAlertSupported()) {
                helpID = "help";
            } else {
                helpID = "helpWithoutSendAlert";
            }
        } else {
            if (productContext.isSendAlertSupported()) {
                helpID = "helpWithoutDialup";
            } else {
                helpID = "helpWithoutDialupAndSendAlert";
            }
        }
        final String help = ResourceUtils.getResourceString(helpID);
        pagePanel.helpLabel.setText(help);

        add(pagePanel, BorderLayout.CENTER);
    }

    //-----------------------------------------------------------------------------------------------------------
    // Overridden methods
    //-----------------------------------------------------------------------------------------------------------

    /**
     * Delegates the finish button state to the rule wizard.
     */
    public boolean isFinishEnabled() {
        // Assumes the wizard window is a RuleWizard; the cast fails for any other window type.
        return ((RuleWizard)getWizard().getWindow()).isFinishEnabled();
    }

    /**
     * Clear all advanced options data.
     */
    public void clear() {
        // The listener is detached while the severity combo is emptied, because removing items
        // fires item events and would recompute the enabled state against an empty combo.
        if (productContext.isSendAlertSupported()) {
            pagePanel.alertSeverityComboBox.removeItemListener(enabledStateUpdater);
            pagePanel.alertSeverityComboBox.removeAllItems();
            pagePanel.alertSeverityComboBox.addItemListener(enabledStateUpdater);
            pagePanel.alertOnInboundComboBox.removeAllItems();
            pagePanel.alertTrapComboBox.removeAllItems();
            pagePanel.alertCommentField.setText("");
        }
        // Flags are cleared whatever the product supports, since the flags field is always built.
        pagePanel.flagsTextField.setText("");
    }

    /**
     * Appends every choice of the variable's PolicyChoice restriction and then selects the
     * variable itself; with a null variable, nothing is added and the first existing item is
     * selected if there is one.
     */
    private void setComboValues(final FComboBox combo, final SnmpVar itemToSelect) {
        if (itemToSelect != null) {
            final PolicyChoice policyRestriction = (PolicyChoice)itemToSelect.getPolicyRestriction();
            // Items are appended, not replaced, so calling this twice without clear() in between
            // lists each choice twice.
            for (final Enumeration choices = policyRestriction.choices(); choices.hasMoreElements(); ) {
                combo.addItem(choices.nextElement());
            }
        }

        if (itemToSelect != null) {
            combo.setSelectedItem(itemToSelect);
        } else if (combo.getItemCount() > 0) {
            combo.setSelectedIndex(0);
        }
    }

    /**
     * Surrounding whitespace is removed, so a field holding only spaces yields an empty string.
     */
    String getFlags() {
        return pagePanel.flagsTextField.getText().trim();
    }

    void setFlags(SnmpVar flags) {
        pagePanel.flagsTextField.setText(flags != null ? flags.getValue() : null);
    }

    /**
     * Returns the combo's selected index rather than the item, so callers compare against
     * positions: 0 turns the other alert controls off, and -1 means nothing is selected.
     */
    int getAlertSeverity() {
        if (productContext.isSendAlertSupported()) {
            return pagePanel.alertSeverityComboBox.getSelectedIndex();
        }
        throw new IllegalStateException("sendAlert is not supported");
    }

    void setAlertSeverity(SnmpVar severity) {
        if (productContext.isSendAlertSupported()) {
            alertSeverityDefault = severity;
            // The listener is detached during the fill so that each added item and the selection
            // do not trigger a recompute; the single explicit call afterwards sets the final
            // enabled state.
            pagePanel.alertSeverityComboBox.removeItemListener(enabledStateUpdater);
            setComboValues(pagePanel.alertSeverityComboBox, alertSeverityDefault);
            pagePanel.alertSeverityComboBox.addItemListener(enabledStateUpdater);
            updateAlertFieldsEnabledState();
        } else {
            throw new IllegalStateException("sendAlert is not supported");
        }
    }

    /**
     * Only a severity index above 0 enables the trap, on-inbound and comment controls; index 0 and
     * an empty combo (index -1) both disable them.
     */
    private void updateAlertFieldsEnabledState() {
        boolean alertSendingEnabled = (pagePanel.alertSeverityComboBox.getSelectedIndex() > 0);
        pagePanel.alertTrapComboBox.setEnabled(alertSendingEnabled);
        pagePanel.alertOnInboundComboBox.setEnabled(alertSendingEnabled);
        pagePanel.alertCommentField.setEnabled(alertSendingEnabled);
    }

    /**
     * Returns -1 without reading the trap combo when severity index 0 is selected; otherwise the
     * selected item must be a MIBTrap, and its trap number is returned.
     */
    long getAlertTrap() {
        if (productContext.isSendAlertSupported()) {
            if (getAlertSeverity() == 0) {
                return -1;
            }
            final MIBTrap trap = (MIBTrap)pagePanel.alertTrapComboBox.getSelectedItem();
            return trap.getTrapNo();
        } else {
            throw new IllegalStateException("sendAlert is not supported");
        }
    }

    /**
     * Expects setAlertTraps to have filled the combo already, since every branch here only selects
     * among existing items.
     */
    void setAlertTrap(SnmpVar alertTrap, MIBTree fsavnsTrapRoot) {
        if (productContext.isSendAlertSupported()) {
            // A missing variable, a null value or a blank value all fall back to the first trap in
            // the combo.
            if (alertTrap == null ||
                alertTrap.getValue() == null ||
                alertTrap.getValue().trim().length() <= 0) {

                pagePanel.alertTrapComboBox.setSelectedIndex(0);
            } else {
                try {
                    int trapNo = ((SnmpInt)alertTrap).getIntValue();
                    // Resolves the number to a child node of the trap root under the MIB's latest
                    // version, and that node becomes the selected item; e.g. a value of 105
                    // selects the child with number 105 in that version.
                    final MIBNode trap = fsavnsTrapRoot.getChild(trapNo, fsavnsTrapRoot.getMIB().getLatestVersion());
                    pagePanel.alertTrapComboBox.setSelectedItem(trap);
                } catch (final FNumberFormatException ex) {
                    // A value that cannot be read as an int falls back to the first entry rather
                    // than leaving the old selection.
                    pagePanel.alertTrapComboBox.setSelectedIndex(0);
                }
            }
        } else {
            throw new IllegalStateException("sendAlert is not supported");
        }
    }

    /**
     * Rebuilds the trap list from scratch; with a null root the combo is left empty.
     */
    void setAlertTraps(MIBTree fsavnsTrapRoot) {
        if (productContext.isSendAlertSupported()) {
            pagePanel.alertTrapComboBox.removeAllItems();

            // Add the alert traps.
            if (fsavnsTrapRoot != null) {
                // Only the children of the latest MIB version are offered, matching the version
                // setAlertTrap uses for its lookup.
                for (final Enumeration traps = fsavnsTrapRoot.getChildren(fsavnsTrapRoot.getMIB().getLatestVersion());
                     traps.hasMoreElements();
                     ) {
                    final MIBTrap trap = (MIBTrap)traps.nextElement();

                    // Only traps with trapNo >= 100 are offered.
                    if (trap.getTrapNo() >= 100) {
                        pagePanel.alertTrapComboBox.addItem(trap);
                    }
                }
            }

            // limit combo box width
            limitAlertTrapComboBoxWidth();
        } else {
            throw new IllegalStateException("sendAlert is not supported");
        }
    }

    /**
     * Caps the trap combo at 300 pixels wide so long trap names do not widen the whole page, and
     * keeps the natural height.
     */
    private void limitAlertTrapComboBoxWidth() {
        // Resetting to null first makes getPreferredSize recompute from the current items instead
        // of returning an earlier cap.
        pagePanel.alertTrapComboBox.setPreferredSize(null);
        Dimension preferredSize = pagePanel.alertTrapComboBox.getPreferredSize();
        int maxTrapComboBoxWidth = 300;
        // e.g. a natural width of 420 becomes 300 at the same height, while a natural width of 250
        // is left as computed.
        if (preferredSize.width > maxTrapComboBoxWidth) {
            pagePanel.alertTrapComboBox.setPreferredSize(new Dimension(maxTrapComboBoxWidth, preferredSize.height));
        }
    }

    /**
     * Returns an empty string while severity index 0 is selected, even if the disabled field still
     * holds text; otherwise the text is returned trimmed.
     */
    String getAlertComment() {
        if (productContext.isSendAlertSupported()) {
            if (getAlertSeverity() == 0) {
                return "";
            }
            return pagePanel.alertCommentField.getText().trim();
        } else {
            throw new IllegalStateException("sendAlert is not supported");
        }
    }

    void setAlertComment(SnmpVar alertComment) {
        if (productContext.isSendAlertSupported()) {
            pagePanel.alertCommentField.setText(alertComment != null ? alertComment.getValue() : null);
        } else {
            throw new IllegalStateException("sendAlert is not supported");
        }
    }

    /**
     * With severity index 0 the stored default's int value is returned rather than the disabled
     * combo's index, so the rule keeps the value it had.
     */
    int getAlertOnInbound() {
        if (productContext.isSendAlertSupported()) {
            try {
                if (getAlertSeverity() == 0) {
                    return ((SnmpInt)alertOnInBoundDefault).getIntValue();
                }
                return pagePanel.alertOnInboundComboBox.getSelectedIndex();
            } catch (final FNumberFormatException ex) {
                // A default whose value is not a valid int is rethrown unchecked, since callers of
                // this getter declare no checked exception.
                throw new RuntimeException(ex);
            }
        } else {
            throw new IllegalStateException("sendAlert is not supported");
        }
    }

    /**
     * Stores the variable for getAlertOnInbound and fills the combo from its restriction choices;
     * the combo should be cleared first, as setComboValues only appends.
     */
    void setAlertOnInbound(SnmpVar alertOnInbound) {
        if (productContext.isSendAlertSupported()) {
            alertOnInBoundDefault = alertOnInbound;
            setComboValues(pagePanel.alertOnInboundComboBox, alertOnInBoundDefault);
        } else {
            throw new IllegalStateException("sendAlert is not supported");
        }
    }

    /**
     * Encodes the checkbox as 1 when checked and 0 when not.
     */
    int getDialUpState() {
        if (productContext.isDialUpOnlySupported()) {
            return pagePanel.dialUpCheckBox.isSelected() ? 1 : 0;
        } else {
            throw new IllegalStateException("dialup is not supported");
        }
    }

    void setDialUpState(SnmpVar state) {
        if (productContext.isDialUpOnlySupported()) {
            // A null variable leaves the box unchecked; otherwise any value not equal to "0"
            // checks it, e.g. "1" or "2".
            pagePanel.dialUpCheckBox.setSelected(state != null ? ObjectUtils.notEqual(state.getValue(), "0") : false);
        } else {
            throw new IllegalStateException("dialup is not supported");
        }
    }

    /**
     * Returns a summary of the contents of this page.
     */
    @Override public String toString() {
        // Each summary line is "label<TAB>value<NEWLINE>", in this order: dial-up, severity, the
        // trap, comment and on-inbound lines, then flags, with the dial-up and alert lines present
        // only when supported.
        final StringBuilder sb = new StringBuilder();
        
        if (productContext.isDialUpOnlySupported()) {
            printSummary(sb,
                         ResourceUtils.getResourceString("summaryDialUp"),
                         pagePanel.dialUpCheckBox.isSelected() ? ResourceUtils.getResourceString("yes")
                                 : ResourceUtils.getResourceString("no"));
        }

        if (productContext.isSendAlertSupported()) {
            // A severity index of -1 (nothing selected) prints an empty value instead of the
            // selected item.
            printSummary(sb,
                         ResourceUtils.getResourceString("alertSeverity"),
                         getAlertSeverity() >= 0 ? pagePanel.alertSeverityComboBox.getSelectedItem() : "");

            // The trap, comment and on-inbound lines appear only when alert sending is switched on
            // by a severity index above 0.
            if (getAlertSeverity() > 0) {
                printSummary(sb,
                             ResourceUtils.getResourceString("alertTrap"),
                             getAlertTrap() >= 0 ? pagePanel.alertTrapComboBox.getSelectedItem() : "");
                printSummary(sb, ResourceUtils.getResourceString("alertComment"), getAlertComment());
                printSummary(sb,
                             ResourceUtils.getResourceString("alertOnInbound"),
                             getAlertOnInbound() >= 0 ? pagePanel.alertOnInboundComboBox.getSelectedItem() :
                                                        "");
            }
        }


        printSummary(sb, ResourceUtils.getResourceString("flags"), pagePanel.flagsTextField.getText().trim());
        return sb.toString();
    }

    /**
     * The value is appended through StringBuilder.append(Object), so a null value prints as
     * "null".
     */
    private void printSummary(final StringBuilder sb, final String key, final Object value) {
        sb.append(key);
        sb.append('\t');
        sb.append(value);
        sb.append('\n');
    }

    //------------------------------------------------------------------------------------------------------------

    /**
     * Class for rendering severity levels on a list with icons.
     */
    private static final class AlertSeverityRenderer extends DefaultListCellRenderer {

        /**
         * One icon per severity position; index 0 gets an EmptyIcon sized from the info icon and
         * indices 1 to 3 get the info, warning and security icons, so the combo is expected to
         * hold at most four items.
         */
        private Icon[] iconArray = new Icon[4];

        /**
         * Opaque rendering lets the selection background paint behind the label.
         */
        AlertSeverityRenderer() {
            iconArray[0] = new EmptyIcon(Alert.INFO_ICON.getIconHeight(), Alert.INFO_ICON.getIconWidth());
            iconArray[1] = Alert.INFO_ICON;
            iconArray[2] = Alert.WARN_ICON;
            iconArray[3] = Alert.SECURITY_ALERT_ICON;

            setOpaque(true);
        }

        /**
         * Delegates text and colours to DefaultListCellRenderer and then picks the icon either
         * from the row index or, for the combo's closed display where the index is negative, by
         * searching the model.
         */
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            // do default behaviour..
            JLabel jLabel = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            /*
             * Set the icon according to the state of the list. If an item
             * is actually being rendered, we know the index and can lookup the
             * icon. If we're rendering the currently selected value of the combo
             * box, we don't know the index. In this case, we must check which item
             * is being rendered.
             */
            if (index >= 0) {
                // A row index above 3 has no icon entry, so this relies on the severity combo
                // having four or fewer choices.
                jLabel.setIcon(iconArray[index]);
            } else {
                // Searches the model from the last element down to position 1 for an element equal
                // to the value.
                ListModel model = list.getModel();
                int i = model.getSize();
                // e.g. size 4 and a value equal to element 2: i becomes 3 (no match), then 2
                // (match, break), and icon 2 is used; for a value equal to element 0 or absent,
                // the loop ends with i at 0.
                while (--i > 0) {
                    if (model.getElementAt(i).equals(value)) {
                        break;
                    }
                }
                // When i is 0 no icon is set here, so the closed display of the first choice, or
                // of an unmatched value, shows whatever icon the default renderer left.
                if (i > 0) {
                    jLabel.setIcon(iconArray[i]);
                }
            }
            return jLabel;
        }
    }

    //------------------------------------------------------------------------------------------------------------

    /**
     * Wizard page panel.
     */
    private static class PagePanel extends WizardPagePanel {

        // instance variables
        FCheckBox dialUpCheckBox = null;
        /**
         * The four alert fields stay null unless alert sending is supported; flagsTextField is
         * always created.
         */
        FComboBox alertSeverityComboBox = null;
        FComboBox alertTrapComboBox = null;
        FTextField alertCommentField = null;
        FComboBox alertOnInboundComboBox = null;
        FTextField flagsTextField = null;

        //------------------------------------------------------------------------------------------------------------
        // Constructor

        /**
         * Creates a new <code>PagePanel</code> object.
         */
        PagePanel(FirewallProductContext productContext)
        {
            // Dial-up
            if (productContext.isDialUpOnlySupported()) {
                // Row 0 holds the dial-up checkbox spanning both columns of the inherited
                // controlPanel's grid.
                dialUpCheckBox = new FCheckBox();
                UiResourceUtils.setTextAndMnemonicFromResources(dialUpCheckBox, "dialUpCheckBox");
                controlPanel.add(dialUpCheckBox,
                                 FGridBagLayout.getSharedConstraints(0, 0, 2, 1,
                                                                     0.0, 0.0,
                                                                     FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                                     FGridBagConstraints.Fill.GB_NONE,
                                                                     10, 0, 0, 0));
            }

            // Rows 1 to 4 each pair a label in column 0 with its control in column 1; the controls
            // have horizontal weight 1.0 so they take the extra width, and a 5-pixel left inset
            // separates them from the labels.
            if (productContext.isSendAlertSupported()) {
                // alert sending
                final FLabel alertSeverityLabel = new FLabel();
                final FLabel alertTrapLabel = new FLabel();
                final FLabel alertCommentLabel = new FLabel();
                final FLabel alertOnInboundLabel = new FLabel();

                // Each label is tied to its control by setTextAndMnemonicFromResources under one
                // resource key per row, which also names the summary lines in toString.
                alertSeverityComboBox = new FComboBox();
                alertTrapComboBox = new FComboBox();
                alertCommentField = new FTextField();
                alertOnInboundComboBox = new FComboBox();

                UiResourceUtils.setTextAndMnemonicFromResources(alertSeverityLabel, alertSeverityComboBox, "alertSeverity");
                UiResourceUtils.setTextAndMnemonicFromResources(alertTrapLabel, alertTrapComboBox, "alertTrap");
                UiResourceUtils.setTextAndMnemonicFromResources(alertCommentLabel, alertCommentField, "alertComment");
                UiResourceUtils.setTextAndMnemonicFromResources(alertOnInboundLabel, alertOnInboundComboBox, "alertOnInbound");

                controlPanel.add(alertSeverityLabel,
                                 FGridBagLayout.getSharedConstraints(0, 1, 1, 1,
                                                                     0.0, 0.0,
                                                                     FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                                     FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                     10, 0, 0, 0));
                controlPanel.add(alertSeverityComboBox,
                                 FGridBagLayout.getSharedConstraints(1, 1, 1, 1,
                                                                     1.0, 0.0,
                                                                     FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                                     FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                     10, 5, 0, 0));

                controlPanel.add(alertTrapLabel,
                                 FGridBagLayout.getSharedConstraints(0, 2, 1, 1,
                                                                     0.0, 0.0,
                                                                     FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                                     FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                     10, 0, 0, 0));
                controlPanel.add(alertTrapComboBox,
                                 FGridBagLayout.getSharedConstraints(1, 2, 1, 1,
                                                                     1.0, 0.0,
                                                                     FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                                     FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                     10, 5, 0, 0));

                controlPanel.add(alertCommentLabel,
                                 FGridBagLayout.getSharedConstraints(0, 3, 1, 1,
                                                                     0.0, 0.0,
                                                                     FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                                     FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                     10, 0, 0, 0));
                controlPanel.add(alertCommentField,
                                 FGridBagLayout.getSharedConstraints(1, 3, 1, 1,
                                                                     1.0, 0.0,
                                                                     FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                                     FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                     10, 5, 0, 0));

                controlPanel.add(alertOnInboundLabel,
                                 FGridBagLayout.getSharedConstraints(0, 4, 1, 1,
                                                                     0.0, 0.0,
                                                                     FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                                     FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                     10, 0, 0, 0));
                controlPanel.add(alertOnInboundComboBox,
                                 FGridBagLayout.getSharedConstraints(1, 4, 1, 1,
                                                                     1.0, 0.0,
                                                                     FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                                     FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                     10, 5, 0, 0));
            }

            // Flags
            final FLabel flagsLabel = new FLabel(ResourceUtils.getResourceString("flags"));
            // The flags row is always built at row 5, whichever of the rows above exist.
            flagsTextField = new FTextField();
            UiResourceUtils.setTextAndMnemonicFromResources(flagsLabel, flagsTextField, "flags");
            // Vertical weight 1.0 on the flags row gives it the extra height, so the rows above
            // stay packed toward the top under their northwest anchor.
            controlPanel.add(flagsLabel,
                             FGridBagLayout.getSharedConstraints(0, 5, 1, 1,
                                                                 0.0, 1.0,
                                                                 FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                                 FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                 10, 0, 0, 0));
            controlPanel.add(flagsTextField,
                             FGridBagLayout.getSharedConstraints(1, 5, 1, 1,
                                                                 1.0, 1.0,
                                                                 FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                                 FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                 10, 5, 0, 0));
        }
    }

    /**
     * Inner, non-static class so it can reach the page's getWizard(); both overrides apply the
     * edit first and then ask the wizard to re-evaluate its state.
     */
    final class FlagsPageDocument extends FPlainDocument {
        /**
         * Deletions trigger updateState just like insertions, so clearing a field also refreshes
         * the wizard.
         */
        public void remove(final int offs, final int len) throws BadLocationException {
            super.remove(offs, len);
            // The refresh is skipped when getWizard() returns null, so text can be set before the
            // page belongs to a wizard.
            if (getWizard() != null) {
                getWizard().updateState();
            }
        }

        /**
         * Runs for typing, pasting and setText alike, and the super call comes first so the wizard
         * sees the new text when it updates.
         */
        public void insertString(final int offs, final String text, final AttributeSet attributes)
            throws BadLocationException {

            super.insertString(offs, text, attributes);
            if (getWizard() != null) {
                getWizard().updateState();
            }
        }
    }
}
