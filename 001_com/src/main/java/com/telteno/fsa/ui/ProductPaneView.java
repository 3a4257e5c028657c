/*
 * Wraps five view containers in one tabbed pane whose titled border describes the current policy
 * domain selection. initUI must run after construction. It adds a tab-change listener that moves
 * focus into the new tab, and registers tree-selection and domain-structure listeners that both
 * call updateTitle. The selected tab index is kept in the session property fsa.ui.adv.currentView;
 * dispose writes it and restoreCurrentViewSelection reads it back. The two domain listeners are
 * kept in fields so dispose(false) can unregister them.
 */
package com.telteno.fsa.ui;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManager;
import com.telteno.fsa.alert.AlertView;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.domain.PolicyDomainView;
import com.telteno.fsa.policy.PolicyView;
import com.telteno.fsa.report.AVReportView;
import com.telteno.fsa.status.StatusView;
import com.telteno.shaded.common.awt.FTabbedPane;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public final class ProductPaneView implements Debug
{
  static final JTrace T = JTrace.CREATE_TRACE();

  private final FsaPrivateApi fsa;
  private final FTabbedPane tabbedPane = new FTabbedPane(false);
  private final FTitledBorder border = new FTitledBorder(Resources.get("noSelection"), "Stylish");
  private TreeSelectionListener domainTreeSelectionListener; // for removing this listener on dispose
  private DomainStructureAdapter domainStructureListener;

  public ProductPaneView(
    FsaPrivateApi fsa,
    PolicyView policyView,
    StatusView statusView,
    AlertView alertView,
    AVReportView reportView,
    InstallationView installationView)
  {
    this.fsa = fsa;
    createUI(policyView, statusView, alertView, reportView, installationView);
  }


  private void createUI(
    PolicyView policyView,
    StatusView statusView,
    AlertView alertView,
    AVReportView reportView,
    InstallationView installationView)
  {
    // The order of these calls fixes the indexes stored in the session property: policy 0, status
    // 1, alerts 2, reports 3, installation 4.
    tabbedPane.addTab(Resources.get("PolicyTab"), policyView.getContainer());
    tabbedPane.addTab(Resources.get("StatusTab"), statusView.getContainer());
    tabbedPane.addTab(Resources.get("AlertsTab"), alertView.getContainer());
    tabbedPane.addTab(Resources.get("ReportsTab"), reportView.getContainer());
    tabbedPane.addTab(Resources.get("InstallationTab"), installationView.getContainer());

    tabbedPane.setFont(UIManager.getFont("TabbedPane.font").deriveFont(11.0f));

    tabbedPane.setBorder(border);

    installationView.setOpaque(true);
    installationView.getContainer().setBorder(UIManager.getBorder("ScrollPane.border"));
  }

  public void initUI()
  {
    // give keyboard focus to the current tab
    tabbedPane.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        Object selectedItem = ProductPaneView.this.getSelectedItem();

        // Focus is moved only when one of the product views already holds it, so switching tabs
        // does not pull focus away from other parts of the window.
        if (selectedItem != null && ProductPaneView.this.hasFocus())
          ((JComponent)selectedItem).requestDefaultFocus();
      }
    });


    addDomainTreeSelectionListener();
    addDomainTreeChangesListener();
  }

  void restoreCurrentViewSelection()
  {
    SessionManager sessionManager = fsa.getSessionManagerPrv();
    // With five tabs, a saved value of 5 or more is out of range. The property is then removed and
    // read again, giving whatever getIntProperty returns for a missing property.
    int currentView = sessionManager.getIntProperty("fsa.ui.adv.currentView");
    if (currentView >= tabbedPane.getComponentCount())
    {
      sessionManager.removeProperty("fsa.ui.adv.currentView");
      currentView = sessionManager.getIntProperty("fsa.ui.adv.currentView");
    }

    tabbedPane.setSelectedIndex(currentView);
  }


  private void addDomainTreeSelectionListener()
  {
    PolicyDomainView view = fsa.getGUIManagerPrv().getPolicyDomainView();
    view.getUIComponent().addTreeSelectionListener(
            domainTreeSelectionListener = new TreeSelectionListener()
            {
              public final void valueChanged(TreeSelectionEvent ev)
              {
                // Any change of the domain tree selection refreshes the border title.
                updateTitle();
              }
            });
  }

  private void addDomainTreeChangesListener()
  {
    fsa.getDomainManagerPrv().addDomainStructureListener(
            domainStructureListener = new DomainStructureAdapter()
    {
      public void domainsChanged(DomainStructureEvent event)
      {
        updateTitle();
      }
    }
    );
  }


  final void updateTitle()
  {
    PolicyDomainView view = fsa.getGUIManagerPrv().getPolicyDomainView();

    int selectionCount = view.getSelectionCount();

    // Example: one selected domain gives the propertiesOf text with that domain filled in; two or
    // more give the multiple-selection text.
    if (selectionCount == 0)
      setTitle(Resources.get("noSelection"));
    else if (selectionCount == 1)
      setTitle(Resources.get("propertiesOf", view.getSelectedDomain()));
    else
      setTitle(Resources.get("multipleSelection"));
  }

  public final FTabbedPane getUIComponent()
  {
    return tabbedPane;
  }

  /**
   * Returns the same object as getUIComponent, typed as JComponent for callers that only need to
   * place it.
   */
  public final JComponent getContainer()
  {
    return tabbedPane;
  }

  public final void setTitle(String title)
  {
    border.setTitle(title);
  }

  public final Object getSelectedItem()
  {
    return tabbedPane.getSelectedComponent();
  }

  public final void setSelectedItem(Object item)
  {
    tabbedPane.setSelectedComponent((Component)item);
  }

  public boolean hasFocus()
  {
    GUIManagerPrv guiManager = fsa.getGUIManagerPrv();

    // The policy and status views are checked for null first; the alert, report and installation
    // views are queried directly. Any one of them holding focus makes the whole pane count as
    // focused.
    if (guiManager.getPolicyView() != null && guiManager.getPolicyView().hasFocus())
      return true;

    if (guiManager.getStatusView() != null && guiManager.getStatusView().hasFocus())
      return true;

    if (guiManager.getAlertView().hasFocus())
      return true;

    if (guiManager.getAVReportView().hasFocus())
      return true;


    if (guiManager.getInstallationView().hasFocus())
      return true;

    return false;
  }

  public void dispose(boolean exiting)
  {
    // Saved on every dispose, even when exiting, so restoreCurrentViewSelection can reopen the
    // same tab next time.
    fsa.getSessionManagerPrv().setIntProperty("fsa.ui.adv.currentView", tabbedPane.getSelectedIndex());

    // When the application is exiting, the listeners and tabs are left in place. Otherwise they
    // are removed so the domain view and domain manager no longer call into this pane.
    if (!exiting)
    {
      PolicyDomainView view = fsa.getGUIManagerPrv().getPolicyDomainView();
      view.getUIComponent().removeTreeSelectionListener(domainTreeSelectionListener);
      fsa.getDomainManagerPrv().removeDomainStructureListener(domainStructureListener);

      tabbedPane.removeAll();
    }
  }

}
