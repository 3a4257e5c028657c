/*
 * Modal dialog that searches the hosts under one super-domain for a host property value containing
 * a typed substring, and selects each match in the policy domain tree. init must run first: it
 * sets the search root, loads the match-case flag and search history from session properties, and
 * works out which property indexes to test. Each Find Next press moves the string to the top of
 * the history and resumes a depth-first walk just after the last matched host (currentHost).
 * dispose writes the checkbox state and history back to the session and drops the search state.
 */
package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FComboBox;
import com.telteno.shaded.common.awt.FComboBoxModel;
import com.telteno.shaded.common.awt.FDialog;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.FHashSet;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.TreePath;

/**
 * Dialog for searching Host property
 */
final class FindDialog extends FDialog {
  private final FsaPrivateApi fsa;

  /**
   * Passed to the combo box model; findNext uses indexes found in this list as combo box item
   * indexes, and dispose persists this list with index 0 as the most recent entry.
   */
  private final FArrayList history = new FArrayList(10);
  private final FComboBox searchStringField = new FComboBox(new FComboBoxModel(history));

  private final FButton findNextButton = new FButton(Resources.get("findNext"), false);
  private final FButton closeButton = new FButton(Resources.get("close"), false);
  private final FCheckBox caseCheckBox = new FCheckBox(Resources.get("matchCase"), false);
  private final MultiLineLabel helpLabel = new MultiLineLabel(null, 300, Integer.MAX_VALUE);

  /**
   * Set by init and used as the root of the search walk; the walk stops when it climbs back to
   * this domain.
   */
  private SuperDomain searchDomain = null;
  /**
   * Last matched host, or null before any match; the next search resumes at the sibling after it.
   */
  private Host currentHost = null;
  /**
   * One flag per property index of the combined properties handler, built in init;
   * getHostPropertyWithSubstring indexes it with the same indexes.
   */
  private boolean[] isPropertyIncluded = null;


  FindDialog(FsaPrivateApi fsa) {
    super(fsa.getGUIManagerPrv().getMainFrame(), Resources.get("title"), true);
    this.fsa = fsa;
    createUI();
  }

  private void createUI() {
    JPanel mainPanel = new FPanel(new FGridBagLayout());
    JPanel buttonPanel = new FPanel(new FGridBagLayout());

    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(mainPanel, BorderLayout.CENTER);
    contentPane.add(buttonPanel, BorderLayout.EAST);

    findNextButton.setMnemonic(Resources.getMnemonic("findNext.mnemonic"));
    caseCheckBox.setMnemonic(Resources.getMnemonic("matchCase.mnemonic"));
    findNextButton.setEnabled(false);

    setDefaultButton(findNextButton);
    setInitiallyFocusedComponent(searchStringField);

    searchStringField.setEditable(true);

    mainPanel.add(helpLabel, FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, 7, 7, 0, 7, 0, 0));
    mainPanel.add(searchStringField, FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 5, 7, 0, 7, 0, 0));
    mainPanel.add(caseCheckBox, FGridBagLayout.getSharedConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 10, 7, 7, 7, 0, 0));

    buttonPanel.add(findNextButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 10, 5, 0, 10, 0, 0));
    buttonPanel.add(closeButton, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 5, 5, 7, 10, 0, 0));

    findNextButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        findNext();
      }
    });

    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });

    JTextField editorComponent = (JTextField) searchStringField.getEditor().getEditorComponent();
    editorComponent.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) { updateButtonState(); }
      public void removeUpdate(DocumentEvent e) { updateButtonState(); }
      public void changedUpdate(DocumentEvent e) { updateButtonState(); }
    });
  }


  /**
   * Called by the editor's document listener on every insert, remove or attribute change, so Find
   * Next is enabled exactly when the editor text is non-empty.
   */
  final void updateButtonState() {
    // Deferred to the event queue so the editor text is read after the
    // current document change has completed.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        int selectedStringLength = searchStringField.getEditor().getItem().toString().length();
        findNextButton.setEnabled(selectedStringLength > 0);
      }
    });
  }


  /**
   * Reads settings from the session manager each time the dialog is prepared, so changes made in
   * another session of the dialog are picked up.
   */
  final void init(SuperDomain searchDomain) {
    this.searchDomain = searchDomain;

    caseCheckBox.setSelected(fsa.getSessionManagerPrv().getBooleanProperty("fsa.ui.domain.find.matchCase"));

    int historySize = fsa.getSessionManagerPrv().getIntProperty("fsa.ui.domain.find.history.size");
    searchStringField.setMaximumRowCount(historySize);
    history.ensureCapacity(historySize);

    // History is read from keys history.0, history.1 and so on, and stops at the first missing
    // key: with size 5 and only keys 0, 1 and 3 present, two entries load.
    for (int i = 0; i < historySize; i++) {
      String historyItem = fsa.getSessionManagerPrv().getProperty("fsa.ui.domain.find.history." + i);
      if (historyItem == null) {
        break;
      }
      history.add(historyItem);
    }
    // Pre-fills the editor with the most recent search.
    if (history.size() > 0) {
      searchStringField.setSelectedIndex(0);
    }

    // Selecting the text lets the user type over the pre-filled entry.
    searchStringField.getEditor().selectAll();


    FHashSet excludedProps = new FHashSet(17);
    // The property holds comma-separated property IDs, for example "a,b" excludes IDs a and b;
    // StringTokenizer skips empty tokens between commas.
    StringTokenizer tokenizer = new StringTokenizer(fsa.getSessionManagerPrv().getProperty("fsa.ui.domain.find.excludedProps"), ",");
    while (tokenizer.hasMoreTokens()) {
      excludedProps.add(tokenizer.nextToken());
    }

    DomainPropertiesHandler handler = fsa.getDomainManagerPrv().getCombinedDomainPropertiesHandler();
    int propertiesCount = handler.getPropertiesCount();
    isPropertyIncluded = new boolean[propertiesCount];
    // A property is searched unless its ID appears in the excluded set.
    for (int i = propertiesCount; --i >= 0;) {
      isPropertyIncluded[i] = !excludedProps.contains(handler.getPropertyID(i));
    }

    setResizable(true);
    helpLabel.setText(Resources.get("explanation", searchDomain));
    pack();
    setResizable(false);
  }


  /**
   * Status is cleared and search state dropped, so a later init starts from the top of the new
   * search domain.
   */
  @Override
  public final void dispose() {
    super.dispose();
    fsa.getGUIManagerPrv().showStatus(null);
    searchDomain = null;
    currentHost = null;
    isPropertyIncluded = null;

    fsa.getSessionManagerPrv().setBooleanProperty("fsa.ui.domain.find.matchCase", caseCheckBox.isSelected());
    // Writes entries to keys 0 to size-1; keys beyond the current size from an earlier, longer
    // history stay in the session.
    for (int i = history.size(); --i >= 0;) {
      fsa.getSessionManagerPrv().setProperty("fsa.ui.domain.find.history." + i, history.get(i).toString());
    }
    // Cleared so the next init, which appends from the session, does not duplicate entries.
    history.clear();
  }


  /**
   * Runs on Find Next: records the string in the history, searches, then either selects the found
   * host in the tree or reports that nothing was found.
   */
  final void findNext() {
    String searchString = searchStringField.getEditor().getItem().toString();

    // Moves an existing entry to the top instead of duplicating it: history [b, a, c] searched for
    // "a" becomes [a, b, c].
    int existingItemIndex = history.indexOf(searchString);
    if (existingItemIndex != -1) {
      searchStringField.removeItemAt(existingItemIndex);
    }
    searchStringField.insertItemAt(searchString, 0);
    searchStringField.setSelectedIndex(0);

    int historySize = fsa.getSessionManager().getIntProperty("fsa.ui.domain.find.history.size");
    // After insertion the list may be one longer than the limit; with limit 3 and four items, the
    // oldest at index 3 is removed.
    if (searchStringField.getItemCount() > historySize) {
      searchStringField.removeItemAt(historySize);
    }

    // A result holds the host, the matched property name and its value, in that order.
    Object[] res = findNext(searchString, caseCheckBox.isSelected());
    if(res != null) {
      Host host = (Host) res[0];
      String propertyName = (String) res[1];
      String propertyValue = (String) res[2];
      JTree tree = fsa.getGUIManagerPrv().getPolicyDomainView().getUIComponent();
      TreePath path = new TreePath(host.getPathToRoot());
      tree.setSelectionPath(path);
      tree.scrollPathToVisible(path);
      fsa.getGUIManager().showStatus(Resources.get("foundHost", host, propertyName, propertyValue));
    }
    else {
      fsa.getGUIManager().showStatus(null);
      fsa.getGUIManager().showMessage(Resources.get("hostNotFound"));
    }
    searchStringField.getEditor().selectAll();
  }


  /**
   * Depth-first walk over the tree below searchDomain that visits hosts in child order and
   * descends into any non-host child before its later siblings. Resuming after currentHost means a
   * changed search string is also matched only from that point on. Example: root S with children
   * [H1, D1[H2], H3] and currentHost H2; D1 has no more children, so the walk climbs to S at index
   * of D1 plus one and tests H3.
   */
  private Object[] findNext(String searchString, boolean caseSensitive) {
    SuperDomain currentParent = (currentHost != null ? currentHost.getParent() : searchDomain);
    int currentChildIndex = (currentHost != null ? currentParent.indexOf(currentHost) + 1 : 0);

    while (true) {
      if (currentChildIndex < currentParent.getChildCount()) {
        Domain domain = currentParent.getChildAt(currentChildIndex);
        if (domain.isHost()) {
          Host host = (Host) domain;
          Object[] res = getHostPropertyWithSubstring(host, searchString, caseSensitive);
          if (res != null) {
            currentHost = host;
            return res;
          }
          currentChildIndex++;
        }
        else {
          currentParent = (SuperDomain) domain;
          currentChildIndex = 0;
        }
      }
      else {
        // Reaching the end of the root's children ends the search with no wrap-around.
        if (currentParent == searchDomain) {
          return null;
        }
        SuperDomain parentOfParent = currentParent.getParent();
        currentChildIndex = parentOfParent.indexOf(currentParent) + 1;
        currentParent = parentOfParent;
      }
    }
  }


  /**
   * Tests only included properties, in index order, and returns the first matching one;
   * isPropertyIncluded must come from init with the same handler property count.
   */
  private Object[] getHostPropertyWithSubstring(Host host, String searchString, boolean caseSensitive) {
    DomainPropertiesHandler handler = fsa.getDomainManagerPrv().getCombinedDomainPropertiesHandler();
    for (int i = 0; i < handler.getPropertiesCount(); i++) {
      if (isPropertyIncluded[i]) {
        String propertyValue = handler.getPropertyValue(host, i);
        if (matches(propertyValue, searchString, caseSensitive)) {
          Object[] res = {host, handler.getPropertyName(i), propertyValue};
          return res;
        }
      }
    }
    return null;
  }

  /**
   * Null values never match; without case sensitivity both strings are lowercased with the default
   * locale before the substring test.
   */
  private static boolean matches(String string, String searchString, boolean caseSensitive) {
    if(string == null) {
      return false;
    }
    if (!caseSensitive) {
      string = string.toLowerCase();
      searchString = searchString.toLowerCase();
    }
    return string.indexOf(searchString) != -1;
  }
}
