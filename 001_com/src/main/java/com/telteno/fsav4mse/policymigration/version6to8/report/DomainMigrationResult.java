package com.telteno.fsav4mse.policymigration.version6to8.report;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.Oid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Information on the migration that was done on a particular domain.
 */
public final class DomainMigrationResult {

	/**
	 * Merged groups list their policies in the order given by the Oid comparator on each OID, not
	 * in insertion order.
	 */
	private final static Comparator<Policy> POLICY_COMPARATOR = new Comparator<Policy>() {

		@Override
		public int compare(Policy p1, Policy p2) {
			return Oid.comparator().compare(new Oid(p1.getOid()), new Oid(p2.getOid()));
		}
	};

	private final Domain domain;
	/**
	 * Keyed by [groupId, reason]. LinkedHashMap keeps the order in which a key first appeared;
	 * replacing a merged group under its key does not move it.
	 */
	private final Map<List<String>, PolicyMigrationGroup> migratedGroups = new LinkedHashMap<List<String>, PolicyMigrationGroup>();
	private final Map<List<String>, PolicyMigrationGroup> notMigratedGroups = new LinkedHashMap<List<String>, PolicyMigrationGroup>();

	/**
	 * Constructor.
	 *
	 * @param domain the domain
	 */
	public DomainMigrationResult(Domain domain) {
		AssertUtils.checkParamIsNotNull(domain);
		this.domain = domain;
	}

	/**
	 * Adds a migrated group of policies. Groups with the same reason and identifier are folded.
	 *
	 * @param group information on the migrated group
	 */
	public void addMigrated(PolicyMigrationGroup group) {
		checkGroup(group);
		addGroup(group, migratedGroups);
	}

	/**
	 * Adds a group of policies that were not migrated. Groups with the same reason and identifier are folded.
	 *
	 * @param group information on the group
	 */
	public void addNotMigrated(PolicyMigrationGroup group) {
		checkGroup(group);
		addGroup(group, notMigratedGroups);
	}

	private void checkGroup(PolicyMigrationGroup group) {
		AssertUtils.checkParamIsNotNull(group);
		// Every group added here must belong to this result's domain.
		AssertUtils.assertTrue(domain.equals(group.getDomain()));
	}

	private void addGroup(PolicyMigrationGroup group, Map<List<String>, PolicyMigrationGroup> groupsMap) {
		// Arrays.asList accepts a null reason and List equality handles it, so groups with a null
		// reason fold as well.
		List<String> key = Arrays.asList(group.getGroupId(), group.getReason());
		PolicyMigrationGroup existingGroup = groupsMap.get(key);
		if (existingGroup != null) {
			// Only merged groups get sorted and de-duplicated; a group added once keeps its lists
			// exactly as given.
			group = mergeGroups(existingGroup, group);
		}
		groupsMap.put(key, group);
	}

	private PolicyMigrationGroup mergeGroups(PolicyMigrationGroup group1, PolicyMigrationGroup group2) {
		// Duplicates are dropped by Policy.equals, so policies that differ only in display value
		// or table-cell flag both stay.
		Set<Policy> sourcePoliciesWithoutDuplicates = new LinkedHashSet<Policy>();
		sourcePoliciesWithoutDuplicates.addAll(group1.getSourcePolicies());
		sourcePoliciesWithoutDuplicates.addAll(group2.getSourcePolicies());
		List<Policy> sortedSourcePolicies = new ArrayList<Policy>(sourcePoliciesWithoutDuplicates);
		Collections.sort(sortedSourcePolicies, POLICY_COMPARATOR);

		Set<Policy> targetPoliciesWithoutDuplicates = new LinkedHashSet<Policy>();
		targetPoliciesWithoutDuplicates.addAll(group1.getTargetPolicies());
		targetPoliciesWithoutDuplicates.addAll(group2.getTargetPolicies());
		List<Policy> sortedTargetPolicies = new ArrayList<Policy>(targetPoliciesWithoutDuplicates);
		Collections.sort(sortedTargetPolicies, POLICY_COMPARATOR);

		// Both groups share this reason and ID, because they matched on the same key.
		String reason = group1.getReason();
		return new PolicyMigrationGroup(group1.getGroupId(), domain, sortedSourcePolicies, sortedTargetPolicies, reason);
	}

	/**
	 * Returns the migrated groups of policies. All groups that were migrated are possible to display on a HTML report.
	 *
	 * @return the migrated groups
	 */
	public Collection<PolicyMigrationGroup> getMigratedGroups() {
		// Read-only views: groups added later still show up through them.
		return Collections.unmodifiableCollection(migratedGroups.values());
	}

	/**
	 * Returns the groups of policies that were not migrated. All groups that were not migrated are possible to display on a HTML report.
	 *
	 * @return the not migrated groups
	 */
	public Collection<PolicyMigrationGroup> getNotMigratedGroups() {
		return Collections.unmodifiableCollection(notMigratedGroups.values());
	}
}
