package com.telteno.fspmc.ui.av;

import com.telteno.common.lang.AssertUtils;
import com.telteno.fspmc.ui.av.summary.FunctionCall;

import javax.swing.Icon;

/**
 * An icon that is visible or hidden based on a boolean function.
 */
public final class ConditionalIcon {

    private final Icon icon;

    private final FunctionCall functionCall;

    /**
     * Both arguments are required, so getIcon only has to handle the condition being false.
     */
    public ConditionalIcon(Icon icon, FunctionCall functionCall) {
        AssertUtils.checkParamIsNotNull(icon);
        AssertUtils.checkParamIsNotNull(functionCall);

        this.icon = icon;
        this.functionCall = functionCall;
    }

    /**
     * Returns the icon or <code>null</code> if no icon should be shown
     *
     * @return the icon or <code>null</code> if no icon should be shown
     */
    public Icon getIcon() {
        // The condition is evaluated on every call, so the result follows the current values, not
        // those at construction time.
        return functionCall.getBooleanValue() ? icon : null;
    }
}
