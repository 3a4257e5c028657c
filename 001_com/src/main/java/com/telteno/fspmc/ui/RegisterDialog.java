/*
 * Asks the user either to register with a customer number or to choose evaluation, and returns
 * that choice as one string. The two radio buttons share a group, and the register button's item
 * listener enables or disables the customer-number label, prefix and field together. OK is
 * re-evaluated on every radio change and every text edit, and is enabled only for evaluation or
 * for a non-empty number. getCustomerNumber adds the fixed "1-" prefix to the trimmed text, or
 * returns an empty string for evaluation, and setCustomerNumber reverses this by stripping the
 * prefix and selecting the matching button. The field's document is a CustomerIdDocument, whose
 * isAllowed check accepts only letters, digits and hyphens.
 */
package com.telteno.fspmc.ui;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerInt;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;

/**
 * Dialog for filling in customer id.
 * 
 */
public final class RegisterDialog extends AbstractPropertiesDialog {

    /**
     * Holds the number without its prefix; the prefix is shown in a separate label beside it.
     */
    private final FTextField customerNumberField;
    /**
     * Added by getCustomerNumber and removed by normalizedCustomerNumber, so callers always see
     * the number with it.
     */
    private static final String CUSTOMER_NUMBER_PREFIX = "1-";

    private final FRadioButton registerRadioButton;
    private final FRadioButton evaluteRadioButton;

    /**
     * The label, prefix and field, switched on and off together by enableCustomerNumberComponents.
     */
    private List<JComponent> customerNumberComponents;

    /**
     * guiManager and locale are used only by the read-more link; with a null guiManager the link
     * does nothing.
     */
    public RegisterDialog(final Window parentWindow, final GUIManagerInt guiManager, final Locale locale) {
        super("registerDialog", parentWindow, ResourceUtils.getResourceString("title"));
        customerNumberField = new FTextField(new CustomerIdDocument(), "", 20,
                "customerNumber");
        registerRadioButton = new FRadioButton(ResourceUtils
                .getResourceString("registerRadioButton"));
        evaluteRadioButton = new FRadioButton(ResourceUtils
                .getResourceString("evaluateRadioButton"));

        final FPanel content = new FPanel(new FGridBagLayout());

        registerRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("registerRadioButton.mnemonic"));
        registerRadioButton.setName("registerRadioButton");
        evaluteRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("evaluateRadioButton.mnemonic"));
        evaluteRadioButton.setName("evaluateRadioButton");

        final FButtonGroup buttonGroup = new FButtonGroup();
        buttonGroup.add(registerRadioButton);
        buttonGroup.add(evaluteRadioButton);

        // Only the register button has a listener. Because both buttons are in one group, choosing
        // evaluate deselects register, and the DESELECTED event disables the number components.
        registerRadioButton.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(final ItemEvent e) {
                enableCustomerNumberComponents(e.getStateChange() == ItemEvent.SELECTED);
                updateButtonsState();
            }
        });
        final FLabel customerNumberLabel = new FLabel(ResourceUtils.getResourceString("customerNumber"));
        final FLabel customerNumberPrefix = new FLabel(CUSTOMER_NUMBER_PREFIX);
        // Every insert, removal or attribute change rechecks OK, so it follows the field while
        // typing.
        customerNumberField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(final DocumentEvent e) {
                updateButtonsState();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                updateButtonsState();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                updateButtonsState();
            }

        });

        final FPanel cutomerNumberPanel = new FPanel(new FGridBagLayout());
        cutomerNumberPanel.add(customerNumberLabel, FGridBagLayout.getSharedConstraints(
                0,
                0,
                1,
                1,
                0,
                0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                0,
                0,
                0,
                0));
        cutomerNumberPanel.add(customerNumberPrefix, FGridBagLayout.getSharedConstraints(
                1,
                0,
                1,
                1,
                0,
                0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                0,
                5,
                0,
                0));
        // The field gets the extra width (weight 1) but no fill, so it keeps its 20-column
        // preferred size.
        cutomerNumberPanel.add(customerNumberField, FGridBagLayout.getSharedConstraints(
                2,
                0,
                1,
                1,
                1,
                0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                0,
                2,
                0,
                0));

        // set components as field for handling enabling
        customerNumberComponents = new ArrayList<JComponent>();
        customerNumberComponents.add(customerNumberLabel);
        customerNumberComponents.add(customerNumberPrefix);
        customerNumberComponents.add(customerNumberField);

        // this is the text on top
        final FPanel helpPanel = new FPanel(new FGridBagLayout());

        final MultiLineLabel helpText = new MultiLineLabel(ResourceUtils.getResourceString("helpText"), 0.2, 0.4);
        final Link readMoreLink = new Link(ResourceUtils.getResourceString("readMore"));
        readMoreLink.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent event) {

                if (guiManager != null) {
                    guiManager.openInBrowser(OnlineHelp.getUpstreamReportingDescriptionLink(locale));
                }

            }
        });

        // add help text
        helpPanel.add(helpText, FGridBagLayout.getSharedConstraints(
                0,
                0,
                1,
                1,
                1.0,
                0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_NONE,
                0,
                0,
                0,
                0));
        helpPanel.add(readMoreLink, FGridBagLayout.getSharedConstraints(
                0,
                1,
                1,
                1,
                0,
                0,
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_NONE,
                5,
                0,
                0,
                0));

        // add certificate image in corner
        final FLabel certLabel = new FLabel(ResourceUtils.getResourceIcon("certificate.png"));
        // The certificate image fills column 1 across both rows, beside the help text and the
        // link.
        helpPanel.add(certLabel, FGridBagLayout.getSharedConstraints(
                1,
                0,
                1,
                2,
                0,
                0,
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_NONE,
                0,
                15,
                0,
                0));

        // main help panel
        content.add(helpPanel, FGridBagLayout.getSharedConstraints(
                0,
                0,
                1,
                1,
                1,
                0,
                FGridBagConstraints.Anchor.GB_NORTH,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                0,
                0,
                0,
                0));
        // rb for registering
        content.add(registerRadioButton, FGridBagLayout.getSharedConstraints(
                0,
                1,
                1,
                1,
                0,
                0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                5,
                0,
                0,
                0));
        // form for customer id
        content.add(cutomerNumberPanel, FGridBagLayout.getSharedConstraints(
                0,
                2,
                1,
                1,
                1,
                0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                0,
                20,
                0,
                0));
        // rb for evaluating
        content.add(evaluteRadioButton, FGridBagLayout.getSharedConstraints(
                0,
                3,
                1,
                1,
                0,
                0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                10,
                0,
                0,
                0));

        // Register is the default choice. Enabling the components and computing OK here as well
        // means the dialog starts out consistent, with OK disabled while the field is empty.
        registerRadioButton.setSelected(true);
        enableCustomerNumberComponents(true);
        updateButtonsState();

        // With register selected, OK requires a non-empty field; for example, empty text disables
        // it and "AB1" enables it. Evaluate always enables OK.
        insertContent(ResourceUtils.getResourceString("title"), content);
    }

    private void updateButtonsState() {

        if (registerRadioButton.isSelected()) {
            getOkButton().setEnabled(!StringUtils.isNullOrEmpty(customerNumberField.getText()));
        } else {
            getOkButton().setEnabled(true);
        }
    }

    private void enableCustomerNumberComponents(final boolean enabled) {

        for (final JComponent component : customerNumberComponents) {
            component.setEnabled(enabled);
        }

        if (enabled) {
            // Focus moves to the field only when it is enabled, so the user can type as soon as
            // register is chosen.
            customerNumberField.requestFocus();
        }
    }

    /**
     * 
     * @return empty string if "evaluate" was chosen
     */
    String getCustomerNumber() {

        // For example, " AB-12 " in the field gives "1-AB-12"; with evaluate selected the text is
        // ignored and "" is returned.
        return registerRadioButton.isSelected() ? CUSTOMER_NUMBER_PREFIX + customerNumberField.getText().trim() : "";
    }

    /**
     * 
     * @param customerNumberWithPrefix empty string to choose "evaluate" -option
     */
    void setCustomerNumber(final String customerNumberWithPrefix) {
        // Must not be null, because normalization calls startsWith before the null check. "1-ABC"
        // puts "ABC" in the field and selects register, while "" selects evaluate and focuses its
        // button.
        customerNumberField.setText(normalizedCustomerNumber(customerNumberWithPrefix));

        if (!StringUtils.isNullOrEmpty(customerNumberWithPrefix)) {
            registerRadioButton.setSelected(true);
            setInitiallyFocusedComponent(customerNumberField);
        } else {
            evaluteRadioButton.setSelected(true);
            setInitiallyFocusedComponent(evaluteRadioButton);
        }
    }

    private String normalizedCustomerNumber(final String customerNumberWithPrefix) {
        // Only one leading prefix is removed: "1-1-X" becomes "1-X", and "ABC" stays unchanged.
        if (customerNumberWithPrefix.startsWith(CUSTOMER_NUMBER_PREFIX)) {
            return customerNumberWithPrefix.substring(CUSTOMER_NUMBER_PREFIX.length());
        } else {
            return customerNumberWithPrefix;
        }
    }

    /**
     * Passes 20 to FPlainDocument, and isAllowed accepts a string only if every character is an
     * ASCII letter, digit or hyphen; an empty string also matches because of the star.
     */
    static private final class CustomerIdDocument extends FPlainDocument {

        private final Pattern pattern;

        CustomerIdDocument() {
            super(20);
            pattern = Pattern.compile("([a-zA-Z0-9-])*");
        }

        public boolean isAllowed(final String string) {
            final Matcher matcher = pattern.matcher(string);
            return matcher.matches();

        }

        @Override
        protected void insertUpdate(final AbstractDocument.DefaultDocumentEvent change, final AttributeSet attributes) {
            super.insertUpdate(change, attributes);
        }
    }
}
