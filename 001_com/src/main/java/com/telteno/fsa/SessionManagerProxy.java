package com.telteno.fsa;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.math.BigInteger;
import java.util.Locale;

/**
 * Forwards every call to fsa.getSessionManager(). The property methods first call
 * checkPropertyName, which throws SecurityException for any name starting with "fsa.", so core
 * properties cannot be read, written or removed through this class.
 */
public final class SessionManagerProxy extends AbstractCoreModule implements SessionManagerInt
{
	public static final ModuleID MODULE_ID= ModuleIdUtils.getMyModuleId();

	// -- SessionManagerInt implementation ----------------
	
	public int getMajorVersion()
	{
		return fsa.getSessionManager().getMajorVersion();
	} // end of getMajorVersion()

	public int getMinorVersion()
	{
		return fsa.getSessionManager().getMinorVersion();
	} // end of getMinorVersion()

	public int getServicePackVersion()
	{
		return fsa.getSessionManager().getServicePackVersion();
	} // end of getServicePackVersion()

	public int getBuildNumber()
	{
		return fsa.getSessionManager().getBuildNumber();
	} // end of getBuildNumber()

	public File getFsaHome()
	{
		return fsa.getSessionManager().getFsaHome();
	}

	public boolean isReadOnlyMode()
	{
		return fsa.getSessionManager().isReadOnlyMode();
	}

	/**
	 * The name check runs before forwarding, so a reserved name fails before the core manager is
	 * reached. A null name throws NullPointerException from startsWith.
	 */
	public String getProperty(String name)
	{
		checkPropertyName(name);

		return fsa.getSessionManager().getProperty(name);
	} // end of getProperty()

	public String getProperty(String name, String defaultValue)
	{
		checkPropertyName(name);

		return fsa.getSessionManager().getProperty(name, defaultValue);
	} // end of getProperty()

	/**
	 * Same rule as the getters: an "fsa." name is rejected before anything is stored.
	 */
	public void setProperty(String name, String value)
	{
		checkPropertyName(name);

		fsa.getSessionManager().setProperty(name, value);
	} // end of setProperty()

	public void setTempProperty(String name, String value)
	{
		checkPropertyName(name);

		fsa.getSessionManager().setTempProperty(name, value);
	} // end of setTempProperty()

	public int getIntProperty(String name)
	{
		checkPropertyName(name);

		return fsa.getSessionManager().getIntProperty(name);
	} // end of getIntProperty()

	public int getIntProperty(String name, int defaultValue)
	{
		checkPropertyName(name);

		return fsa.getSessionManager().getIntProperty(name, defaultValue);
	} // end of getIntProperty()

	public void setIntProperty(String name, int value)
	{
		checkPropertyName(name);

		fsa.getSessionManager().setIntProperty(name, value);
	} // end of setIntProperty()

	public void setTempIntProperty(String name, int value)
	{
		checkPropertyName(name);

		fsa.getSessionManager().setTempIntProperty(name, value);
	} // end of setTempIntProperty()

	public boolean getBooleanProperty(String name)
	{
		checkPropertyName(name);

		return fsa.getSessionManager().getBooleanProperty(name);
	} // end of getBooleanProperty()

	public boolean getBooleanProperty(String name, boolean defaultValue)
	{
		checkPropertyName(name);

		return fsa.getSessionManager().getBooleanProperty(name, defaultValue);
	} // end of getBooleanProperty()

	public void setBooleanProperty(String name, boolean value)
	{
		checkPropertyName(name);

		fsa.getSessionManager().setBooleanProperty(name, value);
	} // end of setBooleanProperty()

	public void setTempBooleanProperty(String name, boolean value)
	{
		checkPropertyName(name);

		fsa.getSessionManager().setTempBooleanProperty(name, value);
	} // end of setTempBooleanProperty()

	public String getDefaultPropertyValue(String name)
	{
		checkPropertyName(name);

		return fsa.getSessionManager().getDefaultPropertyValue(name);
	} // end of getDefaultPropertyValue()

	public void removeProperty(String name)
	{
		checkPropertyName(name);

		fsa.getSessionManager().removeProperty(name);
	} // end of removeProperty()

	public String getPersistentPropertyValueSpi(String name)
	{
		checkPropertyName(name);

		return fsa.getSessionManager().getPersistentPropertyValueSpi(name);
	}

	public String getTempPropertyValueSpi(String name)
	{
		checkPropertyName(name);

		return fsa.getSessionManager().getTempPropertyValueSpi(name);
	}

	public void setPersistentPropertyValueSpi(String name, String value)
	{
		checkPropertyName(name);

		fsa.getSessionManager().setPersistentPropertyValueSpi(name, value);
	}

	public void setTempPropertyValueSpi(String name, String value)
	{
		checkPropertyName(name);

		fsa.getSessionManager().setTempPropertyValueSpi(name, value);
	}

	public String getDefaultPropertyValueSpi(String name)
	{
		checkPropertyName(name);

		return fsa.getSessionManager().getDefaultPropertyValueSpi(name);
	}

	/**
	 * No property name is passed in, so the listener is wrapped to hear no change of an "fsa."
	 * property, the same names the name check rejects.
	 */
	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		fsa.getSessionManager().addPropertyChangeListener(l == null ? null : new NonCorePropertyListener(l));
	} // end of addPropertyChangeListener()

	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		fsa.getSessionManager().removePropertyChangeListener(new NonCorePropertyListener(l));
	} // end of removePropertyChangeListener()

	/**
	 * The name check also applies to listener registration, so a listener cannot be bound to an
	 * "fsa." property through this class.
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener l)
	{
		checkPropertyName(propertyName);

		fsa.getSessionManager().addPropertyChangeListener(propertyName, l);
	} // end of addPropertyChangeListener()

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener l)
	{
		checkPropertyName(propertyName);

		fsa.getSessionManager().removePropertyChangeListener(propertyName, l);
	} // end of removePropertyChangeListener()
	
	// -- Private methods -------------------------------------------------------

	private void checkPropertyName(String name) throws SecurityException
	{
		// Core properties (prefix "fsa.") are not accessible through this proxy
		
		if (name.startsWith("fsa."))
			throw new SecurityException("FSA properties can be accessed by FSA core only");
	} // end of checkPropertyName()

	/**
	 * Passes on the events of every property but the core ones; equal when the wrapped listeners
	 * are equal, so a listener is removed by the one it was added with.
	 */
	private static final class NonCorePropertyListener implements PropertyChangeListener
	{
		private final PropertyChangeListener listener;

		NonCorePropertyListener(PropertyChangeListener listener)
		{
			this.listener = listener;
		}

		public void propertyChange(PropertyChangeEvent evt)
		{
			if (evt.getPropertyName() == null || !evt.getPropertyName().startsWith("fsa."))
				listener.propertyChange(evt);
		}

		public boolean equals(Object obj)
		{
			return obj instanceof NonCorePropertyListener
					&& ((NonCorePropertyListener) obj).listener.equals(listener);
		}

		public int hashCode()
		{
			return listener.hashCode();
		}
	}

	/**
	 * Returns a String and is a separate method from getFsaHome, which returns a File; both
	 * forward to the core manager.
	 */
	public String getFSAHome() {
		return fsa.getSessionManager().getFSAHome();
	}

	public String getTempDirectory() {
		return fsa.getSessionManager().getTempDirectory();
	}

	public BigInteger getNextSerialNumber() {
		return fsa.getSessionManager().getNextSerialNumber();
	}

	public Locale getSupportedLocale() {
		return fsa.getSessionManager().getSupportedLocale();
	}

	
} // end of class

// end of SessionManagerProxy.java
