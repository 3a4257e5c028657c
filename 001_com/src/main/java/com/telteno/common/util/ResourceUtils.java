/*
 * Reads localized strings, raw bytes, text, properties, lists and images that are bundled next to
 * a class. A string lookup loads the bundle named "string" in the owner's package through the
 * owner's class loader and reads the key "ShortClassName.key". Overloads without an owner use the
 * outermost class of the calling code, found through CallTracker. Parametrized variants turn null
 * parameters into empty strings and Throwables into their messages before MessageFormatUtils
 * formats the text. A required resource that is missing is logged through ErrorLog and replaced by
 * an empty string, a substitute stream or a 1x1 image; optional lookups skip the log, and optional
 * images give null. The resource locale set through setResourceLocale is shared by all callers.
 */
package com.telteno.common.util;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.EmptyInputStream;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.FException;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.text.MessageFormatUtils;
import com.telteno.commons.java.io.ClosingUtils;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public final class ResourceUtils {

	/**
	 * A locale with empty language and country; the Default variants use it for both lookup and
	 * formatting instead of the resource locale.
	 */
	public static final Locale DEFAULT_LOCALE = new Locale("", "");

	/**
	 * Matches a message that opens with optional whitespace and a placeholder; for "{1} failed"
	 * group 1 is "1". lookingAt anchors only at the start of the text.
	 */
	private static final java.util.regex.Pattern MESSAGE_BEGINNING_WITH_PARAMETER_PATTERN
			= java.util.regex.Pattern.compile("\\s*\\{([0-9]+)\\}");

	/**
	 * A single 1x1 ARGB image handed to every caller when a required image is missing or cannot be
	 * read, so all of those callers share this one instance.
	 */
	private static final BufferedImage EMPTY_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

	/**
	 * Volatile, so a locale set on one thread is seen by lookups on other threads; null means the
	 * JVM default locale is used at each call.
	 */
	private static volatile Locale resourceLocale = null;

	/**
	 * Sets locale for getting resource strings.
	 * This method does not affect the locale used for formatting dates, numbers, etc.
	 *
	 * @param resourceLocale resource locale, the locale that is used for getting resource strings.
	 */
	public static void setResourceLocale(Locale resourceLocale) {
		ResourceUtils.resourceLocale = resourceLocale;
	}

	/**
	 * Returns locale for getting resource strings.
	 *
	 * @return currently set locale. If no locale was set, returns default locale.
	 */
	public static Locale getResourceLocale() {
		// The field is read once into a local, so a concurrent change between the null check and
		// the return cannot produce null.
		Locale locale = resourceLocale;
		if (locale == null) {
			locale = Locale.getDefault();
		}
		return locale;
	}

	/**
	 * Each overload without an owner calls getCaller directly, so the owner is the outermost class
	 * of the code that called this method.
	 */
	public static String getResourceString(String key) {
		return getResourceString(getCaller(), key);
	}

	public static String getOptionalResourceString(String key) {
		return getOptionalResourceString(getCaller(), key);
	}

	public static String getResourceString(String key, Object... params) {
		return getResourceString(getCaller(), key, params);
	}

	public static String getOptionalResourceString(String key, Object... params) {
		return getOptionalResourceString(getCaller(), key, params);
	}

	public static String getResourceString(Class owner, String key) {
		return getResourceString(owner, key, true, getResourceLocale());
	}

	public static String getOptionalResourceString(Class owner, String key) {
		return getResourceString(owner, key, false, getResourceLocale());
	}

	private static String getResourceString(Class owner, String key, boolean absenceOfResourceIsAnError, Locale locale) {
		String callerClassName = owner.getName();
		// strip nested class part
		final int buckIndex = callerClassName.indexOf('$');
		if (buckIndex != -1) {
			callerClassName = callerClassName.substring(0, buckIndex);
		}
		// we need the classloader of owner instead of the classloader of ResourceUtils
		final ClassLoader classLoader = owner.getClassLoader();
		final int pointIndex = callerClassName.lastIndexOf('.');
		final String shortCallerClassName;
		final String callerPackageName;
		// For example, "com.x.Foo" gives the bundle "com.x.string" and, for the key "title", the
		// entry "Foo.title".
		if (pointIndex != -1) {
			shortCallerClassName = callerClassName.substring(pointIndex + 1);
			callerPackageName = callerClassName.substring(0, pointIndex);
		}
		else {
			shortCallerClassName = callerClassName;
			// A class in the default package looks up the bundle "$default$.string".
			callerPackageName = "$default$";
		}
		try {
			// getBundle throws MissingResourceException when no bundle is found, and getString
			// throws it when the key is absent; the catch below handles both.
			final ResourceBundle resources = ResourceBundle.getBundle(callerPackageName + ".string", locale, classLoader);
			return resources.getString(shortCallerClassName + '.' + key);
		}
		catch (MissingResourceException e) {
			if (absenceOfResourceIsAnError) {
				ErrorLog.log(e);
			}
			// A missing string becomes "", and it is logged only for required lookups.
			return "";
		}
	}

	public static String getResourceString(Class owner, String key, Object... params) {
		return getParametrizedResourceString(owner, key, true, params);
	}

	public static String getOptionalResourceString(Class owner, String key, Object... params) {
		return getParametrizedResourceString(owner, key, false, params);
	}

	private static String getParametrizedResourceString(Class owner, String key, boolean absenceOfResourceIsAnError,
			Object[] params) {
		// The string is looked up in the resource locale, and localized exception messages are
		// requested.
		return getParametrizedResourceString(owner, key, absenceOfResourceIsAnError, params,
				getResourceLocale(), /* formatting locale should be default always */
				Locale.getDefault(), true);
	}

	private static String getParametrizedResourceString(Class owner, String key, boolean absenceOfResourceIsAnError,
			Object[] params, Locale stringLocale, Locale formattingLocale, boolean localized) {
		final String string = getResourceString(owner, key, absenceOfResourceIsAnError, stringLocale);
		// The placeholder that opens the message starts a sentence, so its exception message keeps
		// its capital letter and period. For "{0} while saving {1}" with two exceptions, only
		// parameter 1 is changed into cause form.
		final int notCauseParameterIndex = getNotCauseParameterIndex(string);
		// Conversion writes back into params, so an Object[] passed explicitly by the caller has
		// its elements replaced.
		for (int i = params.length; --i >= 0;) {
			params[i] = convertParameter(params[i], localized, i != notCauseParameterIndex);
		}
		return MessageFormatUtils.formatPreservingQuotes(string, formattingLocale, params);
	}

	/**
	 * Returns -1 when the text does not start with a placeholder, or when the digits cannot be
	 * parsed as an int. With -1, no index matches, so every Throwable parameter is changed into
	 * cause form.
	 */
	private static int getNotCauseParameterIndex(final String msg) {
		try {
			Matcher matcher = MESSAGE_BEGINNING_WITH_PARAMETER_PATTERN.matcher(msg);
			return matcher.lookingAt() ? IntegerUtils.parseInt(matcher.group(1)) : -1;
		}
		catch (FNumberFormatException ex) {
			return -1;
		}
	}

	private static Object convertParameter(Object obj, boolean localized, boolean convertAsCause) {
		if (obj == null) {
			// A null parameter becomes "", so the formatted text shows nothing instead of "null".
			// Values other than Throwables pass through unchanged, for the formatter to handle.
			obj = "";
		}
		else if (obj instanceof Throwable) {
			final Throwable ex = (Throwable) obj;
			final String message = FException.getMessage(ex, localized);
			obj = convertAsCause
					? toCauseString(message)
					: message;
		}
		return obj;
	}

	/**
	 * Changes a sentence into a clause: the first character is lower-cased only when the second
	 * character is lower-case or the text is one character long, and one trailing period is
	 * removed. For example, "File not found." becomes "file not found", while "XML error." becomes
	 * "XML error". Null or empty text is returned unchanged, and a builder is created only when
	 * something actually changes.
	 */
	private static String toCauseString(String str) {
		if (str != null && str.length() > 0) {
			final int strLength = str.length();
			StringBuilder causeString = null;
			final char firstChar = str.charAt(0);
			// Checking if first character should be made lower-case.
			// We should not do that for abbreviations.
			if (str.length() < 2 || Character.isLowerCase(str.charAt(1))) {
				final char firstCharLowerCase = Character.toLowerCase(firstChar);
				if (firstCharLowerCase != firstChar) {
					causeString = new StringBuilder(str);
					causeString.setCharAt(0, firstCharLowerCase);
				}
			}
			if (str.charAt(strLength - 1) == '.') {
				if (causeString == null) {
					causeString = new StringBuilder(str); // cannot modify str
				}
				causeString.setLength(strLength - 1);
			}
			if (causeString != null) {
				str = causeString.toString();
			}
		}
		return str;
	}

	/**
	 * Unlike the other lookups, this one uses the JVM default locale instead of the resource
	 * locale, and the one-argument getBundle resolves the bundle for ResourceUtils' own code, not
	 * through the caller's class loader. It expects the caller to be in a named package, since it
	 * splits the class name at the last dot.
	 */
	public static ResourceBundle getClassStringsAsResourceBundle() {
		final String className = getCaller().getName();
		final int pointIndex = className.lastIndexOf('.');
		final String packageName = className.substring(0, pointIndex);
		return ResourceBundle.getBundle(packageName + ".string");
	}

	public static String getDefaultResourceString(String key) {
		return getDefaultResourceString(getCaller(), key);
	}

	public static String getOptionalDefaultResourceString(String key) {
		return getOptionalDefaultResourceString(getCaller(), key);
	}

	public static String getDefaultResourceString(String key, Object... params) {
		return getDefaultResourceString(getCaller(), key, params);
	}

	public static String getOptionalDefaultResourceString(String key, Object[] params) {
		return getOptionalDefaultResourceString(getCaller(), key, params);
	}

	/**
	 * Default variants read the bundle for DEFAULT_LOCALE whatever resource locale has been set.
	 */
	public static String getDefaultResourceString(Class owner, String key) {
		return getResourceString(owner, key, true, DEFAULT_LOCALE);
	}

	public static String getOptionalDefaultResourceString(Class owner, String key) {
		return getResourceString(owner, key, false, DEFAULT_LOCALE);
	}

	public static String getDefaultResourceString(Class owner, String key, Object... params) {
		return getParametrizedDefaultResourceString(owner, key, true, params);
	}

	public static String getOptionalDefaultResourceString(Class owner, String key, Object... params) {
		return getParametrizedDefaultResourceString(owner, key, false, params);
	}

	private static String getParametrizedDefaultResourceString(Class owner, String key,
			boolean absenceOfResourceIsAnError, Object[] params) {
		// DEFAULT_LOCALE is used for both lookup and formatting, and localized=false asks
		// FException for exception messages that are not localized.
		return getParametrizedResourceString(owner, key, absenceOfResourceIsAnError, params, DEFAULT_LOCALE,
				DEFAULT_LOCALE, /* non-localized string */ false);
	}

	public static String getCauseString(String key) {
		return getCauseString(getCaller(), key);
	}

	public static String getCauseString(String key, String param1) {
		return getCauseString(getCaller(), key, param1);
	}

	/**
	 * This is a required lookup followed by cause form; for example, "Connection lost." becomes
	 * "connection lost".
	 */
	public static String getCauseString(Class owner, String key) {
		return toCauseString(getResourceString(owner, key));
	}

	/**
	 * The parameter is formatted in first, and cause form then applies to the whole result, so
	 * only the first character and the final period of the full text are affected.
	 */
	public static String getCauseString(Class owner, String key, String param1) {
		return toCauseString(getResourceString(owner, key, param1));
	}

	public static String getDefaultCauseString(String key) {
		return getDefaultCauseString(getCaller(), key);
	}

	public static String getDefaultCauseString(String key, String param1) {
		return getDefaultCauseString(getCaller(), key, param1);
	}

	public static String getDefaultCauseString(Class owner, String key) {
		return toCauseString(getDefaultResourceString(owner, key));
	}

	public static String getDefaultCauseString(Class owner, String key, String param1) {
		return toCauseString(getDefaultResourceString(owner, key, param1));
	}

	public static char getMnemonicFromResources(String key) {
		return getMnemonicFromResources(getCaller(), key);
	}

	/**
	 * The first character of the resource string is the mnemonic; an empty or missing string gives
	 * '\0'.
	 */
	public static char getMnemonicFromResources(Class owner, String key) {
		final String str = getResourceString(owner, key);
		if (str.length() > 0) {
			return str.charAt(0);
		}
		else {
			return '\0';
		}
	}

	public static URL getResourceUrl(String resourceName) {
		return getResourceUrl(getCaller(), resourceName);
	}

	public static URL getResourceUrl(Class owner, String resourceName) {
		// Class.getResource resolves a relative name against the owner's package and a name
		// starting with "/" from the class path root. It returns null when nothing is found, and
		// nothing is logged here.
		return owner.getResource(resourceName);
	}

	public static InputStream getResourceStream(String resourceName) {
		return getResourceStream(getCaller(), resourceName);
	}

	/**
	 * A missing resource is logged and replaced by EmptyInputStream.INSTANCE, so callers can read
	 * without checking for null.
	 */
	public static InputStream getResourceStream(Class owner, String resourceName) {
		final InputStream stream = owner.getResourceAsStream(resourceName);
		if (stream == null) {
			final String className = owner.getName();
			final MissingResourceException ex = new MissingResourceException(
					"Cannot open stream for resource \"" + resourceName + "\" of class " + className,
					className, resourceName);
			ErrorLog.log(ex);
			return EmptyInputStream.INSTANCE;
		}
		else {
			return stream;
		}
	}

	public static void copyResourceToFile(String resourceName, File destFile) throws IOException {
		copyResourceToFile(getCaller(), resourceName, destFile);
	}

	/**
	 * out.close() is inside the try so that a failing close is reported as an IOException;
	 * closeQuietly in finally covers the exception paths. The destination file is created even
	 * when the resource is missing, because that case gives a substitute stream instead of an
	 * error.
	 */
	public static void copyResourceToFile(Class owner, String resourceName, File destFile) throws IOException {
		OutputStream out = null;
		try {
			out = new FileOutputStream(destFile);
			copyResourceToStream(owner, resourceName, out);
			out.close();
		}
		finally {
			ClosingUtils.closeQuietly(out);
		}
	}

	public static void copyResourceToStream(String resourceName, OutputStream out) throws IOException {
		copyResourceToStream(getCaller(), resourceName, out);
	}

	public static void copyResourceToStream(Class owner, String resourceName, OutputStream out) throws IOException {
		InputStream in = null;
		try {
			in = getResourceStream(owner, resourceName);
			// The stream is copied in 8192-byte chunks; in.close() is called explicitly so close
			// errors propagate, while closeQuietly handles the early-exit paths.
			IOUtils.copyStream(in, out, 8192);
			in.close();
		}
		finally {
			ClosingUtils.closeQuietly(in);
		}
	}

	public static String getResourceAsString(String resourceName) {
		return getResourceAsString(getCaller(), resourceName);
	}

	public static String getResourceAsString(String resourceName, String encoding) {
		return getResourceAsString(getCaller(), resourceName, encoding);
	}

	public static String getResourceAsString(Class owner, String resourceName) {
		return getResourceAsByteArray(owner, resourceName).toAsciiString();
	}

	public static String getResourceAsString(Class owner, String resourceName, String encoding) {
		return getResourceAsByteArray(owner, resourceName).toString(encoding);
	}

	public static byte[] getResourceAsBytes(String resourceName) {
		return getResourceAsBytes(getCaller(), resourceName);
	}

	public static byte[] getResourceAsBytes(Class owner, String resourceName) {
		return getResourceAsByteArray(owner, resourceName).getBytesCopy();
	}

	public static ByteArray getResourceAsByteArray(String resourceName) {
		return getResourceAsByteArray(getCaller(), resourceName);
	}

	/**
	 * An IOException while reading is swallowed, and the bytes read up to that point are returned
	 * instead.
	 */
	public static ByteArray getResourceAsByteArray(Class owner, String resourceName) {
		final ByteArray buffer = new ByteArray(1024);
		InputStream in = null;
		try {
			in = getResourceStream(owner, resourceName);
			buffer.addAllStreamBytes(in, 1024);
			in.close();
			return buffer;
		}
		catch (IOException ex) {
			return buffer;
		}
		finally {
			ClosingUtils.closeQuietly(in);
		}
	}

	public static Properties getPropertiesResource(String resourceName) {
		return getPropertiesResource(getCaller(), resourceName);
	}

	/**
	 * On an IOException, the Properties are returned holding whatever was loaded before the
	 * failure.
	 */
	public static Properties getPropertiesResource(Class owner, String resourceName) {
		final Properties props = new Properties();
		InputStream in = null;
		try {
			in = getResourceStream(owner, resourceName);
			props.load(in);
			in.close();
			return props;
		}
		catch (IOException ex) {
			return props;
		}
		finally {
			ClosingUtils.closeQuietly(in);
		}
	}

	public static Map<String, String> getPropertiesResourceAsMap(String resourceName) {
		return getPropertiesResourceAsMap(getCaller(), resourceName);
	}

	public static Map<String, String> getPropertiesResourceAsMap(Class owner, String resourceName) {
		return PropertiesUtils.toMap(getPropertiesResource(owner, resourceName));
	}

	public static List<String> getResourceAsList(String resourceName) {
		return getResourceAsList(getCaller(), resourceName);
	}

	/**
	 * An IOException gives an immutable empty list, and any lines already parsed are discarded;
	 * the same holds for getResourceAsSet.
	 */
	public static List<String> getResourceAsList(Class owner, String resourceName) {
		InputStream in = null;
		try {
			in = getResourceStream(owner, resourceName);
			final List<String> res = ListFileParser.parseAsList(in);
			in.close();
			return res;
		}
		catch (IOException ex) {
			return Collections.emptyList();
		}
		finally {
			ClosingUtils.closeQuietly(in);
		}
	}

	public static Set<String> getResourceAsSet(String resourceName) {
		return getResourceAsSet(getCaller(), resourceName);
	}

	public static Set<String> getResourceAsSet(Class owner, String resourceName) {
		InputStream in = null;
		try {
			in = getResourceStream(owner, resourceName);
			final Set<String> set = ListFileParser.parseAsSet(in);
			in.close();
			return set;
		}
		catch (IOException ex) {
			return Collections.emptySet();
		}
		finally {
			ClosingUtils.closeQuietly(in);
		}
	}

	public static Image getResourceImage(String resourceName) {
		return getResourceImage(getCaller(), resourceName);
	}

	public static Image getResourceImage(Class owner, String resourceName) {
		return getResourceImage(owner, resourceName, true);
	}

	/**
	 * The URL is resolved first so that a missing image can be reported or ignored according to
	 * the flag before any loading starts.
	 */
	public static Image getResourceImage(Class owner, String resourceName, boolean absenceOfResourceIsAnError) {

		final URL url = owner.getResource(resourceName);
		if (url == null) {
			return handleMissingImageResource(owner, resourceName, absenceOfResourceIsAnError);
		}
		return Toolkit.getDefaultToolkit().createImage(url);
	}

	public static BufferedImage getResourceBufferedImage(String resourceName) {
		return getResourceBufferedImage(getCaller(), resourceName);
	}

	public static BufferedImage getResourceBufferedImage(Class owner, String resourceName) {
		return getResourceBufferedImage(owner, resourceName, true);
	}

	public static BufferedImage getResourceBufferedImage(Class owner, String resourceName,
			boolean absenceOfResourceIsAnError) {
		final URL url = owner.getResource(resourceName);
		if (url == null) {
			return handleMissingImageResource(owner, resourceName, absenceOfResourceIsAnError);
		}
		try {
			// An I/O failure gives EMPTY_IMAGE, but a format ImageIO has no reader for makes
			// ImageIO.read return null.
			return ImageIO.read(url);
		}
		catch (IOException e) {
			return EMPTY_IMAGE;
		}
	}

	/**
	 * This returns a BufferedImage so that both the Image and the BufferedImage lookups can use
	 * it. A required image is logged and given EMPTY_IMAGE, while an optional one gives null
	 * without logging.
	 */
	private static BufferedImage handleMissingImageResource(Class owner, String resourceName,
			boolean absenceOfResourceIsAnError) {
		if (absenceOfResourceIsAnError) {
			final String className = owner.getName();
			final MissingResourceException ex = new MissingResourceException(
					"Cannot load image \"" + resourceName + "\" for class " + className, className, resourceName);
			ErrorLog.log(ex);
			return EMPTY_IMAGE;
		}
		else {
			return null;
		}
	}

	public static ImageIcon getResourceIcon(String resourceName) {
		return getResourceIcon(getCaller(), resourceName);
	}

	public static ImageIcon getResourceIcon(Class owner, String resourceName) {
		return getResourceIcon(owner, resourceName, true);
	}

	public static ImageIcon getResourceIcon(Class owner, String resourceName, boolean absenceOfResourceIsAnError) {
		final Image image = getResourceImage(owner, resourceName, absenceOfResourceIsAnError);
		// Null from an optional lookup becomes a null icon, and ImageIcon waits for a Toolkit
		// image to finish loading.
		return image != null ? new ImageIcon(image) : null;
	}

	/**
	 * Each owner-less public method calls this directly, so the frame distance to the user's code
	 * is the same for all of them.
	 */
	private static Class getCaller() {
		return getTopOuterClass(CallTracker.getCallerClass(1));
	}

	/**
	 * Walks up the declaring classes to the top-level class. Anonymous and local classes have no
	 * declaring class and stop at themselves, so string lookups rely on the '$' stripping in
	 * getResourceString for those.
	 */
	private static Class getTopOuterClass(Class c) {
		for (; c.getDeclaringClass() != null; c = c.getDeclaringClass()) {
			// seek top outer class
		}
		return c;
	}

	private ResourceUtils() {
	}

}
