/*
 * Builds the installation page: a heading, a column of clickable action items, a "policy based
 * installations" heading, and an installation editor panel. The editor panel is started, restarted
 * or stopped as the user enters or leaves the view, or picks another domain. When the root domain
 * has no children and the session can write, on Windows, a blinking red "start here" hint is
 * attached beside the Autodiscover item for one minute. It is removed on the first click of a core
 * action or on a subdomain change. initUi must add the hint before the core links, because an
 * action item only picks up the hint if the hint already exists when the item is added.
 */
package com.telteno.fspmc.ui.av.installation;

import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.icon.TranslucentImageIcon;
import com.telteno.common.style.Style;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.Platform;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.SessionManagerInt;
import com.telteno.fsa.domain.DomainManagerPrv;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.product.editors.InstallationEditor;
import com.telteno.fsa.product.editors.InstallationEditorComponent;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.SinglePageView;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.Timer;

import org.w3c.dom.Element;

public final class InstallationView extends SinglePageView {
    /** The <code>id</code> of this view. */
    public static final String VIEW_ID = "installation";

    // Panels
    private final FPanel actionItemsPanel = new FPanel(new FGridBagLayout());
    /**
     * Looks up an action item by its action command. An item added with a null command is shown on
     * the page but is never put in this map.
     */
    private final Map<String,ActionItem> actionCommandToLinkMap = new HashMap<String,ActionItem>(8);

    // Installation editor
    private final InstallationEditor instEditor;
    /**
     * Records whether start() has been called. updateEditor uses it to choose between start and
     * restart, and stopEditor uses it to stop only an editor that is running.
     */
    private boolean instEditorStarted = false;

    private final FPanel mainPanel;

    /**
     * The next free grid row in actionItemsPanel. It is taken and then incremented each time an
     * item is added.
     */
    private int row = 0;

    /**
     * Non-null only while the hint is on screen. deleteStartHint sets it back to null, and the
     * timer is created only together with the label.
     */
    private FLabel startHintLabel = null;
    private Timer startHintBlinkingTimer;

    /** Creates a new instance of InstallationView */
    public InstallationView(FspmcApi fspmc, CustomGuiMode ui, Element tabNode) {
        super(fspmc, ui, tabNode);

        actionItemsPanel.setOpaque(false);

        instEditor = (InstallationEditor)this.fspmc.getContext().getModule(InstallationEditor.MODULE_ID);

        FLabel policyBasedInstallationsLabel = UiUtils.createHeading2Label(ResourceUtils.getResourceString("ieTitle"));

        // The grid rows are: 0 for the page heading, 1 for the action items, 2 for the policy
        // heading, and 3 for the editor component added later by updateEditor.
        mainPanel = new FPanel(new FGridBagLayout());
        mainPanel.setOpaque(false);

        // Page heading
        mainPanel.add(getPageHeading(),
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 0,
                                                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                    0, 0, 0, 0));

        // Action items panel
        mainPanel.add(actionItemsPanel,
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1, 0,
                                                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                    10, 16, 0, 16));

        // Policy based installations label
        mainPanel.add(policyBasedInstallationsLabel,
                FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1, 0,
                                                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                    0, 16, 0, 16));
    }

    public String getId() {
        return VIEW_ID;
    }

    /**
     * The order matters: addStartHint must create the label before initCoreLinks adds the
     * Autodiscover item that the label gets attached to.
     */
    public void initUi(Element tabNode) {
        super.initUi(tabNode);

        addStartHint();

        initCoreLinks();
    }

    private void addStartHint() {
        DomainManagerPrv domainManager = fspmc.getDomainManagerPrv();
        final FspmcGUIManager guiManager = fspmc.getFspmcGUIManager();
        SessionManagerInt sessionManager = fspmc.getSessionManager();
        SuperDomain rootDomain = domainManager.getRootDomain();
        // The hint is shown only when there are no subdomains yet and the session is not
        // read-only.
        if ((!rootDomain.hasChildren()) && (!sessionManager.isReadOnlyMode())) {
            // Only on Windows.
            if (Platform.currentPlatform() == Platform.WINDOWS_NT) {
                // Add the info label
                startHintLabel = new FLabel(ResourceUtils.getResourceString("startByClickingHere"));
                // The icon and the text colour both start at alpha 0, so the hint is invisible
                // until the timer begins fading it in.
                final TranslucentImageIcon arrowIcon = new TranslucentImageIcon(ResourceUtils.getResourceIcon("click-here-arrow.gif"), 0);
                startHintLabel.setIconTextGap(8);
                startHintLabel.setIcon(arrowIcon);

                Font font = startHintLabel.getFont();
                startHintLabel.setFont(font.deriveFont(font.getStyle() | Font.BOLD));
                startHintLabel.setForeground(Style.setAlpha(Color.RED, 0));

                // Start timer to blink it for 1 min.
                startHintBlinkingTimer = new Timer(50, new ActionListener() {
                    private int alpha = 0;
                    private int delta = 16;
                    private long startTime = -1;
                    public void actionPerformed(ActionEvent e) {
                        // The first tick records the start time. Once 60 s have passed,
                        // deleteStartHint stops the timer and sets the label to null, so the check
                        // below skips any further fading.
                        if (startTime == -1) {
                            startTime = System.currentTimeMillis();
                        } else {
                            if ((System.currentTimeMillis() - startTime) > (60 * 1000L)) {
                                deleteStartHint();
                            }
                        }
                        if (startHintLabel != null) {
                            // Alpha goes up in steps of 16 from 0 to 176. The next step would be
                            // 192, which is past 180, so the step becomes -16 and alpha goes back
                            // to 176. Going down, -16 is below 0, which turns the step positive
                            // again at 0.
                            alpha += delta;
                            if ((alpha > 180) || (alpha < 0)) {
                                delta = -1 * delta;
                                alpha += delta;
                            }
                            startHintLabel.setForeground(Style.setAlpha(Color.RED, alpha));
                            arrowIcon.setAlphaFactor(alpha);
                        }
                    }
                });
                // Blinking starts only once the main window has opened. The listener then removes
                // itself, so the timer is started a single time.
                guiManager.getMainWindow().addWindowListener(new WindowAdapter() {
                    public void windowOpened(WindowEvent e) {
                        startHintBlinkingTimer.start();
                        guiManager.getMainWindow().removeWindowListener(this);
                    }
                });
            }
        }
    }

    /**
     * Any change that may alter the subdomain count removes the hint before the usual handling in
     * the superclass.
     */
    protected void maybeSubdomainCountChanged(DomainStructureEvent event) {
        deleteStartHint();
        super.maybeSubdomainCountChanged(event);
    }

    /**
     * Does nothing if the hint is already gone, so calling it again is harmless. It stops the
     * timer first, detaches the label from the item it was placed in, and then relays out that
     * item.
     */
    private void deleteStartHint() {
        if (startHintLabel != null) {
            startHintBlinkingTimer.stop();
            JComponent parent = (JComponent)startHintLabel.getParent();
            parent.remove(startHintLabel);
            UiUtils.revalidateAndRepaint(parent);
            startHintLabel = null;
        }
    }


    /**
     * The three editing items are added only outside read-only mode, while the
     * installation-package item is always added. Each one starts without an Action, so its link
     * and action stay null until setAction is called on it, for example after getActionItem looks
     * it up.
     */
    private void initCoreLinks() {
        if (!fspmc.getSessionManager().isReadOnlyMode()) {
            addActionItem("Edit.Autodiscover", new ActionItem());
            addActionItem("Edit.PushInstall", new ActionItem());
            addActionItem("Edit.ImportAutoregs", new ActionItem());
        }
        addActionItem("Tools.InstPack", new ActionItem());
    }

    /**
     * Stops the editor only if this view is the current one as the view change begins.
     */
    protected void viewChanging() {
        super.viewChanging();
        if (isCurrentView()) {
            stopEditor();
        }
    }

    /**
     * Starts or refreshes the editor if this view became the current one.
     */
    protected void viewChanged() {
        super.viewChanged();
        updateEditor();
    }

    /**
     * Refreshes the editor for the newly selected domain when this view is the current one.
     */
    protected void domainSelectionChanged() {
        super.domainSelectionChanged();
        updateEditor();
    }

    public JComponent getComponent() {
        return mainPanel;
    }

    /**
     * The first activation calls start, and later ones call restart. The editor component is then
     * placed in row 3 with weight 1 in both directions, so it fills the remaining space.
     */
    public void updateEditor() {
        if (isCurrentView()) {
            try {
                if (!instEditorStarted) {
                    instEditor.start();
                    instEditorStarted = true;
                } else {
                    instEditor.restart();
                }

                InstallationEditorComponent instEditorComponent = (InstallationEditorComponent)instEditor.getComponent();
                instEditorComponent.setOpaque(false);

                // Installation editor
                mainPanel.add(instEditorComponent,
                        FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 1, 1,
                                                            FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                            FGridBagConstraints.Fill.GB_BOTH,
                                                            5, 16, 16, 16));
            } catch(ThreadDeath death) {
                throw death;
            } catch(Throwable e) {
                ErrorLog.log(e);
            }
        }
    }

    /**
     * Clears the started flag so that the next updateEditor calls start rather than restart.
     */
    private void stopEditor() {
        try {
            if (instEditorStarted) {
                instEditor.stop();
                instEditorStarted = false;
            }
        } catch(ThreadDeath death) {
            throw death;
        } catch(Throwable e) {
            ErrorLog.log(e);
        }
    }

    /**
     * Wraps an Action in a new item and registers it under the action's ACTION_COMMAND_KEY value,
     * if it has one.
     */
    public void addActionItem(Action action) {
        ActionItem link = new ActionItem();
        link.setAction(action);
        String actionCommand = (String)action.getValue(Action.ACTION_COMMAND_KEY);
        addActionItem(actionCommand, link);
    }

    /**
     * If a command is added twice, the map points to the later item, but both items stay on the
     * page.
     */
    private void addActionItem(String actionCommand, ActionItem actionItem) {
        if (actionCommand != null) {
            actionCommandToLinkMap.put(actionCommand, actionItem);
        }
        actionItemsPanel.add(actionItem,
                FGridBagLayout.getSharedConstraints(0, row++, 1, 1, 1, 0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_HORIZONTAL,
                        0, 0, 16, 0));
        // Puts the hint to the right of the Autodiscover link, in column 1 of that item's grid.
        if ((startHintLabel != null) && ("Edit.Autodiscover".equals(actionCommand))) {
            actionItem.add(startHintLabel,
                    FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0, 0,
                                                        FGridBagConstraints.Anchor.GB_WEST,
                                                        FGridBagConstraints.Fill.GB_NONE,
                                                        0, 7, 0, 0));
        }
        // Copies the action's enabled state to the link. Items that have no action are left as
        // they are.
        actionItem.update();
    }

    /**
     * Returns null when no item is registered under the command.
     */
    public ActionItem getActionItem(String actionCommand) {
        return actionCommandToLinkMap.get(actionCommand);
    }

    /**
     * Stops the editor whatever the value of exiting.
     */
    public void dispose(boolean exiting) {
        stopEditor();
    }

    // Inner classes

    public final class ActionItem extends FPanel {
        private final HelpText descriptionLabel = new HelpText();
        private Link link = null;
        private Action action = null;

        ActionItem() {
            super(new FGridBagLayout());

            this.setOpaque(false);
            descriptionLabel.setOpaque(false);
        }

        /**
         * Binds this item to an Action. It keeps the link's text, icon, enabled state and
         * description in step with the action's later property changes, then builds the link and
         * lays out the item.
         */
        public void setAction(final Action action) {
            this.action = action;
            action.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    // The "InstallView.Name" property takes priority over the label. A change to
                    // the plain Name is applied only while that property is unset.
                    if (e.getPropertyName().equals("Name")) {
                        if (action.getValue("InstallView.Name") == null) {
                            String text = (String)e.getNewValue();
                            ActionItem.this.link.setText(text);
                        }

                    } else if (e.getPropertyName().equals("LongDescription")) {
                        ActionItem.this.setDescription((String)e.getNewValue());

                    } else if (e.getPropertyName().equals("enabled")) {
                        Boolean enabledState = (Boolean)e.getNewValue();
                        ActionItem.this.setEnabled(enabledState.booleanValue());

                    } else if (e.getPropertyName().equals(Action.LARGE_ICON_KEY)) {
                        Icon icon = (Icon)e.getNewValue();
                        ActionItem.this.link.setIcon(icon);

                    } else if (e.getPropertyName().equals("InstallView.Name")) {
                        String text = (String)e.getNewValue();
                        ActionItem.this.link.setText(text);
                    }
                }
            });

            // The label uses "InstallView.Name" if it is present, and otherwise falls back to the
            // action's NAME.
            String name = (String)action.getValue("InstallView.Name");
            if (name == null) {
                name = (String)action.getValue(Action.NAME);
            }
            link = new Link((ImageIcon)action.getValue(Action.LARGE_ICON_KEY), name);
            Font origFont = link.getFont();
            // Rebuilds the font only if it is not bold yet, keeping its name, size and other style
            // bits.
            if ((origFont.getStyle() & Font.BOLD) == 0) {
                link.setFont(new Font(origFont.getName(),origFont.getStyle()|Font.BOLD, origFont.getSize()));
            }

            link.addMouseListener(new MouseAdapter() {
                // While the item is enabled, hovering shows the action's SHORT_DESCRIPTION in the
                // status bar and leaving clears it.
                public void mouseEntered(MouseEvent e) {
                    if (isEnabled()) {
                        fspmc.getGUIManagerPrv().showStatus((String)action.getValue(Action.SHORT_DESCRIPTION));
                    }
                }

                public void mouseExited(MouseEvent e) {
                    if (isEnabled()) {
                        fspmc.getGUIManagerPrv().showStatus("");
                    }
                }
            });

            link.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    if (isEnabled()) {
                        String actionCommand = (String)action.getValue(Action.ACTION_COMMAND_KEY);
                        // Clicking any of the four core actions removes the start hint first. The
                        // action is then run with the link as the event source.
                        if ("Edit.Autodiscover".equals(actionCommand)
                                || "Edit.PushInstall".equals(actionCommand)
                                || "Edit.ImportAutoregs".equals(actionCommand)
                                || "Tools.InstPack".equals(actionCommand)
                                ) {
                            deleteStartHint();
                        }
                        action.actionPerformed(new ActionEvent(link, ActionEvent.ACTION_PERFORMED, actionCommand));
                    }
                }
            });

            this.setDescription((String)action.getValue(Action.LONG_DESCRIPTION));

            this.add(link,
                    FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_WEST,
                            FGridBagConstraints.Fill.GB_HORIZONTAL,
                            0, 0, 0, 0));
            // The description sits under the link and spans two columns, so it also runs below the
            // hint column.
            this.add(descriptionLabel,
                    FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 1, 0, FGridBagConstraints.Anchor.GB_WEST,
                            FGridBagConstraints.Fill.GB_HORIZONTAL,
                            8, 0, 0, 0));
        }

        void setDescription(String description) {
            descriptionLabel.setText(description);
        }

        public void update() {
            if (action != null) {
                setEnabled(action.isEnabled());
            }
        }

        /**
         * Enables or disables only the link, not the panel. isEnabled reads the same link state,
         * which is what the mouse and click handlers check.
         */
        public void setEnabled(boolean enabled) {
            link.setEnabled(enabled);
        }

        public boolean isEnabled() {
            return link.isEnabled();
        }
    }
}
