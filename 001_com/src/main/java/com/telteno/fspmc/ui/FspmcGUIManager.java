package com.telteno.fspmc.ui;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.awt.FFrame;
import com.telteno.common.awt.Footer;
import com.telteno.common.launcher.LauncherException;
import com.telteno.common.style.FontSpec;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fspmc.ui.av.GuiModeDefinition;
import com.telteno.fspmc.ui.common.MenuView;
import com.telteno.fspmc.ui.common.ToolbarView;
import com.telteno.fspmc.ui.common.domain.PolicyDomainView;
import com.telteno.fspmc.ui.common.message.MessageView;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.UIManager;
import javax.swing.event.TreeSelectionListener;

/**
 * FspmcGUIManager.<p>
 *
 * Main goal is to provide common access point (with minor
 * additions) to the different GUI page properties.
 *
 */
public interface FspmcGUIManager extends GUIManagerPrv {

    void initMainFrame();

    void initLookAndFeel();

    void createUi();

    void initUi(boolean domainsListReceived);

    /**
     * Shows the main UI.
     */
    void showUi();

    /**
     * Restart the console with same parameters.
     * @return Returns true if the restart was completed successfully,
     *  otherwise false.
     * @throws LauncherException If restart failed.
     */
    boolean restart() throws LauncherException;

    void setMainWindow(FFrame view);

    /**
     * Adds no methods. The marker means something only to code that checks a listener's type.
     */
    public interface InterruptedSelectionListener extends TreeSelectionListener {
        // just a marker
    }

    /**
     * Marker like InterruptedSelectionListener, and it carries no methods either.
     */
    public interface DelayedSelectionListener extends TreeSelectionListener {
        // just a marker
    }

    PolicyDomainView getPolicyDomainView();

    ToolbarView getToolbarView();

    MenuView getMenuView();

    Footer getFooter();

    MessageView getMessageView();

    void addViewListener(ViewListener listener);

    void removeViewListener(ViewListener listener);

    /**
     * Notify listeners registered through addViewListener.
     */
    void fireViewChanging();

    void fireViewChanged();

    void fireViewItemChanged();

    void setCurrentView(final FspmcView view);

    FspmcView getViewById(final String viewId);

    String getCurrentViewId();

    String getCurrentViewItem();


    /**
     * Navigates to some defined location.
     * @param guiMode the gui mode id
     * @param domains domains to view by the gui mode
     * @param viewId the id of the visual location to navigate
     * @param viewItem the location-specific view item parameter
     * @param addToHistory if history element should be added
     */
    void navigateTo(final String guiMode, final Collection<? extends Domain> domains, final String viewId, final String viewItem, boolean addToHistory);

    boolean isNextHistoryPointAvailable();

    boolean isPreviousHistoryPointAvailable();


    /**
     * Get the default font that is to be used in the console by default.
     * @return the font that is to be used in the console by default.
     */
    FontSpec getDefaultFontSpec();

    FontSpec getFontSpec();

    boolean setFontSpec(FontSpec fontSpec);



    List<UIManager.LookAndFeelInfo> getAvailableSupportedLookAndFeels();

    UIManager.LookAndFeelInfo getDefaultLookAndFeelInfo();

    UIManager.LookAndFeelInfo getLookAndFeelInfo();

    boolean setLookAndFeelInfo(final UIManager.LookAndFeelInfo lookAndFeelInfo);


    boolean isEnglishLanguageByDefault();

    boolean isEnglishLanguage();

    boolean  setEnglishLanguage(boolean value);

    /**
     * show or hide the message view
     * @param visible true to show; false to hide
     */
    void setMessageViewVisible(boolean visible);

    void updateActionStates();

    void updateEditor();

    boolean saveCurrentPolicyData();

    /**
     * Redeclared with the same signature as in GUIManagerPrv.
     */
    @Override
    void distributePolicies();

    Map<String, GuiModeDefinition> getGuiModes();

    /**
     * Highlight the import autoreg button.
     * @param highlight True to highlight button
     */
    public void highlightImportAutoregButton(boolean highlight);

}
