/*
 * Wizard page on which the user either keeps the default (no domain) or picks a domain or host
 * through a lazily created SelectDomainDialog. Radio-button listeners and the browse button update
 * the cached domain and the text field. After each change they call dialog.updateState so the
 * owning wizard re-reads isNextEnabled. init must run after construction to set the help text and
 * decide whether the domain controls are usable. getDomain and toString report the choice, and
 * both ignore the cached domain while the default button is selected.
 */
package com.telteno.fsa.product;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.BrowseButton;
import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.WizardDialog;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fspmc.ui.common.domain.dialogs.SelectDomainDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class DomainPage extends WizardPage {

  private final FsaPrivateApi fsa;
  private final FTextField domainField = new FTextField();
  private final FRadioButton defaultRadioButton = new FRadioButton(ResourceUtils.getResourceString("defaultRadioButton"));
  private final FRadioButton domainRadioButton = new FRadioButton(ResourceUtils.getResourceString("domainRadioButton"));
  private final BrowseButton browseButton = new BrowseButton();
  private SelectDomainDialog selectDomainDialog;
  private WizardDialog dialog;
  /**
   * Last domain chosen in the browse dialog; it is kept when the user switches back to default, so
   * reselecting the domain button restores it without browsing again.
   */
  private Domain domain = null;
  private DomainPanel domainPanel;

  DomainPage(FsaPrivateApi fsa, String title, WizardDialog dialog) {
    super(new BorderLayout(), null, title);

    this.fsa = fsa;
    this.dialog = dialog;

    domainPanel = new DomainPanel();
    this.add(domainPanel, BorderLayout.CENTER);

    addListener();
  }

  void init(boolean anonymousPolicyFilePresent) {
    domainPanel.setHelpText(anonymousPolicyFilePresent);
  }

  private void addListener() {
    domainRadioButton.addItemListener(new ItemListener() {

      // Selecting the domain option with nothing chosen yet opens the browse dialog at once; if
      // the user cancels, domain stays null and Next stays disabled until a domain is picked or
      // default is reselected.
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          domainField.setEnabled(true);
          if (domain == null) {
            browseDomain();
          }
          dialog.updateState();
        }
      }
    });

    defaultRadioButton.addItemListener(new ItemListener() {

      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          domainField.setEnabled(false);
          dialog.updateState();
        }
      }
    });

    browseButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent ae) {
        browseDomain();
      }
    });
  }

  /**
   * The dialog is built once and reused, but it is re-initialised with the root domain on every
   * call; a null selection (e.g. cancel) leaves the previous domain, field text and radio state
   * untouched.
   */
  void browseDomain() {
    if (selectDomainDialog == null) {
      selectDomainDialog = new SelectDomainDialog(dialog,
          ResourceUtils.getResourceString("selectDomainDialog.title"),
          fsa.getSessionManager(),
          fsa.getGUIManager().getDomainTreeCellRenderer(),
          fsa.getGUIManager().getDomainTreeModel());
    }

    selectDomainDialog.init(fsa.getDomainManagerPrv().getRootDomain(), null, true);
    selectDomainDialog.show();

    Domain selectedDomain = selectDomainDialog.getSelectedDomain();

    if (selectedDomain != null) {
      domain = selectedDomain;
      domainField.setText(selectedDomain.toString());
      // Selecting the domain radio here fires the item listener above when it was not already
      // selected; because domain is already set, that listener does not reopen the browser.
      domainRadioButton.setSelected(true);
      domainField.setEnabled(true);
      dialog.updateState();
    }
  }

  @Override
  public boolean isNextEnabled() {
    // Next is allowed for the default choice, or for the domain choice only once a domain exists.
    return defaultRadioButton.isSelected() || domain != null;
  }

  @Override
  public boolean isFinishEnabled() {
    return false;
  }

  @Override
  public String toString() {

    // Produces the "no", "host" or "domain" resource text that ExportWizard.getOverview embeds in
    // its policy line; Host is tested first because it is a Domain subtype.
    if (defaultRadioButton.isSelected() || domain == null) {
      return ResourceUtils.getResourceString("no");

    } else {
      if (domain instanceof Host) {
        return ResourceUtils.getResourceString("host", new Object[]{domain.toString()});
      } else {
        return ResourceUtils.getResourceString("domain", new Object[]{domain.toString()});
      }
    }
  }

  Domain getDomain() {
    if (!defaultRadioButton.isSelected()) {
      return domain;
    }

    return null;
  }

  /**
   * Builds the control grid: the default button spans all three columns of row 0, and row 1 holds
   * the domain button, the read-only field (weight 1.0, so it takes the spare width) and the
   * browse button.
   */
  final class DomainPanel extends WizardPagePanel {

    DomainPanel() {
      // Not editable, so the only way to set a domain is through browseDomain.
      domainField.setEditable(false);

      // Grouping makes the two options mutually exclusive, which the listeners and isNextEnabled
      // rely on.
      FButtonGroup buttonGroup = new FButtonGroup();
      buttonGroup.add(defaultRadioButton);
      buttonGroup.add(domainRadioButton);

      defaultRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("defaultRadioButtonMnemonic"));
      domainRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("domainRadioButtonMnemonic"));

      defaultRadioButton.setSelected(true);

      controlPanel.add(defaultRadioButton, FGridBagLayout.getSharedConstraints(
          0, 0, 3, 1, 0.0, 0.0,
          FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));

      controlPanel.add(domainRadioButton, FGridBagLayout.getSharedConstraints(
          0, 1, 1, 1, 0.0, 0.0,
          FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 5));
      controlPanel.add(domainField, FGridBagLayout.getSharedConstraints(
          1, 1, 1, 1, 1.0, 1.0,
          FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 5));
      controlPanel.add(browseButton, FGridBagLayout.getSharedConstraints(
          2, 1, 1, 1, 0.0, 0.0,
          FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 5));
    }

    /**
     * Without an anonymous policy file, default is forced on and the domain button and browse
     * button are disabled; the field's enabled state then follows whichever radio ends up
     * selected.
     */
    void setHelpText(boolean anonymousPolicyFilePresent) {
      if (!anonymousPolicyFilePresent) {
        this.setHelp(ResourceUtils.getResourceString("helpTextWithoutAnonymousPolicy"));
        defaultRadioButton.setSelected(true);
      } else {
        this.setHelp(ResourceUtils.getResourceString("helpText"));
      }

      domainRadioButton.setEnabled(anonymousPolicyFilePresent);
      browseButton.setEnabled(anonymousPolicyFilePresent);
      domainField.setEnabled(domainRadioButton.isSelected());
    }
  }
}
