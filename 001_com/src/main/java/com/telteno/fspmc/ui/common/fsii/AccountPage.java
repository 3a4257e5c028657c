/*
 * Wizard page where the user either keeps the current account or enters another account name, a
 * password and its confirmation. The radio buttons' item listener enables or disables the entry
 * fields, and document listeners on the three fields ask the wizard to refresh its buttons after
 * every edit. Next is allowed once all three fields are non-empty, and next() then rejects
 * mismatched passwords with an error message. getUserAccount and getUserPassword return null while
 * the current account is chosen. The inner AccountPanel lays out the controls and starts with the
 * current account selected.
 */
package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPasswordField;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Page for entering user account information.
 *
 */
final class AccountPage extends WizardPage {

    /**
     * Used only to show the password mismatch error in next().
     */
    private final FsaPrivateApi fsa;

    private final FLabel userAccountLabel = new FLabel(ResourceUtils.getResourceString("userAccount"));

    private final FTextField accountField = new FTextField();

    private final FLabel passwordLabel = new FLabel(ResourceUtils.getResourceString("password"));

    private final FPasswordField passField = new FPasswordField();

    private final FPasswordField confirmPassField = new FPasswordField();

    private final FLabel confirmPasswordLabel = new FLabel(ResourceUtils.getResourceString("confirmPassphrase"));

    /**
     * AccountPanel puts this button and anotherAccount into one button group, so only one of them
     * can be selected at a time.
     */
    private final FRadioButton currentAccount = new FRadioButton(ResourceUtils.getResourceString("thisAccount"));

    private final FRadioButton anotherAccount = new FRadioButton(ResourceUtils.getResourceString("anotherAccount"));



    /**
     * Creates account page.
     *
     * @param fsa api access pointer
     * @param subtitle page subtitle
     */
    AccountPage(FsaPrivateApi fsa, String subtitle) {
        super(new BorderLayout(), null, subtitle); //NOI18N
        this.fsa = fsa;
        // The fields start disabled to match the initial choice of the current account. The item
        // listener is added only after AccountPanel selects that button, so it does not set this
        // state.
        setEditable(false);
        add(new AccountPanel(), BorderLayout.CENTER);
        addListener();
    }



    /**
     * Set the state of the components in the page.
     *
     * @param isEditable true if components should editable otherwise false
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
     * Updates wizard button states.
     */
    private void updateButtonState() {
        // Called after each change that can alter isNextEnabled, so the owning wizard's buttons
        // keep up with the fields.
        getWizard().updateState();
    }



    /**
     * Add listener to the components in the page.
     */
    private void addListener() {
        // One listener serves all three documents, so any insert, removal or attribute change
        // refreshes the buttons.
        accountField.getDocument().addDocumentListener(userFieldlistener);
        passField.getDocument().addDocumentListener(userFieldlistener);
        confirmPassField.getDocument().addDocumentListener(userFieldlistener);

        ItemListener listener = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // A switch between the radio buttons fires this listener for both the deselected
                // and the selected button. The listener reads the current selection rather than
                // the event, so both calls produce the same state.
                boolean anotherAccountSelected = anotherAccount.isSelected();
                setEditable(anotherAccountSelected);
                if (anotherAccountSelected) {
                    accountField.requestFocus();
                }
                updateButtonState();
            }
        };
        anotherAccount.addItemListener(listener);
        currentAccount.addItemListener(listener);
    }



    /**
     * Get user password.
     *
     * @return
     * 		user password or null if current user is selected
     */
    String getUserPassword() {
        // Returns the password as a String read from the field, or null when the current account
        // is used.
        return currentAccount.isSelected() ? null : passField.getText();
    }



    /**
     * Get user account.
     *
     * @return user account or null if current user is selected
     */
    String getUserAccount() {
        return currentAccount.isSelected() ? null : accountField.getText();
    }



    @Override
    public void show() {
        // Refreshes the buttons before showing, so they reflect the fields even when the page is
        // entered again.
        updateButtonState();
        super.show();
    }



    @Override
    public boolean requestDefaultFocus() {
        boolean focused = true;
        // Focus goes to the first empty field, in the order account, password, confirmation. When
        // all three are filled, it goes back to the account field.
        if (anotherAccount.isSelected()) {
            // Set focus to corresponding field
            int len = accountField.getDocument().getLength();
            if (len == 0) {
                accountField.requestFocus();
            } else {
                len = passField.getDocument().getLength();
                if (len == 0) {
                    passField.requestFocus();
                } else {
                    len = confirmPassField.getDocument().getLength();
                    if (len == 0) {
                        confirmPassField.requestFocus();
                    } else {
                        accountField.requestFocus();
                    }
                }
            }
        } else {
            focused = super.requestDefaultFocus();
        }
        return focused;
    }



    @Override
    public boolean isNextEnabled() {
        if (currentAccount.isSelected()) {
            return true;
        }
        // Only lengths are checked here; whether the passwords match is checked in next(). For
        // example, an account and password with an empty confirmation gives false.
        return accountField.getDocument().getLength() > 0 && passField.getDocument().getLength() > 0
                && confirmPassField.getDocument().getLength() > 0;
    }



    @Override
    public boolean isFinishEnabled() {
        // This page never allows finishing the wizard; the user must continue past it.
        return false;
    }



    public boolean canNextWithoutWarning() {
        // When Next is disabled, there is nothing to warn about, so this returns true.
        if (!isNextEnabled()) {
            return true;
        }
        char[] password1 = passField.getPassword();
        char[] password2 = confirmPassField.getPassword();
        // With another account chosen, the two password arrays must be equal element by element.
        // The arrays are then overwritten with spaces so the password characters do not stay in
        // these copies.
        final boolean canNext = (currentAccount.isSelected() || Arrays.equals(password1, password2));
        Arrays.fill(password1, ' ');
        Arrays.fill(password2, ' ');
        return canNext;
    }



    @Override
    public boolean next() {
        if (!isNextEnabled()) {
            return false;
        }
        // A mismatch shows the "notconfirm" message and returns false, which keeps the wizard on
        // this page.
        if (!currentAccount.isSelected() && !passField.getText().equals(confirmPassField.getText())) {
            fsa.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("notconfirm")); //NOI18N
            return false;
        }
        return true;
    }



    @Override
    public String toString() {
        // Gives a one-line summary: for the current account, its domain and user name, or the
        // "thisAccount" text if they are unknown; otherwise the typed account name.
        if (currentAccount.isSelected()) {
            String account = getCurrentUserDomainAccount();
            return ResourceUtils.getResourceString("account",
                    new Object[] { (account != null ? account : ResourceUtils.getResourceString("thisAccount")) }); // NOI18N
        }
        return ResourceUtils.getResourceString("account", new Object[] { accountField.getText() }); // NOI18N
    }



    private String getCurrentUserDomainAccount() {
        String domain = System.getenv("USERDOMAIN"); //NOI18N
        String user = System.getenv("USERNAME"); //NOI18N
        if (domain == null || user == null) {
            return null;
        }
        // The char literal is a single backslash, placed between the domain and the user name.
        return domain + '\\' + user;
    }

    /**
     * Although it is declared after the constructor, this field is assigned by an instance
     * initializer that runs before the constructor body, so addListener never sees it as null.
     */
    final private DocumentListener userFieldlistener = new DocumentListener() {

        @Override
        public void changedUpdate(DocumentEvent e) {
            updateButtonState();
        }



        @Override
        public void removeUpdate(DocumentEvent e) {
            updateButtonState();
        }



        @Override
        public void insertUpdate(DocumentEvent e) {
            updateButtonState();
        }
    };



    /**
     * Panel for entering user account information.
     */
    class AccountPanel extends WizardPagePanel {

        /**
         * The panel is an inner class, so it lays out the outer page's fields directly.
         * controlPanel and setHelp come from WizardPagePanel.
         */
        AccountPanel() {
            setHelp(ResourceUtils.getResourceString("helpText")); //NOI18N
            FButtonGroup buttonGroup = new FButtonGroup();

            buttonGroup.add(currentAccount);
            buttonGroup.add(anotherAccount);

            // Add account radio buttons
            controlPanel.add(currentAccount, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
            // Selected before the page's item listener is attached, so no item event reaches the
            // page from this call.
            currentAccount.setSelected(true);
            String account = getCurrentUserDomainAccount();
            // The button shows the detected domain and user name when both are known, and
            // otherwise falls back to the generic "thisAccount" text.
            currentAccount.setText(account != null ? ResourceUtils.getResourceString("currentAccount",
                    new Object[] { account }) : ResourceUtils.getResourceString("thisAccount")); // NOI18N
            currentAccount.setMnemonic(ResourceUtils.getMnemonicFromResources("currentAccountMnemonic")); // NOI18N

            controlPanel.add(anotherAccount, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
            anotherAccount.setMnemonic(ResourceUtils.getMnemonicFromResources("anotherAccountMnemonic")); // NOI18N

            // Add labels and field components
            userAccountLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("userAccountMnemonic")); // NOI18N
            userAccountLabel.setLabelFor(accountField);

            confirmPasswordLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("confirmPasswordMnemonic")); // NOI18N
            confirmPasswordLabel.setLabelFor(confirmPassField);

            passwordLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("passwordMnemonic")); // NOI18N
            passwordLabel.setLabelFor(passField);

            accountField.setToolTipText(ResourceUtils.getResourceString("userAccountToolTip")); //NOI18N
            passField.setToolTipText(ResourceUtils.getResourceString("passwordToolTip")); //NOI18N

            // Logon information
            JPanel logonPanel = new FPanel(new FGridBagLayout());
            controlPanel.add(logonPanel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 1.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 30, 5, 0));

            // Add account field to a panel for the account
            logonPanel.add(userAccountLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 5, 5, 5, 5));
            logonPanel.add(accountField, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 0, 0, 5));

            // Add password field to a panel for the password
            logonPanel.add(passwordLabel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 5, 5, 5, 5));

            logonPanel.add(passField, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 0, 0, 5));

            // Add confirm password field to a panel for the password
            logonPanel.add(confirmPasswordLabel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 1.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 5, 5, 5, 5));

            logonPanel.add(confirmPassField, FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 0, 0, 5));

            // Set the preferred width of the fields
            Dimension prefSize = passField.getPreferredSize();
            // The width is fixed at 200 and the height is taken from the password field's
            // preferred size. The same size is applied to the account field so the two fields line
            // up; the confirmation field keeps its own preferred size.
            prefSize.width = 200;
            passField.setPreferredSize(prefSize);
            accountField.setPreferredSize(prefSize);
        }
    }
}
