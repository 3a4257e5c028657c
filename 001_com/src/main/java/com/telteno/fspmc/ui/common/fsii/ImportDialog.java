/*
 * Dialog that lets the user pick a domain, choose hosts from that domain's table and import them.
 * The constructor reads the saved size, split position and hide-managed flag from session
 * properties. It builds a DomainManager, which supplies the host table and the domain list, and
 * lays them out side by side in a split pane. Listeners are wired only at the end of construction,
 * so setting up the initial state fires none of them. Domain selection flows through DomainManager
 * into updateSelection and updateButtons. The import button hands the selected hosts to an
 * IntelligentInstaller, and dispose saves the settings back before clearing state.
 */
package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.awt.ClosablePlainDialog;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FSplitPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Closable dialog whose components are shared between the constructor, the listeners and the
 * helper methods through package-visible fields.
 */
final class ImportDialog extends ClosablePlainDialog
{
  /********************************************************************************
   * Property definitions                                                         *
   ********************************************************************************/
  private static final String WIDTH_PROPERTY = "fsii.ImportDialog.width";
  /**
   * Key for the saved dialog height, read in the constructor and written in dispose.
   */
  private static final String HEIGHT_PROPERTY = "fsii.ImportDialog.height";
  /**
   * Key for the saved checkbox state; true means hosts that are already managed are hidden.
   */
  private static final String HIDE_MANAGED_HOSTS_PROPERTY = "fsii.ImportDialog.hideManagedHosts";
  /**
   * Key for the saved split divider location in pixels.
   */
  private static final String PROPORTION_PROPERTY = "fsii.ImportDialog.proportion";


  /**
   * Application handle used for the parent window, session properties and each new installer.
   */
  private final FspmcApi fspmc;

  /********************************************************************************
   * Instance variables                                                           *
   ********************************************************************************/
  DomainManager domainManager = null;
  /**
   * Replaced by a new instance on every import.
   */
  IntelligentInstaller intelligentInstaller = null;
  final FLabel amountLabel = new FLabel();
  final FLabel domainStructureLabel = new FLabel();
  final FCheckBox hideAlreadyManagedHostsCheckBox = new FCheckBox(ResourceUtils.getResourceString("HideAlreadyManagedHosts"));
  final FButtonGroup buttonGroup = new FButtonGroup();
  final FRadioButton fullModeButton = new FRadioButton(ResourceUtils.getResourceString("AllInformationOfHosts"));
  final FRadioButton quickModeButton = new FRadioButton(ResourceUtils.getResourceString("ResolveOnlyThehostNames"));
  /**
   * Title is rewritten with the selected domain, or an empty argument when none is selected.
   */
  final FTitledBorder hostTableBorder = new FTitledBorder(
    ResourceUtils.getResourceString("selectHost", new Object[]{""}),
    FTitledBorder.Renderers.STYLISH_RENDERER);
  final FButton installButton = new FButton(ResourceUtils.getResourceString("importButton"));
  final FButton refreshButton = new FButton(ResourceUtils.getResourceString("refresh"));
  FScrollPane domainSP = null;
  FScrollPane hostSP = null;
  FTable hostTable = null;
  JList domainList = null;
  FSplitPane splitPanel = null;
  ListSelectionListener listSelectionListener = null;
  ActionListener escapeRegisterKeyboardAction = null;
  ActionListener spaceRegisterKeyboardAction = null;


  /********************************************************************************
   * Constructor methods                                                          *
   ********************************************************************************/
  ImportDialog(FspmcApi fspmc)
  {
    // Passes a dialog key, the main window as parent, and the localized title.
    super("autodiscoverWindowsHostsDialog",
    fspmc.getGUIManagerPrv().getMainWindow(), ResourceUtils.getResourceString("ImportDialogTitle"));

    this.fspmc = fspmc;

    final boolean hideAlreadyManagedHosts =
      fspmc.getSessionManagerPrv().getBooleanProperty(HIDE_MANAGED_HOSTS_PROPERTY);

    // The manager takes the inverse of the saved flag, so a saved true starts with managed hosts
    // not visible.
    domainManager = new DomainManager(fspmc, this, !hideAlreadyManagedHosts);
    // Set before addListeners runs, so no item event reaches the manager here; the manager already
    // got the value through its constructor.
    hideAlreadyManagedHostsCheckBox.setSelected(hideAlreadyManagedHosts);
    // Table and list belong to the manager; the dialog only wraps them in scroll panes.
    hostTable = domainManager.hostTable;
    hostSP = new FScrollPane(hostTable);
    domainList = domainManager.domainJList;
    domainSP = new FScrollPane(domainList);
    setDefaultButton(installButton);

    int width = fspmc.getSessionManagerPrv().getIntProperty(WIDTH_PROPERTY);
    int height = fspmc.getSessionManagerPrv().getIntProperty(HEIGHT_PROPERTY);
    // The split position falls back to a third of the width, e.g. a width of 900 gives a divider
    // at 300 pixels.
    int proportion = fspmc.getSessionManagerPrv().getIntProperty(PROPORTION_PROPERTY, width/3);

    // Set mnemonics of buttons
    hideAlreadyManagedHostsCheckBox.setMnemonic(ResourceUtils.getMnemonicFromResources("HideAlreadyManagedHostsMnemonic"));
    fullModeButton.setMnemonic(ResourceUtils.getMnemonicFromResources("AllInformationOfHostsMnemonic"));
    quickModeButton.setMnemonic(ResourceUtils.getMnemonicFromResources("ResolveOnlyThehostNamesMnemonic"));

    // Group the quick/full mode buttons
	buttonGroup.add(fullModeButton);
    // The group keeps the two refresh modes mutually exclusive.
    buttonGroup.add(quickModeButton);

    //Create quick/full mode panel
    FPanel optionsPanel = new FPanel(new FGridBagLayout());
    optionsPanel.setBorder(new FTitledBorder(
      ResourceUtils.getResourceString("hostRefreshingMethodTitle"), 10));
    optionsPanel.add(fullModeButton,
      FGridBagLayout.getSharedConstraints(0,0,1,1,1.0,0.0,
      FGridBagConstraints.Anchor.GB_NORTHWEST,FGridBagConstraints.Fill.GB_HORIZONTAL,0,0,0,0));
    optionsPanel.add(quickModeButton,
      FGridBagLayout.getSharedConstraints(0,1,1,1,1.0,0.0,
      FGridBagConstraints.Anchor.GB_NORTHWEST,FGridBagConstraints.Fill.GB_HORIZONTAL,0,0,0,0));
    optionsPanel.add(hideAlreadyManagedHostsCheckBox,
      FGridBagLayout.getSharedConstraints(0,2,1,1,1.0,0.0,
      FGridBagConstraints.Anchor.GB_NORTHWEST,FGridBagConstraints.Fill.GB_HORIZONTAL,0,0,0,0));

    // Set up domain panel
    FPanel domainPanel = new FPanel(new BorderLayout());
    domainPanel.setBorder(new FTitledBorder(
      ResourceUtils.getResourceString("selectDomain"), FTitledBorder.Renderers.STYLISH_RENDERER));
    domainPanel.add(domainSP,BorderLayout.CENTER);

    // Set up the right panel, which contains the host table
    FPanel hostPanel = new FPanel(new FGridBagLayout());
    hostPanel.setBorder(hostTableBorder);
    // The host table spans both columns and takes all spare space through its weights of 1.0.
    hostPanel.add(hostSP,
      FGridBagLayout.getSharedConstraints(0,0,2,1,1.0,1.0,
      FGridBagConstraints.Anchor.GB_NORTHWEST,FGridBagConstraints.Fill.GB_BOTH,0,0,5,0));
    hostPanel.add(amountLabel,
      FGridBagLayout.getSharedConstraints(0,1,1,1,1.0,0.0,
      FGridBagConstraints.Anchor.GB_WEST,FGridBagConstraints.Fill.GB_HORIZONTAL,0,15,0,0));
    // Import button sits in column 1, to the right of the selection statistics.
    hostPanel.add(installButton,
      FGridBagLayout.getSharedConstraints(1,1,1,1,0.0,0.0,
      FGridBagConstraints.Anchor.GB_EAST,FGridBagConstraints.Fill.GB_NONE,0,5,5,0));
    hostPanel.add(hideAlreadyManagedHostsCheckBox,
      FGridBagLayout.getSharedConstraints(0,2,1,1,1.0,0.0,
      FGridBagConstraints.Anchor.GB_WEST,FGridBagConstraints.Fill.GB_HORIZONTAL,0,15,0,0));
    hostPanel.add(domainStructureLabel,
      FGridBagLayout.getSharedConstraints(0,3,1,1,1.0,0.0,
      FGridBagConstraints.Anchor.GB_WEST,FGridBagConstraints.Fill.GB_HORIZONTAL,0,15,0,0));
    // Refresh button shares row 3 with the cache status label.
    hostPanel.add(refreshButton,
      FGridBagLayout.getSharedConstraints(1,3,1,1,0.0,0.0,
      FGridBagConstraints.Anchor.GB_EAST,FGridBagConstraints.Fill.GB_NONE,0,5,0,0));
    // Mode options span both columns at the bottom of the host panel.
    hostPanel.add(optionsPanel, FGridBagLayout.getSharedConstraints(
      0,4,2,1,1.0,0.0,FGridBagConstraints.Anchor.GB_WEST,FGridBagConstraints.Fill.GB_HORIZONTAL,0,5,0,0));
    hostPanel.setMinimumSize(new Dimension(0, 0));

    // Set up split panel (1 = horizontal split)
    splitPanel = new FSplitPane(
      1, true, domainPanel, hostPanel);
    // A weight of 0.5 shares any extra width equally between the two sides when the dialog is
    // resized.
    splitPanel.setResizeWeight(0.5);
    splitPanel.setRequestFocusEnabled(false);
    // Restores the saved divider location in pixels.
    splitPanel.setDividerLocation(proportion);

    // Init the main dialog layout
    insertContent(null,splitPanel);
    installButton.setMnemonic(ResourceUtils.getMnemonicFromResources("importButtonMnemonic"));
    refreshButton.setMnemonic(ResourceUtils.getMnemonicFromResources("refreshButtonMnemonic"));

    // The radio buttons follow the manager's current mode; their item listeners are not attached
    // yet, so this does not call setMethod.
    if (domainManager.isQuickMode())
    {
      quickModeButton.setSelected(true);
    }
    else
    {
      fullModeButton.setSelected(true);
    }

    // Set dialog properties
    setResizable(true);
    setSize(width, height);
    validate();
    getRootPane().requestDefaultFocus();

    // Runs last, after every component it attaches to has been created.
    addListeners();
  }

  public void show()
  {
    // Reloads the domains before showing, so the componentShown handler can pick the first entry
    // from a filled list.
    domainManager.refreshDomains();
    super.show();
  }

  void addListeners()
  {
    refreshButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent event)
      {
        // Disabled for the duration of the refresh; the updateButtons call inside refresh can
        // enable it again when the domain is not browsing.
        refreshButton.setEnabled(false);
        refresh(true);
        // Set after refresh, because the updateSelection call inside refresh rewrites this label
        // first.
        domainStructureLabel.setText(ResourceUtils.getResourceString("nonCachedDomainInformation"));
      }
    });

    hideAlreadyManagedHostsCheckBox.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        // A checked box passes false, which hides hosts that are already managed; unchecking
        // passes true.
        domainManager.setVisibleHostsWithProduct(e.getStateChange() != ItemEvent.SELECTED);
        // Recomputes counts and labels because the set of visible hosts changed.
        updateSelection();
      }
    });

    fullModeButton.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        // Item events fire on both selection and deselection, and this handler passes false in
        // either case.
        domainManager.setMethod(false);
      }
    });

    quickModeButton.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        // Same as the full-mode handler, but passes true for quick mode.
        domainManager.setMethod(true);
      }
    });

    hostTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent event)
      {
        // Host selection changes only affect whether import and refresh are enabled.
        updateButtons();
      }
    });

    domainList.addListSelectionListener(listSelectionListener = new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
		// Compares by reference and skips the update when the manager already holds the list's
		// current value.
		if (domainManager.getSelectedDomain() != domainList.getSelectedValue())
        {
          domainManager.updateDomainSelection((Domain) domainList.getSelectedValue());
        }
        updateSelection();
      }
    });

	// Keyboard focus starts in the domain list when the dialog opens.
	setInitiallyFocusedComponent(domainList);

    this.addComponentListener(new ComponentAdapter()
    {
      public void componentShown(ComponentEvent event)
      {
        // On first display with entries but no selection, picks the first domain; setSelectedIndex
        // fires the list listener, which updates the manager and the labels.
        if (domainList.getModel().getSize() > 0 && domainList.getSelectedIndex() == -1)
        {
          domainList.setSelectedIndex(0);
          hostTableBorder.setTitle(ResourceUtils.getResourceString("selectHost", new Object[]{domainList.getSelectedValue()}));
        }

        // Runs whether or not a domain was selected automatically.
        updateButtons();
      }
    });

    installButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        startImportAction();
      }
    });
  }

  void updateSelection()
  {
    Domain domain = (Domain) domainList.getSelectedValue();

    // With no domain selected, the labels are reset and the border title gets an empty domain
    // argument.
    if (domain == null)
    {
      amountLabel.setText(ResourceUtils.getResourceString("noDomainSelected"));
      domainStructureLabel.setText("");
      hostTableBorder.setTitle(ResourceUtils.getResourceString("selectHost", new Object[]{""}));
    }
    else
    {
      // Element 0 is also used by updateButtons, where any value above zero enables import.
      int[] selHosts = domainManager.getSelectedHostCount();
      amountLabel.setText(ResourceUtils.getResourceString("hostSelectionStats",
        new Object[]{Integer.valueOf(selHosts[0]), Integer.valueOf(selHosts[1])}));
      hostTableBorder.setTitle(ResourceUtils.getResourceString("selectHost", new Object[]{domain}));

      // Chooses the status text according to whether the host list came from cached data; the
      // cached text includes the last modification time.
      if (domain.isUsesCache())
      {
        // The domain uses cached data in presenting it's hosts.
        domainStructureLabel.setText(ResourceUtils.getResourceString("cachedDomainInformation",
          new Object[]{domain.lastModified()}));
      }
      else
      {
        // The domain hasn't been cached yet.
        domainStructureLabel.setText(ResourceUtils.getResourceString("nonCachedDomainInformation"));
      }

      // A domain that is still browsing is not repainted here.
      if ( ! domain.isBrowsing())
      {
        // Redraw the domain list
        domainList.repaint();
      }

      int index = domainList.getSelectedIndex();

      // Fires a contents change for the selected row only when its index is above zero, so the
      // list redraws that row's cell.
      if (index > 0)
      {
        domainManager.model.fireContentsChanged(domainList, index, index);
      }
    }

    // Always called last, so the button state reflects the counts just computed.
    updateButtons();
  }

  void refresh(boolean newSession)
  {
    // Takes every selected domain, not just the lead one, and refreshes the hosts of each in turn.
    Object[] selectedValues = domainList.getSelectedValues();

    for (Object selectedValue : selectedValues)
    {
      Domain domain = (Domain)selectedValue;
      // The flag is passed through unchanged; the refresh button always passes true.
      domainManager.refreshHosts(domain, newSession);
    }

	updateSelection();
    updateButtons();
  }

  /**
   * Saves the window size, checkbox state and divider location before anything is torn down, so
   * the next dialog opens the same way.
   */
  public void dispose()
  {
    fspmc.getSessionManagerPrv().setIntProperty(WIDTH_PROPERTY, getWidth());
    fspmc.getSessionManagerPrv().setIntProperty(HEIGHT_PROPERTY, getHeight());
    fspmc.getSessionManagerPrv().setBooleanProperty(
      HIDE_MANAGED_HOSTS_PROPERTY, hideAlreadyManagedHostsCheckBox.isSelected());
    fspmc.getSessionManagerPrv().setIntProperty(PROPORTION_PROPERTY, splitPanel.getDividerLocation());

    // Manager parameters are written before the manager is disposed.
    domainManager.writeParameters();

    // Clearing the selection fires the list listener while the manager is still alive; the labels
    // it sets are then blanked below.
    domainList.clearSelection();
    domainManager.dispose();
    hostTableBorder.setTitle(ResourceUtils.getResourceString("selectHost", new Object[]{""}));
    domainStructureLabel.setText("");
    amountLabel.setText("");

    // The parent dispose runs last, after all state has been saved and reset.
    super.dispose();

  }

  void updateButtons()
  {
    // Import is enabled only when at least one host is selected.
    installButton.setEnabled(domainManager.getSelectedHostCount()[0] > 0);
    // Refresh needs a selected domain that is not currently browsing.
    refreshButton.setEnabled(domainManager.getSelectedDomain() != null &&
      ! domainManager.getSelectedDomain().isBrowsing());
  }

  void startImportAction()
  {
    intelligentInstaller = new IntelligentInstaller(fspmc);
    List selectedHosts = domainManager.getSelectedHosts();
    // Passes a new ArrayList holding the selected hosts, so the installer works on its own list
    // rather than the manager's.
    intelligentInstaller.importHostsFromDomain(new ArrayList<>(selectedHosts));

    // Counts and buttons are recomputed after the import because the host state may have changed.
    updateSelection();
    updateButtons();
    repaint();
  }

  void setHideAlreadyManagedHostsCheckBoxEnabled(boolean enabled)
  {
    // Lets other code disable the hide-managed checkbox.
    hideAlreadyManagedHostsCheckBox.setEnabled(enabled);
  }

  Point getTableViewPosition()
  {
    // Returns the host scroll pane's current view position so a caller can keep it and restore it
    // through setTableViewPosition.
    return hostSP.getViewport().getViewPosition();
  }

  void setTableViewPosition(Point viewposition)
  {
    // Scrolls the host table viewport back to a position obtained from getTableViewPosition.
    hostSP.getViewport().setViewPosition(viewposition);
  }
}
