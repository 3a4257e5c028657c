package com.telteno.fsa.product.editors;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.util.ResourceUtils;

import java.util.List;
import java.util.Vector;

/**
 * Installation rows for one host. operationsIds and operationsData are parallel lists: index i of
 * each belongs to the same operation, and every method relies on that.
 */
final class HostProgressData {

    // Status messages
    static final String inProgressStatus = ResourceUtils.getResourceString("inProgressStatus");
    static final String successStatus = ResourceUtils.getResourceString("successStatus");
    static final String failedStatus = ResourceUtils.getResourceString("failedStatus");
    private Host host = null;
    private String hostString = "";
    private final List<String> operationsIds = new Vector<String>();
    private final List<OperationsData> operationsData = new Vector<OperationsData>();

    /**
     * Constructs host progress data object.
     * @param host the host of the progress data.
     */
    HostProgressData(Host host) {
        this.host = host;
        hostString = host.toString();
    }

   /**
     * Adds operation data to host installation data.
     * New data has no trap and installation status is installation in progress.
     * @param operationID installation operation ID.
     * @param version installation operation version.
     * @param type type of installation operation. Operation types are first installation,
     * update, reinstallation and uninstallation.
     */
    void addInstallationOperation(String operationID, String version, String type) {
        addInstallationOperation(operationID, version, type, null);
    }

    /**
     * Adds operation data to host installation data.
     * @param operationID installation operation ID.
     * @param version installation operation version.
     * @param type type of installation operation. Operation types are first installation,
     * update, reinstallation and uninstallation.
     * @param trap installation trap.
     */
     void addInstallationOperation(String operationID, String version, String type, String trap) {
        // An operation without a version is never recorded. Later lookups for its ID return empty
        // strings, and success or trap calls for it do nothing.
        if (version != null && version.length() != 0) {  // Add operation data only if operation has a version
            OperationsData operation = new OperationsData(version, type);		// Create new operation data
            if (trap != null) {												// If operation data has trap
                operation.addTrap(trap);												// Add trap to operation data
            }
            int i = operationsIds.indexOf(operationID);							// Get index if opearation ID already exist in operations IDs vector
            if (i == -1) {													// If operation ID does not exist
                operationsIds.add(operationID);									// Add operation ID to operations IDs vector
                operationsData.add(operation);									// Add operation data to operations data vector
            } else {														// If opeartion ID does exist
                // A repeated operation ID keeps its position. The new OperationsData resets the
                // status to in progress and drops any earlier trap.
                operationsIds.set(i, operationID);								// Override operations ID
                operationsData.set(i, operation);								// Override opearation data
            }
        }
    }

    /**
     * Sets the status to success state for installation operation,
     * which has given operation ID.
     * @param operationID installation operation ID.
     * @return <code>true</code> if operations are empty, otherwise false.
     */
    boolean setSuccessInstallationOperation(String operationID) {
        int index = operationsIds.indexOf(operationID);
        if (index != -1) {
            operationsData.get(index).setSuccessStatus();
        }
        // The result says whether this host has no operations at all, not whether the ID was
        // found.
        return operationsIds.isEmpty();
    }

    /**
     * Adds trap to installation operation, which has given operation ID.
     * @param operationID operation ID which trap belongs.
     * @param trap the trap message to add.
     */
    void addTrap(String operationID, String trap) {
        int i = operationsIds.indexOf(operationID);
        if (i != -1) {
            OperationsData operationData = operationsData.get(i);
            operationData.addTrap(trap);
        }
    }

    /**
     * Returns installation operation trap which has given operation ID.
     * @param operationID installation operation ID.
     * @return operation's trap.
     */
    String getTrap(String operationID) {
        String trap = "";
        int i = operationsIds.indexOf(operationID);
        if (i != -1) {
            OperationsData operationData = operationsData.get(i);
            trap = operationData.getTrapString();
        }
        return trap;
    }

    /**
     * Returns installation operation type which has given operation ID.
     * @param operationID installation operation ID.
     * @return operation's type.
     */
    String getType(String operationID) {
        String type = "";
        int i = operationsIds.indexOf(operationID);
        if (i != -1) {
            OperationsData operationData = operationsData.get(i);
            type = operationData.getTypeString();
        }
        return type;
    }

    /**
     * Returns installation operation version which has given operation ID.
     * @param operationID installation operation ID.
     * @return operation's version.
     */
    String getVersion(String operationID) {
        String version = "";
        int i = operationsIds.indexOf(operationID);
        if (i != -1) {
            OperationsData operationData = operationsData.get(i);
            version = operationData.getVersionString();
        }
        return version;
    }

    /**
     * Returns the host of the progress data.
     *
     * @return the host of the progress data.
     */
    Host getHost() {
        return host;
    }

    /**
     * Returns the host name string of which the progress data.
     *
     * @return the host name string of which the progress data.
     */
    String getHostString() {
        return hostString;
    }

    /**
     * Returns count of operations which has host
     * @return countof operations which has host.
     */
    int getSize() {
        return this.operationsIds.size();
    }

    /**
     * Returns Operation data (host, operation type, version, trap)
     * @param index operation index.
     * @return operation data.
     */
    String[] getOpetrationsDataAt(int index) {
        String[] dataArray;
        // An index past the end gives four empty strings. The host name appears only in the first
        // row, so consecutive rows read as one host.
        if (operationsIds.size() > index) {
            dataArray = new String[4];
            OperationsData operation = operationsData.get(index);
            dataArray[0] = (index == 0) ? this.hostString : "";
            dataArray[1] = operation.getTypeString();
            dataArray[2] = operation.getVersionString();
            dataArray[3] = operation.getTrapString();
        } else {
            dataArray = new String[]{"", "", "", ""};
        }
        return dataArray;
    }

    /**
     * Five columns: host, type, version, status, trap. Unlike getOpetrationsDataAt, every row
     * repeats the host name.
     */
    List<String[]> getOperationsDataVector() {
        List<String[]> result = new Vector<String[]>();
        if (operationsIds.size() > 0) {
            for (OperationsData operation : operationsData) {
                String[] dataArray = new String[5];
                dataArray[0] = this.hostString;
                dataArray[1] = operation.getTypeString();
                dataArray[2] = operation.getVersionString();
                dataArray[3] = operation.getStatusString();
                dataArray[4] = operation.getTrapString();
                result.add(dataArray);
            }
        }
        return result;
    }


    @Override
    public String toString() {
        return "Host: " + host + " size: " + this.getSize();
    }

    class OperationsData {

        private String typeString = "";
        private String versionString = "";
        /**
         * Every operation starts in progress.
         */
        private String statusString = inProgressStatus;
        private String trapString = "";

        OperationsData(String version, String type) {
            super();
            this.versionString = version;
            this.typeString = type;
        }

        /**
         * Any non-null trap, even an empty one, marks the operation failed. A null trap only
         * clears the text and keeps the status.
         */
        void addTrap(String trap) {
            if (trap != null) {
                this.trapString = trap;
                this.statusString = failedStatus;
            } else {
                this.trapString = "";
            }
        }

        String getVersionString() {
            return this.versionString;
        }

        /**
         * Overrides any earlier status, including failed; the trap text is kept.
         */
        void setSuccessStatus() {
            this.statusString = successStatus;
        }

        String getStatusString() {
            return this.statusString;
        }

        String getTypeString() {
            return this.typeString;
        }

        String getTrapString() {
            return this.trapString;
        }
    }
}
