/*
 * Builds the remote installation wizard as a dialog over the main frame, with pages for hosts,
 * package, product, policy, account and summary. init creates the pages and must run before start,
 * which adds them to the dialog in that fixed order and shows it. The package-private getters read
 * each page's current choice, so they give the user's selections for the steps that follow. clear
 * removes the pages again and drops most references, so init has to be called again before a new
 * start.
 */
package com.telteno.fsii;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.product.InstallationPackage;
import com.telteno.fsa.ui.GUIManager;
import com.telteno.shaded.common.awt.WizardDialog;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.util.List;
import java.util.Set;

/**
 *  FSII remote installation wizard.
 */
public final class FSIIWizard extends WizardDialog implements Debug {
  static JTrace T = JTrace.CREATE_TRACE();
  private final GUIManager guiManager;
  private HostsPage hostsPage = null;
  private SelectPackagePage packagePage = null;
  private SelectProductPage productPage = null;
  private AccountPage accountPage = null;
  private SummaryPage summaryPage = null;
  private PolicyPage policyPage;
  private FsaPrivateApi fsa = null;
  private List selectedHosts = null;


  /**
   *  Constructs the WizardDialog.
   *
   *  @param  fsa       the private FSA API
   */
  public FSIIWizard(FsaPrivateApi fsa) {
    // The main frame is the dialog's parent, and the start button gets its label and mnemonic from
    // resources.
    super(fsa.getGUIManagerPrv().getMainFrame(), Resources.get("fsiiPageTitle"),
          Resources.get("Start"), Resources.getMnemonic("StartMnemonic"));
    this.fsa = fsa;
    this.guiManager = fsa.getGUIManagerPrv();
  }


  public void init(List selectedHosts) {
    this.selectedHosts = selectedHosts;
    // The hosts page exists only when no host list is passed in; otherwise getSelectedHosts
    // returns the list given here.
    if (selectedHosts == null) {
      hostsPage = new HostsPage(fsa, Resources.get("hostsPageTitle"));
    }
    packagePage          = new SelectPackagePage(fsa, Resources.get("selectPackagePageTitle"));
    productPage          = new SelectProductPage(fsa, Resources.get("selectProductPageTitle"));
    policyPage           = new PolicyPage(fsa, Resources.get("policyPageTitle"), this);
    accountPage          = new AccountPage(fsa, Resources.get("accountPageTitle"));
    summaryPage          = new SummaryPage(Resources.get("summaryPageTitle"));
  }


  public final void start() {
    // The order of the addPage calls sets the page order; the hosts page is added only if init
    // created it.
    if (hostsPage != null) {
      addPage(hostsPage, "hosts");
    }
    addPage(packagePage, "package");
    addPage(productPage, "product");
    addPage(policyPage, "policy");
    addPage(accountPage, "account");
    addPage(summaryPage, "summary");

    super.start();
  }


  public void cancel() {
    // Cancelling always goes through the confirmation question.
    realCancel();
  }


  public final void finish() {
    super.finish();
  }


  public final void realCancel() {
    // Only an answer of 0 closes the dialog; any other answer leaves the wizard open.
    if (guiManager.askConfirmation(Resources.get("confirmationExit"), 0, 1) == 0) {
      super.cancel();
    }
  }


  final List getSelectedHosts() {
    // When the hosts page exists, its list is used instead of the one passed to init.
    if (hostsPage != null) {
      return hostsPage.getHostList();
    }
    return selectedHosts;
  }


  final InstallationPackage getInstallationPackage() {
    // This is null before init and after clear.
    if (packagePage == null) {
      return null;
    }
    return packagePage.getSelectedPackage();
  }


  final List getSelectedProduct() {
    return productPage.getSelectedProduct();
  }


  final Set getSelectedProductAsSet() {
    return productPage.getSelectedProductAsSet();
  }


  final String getUserPassword() {
    return accountPage.getUserPassword();
  }


  final String getUserAccount() {
    return accountPage.getUserAccount();
  }


  final boolean isReinstallOperation() {
    return productPage.isReinstallOperation();
  }

  public String getOverview() {
    // Page texts are joined with newlines, and the policy text is placed into the "policy"
    // resource pattern. For hosts [A, B, C] the text ends with firstHost(A), then newline
    // nextHost(B), then newline nextHost(C). A null or empty list adds nothing after the account
    // line.
    StringBuffer overview = new StringBuffer(packagePage.toString());
    overview.append('\n');
    overview.append(productPage.toString());
    overview.append('\n');
    overview.append(Resources.get("policy", policyPage.toString()));
    overview.append('\n');
    overview.append(accountPage.toString());
    overview.append('\n');
    List hosts = getSelectedHosts();
    if (hosts != null && hosts.size() > 0) {
      overview.append(Resources.get("firstHost", hosts.get(0)));
      int hostCount = hosts.size();
      for (int i = 1; i < hostCount; i++) {
        overview.append('\n');
        overview.append(Resources.get("nextHost", hosts.get(i)));
      }
    }
    return overview.toString();
  }


  Domain getDomain() {
    return policyPage.getDomain();
  }


  public void clear() {
    // The hosts page is cleared before it is removed.
    if (hostsPage != null) {
      hostsPage.clear();
      removePage(hostsPage);
    }
    removePage(packagePage);
    removePage(productPage);
    removePage(accountPage);
    removePage(summaryPage);
    removePage(policyPage);
    hostsPage = null;
    packagePage = null;
    productPage = null;
    accountPage = null;
    summaryPage = null;
  }
}
