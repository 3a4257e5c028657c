/*
 * Collects the old passphrase and the new one typed twice, then asks the session manager to change
 * it. One shared document listener keeps OK enabled only while both new fields hold at least six
 * characters and the old field is not empty. ok() checks that the two new entries match, calls
 * changePassphrase and closes the dialog only on success; on every outcome it overwrites the char
 * arrays it read. dispose empties all three field documents before the window is released.
 */
package com.telteno.fspmc.ui.common.login;

import NortaZo.TelteNo.Administrator.InvalidPassphraseException;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPasswordField;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.PrivateKeyFormatException;
import com.telteno.fsa.SessionManagerPrv;

import java.awt.Dimension;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * A modal dialog which provides a way to
 * change existing passphrase to a new one.
 *
  */
public final class ChangePassphraseDialog
    extends AbstractPropertiesDialog
{
    /**
     * Every call builds a fresh dialog; no instance is reused.
     */
    public static ChangePassphraseDialog getInstance(FsaPrivateApi fsa)
    {
        return new ChangePassphraseDialog(fsa);
    }

    private final FsaPrivateApi fsa;
    private final FPasswordField oldPassphraseField = new FPasswordField();
    private final FPasswordField passphraseField1 = new FPasswordField();
    private final FPasswordField passphraseField2 = new FPasswordField();

    private ChangePassphraseDialog(FsaPrivateApi fsa)
    {
        super("changePassphraseDialog",
              fsa.getGUIManagerPrv().getMainWindow(),
              ResourceUtils.getResourceString("title"));

        this.fsa = fsa;

        FPanel content = new FPanel(new FGridBagLayout());

        FLabel passLabel0 = new FLabel(ResourceUtils.getResourceString("oldPassphrase"), SwingConstants.RIGHT);
        FLabel passLabel1 = new FLabel(ResourceUtils.getResourceString("newPassphrase"), SwingConstants.RIGHT);
        FLabel passLabel2 = new FLabel(ResourceUtils.getResourceString("confirmNewPassphrase"), SwingConstants.RIGHT);
        MultiLineLabel helpLabel = new MultiLineLabel(
                        ResourceUtils.getResourceString("help"), 0.3, 1);

        // Fixed width of 200 with the field's own preferred height, so the three fields line up at
        // the same size.
        Dimension d = new Dimension(200, passphraseField1.getPreferredSize().height);
        oldPassphraseField.setPreferredSize(d);
        passphraseField1.setPreferredSize(d);
        passphraseField2.setPreferredSize(d);

        // One listener covers insert, remove and attribute changes on all three documents, so
        // every edit re-runs the enable rule.
        DocumentListener documentListener =
            new DocumentListener()
            {
                public void insertUpdate(DocumentEvent e)
                {
                    updateButtonsState();
                }
                public void removeUpdate(DocumentEvent e)
                {
                    updateButtonsState();
                }
                public void changedUpdate(DocumentEvent e)
                {
                    updateButtonsState();
                }
            };

        oldPassphraseField.getDocument().addDocumentListener(documentListener);
        passphraseField1.getDocument().addDocumentListener(documentListener);
        passphraseField2.getDocument().addDocumentListener(documentListener);

        passLabel0.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("oldPassphraseMnemonic"));
        passLabel1.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("newPassphraseMnemonic"));
        passLabel2.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("confirmPassphraseMnemonic"));

        passLabel0.setLabelFor(oldPassphraseField);
        passLabel1.setLabelFor(passphraseField1);
        passLabel2.setLabelFor(passphraseField2);

        // Starts disabled because all fields are empty; updateButtonsState enables it later.
        this.getOkButton().setEnabled(false);

        // Row 0 holds the help text across three columns; rows 1 to 3 put a label in column 0 and
        // a field spanning columns 1 and 2 with weightx 1, so the fields take up any extra width.
        content.add(helpLabel,
                    FGridBagLayout.getSharedConstraints(
                        0, 0, 3, 1, 0, 0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        content.add(passLabel0,
                    FGridBagLayout.getSharedConstraints(
                        0, 1, 1, 1, 0, 0,
                        FGridBagConstraints.Anchor.GB_WEST,
                        FGridBagConstraints.Fill.GB_NONE, 16, 0, 0, 0));
        content.add(oldPassphraseField,
                        FGridBagLayout.getSharedConstraints(
                        1, 1, 2, 1, 1, 0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_HORIZONTAL, 16, 8, 0, 0));
        content.add(passLabel1,
                    FGridBagLayout.getSharedConstraints(
                        0, 2, 1, 1, 0, 0,
                        FGridBagConstraints.Anchor.GB_WEST,
                        FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 0));
        content.add(passphraseField1,
                    FGridBagLayout.getSharedConstraints(
                        1, 2, 2, 1, 1, 0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 8, 0, 0));
        content.add(passLabel2,
                    FGridBagLayout.getSharedConstraints(
                        0, 3, 1, 1, 0, 0,
                        FGridBagConstraints.Anchor.GB_WEST,
                        FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 0));
        content.add(passphraseField2,
                    FGridBagLayout.getSharedConstraints(
                        1, 3, 2, 1, 1, 0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 8, 0, 0));

        // pack must come after the content is inserted so the window is sized to it.
        insertContent(getTitle(),
                      content);

        pack();
    }

    @Override
    protected void ok()
    {
        // The arrays are wiped at the end of this method, after the session manager has used them.
        char[] oldPassphrase = oldPassphraseField.getPassword();
        char[] newPassphrase = passphraseField1.getPassword();
        char[] newPassphrase2 = passphraseField2.getPassword();

        // Passphrase length checking is done already by updateButtonsState.
        if (newPassphrase.length >= 6 && newPassphrase2.length >= 6)
        {
            SessionManagerPrv sessionManager = fsa.getSessionManagerPrv();
            // On a mismatch the error is shown and the dialog stays open with the fields
            // unchanged.
            if (!Arrays.equals(newPassphrase, newPassphrase2))
            {
                fsa.getGUIManagerPrv().
                            showErrorMessage(
                                ResourceUtils.getResourceString("passphrasesDidNotMatch"));
            }
            else
            {
                try
                {
                    // super.ok runs only after changePassphrase returns, so any of the caught
                    // failures leaves the dialog open for another try.
                    sessionManager.changePassphrase(oldPassphrase, newPassphrase);
                    super.ok();

                    fsa.getGUIManagerPrv().
                            showMessage(ResourceUtils.getResourceString("passphraseSuccessfullyChanged"));
                }
                catch (InvalidPassphraseException ex)
                {
                    fsa.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("invalidOldPassphrase"));
                    // A wrong old passphrase moves focus back to that field; I/O and key-format
                    // failures instead show a generic message that includes the exception.
                    oldPassphraseField.requestFocus();
                }
                catch (IOException ex)
                {
                    fsa.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("cannotChangePassphrase", new Object[] { ex }));
                }
                catch (PrivateKeyFormatException ex)
                {
                    fsa.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("cannotChangePassphrase", new Object[] { ex }));
                }
            }
        }

        // Overwrite passphrases in memory with something else
        Arrays.fill(oldPassphrase, '\0');
        Arrays.fill(newPassphrase, '\0');
        Arrays.fill(newPassphrase2, '\0');
    }

    private void updateButtonsState()
    {
        // The threshold of six must match the check in ok(); for example, a five-character new
        // passphrase keeps OK disabled.
        getOkButton().
            setEnabled(passphraseField1.getDocument().getLength() >= 6 &&
                       passphraseField2.getDocument().getLength() >= 6 &&
                       oldPassphraseField.getDocument().getLength() > 0);
    }

    @Override
    public void dispose()
    {
        try
        {
            // Emptying each document removes the typed text from the fields; remove(0,
            // getLength()) covers the whole content.
            Document doc = oldPassphraseField.getDocument();
            doc.remove(0, doc.getLength());

            doc = passphraseField1.getDocument();
            doc.remove(0, doc.getLength());
            doc = passphraseField2.getDocument();
            doc.remove(0, doc.getLength());
        }
        catch (BadLocationException ex)
        {
            // BadLocationException is checked, so it is rethrown unchecked to keep dispose's
            // signature.
            throw new RuntimeException(ex);
        }

        super.dispose();
    }
}
