/*
 * Holds the colors, metrics, fonts and icons shared by the UI, as static members of a class that
 * cannot be instantiated. Loading the class runs a static block that asks ProductCustomization for
 * the current customization and loads that product's company icons, so a missing or unknown
 * customization setting makes class initialization fail. The paint getters build gradients from
 * the component's current height on each call, so they belong in painting code that runs after
 * layout. Heading fonts are built on first use and kept in static fields, and common icons are
 * cached in a synchronized map keyed by file name.
 */
package com.telteno.common.style;

import com.telteno.common.lang.ClassUtils;
import com.telteno.common.util.ResourceUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

/**
 * A style constants class to share UI definition between project classes.<p>
 *
 * @hidden
 */
public final class Style {
    public static final Color SECONDARY_COLOR_YELLOW_5 = Color.decode("#FFFAE5");
    /**
     * Window border color.
     */
    public static final Color WINDOW_BORDER_COLOR = Color.decode("#4d4d4d");
    public static final Color BORDER_COLOR = Color.decode("#999999");
    public static final Color NAVIGATION_HIGHLIGHT_COLOR = Color.decode("#659ad2");
    public static final Color TEXT_COLOR = Color.BLACK;
    public static final Color SELECTION_ACTIVE_TEXT_COLOR = Color.WHITE;
    public static final Color SELECTION_ACTIVE_BACKGROUND_COLOR = Color.decode("#588bc4");
    public static final Color SELECTION_INACTIVE_TEXT_COLOR = Color.WHITE;
    public static final Color SELECTION_INACTIVE_BACKGROUND_COLOR = Color.decode("#78a2cf");
    private static final Color TOOLBAR_BACKGROUND_GRADIENT_START = Color.WHITE;
    private static final Color TOOLBAR_BACKGROUND_GRADIENT_END = Color.decode("#dbdbdb");
    /**
     * Blue with 33% opacity
     */
    public static final Paint TOOLBAR_HOVER_PAINT = setAlpha(NAVIGATION_HIGHLIGHT_COLOR, 0x54);
    /**
     * Black at alpha 0x29 (41 of 255), so the separator only darkens what lies beneath it.
     */
    public static final Paint TOOLBAR_SEPARATOR_BACKGROUND = new Color(0, 0, 0, 0x29);

    private static final Color TAB_BUTTON_SELECTED_BACKGROUND = Color.WHITE;
    /**
     * Tab button hover border color
     */
    private static final Color TAB_BUTTON_HOVER_BORDER_COLOR = Color.decode("#b7b7b7");
    /**
     * Tab button background gradient
     */
    private static final Color TAB_BUTTON_BACKGROUND_GRADIENT_START = Color.WHITE;
    private static final Color TAB_BUTTON_BACKGROUND_GRADIENT_END = Color.decode("#dbdbdb");
    /**
     * The hover gradient fades from fully transparent white to the highlight color at alpha 0x54
     * (84 of 255), the same tint as TOOLBAR_HOVER_PAINT.
     */
    private static final Color TAB_BUTTON_HOVER_GRADIENT_START = setAlpha(Color.WHITE, 0);
    private static final Color TAB_BUTTON_HOVER_GRADIENT_END = setAlpha(NAVIGATION_HIGHLIGHT_COLOR, 0x54);

    private static final Color PLAIN_DIALOG_BACKGROUND_GRADIENT_START = Color.WHITE;
    private static final Color PLAIN_DIALOG_BACKGROUND_GRADIENT_END = Color.decode("#d9d9d9");

    /**
     * Alpha values in the 0 to 255 range, rising steadily; the active array has 12 entries and the
     * inactive one 8, so code that reads them must use each array's own length.
     */
    public static final int[] ACTIVE_WINDOW_SHADOW_ALPHA = {2, 4, 8, 14, 22, 31, 41, 52, 65, 80, 94, 103};
    public static final int[] INACTIVE_WINDOW_SHADOW_ALPHA = {1, 6, 14, 25, 39, 57, 78, 102};

    public static final Color ACTIVE_WINDOW_TITLE_BAR_COLOR = Color.decode("#adbbc2");
    public static final Color INACTIVE_WINDOW_TITLE_BAR_COLOR = Color.decode("#e3e8ea");
    /**
     * Color of the system window title bar text.
     */
    public static final Color WINDOW_TITLE_COLOR = Color.WHITE;
    public static final Color WINDOW_TITLE_SHADOW_COLOR = Color.decode("#565d61");
    public static final int WINDOW_ROUND_CORNER_RADIUS = 8;
    public static final int CONTAINER_ROUND_CORNER_RADIUS = 4;
    
    /**
     * Also sets the span of the split pane divider gradient, so changing it stretches or shrinks
     * that gradient.
     */
    public static final int DIVIDER_SIZE = 5;
    
    public static final Color SEPARATOR_COLOR = Color.decode("#6788BB");
    
    public static final Color LINK_COLOR = Color.decode("#002199");
    public static final Color PAGE_LINKS_SEPARATOR_COLOR = Color.BLACK;
    public static final Color BREADCRUMBS_COLOR = Color.BLACK;
    
    public static final Color HEADING1_COLOR = Color.decode("#666666");
    public static final Color HEADING2_COLOR = Color.decode("#7b98d0");
    public static final Color HEADING3_COLOR = Color.decode("#404040");
    
    
//-------------------------------------------------------------------------------------------------- Global Metrics ---/
    // The main font is defined using UiDefaults, these fonts are just graphic enhancements.
    private static Font heading1Font = null;
    /**
     * These stay null until their getter first runs; heading4Font is the cache behind
     * getHeading3Font.
     */
    private static Font heading2Font = null;
    private static Font heading4Font = null;
    
    public static final int GROUP_TOP_OFFSET = 10;
    public static final int GROUP_LEFT_OFFSET = 16;
    public static final int NESTING_SHIFT = 16;
    public static final int INTERLINE_SPACING = 4;
    public static final int PAGE_BOTTOM_OFFSET = 16;
    public static final int RIGHT_OFFSET = 5;
    
//--------------------------------------------------------------------------------------------------- Common Icons ---/
    public static final List<Image> COMPANY_ICONS = new ArrayList<>(6);
    public static ImageIcon COMPANY_ICON_16X16;

    static {
        // getCurrentCustomization throws a RuntimeException for an unrecognized setting, which
        // aborts class initialization; the default branch only matters if a new enum constant is
        // added without a case here.
        switch (ProductCustomization.getCurrentCustomization()) {
            case FSC:
                COMPANY_ICON_16X16 = ResourceUtils.getResourceIcon("fsc_16x16-32.png");
                COMPANY_ICONS.add(COMPANY_ICON_16X16.getImage());
                COMPANY_ICONS.add(ResourceUtils.getResourceIcon("fsc_24x24-32.png").getImage());
                COMPANY_ICONS.add(ResourceUtils.getResourceIcon("fsc_32x32-32.png").getImage());
                COMPANY_ICONS.add(ResourceUtils.getResourceIcon("fsc_48x48-32.png").getImage());
                COMPANY_ICONS.add(ResourceUtils.getResourceIcon("fsc_128x128-32.png").getImage());
                COMPANY_ICONS.add(ResourceUtils.getResourceIcon("fsc_256x256-32.png").getImage());
                break;
            case DT:
                COMPANY_ICON_16X16 = ResourceUtils.getResourceIcon("dt16x16.gif");
                COMPANY_ICONS.add(COMPANY_ICON_16X16.getImage());
                COMPANY_ICONS.add(ResourceUtils.getResourceIcon("dt32x32.gif").getImage());
                break;
            default:
                throw new RuntimeException("Unknown customization: " + ProductCustomization.getCurrentCustomization());
        }
    }

//---------------------------------------------------------------------------------------------- Component Paints ---/
    public static Paint getMenuBarBackground(JComponent component) {
        // The component is ignored and a flat color is returned, the start color of the toolbar
        // gradient.
        return TOOLBAR_BACKGROUND_GRADIENT_START;
    }

    public static Paint getToolbarBackground(JComponent component) {
        // The gradient runs vertically inside the insets: with height 30 and top and bottom insets
        // of 2, it goes from y=2 to y=27, and it must be fetched again after a resize.
        Insets insets = component.getInsets();
        return new GradientPaint(
            0,
            insets.top, 
            TOOLBAR_BACKGROUND_GRADIENT_START,
            0,
            component.getHeight() - 1 - insets.bottom, 
            TOOLBAR_BACKGROUND_GRADIENT_END
        );
    }

    public static Color getTabButtonBorderColor(AbstractButton button) {
        // The hover border is used only for an unselected button under the mouse; a selected
        // button keeps the normal border even on rollover.
        if (!button.isSelected() && button.getModel().isRollover()) return TAB_BUTTON_HOVER_BORDER_COLOR;
        return BORDER_COLOR;
    }

    public static Paint getTabButtonBackground(AbstractButton button) {
        // A selected tab gets flat white, and an unselected one gets a gradient across its full
        // height.
        if (button.isSelected()) return TAB_BUTTON_SELECTED_BACKGROUND;
        return new GradientPaint(
            0,
            0,
            TAB_BUTTON_BACKGROUND_GRADIENT_START,
            0,
            button.getHeight() - 1,
            TAB_BUTTON_BACKGROUND_GRADIENT_END
        );
    }

    public static Paint getTabButtonHoverPaint(AbstractButton button) {
        return new GradientPaint(
            0,
            0, 
            TAB_BUTTON_HOVER_GRADIENT_START,
            0,
            button.getHeight() - 1, 
            TAB_BUTTON_HOVER_GRADIENT_END
        );
    }

    public static Font getTabButtonFont(AbstractButton component) {
        // Both fonts come from UIManager keys, so the result depends on what the installed look
        // and feel defines and is null if a key is absent.
        if (component.isSelected()) return getSelectedTabButtonFont();
        else return UIManager.getFont("RadioButton.font");
    }

    public static Font getSelectedTabButtonFont() {
        return UIManager.getFont("RadioButton.selectedFont");
    }

    public static Color getContainerBackground() {
        return Color.WHITE;
    }

    public static Paint getPlainDialogBackground(JComponent component) {
        return new GradientPaint(
            0,
            0,
            PLAIN_DIALOG_BACKGROUND_GRADIENT_START,
            0,
            component.getHeight() - 1,
            PLAIN_DIALOG_BACKGROUND_GRADIENT_END
        );
    }

    public static Paint getSplitPaneDividerBackground(JSplitPane splitPane) {
        // A vertical split runs the gradient down the y axis over DIVIDER_SIZE pixels, and a
        // horizontal one across the x axis. White sits at 0.2, which is 1 pixel of 5, and the
        // gradient ends in SEPARATOR_COLOR.
        boolean veritcal = splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT;
        return new LinearGradientPaint(
            0, 0, veritcal ? 0 : DIVIDER_SIZE, veritcal ? DIVIDER_SIZE : 0,
            new float[] { 0, 0.2f, 1.0f },
            new Color[] { Color.decode("#CCD7E8"), Color.WHITE, SEPARATOR_COLOR }
        );
    }

//----------------------------------------------------------------------------------------------- Component Fonts ---/
    public static Font getHeading1Font() {
        // The font is built once, and later calls return the same instance.
        if (heading1Font == null)
            heading1Font = getHeadingFont(Font.PLAIN, 18);
        return heading1Font;
    }

    public static Font getHeading2Font() {
        if (heading2Font == null)
            heading2Font = getHeadingFont(Font.BOLD, 16);
        return heading2Font;
    }

    public static Font getHeading3Font() {
        if (heading4Font == null)
            heading4Font = getHeadingFont(Font.PLAIN, 14);
        return heading4Font;
    }

    private static Font getHeadingFont(int style, int size) {
        // For a Japanese default locale, bold is OR-ed into the requested style, so PLAIN (0)
        // becomes BOLD (1) and BOLD stays BOLD.
        if (Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage()))
            style |= Font.BOLD;
        
        // The families are tried in order (Arial, Verdana, Helvetica), and if none is usable the
        // Dialog logical font is used with the same style and size.
        return getAvailableFontSpec(
            Arrays.asList(new FontSpec("Arial", style, size), new FontSpec("Verdana", style, size), new FontSpec("Helvetica", style, size)),
            style,
            size
        ).createFont();
    }

    public static Font getBreadcrumbsFont() {
        return getLabelFont();
    }

    public static Font getPageLinksFont() {
        return getLabelFont();
    }

    public static Font getLabelFont() {
        return UIManager.getFont("Label.font");
    }

//------------------------------------------------- Component Insets and Metrics ---/
    public static Color setAlpha(Color color, int alpha) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    public static int alignToGrid(int width) {
        // Rounds up to the next multiple of 8: 13 has a remainder of 5, giving 13+8-5=16, and 16
        // is returned as it is. For -3, Java's remainder is -3, giving 8.
        int mod = width % 8;
        if (mod == 0) return width;
        return width + 8 - mod;
    }

//---------------------------------------------------- Fonts ---/
    public static FontSpec getAvailableFontSpec(List<FontSpec> fontSpecs, int fallbackStyle, int fallbackSize) {
        // The first spec that passes canUseFont wins; an empty list goes straight to the Dialog
        // fallback, which is not checked.
        for (FontSpec fontSpec : fontSpecs) {
            if (canUseFont(fontSpec))
                return fontSpec;
        }
        return new FontSpec(Font.DIALOG, fallbackStyle, fallbackSize);
    }

    public static FontSpec getTestUiFontSpec() {
        // Segoe UI at 12 is preferred, then Tahoma at 11, and the fallback is plain Dialog at 11.
        return getAvailableFontSpec(
            Arrays.asList(new FontSpec("Segoe UI", Font.PLAIN, 12), new FontSpec("Tahoma", Font.PLAIN, 11)),
            Font.PLAIN,
            11
        );
    }

    public static boolean canUseFont(FontSpec fontSpec) {
        String fontName = fontSpec.getName();
        int fontSize = fontSpec.getSize();
        // Presence is checked first because AWT substitutes a default font for an unknown family
        // name, and the glyph test below would then judge the substitute instead.
        if (!fontPresent(fontName))
            return false;
        // A localized date serves as a sample of the characters of the current locale
        String localCharsString = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(new Date());
        if (fontSpec.getStyle() == -1) {
            // Style -1 means every style variant must be able to display the sample
            Font plain = new Font(fontName, Font.PLAIN, fontSize);
            if (!fontCanDisplayString(plain, localCharsString))
                return false;
            Font bold = plain.deriveFont(Font.BOLD);
            if (!fontCanDisplayString(bold, localCharsString))
                return false;
            Font italic = plain.deriveFont(Font.ITALIC);
            if (!fontCanDisplayString(italic, localCharsString))
                return false;
            Font boldItalic = bold.deriveFont(Font.ITALIC);
            return fontCanDisplayString(boldItalic, localCharsString);
        } else {
            // Only the requested style is tested against the sample.
            Font font = new Font(fontName, fontSpec.getStyle(), fontSize);
            return fontCanDisplayString(font, localCharsString);
        }
    }

    private static boolean fontPresent(String fontName) {
        // Null or blank names return false without querying the graphics environment.
        if (fontName == null || fontName.trim().length() == 0) {
            return false;
        }
        // Installed family names are fetched on every call and compared case-insensitively,
        // scanning from the end of the array.
        String[] fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        for (int i = fontNames.length; --i >= 0;) {
            if (fontNames[i].equalsIgnoreCase(fontName))
                return true;
        }
        return false;
    }

    private static boolean fontCanDisplayString(Font font, String s) {
        // canDisplayUpTo returns -1 only when every character can be shown; otherwise it returns
        // the index of the first one that cannot.
        return font.canDisplayUpTo(s) == -1;
    }

//------------------------------------------------------------------------------------------------- Common Icons ---/
    public static BufferedImage getFancyWindowTitleBarBackgroundImage() {
        return ResourceUtils.getResourceBufferedImage("fancy-title-bar-background.png");
    }

    public static ImageIcon getLogoIcon() {
        return ResourceUtils.getResourceIcon("logo.png");
    }

    /**
     * Keys are full file names such as "save-16.png", and access always goes through a lock on the
     * map itself.
     */
    private static final Map<String, ImageIcon> commonIcons = new HashMap<String, ImageIcon>(256);

    public static ImageIcon getCommonIcon(String name, int size) {
        return getCommonIcon(name, size, true);
    }

    public static ImageIcon getCommonIcon(String name, int size, boolean absenceOfResourceIsAnError) {
        // The size is appended to the base name, so "save" at 16 becomes "save-16.png", which is
        // then looked up under "icons/".
        return getCommonIcon(name + '-' + size + ".png", absenceOfResourceIsAnError);
    }

    public static ImageIcon getCommonIcon(String fullName, boolean absenceOfResourceIsAnError) {
        ImageIcon icon;
        // The lookup, the load and the store happen under one lock, so two threads asking for the
        // same icon do not both load it. If the loader yields null, null is stored, and the next
        // call tries the resource again because get returns null.
        synchronized (commonIcons) {
            icon = commonIcons.get(fullName);
            if (icon == null) {
                icon = ResourceUtils.getResourceIcon(ClassUtils.thisClass(), "icons/" + fullName, absenceOfResourceIsAnError);
            }
            commonIcons.put(fullName, icon);
        }
        return icon;
    }

    public static ImageIcon getCommonMenuIcon(String iconName) {
        // Menu and button icons both use the 16 pixel size, while toolbar icons use 24.
        return getCommonIcon(iconName, 16);
    }

    public static ImageIcon getCommonToolBarIcon(String iconName) {
        return getCommonIcon(iconName, 24);
    }

    public static ImageIcon getCommonButtonIcon(String iconName) {
        return getCommonIcon(iconName, 16);
    }

    /**
     * The minimum wizard width is 8 * 80 = 640 pixels, a multiple of 8 as alignToGrid produces.
     */
    public static final int MINIMUM_WIZARD_WIDTH = 8 * 80;
    public static final int MINIMUM_WIZARD_HEIGHT = 550;

//------------------------------------------------------------------------------------------------------ Hidden ---/
    private Style() { }
}
