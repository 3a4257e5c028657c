/*
 * Base for the service wizard's pages: Finish availability is asked of the owning ServiceWizard,
 * and next always succeeds after setting its isNextChecked flag, so finish keeps advancing past
 * such pages.
 */
package com.telteno.fsavns.service.wizard;

import com.telteno.common.awt.WizardPage;

import java.awt.LayoutManager;

class ServiceWizardPage extends WizardPage {

  public ServiceWizardPage(final LayoutManager layoutManager, final String title) {
    super(layoutManager, null, title);
  }

  @Override
  public boolean isFinishEnabled() {
    return ((ServiceWizard)getWizard().getWindow()).isFinishEnabled();
  }

  @Override
  public boolean next() {
    ((ServiceWizard)getWizard().getWindow()).isNextChecked = true;
    return true;
  }

}
