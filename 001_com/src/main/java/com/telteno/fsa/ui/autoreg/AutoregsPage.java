/*
 * Shows pending host autoregistration requests in a sortable table and lets the user import the
 * selected ones as hosts under a chosen parent domain, delete them, refresh the list or select all
 * rows. init builds the model, table, comparator and widgets once; show works out the target
 * parent, loads requests through the autoreg manager with loadingHandler driving a progress bar,
 * restores the column layout from the session and sorts; dispose clears the loaded list and saves
 * the layout. The manager's autoreg list is shared state: the model reads it, the comparator sorts
 * it in place and delete removes from it, so each change is followed by fireTableDataChanged.
 * Selection and model listeners keep the buttons and the statistics label in step with the table.
 */
package com.telteno.fsa.ui.autoreg;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.autoreg.Autoreg;
import com.telteno.fsa.autoreg.AutoregLoaderHandler;
import com.telteno.fsa.autoreg.AutoregManagerPrv;
import com.telteno.fsa.autoreg.ImportHostHandler;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.domain.DomainPropertiesHandler;
import com.telteno.fsa.domain.dialogs.SelectDomainDialog;
import com.telteno.fsa.ui.ActionCommands;
import com.telteno.fsa.ui.GUIManager;
import com.telteno.fsa.ui.ToolbarView;
import com.telteno.shaded.common.awt.BrowseButton;
import com.telteno.shaded.common.awt.EventQueueUtilities;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FMenuItem;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FPopupMenu;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTable;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.awt.SortingDirection;
import com.telteno.shaded.common.awt.table.FTableCellRenderer;
import com.telteno.shaded.common.awt.table.SortingChangeEvent;
import com.telteno.shaded.common.awt.table.SortingChangeListener;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Benchmark;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.IntVector;
import com.telteno.shaded.common.util.Resources;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The dialog must call init before show or getComponent; show may run many times, each time
 * reloading requests.
 */
final class AutoregsPage implements AutoregDialogPage, ActionCommands {
	// Benchmarking
	//
	static final String BENCHMARK_SORTING = "fsa.domain.autoreg.sorting";
	/**
	 * Keys passed to Benchmark.start and finish around a timed section; this class times sorting
	 * and deleting.
	 */
	static final String BENCHMARK_IMPORT = "fsa.domain.autoreg.import";
	final static String BENCHMARK_IMPORT_DELETING =
		"fsa.domain.autoreg.import.deleting";
	final static String BENCHMARK_IMPORT_ADDING =
		"fsa.domain.autoreg.import.adding";
	static final String BENCHMARK_DELETING = "fsa.domain.autoreg.deleting";

	// Debugging
	//
	static final boolean DEBUG = false;
	static final JTrace T = JTrace.CREATE_TRACE();

	// Static variables
	//
	private static final Object[] deleteFailureOptions = {
		Resources.get("ignore"),
		Resources.get("ignoreAll"),
		Resources.get("cancel")
	};

	/**
	 * Set in init; every handler and action reaches the application through it, so none of them
	 * may run before init.
	 */
	private FsaPrivateApi fsa;

	// GUI
	//
	private final FButton importButton = new FButton(Resources.get("import"));
	private final FButton deleteButton = new FButton(Resources.get("delete"));
	private final FButton selectAllButton = new FButton(Resources.get("selectAll"));
	private final FButton browseTargetDomainButton = new BrowseButton();
	private final FButton refreshButton = new FButton(Resources.get("refresh"));

	/**
	 * Holds one menu item per table button; each item is enabled from its button just before the
	 * menu opens.
	 */
	private final FPopupMenu contextMenu = new FPopupMenu();
	private final FMenuItem refreshMenuItem = new FMenuItem(Resources.get("refresh"));
	private final FMenuItem selectAllMenuItem = new FMenuItem(Resources.get("selectAll"));
	private final FMenuItem importMenuItem = new FMenuItem(Resources.get("import"));
	private final FMenuItem deleteMenuItem = new FMenuItem(Resources.get("...", Resources.get("delete")));

	/**
	 * Read-only display of the target parent; only show and browseTargetDomain change its text.
	 */
	private final FTextField targetDomainField = new FTextField();

	/**
	 * Shows the selected and total request counts, starting at zero of zero until
	 * updateStatisticsLabel runs.
	 */
	private final FLabel statisticLabel = new FLabel(
		Resources.get("stats", new Integer(0), new Integer(0)));

	// Table
	//
	private AutoregsTableModel model;
	private FTable table;
	private FScrollPane scrollPane;

	/**
	 * Owner window for the lazily created SelectDomainDialog.
	 */
	private Dialog dialog;
	private DomainPropertiesHandler domainPropertiesHandler;
	/**
	 * Sorts the shared autoreg list; its order and directions are copied from the table before
	 * each sort.
	 */
	private AutoregComparator autoregComparator;

	// Dialogs
	//
	private SelectDomainDialog selectDomainDialog = null;

	private FPanel mainPanel;

	// Properties
	//
	private final FArrayList customPropertyIDs = new FArrayList();

	/**
	 * Target SuperDomain for imports; null means none is chosen, and importHosts then asks the
	 * user for one.
	 */
	private SuperDomain parent = null;

	// Handlers
	//
	private final AutoregLoaderHandlerImpl loadingHandler =
		new AutoregLoaderHandlerImpl();

	/**
	 * Receives the callbacks of AutoregManagerPrv.importHosts; its lead selection is set just
	 * before that call, so endImport can reselect a row.
	 */
	private final ImportHostHandlerImpl importHostHandler =
		new ImportHostHandlerImpl();

	// Handler implementations
	class AutoregLoaderHandlerImpl implements AutoregLoaderHandler {
		/**
		 * Token returned by startProgress and passed to every later progress call, so startLoading
		 * must run before the other progress callbacks.
		 */
		Object progressID = null;
		
		/**
		 * Opens a progress bar with a maximum of 100, which setPackagesCount later replaces with
		 * the real number of packages.
		 */
		public void startLoading() {
			progressID = fsa.getGUIManagerPrv().startProgress(
				Resources.get("parsingRequests"),
				100,
				715827882,
				21,
				true, true);
		}

		/**
		 * Advances the bar one step for each parsed request.
		 */
		public void addAutoreg() {
			fsa.getGUIManagerPrv().incProgress(progressID);
		}

		public void endLoading() {
			fsa.getGUIManagerPrv().finishProgress(progressID);
		}

		/**
		 * Reports a failed enumeration of requests in an error dialog that includes the exception.
		 */
		public void error(Exception ex) {
			fsa.getGUIManagerPrv().showErrorMessage(Resources.get("cannotEnumerateRequests", ex));
		}

		/**
		 * Resets the maximum so that one addAutoreg step per package fills the bar, and switches
		 * to the n-of-m message.
		 */
		public void setPackagesCount(int packagesCount) {
			fsa.getGUIManagerPrv().setProgressMaximum(progressID, packagesCount);
			fsa.getGUIManagerPrv().setProgressMessage(
				progressID, 
				Resources.get("parsingRequests_nOfm"));
		}

		/**
		 * Posts to the autoreg message queue with level 2, whereas autoregWasDeleted uses level 1;
		 * both a localized and a default-language text are supplied.
		 */
		public void cannotDeleteAutoreg(PackageLocation pl, Host autoregHost, Exception ex) {
			fsa.getMessageManager().addMessage(
				"Host_Autoregistration",
				AutoregManagerPrv.AutoregQueueName,
				AutoregManagerPrv.nonLocalizedAutoregQueueName,
				this,
				2,
				Resources.get("cannotDeleteAutoreg", pl.getName(), autoregHost, ex),
				Resources.getDefaultString("cannotDeleteAutoreg", pl.getName(), autoregHost, ex)
			);
		}

		public void autoregWasDeleted(String alreadyAddedMessage, String alreadyAddedMessageNonLoc) {
			fsa.getMessageManager().addMessage(
				"Host_Autoregistration",
				AutoregManagerPrv.AutoregQueueName,
				AutoregManagerPrv.nonLocalizedAutoregQueueName,
				this,
				1,
				Resources.get("autoregAutodeleted", alreadyAddedMessage),
				Resources.getDefaultString("autoregAutodeleted", alreadyAddedMessageNonLoc)
			);
		}
	}

	private final class ImportHostHandlerImpl implements ImportHostHandler {
		private Object progressID;
		private int leadSelection;

		public void startImport() {}

		public void importError(IOException ex) {
			fsa.getGUIManagerPrv().showErrorMessage(Resources.get("cannotAddHosts", ex));
		}

		/**
		 * The bar's maximum is the number of added hosts, because each of their autoregs later
		 * advances it exactly once, whether it is deleted or not.
		 */
		public void startDeletingAutoregs(int addedHostsCount) {
			progressID = fsa.getGUIManagerPrv().startProgress(
				Resources.get("deletingAutoregs"),
				addedHostsCount,
				715827882,
				21
			);
		}

		public void autoregWasDeleted(Autoreg autoreg) {
			fsa.getGUIManagerPrv().incProgress(progressID);
		}

		/**
		 * Advances the progress even on failure, so the bar still reaches its end when some
		 * deletions fail.
		 */
		public void cannotDeleteAutoreg(Autoreg autoreg, Exception ex) {
			fsa.getGUIManagerPrv().incProgress(progressID);

			fsa.getMessageManagerPrv().addMessage(
				"Host_Autoregistration",
				AutoregManagerPrv.AutoregQueueName,
				AutoregManagerPrv.nonLocalizedAutoregQueueName,
				this,
				2,
				Resources.get("cannotDeleteAutoreg", autoreg.getLocation().getName(), autoreg.getHost(), ex),
				Resources.getDefaultString("cannotDeleteAutoreg", autoreg.getLocation().getName(), autoreg.getHost(), ex.getMessage())
			);
		}

		/**
		 * The deleted autoregs are gone from the shared list, so the model is told all of its data
		 * changed.
		 */
		public void endDeletingAutoregs() {
			fsa.getGUIManager().finishProgress(progressID);
			model.fireTableDataChanged();
		}

		/**
		 * Compares imported hosts with selected rows: 2 of 3 gives a partial warning, 0 of 3 a
		 * no-hosts warning, and 3 of 3 reselects the lead row (clamped by setSelectedIndex) and
		 * reports success.
		 */
		public void endImport(int addedHostsCount, int selectedRowsLength) {
			if (addedHostsCount != selectedRowsLength) {
				if (addedHostsCount > 0) {
					fsa.getGUIManager().showWarningMessage(
						Resources.get("notAllHaveBeenImported", new Integer(addedHostsCount), new Integer(selectedRowsLength)));
				} else {
					fsa.getGUIManager().showWarningMessage(Resources.get("noHostsHaveBeenImported"));
				}
			} else {
				setSelectedIndex(leadSelection);
				fsa.getGUIManager().showMessage(Resources.get("hostsImportedSuccessfully", new Integer(addedHostsCount)));
			}
		}

		void cannotDeleteAutoreg(PackageLocation pl, Host autoregHost, Exception ex) {
			fsa.getMessageManager().addMessage(
				"Host_Autoregistration",
				AutoregManagerPrv.AutoregQueueName,
				AutoregManagerPrv.nonLocalizedAutoregQueueName,
				this,
				2,
				Resources.get("cannotDeleteAutoreg", pl.getName(), autoregHost, ex),
				Resources.getDefaultString("cannotDeleteAutoreg", pl.getName(), autoregHost, ex)
			);
		}

		void autoregWasDeleted(String alreadyAddedMessage, String alreadyAddedMessageNonLoc) {
			fsa.getMessageManager().addMessage(
				"Host_Autoregistration",
				AutoregManagerPrv.AutoregQueueName,
				AutoregManagerPrv.nonLocalizedAutoregQueueName,
				this,
				1,
				Resources.get("autoregAutodeleted", alreadyAddedMessage),
				Resources.getDefaultString("autoregAutodeleted", alreadyAddedMessageNonLoc)
			);
		}

		public void setLeadSelection(int leadSelectionIndex) {
			this.leadSelection = leadSelectionIndex;
		}
	}

	AutoregsPage() {
		// deliberately do nothing.
		//
	}

	// Interface AutoregDialogPage's implementation
	//
	public void init(FsaPrivateApi fsa, Dialog dialog) {
		this.fsa = fsa;
		this.dialog = dialog;

		// The combined property handler supplies one possible table column for each domain
		// property.
		domainPropertiesHandler =
			fsa.getDomainManagerPrv().getCombinedDomainPropertiesHandler();

		// The model must exist before the table and the comparator, since both are built on it,
		// and createUI needs the table.
		model = new AutoregsTableModel();
		table = new FTable(model);
		autoregComparator = new AutoregComparator(model);

		createUI();
	}

	public String getTitle() {
		return Resources.get("title");
	}

	public void show() {
		// A host as current domain yields its parent, a super domain is used itself, and no
		// current domain leaves the target empty.
		Domain currentDomain = fsa.getDomainManagerPrv().getCurrentDomain();

		if (currentDomain == null) {
			parent = null;
		} else if (currentDomain.isHost()) {
			parent = currentDomain.getParent();
		} else {
			parent = (SuperDomain) currentDomain;
		}

		targetDomainField.setText((parent != null) ? parent.toString() : null);

		// Loading comes first because restoreTableState hands the freshly loaded list to the
		// model, and sorting comes after the restore because the comparator takes the restored
		// sort state.
		fsa.getAutoregManagerPrv().loadAutoregs(customPropertyIDs, loadingHandler);

		// load sorting order
		restoreTableState();

		resortAutoregs();
		unhighlightButton();

		table.requestFocus();
	}

	public boolean canClose() {
		return true;
	}

	/**
	 * Clears the shared list and saves the column layout under the same session key that
	 * restoreTableState reads.
	 */
	public void dispose() {
		parent = null;
		fsa.getAutoregManagerPrv().clearAutoregs();
		saveTableState();
	}

	// GUI-related methods
	//

	private void createUI() {
		// initTable must run before createMainPanel, which wraps the table in scrollPane; the
		// context menu attaches to that scroll pane's viewport, and listeners are bound last, once
		// every widget exists.
		initTable();
		createMainPanel();
		createContextMenu();
		createEventBindings();
	}

	public JComponent getComponent() {
		return mainPanel;
	}

	private void createMainPanel() {
		// A small preferred size; the grid weights let the table grow with the dialog.
		scrollPane = new FScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(250, 70));

		mainPanel = new FPanel();
		mainPanel.setLayout(new FGridBagLayout());

		// Grid layout: row 0 holds the help text, row 1 the table, row 2 the statistics on the
		// left and the table buttons on the right, and row 4 the target domain controls.
		Container targetDomainPanel = createTargetDomainPanel();
		Container tableButtonPanel = createTableButtonPanel();

		// Help label
		mainPanel.add(
			new MultiLineLabel(Resources.get("help")),
			FGridBagLayout.getSharedConstraints(
				0, 0, // gridx, gridy
				2, 1, // gridw, gridh
				1.0, 0, // wx, wy
				GridBagConstraints.CENTER, // anchor
				GridBagConstraints.HORIZONTAL, // fill
				7, 7, 0, 7, // topInset, leftInset, bottomInset, rightInset
				0, 0 // ipadx, ipady
			));

		// Scrollpane
		mainPanel.add(
			scrollPane,
			FGridBagLayout.getSharedConstraints(
				0, 1, // gridx, gridy
				3, 1, // gridw, gridh
				1.0, 1.0, // wx, wy
				GridBagConstraints.CENTER, // anchor
				GridBagConstraints.BOTH, // fill
				7, 7, 7, 7, // topInset, leftInset, bottomInset, rightInset
				0, 0 // ipadx, ipady
			));

		// Statistic
		mainPanel.add(
			statisticLabel,
			FGridBagLayout.getSharedConstraints(
				0, 2, // gridx, gridy
				1, 1, // gridw, gridh
				1.0, 0, // wx, wy
				GridBagConstraints.WEST, // anchor
				GridBagConstraints.NONE, // fill
				0, 7, 7, 0, // topInset, leftInset, bottomInset, rightInset
				0, 0 // ipadx, ipady
			));

		// Table button panel
		mainPanel.add(
			tableButtonPanel,
			FGridBagLayout.getSharedConstraints(
				1, 2, // gridx, gridy
				1, 1, // gridw, gridh
				2.0, 0, // wx, wy
				GridBagConstraints.EAST, // anchor
				GridBagConstraints.NONE, // fill
				0, 3, 7, 7, // topInset, leftInset, bottomInset, rightInset
				0, 0 // ipadx, ipady
			));

		// Target domain panel
		mainPanel.add(
			targetDomainPanel,
			FGridBagLayout.getSharedConstraints(
				0, 4, // gridx, gridy
				3, 1, // gridw, gridh
				1.0, 0, // wx, wy
				GridBagConstraints.WEST, // anchor
				GridBagConstraints.NONE, // fill
				0, 7, 7, 7, // topInset, leftInset, bottomInset, rightInset
				0, 0 // ipadx, ipady
			));
	}

	private Container createTargetDomainPanel() {
		Container targetDomainPanel = new FPanel(new FGridBagLayout());

		// Label
		JLabel targetDomainLabel = new FLabel(Resources.get("importTo"));
		// The label's mnemonic moves focus to the browse button, because the text field beside it
		// cannot be edited.
		targetDomainLabel.setDisplayedMnemonic(Resources.getMnemonic("importToMnemonic"));
		targetDomainLabel.setLabelFor(browseTargetDomainButton);

		// Text field
		targetDomainField.setEditable(false);

		targetDomainPanel.add(
			targetDomainLabel,
			FGridBagLayout.getSharedConstraints(
				0, 0, // gridx, gridy
				1, 1, // gridw, gridh
				0, 0, // wx, wy
				GridBagConstraints.CENTER, // anchor
				GridBagConstraints.NONE, // fill
				0, 0, 0, 7, // topInset, leftInset, bottomInset, rightInset
				0, 0 // ipadx, ipady
			));

		// With fill NONE, an ipadx of 100 widens the field by 100 pixels beyond its preferred
		// width.
		targetDomainPanel.add(
			targetDomainField,
			FGridBagLayout.getSharedConstraints(
				1, 0, // gridx, gridy
				1, 1, // gridw, gridh
				1.0, 0, // wx, wy
				GridBagConstraints.CENTER, // anchor
				GridBagConstraints.NONE, // fill
				0, 0, 0, 7, // topInset, leftInset, bottomInset, rightInset
				100, 0 // ipadx, ipady
			));

		// Browse button
		targetDomainPanel.add(
			browseTargetDomainButton,
			FGridBagLayout.getSharedConstraints(
				2, 0, // gridx, gridy
				1, 1, // gridw, gridh
				0, 0, // wx, wy
				GridBagConstraints.CENTER, // anchor
				GridBagConstraints.NONE, // fill
				0, 0, 0, 0, // topInset, leftInset, bottomInset, rightInset
				0, 0 // ipadx, ipady
			));

		// Import button
		targetDomainPanel.add(
			importButton,
			FGridBagLayout.getSharedConstraints(
				3, 0, // gridx, gridy
				1, 1, // gridw, gridh
				0, 0, // wx, wy
				GridBagConstraints.CENTER, // anchor
				GridBagConstraints.NONE, // fill
				0, 7, 0, 0, // topInset, leftInset, bottomInset, rightInset
				0, 0 // ipadx, ipady
			));
		importButton.setMnemonic(Resources.getMnemonic("importMnemonic"));

		return targetDomainPanel;
	}

	private Container createTableButtonPanel() {
		Container tableButtonPanel = new FPanel(new FGridBagLayout());

		tableButtonPanel.add(
			refreshButton,
			FGridBagLayout.getSharedConstraints(
				0, 0, // gridx, gridy
				1, 1, // gridw, gridh
				1.0, 0, // wx, wy
				GridBagConstraints.CENTER, // anchor
				GridBagConstraints.NONE, // fill
				0, 0, 0, 7, // topInset, leftInset, bottomInset, rightInset
				0, 0 // ipadx, ipady
			));

		tableButtonPanel.add(
			deleteButton,
			FGridBagLayout.getSharedConstraints(
				1, 0, // gridx, gridy
				1, 1, // gridw, gridh
				1.0, 0, // wx, wy
				GridBagConstraints.CENTER, // anchor
				GridBagConstraints.NONE, // fill
				0, 0, 0, 7, // topInset, leftInset, bottomInset, rightInset
				0, 0 // ipadx, ipady
			));

		tableButtonPanel.add(
			selectAllButton,
			FGridBagLayout.getSharedConstraints(
				2, 0, // gridx, gridy
				1, 1, // gridw, gridh
				1.0, 0, // wx, wy
				GridBagConstraints.CENTER, // anchor
				GridBagConstraints.NONE, // fill
				0, 0, 0, 0, // topInset, leftInset, bottomInset, rightInset
				0, 0 // ipadx, ipady
			));

		// Mnemonics
		refreshButton.setMnemonic(Resources.getMnemonic("refreshMnemonic"));
		deleteButton.setMnemonic(Resources.getMnemonic("deleteMnemonic"));
		selectAllButton.setMnemonic(Resources.getMnemonic("selectAllMnemonic"));

		return tableButtonPanel;
	}

	private void createContextMenu() {
		// Accelerators only show Ctrl+A, F5 and Delete in the menu; the Delete key on the table is
		// also handled directly by a key listener in createEventBindings.
		selectAllMenuItem.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK));
		refreshMenuItem.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
		deleteMenuItem.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));

		contextMenu.add(importMenuItem);
		contextMenu.add(selectAllMenuItem);
		contextMenu.addSeparator();
		contextMenu.add(refreshMenuItem);
		contextMenu.addSeparator();
		contextMenu.add(deleteMenuItem);

		MouseListener contextMenuListener =
			new MouseAdapter() {
				// The popup trigger is checked on both press and release because AWT reports it on
				// different events on different platforms.
				public final void mousePressed(MouseEvent e) {
					if (e.isPopupTrigger()) {
						showContextMenu(
							e.getComponent(),
							e.getX(),
							e.getY());
					}
				}

				public final void mouseReleased(MouseEvent e) {
					if (e.isPopupTrigger()) {
						showContextMenu(
							e.getComponent(),
							e.getX(),
							e.getY());
					}
				}

				// Enables the menu items like their buttons before showing the menu
				private final void showContextMenu(
					Component source, int x, int y) {
					refreshMenuItem.setEnabled(refreshButton.isEnabled());
					selectAllMenuItem.setEnabled(selectAllButton.isEnabled());
					importMenuItem.setEnabled(importButton.isEnabled());
					deleteMenuItem.setEnabled(deleteButton.isEnabled());
					// Packing first sizes the menu to its items after their enabled state has
					// changed.
					contextMenu.pack();
					contextMenu.show(source, x, y);
				}
			};
		// Attached to both the viewport and the table, so right-clicking the empty area below the
		// rows also opens the menu.
		scrollPane.getViewport().addMouseListener(contextMenuListener);
		table.addMouseListener(contextMenuListener);
	}

	private void createEventBindings() {
		// "Selection" 
		table.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					// Goes straight to delete(), which asks the user to confirm before anything is
					// removed.
					if (e.getKeyCode() == KeyEvent.VK_DELETE) {
						delete();
					}
				}
			});
		// Each selection change refreshes the counts and the enabled state of the buttons.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateStatisticsLabel();
					updateButtons();
				}
			});

		// Sorting
		table.addSortingChangeListener(new SortingChangeListener() {
				public void sortingChanged(SortingChangeEvent event) {
					// A click on a header changes the table's sort state; the list itself is then
					// reordered to match.
					resortAutoregs();
				}
			});

		// Table model changes
		model.addTableModelListener(new TableModelListener() {
				public void tableChanged(TableModelEvent e) {
					// Deferred with invokeLater so the label and buttons read the table after the
					// current change event has finished dispatching.
					EventQueueUtilities.invokeLater(new Runnable() {
							public void run() {
								updateStatisticsLabel();
								updateButtons();
							}
						});
				}
			});

		ActionListener refreshActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					refresh();
				}
			};
		refreshButton.addActionListener(refreshActionListener);
		refreshMenuItem.addActionListener(refreshActionListener);

		ActionListener deleteActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					delete();
				}
			};
		deleteButton.addActionListener(deleteActionListener);
		deleteMenuItem.addActionListener(deleteActionListener);

		ActionListener selectAllActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					table.selectAll();
				}
			};
		selectAllButton.addActionListener(selectAllActionListener);
		selectAllMenuItem.addActionListener(selectAllActionListener);

		ActionListener importButtonActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importHosts();
			}
		};
		importButton.addActionListener(importButtonActionListener);
		importMenuItem.addActionListener(importButtonActionListener);

		browseTargetDomainButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					browseTargetDomain();
				}
			});
	}

	// Table-related methods
	//
	final void resortAutoregs() {
		// Sorts the manager's list in place with the table's current order and directions, then
		// redraws and always selects the first row; the status bar shows a sorting message
		// meanwhile.
		Benchmark.start(BENCHMARK_SORTING);

		GUIManager guiManager = fsa.getGUIManagerPrv();

		guiManager.showStatus(Resources.get("sorting"));

		autoregComparator.sortingOrder = table.getSortingOrder();
		autoregComparator.sortingDirections = table.getSortingDirections();
		fsa.getAutoregManagerPrv().getAutoregs().sort(autoregComparator);

		model.fireTableDataChanged();
		setSelectedIndex(0);
		guiManager.showStatus(null);

		Benchmark.finish(BENCHMARK_SORTING);
	}

	final void refresh() {
		// The list is emptied and the viewport painted at once, so the user sees an empty table
		// before the reload starts.
		fsa.getAutoregManagerPrv().getAutoregs().clear();

		// Force UI update
		model.fireTableDataChanged();
		final JViewport viewport = scrollPane.getViewport();

		// paintImmediately paints synchronously, because the event thread is about to be busy with
		// the deferred reload.
		viewport.paintImmediately(0, 0, viewport.getWidth(), viewport.getHeight());
		// Reload the autoregs later on the event queue
		EventQueueUtilities.invokeLater(new Runnable() {
			public void run() {
				restoreTableState();

				fsa.getAutoregManagerPrv().loadAutoregs(customPropertyIDs, loadingHandler);

				restoreTableState();
				resortAutoregs();
				unhighlightButton();
			}
		});
	}

	private void unhighlightButton() {
		// Puts back the standard icon on the toolbar's import-autoregs button, replacing whatever
		// icon it showed.
		AbstractButton button =
			fsa.getGUIManagerPrv().getToolbarButton("Edit.ImportAutoregs");

		button.setIcon(Resources.createIcon(ToolbarView.class, "import-autoregs.gif"));
	}

	final void restoreTableState() {
		// Load ignored domain properties from session
		Set ignoredDomainProps = loadIgnoredDomainProps();

		// Columns run as: displayName, each domain property not ignored, time, filename, then one
		// per custom property.
		int propCount = domainPropertiesHandler.getPropertiesCount();
		List columnIDs = new FArrayList(propCount + 2);
		List defSortingDirections = new FArrayList(propCount + 2);
		// Maps a table column to its domain property index, or to -1 for columns that are not
		// domain properties. With three properties and the second ignored, the columns are
		// displayName, p0, p2, time and filename, and the mapping is [-1, 0, 2, -1, -1].
		IntVector columnIndexToDomainPropIndex =
			new IntVector(propCount + 2);

		// Display name
		columnIDs.add("displayName");
		defSortingDirections.add(SortingDirection.ASCENDING);
		columnIndexToDomainPropIndex.add(-1);

		// Properties
		for (int i = 0; i < propCount; ++i) {
			String propID = domainPropertiesHandler.getPropertyID(i);
			if (!ignoredDomainProps.contains(propID)) {
				columnIDs.add(propID);
				defSortingDirections.add(SortingDirection.ASCENDING);
				columnIndexToDomainPropIndex.add(i);
			}
		}

		// Time
		columnIDs.add("time");
		// Time is the only column that defaults to descending, so later requests come first.
		defSortingDirections.add(SortingDirection.DESCENDING);
		columnIndexToDomainPropIndex.add(-1);

		// Filename
		columnIDs.add("filename");
		defSortingDirections.add(SortingDirection.ASCENDING);
		columnIndexToDomainPropIndex.add(-1);
        
        // Custom property columns get IDs and sort directions but no mapping entries; the model
        // receives customPropertyIDs separately.
        int customPropertyCount = customPropertyIDs.size();
        for (int i = 0; i < customPropertyCount; i++) {
            String customPropertyID = customPropertyIDs.get(i).toString();
            columnIDs.add(customPropertyID);
            defSortingDirections.add(SortingDirection.ASCENDING);
        }	

		// The column IDs and default directions are stored in the session before restoreUIState,
		// so the saved layout is matched against the current column set.
		FTable.putDynamicColumnIDs(
			fsa.getSessionManager(),
			"fsa.ui.domain.autoreg",
			columnIDs
		);

		FTable.putDynamicDefaultSortingDirections(
			fsa.getSessionManager(),
			"fsa.ui.domain.autoreg",
			defSortingDirections
		);

		model.init(
			domainPropertiesHandler,
			columnIndexToDomainPropIndex.toIntArray(),
			fsa.getAutoregManagerPrv().getAutoregs(),
			customPropertyIDs
		);

		// Restoring may change the sort state, so the comparator copies it afterwards.
		table.restoreUIState(fsa.getSessionManager(), "fsa.ui.domain.autoreg");
		autoregComparator.sortingOrder = table.getSortingOrder();
		autoregComparator.sortingDirections = table.getSortingDirections();
	}

	private Set loadIgnoredDomainProps() {
		String ignoredDomainPropsStr =
			fsa.getSessionManager().getProperty("fsa.ui.domain.autoreg.ignored");

		// The session value is split on commas and spaces, so "a, b" gives {a, b}, and empty
		// tokens are skipped.
		StringTokenizer tokenizer = new StringTokenizer(ignoredDomainPropsStr, ", ");
		HashSet ignoredDomainProps = new HashSet(4);
		while (tokenizer.hasMoreTokens()) {
			String propName = tokenizer.nextToken();
			ignoredDomainProps.add(propName);
		}

		return ignoredDomainProps;
	}

	final void saveTableState() {
		table.saveUIState(fsa.getSessionManager(), "fsa.ui.domain.autoreg");
	}

	/**
	 * Clamps the index into the table's range: with 5 rows, 7 becomes 4 and -1 becomes 0. An empty
	 * table only has its selection cleared.
	 */
	private void setSelectedIndex(int newSelectionIndex) {
		final int size = model.getRowCount();

		if (newSelectionIndex < 0) {
			newSelectionIndex = 0;
		} else if (newSelectionIndex >= size) {
			newSelectionIndex = size - 1;
		}

		table.clearSelection();

		if (size > 0) {
			table.setRowSelectionInterval(newSelectionIndex, newSelectionIndex);
		}
	}

	// Button-related methods
	//
	final void updateButtons() {
		boolean errorsSelected;
		boolean selectionExists;

		// Delete needs any selection, import needs a selection with no request in error, and
		// select-all needs at least one request.
		int[] selectedIndices = table.getSelectedRows();

		selectionExists = (selectedIndices != null && selectedIndices.length >= 1);
		errorsSelected = false;

		for (int i = selectedIndices.length; --i >= 0;) {
			// Row indices are used directly as list indices, which holds because sorting reorders
			// the list itself rather than a view of it.
			Autoreg autoreg =
				(Autoreg) fsa.getAutoregManagerPrv().getAutoregs().get(selectedIndices[i]);
			if (autoreg.getError() != null) {
				errorsSelected = true;
				break;
			}
		}

		deleteButton.setEnabled(selectionExists);
		importButton.setEnabled(selectionExists && !errorsSelected);
		selectAllButton.setEnabled((fsa.getAutoregManagerPrv().getAutoregs().size() > 0));
	}

	// Statistics-related methods
	//
	final void updateStatisticsLabel() {
		Integer totalHostCount = new Integer(fsa.getAutoregManagerPrv().getAutoregs().size());
		Integer selectedHostCount = new Integer(table.getSelectedRowCount());

		statisticLabel.setText(Resources.get("stats", selectedHostCount, totalHostCount));
	}

	// Import-related methods
	//
	final void importHosts() {
		GUIManager guiManager = fsa.getGUIManagerPrv();

	    // With no target, the user is warned and shown the domain browser, and the import stops if
	    // none is picked there.
	    if (parent == null) {
			guiManager.showWarningMessage(Resources.get("specifyParent"));
			browseTargetDomain();
			if (parent == null) {
				return;
			}
		}

		// The lead row is stored so that endImport can reselect near it after a complete import.
		importHostHandler.setLeadSelection(table.getSelectionModel().getLeadSelectionIndex());
		fsa.getAutoregManagerPrv().importHosts(
			importHostHandler,
			table.getSelectedRows(),
			parent
		);
	}

	// Deletion-related methods
	//
	final void delete() {
		GUIManager guiManager = fsa.getGUIManagerPrv();
		int[] selectedRows = table.getSelectedRows();
		int selectedRowsLength = selectedRows.length;

		// Nothing is deleted unless the user confirms the number of selected requests.
		if (!guiManager.userConfirmed(
			Resources.get("deleteAutoRegs?", new Integer(selectedRowsLength)))) {
			return;
		}

		Benchmark.start(BENCHMARK_DELETING);

		// Saved so the selection can return near the deleted rows, clamped to the shorter list.
		int leadSelection = table.getSelectionModel().getLeadSelectionIndex();
		Object progressID = guiManager.startProgress(
			Resources.get("deletingAutoregs"),
			selectedRowsLength,
			715827882,
			21);

		boolean ignoreAll = false;
		loop:
		for (int i = selectedRowsLength; --i >= 0;) {
			Autoreg autoreg =
				(Autoreg) fsa.getAutoregManagerPrv().getAutoregs().get(selectedRows[i]);

			try {
				// The package file is deleted first; the list entry is removed only if that
				// succeeds, so failed requests stay visible.
				autoreg.getLocation().delete();
				fsa.getAutoregManagerPrv().getAutoregs().remove(autoreg);
			} catch (IOException ex) {
				// After ignore all, later failures are skipped without asking.
				if (!ignoreAll) {
					String message;
					// A request without a host gets the message for an invalid request.
					if (autoreg.getHost() != null) {
						message = Resources.get("cannotDeleteAutoreg",
												autoreg.getLocation().getName(),
												autoreg.getHost().toString(),
												ex);
					} else {
						message = Resources.get("cannotDeleteInvalidAutoreg",
												autoreg.getLocation().getName(),
												ex);
					}

					int answer = fsa.getGUIManagerPrv().showOptionDialog(message,
																		 0,
																		 0,
																		 null,
																		 deleteFailureOptions,
																		 deleteFailureOptions[0]);

					// Answers index deleteFailureOptions: 0 ignore, 1 ignore all, 2 cancel. Any
					// other answer falls to default and counts as ignore.
					switch (answer) {
					case 0:
						// ignore (default)
						//
					default:
						break;

					case 1:
						// ignore all
						//
						ignoreAll = true;
						break;

					case 2:
						// Cancel operation
						//
						guiManager.cancelProgress(progressID);
						// Cancelling leaves the loop; requests already deleted stay deleted, and
						// the table refresh below still runs.
						break loop;
					}
				}
			}

			// Each visited row advances the progress, whether it was deleted or skipped.
			guiManager.incProgress(progressID);
		}

		// The model is refreshed, the selection clamped, count listeners given the new size, and
		// the progress finished, even after a cancel.
		model.fireTableDataChanged();
		setSelectedIndex(leadSelection);
		fsa.getAutoregManagerPrv().fireAutoregCountChanged(fsa.getAutoregManagerPrv().getAutoregs().size());
		guiManager.finishProgress(progressID);

		Benchmark.finish(BENCHMARK_DELETING);
	}

	// Autoreg-related dialogs handlers
	//

	final void browseTargetDomain() {
		// The dialog is built once and reused for later browses.
		if (selectDomainDialog == null) {
			selectDomainDialog =
				new SelectDomainDialog(dialog, fsa.getSessionManagerPrv(),
										fsa.getDomainManagerPrv().getDomainTreeCellRenderer());
		}
		// The tree starts at the root with the current target preselected.
		selectDomainDialog.init(fsa.getDomainManagerPrv().getRootDomain(), parent, false);

		selectDomainDialog.show();

		// The selection is read right after show returns; no selection keeps the previous target.
		SuperDomain newParent = (SuperDomain) selectDomainDialog.getSelectedDomain();
		if (newParent != null) {
			parent = newParent;
			targetDomainField.setText(newParent.toString());
		}
	}

	private void initTable() {
		// Columns are not rebuilt automatically from the model.
		table.setAutoCreateColumnsFromModel(false);
		table.setModel(model);
		// Auto-resize is off, so wide tables scroll sideways instead of squeezing their columns.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getTableHeader().setReorderingAllowed(true);
		table.setSortingEnabled(true);

		// The row height covers the tallest domain or host icon and a sample text cell: icons of
		// 16, text of 15 and a margin of 1 give 16 + 1 + 2 = 19.
		int maxRowHeight =
			Math.max(
				Math.max(
					SuperDomain.getMaxIconHeight(),
					Host.getMaxIconHeight()),
				FTableCellRenderer.getSharedInstance()
				.getTableCellRendererComponent(
					table,
					"text",
					false,
					false,
					0,
					0)
				.getPreferredSize()
				.height);
		table.setRowHeight(maxRowHeight + table.getRowMargin() + 2);
	}
}
