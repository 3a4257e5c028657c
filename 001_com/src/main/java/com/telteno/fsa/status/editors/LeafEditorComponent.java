/*
 * Panel that shows a leaf value in either a one-line text field or a scrollable text area, both
 * read-only and painted with the panel's background. fillEditorPanel places the text field first.
 * selectTextValueEditor swaps the panel's content between the two widgets when the multiline mode
 * changes. getComponentByID returns whichever widget matches the current mode under
 * TEXT_VALUE_COMPONENT_ID.
 */
package com.telteno.fsa.status.editors;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTextArea2;
import com.telteno.common.awt.FTextField;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * A JPanel that contains a FTextField to display a leaf status.
 */
public class LeafEditorComponent
    extends DefaultStatusEditorComponent {
    private final FTextField textField = new FTextField( );
    private final FTextArea2 textArea = new FTextArea2( new FPlainDocument( 8196, true ) );
    private final FScrollPane scrollTextPane = new FScrollPane( textArea );

    private JTextComponent currentTextComponent = textField;
    private boolean multiline = false;

    @Override
    public void init( ) {
        // The base init sets the layout and adds the text field through fillEditorPanel before the
        // widgets are configured below.
        super.init( );
        //init textField
        textField.setEditable( false );
        textField.setBackground( getBackground( ) );
        //init textArea
        textArea.setRows( 7 );
        textArea.setEditable( false );
        textArea.setBackground( getBackground( ) );
    }

    @Override
    protected void fillEditorPanel( ) {
        add( textField, FGridBagLayout.getSharedConstraints( 0, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 5, 0, 5 ) );
    }

    public JComponent getEditor( ) {
        return currentTextComponent;
    }

    public void selectTextValueEditor( boolean multiline, int rowCount, boolean fillVertically ) {
        // A call with the mode already in use changes nothing, so a new rowCount or fillVertically
        // takes effect only when the mode actually switches.
        if ( this.multiline != multiline ) {
            removeAll( );
            if ( multiline ) {
                add( scrollTextPane, FGridBagLayout.getSharedConstraints( 0, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTH, fillVertically ? FGridBagConstraints.Fill.GB_BOTH : FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 5, 0, 5 ) );
                // With vertical fill the scroll pane stretches both ways in its cell and the row
                // count is cleared to 0; otherwise the area asks for rowCount rows.
                textArea.setRows( fillVertically ? 0 : rowCount );
            } else {
                add( textField, FGridBagLayout.getSharedConstraints( 0, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 5, 0, 5 ) );
            }
            this.multiline = multiline;
            // After removeAll and add, validate and repaint are needed so the panel lays out and
            // draws the swapped widget.
            validate( );
            repaint( );
        }
    }

    @Override
    public Component getComponentByID( int componentID ) {
        if ( componentID == StatusEditorComponent.TEXT_VALUE_COMPONENT_ID ) {
            if ( multiline ) {
                return textArea;
            }
            return textField;
        }
        // Other IDs fall through to the base class, which returns null.
        return super.getComponentByID( componentID );
    }
}
