/*
 * Shows the version and age of one update database defined by the item element. The version
 * appears in a labelled row and the age in an unlabelled timestamp row. A database update listener
 * refreshes both on the event dispatch thread after any update, and dispose removes it. The final
 * update handles the undefined case and the age, then calls the overridable update(DbVersion) for
 * the version row.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.service.dbupdate.DbDefinition;
import com.telteno.fsa.comm.service.dbupdate.DbUpdateEvent;
import com.telteno.fsa.comm.service.dbupdate.DbUpdateListener;
import com.telteno.fsa.comm.service.dbupdate.DbVersion;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.CustomGuiModeView;

import java.awt.Color;
import java.awt.Container;

import org.w3c.dom.Element;

class DbUpdateInfoItem extends AbstractSummaryItem {
    protected final AVSummaryRow versionRow;
    protected final AVSummaryRow timestampRow;

    private final DbDefinition dbDef;
    private final DbUpdateListener dbUpdateListener;

    DbUpdateInfoItem(FspmcApi fspmc, CustomGuiMode ui, CustomGuiModeView view, Element item) {
        super(fspmc, ui, view, item);
        versionRow = new AVSummaryRow(getCommonObjectsFactory().getResourceStringByAttr(item, "name-id"));
        timestampRow = new AVSummaryRow(null, false);
        // getDbDefinition is overridable and runs during construction, so an override cannot rely
        // on subclass fields, which are not yet assigned.
        dbDef = getDbDefinition(item);
        fspmc.getCommManagerPrv().getDbUpdateServicePrv().addDbUpdateListener(dbUpdateListener = new DbUpdateListener() {
            public void someDbUpdated(DbUpdateEvent event) {
                updateInEdt();
            }
        });
    }

    protected DbDefinition getDbDefinition(Element item) {
        return ui.getGuiModeDefinition().createDbDefinition(item);
    }

    public int insertInto(Container container, int yPos) {
        versionRow.insertInto(container, yPos++);
        timestampRow.insertInto(container, yPos++);
        return yPos;
    }

    public final void update() {
        super.update();

        DbVersion dbVersion = fspmc.getCommManagerPrv().getDbUpdateServicePrv().getDbVersion(dbDef);
        // An undefined version shows the not-available text in red with an error icon and hides
        // the timestamp row.
        if (dbVersion.undefined()) {
            versionRow.setValueDescriptionColor(Color.RED);
            versionRow.setValueDescription(ResourceUtils.getResourceString("dbVersionNotAvailable"));
            versionRow.setIcon(AVSummaryView.ERROR_ICON);
            timestampRow.setVisible(false);
        } else {
            timestampRow.setVisible(true);
            // Age in milliseconds between now and the version's timestamp.
            long dbAge = System.currentTimeMillis() - dbVersion.getTimestamp();
            timestampRow.setValueDescription(dbAgeToString(dbAge));
            update(dbVersion);
        }
    }

    /**
     * Hook for subclasses. The default shows the version in black with an OK icon, which clears
     * any red left by an earlier undefined state, and sets the timestamp text to black.
     */
    protected void update(DbVersion dbVersion) {
        versionRow.setValueDescription(dbVersion.getVersion());
        versionRow.setValueDescriptionColor(Color.BLACK);
        versionRow.setIcon(AVSummaryView.OK_ICON);
        timestampRow.setValueDescriptionColor(Color.BLACK);
    }

    /**
     * Converts to whole seconds, then to days and the remaining whole hours; minutes are dropped.
     * For example, 90,000,000 ms is 90,000 s, which is 1 day (86,400 s) plus 3,600 s, giving 1 day
     * and 1 hour.
     */
    protected final String dbAgeToString(long dbAge) {
        dbAge /= 1000;
        long days = (dbAge) / (24*60*60);
        dbAge -= days * (24*60*60);
        long hours = (dbAge) / (60*60);
        return ResourceUtils.getResourceString("virusDefinitionOnServerTimestampOutdateLabel", new Object[] { Long.valueOf(days), Long.valueOf(hours) });
    }

    public void dispose() {
        fspmc.getCommManagerPrv().getDbUpdateServicePrv().removeDbUpdateListener(dbUpdateListener);
        super.dispose();
    }
}
