/*
 * Panel holding a single table inside a scroll pane that fills its whole grid-bag cell. init adds
 * the scroll pane after the base init has set the layout, and TableEditor gets the table through
 * getTableComponent to install its model and columns.
 */
package com.telteno.fsa.status.editors;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;

/**
 * A JPanel that contains a JTable to display the status of a table.
 */
public class TableEditorComponent
    extends DefaultStatusEditorComponent {
    private final FTable tableComponent = new FTable( );
    private final FScrollPane tableScrollPane = new FScrollPane( tableComponent );

    protected TableEditorComponent( ) {
        super( );
    }

    @Override
    public void init( ) {
        super.init( );
        add( tableScrollPane, FGridBagLayout.getSharedConstraints( 0, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 2, 5, 2 ) );
    }

    public FTable getTableComponent( ) {
        return tableComponent;
    }
}
