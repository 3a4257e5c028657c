package com.telteno.fspmc.ui;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FDialog;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.style.ProductCustomization;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.SessionAdapter;
import com.telteno.fsa.SessionEvent;
import com.telteno.fsa.SessionListener;
import com.telteno.fsa.SessionManagerInt;
import com.telteno.fsa.comm.ConnectionState;
import com.telteno.fsa.comm.ConnectionStateEvent;
import com.telteno.fsa.comm.ConnectionStateListener;
import com.telteno.fspmc.FspmcApi;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Splash window displayed during FSPMC startup.
 */
public final class StartupSplashWindow extends FDialog
{
    public static String SPLASH_SCREEN;

    /**
     * Runs once when the class loads; only the FSC and DT customizations pick an image, and any
     * other customization makes class initialization throw.
     */
    static
    {
        final ProductCustomization.Customization cust = ProductCustomization.getCurrentCustomization();

        if (cust == ProductCustomization.Customization.FSC)
        {
            SPLASH_SCREEN = "fsc-splash-screen.png";
        }
        else if (cust == ProductCustomization.Customization.DT)
        {
            SPLASH_SCREEN = "dt-splash-screen.png";
        }
        else
        {
            throw new RuntimeException("DividerBorder colors were not initialized");

        }
    }
    
    private final FspmcApi fspmc;

    private final FLabel statusLabel = new FLabel(" ");
    private final FPanel labelsPanel;

    /**
     * Both listeners are kept in fields so that dispose can unregister the exact instances that
     * were added.
     */
    private final SessionListener sessionListener;
    private final ConnectionStateListener connectionStateListener;

    private final Font mainFont;

    /**
     * Creates new splash window.
     */
    public StartupSplashWindow(final FspmcApi fspmc) {
        // The dialog is parented to the main window, and setWindowPosition later centres the
        // splash on that parent when it is showing.
        super("startupSplashWindow",
            fspmc.getGUIManagerPrv().getMainWindow(),
            fspmc.getFspmcGUIManager().getMessageBoxTitle(),
            true,
            Dialog.ModalityType.MODELESS);
        this.fspmc = fspmc;
        this.setUndecorated(true);
        this.getRootPane().setWindowTitleBar(null);
        this.setBackground(Color.WHITE);

        final ImageIcon logoIcon = ResourceUtils.getResourceIcon(SPLASH_SCREEN);
        final String defaultFontName = fspmc.getFspmcGUIManager().getDefaultFontSpec().getName();
        mainFont = new Font(defaultFontName, Font.BOLD, 12);
        final Font smallFont = new Font(defaultFontName, Font.PLAIN, 11);

        final FLabel logo = new FLabel(logoIcon);
        logo.setOpaque(true);
        // The logo label becomes the whole content pane, so the window's preferred size follows
        // the image size.
        this.setContentPane(logo);

        // Read after the content pane is set, so this width is the image width; it is used below
        // to keep the labels panel inside the window.
        final Dimension me = getPreferredSize();
        final int width = me.width;

        // Add version and copyright strings to the window
        labelsPanel = new FPanel(new FGridBagLayout());
        labelsPanel.setOpaque(false);

        final SessionManagerInt sessionManager = fspmc.getSessionManagerPrv();
        final Object[] versionInfo = {
                Integer.toString(sessionManager.getMajorVersion()), Integer.toString(sessionManager.getMinorVersion()),
                sessionManager.getServicePackVersion(), Integer.toString(sessionManager.getBuildNumber()) };

        final FLabel label1 = new FLabel(ResourceUtils.getResourceString(AboutWindow.class, "fsaversion", versionInfo));
        final FLabel label2 = new FLabel(ResourceUtils.getResourceString(AboutWindow.class, "copyright"));
        final FLabel label3 = new FLabel(ResourceUtils.getResourceString(AboutWindow.class, "rights"));

        label1.setForeground(Color.BLACK);
        label2.setForeground(Color.BLACK);
        label3.setForeground(Color.BLACK);

        label1.setFont(mainFont);
        label2.setFont(smallFont);
        label3.setFont(smallFont);

        final Border border = BorderFactory.createEmptyBorder(0, 10, 0, 0);
        label2.setBorder(border);
        label3.setBorder(border);

        labelsPanel.add(label1,
            FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        labelsPanel.add(label2,
            FGridBagLayout.getSharedConstraints(0, 2, 2, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 1, 0, 0, 0));
        labelsPanel.add(label3,
            FGridBagLayout.getSharedConstraints(0, 3, 2, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

        // Putting the panel in the popup layer draws it above the content pane, so the text
        // overlays the logo image.
        getLayeredPane().add(labelsPanel, JLayeredPane.POPUP_LAYER);

        setWindowPosition();

        addStatusLabel(logo);

        // The panel has no layout manager of its own in the layered pane, so its size must be set
        // by hand before its width can be used.
        labelsPanel.setSize(labelsPanel.getPreferredSize());
        int labelsPanelX = 80;

        // Moves the panel left if it would overflow the right edge with a 5 pixel margin; for
        // example, width 400 and panel width 350 give 80+350+5=435>400, so x becomes 400-350-5=45.
        if ((labelsPanelX+labelsPanel.getWidth()+5) > width)
        {
            labelsPanelX = width-labelsPanel.getWidth()-5;
        }

        labelsPanel.setLocation(labelsPanelX, 40);

        fspmc.getSessionManagerPrv().addSessionListener(sessionListener = new SessionAdapter()
        {
            @Override
            public void sessionStarts(final SessionEvent e)
            {
                statusLabel.setText(" ");

                // The status text is cleared first, so text left from an earlier session is not
                // shown when the window reappears.
                StartupSplashWindow.this.setVisible(true);
            }

            @Override
            public void sessionStartStatusUpdate(final SessionEvent e)
            {
                showStatusInfo(e.getStartStatus());
            }

            @Override
            public void sessionEnds(final SessionEvent e)
            {
                showStatusInfo(ResourceUtils.getResourceString("disconnectingOnFailure"));
            }
        });

        fspmc.getCommManagerPrv().addConnectionStateListener(connectionStateListener =
                new ConnectionStateListener()
        {
            public void connectionStateChanged(final ConnectionStateEvent event)
            {
                // Only a move straight from DISCONNECTED to CONNECTED_STABLE triggers this; other
                // transitions leave the labels unchanged.
                if (event.getOldState() == ConnectionState.DISCONNECTED &&
                        event.getNewState() == ConnectionState.CONNECTED_STABLE)
                {
                    showFspmsVersion();
                }
            }
        });
    }
    
    private void addStatusLabel(final FLabel logo)
    {
        statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
        statusLabel.setForeground(Color.BLACK);
        statusLabel.setFont(mainFont.deriveFont(Font.PLAIN, 11.0f));

        getLayeredPane().add(statusLabel, JLayeredPane.DRAG_LAYER);

        // The status line is placed at fixed coordinates on the image and is 40 pixels narrower
        // than the logo; its height is the label's preferred height.
        final Rectangle bounds = new Rectangle(90, 151,
            logo.getPreferredSize().width - 40, statusLabel.getPreferredSize().height);

        statusLabel.setBounds(bounds);
    }


    /**
     * Centres the window on the parent if the parent is showing, and on the screen otherwise, then
     * clamps it to the screen. For example, with a 1920 pixel wide screen, a 500 pixel window and
     * a parent at x=1700 with width 300, x is 1700+(300-500)/2=1600; since 1600+500>1920, x
     * becomes 1420.
     */
    private void setWindowPosition()
    {
        final int x;
        final int y;
        final Dimension me = getPreferredSize();
        final int width = me.width;
        final int height = me.height;

        final Dimension scr = getToolkit().getScreenSize();

        if (getParent().isShowing())
        {
            final Rectangle rc = getParent().getBounds();

            x = rc.x + (rc.width - width) / 2;
            y = rc.y + (rc.height - height) / 2;
        }
        else
        {
            final Dimension ss = getToolkit().getScreenSize();
            x = (ss.width - width) / 2;
            y = (ss.height - height) / 2;
        }

        int cx = x;
        int cy = y;

        // The left and top clamps run before the right and bottom ones, so a window larger than
        // the screen ends up with a negative origin.
        if (cx < 0)
        {
            cx = 0;
        }

        if (cy < 0)
        {
            cy = 0;
        }

        if (cx + width > scr.width)
        {
            cx = scr.width - width;
        }

        if (cy + height > scr.height)
        {
            cy = scr.height - height;
        }

        setBounds(cx, cy, width, height);
    }

    private void showFspmsVersion()
    {
        final String fspmsVersionInfo = fspmc.getCommManagerPrv().getServerVersionString();

        // A null or blank server version adds nothing, so row 1 stays empty.
        if (fspmsVersionInfo != null && fspmsVersionInfo.trim().length() > 0)
        {
            final FLabel label4 = new FLabel(fspmsVersionInfo);
            label4.setForeground(Color.BLACK);
            label4.setOpaque(false);
            label4.setHorizontalAlignment(SwingConstants.CENTER);
            label4.setFont(mainFont);

            labelsPanel.add(label4,
                FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
                    FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

            // The panel is resized to its new preferred size and revalidated because adding the
            // row makes it taller.
            labelsPanel.setSize(labelsPanel.getPreferredSize());

            labelsPanel.validate();

            EventQueueUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    labelsPanel.paintImmediately(
                        new Rectangle(0, 0, statusLabel.getWidth(), statusLabel.getHeight()));
                }
            });
        }
    }

    /**
     * Sets status information to show to the user.
     *
     * @param statusString  Text describing current status.
     */
    public void showStatusInfo(final String statusString)
    {
        // An empty string keeps the previous status text. invokeAndWait blocks the caller until
        // the label has been painted synchronously on the event thread.
        if (statusString.length() > 0 )
        {
            EventQueueUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    statusLabel.setText(statusString);
                    statusLabel.paintImmediately(
                        new Rectangle(0, 0, statusLabel.getWidth(), statusLabel.getHeight()));
                }
            });
        }
    }

    @Override
    public void dispose()
    {
        // Both listeners are removed before super.dispose, so that the session and communication
        // managers stop calling back into a disposed window.
        fspmc.getSessionManagerPrv().removeSessionListener(sessionListener);
        fspmc.getCommManagerPrv().removeConnectionStateListener(connectionStateListener);

        super.dispose();
    }
}
