package com.telteno.fsa.product;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.IOUtils;
import com.telteno.common.util.FCollections;
import com.telteno.fsa.comm.PackageEntry;
import com.telteno.fsa.comm.PackageLocation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Represents an installation operation being held in either one package or begin or end
 * action directory in current installation concept.
 * @see InstallationOperation
 */
final class InstallationOperationImpl implements InstallationOperation {

	private final int operationType;
	private final PackageLocation originalPackageLocation;
	private final List<ProductVersion> productsToInstall;
	private final List allProducts;
	/**
	 * The Hashtable rejects null names and contents with NullPointerException. A second add with
	 * the same name replaces the earlier contents.
	 */
	private final Map<String,byte[]> fileNamesInsideJarToBytes = new Hashtable<String,byte[]>();
	private final String packageID;
	private final boolean isPolicyBasedInstallation;
	private final String anonymousPolicyFilePath; 
    private final boolean rebootPerformedExternally;
	
	// The components that should be removed from the installed products
	private Collection productComponentsToInstall = null;


	/**
	 * Constructs the instance of <code>InstallatioOperation</code>
	 * @param pl The package location this operation is stored at
	 * @param packageID The globally unique ID of this package
	 * @param allProducts All products that are available for installation (installation package)
	 * @param productsToInstall The products included in this installation operation
	 * @param operationType The type of this operation as one of the <code>INSTALLATIONTYPE_*</code> constants
	 * @param isPolicyBasedInstallation <code>true</code> if installation is based to policy
	 * @param aPath The path of the anonymous policy file
	 * @param rebootPerformedExternally If reboot will be performed externally
	 */
	InstallationOperationImpl(
		PackageLocation pl, 
		String packageID, 
		List allProducts, 
		List<ProductVersion> productsToInstall, 
		int operationType,
		boolean isPolicyBasedInstallation,
        String aPath,
        boolean rebootPerformedExternally) 
	{
		originalPackageLocation = pl;	
		this.productsToInstall = FCollections.unmodifiableListCopy(productsToInstall);
		this.allProducts = FCollections.unmodifiableListCopy(allProducts);
		this.operationType = operationType;
		this.packageID = packageID;
		this.isPolicyBasedInstallation = isPolicyBasedInstallation;
        this.anonymousPolicyFilePath = aPath;
        this.rebootPerformedExternally = rebootPerformedExternally;
	}
    
    
    public String getAnonymousPolicyFilePath() {
        return anonymousPolicyFilePath;
    }



	/**
	 * Returns the operation type as one of the <code>INSTALLATIONTYPE_*</code> constants.
	 */
	public int getOperationType() {
		return operationType;
	}


	/**
	 * Returns all products available in this installation package.
	 */
	public Collection getAvailableProducts() {
		return allProducts;
	}


	/**
	 * Returns all products included for installation in this installation operation. 
	 */
	public Collection<ProductVersion> getProductsToInstall() {
		return productsToInstall;
	}


	/**
	 * Adds a file to be overwritten inside jar package. Byte contents are given as a byte array.
	 * This will append the file into the installed files when perfoming 
	 * the installation.
	 * @param fileNameInsideJAR The partial path of the file inside the jar package (relativized path)
	 * @param fileBytes The file contents as a byte array
	 */
	public void addFile(String fileNameInsideJAR, byte[] fileBytes) {
		// The array is stored as given, so later changes by the caller to it are seen at
		// installation.
		fileNamesInsideJarToBytes.put(fileNameInsideJAR, fileBytes);
	}


	/**
	 * Adds a file to be overwritten inside jar package. Byte contents are read from a file existing
	 * somewhere in the system. This will append the file into the installed files when perfoming 
	 * the installation.
	 * @param fileNameInsideJAR The partial path of the file inside the jar package (relativized path)
	 * @param filePathSomewhere The path of the file whose contents are read
	 */
	public void addFile(String fileNameInsideJAR, String filePathSomewhere) throws IOException {
		// The whole file is read into memory now, not at installation time. A missing file throws
		// IOException and leaves the map unchanged.
		byte[] bytes = FileUtils.readFileToByteArray(new File(filePathSomewhere));
		fileNamesInsideJarToBytes.put(fileNameInsideJAR, bytes);
	}
	

	/**
	 * Tests whether a file is going to be overwritten in this package.
	 * @param fileName The file to be overwritten
	 * @return <code>true</code> if file is going to be overwritten, <code>false</code> otherwise
	 */
	boolean isOverwritten(String fileName) {
		// Names must match exactly as given to addFile, and a null name throws
		// NullPointerException.
		return fileNamesInsideJarToBytes.containsKey(fileName);
	}
	


	/**
	 * Returns a byte array of the file contents inside the package.
	 * @param filePathInsideJARPackage The partial path of the file inside the jar package 
	 * @throws IOException if an I/O error occurs during reading file
	 */
	public byte[] getFileBytes(String filePathInsideJARPackage) throws IOException {
				
		// A null path gives null rather than an exception.
		if (filePathInsideJARPackage == null) {
			return null;
		}
				
		// Contents are read from the original package only; bytes registered through addFile are
		// not consulted here.
		PackageEntry entry = originalPackageLocation.getEntry(filePathInsideJARPackage);		
		InputStream packageInputStream = null;
        
        if(entry == null) {
            return null;
        }
		
		try {
			packageInputStream = entry.openInputStream();
			ByteArray out = new ByteArray();
			IOUtils.copyStream(packageInputStream, out, 1024);
			return out.getBytesCopy();
		} catch (FileNotFoundException ex) {
			return null;	
		} finally {
			org.apache.commons.io.IOUtils.closeQuietly(packageInputStream);
		}
	}
	
	
	Map getFilesToInstall()  {
		// Returns the live map, so additions made through addFile after this call are visible to
		// the caller.
		return fileNamesInsideJarToBytes;
	}


	public String getPackageID() {
		return packageID;
	}


	public boolean isPolicyBasedInstallation() {
		return isPolicyBasedInstallation;
	}

	
	/**
	 * Set which components are to be uninstalled
	 * @param components 
	 */
	public void setProductComponentsToRemove(Collection components) {
		// The collection is kept as passed, without a copy.
		productComponentsToInstall = components;
	}


    public boolean isRebootPerformedExternally() {
        return rebootPerformedExternally;
    }
    
	/**
	 * @return The product components to be removed from installed products
	 */
	Collection getProductComponentsToRemove() {
		return productComponentsToInstall;
	}

}
