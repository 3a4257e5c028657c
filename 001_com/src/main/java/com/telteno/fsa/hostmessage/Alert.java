/*
 * Represents an alert trap from a host, adding the trap message, trap number, trap count and an
 * optional attached report package name to the common host message data. Static setup loads five
 * full-colour severity icons and builds five saturation-filtered copies of the same images. A
 * severity's level picks its icon by offset from the first level, so the icon array order must
 * follow severity levels. Alerts with equal times are ordered by trap count, and the report object
 * is set after construction.
 */
package com.telteno.fsa.hostmessage;

import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.image.SaturationImageFilter;
import com.telteno.common.style.Style;
import com.telteno.fsa.comm.PackageLocation;

import java.awt.image.ImageFilter;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class Alert extends AbstractHostMessage {

    public static final ImageIcon INFO_ICON;
    public static final ImageIcon WARN_ICON;
    public static final ImageIcon ERROR_ICON;
    public static final ImageIcon FATAL_ERROR_ICON;
    public static final ImageIcon SECURITY_ALERT_ICON;
    /**
     * Indexed by severity level minus Severity.FIRST_SEVERITY_LEVEL in getSeverityIcon, so entry
     * order must match level order; e.g. the level one above the first picks status-warning.
     */
    private static final ImageIcon[] SEVERITY_ICONS
            = new ImageIcon[] { Style.getCommonIcon("status-info", 16),
                                Style.getCommonIcon("status-warning", 16),
                                Style.getCommonIcon("status-error2", 16),
                                Style.getCommonIcon("status-error", 16),
                                Style.getCommonIcon("view-alerts", 16)};

    private static final String ALERT_FILE_EXTENSION = ".trp";

    /**
     * Tallest height among the non-null severity icons; 0 when every entry is null.
     */
    public static int getMaxIconHeight() {
        int maxHeight = 0;
        for (Icon icon : SEVERITY_ICONS) {
            if (icon != null) {
                int iconHeight = icon.getIconHeight();
                if (maxHeight < iconHeight) {
                    maxHeight = iconHeight;
                }
            }
        }
        return maxHeight;
    }

    /**
     * Loads the 16-pixel common icon and returns a filtered copy of its image.
     */
    private static ImageIcon createDimmedIcon(String iconName, ImageFilter imageFilter) {
        return new ImageIcon(UiUtils.createFilteredImage(Style.getCommonIcon(iconName, 16).getImage(),
                             imageFilter));
    }

    static {
        // One filter instance is shared by all five icons; these public icons are separate from
        // SEVERITY_ICONS and are not used by getSeverityIcon.
        ImageFilter imageFilter
                = new SaturationImageFilter(0.65F);

        INFO_ICON = createDimmedIcon("status-info", imageFilter);
        WARN_ICON = createDimmedIcon("status-warning", imageFilter);
        ERROR_ICON = createDimmedIcon("status-error2", imageFilter);
        FATAL_ERROR_ICON = createDimmedIcon("status-error", imageFilter);
        SECURITY_ALERT_ICON = createDimmedIcon("view-alerts", imageFilter);
    }

    private final String message;
    private final long trapNumber;
    private final long trapCount;
    private final String attachedAvReportPackageName;

    /**
     * Not set by the constructor; starts null until setReport is called, and is volatile so other
     * threads see the update.
     */
    private volatile AvReport report = null;

    public Alert(PackageLocation packageLocation,
                 boolean valid,
                 Severity severity,
                 long time,
                 String description,
                 String userName,
                 String source,
                 String productName,
                 String productOid,
                 boolean ack,
                 String message,
                 long trapNumber,
                 long trapCount,
                 String attachedAvReportPackageName) {
        super(packageLocation,
              valid,
              severity,
              time,
              description,
              userName,
              source,
              productName,
              productOid,
              ack);
        this.message = message;
        this.trapNumber = trapNumber;
        this.trapCount = trapCount;
        this.attachedAvReportPackageName = attachedAvReportPackageName;
    }

    /**
     * Ties on time are broken by trap count; e.g. two alerts at time 1000 with trap counts 3 and 5
     * give -1.
     */
    public int compareTime(HostMessage hostMessage) {
        int comp = super.compareTime(hostMessage);
        if (comp == 0) {
            Alert alert = (Alert) hostMessage;
            long trapCount1 = this.trapCount;
            long trapCount2 = alert.trapCount;
            if (trapCount1 == trapCount2) {
                return 0;
            } else {
                return (trapCount1 < trapCount2) ? -1 : 1;
            }
        }
        return comp;
    }

    public Icon getSeverityIcon() {
        Severity severity = getSeverity();
        if (severity != null) {
            // E.g. a level equal to FIRST_SEVERITY_LEVEL gives index 0, the info icon.
            return SEVERITY_ICONS[severity.getLevel() - Severity.FIRST_SEVERITY_LEVEL];
        }
        return null;
    }

    /**
     * Package location name plus the .trp extension, e.g. name abc gives abc.trp.
     */
    public String getFileName() {
        return getPackageLocation().getName() + ALERT_FILE_EXTENSION;
    }

    public String getMessage() {
        return message;
    }

    public long getTrapNumber() {
        return trapNumber;
    }

    public long getTrapCount() {
        return trapCount;
    }

    /**
     * A null package name is the only marker that no report is attached.
     */
    public boolean isAvReportAttached() {
        return (attachedAvReportPackageName != null);
    }

    public String getAttachedAvReportFileName() {
        if (attachedAvReportPackageName == null) {
            return null;
        }

        // Derived from the package name, e.g. pkg gives pkg.htm.
        return attachedAvReportPackageName + ".htm";
    }

    public String getAttachedAvReportPackageName() {
        return attachedAvReportPackageName;
    }

    public AvReport getReport() {
        return report;
    }

    public void setReport(AvReport report) {
        this.report = report;
    }

    /**
     * Description and message longer than five characters are cut to their first five plus an
     * ellipsis, e.g. Connection becomes Conne...
     */
    public String toString() {
        return "[location=" + getPackageLocation()
               + "; host=" + getHost()
               + "; userName=" + getUserName()
               + "; source=" + getSource()
               + "; severity=" + getSeverity()
               + "; description=" + (( (getDescription() != null) && (getDescription().length() > 5))
                                     ? (getDescription().substring(0, 5) + "...")
                                     : getDescription())
               + "; message=" + (( (getMessage() != null) && (getMessage().length() > 5))
                               ? (getMessage().substring(0, 5) + "...")
                               : getMessage())
               + "; trapNumber=" + trapNumber
               + "; time=" + getTime()
               + "; attachedAvReportPackageName=" + attachedAvReportPackageName
               + "; trapCount=" + trapCount
               + "; ack=" + isAck()
               + ']';
    }

}
