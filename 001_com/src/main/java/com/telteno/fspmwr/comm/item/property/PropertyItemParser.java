/*
 * Turns one stored domain or host into a PropertyItem or PropertyDBItem. parseItem uses the object
 * DomainManager's shared instance holds for the Commdir and ID, or else deserializes the resolved
 * file and unwraps a DFSignedObject, mapping read failures to PropertyItemFormatException codes.
 * parseInternal then splits hosts from domains: for a host it derives an OS name from platform id,
 * version and type, and for both it picks a label through getVisibleName. Unlike DomainItemParser
 * it asks DomainManager for no indexes or order.
 */
package com.telteno.fspmwr.comm.item.property;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.security.DFSignedObject;

import com.telteno.commons.java.io.ClosingUtils;
import com.telteno.fsa.product.Platform;
import com.telteno.fspmwr.comm.Commdir;
import com.telteno.fspmwr.comm.DomainManager;
import com.telteno.fspmwr.comm.item.CommdirItemParser;
import com.telteno.fspmwr.db.item.property.PropertyDBItem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.List;

/**
 * Parses domain's properties, building {@link PropertyItem} or {@link com.telteno.fspmwr.db.item.property.PropertyDBItem} instances.
 */
public class PropertyItemParser implements CommdirItemParser
{

	// =========================================================================
	// Fields and constants.
	// =========================================================================

	/**
	 * Flag defining if items are for database usage.
	 */
	private final boolean dbItemMode;

	/**
	 * Host type OS(s).
	 */
	public static final String OSNAME_WINDOWS_SERVER_2008_R2 = "Windows 2008 R2";
	public static final String OSNAME_WINDOWS_7 = "Windows 7";
	public static final String OSNAME_WINDOWS_SERVER_2008 = "Windows 2008";
	public static final String OSNAME_WINDOWSVISTA = "Windows Vista";
	public static final String OSNAME_WINDOWS2003 = "Windows 2003";
	public static final String OSNAME_WINDOWSXP = "Windows XP";
	public static final String OSNAME_WINDOWSNT = "Windows NT";
	public static final String OSNAME_WINDOWS2000 = "Windows 2000";
	public static final String OSNAME_WINDOWSME = "Windows Me";
	public static final String OSNAME_WINDOWS95 = "Windows 95";
	public static final String OSNAME_WINDOWS98 = "Windows 98";
	public static final String OSNAME_SOLARIS = "Solaris";
	public static final String OSNAME_LINUX = "Linux";
	public static final String OSNAME_HPUX = "HP-UX";

	// =========================================================================
	// Core.
	// =========================================================================

	/**
	 * Creates a domain property item parser.
	 *
	 * @param itemType  type of item parser constructs (<b>0</b> for {@link PropertyItem}, <b>1</b> for {@link com.telteno.fspmwr.db.item.property.PropertyDBItem})
	 */
	public PropertyItemParser(int itemType)
	{
		// Only itemType 1 yields PropertyDBItem; every other value yields PropertyItem.
		this.dbItemMode = (1 == itemType);
	}

	@Override
	public List parseItems(Commdir commdir, long ID, String filePath, long creationTime) throws PropertyItemFormatException
	{
		// A null from parseItem ends up as the single element of the returned list.
		return Collections.singletonList(parseItem(commdir, ID, filePath, creationTime));
	}

	@Override
	public Object parseItem(Commdir commdir, long ID, String filePath, long creationTime) throws PropertyItemFormatException
	{
		Object object = null;
		
		if ((object = DomainManager.sharedInstance().getObject(commdir, ID)) == null)
		{
			ObjectInputStream in = null;
	
			try
			{
				in = new ObjectInputStream(new FileInputStream(commdir.resolve(filePath)));
				object = in.readObject();
				// Check for a signed object.
				if (object instanceof DFSignedObject)
				{
					object = ((DFSignedObject) object).getObject();
				}
			}
			catch (ClassNotFoundException e)
			{
				// A ClassNotFoundException counts as a corrupted stream, the same code other
				// IOExceptions get; only a missing file gets STREAM_NOT_FOUND.
				throw new PropertyItemFormatException(PropertyItemFormatException.EXCEPTION_TYPE_STREAM_CORRUPTED, e);
			}
			catch (FileNotFoundException e)
			{
				throw new PropertyItemFormatException(PropertyItemFormatException.EXCEPTION_TYPE_STREAM_NOT_FOUND, e);
			}
			catch (IOException e)
			{
				// UnmarshalException, on corrupted stream 
				// InvalidObjectException, on corrupted stream
				// StreamCorruptedException, on corrupted stream
				throw new PropertyItemFormatException(PropertyItemFormatException.EXCEPTION_TYPE_STREAM_CORRUPTED, e);
			}
			finally
			{
				ClosingUtils.closeQuietly(in);
			}
		}

		// A non-null object must be a Domain, or the cast throws a ClassCastException that is not
		// wrapped.
		return (object != null) ? parseInternal(commdir, ID, (Domain) object, creationTime) : null;
	}

	public Object parseInternal(Commdir commdir, long ID, Domain domain, long creationTime) throws PropertyItemFormatException
	{
		if (domain instanceof Host)
		{
			Host host = (Host) domain;
			int osid = host.getPlatformId();
			String osversion = host.getPlatformVersion();
			Platform.Type platformType = host.getPlatformType();
			String osname = null;

			// With no version the OS name stays null, yet the OS id and the null version are still
			// stored in the item.
			if (osversion != null)
			{
				// Within each Windows case the prefix tests run in order, so narrower prefixes
				// must precede broader ones; a version matching none leaves the name null, as does
				// any id outside 1 to 5.
				switch(osid)
				{
					case 1: // Windows NT family
						if (osversion.startsWith("4"))
						{
							osname = OSNAME_WINDOWSNT;
						}
						else if ((osversion.startsWith("5.1") /*windows xp*/) || 
								 ((platformType == Platform.Type.WORKSTATION) && osversion.startsWith("5.2") /*windows xp x64*/))
						{
							// A workstation reporting 5.2 is named OSNAME_WINDOWSXP here before
							// the plain 5.2 test below; the same version on a server falls through
							// to OSNAME_WINDOWS2003.
							osname = OSNAME_WINDOWSXP;
						}
						else if (osversion.startsWith("5.2"))
						{
							osname = OSNAME_WINDOWS2003;
						}
						else if (osversion.startsWith("5"))
						{
							// Reached only by 5.x versions not caught above, e.g. 5.0.
							osname = OSNAME_WINDOWS2000;
						}
						else if (osversion.startsWith("6.0"))
						{
							// Versions 6.0 and 6.1 split on platform type: SERVER gives the server
							// name, and any other type, including null, gives the client name.
							if (platformType == Platform.Type.SERVER)
							{
								osname = OSNAME_WINDOWS_SERVER_2008;
							}
							else
							{
								osname = OSNAME_WINDOWSVISTA;
							}
						}
						else if (osversion.startsWith("6.1"))
						{
							if (platformType == Platform.Type.SERVER)
							{
								osname = OSNAME_WINDOWS_SERVER_2008_R2;
							}
							else
							{
								osname = OSNAME_WINDOWS_7;
							}
						}
						break;
	
					case 2: // Windows 9x family
						if (osversion.startsWith("4.90"))
						{
							osname = OSNAME_WINDOWSME;
						}
						else if (osversion.startsWith("4.0"))
						{
							osname = OSNAME_WINDOWS95;
						}
						else if (osversion.startsWith("4.1"))
						{
							osname = OSNAME_WINDOWS98;
						}
						break;
	
					case 3:
						osname = OSNAME_SOLARIS;
						break;
	
					case 4:
						osname = OSNAME_LINUX;
						break;
	
					case 5:
						osname = OSNAME_HPUX;
						break;
	
					default:
						osname = null;
				}
			}

			// Hosts always get type 1 and keep their given ID; the root check below applies only
			// to non-host domains.
			return (dbItemMode) ? new PropertyDBItem(1, commdir, ID, getVisibleName(domain), osid, osname, osversion, host.getAlias(), host.getComment(), creationTime)
			: new PropertyItem(1,commdir, ID, getVisibleName(domain), osid, osname, osversion, host.getAlias(), host.getComment(), creationTime);
		}
		else 
		{
			if (domain.isRoot())
			{
				// The root always gets ID 0.
				ID = 0;
			}
			
			// Domains get type 0, OS id -1 and a null OS name, version and alias; only the comment
			// comes from the domain.
			return (dbItemMode) ? new PropertyDBItem(0, commdir, ID, getVisibleName(domain), -1, null, null, null, domain.getComment(), creationTime)
			: new PropertyItem(0,commdir, ID, getVisibleName(domain), -1, null, null, null, domain.getComment(), creationTime);
		}
	}

	// =========================================================================
	// Auxiliary methods.
	// =========================================================================

	private String getVisibleName(Domain domain)
	{
		// Tries sources in order until one is non-null: toString; then, for a host, its WINS name,
		// the first entry of its DNS name list, the first entry of its IP list and its UID; then,
		// for any domain, its ID string. E.g. a host with no WINS name and a DNS list "alpha beta"
		// is labelled alpha.
		String str = domain.toString();

		if (str == null)
		{
			if (domain instanceof Host)
			{
				Host host = (Host) domain;
				
				str = host.getWINSName();
	
				if (str == null)
				{
					str = host.getDNSNameList();
					if (str != null)
					{
						// Keeps only the text before the first space; a list with no space is used
						// whole.
						int endIdx = str.indexOf(' ');
						if (endIdx != -1)
						{
							str = str.substring(0, endIdx);
						}
					}
				}
				if (str == null)
				{
					str = host.getIPList();
					if (str != null)
					{
						int endIdx = str.indexOf(' ');
						if (endIdx != -1)
						{
							str = str.substring(0, endIdx);
						}
					}
				}
				if (str == null)
				{
					str = host.getUID();
				}
			}
			if (str == null)
			{
				str = domain.getIDString();
			}
		}
		return str;
	}	
}
