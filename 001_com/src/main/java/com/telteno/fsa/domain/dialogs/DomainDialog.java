/*
 * Single shared dialog for editing a super-domain's name, comment and autoupdate flag. getInstance
 * builds it on first use and calls init on every call to load the given domain and reset the
 * result. OK validates the name, checks uniqueness through the domain manager, applies changes to
 * the domain, records changed name and comment property indexes in the caller's bit set, and sets
 * the public ok field; Cancel sets ok to false. Read-only mode is read once at construction: in
 * that mode the fields cannot be edited and no OK or force button exists.
 */
package com.telteno.fsa.domain.dialogs;

import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.DomainPropertiesHandler;
import com.telteno.fsa.ui.ActionCommands;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FDialog;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FPlainDocument;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FSeparator;
import com.telteno.shaded.common.awt.FTabbedPane;
import com.telteno.shaded.common.awt.FTextArea;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.BitSet;

public final class DomainDialog extends FDialog implements ActionCommands, Debug {
  static JTrace T = JTrace.CREATE_TRACE();
  private static DomainDialog domainDialog = null;

  /**
   * Only the first call creates the dialog, so the fsa passed on later calls is not used; the
   * read-only layout also stays as built on that first call.
   */
  public static DomainDialog getInstance(FsaPrivateApi fsa, SuperDomain domain, BitSet updatedProperties) {

    if (domainDialog == null) {
      domainDialog = new DomainDialog(fsa);
    }

    domainDialog.init(domain, updatedProperties);
    return domainDialog;
  }

  private final FTextField domainNameField = new FTextField(20, 255);
  private final FTextArea commentField = new FTextArea(new FPlainDocument(8196, true));
  private final FCheckBox autoupdateCheckbox = new FCheckBox(Resources.get("autoUpdate.checkbox"));
  private final FTabbedPane tabbedPane = new FTabbedPane();

  /**
   * okButton and forceButton stay null when the dialog was built in read-only mode.
   */
  private FButton okButton;
  private FButton cancelButton = new FButton(Resources.get("cancel"));
  private FButton forceButton;

  private int namePropertyIndex;
  private int commentPropertyIndex;
  private SuperDomain domain;
  private BitSet updatedProperties;
  private FsaPrivateApi fsa;

  /**
   * Result for the caller after the dialog closes: true only when ok() changed at least one of
   * name, comment or autoupdate flag.
   */
  public boolean ok;

  private DomainDialog(FsaPrivateApi fsa) {
    super(fsa.getGUIManagerPrv().getMainFrame(), Resources.get("title"));
    this.fsa = fsa;
    createUI();
  }

  /**
   * Finds the combined handler indexes of the alias and comment properties; ok() uses them as bit
   * positions in updatedProperties.
   */
  private void getDomainPropertyIndexes() {
    DomainPropertiesHandler combinedDomainPropertiesHandler = fsa.getDomainManagerPrv().getCombinedDomainPropertiesHandler();
    namePropertyIndex = combinedDomainPropertiesHandler.getPropertyIndex("2213.11.alias");
    commentPropertyIndex = combinedDomainPropertiesHandler.getPropertyIndex("2213.11.comment");
  }

  private void createUI() {
    boolean readOnlyMode = fsa.getSessionManagerPrv().isReadOnlyMode();

    Container contentPane = getContentPane();
    contentPane.setLayout(new FGridBagLayout());

    cancelButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        ok = false;
        dispose();
      }
    });

    FLabel commentLabel = new FLabel(Resources.get("commentLabel"));
    commentLabel.setDisplayedMnemonic(Resources.getMnemonic("commentLabelMnemonic"));

    FLabel nameLabel = new FLabel(Resources.get("nameLabel"));
    nameLabel.setDisplayedMnemonic(Resources.getMnemonic("nameLabelMnemonic"));
    nameLabel.setLabelFor(domainNameField);

    commentLabel.setLabelFor(commentField);

    FPanel generalTab = new FPanel(new FGridBagLayout());
    tabbedPane.addTab(Resources.get("generalTab"), generalTab);
    FPanel autoupdateTab = new FPanel(new FGridBagLayout());
    tabbedPane.addTab(Resources.get("autoupdateTab"), autoupdateTab);

    FScrollPane commentFieldSP = new FScrollPane(commentField);

    commentField.setLineWrap(true);
    commentField.setWrapStyleWord(true);
    commentField.setRows(7);

    autoupdateCheckbox.setMnemonic(Resources.getMnemonic("autoUpdate.checkbox.mnemonic"));

    generalTab.add(nameLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 10, 5, 5, 0, 0));
    generalTab.add(domainNameField, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 10, 0, 5, 10, 0, 0));
    generalTab.add(commentLabel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 5, 10, 10, 5, 0, 0));
    generalTab.add(commentFieldSP, FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 5, 0, 10, 10, 0, 0));

    autoupdateTab.add(new MultiLineLabel(Resources.get("autoUpdate.help"), 270, Integer.MAX_VALUE), FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 10, 5, 10, 0, 0));
    // In read-only mode there is no force button row, so the checkbox row takes the extra vertical
    // space; otherwise the force button row does.
    autoupdateTab.add(autoupdateCheckbox, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, readOnlyMode ? 1.0 : 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 5, 20, 5, 10, 0, 0));

    contentPane.add(tabbedPane, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 7, 7, 7, 7, 0, 0));
    contentPane.add(new FSeparator(), FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 7, 0, 7, 0, 0));
    // One row with any number of equal-width columns and a 5-pixel gap between buttons.
    FPanel buttonsPanel = new FPanel(new GridLayout(1, 0, 5, 0));
    contentPane.add(buttonsPanel, FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 7, 7, 7, 7, 0, 0));

    if (readOnlyMode) {
      domainNameField.setEditable(false);
      commentField.setEditable(false);
      autoupdateCheckbox.setEnabled(false);
      cancelButton.setText(Resources.get("close"));
      setDefaultButton(cancelButton);
    }
    else {
      okButton = new FButton(Resources.get("ok"));
      ActionListener okButtonListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          ok();
        }
      };
      okButton.addActionListener(okButtonListener);
      setDefaultButton(okButton);
      buttonsPanel.add(okButton);
      forceButton = new FButton(Resources.get("autoUpdate.forceButton"));
      forceButton.setMnemonic(Resources.getMnemonic("autoUpdate.forceButton.mnemonic"));
      autoupdateTab.add(forceButton, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 10, 10, 10, 10, 0, 0));
      forceButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          forceAutoupdate();
        }
      });
    }

    setInitiallyFocusedComponent(tabbedPane);
    buttonsPanel.add(cancelButton);
    pack();
  }

  /**
   * Reloads every field from the domain and resets ok, so no value or result from an earlier
   * domain is carried over.
   */
  private void init(SuperDomain domain, BitSet updatedProperties) {
    this.domain = domain;
    this.updatedProperties = updatedProperties;
    domainNameField.setText(domain.getName());
    commentField.setText(domain.getComment());
    autoupdateCheckbox.setSelected(domain.getAutoupdateProperties());
    // forceButton exists only if the UI was built outside read-only mode.
    if (forceButton != null) {
      forceButton.setEnabled(domain.getChildCount() > 0);
    }
    // Each opening starts on the general tab.
    tabbedPane.setSelectedIndex(0);

    ok = false;
  }

  /**
   * Drops references to the domain and the caller's bit set; ok is kept for the caller to read.
   */
  @Override
  public final void dispose() {
    super.dispose();
    domain = null;
    updatedProperties = null;
  }

  /**
   * A blank name shows an error and keeps the dialog open.
   */
  final void ok() {
    // The name is trimmed, so "  lab " is saved as "lab" and a whitespace-only name counts as
    // empty; the comment is not trimmed.
    String domainName = domainNameField.getText().trim();
    if (domainName.length() == 0) {
      fsa.getGUIManagerPrv().showErrorMessage(Resources.get("nameIsEmpty"));
    }
    else {
      // The uniqueness check runs on a scratch domain holding the new values, so a rejected name
      // or comment never reaches the edited domain.
      SuperDomain testDomain = new SuperDomain();
      String description = commentField.getText();
      testDomain.setName(domainName);
      testDomain.setComment(description);
      try {
        fsa.getDomainManagerPrv().checkDomainPropertiesUniqueness(testDomain, domain);
        getDomainPropertyIndexes();
        // Each setter's boolean return decides whether ok is set and whether the property's bit is
        // marked.
        if (domain.setName(domainName)) {
          // The bit set is optional; with null, only the domain itself is changed.
          if (updatedProperties != null) {
            updatedProperties.set(namePropertyIndex);
          }
          ok = true;
        }
        if (domain.setComment(description)) {
          if (updatedProperties != null) {
            updatedProperties.set(commentPropertyIndex);
          }
          ok = true;
        }
        // The autoupdate change sets ok but has no bit in updatedProperties.
        if (domain.setAutoupdateProperties(autoupdateCheckbox.isSelected())) {
          ok = true;
        }
        dispose();
      }
      catch (IllegalArgumentException ex) {
        fsa.getGUIManagerPrv().showErrorMessage(Resources.get("cannotSavePropChanges", ex));
      }
    }
  }

  /**
   * Applies the checkbox's current state through the domain manager as soon as the user confirms,
   * without waiting for OK; a later Cancel does not reverse it. init enables this button only for
   * domains with children.
   */
  final void forceAutoupdate() {
    if (fsa.getGUIManagerPrv().userConfirmed(Resources.get("autoUpdate.forceConfirmation"))) {
      fsa.getDomainManagerPrv().setAutoupdate(domain, autoupdateCheckbox.isSelected());
    }
  }
}
