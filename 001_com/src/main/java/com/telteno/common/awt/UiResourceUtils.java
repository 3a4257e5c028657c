package com.telteno.common.awt;

import com.telteno.common.util.CallTracker;
import com.telteno.common.util.ResourceUtils;

import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Many UI components have both localizable name, and a mnemonic.
 *
 *
 * This class gets the name and the mnemonic for the component from the resources.
 * <p>
 * Keys to resource bundle are build using the following rules:
 * <ul>
 * <li>name = name
 * <li>mnemonic = name + ".mnemonic"
 * </ul>
 * This scheme should be used for all mnemonics in the frontend for consistency.
 *
 */
public final class UiResourceUtils
{
    /**
     * Sets the text and mnemonic (key bindings) for a button component from the resource bundle, and returns the
     * component back.
     *
     * @param <T> type of the button to localize
     * @param button the button to localize
     * @param buttonTextKey button name key ([key], the mnemonic key is [key.mnemonic]
     * @return button, this is useful for "statement level" usage
     * @see #setTextAndMnemonicFromResources(Class,AbstractButton,String)
     */
    public static <T extends AbstractButton> T setTextAndMnemonicFromResources(T button,
                                                                               String buttonTextKey)
    {
        // getCaller looks up a fixed call depth, so it must be called directly from a public
        // overload like this one. An added intermediate method would change which class's
        // resources are read.
        return setTextAndMnemonicFromResources(getCaller(), button, buttonTextKey);
    }

    /**
     * Sets the text and mnemonic (key bindings) for a button component from the resource bundle of the owner class, and
     * returns the component back.
     *
     * @param <T> type of the button to localize
     * @param owner look from the resources of this class
     * @param button the button to localize
     * @param buttonTextKey button name key ([key], the mnemonic key is [key.mnemonic]
     * @return button
     */
    public static <T extends AbstractButton> T setTextAndMnemonicFromResources(Class owner,
                                                                               T button,
                                                                               String buttonTextKey)
    {
        String buttonText = ResourceUtils.getResourceString(owner, buttonTextKey);
        String mnemonicText = ResourceUtils.getResourceString(owner, buttonTextKey + ".mnemonic");
        button.setText(buttonText);
        // The mnemonic is set only when both strings are non-empty, and only its first character
        // becomes the key. For example, text "Save As" with mnemonic "a" gives key 'a' and index
        // 1, the first match ignoring case.
        if (mnemonicText.length() > 0 && buttonText.length() > 0) {
            button.setMnemonic(mnemonicText.charAt(0));
            // Both sides are lowercased with Locale.ENGLISH so the match does not depend on the
            // default locale, as with Turkish dotted and dotless i. A mnemonic of several
            // characters is searched for as a whole.
            int mnemonicIndex = buttonText.toLowerCase(Locale.ENGLISH).indexOf(mnemonicText.toLowerCase(Locale.ENGLISH));
            // With no match, no displayed index is set.
            if (mnemonicIndex != -1) {
                button.setDisplayedMnemonicIndex(mnemonicIndex);
            }
        }

        return button;
    }

    /**
     * Sets the text and mnemonic (key bindings) for a label component from the resource bundle, and returns the
     * component back.
     *
     * @param <T> type of the label to localize
     * @param label the label to localize
     * @param labelFor the component which the label is for, can be null
     * @param textKey label text key ([key], the mnemonic key is [key.mnemonic]
     * @return label, this is useful for "statement level" usage
     * @see #setTextAndMnemonicFromResources(Class,javax.swing.JLabel,javax.swing.JComponent,String)
     */
    public static <T extends JLabel> T setTextAndMnemonicFromResources(T label,
                                                                      JComponent labelFor,
                                                                      String textKey)
    {
        return setTextAndMnemonicFromResources(getCaller(), label, labelFor, textKey);
    }


    /**
     * Sets the text and mnemonic (key bindings) for a label component from the resource bundle of the owner class, and
     * returns the component back.
     *
     * @param <T> type of the label to localize
     * @param owner look from the resources of this class
     * @param label the label to localize
     * @param labelFor the component which the label is for, can be null
     * @param textKey label text key ([key], the mnemonic key is [key.mnemonic]
     * @return label
     */
    public static <T extends JLabel> T setTextAndMnemonicFromResources(Class owner,
                                                                      T label,
                                                                      JComponent labelFor,
                                                                      String textKey)
    {
        String labelText = ResourceUtils.getResourceString(owner, textKey);
        String mnemonicText = ResourceUtils.getResourceString(owner, textKey + ".mnemonic");

        label.setText(labelText);
        // A null labelFor leaves the label without a target. With a component set, the label's
        // mnemonic moves focus to that component.
        label.setLabelFor(labelFor);

        // The same text and mnemonic rule as for buttons applies here.
        if (mnemonicText.length() > 0 && labelText.length() > 0) {
            label.setDisplayedMnemonic(mnemonicText.charAt(0));
            int mnemonicIndex = labelText.toLowerCase(Locale.ENGLISH).indexOf(mnemonicText.toLowerCase(Locale.ENGLISH));
            if (mnemonicIndex != -1) {
                label.setDisplayedMnemonicIndex(mnemonicIndex);
            }
        }

        return label;
    }


    /**
     * Sets the FTabbedPane tab title and mnemonic (key bindings) for a tab from the resource bundle.
     *
     * @param tabs the tab component
     * @param textKey title text key ([key], the mnemonic key is [key.mnemonic]
     * @param tabIndex tab layer zero is the first one
     * @see #setTitleAndMnemonicFromResources(Class,FTabbedPane , int,String)
     */
    public static void setTitleAndMnemonicFromResources(FTabbedPane tabs,
                                                         int tabIndex,
                                                         String textKey)
    {
        setTitleAndMnemonicFromResources(getCaller(), tabs, tabIndex, textKey);
    }

    /**
     * Sets the FTabbedPane tab title and mnemonic (key bindings) for a tab from the resource bundle of the
     * owner class.
     *
     * @param owner look from the resources of this class
     * @param tabs the tab component
     * @param textKey title text key ([key], the mnemonic key is [key.mnemonic]
     * @param tabIndex tab layer zero is the first one
     */
    public static void setTitleAndMnemonicFromResources(Class owner,
                                                         FTabbedPane tabs,
                                                         int tabIndex,
                                                         String textKey)
    {
        String labelText = ResourceUtils.getResourceString(owner, textKey);
        String mnemonicText = ResourceUtils.getResourceString(owner, textKey + ".mnemonic");

        tabs.setTitleAt(tabIndex, labelText);
        // Same rule for tabs: both strings must be non-empty, and the first mnemonic character is
        // the key.
        if (mnemonicText.length() > 0 && labelText.length() > 0) {
            tabs.setMnemonicAt(tabIndex, mnemonicText.charAt(0));
            int mnemonicIndex
                = labelText.toLowerCase(Locale.ENGLISH).indexOf(mnemonicText.toLowerCase(Locale.ENGLISH));
            if (mnemonicIndex != -1) {
                tabs.setDisplayedMnemonicIndexAt(tabIndex, mnemonicIndex);
            }
        }
    }

    /**
     * Finds the caller of this method and returns its top level (not inner class) class.
     *
     * @return caller of the clients caller
     */
    private static Class getCaller()
    {
        // Gives the top-level class of the code that called the public method, whose resources are
        // then used.
        return getTopOuterClass(CallTracker.getCallerClass(1));
    }

    /**
     * Returns the top level outer class of a class.
     *
     * @param c any class
     * @return top level outer class of the class c
     */
    private static Class getTopOuterClass(Class c)
    {
        // Walks declaring classes outward so that an inner class uses its top-level class's
        // resources; A.B.C gives A. Anonymous and local classes have no declaring class and are
        // returned as they are.
        for (; c.getDeclaringClass() != null; c = c.getDeclaringClass()) {
        }
        return c;
    }

    /**
     * Holds only static methods and is never instantiated.
     */
    private UiResourceUtils()
    {
    }
}
