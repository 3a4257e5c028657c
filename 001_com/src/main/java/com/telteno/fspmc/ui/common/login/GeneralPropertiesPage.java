package com.telteno.fspmc.ui.common.login;

import com.telteno.common.awt.BrowseButton;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FFileChooser;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.io.IOUtils;
import com.telteno.common.net.URLName;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fspmc.ui.common.setup.KeysWizard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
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
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * This class represents "General" page in connection properties dialog.
 */
final class GeneralPropertiesPage extends ConnectionPropertiesPage {
    private static final String READ_ONLY_CHECKBOX_PROPERTY =
        "fsa.session.readOnlyConnection";
    private final FsaPrivateApi fsa;
    private final SessionManagerPrv sessionManager;
    private final BrowseButton privateKeyBrowseButton = new BrowseButton();
    private final BrowseButton publicKeyBrowseButton = new BrowseButton();
    private final FCheckBox readOnlyCheckbox =
        new FCheckBox(ResourceUtils.getResourceString("readOnlyCheckBox"));

    private final FLabel publicKeyLabel = new FLabel();
    private final FLabel privateKeyLabel = new FLabel();
    private final FTextField publicKeyField = new FTextField(30);
    private final FTextField privateKeyField = new FTextField(30);
    private final FTextField nameField = new FTextField(30);
    private final String defaultName = ResourceUtils.getResourceString("defaultName");
    private final FTextField httpAddressTextField;
    /**
     * oldPrivateKey and oldPublicKey stay null until attach reads them, so a save without attach
     * writes both key paths.
     */
    private String oldPrivateKey;
    private String oldPublicKey;
    private ServerLocation serverLocation;
    // flag to distinguish this for dialog and setup wizard
    private final boolean setupWizard;
    /**
     * This holds ServerLocation entries and is cast at use. When it is null the duplicate check is
     * skipped.
     */
    private final List locs;

    private final ConnectionPropertiesDialog dialog;

    GeneralPropertiesPage(final FsaPrivateApi fsa, final ServerLocation serverLocation,
            final ConnectionPropertiesDialog dialog, final List locs, final boolean setupWizard) {
        // userDir is declared below this constructor, but its initializer runs right after super()
        // and before this body, so it is already set here.
        super(new FGridBagLayout());

        // make sure the user directory ends with a separator
        if (userDir.charAt(userDir.length() - 1) != File.separatorChar) {
            userDir += File.separatorChar;
        }
        this.setupWizard = setupWizard;
        this.dialog = dialog;
        // The document needs the field's foreground, so it is created first and gets the field
        // afterwards. setTextField must run before any text is inserted, because every edit calls
        // back into textField. The callback also uses fsa, so no text may be set before fsa is
        // assigned.
        ServerDocument document = new ServerDocument();
        httpAddressTextField = new FTextField(document);
        document.setTextField(httpAddressTextField);
        this.locs = locs;
        this.fsa = fsa;
        this.serverLocation = serverLocation;
        sessionManager = fsa.getSessionManagerPrv();
        createPanel();
        addListeners();
        serverLocation.saveTempProperties();
    }

    void setServerLocation(final ServerLocation location) {
        // A location set here is only read from the next attach onwards. The constructor's
        // saveTempProperties call applied only to the first location.
        serverLocation = location;
    }

    private String userDir = System.getProperty("user.dir");

    private void addListeners() {
        privateKeyBrowseButton.addActionListener(
        new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                FFileChooser.browseFileForField(
                    GeneralPropertiesPage.this,
                    ResourceUtils.getResourceString("selectPrivateKeyFile"),
                    privateKeyField,
                    fsa.getSessionManagerPrv().getFsaHome()
                );
            }
        });
        publicKeyBrowseButton.addActionListener(
        new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                FFileChooser.browseFileForField(
                    GeneralPropertiesPage.this,
                    ResourceUtils.getResourceString("selectPublicKeyFile"),
                    publicKeyField,
                    fsa.getSessionManagerPrv().getFsaHome()
                );
            }
        });
    }

    private void createPanel() {
        httpAddressTextField.enableInputMethods(false);
        final FPanel keysPanel = new FPanel(new FGridBagLayout());
        final FPanel serverPanel = new FPanel(new FGridBagLayout());
        final Insets insets = new Insets(0, 0, 0, 0);
        // server
        serverPanel.setBorder(
                new FTitledBorder(ResourceUtils.getResourceString("server"), insets)
        );
        // keys
        keysPanel.setBorder(
                new FTitledBorder(ResourceUtils.getResourceString("keys"), insets)
        );
        // "Connection name:
        final FLabel connectionNameLabel = new FLabel();
        UiResourceUtils.setTextAndMnemonicFromResources(
            connectionNameLabel, nameField, "connectionNameLabel"
        );


        UiResourceUtils.setTextAndMnemonicFromResources(
            publicKeyLabel, publicKeyField, "publicKey"
        );
        UiResourceUtils.setTextAndMnemonicFromResources(
            privateKeyLabel, privateKeyField, "privateKey"
        );
        // set tooltips info for public and private keys.
        publicKeyField.setToolTipText(
            ResourceUtils.getResourceString("publicKey.tip")
        );
        privateKeyField.setToolTipText(
            ResourceUtils.getResourceString("privateKey.tip")
        );
        publicKeyBrowseButton.setToolTipText(
            ResourceUtils.getResourceString("pubKeyBrowseTip")
        );
        privateKeyBrowseButton.setToolTipText(
            ResourceUtils.getResourceString("prvKeyBrowseTip")
        );

        // key fields are enabled only when read only mode is not selected
        readOnlyCheckbox.addItemListener(
            new ItemListener() {

                public void itemStateChanged(final ItemEvent e) {
                    // The key controls are enabled exactly when the box is unticked. The listener
                    // fires only on a change, so the controls keep their default enabled state
                    // when attach leaves the box unticked.
                    updateKeysPanel(e.getStateChange() == ItemEvent.DESELECTED);
                }
            }
        );
        // serverPanel.
        add(serverPanel,
            FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
            FGridBagConstraints.Anchor.GB_NORTHWEST,
            FGridBagConstraints.Fill.GB_HORIZONTAL,
            13, 13, 0, 13)
        );
        // keys
        add(keysPanel,
            FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0,
            FGridBagConstraints.Anchor.GB_NORTHWEST,
            FGridBagConstraints.Fill.GB_HORIZONTAL,
            16, 13, 21, 13)
        );

        // ------------ server panel ---------------
        // "Server address
        final FLabel serverAddrLabel = new FLabel();
        UiResourceUtils.setTextAndMnemonicFromResources(
            serverAddrLabel, httpAddressTextField, "serverAddressLabel"
        );
        serverPanel.add(connectionNameLabel,
            FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                8, 16, 0, 0)
        );
        serverPanel.add(nameField,
            FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                8, 8, 0, 0)
        );
        serverPanel.add(serverAddrLabel,
            FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                8, 16, 0, 0)
        );
        serverPanel.add(httpAddressTextField,
            FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                8, 8, 0, 0)
        );

        readOnlyCheckbox.setMnemonic(ResourceUtils.getMnemonicFromResources("readOnlyCheckBoxMnemonic"));
        // ------------ keys panel ---------------
        keysPanel.add(publicKeyLabel,
            FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                8, 16, 0, 0)
        );
        keysPanel.add(publicKeyField,
            FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                8, 8, 0, 0)
        );
        keysPanel.add(publicKeyBrowseButton,
            FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                8, 8, 0, 0)
        );
        keysPanel.add(privateKeyLabel,
            FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                8, 16, 0, 0)
        );
        keysPanel.add(privateKeyField,
            FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 0.0, 1.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                8, 8, 0, 0)
        );
        keysPanel.add(privateKeyBrowseButton,
            FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                8, 8, 0, 0)
        );
        keysPanel.add(readOnlyCheckbox,
            FGridBagLayout.getSharedConstraints(0, 3, 3, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                8, 16, 0, 0)
        );


        // Both fields get a fixed width of 300 and the preferred height of a plain single-line
        // FTextField.
        final Dimension d = new Dimension(300, new FTextField().getPreferredSize().height);
        nameField.setPreferredSize(d);
        httpAddressTextField.setPreferredSize(d);
        // http address field selects the default name placeholder so that
        // the user can overwrite it directly.
        httpAddressTextField.addFocusListener(new FocusAdapter() {

            public void focusGained(final FocusEvent e) {
                final String address = httpAddressTextField.getText();
                // Only the first occurrence of the placeholder is selected, so typing replaces it
                // directly.
                final int i = address.indexOf(defaultName);
                if (i != -1) {
                    httpAddressTextField.setSelectionStart(i);
                    httpAddressTextField.setSelectionEnd(i + defaultName.length());
                }
            }
        });
    }

    /** {@inheritDoc} */
    public void attach(final ConnectionPropertiesDialog dialog) {
        serverLocation.saveTempProperties();
        // The name is captured before the shortening below calls setLocation, so a cancel in
        // detach undoes that change too.
        oldServerLocationName = serverLocation.getServerLocationName();
        if (serverLocation.toString() != null) {
            String name = serverLocation.getName();
            if (name != null && name.trim().length() != 0) {
                nameField.setText(name);
            }
            String location = fsa.getSessionManagerPrv().getProperty("fsa.comm");
            if (location != null) {
                // locations using the default protocol are shown without default port and extension
                if (location.toLowerCase(Locale.ENGLISH).startsWith(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol").toLowerCase(Locale.ENGLISH))) {
                    try {
                        final URL url = new URL(location);
                        final StringBuilder buf = new StringBuilder();
                        buf.append(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol"));
                        if (url.getHost() != null) {
                            buf.append(url.getHost());
                        }
                        // The port is left out when it is the default port or when the URL has
                        // none (-1). An explicit non-default port is kept as ":port".
                        if (!(url.getPort() == fsa.getSessionManagerPrv().getIntProperty("fsa.comm.defaultPort") || url.getPort() == -1)) {
                            buf.append(":");
                            buf.append(url.getPort());
                        }

                        final String file = url.getFile();
                        // The path is dropped when it is exactly the default extension or "/". Any
                        // other path is kept, so the shortened text can still be completed by
                        // saveProperties.
                        if (file != null && !(file.equals(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultExtension")) || file.equals("/"))) {
                            buf.append(file);
                        }
                        location = buf.toString();
                        serverLocation.setLocation(location);
                    } catch (final MalformedURLException ignored) {
                       //
                    }
                }
                httpAddressTextField.setText(location);
            }
            // store old values
            oldPublicKey = fsa.getSessionManagerPrv().getProperty("fsa.session.pubkeyf");
            publicKeyField.setText(oldPublicKey);
            oldPrivateKey = fsa.getSessionManagerPrv().getProperty("fsa.session.prvkeyf");
            privateKeyField.setText(oldPrivateKey);
        }
        // An empty address gets the protocol followed by the placeholder name, which the focus
        // listener then selects.
        if (httpAddressTextField.getText().trim().length() == 0) {
            final StringBuilder buf = new StringBuilder();
            buf.append(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol"));
            buf.append(defaultName);
            httpAddressTextField.setText(buf.toString());
        }
        // Setting the box from the stored flag fires the listener above only if the state actually
        // changes.
        readOnlyCheckbox.setSelected(fsa.getSessionManagerPrv().getBooleanProperty(READ_ONLY_CHECKBOX_PROPERTY));
    }

    private String oldServerLocationName;

    /**
     * {@inheritDoc}
     * <p/>
     * if click cancel serverLocation should reset to last ServerLocationName.
     */
    public void detach(final ConnectionPropertiesDialog dialog, final boolean ok) {
        if (!ok) {
            // On cancel the location goes back to the name captured in attach, undoing the
            // setLocation done there.
            serverLocation.setLocation(oldServerLocationName);
        }
        // clear the fields
        publicKeyField.setText(null);
        privateKeyField.setText(null);
        nameField.setText(null);
        // Clearing matters for the next attach: the name is only filled there when non-blank, and
        // the address placeholder is only set when the field is empty. Setting null here also
        // re-runs the highlight on an empty address.
        httpAddressTextField.setText(null);
    }

    /** {@inheritDoc} */
    String getTitleResourceKey() {
        return "title";
    }

    /**
     * This method is called when user presses OK.
     * <p/>
     * (1) Checks that user has given server address and server address is valid.
     * (2) Checks that no other configured server has the same alias name and
     * location pair. If the alias is empty, the user is asked to give one.
     * (3) Checks that the server location can be created.
     * (4) In setup wizard and when not in read only mode, checks that public and
     * private keys have proper syntax, are not the same file and are usable.
     */
    public void checkProperties() throws CheckPropertiesException {
        String serverAddress = httpAddressTextField.getText().trim();
        checkServerAddress(serverAddress);

        serverAddress = modifyServerAddress(serverAddress);
               String alias = getAliasName();
        String locationName = httpAddressTextField.getText().trim();
        //padding server address
        if (!locationName.toLowerCase(Locale.ENGLISH).startsWith(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol").toLowerCase(Locale.ENGLISH))){
            locationName=fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol")+locationName;
        }
        if (locs != null) {
            for (int i = 0, len = locs.size(); i < len; i++) {
                // skip the location currently being edited
                if (!((i + 1) == serverLocation.getCurrentFsms())) {
                    // This local shadows the serverLocation field, which is why the code after the
                    // loop writes this.serverLocation explicitly.
                    final ServerLocation serverLocation = (ServerLocation) locs.get(i);
                    // check if user has created security manager server with same
                    // location param an alias name
                    if (serverLocation.equals(alias, locationName)) {
                        // if alias is empty ask for a name
                        if (getAliasName().trim().length() == 0) {
                            // Focus moves to the name field before the error, so the user can type
                            // the requested name straight away.
                            nameField.requestFocus();
                            // tell user that name must be given
                            throw new CheckPropertiesException(
                                    ResourceUtils.getDefaultResourceString("inputAlias", new Object[]{locationName}),
                                    ResourceUtils.getResourceString("inputAlias", new Object[]{locationName})
                            );
                        } // else
                        throw new CheckPropertiesException(
                                ResourceUtils.getDefaultResourceString("nameDefineAlready", new Object[]{getAliasName()}),
                                ResourceUtils.getResourceString("nameDefineAlready", new Object[]{getAliasName()})
                        );
                    }
                }
            }
        }
        // Check sm address with the modified address, then restore the location.
        this.serverLocation.setServerLocationType(ServerLocation.HTTP_PROTOCOL);
        // The current name is saved so the location can be put back after the check, on both the
        // failure and the success path.
        final String strPath = this.serverLocation.getServerLocationName();
        this.serverLocation.setLocation(serverAddress);

        // The check runs on the address with the protocol added. This object is left with its
        // previous location whatever the outcome.
        if (!sessionManager.checkAndCreateServerLocation(this.serverLocation, false)) {
            this.serverLocation.setLocation(strPath);
            // checkAndCreateServerLocation() must show error message with its
            // cause
            throw new CheckPropertiesException();
        }
        // "Let's check that security manager client key pair is usable.
        this.serverLocation.setLocation(strPath);
        // Keys are checked only in the setup wizard and only when read-only mode is off. In the
        // dialog they are saved without any check.
        if (setupWizard && !isReadOnlyMode()) {
            checkKeysRelatedProperties();
        }
    }

    /**
     * Checks server address. Checks that server address is not empty string and
     * that the the protocol is okay.
     * @param  address address have to check
     * @throws CheckPropertiesException  exception
     */
    private void checkServerAddress(String address) throws CheckPropertiesException {
        // An address that is only the protocol counts as no address at all.
        if (address == null || address.trim().length() == 0
      || fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol").equalsIgnoreCase(address)) {
            throw new CheckPropertiesException(
                    ResourceUtils.getDefaultResourceString("serverDoesNotDefine"),
                    ResourceUtils.getResourceString("serverDoesNotDefine")
            );
        }
        final String protocol = fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol").toLowerCase(Locale.ENGLISH);
        // Checks that server address protocol is okay.
        if (protocol.length() > 3 && (address.equalsIgnoreCase(protocol.substring(0, protocol.length() - 1))
                || address.equalsIgnoreCase(protocol.substring(0, protocol.length() - 2))
                || address.equalsIgnoreCase(protocol.substring(0, protocol.length() - 3)))) {
            throw new CheckPropertiesException(
                    ResourceUtils.getDefaultResourceString("protocolIsInvalid"),
                    ResourceUtils.getResourceString("protocolIsInvalid")
            );
        }

        try {
            // The address must parse on its own. A parse failure and a rejection by isURLValid
            // both give the same serverUrlPath message.
            new URL(address); // check if this throws exception
            final String defaultProtocol = fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol");
            if (!address.toLowerCase(Locale.ENGLISH).startsWith(defaultProtocol.toLowerCase(Locale.ENGLISH))) {
                address = fsa.getSessionManagerPrv()
                        .getProperty("fsa.comm.defaultProtocol") + address;
                // The prefixed form must also parse. Reassigning the parameter changes only this
                // local copy, not the caller's string.
                new URL(address);
            }
            if (!URLName.isURLValid(address)) {
                // not valid URL
                throw new CheckPropertiesException(
                        ResourceUtils.getDefaultResourceString("serverUrlPath"),
                        ResourceUtils.getResourceString("serverUrlPath")
                );
            }
        } catch (final MalformedURLException ex) {
            // not valid URL
            throw new CheckPropertiesException(
                    ResourceUtils.getDefaultResourceString("serverUrlPath"),
                    ResourceUtils.getResourceString("serverUrlPath")
            );
        }
    }

    /**
     * Modifies server address. If server address does not contain
     * default protocol, it is added.
     * @param address address have to check
     * @return  Modified address
     */
    String modifyServerAddress(final String address) {
        final String defaultProtocol = fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol");
        String modifiedAddress = address;
        // protocol must be added for security manager address
        if (!address.toLowerCase(Locale.ENGLISH).startsWith(defaultProtocol.toLowerCase(Locale.ENGLISH))) {
            // The lower-case protocol is prepended. An address that already starts with the
            // protocol in any case is returned unchanged.
            modifiedAddress
                    = fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol").toLowerCase(Locale.ENGLISH) +
                    address;
        }
        return modifiedAddress;
    }

    /**
     * Checks properties that concerns key generation in case of new connections.
     * Must be used ONLY in setup wizard.
     */
    private void checkKeysRelatedProperties() throws CheckPropertiesException {
        // This guarantees both files are non-null, so the exists() calls below are valid. It may
        // also have created missing parent directories.
        checkKeys();
        final File pubKeyFile =  getPublicKeyFile();
        final File prvKeyFile =  getPrivateKeyFile();
        // If keys do not exist then make them. Tell this information to user.
        if (!pubKeyFile.exists() && !prvKeyFile.exists()) {
            // Fails if user does not want to generate key pair or generation
            // does not finish.
            if (!(fsa.getGUIManagerPrv().userConfirmed(ResourceUtils.getResourceString("createKeys?"),
                    JOptionPane.NO_OPTION)) || !generateKeys()) {
                // Declining or an unfinished wizard fails without a message, because the user has
                // already seen the question.
                throw new CheckPropertiesException();
            }
        } else { // Let's make sure that keys will do like they should.
            checkKeys(getPrivateKeyFile(), getPublicKeyFile());
        }
    }

    /**
     * Checks keys.
     * Does not check if keys exists but checks only that their paths are not null
     * rigth syntax and not same.
     */
    private void checkKeys() throws CheckPropertiesException {
        final File pubkeyf = getPublicKeyFile();
        final File prvkeyf = getPrivateKeyFile();
        if (pubkeyf == null) {
            throw new CheckPropertiesException(
                ResourceUtils.getDefaultResourceString("publicKeyFieldIsInvalid"),
                ResourceUtils.getResourceString("publicKeyFieldIsInvalid")
            );
        }
        if (prvkeyf == null) {
            throw new CheckPropertiesException(
                ResourceUtils.getDefaultResourceString("privateKeyPathIsInvalid"),
                ResourceUtils.getResourceString("privateKeyPathIsInvalid")
            );
        }
        // Paths that differ only in case count as the same file, so they are rejected even on
        // case-sensitive file systems.
        if (pubkeyf.getAbsolutePath().equalsIgnoreCase(prvkeyf.getAbsolutePath())) {
            throw new CheckPropertiesException(
                ResourceUtils.getDefaultResourceString("pathsPubAndPrvKeysEquals"),
                ResourceUtils.getResourceString("pathsPubAndPrvKeysEquals")
            );
        }
        // A parent may be created here after asking the user. getKeyFileFrom never returns a file
        // without a parent, so null does not reach this call from checkKeys.
        checkDir(pubkeyf.getParent());
        checkDir(prvkeyf.getParent());
        checkFile(pubkeyf);
        checkFile(prvkeyf);
    }

    /**
     * Checks keys.
     * If both keys do not exist then an error is raised.
     * Otherwise each key is checked; a missing key gives an error message and
     * a corrupted key asks whether to regenerate the keys.
     * <p/>
     * @param prvKey private key file
     * @param pubKey public key file
     */
    private void checkKeys(final File prvKey, final File pubKey) throws CheckPropertiesException {
        if (!pubKey.exists() && !prvKey.exists()) {
            throw new CheckPropertiesException(
                ResourceUtils.getDefaultResourceString("keysIsNotExist"),
                ResourceUtils.getResourceString("keysIsNotExist")
            );
        }
        // The private key is checked first. If it is regenerated, the public key check then runs
        // on the newly written file.
        checkPrivateKey(prvKey);
        checkPublicKey(pubKey);
    }

    /**
     * Checks private key file.
     * If private key has some major problem, like key format is wrong, then
     * asks user for regeneration of key. Shows error message if key does not
     * exist or generation fails.
     * If something goes wrong then CheckPropertiesException exception is thrown.
     * @param prvKey private key to check
     * @throws com.telteno.fspmc.ui.common.login.CheckPropertiesException if key
     *         check fails
     */
    private void checkPrivateKey(final File prvKey) throws CheckPropertiesException {
        // Send prvkey to key checker...
        if (sessionManager.isPrivateKeyFileValid(prvKey.getAbsolutePath())) {
            return;
        }
                    // If there is file then ...
        if (prvKey.exists()) {
            // "Do you want to regenerate the keys ..."
            if ((fsa.getGUIManagerPrv().userConfirmed(
                    ResourceUtils.getResourceString("regenerateKeys",
                    new Object[]{ResourceUtils.getResourceString("privateKeyCorrupted")}),
                    JOptionPane.NO_OPTION))
                    && generateKeys()) {
                return;
            }
            // Declining or a failed regeneration throws with no message.
            throw new CheckPropertiesException();
        }
        throw new CheckPropertiesException(
                ResourceUtils.getDefaultResourceString("privateKeyIsNotExist"),
                ResourceUtils.getResourceString("privateKeyIsNotExist")
        );
    }

    /**
     * Checks public key file.
     * @see #checkPrivateKey
     * @param pubKey public key file
     * @throws com.telteno.fspmc.ui.common.login.CheckPropertiesException if key
     *         check fails
     */
    private void checkPublicKey(final File pubKey) throws CheckPropertiesException {
        // Send pubkey to key checker...
        if (sessionManager.isPublicKeyFileValid(pubKey.getAbsolutePath())) {
            return;
        }
        if (pubKey.exists()) {
            // "Do you want to regenerate the keys ..."
            if ((fsa.getGUIManagerPrv().userConfirmed(
                    ResourceUtils.getResourceString("regenerateKeys",
                    new Object[]{ResourceUtils.getResourceString("publicKeyCorrupted")}),
                    JOptionPane.NO_OPTION)) && generateKeys()) {
                return;
            }
            throw new CheckPropertiesException();
        }

        throw new CheckPropertiesException(
                ResourceUtils.getDefaultResourceString("publicKeyIsNotExist"),
                ResourceUtils.getResourceString("publicKeyIsNotExist")
        );
    }

    /**
     * Generates keys
     * @return <code>true</code> if key generation was success,
     *         <code>false</code> otherwise.
     */
    private boolean generateKeys() throws CheckPropertiesException {
        // "Create new keys in local station.

        // Check that user can write keys to the file system.
        checkKeyWritable(getPublicKeyFile(), "publicKeyIsNotWritable");
        checkKeyWritable(getPrivateKeyFile(), "privateKeyIsNotWritable");

        KeysWizard wizard = new KeysWizard(
            fsa, dialog,
            getPublicKeyFile().getAbsolutePath(),
            getPrivateKeyFile().getAbsolutePath()
        );
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The wizard's top-left corner is placed 350 px left of and 250 px above the screen
        // centre. A 1920x1080 screen gives (610, 290).
        wizard.setLocation((screenSize.width/2) - 350, (screenSize.height/2) - 250);
        wizard.start();
        return wizard.isFinished();
    }

    private void checkKeyWritable(final File keyFile, final String error) throws CheckPropertiesException {
        try {
            IOUtils.checkFileIsWritable(keyFile);
        } catch (final IOException ex) {
            throw new CheckPropertiesException(
                    ResourceUtils.getDefaultResourceString(error,
                    new Object[]{ex}),
                    ResourceUtils.getResourceString(error,
                            new Object[]{ex})
            );
        }
    }

    /**
     * Checks dir. Creates it if is not exist. And shows error message if
     * directory can't be created.
     * @param dirPath directory path
     * @throws com.telteno.fspmc.ui.common.login.CheckPropertiesException  if
     *         the user declines creating the directory or if it can't be created.
     */
    private void checkDir(final String dirPath) throws CheckPropertiesException {
        if (dirPath == null) {
            return;
        }
        final File dir = new File(dirPath);
        if (!dir.exists()) {
            // A NO_OPTION answer aborts without a message. Any other answer goes on to create the
            // directory.
            if (fsa.getGUIManagerPrv().askConfirmation(
                    ResourceUtils.getResourceString("directoryDoesNotExists_CreateIt?",
                    new Object[]{dir.getAbsolutePath()}))
                    == JOptionPane.NO_OPTION) {
                throw new CheckPropertiesException();
            }
            // mkdirs also creates missing ancestors. It returns false if any part cannot be
            // created.
            if (!dir.mkdirs()) {
                throw new CheckPropertiesException(
                        ResourceUtils.getDefaultResourceString("cannotCreateDirectory",
                        new Object[]{dir.getAbsolutePath()}),
                        ResourceUtils.getResourceString("cannotCreateDirectory",
                                new Object[]{dir.getAbsolutePath()})
                );
            }
        }
    }

    /**
     * Checks file. If file name is null or file is a directory
     * throws CheckPropertiesException.
     * @param file file to check
     * @throws com.telteno.fspmc.ui.common.login.CheckPropertiesException raises a
     *         exception if file is not proper.
     */
    private void checkFile(final File file) throws CheckPropertiesException {
        // A blank name or an existing directory is rejected. A path that does not exist yet
        // passes, because isDirectory is false for it.
        if (file.getName() == null || file.getName().trim().length() == 0
                || file.isDirectory() || file.getName().endsWith(File.separator)) {
            throw new CheckPropertiesException(
                    ResourceUtils.getDefaultResourceString("isNotAFile",
                    new Object[]{file.getAbsolutePath()}),
                    ResourceUtils.getResourceString("isNotAFile",
                            new Object[]{file.getAbsolutePath()})
            );
        }
    }

    /** {@inheritDoc} */
    public void saveProperties() {
        // name
        final String aliasName = getAliasName();
        // A blank alias removes the property instead of storing an empty name.
        if (aliasName.length() == 0) {
            fsa.getSessionManagerPrv().removeProperty("fsa.comm.name");
        } else {
            fsa.getSessionManagerPrv().setProperty("fsa.comm.name",
                    aliasName);
        }
        // serverAddress
        String serverAddress = httpAddressTextField.getText().trim();
        // a parsable address is completed with the default protocol, port and
        // extension where they are missing
        try {
            final URL url = new URL(serverAddress);
            final StringBuilder buf = new StringBuilder();
            // The protocol is written in lower case whatever case the user typed.
            buf.append(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol").toLowerCase(Locale.ENGLISH));
            if (url.getHost() != null) {
                buf.append(url.getHost());
            }
            if (url.getPort() == -1) {
                buf.append(":");
                buf.append(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultPort"));
            } else {
                buf.append(":");
                buf.append(url.getPort());
            }
            if (url.getFile() == null || url.getFile().equals("/") || url.getFile().length() == 0) {
                buf.append(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultExtension"));
            } else {
                buf.append(url.getFile());
            }
            serverAddress = buf.toString();

            serverLocation.setLocation(serverAddress);
        } catch (final MalformedURLException ignored) {
            // Ignored exception
        }
        fsa.getSessionManagerPrv().setProperty("fsa.comm", serverAddress);
        serverLocation.setLocation(serverAddress);
        // save private key
        if (oldPrivateKey == null
                || !oldPrivateKey.equalsIgnoreCase(getPrivateKeyRelativePath())) {
            // The path is written only when it differs from the value read in attach, ignoring
            // case. A null old value always counts as changed, and an empty field stores "".
            fsa.getSessionManagerPrv().setProperty("fsa.session.prvkeyf",
                    getPrivateKeyRelativePath());
        }
        // save public key
        if (oldPublicKey == null
                || !oldPublicKey.equalsIgnoreCase(getPublicKeyRelativePath())) {
            // The same rule as for the private key applies here.
            fsa.getSessionManagerPrv().setProperty("fsa.session.pubkeyf",
                    getPublicKeyRelativePath());
        }
        // save read only mode.
        fsa.getSessionManagerPrv().setBooleanProperty(READ_ONLY_CHECKBOX_PROPERTY, isReadOnlyMode());

        // The location type is forced to 1 on every save. checkProperties sets the same value
        // before its check.
        if (serverLocation.getServerLocationType() != ServerLocation.HTTP_PROTOCOL) {
            serverLocation.setServerLocationType(ServerLocation.HTTP_PROTOCOL);
        }
    }

    /**
     * Gets private key relative path. If there is no path then it returns
     * empty string.
     * @return private key path.
     */
    String getPrivateKeyRelativePath() {
        // This returns the trimmed field text as entered, absolute or relative. That text is what
        // gets stored.
        final String name = privateKeyField.getText().trim();
        if (name.trim().length() == 0) {
            return "";
        }
        return name;
    }

    /**
     * Gets public key relative path. If there is no path then it returns
     * empty string.
     * @return publick key path.
     */
    String getPublicKeyRelativePath() {
        final String name = publicKeyField.getText().trim();
        if (name.trim().length() == 0) {
            return "";
        }
        return name;
    }

    /**
     * Gets private key absolute file. If there is no path then it returns null.
     * @return private key file
     */
    private File getPrivateKeyFile() {
        return getKeyFileFrom(privateKeyField);
    }

    /**
     * Gets public key absolute file. If there is no path then it returns null.
     * @return public key file
     */
    private File getPublicKeyFile() {
        return getKeyFileFrom(publicKeyField);
    }

    /**
     * Gets absolute key file. If there is no path than null is returned.
     * @param keyField key field
     * @return key file or null
     */
    private File getKeyFileFrom(final FTextField keyField) {
        final String name = keyField.getText().trim();
        if (name.trim().length() == 0) {
            return null;
        }
        // A relative name is resolved against the process working directory, not the FSA home used
        // by the browse buttons.
        final File temp = new File(name).getAbsoluteFile();
        // Only a file-system root has no parent, and it is treated as no key file.
        if (temp.getParent() == null) {
            return null;
        }
        return temp;
    }

    /**
     * Gets alias name Trims spaces. If length of text is zero, empty string is
     * returned.
     * @return alias name.
     */
    private String getAliasName() {
        final String name = nameField.getText().trim();
        if (name.length() == 0) {
            return "";
        }
        return name;
    }


    /**
     * Updates keys panel.
     * @param enable true if enable panel and each fiend and button
     *        false otherwise.
     */
    private void updateKeysPanel(final boolean enable) {
        privateKeyLabel.setEnabled(enable);
        publicKeyLabel.setEnabled(enable);
        publicKeyBrowseButton.setEnabled(enable);
        privateKeyBrowseButton.setEnabled(enable);
        publicKeyField.setEnabled(enable);
        privateKeyField.setEnabled(enable);
    }

    private boolean isReadOnlyMode() {
        return readOnlyCheckbox.isSelected();
    }


    private final class ServerDocument extends FPlainDocument {
        FTextField textField;
        private Color defaultForeground;

        void setTextField(FTextField textField) {
            this.textField = textField;
            defaultForeground = textField.getForeground();
        }

        /**
         * Every edit, including setText from attach and detach, re-validates the whole text.
         */
        public void insertString(final int offs, final String text, final AttributeSet attributes) throws BadLocationException {
            super.insertString(offs, text, attributes);
            hightlightInvalidAddress();
        }

        public void remove(final int offs, final int len) throws BadLocationException {
            super.remove(offs, len);
            hightlightInvalidAddress();
        }

        // shows the address in red while it is not valid
        private void hightlightInvalidAddress() throws BadLocationException {
            try {
                final String text = getText(0, getLength());
                // Validation is only used for colouring here: any CheckPropertiesException turns
                // the text red, and checkProperties still enforces the rules on OK.
                checkServerAddress(text);
                textField.setForeground(defaultForeground);
            } catch (final CheckPropertiesException ex) {
                textField.setForeground(Color.RED);
            }
        }

    }

}
