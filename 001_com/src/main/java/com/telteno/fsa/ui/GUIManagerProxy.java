/*
 * Exposes the GUI manager as a core module by forwarding. Every method fetches its target with
 * this.fsa.getGUIManager() at the moment of the call and passes the arguments and result through
 * unchanged, with no checks, defaults, caching or threading of its own. Because the target is
 * looked up on each call, the proxy keeps no state besides the inherited fsa field. Any exception
 * thrown by the target or by that lookup reaches the caller directly, and if fsa is null every
 * method throws NullPointerException.
 */
package com.telteno.fsa.ui;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.common.awt.FFrame;
import com.telteno.fsa.AbstractCoreModule;
import com.telteno.fsa.extension.CustomAction;
import com.telteno.fspmc.ui.common.domain.PolicyDomainTreeModel;

import java.awt.Dialog;
import java.net.URI;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.tree.TreeCellRenderer;

/**
 * Forwards all calls to the actual GUI manager.
 */
public class GUIManagerProxy extends AbstractCoreModule implements GUIManagerInt {

    /**
     * Computed once when the class is initialized; being static, it is the same value for
     * GUIManagerProxy and for subclasses such as GUIManagerPrvProxy.
     */
    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();
    
    /**
     * {@inheritDoc}
     */
    public FFrame getMainWindow() {
        return this.fsa.getGUIManager().getMainWindow();
    }
    
    /**
     * Returns the main application window as a frame.
     */
    public JFrame getMainFrame() {
        // Returns the same object as getMainWindow, only under its JFrame supertype; the return
        // compiles because FFrame is a JFrame subtype, so no cast or conversion happens here.
        return this.fsa.getGUIManager().getMainWindow();
    }
    
    /**
     * {@inheritDoc}
     */
    public String getCurrentGuiModeId() {
        return this.fsa.getGUIManager().getCurrentGuiModeId();
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isAdvancedGuiMode() {
        // The mode check is delegated as well, instead of comparing getCurrentGuiModeId() with
        // ADVANCED_MODE here, so the answer always matches what the target decides.
        return this.fsa.getGUIManager().isAdvancedGuiMode();
    }
    
    /**
     * {@inheritDoc}
     */
    public String getMessageBoxTitle() {
        return this.fsa.getGUIManager().getMessageBoxTitle();
    }
    
    /**
     * {@inheritDoc}
     */
    public void showMessage(Object objMessage) {
        // The three message methods differ only in which target method they call; the message
        // object goes through as is, so the handling of non-String messages is done entirely by
        // the target.
        this.fsa.getGUIManager().showMessage(objMessage);
    }
    
    /**
     * {@inheritDoc}
     */
    public void showErrorMessage(Object objErrorMessage) {
        this.fsa.getGUIManager().showErrorMessage(objErrorMessage);
    }     
    
    /**
     * {@inheritDoc}
     */
    public void showWarningMessage(Object objWarningMessage) {
        this.fsa.getGUIManager().showWarningMessage(objWarningMessage);
    }
    
    /**
     * {@inheritDoc}
     */
    public int askConfirmation(Object objConfirmation) {
        // Each askConfirmation overload calls the target overload with the same parameters, so
        // defaults for an omitted optionType or defaultOption are chosen there, and the
        // JOptionPane result code comes back unchanged.
        return this.fsa.getGUIManager().askConfirmation(objConfirmation);
    }
    
    /**
     * {@inheritDoc}
     */
    public int askConfirmation(Object objConfirmation, int optionType) {
        return this.fsa.getGUIManager().askConfirmation(objConfirmation, 
                optionType);
    }
    
    /**
     * {@inheritDoc}
     */
    public int askConfirmation(Object objConfirmation, int optionType, int defaultOption) {
        return this.fsa.getGUIManager().askConfirmation(objConfirmation,
                optionType, defaultOption);
    }    
    
    /**
     * {@inheritDoc}
     */
    public boolean userConfirmed(Object objConfirmation) {
        // The boolean comes straight from the target's userConfirmed; it is not derived here from
        // an askConfirmation result.
        return this.fsa.getGUIManager().userConfirmed(objConfirmation);
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean userConfirmed(Object objConfirmation, int defaultOption) {
        return this.fsa.getGUIManager().userConfirmed(objConfirmation, defaultOption);
    }
    
    /**
     * {@inheritDoc}
     */
    public int showOptionDialog(Object message, int optionType, int messageType, 
            Icon icon, Object[] options, Object initialValue) {
        // Each showOptionDialog overload maps one to one onto the target overload with the same
        // parameters, and the returned selection index is not adjusted.
        return this.fsa.getGUIManager().showOptionDialog(
                message, optionType, messageType,
                icon, options, initialValue);
        
    }
    
    /**
     * {@inheritDoc}
     */
    public int showOptionDialog(Object message, int optionType, int messageType, 
            Icon icon, Object[] options, Object initialValue, 
            boolean inSeparateThread) {
        return this.fsa.getGUIManager().showOptionDialog(
                message, optionType, messageType,
                icon, options, initialValue, inSeparateThread);
    }
        
    /**
     * {@inheritDoc}
     */
    public int showOptionDialog(Object message, int optionType, int messageType, 
            Icon icon, Object[] options, Object initialValue, 
            boolean inSeparateThread, boolean closable) {
        return this.fsa.getGUIManager().showOptionDialog(
                message, optionType, messageType,
                icon, options, initialValue, inSeparateThread,
                closable);
    }
    
    /**
     * {@inheritDoc}
     */
    public int showOptionDialog(Object message, int optionType, int messageType, 
            Icon icon, Object[] options, Object initialValue, 
            boolean inSeparateThread, boolean closable, Dialog[] createdDialog) {
        // createdDialog is the caller's own array reference, so a dialog the target places in
        // element 0 is visible to the caller, which the interface describes as the way to close
        // the dialog from another thread.
        return this.fsa.getGUIManager().showOptionDialog(
                message, optionType, messageType,
                icon, options, initialValue, inSeparateThread,
                closable, createdDialog);
    }
    
    /**
     * {@inheritDoc}
     */
    public void openInBrowser(URI uri) {
        this.fsa.getGUIManager().openInBrowser(uri);
    }
    
    /**
     * {@inheritDoc}
     */
    public void addCustomAction(CustomAction action) {
        this.fsa.getGUIManager().addCustomAction(action);
    }
    
    /**
     * {@inheritDoc}
     */
    public JMenuItem getMenuItem(String actionCommand) {
        // Both component lookups take strings from ActionCommands, such as "Edit.Find"; when the
        // target knows no such command it returns null, and that null reaches the caller with no
        // fallback.
        return this.fsa.getGUIManager().getMenuItem(actionCommand);
    }
    
    /**
     * {@inheritDoc}
     */
    public AbstractButton getToolbarButton(String actionCommand) {
        return this.fsa.getGUIManager().getToolbarButton(actionCommand);
    }
    
    /**
     * {@inheritDoc}
     */
    public Object startProgress(int maximum) {
        // Progress sessions live in the target and the proxy stores no IDs, so the opaque object
        // returned by any startProgress or startInfiniteProgress overload must be kept by the
        // caller and passed back unchanged to the set, inc, finish and cancel methods below.
        return this.fsa.getGUIManager().startProgress(maximum);
    }
    
    /**
     * {@inheritDoc}
     */
    public Object startProgress(String msgBar, int maximum) {
        return this.fsa.getGUIManager().startProgress(msgBar, maximum);
    }
    
    /**
     * {@inheritDoc}
     */
    public Object startProgress(String msgBar, int maximum, int priority) {
        return this.fsa.getGUIManager().startProgress(msgBar, maximum,
                priority);
    }
    
    /**
     * {@inheritDoc}
     */
    public Object startProgress(String msgBar, int maximum, int priority,
            boolean visible) {
        // This overload and the next differ only in the type of the fourth parameter: a boolean
        // argument selects this one (visible) and an int selects the chunkCount one, so
        // startProgress(msg, 10, p, true) and startProgress(msg, 10, p, 3) reach different target
        // methods.
        return this.fsa.getGUIManager().startProgress(msgBar, maximum,
                priority, visible);
    }
    
    /**
     * {@inheritDoc}
     */
    public Object startProgress(String msgBar, int maximum, int priority, int chunkCount) {
        return this.fsa.getGUIManager().startProgress(msgBar, maximum,
                priority, chunkCount);
    }
    
    /**
     * {@inheritDoc}
     */
    public Object startProgress(String msgBar, int maximum, int priority, int chunkCount, boolean visible) {
        return this.fsa.getGUIManager().startProgress(msgBar, maximum,
                priority, chunkCount, visible);
    }
    
    /**
     * {@inheritDoc}
     */
    public Object startProgress(String msgBar, int maximum, int priority, 
            int chunkCount, boolean visible, boolean parametrizeWithProgress) {
        return this.fsa.getGUIManager().startProgress(msgBar, maximum,
                priority, chunkCount, visible, parametrizeWithProgress);
    }
    
    /**
     * {@inheritDoc}
     */
    public Object startInfiniteProgress(String msgBar){        
        // Infinite sessions take no maximum; the interface specifies -1 from getProgressMaximum
        // for them, and the proxy returns whatever value the target gives.
        return this.fsa.getGUIManager().startInfiniteProgress(msgBar);
    }
    
    /**
     * {@inheritDoc}
     */
    public Object startInfiniteProgress(String msgBar, int priority) {        
        return this.fsa.getGUIManager().startInfiniteProgress(msgBar, priority);
    }
    
    /**
     * {@inheritDoc}
     */
    public Object startInfiniteProgress(String msgBar, int priority, int updatePeriod) {
        return this.fsa.getGUIManager().startInfiniteProgress(msgBar, priority, updatePeriod);
    }
    
    /**
     * {@inheritDoc}
     */
    public int getProgressMaximum(Object progressID) {
        return this.fsa.getGUIManager().getProgressMaximum(progressID);
    }
    
    /**
     * {@inheritDoc}
     */
    public void setProgressMaximum(Object progressID, int maximum) {
        this.fsa.getGUIManager().setProgressMaximum(progressID, maximum);
    }
    
    /**
     * {@inheritDoc}
     */
    public void finishProgress(Object progressID){
        // The proxy does not check whether the ID is still active; ignoring unknown or already
        // finished IDs is left to the target.
        this.fsa.getGUIManager().finishProgress(progressID);
    }
    
    /**
     * {@inheritDoc}
     */
    public void cancelProgress(Object progressID){
        this.fsa.getGUIManager().cancelProgress(progressID);
    }
    
    /**
     * {@inheritDoc}
     */
    public void setProgressMessage(Object progressID, String message){
        this.fsa.getGUIManager().setProgressMessage(progressID, message);
    }
    
    /**
     * {@inheritDoc}
     */
    public void setProgress(Object progressID, int progress){
        this.fsa.getGUIManager().setProgress(progressID, progress);
    }
    
    /**
     * {@inheritDoc}
     */
    public void setProgress(Object progressID, String message, int progress){
        // Message and position travel in one forwarded call, so the target receives both together
        // rather than as separate setProgressMessage and setProgress calls.
        this.fsa.getGUIManager().setProgress(progressID, message, progress);
    }
    
    /**
     * {@inheritDoc}
     */
    public void incProgress(Object progressID) {
        this.fsa.getGUIManager().incProgress(progressID);
    }
    
    /**
     * {@inheritDoc}
     */
    public void incProgress(Object progressID, int delta) {
        // The single-step incProgress is forwarded as its own call, not rewritten as
        // incProgress(id, 1), so any difference between the two forms comes from the target.
        this.fsa.getGUIManager().incProgress(progressID, delta);
    }
    
    /**
     * {@inheritDoc}
     */
    public void setProgressVisible(Object progressID, boolean visible) {
        this.fsa.getGUIManager().setProgressVisible(progressID, visible);
    }
    
    /**
     * {@inheritDoc}
     */
    public int getProgress(Object progressID) {
        return this.fsa.getGUIManager().getProgress(progressID);
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isInProgress(Object progressID) {
        return this.fsa.getGUIManager().isInProgress(progressID);
    }
    
    /**
     * {@inheritDoc}
     */
    public void showStatus(String messageToBeShown) {
        this.fsa.getGUIManager().showStatus(messageToBeShown);
    }
    
    /**
     * {@inheritDoc}
     */
    public void locateOid(Domain specifiedDomain, String oid, int row, boolean forceSwitch) {
        // The flag is named forceSwitch here and selectDomain in the interface; it is the same
        // boolean and goes to the target in the same fourth position.
        this.fsa.getGUIManager().locateOid(specifiedDomain, oid, row,forceSwitch);
    }
    
    /**
     * {@inheritDoc}
     */
    public Domain getSelectedDomain() {
        // The selection methods keep nothing locally; each reads the target's selection at call
        // time, so two calls can return different domains if the selection changes between them.
        return this.fsa.getGUIManager().getSelectedDomain();
    }
    
    /**
     * {@inheritDoc}
     */
    public List<Domain> getSelectedDomains() {
        return this.fsa.getGUIManager().getSelectedDomains();
    }

    /**
     * {@inheritDoc}
     */
    public List<Host> getHostsUnderSelectedDomains() {
        return this.fsa.getGUIManager().getHostsUnderSelectedDomains();
    }

    /**
     * {@inheritDoc}
     */
    public List<Domain> getSelectedDomainsWithoutDescendants() {
        return this.fsa.getGUIManager().getSelectedDomainsWithoutDescendants();
    }
    
    /**
     * {@inheritDoc}
     */
    public void setSelectedDomains(Collection<? extends Domain> domains) {
        // The collection is handed over as given; the proxy neither copies it nor checks it for
        // null or duplicates.
        this.fsa.getGUIManager().setSelectedDomains(domains);
    }
    
    /**
     * {@inheritDoc}
     */
    public TreeCellRenderer getDomainTreeCellRenderer() {
        // The renderer and the model are requested from the target on every call, so the proxy
        // never holds an earlier instance.
        return this.fsa.getGUIManager().getDomainTreeCellRenderer();
    }
    
    /**
     * {@inheritDoc}
     */
    public PolicyDomainTreeModel getDomainTreeModel() {
        return this.fsa.getGUIManager().getDomainTreeModel();
    }
    
    
    /**
     * {@inheritDoc}
     */
    public void setEditorHelpText(String text, boolean rightAlignNextToOID) {
        this.fsa.getGUIManager().setEditorHelpText(text, rightAlignNextToOID);
    }

    public MIBNode getCurrentMIBNode() {
        return this.fsa.getGUIManager().getCurrentMIBNode();
    }

    /**
     * The three editor-state queries forward like the rest: the int row and MIB version come back
     * without any range check, and currentMIB is passed on even when it is null.
     */
    public int getCurrentTableRow() {
        return this.fsa.getGUIManager().getCurrentTableRow();
    }

    public int getCurrentMIBVersion(MIB currentMIB) {
        return this.fsa.getGUIManager().getCurrentMIBVersion(currentMIB);
    }
}
