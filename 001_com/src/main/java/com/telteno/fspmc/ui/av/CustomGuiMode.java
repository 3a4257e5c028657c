/*
 * Builds one configurable GUI mode whose tabs come from an XML definition. createViews turns the
 * children of the definition's "views" element into ordered view objects. createUi lays those
 * views out as tabs beside the domain tree, under the toolbar and above the footer, with a message
 * panel that starts hidden. initUi wires listeners, picks the starting tab and restores the
 * divider. The selected tab index is kept in a per-mode properties store under
 * "fsa.ui.av.currentView", and the current view is always read back from that stored index, not
 * from the tabbed pane. The calls must run in the order createViews, createUi, initUi.
 */
package com.telteno.fspmc.ui.av;

import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.awt.FFrame;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FSplitPane;
import com.telteno.common.awt.FTabbedPane;
import com.telteno.common.awt.FToolBar;
import com.telteno.common.awt.PlainDialog;
import com.telteno.common.util.FallbackPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.PropertiesStoreProxy;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.fsa.SessionManagerInt;
import com.telteno.fsa.comm.service.dbupdate.DbDefinition;
import com.telteno.fsa.policy.PolicyDataAdapter;
import com.telteno.fsa.policy.PolicyDataEvent;
import com.telteno.fsa.policy.PolicyDataListener;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspmc.ui.advanced.hostmessage.alert.AlertView;
import com.telteno.fspmc.ui.advanced.hostmessage.avreport.AvReportView;
import com.telteno.fspmc.ui.advanced.policy.PolicyView;
import com.telteno.fspmc.ui.advanced.status.StatusView;
import com.telteno.fspmc.ui.av.installation.InstallationView;
import com.telteno.fspmc.ui.av.operations.OperationsView;
import com.telteno.fspmc.ui.av.settings.AVSettingsView;
import com.telteno.fspmc.ui.av.status.AVStatusView;
import com.telteno.fspmc.ui.av.summary.AVSummaryView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;

/**
 * The AV mode of the GUI.
 */
public class CustomGuiMode extends GuiMode {

  private final GuiModeDefinition modeDef;
  private DbDefinition virusDbDefinition = null;
  /**
   * Tab order: a view's index in this list equals its tab index in productPanel. A view with a
   * duplicate id stays in the list, but only the later one is kept in idToView.
   */
  private final List<CustomGuiModeView> views = new ArrayList<CustomGuiModeView>(8);
  private final Map<String,CustomGuiModeView> idToView = new HashMap<String, CustomGuiModeView>(16);
  private FPanel mainPanel = null;
  private FSplitPane splitPanel = null;
  private FSplitPane verticalSplitPanel = null;
  private JComponent messagePanel = null;
  private FTabbedPane productPanel = null;
  /**
   * Cleared while the View.Message check box is being updated, so any call back into
   * setMessageViewVisible during that update is ignored.
   */
  private boolean enableMessageViewMenuAction = true;
  private PolicyDataListener policyDataListener;

  private final PropertiesStore properties;

  public CustomGuiMode(FspmcApi fspmc, FFrame mainFrame, GuiModeDefinition mode) {
    super(fspmc, mainFrame);
    modeDef = mode;
    // Keys go through a proxy that appends ".<mode id>" before reaching the session manager. For
    // example, "fsa.ui.av.currentView" in mode "x" becomes "fsa.ui.av.currentView.x", which gives
    // each mode its own stored tab. The proxy is wrapped together with the plain session manager
    // in a FallbackPropertiesStore.
    properties = new FallbackPropertiesStore(
      new PropertiesStoreProxy(fspmc.getSessionManager()) {
        protected String mapName(String name) {
          return name + '.' + modeDef.getId();
        }

        protected String unmapName(String name) {
          String suffix = '.' + modeDef.getId();
          // Reverses mapName. Stored names without this mode's suffix map to null, so keys of
          // other modes or unscoped keys are not exposed as this mode's names.
          if (name.endsWith(suffix)) return name.substring(0, name.length() - suffix.length());
          else return null;
        }
      },
      fspmc.getSessionManager()
    );
  }

  public PropertiesStore getPropertiesStore() {
    return properties;
  }

  /**
   * Returns the underlying definition of this custom GUI mode.
   *
   * @return the definition of this custom mode
   */
  public GuiModeDefinition getGuiModeDefinition() {
    return modeDef;
  }

  public String getName() {
    return modeDef.getName();
  }

  public void createViews() {
    // A missing "virus-db" element leaves virusDbDefinition null. View elements with unrecognised
    // tag names are skipped, and calling this twice would add every view again.
    Element rootElement = modeDef.getRootElement();
    Element virusDbElement = DomFacade.getChildByName(rootElement, "virus-db");
    if (virusDbElement != null) {
      virusDbDefinition = modeDef.createDbDefinition(virusDbElement);
    }
    for (Element viewNode : DomFacade.getChildren(DomFacade.getChildByName(rootElement, "views"))) {
      CustomGuiModeView view = createView(viewNode);
      if (view != null) {
        views.add(view);
        idToView.put(view.getId(), view);
      }
    }
  }

  private CustomGuiModeView createView(Element viewElement) {
    // Picks the view class from the element's tag name. Unknown tags return null, which
    // createViews drops.
    String name = viewElement.getNodeName();
    if ("summary".equals(name)) {
      return new AVSummaryView(fspmc, this, viewElement);
    } else if ("settings".equals(name)) {
      return new AVSettingsView(fspmc, this, viewElement);
    } else if ("status".equals(name)) {
      return new AVStatusView(fspmc, this, viewElement);
    } else if ("advanced-settings".equals(name)) {
      return new PolicyView(fspmc, this, viewElement);
    } else if ("advanced-status".equals(name)) {
      return new StatusView(fspmc, this, viewElement);
    } else if ("alerts".equals(name)) {
      return new AlertView(fspmc, this, viewElement);
    } else if ("reports".equals(name)) {
      return new AvReportView(fspmc, this, viewElement);
    } else if ("installation".equals(name)) {
      return new InstallationView(fspmc, this, viewElement);
    } else if ("operations".equals(name)) {
      return new OperationsView(fspmc, this, viewElement);
    } else {
      return null;
    }
  }

  /**
   * Creates the GUI for AV mode. Calls internally the private methods
   * createProductPane and createMainPanel in order.
   *
   * @see #createProductPane
   * @see #createMainPanel
   */
  public void createUi() {
    createProductPane();
    createMainPanel();
    mainWindow.setContentPane(mainPanel);
  }

  /**
   * Creates the tabbed product pane with one tab per view.
   *
   * @see PlainDialog.ContentPane
   */
  private void createProductPane() {
    // Tabs are added in views order, which is what lets setCurrentViewIndex use a list index
    // directly as the tab index.
    productPanel = new FTabbedPane(false);
    for (CustomGuiModeView view : views) {
      JComponent component = view.getComponent();
      PlainDialog.ContentPane contentPane = new PlainDialog.ContentPane(new BorderLayout());
      contentPane.add(component, BorderLayout.CENTER);
      productPanel.addTab(view.getTabName(), contentPane);
    }
  }

  /**
   * Creates the main panel. Gets toolbar area and footer panel through
   * FspmcGUIManager and lays them to different sides. Also constructs
   * domain panel (on the left) and the product tab panel (in the center).
   *
   * @see #createProductPane
   * @see com.telteno.fspmc.ui.FspmcGUIManager#getMessageView
   * @see com.telteno.fspmc.ui.FspmcGUIManager#getToolbarView
   * @see com.telteno.fspmc.ui.FspmcGUIManager#getFooter
   * @see com.telteno.fspmc.ui.FspmcGUIManager#getPolicyDomainView
   */
  private void createMainPanel() {
    messagePanel = fspmc.getFspmcGUIManager().getMessageView().getContainer();
    FToolBar toolbar = fspmc.getFspmcGUIManager().getToolbarView().getContainer();
    JComponent footer = fspmc.getFspmcGUIManager().getFooter();
    JComponent domainTree = fspmc.getFspmcGUIManager().getPolicyDomainView().getComponent();

    // Add small margins to the top of subcomponents
    Border topMarginBorder = BorderFactory.createEmptyBorder(2, 0, 0, 0);
    domainTree.setBorder(topMarginBorder);
    productPanel.setBorder(topMarginBorder);
    messagePanel.setBorder(topMarginBorder);

    // The vertical split starts with no bottom component. The message panel is attached only when
    // setMessageViewVisible first shows it. A resize weight of 1.0 gives all extra height to the
    // top, and a divider size of 0 hides the divider while the panel is hidden.
    splitPanel = new FSplitPane(FSplitPane.HORIZONTAL_SPLIT, true, domainTree, productPanel);
    verticalSplitPanel = new FSplitPane(FSplitPane.VERTICAL_SPLIT, true, splitPanel, null);
    verticalSplitPanel.setResizeWeight(1.0D);
    verticalSplitPanel.setDividerSize(0);
    // Zero minimum sizes let the user drag the dividers far enough to shrink the product tabs or
    // the message panel completely.
    Dimension d = new Dimension(0, 0);    
    productPanel.setMinimumSize(d);
    messagePanel.setMinimumSize(d);    
    messagePanel.setVisible(false);
    mainPanel = new FPanel(new BorderLayout());
    mainPanel.add(toolbar, BorderLayout.NORTH);
    mainPanel.add(verticalSplitPanel, BorderLayout.CENTER);
    mainPanel.add(footer, BorderLayout.SOUTH);
  }

  /**
   * Inits the GUI for AV mode. Adds listener to notify when tab is changed.
   *
   * @param starting true when the mode is being started
   * @param restart  true when the mode is being restarted
   */
  public void initUi(boolean starting, boolean restart) {
    // The tab change listener is registered before the initial selection, so a selection change
    // made by initViewSelection goes through the changing and changed notifications. It also
    // stores the index again. Each view's own initUi runs later, so the views register their
    // listeners after that first selection.
    initViewChangeNotification();
    initViewSelection(starting, restart);
    initEditorUpdateOnPolicyDataEvents();
    Element viewsElement = DomFacade.getChildByName(modeDef.getRootElement(), "views");
    for (CustomGuiModeView view : views) {
      view.initUi(DomFacade.getChildByName(viewsElement, view.getId()));
    }
    // The superclass step runs only after every view is initialised. After it, the saved domain
    // tree divider is restored and the editor of the selected view is refreshed.
    super.initUi(starting, restart);
    restoreDividerLocations();
    updateEditor();
  }

  private void initViewSelection(boolean starting, boolean restart) {
    final int currentViewIndex;
    // On a fresh start, the installation tab opens when the root domain has no children yet and
    // such a view exists; otherwise the first tab opens. On any other start, the stored index is
    // used when it is in range. For example, a stored 5 with 3 views falls back to 0.
    if (starting && !restart) {
      // If customer didn't add domains yet,
      // show "installation" tab instead of the first tab in the beginning
      SuperDomain rootDomain = fspmc.getDomainManagerPrv().getRootDomain();
      CustomGuiModeView installationView = getViewById("installation");
      if (!rootDomain.hasChildren() && installationView != null) {
        currentViewIndex = views.indexOf(installationView);
      } else {
        currentViewIndex = 0;
      }
    } else {
      // A stored index outside the current views falls back to the first tab, or to no
      // selection when there are no views.
      int storedViewIndex = properties.getIntProperty("fsa.ui.av.currentView");
      if (storedViewIndex >= 0 && storedViewIndex < views.size()) {
        currentViewIndex = storedViewIndex;
      } else {
        currentViewIndex = views.isEmpty() ? -1 : 0;
      }
    }
    setCurrentViewIndex(currentViewIndex);
  }

  /**
   * Adds listener to register view changes.
   *
   * @see com.telteno.common.awt.FTabbedPane
   * @see ChangeListener
   * @see ChangeEvent
   */
  private void initViewChangeNotification() {
    // fireViewChanging runs before the new index is stored, so listeners still get the previous
    // view from getCurrentView. fireViewChanged runs after the store and sees the new one.
    productPanel.addChangeListener(
      new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          fspmc.getFspmcGUIManager().fireViewChanging();
          setCurrentViewIndex(productPanel.getSelectedIndex());
          fspmc.getFspmcGUIManager().fireViewChanged();
        }
      }
    );
  }

  private void setCurrentViewIndex(int currentViewIndex) {
    // Storing the index is what makes the view current for getCurrentAvView, updateEditor and
    // setEditorHelpText. A value of -1 clears the tab selection.
    productPanel.setSelectedIndex(currentViewIndex);
    properties.setIntProperty("fsa.ui.av.currentView", currentViewIndex);
  }

  private void initEditorUpdateOnPolicyDataEvents() {
    // The listener is kept in a field so dispose can remove it. Both the change event and the
    // saving event refresh only the current view's editor.
    fspmc.getPolicyManagerPrv().addPolicyDataListener(
      policyDataListener = new PolicyDataAdapter() {
        public void currentPolicyDataChanged( PolicyDataEvent event )
        {
          updateEditor();
        }

        public void currentPolicyDataSaving( PolicyDataEvent event )
        {
          updateEditor();
        }
      }
    );
  }

  /**
   * Restores the stored location of the domain tree divider.
   */
  private void restoreDividerLocations() {
    SessionManagerInt sessionManager = fspmc.getSessionManagerPrv();
    // Reads the value that dispose writes from the same split pane.
    int dividerLocation = sessionManager.getIntProperty("fsa.ui.domainProportion");
    splitPanel.setDividerLocation(dividerLocation);
  }

  public DbDefinition getVirusDbDefinition() {
    return virusDbDefinition;
  }

  //--- M E T H O D S  F O R  S U P P O R T I N G  " N A V I G A T E  T O "
  public void setCurrentView(FspmcView view) {
    // Views that are not in this mode's list are ignored, and the selection stays unchanged.
    if (view instanceof CustomGuiModeView) {
      int index = views.indexOf(view);
      if (index != -1) {
        setCurrentViewIndex(index);
      }
    }
  }

  public String getCurrentViewId() {
    CustomGuiModeView currentAvView = getCurrentAvView();
    return currentAvView != null ? currentAvView.getId() : null;
  }

  public String getCurrentViewItem() {
    CustomGuiModeView currentAvView = getCurrentAvView();
    return currentAvView != null ? currentAvView.getCurrentItem() : null;
  }

  public CustomGuiModeView getViewById(String viewId) {
    return idToView.get(viewId);
  }

  public FspmcView getCurrentView() {
    return getCurrentAvView();
  }

  private CustomGuiModeView getCurrentAvView() {
    // An out-of-range stored index, such as -1 after setCurrentViewIndex(-1) or a stale value,
    // yields null, so callers must handle having no current view.
    int index = properties.getIntProperty("fsa.ui.av.currentView");
    if (index >= 0 && index < views.size()) {
      return views.get(index);
    } else {
      return null;
    }
  }

  public boolean locateOid(String oid, int rowIndex) {
    // Asks the views in tab order and stops at the first one that reports success. This method
    // does not change the selected tab itself.
    for (CustomGuiModeView view : views) {
      if (view.locateOid(oid, rowIndex)) {
        return true;
      }
    }
    return false;
  }
  //------------------------
  public void navigateTo(String viewId, String viewItem) {
    // An unknown view id does nothing. The item is applied only after the view has been made
    // current.
    CustomGuiModeView view = getViewById(viewId);
    if (view != null) {
      setCurrentView(view);
      if (viewItem != null) {
        view.setCurrentItem(viewItem);
      }
    }
  }
  //--- G U I M O D E  I N T E R F A C E  I M P L E M E N T A T I O N -------
  //------------------------------------------------------------------- Editor
  public void updateEditor()
  {
    CustomGuiModeView currentView = getCurrentAvView();
    if (currentView != null)
    {
      currentView.updateEditor();
    }
  }
  public void setEditorHelpText(String helpText, boolean hidePanel)
  {
    CustomGuiModeView currentAvView = getCurrentAvView();
    if (currentAvView != null) currentAvView.updateHelpText( helpText, hidePanel );
  }
  //------------------------------------------------------------ Message view
  public void setMessageViewVisible(boolean messageViewVisible) {
    // Does nothing before createUi has built mainPanel, or when the panel is already in the
    // requested state.
    if (enableMessageViewMenuAction) {
      if (mainPanel != null) {
        if (messageViewVisible != messagePanel.isVisible()) {
          if (messageViewVisible) {
            messagePanel.setVisible(true);
            verticalSplitPanel.setDividerSize(5);
            // Before layout, the split pane's height can be 0. In that case the height saved when
            // the panel was last hidden or at dispose is used instead.
            int verticalSplitHeight = verticalSplitPanel.getHeight();
            if (verticalSplitHeight <= 0) {
              verticalSplitHeight = fspmc.getSessionManagerPrv().getIntProperty("fsa.ui.verticalSplit.height");
            }
            // The divider sits at the total height minus the saved message height, then is
            // clamped. When the total is at least 50, the top gets at least 50 pixels. When the
            // location lies below the total, the message panel gets at least 50 pixels. A location
            // still under 50 is halved. For example, height 400 with saved 380 gives 20, then 50;
            // height 400 with saved 10 gives 390, then 350; height 40 with saved 0 gives 40, then
            // 20.
            int messageDividerLocation = verticalSplitHeight - fspmc.getSessionManagerPrv().getIntProperty("fsa.ui.messageView.height");
            if ((verticalSplitHeight >= 50) && (messageDividerLocation < 50)) {
              messageDividerLocation = 50;
            }
            if ((verticalSplitHeight > messageDividerLocation) && (verticalSplitHeight - messageDividerLocation < 50)) {
              messageDividerLocation = verticalSplitHeight - 50;
            }
            if (messageDividerLocation < 50) {
              messageDividerLocation = verticalSplitHeight / 2;
            }
            verticalSplitPanel.setBottomComponent(messagePanel);
            verticalSplitPanel.setDividerLocation(messageDividerLocation);
          } else {
            // Hiding saves the current message height and total height, so the next show restores
            // the same proportion.
            fspmc.getSessionManagerPrv().setIntProperty("fsa.ui.messageView.height",
                                                        verticalSplitPanel.getHeight() - verticalSplitPanel.getDividerLocation());
            fspmc.getSessionManagerPrv().setIntProperty("fsa.ui.verticalSplit.height",
                                                        verticalSplitPanel.getHeight());
            verticalSplitPanel.setDividerSize(0);
            messagePanel.setVisible(false);
          }
          enableMessageViewMenuAction = false;
          ((JCheckBoxMenuItem) fspmc.getGUIManagerPrv().getMenuItem("View.Message")).setState(messageViewVisible);
          enableMessageViewMenuAction = true;
        }
      }
    }
  }
  //--------------------------------------------------------------- Disposers
  public void dispose(boolean exiting) {
    // Message heights are saved only while the panel is visible. When it is hidden, the values
    // saved at hiding are kept. Listener cleanup and the toolbar colour reset are skipped when the
    // application is exiting.
    fspmc.getSessionManagerPrv().setIntProperty("fsa.ui.domainProportion",
            splitPanel.getDividerLocation());
    if (messagePanel.isVisible()) {
      fspmc.getSessionManagerPrv().setIntProperty("fsa.ui.messageView.height",
              verticalSplitPanel.getHeight() - verticalSplitPanel.getDividerLocation());
      fspmc.getSessionManagerPrv().setIntProperty("fsa.ui.verticalSplit.height",
              verticalSplitPanel.getHeight());
    }
    for (CustomGuiModeView view : views) {
      view.dispose(exiting);
    }
    if (!exiting) {
      JComponent toolbar = fspmc.getFspmcGUIManager().getToolbarView().getContainer();
      // Resets the shared toolbar to the UIManager colour for "Toolbar.background".
      toolbar.setBackground(UIManager.getColor("Toolbar.background"));
      fspmc.getPolicyManagerPrv().removePolicyDataListener(policyDataListener);
    }
    super.dispose(exiting);
  }
}
