/*
 * Corrects rule rows against a list of default rules by normalizing priorities in field 1 and
 * repairing the "def" property. sweep first rewrites each priority that has no '=' and ends in '0'
 * so that it falls between itself and the next rule's priority. It then measures the longest
 * priority across the defaults and the rewritten rules. Each rule whose priority is not '?', '!'
 * or marked with '=' has its def pointed at the first matching default's priority or dropped, and
 * its priority is zero-padded to that length with '=' appended. Finally, a later rule that repeats
 * an earlier rule's security level and def loses its def.
 */
package com.telteno.fsavns.rule.editor;

import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.ObjectUtils;
import com.telteno.fsavns.rule.FloatAsString;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class RuleSweeperImpl implements RuleSweeper {

    /**
     * These are the field positions compared by matchRules; field 0 is also read as the security
     * level, and field 1, the priority, is left out.
     */
    private static final int[] RULE_MATCHING_FIELDS = {0, 3, 4, 5};

    /**
     * Serves both as the candidates for def matching and as a source of priority lengths; list
     * order matters because the first match wins.
     */
    private final List<Row> defaultRules;

    RuleSweeperImpl(List<Row> defaultRules) {
        this.defaultRules = defaultRules;
    }

    public List<Row> sweep(List<Row> rules) {
        // Trailing zeros are handled first so that the maximum length below is measured on the
        // rewritten priorities.
        rules = fixTrailingZeros(rules);

        final List<Row> fixedRules = new ArrayList<Row>();
        final int maxRuleLength = calcMaxRuleLength(rules);

        for (Row rule : rules) {
            // Rules whose priority is '?', '!' or contains '=' are added unchanged, def included.
            if (!isFixedRule(rule)) {
                rule = fixPriorityIfNeeded(fixDefPropertyIfNeeded(rule), maxRuleLength);
            }
            fixedRules.add(rule);
        }

        // Runs on the finished list, so the earliest rule in output order keeps its def.
        removeDuplicateDefs(fixedRules);

        return fixedRules;
    }

    /**
     * Replaces priorities of unfixed rules ending in '0' with a value between
     * the rule's priority and the next rule's priority.
     */
    private List<Row> fixTrailingZeros(List<Row> rules) {
        final List<Row> fixedRules = new ArrayList<Row>();

        for (int i = 0; i < rules.size(); i++) {
            final Row rule = rules.get(i);
            final Row nextRule = i < rules.size() - 1 ? rules.get(i + 1) : null;
            fixedRules.add(getRidOfTrailingZeros(rule, nextRule));
        }

        return fixedRules;
    }

    private Row getRidOfTrailingZeros(Row rule, Row nextRule) {
        final String priority = getRulePriority(rule);

        // Only a priority with no '=' that ends in '0' is rewritten, using FloatAsString.between
        // with the next row's original priority, or null for the last row. An '=' at the end of
        // the result is stripped so the padding step still treats the rule as unfixed.
        if (!priority.contains("=") && priority.endsWith("0")) {
            final String nextRulePriority = nextRule != null ? getRulePriority(nextRule) : null;
            String newPriority = FloatAsString.between(priority, nextRulePriority);
            if (newPriority.endsWith("=")) {
                newPriority = newPriority.substring(0, newPriority.length() - 1);
            }

            rule = setPriority(rule, newPriority);
        }

        return rule;
    }

    /**
     * Returns the longest priority string across the default rules and the given rules, counting
     * any '=' already present.
     */
    private int calcMaxRuleLength(List<Row> overriddenRules) {
        int maxLength = 0;
        for (Row rule : defaultRules) {
            final int length = getRulePriority(rule).length();
            if (length > maxLength) {
                maxLength = length;
            }
        }
        for (Row rule : overriddenRules) {
            final int length = getRulePriority(rule).length();
            if (length > maxLength) {
                maxLength = length;
            }
        }
        return maxLength;
    }

    private boolean isFixedRule(Row rule) {
        final String priority = rule.fieldAt(1).getValue();
        return isInfinity(priority) || priority.indexOf('=') != -1;
    }

    private boolean isInfinity(String priority) {
        return priority.equals("?") || priority.equals("!");
    }

    private Row fixDefPropertyIfNeeded(Row rule) {
        // Only the presence of a def matters here; its old value is never compared.
        SnmpVar defProperty = (SnmpVar) rule.getProperty("def");
        if (defProperty != null) { 
            final Row matchedRule = findMatchingRule(rule);
            if (matchedRule != null) {
                // The def becomes the matched default rule's priority field object, and the row is
                // changed in place.
                rule.setProperty("def", matchedRule.fieldAt(1));
            } else {
                rule.removeProperty("def");
            }
        }
        return rule;
    }

    private Row findMatchingRule(Row rule) {
        for (Row defRule : defaultRules) {
            if (matchRules(defRule, rule)) {
                return defRule;
            }
        }
        return null;
    }

    /**
     * Two rules match when every field listed in RULE_MATCHING_FIELDS is equal by
     * ObjectUtils.equal; the first difference ends the check.
     */
    private boolean matchRules(Row rule1, Row rule2) {
        for (int fieldIndex : RULE_MATCHING_FIELDS) {
            if (!ObjectUtils.equal(rule1.fieldAt(fieldIndex), rule2.fieldAt(fieldIndex))) {
                return false;
            }
        }

        return true;
    }

    private Row fixPriorityIfNeeded(Row rule, int normalizedLength) {
        final String priority = getRulePriority(rule);
        // Only priorities still without '=' are padded; with a maximum length of 4, "12" becomes
        // "1200=".
        if (priority.indexOf('=') == -1) {
            return setPriority(rule, normalizePriority(priority, normalizedLength));
        }
        return rule;
    }

    /**
     * Builds a new Row from copied fields and the original properties, with field 1 replaced by a
     * display string; the given row's fields are left as they were.
     */
    private Row setPriority(Row rule, String newPriority) {
        final SnmpVar[] fields = new SnmpVar[rule.size()];
        rule.copyFields(fields);
        fields[1] = new SnmpDisplayString(newPriority);
        return new Row(fields, rule.getProperties());
    }

    private String normalizePriority(String priority, int normalizedLength) {
        final StringBuilder builder = new StringBuilder(priority);
        // The loop starts at the current length, so a priority already at or past normalizedLength
        // gets no zeros, only the '='.
        for (int i = builder.length(); i < normalizedLength; i++) {
            builder.append('0');
        }
        builder.append('=');
        return builder.toString();
    }

    private String getRulePriority(Row rule) {
        return rule.fieldAt(1).getValue();
    }

    /**
     * Keeps the def of the first rule for each pair of security level and def, and removes it from
     * later duplicates; this relies on SnmpVar equals and hashCode through SecurityLevelAndDef.
     */
    private void removeDuplicateDefs(List<Row> rules) {
        final Set<SecurityLevelAndDef> defProperties = new HashSet<SecurityLevelAndDef>();

        for (Row rule : rules) {
            SnmpVar defProperty = (SnmpVar) rule.getProperty("def");
            if (defProperty != null) {
                SnmpVar securityLevel = rule.fieldAt(0);
                SecurityLevelAndDef securityLevelAndDef = new SecurityLevelAndDef(securityLevel, defProperty);
                if (!defProperties.contains(securityLevelAndDef)) {
                    defProperties.add(securityLevelAndDef);
                } else {
                    rule.removeProperty("def");
                }
            }
        }
    }

    /**
     * Hash-set key that pairs a security level with a def value; both equals and hashCode accept
     * nulls in either field.
     */
    private static final class SecurityLevelAndDef {
        private final SnmpVar securityLevel;
        private final SnmpVar def;

        SecurityLevelAndDef(SnmpVar securityLevel, SnmpVar def) {
            this.securityLevel = securityLevel;
            this.def = def;
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (securityLevel != null ? securityLevel.hashCode() : 0);
            result = 31 * result + (def != null ? def.hashCode() : 0);
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj instanceof SecurityLevelAndDef) {
                SecurityLevelAndDef that = (SecurityLevelAndDef) obj;
                return ObjectUtils.equal(securityLevel, that.securityLevel) &&
                        ObjectUtils.equal(def, that.def);
            } else {
                return false;
            }
        }
    }
}
