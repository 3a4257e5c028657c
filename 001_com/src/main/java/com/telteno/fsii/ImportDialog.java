/*
 * Builds a dialog, owned by the main frame, for picking hosts out of domains and importing them: a
 * split pane holds a domain list on the left and a host table with refresh options and action
 * buttons on the right. The list and table belong to a DomainManager created in the constructor,
 * and the dialog only wraps and lays them out. The listeners pass user actions on to that manager,
 * then call updateSelection and updateButtons so that the labels and enabled buttons match its
 * state. Size, divider position and the hide-managed flag are read from session properties when
 * the dialog is built and written back in dispose. show reloads the domains each time, and the
 * import button hands a copy of the selected hosts to a new IntelligentInstaller.
 */
package com.telteno.fsii;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FDialog;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FRadioButton;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FSeparator;
import com.telteno.shaded.common.awt.FSplitPane;
import com.telteno.shaded.common.awt.FTable;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Import a host from domain dialog
 */
final class ImportDialog extends FDialog implements Debug {

  /**
   * Session property keys for the dialog's state: width, height, the hide-managed checkbox and the
   * split divider position. The constructor reads all four and dispose writes them back.
   */
  static final String importDialogWidthProperty =
      "fsii.ImportDialog.width";
  static final String importDialogHeightProperty =
      "fsii.ImportDialog.height";
  static final String importDialogHideManagedHostsProperty =
      "fsii.ImportDialog.hideManagedHosts";
  static final String importDialogProportionProperty =
      "fsii.ImportDialog.proportion";
  static final JTrace T = JTrace.CREATE_TRACE();
  private final FsaPrivateApi fsa;
  /**
   * Created once in the constructor and kept for the life of the dialog; it supplies hostTable and
   * domainList.
   */
  DomainManager domainManager = null;
  /**
   * Replaced by a new instance on every import, so no installer state carries over between
   * imports.
   */
  IntelligentInstaller intelligentInstaller = null;
  final FLabel amountLabel = new FLabel();
  final FLabel domainStructureLabel = new FLabel();
  /**
   * Added first to optionsPanel and then to hostPanel. A Swing component has only one parent, so
   * the second add moves it, and it appears in the host panel.
   */
  final FCheckBox hideAlreadyManagedHostsCheckBox =
      new FCheckBox(Resources.get("HideAlreadyManagedHosts"));
  final ButtonGroup buttonGroup = new ButtonGroup();
  final FRadioButton fullModeButton = new FRadioButton(Resources.get(
      "AllInformationOfHosts"));
  final FRadioButton quickModeButton =
      new FRadioButton(Resources.get("ResolveOnlyThehostNames"));
  final FTitledBorder hostTableBorder = new FTitledBorder(Resources.get(
      "selectHost", ""), "Stylish");
  final FButton cancelButton = new FButton(Resources.get("close"));
  final FButton installButton = new FButton(Resources.get("importButton"));
  final FButton refreshButton = new FButton(Resources.get("refresh"));
  FScrollPane domainSP = null;
  FScrollPane hostSP = null;
  FTable hostTable = null;
  JList domainList = null;
  FSplitPane splitPanel = null;
  ListSelectionListener listSelectionListener = null;
  ActionListener escapeRegisterKeyboardAction = null;
  ActionListener spaceRegisterKeyboardAction = null;

  /**
   * Constructor
   *
   * @param fsa Interface to FSA subsystem
   */
  ImportDialog(FsaPrivateApi fsa) {
    super(fsa.getGUIManagerPrv().getMainFrame(),
          Resources.get("ImportDialogTitle"), true);

    this.fsa = fsa;

    // Read before the manager is built because the manager takes the opposite flag. Hiding managed
    // hosts means the manager is told not to show them.
    final boolean hideAlreadyManagedHosts =
        fsa.getSessionManagerPrv().getBooleanProperty(
        importDialogHideManagedHostsProperty);

    domainManager = new DomainManager(fsa, this, !hideAlreadyManagedHosts);

    hideAlreadyManagedHostsCheckBox.setSelected(hideAlreadyManagedHosts);

    // The dialog shares the manager's own table and list instead of making copies, so the
    // listeners added later see every change the manager makes.
    hostTable = domainManager.hostTable;

    hostSP = new FScrollPane(hostTable);
    hostSP.setBorderMask(13);

    domainList = domainManager.domainJList;
    domainSP = new FScrollPane(domainList);
    domainSP.setBorderMask(7);

    Container pane = getContentPane();
    pane.setLayout(new FGridBagLayout());

    setDefaultButton(installButton);

    int width = fsa.getSessionManagerPrv().getIntProperty(
        importDialogWidthProperty);
    int height = fsa.getSessionManagerPrv().getIntProperty(
        importDialogHeightProperty);
    // Falls back to a third of the stored width when no proportion is saved, using integer
    // division. For example, a width of 900 gives a divider at 300 and 1000 gives 333.
    int proportion = fsa.getSessionManagerPrv().getIntProperty(
        importDialogProportionProperty,
        (int) (width / 3));

    hideAlreadyManagedHostsCheckBox.setMnemonic(Resources.getMnemonic(
        "HideAlreadyManagedHostsMnemonic"));
    fullModeButton.setMnemonic(Resources.getMnemonic(
        "AllInformationOfHostsMnemonic"));
    quickModeButton.setMnemonic(Resources.getMnemonic(
        "ResolveOnlyThehostNamesMnemonic"));

    // The group keeps the two modes mutually exclusive. Picking one first sends a DESELECTED event
    // to the other and then a SELECTED event to itself. The item listeners ignore the event type,
    // so the mode ends up set by the button that fired last, which is the one just selected.
    buttonGroup.add(fullModeButton);
    buttonGroup.add(quickModeButton);

    FPanel optionsPanel = new FPanel(new FGridBagLayout());
    optionsPanel.setBorder(new FTitledBorder(Resources.get(
        "hostRefreshingMethodTitle"), 10));

    optionsPanel.add(fullModeButton, FGridBagLayout.getSharedConstraints(
        0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 0, 0));
    optionsPanel.add(quickModeButton, FGridBagLayout.getSharedConstraints(
        0, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 0, 0));
    optionsPanel.add(hideAlreadyManagedHostsCheckBox,
                     FGridBagLayout.getSharedConstraints(
                         0, 2, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                         GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 0, 0));

    FPanel domainPanel = new FPanel(new BorderLayout());
    domainPanel.setBorder(new FTitledBorder(
        Resources.get("selectDomain"),
        "Stylish"));
    domainPanel.add(domainSP, BorderLayout.CENTER);

    FPanel hostPanel = new FPanel(new FGridBagLayout());
    hostPanel.setBorder(hostTableBorder);

    // The host table spans both columns and takes all extra space (weights 1.0, fill BOTH), so the
    // label and button rows below keep their natural height.
    hostPanel.add(hostSP, FGridBagLayout.getSharedConstraints(
        0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.BOTH, 0, 0, 5, 0, 0, 0));

    hostPanel.add(amountLabel, FGridBagLayout.getSharedConstraints(
        0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, 0, 15, 0, 0, 0, 0));
    hostPanel.add(installButton, FGridBagLayout.getSharedConstraints(
        1, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, 0,
        5, 5, 0, 0, 0));

    hostPanel.add(hideAlreadyManagedHostsCheckBox,
                  FGridBagLayout.getSharedConstraints(
                      0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                      GridBagConstraints.HORIZONTAL, 0, 15, 0, 0, 0, 0));

    hostPanel.add(domainStructureLabel, FGridBagLayout.getSharedConstraints(
        0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, 0, 15, 0, 0, 0, 0));

    hostPanel.add(refreshButton, FGridBagLayout.getSharedConstraints(
        1, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, 0,
        5, 0, 0, 0, 0));
    hostPanel.add(optionsPanel, FGridBagLayout.getSharedConstraints(
        0, 4, 2, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, 0, 5, 0, 0, 0, 0));

    // A zero minimum size lets the divider be dragged across the host panel instead of stopping at
    // its preferred size.
    hostPanel.setMinimumSize(new Dimension(0, 0));

    splitPanel = new FSplitPane(FSplitPane.HORIZONTAL_SPLIT, domainPanel,
                                hostPanel);

    // When the dialog is resized, half of the extra width goes to each side, so the saved divider
    // position moves as the window changes.
    splitPanel.setResizeWeight(0.5);
    splitPanel.setRequestFocusEnabled(false);
    splitPanel.setDividerLocation(proportion);
    splitPanel.setBorder(BorderFactory.createEmptyBorder());

    pane.add(splitPanel, FGridBagLayout.getSharedConstraints(
        0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, 5, 5, 0, 5, 0, 0));

    pane.add(new FSeparator(), FGridBagLayout.getSharedConstraints(
        0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, 5, 5, 0, 5, 0, 0));

    pane.add(cancelButton, FGridBagLayout.getSharedConstraints(
        0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, 5, 5, 10, 5, 0, 0));

    installButton.setMnemonic(Resources.getMnemonic("importButtonMnemonic"));
    refreshButton.setMnemonic(Resources.getMnemonic("refreshButtonMnemonic"));

    // Makes the radio buttons match the manager's current mode. This runs before addListeners, so
    // no setMethod call is triggered here.
    if (domainManager.isQuickMode()) {
      quickModeButton.setSelected(true);
    }
    else {
      fullModeButton.setSelected(true);
    }

    setResizable(true);
    setSize(width, height);
    validate();
    getRootPane().requestDefaultFocus();
    // Listeners are attached last so that the setup steps above cannot trigger them.
    addListeners();

  }

  /**
   * Reloads the domains on every display. dispose clears the selection and labels, so a reopened
   * dialog starts from fresh data.
   */
  public void show() {
    domainManager.refreshDomains();
    super.show();
  }

  /**
   * Add listeners to buttons etc
   */
  final void addListeners() {

    refreshButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        // The button stays disabled during the refresh. The updateButtons call at the end of
        // refresh enables it again if the selected domain is not browsing.
        refreshButton.setEnabled(false);
        refresh(true);
        // Set after refresh so it replaces the cache text that updateSelection may have just
        // written.
        domainStructureLabel.setText(Resources.get(
            "nonCachedDomainInformation"));
      }
    });

    hideAlreadyManagedHostsCheckBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // A checked box means hide, so the manager's "show hosts with product" flag is the inverse
        // of SELECTED.
        domainManager.setVisibleHostsWithProduct(
            e.getStateChange() != ItemEvent.SELECTED);
        updateSelection();
      }
    });

    fullModeButton.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        domainManager.setMethod(false);
      }
    });

    quickModeButton.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        domainManager.setMethod(true);
      }
    });

    // A change of host selection only affects which buttons are enabled. The labels depend on the
    // domain, which has its own listener.
    hostTable.getSelectionModel().addListSelectionListener(new
        ListSelectionListener() {
      public void valueChanged(ListSelectionEvent event) {
        updateButtons();
      }
    });

    domainList.addListSelectionListener(listSelectionListener = new
                                        ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Compares references and only forwards the list's value when it differs from the
        // manager's current domain. This avoids a repeat update when the two already agree. The
        // labels are refreshed in either case.
        if (domainManager.getSelectedDomain() !=
            domainList.getSelectedValue()) {
          domainManager.updateDomainSelection( (Domain) domainList.
                                              getSelectedValue());
        }
        updateSelection();
      }
    });

    setInitiallyFocusedComponent(domainList);

    addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent e) {
        // On display, with domains present and none chosen, the first one is selected. That
        // selection fires the domain list listener, which updates the manager and the labels.
        if (domainList.getModel().getSize() > 0
            && domainList.getSelectedIndex() == -1) {
          domainList.setSelectedIndex(0);
          hostTableBorder.setTitle(Resources.get("selectHost",
              domainList.getSelectedValue()));
        }
        updateButtons();
      }
    });

    cancelButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        // Runs the overridden dispose, which saves the session properties before the window is
        // torn down.
        dispose();
      }
    });

    installButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        startImportAction();
      }
    });
  }

  /**
   * Update the selection
   */
  final void updateSelection() {

    // With several domains selected, this takes only the first. The labels describe that domain,
    // while refresh works on every selected one.
    Domain domain = (Domain) domainList.getSelectedValue();

    if (domain == null) {
      amountLabel.setText(Resources.get("noDomainSelected"));
      domainStructureLabel.setText("");
      hostTableBorder.setTitle(Resources.get("selectHost",
                                             ""));
    }
    else {

      // Two counts. The first is also used by updateButtons to decide whether import is possible,
      // and the second is only shown in the stats text.
      final int selHosts[] = domainManager.getSelectedHostCount();

      amountLabel.setText(Resources.get("hostSelectionStats",
                                        new Integer(selHosts[0]),
                                        new Integer(selHosts[1])));

      hostTableBorder.setTitle(Resources.get("selectHost", domain));

      if (domain.isUsesCache()) {
        domainStructureLabel.setText(Resources.get("cachedDomainInformation",
            domain.lastModified()));
      }
      else {
        domainStructureLabel.setText(
            Resources.get("nonCachedDomainInformation"));
      }

      if (! (domain.isBrowsing())) {
        domainList.repaint();
      }

      final int index = domainList.getSelectedIndex();

      // Tells the list model that the selected row changed so its cell is redrawn. This only
      // applies to rows after the first, since index 0 and -1 fail the test.
      if (index > 0) {
        domainManager.model.fireContentsChanged(domainList, index, index);
      }
    }
    updateButtons();
  }

  /**
   * Refresh the hosts of the selected domains
   *
   * @param isDelete if true then delete old hosts
   */
  final void refresh(final boolean isDelete) {

    // Every selected domain is refreshed in list order, and isDelete is passed unchanged to each
    // refreshHosts call.
    Object[] selectedDomains = domainList.getSelectedValues();

    for (int i = 0; i < selectedDomains.length; i++) {

      Domain domain = (Domain) selectedDomains[i];

      domainManager.refreshHosts(domain, isDelete);
    }

    updateSelection();
    updateButtons();
  }

  /**
   * Close dialog
   */
  public final void dispose() {

    // The sizes and divider position are saved while the components still exist, so this must come
    // before the manager and the window are disposed.
    fsa.getSessionManagerPrv().setIntProperty(importDialogWidthProperty,
                                              getWidth());

    fsa.getSessionManagerPrv().setIntProperty(importDialogHeightProperty,
        getHeight());

    fsa.getSessionManagerPrv().setBooleanProperty(
        importDialogHideManagedHostsProperty,
        hideAlreadyManagedHostsCheckBox.
        isSelected());

    fsa.getSessionManagerPrv().setIntProperty(importDialogProportionProperty,
        splitPanel.getDividerLocation());

    domainManager.writeParameters();

    // Clearing the selection fires the domain list listener once more, with no domain. That writes
    // "no domain" text, which the resets below then overwrite with blanks for the next show.
    domainList.clearSelection();

    domainManager.dispose();

    hostTableBorder.setTitle(Resources.get("selectHost",
                                           ""));
    domainStructureLabel.setText("");
    amountLabel.setText("");
    super.dispose();
  }

  /**
   * Enable buttons according to selection made in domain list etc
   */
  final void updateButtons() {

    // Import is enabled only when at least one host is selected. With zero selected hosts the
    // button stays off.
    installButton.setEnabled(domainManager.getSelectedHostCount()[0] > 0);

    // Refresh needs a selected domain that is not browsing. A null domain disables it, and the
    // null check stops isBrowsing from being called on null.
    refreshButton.setEnabled(domainManager.getSelectedDomain() != null &&
                             (domainManager.getSelectedDomain().
                              isBrowsing() == false));
  }

  /**
   * Import the selected hosts
   */
  final void startImportAction() {

    intelligentInstaller = new IntelligentInstaller(fsa);

    ArrayList selectedHosts = domainManager.getSelectedHosts();

    // ArrayList.clone makes a shallow copy, so the installer gets its own list, separate from
    // whatever list getSelectedHosts returned. The host objects themselves are shared.
    intelligentInstaller.importHostsFromDomain( (ArrayList) selectedHosts.
        clone());

    // Refreshes the stats and buttons after the import, since the import may change which hosts
    // count as selected or managed.
    updateSelection();

    updateButtons();

    repaint();
  }

  // Auxiliary methods ======================================
  /**
   * Enable or disable checkbox
   */
  final void setHideAlreadyManagedHostsCheckBoxEnabled(boolean value) {
    // Lets code outside the dialog turn the hide-managed option on or off without reaching into
    // its fields.
    hideAlreadyManagedHostsCheckBox.setEnabled(value);
  }

  /**
   * Get table view position
   */
  final Point getTableViewPosition() {
    // Returns the viewport's top-left point in table coordinates. Passing it to
    // setTableViewPosition scrolls back to the same spot.
    return hostSP.getViewport().getViewPosition();
  }

  /**
   * Set table view position
   */
  final void setTableViewPosition(final Point viewposition) {
    // Moves the host table's viewport to the given point, the form returned by
    // getTableViewPosition.
    hostSP.getViewport().setViewPosition(viewposition);
  }

} // End of class ImportDialog
