package com.telteno.fspmc.ui;

import com.telteno.common.awt.FDialog;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.style.ProductCustomization;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fspmc.FspmcApi;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.net.URI;

import javax.swing.ImageIcon;
import javax.swing.JLayeredPane;
import javax.swing.RootPaneContainer;

final class AboutWindow extends FDialog {
    /**
     * Shared by every instance and loaded lazily on first construction, so the image resource is
     * read once.
     */
    private static ImageIcon logoIcon = null;

    private final FspmcApi fspmc;
    /**
     * Set only by the contact-info builders; it stays null in the version layout, and the hover
     * handler then does nothing.
     */
    private FLabel www;
    /**
     * Only the FSC contact layout creates this label; the DT and version layouts leave it null.
     */
    private FLabel email;
    private final FPanel programInfoLabelsPanel;
    /**
     * Cast from the Window passed in, so the owner must implement RootPaneContainer or
     * construction throws ClassCastException.
     */
    private final RootPaneContainer parent;
    /**
     * Kept so dispose can remove exactly the dispatcher registered here.
     */
    private final KeyEventDispatcher escHandler;

    AboutWindow(Window parent, FspmcApi fspmc, boolean contactInfo) {
        super("aboutWindow", parent, fspmc.getFspmcGUIManager().getMessageBoxTitle(), true, Dialog.ModalityType.MODELESS);
        this.parent = (RootPaneContainer)parent;

        // With no decoration and no title bar, the image alone forms the window.
        setUndecorated(true);
        getRootPane().setWindowTitleBar(null);
        setBackground(Color.WHITE);

        this.fspmc = fspmc;

        if (logoIcon == null) {
            logoIcon = ResourceUtils.getResourceIcon(StartupSplashWindow.SPLASH_SCREEN);
        }

        FLabel logo = new FLabel(logoIcon);

        // The logo label becomes the content pane, so the root pane's preferred size read below is
        // the image's size.
        setContentPane(logo);

        programInfoLabelsPanel = new FPanel(new FGridBagLayout());
        programInfoLabelsPanel.setOpaque(false);

        String defaultFontName = fspmc.getFspmcGUIManager().getDefaultFontSpec().getName();
        Font font = new Font(defaultFontName, Font.BOLD, 12);
        Font smallFont = new Font(defaultFontName, Font.PLAIN, 11);
        Font smallerFont = new Font(defaultFontName, Font.PLAIN, 9);

        // Read after the logo is set, so width and height are the image bounds used to keep both
        // label panels inside it.
        Dimension me = getRootPane().getPreferredSize();
        int width = me.width;
        int height = me.height;

        // With contactInfo true and a customization other than FSC or DT, programInfoLabelsPanel
        // stays empty.
        if (contactInfo) {
            if (ProductCustomization.getCurrentCustomization() == ProductCustomization.Customization.FSC) {
                createFscContactInfo(smallFont);
            } else if (ProductCustomization.getCurrentCustomization() == ProductCustomization.Customization.DT) {
                createDtContactInfo(smallFont);
            }
        } else {
            FPanel sysInfoLabelsPanel = new FPanel(new FGridBagLayout());
            sysInfoLabelsPanel.setOpaque(false);

            FPanel patentInfoLabelsPanel = new FPanel(new GridLayout(0, 1));
            patentInfoLabelsPanel.setOpaque(false);

            // Four arguments for the fsaversion format, in order: major, minor, service pack,
            // build.
            Object[] versionInfo = new Object[] {
                Integer.toString(fspmc.getSessionManagerPrv().getMajorVersion()),
                Integer.toString(fspmc.getSessionManagerPrv().getMinorVersion()),
                fspmc.getSessionManagerPrv().getServicePackVersion(),
                Integer.toString(fspmc.getSessionManagerPrv().getBuildNumber())
            };

            FLabel fsaVersionLabel = new FLabel(ResourceUtils.getResourceString("fsaversion", versionInfo));
            FLabel copyrightLabel = new FLabel(ResourceUtils.getResourceString("copyright"));
            FLabel allRightsReservedLabel = new FLabel(ResourceUtils.getResourceString("rights"));
            FLabel patentInfoLabel1 = new FLabel(ResourceUtils.getResourceString("patentInfo1"));
            FLabel patentInfoLabel2 = new FLabel(ResourceUtils.getResourceString("patentInfo2"));
            FLabel patentInfoLabel3 = new FLabel(ResourceUtils.getResourceString("patentInfo3"));
            FLabel patentInfoLabel4 = new FLabel(ResourceUtils.getResourceString("patentInfo4"));
            FLabel fsms = new FLabel(fspmc.getCommManagerPrv().getServerVersionString());

            fsaVersionLabel.setForeground(Color.BLACK);
            fsms.setForeground(Color.BLACK);
            copyrightLabel.setForeground(Color.BLACK);
            allRightsReservedLabel.setForeground(Color.BLACK);
            patentInfoLabel1.setForeground(Color.BLACK);
            patentInfoLabel2.setForeground(Color.BLACK);
            patentInfoLabel3.setForeground(Color.BLACK);
            patentInfoLabel4.setForeground(Color.BLACK);

            fsaVersionLabel.setFont(font);
            fsms.setFont(font);
            copyrightLabel.setFont(smallFont);
            allRightsReservedLabel.setFont(smallFont);
            patentInfoLabel1.setFont(smallerFont);
            patentInfoLabel2.setFont(smallerFont);
            patentInfoLabel3.setFont(smallerFont);
            patentInfoLabel4.setFont(smallerFont);

            FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();
            gbc.gridy = 0;
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            gbc.gridheight = 1;
            gbc.anchor = FGridBagConstraints.Anchor.GB_WEST;
            programInfoLabelsPanel.add(fsaVersionLabel, gbc);
            
            if (fspmc.getSessionManagerPrv().getServerLocation().getServerLocationType() == ServerLocation.HTTP_PROTOCOL) {
                gbc.gridy = 1;
                programInfoLabelsPanel.add(fsms, gbc);
            }
            gbc.left = 10;
            gbc.gridy = 2;
            gbc.top = 1;
            programInfoLabelsPanel.add(copyrightLabel, gbc);
            gbc.gridy = 3;
            gbc.top = 0;
            programInfoLabelsPanel.add(allRightsReservedLabel, gbc);
            gbc.gridy = 4;
            gbc.top = 5;
            programInfoLabelsPanel.add(patentInfoLabel1, gbc);
            gbc.top = 0;
            gbc.gridy = 5;
            programInfoLabelsPanel.add(patentInfoLabel2, gbc);
            gbc.gridy = 6;
            programInfoLabelsPanel.add(patentInfoLabel3, gbc);
            gbc.gridy = 7;
            programInfoLabelsPanel.add(patentInfoLabel4, gbc);

            // The layered pane lays nothing out, so this panel is given its preferred size and
            // placed bottom-right with 10 pixels to the right edge and 5 to the bottom.
            getLayeredPane().add(sysInfoLabelsPanel, JLayeredPane.DRAG_LAYER);
            Dimension sysInfoLabelsPanelPrefSize = sysInfoLabelsPanel.getPreferredSize();
            sysInfoLabelsPanel.setSize(sysInfoLabelsPanelPrefSize);
            sysInfoLabelsPanel.setLocation(width - sysInfoLabelsPanelPrefSize.width - 10, height - sysInfoLabelsPanelPrefSize.height - 5);
        }

        // Like the panel above, this one needs an explicit size and location, which are set after
        // the window is positioned.
        getLayeredPane().add(programInfoLabelsPanel, JLayeredPane.DRAG_LAYER);
        getLayeredPane().setBackground(Color.WHITE);
        // A visible glass pane receives the mouse events over the whole dialog, which the closer
        // and the link handler below depend on.
        getGlassPane().setVisible(true);
        getGlassPane().addMouseListener(mouseCloser);

        // Shows the hand cursor over either link and removes the hovered link's underline,
        // restoring it when the pointer leaves; it does nothing in layouts without a web label.
        MouseMotionListener linkHandler = new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                if (www != null) {
                    boolean overWww = isWebAddressPressed(e);
                    boolean overEmail = isMailPressed(e);

                    if (overWww || overEmail) {
                        AboutWindow.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    } else {
                        AboutWindow.this.setCursor(Cursor.getDefaultCursor());
                    }

                    www.setUnderlined(!overWww);
                    if (email != null) {
                        email.setUnderlined(!overEmail);
                    }
                }
            }
        };

        getGlassPane().addMouseMotionListener(linkHandler);

        // The parent's glass pane is shown too, covering the parent; a release there closes this
        // dialog, and the link hit tests reject it because it is not this dialog's glass pane.
        Component glassPane = this.parent.getGlassPane();
        glassPane.setVisible(true);
        glassPane.addMouseListener(mouseCloser);

        // Sizes and places the window from its preferred size before the labels panel is
        // positioned.
        setWindowPosition();

        programInfoLabelsPanel.setSize(programInfoLabelsPanel.getPreferredSize());

        // Starts 80 pixels in and moves left only if the panel plus a 5 pixel margin would pass
        // the image edge; with width 400 and a 340 wide panel, 80 + 340 + 5 = 425 > 400 gives x =
        // 55.
        int labelsPanelX = 80;
        if (labelsPanelX + programInfoLabelsPanel.getWidth() + 5 > width) {
            labelsPanelX = width - programInfoLabelsPanel.getWidth() - 5;
        }
        programInfoLabelsPanel.setLocation(labelsPanelX, 35);

        // Added to the global focus manager so Escape closes the dialog wherever focus is.
        escHandler = new KeyEventDispatcher() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }
                return true;
            }
        };

        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(escHandler);
        setVisible(true);
    }

    /**
     * FSC block: five plain lines, then email and web links in link color and underlined, with 10
     * pixels of bottom spacing after the third and fifth lines to group them.
     */
    private void createFscContactInfo(Font font) {
        FLabel label1 = new FLabel(ResourceUtils.getResourceString("company"));
        FLabel label2 = new FLabel(ResourceUtils.getResourceString("address"));
        FLabel label3 = new FLabel(ResourceUtils.getResourceString("finland"));
        FLabel label4 = new FLabel(ResourceUtils.getResourceString("tel"));
        FLabel label5 = new FLabel(ResourceUtils.getResourceString("fax"));

        email = new FLabel(ResourceUtils.getResourceString("email"));
        www = new FLabel(ResourceUtils.getResourceString("www"));

        email.setUnderlined(true);
        www.setUnderlined(true);

        label1.setForeground(Color.BLACK);
        label2.setForeground(Color.BLACK);
        label3.setForeground(Color.BLACK);
        label4.setForeground(Color.BLACK);
        label5.setForeground(Color.BLACK);
        email.setForeground(Style.LINK_COLOR);
        www.setForeground(Style.LINK_COLOR);

        label1.setFont(font);
        label2.setFont(font);
        label3.setFont(font);
        label4.setFont(font);
        label5.setFont(font);
        email.setFont(font);
        www.setFont(font);

        FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.anchor = FGridBagConstraints.Anchor.GB_WEST;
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
        programInfoLabelsPanel.add(email, gbc);
        gbc.gridy = 6;
        programInfoLabelsPanel.add(www, gbc);
    }

    /**
     * DT block: five plain lines and a web link only, leaving email null. Bottom spacing of 10 is
     * set after the second line, reset for the third, and set again from the fourth on, so the
     * fifth line and the link keep it too.
     */
    private void createDtContactInfo(Font font) {
        FLabel label1 = new FLabel(ResourceUtils.getResourceString("company1"));
        FLabel label2 = new FLabel(ResourceUtils.getResourceString("company2"));
        FLabel label3 = new FLabel(ResourceUtils.getResourceString("address1"));
        FLabel label4 = new FLabel(ResourceUtils.getResourceString("address2"));
        FLabel label5 = new FLabel(ResourceUtils.getResourceString("hotLine"));

        www = new FLabel(ResourceUtils.getResourceString("www"));
        www.setUnderlined(true);

        label1.setForeground(Color.BLACK);
        label2.setForeground(Color.BLACK);
        label3.setForeground(Color.BLACK);
        label4.setForeground(Color.BLACK);
        label5.setForeground(Color.BLACK);
        www.setForeground(Style.LINK_COLOR);

        label1.setFont(font);
        label2.setFont(font);
        label3.setFont(font);
        label4.setFont(font);
        label5.setFont(font);
        www.setFont(font);

        FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.anchor = FGridBagConstraints.Anchor.GB_WEST;
        programInfoLabelsPanel.add(label1, gbc);
        gbc.gridy = 1;
        gbc.bottom = 10;
        programInfoLabelsPanel.add(label2, gbc);
        gbc.gridy = 2;
        gbc.bottom = 0;
        programInfoLabelsPanel.add(label3, gbc);
        gbc.gridy = 3;
        gbc.bottom = 10;
        programInfoLabelsPanel.add(label4, gbc);
        gbc.gridy = 4;
        programInfoLabelsPanel.add(label5, gbc);
        gbc.gridy = 5;
        programInfoLabelsPanel.add(www, gbc);
    }

    /**
     * Centers on the parent when it is showing, else on the screen, then clamps toward the screen.
     * A 400x300 dialog over a parent at (100,100) sized 800x600 lands at (300,250).
     */
    private void setWindowPosition() {
        Dimension me = getPreferredSize();
        int x = 0, y = 0;
        int width = me.width;
        int height = me.height;
        Dimension scr = getToolkit().getScreenSize();
        if (getParent().isShowing()) {
            Rectangle rc = getParent().getBounds();

            x = rc.x + (rc.width - width) / 2;
            y = rc.y + (rc.height - height) / 2;
        } else { // Middle of screen
            Dimension ss = getToolkit().getScreenSize();

            x = (ss.width - width) / 2;
            y = (ss.height - height) / 2;
        }

        if (x < 0) {
            x = 0;
        }

        if (y < 0) {
            y = 0;
        }

        // The right and bottom clamps run after the zero clamps, so they take effect when the
        // window is wider or taller than the screen.
        if (x + width > scr.width) {
            x = scr.width - width;
        }

        if (y + height > scr.height) {
            y = scr.height - height;
        }


        setBounds(x, y, width, height);
    }
    /**
     * A field initializer, so it exists before the constructor body adds it to both glass panes.
     * Every release disposes first, and a release over a link then opens that link's URI.
     */
    private final MouseListener mouseCloser = new MouseAdapter() {
        @Override
        public final void mouseReleased(MouseEvent e) {
            if (isWebAddressPressed(e)) {
                dispose();
                openInBrowser("wwwURI");
            } else if (isMailPressed(e)) {
                dispose();
                openInBrowser("emailURI");
            } else {
                dispose();
            }
        }
    };

    /**
     * Reads the URI text from resources by key and hands it to the GUI manager; URI.create throws
     * IllegalArgumentException if the text is not a valid URI.
     */
    private void openInBrowser(String uriResourceId) {
        fspmc.getGUIManagerPrv().openInBrowser(URI.create(ResourceUtils.getResourceString(uriResourceId)));
    }

    /**
     * Besides closing, hides the parent's glass pane and removes the closer and the Escape
     * dispatcher, so the parent takes clicks again and later key events no longer reach this
     * dispatcher.
     */
    @Override
    public void dispose() {
        super.dispose();
        Component glassPane = parent.getGlassPane();
        glassPane.setVisible(false);
        glassPane.removeMouseListener(mouseCloser);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(escHandler);
    }

    /**
     * True only for events from this dialog's glass pane that fall strictly inside the web label.
     * The label's bounds are offset by the panel's location: with the panel at (80,35) and the
     * label at (0,100) sized 150x15, x must lie in (80,230) and y in (135,150), with both ends
     * excluded.
     */
    private boolean isWebAddressPressed(MouseEvent e) {
        if (e.getComponent() != getGlassPane()) {
            return false;
        }

        int sdX = programInfoLabelsPanel.getX();
        int sdY = programInfoLabelsPanel.getY();

        return (www != null) &&
            (e.getX() > www.getX() + sdX) && (e.getX() < (www.getX() + www.getWidth() + sdX)) &&
            (e.getY() > www.getY() + sdY) && (e.getY() < (www.getY() + www.getHeight() + sdY));
    }

    /**
     * Same test for the email label; always false when email is null, as in the DT and version
     * layouts.
     */
    private boolean isMailPressed(MouseEvent e) {
        if (e.getComponent() != getGlassPane()) {
            return false;
        }

        int sdX = programInfoLabelsPanel.getX();
        int sdY = programInfoLabelsPanel.getY();

        return (email != null) &&
            (e.getX() > email.getX() + sdX) && (e.getX() < (email.getX() + email.getWidth() + sdX)) &&
            (e.getY() > email.getY() + sdY) && (e.getY() < (email.getY() + email.getHeight() + sdY));
    }
}
