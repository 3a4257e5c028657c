/*
 * Wizard page where the user either keeps the default of no domain or picks a domain from a tree
 * dialog, and then reports that choice to the wizard. The listeners on the radio buttons and the
 * browse button update the shared domain field and ask the wizard dialog to refresh, and that
 * refresh reads isNextEnabled. Each time the page is shown it checks whether the installation
 * package holds an anonymous policy file for the selected product. Without that file the domain
 * controls are disabled and the default is forced. getDomain and toString expose the result.
 */
package com.telteno.fsii;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.dialogs.SelectDomainDialog;
import com.telteno.fsa.product.InstallationPackage;
import com.telteno.shaded.common.awt.BrowseButton;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FRadioButton;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.awt.WizardDialog;
import com.telteno.shaded.common.awt.WizardPage;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;

final class PolicyPage extends WizardPage implements Debug {
  
  static final JTrace T = JTrace.CREATE_TRACE();
  
  private final FsaPrivateApi fsa;
  
  private final FTextField domainField = new FTextField();
  private final ButtonGroup buttonGroup = new ButtonGroup();
  private final FRadioButton defaultRadioButton = new FRadioButton(Resources.get("defaultRadioButton"));
  private final FRadioButton domainRadioButton = new FRadioButton(Resources.get("domainRadioButton"));
  private final BrowseButton browseButton = new BrowseButton();
  
  /**
   * Created on the first browse and reused after that; browseDomain re-initialises it on every
   * call.
   */
  private SelectDomainDialog selectDomainDialog;
  private WizardDialog dialog; 
  /**
   * Last domain picked in the dialog. It stays set even after the default option is chosen again,
   * so getDomain and toString check the radio state instead of relying on this being cleared.
   */
  private Domain domain = null;
  private DomainPanel domainPanel;
  /**
   * Starts true, and show compares the current package state against it, so the help text is not
   * reapplied on every visit.
   */
  private boolean anonymousPolicyFilePresent = true;
  
  PolicyPage(FsaPrivateApi fsa, String subtitle, WizardDialog dialog) {
    super(subtitle);
    
    this.fsa = fsa;
    this.dialog = dialog;
    
    setLayout(new BorderLayout());
    
    this.domainPanel = new DomainPanel();
    add(domainPanel, BorderLayout.CENTER);
    
    addListener();
    
  }
  
  
  /**
   * Checks whether the anonymous policy file is present and updates the help text.
   */
  public final void show() {
    // Both the wizard window and the dialog given to the constructor are cast to FSIIWizard, so
    // this page works only inside that wizard.
    InstallationPackage installationPackage = ((FSIIWizard) getWizard().getWindow()).getInstallationPackage();
    boolean anonymousPolicyFilePresent = 
      installationPackage.getAnonymousPolicyFileEntry(((FSIIWizard)dialog).getSelectedProduct()) != null;
    // Help is reapplied when the presence of the policy file has changed since the last visit. It
    // is also applied on a first visit where the help label text is still null, even if the cached
    // flag already matches.
    if (this.anonymousPolicyFilePresent != anonymousPolicyFilePresent || domainPanel.helpLabel.getText() == null) {
      this.anonymousPolicyFilePresent = anonymousPolicyFilePresent;
      domainPanel.setHelpText(anonymousPolicyFilePresent);
    }
    super.show();
  }
  
  private final void addListener() {
    ActionListener defaultRadioButtonListener = new ActionListener() {
      public void actionPerformed(ActionEvent e){
        domainField.setEnabled(false);
        dialog.updateState();
      }
    };
    ActionListener domainRadioButtonListener = new ActionListener() {
      public void actionPerformed(ActionEvent e){
        domainField.setEnabled(true);
        // If no domain has been chosen yet, selecting this option opens the browser at once;
        // isNextEnabled stays false until a domain is picked.
        if (domain == null) {
          browseDomain();
        }
        dialog.updateState();
      }
    };
 
    domainRadioButton.addActionListener(domainRadioButtonListener);
    defaultRadioButton.addActionListener(defaultRadioButtonListener);
        
    browseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        browseDomain();
      }
    });
  }
  
  final void browseDomain() {
        
    if (selectDomainDialog == null) {
        selectDomainDialog =
            new SelectDomainDialog(
                dialog, Resources.get("selectDomainDialog.title"),
                fsa.getSessionManagerPrv(),
                fsa.getDomainManagerPrv().getDomainTreeCellRenderer());
    }
    
    // Re-initialised with the current root domain on every call, so a reused dialog shows the
    // latest domain tree.
    selectDomainDialog.init(
        fsa.getDomainManagerPrv().getRootDomain(), null, true);
    
    selectDomainDialog.show();
    
    Domain selectedDomain = selectDomainDialog.getSelectedDomain();
    // A null result leaves the previous domain, the field text and the radio selection unchanged.
    if (selectedDomain != null) {
      domain = selectedDomain;
      domainField.setText(selectedDomain.toString());
      domainField.setEnabled(true);
      // Picking a domain also switches to the domain option, so browsing while the default is
      // selected changes the choice.
      domainRadioButton.setSelected(true);
      dialog.updateState();
    }
    
  }
    
  
  public final boolean isNextEnabled() {
    // Next is allowed with the default option, or with the domain option once a domain has been
    // picked.
    return (defaultRadioButton.isSelected() || domain != null);
  }
  
public boolean isFinishEnabled() {
    return false;
  }
  
  public String toString() {
    // With the default option selected or no domain, the result is the "no" resource; otherwise it
    // is the "host" or "domain" resource filled with the domain name, chosen by isHost.
    if (defaultRadioButton.isSelected() || domain == null) {
      return Resources.get("no");
    }
    if (domain.isHost()) {
      return Resources.get("host", domain.toString());
    }
    return Resources.get("domain", domain.toString());
  }
  
  
  Domain getDomain() {
    // Returns null while the default option is selected, even if a domain was picked earlier.
    if (!defaultRadioButton.isSelected()) {
      return domain;
    }
    return null;
  }
  
  
  final class DomainPanel extends ConnectionPanel {
    
  DomainPanel() {
    
    domainField.setEditable(false);
    
    buttonGroup.add(defaultRadioButton);
    buttonGroup.add(domainRadioButton);
    defaultRadioButton.setMnemonic(Resources.getMnemonic("defaultRadioButtonMnemonic"));
    domainRadioButton.setMnemonic(Resources.getMnemonic("domainRadioButtonMnemonic"));

    defaultRadioButton.setSelected(true);
    
    // Row 0 holds the default option across three columns; row 1 holds the domain option, the
    // field that takes the extra width, and the browse button.
    controlPanel.add(defaultRadioButton, FGridBagLayout.getSharedConstraints(
        0, 0, 3, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST,
        GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 0, 0));

    controlPanel.add(domainRadioButton, FGridBagLayout.getSharedConstraints(
        0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST,
        GridBagConstraints.NONE, 0, 0, 0, 5, 0, 0));
    
    controlPanel.add(domainField, FGridBagLayout.getSharedConstraints(
        1, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTH,
        GridBagConstraints.HORIZONTAL, 0, 0, 0, 5, 0, 0));
    
    controlPanel.add(browseButton, FGridBagLayout.getSharedConstraints(
        2, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHEAST,
        GridBagConstraints.NONE, 0, 0, 0, 5, 0, 0));
    
  }

  final void setHelpText(boolean anonymousPolicyFilePresent) {
    // Without the policy file the default option is forced and the domain controls are disabled.
    // The field is enabled only while the domain option is selected, which also covers that forced
    // switch.
    if (!anonymousPolicyFilePresent) {
      setHelp(Resources.get("helpTextWithoutAnonymousPolicy"));
      defaultRadioButton.setSelected(true);
    } else {
      setHelp(Resources.get("helpText"));
    }
    domainRadioButton.setEnabled(anonymousPolicyFilePresent);
    browseButton.setEnabled(anonymousPolicyFilePresent);
    domainField.setEnabled(domainRadioButton.isSelected());
  }

  
  }
  
}
