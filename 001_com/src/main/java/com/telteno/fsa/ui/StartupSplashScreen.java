package com.telteno.fsa.ui;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManager;
import com.telteno.fsa.ui.av.FancyBorder;
import com.telteno.shaded.common.awt.EventQueueUtilities;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FWindow;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
  This window is displayed on startup
 */
public final class StartupSplashScreen extends FWindow implements Debug
{
  private static final JTrace T = JTrace.CREATE_TRACE();

  private static Color statusBarColor = new Color(99, 123, 189);

  private static final String splashScreen = "splash-screen.gif";
  private static final String splashScreen256 = "splash-screen.256.gif";
  private static final String splashScreen16 = "splash-screen.16.gif";

  /**
   * Starts as a single space so its preferred height is one line of text, which the constructor
   * uses to size the status bar.
   */
  private final FLabel statusLabel = new FLabel(" ");
  private FLabel fsmsLabel;
  private FPanel labelsPanel; // for version labels
  /**
   * Kept as a field because showFSMSVersion reuses it for the label it adds later.
   */
  private final Font font;

  public StartupSplashScreen(FsaPrivateApi fsa)
  {
    super(fsa.getGUIManagerPrv().getMainFrame());

    setBackground(Color.white);

    // Example: a 24-bit display uses splash-screen.gif, an 8-bit one the 256 image and a 4-bit one
    // the 16 image.
    int pixelSize = getToolkit().getColorModel().getPixelSize();
    String imageResourceName;
    if (pixelSize > 8)
    {
      imageResourceName = splashScreen;
    }
    else if (pixelSize == 8)
    {
      imageResourceName = splashScreen256;
    }
    else
    {
      imageResourceName = splashScreen16;
    }

    ImageIcon logoIcon = new ImageIcon(Resources.createImage(imageResourceName))  {
      {
        // The initializer waits on ImageIcon's shared MediaTracker until the image is loaded, so
        // the logo's preferred size used for the window bounds is final; an interrupt just ends
        // the wait.
        tracker.addImage(getImage(), 1);
        try
        {
          tracker.waitForID(1);
        }
        catch (InterruptedException ex)
        {
        }
      }
    };


    String defaultFontName = fsa.getGUIManagerPrv().getDefaultFontName();
    font = new Font(defaultFontName, Font.BOLD, 11);
    Font smallFont = new Font(defaultFontName, Font.PLAIN, 10);

    final FLabel logo = new FLabel(logoIcon);
    logo.setOpaque(true);
    setContentPane(logo);

    // The logo is the content pane, so this is the image's size, and it becomes the window size.
    Dimension me = getPreferredSize();
    int width = me.width;
    int height = me.height;

    labelsPanel = new FPanel(new FGridBagLayout(), false);
    labelsPanel.setOpaque(false);

    SessionManager sessionManager   = fsa.getSessionManagerPrv();
    Object[]       versionInfo      = {Integer.toString(sessionManager.getMajorVersion()),
                                               Integer.toString(sessionManager.getMinorVersion()),
                                               new Integer(sessionManager.getServicePackVersion()),
                                               Integer.toString(sessionManager.getBuildNumber())};

    FLabel debugLabel = null;

    // versionInfo fills the version pattern taken from AboutDialog's resources, so the splash
    // shows the same version text as that dialog.
    FLabel label1 = new FLabel(Resources.get(AboutDialog.class, "fsaversion", versionInfo));
    FLabel label2 = new FLabel(Resources.get(AboutDialog.class, "copyright"));
    FLabel label3 = new FLabel(Resources.get(AboutDialog.class, "rights"));

    label1.setForeground(Color.black);
    label2.setForeground(Color.black);
    label3.setForeground(Color.black);

    label1.setFont(font);

    label2.setFont(smallFont);
    label3.setFont(smallFont);

    Border b = BorderFactory.createEmptyBorder(0, 5, 0, 0);
    label2.setBorder(b);
    label3.setBorder(b);

    labelsPanel.add(label1,
                 FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0, 0, 0));

    labelsPanel.add(label2,
                 FGridBagLayout.getSharedConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0, 0, 0));
	labelsPanel.add(label3,
                 FGridBagLayout.getSharedConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0, 0, 0));

    // The labels panel and the status panels go into the popup layer over the logo, and the status
    // text goes into the drag layer above the status panels.
    getLayeredPane().add(labelsPanel, JLayeredPane.POPUP_LAYER);

    statusLabel.setForeground(statusBarColor.darker().darker());
    statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
    statusLabel.setFont(font);

    final FPanel statusLabelPanel1 = new FPanel();
    statusLabelPanel1.setOpaque(false);
    statusLabelPanel1.setBorder(new FancyBorder(0, statusBarColor, Color.white, statusBarColor, false));
    final FPanel statusLabelPanel2 = new FPanel();
    statusLabelPanel2.setOpaque(false);
    statusLabelPanel2.setBorder(new FancyBorder(0, Color.white, statusBarColor, statusBarColor, false));

    getLayeredPane().add(statusLabelPanel1, JLayeredPane.POPUP_LAYER);
    getLayeredPane().add(statusLabelPanel2, JLayeredPane.POPUP_LAYER);
    getLayeredPane().add(statusLabel, JLayeredPane.DRAG_LAYER);

    Dimension scr = getToolkit().getScreenSize();

    int x;
    int y;
    if (getParent().isShowing())
    {
      Rectangle rc = getParent().getBounds();
      // Example: a 400-pixel-wide window over a parent at x 0 that is 1000 wide gives x = 300;
      // with no showing parent on a 1024-wide screen it gives x = 312.
      x = rc.x + (rc.width - width) / 2;
      y = rc.y + (rc.height - height) / 2;
    }
    else
    {
      final Dimension ss = getToolkit().getScreenSize();
      x = (ss.width - width) / 2;
      y = (ss.height - height) / 2;
    }

    // Clamping keeps the window on screen when the centered position falls past an edge, for
    // instance over a parent that is partly off screen.
    if (x < 0)
      x = 0;
    if (y < 0)
      y = 0;
    if (x + width > scr.width)
      x = scr.width - width;
    if (y + height > scr.height)
      y = scr.height - height;

    setBounds(x, y, width, height);

    // Example: a 400 by 300 logo with a 15-pixel status label gives bounds (3, 282, 197, 15). The
    // second panel then sits at x 200, and the text label spans x 3 to 397 across both halves.
    final Rectangle bounds = new Rectangle(3, logo.getPreferredSize().height - statusLabel.getPreferredSize().height - 3,
                                           (logo.getPreferredSize().width - 6) / 2,  statusLabel.getPreferredSize().height);
    statusLabelPanel1.setBounds(bounds);
    bounds.x += bounds.width;
    statusLabelPanel2.setBounds(bounds);
    bounds.x = 3;
    bounds.width *= 2;
    statusLabel.setBounds(bounds);

    labelsPanel.setSize(labelsPanel.getPreferredSize());

    // The labels panel starts 142 pixels in and 53 down. Example: a 300-pixel-wide panel in a
    // 400-pixel window would end at 452 with padding, so it moves to x 90.
    int labelsPanelX = 142;
    
    if (labelsPanelX + labelsPanel.getWidth() + 10 > width)   // keep 10 pixels of padding on the right
    {
      labelsPanelX = width - labelsPanel.getWidth() - 10;
    }

    labelsPanel.setLocation(labelsPanelX, 53);
}

  public final void showFSMSVersion(final String fsmsVersionInfo)
  {
    // Null or blank text adds nothing.
    if ((fsmsVersionInfo != null) && (fsmsVersionInfo.trim().length() > 0))
    {
        fsmsLabel = new FLabel(fsmsVersionInfo);
        fsmsLabel.setForeground(Color.black);
        fsmsLabel.setOpaque(false);
        fsmsLabel.setHorizontalAlignment(SwingConstants.CENTER);
        fsmsLabel.setFont(font);

        labelsPanel.add(fsmsLabel,
                     FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0, 0, 0));
        // The layered pane has no layout manager, so the panel's size is set by hand from its new
        // preferred size before validating.
        labelsPanel.setSize(labelsPanel.getPreferredSize());
        // force a new layout and an immediate repaint of the labels
        labelsPanel.validate();
        EventQueueUtilities.invokeAndWait(new Runnable()
                {
                  public void run()
                  {
                    // The caller waits until this paint has run on the event thread, so the new
                    // line is drawn before the method returns.
                    labelsPanel.paintImmediately(new Rectangle(0, 0, labelsPanel.getWidth(), labelsPanel.getHeight()));
                  }
                });
    }
  }

  // updates text on the status bar
  public final void showStatus(String status)
  {
    // setText runs on the caller's thread; only the immediate repaint is handed to the event
    // thread, and the call returns after it has painted.
    statusLabel.setText(status);
    EventQueueUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        statusLabel.paintImmediately(new Rectangle(0, 0, statusLabel.getWidth(), statusLabel.getHeight()));
      }
    });
  }

}
