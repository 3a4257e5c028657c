/*
 * Hands the toggle column renderer the localized "enabledRule" and "disabledRule" strings, in that
 * order, as its two constructor arguments.
 */
package com.telteno.fsavns.rule.editor;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.editors.ToggleColumnCellRenderer;

final class EnabledFieldTableCellRenderer extends ToggleColumnCellRenderer {
    EnabledFieldTableCellRenderer() {
        super(ResourceUtils.getResourceString("enabledRule"), ResourceUtils.getResourceString("disabledRule"));
    }
}
