/*
 * Builds one checkbox per product version of the installation package chosen earlier in the
 * wizard, sorted by product OID, and keeps the boxes in step with product dependencies: checking a
 * product checks and locks the products it requires, and unchecking releases them unless something
 * else still needs them. Maps keyed by checkbox link each box to its ProductVersionImpl and to its
 * shortened OID. The list is rebuilt on show only while renewProductList is set, which starts
 * true, is cleared after a build and is set again by back. Next is enabled while at least one box
 * is checked; the getters and toString read the checked boxes and the reinstall option for later
 * pages.
 */
package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FSeparator;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.product.InstallationPackage;
import com.telteno.fsa.product.ProductManagerPrv;
import com.telteno.fsa.product.ProductVersionImpl;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;

final class SelectProductPage extends WizardPage {
    
    private final FsaPrivateApi fsa;
    private FCheckBox[] productList;
    /**
     * When true, the next show rebuilds the boxes from the package currently held by the wizard.
     */
    private boolean renewProductList = true;
    /**
     * Starts false; the first check made by the loop in show runs the item listener, which turns
     * it on.
     */
    private boolean isNextEnabled = false;
    private FCheckBox reinstallCheckBox = new FCheckBox(ResourceUtils.getResourceString("reinstallCheckBox"), false); //$NON-NLS-1$
    private final Map convertationTable = new HashMap();
    private final Map productMap = new HashMap();
    /**
     * Versions whose box was checked while the listener was attached, which includes the check-all
     * loop in show; dependency updates in stateChanged remove the listener first, so they never
     * reach this set.
     */
    private Set checkByUser = new HashSet();
    private FPanel packagesPanel;
    private InstallationPackage installationPackage;
    private FScrollPane scr = null;
    private FPanel groupPanel = null;
    
    SelectProductPage(final FsaPrivateApi fsa, final String helpMsg) {
        super(new BorderLayout(), null, helpMsg);
        this.fsa = fsa;
        groupPanel = new FPanel(new BorderLayout());
        packagesPanel = new FPanel(new FGridBagLayout());
        scr = new FScrollPane(packagesPanel);
        scr.setBorder(BorderFactory.createEmptyBorder());
        groupPanel.add(scr, BorderLayout.CENTER);
        // SelectProductPanel reads groupPanel, so it has to be built after groupPanel is set up
        // above.
        add(new SelectProductPanel(), BorderLayout.CENTER);
    }
    
    public void show() {
        if(renewProductList) {
            installationPackage =
                    ((FSIIWizard) getWizard().getWindow()).getInstallationPackage();
            // A TreeSet treats a compare result of 0 as a duplicate, so versions of products with
            // the same OID end up as one entry.
            final Set productSet = new TreeSet(new Comparator() {
                
                public int compare(final Object left, final Object right) {
                    final ProductVersionImpl pv1 = (ProductVersionImpl) left;
                    final ProductVersionImpl pv2 = (ProductVersionImpl) right;
                    return pv1.getProduct().getOID().compareTo(pv2.getProduct().getOID());
                }
            });
            final ProductManagerPrv pm = fsa.getProductManagerPrv();
            productSet.addAll(pm.getProductVersions(installationPackage));
            // Sized after that merging, so the iterator position i is a valid box index.
            productList = new FCheckBox[productSet.size()];
            // Drops the boxes of an earlier build before the new ones are added.
            packagesPanel.removeAll();
            final Iterator iterator = productSet.iterator();
            for(int i = 0; iterator.hasNext(); i++) {
                final ProductVersionImpl productVersion =
                        (ProductVersionImpl) iterator.next();
                productList[i] = new FCheckBox(ResourceUtils.getResourceString(SelectPackagePage.class, "packageNameAndPackageVersion", //$NON-NLS-1$
                        new Object[] {productVersion.getProductName(),
                productVersion.getVersion()}));
                addListeners(productList[i]);
                convertationTable.put(productList[i], productVersion);
                // strip the common OID prefix
                final String oid =
                        productVersion.getProduct().getOID().substring(12);
                productMap.put(productList[i], oid);
                // This product is always installed: the loop below checks it and the user cannot
                // uncheck it.
                if(productVersion.getCodeName().equalsIgnoreCase("fsma")) { //$NON-NLS-1$
                    productList[i].setEnabled(false);
                }
                // Only the last row gets weighty 1.0, so spare height falls below it and the boxes
                // stay packed at the top.
                packagesPanel.add(productList[i],
                        FGridBagLayout.getSharedConstraints(0, i, 1, 1, 1.0, iterator.hasNext() ? 0.0 : 1.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 5, 0, 0));
            }
            for(int j = 0; j < productList.length; j++) {
                // Each setSelected(true) fires the item listener, which runs the dependency update
                // and turns on Next; a disabled box can still be checked this way, so the fsma box
                // ends up checked.
                productList[j].setSelected(true);
            }
            validate();
            renewProductList = false;
        }
        super.show();
    }
    
    /**
     * Returns the checked versions in display order, which is product OID order.
     */
    List getSelectedProduct() {
        final List set = new ArrayList();
        if(productList != null) {
            for(int i = 0; i < productList.length; i++) {
                if(productList[i].isSelected()) {
                    set.add(convertationTable.get(productList[i]));
                }
            }
        }
        return set;
    }
    
    /**
     * Returns the shortened OIDs of the checked products, so order is lost.
     */
    Set getSelectedProductAsSet() {
        final Set set = new HashSet();
        if(productList != null) {
            for(int i = 0; i < productList.length; i++) {
                if(productList[i].isSelected()) {
                    set.add(productMap.get(productList[i]));
                }
            }
        }
        return set;
    }
    
    boolean isReinstallOperation() {
        return reinstallCheckBox.isSelected();
    }
    
    final ItemListener itemListeners = new ItemListener() {
        
        public void itemStateChanged(final ItemEvent e) {
            // Dependencies are updated first, so the scan below sees their final check state; Next
            // is enabled if any box is checked.
            stateChanged(e);
            boolean isDisable = false;
            for(int i = 0; i < productList.length; i++) {
                if(productList[i].isSelected()) {
                    isDisable = true;
                    break;
                }
            }
            isNextEnabled = isDisable;
            getWizard().updateState();
        }
    };
    
    /**
     * Checking a box checks and disables every product it requires, except itself and fsma.
     * Unchecking it re-enables them, and each keeps its check only if it is in checkByUser or
     * another checked box still requires it, which also keeps it disabled.
     */
    void stateChanged(final ItemEvent e) {
        final FCheckBox checkBox = (FCheckBox) e.getItem();
        final ProductVersionImpl productVersion =
                (ProductVersionImpl) convertationTable.get(checkBox);
        if(e.getStateChange() == ItemEvent.SELECTED) {
            checkByUser.add(productVersion);
        } else {
            checkByUser.remove(productVersion);
        }
        // Required products are matched by code name and are worked out for the current
        // installation package.
        final Set set = productVersion.getRequiredProductNameSet(installationPackage);
        for(int i = 0; i < productList.length; i++) {
            if(productList[i] != null) {
                final ProductVersionImpl pv =
                        (ProductVersionImpl) convertationTable.get(productList[i]);
                // Skips the box that changed and fsma, so fsma keeps the disabled, checked state
                // it got in show.
                if(set.contains(pv.getCodeName()) && !checkBox.equals(productList[i])
                        && !pv.getCodeName().equalsIgnoreCase("fsma")) { //$NON-NLS-1$
                    // The listener is removed so these changes made in code do not call
                    // stateChanged again or change checkByUser.
                    productList[i].removeItemListener(itemListeners);
                    // For example, if A and B both require C and B is checked, unchecking A leaves
                    // C checked and still disabled.
                    final boolean stillRequired = e.getStateChange() != ItemEvent.SELECTED
                            && isRequiredByOther(checkBox, pv);
                    productList[i].setSelected((e.getStateChange() == ItemEvent.SELECTED) ||
                            stillRequired || checkByUser.contains(pv));
                    // A required box is locked while the box that needs it is checked, and is
                    // unlocked on uncheck unless another checked box still requires it.
                    productList[i].setEnabled(e.getStateChange() != ItemEvent.SELECTED && !stillRequired);
                    productList[i].addItemListener(itemListeners);
                }
            }
        }
    }
    
    private void addListeners(final FCheckBox checkBox) {
        checkBox.addItemListener(itemListeners);
    }

    /**
     * Tells whether a checked box other than the given one requires the version.
     */
    private boolean isRequiredByOther(final FCheckBox changed, final ProductVersionImpl pv) {
        // Boxes are compared by reference, and the changed box is skipped so its own requirements
        // are not counted.
        for(int k = 0; k < productList.length; k++) {
            if(productList[k] != null && productList[k] != changed && productList[k].isSelected()
                    && ((ProductVersionImpl) convertationTable.get(productList[k]))
                            .getRequiredProductNameSet(installationPackage).contains(pv.getCodeName())) {
                return true;
            }
        }
        return false;
    }
    
    public boolean isNextEnabled() {
        return isNextEnabled;
    }
    
    public boolean next() {
        if(!isNextEnabled()) {
            return false;
        }
        return true;
    }
    
    public boolean back() {
        // Forces a rebuild on the next show and clears the reinstall option, since a different
        // package may be picked on the previous page.
        renewProductList = true;
        reinstallCheckBox.setSelected(false);
        return super.back();
    }
    
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        if(productList != null) {
            for(final FCheckBox productBox : productList) {
                if(productBox.isSelected()) {
                    // The first checked box uses the "firstProduct" pattern and later ones use
                    // "nextProduct", each on a new line.
                    if(sb.length() == 0) {
                        sb.append(ResourceUtils.getResourceString("firstProduct", //$NON-NLS-1$
                                new Object[] {productBox.getText()}));
                    } else {
                        sb.append('\n');
                        sb.append(ResourceUtils.getResourceString("nextProduct", //$NON-NLS-1$
                                new Object[] {productBox.getText()}));
                    }
                }
            }
        }
        // The reinstall line is always added after a newline, even when no product is checked.
        sb.append('\n');
        if(reinstallCheckBox.isSelected()) {
            sb.append(ResourceUtils.getResourceString("forcedReinstallationSelected")); //$NON-NLS-1$
        } else {
            sb.append(ResourceUtils.getResourceString("forcedReinstallationUnselected")); //$NON-NLS-1$
        }
        return sb.toString();
    }
    
    /**
     * Not static, because it places the page's groupPanel and reinstallCheckBox.
     */
    final class SelectProductPanel extends WizardPagePanel {
        
        SelectProductPanel() {
            reinstallCheckBox.setMnemonic(ResourceUtils.getMnemonicFromResources("reinstallCheckBox.mnemonic")); //$NON-NLS-1$
            setHelp(ResourceUtils.getResourceString("selectProductsHelp")); //$NON-NLS-1$
            controlPanel.add(groupPanel,
                    FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0,0,0,0));
            controlPanel.add(new FSeparator(),
                    FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0, FGridBagConstraints.Anchor.GB_SOUTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 5,0,5,0));
            controlPanel.add(new MultiLineLabel(ResourceUtils.getResourceString("reinstallHelp"), 0.35, 0.20), //$NON-NLS-1$
                    FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 0, FGridBagConstraints.Anchor.GB_SOUTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5,0,0,0));
            controlPanel.add(reinstallCheckBox,
                    FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 1.0, 0, FGridBagConstraints.Anchor.GB_SOUTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5,0,0,0));
        }
    }
}
