package com.telteno.fsaua.proxy;

import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpInt;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FNumeralDocument;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerInt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public final class PmpPropertiesDialog extends AbstractPropertiesDialog {
    private final FTextField priorityField = new FTextField();
    private final FTextField serverAddressField = new FTextField();
    private final GUIManagerInt guiManager;
    /**
     * Class whose resources supply the wizard texts for the title, labels, help, example and error
     * messages.
     */
    private final Class wizardOwner;

    public PmpPropertiesDialog(Class wizardOwner, GUIManagerInt guiManager) {
        super("avProxyPropertiesDialog",
              guiManager.getMainWindow(),
              ResourceUtils.getResourceString(wizardOwner, "wizard.title"));
        // OK starts disabled; updateButtons turns it on once both fields contain text.
        getOkButton().setEnabled(false);

        this.wizardOwner = wizardOwner;
        this.guiManager = guiManager;
        FLabel priorityLabel = new FLabel();
        UiResourceUtils.
                setTextAndMnemonicFromResources(wizardOwner, priorityLabel,
                                                priorityField,
                                                "wizard.priorityField");

        FLabel serverAddressLabel = new FLabel();
        UiResourceUtils.setTextAndMnemonicFromResources(wizardOwner,
                serverAddressLabel,
                serverAddressField,
                "wizard.serverAddressField");

        priorityField.setDocument(new PriorityFieldDocument());
        serverAddressField.setDocument(new ServerAddressFieldDocument());

        // An action event from either field confirms only while OK is enabled, so the same
        // empty-field rule applies to keyboard use.
        ActionListener keyListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (getOkButton().isEnabled()) {
                    ok();
                }
            }
        };
        priorityField.addActionListener(keyListener);
        serverAddressField.addActionListener(keyListener);

        FPanel contentPanel = new FPanel(new FGridBagLayout());

        MultiLineLabel helpLabel = new MultiLineLabel(ResourceUtils.
                getResourceString(wizardOwner, "wizard.help"),
                0.35, 0.4);

        MultiLineLabel exampleLabel = new MultiLineLabel(ResourceUtils.
                getResourceString(wizardOwner, "wizard.example"),
                0.35, 0.4);

        // Grid layout: help text across both columns in row 0, label and field pairs in rows 1 and
        // 2, and the example text across both columns in row 3; only the field column takes extra
        // width.
        contentPanel.add(helpLabel,
                FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1.0, 0.0,
                        FGridBagConstraints.Anchor.
                        GB_NORTH,
                        FGridBagConstraints.Fill.
                        GB_HORIZONTAL, 0, 0, 0, 0));

        contentPanel.add(priorityLabel,
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_WEST,
                        FGridBagConstraints.Fill.
                        GB_HORIZONTAL, 12, 0, 0, 0));

        contentPanel.add(priorityField,
                FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0,
                        FGridBagConstraints.Anchor.GB_WEST,
                        FGridBagConstraints.Fill.
                        GB_HORIZONTAL, 12, 8, 0, 0));

        contentPanel.add(serverAddressLabel,
                FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_WEST,
                        FGridBagConstraints.Fill.
                        GB_HORIZONTAL, 8, 0, 0, 0));

        contentPanel.add(serverAddressField,
                FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 1.0, 0.0,
                        FGridBagConstraints.Anchor.GB_WEST,
                        FGridBagConstraints.Fill.
                        GB_HORIZONTAL, 8, 8, 0, 0));

        contentPanel.add(exampleLabel,
                FGridBagLayout.getSharedConstraints(0, 3, 2, 1, 1.0, 0.0,
                        FGridBagConstraints.Anchor.GB_WEST,
                        FGridBagConstraints.Fill.
                        GB_HORIZONTAL, 12, 0, 0, 0));

        insertContent(
                ResourceUtils.getResourceString(wizardOwner,
                                                "wizard.title"),
                contentPanel);
    }

    void start(Row editedRow, String id) {
        if (editedRow != null) {
            priorityField.setText(editedRow.fieldAt(0).getValue());
            serverAddressField.setText(editedRow.fieldAt(1).getValue());
        } else {
            priorityField.setText(id);
            serverAddressField.setText("http://");
        }

        // Sets OK's state for the filled-in values before the dialog appears.
        updateButtons();
        super.show();
    }

    void fillRow(Row newRow) {
        // Values are trimmed before storing: field 0 becomes an SnmpInt built from the priority
        // text and field 1 an SnmpDisplayString with the address.
        newRow.setFieldAt(new SnmpInt(priorityField.getText().trim()), 0);
        newRow.setFieldAt(new SnmpDisplayString(serverAddressField.
                getText().trim()), 1);
    }

    protected void ok() {
        String serverURL = serverAddressField.getText().trim();
        if (!serverURL.toLowerCase(Locale.ENGLISH).startsWith("http://") ||
            serverURL.toLowerCase(Locale.ENGLISH).equals("http://")) {
            guiManager.showErrorMessage(ResourceUtils.getResourceString(
                    wizardOwner, "wizard.incorrectServerAddress"));
            return;
        }

        // The priority must parse as an integer; only the check matters and the parsed value is
        // discarded.
        try {
            IntegerUtils.parseInt(priorityField.getText().trim());
        } catch (FNumberFormatException ex) {
            guiManager.
                    showErrorMessage(ResourceUtils.
                            getResourceString(wizardOwner,
                                              "wizard.incorrectPriority"));
            return;
        }

        // The base dialog's ok runs only after both checks have passed.
        super.ok();
    }

    /**
     * Digit-entry document built with 10 and false; each change re-evaluates the OK button.
     */
    final class PriorityFieldDocument extends FNumeralDocument {

        PriorityFieldDocument() {
            super(10, false);
        }

        public void remove(int offs, int len) throws BadLocationException {
            super.remove(offs, len);
            updateButtons();
        }

        public void insertString(int offs, String text, AttributeSet attributes)
                throws BadLocationException {
            super.insertString(offs, text, attributes);
            updateButtons();
        }
    }

    /**
     * Plain document whose only addition is refreshing the OK button after each edit.
     */
    final class ServerAddressFieldDocument extends FPlainDocument {

        public void remove(int offs, int len) throws BadLocationException {
            super.remove(offs, len);
            updateButtons();
        }

        public void insertString(int offs, String text, AttributeSet attributes)
                throws BadLocationException {
            super.insertString(offs, text, attributes);
            updateButtons();
        }
    }

    private void updateButtons() {
        getOkButton().setEnabled(canEnableOkButton());
    }

    private boolean canEnableOkButton() {
        return (!StringUtils.isNullOrEmpty(priorityField.getText())) &&
                (!StringUtils.isNullOrEmpty(serverAddressField.getText()));
    }
}
