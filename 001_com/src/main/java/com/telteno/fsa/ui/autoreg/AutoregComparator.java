/*
 * Orders autoreg rows for the autoreg table. Entries that carry an error come first, ordered among
 * themselves by their localized error message. The rest are compared column by column following
 * sortingOrder and sortingDirections. The table model tells which column is the display name,
 * timestamp or WINS column and reads the values of the other cells. Both sorting fields must be
 * set before any two error-free autoregs are compared.
 */
package com.telteno.fsa.ui.autoreg;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.autoreg.Autoreg;
import com.telteno.shaded.common.awt.SortingDirection;
import com.telteno.shaded.common.util.HostNameComparator;
import com.telteno.shaded.common.util.IntVector;

import java.util.Comparator;
import java.util.List;

final class AutoregComparator implements Comparator
{
	private final AutoregsTableModel model;
	private final HostNameComparator hostNameComparator = new HostNameComparator();

	/**
	 * Holds column indices in priority order, paired by position with sortingDirections. For
	 * example, order [3, 0], with a first direction other than ASCENDING and a second of
	 * ASCENDING, sorts by column 3 reversed and breaks ties by column 0 ascending.
	 */
	IntVector sortingOrder = null;
	List sortingDirections = null;

	AutoregComparator(AutoregsTableModel model)
	{
		this.model = model;
	}

	public final int compare(Object a1, Object a2)
	{
		Autoreg autoreg1 = (Autoreg) a1;
		Autoreg autoreg2 = (Autoreg) a2;

		Throwable error1 = autoreg1.getError();
		Throwable error2 = autoreg2.getError();

		// Errored entries sort ahead of error-free ones whatever the sorting direction, because
		// this check ignores sortingDirections. Equal references, including two null messages,
		// count as equal, and a null message sorts before any text.
		if (error1 != null) {
			if (error2 != null) {
				String message1 = error1.getLocalizedMessage();
				String message2 = error2.getLocalizedMessage();
				if (message1 == message2)
					return 0;
				if (message1 == null)
					return -1;
				if (message2 == null)
					return 1;
				return message1.compareToIgnoreCase(message2);
			}
			else {
				return -1;
			}
		}
		else {
			if (error2 != null)
				return 1;
		}

		//	now sorting when no import errors:
		final IntVector sortingOrder = this.sortingOrder;
		final List sortingDirections = this.sortingDirections;

		final int sortingOrderSize = sortingOrder.size();
		int comparison, column;
		for (int i = 0; i < sortingOrderSize; i++) {

			column = sortingOrder.get(i);
			// A direction other than ASCENDING is applied by swapping the arguments. The first
			// column that differs decides the order, and its result is reduced to -1 or 1.
			if (sortingDirections.get(i) == SortingDirection.ASCENDING)
				comparison = compare(autoreg1, autoreg2, column);
			else
				comparison = compare(autoreg2, autoreg1, column);

			if (comparison > 0)
				return 1;
			if (comparison < 0)
				return -1;
		}

		return 0;
	}

	/**
	 * Null hosts and null property values sort before any other value.
	 */
	private int compare(Autoreg autoreg1, Autoreg autoreg2, int column)
	{
		// first check if disp name/autoreg is concerned
		if (column == model.getDisplayNameColumnIndex()) {
			Host host1 = autoreg1.getHost();
			Host host2 = autoreg2.getHost();
			if (host1 == host2)
				return 0;
			if (host1 == null)
				return -1;
			if (host2 == null)
				return 1;
			return host1.compareTo(host2);
		}

		// second check if timestamp is concerned
		if (column == model.getTimestampColumnIndex()) {
			// there is no need to look for actual hosts from server
			// or properties list or any other data structure, since
			// timestamp and filename are buffered within Autoreg object
			return autoreg1.getTimestamp().compareTo(autoreg2.getTimestamp());
		}

		// Every other column uses the model's cell text, the same strings the table shows for it,
		// compared without regard to case.
		String prop1 = model.getAutoregProperty(autoreg1, column);
		String prop2 = model.getAutoregProperty(autoreg2, column);

		// WINS names are compared as host names
		if (column == model.getWinsColumnIndex())
			return hostNameComparator.compare(prop1, prop2);
		if (prop1 == prop2)
			return 0;
		if (prop1 == null)
			return -1;
		if (prop2 == null)
			return 1;
		return prop1.compareToIgnoreCase(prop2);
	}
}
