/*
 * Builds a single row of three text links, the first two with lock icons, separated by thin
 * vertical separators, on a transparent grid-bag panel. The links and separators are kept in
 * package-private final fields so code in the same package can reach them after construction. The
 * panel itself attaches no behaviour to any of them.
 */
package com.telteno.fspmc.ui.av.settings;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FSeparator;
import com.telteno.common.awt.Link;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;

/**
 * The fields are assigned in the constructor in the left-to-right order of the row, and each
 * separator sits between the two links it is named after.
 */
final class PageLinksPanel extends FPanel {
    final Link allowHostChangesLink;
    final FSeparator allowDisallowLinkSeparator;
    final Link disallowHostChangesLink;
    final FSeparator disallowClearAllLinkSeparator;
    final Link clearAllLink;

    PageLinksPanel() {
	super(new FGridBagLayout());

	allowHostChangesLink = new Link(ResourceUtils.getResourceString("allowHostChanges"));
	allowHostChangesLink.setToolTipText(ResourceUtils.getResourceString("allowHostChanges.tooltip"));
	allowHostChangesLink.setFont(Style.getPageLinksFont());
	allowHostChangesLink.setIcon(Style.getCommonIcon("lock-open-blue", 16));
	// Both separators take their height from the allow link's preferred size, read after its font
	// and icon are set, so each separator is as tall as that link.
	allowDisallowLinkSeparator = new FSeparator(false, Style.PAGE_LINKS_SEPARATOR_COLOR, 1, allowHostChangesLink.getPreferredSize().height);
	disallowHostChangesLink = new Link(ResourceUtils.getResourceString("disallowHostChanges"));
	disallowHostChangesLink.setToolTipText(ResourceUtils.getResourceString("disallowHostChanges.tooltip"));
	disallowHostChangesLink.setFont(Style.getPageLinksFont());
	disallowHostChangesLink.setIcon(Style.getCommonIcon("lock-closed-blue", 16));
	disallowClearAllLinkSeparator = new FSeparator(false, Style.PAGE_LINKS_SEPARATOR_COLOR, 1, allowHostChangesLink.getPreferredSize().height);
	clearAllLink = new Link(ResourceUtils.getResourceString("clearAll"));
	clearAllLink.setToolTipText(ResourceUtils.getResourceString("clearAll.tooltip"));
	// Unlike the other two links, the clear-all link gets no icon.
	clearAllLink.setFont(Style.getPageLinksFont());

	// The panel is not opaque, so the parent's background shows between the links.
	setOpaque(false);
	// Columns 0 to 4 of row 0 hold link, separator, link, separator, link. Every cell uses the
	// same constraints apart from its column, with zero weights and no fill, so each component
	// keeps its preferred size instead of stretching.
	add(allowHostChangesLink,
	    FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
		0.0, 0.0,
		FGridBagConstraints.Anchor.GB_CENTER,
		FGridBagConstraints.Fill.GB_NONE,
		0, 0, 0, 5));
	add(allowDisallowLinkSeparator,
	    FGridBagLayout.getSharedConstraints(1, 0, 1, 1,
		0.0, 0.0,
		FGridBagConstraints.Anchor.GB_CENTER,
		FGridBagConstraints.Fill.GB_NONE,
		0, 0, 0, 5));
	add(disallowHostChangesLink,
	    FGridBagLayout.getSharedConstraints(2, 0, 1, 1,
		0.0, 0.0,
		FGridBagConstraints.Anchor.GB_CENTER,
		FGridBagConstraints.Fill.GB_NONE,
		0, 0, 0, 5));
	add(disallowClearAllLinkSeparator,
	    FGridBagLayout.getSharedConstraints(3, 0, 1, 1,
		0.0, 0.0,
		FGridBagConstraints.Anchor.GB_CENTER,
		FGridBagConstraints.Fill.GB_NONE,
		0, 0, 0, 5));
	add(clearAllLink,
	    FGridBagLayout.getSharedConstraints(4, 0, 1, 1,
		0.0, 0.0,
		FGridBagConstraints.Anchor.GB_CENTER,
		FGridBagConstraints.Fill.GB_NONE,
		0, 0, 0, 5));
    }
}
