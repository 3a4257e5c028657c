/*
 * Runs the reporting dialog, where the user picks domains from a tree, a report type and products,
 * and then asks the report module to export or view a report. The constructor registers the dialog
 * for progress events, loads the report-type panels by reflection, builds a three-pane split
 * layout with a button bar, and wires the buttons. prepare() builds the domain tree on first use
 * and restores the saved choices. getSelectedDomains and the checkbox logic read that tree, so
 * prepare() has to run before them. dispose() writes the choices and dialog geometry back to
 * properties. Progress events drive the status bar through a token kept in progressID.
 */
package com.telteno.fsa.reporting;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIB;

import com.telteno.fsa.domain.DomainTreeModel;
import com.telteno.fsa.reporting.reporttype.ReportTypePanel;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FDialog;
import com.telteno.shaded.common.awt.FList;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FSeparator;
import com.telteno.shaded.common.awt.FSplitPane;
import com.telteno.shaded.common.awt.FTextArea;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.awt.FTree;
import com.telteno.shaded.common.awt.IconTreeCellRenderer;
import com.telteno.shaded.common.awt.StatusBarPanel;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/** Swing Report Generation Interface.
  */
final class ReportGUI extends FDialog implements ReportProgressListener, ReportingConstants {
  /**
   * Whether this checkbox is enabled and checked is recomputed by updateRecursiveCheckBoxState
   * whenever the domain selection or the report type changes.
   */
  private FCheckBox recursiveCheckBox;
  FButton exportButton;
  FButton viewButton;
  FButton resetButton;
  FButton closeButton;
  FButton stopButton;
  StatusBarPanel progressBar;
  ProductSelectorPanel productSelectorPanel;
  FPanel treePanelComponent;
  FList reportTypeList;
  FTree reportingDomainTree;
  /**
   * Index i here, in reportTypeIDs and in reportTypeList all refer to the same report type, in the
   * order the class names are listed in loadReportTypeGUIs.
   */
  private ReportTypePanel[] reportTypePanels;
  private String[] reportTypeIDs;
  final ReportModule reportModule;
  final Container pane;
  FSplitPane split1;
  FSplitPane split2;
  FSplitPane splitHelp;
  /**
   * Set after the resize handler moves split1's divider itself, so that the next resize of the
   * left panel applies the stored divider2Location instead of measuring again.
   */
  boolean correctSplitPanel = false;
  /**
   * The value -1 means the layout has not been measured yet. split1Width staying -1 makes the
   * first resize event record the baseline sizes.
   */
  int divider1Location = -1;
  int divider2Location = -1;
  int lastDivider1Location = -1;
  int lastDivider2Location = -1;
  int split1Width = -1;
  int dividerSize = 6;
  /**
   * Token returned by startProgress and passed back on each update and finish. It is overwritten
   * at each start, so only the latest progress is tracked.
   */
  private Object progressID;
  /**
   * Remembers the user's own checkbox choice while the checkbox is disabled and forced on or off,
   * so it can be restored when the checkbox is enabled again.
   */
  boolean selectedRecursiveCheckBoxStateWhenEnabled = false;

  /** Create the ReportGUI and the underlying JDialog */
  public ReportGUI (ReportModule reportModule) {
    super(FSAMethodTranslator.getMainFrame(), Resources.get("ReportingTitle")); // owner is the mainFrame
    this.reportModule = reportModule;
    // Registering makes the report module call reportProgressStarted, reportProgress and
    // reportProgressStopped on this dialog.
    reportModule.addReportProgressListener(this);

    this.pane = getContentPane();
    this.pane.setLayout(new BorderLayout());

    // Must come before init(), because makeCenterPanel and makeRightPanel read reportTypePanels.
    loadReportTypeGUIs();

    init();
    // Runs after init() because the buttons it wires are created in makeBottomPanel.
    addListeners();
  }

  /** Show the ReportGUI's JDialog. */
  public void show() {
    setSize(new Dimension(
              FSAMethodTranslator.getIntProperty("fsa.reporting.dialog.width"),
              FSAMethodTranslator.getIntProperty("fsa.reporting.dialog.height")));
    int guiLocX = FSAMethodTranslator.getIntProperty("fsa.reporting.dialog.x");
    int guiLocY = FSAMethodTranslator.getIntProperty("fsa.reporting.dialog.y");
    // The stored location is applied only when at least one coordinate is not -1. With both at -1
    // the dialog keeps its default placement. With x=-1 and y=200 it still moves to (-1, 200).
    if(guiLocX != -1 || guiLocY != -1) {
      setLocation(new Point(guiLocX, guiLocY));
    }
    // The inner split is positioned before the outer one, using the widths that dispose() saved.
    split2.setDividerLocation(FSAMethodTranslator.getIntProperty("fsa.reporting.dialog.domainPanel.width"));
    split1.setDividerLocation(FSAMethodTranslator.getIntProperty("fsa.reporting.dialog.productPanel.width"));
    setResizable(true);
    super.show();
  }

  /** Ask users confirmation and close the ReportGUI */
  public void dispose() {
    // Confirmation is asked only while a viewed report is still being generated. If the user
    // declines, the method returns before anything is saved, and the dialog stays open.
    if(reportModule.isGenerating() && reportModule.isViewed()) {
      if(!FSAMethodTranslator.getGUIManager().userConfirmed(
            Resources.get("closeConfirmMessage"), 1)) {
        return;
      } else {
        stop();
      }
    }
    // Sizes and divider positions are read before super.dispose(), while the components still hold
    // their current layout.
    saveProperties();
    FSAMethodTranslator.setIntProperty("fsa.reporting.dialog.domainPanel.width", split2.getDividerLocation());
    FSAMethodTranslator.setIntProperty("fsa.reporting.dialog.productPanel.width", split1.getDividerLocation());
    super.dispose();
  }

  /** Update the domain structure and make the initialization of the ReportGUI */
  public void prepare() {
    // The scroll pane is rebuilt on every call, but the tree itself is created only once and then
    // reused.
    treePanelComponent.removeAll();
    FScrollPane sp = new FScrollPane();

    //Create tree of domains
    if(reportingDomainTree == null) {
      copyFSAsDomainPane();
    }
    // Set the selected domains
    reportingDomainTree.setSelectionPaths(((FTree)FSAMethodTranslator.getUIComponent()).getSelectionPaths());
    sp.getViewport().setView(reportingDomainTree);
    treePanelComponent.add(sp, BorderLayout.CENTER);
    treePanelComponent.repaint();
    treePanelComponent.validate();
    // loadProperties selects a report type, whose list listener also updates the checkbox. The
    // explicit call below covers the case where the index does not change and no list event fires.
    loadProperties();  // Loading the properties
    updateRecursiveCheckBoxState();
  }

  /** Create the ReportGUI main panels. */
  private void init() {
    // Order matters: makeCenterPanel creates reportTypeList, which makeRightPanel selects and
    // listens to. makeLeftPanel creates recursiveCheckBox, and makeBottomPanel creates the buttons
    // that addListeners wires.
    final JComponent lp = makeLeftPanel();
    final JComponent cp = makeCenterPanel();
    final JComponent rp = makeRightPanel();  // ReportType panel
    final JComponent bp = makeBottomPanel(); // buttons and progress bar
    final FPanel pane3 = new FPanel(new BorderLayout());

    pane3.add(new FSeparator(), BorderLayout.NORTH);
    pane3.add(bp, BorderLayout.CENTER);

    final FPanel topMargin = new FPanel();
    topMargin.setBorder(new EmptyBorder(5, 0, 0, 0));

    final Dimension d = new Dimension(0, 0);

    // Zero minimum sizes let the split dividers move all the way to either edge.
    lp.setMinimumSize(d);
    cp.setMinimumSize(d);
    rp.setMinimumSize(d);

    split2 = new FSplitPane(FSplitPane.HORIZONTAL_SPLIT, cp, rp);
    split1 = new FSplitPane(FSplitPane.HORIZONTAL_SPLIT, lp, split2);

    split2.setDividerSize(dividerSize);
    split1.setDividerSize(dividerSize);

    split2.setRequestFocusEnabled(false);
    split1.setRequestFocusEnabled(false);
    split2.setBorder(BorderFactory.createEmptyBorder());
    split1.setBorder(BorderFactory.createEmptyBorder());

    // A resize weight of 1.0 gives all extra width to the left component of each split. The lp
    // listener below then rescales the dividers to keep the proportions.
    split2.setResizeWeight(1.0);
    split1.setResizeWeight(1.0);
    // We need that because when the user change the size of the dialog
    // the width of the boxes on the left, of the center and on the right
    // side are grown (or shrinked) with the same ratio
    lp.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        if(correctSplitPanel) {
          lastDivider1Location = split1.getLastDividerLocation();
          split2.setDividerLocation(divider2Location);
          correctSplitPanel = false;
        } else if(split1Width == -1) {
          split1Width = split1.getWidth();
          divider1Location = split1.getDividerLocation();
          divider2Location = split2.getDividerLocation();
          lastDivider1Location = split1.getLastDividerLocation();
          lastDivider2Location = split2.getLastDividerLocation();
        } else if(split1.getLastDividerLocation() != lastDivider1Location) {
          divider1Location = split1.getDividerLocation();
          divider2Location = split2.getDividerLocation();
          lastDivider1Location = split1.getLastDividerLocation();
        } else {
          if(split1.getWidth() != split1Width) {
            final float newWidth = (float)split1.getWidth();
            final float delta = (newWidth - dividerSize)/(split1Width - dividerSize);
            split1Width = (int)newWidth;
            divider1Location = (int)(delta*divider1Location + 0.5);
            divider2Location = (int)(delta*divider2Location + 0.5);
            lastDivider2Location = split2.getLastDividerLocation();
            correctSplitPanel = true;
            split1.setDividerLocation(divider1Location);
          }
          lastDivider1Location = split1.getLastDividerLocation();
        }
        lp.validate();
      }
    });

    // Records divider positions after the user drags split2's divider, so the next proportional
    // rescale starts from the new position.
    rp.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        if(split2.getLastDividerLocation() != lastDivider2Location) {
          divider2Location = split2.getDividerLocation();
          lastDivider2Location = split2.getLastDividerLocation();
        }
      }
    });

    pane.add(topMargin, BorderLayout.NORTH);
    pane.add(split1, BorderLayout.CENTER);
    pane.add(pane3, BorderLayout.SOUTH);
  }

  /** Create the export/view button pane. */
  private JComponent makeBottomPanel() {
    exportButton = new FButton(Resources.get("exportButton"));
    viewButton = new FButton(Resources.get("viewButton"));
    resetButton = new FButton(Resources.get("resetButton"));
    closeButton = new FButton(Resources.get("closeButton"));
    stopButton = new FButton(Resources.get("stopButton"));

    exportButton.setMnemonic(Resources.getMnemonic("exportButtonMnemonic"));
    viewButton.setMnemonic(Resources.getMnemonic("viewButtonMnemonic"));
    resetButton.setMnemonic(Resources.getMnemonic("resetButtonMnemonic"));
    stopButton.setMnemonic(Resources.getMnemonic("stopButtonMnemonic"));

    exportButton.setToolTipText(Resources.get("exportButtonToolTipText"));
    viewButton.setToolTipText(Resources.get("viewButtonToolTipText"));
    resetButton.setToolTipText(Resources.get("resetButtonToolTipText"));
    closeButton.setToolTipText(Resources.get("closeButtonToolTipText"));
    stopButton.setToolTipText(Resources.get("stopButtonToolTipText"));

    // One margin value sets the button spacing, the gap between the two rows and the top border.
    final int margin = 7;
    final Box tmpBox1 = Box.createHorizontalBox();

    tmpBox1.add(Box.createHorizontalStrut(margin));
    tmpBox1.add(exportButton);
    tmpBox1.add(Box.createHorizontalStrut(margin));
    tmpBox1.add(viewButton);
    tmpBox1.add(Box.createHorizontalStrut(margin));
    tmpBox1.add(stopButton);
    tmpBox1.add(Box.createHorizontalGlue());

    final Box tmpBox2 = Box.createHorizontalBox();

    tmpBox2.add(Box.createHorizontalStrut(margin));
    tmpBox2.add(resetButton);
    tmpBox2.add(Box.createHorizontalGlue());
    tmpBox2.add(closeButton);
    tmpBox2.add(Box.createHorizontalStrut(margin));

    // create and set progress bar
    progressBar = new StatusBarPanel();
    progressBar.setVisible(true);

    final Box box = Box.createVerticalBox();

    box.add(tmpBox1);
    box.add(Box.createVerticalStrut(margin));
    box.add(tmpBox2);
    box.add(Box.createVerticalStrut(5));
    box.add(progressBar);
    box.add(Box.createVerticalGlue());

    final FPanel panel = new FPanel(new BorderLayout());

    panel.add(box, BorderLayout.CENTER);
    panel.setBorder(new EmptyBorder(margin, 0, 0, 0));

    return panel;
  }

  /** Create the tree panel */
  private JComponent makeLeftPanel() {
    // Left empty here. prepare() fills it with the scrolled domain tree.
    treePanelComponent = new FPanel(new BorderLayout());
    treePanelComponent.setBorder(new CompoundBorder(
                                   new FTitledBorder(Resources.get("DomainComponentSelectorTitle")),
                                   new EmptyBorder(0, 5, 0, 0)));
    recursiveCheckBox = new FCheckBox(Resources.get("recursiveText"));
    recursiveCheckBox.setMnemonic(Resources.getMnemonic("recursiveMnemonic"));
    recursiveCheckBox.setToolTipText(Resources.get("recursiveToolTipText"));

    final FPanel tmpPanel1 = new FPanel(new BorderLayout());
    tmpPanel1.setBorder(new CompoundBorder(
                          new FTitledBorder(Resources.get("RecursiveTitle")),
                          new EmptyBorder(0, 5, 0, 0)));
    final FTextArea textArea = new FTextArea(Resources.get("recursiveHelpText"));
    final FScrollPane scrollPane = new FScrollPane();
    // A disabled, non-editable text area with black text on the panel background shows the help
    // text as static wrapped text.
    textArea.setEnabled(false);
    textArea.setDisabledTextColor(Color.black);
    textArea.setEditable(false);
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    textArea.setBackground(tmpPanel1.getBackground());
    scrollPane.setViewportView(textArea);
    scrollPane.setBorder(BorderFactory.createEmptyBorder());

    tmpPanel1.add(recursiveCheckBox, BorderLayout.CENTER);
    tmpPanel1.add(scrollPane, BorderLayout.SOUTH);

    final Box tmpBox = Box.createVerticalBox();

    tmpBox.add(treePanelComponent);
    tmpBox.add(Box.createVerticalStrut(10));
    tmpBox.add(tmpPanel1);

    final FPanel panel = new FPanel(new BorderLayout());
    panel.add(tmpBox, BorderLayout.CENTER);

    return panel;
  }

  /** Product selector panel implementation */
  private static final class ProductSelectorPanel extends FPanel {
    FCheckBox[] checkBoxes;
    /**
     * Index i of products matches checkBoxes[i]. Both are filled in the same order in the
     * constructor.
     */
    List products = FSAMethodTranslator.getProductMIBs();

    ProductSelectorPanel() {
      final Border interlineBorder = BorderFactory.createEmptyBorder(0, 0, 10, 0);
      final int productCount = products.size();
      checkBoxes = new FCheckBox[productCount];
      // One grid row per product, so the checkboxes stack vertically.
      setLayout(new GridLayout(productCount, 1));
      if(products != null) {
        for(int i = 0; i < productCount; i++) {
          final FCheckBox checkBox = new FCheckBox(((MIB)products.get(i)).getCompany().getProduct().toString());
          // Every product starts out checked. Saved properties record only the unchecked ones.
          checkBox.setSelected(true);
          checkBox.setBorder(interlineBorder);
          add(checkBox);
          checkBoxes[i] = checkBox;
        }
      }
    }

    /**
     * Used with stored lists of unselected product OIDs. Checkboxes not named in the array keep
     * their current state.
     */
    final void unset(final String[] selectedProductOIDs) {
      set(selectedProductOIDs, false);
    }

    final void set(final String[] selectedProductOIDs) {
      set(selectedProductOIDs, true);
    }

    /**
     * Each given string is compared with products.get(i).toString(). OIDs that match no product
     * are ignored, and duplicates just set the same box again.
     */
    private void set(final String[] selectedProductOIDs, final boolean flag) {
      for(int j = 0; j < selectedProductOIDs.length; j++){
        for(int i = 0; i < checkBoxes.length; i++) {
          if(selectedProductOIDs[j].equals(products.get(i).toString())) {
            checkBoxes[i].setSelected(flag);
          }
        }
      }
    }

    final void reset() {
      for(int i = 0; i < checkBoxes.length; i++) {
        checkBoxes[i].setSelected(true);
      }
    }

    /**
     * Returns the product objects themselves, not strings. saveProperties writes them with
     * toString, which is the same form set() compares against.
     */
    final List getSelectedProductOIDs() {
      final FArrayList selectedProductOIDs = new FArrayList();
      for(int i = 0; i < checkBoxes.length; i++) {
        if(checkBoxes[i].isSelected()) {
          selectedProductOIDs.add(products.get(i));
        }
      }
      return selectedProductOIDs;
    }

    final List getUnselectedProductOIDs() {
      final FArrayList selectedProductOIDs = new FArrayList();
      for(int i = 0; i < checkBoxes.length; i++) {
        if(!checkBoxes[i].isSelected()) {
          selectedProductOIDs.add(products.get(i));
        }
      }
      return selectedProductOIDs;
    }
  }

  /** Create the ReportType selector pane. */
  private JComponent makeCenterPanel() {

    // Setup reporttype list
    String[] reportTypeNames = new String[reportTypePanels.length];
    // The list entries follow the order of reportTypePanels, so a list index can be used directly
    // as an array index.
    for(int i = 0; i < reportTypePanels.length; i++) {
      reportTypeNames[i] = reportTypePanels[i].getReportTypeName();
    }
    reportTypeList = new FList(reportTypeNames);
    reportTypeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    reportTypeList.setBorder(UIManager.getBorder("ScrollPane.border"));

    final FPanel tmpPanel1 = new FPanel(new BorderLayout());
    tmpPanel1.setBorder(new FTitledBorder(Resources.get("ReportTypeSelectorTitle")));
    tmpPanel1.add(reportTypeList, BorderLayout.CENTER);

    final FPanel tmpPanel2 = new FPanel(new BorderLayout());
    productSelectorPanel = new ProductSelectorPanel();

    final FScrollPane tmpPane = new FScrollPane(productSelectorPanel);

    tmpPane.setBorder(BorderFactory.createEmptyBorder());
    tmpPanel2.setBorder(new CompoundBorder(
                          new FTitledBorder(Resources.get("ProductSelectorTitle")),
                          new EmptyBorder(0, 5, 0, 0)));

    // Place productSelectorPanel directly in the scrollPane
    tmpPanel2.add(tmpPane, BorderLayout.NORTH);

    final FPanel tmpBox = new FPanel(new BorderLayout(0, 10));
    tmpBox.add(tmpPanel1, BorderLayout.NORTH);
    tmpBox.add(tmpPanel2, BorderLayout.CENTER);

    final FPanel panel = new FPanel(new BorderLayout());
    panel.add(tmpBox, BorderLayout.CENTER);

    return panel;
  }

  /** Create the ReportType panel. */
  private JComponent makeRightPanel() {
    final FPanel reportTypePanel = new FPanel(new BorderLayout());
    final FPanel reportTypeHelpPanel = new FPanel(new BorderLayout());
    if(reportTypePanels.length > 0) {
      // Index 0 is selected before the listener is attached, so the first panel and its help panel
      // are added directly here.
      reportTypeList.setSelectedIndex(0);
      ReportTypePanel rtp = reportTypePanels[0];
      reportTypePanel.add(rtp.getPanel(), BorderLayout.CENTER);
      reportTypeHelpPanel.add(rtp.getHelpPanel(), BorderLayout.CENTER);
    }
    reportTypeList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(final ListSelectionEvent e) {
        // Intermediate adjusting events are skipped, so the panels are swapped only once per final
        // selection.
        if(!e.getValueIsAdjusting()) {
          // The checkbox is updated first because the report type decides whether recursion is
          // forced.
          updateRecursiveCheckBoxState();
          reportTypePanel.removeAll();
          reportTypeHelpPanel.removeAll();
          int selectedReportType = reportTypeList.getSelectedIndex();
          // An index of -1, meaning the selection was cleared, leaves both containers empty.
          if(selectedReportType != -1) {
            ReportTypePanel rtp = reportTypePanels[selectedReportType];
            JPanel reportTypePanelOrig = rtp.getPanel();
            reportTypePanel.add(reportTypePanelOrig, BorderLayout.CENTER);
            reportTypePanel.repaint();
            reportTypePanel.validate();
            JPanel reportTypeHelpPanelOrig = rtp.getHelpPanel();
            reportTypeHelpPanel.add(reportTypeHelpPanelOrig, BorderLayout.CENTER);
            reportTypeHelpPanel.repaint();
            reportTypeHelpPanel.validate();
          }
        }
      }
    });
    splitHelp = new FSplitPane(FSplitPane.VERTICAL_SPLIT, reportTypePanel, reportTypeHelpPanel);
    splitHelp.setDividerSize(dividerSize);
    splitHelp.setRequestFocusEnabled(false);
    splitHelp.setBorder(BorderFactory.createEmptyBorder());
    splitHelp.setResizeWeight(1.0);
    // Gives the report-type panel 70% of the height and its help panel the rest.
    splitHelp.setDividerLocation(0.7);
    splitHelp.setContinuousLayout(true);
    return splitHelp;
  }

  /** Copy the extracted Domain structure from FSA into reporting tree */
  private void copyFSAsDomainPane() {
    // The reporting tree is given the same model instance as the main window's tree, rather than a
    // copy. Selection is kept separately per tree.
    DomainTreeModel FSADomainTree = (DomainTreeModel) ((FTree)FSAMethodTranslator.getUIComponent()).getModel();
    reportingDomainTree = new FTree();
    reportingDomainTree.setModel(FSADomainTree);
    reportingDomainTree.setInvokesStopCellEditing(true);
    reportingDomainTree.setShowsRootHandles(true);
    reportingDomainTree.setCellRenderer(FSAMethodTranslator.getFsa().getDomainManagerPrv().getDomainTreeCellRenderer());
    reportingDomainTree.setAutoscrolls(true);

    // Row height fits the tallest domain icon or a plain text cell.
    int maxRowHeight =
    Math.max(Math.max(
               SuperDomain.getMaxIconHeight(),
               Host.getMaxIconHeight()),
             IconTreeCellRenderer.getSharedInstance().getTreeCellRendererComponent(reportingDomainTree, "text", false, false, true, 0, false).getPreferredSize().height);
    reportingDomainTree.setRowHeight(maxRowHeight);

    // The checkbox and the button states follow every selection change in this tree.
    reportingDomainTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        updateRecursiveCheckBoxState();
        updateButtons();
      }
    });
  }

  /** Update the recursive checkbox appropriately */
  private void updateRecursiveCheckBoxState() {
    boolean domainSelected = false;
    boolean hasChildren = false;
    boolean alwaysRecursive = false;

    // The result is null when no tree path is selected.
    final Domain[] selectedDomains = getSelectedDomains();

    if(selectedDomains != null) {
      // Get the active report type id
      int selectedReportType = reportTypeList.getSelectedIndex();
      String selectedReportTypeID;
      if(selectedReportType != -1) {
        selectedReportTypeID = reportTypeIDs[selectedReportType];
      } else {
        selectedReportTypeID = "";
      }

      // Get details about the selected domains
      for(int i = 0; i < selectedDomains.length; i++) {
        if(!selectedDomains[i].isHost()) {
          domainSelected = true;
          if(selectedDomains[i] instanceof SuperDomain) {
            hasChildren = ((SuperDomain)selectedDomains[i]).hasChildren();
          }
          break;
        }
      }

      // Determine if reportType prefers to be alwaysRecursive, e.g. "Status".
      if("Status".equals(selectedReportTypeID)) {
        alwaysRecursive = true;
      }

      // There are three outcomes. No children: unchecked and disabled. Forced recursion: checked
      // and disabled. Otherwise enabled, with the remembered choice restored if the checkbox was
      // disabled before.
      if(domainSelected) {
        if(!hasChildren) {
          if(recursiveCheckBox.isEnabled()) {
            selectedRecursiveCheckBoxStateWhenEnabled = recursiveCheckBox.isSelected();
          }
          recursiveCheckBox.setSelected(false);
          recursiveCheckBox.setEnabled(false);
          return;
        } else if(alwaysRecursive) {
          if(recursiveCheckBox.isEnabled()) {
            selectedRecursiveCheckBoxStateWhenEnabled = recursiveCheckBox.isSelected();
          }
          recursiveCheckBox.setSelected(true);
          recursiveCheckBox.setEnabled(false);
          return;
        } else {
          if(!recursiveCheckBox.isEnabled()) {
            recursiveCheckBox.setSelected(selectedRecursiveCheckBoxStateWhenEnabled);
          }
          recursiveCheckBox.setEnabled(true);
          return;
        }
      }
    }
    // The user's choice is saved before the checkbox is disabled, so enabling it later can restore
    // that choice.
    if(recursiveCheckBox.isEnabled()) {
      selectedRecursiveCheckBoxStateWhenEnabled = recursiveCheckBox.isSelected();
    }
    // With nothing selected the checkbox keeps its check mark
    if(selectedDomains != null) {
      recursiveCheckBox.setSelected(false);
    }
    recursiveCheckBox.setEnabled(false);
  }

  /** Update the buttons appropriately */
  private void updateButtons() {
    // View and export are allowed as soon as any tree path is selected.
    final boolean viewExportEnabled = getSelectedDomains() != null;

    viewButton.setEnabled(viewExportEnabled);
    exportButton.setEnabled(viewExportEnabled);
  }

  /** Add Report GUI plugins */
  private void loadReportTypeGUIs() {
    // The report-type panels are created by reflection from these class names, and their order
    // fixes the order of the list.
    String[] reportTypeClasses = {
                                   "com.telteno.fsa.reporting.reporttype.AlertReportTypePanel"
                                   , "com.telteno.fsa.reporting.reporttype.AntiVirusReportTypePanel"
                                   , "com.telteno.fsa.reporting.reporttype.ConfigurationReportTypePanel"
                                   , "com.telteno.fsa.reporting.reporttype.InheritanceReportTypePanel"
                                   , "com.telteno.fsa.reporting.reporttype.PolicyReportTypePanel"
                                   , "com.telteno.fsa.reporting.reporttype.PropertiesReportTypePanel"
                                   , "com.telteno.fsa.reporting.reporttype.StatusReportTypePanel"
    };
    reportTypePanels = new ReportTypePanel[reportTypeClasses.length];
    reportTypeIDs = new String[reportTypeClasses.length];
    for(int i = 0; i < reportTypeClasses.length; i++) {
      try {
        // If loading fails, the exception is logged and that slot in both arrays stays null.
        ReportTypePanel reportTypePanel = (ReportTypePanel)Class.forName(reportTypeClasses[i]).newInstance();
        reportTypePanels[i] = reportTypePanel;
        reportTypeIDs[i] = reportTypePanel.getReportTypeID();
      } catch(ClassNotFoundException ex) {
        ErrorLog.log(ex);
      } catch(IllegalAccessException ex) {
        ErrorLog.log(ex);
      } catch(InstantiationException ex) {
        ErrorLog.log(ex);
      }
    }
  }

  // Reporting functionality

  /** Do the export action. */
  public void doExportReport() {
    // The selected index picks both the report type ID and the panel that supplies the current
    // configuration.
    int reportType = reportTypeList.getSelectedIndex();
    // If a report is already being generated, the user must agree to stop it. Declining cancels
    // this export.
    if(reportModule.isGenerating()) {
      if(!FSAMethodTranslator.getGUIManager().userConfirmed(
            Resources.get("stopPreviousReportMessage"), 1)) {
        return;
      } else {
        stop();
      }
    }
    reportModule.exportReport(
      reportTypeIDs[reportType],
      reportTypePanels[reportType].getCurrentReportConfig(),
      isRecursively(),
      productSelectorPanel.getSelectedProductOIDs(),
      getSelectedDomains());
  }

  /** Do the view action. */
  public void doViewReport() {
    // Same flow as doExportReport, but the report module is asked to view the report instead of
    // exporting it.
    int reportType = reportTypeList.getSelectedIndex();
    if(reportModule.isGenerating()) {
      if(!FSAMethodTranslator.getGUIManager().userConfirmed(
            Resources.get("stopPreviousReportMessage"), 1)) {
        return;
      } else {
        stop();
      }
    }
    reportModule.viewReport(
      reportTypeIDs[reportType],
      reportTypePanels[reportType].getCurrentReportConfig(),
      isRecursively(),
      productSelectorPanel.getSelectedProductOIDs(),
      getSelectedDomains());
  }

  // Implementation of ReportProgressListener

  /** Start the progress of the event. */
  public void reportProgressStarted(ReportProgressEvent e) {
    // Starts a new progress entry in the status bar and keeps its token for the later updates and
    // the finish.
    progressID = progressBar.startProgress(e.getMessage(), e.getProgress());
  }

  /** Report the progress to this listener. */
  public void reportProgress(ReportProgressEvent e) {
    progressBar.setProgress(progressID, e.getMessage(), e.getProgress());
  }

  /** Stop the progress of the event. */
  public void reportProgressStopped(ReportProgressEvent e) {
    progressBar.finishProgress(progressID);
  }

  // utility functions

  /** Loading the properties */
  final void loadProperties() {
    // set domain page
    selectedRecursiveCheckBoxStateWhenEnabled = FSAMethodTranslator.getBooleanProperty("fsa.reporting.domain.recursive");
    // The stored flag sets both the checkbox and the remembered state used when the checkbox is
    // re-enabled.
    recursiveCheckBox.setSelected(selectedRecursiveCheckBoxStateWhenEnabled);

    // set product selection page
    final StringTokenizer st = new StringTokenizer(FSAMethodTranslator.getProperty("fsa.reporting.products.unselected"), ",", false);
    final String[] selectedProductOIDs = new String[st.countTokens()];
    for(int i = 0; st.hasMoreTokens(); i++) {
      selectedProductOIDs[i] = (String)st.nextToken();
    }
    productSelectorPanel.unset(selectedProductOIDs);

    // set the report type
    String reportTypeID = FSAMethodTranslator.getProperty("fsa.reporting.type");
    // Searches from the end for an ID matching the stored type, ignoring case. If none matches, i
    // ends at -1 and the first report type is selected.
    int i = reportTypeIDs.length;
    while(--i >= 0 && !reportTypeIDs[i].equalsIgnoreCase(reportTypeID)) {
      // EMPTY
    }
    if(i < 0) {
      i = 0;
    }
    reportTypeList.setSelectedIndex(i);
  }

  /** Save the properties */
  final void saveProperties() {
    // Save domain page
    FSAMethodTranslator.setBooleanProperty("fsa.reporting.domain.recursive", recursiveCheckBox.isSelected());

    // Save Product & Modules page
    final StringBuffer selectedProductOIDs = new StringBuffer();
    // Joins the unselected products with commas and no trailing comma. Three products with two
    // unchecked give "x,y".
    Iterator i = productSelectorPanel.getUnselectedProductOIDs().iterator();
    int j = 0;
    while(i.hasNext()) {
      if(j != 0) {
        selectedProductOIDs.append(",");
      }
      selectedProductOIDs.append(i.next());
      j++;
    }
    FSAMethodTranslator.setProperty("fsa.reporting.products.unselected", selectedProductOIDs.toString());

    // Save the report type
    int selectedReportType = reportTypeList.getSelectedIndex();
    String selectedReportTypeID;
    if(selectedReportType != -1) {
      selectedReportTypeID = reportTypeIDs[selectedReportType];
    } else {
      // With no report type selected, null is stored for the type.
      selectedReportTypeID = null;
    }
    FSAMethodTranslator.setProperty("fsa.reporting.type", selectedReportTypeID);

    // Save the state of the dialog
    FSAMethodTranslator.setIntProperty("fsa.reporting.dialog.width", getWidth());
    FSAMethodTranslator.setIntProperty("fsa.reporting.dialog.height", getHeight());
    FSAMethodTranslator.setIntProperty("fsa.reporting.dialog.x", getLocation().x);
    FSAMethodTranslator.setIntProperty("fsa.reporting.dialog.y", getLocation().y);
  }

  /** Restore properties back to the default */
  void restoreDefaultProperties() {
    // reset the format page
    for(int i = reportTypePanels.length; --i >= 0;){
      reportTypePanels[i].resetDefaultConfig();
    }
    // renderers display page
    reportModule.getReportRendererModule().resetDefaultConfigReportRenderers();
    // domain page
    if(recursiveCheckBox.isEnabled()) {
      // Removing the property and reading it back gives the default value.
      FSAMethodTranslator.removeProperty("fsa.reporting.domain.recursive");
      selectedRecursiveCheckBoxStateWhenEnabled = FSAMethodTranslator.getBooleanProperty("fsa.reporting.domain.recursive");
      recursiveCheckBox.setSelected(selectedRecursiveCheckBoxStateWhenEnabled);
    }
    // product selection page
    FSAMethodTranslator.removeProperty("fsa.reporting.products.unselected");
    StringTokenizer st = new StringTokenizer(FSAMethodTranslator.getProperty("fsa.reporting.products.unselected"), ",", false);
    String[] selectedProductOIDs = new String[st.countTokens()];
    for(int i = 0; st.hasMoreTokens(); i++) {
      selectedProductOIDs[i] = (String)st.nextToken();
    }
    // All products are checked first, then any named in the default property are cleared again.
    productSelectorPanel.reset();
    productSelectorPanel.unset(selectedProductOIDs);
  }

  /** Stop the reporting action, if any */
  public void stop() {
    // Does nothing when no report is being generated.
    if(reportModule.isGenerating()) {
      reportModule.stopGenerating();
    }
  }

  /** Inquire recursive checkbox */
  public boolean isRecursively() {
    return recursiveCheckBox.isSelected();
  }

  /** Used to return the selected domain */
  public Domain[] getSelectedDomains() {
    // A null result means no path is selected. Callers test for null rather than for an empty
    // array.
    TreePath[] treePath = reportingDomainTree.getSelectionPaths();
    if(treePath != null) {
      final Domain[] selectedDomainComponents = new Domain[treePath.length];
      for(int i=0; i < treePath.length; i++) {
        // Each selected node is cast to Domain, so every node in the shared tree model is expected
        // to be a Domain.
        selectedDomainComponents[i] = (Domain)treePath[i].getLastPathComponent();
      }
      return selectedDomainComponents;
    } else {
      return null;
    }
  }

  // ========================================================
  //  LISTENERS
  // ========================================================

  /**
   * Add the listeners for all components in the ReportGUI
   */

  private void addListeners() {

    // Buttons
    exportButton.addActionListener(new ActionListener() {
      // Starts an export using the current report type, configuration, recursion flag, products
      // and domains.
      public void actionPerformed(final ActionEvent e) {
        doExportReport();
      }
    });

    viewButton.addActionListener(new ActionListener() {
      // Shows a report built from the same choices as an export.
      public void actionPerformed(final ActionEvent e) {
        doViewReport();
      }
    });

    resetButton.addActionListener(new ActionListener() {
      // Returns the report formats, renderers, recursion flag and product choices to their
      // defaults.
      public void actionPerformed(final ActionEvent e) {
        restoreDefaultProperties();
      }
    });

    stopButton.addActionListener(new ActionListener() {
      // Stops the report being generated, if there is one.
      public void actionPerformed(final ActionEvent e) {
        stop();
      }
    });

    closeButton.addActionListener(new ActionListener() {
      // Goes through dispose(), so the user may be asked to confirm and the choices are saved.
      public void actionPerformed(final ActionEvent e) {
        dispose();
      }
    });
  }
}
