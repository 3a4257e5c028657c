/*
 * Gives each subclass view one page heading without links; updatePageHeading refreshes it from the
 * GUI manager, the view's path and its tab name, and getPageHeading exposes it for placement in a
 * layout.
 */
package com.telteno.fspmc.ui.av;

import com.telteno.fspmc.FspmcApi;

import org.w3c.dom.Element;

/**
 * Base class for views with a page heading (PageHeading).
 */
public abstract class SinglePageView extends CustomGuiModeView {

    private final PageHeading pageHeading = new PageHeading(null);

    protected SinglePageView(final FspmcApi fspmc, final CustomGuiMode ui, final Element tabNode) {
        super(fspmc, ui, tabNode);
    }

    public PageHeading getPageHeading() {
        return pageHeading;
    }

    @Override
    protected void updatePageHeading() {
        pageHeading.updateBreadcrumbs(fspmc.getGUIManager(), getPath(), getTabName());
    }
}
