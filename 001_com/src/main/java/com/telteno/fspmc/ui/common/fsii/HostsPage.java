/*
 * A wizard page where the user types host names or IP addresses and checks which fsma version each
 * host reports. Pressing Check parses the field with getHosts, validates every entry, rebuilds the
 * host map and starts a worker thread. That thread writes an INI request file, runs the external
 * FSII tool on it and waits for it to finish. It then parses the tool's INI output into the
 * WindowsHost objects held in the map. The table model copies names and versions from that map for
 * display, and the panel switches between input, progress and table layouts.
 */
package com.telteno.fspmc.ui.common.fsii;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.IpDocument;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.net.IpAddressUtils;
import com.telteno.common.net.WINSName;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.UnicodeUtils;
import com.telteno.fsa.FsaPrivateApi;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

final class HostsPage extends WizardPage
{
    private final FsaPrivateApi fsa;
    /**
     * One model is shared by the panel's table and the worker thread; it is refilled from the host
     * map after each completed check.
     */
    private final CheckedHostsTableModel tableModel = new CheckedHostsTableModel();

    /**
     * Worker of the latest check; it is replaced each time Check starts a check and interrupted by
     * a newer check or by clear().
     */
    private Thread checkThread = null;

    private HostsPanel          panel   = null;
    /**
     * These hold the request and output paths of the most recent request; parseSoftwareList reads
     * the output path from here, so requestForBrowsingSoftware must set it first.
     */
    private String hostBrowseSoftwarePath = null;
    private String hostSoftwareListPath = null;
    private Process browsingSoftwareProcess = null;

    /**
     * Maps each distinct host text, as typed and upper-cased by the field's document, to its
     * WindowsHost; the tool's output is matched back to these keys by exact name.
     */
    private Map hashWinHosts = new HashMap();

    // Constructor for hosts page
    HostsPage(FsaPrivateApi fsa, String subtitle) {
        super(new BorderLayout(), null, subtitle);
        this.fsa = fsa;

        panel  = new HostsPanel();
        add(panel, BorderLayout.CENTER);

        // A check starts only when the field parses and every entry is a valid WINS name or IP
        // address; bad quoting (a null list) and an invalid entry show the same error.
        panel.checkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                List hosts = panel.getHosts();
                if (hosts != null && checkWINS(hosts))
                    startChecking(hosts);
                else
                    fsa.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("InvalidHostNameOrIPMessage"));
            }
        });
    }

    // ----------------------------------------------------------------
    public boolean isNextEnabled() {
        return panel.isNextEnabled();
    }

    /**
     * This page never finishes the wizard; it can only move on.
     */
    public boolean isFinishEnabled() {
        return false;
    }

    // ----------------------------------------------------------------

    private boolean isValidNamedFormat() {
        List hosts = panel.getHosts();
        return (hosts != null && checkWINS(hosts));
    }

    /**
     * No warning is needed exactly when the field holds a valid host list, which is the same test
     * next() uses.
     */
    public boolean canNextWithoutWarning() {
        return isValidNamedFormat();
    }

    // Goes to the next page
    public boolean next() {
        // Returning false keeps the wizard on this page after the error is shown.
        if (isValidNamedFormat() == false) {
            fsa.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("InvalidHostNameOrIPMessage"));
            return false;
        }
        return true;
    }

    /**
     * Walks the list from the end and stops at the first entry that is neither a valid WINS name
     * nor a valid IP address; an empty list yields true.
     */
    boolean checkWINS(List hosts){
        boolean isValidNames = true;
        String hostID;
        int i = hosts.size();
        while(isValidNames && --i >= 0){
            hostID = hosts.get(i).toString();
            isValidNames = WINSName.isValid(hostID) || IpAddressUtils.isValidIpAddress(hostID);
        }
        return isValidNames;
    }

    public String toString() {
        return "";
    }

    // ----------------------------------------------------------------
    final  class HostsPanel extends WizardPagePanel {
        /**
         * Mode values for setGUIMode: input only, check in progress, results shown.
         */
        final static int HostFieldOnlyMode = 0;
        final static int ProgressMode = 1;
        final static int HostTableMode = 2;

        final FTextField  hostsField   = new FTextField();
        final FLabel      hostsLabel   = new FLabel(ResourceUtils.getResourceString("hostsLabel"));
        final FButton     checkButton  = new FButton(ResourceUtils.getResourceString("check"));
        ImageIcon clockIcon = ResourceUtils.getResourceIcon("clock.gif");

        final FLabel      clockLabel   = new FLabel(ResourceUtils.getResourceString("progressMessage"), clockIcon, FLabel.CENTER);
        FPanel tablePanel = null;
        FPanel tempPanel = null;
        FTable jTable = null;

        /**
         * Flips the Check button only when its state differs from whether the field holds
         * non-blank text, then asks the wizard to re-read isNextEnabled and its other flags.
         */
        private void updateButtonState() {
            if (checkButton.isEnabled() != (hostsField.getText().trim().length() > 0))
                checkButton.setEnabled(!checkButton.isEnabled());
            HostsPage.this.getWizard().updateState();
        }

        // Constructor for Hosts panel
        HostsPanel() {
            setHelp(ResourceUtils.getResourceString("helpText"));

            tablePanel = new FPanel(new BorderLayout());
            tempPanel = new FPanel(new BorderLayout());
            jTable = new FTable(tableModel);
            jTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            tablePanel.add(new FScrollPane(jTable), BorderLayout.CENTER);
            tablePanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("hostsTableTitle"), FTitledBorder.Renderers.STYLISH_RENDERER));

            controlPanel.add(hostsLabel,  FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0D, 0D, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_NONE, 2, 0, 0, 5));
            controlPanel.add(hostsField,  FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1D, 0D, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 2, 0, 0, 5));
            hostsLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("hostsMnemonic"));
            hostsLabel.setLabelFor(hostsField);
            controlPanel.add(checkButton, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0D, 0D, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
            checkButton.setMnemonic(ResourceUtils.getMnemonicFromResources("checkMnemonic"));
            // The progress label and the table panel share grid cell (0,1), and setGUIMode decides
            // which of them show; tempPanel in row 2 fills the space while the results are hidden.
            controlPanel.add(clockLabel,  FGridBagLayout.getSharedConstraints(0, 1, 3, 1, 1d, 1d, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 0, 0, 0));
            controlPanel.add(tablePanel,  FGridBagLayout.getSharedConstraints(0, 1, 3, 1, 1d, 1d, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 10, 0, 0, 0));
            controlPanel.add(tempPanel,  FGridBagLayout.getSharedConstraints(0, 2, 3, 1, 1d, 1d, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 10, 0, 0, 0));

            hostsField.setToolTipText(ResourceUtils.getResourceString("hostsFieldToolTip"));
            checkButton.setToolTipText(ResourceUtils.getResourceString("checkButtonToolTip"));

            // Starts in input-only mode, so Check is disabled because the field is still empty.
            setGUIMode(HostFieldOnlyMode);

            hostsField.setDocument(new IpDocument() {
                public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
                    // Empty inserts are ignored; letters are upper-cased with a fixed English
                    // locale so the result does not depend on the system locale, and the map keys
                    // later use this form.
                    if (text.length() > 0) {
                        super.insertString(offs, text.toUpperCase(Locale.ENGLISH), attributes);
                        updateButtonState();
                    }
                }

                public void remove(int offs, int len) throws BadLocationException {
                    super.remove(offs, len);
                    updateButtonState();
                }

                // Accepts the quote and comma that getHosts understands and any WINS name
                // character, on top of what the base IP document allows.
                public boolean isAllowed(char ch) {
                    return (ch == '\"' || ch == ',' || WINSName.isValidChar(ch) || super.isAllowed(ch));
                }
            });
        }

        // Returns true if anything is typed in the host field
        public boolean isNextEnabled() {
            // Non-blank text is enough to enable Next; whether the text parses is tested later by
            // next().
            return (hostsField.getText().trim().length() > 0);
        }

        // Returns hosts
        List getHosts() {
            // Splits on commas and spaces and keeps a quoted name, spaces included, as one entry;
            // for example A, "B C" gives [A, B C]. It returns null for a comma inside quotes, an
            // empty pair of quotes, an unclosed quote, or a name or quote directly after another
            // without a space or comma, so AB"C" gives null. Empty text gives an empty list, and
            // duplicates are kept.
            boolean isCorrect = true;
            String hostsLine = hostsField.getText().trim();

            List result = new ArrayList();
            // Delimiters come back as tokens so the loop can see where each name starts and ends.
            StringTokenizer st = new StringTokenizer(hostsLine, ",\" ", true);
            StringBuilder sb = new StringBuilder();
            boolean isQuote = false;
            // This flag is true at the start and after each space or comma, meaning a new name may
            // begin.
            boolean prevCharIsDelim = true;
            while ( isCorrect && st.hasMoreTokens()) {
                String token = st.nextToken();
                if (token.equals(",")) {
                    isCorrect = !isQuote;
                } else if (token.equals("\"")) {
                    if (isQuote) {
                        if (sb.length() == 0)
                        {
                            isCorrect = false;
                        }
                        else
                        {
                            result.add(sb.toString().trim());
                            sb.setLength(0);
                        }
                    } else {
                        isCorrect = prevCharIsDelim;
                    }
                    isQuote = !isQuote;
                } else if (isQuote) {
                    // Inside quotes every token, spaces included, becomes part of the name.
                    sb.append(token);
                }
                else if (!token.equals(" "))
                {
                    if (prevCharIsDelim)
                        result.add(token.trim() );
                        else
                            isCorrect = false;
                }
                // A closing quote leaves this false, so text directly after it is rejected.
                prevCharIsDelim = (token.equals(" ") || token.equals(","));
            }
            // A quote still open at the end makes the whole list invalid.
            isCorrect = (isCorrect && !isQuote);
            return isCorrect ? result : null;
        }

        /**
         * In the input and table modes, Check is re-enabled only when the field is non-blank, the
         * same rule updateButtonState follows.
         */
        void setGUIMode(int mode){
            switch (mode){
                case HostFieldOnlyMode:
                    //only host text field and check button
                    clockLabel.setVisible(false);
                    tablePanel.setVisible(false);
                    tempPanel.setVisible(true);
                    checkButton.setEnabled((hostsField.getText().trim().length() > 0));
                    break;
                case ProgressMode:
                    //sets checkButton to disabled
                    checkButton.setEnabled(false);
                    //shows "checking hosts..." and animated clock icon, shows table
                    clockIcon.setImageObserver(this);
                    clockLabel.setVisible(true);
                    tablePanel.setVisible(true);
                    tempPanel.setVisible(false);

                    break;
                case HostTableMode:
                    //flush clock icon, hides "checking hosts..." label, shows table
                    clockIcon.getImage().flush();
                    clockLabel.setVisible(false);
                    tablePanel.setVisible(true);
                    tempPanel.setVisible(false);
                    checkButton.setEnabled((hostsField.getText().trim().length() > 0));
                    break;
            }
        }
    }
    // ----------------------------------------------------------------
    static final class CheckedHostsTableModel extends AbstractTableModel {

        final String[] names = {  ResourceUtils.getResourceString("HostNameColumn"),
                ResourceUtils.getResourceString("FSMAVersionColumn")};

        /**
         * Rows follow the host-list order, so duplicates in the field appear as repeated rows, and
         * the version cell stays null when a host has no entry or no version. Reads go only up to
         * currentRowCount.
         */
        String[][] checkDetails = null;
        int currentRowCount = 0;
        // returns column header name for a specific column index.
        public String getColumnName(int column)    {  return names[column];  }

        // returns number of columns in the table
        public int getColumnCount()    { return names.length;  }

        // returns number of rows in the table
        public int getRowCount() { return currentRowCount;  }

        // Returns object value at a specific cell position
        public Object getValueAt(int rowIndex, int colIndex)    {   return checkDetails[rowIndex][colIndex]; }

        // sets cell value - noop
        public void setValueAt(Object value, int rowIndex, int colIndex) { }

        /**
         * A null map clears the table to zero rows without touching hostList; startChecking uses
         * this to empty the table before a new check.
         */
        void setCheckedResult(Map hashWinHosts, List hostList){
            if (hashWinHosts != null){
                checkDetails = new String[hostList.size()][2];
                WindowsHost wh;
                String hostID;
                int i;
                for (i = 0; i < hostList.size(); i++){
                    hostID = hostList.get(i).toString();
                    wh = (WindowsHost)hashWinHosts.get(hostID);
                    checkDetails[i][0] = hostID;
                    if (wh != null){
                        checkDetails[i][1] = wh.getFsmaVersion();
                    }
                }
                // After the loop, i equals hostList.size(), which is the number of rows filled.
                currentRowCount = i;
            }
            else
                currentRowCount = 0;

            // The table then refreshes from the new rows and count.
            fireTableDataChanged();

        }

    }
    // ----------------------------------------------------------------

    private void startChecking(final List hostList) {
        // A check that is still running is interrupted, so its waitFor throws
        // InterruptedException. It then returns false and never fills the table, and its finally
        // block destroys its own process and files.
        if (checkThread != null && checkThread.isAlive()) {
            checkThread.interrupt();
            checkThread = null;
        }
        // The previous results are cleared before the progress view appears.
        tableModel.setCheckedResult(null, null);

        panel.setGUIMode(HostsPanel.ProgressMode);

        // The host map is rebuilt here, before the worker starts, so the worker reads the map for
        // this list.
        updateHostHash(hostList);

        // running the check command in a different thread
        checkThread = new Thread(new StringBuilder("Host browsing thread for hosts ").append(hostList).toString()) {
            public void run() {
                setPriority(Thread.NORM_PRIORITY - 1);
                // Only a completed request fills the table; a tool that cannot be run returns to
                // the host field.
                if (requestForBrowsingSoftware(hostList)){
                    tableModel.setCheckedResult(hashWinHosts, hostList);
                    panel.setGUIMode(HostsPanel.HostTableMode);
                }
            }
        };
        checkThread.start();
    }

    /**
     * Names the temporary files after the list's hash code in decimal, which can be negative; the
     * same hosts in the same order give the same name, which is why stale files are deleted before
     * use.
     */
    private String getFileName(List hostList){
        return Integer.toString(hostList.hashCode());

    }

    private boolean requestForBrowsingSoftware(final List hostList){
        // The result stays false when the wait is interrupted or the tool cannot be started. A
        // tool that ran but exited non-zero still returns true, and the hosts keep their previous
        // data.
        boolean result = false;
        Process process = null;
        String browsePath = null;
        String listPath = null;
        try{
            String hashCode = getFileName(hostList);
            // Both paths go into fields for parseSoftwareList and into locals for the cleanup in
            // the finally block.
            hostBrowseSoftwarePath = browsePath = FSII.fsaTempPath + "fsii_brwsofthst_"+ hashCode + ".txt";
            hostSoftwareListPath = listPath = FSII.fsaTempPath + "fsii_hostsoftlist_"+ hashCode + ".txt";
            // Any leftover request file with this name is removed before the new request is
            // written.
            new File(hostBrowseSoftwarePath).delete();

            IniFile wrBrwSoftshst = new IniFile(hostBrowseSoftwarePath);
            wrBrwSoftshst.setString("generic", "Action", "BrowseSoftware");
            wrBrwSoftshst.setString("generic", "Version", "2");
            wrBrwSoftshst.setString("generic", "Encoding", "UTF-8");
            wrBrwSoftshst.setString("generic", "MaxConcurrentOperations", getBrowsingMaxConcurrentOperations());
            wrBrwSoftshst.setString("generic", "NetworkTimeout", getBrowsingTimeout());
            wrBrwSoftshst.setUTF8String("generic", "Output", hostSoftwareListPath );
            wrBrwSoftshst.setString("hosts", "HostFields", "winname");
            // Hosts are listed from the map's keys, so duplicates in the field are sent only once,
            // and HashMap order means Host1..HostN need not follow the field order.
            wrBrwSoftshst.setString("hosts", "NumberOfHosts", Integer.toString(hashWinHosts.size()));

            Iterator iterator = hashWinHosts.keySet().iterator();
            int i = 1;
            while (iterator.hasNext()) {
                String winsName = iterator.next().toString();
                // Names are written as UTF-8 to match the Encoding key, and parseSoftwareList
                // converts them back before matching.
                winsName = UnicodeUtils.unicode2Utf(winsName);
                String hostID = "Host"+ i++;
                wrBrwSoftshst.setString("hosts", hostID, winsName);
            }
            wrBrwSoftshst.write();
            File softwareListFile = new File (hostSoftwareListPath);
            // Deleting the old output first means parseSoftwareList only finds a file written by
            // this run of the tool.
            softwareListFile.delete();

            // The request path is passed as a single argument wrapped in double quotes.
            browsingSoftwareProcess = process = Runtime.getRuntime().exec(new String[] {FSII.fsiinstFilePath, '\"' + hostBrowseSoftwarePath + '\"'});
            if (browsingSoftwareProcess != null){
                int resultCode = -1;
                if (browsingSoftwareProcess != null)
                      resultCode = browsingSoftwareProcess.waitFor();
                // Output is parsed only when the exit code is 0; otherwise the hosts keep their
                // old state.
                if (resultCode == 0)
                    parseSoftwareList();
            }
            result = true;

        } catch (InterruptedException e){
        } catch (IOException e){
            // An error from a check that has since been replaced is dropped, so only the current
            // check resets the view and reports the error.
            if (Thread.currentThread() == checkThread) {
                panel.setGUIMode(HostsPanel.HostFieldOnlyMode);
                fsa.getGUIManagerPrv().showErrorMessage(e.toString());
            }
        } finally{
            // Both files are deleted here, so the output must already be parsed by this point.
            // Only this call's process and files are touched, not those of a newer check.
            if (process != null)
                process.destroy();
            if (browsePath != null)
                new File(browsePath).delete();
            if (listPath != null)
                new File(listPath).delete();
        }
        return result;
    }

    /**
     * Reads the tool's output INI: HostFields names the comma-separated columns, and each HostN
     * line holds its values in the same positions. Each line's winname is matched to a WindowsHost
     * in the map, which gets the error fields and either the fsma version or a not-installed mark.
     * Nothing is changed if the file is missing, has no NumberOfHosts or lacks a winname column,
     * and read errors are ignored.
     */
    void parseSoftwareList(){
        try {
            File file = new File (hostSoftwareListPath);
            if (file.exists()){
                IniFile softIniFile = new IniFile(file);
                String numberOfHostString = softIniFile.getString("hosts", "NumberOfHosts");
                if (numberOfHostString != null){
                    String propertyName;
                    int numberOfHost;
                    try{
                        numberOfHost = IntegerUtils.parseInt(softIniFile.getString("hosts", "NumberOfHosts"));
                    }catch(FNumberFormatException ex){
                        // A non-numeric count is treated as zero hosts.
                        numberOfHost = 0;
                    }

                    int winNameIndex = -1;
                    int fsmaIndex = -1;
                    int errorCodeIndex = -1;
                    int ntErrorCodeIndex = -1;
                    int ntErrorMessageIndex = -1;

                    String softwareFields = softIniFile.getString("hosts", "HostFields");
                    StringTokenizer tokenizer = new StringTokenizer(softwareFields, ",", true);
                    int ind=0;
                    // Both loops count positions the same way: a name takes one slot, and a comma
                    // adds a slot only when no name came before it, so empty fields still count.
                    // For example, ",winname,,fsma" gives winname index 1 and fsma index 3.
                    boolean isPrevTokenDeliver = true;
                    // Getting the token/index for FSMA, WINNAME, errorCode, NTErrorCode and
                    // NTErrorMessage to get the corresponding values from the software properties.
                    while (tokenizer.hasMoreTokens()){
                        propertyName = tokenizer.nextToken();
                        if (propertyName.equals(",")){
                            if (isPrevTokenDeliver)
                                ind++;
                            isPrevTokenDeliver = true;
                            continue;
                        }
                        isPrevTokenDeliver = false;
                        // Field names are matched without regard to case, and unknown names still
                        // take their slot.
                        if (propertyName.equalsIgnoreCase("winname"))
                            winNameIndex = ind;
                        else if (propertyName.equalsIgnoreCase("fsma"))
                            fsmaIndex = ind;
                        else if (propertyName.equalsIgnoreCase("errorCode"))
                            errorCodeIndex = ind;
                        else if (propertyName.equalsIgnoreCase("NTErrorCode"))
                            ntErrorCodeIndex = ind;
                        else if (propertyName.equalsIgnoreCase("NTerrorMessage"))
                            ntErrorMessageIndex = ind;

                        ind++;
                    }
                    if (winNameIndex != -1){
                        String softwareProperties;
                        String winName;
                        String fsma;
                        String errorCode;
                        String ntErrorCode;
                        String ntErrorMessage;
                        WindowsHost importHost;
                        String propertyValue;

                        for (int i = 0; i < numberOfHost; i++){
                            softwareProperties = softIniFile.getString("hosts", "Host" + Integer.toString(i + 1));
                            tokenizer = new StringTokenizer(softwareProperties, ",", true);
                            winName = "";
                            // fsma stays null unless the line has a value in its column, which
                            // marks the product as not installed; the other fields default to
                            // empty text.
                            fsma = null;
                            errorCode = "";
                            ntErrorCode = "";
                            ntErrorMessage = "";
                            ind = 0;
                            isPrevTokenDeliver = true;
                            while(tokenizer.hasMoreTokens()){
                                propertyValue = tokenizer.nextToken();
                                if (propertyValue.equals(",")){
                                    if (isPrevTokenDeliver)
                                        ind++;
                                    isPrevTokenDeliver = true;
                                    continue;
                                }
                                isPrevTokenDeliver = false;
                                if (ind == winNameIndex)
                                     winName = UnicodeUtils.utf2Unicode(propertyValue);
                                else if (ind == fsmaIndex)
                                    fsma = propertyValue;
                                else if (ind == errorCodeIndex)
                                    errorCode = propertyValue;
                                else if (ind == ntErrorCodeIndex)
                                    ntErrorCode = propertyValue;
                                else if (ind == ntErrorMessageIndex)
                                    ntErrorMessage = propertyValue;
                                ind++;
                            }
                            // The returned name must equal the typed host text exactly; lines for
                            // any other name are skipped.
                            importHost = (WindowsHost)hashWinHosts.get(winName);
                            if (importHost != null){
                                importHost.setError(errorCode);
                                importHost.setNTErrorCode(ntErrorCode);
                                importHost.setNTErrorMessage(ntErrorMessage);
                                if (fsma != null)
                                    importHost.addProduct("fsma", fsma);
                                else
                                    importHost.setProductNotInstalled();
                            }

                        }
                    }

                }
            }
        } catch (IOException e){
        }

    }

    /**
     * Rebuilds the map from the field's current text and returns its distinct WindowsHost objects,
     * walking the entries from the end: "A,B,A" gives [A, B] and "A,B" gives [B, A]. The field
     * must hold a list that getHosts accepts.
     */
    List getHostList(){
        List hostsList = new ArrayList();
        Object host;
        updateHostHash(panel.getHosts());
        List st = panel.getHosts();
        int i = st.size();
        String token;
        while (--i >= 0){
            token = st.get(i).toString();
            host = hashWinHosts.get(token);
            if (!hostsList.contains(host))
                hostsList.add(host);
        }
        return hostsList;
    }

    /**
     * Both request values come from integer session properties and are written as decimal text.
     */
    String getBrowsingTimeout(){
        return Integer.toString(fsa.getSessionManagerPrv().getIntProperty("fsii.browsingTimeout"));
    }

    String getBrowsingMaxConcurrentOperations(){
        return Integer.toString(fsa.getSessionManagerPrv().getIntProperty("fsii.browsing.maxConcurrentOperations"));
    }

    /**
     * Keeps the WindowsHost of any name already in the map, so earlier check results survive, and
     * creates a fresh one for each new name. Names no longer listed are dropped, and a repeated
     * entry is added only once.
     */
    void updateHostHash(final List hostList){
        Map newHashWinHosts = new HashMap();
        int i = hostList.size();
        String token;
        Object whost;
        while(--i >= 0){
            token = hostList.get(i).toString();
            if (newHashWinHosts.containsKey(token))
                continue;
            whost = hashWinHosts.get(token);
            if (whost != null)
                newHashWinHosts.put(token, whost);
            else{
                WindowsHost wHost = new WindowsHost(token, 0, new Host());
                newHashWinHosts.put(token, wHost);
            }
        }
        hashWinHosts = newHashWinHosts;
    }

    /**
     * Stops a running check without changing the panel's mode or the table.
     */
    public void clear() {
    	if (checkThread != null && checkThread.isAlive()) {
            checkThread.interrupt();
            checkThread = null;
        }
	}

}
