package com.telteno.vpn.conn.wizards;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.util.SimpleVector;

import com.telteno.shaded.common.awt.FPlainDocument;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.net.DNSName;
import com.telteno.shaded.common.net.EmailAddress;
import com.telteno.shaded.common.net.IP;
import com.telteno.shaded.common.net.X500DN;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Wizard page for the host endpoint. The endpoint is either free text typed into endPointField1 or
 * the space-joined names of the domains in endPoint1. The field's document edits that same list,
 * so deleting text can drop domains.
 */
final class HostConnectionTemplateEndpointWizardPage extends ConnectionWizardPage
  implements DocumentListener, Debug
{
    // Tracing facility.
    static JTrace T = JTrace.CREATE_TRACE();

    /* package */
    final HostConnectionTemplateEndpointPanel panel =
    new HostConnectionTemplateEndpointPanel();

    // smartcard is disabled by default
    private boolean isSmartcardEnabled = false;

    // Default constructor
    /* package */
    HostConnectionTemplateEndpointWizardPage(String title)
    {
        super(title);
        this.setLayout(new BorderLayout());
        this.add(panel, BorderLayout.CENTER);
        // Set endpoint to remote endpoint
        panel.endPointField1.setEditable(true);
        // endPoint1 is already set here because field initializers run before the constructor
        // body. Passing true lets the user type free text while no domain is selected.
        panel.endPointField1.setDocument(new EndpointDocument(
            this.endPoint1, true, panel.endPointField1));
        // The listener goes on the new document; one added before setDocument would stay on the
        // replaced document.
        panel.endPointField1.getDocument().addDocumentListener(this);
        // Set controlPanel title
        setControlTitle(Resources.
            get(HostConnectionTemplateEndpointWizardPage.class, "ControlTitle"));
        panel.setHelp(Resources.
            get(HostConnectionTemplateEndpointWizardPage.class, "Help"));
        // add ActionListener for buttons
        panel.button1.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                selectEndpoints();
            }
        });

        panel.smartCardCheckbox.addItemListener(new ItemListener()
        {
           public void itemStateChanged(ItemEvent event)
           {
                 smartCardStateChanged(panel.smartCardCheckbox.isSelected());
           }
        });
        // set input constraints for X.500 attribute fields
        panel.organizationField.setDocument(new SmartCardDocument());
        panel.organizationUnitField.setDocument(new SmartCardDocument());
        panel.commonNameField.setDocument(new SmartCardDocument());
        panel.additionalFieldsField.setDocument(new SmartCardDocument());
    }

    // Tracks when check boxes are checked/unchecked.
    private void smartCardStateChanged(boolean isSmartcardEnabled)
    {
        this.isSmartcardEnabled = isSmartcardEnabled;
        panel.setSmartcardFieldsEnabled(this.isSmartcardEnabled);
        // if no endpoint domains are selected, reset the endpoint text
        if (endPoint1.isEmpty()) {
            // Any toggle with no domain selected clears the text, so typed free text cannot carry
            // over into smartcard mode, where EndpointDocument drops typed input.
            setEndpointString("");
        }
    }

    // Fired on DocumentEvent.CHANGE
    public final void changedUpdate(DocumentEvent e)
    {
        // Every edit of the endpoint text fires a wizard state change, so the page's button state
        // follows the text.
        fireStateChanged();
    }

    // Fired on DocumentEvent.INSERT
    public final void insertUpdate(DocumentEvent e)
    {
        fireStateChanged();
    }

    // Fired on DocumentEvent.REMOVE
    public final void removeUpdate(DocumentEvent e)
    {
        fireStateChanged();
    }

    public boolean isNextEnabled()
    {
        // Next stays enabled; next() does the validation and reports a problem in a message
        // dialog.
        return true;
    }

    /**
     * Same checks as next(), without dialogs or side effects; keep the two in step.
     */
    public boolean canNextWithoutWarning()
    {
        // Null or blank text fails. The space and format checks apply only to free text: with
        // domains selected, the text is their names joined by spaces.
        if (getEndpointString() != null &&
            getEndpointString().trim().length() != 0)
        {
            // Check if local Endpoint is valid
            if (endPoint1.isEmpty() &&
                getEndpointString().indexOf(" ") != -1)
            {
                // Free text may hold only one endpoint; a space means several.
                return false;
            }
            // Check if local Endpoint is valid
            if ((endPoint1.isEmpty()) &&
                (!IP.isValid(getEndpointString())) &&
                (!DNSName.isValid(getEndpointString())) &&
                (!EmailAddress.isValid(getEndpointString())) &&
                (!X500DN.isValid(getEndpointString())))
            {
                // Free text must be a valid IP address, DNS name, email address or X.500 DN.
                return false;
            }

            // check additional fields field
            if (isSmartcardEnabled &&
                panel.additionalFieldsField.getText().trim().length() > 0 &&
                isCorrectAdditionalFields(panel.additionalFieldsField.getText().trim()) != null)
            {
                return false;
            }

            return true;
        }
        return false;
    }

    public boolean next()
    {
        if (getEndpointString() != null &&
            getEndpointString().trim().length() != 0)
        {

            // Check if local Endpoint is valid
            if (endPoint1.isEmpty() && getEndpointString().indexOf(" ") != -1) {
                ((ConnectionWizard)getWizard().getWindow())
                .getContext()
                .getGUIManager()
                .showErrorMessage(Resources.
                                  get(ConnectionWizard.class, "message10"));
                return false;
            }

            // Check if local Endpoint is valid
            if ((endPoint1.isEmpty()) &&
                (!IP.isValid(getEndpointString())) &&
                (!DNSName.isValid(getEndpointString())) &&
                (!EmailAddress.isValid(getEndpointString())) &&
                (!X500DN.isValid(getEndpointString())))
            {
                ((ConnectionWizard)getWizard().getWindow())
                .getContext()
                .getGUIManager()
                .showErrorMessage(Resources.
                                  get(ConnectionWizard.class, "message8"));
                return false;
            }

            // Check additional fields
            if (isSmartcardEnabled &&
                panel.additionalFieldsField.getText().trim().length() > 0 &&
                isCorrectAdditionalFields(panel.additionalFieldsField.getText().trim()) != null) {
                return false;
            }

            // Runs only after every check has passed, so a rejected page leaves the gateway page
            // and the wizard's local endpoint unchanged. The gateway page is looked up by key and
            // may be absent.
            GateWayConnectionTemplateEndpointWizardPage wp2 =
                (GateWayConnectionTemplateEndpointWizardPage)
                getWizard().getWizardPage("connectRemoteHG");
            if (wp2 != null)
            {
                wp2.setEditableGateway(!endPoint1.isEmpty());
            }

            ((ConnectionWizard)getWizard().getWindow()).
                setLocalEndpoint(getEndpointString());

            return super.next();
        }
        else
        {
            ((ConnectionWizard)getWizard().getWindow())
            .getContext()
            .getGUIManager()
            .showErrorMessage(Resources.
                              get(ConnectionWizard.class,
                                  "errorMessageMissedEndpoint"));
            return false;
        }
    }

/**
 * Selected endpoint domains.
 */
    private List   endPoint1       = new FArrayList(5);

    /**
     * Returns the endpoint domain if exactly one is selected, otherwise null
     */
    final Domain getEndpoint()
    {
        // Zero or several selected domains both give null.
        if (endPoint1.size() != 1)
        {
            return null;
        }
        return (Domain) endPoint1.get(0);
    }

    /**
     * Returns the IDs of the selected endpoint domains, or null if none
     */
    final long[] getEndpointID()
    {
        if (endPoint1.isEmpty())
        {
            return null;
        }
        else
        {
            // IDs come in selection order, one per domain.
            int endPoint1Size = endPoint1.size();
            long[] ids = new long[endPoint1Size];
            for (int i = 0; i < endPoint1Size; i++)
            {
                ids[i] = ((Domain) endPoint1.get(i)).getID();
            }
            return ids;

        }
    }

    /**
     * With domains selected, this is their names joined by single spaces.
     */
    final String getEndpointString()
    {
        return panel.endPointField1.getText();
    }

    /**
     * null is stored as an empty field.
     */
    final void setEndpointString(String s)
    {
        if (s != null)
        {
            panel.endPointField1.setText(s);
        }
        else
        {
            panel.endPointField1.setText("");
        }
    }

    // The first endpoint of a list of endpoints
    // Should never be used if you have a smart-card
    final void setEndpoint(Domain domain)
    {
        // Wraps the domain in a one-element list; the list form replaces any earlier selection.
        SimpleVector sv = new SimpleVector(1);
        sv.add(domain);
        setEndpoint(sv);
    }

    // An internal insert into the endpoint text field
    // Ad hoc, must not be used in general for users to edit endpoints etc
    private  boolean internalInsert = false;

    /**
     * Remote Endpoint
     */
    final void setEndpoint(List domainVector)
    {
        // endPoint1 is the list that EndpointDocument edits, so it is refilled before the text is
        // set.
        endPoint1.clear();
        if (domainVector != null)
        {
            StringBuffer names = new StringBuffer();
            for(int i = 0; i < domainVector.size(); i++) {
                Object domain = domainVector.get(i);
                if (i == 0) {
                    // Names are joined by one space, e.g. domains a, bc, d give "a bc d";
                    // EndpointDocument.remove counts each name as its length plus one for this
                    // space.
                    names.append(domain.toString());
                }
                else {
                    names.append(' ');
                    names.append(domain.toString());
                }
                endPoint1.add(domain);
            }
            // Editable again in case EndpointDocument.remove left the field read-only.
            panel.endPointField1.setEditable(true);
            // setText removes the whole old text and then inserts the new text. The flag keeps
            // that full-range remove from clearing the just-filled endPoint1. It also lets
            // insertString accept text while domains are selected. It must be reset afterwards, or
            // user edits would pass the same way.
            internalInsert = true;
            setEndpointString(names.toString());
            internalInsert = false;
            return;
        }
        // A null list leaves endPoint1 empty and clears the text.
        setEndpointString("");
    }

    /**
     * Get X500 properties.
     * Return smartcard defined X500 property
     * (if it doesn't define return null)
     */
    final String getX500Properties()
    {
        // Builds a string such as sc[C="US", O="Acme", OU=, CN="Bob"]. Country index 0 and blank
        // fields leave nothing after "=". O, OU and CN go through codeString; additional fields
        // are appended trimmed, as typed. Returns null when smartcard is off.
        String result = null;
        if (isSmartcardEnabled)
        {
            // get X500 property string
            StringBuffer sb = new StringBuffer("sc[C=");
            if(panel.countryField.getSelectedIndex() != 0) {
                sb.append("\"");
                sb.append(panel.countryField.getSelectedItem().toString());
                sb.append("\"");
            }
            sb.append(", O=");
            if (panel.organizationField.getText().trim().length() > 0) {
                sb.append("\"");
                sb.append(codeString(panel.organizationField.getText().trim()));
                sb.append("\"");
            }
            sb.append(", OU=");
            if(panel.organizationUnitField.getText().trim().length() > 0) {
                sb.append("\"");
                sb.append(codeString(panel.organizationUnitField.getText().trim()));
                sb.append("\"");
            }
            sb.append(", CN=");
            if(panel.commonNameField.getText().trim().length() > 0) {
                sb.append("\"");
                sb.append(codeString(panel.commonNameField.getText().trim()));
                sb.append("\"");
            }
            if(panel.additionalFieldsField.getText().trim().length() > 0) {
                sb.append(", ");
                sb.append(panel.additionalFieldsField.getText().trim());
            }
            sb.append("]");
            result = sb.toString();
        }
        return result;
    }

    // Coder for string values
    private final String codeString(String orig)
    {
        // Backslashes are doubled before quotes are escaped; the other order would double the
        // backslash added before each quote. Example: a\b"c becomes a\\b\"c. Each search resumes
        // two characters on, past the pair just written.
        StringBuffer sb = new StringBuffer(orig);
        int index = orig.indexOf('\\');
        while (index >= 0) {
            sb.replace(index, index + 1, "\\\\");
            orig = sb.toString();
            if (index < sb.length()) {
                index = orig.indexOf('\\', index + 2);
            }
            else {
                index = -1;
            }
        }
        orig = sb.toString();
        index = orig.indexOf('"');
        while (index >= 0) {
            sb.replace(index, index + 1, "\\\"");
            orig = sb.toString();
            if (index < sb.length()) {
                index = orig.indexOf('"', index + 2);
            }
            else {
                index = -1;
            }
        }
        return sb.toString();
    }

    // Decoder for string values
    private final String decodeString(String orig)
    {
        // Two passes: \\ becomes \, then \" becomes ". Example: a\\b\"c becomes a\b"c. Each search
        // resumes one character on, after the single character just written.
        StringBuffer sb = new StringBuffer(orig);
        int index = orig.indexOf("\\\\");
        while (index >= 0) {
            sb.replace(index, index + 2, "\\");
            orig = sb.toString();
            if (index < sb.length()) {
                index = orig.indexOf("\\\\", index + 1);
            }
            else {
                index = -1;
            }
        }
        orig = sb.toString();
        index = orig.indexOf("\\\"");
        while (index >= 0) {
            sb.replace(index, index + 2, "\"");
            orig = sb.toString();
            if (index < sb.length()) {
                index = orig.indexOf("\\\"", index + 1);
            }
            else {
                index = -1;
            }
        }
        return sb.toString();
    }

    /**
     * Set X500 properties
     */
    final void setX500Properties(String s)
    {
        if (s == null) {
            panel.countryField.setSelectedIndex(0);
            panel.smartCardCheckbox.setSelected(false);
            panel.setSmartcardFieldsEnabled(false);
            panel.organizationField.setText("");
            panel.organizationUnitField.setText("");
            panel.commonNameField.setText("");
            panel.additionalFieldsField.setText("");
        }
        else {
            // Any non-null string turns the smartcard option on, even one that does not parse;
            // fields the parse does not reach keep their previous text.
            panel.smartCardCheckbox.setSelected(true);
            panel.setSmartcardFieldsEnabled(true);
            // Parses only the layout getX500Properties writes. index turns -1 when the country
            // quote is unclosed, and the index > 0 checks then skip all later fields. Value
            // lengths are taken before decoding, so each step matches the escaped text. In
            // sc[C="US", O="Acme", OU=, CN="Bob"], index goes 9, 19, 24, 34.
            if (s.startsWith("sc[C=") && s.length() > 8) {
                int index = 5;
                if (s.charAt(index) == '"') {
                    index = s.indexOf('"', index + 1);
                    if (index > 0) {
                        panel.countryField.setSelectedItem(s.substring(6, index));
                        index++;
                    }
                }
                if (index > 0 &&
                    s.startsWith(", O=", index) && s.length() > index + 6) {
                    String value = getValueFromX500(s, index + 4);
                    panel.organizationField.setText(decodeString(value));
                    // A quoted value spans its length plus two quotes; an empty value has no
                    // quotes.
                    if (value.length() > 0) {
                        index += 2;
                    }
                    index += value.length() + 4;
                }
                if (index > 0 &&
                    s.startsWith(", OU=", index) && s.length() > index + 7) {
                    String value = getValueFromX500(s, index + 5);
                    panel.organizationUnitField.setText(decodeString(value));
                    if (value.length() > 0) {
                        index += 2;
                    }
                    index += value.length() + 5;
                }
                if (index > 0 && s.startsWith(", CN=", index)) {
                    if (s.length() > index + 7) {
                        String value = getValueFromX500(s, index + 5);
                        panel.commonNameField.setText(decodeString(value));
                        if (value.length() > 0) {
                            index += 2;
                        }
                        index += value.length() + 5;
                    }
                    else {
                        index += 5;
                    }
                }
                if (index > 0 && index < s.length() && s.startsWith(", ", index) &&
                    s.length() > index + 2) {
                    // Takes the rest except the last character, which is taken to be the closing
                    // "]".
                    String value = s.substring(index + 2, s.length() - 1);
                    panel.additionalFieldsField.setText(decodeString(value));
                }
            }
        }
    }

    // Reads value from quoted string
    private final String getValueFromX500(String s, int index)
    {
        String result = "";
        // Needs an opening quote at index and at least three characters from there. A quote ends
        // the value only after an even number of backslashes, so in "a\"b" the middle quote is
        // skipped. Returns the text between the quotes still escaped. With no closing quote it
        // returns everything after the opening quote; with no opening quote it returns "".
        if (index > 0 && s.charAt(index) == '"' && s.length() >= index + 3) {
            int i = s.indexOf('"', index + 1);
            boolean isClosedSep = false;
            while (i > 0 && !isClosedSep) {
                isClosedSep = true;
                int j = i - 1;
                while (j >= index && s.charAt(j--) == '\\') {
                    isClosedSep = !isClosedSep;
                }
                if (!isClosedSep) {
                    i = s.indexOf('"', i + 1);
                }
            }
            if (i > 0) {
                result = s.substring(index + 1, i);
            }
            else {
                result = s.substring(index + 1);
            }
        }
        return result;
    }

    /**
     * Resets the endpoint and smartcard fields
     */
    public final void clear()
    {
        endPoint1.clear();
        setEndpointString("");
        panel.smartCardCheckbox.setSelected(false);
        panel.setSmartcardFieldsEnabled(false);
        panel.countryField.setSelectedIndex(0);
        panel.organizationField.setText("");
        panel.organizationUnitField.setText("");
        panel.commonNameField.setText("");
        panel.additionalFieldsField.setText("");
    }

    /**
     * Keeps domainsVector in step with the field text. While domains are selected, deletions widen
     * to whole names and typed text is refused.
     */
    final class EndpointDocument extends FPlainDocument
    {
        private List domainsVector = null;

        private boolean enableEdit = false;

        private JTextField parentTextField = null;

        EndpointDocument(List domainsVector, boolean enableEdit,
            JTextField txtf)
        {
            super();
            this.domainsVector = domainsVector;
            this.enableEdit    = enableEdit;
            this.parentTextField = txtf;
        }

        /**
         * Removes some content from the document.
         * When domains are selected, whole domain names covered by the
         * range are removed together with the domains themselves.
         *
         * @param offs the starting offset >= 0
         * @param len the number of characters to remove >= 0
         * @exception BadLocationException thrown if the range is invalid
         */
        public void remove(int offs, int len) throws BadLocationException
        {
            // Special case: if there are no endpoint/domains, just  ...
            //
            if (domainsVector.isEmpty()) {
                // then we just let internal implementation do the removal
                // job
                super.remove(offs, len);
            }
            else {

                // A remove from beginning to end, simply
                // remove all endpoints as appropriate
                //
                if (offs == 0 && len == getLength()) {
                    // We avoid clearing the endpoint container
                    // during an internal insert, which replaces the
                    // whole text after the container was refilled
                    if (!internalInsert) {
                        // setEndpoint refills the list before replacing the text, so the list must
                        // survive this remove.
                        domainsVector.clear();
                    }
                    // perform internal removal
                    super.remove(0, getLength());
                }
                else {
                    String names = getText(0, getLength());
                    // A single removed space is moved onto a name: with the caret before the
                    // space, the next name goes; with the caret after it, the previous one. In "ab
                    // cd", Delete at 2 removes cd and Backspace at 3 removes ab.
                    if (names.charAt(offs) == ' ' && len == 1) {
                        // Call for remove space
                        // We have special situation
                        // if we remove space char
                        int curPos = parentTextField.getCaretPosition();
                        if (offs == curPos) {
                            offs = offs + 1;
                        }
                        else {
                            offs = offs - 1;
                        }
                    }
                    // Operation remove

                    // temp stores domains to delete
                    List domainToDelete = new FArrayList();
                    // offset to first deleted domain
                    int storedOffs = 0;
                    // total length of deleted domains
                    int totalDeletedLen = 0;
                    // indicates whether we have deleted domain
                    boolean isDelSymbol = false;
                    // len1 is the start offset of the current name. The first name ending after
                    // offs, and every later name starting before offs + len, are removed, each counted
                    // with one separator. After the first name, the cut starts one earlier to take
                    // the leading space. The last name has no trailing space, so the length is
                    // clamped. Example: "ab cd ef" with remove(4,1) loses " cd" and becomes "ab
                    // ef".
                    int len1 = 0;
                    int i = 0;
                    while (i < domainsVector.size() &&
                           (len1 < offs + len)) {
                        Domain domain = (Domain) domainsVector.get(i++);
                        String domainName = domain.toString();
                        // helper check for offset to first deleted domain
                        if (!isDelSymbol && (len1 + domainName.length() > offs)) {
                            storedOffs = len1;
                            isDelSymbol = true;
                        }
                        // check every domain on deletion
                        if (isDelSymbol) {
                            // perform deletion
                            // add domain to domainToDelete array
                            // to delete all required domains
                            domainToDelete.add(domain);
                            // calculate full length of deleted domain
                            totalDeletedLen =
                                totalDeletedLen + domainName.length() + 1;

                        }
                        len1 = len1 + domainName.length() + 1;
                    }
                    // calculate correct offset for deletion
                    if (storedOffs != 0)
                        storedOffs--;

                    // perform internal removal
                    super.remove(
                        storedOffs,
                        storedOffs + totalDeletedLen > getLength()
                        ? getLength() - storedOffs
                        : totalDeletedLen);

                    // delete domains from domainsVector
                    for (i = 0; i < domainToDelete.size(); i++) {
                        // remove(Object) takes the first equal element, so with duplicates the
                        // earliest copy goes.
                        domainsVector.remove(domainToDelete.get(i));
                    }
                }
            }
            // If we have empty Remote Endpoint after removing,
            // we set RemoteEndpoint text field to non-editable mode
            if (!enableEdit && domainsVector.isEmpty())
                parentTextField.setEditable(false);

        }

        /**
         * Inserts some content into the document.
         * Inserts a string of content.  This happen each time
         * the user types something at the keyboard or paste.
         *
         * @param offs the starting offset >= 0
         * @param str the string to insert
         * @param a the attributes for the inserted content
         * @exception BadLocationException the given insert position is not a
         *   valid position within the document
         */
        public void insertString(int offs,
                                 String str,
                                 AttributeSet a)
            throws BadLocationException
        {

            // Typed or pasted text is dropped while domains are selected or smartcard is on; only
            // setEndpoint's internal insert gets through. Free text needs editing enabled,
            // smartcard off and no domains.
            if (!enableEdit || isSmartcardEnabled) {
                // Check if we operate insertion
                if (internalInsert) {
                    super.insertString(offs, str, a);
                }
                // if domains are selected we enable editing
                if (!domainsVector.isEmpty()) {
                    parentTextField.setEditable(true);
                    return;
                }
            }
            else {
                // Check if Vector is clear
                if (domainsVector.isEmpty()) {
                    super.insertString(offs, str, a);
                }
                else {
                    // Check if we operate insertion
                    if (internalInsert) {
                        super.insertString(offs, str, a);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Document with input constraints for X.500 attributes
     * Restricted symbols at the moment: non-ASCII
     */
    final class SmartCardDocument extends FPlainDocument
    {
        /**
         * Inserts some content into the document.
         * Inserts a string of content.
         *
         * @param offs the starting offset >= 0
         * @param str the string to insert
         * @param a the attributes for the inserted content
         * @exception BadLocationException the given insert position is not a
         *   valid position within the document
         */
        public void insertString(int offs,
                                 String str,
                                 AttributeSet a)
            throws BadLocationException
        {
            // This field only allows ASCII characters,
            // and not else.
            for(int i = str.length(); --i >= 0;)
            {
                // One character above 127 refuses the whole inserted string, so a paste is
                // rejected, not filtered.
                if(str.charAt(i) > 127) return;
            }
            super.insertString(offs, str, a);
        }
    }

    // Endpoint / Domain dialog
    private DomainDialog domainDialog = null;

    /**
     * Method showing dialog with list of domains
     * Is called when the browse button is pressed
     */
    private void selectEndpoints()
    {
        domainDialog = new
            DomainDialog(((ConnectionWizard)getWizard().
                          getWindow()).getContext(),
                         Resources.get(DomainDialog.class, "SelectEndpoints"),
                         true,
                         true,
                         isSmartcardEnabled ? (byte) 3 : (byte) 0,
                         true);
        // Set size to last remembered value
        domainDialog.
            setSize(((ConnectionWizard)getWizard().
                     getWindow()).getDomainDialogSize());

        // The dialog opens with the current selection. Cancel or an empty selection keeps the
        // current endpoints, so the dialog cannot clear them.
        List selectedEndpoints = endPoint1;
        domainDialog.setSelectedDomains(selectedEndpoints);
        domainDialog.show();
        if (domainDialog.ok) {
            selectedEndpoints = domainDialog.getSelectedDomains();
            if (selectedEndpoints.size() != 0) {
                setEndpoint(selectedEndpoints);
            }
        }
        // Remember size of dialog
        ((ConnectionWizard)getWizard().getWindow()).
            setDomainDialogSize(domainDialog.getSize());
    }

    // Additional fields correctness verification method
    // Returns string with verification error or null; no checks are performed
    private String isCorrectAdditionalFields(String s)
    {
        String result = null;
        return result;
    }

    /**
     * Resource label followed by the endpoint text.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer(
                Resources.get(HostConnectionTemplateEndpointWizardPage.class,
                              "hostEndpoint"));
        sb.append(getEndpointString());
        return sb.toString();
    }
}
