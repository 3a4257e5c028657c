package NortaZo.TelteNo.Administrator.domain;

import com.telteno.common.awt.UiUtils;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.domain.CoreDomainProperty;
import com.telteno.fsa.domain.DomainProperty;
import com.telteno.fsa.product.Platform;
import com.telteno.fsa.product.Platform.Architecture;
import com.telteno.fsa.product.Platform.Type;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * <code>Host</code> corresponds to one of the identifying
 * quantities in this product domain structure:
 * <pre>
 * Host ::= WINS_name | DNS_name | IP_list | UID
 * </pre>
 *
 * @see Folder
 */

public final class Host extends Domain implements Icon
{
	// IDs of common properties
	/** The common domain property ID for the WINS name (if any). */
	public static final int WINS_NAME = 0;
	
	/** The common domain property ID for the DNS name (if any). */
	public static final int DNS_NAME = 1;
	
	/** The common domain property ID for the list of IPs (as string). */
	public static final int IP_LIST = 2;
	
	/** The common domain property ID for the UID (if any). */
	public static final int UID = 3;
	
	
	/** The maximum length of a UID. */
	public static final int MAX_UID_LENGTH = 64;

	
	/**
	 * Platform IDs are also indexes into icons and cutIcons, with 0 reserved for unknown. A new
	 * known ID needs entries in both arrays.
	 */
	public static final int UNKNOWN_PLATFORM = 0;
	public static final int PLATFORM_NT = 1;
	public static final int PLATFORM_W9X = 2;
	public static final int PLATFORM_SOLARIS = 3;
	public static final int PLATFORM_LINUX = 4;
	public static final int PLATFORM_HPUX = 5;
	
	/**
	 * These bounds decide whether getPlatformIcon indexes the arrays or searches for a resource by
	 * ID.
	 */
	public static final int FIRST_KNOWN_PLATFORM = PLATFORM_NT;
	public static final int LAST_KNOWN_PLATFORM = PLATFORM_HPUX;
	
	
	// property managing:
	
	/**
	 * Returns <code>true</code> if <code>uid</code> contains a valid UID.
	 * A valid UID consist of small and large characters from English
	 * alphabet (a,b,c,...,z,A,B,C,...,Z), numbers (0,1,2,...,9) and hyphen ('-').
	 * The length of the UID must be between 1 and {@link #MAX_UID_LENGTH}.
	 *
	 * @param uid the UID string.
	 * @return <code>true</code> if <code>uid</code> contains a valid UID.
	 */
	public static boolean isValidUid(String uid)
	{
		if ( uid == null )
		{
			return false;
		}
		else
		{
			// Surrounding whitespace is ignored, so " AB-1 " is valid. The length limit applies to
			// the trimmed text.
			uid = uid.trim();
			int n = uid.length();
			
			if ( n == 0 || n > MAX_UID_LENGTH )
			{
				return false;
			}
			
			// Scans from the end and rejects on the first character outside a–z, A–Z, 0–9 and '-'.
			// For example, "ab_c" fails.
			while ( --n >= 0 )
			{
				char ch = uid.charAt(n);
				
				if ( ( ch < 'a' || 'z' < ch ) && ( ch < 'A' || 'Z' < ch ) && ( ch < '0' || '9' < ch ) && ch != '-' )
				{
					return false;
				}
			}
			
			return true;
		}
	}
	
	public static boolean isUnknownPlatform(int platformId)
	{
		// Anything outside 1–5, such as 0 or 6, counts as unknown.
		return platformId < FIRST_KNOWN_PLATFORM || LAST_KNOWN_PLATFORM < platformId;
	}
	
	
	// private static fields:
	
	// icons:
	private static final ImageIcon[] icons = new ImageIcon[] {
		null, // unknown platform icon, loaded on demand
		ResourceUtils.getResourceIcon("Platform_1.png"),
		ResourceUtils.getResourceIcon("Platform_2.png"),
		ResourceUtils.getResourceIcon("Platform_3.png"),
		ResourceUtils.getResourceIcon("Platform_4.png"),
		ResourceUtils.getResourceIcon("Platform_5.png")
	};
	
	/**
	 * Static fields initialize in textual order, so icons must be declared above this. Index i
	 * matches platform ID i, and slot 0 is filled lazily in getPlatformIcon.
	 */
	private static final ImageIcon[] cutIcons = new ImageIcon[] {
		null, // unknown platform icon, created on demand
		new ImageIcon(UiUtils.createCutImage(Host.icons[1].getImage())),
		new ImageIcon(UiUtils.createCutImage(Host.icons[2].getImage())),
		new ImageIcon(UiUtils.createCutImage(Host.icons[3].getImage())),
		new ImageIcon(UiUtils.createCutImage(Host.icons[4].getImage())),
		new ImageIcon(UiUtils.createCutImage(Host.icons[5].getImage())) };
	
	
	// W98:
	private static final ImageIcon win98Icon = ResourceUtils.getResourceIcon("Platform_2_98.png");
	/**
	 * Relies on win98Icon being initialized above. A forward reference would be null and fail
	 * class initialization.
	 */
	private static final ImageIcon cutWin98Icon = new ImageIcon(UiUtils.createCutImage(Host.win98Icon.getImage()));
	
	
	// WME:
	private static final ImageIcon winMeIcon = ResourceUtils.getResourceIcon("Platform_2_Me.png");
	private static final ImageIcon cutWinMeIcon = new ImageIcon(UiUtils.createCutImage(Host.winMeIcon.getImage()));
	
	
	// W2K:
	private static final ImageIcon win2KIcon = ResourceUtils.getResourceIcon("Platform_1_2K.png");
	private static final ImageIcon cutWin2KIcon = new ImageIcon(UiUtils.createCutImage(Host.win2KIcon.getImage()));
	
	
	// W2K Server:
	private static final ImageIcon win2KSIcon = ResourceUtils.getResourceIcon("Platform_1_2K_Server.png");
	private static final ImageIcon cutWin2KSIcon = new ImageIcon(UiUtils.createCutImage(Host.win2KSIcon.getImage()));
	
	
	// WXP:
	private static final ImageIcon winXPIcon = ResourceUtils.getResourceIcon("Platform_1_XP.png");
	private static final ImageIcon cutWinXPIcon = new ImageIcon(UiUtils.createCutImage(Host.winXPIcon.getImage()));
	
	
	// WServer2003:
	private static final ImageIcon winServer2003Icon = ResourceUtils.getResourceIcon("Platform_1_2003.png");
	private static final ImageIcon cutWinServer2003Icon = new ImageIcon(UiUtils.createCutImage(Host.winServer2003Icon.getImage()));

	
	// WVista:
	private static final ImageIcon winVistaIcon = ResourceUtils.getResourceIcon("Platform_1_Vista.png");
	private static final ImageIcon cutWinVistaIcon = new ImageIcon(UiUtils.createCutImage(Host.winVistaIcon.getImage()));
	
	
	// WServer2008:
	private static final ImageIcon winServer2008Icon = ResourceUtils.getResourceIcon("Platform_1_2008.png");
	private static final ImageIcon cutWinServer2008Icon = new ImageIcon(UiUtils.createCutImage(Host.winServer2008Icon.getImage()));
	
	
	// Windows 7:
	private static final ImageIcon win7Icon = ResourceUtils.getResourceIcon("Platform_1_7.png");
	private static final ImageIcon cutWin7Icon = new ImageIcon(UiUtils.createCutImage(Host.win7Icon.getImage()));
	
	
	// WServer2008 R2:
	private static final ImageIcon winServer2008R2Icon = ResourceUtils.getResourceIcon("Platform_1_2008_R2.png");
	private static final ImageIcon cutWinServer2008R2Icon = new ImageIcon(UiUtils.createCutImage(Host.winServer2008R2Icon.getImage()));
	
	
	// workstation:
	private static final ImageIcon workstationIcon = ResourceUtils.getResourceIcon("workstation.png");
	private static final ImageIcon cutWorkstationIcon = new ImageIcon(UiUtils.createCutImage(Host.workstationIcon.getImage()));
	
	
	// server:
	private static final ImageIcon serverIcon = ResourceUtils.getResourceIcon("server.png");
	private static final ImageIcon cutServerIcon = new ImageIcon(UiUtils.createCutImage(Host.serverIcon.getImage()));
	
	
	/**
	 * -1 means not yet computed. Once computed, the value is cached for the lifetime of the class.
	 */
	private static int maxIconWidth = -1, maxIconHeight = -1;
	
	
	/**
	 * Returns the maximum width of the icons in this class (the host icons
	 * consist of the base icon, the workstation or the server icon,
	 * and the platform icon partly covering the base icon).
	 *
	 * @return the maximum width of the host icons.
	 */
	public static int getMaxIconWidth()
	{
		if ( maxIconWidth == -1 )
		{
			int maxPlatformIconWidth = 0;
			int i = Host.icons.length;
			
			// Stops at index 1 because icons[0] may still be null here.
			while ( --i >= 1 )
			{
				maxPlatformIconWidth = Math.max(maxPlatformIconWidth, Host.icons[i].getIconWidth() );
			}
			
			maxPlatformIconWidth = Math.max(maxPlatformIconWidth, Host.win98Icon.getIconWidth() );
			maxPlatformIconWidth = Math.max(maxPlatformIconWidth, Host.winMeIcon.getIconWidth() );
			maxPlatformIconWidth = Math.max(maxPlatformIconWidth, Host.win2KIcon.getIconWidth() );
			maxPlatformIconWidth = Math.max(maxPlatformIconWidth, Host.winXPIcon.getIconWidth() );
			maxPlatformIconWidth = Math.max(maxPlatformIconWidth, Host.winServer2003Icon.getIconWidth() );
			maxPlatformIconWidth = Math.max(maxPlatformIconWidth, Host.winVistaIcon.getIconWidth() );
			maxPlatformIconWidth = Math.max(maxPlatformIconWidth, Host.winServer2008Icon.getIconWidth() );
			maxPlatformIconWidth = Math.max(maxPlatformIconWidth, Host.win7Icon.getIconWidth() );
			maxPlatformIconWidth = Math.max(maxPlatformIconWidth, Host.winServer2008R2Icon.getIconWidth() );
			
			int maxBaseIconWidth = 0;
			maxBaseIconWidth = Math.max(maxBaseIconWidth, Host.workstationIcon.getIconWidth() );
			maxBaseIconWidth = Math.max(maxBaseIconWidth, Host.serverIcon.getIconWidth() );
			
			// This is the only place that sets the offset, so it stays 0 until the first width
			// query. With a 16 px base icon it is -(8 - 1) = -7, so the platform icon overlaps the
			// base by 7 px.
			Host.platformIconXOffset = -( maxBaseIconWidth / 2 - 1 );
			
			// With 16 px base and platform icons the width is 16 + 16 - 7 = 25.
			maxIconWidth = maxBaseIconWidth + maxPlatformIconWidth + Host.platformIconXOffset;
		}
		
		return maxIconWidth;
	}
	
	
	/**
	 * Returns the maximum height of the icons in this class (the host icons
	 * consist of the base icon, the workstation or the server icon,
	 * and the platform icon partly covering the base icon).
	 *
	 * @return the maximum height of the host icons.
	 */
	public static int getMaxIconHeight()
	{
		if ( maxIconHeight == -1 )
		{
			int max = 0;
			int i = Host.icons.length;
			
			while ( --i >= 1 )
			{
				max = Math.max(max, Host.icons[i].getIconHeight() );
			}
			
			max = Math.max(max, Host.win98Icon.getIconHeight() );
			max = Math.max(max, Host.winMeIcon.getIconHeight() );
			max = Math.max(max, Host.win2KIcon.getIconHeight() );
			max = Math.max(max, Host.winXPIcon.getIconHeight() );
			max = Math.max(max, Host.winServer2003Icon.getIconHeight() );
			max = Math.max(max, Host.winVistaIcon.getIconHeight() );
			max = Math.max(max, Host.winServer2008Icon.getIconHeight() );
			max = Math.max(max, Host.win7Icon.getIconHeight() );
			max = Math.max(max, Host.winServer2008R2Icon.getIconHeight() );
			max = Math.max(max, Host.workstationIcon.getIconHeight() );
			max = Math.max(max, Host.serverIcon.getIconHeight() );
			
			// Adds interIconSpace (2 px), so tallest icon 16 gives 18.
			maxIconHeight = max + Host.interIconSpace;
		}
		
		return maxIconHeight;
	}
	
	
	// private static fields:
	private static final int platformIconYOffset = 3;
	private static final int interIconSpace = 2;
	
	private static int platformIconXOffset;
	
	
	private static final long serialVersionUID = 76815837771312039L;
	
	
	
	
	// utility functions:
	
	/**
	 * Returns the part from the beginning of <code>list</code> to the
	 * first space (if any); <code>list</code> itself if there are no spaces
	 * in <code>list</code>; or <code>null</code> if <code>list</code> is
	 * <code>null</code>.
	 * 
	 *
	 * @param list the space separated list.
	 * @return the part from the beginning of <code>list</code> to the
	 *         first space (if any); <code>list</code> itself if there
	 *         are no spaces in <code>list</code>; or <code>null</code> if
	 *         <code>list</code> is <code>null</code>.
	 */
	private static String getFirstItemFromSpaceSeparatedList(String list)
	{
		if ( list == null )
		{
			return null;
		}
		else
		{
			int i = list.indexOf(' ');
			// "a b" gives "a". A list that starts with a space gives an empty string, because
			// stored lists are not trimmed.
			return i == -1 ? list : list.substring(0, i);
		}
	}
	
	
	// private instance fields:
	
	private int osNameId = Host.PLATFORM_NT;
	/**
	 * A new Host defaults to NT version "5.1", an x86 workstation, identified by WINS name.
	 */
	private String osVersion = "5.1";
	private Type platformType = Type.WORKSTATION;
	private Architecture platformArchitecture = Architecture.X86;
	private int identityType = Host.WINS_NAME;
	private String dnsName = null;
	private String winsName = null;
	private String ipList = null;
	private String uid = null;
	private String alias = null;
	private boolean autoupdateProperties = false;
	
	
	// constructors:
	
	/**
	 * Constructs an empty <code>Host</code> that does not contain any
	 * identifying data. 
	 */
	
	public Host()
	{
	
	}
	
	
	/**
	 * Copies field by field. Strings and enums are immutable, so the copy shares them without side
	 * effects.
	 */
	public Host(Host host)
	{
		super(host);
		
		this.osNameId = host.osNameId;
		this.osVersion = host.osVersion;
		this.platformType = host.platformType;
		this.platformArchitecture = host.platformArchitecture;
		this.identityType = host.identityType;
		this.dnsName = host.dnsName;
		this.winsName = host.winsName;
		this.ipList = host.ipList;
		this.uid = host.uid;
		this.alias = host.alias;
		this.autoupdateProperties = host.autoupdateProperties;
	}
	
	
	/**
	 * Constructs a <code>Host</code>, initially configured to
	 * support only WINS name identification. 
	 * 
	 *
	 * @param winsName the WINS name.
	 */
	
	public Host(String winsName)
	{
		// Unlike setWINSName, this constructor stores a blank name as given.
		this.winsName = winsName;
	}
	
	
	/**
	 * Returns the type of identifying information to use for this
	 * <code>Host</code>.
	 * 
	 *
	 * @return the type of identifying information to use for this
	 *         <code>Host</code>
	 * @see #getIdentity()
	 * @see #WINS_NAME
	 * @see #DNS_NAME
	 * @see #IP_LIST
	 * @see #UID
	 */
	
	public synchronized int getIdentityType()
	{
		return this.identityType;
	}
	
	
	/**
	 * Sets the type of identifying information to use for this
	 * <code>Host</code>.
	 * 
	 *
	 * @param identityType the type of identifying information to use
	 *                     for this <code>Host</code>.
	 * @return <code>true</code> if <code>identityType</code> was different
	 *         from the old type used for this <code>Host</code>.
	 * @throws IllegalArgumentException if <code>identityType</code> is
	 *                                  not <code>WINS_NAME</code>,
	 *                                  <code>DNS_NAME</code>,
	 *                                  <code>IP_LIST</code> or
	 *                                  <code>UID</code>.
	 * @see #getIdentity()
	 * @see #WINS_NAME
	 * @see #DNS_NAME
	 * @see #IP_LIST
	 * @see #UID
	 */
	
	public synchronized boolean setIdentityType(int identityType)
	{
		// Relies on WINS_NAME..UID being the contiguous values 0–3.
		if ( Host.WINS_NAME <= identityType && identityType <= Host.UID )
		{
			// Setting the same value stores it again but reports no change.
			boolean result = this.identityType != identityType;
			this.identityType = identityType;
			return result;
		}
		else
		{
			throw new IllegalArgumentException("invalid identity type: " + identityType);
		}
	}
	
	
	/**
	 * Returns the identifying information for this <code>Host</code>
	 * according to the identity type set up for it.
	 * 
	 *
	 * @return the identifying information for this <code>Host</code>
	 *         according to the identity type set up for it.
	 * @see #getIdentityType()
	 * @see #setIdentityType(int)
	 */
	
	public synchronized String getIdentity()
	{
		// DNS and IP identities yield only the first entry of their space-separated list.
		switch ( this.identityType )
		{
			case Host.WINS_NAME: return this.winsName;
			case Host.DNS_NAME: return Host.getFirstItemFromSpaceSeparatedList(dnsName);
			case Host.IP_LIST: return Host.getFirstItemFromSpaceSeparatedList(this.ipList);
			case Host.UID: return this.uid;
			
			default: throw new RuntimeException("unknown identityType: " + this.identityType);
		}
	}
	
	
	/**
	 * Returns the WINS name of this <code>Host</code>.
	 * 
	 *
	 * @return the WINS name of this <code>Host</code>.
	 */
	
	public synchronized String getWINSName()
	{
		return this.winsName;
	}
	
	
	/**
	 * Sets the WINS name of this <code>Host</code>.
	 * The WINS name can be used as the label of this <code>Host</code>
	 * even when another identity type has been set up.
	 * A blank name is stored as <code>null</code>.
	 * 
	 *
	 * @param winsName the WINS name.  May be <code>null</code>.
	 * @return <code>true</code> if <code>winsName</code> was different
	 *         from the old WINS name.
	 */
	
	public synchronized boolean setWINSName(String winsName)
	{
		// Blank and null are treated alike, so setting "  " when the name is already null returns
		// false.
		if ( winsName != null && winsName.trim().length() == 0 )
		{
			winsName = null;
		}
		
		if ( ObjectUtils.notEqual(this.winsName, winsName) )
		{
			this.winsName = winsName;
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	/**
	 * Returns <code>true</code> if this <code>Host</code> has a non-<code>null</code>
	 * non-empty WINS name; <code>false</code> otherwise.
	 * 
	 *
	 * @return <code>true</code> if this <code>Host</code> has a non-<code>null</code>
	 *         non-empty WINS name; <code>false</code> otherwise.
	 */
	
	public boolean hasWinsName()
	{
		String winsName = this.getWINSName();
		// The trim check still matters because the constructor can store a blank name.
		return winsName != null && winsName.trim().length() > 0;
	}
	
	
	/**
	 * Returns the DNS names of this <code>Host</code> as a single string.
	 * 
	 *
	 * @return the DNS names of this <code>Host</code> as a single string.
	 */
	
	public synchronized String getDNSNameList()
	{
		return this.dnsName;
	}
	
	
	/**
	 * Sets the DNS names of this <code>Host</code> as a single string.
	 * 
	 * @param dnsName the DNS names.
	 * @return <code>true</code> if this <code>Host</code>'s DNS names
	 *         was different from the supplied argument before the
	 *         invocation.
	 */
	
	public synchronized boolean setDNSNameList(String dnsName)
	{
		// Only an all-blank list becomes null. Otherwise the string is kept untrimmed, spaces
		// included.
		if ( dnsName != null && dnsName.trim().length() == 0 )
		{
			dnsName = null;
		}
		
		if ( ObjectUtils.notEqual(this.dnsName, dnsName) )
		{
			this.dnsName = dnsName;
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	/**
	 * Returns <code>true</code> if this <code>Host</code> has a non-<code>null</code>
	 * non-empty DNS names.
	 * 
	 *
	 * @return <code>true</code> if this <code>Host</code> has a non-<code>null</code>
	 *         non-empty DNS names.
	 */
	
	public boolean hasDnsNames()
	{
		String dnsNames = this.getDNSNameList();
		return dnsNames != null && dnsNames.trim().length() > 0;
	}
	
	
	/**
	 * Returns the space separated list of IPs of this <code>Host</code>.
	 * 
	 *
	 * @return the space separated list of IPs of this <code>Host</code>.
	 */
	
	public synchronized String getIPList()
	{
		return this.ipList;
	}
	
	
	/**
	 * Sets the space separated list of IPs of this <code>Host</code>.
	 * 
	 *
	 * @param ipList the space separated list of IPs.
	 * @return <code>true</code> if <code>ipList</code> was different
	 *         from the old list.
	 */
	
	public synchronized boolean setIPList(String ipList)
	{
		// Only an all-blank list becomes null. Otherwise the string is kept untrimmed, spaces
		// included.
		if ( ipList != null && ipList.trim().length() == 0 )
		{
			ipList = null;
		}
		
		if ( ObjectUtils.notEqual(this.ipList, ipList) )
		{
			this.ipList = ipList;
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	/**
	 * Returns the UID of this <code>Host</code>.
	 * 
	 *
	 * @return the UID of this <code>Host</code>.
	 */
	
	public synchronized String getUID()
	{
		return this.uid;
	}
	
	
	/**
	 * Sets the UID of this <code>Host</code>.
	 * 
	 *
	 * @param uid the UID.  May be <code>null</code>.
	 * @return <code>true</code> if <code>uid</code> was different
	 *         from the old UID.
	 */
	
	public synchronized boolean setUID(String uid)
	{
		// The UID is trimmed and upper-cased, so " ab-1 " is stored as "AB-1" and compares equal
		// to "AB-1". Locale.ENGLISH keeps the mapping independent of the default locale.
		// isValidUid is not applied here.
		if ( uid != null )
		{
			uid = uid.trim();
			
			if ( uid.length() == 0 )
			{
				uid = null;
			}
			else
			{
				// Upper-casing after the blank check means an all-space UID is stored as null.
				uid = uid.toUpperCase(Locale.ENGLISH);
			}
		}
		
		if ( ObjectUtils.notEqual(this.uid, uid) )
		{
			this.uid = uid;
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	/**
	 * Returns the alias of this <code>Host</code>.
	 * If set, the alias is used as the label of this <code>Host</code>.
	 * 
	 *
	 * @return the alias of this <code>Host</code>.
	 */
	
	public synchronized String getAlias()
	{
		return this.alias;
	}
	
	
	/**
	 * Sets the alias of this <code>Host</code>.
	 * If set, the alias is used as the label of this <code>Host</code>.
	 * 
	 *
	 * @param alias the alias of this <code>Host</code>.
	 * @return <code>true</code> if <code>alias</code> was different
	 *         from the old alias.
	 */
	
	public synchronized boolean setAlias(String alias)
	{
		if ( alias != null && alias.trim().length() == 0 )
		{
			alias = null;
		}
		
		if ( ObjectUtils.notEqual(this.alias, alias) )
		{
			this.alias = alias;
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	/**
	 * Returns <code>true</code> if the properties of this
	 * <code>Host</code> are to be updated automatically.
	 *
	 * @return <code>true</code> if the properties of this
	 *         <code>Host</code> are to be updated automatically.
	 */
	
	public synchronized boolean getAutoupdateProperties()
	{
		return this.autoupdateProperties;
	}
	
	
	/**
	 * Sets whether the properties of this <code>Host</code> are
	 * to be updated automatically.
	 *
	 * @param autoupdateProperties <code>true</code> if the properties
	 *                             of this <code>Host</code> are to be
	 *                             updated automatically.
	 * @return <code>true</code> if <code>autoupdateProperties</code>
	 *         was different from the old value.
	 */
	
	public synchronized boolean setAutoupdateProperties(boolean autoupdateProperties)
	{
		boolean result = this.autoupdateProperties != autoupdateProperties;
		this.autoupdateProperties = autoupdateProperties;
		return result;
	}
	
	
	/**
	 * Returns the platform ID of this <code>Host</code>.
	 *
	 * @return the platform ID of this <code>Host</code>.
	 */
	
	public synchronized int getPlatformId()
	{
		return this.osNameId;
	}
	
	
	/**
	 * Sets the platform ID of this <code>Host</code>.
	 * 
	 *
	 * @param platformId the platform ID to set into this <code>Host</code>.
	 * @return <code>true</code> if <code>platformId</code> was different
	 *         from the old platform ID.
	 */
	
	public synchronized boolean setPlatformId(int platformId)
	{
		// No range check is done. Unknown IDs are accepted and get a fallback icon when painted.
		boolean result = this.osNameId != platformId;
		this.osNameId = platformId;
		return result;
	}
	
	
	/**
	 * Returns the platform version of this <code>Host</code>.
	 * 
	 *
	 * @return the platform version of this <code>Host</code>.
	 */
	
	public synchronized String getPlatformVersion()
	{
		return this.osVersion;
	}
	
	
	/**
	 * Sets the platform version of this <code>Host</code>.
	 * 
	 *
	 * @param platformVersion the version to set into this <code>Host</code>.
	 * @return <code>true</code> if <code>platformVersion</code> was different
	 *         from the old platform version.
	 */
	
	public synchronized boolean setPlatformVersion(String platformVersion)
	{
		// The version may become null here, replacing the "5.1" default.
		if ( platformVersion != null && platformVersion.trim().length() == 0 )
		{
			platformVersion = null;
		}
		
		if ( ObjectUtils.notEqual(this.osVersion, platformVersion) )
		{
			this.osVersion = platformVersion;
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	/**
	 * Returns the platform type of this <code>Host</code>.
	 *
	 * @return the platform type of this <code>Host</code>.
	 */
	
	public synchronized Platform.Type getPlatformType()
	{
		return this.platformType;
	}
	
	
	/**
	 * Sets the platform type to this <code>Host</code>.
	 * 
	 *
	 * @param platformType the platform type to set into this <code>Host</code>.
	 * @return <code>true</code> if <code>platformType</code> was different
	 *         from the old platform type.
	 */
	
	public synchronized boolean setPlatformType(Type platformType)
	{
		// Null is rejected here, while deserialization substitutes UNKNOWN instead.
		AssertUtils.checkParamIsNotNull(platformType);
		
		boolean result = this.platformType != platformType;
		this.platformType = platformType;
		return result;
	}
	
	
	/**
	 * Returns the platform architecture of this <code>Host</code>.
	 *
	 * @return the platform architecture of this <code>Host</code>.
	 */
	
	public synchronized Platform.Architecture getPlatformArchitecture()
	{
		return this.platformArchitecture;
	}
	
	
	/**
	 * Sets the platform architecture to this <code>Host</code>.
	 * 
	 *
	 * @param platformArchitecture the platform architecture to set into this <code>Host</code>.
	 * @return <code>true</code> if <code>platformArchitecture</code> was different
	 *         from the old platform architecture.
	 */
	
	public synchronized boolean setPlatformArchitecture(Architecture platformArchitecture)
	{
		// Null is rejected here, while deserialization substitutes UNKNOWN instead.
		AssertUtils.checkParamIsNotNull(platformArchitecture);
		
		boolean result = this.platformArchitecture != platformArchitecture;
		this.platformArchitecture = platformArchitecture;
		return result;
	}
	
	
	/**
	 * Always returns 0 because a <code>Host</code> cannot have any children.
	 *
	 * @return zero (childless).
	 */
	
	public int getChildCount()
	{
		return 0;
	}
	
	
	/**
	 * Always throws <code>IndexOutOfBoundsException</code> because
	 * <code>Host</code>s are childless.
	 * 
	 *
	 * @param index ignored.
	 * @return never returns normally.
	 * @throws IndexOutOfBoundsException always thrown,
	 */
	
	public Domain getChildAt(int index)
	{
		// A host is always a leaf, so every index is out of range.
		throw new IndexOutOfBoundsException("host does not have any children");
	}
	
	
	/**
	 * Returns <code>false</code> because a host can never have any
	 * descendants.
	 * 
	 *
	 * @param domain ignored.
	 * @return <code>false</code>.
	 */
	
	public boolean isDescendant(Domain domain)
	{
		return false;
	}
	
	
	/**
	 * Adds this host into <code>v</code> and returns <code>v</code>.
	 * 
	 *
	 * @param v the list to which this host is to be added.  It will be created
	 *          if <code>null</code>.
	 * @return <code>v</code>.
	 */
	
	public List<Host> getDescendantHosts(List<Host> v)
	{
		if ( v == null )
		{
			v = new ArrayList<Host>();
		}

		v.add(this);
		
		return v;
	}
	
	
	/**
	 * Unlike getDescendantHosts, v must not be null.
	 */
	public void addDescendantsAndSelf(List<Domain> v)
	{
		v.add(this);
	}
	
	
	/**
	 * A leaf can only match its own ID. Any other ID gives null.
	 */
	public Domain findDescendant(long id)
	{
		if ( this.getID() == id )
		{
			return this;
		}
		else
		{
			return null;
		}
	}
	
	
	/**
	 * Returns <code>true</code> to indicate that this <code>Host</code>
	 * can contain hosts: namely, itself. 
	 * 
	 *
	 * @return <code>true</code>.
	 */
	
	public boolean containsHosts()
	{
		return true;
	}
	
	
	/**
	 * Returns a string representation of this <code>Host</code>.  This is
	 * the representation that appears in the UI as the label.
	 * 
	 *
	 * @return a string representation of this <code>Host</code>, the UI label
	 *         of this <code>Host</code>.
	 */
	
	public String toString()
	{
		final DomainProperty identityRepresentingProperty = this.getVisualRepresentationProperty();
		
		// String.valueOf turns a null property value into the text "null".
		return identityRepresentingProperty != null ? String.valueOf( identityRepresentingProperty.get(this) ) :
		"<internal error: unknown identity type: " + this.getIdentityType() + '>';
	}
	
	
	/**
	 * A non-null alias always wins. Because the setters turn blank strings into null, a null check
	 * is enough for them.
	 */
	public synchronized DomainProperty getVisualRepresentationProperty()
	{
		if ( this.alias != null )
		{
			return CoreDomainProperty.ALIAS;
		}
		
		switch ( this.identityType )
		{
			case Host.WINS_NAME: return CoreDomainProperty.WINS;
			case Host.DNS_NAME: return CoreDomainProperty.DNS;
			case Host.IP_LIST: return CoreDomainProperty.IP;
			// With UID identity, the label prefers a WINS name, then DNS, then IP, and the UID
			// only when all three are null.
			case Host.UID:
				if ( this.winsName != null )
				{
					return CoreDomainProperty.WINS;
				}
				else
				if ( this.dnsName != null )
				{
					return CoreDomainProperty.DNS;
				}
				else
				if ( this.ipList != null )
				{
					return CoreDomainProperty.IP;
				}
				else
				{
					return CoreDomainProperty.UID;
				}
			
			default: throw new RuntimeException("unknown identityType: " + this.identityType);
		}
	}
	
	
	/**
	 * The host paints itself. Column and selection do not affect the icon.
	 */
	public Icon getObjectIcon(int column, boolean selected)
	{
		return this;
	}
	
	
	/**
	 * A stream without the platform type or architecture leaves them null. Replacing them with
	 * UNKNOWN keeps the non-null rule that the setters enforce.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		
		if ( this.platformType == null )
		{
			this.platformType = Type.UNKNOWN;
		}
		
		if ( this.platformArchitecture == null )
		{
			this.platformArchitecture = Architecture.UNKNOWN;
		}
	}
	
	
	// Icon:
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		Icon baseIcon;
		
		// Only SERVER gets the server base icon. UNKNOWN and every other type draw as a
		// workstation.
		if ( this.platformType == Type.SERVER )
		{
			baseIcon = this.cut ? Host.cutServerIcon : Host.serverIcon;
		}
		else
		{
			// any other platform type:
			baseIcon = this.cut ? Host.cutWorkstationIcon : Host.workstationIcon;
		}
		
		baseIcon.paintIcon(c, g, x, y);
		
		Icon platformIcon = this.getPlatformIcon();
		// The platform icon is drawn right of the base icon's width plus the negative offset, so
		// it covers part of the base, and it is shifted down 3 px.
		platformIcon.paintIcon(c, g, x + baseIcon.getIconWidth() + Host.platformIconXOffset, y + Host.platformIconYOffset);
	}
	
	private Icon getPlatformIcon()
	{
		final int osNameId = this.getPlatformId();
		final int extendedPlatformId = Platform.getExtendedPlatformId(osNameId, this.getPlatformVersion(), this.getPlatformType());
		
		Icon platformIcon;
		
		switch ( extendedPlatformId )
		{
			// no version specific icon: use the plain platform icon
			case Platform.STANDARD:
			// Extended IDs 0 and 5 have no version-specific icon and fall back to the plain icon
			// for osNameId. Any value outside 0–11 throws below.
			case Platform.WIN_95:
			{
				if ( Host.FIRST_KNOWN_PLATFORM <= osNameId && osNameId <= Host.LAST_KNOWN_PLATFORM )
				{
					platformIcon = this.cut ? Host.cutIcons[osNameId] : Host.icons[osNameId];
				}
				else
				{
					// An ID outside the known range first tries a resource named after it, so ID 7
					// looks for "Platform_7.png" beside this class. A new icon is built on every
					// call and is not cached.
					URL imageURL = Host.class.getResource("Platform_" + osNameId + ".png");
					
					if ( imageURL != null )
					{
						platformIcon = this.cut ? new ImageIcon( UiUtils.createCutImage( Toolkit.getDefaultToolkit().createImage(imageURL) ) ) :
						new ImageIcon(imageURL);
					}
					else
					{
						// Icon 0 is loaded the first time it is needed and reused afterwards.
						// cutIcons[0] is derived from it, so it must be loaded first.
						if ( Host.icons[0] == null )
						{
							Host.icons[0] = ResourceUtils.getResourceIcon("Platform_0.png");
						}
						
						if ( this.cut )
						{
							if ( Host.cutIcons[0] == null )
							{
								Host.cutIcons[0] = new ImageIcon( UiUtils.createCutImage( Host.icons[0].getImage() ) );
							}
							
							platformIcon = Host.cutIcons[0];
						}
						else
						{
							platformIcon = Host.icons[0];
						}
					}
					
				}
				break;
			}
			
			case Platform.WIN_2K: platformIcon = this.cut ? Host.cutWin2KIcon : Host.win2KIcon; break;
			case Platform.WIN_2K_SERVER: platformIcon = this.cut ? Host.cutWin2KSIcon : Host.win2KSIcon; break;
			case Platform.WIN_XP: platformIcon = this.cut ? Host.cutWinXPIcon : Host.winXPIcon; break;
			case Platform.WIN_2003: platformIcon = this.cut ? Host.cutWinServer2003Icon : Host.winServer2003Icon; break;
			case Platform.WIN_98: platformIcon = this.cut ? Host.cutWin98Icon : Host.win98Icon; break;
			case Platform.WIN_ME: platformIcon = this.cut ? Host.cutWinMeIcon : Host.winMeIcon; break;
			case Platform.WIN_VISTA: platformIcon = this.cut ? Host.cutWinVistaIcon : Host.winVistaIcon; break;
			case Platform.WIN_2008: platformIcon = this.cut ? Host.cutWinServer2008Icon : Host.winServer2008Icon; break;
			case Platform.WIN_2008_R2: platformIcon = this.cut ? Host.cutWinServer2008R2Icon : Host.winServer2008R2Icon; break;
			case Platform.WIN_7: platformIcon = this.cut ? Host.cutWin7Icon : Host.win7Icon; break;
			
			default: throw new RuntimeException("unknown extended platform ID: " + extendedPlatformId);
		}
		
		return platformIcon;
	}
	
	
	/**
	 * Every host reports the same maximum size whatever its platform, so icons line up.
	 */
	public int getIconWidth()
	{
		return getMaxIconWidth();
	}
	
	
	/**
	 * Includes the 2 px spacing added in getMaxIconHeight.
	 */
	public int getIconHeight()
	{
		return getMaxIconHeight();
	}
}
