/*
 * The localized strings are looked up once, when the class loads. The order of each column array
 * must match the case numbers in the table models' getValueAt, and its length sets their column
 * count.
 */
package com.telteno.dfw.rules.editor;

import com.telteno.shaded.common.util.Resources;

/**
 * Groups the UI string resources used by the rules editor table models.
 */
public final class RulesTableConsts {
    static final String[] templateColumns = {
        Resources.get("No"), Resources.get("Type"), Resources.get("Endpoint1"), Resources.get("Services"), Resources.get("Endpoint2"), Resources.get("Comment")
    };

    static final String[] rulesColumns = {
        Resources.get("Priority"), Resources.get("Type"), Resources.get("LocalID"), Resources.get("Services"), Resources.get("RemoteID"), Resources.get("Comment")
    };

    /**
     * Paired with "both" as the services value when parsing returns null.
     */
    static final String AllServicesString = Resources.get("AllServices");

    static final String AllowRuleType = Resources.get("AllowRuleType");
    static final String DenyRuleType = Resources.get("DenyRuleType");
}
