/*
 * Shows a host's platform as a combo box plus a free-text version field, and writes both back to a
 * Host in saveProperties. setHost loads the host's platform ID and version by calling
 * createPlatformList and then selectPlatformID; that order matters because the ID-to-index mapping
 * depends on unknownPlatformItemAdded, which createPlatformList sets. With auto-update on, the
 * controls are locked and filled from the status manager or from domain structure events. The
 * manual values are held in the backup fields and restored when auto-update is switched off. The
 * combo box model reads the shared platforms list directly, so rebuilding that list changes what
 * the box offers.
 */
package com.telteno.fsa.domain.dialogs;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.DomainPropertiesHandler;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.domain.DomainStructureListener;
import com.telteno.fsa.status.StatusChangeEvent;
import com.telteno.fsa.status.StatusChangeListener;
import com.telteno.fsa.status.StatusManagerPrv;
import com.telteno.shaded.common.awt.FComboBox;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import java.awt.GridBagConstraints;
import java.util.BitSet;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Panel used to select computer platform.
 */
public final class PlatformPropertiesPage extends HostPropertiesPage {

  static final boolean DEBUG = false;
  static final JTrace T = JTrace.CREATE_TRACE();

  private final FsaPrivateApi fsa;

  private Host host;

  private final FLabel osNameLabel=new FLabel(Resources.get("osNameLabel"));
  private final FLabel osVersionLabel=new FLabel(Resources.get("osVersionLabel"));

  private final FComboBox platformComboBox=new FComboBox();
  private final FTextField versionTextField=new FTextField(5, 256);

  /**
   * Backups of the manually chosen selection and list ID; -1 means no backup is held, and they
   * stay set until auto-update is turned off or the host is cleared.
   */
  private int selectedPlatformIDBackup=-1;
  private int oldPlatformIDBackup=-1;
  /**
   * Manual version text saved before status values overwrite the field; null means no backup.
   */
  private String platformVersionBackup=null;

  /**
   * The ID the list was last built for, returned by getPlatformID when the unknown entry at index
   * 0 is selected.
   */
  private int oldPlatformID;
  /**
   * True when index 0 holds the unknown-platform label, shifting every known platform up by one
   * index.
   */
  private boolean unknownPlatformItemAdded;

  /**
   * Backing list read live by PlatformComboboxModel; createPlatformList replaces its contents.
   */
  private final FArrayList platforms=new FArrayList();

  boolean auto;

  public PlatformPropertiesPage(FsaPrivateApi fsa) {
    super(Resources.get("PlatformPropertiesPageTitle"),new FGridBagLayout());

    this.fsa=fsa;

    osNameLabel.setLabelFor(platformComboBox);
    osNameLabel.setDisplayedMnemonic(Resources.getMnemonic("osNameLabelMnemonic"));

    osVersionLabel.setLabelFor(versionTextField);
    osVersionLabel.setDisplayedMnemonic(Resources.getMnemonic("osVersionLabelMnemonic"));

    platformComboBox.setRequestFocusEnabled(true);
    platformComboBox.setModel(new PlatformComboboxModel());

    this.add(osNameLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 5, 5, 5, 5, 0, 0));
    this.add(platformComboBox, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 5, 0, 5, 5, 0, 0));

    this.add(osVersionLabel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 5, 5, 5, 5, 0, 0));
    this.add(versionTextField, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 5, 0, 5, 5, 0, 0));

    // Refreshes only the field whose status OID changed, because the event's OID is passed
    // through.
    this.autoStatusChangeListener=new StatusChangeListener() {
      public void statusChanged(StatusChangeEvent event) {
        updateHostPropertiesFromStatus(event.getNumberedOIDString());
      }
    };

    // Reloads platform and version from the host when this page's host is among the changed
    // domains.
    this.autoDomainChangeListener=new DomainStructureAdapter() {
      public void domainsChanged(DomainStructureEvent event) {
          Domain []changedDomains=event.getChildren();
          int k=changedDomains.length;
          // Counts down through the changed children, comparing by identity; k ends at -1 when the
          // host is not found.
          while(--k>=0)
            if(changedDomains[k]==PlatformPropertiesPage.this.host)
              break;

          if(k!=-1) {
            int platformID=PlatformPropertiesPage.this.host.getPlatformID();

            PlatformPropertiesPage.this.createPlatformList(platformID);
            PlatformPropertiesPage.this.selectPlatformID(platformID);

            PlatformPropertiesPage.this.versionTextField.setText(PlatformPropertiesPage.this.host.getPlatformVersion());
          }
      }
    };
  }

  /**
   * Needs a non-null host from setHost, otherwise host.getParent() throws NullPointerException;
   * with no parent only the editability changes.
   */
  public void setAutoupdateProperties(boolean auto) {
    this.auto=auto;

    if(host.getParent()!=null) {
      if(auto) {
        // Pulls current status first, which also backs up the manual values before overwriting
        // them.
        updateHostPropertiesFromStatus(null);

        // Listens to status changes when the host's stored flag is off, otherwise to domain
        // structure changes.
        if(!host.getAutoupdateProperties())
          addAutoStatusChangeListener();
        else
          addAutoDomainChangeListener();
      }
      else {
        removeAutoStatusChangeListener();
        removeAutoDomainChangeListener();

        // Rebuilds the list for the backed-up ID before selecting, so the unknown entry is present
        // again if it was there before.
        if(selectedPlatformIDBackup!=-1) {
          createPlatformList(oldPlatformIDBackup);
          selectPlatformID(selectedPlatformIDBackup);

          selectedPlatformIDBackup=-1;
          oldPlatformIDBackup=-1;
        }

        if(platformVersionBackup!=null) {
          versionTextField.setText(platformVersionBackup);
          platformVersionBackup=null;
        }
      }
    }

    setAutoupdatePropertiesInternal(auto);
  }

  /**
   * A null oid refreshes both fields; otherwise only the field matching the given OID is
   * refreshed.
   */
  private void updateHostPropertiesFromStatus(String oid) {
    StatusManagerPrv statusManager=fsa.getStatusManagerPrv();

    if(oid==null||oid.equals("1.3.6.1.4.1.2213.11.2.90.4")) {
      SnmpVar osName=(SnmpVar)statusManager.getStatus(host, "1.3.6.1.4.1.2213.11.2.90.4");

      if(osName!=null) {
        // The backup is taken only when none is held, so later status updates do not replace the
        // manual value with an automatic one.
        if(selectedPlatformIDBackup==-1) {
          selectedPlatformIDBackup=getPlatformID();
          oldPlatformIDBackup=oldPlatformID;
        }

        // The status value must be a decimal platform ID; any other text throws
        // NumberFormatException.
        int platformID=Integer.parseInt(osName.getValue());

        createPlatformList(platformID);
        selectPlatformID(platformID);
      }
    }

    if(oid==null||oid.equals("1.3.6.1.4.1.2213.11.2.90.5")) {
      ExtendedVar platformVersion=statusManager.getStatus(host, "1.3.6.1.4.1.2213.11.2.90.5");

      if(platformVersion!=null) {
        if(platformVersionBackup==null)
          platformVersionBackup=versionTextField.getText();

        versionTextField.setText(platformVersion.toString());
      }
    }
  }

  private void setAutoupdatePropertiesInternal(boolean auto) {
    // Controls are editable only when the session is not read-only and auto-update is off.
    boolean editable=!fsa.getSessionManagerPrv().isReadOnlyMode()&&!auto;

    platformComboBox.setEnabled(editable);
    versionTextField.setEditable(editable);
  }

  public final void setHost(Host host) {
    if(host!=null) {
      this.host=host;

      int platformID=host.getPlatformID();

      createPlatformList(platformID);

      selectPlatformID(platformID);

      versionTextField.setText(host.getPlatformVersion());

      auto=host.getAutoupdateProperties();

      // Only the domain listener is added here; the status listener is added by
      // setAutoupdateProperties.
      if(auto&&host.getParent()!=null)
        addAutoDomainChangeListener();

      setAutoupdatePropertiesInternal(auto);
    }
    else {
      // Listeners are removed before this.host is cleared because the status listener removal
      // passes host to the status manager.
      removeAutoDomainChangeListener();
      removeAutoStatusChangeListener();

      platforms.clear();

      selectedPlatformIDBackup=-1;
      oldPlatformIDBackup=-1;
      platformVersionBackup=null;

      this.host=null;
    }
  }

  /**
   * The unknown label goes first, formatted with the raw ID, followed by the known platform names
   * in product-manager order.
   */
  private void createPlatformList(int platformID) {
    oldPlatformID=platformID;

    unknownPlatformItemAdded= Host.isUnknownPlatform(platformID);

    List knownPlatforms=fsa.getProductManagerPrv().getPlatformNames();

    platforms.clear();

    if(unknownPlatformItemAdded)
      platforms.add(Resources.get("unknownPlatform", new Integer(platformID)));

    platforms.addAll(knownPlatforms);
  }

  /**
   * Known IDs start at 1: with known names [A, B, C] and no unknown item, ID 2 selects index 1
   * (B); with the unknown item at index 0, ID 2 selects index 2, which is still B.
   */
  private void selectPlatformID(int platformID) {
    if(Host.isUnknownPlatform(platformID))
      platformComboBox.setSelectedIndex(0);
    else {
      if(!unknownPlatformItemAdded)
        platformID--;

      platformComboBox.setSelectedIndex(platformID);
    }
  }

  /**
   * Inverse of selectPlatformID: without the unknown item, index 1 gives ID 2; with it, index 2
   * gives ID 2 and index 0 gives oldPlatformID.
   */
  private int getPlatformID() {
    int index=platformComboBox.getSelectedIndex();

    if(!unknownPlatformItemAdded)
      index++;
    else if(index==0)
      index=oldPlatformID;
    return index;
  }

  /**
   * One listener is registered under both status OIDs; its handler tells them apart by the event's
   * OID.
   */
  final void addAutoStatusChangeListener() {
    StatusManagerPrv statusManager=fsa.getStatusManagerPrv();

    statusManager.addStatusChangeListener(host, "1.3.6.1.4.1.2213.11.2.90.4", autoStatusChangeListener);
    statusManager.addStatusChangeListener(host, "1.3.6.1.4.1.2213.11.2.90.5", autoStatusChangeListener);
  }

  final void removeAutoStatusChangeListener() {
    StatusManagerPrv statusManager=fsa.getStatusManagerPrv();

    statusManager.removeStatusChangeListener(host, "1.3.6.1.4.1.2213.11.2.90.4", autoStatusChangeListener);
    statusManager.removeStatusChangeListener(host, "1.3.6.1.4.1.2213.11.2.90.5", autoStatusChangeListener);
  }

  private final StatusChangeListener autoStatusChangeListener;

  final void addAutoDomainChangeListener() {
    fsa.getDomainManagerPrv().addDomainStructureListener(autoDomainChangeListener);
  }

  final void removeAutoDomainChangeListener() {
    fsa.getDomainManagerPrv().removeDomainStructureListener(autoDomainChangeListener);
  }

  private final DomainStructureListener autoDomainChangeListener;

  /**
   * This page adds no validation, so every input is accepted.
   */
  public final boolean checkProperties() {
    return true;
  }

  /**
   * Property indexes are looked up on every save; updatedProperties may be null, in which case
   * only the boolean result is reported.
   */
  public final boolean saveProperties(Host host, BitSet updatedProperties) {
    getDomainPropertyIndexes();

    boolean result=false;

    // True is returned if either setter reports a change.
    if(host.setPlatformID(getPlatformID())) {
      if(updatedProperties!=null)
        updatedProperties.set(platformPropertyIndex);

      result=true;
    }

    if(host.setPlatformVersion(versionTextField.getText().trim())) {
      if(updatedProperties!=null) {
        // A version change also marks the platform property as updated, not only the version
        // property.
        updatedProperties.set(platformPropertyIndex);
        updatedProperties.set(platformVersionPropertyIndex);
      }

      result=true;
    }

    return result;
  }

  private int platformPropertyIndex;
  private int platformVersionPropertyIndex;

  private void getDomainPropertyIndexes() {
    DomainPropertiesHandler domainPropertiesHandler=fsa.getDomainManagerPrv().getCombinedDomainPropertiesHandler();

    platformPropertyIndex=domainPropertiesHandler.getPropertyIndex("2213.11.4");
    platformVersionPropertyIndex=domainPropertiesHandler.getPropertyIndex("2213.11.5");
  }


  /**
   * Keeps the selection apart from the list, so setSelectedItem stores any object as it is; the
   * -1, -1 range signals a selection change rather than a change of items.
   */
  private final class PlatformComboboxModel extends AbstractListModel implements ComboBoxModel {

    private Object selectedObject;

    public void setSelectedItem(Object anObject) {
      selectedObject=anObject;
      fireContentsChanged(this, -1, -1);
    }

    public Object getSelectedItem() {
      return selectedObject;
    }

    public int getSize() {
      return platforms.size();
    }

    public Object getElementAt(int index) {
      return platforms.get(index);
    }
  }
}
