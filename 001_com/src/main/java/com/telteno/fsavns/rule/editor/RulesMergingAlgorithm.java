package com.telteno.fsavns.rule.editor;

import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ObjectUtils;

import java.util.Comparator;
import java.util.List;

/**
 * Merges inherited and overridden rules.
 */
final class RulesMergingAlgorithm {
    /**
     * A result of 0 means both rows have the same index values.
     */
    private final Comparator<Row> indexValuesComparator;

    RulesMergingAlgorithm(Comparator<Row> indexValuesComparator) {
        this.indexValuesComparator = indexValuesComparator;
    }

    /**
     * Merges given rule lists
     *
     * @param inheritedRules list of rules fetched from group policy
     * @param overriddenRules list of rules which will be merged into the inherited rules
     * @param isRootDomain true if inherited rules are from root domain
     * @param resultRules after this method is finished, this list will contain final merge result.
     */
    void mergeRules(RITable riTable, List<Row> inheritedRules, List<Row> overriddenRules,
            boolean isRootDomain, List<Row> resultRules, List<Boolean> ruleInheritance) {
        AssertUtils.checkParamIsNotNull(inheritedRules);
        AssertUtils.checkParamIsNotNull(overriddenRules);

        // resultRules and ruleInheritance are parallel lists. Every add or remove must touch the
        // same index in both.
        for (Row inheritedRow : inheritedRules) {
            resultRules.add(inheritedRow);
            // Rows from the root domain count as not inherited.
            ruleInheritance.add(Boolean.valueOf(! isRootDomain));
            
            // On the root domain, the rule's priority field is stored as the "def" property
            // so that predefined rules can be recognized later.
            if (isRootDomain) {
                inheritedRow.setProperty("def", inheritedRow.fieldAt(1));
            }
        }

        // Matching rows are removed before each insert, so an overridden rule replaces its
        // inherited twin instead of duplicating it. Overridden rows inserted earlier can also be
        // removed this way.
        for (Row overriddenRow : overriddenRules) {
            removeSameRowsDefinedInMib(overriddenRow, resultRules, ruleInheritance);
            insertRow(overriddenRow, resultRules, ruleInheritance, riTable);
        }
    }

    private void removeSameRowsDefinedInMib(Row overriddenRow, List<Row> resultRows, List<Boolean> rowInheritance) {
        // Walking backwards keeps remove(i) from shifting rows that have not been visited yet.
        int i = resultRows.size();
        while (--i >= 0) {
            Row resultRow = resultRows.get(i);
            if (sameRowDefinedInMib(resultRow, overriddenRow)) {
                resultRows.remove(i);
                rowInheritance.remove(i);
            }
        }
    }

    private boolean sameRowDefinedInMib(Row addedRow, Row overriddenRow) {
        // Rows match on equal field 0 plus either an equal non-null "def" property or both rows
        // being UDRs.
        return ObjectUtils.equal(addedRow.fieldAt(0), overriddenRow.fieldAt(0))
            && (equalDefProperty(addedRow, overriddenRow)
                || isUdr(overriddenRow) && isUdr(addedRow));
    }
    
    private boolean equalDefProperty(Row row1, Row row2) {
        SnmpVar defProperty = getPredefinedPriority(row1);
        // A missing "def" on row1 never matches, even if row2 also lacks one.
        return defProperty != null && defProperty.equals(getPredefinedPriority(row2));
    }
    
    private SnmpVar getPredefinedPriority(Row row) {
        return (SnmpVar)row.getProperty("def");
    }

    private boolean isUdr(Row row) {
        return ObjectUtils.equal(row.fieldAt(3).getValue(), "4");
    }

    private void insertRow(Row overriddenRow, List<Row> resultRows, List<Boolean> rowInheritance, RITable riTable) {
        // The row goes in before the first row that compares equal or greater. If no row does, or
        // the list is empty, it is appended. This keeps a list sorted by the comparator sorted.
        for (int i = 0; i < resultRows.size(); i++) {
            int comparisonResult = indexValuesComparator.compare(overriddenRow, resultRows.get(i));
            if (comparisonResult == 0) {
                // On equal index values, a copy made by riTable is inserted ahead of the existing
                // row rather than the row itself.
                Row correctedRow = riTable.createCopyOf(overriddenRow);
                resultRows.add(i, correctedRow);
                rowInheritance.add(i, Boolean.FALSE);
                return;
            }
            else if (comparisonResult < 0) {
                resultRows.add(i, overriddenRow);
                rowInheritance.add(i, Boolean.FALSE);
                return;
            }
        }
        resultRows.add(overriddenRow);
        rowInheritance.add(Boolean.FALSE);
    }
}
