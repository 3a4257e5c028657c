/*
 * Table model that keeps one row per host progress message, showing the host name, platform, a
 * combined status text and an error code as columns. addProgressMessage builds each row from an
 * ErrorMessage and grows the backing array in steps of five. A fifth, hidden cell per row marks
 * fatal errors, and isFatalError reads it.
 */
package com.telteno.fsii;

import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import javax.swing.table.AbstractTableModel;

public class ProgressTableModel extends AbstractTableModel implements Debug  {
  private static JTrace T = JTrace.CREATE_TRACE();

  final static String [] names = {IInstStringTable.hostNameTitle,
                                  IInstStringTable.platformTitle,
                                  IInstStringTable.errorMessageTitle,
                                  IInstStringTable.ntErrorCodeTitle};

  /**
   * Each row has five cells, but getColumnCount exposes only the first four; the fifth holds the
   * fatal flag.
   */
  String[][] progressDetails = new String[5][5];
  int currentRowCount = 0;
  int maxRowCount = 5;


  //overriden methods from AbstactTableModel

  public String getColumnName(int column) {
    return names[column];
  }
  public int getColumnCount() {
    return names.length;
  }

  public int getRowCount() {
    return currentRowCount;
  }

  public Object getValueAt(int rowIndex, int colIndex) {
    return progressDetails[rowIndex][colIndex];
  }

  public void setValueAt(Object value, int rowIndex, int colIndex) {
  }

  // specific methods of ProgressTableModel

  void addProgressMessage(ErrorMessage errorMessage) {
    // When the array is full it grows by five rows: the sixth message reallocates to ten rows and
    // copies the five existing row arrays across.
    if(currentRowCount == maxRowCount) {
      String[][] newProgressDetails = new String[maxRowCount+5][5];

      System.arraycopy(progressDetails, 0, newProgressDetails, 0, currentRowCount);
      progressDetails = newProgressDetails;
      maxRowCount+=5;
    }
    progressDetails[currentRowCount][0] = errorMessage.getWindowsHost().getName();
    progressDetails[currentRowCount][1] = errorMessage.getOSPlatform();

    // The status text joins its non-empty parts with newlines: the trimmed error message, the trap
    // message and the localized description. The Windows NT error is added only when there is
    // neither a trap message nor a description. For example, error "Failed" with only an NT error
    // "Access denied" gives "Failed\nAccess denied".
    StringBuffer statusMessage = new StringBuffer(errorMessage.getErrorMessage()!=null ? errorMessage.getErrorMessage().trim() : "");

    boolean needWinNTError = true;

    if (errorMessage.getTrapMessage() != null && errorMessage.getTrapMessage().trim().length() > 0) {

      if (statusMessage.length() > 0) {
        statusMessage.append("\n");
      }

      statusMessage.append(errorMessage.getTrapMessage().trim());
      needWinNTError = false;
    }

    if (errorMessage.getErrorDescription() != null && errorMessage.getErrorDescription().trim().length() > 0) {

      if (statusMessage.length() > 0) {
        statusMessage.append("\n");
      }

      statusMessage.append(Resources.get("errorDescription", errorMessage.getErrorDescription()));
      needWinNTError = false;
    }
    
    if (needWinNTError) {
      if (errorMessage.getWinNTError() != null && errorMessage.getWinNTError().trim().length() > 0) {
        if (statusMessage.length() > 0) {
          statusMessage.append("\n");
        }
        statusMessage.append(errorMessage.getWinNTError().trim());
      }
    }

    progressDetails[currentRowCount][2] = statusMessage.toString();
    progressDetails[currentRowCount][3] = errorMessage.getErrorCode();
    //indicate fatal errors in progressDetails[currentRowCount][4]
    progressDetails[currentRowCount][4]= (errorMessage.isFatalError()) ? "true" : null;
    currentRowCount++;
  }
  
  boolean isFatalError(int row) {
    return progressDetails[row][4] != null;
  }
  
  void clear() {
    // Only the row count is reset; the old rows stay in the array and later messages overwrite
    // them.
    currentRowCount = 0;
  }
}
