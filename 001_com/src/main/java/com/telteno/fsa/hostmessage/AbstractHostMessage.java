/*
 * Holds the fixed data of a message from a host, tied to one package location, and gives
 * subclasses shared display and identity behaviour. The constructor requires that the location
 * names exactly one identity, a Host, which getHost then reads by index and cast. Equality and
 * hashing use only the package location, so two messages from the same location are equal whatever
 * their other fields. Subclasses supply the severity icon and file name, and the tree-display
 * getters derive from these.
 */
package com.telteno.fsa.hostmessage;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.PackageLocation;

import java.awt.Color;
import java.awt.Font;
import java.net.URL;

import javax.swing.Icon;

abstract class AbstractHostMessage implements HostMessage {

    /**
     * Returned by getSeverityString when severity is null; looked up once when the class loads.
     */
    private static final String NOT_AVAILABLE = ResourceUtils.getResourceString("NA");

    private final PackageLocation packageLocation;

    private final boolean valid;
    private final Severity severity;
    private final long time;
    private final String description;
    private final String userName;
    private final String source;
    private final String productName;
    private final String productOid;

    /**
     * The only mutable field; volatile so an acknowledgement set on one thread is seen by readers
     * on others.
     */
    private volatile boolean ack;

    protected AbstractHostMessage(PackageLocation packageLocation,
                                  boolean valid,
                                  Severity severity,
                                  long time,
                                  String description,
                                  String userName,
                                  String source,
                                  String productName,
                                  String productOid,
                                  boolean ack) {
        // These checks guard the index 0 and the Host cast in getHost; the other parameters are
        // not checked and may be null.
        AssertUtils.checkParamIsNotNull(packageLocation);
        AssertUtils.checkParamIsNotNull(packageLocation.getIdentities());
        AssertUtils.checkParam(packageLocation.getIdentities().length == 1);
        AssertUtils.checkParam(packageLocation.getIdentities()[0] instanceof Host);
        this.packageLocation = packageLocation;
        this.valid = valid;
        this.severity = severity;
        this.time = time;
        this.description = description;
        this.userName = userName;
        this.source = source;
        this.productName = productName;
        this.productOid = productOid;
        this.ack = ack;
    }

    public final PackageLocation getPackageLocation() {
        return packageLocation;
    }

    public final boolean isValid() {
        return valid;
    }

    public final Severity getSeverity() {
        return severity;
    }

    public abstract Icon getSeverityIcon();

    public final String getSeverityString() {
        if (severity != null) {
            return severity.getName();
        }
        return NOT_AVAILABLE;
    }

    public final long getTime() {
        return time;
    }

    public final String getDescription() {
        return description;
    }

    public final String getUserName() {
        return userName;
    }

    public final String getSource() {
        return source;
    }

    public final String getProductName() {
        return productName;
    }

    public final String getProductOid() {
        return productOid;
    }

    public final boolean isAck() {
        return ack;
    }

    public final void setAck(boolean ack) {
        this.ack = ack;
    }

    public final Host getHost() {
        return (Host) packageLocation.getIdentities()[0];
    }

    public abstract String getFileName();

    public final URL getURL() {
        return packageLocation.getURL();
    }

    public final String getPath() {
        return packageLocation.getPath();
    }

    /**
     * Orders by time ascending, e.g. 100 against 200 gives -1. Explicit comparisons avoid
     * subtracting two longs and narrowing to int, which could overflow or flip the sign.
     */
    public int compareTime(HostMessage hostMessage) {
        long time1 = this.time;
        long time2 = hostMessage.getTime();
        if (time1 < time2) {
            return -1;
        }
        if (time1 == time2) {
            return 0;
        }
        return 1;
    }

    public final Color getObjectColor() {
        return null;
    }

    public final Font getObjectFont() {
        return null;
    }

    public final int getObjectIconCount() {
        return 1;
    }

    /**
     * The single icon slot reported by getObjectIconCount shows the severity icon, whatever index
     * or expanded state is asked for.
     */
    public final Icon getObjectIcon(int i, boolean expanded) {
        return getSeverityIcon();
    }

    public final String getObjectToolTipText() {
        return getSeverityString();
    }

    public final String getObjectIconToolTipText(int i) {
        return null;
    }

    /**
     * Consistent with equals, since both depend only on the package location.
     */
    public final int hashCode() {
        return 31 + packageLocation.hashCode();
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Accepts any HostMessage, not only this class, and compares locations only.
        if (obj instanceof HostMessage) {
            HostMessage hostMessage = (HostMessage) obj;
            return packageLocation.equals(hostMessage.getPackageLocation());
        }
        return false;
    }

}
