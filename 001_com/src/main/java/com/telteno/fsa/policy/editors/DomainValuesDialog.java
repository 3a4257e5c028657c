/*
 * Shows, in a modeless resizable window, a two-column table that pairs every domain with the value
 * of one MIB leaf, identified by its numbered OID, either for all domains or only where the value
 * is overridden. DomainValuesTableModel supplies the rows. This dialog sizes the columns to their
 * data and keeps the table current through three listeners, which are registered in the
 * constructor and removed again in dispose. The owning DomainValuesDialogManager holds state
 * shared by all such dialogs: where the next one opens, the last scroll pane height and the
 * checkbox default. The dialog reads that state in show and writes it back when it is moved,
 * resized or toggled. A mouse press on a row drives the main GUI: on the value column it locates
 * the OID for that domain, and on the other column it selects the domain.
 */
package com.telteno.fsa.policy.editors;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIBLeaf;

import com.telteno.common.awt.ClosablePlainDialog;
import com.telteno.common.awt.EmptyListSelectionModel;
import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusEvent;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusListener;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.domain.DomainTreeCellRenderer;
import com.telteno.fsa.policy.PolicyChangeEvent;
import com.telteno.fsa.policy.PolicyChangeListener;
import com.telteno.fsa.ui.GUIManagerInt;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A dialog that shows domain-specific values for one leaf node.
 * 
 */
final class DomainValuesDialog extends ClosablePlainDialog
{
    private static final Color FSC_COLOR = new Color( 99, 123, 189 );

    private final FsaPrivateApi fsa;
    private final DomainValuesDialogManager manager;
    /**
     * Numbered OID string of the leaf. The manager keys this dialog by it, and the policy listener
     * is added and removed with this same value.
     */
    private final String oid;

    /**
     * Current filter state, mirrored into the table model. The policy listener reads it when its
     * queued task runs and uses it to choose between a full rebuild and a single-cell refresh.
     */
    private boolean showOverriddenOnly;

    private final DomainValuesTableModel tableModel;
    private final FTable table;
    private final FScrollPane scrollPane;
    private final FCheckBox showOverriddenOnlyCB = new FCheckBox( ResourceUtils.getResourceString( "showOverriddenOnly" ) );

    // Event watchers
    private final DomainStructureWatcher domainStructureWatcher = new DomainStructureWatcher();
    private final HostConnectionStatusWatcher hostConnectionStatusWatcher = new HostConnectionStatusWatcher();
    private final LeafValueChangeWatcher leafValueChangeWatcher = new LeafValueChangeWatcher();

    DomainValuesDialog( FsaPrivateApi fsa, DomainValuesDialogManager manager, MIBLeaf mibNode, boolean showOverriddenOnly )
    {
        super( "domainValuesDialog", fsa.getGUIManager().getMainWindow(), ResourceUtils.getResourceString( "caption" ),
            Dialog.ModalityType.MODELESS );

        this.fsa = fsa;
        this.manager = manager;

        this.oid = mibNode.getNumberedOidString();
        this.showOverriddenOnly = showOverriddenOnly;

        setCenterInParent( false );
        setResizable( true );

        // The model is given the OID string rather than the leaf so it can resolve the leaf
        // separately for each domain's MIB version. It gathers its rows at once, so the table
        // already has data when initTable installs the renderers.
        tableModel = new DomainValuesTableModel( fsa, mibNode.getNumberedOidString(), showOverriddenOnly );
        table = new FTable( tableModel );
        table.setFocusable( false );
        scrollPane = new FScrollPane( table );
        showOverriddenOnlyCB.setSelected( showOverriddenOnly );

        initTable();

        createMainPanel( mibNode );
        createEventBindings();
    }

    protected FLabel createHeadingLabel()
    {
        return UiUtils.createHeading3Label( null );
    }

    /**
     * Stores this dialog's screen position and scroll pane height in the manager, so the next
     * dialog opens there with the same height; adjustLocation shifts it if that spot is taken. The
     * isShowing check matters because getLocationOnScreen throws IllegalComponentStateException
     * for a component that is not on screen.
     */
    void setNextDialogPosition()
    {
        if ( isShowing() )
        {
            manager.setNextReportLocation( getLocationOnScreen() );
            manager.setLastScrollPaneHeight( scrollPane.getHeight() );
        }
    }

    /**
     * Sizes and places the dialog before it becomes visible; the manager's setVisible(true)
     * reaches this method through AWT. Columns are measured with auto-resize off. The viewport
     * then asks for exactly the summed column width and the remembered height, which is 200 pixels
     * until a dialog reports one. After pack sets the real size, adjustLocation can test the
     * dialog's width and height against the screen edges.
     */
    public void show()
    {
        table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
        initColumnWidth( 0 );
        initColumnWidth( 1 );
        int scrollPaneHeight = manager.getLastScrollPaneHeight();
        table.setPreferredScrollableViewportSize( new Dimension( table.getColumnModel().getTotalColumnWidth(), scrollPaneHeight ) );
        // Turning auto-resize back on after measuring lets columns that are not fixed share the
        // width when the user resizes the window.
        table.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );

        pack();
        manager.adjustLocation( this );
        setLocation( manager.getNextReportLocation() );

        super.show();
    }

    /**
     * Sets the starting width of one column from its widest cell plus the intercell gap on both
     * sides. Up to 200 pixels the column is fixed, with min and max both set to that width: widest
     * data 150 and spacing 1 give a fixed 152. A wider column only gets a width of 200 and keeps
     * its default limits, so it can still grow or shrink.
     */
    private void initColumnWidth( int columnIndex )
    {
        TableColumn column = table.getColumnModel().getColumn( columnIndex );
        int width = table.getMaxDataWidth( columnIndex ) + ( table.getIntercellSpacing().width * 2 );
        if ( width > 200 )
        {
            column.setWidth( 200 );
        }
        else
        {
            column.setMinWidth( width );
            column.setMaxWidth( width );
        }
    }

    /**
     * Re-measures both columns after the rows change. Auto-resize stays off while the widths are
     * set, so the table does not redistribute width between the two calls.
     */
    private void updateColumnWidths()
    {
        table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
        updateColumnWidth( 0 );
        updateColumnWidth( 1 );
        table.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );
    }

    /**
     * Used after host connection changes, which refresh only column 0.
     */
    private void updateFirstColumnWidth()
    {
        table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
        updateColumnWidth( 0 );
        table.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );
    }

    /**
     * Used after value changes, which refresh only column 1.
     */
    private void updateSecondColumnWidth()
    {
        table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
        updateColumnWidth( 1 );
        table.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );
    }

    /**
     * Unlike initColumnWidth, this releases a column wider than 200 pixels: min 15 and no max undo
     * any earlier fixed width and let the table give it the remaining space. A narrower column is
     * fixed to its measured width again, since its data may have shrunk or grown.
     */
    private void updateColumnWidth( int columnIndex )
    {
        TableColumn column = table.getColumnModel().getColumn( columnIndex );
        int width = table.getMaxDataWidth( columnIndex ) + ( table.getIntercellSpacing().width * 2 );
        if ( width > 200 )
        {
            column.setMinWidth( 15 );
            column.setMaxWidth( Integer.MAX_VALUE );
        }
        else
        {
            column.setMinWidth( width );
            column.setMaxWidth( width );
            table.sizeColumnsToFit( columnIndex );
        }
    }

    /**
     * Must run for every closed dialog. It drops the manager's entry for this OID, so a later
     * request opens a new dialog. It also unregisters the three listeners added in
     * createEventBindings. The policy listener is removed with the same null domain, OID and
     * current policy data it was added with.
     */
    public void dispose()
    {
        super.dispose();

        manager.remove( this );

        // Remove event watchers
        fsa.getDomainManagerPrv().removeDomainStructureListener( domainStructureWatcher );
        fsa.getCommManagerPrv().getHostConnectionStatusService().removeHostConnectionStatusListener( hostConnectionStatusWatcher );
        fsa.getPolicyManagerPrv().removePolicyChangeListener( (Domain) null, oid,
            fsa.getPolicyManagerPrv().getCurrentPolicyData(), leafValueChangeWatcher );

        // Dispose table model
        tableModel.dispose();
    }

    /**
     * The row height fits the tallest domain or host icon, because column 0 draws domain tree
     * nodes. With no header, no grid, no selection, a transparent background and the hand cursor,
     * the rows act as links. Both columns share one renderer built from the model and the main
     * domain tree renderer.
     */
    private void initTable()
    {
        // Set Table properties
        table.setRowHeightToFitIcon( Math.max( SuperDomain.getMaxIconHeight(), Host.getMaxIconHeight() ) );
        table.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
        table.setShowGrid( false );
        table.setTableHeader( null );
        table.setSelectionModel( EmptyListSelectionModel.getSharedInstance() );
        table.setRequestFocusEnabled( false );
        table.setOpaque( false );
        table.setBackground( null );

        // Set Table cell renderers.
        DomainValueCellRenderer renderer = new DomainValueCellRenderer( tableModel,
            (DomainTreeCellRenderer) fsa.getGUIManager().getDomainTreeCellRenderer() );

        TableColumnModel columnModel = table.getColumnModel();
        columnModel.getColumn( 0 ).setCellRenderer( renderer );
        columnModel.getColumn( 1 ).setCellRenderer( renderer );
    }

    private void createMainPanel( MIBLeaf mibNode )
    {
        scrollPane.setBorder( BorderFactory.createEmptyBorder() );
        scrollPane.setViewportBorder( BorderFactory.createEmptyBorder() );
        // The checkbox goes in through insertAdditionalButton, and the scroll pane is inserted as
        // content together with the leaf's name.
        insertAdditionalButton( showOverriddenOnlyCB, true );
        insertContent( mibNode.getName(), scrollPane );
    }

    private void createEventBindings()
    {
        showOverriddenOnlyCB.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // A toggle updates the field the policy listener reads, makes the model rebuild
                // its rows, and saves the state as the default for dialogs opened later. Other
                // open dialogs keep their own setting.
                showOverriddenOnly = showOverriddenOnlyCB.isSelected();
                tableModel.setShowOverriddenOnly( showOverriddenOnly );
                manager.setShowOverriddenOnlyDefault( showOverriddenOnly );
                updateColumnWidths();
            }
        } );

        addComponentListener( new ComponentAdapter()
        {
            public void componentMoved( ComponentEvent e )
            {
                setNextDialogPosition();
            }

            public void componentResized( ComponentEvent e )
            {
                setNextDialogPosition();
            }
        } );

        table.addMouseListener( new MouseAdapter()
        {
            public void mousePressed( MouseEvent event )
            {
                int rowIndex = table.rowAtPoint( event.getPoint() );
                // rowAtPoint returns -1 below the last row, so a press on the empty area does
                // nothing.
                if ( rowIndex >= 0 )
                {
                    Domain domain = tableModel.getDomain( rowIndex );
                    int columnIndex = table.columnAtPoint( event.getPoint() );

                    GUIManagerInt guiManager = fsa.getGUIManager();
                    // Column 1 holds the value, so a press there locates the leaf's OID for that
                    // domain. A press on any other column makes that domain the only selected one.
                    if ( columnIndex == 1 )
                    {
                        guiManager.locateOid( domain, oid, -1, false );
                    }
                    else
                    {
                        guiManager.setSelectedDomains( Collections.singleton( domain ) );
                    }
                }
            }
        } );

        // Add event watchers
        fsa.getDomainManagerPrv().addDomainStructureListener( domainStructureWatcher );
        fsa.getCommManagerPrv().getHostConnectionStatusService().addHostConnectionStatusListener( hostConnectionStatusWatcher );
        // Registered for this leaf's OID in the current policy data with a null domain; dispose
        // removes it with the same domain, OID and data.
        fsa.getPolicyManagerPrv().addPolicyChangeListener( (Domain) null, oid,
            fsa.getPolicyManagerPrv().getCurrentPolicyData(), leafValueChangeWatcher, true );
    }

    String getOid()
    {
        return oid;
    }

    /**
     * A change in the domain tree can add, remove or reorder rows. Each callback therefore
     * rebuilds the whole row list and re-measures both columns instead of patching single rows.
     */
    private final class DomainStructureWatcher extends DomainStructureAdapter
    {
        public void domainStructureChanged( DomainStructureEvent event )
        {
            tableModel.recreateModel();
            updateColumnWidths();
        }

        public void domainsChanged( DomainStructureEvent event )
        {
            tableModel.recreateModel();
            updateColumnWidths();
        }

        public void domainsMoved( DomainStructureEvent removeEvent, DomainStructureEvent insertEvent )
        {
            tableModel.recreateModel();
            updateColumnWidths();
        }

        public void domainsInserted( DomainStructureEvent event )
        {
            tableModel.recreateModel();
            updateColumnWidths();
        }

        public void domainsRemoved( DomainStructureEvent event )
        {
            tableModel.recreateModel();
            updateColumnWidths();
        }
    }

    /**
     * Host connection changes leave the row list as it is and refresh only the column 0 cells of
     * the listed hosts.
     */
    private final class HostConnectionStatusWatcher implements HostConnectionStatusListener
    {
        public void hostsDisconnected( HostConnectionStatusEvent event )
        {
            hostConnectionStatusChanged( event );
        }

        public void hostsConnected( HostConnectionStatusEvent event )
        {
            hostConnectionStatusChanged( event );
        }

        public void hostsNew( HostConnectionStatusEvent event )
        {
            hostConnectionStatusChanged( event );
        }

        private void hostConnectionStatusChanged( HostConnectionStatusEvent event )
        {
            final List hosts = event.getHosts();
            // The host list is read before the switch, and the model update and its table events
            // run on the event dispatch thread through invokeInEdt.
            EventQueueUtilities.invokeInEdt( new Runnable()
            {
                public void run()
                {
                    for ( int i = hosts.size(); --i >= 0; )
                    {
                        Host host = (Host) hosts.get( i );
                        // updateDomain ignores hosts that have no row in this table.
                        tableModel.updateDomain( host );
                    }
                    updateFirstColumnWidth();
                }
            } );
        }
    }

    /**
     * Reacts to policy changes for this leaf. The filter state is read when the queued task runs,
     * not when the event arrives. With only overridden values shown, a change may add or drop a
     * row, so the model is rebuilt. Otherwise the rows stay the same: only the named domain's
     * value cell is refreshed, or every cell when the event names no domain.
     */
    private final class LeafValueChangeWatcher implements PolicyChangeListener
    {
        public void policyChanged( PolicyChangeEvent event )
        {
            final Domain domain = event.getDomain();

            EventQueue.invokeLater( new Runnable()
            {
                public void run()
                {
                    if ( showOverriddenOnly )
                    {
                        tableModel.recreateModel();
                        updateColumnWidths();
                    }
                    else
                    {
                        if ( domain != null )
                        {
                            tableModel.updateValue( domain );
                        }
                        else
                        {
                            tableModel.fireTableDataChanged();
                        }
                        // Only column 1 is re-measured, since the domain nodes did not change.
                        updateSecondColumnWidth();
                    }
                }
            } );
        }
    }
}
