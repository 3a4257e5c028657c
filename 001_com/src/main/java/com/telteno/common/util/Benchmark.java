/*
 * Times named code sections and reports elapsed milliseconds, using settings read once from a
 * config file when the class loads. start records the current time under the lower-cased name if
 * the config allows it; a later finish or cancel removes that entry and writes a timestamped line,
 * so a section reports only if its start was recorded. Output goes to System.err, System.out or an
 * appended file, as the static flags set by the config select; all state is static and shared with
 * no locking.
 */
package com.telteno.common.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/** This class is a utility class to store benchmark info */
public final class Benchmark {

	/**
	 * Lower-cased patterns from '+pattern' config lines; null when there are none or the config
	 * read failed.
	 */
	private static List<String> benchmarkList;
	private static Map<String, Long> benchmarkHash;

	private static String fileName = null;
	private static boolean systemErr = false;
	private static boolean systemOut = false;

	/**
	 * Set by '+*' and '-*' lines; start checks allDisabled first, so '-*' wins when both appear.
	 */
	private static boolean allEnabled = false;
	private static boolean allDisabled = false;

	private static final String DATE_FORMAT = "yyyy.MM.dd hh:mm:ss aaa";

	private static SimpleDateFormat dateTimeFormat;

	/**
	 * A relative path, resolved against the working directory; its parent directory also prefixes
	 * the 'file' output name.
	 */
	private static String configName = "lib" + File.separator + "benchmark.cfg"; //$NON-NLS-1$

	/**
	 * Opened lazily by write in append mode, with a separator line each time it opens.
	 */
	private static DataOutputStream out = null;

	static {
		Benchmark.readConfig();
	}

	private Benchmark() {
		// this is an utility class and hence with private constructor
	}

	/**
	 * Text after '#' is dropped and each line is trimmed; lines without '=' are '+*', '-*' or
	 * '+pattern', and other '-' lines are ignored. For example 'out = true # console' gives key
	 * 'out', value 'true' and sets systemOut; keys match by prefix and the value must be exactly
	 * 'true'.
	 */
	private static void readConfig() {
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(Benchmark.configName));
			String line;

			while ((line = in.readLine()) != null) {
				int position = line.indexOf("#"); //$NON-NLS-1$
				if (position >= 0) {
					line = line.substring(0, position);
				}

				line = line.trim();
				if (line.length() == 0) {
					continue;
				}

				position = line.indexOf("="); //$NON-NLS-1$
				if (position == -1) {
					if (line.equalsIgnoreCase("+*")) { //$NON-NLS-1$
						Benchmark.allEnabled = true;
					} else if (line.equalsIgnoreCase("-*")) { //$NON-NLS-1$
						Benchmark.allDisabled = true;
					} else {
						if (line.startsWith("+")) { //$NON-NLS-1$
							String value = line.substring(1).trim().toLowerCase(
									Locale.ENGLISH);

							if (Benchmark.benchmarkList == null) {
								Benchmark.benchmarkList = new ArrayList<String>();
							}
							Benchmark.benchmarkList.add(value);
						}
					}

					continue;
				}

				// we are here because we found '=' sign
				String val = line.substring(position + 1).trim();
				line = line.substring(0, position).trim();

				if (line.startsWith("err")) { //$NON-NLS-1$
					if (val.equals("true")) { //$NON-NLS-1$
						Benchmark.systemErr = true;
					}
				} else if (line.startsWith("out")) { //$NON-NLS-1$
					if (val.equals("true")) { //$NON-NLS-1$
						Benchmark.systemOut = true;
					}
				} else if (line.startsWith("file")) { //$NON-NLS-1$
					// With the default path, 'file=bench.log' gives lib, a separator, then
					// bench.log.
					String str = new File(Benchmark.configName).getParent();
					if (!str.endsWith(File.separator)) {
						str += File.separator;
					}
					Benchmark.fileName = str + val;
				}
			}
		} catch (IOException ioEx) {
			// A missing or unreadable config drops the patterns, but flags set by earlier lines
			// stay.
			Benchmark.benchmarkList = null;
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	private static void write(String str) {
		if (Benchmark.systemErr) {
			System.err.println(str);
		}

		if (Benchmark.systemOut) {
			System.out.println(str);
		}

		if (Benchmark.fileName != null) {
			try {
				if (Benchmark.out == null) {
					Benchmark.out = new DataOutputStream(
							new FileOutputStream(
									Benchmark.fileName, true));
					Benchmark.out
							.writeBytes("-------------------------------------------------------------------------------\n"); //$NON-NLS-1$
				}
				Benchmark.out.writeBytes(str + '\n');
			} catch (IOException ioEx) {
				// Closing and clearing the stream makes the next write retry the open.
				IOUtils.closeQuietly(out);
				Benchmark.out = null;
			}
		}
	}

	/**
	 * Checks the stored patterns last to first and returns true at the first match; a pattern
	 * whose check throws IllegalArgumentException is skipped.
	 */
	private static boolean enabled(String name) {
		if (Benchmark.benchmarkList != null) {
			int i = Benchmark.benchmarkList.size();
			while (--i >= 0) {
				String pattern = Benchmark.benchmarkList.get(i);
				try {
					if (!Pattern.matches(name, pattern)) {
						continue;
					}
					return true;
				} catch (IllegalArgumentException il) {
					// ignore;
				}
			}
		}

		return false;
	}

	private static void addBenchmark(String name) {
		if (Benchmark.benchmarkHash == null) {
			Benchmark.benchmarkHash = new HashMap<String, Long>();
		}
		// A repeated start with the same name overwrites the earlier time.
		Benchmark.benchmarkHash.put(name, System.currentTimeMillis());
	}

	public static void start(String name) {
		name = name.toLowerCase(Locale.ENGLISH);

		if (!Benchmark.allDisabled) {
			if (Benchmark.allEnabled || Benchmark.enabled(name)) {
				Benchmark.addBenchmark(name);
			}
		}
	}

	public static void finish(String name) {
		Benchmark.finish(name, null);
	}

	public static void finish(String name, String message) {
		name = name.toLowerCase(Locale.ENGLISH);

		if (Benchmark.benchmarkHash != null) {
			// Removing the entry means a second finish or cancel for that name writes nothing.
			Long startTime = Benchmark.benchmarkHash.remove(name);
			if (startTime != null) {
				long time = System.currentTimeMillis() - startTime;
				if (message != null) {
					message = name + ' ' + message;
				} else {
					message = name;
				}
				// For example finish("Load", "ok") 250 ms after start("Load") writes the timestamp
				// and then 'load ok: 250'.
				Benchmark.writeMessage(message, time);
			}
		}
	}

	public static void cancel(String name) {
		Benchmark.cancel(name, null);
	}

	public static void cancel(String name, String message) {
		name = name.toLowerCase(Locale.ENGLISH);

		if (Benchmark.benchmarkHash != null) {
			Long startTime = Benchmark.benchmarkHash.remove(name);
			if (startTime != null) {
				if (message != null) {
					message = name + ": canceled: " + message; //$NON-NLS-1$
				} else {
					message = name + ": canceled"; //$NON-NLS-1$
				}
				Benchmark.writeMessage(message);
			}
		}
	}

	private static void writeMessage(String message) {
		// Created on first use and reused; hh with aaa gives a 12-hour clock with an AM/PM marker.
		if (Benchmark.dateTimeFormat == null) {
			Benchmark.dateTimeFormat = new SimpleDateFormat(DATE_FORMAT);
		}
		Benchmark.write(Benchmark.dateTimeFormat.format(new Date()) + ' '
				+ message);
	}

	private static void writeMessage(String message, long time) {
		if (Benchmark.dateTimeFormat == null) {
			Benchmark.dateTimeFormat = new SimpleDateFormat(DATE_FORMAT);
		}
		Benchmark.write(Benchmark.dateTimeFormat.format(new Date()) + ' '
				+ message + ": " + time); //$NON-NLS-1$
	}

}
