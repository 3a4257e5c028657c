package com.telteno.common.awt.wizard;

/**
 * Used by the wizard to get the sequence of wizard pages.
 *
 */
public interface PagesSequencer {
    /**
	 * Return current wizard page.
	 *  @return Return current wizard page.
	 */
	public WizardPage getCurrentPage();
	
	/**
	 * Return next wizard page to show.
	 * @return Return next wizard page to show.
	 */
	public WizardPage nextPage();
	
	/**
	 * Return previous wizard page to show.
	 * @return Return previous wizard page to show.
	 */
	public WizardPage prevPage();
	
    /**
     * Return true, if having next page to show.
     * @return Return true, if having next page to show.
     */
	public boolean hasNextPage();
	
	/**
	 * Return true, if having previous page to show.
	 * @return Return true, if having previous page to show.
	 */
	public boolean hasPrevPage();
	
	/**
	 * Return true, if there is no more pages to show (current is last).
	 * @return Return true, if there is no more pages to show (current is last).
	 */
	public boolean isLastPageReached();
}
