package com.telteno.fspmc.ui.common.domain;

import NortaZo.TelteNo.Administrator.domain.Host;

import java.util.Date;

import javax.swing.Icon;

/**
 * This class represents host in order Super Domain Tree.
 *
 */
public final class HostTreeNode extends DomainTreeNode {
    //////////////////////////////////////////////////////////////
    // instance variables

    private String displayName;
    private Icon icon;
    private boolean disconnected;
    private boolean newHost;
    private Date lastConnectionTime;

    //////////////////////////////////////////////////////////////
    // constructors

    /**
     * Constructs a new instance of HostTreeNode.
     *
     * @param disconnected   is true if host is disconnected.
     * @param newHost        is true if host is new.
     * @param lastConnection represents last host conenction time.
     */
    public HostTreeNode(Host host, boolean disconnected, boolean newHost, Date lastConnection) {
        // Host nodes never have children.
        super(host, false);
        // Name, icon and state are taken as a snapshot. Later changes to the host show only after
        // updateNode().
        saveVisualRepresentation(host, disconnected, newHost, lastConnection);
    }

    //////////////////////////////////////////////////////////////
    // public methods

    /**
     * Update node representation with given values.
     *
     * @param disconnected   is new disconnected value.
     * @param newHost        is new new host value.
     * @param lastConnection is new last connection time value.
     */
    public void updateNode(boolean disconnected, boolean newHost, Date lastConnection) {
        // Also refreshes the name and icon from the current host, not only the given state values.
        Host host = getUserObject();
        saveVisualRepresentation(host, disconnected, newHost, lastConnection);
    }

    //////////////////////////////////////////////////////////////
    // overriden methods

    /**
     * {@inheritDoc}
     */
    public Host getUserObject() {
        // The constructor takes only a Host, so the user object is a Host unless it is replaced.
        return (Host)super.getUserObject();
    }

    //////////////////////////////////////////////////////////////
    // accessors

    public String getDisplayName() {
        return displayName;
    }

    public Icon getIcon() {
        return icon;
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    public boolean isNew() {
        return newHost;
    }

    public Date getLastConnectionTime() {
        return lastConnectionTime;
    }

    //////////////////////////////////////////////////////////////
    // helpers

    private void saveVisualRepresentation(Host host, boolean disconnected, boolean newHost, Date lastConnection) {
        // The cached name is used for display. Sorting in compareTo() uses toString(), which
        // reflects the current user object.
        displayName = host.toString();
        icon = host.getObjectIcon(0, false);
        this.disconnected = disconnected;
        this.newHost = newHost;
        this.lastConnectionTime = lastConnection;
    }
}
