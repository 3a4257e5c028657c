/*
 * Hosts the autoreg dialog as tabs built from two AutoregDialogPage implementations: the autoreg
 * list and the import rules. Each page is initialised and added as a tab in the constructor. The
 * page list is then used to forward show and dispose to every page. The dialog size is kept in the
 * session properties: it is read before showing and written when the dialog closes.
 */
package com.telteno.fspmc.ui.common.autoreg;

import com.telteno.common.awt.ClosablePlainDialog;
import com.telteno.common.awt.FTabbedPane;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.SessionManagerInt;
import com.telteno.fspmc.FspmcApi;

import java.util.ArrayList;
import java.util.List;

public final class AutoregDialog extends ClosablePlainDialog
{
    private final FspmcApi fspmc;
    /**
     * Pages in tab order; the tab index of each page equals its position here.
     */
    private final List<AutoregDialogPage> pages = new ArrayList<AutoregDialogPage>(2);
    private final FTabbedPane tabbedPane;

    public AutoregDialog(final FspmcApi fspmc)
    {
        super("autoregDialog", fspmc.getGUIManagerPrv().getMainWindow(),
                ResourceUtils.getResourceString("title"));
        this.fspmc = fspmc;
        setResizable(true);
        tabbedPane = new FTabbedPane();
        insertContent(tabbedPane);
        addPage(new AutoregsPage());
        addPage(new ImportRulesPage());
    }

    private void addPage(AutoregDialogPage page)
    {
        pages.add(page);
        page.init(fspmc, this);
        // The tab is added untitled and then titled from resources, using the index of the tab
        // just appended.
        tabbedPane.addTab(null, page.getComponent());
        UiResourceUtils.setTitleAndMnemonicFromResources(page.getClass(), tabbedPane,
                tabbedPane.getTabCount() - 1, page.getTitleResourceKey());
    }

    @Override
    public void show()
    {
        // Pages are shown before the size is restored, so their content exists when the layout is
        // validated.
        for (AutoregDialogPage page : pages)
        {
            page.show();
        }

        // restore the dialog size saved in the session
        SessionManagerInt sm = fspmc.getSessionManagerPrv();
        int width = sm.getIntProperty("fsa.autoreg.ImportDialog.width");
        int height = sm.getIntProperty("fsa.autoreg.ImportDialog.height");
        // The same session keys are written in dispose, so the dialog reopens at its last closed
        // size.
        setSize(width, height);
        validate();
        super.show();
    }

    @Override
    public void dispose()
    {
        for (AutoregDialogPage page : pages)
        {
            // Any page may veto closing; the dialog then stays open, the remaining pages are not
            // asked, and the size is not saved.
            if (!page.dispose())
            {
                return;
            }
        }

        int width = getWidth();
        int height = getHeight();
        SessionManagerInt sm = fspmc.getSessionManagerPrv();
        sm.setIntProperty("fsa.autoreg.ImportDialog.width", width);
        sm.setIntProperty("fsa.autoreg.ImportDialog.height", height);
        super.dispose();
    }
}
