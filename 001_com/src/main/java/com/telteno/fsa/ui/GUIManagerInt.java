package com.telteno.fsa.ui;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.app.Module;
import com.telteno.common.awt.FFrame;
import com.telteno.fsa.extension.CustomAction;
import com.telteno.fspmc.ui.common.domain.PolicyDomainTreeModel;

import java.awt.Dialog;
import java.net.URI;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.tree.TreeCellRenderer;

/**
 * Interface of {@link GUIManager} used by other FSA modules. To access public
 * methods through module, obtain reference to module by the help of the
 * {@link FSAModulesManager} interface and then cast it to {@link Module}.
 * 
 * @see GUIManager
 * @see GUIManagerPrv
 * @see Module
 */
public interface GUIManagerInt extends Module, GUIManager {
   
    /**
     * Interface fields are implicitly public, static and final. This is a compile-time constant,
     * so code that uses it gets the value copied in and must be recompiled if the value changes.
     */
    public static final String ADVANCED_MODE = "<advanced>";
    
    /**
     * Returns main application frame
     * @return Main FSA frame object
     */
    public FFrame getMainWindow();
    
    /**
     * Get unique identifier for currently displayed GUI layout.
     * @return identifier for currently displayed GUI layout.
     */
    public String getCurrentGuiModeId();
    
    /**
     * Check for advanced GUI mode.
     * @return <code>true</code> if advanced GUI layout is currently displayed, <code>false</code> if not.
     */
    public boolean isAdvancedGuiMode();
    
    /**
     * Get application title for message boxes.
     * @return Application title.
     */
    public String getMessageBoxTitle();
       
    /**
     * Display information message.
     * @param objMessage Message to show. If the object is not a String
     *         it looked for toString method, but the stack trace is showed too.
     */
    public void showMessage(Object objMessage);
    
    /**
     * Display error message.
     * @param objErrorMessage Error message to show. If the object is not a String
     *         it looked for toString method, but the stack trace is showed too.
     */
    public void showErrorMessage(Object objErrorMessage);     
    
    /**
     * Display warning message.
     * @param objWarningMessage Message to show. If the object is not a String
     *         it looked for toString method, but the stack trace is showed too.
     */
    public void showWarningMessage(Object objWarningMessage);
    
    /**
     * Display confirmation dialog.
     * @param objConfirmation Message to show. If the object is not a String
     *         it looked for toString method, but the stack trace is showed too.
     * @return one of JOptionPane CLOSED_OPTION, CANCEL_OPTION, OK_OPTION, YES_OPTION,
     * or NO_OPTION values.
     */
    public int askConfirmation(Object objConfirmation);
    
    /**
     * Display confirmation dialog.
     * @param objConfirmation Message to show. If the object is not a String
     *         it looked for toString method, but the stack trace is showed too.
     * @param optionType YES_OPTION, YES_NO_OPTION, YES_NO_CANCEL_OPTION,
     *                           OK_CANCEL_OPTION
     * @return one of JOptionPane CLOSED_OPTION, CANCEL_OPTION, OK_OPTION, YES_OPTION,
     * or NO_OPTION values.
     */
    public int askConfirmation(Object objConfirmation, int optionType);
    
    /**
     * Display confirmation dialog.
     * @param objConfirmation Message to show. If the object is not a String
     *         it looked for toString method, but the stack trace is showed too.
     * @param optionType YES_OPTION, YES_NO_OPTION, YES_NO_CANCEL_OPTION,
     *                           OK_CANCEL_OPTION
     * @param defaultOption Pressing <kbd>Enter</kbd> in dialog is translated to this value.
     *                           It should be one of YES_OPTION, NO_OPTION or CANCEL_OPTION
     * @return one of JOptionPane CLOSED_OPTION, CANCEL_OPTION, OK_OPTION, YES_OPTION,
     * or NO_OPTION values.
     */
    public int askConfirmation(Object objConfirmation, int optionType, int defaultOption);    
    
    /**
     * Display confirmation dialog with "OK", "Cancel" buttons
     * @param objConfirmation Message to show. If the object is not a String
     *         it looked for toString method, but the stack trace is showed too.
     * @return True if user clicked button "OK", false otherwise
     */
    public boolean userConfirmed(Object objConfirmation);
    
    /**
     * Display confirmation dialog with "OK", "Cancel" buttons
     * @param objConfirmation Message to show. If the object is not a String
     *         it looked for toString method, but the stack trace is showed too.
     * @param defaultOption Pressing <kbd>Enter</kbd> in dialog is translated to this value.
     *         It should be one of YES_OPTION, NO_OPTION or CANCEL_OPTION. CANCEL_OPTION
     *         and <code>false</code> the same
     * @return True if user clicked button "OK", false otherwise
     */    
    public boolean userConfirmed(Object objConfirmation, int defaultOption);
    
    /**
     * Shows a generic option dialog.
     * Dialog will be synchronous and non-closable by the user.
     * 
     * @param message Message
     * @param optionType button type (see {@link JOptionPane})
     * @param messageType message icon type (see {@link JOptionPane})
     * @param icon Custom icon
     * @param options Array of custom options
     * @param initialValue initial value
     * @return selection's index
     * @see JOptionPane
     */
    public int showOptionDialog(Object message, int optionType, int messageType, 
            Icon icon, Object[] options, Object initialValue);
    
    /**
     * Shows a generic option dialog.
     * Dialog will be non-closable.
     * 
     * @param message Message
     * @param optionType button type (see {@link JOptionPane})
     * @param messageType message icon type (see {@link JOptionPane})
     * @param icon Custom icon
     * @param options Array of custom options
     * @param initialValue initial value
     * @param inSeparateThread inSeparateThread true to show dialog in separate thread
     * @return selection's index
     * @see JOptionPane
     */
    public int showOptionDialog(Object message, int optionType, int messageType, 
            Icon icon, Object[] options, Object initialValue, boolean inSeparateThread);
    
    /**
     * Shows a generic option dialog.
     * 
     * 
     * @param message Message
     * @param optionType button type (see {@link JOptionPane})
     * @param messageType message icon type (see {@link JOptionPane})
     * @param icon Custom icon
     * @param options Array of custom options
     * @param initialValue initial value
     * @param inSeparateThread inSeparateThread true to show dialog in separate thread
     * @param closable shows if dialog will be closable by user
     * 
     * @return selection's index
     * @see JOptionPane
     */
    public int showOptionDialog(Object message, int optionType, int messageType,
            Icon icon, Object[] options, Object initialValue, boolean inSeparateThread,
            boolean closable);
    
    /**
     * Shows a generic option dialog
     * 
     * @param message Message
     * @param optionType button type (see {@link JOptionPane})
     * @param messageType message icon type (see {@link JOptionPane})
     * @param icon Custom icon
     * @param options Array of custom options
     * @param initialValue initial value
     * @param inSeparateThread inSeparateThread true to show dialog in separate thread
     * @param closable shows if dialog will be closable by user
     * @param createdDialog holder for created dialog (first value) of the array (helps
     * closing the dialog in the different thread)
     * @return selection's index
     * @see JOptionPane
     */
    public int showOptionDialog(Object message, int optionType, int messageType,
            Icon icon, Object[] options, Object initialValue, boolean inSeparateThread,
            boolean closable, Dialog[] createdDialog);
    
    /**
     * Open given URI to web browser.
     * @param uri An <code>URI</code> to current open.
     */
    public void openInBrowser(URI uri);
    
    /**
     * Add custom actions to GUI.
     * @param action Action to add
     */
    public void addCustomAction(CustomAction action);
    
    /**
     * Get a menu item with the given action command.
     * @param actionCommand Action command.
     * @return Menu item or <code>null</code>, if menu item is not found.
     */
    public JMenuItem getMenuItem(String actionCommand);
    
    /**
     * Get a toolbar button with the given action command.
     * @param actionCommand Action command.
     * @return Toolbar button or <code>null</code>, if menu item is not found.
     */
    public AbstractButton getToolbarButton(String actionCommand);
    
    /**
     * Start a new progress of maximum length, with
     * priority <code>ProgressBar.INFLUENTIAL_PRIORITY</code>.
     * Newest progress always has the topmost screen presentation
     * @param maximum Maximum length until finish
     * @return Progress Session ID in generic Object form
     */
    public Object startProgress(int maximum);
    
    /**
     * Start a new progress of maximum length, with
     * priority <code>ProgressBar.INFLUENTIAL_PRIORITY</code>.
     * Newest progress always has the topmost screen presentation
     * @param msgBar Message to show under the progress bar
     * @param maximum Maximum length until finish
     * @return Progress Session ID in generic Object form
     */
    public Object startProgress(String msgBar, int maximum);
    
    /**
     * Start a new progress of maximum length
     * Newest progress always has the topmost screen presentation
     * @param msgBar Message to show under the progress bar
     * @param maximum Maximum length until finish
     * @param priority Progress priority, influential means pop-up
     * @return Progress Session ID in generic Object form
     */
    public Object startProgress(String msgBar, int maximum, int priority);
    
    /**
     * Start a new progress of maximum length
     * Newest progress always has the topmost screen presentation
     * @param msgBar Message to show under the progress bar
     * @param maximum Maximum length until finish
     * @param priority Progress priority, influential means pop-up
     * @param visible initial visibility
     * @return Progress Session ID in generic Object form
     */
    public Object startProgress(String msgBar, int maximum, int priority,
            boolean visible);
    
    /**
     * Start a new progress of maximum length
     * Newest progress always has the topmost screen presentation
     * @param msgBar Message to show under the progress bar
     * @param maximum Maximum length until finish
     * @param priority Progress priority, influential means pop-up        
     * @param chunkCount count of chunks
     * @return Progress Session ID in generic Object form
     * @see javax.swing.ProgressMonitor#setTaskChunks(int)
     */
    public Object startProgress(String msgBar, int maximum, int priority, int chunkCount);
    
    /**
     * Start a new progress of maximum length
     * Newest progress always has the topmost screen presentation
     * @param msgBar Message to show under the progress bar
     * @param maximum Maximum length until finish
     * @param priority Progress priority, influential means pop-up
     * @param chunkCount count of chunks
     * @param visible initial visibility
     * @return Progress Session ID in generic Object form
     * @see javax.swing.ProgressMonitor#setTaskChunks(int)
     */
    public Object startProgress(String msgBar, int maximum, int priority,
            int chunkCount, boolean visible);
    
    /**
     * Start a new progress of maximum length
     * Newest progress always has the topmost screen presentation
     * @param msgBar Message to show under the progress bar
     * @param maximum Maximum length until finish
     * @param priority Progress priority, influential means pop-up
     * @param chunkCount count of chunks
     * @param visible initial visibility
     * @param parametrizeWithProgress adds "progress" parameter to the message
     * @return Progress Session ID in generic Object form
     * @see javax.swing.ProgressMonitor#setTaskChunks(int)
     */
    public Object startProgress(String msgBar, int maximum, int priority,
            int chunkCount, boolean visible, boolean parametrizeWithProgress);
    
    /**
     * Start a new infinite progress
     * @param msgBar Message to show under the progress bar    
     * @return Progress Session ID in generic Object form
     */
    public Object startInfiniteProgress(String msgBar);
    
    /**
     * Start a new infinite progress
     * @param msgBar Message to show under the progress bar    
     * @param priority Progress priority, influential means pop-up    
     * @return Progress Session ID in generic Object form
     */
    public Object startInfiniteProgress(String msgBar, int priority);
    
    /**
     * Start a new infinite progress
     * @param msgBar Message to show under the progress bar    
     * @param priority Progress priority, influential means pop-up   
     * @param updatePeriod update period for progress
     * @return Progress Session ID in generic Object form
     */
    public Object startInfiniteProgress(String msgBar, int priority, int updatePeriod);
    
    /**
     * Get the maximum length for given progress session. If isInProgress(progressID)
     * is false, returns <code>-1</code>.
     * 
     * @param progressID Progress session ID to query for
     * @return Maximum length or <code>-1</code>, if infinite or progress has finished.
     */
    public int getProgressMaximum(Object progressID);
    
    /**
     * Set the maximum length for given progress session.
     * 
     * @param progressID Progress session ID to set maximum value for
     * @param maximum New maximum length for progress
     * 
     */    
    public void setProgressMaximum(Object progressID, int maximum);
    
    /**
     * Finish one progress. If the progressID is bogus or progress has already
     * finished, nothing is done.
     * @param progressID Progress Session ID obtained earlier
     */
    public void finishProgress(Object progressID);
            
    /**
     * Hide and stop one progress. If the progressID is bogus or progress has already
     * finished, nothing is done.
     * @param progressID Progress Session ID obtained earlier
     */    
    public void cancelProgress(Object progressID);
        
    /**
     * Set progress message for a progress.
     * If the progressID is bogus or progress has already
     * finished, nothing is done.
     * @param progressID Progress Session ID obtained earlier
     * @param message New progress message
     */
    public void setProgressMessage(Object progressID, String message);
    
    /**
     * Set the progress of a progress bar.
     * If the progressID is bogus or progress has already * finished, nothing is done.
     * @param progressID Progress Session ID obtained earlier
     * @param progress New progress status to show
     */
    public void setProgress(Object progressID, int progress);
    
    /**
     * Set the progress of a progress bar.
     * If the progressID is bogus or progress has already * finished, nothing is done.
     * @param progressID Progress Session ID obtained earlier
     * @param progress New progress status to show
     * @param message New progress message
     */
    public void setProgress(Object progressID, String message, int progress);
    
    /**
     * Increment the progress by one step.
     * If the progressID is bogus or progress has @link #finishProgress(Object)ed,
     * nothing is done
     * @param progressID Progress Session ID obtained earlier
     */
    public void incProgress(Object progressID);
    
    /**
     * Increment the progress by <code>delta</code> step.
     * If the progressID is bogus or progress has @link #finishProgress(Object)ed,
     * nothing is done
     * @param progressID Progress Session ID obtained earlier
     * @param delta increment step
     */    
    public void incProgress(Object progressID, int delta);
    
    /**
     * Hide or show current progressbar
     * @param progressID Progress Session ID obtained earlier
     * @param visible is bar visible
     */
    public void setProgressVisible(Object progressID, boolean visible);
    
    /**
     * Get current progress status.
     * @param progressID Progress Session ID obtained earlier
     * @return Current progress assuming bar is not finished
     */
    public int getProgress(Object progressID);
    
    /**
     * See if progress still running
     * @param progressID Progress Session ID obtained earlier
     * @return Is progress still in progress or not?
     */
    public boolean isInProgress(Object progressID);
    
    /**
     * Show minimal mention in status bar.
     * @param messageToBeShown Message to present
     */
    public void showStatus(String messageToBeShown);
    
    /**
     * Locate given oid from domain. Also check if it have row data.
     * @param specifiedDomain Domain with given oid, if domain isn't under selected 
     * domains data status view will be selected.
     * @param oid Oid to be revealed
     * @param row Row number to be focused
     * @param selectDomain if <code>true</code>, domain selection is changed, if necessary
     */
    public void locateOid(Domain specifiedDomain, String oid, int row, boolean selectDomain);
    
    /**
     * Gets the currently selected domain.
     * 
     * @return the selected domain
     */
    public Domain getSelectedDomain();
    
    /**
     * returns the selected domains
     */
    public List<Domain> getSelectedDomains();

    /**
     * Returns list of Hosts attached to selected domain. If selection of domains is mixed,
     * null will be returned
     * @see PolicyController#getAllHostsInPolicyDomains(List)
     */
    public List<Host> getHostsUnderSelectedDomains();

    /**
     * Gets domains from selection that are not descendants of another selected domains.
     * @return the unique top-most selected domains
     */
    public List<Domain> getSelectedDomainsWithoutDescendants();
    
    /**
     * Sets currently selected domains.
     * 
     * @param domains
     *                the currently selected domains to set
     */
    public void setSelectedDomains(Collection<? extends Domain> domains);

    /**
     * Gives other modules the renderer used for domain tree nodes.
     */
    public TreeCellRenderer getDomainTreeCellRenderer();

    /**
     * Gives other modules the model behind the domain tree.
     */
    public PolicyDomainTreeModel getDomainTreeModel();
    
    
    /**
     * Set editor help panel text.
     * @param text Message to present
     * @param rightAlignNextToOID When visible, should help text be right aligned next to OID field.
     */
    public void setEditorHelpText(String text, boolean rightAlignNextToOID);
    
    /** @see NortaZo.TelteNo.mib.write.EditPanel#getCurrentMIBNode() */
    public MIBNode getCurrentMIBNode();
    
    /** @see NortaZo.TelteNo.mib.write.EditPanel#getCurrentTableRow() */
    public int getCurrentTableRow();
    
    /** @see NortaZo.TelteNo.mib.write.EditPanelGUI#getVersion(NortaZo.TelteNo.mib.MIB) */
    public int getCurrentMIBVersion(MIB currentMIB);
    
}
