/*
 * Table model that collects one row per host result for a progress table: host name, platform,
 * combined status text and error code, plus a hidden fifth slot that marks fatal errors. Rows are
 * appended through addProgressMessage into a row array that grows as needed, and setValueAt
 * ignores edits.
 */
package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.util.ResourceUtils;

import javax.swing.table.AbstractTableModel;

final class ProgressTableModel extends AbstractTableModel {
    static final String[] names = {
        IInstStringTable.hostNameTitle,
        IInstStringTable.platformTitle,
        IInstStringTable.errorMessageTitle,
        IInstStringTable.ntErrorCodeTitle
    };

    /**
     * Each row has five slots, but only the first four are columns. Slot 4 holds "true" for fatal
     * errors and null otherwise, and isFatalError reads it.
     */
    String[][] progressDetails = new String[5][5];
    int currentRowCount = 0;
    int maxRowCount = 5;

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
        return progressDetails[rowIndex][colIndex];
    }

    public void setValueAt(final Object value, final int rowIndex, final int colIndex) {
        // Not used, read-only
    }

    void addProgressMessage(final ErrorMessage errorMessage) {
        if (currentRowCount == maxRowCount) {
            // Capacity grows five rows at a time: adding a sixth row to a full five-row array
            // creates a ten-row array and copies the five existing row references into it.
            final String[][] newProgressDetails = new String[maxRowCount + 5][5];
            System.arraycopy(progressDetails, 0, newProgressDetails, 0, currentRowCount);
            progressDetails = newProgressDetails;
            maxRowCount += 5;
        }

        progressDetails[currentRowCount][0] = errorMessage.getWindowsHost().getName();
        progressDetails[currentRowCount][1] = errorMessage.getPlatformName();

        final StringBuilder statusMessage = new StringBuilder(errorMessage.getErrorMessage() != null ? errorMessage.getErrorMessage().trim() : ""); //$NON-NLS-1$

        // The status text is the trimmed error message, then the trap message, then the formatted
        // description, each on its own line. The NT error text is added only when there is neither
        // a trap message nor a description.
        boolean needWinNTError = true;
        if (errorMessage.getTrapMessage() != null && errorMessage.getTrapMessage().trim().length() > 0) {
            if (statusMessage.length() > 0) {
                statusMessage.append('\n');
            }
            statusMessage.append(errorMessage.getTrapMessage().trim());
            needWinNTError = false;
        }

        if (errorMessage.getErrorDescription() != null && errorMessage.getErrorDescription().trim().length() > 0) {
            if (statusMessage.length() > 0) {
                statusMessage.append('\n');
            }
            statusMessage.append(ResourceUtils.getResourceString("errorDescription", new Object[] {errorMessage.getErrorDescription()})); //$NON-NLS-1$
            needWinNTError = false;
        }

        if (needWinNTError && errorMessage.getWinNTError() != null && errorMessage.getWinNTError().trim().length() > 0) {
            if (statusMessage.length() > 0) {
                statusMessage.append('\n');
            }
            statusMessage.append(errorMessage.getWinNTError().trim());
        }
        progressDetails[currentRowCount][2] = statusMessage.toString();

        progressDetails[currentRowCount][3] = errorMessage.getErrorCode();

        progressDetails[currentRowCount][4] = errorMessage.isFatalError() ? "true" : null; //$NON-NLS-1$

        currentRowCount++;
    }


    boolean isFatalError(final int row) {
        return progressDetails[row][4] != null;
    }

    /**
     * Only the count is reset; old rows stay in the array and are overwritten by later adds.
     */
    void clear() {
        currentRowCount = 0;
    }
}
