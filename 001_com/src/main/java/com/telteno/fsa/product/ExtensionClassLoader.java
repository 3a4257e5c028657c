/*
 * Class loader for installation or uninstallation wizard code shipped inside an
 * InstallationPackage. It asks the parent loader first and then tries an alternate copy of the
 * class from fsa.jar, but only when the package's wizard directory digest matched one of the known
 * tables. Otherwise it reads the class from the package under its configured ClassPath. Every
 * class byte array has the PRODSETT_INI_UPPER pattern rewritten to PRODSETT_INI_LOWER before it is
 * defined with the package's protection domain. Package verification failures are recorded in the
 * caller's wizardsError map and posted at once, while I/O failures are queued in messages until
 * traceExceptions posts them.
 */
package com.telteno.fsa.product;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.PackageEntry;
import com.telteno.fsa.message.Message;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

final class ExtensionClassLoader extends ClassLoader {

  /**
   * Each class byte must match one of these two tables at the same position for getNextProdsetIni
   * to count it.
   */
  private static final byte[] PRODSETT_INI_UPPER = new byte[]{80, 82, 79, 68, 83, 69, 84, 84, 46, 73, 78, 73};
  private static final byte[] PRODSETT_INI_LOWER = new byte[]{112, 114, 111, 100, 115, 101, 116, 116, 46, 105, 110, 105};
  private static final byte[] WIZARD_PACKAGE_DIGEST1 = new byte[]{-118, -37, -105, 44, 96, 102, -107, -14, 117, -70, 115, 14, 114, -12, -76, 44, 53, 110, -73, -4};
  private static final byte[] WIZARD_PACKAGE_DIGEST2 = new byte[]{-51, 17, -68, 10, 66, 99, -25, -113, -82, -78, -25, -19, 119, -127, -23, 63, 37, -13, -104, 67};
  private static final byte[] WIZARD_PACKAGE_DIGEST3 = new byte[]{-109, -36, -113, 79, -66, 87, 10, 54, -36, -117, 67, 75, 29, -41, 117, 82, -65, 36, 10, -43};
  private final FsaPrivateApi fsa;
  /**
   * I/O failures queued here as message/exception pairs; they reach the message manager only when
   * traceExceptions is called.
   */
  private final Map<Message, Exception> messages = new HashMap<Message, Exception>();
  private String extensionClassPath = null;
  private final InstallationPackage ip;
  /**
   * Shared with the caller; verification failures are stored keyed by the installation package.
   */
  private final Map wizardsError;
  private final ProtectionDomain protectionDomain;
  /**
   * Package prefix inside fsa.jar for alternate wizard classes; it stays null unless the directory
   * digest matched, which disables that lookup in loadClass.
   */
  private String ourWizardPackageName;
  private ZipFile fsaJar = null;

  ExtensionClassLoader(FsaPrivateApi fsa, InstallationPackage ip, Map wizardsError, int type) {
    super(ExtensionClassLoader.class.getClassLoader());
    this.fsa = fsa;
    this.wizardsError = wizardsError;
    this.ip = ip;
    protectionDomain = fsa.getSessionManagerPrv().getProtectionDomain(ip.getPackageLocation().getURL());
    getMainClassName(type);
    String fsaName = fsa.getSessionManagerPrv().getFSAHome();
    // The FSA home string is used as a prefix directly, so it must already end with a separator.
    fsaName += "lib" + File.separator + "fsa.jar";
    try {
      // If the jar cannot be opened, fsaJar stays null and loadClass skips the fsa.jar lookup.
      fsaJar = new ZipFile(fsaName);
    } catch (IOException e) {
    }

    try {
      byte[] digest = ip.getDirDigest("fsa/extensions/wizard/");
      // DIGEST1 selects one prefix and DIGEST2 or DIGEST3 selects the other; with no match, or on
      // an I/O or verification error, ourWizardPackageName stays null.
      if (MessageDigest.isEqual(digest, WIZARD_PACKAGE_DIGEST1)) {
        ourWizardPackageName = "com/telteno/fsa/product/hack/";
      }
      if (MessageDigest.isEqual(digest, WIZARD_PACKAGE_DIGEST2) || MessageDigest.isEqual(digest, WIZARD_PACKAGE_DIGEST3)) {
        ourWizardPackageName = "com/telteno/fsa/product/hackOldWSS/";
      }
    } catch (IOException e) {
    } catch (JarVerificationException e) {
    }
  }

  /**
   * Reads the ClassPath entry of the UninstallationWizard section when type is 1, else of
   * InstallationWizard, and normalises it to a '/'-terminated prefix, e.g. with '\\' as separator
   * "wiz\\cls" becomes "wiz/cls/"; an empty value stays empty.
   */
  private void getMainClassName(int type) {
    String sectionType = type == 1 ? "UninstallationWizard" : "InstallationWizard";
    extensionClassPath = ip.getHeaderEntry(sectionType, "ClassPath");

    if (null != extensionClassPath) {
      if (!extensionClassPath.endsWith(File.separator) && !extensionClassPath.endsWith("/")
          && extensionClassPath.length() > 0) {
        extensionClassPath += File.separatorChar;
      }
      extensionClassPath = extensionClassPath.replace(File.separatorChar, '/');
    }

  }

  /**
   * Falls back to the package entry under extensionClassPath only when the parent finds nothing;
   * on verification or I/O errors url is still null, so null is returned after the error is
   * recorded.
   */
  public URL getResource(String name) {
    URL url = super.getResource(name);

    if (url == null) {
      String filename = extensionClassPath + name;
      try {
        PackageEntry pe = ip.getEntry(filename);
        ip.verifyPackageEntry(pe);
        if (pe != null) {
          url = pe.getURL();
        } else {
          // We return null
          url = null;
        }
      } catch (JarVerificationException ex) {
        wizardsError.put(ip, ex);
        fsa.getMessageManagerPrv().addMessage(
            ProductManagerPrv.INSTALLATION_PACKAGES_MESSAGE_GROUP,
            new Message(Message.ERROR,
            ResourceUtils.getResourceString("verificationOfPackageIsFailed",
            new Object[]{ip.getName(), ex}),
            ResourceUtils.getDefaultResourceString("verificationOfPackageIsFailed",
            new Object[]{ip.getName(), ex})));

      } catch (IOException e) {
        final Message message = new Message(Message.ERROR, ResourceUtils
            .getResourceString("cannotLoadWizardClass",
            new Object[]{filename}), ResourceUtils
            .getDefaultResourceString("cannotLoadWizardClass",
            new Object[]{filename}));
        messages.put(message, e);
      }
    }
    return url;
  }

  @Override
  public synchronized Class loadClass(String className, boolean resolveIt) throws ClassNotFoundException {
    try {
      // We try to load class with the parent loader first
      return super.loadClass(className, true);
    } catch (ClassNotFoundException e) {
      byte[] classbyte = null;
      // A failure to read from fsa.jar is swallowed so the installation package is tried next; a
      // ClassNotFoundException from that second attempt propagates to the caller.
      if (ourWizardPackageName != null && fsaJar != null) {
        try {
          classbyte = getClassFromFile(className);
          replaceProdsetIni(classbyte);
        } catch (ClassNotFoundException e1) {
        }
      }
      if (classbyte == null) {
        classbyte = getClassFromInstallationPackage(className);
        replaceProdsetIni(classbyte);
      }
      Class result = defineClassImpl(className, classbyte, 0, classbyte.length, protectionDomain);
      if (resolveIt) {
        resolveClass(result);
      }
      return result;
    }
  }

  /**
   * Rewrites every match in place. After a match found at index 10, pointer becomes 10 + 12 - 1 =
   * 21, so the next search starts at the last byte just overwritten.
   */
  private void replaceProdsetIni(byte[] classbyte) {
    int pointer = 0;
    while ((pointer = getNextProdsetIni(classbyte, pointer)) != -1) {
      for (int i = 0; i < PRODSETT_INI_LOWER.length; i++) {
        classbyte[pointer + i] = PRODSETT_INI_LOWER[i];
      }
      pointer += PRODSETT_INI_LOWER.length - 1;
    }

  }

  /**
   * Returns the start index of the first position at or after pointer where all 12 bytes match
   * (each against either table), or -1 when none is found.
   */
  private int getNextProdsetIni(byte[] classbyte, int pointer) {
    int prodsettPointer = 0;
    for (int i = pointer; i < classbyte.length; i++) {
      if (classbyte[i] == PRODSETT_INI_LOWER[prodsettPointer] ||
          classbyte[i] == PRODSETT_INI_UPPER[prodsettPointer]) {
        prodsettPointer++;
        if (prodsettPointer == PRODSETT_INI_LOWER.length) {
          return i - PRODSETT_INI_LOWER.length + 1;
        }
      } else {
        prodsettPointer = 0;
      }
    }
    return -1;
  }

  /**
   * When a security manager is installed, it must allow defining classes in the package of name
   * before defineClass runs.
   */
  Class defineClassImpl(String name, byte[] b, int off, int len, ProtectionDomain protectionDomain) throws ClassFormatError {
    SecurityManager sec = System.getSecurityManager();
    if (sec != null) {
      sec.checkPackageDefinition(name);
    }
    return defineClass(name, b, off, len, protectionDomain);
  }

  /**
   * Maps a binary class name to a package entry path, e.g. prefix "wiz/" and "a.b.C" give
   * "wiz/a/b/C.class". A missing entry and any I/O error both become ClassNotFoundException, and
   * verification failures are also recorded in wizardsError and posted at once.
   */
  private byte[] getClassFromInstallationPackage(String className) throws ClassNotFoundException {
    String filename = extensionClassPath + className.replace(File.separatorChar, '/');
    filename = filename.replace('.', '/') + ".class";
    try {
      try {
        PackageEntry pe = ip.getEntry(filename);
        return ip.getBytes(pe, null);
      } catch (FileNotFoundException ff) {
        throw new ClassNotFoundException(ResourceUtils.getResourceString("cannotLoadWizardClass", new Object[]{filename}));
      }
    } catch (JarVerificationException ex) {
      wizardsError.put(ip, ex);
      fsa.getMessageManagerPrv().addMessage(
          ProductManagerPrv.INSTALLATION_PACKAGES_MESSAGE_GROUP,
          new Message(Message.ERROR,
          ResourceUtils.getResourceString("verificationOfPackageIsFailed",
          new Object[]{ip.getName(), ex}),
          ResourceUtils.getDefaultResourceString("verificationOfPackageIsFailed",
          new Object[]{ip.getName(), ex})));
      throw new ClassNotFoundException(ex.getMessage(), ex);
    } catch (IOException e) {
      // Two messages are queued for the same failure: one paired with the I/O exception and one
      // with the exception thrown to the caller.
      messages.put(
          new Message(Message.ERROR,
          ResourceUtils.getResourceString("cannotLoadWizardClass", new Object[]{filename}),
          ResourceUtils.getDefaultResourceString("cannotLoadWizardClass", new Object[]{filename})),
          e);
      ClassNotFoundException cls2 = new ClassNotFoundException(ResourceUtils.getResourceString("cannotLoadWizardClass", new Object[]{filename}));
      messages.put(new Message(Message.ERROR,
          ResourceUtils.getResourceString("cannotLoadWizardClass", new Object[]{filename}),
          ResourceUtils.getDefaultResourceString("cannotLoadWizardClass", new Object[]{filename})),
          cls2);
      throw cls2;
    }
  }

  /**
   * Reads the alternate class from fsa.jar under ourWizardPackageName; any failure, including a
   * missing entry, is reported as ClassNotFoundException, and the stream is closed either way.
   */
  private byte[] getClassFromFile(String className) throws ClassNotFoundException {
    String filename = ourWizardPackageName + className.replace(File.separatorChar, '/');
    filename = filename.replace('.', '/') + ".class";
    DataInputStream dis = null;
    byte[] res = null;
    try {
      ZipEntry entry = fsaJar.getEntry(filename);
      dis = new DataInputStream(fsaJar.getInputStream(entry));

      res = new byte[dis.available()];
      dis.readFully(res);
    } catch (Exception e) {
      throw new ClassNotFoundException(ResourceUtils.getResourceString("cannotLoadWizardClass", new Object[]{filename}));
    } finally {
      IOUtils.closeQuietly(dis);
    }
    return res;
  }

  /**
   * Posts the queued messages to the installation-packages message group; the paired exceptions
   * are not passed along.
   */
  void traceExceptions() {
    for (Iterator<Message> e = messages.keySet().iterator(); e.hasNext();) {
      fsa.getMessageManagerPrv().addMessage(ProductManagerPrv.INSTALLATION_PACKAGES_MESSAGE_GROUP, e.next());
    }
  }
}
