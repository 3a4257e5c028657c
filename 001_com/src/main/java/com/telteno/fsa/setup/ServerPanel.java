/*
 * Lets the user choose where the communication directory lives: an HTTP server address, a network
 * directory or a local directory. On Windows platforms the panel shows three radio buttons, each
 * with its own field. Elsewhere it shows only the HTTP field. The three mode methods (httpActive,
 * winActive, fileActive) enable one field, set the location type and currentMode, and then notify
 * the owning wizard page. getServerLocation uses currentMode to decide which field to read and
 * normalises HTTP input with the configured protocol, port and extension. Initial values come from
 * the fsa.comm.fsms1 property, or failing that from a setup.commdir file.
 */
package com.telteno.fsa.setup;

import com.telteno.fsa.ConnectionAliasPage;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.ServerLocation;
import com.telteno.shaded.common.awt.BrowseButton;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FFileDialog;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FPlainDocument;
import com.telteno.shaded.common.awt.FRadioButton;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.awt.WizardPage;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.net.URLName;
import com.telteno.shaded.common.util.IniFile;
import com.telteno.shaded.common.util.Resources;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Panel for choosing the communication directory location:
 * an HTTP server, a network directory or a local directory.
 */
final class ServerPanel extends FPanel implements Debug{

    /**
     * Component debugging Trace.
     */
    final static JTrace T = JTrace.CREATE_TRACE();


    /**
     * Values for currentMode. They are not the numbers passed to location.setServerLocationType,
     * which uses 1 for HTTP, 2 for network and 0 for file.
     */
    final static int HTTP = 0;
    final static int FILE = 1;
    final static int NETWORK = 2;

    private String userDir = System.getProperty("user.dir");

    /**
     * Starts as HTTP and changes only inside the three mode methods. On non-Windows those methods
     * return early, so it stays HTTP there.
     */
    private int currentMode = HTTP;

    /**
     * Used as the preferred width of the text fields and as the size argument for the help labels.
     */
    final static int fieldSize = 200;

    private FsaPrivateApi fsa;
    private ServerLocation location;

    final FTextField
        httpServerField,
        localCommDirField,
        networkCommDirField;

    private FRadioButton
        httpServerButton,
        localCommDirButton,
        networkCommDirButton;
    
    final FButton 
        localCommDirBrowse,
        networkCommDirBrowse;

    private final String defaultName = Resources.get(ConnectionAliasPage.class, "DefaultName");
    private String networkProtocol = null;
    private String defaultNetworkTemplate;
    /**
     * Replaced in the constructor before createPanel runs. The radio buttons are created only when
     * this is true, so code that touches them checks it first.
     */
    private boolean windows = true;
    private WizardPage page;
    private int wizardWidth;

    ServerPanel(FsaPrivateApi fsa, WizardPage page, int wizardWidth) {
        super(new FGridBagLayout());

        // Adding separator
        if (userDir.charAt(userDir.length()-1) != File.separatorChar) {
            // Ensures userDir ends with the platform separator.
            userDir += File.separatorChar;
        }

        // Text inserted into the HTTP field goes through ServerDocument, which removes invalid URL
        // characters.
        httpServerField = new FTextField(new ServerDocument());
        localCommDirField = new FTextField();
        networkCommDirField = new FTextField();

        localCommDirBrowse = new BrowseButton();
        networkCommDirBrowse = new BrowseButton();
        
        this.fsa = fsa;
        this.page = page;
		this.wizardWidth = wizardWidth;

        // Prefix used to tell network directories from local ones, both in the browse dialogs and
        // when choosing the initial mode.
        networkProtocol = fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultNetworkProtocol");
        defaultNetworkTemplate = Resources.get(ConnectionAliasPage.class, "DefaultNetworkName");

        location = new
            ServerLocation(
            fsa.getSessionManagerPrv(),
            "",
            1,
            1);

        // Platforms 0 and 1 are the Windows platforms
        int platform = fsa.getSessionManagerPrv().getPlatform();
        // Decided before createPanel, because the whole layout branches on it.
        windows = ((platform == 0)
            || (platform == 1));

        // Add GUI items and variables to this GUI
        createPanel();

        // Add all needed eventListeners to this panel
        addListeners();
    }

    /**
     * Returns whether the platform is Windows.
     */
    boolean isWindows() {
        return windows;
    }

    /**
     * This method setup all eventListeners to this panel
     */
    private void addListeners() {
        // localCommDirBrowse  events
        localCommDirBrowse.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                filePathBrowse();
            }
        });
        networkCommDirBrowse.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                winPathBrowse();
            }
        });        
    }


    /**
     * Opens a load dialog at the network field's path with commdir.cfg preselected. Only the
     * chosen directory is kept; the file name is discarded. A directory beginning with
     * networkProtocol goes into the network field. Any other directory goes into the local field
     * and switches to file mode. Cancelling leaves getFile null and changes nothing.
     */
    final void winPathBrowse() {
        FFileDialog d = FFileDialog.getInstance(this,
            Resources.get(ConnectionAliasPage.class, "commDirNetworkDialogTitle"),
            FileDialog.LOAD);

        d.setDirectory(networkCommDirField.getText());
        d.setFile("commdir.cfg");
        d.show();
        if (d.getFile() != null) {
            if (d.getDirectory().startsWith(networkProtocol)) {
                networkCommDirField.setText(d.getDirectory());
            } else {
                localCommDirField.setText(d.getDirectory());
                fileActive();
            }
        }
    }

    /**
     * Mirror of winPathBrowse: starts at the local field's path, and switches to network mode when
     * the chosen directory begins with networkProtocol.
     */
    final void filePathBrowse() {
        FFileDialog d = FFileDialog.getInstance(this,
            Resources.get(ConnectionAliasPage.class, "commDirFileDialogTitle"),
            FileDialog.LOAD);

        d.setDirectory(localCommDirField.getText());
        d.setFile("commdir.cfg");
        d.show();
        if (d.getFile() != null) {
            if (d.getDirectory().startsWith(networkProtocol)) {
                networkCommDirField.setText(d.getDirectory());
                winActive();
            } else {
                localCommDirField.setText(d.getDirectory());
            }
        }
    }

    final String getServerLocation() {
        if (!windows || (currentMode == HTTP)) {
            if (httpServerField.getText() != null) {
                String temp = httpServerField.getText().trim();
                
                try {
                    URL url = new URL(temp);
                    StringBuffer buf = new StringBuffer();
                    buf.append(fsa.getSessionManagerPrv().
                               getProperty("fsa.comm.defaultProtocol"));
                    
                    if (url.getHost() != null) {
                        buf.append(url.getHost());
                    }
                    
                    if (url.getPort() == -1) {
                        buf.append(":" + fsa.getSessionManagerPrv().
                                   getProperty("fsa.comm.defaultPort"));
                    } else {
                        buf.append(":");
                        buf.append(url.getPort()); 
                    }
                    
                    // An empty path, or a root path of "/", is replaced by the
                    // configured default extension.
                    if ((url.getFile() == null) || 
                        (url.getFile().equals("/")) || 
                        (url.getFile().length() == 0)) {
                        buf.append(fsa.getSessionManagerPrv().
                                   getProperty("fsa.comm.defaultExtension"));
                        
                    } else {
                        buf.append(url.getFile());
                    }
                    
                    temp = buf.toString();
                } catch (MalformedURLException m) {
                    return httpServerField.getText().trim();
                }
                
                return temp;
            }
            return httpServerField.getText().trim();
        } else if (currentMode == NETWORK) {
            return networkCommDirField.getText().trim();
        } else {
            return localCommDirField.getText().trim();
        }
    }

    private void createPanel() {
        // No input methods for the server field
        httpServerField.enableInputMethods(false);            
        
        // Windows layout: a help text, then three radio-button rows, each followed by a field
        // indented 40 pixels. Browse buttons sit beside the network and local fields. The last row
        // has weighty 1.0, which keeps the content pushed to the top.
        if (windows) {
            localCommDirBrowse.setToolTipText(Resources.get(ConnectionAliasPage.class, "serverBrowseFileTip"));
            networkCommDirBrowse.setToolTipText(Resources.get(ConnectionAliasPage.class, "networkBrowseFileTip"));
            httpServerButton = new FRadioButton(Resources.get(ConnectionAliasPage.class, "httpRadioButton"));
            httpServerButton.setActionCommand("http");
            httpServerButton.setSelected(true);
            httpServerButton.setMnemonic(Resources.getMnemonic(ConnectionAliasPage.class, "httpRadioButtonMnemonic"));
            localCommDirButton = new FRadioButton(Resources.get(ConnectionAliasPage.class, "fileRadioButton"));
            localCommDirButton.setActionCommand("file");
            localCommDirButton.setMnemonic(Resources.getMnemonic(ConnectionAliasPage.class, "fileRadioButtonMnemonic"));
            networkCommDirButton = new FRadioButton(Resources.get(ConnectionAliasPage.class, "winRadioButton"));
            networkCommDirButton.setActionCommand("win");
            networkCommDirButton.setMnemonic(Resources.getMnemonic(ConnectionAliasPage.class, "winRadioButtonMnemonic"));

            // One listener serves all three buttons and dispatches on the action commands set
            // above.
            ActionListener myListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (e.getActionCommand().equals("http")) {
                        httpActive();
                    }
                    else if (e.getActionCommand().equals("win")) {
                        winActive();
                    }
                    else if (e.getActionCommand().equals("file")) {
                        fileActive();
                    }
                }
            };

            // The group makes the three modes mutually exclusive.
            ButtonGroup group = new ButtonGroup();
            group.add(httpServerButton);
            group.add(networkCommDirButton);
            group.add(localCommDirButton);

            httpServerButton.addActionListener(myListener);
            networkCommDirButton.addActionListener(myListener);
            localCommDirButton.addActionListener(myListener);
            
            add(
                new MultiLineLabel(
                    Resources.get("serverHelpText"), wizardWidth, fieldSize),
                FGridBagLayout.getSharedConstraints(
                    0, 0,
                    2, 1,
                    1.0, 0.0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE,
                    0,0,5,0,0,0));

            //Adding http server label
            add(
                httpServerButton,
                FGridBagLayout.getSharedConstraints(
                    0, 1,
                    3, 1,
                    0.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE,
                    5,0,0,5,0,0));   
            
            //Add HTTP special http server field            
            add(
                httpServerField,
                FGridBagLayout.getSharedConstraints(
                    0, 2,
                    1, 1,
                    0.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL,
                    5,40,5,5,0,0));

            // Adding Network button
            add(
                networkCommDirButton,
                FGridBagLayout.getSharedConstraints(
                    0, 3,
                    3, 1,
                    0.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE,
                    5,0,0,5,0,0));
            
            // Add Network field
            add(
                networkCommDirField,
                FGridBagLayout.getSharedConstraints(
                    0, 4,
                    1, 1,
                    0.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL,
                    5,40,5,5,0,0));

            // Add Network browse button
            add(
                networkCommDirBrowse,
                FGridBagLayout.getSharedConstraints(
                    1, 4,
                    1, 1,
                    0.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE,
                    5,5,5,5,0,0));


            // Add File Button
            add(
                localCommDirButton,
                FGridBagLayout.getSharedConstraints(
                    0, 5,
                    3, 1,
                    0.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE,
                    5,0,0,5,0,0));

            // Add File Field
            add(
                localCommDirField,
                FGridBagLayout.getSharedConstraints(
                    0, 6,
                    1, 1,
                    0.0, 1.0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL,
                    5,40,5,5,0,0));

            // Add File browse button
            add(localCommDirBrowse,
            FGridBagLayout.getSharedConstraints(
                1, 6,  
                1, 1,
                0.0, 1.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                5,5,5,5,0,0));

            // When the field gains focus, the default template text is selected, so typing
            // replaces it directly.
            networkCommDirField.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                    String temp = networkCommDirField.getText();
                    int i = temp.indexOf(defaultNetworkTemplate);
                    if (i != -1) {
                        networkCommDirField.setSelectionStart(i);
                        networkCommDirField.setSelectionEnd(i + defaultNetworkTemplate.length());
                    }
                }
                public void focusLost(FocusEvent e) {
                }
            });
            

            // Let's Set Values
            String str = getDefaultCommDir();
            if (str.startsWith("http://")) {
                httpServerField.setText(str);
                httpActive();
            }
            else if (str.startsWith(networkProtocol)) {
                networkCommDirField.setText(str);
                winActive();
            }
            else {
                localCommDirField.setText(str);
                fileActive();              
            }

            // The network field gets the template even when another mode is active, so switching
            // to network later shows a ready value.
            if (networkCommDirField.getText().trim().length() == 0) {
                networkCommDirField.setText(networkProtocol + defaultNetworkTemplate);
            }

            // All three fields share a fixed width of fieldSize and take their height from the
            // local field's preferred height.
            Dimension d = new Dimension(fieldSize, localCommDirField.getPreferredSize().height);
            httpServerField.setPreferredSize(d);
            networkCommDirField.setPreferredSize(d);
            localCommDirField.setPreferredSize(d);
        }
        else { // Linux mode
            // Non-Windows layout: only the help text, a plain label and the HTTP field. The
            // httpActive call below returns immediately here, since the radio buttons were never
            // created.
            add(
                new MultiLineLabel(
                    Resources.get("serverLinuxHelpText"), wizardWidth, fieldSize),
                FGridBagLayout.getSharedConstraints(
                    0, 0,
                    2, 1,
                    1.0, 0.0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE,
                    0,0,5,0,0,0));
            
            // Adding http server label
            add(
                new FLabel(Resources.get("serverLinuxLabel")),
                FGridBagLayout.getSharedConstraints(
                    0, 1,
                    3, 1,
                    0.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE,
                    5,0,0,5,0,0));   
            
            //Add HTTP special http server field            
            add(
                httpServerField,
                FGridBagLayout.getSharedConstraints(
                    0, 2,
                    1, 1,
                    0.0, 1.0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL,
                    5,40,5,5,0,0));

            // Let's Set Values
            String str = getDefaultCommDir();
            if (str.startsWith("http://")) {
                httpServerField.setText(str);
                httpActive();
            }

            Dimension d = new Dimension(fieldSize, localCommDirField.getPreferredSize().height);
            httpServerField.setPreferredSize(d);
        }

        // Runs on both platforms: an empty HTTP field is filled with the default protocol followed
        // by the default name.
        if (httpServerField.getText().trim().length() == 0) {
            StringBuffer buf = new StringBuffer();
            buf.append(fsa.getSessionManagerPrv().
                getProperty("fsa.comm.defaultProtocol"));
            buf.append(defaultName);
            httpServerField.setText(buf.toString());
        }

        // Selects the default name on focus, so the user can overwrite just that part.
        httpServerField.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                String temp = httpServerField.getText();
                int i = temp.indexOf(defaultName);
                if (i != -1) {
                    httpServerField.setSelectionStart(i);
                    httpServerField.setSelectionEnd(i + defaultName.length());
                }
            }
            public void focusLost(FocusEvent e) {
            }
        });        
    }

    /**
     * Add document listener to all text field components
     */
    final void addDocumentListener(DocumentListener docListener) {
        
        // On non-Windows only the HTTP field is in the layout, so only it receives the listener.
        if( windows ) {
            networkCommDirField.getDocument().addDocumentListener(docListener);
            localCommDirField.getDocument().addDocumentListener(docListener);
        }
        httpServerField.getDocument().addDocumentListener(docListener);
    }

    /**
     * Adds keyListener to all its components.
     */
    public final void addKeyListener(final KeyListener keyListener) {
        if( windows ) {
            networkCommDirField.addKeyListener(keyListener);
            localCommDirField.addKeyListener(keyListener);
        }
        httpServerField.addKeyListener(keyListener);
    }

    /**
     * Adds keyListener to all its buttons components.
     */
    public final void addKeyButtonListener(final KeyListener keyListener) {
        // The radio buttons exist only on Windows, and the browse buttons are placed in the layout
        // only there, so nothing is registered otherwise.
        if( windows ) {
            networkCommDirButton.addKeyListener(keyListener);
            localCommDirButton.addKeyListener(keyListener);
            networkCommDirBrowse.addKeyListener(keyListener);
            localCommDirBrowse.addKeyListener(keyListener);
            httpServerButton.addKeyListener(keyListener);
        }
    }

    /**
     * Returns the default communication directory from the fsa.comm.fsms1
     * property or from the setup.commdir file, or an empty string.
     */
    private String getDefaultCommDir() {
        // The property takes precedence. Otherwise the code reads key CommDir in section CommDir
        // of setup.commdir. The file name is built by plain concatenation, so fsaHome must already
        // end with a separator. A missing or unreadable file is silently ignored, and the result
        // becomes "".
        String commdir = fsa.getSessionManagerPrv().getProperty("fsa.comm.fsms1");
        
        if (commdir == null) {
            String fsaHome = fsa.getSessionManagerPrv().getFSAHome();            
            String setupCommdirFileName = fsaHome + "setup.commdir";
            IniFile setupCommdirFile;
            
            try {                
                setupCommdirFile = new IniFile(setupCommdirFileName);
                commdir = setupCommdirFile.getUTF8String("CommDir", "CommDir");
            } catch (FileNotFoundException ex) {
                ; // No setup.commdir file
            } catch (IOException ex) {
            }
        }
        // Set default values
        if (commdir == null) {
            return "";
        } else {
            return commdir;
        }
    }

    /**
     * Puts http page default button on
     * and gets focus
     */
    private void httpActive() {
        // Guards against the radio buttons being null on non-Windows.
        if (!windows) {
            return;
        }
        
        httpServerButton.setSelected(true);
        
        /*  FILES */
        networkCommDirField.setEnabled(false);
        networkCommDirField.setEditable(false);
        
        localCommDirField.setEnabled(false);
        localCommDirField.setEditable(false);
        
        localCommDirBrowse.setEnabled(false);
        networkCommDirBrowse.setEnabled(false);
        
        /* HTTP */
        httpServerField.setEnabled(true);
        httpServerField.setEditable(true);

        if (httpServerField.getText().trim().length() == 0) {
            StringBuffer buf = new StringBuffer();            
            buf.append(fsa.getSessionManagerPrv().
                       getProperty("fsa.comm.defaultProtocol"));
            buf.append(defaultName);
            httpServerField.setText(buf.toString());
        }
        
        httpServerField.requestFocus();

        // fireStateChanged comes last, so listeners on the page see the new currentMode and field
        // states.
        location.setServerLocationType(1);
        currentMode = HTTP;
        page.fireStateChanged();
    }
    
    /**
     * Puts network directory button on
     * and gets focus
     */
    private void winActive() {
        if (!windows) {
            return;
        }
        /* HTTP */
        httpServerField.setEditable(false);
        httpServerField.setEnabled(false);
        /*  FILES */
        localCommDirField.setEnabled(false);
        localCommDirField.setEditable(false);
        networkCommDirButton.setSelected(true);
        /* NETWORK */
        networkCommDirField.setEnabled(true);
        networkCommDirField.setEditable(true);
        localCommDirBrowse.setEnabled(false);
        networkCommDirBrowse.setEnabled(true);
        networkCommDirField.requestFocus();
        location.setServerLocationType(2);
        
        // Refills the network template if the user has cleared the field.
        if (networkCommDirField.getText().trim().length() == 0) {
            StringBuffer buf = new StringBuffer();
            buf.append(networkProtocol + defaultNetworkTemplate);
            networkCommDirField.setText(buf.toString());
        }
        currentMode = NETWORK;
        page.fireStateChanged();
    }
    
    /**
     * Puts local directory button on
     * and gets focus
     */
    private void fileActive() {
        if (!windows) {
            return;
        }
        /*  FILES */
        networkCommDirField.setEnabled(false);
        networkCommDirField.setEditable(false);
        networkCommDirBrowse.setEnabled(false);
        localCommDirButton.setSelected(true);
        localCommDirBrowse.setEnabled(true);
        localCommDirField.setEnabled(true);
        localCommDirField.setEditable(true);
        httpServerField.setEnabled(false);
        httpServerField.setEditable(false);
        localCommDirField.requestFocus();
        // Location type 0 marks a local directory.
        location.setServerLocationType(0);
        currentMode = FILE;
        page.fireStateChanged();
    }

    /**
     * Every insertion, whether typed, pasted or set through setText, is checked with
     * URLName.isURLValid. Invalid text has its bad characters removed by cutInvalidChars before
     * insertion, and a null string inserts nothing.
     */
    class ServerDocument extends FPlainDocument {
        public void insertString(int offs, String str, AttributeSet attributes)
            throws BadLocationException {

            if (str != null) {
                if (URLName.isURLValid(str)) {
                    super.insertString(offs, str, attributes);
                }
                else {
                    super.insertString(offs, URLName.cutInvalidChars(str), attributes);
                }
            }
        }
    }
}
