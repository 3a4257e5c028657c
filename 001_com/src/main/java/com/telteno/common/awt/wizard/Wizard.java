package com.telteno.common.awt.wizard;

import com.telteno.common.awt.FOptionPane;

import java.awt.Window;
import java.util.Map;

public interface Wizard {
    /**
	 * Return name of wizard.
	 * @return Return name of wizard.
	 */
	String getWizardName();
	
	/**
	 * Return underlying window or null.
	 * @return Return underlying window or null.
	 */
	Window	getWindow();
	
	/**
	 * Return underlying option pane or null.
	 * @return Return underlying option pane or null.
	 */
	FOptionPane getOptionPane();
	
	/**
	 * Add pages to wizard.
	 * @param map Map: page name - WizardPage instance
	 */
	void addPages(Map<String, WizardPage> map);
	
	/**
     * Set page sequencer to get info about sequence of wizard pages.
     * @param wizardSequencer 
     */
    void setPagesSequencer(PagesSequencer wizardSequencer);

    /**
	 * Return wizard page to show now.
	 * @return Return wizard page to show now.
	 */
	WizardPage getCurrentPage();
	
	/**
	 * Return true, if shown page is last one.
	 * @return Return true, if shown page is last one.
	 */
	boolean isLastPage();
	
	/**
     * Set default focus in wizard.
     */
	void setDefaultFocus();
	
	/**
	 * Do actions, if move to next page.
	 * @return true if successful.
	 */
	boolean next();
	
	/**
	 * This is the counterpart of next() and returns whether the move succeeded.
	 */
	boolean back();
	
	public void cancel();
	
    void start();
	
    public void finish();
	
    /**
     * In WizardDialog this is true only after finish(); cancel() sets it back to false.
     */
    public boolean isFinished();
	
	void defaultAction();
	
	void updateState();
	
    /**
     * Each method here that WizardDialog implements is delegated to its WizardDialogPanel.
     */
    public void clear();
}
