/*
 * Reporting dialog where the user picks domains from the shared domain tree, one report type and a
 * set of product MIBs, then passes them to the report module to view or export a report. The
 * constructor builds the report-type panels first, because the center and right panels read
 * reportTypePanels and reportTypeList. It then lays out three panels across two nested split panes
 * and wires the buttons. The domain tree is built lazily in show(), which also restores session
 * settings and geometry; dispose() writes them back. As a ReportGenerationObserver it shows
 * generation progress in the status bar, and its three callbacks share the progressId returned by
 * startProgress.
 */
package com.telteno.fspmc.ui.common.reporting;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIB;

import com.telteno.common.awt.ClosablePlainDialog;
import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FList;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FSeparator;
import com.telteno.common.awt.FSplitPane;
import com.telteno.common.awt.FTextArea2;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.FTree;
import com.telteno.common.awt.StatusBarMonitor;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.domain.PolicyDomainTreeModel;
import com.telteno.fspmc.ui.common.reporting.type.AlertReportTypePanel;
import com.telteno.fspmc.ui.common.reporting.type.AntiVirusReportTypePanel;
import com.telteno.fspmc.ui.common.reporting.type.ConfigurationReportTypePanel;
import com.telteno.fspmc.ui.common.reporting.type.InheritanceReportTypePanel;
import com.telteno.fspmc.ui.common.reporting.type.PolicyReportTypePanel;
import com.telteno.fspmc.ui.common.reporting.type.PropertiesReportTypePanel;
import com.telteno.fspmc.ui.common.reporting.type.ReportTypePanel;
import com.telteno.fspmc.ui.common.reporting.type.StatusReportTypePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The ReportGenerationObserver callbacks at the end of the class feed the status bar monitor
 * created in makeButtonsPanel.
 */
final class ReportGUI extends ClosablePlainDialog implements ReportGenerationObserver {
	private final FspmcApi fspmc;
	private final ReportModule reportModule;
	private FTree reportingDomainTree;
	private PolicyDomainTreeModel treeModel;
	private FCheckBox recursiveCheckBox;
	private FButton exportButton; // to export the report
	private FButton viewButton; // to open window for viewing the report in
	private FButton resetButton; // restore the settings in this dialog
	private FButton stopButton; // to stop report rendering / collection of information
	private StatusBarMonitor statusBarMonitor;
	private ProductSelector productSelector;
	private FPanel treePanelComponent;
	private FList reportTypeList;
	/**
	 * Index i here matches row i of reportTypeList and entry i of reportTypeIDs; every lookup by
	 * selected index depends on that alignment.
	 */
	private ReportTypePanel[] reportTypePanels;
	private String[] reportTypeIDs; // report type IDs, in the same order as reportTypePanels
	private FSplitPane split1;
	private FSplitPane split2;
	/**
	 * Set when a dialog resize rescales split1's divider. The resize event that the rescale itself
	 * fires then applies divider2Location to split2, instead of being taken for a user drag.
	 */
	private boolean correctSplitPanel = false;
	/**
	 * Remembered divider positions for split1 and split2, rescaled proportionally when the dialog
	 * width changes.
	 */
	private int divider1Location = -1;
	private int divider2Location = -1;
	/**
	 * Last values of getLastDividerLocation, compared on each resize event to tell a divider drag
	 * from a window size change.
	 */
	private int lastDivider1Location = -1;
	private int lastDivider2Location = -1;
	/**
	 * -1 until the first left-panel resize event records the baseline width.
	 */
	private int split1Width = -1;
	/**
	 * Used both as the divider width of every split pane and in the rescale formula, where it is
	 * subtracted so the divider itself is not scaled.
	 */
	private final int dividerSize = 6;
	/**
	 * Token from statusBarMonitor.startProgress, reused by the progress and stop callbacks.
	 */
	private Object progressId;
	/**
	 * The user's choice for the recursive checkbox, kept while the box is forced on or off so it
	 * can be restored when the box is enabled again.
	 */
	private boolean selectedRecursiveCheckBoxStateWhenEnabled = false;

	ReportGUI(FspmcApi fspmc, ReportModule reportModule) {
		super("reportingToolWindow",
			fspmc.getGUIManager().getMainWindow(),
			ResourceUtils.getResourceString("ReportingTitle"));
		this.fspmc = fspmc;
		this.reportModule = reportModule;
		// Order matters: the report-type arrays must exist before createUI builds the list and
		// right panel, and the buttons must exist before addListeners attaches to them.
		loadReportTypeGUIs();
		createUI();
		addListeners();
	}

	/**
	 * makeCenterPanel must run before makeRightPanel, because the right panel selects in and
	 * listens to the reportTypeList created by the center panel.
	 */
	private void createUI() {
		// left panel
		JComponent leftPanel = makeLeftPanel();
		// center panel
		JComponent centerPanel = makeCenterPanel();
		// right panel
		JComponent rightPanel = makeRightPanel();
		// buttons panel
		JComponent buttonsPanel = makeButtonsPanel();

		// Zero minimum sizes let the split pane dividers move to either edge without being stopped
		// by the panels' content.
		Dimension d = new Dimension(0, 0);
		leftPanel.setMinimumSize(d);
		centerPanel.setMinimumSize(d);
		rightPanel.setMinimumSize(d);
		
		split2 = new FSplitPane(FSplitPane.HORIZONTAL_SPLIT, true,
			centerPanel, rightPanel);
		split1 = new FSplitPane(FSplitPane.HORIZONTAL_SPLIT, true,
			leftPanel, split2);
		split2.setDividerSize(dividerSize);
		split1.setDividerSize(dividerSize);
		split2.setRequestFocusEnabled(false);
		split1.setRequestFocusEnabled(false);
		split2.setResizeWeight(1);
		split1.setResizeWeight(1);

		// Keeps both split pane dividers proportional when the dialog is resized
		leftPanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// Correction pass: the setDividerLocation call in the size-change branch resizes
				// the left panel again, and this pass applies the rescaled split2 position and
				// records split1's last location so the next event is not taken for a drag.
				if (correctSplitPanel) {
					lastDivider1Location = split1.getLastDividerLocation();
					split2.setDividerLocation(divider2Location);
					correctSplitPanel = false;
				} else if (split1Width == -1) { // initialisation
					split1Width = split1.getWidth();
					divider1Location = split1.getDividerLocation();
					divider2Location = split2.getDividerLocation();
					lastDivider1Location = split1.getLastDividerLocation();
					lastDivider2Location = split2.getLastDividerLocation();
				} else if (split1.getLastDividerLocation() != lastDivider1Location) {
					// An internal divider drag -> update divider location
					divider1Location = split1.getDividerLocation();
					// Takes the user's new positions as the new baseline for later proportional
					// rescaling.
					divider2Location = split2.getDividerLocation();
					lastDivider1Location = split1.getLastDividerLocation();
				} else { // so it's a size change
					// Example: split1Width 606 growing to 906 gives delta (906-6)/(606-6) = 1.5,
					// so divider1 at 200 becomes (int)(300+0.5) = 300 and divider2 at 100 becomes
					// 150.
					if (split1.getWidth() != split1Width) {
						float newWidth = split1.getWidth();
						float delta = (newWidth - dividerSize) / (split1Width - dividerSize);
						split1Width = (int) newWidth;
						// round off
						divider1Location = (int) (delta * divider1Location + 0.5);
						divider2Location = (int) (delta * divider2Location + 0.5);
						lastDivider2Location = split2.getLastDividerLocation();
						// Set before setDividerLocation, because that call fires the resize event
						// handled by the correction branch.
						correctSplitPanel = true;
						split1.setDividerLocation(divider1Location);
					}
					// Recorded in every size-change pass so the next event is not mistaken for a
					// divider drag.
					lastDivider1Location = split1.getLastDividerLocation();
				}
				leftPanel.validate();
			}
		});		 
		
		// Records only drags of split2's divider; window size changes are handled by the
		// left-panel listener.
		rightPanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				if (split2.getLastDividerLocation() != lastDivider2Location) {
					// An internal divider drag -> update divider location
					divider2Location = split2.getDividerLocation();
					lastDivider2Location = split2.getLastDividerLocation();
				}
			}
		});

		FPanel panel = new FPanel(new BorderLayout());
		panel.add(new FSeparator(), BorderLayout.NORTH);
		panel.add(buttonsPanel, BorderLayout.CENTER);

		FPanel mainPanel = new FPanel(new BorderLayout());
		mainPanel.add(split1, BorderLayout.CENTER);
		mainPanel.add(panel, BorderLayout.SOUTH);
		insertContent(null, mainPanel);
	}

	/**
	 * The four buttons are created here and later used by addListeners and updateButtons, so this
	 * must run before them.
	 */
	private JComponent makeButtonsPanel() {
		exportButton = new FButton(ResourceUtils.getResourceString("exportButton"));
		viewButton = new FButton(ResourceUtils.getResourceString("viewButton"));
		resetButton = new FButton(CommonStrings.RESTORE_DEFAULTS);
		stopButton = new FButton(ResourceUtils.getResourceString("stopButton"));

		exportButton.setMnemonic(ResourceUtils.getMnemonicFromResources("exportButtonMnemonic"));
		viewButton.setMnemonic(ResourceUtils.getMnemonicFromResources("viewButtonMnemonic"));
		resetButton.setMnemonic(ResourceUtils.getMnemonicFromResources("resetButtonMnemonic"));
		stopButton.setMnemonic(ResourceUtils.getMnemonicFromResources("stopButtonMnemonic"));

		exportButton.setToolTipText(ResourceUtils.getResourceString("exportButtonToolTipText"));
		viewButton.setToolTipText(ResourceUtils.getResourceString("viewButtonToolTipText"));
		resetButton.setToolTipText(ResourceUtils.getResourceString("resetButtonToolTipText"));
		getCloseButton().setToolTipText(ResourceUtils.getResourceString("closeButtonToolTipText"));
		stopButton.setToolTipText(ResourceUtils.getResourceString("stopButtonToolTipText"));

		final int margin = 7;
		
		Box buttonsRow1 = Box.createHorizontalBox();
		buttonsRow1.add(Box.createHorizontalStrut(margin));
		buttonsRow1.add(exportButton);
		buttonsRow1.add(Box.createHorizontalStrut(margin));
		buttonsRow1.add(viewButton);
		buttonsRow1.add(Box.createHorizontalStrut(margin));
		buttonsRow1.add(stopButton);
		buttonsRow1.add(Box.createHorizontalGlue());
		
		Box buttonsRow2 = Box.createHorizontalBox();
		buttonsRow2.add(Box.createHorizontalStrut(margin));
		buttonsRow2.add(resetButton);
		buttonsRow2.add(Box.createHorizontalGlue());

		FPanel statusBar = new FPanel();
		statusBar.setOpaque(false);
		insertAdditionalButton(statusBar, false);

		// The monitor draws progress into the status bar panel placed in the dialog's own button
		// row, next to the close button.
		statusBarMonitor = new StatusBarMonitor(statusBar, getDialogButtonPanel());

		Box box = Box.createVerticalBox();
		box.add(buttonsRow1);
		box.add(Box.createVerticalStrut(margin));
		box.add(buttonsRow2);
		box.add(Box.createVerticalGlue());

		FPanel panel = new FPanel(new BorderLayout());
		panel.add(box, BorderLayout.CENTER);
		panel.setBorder(new EmptyBorder(margin, 0, 0, 0));
		return panel;
	}

	/**
	 * treePanelComponent is left empty here; show() fills it with the domain tree each time the
	 * dialog opens.
	 */
	private JComponent makeLeftPanel() {
		JComponent recursivePanel;
		
		// left panel
		treePanelComponent = new FPanel(new BorderLayout());
		treePanelComponent.setBorder(new CompoundBorder(new FTitledBorder(ResourceUtils.getResourceString("DomainComponentSelectorTitle")), new EmptyBorder(0, 5, 0, 0)));
		//create the checkbox of the left control panel
		recursiveCheckBox = new FCheckBox(ResourceUtils.getResourceString("recursiveText"));
		recursiveCheckBox.setMnemonic(ResourceUtils.getMnemonicFromResources("recursiveMnemonic"));
		recursiveCheckBox.setToolTipText(ResourceUtils.getResourceString("recursiveToolTipText"));

		FPanel tmpPanel1 = new FPanel(new BorderLayout());
		tmpPanel1.setBorder(new CompoundBorder(new FTitledBorder(ResourceUtils.getResourceString("RecursiveTitle")), new EmptyBorder(0, 5, 0, 0)));
		FTextArea2 textArea = new FTextArea2(ResourceUtils.getResourceString("recursiveHelpText"));
		FScrollPane scrollPane = new FScrollPane();

		// Disabled plus black disabled text and the panel's background make the help text
		// read-only and look like a label, while the scroll pane lets long text scroll.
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

		recursivePanel = tmpPanel1;

		Box tmpBox = Box.createVerticalBox();
		tmpBox.add(treePanelComponent);
		tmpBox.add(Box.createVerticalStrut(10));
		tmpBox.add(recursivePanel);

		FPanel panel = new FPanel(new BorderLayout());
		panel.add(tmpBox, BorderLayout.CENTER);
		
		return panel;
	}

	/**
	 * One checkbox per product MIB, each selected at first; checkbox i always matches entry i of
	 * products, so selection state maps back to a product by index.
	 */
	private final class ProductSelector extends FPanel {
		private final FCheckBox[] checkBoxes;		
		private final List products;

		ProductSelector() {
			// Fetched once per dialog, so products added later are not listed until a new selector
			// is built.
			products = fspmc.getMibManagerPrv().getProductMibs();
			
			setLayout(new FGridBagLayout(products.size()));
			
			checkBoxes = new FCheckBox[products.size()];
			
			for( int i = 0; i < products.size(); i++ ) {
				FCheckBox checkBox = new FCheckBox(((MIB) products.get(i)).getCompany().getProduct().toString());
				checkBox.setSelected(true);
				add(checkBox, FGridBagLayout.getSharedConstraints(
					0, i, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 10, 0));
				checkBoxes[i] = checkBox;
			}
			
			// Empty filler panel in the row after the last checkbox.
			add(new FPanel(), FGridBagLayout.getSharedConstraints(
				0, products.size(), 1, 1, 1, 1, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
		}

		void unset(String[] selectedProductOIDs) {
			set(selectedProductOIDs, false);
		}

		void set(String[] selectedProductOIDs) {
			set(selectedProductOIDs, true);
		}

		/**
		 * Matches each given string against toString() of every product and sets that checkbox to
		 * flag. Strings that match no product are ignored, and an empty array changes nothing.
		 */
		private void set(String[] selectedProductOIDs, boolean flag) {
			for( String selectedProductOID : selectedProductOIDs ) {
				for( int i = 0; i < checkBoxes.length; i++ ) {
					if( selectedProductOID.equals(products.get(i).toString()) ) {
						checkBoxes[i].setSelected(flag);
					}
				}
			}
		}
		
		/**
		 * Selects every checkbox; restoreDefaultProperties calls this before unset so only the
		 * default unselected products end up cleared.
		 */
		void reset() {
			for( FCheckBox checkBoxe : checkBoxes ) {
				checkBoxe.setSelected(true);
			}
		}

		/**
		 * Returns the product list entries themselves (not strings) whose boxes are checked, in
		 * list order; the list is empty when none are checked.
		 */
		List getSelectedProductOIDs() {
			List selectedProductOIDs = new ArrayList();
			for( int i = 0; i < checkBoxes.length; i++ ) {
				if( checkBoxes[i].isSelected() ) {
					selectedProductOIDs.add(products.get(i));
				}
			}
			return selectedProductOIDs;
		}

		/**
		 * Complement of getSelectedProductOIDs. saveProperties joins the toString() forms of these
		 * entries, which loadProperties later matches again through set.
		 */
		List getUnselectedProductOIDs() {
			List selectedProductOIDs = new ArrayList();
			for( int i = 0; i < checkBoxes.length; i++ ) {
				if( !checkBoxes[i].isSelected() ) {
					selectedProductOIDs.add(products.get(i));
				}
			}
			return selectedProductOIDs;
		}
	}

	private JComponent makeCenterPanel() {
		// Two-row grid: report type list on top, product selector below.
		FPanel centerPanel = new FPanel(new FGridBagLayout(2));
		JComponent reportTypeList = createReportTypeList();
		// Minimum set to preferred size so the grid bag layout does not shrink these parts below
		// their natural size when space is short.
		reportTypeList.setMinimumSize(reportTypeList.getPreferredSize());
		centerPanel.add(reportTypeList, FGridBagLayout.getSharedConstraints(
			0, 0, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 10, 0));
		
		JComponent productsPanel = createProductsPanel();
		productsPanel.setMinimumSize(productsPanel.getPreferredSize());
		centerPanel.add(productsPanel, FGridBagLayout.getSharedConstraints(
			0, 1, 1, 1, 1, 1, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
		return centerPanel;
	}

	/**
	 * Names are taken in reportTypePanels order, and single selection ensures getSelectedIndex
	 * names exactly one report type.
	 */
	private JComponent createReportTypeList() {
		String[] reportTypeNames = new String[reportTypePanels.length];
		for( int i = 0; i < reportTypePanels.length; i++ ) {
			reportTypeNames[i] = reportTypePanels[i].getReportTypeName();
		}
		reportTypeList = new FList(reportTypeNames);
		reportTypeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		FScrollPane reportTypeListPane = new FScrollPane(reportTypeList);
		FPanel reportTypeListPanel = new FPanel(new GridLayout(1, 1));
		reportTypeListPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("ReportTypeSelectorTitle")));
		reportTypeListPanel.add(reportTypeListPane);
		return reportTypeListPanel;
	}

	private JComponent createProductsPanel() {
		productSelector = new ProductSelector();
		FScrollPane productSelectorPane = new FScrollPane(productSelector);
		productSelectorPane.setBorder(new CompoundBorder(new FTitledBorder(ResourceUtils.getResourceString("ProductSelectorTitle")), new EmptyBorder(0, 5, 0, 0)));
		return productSelectorPane;
	}

	/**
	 * Shows the selected type's settings panel above its help panel in a vertical split.
	 */
	private JComponent makeRightPanel() {
		final FPanel reportTypePanel = new FPanel(new BorderLayout());
		final FPanel reportTypeHelpPanel = new FPanel(new BorderLayout());

		// Selecting index 0 before the listener is added fires nothing, so the first type's panels
		// are added here directly.
		if( reportTypePanels.length > 0 ) {
			reportTypeList.setSelectedIndex(0);
			ReportTypePanel rtp = reportTypePanels[0];
			reportTypePanel.add(rtp.getPanel(), BorderLayout.CENTER);
			reportTypeHelpPanel.add(rtp.getHelpPanel(), BorderLayout.CENTER);
		}
		
		reportTypeList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate events while the selection is still changing, so panels are
				// swapped only once per change.
				if( !e.getValueIsAdjusting() ) {
					// The recursive checkbox rule depends on the report type, so it is rechecked
					// on every type change.
					updateRecursiveCheckBoxState();

					reportTypePanel.removeAll();
					reportTypeHelpPanel.removeAll();
					int selectedReportType = reportTypeList.getSelectedIndex();
					// With no selection (-1) both panels stay empty after removeAll.
					if( selectedReportType != -1 ) {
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
		
		FSplitPane splitHelp = new FSplitPane(FSplitPane.VERTICAL_SPLIT,
			true, reportTypePanel, reportTypeHelpPanel);
		splitHelp.setDividerSize(dividerSize);
		splitHelp.setRequestFocusEnabled(false);
		splitHelp.setResizeWeight(1);
		splitHelp.setDividerLocation(0.7);
		return splitHelp;
	}

	/**
	 * Uses the GUI manager's shared domain tree model and cell renderer, so this tree lists the
	 * same domains as the main window. It is built once and reused by later show() calls.
	 */
	private void createReportingDomainTree() {
		//create the tree
			treeModel = fspmc.getGUIManager().getDomainTreeModel();
			reportingDomainTree = new FTree();
			reportingDomainTree.setModel(treeModel);
			reportingDomainTree.setInvokesStopCellEditing(true);
			reportingDomainTree.setShowsRootHandles(true);
			reportingDomainTree.setCellRenderer(fspmc.getGUIManager().getDomainTreeCellRenderer());
			reportingDomainTree.setAutoscrolls(true);

			// Row height fits the taller of the two icon sets, superdomain or host.
			reportingDomainTree.setRowHeightToFitIcon(Math.max(SuperDomain.getMaxIconHeight(), Host.getMaxIconHeight()));

			// Each selection change recomputes the recursive checkbox and the view and export
			// buttons.
			reportingDomainTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					updateRecursiveCheckBoxState();
					updateButtons();
				}
			});
	}
	
	/**
	 * Rules: nothing selected disables the box and leaves its check state; no SuperDomain
	 * selected, or a first SuperDomain without children, clears and disables it; a "Status" report
	 * checks and disables it; otherwise it is enabled, restoring the remembered choice if it was
	 * disabled. Example: a SuperDomain with children under a non-Status type re-enables the box
	 * with the user's earlier choice.
	 */
	private void updateRecursiveCheckBoxState() {
		String selectedReportTypeID;
		boolean domainSelected = false, hasChildren = false, alwaysRecursive = false;
		Domain selectedDomains[] = getSelectedDomains();

		if (selectedDomains != null) {
			int selectedReportType = reportTypeList.getSelectedIndex();

			if (selectedReportType != -1) {
				// The rule uses the type ID, not the displayed name, so it does not depend on
				// localisation.
				selectedReportTypeID = reportTypeIDs[selectedReportType];
			} else {
				selectedReportTypeID = "";
			}
			// Only the first SuperDomain found decides hasChildren; later ones in a multiple
			// selection are not checked.
			for (Domain selectedDomain : selectedDomains) {
				if (selectedDomain instanceof SuperDomain) {
					domainSelected = true;
					hasChildren = selectedDomain.hasChildren();
					break;
				}
			}

			// Status report is always recursive
			if ("Status".equals(selectedReportTypeID)) {
				alwaysRecursive = true;
			}
			if (domainSelected) {
				if (!hasChildren) {
					// The choice is saved only while the box is enabled; otherwise a second
					// disabling pass would overwrite the user's choice with the forced value.
					if (recursiveCheckBox.isEnabled()) {
						selectedRecursiveCheckBoxStateWhenEnabled = recursiveCheckBox.isSelected();
					}
					recursiveCheckBox.setSelected(false);
					recursiveCheckBox.setEnabled(false);
				} else if (alwaysRecursive) {
					if (recursiveCheckBox.isEnabled()) {
						selectedRecursiveCheckBoxStateWhenEnabled = recursiveCheckBox.isSelected();
					}
					recursiveCheckBox.setSelected(true);
					recursiveCheckBox.setEnabled(false);
				} else {
					// Restores the remembered choice only on a disabled-to-enabled change, leaving
					// a box that is already enabled untouched.
					if (!recursiveCheckBox.isEnabled()) {
						recursiveCheckBox.setSelected(selectedRecursiveCheckBoxStateWhenEnabled);
					}
					recursiveCheckBox.setEnabled(true);
				}
			} else {
				//no domain among the selection: remember the checkbox state and disable it
				if (recursiveCheckBox.isEnabled()) {
					selectedRecursiveCheckBoxStateWhenEnabled = recursiveCheckBox.isSelected();
				}
				recursiveCheckBox.setSelected(false);
				recursiveCheckBox.setEnabled(false);
			}
		} else {
			// getSelectedDomains returns null when no tree path is selected.
			if (recursiveCheckBox.isEnabled()) {
				selectedRecursiveCheckBoxStateWhenEnabled = recursiveCheckBox.isSelected();
			}
			recursiveCheckBox.setEnabled(false);
		}
	}

	/**
	 * Each opening clears the tree panel and wraps the reused tree in a new scroll pane, so the
	 * panel holds exactly one view of it.
	 */
	public void show() {
		treePanelComponent.removeAll();

		if( reportingDomainTree == null ) {
			createReportingDomainTree();
		}

		// Copies the main window's domain selection into this tree; each domain is mapped to its
		// node in the shared model.
		List<Domain> selectedDomains = fspmc.getFspmcGUIManager().getSelectedDomains();
		TreePath[] selectionPaths = new TreePath[selectedDomains.size()];
		int pathIndex = 0;
		for (Domain domain : selectedDomains) {
			DefaultMutableTreeNode treeNode = treeModel.domainToNode(domain);
			selectionPaths[pathIndex++] = new TreePath(treeNode.getPath());
		}
		// With nothing selected in the main window, the tree keeps whatever selection it had
		// before.
		if (selectionPaths.length > 0) {
			reportingDomainTree.setSelectionPaths(selectionPaths);
		}

		FScrollPane scrollPane = new FScrollPane();
		scrollPane.setViewportView(reportingDomainTree);

		treePanelComponent.add(scrollPane, BorderLayout.CENTER);
		treePanelComponent.repaint();
		treePanelComponent.validate();
		
		//  load previous properties
		loadProperties();

		//check if there are selected domain
		updateRecursiveCheckBoxState();

		//for restoring last set size of gui
		setSize(new Dimension(fspmc.getSessionManager().getIntProperty("fsa.reporting.dialog.width"),
			fspmc.getSessionManager().getIntProperty("fsa.reporting.dialog.height")));

		//for restoring last location of gui
		final int guiLocX = fspmc.getSessionManager().getIntProperty("fsa.reporting.dialog.x");
		// Position, size and divider settings come from the same session keys that saveProperties
		// and dispose write.
		final int guiLocY = fspmc.getSessionManager().getIntProperty("fsa.reporting.dialog.y");
		// Only when both coordinates are -1 is the stored position treated as absent and the
		// window left where it is.
		if( guiLocX != -1 || guiLocY != -1 ) {
			setLocation(new Point(guiLocX, guiLocY));
		}

		// split2's divider uses the domainPanel key and split1's the productPanel key, the same
		// pairing dispose writes.
		split2.setDividerLocation(fspmc.getSessionManager().getIntProperty("fsa.reporting.dialog.domainPanel.width"));
		split1.setDividerLocation(fspmc.getSessionManager().getIntProperty("fsa.reporting.dialog.productPanel.width"));

		setResizable(true);
		super.show();
	}

	/**
	 * While a report is being viewed, closing asks for confirmation. Declining returns and keeps
	 * the dialog open; accepting stops generation before settings are saved.
	 */
	public void dispose() {
		if( reportModule.isViewed() ) {
			if( !fspmc.getGUIManager().userConfirmed(ResourceUtils.getResourceString("closeConfirmMessage"), JOptionPane.NO_OPTION) ) {
				return;
			}
			reportModule.stopGeneration();
		}
		
		saveProperties();

		// Divider positions are saved here rather than in saveProperties, and show() reads them
		// back.
		fspmc.getSessionManager().setIntProperty("fsa.reporting.dialog.domainPanel.width", split2.getDividerLocation());
		fspmc.getSessionManager().setIntProperty("fsa.reporting.dialog.productPanel.width", split1.getDividerLocation());
		super.dispose();
	}

	/**
	 * View and export are enabled only while at least one tree path is selected; the tree
	 * selection listener calls this method.
	 */
	private void updateButtons() {
		boolean viewExportEnabled = getSelectedDomains() != null;
		viewButton.setEnabled(viewExportEnabled);
		exportButton.setEnabled(viewExportEnabled);
	}

	/**
	 * The order of this array sets the list order and the index of every type; the IDs are cached
	 * once so index lookups need no calls into the panels.
	 */
	private void loadReportTypeGUIs() {
		reportTypePanels = new ReportTypePanel[]{
			new AlertReportTypePanel(fspmc),
			new AntiVirusReportTypePanel(fspmc),
			new ConfigurationReportTypePanel(fspmc),
			new InheritanceReportTypePanel(fspmc),
			new PolicyReportTypePanel(fspmc),
			new PropertiesReportTypePanel(fspmc),
			new StatusReportTypePanel(fspmc),
		};

		reportTypeIDs = new String[reportTypePanels.length];
		for( int i = 0; i < reportTypePanels.length; i++ ) {
			reportTypeIDs[i] = reportTypePanels[i].getReportTypeID();
		}
	}

	/**
	 * If a report is still generating, the user must agree to stop it; declining aborts the
	 * export. The call passes the type ID, that panel's current config, the recursive flag, the
	 * checked product entries and the selected domains.
	 */
	private void doExportReport() {
		int reportType = reportTypeList.getSelectedIndex();

		if( reportModule.isGenerating() ) {
			if( !fspmc.getGUIManager().userConfirmed(ResourceUtils.getResourceString("stopPreviousReportMessage"), JOptionPane.NO_OPTION) ) {
				return;
			}
			reportModule.stopGeneration();
		}

		reportModule.exportReport(
			reportTypeIDs[reportType],
			reportTypePanels[reportType].getCurrentReportConfig(),
			isRecursively(), productSelector.getSelectedProductOIDs(), getSelectedDomains());
	}

	/**
	 * Same confirmation and arguments as doExportReport, but asks the module to view rather than
	 * export.
	 */
	private void doViewReport() {
		int reportType = reportTypeList.getSelectedIndex();

		if( reportModule.isGenerating() ) {
			if( !fspmc.getGUIManager().userConfirmed(ResourceUtils.getResourceString("stopPreviousReportMessage"), JOptionPane.NO_OPTION) ) {
				return;
			}
			reportModule.stopGeneration();
		}

		reportModule.viewReport(
			reportTypeIDs[reportType],
			reportTypePanels[reportType].getCurrentReportConfig(),
			isRecursively(), productSelector.getSelectedProductOIDs(), getSelectedDomains());
	}

	public void reportGenerationStarted(int progressMaximum, String message) {
		// The returned token is kept for the progress and stop callbacks.
		progressId = statusBarMonitor.startProgress(message, progressMaximum);
	}

	public void reportGenerationProgressed(String message) {
		// Each call moves progress forward by one step from the monitor's current value and
		// replaces the message.
		statusBarMonitor.setProgress(progressId, message, statusBarMonitor.getProgress(progressId) + 1);
	}

	public void reportGenerationStopped() {
		statusBarMonitor.finishProgress(progressId);
	}

	/**
	 * Restores the recursive choice into both the checkbox and the remembered field, so a later
	 * disabled-to-enabled change brings it back.
	 */
	private void loadProperties() {
		// restore the settings saved by saveProperties
		selectedRecursiveCheckBoxStateWhenEnabled =
			fspmc.getSessionManager().getBooleanProperty("fsa.reporting.domain.recursive");
		recursiveCheckBox.setSelected(selectedRecursiveCheckBoxStateWhenEnabled);

		// Stored as a comma-separated list. Example: "a,b" gives tokens a and b, which are
		// cleared; an empty value gives no tokens and leaves every box checked.
		StringTokenizer st = new StringTokenizer(fspmc.getSessionManager().getProperty("fsa.reporting.products.unselected"), ",", false);
		String[] selectedProductOIDs = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			selectedProductOIDs[i] = st.nextToken();
			i++;
		}
		productSelector.unset(selectedProductOIDs);
		
		String reportTypeID = fspmc.getSessionManager().getProperty("fsa.reporting.type");
		//search from the end; falls back to the first report type if none matches
		for (i = reportTypeIDs.length; --i >= 0 && !reportTypeIDs[i].equalsIgnoreCase(reportTypeID);) {
			; //do nothing
		}
		if (i < 0) {
			i = 0;
		}
		// This fires the list listener, which swaps in the chosen type's panels and rechecks the
		// recursive box.
		reportTypeList.setSelectedIndex(i);
	}
	
	/**
	 * Called only from dispose; writes what loadProperties and show read back on the next opening.
	 */
	private void saveProperties() {
		fspmc.getSessionManager().setBooleanProperty("fsa.reporting.domain.recursive", recursiveCheckBox.isSelected());

		StringBuilder selectedProductOIDs = new StringBuilder();
		Iterator i = productSelector.getUnselectedProductOIDs().iterator();
		// Joins with commas and no trailing separator. Example: two unchecked products p1 and p2
		// give "p1,p2"; none gives an empty string.
		for (int j = 0; i.hasNext(); j++) {
			if (j != 0) {
				selectedProductOIDs.append(',');
			}
			selectedProductOIDs.append(i.next());
		}
		fspmc.getSessionManager().setProperty("fsa.reporting.products.unselected", selectedProductOIDs.toString());

		String selectedReportTypeID;
		int selectedReportType = reportTypeList.getSelectedIndex();
		if( selectedReportType != -1 ) {
			selectedReportTypeID = reportTypeIDs[selectedReportType];
		} else {
			// With no type selected, null is stored, and loadProperties then falls back to the
			// first type.
			selectedReportTypeID = null;
		}
		fspmc.getSessionManager().setProperty("fsa.reporting.type", selectedReportTypeID);
		
		fspmc.getSessionManager().setIntProperty("fsa.reporting.dialog.width", this.getWidth());
		fspmc.getSessionManager().setIntProperty("fsa.reporting.dialog.height", this.getHeight());
		fspmc.getSessionManager().setIntProperty("fsa.reporting.dialog.x", getLocation().x);
		fspmc.getSessionManager().setIntProperty("fsa.reporting.dialog.y", getLocation().y);
	}

	/**
	 * Resets every report type's config and the renderer defaults, then the recursive choice (only
	 * while the box is enabled) and the product checkboxes. The selected report type and dialog
	 * geometry are left unchanged.
	 */
	private void restoreDefaultProperties() {
		for( int i = reportTypePanels.length; --i >= 0; ) {
			reportTypePanels[i].resetDefaultConfig();
		}
		reportModule.getReportRendererModule().resetDefaultConfigReportRenderers();
		if( recursiveCheckBox.isEnabled() ) {
			// Removing the key and reading it back gives the session manager's default value.
			fspmc.getSessionManager().removeProperty("fsa.reporting.domain.recursive");
			selectedRecursiveCheckBoxStateWhenEnabled = 
				fspmc.getSessionManager().getBooleanProperty("fsa.reporting.domain.recursive");
			recursiveCheckBox.setSelected(selectedRecursiveCheckBoxStateWhenEnabled);
		}

		// Same removal and read-back for the product list: reset() checks every box, then unset
		// clears only the default unselected products.
		fspmc.getSessionManager().removeProperty("fsa.reporting.products.unselected");
		StringTokenizer st = new StringTokenizer(fspmc.getSessionManager().getProperty("fsa.reporting.products.unselected"), ",", false);
		String[] selectedProductOIDs = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			selectedProductOIDs[i] = st.nextToken();
			i++;
		}
		productSelector.reset();
		productSelector.unset(selectedProductOIDs);
	}


	private boolean isRecursively() {
		return recursiveCheckBox.isSelected();
	}

	/**
	 * Returns null rather than an empty array when nothing is selected; updateButtons and
	 * updateRecursiveCheckBoxState rely on that null check. Each node's user object is cast to
	 * Domain.
	 */
	private Domain[] getSelectedDomains() {
		TreePath[] treePath = reportingDomainTree.getSelectionPaths();

		if( treePath != null ) {
			Domain[] selectedDomainComponents = new Domain[treePath.length];
			for( int i = 0; i < treePath.length; i++ ) {
				selectedDomainComponents[i] = (Domain) ((DefaultMutableTreeNode) treePath[i].getLastPathComponent()).getUserObject();
			}
			return selectedDomainComponents;
		}
		return null;
	}

	private void addListeners() {
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doExportReport();
			}
		});
		viewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doViewReport();
			}
		});
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				restoreDefaultProperties();
			}
		});
		// Stop asks for no confirmation, unlike a new view or export while a report is generating.
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reportModule.stopGeneration();
			}
		});
	}
}
