/*
 * Servlet filter base that buffers the whole request body in memory when a subclass accepts a
 * request. It hands those bytes to the subclass and passes a wrapped request down the chain whose
 * input stream replays the same bytes. Subclasses choose requests through
 * isContentFilteringRequired and act on the body in processRequstData, and the helpers read the
 * FSMSCommand, Type, Encoding and IdentityN query parameters. Requests the subclass skips go
 * through unchanged.
 */
package com.telteno.fspms.filters;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ClassUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.commons.java.io.ClosingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Reads content of requests and forces the chain to use a fake in-memory request
 * with the saved content (copied by copyRequestData() method) to allow processing
 * request and its data by other filters.
 */
public abstract class AbstractContentFilter extends OncePerRequestFilter {

	private static final Logger logger = LoggerFactory.getLogger(ClassUtils.thisClass());

	protected final SimpleJdbcTemplate jdbcTemplate;

	protected AbstractContentFilter(DataSource dataSource) {
		AssertUtils.checkParamIsNotNull(dataSource);
		this.jdbcTemplate = new SimpleJdbcTemplate(dataSource);
	}

	@SuppressWarnings({"FeatureEnvy"})
	protected void doFilterInternal(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, 
									FilterChain filterChain) throws ServletException, IOException {
		if (isContentFilteringRequired(httpServletRequest)) {
			// The body is read before the chain runs, so it is held fully in memory and the
			// original stream is already consumed.
			final ByteArray byteArray = copyRequestData(httpServletRequest);
			httpServletRequest = new HttpServletRequestWrapper(httpServletRequest) {
				// Each call builds a new stream over the same bytes, so every downstream reader
				// sees the full body.
				public ServletInputStream getInputStream() {
					return new ServletInputStreamWrapper(byteArray.getInputStream());
				}
			};
			try {
				processRequstData(httpServletRequest, byteArray);
			} catch (RuntimeException ex) {
				logger.error("RuntimeException occurred while filtering HTTP request", ex);
			}
		}

		// *OBLIGATORY* to call filterChain.doFilter().
		filterChain.doFilter(httpServletRequest, httpServletResponse);
	}

	private ByteArray copyRequestData(HttpServletRequest httpServletRequest) throws IOException {
		ServletInputStream in = null;
		ByteArray byteArray = new ByteArray();
		try {
			in = httpServletRequest.getInputStream();
			IOUtils.copyStream(in, byteArray, 8192);
			// Closed explicitly so close errors propagate; closeQuietly covers the exception path.
			in.close();
		} finally {
			ClosingUtils.closeQuietly(in);
		}
		return byteArray;
	}


	protected abstract boolean isContentFilteringRequired(HttpServletRequest httpServletRequest);

	protected abstract void processRequstData(HttpServletRequest httpServletRequest, ByteArray bytes);


	// helpers
	protected boolean isCommand(HttpServletRequest httpServletRequest, String commandName) {
		String command = getQueryStringParameter(httpServletRequest, "FSMSCommand");
		// Case-insensitive, so finishpd matches FinishPD.
		return command != null && command.equalsIgnoreCase(commandName);
	}

	protected boolean isPackageType(HttpServletRequest httpServletRequest, int packageType) {
		try {
			String value = getQueryStringParameter(httpServletRequest, "Type");
			if (value == null) {
				return false;
			}
			// A missing or non-numeric Type, such as Type=x, gives false rather than an exception.
			return Integer.parseInt(value) == packageType;
		} catch (NumberFormatException ignored) {
			return false;
		}
	}

	protected List<String> getHostIdentities(HttpServletRequest httpServletRequest) {
		List<String> identities = new ArrayList<String>();
		// Identities are read as Identity0, Identity1 and so on until the first missing index;
		// with Identity0 and Identity2 only Identity0 is returned.
		int i = 0;
		boolean encodingSpecified = !StringUtils.isNullOrEmpty(getQueryStringParameter(httpServletRequest, "Encoding"));
		for (;;) {
			String identity = getQueryStringParameter(httpServletRequest, "Identity" + Integer.toString(i++));
			if (identity != null) {
				// Values are lower-cased unless a non-empty Encoding parameter is present.
				identities.add(encodingSpecified ? identity : identity.toLowerCase());
			} else {
				break;
			}
		}
		return identities;
	}

	private String getQueryStringParameter(HttpServletRequest httpServletRequest, String name) {
		try {
			String query = httpServletRequest.getQueryString();
			if (query == null) {
				return null;
			}
			// The query is parsed again on every call; a malformed query makes parseQueryString
			// throw IllegalArgumentException, which yields null.
			Map parameters = HttpUtils.parseQueryString(query);
			if (parameters == null) {
				return null;
			}
			String[] value = (String[])parameters.get(name);
			if (value == null) {
				return null;
			}
			// Only the first value of a repeated parameter is used.
			return value[0];
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

}
