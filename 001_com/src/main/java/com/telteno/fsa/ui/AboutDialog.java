package com.telteno.fsa.ui;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.awt.FGridBagConstraints;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FWindow;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;

/**
 *  About dialog
 */
final class AboutDialog
    extends FWindow
    implements Debug {

    final static JTrace T = JTrace.CREATE_TRACE();

    /**
     * Splash image variants, chosen in the constructor by the screen's bits per pixel: above 8
     * picks this one, exactly 8 the 256 variant, anything lower the 16 variant.
     */
    private static final String splashScreen = "splash-screen.gif";
    private static final String splashScreen256 = "splash-screen.256.gif";
    private static final String splashScreen16 = "splash-screen.16.gif";

    /** about image */
    private static ImageIcon logoIcon = null;

    /**
     *  FsaPrivateApi instance
     */
    private final FsaPrivateApi fsa;
    /**
     *  Label containing web address
     */
    private FLabel www;
    /**
     *  Label containing mail address
     */
    private FLabel mail;
    /**
     *  Panel for program information labels
     */
    private FPanel programInfoLabelsPanel;
    /**
     *  Parent frame
     */
    private JFrame parent;
    /**
     *  Key dispatcher installed while the dialog is open
     */
    private KeyEventDispatcher keyDispatcher;

    /**
     *  Creates an about dialog.
     */
    AboutDialog(JFrame parent, FsaPrivateApi fsa, boolean contactInfo) {
        super(parent);

        // Kept so dispose can reach the parent's glass pane and undo the listener added below.
        this.parent = parent;
        setBackground(Color.white);

        this.fsa = fsa;

        String imageResourceName;
        // For example, a 24-bit display gives 24 and uses splashScreen, an 8-bit display uses
        // splashScreen256, and a 4-bit display uses splashScreen16.
        int pixelSize = getToolkit().getColorModel().getPixelSize();
        if (pixelSize > 8) {
            imageResourceName = splashScreen;
        } else if (pixelSize == 8) {
            imageResourceName = splashScreen256;
        } else {
            imageResourceName = splashScreen16;
        }

        // The icon is cached in a static field, so the variant chosen for the first dialog is
        // reused by every later one, whatever the colour depth is then.
        if (logoIcon == null) {
            logoIcon = Resources.createIcon(imageResourceName);
        }

        FLabel logo = new FLabel(logoIcon);

        // The image label becomes the content pane, so the window's preferred size is the image's
        // size. All text sits above it in the layered pane.
        setContentPane(logo);

        programInfoLabelsPanel = new FPanel(new FGridBagLayout());
        // Left non-opaque so the splash image shows through behind the labels.
        programInfoLabelsPanel.setOpaque(false);
        programInfoLabelsPanel.setBackground(Color.white);

        String defaultFontName = fsa.getGUIManagerPrv().getDefaultFontName();
        Font font = new Font(defaultFontName, Font.BOLD, 11);
        Font smallFont = new Font(defaultFontName, Font.PLAIN, 10);
        Font smallerFont = new Font(defaultFontName, Font.PLAIN, 9);

        // Read only after the content pane is set, so width and height are the image size. They
        // drive the window bounds and the placement of both label panels.
        Dimension me = getPreferredSize();
        int width = me.width;
        int height = me.height;

        if (contactInfo) {
            FLabel label1 = new FLabel(Resources.get("company"));
            FLabel label2 = new FLabel(Resources.get("address"));
            FLabel label3 = new FLabel(Resources.get("finland"));
            FLabel label4 = new FLabel(Resources.get("tel"));
            FLabel label5 = new FLabel(Resources.get("fax"));

            // Kept as fields because the mouse hit tests use them. In the other mode they stay
            // null, which switches off the hand cursor and link handling.
            mail = new FLabel(Resources.get("email"));
            www = new FLabel(Resources.get("www"));

            mail.setUnderlined(true);
            www.setUnderlined(true);

            label1.setForeground(Color.black);
            label2.setForeground(Color.black);
            label3.setForeground(Color.black);
            label4.setForeground(Color.black);
            label5.setForeground(Color.black);
            mail.setForeground(Color.blue);
            www.setForeground(Color.blue);

            label1.setFont(smallFont);
            label2.setFont(smallFont);
            label3.setFont(smallFont);
            label4.setFont(smallFont);
            label5.setFont(smallFont);
            mail.setFont(smallFont);
            www.setFont(smallFont);

            // One constraints object is changed between adds, so each field set earlier carries
            // into later rows unless reset. That is why bottom goes back to 0 after the 10-pixel
            // gaps that group the address, phone and link rows.
            FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();
            gbc.gridy = 0;
            gbc.gridx = 0;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.anchor = GridBagConstraints.WEST;

            programInfoLabelsPanel.add(label1, gbc);

            gbc.gridy = 1;
            programInfoLabelsPanel.add(label2, gbc);

            gbc.gridy = 2;
            gbc.bottom = 10;
            programInfoLabelsPanel.add(label3, gbc);

            gbc.gridy = 3;
            gbc.bottom = 0;
            programInfoLabelsPanel.add(label4, gbc);

            gbc.gridy = 4;
            gbc.bottom = 10;
            programInfoLabelsPanel.add(label5, gbc);

            gbc.gridy = 5;
            gbc.bottom = 0;
            programInfoLabelsPanel.add(mail, gbc);

            gbc.gridy = 6;
            programInfoLabelsPanel.add(www, gbc);

        } else {
            // System figures get their own panel, pinned later to the lower-right corner of the
            // image rather than placed in the program-info panel.
            FPanel sysInfoLabelsPanel = new FPanel(new FGridBagLayout());
            sysInfoLabelsPanel.setOpaque(false);
            FPanel patentInfoLabelsPanel = new FPanel(new GridLayout(0, 1));
            patentInfoLabelsPanel.setOpaque(false);

            // These four values are passed with the fsaversion key in this order: major, minor,
            // service pack, build.
            Object[] versionInfo = {
                Integer.toString(fsa.getSessionManagerPrv().getMajorVersion()),
                Integer.toString(fsa.getSessionManagerPrv().getMinorVersion()),
                new Integer(fsa.getSessionManagerPrv().getServicePackVersion()),
                Integer.toString(fsa.getSessionManagerPrv().getBuildNumber()) };

            FLabel fsaVersionLabel = new FLabel(Resources.get("fsaversion", versionInfo));
            FLabel copyrightLabel = new FLabel(Resources.get("copyright"));
            FLabel allRightsReservedLabel = new FLabel(Resources.get("rights"));

            FLabel javaVersionLabel = new FLabel(Resources.get("javaversion"));
            FLabel totalJavaMemLabel = new FLabel(Resources.get("totaljavamemory"));
            FLabel freeJavaMemLabel = new FLabel(Resources.get("freejavamemory"));

            FLabel javaVersionValuelabel = new FLabel(System.getProperty("java.version"));

            FLabel patentInfoLabel1 = new FLabel(Resources.get("patentInfo1"));
            FLabel patentInfoLabel2 = new FLabel(Resources.get("patentInfo2"));
            FLabel patentInfoLabel3 = new FLabel(Resources.get("patentInfo3"));
            FLabel patentInfoLabel4 = new FLabel(Resources.get("patentInfo4"));

            // The memory figures are snapshots taken when the dialog is built and are not
            // refreshed. With the default locale's grouping, 67108864 becomes for example
            // "67,108,864".
            NumberFormat nf = NumberFormat.getInstance();
            FLabel totalJavaMemValueLabel = new FLabel(nf.format(Runtime.getRuntime().totalMemory()));
            FLabel freeJavaMemValueLabel = new FLabel(nf.format(Runtime.getRuntime().freeMemory()));
            // Right alignment, together with the horizontal fill set later, makes the two memory
            // numbers line up at the right edge of the value column.
            totalJavaMemValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            freeJavaMemValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);

            FLabel fsms = new FLabel(fsa.getCommManagerPrv().getStringServerVersion());

            fsaVersionLabel.setForeground(Color.black);
            fsms.setForeground(Color.black);
            copyrightLabel.setForeground(Color.black);
            allRightsReservedLabel.setForeground(Color.black);

            javaVersionLabel.setForeground(Color.black);
            totalJavaMemLabel.setForeground(Color.black);
            freeJavaMemLabel.setForeground(Color.black);

            javaVersionValuelabel.setForeground(Color.black);
            totalJavaMemValueLabel.setForeground(Color.black);
            freeJavaMemValueLabel.setForeground(Color.black);

            patentInfoLabel1.setForeground(Color.black);
            patentInfoLabel2.setForeground(Color.black);
            patentInfoLabel3.setForeground(Color.black);
            patentInfoLabel4.setForeground(Color.black);

            fsaVersionLabel.setFont(font);
            fsms.setFont(font);
            copyrightLabel.setFont(smallFont);
            allRightsReservedLabel.setFont(smallFont);

            javaVersionLabel.setFont(smallFont);
            totalJavaMemLabel.setFont(smallFont);
            freeJavaMemLabel.setFont(smallFont);

            javaVersionValuelabel.setFont(smallFont);
            totalJavaMemValueLabel.setFont(smallFont);
            freeJavaMemValueLabel.setFont(smallFont);

            patentInfoLabel1.setFont(smallerFont);
            patentInfoLabel2.setFont(smallerFont);
            patentInfoLabel3.setFont(smallerFont);
            patentInfoLabel4.setFont(smallerFont);

            // The label is created only when the running VM reports an interpreter-only mode. Null
            // means no extra row is added below.
            FLabel jitDisabledLabel;
            if (isJitDisabled()) {
                jitDisabledLabel = new FLabel(Resources.get("jitDisabled"));
                jitDisabledLabel.setForeground(Color.black);
                jitDisabledLabel.setFont(smallFont);
            } else {
                jitDisabledLabel = null;
            }

            FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();
            gbc.gridy = 0;
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            gbc.gridheight = 1;
            gbc.anchor = GridBagConstraints.WEST;

            programInfoLabelsPanel.add(fsaVersionLabel, gbc);

            // the server version is shown only for server location type 1
            if (fsa.getSessionManagerPrv().getServerLocation().getServerLocationType() == 1) {
                gbc.gridy = 1;
                programInfoLabelsPanel.add(fsms, gbc);
            }

            gbc.left = 5;
            gbc.gridy = 2;
            programInfoLabelsPanel.add(copyrightLabel, gbc);

            gbc.gridy = 3;
            programInfoLabelsPanel.add(allRightsReservedLabel, gbc);

            gbc.gridy = 4;
            gbc.top = 10;
            gbc.left = 25;
            programInfoLabelsPanel.add(patentInfoLabel1, gbc);

            gbc.top = 0;
            gbc.gridy = 5;
            programInfoLabelsPanel.add(patentInfoLabel2, gbc);

            gbc.gridy = 6;
            programInfoLabelsPanel.add(patentInfoLabel3, gbc);

            gbc.gridy = 7;
            programInfoLabelsPanel.add(patentInfoLabel4, gbc);

            // The constraints are reset for the two-column system panel: captions go in column 0
            // and values in column 1 with a 5-pixel gap.
            gbc.gridy = 0;
            gbc.gridx = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.left = 0;
            gbc.anchor = GridBagConstraints.WEST;

            sysInfoLabelsPanel.add(javaVersionLabel, gbc);

            gbc.gridy = 1;
            sysInfoLabelsPanel.add(totalJavaMemLabel, gbc);

            gbc.gridy = 2;
            sysInfoLabelsPanel.add(freeJavaMemLabel, gbc);

            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.left = 5;
            sysInfoLabelsPanel.add(javaVersionValuelabel, gbc);

            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            sysInfoLabelsPanel.add(totalJavaMemValueLabel, gbc);

            gbc.gridy = 2;
            sysInfoLabelsPanel.add(freeJavaMemValueLabel, gbc);

            if (jitDisabledLabel != null) {
                // Fill is still HORIZONTAL from the memory rows, so it is reset before the JIT
                // note spans both columns in row 3.
                gbc.fill = GridBagConstraints.NONE;
                gbc.gridx = 0;
                gbc.gridy = 3;
                gbc.gridwidth = 2;
                gbc.left = 0;
                sysInfoLabelsPanel.add(jitDisabledLabel, gbc);
            }

            // A JLayeredPane has no layout manager by default, so the panel's size and location
            // must be set by hand. It sits 10 pixels from the right edge and 5 from the bottom.
            // For a 400x300 image and a 150x60 panel that is (240, 235).
            getLayeredPane().add(sysInfoLabelsPanel, JLayeredPane.DRAG_LAYER);

            Dimension sysInfoLabelsPanelPrefSize = sysInfoLabelsPanel.getPreferredSize();
            sysInfoLabelsPanel.setSize(sysInfoLabelsPanelPrefSize);
            sysInfoLabelsPanel.setLocation(width - sysInfoLabelsPanelPrefSize.width - 10, height - sysInfoLabelsPanelPrefSize.height - 5);
        }

        // Added to the same layer, but sized and located only after setBounds below.
        getLayeredPane().add(programInfoLabelsPanel, JLayeredPane.DRAG_LAYER);
        getLayeredPane().setBackground(Color.white);

        // The mouse listeners are instance field initializers, which run before this constructor
        // body, so they are already non-null here. A visible glass pane catches every mouse event
        // over the window.
        getGlassPane().setVisible(true);
        getGlassPane().addMouseListener(mouseCloser);
        getGlassPane().addMouseMotionListener(mouseMove);

        // Making the parent's glass pane visible with the closer attached blocks its components
        // and lets a release on the parent close the dialog. Dispose hides it again.
        if (parent instanceof JFrame) {
            Component glassPane = parent.getGlassPane();
            glassPane.setVisible(true);
            glassPane.addMouseListener(mouseCloser);
        }

        Dimension scr = getToolkit().getScreenSize();
        int x, y;

        if (parent.isShowing()) {
            /**
             *  at center of parent
             */
            Rectangle rc = parent.getBounds();
            // For example, a parent at (100, 50) sized 800x600 and a 400x300 dialog give x = 100 +
            // 200 = 300 and y = 50 + 150 = 200.
            x = rc.x + (rc.width - width) / 2;
            y = rc.y + (rc.height - height) / 2;
        } else {
            /**
             *  at center of screen
             */
            Dimension ss = getToolkit().getScreenSize();
            x = (ss.width - width) / 2;
            y = (ss.height - height) / 2;
        }

        // Make sure about window is on screen
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        // The right and bottom checks run last. A dialog wider than the screen therefore ends at a
        // negative x with its right edge on the screen edge, for example width 1200 on a 1024
        // screen gives x = -176.
        if (x + width > scr.width) {
            x = scr.width - width;
        }
        if (y + height > scr.height) {
            y = scr.height - height;
        }

        setBounds(x, y, width, height);

        // Must be sized before the next check, which reads getWidth.
        programInfoLabelsPanel.setSize(programInfoLabelsPanel.getPreferredSize());

        int labelsPanelX = contactInfo ? 159 : 142;

        // The panel is pulled left to keep a 10-pixel right margin. With width 400 and a panel 260
        // wide in contact mode, 159 + 260 + 10 = 429 is over 400, so x becomes 130.
        if (labelsPanelX + programInfoLabelsPanel.getWidth() + 10 > width) {
            labelsPanelX = width - programInfoLabelsPanel.getWidth() - 10;
        }

        programInfoLabelsPanel.setLocation(labelsPanelX, 53);

        final KeyboardFocusManager keyboard = KeyboardFocusManager.getCurrentKeyboardFocusManager();

        // Installed for the whole application, not just this window, so no key reaches any
        // component while it is registered. Escape closes the dialog; closing it in any way
        // removes it.
        keyDispatcher = new KeyEventDispatcher() {

            public boolean dispatchKeyEvent(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
                }
                return true; /* all events are always consumed */
            }
        };
        keyboard.addKeyEventDispatcher(keyDispatcher);

        // Construction both builds and displays the dialog, so every listener and the key
        // dispatcher must be in place before this call.
        show();
    }

    /**
     *  Mouse movements are tracked and actions done on those movements.
     */
    private final MouseMotionListener mouseMove = new MouseMotionAdapter() {
        @Override
        public void mouseMoved(MouseEvent e) {
            // Only contact mode has links, so in the other mode the cursor is never changed here.
            if (www != null) {
                boolean overWWW = isWebAddressPressed(e);
                boolean overEMail = isMailPressed(e);

                if (overWWW || overEMail) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else {
                    setCursor(Cursor.getDefaultCursor());
                }
            }
        }
    };

    /**
     *  Opens the web or mail address when clicked, otherwise closes the dialog.
     */
    private final MouseListener mouseCloser = new MouseAdapter() {
        @Override
        public final void mouseReleased(MouseEvent e) {
            // The link URLs come from the wwwURI and emailURI resources and open through the GUI
            // manager. If a URL is malformed, nothing happens and the dialog stays open. A release
            // anywhere else closes it.
            if (isWebAddressPressed(e)) {
                try {
                    URL url = new URL(Resources.get("wwwURI"));
                    fsa.getGUIManagerPrv().startDefaultBrowser(url);
                } catch (MalformedURLException m) {
                }
            } else if (isMailPressed(e)) {
                try {
                    URL url = new URL(Resources.get("emailURI"));
                    fsa.getGUIManagerPrv().startDefaultBrowser(url);
                } catch (MalformedURLException m) {
                }
            } else {
                dispose();
            }
        }
    };

    @Override
    public final void dispose() {
        // The window is disposed first, then the parent's glass pane is hidden and loses the
        // closer. The key dispatcher is removed too, so keys reach the application again whichever
        // way the dialog closed.
        super.dispose();

        //remove mouse tracker
        Component glassPane = parent.getGlassPane();
        glassPane.setVisible(false);
        glassPane.removeMouseListener(mouseCloser);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);
    }

    /**
     * The label's bounds are relative to programInfoLabelsPanel, so the panel's location is added
     * to turn them into window coordinates. The strict comparisons leave out the edge pixels. For
     * example, a panel at (159, 53) with www at (0, 80) sized 120x14 matches x in 160..278 and y
     * in 134..146.
     */
    private boolean isWebAddressPressed(MouseEvent e) {
        int sdX = programInfoLabelsPanel.getX();
        int sdY = programInfoLabelsPanel.getY();

        if (www != null) {
            if (e.getX() > www.getX() + sdX && e.getX() < www.getX() + www.getWidth() + sdX &&
                e.getY() > www.getY() + sdY && e.getY() < www.getY() + www.getHeight() + sdY) {

                return true;
            }
        }

        return false;
    }

    /**
     * Same test as isWebAddressPressed, using the mail label's bounds.
     */
    private boolean isMailPressed(MouseEvent e) {
        int sdX = programInfoLabelsPanel.getX();
        int sdY = programInfoLabelsPanel.getY();

        if (mail != null) {
            if (e.getX() > mail.getX() + sdX && e.getX() < mail.getX() + mail.getWidth() + sdX &&
                e.getY() > mail.getY() + sdY && e.getY() < mail.getY() + mail.getHeight() + sdY) {

                return true;
            }
        }

        return false;
    }

    /**
     * Compares the VM properties in lower case. For a VM whose name contains "hotspot", it looks
     * for "interpreted" in java.vm.info. For any other VM it looks for "jit disabled". A missing
     * name or info property counts as JIT enabled. For example, a HotSpot name with info
     * "interpreted mode" returns true.
     */
    private boolean isJitDisabled() {
        String javaVmName = System.getProperty("java.vm.name");
        String javaVmInfo = System.getProperty("java.vm.info");

        boolean jitDisabled;

        if (javaVmName != null) {
            javaVmName = javaVmName.toLowerCase();
            if (javaVmName.indexOf("hotspot") != -1) {
                if (javaVmInfo != null) {
                    javaVmInfo = javaVmInfo.toLowerCase();
                    jitDisabled = javaVmInfo.indexOf("interpreted") != -1;
                } else {
                    jitDisabled = false;
                }
            } else {
                if (javaVmInfo != null) {
                    javaVmInfo = javaVmInfo.toLowerCase();
                    jitDisabled = javaVmInfo.indexOf("jit disabled") != -1;
                } else {
                    jitDisabled = false;
                }
            }
        } else {
            jitDisabled = false;
        }

        return jitDisabled;
    }
}
