/*
 * Presents a login window in which the user picks a server location and then opens an admin
 * session with a passphrase and key files, or a read-only session without one. The same window can
 * add, copy, edit and remove locations. Locations are kept as numbered slots "fsa.comm.fsms1",
 * "fsa.comm.fsms2" and so on in the session manager's properties, and the list model mirrors them.
 * Every reordering first removes the affected slots and then saves the entries again under new
 * numbers. askSessionParams calls show(), which blocks the calling thread on this object's monitor
 * until dispose() notifies it. The enter methods set sessionParams just before calling dispose(),
 * so askSessionParams can read it once show() returns.
 */
package com.telteno.fspmc.ui.common.login;

import NortaZo.TelteNo.Administrator.InvalidPassphraseException;

import com.telteno.common.awt.Closable;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FComboBoxModel;
import com.telteno.common.awt.FFrame;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FList;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPasswordField;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FRootPane;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.PlainDialog;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.io.IOUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.KeyPairMatchingException;
import com.telteno.fsa.PrivateKeyFormatException;
import com.telteno.fsa.PublicKeyFormatException;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.SessionMode;
import com.telteno.fsa.SessionParams;
import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fsa.ui.GUIManagerInt;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.FspmcExitCode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Program's login dialog
 *
 */
public final class LoginDialog extends FFrame implements Closable {

	/** Panel at the bottom of the dialog holding the command buttons */
	private FPanel dialogButtonPanel;

	/**
	 * Created in frameInit and moved into each panel built by insertContent; it is hidden whenever
	 * the heading is null.
	 */
	private FLabel headingLabel;

    /**
     * Source of the session manager and GUI manager, and of the application object used for the
     * default session mode and for exiting.
     */
    private final FspmcApi fspmc;

	/** SessionManagerPrv */
	private final SessionManagerPrv sessionManager;

	/** GUIManager */
	private final GUIManagerInt guiManager;

    // GUI
	private final FButton enterAdminButton = new FButton(ResourceUtils
			.getResourceString("enterAsAdmin"));

	/**
	 * Its enabled state is driven by updateButtons; initFocus focuses it when the remembered
	 * default mode is not ADMIN.
	 */
	private final FButton enterReadOnlyButton = new FButton(ResourceUtils
			.getResourceString("enterInReadOnly"));

	/**
	 * Exits the whole application through quit() rather than just hiding the window.
	 */
	private final FButton quitButton = new FButton(ResourceUtils.getResourceString("quit"));

	/**
	 * Calls toggleMode to switch between the combo-box layout and the full list with its alias
	 * buttons; the icon shows which way the next click goes.
	 */
	private final FButton moreLessButton = new FButton(ResourceUtils.getResourceString("moreLessButton"));

	/**
	 * This button and the edit, copy and remove buttons below are visible only in the full-list
	 * layout (see toggleMode).
	 */
	private final FButton addAliasButton = new FButton(ResourceUtils.getResourceString("addAliasButton"));

	private final FButton editAliasButton = new FButton(ResourceUtils.getResourceString("editAliasButton"));

	private final FButton removeAliasButton = new FButton(ResourceUtils.getResourceString("removeAliasButton"));

	private final FButton copyAliasButton = new FButton(ResourceUtils.getResourceString("copyAliasButton"));

    /**
     * Set by toggleMode while the combo-box layout is shown; lessImageIcon is set while the full
     * list is shown.
     */
    private final ImageIcon moreImageIcon = ResourceUtils.getResourceIcon("more.gif");

    private final ImageIcon lessImageIcon =  ResourceUtils.getResourceIcon("less.gif");

    /**
     * Created in createLoginPanel and resized by toggleMode, so createLoginPanel must create it
     * before it calls toggleMode.
     */
    private FScrollPane listScrollPane = null;

    /**
     * Preferred height of moreLessButton; the list is sized to five button rows plus 23 pixels,
     * e.g. 25 gives 25*5+20+3 = 148 pixels.
     */
    private int buttonHeight = 0;

    /**
     * Fixed pixel width shared by the combo box and the list scroll pane, so switching layouts
     * keeps the dialog width stable.
     */
    private final int comboBoxSize = 200;

    /**
     * After each toggleMode call this is true while the full list is visible and false while only
     * the combo box shows; synchronizeListAndComboBox uses it to pick the visible control as the
     * source.
     */
    private boolean concise;

    /**
     * Shares its resource text with comboBoxLabel; the two occupy the same grid cell and
     * toggleMode shows only one of them.
     */
    private final FLabel listLabel = new FLabel(ResourceUtils.getResourceString("commDirLabel"));

    private final FLabel comboBoxLabel = new FLabel(ResourceUtils.getResourceString("commDirLabel"));

	/** FLabel for login */
	private final FLabel passwordLabel = new FLabel(ResourceUtils
			.getResourceString("passphrase"));

	/** List showing the connect locations/aliases */
	private final FList locationsList;

    /**
     * Shares locationsListModel with locationsList, so both show the same entries, but each keeps
     * its own selection, which has to be synchronized.
     */
    private final FComboBox locationsComboBox;

	/**
	 * Wraps locationsVector, which is also handed to ConnectionPropertiesDialog, so both work on
	 * the same list object.
	 */
	private final  FComboBoxModel locationsListModel;

	/** List to hold list of connect locations/aliases */
	private final List locationsVector = new ArrayList();

    /** FPasswordField for passphrase */
	private final FPasswordField passwordField = new FPasswordField();

    /**
     * Captured in updateServerLocationList and restored by updateButtons after an empty list had
     * been greyed out.
     */
    private Color locationsListBackgroundColor;

	/** ConnectionPropertiesDialog */
	private ConnectionPropertiesDialog connectionPropsDialog;

    /** int value to hold a selected index in a list or a combo box */
    private int currentInComboBox;

    /**
     * True while the controls are disabled because the list is empty; updateButtons reverses the
     * disabling only when this flag marks a state change.
     */
    private boolean enableAll;

    /**
     * Registered with the keyboard focus manager only for the duration of show().
     */
    private KeyEventDispatcher escHandler;

	/**
	 * Set by the enter methods just before dispose(); askSessionParams reads it and then resets it
	 * to null.
	 */
	private SessionParams sessionParams = null;

	/**
	 * Constructor
	 */
	public LoginDialog(final FspmcApi fspmc) {
		// The title is also used as the page heading through getTitle() in createLoginPanel.
		super(ResourceUtils.getResourceString("loginToFSA"));

        this.fspmc = fspmc;
        // Both managers are taken before any GUI building, because createLoginPanel and the
        // listeners use them.
        sessionManager = fspmc.getSessionManagerPrv();
        guiManager = fspmc.getGUIManagerPrv();

        setIconImages(Style.COMPANY_ICONS);

		// The model wraps locationsVector, and both the list and the combo box below are built on
		// this one model.
		locationsListModel = new FComboBoxModel(locationsVector);

		locationsList = new FList(locationsListModel);

        locationsComboBox = new FComboBox(locationsListModel);

		// Single selection keeps one index that can be copied to the combo box in
		// synchronizeListAndComboBox.
		locationsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Opens the properties of the clicked entry on a left double-click, but only when the list
		// has entries.
		locationsList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent event) {
				// is it a left button double-click?
				if (SwingUtilities.isLeftMouseButton(event)
						&& event.getClickCount() >= 2
						&& locationsListModel.getSize() > 0) {
					// The bounds of all cells from 0 to size-1 mark the occupied area; e.g. 3
					// cells 15 pixels high give 45, so a click at y 50 lands in the empty area
					// below the entries and is ignored.
					final Rectangle rect = locationsList.getCellBounds(0,
							(locationsListModel.getSize() - 1));
					if (rect != null && rect.height > event.getY()) {
                        editConnectionProperties();
					}
				}
			}
		});

		// Read before createLoginPanel, because its final toggleMode call reads this flag to
		// choose the layout.
		concise = sessionManager
				.getBooleanProperty("fsa.loginDialog.concise");

		setResizable(false);

		// Builds the components before addListeners, which wires listeners to them and replaces
		// the password document.
		createLoginPanel();

		addListeners();
	}

	/**
	 * Runs from the frame's superclass constructor, before this class's field initializers, so it
	 * may set only fields without initializers; that is why dialogButtonPanel and headingLabel are
	 * assigned here and are not final.
	 */
	@Override
    protected void frameInit()
    {
        super.frameInit();

        dialogButtonPanel = new FPanel(new FGridBagLayout());
        dialogButtonPanel.setOpaque(false);

        headingLabel = UiUtils.createHeading2Label(null);

        setLayout(new FGridBagLayout());

        // The button bar takes grid row 1 and does not grow vertically; insertContentImpl puts the
        // content in row 0 above it.
        add(dialogButtonPanel,
            FGridBagLayout.getSharedConstraints(0, 1, 1, 1,
                                                1.0, 0.0,
                                                FGridBagConstraints.Anchor.GB_CENTER,
                                                FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                8, 15, 8, 15));
    }

    /**
     * Also called during frame initialization, so the inner class must not rely on this class's
     * fields.
     */
    @Override
    protected JRootPane createRootPane()
    {
        // Replaces the default content pane with the plain dialog content pane, so this frame uses
        // that look.
        return new FRootPane()
        {
            @Override
            protected Container createContentPane()
            {
                FPanel contentPane = new PlainDialog.ContentPane();
                contentPane.setName(getName() + ".contentPane"); //NOI18N
                return contentPane;
            }
        };
    }

    /**
     * Login dialog button bar, the panel at the bottom of the dialog, where
     * command buttons are placed.
     */
    public FPanel getDialogButtonPanel()
    {
        return dialogButtonPanel;
    }

    /**
     * Inserts the given content component to this login dialog as content spanning
     * the main part of the dialog, and sets its heading.
     * <p/>
     * Constant insets are assumed for the content.
     * @param heading Heading of the page. Heading can be {@code null}, in which case it will not be rendered.
     * @param content Content JComponent for the page
     */
    public void insertContent(String heading, final JComponent content)
    {
        // Default padding of 13 pixels on the top and sides and 21 at the bottom inside the
        // rounded border.
        insertContent(heading, content, new Insets(13, 13, 21, 13));
    }

    /**
     * Inserts the given content component to this login dialog as content spanning
     * the main part of the dialog, and sets its heading.
     * @param heading Heading of the page. Heading can be {@code null}, in which case it will not be rendered.
     * @param content Content JComponent for the page
     */
    public void insertContent(String heading, final JComponent content, final Insets insets)
    {
        // Places the heading 18 pixels above the content.
        FPanel contentAndHeading = new FPanel(new BorderLayout(0, 18));
        contentAndHeading.setOpaque(false);
        contentAndHeading.setBorder(new FTitledBorder(null, insets, FTitledBorder.Renderers.ROUND_CORNERED_RENDERER));

        // headingLabel can have only one parent in Swing, so adding it here detaches it from any
        // earlier content panel.
        contentAndHeading.add(headingLabel, BorderLayout.NORTH);
        contentAndHeading.add(content, BorderLayout.CENTER);

        insertContentImpl(contentAndHeading);

        setHeading(heading);
    }

    public void setHeading(String heading)
    {
        headingLabel.setText(heading);
        headingLabel.setVisible(heading != null);
    }

    private void insertContentImpl(JComponent content)
    {
        // Row 0 takes all extra space in both directions, while the button bar in row 1 only grows
        // horizontally.
        add(content,
            FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
                                                1.0, 1.0,
                                                FGridBagConstraints.Anchor.GB_CENTER,
                                                FGridBagConstraints.Fill.GB_BOTH,
                                                15, 15, 0, 15));
    }

	/**
	 * Adds listeners
	 */
	private void addListeners() {

		// Kept in a variable so the same listener can serve the passphrase field below, where
		// pressing Enter triggers an admin login.
		final ActionListener enterAdminButtonlistener = new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				enterInAdminMode();
			}
		};

		enterAdminButton.addActionListener(enterAdminButtonlistener);

		enterReadOnlyButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				enterInReadOnlyMode();
			}
		});

		addAliasButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				addConnection();
			}
		});

        moreLessButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				toggleMode();
			}
		});

		editAliasButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
				editConnectionProperties();
			}
		});

		removeAliasButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				removeConnection();
			}
		});

		copyAliasButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				copyConnection();
			}
		});

		quitButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				quit();
			}
		});

		passwordField.addActionListener(enterAdminButtonlistener);

		// Must come before the document listener is added further down, because that listener is
		// attached to whatever getDocument() returns then.
		passwordField.setDocument(new FPlainDocument(8196, false));

        setDefaultButton(enterAdminButton);

		// Escape closes the window only when this window is active and no menu is open; returning
		// true consumes the key event so other handlers do not see it.
		escHandler = new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getID() == KeyEvent.KEY_PRESSED &&
                    event.getKeyCode() == KeyEvent.VK_ESCAPE &&
                    LoginDialog.this.isActive() &&
                    noMenuIsShown())
                {
                    LoginDialog.this.requestClosing();
                    return true;
                }
                return false;
            }

            /**
             * Checks whether any menu is currently shown.
             * We don't want to close the login dialog in this case.
             */
            private boolean noMenuIsShown() {
                MenuElement[] selectedPath =
                    MenuSelectionManager.defaultManager().getSelectedPath();
                // An empty or null selection path from the menu selection manager means no menu is
                // showing.
                return selectedPath == null || selectedPath.length == 0;
            }
        };

		// Every edit of the passphrase re-evaluates the buttons, so the admin button is enabled
		// only while the passphrase is non-empty.
		final DocumentListener buttonUpdater = new DocumentListener() {
			public void changedUpdate(final DocumentEvent e) {
				updateButtons();
			}
			public void insertUpdate(final DocumentEvent e) {
				updateButtons();
			}
			public void removeUpdate(final DocumentEvent e) {
				updateButtons();
			}
		};
		passwordField.getDocument().addDocumentListener(buttonUpdater);

		// Focus is set on each display, because initFocus depends on the default mode remembered
		// from the last login.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(final ComponentEvent e) {
				initFocus();
			}
		});
	}

    /**
     * Ensures that list and combo box selections are synchronized.
     * In concise mode the list selection is copied to the combo box,
     * otherwise the combo box selection is copied to the list.
     */
    private void synchronizeListAndComboBox()
    {
        // Copies the selection from the visible control to the hidden one; a negative index means
        // nothing is selected and leaves the target untouched.
        if (concise) {
            currentInComboBox = locationsList.getSelectedIndex();
            if (currentInComboBox >= 0) {
                locationsComboBox.setSelectedIndex(currentInComboBox);
            }
        } else {
            currentInComboBox = locationsComboBox.getSelectedIndex();
            if (currentInComboBox >= 0) {
                locationsList.setSelectedIndex(currentInComboBox);
            }
        }
    }

	/**
	 * Returns the server location selected in the list or combo box
	 *
	 * @return ServerLocation
	 */
	private ServerLocation getCurrentServerLocation()
    {
        // Synchronizes first so currentInComboBox reflects the visible control, then registers the
        // location with the session manager as a side effect of the lookup.
        synchronizeListAndComboBox();
		final ServerLocation location = (ServerLocation)locationsListModel
				.getElementAt(currentInComboBox);
		sessionManager.setServerLocation(location);
		return location;
	}

    /**
     * Tells the session manager what server location is currently selected in the list or combo box.
     */
    private void setServerLocation() {
        // Unlike getCurrentServerLocation, this does nothing when nothing is selected, so an empty
        // list never touches the session manager.
        synchronizeListAndComboBox();
        if (currentInComboBox >= 0) {
            final ServerLocation location = (ServerLocation)locationsListModel
                    .getElementAt(currentInComboBox);
            sessionManager.setServerLocation(location);
        }
    }

	/**
	 * Enabled modal mode. Use askSessionParams instead
	 */
	@Override
	public void show() {
		// Centers the window; e.g. a 1920x1080 screen and a 400x300 window give the location (760,
		// 390).
		final java.awt.Dimension dim = getToolkit().getScreenSize();
		final java.awt.Dimension siz = getSize();
		setLocation((dim.width - siz.width) / 2, (dim.height - siz.height) / 2);

		// The list is reloaded from properties on every show, so edits saved elsewhere appear and
		// the first (most recently used) entry is selected.
		updateServerLocationList();
		updateButtons();

        // The Escape handler lives only while the dialog waits; the finally block removes it even
        // if showing or waiting throws.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(escHandler);

        try {
            // After the window becomes visible, the calling thread blocks in wait() until
            // dispose() calls notify on this same object.
            super.show();

            try {
                synchronized (this) {
                    this.wait();
                }
            } catch (InterruptedException e) {
                // An interrupt during the wait is turned into an unchecked exception, so
                // askSessionParams never continues with unset parameters.
                throw new RuntimeException(e);
            }
        } finally {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(escHandler);
        }
	}

	/**
	 * Shows the dialog as a modal and returns the session parameters that the
	 * user has specified.
	 *
	 * @return session parameters
	 */
	public SessionParams askSessionParams() {

		// Cleared first so a value left from an earlier login cannot be returned.
		sessionParams = null;

		show();

		// Remembers the chosen mode, which initFocus uses next time to focus the passphrase field
		// or the read-only button.
		fspmc.getFspmcApplication().setDefaultSessionMode(sessionParams.getMode());

		// The field is copied and cleared so this object does not keep the session parameters
		// after handing them over.
		final SessionParams sParams = sessionParams;
		sessionParams = null;

		return sParams;
	}

	/**
	 * Fills the list with server locations
	 */
	private void updateServerLocationList() {
		// Reads slots 1 to maxFsmsCount and stops at the first missing one, so slots must be
		// contiguous; e.g. with slots 1, 2 and 4 set, only two entries load.
		final int maxFsmsCount = sessionManager
				.getIntProperty("fsa.comm.maxFsmsCount");

		locationsListModel.removeAllElements();

		for (int i = 1; i <= maxFsmsCount; i++) {
			if (sessionManager.getProperty("fsa.comm.fsms" + i) != null) {
				final ServerLocation fsms = new ServerLocation(sessionManager, i);
				locationsListModel.addElement(fsms);
			} else {
				break;
			}
		}
        
		// Index 0 is the most recently used location, because saveServerLocation moves each chosen
		// location to slot 1.
		int index = 0;
       
        currentInComboBox = index;
        if (locationsListModel.getSize() > 0) {
            sessionManager.setServerLocation((ServerLocation)locationsListModel.getElementAt(index));
            locationsList.setSelectedIndex(index);
            locationsComboBox.setSelectedIndex(index);
        }

		// Reset so the next updateButtons greys out the controls if the list turned out empty.
		enableAll = false;
		// Saved before updateButtons may replace the list background with the parent's color.
		locationsListBackgroundColor = locationsList.getBackground();
	}

	/**
	 * Hides the dialog and wakes up the thread waiting in show.
	 * Use realDispose to actually dispose the frame.
	 */
	public void dispose()
    {
		// Hides the window instead of releasing it, so the same instance can be shown again; the
		// passphrase text is cleared and the current selection is passed to the session manager
		// first.
		passwordField.setText(null);

        setServerLocation();
        
		setVisible(false);
        
		// notify must be called while holding the monitor that show() waits on, otherwise Java
		// throws IllegalMonitorStateException.
		synchronized (this) {
			this.notify();
		}
	}

    public void realDispose()
    {
        // Calls the frame's own dispose, which releases the window, because this class's dispose()
        // only hides it.
        super.dispose();
    }

    private void initFocus()
    {
        // The default mode is the one askSessionParams stored after the last login.
        SessionMode defaultSessionMode = fspmc.getFspmcApplication().getDefaultSessionMode();
        if (defaultSessionMode == SessionMode.ADMIN) {
            passwordField.requestFocus();
        } else {
            enterReadOnlyButton.requestFocus();
        }
    }

	/**
	 * Used to create normal (ADMIN) session
	 */
	private void enterInAdminMode() {

		// Non-HTTP locations are rejected before any key or passphrase check.
		if (!isConnectingToHttpCommdir()) {
			return;
        }

        // Registers the selected location with the session manager before its session properties
        // are read below.
        setServerLocation();
        
		// A location flagged for read-only connections cannot open an admin session, so the user
		// is warned and no keys are checked.
		if(sessionManager.getBooleanProperty("fsa.session.readOnlyConnection")) {
			guiManager.showWarningMessage(ResourceUtils.getResourceString("specifyKeyPairWarning"));
			return;
		}
        
		// With an empty passphrase nothing happens; the array is zeroed at the end on every path,
		// including the error paths.
		char[] passphrase = passwordField.getPassword();
		if (passphrase.length > 0) {
            // Note the argument order: checkKeys takes the private key first, while
            // checkKeysAndPassphrase below takes the public key first.
            boolean validKey = checkKeys(sessionManager.getProperty("fsa.session.prvkeyf"),
                                         sessionManager.getProperty("fsa.session.pubkeyf"));
			if (validKey) {
				try {
                    // Each failure surfaces as one of the exceptions caught below, each of which
                    // shows its own message and leaves the dialog open.
                    sessionManager.checkKeysAndPassphrase(
						sessionManager.getProperty("fsa.session.pubkeyf"),
						sessionManager.getProperty("fsa.session.prvkeyf"),
						passphrase);
                   
					// The first flag is false here and true in the read-only path; only when the
					// check passes is the location saved and the dialog closed.
					if (sessionManager.checkServerLocation(getCurrentServerLocation(), false, true)) {
						// Moves the chosen location to slot 1 and writes the properties before the
						// session parameters are built.
						ServerLocation serverLocation = saveServerLocation();

						sessionParams = SessionParams.createSessionParams(
								serverLocation, SessionMode.ADMIN, passphrase);
						// The passphrase is zeroed before dispose() wakes the waiting thread, once
						// it has been passed to createSessionParams.
						Arrays.fill(passphrase, '\0');
						dispose();
					}
				} catch (IOException ex) {
					guiManager.showErrorMessage(ResourceUtils
							.getResourceString("cannotLoadKeys", new Object[] {
									ex,
							}));
                } catch (PublicKeyFormatException ex) {
                    guiManager.showErrorMessage(ex.getLocalizedMessage());
                } catch (PrivateKeyFormatException ex) {
                    guiManager.showErrorMessage(ex.getLocalizedMessage());
                } catch (InvalidPassphraseException e) {
					guiManager.showErrorMessage(ResourceUtils
							.getResourceString("invalidPassphrase"));
					// A wrong passphrase clears the field and returns focus there so the user can
					// retype it at once.
					passwordField.setText("");
					passwordField.requestFocus();
                } catch (KeyPairMatchingException ex) {
                    guiManager.showErrorMessage(ResourceUtils
                            .getResourceString("keysDontMatch"));
                    // A key pair mismatch also clears the field but leaves focus where it is.
                    passwordField.setText("");
                }
            }
        }
		Arrays.fill(passphrase, '\0');
	}

	/**
	 * Used to create a new read-only session
	 */
	private void enterInReadOnlyMode() {
        // The read-only path needs no passphrase, so it checks only the protocol and the server
        // location and passes null as the passphrase.
        if (!isConnectingToHttpCommdir()) {
			return;
        }
        
        if (sessionManager.checkServerLocation(getCurrentServerLocation(), true, true)) {
            ServerLocation serverLocation = saveServerLocation();
            sessionParams = SessionParams.createSessionParams(
                    serverLocation, SessionMode.READ_ONLY, null);
			dispose();
		}
	}

    /**
     * Looking up the current location also registers it with the session manager, even when the
     * check fails.
     */
    private boolean isConnectingToHttpCommdir() {
        if (getCurrentServerLocation().getServerLocationType() != ServerLocation.HTTP_PROTOCOL) {
            guiManager.showWarningMessage(ResourceUtils.getResourceString("commdirIsNotSupported"));
            return false;
        }
        return true;
    }

    /**
	 * Inits the connection properties dialog and points it
	 * to the given server location.
	 */
	private void createAliasesDialog(ServerLocation serverLocation) {

		// Created once and reused; it receives the same locationsVector that backs the list model.
		if (connectionPropsDialog == null) {
			connectionPropsDialog = new ConnectionPropertiesDialog(fspmc, serverLocation, locationsVector);
        }

        // The session manager and the properties dialog are both pointed at the location before
        // the dialog is shown.
        sessionManager.setServerLocation(serverLocation);
        connectionPropsDialog.setServerLocation(serverLocation);
	}

	/**
	 * Edit connection properties of selected location.
	 */
	private void editConnectionProperties() {
        // Uses the list's selection, but getCurrentServerLocation synchronizes from the visible
        // control and may replace that index.
        if (locationsListModel.getSize() > 0) {
            currentInComboBox = locationsList.getSelectedIndex();
			final ServerLocation serverLocation = getCurrentServerLocation();

            createAliasesDialog(serverLocation);
            // Non-HTTP locations get a warning but can still be edited.
            if (serverLocation.getServerLocationType() != ServerLocation.HTTP_PROTOCOL) {
                guiManager.showWarningMessage(ResourceUtils.getResourceString("editingUnsupportedCommdirConnection"));
            }
        	passwordField.requestFocus();
			connectionPropsDialog.show();
        }
	}

	/**
	 * Starts adding new connection.
	 * Inserts a new connection at the top of the list and opens
	 * ConnectionPropertiesDialog for it. If the connection is left
	 * without a name, it is removed again.
	 */
	private void addConnection() {

		// Adding is allowed only below the slot limit; updateButtons disables the add button at
		// that limit as well.
		final int maxFsmsCount = sessionManager.getIntProperty("fsa.comm.maxFsmsCount");

		if(locationsListModel.getSize() < maxFsmsCount) {
			final int insert = 0;
			final int size = locationsListModel.getSize();
			ServerLocation loc;

			// Removes every slot first, keeping temporary copies, so the numbers can be reassigned
			// without clashes.
			for (int i = 0; i < size; i++) {
				loc = (ServerLocation)locationsListModel.getElementAt(i);
				sessionManager.setServerLocation(loc);
				loc.saveTempProperties();
				loc.remove();
			}

			// The new empty HTTP entry goes to model index 0 with slot number 1.
			final ServerLocation newLocation = new ServerLocation(sessionManager, "", ServerLocation.HTTP_PROTOCOL, insert+1);
			locationsListModel.insertElementAt(newLocation, insert);

			// Each old entry moves down one slot; e.g. with three entries in slots 1 to 3, they
			// are saved again as slots 2 to 4.
			for (int i = 1; i<size+1; i++) {
				loc = (ServerLocation)locationsListModel.getElementAt(i);
				loc.setCurrentFsms(i+1);
				sessionManager.setServerLocation(loc);
				loc.saveProperties();
			}
			createAliasesDialog(newLocation);
			passwordField.requestFocus();
			connectionPropsDialog.show();

			// The properties dialog has returned here; if the new entry still has a blank name, it
			// is removed again and the slots are restored.
			if (newLocation.toString() != null && newLocation.toString().trim().length() != 0) {
				locationsList.setSelectedIndex(insert);
				updateButtons();
			} else {
				// Passing the new size and index 0 removes all slots and saves entries 1 and up as
				// slots 1 and up, undoing the shift above.
				deleteLocation(locationsListModel.getSize(), 0);
				updateButtons();
			}
		}
	}

	/**
	 * Copy connection properties to new connection.
	 * The new alias is built from the "copyOf" resource, a copy number
	 * and the alias (or name) of the copied connection.
	 */
	private void copyConnection() {

		final int locationCount = locationsListModel.getSize();
		if(locationCount > 0) {
			// Non-HTTP locations get a warning but are still copied.
			if (getCurrentServerLocation().getServerLocationType() != ServerLocation.HTTP_PROTOCOL) {
				guiManager.showWarningMessage(ResourceUtils.getResourceString("copyingUnsupportedCommdirConnection"));
			}
			final int maxFsmsCount = sessionManager.getIntProperty("fsa.comm.maxFsmsCount");
			if(locationsListModel.getSize() < maxFsmsCount) {

				final String oldAlias = getCurrentServerLocation().getName();
                final String oldLocation = getCurrentServerLocation().getServerLocationName();
				final int oldType = getCurrentServerLocation().getServerLocationType();

				ServerLocation serverLocation;
				ServerLocation loc;

				final String oldName = getCurrentServerLocation().toString();
				final String newAliasSource;
				// The copy is named after the alias, or after the displayed name when the alias is
				// blank.
				if (oldAlias != null && oldAlias.trim().length() != 0) {
					newAliasSource = oldAlias;
				} else {
					newAliasSource = oldName;
				}

				boolean newAliasNotFound;
				int copyNumber = 1;
				String newAlias = ResourceUtils.getResourceString("copyOf",
						new Object[] { Integer.valueOf(copyNumber), newAliasSource })
						.trim();
                
				// Tries copy numbers 1, 2, 3 and so on, comparing the name the copy would display
				// with every entry's displayed name, and stops at the first number that is not
				// taken.
				do {
					newAliasNotFound = false;
					for (int i = 0; i < locationCount; i++) {
						serverLocation = (ServerLocation) locationsListModel.getElementAt(i);
						String name = serverLocation.toString();

						if(name.equals(ServerLocation.toString(oldLocation, newAlias, oldType, sessionManager))) {
							newAliasNotFound = true;
                                copyNumber++;
                                newAlias = ResourceUtils.getResourceString(
                                    "copyOf", new Object[] { Integer.valueOf(copyNumber), newAliasSource }).trim();
							break;
						}
					}
                } while (newAliasNotFound);


				// Same slot reshuffle as in addConnection: all slots are removed, and after the
				// insert each old entry takes its index plus one.
				for (int i = 0; i < locationCount; i++) {
					loc = (ServerLocation)locationsListModel.getElementAt(i);
					sessionManager.setServerLocation(loc);
					loc.saveTempProperties();
					loc.remove();
				}

				// The current location is looked up before the insert, so it is still the
				// originally selected entry; the clone gets slot 1.
				final ServerLocation newLocation = getCurrentServerLocation().clone(1);
				newLocation.setAlias(newAlias);
				locationsListModel.insertElementAt(newLocation, 0);

				for (int i = 1; i<locationCount+1; i++) {
					loc = (ServerLocation)locationsListModel.getElementAt(i);
					sessionManager.setServerLocation(loc);
					loc.setCurrentFsms(i+1);
					loc.saveProperties();
				}

				// Unlike addConnection, the copy is saved to its slot right away.
				sessionManager.setServerLocation(newLocation);
				newLocation.saveProperties();

				createAliasesDialog(newLocation);
                
                passwordField.requestFocus();
				connectionPropsDialog.show();

				// If the properties dialog is not confirmed, the copy is removed and the old
				// numbering is restored; otherwise the copy at the top is selected.
				if(!connectionPropsDialog.isOk()) {
					deleteLocation(locationsListModel.getSize(), 0);
				} else {
                    locationsList.setSelectedIndex(0);
				}
				updateButtons();
			}
		}
	}

	/**
	 * Remove selected location
	 */
	private void removeConnection() {
        if (locationsListModel.getSize() > 0) {
            // The index and size are captured before the confirmation dialog so deleteLocation
            // works on the state the user confirmed.
            int delete = locationsList.getSelectedIndex();
			final int size = locationsListModel.getSize();
            if (guiManager.askConfirmation(ResourceUtils.getResourceString("DoYouWantDelete",
                    new Object[] { locationsList.getSelectedValue() }))
                    == JOptionPane.YES_OPTION) {
				deleteLocation(size, delete);
				updateButtons();
			}
		}
        // Focus returns to the passphrase field whether or not anything was removed.
        passwordField.requestFocus();

	}

    /**
     * Deletes the connection locations from sessionManagers pool and from the list model
     * @param size
     * @param delete
     */
    private void deleteLocation(final int size, final int delete)
    {
        // Removes slots from delete onward, then saves each later entry one slot lower; e.g. size
        // 4 with delete 1 removes slots 2 to 4 and saves indices 2 and 3 as slots 2 and 3.
        ServerLocation loc;

        for (int i = 0; i < size; i++) {
            if( i >= delete) {
                loc = (ServerLocation)locationsListModel.getElementAt(i);
                sessionManager.setServerLocation(loc);
                loc.saveTempProperties();
                loc.remove();
            }
        }

        for(int i = 0; i < size; i++) {
            if (delete != i) {
                loc = (ServerLocation)locationsListModel.getElementAt(i);
                if (i > delete) {
                    loc.setCurrentFsms(i);
                    sessionManager.setServerLocation(loc);
                    loc.saveProperties();
                }
            }
        }

        // Removed from the model only after both loops, because they index the model by the
        // positions it had before removal.
        locationsListModel.removeElementAt(delete);

        // Selects the entry just above the removed one, or the new first entry when the first was
        // removed.
        if(locationsListModel.getSize() > 0) {
            if(delete != 0) {
                locationsList.setSelectedIndex(delete-1);
            } else {
                locationsList.setSelectedIndex(0);
            }
        }

        updateButtons();
        // Passes the new selection to the session manager, or leaves it unchanged if the list is
        // now empty.
        setServerLocation();
    }

    /**
     * Save selected server location in LRU order.
     * @return ServerLocation which LRU order will be increased
     */
    private ServerLocation saveServerLocation() {
        // Reads the list's selection, which is valid because callers run getCurrentServerLocation
        // first and that synchronizes the list from the combo box.
        final int current = locationsList.getSelectedIndex();
        final ServerLocation sl = (ServerLocation)locationsListModel.getElementAt(current);
        sl.setLocation(sl.getServerLocationName());

        ServerLocation loc;
        // Removes slots for the selected entry and all entries above it; entries below keep their
        // slots.
        for (int i=0; i < locationsListModel.getSize(); i++) {
            if(i <= current) {
                loc = (ServerLocation)locationsListModel.getElementAt(i);
                sessionManager.setServerLocation(loc);
                loc.saveTempProperties();
                loc.remove();
            }
        }

        // The chosen entry becomes slot 1, the most recently used.
        loc = (ServerLocation)locationsListModel.getElementAt(current);
        loc.setCurrentFsms(1);
        sessionManager.setServerLocation(loc);
        loc.saveProperties();

        // Entries above it move down one slot; e.g. selecting index 2 of 4 saves index 0 as slot
        // 2, index 1 as slot 3, and index 3 keeps slot 4.
        for (int i=0; i<locationsListModel.getSize(); i++) {
            if( current != i) {
                loc = (ServerLocation)locationsListModel.getElementAt(i);
                if(i < current) {
                    loc.setCurrentFsms(i+1+1);
                    sessionManager.setServerLocation(loc);
                    loc.saveProperties();
                }
            }
        }

        // Writes the reordered slots out; the model order itself is unchanged until
        // updateServerLocationList runs on the next show.
        sessionManager.saveProperties();
        return sl;
    }

    /**
     * {@inheritDoc}
     */
    public boolean canClose()
    {
        // Closing the window always exits the application, so the method never returns false.
        quit();
        return true;
    }

    void quit()
    {
        // Ends the program with the OK exit code.
        fspmc.getFspmcApplication().exit(FspmcExitCode.OK, true);
    }


	/**
	 * Enables/disables add, remove, and connect buttons according to the
	 * current content of the connect location list and password length in the
	 * passphrase.
	 */
	void updateButtons() {

		// Counts the document length, so no copy of the passphrase is made.
		final boolean passwordIsNotEmpty = passwordField.getDocument().getLength() > 0;

		// The admin button follows the passphrase whenever there are entries; the block below
		// re-enables the other controls only on the change from empty to non-empty.
		if(locationsListModel.getSize() != 0) {

			enterAdminButton.setEnabled(passwordIsNotEmpty);

            if (enableAll) {
                // enableAll is true inside this block, so each setter below receives true before
                // the flag is reset.
                locationsList.setBackground(locationsListBackgroundColor);
                enterReadOnlyButton.setEnabled(enableAll);
                locationsList.setEnabled(enableAll);
                locationsComboBox.setEnabled(enableAll);
                passwordField.setEditable(enableAll);
                passwordField.setEnabled(enableAll);
                passwordLabel.setEnabled(enableAll);
                listLabel.setEnabled(enableAll);
                comboBoxLabel.setEnabled(enableAll);
                enableAll = false;
            }

		} else {
            // Runs once when the list becomes empty: greys the list with its parent's background
            // and disables input, then sets the flag so this is not repeated.
            if (!enableAll) {
                locationsList.setBackground(locationsList.getParent().getBackground());
                enterReadOnlyButton.setEnabled(false);
                enterAdminButton.setEnabled(false);
                passwordField.setEditable(enableAll);
                passwordField.setEnabled(enableAll);
                passwordLabel.setEnabled(enableAll);
                locationsList.setEnabled(enableAll);
                locationsComboBox.setEnabled(enableAll);
                listLabel.setEnabled(enableAll);
                comboBoxLabel.setEnabled(enableAll);
                enableAll = true;
            }

		}

		final int maxFsmsCount = sessionManager
				.getIntProperty("fsa.comm.maxFsmsCount");
		// Add needs a free slot; copy also needs an entry to copy; e.g. with a maximum of 10 and
		// 10 entries, both are disabled.
		if (locationsListModel.getSize() < maxFsmsCount) {
			addAliasButton.setEnabled(true);
		} else {
			addAliasButton.setEnabled(false);
		}

		if(locationsListModel.getSize() < maxFsmsCount && locationsListModel.getSize() > 0) {
			copyAliasButton.setEnabled(true);
		} else {
			copyAliasButton.setEnabled(false);
		}

        // Edit and remove need at least one entry.
        boolean enable = locationsListModel.getSize() != 0;
        editAliasButton.setEnabled(enable);
		removeAliasButton.setEnabled(enable);

	}

    /**
     * Switches between concise and verbose mode, showing or hiding the
     * location list and the add, copy, edit and remove buttons.
     */
    private void toggleMode()
    {
        // Synchronizes while the flag still names the visible control, before the visibility
        // changes.
        synchronizeListAndComboBox();

        // When the flag is true the list is currently visible, so everything tied to the list is
        // hidden and the combo box is shown; false does the reverse.
        removeAliasButton.setVisible(!concise);
        copyAliasButton.setVisible(!concise);
        editAliasButton.setVisible(!concise);
        addAliasButton.setVisible(!concise);

        listScrollPane.setVisible(!concise);
        comboBoxLabel.setVisible(concise);
        listLabel.setVisible(!concise);
        locationsComboBox.setVisible(concise);

        if (concise) {
            moreLessButton.setIcon(moreImageIcon);
        } else {
            moreLessButton.setIcon(lessImageIcon);
            // Sizes the list again by the same formula as createLoginPanel whenever it becomes
            // visible.
            Dimension d = new Dimension(comboBoxSize, buttonHeight*5+20+3);
            listScrollPane.setPreferredSize(d);
            listScrollPane.setMaximumSize(d);
            listScrollPane.setMinimumSize(d);
        }
        // Stores the value before the flip, which is true exactly when the combo-box layout is now
        // shown, so the constructor's single toggleMode call restores this layout.
        sessionManager.setBooleanProperty(
                "fsa.loginDialog.concise",
                concise);

        concise = !concise;
        // The frame is not resizable, so pack() is what adjusts its size to the new layout.
        pack();
        passwordField.requestFocus();
    }

    /**
	 * Creates Login Panel
	 */
	private void createLoginPanel() {

        moreLessButton.setFixedSize(false);
        addAliasButton.setFixedSize(false);
        editAliasButton.setFixedSize(false);
        removeAliasButton.setFixedSize(false);
        copyAliasButton.setFixedSize(false);

		FPanel panel = new FPanel(new FGridBagLayout());

        listScrollPane = new FScrollPane(locationsList,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        listLabel.setLabelFor(locationsList);
        comboBoxLabel.setLabelFor(locationsComboBox);
        
        listLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("commDirLabelMnemonic"));
        comboBoxLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("commDirLabelMnemonic"));

        // Cell height follows the passphrase field's font; 15 pixels is the fallback when no font
        // or metrics are available.
        Font font = passwordField.getFont();
        final FontMetrics fm;
        if (font != null && (fm = this.getFontMetrics(font)) != null) {
            locationsList.setFixedCellHeight(fm.getHeight());
		} else {
            locationsList.setFixedCellHeight(15);
		}

		passwordField.setToolTipText(ResourceUtils.getResourceString("passphraseTip"));

		passwordLabel.setLabelFor(passwordField);
		passwordLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("passphraseMnemonic"));

        // Both labels share cell (0,0); toggleMode makes only one of them visible.
        panel.add(listLabel,  FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
                                                                    0.0, 0.0,
                                                                    FGridBagConstraints.Anchor.GB_WEST,
                                                                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                    0, 0, 0, 0));
        panel.add(comboBoxLabel,  FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
                                                                    0.0, 0.0,
                                                                    FGridBagConstraints.Anchor.GB_WEST,
                                                                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                    0, 0, 0, 0));

        // The list spans rows 0 to 4 beside the column of buttons and shares cell (1,0) with the
        // combo box, which is shown instead of it.
        panel.add(listScrollPane, FGridBagLayout.getSharedConstraints(1, 0, 1, 5,
                                                                    0.0, 0.0,
                                                                    FGridBagConstraints.Anchor.GB_NORTH,
                                                                    FGridBagConstraints.Fill.GB_BOTH,
                                                                    0, 8, 0, 0));
        panel.add(locationsComboBox, FGridBagLayout.getSharedConstraints(1, 0, 1, 1,
                                                                    0.0, 0.0,
                                                                    FGridBagConstraints.Anchor.GB_CENTER,
                                                                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                    0, 8, 0, 0));

        // Column 2 stacks the more/less button and the four alias buttons in rows 0 to 4; the
        // passphrase row is row 5.
        panel.add(moreLessButton, FGridBagLayout.getSharedConstraints(2, 0, 1, 1,
                                                                    0.0, 0.0,
                                                                    FGridBagConstraints.Anchor.GB_EAST,
                                                                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                    0, 8, 0, 0));

		panel.add(addAliasButton, FGridBagLayout.getSharedConstraints(2, 1, 1, 1,
                                                                    0.0, 0.0,
                                                                    FGridBagConstraints.Anchor.GB_CENTER,
                                                                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                    8, 8, 0, 0));

		panel.add(editAliasButton, FGridBagLayout.getSharedConstraints(2, 2, 1, 1,
                                                                    0.0, 0.0,
                                                                    FGridBagConstraints.Anchor.GB_CENTER,
                                                                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                    8, 8, 0, 0));

		panel.add(copyAliasButton, FGridBagLayout.getSharedConstraints(2, 3, 1, 1,
                                                                    0.0, 0.0,
                                                                    FGridBagConstraints.Anchor.GB_CENTER,
                                                                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                    8, 8, 0, 0));

		panel.add(removeAliasButton, FGridBagLayout.getSharedConstraints(2, 4, 1, 1,
                                                                    0.0, 0.0,
                                                                    FGridBagConstraints.Anchor.GB_NORTH,
                                                                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                    8, 8, 0, 0));

		panel.add(passwordLabel, FGridBagLayout.getSharedConstraints(0, 5, 1, 1,
                                                                    0.0, 0.0,
                                                                    FGridBagConstraints.Anchor.GB_WEST,
                                                                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                    8, 0, 0, 0));

		// Only the passphrase field gets horizontal weight, so it takes the spare width.
		panel.add(passwordField, FGridBagLayout.getSharedConstraints(1, 5, 1, 1,
                                                                    1.0, 0.0,
                                                                    FGridBagConstraints.Anchor.GB_CENTER,
                                                                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                    8, 8, 0, 0));

        // The bottom bar holds admin, read-only and quit, and each shares the extra width equally.
        getDialogButtonPanel().add(enterAdminButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
                                                                    1.0, 0.0,
                                                                    FGridBagConstraints.Anchor.GB_WEST,
                                                                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                    0, 0, 0, 0));

        getDialogButtonPanel().add(enterReadOnlyButton, FGridBagLayout.getSharedConstraints(1, 0, 1, 1,
                                                                    1.0, 0.0,
                                                                    FGridBagConstraints.Anchor.GB_CENTER,
                                                                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                    0, 8, 0, 0));

        getDialogButtonPanel().add(quitButton, FGridBagLayout.getSharedConstraints(2, 0, 1, 1,
                                                                    1.0, 0.0,
                                                                    FGridBagConstraints.Anchor.GB_EAST,
                                                                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                    0, 8, 0, 0));

		enterAdminButton.setMnemonic(ResourceUtils.getMnemonicFromResources("enterAsAdminMnemonic"));
		enterReadOnlyButton.setMnemonic(ResourceUtils.getMnemonicFromResources("enterInReadOnlyMnemonic"));
		addAliasButton.setMnemonic(ResourceUtils.getMnemonicFromResources("addAliasButtonMnemonic"));
		editAliasButton.setMnemonic(ResourceUtils.getMnemonicFromResources("editAliasButtonMnemonic"));
		copyAliasButton.setMnemonic(ResourceUtils.getMnemonicFromResources("copyAliasButtonMnemonic"));
		removeAliasButton.setMnemonic(ResourceUtils.getMnemonicFromResources("removeAliasButtonMnemonic"));
		moreLessButton.setMnemonic(ResourceUtils.getMnemonicFromResources("moreLessButtonMnemonic"));
        moreLessButton.setHorizontalTextPosition(SwingConstants.LEFT);

        // Measured after the button is fully set up, and before the sizes below and toggleMode use
        // it.
        buttonHeight = moreLessButton.getPreferredSize().height;

        // Let's force the combo box to be exactly the size we want
        Dimension d = new Dimension(comboBoxSize, locationsComboBox.getPreferredSize().height);
        locationsComboBox.setPreferredSize(d);
        locationsComboBox.setMaximumSize(d);
        locationsComboBox.setMinimumSize(d);

        // let's force the scroll pane to be exactly the size we want
        d = new Dimension(comboBoxSize, buttonHeight*5+20+3);
        listScrollPane.setPreferredSize(d);
        listScrollPane.setMaximumSize(d);
        listScrollPane.setMinimumSize(d);

        // The frame title doubles as the heading of the content panel.
        insertContent(getTitle(), panel);
        // Applies the saved layout and packs; it needs listScrollPane and buttonHeight, which are
        // set above.
        toggleMode();
	}

    /**
     * Check the key files
     *
     * @param prvKey private key
     * @param pubKey public key
     * @return true if both keys are OK
     */
    public boolean checkKeys(final String prvKey, final String pubKey) {

		// private key is not equal to public key?
		if (prvKey.equalsIgnoreCase(pubKey)) {
			guiManager.showErrorMessage(ResourceUtils.getResourceString(
					"pleaseUseEditButton",
					new Object[] { ResourceUtils
							.getResourceString("keys_are_equal"), }));
			return false;
		}
		if (new File(prvKey).isDirectory()) {
			guiManager.showErrorMessage(ResourceUtils.getResourceString(
					"pleaseUseEditButton",
					new Object[] { ResourceUtils
							.getResourceString("prvKeyIsNotFile"), }));
			return false;
		}
		if (new File(pubKey).isDirectory()) {
			guiManager.showErrorMessage(ResourceUtils.getResourceString(
					"pleaseUseEditButton",
					new Object[] { ResourceUtils
							.getResourceString("pubKeyIsNotFile"), }));
			return false;
		}

		// An invalid private key is reported as malformed when the file exists and as missing when
		// it does not.
		if (!sessionManager.isPrivateKeyFileValid(prvKey)) {
			if (IOUtils.exists(prvKey)) {
				guiManager.showErrorMessage(ResourceUtils.getResourceString(
						"pleaseUseEditButton",
						new Object[] { ResourceUtils
								.getResourceString("prvKeyIsNotValid"), }));
				return false;
			}
			guiManager.showErrorMessage(ResourceUtils.getResourceString(
					"pleaseUseEditButton",
					new Object[] { ResourceUtils
							.getResourceString("privateKeyIsNotExist"), }));
			return false;
		}

		return checkPublicKey(pubKey);
	}

	/**
	 * Check the public key file
	 *
	 * @param pubKey
	 *            public key
	 * @return true if public key is OK
	 */
	public boolean checkPublicKey(final String pubKey) {
		// Public entry point that checks only the public key, with the same existing-but-invalid
		// versus missing distinction as the private key check.
		if (new File(pubKey).isDirectory()) {
			guiManager.showErrorMessage(ResourceUtils.getResourceString(
					"pubKeyIsNotSpecify",
					new Object[] { ResourceUtils
							.getResourceString("pubKeyIsNotValid"), }));
			return false;
		}

		if (!sessionManager.isPublicKeyFileValid(pubKey)) {
			if (IOUtils.exists(pubKey)) {
				guiManager.showErrorMessage(ResourceUtils.getResourceString(
						"pleaseUseEditButton",
						new Object[] { ResourceUtils
								.getResourceString("pubKeyIsNotValid"), }));
				return false;
			}
			guiManager.showErrorMessage(ResourceUtils.getResourceString(
					"pleaseUseEditButton",
					new Object[] { ResourceUtils
							.getResourceString("publicKeyIsNotExist"), }));
			return false;
		}
		return true;
	}
}
