/*
 * Shows alerts in the shared host-message view. It gives the superclass the alert manager and the
 * ALERTS message type. It hooks listeners onto the "View.Alerts" menu item and toolbar button and
 * the "Refresh.Alerts" menu item, and adds a link that asks the GUI manager to locate a fixed OID.
 * The manager highlights the View.Alerts icons when new packages arrive. The view puts the plain
 * icons back when it is shown, when the domain selection changes, or when View.Alerts is clicked,
 * but only while the root domain is selected and this view is current.
 */
package com.telteno.fspmc.ui.advanced.hostmessage.alert;

import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.app.impl.SimpleContext;
import com.telteno.common.app.impl.resolver.LinkedContextModuleResolver;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.image.SaturationImageFilter;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.extension.Editor;
import com.telteno.fsa.hostmessage.Alert;
import com.telteno.fsa.hostmessage.HostMessageType;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.advanced.hostmessage.HostMessageTableModel;
import com.telteno.fspmc.ui.advanced.hostmessage.HostMessageView;
import com.telteno.fspmc.ui.av.CustomGuiMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ImageFilter;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

import org.w3c.dom.Element;

public final class AlertView extends HostMessageView {

    /**
     * Identifier returned by getId and passed to navigateTo, so the GUI manager opens this view by
     * it.
     */
    public static final String VIEW_ID = "alerts";

    /**
     * OID handed to locateOid when the configure/view link is clicked.
     */
    private static final String ALERTS_FORWARDNIGS_OID = "1.3.6.1.4.1.2213.11.1.18.20";

    /**
     * Kept in a field so dispose can remove the same instance from both the menu item and the
     * toolbar button.
     */
    private ActionListener viewAlertsListener;

    private ActionListener refreshAlertsListener;

    public AlertView(FspmcApi fspmc, CustomGuiMode ui, Element tabNode) {
        // The alert manager becomes this view's manager, and the message type is fixed to ALERTS.
        super(fspmc, ui, tabNode, fspmc.getAlertManagerPrv(), "av.alert",
                HostMessageType.ALERTS);
    }

    public String getId() {
        return VIEW_ID;
    }

    /**
     * The menu listeners and the link are added only after the superclass has been set up with the
     * model.
     */
    protected void init(HostMessageTableModel model) {
        super.init(model);
        addMenuListeners();
        createConfigureAftLink();
    }

    protected Editor createViewer() {
        AlertEditor viewer = new AlertEditor();
        // The viewer gets its own context that resolves modules through the application context,
        // and the editor is registered in it under AlertEditor.MODULE_ID.
        SimpleContext viewerCtx = new SimpleContext(new LinkedContextModuleResolver(
                fspmc.getContext()), 1);
        viewerCtx.registerModule(AlertEditor.MODULE_ID, viewer);
        return viewer;
    }

    private void addMenuListeners() {
        viewAlertsListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                SuperDomain rootDomain = fspmc.getDomainManagerPrv().getRootDomain();
                FspmcGUIManager guiManager = fspmc.getFspmcGUIManager();
                // The domain test compares by reference against the root domain. When another view
                // is showing or a non-root domain is selected, the click navigates to the root
                // domain and this view. Otherwise it only clears the highlight and calls
                // update(null), which makes the manager poll again.
                boolean domainChanges = guiManager.getSelectedDomain() != rootDomain;
                boolean viewChanges = !isCurrentView();
                if (viewChanges || domainChanges)
                    guiManager.navigateTo(null, Collections.singleton(rootDomain),
                            VIEW_ID, null, true);
                else {
                    unhighlightButtonIfNeeded();
                    fspmc.getAlertManagerPrv().update(null);
                }
            }
        };

        FspmcGUIManager guiManager = fspmc.getFspmcGUIManager();
        guiManager.getMenuItem("View.Alerts").addActionListener(
                viewAlertsListener);
        guiManager.getToolbarButton("View.Alerts").addActionListener(
                viewAlertsListener);
        refreshAlertsListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Delegates to the view manager held by the superclass; in AlertViewManagerImpl
                // this clears the model before any reload.
                hostMessageViewManager.refresh();
            }
        };
        guiManager.getMenuItem("Refresh.Alerts").addActionListener(
                refreshAlertsListener);
    }

    private void createConfigureAftLink() {
        // The label is viewAFT in read-only sessions and confAFT otherwise; the click action is
        // the same in both cases.
        AbstractButton confAFTButton = new Link(fspmc.getSessionManagerPrv()
                .isReadOnlyMode() ? ResourceUtils
                .getResourceString("viewAFT") : ResourceUtils.getResourceString("confAFT"));
        linksPanel.add(confAFTButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
                1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        confAFTButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Asks the GUI manager to locate ALERTS_FORWARDNIGS_OID.
                fspmc.getGUIManagerPrv().locateOid(null, ALERTS_FORWARDNIGS_OID, -1,
                        false);
            }
        });
    }

    protected void viewSelected() {
        unhighlightButtonIfNeeded();
        // refreshed is set by the manager's refresh and tells whether the last refresh actually
        // loaded alerts; only then is an update requested before the superclass handles the
        // selection.
        if (refreshed)
            fspmc.getAlertManagerPrv().update(null);
        super.viewSelected();
    }

    protected void domainSelectionChanged() {
        unhighlightButtonIfNeeded();
        super.domainSelectionChanged();
    }

    private void unhighlightButtonIfNeeded() {
        // The highlight is cleared only while the root domain is selected in the policy domain
        // view and this tab is current.
        if (isRootDomainSelected() && isCurrentView())
            highlightButton(false);
    }

    private boolean isRootDomainSelected() {
        return fspmc.getFspmcGUIManager().getPolicyDomainView().isRootSelected();
    }

    /**
     * true picks the view-alerts icon and passes it through a 0.65 saturation filter; false
     * restores the plain alert-sending icon. The toolbar button and the menu item are both set, so
     * they stay in step.
     */
    public void highlightButton(boolean highlight) {
        String iconName = highlight ? "view-alerts" : "alert-sending";
        ImageIcon toolBarIcon = Style.getCommonToolBarIcon(iconName);
        ImageIcon menuIcon = Style.getCommonMenuIcon(iconName);
        if (highlight) {
            ImageFilter imageFilter = new SaturationImageFilter(0.65f);
            toolBarIcon = createDimmedIcon(toolBarIcon, imageFilter);
            menuIcon = createDimmedIcon(menuIcon, imageFilter);
        }
        fspmc.getGUIManagerPrv().getToolbarButton("View.Alerts")
                .setIcon(toolBarIcon);
        fspmc.getGUIManagerPrv().getMenuItem("View.Alerts").setIcon(
                menuIcon);
    }

    private static ImageIcon createDimmedIcon(ImageIcon icon, ImageFilter imageFilter) {
        // Builds a new icon from the filtered image of the given icon.
        return new ImageIcon(UiUtils.createFilteredImage(icon.getImage(), imageFilter));
    }

    public void dispose(boolean exiting) {
        super.dispose(exiting);
        // When the application is exiting, the listeners are left in place. Otherwise they are
        // removed, so a disposed view no longer reacts to the menu or the toolbar.
        if (!exiting) {
            FspmcGUIManager guiManager = fspmc.getFspmcGUIManager();
            guiManager.getMenuItem("View.Alerts").removeActionListener(
                    viewAlertsListener);
            guiManager.getToolbarButton("View.Alerts")
                    .removeActionListener(viewAlertsListener);
            guiManager.getMenuItem("Refresh.Alerts")
                    .removeActionListener(refreshAlertsListener);
        }
    }

    public Alert getSelectedAlert() {
        // An empty selection gives null, since casting null is allowed.
        return (Alert) getSelectedHostMessage();
    }
}
