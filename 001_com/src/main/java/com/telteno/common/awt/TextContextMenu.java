/*
 * Offers one shared cut, copy, paste, delete and select-all menu for text components, built lazily
 * the first time it is asked for. Both public entry points go through prepare, which points the
 * shared items at the given text component and enables them from its editability, selection and
 * length. Commands then act on whichever component was prepared last. Cut, copy and paste run the
 * component's own editor actions found by name, while delete and select all work on the component
 * directly. Because a Swing item has one parent, lending the items to another menu takes them out
 * of the shared popup, and getContextMenu puts them back.
 */
package com.telteno.common.awt;

import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;
import com.telteno.common.util.ResourceUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/** Copy cut paste context menu functionality at singleton. The items can also be added to
 * another context menu.
 */
public final class TextContextMenu implements Debug
{
    
    /**
     * A single popup and set of items is shared by every text component.
     */
    static final JTrace T = JTrace.CREATE_TRACE();
    
    /**
     * Stays null until the first prepare; removeContextMenuItems returns early in that case rather
     * than creating it.
     */
    private static TextContextMenu sharedInstance=null;
    private FPopupMenu popup;
    
    /**
     * Each item is a single component reused by every menu; adding it to another menu moves it out
     * of its previous one.
     */
    private FMenuItem cutMenuItem = new FMenuItem( ResourceUtils.getResourceString("cut") );
    private FMenuItem copyMenuItem = new FMenuItem( ResourceUtils.getResourceString("copy") );
    private FMenuItem deleteMenuItem = new FMenuItem( ResourceUtils.getResourceString("delete") );
    private FMenuItem selectAllMenuItem = new FMenuItem( ResourceUtils.getResourceString("selectAll") );
    private FMenuItem pasteMenuItem = new FMenuItem( ResourceUtils.getResourceString("paste") );

    /**
     * Target of the most recent prepare call; it stays referenced after the menu closes, until
     * another component is prepared.
     */
    private JTextComponent textComponent;

    
    /** 
     * Creates a new singleton TextContextMenu
     */
    private TextContextMenu() {
        createPopupMenu();
    }

    public static JPopupMenu getContextMenu( JTextComponent textComponent )
    {
        // Each call retargets the shared popup and refreshes the item states. textComponent must
        // not be null, because popupUpdate dereferences it.
        prepare( textComponent );
        // The items may have been lent to another menu, so they are put back first.
        if( sharedInstance.cutMenuItem.getParent() != sharedInstance.popup )
        {
            // removeAll also drops the popup's own separator, which stays behind when the items
            // are lent, so re-adding does not double it.
            sharedInstance.popup.removeAll();
            sharedInstance.addItems( sharedInstance.popup );
        }
        return sharedInstance.popup;
    }

    /**
     * Appends the text items, acting on textComponent, to another context menu.
     */
    public static void addContextMenuItems( JTextComponent textComponent, JPopupMenu menu )
    {
        prepare( textComponent );
        // The separator precedes the cut item, and removeContextMenuItems deletes it along with
        // the items by starting one index before cut.
        menu.addSeparator();
        sharedInstance.addItems( menu );
    }

    /**
     * Removes the text items added by addContextMenuItems, with their separators, if menu holds
     * them.
     */
    public static void removeContextMenuItems( JPopupMenu menu )
    {
        if( sharedInstance == null || sharedInstance.cutMenuItem.getParent() != menu ) return;
        // Cut is the first item added and select all the last, so these two indices bound the
        // block to remove.
        int index = menu.getComponentIndex( sharedInstance.cutMenuItem );
        int last = menu.getComponentIndex( sharedInstance.selectAllMenuItem );
        // Removes backwards so lower indices stay valid. Example: own items at 0 to 2, separator
        // at 3, and cut at 4 through select all at 9 removes 9 down to 3 and leaves 0 to 2; i >= 0
        // stops at the start of the menu when cut is first.
        for( int i = last; i >= index - 1 && i >= 0; i-- )
        {
            menu.remove( i );
        }
    }

    private static void prepare( JTextComponent textComponent )
    {
        // Built on first use only; later calls reuse the same popup and items.
        if( sharedInstance == null ) sharedInstance = new TextContextMenu();
        sharedInstance.textComponent = textComponent;
        sharedInstance.popupUpdate();
    }

    /**
     * The fixed order cut, copy, paste, delete, separator, select all is what getContextMenu and
     * removeContextMenuItems rely on.
     */
    private void addItems( JPopupMenu menu )
    {
        menu.add(cutMenuItem);
        menu.add(copyMenuItem);
        menu.add(pasteMenuItem);
        menu.add(deleteMenuItem);
        menu.addSeparator();
        menu.add(selectAllMenuItem);
    }


    /** 
     * Creates the popup menu (cut, copy, paste items), and sets 
     * the local copy, cut, paste listeners. 
     */
    private void createPopupMenu()
    {
        this.popup = new FPopupMenu();
        
        /* adding menu items, in order of appearence */
        addItems(this.popup);
        
        // Listeners are added once, in the constructor, so moving the items between menus never
        // registers them twice.
        copyMenuItem.addActionListener(copyActionListener);
        pasteMenuItem.addActionListener(pasteActionListener);
        cutMenuItem.addActionListener(cutActionListener);
        deleteMenuItem.addActionListener(deleteActionListener);
        selectAllMenuItem.addActionListener(selectAllActionListener);
    }
    
    /** 
     * Find action in action table and execute it.
     */
    private void act( String actionName, ActionEvent e )
    {
        // With no target the menu command does nothing.
        if( textComponent == null ) return;
        
        // Runs the first action whose name matches. If none matches, nothing happens.
        Action[] actionsArray = textComponent.getActions();
        for( int i =0; i < actionsArray.length; i++ )
        {
            Action action = actionsArray[i];
            // Matches the action's NAME value against the DefaultEditorKit constant, e.g.
            // cutAction, and hands the menu's own event to it.
            if( actionName.equals( action.getValue(Action.NAME) ) )
            {
                action.actionPerformed(e);
                return;
            }
        }
    }
    
    /**
     * Enables menu items according to the text component's editability,
     * selection and content.
     */
    private void popupUpdate()
    {
        // Read-only text allows only copy of a selection and select all of non-empty text.
        if( ! textComponent.isEditable() )
        {
            cutMenuItem.setEnabled( false );
            deleteMenuItem.setEnabled( false );
            pasteMenuItem.setEnabled( false );
            int len = textComponent.getDocument().getLength();
            selectAllMenuItem.setEnabled( len > 0 );
            // Selection length from its two ends: a selection from 3 to 7 gives 4 and enables
            // copy, while a bare caret gives 0.
            int selLen = textComponent.getSelectionEnd() - textComponent.getSelectionStart();
            copyMenuItem.setEnabled( selLen > 0 );            
        }
        else
        {
            // Paste stays enabled whether or not the clipboard holds anything.
            pasteMenuItem.setEnabled( true );
            int selLen = 
                textComponent.getSelectionEnd() - textComponent.getSelectionStart();
            
            // Copy, cut and delete follow the selection together: all off with nothing selected,
            // all on otherwise.
            if( selLen == 0 )
            {
                copyMenuItem.setEnabled( false );
                cutMenuItem.setEnabled( false );
                deleteMenuItem.setEnabled( false );
                selectAllMenuItem.setEnabled( true );
            }
            else
            {
                copyMenuItem.setEnabled( true );
                cutMenuItem.setEnabled( true );
                deleteMenuItem.setEnabled( true );
            }
            
            // Select all ends up enabled exactly when the document holds text, whatever the
            // selection.
            int len = textComponent.getDocument().getLength();
            selectAllMenuItem.setEnabled( len > 0 );
        }
    }

    /**
     * Field initializers run before the constructor body, so these listeners already exist when
     * createPopupMenu registers them.
     */
    ActionListener cutActionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e) 
        {
            act( DefaultEditorKit.cutAction, e );
        }    
    };
    
    ActionListener copyActionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e) 
        {
            act( DefaultEditorKit.copyAction, e );
        }   
    };
    
    ActionListener pasteActionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e) 
        {
            act( DefaultEditorKit.pasteAction, e );
        }   
    };   
    
    /**
     * Delete does not use an editor action; it removes the selection itself in delete().
     */
    ActionListener deleteActionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e) 
        {
            delete();
        }   
    };
    
    ActionListener selectAllActionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e) 
        {
           selectAll();
        }   
    };
    
    /** 
     * Delete the selected region from textComponent 
     */
    private void delete()
    {
        if( textComponent == null ) return;
        try {
            // Removes the selection straight from the document. With no selection the length is 0.
            // A BadLocationException leaves the text unchanged.
            textComponent.getDocument().remove(
                    textComponent.getSelectionStart(),
                    textComponent.getSelectionEnd()-
                    textComponent.getSelectionStart() );
        } catch( BadLocationException ex ) { /* ignore */ }
    }
    
    /** 
     * Selects whole text in textComponent 
     */
    private void selectAll()
    {
        if( textComponent == null ) return;
        textComponent.selectAll();
    }
} // class TextContextMenu
