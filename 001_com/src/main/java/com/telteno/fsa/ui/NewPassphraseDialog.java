/*
 * Collects the old passphrase and a new one typed twice, and asks the session manager to
 * re-protect the private key file under the new passphrase. Every edit in the three fields reaches
 * updateButtonsState through the document listener methods. That keeps OK disabled until both new
 * fields hold at least 6 characters and the old field is not empty. On OK, actionPerformed checks
 * the old passphrase by decoding the key, compares the two new entries, then calls
 * changePassphrase and reports each outcome through the GUI manager. One instance is cached and
 * reused, so dispose empties all three fields before the window goes away.
 */
package com.telteno.fsa.ui;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FDialog;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPasswordField;
import com.telteno.shaded.common.awt.FSeparator;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.Resources;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

final class NewPassphraseDialog extends FDialog
  implements ActionListener, DocumentListener, Debug
{
  static final JTrace T = JTrace.CREATE_TRACE();

  private static NewPassphraseDialog sharedInstance = null;

  private final FsaPrivateApi fsa;

  /**
   * Builds the dialog on the first call only; the fsa argument of any later call is ignored and
   * the cached instance, with its fields as dispose left them, is returned.
   */
  static NewPassphraseDialog getInstance(FsaPrivateApi fsa)
  {
    if (sharedInstance == null)
      sharedInstance = new NewPassphraseDialog(fsa);
    return sharedInstance;
  }

  private final FPasswordField oldPassField = new FPasswordField();
  private final FPasswordField passField1 = new FPasswordField();
  private final FPasswordField passField2 = new FPasswordField();
  private final FButton ok = new FButton(Resources.get("ok"));

  private NewPassphraseDialog(FsaPrivateApi fsa)
  {
    super(fsa.getGUIManagerPrv().getMainFrame(), Resources.get("passphraseDialogTitle"));
    this.fsa = fsa;
    Container contentPane = getContentPane();
    contentPane.setLayout(new FGridBagLayout());

    final FButton cancel = new FButton(Resources.get("cancel"));
    final FLabel passLabel0 = new FLabel(Resources.get("oldPassphrase"), SwingConstants.RIGHT);
    final FLabel passLabel1 = new FLabel(Resources.get("newPassphrase"), SwingConstants.RIGHT);
    final FLabel passLabel2 = new FLabel(Resources.get("confirmNewPassphrase"), SwingConstants.RIGHT);
    final MultiLineLabel helpLabel = new MultiLineLabel(Resources.get("help"), 0.3, 1.0);
    // Fixes the fields' preferred width at 200 pixels while keeping a password field's natural
    // height, so the three fields come out the same size.
    java.awt.Dimension d = new java.awt.Dimension(200, passField1.getPreferredSize().height);

    oldPassField.setPreferredSize(d);
    passField1.setPreferredSize(d);
    passField2.setPreferredSize(d);

    // count chars in pwd fields to know when to enable/disable buttons
    oldPassField.getDocument().addDocumentListener(this);
    passField1.getDocument().addDocumentListener(this);
    passField2.getDocument().addDocumentListener(this);

    passLabel0.setDisplayedMnemonic(Resources.getMnemonic("oldPassphraseMnemonic"));
    passLabel1.setDisplayedMnemonic(Resources.getMnemonic("newPassphraseMnemonic"));
    passLabel2.setDisplayedMnemonic(Resources.getMnemonic("confirmPassphraseMnemonic"));

    passLabel0.setLabelFor(oldPassField);
    passLabel1.setLabelFor(passField1);
    passLabel2.setLabelFor(passField2);

    ok.addActionListener(this);
    // Starts disabled because all three fields are empty; updateButtonsState enables it once the
    // length rules are met.
    ok.setEnabled(false);
    setDefaultButton(ok);
    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        // Goes through this class's dispose, so cancelling also wipes the three fields.
        NewPassphraseDialog.this.dispose();
      }
    });

    // The help text spans all three grid columns in row 0. The labels sit in column 0 of rows 1 to
    // 3, each field spans columns 1 and 2 of its row, the separator fills row 4 and the buttons
    // share row 5.
    contentPane.add(helpLabel, FGridBagLayout.getSharedConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, 10, 10, 0, 10, 0, 0));

    contentPane.add(passLabel0, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 10, 10, 0, 0, 0));
    contentPane.add(passLabel1, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 10, 10, 0, 0, 0));
    contentPane.add(passLabel2, FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 10, 15, 0, 0, 0));

    contentPane.add(oldPassField, FGridBagLayout.getSharedConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 10, 5, 10, 10, 0, 0));
    contentPane.add(passField1, FGridBagLayout.getSharedConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 5, 10, 10, 0, 0));
    contentPane.add(passField2, FGridBagLayout.getSharedConstraints(1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 5, 15, 10, 0, 0));

    contentPane.add(new FSeparator(), FGridBagLayout.getSharedConstraints(0, 4, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 7, 7, 7, 0, 0));

    // OK takes the extra width of column 1 and is anchored east, which pushes it against Cancel in
    // column 2.
    contentPane.add(ok, FGridBagLayout.getSharedConstraints(1, 5, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 7, 7, 5, 0, 0));
    contentPane.add(cancel, FGridBagLayout.getSharedConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, 0, 0, 7, 7, 0, 0));

    pack();
  }


  /**
   * Runs only from the OK button. The length test repeats the rule of updateButtonsState; when it
   * fails nothing is shown and the method goes straight to wiping the arrays.
   */
  public final void actionPerformed(ActionEvent event)
  {
    char[] oldPassphrase = oldPassField.getPassword();
    char[] newPassphrase = passField1.getPassword();
    char[] newPassphrase2 = passField2.getPassword();

    if (newPassphrase.length >= 6 && newPassphrase2.length >= 6)
      try
      {
        SessionManagerPrv sessionManager = fsa.getSessionManagerPrv();
        // Decoding the private key with the old passphrase doubles as the check that the
        // passphrase is correct. The key file path comes from the session property
        // fsa.session.prvkeyf, which changePassphrase reads again below. Exceptions from this call
        // land in the outer catch blocks, which word them as load or decrypt failures.
        boolean passwordIsCorrect = sessionManager.decodePrivateKey(oldPassphrase, sessionManager.getProperty("fsa.session.prvkeyf"));

        if (passwordIsCorrect)
        {
          // Matching is checked only after the old passphrase is accepted, so a wrong old
          // passphrase is reported first even when the new entries also differ.
          if (!Arrays.equals(newPassphrase, newPassphrase2))
            fsa.getGUIManagerPrv().showErrorMessage(Resources.get("passphrasesDidNotMatch"));
          else
            try
            {
              // Errors from this call are caught by the inner handlers, which word them as encrypt
              // or save failures rather than the decrypt or load wording of the outer ones.
              sessionManager.changePassphrase(newPassphrase, sessionManager.getProperty("fsa.session.prvkeyf"));
              // Closing before the success message empties the fields, so the next getInstance
              // call shows a blank dialog.
              dispose();
              fsa.getGUIManagerPrv().showMessage(Resources.get("passphraseSuccessfullyChanged"));
            }
            catch (KeyException ex)
            {
              fsa.getGUIManagerPrv().showErrorMessage(
                      Resources.get("cannotChangePassphrase", Resources.get("invalidPrivateKey", ex)));
            }
            catch (NoSuchAlgorithmException ex)
            {
              fsa.getGUIManagerPrv().showErrorMessage(
                      Resources.get("cannotChangePassphrase", Resources.get("cannotEncryptPrivateKey")));
            }
            catch (IOException e)
            {
              fsa.getGUIManagerPrv().showErrorMessage(
                      Resources.get("cannotChangePassphrase", Resources.get("cannotSavePrivateKey", e)));
            }
        }
        else
        {
          // The dialog stays open with the fields as typed, and focus goes back to the old
          // passphrase field for another try.
          fsa.getGUIManagerPrv().showErrorMessage(Resources.get("invalidOldPassphrase"));
          oldPassField.requestFocus();
        }
      }
      catch (KeyException ex)
      {
        fsa.getGUIManagerPrv().showErrorMessage(
                Resources.get("cannotChangePassphrase", Resources.get("invalidPrivateKey", ex)));
      }
      catch (NoSuchAlgorithmException ex)
      {
        fsa.getGUIManagerPrv().showErrorMessage(
                Resources.get("cannotChangePassphrase", Resources.get("cannotDecryptPrivateKey")));
      }
      catch (IOException ex)
      {
        fsa.getGUIManagerPrv().showErrorMessage(
                Resources.get("cannotChangePassphrase", Resources.get("cannotLoadPrivateKey", ex)));
      }
      catch (java.security.spec.InvalidKeySpecException ex)
      {
        fsa.getGUIManagerPrv().showErrorMessage(
                Resources.get("cannotChangePassphrase", Resources.get("invalidPrivateKey", ex)));
      }

    // Runs on every path, including a failed length test and any caught exception, overwriting the
    // passphrase characters held in these arrays.
    Arrays.fill(oldPassphrase, '\0');
    Arrays.fill(newPassphrase, '\0');
    Arrays.fill(newPassphrase2, '\0');
  }

  /**
   * All three document events lead to the same recount, so typing, deleting and attribute changes
   * each refresh the OK button.
   */
  public final void changedUpdate(DocumentEvent e)
  {
    updateButtonsState();
  }

  public final void insertUpdate(DocumentEvent e)
  {
    updateButtonsState();
  }

  public final void removeUpdate(DocumentEvent e)
  {
    updateButtonsState();
  }

  private void updateButtonsState()
  {
    // Example: old field "x" and new fields of 6 and 5 characters give false, so OK stays
    // disabled; a sixth character in the second field enables it. The lengths come from the
    // documents, so no passphrase array is created here.
    ok.setEnabled(passField1.getDocument().getLength() >= 6 && passField2.getDocument().getLength() >= 6
            && oldPassField.getDocument().getLength() > 0);
  }

  // clear before hiding

  public final void dispose()
  {
    try
    {
      // Each remove fires removeUpdate, so once all three fields are emptied updateButtonsState
      // has disabled OK again for the next showing.
      Document doc = oldPassField.getDocument();
      doc.remove(0, doc.getLength());
      doc = passField1.getDocument();
      doc.remove(0, doc.getLength());
      doc = passField2.getDocument();
      doc.remove(0, doc.getLength());
    }
    catch (BadLocationException ex)
    {
      // A failed removal is only logged; the window is still disposed below.
      ErrorLog.log(ex);
    }
    super.dispose();
  }
}
