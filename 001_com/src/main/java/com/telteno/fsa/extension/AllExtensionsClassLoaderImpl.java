/*
 * Loads extension classes and resources from one jar per product MIB, found in the extensions
 * directory under the FSA home. The constructor opens the jar of each MIB the extension manager
 * doesn't ignore and builds four parallel arrays that share one index. newMibAvailable, called
 * because the loader registers itself as a MIB listener, appends one more jar to all four arrays.
 * loadClass tries the parent loader first and then the jars, scanning from the highest index down,
 * and getResource uses the same order. Lookups and the append synchronize on this loader.
 */
package com.telteno.fsa.extension;

import NortaZo.TelteNo.mib.MIB;

import com.telteno.common.io.IOUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.mib.MIBEvent;
import com.telteno.fsa.mib.MIBListener;
import com.telteno.fsa.mib.MIBManagerPrv;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class AllExtensionsClassLoaderImpl extends AllExtensionsClassLoader implements MIBListener {

	/**
	 * Entry i of jars, urls, ids and protectionDomains describes the same jar; after construction
	 * the arrays are only replaced whole, never changed in place.
	 */
	private ZipFile[]				jars;
	private URL[]					urls;
	private String[]				ids;
	private ProtectionDomain[]		protectionDomains;
	private final MIBManagerPrv		mibManager;
	private final SessionManagerPrv	sessionManager;
	private final String			libPath;

	AllExtensionsClassLoaderImpl(final FsaPrivateApi fsa) {
		super(AllExtensionsClassLoaderImpl.class.getClassLoader());
		mibManager = fsa.getMibManagerPrv();
		sessionManager = fsa.getSessionManagerPrv();
		mibManager.addMIBListener(this);
		final List<MIB> mibs = mibManager.getProductMibs();
		final List<ZipFile> jarFiles = new ArrayList<ZipFile>(mibs.size());
		final List<String> jarNames = new ArrayList<String>(mibs.size());
		// Nothing is inserted between the home and the property, so home "H/" and property "ext"
		// give "H/ext" followed by the separator.
		libPath = sessionManager.getFSAHome() + sessionManager.getProperty("fsa.ext.extensionsJarPath") + File.separatorChar;
		final ExtensionManagerPrv extensionManager = fsa.getExtensionManagerPrv();
		// The MIB list is walked backwards, so jars[0] holds the last listed MIB's jar; because
		// lookups scan from the top index down, jars of earlier-listed MIBs are searched first.
		int i = mibs.size();
		while( --i >= 0 ) {
			final MIB mib = mibs.get(i);
			if( !extensionManager.shouldIgnoreProductExtensionJar(mib) ) {
				final String mibName = mib.getCompany().getProduct().getShortNumberedOIDString();
				final String jarName = mibName + ".jar";
				final String jarPath = libPath + jarName;
				// A missing jar, or one that fails to open, is skipped, so that MIB has no entry
				// in ids and canLoadClass returns false for it.
				if( IOUtils.exists(jarPath) ) {
					try {
						jarFiles.add(new ZipFile(jarPath));
						jarNames.add(mibName);
					} catch( final IOException ex ) {
					}
				}
			}
		}
		jars = jarFiles.toArray(new ZipFile[0]);
		urls = new URL[jars.length];
		ids = new String[jars.length];
		protectionDomains = new ProtectionDomain[jars.length];
		for( int index = 0; index < jars.length; index++ ) {
			try {
				ids[index] = jarNames.get(index);
				// If the URL can't be formed, the url and protection domain stay null for this
				// index, but the jar still serves classes.
				urls[index] = new File(jars[index].getName()).toURL();
				protectionDomains[index] = sessionManager.getProtectionDomain(urls[index], ids[index]);
			} catch( final MalformedURLException ex ) {
			}
		}
	}

	private Class loadClassData(final String name) {
		// Maps the class name to its entry path, for example "a.b.C" becomes "a/b/C.class".
		final String fileName = name.replace('.', '/') + ".class";
		int i = jars.length;
		while( --i >= 0 ) {
			try {
				final ZipFile jar = jars[i];
				final ZipEntry zipEntry = jar.getEntry(fileName);
				if( zipEntry == null ) {
					continue;
				}
				// The entry is read into a buffer sized from its recorded size; read may return
				// fewer bytes than asked, so the loop advances offset by each count until the
				// buffer is full.
				final byte[] buffer = new byte[(int)zipEntry.getSize()];
				final InputStream is = jar.getInputStream(zipEntry);
				for( int offset = 0; offset < buffer.length; offset +=
						is.read(buffer, offset, buffer.length - offset) ) {
				}
				// The first jar holding the entry defines the class with that jar's protection
				// domain; an IOException moves the search on to the next lower jar.
				return( defineClassImpl(name, buffer, 0, buffer.length, protectionDomains[i]) );
			} catch( final IOException ex ) {
			}
		}
		return( null );
	}

	private Class defineClassImpl(final String name, final byte[] b, final int off, final int len,
			final ProtectionDomain protectionDomain) throws ClassFormatError {
		// When a security manager is installed, it must allow defining classes in the package
		// before defineClass runs.
		final SecurityManager sec = System.getSecurityManager();
		if( sec != null ) {
			sec.checkPackageDefinition(name);
		}
		return( super.defineClass(name, b, off, len, protectionDomain) );
	}

	@Override
	public synchronized Class loadClass(final String name, final boolean resolve) {
		Class c = null;
		try {
			// Delegates to the parent first, and ClassLoader.loadClass also returns classes this
			// loader already defined. A class visible to the parent therefore wins over a jar
			// copy, and each jar class is defined once. The swallowed exception lets the search
			// fall through to the jars.
			c = super.loadClass(name, false);
		} catch( final ClassNotFoundException e ) {
		}
		if( c == null ) {
			c = loadClassData(name);
		}
		if( resolve && c != null ) {
			resolveClass(c);
		}
		// When neither the parent nor any jar has the class, null is returned rather than an
		// exception.
		return( c );
	}

	@Override
	public synchronized URL getResource(final String name) {
		int i = jars.length;
		while( --i >= 0 ) {
			final ZipFile jar = jars[i];
			ZipEntry zipEntry = jar.getEntry(name);
			if( zipEntry != null ) {
				try {
					// Builds a jar URL from the jar's file name and the entry, for example
					// "/x/e.jar" and "img/a.png" give "jar:file:/x/e.jar!/img/a.png".
					return( new URL("jar:file:" + jar.getName() + "!/" + name) );
				} catch( final MalformedURLException ex ) {
					throw new RuntimeException(ex);
				}
			}
		}
		return( null );
	}

	@Override
	public InputStream getResourceAsStream(final String name) {
		try {
			// Failure to find or to open the resource yields null.
			final URL url = getResource(name);
			if( url == null ) {
				return( null );
			}
			return( url.openStream() );
		} catch( final IOException e ) {
			return( null );
		}
	}

	public synchronized boolean canLoadClass(final String name, final MIB mib) {
		final String mibName = mib.getCompany().getProduct().getShortNumberedOIDString();
		int i = ids.length;
		// Finds the highest index whose id equals the MIB's short OID string; i ends at -1 when
		// none matches.
		while( --i >= 0 && !ids[i].equals(mibName) ) {
		}
		if( i < 0 ) {
			return( false );
		}
		final String fileName = name.replace('.', '/') + ".class";
		final ZipFile jar = jars[i];
		ZipEntry zipEntry = jar.getEntry(fileName);
		// Only this MIB's jar is checked for the class entry; neither the parent loader nor the
		// other jars are consulted, and nothing is loaded.
		return( zipEntry == null ? false : true );
	}

	public void mibUpdated(final MIBEvent event) {
	}

	public void newMibAvailable(final MIBEvent event) {
		// The event's index points into the manager's current product MIB list, and the jar path
		// follows the same naming rule as in the constructor.
		final MIB mib = mibManager.getProductMibs().get(event.getMibIndex());
		final String mibName = mib.getCompany().getProduct().getShortNumberedOIDString();
		final String jarName = mibName + ".jar";
		final String jarPath = libPath + jarName;
		if( IOUtils.exists(jarPath) ) {
			final ZipFile jar;
			try {
				jar = new ZipFile(jarPath);
				// Arrays one slot longer are filled and then swapped in under the loader's lock,
				// so synchronized lookups never see arrays of different lengths.
				synchronized( this ) {
					final int oldLen = jars.length;
					final ZipFile[] newJars = new ZipFile[oldLen + 1];
					final URL[] newUrls = new URL[oldLen + 1];
					final String[] newIds = new String[oldLen + 1];
					final ProtectionDomain[] newProtectionDomains = new ProtectionDomain[oldLen + 1];
					System.arraycopy(jars, 0, newJars, 0, oldLen);
					System.arraycopy(urls, 0, newUrls, 0, oldLen);
					System.arraycopy(ids, 0, newIds, 0, oldLen);
					System.arraycopy(protectionDomains, 0, newProtectionDomains, 0, oldLen);
					newJars[oldLen] = jar;
					try {
						newIds[oldLen] = mibName;
						newUrls[oldLen] = new File(newJars[oldLen].getName()).toURL();
						newProtectionDomains[oldLen] =
								sessionManager.getProtectionDomain(newUrls[oldLen], newIds[oldLen]);
					} catch( final MalformedURLException ex ) {
					}
					jars = newJars;
					urls = newUrls;
					ids = newIds;
					protectionDomains = newProtectionDomains;
				}
			} catch( final IOException ex ) {
			}
		}
	}
}
