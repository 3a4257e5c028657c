/*
 * Handles UploadPackage requests of package type 5 by first finding the sending host from its
 * IdentityN parameters. It then feeds the body to PolicyParserImpl with a StatusRefresher for that
 * host, applies the collected changes and stamps the host's lastStatusUpdateTime with the injected
 * Time. Requests from hosts with no matching row are skipped.
 */
package com.telteno.fspms.filters;

import com.telteno.common.io.ByteArray;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ClassUtils;
import com.telteno.fspms.filters.status.StatusRefresher;
import com.telteno.fspms.filters.status.StatusRefresherFactory;
import com.telteno.fspms.status.PolicyParserException;
import com.telteno.fspms.status.PolicyParserImpl;
import com.telteno.fspms.time.Time;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.EmptyResultDataAccessException;

/**
 * Parses Incremental Policy (type 5) upload requests and updates status records based on them.
 */
public class HostStatusFilter extends AbstractContentFilter {
	private static final int INCREMENTAL_POLICY_PACKAGE_TYPE = 5;

	private static final Logger logger = LoggerFactory.getLogger(ClassUtils.thisClass());

	private final PolicyParserImpl statusParser = new PolicyParserImpl();

	private final Time time;
	private StatusRefresherFactory statusRefresherFactory;

	public HostStatusFilter(DataSource dataSource, Time time, StatusRefresherFactory statusRefresherFactory) {
		super(dataSource);
		AssertUtils.checkParamIsNotNull(time);
		AssertUtils.checkParamIsNotNull(statusRefresherFactory);
		this.time = time;
		this.statusRefresherFactory = statusRefresherFactory;
	}

	/**
	 * {@inheritDoc}
	 */
	protected boolean isContentFilteringRequired(HttpServletRequest httpServletRequest) {
		return isCommand(httpServletRequest, "UploadPackage") && isPackageType(httpServletRequest, INCREMENTAL_POLICY_PACKAGE_TYPE);
	}

	/**
	 * {@inheritDoc}
	 */
	protected void processRequstData(HttpServletRequest httpServletRequest, ByteArray bytes) {
		try {
			long hostId = getHostId(httpServletRequest); 
			// -1 means none of the request's identities has a row in hosts.
			if (hostId != -1L) {
				StatusRefresher statusRefresher = statusRefresherFactory.getInstance(hostId);
				statusParser.parse(bytes.getInputStream(), statusRefresher);
				// Reached only when parsing completes; a PolicyParserException skips both applying
				// changes and the timestamp.
				statusRefresher.applyChanges();
				setLastStatusUpdateTime(hostId, time.getTime());
			}
		} catch (PolicyParserException ex) {
			logger.error("Invalid status data", ex);
		}
	}

	private long getHostId(HttpServletRequest httpServletRequest) {
		List<String> hostIdentities = getHostIdentities(httpServletRequest);
		for (String hostIdentity : hostIdentities) {
			try {
				// Identities are tried in parameter order and the first with a row wins; a missing
				// row throws EmptyResultDataAccessException, which moves on to the next identity.
				return jdbcTemplate.queryForLong("SELECT id FROM hosts WHERE identity=?", hostIdentity);
			} catch (EmptyResultDataAccessException ignored) {}
		}
		return -1L;

	}
	private void setLastStatusUpdateTime(long hostId, long time) {
		// Arguments follow the placeholder order: time first, then id.
		jdbcTemplate.update("UPDATE hosts SET lastStatusUpdateTime=? WHERE id=?", time, hostId);
	}
}
