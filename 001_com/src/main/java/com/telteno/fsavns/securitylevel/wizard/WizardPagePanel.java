/*
 * Base panel for the wizard pages: a help label across the top and a control panel beneath it that
 * takes all spare space.
 */
package com.telteno.fsavns.securitylevel.wizard;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.MultiLineLabel;

class WizardPagePanel extends FPanel
{
	final FPanel controlPanel = new FPanel();
	final MultiLineLabel helpLabel = new MultiLineLabel(0.35, 0.5);

	WizardPagePanel()
	{
		super(new FGridBagLayout());
		add(helpLabel, FGridBagLayout.getSharedConstraints(1, 0, 2, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_BOTH, 0, 20, 0, 0));
		add(controlPanel, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 20, 20, 0, 0));
		// The control panel gets its own grid layout here, before any subclass constructor body
		// runs, so subclasses can add to it with grid constraints.
		controlPanel.setLayout(new FGridBagLayout());
	}
}
