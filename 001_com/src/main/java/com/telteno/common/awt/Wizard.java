/*
 * Contract for a multi-page wizard. Pages are registered under names and linked to their next and
 * previous pages by name. The wizard is driven through start, next, back, cancel and finish, and
 * it exposes the current and first pages, a flag for the last page, a summary text and a window to
 * show it in.
 */
package com.telteno.common.awt;

import java.awt.Window;

public interface Wizard {

    public Window getWindow();

    public void addPage(WizardPage wizardPage, String pageName);

    public void removePage(WizardPage wizardPage);

    public WizardPage getCurrentPage();

    public WizardPage getWizardPage(String name);

    public boolean isLastPage();

    public WizardPage getFirstPage();

    // Sets the next page for the specified page
    public void setNextPageName(String page, String nextPage);

    // Sets the previous page for the specified page
    public void setPrevPageName(String page, String prevPage);

    public void setDefaultFocus();

    public boolean next();

    public boolean back();

    public void cancel();

    public void start();

    public void finish();
    public boolean isFinished();

    public void defaultAction();

    public void updateState();

    public String getSummaryInformation();

    public void clear();
}
