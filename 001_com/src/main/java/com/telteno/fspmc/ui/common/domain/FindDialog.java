package com.telteno.fspmc.ui.common.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FComboBoxModel;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.DomainPropertiesHandler;
import com.telteno.fsa.domain.DomainProperty;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Modeless dialog that searches a super domain's subtree depth first, in child order. Each "find
 * next" resumes after the last match.
 */
final class FindDialog extends AbstractPropertiesDialog {

    //////////////////////////////////////////////////////////////
    // instance variables

    private final FsaPrivateApi fsa;
    /**
     * The same list is passed to the combobox model and is read back in dispose() to store the
     * history in the session.
     */
    private final List history = new ArrayList(10);
    private final FComboBox searchStringField = new FComboBox(new FComboBoxModel(history));
    private final FCheckBox caseCheckBox =
            new FCheckBox(ResourceUtils.getResourceString("matchCase"), null, false, false, "matchCaseCheckBox");
    private final MultiLineLabel helpLabel = new MultiLineLabel(null, 300, Integer.MAX_VALUE, "helpLabel");

    private SuperDomain searchDomain = null;
    private Domain lastFoundDomain = null;
    private List propertiesIncludedInSearch = null;

    // utility constants

    private static final String DOMAIN_DIALOG_FIND_DOT = "fsa.ui.domain.find.";

    //////////////////////////////////////////////////////////////
    // constructors

    FindDialog(FsaPrivateApi fsa) {
        super("findHostDialog", fsa.getGUIManagerPrv().getMainWindow(), ResourceUtils.getResourceString("title"),
                Dialog.ModalityType.MODELESS);
        this.fsa = fsa;

        FPanel mainPanel = new FPanel(new FGridBagLayout());

        // basic settings

        UiResourceUtils.setTextAndMnemonicFromResources(getOkButton(), "findNext");
        UiResourceUtils.setTextAndMnemonicFromResources(caseCheckBox, "matchCase");
        getCancelButton().setText(CommonStrings.CLOSE);
        searchStringField.setEditable(true);
        // Stays disabled until the search field holds text, so an empty search string, which would
        // match any value, cannot be submitted.
        getOkButton().setEnabled(false);
        setInitiallyFocusedComponent(searchStringField);

        // prepare panel

        mainPanel.add(helpLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        mainPanel.add(searchStringField, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 0, 0, 0));
        mainPanel.add(caseCheckBox, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 0));

        // insert content

        insertContent(null, mainPanel);

        // listen button events

        JTextField editorComponent = (JTextField)searchStringField.getEditor().getEditorComponent();
        editorComponent.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                updateButtonState();
            }

            public void removeUpdate(DocumentEvent e) {
                updateButtonState();
            }

            public void changedUpdate(DocumentEvent e) {
                updateButtonState();
            }
        });
    }

    /**
     * Enables or disables Ok button according to current content on search string combobox.
     */
    void updateButtonState() {
        // ui is updated later, because at the moment when Document changes, the value in combobox
        // may not be the one user just typed
        EventQueue.invokeLater(new Runnable() {
            // Runs after the current event, when the editor item holds what the user typed.
            public void run() {
                int selectedStringLength = searchStringField.getEditor().getItem().toString().length();
                getOkButton().setEnabled(selectedStringLength > 0);
            }
        });
    }

    //////////////////////////////////////////////////////////////
    // public methods

    void init(SuperDomain searchDomain) {
        this.searchDomain = searchDomain;

        // restore settings

        caseCheckBox.setSelected(fsa.getSessionManagerPrv().getBooleanProperty(DOMAIN_DIALOG_FIND_DOT + "matchCase"));
        // The session size both limits the dropdown rows and bounds loading. The first missing
        // entry ends the history, so later indexes are ignored.
        int historySize = fsa.getSessionManagerPrv().getIntProperty(DOMAIN_DIALOG_FIND_DOT + "history.size");
        searchStringField.setMaximumRowCount(historySize);
        for (int i = 0; i < historySize; i++) {
            String historyItem = fsa.getSessionManagerPrv().getProperty(DOMAIN_DIALOG_FIND_DOT + "history." + i);
            if (historyItem == null) {
                break;
            }
            history.add(historyItem);
        }
        // Index 0 holds the most recent search, so it is preselected.
        if (history.size() > 0) {
            searchStringField.setSelectedIndex(0);
        }
        searchStringField.getEditor().selectAll();

        // initialize list of domain properties which are included into search

        initPropertiesIncludedIntoSearch();

        helpLabel.setText(ResourceUtils.getResourceString("explanation", new Object[]{searchDomain}));
    }

    private void initPropertiesIncludedIntoSearch() {
        // prepare list of excluded properties

        Set excludedProps = new HashSet(17);
        // The excluded property IDs are stored as one comma-separated session value.
        StringTokenizer tokenizer = new StringTokenizer(fsa.getSessionManagerPrv()
                .getProperty("fsa.ui.domain.find.excludedProps"), ",");
        while (tokenizer.hasMoreTokens()) {
            excludedProps.add(tokenizer.nextToken());
        }

        // prepare list of included properties

        propertiesIncludedInSearch = new ArrayList();
        DomainPropertiesHandler handler = fsa.getDomainManagerPrv().getCombinedDomainPropertiesHandler();
        for (Object item : handler.getProperties()) {
            DomainProperty property = (DomainProperty) item;
            // Matched by property ID. Properties not named in the setting are searched.
            if (!excludedProps.contains(property.getId())) {
                propertiesIncludedInSearch.add(property);
            }
        }
    }

    //////////////////////////////////////////////////////////////
    // overridden methods

    /**
     * {@inheritDoc}
     */
    public void dispose() {
        // Clears the search position, so the next init() starts again from the search domain
        // itself.
        super.dispose();
        fsa.getGUIManagerPrv().showStatus(null);
        searchDomain = null;
        lastFoundDomain = null;
        propertiesIncludedInSearch = null;

        // store settings in session

        fsa.getSessionManagerPrv().setBooleanProperty(DOMAIN_DIALOG_FIND_DOT + "matchCase", caseCheckBox.isSelected());
        // Written as history.0 to history.n-1, with index 0 the most recent, in the order init()
        // reads them back.
        int i = history.size(); // history is ordered in ok()
        while (--i >= 0) {
            fsa.getSessionManagerPrv().setProperty(DOMAIN_DIALOG_FIND_DOT + "history." + i, (String)history.get(i));
        }
        // Cleared so the next init() does not append the stored entries a second time.
        history.clear(); // history is stored in session in dispose() only, so we don't clear session
    }

    //////////////////////////////////////////////////////////////
    // helpers

    /**
     * {@inheritDoc}
     */
    protected void ok() {
        String searchString = searchStringField.getEditor().getItem().toString();

        // update history

        // if string is already in history, remove it
        int existingItemIndex = history.indexOf(searchString);
        // Removed before inserting at the front, so a repeated search string appears only once, as
        // the newest entry.
        if (existingItemIndex != -1) {
            searchStringField.removeItemAt(existingItemIndex);
        }
        // add to beginning
        searchStringField.insertItemAt(searchString, 0);
        searchStringField.setSelectedIndex(0);
        int historySize = fsa.getSessionManager().getIntProperty(DOMAIN_DIALOG_FIND_DOT + "history.size");
        // At most one item over the limit exists here, and it is the oldest. For example, with a
        // size of 10, item 10 of 11 is removed.
        if (searchStringField.getItemCount() > historySize) {
            searchStringField.removeItemAt(historySize);
        }

        // find and update UI

        Object[] res = findNextDomain(searchString, caseCheckBox.isSelected());
        // res holds the domain at index 0 and the matching property at index 1.
        if (res != null) {
            Domain domain = (Domain)res[0];
            DomainProperty property = (DomainProperty) res[1];
            String propertyName = property.getName();
            // Not null here, because a property is returned only when its value for the domain is
            // not null.
            String propertyValue = property.get(domain).toString();

            fsa.getGUIManager().setSelectedDomains(Collections.singletonList(domain));
            fsa.getGUIManager().showStatus(ResourceUtils.getResourceString(
                    (domain instanceof Host ? "foundHost" : "foundSuperDomain"),
                    new Object[]{domain, propertyName, propertyValue}));
        } else {
            fsa.getGUIManager().showStatus(null);
            fsa.getGUIManager().showMessage(ResourceUtils.getResourceString("hostNotFound"));
        }

        searchStringField.getEditor().selectAll();
    }

    /**
     * @return Array containing the domain and the property that matches search string, or null if none is found.
     */
    private Object[] findNextDomain(String searchString, boolean caseSensitive) {
        // After a super domain matched, the search goes on with its first child. After a host, it
        // goes on with the host's next sibling.
        if (lastFoundDomain instanceof SuperDomain) {
            return findDomainThatMatches((SuperDomain)lastFoundDomain, 0, searchString, caseSensitive);
        } else if (lastFoundDomain instanceof Host) {
            SuperDomain parentDomain = lastFoundDomain.getParent();
            return findDomainThatMatches(parentDomain, parentDomain.indexOf(lastFoundDomain) + 1, searchString,
                    caseSensitive);
        } else /* e.g. nothing has been found yet */ {
            // The first search also tests the search domain itself before its children.
            DomainProperty property = findDomainPropertyThatMatches(searchDomain, searchString, caseSensitive);
            if (property != null) {
                lastFoundDomain = searchDomain;
                return new Object[]{searchDomain, property};
            } else {
                return findDomainThatMatches(searchDomain, 0, searchString, caseSensitive);
            }
        }
    }

    /**
     * Searches domain that matches search conditions (i.e. containing search string in one of it's properties) from
     * <code>parentDomain</code>'s children and maybe from children of its ancestors.
     *
     * @param parentDomain domain whose children are first searched. When that doesn't give any results parent's
     * siblings are searched.
     * @param currentIndex index of next domain in parent.
     * @return Array containing domain as first item and it's property as second, or null if none is found.
     * @see #findNextDomain
     */
    private Object[] findDomainThatMatches(SuperDomain parentDomain, int currentIndex,
            String searchString, boolean caseSensitive) {
        // The search never leaves the subtree of the search domain. Climbing stops when the root
        // is reached.
        SuperDomain rootDomain = searchDomain;

        // Loop over domain structure: when we have children, search them,
        // else search parent's siblings.
        int i = currentIndex;
        while (true) {
            if (i < parentDomain.getChildCount()) {
                // possible match
                Domain domain = parentDomain.getChildAt(i);
                DomainProperty property = findDomainPropertyThatMatches(domain, searchString, caseSensitive);
                if (property != null) {
                    lastFoundDomain = domain;
                    return new Object[]{domain, property};
                }

                // This increment is discarded when descending, but climbing back recomputes the
                // position with indexOf() + 1, so the sibling after that super domain is still
                // visited.
                i++;

                // go deeper if we're dealing with super domain
                if (domain instanceof SuperDomain) {
                    parentDomain = (SuperDomain)domain;
                    i = 0;
                }
            } else if (parentDomain == rootDomain) {
                return null;
            } else /*continue outer loop by searching first siblings after parent*/ {
                SuperDomain p = parentDomain.getParent();
                // Resumes at the sibling following the finished subtree.
                i = p.indexOf(parentDomain) + 1;
                parentDomain = p;
            }
        }
    }

    /**
     * @return First domain property that matches.
     * @see #findNextDomain
     */
    private DomainProperty findDomainPropertyThatMatches(Domain domain, String searchString, boolean caseSensitive) {
        DomainPropertiesHandler handler = fsa.getDomainManagerPrv().getCombinedDomainPropertiesHandler();
        for (Object item : handler.getProperties()) {
            DomainProperty property = (DomainProperty) item;
            // Properties are tested in the handler's order, so the first matching property in that
            // order is reported.
            if (propertiesIncludedInSearch.contains(property)) {
                Object value = property.get(domain);
                if (value != null && matches(value.toString(), searchString, caseSensitive)) {
                    return property;
                }
            }
        }
        return null;
    }

    private static boolean matches(String string, String searchString, boolean caseSensitive) {
        // string may be null
        if (string == null) {
            return false;
        }

        if (!caseSensitive) {
            // A fixed locale keeps case folding the same whatever the default locale is.
            string = string.toLowerCase(Locale.ENGLISH);
            searchString = searchString.toLowerCase(Locale.ENGLISH);
        }

        // Substring match, so a search string matches anywhere in the value.
        return string.contains(searchString);
    }
}
