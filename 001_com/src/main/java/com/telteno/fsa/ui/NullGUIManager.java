/*
 * Stands in for the GUI manager when no windows may appear, implementing both GUI manager
 * interfaces with fixed behaviour and no state. Window, dialog, menu, browser, status and tree
 * calls throw UnsupportedOperationException. The progress family does nothing: the start methods
 * chain through their overloads to ones that return null handles, and every method taking a handle
 * ignores it, so a caller can run a start, update, finish sequence unchanged. Among the selection
 * queries, getSelectedDomain alone answers instead of throwing, and it answers with null.
 */
package com.telteno.fsa.ui;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBNode;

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
 * Graphic User Interface (GUI) manager that is provided in cases when
 * GUI elements are to be suppressed.
 * Methods that need GUI elements throw {@link UnsupportedOperationException};
 * progress methods do nothing.
 */
public final class NullGUIManager extends AbstractCoreModule implements GUIManagerInt, GUIManagerPrv {

    @Override
    public FFrame getMainWindow() {
        throw new UnsupportedOperationException();
    }

    public JFrame getMainFrame() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getCurrentGuiModeId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isAdvancedGuiMode() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getMessageBoxTitle() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void showMessage(final Object message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void showErrorMessage(final Object message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void showWarningMessage(final Object message) {
        throw new UnsupportedOperationException();
    }

    /**
     * Confirmation overloads throw instead of returning a default answer, so code that needs a yes
     * or no from the user cannot go on silently without a GUI; the caller gets the exception.
     */
    @Override
    public int askConfirmation(final Object message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int askConfirmation(final Object message, final int messageType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int askConfirmation(final Object message, final int messageType, final int defaultBtnOption) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean userConfirmed(final Object message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean userConfirmed(final Object message, final int defaultBtnOption) {
        throw new UnsupportedOperationException();
    }

    /**
     * None of the four showOptionDialog overloads delegates to another; each throws directly, so
     * changing one does not affect the others.
     */
    @Override
    public int showOptionDialog(final Object message, final int optionType, final int messageType,
                                final Icon icon, final Object[] options, final Object initialValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int showOptionDialog(final Object message,
                                final int optionType, final int messageType,
                                final Icon icon,
                                final Object[] options, final Object initialValue,
                                final boolean autoPackIfNecessary) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int showOptionDialog(final Object message,
                                final int optionType, final int messageType,
                                final Icon icon,
                                final Object[] options, final Object initialValue,
                                final boolean autoPackIfNecessary, final boolean centerOnParentOrMainAppFrame) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int showOptionDialog(final Object message,
                                final int optionType, final int messageType,
                                final Icon icon,
                                final Object[] options, final Object initialValue,
                                final boolean autoPackIfNecessary, final boolean centerOnParentOrMainAppFrame,
                                final Dialog[] dialogOutWrapper) {
        throw new UnsupportedOperationException();
    }

    /**
     * Opening a URI throws as well, so there is no fallback path to a browser through this
     * manager.
     */
    @Override
    public void openInBrowser(final URI uri) {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public void addCustomAction(final CustomAction customAction) {
        throw new UnsupportedOperationException();
    }

    /**
     * Menu and toolbar lookups throw rather than returning null, so callers cannot use them to
     * test whether an item exists.
     */
    @Override
    public JMenuItem getMenuItem(final String actionCommand) {
        throw new UnsupportedOperationException();
    }

    @Override
    public AbstractButton getToolbarButton(final String actionCommand) {
        throw new UnsupportedOperationException();
    }

    /**
     * Worked chain: startProgress(100) calls (null, 100), then (null, 100, -1, false), then (null,
     * 100, -1, -1), then (null, 100, -1, -1, false), then the six-argument form, which returns
     * null.
     */
    @Override
    public Object startProgress(final int progressMax) {
        return startProgress(null, progressMax);
    }

    @Override
    public Object startProgress(final String message, final int progressMax) {
        // The trailing false literal selects the overload whose fourth parameter is the boolean
        // modal flag, not the one taking an update period.
        return startProgress(message, progressMax, -1, false);
    }

    @Override
    public Object startProgress(final String message, final int progressMax, final int delay) {
        return startProgress(message, progressMax, delay, false);
    }

    @Override
    public Object startProgress(final String message, final int progressMax, final int delay,
                                final boolean modal) {
        // The literal -1 is an int, so this call binds to the update-period overload below rather
        // than calling itself.
        return startProgress(message, progressMax, delay, -1);
    }

    @Override
    public Object startProgress(final String message, final int progressMax, final int delay,
                                final int updatePeriod) {
        return startProgress(message, progressMax, delay, updatePeriod, false);
    }

    @Override
    public Object startProgress(final String message, final int progressMax, final int delay, final int updatePeriod,
                                final boolean modal) {
        return startProgress(message, progressMax, delay, updatePeriod, modal, false);
    }

    /**
     * Every startProgress chain ends here; the null it returns is the handle callers later pass to
     * setProgress, finishProgress and the like, all of which accept it.
     */
    @Override
    public Object startProgress(final String message, final int progressMax, final int delay, final int updatePeriod,
                                final boolean modal, final boolean decreaseProgressPartOfBytesReadOnly) {
        return null;
    }

    @Override
    public Object startInfiniteProgress(final String message) {
        return startInfiniteProgress(message, -1);
    }

    @Override
    public Object startInfiniteProgress(final String message, final int delay) {
        // Passes -1 for both timing values to the three-argument form, which returns null like the
        // bounded starts.
        return startInfiniteProgress(message, -1, -1);
    }

    @Override
    public Object startInfiniteProgress(final String message, final int delay, final int updatePeriod) {
        return null;
    }

    /**
     * Reports 0 for any handle, null included, since no progress state is kept.
     */
    @Override
    public int getProgressMaximum(final Object progressHandler) {
        return 0;
    }

    @Override
    public void setProgressMaximum(final Object progressHandler, final int max) {
    }

    @Override
    public void finishProgress(final Object handler) {
    }

    @Override
    public void cancelProgress(final Object handler) {
    }

    @Override
    public int getProgress(final Object handler) {
        return 0;
    }

    @Override
    public void setProgress(final Object progressHandler, final int progress) {
        // Delegates with a null label; both overloads end in an empty body.
        setProgress(progressHandler, null, progress);
    }

    @Override
    public void setProgress(final Object progressHandler, final String label, final int progress) {
    }

    @Override
    public void incProgress(final Object progressHandler) {
        // Delegates with an increment of 0 to the empty two-argument form.
        incProgress(progressHandler, 0);
    }

    @Override
    public void incProgress(final Object progressHandler, final int inc) {
    }

    @Override
    public void setProgressVisible(final Object handler, final boolean visible) {
    }

    @Override
    public void setProgressMessage(final Object progressHandler, final String label) {
    }

    /**
     * Returns false for every handle, which matches the null handles that the start methods hand
     * out.
     */
    @Override
    public boolean isInProgress(final Object handler) {
        return false;
    }

    /**
     * Status text throws rather than being dropped, unlike setProgressMessage above, which is
     * ignored.
     */
    @Override
    public void showStatus(final String message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void locateOid(final Domain domain, final String oid, final int oidNodeTableRow,
                          final boolean centerTreeNodeInMainTree) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns null instead of throwing, so a caller asking for the selected domain gets "none
     * selected" without a GUI; the list-based selection methods below do throw.
     */
    @Override
    public Domain getSelectedDomain() {
        return null;
    }

    /**
     * Throws rather than returning an empty list, as do the host and descendant-free variants and
     * setSelectedDomains.
     */
    @Override
    public List<Domain> getSelectedDomains() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Host> getHostsUnderSelectedDomains() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Domain> getSelectedDomainsWithoutDescendants() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSelectedDomains(Collection<? extends Domain> domains) {
        throw new UnsupportedOperationException();
    }

    @Override
    public TreeCellRenderer getDomainTreeCellRenderer() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PolicyDomainTreeModel getDomainTreeModel() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setEditorHelpText(final String htmlText, final boolean showPanelBorder) {
        throw new UnsupportedOperationException();
    }

    /**
     * The MIB node, table row and MIB version queries all throw, so this manager supplies no
     * current editor position.
     */
    @Override
    public MIBNode getCurrentMIBNode() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getCurrentTableRow() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getCurrentMIBVersion(final MIB mib) {
        throw new UnsupportedOperationException();
    }

    /**
     * Policy distribution also throws here instead of being a silent no-op.
     */
    @Override
    public void distributePolicies() {
        throw new UnsupportedOperationException();
    }
}
