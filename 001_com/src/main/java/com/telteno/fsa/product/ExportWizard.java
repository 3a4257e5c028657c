/*
 * Export wizard built from three pages in order: product selection, domain choice and summary.
 * init must be called before start, because start only adds the pages that init creates. The
 * wizard delegates product queries to SelectProductPage and the domain query to DomainPage.
 * getOverview assembles the text for the summary from the package and from both pages.
 */
package com.telteno.fsa.product;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.awt.WizardDialog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;

import java.util.List;
import java.util.Set;

public final class ExportWizard extends WizardDialog {

  private final FsaPrivateApi fsa;
  private SelectProductPage productPage = null;
  private DomainPage domainPage = null;
  private SummaryPage summaryPage = null;
  private InstallationPackage ip;

  public ExportWizard(FsaPrivateApi fsa) {
    super(fsa.getGUIManagerPrv().getMainWindow(),
        ResourceUtils.getResourceString("fsiiPageTitle"),
        ResourceUtils.getResourceString("Start"),
        ResourceUtils.getMnemonicFromResources("StartMnemonic"));
    this.fsa = fsa;
  }

  /**
   * productPage.init runs before the domain page is set up, because getAllProducts reads from it;
   * the domain option is enabled only when the package has an anonymous policy file entry for
   * those products.
   */
  public void init(InstallationPackage ip) {
    this.ip = ip;
    productPage = new SelectProductPage(fsa, ip, ResourceUtils.getResourceString("selectProductPageTitle"));
    productPage.init();

    domainPage = new DomainPage(fsa, ResourceUtils.getResourceString("domainPageTitle"), this);
    domainPage.init(ip.getAnonymousPolicyFileEntry(getAllProducts()) != null);

    summaryPage = new SummaryPage(ResourceUtils.getResourceString("summaryPageTitle"));
  }

  @Override
  public void start() {
    // The registration order here is the order the user steps through the pages.
    addPage(productPage, "product");
    addPage(domainPage, "domain");
    addPage(summaryPage, "summary");
    super.start();
  }

  List<ProductVersionImpl> getSelectedProductVersions() {
    return productPage.getSelectedProductVersions();
  }

  List<ProductVersionImpl> getAllProducts() {
    return productPage.getAllProducts();
  }

  Set getSelectedProductAsSet() {
    return productPage.getSelectedProductAsSet();
  }

  boolean isReinstallOperation() {
    return productPage.isReinstallOperation();
  }

  /**
   * Builds three newline-terminated lines: package name and version, the product page's text, and
   * the policy line wrapping DomainPage.toString.
   */
  public String getOverview() {
    StringBuilder overview = new StringBuilder();
    overview.append(ResourceUtils.getResourceString("package", new Object[]{ip.getPackageName(), ip.getPackageVersion()}));
    overview.append('\n');
    overview.append(productPage.toString());
    overview.append('\n');
    overview.append(ResourceUtils.getResourceString("policy", new Object[]{domainPage.toString()}));
    overview.append('\n');

    return overview.toString();
  }

  Domain getDomain() {
    return domainPage.getDomain();
  }

  /**
   * Removes all three pages from the dialog.
   */
  void dispatch() {
    removePage(productPage);
    removePage(summaryPage);
    removePage(domainPage);
  }
}
