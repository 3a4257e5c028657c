/*
 * Runs a low-priority daemon thread that repeatedly scans a communication directory for package
 * files of one type. Each scan is compared with the previous one by file name, last-modified time
 * and length, and the new, modified and deleted packages are sent to the listeners of the polling
 * session. For methods 1 and 3 the package type's method means one directory is scanned; for
 * method 2 there is one index folder per host found in the domain tree. The polling period comes
 * from session properties and is re-read through a property listener, which pauses the thread
 * (period 0) or resumes it by setting the wait flag and then interrupting. The first full pass
 * only records a baseline, and stopPolling ends the thread by setting shouldStop, interrupting and
 * joining.
 */
package com.telteno.fsa.comm.file;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ThreadUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.PackageType;
import com.telteno.fsa.comm.PackageTypes;
import com.telteno.fsa.comm.PackagesEvent;
import com.telteno.fsa.comm.PackagesListener;
import com.telteno.fsa.comm.PollingThreadBase;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

final class PackagePollingThread extends PollingThreadBase {

    private final FsaPrivateApi fsa;

    /**
     * Read once in the constructor; it is the fallback when no per-id period is set or the value
     * cannot be parsed, and the sleep length used after a pass while the period is 0.
     */
    private int              DEFAULT_POLLING_TIME;

    /**
     * Passed to getPackageDir when the single scanned directory is resolved.
     */
    Object[]                 identities;

    private CommDirectory    commDirectory;

    private PackageType      type;

    /**
     * Result of the last single-directory scan: lowercased file name mapped to
     * long[]{lastModified, length}; null when the directory could not be listed or nothing
     * matched.
     */
    private Map              prevFileList              = null;

    /**
     * Keyed by host ID. In index-folder mode each value is a map shaped like prevFileList; in
     * constant-name mode it is a single long[2] of lastModified and length.
     */
    private Map              oldFileLists              = null;

    /**
     * Stays true until the first full pass ends; while it is true the notify methods build events
     * but call no listener, so the first scan only seeds the baseline.
     */
    private boolean          firstTime                 = true;

    /**
     * When true, ifWait parks the thread on its own monitor.
     */
    private boolean          wait                      = false;

    private boolean          NEW_PACKAGES              = false;

    private boolean          MODIFIED_PACKAGES         = false;

    private boolean          DELETED_PACKAGES          = false;

    /**
     * Volatile because stopPolling sets it from another thread and checkInterrupted reads it on
     * this one.
     */
    private volatile boolean shouldStop                = false;

    /**
     * If this is set when the thread is interrupted, one extra pass runs even while the period is
     * 0.
     */
    private boolean          refresh                   = false;

    /**
     * Root plus subdirectory plus separator, used for method 2; host IDs are appended to it per
     * scan.
     */
    private String           statusDirectory           = null;

    private String           singleDir                 = null;

    private File             singleDirFile             = null;

    /**
     * The lowercased type name, used as a file-name suffix, or as the exact file name when
     * provideName is 2.
     */
    private String           extension                 = null;

    private FilePollingSession    pollingSession;

    /**
     * The last-seen values of the three polling properties, which updatePollingPeriod compares
     * with fresh values to detect a change.
     */
    private boolean          oldDisableAll;

    private String           oldRecoveryValue;

    private String           oldPollingPeriod;

    private PropertyChangeListener               propertyChangeListener;


    /**
     * eventType is a bitmask: for example NEW|DELETED enables those two kinds of report and leaves
     * modification checks off.
     */
    PackagePollingThread(FsaPrivateApi fsa, CommDirectory commDirectory, int packageTypeID, FilePollingSession pollingSession, int eventType, boolean content) {
        if (packageTypeID == PackageTypes.BASE_POLICY_FILE) {
            throw new IllegalArgumentException("BPFs polling is not supported");
        }

        this.fsa              = fsa;
        packageTypeId         = packageTypeID;
        this.commDirectory    = commDirectory;
        this.pollingSession   = pollingSession;

        if ((eventType & PackagesEvent.NEW) > 0) {
            NEW_PACKAGES      = true;
        }
        if ((eventType & PackagesEvent.MODIFIED) > 0) {
            MODIFIED_PACKAGES = true;
        }
        if ((eventType & PackagesEvent.DELETED) > 0) {
            DELETED_PACKAGES  = true;
        }

        // A daemon thread does not keep the JVM alive.
        setPriority(2);
        setDaemon(true);
        setDescriptiveName();

        // This must run before initPollingPeriod, which falls back to this value.
        DEFAULT_POLLING_TIME = fsa.getSessionManagerPrv().getIntProperty("fsa.comm.PackagePollingPeriod");

        initPollingPeriod();
    }


    /**
     * This only sets the flag. Clearing it does not release a thread already blocked in ifWait, so
     * updatePollingPeriod pairs it with interrupt().
     */
    void waitNow(boolean waitNow) {
        wait = waitNow;
    }


    /**
     * The flag is tested outside the lock, and the wait is normally ended by an interrupt, which
     * raises InterruptedException into run's handler.
     */
    void ifWait() throws InterruptedException {
        if (wait) {
            synchronized (this) {
                wait();
            }
        }
    }


    void setRefresh(boolean refreshValue) {
        refresh = refreshValue;
    }


    private void setDescriptiveName() {
        StringBuilder buf = new StringBuilder("Comm Dir Polling Thread [PackageType=");
        buf.append(packageTypeId);
        buf.append("; Identities=");
        if (identities != null) {
            int identityCount = identities.length;
            for (int i = 0; i < identityCount; i++) {
                buf.append(identities[i]);
                if (i < identityCount - 1) {
                    buf.append(',');
                }
            }
        } else {
            buf.append("null");
        }
        buf.append(']');
        setName(buf.toString());
    }


    /**
     * The outer loop resolves the package type and its paths, and after an IOException it sleeps
     * for one period and tries again. The inner loop has no break, so once a type has resolved it
     * is kept for the life of the thread. Only a rethrown InterruptedException or a
     * RuntimeException ends the thread.
     */
    @Override
    public void run() {
        try {
            // The listener is registered from the polling thread itself, so property changes can
            // only interrupt a thread that is already running.
            addPollingPeriodListener();

            while (true) {
                checkInterrupted();

                try {
                    type = commDirectory.findPackageType(packageTypeId);

                    if (type.getMethod() == 2) {
                        StringBuilder sb = new StringBuilder(commDirectory.commDirRoot.length() + type.getSubDir().getName().length());
                        sb.append(commDirectory.commDirRoot);
                        sb.append(type.getSubDir().getName());
                        sb.append(File.separatorChar);
                        statusDirectory = sb.toString();
                    } else if (type.getMethod() == 3 || type.getMethod() == 1) {
                        singleDir     = commDirectory.getPackageDir(type, identities);
                        singleDirFile = new File(singleDir);
                    }

                    if (type.getName() != null) {
                        extension     = type.getName().toLowerCase(Locale.ENGLISH);
                    } else {
                        extension     = "";
                    }
                } catch (IOException ex) {
                    try {
                        Thread.sleep(getPollingPeriod());
                    } catch (InterruptedException ex1) {
                    }
                    continue;
                }

                long t1;
                boolean waitOneTime = false;
                while (true) {
                    t1 = System.currentTimeMillis();

                    checkInterrupted();

                    try {
                        // A pass runs while the period is positive, or once when a refresh
                        // interrupt has requested it.
                        if (getPollingPeriod() > 0 || waitOneTime) {
                            ifWait();

                            switch (type.getMethod()) {
                                case 1:
                                case 3:
                                    checkForNewFilesInSingleDir();
                                    break;
                                case 2:
                                    if (type.getProvideName() == 2) {
                                        checkIndexFolders(true);
                                    } else {
                                        checkIndexFolders(false);
                                    }
                                    break;
                                default:
                                    break;
                            }

                            ifWait();
                            if (firstTime == true) {
                                firstTime = false;
                            }
                            // A one-shot refresh clears its flags and parks the thread again,
                            // because the period is still 0.
                            if (waitOneTime == true) {
                                refresh = false;
                                waitOneTime = false;

                                waitNow(true);
                                ifWait();
                            }
                        } else {
                            // Period 0 means polling is paused: the thread parks until
                            // updatePollingPeriod or a refresh interrupts it.
                            waitNow(true);
                            ifWait();
                        }
                    } catch (InterruptedException ex) {
                        // A stop is rethrown to the outer catch. A refresh skips the sleep and
                        // loops straight into a pass. Any other interrupt, such as one sent on a
                        // period change, falls through to the sleep below.
                        if (this.shouldStop == true) {
                            throw ex;
                        }
                        if (refresh == true) {
                            waitOneTime = true;
                            wait        = false; // will stop ifWait(), and start correct checking package
                            continue;
                        }
                    }

                    try {
                        long t2 = System.currentTimeMillis();

                        // Sleep is the period minus the time the pass took. For example, with a
                        // period of 5000 ms and a pass of 1200 ms the thread sleeps 3800 ms; if
                        // the pass overran the period, it sleeps only 100 ms.
                        long period = (getPollingPeriod() > 0 ? getPollingPeriod() : DEFAULT_POLLING_TIME);
                        long timeToSleep = period - (t2 - t1);

                        if (timeToSleep < 0 ) {
                            timeToSleep = 100;
                        }

                        // The scheduler's reduction is applied only if more than 500 ms of sleep
                        // would remain: 3800 minus 1000 gives 2800 and is applied, while 3800
                        // minus 3500 is not.
                        int decreseTime = commDirectory.getThreadSheduler().threadSleep(this);

                        if (decreseTime > 0 && timeToSleep - decreseTime > 500) {
                            timeToSleep -= decreseTime;
                        }
                        // An interrupt during this sleep is swallowed and the next pass starts at
                        // once, so a changed period takes effect without waiting out the old one.
                        Thread.sleep(timeToSleep);
                    } catch (InterruptedException ex) {
                    }
                }
            }
        } catch (InterruptedException ex) {
            // polling stopped
        } catch (RuntimeException ex) {
            ErrorLog.log(ex);
        }
    }


    /**
     * Compares the current listing of the single directory with prevFileList. It finds new files
     * as names only in the listing, deleted files as names only in the baseline, and modified
     * files as shared names whose time or length changed.
     */
    private void checkForNewFilesInSingleDir() throws InterruptedException {
        ifWait();

        // When the communication directory is missing, the method returns before prevFileList is
        // touched, so the baseline survives until the directory is back.
        if (!commDirectory.comdirExists()){
           return;
        }


        // list() returns null if the path is not a directory or cannot be read; that is treated as
        // no packages, so every baseline entry is reported as deleted.
        String[] fileList = singleDirFile.list();

        Map packages;
        if (fileList != null) {
            packages = getPackages(fileList, singleDir);
        } else {
            packages = null;
        }

        ifWait();

        List newPackages = new Vector();
        List modifiedPackages = new Vector();
        List deletedPackages = new Vector();

        if (packages != null && packages.size() > 0) {
            if (NEW_PACKAGES) {
                // If there is no baseline (prevFileList is null), every listed package counts as
                // new.
                getMissingElements(prevFileList, packages, null, newPackages);
            }
        }

        ifWait();

        if (prevFileList != null && prevFileList.size() > 0) {
            if (DELETED_PACKAGES) {
                getMissingElements(packages, prevFileList, null, deletedPackages);
            }
        }

        ifWait();

        if (prevFileList != null && prevFileList.size() > 0) {
            if (MODIFIED_PACKAGES) {
                getModifiedMissingElements(prevFileList, packages, null, modifiedPackages);
            }
        }

        if (newPackages != null && newPackages.size() > 0) {
            notifyNewPackagesListeners(newPackages);
        }

        if (modifiedPackages != null && modifiedPackages.size() > 0) {
            notifyModifiedPackagesListeners(modifiedPackages);
        }

        if (deletedPackages != null && deletedPackages.size() > 0) {
            notifyDeletedPackagesListeners(deletedPackages);
        }

        // The baseline is replaced even on the first pass, when the notifications above were
        // suppressed.
        prevFileList = packages;
    }


    /**
     * Collects every Host in the domain tree, keyed by ID string. It also creates oldFileLists on
     * first use and drops entries for hosts that no longer exist, so a host that returns later
     * starts with no baseline.
     */
    private Map getAllHosts() {
        Map map = new HashMap();

        Domain root = fsa.getDomainManagerPrv().getRootDomain();
        if (root != null) {
            addHost(root, map);
        }

        // remove possibly obsoleted file lists
        if(oldFileLists == null) {
            oldFileLists = new Hashtable();
        } else {
            Iterator i = oldFileLists.keySet().iterator();
            while(i.hasNext()) {
                Object obj = i.next();
                if(map.get(obj) == null) {
                    i.remove();
                }
            }
        }

        return map;
    }


    /**
     * A depth-first walk that visits the children of hosts as well, so nested hosts are found.
     */
    private void addHost(Domain d, Map map) {
        if(d instanceof Host) {
            map.put(d.getIDString(), d);
        }

        for(int i = 0; i < d.getChildCount(); i++) {
            addHost(d.getChildAt(i), map);
        }
    }


    /**
     * Scans each host's index folder and collects the changes from all hosts into one list per
     * change kind, so listeners get at most one event of each kind per pass.
     */
    private void checkIndexFolders(boolean constName) throws InterruptedException {
        Map allHosts = getAllHosts();
        List addVector = new Vector();
        List modifiedVector = new Vector();
        List deletedVector = new Vector();

        // go trough the index folders
        Set entrySet = allHosts.entrySet();
        Iterator iterator = entrySet.iterator();
        // The loop counts down the entry count instead of calling hasNext; it visits the same
        // entries.
        int i = entrySet.size();
        while (--i >= 0) {
            checkInterrupted();
            ifWait();

             // each host has its own index folder.
            Map.Entry entry = (Map.Entry) iterator.next();
            String hostID = (String) entry.getKey();
            Domain host   = (Domain) entry.getValue();

            if (constName) {
                // In constant-name mode the checked file is statusDirectory + hostID + separator +
                // type name.
                checkConstNameFilesInIndexFolders(new File(statusDirectory + hostID + File.separator + type.getName()), hostID, host, addVector, modifiedVector);
            } else {
                String hostFolder = statusDirectory + hostID + File.separator;

                if (commDirectory.comdirExists()) {
                    checkFilesInIndexFolders(hostID, hostFolder, new File(hostFolder).list(), host, addVector, modifiedVector, deletedVector);
                }
            }
        }

        // notify listeners of any found changed packages
        if(addVector.size() > 0) {
            notifyNewPackagesListeners(addVector);
        }

        if(modifiedVector.size() > 0) {
            notifyModifiedPackagesListeners(modifiedVector);
        }

        if(deletedVector.size() > 0) {
            notifyDeletedPackagesListeners(deletedVector);
        }
    }


    /**
     * A host with no stored attributes is reported as new on first sighting, whatever the
     * NEW_PACKAGES flag says. After that, a change in time or length is reported as modified. A
     * missing file changes nothing, so no deletion is reported in this mode. For example, stored
     * {1000, 20} against a current {1000, 25} is reported as modified.
     */
    private void checkConstNameFilesInIndexFolders(File origFile, String hostID, Domain host, List addVector, List modifiedVector) {
        if (origFile.exists()) {
            long[] attrs = (long[]) oldFileLists.get(hostID);

            if (attrs == null) {
                attrs = new long[2];
                oldFileLists.put(hostID, attrs);

                addVector.add(commDirectory.getPackageLocation(packageTypeId, new Object[] { host }, type.getName()));
            } else {
                // check if the file has been modified
                if(attrs[0] != -1 && attrs[1] != -1 && (attrs[0] != origFile.lastModified() || attrs[1] != origFile.length())) {
                    modifiedVector.add(commDirectory.getPackageLocation(packageTypeId, new Object[] { host }, type.getName()));
                }
            }

            // update last modified & length attributes
            attrs[0] = origFile.lastModified();
            attrs[1] = origFile.length();
        }
    }


    /**
     * Works like checkForNewFilesInSingleDir for one host. The new listing is stored as the
     * baseline before comparing, and the previous listing is kept in the local oldFileList for the
     * comparison.
     */
    private void checkFilesInIndexFolders(String hostID, String dir, String[] fileList, Domain host, List addVector, List modifiedVector, List deletedVector) throws InterruptedException {
        // get names along with the file attributes from previous time
        Map oldFileList = (Map) oldFileLists.get(hostID); // old file list for one host
        ifWait();

        // get the list of files + get the file attributes
        Map newFileList;
        if (fileList != null) {
            newFileList = getPackages(fileList, dir);
        } else {
            newFileList = null;
        }
        ifWait();

        // update old file list with the new one
        if (newFileList != null) {
            oldFileLists.put(hostID, newFileList);
        } else {
            // An unlistable folder drops the host's baseline, so its next successful listing
            // reports every package as new.
            oldFileLists.remove(hostID);
        }
        ifWait();

        // compare the content between each other and save the difference for the notification
        if(newFileList != null && newFileList.size() > 0) {
            if (NEW_PACKAGES) {
                getMissingElements(oldFileList, newFileList, new Object[] { host }, addVector);
            }
        }

        ifWait();

        if(oldFileList != null && oldFileList.size() > 0) {
            if (DELETED_PACKAGES) {
                getMissingElements(newFileList, oldFileList, new Object[] { host }, deletedVector);
            }
        }

        ifWait();

        if(oldFileList != null && oldFileList.size() > 0) {
            if (MODIFIED_PACKAGES) {
                getModifiedMissingElements(oldFileList, newFileList, new Object[] { host }, modifiedVector);
            }
        }
    }


    /**
     * The listener is removed first so it cannot reschedule or interrupt the thread during
     * shutdown. shouldStop is set before interrupt() so run's handler rethrows, and the join then
     * waits for run to end.
     */
    void stopPolling() {
        fsa.getSessionManagerPrv().removePropertyChangeListener(propertyChangeListener);
        shouldStop = true;
        interrupt();
        ThreadUtils.joinWithoutInterruption(this);
    }


    private void checkInterrupted() throws InterruptedException {
        if (shouldStop) {
            throw new InterruptedException();
        }
    }


    /**
     * Returns the raw field, which is 0 while polling is paused.
     */
    public int getPollingPeriodTime() {
        return pollingPeriod;
    }


    /**
     * Precedence: the disable-all flag or any recovery value (present, whatever its content) gives
     * 0. Otherwise the per-id value is parsed, falling back to the default when it is absent or
     * unparsable. For example, "7000" gives 7000 and "abc" gives the default.
     */
    private void initPollingPeriod() {
        oldDisableAll    = fsa.getSessionManagerPrv().getBooleanProperty("fsa.comm.disableAllPollingPeriods");
        oldRecoveryValue = fsa.getSessionManagerPrv().getProperty("fsa.comm.recovery.PackagePollingPeriod" + getPollingPeriodId());
        oldPollingPeriod = fsa.getSessionManagerPrv().getProperty("fsa.comm.PackagePollingPeriod" + getPollingPeriodId());

        if (oldDisableAll     ||
            oldRecoveryValue != null) {
            pollingPeriod = 0;
        } else {
            String pollingPeriodStr = oldPollingPeriod;

            try {
                if (pollingPeriodStr != null) {
                    pollingPeriod = IntegerUtils.parseInt(pollingPeriodStr);
                } else {
                    pollingPeriod = DEFAULT_POLLING_TIME;
                }
            } catch (FNumberFormatException ex) {
                pollingPeriod = DEFAULT_POLLING_TIME;
            }
        }
    }


    /**
     * Runs on whatever thread fires the property event. It returns early when nothing relevant
     * changed, and the recovery value is compared only on presence, so a change from one non-null
     * value to another counts as no change.
     */
    private void updatePollingPeriod() {
        boolean newDisableAll    = fsa.getSessionManagerPrv().getBooleanProperty("fsa.comm.disableAllPollingPeriods");
        String newRecoveryValue = fsa.getSessionManagerPrv().getProperty("fsa.comm.recovery.PackagePollingPeriod" + getPollingPeriodId());
        String newPollingPeriod = fsa.getSessionManagerPrv().getProperty("fsa.comm.PackagePollingPeriod" + getPollingPeriodId());

        if (newDisableAll == oldDisableAll &&
                ((newRecoveryValue == null && oldRecoveryValue == null) || newRecoveryValue != null && oldRecoveryValue != null) &&
                (newPollingPeriod == null ? oldPollingPeriod == null : newPollingPeriod.equals(oldPollingPeriod))) {
            return;
        }

        oldPollingPeriod = newPollingPeriod;
        oldRecoveryValue = newRecoveryValue;
        oldDisableAll = newDisableAll;

        int temp = pollingPeriod;

        if (newDisableAll  ||
            newRecoveryValue != null) {
            // The wait flag is set before the interrupt so that the woken thread parks instead of
            // polling.
            waitNow(true);
            interrupt();

            pollingPeriod = 0;
        } else {
            try {
                if (newPollingPeriod != null) {
                    pollingPeriod = IntegerUtils.parseInt(newPollingPeriod);
                } else {
                    pollingPeriod = DEFAULT_POLLING_TIME;
                }
            } catch (FNumberFormatException ex) {
                pollingPeriod = DEFAULT_POLLING_TIME;
            }

            // Both branches clear the wait flag and interrupt, which releases a parked thread or
            // cuts short its current sleep.
            if( temp == 0 ) {
                waitNow(false);
                interrupt();
            } else {
                waitNow(false);
                interrupt();
            }
        }
    }


    private void addPollingPeriodListener() {
        // Reacts to the per-id recovery period, the disable-all flag and the per-id period; other
        // property names are ignored.
        propertyChangeListener = new PropertyChangeListener() {
            @Override
            public final void propertyChange(PropertyChangeEvent event) {
                String name = event.getPropertyName();

                if (name.equals("fsa.comm.recovery.PackagePollingPeriod" + getPollingPeriodId()) ||
                    name.equals("fsa.comm.disableAllPollingPeriods")) {
                    updatePollingPeriod();
                } else if (name.equals("fsa.comm.PackagePollingPeriod" + getPollingPeriodId())) {
                    updatePollingPeriod();
                }
            }
        };

        fsa.getSessionManagerPrv().addPropertyChangeListener(propertyChangeListener);
    }

    /**
     * Adds the location of every key of 'from' that is missing from 'in'. A null 'in' makes every
     * key missing, and a null 'from' adds nothing. iden is the host array in index-folder mode and
     * null in single-directory mode.
     */
    private void getMissingElements(Map in, Map from, Object[] iden, List missingElements) throws InterruptedException {
        if (from != null) {
            for (Iterator fromi = from.keySet().iterator(); fromi.hasNext();) {
                ifWait();
                Object element = fromi.next();
                if (in == null || !in.containsKey(element)) {
                    missingElements.add(commDirectory.getPackageLocation(packageTypeId, iden, deleteExtension((String) element)));
                }
            }
        }
    }


    /**
     * oldAttr must be non-null; callers check this. Entries marked -1, for files that disappeared
     * between listing and reading, are never reported. For example, old {1000, 20} against new
     * {1500, 20} is reported, while old {1000, 20} against new {-1, -1} is not.
     */
    private void getModifiedMissingElements(Map oldAttr, Map newAttr, Object[] iden, List vector) throws InterruptedException {
        long[] oldAttributes;
        long[] newAttributes;

        Object element;
        for (Iterator i = oldAttr.keySet().iterator(); i.hasNext();) {
            ifWait();
            element = i.next();

            if (newAttr != null && newAttr.containsKey(element)) {
                oldAttributes = (long[]) oldAttr.get(element);
                newAttributes = (long[]) newAttr.get(element);

                if (oldAttributes[0] != -1          &&
                    oldAttributes[1] != -1          &&
                    newAttributes[0] != -1          &&
                    newAttributes[1] != -1          &&
                   (oldAttributes[0] != newAttributes[0]||
                    oldAttributes[1] != newAttributes[1])) {
                    vector.add(commDirectory.getPackageLocation(packageTypeId, iden, deleteExtension((String) element)));
                }
            }
        }
    }


    /**
     * Returns null rather than an empty map when nothing matches. Keys are lowercased, so names
     * that differ only in case collapse to one entry. For example, with extension ".pkg" the file
     * "A.PKG" is stored under "a.pkg".
     */
    private Map getPackages(String[] fileList, String dir) throws InterruptedException {
        Map packages = null;

        int i = fileList.length;
        while (--i >= 0) {
            checkInterrupted();

            ifWait();

            String fileListi = fileList[i];

            // constant-named packages must match exactly, others by extension
            if ((type.getProvideName() == 2) ?
                    (fileListi.toLowerCase(Locale.ENGLISH).equals(extension)) :
                    (fileListi.toLowerCase(Locale.ENGLISH).endsWith(extension))) {
                if (packages == null) {
                    packages = new Hashtable();
                }
                long[] attrs = new long[2];
                File file = new File(dir + File.separatorChar + fileListi);
                // A file listed but gone by the time it is read is stored with -1 markers.
                if (file.exists()) {
                    attrs[0] = file.lastModified();
                    attrs[1] = file.length();
                } else {
                    attrs[0] = -1;
                    attrs[1] = -1;
                }
                packages.put(fileListi.toLowerCase(Locale.ENGLISH), attrs);
            }
        }
        return packages;
    }


    /**
     * Cuts off as many characters as the extension is long. For example, with extension ".pkg",
     * "order.pkg" becomes "order"; an empty or null name gives "".
     */
    private String deleteExtension(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return "";
        }

        return fileName.substring(0, fileName.length() - this.extension.length());
    }


    /**
     * A RuntimeException from one listener is logged, and the remaining listeners are still
     * called.
     */
    private void notifyNewPackagesListeners(List packages) {
        PackagesEvent event = new FilePackagesEvent(this, commDirectory, packageTypeId, packages, PackagesEvent.NEW);
        if (firstTime == false) {
            Set set = pollingSession.getPackagesListeners();
            for (Iterator iterator = set.iterator(); iterator.hasNext();) {
                PackagesListener pollingListener = (PackagesListener) iterator.next();
                try {
                    pollingListener.newPackagesAvailable(event);
                } catch (RuntimeException ex) {
                    ErrorLog.log(ex);
                }
            }
        }
    }


    private void notifyModifiedPackagesListeners(List packages) {
        PackagesEvent event = new FilePackagesEvent(this, commDirectory, packageTypeId, packages, PackagesEvent.MODIFIED);
        if (firstTime == false) {
            Set set = pollingSession.getPackagesListeners();
            for (Iterator iterator = set.iterator(); iterator.hasNext();) {
                PackagesListener pollingListener = (PackagesListener) iterator.next();
                try {
                    pollingListener.packagesModified(event);
                } catch (RuntimeException ex) {
                    ErrorLog.log(ex);
                }
            }
        }
    }


    private void notifyDeletedPackagesListeners(List packages) {
        PackagesEvent event = new FilePackagesEvent(this, commDirectory, packageTypeId, packages, PackagesEvent.DELETED);
        if (firstTime == false) {
            Set set = pollingSession.getPackagesListeners();
            for (Iterator iterator = set.iterator(); iterator.hasNext();) {
                PackagesListener pollingListener = (PackagesListener) iterator.next();
                try {
                    pollingListener.packagesDeleted(event);
                } catch (RuntimeException ex) {
                    ErrorLog.log(ex);
                }
            }
        }
    }


    /**
     * Returns the session whose listeners receive this thread's events.
     */
    FilePollingSession getPollingSession() {
        return pollingSession;
    }
}
