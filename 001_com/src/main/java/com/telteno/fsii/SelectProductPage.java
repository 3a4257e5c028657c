/*
 * Builds a wizard page with one check box for each product version that the product manager
 * returns for the installation package held by the FSII wizard window, plus a box to force
 * reinstallation. show rebuilds the boxes only while renewProductList is set, which starts true
 * and is set again by back, so moving forward and returning keeps the user's choices. Each box
 * maps to its ProductVersion in convertationTable and to an OID suffix in productMap. The shared
 * item listener first lets stateChanged check and lock required products, then enables Next while
 * at least one box is checked. Callers read the result through getSelectedProduct,
 * getSelectedProductAsSet and isReinstallOperation.
 */
package com.telteno.fsii;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.product.InstallationPackage;
import com.telteno.fsa.product.ProductVersion;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FSeparator;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.awt.WizardPage;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;

final class SelectProductPage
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
     * Boxes in product OID order; null until the first show, which the getters and toString test
     * for.
     */
    private FCheckBox[] productList;
    private boolean renewProductList = true;
    /**
     * Starts false, so Next stays off until the item listener sees a checked box.
     */
    private boolean isNextEnabled = false;
    private FCheckBox reinstallCheckBox = new FCheckBox(Resources.get("reinstallCheckBox"),
                                                        false);
    /**
     * Maps each product box to the ProductVersion it shows; filled in show and read by the
     * getters, stateChanged and isRequiredByOther.
     */
    private final HashMap convertationTable = new HashMap();
    /**
     * Maps each product box to its product OID with the first twelve characters removed;
     * getSelectedProductAsSet returns these values.
     */
    private final HashMap productMap = new HashMap();
    /**
     * Versions whose box received a SELECTED event, so unchecking a product that required them
     * leaves them checked.
     */
    private Set checkByUser = new HashSet();
    private FPanel packagesPanel;
    /**
     * Package the boxes were last built for; requirement sets are resolved against it.
     */
    private InstallationPackage installationPackage;
    private FScrollPane scr = null;
    private FPanel groupPanel = null;



    /**
     * Constructor.
     *
     * @param fsa FSA API.
     * @param title Title.
     */
    SelectProductPage(final FsaPrivateApi fsa,
                      final String title)
    {
        super(title);
        this.fsa = fsa;

        // groupPanel holds a scroll pane around packagesPanel, which show refills with one box per
        // grid row.
        groupPanel = new FPanel(new BorderLayout());
        packagesPanel = new FPanel(new FGridBagLayout());
        scr = new FScrollPane(packagesPanel);
        scr.setBorder(BorderFactory.createEmptyBorder());
        groupPanel.add(scr, BorderLayout.CENTER);
        setLayout(new BorderLayout());
        add(new SelectProductPanel(), BorderLayout.CENTER);
    }


    /**
     * Shows page.
     */
    public final void show()
    {
        if(renewProductList == true)
        {
            installationPackage =
               ((FSIIWizard)getWizard().getWindow()).getInstallationPackage();

            // The comparator orders by product OID and treats versions with equal OIDs as
            // duplicates, so if the manager returns two versions of one product only the first one
            // iterated is kept.
            Set productSet = new TreeSet
                (new Comparator()
            {
                public int compare(Object o1, Object o2)
                {
                    ProductVersion pv1 = (ProductVersion)o1;
                    ProductVersion pv2 = (ProductVersion)o2;

                    return pv1.getProduct().getOID().
                        compareTo(pv2.getProduct().getOID());
                }
            });

            productSet.addAll(fsa.getProductManagerPrv().
                              getProductVersions(installationPackage));
            productList = new FCheckBox[productSet.size()];
            // Removes boxes from an earlier build so a renewal does not add new rows under the old
            // ones.
            packagesPanel.removeAll();

            Iterator iterator = productSet.iterator();
            int i = 0;

            while(iterator.hasNext())
            {
                ProductVersion productVersion =
                    (ProductVersion)iterator.next();
                // The label is looked up through SelectPackagePage's resources, giving the same
                // name-and-version format as the package list.
                productList[i] =
                    new FCheckBox(Resources.
                                  get(SelectPackagePage.class,
                                      "packageNameAndPackageVersion",
                                      productVersion.getProductName(),
                                      productVersion.getVersion()));

                addListeners(productList[i]);
                convertationTable.put(productList[i], productVersion);
                String oid =
                    productVersion.getProduct().getOID().substring(12);
                productMap.put(productList[i], oid);

                // The fsma product is always checked by the loop below and cannot be unchecked by
                // the user.
                if(productVersion.getCodeName().equalsIgnoreCase("fsma"))
                {
                    productList[i].setEnabled(false);
                }

                // Rows run down column 0 and only the last box gets weighty 1.0, so spare height
                // collects under it and the list stays at the top; with three products, rows 0 and
                // 1 get 0.0 and row 2 gets 1.0.
                packagesPanel.add
                    (productList[i],
                     FGridBagLayout.getSharedConstraints
                     (0, i, 1, 1, 1.0, iterator.hasNext()? 0.0: 1.0,
                      GridBagConstraints.NORTHWEST,
                      GridBagConstraints.HORIZONTAL,
                      0, 5, 0, 0, 0, 0));
                i++;
            }

            // Boxes are checked only after the array and both maps are complete, so any item
            // events this raises find every entry that stateChanged and isRequiredByOther look up.
            for(int j=0; j<productList.length; j++)
            {
                productList[j].setSelected(true);
            }

            validate();
            // Later show calls reuse these boxes and their states until back sets the flag again.
            renewProductList = false;
        }

        super.show();
    }



    /**
     * Returns selected product.
     */
    final List getSelectedProduct()
    {
        // Collects the ProductVersion of each checked box in box order; empty before the first
        // show.
        FArrayList set = new FArrayList();

        if(productList != null)
        {
            for(int i=0; i<productList.length; i++)
            {
                if(productList[i].isSelected())
                {
                    set.add(convertationTable.get(productList[i]));
                }
            };
        }
        return set;
    }



    /**
     * Returns selected product.
     */
    final Set getSelectedProductAsSet()
    {
        // Collects the OID suffixes of checked boxes; equal suffixes collapse into one entry.
        HashSet set = new HashSet();
        if(productList != null)
        {
            for(int i=0; i<productList.length; i++)
            {
                if(productList[i].isSelected())
                {
                    set.add(productMap.get(productList[i]));
                }
            };
        }

        return set;
    }



    /**
     * Checks if selected reinstall all operation.
     * @return <CODE>true</CODE> if selected reinstall all operation.
     */
    final boolean isReinstallOperation()
    {
        return reinstallCheckBox.isSelected();
    }



    /**
     * Shared by every product box; stateChanged runs first so required boxes are updated before
     * the scan for a checked box decides Next.
     */
    final ItemListener itemListeners = new ItemListener()
    {
        public void itemStateChanged(final ItemEvent e)
        {
            SelectProductPage.this.stateChanged(e);
            // Set true by the first checked box found, after which the scan stops.
            boolean isDisable = false;

            for(int i=0; i<productList.length; i++)
            {
                if(productList[i].isSelected() == true)
                {
                    isDisable = true;
                    break;
                }
            }

            isNextEnabled = isDisable;
            getWizard().updateState();
        }
    };



    /**
     * Actions when select or unselect component.
     */
    final void stateChanged(final ItemEvent e)
    {
        // The event item is the product box itself, which is the key convertationTable uses.
        FCheckBox checkBox = (FCheckBox)e.getItem();
        ProductVersion productVersion =
            (ProductVersion)convertationTable.get(checkBox);

        if(e.getStateChange() == ItemEvent.SELECTED)
        {
            checkByUser.add(productVersion);
        }
        else
        {
            checkByUser.remove(productVersion);
        }

        // Code names of the products this version requires in the current package; other boxes are
        // matched against it by code name.
        Set set = productVersion.getRequiredProductNameSet(installationPackage);

        for(int i=0; i<productList.length; i++)
        {
            if(productList[i] == null)
            {
                continue;
            }

            ProductVersion pv =
                (ProductVersion)convertationTable.get(productList[i]);

            if(set.contains(pv.getCodeName()))
            {
                if(checkBox.equals(productList[i]) == true
                   || pv.getCodeName().equalsIgnoreCase("fsma"))
                {
                    // The changed box itself and fsma are left as they are.
                    continue;
                }

                // The listener is detached while this box is changed so the update does not run
                // stateChanged and the Next scan for it; it is attached again below.
                productList[i].removeItemListener(itemListeners);
                // Checking a product checks and disables its requirements. Unchecking re-enables
                // them and keeps each checked only if the user checked it directly or another
                // checked product still requires it. For example, if A requires B: checking A
                // checks and locks B, and unchecking A clears B unless B is in checkByUser or
                // still required.
                boolean stillRequired = e.getStateChange() != ItemEvent.SELECTED
                    && isRequiredByOther(checkBox, pv);
                productList[i].setSelected
                    (e.getStateChange() == ItemEvent.SELECTED
                     || stillRequired
                     || checkByUser.contains(pv));
                // Enabled only when unchecking and no other checked box still requires it, so a
                // box locked by a requirement cannot be cleared by hand.
                productList[i].setEnabled(e.getStateChange() != ItemEvent.SELECTED
                                          && !stillRequired);
                productList[i].addItemListener(itemListeners);
            }
        }
    }



    /**
     * Adds listeners.
     */
    private void addListeners(final FCheckBox checkBox)
    {
        checkBox.addItemListener(itemListeners);
    }



    /**
     * Returns <code>true</code> if a checked box other than the given one requires the version.
     */
    private boolean isRequiredByOther(final FCheckBox changed, final ProductVersion pv)
    {
        // Asks the version of each other checked box whether it requires pv's code name in the
        // current package; the first match returns true.
        for(int k=0; k<productList.length; k++)
        {
            if(productList[k] != null && productList[k] != changed
               && productList[k].isSelected()
               && ((ProductVersion)convertationTable.get(productList[k])).
                   getRequiredProductNameSet(installationPackage).contains(pv.getCodeName()))
            {
                return true;
            }
        }
        return false;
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
     * It is called when user press next button.
     * @return <code>false</code> if it is not possible to move to
     * next panel.
     */
    public boolean next()
    {
        // Next is refused while no product box is checked.
        if(isNextEnabled() == false)
        {
            return false;
        }

        return true;
    }



    /**
     * Go to previous WizardPage.
     * This was overloaded for renew product list.
     * @return result of <code>WizardPage.back()</code>.
     */
    public boolean back()
    {
        // Makes the next show rebuild the boxes from whatever package the window then holds, and
        // clears the reinstall choice.
        renewProductList = true;
        reinstallCheckBox.setSelected(false);
        return super.back();
    }



    /**
     * Returns selected package list and other options.
     * @return selected package list and other options.
     */
    public String toString()
    {
        // One line per checked box, the first from firstProduct and the rest from nextProduct,
        // then a last line for the reinstall choice; with nothing checked the text starts with a
        // newline.
        StringBuffer sb = new StringBuffer("");

        if(productList != null)
        {
            for(int i=0; i<productList.length; i++)
            {
                if(productList[i].isSelected())
                {
                    if(sb.length() == 0)
                    {
                        sb.append(Resources.get("firstProduct", productList[i].getLabel()));
                    }
                    else
                    {
                        sb.append("\n");
                        sb.append(Resources.get("nextProduct", productList[i].getLabel()));
                    }
                }
            }
        }

        sb.append("\n");

        if(reinstallCheckBox.isSelected())
        {
            sb.append(Resources.get("forcedReinstallationSelected"));
        }
        else
        {
            sb.append(Resources.get("forcedReinstallationUnselected"));
        }


        return sb.toString();
    }




    /**
     * Page panel.
     */
    final class SelectProductPanel
        extends ConnectionPanel
    {
        SelectProductPanel()
        {
            // Panel rows are the product list in row 0 taking all spare space, a separator, the
            // reinstall help text and the reinstall box.
            reinstallCheckBox.setMnemonic(Resources.getMnemonic("reinstallCheckBox.mnemonic"));

            setHelp(Resources.get("selectProductsHelp"));

            controlPanel.add
                (groupPanel,
                 FGridBagLayout.getSharedConstraints
                 (0, 0, 1, 1, 1.0 , 1.0,
                  GridBagConstraints.CENTER,
                  GridBagConstraints.BOTH,
                  0, 0, 0, 0, 0, 0));

            controlPanel.add
                (new FSeparator(),
                 FGridBagLayout.getSharedConstraints
                 (0, 1, 1, 1, 1.0 , 0.0,
                  GridBagConstraints.SOUTH,
                  GridBagConstraints.HORIZONTAL,
                  5, 0, 5, 0, 0, 0));

            controlPanel.add
                (new MultiLineLabel(Resources.get("reinstallHelp"), 0.35, 0.2),
                 FGridBagLayout.getSharedConstraints
                 (0, 2, 1, 1, 1.0, 0.0,
                  GridBagConstraints.SOUTHWEST,
                  GridBagConstraints.HORIZONTAL,
                  5, 0, 0, 0, 0, 0));

            controlPanel.add
                (reinstallCheckBox,
                 FGridBagLayout.getSharedConstraints
                 (0, 3, 1, 1, 1.0 , 0.0,
                  GridBagConstraints.SOUTHWEST,
                  GridBagConstraints.HORIZONTAL,
                  5, 0, 0, 0, 0, 0));

        }
    }
}
