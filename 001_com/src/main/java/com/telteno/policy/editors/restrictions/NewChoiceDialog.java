/*
 * Implements a modal-style dialog for entering or picking one choice item, in one of two modes. In
 * text-field mode a caller-supplied ValueEditor is shown in editorPanel, and in list mode a
 * scrollable list of entries is shown instead. setEditComponent hides whichever view is not in
 * use. The caller picks the mode, installs the editor with setValueEditor, loads a value with
 * setItem or clearItem, then calls show. Afterwards the caller reads isClosedOk and getItem or
 * getItems. OK only closes the dialog after validation, and dispose and show together keep the
 * list-mode size between showings.
 */
package com.telteno.policy.editors.restrictions;

import NortaZo.TelteNo.policy.editors.ValueEditor;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FDialog;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FList;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

final class NewChoiceDialog extends com.telteno.common.awt.FDialog implements Debug {

    /**
     * Mode values stored in useComponent; setEditComponent treats anything other than textField as
     * list mode.
     */
    public static final byte textField = 0;
    public static final byte list = 1;
    private byte useComponent = textField;
    static final JTrace T = JTrace.CREATE_TRACE();

    /**
     * Values a new text-field entry must not duplicate; when null, the duplicate check in
     * okButton_actionPerformed is skipped.
     */
    private SnmpVar [] existingItems = null;
    /**
     * String form of the item loaded by setItem. If OK is pressed with an unchanged value, it is
     * not rejected as a duplicate of itself: with oldValue "2", entering "2" passes even when "2"
     * is among existingItems.
     */
    protected String oldValue = "";
    /**
     * Becomes true only when OK passes validation, and show resets it, so cancelling or closing
     * the window leaves it false.
     */
    protected boolean isClosedOk = false;
    private ValueEditor valueEditor = null;
    /**
     * Size captured by dispose in list mode so the next show in list mode restores a size the user
     * may have changed.
     */
    private Dimension sizeWithList = null;

    protected final JPanel editorPanel = new FPanel();

    protected final FButton okButton = new FButton();
    protected final FButton cancelButton = new FButton();
    protected final FTitledBorder itemBorder = new FTitledBorder("", 20);
    protected final JPanel valuePanel = new FPanel();
    protected final JPanel buttonPanel = new FPanel();

    protected final FList itemsList = new FList();
    protected final DefaultListModel listModel = new DefaultListModel();
    protected final JScrollPane scrollPane = new FScrollPane(itemsList);

    private ValueRestrictionEditor context = null;


    public NewChoiceDialog( Frame parent, ValueRestrictionEditor context, String title ) {
        super( "NewChoiceDialog", parent, title );
        this.context = context;
        // Gives the value editor focus whenever the dialog appears, so setValueEditor must have
        // been called before the dialog is shown.
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                valueEditor.requestFocus();
            }
        });

        okButton.setText( ResourceUtils.getResourceString("ok") );
        cancelButton.setText( ResourceUtils.getResourceString("cancel") );

        valuePanel.setLayout( new FGridBagLayout() );
        valuePanel.setBorder( itemBorder );

        buttonPanel.setLayout( new FGridBagLayout() );

        editorPanel.setLayout(new BorderLayout());

        getContentPane().setLayout( new com.telteno.common.awt.FGridBagLayout() );

        // The value panel takes row 0 and all extra space, holding the list (column 0) and the
        // editor panel (column 1) side by side; only one of them is visible at a time.
        getContentPane().add( valuePanel,
        FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
            1.0, 1.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            0, 5, 5, 5,
            0, 0)
        );

        valuePanel.add( scrollPane,
            FGridBagLayout.getSharedConstraints(0, 0,
            1, 1,
            1.0, 1.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            5, 5, 5, 5,
            0, 0)
        );
        valuePanel.add( editorPanel, 
            FGridBagLayout.getSharedConstraints(1, 0,
            1, 1,
            1.0, 1.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            5, 5, 5, 5,
            0, 0)
        );
        
        // The button row has zero vertical weight, so resizing the dialog only grows the value
        // panel.
        getContentPane().add( buttonPanel, FGridBagLayout.getSharedConstraints(0, 1, 
                1,1,1.0,0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, 
                0, 0, 0, 0, 0, 0) 
        );

        // Weight 1.0 with EAST anchor and a 100-pixel left inset pushes OK and Cancel to the right
        // edge of the row.
        buttonPanel.add( okButton,
        FGridBagLayout.getSharedConstraints(1, 0, 
                1, 1, 1.0, 0.0,
                GridBagConstraints.EAST,
                GridBagConstraints.NONE,
                0,100,7,5,0,0)
        );

        buttonPanel.add( cancelButton,
        FGridBagLayout.getSharedConstraints(2, 0, 
                1, 1, 0.0, 0.0,
                GridBagConstraints.EAST,
                GridBagConstraints.NONE,
                0,5,7,10,0,0)
        );

	scrollPane.setPreferredSize( new Dimension(100,100) );
        // One listener is shared by the OK button and the list, so an action from the list goes
        // through the same validation as pressing OK.
        ActionListener okActionListener = new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                okButton_actionPerformed();
            }
        };
        okButton.addActionListener( okActionListener );
        cancelButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                cancelButton_actionPerformed();
            }
        } );

        itemsList.setModel( listModel );
        itemsList.addActionListener( okActionListener );

        setDefaultButton( okButton );
    }


    final void setTitle( String title, String borderLabel ) {
        super.setTitle( title );
        itemBorder.setTitle( borderLabel );
    }


    final void setExistingItems( SnmpVar [] existingItems ) {
        this.existingItems = existingItems;
    }


    protected void setValueEditor( ValueEditor valueEditor ) {
        // Identity check; re-installing the same editor does not rebuild the editor panel.
        if ( ( this.valueEditor != valueEditor ) ) {
            this.valueEditor = valueEditor;

            //-- Editor panel 
            editorPanel.removeAll();
            editorPanel.add( valueEditor.getComponent(), BorderLayout.CENTER );
        }
    }


    protected void setEditComponent( byte element ) {
        if( element == textField ) {
            scrollPane.setVisible( false );
            editorPanel.setVisible( true );
            useComponent = textField;
        } else {
            editorPanel.setVisible( false );
            scrollPane.setVisible( true );
            useComponent = list;
        }
    }


    /**
     * Records oldValue first so the duplicate check sees the loaded value. In text mode a
     * non-SnmpVar item clears the editor. In list mode every entry equal to the item's string is
     * selected in turn, so with duplicates the last match stays selected.
     */
    protected void setItem(Object objectElement) {
        oldValue = objectElement.toString();
        if (useComponent == textField) {
            if (objectElement instanceof SnmpVar) {
                valueEditor.setValue( (SnmpVar) objectElement );
            } else {
                valueEditor.setValue( null );
            }
        } else {
            int i = 0;
            Enumeration items = ((DefaultListModel) itemsList.getModel()).elements();
            while (items.hasMoreElements()) {
                if (items.nextElement().equals(objectElement.toString())) {
                    itemsList.setSelectedIndex(i);
                }
                i++;
            }
        }
    }


    /**
     * In list mode this empties the list contents rather than only clearing the selection.
     */
    protected void clearItem() {
        oldValue = "";
        if (useComponent == textField) {
            valueEditor.setValue( null );
        } else {
            ((DefaultListModel) itemsList.getModel()).removeAllElements();
        }
    }


    /**
     * Replaces all list entries with the given strings; a null array leaves the list empty.
     */
    protected void  setDefItems(String [] items)  {
        ((DefaultListModel) itemsList.getModel()).removeAllElements();

        if ( items != null ) {
          for( int i = 0; i < items.length; i++ ) {
              ( (DefaultListModel)itemsList.getModel() ).addElement( items[i] );
          }
        }
    }
  

    protected SnmpVar getItem() {
        return valueEditor.getValue();
    }


    /**
     * Returns the list's current selection; it is only meaningful in list mode.
     */
    protected Object[] getItems() {
        return (itemsList.getSelectedValues());
    }


    /**
     * A null item is ignored.
     */
    protected void addItem(SnmpVar item) {
        ListModel model = itemsList.getModel();
        if (item != null) {
            ((DefaultListModel) model).addElement(item);
        }
    }


    /**
     * Closes without touching isClosedOk, so callers see the dialog as not accepted.
     */
    protected void cancelButton_actionPerformed() {
        dispose();
    }


    /**
     * Validates according to the mode and closes only when correctField stays true; on failure an
     * error message is shown and the dialog stays open.
     */
    protected void okButton_actionPerformed() {
        boolean correctField = true;
        if ( useComponent == textField ) {
            // Text mode requires a non-blank value that the editor itself reports as valid.
            String value = valueEditor.getValue().toString().trim();
            if ( ( value.length() != 0 ) && valueEditor.isValidValue() ) {
                // Duplicates are compared on the underlying values, and the loop stops at the
                // first match. For example, with existing items 1 and 2 and oldValue "2", entering
                // 1 shows the already-exists message.
                if( ( existingItems != null ) && ( ! oldValue.equals( value ) ) ) {
                    for( int i = 0; correctField && ( i < existingItems.length ); i++ ) {
                        if( existingItems[i].getValue().equals( valueEditor.getValue().getValue() ) ) {
                            context.getOptionPane().showErrorMessage( ResourceUtils.getResourceString("alreadyExistItemValueMessage") );
                            correctField = false;
                        }
                    }
                }
            } else {
                context.getOptionPane().showErrorMessage( ResourceUtils.getResourceString("invalidChoiceItemValueMessage") );
                correctField = false;
            }
        } else {
            // List mode only requires some entry to be selected.
            if( itemsList.getSelectedIndex() < 0 ) {
                context.getOptionPane().showErrorMessage( ResourceUtils.getResourceString("notSelectedItemMessage") );
                correctField = false;
            }
        }
        if( correctField ) {
            isClosedOk = true;
            dispose();
        }
    }


    /**
     * Captures the size before disposing, and only in list mode, because text mode always re-packs
     * in show.
     */
    public void dispose() {
        if (useComponent != textField) {
            sizeWithList = getSize();
        }
        super.dispose();
    }


    /**
     * Text mode always packs to the editor's preferred size. List mode reuses the size saved by
     * dispose, or packs on the first showing. isClosedOk is cleared before showing so a previous
     * OK does not carry over.
     */
    public void show() {
        if(useComponent == textField) {
            pack();
        } else {
            if( sizeWithList != null) {
                setSize(sizeWithList);
                validate();
            } else {
                pack();
            }
        }
        isClosedOk = false;
        super.show();
    }

}
