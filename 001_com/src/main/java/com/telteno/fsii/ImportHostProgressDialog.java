/*
 * Runs a modal progress dialog for a background install over a list of selected hosts. It shows a
 * status line, elapsed time, counts of total, processed and failed hosts, and a progress bar, and
 * lists per-host messages in a table that can be exported to a text file. The caller constructs
 * it, calls init with the host list and the worker thread, then reports progress through
 * addProgress, addProcessed, addFailed, addMessages and setState, and ends the run with
 * finishInstallation. The host counts are kept only as label text and are parsed back when read.
 * After the run, the user can choose a target domain to import the hosts into. The dialog size is
 * stored in session properties when it is disposed and restored when it is built.
 */
package com.telteno.fsii;

import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FDialog;
import com.telteno.shaded.common.awt.FFileDialog;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FSeparator;
import com.telteno.shaded.common.awt.FTable;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.awt.FToolTip;
import com.telteno.shaded.common.awt.FToolTipManager;
import com.telteno.shaded.common.util.Resources;

import java.awt.FileDialog;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class ImportHostProgressDialog extends FDialog implements com.telteno.shaded.common.jtrace.Debug {

	static final com.telteno.shaded.common.jtrace.JTrace T = com.telteno.shaded.common.jtrace.JTrace.CREATE_TRACE();
	/**
	 * Session property keys for the dialog size. The constructor reads them and dispose writes
	 * them, so the size carries over from one use to the next.
	 */
	static final String dialogWidthPropertyName = "fsii.ImportHostProgressDialog.width";
	static final String dialogHeightPropertyName = "fsii.ImportHostProgressDialog.height";

	/**
	 * Set by finishInstallation, or by a confirmed cancel that interrupted a live worker. While it
	 * is false, cancelling or closing the window asks for confirmation first.
	 */
	private boolean isInsOperationFinished = false;
	private boolean isSuccessfullyFinished = false;

	static final String FSMA = "FSMA";

	private com.telteno.fsa.FsaPrivateApi fsa = null;

	private java.util.List			selectedHosts = null;

	private Thread				installFSMAprocess = null;
	/**
	 * Grows in step with the rows added to progressTableModel. Its last index is the row reported
	 * as inserted, and hasMessage searches it.
	 */
	private java.util.Vector    messagesVector = new java.util.Vector();

	private ProgressTableModel  progressTableModel = new ProgressTableModel();
 	/**
 	 * Where imported hosts go. It is seeded by init from the current domain and replaced only by a
 	 * non-null choice in browseTargetDomain.
 	 */
 	private	NortaZo.TelteNo.Administrator.domain.SuperDomain  targetDomain = null;
 	
 	/**
 	 * addMessages overwrites this flag each time, so it reflects only whether the most recent
 	 * message had error type 3.
 	 */
 	boolean isWin9xHostOperationStarted = false;

	private	JTable					table     = null;
	private	JScrollPane				scrollPane  = null;

	private	JLabel					statusLabel = new com.telteno.shaded.common.awt.FLabel();
	private	JLabel					totalLabel = new com.telteno.shaded.common.awt.FLabel();
	/**
	 * These labels double as the counters. getProcessedHosts, getFailedHosts and the add methods
	 * parse and rewrite their text, so it must stay a plain integer.
	 */
	private	JLabel					processedLabel = new com.telteno.shaded.common.awt.FLabel("0");
	private	JLabel					failedLabel = new com.telteno.shaded.common.awt.FLabel("0");
	private	JLabel					timeLabel = new com.telteno.shaded.common.awt.FLabel("00:00:00");

	private	JProgressBar			progressBar = new com.telteno.shaded.common.awt.FProgressBar();

	private FButton              cancelButton = new FButton(Resources.get("cancel"));
	
	private	JCheckBox					 importCheckbox = new com.telteno.shaded.common.awt.FCheckBox(Resources.get("importCheckboxLabel"));
	private	JTextField			targetDomainTextField = new com.telteno.shaded.common.awt.FTextField();
	private	FButton			browseDomainButton = new com.telteno.shaded.common.awt.BrowseButton();
	final FButton saveToFileButton = new FButton(Resources.get("saveToFileButton"));

	com.telteno.fsa.domain.dialogs.SelectDomainDialog selectDomainDialog = null;

	private ErrorMessageRenderer emr = null;

	ImportHostProgressDialog(com.telteno.fsa.FsaPrivateApi fsa) {
		super(fsa.getGUIManagerPrv().getMainFrame(), Resources.get("ImportHostProgressDialogTitle"), true, false);
		this.importCheckbox.setMnemonic(Resources.getMnemonic("importCheckboxMnemonic"));
		this.saveToFileButton.setMnemonic(Resources.getMnemonic("saveToFileButtonMnemonic"));
		this.saveToFileButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				saveToFile();
			}
		});
		this.fsa = fsa;
		initGUI();
		setResizable(true);
		// Export stays disabled until the first message arrives or the run finishes.
		this.saveToFileButton.setEnabled(false);

		getRootPane().setDefaultButton(cancelButton);
		addListeners();

		// Applies the size saved by dispose; validate then lays out the content at that size.
		this.setSize(fsa.getSessionManagerPrv().getIntProperty(dialogWidthPropertyName), fsa.getSessionManagerPrv().getIntProperty(dialogHeightPropertyName));
		this.validate();
		// The table registers itself with FToolTipManager in its constructor. Removing it from
		// Swing's shared manager leaves its tooltips to that one manager.
		ToolTipManager.sharedInstance().unregisterComponent(this.table);
	}

	final void initGUI() {
		// Two minimum digits make the timer show, for example, 5 seconds as "05".
		nf.setMinimumIntegerDigits(2);
		this.table = new FixToolTipLocationTable();
		this.table.setModel(this.progressTableModel);
		this.scrollPane = new FScrollPane(this.table);
		// Auto-resize is off so the widths computed by tableColumnAutoResize are kept, and the
		// scroll pane scrolls sideways instead of squeezing columns.
		this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		this.table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Must run after setModel, because it reads the column count and names from the table's
		// model.
		tableColumnAutoResize();
		// Container Pane
		java.awt.Container pane = this.getContentPane();
		pane.setLayout(new FGridBagLayout());

		JPanel actionPanel = new FPanel(new FGridBagLayout());
		actionPanel.setBorder(new FTitledBorder(Resources.get("statusPanelTitle"),"Stylish"));
		actionPanel.add(new FLabel(Resources.get("statusLabel")),
			FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 10, 0, 5, 0, 0));
		actionPanel.add(this.statusLabel,
			FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 5, 0, 5, 0, 0));
		actionPanel.add(new FLabel(Resources.get("timeLabel")),
			FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 3, 10, 0, 5, 0, 0));
		actionPanel.add(this.timeLabel,
			FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 3, 5, 0, 5, 0, 0));
		actionPanel.add(new FLabel(Resources.get("totalLabel")),
			FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 5, 0, 5, 0, 0));
		actionPanel.add(this.totalLabel,
			FGridBagLayout.getSharedConstraints(3, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 5, 0, 5, 0, 0));
		actionPanel.add(new FLabel(Resources.get("processedLabel")),
			FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 3, 5, 0, 5, 0, 0));
		actionPanel.add(this.processedLabel,
			FGridBagLayout.getSharedConstraints(3, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 3, 5, 0, 5, 0, 0));
		actionPanel.add(new FLabel(Resources.get("failedLabel")),
			FGridBagLayout.getSharedConstraints(2, 2, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, 3, 5, 0, 5, 0, 0));
		actionPanel.add(this.failedLabel,
			FGridBagLayout.getSharedConstraints(3, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 3, 5, 0, 5, 0, 0));
		actionPanel.add(this.progressBar,
			FGridBagLayout.getSharedConstraints(0, 3, 4, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 5, 5, 5, 5, 0, 0));

		JPanel packagesPanel = new FPanel(new FGridBagLayout());
		packagesPanel.setBorder(new FTitledBorder(Resources.get("packetPanelTitle"),"Stylish"));
		packagesPanel.add(this.scrollPane,
			FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 0, 5, 0, 5, 0, 0));
		packagesPanel.add(this.saveToFileButton,
			FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 5, 5, 0, 5, 0, 0));

		JPanel importPanel = new FPanel(new FGridBagLayout());
		JPanel importTitlePanel = new FPanel(new FGridBagLayout());
		importTitlePanel.setBorder(new FTitledBorder(Resources.get("ImportTitle"),"Stylish"));
		importPanel.add(this.importCheckbox,
		FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 10, 0, 5, 0, 0));
		importPanel.add(this.targetDomainTextField,
		FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 5, 200, 0));
		importPanel.add(this.browseDomainButton,
		FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 5, 0, 0));

		pane.add(actionPanel,
			FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, 5, 0, 0, 0, 0, 0));
		pane.add(packagesPanel,
			FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, 0, 0, 0, 0, 0, 0));
		pane.add(importTitlePanel,
			FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 5, 0, 0, 0, 0, 0));
		pane.add(importPanel,
			FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0, 0, 0));
		pane.add(new FSeparator(),
			FGridBagLayout.getSharedConstraints(0, 4, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, 5, 0, 0, 0, 0, 0));
		pane.add(this.cancelButton,
			FGridBagLayout.getSharedConstraints(0, 5, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, 5, 5, 5, 5, 0, 0));

		// Read-only, so browseTargetDomain is the only way to change the displayed target.
		this.targetDomainTextField.setEditable(false);
	}

	/**
	 * Resets every counter, label and flag for a new run, so one dialog can be reused. The target
	 * domain starts as the current domain, or as its parent when the current domain is a host, or
	 * as null when nothing is current. The progress bar maximum is set to the host count, so each
	 * addProgress call stands for one host.
	 */
	final void init(java.util.List selectedHosts, Thread installFSMAprocess) {
		NortaZo.TelteNo.Administrator.domain.Domain currentDomain = this.fsa.getDomainManagerPrv().getCurrentDomain();
		// In case we are selecting host target domain will be parent, otherwise it will be the current domain
		if(currentDomain == null) {
			this.targetDomain = null;
		} else if(currentDomain.isHost()) {
			this.targetDomain = currentDomain.getParent();
		} else {
			this.targetDomain = (NortaZo.TelteNo.Administrator.domain.SuperDomain) currentDomain;
		}
		this.isInsOperationFinished = this.isSuccessfullyFinished = false;
		this.selectedHosts = selectedHosts;
	  this.cancelButton.setText(Resources.get("cancel"));
		// Import controls stay disabled during the run; finishInstallation enables them again.
		this.importCheckbox.setEnabled(false);
		this.browseDomainButton.setEnabled(false);
		this.saveToFileButton.setEnabled(false);
		this.targetDomainTextField.setText(this.targetDomain != null ? this.targetDomain.toString() : null);
		this.importCheckbox.setSelected(true);
		this.totalLabel.setText(Integer.toString(selectedHosts.size()));
		this.processedLabel.setText("0");
		this.failedLabel.setText("0");
		this.timeLabel.setText("00:00:00");
		this.progressBar.setValue(0);
		this.isWin9xHostOperationStarted = false;
		this.hours = this.minutes = this.seconds = 0;
		// Stopping before starting restarts a timer left running by an earlier run, so counting
		// begins from the zeroed fields.
		this.timer.stop();
		this.timer.start();
		setState(Resources.get("installationPreparing"));
		this.progressBar.setMaximum(selectedHosts.size());
		setState(Resources.get("installation"));
		this.installFSMAprocess = installFSMAprocess;
	}

	final void addListeners() {
		// Closing the window goes through the cancel path. During a run it asks for confirmation;
		// after any finish it disposes without the target-domain check in closeActionPerformed.
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				cancelActionPerformed();
			}
		});
		this.cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Only a successful finish takes the close path with its import checks. An
				// unsuccessful finish also sets isInsOperationFinished, so cancelActionPerformed
				// then disposes without asking.
				if(ImportHostProgressDialog.this.isSuccessfullyFinished) {
					closeActionPerformed();
				} else {
					cancelActionPerformed();
				}
			}
		});
		this.importCheckbox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Browsing for a domain makes sense only while importing is both allowed and
				// chosen.
				ImportHostProgressDialog.this.browseDomainButton.setEnabled(ImportHostProgressDialog.this.importCheckbox.isEnabled() && ImportHostProgressDialog.this.importCheckbox.isSelected());
			}
		});
		this.browseDomainButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				browseTargetDomain();
			}
		});
	}

	/**
	 * If import is wanted, at least one host was processed and no target is set, the user is
	 * warned and sent to the domain chooser. If they still pick nothing, the dialog stays open.
	 * Otherwise the Win9x notice is shown when flagged, and the dialog closes.
	 */
	private void closeActionPerformed() {
		if(this.targetDomain == null && this.importCheckbox.isSelected() && getProcessedHosts() > 0) {
			this.fsa.getGUIManagerPrv().showWarningMessage(Resources.get("specifyParent"));
			browseTargetDomain();
			if(this.targetDomain != null) {
		if(this.isWin9xHostOperationStarted) {
		    this.fsa.getGUIManagerPrv().showMessage(Resources.get("Win9xOperationMessage"));
		}
				dispose();
			}
		} else {
	  if(this.isWin9xHostOperationStarted) {
	  	this.fsa.getGUIManagerPrv().showMessage(Resources.get("Win9xOperationMessage"));
	  }
			dispose();
		}
	}

	private void cancelActionPerformed()
	{
		// if operation finished or user has agreed to break installation process then dispose
		if(this.isInsOperationFinished || breakInstallationProcess()) {
			dispose();
		}
	}

	/**
	 * The chooser is created on first use and reused, opened at the root with the current target
	 * preselected. Its selection is read after show returns, and only a non-null selection
	 * replaces the target, so dismissing the chooser keeps the old target.
	 */
	final void browseTargetDomain() {
		if(this.selectDomainDialog == null) {
			this.selectDomainDialog = new com.telteno.fsa.domain.dialogs.SelectDomainDialog(this, this.fsa.getSessionManagerPrv(), this.fsa.getDomainManagerPrv().getDomainTreeCellRenderer());
		}
		this.selectDomainDialog.init(this.fsa.getDomainManagerPrv().getRootDomain(), this.targetDomain, false);
		this.selectDomainDialog.show();
		NortaZo.TelteNo.Administrator.domain.SuperDomain newParent = (NortaZo.TelteNo.Administrator.domain.SuperDomain) this.selectDomainDialog.getSelectedDomain();
		if(newParent != null) {
			this.targetDomain = newParent;
			this.targetDomainTextField.setText(newParent.toString());
		}
	}

	public NortaZo.TelteNo.Administrator.domain.SuperDomain getTargetDomain() {
		return this.targetDomain;
	}

	/**
	 * Replaces the table's column model with one sized from font metrics: each column is as wide
	 * as its header text plus a few "w" characters. Column 2 gets a much longer run of "w", so it
	 * starts far wider. The ErrorMessageRenderer installed for every Object cell is kept in emr so
	 * dispose can release it.
	 */
	private  void tableColumnAutoResize()
	{
		FontMetrics fm = this.table.getFontMetrics( this.table.getFont() );

		int colNum = this.table.getColumnCount();
		TableColumnModel  model = new DefaultTableColumnModel();
		this.table.setDefaultRenderer(Object.class, this.emr = new ErrorMessageRenderer(this.progressTableModel));

		for(int i=0; i<colNum; i++)
		{
			String colName = this.table.getColumnName(i);
			TableColumn col;
			if (i == 2) {
				col = new TableColumn( i , fm.stringWidth( colName + "wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww" ));
			} else {
				col = new TableColumn( i , fm.stringWidth( colName + "www" ));
			}
			col.setHeaderValue(colName);
			model.addColumn(col);
		}

		this.table.setColumnModel(model);
	}


	final int getTotalHosts() {
		return Integer.parseInt(this.totalLabel.getText());
	}

	final int getProcessedHosts() {
		return Integer.parseInt(this.processedLabel.getText());
	}

	final int getFailedHosts() {
		return Integer.parseInt(this.failedLabel.getText());
	}

	/**
	 * True once every host is accounted for. For example, total 5, processed 3 and failed 2 gives
	 * 5 <= 5.
	 */
	final boolean isAllHostProcessed() {
		return (getTotalHosts() <= getProcessedHosts() + getFailedHosts());
	}

	/**
	 * getFile is null when the user cancels the file dialog, and then nothing is written. The path
	 * joins the directory and file name with the platform separator.
	 */
	final void saveToFile() {
		FFileDialog d = FFileDialog.getInstance(this, Resources.get("fileDialogTitle"), FileDialog.SAVE);
		d.setFile("*.txt");
		d.show();

    if(d.getFile() != null) {
			saveToFileTo(d.getDirectory() + java.io.File.separator + d.getFile(), this.progressTableModel);
		}
   }

	/**
	 * Writes the table as fixed-width text, one output line per text line. A cell holding several
	 * lines spans that many output lines, and the next row starts below the tallest cell. For
	 * example, rows "h1" | "a\nb" and "h2" | "x" produce the lines "h1 a", " b" (first column
	 * blank) and "h2 x".
	 */
	final void saveToFileTo(String file, javax.swing.table.TableModel progressTableModel) {
		java.io.BufferedOutputStream out = null;

		try {
			out = new java.io.BufferedOutputStream(new java.io.FileOutputStream(file));

			// Save action
			int columnCount = progressTableModel.getColumnCount();
			int rowCount = progressTableModel.getRowCount();

			int[] maxLengthArray = new int[columnCount];
			Vector[] columnStrings = new Vector[columnCount];
			// lastLineIndex counts the output lines filled so far; each row begins writing at that
			// line.
			int lastLineIndex = 0;
			int currentLineIndex = 0;
			for(int columnIndex = columnCount; --columnIndex >= 0; ) {
				maxLengthArray[columnIndex] = 0;
				columnStrings[columnIndex] = new Vector(rowCount);
				columnStrings[columnIndex].setSize(rowCount);
			}
			for(int row = 0; row < rowCount; row++) {
				currentLineIndex = lastLineIndex;
				for(int column = 0; column < columnCount; column++) {
					int index = currentLineIndex;
					// Cells must be String or null. A null cell adds no tokens and leaves blank
					// padding on its lines.
					String value = (String) progressTableModel.getValueAt(row, column);
					if(value != null) {
						StringTokenizer st = new StringTokenizer(value, "\n");
						if(st.countTokens() > 1) {
							// When a cell spans several lines, every column vector is grown by the
							// same amount, so the later get(line) calls stay within bounds in all
							// columns.
							int newSize = columnStrings[column].size() + st.countTokens() - 1;
							columnStrings[column].setSize(newSize);
							for(int leftColumn = column; --leftColumn >= 0; ) {
								columnStrings[leftColumn].setSize(newSize);
							}
							for(int rightColumn = column + 1; rightColumn < columnCount; rightColumn++) {
								columnStrings[rightColumn].setSize(newSize);
							}
						}
						while(st.hasMoreTokens()) {
							String token = st.nextToken();
							// Widths are tracked only for columns before the last. The last column
							// is written with a width of 0, so it gets no trailing padding.
							if(column != columnCount - 1 && token.length() > maxLengthArray[column]) {
								maxLengthArray[column] = token.length();
							}
							// add at an index inserts and shifts later slots right, so the tokens
							// of a cell occupy consecutive lines starting at the row's first line.
							columnStrings[column].add(index, token);
							index++;
						}
					}
					if(lastLineIndex < index) {
						lastLineIndex = index;
					}
				}
			}
			// With no columns there are no lines to write, and the file is left empty.
			if(columnCount > 0) {
				for(int line = 0; line < lastLineIndex; line++) {
					for(int column = 0; column < columnCount; column++) {
						if(column != columnCount - 1) {
							// Columns before the last are padded to their longest token plus two
							// spaces, which separates them. Each line ends with CRLF.
							com.telteno.shaded.common.util.Unicoder.writeUTF(formatColumn((String) columnStrings[column].get(line), maxLengthArray[column] + 2), out);
						} else {
							com.telteno.shaded.common.util.Unicoder.writeUTF(formatColumn((String) columnStrings[column].get(line), maxLengthArray[column]), out);
						}
					}
					com.telteno.shaded.common.util.Unicoder.writeUTF( "\r\n", out);
				}
			}
			// Closing inside the try makes a failure on the final flush reach the warning below.
			// The finally block closes the stream again when an exception skipped this line.
			out.close();

		} catch (java.io.IOException se) {
			// A failed write is reported to the user and not rethrown.
			this.fsa.getGUIManagerPrv().showWarningMessage(se.toString());
		} finally {
			if (out != null) try { out.close(); } catch (java.io.IOException e) {}
		}
	}

	/**
	 * Pads with spaces up to border and never truncates. For example, "ab" with a border of 5
	 * gives "ab   ", and null with a border of 3 gives three spaces.
	 */
	private final String formatColumn(String source, int border) {
		StringBuffer sb = new StringBuffer();
		if (source != null) {
			sb.append(source);
		}
		int i = border - sb.length();
		while(--i >= 0) {
			sb.append(' ');
		}
		return sb.toString();
	}

	/**
	 * Moves the bar by one step. finishInstallation later jumps it to the maximum, whatever was
	 * counted.
	 */
	final void addProgress() {
		this.progressBar.setValue(this.progressBar.getValue() + 1);
	}

	final void setState(String msg) {
		this.statusLabel.setText(msg);
	}

	final void addFailed(int count) {
		int sum = Integer.parseInt(this.failedLabel.getText()) + count;
		this.failedLabel.setText(Integer.toString(sum));
	}

	/**
	 * Finds the selected host whose WINS name matches exactly, including case, scanning from the
	 * end so the last match wins. The trap text is set only when it is non-null. Returns null and
	 * records nothing when no host matches.
	 */
	final ErrorMessage addMessages(String winsName, String errorCode, String NTerrorCode, String trap, String description, String ntErrorMessage) {
		ErrorMessage errorMessage = null;
		Object[] hosts = this.selectedHosts.toArray();
		for(int i = hosts.length; --i >= 0;) {
			WindowsHost winHost = (WindowsHost)hosts[i];
			if(winHost != null && winHost.getWINSName().equals(winsName)) {
				errorMessage = new ErrorMessage(winHost, errorCode, NTerrorCode, null, description, ntErrorMessage);
				if(trap != null) {
					errorMessage.setTrapMessage(trap);
				}
				addMessages(errorMessage);
				break;
			}
		}
		return errorMessage;
	}

	/**
	 * Records the message in both the vector and the table model, then saves the host's result to
	 * a per-host status file in the temp path. An error code of -1 means the plain message text is
	 * saved instead of a code with parameters. An IOException is ignored, so the table still shows
	 * the row.
	 */
	final void addMessages(ErrorMessage errorMessage) {
		this.messagesVector.addElement(errorMessage);
		this.progressTableModel.addProgressMessage(errorMessage);
		WindowsHost host = errorMessage.getWindowsHost();
		String fileName = FSII.fsaTempPath + "fsii_status_" + host.getDomainFileName() + ".txt";
		try {
			com.telteno.shaded.common.util.IniFile file = new com.telteno.shaded.common.util.IniFile(fileName);

			if(errorMessage.getIntErrorCode() != -1) {
				host.saveResult(file, errorMessage.getIntErrorCode(), errorMessage.getParameters());
			} else {
				host.saveResult(file, errorMessage.getErrorMessage());
			}

			// The result is written into the file object, loaded back into the host, and only then
			// written to disk.
			host.loadResult(file);
			file.write();
		} catch (java.io.IOException e) {
		}

		/* Notify the table about the newly added message row */
		this.progressTableModel.fireTableRowsInserted(this.messagesVector.size()-1, this.messagesVector.size()-1);
		this.saveToFileButton.setEnabled(true);
		this.isWin9xHostOperationStarted = errorMessage.getErrorType() == 3;
	}

	final void addProcessed(int count) {
		int sum = Integer.parseInt(this.processedLabel.getText()) + count;
		this.processedLabel.setText(Integer.toString(sum));
	}

	/**
	 * Matches case-insensitively against the host name stored in each message, and stops at the
	 * first hit from the end.
	 */
	final boolean hasMessage(String hostName) {
		boolean result = false;
		for(int i = this.messagesVector.size(); !result && --i >= 0;) {
			ErrorMessage em = (ErrorMessage) this.messagesVector.elementAt(i);
			result = em.getWINName().equalsIgnoreCase(hostName);
		}
		return result;
	}

	/**
	 * Saves the current size before super.dispose, then clears the table model, the renderer and
	 * the run references. A reused dialog therefore needs init again before the next run.
	 */
	public void dispose() {
		this.fsa.getSessionManagerPrv().setIntProperty(dialogWidthPropertyName, this.getWidth());
		this.fsa.getSessionManagerPrv().setIntProperty(dialogHeightPropertyName, this.getHeight());
		if(this.progressTableModel != null) {
			this.progressTableModel.clear();
		}
		if(this.emr != null) {
			this.emr.dispose();
		}
		this.selectedHosts = null;
		this.installFSMAprocess = null;
		this.messagesVector.clear();
		super.dispose();
	}

	private boolean breakInstallationProcess() {
		// A yes answer still counts as false if the operation finished meanwhile. The worker is
		// interrupted and the timer stopped only when the thread exists and is alive; otherwise a
		// confirmed cancel just lets the dialog close.
		boolean confirmation = (this.fsa.getGUIManagerPrv().askConfirmation(Resources.get("CancelConfirmation")) == JOptionPane.YES_OPTION) && !this.isInsOperationFinished;
		if(confirmation && this.installFSMAprocess != null && this.installFSMAprocess.isAlive()) {
			this.installFSMAprocess.interrupt();
			this.timer.stop();
			this.isInsOperationFinished = true;
		}
		return confirmation;
	}

	/**
	 * Ends the run: the bar is filled, the timer stops, the cancel button becomes Finish, and
	 * export and import controls are enabled. A null status keeps the last status text.
	 */
	public void finishInstallation(String status, boolean isSuccessfully)
	{
		this.isSuccessfullyFinished = isSuccessfully;
		this.isInsOperationFinished = true;
		this.progressBar.setValue(this.progressBar.getMaximum());
		if (status != null) {
			setState(status);
		}
		this.cancelButton.setText(Resources.get("finish"));
  		this.cancelButton.setMnemonic(Resources.getMnemonic("finishMnemonic"));
		this.saveToFileButton.setEnabled(true);
		this.importCheckbox.setEnabled(true);
		this.browseDomainButton.setEnabled(true);
		this.timer.stop();
	}

	/**
	 * True only when the run succeeded and the user kept the import box ticked.
	 */
	final boolean isOperationSuccessfullyFinished()
	{
		return (this.isSuccessfullyFinished && this.importCheckbox.isSelected());
	}

	/**
	 * Elapsed-time fields, advanced by the timer and zeroed by init.
	 */
	int hours = 0;
	int minutes = 0;
	int seconds = 0;
	final java.text.NumberFormat nf = java.text.NumberFormat.getInstance();
	/**
	 * Fires every 1000 ms. Seconds roll over into minutes at 60 and minutes into hours at 60, with
	 * hours never wrapping. For example, 00:59:59 first becomes 00:60:00 inside the checks and is
	 * shown as 01:00:00.
	 */
	final javax.swing.Timer timer = new javax.swing.Timer(1000,
		new java.awt.event.ActionListener() {
			public final void actionPerformed(java.awt.event.ActionEvent e) {
				seconds++;
				if(seconds > 59) {
					seconds = 0;
					minutes++;
				}
				if(minutes > 59) {
					minutes = 0;
					hours++;
				}
				timeLabel.setText(
					new StringBuffer().append(nf.format(hours)).append(":").append(nf.format(minutes)).append(":").append(nf.format(seconds)).toString());
				timeLabel.repaint();
			}
		});

	/**
	 * A table that registers with FToolTipManager and builds its tooltips as FToolTip instances,
	 * which pairs with the constructor removing it from Swing's shared manager.
	 */
	public class FixToolTipLocationTable extends FTable {

		public FixToolTipLocationTable() {
			super();
			FToolTipManager.sharedInstance().registerComponent(this);
		}

		public JToolTip createToolTip() {
        	return new FToolTip();
    	}
	}

}
