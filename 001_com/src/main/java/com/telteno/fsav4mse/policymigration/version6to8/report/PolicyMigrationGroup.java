package com.telteno.fsav4mse.policymigration.version6to8.report;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.FCollections;

import java.util.Collections;
import java.util.List;

/**
 * Stores a group of old policies and optionally new policies they correspond to.
 * <p>
 * The group's ID helps to access the group after its creation.
 * <p>
 * An example is a <tt>PolicyMigrationGroup</tt> may store old configuration for a server and the new configuration it was migrated to.
 * <p>
 * This class is immutable.
 */
public final class PolicyMigrationGroup {

	/**
	 * Shared empty list for groups that have no target policies.
	 */
	public static final List<Policy> NO_POLICIES = Collections.emptyList();

	private final String groupId;
	private final Domain domain;
	private final List<Policy> sourcePolicies;
	private final List<Policy> targetPolicies;
	private final String reason;

	/**
	 * Constructor.
	 *
	 * @param groupId         ID assigned to the group
	 * @param domain          the domain the group comes from
	 * @param sourcePolicies the old policies (source policies)
	 */
	public PolicyMigrationGroup(String groupId, Domain domain, List<Policy> sourcePolicies) {
		// No target policies and no reason.
		this(groupId, domain, sourcePolicies, NO_POLICIES);
	}

	/**
	 * Constructor.
	 *
	 * @param groupId         ID assigned to the group
	 * @param domain          the domain the group comes from
	 * @param sourcePolicies the old policies (source policies)
	 * @param targetPolicies the new policies (target policies)
	 */
	public PolicyMigrationGroup(String groupId, Domain domain, List<Policy> sourcePolicies, List<Policy> targetPolicies) {
		this(groupId, domain, sourcePolicies, targetPolicies, null);
	}

	/**
	 * Constructor.
	 *
	 * @param groupId         ID assigned to the group
	 * @param domain          the domain the group comes from
	 * @param sourcePolicies the old policies (source policies)
	 * @param targetPolicies the new policies (target policies)
	 * @param reason          the reason for migrating / not migrating
	 */
	public PolicyMigrationGroup(String groupId, Domain domain, List<Policy> sourcePolicies, List<Policy> targetPolicies, String reason) {
		// Everything except reason is required, and neither list may contain null elements.
		AssertUtils.checkParamIsNotNull(groupId);
		AssertUtils.checkParamIsNotNull(domain);
		AssertUtils.checkParamIsNotNull(sourcePolicies);
		AssertUtils.checkParamIsNotNull(targetPolicies);
		AssertUtils.checkContainsNoNulls(sourcePolicies);
		AssertUtils.checkContainsNoNulls(targetPolicies);
		this.groupId = groupId;
		this.domain = domain;
		this.sourcePolicies = FCollections.unmodifiableListCopy(sourcePolicies);
		this.targetPolicies = FCollections.unmodifiableListCopy(targetPolicies);
		// A null reason means the report writes no description for this group.
		this.reason = reason;
	}

	public String getGroupId() {
		return groupId;
	}

	public Domain getDomain() {
		return domain;
	}

	public List<Policy> getSourcePolicies() {
		return sourcePolicies;
	}

	public List<Policy> getTargetPolicies() {
		return targetPolicies;
	}

	public String getReason() {
		return reason;
	}

	/**
	 * List order is part of equality, so the same policies in a different order make unequal
	 * groups. Folding in DomainMigrationResult goes by ID and reason, not by this method.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PolicyMigrationGroup) {
			PolicyMigrationGroup that = (PolicyMigrationGroup) obj;
			return
				groupId.equals(that.groupId) &&
				domain.equals(that.domain) &&
				sourcePolicies.equals(that.sourcePolicies) &&
				targetPolicies.equals(that.targetPolicies) &&
				ObjectUtils.equal(reason, that.reason);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Hashes the same fields equals compares; a null reason counts as 0.
		int result = 1;
		result = 31 * result + groupId.hashCode();
		result = 31 * result + domain.hashCode();
		result = 31 * result + sourcePolicies.hashCode();
		result = 31 * result + targetPolicies.hashCode();
		result = 31 * result + (reason != null ? reason.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [groupId=" + groupId + ", domain=" + domain + ", sourcePolicies=" + sourcePolicies + ", targetPolicies=" +
				targetPolicies + ", reason=" + reason + ']';
	}
}
