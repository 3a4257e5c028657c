/*
 * Tracks one Windows domain or work group and the WindowsHost objects found in it, by driving an
 * external program through ini request and result files kept under FSII.fsaTempPath. refresh
 * clears the lists and starts a background thread that writes a host-browse request, waits for the
 * program, parses the host list, merges stored installation results and sorts. It then may run a
 * second software-browse request whose result marks each host with a product or an error. The
 * hosts list and its sorted cachedHosts snapshot hold every host, while hostsWithoutProduct and
 * its array hold the subset lacking a product; table-facing methods choose a view by the
 * isVisibleHostsWithProduct flag. Selection, view position and status text persist here between
 * table reloads, and DomainManager is called back for status, repaint and finish events.
 */
package com.telteno.fsii;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.shaded.common.awt.IconObject;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.IniFile;
import com.telteno.shaded.common.util.Resources;
import com.telteno.shaded.common.util.Unicoder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.Icon;

/**
 Domain object represents an NT domain or work group.
 It contains WindowsHosts.
 @see WindowsHost
*/


final class Domain implements IconObject, Debug {

  /**
   * Shared formatter for lastModified(): short date style, medium time style.
   */
  private static final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

  private static final JTrace T = JTrace.CREATE_TRACE();

  private String name = null;                   // Domain name
  private String v_name = null;                   // Domain name visible to user
  /**
   * Owner that receives every status, repaint, table and finish callback, and supplies session
   * properties and browsing settings.
   */
  protected DomainManager domainManager = null;
  /**
   * Stays true through both the host phase and the software phase; it switches the icon to the
   * clock and makes size and getHostAt fall back to the full host view.
   */
  private boolean isBrowsing = false;           // true - if browsing is in process
  private boolean isSoftwareBrowsing =  false;  // true - if software browsing is in process
  private String toolTipText = null;
  boolean isHostBrowsed = false;                // true - if browsing hosts were done at least one time
  boolean isSoftwareBrowsed = false;            // true - if software browsing was done at least one time
  /**
   * Live list filled by addChild; table lookups read the cachedHosts snapshot instead, so new
   * hosts appear only after the next sort.
   */
  private final FArrayList hosts = new FArrayList(); // List of WindowsHost.
  private WindowsHost cachedHosts[] = new WindowsHost[0];
  /**
   * Keyed by each host's toString(), which parseSoftwareList matches against the decoded winname
   * column of the software result.
   */
  private Hashtable hashForBrowseSoftware = new Hashtable();  // WindowsHost for browsing software
  /**
   * Rebuilt only by updateHostWithoutProduct from cachedHosts, so it follows the sorted order.
   */
  private ArrayList hostsWithoutProduct = new ArrayList(); // List of WindowsHost without product.
  private WindowsHost cachedHostsWithoutProduct[] = new WindowsHost[0];
  /**
   * True when the host list file already existed and was reused instead of running a fresh browse;
   * deleteReportFiles resets it.
   */
  private boolean isCached = false;
  /**
   * Set only when a cached list is reused, so a fresh browse leaves it at 0 and lastModified()
   * then formats the epoch.
   */
  private long lastModified = 0L;               // last modifiedTime of host list file
  private Thread hostBrowseThread = null;
  private Process browsingHostProcess = null;
  private Process browsingSoftwareProcess = null;

  /**
   * All five paths come from the constructor with the name hash embedded, giving each domain its
   * own set of files.
   */
  private String hostBrowsePath = null;             // Host browsing ini file
  private String hostListPath = null;               // Host list result
  private String hostBrowseSoftwarePath  = null;    // Software browsing ini file
  private String hostSoftwareListPath = null;       // Software browsing result
  private String installationResultsPath = null;    // Last status of deploying

  /**
   * Keyed by host name; addChild swaps in the new WindowsHost objects after a rebrowse so
   * getLastSelectionIndexs can locate them in the new list.
   */
  private Hashtable lastSelectedHosts = new Hashtable();  // Contains selection
  private Point viewPosition = new Point(0, 0);           // Last position of jTable
  /**
   * Last values computed by size and getSelectedHostsCount, used to build the host count status
   * text.
   */
  private int lastActualSize = 0;
  private int lastActualSelectedHostCount = 0;
  private String hostSelectedInfo = "";

  /**
   * Stores the raw name for file naming and browse requests, and a decoded form for display.
   */
  Domain (DomainManager domainManager, String name) {
    this.domainManager = domainManager;
    this.name = name;

    try {
      v_name = Unicoder.utf2Unicode(name);
    }
    catch (UTFDataFormatException uex) {
      // A name that is not valid UTF encoding is shown as it stands.
      v_name = name;
    }
    // For a name whose hash is h, the host list file is fsaTempPath + "fsii_hostlist_h.txt"; the
    // other four files follow the same pattern with their own prefixes.
    String domainFilesID = getFileName();
    hostListPath = FSII.fsaTempPath + "fsii_hostlist_" + domainFilesID + ".txt";
    hostBrowseSoftwarePath = FSII.fsaTempPath + "fsii_brwsofthst_" + domainFilesID + ".txt";
    hostBrowsePath = FSII.fsaTempPath + "fsii_brwshst_" + domainFilesID + ".txt";
    hostSoftwareListPath  = FSII.fsaTempPath + "fsii_hostsoftlist_" + domainFilesID + ".txt";
    installationResultsPath = FSII.fsaTempPath +  "fsii_status_" +  domainFilesID + ".txt";
    // Both browse flags are still false here, so the initial text is cachedNotLoaded if a host
    // list file remains from before, otherwise notBrowsed.
    updateHostSelectedInfo();
  }

  /** Returns the localized host count text */
  public String getPlatformName() {
    // Builds host count text rather than a platform name: a count of 3 appends the plural resource
    // to hostOrHosts, while 0 or 1 leave it empty.
    int size = size(domainManager.isVisibleHostsWithProduct());
    String plural = (size > 1) ? Resources.get("plural") : "";
    String domainName = Resources.get("hostOrHosts", plural);
    return Integer.toString(size) + domainName;
  }

  /**
   * Removes the two request and two result files but keeps the installation status file, so the
   * next browse runs the program instead of reusing a cache while earlier results still load.
   */
  final void deleteReportFiles() {
    (new File(hostBrowsePath)).delete();
    (new File(hostListPath)).delete();
    (new File(hostBrowseSoftwarePath)).delete();
    (new File(hostSoftwareListPath)).delete();
    isCached = false;
    domainManager.updateStatus();
  }

  final void refresh() {
    try {
      // Waits for any running browse thread first, so it cannot add hosts to the lists cleared
      // below.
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
      // The IOException declared here ends the refresh, and its message becomes the domain's
      // tooltip.
      createBrowsingProcess();
    }
    catch (IOException e) {
      toolTipText = e.getLocalizedMessage();
    }
  }

  String getName() {
    return name;
  }

  /**
   * Browsing has precedence: during browsing, Loading is shown once the host list exists and the
   * software phase has not started, otherwise Browsing.
   */
  private void updateHostSelectedInfo() {
    if (isBrowsing) {
      if (!isSoftwareBrowsing && (new File(hostListPath)).exists()) {
        hostSelectedInfo = Resources.get("Loading");
      }
      else {
        hostSelectedInfo = Resources.get("Browsing");
      }
    }
    else if (!isHostBrowsed) {
      if ((new File(hostListPath)).exists()) {
        hostSelectedInfo = Resources.get("cachedNotLoaded");
      }
      else {
        hostSelectedInfo = Resources.get("notBrowsed");
      }
    }
    else {
      // With 2 of 10 hosts selected, formats hostCountInfo with 2 and 10 from the last counted
      // values.
      hostSelectedInfo = Resources.get("hostCountInfo", new Integer(lastActualSelectedHostCount), new Integer(lastActualSize));
    }
  }

  String getHostSelectedInfo() {
    return hostSelectedInfo;
  }

  String getFileName() {
    // Decimal hash of the raw name; a negative hash puts a minus sign into the file names.
    return Integer.toString(name.hashCode());
  }

  final boolean isUsesCache() {
    return isCached;
  }

  final String lastModified() {
    return dateTimeFormat.format(new Date(lastModified));
  }

  /**
   * Appends to the live list only; cachedHosts and the subset change on the next sort.
   */
  final void addChild(WindowsHost child) {
    hosts.add(child);
    hashForBrowseSoftware.put(child.toString(), child);
    // Only names already remembered as selected are refreshed, so the selection does not grow
    // here.
    if(lastSelectedHosts.containsKey(child.getName())) {
      lastSelectedHosts.put(child.getName(),child);
    }
  }

  /**
   * Interrupts the browse thread and blocks until it ends; if the caller is interrupted while
   * waiting, its interrupt flag is restored and the thread reference is dropped anyway.
   */
  final void interrupt() {
    if(hostBrowseThread != null && hostBrowseThread.isAlive()) {
      hostBrowseThread.interrupt();
      try {
        hostBrowseThread.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      hostBrowseThread = null;
    }
  }

  private final void createBrowsingProcess() throws IOException {
    // Unlike interrupt(), this drops a live previous thread without waiting for it to finish.
    if(hostBrowseThread != null && hostBrowseThread.isAlive()) {
      hostBrowseThread.interrupt();
      hostBrowseThread = null;
    }//if
    hostBrowseThread = new Thread("Host browsing thread for NT domain " +name) {
      public void run() {
        // Priority 4 is one below Thread.NORM_PRIORITY, keeping browsing behind the user
        // interface.
        setPriority(4);
        requestForBrowsingHosts();
      }
    };
    hostBrowseThread.start();
  }

  /**
    Start fsiinst to browse list of Windows hosts
  */
  private void requestForBrowsingHosts() {
    // Runs on the browse thread; an existing host list file counts as cache, and otherwise a
    // BrowseHosts request is written and the program is run to produce that file.
    IniFile wrBrwshst;
    try {
      isBrowsing = true;
      File listFile = new File(hostListPath);
      isCached  = listFile.exists();
      // Open cached host list if it exists.
      if (!isCached) {
        // Setup and launch fsiinst to browse hosts
        (new File(hostBrowsePath)).delete();
        wrBrwshst = new IniFile(hostBrowsePath);
        wrBrwshst.setString("generic","Action", "BrowseHosts");
        wrBrwshst.setString("generic","Domain", getName());
        wrBrwshst.setString("generic","Encoding","UTF-8");
        wrBrwshst.setString("generic","DisableIPresolving",
          domainManager.getSessionManager().getProperty("fsii.disableIPResolving"));
        wrBrwshst.setString("generic", "BrowseMethod", (domainManager.isQuickMode()) ? DomainManager.QUICK_MODE : DomainManager.FULL_MODE);
        wrBrwshst.setString("generic", "NetworkTimeout", domainManager.getBrowsingTimeout());
        wrBrwshst.setUTF8String("generic", "Output", hostListPath);
        wrBrwshst.write();
        (new File(hostSoftwareListPath)).delete();
        browsingHostProcess = Runtime.getRuntime().exec(new String[] {FSII.fsiinstFilePath,
          '"' +  hostBrowsePath  + '"' });
        if(browsingHostProcess != null) {
          // Blocks until the program exits; an interrupt here raises InterruptedException, which
          // ends the method through the finally block.
          browsingHostProcess.waitFor();
        }
      }
      else {
        lastModified = listFile.lastModified();
        domainManager.updateStatus();
      }
      // If the program wrote no list file, nothing is parsed and the lists stay empty.
      if(listFile.exists()) {
        parseHostList();
        loadStatusImportResults();
        sort(domainManager);
        domainManager.updateStatus();
        // reloading table
        if (domainManager.getSelectedDomain() == this) {
          domainManager.reloadTable(false);
        }
        // No software request for quick mode
        if(isCached ||  !domainManager.isQuickMode()) {
          requestForBrowsSoftware(isCached);
        }
      }
    }
    catch (InterruptedException e) {
      return;
    }
    catch (IOException e) {
      return;
    }
    catch (Throwable e) {
      return;
    }
    finally {
      // Reached on every exit path, including errors, so the browsing flag is cleared and the
      // manager is always told that browsing finished.
      isBrowsing = false;
      updateHostSelectedInfo();
      domainManager.finishBrowsing();
    }
  }

  /**
   * Reads HostN entries for N from 1 to NumberOfHosts; a FatalError key becomes the tooltip and no
   * hosts are read.
   */
  private void parseHostList() throws InterruptedException {
    IniFile rdHstLst;
    String hostFields;
    String comment;
    String temp = null;
    try {
      rdHstLst = new IniFile(hostListPath);
      if(rdHstLst.getString("generic","FatalError") != null) {
        toolTipText = rdHstLst.getString("generic","FatalError");
        return;
      }
      // A missing or non-numeric count makes parseInt throw NumberFormatException, which returns
      // with no hosts added.
      int numberOfHost  = Integer.parseInt(rdHstLst.getString("hosts", "NumberOfHosts"));
      hostFields = rdHstLst.getString("hosts","HostFields");
      WindowsHost importHost;
      for(int i = 0 ; i < numberOfHost ; i++) {
        try {
          temp  = rdHstLst.getString("hosts", "Host" + Integer.toString(i+1));
          try {
            comment =  rdHstLst.getUTF8String("hosts","Comment" + Integer.toString(i+1));
          }
          catch(UTFDataFormatException ex) {
            // A comment that cannot be decoded is replaced by a localized message built from its
            // raw text.
            comment = Resources.get("wrongUTFString", rdHstLst.getString("hosts","Comment" + Integer.toString(i+1)));
          }
          if(temp != null) {
            // HostFields from the header is passed to each host so it can split its own entry.
            importHost = new WindowsHost(this, temp, hostFields,new Host());
            if(comment != null) {
              importHost.getHost().setComment(comment);
            }
            addChild(importHost);
          }//if
        }//try
        catch(Exception fne) {
          // One bad entry is logged and skipped; the remaining hosts still load.
          ErrorLog.log(fne);
        }
      }
    }
    catch(NumberFormatException nfe) {
      return;
    }
    catch(FileNotFoundException fnfe) {
    }
    catch(IOException e) {
      ErrorLog.log(e);
      return;
    }
    finally {
      // Set on every exit, including FatalError and parse failures, so the status text leaves the
      // not-browsed states.
      isHostBrowsed = true;
    }
  }

  /**
   * Each host reads its own last result from the status file; a missing file leaves results
   * untouched, and read errors are ignored.
   */
  private void loadStatusImportResults() {
    try {
      if((new File(installationResultsPath)).exists()) {
        IniFile file = new IniFile(installationResultsPath);
        int i = hosts.size();
        WindowsHost host = null;
        while(--i >= 0) {
          host = (WindowsHost)hosts.get(i);
          host.loadResult(file);
        }
      }
    }
    catch(IOException ex) {
    }
  }

  /**
    Launch fsiinst to browse software for hosts
  */
  private void requestForBrowsSoftware(boolean isCached) {
    // A fresh run lists every host by toString() as HostN with NumberOfHosts, runs the program and
    // polls for its result; a cached run only parses an existing result file.
    IniFile wrBrwSoftshst;
    try {
      isBrowsing = true;
      File softwareListFile  = new File(hostSoftwareListPath);
      if(!isCached) {
        // Launch fsiinst to browse software of hosts
        isSoftwareBrowsing = true;
        domainManager.updateStatus();
        (new File(hostBrowseSoftwarePath)).delete();
        wrBrwSoftshst = new IniFile(hostBrowseSoftwarePath);
        wrBrwSoftshst.setString("generic","Action", "BrowseSoftware");
        wrBrwSoftshst.setString("generic","Version","2");
        wrBrwSoftshst.setString("generic","Encoding","UTF-8");
        wrBrwSoftshst.setString("generic", "MaxConcurrentOperations", domainManager.getBrowsingMaxConcurrentOperations());
        wrBrwSoftshst.setString("generic", "NetworkTimeout", domainManager.getBrowsingTimeout());
        wrBrwSoftshst.setUTF8String("generic", "Output", hostSoftwareListPath);
        // Declares winname as the only column of each HostN entry written below.
        wrBrwSoftshst.setString("hosts","HostFields", "winname");
        Object[] children =  hosts.toArray();
        for(int i=0; i < children.length; i++) {
          wrBrwSoftshst.setString("hosts", "Host" + (i+1), Unicoder.getUTFFromUnicode(children[i].toString()) );
        }
        wrBrwSoftshst.setString("hosts", "NumberOfHosts", Integer.toString(children.length));
        wrBrwSoftshst.write();
        browsingSoftwareProcess = Runtime.getRuntime().exec(new String[] {FSII.fsiinstFilePath,
          '"' +  hostBrowseSoftwarePath  + '"' } );
        if(browsingSoftwareProcess != null) {
          int resultCode = -1;
          boolean finished = false;
          // Poll until the process exits or the result file appears
          while (!finished) {
            Thread.sleep(500);
            try {
              resultCode = browsingSoftwareProcess.exitValue();
              finished = true;
            }
            catch (IllegalThreadStateException ex) {
            }
            if (softwareListFile.exists()){
              // An existing result file counts as success even if the process is still running or
              // exited nonzero.
              resultCode = 0;
              finished = true;
            }
          }
          // A nonzero exit with no result file leaves hosts without software data.
          if(resultCode == 0) {
            parseSoftwareList();
          }
        }
      }
      else if(softwareListFile.exists()) {
        parseSoftwareList();
      }
      updateHostWithoutProduct();
      domainManager.updateStatus();
      domainManager.repaintDomainList();
    }
    catch (InterruptedException e) {
      return;
    }
    catch (IOException e) {
      return;
    }
    finally {
      // Clears both flags, rebuilds the subset and signals finishBrowsingSoftware on every exit
      // path, including interrupts and I/O errors.
      isBrowsing = false;
      isSoftwareBrowsing = false;
      updateHostWithoutProduct();
      domainManager.finishBrowsingSoftware(this);
    }
  }

  /**
   * The HostFields header fixes column positions, and each HostN line is split with the same rule
   * to pick values by position.
   */
  final void parseSoftwareList() {
    try {
      File file = new File(hostSoftwareListPath);
      if(file.exists()) {
        IniFile softIniFile = new IniFile(file);
        String numberOfHostString = softIniFile.getString("hosts","NumberOfHosts");
        if(numberOfHostString != null) {
          int numberOfHost = 0;
          try {
            // A non-numeric count leaves 0, so no hosts are processed.
            numberOfHost  = Integer.parseInt(softIniFile.getString("hosts", "NumberOfHosts"));
          }
          catch (NumberFormatException ex) {
          }
          int winNameIndex = -1;
          int fsmaIndex = -1;
          int errorCodeIndex = -1;
          int NTerrorCodeIndex = -1;
          int NTerrorMessageIndex = -1;
          String softwareFields = softIniFile.getString("hosts","HostFields");
          // Commas come back as tokens so empty columns still count: for "winname,,fsma", winname
          // gets 0 and fsma gets 2, because only a comma after another comma (or at the start)
          // advances the index.
          StringTokenizer softwareFieldsTokenizer = new StringTokenizer(softwareFields,",",true);
          int ind = 0;
          boolean IsPrevTokenDeliver = true;
          while(softwareFieldsTokenizer.hasMoreTokens()) {
            String propertyName = softwareFieldsTokenizer.nextToken();
            if(propertyName.equals(",")) {
              if(IsPrevTokenDeliver) {
                ind++;
              }
              IsPrevTokenDeliver = true;
            }//if
            else {
              IsPrevTokenDeliver = false;
              if(propertyName.equalsIgnoreCase("winname")) {
                winNameIndex = ind;
              } else if(propertyName.equalsIgnoreCase("fsma")) {
                fsmaIndex = ind;
              } else if(propertyName.equalsIgnoreCase("errorCode")) {
                errorCodeIndex = ind;
              } else if(propertyName.equalsIgnoreCase("NTErrorCode")) {
                NTerrorCodeIndex = ind;
              } else if(propertyName.equalsIgnoreCase("NTerrorMessage")) {
                NTerrorMessageIndex = ind;
              }
              ind++;
            }
          }
          // Without a winname column no entry can be matched to a host, and isSoftwareBrowsed
          // stays false.
          if(winNameIndex != -1) {
            for(int i = 0; i < numberOfHost ; i++) {
              String softwareProperties  = softIniFile.getString("hosts", "Host" + Integer.toString(i+1));
              StringTokenizer propertiesTokenizer =  new StringTokenizer(softwareProperties,",",true);
              String winName = "";
              String fsma = null;
              String errorCode = "";
              String NTerrorCode = "";
              String NTerrorMessage = "";
              ind = 0;
              IsPrevTokenDeliver= true;
              while(propertiesTokenizer.hasMoreTokens()) {
                String propertyValue = propertiesTokenizer.nextToken();
                if(propertyValue.equals(",")) {
                  if(IsPrevTokenDeliver) {
                    ind++;
                  }
                  IsPrevTokenDeliver = true;
                }//if
                else {
                  IsPrevTokenDeliver = false;
                  if(ind == winNameIndex) {
                      // The decoded name must equal a host's toString() to be found; a decoding
                      // failure is an IOException and ends the whole parse at the outer catch.
                      winName = Unicoder.utf2Unicode(propertyValue);
                  }
                  else if(ind == fsmaIndex) {
                      fsma = propertyValue;
                  }
                  else if(ind == errorCodeIndex) {
                      errorCode = propertyValue;
                  }
                  else if(ind == NTerrorCodeIndex) {
                      NTerrorCode = propertyValue;
                  }
                  else if(ind == NTerrorMessageIndex) {
                      NTerrorMessage = propertyValue;
                  }
                  ind++;
                }// else
              }//while
              // Entries naming unknown hosts are ignored; a missing fsma value marks the host as
              // lacking the product.
              WindowsHost  importHost = (WindowsHost)hashForBrowseSoftware.get(winName);
              if(importHost != null) {
                importHost.setError(errorCode);
                importHost.setNTErrorCode(NTerrorCode);
                importHost.setNTErrorMessage(NTerrorMessage);
                if(fsma != null) {
                  importHost.addProduct("fsma", fsma);
                }
                else {
                  importHost.setProductNotInstalled();
                }
              }//if
            }//for
            // Set only after every entry is processed, which lets size and getHostAt use the
            // without-product view.
            isSoftwareBrowsed = true;
            domainManager.updateTable();
          }//if
        }
      }//if
    }//try
    catch(IOException ex) {
    }
  }

  void update() {
    domainManager.updateTable();
  }

  /**
   * Order matters: the snapshot is taken after sorting, and the subset is then rebuilt from that
   * snapshot.
   */
  final void sort(Comparator comparator) {
    hosts.sort(comparator);
    cachedHosts = (WindowsHost[]) hosts.toArray(new WindowsHost[hosts.size()]);
    updateHostWithoutProduct();
  }

  final void rememberViewPosition(Point viewPosition) {
    this.viewPosition = viewPosition;
  }

  final Point getLastViewPosition() {
    return viewPosition;
  }

  /**
   * Stores hosts by name, so repeated indexes collapse to one entry and indexes with no host are
   * skipped.
   */
  final void rememberCurrentSelection(int[] indexes, boolean isVisibleHostsWithProduct) {
    lastSelectedHosts.clear();
    for(int i = indexes.length; --i >= 0;) {
      WindowsHost wh = getHostAt(indexes[i], isVisibleHostsWithProduct);
      if(wh != null) {
        lastSelectedHosts.put(wh.getName(), wh);
      }
    }//for
  }

  /**
    Returns indexes of the last selection
  */
  final int[] getLastSelectionIndexs(boolean isVisibleHostsWithProduct) {
    // Indexes follow Hashtable iteration order, not selection order, and a host absent from the
    // chosen view yields -1.
    int[] indexes = new int[lastSelectedHosts.size()];
    int i = 0;
    final Iterator hosts =  lastSelectedHosts.values().iterator();
    while(hosts.hasNext()) {
      indexes[i++] = indexOf(hosts.next(), isVisibleHostsWithProduct);
    }
    return indexes;
  }

  /**
   * Uses cachedHosts, so hosts added since the last sort are not considered.
   */
  final void updateHostWithoutProduct() {
    hostsWithoutProduct.clear();
    for(int i = 0; i < cachedHosts.length; i++) {
      if(!cachedHosts[i].hasProduct()) {
        hostsWithoutProduct.add(cachedHosts[i]);
      }
    }
    cachedHostsWithoutProduct = (WindowsHost[]) hostsWithoutProduct.toArray(new WindowsHost[hostsWithoutProduct.size()]);
  }

  /**
   * Searches the live lists rather than the cached arrays; null gives -1.
   */
  final int indexOf(Object wHost, boolean isVisibleHostsWithProduct) {
    int index = -1;
    if(wHost != null) {
      if(isVisibleHostsWithProduct) {
        index = hosts.indexOf(wHost);
      }
      else {
        index = hostsWithoutProduct.indexOf(wHost);
      }
    }
    return index;
  }

  // Returns index of the first host whose value in the given column starts with startChar
  final int searchIndex(char startChar, int column, boolean isVisibleHostsWithProduct) {
    // Columns 0 to 5 map to the table fields; any other column leaves sValue null and returns -1.
    int index = -1;
    WindowsHost arrayOfHosts[]= cachedHosts;
    if(!isVisibleHostsWithProduct) {
      arrayOfHosts = cachedHostsWithoutProduct;
    }
    String sValue = null;
    for(int i=0; i < arrayOfHosts.length&& index == -1; i++) {
      switch(column) {
        case 0 :
          sValue = arrayOfHosts[i].getName();
          break;
        case 1 :
          sValue = arrayOfHosts[i].getPlatformName();
          break;
        case 2 :
          sValue = arrayOfHosts[i].getFSMAProduct();
          break;
        case 3 :
          sValue = arrayOfHosts[i].getComment();
          break;
        case 4 :
          sValue = arrayOfHosts[i].getLastResult();
          break;
        case 5 :
          sValue = arrayOfHosts[i].getLastDate();
          break;
      }
      if(sValue != null && sValue.length() > 0) {
        // Matches the first character exactly or in lower case: 'a' finds "Alpha" and "alpha",
        // while 'A' finds "Alpha" only.
        if (sValue.charAt(0) == startChar || sValue.toLowerCase().charAt(0)== startChar) {
          index = i;
        }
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

  //  IconObject interface
  public final Font getObjectFont() {
    return null;
  }

  public final int getObjectIconCount() {
    return 1;
  }

  public Icon getObjectIcon(int i, boolean expanded) {
    // Clock while browsing; otherwise opened if the last counted selection was above zero.
    if(isBrowsing) {
      return DomainManager.clockIcon;
    }
    return (lastActualSelectedHostCount > 0) ? DomainManager.openedIcon : DomainManager.closedIcon;
  }

  public Color getObjectColor() {
    return null;
  }

  public String getObjectToolTipText () {
    return toolTipText;
  }

  public final String getObjectIconToolTipText(int i) {
    return null;
  }

  /**
   * Returns domain Name that we can see
   */
  public String toString() {
    // Decoded name from the constructor, shown to the user.
    return v_name;
  }

  /**
   * Waits for the browse thread, then empties host lists and arrays; the remembered selection and
   * temp files are kept.
   */
  public void dispose() {
    interrupt();
    hosts.clear();
    hostsWithoutProduct.clear();
    cachedHosts = new WindowsHost[0];
    cachedHostsWithoutProduct = new WindowsHost[0];
    hashForBrowseSoftware.clear();
  }

  final int size(boolean isVisibleHostsWithProduct) {
    int size = 0;
    // The without-product view is used only once software browsing finished and no browse is
    // running; otherwise the full count is returned whatever the flag says.
    if(!isVisibleHostsWithProduct && isSoftwareBrowsed && !isBrowsing) {
      size = cachedHostsWithoutProduct.length;
    }
    else {
      size = cachedHosts.length;
    }
    lastActualSize = size;
    updateHostSelectedInfo();
    return size;
  }

  /**
   * Chooses the array by the same rule as size, so indexes agree with the row count; negative or
   * out-of-range indexes give null.
   */
  final WindowsHost getHostAt(int index, boolean isVisibleHostsWithProduct) {
    WindowsHost host = null;
    if(index >= 0) {
      if(!isVisibleHostsWithProduct && isSoftwareBrowsed && !isBrowsing) {
        if(index < cachedHostsWithoutProduct.length) {
          host =  cachedHostsWithoutProduct[index];
        }
      }
      else {
        if(index < cachedHosts.length) {
          host =  cachedHosts[index];
        }
      }
    }
    return host;
  }

  final int getSelectedHostsCount(boolean isVisibleHostsWithProduct) {
    int selectedCount = 0;
    // Chooses the array by the flag alone, without the software-browsed and browsing test that
    // size and getHostAt apply.
    if(isVisibleHostsWithProduct) {
      for(int i = cachedHosts.length; --i >=0;) {
        if(cachedHosts[i].isSelected()) {
          selectedCount++;
        }
      }//for
    }// if()
    else {
      for(int i = cachedHostsWithoutProduct.length; --i >=0;) {
        if(cachedHostsWithoutProduct[i].isSelected()) {
          selectedCount++;
        }
      }//for
    }//else
    lastActualSelectedHostCount = selectedCount;
    updateHostSelectedInfo();
    return selectedCount;
  }

  /**
   * Returns null rather than an empty array when nothing is selected, in the reverse of view order
   * because the loops count down.
   */
  final WindowsHost[] getSelectedHosts(boolean isVisibleHostsWithProduct) {
    WindowsHost host = null;
    ArrayList selectedHostsList= new ArrayList();
    if(isVisibleHostsWithProduct) {
      for(int i = cachedHosts.length; --i >=0;) {
        host = cachedHosts[i];
        if(host.isSelected()) {
          selectedHostsList.add(host);
        }
      }//for
    }// if()
    else {
      for(int i = cachedHostsWithoutProduct.length; --i >=0;) {
        host = cachedHostsWithoutProduct[i];
        if(host.isSelected()) {
          selectedHostsList.add(host);
        }
      }//for
    }//else
    if(selectedHostsList.size() > 0) {
      WindowsHost selectedhosts[] = (WindowsHost[])selectedHostsList.toArray(new WindowsHost[selectedHostsList.size()]);
      return  selectedhosts;
    }
    else {
      return null;
    }
  }
}
