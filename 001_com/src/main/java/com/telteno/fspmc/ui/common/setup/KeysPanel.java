/*
 * Lays out two text fields for the public and private key file paths, each with a label and a
 * browse button, on a grid under a help text. At construction the fields are filled from the
 * session properties fsa.session.pubkeyf and fsa.session.prvkeyf. The getters return the trimmed
 * text, resolved against the FSA home directory when it is relative, or "" when it is blank. An
 * owning page registers one DocumentListener to react to edits, and calls setVisibleKeys to hide
 * or show all six input controls while the help text stays in place.
 */
package com.telteno.fspmc.ui.common.setup;

import com.telteno.common.awt.BrowseButton;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FFileChooser;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.event.DocumentListener;

final class KeysPanel extends FPanel {

    /**
     * These resource strings are inserted into the shared tooltip and file-select templates, so
     * one template serves both keys.
     */
    private static final String
            pub = ResourceUtils.getResourceString("public"),
            prv = ResourceUtils.getResourceString("private");
    /**
     * Preferred width in pixels that createPanel forces on both text fields; the height keeps its
     * computed value.
     */
    static final int fieldSize = 200;

    private final FsaPrivateApi fsa;
    private final FTextField publicKeyField = new FTextField(),
            privateKeyField = new FTextField();
    private final FButton pubkeyBrowse = new BrowseButton(),
            prvkeyBrowse = new BrowseButton();
    private final FLabel labelPublicKey = new FLabel(ResourceUtils.getResourceString("publicLabel")),
            labelPrivateKey = new FLabel(ResourceUtils.getResourceString("privateLabel"));

    KeysPanel(FsaPrivateApi fsa) {

        this.fsa = fsa;

        // The layout is built first and the saved paths are put into the fields afterwards; the
        // stored text is shown as is, whether relative or absolute.
        createPanel();
        publicKeyField.setText(fsa.getSessionManagerPrv().getProperty("fsa.session.pubkeyf")); //NON-NLS-1$
        privateKeyField.setText(fsa.getSessionManagerPrv().getProperty("fsa.session.prvkeyf")); //NON-NLS-1$
    }

    String getPublicKeyFile() {

        // Trimming makes input that holds only whitespace count as empty.
        String publicKey = publicKeyField.getText().trim();

        // If the path is empty, return immediately
        if (publicKey.length() == 0) {
            return ""; //NON-NLS-1$
        }

        // Resolve a relative path against the FSA home directory

        if (!(new File(publicKey)).isAbsolute()) {
            // Example: "keys/pub.key" with the FSA home "/opt/fsa" becomes
            // "/opt/fsa/keys/pub.key"; an absolute path comes back trimmed but otherwise
            // unchanged.
            publicKey = (new File(fsa.getSessionManagerPrv().getFsaHome(), publicKey)).getAbsolutePath();
        }

        return publicKey;
    }

    String getPrivateKeyFile() {

        String privateKey = privateKeyField.getText().trim();

        // If the path is empty, return immediately
        if (privateKey.length() == 0) {
            return ""; //NON-NLS-1$
        }

        // Resolve a relative path against the FSA home directory

        if (!(new File(privateKey)).isAbsolute()) {
            // Same rule as for the public key: a relative path is resolved against the FSA home
            // directory.
            privateKey = (new File(fsa.getSessionManagerPrv().getFsaHome(), privateKey)).getAbsolutePath();
        }

        return privateKey;
    }

    void addDocumentListener(DocumentListener docListener) {

        // The same listener goes on both documents, so an edit in either field fires the same
        // callback.
        publicKeyField.getDocument().addDocumentListener(docListener);
        privateKeyField.getDocument().addDocumentListener(docListener);
    }


    private void createPanel() {

        // Set panel's layout
        this.setLayout(new FGridBagLayout());

        // Public-key
        labelPublicKey.setToolTipText(ResourceUtils.getResourceString("dssToolTip", new Object[]{pub})); //NON-NLS-1$
        // Pairing the label with its field makes the mnemonic move focus into the public key
        // field.
        labelPublicKey.setLabelFor(publicKeyField);
        labelPublicKey.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("publicKeyLabelMnemonic")); //NON-NLS-1$

        // Private-key
        labelPrivateKey.setToolTipText(ResourceUtils.getResourceString("dssToolTip", new Object[]{prv})); //NON-NLS-1$
        labelPrivateKey.setLabelFor(privateKeyField);
        labelPrivateKey.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("privateKeyLabelMnemonic")); //NON-NLS-1$

        // Text-fields
        publicKeyField.setToolTipText(labelPublicKey.getToolTipText());
        // The fields reuse the label tooltips, so hovering over a label or its field shows the
        // same text.
        privateKeyField.setToolTipText(labelPrivateKey.getToolTipText());

        // File select buttons
        pubkeyBrowse.setToolTipText(ResourceUtils.getResourceString("fileSelect",
                new Object[]{pub})); //NON-NLS-1$
        pubkeyBrowse.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                // Opens a file chooser with this panel as parent, a dialog title, the field to
                // fill, and the FSA home directory.
                FFileChooser.browseFileForField(KeysPanel.this,
                        ResourceUtils.getResourceString("publicFileDialogTitle"), publicKeyField, fsa.getSessionManagerPrv().getFsaHome()); //NON-NLS-1$
            }
        });

        prvkeyBrowse.setToolTipText(ResourceUtils.getResourceString("fileSelect",
                new Object[]{prv})); //NON-NLS-1$
        prvkeyBrowse.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                FFileChooser.browseFileForField(KeysPanel.this,
                        ResourceUtils.getResourceString("privateFileDialogTitle"), privateKeyField, fsa.getSessionManagerPrv().getFsaHome()); //NON-NLS-1$
            }
        });

        // Public-key help-text
        HelpText helpText = new HelpText(ResourceUtils.getResourceString("selectKeysHelpText"));
        // Row 0 holds the help text across three columns, rows 1 and 2 hold a label, a field and a
        // browse button each, and row 3 holds glue. The glue's vertical weight of 1.0 takes up the
        // spare height, and only the field column has a horizontal weight, so the fields absorb
        // the spare width.
        add(helpText,
                FGridBagLayout.getSharedConstraints(0, 0, 3, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                0, 0,
                0, 0));

        // Public-key
        add(labelPublicKey,
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                16, 32,
                0, 0));
        add(publicKeyField,
                FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                16, 8,
                0, 0));
        add(pubkeyBrowse,
                FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                16, 8,
                0, 32));

        // Private-key
        add(labelPrivateKey,
                FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                8, 32,
                0, 0));
        add(privateKeyField,
                FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                8, 8,
                0, 0));
        add(prvkeyBrowse,
                FGridBagLayout.getSharedConstraints(2, 2, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                8, 8,
                0, 32));

        // Glue
        add(UiUtils.createGlue(),
                FGridBagLayout.getSharedConstraints(0, 3, 3, 1, 0.0, 1.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                0, 0,
                0, 0));

        // Force size
        publicKeyField.setPreferredSize(new Dimension(fieldSize, publicKeyField.getPreferredSize().height));
        // Fixing the preferred width gives both fields the same starting width; because of their
        // horizontal fill and weight they can still grow wider than fieldSize.
        privateKeyField.setPreferredSize(new Dimension(fieldSize, privateKeyField.getPreferredSize().height));
    }

    public boolean requestDefaultFocus() {
        // The public key field gets the first focus; the result is false when the focus request is
        // sure to fail.
        return publicKeyField.requestFocusInWindow();
    }

    void setVisibleKeys(boolean visible) {

        pubkeyBrowse.setVisible(visible);
        prvkeyBrowse.setVisible(visible);

        publicKeyField.setVisible(visible);
        privateKeyField.setVisible(visible);

        labelPublicKey.setVisible(visible);
        labelPrivateKey.setVisible(visible);

        // Lays the panel out again after the visibility changes, so hidden controls give up their
        // space.
        this.validate();
    }
}
