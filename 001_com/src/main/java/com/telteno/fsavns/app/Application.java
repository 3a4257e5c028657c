package com.telteno.fsavns.app;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.security.SecurityUtils;

import java.security.MessageDigest;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class represents the application info, which is contained in Add/Remove Programs list.
 */
public final class Application
{
    /**
     * Shared empty list for the no-hosts constructor; addHosts only reads from it.
     */
    private static final List<Host> NO_HOSTS = Collections.emptyList();

    private final String digest;
    private final boolean fakeDigest;
    private final String exeName;
    private final String version;
    private final String publisher;
    private final String description;
    /**
     * TreeSet keeps hosts sorted and drops duplicates. With no comparator, Host must be
     * Comparable, or adding throws ClassCastException.
     */
    private final SortedSet<Host> hosts = new TreeSet<>();
    /**
     * Cached comma-separated form of hosts, rebuilt on every addHosts.
     */
    private String hostsString = "";

    /**
     * Creates instance of application info.
     *
     * @param hosts list of hosts this application is registered at
     * @param digest applications sha-1 digest
     * @param exeName name of the executable file
     * @param version application version
     * @param publisher application publisher
     * @param description application description
     */
    public Application(List<Host> hosts, String digest, String exeName,
        String version, String publisher, String description)
    {
        AssertUtils.checkParamIsNotNull(hosts);
        AssertUtils.checkParamIsNotNull(digest);
        AssertUtils.checkParamIsNotNull(exeName);
        AssertUtils.checkParamIsNotNull(version);
        AssertUtils.checkParamIsNotNull(publisher);
        AssertUtils.checkParamIsNotNull(description);

        // An all-zero digest counts as absent. An empty digest also passes this loop. In both
        // cases a digest is generated from the other fields.
        if (isNullDigest(digest))
        {
            // The generated digest depends only on the trimmed text fields. Applications with
            // equal fields get equal digests.
            this.digest = generateFakeDigest(exeName, version, publisher, description);
            fakeDigest = true;
        }
        else
        {
            this.digest = digest;
            fakeDigest = false;
        }
        
        this.exeName = exeName;
        this.version = version;
        this.publisher = publisher;
        this.description = description;
        
        addHosts(hosts);
    }

    private static boolean isNullDigest(String digest)
    {
        for (int i = 0; i < digest.length(); i++)
            if (digest.charAt(i) != '0')
                return false;

        return true;
    }

    /**
     * Creates instance of application info with no hosts information.
     *
     * @param digest applications sha-1 digest
     * @param exeName name of the executable file
     * @param version application version
     * @param publisher application publisher
     * @param description application description
     */
    public Application(String digest, String exeName,
        String version, String publisher, String description)
    {
        this(NO_HOSTS, digest, exeName, version, publisher, description);
    }

    private String generateFakeDigest(String exeName, String version, String publisher, String description)
    {
        StringBuilder builder = new StringBuilder();

        // Fields are trimmed and joined with no separator before hashing.
        builder.append(exeName.trim()).
            append(version.trim()).
            append(publisher.trim()).
            append(description.trim());

        MessageDigest md = SecurityUtils.getStandardMessageDigest(SecurityUtils.DigestAlgorithm.SHA1);
        return StringUtils.getAsciiString(md.digest(StringUtils.getAsciiBytes(builder.toString())));
    }

    @Override
    public int hashCode()
    {
        // The hash depends on the digest alone; the other fields and hosts do not affect it.
        return digest.hashCode();
    }

    /**
     * Adds the given hosts and refreshes the hosts string.
     *
     * @param hosts list of hosts, to add
     */
    public void addHosts(Collection<Host> hosts)
    {
        // Hosts already present are ignored by the set. The string is rebuilt even when nothing
        // was added.
        this.hosts.addAll(hosts);
        updateHostsString();
    }

    public Collection<Host> getHosts()
    {
        // Read-only view that reflects hosts added later.
        return Collections.unmodifiableSortedSet(hosts);
    }

    private void updateHostsString()
    {
        StringBuilder buffer = new StringBuilder();

        for (Host host : hosts)
        {
            // Example: hosts A and B give "A, B"; no hosts give "".
            if (buffer.length() > 0)
                buffer.append(", ");

            buffer.append(host.toString());
        }

        hostsString = buffer.toString();
    }

    public String getHostsString()
    {
        return hostsString;
    }

    public String getDigest()
    {
        return digest;
    }

    /**
     * Checks, whether this application's digest is fake (it was generated locally).
     *
     * @return true if so, false otherwise
     */
    public boolean isFakeDigest()
    {
        return fakeDigest;
    }

    public String getExeName()
    {
        return exeName;
    }

    public String getVersion()
    {
        return version;
    }

    public String getPublisher()
    {
        return publisher;
    }

    public String getDescription()
    {
        return description;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();

        // The digest and hosts are not included in this text.
        builder.append("application").append(" [");
        builder.append("exeName=").append(exeName);
        builder.append(", ");
        builder.append("version=").append(version);
        builder.append(", ");
        builder.append("publisher=").append(publisher);
        builder.append(", ");
        builder.append("description=").append(description);
        builder.append("]");

        return builder.toString();
    }
}
