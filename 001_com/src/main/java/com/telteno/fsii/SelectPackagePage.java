package com.telteno.fsii;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.product.InstallationPackage;
import com.telteno.fsa.product.ProductManagerPrv;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FList;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.WizardPage;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Wizard page listing the installation packages known to the product manager, one row per package.
 * Only one row can be selected. Next is enabled only while a row is selected, and an unsigned
 * package needs the user's confirmation before the wizard moves on.
 */
final class SelectPackagePage
    extends WizardPage
    implements Debug
{
    // Audit.
    final static JTrace T = JTrace.CREATE_TRACE();

    /**
     * FSA API.
     */
    private final FsaPrivateApi fsa;


    /**
     * Package manager.
     */
    private ProductManagerPrv productManager;


    /**
     * List of packages.
     */
    private FList packageList = null;


    /**
     * Is possible to continue.
     */
    private boolean isNextEnabled = true;


    /**
     * List of installation packages.
     */
    private List packages = null;




    /**
     * Constructor.
     *
     * @param fsa FSA API.
     * @param title Title.
     */
    SelectPackagePage(final FsaPrivateApi fsa,
                      final String title)
    {
        super(title);
        this.fsa = fsa;
        this.productManager = fsa.getProductManagerPrv();
        // getPackageList() also fills packages in the same loop order as the names, so a row index
        // in packageList is also the index of its InstallationPackage.
        packageList = new FList(getPackageList());
        packageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if(packageList.getModel().getSize()>0)
        {
            packageList.setSelectedIndex(0);
        }
        // Registered after the first row is preselected, so that preselection reaches no listener;
        // show() recomputes the Next state instead.
        addListeners();
        setLayout(new BorderLayout());
        add(new SelectPackagePanel(packageList), BorderLayout.CENTER);
    }




    /**
     * Shows page.
     */
    public final void show()
    {
        // Synthetic event with -1 indices. The listener ignores them and rereads the current
        // selection, so isNextEnabled matches the list each time the page is shown.
        listSelectionListener.valueChanged
            (new ListSelectionEvent(SelectPackagePage.this,
                                    -1,
                                    -1,
                                    true));

            super.show();
    }




    /**
     * Adds listeners.
     */
    private final void addListeners()
    {
        packageList.addListSelectionListener(listSelectionListener);
    }




    /**
     * Returns selected package.
     */
    final InstallationPackage getSelectedPackage()
    {
        if(packages == null)
        {
            // Is not initialized yet.
            return null;
        }

        // Relies on packages and the list rows sharing the same order.
        return (InstallationPackage)
            packages.get(packageList.getSelectedIndex());
    }




    ListSelectionListener listSelectionListener =
        new ListSelectionListener()
    {
        public void valueChanged(final ListSelectionEvent e)
        {
            int row = packageList.getSelectedIndex();
            // False only when getSelectedIndex() returns -1, that is, when no row is selected.
            isNextEnabled = (row+1 != 0);
            getWizard().updateState();
        }
    };



    /**
     * Returns package list.
     * @return Package list.
     */
    final String[] getPackageList()
    {
        Map origPackages = productManager.getInstallationPackages();
        int origPackagesCount = origPackages.size();
        FArrayList packageNames = new FArrayList(origPackagesCount);
        packages = new FArrayList(origPackagesCount);

        // Rows follow the iteration order of the map's values. The loop calls next() exactly
        // size() times.
        Iterator iterator = origPackages.values().iterator();

        for(int i=0; i<origPackagesCount; i++)
        {
            InstallationPackage ip =
                (InstallationPackage) iterator.next();
            packageNames.add
                (Resources.get("packageNameAndPackageVersion",
                               ip.getPackageName(),
                               ip.getPackageVersion()));
            packages.add(ip);
        }

        String data[] = new String[packageNames.size()];
        packageNames.toArray(data);
        return data;
    }



    /**
     * Returns <code>true</code> if it is possible move to next panel.
     * @see WizardPage
     * @return <code>true</code> if it is possible move to next panel.
     */
    public final boolean isNextEnabled()
    {
        return isNextEnabled;
    }



    /**
     * Returns <code>true</code> if it is possible move to next panel
     * without warning to user.
     * @return <code>true</code> if it is possible move to next panel
     * without warning to user.
     */
    public boolean canNextWithoutWarning()
    {
        // With Next disabled there is nothing to warn about. The selected package is only
        // consulted while a row is selected.
        if(isNextEnabled() == false)
        {
            return true;
        }
        if(getSelectedPackage().isUnsigned())
        {
            return false;
        }

        return true;
    }



    /**
     * It is called when user press next button.
     * @return <code>false</code> if it is not possible to move to
     * next panel.
     */
    public boolean next()
    {
        if(isNextEnabled() == false)
        {
            return false;
        }

        // The same "no" string is both an option and the initial value, so the dialog's default
        // matches that option.
        String resourcesNO =
            Resources.get("no");

        if(getSelectedPackage().isUnsigned())
        {
            // Package is unsigned. Confirm it.

            int option =
                fsa.getGUIManagerPrv().showOptionDialog
                (Resources.get("confirmationAboutUseUnsignedPackages",
                               getSelectedPackage().getName()),
                 0,
                 3,
                 null,
                 new Object[] { Resources.get("yes"),
                                resourcesNO },
                 resourcesNO);

            // Only 0, the index of the "yes" entry, lets the wizard advance. Any other result
            // keeps the user on this page.
            if(option != 0)
            {
                // Selected no. Try select other package or press cancel, etc.
                return false;
            }
        }

        return true;
    }




    /**
     * Returns selected package name.
     * @return selected package name.
     */
    public String toString()
    {
        // Empty text when no row is selected.
        if(packageList.getSelectedIndex() != -1)
        {
            return Resources.get("package", (Object) packageList.getSelectedValue());
        }
        else
        {
            return "";
        }
    }




    /**
     * Page panel.
     */
    class SelectPackagePanel
        extends ConnectionPanel
    {
        SelectPackagePanel(FList packageList)
        {
            setHelp(Resources.get("warnConfirmation"));

            controlPanel.add
                (new FScrollPane(packageList),
                 FGridBagLayout.getSharedConstraints
                 (0, 0, 1, 1, 1.0 , 1.0,
                  GridBagConstraints.NORTH,
                  GridBagConstraints.BOTH,
                  0, 0, 0, 0, 0, 0));
        }
    }
}
