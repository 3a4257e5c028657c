/*
 * Shows a non-modal progress dialog for a background installation over a list of selected Windows
 * hosts. init resets the counters, starts a one-second elapsed-time timer and stores the worker
 * thread; the worker then reports through addProgress, addProcessed, addFailed, addMessages and
 * setState, and ends with finishInstallation. Each reported ErrorMessage becomes a row of the
 * progress table and is also written to a per-host status ini file. The running totals are kept
 * only as the text of the count labels, which the getters parse back. After the run the user can
 * pick a target domain for importing the hosts, export the table as CSV or aligned text, and
 * close; closing before the end asks whether to interrupt the worker thread.
 */
package com.telteno.fspmc.ui.common.fsii;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.awt.BrowseButton;
import com.telteno.common.awt.ExtensionFileFilter;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FProgressBar;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.FToolTip;
import com.telteno.common.awt.FToolTipManager;
import com.telteno.common.awt.PlainDialog;
import com.telteno.common.awt.table.csv.JTableCsvExportController;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.UnicodeUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fspmc.ui.common.domain.dialogs.SelectDomainDialog;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.io.IOUtils;

final class ImportHostProgressDialog extends PlainDialog {

  /**
   * Session property keys under which dispose stores the dialog size and the constructor reads it
   * back, so the dialog reopens at its last size.
   */
  static final String dialogWidthPropertyName = "fsii.ImportHostProgressDialog.width";
  static final String dialogHeightPropertyName = "fsii.ImportHostProgressDialog.height";

  /**
   * Set by finishInstallation or by a confirmed cancel of a live worker; once true, closing no
   * longer asks for confirmation. isSuccessfullyFinished decides whether the close button acts as
   * Finish or as Cancel.
   */
  private boolean isInsOperationFinished = false;
  private boolean isSuccessfullyFinished = false;

  static final String FSMA = "FSMA";

  private FsaPrivateApi fsa = null;
  /**
   * List of WindowsHost objects passed to init; addMessages matches reported WINS names against
   * it, and dispose drops it.
   */
  private List selectedHosts = null;
  private Thread installFSMAprocess = null;
  /**
   * Every ErrorMessage added, in arrival order; it mirrors the table rows, so its size gives the
   * index of the row just inserted, and hasMessage searches it.
   */
  private Vector messagesVector = new Vector();

  // PROGRESS TABLE MODEL
  private ProgressTableModel progressTableModel = new ProgressTableModel();

  /**
   * Domain that imported hosts go into: a SuperDomain taken from the selection in init or picked
   * through browseTargetDomain; null when nothing suitable is chosen.
   */
  private SuperDomain targetDomain = null;
  /**
   * True when the latest message added had error type 3; it triggers an extra notice when the
   * dialog is closed.
   */
  boolean isWin9xHostOperationStarted = false;

  private FTable table = null;
  private FLabel statusLabel = new FLabel();
  private FLabel totalLabel = new FLabel();
  /**
   * The count labels are the only store of the totals; getTotalHosts and the other getters parse
   * them, so their text must stay a plain integer.
   */
  private FLabel processedLabel = new FLabel("0");
  private FLabel failedLabel = new FLabel("0");
  private FLabel timeLabel = new FLabel("00:00:00");
  private FProgressBar progressBar = new FProgressBar();
  private FButton closeButton;

  private FCheckBox importCheckbox = new FCheckBox(ResourceUtils.getResourceString("importCheckboxLabel"));
  private FTextField targetDomainTextField = new FTextField();
  private FButton browseDomainButton = new BrowseButton();
  final FButton saveToFileButton = new FButton(ResourceUtils.getResourceString("saveToFileButton"));
  SelectDomainDialog selectDomainDialog = null;

  private ErrorMessageRenderer emr = null;

  /**
   * Elapsed time split into fields, advanced by the timer and reset in init.
   */
  int hours = 0;
  int minutes = 0;
  int seconds = 0;
  final NumberFormat nf = NumberFormat.getInstance();
  /**
   * Fires once a second and rolls seconds into minutes and minutes into hours; for example
   * 00:59:59 ticks to 01:00:00, because seconds wrap first and the minute check then sees 60. nf
   * pads each part to two digits once initGUI has set its minimum digit count.
   */
  final Timer timer = new Timer(1000, new ActionListener() {
    public final void actionPerformed(ActionEvent e) {
      seconds++;
      if (seconds > 59) {
        seconds = 0;
        minutes++;
      }
      if (minutes > 59) {
        minutes = 0;
        hours++;
      }
      timeLabel.setText(nf.format(hours) + ":" +
                        nf.format(minutes) + ":" + nf.format(seconds));
      timeLabel.repaint();
    }
  });

  /**
   * Builds the GUI once; init must be called before each run to load the hosts and start the
   * timer.
   */
  ImportHostProgressDialog(FsaPrivateApi fsa) {
    super("pushInstallationProgressMonitor", fsa.getGUIManagerPrv().getMainWindow(), ResourceUtils.getResourceString("ImportHostProgressDialogTitle"), false);
    importCheckbox.setMnemonic(ResourceUtils.getMnemonicFromResources("importCheckboxMnemonic"));
    saveToFileButton.setMnemonic(ResourceUtils.getMnemonicFromResources("saveToFileButtonMnemonic"));

    saveToFileButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveToFile();
      }
    });

    this.fsa = fsa;
    initGUI();
    setResizable(true);
    // Export stays disabled until the first message row arrives or the run ends.
    saveToFileButton.setEnabled(false);
    getRootPane().setDefaultButton(closeButton);
    addListeners();
    // Restores the size that dispose saved in the session properties.
    this.setSize(fsa.getSessionManagerPrv().getIntProperty(dialogWidthPropertyName), fsa.getSessionManagerPrv().getIntProperty(dialogHeightPropertyName));
    this.validate();
    // The table registers with FToolTipManager in its own constructor; removing it from the
    // standard Swing manager leaves only one tooltip manager handling it.
    ToolTipManager.sharedInstance().unregisterComponent(table);
  }

  /**
   * @override
   */
  protected void  dialogInit() {
    super.dialogInit();
    // Creates the close button here rather than in a field initializer; the constructor,
    // addListeners, init and finishInstallation all use it, and its label reads Cancel until
    // finishInstallation renames it Finish.
    closeButton = new FButton(ResourceUtils.getResourceString("cancel"));
    getDialogButtonPanel().add(closeButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));
  }

  void initGUI() {
    // Two minimum digits make the timer show 7 seconds as 07.
    nf.setMinimumIntegerDigits(2);
    table = new FixToolTipLocationTable();
    table.setModel(progressTableModel);
    com.telteno.common.awt.FScrollPane scrollPane = new FScrollPane(table);
    table.setAutoResizeMode(FTable.AUTO_RESIZE_OFF);
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Must run after the model is set, since it reads the column count and column names from the
    // table.
    tableColumnAutoResize();

    JPanel progressPanel = new FPanel(new FGridBagLayout());
    progressPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("statusPanelTitle"), FTitledBorder.Renderers.STYLISH_RENDERER));
    progressPanel.add(new FLabel(ResourceUtils.getResourceString("statusLabel")), FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 1.0, FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE, 0, 10, 0, 5));
    progressPanel.add(statusLabel, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 5, 0, 5));
    progressPanel.add(new FLabel(ResourceUtils.getResourceString("timeLabel")), FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 1.0, FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE, 3, 10, 0, 5));
    progressPanel.add(timeLabel, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 3, 5, 0, 5));
    progressPanel.add(new FLabel(ResourceUtils.getResourceString("totalLabel")), FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0.0, 1.0, FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE, 0, 5, 0, 5));
    progressPanel.add(totalLabel, FGridBagLayout.getSharedConstraints(3, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 5, 0, 5));
    progressPanel.add(new FLabel(ResourceUtils.getResourceString("processedLabel")), FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 0.0, 1.0, FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE, 3, 5, 0, 5));
    progressPanel.add(processedLabel, FGridBagLayout.getSharedConstraints(3, 1, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 3, 5, 0, 5));
    progressPanel.add(new FLabel(ResourceUtils.getResourceString("failedLabel")), FGridBagLayout.getSharedConstraints(2, 2, 1, 1, 0.0, 1.0, FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE, 3, 5, 0, 5));
    progressPanel.add(failedLabel, FGridBagLayout.getSharedConstraints(3, 2, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 3, 5, 0, 5));
    progressPanel.add(progressBar, FGridBagLayout.getSharedConstraints(0, 3, 4, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 5, 0, 5));

    JPanel notificationsPanel = new FPanel(new FGridBagLayout());
    notificationsPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("packetPanelTitle"), FTitledBorder.Renderers.STYLISH_RENDERER));
    notificationsPanel.add(scrollPane, FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 5, 0, 5));
    notificationsPanel.add(saveToFileButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 5, 5, 0, 5));

    JPanel importPanel = new FPanel(new FGridBagLayout());
    JPanel importTitlePanel = new FPanel(new FGridBagLayout());
    importTitlePanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("ImportTitle"), FTitledBorder.Renderers.STYLISH_RENDERER));
    importPanel.add(importCheckbox, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 10, 0, 5));
    importPanel.add(targetDomainTextField, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 5, 200, 0));
    importPanel.add(browseDomainButton, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 5));

    FPanel panel = new FPanel(new FGridBagLayout());
    panel.add(progressPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
    panel.add(notificationsPanel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_BOTH, 10, 0, 0, 0));
    panel.add(importTitlePanel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 0, 0, 0));
    panel.add(importPanel, FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

    // Hands the assembled panel to PlainDialog as the dialog content.
    insertContent(null, panel);
    targetDomainTextField.setEditable(false);
  }

  /**
   * Prepares the dialog for a new run over selectedHosts, which the worker thread
   * installFSMAprocess processes; it can be called again on the same dialog because it resets
   * every counter, the timer and the flags.
   */
  void init(List selectedHosts, Thread installFSMAprocess) {
    Domain currentDomain = fsa.getGUIManager().getSelectedDomain();
    if (currentDomain == null) {
      targetDomain = null;
    } else {
      // When a host is selected its parent becomes the target; any other selected domain is cast
      // to SuperDomain.
      if (currentDomain instanceof Host) {
        targetDomain = currentDomain.getParent();
      } else {
        targetDomain = (SuperDomain)currentDomain;
      }
    }
    isInsOperationFinished = false;
    isSuccessfullyFinished = false;

    this.selectedHosts = selectedHosts;
    closeButton.setText(ResourceUtils.getResourceString("cancel"));

    // Import controls stay disabled during the run and are enabled by finishInstallation.
    importCheckbox.setEnabled(false);
    browseDomainButton.setEnabled(false);
    saveToFileButton.setEnabled(false);
    targetDomainTextField.setText(targetDomain != null ? targetDomain.toString() : null);
    importCheckbox.setSelected(true);

    // The total is the host count, and the progress bar maximum is set to match, so each
    // addProgress call advances one host.
    totalLabel.setText(Integer.toString(selectedHosts.size()));
    processedLabel.setText("0");
    failedLabel.setText("0");
    timeLabel.setText("00:00:00");
    progressBar.setValue(0);
    isWin9xHostOperationStarted = false;
    hours = minutes = seconds = 0;
    // Stopping before starting restarts the timer from a full interval if a previous run left it
    // running.
    timer.stop();
    timer.start();
    setState(ResourceUtils.getResourceString("installationPreparing"));
    progressBar.setMaximum(selectedHosts.size());
    setState(ResourceUtils.getResourceString("installation"));
    this.installFSMAprocess = installFSMAprocess;
  }

  /**
   * Wires window closing and the close button to the close or cancel paths, and ties the browse
   * button state to the import checkbox.
   */
  void addListeners() {
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        cancelActionPerformed();
      }
    });

    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // After a successful finish the button closes the dialog; in every other case, including a
        // failed finish, it goes through the cancel path.
        if (ImportHostProgressDialog.this.isSuccessfullyFinished) {
          closeActionPerformed();
        } else {
          cancelActionPerformed();
        }
      }
    });

    importCheckbox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Browsing is only offered when importing is both allowed and chosen.
        browseDomainButton.setEnabled(importCheckbox.isEnabled() && importCheckbox.isSelected());
      }
    });

    browseDomainButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        browseTargetDomain();
      }
    });
  }

  /**
   * Closes after a successful run. If importing is requested, at least one host was processed and
   * there is no target domain, the user is warned and sent to the domain chooser; the dialog stays
   * open if no domain is picked there.
   */
  private void closeActionPerformed() {
    if (targetDomain == null && importCheckbox.isSelected() && getProcessedHosts() > 0) {
      fsa.getGUIManagerPrv().showWarningMessage(ResourceUtils.getResourceString("specifyParent"));
      browseTargetDomain();

      if (targetDomain != null) {
        if (isWin9xHostOperationStarted) {
          fsa.getGUIManagerPrv().showMessage(ResourceUtils.getResourceString("Win9xOperationMessage"));
        }
        dispose();
      }
    } else {
      if (isWin9xHostOperationStarted) {
        fsa.getGUIManagerPrv().showMessage(ResourceUtils.getResourceString("Win9xOperationMessage"));
      }
      dispose();
    }
  }

  /**
   * Closes at once when the run is over; otherwise it closes only if the user confirms the cancel.
   */
  private void cancelActionPerformed() {
    if (isInsOperationFinished || breakInstallationProcess()) {
      dispose();
    }
  }

  /**
   * Opens the domain chooser, created on first use and reused afterwards, starting at the root
   * domain with the current target preselected. The selection is cast to SuperDomain; a null
   * result, as on cancel, leaves the target unchanged.
   */
  void browseTargetDomain() {
    if (selectDomainDialog == null) {
      selectDomainDialog = new SelectDomainDialog(this, fsa.getSessionManager(), fsa.getGUIManager().getDomainTreeCellRenderer(), fsa.getGUIManager().getDomainTreeModel());
    }
    selectDomainDialog.init(fsa.getDomainManagerPrv().getRootDomain(), targetDomain, false);
    selectDomainDialog.show();
    SuperDomain newParent = (SuperDomain)selectDomainDialog.getSelectedDomain();
    if (newParent != null) {
      targetDomain = newParent;
      targetDomainTextField.setText(newParent.toString());
    }
  }


   public SuperDomain getTargetDomain() {
     return targetDomain;
   }
 

  /**
   * Replaces the table's column model with new columns sized from the header text: each width is
   * the pixel width of the name plus padding letters, with a much wider pad for column 2, which
   * holds error messages. It also installs the ErrorMessageRenderer as the default renderer and
   * keeps it in emr so dispose can release it.
   */
  private void tableColumnAutoResize() {   
    FontMetrics fm = table.getFontMetrics(table.getFont());
    int colNum = table.getColumnCount();
    TableColumnModel model = new DefaultTableColumnModel();
    table.setDefaultRenderer(Object.class, emr = new ErrorMessageRenderer(progressTableModel));
    for (int i = 0; i < colNum; i++) {
      String colName = table.getColumnName(i);
      TableColumn col;
      if (i == 2) { // error message column
        col = new TableColumn(i, fm.stringWidth(colName + "wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww")); // name + padding
      }
      else {
        col = new TableColumn(i, fm.stringWidth(colName + "www")); // name + padding
      }
      col.setHeaderValue(colName);
      model.addColumn(col);
    }
    table.setColumnModel(model);
  }

  /**
   * Counts are read back from the label text; a non-numeric label turns the checked exception into
   * a RuntimeException.
   */
  int getTotalHosts() {
    try {
      return IntegerUtils.parseInt(totalLabel.getText());
    } catch (FNumberFormatException ex) {
      throw new RuntimeException(ex);
    }
  }

  int getProcessedHosts() {
    try {
      return IntegerUtils.parseInt(processedLabel.getText());
    } catch (FNumberFormatException ex) {
      throw new RuntimeException(ex);
    }
  }

  int getFailedHosts() {
    try {
      return IntegerUtils.parseInt(failedLabel.getText());
    } catch (FNumberFormatException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * True once processed plus failed reaches the total; for example total 5, processed 3 and failed
   * 2 gives true.
   */
  boolean isAllHostProcessed() {
    return getTotalHosts() <= getProcessedHosts() + getFailedHosts();
  }

  /**
   * Opens the CSV export chooser with an extra .txt filter; a file name ending in .txt is written
   * as aligned plain text by saveToFileTo, and any other name goes to the CSV exporter.
   */
  void saveToFile() {
    new JTableCsvExportController(table, this, fsa.getSessionManager(), "fsa.reporting.renderer.csv.delimiter") {
      {
        addChoosableFileFilter(new ExtensionFileFilter(".txt", ResourceUtils.getResourceString("txtFiles")));
      }

      protected void performOperation(File file)
          throws
          IOException {
        if (file.getName().endsWith(".txt")) {
          saveToFileTo(file.getAbsolutePath(), progressTableModel);
        } else {
          super.performOperation(file);
        }
      }
    }.showDialog();
  }

  /**
   * Writes the model as fixed-width text through UnicodeUtils. Cells may span several lines split
   * on newlines, so each column is first gathered into a Vector of physical lines and the widest
   * token per column is recorded. Each line is then written with its columns padded to that width
   * plus two spaces, and the last column left unpadded.
   */
  private void saveToFileTo(String file, TableModel progressTableModel) throws
      IOException {

    BufferedOutputStream out = null;
    try {
      out = new BufferedOutputStream(new FileOutputStream(file));
      int columnCount = progressTableModel.getColumnCount();
      int rowCount = progressTableModel.getRowCount();
      int[] maxLengthArray = new int[columnCount];
      Vector[] columnStrings = new Vector[columnCount];
      // lastLineIndex is the next free physical line after all rows so far, and each row starts
      // writing at it.
      int lastLineIndex = 0;
      int currentLineIndex = 0;
      for (int i = columnCount; --i >= 0; ) {
        maxLengthArray[i] = 0;
        columnStrings[i] = new Vector(rowCount);
        columnStrings[i].setSize(rowCount);
      }

      for (int row = 0; row < rowCount; row++) {
        currentLineIndex = lastLineIndex;
        for (int j = 0; j < columnCount; j++) {
          int index = currentLineIndex;
          String value = (String)progressTableModel.getValueAt(row, j);
          if (value != null) {
            StringTokenizer st = new StringTokenizer(value, "\n");
            // A multi-line cell grows every column's vector by the extra line count, which keeps
            // all columns the same length so the later line loop can read each of them.
            if (st.countTokens() > 1) {
              int newSize = columnStrings[j].size() + st.countTokens() - 1;
              columnStrings[j].setSize(newSize);
              for (int k = j; --k >= 0; ) {
                columnStrings[k].setSize(newSize);
              }
              for (int otherColumn = j + 1; otherColumn < columnCount;
                   otherColumn++) {
                columnStrings[otherColumn].setSize(newSize);
              }
            }
            while (st.hasMoreTokens()) {
              String token = st.nextToken();
              // The last column is never padded, so its width is not tracked.
              if (j != columnCount - 1 && token.length() > maxLengthArray[j]) {
                maxLengthArray[j] = token.length();
              }
              columnStrings[j].add(index, token);
              index++;
            }
          }
          // The tallest cell in the row decides where the next row starts.
          if (lastLineIndex < index) {
            lastLineIndex = index;
          }
        }
      }

      // With no columns nothing is written, which leaves an empty file.
      if (columnCount > 0) {
        for (int line = 0; line < lastLineIndex; line++) {
          for (int j = 0; j < columnCount; j++) {
            if (j != columnCount - 1) {
              UnicodeUtils.writeUtf(formatColumn( (String)columnStrings[j].get(
                  line), maxLengthArray[j] + 2), out);
            } else {
              UnicodeUtils.writeUtf(formatColumn( (String)columnStrings[j].get(
                  line), maxLengthArray[j]), out);
            }
          }
          UnicodeUtils.writeUtf("\r\n", out);
        }
      }
      // Closing inside the try reports write errors as IOException; closeQuietly in the finally
      // block only matters on the failure paths.
      out.close();
    } finally {
      IOUtils.closeQuietly(out);
    }
  }

  /**
   * Pads source with spaces up to border characters; null counts as empty, and text already at or
   * beyond border comes back unchanged, so "ab" with border 5 gives "ab" followed by three spaces.
   */
  private String formatColumn(String source, int border) {
    StringBuilder sb = new StringBuilder();
    if (source != null) {
      sb.append(source);
    }
    for (int i = border - sb.length(); --i >= 0; ) {
      sb.append(' ');
    }
    return sb.toString();
  }

  /**
   * Advances the bar by one host out of the maximum set in init.
   */
  void addProgress() {
    progressBar.setValue(progressBar.getValue() + 1);
  }

  void setState(String msg) {
    statusLabel.setText(msg);
  }

  /**
   * Adds qu to the failed count held in the label text.
   */
  void addFailed(int qu) {
    try {
      int sum = IntegerUtils.parseInt(failedLabel.getText()) + qu;
      failedLabel.setText(Integer.toString(sum));
    } catch (FNumberFormatException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Finds the selected host whose WINS name equals winsName exactly, scanning from the end of the
   * list, and records an ErrorMessage for it. Returns null and adds nothing when no host matches.
   * The trap text is set afterwards rather than passed to the constructor.
   */
  ErrorMessage addMessages(String winsName, String errorCode, String NTerrorCode, String trap, String description, String ntErrorMessage) {
    ErrorMessage errorMessage = null;
    Object[] wh = selectedHosts.toArray();
    for (int i = wh.length; --i >= 0; ) {
      WindowsHost winHost = (WindowsHost)wh[i];
      if (winHost != null) {
        if (winHost.getWINSName().equals(winsName)) {
          errorMessage = new ErrorMessage(winHost, errorCode, NTerrorCode, null, description, ntErrorMessage);
          if (trap != null) {
            errorMessage.setTrapMessage(trap);
          }
          addMessages(errorMessage);
          break;
        }
      }
    }
    return errorMessage;
  }

  /**
   * Appends the message to the vector and the table, then writes the result into the host's status
   * ini file under the temp path. A numeric error code saves the code and its parameters, while -1
   * saves the message text instead. An IOException there is dropped, so the table row still
   * appears.
   */
  void addMessages(ErrorMessage errorMessage) {
    messagesVector.addElement(errorMessage);
    progressTableModel.addProgressMessage(errorMessage);

    WindowsHost host = errorMessage.getWindowsHost();
    String fileName = FSII.fsaTempPath + "fsii_status_" + host.getDomainFileName() + ".txt";
    try {
      IniFile file = new IniFile(fileName);
      if (errorMessage.getIntErrorCode() != -1) {
        host.saveResult(file, errorMessage.getIntErrorCode(), errorMessage.getParameters());
      } else {
        host.saveResult(file, errorMessage.getErrorMessage());
      }
      host.loadResult(file);
      file.write();
    } catch (IOException exc) {
    }
    // The new row is the last one, so its index is the vector size minus one; the third message,
    // for example, fires rows 2 to 2.
    progressTableModel.fireTableRowsInserted(messagesVector.size() - 1, messagesVector.size() - 1);
    saveToFileButton.setEnabled(true);
    // Only the latest message decides this flag, so a later message of another type clears it.
    isWin9xHostOperationStarted = (errorMessage.getErrorType() == 3);
  }

  void addProcessed(int qu) {
    try {
      int sum = IntegerUtils.parseInt(processedLabel.getText()) + qu;
      processedLabel.setText(Integer.toString(sum));
    } catch (FNumberFormatException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Searches the messages from newest to oldest, ignoring case, and stops at the first match.
   */
  boolean hasMessage(String hostName) {
    boolean result = false;
    for (int i = messagesVector.size(); !result && --i >= 0; ) {
      ErrorMessage em = (ErrorMessage)messagesVector.elementAt(i);
      result = em.getWINName().equalsIgnoreCase(hostName);
    }
    return result;
  }

  /**
   * @override
   */
  public void dispose() {
    // Saves the current size for the next opening, then releases the table data, the renderer and
    // the host references before the window goes.
    fsa.getSessionManagerPrv().setIntProperty(dialogWidthPropertyName, getWidth());
    fsa.getSessionManagerPrv().setIntProperty(dialogHeightPropertyName, getHeight());
    if (progressTableModel != null) {
      progressTableModel.clear();
    }
    if (emr != null) {
      emr.dispose();
    }
    selectedHosts = null;
    installFSMAprocess = null;
    messagesVector.clear();
    super.dispose();
  }


  private boolean breakInstallationProcess() {
    // The user's OK only counts while the run is still going; if the run finished while the
    // question was open, this returns false and the cancel path keeps the dialog open.
    boolean confirmation = fsa.getGUIManagerPrv().askConfirmation(ResourceUtils.getResourceString("CancelConfirmation")) == JOptionPane.OK_OPTION && !isInsOperationFinished;
    if (confirmation) {
      // Only a live worker is interrupted, and only then is the run marked finished; with no live
      // thread, the confirmation alone lets the dialog close.
      if (installFSMAprocess != null && installFSMAprocess.isAlive()) {
        installFSMAprocess.interrupt();
        timer.stop();
        isInsOperationFinished = true;
      }
    }
    return confirmation;
  }

  /**
   * Called at the end of a run: fills the bar, sets the final status unless it is null, turns
   * Cancel into Finish, stops the timer and enables export and the import controls.
   */
  public void finishInstallation(String status, boolean isSuccessfully) {
    isSuccessfullyFinished = isSuccessfully;
    isInsOperationFinished = true;
    progressBar.setValue(progressBar.getMaximum());
    if (status != null) {
      setState(status);
    }

    closeButton.setText(ResourceUtils.getResourceString("finish"));
    closeButton.setMnemonic(ResourceUtils.getMnemonicFromResources("finishMnemonic"));

    saveToFileButton.setEnabled(true);
    importCheckbox.setEnabled(true);
    browseDomainButton.setEnabled(true);
    timer.stop();
  }

  /**
   * True only when the run succeeded and the user still wants the hosts imported.
   */
  boolean isOperationSuccessfullyFinished() {
    return isSuccessfullyFinished && importCheckbox.isSelected();
  }

  /**
   * Table that registers itself with FToolTipManager and creates FToolTip tooltips, which matches
   * the unregistering from the standard Swing manager in the constructor.
   */
  public class FixToolTipLocationTable extends FTable {
    public FixToolTipLocationTable() {
      FToolTipManager.sharedInstance().registerComponent(this);
    }

    public JToolTip createToolTip() {
      return new FToolTip();
    }

  }

}
