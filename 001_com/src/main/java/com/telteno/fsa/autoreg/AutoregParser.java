/*
 * Turns one autoreg stream in INI form into an Autoreg. The reusable IniFile loads the stream, the
 * combined domain properties handler fills a new Host from it, and getCustomProperties gathers the
 * custom section and the identity section's DHCP entries into a name-to-value map. parse also adds
 * new custom property names to the caller's set, so one set can collect names across many
 * autoregs. The IniFile is emptied after every parse, which lets one parser handle streams one
 * after another.
 */
package com.telteno.fsa.autoreg;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.util.IniFile;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.UnicodeUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.domain.DomainPropertiesHandler;

import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class AutoregParser {
  static final IniFile.ByteString headerSectionName = new IniFile.ByteString("header");
  static final IniFile.ByteString encodingEntry = new IniFile.ByteString("message_encoding");
  static final IniFile.ByteString CustomPropertiesSection = new IniFile.ByteString("custom");
  static final IniFile.ByteString IdentitySection = new IniFile.ByteString("identity");
  static final String dhcpIPAddressesEntryName = "dhcp_ip_addresses";
  static final String dhcpDNSNamesEntryName = "dhcp_dns_names";
  static final IniFile.ByteString dhcpIPAddressesEntry = new IniFile.ByteString(dhcpIPAddressesEntryName);
  static final IniFile.ByteString dhcpDNSNamesEntry = new IniFile.ByteString(dhcpDNSNamesEntryName);
  static final String dhcpIPAddressesPropertyName = ResourceUtils.getResourceString("dhcpIpPropName");
  static final String dhcpDNSNamesPropertyName = ResourceUtils.getResourceString("dhcpDnsPropName");
  static final Set CustomSectionSet = Collections.singleton(CustomPropertiesSection);
  private final FsaPrivateApi fsa;
  /**
   * Shared by all calls to parse and emptied in parse's finally block, so it holds data only
   * during a single call.
   */
  private IniFile autoregFile;

  AutoregParser(final FsaPrivateApi fsa) {
    this.autoregFile = new IniFile();
    this.fsa = fsa;
  }

  /**
   * The returned Autoreg carries the package's last-modified time and location. Its custom map is
   * null when the stream has neither custom entries nor DHCP identity entries. customPropertyIDs
   * must be modifiable because names are added to it.
   */
  Autoreg parse(final MultiplePackageInputStream in, final PackageLocation pl, final Set<String> customPropertyIDs) throws IOException, IllegalArgumentException, UTFDataFormatException {
    try {
      this.autoregFile.load(in, AutoregParser.CustomSectionSet);
      final Host host = new Host();
      final DomainPropertiesHandler handler = this.fsa.getDomainManagerPrv().getCombinedDomainPropertiesHandler();
      handler.initHostPropertiesFromAutoreg(host, this.autoregFile);
      final Map<String, String> customProperties = this.getCustomProperties(this.autoregFile, customPropertyIDs);
      return new Autoreg(host, customProperties, in.getPackageLastModified(), pl);
    }
    finally {
      // Runs whether parsing succeeded or threw, so entries from one stream never carry over into
      // the next.
      this.autoregFile.removeAll();
    }
  }
  
  private Map<String, String> getCustomProperties(final IniFile autoregFile, final Set<String> customPropertyIDs) throws UTFDataFormatException {
    Map<String, String> customProperties = null;
    final String encodingStr = autoregFile.getString(AutoregParser.headerSectionName, AutoregParser.encodingEntry);
    // Decoding is switched on only by a case-insensitive match on the untrimmed text. "UTF-8"
    // turns it on, while " utf-8" with a leading space, or "utf8", leaves keys and values as read.
    final boolean needDecode = encodingStr != null && encodingStr.trim().length() > 0 && encodingStr.equalsIgnoreCase("utf-8");
    final Map<IniFile.ByteString, String> customSection = autoregFile.getSection(AutoregParser.CustomPropertiesSection);
    if (customSection != null && customSection.size() > 0) {
      if (customProperties == null) {
        customProperties = new HashMap<String, String>(8);
      }
      for (final Map.Entry<IniFile.ByteString, String> entry : customSection.entrySet()) {
        final IniFile.ByteString key = entry.getKey();
        String value = entry.getValue();
        String keyStr;
        if (needDecode) {
          try {
            keyStr = key.utf2Unicode();
          }
          catch (UTFDataFormatException ex) {
            // The new exception's message names the raw key, and the decoding error is kept as its
            // cause.
            final UTFDataFormatException e = new UTFDataFormatException(ResourceUtils.getResourceString("wrongUtfInCustomKey", new Object[] { key.toString() }));
            e.initCause(ex);
            throw e;
          }
          try {
            value = UnicodeUtils.utf2Unicode(value);
          }
          catch (UTFDataFormatException ex) {
            final UTFDataFormatException e = new UTFDataFormatException(ResourceUtils.getResourceString("wrongUtfInCustomValue", new Object[] { value }));
            e.initCause(ex);
            throw e;
          }
        }
        else {
          // Without UTF-8 decoding, the raw key text is used and the value stays exactly as
          // loaded.
          keyStr = key.toString();
        }
        customProperties.put(keyStr, value);
        // A custom key is added only when no existing name matches it ignoring case, so "Room" is
        // skipped if "ROOM" is already present. The DHCP names below are added without this check.
        this.addIfNeeded(customPropertyIDs, keyStr);
      }
    }
    // DHCP addresses and DNS names from the identity section are exposed as custom properties
    // under names taken from resources. They are put after the custom entries, so they replace any
    // custom entry with exactly the same name.
    final Map<IniFile.ByteString, String> identitySection = autoregFile.getSection(AutoregParser.IdentitySection);
    if (identitySection != null) {
      final String dhcpIP = identitySection.get(AutoregParser.dhcpIPAddressesEntry);
      if (dhcpIP != null) {
        if (customProperties == null) {
          customProperties = new HashMap<String, String>(8);
        }
        customProperties.put(AutoregParser.dhcpIPAddressesPropertyName, dhcpIP);
        customPropertyIDs.add(AutoregParser.dhcpIPAddressesPropertyName);
      }
      final String dhcpDNS = identitySection.get(AutoregParser.dhcpDNSNamesEntry);
      if (dhcpDNS != null) {
        if (customProperties == null) {
          customProperties = new HashMap<String, String>(8);
        }
        customProperties.put(AutoregParser.dhcpDNSNamesPropertyName, dhcpDNS);
        customPropertyIDs.add(AutoregParser.dhcpDNSNamesPropertyName);
      }
    }
    // Null when nothing was collected; the caller passes it to the Autoreg unchanged.
    return customProperties;
  }
  
  /**
   * Scans the whole set with equalsIgnoreCase rather than relying on the set's own equality, so
   * the check also works for a case-sensitive set.
   */
  private void addIfNeeded(final Set<String> customPropertyIDs, final String keyStr) {
    for (final String existingKey : customPropertyIDs) {
      if (existingKey.equalsIgnoreCase(keyStr)) {
        return;
      }
    }
    customPropertyIDs.add(keyStr);
  }
}
