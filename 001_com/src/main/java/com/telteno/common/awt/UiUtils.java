/*
 * Static Swing helpers that tune look-and-feel defaults, choose and set the look and feel, rewrite
 * font defaults, detect the Windows desktop theme, and build small components, icons and images.
 * The usual path is setLookAndFeel, then UIManager.setLookAndFeel, then installUiPatches. On its
 * first call installUiPatches applies installUiPatchesImpl directly and registers listeners. After
 * that, each look-and-feel change re-runs the patches and each theme change clears the cached
 * theme flag. The patches read the current look and feel's defaults, so they must run after it is
 * set. Three static caches are shared: the install flag, the theme flag and the list of supported
 * look and feels.
 */
package com.telteno.common.awt;

import com.telteno.common.awt.image.CutImageFilter;
import com.telteno.common.awt.image.DisabledImageFilter;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.style.FontSpec;
import com.telteno.common.style.Style;
import com.telteno.common.util.Platform;
import com.telteno.common.util.ResourceUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Paint;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.IconUIResource;


public final class UiUtils {

    /**
     * Once set, later installUiPatches calls skip both the patching and the listener registration;
     * from then on the look-and-feel listener keeps the patches up to date.
     */
    private static volatile boolean uiPatchesInstalled = false;
    /**
     * Cached result of isWindowsThemeActive. Null means not yet computed or invalidated by one of
     * the two listeners, and the next query recomputes it.
     */
    private static volatile Boolean themeActive = null;
    /**
     * Supported installed look and feels, filled on the first getInstalledLookAndFeels call and
     * reused afterwards.
     */
    private static LookAndFeelInfo[] lookAndFeels = null;

    private UiUtils() {
        // to prevent instantiation
    }

    public static void installUiPatches() {

        if (!uiPatchesInstalled) {
            uiPatchesInstalled = true;
            installUiPatchesImpl();
            addLAFChangeListener();
        }
    }

    /**
     * The look-and-feel listener re-runs the patches because several patched values (text colour,
     * radio font, UI class names) are derived from the new look and feel's defaults. The desktop
     * listener only clears the cached theme flag, so the next query re-reads it.
     */
    private static void addLAFChangeListener() {
        UIManager.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if ("lookAndFeel".equals(event.getPropertyName())) {
                    invalidateThemeActive();
                    installUiPatchesImpl();
                }
            }
        });
        Toolkit.getDefaultToolkit().addPropertyChangeListener("win.xpstyle.themeActive", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                invalidateThemeActive();
            }
        });
    }

    private static void installUiPatchesImpl() {
        String lafId = UIManager.getLookAndFeel().getID();
        if (lafId == null) {
            return;
        }

        if (lafId.equals("Windows")) {
            Color scrollBarTrack = SystemColor.scrollbar;
            Color controlHighlight = SystemColor.controlLtHighlight;
            // Each channel is the average of the two system colours, e.g. red 200 and 255 give
            // (200 + 255) >> 1 = 227, a track between the scrollbar colour and the light
            // highlight.
            int red = (scrollBarTrack.getRed() + controlHighlight.getRed()) >> 1;
            int green = (scrollBarTrack.getGreen() + controlHighlight.getGreen()) >> 1;
            int blue = (scrollBarTrack.getBlue() + controlHighlight.getBlue()) >> 1;

            scrollBarTrack = new Color(red, green, blue);

            UIManager.put("ScrollBar.track", scrollBarTrack);

            // The cast requires windowText to hold a ColorUIResource; any other type throws
            // ClassCastException here.
            ColorUIResource textColor = (ColorUIResource) UIManager.get("windowText");

            UIManager.put("TextArea.foreground", textColor);
            UIManager.put("TextField.foreground", textColor);

            // Insets are top, left, bottom, right, so text fields get 2 pixels of padding on each
            // side and none above or below.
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
        // From here on the settings apply to every look and feel, Windows or not.
        UIManager.put("ToolBar.separatorSize", new Dimension(7, 10));

        // A new policy object is installed on every patch run, replacing whatever default
        // traversal policy the focus manager held.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalPolicy(new FLayoutFocusTraversalPolicy());

        UIManager.put("ToolTip.background", Style.SECONDARY_COLOR_YELLOW_5);

        // Requires the look and feel to define RadioButton.font; if it is missing, getFont returns
        // null and deriveFont throws.
        UIManager.put("RadioButton.selectedFont", UIManager.getFont("RadioButton.font").deriveFont(Font.BOLD));

        // Runs last, so the standard MenuItemUI and similar entries it copies come from the look
        // and feel now in place.
        initUiClassNameDefaults(lafId);
    }

    /**
     * The F* menu components and check boxes look their UI delegates up under their own keys.
     * Under Metal and Motif the menu components get the delegates of the plaf.metal and plaf.motif
     * packages; every other look and feel, and the check boxes, get the look and feel's standard delegates.
     */
    private static void initUiClassNameDefaults(String lafId) {
        UIDefaults defaults = UIManager.getDefaults();
        boolean own = "Metal".equals(lafId) || "Motif".equals(lafId);
        // For lafId "Metal" the prefix is com.telteno.common.awt.plaf.metal.Metal, so FMenuItemUI
        // resolves to com.telteno.common.awt.plaf.metal.MetalFMenuItemUI.
        String prefix = "com.telteno.common.awt.plaf." + lafId.toLowerCase() + "." + lafId;
        // putDefaults writes into the current look and feel's defaults table, so the entries are
        // rebuilt on each look-and-feel change rather than carried over.
        defaults.putDefaults(new Object[] {
                "FMenuItemUI", own ? prefix + "FMenuItemUI" : defaults.get("MenuItemUI"),
                "FRadioButtonMenuItemUI", own ? prefix + "FRadioButtonMenuItemUI" : defaults.get("RadioButtonMenuItemUI"),
                "FCheckBoxMenuItemUI", own ? prefix + "FCheckBoxMenuItemUI" : defaults.get("CheckBoxMenuItemUI"),
                "FMenuUI", own ? prefix + "FMenuUI" : defaults.get("MenuUI"),
                "FCheckBoxUI", defaults.get("CheckBoxUI")
        });
    }

    /**
     * Passing null makes setLookAndFeel skip the installed check and use the platform choice from
     * getSystemLookAndFeelClassName.
     */
    public static void initSystemLookAndFeel() {
        setLookAndFeel(null);
    }

    /**
     * A class name that is not among the supported installed look and feels silently falls back to
     * the system choice. Failures while loading or instantiating the chosen class are rethrown
     * unchecked.
     */
    public static void setLookAndFeel(String lfClassName) {
        /* Check if the LF is installed */
        if (lfClassName != null) {
            LookAndFeelInfo[] lookAndFeels = getInstalledLookAndFeels();
            int i = lookAndFeels.length;
            // Counts down from the last entry; i ends at -1 only when no installed class name
            // matched.
            while (--i >= 0) {
                String installedLFClassName = lookAndFeels[i].getClassName();
                if (lfClassName.equals(installedLFClassName)) {
                    break;
                }
            }
            if (i == -1) {
                lfClassName = null; // NOPMD
            }
        }

        if (lfClassName == null) {
            lfClassName = getSystemLookAndFeelClassName();
        }
        try {
            UIManager.setLookAndFeel(lfClassName);
            // On the first call this applies the patches directly, since the listener is not yet
            // registered when setLookAndFeel fires. On later calls it does nothing, and the
            // listener has already re-patched during setLookAndFeel.
            installUiPatches();
        } catch (UnsupportedLookAndFeelException ex) {
            throw new RuntimeException(ex);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        } catch (InstantiationException ex) {
            throw new RuntimeException(ex);
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        }

    }

    /**
     * Each installed look and feel is instantiated to ask isSupportedLookAndFeel, so ones that
     * cannot run on this platform are dropped. Classes that fail to load or instantiate are
     * skipped without error.
     */
    private static LookAndFeelInfo[] getInstalledLookAndFeels() {

        if (lookAndFeels == null) {
            LookAndFeelInfo[] lfs = UIManager.getInstalledLookAndFeels();
            List<LookAndFeelInfo> list = new ArrayList<LookAndFeelInfo>();
            for (LookAndFeelInfo lf : lfs) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<LookAndFeel> lfClass = (Class<LookAndFeel>) Class.forName(lf.getClassName());
                    LookAndFeel lnf = lfClass.newInstance();
                    if (lnf.isSupportedLookAndFeel()) {
                        list.add(lf);
                    }
                } catch (InstantiationException e) {
                    // NOPMD
                } catch (IllegalAccessException e) {
                    // NOPMD
                } catch (ClassNotFoundException e) {
                    // NOPMD
                }
            }
            lookAndFeels = new LookAndFeelInfo[list.size()];
            list.toArray(lookAndFeels);
        }
        return lookAndFeels;
    }

    public static String getSystemLookAndFeelClassName() {
        Platform platform = Platform.currentPlatform();
        // cross platform L&F is used for linux and solaris
        if (platform == Platform.LINUX || platform == Platform.SOLARIS) {
            return UIManager.getCrossPlatformLookAndFeelClassName();
        }
        return UIManager.getSystemLookAndFeelClassName();
    }

    /**
     * Replaces every font default listed in the resource font.properties.lst with a font built
     * from baseFontSpec. Keys absent from uiDefaults, or holding no Font, are left alone. The spec
     * must be non-null and have a style other than -1. Every key gets the same name, style and
     * size, so the map holds one entry and all replaced keys share one Font instance.
     */
    public static void updateFonts(FontSpec baseFontSpec, UIDefaults uiDefaults) {

        AssertUtils.checkParamIsNotNull(baseFontSpec);
        AssertUtils.checkParam(baseFontSpec.getStyle() != -1);

        final String fontName = baseFontSpec.getName();
        final int fontStyle = baseFontSpec.getStyle();
        final int fontSize = baseFontSpec.getSize();

        Map<FontSpec, Font> newFonts = new HashMap<FontSpec, Font>(64);

        final List<?> fontPropertiesList = ResourceUtils.getResourceAsList("font.properties.lst"); //NOPMD
        for (int j = fontPropertiesList.size(); --j >= 0;) {
            final String fontProperty = fontPropertiesList.get(j).toString().trim();
            if (fontProperty.length() > 0) {
                final Font origFont = uiDefaults.getFont(fontProperty);
                if (origFont != null) {
                    final FontSpec newFontSpec = new FontSpec(fontName, fontStyle, fontSize);
                    Font newFont = newFonts.get(newFontSpec);
                    if (newFont == null) {
                        newFont = new Font(fontName, fontStyle, fontSize);
                        newFonts.put(newFontSpec, newFont);
                    }
                    uiDefaults.put(fontProperty, newFont);
                }
            }
        }

        // stylish title
        Font titledBorderFont = uiDefaults.getFont("TitledBorder.font");
        Font stylishBorderFont = new Font(titledBorderFont.getName(),
                titledBorderFont.getStyle() | fontStyle | Font.BOLD,
                titledBorderFont.getSize());
        uiDefaults.put("FTitledBorder.stylish.font", stylishBorderFont);

        //underline title
        Font underlineBorderFont = new Font(titledBorderFont.getName(),
                Font.PLAIN,
                fontSize - 1);
        uiDefaults.put("FTitledBorder.underline.font", underlineBorderFont);

        // Recomputed because RadioButton.font may have just been replaced by the loop above.
        uiDefaults.put("RadioButton.selectedFont", uiDefaults.getFont("RadioButton.font").deriveFont(Font.BOLD));

    }

    /**
     * True only under the Windows look and feel, not its classic variant, with the desktop theme
     * on. The result stays cached until a listener clears it.
     */
    public static boolean isWindowsThemeActive() {
        if (themeActive == null) {
            themeActive = isWindowsLF() && !isWindowsClassicLF() && isThemeActive();
        }
        return themeActive;
    }

    private static boolean isWindowsLF() {
        LookAndFeel laf = UIManager.getLookAndFeel();
        return laf != null && "Windows".equals(laf.getID());
    }

    private static boolean isWindowsClassicLF() {
        LookAndFeel laf = UIManager.getLookAndFeel();
        return laf != null && laf.getClass().getName().equals("com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel");
    }

    /**
     * Returns whether the desktop theme is active.
     */
    private static boolean isThemeActive() {
        Boolean themeActive = (Boolean) Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive");
        // Avoid NPE, NOPMD
        if (themeActive == null) {
            themeActive = Boolean.FALSE;
        }
        // Setting the swing.noxp system property to any value, even an empty one, turns the theme
        // off here.
        return themeActive && !isThemeDisabledBySystemProperty() && isThemeEnabledNative();
    }

    private static boolean isThemeDisabledBySystemProperty() {
        try {
            return System.getProperty("swing.noxp") != null;
        } catch (SecurityException ex) {
            // If the property cannot be read, the theme is treated as not disabled.
            return false;
        }
    }

    private static boolean isThemeEnabledNative() {
        try {
            return Boolean.TRUE.equals(Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive"));
        } catch (SecurityException ex) {
            // If the desktop property cannot be read, the theme is assumed enabled, so the
            // decision rests on the other two checks.
            return true;
        }
    }

    private static void invalidateThemeActive() {
        themeActive = null;
    }

    public static boolean isOnVistaOrServer2008() {
        String osName = System.getProperty("os.name");
        String osVersion = System.getProperty("os.version");
        // Any Windows version string starting with "6." matches, which covers Vista and Server
        // 2008 as well as later 6.x releases.
        return osName != null && osName.toLowerCase(Locale.ENGLISH).contains("windows") && osVersion != null && osVersion.startsWith("6.");
    }

    /**
     * Fills only the area inside the component's insets and then restores the previous paint, e.g.
     * a 100 x 40 component with 2-pixel insets gets fillRect(2, 2, 96, 36). The graphics must be a
     * Graphics2D.
     */
    public static void fillWithBackgroundPaint(JComponent component, Paint backgroundPaint, Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(backgroundPaint);
        Insets insets = component.getInsets();
        g2d.fillRect(insets.left, insets.top,
                component.getWidth() - insets.left - insets.right,
                component.getHeight() - insets.top - insets.bottom);
        g2d.setPaint(oldPaint);
    }

    /**
     * A transparent panel with no layout manager whose preferred and minimum sizes are zero, so it
     * takes space only when the surrounding layout hands out extra room.
     */
    public static FPanel createGlue() {
        FPanel glue = new FPanel(null);
        glue.setOpaque(false);
        Dimension size = new Dimension(0, 0);
        glue.setPreferredSize(size);
        glue.setMinimumSize(size);
        return glue;
    }

    public static FPanel createLine(Color color) {
        FPanel line;
        line = new FPanel();
        // Zero preferred width and one pixel of height, so the layout decides the length and the
        // background colour draws the line.
        Dimension preferredSize = new Dimension(0, 1);
        line.setPreferredSize(preferredSize);
        line.setMinimumSize(preferredSize);
        line.setBackground(color);
        return line;
    }

    /**
     * The three heading factories differ only in the Style font and colour they apply.
     */
    public static FLabel createHeading1Label(String text) {
        FLabel nameLabel;
        nameLabel = new FLabel(text);
        nameLabel.setFont(Style.getHeading1Font());
        nameLabel.setForeground(Style.HEADING1_COLOR);
        return nameLabel;
    }

    public static FLabel createHeading2Label(String text) {
        FLabel nameLabel;
        nameLabel = new FLabel(text);
        nameLabel.setFont(Style.getHeading2Font());
        nameLabel.setForeground(Style.HEADING2_COLOR);
        return nameLabel;
    }

    public static FLabel createHeading3Label(String text) {
        FLabel nameLabel;
        nameLabel = new FLabel(text);
        nameLabel.setFont(Style.getHeading3Font());
        nameLabel.setForeground(Style.HEADING3_COLOR);
        return nameLabel;
    }

    /**
     * Adds one to the radius and doubles it, e.g. radius 4 gives (4 + 1) << 1 = 10.
     */
    static int getRoundRectDiameter(int radius) {
        return (radius + 1) << 1;
    }

    /**
     * Creates disabled icon by filtering the <code>icon</code>.
     *
     * @param component Used for creating filtered icon.
     * @param icon Icon to be filtered.
     * @return Filtered icon, or <code>icon</code> itself if it cannot be filtered.
     */
    public static Icon createDisabledIcon(JComponent component, Icon icon) {
        // A null icon, a null component or a zero-sized icon is returned unchanged. Otherwise the
        // icon is painted into an ARGB buffer of its own size, run through the disabled filter,
        // and wrapped as a UI resource like the icons a look and feel supplies.
        if (icon != null && component != null && icon.getIconWidth() > 0 && icon.getIconHeight() > 0) {
            final BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            icon.paintIcon(component, image.getGraphics(), 0, 0);
            final ImageProducer producer = new FilteredImageSource(image.getSource(), DisabledImageFilter.INSTANCE);
            final Image resultImage = component.createImage(producer);
            return new IconUIResource(new ImageIcon(resultImage));
        } else {
            return icon;
        }
    }

    public static Image createCutImage(Image image) {
        return UiUtils.createFilteredImage(image, CutImageFilter.INSTANCE);
    }

    /**
     * The filter is applied as the toolkit produces the image from the filtered source, not by
     * this call.
     */
    public static Image createFilteredImage(Image image, ImageFilter filter) {
        ImageProducer producer = new FilteredImageSource(image.getSource(), filter);
        return Toolkit.getDefaultToolkit().createImage(producer);
    }

    public static boolean mnemonicsShown() {
        // Mnemonics are hidden only under the Windows look and feel, and only while it is set not to
        // show them.
        return !isWindowsLF() || UIManager.getBoolean("Button.showMnemonics");
    }

    public static void revalidateAndRepaint(Component component) {
        // Swing components queue revalidation; a plain AWT component is validated at once. Both
        // are then repainted.
        if (component instanceof JComponent) {
            ((JComponent) component).revalidate();
        } else {
            component.validate();
        }
        component.repaint();
    }

    /**
     * Depth-first, parent before children. Name null matches any name. A component of the right
     * class but the wrong name still has its children searched. The first match found is returned,
     * or null if none.
     */
    public static <T extends Component> T findComponent(Component component, Class<T> aClass, String name) {
        AssertUtils.checkParamIsNotNull(component);
        AssertUtils.checkParamIsNotNull(aClass);
        if (aClass.isInstance(component) && (name == null || ObjectUtils.equal(component.getName(), name))) {
            return aClass.cast(component);
        } else if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                final Component found = findComponent(child, aClass, name);
                if (found != null) {
                    return aClass.cast(found);
                }
            }
        }
        return null;
    }


    public static Window getWindowForComponent(Component parentComponent) {
        // Walks up the parent chain to the nearest Frame or Dialog, passing over other Window
        // kinds. With a null start or no such ancestor it falls back to the shared option-pane
        // root frame.
        for (Component c = parentComponent; c != null; c = c.getParent()) {
            if (c instanceof Frame || c instanceof Dialog) {
                return (Window) c;
            }
        }
        return JOptionPane.getRootFrame();
    }
    
    /**
     * Sets the container background on every JPanel at any depth below the given container, but
     * not on the container itself.
     */
    public static void setBackgroundRecursively(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof JPanel) {
                component.setBackground(Style.getContainerBackground());
            }
            if (component instanceof Container) {
                setBackgroundRecursively((Container) component);
            }
        }
    }
    
    
}
