package com.telteno.fspmc.ui;

import com.telteno.common.awt.FFrame;
import com.telteno.fsa.SessionManagerInt;
import com.telteno.fspmc.FspmcApi;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

public abstract class GuiMode {

    /**
     * Set at the end of every initUi call, not only on startup.
     */
    private boolean inited = false;

    protected final FspmcApi fspmc;
    protected final FFrame mainWindow;
    /**
     * Created once, so dispose removes the same instance that initUi added.
     */
    private final ComponentListener mainWindowBoundsSaver;

    protected GuiMode(FspmcApi fspmc, FFrame mainWindow) {
        this.fspmc = fspmc;
        this.mainWindow = mainWindow;

        // Add listener to listen MainWindow changes (for size and position)
        // saves window position and size when it is changed
        mainWindowBoundsSaver = new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                saveMainWindowBounds();
            }

            @Override
            public void componentMoved(ComponentEvent e) {
                saveMainWindowBounds();
            }
        };
    }

    public abstract String getName();

    /**
     * Create the views of this GUI mode.
     */
    public abstract void createViews();


    /**
     * Create the UI of this GUI mode.
     */
    public abstract void createUi();


    /**
     * Initializes the UI. When starting, the main window position, size and
     * maximized state are restored from the session properties.
     *
     * @param starting
     *            Indicates that the UI is initialized as part of the
     *            application startup.
     * @param restart
     *            Indicates that the UI is initialized as part of a restart.
     */
    public void initUi(boolean starting, boolean restart) {
        // Bounds and maximized state are restored only on startup.
        if (starting) {
            SessionManagerInt sessionManager = fspmc.getSessionManagerPrv();

            // Restore fspmcMainFrame position and size
            int x, y, w, h; // Control Point position and size
            x = sessionManager.getIntProperty("fsa.ui.mainWindow.x");
            y = sessionManager.getIntProperty("fsa.ui.mainWindow.y");
            w = sessionManager.getIntProperty("fsa.ui.mainWindow.width");
            h = sessionManager.getIntProperty("fsa.ui.mainWindow.height");

            // Control Point maximum size
            GraphicsEnvironment genv = GraphicsEnvironment.getLocalGraphicsEnvironment();
            Rectangle maxBounds = genv.getMaximumWindowBounds();
            // A width of 0 is taken as no saved bounds, and the window then fills the maximum
            // bounds, e.g. 0,0,1920,1040.
            if (w == 0) {
                // Control Point is opened for the first time (session properties are empty)
                x = maxBounds.x;
                y = maxBounds.y;
                w = maxBounds.width;
                h = maxBounds.height;
            }

            // Verify position and size are correct
            // check if Control Point's position is valid and adjust invalid coordinates
            if (x < 0) {
                x = 0;
            } else if (x >= maxBounds.width) {
                x = (maxBounds.width - 50);
            }

            if (y < 0) {
                y = 0;
            } else if (y >= maxBounds.height) {
                y = (maxBounds.height - 50);
            }

            if (w > maxBounds.width) {
                w = maxBounds.width;
            }

            if (h > maxBounds.height) {
                h = maxBounds.height;
            }

            // Set Control Point position and size
            mainWindow.setBounds(x, y, w, h);

            // Restore maximized status
            boolean maximizedVert = sessionManager.getBooleanProperty("fsa.ui.mainWindow.maximized.vert");
            boolean maximizedHoriz = sessionManager.getBooleanProperty("fsa.ui.mainWindow.maximized.horiz");

            // NORMAL is 0, and each saved maximized flag ORs in its bit.
            int windowState = java.awt.Frame.NORMAL;

            if (maximizedVert) {
                windowState |= java.awt.Frame.MAXIMIZED_VERT;
            }

            if (maximizedHoriz) {
                windowState |= java.awt.Frame.MAXIMIZED_HORIZ;
            }

            if (windowState != java.awt.Frame.NORMAL) {
                // must be called for the window to have peer
                mainWindow.addNotify();
                mainWindow.setExtendedState(windowState);
            }

            // Added only when starting, so later initUi calls do not register it twice.
            mainWindow.addComponentListener(mainWindowBoundsSaver);
        }

        inited = true;
    }


    /**
     * Tells whether initUi has been executed at least once.
     *
     * @return true if initUi has been executed
     */
    final boolean isInited() {
        return inited;
    }

    /**
     * Hide or display the message view.
     *
     * @param visible true to show the message view; false to hide it.
     */
    public abstract void setMessageViewVisible(boolean visible);


    public abstract void updateEditor();

    /**
     * Saves the main window position and size when the window is in normal state.
     */
    private void saveMainWindowBounds() {

        // Only a normal-state window is saved, so maximized bounds never overwrite the restored
        // normal bounds.
        int state = mainWindow.getExtendedState();
        if (state == java.awt.Frame.NORMAL) {
            SessionManagerInt sessionManager = fspmc.getSessionManagerPrv();
            sessionManager.setIntProperty("fsa.ui.mainWindow.x",
                    mainWindow.getX());
            sessionManager.setIntProperty("fsa.ui.mainWindow.y",
                    mainWindow.getY());
            sessionManager.setIntProperty("fsa.ui.mainWindow.width",
                    mainWindow.getWidth());
            sessionManager.setIntProperty("fsa.ui.mainWindow.height",
                    mainWindow.getHeight());
        }
    }


    /**
     * Saves the maximized state of the main window and, unless exiting,
     * stops saving its bounds.
     */
    public void dispose(boolean exiting){

        // Save maximized status
        int  windowState = mainWindow.getExtendedState();

        // The vertical and horizontal bits are tested independently, and both set means fully
        // maximized.
        boolean maximizedVert = (windowState & java.awt.Frame.MAXIMIZED_VERT) != 0;
        boolean maximizedHoriz = (windowState & java.awt.Frame.MAXIMIZED_HORIZ) != 0;

        SessionManagerInt sessionManager = fspmc.getSessionManagerPrv();
        sessionManager.setBooleanProperty("fsa.ui.mainWindow.maximized.vert", maximizedVert);
        sessionManager.setBooleanProperty("fsa.ui.mainWindow.maximized.horiz", maximizedHoriz);

        // When exiting, the listener stays registered. Otherwise it is removed and stops saving
        // this frame's bounds.
        if (!exiting) {
            mainWindow.removeComponentListener(mainWindowBoundsSaver);
        }
    }

    public abstract FspmcView getCurrentView();

    public abstract void setCurrentView(final FspmcView view);

    public abstract String getCurrentViewId();

    public abstract String getCurrentViewItem();


    public abstract FspmcView getViewById(final String viewId);

    public abstract boolean locateOid(final String nodeName, final int verifyRule);

    public abstract void navigateTo(final String viewId, final String viewItem);

    public abstract void setEditorHelpText(final String text, final boolean htmlLabel);

}
