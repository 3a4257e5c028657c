package com.telteno.dfw.rules;

import com.telteno.vpn.conn.ConnectionsTableConstants;

/**
 * Rules MIB table constants used by rules objects and editor.
 */
public interface RulesTableConstants extends ConnectionsTableConstants {

    String RulesTableOID = "1.3.6.1.4.1.2213.35.1.10";
    String RuleTemplatesTableOID = "1.3.6.1.4.1.2213.17.1.10.1";

    int rulePriorityInd = 0;
    int ruleTypeInd = 1;
    int ruleLocalIdentityInd = 2;
    int ruleServicesInd = 3;
    int ruleRemoteIdentityInd = 4;

    /**
     * Values of a row's type field (field 9) that mark it as an allow or deny rule.
     * RulesEditor.isRule tests for exactly these two.
     */
    int AllowRuleType = 2;
    int DenyRuleType = 3;

    // row field indices for the rules table columns
    int[] rulesColumnIndices = {
        0,
        9,
        2,
        28,
        6,
        27
    };

    // row field indices for the rule templates table columns
    int[] ruleTemplateColumnIndices = {
        0,
        9,
        2,
        28,
        6,
        27
    };
}
