/*
 * Lists the package files of one package type per host directory and hands them out one by one as
 * FilePackageLocation objects, without opening them. The constructor scans dirName once: each host
 * folder whose name is a key in hash and which holds matching files becomes an entry in
 * hostArrayList, with its package names at the same index in hostPackagesArrayList. nextPackage
 * walks these lists with hostCounter and hostPackagesCounter. The byte-reading methods throw
 * EOFException, so callers use only the location, size and modification time of the current
 * package.
 */
package com.telteno.fsa.comm.file;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackageType;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
*   Enumerates the package files of each host directory without
*   reading their contents.
*/
public final class FileEnumerateHostDataInputStream extends MultiplePackageInputStream
{
	/**
	 * Set when neither dirName nor the comm directory exists, so the error is raised by
	 * nextPackage rather than the constructor.
	 */
	private FileNotFoundException fnf = null;
	private PackageType type;
	private CommDirectory manager;
	private Map hash;
	private int packageDirectoryType;
	private int extSize;
	private String dirName;
	private String extension;
	private boolean end = false, close = false;
	private long currentSize = -1;
	/**
	 * -1 means counting is off; with counting on it sums the package names found in all hosts.
	 */
	private int packagesCount = -1;
	private int hostCounter = 0, hostPackagesCounter = 0;
	private List hostPackagesArrayList = new ArrayList();
	private List hostArrayList = new ArrayList();
	private List currentPackagesList = null;
	private Object[] currentObjs = null;
	private String currentHostFolder = null;
	/**
	 * Stays -1 when no host structure was built, so hostCounter 0 >= -1 makes the first
	 * nextPackage return null.
	 */
	private int hostArrayListSize = -1;
	private File currentFile = null;

	public FileEnumerateHostDataInputStream(final int packageTypeID,
		final Object[] identities,
		final CommDirectory manager,
		final PackageType type,
		final String dirName,
		final String extension,
		final Map hash, 
		final boolean counter)
	{
		super(packageTypeID, identities);

		this.type = type;
		this.dirName = dirName;
		this.manager = manager;
		this.extension = extension;
		// Length cut from each matching file name to get the package name.
		this.extSize = extension.length();
		packageDirectoryType = manager.getPackageDirectoryType(packageTypeID);
		this.hash = hash;

		if (counter)
			packagesCount = 0;
		else
			packagesCount = -1;

		if (new File (dirName).exists() || manager.commdirExists())
		{
			createHostStructure();
		}
		else
		{	
			fnf = new FileNotFoundException (dirName != null ? dirName : ""); 
		}
	}

	public PackageLocation nextPackage() throws IOException
	{
		closePackage();

		// fnf is never cleared, so every later call throws it again.
		if (fnf != null)
		{
			end = true;
			throw fnf;
		}

		if (end) return null;

		if (hostCounter >= hostArrayListSize)
		{
			end = true;
			return null;
		}

		FilePackageLocation pack = null;

		if (pack == null)
		{
			pack = fileOpen();
			return pack;
		}

		return pack;
	}

	private void createHostStructure()
	{
		// get all host's

		if (dirName == null || dirName.length() == 0)
			return;

		// With no identities, every entry of dirName is a candidate host folder.
		if (getIdentities() == null) // context = all
		{

			String[] fileList = new File (dirName).list();
			
			if (fileList != null)
				createHostArrayList(fileList);
		}
		else if (getIdentities() != null && getIdentities()[0] != null) //context = certain host
		{
			
			// Only the first identity is used; a Domain gives its ID string, anything else its
			// toString.
			Object obj = getIdentities()[0];
			String[] fileList = new String[1];

			if (obj instanceof Domain)
				fileList[0] = ((Domain)obj).getIDString();
			else //String
				fileList[0] = obj.toString();

			createHostArrayList(fileList);
		}

		hostArrayListSize = hostArrayList.size();
	}

	private void createHostArrayList(String[] fileList)
	{
		for (int i = 0; i < fileList.length; i++)
		{
			// hash maps host folder names to Domain objects; folders with no entry are skipped.
			Domain domain = (Domain)hash.get(fileList[i]);

			if (domain != null)
			{
				// dirName is joined without a separator, so it must already end in one.
				String hostFolder = dirName + fileList[i] + File.separator;
				String[] hostFileList = new File(hostFolder).list();

				if (hostFileList != null)
				{
					List hostPackagesList = new ArrayList();

					for (int j = 0; j < hostFileList.length; j++)
					{
						// Type 2 accepts only files whose whole lower-cased name equals extension,
						// which leaves an empty package name; extension itself is compared as
						// given, not lower-cased.
						if (type.getProvideName() == 2)
						{
							// for ppm filesystemcomm equals()
							if (hostFileList[j].toLowerCase(Locale.ENGLISH).equals(extension))
							{
								String name = hostFileList[j].substring(0, hostFileList[j].length() - extSize);
								hostPackagesList.add(name);
							}
						}
						else
						{
							if (hostFileList[j].toLowerCase(Locale.ENGLISH).endsWith(extension))
							{
								// E.g. "abc.PKG" with extension ".pkg" (extSize 4) becomes package
								// name "abc".
								String name = hostFileList[j].substring(0, hostFileList[j].length() - extSize);
								hostPackagesList.add(name);
							}
						}
					}

					// Hosts without matching files are left out, so both lists stay in step by
					// index.
					if (hostPackagesList.size() > 0)
					{
						hostArrayList.add(domain);
						hostPackagesArrayList.add(hostPackagesList);

						if (packagesCount != -1)
							packagesCount += hostPackagesList.size();
					}
				}
			}
		}
	}

	private FilePackageLocation fileOpen()
	{
		FilePackageLocation pack = null;

		if (hostCounter >= hostArrayListSize)
			return pack;

		if (currentPackagesList == null)
		{
			// On the first package of a host, load its name list, its Domain as the location's
			// identities, and its folder path.
			currentPackagesList = (ArrayList)hostPackagesArrayList.get(hostCounter);
			Domain domain = (Domain)hostArrayList.get(hostCounter);
			currentObjs = new Object[] {domain};
			currentHostFolder = dirName + domain.getIDString() + File.separator; 
		}

		String name = (String)currentPackagesList.get(hostPackagesCounter);
		// The path is rebuilt from the package name and extension, not from the listed file name.
		File packageFile = new File(currentHostFolder + name + extension);
		pack = new FilePackageLocation(manager, name, packageFile, currentObjs, type);
		currentFile = packageFile;
		long fileLength = packageFile.length();
		// A length of 0 is reported as -1, the same value used for an unknown size.
		currentSize = (fileLength == 0) ? -1 : fileLength;

		hostPackagesCounter++;

		// After a host's last name, reset to the next host's first package.
		if (hostPackagesCounter >= currentPackagesList.size())
		{
			hostPackagesCounter = 0;
			currentPackagesList = null;
			hostCounter++;
		}

		return pack;
	}

	/**
	 *   called if nextPackage is called for sure.
	 */
	private void closePackage()
	{	
		// no need to close if fileStream
	}

	public void close()
	{
	}

	public void closeAll()
	{
	}

	public int available() throws IOException
	{
		throw new EOFException (ResourceUtils.getResourceString("cannotRead"));
	}

	public boolean getClose()
	{
		return close;
	}

	public int read() throws IOException
	{
		throw new EOFException (ResourceUtils.getResourceString("cannotRead"));
	}

	public int read(byte[] b) throws IOException
	{
		throw new EOFException (ResourceUtils.getResourceString("cannotRead"));
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		throw new EOFException (ResourceUtils.getResourceString("cannotRead"));
	}

	public void mark(int readlimit){}
	public boolean markSupported(){return false;}

	public void reset() throws IOException
	{
		throw new EOFException (ResourceUtils.getResourceString("cannotRead"));
	}

	int getPackageDirectoryType()
	{
		return packageDirectoryType;
	}

	public long getPackageLastModified()
	{	
		if (currentFile != null)
		{
			long modified = currentFile.lastModified();
	
			// File.lastModified gives 0 for a missing file or an error; that is reported as -1.
			if (modified == 0)
                return -1;
            
            return modified;
		}
		else
			return -1;
	}

	public long getPackageSize()
	{
		return currentSize;
	}

	public int getApproxPackagesCount()
	{
		return packagesCount;
	}

	public byte[] getPackageBytes()
	{
		return null;
	}	

}
