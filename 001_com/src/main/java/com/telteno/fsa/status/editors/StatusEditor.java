package com.telteno.fsa.status.editors;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.app.Context;
import com.telteno.fsa.extension.AbstractEditor;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.status.StatusChangeEvent;
import com.telteno.fsa.status.StatusChangeListener;

import javax.swing.JComponent;

/**
 * This class provides common functionality for all status editors.
 */
public abstract class StatusEditor
    extends AbstractEditor
    implements StatusChangeListener {
    Host host = null;
    MIBNode node = null;
    int mibVersion = -1;
    StatusEditorComponent component = null;

    protected StatusEditor( ) {
    }

    public void init( Context context ) {
        super.init( context );
        // The component is created during init, so it exists before start is called.
        setComponent( );
    }

    protected abstract void setComponent( );

    /**
     * Start calls this method to set the selected MIBNode as the current node
     * of the Editor.
     * @return true if editor is suitable for current MIBNode
     */
    protected boolean setCurrentMIBNode( MIBNode node, int mibVersion ) {
        this.node = node;
        this.mibVersion = mibVersion;
        if ( node != null )
            this.fsa.getGUIManager( ).setEditorHelpText( this.node.getHelpText( ), true );
        return true;
    }

    /**
     * Start calls this method to set the selected Domain as the current domain
     * of the Editor.
     * @return true if editor is suitable for current domain
     */
    protected boolean setCurrentDomain( Domain domain ) {
        // A null domain passes the cast, but a domain that is not a Host throws instead of
        // returning false.
        host = ( Host )domain;
        return true;
    }

    protected Host getCurrentDomain( ) {
        return host;
    }

    protected String getNodeOID( ) {
        return node.getNumberedOidString( );
    }

    protected MIBNode getCurrentMIBNode( ) {
        return node;
    }

    public JComponent getComponent( ) {
        return ( JComponent )component;
    }

    public void initComponent( StatusEditorComponent component ) {
        this.component = component;
        this.component.init( );
    }

    /**
     * Start gets properties of the selected Domain (Host) and the selected
     * MIBNode and sets those as the current Domain and MIBNode in the Editor.
     */
    public void start( ) throws StartRejectedException, StartException {
        // Subclasses reject an unsuitable domain or node by returning false, which becomes a
        // StartException.
        if ( !setCurrentDomain( fsa.getGUIManager( ).getSelectedDomain( ) ) ) {
            throw new StartException( "incorrect type of domain" );
        }

        MIBNode currentMIBNode = fsa.getGUIManager( ).getCurrentMIBNode( );
        // The current node is dereferenced here, so a null node fails before setCurrentMIBNode can
        // check it.
        int currentMIBVersion = fsa.getGUIManager( ).getCurrentMIBVersion( currentMIBNode.getMIB( ) );
        if ( !setCurrentMIBNode( currentMIBNode, currentMIBVersion ) ) {
            throw new StartException( "incorrect type of MIB ndoe" );
        }

        // The listener key comes from getNodeOID, which subclasses override. stop must compute the
        // same OID to unregister, so node and host must stay unchanged between start and stop.
        if ( node != null && host != null )
            fsa.getStatusManager( ).addStatusChangeListener( host, getNodeOID( ), this );
    }

    public void stop( ) {
        if ( node != null && host != null )
            fsa.getStatusManager( ).removeStatusChangeListener( host, getNodeOID( ), this );
    }

    /**
     * Every status change triggers a full update.
     */
    public void statusChanged( StatusChangeEvent e ) {
        update( );
    }

    protected void update( ) {
    }
}
