/*
 * Reads user-defined properties of a MIB node to control a link that opens a table: whether the
 * link shows, which table OID it opens and what text it has. The place string picks the visibility
 * property for one location. The text follows the session's read-only mode. It comes from another
 * MIB node's name when one is configured and from resources otherwise.
 */
package com.telteno.fsa.policy.editors;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaInternalApi;

/**
 * Provides the functionality for the Edit Table link. Gives methods to check
 * whether the link should be visible, to get the link name and to get the OID
 * of the table that the link opens.
 * 
 */
public final class EditTableLinkHelper
{
    private final FsaInternalApi fsa;
    private final MIBNode mibNode;
    private final String place;

    public EditTableLinkHelper( FsaInternalApi fsa, MIBNode mibNode, String place )
    {
        this.fsa = fsa;
        this.mibNode = mibNode;
        this.place = place;
    }

    public boolean isEditTableLinkVisible()
    {
        // The link needs a table OID and a visibility property whose string form is "true" in any
        // letter case. A missing property becomes "null" and hides the link.
        return ( getTableOid() != null ) && Boolean.valueOf( String.valueOf( mibNode
            .getProperty( "User.tableRowChooser." + place + ".showEditTableLink" ) ) ).booleanValue();
    }

    /**
     * @return table OID for this row chooser, taken from the
     *         "User.tableRowChooser.tableOid" property, or null if not set.
     */
    public String getTableOid()
    {
        Object propValue = mibNode.getProperty( "User.tableRowChooser.tableOid" );
        return ( propValue instanceof String ) ? (String) propValue : null;
    }

    public String getEditTableLinkText()
    {
        boolean readOnlyMode = fsa.getSessionManager().isReadOnlyMode();
        String propName = readOnlyMode ? "User.tableRowChooser.viewTableLinkNameOid"
            : "User.tableRowChooser.editTableLinkNameOid";
        Object propValue = mibNode.getProperty( propName );
        if ( propValue instanceof String )
        {
            String linkNameNodeOid = (String) propValue;
            MIB mib = fsa.getMIBManager().getMib( linkNameNodeOid );
            if ( mib != null )
            {
                // The name is taken from the newest MIB version. An unknown OID or node falls back
                // to the resource text below.
                MIBNode node = mib.getNode( linkNameNodeOid, mib.getLatestVersion() );
                if ( node != null )
                {
                    return node.getName();
                }
            }
        }

        return ResourceUtils.getResourceString( LeafEditorComponent.class, readOnlyMode ? "viewTable" : "editTable" );
    }
}
