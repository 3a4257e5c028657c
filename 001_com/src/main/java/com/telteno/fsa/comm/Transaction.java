package com.telteno.fsa.comm;

import java.io.IOException;

/**
 * Super class of all more detailed transactions. Provides most of the methods
 * for more detailed classes. Cannot be instantiated directly.
 *
 */
public abstract class Transaction {
	/**
	 * Data members of this class
	 */
	private int[] directoryIDs;

	/**
	 * Row i holds the identity prefix required for directoryIDs[i]. A null array or a null row
	 * matches any identity in that directory. When non-null, it needs a row for each directory.
	 */
	private Object[][] identityIDs;

	private int[] packageTypeIDs;

	/**
	 * Resolved once in the constructor, parallel to packageTypeIDs.
	 */
	private PackageType[] packageTypes;

	private CommManagerPrv manager;

	/**
	 * Constructor of this class
	 * 
	 * @param managerPrv
	 *            Manager of the communication
	 * @param directories
	 *            Set of the directories in the transaction
	 * @param identity
	 *            Set of identities that are related to transaction or null in
	 *            other cases
	 * @param packageTypeIDs
	 *            Set of the Package type Identifiers
	 * @throws IllegalArgumentException
	 *             if unknown PackageType is specified
	 */
	protected Transaction(CommManagerPrv managerPrv, int[] directories,
			Object[][] identity, int[] packageTypeIDs)
			throws IllegalArgumentException {
		manager = managerPrv;
		directoryIDs = directories;
		identityIDs = identity;
		this.packageTypeIDs = packageTypeIDs;
		// An unknown package type ID fails construction with IllegalArgumentException.
		obtainPackageTypes();
	}

	/**
	 * The method returns existing set of directory IDs in the transaction
	 * 
	 * @return IDs of the transaction directories or null if there are no
	 * directory IDs
	 */
	public int[] getDirectoryIDs() {
		if (directoryIDs == null) {
			return null;
		}

		// Returns a copy, so callers cannot change the transaction's directories. The other
		// getters return the internal arrays.
		return directoryIDs.clone();
	}

	/**
	 * Method to retrieve transaction-specific package type.
	 * 
	 * @return the package type
	 */
	public int[] getPackageTypes() {
		return packageTypeIDs;
	}

	/**
	 * Method provides access to the existing identity IDs for the transaction
	 * 
	 * @return set of existing identity IDs
	 */
	public Object[][] getIdentityIDs() {
		return identityIDs;
	}

	/**
	 * Describes this transaction
	 * 
	 * @return Description of the transaction
	 */
	public String toString() {
		if (directoryIDs == null) {
			return "directoryIDs=null";
		}

		StringBuilder buf = new StringBuilder();

		buf.append("directoryIDs=");

		for (int i = 0; i < directoryIDs.length; i++) {
			buf.append(directoryIDs[i]).append("; ");
		}

		return buf.toString();
	}

	/**
	 * Compares two Transaction objects (this and given object)
	 * 
	 * @param obj
	 *            Transaction object for compare
	 * @return <code>true</code> if this transaction consists of the same
	 *         directories as the given transaction
	 */
	public boolean equals(Object obj) {
		// Only directory IDs count, compared by position; the lengths must match. Package
		// types and identities are ignored.
		if (obj == this) {
			return true;
		}

		if (!(obj instanceof Transaction)) {
			return false;
		}

		int[] tranTypes = ((Transaction) obj).directoryIDs;

		if (directoryIDs == null || tranTypes == null) {
			return directoryIDs == tranTypes;
		}

		if (tranTypes.length != directoryIDs.length) {
			return false;
		}

		for (int i = 0; i < directoryIDs.length; i++) {
			if (tranTypes[i] != directoryIDs[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks if the package is in transaction
	 * 
	 * @param directoryID
	 *            Directory ID for the checked Package
	 * @param identity
	 *            Identity for the checked Package
	 * @param packageType
	 *            Package type for the checked package
	 * @return <code>true</code> if there is transaction that referes to
	 *         package or its parent directories
	 */
	public boolean packageInTransaction(int directoryID, Object[] identity,
			int packageType) {
		// A negative packageType skips all type-based checks, leaving only the directory check.
		if (packageType >= 0) {
			return isTransactionOpenForThisPackageType(packageType)
					|| isParentDirectoryForThisPackageTypeUnderTransaction(packageType,
							identity)
					|| isTransactionOpenedForThisDirectoryOrParentDirectory(directoryID,
							identity)
					|| isTransactionOpenForBelongPackageType(packageType);
		}
		return isTransactionOpenedForThisDirectoryOrParentDirectory(directoryID,
				identity);
	}

	private void obtainPackageTypes() {
		if (packageTypeIDs != null) {
			packageTypes = new PackageType[packageTypeIDs.length];

			for (int i = 0; i < packageTypeIDs.length; i++) {
				try {
					PackageType packageType = manager
							.findPackageType(packageTypeIDs[i]);
					packageTypes[i] = packageType;
				} catch (IOException ioEx) {
					throw new IllegalArgumentException(
							"Unknown package type: " + packageTypeIDs[i]);
				}
			}
		}
	}

	/**
	 * True when a transaction package type lives in this directory, or when the directory is
	 * listed and its recorded identity is a prefix of the given one. For example, recorded {a}
	 * matches {a, b} but not {b}.
	 */
	private boolean isTransactionOpenedForThisDirectoryOrParentDirectory(
			int directoryID, Object[] identity) {
		if (packageTypeIDs != null) {
			for (int i = 0; i < packageTypeIDs.length; i++) {
				if (packageTypes[i] != null
						&& packageTypes[i].getSubDir().getDirectoryID() == directoryID)
					return true;
			}
		}

		// identity is null
		if (identity == null) {
			// Without an identity, any listed directory matches regardless of recorded identities.
			int[] temp = directoryIDs;

			if (temp == null) {
				return false;
			}

			int i = temp.length;

			while (--i >= 0) {
				if (directoryID == temp[i]) {
					return true;
				}
			}
		} else {
			int[] temp = directoryIDs;
			Object[][] objects = getIdentityIDs();

			if (temp == null) {
				return false;
			}

			int i = temp.length;

			while (--i >= 0) {
				if (directoryID == temp[i]) {
					if (objects == null) {
						return true;
					}

					if ((objects != null) && (objects[i] != null)) {
						if (identity == null)
							return false;
						if (objects[i].length > identity.length)
							return false;
						for (int k = 0; k < objects[i].length; k++) {
							if (!objects[i][k].equals(identity[k]))
								return false;
						}
					}

					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Some package types refers to some child-directories (packages).
	 * Therefore the check for the transaction is needed. The method checks if
	 * the belong package type is included in the transaction
	 * 
	 * @param directoryID
	 *            Directory ID
	 * @return <code>true</code> if the belong package type is included in the
	 *         transaction
	 */
	private boolean isTransactionOpenForBelongPackageType(int directoryID) {
		// Compares the value with the subdirectory ID of each transaction package type. A failed
		// lookup counts as a match.
		if (packageTypeIDs != null) {
			int i = packageTypeIDs.length;

			while (--i >= 0) {
				PackageType packageType;
				try {
					packageType = manager.findPackageType(packageTypeIDs[i]);
				} catch (IOException e) {
					return true;
				} catch (IllegalArgumentException e) {
					return true;
				}
				CommSubdir commSubdir = packageType.getSubDir();
				int id = commSubdir.getDirectoryID();
				if (id == directoryID) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isParentDirectoryForThisPackageTypeUnderTransaction(
			int packageType, Object[] identity) {
		// True when the package type's subdirectory is listed and the identity prefix rule holds.
		// A failed lookup also counts as a match.
		PackageType packageT;
		try {
			packageT = manager.findPackageType(packageType);
		} catch (IOException e) {
			return true;
		} catch (IllegalArgumentException e) {
			return true;
		}
		CommSubdir commSubdir = packageT.getSubDir();
		int id = commSubdir.getDirectoryID();

		if (directoryIDs != null) {
			int i = directoryIDs.length;

			while (--i >= 0) {
				if (directoryIDs[i] == id) {
					Object[][] objects = getIdentityIDs();
					if (objects == null) {
						return true;
					}

					if ((objects != null) && (objects[i] != null)) {
						if (identity == null)
							return false;
						if (objects[i].length > identity.length)
							return false;
						for (int k = 0; k < objects[i].length; k++) {
							if (!objects[i][k].equals(identity[k]))
								return false;
						}
						return true;
					} else {
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean isTransactionOpenForThisPackageType(int packageType) {
		int[] temp = getPackageTypes();

		if (temp == null) {
			return false;
		}

		int i = temp.length;

		while (--i >= 0) {
			if (packageType == temp[i]) {
				return true;
			}
		}

		return false;
	}
}
