/*
 * Describes one configured server location kept in a PropertiesStore under keys ending in ".fsms"
 * plus a slot number, such as "fsa.comm.fsms1" for the address and "fsa.comm.name.fsms1" for its
 * alias. A constructor either takes an address and type directly or loads slot n from the store
 * and classifies it by prefix. HTTP addresses are then expanded to a full form with protocol, port
 * and file. The static toString and equals go the other way, dropping the default parts for
 * display and comparison. A fixed list of property names, read when the class loads, drives
 * remove, the snapshot taken by saveTempProperties, and the write-back done by saveProperties and
 * copy.
 */
package com.telteno.fsa.comm;

import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

public class ServerLocation {
	public final static int GENERIC_PROTOCOL = 0;
	public final static int HTTP_PROTOCOL = 1;
	public final static int UNC_PROTOCOL = 2;
	
	public final static String FSMS = ".fsms";
	public final static String HTTP = ".http";
	public final static String FILE = ".file";
	public final static String COLON = ":";

	public final static String PACKAGE_POLLING_PERIOD = "fsa.comm.PackagePollingPeriod";
	public final static String PACKAGE_POLLING_PERIOD_RECOVERY = "fsa.comm.recovery.PackagePollingPeriod";
	
	/**
	 * Package types whose polling period keys the static block adds to the location property
	 * names; each key is a prefix followed by the type number.
	 */
	private static final int POLLING_TYPES[] = { PackageTypes.INCREMENTAL_POLICY_FILE, PackageTypes.TRAP, PackageTypes.VIRUS_DB_INDEX, PackageTypes.HOST_AUTOREG_REQUEST, PackageTypes.SECURITY_NEWS };

 	private final PropertiesStore propStore;

	static private Set<String> serverLocationPropertyNames = null;
	
	static {
		// The list must be bundled as a resource; an empty set aborts class loading with a
		// RuntimeException, so no instance can exist without it.
		serverLocationPropertyNames = ResourceUtils.getResourceAsSet("ServerLocationPropertyNames.lst"); 
		if (serverLocationPropertyNames.isEmpty()) {
			throw new RuntimeException("FSA was built incorrectly: cannot find ServerLocationPropertyNames.lst file");
		}
		
		for (int packageType : POLLING_TYPES) {
			serverLocationPropertyNames.add(PACKAGE_POLLING_PERIOD + Integer.toString(packageType));
			serverLocationPropertyNames.add(PACKAGE_POLLING_PERIOD_RECOVERY + Integer.toString(packageType));
		}
	}
	
	/**
	 * Besides exact list membership, any name starting with either polling period prefix counts,
	 * so keys for package types outside POLLING_TYPES are accepted too.
	 */
	public static boolean isLocationProperty(String name) {
		return serverLocationPropertyNames.contains(name) ||
		       name.startsWith(PACKAGE_POLLING_PERIOD) ||
		       name.startsWith(PACKAGE_POLLING_PERIOD_RECOVERY);
	}
	
	/**
	 * Returns text representation of given server location
	 *
	 * @param location server location as string
	 * @param alias location name
	 * @param type location type (generic/http/unc)
	 * @param propStore properties
	 * @return single string representation of server location
	 */
	public static String toString(String location, String alias, int type, PropertiesStore propStore) {
		// Only HTTP locations are shortened; non-HTTP addresses and any address that does not
		// parse as a URL are used unchanged.
		if (type == HTTP_PROTOCOL && location != null) {
			try {
				URL url = new URL(location);
				StringBuilder buf = new StringBuilder();
				
				buf.append(propStore.getProperty("fsa.comm.defaultProtocol"));
				if(url.getHost() != null)
					buf.append(url.getHost());
				if(!(url.getPort() == propStore.getIntProperty("fsa.comm.defaultPort")
					|| url.getPort() == -1)) {
					buf.append(':');
					buf.append(url.getPort());
				}
				if(url.getFile() != null) {
					// show the file unless it is the default extension or the root
					if(!(url.getFile().equals(propStore.getProperty("fsa.comm.defaultExtension"))
							|| url.getFile().equals("/")))
						buf.append(url.getFile());
				}
				location = buf.toString();
			}
			catch (MalformedURLException e) { }
		}
		if (location == null)
			location = "";

		// Without a non-blank alias the bare location is returned; otherwise alias and location go
		// through the "toString" resource pattern, the same one getConnectionIndexByName builds
		// names with.
		if (alias == null || alias.trim().length() == 0)
			return location;
		else
			return ResourceUtils.getResourceString("toString", new Object[] {
				alias, location
			});
	}
	/**
	 * Minimal amount of data required to fully construct a ServerLocation
	 */
	public ServerLocation(final PropertiesStore propStore, final String location, final int connectionType, final int current) {
		this.propStore = propStore;
		
		// Only the three protocol constants are accepted; any other value throws before any field
		// except propStore is set.
		switch (connectionType) {
			case GENERIC_PROTOCOL:
			case HTTP_PROTOCOL :
			case UNC_PROTOCOL :
				this.location = location;
				this.connectionType = connectionType;
				this.current = current;
				convertToNewFormat();
				break;
	
			default :
				throw new IllegalArgumentException("invalid connectionType: " + connectionType);
		}
	}
	
	public ServerLocation(PropertiesStore propStore, int current)
	{
		this.propStore = propStore;
		initializeServerLocation(current);
	}
	
	public ServerLocation(PropertiesStore propStore, String name) throws ConnectionNotFoundException
	{
		this.propStore = propStore;
		int connectionIndex = getConnectionIndexByName(name);
		// -1 means no slot, scanned from 1 upward, has a display name equal to name.
		if(connectionIndex == -1) {
			throw new ConnectionNotFoundException(
					ResourceUtils.getDefaultResourceString("connectionNotFound", new Object[]{name}), 
					ResourceUtils.getResourceString("connectionNotFound", new Object[]{name}));
		}
		initializeServerLocation(connectionIndex);
	}

	private void initializeServerLocation(int current) {
		this.current = current;

		// For slot 2 the key is "fsa.comm.fsms2"; if it is missing, location stays null and
		// connectionType keeps its default 0, which is GENERIC_PROTOCOL.
		location = propStore.getProperty("fsa.comm" + FSMS + Integer.toString(current));
		if (location != null) {
			if (location.startsWith("http://"))
				connectionType = HTTP_PROTOCOL;
			else if (location.startsWith("\\\\"))
				connectionType = UNC_PROTOCOL;
			else
				connectionType = GENERIC_PROTOCOL;
		}
		convertToNewFormat();
	}
	
	public ServerLocation clone(int fsmsIndex)
	{
		// The new instance first loads slot fsmsIndex from the store; the next lines overwrite its
		// address and type with this one's, and copy writes this snapshot back to the store and
		// into the new instance's snapshot.
		ServerLocation newLocation = new ServerLocation(propStore, fsmsIndex);
		newLocation.location = location;
		newLocation.connectionType = connectionType;
		copy(newLocation);
		return newLocation;
	}

	public boolean equals(String aliasName, String locationName) {
		String currentLocationName = location;
		String currentAliasName = getName();
		
		// Only the stored side loses its default port and file; locationName just loses a leading
		// default protocol, matched case-insensitively, so it must already be in the short display
		// form.
		if(getServerLocationType() == HTTP_PROTOCOL && currentLocationName != null) {
			currentLocationName = removeDefaultHttpUrlParts(currentLocationName);
			

			// Drops the default protocol prefix regardless of case, leaving for example "host" or
			// "host:8080/path".
			if(currentLocationName.toLowerCase(Locale.ENGLISH).startsWith(propStore.getProperty("fsa.comm.defaultProtocol").toLowerCase(Locale.ENGLISH))) {
				currentLocationName = currentLocationName.substring(propStore.getProperty("fsa.comm.defaultProtocol").length());
			}
		}
		
		if (currentAliasName == null) {
			currentAliasName = "";
		}
		if (currentLocationName == null) {
			currentLocationName = "";
		}

	
		if((locationName.toLowerCase(Locale.ENGLISH).startsWith(propStore.getProperty("fsa.comm.defaultProtocol").toLowerCase(Locale.ENGLISH)))) {
			locationName = locationName.substring(propStore.getProperty("fsa.comm.defaultProtocol").length());		
		}

		
		return (currentAliasName.equals(aliasName)
			&& currentLocationName.equals(locationName));
	}
	
	public String getServerLocationName() {
		return location;
	}

	/**
	 * Unlike setServerLocationType, this persists at once under the slot's ".fsms" key, and no
	 * HTTP normalization is applied.
	 */
	public void setLocation(String newLocation) {
		this.location = newLocation;
		propStore.setProperty("fsa.comm" + FSMS + current, location);
	}

	public int getServerLocationType() {
		return connectionType;
	}

	public void setServerLocationType(int type) {
		switch (type ) {
			case GENERIC_PROTOCOL: 
			case HTTP_PROTOCOL:
			case UNC_PROTOCOL:
				this.connectionType = type;
				break;
			default:
				throw new IllegalArgumentException();
		}
	}

	public void setAlias(String aliasName) {
		if (properties == null)
			properties = new Properties();
		propStore.setProperty("fsa.comm.name" + FSMS + current, aliasName);
	}

	public String getName() {
		return propStore.getProperty("fsa.comm.name" + FSMS + Integer.toString(current));
	}

	public String toString() {
		return ServerLocation.toString(getServerLocationName(), getName(), getServerLocationType(), propStore);
	}

	/**
	 * The name gets the ".fsms" and slot suffix, so "fsa.comm.name" for slot 3 becomes
	 * "fsa.comm.name.fsms3".
	 */
	public void setTempProperty(String property, String value) {
		propStore.setTempProperty(property + FSMS + current, value);
	}

	public int getCurrentFsms() {
		return current;
	}
	
	/**
	 * Only the slot number changes; location and type stay in memory, while getName and
	 * setLocation then use the new slot's keys.
	 */
	public void setCurrentFsms(int i) {
		current = i;
	}
	
	public void remove() {
		// Names are removed exactly as listed, without a slot suffix.
		for (String name : serverLocationPropertyNames) {
			propStore.removeProperty(name);
		}
	}
	
	public void saveTempProperties() {
		// Replaces any earlier snapshot with the current store values of the listed names; names
		// with no value are left out.
		properties = new Properties();
		
		for (String name : serverLocationPropertyNames) {
			String temp = propStore.getProperty(name);
			if (temp != null)
				properties.setProperty(name, temp);
		}
	}

	/**
	 * Writes the snapshot back and then drops it, so a second call does nothing until
	 * saveTempProperties runs again.
	 */
	public void saveProperties() {
		if (properties != null) {
			for (String name : serverLocationPropertyNames) {
				String temp = properties.getProperty(name);
				if (temp != null)
					propStore.setProperty(name, temp);
			}
			properties = null;
		}
	}
	
	/**
	 * Does nothing when there is no snapshot; otherwise each snapshot value is written back to the
	 * store and, except the alias key "fsa.comm.name", also put into the target's snapshot, which
	 * is created if absent.
	 */
	public void copy(ServerLocation copy) {
		if (properties != null) {
			if (copy.properties == null)
				copy.properties = new Properties();

			for (String name : serverLocationPropertyNames) {
				String temp = properties.getProperty(name);
				if (temp != null) {
					propStore.setProperty(name, temp);
					if (!name.equals("fsa.comm.name"))
						copy.properties.setProperty(name, temp);
				}
			}
		}
	}
	
	private void convertToNewFormat() {
		// HTTP locations are stored with protocol, port and file filled in
		if (connectionType == HTTP_PROTOCOL) {
			location = addMissingHttpUrlParts(location);
		}
	}

	private String addMissingHttpUrlParts(String location) {
		try {
			URL url = new URL(location);
			StringBuilder buf = new StringBuilder();
			
			buf.append(propStore.getProperty("fsa.comm.defaultProtocol"));
			buf.append(url.getHost());
			if(url.getPort() == -1) {
				buf.append(":").append(propStore.getProperty("fsa.comm.defaultPort"));
			}
			else {
				buf.append(":").append(url.getPort());
			}
			
			if(url.getFile() != null && !url.getFile().equals("/") && url.getFile().length() != 0) {
				buf.append(url.getFile());
			}
			else {
				buf.append(propStore.getProperty("fsa.comm.defaultExtension"));
			}
			return buf.toString();
		}
		catch (MalformedURLException m){
			return location;
		}
	}
	
	/**
	 * Reverses addMissingHttpUrlParts for display: the default port and a file equal to the
	 * default extension or "/" are dropped, so a normalized address maps back to its short form.
	 */
	private String removeDefaultHttpUrlParts(String currentLocationName) {
		try {
			URL url = new URL(currentLocationName);
			StringBuilder buf = new StringBuilder();
			
			buf.append(propStore.getProperty("fsa.comm.defaultProtocol"));
			if(url.getHost() != null)
				buf.append(url.getHost());
			if(!(url.getPort() == propStore.getIntProperty("fsa.comm.defaultPort")
				|| url.getPort() == -1)) {
				buf.append(':');
				buf.append(url.getPort());
			}
			if(url.getFile() != null) {
				// show the file unless it is the default extension or the root
				if(!(url.getFile().equals(propStore.getProperty("fsa.comm.defaultExtension"))
						|| url.getFile().equals("/")))
					buf.append(url.getFile());
			}
			currentLocationName = buf.toString();
		}
		catch (MalformedURLException e) { }
		return currentLocationName;
	}
	
	private int getConnectionIndexByName(String name) {
		// Slots start at 1 and must be contiguous: the first missing "fsa.comm.fsms<n>" ends the
		// scan with -1, so slots after a gap are never found.
		int index = 1;
		int nextIndex = 1;
		String serverLocation = null;
		while (true) {
			nextIndex = index+1;
			
			serverLocation = propStore.getProperty("fsa.comm.fsms" + Integer.toString(index));
			
			// no more configured locations
			if(serverLocation == null) {
				index = -1;
				break;
			}
			
			String connectionAlias = propStore.getProperty("fsa.comm.name.fsms" + Integer.toString(index));
			
			// The stored address is shortened the same way toString shortens it, so name is
			// compared against the displayed form.
			serverLocation = removeDefaultHttpUrlParts(serverLocation);
			
			// With a non-blank alias only the formatted alias-plus-location form matches; the bare
			// address alone is then not accepted.
			if (connectionAlias != null && connectionAlias.trim().length() != 0) {
				String fullConnectionName = ResourceUtils.getResourceString("toString", new Object[] {
						connectionAlias, serverLocation
					});
				if( fullConnectionName.equals(name))
					break;
			}
			else
				if ( serverLocation.equals(name))
					break;
	
			index = nextIndex;
		}
		return index;
	}
	private int current;
	private int connectionType;
	private String location;
	private Properties properties = null;

}
