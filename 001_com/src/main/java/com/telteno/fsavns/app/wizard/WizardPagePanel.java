/*
 * Base panel for wizard pages: a grid-bag layout with a help label in the top row and a control
 * panel below it. Subclasses add their controls to controlPanel, and the owning page sets the help
 * label's text.
 */
package com.telteno.fsavns.app.wizard;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.MultiLineLabel;

class WizardPagePanel extends FPanel {
	final FPanel controlPanel = new FPanel();
	final MultiLineLabel helpLabel = new MultiLineLabel(0.35, 0.5);

	WizardPagePanel() {
		super(new FGridBagLayout());
		add(
			helpLabel,
			FGridBagLayout.getSharedConstraints(
				1,
				0,
				2,
				1,
				1.0,
				0.0,
				FGridBagConstraints.Anchor.GB_NORTH,
				FGridBagConstraints.Fill.GB_BOTH,
				0,
				20,
				0,
				0));
		add(
			controlPanel,
			FGridBagLayout.getSharedConstraints(
				1,
				1,
				1,
				1,
				1.0,
				1.0,
				FGridBagConstraints.Anchor.GB_CENTER,
				FGridBagConstraints.Fill.GB_BOTH,
				10,
				20,
				0,
				0));
		// controlPanel gets a grid-bag layout so that subclasses can add their controls with
		// grid-bag constraints.
		controlPanel.setLayout(new FGridBagLayout());
	}
}
