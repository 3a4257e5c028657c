/*
 * A combo box that reworks keyboard handling: Escape and Enter first close an open popup and
 * consume the key. When no popup is open, Enter clicks the default button of an enclosing FDialog
 * or FFrame. The same Escape and Enter handling reaches an editable combo's editor through a key
 * listener. In Metal, key and focus events from the internal arrow button are forwarded to the
 * combo, and hasFocus and setPaintedFlat treat that button as part of the combo.
 */
package com.telteno.common.awt;

import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class FComboBox
        extends JComboBox
        implements Debug
{
    static final JTrace T = JTrace.CREATE_TRACE();

    private KeyAdapter enterKeyAdapter;
    protected JButton internalButton = null;
    protected boolean isPaintedFlat = false;
    protected boolean metal = false;

    public FComboBox()
    {
        this(new FComboBoxModel());
    }

    public FComboBox(List items)
    {
        this(new FComboBoxModel(items));
    }

    public FComboBox(Object[] items)
    {
        this(new FComboBoxModel(items));
    }

    public FComboBox(ComboBoxModel model)
    {
        super(model);
        init();
    }

    private void init()
    {
        // The metal flag records only the look and feel in use at construction; updateUI checks
        // the ID again itself instead of reading this flag.
        if (UIManager.getLookAndFeel().getID().equals("Metal"))
            metal = true;
        else
            metal = false;

        // Edits the input map that UIManager holds for combo ancestors, so Escape loses its
        // default binding and Left/Right step to the previous or next item.
        InputMap inMap = (InputMap)UIManager.get("ComboBox.ancestorInputMap");

        // Remove default binding for Escape
        inMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));

        // Define KeyStrokes for traversal via arrow keys
        inMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "selectPrevious");
        inMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "selectNext");

        // Built once and kept in a field so that setEditable can remove the same instance it added
        // to the editor component.
        enterKeyAdapter = new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (e.getID() == KeyEvent.KEY_PRESSED)
                {
                    switch (e.getKeyCode())
                    {
                        case KeyEvent.VK_ESCAPE:
                            handleEsc(e);
                            break;

                        case KeyEvent.VK_ENTER:
                            handleEnter(e);
                            break;

                        default:
                            break;
                    }
                }
            }
        };

    }


    /**
     * Escape and Enter reach the superclass only when handleEsc or handleEnter did not consume
     * them, so a key that closed the popup or clicked a default button is not handled a second
     * time by the combo's own bindings. Other keys and all non-pressed events pass straight
     * through.
     */
    public void processKeyEvent(KeyEvent e)
    {
        if (e.getID() == KeyEvent.KEY_PRESSED)
        {
            switch (e.getKeyCode())
            {
                case KeyEvent.VK_ESCAPE:

                    handleEsc(e);

                    if (!e.isConsumed())
                        super.processKeyEvent(e);
                    break;

                case KeyEvent.VK_ENTER:

                    handleEnter(e);

                    if (!e.isConsumed())
                        super.processKeyEvent(e);
                    break;

                default:
                    super.processKeyEvent(e);
            }
        }
        else
            super.processKeyEvent(e);
    }

    /**
     * Closing the popup takes priority. Only with the popup hidden does Enter click a default
     * button, and only FDialog and FFrame ancestors are checked; in any other window, or when
     * there is no default button, the event stays unconsumed.
     */
    final void handleEnter(KeyEvent e)
    {
        // Consume the enter key, if the combobox is
        //  hiding the popup menu.
        if (isPopupVisible())
        {
            hidePopup();
            e.consume();
        }
        else
        {
            Window window = SwingUtilities.getWindowAncestor(this);

            if (window instanceof FDialog)
            {
                JButton defaultButton = ((FDialog)window).getDefaultButton();
                if (defaultButton != null)
                {
                    defaultButton.doClick();
                    e.consume();
                }
            }
            else if (window instanceof FFrame)
            {
                JButton defaultButton = ((FFrame)window).getDefaultButton();
                if (defaultButton != null)
                {
                    defaultButton.doClick();
                    e.consume();
                }
            }
        }
    }


    final void handleEsc(KeyEvent e)
    {
        // Consume the ESC key, if the combobox is
        //  hiding the popup menu.
        if (isPopupVisible())
        {
            hidePopup();
            e.consume();
        }
    }


    /**
     * The listener is removed before the superclass call and added after it, so the editor
     * component carries the Enter/Escape listener only while the combo is editable.
     */
    public void setEditable(boolean aFlag)
    {
        // Remove KeyListener from editor component
        //  if it exists.
        if (!aFlag)
        {
            Component c = getEditor().getEditorComponent();
            if (c != null)
            {
                c.removeKeyListener(enterKeyAdapter);
            }
        }

        super.setEditable(aFlag);

        // Install KeyListener for editor component.
        if (aFlag)
        {
            Component c = getEditor().getEditorComponent();
            if (c != null)
            {
                c.addKeyListener(enterKeyAdapter);
            }
        }
    }


    /*
     When the internal arrow button has focus, key events go to the button
     instead of the combo. In Metal LAF the button's key and focus events are
     therefore forwarded to the combo. The listeners are re-created whenever
     the combo box changes LAF.
     */

    /**
     * <p><b>Swing LookAndFeel:</b> JComboBox.updateUI
     */
    public void updateUI()
    {
        super.updateUI();
        // Clearing the cache forces getInternalButton to search the children again, since the new
        // UI may have created a different arrow button.
        internalButton = null;
        internalButton = getInternalButton();

        // The key listener is currently only needed in Metal LAF
        if (UIManager.getLookAndFeel().getID().equals("Metal") && internalButton != null)
        {
            // Each key event is re-sourced to the combo and fed into processKeyEvent, so keys
            // pressed while the arrow button has focus get the same Escape/Enter handling and
            // bindings as the combo.
            internalButton.addKeyListener(new KeyAdapter()
            {
                public void keyPressed(KeyEvent e)
                {
                    e.setSource(FComboBox.this);
                    processKeyEvent(e);
                }

                public void keyReleased(KeyEvent e)
                {
                    e.setSource(FComboBox.this);
                    processKeyEvent(e);
                }

                public void keyTyped(KeyEvent e)
                {
                    e.setSource(FComboBox.this);
                    processKeyEvent(e);
                }
            });

            // The button's focus changes are passed to JComboBox's processFocusEvent through
            // metalProcessFocusEvent, so the combo's own focus handling sees them.
            internalButton.addFocusListener(new FocusAdapter()
            {
                public void focusGained(FocusEvent e)
                {
                    metalProcessFocusEvent(e);
                }

                public void focusLost(FocusEvent e)
                {
                    metalProcessFocusEvent(e);
                }
            });
        }
    }

    final void metalProcessFocusEvent(FocusEvent e)
    {
        super.processFocusEvent(e);
    }

    /**
     * Scans the children from last to first and caches the first JButton found. If no child is a
     * JButton it returns null, and the next call searches again.
     */
    protected JButton getInternalButton()
    {
        if (internalButton == null)
        {
            Component[] com = getComponents();
            int i = com.length;
            while (--i >= 0)
            {
                if (com[i] instanceof JButton)
                {
                    internalButton = (JButton)com[i];
                    break;
                }
            }
        }
        return internalButton;
    }

    /**
     * Reports focus when the arrow button holds it, so callers see the combo as focused while its
     * button is.
     */
    public boolean hasFocus()
    {
        return super.hasFocus() ||
                (internalButton != null && internalButton.hasFocus());
    }

    /**
     * Flat mode shrinks the arrow button with margins of -3 on top, left and bottom and 0 on the
     * right, and hides its border. Normal mode restores margins of 1,1,1,3 and the border. The
     * flag is stored even when no button exists yet, but no margins are applied in that case.
     */
    public void setPaintedFlat(boolean b)
    {
        isPaintedFlat = b;

        if (getInternalButton() != null)
        {
            if (b)
            {
                internalButton.setMargin(new Insets(-3, -3, -3, 0));
            }
            else
            {
                internalButton.setMargin(new Insets(1, 1, 1, 3));
            }
            internalButton.setBorderPainted(!b);
        }
    }
}
