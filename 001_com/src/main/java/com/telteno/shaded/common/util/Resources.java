package com.telteno.shaded.common.util;

import com.telteno.shaded.common.io.IOUtils;
import com.telteno.shaded.common.text.MessageFormatUtils;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Wrapper around <b>java.util.ResourceBundle</b> adding set of utility methods for resource-related data access.
 * <p>
 * Localized resources are fetched from resources properties files.<br>
 * Resources bundles are the same for specific class of same package.<br>
 * An inner/nested class searches the internationalized resources of the top outer class.<br>
 * Package name is underscore-separated to form resource bundle base name.
 * <p>
 * Resource keys have a strict structure: classname.keyname[.kind]
 * <p>
 *      classname - used identify class inside bundle; the class calling <b>Resources</b> functions
 * is added automatically
 * <p>
 *      keyname - large details about usage of resource
 * <p>
 *      kind - specify resource kind (like <i>mnemonic</i>)
 */
public final class Resources {
    /**
     * Defaulted locale, parent of all locales
     */
    public static final Locale DEFAULT_LOCALE = new Locale("", "");

    private Resources() {
    }


    /**
     * Gets the string identified by the given key, uses caller's class as resources holder.
     * <p>
     * Running time: O(1)
     *
     * @param key    key of string resource
     * @return string found under given key, or empty string if it not found
     */
    public static String get(String key) {
        // Each caller-based overload resolves its owner here and passes it to a Class-taking
        // overload. The outermost class is used, so nested classes read the keys of their top
        // outer class.
        return get(getTopOuterClass(CallTracker.getCallerClass()), key);
    }

    /**
     * Gets the string identified by the given key, uses caller's class as resources holder.
     * <p>
     * Running time: O(1)
     *
     * @param key    key of string resource
     * @param absenceOfResourceIsAnError
     * @return string found under given key, or empty string if it not found
     */
    public static String get(String key, boolean absenceOfResourceIsAnError) {
        return get(getTopOuterClass(CallTracker.getCallerClass()), key, absenceOfResourceIsAnError);
    }

    /**
     * Gets the string identified by the given key and formats it with given parameter, uses caller's class
     * as resources holder.
     * <p>
     * Running time: O(n)
     *
     * @param key    key of string resource
     * @param param1 parameter object 1
     * @return formated string found under the key, or empty string if it not found
     */
    public static String get(String key, Object param1) {
        return get(getTopOuterClass(CallTracker.getCallerClass()), key, param1);
    }

    /**
     * Gets the string identified by the given key and formats it with given parameters, uses caller's class
     * as resources holder.
     * <p>
     * Running time: O(n)
     *
     * @param key    key of string resource
     * @param param1 parameter object 1
     * @param param2 parameter object 2
     * @return formated string found under the key, ot empty string if it not found
     */
    public static String get(String key, Object param1, Object param2) {
        return get(getTopOuterClass(CallTracker.getCallerClass()), key, param1, param2);
    }

    /**
     * Gets the string identified by the given key and formats it with given parameters, uses caller's class
     * as resources holder.
     * <p>
     * Running time: O(n)
     *
     * @param key    key of string resource
     * @param param1 parameter object 1
     * @param param2 parameter object 2
     * @param param3 parameter object 3
     * @return formated string found under the key, ot empty string if it not found
     */
    public static String get(String key, Object param1, Object param2, Object param3) {
        return get(getTopOuterClass(CallTracker.getCallerClass()), key, param1, param2, param3);
    }

    /**
     * Gets the string identified by the given key and formats it with given parameters, uses caller's class
     * as resources holder.
     * <p>
     * Running time: O(n)
     *
     * @param key    key of string resource
     * @param params parameter objects
     * @return formated string found under the key, or empty string if it not found
     */
    public static String get(String key, Object[] params) {
        return get(getTopOuterClass(CallTracker.getCallerClass()), key, params);
    }

    /**
     * Gets the string identified by the given key and formats it with given parameters, uses caller's class
     * as resources holder.
     * <p>
     * Substitutes parameter's according to format:
     * <pre>
     * Resource message: "One should find {0} when in {1}."
     *
     * Parameter 0: Waldo
     * Parameter 1: LA
     *
     * Formatted message: "One should find Waldo when in LA."
     * </pre>
     * <p>
     * Note: Parameterized string should not contain single quotes (') because they are interpreted
     * instead of standard key substitution strings.
     * <pre>
     * Sorry, I have {0} elements instead of 'zero'
     * </pre>
     * Contains standard formatting text like {0} and unbalanced single quote (') so it may cause trouble.
     * <pre>
     * They make these wonderful mistakes, cannot double it it as 'success''s thought-transformation
     * </pre>
     * Contains balanced single quotes around text pretended as original formatting string, may cause trouble
     * when using such format string with no substitution.
     * <p>
     * Running time: O(n)
     *
     * @param key    key of string to be formated
     * @param params parameters to by used in string formating
     * @param absenceOfResourceIsAnError
     * @return formated string
     */
    public static String get(String key, Object[] params, boolean absenceOfResourceIsAnError) {
        return get(getTopOuterClass(CallTracker.getCallerClass()), key, params, absenceOfResourceIsAnError);
    }

    /**
     * Finds main of possibly nested classes.
     */
    private static Class getTopOuterClass(Class cls) {
    	// --- check if we have nested class
        while (cls.getDeclaringClass() != null) {
        	// Anonymous and local classes have no declaring class and are returned unchanged. The
        	// Class-taking lookups strip their '$' suffix from the name instead.
        	cls = cls.getDeclaringClass();
        }
        return cls;
    }

    /**
     * Gets the string identified by the given key and specified class as resources holder.
     * <p>
     * Running time: O(n), n = param length if any
     *
     * @param owner  class holding the resources
     * @param key    key of string resource
     * @return string found under the key
     */
    public static String get(Class owner, String key) {
    	// We always expect the resource not to be absent, so we log it as an error
        return get(owner, key, true);
    }

    /**
     * Gets the string identified by the given key and specified class as resources holder.
     * <p>
     * Running time: O(n), n = param length if any
     *
     * @param owner  class holding the resources
     * @param key    key of string resource
     * @param absenceOfResourceIsAnError
     * @return string found under the key
     */
    public static String get(Class owner, String key, boolean absenceOfResourceIsAnError) {
        // Example: owner "a.b.Dialog$Inner" becomes "a.b.Dialog", which gives bundle base name
        // "a_b" and key "Dialog.<key>".
        String callerClassName = owner.getName();
        int buckIndex = callerClassName.indexOf('$');
        if (buckIndex != -1)
            callerClassName = callerClassName.substring(0, buckIndex);

        // The owner must have a class loader. ResourceBundle.getBundle throws NullPointerException
        // for a null loader, which is what classes of the bootstrap loader report.
        ClassLoader classLoader = owner.getClassLoader();

        String shortCallerClassName;
        String callerPackageName;

        // --- separate class name and package name
        int pointIndex = callerClassName.lastIndexOf('.');
        if (pointIndex != -1) {
            shortCallerClassName = callerClassName.substring(pointIndex + 1);
            callerPackageName = callerClassName.substring(0, pointIndex);
        } else {
            shortCallerClassName = callerClassName;
            // A class in the unnamed package looks up a bundle whose base name is "$default$".
            callerPackageName = "$default$";
        }

        // --- get resource bundle
        try {
            // The locale is read from Locale.getDefault() on every call, so a change of default
            // locale affects later lookups. ResourceBundle caches loaded bundles, so repeated
            // calls do not reread the file.
            ResourceBundle resources = ResourceBundle.getBundle(callerPackageName.replace('.', '_'), Locale.getDefault(), classLoader);
            return resources.getString(shortCallerClassName + '.' + key);
        } catch (MissingResourceException e) {
        	// A missing bundle and a missing key both throw MissingResourceException. With the
        	// flag false the miss is silent and only the empty string shows it.
        	if (absenceOfResourceIsAnError)
        		ErrorLog.log(e);
        }

        // --- resource was not found, return empty string
        return "";
    }

    /**
     * Gets the string identified by the given key and formats it with given parameter, uses caller's class
     * as resources holder.
     * <p>
     * Running time: O(n), n = param length
     *
     * @param owner  class holding the resources
     * @param key    key of string resource
     * @param param1 parameter object 1
     * @return formated string found under the key
     */
    public static String get(Class owner, String key, Object param1) {
        return get(owner, key, new Object[]{param1});
    }

    /**
     * Gets the string identified by the given key and formats it with given parameters, uses caller's class
     * as resources holder.
     * <p>
     * Running time: O(n), n = param length
     *
     * @param owner  class holding the resources
     * @param key    key of string resource
     * @param param1 parameter object 1
     * @param param2 parameter object 2
     * @return formated string found under the key
     */
    public static String get(Class owner, String key, Object param1, Object param2) {
        return get(owner, key, new Object[]{param1, param2});
    }

    /**
     * Gets the string identified by the given key and formats it with given parameters, uses caller's class
     * as resources holder.
     * <p>
     * Running time: O(n), n = param length
     *
     * @param owner  class holding the resources
     * @param key    key of string resource
     * @param param1 parameter object 1
     * @param param2 parameter object 2
     * @param param3 parameter object 3
     * @return formated string found under the key
     */
    public static String get(Class owner, String key, Object param1, Object param2, Object param3) {
        return get(owner, key, new Object[]{param1, param2, param3});
    }

	/**
	 * Gets the string identified by the given key and formats it with given parameters, uses caller's class
	 * as resources holder.
	 * <p>
	 * Substitutes parameter's according to format:
	 * <pre>
	 * Resource message: "One should find {0} when in {1}."
	 *
	 * Parameter 0: Waldo
	 * Parameter 1: LA
	 *
	 * Formatted message: "One should find Waldo when in LA."
	 * </pre>
	 * <p>
	 * Note: Parameterized string should not contain single quotes (') because they are interpreted
	 * instead of standard key substitution strings.
	 * <pre>
	 * Sorry, I have {0} elements instead of 'zero'
	 * </pre>
	 * Contains standard formatting text like {0} and unbalanced single quote (') so it may cause trouble.
	 * <pre>
	 * They make these wonderful mistakes, cannot double it it as 'success''s thought-transformation
	 * </pre>
	 * Contains balanced single quotes around text pretended as original formatting string, may cause trouble
	 * when using such format string with no substitution.
	 * <p>
	 * Running time: O(n), n = param length
	 *
	 * @param owner  class holding the resources
	 * @param key    key of string to be formated
	 * @param params parameters to by used in string formating
	 * @return formated string
	 */
	public static String get(Class owner, String key, Object[] params) {
		// Missing keys are logged through this overload, as in the two-argument form.
		return get(owner, key, params, true);
	}

	/**
	 * Gets the string identified by the given key and formats it with given parameters, uses caller's class
	 * as resources holder.
	 * <p>
	 * Substitutes parameter's according to format:
	 * <pre>
	 * Resource message: "One should find {0} when in {1}."
	 *
	 * Parameter 0: Waldo
	 * Parameter 1: LA
	 *
	 * Formatted message: "One should find Waldo when in LA."
	 * </pre>
	 * <p>
	 * Note: Parameterized string should not contain single quotes (') because they are interpreted
	 * instead of standard key substitution strings.
	 * <pre>
	 * Sorry, I have {0} elements instead of 'zero'
	 * </pre>
	 * Contains standard formatting text like {0} and unbalanced single quote (') so it may cause trouble.
	 * <pre>
	 * They make these wonderful mistakes, cannot double it it as 'success''s thought-transformation
	 * </pre>
	 * Contains balanced single quotes around text pretended as original formatting string, may cause trouble
	 * when using such format string with no substitution.
	 * <p>
	 * Running time: O(n), n = param length
	 *
	 * @param owner  class holding the resources
	 * @param key    key of string to be formated
	 * @param params parameters to by used in string formating
	 * @param absenceOfResourceIsAnError
	 * @return formated string
	 */
	public static String get(Class owner, String key, Object[] params, boolean absenceOfResourceIsAnError) {
		// A missing key yields "", and the formatter then receives an empty pattern, so the
		// parameters never appear.
		String ret = get(owner, key, absenceOfResourceIsAnError);
		// params must not be null. An empty array formats the string with no substitution.
		int n = params.length;
		while (--n >= 0) {
			// Elements are replaced in the caller's own array: null becomes "" and a Throwable
			// becomes its message text. The single-parameter overloads pass a fresh array, so this
			// only affects callers of the array forms.
			params[n] = convertParameter(params[n], true);
		}

		// --- format message with given parameters
		// --- preserve quotes in the user-controlled message substitutions
		return MessageFormatUtils.formatPreservingQuotes(ret, params);
	}

	/**
	 * Converts a parameter to unified format.
	 */
	private static Object convertParameter(Object obj, boolean localized) {
		// A null parameter is substituted as an empty string.
		if (obj == null)
			obj = "";
		else if (obj instanceof Throwable) {
			// --- extract exception message and format it in unify way 
		    Throwable th = (Throwable)obj;
		    String message;

            // The localized form prefers getLocalizedMessage and falls back to getMessage when
            // that is null or blank. The non-localized form tries them in the opposite order.
            if (localized) {
                message = th.getLocalizedMessage();
                if (message == null || message.trim().length() == 0) {
                    // if we have problems with the message, let's try the standard message
                    message = th.getMessage();
                }
            } else {
                message = th.getMessage();
                if (message == null || message.trim().length() == 0) {
                    // if we have problems with the message, let's try the localized message
                    message = th.getLocalizedMessage();
                }
            }

		    // Throwable.toString() is never blank because it starts with the class name. For
		    // example, an IOException without a message gives "java.io.IOException".
		    if (message == null || message.trim().length() == 0) {
		    	// if we have still no message, let's try toString() as the last hope
		        message = th.toString();
		    }
		    
            // The message is brought into cause form. For example, "File not found." becomes "file
            // not found".
            obj = toCauseString(message);
		}
		// Parameters other than null and Throwable are passed through unchanged, and the formatter
		// decides how they print.
		return obj;
	}

	/**
	 * Formats a passed string to Reason format:
	 * <ul>
	 *   <li>If string starts with uppercase letter and such case is considered valid,
	 *   replace it with lowercase equivalent</li>
	 *   <li>If string ends with dot, it is removed</li>
	 * </ul>
	 */
	private static String toCauseString(String msg) {
		int n = msg.length();
		if (msg != null && n > 0) {
			StringBuffer sb = null;
			// The first character is lowercased only when the second is lowercase or the text has
			// one character, so acronyms keep their case. "Disk full" becomes "disk full", but "IO
			// failure" stays as it is.
			char firstChar = msg.charAt(0);
			// --- check if there is only one character or second character is lowercase
			if (msg.length() < 2 || Character.isLowerCase(msg.charAt(1))) {
				// --- try fix first letter case
				firstChar = Character.toLowerCase(firstChar);
				// --- check if character has really been changed
				if (firstChar != msg.charAt(0)) {
					// --- first letter has been changed
					sb = new StringBuffer(msg);
					// The buffer is created only once a change is needed. When nothing changes,
					// the original String instance is returned.
					sb.setCharAt(0, firstChar);
				}
			}
			// --- check if there is dot at the end of the message
			if (msg.charAt(n - 1) == '.') {
				// Only one trailing dot is removed. "Wait..." becomes "Wait..", and a lone "."
				// becomes "".
				if (sb == null)
					sb = new StringBuffer(msg);
				// --- remove last character ("." is supposed to be last character)
				sb.setLength(n - 1);
			}
			// sb is still null when neither rule applied.
			if (sb != null) {
				// --- recreate message if fixes has been done
				msg = sb.toString();
			}
		}
		return msg;
	}

    /***************************************************************************
    	Mnemonic reading routines
    ***************************************************************************/

    /**
     * Gets the mnemonic char identified by the given key and specified class as resources holder.
     * <p>
     * Running time: O(1)
     *
     * @param owner  class holding the resources
     * @param key    key of mnemonic resource
     * @return found mnemonic, or '\0' if mnemonic was not found
     */
    public static char getMnemonic(Class owner, String key) {
        // A missing key is logged here and gives the empty string, so the result is 0.
        String defaultLabel = get(owner, key);
        // Only the first character of the resource is used. "Fi" gives 'F'.
        if (defaultLabel.length() > 0)
            return defaultLabel.charAt(0);

        return 0;
    }

    /**
     * Gets the mnemonic char identified by the given key, uses caller's class as resources holder.
     * <p>
     * Running time: O(1)
     *
     * @param key  key of mnemonic resource
     * @return found mnemonic
     */
    public static char getMnemonic(String key) {
        return getMnemonic(getTopOuterClass(CallTracker.getCallerClass()), key);
    }

    /**
     * Sets proper mnemonic char for the button based on resources read using given class as resources holder.
     * <p>
     * Running time: O(n), n = resource key length
     *
     * @param owner      class holding the resources
     * @param button     button to set mnemonic for
     * @param buttonTextKey   key of button text
     */
    public static void setMnemonic(Class owner, AbstractButton button, String buttonTextKey) {
    	// The mnemonic is looked up under "<buttonTextKey>.mnemonic". Nothing is set when that
    	// resource is missing or empty, or when the button has no text yet, so set the text before
    	// calling.
    	String mnemonic = get(owner, buttonTextKey + ".mnemonic");
		if (mnemonic.length() > 0 && button.getText() != null && button.getText().length() > 0) {
	        button.setMnemonic(mnemonic.charAt(0));
	        // --- highlight mnemonic underscore
	        String buttonLabel = get(owner, buttonTextKey);
	        // This search is case-sensitive and looks for the whole mnemonic string. Mnemonic "f"
	        // in label "File" gives -1, and the displayed index then stays as setMnemonic left it.
	        int index = buttonLabel.indexOf(mnemonic);
	        if (index != -1) {
	        	// The index is taken from the resource text, so it only points at the right
	        	// character when the button shows that same text.
	        	button.setDisplayedMnemonicIndex(index);
	        }
		}
    }

    /**
     * Sets proper mnemonic char for the button based on resources read using caller's class as resources holder.
     * <p>
     * Running time: O(n), n = resource key length
     *
     * @param button     button to set mnemonic for
     * @param buttonTextKey   key of button text
     */
    public static void setMnemonic(AbstractButton button, String buttonTextKey) {
        setMnemonic(getTopOuterClass(CallTracker.getCallerClass()), button, buttonTextKey);
    }

    /**
     * Sets proper mnemonic char for the label based on resources read using given class as resources holder.
     * <p>
     * Running time: O(n), n = resource key length
     *
     * @param owner      class holding the resources
     * @param label      label to set mnemonic for
     * @param labelFor   the label for which the label serves
     * @param labelTextKey   key of label text
     */
    public static void setMnemonic(Class owner, JLabel label, JComponent labelFor, String labelTextKey) {
    	// The label is linked to its component even when no mnemonic resource exists.
    	label.setLabelFor(labelFor);
    	String mnemonic = get(owner, labelTextKey + ".mnemonic");
		if (mnemonic.length() > 0 && label.getText() != null && label.getText().length() > 0) {
	        label.setDisplayedMnemonic(mnemonic.charAt(0));
		    // highlight mnemonic underscore
	        String buttonLabel = get(owner, labelTextKey);
	        // Unlike the button form, this search ignores case, so "f" marks the "F" of "File".
	        int index = buttonLabel.toLowerCase().indexOf(mnemonic.toLowerCase());
	        if (index != -1) {
	        	label.setDisplayedMnemonicIndex(index);
	        }
		}
    }

    /**
     * Sets proper mnemonic char for the label based on resources read using caller's class as resources holder.
     * <p>
     * Running time: O(n), n = resource key length
     *
     * @param label      label to set mnemonic for
     * @param labelFor   the label for which the label serves
     * @param labelTextKey   key of label text
     */
    public static void setMnemonic(JLabel label, JComponent labelFor, String labelTextKey) {
        setMnemonic(getTopOuterClass(CallTracker.getCallerClass()), label, labelFor, labelTextKey);
    }

    /***************************************************************************
    	Resource data fetching routines
    ***************************************************************************/

    /**
     * Returns URL of resource data file. In cases when there is a need for external location
     * of resources URL class allows easy detection of resource location.
     */
	public static URL getURL(String baseName) {
        return getURL(getTopOuterClass(CallTracker.getCallerClass()), baseName);
	}

    /**
     * Class.getResource resolves a relative name against the owner's package and a leading '/'
     * against the class path root. It returns null when the resource is absent, and nothing is
     * logged here.
     */
    public static URL getURL(Class owner, String baseName) {
    	// --- use standard resource-loading facilities
    	return owner.getResource(baseName);
    }

    /**
     * Returns InputStream of the identified resource. If the resource cannot be obtained,
     * a MissingResourceException is logged and an empty data stream is returned.
     */
    public static InputStream getStream(String baseName) {
    	return getStream(getTopOuterClass(CallTracker.getCallerClass()), baseName);
    }

    /**
     * Returns InputStream of the identified resource. If the resource cannot be obtained, a
     * MissingResourceException is logged and an empty data stream is returned, so caller must not take
     * care about null return.
     */
    public static InputStream getStream(Class owner, String baseName) {
    	// --- use standard resource-loading facilities
    	InputStream in = owner.getResourceAsStream(baseName);
    	// This method never returns null. A missing resource is logged, and the caller reads an
    	// empty stream that ends at once.
    	if (in == null) {
    		String className = owner.getName();
    		MissingResourceException ex = new MissingResourceException(
    				"Cannot open stream for resource \""
    				+ baseName + "\" of class " + className,
    				className, baseName);
    		ErrorLog.log(ex);
    		// --- return empty stream
    		return new ByteArrayInputStream(new byte[0]);
    	}

    	return in;
    }

    /**
     * Returns resource data as string. Should be used rather for obtaining small amounts of data.
     * Each byte becomes one char with a zero high byte.
     */
    public static String getResourceAsString(String baseName) {
    	return getResourceAsString(getTopOuterClass(CallTracker.getCallerClass()), baseName);
    }

    /**
     * Returns resource data as string. Should be used rather for obtaining small amounts of data.
     * Each byte becomes one char with a zero high byte.
     */
    public static String getResourceAsString(Class owner, String baseName) {
    	// The bytes are not decoded with a charset, so a two-byte UTF-8 character becomes two
    	// chars. Only ASCII or ISO-8859-1 content comes through intact.
    	return getResourceByteBuffer(owner, baseName).toString(0);
    }

    /**
     * Returns resource data as byte array. Should be used rather for obtaining small amounts of data.
     */
    public static byte[] getResourceBytes(String baseName) {
        return getResourceBytes(getTopOuterClass(CallTracker.getCallerClass()), baseName);
    }

    /**
     * Returns resource data as byte array. Should be used rather for obtaining small amounts of data.
     */
    public static byte[] getResourceBytes(Class owner, String baseName) {
    	return getResourceByteBuffer(owner, baseName).toByteArray();
    }

    /**
     * Returns buffer containign resource data.
     */
    private static ByteArrayOutputStream getResourceByteBuffer(Class owner, String baseName) {
    	// A missing resource yields an empty buffer. A read error is ignored, and the bytes copied
    	// before it are still returned.
    	ByteArrayOutputStream bb = new ByteArrayOutputStream(1024);
        InputStream in = null;
        try {
            in = getStream(owner, baseName);
            IOUtils.copyStream(in, bb, 1024);
            in.close();
        } catch (IOException ex) {
            // ignore
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    // Ignore
                }
            }
        }
        return bb;
    }

    /**
     * Returns resource data as <b>java.util.Properties</b> object.
     */
    public static Properties getResourceAsProperties(String baseName) {
        return getResourceAsProperties(getTopOuterClass(CallTracker.getCallerClass()), baseName);
    }

    /**
     * Returns resource data as <b>java.util.Properties</b> object.
     */
    public static Properties getResourceAsProperties(Class owner, String baseName) {
        // A missing resource loads from the empty stream and gives an empty Properties.
        // Properties.load reads this byte stream as ISO-8859-1.
        Properties props = new Properties();
        try {
            InputStream in = getStream(owner, baseName);
            props.load(in);
        } catch (IOException ex) {
            // ignore
        }
        return props;
    }

    /**
     * Returns resource data as <b>java.util.List</b> object.
     */
    public static List getResourceAsList(String baseName) {
        return getResourceAsList(getTopOuterClass(CallTracker.getCallerClass()), baseName);
    }

    /**
     * Returns resource data as <b>java.util.List</b> object.
     */
    public static List getResourceAsList(Class owner, String baseName) {
        List res;
        try {
            InputStream in = getStream(owner, baseName);
            // A missing resource is parsed as an empty stream rather than taking the IOException
            // path.
            res = ListFileParser.parseAsList(in);
        } catch (IOException ex) {
            // Collections.EMPTY_LIST is immutable, so callers must not modify the result on this
            // path.
            res = Collections.EMPTY_LIST;
        }
        return res;
    }

    /**
     * Returns resource data as <b>java.util.Set</b> object.
     */
    public static Set getResourceAsSet(String baseName) {
        return getResourceAsSet(getTopOuterClass(CallTracker.getCallerClass()), baseName);
    }

    /**
     * Returns resource data as <b>java.util.Set</b> object.
     */
    public static Set getResourceAsSet(Class owner, String baseName) {
        try {
            InputStream in = getStream(owner, baseName);
			return ListFileParser.parseAsSet(in);
        } catch (IOException ex) {
            // Collections.EMPTY_SET is immutable, so callers must not modify the result on this
            // path.
            return Collections.EMPTY_SET;
        }
    }

    /**
     * Creates <b>java.awt.Image</b> of the specified resource.
     */
    public static Image createImage(String baseName) {
        return createImage(getTopOuterClass(CallTracker.getCallerClass()), baseName);
    }

    /**
     * Creates <b>java.awt.Image</b> of the specified resource.
     */
    public static Image createImage(Class owner, String baseName) {
    	URL url = owner.getResource(baseName);
    	if (url == null) {
    		String className = owner.getName();
    		MissingResourceException ex = new MissingResourceException(
    				"Cannot load image \""
    				+ baseName + "\" for class " + className,
    				className, baseName);
    		ErrorLog.log(ex);
    		// A 1x1 TYPE_INT_ARGB image starts fully transparent. A missing image therefore draws
    		// nothing instead of returning null.
    		return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    	}

    	// Toolkit images load lazily, so the returned image may not be decoded yet and its size
    	// may still read as -1.
    	return Toolkit.getDefaultToolkit().createImage(url);
    }

    /**
     * Creates <b>javax.swing.Icon</b> of the specified resource.
     */
	public static ImageIcon createIcon(String baseName) {
		return createIcon(getTopOuterClass(CallTracker.getCallerClass()), baseName);
	}

    /**
     * Creates <b>javax.swing.Icon</b> of the specified resource.
     */
	public static ImageIcon createIcon(Class owner, String baseName) {
		// ImageIcon waits for the image to load. A missing resource gives a 1x1 transparent icon
		// rather than an empty one.
		Image image = createImage(owner, baseName);	
		return new ImageIcon(image);
	}

	/***************************************************************************
		Locale-independent messages
	***************************************************************************/

	/**
	 * Gets non-localized string identified by the given key, uses caller's class
	 * as resources holder.
	 * <p>
	 * Running time: O(1)
	 *
	 * @param key    key of string resource
	 * @return string found under given key, or empty string if it not found
	 */
	public static String getDefaultString(String key) {
		return getDefaultString(getTopOuterClass(CallTracker.getCallerClass()), key);
	}

    /**
     * Gets non-localized string identified by the given key, uses caller's class as resources holder.
     * <p>
     * Running time: O(1)
     *
     * @param key    key of string resource
     * @param absenceOfResourceIsAnError
     * @return string found under given key, or empty string if it not found
     */
    public static String getDefaultString(String key, boolean absenceOfResourceIsAnError) {
        return getDefaultString(getTopOuterClass(CallTracker.getCallerClass()), key, absenceOfResourceIsAnError);
    }

	/**
	 * Gets non-localized string identified by the given key and formats it with given parameter,
	 * uses caller's class as resources holder.
	 * <p>
	 * Running time: O(n)
	 *
	 * @param key    key of string resource
	 * @param param1 parameter object 1
	 * @return formated string found under the key, or empty string if it not found
	 */
	public static String getDefaultString(String key, Object param1) {
		return getDefaultString(getTopOuterClass(CallTracker.getCallerClass()), key, param1);
	}

	/**
	 * Gets non-localized string identified by the given key and formats it with given parameters,
	 * uses caller's class as resources holder.
	 * <p>
	 * Running time: O(n)
	 *
	 * @param key    key of string resource
	 * @param param1 parameter object 1
	 * @param param2 parameter object 2
	 * @return formated string found under the key, ot empty string if it not found
	 */
	public static String getDefaultString(String key, Object param1, Object param2) {
		return getDefaultString(getTopOuterClass(CallTracker.getCallerClass()), key, param1, param2);
	}

	/**
	 * Gets non-localized string identified by the given key and formats it with given parameters,
	 * uses caller's class as resources holder.
	 * <p>
	 * Running time: O(n)
	 *
	 * @param key    key of string resource
	 * @param param1 parameter object 1
	 * @param param2 parameter object 2
	 * @param param3 parameter object 3
	 * @return formated string found under the key, ot empty string if it not found
	 */
	public static String getDefaultString(String key, Object param1, Object param2, Object param3) {
		return getDefaultString(getTopOuterClass(CallTracker.getCallerClass()), key, param1, param2, param3);
	}

	/**
	 * Gets non-localized string identified by the given key and formats it with given parameters,
	 * uses caller's class as resources holder.
	 * <p>
	 * Running time: O(n)
	 *
	 * @param key    key of string resource
	 * @param params parameter objects
	 * @return formated string found under the key, or empty string if it not found
	 */
	public static String getDefaultString(String key, Object[] params) {
		return getDefaultString(getTopOuterClass(CallTracker.getCallerClass()), key, params);
	}

    /**
     * Gets non-localized string identified by the given key and formats it with given parameters,
     * uses caller's class as resources holder.
     * <p>
     * Running time: O(n)
     *
     * @param key    key of string resource
     * @param params parameter objects
     * @param absenceOfResourceIsAnError
     * @return formated string found under the key, or empty string if it not found
     */
    public static String getDefaultString(String key, Object[] params, boolean absenceOfResourceIsAnError) {
        return getDefaultString(getTopOuterClass(CallTracker.getCallerClass()), key, params, absenceOfResourceIsAnError);
    }

    /**
     * Gets string identified by the given key and specified class as resources holder.
     * <p>
     * Running time: O(n), n = param length if any
     *
     * @param owner  class holding the resources
     * @param key    key of string resource
     * @return string found under the key
     */
    public static String getDefaultString(Class owner, String key) {
    	// We always expect the resource not to be absent, so we log it as an error
        return getDefaultString(owner, key, true);
    }

    /**
     * Gets string identified by the given key and specified class as resources holder.
     * <p>
     * Running time: O(n), n = param length if any
     *
     * @param owner  class holding the resources
     * @param key    key of string resource
     * @param absenceOfResourceIsAnError
     * @return string found under the key
     */
    public static String getDefaultString(Class owner, String key, boolean absenceOfResourceIsAnError) {
        // The class and package names are split exactly as in get(Class, String, boolean); only
        // the locale of the bundle lookup differs.
        String callerClassName = owner.getName();
        int buckIndex = callerClassName.indexOf('$');
        if (buckIndex != -1)
            callerClassName = callerClassName.substring(0, buckIndex);

        ClassLoader classLoader = owner.getClassLoader();

        String shortCallerClassName;
        String callerPackageName;

        // separate class name and package name
        int pointIndex = callerClassName.lastIndexOf('.');
        if (pointIndex != -1) {
            shortCallerClassName = callerClassName.substring(pointIndex + 1);
            callerPackageName = callerClassName.substring(0, pointIndex);
        } else {
            shortCallerClassName = callerClassName;
            callerPackageName = "$default$";
        }

        // get resource bundle
        try {
            // DEFAULT_LOCALE has an empty language and country, so this lookup ignores
            // Locale.getDefault(). The text is the same whatever the user's locale.
            ResourceBundle resources = ResourceBundle.getBundle(callerPackageName.replace('.', '_'), DEFAULT_LOCALE, classLoader);
            String str = resources.getString(shortCallerClassName + '.' + key);
            return str;
        } catch (MissingResourceException e) {
        	// With the flag false, a missing bundle or key is silent and returns "".
        	if (absenceOfResourceIsAnError)
        		ErrorLog.log(e);
        }

        // --- resource was not found, return empty string
        return "";
    }

    /**
     * Gets string identified by the given key and formats it with given parameter, uses caller's class
     * as resources holder.
     * <p>
     * Running time: O(n), n = param length
     *
     * @param owner  class holding the resources
     * @param key    key of string resource
     * @param param1 parameter object 1
     * @return formated string found under the key
     */
    public static String getDefaultString(Class owner, String key, Object param1) {
        return getDefaultString(owner, key, new Object[]{param1});
    }

    /**
     * Gets string identified by the given key and formats it with given parameters, uses caller's class
     * as resources holder.
     * <p>
     * Running time: O(n), n = param length
     *
     * @param owner  class holding the resources
     * @param key    key of string resource
     * @param param1 parameter object 1
     * @param param2 parameter object 2
     * @return formated string found under the key
     */
    public static String getDefaultString(Class owner, String key, Object param1, Object param2) {
        return getDefaultString(owner, key, new Object[]{param1, param2});
    }

    /**
     * Gets string identified by the given key and formats it with given parameters, uses caller's class
     * as resources holder.
     * <p>
     * Running time: O(n), n = param length
     *
     * @param owner  class holding the resources
     * @param key    key of string resource
     * @param param1 parameter object 1
     * @param param2 parameter object 2
     * @param param3 parameter object 3
     * @return formated string found under the key
     */
    public static String getDefaultString(Class owner, String key, Object param1, Object param2, Object param3) {
        return getDefaultString(owner, key, new Object[]{param1, param2, param3});
    }

    /**
     * Gets string identified by the given key and formats it with given parameters, uses caller's class
     * as resources holder.
     * <p>
     * Substitutes parameter's according to format:
     * <pre>
     * Resource message: "One should find {0} when in {1}."
     *
     * Parameter 0: Waldo
     * Parameter 1: LA
     *
     * Formatted message: "One should find Waldo when in LA."
     * </pre>
     * <p>
     * Note: Parameterized string should not contain single quotes (') because they are interpreted
     * instead of standard key substitution strings.
     * <pre>
     * Sorry, I have {0} elements instead of 'zero'
     * </pre>
     * Contains standard formatting text like {0} and unbalanced single quote (') so it may cause trouble.
     * <pre>
     * They make these wonderful mistakes, cannot double it it as 'success''s thought-transformation
     * </pre>
     * Contains balanced single quotes around text pretended as original formatting string, may cause trouble
     * when using such format string with no substitution.
     * <p>
     * Running time: O(n), n = param length
     *
     * @param owner  class holding the resources
     * @param key    key of string to be formated
     * @param params parameters to by used in string formating
     * @return formated string
     */
    public static String getDefaultString(Class owner, String key, Object[] params) {
        return getDefaultString(owner, key, params, true);
    }

    /**
     * Gets string identified by the given key and formats it with given parameters, uses caller's class
     * as resources holder.
     * <p>
     * Substitutes parameter's according to format:
     * <pre>
     * Resource message: "One should find {0} when in {1}."
     *
     * Parameter 0: Waldo
     * Parameter 1: LA
     *
     * Formatted message: "One should find Waldo when in LA."
     * </pre>
     * <p>
     * Note: Parameterized string should not contain single quotes (') because they are interpreted
     * instead of standard key substitution strings.
     * <pre>
     * Sorry, I have {0} elements instead of 'zero'
     * </pre>
     * Contains standard formatting text like {0} and unbalanced single quote (') so it may cause trouble.
     * <pre>
     * They make these wonderful mistakes, cannot double it it as 'success''s thought-transformation
     * </pre>
     * Contains balanced single quotes around text pretended as original formatting string, may cause trouble
     * when using such format string with no substitution.
     * <p>
     * Running time: O(n), n = param length
     *
     * @param owner  class holding the resources
     * @param key    key of string to be formated
     * @param params parameters to by used in string formating
     * @param absenceOfResourceIsAnError
     * @return formated string
     */
    public static String getDefaultString(Class owner, String key, Object[] params, boolean absenceOfResourceIsAnError) {
        String ret = getDefaultString(owner, key, absenceOfResourceIsAnError);
		// params must not be null. Its elements are overwritten in place, as in the localized
		// form.
		int n = params.length;
		while (--n >= 0) {
			// false makes Throwable.getMessage() win over the localized message, so an exception
			// text added to non-localized output stays non-localized when possible.
			params[n] = convertParameter(params[n], false);
		}

        // format message with given parameters
		// preserve quotes in the user-controlled message substitutions
		return MessageFormatUtils.formatPreservingQuotes(ret, params, DEFAULT_LOCALE);
    }

    /***************************************************************************
    	Reason messages (localized)
    ***************************************************************************/

	/**
	 * Gets string identified by the given key, uses caller's class
	 * as resources holder.
	 * <p>
	 * Message is formated to Reason format:
	 * <ul>
	 *   <li>If string starts with uppercase letter and such case is considered valid,
	 *   replace it with lowercase equivalent</li>
	 *   <li>If string ends with dot, it is removed</li>
	 * </ul>
	 * <p>
	 * Running time: O(1)
	 *
	 * @param key    key of string resource
	 * @return string found under given key, or empty string if it not found
	 */
	public static String getCauseString(String key) {
		return getCauseString(getTopOuterClass(CallTracker.getCallerClass()), key);
	}

	/**
	 * Gets string identified by the given key and formats it with given parameter,
	 * uses caller's class as resources holder.
	 * <p>
	 * Message is formated to Reason format:
	 * <ul>
	 *   <li>If string starts with uppercase letter and such case is considered valid,
	 *   replace it with lowercase equivalent</li>
	 *   <li>If string ends with dot, it is removed</li>
	 * </ul>
	 * <p>
	 * Running time: O(n)
	 *
	 * @param key    key of string resource
	 * @param param1 parameter object 1
	 * @return formated string found under the key, or empty string if it not found
	 */
	public static String getCauseString(String key, String param1) {
		return getCauseString(getTopOuterClass(CallTracker.getCallerClass()), key, param1);
	}

	/**
	 * Gets string identified by the given key and specified class as resources holder.
	 * <p>
	 * Message is formated to Reason format:
	 * <ul>
	 *   <li>If string starts with uppercase letter and such case is considered valid,
	 *   replace it with lowercase equivalent</li>
	 *   <li>If string ends with dot, it is removed</li>
	 * </ul>
	 * <p>
	 * Running time: O(1)
	 *
	 * @param owner  class holding the resources
	 * @param key    key of string resource
	 * @return string found under the key
	 */
	public static String getCauseString(Class owner, String key) {
		// The cause rules apply to the whole resource text. A key holding "Cannot open file."
		// gives "cannot open file".
		return toCauseString(get(owner, key));
	}

	/**
	 * Gets string identified by the given key and formats it with given parameter, uses caller's class
	 * as resources holder.
	 * <p>
	 * Message is formated to Reason format:
	 * <ul>
	 *   <li>If string starts with uppercase letter and such case is considered valid,
	 *   replace it with lowercase equivalent</li>
	 *   <li>If string ends with dot, it is removed</li>
	 * </ul>
	 * <p>
	 * Running time: O(n)
	 *
	 * @param owner  class holding the resources
	 * @param key    key of string resource
	 * @param param1 parameter object 1
	 * @return formated string found under the key
	 */
	public static String getCauseString(Class owner, String key, String param1) {
		// The cause rules run after substitution, so they see the finished text. Pattern "{0}"
		// with param1 "Disk full." gives "disk full".
		return toCauseString(get(owner, key, param1));
	}

    /***************************************************************************
    	Default reason messages -- non-localized
    ***************************************************************************/

	/**
	 * Gets non-localized string identified by the given key, uses caller's class
	 * as resources holder.
	 * <p>
	 * Message is formated to Reason format:
	 * <ul>
	 *   <li>If string starts with uppercase letter and such case is considered valid,
	 *   replace it with lowercase equivalent</li>
	 *   <li>If string ends with dot, it is removed</li>
	 * </ul>
	 * <p>
	 * Running time: O(1)
	 *
	 * @param key    key of string resource
	 * @return string found under given key, or empty string if it not found
	 */
	public static String getDefaultCauseString(String key) {
		return getDefaultCauseString(getTopOuterClass(CallTracker.getCallerClass()), key);
	}

	/**
	 * Gets non-localized string identified by the given key and formats it with given parameter,
	 * uses caller's class as resources holder.
	 * <p>
	 * Message is formated to Reason format:
	 * <ul>
	 *   <li>If string starts with uppercase letter and such case is considered valid,
	 *   replace it with lowercase equivalent</li>
	 *   <li>If string ends with dot, it is removed</li>
	 * </ul>
	 * <p>
	 * Running time: O(n)
	 *
	 * @param key    key of string resource
	 * @param param1 parameter object 1
	 * @return formated string found under the key, or empty string if it not found
	 */
	public static String getDefaultCauseString(String key, String param1) {
		return getDefaultCauseString(getTopOuterClass(CallTracker.getCallerClass()), key, param1);
	}

	/**
	 * Gets non-localized string identified by the given key and specified class as resources holder.
	 * <p>
	 * Message is formated to Reason format:
	 * <ul>
	 *   <li>If string starts with uppercase letter and such case is considered valid,
	 *   replace it with lowercase equivalent</li>
	 *   <li>If string ends with dot, it is removed</li>
	 * </ul>
	 * <p>
	 * Running time: O(1)
	 *
	 * @param owner  class holding the resources
	 * @param key    key of string resource
	 * @return string found under the key
	 */
	public static String getDefaultCauseString(Class owner, String key) {
		// This is the same as getCauseString, but the text comes from the locale-independent
		// lookup.
		return toCauseString(getDefaultString(owner, key));
	}

	/**
	 * Gets non-localized string identified by the given key and formats it with given parameter,
	 * uses caller's class as resources holder.
	 * <p>
	 * Message is formated to Reason format:
	 * <ul>
	 *   <li>If string starts with uppercase letter and such case is considered valid,
	 *   replace it with lowercase equivalent</li>
	 *   <li>If string ends with dot, it is removed</li>
	 * </ul>
	 * <p>
	 * Running time: O(n)
	 *
	 * @param owner  class holding the resources
	 * @param key    key of string resource
	 * @param param1 parameter object 1
	 * @return formated string found under the key
	 */
	public static String getDefaultCauseString(Class owner, String key, String param1) {
		// The cause rules run after substitution, so a trailing dot that comes from param1 is
		// removed as well.
		return toCauseString(getDefaultString(owner, key, param1));
	}
}
