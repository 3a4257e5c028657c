/*
 * Common base for connection wizard pages. Finish state comes from the owning ConnectionWizard
 * window, next sets that window's isNextChecked, and a control title, once set, is merged into the
 * subtitle through the subTitle resource.
 */
package com.telteno.vpn.conn.wizards;

import com.telteno.shaded.common.awt.WizardPage;
import com.telteno.shaded.common.util.Resources;

class ConnectionWizardPage extends WizardPage {
	private String controlTitle = null;

	public ConnectionWizardPage(String title) {
		super(title);
	}

	public boolean isFinishEnabled() {
		return ((ConnectionWizard)getWizard().getWindow()).isFinishEnabled();
	}

	public boolean next() {
		((ConnectionWizard)getWizard().getWindow()).isNextChecked = true;
		return true;
	}

	public final String getSubTitle() {
		if (controlTitle == null) {
			return super.getSubTitle();
		}
		return Resources.get("subTitle", super.getSubTitle(), controlTitle);
	}

	final void setControlTitle(String controlTitle) {
		this.controlTitle = controlTitle;
	}
}
