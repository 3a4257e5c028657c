/*
 * Builds the body of a wizard: a page area that shows one page at a time, a separator, and a row
 * of Cancel, Back, optional path menu, Next and Finish buttons, with an optional Help button
 * beside it. Pages passed to addPage are linked into a doubly linked chain in insertion order and
 * are also stored by name. start must run before any navigation, because it sets the current page
 * that next, back, the path jumps and the button refresh all read. Moving forward records the page
 * being left in pathList, moving back removes it, and getSummaryInformation reads that list.
 * Cancel, finish, help and title changes reach outside listeners as ActionEvents whose ID is one
 * of the command bytes.
 */
package com.telteno.common.awt;

import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;
import com.telteno.common.util.FArrayList;
import com.telteno.common.util.FEventListenerList;
import com.telteno.common.util.ResourceUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registers itself as a ChangeListener on only the current page, so a page's state changes refresh
 * the buttons while it is shown and are ignored otherwise.
 */
final class WizardDialogPanel extends FPanel implements ChangeListener, Wizard, Debug {
    static final JTrace T = JTrace.CREATE_TRACE();
    
    /**
     * Maps page name to page; adding a second page under the same name replaces the map entry,
     * while both pages stay linked in the chain.
     */
    private HashMap wizardHashMap = new HashMap();
    /**
     * Holds the visited pages in order; a page is added when it is left going forward and removed
     * when it is stepped back over.
     */
    private FArrayList pathList = new FArrayList();
    /**
     * Last page of the chain that addPage appends to; removePage does not change it or firstPage.
     */
    private WizardPage tailPage = null;
    private WizardPage firstPage = null;
    private FEventListenerList actionListeners = new FEventListenerList();
    
    /**
     * Shows one page of pagePanel at a time, chosen by the name given to addPage.
     */
    private final WizardLayout pageLayout = new WizardLayout();
    private final JPanel pagePanel = new FPanel(pageLayout);
    
    private String baseTitle;
    /**
     * Set by finish and cleared by start.
     */
    boolean finished;
    private Window window;
    private WizardPage currentPage;
    
    private final FButton backButton   = new FButton(ResourceUtils.getResourceString("back"));
    private final FButton nextButton   = new FButton(ResourceUtils.getResourceString("next"));
    private final FButton finishButton = new FButton(ResourceUtils.getResourceString("finish"));
    private final FButton cancelButton = new FButton(ResourceUtils.getResourceString("cancel"));
    /**
     * Exists only when showHelp is true, and every use below is guarded by showHelp.
     */
    private FButton helpButton         = null;
    
    /**
     * Exists only when showPath is true; its menu is rebuilt each time it is opened.
     */
    private WizardNavigationButton navigationButton = null;
    
    private boolean showHelp = false;
    
    /**
     * These bytes travel as the ActionEvent ID, and WizardDialog and FancyWizardFrame switch on
     * them, so they must stay distinct.
     */
    static final byte CancelCommand      = 0;
    static final byte FinishCommand      = 1;
    static final byte ChangeTitleCommand = 2;
    static final byte HelpCommand	 = 3;
    
    /**
     * Lays out the page area in row 0, the separator in row 1, and the help and button panels in
     * row 2, then routes the buttons to the navigation methods and sets their labels and
     * mnemonics.
     */
    WizardDialogPanel(String title, Window window, String finishLabel, char finishMnemonic, boolean showHelp, boolean showPath) {
        super(new FGridBagLayout());
        
        this.showHelp = showHelp;
        
        this.window = window;
        
        // A null title becomes empty so that updateState's title plus subtitle never starts with
        // the text null.
        if (title != null)
            baseTitle = title;
        else
            baseTitle = "";
        
        // Becomes 1 when the path button is shown, widening the top rows from 4 to 5 columns and
        // moving Next and Finish one column right, so Next lands in column 3 and Finish in column
        // 4.
        int adding = 0;
        
        if (showPath) {
            this.navigationButton = new WizardNavigationButton();
            adding = 1;
        }
        
        if (showHelp) {
            helpButton         = new FButton(ResourceUtils.getResourceString("help"));
            helpButton.setMnemonic(ResourceUtils.getMnemonicFromResources("helpButtonMnemonic"));
        }
        
        //
        // The pages panel is located in the top and has maximum space
        //
        add(pagePanel, FGridBagLayout.getSharedConstraints(0, 0, 4 + adding, 1, 1.0, 1.0, 
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, 10, 10, 0, 10, 0, 0)); 
        
        //
        // A separator is added
        //
        add(new FSeparator(), FGridBagLayout.getSharedConstraints(0, 1, 4 + adding, 1, 1.0, 0.0, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 10, 0, 0, 0, 0, 0)); 
        
        //
        // Navigation button panel is added.
        //
        FPanel buttonPanel = new FPanel(false);
        buttonPanel.setLayout(new FGridBagLayout());
        buttonPanel.add(cancelButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, 
                GridBagConstraints.EAST, GridBagConstraints.NONE, 10, 10, 10, 10, 0, 0));
        
        buttonPanel.add(backButton, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0.0, 0.0, 
                GridBagConstraints.EAST, GridBagConstraints.NONE, 10, 10, 10, 0, 0, 0)); 
        
        if (showPath)
            buttonPanel.add(this.navigationButton, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0.0, 0.0, 
                    GridBagConstraints.WEST, GridBagConstraints.VERTICAL, 10, 10, 10, 10, 0, 0)); 
        
        buttonPanel.add(nextButton, FGridBagLayout.getSharedConstraints(2 + adding, 0, 1, 1, 0.0, 0.0, 
                GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 0, 10, 10, 0, 0)); 
        buttonPanel.add(finishButton, FGridBagLayout.getSharedConstraints(3 + adding, 0, 1, 1, 0.0, 0.0, 
                GridBagConstraints.CENTER,GridBagConstraints.NONE, 10, 10, 10, 10, 0, 0)); 
        
        // Help sits in column 0 of row 2, to the left of the button panel in column 1, and both
        // get horizontal weight.
        if (showHelp)
            add(helpButton, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 0.0, 
                    GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 10, 10, 10, 0, 0)); 
        
        add(buttonPanel, FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 1.0, 0.0, 
                GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, 0, 0, 0, 0)); 
        
        // Clicks go through the public back, next and finish methods, so a click passes the same
        // page checks as a call from code.
        backButton.addActionListener
            (new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    back();
                }
            });
        
        nextButton.addActionListener
            (new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    next();
                }
            });
        
        finishButton.addActionListener
            (new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    finish();
                }
            });
        
        // show fills the menu from the current chain when it opens, and dispose empties it so the
        // next opening starts from nothing.
        if (showPath) {
            navigationButton.addWizardNavigationMenuListener( 
                    new WizardNavigationMenuListener() {
                        public void show() {
                            showPath();
                        } 
                        
                        public void dispose() {
                            WizardDialogPanel.this.navigationButton.clearPopupMenu();
                        }
                    });
        }
        
        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                cancel();
            }});
        
        if (showHelp)
            helpButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    help();
                }});
        
        nextButton.setMnemonic(ResourceUtils.getMnemonicFromResources("nextButtonMnemonic"));
        
        // A null label picks the resource text and mnemonic; the shorter constructor always takes
        // this branch by passing null and (char)0.
        if(finishLabel==null) {
            finishButton.setText(ResourceUtils.getResourceString("finish"));
            finishButton.setMnemonic(ResourceUtils.getMnemonicFromResources("finishButtonMnemonic"));
        } else {
            finishButton.setText(finishLabel);
            finishButton.setMnemonic(finishMnemonic);
        }
        backButton.setMnemonic(ResourceUtils.getMnemonicFromResources("backButtonMnemonic"));
    }
    
    /**
     * Uses the default Finish label and mnemonic.
     */
    WizardDialogPanel(String title, Window window, boolean showHelp, boolean showPath) {
        this(title, window, null, (char)0, showHelp, showPath);
    }
    
    final void addActionListener(ActionListener l) {
        actionListeners.add(l);
    }
    
    final void removeActionListener(ActionListener l) {
        actionListeners.remove(l);
    }
    
    /**
     * Walks the listener array from the end, so the listener at the highest index hears each event
     * first.
     */
    final void actionPerformed(ActionEvent event) {
        Object[] listeners = actionListeners.getListenerList();
        int i = listeners.length;
        while(--i >= 0)
            ((ActionListener)listeners[i]).actionPerformed(event);
    }
    
    /* (non-Javadoc)
     * @see com.telteno.common.awt.Wizard#getWizardPage(java.lang.String)
     */
    public WizardPage getWizardPage(String pageName) {
        // Returns null for an unknown name, which setNextPageName and setPrevPageName treat as
        // nothing to do.
        return (WizardPage)wizardHashMap.get(pageName);
    }
    
    /* (non-Javadoc)
     * @see com.telteno.common.awt.Wizard#addPage(com.telteno.common.awt.WizardPage, java.lang.String)
     */
    public final void addPage(WizardPage page, String name) {
        // Links the new page after the current tail; adding A, B and C gives A.next = B, B.back =
        // A, B.next = C, with A as firstPage and C as tailPage.
        pagePanel.add(page, name);
        page.setWizard(this);
        page.wizardDialogPanel = this;
        wizardHashMap.put(name, page);
        page.setPageName(name);
        if (firstPage == null)
            firstPage = page;
        if (tailPage == null)
            tailPage = page;
        else {
            page.back = tailPage;
            tailPage.next = page;
            tailPage = page;
        }
    }
    
    /* (non-Javadoc)
     * @see com.telteno.common.awt.Wizard#removePage(com.telteno.common.awt.WizardPage)
     */
    public final void removePage(WizardPage page) {
        // Detaches the page from the panel and from this wizard only; its chain links, its map
        // entry and firstPage and tailPage stay as they were.
        pagePanel.remove(page);
        page.setWizard(null);
        page.wizardDialogPanel = null;
    }
    
    /* (non-Javadoc)
     * @see com.telteno.common.awt.Wizard#setNextPageName(java.lang.String, java.lang.String)
     */
    public final void setNextPageName(String page, String nextPage) {
        // A name with no page is ignored without error.
        WizardPage p = getWizardPage(page);
        if (p != null)
            p.setNextPageName(nextPage);
    }
    
    /* (non-Javadoc)
     * @see com.telteno.common.awt.Wizard#setPrevPageName(java.lang.String, java.lang.String)
     */
    public final void setPrevPageName(String page, String prevPage) {
        WizardPage p = getWizardPage(page);
        if (p != null)
            p.setPrevPageName(prevPage);
    }
    
    /* (non-Javadoc)
     * @see com.telteno.common.awt.Wizard#getCurrentPage()
     */
    public final WizardPage getCurrentPage() {
        return currentPage;
    }
    
    public WizardPage getFirstPage() {
        return firstPage;
    }
    
    /* (non-Javadoc)
     * @see com.telteno.common.awt.Wizard#isLastPage()
     */
    public boolean isLastPage() {
        // Reads currentPage, so it is only meaningful after start.
        return currentPage.next == null;
    }
    
    /* (non-Javadoc)
     * @see com.telteno.common.awt.Wizard#start()
     */
    public final void start() {
        // Counts the components of the page area, since pages are only added there through
        // addPage.
        if (pagePanel.getComponentCount() < 1)
            throw new IllegalStateException("Cannot display wizard without pages.");
        
        // The page is told before it is shown, and the listener is attached before updateState, so
        // the first refresh already reflects the page.
        firstPage.willBecomeCurrentPage();
        pageLayout.first(pagePanel);
        currentPage = firstPage;
        currentPage.addChangeListener(this);
       
        updateState(currentPage);
        
        // Resetting here lets a wizard be started again with no finish flag and an empty visit
        // list.
        finished = false;
        pathList.clear();
    }
    
    /**
     * When the page does not take focus itself, focus and the default button go to Finish on a
     * page with no next page, otherwise to Next, then Help; if none is enabled, focus is cleared.
     * When the page takes focus, only the default button is chosen, in the same order.
     */
    public final void setDefaultFocus() {
        if (currentPage != null) {
        	if ( !(currentPage.requestDefaultFocus()) ) {
        		if (currentPage.next == null && finishButton.isEnabled()) {
        			finishButton.requestFocus();
        			setDefaultButton(finishButton);
        		} else if (nextButton.isEnabled()) {
        			nextButton.requestFocus();
        			setDefaultButton(nextButton);
        		} else if (showHelp && helpButton.isEnabled()) {
        			helpButton.requestFocus();
        			setDefaultButton(helpButton);
        		} else {
        			KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
        			setDefaultButton(null);
        		}
        	} else {
        		if (currentPage.next == null && finishButton.isEnabled()) {
        			setDefaultButton(finishButton);
        		} else if (nextButton.isEnabled()) {
        			setDefaultButton(nextButton);
        		} else if (showHelp && helpButton.isEnabled()) {
        			setDefaultButton(helpButton);
        		} else {
        			setDefaultButton(null);
        		}
        	}
        }
    }
    
    /* (non-Javadoc)
     * @see com.telteno.common.awt.Wizard#next()
     */
    public final boolean next() {
        // The page's own next() acts as a veto; false leaves the current page, the list and the
        // buttons unchanged.
        if (currentPage.next()) {
            nextImpl();
            return true;
        } else
            return false;
    }
    
    /**
     * Skips the page's check and moves straight on; it expects the current page to have a next
     * page.
     */
    final WizardPage nextImpl() {
        currentPage.removeChangeListener(this);
        
        // The contains check keeps a page from being listed twice when it is left going forward
        // again after a return.
        if(!pathList.contains(currentPage)) {
            pathList.add(currentPage);
        }
        WizardPage next = currentPage.next;
        next.willBecomeCurrentPage();
        pageLayout.show(pagePanel, next.getPageName());
        currentPage = next;
        currentPage.addChangeListener(this);
       
        updateState(currentPage);
        
        setDefaultFocus();
        return currentPage;
    }
    
    /**
     * Jumps forward toward the target page, moving silently over each page that allows it and
     * accepts next(). A page that wants to warn stops the walk, is shown, and then gets a normal
     * next() so its own handling runs. For example, from A to target C where B warns: A is passed
     * silently, B is shown, and next() runs on B.
     */
    final void nextPath(WizardPage next) {
        WizardPage page = currentPage;
        WizardPage startPage = currentPage;
        boolean warning = false;
        
        while(page != next) {
            WizardPage p = page.next;
            
            // The chain ended before the target was reached.
            if (p == null)
                return;
            
            if (!page.canNextWithoutWarning()) {
                warning = true;
                break;
            }
            
            if(!page.next())
                break;
            
            if(!pathList.contains(currentPage)) {
                pathList.add(page);
            }
            
            page.removeChangeListener(this);
            currentPage = p;
            currentPage.addChangeListener(this);
            page = p;
        }
        
        // The view is redrawn only if the walk moved or a page asked to warn.
        if (startPage != currentPage) {
            if (warning) {
                currentPage.willBecomeCurrentPage();
                pageLayout.show(pagePanel, currentPage.getPageName());
                next();
                setDefaultFocus();
                updateState();
            } else {
                currentPage.willBecomeCurrentPage();
                pageLayout.show(pagePanel, currentPage.getPageName());
                setDefaultFocus();
                updateState();
            }
        } else if(warning) {
            currentPage.willBecomeCurrentPage();
            pageLayout.show(pagePanel, currentPage.getPageName());
            next();
            setDefaultFocus();
            updateState();
        }
    }
    
    /**
     * Mirrors nextPath going backward, removing each page it steps over from the visit list and
     * calling back() on a page that wants to warn.
     */
    final void backPath(WizardPage back) {
        WizardPage page = currentPage;
        WizardPage startPage = currentPage;
        boolean warning = false;
        
        while(page != back) {
            WizardPage p = page.back;
            
            if (p == null)
                return;
            
            if(!page.canBackWithoutWarning()) {
                warning = true;
                break;
            }
            
            if(!page.back())
                break;
            
            pathList.remove(page);
            page.removeChangeListener(this);
            currentPage = p;
            currentPage.addChangeListener(this);
            
            page = p;
        }
        
        if (startPage != currentPage) {
            if (warning) {
                currentPage.willBecomeCurrentPage();
                pageLayout.show(pagePanel, currentPage.getPageName());
                back();
                updateState();
                setDefaultFocus();
            } else {
                currentPage.willBecomeCurrentPage();
                pageLayout.show(pagePanel, currentPage.getPageName());
                updateState();
                setDefaultFocus();
            }
        } else if(warning) {
            currentPage.willBecomeCurrentPage();
            pageLayout.show(pagePanel, currentPage.getPageName());
            back();
            updateState();
            setDefaultFocus();
        }
    }
    
    /* (non-Javadoc)
     * @see com.telteno.common.awt.Wizard#back()
     */
    public final boolean back() {
        // The page's back() acts as a veto, as in next.
        if (currentPage.back()) {
            backImpl();
            return true;
        } else 
            return false;
    }
    
    /**
     * Skips the page's check; it expects the current page to have a previous page.
     */
    final void backImpl() {
        currentPage.removeChangeListener(this);
        
        WizardPage back = currentPage.back;
        
        pathList.remove(currentPage);
        back.willBecomeCurrentPage();
        pageLayout.show(pagePanel, back.getPageName());
        currentPage = back;
        currentPage.addChangeListener(this);
        
        updateState(currentPage);
        
        setDefaultFocus();
    }
    
    /* (non-Javadoc)
     * @see com.telteno.common.awt.Wizard#defaultAction()
     */
    public final void defaultAction() {
        // Prefers finish, then next, then back, judged by the page's own flags rather than the
        // buttons.
        if (currentPage.isFinishEnabled())
            finish();
        else if (currentPage.isNextEnabled())
            next();
        else if (currentPage.isBackEnabled())
            back();
    }
    
    /**
     * Sends the full title as the command string of a ChangeTitleCommand event, so a title of
     * Setup - and a subtitle of Options give Setup - Options. Back and Next are enabled only when
     * the chain has a neighbor on that side and the page allows the move.
     */
    private void updateState(Component pageComp) {
        WizardPage page = (WizardPage)pageComp;
        actionPerformed(new ActionEvent(this, ChangeTitleCommand, baseTitle + page.getSubTitle()));
        cancelButton.setEnabled(page.isCancelEnabled());
        finishButton.setEnabled(page.isFinishEnabled());
        backButton.setEnabled(currentPage.back != null && page.isBackEnabled());
        nextButton.setEnabled(currentPage.next != null && page.isNextEnabled());
        
        if (showHelp)
            helpButton.setEnabled(currentPage.isHelp());
            
        // When Next is disabled, the default button is left as it was.
        if (nextButton.isEnabled())
            setDefaultButton(nextButton);
    }
    
    /**
     * The null check covers change events that arrive before start.
     */
    public final void stateChanged(ChangeEvent event) {
        if (currentPage != null)
            updateState(currentPage);
    }
    
    /**
     * Lets code outside a page force a refresh without an event.
     */
    public final void updateState() {
        stateChanged(null);
    }
    
    /* (non-Javadoc)
     * @see com.telteno.common.awt.Wizard#cancel()
     */
    public final void cancel() {
        actionPerformed(new ActionEvent(this, CancelCommand, "Cancel command"));
    }
    
    public final void help() {
        actionPerformed(new ActionEvent(this, HelpCommand, "Help command"));
    }
    
    /**
     * Check if it is okay to close the wizard window.
     */
    final boolean canClose() {
        // The window may be closed exactly when Cancel is enabled.
        return cancelButton.isEnabled();
    }
    
    /* (non-Javadoc)
     * @see com.telteno.common.awt.Wizard#finish()
     */
    public void finish() {
        // The flag is set before listeners run, so a listener that calls isFinished sees true.
        finished = true;
        actionPerformed(new ActionEvent(this, FinishCommand, baseTitle));
    }
    
    /* (non-Javadoc)
     * @see com.telteno.common.awt.Wizard#isFinished()
     */
    public final boolean isFinished() {
        return finished;
    }
    
    /* (non-Javadoc)
     * @see com.telteno.common.awt.Wizard#getWindow()
     */
    public Window getWindow() {
        return window;
    }
    
    /**
     * Hands the default button to an FDialog or an FFrame window when the window is one, and
     * otherwise to this panel's root pane.
     */
    private void setDefaultButton(JButton defaultButton) {
        try {
            FDialog dialog = (FDialog)window;
            dialog.setDefaultButton(defaultButton);
        } catch (ClassCastException ex) {
            try {
                FFrame frame = (FFrame)window;
                frame.setDefaultButton(defaultButton);
            } catch (ClassCastException ex2) {
                this.getRootPane().setDefaultButton(defaultButton);
            }
        }
    }
    
    /**
     * Fills the path menu with the pages before the current one from first to last, then the
     * current page as a checked item, then the pages after it. Earlier entries jump back through
     * backPath and later ones jump forward through nextPath. Once a page on either walk disallows
     * moving further, the remaining entries on that side are disabled.
     */
    private void showPath() {
        WizardPage page = currentPage;
        boolean disable = false;
        if(!currentPage.isBackEnabled())
            disable = true;
        
        FArrayList list = new FArrayList();
        
        while(page != null && page.back != null) {
            final WizardPage p = page.back;
            JMenuItem item = new JMenuItem(p.getSubTitle());
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    backPath(p);
                }
            });
            // Inserting at index 0 turns the backward walk into chain order, so the first page
            // heads the menu.
            list.add(0, item);
            
            if (disable) {
                page = p;
                item.setEnabled(false);
                continue;
            } else if (p.isBackEnabled()) {
                item.setEnabled(true);
                page = p;
            } else {
                disable = true;
                page = p;
            }
            item.setEnabled(true);
        }
        
        for(int i = 0; i < list.size(); i++) {
            navigationButton.addMenuItem((JMenuItem)list.get(i));
        }
        
        // Active page
        JMenuItem item = new JCheckBoxMenuItem(currentPage.getSubTitle(), true);
        // Keeps the current page's entry from showing as highlighted.
        item.setArmed(false);
        navigationButton.addMenuItem(item);
        
        page = currentPage;
        disable = false;
        
        if(!currentPage.isNextEnabled())
            disable = true;
        
        while(page != null && page.next != null) {
            final WizardPage p = page.next;
            item = new JMenuItem(p.getSubTitle());
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    nextPath(p);
                }
            });
            navigationButton.addMenuItem(item);
            
            if (disable) {
                page = p;
                item.setEnabled(false);
                continue;
            } else if (p.isNextEnabled()) {
                item.setEnabled(true);
                page = p;
            } else {
                disable = true;
                page = p;
            }
            item.setEnabled(true);
        }
    }
    
    /**
     * Joins the non-null overviews of visited pages with line breaks in visit order; with
     * overviews x for A and z for C and none for B, the result is x, a line break, then z. An
     * empty list gives an empty string.
     */
    public String getSummaryInformation() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i<pathList.size(); i++) {
            WizardPage page = (WizardPage)pathList.get(i);
            String overview = page.getOverview();
            
            if (overview != null) {
                if (sb.length()>0)
                    sb.append("\n");
                sb.append(overview);
            }
        }
        return sb.toString();
    }
    
    /**
     * Calls clear on each page in the name map, so a page whose name was reused by a later page is
     * not cleared.
     */
    public void clear() {
        Iterator iterator = wizardHashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry map = (Map.Entry)iterator.next();
            WizardPage page = (WizardPage)map.getValue();
            page.clear();
        }
    }
}
