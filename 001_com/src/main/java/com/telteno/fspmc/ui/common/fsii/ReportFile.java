/*
 * Polls a report file in INI format and turns its per-host entries into progress messages and
 * counts on the monitor dialog. parseFile rereads the file only when its modification time
 * changes, and it handles only the hosts numbered after the last pass. It returns true once every
 * host is processed. For each host it builds a message from trap data, or from error data if there
 * is none. parseHostFields then decides success or failure and records each successful host and
 * its UID in the caller's map.
 */
package com.telteno.fspmc.ui.common.fsii;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBTrap;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.UnicodeUtils;
import com.telteno.fsa.FsaPrivateApi;

import java.io.File;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.Map;
import java.util.StringTokenizer;

final class ReportFile {

	private final File reportFile;
	private final FsaPrivateApi fsa;
	private final Map hostsWithFSMA;
	private final ImportHostProgressDialog monitor;

	/**
	 * Both fields start at zero. A file that does not exist reports a modification time of 0, so
	 * parseFile does nothing until the file appears, and host numbering starts at 1.
	 */
	private long lastModified = 0;
	private int lastHostNumber = 0;

	private static final String HOST = "host";
	private static final String HOSTS = "hosts";
	private static final String GENERIC = "generic";
	private static final String FATAL_ERROR = "FatalError";
	private static final String HOST_FIELDS = "HostFields";
	private static final String NUMBER_OF_ALL_HOSTS = "NumberOfAllHosts";
	private static final String NUMBER_OF_HOSTS_PROCESSED = "NumberOfHostsProcessed";
	private static final String TRAP_NUM = "TrapNum";
	private static final String TRAP_OID = "TrapOID";
	private static final String TRAP_PARAM = "TrapParam";
	private static final String TRAP_PARAM_NUM = "TrapParamNum";
	private static final String ERROR_CODE = "ErrorCode";
	private static final String ERROR_PARAM = "ErrorParam";
	private static final String ERROR_PARAM_NUM = "ErrorParamNum";
	private static final String ERROR_DESCR = "ErrorDescr";

	ReportFile(final FsaPrivateApi fsa, final File reportFile,
			final ImportHostProgressDialog monitor, final Map hostsWithFSMA) {
		this.fsa = fsa;
		this.reportFile = reportFile;
		this.monitor = monitor;
		this.hostsWithFSMA = hostsWithFSMA;
	}

	long lastModified() {
		return reportFile.lastModified();
	}

	boolean exists() {
		return reportFile.exists();
	}

	void delete() {
        reportFile.delete();
	}

    String getName() {
        return reportFile.getName();
    }

    String getPath() {
        return reportFile.getPath();
    }

	boolean parseFile() throws Exception {
		boolean result = false;

        if (lastModified != lastModified()) {
            try {
                // The time is stored before the file is read, so a pass that fails with an
                // IOException is not retried until the file changes again.
                lastModified = lastModified();
                final IniFile reportIniFile = new IniFile(reportFile.toString());

				// A fatal error entry in the generic section makes parseFile throw an exception
				// carrying its text before any host is read.
				if (reportIniFile.getString(GENERIC, FATAL_ERROR) != null) {
					throw new Exception(reportIniFile.getString(GENERIC, FATAL_ERROR));
				}

				if (reportIniFile.getString(HOSTS, NUMBER_OF_HOSTS_PROCESSED) !=
						null) {
					final int numberOfHostsProcessed =
						IntegerUtils.parseInt(reportIniFile.getString(
							HOSTS, NUMBER_OF_HOSTS_PROCESSED
						));
					final int numberOfAllHosts =
						IntegerUtils.parseInt(reportIniFile.getString(
							HOSTS, NUMBER_OF_ALL_HOSTS
						));
					final String hostFields = reportIniFile.getString(
						HOSTS, HOST_FIELDS
					);

					// read the hosts processed since the last pass
					String trap;
					// Only new hosts are read: with lastHostNumber 3 and 7 hosts processed,
					// entries host4 to host7 are handled and lastHostNumber becomes 7.
					for (int i = lastHostNumber + 1;
						 i <= numberOfHostsProcessed;
						 ++i
					) {
						final String hostName =
							reportIniFile.getString(HOSTS, HOST + i);
						if (hostName != null) {
							trap = getTrap(HOST + i, reportIniFile);
							if (trap == null) {
								trap = getError(HOST + i, reportIniFile);
							}

							// The value stored under hostN is the comma-separated list of field
							// values, matched by position against the field names in HostFields.
							parseHostFields(
								hostName,
								hostFields,
								trap,
								reportIniFile.getString(
									HOST + i, ERROR_DESCR
								)
							);
						}
					}
					lastHostNumber = numberOfHostsProcessed;
					// True means every host has been processed, for example 7 of 7. If the
					// processed count is absent, the result stays false.
					result = (numberOfHostsProcessed == numberOfAllHosts);
				}

            } catch (IOException e) {
                // ignore unreadable or missing report file
            }
        }
        return result;
    }

    /**
     * Returns null unless the host section has a trap number, a trap OID and a parameter count.
     * Each parameter is unescaped with decode, and the message comes from the trap of that number
     * in the latest version of the MIB returned for the OID. An unknown MIB or trap, or a
     * non-integer count, gives the unknown-trap text. Other failures are logged and give null,
     * while ThreadDeath is passed on so the thread can still stop.
     */
    private String getTrap(final String hostName, final IniFile reportIniFile) {
        String message = null;

        try {
            final String trapNum = reportIniFile.getString(hostName, TRAP_NUM);
            final String trapOID = reportIniFile.getString(hostName, TRAP_OID);

            // see if hostName has trap info
            final String trapParamNumStr = reportIniFile.getString(hostName, TRAP_PARAM_NUM);

            if (trapNum != null && trapOID != null && trapParamNumStr != null) {
                // Yes, it has
                try {
                    final int trapParamNum = IntegerUtils.parseInt(trapParamNumStr);
                    final String[] trapParam = new String[trapParamNum];
                    for (int i = 0; i < trapParamNum; i++) {
                        trapParam[i] = decode(reportIniFile.getString(hostName, TRAP_PARAM + i));
                    }

                    final MIB mib = fsa.getMibManagerPrv().getMib(trapOID);
                    final MIBTrap mibTrap = mib == null ? null : mib.getTrap(Long.parseLong(trapNum), mib.getLatestVersion());

                    if (mibTrap == null) {
                        message = ResourceUtils.getResourceString(ReportFile.class, "unknownTrap", new Object[] {trapOID, trapNum}); //$NON-NLS-1$
                    } else if (trapParam != null) {
                        message = mibTrap.getMessage(trapParam);
                    } else {
                        message = mibTrap.getMessage();
                    }
                } catch (FNumberFormatException ex) {
                    message = ResourceUtils.getResourceString(ReportFile.class, "unknownTrap", new Object[] {trapOID, trapNum}); //$NON-NLS-1$
                }
            }
        } catch (ThreadDeath t) {
            throw t;
        } catch (Throwable e) {
            ErrorLog.log(e);
        }

        return message;
    }

    /**
     * Builds a message from an error code and its parameters when both the code and the parameter
     * count are present, and otherwise returns null. The code is localised and the parameters are
     * substituted into it. A non-integer count, or a code with no localised text, gives the
     * unknown-error text. Unlike trap parameters, these are not passed through decode.
     */
    private String getError(final String hostName, final IniFile reportIniFile) {
        String message = null;

        try {
            // see if hostName has errorCode
            final String errorCode = reportIniFile.getString(hostName, ERROR_CODE);
            final String errorParamNumStr = reportIniFile.getString(hostName, ERROR_PARAM_NUM);

            if (errorCode != null && errorParamNumStr != null) {
                // Yes, it has
                final int errorParamNum;
                try {
                     errorParamNum = IntegerUtils.parseInt(errorParamNumStr);
                } catch (FNumberFormatException ex) {
                    return ResourceUtils.getResourceString(ReportFile.class, "unknownError", new Object[] {errorCode}); //$NON-NLS-1$
                }

                final String[] errorParam = new String[errorParamNum];
                for (int i = 0; i < errorParamNum; i++) {
                    errorParam[i] = reportIniFile.getString(hostName, ERROR_PARAM + i);
                }

                final String errorTrap = MIBTrap.parametrizeMessage(ErrorMessage.localizeMessage(errorCode), errorParam);

                if (errorTrap != null) {
                    message = errorTrap;
                } else {
                    message = ResourceUtils.getResourceString(ReportFile.class, "unknownError", new Object[] {errorCode}); //$NON-NLS-1$
                }
            }
        } catch (ThreadDeath t) {
            throw t;
        } catch (Throwable e) {
            ErrorLog.log(e);
        }

        return message;
    }

	private void parseHostFields(
		final String hostFieldsValue,
		final String hostFieldsName,
		final String trap,
		final String description
	) {
		try {
			boolean resultProcessed = false;

			if (hostFieldsValue != null && hostFieldsName != null) {
				// Returning delimiters makes empty fields visible. For names winname,errorCode,UID
				// and values PC1,,42 the value tokens are PC1, comma, comma, 42, so winName is
				// PC1, errorCode is skipped as empty and uid is 42.
				final StringTokenizer stValues = new StringTokenizer(hostFieldsValue, ",", true); //$NON-NLS-1$
				final StringTokenizer stNames = new StringTokenizer(hostFieldsName, ","); //$NON-NLS-1$

				String winName = null;
				String ntErrorCode = null;
				String errorCode = null;
				String ntErrorMessage = null;
				String uid = "";

				String fieldName;
				String fieldValue;

				while (stValues.hasMoreTokens() && stNames.hasMoreTokens()) {
					fieldName = stNames.nextToken();
					fieldValue = stValues.nextToken();

					// A comma token here means an empty field, so its name is used up without a
					// value. Otherwise the comma after the value is removed, so the next token is
					// the next value.
					if (!fieldValue.equals(",")) { //$NON-NLS-1$
						if (stValues.hasMoreElements()) {
							stValues.nextToken(); // remove delimiter
						}

						// Names match without regard to case, and unknown names are ignored. A
						// winname that is not valid UTF data throws, and the whole host is
						// skipped.
						if (fieldName.equalsIgnoreCase("winname")) { //$NON-NLS-1$
							winName = UnicodeUtils.utf2Unicode(fieldValue);
						} else if (fieldName.equalsIgnoreCase("errorCode")) { //$NON-NLS-1$
							errorCode = fieldValue;
						} else if (fieldName.equalsIgnoreCase("NTerrorCode")) { //$NON-NLS-1$
							ntErrorCode = fieldValue;
						} else if (fieldName.equalsIgnoreCase("NTerrorMessage")) { //$NON-NLS-1$
							ntErrorMessage = fieldValue;
						} else if (fieldName.equalsIgnoreCase("UID")) { //$NON-NLS-1$
							uid = fieldValue;
						}

					}
				}

				if (winName != null) {
					if (errorCode != null && ntErrorCode != null) {
						try {
							final int error = IntegerUtils.parseInt(errorCode);
							final int ntError = IntegerUtils.parseInt(ntErrorCode);
							// Success needs both codes to parse as zero. A host for which the
							// monitor already has a message is not added or counted again.
							if (error == 0 && ntError == 0 && !monitor.hasMessage(winName)) {
								monitor.addMessages(winName, errorCode, ntErrorCode,
									trap, description, ntErrorMessage);
								resultProcessed = true;
								addHostToBeImported(winName, uid);
							}
						} catch (FNumberFormatException ex) {
							// do nothing
						}
					}

					// Any other outcome, including missing or non-numeric codes, is recorded as
					// one failure per host.
					if (!resultProcessed && !monitor.hasMessage(winName)) {
						resultProcessed = true;
						monitor.addMessages(winName, errorCode, ntErrorCode,
							trap, description, ntErrorMessage);
						monitor.addProgress();
						monitor.addFailed(1);
					}
				}
			}

		} catch (UTFDataFormatException ex) {
			// ignore malformed host name
		}
	}

	/**
	 * The map belongs to the caller; a host already in it is neither added nor counted again.
	 */
	private void addHostToBeImported(final String hostName, final String uid) {
		if (!hostsWithFSMA.containsKey(hostName)) {
			hostsWithFSMA.put(hostName, uid);
            monitor.addProgress();
            monitor.addProcessed(1);
        }
	}

    /**
     * Turns a backslash pair into one backslash and backslash-n into a newline, and keeps any
     * other backslash. Null and strings shorter than two characters are returned as they are.
     */
    String decode(final String src) {
        final String result;

        if (src != null && src.length() > 1) {
            final StringBuilder buffer = new StringBuilder();
            int i = 0;
            final char[] charArray = src.toCharArray();
            // The loop stops at the second-to-last character so that charArray[i + 1] stays in
            // range. For a, backslash, n, b it appends a, then a newline while skipping the n, and
            // exits with i at 3.
            final int lastPosition = charArray.length - 2;

            do {
                if (charArray[i] == '\\') {
                    switch (charArray[i + 1]) {
                        case '\\':
                            buffer.append('\\');
                            ++i;
                            break;
                        case 'n':
                            buffer.append('\n');
                            ++i;
                            break;
                        default:
                            buffer.append(charArray[i]);
                    }
                } else {
                    buffer.append(charArray[i]);
                }
            } while (++i <= lastPosition);

            // A last character not used up by an escape is added here, such as the b in that
            // example. After a trailing escape pair, i already equals the length and nothing is
            // added.
            if (i < charArray.length) {
                buffer.append(charArray[i]);
            }

            result = buffer.toString();
        } else {
            result = src;
        }

        return result;
    }
}
