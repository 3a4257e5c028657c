/*
 * Represents one Windows network domain in a host-selection UI. It runs an external program on a
 * background thread to list the domain's hosts into a temp file, parses that INI-style list into
 * WindowsHost objects, and may run the program again to report each host's software, marking the
 * hosts that have the "fsma" product. Hosts are kept in the hosts list, a sorted cachedHosts array
 * built from it, and an array of the hosts without the product. The table-facing methods pick one
 * of these two views by their isVisibleHostsWithProduct flag. A run goes refresh,
 * createBrowsingProcess, requestForBrowsingHosts, parseHostList, loadStatusImportResults, sort,
 * requestForBrowsSoftware, then parseSoftwareList, and the DomainManager is told of status changes
 * along the way.
 */
package com.telteno.fspmc.ui.common.fsii;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.IconObject;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.UnicodeUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.Icon;

/**
 * Implements IconObject so the domain can be drawn in the domain list, with an icon that changes
 * while browsing and a tool tip that carries a fatal browse error.
 */
final class Domain implements IconObject {

	/**
	 * Formats the host list file's modification time for lastModified(), as a short date with a
	 * medium time.
	 */
	private static final DateFormat dateTimeFormat =
		DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

	private String name = null;
	private String visibleName = null;
	protected DomainManager domainManager = null;

	private boolean isBrowsing = false;
	private boolean isSoftwareBrowsing = false;
	private String toolTipText = null;
	/**
	 * Package-visible progress flags. isHostBrowsed is set once parseHostList finishes, even after
	 * an error, and isSoftwareBrowsed only when a software list with a winname column was applied.
	 */
	boolean isHostBrowsed = false;
	boolean isSoftwareBrowsed = false;

	/**
	 * Hosts in the order they were parsed, sorted in place by sort(). cachedHosts is an array copy
	 * that only sort() rebuilds, and the table reads through that copy.
	 */
	private final List hosts = new ArrayList();
	private WindowsHost[] cachedHosts = new WindowsHost[0];

	/**
	 * Keyed by each host's toString() so rows of the software list, which name hosts by winname,
	 * can be matched back to their host objects.
	 */
	private final Map hashForBrowseSoftware = new Hashtable();

	/**
	 * Hosts whose hasProduct() is false, rebuilt from cachedHosts by updateHostWithoutProduct()
	 * together with its array copy.
	 */
	private final List hostsWithoutProduct = new ArrayList();
	private WindowsHost[] cachedHostsWithoutProduct = new WindowsHost[0];

	/**
	 * isCached is true when the host list file already existed before browsing. lastModified holds
	 * that file's time in milliseconds and stays 0 until a cached list is used.
	 */
	private boolean isCached = false;
	private long lastModified = 0;

	private Thread hostBrowseThread = null;
	private Process browsingHostProcess = null;
	private Process browsingSoftwareProcess = null;

	private String hostBrowsePath = null;
	private String hostListPath = null;
	private String hostBrowseSoftwarePath = null;
	private String hostSoftwareListPath = null;
	private String installationResultsPath = null;

	/**
	 * Selection remembered by host name. addChild swaps in the new host object for a name already
	 * here, so a selection survives a re-browse.
	 */
	private final Map lastSelectedHosts = new Hashtable();
	private Point viewPosition = new Point(0, 0);

	/**
	 * Last counts produced by size() and getSelectedHostsCount(), used to build the
	 * "hostCountInfo" status text.
	 */
	private int lastActualSize = 0;
	private int lastActualSelectedHostCount = 0;

	private String hostSelectedInfo = "";

	/**
	 * Values written to the request's BrowseMethod key, chosen by the manager's quick mode.
	 */
	private static final String QUICK_MODE = "2";
	private static final String FULL_MODE = "1";

	Domain(DomainManager domainManager, String name) {
		this.domainManager = domainManager;
		this.name = name;
		try {
			// The name may arrive UTF-8 encoded. If decoding fails, the raw name is shown instead.
			visibleName = UnicodeUtils.utf2Unicode(name);
		} catch (UTFDataFormatException e) {
			visibleName = name;
		}
		// All temp file names derive from the hash of the raw name, so a domain finds the same
		// files on every run, which is what lets an earlier host list act as a cache.
		String domainFilesID = getFileName();
		hostListPath = FSII.fsaTempPath + "fsii_hostlist_" + domainFilesID + ".txt";
		hostBrowseSoftwarePath =
			FSII.fsaTempPath + "fsii_brwsofthst_" + domainFilesID + ".txt";
		hostBrowsePath = FSII.fsaTempPath + "fsii_brwshst_" + domainFilesID + ".txt";
		hostSoftwareListPath =
			FSII.fsaTempPath + "fsii_hostsoftlist_" + domainFilesID + ".txt";
		installationResultsPath =
			FSII.fsaTempPath + "fsii_status_" + domainFilesID + ".txt";
		// At this point isBrowsing and isHostBrowsed are false, so the text is "cachedNotLoaded"
		// or "notBrowsed", depending on whether a host list file is already there.
		updateHostSelectedInfo();
	}

	/**
	 * Returns the host count text for the current view. Calling size() also refreshes
	 * lastActualSize and the status text.
	 */
	public String getPlatformName() {
		return ResourceUtils.getResourceString(
			"hostOrHosts",
			new Object[] { Integer.valueOf(size(domainManager.isVisibleHostsWithProduct())) });
	}

	/**
	 * Removes the request and list files so the next refresh browses afresh instead of reading the
	 * cache. The installation results file is left in place.
	 */
	void deleteReportFiles() {
		new File(hostBrowsePath).delete();
		new File(hostListPath).delete();
		new File(hostBrowseSoftwarePath).delete();
		new File(hostSoftwareListPath).delete();
		isCached = false;
		domainManager.updateStatus();

	}

	/**
	 * interrupt() joins the old thread first, so it can't add hosts after the lists below are
	 * cleared. isBrowsing is set before the status updates so the UI shows the domain as being
	 * browsed.
	 */
	void refresh() {
		interrupt();
		isBrowsing = true;
		isHostBrowsed = false;
		isSoftwareBrowsed = false;
		updateHostSelectedInfo();
		if (hosts.size() > 0) {
			domainManager.clearTable();
			hosts.clear();
		}
		hostsWithoutProduct.clear();
		cachedHosts = new WindowsHost[0];
		cachedHostsWithoutProduct = new WindowsHost[0];
		domainManager.updateStatus();
		domainManager.repaintDomainList();
		createBrowsingProcess();
	}

	String getName() {
		return name;
	}

	/**
	 * While browsing, "Loading" means a host list file exists and only hosts are being read;
	 * otherwise "Browsing". When nothing has been parsed yet, the text reports whether a cached
	 * list is waiting. After that it shows counts, for example 3 selected out of 20 shown.
	 */
	private void updateHostSelectedInfo() {
		if (isBrowsing) {
			if (!isSoftwareBrowsing && new File(hostListPath).exists()) {
				hostSelectedInfo = ResourceUtils.getResourceString("Loading");
			} else {
				hostSelectedInfo = ResourceUtils.getResourceString("Browsing");
			}
		} else if (!isHostBrowsed) {
			if (new File(hostListPath).exists()) {
				hostSelectedInfo =
					ResourceUtils.getResourceString("cachedNotLoaded");
			} else {
				hostSelectedInfo = ResourceUtils.getResourceString("notBrowsed");
			}
		} else {
			hostSelectedInfo =
				ResourceUtils.getResourceString(
					"hostCountInfo",
					new Object[] {
						Integer.valueOf(lastActualSelectedHostCount),
						Integer.valueOf(lastActualSize)});
		}
	}

	String getHostSelectedInfo() {
		return hostSelectedInfo;
	}

	String getFileName() {
		return Integer.toString(name.hashCode());
	}

	boolean isUsesCache() {
		return isCached;
	}

	String lastModified() {
		return dateTimeFormat.format(new Date(lastModified));
	}

	/**
	 * Registers a parsed host in the list and in the lookup map, and replaces any remembered
	 * selection entry of the same name with this new object.
	 */
	void addChild(WindowsHost child) {
		hosts.add(child);
		hashForBrowseSoftware.put(child.toString(), child);
		if (lastSelectedHosts.containsKey(child.getName())) {
			lastSelectedHosts.put(child.getName(), child);
		}
	}

	void interrupt() {
		// Waits for the thread to end, so that it no longer fills the lists once they are emptied.
		if (hostBrowseThread != null && hostBrowseThread.isAlive()) {
			hostBrowseThread.interrupt();
			try {
				hostBrowseThread.join();
			} catch (InterruptedException e) {
				// Restores the caller's interrupt status, which the caught exception had cleared.
				Thread.currentThread().interrupt();
			}
			hostBrowseThread = null;
		}
	}

	/**
	 * Starts the browse on a new thread at just below normal priority, so the UI thread returns at
	 * once. All results reach the manager through callbacks.
	 */
	private void createBrowsingProcess() {
		if (hostBrowseThread != null && hostBrowseThread.isAlive()) {
			hostBrowseThread.interrupt();
			hostBrowseThread = null;
		}

		hostBrowseThread =
			new Thread("Host browsing thread for NT domain " + name) {

				public void run() {
					setPriority(Thread.NORM_PRIORITY - 1);
					requestForBrowsingHosts();
				}
			};
		hostBrowseThread.start();
	}

	/**
	 * Builds the host list either by writing a request file, running the external program and
	 * waiting for it to exit, or, when the list file already exists, by reusing that file and
	 * recording its time.
	 */
	private void requestForBrowsingHosts() {
		try {
			isBrowsing = true;
			File listFile = new File(hostListPath);
			isCached = listFile.exists();
			if (!isCached) {
				new File(hostBrowsePath).delete();
				IniFile wrBrwshst = new IniFile(hostBrowsePath);
				wrBrwshst.setString("generic", "Action", "BrowseHosts");
				wrBrwshst.setString("generic", "Domain", getName());
				wrBrwshst.setString("generic", "Encoding", "UTF-8");
				wrBrwshst.setString("generic", "DisableIPresolving", "1");
				wrBrwshst.setString(
					"generic",
					"BrowseMethod",
					(domainManager.isQuickMode() ? QUICK_MODE : FULL_MODE));
				wrBrwshst.setString("generic", "NetworkTimeout", domainManager.getBrowsingTimeout());
				wrBrwshst.setUTF8String("generic", "Output", hostListPath);
				wrBrwshst.write();
				// The old software list is deleted so that the software step's wait loop, which
				// stops as soon as that file appears, cannot end on stale output from an earlier
				// run.
				new File(hostSoftwareListPath).delete();
				// The request path is quoted for the external program, since the temp path may
				// contain spaces.
				browsingHostProcess =
					Runtime.getRuntime().exec(
						new String[] {
							FSII.fsiinstFilePath,
							'"' + hostBrowsePath + '"' });
				if (browsingHostProcess != null) {
					browsingHostProcess.waitFor();
				}
			} else {
				lastModified = listFile.lastModified();
				domainManager.updateStatus();
			}			

			// The list file can still be missing if the program failed. In that case nothing is
			// parsed and the domain stays empty.
			if (listFile.exists()) {
				parseHostList();
				loadStatusImportResults();
				// The manager acts as the comparator. Sorting also builds cachedHosts, which the
				// table reads.
				sort(domainManager);
				domainManager.updateStatus();
				if (domainManager.getSelectedDomain() == this) {
					domainManager.reloadTable(false);
				}
				// The software step runs when the list came from the cache, where it only reads a
				// cached software list, or in full mode. A fresh quick-mode browse skips it.
				if (isCached || !domainManager.isQuickMode()) {
					requestForBrowsSoftware(isCached);
				}
			}
		} catch (InterruptedException e) {
			return;
		} catch (IOException e) {
			return;
		} catch (Throwable e) {
			return;
		} finally {
			// Any failure ends the browse without a message. This block still clears the flag,
			// refreshes the text and tells the manager that browsing finished.
			isBrowsing = false;
			updateHostSelectedInfo();
			domainManager.finishBrowsing();
		}
	}
	
	/**
	 * A FatalError entry goes to the tool tip and no hosts are added. An unparseable NumberOfHosts
	 * counts as 0. Each HostN line is parsed by WindowsHost using the shared HostFields layout,
	 * and a host that fails is logged and skipped.
	 */
	private void parseHostList() {
		try {
			IniFile rdHstLst = new IniFile(hostListPath);
			if (rdHstLst.getString("generic", "FatalError") != null) {
				toolTipText = rdHstLst.getString("generic", "FatalError");
				return;
			}

			int numberOfHost;
			try {
				numberOfHost =
					IntegerUtils.parseInt(
						rdHstLst.getString("hosts", "NumberOfHosts"));
			} catch (FNumberFormatException e) {
				numberOfHost = 0;
			}
			
			String hostFields = rdHstLst.getString("hosts", "HostFields");
			for (int i = 0; i < numberOfHost; i++) {
				try {
					String temp =
						rdHstLst.getString("hosts", "Host" + Integer.toString(i + 1));
					String comment;
					try {
						comment =rdHstLst.getUTF8String("hosts", "Comment" + Integer.toString(i + 1));
					} catch (UTFDataFormatException ex) {
						// A comment that isn't valid UTF-8 is replaced by the "wrongUTFString"
						// message built around the raw text.
						comment = ResourceUtils.getResourceString("wrongUTFString", new Object[] {rdHstLst.getString("hosts", "Comment" + Integer.toString(i + 1))});
					}
					if (temp != null) {
						WindowsHost importHost = new WindowsHost(this, temp, hostFields, new Host());
						if(comment != null) {
							importHost.getHost().setComment(comment);
						}
						addChild(importHost);
					}
				} catch (Exception e) {
					ErrorLog.log(e);
				}
			}			

		} catch (NumberFormatException e) {						
			return;
		} catch (FileNotFoundException e) {			 			
		} catch (IOException e) {
			ErrorLog.log(e);
			return;
		} finally {			
			// Set even after a fatal error or a missing file, so the status moves on to counts,
			// which can be zero.
			isHostBrowsed = true;
		}
	}

	/**
	 * Applies results from an earlier installation status file to every parsed host. If the file
	 * is missing or can't be read, the hosts are left as they are.
	 */
	private void loadStatusImportResults(){
		try{
			if(new File(installationResultsPath).exists()){
				IniFile file = new IniFile(installationResultsPath);
				int i = hosts.size();
				while (--i >= 0) {
					WindowsHost host = (WindowsHost)hosts.get(i);
					host.loadResult(file);
				}
			}
		}catch(IOException e){

		}
	}

	/**
	 * When the list isn't cached, writes a software request for the current hosts, runs the
	 * external program and polls it. Otherwise it only reads an existing software list. Either way
	 * the without-product view is rebuilt afterwards.
	 */
	private void requestForBrowsSoftware(boolean isCached) {
		try {
			isBrowsing = true;			
			File softwareListFile = new File(hostSoftwareListPath);
			if (!isCached) {				
				isSoftwareBrowsing = true;
				domainManager.updateStatus();
				
				new File(hostBrowseSoftwarePath).delete();
				IniFile wrBrwSoftshst = new IniFile(hostBrowseSoftwarePath);
				wrBrwSoftshst.setString("generic","Action","BrowseSoftware");
				wrBrwSoftshst.setString("generic","Version","2");
				wrBrwSoftshst.setString("generic","Encoding", "UTF-8");
				wrBrwSoftshst.setString("generic","MaxConcurrentOperations", domainManager.getBrowsingMaxConcurrentOperations());
				wrBrwSoftshst.setString("generic", "NetworkTimeout", domainManager.getBrowsingTimeout());
				wrBrwSoftshst.setUTF8String("generic","Output", hostSoftwareListPath);
				// Hosts are sent by winname only, one HostN entry each, numbered from 1 in the
				// current list order and converted back to UTF-8.
				wrBrwSoftshst.setString("hosts", "HostFields", "winname");				
				Object[] children = hosts.toArray();
				for(int i = 0; i< children.length;i++){
					wrBrwSoftshst.setString("hosts","Host" + (i + 1),UnicodeUtils.unicode2Utf(children[i].toString()));
				}
				wrBrwSoftshst.setString("hosts", "NumberOfHosts", Integer.toString(children.length));
				wrBrwSoftshst.write();
				browsingSoftwareProcess = Runtime.getRuntime().exec(new String[]{FSII.fsiinstFilePath,'"' + hostBrowseSoftwarePath + '"'});

				if(browsingSoftwareProcess != null){
					int resultCode = -1;
					boolean finished = false;
					// Polls every 500 ms. The loop ends when the process exits or when the output
					// file appears, and an appearing file counts as success even if the process is
					// still running. The list is parsed only on result 0.
					while(!finished){				
						Thread.sleep(500);
						try{								
							resultCode = browsingSoftwareProcess.exitValue();
							finished = true;
						} catch(IllegalThreadStateException e) {}
						if(softwareListFile.exists()){
							resultCode = 0;
							finished = true;
						}
					}

					if(resultCode == 0){
						parseSoftwareList();							
					}	
				}
			} else if (softwareListFile.exists()) {				
				parseSoftwareList();
			}
			updateHostWithoutProduct();
			domainManager.updateStatus();
			domainManager.repaintDomainList();
		} catch (InterruptedException e) {
		} catch (IOException e) {
		} finally {
			isBrowsing = false;
			isSoftwareBrowsing = false;
			// Repeated in finally so the without-product view matches the hosts even after an
			// exception.
			updateHostWithoutProduct();
			domainManager.finishBrowsingSoftware(this);
		}
	}

	/**
	 * Reads the column order from HostFields, then applies each HostN row to the host whose name
	 * matches its winname column. The tokenizer returns the commas too, so an empty field still
	 * takes an index. For "winname,,fsma", winname gets 0; the first comma after a field leaves
	 * the index at 1, the second comma moves it to 2, so fsma gets 2.
	 */
	void parseSoftwareList() {
		try {
			File file = new File(hostSoftwareListPath);
			if (file.exists()) {
				IniFile softIniFile = new IniFile(file);
				String numberOfHostString =
					softIniFile.getString("hosts", "NumberOfHosts");
				if (numberOfHostString != null) {
					int numberOfHost;
					try {
						numberOfHost =
							IntegerUtils.parseInt(
								softIniFile.getString("hosts", "NumberOfHosts"));
					} catch (FNumberFormatException ex) {
						numberOfHost = 0;
					}
					int winNameIndex = -1;
					int fsmaIndex = -1;
					int errorCodeIndex = -1;
					int ntErrorCodeIndex = -1;
					int ntErrorMessageIndex = -1;
					String softwareFields =
						softIniFile.getString("hosts", "HostFields");
					StringTokenizer softwareFieldsTokenizer =
						new StringTokenizer(softwareFields, ",", true);
					int ind = 0;
					boolean isPrevTokenDelimiter = true;
					while (softwareFieldsTokenizer.hasMoreTokens()) {
						String propertyName = softwareFieldsTokenizer.nextToken();
						if (propertyName.equals(",")) {
							if (isPrevTokenDelimiter) {
								ind++;
							}
							isPrevTokenDelimiter = true;
							continue;
						} else {
							isPrevTokenDelimiter = false;
						}
						if (propertyName.equalsIgnoreCase("winname")) {
							winNameIndex = ind;
						} else if (propertyName.equalsIgnoreCase("fsma")) {
							fsmaIndex = ind;
						} else if (propertyName.equalsIgnoreCase("errorCode")) {
							errorCodeIndex = ind;
						} else if (propertyName.equalsIgnoreCase("NTErrorCode")) {
							ntErrorCodeIndex = ind;
						} else if (propertyName.equalsIgnoreCase("NTerrorMessage")) {
							ntErrorMessageIndex = ind;
						}
						ind++;
					}

					// Without a winname column no row can be matched to a host, so nothing is
					// applied and isSoftwareBrowsed stays false.
					if (winNameIndex != -1) {
						for (int i = 0; i < numberOfHost; i++) {
							String softwareProperties =
								softIniFile.getString(
									"hosts",
									"Host" + Integer.toString(i + 1));
							StringTokenizer propertiesTokenizer =
								new StringTokenizer(softwareProperties, ",", true);
							String winName = "";
							String fsma = null;
							String errorCode = "";
							String ntErrorCode = "";
							String ntErrorMessage = "";
							ind = 0;
							isPrevTokenDelimiter = true;
							while (propertiesTokenizer.hasMoreTokens()) {
								String propertyValue = propertiesTokenizer.nextToken();
								if (propertyValue.equals(",")) {
									if (isPrevTokenDelimiter) {
										ind++;
									}
									isPrevTokenDelimiter = true;
									continue;
								} else {
									isPrevTokenDelimiter = false;
								}
								if (ind == winNameIndex) {
									winName = UnicodeUtils.utf2Unicode(propertyValue);
								} else if (ind == fsmaIndex) {
									fsma = propertyValue;
								} else if (ind == errorCodeIndex) {
									errorCode = propertyValue;
								} else if (ind == ntErrorCodeIndex) {
									ntErrorCode = propertyValue;
								} else if (ind == ntErrorMessageIndex) {
									ntErrorMessage = propertyValue;
								}
								ind++;
							}
							// Rows naming hosts that aren't in the map are ignored. A row without
							// an fsma value marks the host as not having the product.
							WindowsHost importHost =
								(WindowsHost)hashForBrowseSoftware.get(winName);
							if (importHost != null) {
								importHost.setError(errorCode);
								importHost.setNTErrorCode(ntErrorCode);
								importHost.setNTErrorMessage(ntErrorMessage);
								if (fsma != null) {
									importHost.addProduct("fsma", fsma);
								} else {
									importHost.setProductNotInstalled();
								}
							}
						}
						isSoftwareBrowsed = true;
						domainManager.updateTable();
					}
				}
			}
		} catch (IOException e) {
		}
	}

	void update() {
		domainManager.updateTable();
	}

	/**
	 * Sorts the live list in place, so hosts and cachedHosts share one order, which indexOf relies
	 * on.
	 */
	void sort(Comparator c) {
		Collections.sort(hosts, c);
		cachedHosts =
			(WindowsHost[])hosts.toArray(new WindowsHost[hosts.size()]);

		updateHostWithoutProduct();
	}

	void rememberViewPosition(Point viewPosition) {
		this.viewPosition = viewPosition;
	}

	Point getLastViewPosition() {
		return viewPosition;
	}

	/**
	 * Turns the table's row indexes in the given view into host names to remember. Indexes outside
	 * the view are skipped.
	 */
	void rememberCurrentSelection(int[] indexes, boolean isVisibleHostsWithProduct) {
		lastSelectedHosts.clear();
		int i = indexes.length;
		while (--i >= 0) {
			WindowsHost wh = getHostAt(indexes[i], isVisibleHostsWithProduct);
			if (wh != null) {
				lastSelectedHosts.put(wh.getName(), wh);
			}
		}
	}

	/**
	 * Maps remembered hosts back to row indexes in the given view. A host no longer in that view
	 * yields -1, and the order follows the Hashtable's iteration.
	 */
	int[] getLastSelectionIndexs(boolean isVisibleHostsWithProduct) {
		int[] indexes = new int[lastSelectedHosts.size()];
		int i = 0;
		Iterator hosts = lastSelectedHosts.values().iterator();
		while (hosts.hasNext()) {
			indexes[i++] = indexOf(hosts.next(), isVisibleHostsWithProduct);
		}
		return indexes;
	}

	/**
	 * Keeps the sorted order of cachedHosts, so the filtered view is sorted too.
	 */
	void updateHostWithoutProduct() {
		hostsWithoutProduct.clear();
		for (int i = 0; i < cachedHosts.length; i++) {
			if (!cachedHosts[i].hasProduct()) {
				hostsWithoutProduct.add(cachedHosts[i]);
			}
		}

		cachedHostsWithoutProduct =
			(WindowsHost[])hostsWithoutProduct.toArray(
				new WindowsHost[hostsWithoutProduct.size()]);
	}

	int indexOf(Object wHost, boolean isVisibleHostsWithProduct) {
		int index = -1;
		if (wHost != null) {
			if (isVisibleHostsWithProduct) {
				index = hosts.indexOf(wHost);
			} else {
				index = hostsWithoutProduct.indexOf(wHost);
			}
		}
		return index;
	}

	/**
	 * Returns the first row in the view whose value in column 1 to 6 starts with startChar,
	 * compared as written or lower-cased. For example, 'a' matches "Alpha". Any other column
	 * number never matches, and the result is -1.
	 */
	int searchIndex(char startChar, int column, boolean isVisibleHostsWithProduct) {
		int index = -1;
		WindowsHost[] arrayOfHosts = cachedHosts;
		if (!isVisibleHostsWithProduct) {
			arrayOfHosts = cachedHostsWithoutProduct;
		}
		String sValue = null;
		for (int i = 0; i < arrayOfHosts.length && index == -1; i++) {
			switch (column) {
				case 1 :
					sValue = arrayOfHosts[i].getName();
					break;
				case 2 :
					sValue = arrayOfHosts[i].getPlatformName();
					break;
				case 3 :
					sValue = arrayOfHosts[i].getFsmaVersion();
					break;
				case 4 :
					sValue = arrayOfHosts[i].getComment();
					break;
				case 5 :
					sValue = arrayOfHosts[i].getLastResult();
					break;
				case 6 :
					sValue = arrayOfHosts[i].getLastDate();
					break;
				default :
					break;
			}
			if (sValue != null
				&& sValue.length() > 0
				&& (sValue.charAt(0) == startChar
					|| sValue.toLowerCase(Locale.ENGLISH).charAt(0) == (startChar))) {
				index = i;
			}
		}
		return index;
	}

	public boolean isBrowsing() {
		return isBrowsing;
	}

	boolean isHostBrowsed() {
		return isHostBrowsed;
	}

	boolean isSoftwareBrowsed() {
		return isSoftwareBrowsed;
	}

	public Font getObjectFont() {
		return null;
	}

	public int getObjectIconCount() {
		return 1;
	}

	public Icon getObjectIcon(int i, boolean expanded) {
		return isBrowsing
			? DomainManager.windowsDomainBeingBrowsedIcon
			: DomainManager.windowsDomainIcon;
	}

	public Color getObjectColor() {
		return null;
	}

	public String getObjectToolTipText() {
		return toolTipText;
	}

	public String getObjectIconToolTipText(int i) {
		return null;
	}

	public String toString() {
		return visibleName;
	}

	/**
	 * Stops the browse thread and empties the host collections. Remembered selections and the temp
	 * files are kept.
	 */
	public void dispose() {
		interrupt();
		hosts.clear();
		hostsWithoutProduct.clear();
		cachedHosts = new WindowsHost[0];
		cachedHostsWithoutProduct = new WindowsHost[0];
		hashForBrowseSoftware.clear();
	}

	/**
	 * The with-product view is used while the software step has not finished or a browse is
	 * running, since product data isn't known yet. The returned size also updates the count used
	 * by the status text.
	 */
	int size(boolean isVisibleHostsWithProduct) {
		int size;
		if (isVisibleHostsWithProduct || !isSoftwareBrowsed || isBrowsing) {
			size = cachedHosts.length;
		} else {
			size = cachedHostsWithoutProduct.length;
		}
		lastActualSize = size;
		updateHostSelectedInfo();
		return size;
	}

	/**
	 * Uses the same view choice as size(). Returns null for a negative index or one past the end.
	 */
	WindowsHost getHostAt(int index, boolean isVisibleHostsWithProduct) {
		WindowsHost host = null;
		if (index >= 0) {
			if (isVisibleHostsWithProduct || !isSoftwareBrowsed || isBrowsing) {
				if (index < cachedHosts.length) {
					host = cachedHosts[index];
				}
			} else {
				if (index < cachedHostsWithoutProduct.length) {
					host = cachedHostsWithoutProduct[index];
				}
			}
		}
		return host;
	}

	/**
	 * Chooses the array by the flag alone and records the count for the status text.
	 */
	int getSelectedHostsCount(boolean isVisibleHostsWithProduct) {
		int selectedCount = 0;
		if (isVisibleHostsWithProduct) {
			int i = cachedHosts.length;
			while (--i >= 0) {
				if (cachedHosts[i].isSelected()) {
					selectedCount++;
				}
			}
		} else {
			int i = cachedHostsWithoutProduct.length;
			while (--i >= 0) {
				if (cachedHostsWithoutProduct[i].isSelected()) {
					selectedCount++;
				}
			}
		}
		lastActualSelectedHostCount = selectedCount;
		updateHostSelectedInfo();
		return selectedCount;
	}

	/**
	 * Collects selected hosts from the end of the view backwards, and returns null rather than an
	 * empty array when none are selected.
	 */
	WindowsHost[] getSelectedHosts(boolean isVisibleHostsWithProduct) {
		List selectedHostsList = new ArrayList();
		if (isVisibleHostsWithProduct) {
			int i = cachedHosts.length;
			while (--i >= 0) {
				WindowsHost host = cachedHosts[i];
				if (host.isSelected()) {
					selectedHostsList.add(host);
				}
			}
		} else {
			int i = cachedHostsWithoutProduct.length;
			while (--i >= 0) {
				WindowsHost host = cachedHostsWithoutProduct[i];
				if (host.isSelected()) {
					selectedHostsList.add(host);
				}
			}
		}
		if(selectedHostsList.size() > 0){
			return (WindowsHost[]) selectedHostsList.toArray(new WindowsHost[selectedHostsList.size()]);
		} else {
			return null;
		}
	}
}
