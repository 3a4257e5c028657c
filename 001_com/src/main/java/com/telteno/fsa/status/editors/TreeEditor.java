/*
 * Status editor for MIB subtrees. It accepts only MIBTree nodes, so the base start throws for any
 * other node, and it displays the empty tree component.
 */
package com.telteno.fsa.status.editors;

import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTree;

public class TreeEditor
    extends StatusEditor {
    @Override
    protected void setComponent( ) {
        initComponent( new TreeEditorComponent( ) );
    }

    @Override
    protected boolean setCurrentMIBNode( MIBNode currentNode, int mibVersion ) {
        if ( !( currentNode instanceof MIBTree ) ) {
            return false;
        }
        return super.setCurrentMIBNode( currentNode, mibVersion );
    }
}
