package com.telteno.fsa.product.editors;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBTrap;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.util.SimpleVector;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManagerInt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The class manages domain installation progress information for products.
 */
@SuppressWarnings("serial")
final class DomainProgressManager extends HashMap {

    //--------------------------------------------------------------------------
    //--------- Internationalized strings --------------------------------------
    //--------------------------------------------------------------------------
    private static final String messageQueueName =
            ResourceUtils.getResourceString("installationMessageQueueName");
    /**
     * Messages are queued under both the localized and the default-locale queue name.
     */
    private static final String nonLocalizedMessageQueueName =
            ResourceUtils.getDefaultResourceString("installationMessageQueueName");
    static final String inProgress = ResourceUtils.getResourceString("inProgress");
    static final String installationFailed = ResourceUtils.getResourceString("failed");
    static final String installationCompleted = ResourceUtils.getResourceString("installationCompleted");
    static final String firstOperationTypeName = ResourceUtils.getResourceString("firstOperationTypeName");
    static final String updateOperationTypeName = ResourceUtils.getResourceString("updateOperationTypeName");
    static final String reinstallOperationTypeName = ResourceUtils.getResourceString("reinstallOperationTypeName");
    static final String uninstallOperationTypeName = ResourceUtils.getResourceString("uninstallOperationTypeName");
    //--------------------------------------------------------------------------
    //--------- Data -----------------------------------------------------------
    //--------------------------------------------------------------------------
    private FsaPrivateApi fsa = null;
    private SessionManagerInt sessionManager = null;
    private PackageManager packageManager = null;
    private VersionCache versionCache = null;
    private boolean currentDomainIsHost = false;
    private PolicyBasedInstallationProgressDialog progressDialog = null;
    private RITable domainStartTable = null;

    //--------------------------------------------------------------------------
    //--------- Constructors ---------------------------------------------------
    //--------------------------------------------------------------------------
    /**
     * Constructs the domain progress manager.
     */
    DomainProgressManager(FsaPrivateApi fsa, PackageManager packageManager, VersionCache versionCache) {
        // fsa must not be null; the session manager is fetched from it once, here.
        super();
        this.sessionManager = fsa.getSessionManager();
        this.packageManager = packageManager;
        this.versionCache = versionCache;
        this.fsa = fsa;
    }

    //--------------------------------------------------------------------------
    //--------- Package methods ------------------------------------------------
    //--------------------------------------------------------------------------
    /**
     * Sets the current domain for the installation progress manager.
     * @param domain the current domain.
     * @param domainStartTable table that contains last installation operations code vectors
     * for current domain and its sub-domains.
     */
    void setCurrentDomain(Domain domain, RITable domainStartTable) {
        // Switching domain discards all per-product progress. A Host as current domain shows plain
        // status strings; any other domain shows left and failed host counts.
        this.currentDomainIsHost = (domain instanceof Host);
        this.domainStartTable = domainStartTable;
        this.clear();
    }

    /**
     * Adds left domain for product.
     * Installation progress data is created and added if it not exist for current product.
     *
     * @param productOID product's OID.
     * @param operationID installation operation ID.
     * @param domain the domain for which installation data is added.
     * @param version product's human readable version.
     * @param type type of installation operation.
     */
    void addLeftDomainForProduct(String productOID, String operationID,
            Domain domain, String version, String type) {
        // The product's entry is created on first use and kept until the next setCurrentDomain.
        DomainProgressForProduct progressForProduct = this.getProgressForProduct(productOID);
        if (progressForProduct == null) {
            progressForProduct = new DomainProgressForProduct(productOID);
            this.put(productOID, progressForProduct);
        }
        // For an operation started on a SuperDomain, the whole subtree is walked first and the
        // view list is rebuilt once afterwards. For a single host, it is rebuilt as the host is
        // added.
        progressForProduct.addLeftDomain(operationID, domain, version, type, domain instanceof SuperDomain);
        if (domain instanceof SuperDomain) {
            progressForProduct.refreshProgressViewCache();
        }
    }

    /**
     * Removes left host for product.
     * @param productOID product's OID.
     * @param operationID installation operation ID
     * @param host host instance.
     * @param successeful <code>true</code> if domain has successfully
     * installation operation, otherwise <code>false</code>.
     * @return version which held last installation attempt.
     */
    String removeLeftHostForProduct(String productOID, String operationID, Host host,
            boolean successeful, Object trapID, Object trapParam) {
        String removedVersion = null;
        // Returns null when nothing is tracked for the product. Otherwise removeLeftHost decides
        // between null and a version.
        DomainProgressForProduct progressForProduct = this.getProgressForProduct(productOID);
        if (progressForProduct != null) {
            removedVersion = progressForProduct.removeLeftHost(operationID, host, successeful, trapID, trapParam);
        }
        return removedVersion;
    }

    /**
     * Returns installation progress data for product.
     * @param productOID product's OID.
     * @return installation progress data cache.
     */
    private DomainProgressForProduct getProgressForProduct(String productOID) {
        return (DomainProgressForProduct) this.get(productOID);
    }

    /**
     * Returns the domain progress data view cache for product.
     * @param productOID product's OID
     * @return domain progress data view vector.
     */
    List getProgressDataForProduct(String productOID) {
        List result = null;
        DomainProgressForProduct domainProgressForProduct = getProgressForProduct(productOID);
        if (domainProgressForProduct != null) {
            // This is the product's live view list, refilled in place on each refresh, not a copy.
            // It is null when the product has no entry.
            result = domainProgressForProduct.getHostProgressDataViewCache();
        }
        return result;
    }

    /**
     * Returns the progress string for product.
     * @param prodactOID product's OID.
     * @return progress string for product.
     */
    String getProgressAsStringForProduct(String prodactOID) {
        String resultString = "";
        Object progressForProduct = get(prodactOID);
        if (progressForProduct != null) {
            resultString = progressForProduct.toString();
        }
        return resultString;
    }

    /**
     * Checks is progress data available for product.
     * @return <code>true</code> if exists progress data.
     */
    boolean isHasInstallationInProgressForProduct(String productOID) {
        Object progressForProduct = get(productOID);
        boolean result = false;
        if (progressForProduct != null) {		// If exists then is in progress
            // An entry whose progress string is blank, such as right after resetHostStatistics,
            // counts as no installation in progress.
            String status = progressForProduct.toString().trim();
            result = status.length() > 0;	// Empty string means invisible
        }
        return result;
    }

    /**
     * Resets host statistics.
     */
    void resetHostStatistics() {
        // Entries stay in the map; only their counters, caches and progress strings are emptied.
        Iterator i = this.values().iterator();
        while (i.hasNext()) {
            ((DomainProgressForProduct) i.next()).resetHostStatistics();
        }
    }

    /**
     * Represents the domain installation progress data for the specific product.
     */
    final class DomainProgressForProduct {

        private String productOID = null;
        /**
         * Maps an operation ID to the hosts of that operation that have not reported back yet. A
         * host may be pending in several operations at once.
         */
        private Map operationIDCache = new HashMap();
        /**
         * Holds one HostProgressData per host, which has one row per operation ID.
         */
        private Map hostProgressDataCache = new HashMap();
        private List hostProgressDataViewCache = new Vector();
        private int faildHostCount = 0;
        /**
         * Counts distinct hosts still pending in any operation, each counted once. faildHostCount
         * counts unsuccessful reports from pending hosts.
         */
        private int leftHostCount = 0;
        private String progressView = "";

        /**
         * Constructs the domain installation progress data for the specific product.
         */
        DomainProgressForProduct(String productOID) {
            this.productOID = productOID;
        }

        /**
         * Resets the statistics about  faild, completed installations and operation IDs.
         */
        private void resetHostStatistics() {
            this.operationIDCache.clear();
            this.hostProgressDataCache.clear();
            this.faildHostCount = 0;
            this.leftHostCount = 0;
            this.progressView = "";
        }

        /**
         * Adds new left domain in progress cache.
         * @param operationID id of the installation operation.
         * @param domain left domain.
         * @param isDomainOperation true if operation was launched on domain.
         */
        void addLeftDomain(String operationID, Domain domain, String version, String type, boolean isDomainOperation) {
            // Depth-first walk: the domain itself is added if it is a Host, then every child is
            // visited. A SuperDomain therefore adds all hosts below it under the same operation
            // ID.
            if (domain instanceof Host) {
                this.addLeftHost(operationID, (Host) domain, version, type, isDomainOperation);
            }
            Domain child;
            for (int i = 0; i < domain.getChildCount(); i++) {
                child = domain.getChildAt(i);
                this.addLeftDomain(operationID, child, version, type, isDomainOperation);
            }
        }

        /**
         * Adds left host to in progress cache.
         * @param operationID id of the installation operation.
         * @param host left host.
         */
        private void addLeftHost(String operationID, Host host, String version, String type, boolean isDomainOperation) {
            //  If host does not exist in any operation yet, it is a new
            // left host.
            boolean newHost = true;
            // A host already pending in any operation is not counted again. Example: host A added
            // under operations 1 and 2 gives leftHostCount 1.
            SimpleVector hostsFromOtherOperations;
            Iterator i = this.operationIDCache.values().iterator();
            while (i.hasNext() && newHost) {
                hostsFromOtherOperations = (SimpleVector) i.next();
                if (hostsFromOtherOperations.contains(host)) {
                    newHost = false;
                }
            }
            if (newHost) {
                this.leftHostCount++;
            }

            if (!operationIDCache.containsKey(operationID)) {
                SimpleVector newHostVector = new SimpleVector();
                newHostVector.add(host);
                operationIDCache.put(operationID, newHostVector);
            } else {
                ((SimpleVector) this.operationIDCache.get(operationID)).add(host);
            }
            // For a domain, the text is built from the left and failed counts, for example 3 left
            // and 1 failed.
            if (currentDomainIsHost) {
                setProgress(inProgress);
            } else {
                setProgress(ResourceUtils.getResourceString(InstallationEditor.class,
                        "domainProgressString", new Object[]{Integer.valueOf(this.leftHostCount),
                            Integer.valueOf(this.faildHostCount)}));
            }
            // Get the type of the operation
            if (type.equals ("Install"))
                type = versionCache.isProductInstalledOnHost(this.productOID, host) ? updateOperationTypeName : firstOperationTypeName;
            else if (type.equals ("Reinstall"))
                type = reinstallOperationTypeName;
            else
                type = uninstallOperationTypeName;

            // By now, type holds a display name. "Install" becomes update or first installation,
            // depending on the version cache; "Reinstall" becomes reinstall; anything else becomes
            // uninstall. A null type throws before this point.
            HostProgressData hpd = (HostProgressData) hostProgressDataCache.get(host);
            if (hpd == null) {
                hpd = new HostProgressData(host);
                hostProgressDataCache.put(host, hpd);
            }
            hpd.addInstallationOperation(operationID, version, type);
            // The data is already in the cache here, so for a single-host operation the whole view
            // is rebuilt.
            this.setHostProgressData(hpd, isDomainOperation);
        }

        /**
         * Removes left host from in progress cache.
         * @param operationID id of the installation operation.
         * @param host left host.
         * @param successeful <code>true</code> if domain has successfully installation operation,
         * otherwise <code>false</code>.
         * @return version which left host has attempt to install.
         */
        String removeLeftHost(String operationID, Host host, boolean successeful,
                Object trapID, Object trapParam) {
            String removedVersion = null;
            String trapMessage = "";
            boolean falseGetTrapMessage = false;
            // trapID is read as "<product OID> <trap number>"; for example, "X 42" gives trap 42
            // from product X's MIB. Without a space, nothing is looked up and no error is queued.
            if (trapID != null) {
                int spaceIndex = trapID.toString().indexOf(" ");
                long trapNumber = 0L;
                MIB mib = null;
                if (spaceIndex != -1) {
                    try {
                        String productOID = trapID.toString().substring(0, spaceIndex);
                        trapNumber = Long.parseLong(trapID.toString().substring(spaceIndex + 1));
                        mib = fsa.getMIBManager().getMib(productOID);
                    } catch (NumberFormatException e) {
                        falseGetTrapMessage = true;

                    } catch (IllegalArgumentException e) {
                        falseGetTrapMessage = true;
                    }
                }
                if (mib != null && !falseGetTrapMessage) {
                    // The trap is resolved in the MIB's latest version. An unknown trap leaves the
                    // message empty.
                    MIBTrap mibTrap = mib.getTrap(trapNumber, mib.getLatestVersion());
                    if (mibTrap != null) {
                        // Parameters are parsed only when trapParam has at least three characters
                        // and a colon. Otherwise, the trap's plain message is used.
                        if (trapParam != null && trapParam.toString().length() >= 3 && trapParam.toString().indexOf(":") != -1) {
                            // Parameters are encoded as "<length>:<value>" sequences
                            List paramVector = new ArrayList();
                            int colonIndex = trapParam.toString().indexOf(":");
                            int lengthParamInt = 0;
                            String param;
                            String lengthParamString = trapParam.toString().substring(0, colonIndex);
                            int nextColonIndex;
                            // Each value is cut by its declared length, so it may contain colons
                            // itself; the next colon is searched for only after it. Example:
                            // "3:abc2:de" yields "abc" and "de".
                            while (colonIndex != -1 && !falseGetTrapMessage) {
                                try {
                                    lengthParamInt = IntegerUtils.parseInt(lengthParamString);
                                    param = trapParam.toString().substring(colonIndex + 1, colonIndex + 1 + lengthParamInt);
                                    paramVector.add(param);
                                    nextColonIndex = trapParam.toString().indexOf(":", colonIndex + 1 + lengthParamInt);
                                    if (nextColonIndex != -1) {
                                        lengthParamString = trapParam.toString().substring(colonIndex + 1 + lengthParamInt, nextColonIndex);
                                    }
                                    colonIndex = nextColonIndex;
                                } catch (FNumberFormatException ex) {
                                    // A bad length, or a value running past the end, stops
                                    // parsing. The values read so far are still used for the
                                    // message, and an error notice is also queued.
                                    falseGetTrapMessage = true;
                                } catch (IndexOutOfBoundsException ex) {
                                    falseGetTrapMessage = true;
                                }
                            }
                            if (!paramVector.isEmpty()) {
                                String[] paramArray = new String[paramVector.size()];
                                paramVector.toArray(paramArray);
                                trapMessage = mibTrap.getMessage(paramArray);
                            } else {
                                trapMessage = mibTrap.getMessage();
                            }
                        } else {
                            trapMessage = mibTrap.getMessage();
                        }

                    }
                }
                // An unreadable trap only queues a notice in the installation message queue. The
                // host is still removed below.
                if (falseGetTrapMessage) {
                    fsa.getMessageManager().addMessage(messageQueueName,
                            nonLocalizedMessageQueueName,
                            ResourceUtils.getResourceString(InstallationEditor.class,
                            "installationMessageViewTitle"), InstallationEditor.class,
                            ResourceUtils.getResourceString(InstallationEditor.class,
                            "invalidTrapParameters"), ResourceUtils.getDefaultResourceString(InstallationEditor.class,
                            "invalidTrapParameters"));
                }
            }
            boolean containtsHost = false;
            SimpleVector leftHostVectorObject;
            // containtsHost is true only if the host was pending in this operation. Otherwise,
            // neither counter changes.
            if (operationIDCache.containsKey(operationID)) {
                leftHostVectorObject = (SimpleVector) operationIDCache.get(operationID);
                containtsHost = leftHostVectorObject.remove(host);
            }
            if (containtsHost) {
                // leftHostCount drops only when the host is pending in no other operation either,
                // matching how addLeftHost counts it once.
                boolean lastHost = true;
                SimpleVector hostsFromOtherOperations;
                Iterator i = operationIDCache.values().iterator();
                while (i.hasNext() && lastHost) {
                    hostsFromOtherOperations = (SimpleVector) i.next();
                    if (hostsFromOtherOperations.contains(host)) {
                        lastHost = false;
                    }
                }
                if (lastHost) {
                    this.leftHostCount--;
                }
            }
            // hpd is null for a host never added; then no trap or success is recorded for it.
            HostProgressData hpd = (HostProgressData) hostProgressDataCache.get(host);
            if (!successeful) {
                if (containtsHost) {
                    //Increase faild hosts count only if hosts was in operation
                    this.faildHostCount++;
                }
                // On failure, the trap is recorded even when trapMessage is empty, and that still
                // marks the operation failed.
                if (hpd != null) {
                    hpd.addTrap(operationID, trapMessage);
                    this.refreshProgressViewCache();
                }
            }

            // For a host, this report's result decides the final text once nothing is left. For a
            // domain, "completed" requires no failures at all; otherwise the counts are shown, for
            // example 0 left and 2 failed.
            if (currentDomainIsHost) {
                if (leftHostCount == 0) {
                    setProgress(successeful ? installationCompleted : installationFailed);
                } else {
                    setProgress(inProgress);
                }
            } else {
                if (faildHostCount == 0 && leftHostCount == 0) {
                    setProgress(installationCompleted);
                } else {
                    setProgress(ResourceUtils.getResourceString(InstallationEditor.class,
                            "domainProgressString", new Object[]{Integer.valueOf(this.leftHostCount),
                                Integer.valueOf(this.faildHostCount)}));
                }
            }
            // Once the operation has no pending hosts, or its ID is unknown, its start row is
            // looked up. The probe row holds only the operation ID, in the first of four cells.
            leftHostVectorObject = (SimpleVector) operationIDCache.get(operationID);
            if (domainStartTable != null && (leftHostVectorObject == null || leftHostVectorObject.isEmpty())) {
                SnmpVar[] rowCells = new SnmpVar[4];
                rowCells[0] = new SnmpDisplayString(operationID, null, null);
                int startRowIndex = domainStartTable.searchRow(domainStartTable.createRow(rowCells));
                // Nothing is changed in read-only mode or when the row is inherited.
                if (!sessionManager.isReadOnlyMode() && startRowIndex != -1 &&
                        !domainStartTable.isRowInheritedAt(startRowIndex)) {
                    // The package is deleted before the row is cleared, because it is taken from
                    // that row. removedVersion is set only on this path, and it is "" if the host
                    // has no data for the operation.
                    packageManager.deletePackage(domainStartTable.rowAt(startRowIndex));
                    domainStartTable.clearRowAt(startRowIndex);
                    if (hpd != null) {
                        removedVersion = hpd.getVersion(operationID);
                    }
                }
            }
            // Success is recorded after the counters and start row are handled. A success for a
            // host without data changes only the counters.
            if (successeful) {
                if (hpd != null) {
                    hpd.setSuccessInstallationOperation(operationID);
                    this.refreshProgressViewCache();
                }
            }
            return removedVersion;
        }

        /**
         * Returns trap message for the host.
         * @param operationID operation ID which can has trap.
         * @param host host which can has trap.
         * @return trap message or an empty string if it does not have trap.
         */
        String getTrap(String operationID, Host host) {
            String returnValue = "";
            HostProgressData hpd = (HostProgressData) hostProgressDataCache.get(host);
            if (hpd != null) {
                returnValue = hpd.getTrap(operationID);
            }
            return returnValue;
        }

        /**
         * Sets the progress for in progress view.
         * @param progress the progress for the progress view.
         */
        void setProgress(String progress) {
            this.progressView = progress;
        }

        //----------------------------------------------------------------------
        //--------- Private methods --------------------------------------------
        //----------------------------------------------------------------------

        /**
         * Sets the host progress data.
         * @param hostProgressData host progress data.
         * @param isDomainOperation true if operation launched on domain, otherwise
         *  false.
         */
        private void setHostProgressData(HostProgressData hostProgressData, boolean isDomainOperation) {
            Host host = hostProgressData.getHost();
            if (!isDomainOperation) {
                if (hostProgressDataCache.containsKey(host)) {
                    // Known host: rebuild the whole view
                    this.refreshProgressViewCache();
                } else {
                    // New host: only append its rows to the view
                    List operationsDataVector = hostProgressData.getOperationsDataVector();
                    String[] nextElement;
                    for (int i = 0; i < operationsDataVector.size(); i++) {
                        nextElement = (String[]) operationsDataVector.get(i);
                        this.hostProgressDataViewCache.add(nextElement);
                    }
                }
            }
            // Stores the data under its host, replacing any earlier entry for that host.
            hostProgressDataCache.put(host, hostProgressData);
        }

        /**
         * Synchronizes hostProgressDataViewCache with hostProgressDataCache.
         */
        private void refreshProgressViewCache() {
            // The list is cleared and refilled in place, so anyone holding it from
            // getHostProgressDataViewCache sees the new rows. Hosts follow HashMap iteration
            // order, which is not fixed, while each host's rows keep their operation order.
            this.hostProgressDataViewCache.clear();
            HostProgressData hpd;
            Iterator i = hostProgressDataCache.values().iterator();
            while (i.hasNext()) {
                hpd = (HostProgressData) i.next();
                List operationsDataVector = hpd.getOperationsDataVector();
                String[] nextElement;
                for (int j = 0; j < operationsDataVector.size(); j++) {
                    nextElement = (String[]) operationsDataVector.get(j);
                    this.hostProgressDataViewCache.add(nextElement);
                }
            }

            // The dialog exists only after openProgressDialog has run once.
            if (progressDialog != null) {
                progressDialog.refreshData();
            }
        }

        /**
         * Returns the cache vector which contains hosts progresses and trap messages and operations.
         * @return the host progresses and trap messages cache.
         */
        List getHostProgressDataViewCache() {
            // Returns the live list, not a copy; refreshProgressViewCache rewrites it in place.
            return this.hostProgressDataViewCache;
        }

        /**
         * Returns the installation type for host operation.
         * @param operationID operation ID.
         * @param host host.
         */
        String getType(String operationID, Host host) {
            // Returns "" for a host that has no progress data.
            String returnValue = "";
            HostProgressData hpd = (HostProgressData) hostProgressDataCache.get(host);
            if (hpd != null) {
                returnValue = hpd.getType(operationID);
            }
            return returnValue;
        }

        @Override
        public String toString() {
            return progressView;
        }
    }

    /**
     * Opens host progress data dialog.
     * @param productOID the current product OID.
     * @param title title for the dialog.
     */
    void openProgressDialog(String productOID, String title) {
        // One dialog is created lazily and reused for every product.
        if (progressDialog == null) {
            progressDialog = new PolicyBasedInstallationProgressDialog(fsa);
        }
        // Passes the product's live view list, or null when the product has no entry.
        progressDialog.setData(this.currentDomainIsHost, this.getProgressDataForProduct(productOID));
        progressDialog.setBorderLabel(title);
        progressDialog.show();
    }
}
