/*
 * Redirects System.err to an appending log file and writes timestamped entries, framed by blank
 * lines, to whatever System.err currently is.
 */
package com.telteno.common.util;

import com.telteno.common.lang.AssertUtils;

import java.io.File;
import java.io.PrintStream;
import java.util.Date;

/**
 * This class redirects the System.err stream to a file-based log file.
 */
public final class ErrorLog {

	public static void setSystemErr(String logFilePath, String appInfo) {
		AssertUtils.checkParamIsNotNull(logFilePath);

		ErrorLog.setSystemErr(new File(logFilePath), appInfo);
	}

	public static void setSystemErr(File logFile, String appInfo) {
		AssertUtils.checkParamIsNotNull(logFile);

		System.err.flush();

		// With autoflush on, each println reaches the file promptly, and the file is not opened
		// until the first byte is written.
		PrintStream errorLog = new PrintStream(new ErrorLogStream(logFile,
				appInfo), true);
		System.setErr(errorLog);
	}

	public static void log(Throwable th) {
		System.err.println();
		System.err.println(new Date());
		// printStackTrace writes to the current System.err, so after setSystemErr the trace lands
		// in the log file.
		th.printStackTrace();
		System.err.println();
	}

	public static void log(String msg) {
		System.err.println();
		System.err.println(new Date());
		System.err.println(msg);
		System.err.println();
	}

	private ErrorLog() {
		// private constructor to ensure non-instantiability
		super();
	}
}
