/*
 * Swaps the Swing UIManager defaults to a blue AV palette and back again. setColors rebuilds
 * avColorsMap from the static ColorUIResource constants and the lazy border values. It then writes
 * each entry to UIManager, recording in oldValuesMap the value it replaced. restoreColors writes
 * those recorded values back and empties the record, so calls must alternate: a second setColors
 * before restoreColors would record AV values as the old ones and lose the originals. updateUIImpl
 * walks a component tree calling updateUI, so components that already exist pick up whatever
 * defaults are current.
 */
package com.telteno.fsa.ui.av;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.plaf.UIResource;

/**
 * class to save and restore LF Ui's colors
 */
public  class AVColorManager {

    /**
     * Component prefixes used by setBaseColor. Each of the 28 names gets one key per base
     * property, such as "Panel.background".
     */
    private static String []allComponentsName =
        { "Panel", "Desktop", "Label", "Button", "RadioButton",
          "ToggleButton", "CheckBox", "ComboBox", "List", "Menu",
          "MenuBar", "MenuItem", "RadioButtonMenuItem", "CheckBoxMenuItem",
          "PopupMenu", "OptionPane", "ProgressBar", "ScrollPane",
          "Viewport", "SplitPane", "TabbedPane", "TextField", "TextArea",
          "TextPane", "PasswordField", "EditorPane", "ToolBar", "Tree" };

    /**
     * ColorUIResource here is the nested class at the end of this file, not the javax.swing.plaf
     * class. Arguments are RGB components in the range 0 to 255.
     */
    static ColorUIResource backgroundColor = new ColorUIResource(237, 246, 255);
    static ColorUIResource foregroundColor = new ColorUIResource(0, 0, 255);
    static ColorUIResource DisabledForeground = new ColorUIResource(125, 153, 255);
    static ColorUIResource SelectionBackground = new ColorUIResource(82, 108, 164);
    static ColorUIResource SelectionForeground = new ColorUIResource(255, 255, 255);
    static ColorUIResource Shadow = new ColorUIResource(33, 61, 203);
    static ColorUIResource DarkShadow = new ColorUIResource(113, 134, 255);
    static ColorUIResource Highlight = new ColorUIResource(255, 255, 255);
    static ColorUIResource LightHighlight = new ColorUIResource(179, 195, 255);
    static ColorUIResource ButtonBackground = new ColorUIResource(197, 211, 255);
    static ColorUIResource TableHeaderBackground = new ColorUIResource(197, 211, 255);
    static ColorUIResource TableHeaderForeround = new ColorUIResource(0, 0, 255);
    static ColorUIResource TableBackground = new ColorUIResource(255, 255, 255);
    static ColorUIResource TableForeground = new ColorUIResource(0, 0, 255);
    static ColorUIResource TableGridColor = new ColorUIResource(0, 0, 255);
    static ColorUIResource ScrollBarThumbHighlight = new ColorUIResource(240, 247, 255);
    static ColorUIResource ScrollBarTrack = new ColorUIResource(169, 189, 240);
    static ColorUIResource ScrollBarHighlight = new ColorUIResource(236, 245, 255);
    static ColorUIResource ScrollBarShadow = new ColorUIResource(154, 169, 246);
    static ColorUIResource ScrollBarDarkShadow = new ColorUIResource(102, 123, 230);
    static ColorUIResource TabbedPaneHighlight = new ColorUIResource(131, 157, 255);

    /**
     * Maps each key to the UIManager value that setColor replaced; null is stored when the key had
     * no value before.
     */
    private Map oldValuesMap = new HashMap();

    /**
     * Cleared and refilled by every setColors call; getColor also reads it.
     */
    private Map avColorsMap = new HashMap();

    AVColorManager(){};

    void setColors()
    {
        // The map is rebuilt each time, so changes to the static colors take effect on the next
        // setColors.
        getColorsMap();

        Iterator it =  avColorsMap.entrySet().iterator();
        Map.Entry entry;
        String key;
        Object value;
        while (it.hasNext())
        {
            entry = (Map.Entry)it.next();
            key = (String)entry.getKey();
            value = entry.getValue();
            setColor(key, value);
        }
    }

    void restoreColors()
    {
        // Keys that had no value before setColors were recorded as null. UIDefaults.put with a
        // null value removes the key, so those keys become absent again rather than holding null.
        Iterator it = oldValuesMap.entrySet().iterator();
        Map.Entry entry;
        String key;
        Object value;
        while (it.hasNext())
        {
            entry = (Map.Entry)it.next();
            key = (String)entry.getKey();
            value = entry.getValue();
            UIManager.put(key, value);
        }
        // Cleared so that the next setColors starts a fresh record and a repeated restoreColors
        // does nothing.
        oldValuesMap.clear();
    }

    private void setColor(String key, Object value)
    {
        // Whatever value is current at this point is recorded, and restoreColors brings back
        // exactly that value.
        Object oldValue = UIManager.get(key);
        oldValuesMap.put(key, oldValue);
        UIManager.put(key, value);
    }

    private void getColorsMap()
    {
        avColorsMap.clear();

        // Five base properties times 28 component names give 140 keys. The explicit puts below
        // come later and overwrite any matching key. For example, Button.background ends up as
        // ButtonBackground (197, 211, 255) instead of backgroundColor.
        setBaseColor(avColorsMap,"background", backgroundColor);
        setBaseColor(avColorsMap,"foreground",foregroundColor);
        setBaseColor(avColorsMap,"disabledForeground",DisabledForeground);
        setBaseColor(avColorsMap,"selectionBackground", SelectionBackground);
        setBaseColor(avColorsMap,"selectionForeground", SelectionForeground);
        avColorsMap.put("Menu.background", backgroundColor);
        avColorsMap.put("MenuBar.background", backgroundColor);
        // buttonBorder is an instance field set during construction, so it already holds its value
        // when this runs, even though it is declared further down.
        avColorsMap.put("PopupMenu.border", buttonBorder);
        avColorsMap.put("Separator.background", ColorUIResource.white);
        avColorsMap.put("Separator.foreground", Shadow);

        // Each call adds five keys for one menu item type, for example
        // "MenuItem.selectionBackground".
        setMenuItem(avColorsMap,"MenuItem");
        setMenuItem(avColorsMap,"CheckBoxMenuItem");
        setMenuItem(avColorsMap,"RadioButtonMenuItem");

        avColorsMap.put("Button.background", ButtonBackground);

        avColorsMap.put("Button.border", buttonBorder);
        avColorsMap.put("Button.disabledForeground", DisabledForeground);

        avColorsMap.put("Table.foreground", TableForeground);
        avColorsMap.put("Table.background", TableBackground);
        avColorsMap.put("Table.gridColor", TableGridColor);

        avColorsMap.put("ScrollBar.background", DarkShadow);
        avColorsMap.put("ScrollBar.thumb", DarkShadow);
        avColorsMap.put("ScrollBar.thumbShadow", Shadow);
        avColorsMap.put("ScrollBar.thumbDarkShadow", ColorUIResource.black);
        avColorsMap.put("ScrollBar.thumbHighlight", ScrollBarThumbHighlight);
        
        avColorsMap.put("ScrollBar.track", ScrollBarTrack);
        avColorsMap.put("ScrollBar.highlight", ScrollBarHighlight);
        avColorsMap.put("ScrollBar.shadow", ScrollBarShadow);
        avColorsMap.put("ScrollBar.darkShadow", ScrollBarDarkShadow);
        avColorsMap.put("TabbedPane.highlight", TabbedPaneHighlight);
        avColorsMap.put("TabbedPane.light", LightHighlight);
        avColorsMap.put("TabbedPane.shadow", Shadow);
        avColorsMap.put("TabbedPane.darkShadow", DarkShadow);
        avColorsMap.put("FSeparator.darker", Shadow);
        avColorsMap.put("FSeparator.brighter", Highlight);
        avColorsMap.put("ComboBox.buttonBackground", DarkShadow);
        avColorsMap.put("ComboBox.buttonShadow", Shadow);
        avColorsMap.put("ComboBox.buttonDarkShadow", ColorUIResource.black);
        avColorsMap.put("ComboBox.buttonHighlight", Highlight);


        // Border entries are ProxyLazyValue objects, not colors; UIDefaults resolves them into
        // borders when they are first looked up.
        avColorsMap.put("TextField.border", textFieldBorder);
        avColorsMap.put("FormattedTextField.border", textFieldBorder);
        avColorsMap.put("PasswordField.border", textFieldBorder);

        avColorsMap.put("TextField.shadow", Shadow);
        avColorsMap.put("TextField.darkShadow", Highlight);
        avColorsMap.put("TextField.light", DarkShadow);
        avColorsMap.put("TextField.highlight", LightHighlight);

    }

    /**
     * Returns null for unknown keys and before the first setColors, because the map starts empty.
     * For keys holding borders the value is not a Color, and the cast throws ClassCastException.
     */
    Color getColor(String key)
    {
        return (Color)avColorsMap.get(key);
    }


    private void setMenuItem(Map avColorsMap, String stringValue)
    {
        avColorsMap.put(stringValue+".disabledForeground", DisabledForeground);
        avColorsMap.put(stringValue+".selectionBackground", SelectionBackground);
        avColorsMap.put(stringValue+".selectionForeground", SelectionForeground);
        avColorsMap.put(stringValue
                +".acceleratorSelectionForeground", SelectionForeground);
        avColorsMap.put(stringValue+".acceleratorForeground", ColorUIResource.blue);

    }

    /**
     * Writes one entry per name in allComponentsName, using the key name + "." + stringValue and
     * the same color for all of them.
     */
    private void setBaseColor(Map avColorsMap, String stringValue,
            ColorUIResource colorValue)
    {
        for (int i=0; i < allComponentsName.length; i++ )
        {
            avColorsMap.put(allComponentsName[i]+"."+stringValue, colorValue);
        }
    }

    /**
     * UIDefaults resolves this on first lookup by calling the named class's static getButtonBorder
     * method through reflection.
     */
    Object buttonBorder = new UIDefaults.ProxyLazyValue("com.telteno.fsa.ui.av.BasicBorder",
                "getButtonBorder");

    Object menuBarBorder = new UIDefaults.ProxyLazyValue("com.telteno.fsa.ui.av.BasicBorder",
                "getMenuBarBorder");

    Object marginBorder = new UIDefaults.ProxyLazyValue("com.telteno.fsa.ui.av.BasicBorder$MarginBorder");
    Object tableHeaderBorder = new UIDefaults.ProxyLazyValue(
            "com.telteno.fsa.ui.av.BasicBorder$BevelBorderUIResource", null,
            new Object[] { new Integer(BevelBorder.RAISED),
            getColor("controlLtHighlight"), getColor("control"),
            getColor("controlDkShadow"), getColor("controlShadow") });


      Object textFieldBorder = new UIDefaults.ProxyLazyValue("com.telteno.fsa.ui.av.BasicBorder",
            "getTextFieldBorder");

    /**
     * Refreshes c and then each of its descendants, depth first with the parent before its
     * children. Components built before setColors or restoreColors then switch to the current
     * UIManager values.
     */
    public void updateUIImpl(java.awt.Component c)
    {
        if ( c instanceof JComponent )
        {
            ((JComponent)c).updateUI();
        }
        Component[] children = null;
        // JMenu is checked before Container because a menu's items live in its popup menu.
        // getMenuComponents returns those items, while getComponents would not.
        if ( c instanceof JMenu )
        {
            children = ((JMenu)c).getMenuComponents();
        }
        else if ( c instanceof Container )
        {
            children = ((Container)c).getComponents();
        }
        if ( children != null )
        {
        for (int i=0; i<children.length; i++)
            updateUIImpl(children[i]);
        }
    }

    /**
     * A convenience class that is both Color and UIResource.
     * UI delegates should use instances of ColorUIResource for
     * the colors they set up in the defaults table.
     */
    static class ColorUIResource extends Color implements UIResource {
        /**
         * Creates a new object.
         * @param r an int value for red value of RGB
         * @param g an int value for green value of RGB
         * @param b an int value for blue value of RGB
         */
        ColorUIResource(int r, int g, int b){
            // Because these colors are UIResource instances, Swing UI delegates treat them as
            // look-and-feel defaults and replace them on updateUI. Colors set directly on
            // components by code are left alone.
            super(r, g, b);
        }

    }


}
