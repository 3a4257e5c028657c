/*
 * Pairs a link with a function call that decides whether it is shown; update and dispose go
 * straight to the link, while visibility changes only when updateVisibility is called.
 */
package com.telteno.fspmc.ui.av;

import com.telteno.common.lang.AssertUtils;
import com.telteno.fspmc.ui.av.summary.FunctionCall;

public final class ConditionalLink implements GuiModeItem {

    private final GuiModeLink link;

    private final FunctionCall functionCall;

    public ConditionalLink(GuiModeLink aLink, FunctionCall aFunctionCall) {
        AssertUtils.checkParamIsNotNull(aLink);
        AssertUtils.checkParamIsNotNull(aFunctionCall);

        this.link = aLink;
        this.functionCall = aFunctionCall;
    }

    public GuiModeLink getLink() {
        return link;
    }

    public void updateVisibility() {
        // Re-evaluates the call on every invocation.
        link.setVisible(functionCall.getBooleanValue());
    }

    @Override
    public void update() {
        link.update();
    }

    @Override
    public void dispose() {
        link.dispose();
    }
}
