/*
 * Acts as the product module's front end: most product and package queries, listener registration,
 * import, FSC export and deletion of installation packages are forwarded to a lazily created
 * InstallationPackageManager. That manager and the packages dialog are per-session state that a
 * session listener clears, so the next call after a session ends builds fresh ones. MSI export
 * runs in a random temporary directory: it exports the package as a jar, wraps it into a cab,
 * copies an MSI template out of the package or the bundled resources, fills the template through
 * the MSI library and copies the result to the destination. Platform names are read once from
 * numbered resource strings and cached both as a list and as an id-indexed lookup.
 */
package com.telteno.fsa.product;

import NortaZo.TelteNo.policy.impl.SnmpInt;

import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.io.ByteArray;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.style.ProductCustomization;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.AbstractCoreModule;
import com.telteno.fsa.SessionAdapter;
import com.telteno.fsa.SessionEvent;
import com.telteno.fsa.comm.PackageEntry;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.extension.Extension;
import com.telteno.fsa.policy.PolicyExportException;
import com.telteno.fsa.product.msi.CabWrapper;
import com.telteno.fsa.product.msi.MsiApi;
import com.telteno.fsa.product.msi.MsiException;
import com.telteno.fsa.product.msi.MsiInstallationPackageCreator;
import com.telteno.fsa.product.msi.MsiPackage;
import com.telteno.fsa.product.msi.MsiPackageImpl;
import com.telteno.fsa.product.msi.MsiPackageParameters;
import com.telteno.fspmc.FspmcApiImpl;

import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Holds only lazily built caches; nothing here is guarded for access from several threads.
 */
public final class ProductManagerImpl extends AbstractCoreModule implements ProductManagerPrv {

  /**
   * Name of the exported jar inside the temporary directory, which then becomes the content of the
   * cab.
   */
  private static final String MSI_INJECTED_JAR_FILE_NAME = "fsc_jar.jar";

  private static final String MSI_INJECTED_CAB_FILE_NAME = "fsc_jar.cab";

  /**
   * Name of the template copy in the temporary directory, which is filled in and becomes the
   * exported MSI itself.
   */
  private static final String MSI_TEMPLATE_FILE_NAME = "msitemplate.msi";

  /**
   * Entry looked up inside the installation package; when it is absent, a template bundled as a
   * resource is used instead.
   */
  private static final String MSI_TEMPLATE_PATH_INSIDE_INSTALLATION_PACKAGE = "fsa/msi/template.msi";

  /**
   * Created on first use by getInstallationPackageManager and reset to null when a session ends.
   */
  private InstallationPackageManager installationPackageManager = null;

  /**
   * Created on first show and reused until the session ends.
   */
  private InstallationPackagesDialog installationPackagesDialog = null;

  /**
   * Built on the first getPlatformNames call and kept for the life of this object; session end
   * does not clear it.
   */
  private List<SnmpInt> platformNames = null;

  /**
   * The index is the platform id; ids with no name hold null.
   */
  private List<String> platformIdToNameMap = null;

  public void updateMIBsFromInstalledPackages() {
    getInstallationPackageManager().updateMIBsFromInstalledPackages();
  }

  public void init() {
    getInstallationPackageManager().init();
    // Dropping the references lets the next call build a new manager from whatever context fsa
    // returns at that time.
    fsa.getSessionManagerPrv().addSessionListener(new SessionAdapter() {
      public void sessionEnds(SessionEvent event) {
        installationPackageManager = null;
        installationPackagesDialog = null;
      }
    });
  }

  public void showInstallationPacketsViewDialog(Window parent) {
    if (installationPackagesDialog == null) {
      installationPackagesDialog = new InstallationPackagesDialog(fsa, parent);
    }
    installationPackagesDialog.show();
  }

  public Collection getProducts() {
    return getInstallationPackageManager().getProducts();
  }

  public Set<ProductVersionImpl> getProductVersions(InstallationPackage ip) {
    // A set removes duplicates: two products whose versions share a code name and version number
    // count once, per ProductVersionImpl.equals.
    Set<ProductVersionImpl> productVersions = new HashSet<ProductVersionImpl>();
    for (Product product : getInstallationPackageManager().getProducts()) {
      if (product.getProductVersion(ip) != null) {
        productVersions.add(product.getProductVersion(ip));
      }
    }
    return productVersions;
  }

  public Map<InstallationLocation, InstallationPackage> getInstallationPackages() {
    return getInstallationPackageManager().getInstallationPackages();
  }

  public Collection getInvalidPackages() {
    return getInstallationPackageManager().getInvalidPackages();
  }

  public Product getProduct(String codeName) {
    return getInstallationPackageManager().getProduct(codeName);
  }

  public boolean importPackage(File file) {
    return getInstallationPackageManager().importPackage(new InstallationFileLocation(file));
  }

  /**
   * Adds specified product listener.
   * 
   * @param l the product listener.
   */
  public void addProductListener(ProductListener l) {
    getInstallationPackageManager().addProductListener(l);
  }

  /**
   * Removes specified product listener.
   * 
   * @param l the product listener.
   */
  public void removeProductListener(ProductListener l) {
    getInstallationPackageManager().removeProductListener(l);
  }

  public void addInstallationPackageListener(InstallationPackageListener l) {
    getInstallationPackageManager().addInstallationPackageListener(l);
  }

  public void removeInstallationPackageListener(InstallationPackageListener l) {
    getInstallationPackageManager().removeInstallationPackageListener(l);
  }

  public void deleteInstallationPackage(InstallationPackage ip) throws IOException {
    getInstallationPackageManager().deleteInstallationPackage(ip);
  }

  public boolean exportFscPackage(InstallationPackage ip, File exportFile) throws PolicyExportException {
    // Passes false for the flag that the MSI path sets to true when it exports the jar to be
    // injected.
    return getInstallationPackageManager().exportPackage(ip, exportFile, false);
  }

  public boolean exportMsiPackage(InstallationPackage ip, File exportFile)
      throws PolicyExportException, ExportPackageException {
    try {
      // The native MSI library is loaded from the FSA home directory before every export. IO and
      // MSI failures are rethrown as ExportPackageException with the same message and localized
      // message, while PolicyExportException passes through unchanged.
      MsiApi.loadLibrary(new File(fsa.getSessionManager().getFSAHome()));
      return exportMsiPackageImpl(ip, exportFile);
    } catch (IOException ex) {
      throw new ExportPackageException(ex.getMessage(), ex, ex.getLocalizedMessage());
    } catch (MsiException ex) {
      throw new ExportPackageException(ex.getMessage(), ex, ex.getLocalizedMessage());
    }
  }

  /**
   * Returns false only when the FSC export reports failure; any exception propagates. In both
   * cases the finally block removes the temporary directory.
   */
  private boolean exportMsiPackageImpl(InstallationPackage ip, File exportFile)
      throws IOException, PolicyExportException, MsiException {

    // A random UUID name keeps the files of separate exports apart inside the system temporary
    // directory.
    File tempDir = new File(System.getProperty("java.io.tmpdir") + File.separator + UUID.randomUUID());
    IOUtils.mkdirs(tempDir);
    try {

      /* Export FSC package to temp dir. */
      File jarInstallationFile = new File(tempDir, MSI_INJECTED_JAR_FILE_NAME);
      // The early return still runs the finally block, so no files are left behind.
      if (!getInstallationPackageManager().exportPackage(ip, jarInstallationFile, true)) {
        return false;
      }

      /* Wrap Injected FSC package into FSC installation MSI. */
      File msiPackageFile = wrapToMsiPackage(jarInstallationFile, ip, tempDir);

      /* Finally copy the generated .msi package files to the destination file. */
      IOUtils.copyFile(msiPackageFile, exportFile);

    } finally {
      IOUtils.deleteDir(tempDir);
    }

    return true;
  }

  /**
   * Builds the cab from the jar, then fills a copy of the template with parameters taken from the
   * package. These are two freshly generated GUIDs, name, version, the cab, an uninstall command
   * "[INSTDIR]\RunSetup.exe " followed by the package's uninstall arguments, and the negation of
   * isUninstallationSupported. The returned file is the same template copy that MsiPackageImpl was
   * opened on.
   */
  private File wrapToMsiPackage(File jarFile, InstallationPackage installationPackage, File tempDir)
      throws IOException, MsiException {

    /* Create .cab */
    File cabFile = new File(tempDir, MSI_INJECTED_CAB_FILE_NAME);
    CabWrapper cabWrapper = new CabWrapper(new FileOutputStream(cabFile));
    cabWrapper.wrap(jarFile);

    /* Load MSI parameters from installation package. */
    MsiPackageParameters msiParameters = new MsiPackageParameters(
        MsiPackageImpl.generateMsiGuid(),
        installationPackage.getPackageName(),
        installationPackage.getPackageVersion(),
        MsiPackageImpl.generateMsiGuid(),
        cabFile,
        "[INSTDIR]\\RunSetup.exe " + installationPackage.getProductUninstallArgs(),
        !installationPackage.isUninstallationSupported());

    /* Create msi package template file fore the current Installation Package. */
    File msiPackageFile = new File(tempDir, MSI_TEMPLATE_FILE_NAME);
    // The template must be on disk before MsiPackageImpl opens it.
    createMsiTemplateFile(installationPackage, msiPackageFile);
    MsiPackage msiPackage = new MsiPackageImpl(msiPackageFile);

    /* The actual wrapping. */
    MsiInstallationPackageCreator msiCreator = new MsiInstallationPackageCreator();
    msiCreator.createInstallationPackage(msiPackage, msiParameters);

    return msiPackageFile;
  }

  /**
   * Copies in 8192-byte blocks. Both streams are closed inside the try so that close failures
   * surface as IOException; the quiet closes in finally matter only when the copy fails part way.
   */
  private void createMsiTemplateFile(InstallationPackage installationPackage, File destFile) throws IOException {
    InputStream in = null;
    OutputStream out = null;
    try {
      in = getMsiTemplateAsStream(installationPackage);
      out = new FileOutputStream(destFile);
      IOUtils.copyStream(in, out, 8192);
      in.close();
      out.close();
    } finally {
      org.apache.commons.io.IOUtils.closeQuietly(in);
      org.apache.commons.io.IOUtils.closeQuietly(out);
    }
  }

  /**
   * Only FileNotFoundException triggers the fallback to bundled resources, which picks
   * dt-template.msi under the DT customization and template.msi otherwise. Other IO failures
   * propagate to the caller.
   */
  private InputStream getMsiTemplateAsStream(InstallationPackage installationPackage) throws IOException {
    try {
      PackageEntry packageEntry = installationPackage.getEntry(MSI_TEMPLATE_PATH_INSIDE_INSTALLATION_PACKAGE);
      return packageEntry.openInputStream();
    } catch (FileNotFoundException ex) {
      return ProductCustomization.getCurrentCustomization() == ProductCustomization.Customization.DT
          ? ResourceUtils.getResourceStream("dt-template.msi")
          : ResourceUtils.getResourceStream("template.msi");
    }
  }

  public List<SnmpInt> getPlatformNames() {
    if (platformNames == null) {
      platformNames = new ArrayList<SnmpInt>(5);
      String platformName;
      // Reads platform.1, platform.2 and so on, stopping at the first index whose string has
      // length zero. With three names defined, this gives entries with ids 1, 2 and 3.
      for (int i = 1; (platformName = ResourceUtils.getOptionalResourceString("platform." + i)).length() > 0; ++i) {
        platformNames.add(new SnmpInt(i, null, platformName));
      }
    }
    return platformNames;
  }

  /**
   * The lookup is built on first call by walking the list from its end and padding with nulls
   * until each id fits. For ids 1 to 3, id 3 first grows the list to four slots, and slot 0 stays
   * null. An id with no stored name, such as 0 or 7 here, gets the unknown_os resource formatted
   * with that id.
   */
  public String getPlatformName(int platformID) {
    if (platformIdToNameMap == null) {
      List<SnmpInt> platformNames = getPlatformNames();
      int platformNamesSize = platformNames.size();
      platformIdToNameMap = new ArrayList<String>(platformNamesSize + 1);
      int i = platformNamesSize;
      while (--i >= 0) {
        SnmpInt platform = platformNames.get(i);
        try {
          int id = platform.getIntValue();
          while (id >= platformIdToNameMap.size()) {
            platformIdToNameMap.add(null);
          }
          platformIdToNameMap.set(id, platform.toString());
        } catch (FNumberFormatException ex) {
          // A failure reading an id is rethrown unchecked, which aborts building the lookup.
          throw new RuntimeException(ex);
        }
      }
    }
    String platformName;
    if (platformID < platformIdToNameMap.size()) {
      platformName = platformIdToNameMap.get(platformID);
    } else {
      platformName = null;
    }
    if (platformName == null) {
      platformName = ResourceUtils.getResourceString("unknown_os", new Object[] {Integer.valueOf(platformID)});
    }
    return platformName;
  }

  public void refresh() {
    // The refresh is deferred to the AWT event queue. The manager is fetched only when the task
    // runs, so a session that ends in between leads to a new manager.
    EventQueueUtilities.invokeLater(new Runnable() {
      public void run() {
        getInstallationPackageManager().refresh();
      }
    });
  }

  /**
   * Loads the installation extension with the given main class.
   *
   * @param classLoader class loader for this installation package
   * @param mainClass main class name of installation extension
   *
   * @throws JarVerificationException if the extension cannot be loaded.
   */
  public Extension loadInstallationExtension(ClassLoader classLoader, String mainClass)
      throws JarVerificationException {

    // A null main class returns null without loading anything. A named class that fails to load
    // raises JarVerificationException with both the default and the localized message.
    Extension result = null;
    if (mainClass != null) {

      result = fsa.getExtensionManagerPrv().loadExtension(new ClassNameModuleID(mainClass), null, classLoader);

      if (result == null) {
        throw new JarVerificationException(ResourceUtils.getDefaultResourceString("cannotLoadWizardsClasses"),
                                           ResourceUtils.getResourceString("cannotLoadWizardsClasses"));
      }
    }
    return result;
  }

  public List createPackage(int type, List<ProductVersionImpl> productVersions, Set platforms,
      boolean isPolicyBasedInstallation) {
    // Each call creates its own repacker and progress monitor and returns the repacker's result.
    return new ProductRepacker(fsa,
                               type,
                               productVersions,
                               platforms,
                               isPolicyBasedInstallation,
                               new RepackingProgressMonitorImpl(fsa.getGUIManagerPrv())).getResult();
  }

  public List createPackage(int type, InstallationPackage ip, List<ProductVersionImpl> productVersions,
      File exportedPackage, boolean showConfirmation, ByteArray bpf,
      String anonymousPolicyFileEntry, String anonymousPolicyFileEntryRIW) {
    return new ProductRepacker(fsa, type, ip, productVersions, exportedPackage, showConfirmation, bpf,
                               anonymousPolicyFileEntry, anonymousPolicyFileEntryRIW, false,
                               new RepackingProgressMonitorImpl(
                                   fsa.getGUIManagerPrv())).getResult();
  }

  /**
   * Deletes the specified package. The nameOfPackage should be
   * in the form 'fspro-7.10b4691'
   * @param nameOfPackage
   * @return
   *      true if operation succeded
   */
  public boolean deletePackage(String nameOfPackage) {
    try {
      // Strips only a trailing ".jar", so "fspro-7.10b4691.jar" becomes "fspro-7.10b4691".
      if (nameOfPackage.endsWith(".jar")) {
        nameOfPackage = nameOfPackage.substring(0, nameOfPackage.lastIndexOf(".jar"));
      }
      PackageLocation pl = fsa.getCommManagerPrv().getPackageLocation(3,
                                                                      null,
                                                                      nameOfPackage);
      pl.delete();
      return true;
    } catch (IOException ignored) {
      return false;
    }
  }

  public void updateProductNames() {
    getInstallationPackageManager().updateProductNames();
  }

  private InstallationPackageManager getInstallationPackageManager() {
    if (installationPackageManager == null) {
      // The manager wraps an FspmcApiImpl built from the context current at creation time and
      // keeps it until the session ends.
      installationPackageManager = new InstallationPackageManager(new FspmcApiImpl(fsa.getContext()));
    }
    return installationPackageManager;
  }
}
