/*
 * Presents the domain hierarchy of super domains and hosts as a Swing tree inside a one-tab panel,
 * and routes the application's edit, navigation, find, properties and policy-export commands to
 * it. The constructor builds the widgets, and init must follow to wire command listeners, build
 * the context menu, attach selection, structure and connection listeners, and create the tree
 * model. restoreUiState then reads expansion, selection and scroll position from session
 * properties and writes them back at session end and before every structure change. Selection
 * changes reach interrupted listeners at the start of a burst and delayed listeners after 100 ms
 * of quiet, or at once for programmatic selection. Cut and paste share a private clipboard array
 * that removal events keep in step.
 */
package com.telteno.fspmc.ui.common.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FFileChooser;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FPopupMenu;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTabbedPane;
import com.telteno.common.awt.FTree;
import com.telteno.common.io.ByteArray;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.SessionAdapter;
import com.telteno.fsa.SessionEvent;
import com.telteno.fsa.SessionListener;
import com.telteno.fsa.SessionManagerInt;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusEvent;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusListener;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusService;
import com.telteno.fsa.domain.AddDomainsOperation;
import com.telteno.fsa.domain.DomainManagerPrv;
import com.telteno.fsa.domain.DomainProperty;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.domain.UpdateDomainsOperation;
import com.telteno.fsa.policy.PolicyExportException;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.common.MenuView;
import com.telteno.fspmc.ui.common.domain.dialogs.DomainPropertiesDialog;
import com.telteno.fspmc.ui.common.domain.dialogs.HostPropertiesDialog;

import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.apache.commons.io.IOUtils;

/**
 * View of the domain tree. It handles all the user interactions with the
 * domain tree.
 *
 * @see DomainManagerPrv
 * @see FspmcGUIManager
 */
public final class PolicyDomainView extends DomainStructureAdapter {

  /**
   * Property name for specifying the last directory which has been used to export an host policy file.
   */
  private static final String LAST_POLICY_EXPORT_DIR_PROPERTY = "fsa.policy.exportBPF.dir";

  /**
   * Remember listeners registered for delayed selection events (see:
   * FspmcGuiManager.DelayedSelectionListener).
   * <B>Important: Only iterate this list, never access its items by index
   * (listeners may be added or removed from a different thread)</B>.
   */
  private final List<FspmcGUIManager.DelayedSelectionListener> delayedSelectionListeners =
    new CopyOnWriteArrayList<FspmcGUIManager.DelayedSelectionListener>();

  /**
   * Remember listeners registered for interruped selection events (see:
   * FspmcGuiManager.InterruptedSelectionListener).
   * <B>Important: Only iterate this list, never access its items by index
   * (listeners may be added or removed from a different thread)</B>.
   */
  private final List<FspmcGUIManager.InterruptedSelectionListener> interruptedSelectionListeners =
    new CopyOnWriteArrayList<FspmcGUIManager.InterruptedSelectionListener>();

  /** Reference to App API */
  private final FspmcApi fspmc;

  /** Reference to authenticated Domain manager interface */
  private final DomainManagerPrv domainManager;

  /** Domain tree scroll pane*/
  private FScrollPane domainTreeScrollPane;

  /** Domain tree */
  private final FTree domainTree = new FTree();

  /** Domain tree model */
  private PolicyDomainTreeModel treeModel;

  /** Domain tree cell renderer */
  private final TreeCellRenderer domainTreeCellRenderer;

  /** This UI component @see getComponent() */
  private JComponent component;

  /** True if the trailing delay is to be ignored (see: delayedSelectionTimer) */
  private boolean updateImmediately = false;

  /** Timer used for delayed selection */
  private Timer delayedSelectionTimer;

  /**
   * Last unfired delayed selection event we know, lost duing the trailing delay
   * (see: delayedSelectionTimer).
   */
  private TreeSelectionEvent delayedSelectionEvent;

  /** True if the application is run in monitor (read-only) mode */
  private final boolean isReadOnlyMode;

  /** Context menu */
  private FPopupMenu contextMenu;

  /** Cut menu item in context menu (for enabling/disabling) */
  private FMenuItem editCut;

  /** Find menu item in context menu (for enabling/disabling) */
  private FMenuItem editFind;

  /** Paste menu item in context menu (for enabling/disabling) */
  private FMenuItem editPaste;

  /** Delete menu item in context menu (for enabling/disabling) */
  private FMenuItem editDelete;

  /** Autodiscover Hosts menu item in context menu (for enabling/disabling) */
  private FMenuItem editAutodiscoverHosts;

  /** Import Autoregs menu item in context menu (for enabling or disabling) */
  private FMenuItem editImportAutoregs;

  /** Push install menu item in context menu (for enabling or disabling) */
  private FMenuItem editPushInstall;

  /** New Domain menu item in context menu (for enabling/disabling) */
  private FMenuItem editNewDomain;

  /** New Host menu item in context menu (for enabling/disabling) */
  private FMenuItem editNewHost;

  /** Properties menu item in context menu (for enabling/disabling) */
  private FMenuItem editProperties;

  /** Export menu item in context menu (for enabling/disabling) */
  private FMenuItem editExport;

  /** Cut action (for enabling/disabling) */
  private Action cutAction;

  /** Paste action (for enabling/disabling) */
  private Action pasteAction;

  /** Domain clipboard */
  private Domain[] clipboard = null;

  /** Listener saving the UI state when the session ends */
  private SessionListener sessionListener = null;

  /**
   * Create a Policy Domain view
   * @param fspmc the app API
   * @param domainTreeCellRenderer the domain tree cell renderer
   */
  public PolicyDomainView(final FspmcApi fspmc, final TreeCellRenderer domainTreeCellRenderer) {
    // Read-only mode is cached once here and used by addCommandListeners, cutAction and
    // deleteDomain, while initContextMenu and updateContextMenu query the session manager again.
    // createUi runs here so the tree and panel already exist when init attaches listeners to them.
    this.fspmc = fspmc;
    domainManager = fspmc.getDomainManagerPrv();
    isReadOnlyMode = fspmc.getSessionManagerPrv().isReadOnlyMode();
    this.domainTreeCellRenderer = domainTreeCellRenderer;
    createUi();
  }

  /**
   * Must be called once after construction and before restoreUiState, which needs treeModel. The
   * model is created last, after menus and listeners are in place.
   */
  public void init() {
    addCommandListeners();
    initContextMenu();
    addUpdatingListeners();
    initTreeModel();
  }

  /**
   * Creates a policy domain tree model for the domain view.
   * 1) get the hostConnectionStatusService 2) create a treeModel with
   * the <code>hostConnectionStatusService</code>.
   */
  private void initTreeModel() {
    // The same connection status service is listened to in addUpdatingListeners; the model is
    // given the service together with the domain manager and the tree itself.
    final HostConnectionStatusService hostConnectionStatusService = fspmc.getCommManagerPrv().getHostConnectionStatusService();
    treeModel = new PolicyDomainTreeModel(fspmc.getDomainManagerPrv(), domainTree, hostConnectionStatusService);
    domainTree.setModel(treeModel);
  }

  /** Create the policy domain UI component */
  private void createUi() {
    // Row height is fixed to the taller of the largest domain icon and the largest host icon, so
    // every row fits whichever icon its node shows.
    domainTree.setRowHeightToFitIcon(Math.max(SuperDomain.getMaxIconHeight(),
      Host.getMaxIconHeight()));
    domainTree.setShowsRootHandles(true);
    domainTree.setAutoscrolls(true);
    domainTree.setCellRenderer(domainTreeCellRenderer);
    domainTreeScrollPane = new FScrollPane(domainTree);
    domainTreeScrollPane.setBorder(BorderFactory.createEmptyBorder(9, 7, 0, 0));
    domainTreeScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
    // Only one tab is added and it is disabled at index 0; the minimum size of 0x0 lets the
    // panel's container shrink it to nothing.
    final FTabbedPane domainPanel = new FTabbedPane(false);
    domainPanel.addTab(ResourceUtils.getResourceString("policyDomains"), domainTreeScrollPane);
    domainPanel.setEnabledAt(0, false);
    domainPanel.setMinimumSize(new Dimension(0, 0));
    component = domainPanel;
  }

  /** Install command listeners in FspmcGuiManager and on the domain tree */
  private void addCommandListeners() {
    // In read-only mode only Find and Properties are wired here; the mutating commands (new
    // domain, new host, cut, paste, delete, export) get no listeners, and cutAction and
    // pasteAction stay null.
    final FspmcGUIManager guiManager = fspmc.getFspmcGUIManager();

    if (!isReadOnlyMode) {
      // One listener instance is shared by the menu item and the toolbar button so both reach the
      // same createNewDomain path.
      final ActionListener newDomainActionAdapter = new ActionListener() {

        public void actionPerformed(final ActionEvent event) {
          createNewDomain();
        }
      };

      guiManager.getMenuItem("Edit.NewDomain").addActionListener(newDomainActionAdapter);
      guiManager.getToolbarButton("Edit.NewDomain").addActionListener(newDomainActionAdapter);

      final ActionListener newHostActionAdapter = new ActionListener() {

        public void actionPerformed(final ActionEvent event) {
          createNewHost();
        }
      };

      guiManager.getMenuItem("Edit.NewHost").addActionListener(newHostActionAdapter);
      guiManager.getToolbarButton("Edit.NewHost").addActionListener(newHostActionAdapter);

      // Cut and paste are Actions rather than plain listeners so updateContextMenu can enable and
      // disable them. Putting them in the tree's action map under the keys "cut" and "paste" makes
      // the tree's own cut and paste key bindings run these actions instead of Swing's default
      // transfer handling.
      cutAction = new AbstractAction() {

        public void actionPerformed(final ActionEvent event) {
          cutAction();
        }
      };

      domainTree.getActionMap().put("cut", cutAction);
      guiManager.getMenuItem("Edit.Cut").addActionListener(cutAction);
      guiManager.getToolbarButton("Edit.Cut").addActionListener(cutAction);

      pasteAction = new AbstractAction() {

        public void actionPerformed(final ActionEvent event) {
          pasteAction();
        }
      };

      domainTree.getActionMap().put("paste", pasteAction);
      guiManager.getMenuItem("Edit.Paste").addActionListener(pasteAction);
      guiManager.getToolbarButton("Edit.Paste").addActionListener(pasteAction);

      guiManager.getMenuItem("Edit.Delete").addActionListener(new ActionListener() {

        public void actionPerformed(final ActionEvent event) {
          deleteDomain();
        }
      });

      guiManager.getMenuItem("File.ExportPolicy").addActionListener(new ActionListener() {

        public void actionPerformed(final ActionEvent event) {
          exportPolicyFile();
        }
      });
    }

    // Find and Properties are wired in both modes, because they do not change the domain
    // structure.
    final ActionListener findActionAdapter = new ActionListener() {

      public void actionPerformed(final ActionEvent event) {
        editFind();
      }
    };

    final ActionListener editPropertiesActionAdapter = new ActionListener() {

      public void actionPerformed(final ActionEvent event) {
        editProperties();
      }
    };

    guiManager.getMenuItem("Edit.Find").addActionListener(findActionAdapter);
    guiManager.getMenuItem("Edit.Properties").addActionListener(editPropertiesActionAdapter);
    guiManager.getToolbarButton("Edit.Properties").addActionListener(editPropertiesActionAdapter);

    // Parent navigation and Enter/double-click property editing are also installed in both modes.
    addUpperLevelListeners();
    addEditPropertiesListeners();
  }

  /** Install listeners for navigating to the parent domain */
  private void addUpperLevelListeners() {
    final ActionListener upperLevelActionAdapter = new ActionListener() {

      public void actionPerformed(final ActionEvent e) {
        // Works from the lead path, so with several rows selected it navigates from the most
        // recently touched one. The root has no parent, so the command does nothing on it.
        final TreePath leadPath = domainTree.getLeadSelectionPath();

        if (leadPath != null) {
          // Check parent of selected domain and if not null, set the selection to the parent.
          final Domain domain = getDomainAt(leadPath);
          final Domain parent = domain.getParent();

          if (parent != null) {
            // Goes through setSelectedDomains, so delayed listeners are notified at once and the
            // parent is scrolled into view.
            setSelectedDomains(Collections.singleton(parent));
          }
        }
      }
    };

    // Backspace only acts while the tree itself has keyboard focus.
    domainTree.registerKeyboardAction(upperLevelActionAdapter,
      KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), JComponent.WHEN_FOCUSED);

    final FspmcGUIManager guiManager = fspmc.getFspmcGUIManager();
    guiManager.getToolbarButton("Navigation.ParentDomain").addActionListener(upperLevelActionAdapter);
    guiManager.getMenuItem("Navigation.ParentDomain").addActionListener(upperLevelActionAdapter);
  }

  /** Get a domain (or host) from a tree path */
  private Domain getDomainAt(final TreePath path) {
    // Every node in the model must be a DefaultMutableTreeNode whose user object is a Domain; any
    // other node type would fail one of these casts.
    final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
    return (Domain) node.getUserObject();
  }

  /** Install Enter/dbl-clk listeners to show host properties when a host is selected */
  private void addEditPropertiesListeners() {
    // Enter opens properties only when exactly one host is selected; domains and multiple
    // selections are ignored here, whereas the Properties command accepts any single selection.
    domainTree.registerKeyboardAction(new ActionListener() {

      public void actionPerformed(final ActionEvent e) {
        if (domainTree.getSelectionCount() == 1 &&
            getSelectedDomain() instanceof Host) {
          editProperties();
        }
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);

    domainTree.addMouseListener(new MouseAdapter() {

      public void mouseClicked(final MouseEvent event) {
        // A double-click targets the row under the pointer rather than the current selection;
        // clicks on empty space give a null path and are ignored.
        if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() >= 2) {
          final TreePath path = domainTree.getPathForLocation(event.getX(), event.getY());

          if (path != null) {
            final Domain domain = getDomainAt(path);

            if (domain instanceof Host) {
              editProperties(domain);
            }
          }
        }
      }
    });
  }

  /** Install listeners for selection, domain structure and connection status changes */
  private void addUpdatingListeners() {
    // A single-shot 100 ms timer debounces selection: every change restarts it, so delayed
    // listeners fire once, 100 ms after the last change of a burst, with the newest event kept in
    // delayedSelectionEvent. Coalescing stops a backlog of queued timer events from firing more
    // than once.
    delayedSelectionTimer = new Timer(100, new ActionListener() {

      public void actionPerformed(final ActionEvent event) {
        fireDelayedSelection(delayedSelectionEvent);
      }
    });
    delayedSelectionTimer.setRepeats(false);
    delayedSelectionTimer.setCoalesce(true);

    domainTree.addTreeSelectionListener(new TreeSelectionListener() {

      // Example: three arrow-key moves 40 ms apart give one interrupted event on the first move
      // (the timer was idle), then two restarts, then a single delayed event carrying the third
      // move about 100 ms after it. Selections made through setSelectedDomains skip both the timer
      // and the interrupted notification.
      public void valueChanged(final TreeSelectionEvent e) {
        if (updateImmediately) {
          fireDelayedSelection(e);
        }
        else {
          delayedSelectionEvent = e;
          final boolean timerWasRunning = delayedSelectionTimer.isRunning();
          // restart starts an idle timer and resets a running one to the full 100 ms.
          delayedSelectionTimer.restart();

          // Interrupted listeners hear only the first change of a burst, that is, when no delayed
          // notification was pending.
          if (!timerWasRunning) {
            fireInterruptedSelection(e);
          }
        }
      }
    });

    // Registers this view for the structure callbacks overridden below:
    // domainStructureWillBeChanged, domainsInserted and domainsRemoved.
    domainManager.addDomainStructureListener(this);

    fspmc.getCommManagerPrv().getHostConnectionStatusService().addHostConnectionStatusListener(new HostConnectionStatusListener() {

        public void hostsDisconnected(final HostConnectionStatusEvent event) {
          hostConnectionStatusChanged(event);
        }

        public void hostsConnected(final HostConnectionStatusEvent event) {
          hostConnectionStatusChanged(event);
        }

        public void hostsNew(final HostConnectionStatusEvent event) {
          hostConnectionStatusChanged(event);
        }

        // All three status transitions funnel here. Nodes are asked to refresh their
        // representation only while the showDisconnectedHosts session property is on, so with it
        // off status changes leave the tree untouched.
        private void hostConnectionStatusChanged(final HostConnectionStatusEvent event) {
          if (showConnectionStatus()) {
            // some of the monitored hosts has changed its connection status,
            // ie. from connected to disconnected or visa-versa
            final List<Host> hosts = event.getHosts();
            treeModel.nodesRepresentationChanged(hosts);
          }
        }

        private boolean showConnectionStatus() {
          return (fspmc.getSessionManagerPrv().
            getBooleanProperty("fsa.ui.domain.showDisconnectedHosts"));
        }
      });

    // Toggling the property refreshes every currently disconnected host under the root domain, so
    // their node representation is recomputed under the new setting without waiting for a status
    // event.
    fspmc.getSessionManagerPrv().addPropertyChangeListener("fsa.ui.domain.showDisconnectedHosts",
      new PropertyChangeListener() {

        public void propertyChange(final PropertyChangeEvent event) {
          // when property is changed refresh the UI
          final List<Host> allDisconnectedHosts = fspmc.getCommManagerPrv().getHostConnectionStatusService().
            getDisconnectedHosts(Collections.singletonList(fspmc.getDomainManagerPrv().getRootDomain()));
          treeModel.nodesRepresentationChanged(allDisconnectedHosts);
        }
      });

    // The progress monitors for domain operations and tree refreshes are set on the domain manager
    // here, once per init call.
    fspmc.getDomainManagerPrv().setDomainOperationObserver(new DomainOperationProgressMonitor(fspmc));
    fspmc.getDomainManagerPrv().setDomainTreeRefreshingObserver(new DomainTreeRefreshingProgressMonitor(fspmc));
  }

  /** Restore state from properties */
  public void restoreUiState() {
    // Expansion is restored before selection, and the view position last, so the saved scroll
    // offset is applied to the final tree layout.
    restoreExpansion();
    restoreSelection();
    restoreViewPosition();
    requestFocus();

    // restoreUiState runs again after every structure change (see domainStructureWillBeChanged);
    // the null check keeps the session-end listener from being added more than once.
    if (sessionListener == null) {
      fspmc.getSessionManagerPrv().addSessionListener(sessionListener = new SessionAdapter() {

        public void sessionEnds(final SessionEvent event) {
          saveUiState();
        }
      });
    }
  }

  /** Restore expansion */
  private void restoreExpansion() {
    final String expansion = fspmc.getSessionManagerPrv().getProperty("fsa.ui.domain.expansion");
    // Row 0 is the root. It is collapsed first, and then each saved ID is expanded; a null or
    // blank property expands nothing after that collapse.
    domainTree.collapseRow(0);

    if (expansion != null && expansion.trim().length() > 0) {
      // The property holds domain ID strings separated by commas, as written by saveExpansion;
      // three stored IDs give three expandDomain calls.
      final StringTokenizer tokenizer = new StringTokenizer(expansion, ",");

      while (tokenizer.hasMoreTokens()) {
        expandDomain(tokenizer.nextToken());
      }
    }
  }

  /** Expand domain */
  private void expandDomain(final String domainID) {
    // IDs that findDomain cannot resolve are skipped. JTree.expandPath also expands every
    // ancestor, so the saved IDs work in any order.
    final Domain domain = domainManager.findDomain(domainID);

    if (domain != null) {
      final DefaultMutableTreeNode node = treeModel.domainToNode(domain);
      final TreePath path = new TreePath(node.getPath());
      domainTree.expandPath(path);
    }
  }

  /** Restore selection */
  private void restoreSelection() {
    // Falls back to selecting the root when the property is missing, has no tokens, or none of its
    // IDs resolves to an existing domain.
    final String selectedDomainIDs = fspmc.getSessionManagerPrv().getProperty(
      "fsa.ui.domain.selection");
    TreePath[] selectedPaths;

    if (selectedDomainIDs != null) {
      final StringTokenizer tokenizer = new StringTokenizer(selectedDomainIDs,
        ",");
      final int selectedDomainsCount = tokenizer.countTokens();

      if (selectedDomainsCount > 0) {
        final List<TreePath> pathList = new ArrayList<TreePath>();

        // countTokens is read once and the loop counts down only to call nextToken that many
        // times; IDs are still processed in their stored order.
        for (int i = selectedDomainsCount; --i >= 0;) {
          final String domainID = tokenizer.nextToken();
          final Domain domain = domainManager.findDomain(domainID);

          if (domain != null) {
            final DefaultMutableTreeNode node = treeModel.domainToNode(domain);
            pathList.add(new TreePath(node.getPath()));
          }
        }

        if (pathList.isEmpty()) {
          selectedPaths = getRootDomainPath();
        }
        else {
          selectedPaths = pathList.toArray(new TreePath[pathList.
            size()]);
        }
      }
      else {
        selectedPaths = getRootDomainPath();
      }
    }
    else {
      selectedPaths = getRootDomainPath();
    }

    final int selectedPathsLength = selectedPaths.length;

    // When the target is the single path that is already selected, setSelectionPaths would raise
    // no selection event and dependent views would not refresh, so a synthetic delayed event for
    // the current selection is sent instead.
    if (selectedPathsLength <= 1 && getSelectedDomain() == getDomainAt(selectedPaths[0])) {
      // The selection is not changed, fire a fake selection event to force a host view update.
      fireInitialDelayedSelectionEvent();
    }
    else {
      domainTree.setSelectionPaths(selectedPaths);
    }
  }

  /** Fire an initial fake delayed selection event for the current selection */
  private void fireInitialDelayedSelectionEvent() {
    // new boolean[n] is all false, so isAddedPath reports false for every path, and both lead
    // paths are null. Nothing is fired when the tree has no selection.
    final TreePath[] selectionPaths = domainTree.getSelectionPaths();

    if (selectionPaths != null) {
      fireDelayedSelection(new TreeSelectionEvent(domainTree, selectionPaths,
        new boolean[selectionPaths.length], null, null));
    }
  }

  /** Get the root domain path */
  private TreePath[] getRootDomainPath() {
    // Returns a one-element array; restoreSelection reads index 0 of whatever path array it ends
    // up with.
    final DefaultMutableTreeNode rootNode = treeModel.domainToNode(domainManager.getRootDomain());
    return (new TreePath[] { new TreePath(rootNode.getPath()) });
  }

  /** Restore view position */
  private void restoreViewPosition() {
    // The x/y pair written by saveViewPosition is applied directly to the viewport.
    final int viewPositionX = fspmc.getSessionManagerPrv().getIntProperty(
      "fsa.ui.domain.viewPosition.x");
    final int viewPositionY = fspmc.getSessionManagerPrv().getIntProperty(
      "fsa.ui.domain.viewPosition.y");
    domainTreeScrollPane.getViewport().setViewPosition(new Point(viewPositionX,
        viewPositionY));
  }

  /** Save UI state to properties */
  private void saveUiState() {
    // Runs at session end and before each structure change; the three steps mirror the three
    // restore steps in restoreUiState.
    saveExpansion();
    saveSelection();
    saveViewPosition();
  }

  /** Save domain expansion (please see: restoreUiState) */
  private void saveExpansion() {
    // getExpandedDescendants returns null when the root is not expanded, and the expansion
    // property is then removed rather than left stale.
    final DefaultMutableTreeNode rootNode = treeModel.domainToNode(domainManager.getRootDomain());

    if (rootNode != null) {
      final Enumeration expandedDescendants = domainTree.getExpandedDescendants(
        new TreePath(rootNode));

      if (expandedDescendants != null) {
        final StringBuilder expansionBuffer = new StringBuilder();

        while (expandedDescendants.hasMoreElements()) {
          final TreePath descendant = (TreePath) expandedDescendants.nextElement();
          final Domain domain = getDomainAt(descendant);
          expansionBuffer.append(domain.getIDString());

          // The comma goes only between entries, so three expanded domains give three IDs joined
          // by two commas and no trailing comma.
          if (expandedDescendants.hasMoreElements()) {
            expansionBuffer.append(',');
          }
        }

        final String expansion = expansionBuffer.toString();
        fspmc.getSessionManagerPrv().setProperty("fsa.ui.domain.expansion", expansion);
      }
      else {
        fspmc.getSessionManagerPrv().removeProperty("fsa.ui.domain.expansion");
      }
    }
  }

  /** Save domain selection (please see: restoreUiState) */
  private void saveSelection() {
    // IDs are written in the order getSelectedDomains returns, which is the reverse of the tree's
    // selection-path order; an empty selection removes the property, and restoreSelection then
    // falls back to the root.
    final SessionManagerInt sessionManager = fspmc.getSessionManager();
    final List<Domain> selectedDomains = getSelectedDomains();
    final int selectedDomainsCount = selectedDomains.size();

    if (selectedDomainsCount > 0) {
      final StringBuilder buf = new StringBuilder();

      for (int i = 0; i < selectedDomainsCount; i++) {
        if (i > 0) {
          buf.append(',');
        }

        buf.append(selectedDomains.get(i).getIDString());
      }

      sessionManager.setProperty("fsa.ui.domain.selection", buf.toString());
    }
    else {
      sessionManager.removeProperty("fsa.ui.domain.selection");
    }
  }

  /** Save view position (please see: restoreUiState) */
  private void saveViewPosition() {
    final Point viewPosition = domainTreeScrollPane.getViewport().getViewPosition();
    fspmc.getSessionManagerPrv().setIntProperty("fsa.ui.domain.viewPosition.x",
      viewPosition.x);
    fspmc.getSessionManagerPrv().setIntProperty("fsa.ui.domain.viewPosition.y",
      viewPosition.y);
  }

  /** Create context menu */
  private void initContextMenu() {
    // Each context-menu item carries the action command of a main menu item, and the shared
    // listener al forwards clicks to that main item. The popup therefore has no logic of its own
    // and runs whatever listeners addCommandListeners and other code attached to the main items.
    contextMenu = new FPopupMenu();

    final ActionListener al = new ActionListener() {

      public void actionPerformed(final ActionEvent event) {
        // The action command doubles as the getMenuItem lookup key; for example, the Cut item
        // sends "Edit.Cut". A new event is built with the main item as its source and the original
        // modifiers, so the main item's listeners see the same source as for a normal menu click.
        final FMenuItem item = (FMenuItem) fspmc.getFspmcGUIManager().
          getMenuItem(event.getActionCommand());
        final ActionEvent ae = new ActionEvent(item, ActionEvent.ACTION_PERFORMED,
          event.getActionCommand(), event.getModifiers());
        item.fireActionPerformed(ae);
      }
    };

    // Labels come from MenuView's resources, so the popup text matches the main menu.
    final Class<?> resOwner = MenuView.class;
    // In monitor mode editCut, editPaste, editDelete, the import, autodiscover, install and new
    // items, and editExport stay null; updateContextMenu checks the mode again before it touches
    // them.
    final boolean adminMode = !fspmc.getSessionManagerPrv().isReadOnlyMode();

    if (adminMode) {
      editCut = new FMenuItem(ResourceUtils.getResourceString(resOwner, "Cut"),
        Style.getCommonMenuIcon("cut"), "Edit.Cut");
      editPaste = new FMenuItem(ResourceUtils.getResourceString(resOwner, "Paste"),
        Style.getCommonMenuIcon("paste"), "Edit.Paste");
      editDelete = new FMenuItem(ResourceUtils.getResourceString(resOwner,
        "Delete"), Style.getCommonMenuIcon("delete"), "Edit.Delete");
      editAutodiscoverHosts = new FMenuItem(ResourceUtils.getResourceString(resOwner,
          "ImportHostsNT"), Style.getCommonMenuIcon("autodiscover"),
        "Edit.Autodiscover");
      editImportAutoregs = new FMenuItem(ResourceUtils.getResourceString(
          resOwner, "ImportHRGReq"), Style.getCommonMenuIcon("import-auto-registration-inactive"),
        "Edit.ImportAutoregs");
      editPushInstall = new FMenuItem(ResourceUtils.getResourceString(resOwner,
          "InstallTo"), Style.getCommonMenuIcon("push-install"),
        "Edit.PushInstall");
      editNewDomain = new FMenuItem(ResourceUtils.getResourceString(resOwner,
          "NewDomain"), Style.getCommonMenuIcon("create-domain"),
        "Edit.NewDomain");
      editNewHost = new FMenuItem(ResourceUtils.getResourceString(resOwner,
          "NewHost"), Style.getCommonMenuIcon("create-host"),
        "Edit.NewHost");
      editCut.addActionListener(al);
      editPaste.addActionListener(al);
      editDelete.addActionListener(al);
      editAutodiscoverHosts.addActionListener(al);
      editImportAutoregs.addActionListener(al);
      editPushInstall.addActionListener(al);
      editNewDomain.addActionListener(al);
      editNewHost.addActionListener(al);
      editCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,
          KeyEvent.CTRL_MASK));
      editPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,
          KeyEvent.CTRL_MASK));
      editNewDomain.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
      contextMenu.add(editCut);
      contextMenu.add(editPaste);
      contextMenu.add(editDelete);
      contextMenu.addSeparator();
      contextMenu.add(editNewDomain);
      contextMenu.add(editNewHost);
      contextMenu.add(editImportAutoregs);
      contextMenu.add(editAutodiscoverHosts);
      contextMenu.add(editPushInstall);
      contextMenu.addSeparator();
    }

    editFind = new FMenuItem(ResourceUtils.getResourceString(resOwner, "Find"),
      "Edit.Find");
    editFind.addActionListener(al);
    editFind.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK));
    contextMenu.add(editFind);

    // Reporting is always present and is not enabled or disabled by updateContextMenu.
    final FMenuItem toolsReporting = new FMenuItem(ResourceUtils.getResourceString(resOwner, "Reporting"),
        Style.getCommonMenuIcon("report"), "Tools.Reporting");
    toolsReporting.addActionListener(al);
    contextMenu.add(toolsReporting);

    contextMenu.addSeparator();

    if (adminMode) {
      editExport = new FMenuItem(ResourceUtils.getResourceString(resOwner,
          "ExportPolicy"), "File.ExportPolicy");
      editExport.addActionListener(al);
      contextMenu.add(editExport);
      contextMenu.addSeparator();
    }

    editProperties = new FMenuItem(ResourceUtils.getResourceString(resOwner,
        "Properties"), Style.getCommonMenuIcon("properties"),
      "Edit.Properties");
    editProperties.addActionListener(al);
    editProperties.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.ALT_MASK));
    contextMenu.add(editProperties);

    domainTree.addMouseListener(new MouseAdapter() {

      // The popup trigger is checked on both press and release because platforms differ on which
      // of the two events reports it.
      public void mousePressed(final MouseEvent e) {
        if (e.isPopupTrigger()) {
          showContextMenu(e.getX(), e.getY());
        }
      }

      public void mouseReleased(final MouseEvent e) {
        if (e.isPopupTrigger()) {
          showContextMenu(e.getX(), e.getY());
        }
      }

      private void showContextMenu(final int x, final int y) {
        // The menu is packed before its preferred size is read, so menuSize matches the current
        // items.
        contextMenu.pack();

        final Point loc = domainTree.getLocationOnScreen();
        int _x = x;
        int _y = y;
        final Dimension menuSize = contextMenu.getPreferredSize();
        final Dimension scr = domainTree.getToolkit().getScreenSize();

        // makes sure context menu is displayed completely if possible
        if (loc.x + _x + menuSize.width > scr.width) {
          // Example: the tree is at screen x=100, the click is at x=900, the menu is 250 wide and
          // the screen is 1200. Since 100+900+250=1250 > 1200, _x becomes 1200-250-100=850 and the
          // menu ends exactly at the screen edge.
          _x = scr.width - menuSize.width - loc.x;
        }

        if (loc.y + _y + menuSize.height > scr.height) {
          _y = scr.height - menuSize.height - loc.y;
        }

        // makes sure context menu is displayed completely inside the frame if possible
        final Rectangle mf = fspmc.getFspmcGUIManager().getMainWindow().
          getBounds();

        // The frame check runs after the screen check, so the main window bounds have the last
        // word. Either check can make _x or _y negative when the menu is larger than the available
        // space.
        if (loc.x + _x + menuSize.width > mf.x + mf.width) {
          _x = mf.x + mf.width - menuSize.width - loc.x;
        }

        if (loc.y + _y + menuSize.height > mf.y + mf.height) {
          _y = mf.y + mf.height - menuSize.height - loc.y;
        }

        contextMenu.show(domainTree, _x, _y);
      }
    });
  }

  /** Update context menu */
  public void updateContextMenu() {
    // Copies the enabled state of each main menu item onto its popup counterpart; it computes no
    // enablement itself, so the main menu states must be updated first. Does nothing before
    // initContextMenu has created the popup.
    if (contextMenu != null) {
      final FspmcGUIManager guiManager = fspmc.getFspmcGUIManager();

      if (!fspmc.getSessionManagerPrv().isReadOnlyMode()) {
        final boolean cutEnabled = guiManager.getMenuItem("Edit.Cut").isEnabled();
        editCut.setEnabled(cutEnabled);
        // cutAction and pasteAction are also in the tree's action map, so disabling them here also
        // disables the tree's cut and paste keystrokes.
        cutAction.setEnabled(cutEnabled);

        final boolean pasteEnabled = guiManager.getMenuItem("Edit.Paste").isEnabled();
        editPaste.setEnabled(pasteEnabled);
        pasteAction.setEnabled(pasteEnabled);
        editDelete.setEnabled(guiManager.getMenuItem("Edit.Delete").isEnabled());

        editAutodiscoverHosts.setEnabled(guiManager.getMenuItem("Edit.Autodiscover").
          isEnabled());

        final JMenuItem importAutoregsMmenuItem = guiManager.getMenuItem("Edit.ImportAutoregs");
        editImportAutoregs.setEnabled(importAutoregsMmenuItem.isEnabled());
        // The auto-registration import item copies the main item's current small icon each time,
        // so a changed icon on that action shows in the popup too.
        final Action importAutoregsAction = importAutoregsMmenuItem.getAction();
        if (importAutoregsAction != null) {
          editImportAutoregs.setIcon((Icon) importAutoregsAction.getValue("SmallIcon"));
        }

        editPushInstall.setEnabled(guiManager.getMenuItem("Edit.PushInstall").
          isEnabled());

        editNewDomain.setEnabled(guiManager.getMenuItem("Edit.NewDomain").
          isEnabled());
        editNewHost.setEnabled(guiManager.getMenuItem("Edit.NewHost").isEnabled());
        editExport.setEnabled(guiManager.getMenuItem("File.ExportPolicy").
          isEnabled());
      }

      editProperties.setEnabled(guiManager.getMenuItem("Edit.Properties").isEnabled());
      editFind.setEnabled(guiManager.getMenuItem("Edit.Find").isEnabled());
      contextMenu.pack();
    }
  }

  /** Get this UI component */
  public JComponent getComponent() {
    return component;
  }

  /** Get domain tree model */
  public PolicyDomainTreeModel getTreeModel() {
    return treeModel;
  }

  /** Get number of selected domains */
  public int getSelectionCount() {
    return domainTree.getSelectionCount();
  }

  /**
   * Get selected domain
   * @return selected domain or null if more than one domains are selected
   */
  public Domain getSelectedDomain() {
    // Returns null for zero or several selected rows; callers that cast or dereference the result
    // need exactly one row selected.
    if (domainTree.getSelectionCount() != 1) {
      return null;
    }

    return getDomainAt(domainTree.getSelectionPath());
  }

  /** Get selected domains */
  public List<Domain> getSelectedDomains() {
    // The filled list is wrapped read-only; its order is the reverse of getSelectionPaths because
    // the fill loop counts down.
    final List<Domain> domains = new ArrayList<Domain>(domainTree.getSelectionCount());
    getSelectedDomains(domains);
    return Collections.unmodifiableList(domains);
  }

  /** Get selected domains */
  public void getSelectedDomains(final Collection<Domain> domains) {
    final TreePath paths[] = domainTree.getSelectionPaths();

    if (paths != null) {
      // Adds to the caller's collection without clearing it, so earlier contents are kept; with no
      // selection nothing is added.
      for (int i = paths.length; --i >= 0;) {
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].
          getLastPathComponent();
        domains.add((Domain) node.getUserObject());
      }
    }
  }

  /**
   * Get selected domains with selected descendants removed. Selected
   * descendants are removed, this prevents operating the same domain twice,
   * i.e. when it has been selected directly and as a descendant.
   */
  public List<Domain> getSelectedDomainsWithoutDescendants() {
    // FTree does the descendant filtering. For example, selecting domain A and a host h inside A
    // yields just A, so a cut or delete handles h once, as part of A.
    final TreePath paths[] = domainTree.getSelectionPathsWithoutDescendants();

    if (paths != null) {
      final List<Domain> domains = new ArrayList<Domain>(paths.length);

      for (final TreePath path : paths) {
        domains.add(getDomainAt(path));
      }

      return domains;
    }

    return Collections.emptyList();
  }

  /** Has the root domain been selected
   * @return boolean true if the root domain is selected
   */
  public boolean isRootSelected() {
    // Assumes the root is shown as row 0.
    return domainTree.getSelectionModel().isRowSelected(0);
  }

  /** Set selected domains */
  public void setSelectedDomains(final Collection<? extends Domain> domains) {
    // While this flag is set, the selection listener fires delayed listeners synchronously and
    // skips the interrupted notification; the finally block restores debouncing even if a node
    // lookup throws.
    updateImmediately = true;

    try {
      if (domains != null && !domains.isEmpty()) {
        // Paths follow the collection's iteration order, and the last one is scrolled into view.
        // Each domain must have a node in the model.
        final TreePath[] selectionPaths = new TreePath[domains.size()];
        int i = 0;

        for (final Domain domain : domains) {
          final DefaultMutableTreeNode node = treeModel.domainToNode(domain);
          selectionPaths[i++] = new TreePath(node.getPath());
        }

        domainTree.setSelectionPaths(selectionPaths);
        final TreePath path = selectionPaths[domains.size() - 1];
        domainTree.scrollPathToVisible(path);
      }
      else {
        domainTree.clearSelection();
      }
    }
    finally {
      updateImmediately = false;
    }
  }

  /** Is this view in focus */
  public boolean hasFocus() {
    // Compares against the permanent focus owner, so a temporary focus move, such as to a popup,
    // still counts as focused.
    return (KeyboardFocusManager.getCurrentKeyboardFocusManager().
      getPermanentFocusOwner() == domainTree);
  }

  /** Give focus to this view */
  public boolean requestFocus() {
    // Returns true whether or not the focus request succeeds.
    domainTree.requestFocus();
    return true;
  }

  /** Add a delayed selection listener */
  public void addDelayedSelectionListener(final FspmcGUIManager.DelayedSelectionListener l) {
    delayedSelectionListeners.add(l);
  }

  /** Remove a delayed selection listener */
  public void removeDelayedSelectionListener(final FspmcGUIManager.DelayedSelectionListener l) {
    delayedSelectionListeners.remove(l);
  }

  /** Add an interrupted selection listener */
  public void addInterruptedSelectionListener(final FspmcGUIManager.InterruptedSelectionListener l) {
    interruptedSelectionListeners.add(l);
  }

  /** Remove an interrupted selection listener */
  public void removeInterruptedSelectionListener(final FspmcGUIManager.InterruptedSelectionListener l) {
    interruptedSelectionListeners.remove(l);
  }

  /** Fire a delayed selection event */
  private void fireDelayedSelection(final TreeSelectionEvent event) {
    // Iterating the copy-on-write list walks a snapshot, so listeners may add or remove themselves
    // during dispatch. A RuntimeException from one listener is logged and the remaining listeners
    // still run.
    for (final FspmcGUIManager.DelayedSelectionListener listener : delayedSelectionListeners) {
      try {
        listener.valueChanged(event);
      }
      catch (final RuntimeException ex) {
        ErrorLog.log(ex);
      }
    }
  }

  /** Fire an interrupted selection event */
  private void fireInterruptedSelection(final TreeSelectionEvent event) {
    // Same snapshot iteration and per-listener error logging as fireDelayedSelection.
    for (final FspmcGUIManager.InterruptedSelectionListener listener : interruptedSelectionListeners) {
      try {
        listener.valueChanged(event);
      }
      catch (final RuntimeException ex) {
        ErrorLog.log(ex);
      }
    }
  }

  /**
   * Add <code>TreeSelectionListener</code>.
   * @param listener the <code>TreeSelectionListener</code> that will be added
   */
  public void addTreeSelectionListener(final TreeSelectionListener listener) {
    // Listeners added here see every raw tree selection change with no debouncing, unlike the
    // delayed listeners.
    domainTree.addTreeSelectionListener(listener);
  }

  /**
   * Remove <code>TreeSelectionListener</code>.
   * @param listener the <code>TreeSelectionListener</code> to remove
   */
  public void removeTreeSelectionListener(final TreeSelectionListener listener) {
    domainTree.removeTreeSelectionListener(listener);
  }

  /**
   * Add <code>FocusListener</code>.
   * @param listener the <code>FocusListener</code> that will be added
   */
  public void addFocusListener(final FocusListener listener) {
    domainTree.addFocusListener(listener);
  }

  /** Edit domain properties */
  private void editProperties() {
    // Acts on the single selected domain, so exactly one row must be selected.
    editProperties(getSelectedDomain());
  }

  /** Edit domain properties */
  public boolean editProperties(final Domain domain) {
    // There are two cases. A domain with no parent that is not the root is outside the structure
    // (as created by createNewDomain or createNewHost), so the edited properties are written
    // straight onto it, and success means the dialog reported changes. Otherwise the domain is
    // scrolled into view, changes go through an UpdateDomainsOperation, and the result is true
    // only when no domain was reported as not updated.
    final SuperDomain parent = domain.getParent();

    // Does not have a parent, so it must be the root or not a part of the domain structure.
    if (parent == null && domain != domainManager.getRootDomain()) {
      final Map updatedProperties = callPropertiesDialog(domain);

      // An empty map means the dialog produced no changes; for a new domain this returns false,
      // and the create methods then add nothing.
      if (updatedProperties.isEmpty()) {
        return false;
      }
      else {
        updateDomainProperties(domain, updatedProperties);
        return true;
      }
    }
    else {
      final DefaultMutableTreeNode treeNode = treeModel.domainToNode(domain);
      domainTree.scrollPathToVisible(new TreePath(treeNode.getPath()));
      final Map updatedProperties = callPropertiesDialog(domain);

      if (updatedProperties.isEmpty()) {
        return false;
      }
      else {
        final UpdateDomainsOperation operation = new UpdateDomainsOperation();
        operation.updateDomain(domain, updatedProperties);
        domainManager.updateDomains(operation);

        return operation.getNotUpdatedDomains().isEmpty();
      }
    }
  }

  /**
   * Applies dialog results directly to a domain outside the structure, without the domain manager;
   * each key is a DomainProperty whose set writes its value onto the domain, in the map's
   * iteration order.
   */
  private void updateDomainProperties(final Domain domain, final Map updatedProperties) {
    for (final Object obj : updatedProperties.keySet()) {
      final DomainProperty property = (DomainProperty) obj;
      final Object value = updatedProperties.get(property);
      property.set(domain, value);
    }
  }

  /** Call properties dialog to make a proper update */
  private Map callPropertiesDialog(final Domain domain) {
    // Picks the dialog by runtime type: a Host gets the host dialog, and anything else is cast to
    // SuperDomain. The updated-properties map is read right after show() returns.
    if (domain instanceof Host) {
      final HostPropertiesDialog hostPropertiesDialog = new HostPropertiesDialog(fspmc);
      hostPropertiesDialog.init((Host) domain);
      hostPropertiesDialog.show();
      return hostPropertiesDialog.getUpdatedProperties();
    }
    else {
      final DomainPropertiesDialog domainPropertiesDialog = new DomainPropertiesDialog(fspmc);
      domainPropertiesDialog.init((SuperDomain) domain);
      domainPropertiesDialog.show();

      return domainPropertiesDialog.getUpdatedProperties();
    }
  }

  /** Edit find */
  private void editFind() {
    // The single selection must be a SuperDomain; the find dialog is initialised with it.
    final SuperDomain domain = (SuperDomain) getSelectedDomain();
    final FindDialog findDialog = new FindDialog(fspmc);
    findDialog.init(domain);
    findDialog.show();
  }

  /** Export policy file */
  private void exportPolicyFile() {
    // Only a single selected host is exported, and anything else returns silently. The steps are:
    // choose a file, update the editor and save the current policy data (stopping if saving
    // fails), then generate the policy bytes and write them under a progress indicator.
    final Domain domain = getSelectedDomain();

    if ((domain != null) && (domain instanceof Host)) {
      final Host host = (Host) domain;
      File exportFile = getExportFileName(host.toString());

      if (exportFile == null) {
        return;
      }

      // The editor is updated before the current policy data is saved, and the export stops when
      // saving returns false.
      fspmc.getFspmcGUIManager().updateEditor();

      if (!fspmc.getFspmcGUIManager().saveCurrentPolicyData()) {
        return;
      }
      // Generating policy file for {0} ...
      final Object progressID = fspmc.getFspmcGUIManager().startInfiniteProgress(
        ResourceUtils.getResourceString("statusGeneratingPF", new Object[] { domain }));
      OutputStream out = null;

      try {
        final ByteArray policyFile = fspmc.getPolicyManagerPrv().
          createPolicyFile(host);
        // Only policyFile.getSize() bytes are written from the backing array.
        out = new FileOutputStream(exportFile);
        out.write(policyFile.getBytes(), 0, policyFile.getSize());
        // close is called explicitly inside the try, so a failure while closing reaches the
        // IOException branch; closeQuietly in finally covers the paths where an exception skipped
        // it.
        out.close();
        fspmc.getFspmcGUIManager().finishProgress(progressID);
        fspmc.getFspmcGUIManager().showMessage(ResourceUtils.getResourceString(
            "exportSuccess"));
      }
      catch (final PolicyExportException ex) {
        fspmc.getFspmcGUIManager().cancelProgress(progressID);

        final PolicyExportException.ErrorLocation errorLocation =
          ex.getErrorLocation();

        // When the exception names an error location, the GUI moves to that OID and row in the
        // error domain before the error message is shown.
        if (errorLocation != null) {
          final Domain errorDomain = errorLocation.getErrorDomain();
          final MIBNode errorMIBNode = errorLocation.getErrorNode();
          final int errorRowIndex = errorLocation.getErrorRowIndex();
          fspmc.getFspmcGUIManager().locateOid(errorDomain,
            errorMIBNode.getNumberedOidString(), errorRowIndex, false);
        }

        // Cannot export policy file for {0}:\n{1}
        fspmc.getFspmcGUIManager().showErrorMessage(ResourceUtils.getResourceString(
            "cannotExportPolicyFile", new Object[] { domain, ex }));
      }
      catch (final IOException ex) {
        fspmc.getFspmcGUIManager().cancelProgress(progressID);
        // Cannot export policy file for {0}:\n{1}
        fspmc.getFspmcGUIManager().showErrorMessage(ResourceUtils.getResourceString(
            "cannotExportPolicyFile", new Object[] { domain, ex }));
      }
      catch (final RuntimeException ex) {
        // Unexpected runtime failures show a generic internal-error text in place of the
        // exception.
        fspmc.getFspmcGUIManager().cancelProgress(progressID);
        // Cannot export policy file for {0}:\n{1}
        fspmc.getFspmcGUIManager().showErrorMessage(
          ResourceUtils.getResourceString(
            "cannotExportPolicyFile",
            new Object[] {
              domain,
              ResourceUtils.getResourceString("internalError")
            }
          )
        );
      }
      finally {
        IOUtils.closeQuietly(out);
      }
    }
  }

  /** Attemt to ask the user for a filename to export to */
  private File getExportFileName(String hostName) {
    // The host name becomes the suggested file name: characters the helper rejects are each
    // replaced by '_', and then ".bpf" is appended.
    hostName = com.telteno.common.io.IOUtils.replaceUnacceptableChars(hostName, '_');
    final String lastDirPath = fspmc.getSessionManagerPrv().getProperty(LAST_POLICY_EXPORT_DIR_PROPERTY);
    // Starts in the last export directory when one is stored, otherwise passes null; the chosen
    // file's parent directory is stored for next time only after the user confirms a file.
    final File exportFile = FFileChooser.browseFile("hostPolicyFileExportFileChooser",
        fspmc.getFspmcGUIManager().getMainWindow(),
        ResourceUtils.getResourceString("exportDialogTitle"),
        1,
        StringUtils.isNullOrEmpty(lastDirPath) ? null : new File(lastDirPath),
        new File(hostName + ".bpf"));
    if (exportFile == null) {
      return null;
    }
    fspmc.getSessionManagerPrv().setProperty(LAST_POLICY_EXPORT_DIR_PROPERTY, exportFile.getParent());
    return exportFile;
  }

  /** Create new domain */
  private void createNewDomain() {
    // The single selection must be a SuperDomain. The new domain inherits the parent's autoupdate
    // setting and is added under the parent only when editProperties returns true, that is, when
    // the dialog produced changes.
    final SuperDomain parentDomain = (SuperDomain) getSelectedDomain();
    final SuperDomain newDomain = new SuperDomain();
    newDomain.setAutoupdateProperties(parentDomain.getAutoupdateProperties());

    if (editProperties(newDomain)) {
      try {
        final AddDomainsOperation addDomainsOperation = new AddDomainsOperation(false);
        addDomainsOperation.domainToAdd(parentDomain, newDomain);
        domainManager.addDomains(addDomainsOperation);

        // Selecting the new domain goes through setSelectedDomains, so listeners get an immediate
        // delayed event and the node is scrolled into view.
        setSelectedDomains(Collections.singleton(newDomain));
        domainTree.requestFocusInWindow();
      }
      catch (final IOException ex) {
        fspmc.getFspmcGUIManager().showErrorMessage(
          ResourceUtils.getResourceString("cannotCreateDomain", new Object[] { ex }));
      }
    }
  }

  /** Create new host */
  private void createNewHost() {
    final SuperDomain parentDomain = (SuperDomain) getSelectedDomain();
    final Host newHost = new Host();
    // Unlike a new domain, a new host starts with autoupdate off instead of inheriting it from the
    // parent.
    newHost.setAutoupdateProperties(false);

    if (editProperties(newHost)) {
      try {
        final AddDomainsOperation addDomainsOperation = new AddDomainsOperation(false);
        addDomainsOperation.domainToAdd(parentDomain, newHost);
        domainManager.addDomains(addDomainsOperation);

        setSelectedDomains(Collections.singleton(newHost));
        domainTree.requestFocusInWindow();
      }
      catch (final IOException ex) {
        fspmc.getFspmcGUIManager().showErrorMessage(
          ResourceUtils.getResourceString("cannotCreateHost", new Object[] { ex }));
      }
    }
  }

  /** Check if domain clipboard is empty */
  public boolean isClipboardEmpty() {
    // null, not a zero-length array, marks an empty clipboard; deleteFromClipboard sets it to null
    // when the last entry goes.
    return (clipboard == null);
  }

  /**
   * Action Cut. Keep the selected domains, without selected
   * descendants, in the clipboard.
   */
  private void cutAction() {
    // Cutting moves nothing. It marks the chosen domains and all their descendants as cut for
    // rendering and keeps the top-level ones in clipboard; any previous clipboard is unmarked
    // first, so only one cut set is shown at a time.
    final FspmcGUIManager guiManager = fspmc.getFspmcGUIManager();
    final int domainSelCount = getSelectionCount();

    if (!isReadOnlyMode && (domainSelCount > 0)) {
      if (clipboard != null) {
        setCut(Arrays.asList(clipboard), false);
      }

      // Descendants of selected domains are dropped, so a domain selected together with its parent
      // is moved once, as part of the parent.
      final List<Domain> selectedDomains = getSelectedDomainsWithoutDescendants();
      clipboard = selectedDomains.toArray(
        new Domain[selectedDomains.size()]);
      setCut(Arrays.asList(clipboard), true);
      guiManager.updateActionStates();
    }
  }

  /**
   * Action Paste. Paste domains from clipboard into the selected domain.
   * */
  private void pasteAction() {
    final FspmcGUIManager guiManagerPrv = fspmc.getFspmcGUIManager();
    // Paste is disabled up front; updateActionStates at the end recomputes the real state whether
    // the move succeeds or fails.
    guiManagerPrv.getMenuItem("Edit.Paste").setEnabled(false);
    guiManagerPrv.getToolbarButton("Edit.Paste").setEnabled(false);

    // The first selected path becomes the new parent and must be a SuperDomain; clipboard must be
    // non-null at this point.
    final TreePath newParentPath = domainTree.getSelectionPath();
    final SuperDomain newParent = (SuperDomain) getDomainAt(newParentPath);
    final boolean newParentExpanded = domainTree.isExpanded(newParentPath);
    List<SuperDomain> expanded;

    // Expansion is captured only when the target parent is open: the expanded SuperDomains inside
    // the clipboard are collected before the move so their open state can be applied again after
    // it.
    if (newParentExpanded) {
      final List<SuperDomain> expandedContainer = new ArrayList<SuperDomain>(clipboard.length);
      Domain domain;

      for (int i = clipboard.length; --i >= 0;) {
        domain = clipboard[i];

        if (domain instanceof SuperDomain) {
          findExpandedDomains((SuperDomain) domain, expandedContainer);
        }
      }
      expanded = expandedContainer;
    }
    else {
      expanded = null;
    }

    // move the clipboard domains under the new parent and restore their expansion
    try {
      domainManager.moveDomains(Arrays.asList(clipboard), newParent);
      // After a successful move the cut marks are cleared and the clipboard is emptied; on failure
      // both remain, so the same set can be pasted again.
      setCut(Arrays.asList(clipboard), false);
      clipboard = null;

      if (newParentExpanded) {
        // expanded is non-null exactly when newParentExpanded is true, which this guard repeats.
        // Each domain is looked up again with domainToNode because it now sits under the new
        // parent.
        for (int i = expanded.size(); --i >= 0;) {
          final Domain expandedDomain = (Domain) expanded.get(i);
          final DefaultMutableTreeNode node = treeModel.domainToNode(expandedDomain);
          domainTree.expandPath(new TreePath(node.getPath()));
        }
      }
    }
    catch (final IOException ex) {
      guiManagerPrv.showErrorMessage(ResourceUtils.getResourceString(
          "cannotMoveDomains", new Object[] { ex }));
    }
    catch (final RuntimeException ex) {
      guiManagerPrv.showErrorMessage(ResourceUtils.getResourceString(
          "cannotMoveDomains", new Object[] { ex }));
    }

    guiManagerPrv.updateActionStates();
  }

  /** Find expanded domains (recursive, depth-first). */
  private void findExpandedDomains(final SuperDomain domain, final List<SuperDomain> expanded) {
    // Recurses only into expanded domains, so the subtree of a collapsed domain is not examined.
    // The list holds each parent before its children.
    final DefaultMutableTreeNode treeNode = treeModel.domainToNode(domain);

    if (domainTree.isExpanded(new TreePath(treeNode.getPath()))) {
      expanded.add(domain);

      Domain child;

      for (int i = domain.getChildCount(); --i >= 0;) {
        child = domain.getChildAt(i);

        if (child instanceof SuperDomain) {
          findExpandedDomains((SuperDomain) child, expanded);
        }
      }
    }
  }

  /**
   * Mark domains as 'Cut' in the presentation, to afford user visual
   * feedback. These domains are already moved into the clipboard.
   */
  private void setCut(final List<Domain> domains, final boolean value) {
    // Descendants are collected too, so the list can grow beyond domains.size(); null entries are
    // skipped, and the whole batch goes to the model in one nodesRepresentationChanged call.
    final List<Domain> updatedDomains = new ArrayList<Domain>(domains.size() * 2);

    for (final Domain domain : domains) {
      if (domain != null) {
        setCut(domain, value, updatedDomains);
      }
    }

    if (!updatedDomains.isEmpty()) {
      treeModel.nodesRepresentationChanged(updatedDomains);
    }
  }

  /** Function called recursively by setCut(). */
  private void setCut(final Domain domain, final boolean value, final List<Domain> updatedDomains) {
    // Marks the domain and, recursively, every descendant, hosts included, so the whole subtree is
    // reported to the model.
    domain.setCut(value);
    updatedDomains.add(domain);

    for (int i = domain.getChildCount(); --i >= 0;) {
      setCut(domain.getChildAt(i), value, updatedDomains);
    }
  }

  /**
   * Action taken when domains are actually removed from the domain manager.
   * Just remove the domain from the clipboard, not the entire clipboard.
   */
  public void domainsRemoved(final DomainStructureEvent event) {
    // Called by the domain manager after removal; each removed domain and its descendants are
    // pruned from the clipboard so a later paste does not refer to them.
    final List<Domain> domains = event.getChildren();

    for (final Domain domain : domains) {
      deleteFromClipboard(domain);
    }
  }

  /** Delete a domain from the clipboard. */
  private void deleteFromClipboard(final Domain domain) {
    // Matching is by identity (==). Example: removing B from [A,B,C] at i=1 copies A, then C into
    // index 1 of a 2-element array, giving [A,C]; removing the only remaining entry sets clipboard
    // to null.
    if (clipboard != null) {
      for (int i = clipboard.length; --i >= 0;) {
        if (clipboard[i] == domain) {
          if (clipboard.length == 1) {
            clipboard = null;
          }
          else {
            final Domain[] newClipboard = new Domain[clipboard.length - 1];
            System.arraycopy(clipboard, 0, newClipboard, 0, i);
            System.arraycopy(clipboard, i + 1, newClipboard, i,
              newClipboard.length - i);
            clipboard = newClipboard;
          }

          fspmc.getFspmcGUIManager().updateActionStates();
          break;
        }
      }

      // Repeat with all children.
      for (int i = domain.getChildCount(); --i >= 0;) {
        deleteFromClipboard(domain.getChildAt(i));
      }
    }
  }

  /**
   * Delete domain. After domains are actually removed from the domain manager,
   * they will be removed from the clipboard by domainsRemoved listener.
   */
  private void deleteDomain() {
    // Ignored in read-only mode or with an empty selection; the user is asked for confirmation
    // first.
    if (!isReadOnlyMode && getSelectionCount() > 0) {
      delete(true);
    }
  }

  /**
   * Delete domain. After domains are actually removed from the domain manager,
   * they will be removed from the clipboard by domainsRemoved listener.
   */
  private void delete(final boolean askuser) {
    // ans starts at 0, which equals JOptionPane.YES_OPTION, so delete(false) proceeds without
    // asking.
    int ans = 0;

    if (askuser) {
      String msg;

      if (domainTree.getSelectionCount() == 1) {
        if (getSelectedDomain() instanceof Host) {
          // Delete the selected host?
          msg = ResourceUtils.getResourceString("deleteSelectedHost?");
        }
        else { // domain selected
          // Delete the selected domain?
          msg = ResourceUtils.getResourceString("deleteSelectedDomain?");
        }
      }
      else { // multiple rows
        // Delete the selected domains/hosts?
        msg = ResourceUtils.getResourceString("deleteSelectedDomainsHosts?");
      }

      ans = fspmc.getFspmcGUIManager().askConfirmation(msg, JOptionPane.YES_NO_OPTION, JOptionPane.NO_OPTION);
    }

    if (ans == JOptionPane.YES_OPTION) {
      // The selection is cleared before removal, and afterwards the row that held the lead is
      // selected again, clamped into range. Example: with the lead at row 7 and 5 rows left, row 4
      // is selected; a lead of -1 becomes row 0.
      final List<Domain> selectedDomains = getSelectedDomainsWithoutDescendants();
      int leadSelectionRow = domainTree.getLeadSelectionRow();
      domainTree.clearSelection();

      try {
        domainManager.removeDomains(selectedDomains);
        final int rowCount = domainTree.getRowCount();

        if (rowCount > 0) {
          if (leadSelectionRow < 0) {
            leadSelectionRow = 0;
          }

          if (leadSelectionRow >= rowCount) {
            leadSelectionRow = rowCount - 1;
          }

          domainTree.setSelectionPath(domainTree.getPathForRow(
            leadSelectionRow));
        }
      }
      catch (final IOException ex) {
        // On failure the selection stays cleared and no row is selected again.
        fspmc.getFspmcGUIManager().showErrorMessage(ResourceUtils.getResourceString(
            "cannotDeleteDomains", new Object[] { ex }));
      }

      fspmc.getFspmcGUIManager().updateActionStates();
    }
  }

  /** Action taken before domains are changed actually within the domain manager */
  public void domainStructureWillBeChanged(final DomainStructureEvent event) {
    // Save the UI state now and restore it once the tree structure has changed.
    Runnable runnable = new Runnable() {

        // Runs on the event thread, and invokeAndWait blocks the caller until this is done, so the
        // UI state is saved before the domain manager changes anything. A one-shot model listener
        // then waits for the next structure-changed event, schedules restoreUiState and removes
        // itself; node inserts, removals and changes alone do not trigger the restore.
        public void run() {
          saveUiState();
          treeModel.addTreeModelListener(new TreeModelListener() {

              public void treeNodesChanged(final TreeModelEvent event) {
              }

              public void treeNodesInserted(final TreeModelEvent event) {
              }

              public void treeNodesRemoved(final TreeModelEvent event) {
              }

              public void treeStructureChanged(final TreeModelEvent event) {
                EventQueueUtilities.invokeLater(new Runnable() {

                    public void run() {
                      // Queued instead of called directly, so it runs after the current model
                      // event has been dispatched to the tree and the other listeners.
                      restoreUiState();
                    }
                  });
                // Removing itself inside the callback means each listener handles exactly one
                // structure change; every structure-change warning registers a listener of its
                // own.
                treeModel.removeTreeModelListener(this);
              }
            });
        }
      };
    EventQueueUtilities.invokeAndWait(runnable);
  }

  /**
   * Action taken when domains are actually added to the domain manager.
   * Expand parent node representing domain where domains are moved to.
   */
  public void domainsInserted(final DomainStructureEvent event) {
    // Expands the receiving parent so domains that were just added or pasted are visible; the
    // parent must have a node in the model.
    final SuperDomain parent = event.getParent();
    final DefaultMutableTreeNode treeNode = treeModel.domainToNode(parent);
    domainTree.expandPath(new TreePath(treeNode.getPath()));
  }
}
