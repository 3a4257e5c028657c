/*
 * Converts between Properties and Map<String, String>, and loads or stores property data in text
 * or XML form through a temporary Properties object, so callers only handle plain maps. Streams
 * are neither opened nor closed here; the caller owns them.
 */
package com.telteno.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class PropertiesUtils {

	public static Map<String, String> toMap(final Properties properties) {
		final int size = properties.size();
		// Capacity is chosen so size entries stay under the default 0.75 load factor without
		// rehashing; for example, 9 properties request a capacity of 13.
		final Map<String, String> map = new HashMap<String, String>(size + size / 3 + 1);
		// Only entries whose key and value are both strings are copied, including any that come
		// from default Properties.
		for (final String propName : properties.stringPropertyNames()) {
			map.put(propName, properties.getProperty(propName));
		}
		return map;
	}

	public static Properties toProperties(final Map<String, String> propertiesMap) {
		final Properties properties = new Properties();
		// Properties rejects null keys and values, so a map holding either one throws
		// NullPointerException here.
		properties.putAll(propertiesMap);
		return properties;
	}

	public static Map<String, String> loadProperties(final InputStream in) throws IOException {
		final Properties properties = new Properties();
		properties.load(in);
		return toMap(properties);
	}

	public static Map<String, String> loadProperties(final Reader in) throws IOException {
		final Properties properties = new Properties();
		properties.load(in);
		return toMap(properties);
	}

	public static Map<String, String> loadPropertiesFromXml(final InputStream in) throws IOException {
		final Properties properties = new Properties();
		properties.loadFromXML(in);
		return toMap(properties);
	}

	public static void storeProperties(final Map<String, String> propertiesMap, final OutputStream out,
			final String comments) throws IOException {
		final Properties properties = toProperties(propertiesMap);
		properties.store(out, comments);
	}

	public static void storeProperties(final Map<String, String> propertiesMap, final Writer out, final String comments)
			throws IOException {
		final Properties properties = toProperties(propertiesMap);
		properties.store(out, comments);
	}

	public static void storePropertiesToXml(final Map<String, String> propertiesMap, final OutputStream out,
			final String comments) throws IOException {
		final Properties properties = toProperties(propertiesMap);
		properties.storeToXML(out, comments);
	}

	private PropertiesUtils() {
	}

}
