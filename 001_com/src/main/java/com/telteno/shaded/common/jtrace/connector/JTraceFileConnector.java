package com.telteno.shaded.common.jtrace.connector;

import com.telteno.shaded.common.jtrace.JTraceConnector;
import com.telteno.shaded.common.jtrace.JTraceConnectorFactory;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implements <CODE>JTraceConnector</CODE> to file connections. Defines
 * methods to open and write log files.
 */

public class  JTraceFileConnector extends JTraceConnector implements ConnectorPropertyNames {

	public JTraceFileConnector(JTraceConnectorFactory fac, String logicalName) {
		super(fac, logicalName);
	}

	/**
	 * Null while the log file is closed. Each write reopens the file when needed.
	 */
	protected DataOutputStream in = null;

	protected int currentSize = 0;

	protected int currentLineSize = 0;

	protected int flushSize = 0;

	protected int flushLineSize = 0;

	/**
	 * Update connector settings with given settings
	 */
	public void updateSettings(HashMap settings) {
		// Values must be Integer objects, as the factory stores them; any other type throws
		// ClassCastException. Keys other than bufferSize and bufferLine are ignored.
		Iterator i = settings.keySet().iterator();
		while (i.hasNext()) {
			String property = (String) i.next();
			if (property.equals(BUFFER_SIZE_NAME)) {
				flushSize = ( (Integer) settings.get(property)).intValue();
			} else if (property.equals(BUFFER_LINE_NAME)) {
				flushLineSize = ( (Integer) settings.get(property)).intValue();
			}

		}
	}

	/**
	 * <p> Open connection, writes header and closes connection</p>
	 *
	 *
	 * @param header the header string
	 */

	public void writeHeader(String header) {

		try {
			// Opening with startTrace true deletes an existing file, so the header starts a fresh
			// log. If the stream is already open, nothing is deleted.
			openLogFile(true);
			if (in == null) {
				return;
			}
			in.writeBytes(header);
    	    in.flush();
		} catch (IOException io) {
			factory.writeError(this.getClass().getName(), io);
            close();
        }
		closeLogFile();
	}

	/**
	 * <p> Writes trace information and closes connection</p>
	 *
	 * @param text the text to write
	 */

	public void write(String text) {

		try {
			openLogFile(false);
			if (in == null) {
				return;
			}
			// getBytes uses the platform default charset.
			byte[] b = text.getBytes();
			in.write(b, 0, b.length);
			currentSize = currentSize + b.length;
			currentLineSize = currentLineSize + 1;
			// bufferSize takes precedence over bufferLine. With bufferSize 100, writes of 60 and
			// 50 bytes flush after the second write (110 > 100). With bufferSize 0 and bufferLine
			// 3, the fourth line triggers a flush.
			if ((flushSize <= 0) && (flushLineSize<=0)) { // no buffering
				flushImpl();
			} else {
				if (flushSize>0) {
					if (currentSize > flushSize || currentSize >= BUF_SIZE) {
						flushImpl();
					}
				} else {
					if (currentLineSize > flushLineSize) {
						flushImpl();
					}
				}
			}
		} catch (IOException io) {
			factory.writeError(this.getClass().getName(), io);
            close();
            in = null;
        }
		// The file is closed only when the factory is over its open-file limit. Otherwise it stays
		// open for the next write.
		closeLogFile();
	}

	/**
	 * This does nothing if the stream is open. Later opens append. The connection is counted only
	 * if the stream was created; on failure in stays null and callers return early.
	 */
	protected void openLogFile(boolean startTrace) {
			// open file
            if (in == null) {
                try {
                    File file = new File(factory.getConnectionName(logicalName));
                    if (file.getParentFile() != null) {
						if (file.getParentFile().exists()==false) {
							file.getParentFile().mkdirs();
						}
					}
                    if (startTrace) {
                        file.delete();
                    }
					// BUFFERED STREAM WITHOUT AUTOMATIC FLUSH OPERATION
					if (startTrace) {
						in = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file), BUF_SIZE));
					} else {
	                    in = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file.getAbsolutePath(), true), BUF_SIZE));

					}
					factory.openConnection(this);

                } catch (IOException io) {
					factory.writeError(this.getClass().getName(), io);
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException tmp) {
                            factory.writeError(this.getClass().getName(), tmp);
                        }
                    }
                }
	        }
	}

	protected void closeLogFile() {
		// The factory's open-file counter is shared, so the check and the close run under the
		// factory lock.
		synchronized (factory) {
			if (factory.isOverLimitConnection()) {
				closeLogFileImpl();
			}
		}

	}

	protected void closeLogFileImpl() {
        if (in != null) {
            try {
				// Counters are reset before flushing, so they restart from zero even if the flush
				// fails.
				currentSize = 0; // NULL CURRENT SIZE
				currentLineSize = 0; // NULL CURRENT LINE SIZE

                in.flush();
                in.close();
                factory.closeConnection(this);
            } catch (IOException io) {
				factory.writeError(this.getClass().getName(), io);
            }
        }
        in = null;
	}


	/**
	 * <p> Close connection</p>
	 */

	public void close() {
		synchronized (factory) {
			closeLogFileImpl();
		}
	}

	/**
	 * Flushes buffered data from connector if the stream is open
	 */

	public void flush() {
		synchronized (factory) {
			if (in != null) {
				flushImpl();
			}
		}
	}

	/**
	 * Flushes the stream, PreCondition: in != null
	 */
	public void flushImpl() {
		// Precondition: in is not null. Counters reset even if the flush fails, so a failing
		// stream does not flush on every write.
		currentSize = 0; // NULL CURRENT SIZE
		currentLineSize = 0; // NULL CURRENT LINE SIZE
		try {
			 in.flush(); // FLUSH IT
		} catch (IOException io) {
			factory.writeError(this.getClass().getName(), io);
		}
	}
}
