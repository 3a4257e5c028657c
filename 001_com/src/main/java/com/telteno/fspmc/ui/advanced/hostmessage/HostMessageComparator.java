/*
 * Orders host messages for the host-message table by a list of column indices and a parallel list
 * of directions. Both lists must be set through the setters before any compare call. Invalid
 * messages sort before valid ones in either direction. Among messages of equal validity, the
 * columns are tried in list order and the first nonzero result decides, with a descending column
 * comparing the two messages the other way round.
 */
package com.telteno.fspmc.ui.advanced.hostmessage;

import com.telteno.common.util.IntList;
import com.telteno.fsa.hostmessage.HostMessage;
import com.telteno.fsa.hostmessage.Severity;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;

import javax.swing.SortOrder;

final class HostMessageComparator implements Comparator<HostMessage>
{
  private Collator collator = null;
  private IntList sortingOrder = null;
  private List sortingDirections = null;

  public int compare(final HostMessage m1, final HostMessage m2)
  {
    // Created on first use, with the default locale.
    if (collator == null)
      collator = Collator.getInstance();

    if (!m1.isValid() && m2.isValid())
      return -1;

    if (!m2.isValid() && m1.isValid())
      return 1;

    final IntList sortingOrder = this.sortingOrder;
    final List sortingDirections = this.sortingDirections;
    // The directions list must have at least as many entries as the order list.
    final int  sortingOrderSize = sortingOrder.size();
    for (int i = 0; i < sortingOrderSize; i++)
    {
      final int sortingColumn = sortingOrder.getInt(i);

      final int comparisonResult;

      // The direction is tested by identity with SortOrder.ASCENDING, so any other entry sorts
      // descending; for example order [1, 2] with [DESCENDING, ASCENDING] puts later Severity
      // values first and breaks ties by column 2 ascending.
      if (sortingDirections.get(i) == SortOrder.ASCENDING)
        comparisonResult = compare(m1, m2, sortingColumn);
      else
        comparisonResult = compare(m2, m1, sortingColumn);

      if (comparisonResult > 0)
        return 1;
      else if (comparisonResult < 0)
        return -1;
    }

    return 0;
  }

  /**
   * Columns 0 to 6 are acknowledged, severity, time, description, source, product name and file
   * name; any other index throws IllegalArgumentException.
   */
  private int compare(final HostMessage r1, final HostMessage r2, final int field)
  {
    switch (field)
    {
      case 0 :
      {
        // In ascending order, unacknowledged messages come before acknowledged ones.
        final boolean r1IsChecked = r1.isAck();
        if (r1IsChecked == r2.isAck())
          return 0;
        else
          return r1IsChecked ? 1 : -1;
      }

      case 1 :
      {
        final Severity severity1 = r1.getSeverity();
        final Severity severity2 = r2.getSeverity();

        // A missing severity sorts first.
        if (severity1 == severity2)
          return 0;
        else if (severity1 == null)
          return -1;
        else if (severity2 == null)
          return 1;
        else
          return severity1.compareTo(severity2);
      }

      case 2 :
        return r1.compareTime(r2);

      case 3 :
        return compareStrings(r1.getDescription(), r2.getDescription(), true);

      case 4 :
        return compareStrings(r1.getSource(), r2.getSource(), true);

      case 5 :
        return compareStrings(r1.getProductName(), r2.getProductName(), true);

      case 6 :
        // File names use plain String.compareTo, not the collator.
        return compareStrings(r1.getFileName(), r2.getFileName(), false);

      default :
        throw new IllegalArgumentException("Wrong field argument:"+field); //NO18N
    }
  }

  /**
   * Null sorts before any string and two nulls are equal; localizable text goes through the
   * collator.
   */
  private int compareStrings(final String str1, final String str2, final boolean localizable)
  {
    if (str1 == null && str2 != null)
      return -1;

    if (str2 == null && str1 != null)
      return 1;

    if (str1 == null && str2 == null)
      return 0;

    if (localizable)
      return collator.compare(str1, str2);
    else
      return str1.compareTo(str2);
  }

  IntList getSortingOrder()
  {
    return sortingOrder;
  }

  void setSortingOrder(final IntList sortingOrder)
  {
    this.sortingOrder = sortingOrder;
  }

  List getSortingDirections()
  {
    return sortingDirections;
  }

  void setSortingDirections(final List sortingDirections)
  {
    this.sortingDirections = sortingDirections;
  }
}
