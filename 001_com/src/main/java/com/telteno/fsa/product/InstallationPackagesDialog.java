/*
 * Shows the installation packages known to the product manager in a one-row-selectable table, with
 * a read-only details pane beside it that holds the selected package's description. The selection
 * listener drives the details text and the enabled state of the delete and export buttons.
 * update() reloads the table model and restores a selection. Product-manager events, the refresh
 * button and the import flow all end in update(). Dialog size, divider position and the last
 * import and export directories are stored as session properties: they are read in the
 * constructor, in componentShown and in the file choosers, and written in dispose and after a
 * chooser is approved.
 */
package com.telteno.fsa.product;

import com.telteno.common.awt.Closable;
import com.telteno.common.awt.ClosablePlainDialog;
import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.ExtensionFileFilter;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FFileChooser;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FSplitPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FTextArea2;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.Platform;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.policy.PolicyExportException;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * canClose reports false while a delete handler is running or the close button is disabled.
 */
final class InstallationPackagesDialog extends ClosablePlainDialog implements
    Closable {

  /**
   * The jar filter is always offered. getExportFile makes it the default filter on platforms other
   * than Windows, and the export handler picks the FSC exporter when it accepts the chosen file.
   */
  private static final ExtensionFileFilter jarFileFilter =
      new ExtensionFileFilter(
          ".jar", ResourceUtils.getResourceString("jarFiles"));
  /**
   * Added to availableFilters only on Windows, where it is also the default export filter; a file
   * it accepts is exported as an MSI package.
   */
  private static final ExtensionFileFilter msiFileFilter =
      new ExtensionFileFilter(
          ".msi", ResourceUtils.getResourceString("msiFiles"));

  private final FsaPrivateApi fsa;
  private final FTextArea2 detailsField = new FTextArea2();
  private final FTable tableControl = new FTable();
  private final FSplitPane splitPane;

  /**
   * Must be built before initTableView, which reads its column names and installs it into the
   * table; later code fetches the model back from the table rather than using this field.
   */
  private PackagesTableModel packagesTableModel = null;
  /**
   * True only inside the delete-key and delete-button handlers, where a finally block resets it so
   * canClose can refuse closing during a delete.
   */
  private boolean isDeleteAction = false;

  private List<ExtensionFileFilter> availableFilters;
  /**
   * Kept in a field so componentShown and update can call valueChanged directly; it is assigned by
   * addSelectionListener, the last step of the constructor.
   */
  private ListSelectionListener listSelectionListener;

  private final FButton refreshButton = new FButton();
  private final FButton deleteButton = new FButton();
  private final FButton importButton =
      new FButton(ResourceUtils.getResourceString("importButton"));
  private final FButton exportButton =
      new FButton(ResourceUtils.getResourceString("exportButton"));
  /**
   * File name of the last imported file; update selects the row whose package name plus ".jar"
   * equals it, then clears it.
   */
  private String packageToSelect = null;

  InstallationPackagesDialog(FsaPrivateApi fsa, Window parent) {
    super("installationPackagesDialog", parent, ResourceUtils
        .getResourceString("InstallationPacketsViewDialogTitle"));

    this.fsa = fsa;

    packagesTableModel = new PackagesTableModel(fsa.getProductManagerPrv());
    initTableView();
    initFileFilters();

    detailsField.setLineWrap(false);
    detailsField.setWrapStyleWord(true);
    // make detail text area read only
    detailsField.setEditable(false);
    detailsField.setBorder(BorderFactory.createEmptyBorder());

    // resize option to the dialog
    setResizable(true);

    // Details Panel
    FLabel detailsHeading =
        UiUtils.createHeading2Label(ResourceUtils
            .getResourceString("packageDetail"));

    FPanel detailsPanel = new FPanel(new FGridBagLayout());
    detailsPanel.add(detailsHeading, FGridBagLayout.getSharedConstraints(0, 0,
        1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
        FGridBagConstraints.Fill.GB_NONE, 10, 16, 0, 0));
    // The heading row has weighty 0 and this row weighty 1, so all extra height goes to the
    // details text.
    detailsPanel.add(detailsField, FGridBagLayout.getSharedConstraints(0, 1, 1,
        1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER,
        FGridBagConstraints.Fill.GB_BOTH, 10, 16, 0, 0));

    FScrollPane detailsScrollPane = new FScrollPane(detailsPanel);
    detailsScrollPane.setBorder(BorderFactory.createEmptyBorder());
    detailsScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

    // Packages Panel
    FScrollPane scrollPane = new FScrollPane(tableControl);
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

    FPanel packagesPanel = new FPanel(new FGridBagLayout());
    packagesPanel.add(scrollPane, FGridBagLayout.getSharedConstraints(0, 0, 1,
        1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER,
        FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));

    FPanel buttonPanel = new FPanel(new FGridBagLayout());

    buttonPanel.add(refreshButton, FGridBagLayout.getSharedConstraints(0, 0, 1,
        1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
        FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
    UiResourceUtils.setTextAndMnemonicFromResources(refreshButton,
        "refreshButton");
    // In read-only mode only the refresh button is added to the panel; delete, export and import
    // get their labels and mnemonics only when editing is allowed.
    if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
      UiResourceUtils.setTextAndMnemonicFromResources(deleteButton,
          "deleteButton");

      exportButton.setMnemonic(ResourceUtils
          .getMnemonicFromResources("exportButtonMnemonic"));
      importButton.setMnemonic(ResourceUtils
          .getMnemonicFromResources("importButtonMnemonic"));

      buttonPanel.add(deleteButton, FGridBagLayout.getSharedConstraints(1, 0, 1,
          1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
          FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));
      buttonPanel.add(exportButton, FGridBagLayout.getSharedConstraints(2, 0, 1,
          1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
          FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));
      buttonPanel.add(importButton, FGridBagLayout.getSharedConstraints(3, 0, 1,
          1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
          FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));
    }

    // Split Pane
    packagesPanel.setMinimumSize(new Dimension(0, 0));
    detailsPanel.setMinimumSize(new Dimension(0, 0));
    detailsScrollPane.setRequestFocusEnabled(false);
    detailsPanel.setRequestFocusEnabled(false);
    splitPane = new FSplitPane(FSplitPane.HORIZONTAL_SPLIT, true, packagesPanel,
        detailsScrollPane);
    // A weight of 0.5 shares any extra width equally between the table and the details when the
    // dialog is resized.
    splitPane.setResizeWeight(0.5);
    splitPane.setDividerSize(6);
    splitPane.setRequestFocusEnabled(false);
    
    // provide border for split pane
    splitPane.setBorder(BorderFactory.createLineBorder(Style.BORDER_COLOR));

    // Panel
    FPanel panel = new FPanel(new FGridBagLayout());
    panel.add(splitPane, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0,
        1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0,
        0, 0));

    panel.add(buttonPanel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0,
        0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 0, 0,
        0));

    insertContent(getTitle(), panel);

    // display first package's details if possible
    if (tableControl.getRowCount() > 0) {
      tableControl.setRowSelectionInterval(0, 0);
      for (int i = 0; i < tableControl.getColumnCount(); i++) {
        tableControl.setColumnAutoResize(i, false);
      }
    }

    // Delete starts enabled only with at least one row, a selected row and a session that is not
    // read-only; the selection listener keeps the same rule later.
    if (tableControl.getRowCount() > 0
        && tableControl.getSelectedRowCount() > 0 && !fsa.getSessionManagerPrv().isReadOnlyMode()) {
      deleteButton.setEnabled(true);
    } else {
      deleteButton.setEnabled(false);
    }

    // display details area
    addComponentListener(new ComponentAdapter() {
      // Runs each time the dialog is shown. The stored "proportion" is passed to
      // setDividerLocation(int), so it is the pixel location saved by dispose, not a fraction.
      public void componentShown(ComponentEvent e) {
        int proportion =
            InstallationPackagesDialog.this.fsa.getSessionManagerPrv()
                .getIntProperty(
                    "fsa.product.InstPackagesDialog.proportion");

        splitPane.setDividerLocation(proportion);
        // display first package's details if possible
        if (tableControl.getRowCount() > 0) {
          tableControl.setRowSelectionInterval(0, 0);
          // Calls the listener directly so the details pane is filled even if row 0 was already
          // selected and no selection event fires.
          listSelectionListener.valueChanged(new ListSelectionEvent(this, -1,
              -1, true));
        }
        // Turns auto-resize back on for the second-to-last column, which is index 1 when there are
        // three columns.
        tableControl.setColumnAutoResize(tableControl.getColumnModel()
            .getColumnCount() - 2, true);
        tableControl.requestFocus();
      }
    });

    // set width and height of dialog from last configuration
    int w =
        fsa.getSessionManagerPrv().getIntProperty(
            "fsa.product.InstPackagesDialog.width");
    int h =
        fsa.getSessionManagerPrv().getIntProperty(
            "fsa.product.InstPackagesDialog.height");
    setSize(w, h);

    // Replaces the column model that initTableView installed, so the widths set there are
    // superseded by the ones computed here.
    tableColumnAutoResize();

    addDelKeyListener();

    addButtonListeners();

    // Any package added or deleted through the product manager reloads the table. After an import,
    // this is the path by which packageToSelect gets selected.
    this.fsa.getProductManagerPrv().addInstallationPackageListener(new InstallationPackageListener() {
      public void newInstallationPackageAvailable(InstallationPackageEvent event) {
        InstallationPackagesDialog.this.update();
      }

      public void installationPackageHasBeenDeleted(InstallationPackageEvent event) {
        InstallationPackagesDialog.this.update();
      }
    });

    // Must come last: it runs the listener once at once, and that needs the table, model and
    // buttons already set up.
    addSelectionListener();
  }

  private void initFileFilters() {
    this.availableFilters = new ArrayList<ExtensionFileFilter>();
    this.availableFilters.add(jarFileFilter);
    if (Platform.currentPlatform().isWindows()) {
      this.availableFilters.add(msiFileFilter);
    }
  }

  /**
   * The Delete key works only while the table itself has focus, and is registered only when the
   * session is not read-only.
   */
  private void addDelKeyListener() {
    if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
      this.tableControl.registerKeyboardAction(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              try {
                isDeleteAction = true;
                // The close button is disabled for the whole deletion and re-enabled in finally,
                // even if deleteItem throws.
                getCloseButton().setEnabled(false);
                deleteItem();
              } finally {
                isDeleteAction = false;
                getCloseButton().setEnabled(true);
              }
            }
          }, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
          JComponent.WHEN_FOCUSED);
    }
  }

  private void addButtonListeners() {
    refreshButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The product manager refreshes its package list first, then update re-reads it into the
        // table model.
        fsa.getProductManagerPrv().refresh();
        InstallationPackagesDialog.this.update();
      }
    });

    importButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        importPackage();
      }
    });
    exportButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // The export button is enabled only when the selected package has signed or unsigned
          // status, so a row is normally selected here.
          int row = tableControl.getSelectedRow();
          InstallationPackage ip =
              ((PackagesTableModel) tableControl.getModel())
                  .getInstallationPackage(row);
          File exportFile = getExportFile(ip);
          // Null means the user cancelled the chooser or declined to overwrite an existing file.
          if (exportFile == null)
            return;
          // getExportFile appends the current filter's extension to a name no filter accepts, so
          // the returned file normally matches exactly one branch here.
          if (jarFileFilter.accept(exportFile)) {
            fsa.getProductManagerPrv().exportFscPackage(ip, exportFile);
          } else if (msiFileFilter.accept(exportFile)) {
            fsa.getProductManagerPrv().exportMsiPackage(ip, exportFile);
          }
        } catch (PolicyExportException ex) {
          // On failure the dialog closes first, saving its size and divider location. The GUI
          // manager then moves to the failing node when the exception carries an error location,
          // and shows the message last.
          dispose();
          PolicyExportException.ErrorLocation errorLocation = ex.getErrorLocation();
          if (errorLocation != null) {
            fsa.getGUIManagerPrv().locateOid(errorLocation.getErrorDomain(),
                errorLocation.getErrorNode().getNumberedOidString(),
                errorLocation.getErrorRowIndex(), false);
          }
          fsa.getGUIManagerPrv().showErrorMessage(ex.getLocalizedMessage());
        } catch (ExportPackageException ex) {
          dispose();
          fsa.getGUIManagerPrv().showErrorMessage(ex.getLocalizedMessage());
        }
      }
    });

    deleteButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          isDeleteAction = true;
          getCloseButton().setEnabled(false);
          // Deletes only when rows exist and the session is not read-only; otherwise the button
          // just disables itself.
          if ((tableControl.getRowCount() > 0)
              && !fsa.getSessionManagerPrv().isReadOnlyMode()) {
            deleteItem();
          } else {
            deleteButton.setEnabled(false);
          }
        } finally {
          isDeleteAction = false;
          getCloseButton().setEnabled(true);
        }
      }
    });
  }

  /**
   * set details information according to selected packet
   */
  private void addSelectionListener() {
    listSelectionListener = new ListSelectionListener() {
      // Recomputes the details text and the delete and export states from the current selection,
      // so it can be called with a dummy event at any time.
      public void valueChanged(ListSelectionEvent e) {
        int row = tableControl.getSelectedRow();
        InstallationPackage pack = null;

        if (row != -1) {
          String packageDetails = "";
          try {
            pack =
                ((PackagesTableModel) tableControl.getModel())
                    .getInstallationPackage(row);
            if (pack != null) {
              packageDetails = pack.getDescription();
            }
          } catch (IOException ex) {
            // A package whose description cannot be read shows the exception message in the
            // details pane; pack stays null, so export is disabled.
            packageDetails = ex.getLocalizedMessage();
          }
          setPackageDetails(packageDetails);
        } else {
          setPackageDetails("");
        }

        deleteButton.setEnabled((tableControl.getSelectedRowCount() > 0)
            && !fsa.getSessionManagerPrv().isReadOnlyMode());

        if (pack != null) {
          // Export is enabled only for packages whose status is SIGNED_STATUS or UNSIGNED_STATUS.
          exportButton.setEnabled((pack.getStatusID() == InstallationPackage.SIGNED_STATUS) || 
                                  (pack.getStatusID() == InstallationPackage.UNSIGNED_STATUS));
        } else {
          exportButton.setEnabled(false);
        }
        tableControl.validate();
        tableControl.repaint();
      }
    };

    this.tableControl.getSelectionModel().addListSelectionListener(
        listSelectionListener);

    // Syncs the details and buttons with the selection made earlier in the constructor.
    listSelectionListener.valueChanged(new ListSelectionEvent(this, -1, -1, true));
  }

  /**
   * @return true if the close button is enabled and no deletion is in progress
   */
  public boolean canClose() {
    return getCloseButton().isEnabled() && !isDeleteAction;
  }

  /**
   * Each column width is the pixel width of its header text plus "www" in the table's current
   * font; column 1 instead gets 21 extra "w" characters, making it much wider.
   */
  private void tableColumnAutoResize() {
    FontMetrics fm = tableControl.getFontMetrics(tableControl.getFont());
    int colNum = tableControl.getColumnCount();
    TableColumnModel model = new DefaultTableColumnModel();
    TableColumn col;
    for (int i = 0; i < colNum; i++) {
      String colName = tableControl.getColumnName(i);
      if (i == 1) {
        col =
            new TableColumn(1, fm
                .stringWidth(colName + "wwwwwwwwwwwwwwwwwwwww"));
      } else {
        col =
            new TableColumn(i, fm.stringWidth(colName + "www"));
      }

      col.setHeaderValue(colName);

      model.addColumn(col);
    }
    tableControl.setColumnModel(model);
  }

  /**
   * Builds three columns whose preferred widths are header width plus 3, 35 or 16 "w" characters.
   * Columns 1 and 2 then get a narrower current width from a shortened header: a 6-character
   * header becomes header plus "w", and a 14-character header becomes its first 10 characters plus
   * "www". Column 1 then adds 21 more "w" characters and column 2 adds 11.
   */
  private void initTableView() {
    FontMetrics fm = tableControl.getFontMetrics(tableControl.getFont());
    int colNum = 3;
    TableColumnModel model = new DefaultTableColumnModel();
    TableColumn col;
    String minName;
    String www;
    for (int i = 0; i < colNum; i++) {
      String colName = packagesTableModel.getColumnName(i);
      www = "www";
      if (i == 1) {
        www = "wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww";
      }
      else if(i==2){
        www = "wwwwwwwwwwwwwwww";
      }
      col = new TableColumn(i, fm.stringWidth(colName + www));
      col.setHeaderValue(colName);
      minName = colName.length() < 10 ? colName + 'w' : colName.substring(0, 10) + "www";
      if(i==1)
        col.setWidth(fm.stringWidth(minName + "wwwwwwwwwwwwwwwwwwwww"));
      if(i==2)
        col.setWidth(fm.stringWidth(minName + "wwwwwwwwwww"));
      model.addColumn(col);
    }
    tableControl.setColumnModel(model);
    
    // With auto-resize off, columns keep their set widths and the scroll pane scrolls horizontally
    // instead of squeezing them.
    tableControl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    tableControl.setRowSelectionAllowed(true);
    // Single selection means getSelectedRows in deleteItem returns at most one row.
    tableControl.getSelectionModel().setSelectionMode(
        ListSelectionModel.SINGLE_SELECTION);
    tableControl.setModel(packagesTableModel);

    for (int i = 0; i < 3; i++) {
      tableControl.setColumnAutoResize(i, false);
    }
  }

  /**
   * Reloads the model, then picks a selection. A just-imported package wins and ends the method.
   * Otherwise the previous row is kept if it still exists, or the last row is taken; for example,
   * if row 4 was selected and 3 rows remain, row 2 is selected. With no previous selection, row 0
   * is used.
   */
  void update() {
    int prevSelectedRow = tableControl.getSelectedRow();

    PackagesTableModel packagesTableModel =
        (PackagesTableModel) tableControl.getModel();
    packagesTableModel.update();

    // Called before a row is reselected; the later setRowSelectionInterval fires the registered
    // listener again through the selection model.
    listSelectionListener.valueChanged(new ListSelectionEvent(this, -1, -1, true));

    deleteButton.setEnabled((tableControl.getSelectedRowCount() > 0)
        && !fsa.getSessionManagerPrv().isReadOnlyMode());
    if (tableControl.getRowCount() > 0) {
      if (packageToSelect != null) {
        // Scans from the last row down. An imported .msi file name never equals a package name
        // plus ".jar", so no row is selected here for it; packageToSelect is cleared either way.
        for (int i = packagesTableModel.getRowCount(); --i >= 0;) {
          InstallationPackage installationPackage = packagesTableModel
              .getInstallationPackage(i);
          if (packageToSelect.equals(installationPackage.getName() + ".jar")) {
            tableControl.setRowSelectionInterval(i, i);
            break;
          }
        }
        packageToSelect = null;
        // Returning here stops the previous-row logic below from overriding the selected import.
        return;
      }

      if (prevSelectedRow != -1) {
        if (prevSelectedRow < tableControl.getRowCount()) {
          tableControl.setRowSelectionInterval(prevSelectedRow, prevSelectedRow);
        } else {
          int ind = tableControl.getRowCount() - 1;
          tableControl.setRowSelectionInterval(ind, ind);
        }
      } else {
        tableControl.setRowSelectionInterval(0, 0);
      }
    }
  }

  /** save changes to preference and close the dialog */
  public void dispose() {
    fsa.getSessionManagerPrv().setIntProperty(
        "fsa.product.InstPackagesDialog.width", getWidth());
    fsa.getSessionManagerPrv().setIntProperty(
        "fsa.product.InstPackagesDialog.height", getHeight());
    fsa.getSessionManagerPrv().setIntProperty(
        "fsa.product.InstPackagesDialog.proportion",
        splitPane.getDividerLocation());

    super.dispose();
  }

  /**
   * The wording and default answer of the confirmation depend on status. If a selected row's
   * column 0 equals the "okStatus" text, the "deletingPacket" question defaults to No; otherwise
   * the other question defaults to Yes.
   */
  void deleteItem() {
    int[] rows = tableControl.getSelectedRows();

    PackagesTableModel ptModel =
        (PackagesTableModel) tableControl.getModel();
    int answer;
    boolean action = false;

    for (int row : rows) {
      if (ptModel.getValueAt(row, 0).equals(ResourceUtils.getResourceString("okStatus"))) {
        action = true;
      }
    }

    if (action) {
      answer =
          fsa.getGUIManagerPrv().showOptionDialog(
              ResourceUtils.getResourceString("deletingPacket"),
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
              new Object[] {
                  CommonStrings.YES, CommonStrings.NO},
              CommonStrings.NO);
    } else {
      answer =
          fsa.getGUIManagerPrv().showOptionDialog(
              ResourceUtils.getResourceString("doYouWantDeleteThePacket"),
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
              new Object[] {
                  CommonStrings.YES, CommonStrings.NO},
              CommonStrings.YES);
    }

    if (answer == JOptionPane.YES_OPTION) {
      for (int row : rows) {
        InstallationPackage pack =
            ptModel.getInstallationPackage(row);
        try {
          fsa.getProductManagerPrv().deleteInstallationPackage(pack);
          // The model is told about each row only after that package is deleted; a package that
          // fails to delete shows an error, and the loop goes on with the next row.
          ptModel.tableRowsDeleted(row, row + 1);
        } catch (IOException io) {
          fsa.getGUIManagerPrv().showErrorMessage(
              ResourceUtils.getResourceString("cannotDeletePackage",
                  new Object[] {
                      pack.getName(), io}));
        }
      }

      if ((tableControl.getRowCount() > 0)
          && (tableControl.getSelectedRowCount() > 0)
          && !fsa.getSessionManagerPrv().isReadOnlyMode()) {
        deleteButton.setEnabled(true);

        if (rows.length > 0) {

          // Reselects at the deleted index when it is still valid, otherwise the row above. For
          // example, deleting row 2 of 3 leaves 2 rows, so row 1 is selected. Because the row
          // count is above 0 here, an index that is out of range is at least 1, so the row above
          // is never negative.
          if (rows[rows.length - 1] < tableControl.getRowCount()) {
            tableControl.setRowSelectionInterval(rows[rows.length - 1],
                rows[rows.length - 1]); // select after deletion
          } else {
            tableControl.setRowSelectionInterval(rows[rows.length - 1] - 1,
                rows[rows.length - 1] - 1);
          }
        }
      } else {
        deleteButton.setEnabled(false);
      }
    }
  }

  /**
   * method to update Details text area information
   * 
   * @param list
   *          : Details of the currently selected package.
   */
  public void setPackageDetails(String list) {
    Document document = new DefaultStyledDocument();

    try {
      MutableAttributeSet attrset = new SimpleAttributeSet();
      StyleConstants.setFontFamily(attrset, "sansserif");
      document.insertString(0, list, attrset);
      detailsField.setDocument(document);
      detailsField.setCaretPosition(0);
      validate();
    }
    // some thing wrong in the text
    catch (BadLocationException ex) {
      // Inserting at offset 0 of a new empty document is always a valid location, so this is
      // wrapped as unchecked.
      throw new RuntimeException(ex);
    }
  }
  
  private void importPackage() {
    File file = getImportFile();
    if (file != null) {
      // Stored before the import starts so the update fired by the new-package event can select
      // the imported row.
      packageToSelect = file.getName();
      fsa.getProductManagerPrv().importPackage(file);
    }
  }
  /**
   * Opens in the remembered import directory, or the chooser's default when none is stored. The
   * directory is remembered only when a file is approved; cancel returns null.
   */
  private File getImportFile() {
    String importDir = fsa.getSessionManagerPrv().getProperty(
        "fsa.product.InstPackagesDialog.import.dir");
    FFileChooser chooser = new FFileChooser("installationPackageImportFileChooser",
        importDir != null ? new File(importDir) : null);
    chooser.setDialogType(JFileChooser.OPEN_DIALOG);
    chooser.setDialogTitle(ResourceUtils.getResourceString("importPackage.title"));
    chooser.setApproveButtonText(ResourceUtils.getResourceString("importPackage.approveButton"));
    chooser.setApproveButtonMnemonic(ResourceUtils.getMnemonicFromResources("importPackage.approveButton.mnemonic"));
    chooser.setApproveButtonToolTipText(ResourceUtils.getResourceString("importPackage.approveButton.tooltip"));
    chooser.setAcceptAllFileFilterUsed(true);
    chooser.show();
    if (chooser.showDialog(this, null) == JFileChooser.APPROVE_OPTION) {
      File selectedFile = chooser.getSelectedFile();
      if (selectedFile != null) {
        fsa.getSessionManagerPrv().setProperty("fsa.product.InstPackagesDialog.import.dir",
            chooser.getCurrentDirectory().getAbsolutePath());
        return selectedFile;
      }
    }
    return null;
  }

  /**
   * Offers every available filter. The suggested name is the package name with a known extension
   * stripped case-insensitively, so "Tool.JAR" becomes "Tool". It is placed in the remembered
   * export directory only if that directory still exists.
   */
  private File getExportFile(InstallationPackage instPackage) {
    String exportDir = fsa.getSessionManagerPrv().getProperty(
        "fsa.product.InstPackagesDialog.export.dir");
    FFileChooser chooser = new FFileChooser("installationPackageExportFileChooser",
        exportDir != null ? new File(exportDir) : null);
    chooser.setDialogType(JFileChooser.SAVE_DIALOG);
    chooser.setDialogTitle(ResourceUtils.getResourceString("exportPackage.title")); 
        chooser.setApproveButtonText(ResourceUtils.getResourceString(
            "exportPackage.approveButton")); 
    chooser.setApproveButtonMnemonic(
        ResourceUtils.getMnemonicFromResources("exportPackage.approveButton.mnemonic")); 
    chooser.setApproveButtonToolTipText(ResourceUtils.getResourceString(
            "exportPackage.approveButton.tooltip"));
    // get filename without extension
    String name = instPackage.getName();
    for (ExtensionFileFilter filter : availableFilters) {
      chooser.addChoosableFileFilter(filter);
      String extension = filter.getExtension();
      // The English locale keeps lower-casing independent of the user's locale; the filters were
      // built with lower-case ".jar" and ".msi".
      if (name.toLowerCase(Locale.ENGLISH).endsWith(extension)) {
        name = name.substring(0, name.length() - extension.length());
      }
    }
    if (Platform.currentPlatform().isWindows()) {
      chooser.setFileFilter(msiFileFilter);
    } else {
      chooser.setFileFilter(jarFileFilter);
    }
    // Without the accept-all filter, getFileFilter returns one of the added ExtensionFileFilters,
    // and the cast below depends on that.
    chooser.setAcceptAllFileFilterUsed(false);
    if (exportDir != null && exportDir.trim().length() > 0) {
      File exportDirFile = new File(exportDir);
      if (exportDirFile.exists() && exportDirFile.isDirectory()) {
        chooser.setSelectedFile(new File(exportDir, name));
      } else {
        chooser.setSelectedFile(new File(name));
      }
    } else {
      chooser.setSelectedFile(new File(name));
    }
    if (chooser.showDialog(this, null) == JFileChooser.APPROVE_OPTION) {
      File selectedFile = chooser.getSelectedFile();
      if (selectedFile != null) {
        if (!acceptedByAnyFilter(selectedFile)) {
          ExtensionFileFilter fileFilter = (ExtensionFileFilter) chooser.getFileFilter();
          // A name no available filter accepts gets the current filter's extension; for example,
          // "tool" with the msi filter becomes "tool.msi".
          selectedFile = new File(selectedFile.getParentFile(), selectedFile.getName() + fileFilter.getExtension());
        }
        // An existing file is returned only if the user confirms the overwrite; declining returns
        // null and leaves the stored export directory unchanged.
        if (!selectedFile.exists() || fsa.getGUIManager().userConfirmed(ResourceUtils.getResourceString("exportPackage.overwrite?", new Object[] {
            selectedFile.getAbsolutePath()}))) 
        {
          fsa.getSessionManagerPrv().setProperty("fsa.product.InstPackagesDialog.export.dir",
              chooser.getCurrentDirectory().getAbsolutePath());
          return selectedFile;
        }
      }
    }
    return null;
  }
  
  /**
   * Checks only the filters for this platform, so on platforms other than Windows only the jar
   * filter is tried.
   */
  private boolean acceptedByAnyFilter(File file) {
    for (ExtensionFileFilter filter : availableFilters) {
      if (filter.accept(file)) {
        return true;
      }
    }
    return false;
  }
}
