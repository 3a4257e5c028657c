/*
 * A wizard page that lists the product versions of an installation package as check boxes. init
 * loads the versions, sorted by OID, into productSet; show rebuilds the boxes from that set when
 * renewProductList is set (at first and after back), checks every box, and enables Next if any box
 * is checked. Checking a box also checks and locks each product in its required-name set.
 * selectedRequiredProducts counts how many checked products require each box, and a locked box is
 * released only when its count drops to zero, which restores its state from checkByUser. Later
 * wizard steps read the selection through getSelectedProductVersions, getSelectedProductAsSet,
 * toString and isReinstallOperation.
 */
package com.telteno.fsa.product;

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
import javax.swing.JCheckBox;

final class SelectProductPage extends WizardPage {

  private final FsaPrivateApi fsa;
  /**
   * Holds one box per productSet entry in iteration order; index i matches
   * selectedRequiredProducts[i].
   */
  private FCheckBox productList[];
  /**
   * Per box, the number of checked products whose required set currently names it.
   */
  private int selectedRequiredProducts[];
  /**
   * True until show builds the list, and set again by back so the next show rebuilds it.
   */
  private boolean renewProductList = true;
  private boolean isNextEnabled = false;
  private final FCheckBox reinstallCheckBox = new FCheckBox(ResourceUtils.getResourceString("reinstallCheckBox"), false);
  /**
   * Maps each box back to the product version it stands for, for lookups in the listener and in
   * the getters.
   */
  private final Map<JCheckBox, ProductVersionImpl> convertationTable = new HashMap<JCheckBox, ProductVersionImpl>();
  /**
   * Maps each box to its product OID with the first 12 characters removed, which
   * getSelectedProductAsSet collects.
   */
  private final Map productMap = new HashMap();
  /**
   * Holds versions whose box sent a SELECTED event through the listener; automatic
   * required-product changes are made with the listener removed, so they never land here.
   */
  private final Set checkByUser = new HashSet();
  private final FPanel packagesPanel;
  private final InstallationPackage installationPackage;
  // Panel holding the scrollable product list
  private FPanel groupPanel = null;

  /** Page for selecting the installation packet(s). */
  SelectProductPage(FsaPrivateApi fsa, InstallationPackage ip, String subtitle) {
    // Set subtitle
    super(new BorderLayout(), null, subtitle);

    this.installationPackage = ip;
    this.fsa = fsa;
    // groupPanel must exist before the SelectProductPanel constructor on the last line adds it to
    // the control panel.
    groupPanel = new FPanel(new BorderLayout());
    packagesPanel = new FPanel(new FGridBagLayout());
    FScrollPane scr = new FScrollPane(packagesPanel);
    scr.setBorder(BorderFactory.createEmptyBorder());
    groupPanel.add(scr, BorderLayout.CENTER);
    add(new SelectProductPanel(), BorderLayout.CENTER);
  }

  /**
   * Products sorted by their OID.
   */
  Set<ProductVersionImpl> productSet = new TreeSet<ProductVersionImpl>(new Comparator<ProductVersionImpl>() {

    // Ordering compares OIDs only, so two versions whose products share an OID count as duplicates
    // and only the first one added is kept.
    public int compare(ProductVersionImpl pv1, ProductVersionImpl pv2) {
      return pv1.getProduct().getOID().compareTo(pv2.getProduct().getOID());
    }
  });

  /**
   * Must run before show, which sizes its arrays from productSet; it replaces the set's contents
   * but does not set renewProductList.
   */
  void init() {
    productSet.clear();
    productSet.addAll(fsa.getProductManagerPrv().getProductVersions(installationPackage));
  }

  public void show() {

    /**
     * Create list of products for selection. It is rebuilt only after the
     * user has gone back from this page.
     */
    if (renewProductList) {
      // Arrays are sized from productSet as it is now; an empty set gives an empty list and leaves
      // Next disabled.
      productList = new FCheckBox[productSet.size()];

      selectedRequiredProducts = new int[productSet.size()];
      for (int i = 0; i < selectedRequiredProducts.length; i++) {
        selectedRequiredProducts[i] = 0;
      }
      // Drops the boxes from the previous build before adding the new ones.
      packagesPanel.removeAll();

      final Iterator iterator = productSet.iterator();
      int i = 0;
      while (iterator.hasNext()) {
        final ProductVersionImpl productVersion =
                (ProductVersionImpl) iterator.next();
        productList[i] =
                new FCheckBox(ResourceUtils.getResourceString("productAndVersion",
                new Object[]{productVersion.getProductName(), productVersion.getVersion()}));

        // The listener is attached before the select-all loop below, so that loop's setSelected
        // calls run stateChanged and lock required products.
        addListeners(productList[i]);
        convertationTable.put(productList[i], productVersion);

        // Keeps the OID from index 12 onward as the value for getSelectedProductAsSet.
        String oid = productVersion.getProduct().getOID().substring(12);
        productMap.put(productList[i], oid);

        // The product with code name fsma is always checked by the loop below and cannot be
        // unchecked; stateChanged also never locks or unlocks it.
        if (productVersion.getCodeName().equalsIgnoreCase("fsma")) {
          productList[i].setEnabled(false);
        }

        // Only the last box gets weighty 1.0, so spare vertical space gathers below the list and
        // the boxes stay at the top.
        packagesPanel.add(productList[i], FGridBagLayout.getSharedConstraints(
                0, i, 1, 1, 1.0, iterator.hasNext() ? 0.0 : 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 5, 0, 0));
        i++;
      }
      for (int k = 0; k < productList.length; k++) {
        productList[k].setSelected(true);
      }
      // Re-lays out the page so the newly added boxes appear.
      validate();
      renewProductList = false;
    }

    // Next is enabled when at least one box is checked.
    boolean isDisable = false;
    for (int i = 0; i < productList.length; i++) {
      if (productList[i].isSelected()) {
        isDisable = true;
        break;
      }
    }
    isNextEnabled = isDisable;
    super.show();
  }

  /**
   * Returns versions in box order, which is OID order; the list is empty before the first show.
   */
  List<ProductVersionImpl> getSelectedProductVersions() {
    final List<ProductVersionImpl> productVersions =
            new ArrayList<ProductVersionImpl>();
    if (productList != null) {
      for (JCheckBox productCheckBox : productList) {
        if (productCheckBox.isSelected()) {
          productVersions.add(convertationTable.get(productCheckBox));
        }
      }
    }
    return productVersions;
  }

  List<ProductVersionImpl> getAllProducts() {
    // Returns a new list, so callers cannot change productSet through it.
    return new ArrayList<ProductVersionImpl>(productSet);
  }

  /**
   * Returns the trimmed OID strings of the checked boxes; equal strings merge into one entry.
   */
  Set getSelectedProductAsSet() {
    Set set = new HashSet();
    if (productList != null) {
      for (int i = 0; i < productList.length; i++) {
        if (productList[i].isSelected()) {
          set.add(productMap.get(productList[i]));
        }
      }
    }
    return set;
  }

  boolean isReinstallOperation() {
    return reinstallCheckBox.isSelected();
  }
  // ItemListener for all product check boxes
  final ItemListener itemListeners = new ItemListener() {

    // Updates the dependency locks first, then recomputes Next, then asks the wizard to refresh
    // its buttons; getWizard may be null before the page is attached.
    public void itemStateChanged(ItemEvent e) {
      stateChanged(e);
      boolean isDisable = false;
      for (int i = 0; i < productList.length; i++) {
        if (productList[i].isSelected()) {
          isDisable = true;
          break;
        }
      }
      isNextEnabled = isDisable;
      if (getWizard() != null) {
        getWizard().updateState();
      }
    }
  };

  void stateChanged(ItemEvent itemEvent) {
    JCheckBox checkBox = (JCheckBox) itemEvent.getItem();
    // Get all require software for product
    ProductVersionImpl productVersion = convertationTable.get(checkBox);
    if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
      checkByUser.add(productVersion);
    } else {
      checkByUser.remove(productVersion);
    }
    // Required products are matched by code name against each box's version.
    Set set = productVersion.getRequiredProductNameSet(installationPackage);
    int i;
    for (i = 0; i < productList.length; i++) {
      // Slots of check boxes not created yet are null.
      if (productList[i] != null) {
        ProductVersionImpl pv = convertationTable.get(productList[i]);
        // The changed box itself and the fsma product are never locked or released here.
        if (set.contains(pv.getCodeName()) && !checkBox.equals(
                productList[i]) && !pv.getCodeName().equalsIgnoreCase("fsma")) {
          // The listener is removed while this box is changed in code, so the change does not
          // re-enter stateChanged or touch checkByUser; it is re-added below.
          productList[i].removeItemListener(itemListeners);
          if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
            // Example: A and B both require C. Checking A sets C's count to 1 and checking B sets
            // it to 2. Unchecking A leaves 1, so C stays locked; unchecking B reaches 0, so C is
            // unlocked.
            selectedRequiredProducts[i]++;
            productList[i].setSelected(true);
            productList[i].setEnabled(false);
          } else {
            selectedRequiredProducts[i]--;
            if (selectedRequiredProducts[i] <= 0) {
              // When the count reaches zero, the box returns to checked only if its own SELECTED
              // event was recorded in checkByUser; the count is then held at zero.
              productList[i].setSelected(checkByUser.contains(pv));
              productList[i].setEnabled(true);
              selectedRequiredProducts[i] = 0;
            }
          }
          productList[i].addItemListener(itemListeners);
        }
      }
    }
  }

  private void addListeners(JCheckBox cb) {
    cb.addItemListener(itemListeners);
  }

  public boolean isNextEnabled() {
    return isNextEnabled;
  }

  public boolean next() {
    return isNextEnabled();
  }

  public boolean back() {
    // Forces the next show to rebuild and recheck every box, discarding the current choices, and
    // clears the reinstall option.
    renewProductList = true; // Ensure to renew list of products
    reinstallCheckBox.setSelected(false);
    return super.back();
  }

  /**
   * Builds the summary text: the first checked product uses "firstProduct", later ones go on new
   * lines with "nextProduct", and a last line gives the reinstall state; with nothing checked the
   * text starts with a newline.
   */
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    if (productList != null) {
      for (int i = 0; i < productList.length; i++) {
        if (productList[i].isSelected()) {
          if (sb.length() == 0) {
            sb.append(ResourceUtils.getResourceString("firstProduct",
                    new Object[]{productList[i].getText()}));
          } else {
            sb.append('\n');
            sb.append(ResourceUtils.getResourceString("nextProduct",
                    new Object[]{productList[i].getText()}));
          }
        }
      }
    }
    sb.append('\n');
    if (reinstallCheckBox.isSelected()) {
      sb.append(ResourceUtils.getResourceString(
              "forcedReinstallationSelected"));
    } else {
      sb.append(ResourceUtils.getResourceString(
              "forcedReinstallationUnselected"));
    }
    return sb.toString();
  }

  /**
   * An inner class, so it can add the outer page's groupPanel and reinstallCheckBox to its control
   * panel.
   */
  final class SelectProductPanel extends WizardPagePanel {

    /** Constructor. */
    SelectProductPanel() {
      reinstallCheckBox.setMnemonic(ResourceUtils.
              getMnemonicFromResources("reinstallCheckBox.mnemonic"));

      setHelp(ResourceUtils.getResourceString("selectProductsHelp"));

      final MultiLineLabel helpLabel = new MultiLineLabel(ResourceUtils.
              getResourceString("reinstallHelp"), 0.35, 0.3);
      final FSeparator separator = new FSeparator();

      // The product list fills row 0 and takes all spare space; the separator, reinstall help text
      // and reinstall box sit in rows 1 to 3 below it.
      controlPanel.add(groupPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
      controlPanel.add(separator, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_SOUTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 0, 5, 0));
      controlPanel.add(helpLabel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_SOUTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 0, 0, 0));
      controlPanel.add(reinstallCheckBox, FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_SOUTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 0, 0, 0));
    }
  }
}
