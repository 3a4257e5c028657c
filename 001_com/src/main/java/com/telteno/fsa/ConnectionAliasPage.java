/*
 * Builds and drives the preferences page for one connection alias, where the user names the alias,
 * chooses how the server is reached and points to the public and private key files. The page works
 * in one of three modes held in currentMode: an HTTP server URL, a network path that starts with a
 * configurable prefix, or a local directory. On platform codes other than 0 and 1 only the server
 * field is laid out. attach fills the fields from session-manager properties, checkProperties
 * validates the entry against the other locations and the file system and may run the key wizard,
 * and saveProperties writes the normalized values back. detach clears the fields and, on cancel,
 * restores the previous location name on the shared ServerLocation.
 */
package com.telteno.fsa;

import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fsa.comm.ServerLocationException;
import com.telteno.fsa.setup.KeysWizard;
import com.telteno.fsa.setup.SetupWizard;
import com.telteno.shaded.common.awt.BrowseButton;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FFileDialog;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FPlainDocument;
import com.telteno.shaded.common.awt.FRadioButton;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.io.IOUtils;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.net.URLName;
import com.telteno.shaded.common.util.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Preferences page of a connection alias: the alias name, the server location
 * (HTTP server, network path or local directory) and the key files.
 */
public final class ConnectionAliasPage extends PreferencesAliasPage implements Debug {

    static final JTrace T = JTrace.CREATE_TRACE();

    /**
     * Page modes kept in currentMode. These are not the codes passed to setServerLocationType:
     * that call gets 1 for HTTP, 2 for NETWORK and 0 for FILE.
     */
    static final int HTTP = 0;
    static final int FILE = 1;
    static final int NETWORK = 2;

    /**
     * Session property key for the read-only flag. attach reads it into the checkbox and
     * saveProperties writes the checkbox state back under it.
     */
    public static final String readOnlyCheckboxProperty = "fsa.session.readOnlyConnection";

    private FsaPrivateApi fsa;
    private SessionManagerPrv sessionManager;

    // components that manage this screen
    final JButton prvkeyBrowse = new BrowseButton();
    final JButton pubkeyBrowse = new BrowseButton();
    final JButton fileBrowse = new BrowseButton();
    final JButton winBrowse = new BrowseButton();
    final JCheckBox readOnlyCheckbox = new FCheckBox(Resources.get("readOnlyCheckBox"));

    final JTextField publicKeyField = new FTextField();
    final JTextField privateKeyField = new FTextField();

    final JTextField nameField = new FTextField();
    /**
     * Placeholder host name. It is put into an empty server field after the default protocol, and
     * it is selected on focus so that typing replaces it.
     */
    private final String defaultName = Resources.get("DefaultName");
    final JTextField serverField;

    final JTextField fileField = new FTextField();
    final JTextField winField = new FTextField();

    private JLabel jLabelPrivate = new FLabel(Resources.get(LoginDialog.class, "privateKey")); // NOI18N
    private JLabel jLabelPublic = new FLabel(Resources.get(LoginDialog.class, "publicKey"));   // NOI18N

    private FRadioButton fileButton;
    private FRadioButton httpButton;
    private FRadioButton winButton;

    /**
     * Prefix that marks a network path. It is read from fsa.comm.defaultNetworkProtocol in the
     * constructor and falls back to two backslash characters. It decides between network and local
     * paths in the browse handlers, in attach and in checkProperties.
     */
    private String networkProtocol = null;
    /**
     * Placeholder text put into an empty network field after networkProtocol, and selected on
     * focus.
     */
    private final String defaultNetworkTemplate = Resources.get("DefaultNetworkName");

    /**
     * Key paths read in attach. saveProperties compares them case-insensitively with the current
     * fields and writes a key property only when it changed.
     */
    private String oldPrivateKey;
    private String oldPublicKey;
    /**
     * Editable background captured from fileField before any mode switch greys fields out. The
     * *Active methods use it to restore the active field's look.
     */
    private Color background;

    /**
     * Mode shown by the radio buttons. It picks the branch in checkProperties, saveProperties,
     * generateKeys and copyPublicKey.
     */
    private int currentMode = HTTP;

    /**
     * The server location edited by this page.
     */
    private ServerLocation serverLocation;
    /**
     * When true, checkProperties also validates the key files and can create them, unless
     * read-only mode is selected.
     */
    private boolean setupWizard;

    /**
     * Other ServerLocation entries, read with get and cast. checkProperties scans them for a
     * duplicate alias and location, skipping the entry being edited.
     */
    private Vector locs;
    /**
     * True when the session platform code is 0 or 1. Only then are the network and local-directory
     * controls created and wired. Otherwise the radio buttons stay null, which is why the *Active
     * methods return early.
     */
    private boolean windows = true;

    private ConnectionAliasesDialog dialog;
    /**
     * Location name captured in attach. detach puts it back on the ServerLocation when the dialog
     * is cancelled.
     */
    private String oldLocation;

    /**
     * Constructs the page.
     */
    ConnectionAliasPage(FsaPrivateApi fsa, ServerLocation serverLocation,
                        ConnectionAliasesDialog dialog, Vector locs,
                        boolean setupWizard) {
        // userDir is a field initializer, so it already holds user.dir here. The check assumes
        // that property is non-empty, because charAt(length - 1) would throw on an empty string.
        super(Resources.get("ConnectionTitle"));
        if (userDir.charAt(userDir.length() - 1) != File.separatorChar)
            userDir += File.separatorChar;

        this.setupWizard = setupWizard;
        this.dialog = dialog;
        // serverField is built on ServerDocument so every insertion is filtered for URL
        // characters. That includes the setText calls in attach.
        serverField = new FTextField(new ServerDocument());
        this.locs = locs;
        this.fsa = fsa;
        this.serverLocation = serverLocation;
        sessionManager = fsa.getSessionManagerPrv();

        // Platform codes 0 and 1 select the three-mode layout. Any other code gets the single HTTP
        // server field.
        if (sessionManager.getPlatform() == 0
        	    || sessionManager.getPlatform() == 1)
        	windows = true;
        else
        	windows = false;

        // The panel and listeners are built before networkProtocol is set. This works because the
        // listeners only read the prefix later, when the user acts.
        createPanel();
        addListeners();
        // prefix that marks network paths
        networkProtocol = fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultNetworkProtocol");

        // A missing property falls back to a prefix of two backslashes, so startsWith checks
        // against networkProtocol never see null.
        if (networkProtocol == null)
            networkProtocol = "\\\\";

        // Called once here and again in each attach, before any field edits change the location.
        serverLocation.saveTempProperties();
    }

    /**
     * Replaces the server location edited by this page.
     */
    @Override
    void setServerLocation(ServerLocation loc) {
        // Only swaps the reference. saveTempProperties and oldLocation are refreshed for the new
        // location on the next attach.
        this.serverLocation = loc;
    }


    /**
     * Declared after the constructor but initialized before its body runs, as all field
     * initializers are, so the constructor can append a trailing separator to it.
     */
    private String userDir = System.getProperty("user.dir");

    /**
     * The key browse buttons are always wired. The directory browse buttons are wired only in the
     * three-mode layout, because they are never placed on the panel otherwise.
     */
    private void addListeners() {
        prvkeyBrowse.addActionListener(new ActionListener() {
          public final void actionPerformed(ActionEvent e) {
              keyBrowse(Resources.get(LoginDialog.class, "selectPrivateKeyFile"), privateKeyField);
          }
        });

        pubkeyBrowse.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                keyBrowse(Resources.get(LoginDialog.class, "selectPublicKeyFile"), publicKeyField);
            }
        });

        if (windows) {

        fileBrowse.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                filePathBrowse();
            }
        });

        winBrowse.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                winPathBrowse();
            }
        });

        }
    }

    /**
     * Lets the user pick a commdir.cfg starting from the network field's directory. Only the
     * chosen directory is kept, never the file name. A chosen directory without the network prefix
     * goes into the local field and switches the page to FILE mode, so the mode always matches
     * where the path was stored.
     */
    final void winPathBrowse() {
        if (windows) {
            FFileDialog d = FFileDialog.getInstance(this,
                                                    Resources.get("commDirNetworkDialogTitle"),
                                                    FileDialog.LOAD);

            d.setDirectory(winField.getText());
            d.setFile("commdir.cfg");
            d.show();

            // A null file means the dialog was cancelled, so neither field changes.
            if (d.getFile() != null) {
                if (d.getDirectory().startsWith(networkProtocol)) {
                    winField.setText(d.getDirectory());
                }
                else {
                    fileField.setText(d.getDirectory());
                    fileActive();
                }
            }
        }
    }

    /**
     * The mirror of winPathBrowse for the local field. Picking a directory that starts with the
     * network prefix moves it to the network field and switches to NETWORK mode. Otherwise the
     * local field takes it and the mode stays as it is.
     */
    final void filePathBrowse() {
        FFileDialog d = FFileDialog.getInstance(this,
                                                Resources.get("commDirFileDialogTitle"),
                                                FileDialog.LOAD);

        d.setDirectory(fileField.getText());
        d.setFile("commdir.cfg");
        d.show();

        if (d.getFile() != null) {
            if (d.getDirectory().startsWith(networkProtocol)) {
                winField.setText(d.getDirectory());
                winActive();
            }
            else fileField.setText(d.getDirectory());
        }
    }

    /**
     * Opens a file dialog seeded from the field's current path. The dialog's directory and file
     * name are joined with no separator added. Cancelling leaves the field untouched.
     */
    private void keyBrowse(String title, JTextField field) {
        FFileDialog d = FFileDialog.getInstance(this, title, FileDialog.LOAD);
        // set default directory for browsing
        File keyFile = new File(field.getText());
        // getParent is null for a bare file name or empty text, so the dialog then opens in its
        // own default directory. A name containing ':' is not preset as the file to select.
        d.setDirectory(keyFile.getParent());

        // check file name for valid chars
        if (keyFile.getName().indexOf(':') == -1) {
            d.setFile(keyFile.getName());
        }

        d.show();

        if (d.getFile() != null)
          field.setText(d.getDirectory() + d.getFile());
    }

    /**
     * Lays out the page. A General panel holds the alias name and, on the three-mode layout, the
     * radio buttons with the server, network and local fields on alternating rows. A Key panel
     * below holds the key fields, their browse buttons and the read-only checkbox.
     */
    private void createPanel() {

        serverField.enableInputMethods(false);
        // Must be read before httpActive, winActive or fileActive change any background. Otherwise
        // the editable colour would be lost.
        background = fileField.getBackground();

        JPanel fieldPanel = new FPanel(new FGridBagLayout());
        JPanel loginPanel = new FPanel(new FGridBagLayout());
        JPanel generalPanel = new FPanel(new FGridBagLayout());
        JPanel tempPanel = new FPanel(new FGridBagLayout());

        tempPanel.setBorder(new FTitledBorder(Resources.get("GeneralPanelTitle"), TitledBorder.DEFAULT_JUSTIFICATION));
        fieldPanel.setBorder(new FTitledBorder(Resources.get("KeyPanelTitle"), TitledBorder.DEFAULT_JUSTIFICATION));

        JLabel jLabelName = new FLabel(Resources.get("connectionDirLabel"));
        jLabelName.setLabelFor(nameField);
        jLabelName.setDisplayedMnemonic(Resources.getMnemonic("connectionDirLabelMnemonic"));

        jLabelPublic.setLabelFor(publicKeyField);
        jLabelPublic.setDisplayedMnemonic(Resources.getMnemonic(LoginDialog.class, "publicKeyMnemonic"));
        jLabelPrivate.setLabelFor(privateKeyField);
        jLabelPrivate.setDisplayedMnemonic(Resources.getMnemonic(LoginDialog.class, "privateKeyMnemonic"));

        publicKeyField.setToolTipText(Resources.get(LoginDialog.class, "publicKeyTip"));
        privateKeyField.setToolTipText(Resources.get(LoginDialog.class, "privateKeyTip"));

        pubkeyBrowse.setToolTipText(Resources.get(LoginDialog.class, "pubKeyBrowseTip"));
        prvkeyBrowse.setToolTipText(Resources.get(LoginDialog.class, "prvKeyBrowseTip"));

        // Ticking read-only disables the key controls and unticking enables them. Because
        // setSelected in attach fires this only when the state actually changes, a box that starts
        // unticked leaves the key controls enabled as constructed.
        readOnlyCheckbox.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent e) {
              // key fields are only needed for a writable connection
              updateKeysPanel(e.getStateChange() == ItemEvent.DESELECTED);
          }
        });

        tempPanel.add(generalPanel,
                                FGridBagLayout.getSharedConstraints(0, 0,
                                                                    1, 1,
                                                                    1.0, 1.0,
                                                                    GridBagConstraints.WEST,
                                                                    GridBagConstraints.NONE,
                                                                    0, 0, 0, 0,
                                                                    0, 0));

        loginPanel.add(tempPanel,
                                    FGridBagLayout.getSharedConstraints(0, 0,
                                                                        1, 1,
                                                                        1.0, 1.0,
                                                                        GridBagConstraints.WEST,
                                                                        GridBagConstraints.HORIZONTAL,
                                                                        0, 0, 0, 0, 0, 0));
        loginPanel.add(fieldPanel,
                                   FGridBagLayout.getSharedConstraints(0, 1,
                                                                       1, 1,
                                                                       1.0, 1.0,
                                                                       GridBagConstraints.NORTHWEST,
                                                                       GridBagConstraints.HORIZONTAL,
                                                                       0, 0, 0, 0, 0, 0));
        JPanel namePanel = new FPanel(new FGridBagLayout());
        namePanel.add(jLabelName,
                                      FGridBagLayout.getSharedConstraints(0, 0,
                                                                          1, 1,
                                                                          0.0, 0.0,
                                                                          GridBagConstraints.WEST,
                                                                          GridBagConstraints.HORIZONTAL,
                                                                          5, 40, 5, 5,
                                                                          0, 0));
        namePanel.add(nameField,
                                   FGridBagLayout.getSharedConstraints(1, 0,
                                                                       2, 1,
                                                                       0.0, 0.0,
                                                                       GridBagConstraints.WEST,
                                                                       GridBagConstraints.HORIZONTAL,
                                                                       5,  5, 5, 10,
                                                                       0, 0));
        generalPanel.add(namePanel,
                                    FGridBagLayout.getSharedConstraints(0, 0,
                                                                        1, 1,
                                                                        0.0, 0.0,
                                                                        GridBagConstraints.WEST,
                                                                        GridBagConstraints.HORIZONTAL,
                                                                        0,  0, 0, 0,
                                                                        0, 0));

        // The radio buttons, network and local fields and their browse buttons are created and
        // placed only here. The else branch shows a plain label above the server field instead.
        if (windows) {
        // Dispatches on the action commands set on the three radio buttons below. Each *Active
        // method also updates currentMode and the location type.
        ActionListener myListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equals("http")) {
                    httpActive();
                    return;
                }
                if (e.getActionCommand().equals("win")) {
                    winActive();
                    return;
                }
                if (e.getActionCommand().equals("file")) {
                    fileActive();
                    return;
                }
            }
        };

        fileBrowse.setToolTipText(Resources.get("serverBrowseFileTip"));
        winBrowse.setToolTipText(Resources.get("networkBrowseFileTip"));

        // HTTP starts selected, so the button group matches currentMode's initial HTTP value until
        // attach switches modes.
        httpButton = new FRadioButton(Resources.get("httpRadioButton"));
        httpButton.setActionCommand("http");
        httpButton.setSelected(true);
        httpButton.setMnemonic(Resources.getMnemonic("httpRadioButtonMnemonic"));

        fileButton = new FRadioButton(Resources.get("fileLocalRadioButton"));
        fileButton.setActionCommand("file");
        fileButton.setMnemonic(Resources.getMnemonic("fileRadioButtonMnemonic"));

        winButton = new FRadioButton(Resources.get("winRadioButton"));
        winButton.setActionCommand("win");
        winButton.setMnemonic(Resources.getMnemonic("winRadioButtonMnemonic"));

        // The group makes the three buttons mutually exclusive. The *Active methods still call
        // setSelected so that switches made in code, such as from the browse handlers, move the
        // selection too.
        ButtonGroup group = new ButtonGroup();
        group.add(httpButton);
        group.add(winButton);
        group.add(fileButton);

        httpButton.addActionListener(myListener);
        winButton.addActionListener(myListener);
        fileButton.addActionListener(myListener);

        // Grid rows 1 to 6 alternate between a radio button spanning three columns and its field.
        // The network and local fields have a browse button in column 1.
        generalPanel.add(httpButton,
                                    FGridBagLayout.getSharedConstraints(0, 1,
                                                                        3, 1,
                                                                        0.0, 0.0,
                                                                        GridBagConstraints.WEST,
                                                                        GridBagConstraints.NONE,
                                                                        0, 40, 0, 5,
                                                                        0, 0));
        generalPanel.add(serverField,
                                   FGridBagLayout.getSharedConstraints(0, 2,
                                                                       1, 1,
                                                                       0.0, 0.0,
                                                                       GridBagConstraints.WEST,
                                                                       GridBagConstraints.HORIZONTAL,
                                                                       5, 80, 0, 5,
                                                                       0, 0));
        generalPanel.add(winButton,
                                   FGridBagLayout.getSharedConstraints(0, 3,
                                                                       3, 1,
                                                                       0.0, 0.0,
                                                                       GridBagConstraints.WEST,
                                                                       GridBagConstraints.NONE,
                                                                       5, 40, 0, 5,
                                                                       0, 0));
        generalPanel.add(winField,
                                   FGridBagLayout.getSharedConstraints(0, 4,
                                                                       1, 1,
                                                                       0.0, 0.0,
                                                                       GridBagConstraints.WEST,
                                                                       GridBagConstraints.HORIZONTAL,
                                                                       5, 80, 0, 5,
                                                                       0, 0));
        generalPanel.add(winBrowse,
                                   FGridBagLayout.getSharedConstraints(1, 4,
                                                                       1, 1,
                                                                       0.0, 0.0,
                                                                       GridBagConstraints.WEST,
                                                                       GridBagConstraints.NONE,
                                                                       5, 5, 0, 10,
                                                                       0, 0));
        generalPanel.add(fileButton,
                                    FGridBagLayout.getSharedConstraints(0, 5,
                                                                        3, 1,
                                                                        0.0, 0.0,
                                                                        GridBagConstraints.WEST,
                                                                        GridBagConstraints.NONE,
                                                                        5, 40, 0, 5,
                                                                        0, 0));
        generalPanel.add(fileField,
                                    FGridBagLayout.getSharedConstraints(0, 6,
                                                                        1, 1,
                                                                        0.0, 0.0,
                                                                        GridBagConstraints.WEST,
                                                                        GridBagConstraints.HORIZONTAL,
                                                                        5, 80, 0, 5,
                                                                        0, 0));
          generalPanel.add(fileBrowse,
                                      FGridBagLayout.getSharedConstraints(1, 6,
                                                                          1, 1,
                                                                          0.0, 0.0,
                                                                          GridBagConstraints.WEST,
                                                                          GridBagConstraints.NONE,
                                                                          5, 5, 0, 10,
                                                                          0, 0));
        }
        else {
            generalPanel.add(new FLabel(Resources.get("serverLinuxLabel")),
                                                     FGridBagLayout.getSharedConstraints(0, 1,
                                                                                         3, 1,
                                                                                         0.0, 0.0,
                                                                                         GridBagConstraints.WEST,
                                                                                         GridBagConstraints.NONE,
                                                                                         0, 40, 0, 5,
                                                                                         0, 0));
            generalPanel.add(serverField,
                                                    FGridBagLayout.getSharedConstraints(0, 2,
                                                                                        1, 1,
                                                                                        0.0, 0.0,
                                                                                        GridBagConstraints.WEST,
                                                                                        GridBagConstraints.HORIZONTAL,
                                                                                        5, 80, 0, 5,
                                                                                        0, 0));
        }

        readOnlyCheckbox.setMnemonic(Resources.getMnemonic("readOnlyCheckBoxMnemonic"));
        fieldPanel.add(jLabelPublic,
                                    FGridBagLayout.getSharedConstraints(0, 0,
                                                                        1, 1,
                                                                        0.0, 0.0,
                                                                        GridBagConstraints.WEST,
                                                                        GridBagConstraints.NONE,
                                                                        5, 40, 0, 5,
                                                                        0, 0));

        fieldPanel.add(publicKeyField,
                                    FGridBagLayout.getSharedConstraints(1, 0,
                                                                        1, 1,
                                                                        1.0, 0.0,
                                                                        GridBagConstraints.WEST,
                                                                        GridBagConstraints.HORIZONTAL,
                                                                        5, 0, 0, 5,
                                                                        0, 0));

        fieldPanel.add(pubkeyBrowse,
                                     FGridBagLayout.getSharedConstraints(2, 0,
                                                                         1, 1,
                                                                         0.0, 0.0,
                                                                         GridBagConstraints.WEST,
                                                                         GridBagConstraints.NONE,
                                                                         5, 5, 0, 10,
                                                                         0, 0));


        fieldPanel.add(jLabelPrivate,
                                     FGridBagLayout.getSharedConstraints(0, 1,
                                                                         1, 1,
                                                                         0.0, 0.0,
                                                                         GridBagConstraints.WEST,
                                                                         GridBagConstraints.NONE,
                                                                         10, 40, 0, 5,
                                                                         0, 0));

        fieldPanel.add(privateKeyField,
                                     FGridBagLayout.getSharedConstraints(1, 1,
                                                                         1, 1,
                                                                         0.0, 1.0,
                                                                         GridBagConstraints.WEST,
                                                                         GridBagConstraints.HORIZONTAL,
                                                                         10, 0, 0, 5,
                                                                         0, 0));

        fieldPanel.add(prvkeyBrowse,
                                     FGridBagLayout.getSharedConstraints(2, 1,
                                                                         1, 1,
                                                                         0.0, 0.0,
                                                                         GridBagConstraints.WEST,
                                                                         GridBagConstraints.NONE,
                                                                         10, 5, 0, 10,
                                                                         0, 0));


        fieldPanel.add(readOnlyCheckbox,
                                   FGridBagLayout.getSharedConstraints(0, 3,
                                                                       3, 1,
                                                                       0.0, 0.0,
                                                                       GridBagConstraints.WEST,
                                                                       GridBagConstraints.NONE,
                                                                       5, 40, 0, 0,
                                                                       0, 0));



        // Gives the name, server and path fields a common width of 300 pixels at the text field's
        // natural height.
        Dimension d = new Dimension(300, fileField.getPreferredSize().height);
        nameField.setPreferredSize(d);
        serverField.setPreferredSize(d);
        if (windows) {
           winField.setPreferredSize(d);
           fileField.setPreferredSize(d);
        }

        setLayout(new FGridBagLayout());
        add(loginPanel,
            FGridBagLayout.getSharedConstraints(0, 0,
                                                1, 1,
                                                1.0, 1.0,
                                                GridBagConstraints.NORTH,
                                                GridBagConstraints.HORIZONTAL,
                                                0, 0, 0, 0,
                                                0, 0));

        // On focus, selects the first occurrence of the placeholder host name. With the default
        // protocol followed by that name, only the name part is highlighted, so typing replaces
        // just the host.
        serverField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                String temp = serverField.getText();
                int i = temp.indexOf(defaultName);
                if (i != -1) {
                    serverField.setSelectionStart(i);
                    serverField.setSelectionEnd(i + defaultName.length());
                }
            }
        });

        // Same placeholder selection for the network field, using the network template text after
        // the prefix.
        if (windows) {
        winField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                String temp = winField.getText();
                int i = temp.indexOf(defaultNetworkTemplate);
                if (i != -1) {
                    winField.setSelectionStart(i);
                    winField.setSelectionEnd(i + defaultNetworkTemplate.length());
                }
            }
        });
        }
    }

    /**
     * Loads the page for the current ServerLocation. The mode and paths come from session
     * properties rather than from the location object. The fields are filled, empty fields get
     * defaults, the matching mode is activated and the read-only box is set. The dialog argument
     * is not used.
     */
    public final void attach(ConnectionAliasesDialog dialog) {
        // Without the three-mode layout only HTTP can be edited. The property branch below may
        // still change currentMode.
        if (!windows) currentMode = HTTP;
        serverLocation.saveTempProperties();
        String temp = serverLocation.toString();
        // Remembered so that detach with ok false can undo a setLocation made by this page.
        oldLocation = serverLocation.getServerLocationName();
        if (temp != null) {

            // A blank stored name leaves the field as detach cleared it, that is empty.
            temp = serverLocation.getName();
            if (temp != null && temp.trim().length() != 0)
                nameField.setText(temp);

            // fsa.comm holds the saved location text. Its prefix decides the mode: the default
            // protocol (case-insensitive) means HTTP, the network prefix means NETWORK, and
            // anything else is treated as a local directory.
            temp = fsa.getSessionManagerPrv().getProperty("fsa.comm");

            if (temp != null) {
                // DEFAULT WAY
                if (temp.toLowerCase().startsWith(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol").toLowerCase())) {

                    try {
                        URL url = new URL(temp);
                        StringBuffer buf = new StringBuffer();
                        buf.append(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol"));
                        if (url.getHost() != null) buf.append(url.getHost());
                        // getPort is -1 when the URL has no explicit port, and that case is not
                        // appended either.
                        if (url.getPort() != fsa.getSessionManagerPrv().getIntProperty("fsa.comm.defaultPort")
                            && url.getPort() != -1) {
                            buf.append(":");
                            buf.append(url.getPort());
                        }

                        String file = url.getFile();
                        if (file != null && !file.equals(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultExtension")) && !file.equals("/"))
                            buf.append(file);

                        temp = buf.toString();
                        // Only a parsable URL updates the location. If parsing fails, the raw
                        // property text is still shown in the server field below.
                        serverLocation.setLocation(temp);
                    }
                    catch (MalformedURLException m) {}

                    serverField.setText(temp);

                    currentMode = HTTP;

                }
                // ----------------------------------------------------------------------
                else if (temp != null) {

                    if (temp.startsWith(networkProtocol)) {

                        winField.setText(temp);
                        currentMode = NETWORK;

                    } else {

                        fileField.setText(temp);
                        currentMode = FILE;

                    }
                }
            } else {
                currentMode = HTTP;
            }

            // =======================================
            // KEYS
            // =======================================
            oldPublicKey = fsa.getSessionManagerPrv().getProperty("fsa.session.pubkeyf");
            // The key paths are shown exactly as stored. This may be a path relative to the
            // working directory, as saveProperties writes the trimmed field text.
            publicKeyField.setText(oldPublicKey);

            oldPrivateKey = fsa.getSessionManagerPrv().getProperty("fsa.session.prvkeyf");
            privateKeyField.setText(oldPrivateKey);

        } // temp != null

        // Defaults are filled even in modes that are not active, so switching modes later always
        // shows a usable template.
        if (winField.getText().trim().length() == 0)
            winField.setText(networkProtocol + defaultNetworkTemplate);

        if (serverField.getText().trim().length() == 0) {
            StringBuffer buf = new StringBuffer();
            buf.append(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol"));
            buf.append(defaultName);
            serverField.setText(buf.toString());
        }

        // Activating the mode greys out the other fields, sets the location type and moves focus
        // into the active field.
        if (currentMode == HTTP) httpActive();
        else if (currentMode == NETWORK) winActive();
        else fileActive();

        // Setting the box fires the read-only listener only if the value differs from its current
        // state.
        readOnlyCheckbox.setSelected(fsa.getSessionManagerPrv().getBooleanProperty(readOnlyCheckboxProperty));
    }

    /**
     * Makes the server field the only editable location field and fills it with protocol plus
     * placeholder host if it is empty. It records location type 1 for HTTP.
     */
    private void httpActive() {
	if (!windows) return;
        httpButton.setSelected(true);

        winField.setEnabled(false);
        winField.setEditable(false);
        winField.setBackground(fileField.getParent().getBackground());
        winField.setBackground(winField.getParent().getBackground());
        winBrowse.setEnabled(false);

        fileField.setEnabled(false);
        fileField.setEditable(false);
        fileField.setBackground(fileField.getParent().getBackground());
        fileBrowse.setEnabled(false);

        serverField.setEnabled(true);
        serverField.setEditable(true);
        serverField.setBackground(background);

        if (serverField.getText().trim().length() == 0) {
            StringBuffer buf = new StringBuffer();
            buf.append(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol"));
            buf.append(defaultName);
            serverField.setText(buf.toString());
        }
        serverField.requestFocus();
        // HTTP maps to location type 1, NETWORK to 2 and FILE to 0. checkProperties sets the same
        // codes again before validating.
        serverLocation.setServerLocationType(1);

        currentMode = HTTP;

    }

    /**
     * Makes the network field the only editable location field, records location type 2 and puts
     * the prefix plus template into the field when it is blank.
     */
    private void winActive() {
        if (!windows) return;
        fileField.setEnabled(false);
        fileField.setEditable(false);
        fileField.setBackground(fileField.getParent().getBackground());

        winButton.setSelected(true);
        winField.setEnabled(true);
        winField.setEditable(true);
        winField.setBackground(background);

        serverField.setEnabled(false);
        serverField.setEditable(false);

        fileField.setBackground(fileField.getParent().getBackground());
        serverField.setBackground(serverField.getParent().getBackground());

        fileBrowse.setEnabled(false);
        winBrowse.setEnabled(true);
        winField.requestFocus();

        serverLocation.setServerLocationType(2);

        if (winField.getText().trim().length() == 0) {
            StringBuffer buf = new StringBuffer();
            buf.append(networkProtocol);
            buf.append(defaultNetworkTemplate);
            winField.setText(buf.toString());
        }

        currentMode = NETWORK;

    }

    /**
     * Makes the local directory field the only editable location field and records location type
     * 0. Unlike the other modes, it puts no default text into an empty field.
     */
    private void fileActive() {
       if (!windows) return;
        winField.setEnabled(false);
        winField.setEditable(false);
        winField.setBackground(fileField.getParent().getBackground());
        winField.setBackground(winField.getParent().getBackground());
        winBrowse.setEnabled(false);

        fileButton.setSelected(true);
        fileBrowse.setEnabled(true);
        fileField.setEnabled(true);
        fileField.setEditable(true);
        fileField.setBackground(background);

        serverField.setEnabled(false);
        serverField.setEditable(false);
        serverField.setBackground(serverField.getParent().getBackground());

        fileField.requestFocus();
        serverLocation.setServerLocationType(0);

        currentMode = FILE;

    }

    /**
     * The dialog argument is not used. Clearing the fields matters because attach leaves a field
     * untouched when its stored value is blank, so stale text from the previous alias would
     * otherwise remain.
     */
    public final void detach(ConnectionAliasesDialog dialog, boolean ok) {
        // Cancel puts back the location name captured in attach, undoing setLocation calls made
        // since then.
        if (!ok) {
            serverLocation.setLocation(oldLocation);
        }

        publicKeyField.setText(null);
        privateKeyField.setText(null);
        nameField.setText(null);
        serverField.setText(null);

        if (windows) {
        fileField.setText(null);
        winField.setText(null);
        }
    }

    /**
     * Validates the entered location, the alias name and the key files.
     */
    public boolean checkProperties() {
      	// Checks, in order: the path for the current mode, that no other location has the same
      	// alias and location, that the location passes the comm and session checks, and, in the
      	// setup wizard without read-only mode, the key files. Each failure selects this page,
      	// usually shows a message, and returns false. Nothing is saved here.
      	if (!windows) currentMode = HTTP;

      	String path;
   	if (currentMode == HTTP) {
            path = serverField.getText().trim();

            // A blank field or the bare default protocol, compared case-insensitively, counts as
            // no server given.
            if (path == null || path.trim().length() == 0
                || fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol").equalsIgnoreCase(path)) {
                dialog.setSelected(this);
                fsa.getGUIManagerPrv().showErrorMessage(Resources.get("serverDoesNotDefine"));
                return false;
            }
            URL url = null;

            String protocol = fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol").toLowerCase();
            if (protocol.length() > 3 && (path.equalsIgnoreCase(protocol.substring(0, protocol.length() - 1)) ||
                path.equalsIgnoreCase(protocol.substring(0, protocol.length() - 2)) ||
                path.equalsIgnoreCase(protocol.substring(0, protocol.length() - 3)))) {
                dialog.setSelected(this);
                fsa.getGUIManagerPrv().showErrorMessage(Resources.get("protocolIsInvalid"));
                return false;
            }
            // A parsable URL that does not start with the default protocol is sent to the catch
            // block, so it is retried with the protocol prefixed. For example, myhost becomes the
            // protocol followed by myhost.
            try {
                url = new URL(path);
                if (!path.toLowerCase().startsWith(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol").toLowerCase()))
                    throw new MalformedURLException(path);
            }
            catch (MalformedURLException m) {

                try {
                    // path gets the lower-cased protocol as its prefix. This is the value later
                    // passed to setLocation for the location checks.
                    url = new URL(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol") + path);
                    path = fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol").toLowerCase() + path;
                } catch (MalformedURLException m1) {

                    dialog.setSelected(this);
                    fsa.getGUIManagerPrv().showErrorMessage(Resources.get("serverUrlPath"));

                    return false;
                }
            }
   	} else if (currentMode == NETWORK) {
            // getNetworkPath returns null on the single-field layout, but currentMode is HTTP
            // there, so this branch is reached only with the network field present.
            path = getNetworkPath();
            if (path == null || path.trim().length() == 0
                || !path.startsWith(networkProtocol)) {

                dialog.setSelected(this);
                fsa.getGUIManagerPrv().showErrorMessage(Resources.get("winDirPath"));

                return false;

            }
   	} else {
            // The local path is made absolute, so a blank field is the only way to get empty text.
            // A path carrying the network prefix belongs in NETWORK mode and is refused here.
            path = getFileRelativePath();
            if (path == null || path.trim().length() == 0
                || path.startsWith(networkProtocol)) {
                dialog.setSelected(this);
                fsa.getGUIManagerPrv().showErrorMessage(Resources.get("commDirPath"));

                return false;

            }
   	}

        //================================= NORMALIZE =================================

        // --------------------------------------------
        if (currentMode == HTTP) {

            String temp = serverField.getText().trim();

            try {
                new URL(temp);
                if (!temp.startsWith(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol")))
                    throw new MalformedURLException(temp);
            } catch (MalformedURLException m) {
                temp = fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol") + temp;
            }

            try {
                URL url = new URL(temp);

                StringBuffer buf = new StringBuffer();
                buf.append(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol").toLowerCase());
                if (url.getHost() != null) buf.append(url.getHost());

                if (url.getPort() == -1) {
                    buf.append(":" + fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultPort"));
                } else {
                    buf.append(":");
                    buf.append(url.getPort());
                }

                if (url.getFile() == null || url.getFile().equals("/") || url.getFile().length() == 0)
                    buf.append(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultExtension"));
                else
                    buf.append(url.getFile());

                temp = buf.toString();

            } catch (MalformedURLException m) {}

 // ------------------------
        } else if (currentMode == NETWORK) {
            getNetworkPath();

        } else
            getFileRelativePath();

	    // ----------------------------

        //============================= NORMALIZATION END ================================

        String alias = getAliasName();

String locationName = null;
// Builds the name compared against the other locations. In HTTP mode it always carries the default
// protocol, so srv and a protocol-prefixed srv compare as the same location.
if (currentMode == HTTP) {
	locationName = serverField.getText().trim();
	if (!locationName.toLowerCase().startsWith(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol").toLowerCase()))
		locationName = fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol") + locationName;
    } else if (currentMode == NETWORK) locationName = getNetworkPath();
		else locationName = getFileRelativePath();

        if (locs != null) {
            for (int i = 0; i < locs.size(); i++) {
                // The entry whose 1-based position equals getCurrentFsms() is skipped, so the
                // location being edited is never compared with itself. For example, if
                // getCurrentFsms() returns 3, index 2 is skipped.
                if (i+1 != serverLocation.getCurrentFsms()) {
                    ServerLocation sl = (ServerLocation)locs.get(i);
                    if (sl.equals(alias, locationName)) {
                        // On a match, a blank alias is reported as missing and focus moves to the
                        // name field. A non-blank alias is reported as already defined.
                        if (getAliasName().trim().length() == 0) {
                            dialog.setSelected(this);
                            fsa.getGUIManagerPrv().showErrorMessage(Resources.get("inputAlias",locationName));
                            nameField.requestFocus();
                            return false;
                        }

                        dialog.setSelected(this);
                        fsa.getGUIManagerPrv().showErrorMessage(Resources.get("nameDefineAlready",getAliasName()));

                        return false;
                    }
                }

            }
        }

        if (currentMode == HTTP)
    	    serverLocation.setServerLocationType(1);
        else if (currentMode == NETWORK)
    	    serverLocation.setServerLocationType(2);
                else
    	    serverLocation.setServerLocationType(0);

        // The location is pointed at the new path only for the checks below and is set back to
        // strPath on both the failure and the success path. The new value is committed later by
        // saveProperties.
        String strPath = serverLocation.getServerLocationName();
        serverLocation.setLocation(path);

        boolean wasCommdir = true;
        // For file and network modes, wasCommdir records whether the checkServerLocation call
        // succeeded. Any ServerLocationException or IOException counts as not yet a comm
        // directory.
        if ((currentMode == FILE) || (currentMode == NETWORK)) {
            try {
                fsa.getCommManagerPrv().checkServerLocation(serverLocation, false);
            }
            catch (ServerLocationException sl) {
                wasCommdir = false;
            }
            catch (IOException io) {
                wasCommdir = false;
            }
        }

        boolean copy = false;
        // A refusal here restores the previous location name and keeps the dialog on this page.
        // The refusal does not show its own message at this point.
        if (!sessionManager.checkAndCreateServerLocation(serverLocation, false)) {
            serverLocation.setLocation(strPath);
            dialog.setSelected(this);
            return false;
        }

        if (((currentMode == FILE) || (currentMode == NETWORK)) && (!wasCommdir))
            copy = true;

        serverLocation.setLocation(strPath);

        // Keys are checked only in the setup wizard and only for writable connections, since
        // read-only mode disables the key fields.
        if (setupWizard && !isReadOnlyMode()) {
            if (!checkParametersKeys())
                return false;

            File pubkeyf = new File(getPublicKeyFile());
            File prvkeyf = new File(getPrivateKeyFile());

            // When neither key file exists, the user can create both with the key wizard. A
            // success returns at once, without the corruption checks in checkKeys.
            if (!pubkeyf.exists() && !prvkeyf.exists()) {
                if (!fsa.getGUIManagerPrv().userConfirmed(Resources.get("createKeys?"), 1)) {
                    return false;
                }

                if (!generateKeys())
                    return false;
                return true;

            } else {
                if (!checkKeys(getPrivateKeyFile(), getPublicKeyFile()))
                    return false;
            }
        }
        return true;

    }

    /**
     * Validates the key paths before use. Both must resolve to absolute paths with a parent, they
     * must differ when compared case-insensitively, their parent directories must exist or be
     * created with consent, and each must name a file rather than a directory.
     */
    private boolean checkParametersKeys() {

        if (getPublicKeyFile() == null) {
            dialog.setSelected(this);
            fsa.getGUIManagerPrv().showErrorMessage(Resources.get("publicKeyFieldIsInvalid"));
            return false;

        } else if (getPrivateKeyFile() == null) {
            dialog.setSelected(this);
            fsa.getGUIManagerPrv().showErrorMessage(Resources.get("privateKeyPathIsInvalid"));
            return false;
        }

        File pubkeyf = new File(getPublicKeyFile());
        File prvkeyf = new File(getPrivateKeyFile());

        // The comparison ignores case, so paths differing only in letter case count as the same
        // file.
        if (pubkeyf.getAbsolutePath().equalsIgnoreCase(prvkeyf.getAbsolutePath())) {
            dialog.setSelected(this);
            fsa.getGUIManagerPrv().showErrorMessage(Resources.get("pathsPubAndPrvKeysEquals"));
            return false;
        }

        if (!checkDir(pubkeyf.getParent()) ||
            !checkDir(prvkeyf.getParent()) ||
            !checkFile(pubkeyf, getPublicKeyFile()) ||
            !checkFile(prvkeyf, getPrivateKeyFile())) {

            return false;
        }

        return true;
    }

    /**
     * Checks the private key first. If it is invalid, the outcome depends on which files exist:
     * with neither present the keys are reported missing, with the private file present the user
     * may regenerate both keys, and otherwise the private key is reported missing. A valid private
     * key passes the decision to checkPublicKey.
     */
    private boolean checkKeys(String prvKey, String pubKey) {

        if (!sessionManager.isPrivateKeyFileValid(prvKey)) {

            File pubkeyf = new File(getPublicKeyFile());
            File prvkeyf = new File(getPrivateKeyFile());

            // The existence test uses the absolute paths from the fields, while prvKey is passed
            // as given to the validity check.
            if (!pubkeyf.exists() && !prvkeyf.exists()) {
                fsa.getGUIManagerPrv().showErrorMessage(Resources.get("keysIsNotExist"));
                return false;
            }

            if (IOUtils.exists(prvKey)) {

                if (fsa.getGUIManagerPrv().userConfirmed(Resources.get("regenerateKeys", Resources.get("privateKeyCorrupted")), 1)) {
                    if (!generateKeys())
                        return false;
                    return true;

                } else
                    return false;

            } else {
                fsa.getGUIManagerPrv().showErrorMessage(Resources.get("privateKeyIsNotExist"));
                return false;
            }
        } else {

            boolean ret = checkPublicKey(pubKey);
            return ret;
        }
    }

    /**
     * Valid public key returns true. An invalid but existing file offers regeneration, and a
     * missing file shows an error and returns false.
     */
    private boolean checkPublicKey(String pubKey) {
        if (!sessionManager.isPublicKeyFileValid(pubKey)) {

            if (IOUtils.exists(pubKey)) {

                if (fsa.getGUIManagerPrv().userConfirmed(Resources.get("regenerateKeys", Resources.get("publicKeyCorrupted")), 1)) {

                    if (!generateKeys())
                        return false;
                    return true;

                } else
                    return false;

            } else {
                fsa.getGUIManagerPrv().showErrorMessage(Resources.get("publicKeyIsNotExist"));
                return false;
            }
        } else {
            return true;
        }

    }

    /**
     * Confirms both key files are writable, then runs the key wizard for the two absolute paths.
     * It returns true only when the wizard reports success and the mode is FILE or NETWORK, after
     * copyPublicKey has run. Every other case returns false.
     */
    private boolean generateKeys() {
        try {
            IOUtils.checkFileIsWritable(new File(getPublicKeyFile()));
        } catch (IOException io) {
            fsa.getGUIManagerPrv().showErrorMessage(Resources.get("publicKeyIsNotWritable", io.getMessage()));
            dialog.setSelected(this);
            return false;
        }

        try {
            IOUtils.checkFileIsWritable(new File(getPrivateKeyFile()));
        } catch (IOException io) {
            fsa.getGUIManagerPrv().showErrorMessage(Resources.get("privateKeyIsNotWritable", io.getMessage()));
            dialog.setSelected(this);
            return false;
        }

        KeysWizard sw = new KeysWizard(fsa, fsa.getGUIManagerPrv().getMainFrame(),
                                       getPublicKeyFile(), getPrivateKeyFile());

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Puts the top-left corner 350 pixels left of and 250 pixels above the screen centre,
        // which centres a window 700 by 500 pixels in size.
        sw.setLocation(screenSize.width / 2 - 350, screenSize.height / 2 - 250);
        sw.start();

        boolean status = sw.getStatus();

        boolean copy = false;
        if (((currentMode == FILE) || (currentMode == NETWORK)))
            copy = true;

        if (copy && status) {
            copyPublicKey();
            return true;
        }
        return false;
    }

    /**
     * A null path, such as the parent of a top-level file, needs nothing created. A missing
     * directory is created with all of its parents only if the user does not answer No.
     */
    private boolean checkDir(String dirPath) {
        if (dirPath == null)
            return true;

        File dir = new File(dirPath);
        if (!dir.exists()) {
            if (fsa.getGUIManagerPrv().askConfirmation(Resources.get("directoryDoesNotExists_CreateIt?", dir.getAbsolutePath())) == JOptionPane.NO_OPTION) {
                dialog.setSelected(this);
                return false;
            }

            // mkdirs returns false when any part cannot be created, and the full path is shown in
            // the error.
            if (!dir.mkdirs()) {
                dialog.setSelected(this);
                fsa.getGUIManagerPrv().showErrorMessage(Resources.get("cannotCreateDirectory", dir.getAbsolutePath()));
                return false;
            }
        }
        return true;
    }


    /**
     * Accepts the path only if it has a non-blank name, is not an existing directory and its typed
     * text does not end with the separator. For example, on Windows C:\keys\ fails even if that
     * directory does not exist yet.
     */
    private boolean checkFile(File file, String path) {
        if (file.getName() != null
            && !file.getName().trim().equals("")
            && !file.isDirectory()
            && !path.endsWith(File.separator)) {
            return true;
        } else {
            dialog.setSelected(this);
            fsa.getGUIManagerPrv().showErrorMessage(Resources.get("isNotAFile", file.getAbsolutePath()));
            return false;
        }
    }


    /**
     * Copies the public key into the chosen local comm directory under the same file name. For
     * example, C:\keys\a.pub goes to D:\comm\a.pub. The copy is skipped when the source and target
     * are the same path, ignoring case.
     */
    private void copyPublicKey() {
        String pubkeyfPath = getPublicKeyFile();
        String commDirRoot = serverLocation.getServerLocationName();

        // The value read from the location above is replaced here, so the copy root always comes
        // from the page fields.
        if (currentMode == NETWORK)
            commDirRoot = getNetworkPath();
        else
            commDirRoot = getFileRelativePath();

        // Only FILE mode copies. In NETWORK mode the method ends here with nothing done.
        if (currentMode == FILE && pubkeyfPath != null && commDirRoot != null) {

            if (!commDirRoot.endsWith(File.separator))
                commDirRoot = commDirRoot + File.separator;

            File pubkeyf = new File(pubkeyfPath);
            File pubkeyfCopy = new File(commDirRoot + pubkeyf.getName());

            if (!pubkeyf.getAbsolutePath().equalsIgnoreCase(pubkeyfCopy.getAbsolutePath())) {
                try {
                    // An existing target is overwritten only after confirmation. A failed copy
                    // gives a warning and does not affect the caller's result.
                    if (pubkeyfCopy.exists()) {

                        if (fsa.getGUIManagerPrv().userConfirmed(Resources.get(SetupWizard.class,
                                                                               "fileExists_overwrite?",
                                                                               pubkeyfCopy.getAbsolutePath()))) {
                            IOUtils.copyFile(pubkeyf, pubkeyfCopy);
                        }
                    } else {
                        IOUtils.copyFile(pubkeyf, pubkeyfCopy);
                    }
                } catch (IOException ex) {
                    fsa.getGUIManagerPrv().showWarningMessage(Resources.get(SetupWizard.class,
                                                                            "couldNotCopy",
                                                                            pubkeyf.getAbsolutePath(),
                                                                            pubkeyfCopy.getAbsolutePath()));
                }
            }
        }
    }


    /**
     * Writes the page back to session properties: the alias name, the normalized location under
     * fsa.comm, any changed key paths and the read-only flag. It also sets the ServerLocation to
     * the saved location text. It assumes checkProperties has already accepted the values.
     */
    public void saveProperties() {

	// A blank alias stores null rather than an empty string.
	String temp = getAliasName();
        if (temp.length() == 0) {
            fsa.getSessionManagerPrv().setProperty("fsa.comm.name", null);
        } else {
            fsa.getSessionManagerPrv().setProperty("fsa.comm.name", temp);
        }

	if (currentMode == HTTP) {

   	    // NORMALIZE
            temp = serverField.getText().trim();

            // Makes sure the text starts with the default protocol, ignoring case, before it is
            // rebuilt below.
            try {
                new URL(temp);
                if (!temp.toLowerCase().startsWith(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol").toLowerCase()))
                	throw new MalformedURLException(temp);

            }
            catch (MalformedURLException m) {
                temp = fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol") + temp;
            }

            try {

                URL url = new URL(temp);

	    	StringBuffer buf = new StringBuffer();
                buf.append(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol").toLowerCase());

                if (url.getHost() != null) buf.append(url.getHost());

                if (url.getPort() == -1) {
	            buf.append(":" + fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultPort"));
                } else {
	            buf.append(":");
	            buf.append(url.getPort());
	        }

                if (url.getFile() == null || url.getFile().equals("/") || url.getFile().length() == 0)
	            buf.append(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultExtension"));
                else
	            buf.append(url.getFile());

	    	temp = buf.toString();
	    	// If parsing fails, temp keeps the protocol-prefixed raw text, which is still saved
	    	// below.
	    	serverLocation.setLocation(temp);
            }
            catch (MalformedURLException m) {}

	} else if (currentMode == NETWORK) {
            temp = getNetworkPath();

        } else {

            temp = getFileRelativePath();
        }

	fsa.getSessionManagerPrv().setProperty("fsa.comm", temp);
	serverLocation.setLocation(temp);

        // The trimmed text as typed is stored, not the absolute path. A field cleared to blank
        // writes an empty string when a previous value existed.
        if (oldPrivateKey == null || !oldPrivateKey.equalsIgnoreCase(getPrivateKeyRelativePath()))
            fsa.getSessionManagerPrv().setProperty("fsa.session.prvkeyf", getPrivateKeyRelativePath());

        if (oldPublicKey == null || !oldPublicKey.equalsIgnoreCase(getPublicKeyRelativePath()))
            fsa.getSessionManagerPrv().setProperty("fsa.session.pubkeyf", getPublicKeyRelativePath());

        // The flag is stored whether or not it changed.
        fsa.getSessionManagerPrv().setBooleanProperty(readOnlyCheckboxProperty, isReadOnlyMode());
    }

    /**
     * Returns the trimmed field text, or an empty string when blank. This is the form saved to
     * properties, so relative paths stay relative.
     */
    final String getPrivateKeyRelativePath() {
        String name = privateKeyField.getText().trim();

        if (name.trim().length() == 0) {
            return "";
        }

        return name;
     }

     final String getPublicKeyRelativePath() {
        String name = publicKeyField.getText().trim();

        if (name.trim().length() == 0) {
            return "";
        }

        return name;
     }

   	/**
   	 * Resolves the field against the working directory. It returns null for a blank field or for a
   	 * path with no parent, such as a root. checkParametersKeys reports that null as an invalid
   	 * path.
   	 */
   	private String getPrivateKeyFile() {

        String name = privateKeyField.getText().trim();

        if (name.trim().length() == 0) {
            return null;
        }

        File temp = new File(name).getAbsoluteFile();
    	if (temp.getParent() == null) return null;
    		return temp.getAbsolutePath();
    }


    private String getPublicKeyFile() {

        String name = publicKeyField.getText().trim();

        if (name.trim().length() == 0) {
            return null;
        }

        File temp = new File(name).getAbsoluteFile();
        if (temp.getParent() == null) return null;
            return temp.getAbsolutePath();

    }

    /**
     * Trimmed alias text. A blank alias is treated as missing by the duplicate check.
     */
    private String getAliasName() {
        String name = nameField.getText().trim();

        if (name.length() == 0) {
            return "";
        }

        return name;
    }


    /**
     * Used both to validate and to save the local directory, so it is stored in absolute form.
     */
    private String getFileRelativePath() {

        String name = fileField.getText().trim();

        if (name.trim().length() == 0) {
            return "";
        }

        // A non-blank path is returned absolute, resolved against the working directory.
        name = new File(name).getAbsolutePath();

        return name;
    }

    /**
     * The trimmed network field text, or an empty string when blank. It returns null when the
     * network field is not part of the layout.
     */
    private String getNetworkPath() {
        if (windows) {
            String name = winField.getText().trim();

            if (name.trim().length() == 0) return "";

            return name;
        }
        return null;
    }


    /**
     * Enables or disables the key labels, fields and browse buttons together. The field contents
     * are kept, so unticking read-only shows the earlier paths again.
     */
    private void updateKeysPanel(boolean enable) {
        jLabelPrivate.setEnabled(enable);
        jLabelPublic.setEnabled(enable);

        pubkeyBrowse.setEnabled(enable);
        prvkeyBrowse.setEnabled(enable);

        publicKeyField.setEnabled(enable);
        privateKeyField.setEnabled(enable);
    }

    private boolean isReadOnlyMode() {
      return readOnlyCheckbox.isSelected();
    }

    /**
     * Filters every insertion into the server field, from typing, pasting or setText. Text that
     * URLName accepts goes in unchanged, other text goes in with the characters cut that
     * URLName.cutInvalidChars removes, and null text is ignored.
     */
    class ServerDocument extends FPlainDocument {
        public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
            if (text != null) {
                if (URLName.isURLValid(text))
                    super.insertString(offs, text, attributes);
                else
                    super.insertString(offs, URLName.cutInvalidChars(text), attributes);
            }
        }
    }

}
