/*
 * Builds a footer bar as a two-row grid bag: a full-width line in the border colour on row 0, and
 * below it the content panel, which takes all the spare space. Callers add their components to
 * getContentPanel(), and both panels are transparent so the window background shows through.
 */
package com.telteno.common.awt;

import com.telteno.common.style.Style;

/**
 * Bar at the bottom of a window, e.g. for the status bar or the command buttons: a border line
 * above a transparent content panel laid out by {@link FGridBagLayout}.
 */
public class Footer extends FPanel {

    private final FPanel contentPanel = new FPanel(new FGridBagLayout());

    public Footer() {
        super(new FGridBagLayout());
        setOpaque(false);
        contentPanel.setOpaque(false);
        add(UiUtils.createLine(Style.BORDER_COLOR), FGridBagLayout.getSharedConstraints(
                0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL,
                0, 0, 0, 0));
        add(contentPanel, FGridBagLayout.getSharedConstraints(
                0, 1, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH,
                0, 0, 0, 0));
    }

    public FPanel getContentPanel() {
        return contentPanel;
    }
}
