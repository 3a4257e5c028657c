/*
 * Read view of one parsed host message: where its package lies and which host sent it, validity,
 * severity with its icon and text, time, description, user, source and product, plus a time
 * comparison and a settable acknowledged flag.
 */
package com.telteno.fsa.hostmessage;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.IconObject;
import com.telteno.fsa.comm.PackageLocation;

import java.net.URL;

import javax.swing.Icon;

public interface HostMessage extends IconObject {
    PackageLocation getPackageLocation();
    Host getHost();
    String getFileName();
    URL getURL();
    String getPath();
    boolean isValid();
    Severity getSeverity();
    Icon getSeverityIcon();
    String getSeverityString();
    long getTime();
    String getDescription();
    String getUserName();
    String getSource();
    String getProductName();
    int compareTime(HostMessage message);
    boolean isAck();
    void setAck(boolean ack);
}
