/*
 * Builds the setup page's server address input: a help text, a label and one text field laid out
 * in a grid. The field is pre-filled from the "fsa.comm.fsms1" session property, or else from the
 * CommDir entry of the setup.commdir file in the FSA home, or else from the default protocol
 * property followed by the "defaultName" resource. Every insertion into the field passes through
 * ServerDocument, which cuts characters that URLName rejects. Callers watch edits through
 * addDocumentListener and read the result through getServerLocation, which rebuilds the text into
 * protocol, host, port and path.
 */
package com.telteno.fspmc.ui.common.setup;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.net.URLName;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.ServerLocation;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

final class ServerPanel extends FPanel {
    /**
     * Working directory path, normalized in the constructor so that it always ends with the
     * platform separator.
     */
    private String userDir;

    private final FsaPrivateApi fsa;
    private final ServerLocation location;

    private final FTextField httpServerField;

    ServerPanel(FsaPrivateApi fsa) {
        super(new FGridBagLayout());
        userDir = System.getProperty("user.dir");
        // A separator is appended only when one is missing, so "/home/u" becomes "/home/u/" while
        // "/home/u/" is left as it is.
        if (userDir.charAt(userDir.length() - 1) != File.separatorChar) {
            userDir += File.separatorChar;
        }
        // The field gets its ServerDocument here, before createPanel puts any text in it, so that
        // the pre-filled value is filtered as well.
        httpServerField = new FTextField(new ServerDocument());
        this.fsa = fsa;
        // The location must exist before createPanel runs, because createPanel sets its protocol
        // type.
        location = new ServerLocation(fsa.getSessionManagerPrv(), "", 1, 1);
        createPanel();
    }

    private void createPanel() {
        httpServerField.enableInputMethods(false);

        HelpText helpText = new HelpText(ResourceUtils.getResourceString("serverHelpText"));
        FLabel serverAddressLabel = new FLabel();
        UiResourceUtils.setTextAndMnemonicFromResources(serverAddressLabel, httpServerField, "serverAddressLabel");

        // Row 0 holds the help text across both columns. Row 1 holds the label and the field, and
        // only the field takes extra width (weightx 1.0). Row 2 is glue with weighty 1.0, which
        // soaks up the spare height and keeps the content at the top.
        add(helpText, FGridBagLayout.getSharedConstraints(
            0, 0, 2, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        add(serverAddressLabel, FGridBagLayout.getSharedConstraints(
            0, 1, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 16, 32, 0, 0));
        add(httpServerField, FGridBagLayout.getSharedConstraints(
            1, 1, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 16, 8, 0, 32));
        add(UiUtils.createGlue(), FGridBagLayout.getSharedConstraints(
            0, 2, 2, 1, 0.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

        httpServerField.setEnabled(true);
        httpServerField.setEditable(true);
        initPmsAddressField();
        location.setServerLocationType(ServerLocation.HTTP_PROTOCOL);

        // Select the default host name part of the address on focus.
        httpServerField.addFocusListener(new FocusAdapter() {
            // Selects the first occurrence of the default name so that typing replaces only that
            // part. For example, a six-character default name found at index 7 selects the span 7
            // to 13. Nothing is selected when the name is absent.
            public void focusGained(FocusEvent e) {
                String value = httpServerField.getText();
                String defaultName = ResourceUtils.getResourceString("defaultName");
                int index = value.indexOf(defaultName);
                if (index != -1) {
                    httpServerField.setSelectionStart(index);
                    httpServerField.setSelectionEnd(index + defaultName.length());
                }
            }
        });
    }

    public boolean requestDefaultFocus() {
	return httpServerField.requestFocusInWindow();
    }

    /**
     * The trim check also treats a commdir value made only of whitespace as missing, and replaces
     * it with the default protocol followed by the default name.
     */
    private void initPmsAddressField() {
        String commDir = getDefaultCommDir();
        httpServerField.setText(commDir);
    	if (httpServerField.getText().trim().length() == 0) {
    		StringBuilder buf = new StringBuilder();
            buf.append(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol"));
            buf.append(ResourceUtils.getResourceString("defaultName"));
            httpServerField.setText(buf.toString());
    	}
    }
    
    /**
     * Normalizes the entered server address. If it parses as a URL, it is
     * rebuilt with the default protocol, and the default port and extension
     * are added when missing. Otherwise the trimmed text is returned as is.
     * @return Fixed server location
     */
    String getServerLocation() {
        // A null text yields "", and ServerWizardPage treats "" as a reason to keep Next disabled.
        if(httpServerField.getText() == null) {
            return "";
        }
        String serverLocation = httpServerField.getText().trim();
        try {
            URL url = new URL(serverLocation);
            StringBuilder buf = new StringBuilder();
            // The protocol the user typed is discarded. Nothing is placed between the protocol
            // property and the host, so any separator has to come from the property value itself.
            buf.append(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultProtocol"));
            if (url.getHost() != null) {
                buf.append(url.getHost());
            }
            if (url.getPort() == -1) {
                buf.append(":" + fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultPort"));
            } else {
                buf.append(":");
                buf.append(url.getPort());
            }
            // An empty path, or a root path of "/", is replaced by the default extension.
            if ((url.getFile() != null) && (!url.getFile().equals("/")) && (url.getFile().length() != 0)) {
                buf.append(url.getFile());
            } else {
                buf.append(fsa.getSessionManagerPrv().getProperty("fsa.comm.defaultExtension"));
            }
            serverLocation = buf.toString();
        } catch (MalformedURLException e) {
            // Text without a scheme the URL class recognizes, such as "srv" alone, is returned
            // trimmed and unchanged. Blank text therefore also comes back as "".
            serverLocation = httpServerField.getText().trim();
        }
        return serverLocation;
    }

    /**
     * Listeners are added only after construction, so the initial setText from initPmsAddressField
     * never reaches them. Only later edits do.
     */
    void addDocumentListener(DocumentListener docListener) {
        httpServerField.getDocument().addDocumentListener(docListener);
    }

    /**
     * Key listeners registered on the panel are attached to the text field instead, so they
     * receive the field's key events rather than the panel's.
     */
    public void addKeyListener(KeyListener keyListener) {
        httpServerField.addKeyListener(keyListener);
    }

    private String getDefaultCommDir() {
        // The session property takes precedence. The setup.commdir file is read only when that
        // property is null.
        String commdir =fsa.getSessionManagerPrv().getProperty("fsa.comm.fsms1"); 
        if (commdir == null) {
            String fsaHome = fsa.getSessionManagerPrv().getFSAHome();
            // The file name is joined directly to the FSA home path, with no separator added
            // between them.
            String setupCommdirFileName = fsaHome + "setup.commdir";
            try {
                IniFile setupCommdirFile = new IniFile(setupCommdirFileName);
                commdir = setupCommdirFile.getUTF8String("CommDir", "CommDir");
            } catch (FileNotFoundException ex) {}
            catch (IOException ex) {
            }
        }
        if (commdir == null) {
            return "";
        }
        return commdir;
    }
    
    /**
     * Document that strips characters not allowed in a URL.
     */
    class ServerDocument extends FPlainDocument {
        /**
         * Null text inserts nothing. Text that URLName accepts as a whole is inserted unchanged,
         * and any other text is inserted after URLName.cutInvalidChars has been applied, so pasted
         * input is filtered the same way as typed input.
         */
        public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
            if (text != null) {
                if(URLName.isURLValid(text)) {
                    super.insertString(offs, text, attributes);
                }
                else {
                    super.insertString(offs, URLName.cutInvalidChars(text), attributes);
                }
            }
        }
    }
}
