/*
 * Moves host properties between the domain and three sources: an autoreg INI file, another host,
 * and status values looked up by OID strings. initHostPropertiesFromAutoreg writes identity and
 * platform straight onto a Host and throws IllegalArgumentException on a missing or malformed
 * entry. The host-to-host and status paths instead collect changes into an updatedProperties map,
 * which the caller or an UpdateDomainsOperation applies. Status updates skip values equal to the
 * current ones, never change the property that is the host's identity, and report each change or
 * rejection in one autoupdate message group. getHostPropertyOids lists the same OID strings that
 * updateHostPropertiesFromStatus tests, so the two must change together.
 */
package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.net.DNSName;
import com.telteno.common.net.IpAddressUtils;
import com.telteno.common.net.WINSName;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.IniFile.ByteString;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.message.MessageGroup;
import com.telteno.fsa.message.MessageManagerInt;
import com.telteno.fsa.product.Platform;
import com.telteno.fsa.status.StatusManager;

import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * A support class to provide FSA core specific properties
 * </p>
 *
 */
final class CoreDomainPropertiesHandler implements DomainPropertiesHandler {
  /**
   * Internal encoding codes, used only inside initIdentity to decide how the WINS name is read;
   * they are not written anywhere.
   */
  private static final int UTF8 = 0;
  private static final int LATIN1 = 1;

  /**
   * Section and entry keys of the autoreg INI file; the header section holds the encoding,
   * identity holds the four identity entries, platform holds the OS entries.
   */
  private static final ByteString HEADER_SECTION_NAME = new ByteString("header");
  private static final ByteString ENCODING_ENTRY = new ByteString("message_encoding");
  private static final ByteString IDENTITY_SECTION_NAME = new ByteString("identity");
  private static final ByteString WINS_NAME_ENTRY = new ByteString("wins_name");
  private static final ByteString DNS_NAMES_ENTRY = new ByteString("dns_names");
  private static final ByteString IP_ADDRESSES_ENTRY = new ByteString("ip_addresses");
  private static final ByteString UID_ENTRY = new ByteString("uid");
  private static final ByteString PLATFORM_SECTION_NAME = new ByteString("platform");
  private static final ByteString PLATFORM_ENTRY = new ByteString("os_name");

  private static final ByteString PLATFORM_VERSION_ENTRY = new ByteString("os_version");
  private static final ByteString PLATFORM_TYPE_ENTRY = new ByteString("os_type");

  private static final ByteString PLATFORM_ARCH_ENTRY = new ByteString("os_architecture");

  /**
   * Every warning and info message produced by the status-driven updates goes to this group, built
   * from the localized and default forms of the same queue name resource.
   */
  private static final MessageGroup AUTOUPDATE_MESSAGE_GROUP = new MessageGroup(ResourceUtils
      .getResourceString("autoupdateQueueName"), ResourceUtils.getDefaultResourceString("autoupdateQueueName"),
      "Host_properties_autoupdate");


  /**
   * All three collaborators come from the FsaPrivateApi passed to the constructor and are never
   * reassigned.
   */
  private final MessageManagerInt messageManager;
  private final StatusManager statusManager;
  private final DomainManagerPrv domainManager;

  /**
   * Static list of the 15 properties this handler owns; it is only handed out through
   * getProperties as an unmodifiable view, so callers cannot alter it.
   */
  private static final Collection<DomainProperty> PROPERTIES = new ArrayList<DomainProperty>();
  static {
    PROPERTIES.add(CoreDomainProperty.WINS);
    PROPERTIES.add(CoreDomainProperty.DNS);
    PROPERTIES.add(CoreDomainProperty.IP);
    PROPERTIES.add(CoreDomainProperty.PLATFORM_ID);
    PROPERTIES.add(CoreDomainProperty.PLATFORM_VERSION);
    PROPERTIES.add(CoreDomainProperty.PLATFORM_TYPE);
    PROPERTIES.add(CoreDomainProperty.PLATFORM_ARCH);
    PROPERTIES.add(CoreDomainProperty.PLATFORM);
    PROPERTIES.add(CoreDomainProperty.UID);
    PROPERTIES.add(CoreDomainProperty.ALIAS);
    PROPERTIES.add(CoreDomainProperty.COMMENT);
    PROPERTIES.add(CoreDomainProperty.IDENTITY_TYPE);
    PROPERTIES.add(CoreDomainProperty.AUTOUPDATE);
    PROPERTIES.add(CoreDomainProperty.IDENTITY);
    PROPERTIES.add(CoreDomainProperty.DISPLAY_NAME);
  }

  /**
   * <p>
   * Constructor.
   * </p>
   *
   * @param fsa
   *          An instance of the FsaPrivateApi to access the FSA's internal interfaces
   */
  CoreDomainPropertiesHandler(FsaPrivateApi fsa) {
    // Managers are fetched once here; the status manager supplies OID values, the message manager
    // receives update reports, and the domain manager answers UID uniqueness queries.
    messageManager = fsa.getMessageManagerPrv();
    statusManager = fsa.getStatusManagerPrv();
    domainManager = fsa.getDomainManagerPrv();
  }

  /**
   * @see com.telteno.fsa.domain.DomainPropertiesHandler#initHostPropertiesFromAutoreg(Host,
   *      IniFile)
   * @throws IllegalArgumentException
   */
  @Override
  public void initHostPropertiesFromAutoreg(Host host, IniFile autoregFile) throws IllegalArgumentException {
    // Identity runs first, so if the platform section then fails, the host already carries the
    // identity values set by initIdentity; the exception does not undo them.
    initIdentity(host, autoregFile);
    initPlatform(host, autoregFile);
  }

  /**
   * <p>
   * Parses the identity information from the given autoreg file and sets it to the host. Throws
   * <code>IllegalArgumentException</code> if there is a missing, or corrupted type of an identity
   * entry.
   * </p>
   *
   * @param host
   *          The host for which the information is loaded
   * @param autoreg
   *          The autoreg file
   * @throws IllegalArgumentException
   */
  private void initIdentity(Host host, IniFile autoreg) throws IllegalArgumentException {
    // A missing or blank encoding means LATIN1, "utf-8" in any letter case means UTF8, and any
    // other value aborts before the identity section is read.
    String encodingStr = autoreg.getString(HEADER_SECTION_NAME, ENCODING_ENTRY);
    int encoding;
    if (encodingStr == null || encodingStr.trim().length() == 0) {
      encoding = LATIN1;
    } else if (encodingStr.equalsIgnoreCase("utf-8")) {
      encoding = UTF8;
    } else {
      throw new IllegalArgumentException(
          ResourceUtils.getResourceString("unsupportedEncoding", new Object[] { encodingStr }));
    }

    // Tracks whether at least one of the four identity entries was present and valid; it must
    // become true or the method throws.
    boolean identified = false;
    // Checks run in the order IP, DNS, WINS, UID, and each one overwrites the identity type, so
    // the last present entry wins. For example, a section with dns_names and uid sets the DNS list
    // but ends with identity type UID.
    Map<ByteString, String> identitySection = autoreg.getSection(IDENTITY_SECTION_NAME);
    if (identitySection != null) {
      String ipList = identitySection.get(IP_ADDRESSES_ENTRY);
      // Blank entries are skipped rather than rejected; only a non-blank value that fails
      // validation throws.
      if (ipList != null && ipList.trim().length() > 0) {
        if (!IpAddressUtils.isValidIpAddressesList(ipList)) {
          throw new IllegalArgumentException(ResourceUtils.getResourceString("invalidIPFormat", new Object[] { ipList }));
        }
        host.setIPList(ipList);
        // identity type 2: IP addresses
        host.setIdentityType(Host.IP_LIST);
        identified = true;
      }
      
      String dnsName = identitySection.get(DNS_NAMES_ENTRY);
      if (dnsName != null && dnsName.trim().length() > 0) {
        if (!DNSName.isValidList(dnsName)) {
          throw new IllegalArgumentException(ResourceUtils.getResourceString("invalidDNSFormat",
              new Object[] { dnsName }));
        }
        host.setDNSNameList(dnsName);
        // identity type 1: DNS names
        host.setIdentityType(Host.DNS_NAME);
        identified = true;
      }
      
      String winsName;
      // Only the WINS name is decoded according to the header encoding; the IP, DNS and UID
      // entries are always taken from the section map as read.
      if (encoding == UTF8) {
        try {
          winsName = autoreg.getUTF8String(IDENTITY_SECTION_NAME, WINS_NAME_ENTRY);
        } catch (UTFDataFormatException ex) {
          throw new IllegalArgumentException(ResourceUtils.getResourceString("incorrectlyUTFencodedWINS"));
        }
      } else {
        winsName = identitySection.get(WINS_NAME_ENTRY);
      }
      if (winsName != null && winsName.trim().length() > 0) {
        if (!WINSName.isValid(winsName)) {
          throw new IllegalArgumentException(ResourceUtils.getResourceString("invalidWINSFormat",
              new Object[] { winsName }));
        }
        host.setWINSName(winsName);
        // identity type 0: WINS name
        host.setIdentityType(Host.WINS_NAME);
        identified = true;
      }
      
      String uid = identitySection.get(UID_ENTRY);
      if (uid != null && uid.trim().length() > 0) {
        if (!Host.isValidUid(uid)) {
          throw new IllegalArgumentException(ResourceUtils.getResourceString("invalidUIDFormat",
              new Object[] { uid }));
        }
        host.setUID(uid);
        // identity type 3: UID
        host.setIdentityType(Host.UID);
        identified = true;
      }
      
      // Reached when the section exists but all four entries are missing or blank.
      if (!identified) {
        throw new IllegalArgumentException(ResourceUtils.getResourceString("undefinedHostIdentity"));        
      }
      // Returning here keeps the missing-section exception below reachable only when the identity
      // section is absent.
      return;
    }
    throw new IllegalArgumentException(ResourceUtils.getResourceString("missingIdentitySection"));
  }

  /**
   * Parses the platform information from the given autoreg file and sets it to the host. Throws
   * <code>IllegalArgumentException</code> if there is a missing, or corrupted OS information
   * entry.
   * 
   * @param host
   *          The host for which the information is loaded
   * @param autoreg
   *          The autoreg file
   * @throws IllegalArgumentException
   */
  private void initPlatform(Host host, IniFile autoreg) throws IllegalArgumentException {
    // os_name and os_version are required, while os_type and os_architecture are optional and
    // passed on trimmed or as null.
    Map<ByteString, String> platformSection = autoreg.getSection(PLATFORM_SECTION_NAME);
    if (platformSection != null) {
      String os = platformSection.get(PLATFORM_ENTRY);

      if (os == null) {
        // os ID missing -> abort
        throw new IllegalArgumentException(ResourceUtils.getResourceString("undefinedHostOS"));
      }
      try {
        // A non-numeric value is caught below and reported with the raw text, while a parsed value
        // below 1 is reported with the number; the IllegalArgumentException thrown inside the try
        // is not caught by the FNumberFormatException handler.
        int osId = IntegerUtils.parseInt(os);
        if (osId < 1) {
          throw new IllegalArgumentException(ResourceUtils.getResourceString("invalidHostOSDef", new Object[] { Integer
              .valueOf(osId) }));
        }
        host.setPlatformId(osId);
      } catch (FNumberFormatException ex) {
        // corrupted platform id -> abort
        throw new IllegalArgumentException(ResourceUtils.getResourceString("invalidHostOSDef", new Object[] { os }));
      }

      String osVersion = platformSection.get(PLATFORM_VERSION_ENTRY);
      // The version is trimmed before the emptiness test, so an all-blank version counts as
      // missing and aborts.
      if (osVersion != null) {
        osVersion = osVersion.trim();
      }
      if (osVersion == null || osVersion.length() == 0) {
        throw new IllegalArgumentException(ResourceUtils.getResourceString("undefinedHostOSVersion"));
      }
      host.setPlatformVersion(osVersion);

      String osType = platformSection.get(PLATFORM_TYPE_ENTRY);
      osType = (osType != null) ? osType.trim() : null;
      // The type and architecture lookups receive null when the entry is absent, and the result is
      // stored on the host either way.
      host.setPlatformType(Platform.Type.fromWindowsType(osType));

      String osArch = platformSection.get(PLATFORM_ARCH_ENTRY);
      osArch = (osArch != null) ? osArch.trim() : null;
      host.setPlatformArchitecture(Platform.Architecture.fromWindowsArch(osArch));
      
    } else {
      // no platform section in autoreg file -> abort
      throw new IllegalArgumentException(ResourceUtils.getResourceString("missingPlatformSection"));
    }
  }

  /**
   * @see com.telteno.fsa.domain.DomainPropertiesHandler#initHostPropertiesFromHostWithSameUID
   */
  @Override
  public void initHostPropertiesFromHostWithSameUID(Host hostBeingInited, Host hostToGetPropertiesFrom,
      Map updatedProperties) {

    // Fills only the gaps: each property is taken from the other host only when this host has none
    // (null, or UNKNOWN for type and architecture), and the source value is put into the map even
    // when it is itself null.
    String existingWinsName = hostBeingInited.getWINSName();
    if (existingWinsName == null) {
      updatedProperties.put(CoreDomainProperty.WINS, hostToGetPropertiesFrom.getWINSName());
    }

    String existingDnsNameList = hostBeingInited.getDNSNameList();
    if (existingDnsNameList == null) {
      updatedProperties.put(CoreDomainProperty.DNS, hostToGetPropertiesFrom.getDNSNameList());
    }

    String existingIPList = hostBeingInited.getIPList();
    if (existingIPList == null) {
      updatedProperties.put(CoreDomainProperty.IP, hostToGetPropertiesFrom.getIPList());
    }

    String existingAlias = hostBeingInited.getAlias();
    if (existingAlias == null) {
      updatedProperties.put(CoreDomainProperty.ALIAS, hostToGetPropertiesFrom.getAlias());
    }

    String existingComment = hostBeingInited.getComment();
    if (existingComment == null) {
      updatedProperties.put(CoreDomainProperty.COMMENT, hostToGetPropertiesFrom.getComment());
    }
    
    Platform.Type existingPlatformType = hostBeingInited.getPlatformType();
    if (existingPlatformType == Platform.Type.UNKNOWN) {
      updatedProperties.put(CoreDomainProperty.PLATFORM_TYPE, hostToGetPropertiesFrom.getPlatformType());
    }
    
    Platform.Architecture existingPlatformArchitecture = hostBeingInited.getPlatformArchitecture();
    if (existingPlatformArchitecture == Platform.Architecture.UNKNOWN) {
      updatedProperties.put(CoreDomainProperty.PLATFORM_ARCH, hostToGetPropertiesFrom.getPlatformArchitecture());
    }

    int existingPlatformID = hostBeingInited.getPlatformId();
    String existingPlatformVersion = hostBeingInited.getPlatformVersion();
    // Platform id and version are copied as a pair, either when this host lacks either of them or
    // when it is PLATFORM_W9X with a version starting with "4.0", for example " 4.0.950" after
    // trimming.
    if (!isPlatformInfoAvailable(hostBeingInited)
        || (existingPlatformID == Host.PLATFORM_W9X && existingPlatformVersion.trim().startsWith("4.0"))) {
      updatedProperties.put(CoreDomainProperty.PLATFORM_ID, hostToGetPropertiesFrom.getPlatformId());
      updatedProperties.put(CoreDomainProperty.PLATFORM_VERSION, hostToGetPropertiesFrom.getPlatformVersion());
    }

  }

  /**
   * @see com.telteno.fsa.domain.DomainPropertiesHandler#replaceHostPropertiesFromHost
   */
  @Override
  public void replaceHostPropertiesFromHost(Host hostBeingUpdated, Host hostToGetPropertiesFrom,
      Map updatedProperties) {
    // The reverse of the method above: each property the source host has overwrites the current
    // value, and absent or UNKNOWN source values leave the current one untouched.
    if (hostToGetPropertiesFrom.hasWinsName()) {
      updatedProperties.put(CoreDomainProperty.WINS, hostToGetPropertiesFrom.getWINSName());
    }

    String newDnsNameList = hostToGetPropertiesFrom.getDNSNameList();
    if (newDnsNameList != null) {
      updatedProperties.put(CoreDomainProperty.DNS, newDnsNameList);
    }

    String newIPList = hostToGetPropertiesFrom.getIPList();
    if (newIPList != null) {
      updatedProperties.put(CoreDomainProperty.IP, newIPList);
    }

    String newAlias = hostToGetPropertiesFrom.getAlias();
    if (newAlias != null) {
      updatedProperties.put(CoreDomainProperty.ALIAS, newAlias);
    }

    String newComment = hostToGetPropertiesFrom.getComment();
    if (newComment != null) {
      updatedProperties.put(CoreDomainProperty.COMMENT, newComment);
    }
    
    Platform.Type newPlatformType = hostToGetPropertiesFrom.getPlatformType();
    if (newPlatformType != Platform.Type.UNKNOWN) {
      updatedProperties.put(CoreDomainProperty.PLATFORM_TYPE, hostToGetPropertiesFrom.getPlatformType());
    }
    
    Platform.Architecture newPlatformArchitecture = hostToGetPropertiesFrom.getPlatformArchitecture();
    if (newPlatformArchitecture != Platform.Architecture.UNKNOWN) {
      updatedProperties.put(CoreDomainProperty.PLATFORM_ARCH, hostToGetPropertiesFrom.getPlatformArchitecture());
    }
    
    // Platform id and version are replaced only together and only when the source has both, so a
    // known id never ends up paired with an empty version.
    if (isPlatformInfoAvailable(hostToGetPropertiesFrom)) {
      updatedProperties.put(CoreDomainProperty.PLATFORM_ID, hostToGetPropertiesFrom.getPlatformId());
      updatedProperties.put(CoreDomainProperty.PLATFORM_VERSION, hostToGetPropertiesFrom.getPlatformVersion());
    }

    String newUID = hostToGetPropertiesFrom.getUID();
    // Taking over a UID also switches the identity type to UID, matching what initUID does for
    // UIDs found in status.
    if (newUID != null) {
      updatedProperties.put(CoreDomainProperty.UID, newUID);
      updatedProperties.put(CoreDomainProperty.IDENTITY_TYPE, Integer.valueOf(Host.UID));
    }

  }  

  /**
   * True only when the id is not UNKNOWN_PLATFORM and the version is neither null nor empty; both
   * copy methods rely on this pairing.
   */
  private boolean isPlatformInfoAvailable(Host host) {
    String platformVersion = host.getPlatformVersion();
    return (host.getPlatformId() != Host.UNKNOWN_PLATFORM && !StringUtils.isNullOrEmpty(platformVersion));
  }

  /**
   * @see com.telteno.fsa.domain.DomainPropertiesHandler#getPropertyUniquenessErrorMessage
   */
  @Override
  public String getPropertyUniquenessErrorMessage(Domain conflictingDomain, Domain domainBeingChecked,
      DomainProperty property, boolean localized) {
    // Only IDENTITY and DISPLAY_NAME have messages; for any other property this returns null.
    String message = null;
    if (property == CoreDomainProperty.IDENTITY) {
      message = getString("propUniquenessError.identity", conflictingDomain, domainBeingChecked, localized);
    } else if (property == CoreDomainProperty.DISPLAY_NAME) {
      // The display-name message takes only the conflicting domain, so the second format argument
      // is null, and the resource chosen depends on whether that domain is a Host.
      if (conflictingDomain instanceof Host) {
        message = getString("propUniquenessError.toString.host", conflictingDomain, null, localized);
      } else {
        message = getString("propUniquenessError.toString.domain", conflictingDomain, null, localized);
      }
    }
    return message;
  }

  private static String getString(String resID, Object param1, Object param2, boolean localized) {
    // The same two parameters fill either the localized text or the default-locale text of the
    // given resource.
    if (localized) {
      return ResourceUtils.getResourceString(resID, new Object[] { param1, param2 });
    }
    return ResourceUtils.getDefaultResourceString(resID, new Object[] { param1, param2 });
  }

  /**
   * @see com.telteno.fsa.domain.DomainPropertiesHandler#getProperties()
   */
  @Override
  public Collection<DomainProperty> getProperties() {
    // Returns a read-only view of the static list on every call; no copy is made.
    return Collections.unmodifiableCollection(PROPERTIES);
  }

  // ////////////////////////////////////////////////////////////////////////
  // //////////////
  // status manager interface
  // ////////////////////////////////////////////////////////////////////////
  // //////////////

  /**
   * @see com.telteno.fsa.domain.DomainPropertiesHandler#getHostPropertyOids(java.util.Set)
   */
  @Override
  public void getHostPropertyOids(Set<String> oids) {
    // These eight strings are exactly the ones updateHostPropertiesFromStatus checks, so adding an
    // OID here without handling it there has no effect on hosts.
    oids.add("1.3.6.1.4.1.2213.11.2.90.4");
    oids.add("1.3.6.1.4.1.2213.11.2.90.5");
    oids.add("1.3.6.1.4.1.2213.11.2.90.20");
    oids.add("1.3.6.1.4.1.2213.11.2.90.30");
    oids.add("1.3.6.1.4.1.2213.11.2.90.6");
    oids.add("1.3.6.1.4.1.2213.11.2.90.7");
    oids.add("1.3.6.1.4.1.2213.11.2.90.8");
    oids.add("1.3.6.1.4.1.2213.11.2.90.9");
  }

  /**
   * @see com.telteno.fsa.domain.DomainPropertiesHandler#updateHostPropertiesFromStatus
   */
  @Override
  public void updateHostPropertiesFromStatus(Collection hosts, Collection oids, UpdateDomainsOperation operation) {
    // Each flag is computed once for the whole batch; a host only gets the lookups whose OIDs are
    // in the changed set.
    boolean updatePlatform = oids.contains("1.3.6.1.4.1.2213.11.2.90.4");
    boolean updatePlatformVersion = oids.contains("1.3.6.1.4.1.2213.11.2.90.5");
    boolean updatePlatformType = oids.contains("1.3.6.1.4.1.2213.11.2.90.20");
    boolean updatePlatformArch = oids.contains("1.3.6.1.4.1.2213.11.2.90.30");
    boolean updateWinsName = oids.contains("1.3.6.1.4.1.2213.11.2.90.6");
    boolean updateDnsName = oids.contains("1.3.6.1.4.1.2213.11.2.90.7");
    boolean updateIpList = oids.contains("1.3.6.1.4.1.2213.11.2.90.8");
    boolean updateUID = oids.contains("1.3.6.1.4.1.2213.11.2.90.9");

    for (Iterator i = hosts.iterator(); i.hasNext();) {
      Host host = (Host) i.next();
      // A fresh map per host keeps one host's changes from leaking into another's update.
      Map updatedProperties = new HashMap();

      // UID initialization ignores the autoupdate setting and runs only for hosts that have no UID
      // yet, so an existing UID is never replaced from status.
      if (updateUID && host.getUID() == null) {
        initUID(host, updatedProperties);
      }

      // All remaining properties are refreshed only for hosts that allow automatic updates.
      if (host.getAutoupdateProperties()) {
        if (updatePlatform) {
          updatePlatform(host, updatedProperties);
        }

        if (updatePlatformVersion) {
          updatePlatformVersion(host, updatedProperties);
        }

        if (updatePlatformType) {
          updatePlatformType(host, updatedProperties);
        }
        
        if (updatePlatformArch) {
          updatePlatformArch(host, updatedProperties);
        }

        if (updateWinsName) {
          updateWinsName(host, updatedProperties);
        }

        if (updateDnsName) {
          updateDnsNames(host, updatedProperties);
        }

        if (updateIpList) {
          updateIpAddressList(host, updatedProperties);
        }

      }

      // A host is passed to the operation only when at least one property actually changed.
      if (!updatedProperties.isEmpty()) {
        operation.updateDomain(host, updatedProperties);
      }
    }
  }

  private void updatePlatform(Host host, Map updatedProperties) {
    ExtendedVar statusValue = statusManager.getStatus(host, "1.3.6.1.4.1.2213.11.2.90.4");
    // Only SnmpInt status values are used; any other kind, or a value that cannot be read as an
    // int, leaves the platform id unchanged with no message.
    if (statusValue instanceof SnmpInt) {
      SnmpInt platform = (SnmpInt) statusValue;
      if (platform != null && platform.getValue() != null) {
        try {
          int platformID = platform.getIntValue();
          // Comparing against the current value first means an unchanged id neither produces a map
          // entry nor an update message.
          if (!CoreDomainProperty.PLATFORM_ID.theSame(host, platformID)) {
            updatedProperties.put(CoreDomainProperty.PLATFORM_ID, Integer.valueOf(platformID));
            addPropertyUpdateMessage("osName", host);
          }
        } catch (FNumberFormatException cannotHappenInTheory) {
        }
      }
    }
  }

  private void updatePlatformVersion(Host host, Map updatedProperties) {
    ExtendedVar platformVersionVar = statusManager.getStatus(host, "1.3.6.1.4.1.2213.11.2.90.5");
    if (platformVersionVar != null) {
      // Unlike the name and address values, the version string is stored exactly as toString
      // returns it, without trimming.
      String platformVersion = platformVersionVar.toString();
      if (!CoreDomainProperty.PLATFORM_VERSION.theSame(host, platformVersion)) {
        updatedProperties.put(CoreDomainProperty.PLATFORM_VERSION, platformVersion);
        addPropertyUpdateMessage("osVersion", host);
      }
    }
  }

  private void updatePlatformType(Host host, Map updatedProperties) {
    ExtendedVar platformTypeVar = statusManager.getStatus(host, "1.3.6.1.4.1.2213.11.2.90.20");
    // Only SnmpVar values are converted; the raw value goes through the same fromWindowsType
    // mapping used for autoreg files.
    if (platformTypeVar instanceof SnmpVar) {
      Platform.Type platformType = Platform.Type.fromWindowsType(((SnmpVar)platformTypeVar).getValue());
      if (!CoreDomainProperty.PLATFORM_TYPE.theSame(host, platformType)) {
        updatedProperties.put(CoreDomainProperty.PLATFORM_TYPE, platformType);
        addPropertyUpdateMessage("platformType", host);
      }
    }
  }
  
  private void updatePlatformArch(Host host, Map updatedProperties) {
    ExtendedVar platformArchVar = statusManager.getStatus(host, "1.3.6.1.4.1.2213.11.2.90.30");
    // Same pattern as the platform type: SnmpVar only, mapped with fromWindowsArch, and recorded
    // only when it differs from the host's value.
    if (platformArchVar instanceof SnmpVar) {
      Platform.Architecture platformArch = Platform.Architecture.fromWindowsArch(((SnmpVar)platformArchVar).getValue());
      if (!CoreDomainProperty.PLATFORM_ARCH.theSame(host, platformArch)) {
        updatedProperties.put(CoreDomainProperty.PLATFORM_ARCH, platformArch);
        addPropertyUpdateMessage("platformArch", host);
      }
    }
  }

  private void updateWinsName(Host host, Map updatedProperties) {
    ExtendedVar winsNameVar = statusManager.getStatus(host, "1.3.6.1.4.1.2213.11.2.90.6");
    if (winsNameVar != null) {
      // Trimmed before comparison and validation, so surrounding spaces alone never count as a
      // change.
      String winsName = winsNameVar.toString().trim();
      if (!CoreDomainProperty.WINS.theSame(host, winsName)) {
        // new property value is different from the current one in domain
        if (winsName.length() == 0 || WINSName.isValid(winsName)) {
          // When the WINS name is the host's identity it is never changed automatically; a warning
          // is posted and the map is left untouched.
          if (host.getIdentityType() != Host.WINS_NAME) {
            updatedProperties.put(CoreDomainProperty.WINS, winsName);
            addPropertyUpdateMessage("winsName", host);
          } else {
            messageManager.addMessage(AUTOUPDATE_MESSAGE_GROUP, new Message(Message.WARNING, ResourceUtils
                .getResourceString("cannotUpdatePropBecauseItIsIdentity", new Object[] {
                    ResourceUtils.getResourceString(CoreDomainProperty.class, "winsName"), host.toString() }),
                ResourceUtils.getDefaultResourceString("cannotUpdatePropBecauseItIsIdentity", new Object[] {
                    ResourceUtils.getDefaultResourceString(CoreDomainProperty.class, "winsName"), host.toString() })));
          }
        } else {
          messageManager.addMessage(AUTOUPDATE_MESSAGE_GROUP, new Message(Message.WARNING, ResourceUtils
              .getResourceString("invalidPropInStatus", new Object[] {
                  ResourceUtils.getResourceString(CoreDomainProperty.class, "winsName"), host.toString(), winsName }),
              ResourceUtils.getDefaultResourceString("invalidPropInStatus", new Object[] {
                  ResourceUtils.getDefaultResourceString(CoreDomainProperty.class, "winsName"), host.toString(),
                  winsName })));
        }
      }
    }
  }

  private void updateDnsNames(Host host, Map updatedProperties) {
    ExtendedVar dnsNamesVar = statusManager.getStatus(host, "1.3.6.1.4.1.2213.11.2.90.7");
    if (dnsNamesVar != null) {
      // Same flow as updateWinsName, with DNSName.isValidList as the check and DNS_NAME as the
      // identity type that blocks the change.
      String dnsNames = dnsNamesVar.toString().trim();
      if (!CoreDomainProperty.DNS.theSame(host, dnsNames)) {
        // new property value is different from the current one in domain
        if (dnsNames.length() == 0 || DNSName.isValidList(dnsNames)) {
          if (host.getIdentityType() != Host.DNS_NAME) {
            updatedProperties.put(CoreDomainProperty.DNS, dnsNames);
            addPropertyUpdateMessage("dnsName", host);
          } else {
            messageManager.addMessage(AUTOUPDATE_MESSAGE_GROUP, new Message(Message.WARNING, ResourceUtils
                .getResourceString("cannotUpdatePropBecauseItIsIdentity", new Object[] {
                    ResourceUtils.getResourceString(CoreDomainProperty.class, "dnsName"), host.toString() }),
                ResourceUtils.getDefaultResourceString("cannotUpdatePropBecauseItIsIdentity", new Object[] {
                    ResourceUtils.getDefaultResourceString(CoreDomainProperty.class, "dnsName"), host.toString() })));
          }
        } else {
          messageManager.addMessage(AUTOUPDATE_MESSAGE_GROUP, new Message(Message.WARNING, ResourceUtils
              .getResourceString("invalidPropInStatus", new Object[] {
                  ResourceUtils.getResourceString(CoreDomainProperty.class, "dnsName"), host.toString(), dnsNames }),
              ResourceUtils.getDefaultResourceString("invalidPropInStatus", new Object[] {
                  ResourceUtils.getDefaultResourceString(CoreDomainProperty.class, "dnsName"), host.toString(),
                  dnsNames })));
        }
      }
    }
  }

  private void updateIpAddressList(Host host, Map updatedProperties) {
    ExtendedVar ipListVar = statusManager.getStatus(host, "1.3.6.1.4.1.2213.11.2.90.8");
    if (ipListVar != null) {
      // Same flow again for the IP list, validated with IpAddressUtils and blocked when IP_LIST is
      // the identity type.
      String ipList = ipListVar.toString().trim();
      if (!CoreDomainProperty.IP.theSame(host, ipList)) {
        // new property value is different from the current one in domain
        if (ipList.length() == 0 || IpAddressUtils.isValidIpAddressesList(ipList)) {
          if (host.getIdentityType() != Host.IP_LIST) {
            updatedProperties.put(CoreDomainProperty.IP, ipList);
            addPropertyUpdateMessage("ip", host);
          } else {
            messageManager.addMessage(AUTOUPDATE_MESSAGE_GROUP, new Message(Message.WARNING, ResourceUtils
                .getResourceString("cannotUpdatePropBecauseItIsIdentity", new Object[] {
                    ResourceUtils.getResourceString(CoreDomainProperty.class, "ip"), host.toString() }),
                ResourceUtils.getDefaultResourceString("cannotUpdatePropBecauseItIsIdentity", new Object[] {
                    ResourceUtils.getDefaultResourceString(CoreDomainProperty.class, "ip"), host.toString() })));
          }
        } else {
          messageManager.addMessage(AUTOUPDATE_MESSAGE_GROUP, new Message(Message.WARNING, ResourceUtils
              .getResourceString("invalidPropInStatus", new Object[] {
                  ResourceUtils.getResourceString(CoreDomainProperty.class, "ip"), host.toString(), ipList }),
              ResourceUtils.getDefaultResourceString("invalidPropInStatus", new Object[] {
                  ResourceUtils.getDefaultResourceString(CoreDomainProperty.class, "ip"), host.toString(), ipList })));
        }
      }
    }
  }

  private void initUID(Host host, Map updatedProperties) {
    // A missing, blank or invalid UID in status yields null here, and nothing is added.
    String uid = getUidFromStatus(host);
    if (uid == null) {
      return;
    }

    // uid found in status
    Host testHost = new Host();
    testHost.setUID(uid);
    // The lookup is bracketed by the start and finish calls of the domain manager, in that order.
    domainManager.startUIDUniquenessCheck();
    Host conflictingHost = domainManager.getHostWithTheSameUID(testHost);
    domainManager.finishUIDUniquenessCheck();

    // A UID already held by another host is not taken over; both hosts are named in a warning.
    if (conflictingHost != null) {
      messageManager.addMessage(AUTOUPDATE_MESSAGE_GROUP, new Message(Message.WARNING, ResourceUtils
          .getResourceString("cannotInitUID.uidAlreadyInUse", new Object[] { host, conflictingHost }),
          ResourceUtils.getDefaultResourceString("cannotInitUID.uidAlreadyInUse",
              new Object[] { host, conflictingHost })));
    } else {
      updatedProperties.put(CoreDomainProperty.UID, uid);
      // Setting the UID also makes it the host's identity type.
      updatedProperties.put(CoreDomainProperty.IDENTITY_TYPE, Integer.valueOf(Host.UID));
    }
  }

  private String getUidFromStatus(Host host) {
    ExtendedVar uidVar = statusManager.getStatus(host, "1.3.6.1.4.1.2213.11.2.90.9");
    if (uidVar != null) {
      String uid = uidVar.toString().trim();
      // Blank values are dropped silently, while a non-blank but invalid UID also posts a warning
      // with the rejected value.
      if (uid.length() > 0) {
        if (Host.isValidUid(uid)) {
          return uid;
        }
        messageManager.addMessage(AUTOUPDATE_MESSAGE_GROUP, new Message(Message.WARNING, ResourceUtils
            .getResourceString("invalidPropInStatus", new Object[] {
                ResourceUtils.getResourceString(CoreDomainProperty.class, "uid"), host.toString(), uid }),
            ResourceUtils.getDefaultResourceString("invalidPropInStatus", new Object[] {
                ResourceUtils.getDefaultResourceString(CoreDomainProperty.class, "uid"), host.toString(), uid })));
      }
    }
    return null;
  }

  private void addPropertyUpdateMessage(String propertyNameResID, Host host) {
    // Each message carries both the localized and the default-locale text, with the property name
    // resolved from CoreDomainProperty's resources by the given key.
    messageManager.addMessage(AUTOUPDATE_MESSAGE_GROUP, new Message(Message.INFO, ResourceUtils.getResourceString(
        "propertyHasBeenUpdated",
        new Object[] { ResourceUtils.getResourceString(CoreDomainProperty.class, propertyNameResID), host.toString() }),
        ResourceUtils.getDefaultResourceString("propertyHasBeenUpdated", new Object[] {
            ResourceUtils.getDefaultResourceString(CoreDomainProperty.class, propertyNameResID), host.toString() })));
  }
}
