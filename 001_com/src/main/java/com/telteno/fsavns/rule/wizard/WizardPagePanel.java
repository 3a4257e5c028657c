/*
 * A wizard page panel on a grid bag layout: a multi-line help label sits in the top row and a
 * control panel below it. The control panel gets its own grid bag layout, so page controls are
 * added to it.
 */
package com.telteno.fsavns.rule.wizard;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.MultiLineLabel;

class WizardPagePanel extends FPanel
{
	final FPanel controlPanel = new FPanel();
	final MultiLineLabel helpLabel = new MultiLineLabel(0.35D, 0.5D);

	WizardPagePanel()
	{
		super(new FGridBagLayout());

		add(helpLabel,
				FGridBagLayout.getSharedConstraints(1, 0, 2, 1, 1.0D, 0.0D, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_BOTH, 0, 20, 0, 0));

		// The control panel has a non-zero second weight and the help label has zero, so extra
		// height goes to the controls.
		add(controlPanel,
				FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0D, 1.0D, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 20, 20, 0, 0));

		controlPanel.setLayout(new FGridBagLayout());
	}
}
