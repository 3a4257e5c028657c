package com.telteno.common.awt;

import com.telteno.common.util.ResourceUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The wizard dialog. This is a modal dialog.
 * In order to create a wizard decorator you need to:
 *	<OL>
 *		<LI>Implement/Extend WizardPage</LI>
 *		<LI>Create one instance of each page implementation</LI>
 *		<LI>Add pages to the wizard</LI>
 *		<LI>Link pages to each other using setNextPageName() and setPrevPageName()</LI>
 *		<LI>Define the first page of the wizard by getCurrentPage()</LI>
 *		<LI>Call start when ready to show the first page and initiate (DON'T call show())</LI>
 *	</OL>
 *
 * <P>Results can be retrieved as needed, i.e.:<BR>
 *		((WizardPage)wizard.getWizardPage("name")).getResult()
 *
 * <P>Methods required:<BR>
 *		clear(), isFinished() and maybe getSummaryInformation().
 *
 * @see java.awt.Dialog
 * @see com.telteno.shaded.common.awt.WizardPage
 * @see com.telteno.shaded.common.awt.WizardDialogPanel
 */
public class WizardDialog extends FDialog implements Wizard, ActionListener, Closable {
	// ====================================================================
	// PUBLIC METHODS
	// ====================================================================

	/**
	 * Constructor for the WizardDialog class.
	 *
	 * @param parent the frame parent of this dialog
	 * @param title the dialog's title
	 * @see #start
	 */
	public WizardDialog(final Window parent, final String title) {
		this(parent, title, null, '\0');
	}

	/**
	 * Constructor for the WizardDialog class.
	 *
	 * @param parent the frame parent of this dialog
	 * @param title the dialog's title
	 * @param showHelp indicates if the wizard should have a button for showing help for
	 *				   the current page.
	 * @param showPath indicates if the wizard should be able to show which path a user has taken
	 * @see #start
	 */
	public WizardDialog(final Window parent, final String title, final boolean showHelp, final boolean showPath) {
		this(parent, title, null, '\0', showHelp, showPath);
	}

	public WizardDialog(final Window parent, final String title, final boolean showHelp) {
		this(parent, title, null, '\0', showHelp, false);
	}

	/**
	 * Constructor for the WizardDialog class.
	 *
	 * @param parent the frame parent of this dialog
	 * @param title the dialog's title
	 * @param finishLabel the localized label for the Finish button
	 * @param finishMnemonic the localized mnemonic letter of the Finish button
	 * @see #start
	 */
	public WizardDialog(final Window parent, final String title, final String finishLabel, final char finishMnemonic) {
		// The shorter constructors all end here, and this one does all of the setup.
		this(parent, title, finishLabel, finishMnemonic, false, false);
	}

	/**
	 * Constructor for the WizardDialog class.
	 *
	 * @param parent the frame parent of this dialog
	 * @param title the dialog's title
	 * @param finishLabel the localized label for the Finish button
	 * @param finishMnemonic the localized mnemonic letter of the Finish button
	 * @param showHelp indicates if the wizard should have a button for showing help for
	 *							 the current page.
	 * @param showPath indicate if the wizard should show which path a user has taken
	 * @see #start
	 */
	public WizardDialog(final Window parent, final String title, final String finishLabel, final char finishMnemonic, final boolean showHelp, final boolean showPath) {
		super("wizard", parent, title, true);

		// The panel gets this dialog as its wizard and reports its events back through
		// actionPerformed.
		wizardDialogPanel = new WizardDialogPanel(title, this, finishLabel, finishMnemonic, showHelp, showPath);
		wizardDialogPanel.addActionListener(this);

		// Default focus is set only once the window has opened, because before that its components
		// are not showing and cannot take focus.
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				setDefaultFocus();
			}
		});

		// This runs after super so that getTitle() returns the title passed in. A later title
		// change through event 2 does not rebuild the message.
		setupCancelMessage();

		getContentPane().add(wizardDialogPanel);
	}

	/**
	 * =========================
	 * METHODS USED INTERNALLY
	 * =========================
	 */

	/**
	 * Used internally to set the cancel message to be shown.
	 */
	protected void setupCancelMessage() {
		String s = getTitle();
		StringBuffer title = new StringBuffer(s != null ? s : "");

		int i = title.length();

		// Skip trailing characters that are not letters or digits
		while(--i >= 0 && !Character.isLetterOrDigit(title.charAt(i))) {
			;
		}

		cancelMessageTitle = ResourceUtils.getResourceString("confirmationMessageTitle");
		cancelMessage = ResourceUtils.getResourceString("confirmationMessage", title.substring(0, i + 1));
	}

	/**
	 * Handles the wizard events. Event ids can be:<BR>
	 *	0 (cancel): a window closing event is dispatched to this dialog<BR>
	 *	1 (finish): wizard is finished and disposed<BR>
	 *	2 (refresh): the dialog's title is set to the command string<BR>
	 *	3 (help): wizard shows the help page of the current wizard page<BR>
	 * @see com.telteno.shaded.common.awt.WizardDialogPanel
	 */
	public void actionPerformed(ActionEvent e) {
		// Events from any other source are ignored. The event id selects the action listed above.
		if(e.getSource()==wizardDialogPanel) {
			switch(e.getID()) {
				case WizardDialogPanel.CancelCommand:
					// Cancel is sent as WINDOW_CLOSING, so it goes through the window's closing
					// listeners, the same path as the window's close button, instead of disposing
					// directly.
					dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
					break;
				case WizardDialogPanel.FinishCommand:
					finish();
					break;
				case WizardDialogPanel.ChangeTitleCommand:
					setTitle(e.getActionCommand());
					break;
				case WizardDialogPanel.HelpCommand:
					help();
					break;
				default:
			}
		}
	}

	/**
	 * If there is no current page, no help is shown.
	 */
	private void help() {
		WizardPage currentPage = wizardDialogPanel.getCurrentPage();
		if(currentPage!=null) {
			currentPage.help();
		}
	}

	// ====================================================================
	// STANDARD WIZARD METHODS
	// ====================================================================

	/**
	 * Adds a page to the wizard.
	 *
	 * @param page the wizard page
	 * @param name page's name used to link pages together
	 * @see #start
	 * @see #getWizardPage
	 * @see #getCurrentPage
	 */
	public void addPage(WizardPage page, String name) {
		wizardDialogPanel.addPage(page, name);
	}

	/**
	 * Removes the wizard page.
	 *
	 * @param page the wizard page to remove
	 */
	public void removePage(WizardPage page) {
		wizardDialogPanel.removePage(page);
	}

	/**
	 * Sets the next page's name associated with a given page. Note, that on pressing NEXT action can
	 * be different depending on the results from the wizard page. If this is the case:
	 * a) don't call setNextPageName()
	 * b) implement next() -method (remember to implement back() and isLastPage() as well).
	 *
	 * @param pageName identifying the page that has this next page
	 * @param nextPageName identifying the next page
	 * @see #back
	 * @see #setPrevPageName
	 * @see #isLastPage
	 */
	public void setNextPageName(String pageName, String nextPageName) {
		wizardDialogPanel.setNextPageName(pageName, nextPageName);
	}

	/**
	 * Sets the previous page's name associated with a given page. Note, that on pressing BACK action can
	 * be different depending on the results from the wizard page. If this is the case:
	 * a) don't call setPrevPageName()
	 * b) implement back() -method (remember to implement next() and isLastPage() as well).
	 *
	 * @param pageName identifying the page that has this previous page
	 * @param prevPageName identifying the previous page
	 * @see #next
	 * @see #setNextPageName
	 */
	public void setPrevPageName(String pageName, String prevPageName) {
		wizardDialogPanel.setPrevPageName(pageName, prevPageName);
	}

	/**
	 * Returns the current wizard page associated with the wizard.
	 *
	 * @return the current page or null if the current page is not defined
	 * @see #start
	 */
	public WizardPage getCurrentPage() {
		return wizardDialogPanel.getCurrentPage();
	}

	/**
	 * Returns the first wizard page.
	 *
	 * @return first page
	 * @see #isLastPage
	 * @see #back
	 */
	public WizardPage getFirstPage() {
		return wizardDialogPanel.getFirstPage();
	}

	/**
	 * Checks if there are no more pages to show.
	 *
	 * @return true if there are no next pages
	 * @see #getFirstPage
	 * @see #next
	 */
	public boolean isLastPage() {
		return wizardDialogPanel.isLastPage();
	}

	/**
	 * Returns the wizard page identified by the name.
	 *
	 * @param name identifying the page
	 * @return page or null if not found
	 * @see #addPage
	 */
	public WizardPage getWizardPage(String name) {
		return wizardDialogPanel.getWizardPage(name);
	}

	/**
	 * Starts the wizard, i.e., starts the wizard panel, packs and shows the dialog.
	 */
	public void start() {
		// The panel starts before pack so that pack sizes the dialog for the first page. show
		// comes last because the dialog is modal and show does not return until the dialog is
		// closed.
		wizardDialogPanel.start();

		pack();

		show();
	}

	/**
	 * Shows the dialog. Final so subclasses cannot override it; use start() instead of show().
	 */
	public final void show() {
		// Final so subclasses cannot change how the dialog is shown. Callers use start(), which
		// prepares the panel first.
		super.show();
	}

	/**
	 * Tells wheter the wizard is finished or not by pressing "Finish".
	 *
	 * @return true if the wizard is finished
	 */
	public boolean isFinished() {
		return wizardDialogPanel.finished;
	}

	protected void setFinished(boolean finished) {
		wizardDialogPanel.finished = finished;
	}

	/**
	 * Sets the default focus of the active wizard page.
	 */
	public void setDefaultFocus() {
		wizardDialogPanel.setDefaultFocus();
	}

	// ====================================================================
	// NAVIGATION METHODS
	// ====================================================================

	/**
	 * Hides the current page and shows the next page.
	 *
	 * @return true if hidden the current page and showed the next one successfully
	 * @see #back
	 */
	public final boolean next() {
		return wizardDialogPanel.next();
	}

	/**
	 * Hides the current page and shows the previous page if there is such.
	 *
	 * @return true if hidden the current page and showed the previous one successfully
	 * @see #next
	 */
	public final boolean back() {
		return wizardDialogPanel.back();
	}

	/**
	 * Calls the current page's default action.
	 *
	 * @see com.telteno.shaded.common.awt.WizardPage#doDefaultAction
	 */
	public final void defaultAction() {
		wizardDialogPanel.defaultAction();
	}

	/**
	 * Updates the wizard's state according to the current page or some other wizard page's state.
	 * Method needed when several pages are dependent on each other, forcing the system the recalculate
	 * the wizard state.
	 */
	public final void updateState() {
		wizardDialogPanel.updateState();
	}

	/**
	 * Cancels this wizard dialog.
	 */
	public void cancel() {
		// Cancel and finish differ only in the flag left on the panel. Neither one asks canClose
		// before disposing.
		wizardDialogPanel.finished = false;

		dispose();
	}

	// ====================================================================
	// CLOSING METHODS
	// ====================================================================

	/**
	 * Returns the confirmation to close this dialog. Dialog cannot be closed if it returns <code>false</code>.
	 * The panel must allow closing and the user must confirm the cancel message.
	 */
	public final boolean canClose() {
		// The option pane is created on the first close attempt and reused for later ones.
		if(optionPane == null) {
			optionPane = new FOptionPane(this, cancelMessageTitle);
		}

		// The user is asked only if the panel allows closing. Only answer index 0 counts as
		// confirming the cancel.
		return wizardDialogPanel.canClose() && optionPane.askConfirmation(cancelMessage) == 0;
	}

	/**
	 * Tells the wizard to finish and disposes the dialog. Can be called from child
	 * wizard pages.
	 * Finish doesn't remove the page. This ensures that the result can be retrieved by the application object.
	 */
	public void finish() {
		// The flag is set before dispose, so isFinished is already true when the modal show in
		// start() returns.
		wizardDialogPanel.finished = true;

		dispose();
	}

	public Window getWindow() {
		return this;
	}

	// ====================================================================
	// OPTIONAL METHODS
	// ====================================================================

	/**
	 * Returns the summary of the results.
	 *
	 * @see com.telteno.shaded.common.awt.WizardPage#getSummaryInformation
	 */
	public String getSummaryInformation() {
		return wizardDialogPanel.getSummaryInformation();
	}

	/**
	 * Clears all contents of the wizard. Implement in subclass if necessary.
	 */
	public void clear() {
		wizardDialogPanel.clear();
	}

	// ====================================================================
	// VARIABLES
	// ====================================================================
	private WizardDialogPanel wizardDialogPanel = null;
	private FOptionPane optionPane = null;
	/**
	 * Both strings are built from the construction-time title by setupCancelMessage.
	 */
	private String cancelMessage = null;
	private String cancelMessageTitle = null;
}
