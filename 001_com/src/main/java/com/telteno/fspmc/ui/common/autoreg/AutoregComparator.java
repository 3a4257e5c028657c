/*
 * Orders autoreg rows for a sortable table, with every entry that carries an error placed ahead of
 * entries without one. Two errored entries are compared by their error messages. All other pairs
 * are compared column by column, in the order given by sortingOrder and in the direction given by
 * sortingDirections. The first column that differs decides the result. Each column is compared
 * through the rules in the private three-argument compare, which reads values from the shared
 * AutoregsTableModel.
 */
package com.telteno.fspmc.ui.common.autoreg;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.util.HostNameComparator;
import com.telteno.common.util.IntList;
import com.telteno.fsa.autoreg.Autoreg;

import java.util.Comparator;
import java.util.List;

import javax.swing.SortOrder;

final class AutoregComparator implements Comparator<Autoreg>
{
    private final AutoregsTableModel model;
    /**
     * Column indexes to compare, highest priority first. The caller must set this before sorting
     * because compare dereferences it.
     */
    IntList sortingOrder = null;
    /**
     * SortOrder per entry of sortingOrder, at the same index; only ASCENDING is tested, so any
     * other value acts as descending.
     */
    List sortingDirections = null;

    AutoregComparator(AutoregsTableModel model)
    {
        this.model = model;
    }

    public int compare(Autoreg a1, Autoreg a2)
    {
        // Errors are checked before the direction loop, so errored entries stay first whatever
        // sort direction is chosen.
        Throwable e1 = a1.getError();
        Throwable e2 = a2.getError();
        if (e1 != null)
        {
            if (e2 != null)
            {
                String s1 = e1.getLocalizedMessage();
                String s2 = e2.getLocalizedMessage();
                // Identity check; it also covers two null messages, which compare equal.
                if (s1 == s2)
                {
                    return 0;
                }

                if (s1 == null)
                {
                    return -1;
                }

                if (s2 == null)
                {
                    return 1;
                }

                return s1.compareToIgnoreCase(s2);
            }
            return -1;
        }
        else if (e2 != null)
        {
            return 1;
        }

        // For example, with order [2, 0] and directions [DESCENDING, ASCENDING], column 2 is
        // compared with the arguments swapped, and column 0 is compared only if column 2 ties.
        IntList _sortingOrder = this.sortingOrder;
        List _sortingDirections = this.sortingDirections;
        int indexCount = _sortingOrder.size();
        for (int i = 0; i < indexCount; ++i)
        {
            int columnToSort = _sortingOrder.getInt(i);
            int compResult;
            if (_sortingDirections.get(i) == SortOrder.ASCENDING)
            {
                compResult = compare(a1, a2, columnToSort);
            }
            else
            {
                compResult = compare(a2, a1, columnToSort);
            }
            // Any nonzero column result is normalised to 1 or -1.
            if (compResult > 0)
            {
                return 1;
            }
            else if (compResult < 0)
            {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Picks a comparison by column, so the column indexes from the model must already be set by
     * its init.
     */
    private int compare(Autoreg a1, Autoreg a2, int column)
    {
        // Hosts are compared directly; a missing host sorts before any host.
        if (column == model.getDisplayNameColumnIndex())
        {
            Host h1 = a1.getHost();
            Host h2 = a2.getHost();
            if (h1 == h2)
            {
                return 0;
            }

            if (h1 == null)
            {
                return -1;
            }

            if (h2 == null)
            {
                return 1;
            }

            return h1.compareTo(h2);
        }
        else if (column == model.getTimestampColumnIndex())
        {
            // Compares the raw timestamps rather than the displayed date string, so the order is
            // chronological.
            return a1.getTimestamp().compareTo(a2.getTimestamp());
        }

        String s1 = model.getAutoregProperty(a1, column);
        String s2 = model.getAutoregProperty(a2, column);
        if (column == model.getWinsColumnIndex())
        {
            // WINS values use the shared host-name ordering instead of plain text order.
            return HostNameComparator.getInstance().compare(s1, s2);
        }
        else
        {
            // string comparison
            if (s1 == s2)
            {
                return 0;
            }

            if (s1 == null)
            {
                return -1;
            }

            if (s2 == null)
            {
                return 1;
            }

            return s1.compareToIgnoreCase(s2);
        }
    }
}
