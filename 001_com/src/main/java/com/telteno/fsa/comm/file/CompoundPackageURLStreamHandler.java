/*
 * Parses, formats, hashes and compares compoundpackage URLs of the form archive!entry, and opens a
 * CompoundPackageURLConnection for each. parseURL stores the text before '!' as the host and the
 * text after it as the file, which the connection reads as archive path and entry name.
 * toExternalForm rebuilds that form with "!/". hashCode and equals work only on these string
 * fields, so comparing URLs never resolves the host the way the default handler can.
 */
package com.telteno.fsa.comm.file;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Locale;
import java.util.Objects;

public final class CompoundPackageURLStreamHandler extends URLStreamHandler
{
	public CompoundPackageURLStreamHandler()
	{
	}

	@Override
	public URLConnection openConnection(URL uRL)
	{
		return new CompoundPackageURLConnection(uRL);
	}

	@Override
	protected void parseURL(java.net.URL url, java.lang.String spec, int start, int limit)
	{
		String subspec = spec.substring(start, limit);
		int index = subspec.indexOf('!');

		if (index == -1)
		{
			// Without '!' the whole spec becomes the file and the host is kept from the context
			// URL, so the spec is read as an entry in the context's archive.
			setURL(url, "compoundpackage", url.getHost(), -1, subspec, url.getRef());
		}
		else
		{
			String entry = subspec.substring(index + 1);

			// A leading slash makes the entry absolute, e.g. "/a/p.zip!/dir/x" gives host
			// "/a/p.zip" and entry "dir/x"; otherwise "y" with context file "dir" gives "dir/y".
			if (entry.startsWith("/") == true) // NOI18N
			{
				entry = entry.substring(1);
			}
			else
			{
				entry = url.getFile() + '/' + entry;
			}

			setURL(url, "compoundpackage", subspec.substring(0, index), -1, entry, url.getRef()); // NOI18N
		}
	}

	@Override
	protected String toExternalForm(URL aUrl)
	{
		return "compoundpackage:" + aUrl.getHost() + "!/" + aUrl.getFile(); // NOI18N
	}

	@Override
	protected int hashCode(URL u)
	{
		int h = 0;

		String protocol = u.getProtocol();
		if (protocol != null)
		{
			h += protocol.hashCode();
		}

		String host = u.getHost();
		if (host != null)
		{
			h += host.toLowerCase(Locale.ENGLISH).hashCode();
		}

		String file = u.getFile();
		if (file != null)
		{
			h += file.hashCode();
		}

		// A missing port adds the handler's default port instead, which this class does not
		// override.
		if (u.getPort() == -1)
		{
			h += getDefaultPort();
		}
		else
		{
			h += u.getPort();
		}

		String ref = u.getRef();
		if (ref != null)
		{
			h += ref.hashCode();
		}
		return h;
	}

	@Override
	public boolean equals(URL u1, URL u2)
	{
		// Only host, file and ref are compared, so protocol and port play no part in equality.
		return u1.getHost().equals(u2.getHost())
			&& u1.getFile().equals(u2.getFile())
			&& Objects.equals(u1.getRef(), u2.getRef());
	}
}
