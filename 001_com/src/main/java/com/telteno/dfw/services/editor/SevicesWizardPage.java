/*
 * Base page for the services wizard: Finish state comes from the owning ServicesWizard, and next()
 * sets its isNextChecked flag and accepts.
 */
package com.telteno.dfw.services.editor;

import com.telteno.shaded.common.awt.WizardPage;

class SevicesWizardPage extends WizardPage {

  public SevicesWizardPage(String title) {
    super(title);
  }

  public boolean isFinishEnabled() {

      return ((ServicesWizard)getWizard().getWindow()).isFinishEnabled();
  }

  public boolean next() {
    ((ServicesWizard)getWizard().getWindow()).isNextChecked = true;
    return true;
  }
}
