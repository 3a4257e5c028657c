/*
 * Shows a wizard page where the user either keeps the current session account or types another
 * account name with a password and its confirmation. The radio buttons and edits to the three text
 * fields all lead to updateButtonState, which recomputes isNextEnabled and asks the wizard to
 * refresh its buttons. The wizard then reads isNextEnabled, canNextWithoutWarning and next to
 * decide whether the user may move on. getUserAccount and getUserPassword return null when the
 * current account is chosen. The inner AccountPanel builds the layout inside the control panel
 * inherited from ConnectionPanel.
 */
package com.telteno.fsii;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FPasswordField;
import com.telteno.shaded.common.awt.FRadioButton;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.awt.WizardPage;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class AccountPage extends WizardPage implements Debug {
    final static JTrace T = JTrace.CREATE_TRACE();

    private final FsaPrivateApi fsa;
    /**
     * Starts true to match the current-account button that AccountPanel selects by default; only
     * updateButtonState changes it afterwards.
     */
    private boolean isNextEnabled = true;


    /*----------- user account panel ----------------- */
    private final JLabel userAccountLabel = new FLabel(Resources.get("userAccount"));
    private final JTextField accountField = new FTextField();
    private final JLabel passwordLabel = new FLabel(Resources.get("password"));
    private final JPasswordField passField = new FPasswordField();
    private final JPasswordField confirmPassField = new FPasswordField();
    private final JLabel confirmPasswordLabel =
        new FLabel(Resources.get("confirmPassphrase"));

    private final ButtonGroup buttonGroup = new ButtonGroup();
    private final JRadioButton currentAccount =
        new FRadioButton(Resources.get("thisAccount"));
    private final JRadioButton anotherAccount =
        new FRadioButton(Resources.get("anotherAccount"));

    AccountPage(FsaPrivateApi fsa, String subtitle) {
        super(subtitle);
        this.fsa = fsa;

        // The logon fields start disabled because the current account is preselected; the radio
        // listener enables them when the other account is chosen.
        setEditable(false);
        setLayout(new BorderLayout());
        // AccountPanel reads fsa in its constructor, so fsa has to be assigned before this line
        // runs.
        add(new AccountPanel(), BorderLayout.CENTER);
        addListener();
    }

    /**
     * Only the labels and input fields are toggled; the radio buttons stay enabled so the user can
     * always switch back.
     */
    private void setEditable(boolean isEditable) {
        passwordLabel.setEnabled(isEditable);
        confirmPasswordLabel.setEnabled(isEditable);
        userAccountLabel.setEnabled(isEditable);
        accountField.setEnabled(isEditable);
        passField.setEnabled(isEditable);
        confirmPassField.setEnabled(isEditable);
    }

    /**
     * Next is blocked only when another account is chosen and the account name is empty; password
     * contents play no part here, since next() checks them. Example: with another account selected
     * and an empty name, the flag is false; typing one character fires insertUpdate and sets it to
     * true.
     */
    private void updateButtonState() {
        if (currentAccount.isSelected()) {
            isNextEnabled = true;
        } else if (accountField.getDocument().getLength() == 0) {
            isNextEnabled = false;
        }
        else {
            isNextEnabled = true;
        }

        // Runs after every edit and on show, so the page must already belong to a wizard before
        // any field changes.
        getWizard().updateState();
    }

    private void addListener() {
        // One listener is shared by all three documents; password edits also trigger a
        // recomputation, though only the account length affects the result.
        accountField.getDocument().addDocumentListener(userFieldlistener);
        passField.getDocument().addDocumentListener(userFieldlistener);
        confirmPassField.getDocument().addDocumentListener(userFieldlistener);

        // Both buttons share this listener, and it reads the selection state rather than the event
        // source, so clicking either button gives the right editability.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean anotherAccountSelected = anotherAccount.isSelected();
                setEditable(anotherAccountSelected);
                if (anotherAccountSelected)
                    accountField.requestFocus();
                updateButtonState();
            }
        };
        anotherAccount.addActionListener(listener);
        currentAccount.addActionListener(listener);
    }

    /**
     * A null result means the current account should be used; otherwise the typed password is
     * returned as a String.
     */
    final String getUserPassword() {
        return currentAccount.isSelected()? null: passField.getText();
    }
    final String getUserAccount() {
        return currentAccount.isSelected()? null: accountField.getText();
    }

    /**
     * Refreshes the Next state before the page appears, so the wizard's buttons match the fields
     * as they are now.
     */
    public final void show() {
        updateButtonState();
        super.show();
    }

    public final boolean requestDefaultFocus() {
        boolean focused = true;

        // Focus moves to the first empty field in the order account, password, confirmation, and
        // returns to the account field once all three are filled; this branch always reports true.
        if (anotherAccount.isSelected()) {
            int len = accountField.getDocument().getLength();
            if (len == 0)
                accountField.requestFocus();
            else if ((len = passField.getDocument().getLength()) == 0)
                passField.requestFocus();
            else if (confirmPassField.getDocument().getLength() == 0)
                confirmPassField.requestFocus();
            else accountField.requestFocus();
        }
        else focused = super.requestDefaultFocus();
        return focused;
    }

    public final boolean isNextEnabled() {
        return isNextEnabled;
    }

    public final boolean isFinishEnabled() {
        return false;
    }

    /**
     * Returns false only when Next would be allowed but the password and its confirmation differ;
     * with Next disabled there is nothing to warn about.
     */
    public boolean canNextWithoutWarning() {
        if (!isNextEnabled())
            return true;

        if (!currentAccount.isSelected()
                &&!passField.getText().equals(confirmPassField.getText())) {
            return false;
        }

        return true;
    }

    /**
     * Repeats the check in canNextWithoutWarning but also shows the "notconfirm" error. The
     * comparison is exact string equality, so two empty passwords count as matching.
     */
    public boolean next() {
        if (!isNextEnabled())
            return false;

        if (!currentAccount.isSelected() && !passField.getText().equals(confirmPassField.getText())) {
            fsa.getGUIManagerPrv().showErrorMessage(Resources.get("notconfirm"));
            return false;
        }

        return true;
    }

    /**
     * Describes the choice for the wizard: the session's "fsii.user" property, or the generic
     * "thisAccount" text when that is unset, or otherwise the typed name, which may be empty.
     */
    public final String toString() {
        if (currentAccount.isSelected()) {
            String account = fsa.getSessionManagerPrv().getProperty("fsii.user");
            return Resources.get("account",
                    account != null ? account : Resources.get("thisAccount"));
        } else
            return Resources.get("account", accountField.getText());
    }

    /**
     * This field is initialised before the constructor body runs, even though it is declared
     * later, so it is non-null when addListener attaches it.
     */
    private final DocumentListener userFieldlistener = new DocumentListener() {
        public void changedUpdate(DocumentEvent e) {
            updateButtonState();
        }

        public void removeUpdate(DocumentEvent e) {
            updateButtonState();
        }

        public void insertUpdate(DocumentEvent e) {
            updateButtonState();
        }
    };

    /**
     * Places the two radio buttons in the control panel, followed by a nested logon panel that
     * holds the account, password and confirmation label/field pairs.
     */
    class AccountPanel extends ConnectionPanel {
        AccountPanel() {
            setHelp(Resources.get("helpText"));

            /* current user account	*/
            buttonGroup.add(currentAccount);
            buttonGroup.add(anotherAccount);
            controlPanel.add(currentAccount,
                    FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.NORTHWEST,
                            GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 0, 0));
            // Preselecting the current account matches setEditable(false) and the initial
            // isNextEnabled value; no action event is involved, so the fields stay disabled.
            currentAccount.setSelected(true);
            String account =
                fsa.getSessionManagerPrv().getProperty("fsii.user");
            currentAccount.setText(account != null ?
                    Resources.get("currentAccount", account):
                    Resources.get("thisAccount"));
            currentAccount.setMnemonic(
                    Resources.getMnemonic("currentAccountMnemonic"));

            controlPanel.add(anotherAccount,
                    FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.NORTHWEST,
                            GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 0, 0));
            anotherAccount.setMnemonic(
                    Resources.getMnemonic("anotherAccountMnemonic"));

            /*	another account logon panel		 */
            userAccountLabel.setDisplayedMnemonic(
                    Resources.getMnemonic("userAccountMnemonic"));
            // setLabelFor links each label's mnemonic to its field, so the shortcut moves focus to
            // that field.
            userAccountLabel.setLabelFor(accountField);
            confirmPasswordLabel.setDisplayedMnemonic(Resources.getMnemonic("confirmPasswordMnemonic"));
            confirmPasswordLabel.setLabelFor(confirmPassField);
            passwordLabel.setDisplayedMnemonic(
                    Resources.getMnemonic("passwordMnemonic"));
            passwordLabel.setLabelFor(passField);

            accountField.setToolTipText(Resources.get("userAccountToolTip"));
            passField.setToolTipText(Resources.get("passwordToolTip"));

            JPanel logonPanel = new FPanel(new FGridBagLayout());
            // The logon panel comes after the two radio buttons, so its fields appear under the
            // "another account" choice.
            controlPanel.add(logonPanel,
                    FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 1.0,
                            GridBagConstraints.NORTHWEST,
                            GridBagConstraints.NONE, 0, 30, 5, 0, 0, 0));

            logonPanel.add(userAccountLabel,
                    FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0,
                            0.0, GridBagConstraints.WEST,
                            GridBagConstraints.NONE, 5, 5, 5, 5, 0, 0));
            logonPanel.add(accountField,
                    FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0,
                            0.0, GridBagConstraints.WEST,
                            GridBagConstraints.HORIZONTAL, 5, 0, 0, 5,
                            0, 0));
            logonPanel.add(passwordLabel,
                    FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0,
                            1.0, GridBagConstraints.WEST,
                            GridBagConstraints.NONE, 5, 5, 5, 5, 0, 0));
            logonPanel.add(passField,
                    FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0,
                            0.0, GridBagConstraints.WEST,
                            GridBagConstraints.HORIZONTAL, 5, 0, 0, 5,
                            0, 0));
            logonPanel.add(confirmPasswordLabel,
                    FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0,
                            1.0, GridBagConstraints.WEST,
                            GridBagConstraints.NONE, 5, 5, 5, 5, 0, 0));
            logonPanel.add(confirmPassField,
                    FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 1.0,
                            0.0, GridBagConstraints.WEST,
                            GridBagConstraints.HORIZONTAL, 5, 0, 0, 5,
                            0, 0));

            // Keeps the password field's preferred height but fixes the width at 200, and gives
            // the account field the same size so the two line up; the confirmation field keeps its
            // own size.
            Dimension prefSize = passField.getPreferredSize();
            prefSize.width = 200;
            passField.setPreferredSize(prefSize);
            accountField.setPreferredSize(prefSize);
        }
    }
}
