package com.telteno.common.awt;

import com.telteno.common.util.ErrorLog;

import java.awt.LayoutManager;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A page in the wizard. A wizard dialog consists of a sequence of pages, each of them
 * treated independently of the others. Pages are connected (linked) into a chain, one
 * can move forward and backward along the chain using <code>Next</code> and <code>Back</code>
 * methods. Every page has right to cancel moveing forward or backward, so checking correctness
 * is restricted to one page only, and dialog itself becomes simplier.
 */
public class WizardPage
extends FPanel {

    /**
     * Next page in the dialog. Filled when page is added by external call.
     */
    WizardPage next = null;

    /**
     * Previous page in the dialog. Filled when page is added by external call.
     */
    WizardPage back = null;

    /**
     * Name of the page in the wizard. Assigned when page is added to the wizard object.
     */
    private String pageName;

    /**
     * SubTitle of the page to be used.
     */
    private String subTitle;

    /**
     * Current wizard.
     */
    private Wizard wizard = null;

    /**
     * Package-private; set from outside this class.
     */
    WizardDialogPanel wizardDialogPanel = null;

    /**
     * Default constructor.
     */
    public WizardPage() {
        // A null subtitle is shown as an empty string by getSubTitle.
        this(null);
    }

    /**
     * Constructor.  Initializes the WizardPage with a given subTitle.
     */
    public WizardPage(String subTitle) {
        this.subTitle = subTitle;
    }

    /**
     * @param layout layout of the page's own components
     * @param name component name of the page, or null
     * @param subTitle shown after the wizard's title while the page is current
     */
    public WizardPage(LayoutManager layout, String name, String subTitle) {
        super(layout);
        setName(name);
        this.subTitle = subTitle;
    }

    /**
     * Called just before the page is shown as the current page, so it can bring its content up to
     * date. Does nothing by default.
     */
    public void willBecomeCurrentPage() {
    }

    /**
     * Checks if user can cancel the dialog form this page.
     * @return <code>true</code> if Cancel at this point should be possible, <code>false</code> otherwise.
     */
    public boolean isCancelEnabled() {
        // Default allows cancel; subclasses override to block it.
        return true;
    }

    /**
     * Checks if user can stop the dialog and make final decision about dialog result at this
     * page.
     * @return <code>true</code> if the wizard's current page has no next page.
     */
    public boolean isFinishEnabled() {
        Wizard wizard = getWizard();
        // Depends on the wizard's current page, not on this page. Throws NullPointerException if
        // setWizard has not been called.
        return wizard.getCurrentPage().next == null;
    }

    /**
     * Checks if current page can go back, for example, if user can backtrack
     * to previous page at given moment. 
     * @return <code>true</code> if user can press Back control. Affects
     * if the button will be enabled or disabled.
     */
    public boolean isBackEnabled() {
        // Default keeps Back enabled; subclasses override.
        return true;
    }

    /**
     * Checks if current page can move to next page, for example, if this was
     * a final page. 
     * @return <code>true</code> if user can press Next control. Affects
     * if the button will be enabled or disabled.
     */
    public boolean isNextEnabled() {
        // Default keeps Next enabled; subclasses override.
        return true;
    }

    /**
     * Checks if current page can move to next page, without displaying to user
     * any warning about, for example, invalid data.
     * @return <code>true</code> if user can press Next control. Affects
     * if the next page will be shown to user.
     */
    public boolean canNextWithoutWarning() {
        // Returning false means a warning is needed before moving forward.
        return true;
    }

    /**
     * Checks if current page can move to the previous page, without displaying to user
     * any warning about, for example, invalid data.
     * @return <code>true</code> if user can press Back control. Affects
     * if the previous page will be shown to user.
     */
    public boolean canBackWithoutWarning() {
        // Returning false means a warning is needed before moving back.
        return true;
    }

    /**
     * This is called when it is about to go to a previous page.  This is a good
     * place to put code that could do some clean-up work, display a dialog to inform
     * the user, and so on.
     * @return true if it is okay to move back to the previous page, false otherwise.
     */
    public boolean back() {
        // Returning false vetoes the move back.
        return true;
    }

    /**
     * This is called when it is about to go to the next page.  This is a good
     * place to put code that could do some clean-up work, display a dialog to inform
     * the user, and so on.
     * @return true if it is okay to move ahead to the next page, false otherwise.
     */
    public boolean next() {
        // Returning false vetoes the move forward.
        return true;
    }

    /**
     * Sets the name of the page in the wizard.
     */
    void setPageName(String name) {
        pageName = name;
    }

    /**
     * @see com.telteno.common.awt.WizardPage#setPageName(String)
     */
    String getPageName() {
        return pageName;
    }

    /**
     * Sets name of next page in the dialog.
     * @param name the page to move on.
     */
    public final void setNextPageName(String name) {
        // Requires the page to be attached to a wizard. The result for an unknown name is whatever
        // getWizardPage returns.
        next = getWizard().getWizardPage(name);
    }

    /**
     * Returns name of next page in the dialog.
     * @return name of the next page.
     */
    public final String getNextPageName() {
        // Throws NullPointerException when no next page is linked, e.g. on the last page.
        return next.getPageName();
    }

    /**
     * Returns a reference to the object of the next page in the dialog.
     * @return the next page.
     */
    public WizardPage getNext() {
        return next;
    }

    /**
     * Returns a reference to the object of the previous page in the dialog.
     * @return the prev page.
     */
    public WizardPage getBack() {
        return back;
    }

    /**
     * Sets the help content for the page (HTML).
     * @param help the help content (HTML)
     */
    public void setHelp(String help[]) {
    }

    /**
     * Sets name of the previous page in the dialog.
     * @param name the page to move backwards on.
     */
    public void setPrevPageName(String name) {
        // Requires the page to be attached to a wizard.
        back = getWizard().getWizardPage(name);
    }

    /**
     * Returns name of the previous page in the dialog.
     * @return name of the previous page.
     */
    public String getPrevPageName() {
        // Throws NullPointerException when no previous page is linked, e.g. on the first page.
        return back.getPageName();
    }

    /**
     * Returns subTitle of the page to be used to describe the page.
     * @return subTitle of the page, or an empty string if it's not yet set.
     */
    public String getSubTitle() {
        // Never returns null.
        return subTitle != null ? subTitle : "";
    }

    /**
    * Returns overview text of the page to be used to describe the
    * page.
    * @return overview text of the page.
    */
    public String getOverview() {
        // No overview by default; callers must handle null.
        return null;
    }

    /**
     * Clears the page.
     */
    public void clear() {
    }

    /** Sets the subTitle of the page.
     */
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    /**
     * Adds a ChangeListener to the page.
     */
    public final void addChangeListener(ChangeListener l) {
        // Uses the listener list inherited from the component, keyed by ChangeListener.class.
        listenerList.add(ChangeListener.class, l);
    }

    /**
     * Removes a ChangeListener from the page.
     */
    public final void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    /**
     * Notifies all listeners that have registered interest for
     * notification on this event type.
     */
    public final void fireStateChanged() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        ChangeEvent changeEvent = new ChangeEvent(this);
        // The list stores pairs of class and listener, so the loop steps by 2 from the last pair
        // and notifies the latest registered listener first.
        for(int i = listeners.length - 2; i >= 0; i -= 2) {
            if(listeners[i] == ChangeListener.class) {
                try {
                    ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
                } catch(ThreadDeath death) {
                    // ThreadDeath is rethrown so a thread stop is not swallowed. Any other
                    // throwable is logged so one failing listener does not stop the rest.
                    throw death;
                } catch(Throwable th) {
                    ErrorLog.log(th);
                }
            }
        }
    }

    /**
     * Returns wizard dialog that this page belongs to.
     * @return the wizard.
     */
    public final Wizard getWizard() {
        // Null until the page is added to a wizard.
        return wizard;
    }

    /**
     * Sets the parent wizard dialog to the page.
     */
    final void setWizard(Wizard wizard) {
        this.wizard = wizard;
    }

    /**
     * Returns description of this page.
     * @return page description.
     */
    public String toString() {
        // Uses getSubTitle, so an unset subtitle prints as empty.
        return "Title: " + getSubTitle() + "; " + super.toString();
    }

    /**
     * Called when help button is pressed.
     */
    public void help() {
    }

    /**
     * Checks if page handles Help button requests, or it should
     * be handled by the wizard dialog itself.
     * @return <code>true</code> if the page handles help 
     * presentation by itself, <code>false</code> otherwise.
     */
    public boolean isHelp() {
        return false;
    }
}
