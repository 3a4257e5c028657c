package com.telteno.fsa.status.editors;

import java.awt.Component;
import java.awt.event.ActionListener;

/**
 * This interface provides an Editor an access to components on an EditorComponent.
 */
public interface StatusEditorComponent {

    /**
     * These IDs are passed to getComponentByID and the visibility and enabled setters. The default
     * component returns null for all of them, and the setters then do nothing.
     */
    int BUTTON_PANEL_ID = 2;
    int TEXT_VALUE_COMPONENT_ID = 4;
    int TABLE_COMPONENT_ID = 5;

    Component getComponentByID( int componentID );

    void setVisibleComponent( int componentID, boolean flag );

    void setEnabledComponent( int componentID, boolean flag );

    void addActionListener( int commandID, ActionListener listener );

    void removeActionListener( int commandID, ActionListener listener );

    /**
     * Sets up the layout and the contents of the component.
     */
    void init( );

    void selectTextValueEditor( boolean multiline, int rowCount, boolean fillVertically );

    void validate( );
}
