package com.telteno.fsa.ui;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.AbstractCoreModule;
import com.telteno.fsa.alert.AlertView;
import com.telteno.fsa.domain.PolicyDomainView;
import com.telteno.fsa.extension.CustomAction;
import com.telteno.fsa.extension.EditorView;
import com.telteno.fsa.message.MessageView;
import com.telteno.fsa.policy.PolicyView;
import com.telteno.fsa.report.AVReportView;
import com.telteno.fsa.status.StatusView;
import com.telteno.fsa.ui.av.AVOperationsView;
import com.telteno.fsa.ui.av.AVSettingsView;
import com.telteno.fsa.ui.av.AVStatusView;
import com.telteno.fsa.ui.av.AVSummaryView;

import java.awt.Dialog;
import java.net.URL;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;

import org.apache.avalon.framework.logger.LogEnabled;
import org.apache.avalon.framework.logger.Logger;

/**
 * GUI manager to be used where no GUI is available.
 * <p>
 * Messages are only written to the log, progress calls are ignored and
 * most other calls log and throw an {@link UnsupportedOperationException}.
 */
public final class EmptyGUIManager extends AbstractCoreModule
    implements GUIManagerPrv, LogEnabled
{
    public static final ModuleID moduleID = new ClassNameModuleID();
    
    private GUIManagerProxy proxy = null;
    private Logger logger;
    /* (non-Javadoc)
     * @see org.apache.avalon.framework.logger.LogEnabled#enableLogging(org.apache.avalon.framework.logger.Logger)
     */
    public void enableLogging(final Logger logger)
    {
        // This must run before any other call. Every message method and every unsupported call
        // uses the logger, and they fail with NullPointerException while it is unset.
        this.logger = logger;
        
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#initLookAndFeel()
     */
    public final void initLookAndFeel()
    {
        // UI setup and every view accessor throw instead of returning null, so a caller reaching
        // them without a GUI stops here after the error is logged.
        throw unsupportedOperation("initLookAndFeel");
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getInstalledLookAndFeels()
     */
    public final UIManager.LookAndFeelInfo[] getInstalledLookAndFeels()
    {
        throw unsupportedOperation("getInstalledLookAndFeels");
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getSystemLookAndFeelClassName()
     */
    public final String getSystemLookAndFeelClassName()
    {
        throw unsupportedOperation("getSystemLookAndFeelClassName");
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#installUIPatches()
     */
    public void installUIPatches()
    {
        throw unsupportedOperation("installUIPatches");
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#createUI()
     */
    public final void createUI()
    {
        throw unsupportedOperation("createUI");
    }
    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#initUI(boolean)
     */
    public void initUI(boolean forceRelaunchPolicyEditor)
    {
        // For example, initUI(true) fails with the message "initUI : true".
        throw unsupportedOperation("initUI",
            String.valueOf(forceRelaunchPolicyEditor));
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#showUI()
     */
    public final void showUI()
    {
        throw unsupportedOperation("showUI");
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getDefaultFontName()
     */
    public final String getDefaultFontName()
    {
        throw unsupportedOperation("getDefaultFontName");
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getCurrentAntialiasing()
     */
    public final boolean getCurrentAntialiasing()
    {
        throw unsupportedOperation("getCurrentAntialiasing");
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#locateOID(NortaZo.TelteNo.Administrator.domain.Domain,
     *      java.lang.String, int, boolean)
     */
    public void locateOID(
        Domain domain, String viewID, int viewType, boolean isPolicyDomain)
    {
        // viewType and isPolicyDomain are left out of the message. A null domain with a view id
        // shows as "null <viewID>".
        throw unsupportedOperation("locateOID",
            concat(domain, viewID, " "));
    }
    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#setMessageViewVisible(boolean)
     */
    public void setMessageViewVisible(boolean visible)
    {
        throw unsupportedOperation("setMessageViewVisible",
                String.valueOf(visible));
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getPolicyDomainView()
     */
    public final PolicyDomainView getPolicyDomainView()
    {
        throw unsupportedOperation("getPolicyDomainView");
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getPolicyView()
     */
    public final PolicyView getPolicyView()
    {
        throw unsupportedOperation("getPolicyView");
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getStatusView()
     */
    public final StatusView getStatusView()
    {
        throw unsupportedOperation("getStatusView");
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getMessageView()
     */
    public final MessageView getMessageView()
    {
        throw unsupportedOperation("getMessageView");
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getAlertView()
     */
    public final AlertView getAlertView()
    {
        throw unsupportedOperation("getAlertView");
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getAVReportView()
     */
    public final AVReportView getAVReportView()
    {
        throw unsupportedOperation("getAVReportView");
    }
    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getInstallationView()
     */
    public final InstallationView getInstallationView()
    {
        throw unsupportedOperation("getInstallationView");
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getAVSummaryView()
     */
    public AVSummaryView getAVSummaryView()
    {
        throw unsupportedOperation("getAVSummaryView");
    }
    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getAVSettingsView()
     */
    public AVSettingsView getAVSettingsView()
    {
        throw unsupportedOperation("getAVSettingsView");
    }
    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getAVStatusView()
     */
    public AVStatusView getAVStatusView()
    {
        throw unsupportedOperation("getAVStatusView");
    }
    
    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getAVOperationsView()
     */
    public AVOperationsView getAVOperationsView()
    {
        throw unsupportedOperation("getAVOperationsView");
    }
    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getProductPaneView()
     */
    public final ProductPaneView getProductPaneView()
    {
        throw unsupportedOperation("getProductPaneView");
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getEditorView()
     */
    public final EditorView getEditorView()
    {
        throw unsupportedOperation("getEditorView");
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getToolbarView()
     */
    public final ToolbarView getToolbarView()
    {
        throw unsupportedOperation("getToolbarView");
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getStatusbarView()
     */
    public final StatusbarView getStatusbarView()
    {
        throw unsupportedOperation("getStatusbarView");
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getMenuView()
     */
    public final MenuView getMenuView()
    {
        throw unsupportedOperation("getMenuView");
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#initMainFrame()
     */
    public final void initMainFrame()
    {
        throw unsupportedOperation("initMainFrame");
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#setMainFrame(javax.swing.JFrame)
     */
    public final void setMainFrame(JFrame mainFrame)
    {
        // The frame's toString() becomes part of the logged message.
        throw unsupportedOperation("setMainFrame", mainFrame);
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getMessageBoxTitle()
     */
    public final String getMessageBoxTitle()
    {
        throw unsupportedOperation("getMessageBoxTitle");
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getMainFrame()
     */
    public final JFrame getMainFrame()
    {
        throw unsupportedOperation("getMainFrame");
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#askConfirmation(java.lang.Object)
     */
    public final int askConfirmation(Object message)
    {
        throw unsupportedOperation("askConfirmation", message);
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#userConfirmed(java.lang.Object)
     */
    public final boolean userConfirmed(Object message)
    {
        throw unsupportedOperation("userConfirmed", message);
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#userConfirmed(java.lang.Object,
     *      int)
     */
    public final boolean userConfirmed(
        Object message, int defaultOption)
    {
        // defaultOption is never returned as an answer. Every confirmation and option dialog call
        // throws, so no choice is ever made on the user's behalf.
        throw unsupportedOperation("userConfirmed", message);
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#askConfirmation(java.lang.Object,
     *      int)
     */
    public final int askConfirmation(Object message, int optionType)
    {
        throw unsupportedOperation("askConfirmation", message);
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#askConfirmation(java.lang.Object,
     *      int, int)
     */
    public final int askConfirmation(
        Object message, int optionType, int defaultOption)
    {
        throw unsupportedOperation("askConfirmation", message);
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#showOptionDialog(java.lang.Object,
     *      int, int, javax.swing.Icon, java.lang.Object[], java.lang.Object)
     */
    public final int showOptionDialog(
        Object msg, int optionType, int messageType, Icon icon,
        Object[] options, Object defaultOption)
    {
        // Only msg and defaultOption reach the message. The option type, message type, icon and
        // option list are not logged.
        throw unsupportedOperation("showOptionDialog",
            concat(msg, defaultOption, " "));
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#showOptionDialog(java.lang.Object,
     *      int, int, javax.swing.Icon, java.lang.Object[], java.lang.Object,
     *      boolean)
     */
    public final int showOptionDialog(
        Object msg, int optionType, int messageType, Icon icon,
        Object[] options, Object defaultOption, boolean showOnlyOnMainFrame)
    {
        throw unsupportedOperation("showOptionDialog",
            concat(msg, defaultOption, " "));
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#showOptionDialog(java.lang.Object,
     *      int, int, javax.swing.Icon, java.lang.Object[], java.lang.Object,
     *      boolean, boolean)
     */
    public final int showOptionDialog(
        Object msg, int optionType, int messageType, Icon icon,
        Object[] options, Object defaultOption, boolean showOnlyOnMainFrame,
        boolean closable)
    {
        throw unsupportedOperation("showOptionDialog",
            concat(msg, defaultOption, " "));
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#showOptionDialog(java.lang.Object,
     *      int, int, javax.swing.Icon, java.lang.Object[], java.lang.Object,
     *      boolean, boolean, java.awt.Dialog[])
     */
    public final int showOptionDialog(
        Object msg, int optionType, int messageType, Icon icon,
        Object[] options, Object defaultOption, boolean showOnlyOnMainFrame,
        boolean closable, Dialog[] createdDialog)
    {
        throw unsupportedOperation("showOptionDialog",
            concat(msg, defaultOption, " "));
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#showMessage(java.lang.Object)
     */
    public final void showMessage(Object msgObject)
    {
        // Messages are logged instead of shown: plain messages at debug, errors at error and
        // warnings at warn. A null msgObject fails with NullPointerException before anything is
        // logged.
        logger.debug(msgObject.toString());
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#showErrorMessage(java.lang.Object)
     */
    public final void showErrorMessage(Object msgObject)
    {
        logger.error(msgObject.toString());
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#showWarningMessage(java.lang.Object)
     */
    public final void showWarningMessage(Object msgObject)
    {
        logger.warn(msgObject.toString());
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#startDefaultBrowser(java.net.URL)
     */
    public final void startDefaultBrowser(URL url)
    {
        throw unsupportedOperation("startDefaultBrowser", url);
    }
    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#addCustomAction(com.telteno.fsa.extension.CustomAction)
     */
    public final void addCustomAction(CustomAction action)
    {
        throw unsupportedOperation("addCustomAction", action);
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#updateActionStates()
     */
    public final void updateActionStates()
    {
        throw unsupportedOperation("updateActionStates");
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getMenuItem(java.lang.String)
     */
    public final JMenuItem getMenuItem(String commandName)
    {
        throw unsupportedOperation("getMenuItem", commandName);
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getToolbarButton(java.lang.String)
     */
    public final AbstractButton getToolbarButton(String commandName)
    {
        throw unsupportedOperation("getToolbarButton", commandName);
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#startProgress(int)
     */
    public final Object startProgress(int maxValue)
    {
        // Every startProgress overload throws, while startInfiniteProgress returns null instead of
        // an id. Only the infinite form lets a caller carry on without a GUI.
        throw unsupportedOperation("startProgress");
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#startProgress(java.lang.String,
     *      int)
     */
    public final Object startProgress(
        String settingName, int parts)
    {
        throw unsupportedOperation("startProgress", settingName);
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#startProgress(java.lang.String,
     *      int, int)
     */
    public final Object startProgress(
        String settingName, int parts, int startValue)
    {
        throw unsupportedOperation("startProgress", settingName);
    }
    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#startProgress(java.lang.String,
     *      int, int, boolean)
     */
    public final Object startProgress(
        String settingName, int parts, int startValue, boolean indeterminate)
    {
        throw unsupportedOperation("startProgress", settingName);
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#startProgress(java.lang.String,
     *      int, int, int)
     */
    public final Object startProgress(
        String settingName, int parts, int startValue, int minimumDisplayTime)
    {
        throw unsupportedOperation("startProgress", settingName);
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#startProgress(java.lang.String,
     *      int, int, int, boolean)
     */
    public final Object startProgress(
        String settingName, int parts, int startValue, int minimumDisplayTime,
        boolean hideProgressOnCancel)
    {
        throw unsupportedOperation("startProgress", settingName);
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#startProgress(java.lang.String,
     *      int, int, int, boolean, boolean)
     */
    public final Object startProgress(
        String settingName, int parts, int startValue, int minimumDisplayTime,
        boolean hideProgressOnCancel, boolean interruptOnCancel)
    {
        throw unsupportedOperation("startProgress", settingName);
    }

    public final Object startInfiniteProgress(String settingName)
    {
        // Null stands in for a progress id. The update methods below accept it and do nothing, but
        // getProgressMaximum, setProgressMaximum and isInProgress still throw for any id, null
        // included.
        return null;
    }

    public final Object startInfiniteProgress(
        String settingName, int startValue)
    {
        return null;
    }

    public final Object startInfiniteProgress(
        String settingName, int startValue, int minimumDisplayTime)
    {
        return null;
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getProgressMaximum(java.lang.Object)
     */
    public final int getProgressMaximum(Object id)
    {
        throw unsupportedOperation("getProgressMaximum", id);
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#setProgressMaximum(java.lang.Object,
     *      int)
     */
    public final void setProgressMaximum(Object id, int value)
    {
        throw unsupportedOperation("setProgressMaximum", id);
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#finishProgress(java.lang.Object)
     */
    public final void finishProgress(Object id)
    {
        // Progress updates are silently ignored.
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#cancelProgress(java.lang.Object)
     */
    public final void cancelProgress(Object id)
    {
        // Progress updates are silently ignored.
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#getProgress(java.lang.Object)
     */
    public final int getProgress(Object id)
    {
        // Returns -1 for every id, because no progress is ever tracked.
        return -1;
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#setProgress(java.lang.Object,
     *      int)
     */
    public final void setProgress(Object id, int value)
    {
        // Progress updates are silently ignored.
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#setProgress(java.lang.Object,
     *      java.lang.String, int)
     */
    public final void setProgress(Object id, String message, int value)
    {
        // Progress updates are silently ignored.
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#incProgress(java.lang.Object)
     */
    public final void incProgress(Object id)
    {
        // Progress updates are silently ignored.
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#incProgress(java.lang.Object,
     *      int)
     */
    public final void incProgress(Object id, int increment)
    {
        // Progress updates are silently ignored.
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#setProgressVisible(java.lang.Object,
     *      boolean)
     */
    public final void setProgressVisible(Object id, boolean visible)
    {
        // Progress updates are silently ignored.
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#setProgressMessage(java.lang.Object,
     *      java.lang.String)
     */
    public final void setProgressMessage(Object id, String m)
    {
        // Progress updates are silently ignored.
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#isInProgress(java.lang.Object)
     */
    public final boolean isInProgress(Object id)
    {
        throw unsupportedOperation("isInProgress", id);
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#showStatus(java.lang.String)
     */
    public final void showStatus(String status)
    {
        throw unsupportedOperation("showStatus", status);
    }

    /* (non-Javadoc)
     * @see com.telteno.fsa.ui.GUIManagerPrv#updateEditor(boolean)
     */
    public final void updateEditor(boolean allPanes)
    {
        throw unsupportedOperation("updateEditor",
            String.valueOf(allPanes));
    }

    /**
     * @see GUIManagerPrv#addViewChangeListener(ChangeListener)
     **/
    public void addViewChangeListener(ChangeListener listener)
    {
        // Listener registration throws as well, so no view change events can ever be delivered.
        throw unsupportedOperation("addViewChangeListener");
    }

    /**
     * @see GUIManagerPrv#removeViewChangeListener(ChangeListener)
     **/
    public void removeViewChangeListener(ChangeListener listener)
    {
        throw unsupportedOperation("removeViewChangeListener");
    }

    /**
     * @see GUIManagerPrv#fireViewChanged()
     */
    public void fireViewChanged()
    {
        throw unsupportedOperation("fireViewChanged");
    }

    /**
     * @see GUIManagerPrv#addViewItemChangeListener(ChangeListener)
     */
    public void addViewItemChangeListener(ChangeListener listener)
    {
        throw unsupportedOperation("addViewItemChangeListener");
    }

    /**
     * @see GUIManagerPrv#removeViewItemChangeListener(ChangeListener)
     **/
    public void removeViewItemChangeListener(ChangeListener listener)
    {
        throw unsupportedOperation("removeViewItemChangeListener");
    }

    /**
     * @see GUIManagerPrv#fireViewItemChanged()
     */
    public void fireViewItemChanged()
    {
        throw unsupportedOperation("fireViewItemChanged");
    }
    

    /**
	 * Mark the current view.
	 */
	public void setCurrentView(Object currentView)
	{
        // The view object's toString() is used in the message.
        throw unsupportedOperation("setCurrentView", currentView);
	}
    
    /**
     * Get current GUI mode
     * 
     * @return Current GUI mode as in {@link GUIModes}, eg. <code>GUIModes.POLICY_MODE</code>
     * @see GUIModes
     */
    public int getCurrentGUIMode()
    {
        // There is no current mode to report, so this throws instead of returning a GUIModes
        // value.
        throw unsupportedOperation("getCurrentGUIMode");
    }
    
    /**
     * @see GUIManagerPrv#getCurrentDomains()
     */
    public Collection getCurrentDomains()
    {
        throw unsupportedOperation("getCurrentDomains");
    }
    
    /**
     * Returns the current view id.
     * @return The current view id.
     */
    public String getCurrentViewID()
    {
        throw unsupportedOperation("getCurrentViewID");
    }
    
    /**
     * @return The current view item id.
     */
    public String getCurrentViewItem()
    {
        throw unsupportedOperation("getCurrentViewItem");
    }
    
    /**
     * @see GUIManagerPrv#navigateTo(int, Collection, String, String, boolean)
     */
    public void navigateTo(int mode, Collection domains, String viewID,
            String viewItemID, boolean remember)
    {
        // Only the view and item ids are logged, e.g. "navigateTo : a b". With a null item id,
        // only the view id is logged.
        throw unsupportedOperation("navigateTo", concat(viewID, viewItemID, " "));
    }
    
    /**
     * Switch into given GUI mode.
     * 
     * @param mode GUI mode as defined in {@link GUIModes}, eg. <code>GUIModes.POLICY_MODE</code>
     * @see GUIModes
     */
    private void switchMode(int mode)
    {
        throw unsupportedOperation("switchMode", String.valueOf(mode));
    }

    /**
     * Is there point for forward navigation
     * 
     * @return <code>true</code> if next history point is available
     */
    public boolean isNextHistoryPointAvailable()
    {
        throw unsupportedOperation("isNextHistoryPointAvailable");
    }

    /**
     * Is there point for backward (<i>back</i>) navigation
     * 
     * @return <code>true</code> if previous history point is available
     */
    public boolean isPreviousHistoryPointAvailable()
    {
        throw unsupportedOperation("isPreviousHistoryPointAvailable");
    }
    
    private final UnsupportedOperationException unsupportedOperation(
    String msg)
    {
        // A null detail keeps the message to the bare method name, e.g. "showUI".
        return unsupportedOperation(msg, null);
    }
    
    private final String concat(Object o1, Object o2, String delim)
    {
        // Worked examples: concat("initUI", "true", " : ") gives "initUI : true", and concat("x",
        // null, d) gives "x". concat(null, null, d) gives "". When only o1 is null, string
        // concatenation yields "null", so concat(null, "y", " ") gives "null y". An empty-string
        // o2 is not null, so the delimiter is still added.
        return (o2 == null ? (o1 == null ? "" : o1.toString()) : o1 + delim + o2);
    }
    
    private final UnsupportedOperationException unsupportedOperation(
    String fullX, Object delimVal)
    {
        // The detail is appended after " : ". For example, showOptionDialog with msg "Delete?" and
        // defaultOption "No" gives "showOptionDialog : Delete? No". If both are null, the detail
        // is "" and the message ends in "showOptionDialog : ".
        fullX = concat(fullX, delimVal, " : ");
        UnsupportedOperationException unsupptExc = 
            new UnsupportedOperationException(fullX);
        // Logged with its stack trace at error level when created, so the failed call is recorded
        // even if a caller catches the exception.
        logger.error(fullX, unsupptExc);
        // The exception is returned, not thrown, so callers write "throw
        // unsupportedOperation(...)". The compiler then accepts methods with a return type that
        // have no return statement.
        return unsupptExc;
    }
}
