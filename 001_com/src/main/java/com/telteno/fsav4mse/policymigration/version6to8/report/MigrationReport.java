package com.telteno.fsav4mse.policymigration.version6to8.report;

import java.io.File;
import java.io.IOException;

/**
 * Stores a collection of migrated and non-migrated policies.
 */
public interface MigrationReport {

	/**
	 * Adds a migrated group of policies. Groups with the same reason and identifier are folded.
	 *
	 * @param group information on the migrated group
	 */
	void addMigrated(PolicyMigrationGroup group);

	/**
	 * Adds a group of policies that were not migrated. Groups with the same reason and identifier are folded.
	 *
	 * @param group information on the group
	 */
	void addNotMigrated(PolicyMigrationGroup group);

	/**
	 * Saves the report to a directory.
	 *
	 * @param directory the directory to save the report to
	 * @return the file containing a HTML report
	 * @throws IOException thrown in case of I/O errors
	 */
	File saveTo(File directory) throws IOException;
}
