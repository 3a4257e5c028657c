/*
 * Adjusts Swing's global UI defaults for the current look and feel, and can later swap in a chosen
 * font across the UI. installUIPatches reads the look and feel ID, sets colours and margins (many
 * more under "Windows"), installs a focus traversal policy and a repaint manager, then registers
 * custom UI class names under a package built from the ID. patchFonts replaces each font default
 * named in a resource list. It reuses one Font object per distinct spec, then derives two
 * titled-border fonts and adds a body rule to the HTML style sheet.
 */
package com.telteno.shaded.common.awt;

import com.telteno.shaded.common.util.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.SystemColor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.RepaintManager;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/** Provides necessary modifications to UI defaults.
 */

public final class UIPatches {

    private static final String PLAF_PACKAGE = "com.telteno.shaded.common.awt.plaf";


    private UIPatches() {}


    /** Makes modifications to UI.
     */
    public static void installUIPatches() {
        String lafID = UIManager.getLookAndFeel().getID();

        // A null ID returns before any default is changed, including the focus policy and the
        // repaint manager.
        if (lafID == null) {
            return;
        }

        if (lafID.equals("Windows")) {
            Color scrollBarTrack = SystemColor.scrollbar;
            Color controlHighlight = SystemColor.controlLtHighlight;
            // Each channel is the integer mean of the scrollbar and highlight system colours, so
            // red values 200 and 255 give 227 (455 / 2, truncated).
            int red = (scrollBarTrack.getRed() + controlHighlight.getRed()) / 2;
            int green = (scrollBarTrack.getGreen() + controlHighlight.getGreen()) / 2;
            int blue = (scrollBarTrack.getBlue() + controlHighlight.getBlue()) / 2;

            scrollBarTrack = new Color(red, green, blue);
            UIManager.put("ScrollBar.track", scrollBarTrack);

            // The cast requires the look and feel to store "windowText" as a ColorUIResource.
            ColorUIResource textColor = (ColorUIResource) UIManager.get("windowText");
            UIManager.put("TextArea.foreground", textColor);
            UIManager.put("TextField.foreground", textColor);
            UIManager.put("TextField.margin", new Insets(0, 2, 0, 2));
            UIManager.put("TextArea.margin", new Insets(0, 1, 0, 0));
            UIManager.put("ComboBox.background", UIManager.get("window"));
            UIManager.put("ComboBox.foreground", textColor);
            UIManager.put("Table.foreground", textColor);
            UIManager.put("Table.focusCellForeground", textColor);
            UIManager.put("List.foreground", textColor);
            UIManager.put("Label.foreground", textColor);
            UIManager.put("CheckBox.foreground", textColor);
            UIManager.put("CheckBox.darkShadow", textColor);
            UIManager.put("RadioButton.foreground", textColor);
            UIManager.put("RadioButton.darkShadow", textColor);
            UIManager.put("PopupMenu.border", UIManager.get("InternalFrame.border"));
        } else {
            UIManager.put("TextArea.margin", new Insets(0, 1, 0, 0));
        }

        UIManager.put("ToolBar.separatorSize", new Dimension(7, 10));
        // These are process-wide replacements and affect every component created afterwards.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalPolicy(new FLayoutFocusTraversalPolicy());
        RepaintManager.setCurrentManager(new FRepaintManager());

        initUIClassNameDefaults(lafID);
    }


    /** Puts default values, which indicate Swing what UI classes to create.
     */
    private static void initUIClassNameDefaults(String lafID) {
        // For example, "Windows" maps FMenuItemUI to
        // com.telteno.shaded.common.awt.plaf.windows.WindowsFMenuItemUI. A matching class has to
        // exist for each look and feel ID.
        String uiPackageName = PLAF_PACKAGE + '.' + lafID.toLowerCase();
        // Keys and values alternate, which is the layout putDefaults expects; each value is a
        // fully qualified class name that Swing will try to load.
        Object[] uiClassNames = new Object[] {
                "FMenuItemUI", uiPackageName+'.'+lafID+"FMenuItemUI",
                "FRadioButtonMenuItemUI", uiPackageName+'.'+lafID+"FRadioButtonMenuItemUI",
                "FCheckBoxMenuItemUI", uiPackageName+'.'+lafID+"FCheckBoxMenuItemUI",
                "FMenuUI", uiPackageName+'.'+lafID+"FMenuUI",
                "FCheckBoxUI", uiPackageName+'.'+lafID+"FCheckBoxUI",
                "FTabbedPaneUI", uiPackageName+'.'+lafID+"FTabbedPaneUI"
        };

        UIManager.getDefaults().putDefaults(uiClassNames);
    }


    /** Patch fonts.
     */
    public static void patchFonts(String fontName, int fontStyle, int fontSize) {
        // The cache is keyed by FontSpec, so properties that resolve to the same name, style and
        // size share one Font instance.
        Map newFonts = new HashMap(40);
        List fontPropertiesList = Resources.getResourceAsList("font.properties.lst");
        int j = fontPropertiesList.size();
        String fontProperty;
        Font origFont;
        Font newFont;
        int origFontStyle;
        FontSpec fontSpec;

        // Walks the list from last entry to first; blank entries and properties with no current
        // font are skipped and keep their default.
        while (--j >= 0) {
            fontProperty = fontPropertiesList.get(j).toString().trim();

            if (fontProperty.length() > 0) {
                origFont = UIManager.getFont(fontProperty);

                if (origFont != null) {
                    origFontStyle = origFont.getStyle();
                    // The original style is ORed with the requested one, so a bold default stays
                    // bold: BOLD with ITALIC gives BOLD|ITALIC, PLAIN with ITALIC gives ITALIC.
                    // The original size is always replaced by fontSize.
                    fontSpec = new FontSpec(fontName, origFontStyle | fontStyle, fontSize);
                    newFont = (Font) newFonts.get(fontSpec);

                    if (newFont == null) {
                        newFont = new Font(fontName, origFontStyle | fontStyle, fontSize);
                        newFonts.put(fontSpec, newFont);
                    }

                    UIManager.put(fontProperty, newFont);
                }
            }
        }

        // stylish titled border font
        Font titledBorderFont = UIManager.getFont("TitledBorder.font");
        // This is read after the loop, so if "TitledBorder.font" is in the list, the stylish font
        // is based on the already patched font; it always adds BOLD.
        Font stylishBorderFont = new Font(titledBorderFont.getName(),
                titledBorderFont.getStyle() | fontStyle | Font.BOLD,
                titledBorderFont.getSize());
        UIManager.put("FTitledBorder.stylish.font", stylishBorderFont);

        // underline titled border font
        Font underlineBorderFont = new Font(titledBorderFont.getName(),
                0,
                10);

        // Keeps only the titled border font's family, with plain style and a fixed size of 10,
        // independent of fontSize.
        UIManager.put("FTitledBorder.underline.font", underlineBorderFont);

        patchHtmlFont();
    }


    /** Patch the HTML font.
     */
    private static void patchHtmlFont() {
        HTMLEditorKit kit = new HTMLEditorKit();
        Font font = UIManager.getFont("TextPane.font");
        StyleSheet sheet = kit.getStyleSheet();
        // Takes size and family from "TextPane.font", which the loop above has just replaced if it
        // was listed; the rule goes into the style sheet returned by the kit.
        sheet.addRule("Body { font-size: " + font.getSize() + "pt; font-family: " + font.getFamily() + "; }");
    }


    /**
     * Value key for the font cache, holding the name, combined style and size passed to the Font
     * constructor.
     */
    private static final class FontSpec {

        private final String name;
        private final int style;
        private final int size;

        FontSpec(String name, int style, int size) {
            this.name = name;
            this.style = style;
            this.size = size;
        }

        public boolean equals(Object obj) {
            FontSpec spec = (FontSpec) obj;
            return name.equalsIgnoreCase(spec.name) && style == spec.style && size == spec.size;
        }

        public int hashCode() {
            return name.hashCode() ^ style ^ size;
        }
    }
}
