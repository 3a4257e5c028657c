package com.telteno.fsa.ui;

import com.telteno.fsa.FsaPrivateApi;

/**
 * The <code>FSAView</code> class acts as a super class for all the different views in the main UI.
 */
public abstract class FSAView {
  /**
   * isCurrentView dereferences this, so subclasses must pass a non-null value.
   */
  protected final FsaPrivateApi fsa;

  /**
   * Construct FSAView and store an {@link FsaPrivateApi} to {@link #fsa}
   * 
   * @param fsa FsaPrivateApi
   */
  protected FSAView(final FsaPrivateApi fsa) {
    this.fsa = fsa;
  }

  /**
   * @return The ID of this view.
   */
  public abstract String getID();

  /**
   * @return The name of some item which is currently in focus in this view. If no item is in focus, return null.
   */
  public String getCurrentItem() {
    return null;
  }

  /**
   * Set given itemName to this view and put it in focus. Null means no item is in focus. Does nothing by default.
   * 
   * @param itemName item to focus, may be null
   */
  public void setCurrentItem(final String itemName) {

  }

  /**
   * @return if this is the current view.
   */
  public final boolean isCurrentView() {
    // getID() must not return null. Returns true only when the ID equals the view ID that the GUI
    // manager reports as current.
    return getID().equals(fsa.getGUIManagerPrv().getCurrentViewID());
  }

}
