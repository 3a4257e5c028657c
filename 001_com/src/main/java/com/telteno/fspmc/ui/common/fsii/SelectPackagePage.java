/*
 * Lists the installation packages known to the product manager as a single-choice list and keeps a
 * second list of the package objects in the same order, so the selected row index picks the
 * package. Next is enabled only while a row is selected, and the selection listener is run again
 * on each show so the wizard buttons match the current selection. Moving on with an unsigned
 * package first needs a confirmation dialog, and toString gives a one-line summary of the choice.
 */
package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FList;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.product.InstallationPackage;
import com.telteno.fsa.product.ProductManagerPrv;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SelectPackagePage extends WizardPage {
    
    private final FsaPrivateApi fsa;
    private final ProductManagerPrv pm;
    private FList packageList = null;
    private boolean isNextEnabled = true;
    /**
     * Holds the InstallationPackage objects in the same order as the names shown in packageList;
     * it stays null until getPackageList has run.
     */
    private List packages = null;
    
    
    SelectPackagePage(final FsaPrivateApi fsa, final String helpMsg) {
        super(new BorderLayout(), null, helpMsg);
        
        this.fsa = fsa;
        this.pm = fsa.getProductManagerPrv();
        // getPackageList also fills packages, so it has to run here, before any call to
        // getSelectedPackage.
        packageList = new FList(getPackageList());
        packageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Preselects the first package so Next starts enabled; an empty list leaves nothing
        // selected.
        if(packageList.getModel().getSize() > 0) packageList.setSelectedIndex(0);
        // The listener is attached after the preselection above, so that selection sends no event;
        // show makes up for this.
        addListeners();
        add(new SelectPackagePanel(packageList), BorderLayout.CENTER);
    }
    
    public void show() {
    	// Fires the listener with a made-up event so isNextEnabled and the wizard buttons reflect
    	// the current selection before the page is shown.
    	listSelectionListener.valueChanged(new ListSelectionEvent(this, -1, -1, true));
        super.show();
    }
    
    private void addListeners() {
        packageList.addListSelectionListener(listSelectionListener);
    }
    
    InstallationPackage getSelectedPackage() {
        if(packages == null) return null;
        // Works because packages and the displayed names were filled in the same loop, so list row
        // n is package n.
        return ((InstallationPackage) packages.get(packageList.getSelectedIndex()));
    }
    
    ListSelectionListener listSelectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            int row = packageList.getSelectedIndex();
            // getSelectedIndex gives -1 when nothing is selected, so row 0 gives true and -1 gives
            // false.
            isNextEnabled = (row + 1 != 0);
            getWizard().updateState();
        }
    };
    
    String[] getPackageList() {
        Map origPackages = pm.getInstallationPackages();
        int origPackagesCount = origPackages.size();
        List packageNames = new ArrayList(origPackagesCount);
        packages = new ArrayList(origPackagesCount);
        Iterator it = origPackages.values().iterator();
        // The loop runs for the map size taken above and reads the map values in the map's own
        // iteration order, which becomes the display order.
        for(int i = 0; i < origPackagesCount; i++) {
            InstallationPackage ip = (InstallationPackage) it.next();
            	// Each row text is the resource pattern filled with the package name and version;
            	// SelectProductPage reuses this key for its product boxes.
            	packageNames.add(ResourceUtils.getResourceString("packageNameAndPackageVersion", //$NON-NLS-1$
                        new Object[] {ip.getPackageName(), ip.getPackageVersion()}));
            packages.add(ip);
        }
        String[] data = new String[packageNames.size()];
        packageNames.toArray(data);
        return data;
    }
    
    
    public boolean isNextEnabled() {
        return isNextEnabled;
    }
    
    public boolean canNextWithoutWarning() {
        if(!isNextEnabled()) {
            // With Next disabled there is no selection, so no unsigned-package warning applies.
            return true;
        }
        return !getSelectedPackage().isUnsigned();
    }
    
    public boolean next() {
        if(!isNextEnabled()) {
            return false;
        }
        // The "no" label is passed both as an option and as the initial value, so the dialog
        // defaults to declining.
        final String resourcesNO = ResourceUtils.getResourceString("no"); // default option //$NON-NLS-1$
        if(getSelectedPackage().isUnsigned()) {
            // Only result 0, the index of the "yes" option, lets the wizard continue; any other
            // result keeps it on this page.
            if(fsa.getGUIManagerPrv().showOptionDialog(ResourceUtils.getResourceString("confirmationAboutUseUnsignedPackages", //$NON-NLS-1$
                    new Object[] {getSelectedPackage().getName()}), //message
                    JOptionPane.YES_NO_OPTION, //option type
                    JOptionPane.QUESTION_MESSAGE, //message type
                    null, //icon: default icon, see JOptionPane properties
                    new Object[] {ResourceUtils.getResourceString("yes"), resourcesNO}, //$NON-NLS-1$
                    resourcesNO) != 0) { //default
                return false;
            }
        }
        return true;
    }
    
    public String toString() {
        if(packageList.getSelectedIndex() != -1) {
            return ResourceUtils.getResourceString("package", //$NON-NLS-1$
                    new Object[] {packageList.getSelectedValue()});
        } else {
            // Nothing selected gives an empty summary line.
            return ""; //$NON-NLS-1$
        }
    }
    
    private static class SelectPackagePanel extends WizardPagePanel {
        
        SelectPackagePanel(final FList packageList) {
            setHelp(ResourceUtils.getResourceString("warnConfirmation")); //$NON-NLS-1$
            controlPanel.add(new FScrollPane(packageList),
                    FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_BOTH, 0,0,0,0));
        }
    }
    
}
