/*
 * Displays a status integer holding seconds since 1970 as a full date with a short time, in the
 * JVM's default locale and time zone; values themselves are read unchanged through the default
 * status handler.
 */
package com.telteno.fsa.status.handlers;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.StringUtils;
import com.telteno.fsa.FsaPrivateApi;

import java.text.DateFormat;
import java.util.Date;

/**
 * Represents time in number of seconds starting from 1970 as local time.
 */
public class LocalTimeValueHandler implements StatusValueHandler {
	/**
	 * Built once at class load, so the locale in effect at that moment is used for all later
	 * formatting.
	 */
	private final static DateFormat dateTimeFormat = DateFormat
			.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);

	private final FsaPrivateApi fsa;
	
	public LocalTimeValueHandler(FsaPrivateApi fsa) {
		this.fsa = fsa;
	}

	public String getVisualRepresentation(MIBLeaf node, SnmpVar value) {
		
		String visualRepresentation = "";
		if (value != null && value instanceof SnmpInt  && !StringUtils.isNullOrEmpty(value.getValue())) {
			// Null, non-integer, empty, "0" and unparsable values all give an empty string.
			if ( !value.getValue().equals("0") ) {
				int seconds;
				try {
					seconds = ((SnmpInt) value).getIntValue();
					// The 1000l literal makes the product a long: 86400 seconds gives 86400000 ms,
					// one day after the epoch, whereas int arithmetic would overflow beyond about
					// 24.8 days.
					long millisecs = 1000l * seconds;
					Date date = new Date(millisecs);
					visualRepresentation = dateTimeFormat.format(date);
				} catch ( FNumberFormatException ex ) {
					return visualRepresentation;
				}
			}
		}
		return visualRepresentation;
	}


	public ExtendedVar getValue(Host host, String oid) {
		return fsa.getStatusManager().getDefaultStatusValueHandler().getValue(host, oid);
	}
	
}
