/*
 * Sets up the database: when no user tables exist it runs the schema script, then the content
 * script, then fills the hosts table; otherwise it only reruns the schema script. Schema and
 * content failures are logged and rethrown, but host import failures are only logged. Host import
 * follows the fspmwr.home property to ../conf/httpd.conf, takes the quoted Commdir path from it
 * and parses status/master.idx beneath that path with MasterIndexContentParser.
 */
package com.telteno.fspms.db;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ClassUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.commons.java.io.ClosingUtils;
import com.telteno.commons.java.util.version.FscVersion;
import com.telteno.fspms.filters.InvalidMasterIndexFormat;
import com.telteno.fspms.filters.MasterIndexContentParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * DB initializer. When the database is empty, creates a set of tables and fills them with initial content.
 * Otherwise only runs the schema script to update the schema, if needed.
 */
public final class DbInitializer {

	/**
	 * Text that comes before the quoted directory in httpd.conf; extractCommdirPath returns what
	 * lies between its end and the next double quote.
	 */
	private static final String COMMDIR_PATH_START_MARK = "Commdir \"";

	private static final Logger logger = LoggerFactory.getLogger(ClassUtils.thisClass());

	private final SimpleJdbcTemplate jdbcTemplate;

	public DbInitializer(DataSource dataSource) {
		AssertUtils.checkParamIsNotNull(dataSource);
		this.jdbcTemplate = new SimpleJdbcTemplate(dataSource);
	}

	/**
	 * Populates the database with structure and data if it is empty, otherwise updates the schema.
	 */
	public void initializeDbIfNeeded() {
		logger.info("Checking if the database needs to be initialized...");
		// Counts tables in every schema except INFORMATION_SCHEMA, so a database holding only
		// system metadata counts as empty.
		int tablesCount = jdbcTemplate.queryForInt("SELECT count(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA <> 'INFORMATION_SCHEMA'");
		if (tablesCount == 0) {
			logger.info("The database is empty, initializing...");
			// The schema script must run first because the content script and the host import
			// write into tables it creates.
			runDbSchemaInitializationScript();
			runDbContentInitializationScript();
			initHostTableIfPossible();
		} else {
			logger.info("The database is not empty, updating the database schema, if needed...");
			// The schema script runs on every start, so it has to succeed against a database that
			// already holds its tables.
			runDbSchemaInitializationScript();
		}
	}

	private void runDbSchemaInitializationScript() {
		try {
			jdbcTemplate.update(ResourceUtils.getResourceAsString("init-db-schema.sql"));
		} catch (DataAccessException ex) {
			logger.error("Cannot initialize database schema", ex);
			// Rethrown after logging so a failed schema step stops initialization instead of going
			// on to content.
			throw ex;
		}
	}

	private void runDbContentInitializationScript() {
		try {
			// The values bound to the content script are the version of this class's code, the
			// current time in milliseconds as a decimal string, and the customer id.
			String version = FscVersion.versionOf(ClassUtils.thisClass()).toString();
			// bound as one array parameter, whose elements must share one type
			jdbcTemplate.update(ResourceUtils.getResourceAsString("init-db-content.sql"),
			                    asArrayArgument(version, Long.toString(System.currentTimeMillis()), getCustomerId()));
		} catch (DataAccessException ex) {
			logger.error("Cannot initialize database content", ex);
			throw ex;
		}
	}

	/**
	 * Returns customer id if it was passed with -DcustomerId. "anonymous" otherwise.
	 *
	 * @return customer id if it was passed with -DcustomerId. "anonymous" otherwise
	 */
	private String getCustomerId() {
		String propertyValue = System.getProperty("customerId");
		// An empty property value is treated like an absent one.
		return !StringUtils.isNullOrEmpty(propertyValue) ? propertyValue : "anonymous";
	}

	private Object[] asArrayArgument(Object... args) {
		return new Object[] {new Object[] {args}};
	}

	private void initHostTableIfPossible() {
		try {
			// Null when fspmwr.home is unset or empty, httpd.conf is missing, or it has no
			// complete Commdir entry; the hosts table is then left empty.
			String commdirPath = getCommdirPath();
			if (commdirPath != null) {
				File masterIndexFile = new File(commdirPath, "status/master.idx");
				if (masterIndexFile.isFile()) {
					ByteArray bytes = IOUtils.getFileBytes(masterIndexFile);
					MasterIndexContentParser parser = new MasterIndexContentParser(bytes.getBytesCopy());
					List<Object[]> hostRows = new ArrayList<Object[]>();
					for (Long hostId : parser.getAvailableHostIds()) {
						hostRows.add(new Object[] {hostId, parser.getHostIdentity(hostId)});
					}
					jdbcTemplate.batchUpdate("INSERT INTO hosts (id, identity) VALUES (?, ?)", hostRows);
				}
			}
		} catch (DataAccessException ex) {
			// These failures are only logged, so an empty database still gets schema and content
			// even when the host import fails.
			logger.error("Cannot initialize 'host' table", ex);
		} catch (InvalidMasterIndexFormat ex) {
			logger.error("Cannot initialize 'host' table: master.idx content is invalid");
		} catch (IOException ex) {
			logger.error("Cannot initialize 'host' table", ex);
		}
	}

	private String getCommdirPath() throws IOException {
		String wrDir = System.getProperty("fspmwr.home");
		if (!StringUtils.isNullOrEmpty(wrDir)) {
			File configFile = new File(wrDir, "../conf/httpd.conf");
			if (configFile.isFile()) {
				String configContent = readConfigFile(configFile);
				return extractCommdirPath(configContent);
			}
		}
		return null;
	}

	private String readConfigFile(File file) throws IOException {
		Reader reader = null;
		try {
			reader = new FileReader(file);
			StringWriter writer = new StringWriter((int) file.length());
			copyCharStream(reader, writer);
			// Closed explicitly so a close error surfaces as IOException on success; the finally
			// call covers the exception paths.
			reader.close();
			return writer.toString();
		} finally {
			ClosingUtils.closeQuietly(reader);
		}
	}

	/**
	 * Copies all data from reader to writer.
	 */
	public void copyCharStream(Reader in, Writer out) throws IOException {
		char[] buffer = new char[8192];
		int bytesRead;
		while ((bytesRead = in.read(buffer)) != -1) {
			out.write(buffer, 0, bytesRead);
		}
	}

	private String extractCommdirPath(String configContent) {
		int startIndex = configContent.indexOf(COMMDIR_PATH_START_MARK);
		if (startIndex != -1) {
			startIndex += COMMDIR_PATH_START_MARK.length();
			// Example: for the text Commdir "data/comm" the start moves past the mark, the end
			// finds the closing quote, and data/comm is returned; only the first occurrence in the
			// file is used.
			int endIndex = configContent.indexOf('\"', startIndex);
			if (endIndex != -1) {
				return configContent.substring(startIndex, endIndex);
			}
		}
		logger.error("Failed to find commdir path inside httpd.conf");
		return null;
	}

}
