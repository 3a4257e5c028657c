/*
 * A resizable dialog that wraps a SelectDomainPanel with OK and Cancel buttons and keeps the last
 * chosen domain ID and the window size in a PropertiesStore under keys built from
 * PROPERTIES_PREFIX. init must run before each showing: it picks the starting domain, sizes the
 * window from the store and resets the ok flag. OK, the default button or a double-click on a tree
 * row sets ok and disposes, while Cancel only disposes. dispose saves state and then frees the
 * panel, and getSelectedDomain returns a domain only after OK.
 */
package com.telteno.fsa.domain.dialogs;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FDialog;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FSeparator;
import com.telteno.shaded.common.util.PropertiesStore;
import com.telteno.shaded.common.util.Resources;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.tree.TreeCellRenderer;

/**
 * A dialog used to browse domains.
 */
public final class SelectDomainDialog extends FDialog {

  /**
   * Store keys are formed by appending a suffix to this prefix.
   */
  static final String PROPERTIES_PREFIX="fsa.ui.domain.dialogs.selectDomainDialog";
  static final String WIDTH_SUFFIX=".width";
  static final String HEIGHT_SUFFIX=".height";

  static final String LAST_SELECTED_DOMAIN_ID_SUFFIX=".lastSelectedDomain";

  private final PropertiesStore store;

  private SelectDomainPanel selectDomainPanel;

  private final FButton okButton=new FButton(Resources.get("ok"));
  private final FButton cancelButton=new FButton(Resources.get("cancel"));

  /**
   * Set only by ok(); while false, getSelectedDomain returns null.
   */
  private boolean ok=false;


  public SelectDomainDialog(Dialog parent, PropertiesStore store, TreeCellRenderer domainTreeCellRenderer) {
    this(parent, Resources.get("title"), store, domainTreeCellRenderer);
  }

  public SelectDomainDialog(Dialog parent, String title, PropertiesStore store, TreeCellRenderer domainTreeCellRenderer) {
    super(parent, title);

    this.store=store;

    selectDomainPanel=new SelectDomainPanel(domainTreeCellRenderer);

    createUI();
  }

  public void init(SuperDomain rootDomain, Domain currentDomain, boolean showHosts) {
    init(rootDomain, currentDomain, showHosts, false);
  }

  /**
   * A null currentDomain falls back to the stored last domain ID; a value Long.parseLong rejects,
   * including null, or an ID not found under the root falls back to the root.
   */
  public void init(SuperDomain rootDomain, Domain currentDomain, boolean showHosts, boolean expand) {
    // if selected domain was not set from argument, then initialize with last selected domain
    if(currentDomain==null) {
      String domainIDStr=store.getProperty(PROPERTIES_PREFIX+LAST_SELECTED_DOMAIN_ID_SUFFIX);

      try {
        long domainID=Long.parseLong(domainIDStr);

        currentDomain=rootDomain.findDescendant(domainID);

        if(currentDomain==null)
          currentDomain=rootDomain;
      }
      catch(NumberFormatException ex) {
        currentDomain=rootDomain; // set root domain as current
      }
    }

    selectDomainPanel.init(rootDomain, currentDomain, showHosts, expand);

    int width=store.getIntProperty(PROPERTIES_PREFIX+WIDTH_SUFFIX);
    int height=store.getIntProperty(PROPERTIES_PREFIX+HEIGHT_SUFFIX);

    // if the stored window size is zero or negative, remove it and read the size again
    if(width<=0||height<=0) {
      store.removeProperty(PROPERTIES_PREFIX+WIDTH_SUFFIX);
      store.removeProperty(PROPERTIES_PREFIX+HEIGHT_SUFFIX);

      width=store.getIntProperty(PROPERTIES_PREFIX+WIDTH_SUFFIX);
      height=store.getIntProperty(PROPERTIES_PREFIX+HEIGHT_SUFFIX);
    }

    setSize(width, height);

    validate();

    // Reset so that a dialog used again does not report the selection from a previous run.
    ok=false;
  }

  private void createUI() {
    setResizable(true);

    createContentPane();
    createEventBindings();

    setDefaultButton(okButton);
  }

  private void createContentPane() {
    JComponent contentPane=(JComponent)getContentPane();

    contentPane.setLayout(new FGridBagLayout());

    contentPane.add(selectDomainPanel.getComponent(), FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 5, 5, 0, 5, 0, 0));
    contentPane.add(new FSeparator(), FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 7, 5, 7, 5, 0, 0));
    contentPane.add(okButton, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 5, 5, 5, 0, 0));
    contentPane.add(cancelButton, FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 5, 5, 0, 0));
  }

  private void createEventBindings() {
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ok();
      }
    });

    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });

    // A single click only selects; a double-click on a tree row confirms, and clicks outside any
    // row are ignored.
    selectDomainPanel.getTreeComponent().addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int selRow=selectDomainPanel.getTreeComponent().getRowForLocation(e.getX(), e.getY());

        if(selRow!=-1) {
          if(e.getClickCount()==2)
            ok();
        }
      }
    });
  }

  void ok() {
    ok=true;

    dispose();
  }

  /**
   * Runs for both OK and Cancel, but getSelectedDomain is null after Cancel, so the last domain ID
   * is stored only after OK; the size is always stored.
   */
  public void dispose() {
    Domain lastSelectedDomain=getSelectedDomain();

    if(lastSelectedDomain!=null)
      store.setProperty(PROPERTIES_PREFIX+LAST_SELECTED_DOMAIN_ID_SUFFIX, Long.toString(lastSelectedDomain.getID()));

    int width=getWidth();
    int height=getHeight();

    store.setIntProperty(PROPERTIES_PREFIX+WIDTH_SUFFIX, width);
    store.setIntProperty(PROPERTIES_PREFIX+HEIGHT_SUFFIX, height);

    // The panel releases its root domain before the window itself is disposed.
    selectDomainPanel.dispose();

    super.dispose();
  }

  public Domain getSelectedDomain() {
    Domain selectedDomain;

    if(ok)
      selectedDomain=selectDomainPanel.getSelectedDomain();
    else
      selectedDomain=null;

    return selectedDomain;
  }
}
