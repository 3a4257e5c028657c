/*
 * Holds one alert as a report: its severity icons, an optional attached report file name, an
 * origin host, a message and a trap count. compareTime orders alerts by the inherited time and
 * falls back to the trap count when times tie. getFilename builds and caches the alert file name
 * from the package location.
 */
package com.telteno.fsa.alert;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.report.AVReport;
import com.telteno.fsa.report.AbstractReport;
import com.telteno.fsa.report.AbstractReportConsts;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.util.Resources;

import javax.swing.Icon;

public final class Alert
	extends	AbstractReport
	implements	AbstractReportConsts, Debug
{
	// The types of alert pictures
	public static Icon
        InfoIcon = Resources.createIcon("info.gif"),
        WarnIcon = Resources.createIcon("warn.gif"),
        ErrorIcon = Resources.createIcon("error.gif"),
        FatalErrorIcon = Resources.createIcon("fatalerror.gif"),
        SecurityAlertIcon = Resources.createIcon("securityalert.gif"),
        InfoAttentionIcon = Resources.createIcon("info-attention.gif"),
        WarnAttentionIcon = Resources.createIcon("warn-attention.gif"),
        ErrorAttentionIcon = Resources.createIcon("error-attention.gif"),
        FatalErrorAttentionIcon = Resources.createIcon("fatalerror-attention.gif"),
        SecurityAlertAttentionIcon = Resources.createIcon("securityalert-attention.gif");
        
	AVReport	report = null;
	String		reportFileName;
	String		origHost = null;
	String		message;
	/**
	 * Starts at -1; compareTime uses it only to break ties between alerts with equal times.
	 */
	long		trapCount = -1;
        private String filename = null;

	Alert(Host host, PackageLocation location)
	{
		super( host, location);
	}

	final boolean isReportAttached()
	{
		// A report counts as attached exactly when a report file name has been set.
		return reportFileName != null;
	}

	public int compareTime( AbstractReport report)
	{
		// When the inherited comparison ties, the argument is cast to Alert, so a tie with a
		// report that is not an Alert fails here; for example equal times with trap counts 3 and 5
		// give -1.
		int	comp = super.compareTime( report);

		if ( comp == 0)
		{
			Alert	alert = (Alert) report;
			long	trapCount1 = this.trapCount;
			long	trapCount2 = alert.trapCount;

			if ( trapCount1 == trapCount2)
			{
				return	0;
			}
			else if ( trapCount1 < trapCount2)
			{
				return	-1;
			}
			else
			{
				return	1;
			}
		}
		else
		{
			return	comp;
		}
	}

	public final String getFilename()
	{
            // Built once on first use from the location name plus ".trp", then returned from the
            // cache on later calls.
            if (this.filename == null) {
                this.filename = location.getName() + ".trp";
            }
            return this.filename;
	}

	public final String getAttachedAVReportFilename()
	{
            // Appends ".htm" to reportFileName, so it only names a real file when isReportAttached
            // is true.
            return this.reportFileName + ".htm";
	}

    @Override
	public final String toString()
	{
		return	super.toString();
	}
}
