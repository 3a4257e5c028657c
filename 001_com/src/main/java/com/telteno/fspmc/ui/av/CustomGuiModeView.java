package com.telteno.fspmc.ui.av;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.style.Style;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.domain.DomainStructureListener;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.ViewAdapter;
import com.telteno.fspmc.ui.ViewListener;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.event.TreeSelectionEvent;

import org.w3c.dom.Element;

/**
 * This abstract class is the base class for all of the custom GUI mode views.
 */
public abstract class CustomGuiModeView extends FspmcView {

  protected final CustomGuiMode ui;
  private FspmcGUIManager.DelayedSelectionListener domainSelectionListener;
  private DomainStructureListener domainNameListener;
  private ViewListener viewListener;
  private final String tabName;

  /**
   * Protected constructor. Used internally by subclasses.
   *
   * @param fspmc     Fspmc engine
   * @param ui        GUI that contains this view
   * @param tabNode   element defining this view
   */
  protected CustomGuiModeView(FspmcApi fspmc, CustomGuiMode ui, Element tabNode) {
    super(fspmc);
    this.ui = ui;
    // The tab name is resolved once, from the "name-id" attribute, and never re-read.
    this.tabName = ui.getGuiModeDefinition().getResourceString(tabNode.getAttribute("name-id"));
  }

  public abstract String getId();

  public final String getTabName() {
    return tabName;
  }

  //--- I M P L E M E N T A T I O N  O F  F S P M C V I E W  I N T E R F A C E
  public String getPath() {
    return getTabName();
  }

  //--- M E T H O D S  F O R  I N I T S  A N D  C H A N G E  L I S T E N E R S
  public void initUi(Element tabNode) {

    // Add listeners

    domainSelectionListener = new FspmcGUIManager.DelayedSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        domainSelectionChanged();
      }
    };
    FspmcGUIManager guiManager = fspmc.getFspmcGUIManager();
    guiManager.getPolicyDomainView().addDelayedSelectionListener(domainSelectionListener);

    guiManager.addViewListener(
      viewListener = new ViewAdapter() {
        public void currentViewChanging() {
          viewChanging();
        }

        public void currentViewChanged() {
          viewChanged();
        }
      }
    );

    domainNameListener = new DomainStructureAdapter()
      {
        /**
         * Event that is fired when sub domains are moved.
         */
        public void domainsMoved(DomainStructureEvent removeEvent, DomainStructureEvent insertEvent) {
          maybeSubdomainCountChanged(insertEvent);
        }

        /**
         * Event that is fired when sub domains are added.
         */
        public void domainsInserted(DomainStructureEvent event) {
          maybeSubdomainCountChanged(event);
        }

        /**
         * Event that is fired when domain properties are changed
         */
        public void domainsChanged(DomainStructureEvent event) {
          maybeDomainsPropertiesChanged(fspmc.getGUIManager().getSelectedDomains(), event.getChildren());
        }

      };

    fspmc.getDomainManagerPrv().addDomainStructureListener(domainNameListener);

    // Update data

    updatePageHeading();
  }

  /**
   * Calls subdomainCountChanged if this is the current view and any of the
   * event's domains is a selected domain or one of its descendants.
   */
  protected void maybeSubdomainCountChanged(DomainStructureEvent event) {
    // Only the current view reacts. subdomainCountChanged runs at most once per event, at the
    // first matching domain.
    if (isCurrentView()) {
      List<Domain> children = event.getChildren();
      if (children != null) {
        for (Domain selectedDomain : fspmc.getGUIManager().getSelectedDomains()) {
          for (Domain child : children) {
            if (selectedDomain == child ||
                selectedDomain.isDescendant(child)) {
              subdomainCountChanged();
              return;
            }
          }
        }
      }
    }
  }

  /**
   * Test if any of changed domains is among selected domains.
   */
  protected boolean maybeDomainsPropertiesChanged(List<Domain> selectedDomainsList, List<Domain> changedDomains) {
    // The copy into a set gives constant-time lookups, relying on Domain's equals and hashCode.
    Set<Domain> selectedDomains = new HashSet<Domain>(selectedDomainsList);
    for (Domain changedDomain : changedDomains) {
      if (selectedDomains.contains(changedDomain)) {
        domainPropertiesChanged();
        return true;
      }
    }
    return false;
  }

  //------------------------------------------------------------------------

  public abstract void updateEditor();

  public void updateHelpText(String helpText, boolean hidePanel) {
  }

  /**
   * Locates OID and switches to appropriate tab within this view.
   * Default implementation does nothing and returns false, which means
   * that it actually never locates anything. Concrete subclasses should
   * override this method.
   *
   * @param oid      an OID to locate
   * @param rowIndex the row index
   */
  public boolean locateOid(String oid, int rowIndex) {
    return false;
  }

  protected void subdomainCountChanged() {
  }

  protected void domainSelectionChanged() {
    updatePageHeading();
  }

  protected void domainPropertiesChanged() {
    updatePageHeading();
  }

  protected abstract void updatePageHeading();

  protected void viewChanging() {
  }

  protected void viewChanged() {
  }

  //--- M E T H O D S  R E L A T E D  T O  D I S P O S I B L E  O B J E C T  I F C
  public void dispose(boolean exiting) {
    if (!exiting) {
      fspmc.getFspmcGUIManager().getPolicyDomainView().removeDelayedSelectionListener(domainSelectionListener);
      fspmc.getDomainManagerPrv().removeDomainStructureListener(domainNameListener);
      fspmc.getFspmcGUIManager().removeViewListener(viewListener);
    }
  }

  ////----------------------------------------------------------------------------------
  protected final boolean someHostsAreUnderSelectedDomains(Collection<Host> hosts) {
    // Domains are taken without descendants, but the isDescendant test still counts hosts anywhere
    // below a selected domain.
    if (hosts.size() == 0) return false;
    for (Domain domain : fspmc.getGUIManagerPrv().getSelectedDomainsWithoutDescendants()) {
      for (Host host : hosts) {
        if (domain.equals(host) || domain.isDescendant(host)) {
          return true;
        }
      }
    }
    return false;
  }

  protected final Icon getGuiModeIcon(Element node)
  {
    String iconName = DomFacade.getAttrValue(node, "icon-name");
    if (iconName != null)
    {
      String iconSizeStr = DomFacade.getAttrValue(node, "icon-size");
      // When "icon-name" is set, "icon-size" must be present and numeric; otherwise
      // Integer.parseInt throws NumberFormatException.
      int iconSize = Integer.parseInt( iconSizeStr );
      Icon icon = Style.getCommonIcon( iconName, iconSize, false );
      // Falls back to the mode's own resource icon when no common icon exists.
      if ( icon == null ) icon = ui.getGuiModeDefinition().getResourceIcon(iconName);
      return icon;
    }
    return null;
  }
}
