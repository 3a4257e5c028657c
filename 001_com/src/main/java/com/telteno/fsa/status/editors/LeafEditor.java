/*
 * Shows the value of a single MIB leaf as read-only text. start first runs the base start, which
 * registers this editor as a status listener under getNodeOID. It then picks a one-line or
 * multi-line text widget on the component from the leaf's properties, caches that widget in
 * valueEditor and fills it through update. A status change later calls update again. For a leaf
 * that is a column of a table entry, the listener is registered on the whole table's OID, and
 * getValue reads the field from the GUI's current table row.
 */
package com.telteno.fsa.status.editors;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;

import javax.swing.text.JTextComponent;

public class LeafEditor
    extends StatusEditor {
    JTextComponent valueEditor = null;

    @Override
    protected void setComponent( ) {
        initComponent( new LeafEditorComponent( ) );
    }

    @Override
    public void start( ) throws StartRejectedException, StartException {
        super.start( );

        MIBLeaf mibLeaf = ( MIBLeaf )node;

        component.selectTextValueEditor( mibLeaf.hasMultilineRepresentation( ), getRowCount( mibLeaf ), getFillVertically( mibLeaf ) );
        // The widget is fetched after selectTextValueEditor because the component returns the text
        // area or the text field depending on the mode just chosen.
        valueEditor = ( JTextComponent )component.getComponentByID( StatusEditorComponent.TEXT_VALUE_COMPONENT_ID );
        update( );
    }

    private boolean getFillVertically( MIBLeaf mibLeaf ) {
        // A missing property becomes the string "null" through String.valueOf, which parses as
        // false.
        return Boolean.valueOf( String.valueOf( mibLeaf.getProperty( "User.multiline.fillVertically" ) ) ).booleanValue( );
    }

    private int getRowCount( MIBLeaf mibLeaf ) {
        // Seven rows is both the default and the minimum. A missing or non-numeric property keeps
        // 7, a value of 3 is raised to 7, and 12 is kept.
        int rowCount = 7;
        try {
            rowCount = Integer.parseInt( String.valueOf( mibLeaf.getProperty( "User.multiline.rowCount" ) ) );
            if ( rowCount < 7 ) {
                rowCount = 7;
            }
        } catch ( NumberFormatException ex ) {
        }
        return rowCount;
    }

    @Override
    protected void update( ) {
        SnmpVar value = getValue( );
        String visualRepresentation = fsa.getStatusManager( ).getValueVisualRepresentation( ( MIBLeaf )node, value );
        valueEditor.setText( visualRepresentation );
    }

    @Override
    protected String getNodeOID( ) {
        MIBTree parentNode = node.getParent( );
        String oid;

        if ( parentNode instanceof MIBTableEntry ) {
            // need to take StatusManager to getStatus(...) the whole table for this row
            MIBTable tableNode = ( MIBTable )parentNode.getParent( );
            oid = tableNode.getNumberedOidString( );
        } else {
            oid = node.getNumberedOidString( );
        }
        return oid;
    }

    protected SnmpVar getValue( ) {
        MIBTree parentNode = node.getParent( );
        SnmpVar ret;
        if ( parentNode instanceof MIBTableEntry ) {
            MIBTable tableNode = ( MIBTable )parentNode.getParent( );
            Table table = ( Table )fsa.getStatusManager( ).getStatus( ( Host )fsa.getGUIManager( ).getSelectedDomain( ), tableNode.getNumberedOidString( ) );
            // The row comes from the GUI's current table row, and the field index is the leaf's
            // position among the entry's children for this MIB version.
            ret = table.rowAt( fsa.getGUIManager( ).getCurrentTableRow( ) ).fieldAt( parentNode.indexOf( node, mibVersion ) );
        } else {
            ret = ( SnmpVar )fsa.getStatusManager( ).getStatus( ( Host )fsa.getGUIManager( ).getSelectedDomain( ), node.getNumberedOidString( ) );
        }
        return ret;
    }

    @Override
	public boolean requestFocus() {
    	// Focus moves only once start has set valueEditor; the method returns true either way.
    	if (valueEditor != null)
    		valueEditor.requestFocus();
    	return true;
    }

}
