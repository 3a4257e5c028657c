package com.telteno.shaded.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Properties store based on map of default values (read-only) and maps of persistent and temporary values.
 * Thus <b>MapPropertiesStore</b> implements SPI level only, main API level is implemented in {@link AbstractPropertiesStore}.
 * <p>
 * Supplied default/persistent/temporary value maps are not synchronized; it is up to you to synchronize properly.<br>
 * Supplied maps may be null.
 */
public final class MapPropertiesStore extends AbstractPropertiesStore {
	private final Map defaultProps;
	private final Map persistentProps;
	private final Map tempProps;

	/**
	 * Only the default map may stay null. A null persistent or temporary map is replaced by a
	 * private HashMap, so writes then never reach any map the caller holds.
	 */
	public MapPropertiesStore(Map defaultProps, Map persistentProps, Map tempProps) {
		this.defaultProps = defaultProps;
		if (persistentProps == null)
			persistentProps = new HashMap();
		this.persistentProps = persistentProps;
		if (tempProps == null)
			tempProps = new HashMap();
		this.tempProps = tempProps;
	}

	/**
	 * Values are cast to String, so a supplied map holding other value types throws
	 * ClassCastException when read.
	 */
	public String getPersistentPropertyValueSpi(String propertyName) {
		return (String)this.persistentProps.get(propertyName);
	}

	public String getTempPropertyValueSpi(String propertyName) {
		return (String)this.tempProps.get(propertyName);
	}

	/**
	 * A null value removes the key instead of storing null, so an unset and a cleared property
	 * both read back as null.
	 */
	public void setPersistentPropertyValueSpi(String propertyName, String value) {
		if (value != null) {
			this.persistentProps.put(propertyName, value);
		} else {
			this.persistentProps.remove(propertyName);
		}
	}

	public void setTempPropertyValueSpi(String propertyName, String value) {
		if (value != null) {
			this.tempProps.put(propertyName, value);
		} else {
			this.tempProps.remove(propertyName);
		}
	}

	public String getDefaultPropertyValueSpi(String propertyName) {
		if (this.defaultProps != null)
			return (String)this.defaultProps.get(propertyName);
		return null;
	}
}
