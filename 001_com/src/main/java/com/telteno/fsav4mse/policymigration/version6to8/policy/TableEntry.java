package com.telteno.fsav4mse.policymigration.version6to8.policy;

/**
 * Stores the name of a migrated table entry in the new system and the name of the matching default entry in the old system.
 */
public final class TableEntry {

	private final String migratedEntryName;
	private final String migratedEntryDescription;
	private final String defaultEntryName;

	/**
	 * Constructor.
	 *
	 * @param migratedEntryName
	 *            the entry name in the new system
	 * @param defaultEntryName
	 *            the default entry name in the old system
	 */
	public TableEntry(String migratedEntryName, String defaultEntryName) {
		// The description is left null, so getMigratedDescription may return null.
		this(migratedEntryName, null, defaultEntryName);
	}

	/**
	 * Constructor.
	 *
	 * @param migratedEntryName
	 *            the entry name in the new system
	 * @param migratedEntryDescription
	 *            the entry description in the new system
	 * @param defaultEntryName
	 *            the default entry name in the old system
	 */
	public TableEntry(String migratedEntryName, String migratedEntryDescription, String defaultEntryName) {
		// No argument is checked; any of them may be null.
		this.migratedEntryName = migratedEntryName;
		this.migratedEntryDescription = migratedEntryDescription;
		this.defaultEntryName = defaultEntryName;
	}

	public String getMigratedName() {
		return migratedEntryName;
	}

	public String getMigratedDescription() {
		return migratedEntryDescription;
	}

	public String getDefaultName() {
		return defaultEntryName;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [migratedEntryName=" + migratedEntryName + ", migratedEntryDescription="
				+ migratedEntryDescription + ", defaultEntryName=" + defaultEntryName + "]";
	}
}
