/*
 * Defines a fixed set of domain properties as anonymous subclasses, each pairing an id, a
 * localized display name and a uniqueness flag with get, set and comparison logic for a Domain.
 * Most properties read and write Host fields and yield null or false for any other Domain, while
 * ALIAS, COMMENT, AUTOUPDATE and DISPLAY_NAME also work on other domains. The string properties
 * store a null value as the empty string. Setters reject a value of the wrong type with
 * IllegalArgumentException. PLATFORM, IDENTITY and DISPLAY_NAME are read-only and throw
 * UnsupportedOperationException from set.
 */
package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.product.Platform;

import java.util.Locale;

/**
 * Core properties of domains and hosts.
 */
public abstract class CoreDomainProperty extends DomainProperty {
    // display names indexed by platform id
    private final static String[] platformTypes = new String[6];
    static {
        // Slot 0 holds the unknown-platform name and slots 1 to 5 the named platforms;
        // PLATFORM_ID's getVisualRepresentation uses the stored platform id directly as the index
        // into this array.
        platformTypes[0] = ResourceUtils.getResourceString("unknownPlatform"); //$NON-NLS-1$
        platformTypes[1] = ResourceUtils.getResourceString("platformNT"); //$NON-NLS-1$
        platformTypes[2] = ResourceUtils.getResourceString("platformW9X"); //$NON-NLS-1$
        platformTypes[3] = ResourceUtils.getResourceString("platformSolaris"); //$NON-NLS-1$
        platformTypes[4] = ResourceUtils.getResourceString("platformLinux"); //$NON-NLS-1$
        platformTypes[5] = ResourceUtils.getResourceString("platformHPUX"); //$NON-NLS-1$
    }
    
    // display names indexed by identity type
    private final static String[] identityTypes = new String[4];
    static {
        // Indices 0 to 3 are the identity types that IDENTITY_TYPE's getVisualRepresentation turns
        // into display names; the same resource keys also name the WINS, DNS, IP and UID
        // properties below.
        identityTypes[0] = ResourceUtils.getResourceString("winsName"); //$NON-NLS-1$
        identityTypes[1] = ResourceUtils.getResourceString("dnsName"); //$NON-NLS-1$
        identityTypes[2] = ResourceUtils.getResourceString("ip"); //$NON-NLS-1$
        identityTypes[3] = ResourceUtils.getResourceString("uid"); //$NON-NLS-1$
    }
    
    /**
     * Each constant passes an id, a localized display name and the uniqueness flag to the private
     * constructor; every property here except IDENTITY and DISPLAY_NAME is created with unique set
     * to false.
     */
    public final static CoreDomainProperty WINS = new CoreDomainProperty(
            "2213.11.6", //$NON-NLS-1$
            ResourceUtils.getResourceString("winsName"), false //$NON-NLS-1$
    ) {
        // Only a Host carries a WINS name, so every other kind of domain yields null rather than
        // an exception.
        public String get(Domain domain) {
            if (domain instanceof Host) {
                return ((Host) domain).getWINSName();
            }
            return null;
        }
        
        public boolean set(Domain domain, Object property) {
            // Mapping null to the empty string lets a caller clear the value through the same Host
            // setter that stores any other string.
            if (property == null) {
                property = ""; //$NON-NLS-1$
            }
            // The Host setter's boolean is returned unchanged; a non-Host domain returns false and
            // is left as it was, while a value that is not a String throws.
            if (property instanceof String) {
                if (domain instanceof Host) {
                    return ((Host) domain).setWINSName((String) property);
                }
                return false;
            } else {
                throw new IllegalArgumentException("Only string object must be passed as WINS property"); //$NON-NLS-1$
            }
        }
        
        // WINS names are compared ignoring case through the inherited helper, and a domain that is
        // not a Host never matches.
        @Override
        public boolean theSame(Domain domain, Object property) {
            if (domain instanceof Host) {
                Host host = (Host) domain;
                String wins = host.getWINSName();
                return equalsIgnoreCaseNormalizedStringAndStringObject(wins, property);
            }
            return false;
        }
    };
    
    public final static CoreDomainProperty DNS = new CoreDomainProperty(
            "2213.11.7", //$NON-NLS-1$
            ResourceUtils.getResourceString("dnsName"), false //$NON-NLS-1$
    ) {
        // The Host's DNS name list is returned as the single string the Host holds; nothing is
        // split or reformatted here.
        public String get(Domain domain) {
            if (domain instanceof Host) {
                return ((Host) domain).getDNSNameList();
            }
            return null;
        }
        
        public boolean set(Domain domain, Object property) {
            if (property == null) {
                property = ""; //$NON-NLS-1$
            }
            if (property instanceof String) {
                if (domain instanceof Host) {
                    return ((Host) domain).setDNSNameList((String) property);
                }
                return false;
            } else {
                throw new IllegalArgumentException("Only string object must be passed as DNS property"); //$NON-NLS-1$
            }
        }
        
        // DNS names are compared ignoring case, like WINS, ALIAS and COMMENT, whereas IP,
        // PLATFORM_VERSION and UID go through the case-sensitive helper.
        @Override
        public boolean theSame(Domain domain, Object property) {
            if (domain instanceof Host) {
                Host host = (Host) domain;
                String dns = host.getDNSNameList();
                return equalsIgnoreCaseNormalizedStringAndStringObject(dns, property);
            }
            return false;
        }
    };
    
    public final static CoreDomainProperty IP = new CoreDomainProperty(
            "2213.11.8", //$NON-NLS-1$
            ResourceUtils.getResourceString("ip"), false //$NON-NLS-1$
    ) {
        public String get(Domain domain) {
            if (domain instanceof Host) {
                return ((Host) domain).getIPList();
            }
            return null;
        }
        
        public boolean set(Domain domain, Object property) {
            if (property == null) {
                property = ""; //$NON-NLS-1$
            }
            if (property instanceof String) {
                if (domain instanceof Host) {
                    return ((Host) domain).setIPList((String) property);
                }
                return false;
            } else {
                throw new IllegalArgumentException("Only string object must be passed as IP property"); //$NON-NLS-1$
            }
        }
        
        // IP lists go through the case-sensitive normalized comparison, so a difference in letter
        // case counts as a different value.
        @Override
        public boolean theSame(Domain domain, Object property) {
            if (domain instanceof Host) {
                Host host = (Host) domain;
                String ip = host.getIPList();
                return equalsNormalizedStringAndStringObject(ip, property);
            }
            return false;
        }
    };
    
    public final static CoreDomainProperty PLATFORM_ID = new CoreDomainProperty(
            "2213.11.4", //$NON-NLS-1$
            ResourceUtils.getResourceString("osName"), false //$NON-NLS-1$
    ) {
        // The platform id comes back boxed as an Integer; the null returned for non-Host domains
        // is what getVisualRepresentation checks for.
        public Integer get(Domain domain) {
            if (domain instanceof Host) {
                return ((Host) domain).getPlatformId();
            }
            return null;
        }
        
        public boolean set(Domain domain, Object property) {
            // Unlike the string properties, a null value gets no default here: it fails the
            // Integer test and throws IllegalArgumentException.
            if (property instanceof Integer) {
                if (domain instanceof Host) {
                    int platformType = ((Integer) property).intValue();
                    return ((Host) domain).setPlatformId(platformType);
                }
                return false;
            } else {
                throw new IllegalArgumentException("Only integer object must be passed as platform type property"); //$NON-NLS-1$
            }
        }
        
        public boolean theSame(Domain domain, Object property) {
            // A value that is not an Integer makes this return false instead of throwing, so a
            // mismatched type just counts as different.
            if (domain instanceof Host && property instanceof Integer) {
                Host host = (Host) domain;
                int platformType = ((Integer) property).intValue();
                return host.getPlatformId() == platformType;
            }
            return false;
        }
        
        // The id picks the localized name by array index: id 3 gives the platformSolaris entry.
        // Ids outside 0 to 5 have no entry in platformTypes.
        public String getVisualRepresentation(Domain domain) {
            Integer value = get(domain);
            if (value != null) {
                int platformType = value.intValue();
                return platformTypes[platformType];
            } else {
                return null;
            }
        }
    };
    
    public final static CoreDomainProperty PLATFORM_VERSION = new CoreDomainProperty(
            "2213.11.5", //$NON-NLS-1$
            ResourceUtils.getResourceString("osVersion"), false //$NON-NLS-1$
    ) {
        public String get(Domain domain) {
            if (domain instanceof Host) {
                return ((Host) domain).getPlatformVersion();
            }
            return null;
        }
        
        public boolean set(Domain domain, Object property) {
            if (property == null) {
                property = ""; //$NON-NLS-1$
            }
            if (property instanceof String) {
                if (domain instanceof Host) {
                    return ((Host) domain).setPlatformVersion((String) property);
                }
                return false;
            } else {
                throw new IllegalArgumentException("Only string object must be passed as platform version property"); //$NON-NLS-1$
            }
        }
        
        // Version strings are compared case-sensitively after the inherited normalization.
        @Override
        public boolean theSame(Domain domain, Object property) {
            if (domain instanceof Host) {
                Host host = (Host) domain;
                String version = host.getPlatformVersion();
                return equalsNormalizedStringAndStringObject(version, property);
            }
            return false;
        }
    };
    
    public final static CoreDomainProperty PLATFORM_TYPE = new CoreDomainProperty(
            "2213.11.20", //$NON-NLS-1$
            ResourceUtils.getResourceString("platformType"), false //$NON-NLS-1$
    ) {
        // Returns the Host's Platform.Type value, or null for any domain that is not a Host.
        public Platform.Type get(Domain domain) {
            if (domain instanceof Host) {
                return ((Host) domain).getPlatformType();
            }
            return null;
        }
        
        public boolean set(Domain domain, Object property) {
            if (property == null) {
                property = ""; //$NON-NLS-1$
            }
            if (property instanceof Platform.Type) {
                if (domain instanceof Host) {
                    return ((Host) domain).setPlatformType((Platform.Type) property);
                }
                return false;
            } else {
                throw new IllegalArgumentException("Platform.Type object must be passed as platform type property"); //$NON-NLS-1$
            }
        }
        
        // No type check is made before the comparison: the given value goes straight to
        // ObjectUtils.equal together with the Host's stored type.
        public boolean theSame(Domain domain, Object property) {
            if (domain instanceof Host) {
                Host host = (Host) domain;
                return ObjectUtils.equal(host.getPlatformType(), property);
            }
            return false;
        }
    };
    
    public final static CoreDomainProperty PLATFORM_ARCH = new CoreDomainProperty(
            "2213.11.30", //$NON-NLS-1$
            ResourceUtils.getResourceString("platformArch"), false //$NON-NLS-1$
    ) {
        // Returns the Host's Platform.Architecture value, or null for any domain that is not a
        // Host.
        public Platform.Architecture get(Domain domain) {
            if (domain instanceof Host) {
                return ((Host) domain).getPlatformArchitecture();
            }
            return null;
        }
        
        public boolean set(Domain domain, Object property) {
            if (property == null) {
                property = ""; //$NON-NLS-1$
            }
            if (property instanceof Platform.Architecture) {
                if (domain instanceof Host) {
                    return ((Host) domain).setPlatformArchitecture((Platform.Architecture) property);
                }
                return false;
            } else {
                throw new IllegalArgumentException("Platform.Architecture object must be passed as platform arch property"); //$NON-NLS-1$
            }
        }
        
        @Override
        public boolean theSame(Domain domain, Object property) {
            if (domain instanceof Host) {
                Host host = (Host) domain;
                return ObjectUtils.equal(host.getPlatformArchitecture(), property);
            }
            return false;
        }
    };
    
    /**
     * This composite shares the osName display name with PLATFORM_ID but has no stored value of
     * its own; it only defines get and a set that throws.
     */
    public final static CoreDomainProperty PLATFORM = new CoreDomainProperty(
            "2213.11.platform", //$NON-NLS-1$
            ResourceUtils.getResourceString("osName"), false //$NON-NLS-1$
    ) {
        public String get(Domain domain) {
            if (domain instanceof Host) {
                Host host = (Host) domain;
                // All four platform fields are read at call time, so the result follows any change
                // made through PLATFORM_ID, PLATFORM_VERSION, PLATFORM_TYPE or PLATFORM_ARCH.
                return Platform.getExtendedPlatformName(host.getPlatformId(), host.getPlatformVersion(), host.getPlatformType(), host.getPlatformArchitecture());
            }
            return null;
        }
        
        // To change what this property shows, the four underlying platform properties must be set
        // instead.
        public boolean set(Domain domain, Object property) {
            throw new UnsupportedOperationException("Platform property is read only"); //$NON-NLS-1$
        }
    };
    
    public final static CoreDomainProperty UID = new CoreDomainProperty(
            "2213.11.9", //$NON-NLS-1$
            ResourceUtils.getResourceString("uid"), false //$NON-NLS-1$
    ) {
        public String get(Domain domain) {
            if (domain instanceof Host) {
                return ((Host) domain).getUID();
            }
            return null;
        }
        
        public boolean set(Domain domain, Object property) {
            if (property == null) {
                property = ""; //$NON-NLS-1$
            }
            if (property instanceof String) {
                if (domain instanceof Host) {
                    return ((Host) domain).setUID((String) property);
                }
                return false;
            } else {
                throw new IllegalArgumentException("Only string object must be passed as uid property"); //$NON-NLS-1$
            }
        }
        
        // UIDs are compared case-sensitively after normalization, unlike the identity string that
        // IDENTITY lower-cases.
        @Override
        public boolean theSame(Domain domain, Object property) {
            if (domain instanceof Host) {
                Host host = (Host) domain;
                String uid = host.getUID();
                return equalsNormalizedStringAndStringObject(uid, property);
            }
            return false;
        }
    };
    
    /**
     * Get and set split by domain kind here: a Host uses its alias, and any other domain is
     * treated as a SuperDomain and uses its name.
     */
    public final static CoreDomainProperty ALIAS = new CoreDomainProperty(
            "2213.11.alias", //$NON-NLS-1$
            ResourceUtils.getResourceString("alias"), false //$NON-NLS-1$
    ) {
        public String get(Domain domain) {
            if (domain instanceof Host) {
                return ((Host) domain).getAlias();
            }
            // A non-Host domain must be a SuperDomain, or this cast throws ClassCastException; the
            // same holds in set.
            return ((SuperDomain) domain).getName();
        }
        
        public boolean set(Domain domain, Object property) {
            if (property == null) {
                property = ""; //$NON-NLS-1$
            }
            if (property instanceof String) {
                if (domain instanceof Host) {
                    return ((Host) domain).setAlias((String) property);
                }
                return ((SuperDomain) domain).setName((String) property);
            } else {
                throw new IllegalArgumentException("Only string object must be passed as alias property"); //$NON-NLS-1$
            }
        }
        
        // Aliases are compared ignoring case, and only for Hosts; a SuperDomain's name never
        // matches here even though get returns it.
        @Override
        public boolean theSame(Domain domain, Object property) {
            if (domain instanceof Host) {
                Host host = (Host) domain;
                String alias = host.getAlias();
                return equalsIgnoreCaseNormalizedStringAndStringObject(alias, property);
            }
            return false;
        }
    };
    
    public final static CoreDomainProperty COMMENT = new CoreDomainProperty(
            "2213.11.comment", //$NON-NLS-1$
            ResourceUtils.getResourceString("comment"), false //$NON-NLS-1$
    ) {
        // Comments are read from and written to any Domain through the Domain interface, not only
        // from Hosts.
        public String get(Domain domain) {
            return domain.getComment();
        }
        
        public boolean set(Domain domain, Object property) {
            if (property == null) {
                property = ""; //$NON-NLS-1$
            }
            if (property instanceof String) {
                return domain.setComment((String) property);
            } else {
                throw new IllegalArgumentException("Only string object must be passed as comment property"); //$NON-NLS-1$
            }
        }
        
        // theSame still compares only Host comments, ignoring case; for every other domain it
        // returns false.
        @Override
        public boolean theSame(Domain domain, Object property) {
            if (domain instanceof Host) {
                Host host = (Host) domain;
                String comment = host.getComment();
                return equalsIgnoreCaseNormalizedStringAndStringObject(comment, property);
            }
            return false;
        }
    };
    
    public final static CoreDomainProperty IDENTITY_TYPE = new CoreDomainProperty(
            "2213.11.identityType", //$NON-NLS-1$
            ResourceUtils.getResourceString("identityType"), false //$NON-NLS-1$
    ) {
        // Returns the Host's identity type boxed, or null for non-Hosts; getVisualRepresentation
        // relies on that null.
        public Integer get(Domain domain) {
            if (domain instanceof Host) {
                return ((Host) domain).getIdentityType();
            }
            return null;
        }
        
        public boolean set(Domain domain, Object property) {
            // A null or non-Integer value throws rather than being mapped to a default.
            if (property instanceof Integer) {
                if (domain instanceof Host) {
                    int identityType = ((Integer) property).intValue();
                    return ((Host) domain).setIdentityType(identityType);
                }
                return false;
            } else {
                throw new IllegalArgumentException("Only string object must be passed as uid property"); //$NON-NLS-1$
            }
        }
        
        // The identity type is used as a direct index: for example, 2 yields the ip entry. Values
        // outside 0 to 3 have no entry in identityTypes.
        public String getVisualRepresentation(Domain domain) {
            Integer value = get(domain);
            if (value != null) {
                int identityType = value.intValue();
                return identityTypes[identityType];
            } else {
                return null;
            }
        }
    };
    
    public final static CoreDomainProperty AUTOUPDATE = new CoreDomainProperty(
            "2213.11.autoupdate", //$NON-NLS-1$
            ResourceUtils.getResourceString("autoupdate"), false //$NON-NLS-1$
    ) {
        // Reads the Boolean autoupdate setting of any domain; unlike the other settable
        // properties, no theSame override is given.
        public Boolean get(Domain domain) {
            return domain.getAutoupdateProperties();
        }
        
        public boolean set(Domain domain, Object property) {
            // Only a Boolean is accepted; null and any other type throw, with no empty-value
            // default.
            if (property instanceof Boolean) {
                Boolean autoupdate = (Boolean) property;
                return domain.setAutoupdateProperties(autoupdate);
            } else {
                throw new IllegalArgumentException("Only boolean object must be passed as autoupdate property"); //$NON-NLS-1$
            }
        }
    };
    
    /**
     * This property is used to fetch unique identifier of the Host, in
     * lower case. Note, that this property is unique.
     * 
     * <p>Property is read-only.
     */
    public final static CoreDomainProperty IDENTITY = new CoreDomainProperty(
            "identity", //$NON-NLS-1$
            ResourceUtils.getResourceString("hostIdentity"), true //$NON-NLS-1$
    ) {
        // Lower-casing uses Locale.ENGLISH so the result does not depend on the default locale
        // (under a Turkish locale, "I" would otherwise lower-case to a dotless i). A null identity
        // passes through as null.
        public String get(Domain domain) {
            if (domain instanceof Host) {
                Host host = (Host) domain;
                String identity = host.getIdentity();
                if (identity != null) {
                    identity = identity.toLowerCase(Locale.ENGLISH);
                }
                return identity;
            }
            return null;
        }
        
        public boolean set(Domain domain, Object property) {
            throw new UnsupportedOperationException();
        }
    };
    
    /**
     * This property is used to fetch display name of the domain, in lower
     * case. Note, that this property is unique.
     * 
     * <p>Property is read-only.
     */
    public final static CoreDomainProperty DISPLAY_NAME = new CoreDomainProperty(
            "displayName", //$NON-NLS-1$
            ResourceUtils.getResourceString("displayName"), true  //$NON-NLS-1$
    ) {
        // The display name is the domain's toString value, lower-cased with the same fixed locale
        // as IDENTITY; the null check keeps a null toString result from causing an exception.
        public String get(Domain domain) {
            String displayName = domain.toString();
            if (displayName != null) {
                displayName = displayName.toLowerCase(Locale.ENGLISH);
            }
            return displayName;
        }
        
        public boolean set(Domain domain, Object property) {
            throw new UnsupportedOperationException();
        }
    };
    
    /**
     * Being private, this constructor limits the instances to the constants declared in this
     * class, each an anonymous subclass overriding get and set.
     */
    private CoreDomainProperty(String id, String name, boolean unique) {
        super(id, name, unique);
    }
}
