package com.telteno.shaded.common.awt;

import java.awt.Window;

/**
 * The wizard interface. A wizard can have a number of pages and it can be either a dialog or a frame.
 * WizardPages implement the functionality of a page of the wizard: they can have an icon, a number of
 * buttons, default action, an update method for user feedback, help method to show help to the user and
 * the SummaryInitormation getter to show a summary of all the information retrieved from the user.
 *
 * <P>In order to create a wizard you need to:<BR>
 *	<OL>
 *		<LI>Implement/Extend WizardPage</LI>
 *		<LI>Create one instance of each page implementation</LI>
 *		<LI>Add pages to the wizard</LI>
 *		<LI>Link pages to eachother using setNextPageName() and setPrevPageName()</LI>
 *		<LI>Define the first page of the wizard by getCurrentPage()</LI>
 *		<LI>Call start if needed to show the first page and initiate</LI>
 *	</OL>
 *
 * <P>As wizard might need some initialization, a decorator could be used to ensure that all the
 * needed parameters are set before the user sees the wizard. The decorator should call start
 * after all parameters needed have been set.
 *
 * <P>Results can be retrieved as needed, eg:<BR>
 *		((WizardPage)wizard.getWizardPage("name")).getResult()
 *
 *
 * @see com.telteno.shaded.common.awt.WizardDialog
 * @see com.telteno.shaded.common.awt.WizardPage
 */
public interface Wizard {
	/**
	 * Returns the instance of the window implementing this wizard.
	 *
	 * @return the wizard
	 */
	Window getWindow();

	/**
	 * Adds a page to the wizard.
	 *
	 * @param page the wizard page
	 * @param name page's name used to link pages together
	 * @see #setPrevPageName
	 * @see #setNextPageName
	 * @see #getWizardPage
	 */
	void addPage(WizardPage page, String name);

	/**
	 * Removes the wizard page.
	 *
	 * @param page the wizard page to remove
	 */
	void removePage(WizardPage page);

	/**
	 * Returns the current wizard page associated with the wizard.
	 *
	 * @return the current page or null if the current page is not defined
	 */
	WizardPage getCurrentPage();

	/**
	 * Returns the wizard page identified by the name.
	 *
	 * @param name identifying the page
	 * @return page or null if not found
	 * @see #addPage
	 */
	WizardPage getWizardPage(String name);

	/**
	 * Checks if there are no more pages to show.
	 *
	 * @return true if there are no next pages
	 * @see #getFirstPage
	 * @see #next
	 */
	boolean isLastPage();

	/**
	 * Returns the first wizard page.
	 *
	 * @return first page
	 * @see #isLastPage
	 * @see #back
	 */
	WizardPage getFirstPage();

	/**
	 * Sets the next page's name associated with a given page. Note, that on pressing NEXT action can
	 * be different depending on the results from the wizard page. If this is the case:
	 * a) don't call setNextPageName()
	 * b) implement next() -method (remember to implement back() and isLastPage() as well).
	 *
	 * @param pageName identifying the page that has this next page
	 * @param nextPageName identifying the next page
	 */
	void setNextPageName(String pageName, String nextPageName);

	/**
	 * Sets the previous page's name associated with a given page. Note, that on pressing BACK action can
	 * be different depending on the results from the wizard page. If this is the case:
	 * a) don't call setPrevPageName()
	 * b) implement back() -method (remember to implement next() and isLastPage() as well).
	 *
	 * @param pageName identifying the page that has this previous page
	 * @param prevPageName identifying the prev page
	 */
	void setPrevPageName(String pageName, String prevPageName);

	/**
	 * Sets the default focus of the active wizard page.
	 *
	 * @see #start
	 */
	void setDefaultFocus();

	/**
	 * Hides the current page and shows the next page.
	 *
	 * @return true if hidden the current page and showed the next one successfully
	 */
	boolean next();

	/**
	 * Hides the current page and shows the previous page if there is such.
	 *
	 * @return true if hidden the current page and showed the previous one successfully
	 */
	boolean back();

	/**
	 * Tells the wizard to cancel all activities and dispose itself. Can be called from child
	 * wizard pages.
	 */
	void cancel();

	/**
	 * Starts the wizard, i.e., initiates by setting default focus and showing the first
	 * page.
	 *
	 * @see #setDefaultFocus
	 */
	void start();

	/**
	 * Finishes the wizard and disposes the dialog.
	 */
	void finish();

	/**
	 * Tells whether the wizard is finished or not by pressing "Finish".
	 *
	 * @return true if the wizard is finished
	 */
	boolean isFinished();

	/**
	 * Calls the current page's default action.
	 *
	 * @see com.telteno.shaded.common.awt.WizardPage#doDefaultAction
	 */
	void defaultAction();

	/**
	 * Updates the wizard's state according to the current page or some other wizard page's state.
	 * Method needed when several pages are dependent on eachother, forcing the system the recalculate
	 * the wizard state.
	 */
	void updateState();

	/**
	 * Returns the summary of the results.
	 *
	 * @return summary information.
	 */
	String getSummaryInformation();

	/**
	 * Clears all contents of the wizard.
	 */
	void clear();
}
