package com.telteno.fsa.ui;

import com.telteno.shaded.common.util.FHashSet;
import com.telteno.shaded.common.util.FUtils;

import java.util.Collection;
import java.util.Set;

/**
 * Value object class to handle history tracking.
 */
final class HistoryElement {

  /** GUI Mode */
  final int guiMode;
  /** Chosen domains */
  final Set domains;
  /** Focused View */
  String viewID;
  /** Focused View item ID, can be null */
  String viewItem;

  /**
   * Constructs HistoryElement
   * 
   * @param guiMode
   *          GUI Mode
   * @param domains
   *          Chosen domains
   * @param viewID
   *          Focused View ID
   * @param viewItem
   *          Focused View item ID (Can be null)
   */
  HistoryElement(final int guiMode, final Collection domains, final String viewID, final String viewItem) {
    this.guiMode = guiMode;
    // Domains are kept in a new FHashSet built from the given collection. A null collection is
    // stored as null.
    this.domains = (domains != null) ? new FHashSet(domains) : null;
    this.viewID = viewID;
    this.viewItem = viewItem;
  }

  /**
   * viewID and viewItem are not final, so two elements that are equal now can become unequal after
   * either field is reassigned.
   */
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    try {
      // Any object that is not a HistoryElement ends up in the catch below and compares unequal.
      final HistoryElement he = (HistoryElement) obj;
      return (this.guiMode == he.guiMode) && FUtils.equal(this.viewID, he.viewID) && FUtils.equal(this.viewItem, he.viewItem) && FUtils.equal(this.domains, he.domains);
    } catch (final ClassCastException e) {
      return false;
    }
  }

  public String toString() {
    return "HistoryElement [guiMode=" + this.guiMode + ", domains=" + this.domains + ", viewID=" + this.viewID + ", viewItem=" + this.viewItem + "]";
  }
}
