package com.telteno.shaded.common.jtrace.connector;

/**
 * Property names for file connector
 */

public interface ConnectorPropertyNames {

	/**
	 * Extension name property
	 */
	public static final String EXTENSION_NAME = "extension";

	/**
	 * Number of open file property
	 */

	public static final String OPEN_FILES_NAME = "openFiles";

	/**
	 * Subdirectory property
	 */
	public static final String SUBDIR_ON_NAME = "subDir";

	/**
	 * Buffer size property
	 */

	public static final String BUFFER_SIZE_NAME = "bufferSize";

	/**
	 * Buffer line count property
	 */

	public static final String BUFFER_LINE_NAME = "bufferLine";

	/**
	 * Flush time property
	 */

	public static final String FLUSH_TIME_NAME = "flushTime";

	/**
	 * Default maximum number of openFiles
	 */

	public static final int OPEN_FILES_DEFAULT = 100;

	/**
	 * Default extension
	 */

	public static final String DEFAULT_EXTENSION = ".log";

	/**
	 * Default flush behaviour
	 */

	public static final int DEFAULT_FLUSH_TIME = 1000;

	/**
	 * Stream buffer size in bytes. The file connector flushes once this many bytes are pending,
	 * even when bufferSize is set higher.
	 */
	public static final int BUF_SIZE = 8192;

	/**
	 * String to turn on the subdirectory setting
	 */

	public static final String ON = "on";
}
