/*
 * Supplies the user name and password for a connection. Credentials from the superclass are used
 * when it has them; otherwise a modal OK/Cancel dialog asks the user for them. The dialog holds a
 * help text with labelled name and password fields and is shown through the GUI manager of a
 * private API object. init passes the module context both to the superclass and to that API
 * object.
 */
package com.telteno.fspmc.ui;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleAlreadyInitializedException;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPasswordField;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.ConnectionAuthenticator;
import com.telteno.fsa.comm.DefaultConnectionAuthenticator;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.FspmcApiImpl;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.PasswordAuthentication;
import java.util.Arrays;

import javax.swing.JOptionPane;

public final class FspmcConnectionAuthenticator extends DefaultConnectionAuthenticator implements ConnectionAuthenticator {

    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    /**
     * This API object is created here without a context; its context is set only in init.
     */
    private final FspmcApi fspmc = new FspmcApiImpl(null);

    /** {@inheritDoc} */
    @Override
    public void init(final Context context) throws ModuleAlreadyInitializedException {
        super.init(context);
        fspmc.setContext(context);
    }

    /** {@inheritDoc} */
    @Override
    public PasswordAuthentication getUserPasswordAuthentication() {
        final PasswordAuthentication passwordAuthenticationFromProperties = super.getUserPasswordAuthentication();
        // A non-null result from the superclass ends the method, so the dialog is never shown in
        // that case.
        if (passwordAuthenticationFromProperties != null) {
            return passwordAuthenticationFromProperties;
        }

        final FPanel messageAndFields = new FPanel(new FGridBagLayout());
        // Without columns an empty field is a few pixels wide, and the help text's extra width
        // goes to the label column.
        final FTextField userNameField = new FTextField(20);
        final FPasswordField passwordField = new FPasswordField(20);

        final FLabel nameLabel = new FLabel(ResourceUtils.getResourceString("labelName"));
        nameLabel.setLabelFor(userNameField);
        nameLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("labelNameMnemonic"));
        final FLabel passwordLabel = new FLabel(ResourceUtils.getResourceString("labelPassphrase"));
        passwordLabel.setLabelFor(passwordField);
        passwordLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("labelPassphraseMnemonic"));

        // One shared constraints object is changed for each cell, so every field set for one cell
        // stays in force for the next. For example, fill is set to both for the name field and
        // must be put back to none before the password label is added.
        final FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();

        gbc.anchor = FGridBagConstraints.Anchor.GB_WEST;
        gbc.weightx = 1.0;
        // The help text spans both columns above the label and field rows.
        gbc.gridwidth = 2;
        messageAndFields.add(new MultiLineLabel(ResourceUtils.getResourceString("helpText")), gbc);

        gbc.gridwidth = 1;

        gbc.gridy = 1;
        gbc.gridx = 0;
        // Labels get no extra width, so widening the dialog stretches only the fields in column 1;
        // the fields drop the left inset because the label already supplies the right one.
        gbc.weightx = 0.0;
        gbc.right = 5;
        gbc.left = 5;
        gbc.top = 5;
        messageAndFields.add(nameLabel, gbc);
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.fill = FGridBagConstraints.Fill.GB_BOTH;
        gbc.left = 0;
        messageAndFields.add(userNameField, gbc);

        gbc.gridy = 2;
        gbc.gridx = 0;
        gbc.weightx = 0.0;
        gbc.fill = FGridBagConstraints.Fill.GB_NONE;
        gbc.left = 5;
        messageAndFields.add(passwordLabel, gbc);
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.fill = FGridBagConstraints.Fill.GB_BOTH;
        gbc.left = 0;
        messageAndFields.add(passwordField, gbc);

        // pressing enter on any of the fields initiates connecting
        final ActionListener enterHandler = new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // This walks up from the panel to the enclosing option pane. Setting its value to
                // 0, which equals OK_OPTION, makes Enter act like pressing OK.
                Container parent = messageAndFields.getParent();
                while (!(parent instanceof JOptionPane)) {
                    parent = parent.getParent();
                }

                ((JOptionPane)parent).setValue(0);
            }
        };

        userNameField.addActionListener(enterHandler);
        passwordField.addActionListener(enterHandler);

        final int ans = fspmc.getGUIManagerPrv()
                .showOptionDialog(messageAndFields, JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null, null, userNameField);
        // Cancel, closing the dialog or any other answer gives null.
        if (ans == JOptionPane.OK_OPTION) {
            final String userName = userNameField.getText();
            final char[] password = passwordField.getPassword();
            final PasswordAuthentication passAuth = new PasswordAuthentication(userName, password);
            // The PasswordAuthentication keeps its own copy of the array, so zeroing the local
            // array clears only the copy taken from the field.
            Arrays.fill(password, (char)0);
            return passAuth;
        }

        return null;
    }
}
