/*
 * Hosts the autoreg pages as tabs in a resizable dialog with a single close button. The
 * constructor builds the tabbed pane first and then adds the AutoregsPage and the ImportRulesPage,
 * initialising each page before its component is placed in a tab. show lets every page prepare,
 * sizes the dialog from the width and height saved in the session, and opens it. dispose asks
 * every page whether it may close. Only if all agree does it dispose the pages, store the current
 * size back into the session and close the window.
 */
package com.telteno.fsa.ui.autoreg;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManager;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FDialog;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FSeparator;
import com.telteno.shaded.common.awt.FTabbedPane;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * <p>
 * AutoregPage's common dialog - ie. container window for different kinds of
 * "autoreg-pages".
 * </p>
 */
public final class AutoregDialog extends FDialog
{
	private final FsaPrivateApi fsa;

	/**
	 * Holds the pages in tab order; they are shown and disposed in this order.
	 */
	private final FArrayList pages = new FArrayList(2);
	private FTabbedPane tabs;

	public AutoregDialog(FsaPrivateApi fsa)
	{
		super(fsa.getGUIManagerPrv().getMainFrame(), Resources.get("title"));
		this.fsa = fsa;

		// Must come before addPage, which adds each page to the tabs created here.
		createUI();

		// Add pages
		addPage(new AutoregsPage());
		addPage(new ImportRulesPage());
	}

	/**
	 * init runs before the tab is added, so getTitle and getComponent are only called on a page
	 * that has been initialised.
	 */
	void addPage(AutoregDialogPage page)
	{
		pages.add(page);
		page.init(fsa, this);
		tabs.add(page.getTitle(), page.getComponent());
	}

	public final void show()
	{
		int i;
		AutoregDialogPage page;

		for (i = 0; i < pages.size(); i++) {
			page = (AutoregDialogPage) pages.get(i);
			page.show();
		}

		SessionManager sessionManager = fsa.getSessionManagerPrv();

		// These values are saved by dispose and read again each time the dialog is shown.
		int width = sessionManager.getIntProperty("fsa.autoreg.ImportDialog.width");
		int height = sessionManager.getIntProperty("fsa.autoreg.ImportDialog.height");
		setSize(width, height);

		validate();
		super.show();
	}

	public final void dispose()
	{
		int i;
		AutoregDialogPage page;

		for (i = 0; i < pages.size(); i++) {
			page = (AutoregDialogPage) pages.get(i);
			// A single page refusing aborts the whole close: no page is disposed, the size is not
			// saved and the window stays open. The close button goes through this same check.
			if (page.canClose() == false)
				return;
		}

		for (i = 0; i < pages.size(); i++) {
			page = (AutoregDialogPage) pages.get(i);
			page.dispose();
		}

		// The size is saved after the pages are disposed and before the window itself is released.
		int width = this.getWidth();
		int height = this.getHeight();

		SessionManager sessionManager = fsa.getSessionManagerPrv();
		sessionManager.setIntProperty("fsa.autoreg.ImportDialog.width", width);
		sessionManager.setIntProperty("fsa.autoreg.ImportDialog.height", height);

		super.dispose();
	}

	private void createUI()
	{
		this.setResizable(true);
		this.tabs = new FTabbedPane();

		FButton closeButton = new FButton(Resources.get("close"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});

		Container pane = this.getContentPane();
		pane.setLayout(new FGridBagLayout());
		pane.add(this.tabs, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0,
				11, 1, 10, 10, 10, 10, 0, 0));
		pane.add(new FSeparator(), FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
				17, 2, 0, 10, 0, 10, 0, 0));
		pane.add(closeButton, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 0.0,
				13, 0, 7, 10, 10, 10, 0, 0));

		this.setDefaultButton(closeButton);
	}
}
