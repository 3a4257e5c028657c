/*
 * Shows the policy domain hierarchy as a Swing tree of SuperDomain and Host nodes inside a titled
 * scroll pane. It wires main-menu, toolbar, keyboard, mouse and context-menu commands to
 * selection, creation, cut and paste, deletion, find, export and property editing. After
 * construction, init registers the commands, builds the context menu, installs the domain
 * manager's tree model and attaches listeners, in that order; restoreUIState then reapplies saved
 * expansion, selection and scroll position from session properties. Tree selection changes reach
 * two listener kinds: interrupted listeners hear the first change of a burst at once, and delayed
 * listeners hear the last change after 100 ms without further changes. As a domain structure
 * listener it saves UI state before a structure change, restores it afterwards and drops removed
 * domains from its cut clipboard.
 */
package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.fsa.ExitAdapter;
import com.telteno.fsa.ExitEvent;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusEvent;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusListener;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fsa.ui.MenuView;
import com.telteno.shaded.common.awt.EventQueueUtilities;
import com.telteno.shaded.common.awt.FMenuItem;
import com.telteno.shaded.common.awt.FPopupMenu;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.awt.FTree;
import com.telteno.shaded.common.awt.IconTreeCellRenderer;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Overrides domainsRemoved, domainStructureWillBeChanged and domainStructureChanged from
 * DomainStructureAdapter; addUpdatingListeners registers the view with the domain manager, so
 * these callbacks arrive only after init.
 */
public final class PolicyDomainView extends DomainStructureAdapter {

  private static final boolean DEBUG = false;
  
  private static final JTrace T = JTrace.CREATE_TRACE();

  /**
   * Holds both DelayedSelectionListener and InterruptedSelectionListener entries;
   * EventListenerList keeps them as class/listener pairs in one array, which the fire methods walk
   * two slots at a time.
   */
  private EventListenerList listenerList = new EventListenerList();
      
  private final FsaPrivateApi fsa;
  private final DomainManagerPrv domainManager;
  private final FTree domainTree = new FTree();
  private final DomainTreeCellRenderer domainTreeCellRenderer;
  /**
   * The scroll pane's own border, saved in createUI; every titled CompoundBorder wraps this saved
   * border rather than the current one, so repeated adjustBorderMask calls do not nest titles
   * inside each other.
   */
  private Border domainTreeSPBorder;
  /**
   * Assigned in initTreeModel, so it is null until init runs; host-status repaints and cut-flag
   * repaints depend on it.
   */
  private DomainTreeModel domainTreeModel;
  private final FScrollPane domainTreeSP = new FScrollPane();
  /**
   * One-shot, coalescing Swing timer restarted on every selection change; as a javax.swing.Timer
   * it fires on the event dispatch thread.
   */
  private Timer delayedSelectionTimer;
  /**
   * Most recent selection event, handed to delayed listeners when the timer expires; each new
   * change overwrites it, so only the last event of a burst is delivered.
   */
  private TreeSelectionEvent delayedSelectionEvent;
  /**
   * Read once in the constructor and used by command registration, cut and delete; initContextMenu
   * and updateContextMenu query the session manager again instead.
   */
  private boolean isReadOnlyMode;

  // context menu
  private FPopupMenu contextMenu;
  /**
   * The admin items from editCut to editNewHost, and editExport, are created only outside
   * read-only mode and stay null otherwise; updateContextMenu touches them only in that case.
   */
  private FMenuItem editCut;
  private FMenuItem editFind;
  private FMenuItem editPaste;
  private FMenuItem editDelete;
  private FMenuItem editAutodiscoverHosts;
  private FMenuItem editImportAutoregs;
  private FMenuItem editPushInstall;
  private FMenuItem editNewDomain;
  private FMenuItem editNewHost;
  private FMenuItem editProperties;
  private FMenuItem editExport;

  // cut & paste temporary storage
  private Domain[] clipboard = null;

  /**
   * Created on the first find and reused by every later one.
   */
  private FindDialog findDialog = null;

  /**
   * Sets up only the tree's appearance; no model, commands or listeners exist until init is
   * called.
   */
  public PolicyDomainView(FsaPrivateApi fsa) {
    this.fsa = fsa;
    domainManager = fsa.getDomainManagerPrv();
    isReadOnlyMode = fsa.getSessionManagerPrv().isReadOnlyMode();
    domainTreeCellRenderer = new DomainTreeCellRenderer(fsa.getCommManagerPrv().getHostConnectionStatusService(),
                                                        fsa.getSessionManagerPrv());
    createUI();
  }

  /**
   * Call once after construction and before restoreUIState, which needs the model and the
   * selection listeners that this method installs.
   */
  public final void init() {
    addCommandListeners();
    initContextMenu();
    initTreeModel();
    addUpdatingListeners();
  }
                       
  /**
   * The cast is needed because this view calls nodeRepresentationChanged and
   * nodesRepresentationChanged, which the model exposes as a DomainTreeModel.
   */
  private void initTreeModel() {
    domainTreeModel = (DomainTreeModel)domainManager.getDomainTreeModel();
    domainTree.setModel(domainTreeModel);
  }
  
  private void createUI() {
    // Fixed row height is the largest of the domain icon height, the host icon height and the
    // preferred height of the shared renderer drawing sample text. Example: icons of 16 and 20
    // pixels and a text row of 18 give 20, so every row fits both icon and label.
    int maxRowHeight = Math.max(Math.max(SuperDomain.getMaxIconHeight(), Host.getMaxIconHeight()),
                                IconTreeCellRenderer.getSharedInstance().
                                getTreeCellRendererComponent(domainTree,
                                                             "text",
                                                             false,
                                                             false,
                                                             true,
                                                             0,
                                                             false).
                                getPreferredSize().height);
    domainTree.setRowHeight(maxRowHeight);
    domainTree.setShowsRootHandles(true);
    domainTree.setAutoscrolls(true);
    domainTree.setCellRenderer(domainTreeCellRenderer);
    // Mask 7 is the value adjustBorderMask uses while the message view is hidden.
    domainTreeSP.setBorderMask(7);
    domainTreeSPBorder = domainTreeSP.getBorder();
    // The titled border goes outside the saved original border, so the title sits around the
    // pane's normal edge.
    domainTreeSP.setBorder(new CompoundBorder(new FTitledBorder(Resources.get("policyDomains"), "Stylish"),
                                             domainTreeSPBorder));
  }
                        
  /**
   * In read-only mode only find, properties and parent navigation get listeners here; new domain,
   * new host, cut, paste, delete and export are left unwired.
   */
  private void addCommandListeners() {
    GUIManagerPrv guiManager = fsa.getGUIManagerPrv();
    if (!isReadOnlyMode) {
      ActionListener newDomainActionAdapter =
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            PolicyDomainView.this.createNewDomain();
          }
        };
      // The same adapter serves the menu item and the toolbar button, so both call
      // createNewDomain.
      guiManager.getMenuItem("Edit.NewDomain").addActionListener(newDomainActionAdapter);
      guiManager.getToolbarButton("Edit.NewDomain").addActionListener(newDomainActionAdapter);
      ActionListener newHostActionAdapter =
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            PolicyDomainView.this.createNewHost();
          }
        };
      guiManager.getMenuItem("Edit.NewHost").addActionListener(newHostActionAdapter);
      guiManager.getToolbarButton("Edit.NewHost").addActionListener(newHostActionAdapter);
      Action cutAction =
        new AbstractAction() {
          public void actionPerformed(ActionEvent e) {
            PolicyDomainView.this.cut();
          }
        };
      // Registering the action under the name "cut" in the tree's ActionMap makes any key binding
      // on the tree that maps to that name call this view's cut; paste below works the same way.
      domainTree.getActionMap().put("cut", cutAction);
      guiManager.getMenuItem("Edit.Cut").addActionListener(cutAction);
      guiManager.getToolbarButton("Edit.Cut").addActionListener(cutAction);
      Action pasteAction =
        new AbstractAction() {
          public void actionPerformed(ActionEvent e) {
            PolicyDomainView.this.paste();
          }
        };
      domainTree.getActionMap().put("paste", pasteAction);
      guiManager.getMenuItem("Edit.Paste").addActionListener(pasteAction);
      guiManager.getToolbarButton("Edit.Paste").addActionListener(pasteAction);
      // Delete is wired to the menu item only; no toolbar button is hooked here.
      guiManager.getMenuItem("Edit.Delete").addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              PolicyDomainView.this.editDelete();
            }
          }
      );
      guiManager.getMenuItem("File.ExportPolicy").addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              PolicyDomainView.this.fileExportPolicyFile();
            }
          }
      );
    }
    // Find and properties are wired in both read-only and admin mode.
    ActionListener findActionAdapter =
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          PolicyDomainView.this.editFind();
        }
      };
    ActionListener editPropertiesActionAdapter =
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          PolicyDomainView.this.editProperties();
        }
      };
    guiManager.getMenuItem("Edit.Find").addActionListener(findActionAdapter);
    guiManager.getMenuItem("Edit.Properties").addActionListener(editPropertiesActionAdapter);
    guiManager.getToolbarButton("Edit.Properties").addActionListener(editPropertiesActionAdapter);
    // Parent navigation and Enter/double-click property editing are added in every mode.
    addUpperLevelListeners();
    addEditPropertiesListeners();
  }

  private void addUpperLevelListeners() {
    // Works from the lead selection path; with nothing selected, or with the root selected (parent
    // null), nothing happens. Example: the lead is a host under domain D, so D becomes the single
    // selection and is scrolled into view.
    ActionListener upperLevelActionAdapter =
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          TreePath leadPath = domainTree.getLeadSelectionPath();
          if (leadPath != null) {
            Domain domain = (Domain)leadPath.getLastPathComponent();
            Domain parent = domain.getParent();
            if (parent != null) {
              PolicyDomainView.this.setSelectedDomain(parent);
            }
          }
        }
      };
    // WHEN_FOCUSED means Backspace moves up only while the tree itself holds focus.
    domainTree.registerKeyboardAction(
        upperLevelActionAdapter,
        KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0),
        JComponent.WHEN_FOCUSED
    );
    GUIManagerPrv guiManager = fsa.getGUIManagerPrv();
    guiManager.getToolbarButton("Navigation.ParentDomain").addActionListener(upperLevelActionAdapter);
    guiManager.getMenuItem("Navigation.ParentDomain").addActionListener(upperLevelActionAdapter);
  }

  private void addEditPropertiesListeners() {
    domainTree.registerKeyboardAction(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Enter edits only when exactly one node is selected and it is a Host; with a domain
            // or several nodes selected it does nothing.
            if ((domainTree.getSelectionCount() == 1) &&
                (domainTree.getLastSelectedPathComponent() instanceof Host)) {
              PolicyDomainView.this.editProperties();
            }
          }
        },
        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
        JComponent.WHEN_FOCUSED
    );
    domainTree.addMouseListener(
        new MouseAdapter() {
          @Override
          public final void mouseClicked(MouseEvent e) {
            // A double-click acts on the host under the pointer, found by location rather than
            // from the selection; a click below the last row yields a null path, and domains are
            // ignored.
            if (e.getClickCount() >= 2) {
              TreePath path = domainTree.getPathForLocation(e.getX(), e.getY());
              if (path != null) {
                Object domain = path.getLastPathComponent();
                if (domain instanceof Host) {
                  domainManager.editProperties((Domain)domain);
                }
              }
            }
          }
        }
    );
  }
  
  private void addUpdatingListeners() {
    // Expiry sends the stored last event to delayed listeners, 100 ms after the most recent
    // restart.
    delayedSelectionTimer = new Timer(100, new ActionListener() {
      public void actionPerformed(final ActionEvent event) {
        fireDelayedSelection(delayedSelectionEvent);
      }
    });
    delayedSelectionTimer.setRepeats(false);
    delayedSelectionTimer.setCoalesce(true);
    domainTree.addTreeSelectionListener(new TreeSelectionListener() {
      // Example: changes at 0, 50 and 120 ms. Interrupted listeners fire only at 0, because the
      // timer is still running at 50 and at 120; the delayed listeners fire once at about 220 ms
      // with the third event.
      public void valueChanged(final TreeSelectionEvent e) {
        delayedSelectionEvent = e;
        boolean timerWasRunning = delayedSelectionTimer.isRunning();
        delayedSelectionTimer.restart();
        if (!timerWasRunning) {
          fireInterruptedSelection(e);
        }
      }
    });
    // Subscribes this view to structure changes, which drive the clipboard cleanup and the
    // save/restore of UI state.
    domainManager.addDomainStructureListener(this);
    fsa.getCommManagerPrv().getHostConnectionStatusService().addHostConnectionStatusListener(new HostConnectionStatusListener() {
      public void hostsDisconnected(final HostConnectionStatusEvent event) {
        hostConnectionStatusChanged(event);
      }

      public void hostsConnected(final HostConnectionStatusEvent event) {
        hostConnectionStatusChanged(event);
      }
      
      // Repaints the affected hosts only while the show-disconnected-hosts session property is on;
      // with it off, a connect or disconnect triggers no repaint.
      private void hostConnectionStatusChanged(final HostConnectionStatusEvent event) {
        boolean showDisconnectedIcon = showDisconnectedIcon();
        if (showDisconnectedIcon) {
          List hosts = event.getHosts();
          domainTreeModel.nodesRepresentationChanged(hosts);
        }
      }
      
      private boolean showDisconnectedIcon() {
        return fsa.getSessionManagerPrv().getBooleanProperty("fsa.ui.domain.showDisconnectedHosts");
      }
    });

    fsa.getSessionManagerPrv().
                addPropertyChangeListener("fsa.ui.domain.showDisconnectedHosts",new PropertyChangeListener() {
      // When the property toggles, every host currently reported disconnected under the root is
      // repainted, so the renderer can draw them for the new setting.
      public void propertyChange(final PropertyChangeEvent event) {
        Domain[] rootDomain = new Domain[] {fsa.getDomainManagerPrv().getRootDomain()};
        List allDisconnectedHosts = fsa.getCommManagerPrv().getHostConnectionStatusService().getDisconnectedHosts(rootDomain);
        domainTreeModel.nodesRepresentationChanged(allDisconnectedHosts);
      }
    });
  }

  /**
   * Expansion is restored before selection, and the view position last, after the expanded rows
   * have set the size the viewport scrolls over.
   */
  public final void restoreUIState() {
    restoreExpansion();
    restoreSelection();
    restoreViewPosition();
    requestFocus();
    // On exit the current expansion, selection and scroll position are written to session
    // properties for the next restore.
    fsa.getSessionManagerPrv().addExitListener(new ExitAdapter() {
      @Override
      public void exiting(final ExitEvent event) {
        saveUIState();
      }
    });
  }
  
  private void restoreExpansion() {
    String expansion = fsa.getSessionManagerPrv().
                   getProperty("fsa.ui.domain.expansion");
    // Collapses row 0, the root row when shown, then expands each saved ID. Example: "12,40"
    // expands domains 12 and 40; expandPath also expands their ancestors, and IDs the manager no
    // longer knows are skipped.
    domainTree.collapseRow(0);
    if ((expansion != null) &&
        (expansion.trim().length() > 0)) {
      // StringTokenizer yields no empty tokens, so stray or doubled commas are ignored.
      StringTokenizer tokenizer = new StringTokenizer(expansion, ",", false);
      while (tokenizer.hasMoreTokens()) {
        expandDomain(tokenizer.nextToken());
      }
    }
  }
  
  private void expandDomain(String domainID) {
    Domain domain = domainManager.findDomain(domainID);
    if (domain != null) {
      TreePath path = new TreePath(domain.getPathToRoot());
      domainTree.expandPath(path);
    }
  }
  
  /**
   * Falls back to selecting the root when the property is missing, has no tokens, or names no
   * known domain. Example: "7,99" with 99 unknown selects only domain 7.
   */
  private void restoreSelection() {
    String selectedDomainIDs = fsa.getSessionManagerPrv().
                       getProperty("fsa.ui.domain.selection");
    TreePath[] selectedPaths;
    if (selectedDomainIDs != null) {
      StringTokenizer tokenizer =
        new StringTokenizer(selectedDomainIDs, ",", false);
      int selectedDomainsCount = tokenizer.countTokens();
      if (selectedDomainsCount > 0) {
        FArrayList pathList = new FArrayList();
        String domainID;
        Domain domain;
        int i = selectedDomainsCount;
        // The countdown only limits the loop to countTokens tokens; tokens are still read first to
        // last, so pathList keeps the saved order.
        while (--i >= 0) {
          domainID = tokenizer.nextToken();
          domain = domainManager.findDomain(domainID);
          if (domain != null) {
            pathList.add(new TreePath(domain.getPathToRoot()));
          }
        }
        if (pathList.size() == 0) {
          selectedPaths = getRootDomainPath();
        } else {
          selectedPaths = (TreePath[])pathList.toArray(new TreePath[pathList.size()]);
        }
      } else {
        selectedPaths = getRootDomainPath();
      }
    } else {
      selectedPaths = getRootDomainPath();
    }
    int selectedPathsLength = selectedPaths.length;
    // If the single path to select is already selected, setSelectionPaths()
    // would not send a valueChanged event, so the delayed selection is fired explicitly.
    if ((selectedPathsLength <= 1) &&
        (getSelectedDomain() == selectedPaths[0].getLastPathComponent())) {
      // Example: the saved selection is the root alone and the root is already the single
      // selection, so delayed listeners receive a synthetic event instead.
      fireInitialDelayedSelectionEvent();
    } else {
      domainTree.setSelectionPaths(selectedPaths);
    }
  }
  
  /**
   * Builds an event over the current selection with every isNew flag false (new boolean[]
   * defaults) and null old and new lead paths, and sends it only to delayed listeners; with no
   * selection nothing fires.
   */
  private void fireInitialDelayedSelectionEvent() {
    TreePath[] selectionPaths = domainTree.getSelectionPaths();
    if (selectionPaths != null) {
      fireDelayedSelection(new TreeSelectionEvent(domainTree, selectionPaths, new boolean[selectionPaths.length], null, null));
    }
  }
  
  /**
   * A one-element array with the root's full path, used as the fallback selection.
   */
  private TreePath[] getRootDomainPath() {
    return new TreePath[] {new TreePath(domainManager.getRootDomain().getPathToRoot())};
  }
  
  /**
   * The tree's parent is cast to JViewport, so the tree must already sit in a scroll pane viewport
   * when this runs.
   */
  private void restoreViewPosition() {
    int viewPositionX = fsa.getSessionManagerPrv().
                      getIntProperty("fsa.ui.domain.viewPosition.x");
    int viewPositionY = fsa.getSessionManagerPrv().
                      getIntProperty("fsa.ui.domain.viewPosition.y");
    ((JViewport)domainTree.getParent()).setViewPosition(new Point(viewPositionX,
                                                                  viewPositionY));
  }

  /**
   * Writes the same three session properties that restoreUIState reads.
   */
  private void saveUIState() {
    saveExpansion();
    saveSelection();
    saveViewPosition();
  }
  
  private void saveExpansion() {
    SuperDomain rootDomain = domainManager.getRootDomain();
    // Passes a one-component path holding the root; JTree returns null when that path is not
    // expanded, and the property is then removed, so the next restore only collapses row 0.
    Enumeration expandedDescendants = domainTree.getExpandedDescendants(new TreePath(rootDomain));
    if (expandedDescendants != null) {
      StringBuffer expansionBuffer = new StringBuffer();
      while (expandedDescendants.hasMoreElements()) {
        TreePath descendant = (TreePath)expandedDescendants.nextElement();
        Domain domain = (Domain)descendant.getLastPathComponent();
        // IDs are joined with commas and no trailing comma, for example "3,8,15", the format
        // restoreExpansion splits.
        expansionBuffer.append(domain.getIDString());
        if (expandedDescendants.hasMoreElements()) {
          expansionBuffer.append(',');
        }
      }
      String expansion = expansionBuffer.toString();
      fsa.getSessionManagerPrv().setProperty("fsa.ui.domain.expansion", expansion);
    } else {
      fsa.getSessionManagerPrv().removeProperty("fsa.ui.domain.expansion");
    }
  }
  
  /**
   * With no selection, getSelectedDomains returns null and the property is removed, so the next
   * restore selects the root.
   */
  private void saveSelection() {
    Domain[] selectedDomains = getSelectedDomains();
    if (selectedDomains != null) {
      StringBuffer buf = new StringBuffer();
      int selectedDomainsLength = selectedDomains.length;
      for (int i = 0; i < selectedDomainsLength; i++) {
        if (i > 0) {
          buf.append(',');
        }
        buf.append(selectedDomains[i].getIDString());
      }
      String selection = buf.toString();
      fsa.getSessionManagerPrv().setProperty("fsa.ui.domain.selection", selection);
    } else {
      fsa.getSessionManagerPrv().removeProperty("fsa.ui.domain.selection");
    }
  }
  
  private void saveViewPosition() {
    // The saved point is the viewport's top-left offset into the tree, which restoreViewPosition
    // sets back.
    Point viewPosition = ((JViewport)domainTree.getParent()).getViewPosition();
    fsa.getSessionManagerPrv().setIntProperty("fsa.ui.domain.viewPosition.x", viewPosition.x);
    fsa.getSessionManagerPrv().setIntProperty("fsa.ui.domain.viewPosition.y", viewPosition.y);
  }
  
  private void initContextMenu() {
    contextMenu = new FPopupMenu();

    // Forwards a context menu click to the main menu item with the same action command, firing it
    // with that item as source, so the popup runs exactly the listeners attached to the main menu.
    ActionListener al = new ActionListener() {
        public final void actionPerformed(final ActionEvent e) {
          FMenuItem item =
            (FMenuItem)fsa.getGUIManagerPrv().getMenuItem(e.getActionCommand());
          ActionEvent ae =
            new ActionEvent(item, ActionEvent.ACTION_PERFORMED,
                            e.getActionCommand(), e.getModifiers());
          item.fireActionPerformed(ae);
        }
      };

    // Labels and icons come from MenuView's resources, so the popup shows the same texts and icons
    // as the main menu.
    Class resOwner = MenuView.class;
    boolean adminMode = !fsa.getSessionManagerPrv().isReadOnlyMode();
    if (adminMode) {
      editCut = new FMenuItem(Resources.get(resOwner, "Cut"),
        Resources.createIcon(resOwner, "cut.gif"), "Edit.Cut");
      editPaste = new FMenuItem(Resources.get(resOwner, "Paste"),
        Resources.createIcon(resOwner, "paste.gif"), "Edit.Paste");
      editDelete = new FMenuItem(Resources.get(resOwner, "Delete"), "Edit.Delete");
      editAutodiscoverHosts = new FMenuItem(Resources.get(resOwner, "ImportHostsNT"),
        Resources.createIcon(resOwner, "autodiscover.gif"), "Edit.Autodiscover");
      editImportAutoregs = new FMenuItem(Resources.get(resOwner, "ImportHRGReq"),
        Resources.createIcon(resOwner, "import-autoregs.gif"), "Edit.ImportAutoregs");
      editPushInstall = new FMenuItem(Resources.get(resOwner, "InstallTo"),
        Resources.createIcon(resOwner, "push-install.gif"), "Edit.PushInstall");
      editNewDomain = new FMenuItem(Resources.get(resOwner, "NewDomain"),
        Resources.createIcon(resOwner, "create-domain.gif"), "Edit.NewDomain");
      editNewHost = new FMenuItem(Resources.get(resOwner, "NewHost"),
        Resources.createIcon(resOwner, "create-host.gif"), "Edit.NewHost");

      editCut.addActionListener(al);
      editPaste.addActionListener(al);
      editDelete.addActionListener(al);
      editAutodiscoverHosts.addActionListener(al);
      editImportAutoregs.addActionListener(al);
      editPushInstall.addActionListener(al);
      editNewDomain.addActionListener(al);
      editNewHost.addActionListener(al);

      editCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
      editPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
      editNewDomain.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK));
      editNewHost.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));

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

    // Find and Reporting are added in every mode; only the items above and the export item are
    // admin-only.
    editFind = new FMenuItem(Resources.get(resOwner, "Find"), "Edit.Find");

    editFind.addActionListener(al);

    editFind.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));

    contextMenu.add(editFind);

    JMenuItem toolsReporting = new FMenuItem(Resources.get(resOwner, "Reporting"), "Tools.Reporting");
    toolsReporting.addActionListener(al);
    contextMenu.add(toolsReporting);

    contextMenu.addSeparator();
    if (adminMode) {
      editExport = new FMenuItem(Resources.get(resOwner, "ExportPolicy"), "File.ExportPolicy");
      editExport.addActionListener(al);
      contextMenu.add(editExport);
      contextMenu.addSeparator();
    }
    editProperties = new FMenuItem(Resources.get(resOwner, "Properties"),
      Resources.createIcon(resOwner, "properties.gif"), "Edit.Properties");

    editProperties.addActionListener(al);


    // Alt+Enter is shown for properties; plain Enter on the tree is bound separately in
    // addEditPropertiesListeners and covers only hosts.
    editProperties.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_MASK));

    contextMenu.add(editProperties);

    // isPopupTrigger is checked on both press and release because platforms differ in which of the
    // two events carries the popup gesture.
    domainTree.addMouseListener(new MouseAdapter() {
        @Override
        public final void mousePressed(final MouseEvent e) {
          if (e.isPopupTrigger()) {
            showContextMenu(e.getX(), e.getY());
          }
        }

        @Override
        public final void mouseReleased(final MouseEvent e) {
          if (e.isPopupTrigger()) {
            showContextMenu(e.getX(), e.getY());
          }
        }

        // x and y are relative to the tree and loc is the tree's screen origin. Example: loc.x
        // 100, x 500, menu width 200, screen width 700: 100+500+200 = 800 exceeds 700, so x
        // becomes 700-200-100 = 400 and the menu's right edge lands at 700.
        private void showContextMenu(int x, int y) {
          contextMenu.pack();

          Point loc = domainTree.getLocationOnScreen();
          Dimension menuSize = contextMenu.getPreferredSize();
          Dimension scr = domainTree.getToolkit().getScreenSize();

          // First, move menu inside screen bounds
          if (loc.x + x + menuSize.width > scr.width) {
            x = scr.width - menuSize.width - loc.x;
          }
          if (loc.y + y + menuSize.height > scr.height) {
            y = scr.height - menuSize.height - loc.y;
          }

          // Now, keep the menu inside the main frame bounds
          Rectangle mf = fsa.getGUIManagerPrv().getMainFrame().getBounds();
          // The second clamp uses the same arithmetic against the main frame's right and bottom
          // edges, so the menu also stays inside the application window.
          if (loc.x + x + menuSize.width > mf.x + mf.width) {
            x = mf.x + mf.width - menuSize.width - loc.x;
          }
          if (loc.y + y + menuSize.height > mf.y + mf.height) {
            y = mf.y + mf.height - menuSize.height - loc.y;
          }

          contextMenu.show(domainTree, x, y);
        }
      }
    );
  }

  /**
   * Copies the enabled state of each main menu item to its popup twin; does nothing before
   * initContextMenu has built the menu.
   */
  public void updateContextMenu() {
    if (contextMenu != null) {
      GUIManagerPrv guiManager = fsa.getGUIManagerPrv();
      if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
        editCut.setEnabled(guiManager.getMenuItem("Edit.Cut").isEnabled());
        editPaste.setEnabled(guiManager.getMenuItem("Edit.Paste").isEnabled());
        editDelete.setEnabled(guiManager.getMenuItem("Edit.Delete").isEnabled());
        editAutodiscoverHosts. setEnabled(guiManager.getMenuItem("Edit.Autodiscover").isEnabled());
        editImportAutoregs.setEnabled(guiManager.getMenuItem("Edit.ImportAutoregs").isEnabled());
        editPushInstall.setEnabled(guiManager.getMenuItem("Edit.PushInstall").isEnabled());
        editNewDomain.setEnabled(guiManager.getMenuItem("Edit.NewDomain").isEnabled());
        editNewHost.setEnabled(guiManager.getMenuItem("Edit.NewHost").isEnabled());
        editExport.setEnabled(guiManager.getMenuItem("File.ExportPolicy").isEnabled());
      }
      editProperties.setEnabled(guiManager.getMenuItem("Edit.Properties").isEnabled());
      editFind.setEnabled(guiManager.getMenuItem("Edit.Find").isEnabled());
      // Packs again because enabling changes can change the menu's preferred size.
      contextMenu.pack();
    }
  }

  public final JTree getUIComponent() {
    return domainTree;
  }
  
  public final JScrollPane getContainer() {
    return domainTreeSP;
  }
  
  public final TreeCellRenderer getDomainTreeCellRenderer() {
    return domainTreeCellRenderer;
  }
  
  /**
   * Uses mask 3 while the message view is visible and 7 otherwise, rebuilding the titled border
   * around the saved original border.
   */
  public final void adjustBorderMask(boolean messageViewVisible) {
    domainTreeSP.setBorderMask(messageViewVisible ? 3 : 7);
    domainTreeSP.setBorder(new CompoundBorder(new FTitledBorder(Resources.get("policyDomains"), "Stylish"),
                                             domainTreeSPBorder));
  }
  
  public final int getSelectionCount() {
    return domainTree.getSelectionCount();
  }
  
  /**
   * Returns null unless exactly one node is selected, so several selections and an empty selection
   * both give null.
   */
  public final Domain getSelectedDomain() {
    if (domainTree.getSelectionCount() != 1) {
      return null;
    }
    return (Domain)domainTree.getLastSelectedPathComponent();
  }
  
  /**
   * Keeps the order of getSelectionPaths and returns null, not an empty array, when nothing is
   * selected.
   */
  public final Domain[] getSelectedDomains() {
    TreePath[] paths = domainTree.getSelectionPaths();
    if (paths != null) {
      Domain[] domains = new Domain[paths.length];
      int i = paths.length;
      while (--i >= 0) {
        domains[i] = (Domain)paths[i].getLastPathComponent();
      }
      return domains;
    }
    return null;
  }
  
  /**
   * Adds the selected nodes to the caller's collection in reverse path order; adds nothing when
   * the selection is empty.
   */
  public final void getSelectedDomains(Collection domains) {
    TreePath[] paths = domainTree.getSelectionPaths();
    if (paths != null) {
      int i = paths.length;
      while (--i >= 0) {
        domains.add(paths[i].getLastPathComponent());
      }
    }
  }
  
  /**
   * Same shape as getSelectedDomains but built from FTree's getSelectionPathsWithoutDescendants;
   * cut and delete use this list instead of the full selection.
   */
  public final Domain[] getSelectedDomainsWithoutDescendants() {
    TreePath[] paths = domainTree.getSelectionPathsWithoutDescendants();
    if (paths != null) {
      Domain[] domains = new Domain[paths.length];
      int i = paths.length;
      while (--i >= 0) {
        domains[i] = (Domain)paths[i].getLastPathComponent();
      }
      return domains;
    }
    return null;
  }
  
  /**
   * A null domain clears the selection; otherwise the node becomes the only selection and is
   * scrolled into view.
   */
  public final void setSelectedDomain(Domain domain) {
    if (domain != null) {
      TreePath path = new TreePath(domain.getPathToRoot());
      domainTree.setSelectionPath(path);
      domainTree.scrollPathToVisible(path);
    } else {
      domainTree.clearSelection();
    }
  }

  /**
   * Arrays.asList yields a List, so this delegates to the List overload.
   */
  public final void setSelectedDomains(Domain[] domains) {
    setSelectedDomains(Arrays.asList(domains));
  }

  /**
   * Clears first, so a null list leaves nothing selected. Paths keep list order and the last
   * element is scrolled into view: for [A, B, C] the view scrolls to C.
   */
  public final void setSelectedDomains(List domains) {
    domainTree.clearSelection();
    if (domains != null) {
      int domainsSize = domains.size();
      TreePath[] selectionPaths = new TreePath[domainsSize];
      Domain domain;
      int i = domainsSize;
      while (--i >= 0) {
        domain = (Domain)domains.get(i);
        selectionPaths[i] = new TreePath(domain.getPathToRoot());
      }
      domainTree.setSelectionPaths(selectionPaths);
      if (domainsSize > 0) {
        TreePath path = selectionPaths[domainsSize - 1];
        domainTree.scrollPathToVisible(path);
      }
    }
  }

  /**
   * Fills the array from its end, so iterator order is reversed: iterating A, B, C gives [C, B,
   * A], and the scrolled path at index size-1 is A, the first element iterated.
   */
  public final void setSelectedDomains(Collection domains) {
    domainTree.clearSelection();
    if (domains != null) {
      int domainsSize = domains.size();
      TreePath[] selectionPaths = new TreePath[domainsSize];
      Domain domain;
      Iterator iterator = domains.iterator();
      int i = domainsSize;
      while (--i >= 0) {
        domain = (Domain)(iterator.next());
        selectionPaths[i] = new TreePath(domain.getPathToRoot());
      }
      domainTree.setSelectionPaths(selectionPaths);
      if (domainsSize > 0) {
        TreePath path = selectionPaths[domainsSize - 1];
        domainTree.scrollPathToVisible(path);
      }
    }
  }

  public final boolean hasFocus() {
    // Compares against the permanent focus owner, so a temporary focus transfer away from the tree
    // still counts as the tree having focus.
    return (KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == domainTree);
  }
  
  /**
   * Returns true whether or not the focus request succeeds.
   */
  public final boolean requestFocus() {
    domainTree.requestFocus();
    return true;
  }

  public final void addDelayedSelectionListener(DomainManagerPrv.DelayedSelectionListener l) {
    listenerList.add(DomainManagerPrv.DelayedSelectionListener.class, l);
  }
  
  public final void removeDelayedSelectionListener(DomainManagerPrv.DelayedSelectionListener l) {
    listenerList.remove(DomainManagerPrv.DelayedSelectionListener.class, l);
  }
  
  public final void addInterruptedSelectionListener(DomainManagerPrv.InterruptedSelectionListener l) {
    listenerList.add(DomainManagerPrv.InterruptedSelectionListener.class, l);
  }
  
  public final void removeInterruptedSelectionListener(DomainManagerPrv.InterruptedSelectionListener l) {
    listenerList.remove(DomainManagerPrv.InterruptedSelectionListener.class, l);
  }
  
  /**
   * Walks the pairs from the end, so the most recently added listener is called first. A
   * RuntimeException from one listener is logged and the remaining listeners still run.
   */
  private void fireDelayedSelection(TreeSelectionEvent e) {
    Object[] listeners = listenerList.getListenerList();
    Class delayedSelectionListenerClass = DomainManagerPrv.DelayedSelectionListener.class;
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == delayedSelectionListenerClass) {
        try {
          ((DomainManagerPrv.DelayedSelectionListener)(listeners[i + 1])).valueChanged(e);
        } catch (RuntimeException th) {
          ErrorLog.log(th);
        }
      }
    }
  }
  
  /**
   * Same walk and error handling as fireDelayedSelection, but only for interrupted listeners.
   */
  private void fireInterruptedSelection(TreeSelectionEvent e) {
    Object[] listeners = listenerList.getListenerList();
    Class interruptedSelectionListenerClass = DomainManagerPrv.InterruptedSelectionListener.class;
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == interruptedSelectionListenerClass) {
        try {
          ((DomainManagerPrv.InterruptedSelectionListener)(listeners[i + 1])).valueChanged(e);
        } catch (RuntimeException ex) {
          ErrorLog.log(ex);
        }
      }
    }
  }

  /**
   * Passes null when the selection count is not exactly one, because getSelectedDomain returns
   * null then.
   */
  private void editProperties() {
    domainManager.editProperties(getSelectedDomain());
  }

  /**
   * The dialog is reinitialised with the current single selection on every call before it is
   * shown.
   */
  private void editFind() {
    SuperDomain domain = (SuperDomain) getSelectedDomain();
    if (findDialog == null) {
      findDialog = new FindDialog(fsa);
    }
    findDialog.init(domain);
    findDialog.show();
  }

  /**
   * Exports only when the last selected node is a host; a selected domain does nothing.
   */
  private void fileExportPolicyFile() {
    Domain domain = (Domain) domainTree.getLastSelectedPathComponent();
    if (domain.isHost()) {
      fsa.getPolicyManagerPrv().exportPolicy((Host) domain);
    }
  }

  /**
   * The new domain starts with its parent's autoupdate setting and is added only when the property
   * editor returns true; an IOException from addDomains is shown as an error message.
   */
  private void createNewDomain() {
    SuperDomain parentDomain = (SuperDomain) getSelectedDomain();
    SuperDomain newDomain = new SuperDomain();
    newDomain.setAutoupdateProperties(parentDomain.getAutoupdateProperties());
    if (domainManager.editProperties(newDomain)) {
      try {
        domainManager.addDomains(parentDomain, new Domain[] { newDomain }, true, false);
        domainTree.requestFocusInWindow();
      } catch (IOException ex) {
        fsa.getGUIManagerPrv().showErrorMessage(Resources.get("cannotCreateDomain", ex));
      }
    }
  }

  /**
   * Same flow as createNewDomain, but the new host always starts with autoupdate off.
   */
  private void createNewHost() {
    SuperDomain parentDomain = (SuperDomain) getSelectedDomain();
    Host newHost = new Host();
    newHost.setAutoupdateProperties(false);
    if (domainManager.editProperties(newHost)) {
      try {
        domainManager.addDomains(parentDomain, new Domain[] { newHost }, true, false);
        domainTree.requestFocusInWindow();
      } catch (IOException ex) {
        fsa.getGUIManagerPrv().showErrorMessage(Resources.get("cannotCreateHost", ex));
      }
    }
  }

  /**
   * Only null counts as empty; cut stores the selection array, and deleteFromClipboard sets null
   * rather than leaving a zero-length array.
   */
  public final boolean isClipboardEmpty() {
    return clipboard == null;
  }

  /**
   * Stores the selection without descendants as the clipboard and flags each stored node and its
   * subtree as cut; nothing moves until paste.
   */
  private void cut() {
    GUIManagerPrv guiManager = fsa.getGUIManagerPrv();
    int domainSelCount = getSelectionCount();
    if (!isReadOnlyMode && (domainSelCount > 0)) {
      // Clears the flags of any earlier cut first, so cutting again without pasting unmarks the
      // previously cut nodes.
      resetCutFlags();
      Domain[] selectedDomains = getSelectedDomainsWithoutDescendants();
      clipboard = selectedDomains;
      Domain domain;
      int i = selectedDomains.length;
      while (--i >= 0) {
        domain = selectedDomains[i];
        if (domain != null) {
          setCutFlag(domain);
        }
      }
      // Refreshes action enablement, which depends on isClipboardEmpty.
      guiManager.updateActionStates();
    }
  }

  /**
   * Moves the clipboard nodes under the selected domain, keeping their inner expansion when the
   * target is expanded.
   */
  private void paste() {
    GUIManagerPrv guiManagerPrv = fsa.getGUIManagerPrv();
    // Paste is disabled before the move; updateActionStates at the end sets it again from the new
    // state.
    guiManagerPrv.getMenuItem("Edit.Paste").setEnabled(false);
    guiManagerPrv.getToolbarButton("Edit.Paste").setEnabled(false);
    // Uses the first selection path; its node must be a SuperDomain because it becomes the new
    // parent.
    SuperDomain newParent = (SuperDomain)domainTree.getSelectionPath().getLastPathComponent();
    boolean newParentExpanded = domainTree.isExpanded(new TreePath(newParent.getPathToRoot()));
    FArrayList expanded;
    // Expanded domains are recorded as objects, not paths, because their paths change with the
    // move and are rebuilt from getPathToRoot afterwards.
    if (newParentExpanded) {
      expanded = new FArrayList(clipboard.length);
      Domain d;
      int i = clipboard.length;
      while (--i >= 0) {
        d = clipboard[i];
        if (!d.isHost()) {
          findExpandedDomains((SuperDomain)d, expanded);
        }
      }
    } else {
      expanded = null;
    }
    try {
      // On success the cut flags and the clipboard are cleared; on an IOException or
      // RuntimeException an error is shown and the clipboard and flags stay, so the paste can be
      // repeated.
      domainManager.moveDomains(clipboard, newParent);
      resetCutFlags();
      clipboard = null;
      // The recorded domains are re-expanded at their new location after the move.
      if (newParentExpanded) {
        int i = expanded.size();
        while (--i >= 0) {
          domainTree.expandPath(new TreePath(((Domain)expanded.get(i)).getPathToRoot()));
        }
      }
    } catch (IOException ex) {
      guiManagerPrv.showErrorMessage(Resources.get("cannotMoveDomains", ex));
    } catch (RuntimeException ex) {
      guiManagerPrv.showErrorMessage(Resources.get("cannotMoveDomains", ex));
    }
    guiManagerPrv.updateActionStates();
  }

  /**
   * Records a domain only when its own path is expanded and recurses only into expanded branches,
   * so a collapsed domain hides its whole subtree from the list.
   */
  private void findExpandedDomains(SuperDomain domain, FArrayList expanded) {
    if (domainTree.isExpanded(new TreePath(domain.getPathToRoot()))) {
      expanded.add(domain);
      Domain d;
      int i = domain.getChildCount();
      while (--i >= 0) {
        d = domain.getChildAt(i);
        if (!d.isHost()) {
          findExpandedDomains((SuperDomain)d, expanded);
        }
      }
    }
  }
  
  /**
   * Marks the node and every descendant as cut and asks the model to repaint each one so the cut
   * look appears.
   */
  private void setCutFlag(Domain domain) {
    domain.setCut(true);
    domainTreeModel.nodeRepresentationChanged(domain);
    if (!domain.isHost()) {
      SuperDomain superDomain = (SuperDomain)domain;
      int i = superDomain.getChildCount();
      while (--i >= 0) {
        setCutFlag(superDomain.getChildAt(i));
      }
    }
  }
  
  private void resetCutFlags() {
    if (clipboard != null) {
      int i = clipboard.length;
      while (--i >= 0) {
        resetCutFlag(clipboard[i]);
      }
    }
  }
  
  /**
   * Clears the cut mark on the node and all descendants; unlike setCutFlag it requests no repaint
   * from the model.
   */
  private static void resetCutFlag(Domain domain) {
    domain.setCut(false);
    if (!domain.isHost()) {
      SuperDomain superDomain = (SuperDomain)domain;
      int i = superDomain.getChildCount();
      while (--i >= 0) {
        resetCutFlag(superDomain.getChildAt(i));
      }
    }
  }
  
  /**
   * Drops each removed domain, and any of its descendants, from the clipboard.
   */
  @Override
  public void domainsRemoved(final DomainStructureEvent event) {
    Domain[] domains = event.getChildren();
    int i = domains.length;
    while (--i >= 0) {
      deleteFromClipboard(domains[i]);
    }
  }
  
  /**
   * Example: a clipboard of length 3 with a match at index 1 becomes length 2; index 0 is copied,
   * then the one element after the match moves into index 1. A one-element match sets the
   * clipboard to null.
   */
  private void deleteFromClipboard(Domain domain) {
    if (clipboard != null) {
      int i = clipboard.length;
      while (--i >= 0) {
        if (clipboard[i] == domain) {
          if (clipboard.length == 1) {
            clipboard = null;
          } else { // clipboard.length > 1
            Domain[] newClipboard = new Domain[clipboard.length - 1];
            System.arraycopy(clipboard, 0, newClipboard, 0, i);
            System.arraycopy(clipboard, i + 1, newClipboard, i, newClipboard.length - i);
            clipboard = newClipboard;
          }
          fsa.getGUIManagerPrv().updateActionStates();
          break;
        }
      }
      // Descendants are searched as well, even after a match, so clipboard entries anywhere in the
      // removed subtree are dropped.
      if (!domain.isHost()) {
        SuperDomain superDomain = (SuperDomain)domain;
        int i1 = superDomain.getChildCount();
        while (--i1 >= 0) {
          deleteFromClipboard(superDomain.getChildAt(i1));
        }
      }
    }
  }
  
  /**
   * Asks for confirmation; ignored in read-only mode or when nothing is selected.
   */
  private void editDelete() {
    if (!isReadOnlyMode && (getSelectionCount() > 0)) {
      delete(true);
    }
  }

  /**
   * The prompt names one host, one domain or several nodes, depending on the selection. An answer
   * of 0 proceeds; with askuser false, ans stays 0 and deletion runs without asking.
   */
  private void delete(boolean askuser) {
    int ans = 0;
    if (askuser) {
      String msg;
      if (domainTree.getSelectionCount() == 1) {
        if (domainTree.getLastSelectedPathComponent() instanceof Host) {
          msg = Resources.get("deleteSelectedHost?");
        } else {
          msg = Resources.get("deleteSelectedDomain?");
        }
      } else {
        msg = Resources.get("deleteSelectedDomainsHosts?");
      }
      ans = fsa.getGUIManagerPrv().askConfirmation(msg, 0, 1);
    }
    if (ans == 0) {
      Domain[] selectedDomains = getSelectedDomainsWithoutDescendants();
      // The lead row is captured before the selection is cleared, because removal shifts the rows
      // that follow.
      int leadSelectionRow = domainTree.getLeadSelectionRow();
      domainTree.clearSelection();
      try {
        domainManager.removeDomains(selectedDomains);
        int rowCount = domainTree.getRowCount();
        // The old lead row is clamped into the remaining rows. Example: lead row 7 with 5 rows
        // left selects row 4; a missing lead (-1) selects row 0.
        if (rowCount > 0) {
          if (leadSelectionRow < 0) {
            leadSelectionRow = 0;
          }
          if (leadSelectionRow >= rowCount) {
            leadSelectionRow = rowCount - 1;
          }
          domainTree.setSelectionPath(domainTree.getPathForRow(leadSelectionRow));
        }
      } catch (IOException ex) {
        fsa.getGUIManagerPrv().showErrorMessage(Resources.get("cannotDeleteDomains", ex));
      }
      // Refreshes action states whether or not the removal succeeded.
      fsa.getGUIManagerPrv().updateActionStates();
    }
  }

  @Override
  public void domainStructureWillBeChanged(final DomainStructureEvent event) {
    saveUIState();
  }
  
  @Override
  public void domainStructureChanged(final DomainStructureEvent event) {
    EventQueueUtilities.invokeInEDT(new Runnable() {
      public void run() {
        restoreUIState();
      }
    });
  }
}
