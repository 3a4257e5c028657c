/*
 * Holds one host autoregistration entry read from a package: either a parsed Host with its custom
 * properties, or the error that stopped parsing, together with the package timestamp and location.
 * Its IconObject methods pass icon and color display to the host when there is one, and show an
 * error icon and red color for error entries. Display strings are built on first request and
 * cached in fields. Custom property keys are lowercased so that lookups ignore case.
 */
package com.telteno.fsa.autoreg;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.IconObject;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.PackageLocation;

import java.awt.Color;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.Icon;

public final class Autoreg implements IconObject
{
	static final Icon errorIcon = ResourceUtils.getResourceIcon("error.png");

	/**
	 * Shared by all instances; created on first use with the default locale's short date and short
	 * time style, then reused.
	 */
	private static DateFormat dateFormat = null;

	final Host host;
	final Date timestamp;
	final Throwable error;
	final PackageLocation location;

	private final Map<String,String> customProperties;

	private String dateTimeString = null;
	private String errorDesc = null;
	private String filename = null;

	/**
	 * Copies the given properties into a new map with keys lowercased in the English locale, so
	 * getCustomProperty can match any case; a null map becomes an empty one.
	 */
	public Autoreg(Host host, Map<String,String> customProperties, long timestamp, PackageLocation location)
	{
		this.host = host;

		// make the indexes lowercase
		if (customProperties != null)
		{
			this.customProperties = new HashMap<String,String>();
			for (Map.Entry<String,String> entry : customProperties.entrySet())
				this.customProperties.put(entry.getKey().toLowerCase(Locale.ENGLISH), entry.getValue());
		}
		else
			this.customProperties = Collections.emptyMap();

		this.timestamp = new Date(timestamp);
		this.location = location;
		this.error = null;
	}

	/**
	 * Builds an error entry with no host; a timestamp of -1 leaves timestamp null, so
	 * getDateTimeString then returns null.
	 */
	public Autoreg(Throwable error, long timestamp, PackageLocation location)
	{
		host = null;
		customProperties = Collections.emptyMap();
		this.timestamp = (timestamp != -1) ? new Date(timestamp) : null;
		this.location = location;
		this.error = error;
	}

	public Font getObjectFont()
	{
		return null;
	}

	public int getObjectIconCount()
	{
		return ((host != null) ? host.getObjectIconCount() : 1);
	}

	public Icon getObjectIcon(int i, boolean expanded)
	{
		return (host != null) ? host.getObjectIcon(i, expanded) : errorIcon;
	}

	public Color getObjectColor()
	{
		if (error != null)
			return Color.RED;
		return (host != null) ? host.getObjectColor() : null;
	}

	public String getObjectToolTipText()
	{
		return null; // we do not use tooltips to show autoreg data
	}

	public String getObjectIconToolTipText(int i)
	{
		return null; // we do not use tooltips to show autoreg data
	}

	public String toString()
	{
		if (error != null)
		{
			if (errorDesc == null)
				errorDesc = ResourceUtils.getResourceString("invalidAutoreg", new Object[] {error});
			return errorDesc;
		}
		return host.toString();
	}

	public String getDateTimeString()
	{
		if (timestamp != null)
		{
			if (dateTimeString == null)
			{
				if (dateFormat == null)
					dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
				dateTimeString = dateFormat.format(timestamp);
			}
			return dateTimeString;
		}
		return null;
	}

	public String getFilename()
	{
		if (filename == null)
			filename = location.getName() + ".hrg";
		return filename;
	}

	/**
	 * The names dhcp_ip_addresses and dhcp_dns_names are first replaced by the parser's property
	 * names, then the lookup uses the lowercased ID; an absent key gives null.
	 */
	public String getCustomProperty(String propertyID)
	{
		if (propertyID.equals("dhcp_ip_addresses"))
			propertyID = AutoregParser.dhcpIPAddressesPropertyName;
		else if (propertyID.equals("dhcp_dns_names"))
			propertyID = AutoregParser.dhcpDNSNamesPropertyName;
		return customProperties.get(propertyID.toLowerCase(Locale.ENGLISH));
	}

	public Host getHost()
	{
		return host;
	}

	public Throwable getError()
	{
		return error;
	}

	public Date getTimestamp()
	{
		return timestamp;
	}

	public PackageLocation getLocation()
	{
		return location;
	}
}
