/*
 * Parses LDAP and LDAPS URLs into a scheme prefix, a host with port, and an optional distinguished
 * name taken from the path. The private constructor runs parseUrl to fill the three fields, and
 * the static helpers build a throwaway instance to answer one question. getUrl reassembles the
 * parts, percent-escaping the DN, with any default port filled in.
 */
package com.telteno.fsa.ad.ldap;

import com.telteno.common.lang.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LdapUrl
{
    public static final String LDAP_PREFIX="LDAP://";

    public static final String LDAPS_PREFIX="LDAPS://";
    
    private static final Pattern IP_V4_PATTERN = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");

    private static final Pattern IP_V6_PATTERN = Pattern.compile("[0-9a-fA-F]{0,4}(?::[0-9a-fA-F]{0,4}){2,7}");    
    
    public static boolean isValid(String url)
    {
        LdapUrl newUrl = new LdapUrl(url);
        return newUrl.isValid();
    }
    
    public static boolean isSSL(String url)
    {
        LdapUrl newUrl = new LdapUrl(url);
        return newUrl.isSSL();
    }

    /**
     * When there is a single ':', what follows it is cut off as a port, and find() accepts a match anywhere in
     * the rest.
     */
    public static boolean isIpAddress(String address)
    {
        String normalizedAddress=address!=null ? address.trim() : null;
        if (normalizedAddress!=null && normalizedAddress.length()>0)
        {
            int index=normalizedAddress.indexOf(':');

            // Only a single colon is treated as a port separator; an IPv6 literal has several
            // colons and is matched whole.
            if (index>=0 && index==normalizedAddress.lastIndexOf(':'))
                normalizedAddress=normalizedAddress.substring(0, index).trim();

            Matcher matcher=IP_V4_PATTERN.matcher(normalizedAddress);

            if (matcher.find())
                return true;

            matcher=IP_V6_PATTERN.matcher(normalizedAddress);

            return matcher.find();
        }

        return false;
    }

    public static LdapUrl createLdapUrl(String domainController)
    {
        LdapUrl ldapUrl;
        if (isValid(domainController))
            ldapUrl=new LdapUrl(domainController);
        else
            ldapUrl=new LdapUrl("LDAPS://"+domainController);

        return ldapUrl;
    }

    /**
     * Fields start empty, not null, so a failed parse leaves blank values that isValid rejects.
     */
    private String prefix="";
    private String address="";
    private String dn="";
    
    public String getPrefix()
    {
        return prefix;
    }
    
    public String getAddress()
    {
        return address;
    }
    
    public String getDn()
    {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }
    
    private LdapUrl(String url)
    {
        parseUrl(url);
    }
    
    public String getUrl()
    {
        // Use a URI to let it escape the path (we are limited to the 'path' portion)
        String url=prefix+address;
        if (!StringUtils.isBlank(dn))
            url+=dnToPath(dn);

        return url;
    }

    private String dnToPath(String dn) {
        try {
            // The multi-argument URI constructor quotes illegal path characters, and getRawPath
            // keeps them escaped; on failure the DN goes in unescaped.
            return new URI("ldap", "host", "/" + dn, null).getRawPath();
        } catch (URISyntaxException e) {
            return "/" + dn;
        }
    }

    private String pathToDn(String path) {
        try {
            // Decoding through getPath undoes percent escapes, and substring(1) drops the leading
            // slash; the caller always passes text starting with '/'.
            return new URI("ldap://host" + path).getPath().substring(1);
        } catch (URISyntaxException e) {
            return path.substring(1);
        }
    }
    
    @Override
    public String toString()
    {
        return getUrl();
    }
    
    public boolean isValid()
    {
        return !(StringUtils.isBlank(prefix) || StringUtils.isBlank(address)); 
    }
    
    public boolean isSSL()
    {
        return isValid() && prefix.equalsIgnoreCase(LdapUrl.LDAPS_PREFIX);
    }
    
    private boolean parseUrl(String url)
    {
        if (StringUtils.isBlank(url))
            return false;
        
        url=url.trim();
        
        if (StringUtils.isBlank(url))
            return false;
        
        // The prefix is matched case-insensitively but stored in its original case; the LDAP check
        // cannot match an LDAPS URL because the fifth character differs.
        if (StringUtils.toUpperCase(url).startsWith(LdapUrl.LDAP_PREFIX))
            prefix=url.substring(0, LdapUrl.LDAP_PREFIX.length());
        else if (StringUtils.toUpperCase(url).startsWith(LdapUrl.LDAPS_PREFIX))
            prefix=url.substring(0, LdapUrl.LDAPS_PREFIX.length());
            
        if (prefix.length()>0)
            url=url.substring(prefix.length());
         
        int idx=url.indexOf('/');

        if (idx>=0)
        {
            address=url.substring(0, idx).trim();
            dn = pathToDn(url.substring(idx).trim());

            if (address.length()<=0)
                address="localhost";   
        }
        else
            address=url.trim();
        
        // The port is added only for a valid URL whose address has no colon: 636 for LDAPS,
        // otherwise 389.
        if (isValid())
        {
            // Add the default port if not specified.
            if (!address.contains(":"))
                address+=isSSL() ? ":636" : ":389";
        }

        return isValid();
    }
}
