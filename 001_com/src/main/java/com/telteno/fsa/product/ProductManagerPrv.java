package com.telteno.fsa.product;

import NortaZo.TelteNo.policy.impl.SnmpInt;

import com.telteno.common.app.Module;
import com.telteno.common.io.ByteArray;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.extension.Extension;
import com.telteno.fsa.message.MessageGroup;
import com.telteno.fsa.policy.PolicyExportException;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This interface contains methods to query products and installation packages
 * and to modify set of installation packages. This is private interface of
 * product manager which all F-Secure client should use.
 */
public interface ProductManagerPrv extends Module {
  /**
   * This group represents installation packages queue.
   */
  MessageGroup INSTALLATION_PACKAGES_MESSAGE_GROUP =
      new MessageGroup(
          ResourceUtils.getResourceString("installationPackagesQueue"),
          ResourceUtils.getDefaultResourceString("installationPackagesQueue"),
          "Original_installation_package");

  /**
   * This method is called when module is initialized and can be used by module
   * to perform some initialization actions.
   */
  void init();
  
  /**
   * Updates MIBs from the installed packages.
   */
  void updateMIBsFromInstalledPackages() throws IOException;
  
  /**
   * Returns product which corresponds with specified code name.
   *
   * @param codeName product code name.
   *
   * @return product which corresponds with specified code name.
   */
  Product getProduct(String codeName);

  /**
   * Returns all products.
   *
   * @return all products.
   */
  Collection getProducts();

  /**
   * Returns versions of products that can be installed from specified
   * installation package.
   *
   * @param ip installation package.
   *
   * @return versions of products that can be installed from specified
   *   installation package.
   */

  Set<ProductVersionImpl> getProductVersions(InstallationPackage ip);

  /*
   * Returns a list of all known platform names.
   */
  List<SnmpInt> getPlatformNames();

  /*
   * Returns a current platform name for the specified
   * platform id, or default string if not found.
   */
  String getPlatformName(int platformID);

  /**
   * Loads the installation extension with the given main class.
   *
   * @param classLoader class loader for this installation package
   * @param mainClass main class name of installation extension
   *
   * @return the loaded installation extension.
   */
  Extension loadInstallationExtension(ClassLoader classLoader, String mainClass)
      throws IOException, JarVerificationException;

  /**
   * Adds specified product listener.
   *
   * @param l the product listener.
   */
  void addProductListener(ProductListener l);

  /**
   * Removes specified product listener.
   *
   * @param l the product listener.
   */
  void removeProductListener(ProductListener l);

  /**
   * Imports specified file into installation packages queue.
   *
   * @param file jar or zip file.
   *
   * @return <code>true</code> if file was successfully added to installation packages queue.
   */
  boolean importPackage(File file);

  /**
   * Deletes the package. Name is of format 'fspro-7.10b4621'
   * @param name
   * @return
   *      true if operation succeded
   */
  boolean deletePackage(String name);

  /**
   * Deletes specified installation package.
   *
   * @param ip installation package.
   */
  void deleteInstallationPackage(InstallationPackage ip) throws IOException;

  /**
   * Shows the installation packages dialog. The implementation keeps one dialog per session and
   * reuses it, so the parent window is used only when the dialog is first created after a session
   * starts.
   */
  void showInstallationPacketsViewDialog(Window parent);

  /**
   * Adds specified installation package listener.
   *
   * @param l the installation package listener.
   */
  public void addInstallationPackageListener(InstallationPackageListener l);

  /**
   * Returns installation packages.
   *
   * @return installation packages.
   */
  public Map<InstallationLocation, InstallationPackage> getInstallationPackages();

  /**
   * Returns invalid packages.
   *
   * @return invalid packages.
   */
  public Collection getInvalidPackages();

  /**
   * Exports <code>InstallationPackage</code> object to specified file. Returns
   * true if no error occurred, otherwise returns false.
   *
   * @param ip installation package.
   *
   * @param exportFile file to where installation package should be exported.
   *     It's up to application to specify the filename (i.e. card-1-0-12345.fscos).
   *
   * @return true if no error occurred, otherwise returns false.
   * @throws PolicyExportException if policy injection fails
   */
  public boolean exportFscPackage(InstallationPackage ip, File exportFile) throws PolicyExportException;

  /**
   * Exports the installation package as an MSI file. It first exports the FSC package with policy
   * injection into a temporary directory, wraps it in a CAB file and fills an MSI template taken
   * from the package itself or from built-in resources. Returns false when the inner FSC export
   * reports failure, in which case the export file is not written. Native library, IO and MSI
   * errors are reported as ExportPackageException with a localized message.
   */
  public boolean exportMsiPackage(InstallationPackage ip, File exportFile)
      throws PolicyExportException, ExportPackageException;

  /**
   * Refresh refreshes the installation packages.
   */
  void refresh();

  /**
   * Creates package file from specified original installation packages and product versions.
   *
   * @param type file type.
   * @param productVersions versions of products which should be included.
   * @param platforms list of platforms.
   * @param isPolicyBasedInstallation is this policy based installation file.
   * @return list of package files.
   */
  List createPackage(int type, List<ProductVersionImpl> productVersions, Set platforms,
                     boolean isPolicyBasedInstallation);

  /**
   * Creates package file from specified installation packages.
   *
   * @param type file type.
   * @param installationPackage the source installation package.
   * @param productVersions versions of products which should be included.
   *     Can be empty list if all products should be included.
   * @param bpf Byte array of bpf.
   * @param anonymousPolicyFileEntry new entry name of policy XML file.
   * @param anonymousPolicyFileEntryRIW new entry name of riw policy XML file.
   *
   * @return list of package files.
   * */
  List createPackage(int type,
                     InstallationPackage installationPackage,
                     List<ProductVersionImpl> productVersions,
                     File exportedPackage,
                     boolean showConfirmation,
                     ByteArray bpf,
                     String anonymousPolicyFileEntry,
                     String anonymousPolicyFileEntryRIW);


  /**
   * Updates product names.
   */
  void updateProductNames();
}
