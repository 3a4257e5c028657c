/*
 * Edits the ignored-items policy table of the selected domain, and below it lists the spyware
 * reported for that domain so that selected entries can be added to the ignored table. update
 * walks the domain tree, collects records from each host's detected and quarantine tables, and
 * refills the reported table. It runs on start, after the clear and undo actions, on batch status
 * changes, and on domain structure changes that touch the selected domain. start registers its two
 * listeners once; stop removes them, saves the table layout and resets the column setup flag.
 */
package com.telteno.fsasw.ignored;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpString;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.common.awt.table.item.AbstractItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.hostmessage.Alert;
import com.telteno.fsa.policy.PolicyManager;
import com.telteno.fsa.policy.editors.PolicyEditorComponent;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fsa.status.BatchStatusChangeEvent;
import com.telteno.fsa.status.BatchStatusChangeListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This editor allows a spyware to be ignored.
 */
public final class IgnoredSpywareEditor extends TableEditor {
  /**
   * OID of the ignored-items policy table; both the duplicate check and the insertion fetch the
   * selected domain's table by it.
   */
  private static final String IGNORED_ITEMS_LIST_OID = "1.3.6.1.4.1.2213.38.1.300.100.200.300.210.100";

  /**
   * Column index of the spyware family column in the ignored items policy table.
   */
  private static final int SPYWARE_FAMILY_INDEX = 2;

  /**
   * Created on first use in createAllowSpywareRule and reused for later requests.
   */
  private ExcludeSpywareDialog excludeSpywareDialog;

  /**
   * The reported-spyware table from the component, looked up by id in initComponent; every later
   * method depends on it being set there first.
   */
  private ItemsTable<SpywareTableRecord> detectedSpywareTable;

  /**
   * Non-null exactly while registered with the status manager, so start cannot register twice and
   * stop removes only what was added.
   */
  private BatchStatusChangeListener statusListener = null;

  private DomainStructureAdapter domainStructureListener = null;

  /**
   * Limits state restore and renderer installation to once per start/stop cycle; stop sets it back
   * to false.
   */
  private boolean columnModelInited = false;

  /**
   * Each property pairs a resource label with an id that becomes the column identifier, which is
   * how setupStatusColumnRenderer finds "status". Severity and timestamp return raw values from
   * getValue but show formatted text through getVisualValueRepresentation.
   */
  protected PolicyEditorComponent createComponent() {
    return new IgnoredSpywareEditorComponent(Arrays.<SpywareTableRecordProperty>asList(
        new SpywareTableRecordProperty(ResourceUtils.getResourceString("reportedSpyware.name"), "name") {
          public Object getValue(final SpywareTableRecord item) {
            return item.getName();
          }
        },
        new SpywareTableRecordProperty(ResourceUtils.getResourceString("reportedSpyware.type"), "type") {
          public Object getValue(final SpywareTableRecord item) {
            return item.getType();
          }
        },
        new SpywareTableRecordProperty(ResourceUtils.getResourceString("reportedSpyware.severity"), "severity") {
          public Object getValue(final SpywareTableRecord item) {
            return item.getSeverity();
          }

          public String getVisualValueRepresentation(final SpywareTableRecord item) {
            return item.getSeverityString();
          }
        },
        new SpywareTableRecordProperty(ResourceUtils.getResourceString("reportedSpyware.host"), "host") {
          public Object getValue(final SpywareTableRecord item) {
            return item.getHost();
          }
        },
        new SpywareTableRecordProperty(ResourceUtils.getResourceString("reportedSpyware.status"), "status") {
          public Object getValue(final SpywareTableRecord item) {
            return item.getStatus();
          }
        },
        new SpywareTableRecordProperty(ResourceUtils.getResourceString("reportedSpyware.timestamp"), "timestamp") {
          public Object getValue(final SpywareTableRecord item) {
            return item.getTimestamp();
          }

          public String getVisualValueRepresentation(final SpywareTableRecord item) {
            return item.getTimestampString();
          }
        }
    ));
  }

  protected PolicyTableModel createTableModel() {
    // Every cell is read-only, so the ignored table changes only through the button actions and
    // createAllowSpywareRule.
    return new PolicyTableModel(fsa, this) {
      public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        return false;
      }
    };
  }

  protected String getMibColumnName(final int leafIndex) {
    // The spyware family leaf gets a resource label; every other leaf keeps the inherited name.
    if (leafIndex == SPYWARE_FAMILY_INDEX) {
      return ResourceUtils.getResourceString("name.column");
    }
    return super.getMibColumnName(leafIndex);
  }

  protected void initComponent() {
    super.initComponent();

    // The allow button is wired even in read-only mode, but the component then never adds that
    // button to its layout.
    component.addActionListener(IgnoredSpywareEditorComponent.ALLOW_SPYWARE_BUTTON_ID, new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        createAllowSpywareRule();
      }
    });

    detectedSpywareTable = (ItemsTable) component.getComponentById(
        IgnoredSpywareEditorComponent.DETECTED_SPYWARE_TABLE_ID);
    detectedSpywareTable.getTableHeader().setReorderingAllowed(true);
    detectedSpywareTable.setSortingEnabled(true);
    // Rows are made tall enough for both host icons and the security alert icon drawn in the
    // status column.
    detectedSpywareTable.setRowHeightToFitIcon(Math.max(Host.getMaxIconHeight(), Alert.SECURITY_ALERT_ICON.getIconHeight()));

    // Double-click allowing and selection-driven button enabling exist only when the session can
    // edit; the initial call starts the button disabled while nothing is selected.
    if (!fsa.getSessionManager().isReadOnlyMode()) {
      detectedSpywareTable.addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          createAllowSpywareRule();
        }
      });
      detectedSpywareTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(final ListSelectionEvent event) {
          updateAllowButtonState();
        }
      });
      updateAllowButtonState();
    }
  }

  /**
   * The superclass may rebuild the column model many times, but restoring saved layout and
   * installing the status renderer happen only on the first call after start.
   */
  protected void setupColumnModel() {
    super.setupColumnModel();
    if (!columnModelInited) {
      restoreUIStateOfComponent();
      setupStatusColumnRenderer();
      columnModelInited = true;
    }
  }

  private void setupStatusColumnRenderer() {
    final TableColumnModel columnModel = detectedSpywareTable.getColumnModel();
    // Finds the column by the "status" id given in createComponent; Swing's getColumnIndex throws
    // if no column has that identifier.
    final int statusColumnIndex = columnModel.getColumnIndex("status");
    final TableColumn column = columnModel.getColumn(statusColumnIndex);
    column.setCellRenderer(new FTableCellRenderer() {
      // For an unsafe record the cell draws exactly one icon, the security alert at index 0; other
      // records keep the default icons.
      protected int getObjectIconCount() {
        final SpywareTableRecord item =
            detectedSpywareTable.getModel().getItem(row);
        if (item.isUnsafe()) {
          return 1;
        }

        return super.getObjectIconCount();
      }

      protected Icon getObjectIcon(final int i, final boolean expanded) {
        final SpywareTableRecord item =
            detectedSpywareTable.getModel().getItem(row);
        if (item.isUnsafe() && i == 0) {
          return Alert.SECURITY_ALERT_ICON;
        }

        return super.getObjectIcon(i, expanded);
      }
    });
  }

  private void restoreUIStateOfComponent() {
    detectedSpywareTable.restoreUiState(fsa.getSessionManager(),
        "fsasw.ignoredSpywareEditor.reportedSpywareTable");
  }

  private void saveUIStateOfComponent() {
    detectedSpywareTable.saveUiState(fsa.getSessionManager(),
        "fsasw.ignoredSpywareEditor.reportedSpywareTable");
  }

  /**
   * Enabled exactly when at least one reported row is selected.
   */
  private void updateAllowButtonState() {
    component.setComponentEnabled(IgnoredSpywareEditorComponent.ALLOW_SPYWARE_BUTTON_ID,
        !detectedSpywareTable.getSelectionModel().isSelectionEmpty());
  }

  private void createAllowSpywareRule() {
    // get a list of the selected Spyware
    // don't add anything that is already allowed on domain level
    // however, there is a difference between an ignored item that is
    // inherited from a higher domain and an ignored item that is set
    // explicitly for this domain
    // inherited is ok, explicit is not
    List<Spyware> spywares = getSelectedSpyware();
    // With one selected item already explicit on this domain, the warning names that item and
    // nothing is opened. With several, explicit ones are dropped: selecting 3 of which 1 is
    // explicit gives the "some" warning and proceeds with 2. An empty selection also ends in the
    // "all" warning.
    int origSize = spywares.size();
    if (origSize == 1 && isSpywareExcludedOnDomainLevel(spywares.get(0).getName())) {
          fsa.getGUIManager().showWarningMessage(ResourceUtils.getResourceString(
                "warning.spywareAlreadyAllowed", new Object[] {spywares.get(0).getName()}));
          return;
    }

    for (Iterator<Spyware> i = spywares.iterator(); i.hasNext();) {
      Spyware spyware = i.next();
      if (isSpywareExcludedOnDomainLevel(spyware.getName())) {
        i.remove();
      }
    }
    if (spywares.size() == 0) {
      fsa.getGUIManager().showWarningMessage(ResourceUtils.getResourceString(
          "warning.allSpywareAlreadyAllowed"));
      return;
    }
    if (spywares.size() != origSize) {
      // some of the selected threats are already allowed; warn and go on with the rest
      fsa.getGUIManager().showWarningMessage(ResourceUtils.getResourceString(
          "warning.someSpywareAlreadyAllowed"));
    }
    if (excludeSpywareDialog == null) {
      excludeSpywareDialog = new ExcludeSpywareDialog(fsa.getGUIManager().getMainWindow(),
          fsa.getSessionManager());
    }
    // The policy rows are added only if the dialog reports acceptance; the table model is then
    // refreshed, the edit/remove state recomputed and the reported list rebuilt.
    if (spywares != null && excludeSpywareDialog.allowSpyware(spywares)) {
      addToIgnoredItemsList(spywares);
      //Update editor tables
      getModel().fireTableDataChanged();
      updateEditRemoveState();
      update();
    }
  }

  /**
   * Converts each selected record into a Spyware carrying name, type and both severity forms;
   * host, status and timestamp are not carried over.
   */
  private List<Spyware> getSelectedSpyware() {
    final List<SpywareTableRecord> records =
        detectedSpywareTable.getSelectedItems();
    final List<Spyware> spyware = new ArrayList<Spyware>();
    for (SpywareTableRecord record : records) {
      spyware.add(new Spyware(record.getName(), record.getType(),
          record.getSeverity(), record.getSeverityString()));
    }
    return spyware;
  }

  /**
   * Looks the name up in the selected domain's ignored table, creating the table if needed. A row
   * inherited from a parent domain returns false, so such an item may still be added explicitly
   * here; only a row set on this domain returns true.
   */
  boolean isSpywareExcludedOnDomainLevel(String spywareName) {
    RITable riTable = fsa.getPolicyManager().getPolicyTable(
        fsa.getGUIManager().getSelectedDomain(), IGNORED_ITEMS_LIST_OID,
        PolicyManager.CreateTable.CREATE_TABLE);
    int index = riTable.searchRow(createIgnoredTableRow(spywareName));
    if (index != -1) {
        return !riTable.isRowInheritedAt(index);
    }
    return false;
  }

  private void addToIgnoredItemsList(List<Spyware> spywares) {
    // Names go through a set, so the same spyware reported by two hosts yields a single row; set
    // iteration leaves the insertion order unspecified.
    Set<String> spywareNames = new HashSet<String>();
    for (Spyware spyware: spywares) {
        spywareNames.add(spyware.getName());
    }
    RITable riTable = fsa.getPolicyManager().getPolicyTable(
        fsa.getGUIManager().getSelectedDomain(), IGNORED_ITEMS_LIST_OID,
        PolicyManager.CreateTable.CREATE_TABLE);

    for (String spywareName: spywareNames) {
      riTable.addRow(createIgnoredTableRow(spywareName));
    }
  }

  private Row createIgnoredTableRow(String spywareName) {
    // Sizes the row to the column count of the current MIB version's entry and fills only the
    // family column, leaving the rest null; searchRow uses this same shape as its template.
    int columnCount = mibTable.getEntry(currentMIBVersion).getChildrenNumber(currentMIBVersion);
    Row newRow = currentTable.createRow(new SnmpVar[columnCount]);

    newRow.setFieldAt(new SnmpString(spywareName), SPYWARE_FAMILY_INDEX);
    return newRow;
  }

  /**
   * Each of these overrides runs the inherited action first and then rebuilds the reported list
   * from the domain.
   */
  protected void clearRowsActionPerformed() {
    super.clearRowsActionPerformed();
    update();
  }

  protected void clearAllRowsActionPerformed() {
    super.clearAllRowsActionPerformed();
    update();
  }

  protected void clearTable() {
    super.clearTable();
    update();
  }

  protected void undoActionPerformed() {
    super.undoActionPerformed();
    update();
  }

  public void start() throws StartException, StartRejectedException {
    super.start();
    update();

    // Batch status events are forwarded to the event dispatch thread before update touches the
    // Swing table.
    if (statusListener == null) {
      statusListener = new BatchStatusChangeListener() {

        public void batchStatusChanged(final BatchStatusChangeEvent event) {
          EventQueueUtilities.invokeInEdt(new Runnable() {
            public void run() {
              update();
            }
          });
        }
      };

      final Set<String> oids = new HashSet<String>(Arrays.asList(new String[]{
          "1.3.6.1.4.1.2213.38.2.300.100.1000.200.100",
          "1.3.6.1.4.1.2213.12.2.240.200.100",
      }));

      // stop must pass an equal OID set with the same listener for removal to match this
      // registration.
      fsa.getStatusManager().addBatchStatusChangeListener(null, oids, statusListener);
    }

    if (domainStructureListener == null) {
      domainStructureListener = new DomainStructureAdapter() {
        public void domainsChanged(final DomainStructureEvent event) {
          final Domain selectedDomain = fsa.getGUIManager().getSelectedDomain();
          // Only structure changes whose children include the selected domain trigger a rebuild;
          // with no selection nothing happens.
          if (selectedDomain != null && event.getChildren().contains(selectedDomain)) {
            update();
          }
        }
      };
      fsa.getDomainManager().addDomainStructureListener(domainStructureListener);
    }
  }

  private void update() {
    // With no current domain the reported table keeps its previous contents.
    final Domain domain = getCurrentDomain();

    if (domain != null) {
      List<SpywareTableRecord> spywareRecords = new ArrayList<SpywareTableRecord>();
      detectedSpywareTable.fill(getSpywareOfDomain(domain, spywareRecords));
    }
  }

  private List<SpywareTableRecord> getSpywareOfDomain(final Domain domain,
      List<SpywareTableRecord> spywareRecords) {
    // A host contributes its detected and quarantine records, and an OldMibException from either
    // table drops only that table's records. Any other domain recurses into each child, all
    // appending to the same list, which is also the return value.
    if (domain instanceof Host) {
      final Host host = (Host) domain;
      try {
        final DetectedSpywareTable detectedTable = new DetectedSpywareTable(fsa, host, this);
        spywareRecords.addAll(detectedTable.getSpywareRecords());
      } catch (OldMibException ignored) {
      }

      try {
        final QuarantineTable quarantineTable = new QuarantineTable(fsa, host);
        spywareRecords.addAll(quarantineTable.getSpywareRecords());
      } catch (OldMibException ignored) {
      }

    } else {
      for (int i = 0; i < domain.getChildCount(); ++i) {
        final Domain child = domain.getChildAt(i);
        getSpywareOfDomain(child, spywareRecords);
      }
    }
    return spywareRecords;
  }

  public void stop() {
    if (statusListener != null) {
      final Set<String> oids = new HashSet<String>(Arrays.asList(new String[]{
          "1.3.6.1.4.1.2213.38.2.300.100.1000.200.100",
          "1.3.6.1.4.1.2213.12.2.240.200.100",
      }));

      fsa.getStatusManager().removeBatchStatusChangeListener(null, oids, statusListener);
      statusListener = null;
    }

    if (domainStructureListener != null) {
      fsa.getDomainManager().removeDomainStructureListener(domainStructureListener);
      domainStructureListener = null;
    }

    // Listeners are detached before the superclass stops, and the layout is saved after, before
    // the flag is reset for the next start.
    super.stop();

    saveUIStateOfComponent();

    columnModelInited = false;
  }

  /**
   * Shortcut base so each anonymous property in createComponent only supplies its label, id and
   * getValue.
   */
  private static abstract class SpywareTableRecordProperty extends AbstractItemProperty<SpywareTableRecord> {
    SpywareTableRecordProperty(final String name, final String id) {
      super(name, id);
    }
  }
}
