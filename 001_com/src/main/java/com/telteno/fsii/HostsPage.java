package com.telteno.fsii;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FPlainDocument;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTable;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.awt.WizardPage;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.net.IP;
import com.telteno.shaded.common.net.WINSName;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.IniFile;
import com.telteno.shaded.common.util.Resources;
import com.telteno.shaded.common.util.Unicoder;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Page where hosts for installation are entered
 *
 * a host can have the following formats:
 * - a single IP adress: aaa.bbb.ccc.ddd
 * - a single windows host name: name
 * 
 */

final class HostsPage
    extends WizardPage
    implements Debug {

    /**
	 * package private trace handle
	 */
	static final JTrace T = JTrace.CREATE_TRACE();

    /**
	 * Reference to FSA Private API
	 */
	private final FsaPrivateApi fsa;
	
	/**
	 * Table model containing pre-checked checked host information
	 */
	private CheckedHostsTableModel tableModel = new CheckedHostsTableModel();

	/**
	 * Thread doing the actual browsing
	 */
	private Thread checkThread = null;

	/** 
	 * Wizardpage content panel
	 */
	private HostsPanel panel = null;

	/**
	 * String representation of location of host for browsing software list from the hosts.
	 */	
	private String hostBrowseSoftwarePath = null;

	/**
	 * String representation of location of software list file.
	 */	
	private String hostSoftwareListPath = null;

	/**
	 * To start process for browsing software.
	 */	
	private Process browsingSoftwareProcess = null;

	/**
	 * Windows host hash table
	 */	
	private HashMap hashWinHosts = new HashMap();

	/**
	 * Constructor for host page.
	 */
	HostsPage(final FsaPrivateApi fsa, final String subtitle) {
		super(subtitle);
		this.fsa = fsa;

		// tableModel is set by its field initializer before this line, and the HostsPanel
		// constructor needs it for the table.
		panel = new HostsPanel();

		//put stuff in page
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);

		//add our own actionlisteners
		panel.checkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getHosts returns null on bad quoting or separators, so that case gets the same
				// error as an invalid name.
				final List hosts = panel.getHosts();
				
				//validate host
				if (hosts == null || !checkWINS(hosts)) {
					fsa.getGUIManagerPrv().showErrorMessage(com.telteno.shaded.common.util.Resources.get("InvalidHostNameOrIPMessage"));
				} else {
					startChecking(hosts);
				}//end of else                                             
			};
		});
	}

	/**
	 * if next button enabled from correct component
	 */
	public final boolean isNextEnabled() {
		// Depends only on whether the field has text. Syntax is checked in next().
		return panel.isNextEnabled();
	}

	public boolean isFinishEnabled() {
		return false;
	}

	/**
	 * Returns true if hosts in panel are valid
	 * @return true if hosts are valid, false otherwise
	 */
	private boolean isValidNamedFormat() {
		final List hosts = panel.getHosts();

		//validate host
		if (hosts == null || !checkWINS(hosts)) {
			return false;
		}

		return true;
	}

	//implementation of WizardPage.canNextWithoutWarning()
	/**
	 * @see com.telteno.shaded.common.awt.WizardPage#canNextWithoutWarning()
	 */
	public boolean canNextWithoutWarning() {
		return isValidNamedFormat();
	}

	//implementation of WizardPage.next()
	/**
	 * @see com.telteno.shaded.common.awt.WizardPage#next()
	 */

	public boolean next() {
		if (!isValidNamedFormat()) {
			fsa.getGUIManagerPrv().showErrorMessage(com.telteno.shaded.common.util.Resources.get("InvalidHostNameOrIPMessage"));
			return false;
		}

		return true;
	}

	/*
	 * Checks if list of given hosts is in HostName format
	 * @param hosts List<String> containing possible hosts
	 * @return true if all given hosts are in HostName format, false otherwise
	 */
	final boolean checkWINS(final List hosts) {
		// Walks the list from the end and stops at the first entry that is neither a WINS name nor
		// an IP address. An empty list counts as valid.
		boolean isValidNames = true;

		int i = hosts.size();
		String hostID;

		// Check every host but stop if the host name is found to be invalid.
		while (isValidNames && --i >= 0) {
			hostID = hosts.get(i).toString();
			isValidNames = (WINSName.isValid(hostID) || IP.isValid(hostID));
		}//while-loop

		return isValidNames;
	}

	/**
	 * Just for debugging purpose, so valid toString() and not anonymous class String
	 */
	public String toString() {
		return "";
	}

	/**
	 * Starts a thread that browses the given hosts and
	 * updates the table model with the results.
	 */
	private void startChecking(final List hostList) {
		// Any earlier check is interrupted first. The table is then emptied, and the host map is
		// rebuilt on this thread before the new worker starts, so the worker sees the map it
		// needs.
		if (checkThread != null && checkThread.isAlive()) {
			checkThread.interrupt();
			checkThread = null;
		}
		tableModel.setCheckedResult(null, null);

		panel.setGUIMode(HostsPanel.ProgressMode);

		updateHostHash(hostList);
 
		//main browsing thread
		checkThread = new Thread("Host browsing thread for hosts " + hostList) {
			public void run() {
				// The thread runs one step below normal priority.
				setPriority(Thread.NORM_PRIORITY-1);

				// The table and the mode change only when browsing returned true. After an
				// interrupt the page stays in ProgressMode; an IOException returns it to the host field.
				if (requestForBrowsingSoftware(hostList)) {
					tableModel.setCheckedResult(hashWinHosts, hostList);
					panel.setGUIMode(HostsPanel.HostTableMode);
				}
			}
		};

		checkThread.start();
	}


	/*
	 * Method gives file name from list of hosts.
	 * Name of file is hashcode of hostList.
	 * @return String representation of hashcode
	 */
	private String getFileName (final List hostList) {
		// The name is the list's hashCode, so the same hosts in the same order reuse the same file
		// names, and the name may be negative. Example: ["A"] gives 31 + 65 = 96, which makes
		// fsii_brwsofthst_96.txt.
		return Integer.toString(hostList.hashCode());
	}


	/*
	 * Method runs the installer tool to browse the hosts for software. 
	 * @param hostList List of hosts to be browsed
	 * @return true if browsing sucessful, false otherwise
	 */
	private boolean requestForBrowsingSoftware(final List hostList) {
		boolean result = false;
		Process process = null;
		String browsePath = null;
		String listPath = null;
		try {
			String hashCode = getFileName(hostList);											
			hostBrowseSoftwarePath = browsePath = FSII.fsaTempPath + "fsii_brwsofthst_" + hashCode + ".txt";
			hostSoftwareListPath = listPath = FSII.fsaTempPath + "fsii_hostsoftlist_" + hashCode + ".txt";
			File tempFile = new File(hostBrowseSoftwarePath);
			// Removes any request left from an earlier run with the same name, so the request
			// written below starts from an empty file.
			tempFile.delete();
			IniFile wrBrwSoftshst = new IniFile(hostBrowseSoftwarePath);
			wrBrwSoftshst.setString("generic", "Action", "BrowseSoftware");
			wrBrwSoftshst.setString("generic", "Version", "2");
			wrBrwSoftshst.setString("generic", "Encoding", "UTF-8");			
			wrBrwSoftshst.setString("generic", "MaxConcurrentOperations", getBrowsingMaxConcurrentOperations());
			wrBrwSoftshst.setString("generic", "NetworkTimeout", getBrowsingTimeout());
			wrBrwSoftshst.setUTF8String("generic", "Output", hostSoftwareListPath);
			wrBrwSoftshst.setString("hosts", "HostFields", "winname");
			// The count and the Host1..HostN keys come from the deduplicated map, not the typed
			// list. Hosts are written in the map's iteration order, not in the order entered.
			wrBrwSoftshst.setString("hosts", "NumberOfHosts", Integer.toString(hashWinHosts.size()));
			int i = 1;
			Iterator iterator = hashWinHosts.keySet().iterator();    // Get key iterator.														
			while (iterator.hasNext()) {													
				String winsName = iterator.next().toString();
				// Converted to UTF-8 to match the Encoding key written above.
				winsName = Unicoder.getUTFFromUnicode(winsName);
				wrBrwSoftshst.setString("hosts", "Host" + i++, winsName);
			}//end of while (iterator.hasNext()
			wrBrwSoftshst.write();
			
			File softwareListFile = new File(hostSoftwareListPath);
			// The old output is removed before the tool runs, so the existence check in
			// parseSoftwareList only finds output from this run.
			softwareListFile.delete();			

			final String command[] = new String[2];
			command[0] = FSII.fsiinstFilePath;
			// The request path is wrapped in double quotes for the tool's command line.
			command[1] = '"' + hostBrowseSoftwarePath + '"';
			browsingSoftwareProcess = process = Runtime.getRuntime().exec(command);		
						
			if (browsingSoftwareProcess != null) {
				int resultCode = -1;
				if (browsingSoftwareProcess != null)
					resultCode = browsingSoftwareProcess.waitFor();
				// Get the result if succeeded.
				if (resultCode == 0) {
		  			parseSoftwareList();
	  			}					
			}						
	 		
 			result = true;
        } catch (final InterruptedException ie) {    
        	return result;
        } catch (final IOException ie) {
        	if (Thread.currentThread() == checkThread) {
        		panel.setGUIMode(HostsPanel.HostFieldOnlyMode);
        		fsa.getGUIManagerPrv().showErrorMessage(ie.toString());
        	}
        	return result;
        } finally {  
        	// Clear.	   
			if (process != null) {	
		   		process.destroy();	
		   	}
		   	if (browsePath != null) {
		   		File tempFile = new File(browsePath);
		   		tempFile.delete();
		   	}
		   	if (listPath != null) {
		   		File tempFile = new File(listPath);
		   		tempFile.delete();
		   	}
        }//try-catch-finally
        return result;
	}
	

	/** 
	 * Method parses result software list
	 * from ini file into the windows host objects of the hash table.
	 */
	final void parseSoftwareList() {
		try {
			File file = new File(hostSoftwareListPath);
			
			if (!file.exists()) {
				return;				
			}//end of if (!file.exists()
       		
       		IniFile softIniFile = new IniFile(file);		
       		String numberOfHostString = softIniFile.getString("hosts", "NumberOfHosts");

       		if (numberOfHostString == null) {
       			return;				
       		}//end of if (numberOfHostString == null)       	
       
       		int numberOfHost = 0;
			try {
				// A count that is not a number leaves numberOfHost at 0, so no host rows are read.
				numberOfHost = Integer.parseInt(softIniFile.getString("hosts", "NumberOfHosts"));
			} catch (NumberFormatException ne) {}
       		
			int winNameIndex = -1;
			int fsmaIndex = -1;	
			int errorCodeIndex = -1;
			int NTerrorCodeIndex = -1;
			int NTerrorMessageIndex = -1;												       	
			// Field names are matched without regard to case.
			String softwareFields = softIniFile.getString("hosts", "HostFields");			
	       	// Delimiters are returned as tokens so that empty fields still take a position. The
	       	// index moves on for each field, and also for a comma that follows another comma or
	       	// starts the line. Example: ",winname,,fsma" puts winname at 1 and fsma at 3.
	       	StringTokenizer softwareFieldsTokenizer = new StringTokenizer(softwareFields, ",", true);
	       	
	       	int ind = 0;
	       	boolean IsPrevTokenDeliver = true;

	       	while (softwareFieldsTokenizer.hasMoreTokens()) {
	       		String propertyName = softwareFieldsTokenizer.nextToken();
	       		if (propertyName.equals(",")) {
	       			if (IsPrevTokenDeliver) {
	       				ind++;
	       			}
	       			IsPrevTokenDeliver = true;
	       			continue;
	       		}//end of if (propertyName.equals(",")) 	       			       			
	       		IsPrevTokenDeliver = false;	       			       			
	       		if (propertyName.equalsIgnoreCase("winname")) {							
		       		winNameIndex = ind;	
	       		} else if (propertyName.equalsIgnoreCase("fsma")) {			       		
		       		fsmaIndex = ind;
	       		} else if (propertyName.equalsIgnoreCase("errorCode")) {			       		
			       	errorCodeIndex = ind;
	       		} else if (propertyName.equalsIgnoreCase("NTErrorCode")) {			       		
			       	NTerrorCodeIndex = ind;
	       		} else if (propertyName.equalsIgnoreCase("NTerrorMessage")) {			       		
			       	NTerrorMessageIndex = ind;
	       		}//end of else if
	       		ind++;
	       	}//end of while (softwareFieldsTokenizer.hasMoreTokens())
			               	
			// Host rows can only be matched when the windows name field is present.
	       	if (winNameIndex != -1) {
	       		
		       	for (int i = 0; i < numberOfHost; i++) {
		       		String softwareProperties = softIniFile.getString("hosts", "Host" + Integer.toString(i + 1));           
		       		// Host rows are numbered from Host1 and use the same position rule as
		       		// HostFields, so an empty value keeps the later values at their indexes.
		       		StringTokenizer propertiesTokenizer = new StringTokenizer(softwareProperties, ",", true);
		       		String winName = "";
		       		String fsma = null;
		       		String errorCode = "";
		       		String NTerrorCode = "";
		       		String NTerrorMessage = "";
		       		ind = 0;
		       		IsPrevTokenDeliver = true;
		       		
		       		while (propertiesTokenizer.hasMoreTokens()) {
		       			String propertyValue = propertiesTokenizer.nextToken();
			       		if (propertyValue.equals(",")) {
			       			if (IsPrevTokenDeliver) {
			       				ind++;
			       			}
			       			IsPrevTokenDeliver = true;
			       			continue;
			       		}//end of if (propertyValue.equals(",")) 	       			       				       			
			       		IsPrevTokenDeliver = false;
		       			// Fields missing from a row keep their defaults. An empty winName matches
		       			// no host, and a null fsma marks the product as not installed.
		       			if (ind == winNameIndex) {
		       				winName = Unicoder.utf2Unicode(propertyValue);
		       			} else if (ind == fsmaIndex) {
		       				fsma = propertyValue;
		       			} else if (ind == errorCodeIndex) {
		       				errorCode = propertyValue;
		       			} else if (ind == NTerrorCodeIndex) {
		       				NTerrorCode = propertyValue;
		       			} else if (ind == NTerrorMessageIndex) {
		       				NTerrorMessage = propertyValue;
		       			}//end of else if
	       				ind++;		       			
		       		}//end of while  - looping through list of properties.
		
					// Names typed in the field are upper-cased, and that upper-case form is the
					// key used here. Rows whose decoded name is not in the map are ignored.
					WindowsHost importHost = (WindowsHost) hashWinHosts.get(winName);
					if (importHost != null) {			    
						importHost.setError(errorCode);	
						importHost.setNTErrorCode(NTerrorCode);
						importHost.setNTErrorMessage(NTerrorMessage);						
			    		// A reported fsma value is added as the product. Without one, the host is
			    		// marked as not installed.
			    		if (fsma != null) {			    	
							importHost.addProduct("fsma", fsma);					    	
			    		} else {
			    			importHost.setProductNotInstalled();
			    		}//end of else.       	
					}//end of if (importHost != null)
		       	}//end of for (int i = 0; i < numberOfHost; i++) looping through the list of hosts.						
	       	}//end of if (winNameIndex != -1)
		} catch (IOException e) {       		
		}				   
	}

	/** 
	 * Method return list by checked hosts by user.
	 * @return List<WindowsHost> containing checked hosts.
	 */		
	final List getHostList() {
		// Expects field syntax that getHosts accepts, because a null list is not handled here.
		// next() rejects bad syntax.
		List hostsList = null;
		updateHostHash(panel.getHosts());
		hostsList = new ArrayList();
		List st = panel.getHosts();
		int i = st.size();
		while (--i >= 0) {
			Object host;
			String token = st.get(i).toString();
			host = hashWinHosts.get(token);
			// The same name always maps to the same object, so duplicates drop out. The list comes
			// back in reverse order of entry: "A,B" gives [B, A].
			if (!hostsList.contains(host)) {
				hostsList.add(host);
			}
		}				
					
		return hostsList;		
	}

	final class HostsPanel extends ConnectionPanel {

		/**
		 * GUI mode indicates what GUI controls are visible
		 */
		static final int HostFieldOnlyMode = 0; //mode when application starts
		static final int ProgressMode = 1; //mode when hosts are checked
		static final int HostTableMode = 2; //mode when hosts have been checked

		final JTextField hostsField = new FTextField();

		final JLabel hostsLabel = new FLabel(Resources.get("hostsLabel"));
		final JButton checkButton = new FButton(Resources.get("check"));

		ImageIcon clockIcon = Resources.createIcon("clock.gif");
		final JLabel clockLabel = new FLabel(Resources.get("progressMessage"), clockIcon, SwingConstants.CENTER);

		JPanel tablePanel = null;
		JPanel tempPanel = null;
		JTable jTable = null;

		HostsPanel() {

			//set the help message
			setHelp(Resources.get("helpText"));

			//create our main components
			tablePanel = new FPanel(new BorderLayout());
			tempPanel = new FPanel(new BorderLayout());
			jTable = new FTable(tableModel);
			jTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			//add table to the scrollpane
			tablePanel.add(new FScrollPane(jTable), 
			               BorderLayout.CENTER);

			//set proper border on tableview
			tablePanel.setBorder(new FTitledBorder(Resources.get("hostsTableTitle"), "Stylish"));

			//default mode
			controlPanel.add(hostsLabel,
			                 FGridBagLayout.getSharedConstraints(0,
			                                                     0,
			                                                     1,
			                                                     1,
			                                                     0.0,
			                                                     0.0,
			                                                     GridBagConstraints.NORTH,
			                                                     GridBagConstraints.NONE,
			                                                     2,
			                                                     0,
			                                                     0,
			                                                     5,
			                                                     0,
			                                                     0));

			controlPanel.add(hostsField,
			                 FGridBagLayout.getSharedConstraints(1,
			                                                     0,
			                                                     1,
			                                                     1,
			                                                     1.0,
			                                                     0.0,
			                                                     GridBagConstraints.NORTH,
			                                                     GridBagConstraints.HORIZONTAL,
			                                                     2,
			                                                     0,
			                                                     0,
			                                                     5,
			                                                     0,
			                                                     0));

			hostsLabel.setDisplayedMnemonic(Resources.getMnemonic("hostsMnemonic"));
			hostsLabel.setLabelFor(hostsField);

			controlPanel.add(checkButton,
			                 FGridBagLayout.getSharedConstraints(2,
			                                                     0,
			                                                     1,
			                                                     1,
			                                                     0.0,
			                                                     0.0,
			                                                     GridBagConstraints.NORTH,
			                                                     GridBagConstraints.NONE,
			                                                     0,
			                                                     0,
			                                                     0,
			                                                     0,
			                                                     0,
			                                                     0));

			checkButton.setMnemonic(Resources.getMnemonic("checkMnemonic"));


			//this keeps the label and table to same place
			controlPanel.add(clockLabel,
			                 FGridBagLayout.getSharedConstraints(0,
			                                                     1,
			                                                     3,
			                                                     1,
			                                                     1.0,
			                                                     1.0,
			                                                     GridBagConstraints.CENTER,
			                                                     GridBagConstraints.HORIZONTAL,
			                                                     10,
			                                                     0,
			                                                     0,
			                                                     0,
			                                                     0,
			                                                     0));

			//this keeps the table in same place
			controlPanel.add(tablePanel,
			                 FGridBagLayout.getSharedConstraints(0,
			                                                     1,
			                                                     3,
			                                                     1,
			                                                     1.0,
			                                                     1.0,
			                                                     GridBagConstraints.CENTER,
			                                                     GridBagConstraints.BOTH,
			                                                     10,
			                                                     0,
			                                                     0,
			                                                     0,
			                                                     0,
			                                                     0));

			//placeholder shown while the table is hidden
			controlPanel.add(tempPanel,
			                 FGridBagLayout.getSharedConstraints(0,
			                                                     2,
			                                                     3,
			                                                     1,
			                                                     1.0,
			                                                     1.0,
			                                                     GridBagConstraints.CENTER,
			                                                     GridBagConstraints.BOTH,
			                                                     10,
			                                                     0,
			                                                     0,
			                                                     0,
			                                                     0,
			                                                     0));

			hostsField.setToolTipText(Resources.get("hostsFieldToolTip"));
			checkButton.setToolTipText(Resources.get("checkButtonToolTip"));

			//default gui mode
			setGUIMode(HostFieldOnlyMode);

			//now that all components are created and customized, install the document
			hostsField.setDocument(new FPlainDocument() {
				public void insertString(final int offs,
				                         final String text,
				                         final AttributeSet attr)
					throws BadLocationException {
					// Empty inserts are ignored. Text is stored in upper case, which is the form
					// the host map keys use.
					if (text.length() > 0) {
						super.insertString(offs, text.toUpperCase(), attr);

						updateButtonState();
					}
				}

				public void remove(final int offs, final int len)
					throws BadLocationException {
					super.remove(offs, len);

					updateButtonState();
				}

				public boolean isAllowed(final char ch) {
					// The && binds tighter than the ||, so a double quote and a comma are always
					// accepted. Any other character must pass both WINSName.isValidChar and the
					// inherited check.
					return (ch == '"'
					        || ch == ','
					        || WINSName.isValidChar(ch)
					        && super.isAllowed(ch));
				}
			});
		}

		//updates Check-button state every time content of text-field changes
		private void updateButtonState() {
			// Toggles the button only when its state differs from whether the field has text. The
			// wizard then re-reads Next.
			if (checkButton.isEnabled()
			    != hostsField.getText().trim().length() > 0) {
				checkButton.setEnabled(!checkButton.isEnabled());
			}

			HostsPage.this.getWizard().updateState();
		}

		//returns next enabled information only based state of hosts-field
		public final boolean isNextEnabled() {
			return hostsField.getText().trim().length() > 0;
		}

		/**
		 * Returns hosts or null if syntax is not valid
		 * @return List<String> containing hosts which should not be null, not empty and must have correct syntax
		 */
		final List getHosts() {
			// Parses the field into host names. Commas and spaces both separate names, and a name
			// with spaces must be in double quotes. Returns an empty list for an empty field and
			// null on bad syntax: an empty pair of quotes, a quote not preceded by a separator, a
			// comma inside quotes, text directly after a closing quote, or an unclosed quote.
			// Example: A, "B C" gives [A, B C].
			boolean isCorrect = true;
			final String hostsLine = hostsField.getText().trim();
			final FArrayList result = new FArrayList();
			final StringTokenizer st = new StringTokenizer(hostsLine, ",\" ", true);
			final StringBuffer sb = new StringBuffer();
			boolean isQuote = false;
			boolean prevCharIsDelim = true;

			while (isCorrect && st.hasMoreTokens()) {
				final String token = st.nextToken();

				if (!token.equals(",")) {
					if (token.equals("\"")) {
						if (isQuote) {
							if (sb.length() == 0) {
								isCorrect = false;
							} else {
								result.add(sb.toString().trim());
								sb.setLength(0);
							}
						} else {
							isCorrect = prevCharIsDelim;
						}

						isQuote = !isQuote;
					} else { //other tokens
						if (isQuote) {
							sb.append(token);
						} else {
							if (!token.equals(" ")) {
								if (prevCharIsDelim) {
									result.add(token.trim());
								} else {
									isCorrect = false;
								}
							}
						}
					} //other token
				} else {
					isCorrect = !isQuote;
				}

				prevCharIsDelim = token.equals(" ") || token.equals(",");
			}

			isCorrect = isCorrect && !isQuote;

			return isCorrect ? result : null;
		}
		
		/**
		 * Setter method for GUI mode
		 * @param GUImode new GUI mode
		 */
		final void setGUIMode(final int GUImode) {
			switch (GUImode) {
				case HostFieldOnlyMode:
					clockLabel.setVisible(false);
					tablePanel.setVisible(false);
					tempPanel.setVisible(true);
					checkButton.setEnabled(hostsField.getText().trim().length() > 0);
					break;

				case ProgressMode:
					checkButton.setEnabled(false);
					// The icon redraws this panel as the animated clock changes frames.
					clockIcon.setImageObserver(this);
					clockLabel.setVisible(true);
					tablePanel.setVisible(true);
					tempPanel.setVisible(false);
					break;

				case HostTableMode:
					// Releases the clock image's resources now that progress is no longer shown.
					clockIcon.getImage().flush();
					clockLabel.setVisible(false);
					tablePanel.setVisible(true);
					tempPanel.setVisible(false);
					checkButton.setEnabled(hostsField.getText().trim().length() > 0);
					break;

				default:
					//do nothing
					break;
			}
		}
	}


	/**
	 * Model for pre-checked host list that is populated using thread
	 */
	final class CheckedHostsTableModel extends AbstractTableModel {
		final String[] names = {Resources.get("HostNameColumn"),
		                        Resources.get("FSMAVersionColumn")};

		//2D array for the check results
		String[][] checkDetails = null;

		//current row count
		int currentRowCount = 0;

		public String getColumnName(final int column) {
			return names[column];
		}

		public int getColumnCount() {
			return names.length;
		}

		public int getRowCount() {
			return currentRowCount;
		}

		public Object getValueAt(final int rowIndex, final int colIndex) {
			// Valid only for rows below currentRowCount.
			return checkDetails[rowIndex][colIndex];
		}

		/**
		 * Edits are discarded. AbstractTableModel already reports cells as not editable.
		 */
		public void setValueAt(final Object value,
		                       final int row,
		                       final int col) {
		}

		/**
		 * Updates checked result array and size field if results are valid, otherwise sets count to zero
		 * and ensures that data is flushed to the UI using fireTableDataChanged()
		 * @param hashWinHosts If results are valid pass reference to the windows host hash table, otherwise null
		 * @param hostList List of hosts shown in the table
		 *
		 */
		final void setCheckedResult(final HashMap hashWinHosts, final List hostList) {
			if (hashWinHosts != null) {
			
				// There is one row per typed entry, duplicates included, in typed order. Column 1
				// stays null when a host has no map entry.
				checkDetails = new String[hostList.size()][2];
				int i;
				for (i = 0; i < hostList.size(); i++) {							
					String hostID = hostList.get(i).toString();
					WindowsHost wh = (WindowsHost) hashWinHosts.get(hostID);				
					checkDetails[i][0] = hostID;										
					if (wh != null) {
						checkDetails[i][1] = wh.getFSMAProduct();						
					}					
				}
				currentRowCount = i;
			} else {
				// The old array is kept, but a row count of 0 hides it.
				currentRowCount = 0;
			}


			fireTableDataChanged();
		}
	}


	/*
	 * Gets and returns currently configured value for the browsing timeout value.
	 * @return String representation of valid browsing timeout value
	 */
	final String getBrowsingTimeout() {
		// Read from the session on each request, so a changed setting applies at the next check.
		return Integer.toString(fsa.getSessionManagerPrv().getIntProperty("fsii.browsingTimeout"));
	}

	/** 
	 * Gets and returns currently configured value of browsing maximum number of concurrent operations 
	 */
	final String getBrowsingMaxConcurrentOperations() {
		return Integer.toString(fsa.getSessionManagerPrv().getIntProperty("fsii.browsing.maxConcurrentOperations"));
	}


	/**
	 * Method removes redundant and adds missing windows host objects to hash from list.
	 * @param hostList List<Objects> Host selected by user to be imported.
	 */
	final void updateHostHash(final List hostList) {
		// Create temporary hash table.
		final HashMap newHashWinHosts = new HashMap();
			                
		// Loop through array of host list to put traverse throug each host.
		// Efficiently use if traversing from end of array list. 
		for (int i = hostList.size(); --i >= 0; ) {
			// Names that are still listed keep their existing WindowsHost objects, so earlier
			// check results survive. Names that are no longer listed are dropped. Duplicate names
			// produce one entry.
			final String token = hostList.get(i).toString();
			// Check for no duplication in given host list.							
			if (!newHashWinHosts.containsKey(token)) {
				// Check for windows host object in host hash table.
				final Object whost = hashWinHosts.get(token);					
				if (whost != null) {
					// Add to temporary hash table which contains only given host list.								
					newHashWinHosts.put(token, whost);
				} else {									
					// Add missing windows host object.
					WindowsHost wHost = new WindowsHost(token, 0, new Host());
					newHashWinHosts.put(token, wHost);
		  		}//end of else
			}//end of if
		}//end of for							
		// Reinitialized hash table with temporary one.
		hashWinHosts = newHashWinHosts;
	}
	
    /**
     * Interrupting makes the worker's waitFor throw. Its finally block then ends the tool and
     * deletes the temporary files.
     */
    public void clear() {

		if (checkThread != null && checkThread.isAlive()) {
			checkThread.interrupt();
			checkThread = null;
		}//if-block
		
    }
}
