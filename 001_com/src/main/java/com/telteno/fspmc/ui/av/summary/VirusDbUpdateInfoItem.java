/*
 * Specializes the database update info item for the virus database. The definition always comes
 * from the GUI mode, not from the item element. On each update the version row is marked recent or
 * outdated by comparing the database's age with a threshold set in seconds in a session property.
 * Both the version and timestamp rows take the resulting colour.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.service.dbupdate.DbDefinition;
import com.telteno.fsa.comm.service.dbupdate.DbVersion;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.CustomGuiModeView;

import java.awt.Color;

import javax.swing.Icon;

import org.w3c.dom.Element;

final class VirusDbUpdateInfoItem extends DbUpdateInfoItem {

	/**
	 * Constructor.
	 * @param fspmc FSPMC instance.
	 * @param item Definition element of the item.
	 */
	VirusDbUpdateInfoItem(final FspmcApi fspmc, final CustomGuiMode ui, final CustomGuiModeView view, final Element item) {
		super(fspmc, ui, view, item);
	}

	/**
	 * The element argument is ignored. Every instance uses the virus DB definition of the current
	 * GUI mode.
	 */
	@Override
	protected DbDefinition getDbDefinition(Element item) {
		return ui.getVirusDbDefinition();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void update(DbVersion dbVersion) {
		// Age in milliseconds since the version's timestamp. A timestamp in the future gives a
		// negative age.
		final long dbAge = System.currentTimeMillis() - dbVersion.getTimestamp();
		final long outOfDatePeriod = getOutOfDatePeriod();
		final String versionDescription;
		final Icon icon;
		final Color color;
		// When the property is missing or not a number, the period is -1, so any age of zero or
		// more counts as outdated. For example, a value of 86400 gives 86,400,000 ms, and a
		// database two days old then shows in red with the error icon.
		if (dbAge < outOfDatePeriod) {
			versionDescription = ResourceUtils.getResourceString("recentDbVersion", new Object[] { dbVersion.getVersion() });
			icon = AVSummaryView.OK_ICON;
			color = Color.BLACK;
		} else {
			versionDescription = ResourceUtils.getResourceString("outdatedDbVersion", new Object[] { dbVersion.getVersion() });
			icon = AVSummaryView.ERROR_ICON;
			color = Color.RED;
		}
		versionRow.setValueDescription(versionDescription);
		versionRow.setIcon(icon);
		versionRow.setValueDescriptionColor(color);
		// The timestamp row gets the same colour, but its icon and text are left as they are.
		timestampRow.setValueDescriptionColor(color);
	}

	/**
	 * Get the period after which the virus DB requires update.
	 * @return Period after which the virus DB requires update, in milliseconds, or -1 if not configured.
	 */
	private long getOutOfDatePeriod() {
		final String property = fspmc.getSessionManager().getProperty("fsa.ui.av.virusdb.outdatedAge");
		long outdatedAge;
		try {
			// The property is in seconds, and multiplying by 1000 turns it into milliseconds. A
			// null property also throws NumberFormatException from parseLong, which leads to -1.
			outdatedAge = Long.parseLong(property) * 1000L;
		} catch (NumberFormatException e) {
			outdatedAge = -1L;
		}
		return outdatedAge;
	}
}
