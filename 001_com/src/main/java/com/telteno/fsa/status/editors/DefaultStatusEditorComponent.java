/*
 * Base panel for status editor components. init installs a grid-bag layout and then calls the
 * fillEditorPanel hook, where subclasses add their widgets. The show and enable helpers find their
 * target through getComponentByID, which returns null here, so they do nothing until a subclass
 * maps IDs to components.
 */
package com.telteno.fsa.status.editors;

import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;

import java.awt.Component;
import java.awt.event.ActionListener;

/*
 * default empty status editor to use as superclass
 */
public class DefaultStatusEditorComponent
    extends FPanel
    implements StatusEditorComponent {

    public void init( ) {
        // The layout is set before fillEditorPanel runs because subclasses add their children with
        // grid-bag constraints.
        setLayout( new FGridBagLayout( ) );
        fillEditorPanel( );
    }

    protected void fillEditorPanel( ) {
    }

    public void selectTextValueEditor( boolean multiline, int rowCount, boolean fillVertically ) {
    }

    public Component getComponentByID( int componentID ) {
        return null;
    }

    public void setVisibleComponent( int componentID, boolean flag ) {
        // An ID that maps to no component yields null and the call is ignored.
        Component component = getComponentByID( componentID );
        if ( component != null ) {
            component.setVisible( flag );
        }
    }

    public void setEnabledComponent( int componentID, boolean flag ) {
        Component component = getComponentByID( componentID );
        if ( component != null ) {
            component.setEnabled( flag );
        }
    }

    public void addActionListener( int commandID, ActionListener listener ) {
    }

    public void removeActionListener( int commandID, ActionListener listener ) {
    }
}
