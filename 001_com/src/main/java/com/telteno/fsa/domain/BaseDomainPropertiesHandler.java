package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpInt;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.dialogs.IdentitiesPropertiesPage;
import com.telteno.fsa.domain.dialogs.MiscellaneousPropertiesPage;
import com.telteno.fsa.domain.dialogs.PlatformPropertiesPage;
import com.telteno.fsa.message.MessageManager;
import com.telteno.fsa.mib.FSMAOIDConsts;
import com.telteno.fsa.product.Platform;
import com.telteno.fsa.status.StatusManager;
import com.telteno.fsa.ui.GUIManager;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.net.DNSName;
import com.telteno.shaded.common.net.IP;
import com.telteno.shaded.common.net.WINSName;
import com.telteno.shaded.common.util.IniFile;
import com.telteno.shaded.common.util.Resources;

import java.io.UTFDataFormatException;
import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handler for all core domain properties including host identities, platform
 * and a few more.
 */
final class BaseDomainPropertiesHandler implements DomainPropertiesHandler, FSMAOIDConsts, Debug {
	//--- actions to handle domain property conflicts	
	
	private static final int	UNKNOWN_ACTION	= -1;
	private static final int	REPLACE_PROPERTIES_ACTION = 0;
	private static final int	CREATE_ALIAS_ACTION = 1;
	private static final int	SKIP_ACTION = 2;
	
	//--- autoreg file parameters	
	
	private static final int UTF8 = 0;
	private static final int Latin1 = 1;
	static final IniFile.ByteString headerSectionName = new IniFile.ByteString( "header" );
	static final IniFile.ByteString encodingEntry = new IniFile.ByteString( "message_encoding" );
	static final IniFile.ByteString identitySectionName = new IniFile.ByteString( "identity" );	
	static final IniFile.ByteString winsNameEntry = new IniFile.ByteString( "wins_name" );
	static final IniFile.ByteString dnsNamesEntry = new IniFile.ByteString( "dns_names" );
	static final IniFile.ByteString ipAddressesEntry = new IniFile.ByteString( "ip_addresses" );
	static final IniFile.ByteString uidEntry = new IniFile.ByteString( "uid" );
	static final IniFile.ByteString platformSectionName = new IniFile.ByteString( "platform" );
	static final IniFile.ByteString osTypeEntry = new IniFile.ByteString( "os_name" );
	static final IniFile.ByteString osVersionEntry = new IniFile.ByteString( "os_version" );	
	
	//--- property indexes
	
	private static final int UNIQUE_PROP_COUNT = 2;
	/**
	 * Both indexes must stay below UNIQUE_PROP_COUNT, because the uniqueProps maps are indexed
	 * with them.
	 */
	private static final int UNIQUE_PROP_IDENTITY = 0;
	private static final int UNIQUE_PROP_VISUAL_REPRESENTATION = 1;
	
	/**
	 * Must equal the number of *_PROP_INDEX constants. The static blocks fill PropIDs and
	 * PropNames by those indexes, and a slot left null would make getPropertyIndex throw
	 * NullPointerException.
	 */
	private static final int PROP_COUNT = 8;
	
	private static final int WINS_PROP_INDEX = 0;
	private static final int DNS_PROP_INDEX = 1;
	private static final int IP_PROP_INDEX = 2;
	private static final int PLATFORM_PROP_INDEX = 3;
	private static final int PLATFORM_VERSION_PROP_INDEX = 4;
	private static final int UID_PROP_INDEX = 5;
	private static final int ALIAS_PROP_INDEX = 6;
	private static final int COMMENT_PROP_INDEX = 7;
			
	//--- property ids
	
	static final String WINS_PROP_ID = "2213.11.6";
	static final String DNS_PROP_ID = "2213.11.7";
	static final String IP_PROP_ID = "2213.11.8";
	static final String PLATFORM_PROP_ID = "2213.11.4";
	static final String PLATFORM_VERSION_PROP_ID = "2213.11.5";
	static final String UID_PROP_ID = "2213.11.9";	
	static final String ALIAS_PROP_ID = "2213.11.alias";
	static final String COMMENT_PROP_ID = "2213.11.comment";		
		
	private static final String[] PropIDs = new String[ PROP_COUNT ];
	static {
		PropIDs[ WINS_PROP_INDEX ] = WINS_PROP_ID;
		PropIDs[ DNS_PROP_INDEX ] = DNS_PROP_ID;
		PropIDs[ IP_PROP_INDEX ] = IP_PROP_ID;
		PropIDs[ PLATFORM_PROP_INDEX ] = PLATFORM_PROP_ID;
		PropIDs[ PLATFORM_VERSION_PROP_INDEX ] = PLATFORM_VERSION_PROP_ID;
		PropIDs[ UID_PROP_INDEX ] = UID_PROP_ID;
		PropIDs[ ALIAS_PROP_INDEX ] = ALIAS_PROP_ID;
		PropIDs[ COMMENT_PROP_INDEX ] = COMMENT_PROP_ID;
	}
	
	//--- property names
	
	private static final String[] PropNames = new String[ PROP_COUNT ];
	static {
		PropNames[ WINS_PROP_INDEX ] = Resources.get( "winsName" );
		PropNames[ DNS_PROP_INDEX ] = Resources.get( "dnsName" );
		PropNames[ IP_PROP_INDEX ] = Resources.get( "ip" );
		PropNames[ PLATFORM_PROP_INDEX ] = Resources.get( "osName" );
		PropNames[ PLATFORM_VERSION_PROP_INDEX ] = Resources.get( "osVersion" );
		PropNames[ UID_PROP_INDEX ] = Resources.get( "uid" );
		PropNames[ ALIAS_PROP_INDEX ] = Resources.get( "alias" );
		PropNames[ COMMENT_PROP_INDEX ] = Resources.get( "comment" );
	}

	//--- log file parameters
	
	static final JTrace T = JTrace.CREATE_TRACE();

	/**
	 * Resolved once at class load. Every autoupdate message carries both the localized and the
	 * default-language queue name and text.
	 */
	private static final String autoupdateQueueName = Resources.get( "autoupdateQueueName" );
	private static final String nonLocalizedAutoupdateQueueName =
		Resources.getDefaultString( "autoupdateQueueName" );
	private static final String autoupdateMessageLog = "Host_Properties_Autoupdate";
			
	//--- member vars
	
	private final FsaPrivateApi	fsa; 
	private final MessageManager messageManager;
	private final StatusManager statusManager;
	private final DomainManagerPrv domainManager;
	private final GUIManager guiManager;
	
	/**
	 * Holds the user's conflict choice for the current uniqueness check;
	 * startPropertyUniquenessCheck resets it.
	 */
	private int action = UNKNOWN_ACTION;
	/**
	 * These indexes follow the combined handler's numbering and are refreshed by
	 * getDomainPropertyIndexes before each update pass.
	 */
	private int platformPropertyIndex;
	private int platformVersionPropertyIndex;
	private int winsNamePropertyIndex;
	private int dnsNamesPropertyIndex;
	private int ipAddressListPropertyIndex;
	private int uidPropertyIndex;
	private int aliasPropertyIndex;
	private int commentPropertyIndex;
	
	/**
	 * The only constructor available.
	 */
	public BaseDomainPropertiesHandler( FsaPrivateApi fsa ) {
		this.fsa = fsa;
		messageManager = fsa.getMessageManagerPrv();
		statusManager = fsa.getStatusManagerPrv();
		domainManager = fsa.getDomainManagerPrv();
		guiManager = fsa.getGUIManagerPrv();
	}

//-----------------------------------------------------------------------------
// autoreg operation
//-----------------------------------------------------------------------------
		
	/**
	 * Inits a host just created by autoreg using data stored in the given
	 * autoreg file. The autoreg file may not have been checked, so the method
	 * validates each value before applying it.
	 */
	public final void initHostPropertiesFromAutoreg( Host newHost, IniFile autoregFile )
		throws IllegalArgumentException {
			
		//--- init credentials
				
		initIdentity( newHost, autoregFile );
				
		//--- init platform
				
		initPlatform( newHost, autoregFile );
	}
	
	private void initIdentity( Host newHost, IniFile autoreg ) throws IllegalArgumentException {		
		
		//--- check the encoding
		
		int encoding;
		
		// A missing or blank message_encoding means Latin-1, and any value other than utf-8, in
		// any case, is rejected. Only the WINS name is read through the UTF-8 decoder; the IP, DNS
		// and UID entries always come raw from the section map.
		String encodingStr = autoreg.getString( headerSectionName, encodingEntry );
		if( encodingStr == null || encodingStr.trim().length() == 0 ) {
			encoding = Latin1;
		} else {
			if( !encodingStr.equalsIgnoreCase( "utf-8" ) )
				throw new IllegalArgumentException( Resources.get( "unsupportedEncoding", encodingStr ) );
				
			encoding = UTF8;
		}		
		
		boolean identified = false;
		
		// The identity section is required even when every entry in it is empty. At least one of
		// the four entries must be set, or the final check throws.
		Map identitySection = autoreg.getSection( identitySectionName );
		if( identitySection == null )
			throw new IllegalArgumentException( Resources.get( "missingIdentitySection" ) );
		
		// WINS
		
		String winsName;
		
		if( encoding == UTF8 ) {	
			try {
				winsName = autoreg.getUTF8String( identitySectionName, winsNameEntry );
			} catch( UTFDataFormatException e ) {
				throw new IllegalArgumentException( Resources.get( "incorrectlyUTFencodedWINS" ) );
			}
		} else
			winsName = (String)identitySection.get( winsNameEntry );
		
		// IP address list
		
		String ipList = (String)identitySection.get( ipAddressesEntry );
		// The identity blocks run in the order IP, DNS, WINS, UID, and each one overwrites the
		// identity type, so the last value present decides it. With both ip_addresses and
		// wins_name filled, the type ends as 0. A valid uid always ends it as 3.
		if( ipList != null && ipList.trim().length() > 0 ) {
			
			if( !IP.isValidList( ipList ) )
				throw new IllegalArgumentException( Resources.get( "invalidIPFormat", ipList ) );
			
			newHost.setIPList( ipList );
			newHost.setIdentityType( 2 );
			identified = true;
		}
		
		// DNS
		
		String dnsName = (String)identitySection.get( dnsNamesEntry );
		if( dnsName != null && dnsName.trim().length() > 0 ) {
			
			if( !DNSName.isValidList( dnsName ) )
				throw new IllegalArgumentException( Resources.get( "invalidDNSFormat", dnsName ) );
			
			newHost.setDNSNameList( dnsName );
			newHost.setIdentityType( 1 );
			identified = true;
		}
		
		if( winsName != null && winsName.trim().length() > 0 ) {
			
			if( !WINSName.isValid( winsName ) )
				throw new IllegalArgumentException( Resources.get( "invalidWINSFormat", winsName ) );
			
			newHost.setWINSName( winsName );
			newHost.setIdentityType( 0 );
			identified = true;			
		}
									
		// UID
		
		String uid = (String)identitySection.get( uidEntry );
		if( uid != null && uid.trim().length() > 0 ) {
			
			if( !Host.isValidUID( uid ) )
				throw new IllegalArgumentException( Resources.get( "invalidUIDFormat", uid ) );
			
			newHost.setUID( uid );
			newHost.setIdentityType( 3 );
			identified = true;
		}

		// if the host haven't been identified yet then throw an exception
		
		if( !identified )
			throw new IllegalArgumentException( Resources.get( "undefinedHostIdentity" ) );
	}
	
	private void initPlatform( Host newHost, IniFile autoreg ) throws IllegalArgumentException {
		Map platformSection = autoreg.getSection( platformSectionName );
		if( platformSection == null )
			throw new IllegalArgumentException( Resources.get( "missingPlatformSection" ) );		
				
		// platform type
		
		String osType = (String)platformSection.get( osTypeEntry );
		if( osType == null )
			throw new IllegalArgumentException( Resources.get( "undefinedHostOS" ) );
		
		// The catch handles only NumberFormatException. The IllegalArgumentException for IDs below
		// 1 is its superclass and so passes through unchanged. osType is not trimmed, so " 5"
		// fails parseInt and is reported as invalid.
		try {
			int osTypeID = Integer.parseInt( osType );
			
			if( osTypeID < 1 )
				throw new IllegalArgumentException(
					Resources.get( "invalidHostOSDef", new Integer( osTypeID ) ) );
				
			newHost.setPlatformID( osTypeID );
		}
		catch( NumberFormatException e ) {
			throw new IllegalArgumentException( Resources.get( "invalidHostOSDef", osType ) );
		}
		
		// platform version
		
		String osVersion = (String)platformSection.get( osVersionEntry );
		if( osVersion != null )
			osVersion = osVersion.trim();
			
		// The version is trimmed and stored trimmed; a missing or blank version is rejected.
		if( osVersion == null || osVersion.length() == 0 )
			throw new IllegalArgumentException( Resources.get( "undefinedHostOSVersion" ) );
			
		newHost.setPlatformVersion( osVersion );
	}
			
//-----------------------------------------------------------------------------
//  host properties replication
//-----------------------------------------------------------------------------
	
	public final void initHostPropertiesFromHost
		( Host hostBeingInited, Host hostToGetPropertiesFrom,
		  Object domainUpdateTicket ) {

		// cache important property indexes

		getDomainPropertyIndexes();
		
		// send an event to notify the domain manager about the domain data change which is about
		// to happen
		
		domainManager.domainWillBeUpdated( domainUpdateTicket, hostBeingInited );
		
		BitSet updatedProperties = null;
		
		// WINS
		
		String winsName = hostBeingInited.getWINSName();
		// Only empty target fields are filled. The setter runs only when the field is blank, and a
		// true result marks the bit.
		if( ( winsName == null || winsName.trim().length() == 0 ) &&
			hostBeingInited.setWINSName( hostToGetPropertiesFrom.getWINSName() ) ) {
				
			if( updatedProperties == null )
				updatedProperties = new BitSet();
			
			updatedProperties.set( winsNamePropertyIndex );
		}
			
		// DNS
		
		String dnsNameList = hostBeingInited.getDNSNameList();
		if( ( dnsNameList == null || dnsNameList.trim().length() == 0 ) &&
			hostBeingInited.setDNSNameList( hostToGetPropertiesFrom.getDNSNameList() ) ) {
				
			if( updatedProperties == null )
				updatedProperties = new BitSet();
			
			updatedProperties.set( dnsNamesPropertyIndex );
		}
		
		// IP address list
			
		String ipList = hostBeingInited.getIPList();
		if( ( ipList == null || ipList.trim().length() == 0 ) &&
			hostBeingInited.setIPList( hostToGetPropertiesFrom.getIPList() ) ) {
				
			if( updatedProperties == null )
				updatedProperties = new BitSet();
			
			updatedProperties.set( ipAddressListPropertyIndex );
		}
		
		// alias
		
		String alias = hostBeingInited.getAlias();
		if( ( alias == null || alias.trim().length() == 0 ) &&
			hostBeingInited.setAlias( hostToGetPropertiesFrom.getAlias() ) ) {
				
			if( updatedProperties == null )
				updatedProperties = new BitSet();
			
			updatedProperties.set( aliasPropertyIndex );
		}
		
		// platform information
		
		int platformID = hostBeingInited.getPlatformID();
		String osVersion = hostBeingInited.getPlatformVersion();
		// Platform data is copied when the ID is 0, when the version is blank, or when the ID is 2
		// with a version starting with 4.0. ID and version are then copied together.
		if( platformID == 0 ||
			osVersion == null || osVersion.trim().length() == 0 ||
			( platformID == 2 && osVersion.trim().startsWith( "4.0" ) ) ) {
			
			// TODO: if version not defined: change platform only when it is possible to
			// acquire the platform version, when not, keep the old value; HOWTO implement?
			
			// platform ID
			
			if( hostBeingInited.setPlatformID( hostToGetPropertiesFrom.getPlatformID() ) ) {
				
				if( updatedProperties == null )
					updatedProperties = new BitSet();
				
				updatedProperties.set( platformPropertyIndex );
			}
			
			// platform version
			
			if( hostBeingInited.setPlatformVersion( hostToGetPropertiesFrom.getPlatformVersion() ) ) {
				
				if( updatedProperties == null )
					updatedProperties = new BitSet();
				
				// The platform bit is set along with the version bit because the shown platform
				// value is built from both ID and version through
				// Platform.getExtendedPlatformName.
				updatedProperties.set( platformPropertyIndex );
				updatedProperties.set( platformVersionPropertyIndex );
			}
		}
		
		// UID
		
		String uid = hostBeingInited.getUID();
		// The UID is copied only when the source has a non-empty one, and then the identity type
		// also becomes 3.
		if( uid == null || uid.trim().length() == 0 ) {
			
			uid = hostToGetPropertiesFrom.getUID();
			if( uid != null && uid.trim().length() > 0 ) {
				
				// set the UID 

				if( hostBeingInited.setUID( uid ) ) {
					
					if( updatedProperties == null )
						updatedProperties = new BitSet();

					updatedProperties.set( uidPropertyIndex );
				}

				// switch the identity

				if( hostBeingInited.setIdentityType( 3 ) ) {
					// Allocating the set without marking any bit still makes domainUpdated fire.
					// When the identity type was the only change, the listener gets an empty set.
					if( updatedProperties == null )
						updatedProperties = new BitSet();					
				}
			}
			
		}
		
		// comment
		
		String comment = hostBeingInited.getComment();
		if( ( comment == null || comment.trim().length() == 0 ) &&
			hostBeingInited.setComment( hostToGetPropertiesFrom.getComment() ) ) {
				
			if( updatedProperties == null )
				updatedProperties = new BitSet();
			
			updatedProperties.set( commentPropertyIndex );
		}		
		
		//--- send an event notifying that the domain data has been updated if needed
		
		if( updatedProperties != null )
			domainManager.domainUpdated( domainUpdateTicket, hostBeingInited, updatedProperties );
	}
	
	public final void replaceHostPropertiesFromHost
		( Host hostBeingUpdated, Host hostToGetPropertiesFrom,
		  Object domainUpdateTicket ) {

		// cache important property indexes

		getDomainPropertyIndexes();
		
		// send an event to notify the domain manager about the domain data change which is about
		// to happen

		domainManager.domainWillBeUpdated( domainUpdateTicket, hostBeingUpdated );
		
		BitSet updatedProperties = null;
		
		// WINS
		
		String winsName = hostToGetPropertiesFrom.getWINSName();
		// Only non-empty source values overwrite, so an empty source field leaves the target
		// unchanged.
		if( winsName != null && winsName.trim().length() > 0 &&
			hostBeingUpdated.setWINSName( winsName ) ) {
				
			if( updatedProperties == null )
				updatedProperties = new BitSet();
			
			updatedProperties.set( winsNamePropertyIndex );
		}
			
		// DNS
		
		String dnsNameList = hostToGetPropertiesFrom.getDNSNameList();
		if( dnsNameList != null && dnsNameList.trim().length() > 0 &&
			hostBeingUpdated.setDNSNameList( dnsNameList ) ) {
				
			if( updatedProperties == null )
				updatedProperties = new BitSet();
			
			updatedProperties.set( dnsNamesPropertyIndex );
		}
		
		// IP address list
			
		String ipList = hostToGetPropertiesFrom.getIPList();
		if( ipList != null && ipList.trim().length() > 0 &&
			hostBeingUpdated.setIPList( ipList ) ) {
				
			if( updatedProperties == null )
				updatedProperties = new BitSet();
			
			updatedProperties.set( ipAddressListPropertyIndex );
		}
		
		// alias
		
		String alias = hostToGetPropertiesFrom.getAlias();
		if( alias != null && alias.trim().length() > 0 &&
			hostBeingUpdated.setAlias( alias ) ) {
				
			if( updatedProperties == null )
				updatedProperties = new BitSet();

			updatedProperties.set( aliasPropertyIndex );
		}
		
		// platform information
		
		// - platform ID
				
		int platformID = hostToGetPropertiesFrom.getPlatformID();
		// Platform ID and version are passed to the setters unconditionally, unlike the other
		// fields, so a 0 ID or a null version from the source is applied too.
		if( hostBeingUpdated.setPlatformID( platformID ) ) {
			
			if( updatedProperties == null )
				updatedProperties = new BitSet();
			
			updatedProperties.set( platformPropertyIndex );
		}
			
		// - platform version
		
		String platformVersion = hostToGetPropertiesFrom.getPlatformVersion();
		
		if( hostBeingUpdated.setPlatformVersion( platformVersion ) ) {
			
			if( updatedProperties == null )
				updatedProperties = new BitSet();
			
			updatedProperties.set( platformPropertyIndex );
			updatedProperties.set( platformVersionPropertyIndex );
		}
		
		// - UID
				
		String uid = hostToGetPropertiesFrom.getUID();
		// A non-empty source UID also switches the identity type to 3; that switch allocates the
		// set without marking a bit.
		if( uid != null && uid.trim().length() > 0 ) {
				
			// set the UID 

			if( hostBeingUpdated.setUID( uid ) ) {
				
				if( updatedProperties == null )
					updatedProperties = new BitSet();

				updatedProperties.set( uidPropertyIndex );
			}

			// switch the identity

			if( hostBeingUpdated.setIdentityType( 3 ) )
				if( updatedProperties == null )
					updatedProperties = new BitSet();
		}
		
		// comment
		
		String comment = hostToGetPropertiesFrom.getComment();
		if( comment != null && comment.trim().length() > 0 &&
			hostBeingUpdated.setComment( comment ) ) {
				
			if( updatedProperties == null )
				updatedProperties = new BitSet();
			
			updatedProperties.set( commentPropertyIndex );
		}		
		
		//--- send an event notifying that the domain data has been updated if needed
		
		if( updatedProperties != null )
			domainManager.domainUpdated( domainUpdateTicket, hostBeingUpdated, updatedProperties );
	}	
	
//-----------------------------------------------------------------------------
//  unique property operation in domain manager
//-----------------------------------------------------------------------------
	
	public final int getUniquePropertiesCount() {
		return UNIQUE_PROP_COUNT;
	}
	
	public final String getUniquePropertyValue( Domain domain, int propertyIndex ) {
		String value;
		
		switch( propertyIndex ) {
			case UNIQUE_PROP_IDENTITY :
				// Values are lowercased so keys compare case-insensitively. Non-host domains have
				// no identity key and give null.
				value = ( domain.isHost() ? ( (Host)domain ).getIdentity().toLowerCase() : null );
				break;
			
			case UNIQUE_PROP_VISUAL_REPRESENTATION :
				value = domain.toString().toLowerCase();
				break;
				
			default :
				throw new IllegalArgumentException(
					"unexpected unique property index: " + propertyIndex );
		}
		
		return value;
	}
	
	public final void startPropertyUniquenessCheck() {
		action = UNKNOWN_ACTION;
	}
	
	/**
	 * Handles display name conflicts between hosts with the same WINS name.
	 * The user is asked once per uniqueness check whether to replace the
	 * existing host properties, create an alias or skip the host.
	 */
	public final int handleUniquePropertyConflict
		( int propertyIndex, Domain existingDomain,
		  Domain domainBeingAdded, Map[] uniqueProps,
		  Object domainUpdateTicket ) {
			
		// Only a visual representation clash with an existing host that has a parent is handled,
		// and only when both WINS names match ignoring case; every other conflict returns 2.
		// domainBeingAdded is cast to Host without a check, so such a clash must come from a host
		// being added.
		if( propertyIndex == UNIQUE_PROP_VISUAL_REPRESENTATION &&
			existingDomain.isHost() &&
			existingDomain.getParent() != null ) {
				
			Host existingHost = (Host)existingDomain;
			Host hostBeingAdded = (Host)domainBeingAdded;
			
			if( existingHost.getWINSName() != null &&
				existingHost.getWINSName().equalsIgnoreCase( hostBeingAdded.getWINSName() ) ) {
					
				switch( action ) {
					
					case UNKNOWN_ACTION :
						// The choice is asked once and kept in action until
						// startPropertyUniquenessCheck resets it; the recursive call then reruns
						// with the chosen action. A result of -1 equals UNKNOWN_ACTION and asks
						// again, and any other value outside 0 to 2 reaches the default and
						// throws.
						action = askAction();
						return handleUniquePropertyConflict
							( propertyIndex, existingDomain, domainBeingAdded, uniqueProps,
							  domainUpdateTicket );
					
					case REPLACE_PROPERTIES_ACTION :
						replaceHostProperties( existingHost, hostBeingAdded, uniqueProps, domainUpdateTicket );
						return 1;
					
					case CREATE_ALIAS_ACTION :
						return createAlias( hostBeingAdded );
					
					case SKIP_ACTION :
						return 2;
					
					default :
						throw new RuntimeException( "unknown action: " + action );
				}
			}
		}
		return 2;
	}
	
	private int askAction() {
		String replacePropertiesOption = Resources.get( "replaceProperties" );
		String createAliasOption = Resources.get( "createAlias" );
		String skipOption = Resources.get( "skip" );
		
		// The options are listed in the order of REPLACE_PROPERTIES_ACTION, CREATE_ALIAS_ACTION
		// and SKIP_ACTION (0, 1, 2), because the returned value is used directly as the action.
		return guiManager.showOptionDialog
			( Resources.get( "displayNameConflictAction" ),
			  0, 3, null,
			  new Object[] { replacePropertiesOption, createAliasOption, skipOption },
			  skipOption, false, false );
	}
	
	/**
	 * Replaces the host old properties with fresh ones. To handle all unique
	 * property types it put a new key to the map and remove the old one.
	 */
	private void replaceHostProperties
		( Host existingHost, Host hostBeingAdded, Map[] uniqueProps,
		  Object domainUpdateTicket ) {
		final DomainPropertiesHandler combinedDomainPropertiesHandler =
			domainManager.getCombinedDomainPropertiesHandler();
		
		// remove the key for the original domain from the structures
		// with the unique properties
		
		for( int i = combinedDomainPropertiesHandler.getUniquePropertiesCount(); --i >= 0; ) {
			// Keys are derived from the host's current values, so the old ones must be removed
			// before the properties change. A null value means this handler has no key for the
			// domain and is skipped.
			String prop = combinedDomainPropertiesHandler.getUniquePropertyValue( existingHost, i );
			
			// some domain have parts with unique properties
			
			if( prop != null )
				uniqueProps[ i ].remove( prop );
		}
		
		// replace the auth host properties using properties from the host
		// being imported
		
		combinedDomainPropertiesHandler.replaceHostPropertiesFromHost
		( existingHost, hostBeingAdded, domainUpdateTicket );
		
		// add keys of the domain to the structures with unique properties
		
		for( int j = combinedDomainPropertiesHandler.getUniquePropertiesCount(); --j >= 0; ) {
			// Recomputed after the replace so the keys reflect the replaced values.
			String prop = combinedDomainPropertiesHandler.getUniquePropertyValue( existingHost, j );
			
			if( prop != null )
				uniqueProps[j].put( prop, existingHost );
		}
	}
	
	private int createAlias( Host hostBeingAdded ) {
		// An alias that is already set is kept, and 2 is returned; 0 means the alias was assigned.
		final String alias = hostBeingAdded.getAlias();

		// check if it is already set
		
		if( alias != null && alias.trim().length() > 0 )
			return 2;
		
		// determine the initial value of the alias
		
		final String uid = hostBeingAdded.getUID();
		final boolean uidIsNotEmpty = ( uid != null && uid.trim().length() > 0 );
		// For example, a host shown as ws01 with UID abc gets "ws01 (abc)", and without a UID it
		// gets "ws01 [2]".
		String newAlias = hostBeingAdded.toString()
			+ ( uidIsNotEmpty ? " (" + uid + ')' : " [2]" );
		
		// store the alias
		
		hostBeingAdded.setAlias( newAlias );
		
		//--- return no error
		
		return 0;
	}	
	
	public final String getPropertyUniquenessErrorMessage
		( Domain conflictingDomain, Domain domainBeingChecked, int propertyIndex ) {
		
		String message;
		
		switch( propertyIndex ) {
			case UNIQUE_PROP_IDENTITY :
				message = Resources.get
					( "propUniquenessError.identity", conflictingDomain, domainBeingChecked );
				break;
			
			case UNIQUE_PROP_VISUAL_REPRESENTATION :
				message = conflictingDomain.isHost() ?
					Resources.get( "propUniquenessError.toString.host", conflictingDomain ) :
					Resources.get( "propUniquenessError.toString.domain", conflictingDomain );
				break;
				
			default :
				throw new IllegalArgumentException(
					"unexpected unique property index: " + propertyIndex );
		}
		
		return message;
	}
	
	public final void finishPropertyUniquenessCheck() {
	}
	
//-----------------------------------------------------------------------------
// gui operation
//-----------------------------------------------------------------------------
	
	public final void getPropertiesPages( Domain domain, List pages ) {		
		if( domain.isHost() ) {	
			pages.add( new IdentitiesPropertiesPage( fsa ) );
			pages.add( new PlatformPropertiesPage( fsa ) );
			pages.add( new MiscellaneousPropertiesPage( fsa ) );
		}
	}
	
//-----------------------------------------------------------------------------
// information operation
//-----------------------------------------------------------------------------
	
	public final int getPropertiesCount() {
		return PROP_COUNT;
	}

	public final String getPropertyID( int propertyIndex ) {
		if( propertyIndex >= PROP_COUNT || propertyIndex < 0 )
			throw new IllegalArgumentException( "unknown property index: " + propertyIndex );
		
		return( PropIDs[ propertyIndex ] );		
	}
	
	public final int getPropertyIndex( String propertyID ) {
		int i = PROP_COUNT;
		
		// Searches from the end; an unknown or null ID gives -1.
		while( --i >= 0 )
			if( PropIDs[i].equals( propertyID ) )
				return i;

		return -1;
	}
	
	public final String getPropertyName( int propertyIndex ) {
		if( propertyIndex >= PROP_COUNT || propertyIndex < 0 )
			throw new IllegalArgumentException( "unknown property index: " + propertyIndex );
		
		return( PropNames[ propertyIndex ] );
	}
	
	public final String getPropertyValue( Domain domain, int propertyIndex ) {
		if( domain.isHost() ) {
			Host host = (Host)domain;

			switch( propertyIndex ) {			
				case WINS_PROP_INDEX :
					return host.getWINSName();
				
				case DNS_PROP_INDEX :
					return host.getDNSNameList();
				
				case IP_PROP_INDEX :
					return host.getIPList();
				
				case PLATFORM_PROP_INDEX :
					return Platform.getExtendedPlatformName
							( host.getPlatformID(), host.getPlatformVersion() );
				
				case PLATFORM_VERSION_PROP_INDEX :
					return host.getPlatformVersion();
				
				case UID_PROP_INDEX :
					return host.getUID();
				
				case ALIAS_PROP_INDEX :
					return host.getAlias();
				
				case COMMENT_PROP_INDEX :
					return host.getComment();
				
				default :
					throw new IllegalArgumentException(
						"unknown property index: " + propertyIndex );
			}
		} else {
			
			// TODO: udpdate domain description internal data storage

			switch( propertyIndex ) {

				case ALIAS_PROP_INDEX :
					// Non-host domains are cast to SuperDomain, and their alias is their name.
					return( (SuperDomain)domain ).getName();

				case COMMENT_PROP_INDEX :
					return( domain.getComment() );

				case WINS_PROP_INDEX :
				case DNS_PROP_INDEX :
				case IP_PROP_INDEX :
				case PLATFORM_PROP_INDEX :
				case PLATFORM_VERSION_PROP_INDEX :
				case UID_PROP_INDEX :
					return null;
				
				default :
					throw new IllegalArgumentException(
						"unknown property index: " + propertyIndex );
			}
		}
	}
	
	public final void getHostPropertyOIDs( Set oids ) {
		// Kept in step with the OIDs read in updateHostPropertiesFromStatus. The last number
		// matches the property ID suffix, for example 90.6 for WINS_PROP_ID 2213.11.6. Alias and
		// comment have no status OID.
		oids.add( "1.3.6.1.4.1.2213.11.2.90.4" );
		oids.add( "1.3.6.1.4.1.2213.11.2.90.5" );
		oids.add( "1.3.6.1.4.1.2213.11.2.90.6" );
		oids.add( "1.3.6.1.4.1.2213.11.2.90.7" );
		oids.add( "1.3.6.1.4.1.2213.11.2.90.8" );
		oids.add( "1.3.6.1.4.1.2213.11.2.90.9" );
	}
	
//-----------------------------------------------------------------------------
// status operation
//-----------------------------------------------------------------------------
	
	public final void updateHostPropertiesFromStatus
		( Collection hosts, Collection updatedOIDs, Collection hostsWithChangedPropertiesOut,
		  Object domainsUpdateTicket ) {
			
		// cache OID existence
		
		final boolean updatePlatform = updatedOIDs.contains( "1.3.6.1.4.1.2213.11.2.90.4" );
		final boolean updatePlatformVersion = updatedOIDs.contains( "1.3.6.1.4.1.2213.11.2.90.5" );
		final boolean updateWinsName = updatedOIDs.contains( "1.3.6.1.4.1.2213.11.2.90.6" );
		final boolean updateDnsName = updatedOIDs.contains( "1.3.6.1.4.1.2213.11.2.90.7" );
		final boolean updateIpList = updatedOIDs.contains( "1.3.6.1.4.1.2213.11.2.90.8" );
		final boolean updateUID = updatedOIDs.contains( "1.3.6.1.4.1.2213.11.2.90.9" );
		
		// cache domain property indexes

		this.getDomainPropertyIndexes();
		
		// create a map with updated properties, will be modyfied for each processed host
		
		BitSet updatedProperties = new BitSet();
		
		// process the hosts
		
		Iterator hostsInterator = hosts.iterator();
		
		// The loop counts hosts.size() down while pulling from the iterator, so the collection
		// must not change size during the call.
		for( int i = hosts.size(); --i >= 0; ) {
			Host host = (Host)hostsInterator.next();
			
			// reset domain property update indicator
			updatedProperties.clear();
			
			// notify about the properties change
			
			domainManager.domainWillBeUpdated( domainsUpdateTicket, host );
			
			// Results are combined with |=, which does not short-circuit, so every enabled step
			// runs even after an earlier one succeeded.
			boolean updated = false;
			
			//--- UID update, not relevan with/without host propetties autoupdate
			if( updateUID && host.getUID() == null )
				updated |= initUID( host, updatedProperties );
				
			// The UID is handled above regardless of this flag, and only for a null UID, not an
			// empty one. The other properties change only for hosts with autoupdate enabled.
			if( host.getAutoupdateProperties() ) {
				
				//--- update property when autoupdate enabled
					
				if( updatePlatform )
					updated |= updatePlatform( host, updatedProperties );
					
				if( updatePlatformVersion )
					updated |= updatePlatformVersion( host, updatedProperties );
					
				if( updateWinsName )
					updated |= updateWinsName( host, updatedProperties );
					
				if( updateDnsName )
					updated |= updateDnsNames( host, updatedProperties );
					
				if( updateIpList )
					updated |= updateIpAddressList( host, updatedProperties );	
			}
						
			// notify about the properties change
			
			if( updated ) {
				if( hostsWithChangedPropertiesOut != null )
					hostsWithChangedPropertiesOut.add( host );
				
				// The same BitSet instance is cleared for the next host, so a listener that keeps
				// the set beyond this call must copy it.
				domainManager.domainUpdated
					( domainsUpdateTicket, host, updatedProperties );
			}
		}
	}
	
	private boolean updatePlatform( Host host, BitSet updatedProperties ) {
		
		// get the status value from the status manager
		
		final ExtendedVar statusValue = statusManager.getStatus
		( host, "1.3.6.1.4.1.2213.11.2.90.4" );
		
		if( !( statusValue instanceof SnmpInt ) )
			return false;
			
		final SnmpInt platform = (SnmpInt)statusValue;
		
		if( platform == null || platform.getValue() == null )
			return false;
		 
		// A value that cannot be read as an int is ignored rather than logged. Only the platform
		// bit is set here, while a version change sets both bits.
		try {
			final int platformID = platform.getIntValue();
			
			// set the new platform id
			
			if( !host.setPlatformID( platformID ) )
				return false;
			
			//--- platform has been set, update domain properties change map
			
			updatedProperties.set( platformPropertyIndex );

			//	Log the information about the update into the message manager
			notifyPropertyUpdate( "osName", host );
		}
		catch( NumberFormatException e ) {
			return false;
		}
		
		return true;
	}
	
	private boolean updatePlatformVersion( Host host, BitSet updatedProperties ) {
		
		final ExtendedVar platformVersionVar = statusManager.getStatus
			( host, "1.3.6.1.4.1.2213.11.2.90.5" );
			
		if( platformVersionVar == null )
			return false;
		
		// The version gets no trimming, emptiness or validity check and is never an identity, so
		// any changed text is stored.
		final String platformVersion = platformVersionVar.toString();
		
		// set the new platform version
		
		if( !host.setPlatformVersion( platformVersion ) )
			return false;
		
		// platform version has been set, update domain properties change map
		
		updatedProperties.set( platformPropertyIndex );
		updatedProperties.set( platformVersionPropertyIndex );
		
		//	Log the information about the update into the message manager		
		notifyPropertyUpdate( "osVersion", host );
		
		return true;
	}
	
	private boolean updateWinsName( Host host, BitSet updatedProperties ) {
		// get the new value from the status manager

		final ExtendedVar winsNameVar = statusManager.getStatus( host, "1.3.6.1.4.1.2213.11.2.90.6" );
		if( winsNameVar == null )
			return( false );

		final String winsName = winsNameVar.toString().trim();
		String hostWinsName = host.getWINSName();
		if( hostWinsName == null )
			hostWinsName = "";

		// A missing host name counts as empty, so a blank status value against a null name is no
		// change. The new value is trimmed before comparing, and a difference in case alone is not
		// an update.
		if( winsName.equalsIgnoreCase( hostWinsName ) )
			// the WINS name hasn't changed, don't notify
			return( false );

		// check WINS name validity
		
		if( winsName.length() != 0 && !WINSName.isValid( winsName ) ) {
			// Reached only for a non-empty invalid name, which is logged while the host keeps its
			// old name. An empty name skips this check and later clears the stored one.
			messageManager.addMessage
			( autoupdateMessageLog, autoupdateQueueName, nonLocalizedAutoupdateQueueName,
				this, 2, 
				Resources.get( "invalidPropInStatus", Resources.get( "winsName" ), host.toString(), winsName ),	
				Resources.getDefaultString( "invalidPropInStatus", Resources.getDefaultString( "winsName" ), host.toString(), winsName ) );
			return( false );
		}
		
		//--- identities can't be changed, skip the attempt even if the host is not using current identity
		// TODO: reset the identity in host when it is possible, i.e when the second identity is found
				
		if( host.getIdentityType() == 0 ) {
			
			//--- can't replace the WINS name with new one, because the name is used as identity
			
			messageManager.addMessage
			( autoupdateMessageLog, autoupdateQueueName, nonLocalizedAutoupdateQueueName,
			  this, 2, 
			  Resources.get( "cannotUpdatePropBecauseItIsIdentity", Resources.get( "winsName" ), host.toString() ),
			  Resources.getDefaultString( "cannotUpdatePropBecauseItIsIdentity",
			  	Resources.getDefaultString( "winsName" ), host.toString() ) );
			  
			return false;
		}
		
		//--- try to update the WINS name
		
		host.setWINSName( winsName );
		
		// The setter's result is not checked. The bit is marked and the update logged whenever the
		// trimmed value differs, is empty or valid, and the host does not use the WINS name as its
		// identity (type 0).
		updatedProperties.set( winsNamePropertyIndex );
			
		// log an information
		
		notifyPropertyUpdate( "winsName", host );
		
		return( true );	
	}
	
	private boolean updateDnsNames( Host host, BitSet updatedProperties ) {
		// get the new value from the status manager

		final ExtendedVar dnsNamesVar = statusManager.getStatus( host, "1.3.6.1.4.1.2213.11.2.90.7" );
		if( dnsNamesVar == null )
			return false;

		final String dnsNames = dnsNamesVar.toString().trim();
		String hostDnsNames = host.getDNSNameList();
		if( hostDnsNames == null )
			hostDnsNames = "";

		if( dnsNames.equalsIgnoreCase( hostDnsNames ) )
			// the DNS names haven't changed, don't notify
			return false;

		// check the new values, an empty list is valid
		
		if( dnsNames.length() != 0 && !DNSName.isValidList( dnsNames ) ) {
			messageManager.addMessage
			( autoupdateMessageLog, autoupdateQueueName, nonLocalizedAutoupdateQueueName,
			  this, 2, 
			  Resources.get( "invalidPropInStatus", Resources.get( "dnsName" ), host.toString(), dnsNames ),
			  Resources.getDefaultString( "invalidPropInStatus", Resources.getDefaultString( "dnsName" ), host.toString(), dnsNames ) );
			return( false );
		}
		
		//--- identities can't be changed, skip the attempt even if the host is not using current identity
		// TODO: reset the identity in host when it is possible, i.e when the second identity is found
		
		if( host.getIdentityType() == 1 ) {
			
			//--- can't replace the DNS names with new ones, because the names are used as identity			
			
			messageManager.addMessage
			( autoupdateMessageLog, autoupdateQueueName, nonLocalizedAutoupdateQueueName,
			  this, 2, 
			  Resources.get( "cannotUpdatePropBecauseItIsIdentity", Resources.get( "dnsName" ), host.toString() ),
			  Resources.getDefaultString( "cannotUpdatePropBecauseItIsIdentity",
			  	Resources.getDefaultString( "dnsName" ), host.toString() ) );
			  
			return false;
		}
		
		//--- try to update the DNS names
		
		host.setDNSNameList( dnsNames );
		
		// Reached only when the host does not use DNS names as its identity (type 1); an empty
		// list is stored as well.
		updatedProperties.set( dnsNamesPropertyIndex );
			
		// log an information
		
		notifyPropertyUpdate( "dnsName", host );
		
		return true;
	}
	
	private boolean updateIpAddressList( Host host, BitSet updatedProperties ) {		
		// get the new value from the status manager
		
		final ExtendedVar ipListVar = statusManager.getStatus( host, "1.3.6.1.4.1.2213.11.2.90.8" );
		if( ipListVar == null )
			return false;
			
		final String ipList = ipListVar.toString().trim();
		String hostIpList = host.getIPList();
		if( hostIpList == null )
			hostIpList = "";
						
		// Compared case-sensitively with equals, unlike the WINS and DNS checks, which ignore
		// case.
		if( ipList.equals( hostIpList ) )
			// the IP addresses haven't changed, don't notify
			return false;
		
		// check the new values, an empty list is valid
		
		if( ipList.length() != 0 && !IP.isValidList( ipList ) ) {
			messageManager.addMessage
			( autoupdateMessageLog, autoupdateQueueName, nonLocalizedAutoupdateQueueName,
			  this, 2, 
			  Resources.get( "invalidPropInStatus", Resources.get( "ip" ), host.toString(), ipList ),
			  Resources.getDefaultString( "invalidPropInStatus", Resources.getDefaultString( "ip" ), host.toString(), ipList ) );
			return false;
		}
		
		//--- identities can't be changed, skip the attempt even if the host is not using current identity
		// TODO: reset the identity in host when it is possible, i.e when the second identity is found
		
		if( host.getIdentityType() == 2 ) {
			
			//--- can't replace the IP addresses with new ones, because the addresses are used as identity			
			
			messageManager.addMessage
			( autoupdateMessageLog, autoupdateQueueName, nonLocalizedAutoupdateQueueName,
			  this, 2, 
			  Resources.get( "cannotUpdatePropBecauseItIsIdentity", Resources.get( "ip" ), host.toString() ),
			  Resources.getDefaultString( "cannotUpdatePropBecauseItIsIdentity",
				Resources.getDefaultString( "ip" ), host.toString() ) );
			  
			return false;
		}
		
		//--- try to update the IP addresses
		
		host.setIPList( ipList );
		// Reached only when the host does not use IP addresses as its identity (type 2); an empty
		// list is stored as well.
		updatedProperties.set( ipAddressListPropertyIndex );
		
		// log information
		
		notifyPropertyUpdate( "ip", host );
		
		return true;		
	}
	
	private boolean initUID( Host host, BitSet updatedProperties ) {
		// get the new value from the status manager
		
		String uid = getUidFromStatus( host );

		if( uid == null )
			return( false );
		
		// check the UID uniqueness
		
		Host testHost = new Host();
		testHost.setUID( uid );

		// The lookup is bracketed by the start and finish calls. The probe host carries only the
		// UID, so the match is made on the UID alone.
		domainManager.startUIDUniquenessCheck();
		Host conflictingHost = domainManager.getHostWithTheSameUID( testHost );
		domainManager.finishUIDUniquenessCheck();
				
		// check if there is another host or agent with the same UID
		
		if( conflictingHost != null ) {			
			messageManager.addMessage
				( autoupdateMessageLog, autoupdateQueueName, nonLocalizedAutoupdateQueueName,
				  this, 2,
				  Resources.get( "cannotInitUID.uidAlreadyInUse", host, conflictingHost ),
				  Resources.getDefaultString( "cannotInitUID.uidAlreadyInUse", host, conflictingHost ) );

			return false;
		}
		
		//--- identities can't be changed, skip the attempt even if the host is not using current identity
		// TODO: reset the identity in host when it is possible, i.e when the second identity is found
		
		//--- we can't replace the UID but we can set it for an host which doesn't have it yet
		
		if( host.setUID( uid ) )
			updatedProperties.set( uidPropertyIndex );
			
		//--- switch the credential type
			
		host.setIdentityType( 3 );
							
		// True is returned even when setUID reports no change, so the switch of the identity type
		// to 3 alone still counts as an update and domainUpdated fires.
		return true;				
	}

	private String getUidFromStatus( Host host ) {
		// get the new value from the status manager
			
		final ExtendedVar uidVar = statusManager.getStatus( host, "1.3.6.1.4.1.2213.11.2.90.9" );
		if( uidVar == null )
			return( null );
		
		// A value that is empty after trimming counts as absent and is not logged; only a
		// non-empty invalid value produces a message.
		String uid = uidVar.toString().trim();

		// return null for empty UID
		
		if( uid.length() <= 0 )
			return( null );
		
		// check the UID validity
		
		if( Host.isValidUID( uid ) )
			return( uid );
		
		messageManager.addMessage
			( autoupdateMessageLog, autoupdateQueueName, nonLocalizedAutoupdateQueueName,
			  this, 2, 
			  Resources.get( "invalidPropInStatus", Resources.get( "uid" ), host.toString(), uid ),
			  Resources.getDefaultString( "invalidPropInStatus", Resources.getDefaultString( "uid" ), host.toString(), uid ) );
		
		return( null );
	}	
	
	/**
	 * Success notices use level 1, while the rejection messages in this class use level 2.
	 */
	private void notifyPropertyUpdate( String propertyNameResID, Host host ) {
		messageManager.addMessage
			( autoupdateMessageLog, autoupdateQueueName, nonLocalizedAutoupdateQueueName,
			  this, 1,
			  Resources.get( "propertyHasBeenUpdated", Resources.get( propertyNameResID ), host.toString() ),
			  Resources.getDefaultString( "propertyHasBeenUpdated", Resources.getDefaultString( propertyNameResID ), host.toString() ) );
	}
	
	private void getDomainPropertyIndexes() {
		// Indexes come from the combined handler, whose numbering covers all handlers and need not
		// match the local *_PROP_INDEX values. Each ID must be known there, since a -1 would make
		// BitSet.set throw IndexOutOfBoundsException.
		final DomainPropertiesHandler domainPropertiesHandler = 
			domainManager.getCombinedDomainPropertiesHandler();
		
		platformPropertyIndex = domainPropertiesHandler.getPropertyIndex( PLATFORM_PROP_ID );
		platformVersionPropertyIndex = domainPropertiesHandler.getPropertyIndex( PLATFORM_VERSION_PROP_ID );
		winsNamePropertyIndex = domainPropertiesHandler.getPropertyIndex( WINS_PROP_ID );
		dnsNamesPropertyIndex = domainPropertiesHandler.getPropertyIndex( DNS_PROP_ID );
		ipAddressListPropertyIndex = domainPropertiesHandler.getPropertyIndex( IP_PROP_ID );
		uidPropertyIndex = domainPropertiesHandler.getPropertyIndex( UID_PROP_ID );
		aliasPropertyIndex = domainPropertiesHandler.getPropertyIndex( ALIAS_PROP_ID );
		commentPropertyIndex = domainPropertiesHandler.getPropertyIndex( COMMENT_PROP_ID );
	}	
}
