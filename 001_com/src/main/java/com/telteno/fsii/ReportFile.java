/*
 * Reads a progress report stored as an INI file and turns each newly listed host into a monitor
 * message, counting the host as processed or failed. Repeated parseFile calls re-read the file
 * only when its modification time changes, and they resume after the last host number handled. For
 * each host a message is built from trap data, or else from error data. Then the host's
 * comma-separated field values are matched against the HostFields name list. Hosts that report
 * zero error codes are added with their UID to the shared hostsWithFSMA map.
 */
package com.telteno.fsii;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBTrap;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.IniFile;
import com.telteno.shaded.common.util.Resources;
import com.telteno.shaded.common.util.Unicoder;

import java.io.File;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.Map;
import java.util.StringTokenizer;

/* package */
class ReportFile implements Debug {

  private static JTrace T = JTrace.CREATE_TRACE();

  private final File              reportFile;
  private final FsaPrivateApi     fsa;
  /**
   * Shared map from host name to UID, filled here for hosts that succeeded; existing keys are
   * never replaced.
   */
  private final Map               hostsWithFSMA;
  private final ImportHostProgressDialog   monitor;

  /**
   * Starts at 0, the value File.lastModified also returns for a missing file, so nothing is read
   * until the file exists with a non-zero time.
   */
  private long                    lastModified    = 0;
  /**
   * Highest host index already handled; parseFile resumes at the next index.
   */
  private int                     lastHostNumber  = 0;

  private static final String     HOST            = "host";
  private static final String     HOSTS           = "hosts";
  private static final String     GENERIC         = "generic";
  private static final String     FATAL_ERROR     = "FatalError";
  private static final String     HOST_FIELDS     = "HostFields";
  private static final String     NUMBER_OF_ALL_HOSTS
                                                  = "NumberOfAllHosts";
  private static final String     NUMBER_OF_HOSTS_PROCESSED
                                                  = "NumberOfHostsProcessed";
  private static final String     TRAP_NUM        = "TrapNum";
  private static final String     TRAP_OID        = "TrapOID";
  private static final String     TRAP_PARAM      = "TrapParam";
  private static final String     TRAP_PARAM_NUM  = "TrapParamNum";
  private static final String     ERROR_CODE      = "ErrorCode";
  private static final String     ERROR_PARAM     = "ErrorParam";
  private static final String     ERROR_PARAM_NUM = "ErrorParamNum";
  private static final String     ERROR_DESCR     = "ErrorDescr";

  ReportFile(FsaPrivateApi fsa,
             File reportFile,
             ImportHostProgressDialog monitor,
             Map hostsWithFSMA) {
    this.fsa              = fsa;
    this.reportFile       = reportFile;
    this.monitor          = monitor;
    this.hostsWithFSMA    = hostsWithFSMA;
  }

  final long lastModified() {
    return reportFile.lastModified();
  }

  final boolean exists() {
    return reportFile.exists();
  }

  final void delete() {
    reportFile.delete();
  }

  final String getName() {
    return reportFile.getName();
  }

  final String getPath() {
    return reportFile.getPath();
  }


  final boolean parseFile()
    throws Exception {

    boolean result = false;
    // An unchanged time means there is no new data, so the call returns false without reading.
    if (lastModified != lastModified()) {
      try {
        // The time is recorded before reading, so a read that fails with IOException is not
        // retried until the file changes again.
        lastModified = lastModified();
        IniFile reportIniFile = new IniFile(reportFile.toString());

        // A FatalError entry in the generic section stops parsing and throws an exception carrying
        // its text.
        if (reportIniFile.getString(GENERIC, FATAL_ERROR) != null) {
          throw new Exception(reportIniFile.getString(GENERIC, FATAL_ERROR));
        } else {
          if (reportIniFile.getString(HOSTS, NUMBER_OF_HOSTS_PROCESSED) != null) {
            int numberOfHostsProcessed = Integer.parseInt(
              reportIniFile.getString(HOSTS, NUMBER_OF_HOSTS_PROCESSED));
            // NumberOfAllHosts must be present and numeric whenever NumberOfHostsProcessed is,
            // because parseInt throws out of this method otherwise.
            int numberOfAllHosts = Integer.parseInt(
              reportIniFile.getString(HOSTS, NUMBER_OF_ALL_HOSTS));
            String hostFields = reportIniFile.getString(HOSTS, HOST_FIELDS);
            // Only newly processed indices are read. If one read saw 3 hosts and a later read sees
            // 5, that pass handles host4 and host5.
            for (int i = lastHostNumber+1; i <= numberOfHostsProcessed; i++) {
              String hostName = reportIniFile.getString(HOSTS, HOST + i);
              if (hostName != null) {
                String trap = getTrap(HOST+i, reportIniFile);
                // Error data is used only when no trap message could be built.
                if (trap == null) {
                  trap = getError(HOST + i, reportIniFile);
                }
                parseHostFields(
                  hostName,
                  hostFields,
                  trap,
                  reportIniFile.getString(HOST+i, ERROR_DESCR));
              }
            }
            lastHostNumber = numberOfHostsProcessed;
            // True once every host is processed, for example 5 of 5.
            result = numberOfHostsProcessed == numberOfAllHosts;
          }
        }
      } catch (IOException ioe) {
      }
    }
    return result;
  }

  /**
   * Needs TrapNum, TrapOID and TrapParamNum in the host's section, plus the decoded TrapParam0 to
   * TrapParamN-1. Returns null when any of the three keys is missing, and also on an unexpected
   * error, which is logged.
   */
  private final String getTrap(String hostName, IniFile reportIniFile) {
    String message = null;

    try {
      String trapNum = reportIniFile.getString(hostName, TRAP_NUM);
      String trapOID = reportIniFile.getString(hostName, TRAP_OID);
      String trapParamNumStr = reportIniFile.getString(hostName, TRAP_PARAM_NUM);

      if (trapNum != null && trapOID != null && trapParamNumStr != null) {
        int trapParamNum = 0;
        try {
          trapParamNum = Integer.parseInt(trapParamNumStr);
          String[] trapParam = new String[trapParamNum];
          for (int i = 0; i < trapParamNum; i++) {
            trapParam[i] = decode(reportIniFile.getString(hostName, TRAP_PARAM+i));
          }
          // The trap is looked up in the latest version of the MIB for the OID; an unknown MIB or
          // trap gives the unknownTrap text with the OID and the number.
          MIB mib = fsa.getMIBManagerPrv().getMIB(trapOID);
          MIBTrap mibTrap = mib == null ? null : mib.getTrap(
            Long.parseLong(trapNum), mib.getLatestVersion());
          if (mibTrap == null) {
            message = Resources.get(ReportFile.class, "unknownTrap", trapOID, trapNum);
          } else if (trapParam != null) {
            message = mibTrap.getMessage(trapParam);
          } else {
            message = mibTrap.getMessage();
          }
        } catch (NumberFormatException nfe) {
          // A non-numeric parameter count or trap number also gives unknownTrap instead of null.
          message = Resources.get(ReportFile.class, "unknownTrap", trapOID, trapNum);
        }
      }
    } catch (ThreadDeath itd) {
      // ThreadDeath is rethrown so the catch-all below does not swallow thread termination.
      throw itd;
    }
    catch (Throwable th) {
      ErrorLog.log(th);
    }
    return message;
  }

  /**
   * Works like getTrap but for the ErrorCode and ErrorParam entries. The numeric code selects a
   * localized template, which is filled with the parameters as read, without decoding.
   */
  private final String getError(String hostName, IniFile reportIniFile) {
    String message = null;
    try {
      String errorCode = reportIniFile.getString(hostName, ERROR_CODE);

      String errorParamNumStr = reportIniFile.getString(hostName, ERROR_PARAM_NUM);

      if (errorCode != null && errorParamNumStr != null) {
        int errorParamNum = 0;
        int errorNumber = -1;
        try {
          errorParamNum = Integer.parseInt(errorParamNumStr);
          errorNumber = Integer.parseInt(errorCode);
        } catch (NumberFormatException nfe) {
          // A non-numeric code or count returns unknownError at once.
          return Resources.get(ReportFile.class, "unknownError", errorCode);
        }

        String[] errorParam = new String[errorParamNum];
        for (int i = 0; i < errorParamNum; i++) {
          errorParam[i] = reportIniFile.getString(hostName, ERROR_PARAM+i);
        }
        String errorTrap = MIBTrap.parametrizeMessage(
          ErrorMessage.localizeMessage(errorNumber), errorParam);
        if (errorTrap != null) {
          message = errorTrap;
        } else {
          message = Resources.get(ReportFile.class, "unknownError", errorCode);
        }
     }
    } catch (ThreadDeath itd) {
      throw itd;
    }
    catch (Throwable th) {
      ErrorLog.log(th);
      T.TRACE(th);
    }
    return message;
  }

  /**
   * hostFieldsValue is the host's own entry and hostFieldsName is the HostFields name list; values
   * are matched to names by position.
   */
  private void parseHostFields(String hostFieldsValue, String hostFieldsName, String trap, String description) {
    try {
      boolean resultProcessed = false;

      if (hostFieldsValue != null && hostFieldsName != null) {
        // The value tokenizer returns the commas as tokens so empty fields can be seen. With names
        // "WinName,errorCode,NTerrorCode" and values "pc1,,5", the tokens are pc1 , , 5: pc1
        // becomes the name, errorCode stays null and NTerrorCode is 5.
        StringTokenizer stValues = new StringTokenizer(hostFieldsValue, ",", true);
        StringTokenizer stNames = new StringTokenizer(hostFieldsName, ",");

        //(1) WinName, (2) errorCode, (3) NTerrorCode, (4) NTerrorMessage, (5) UID ("")
        String winName = null;
        String NTerrorCode = null;
        String errorCode = null;
        String ntErrorMessage = null;
        String UID = "";
        String fieldName = null;
        String fieldValue = null;

        while (stValues.hasMoreTokens() && stNames.hasMoreTokens()) {
          fieldName = stNames.nextToken();
          fieldValue = stValues.nextToken();
          // A comma here means the field was empty; the comma is itself the delimiter, so nothing
          // more is consumed.
          if (fieldValue.equals(",")) {
            continue;
          } else {
            if (stValues.hasMoreElements()) {
              // Skips the delimiter after a real value so that values stay aligned with names.
              stValues.nextToken();
            }
          }
          if (fieldName.equalsIgnoreCase("winname")) {
            // Converted from UTF-8; a malformed value ends parsing of this host through the outer
            // catch.
            winName = Unicoder.utf2Unicode(fieldValue);
          } else if (fieldName.equalsIgnoreCase("errorCode")) {
            errorCode = fieldValue;
          } else if (fieldName.equalsIgnoreCase("NTerrorCode")) {
            NTerrorCode = fieldValue;
          } else if (fieldName.equalsIgnoreCase("NTerrorMessage")) {
            ntErrorMessage = fieldValue;
          } else if (fieldName.equalsIgnoreCase("UID")) {
            UID = fieldValue;
          }
        }

        if (winName != null) {
          // Success needs both codes to parse as zero and no earlier message for the host; the
          // host is then counted as processed through addHostToBeImported.
          if (errorCode != null && NTerrorCode != null) {
            try {
              int error = Integer.parseInt(errorCode);
              int ntError = Integer.parseInt(NTerrorCode);
              if (error == 0 && ntError == 0) {
                if (!monitor.hasMessage(winName)){
                  monitor.addMessages(winName, errorCode, NTerrorCode, trap, description, ntErrorMessage);
                  resultProcessed = true;
                  addHostToBeImported(winName, UID);
                }
              }
            } catch (NumberFormatException nfe) {
            }
          }
          // Any other outcome, including missing or non-numeric codes, is counted as failed once;
          // a host already in the monitor is not counted again.
          if (!resultProcessed && !monitor.hasMessage(winName)) {
            resultProcessed = true;
            monitor.addMessages(winName, errorCode, NTerrorCode, trap, description, ntErrorMessage);
            monitor.addProgress();
            monitor.addFailed(1);
          }
        }
      }
    } catch (UTFDataFormatException utfdfe){
    }
  }

  private void addHostToBeImported(String hostName, String UID) {
    // Progress and the processed count rise only for a host not yet in the map, so a repeated host
    // is not counted twice.
    if (!hostsWithFSMA.containsKey(hostName)) {
      hostsWithFSMA.put(hostName, UID);
      monitor.addProgress();
      monitor.addProcessed(1);
    }
  }


  /**
   * Turns a doubled backslash into one backslash and backslash-n into a newline; any other
   * backslash is kept as it is. Null input, or input of one character, is returned unchanged.
   */
  protected String decode(String src){
    String result = null;

    if (src != null && src.length() > 1) {
      StringBuffer buffer = new StringBuffer();

      int i = 0;
      char [] charArray = src.toCharArray();
      // The loop stops one short of the end so that charArray[i + 1] is always in range, and a
      // last character not consumed by an escape is appended afterwards. For the characters a,
      // backslash, n, b: i=0 appends a, i=1 reads the escape and skips the n, the loop ends at
      // i=3, and b is appended.
      int lastPosition = charArray.length - 2;
      do {
        if(charArray[i] == '\\'){
          switch(charArray[i + 1]){
            case '\\':
              buffer.append('\\');
              i++;
              break;

            case 'n':
              buffer.append('\n');
              i++;
              break;

            default:
              buffer.append(charArray[i]);
              break;
          }
        } else {
          buffer.append(charArray[i]);
        }
      } while (++i <= lastPosition);

      if(i < charArray.length){
        buffer.append(charArray[i]);
      }

      result = buffer.toString();

    } else {
      result = src;
    }

    return result;
  }
}
