/*
 * Shows a MIB table's status as a read-only Swing table whose columns are the visible leaves of
 * the table entry. setComponent builds the table component and attaches a StatusTableModel. start
 * registers the status listener through the base start and then calls update. update rereads the
 * table from the status manager and rebuilds the column list and column model whenever a different
 * Table object arrives. Column widths are saved to the table node's properties under each column's
 * name in stop and read back in update. Focus and column-selection changes switch the help text
 * between the selected column and the table.
 */
package com.telteno.fsa.status.editors;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.common.awt.FTable;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;

import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The table editor shows the status of a table.
 * The table consists of a StatusTableModel that manages the data and column
 * visibility.
 */
public class TableEditor
    extends StatusEditor {
    private FTable tableComponent = null;
    private Table table = null;
    private StatusTableModel tableModel = null;

    @Override
    protected void setComponent( ) {
        TableEditorComponent component = new TableEditorComponent( );
        initComponent( component );
        // The table is fetched only after initComponent has built and initialised the component.
        tableComponent = component.getTableComponent( );

        // update supplies a hand-built column model, so automatic creation is off; otherwise
        // fireTableStructureChanged in setup would replace those columns.
        tableComponent.setAutoCreateColumnsFromModel( false );
        tableComponent.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
        tableComponent.setModel( getTableModel( ) );
        tableComponent.addFocusListener( new FocusListener( ) {
            public void focusGained( FocusEvent e ) {
                changeHelp( );
            }

            public void focusLost( FocusEvent e ) {
                changeHelp( );
            }
        } );
    }

    @Override
    protected boolean setCurrentMIBNode( MIBNode currentNode, int mibVersion ) {
        // Only MIB tables are accepted; returning false makes the base start throw StartException.
        if ( !( currentNode instanceof MIBTable ) ) {
            return false;
        }
        return super.setCurrentMIBNode( currentNode, mibVersion );
    }

    public final Table getTable( ) {
        return table;
    }

    protected StatusTableModel getTableModel( ) {
        if ( tableModel == null ) {
            tableModel = new StatusTableModel( );
        }
        return tableModel;
    }

    /**
     * Method start gets the current table by using the status manager and creates
     * the columns into TableModel.
     */
    @Override
    public void start( ) throws StartRejectedException, StartException {
        // The base start registers the listener, and update then loads the data and builds the
        // columns.
        super.start( );
        update( );
    }

    public void stop( ) {
        // Saves each column's current width under its column name on the table node; update reads
        // these back as preferred widths.
        MIBTable tableNode = ( MIBTable )node;
        int colNum = getTableModel( ).getColumnCount( );
        for ( int i = 0; i < colNum; i++ ) {
            TableColumn col = tableComponent.getColumnModel( ).getColumn( i );
            tableNode.setProperty( getTableModel( ).getColumnName( i ), Integer.toString( col.getWidth( ) ) );
        }
    }

    @Override
    protected void update( ) {
        Table oldTable = table;
        // A missing status is replaced by an empty Table so row counting always has a table. Each
        // such replacement is a new object, so the columns are rebuilt on every update that finds
        // no status.
        table = ( Table )fsa.getStatusManager( ).getStatus( ( Host )fsa.getGUIManager( ).getSelectedDomain( ), node.getNumberedOidString( ) );
        if ( table == null ) {
            table = new Table( );
        }
        // Columns and widths are rebuilt only when a different Table object arrives; the same
        // object returned again keeps the current columns.
        if ( table != oldTable ) {
            getTableModel( ).setup( );

            FontMetrics fm = tableComponent.getFontMetrics( tableComponent.getFont( ) );
            int colNum = getTableModel( ).getColumnCount( );
            TableColumnModel model = new DefaultTableColumnModel( );
            MIBTable tableNode = ( MIBTable )node;
            for ( int i = 0; i < colNum; i++ ) {
                String colName = getTableModel( ).getColumnName( i );
                // The default width is the width of the header text plus "www", measured in the
                // table's font, which leaves some slack around the name.
                TableColumn col = new TableColumn( i, fm.stringWidth( colName + "www" ) );
                col.setHeaderValue( colName );
                if ( tableNode.getProperty( colName ) != null ) {
                    try {
                        // A stored width that fails to parse keeps the computed default width.
                        col.setPreferredWidth( IntegerUtils.parseInt( tableNode.getProperty( colName ).toString( ) ) );
                    } catch ( FNumberFormatException e ) {
                        //leave column width as it is
                    }
                }
                model.addColumn( col );
            }
            tableComponent.setColumnModel( model );
            // Each new column model needs its own selection listener. Events sent while a
            // selection is still adjusting are skipped, so the help text changes once per
            // selection.
            model.getSelectionModel( ).addListSelectionListener( new ListSelectionListener( ) {
                public void valueChanged( ListSelectionEvent e ) {
                    if ( !e.getValueIsAdjusting( ) ) {
                        changeHelp( );
                    }
                }
            } );
        }
    }

    /**
     * The StatusTableModel manages columns and column headers
     */
    public class StatusTableModel
        extends AbstractTableModel {
        /**
         * leafIndexes maps a visual column position to a child index of the table entry; it stays
         * null, meaning zero columns, until setup runs.
         */
        private int[] leafIndexes = null;

        /**
         * Method getColumnName gets the name of the column from the MIBNode.
         * @param column Number of column
         */
        @Override
        public String getColumnName( int column ) {
            // A column is named after its leaf; a missing entry or child gives an empty name.
            MIBTable table = ( MIBTable )node;
            MIBTableEntry entry = table.getEntry( mibVersion );
            if ( table != null && entry != null ) {
                MIBNode columnNode = entry.getChildAt( leafIndexes[ column ], mibVersion );
                if ( columnNode != null ) {
                    return columnNode.getName( );
                }
            }
            return "";
        }

        @Override
        public int getColumnCount( ) {
            if ( leafIndexes != null ) {
                return leafIndexes.length;
            }
            return 0;
        }

        @Override
        public int getRowCount( ) {
            return table != null ? table.size( ) : 0;
        }

        /**
         * Method getValueAt returns the value of the column in the table.
         */
        public Object getValueAt( int rowIndex, int visualColumnIndex ) {
            Row row = table.rowAt( rowIndex );
            int columnIndex = leafIndexes[ visualColumnIndex ];
            SnmpVar value;
            // A row shorter than the leaf index yields null for that cell, and the null is still
            // passed on for its visual representation.
            if ( columnIndex < row.size( ) ) {
                value = row.fieldAt( columnIndex );
            } else {
                value = null;
            }

            MIBTable mibTable = ( MIBTable )node;
            MIBTableEntry tableEntry = mibTable.getEntry( mibVersion );
            MIBLeaf mibColumn = ( MIBLeaf )tableEntry.getChildAt( columnIndex, mibVersion );
            return fsa.getStatusManager( ).getValueVisualRepresentation( mibColumn, value );
        }

        @Override
        public boolean isCellEditable( int rowIndex, int columnIndex ) {
            return false; // the table editor is read only
        }

        final void setup( ) {
            MIBTable mibTable = ( MIBTable )node;
            MIBTableEntry tableEntry = mibTable.getEntry( mibVersion );
            int[] allIndexesArray = new int[ tableEntry.getChildrenNumber( mibVersion ) ];
            int visibleLeafsCount = 0;

            // Scanning children from last to first stores the visible ones in descending order;
            // the loop below reverses them. For children 0 to 3 with child 1 hidden,
            // allIndexesArray starts 3, 2, 0 and leafIndexes becomes 0, 2, 3.
            for ( int i = allIndexesArray.length; --i >= 0; ) {
                if ( tableEntry.getChildAt( i, mibVersion ).isVisible( ) ) {
                    allIndexesArray[ visibleLeafsCount++ ] = i;
                }
            }

            leafIndexes = new int[ visibleLeafsCount ];
            for ( int j = 0, i = visibleLeafsCount; --i >= 0; ) {
                leafIndexes[ j++ ] = allIndexesArray[ i ];
            }
            // This tells the JTable that the column count changed; update installs the matching
            // column model right after.
            fireTableStructureChanged( );
        }

        final int getLeafIndexForColumn( int colIndex ) {
            return leafIndexes[ colIndex ];
        }
    }

    void changeHelp( ) {
        // Without focus, or with no selected column (index -1), the table node's own help text is
        // shown.
        if ( tableComponent.hasFocus( ) ) {
            int columnIndex = tableComponent.getSelectedColumn( );
            if ( columnIndex >= 0 ) {
                MIBTableEntry tableEntry = ( ( MIBTable )node ).getEntry( mibVersion );
                // The selected view column is mapped through leafIndexes to the matching child of
                // the table entry.
                int leafIndex = tableModel.getLeafIndexForColumn( columnIndex );
                MIBNode columnNode = tableEntry.getChildAt( leafIndex, mibVersion );
                fsa.getGUIManager( ).setEditorHelpText( columnNode.getHelpText( ), true );
            } else {
                fsa.getGUIManager( ).setEditorHelpText( node.getHelpText( ), true );
            }
        } else {
            fsa.getGUIManager( ).setEditorHelpText( node.getHelpText( ), true );
        }
    }
}
