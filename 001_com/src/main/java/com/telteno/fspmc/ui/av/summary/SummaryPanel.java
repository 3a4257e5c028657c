/*
 * Builds a grid-bag panel from a domain or host summary element, creating one SummarySection for
 * each "summary-section" child and stacking them vertically with a separator row between
 * neighbours. The element's node name tells every section whether it belongs to a domain summary.
 * update and dispose pass the call on to the sections in creation order.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.CustomGuiModeView;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Panel holding the summary sections of the AV Summary view.
 */
@SuppressWarnings("serial")
final class SummaryPanel extends FPanel {
	private final List<SummarySection> sections = new ArrayList<>(4);
	
	/**
	 * Constructor.
	 * @param fspmc FSPMC instance.
	 */
	SummaryPanel(final FspmcApi fspmc, final CustomGuiMode ui, final CustomGuiModeView view,
			final Element domainOrHostSummaryElement) {
		super(new FGridBagLayout());
		setOpaque(false);
		final boolean domainSummary = "domain-summary".equals(domainOrHostSummaryElement.getNodeName());
		int yPos = 0;
		for (final Element sectionElement : DomFacade.getChildrenByName(domainOrHostSummaryElement, "summary-section")) {
			final SummarySection section = new SummarySection(fspmc, ui, view, sectionElement, domainSummary);
			// The row counter starts at 0, so no separator comes before the first section, and
			// each later section is preceded by one separator that uses up a row.
			if (yPos > 0) {
				AVSummaryRow.addSeparator(this, yPos++);
			}
			// insertInto returns the next free row. For example, a section that fills rows 2 to 5
			// returns 6.
			yPos = section.insertInto(this, yPos);
			sections.add(section);
		}
	}
	
	/**
	 * Update the panel.
	 */
	void update() {
		for (final SummarySection section : sections) {
			section.update();
		}
	}

	/**
	 * Dispose the panel.
	 */
	void dispose() {
		for (final SummarySection section : sections) {
			section.dispose();
		}
	}
}
