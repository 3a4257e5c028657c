package com.telteno.commons.java.util.jar;

import com.telteno.commons.java.io.ClosingUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.Manifest;

public final class ManifestUtils
{
	/**
	 * Returns null when the manifest cannot be located or read.
	 */
	public static Manifest getManifest(final Class klass)
	{
		InputStream in = null;
		try
		{
			final URL baseUrl = klass.getResource(klass.getSimpleName() + ".class");
			// A leading slash resolves against the archive root, so jar:file:a.jar!/p/C.class
			// gives jar:file:a.jar!/META-INF/MANIFEST.MF.
			final URL manifestUrl = new URL(baseUrl, "/META-INF/MANIFEST.MF");
			in = manifestUrl.openStream();
			return new Manifest(in);
		}
		catch (final NumberFormatException ex)
		{
			// URL in a format that could not be parsed
			return null;
		}
		catch (final IOException ex)
		{
			// Could not find the manifest file
			return null;
		}
		finally
		{
			// Runs on every path; in is still null if the URL could not be opened.
			ClosingUtils.closeQuietly(in);
		}
	}

	private ManifestUtils()
	{
		// never constructed
	}
}
