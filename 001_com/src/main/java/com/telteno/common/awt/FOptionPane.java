package com.telteno.common.awt;

import com.telteno.common.jtrace.JTrace;
import com.telteno.common.util.ResourceUtils;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * <P><B>Description</B></P>
 *
 * Instances of this class provides utility methods
 * to create different message dialogs.<br>
 * <br>
 *
 * <P>
 *  Simple usage:<br>
 *  Here we create f-dialog that contains text "Some error occured",
 *  and has "OK"-button. Moreover this f-dialog have parent component
 *  parentButton, title "Error" and waits user to press button before
 *  continuing execution.
 * </P>
 *
 * <P>
 *  <code>
 *   FOptionPane fop = new FOptionPane(parentButton,"Error");<br>
 *   fop.showErrorMessage("Some error occured");
 *  </code>
 * </P>
 */
public class FOptionPane {
    private static final boolean DEBUG = false;

    /** Internal trace. */
    private static final JTrace T = JTrace.CREATE_TRACE();

    /**
     * Same values as the JOptionPane constants, so results can be compared against either set.
     */
    public static final int DEFAULT_OPTION = JOptionPane.DEFAULT_OPTION;
    public static final int YES_NO_OPTION = JOptionPane.YES_NO_OPTION;
    public static final int YES_NO_CANCEL_OPTION
            = JOptionPane.YES_NO_CANCEL_OPTION;
    public static final int OK_CANCEL_OPTION = JOptionPane.OK_CANCEL_OPTION;
    public static final int YES_OPTION = JOptionPane.YES_OPTION;
    public static final int NO_OPTION = JOptionPane.NO_OPTION;
    public static final int CANCEL_OPTION = JOptionPane.CANCEL_OPTION;
    public static final int OK_OPTION = JOptionPane.OK_OPTION;
    public static final int CLOSED_OPTION = JOptionPane.CLOSED_OPTION;
    public static final int ERROR_MESSAGE = JOptionPane.ERROR_MESSAGE;
    public static final int INFORMATION_MESSAGE
            = JOptionPane.INFORMATION_MESSAGE;
    public static final int WARNING_MESSAGE = JOptionPane.WARNING_MESSAGE;
    public static final int QUESTION_MESSAGE = JOptionPane.QUESTION_MESSAGE;
    public static final int PLAIN_MESSAGE = JOptionPane.PLAIN_MESSAGE;


    /**
     * Retrieves dialog above current one.
     *
     * @param parent
     *         Component to start at.
     * @return
     *         New parent or null if Dialog not found.
     */
    private static Window getDialogOrFrameFor(Component parent) {
        // Walks up from the component to the nearest Frame or Dialog, which becomes the dialog
        // owner. A null component, or a chain without either kind of window, gives null.
        if (parent == null) {
            return null;
        }

        if (parent instanceof Frame || parent instanceof Dialog) {
            return (Window) parent;
        }

        Container t = parent.getParent();

        while (t != null) {
            if (t instanceof Frame || t instanceof Dialog) {
                return (Window) t;
            }

            t = t.getParent();
        }

        return null;
    }


    /**
     * Constructor.
     * @param parentComponent
     *         Parent component.
     * @param title
     *         Dialog title
     */
    public FOptionPane(Component parentComponent, String title) {
        // The parent may be replaced later. It is resolved to an owner window only when a dialog
        // is shown.
        this.parentComponent = parentComponent;
        this.title = title;
    }

    /**
     * Gets parent component.
     *
     * @return
     *        Parent component.
     */
    public final Component getParentComponent() {
        return parentComponent;
    }

    /**
     * Sets parent component.
     *
     * @param parentComponent
     *        Parent component.
     */
    public final void setParentComponent(Component parentComponent) {
        this.parentComponent = parentComponent;
    }

    /**
     * Gets dialog title.
     *
     * @return
     *        Dialog title.
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Sets dialog title.
     *
     * @param title
     *        Dialog title.
     */
    public final void setTitle(final String title) {
        this.title = title;
    }

    /**
     * Shows message.
     *
     * @param message
     *        Message to be shown.
     */
    public void showMessage(Object message) {
        showOptionDialog(message, DEFAULT_OPTION, INFORMATION_MESSAGE, null,
                        null, null);
    }

    /**
     * Shows error message.
     *
     * @param message
     *        Message to be shown.
     */
    public void showErrorMessage(Object message) {
        showOptionDialog(message, DEFAULT_OPTION, ERROR_MESSAGE, null,
                        null, null);
    }

    /**
     * Shows warning message.
     * @param message
     *        Message to be shown.
     */
    public void showWarningMessage(Object message) {
        showOptionDialog(message, DEFAULT_OPTION, WARNING_MESSAGE, null,
                null, null);
    }

    /**
     * Asks confirmation. Uses YES_NO_OPTION as default.
     *
     * @param message
     *         Message to be shown.
     * @return
     *         Chosen option.
     */
    public int askConfirmation(Object message) {
        return askConfirmation(message, YES_NO_OPTION);
    }

    /**
     * Asks confirmation: Is user confirmed.
     *
     * @param message
     *        Message to be shown.
     * @return
     *        "true" if YES_OPTION was chosen and "false" otherwise.
     */
    public boolean userConfirmed(Object message) {
        // A closed YES_NO dialog reports NO_OPTION, so closing the window counts as not confirmed.
        return askConfirmation(message) == YES_OPTION;
    }

    /**
     * Asks confirmation: Is user confirmed.
     *
     * @param message
     *        Message to be shown.
     * @param defaultOption
     *        Default option, that is highlighted in the dialog box.
     * @return
     *        "true" if YES_OPTION was chosen and "false" otherwise.
     */
    public boolean userConfirmed(Object message, int defaultOption) {
        return askConfirmation(message, YES_NO_OPTION, defaultOption)
                == YES_OPTION;
    }

    /**
     * Asks confirmation. Requires "YES", "NO" or "CANCEL" option.
     *
     * @param message
     *         Message to be shown.
     * @param optionType
     *        Option type to be shown: "YES", "NO", or "CANCEL" option.
     * @return
     *        Chosen option.
     */
    public int askConfirmation(Object message, int optionType) {
        return showOptionDialog(message, optionType,
                                QUESTION_MESSAGE, null, null, null);
    }

    /**
     * Asks confirmation. Requires "YES", "NO" or "CANCEL" option.
     *
     * @param message
     *         Message to be shown.
     * @param optionType
     *        Option type to be shown: "YES", "NO", or "CANCEL" option.
     * @param defaultOption
     *        Default option, that is highlighted in the dialog box.
     * @return
     *        Chosen option.
     */
    public int askConfirmation(Object message, int optionType,
                                               int defaultOption) {
        // Boxing to Integer marks defaultOption as a result code. showOptionDialog maps it to a
        // button, e.g. NO_OPTION to the second one.
        return showOptionDialog(message, optionType, QUESTION_MESSAGE,
                                null, null, Integer.valueOf(defaultOption));
    }

    /**
     * Asks confirmation. Requires "YES", "NO" or "CANCEL" option.
     *
     * @param message
     *         Message to be shown.
     * @param optionType
     *        Option type to be shown: "YES", "NO", or "CANCEL" option.
     * @param defaultOption
     *        Default option, that is highlighted in the dialog box.
     * @param messageType
     *        Type of the message.
     * @return
     *        Chosen option.
     */
    public int askConfirmation(Object message, int optionType,
                                                int defaultOption,
                                                int messageType) {
        return showOptionDialog(
                message, optionType, messageType, null, null,
                Integer.valueOf(defaultOption));
    }


    /**
     * Shows option dialog. Parameters are the same as for
     * JOptionPane.showOptionDialog().
     *
     * @return
     *        Chosen option.
     * @see javax.swing.JOptionPane#showOptionDialog
     */
    public int showOptionDialog(Object message, int optionType,
                                                int messageType, Icon icon,
                                                Object[] options,
                                                Object initialValue) {
        // Defaults to waiting on the calling thread with a closable window.
        return showOptionDialog(
                message, optionType, messageType, icon, options, initialValue,
                false);
    }


    /**
     * Shows option dialog. Parameters are the same as for
     * JOptionPane.showOptionDialog().
     *
     * @return
     *        Chosen option.
     * @see javax.swing.JOptionPane#showOptionDialog
     */
    public int showOptionDialog(Object message, int optionType,
                                                int messageType, Icon icon,
                                                Object[] options,
                                                Object initialValue,
                                                boolean showInSeparateThread) {
        return showOptionDialog(
                message, optionType, messageType, icon, options, initialValue,
                showInSeparateThread, true);
    }

    /**
     * Shows option dialog. Parameters are the same as for
     * JOptionPane.showOptionDialog().
     *
     * @return
     *        Chosen option.
     * @see javax.swing.JOptionPane#showOptionDialog
     */
    public int showOptionDialog(Object message, int optionType,
                                                int messageType, Icon icon,
                                                Object[] options,
                                                Object initialValue,
                                                boolean showInSeparateThread,
                                                boolean isClosable) {
        return showOptionDialog(
                message, optionType, messageType, icon, options,
                initialValue, showInSeparateThread, isClosable, null);
    }

    /**
     * Shows option dialog. Parameters are the same as for
     * JOptionPane.showOptionDialog().
     *
     * @param message
     *        Message to be shown.
     * @param optionType
     *        Option type to be shown: "YES", "NO", or "CANCEL" option.
     * @param messageType
     *        Type of the message.
     * @param icon
     *        Icon to be shown in the dialog.
     * @param options
     *        Array of options.
     * @param initialValue
     *        Default option, that is highlighted in the dialog box.
     * @param showInSeparateThread
     *        Whether the FDialog should be shown in separate thread.
     * @param isClosable
     *        Should dialog be closed by the window x button?
     * @param createdDialog
     *        Array to write created dialog to.
     * @return
     *        Chosen option.
     * @see javax.swing.JOptionPane#showOptionDialog
     */
    public int showOptionDialog(Object message, int optionType,
                                                int messageType, Icon icon,
                                                Object[] options,
                                                Object initialValue,
                                                boolean showInSeparateThread,
                                                final boolean isClosable,
                                                final Dialog[] createdDialog) {

        // The one-element arrays are out-parameters. They let the option switch and convertOptions
        // report the yes and no buttons and the converted initial value.
        AbstractButton[] yesButton = new AbstractButton[] { null };

        AbstractButton[] noButton = new AbstractButton[] { null };

        Object[] initialValueHolder = new Object[] { initialValue };

        Object [] convertedOptions;

        // Caller options are used as given when they are Components. Every other option becomes an
        // FButton labelled with its toString.
        if (options != null) {
            convertedOptions
                    = convertOptions(options, initialValueHolder, yesButton,
                                     noButton);
        } else {
            switch (optionType) {
                case JOptionPane.DEFAULT_OPTION:
                    convertedOptions = new Object[] {
                            new FButton(ResourceUtils.getResourceString("ok"))};
                    break;
                case JOptionPane.OK_CANCEL_OPTION:
                    convertedOptions = new Object[] {
                            new FButton(ResourceUtils.getResourceString("ok")),
                            new FButton(ResourceUtils.getResourceString("cancel"))};
                    break;
                case JOptionPane.YES_NO_OPTION:
                    convertedOptions = new Object[] {
                            yesButton[0] = new FButton(
                                    ResourceUtils.getResourceString("yes"),
                                    ResourceUtils.getMnemonicFromResources("yesMnemonic")),
                            noButton[0] = new FButton(ResourceUtils.getResourceString("no"),
                                    ResourceUtils.getMnemonicFromResources("noMnemonic"))};
                    break;
                case JOptionPane.YES_NO_CANCEL_OPTION:
                    convertedOptions = new Object[] {
                            yesButton[0] = new FButton(
                                    ResourceUtils.getResourceString("yes"),
                                    ResourceUtils.getMnemonicFromResources("yesMnemonic")),
                            noButton[0] = new FButton(
                                    ResourceUtils.getResourceString("no"),
                                    ResourceUtils.getMnemonicFromResources("noMnemonic")),
                            new FButton(ResourceUtils.getResourceString("cancel"))};
                    break;
                default:
                    convertedOptions
                            = convertOptions(options, initialValueHolder,
                                             yesButton, noButton);
                    break;
            }

            // initialize initial value for default options
            if (initialValue instanceof Integer) {
                int initialValueInt = ((Integer)initialValue).intValue();

                switch (initialValueInt) {
                    case JOptionPane.YES_OPTION:
                        initialValueHolder[0] = convertedOptions[0];
                        break;
                    case JOptionPane.NO_OPTION:
                        initialValueHolder[0] = convertedOptions[1];
                        break;
                    case JOptionPane.CANCEL_OPTION:
                        if (optionType == JOptionPane.OK_CANCEL_OPTION) {
                            initialValueHolder[0] = convertedOptions[1];
                        } else if (optionType
                                           == JOptionPane.YES_NO_CANCEL_OPTION) {
                            initialValueHolder[0] = convertedOptions[2];
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // no options specified - use first option by default
        if ((initialValueHolder[0] == null) && (convertedOptions != null)
                    && (convertedOptions.length > 0)) {
            initialValueHolder[0] = convertedOptions[0];
        }

        // message must not be null. Anything that is not a Component is shown through a
        // MultiLineLabel of its toString.
        final JOptionPane pane
                = new JOptionPane(
                        ((message instanceof Component) ? message
                                         : new MultiLineLabel(
                                                 message.toString())),
                        messageType, optionType, icon, convertedOptions,
                        initialValueHolder[0]);

        Window parent = getDialogOrFrameFor(parentComponent);

        // Throws IllegalStateException when no Frame or Dialog encloses parentComponent, including
        // when it is null.
        if (parent == null) {
            throw new IllegalStateException(
                    "parentComponent has no Dialog or Frame ascendants");
        }

        // Modal; closing is handled below through the pane's value.
        final FDialog dialog = new FDialog("optionPane", parent, title, false);

        // Stored before showing, so the caller already holds the dialog while a modal show is
        // still blocking.
        if ((createdDialog != null) && (createdDialog.length > 0)) {
            createdDialog[0] = dialog;
        }

        dialog.setContentPane(pane);
        dialog.pack();

        dialog.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent we) {
                    // When isClosable is false, the X button leaves the pane value untouched.
                    if (isClosable) {
                        pane.setValue(null);
                    }
                }
        });

        dialog.addComponentListener(new ComponentAdapter() {
            // Focuses the initial button each time the dialog becomes visible.
            public void componentShown(ComponentEvent e) {
                pane.selectInitialValue();
            } // componentShown
        });

        PropertyChangeListener propertyChangeListener
                = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // Disposes on any new "value" except CLOSED_OPTION, or on an "inputValue" change,
                // but only for closable, visible dialogs. The listener then removes itself, so it
                // acts at most once.
                if (isClosable && dialog.isVisible()
                        && (event.getSource() == pane)
                        && (event.getPropertyName().equals("value")
                            && !((event.getNewValue() instanceof Integer)
                                 && (((Integer)event.getNewValue()).intValue()
                                                 == JOptionPane.CLOSED_OPTION))
                            || event.getPropertyName().equals("inputValue"))) {
                    dialog.dispose();
                    pane.removePropertyChangeListener(this);
                }
            } // propertyChange
        };

        pane.addPropertyChangeListener(propertyChangeListener);

        // Y and N without modifiers click the yes and no buttons anywhere in the window. These
        // exist only for the YES_NO types or for options whose text matches the localized yes or
        // no.
        if (yesButton[0] != null) {
            pane.registerKeyboardAction(new ActionListener() {
                                    public void actionPerformed(ActionEvent e) {
                                        yesButton[0].doClick(); }
                                },
                KeyStroke.getKeyStroke(KeyEvent.VK_Y, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        }

        if (noButton[0] != null) {
            pane.registerKeyboardAction(new ActionListener() {
                                    public void actionPerformed(ActionEvent e) {
                                        noButton[0].doClick(); }
                                },
                KeyStroke.getKeyStroke(KeyEvent.VK_N, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        }


        // create an action listener (an anonymous class) for handling the
        // default action events
        ActionListener actionListener = new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    // The button itself is stored as the value before disposing. It is mapped back
                    // to its index once show returns.
                    pane.setValue(e.getSource());
                    dialog.dispose();
                }
            };

        // create a key listener (an anonymous class) for handling the
        // key presses to move the focus between the custom
        // option buttons

            final Object[] finalConvertedOptionsCopy = convertedOptions;
            // Left and right arrows move focus among the option Components, wrapping at both ends
            // and skipping non-Component entries. The listener is attached only to Components in
            // this array, so the source is always found and the do-while loops stop at the latest
            // on the source.
            KeyListener keyListener = new KeyAdapter() {
                    public final void keyPressed(KeyEvent e) {
                        int i = 0;

                        int maxi = finalConvertedOptionsCopy.length;

                        while ((i < maxi)
                                   && (finalConvertedOptionsCopy[i]
                                               != e.getSource())) {
                            i++;
                        }

                        if (i < maxi) {
                            if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                                // VK_LEFT was hit - move the focus to
                                // the previous option button
                                do {
                                    if (i == 0) {
                                        i = maxi - 1;
                                    } else {
                                        i--;
                                    }
                                } while (!(finalConvertedOptionsCopy[i]
                                                   instanceof Component));

                                ((Component)finalConvertedOptionsCopy[i])
                                        .requestFocus();
                            } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                                // VK_RIGHT was hit - move the focus to
                                // the next option button
                                do {
                                    if (i == (maxi - 1)) {
                                        i = 0;
                                    } else {
                                        i++;
                                    }
                                } while (!(finalConvertedOptionsCopy[i]
                                                   instanceof Component));

                                ((Component)finalConvertedOptionsCopy[i])
                                        .requestFocus();
                            }
                        }
                    }
                };

        int maxi = convertedOptions.length;

        for (int i = 0; i < maxi; i++) {
            if (convertedOptions[i] instanceof Component) {
                ((Component)convertedOptions[i]).addKeyListener(keyListener);

                // Swing and AWT buttons both report presses through actionListener. Other
                // Components get only the arrow-key handling.
                if (convertedOptions[i] instanceof AbstractButton) {

                    ((AbstractButton)convertedOptions[i])
                            .addActionListener(actionListener);
                } else if (convertedOptions[i] instanceof Button) {
                    ((Button)convertedOptions[i])
                            .addActionListener(actionListener);
                }
            }
        }

        // show the dialog on the event dispatch thread

        Runnable dialogShower = new Runnable() {
                public void run() {
                    dialog.show();
                }
            };

        if (showInSeparateThread) {
            EventQueueUtilities.invokeLater(dialogShower);
        } else {
            EventQueueUtilities.invokeAndWait(dialogShower);
        }

        // read the option chosen by the user

        Object selectedValue = pane.getValue();

        // A null value or CLOSED_OPTION means the dialog closed without a choice. With default
        // buttons, YES_NO reports NO_OPTION and the cancel types report CANCEL_OPTION.
        // DEFAULT_OPTION and caller options fall through to CLOSED_OPTION.
        if ((selectedValue == null)
                    || ((selectedValue instanceof Integer)
                            && (((Integer)selectedValue).intValue()
                                    == JOptionPane.CLOSED_OPTION))) {
            // figure out what the integer return value should be for
            // a closed/escaped option dialog, when the default options
            // are in place
            if (options == null) {
                switch (optionType) {
                    case JOptionPane.YES_NO_OPTION:
                        return JOptionPane.NO_OPTION;
                    case JOptionPane.OK_CANCEL_OPTION:
                    case JOptionPane.YES_NO_CANCEL_OPTION:
                        return JOptionPane.CANCEL_OPTION;
                }
            }
        } else {
            // we know that we have a non-null value
            //
            // if it's an integer and the default options were presented,
            // just return it; else - return the index of the chosen option

            if ((options == null) && (selectedValue instanceof Integer)) {
                // An Integer value with default buttons is passed through as a result code.
                return ((Integer)selectedValue).intValue();
            }

            int optionCount = convertedOptions.length;

            // The result is the position of the chosen entry, e.g. 1 for the second button.
            // Component.equals is identity, so only the stored object matches.
            for (int i = 0; i < optionCount; i++) {
                if (selectedValue.equals(convertedOptions[i])) {
                    return i;
                }
            }

            if (DEBUG) {
                T.TRACE("Closed on no value, got value " + selectedValue);
            }
        }

        // Also returned when the value matches none of the options.
        return JOptionPane.CLOSED_OPTION;
    }


    /**
     * Converts custom options into f-components.
     */
    private Object[] convertOptions(final Object[] options,
                                    final Object[] initialValue,
                                    final AbstractButton[] yesButton,
                                    final AbstractButton[] noButton) {
        // replace non-component options with f-buttons

            Object[] convertedOptions = new Object[options.length];

            // Iterates from the last option to the first. If several options read "yes" or "no",
            // the lowest index is processed last, so it ends up in yesButton or noButton.
            for (int i = options.length - 1; i >= 0; i--) {
                // Component options are kept as they are and never get the Y or N shortcut.
                if (options[i] instanceof Component) {
                    // just keep it
                    convertedOptions[i] = options[i];
                    continue;
                }

                // Every non-Component option must be non-null.
                String text = options[i].toString();

                // The comparison against the localized yes and no ignores case. A match adds the
                // mnemonic and the key shortcut.
                if (text.equalsIgnoreCase(ResourceUtils.getResourceString("yes"))) {
                    convertedOptions[i] = yesButton[0] =
                            new FButton(text, ResourceUtils.getMnemonicFromResources("yesMnemonic"));
                } else if (options[i].toString().equalsIgnoreCase(ResourceUtils.getResourceString("no"))) {
                    convertedOptions[i] = noButton[0] =
                            new FButton(text, ResourceUtils.getMnemonicFromResources("noMnemonic"));
                } else {
                    convertedOptions[i] = new FButton(text);
                }


                // Compared by identity. The initial value carries over to the new button only if
                // it is the very object from options.
                if (initialValue[0] == options[i]) {
                    initialValue[0] = convertedOptions[i];
                }
            }

            return convertedOptions;
    }

    /** Parent component.*/
    private Component parentComponent;

    /** Dialog title. */
    private String title;

}
