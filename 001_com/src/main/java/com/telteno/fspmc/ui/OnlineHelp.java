/*
 * Builds online-help URIs for a locale. Each public method passes a page name to createLink, which
 * joins a fixed base address, a site prefix chosen from the locale's language, a version segment
 * and the page name.
 */
package com.telteno.fspmc.ui;

import com.telteno.common.util.FCollections;
import com.telteno.fsa.VersionInfo;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

public final class OnlineHelp {
	private static final String DEFAULT_LANGUAGE = "en";
	private static final Map<String, String> LANGUAGE_TO_SITE_PREFIX = FCollections.map(Arrays.asList(
			FCollections.entry("en", "en_EMEA"),
			FCollections.entry("de", "de_DE"),
			FCollections.entry("fr", "fr_FR"),
			FCollections.entry("ja", "ja_JP")));

	public static URI getOnlineHelpLink(final Locale locale) {
		return createLink(locale, "index.html");
	}

	public static URI getUpstreamReportingDescriptionLink(final Locale locale) {
		return createLink(locale, "upstream-reporting.html");
	}

	private static URI createLink(final Locale locale, final String resourceName) {
		try {
			StringBuilder builder = new StringBuilder("http://www.vendor.example/");
			builder.append(mapLocaleToSitePrefix(locale)).append("/downloads/documentation/online-help/pm/");
			// The three version parts are appended with no separator, so if they were 9, 1 and 2
			// the segment would read 912.
			builder.append(VersionInfo.MAJOR_VERSION).append(VersionInfo.MINOR_VERSION).append(VersionInfo.SERVICE_PACK_VERSION);
			builder.append('/').append(resourceName);

			return new URI(builder.toString());
		}
		catch (URISyntaxException ex) {
			// URISyntaxException is rethrown unchecked, so callers need no checked handling. It
			// arises only if the assembled text is not valid URI syntax.
			throw new RuntimeException(ex);
		}
	}

	private static String mapLocaleToSitePrefix(final Locale locale) {
		String language = locale.getLanguage();
		// Languages without a mapping, such as "es", fall back to the English prefix "en_EMEA".
		if (!LANGUAGE_TO_SITE_PREFIX.containsKey(language))
			language = DEFAULT_LANGUAGE;
		return LANGUAGE_TO_SITE_PREFIX.get(language);
	}

	private OnlineHelp() {
	}
}
