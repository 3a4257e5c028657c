package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.PolicyUtils;
import com.telteno.fsav4mse.policymigration.version6to8.StrengthLevel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the strongest mode from a collection of values.
 */
public final class StrongestMode implements PolicySource {

	/**
	 * Returns the strongest value from the collection of values.
	 *
	 * @param defaultMode the default value to compare the collection of values against.
	 * @param levels the strength of the values. It maps the values to its level of strength which is indicated by integers (higher integer means stronger
	 *            value).
	 * @param sourceValues the values to get the strongest from
	 * @return the strongest mode
	 */
	public static SnmpVar getStrongestMode(SnmpVar defaultMode, Collection<? extends StrengthLevel> levels,
			List<SnmpVar> sourceValues) {
		// The default mode must match one of the levels; its strength is the floor a source value
		// has to beat.
		int maxLevel = getLevel(defaultMode, levels).getStrengthLevel();
		SnmpVar strongestMode = defaultMode;

		for (SnmpVar valueVar : sourceValues) {
			StrengthLevel level = getLevel(valueVar, levels);
			// Values with no matching level are skipped. The strict comparison keeps the first
			// value on a tie, so the default wins ties. Example: default at level 1, sources at
			// levels 2, 3, 3: the first level-3 value is returned.
			if (level != null && level.getStrengthLevel() > maxLevel) {
				strongestMode = valueVar;
				maxLevel = level.getStrengthLevel();
			}
		}
		return strongestMode;
	}

	private static StrengthLevel getLevel(SnmpVar value, Collection<? extends StrengthLevel> levels) {
		for (StrengthLevel level : levels) {
			// Levels are matched on the variable's string value; if two levels share a value, the
			// first one in iteration order wins.
			if (level.getValue().equals(PolicyUtils.getStringValue(value))) {
				return level;
			}
		}
		return null;
	}

	private final List<String> sourceOids;
	private final SnmpVar defaultMode;
	private final Collection<? extends StrengthLevel> levels;

	/**
	 * Constructor.
	 *
	 * @param sourceOids
	 *            the source OIDs
	 * @param defaultMode
	 *            the default mode
	 * @param levels
	 *            the mode strength levels
	 */
	public StrongestMode(List<String> sourceOids, SnmpVar defaultMode, Collection<? extends StrengthLevel> levels) {
		this.sourceOids = sourceOids;
		this.defaultMode = defaultMode;
		this.levels = levels;
	}

	@Override
	public Set<String> getSourceOids() {
		// A fresh set is returned, so callers cannot change this rule's OID list; duplicate OIDs
		// collapse.
		return new HashSet<String>(sourceOids);
	}

	@Override
	public PolicyValues getValues(FsaInternalApi fsa, Domain domain) {
		List<MIBLeaf> leafMibNodes = PolicyUtils.getLeafMibNodes(fsa, sourceOids);
		List<SnmpVar> sourceValues = PolicyUtils.getEffectiveLeafValues(fsa, domain, leafMibNodes);

		// The report gets the source leaves with their effective values, plus exactly one target
		// value, the strongest mode.
		SnmpVar strongestMode = getStrongestMode(defaultMode, levels, sourceValues);
		return new PolicyValues(
				AbstractMigrationRule.createPoliciesForLeafNodes(leafMibNodes, sourceValues),
				Collections.singletonList(strongestMode), null);
	}
}
