package com.telteno.fsa.ui.autoreg;

import com.telteno.fsa.FsaPrivateApi;

import java.awt.Dialog;

import javax.swing.JComponent;

/**
 * The dialog calls init, then getComponent, then show on every dialog show. canClose may block
 * dispose.
 */
interface AutoregDialogPage
{
	// Called immediately after constructing.
	void init(FsaPrivateApi api, Dialog parentDialog);

	// @return	the page's component, which is added to the tabbed pane
	JComponent getComponent();

	void show();

	void dispose();

	// @return	false if page cannot be closed for some reason
	boolean canClose();

	// @return	returns page's name/title
	String getTitle();
}
