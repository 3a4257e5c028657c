/*
 * Builds a Swing tabbed view from a DOM document and routes help text from it to the FSA utility.
 * createView picks the version section with the highest version not above the requested one. It
 * then takes that section's first child for a policy view or its second child for a status view,
 * and turns each child into a tab whose TabPanel holds grid rows built from group, item and splash
 * nodes. Editor and status lines come from FSAUtil. TabPanel starts and stops their custom
 * editors, and along with FSeparatorLabel it forms a VisibilityGroup chain that hides empty
 * separators and tabs. Tab help is keyed by tab title, and component help is kept by mouse and
 * focus listeners, which initHelp must create before any help registration.
 */
package com.telteno.fsa.product.xmleditor;

import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.shaded.common.awt.FGridBagConstraints;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FSeparator;
import com.telteno.shaded.common.awt.FTabbedPane;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.FArrayList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Registered with the FSAUtil in two roles, as the engine and as the ComponentHelper. The fields
 * below are filled by createView and then shared by the help methods, the change listener and the
 * attribute readers.
 */
public class XmlEngine implements ComponentHelper, Debug {

    static JTrace T = JTrace.CREATE_TRACE();

    // help strings for tabs
    Hashtable tabHelps = new Hashtable();

    // The directory for all images
    String resources = "";

    // A reference to the fsa utility
    FSAUtil util;

    /**
     * Set to tabbedPane by createView; until then refreshHelp does nothing.
     */
    FTabbedPane jtabbed;

    JComponent helpComponent;
    /**
     * Created by initHelp; addComponentHelp, replaceComponentHelp, refreshHelp and the tab change
     * listener all dereference both helpers, so initHelp has to run before any of them.
     */
    MouseHelp mouseHelper;
    FocusHelp focusHelper;

    /**
     * Loaded by createView; while it is null, resourcify returns every string unchanged.
     */
    Properties resourceProperties;

    /**
     * Outer panel that createView builds around the tabbed pane and returns.
     */
    FPanel theComponent = null;


    // Registers this engine with the utility, both as the engine and as the help handler
    public XmlEngine(FSAUtil u){
        // Only registers this instance; no view is built until createView is called.
        util = u;
        util.setComponentHelper(this);
        util.setEngine(this);
    }


    // A separator with a label.
    // Used for separating the configurable parameter collections.
    static class FSeparatorLabel extends FPanel
    implements VisibilityGroup{

        /**
         * Components passed to addGroupMember; whether this separator is shown depends only on
         * whether at least one of them is visible.
         */
        private final ArrayList groupMembers = new ArrayList(15);
        /**
         * The TabPanel given by addPolicyGroup or addStatusGroup; it is told to recheck its tab
         * whenever this separator's visibility flips.
         */
        private VisibilityGroup owner;

        /**
         * Puts the label in the first grid column and the separator in the second; the separator
         * takes all horizontal weight, so the line runs across the rest of the row.
         */
        public FSeparatorLabel(String title, VisibilityGroup owner) {
            super(new FGridBagLayout());
            this.owner = owner;

            final JLabel l = new FLabel(title);

            // for aligning with the component titles:
            // the separator is moved down by half of the label's text height
            final FontMetrics fm = getFontMetrics(l.getFont());
            // For example, a font height of 14 gives ins 7, so the separator's top inset becomes
            // 12 while the label's stays 5, which lines the rule up with the middle of the text.
            final int ins = fm.getHeight() / 2;

            add(l, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 5, 5, 0, 5, 0, 0));
            add(new FSeparator(), FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 5 + ins, 0, 0, 0, 0, 0));
        }

        /**
         * No duplicate check; a component added twice is stored twice, which does not change the
         * any-visible test in updateGroupVisibility.
         */
        public void addGroupMember(final JComponent component) {
            groupMembers.add(component);
        }

        public VisibilityGroup getOwner(){
            return owner;
        }

        //Update visibility of the separator based on visibility of members
        public void updateGroupVisibility() {
            // Stops at the first visible member. With no members the result stays false, so a
            // separator with an empty group is hidden on its first update.
            boolean oneVisibleAtLeast = false;

            final int size = groupMembers.size();
            for(int i=0; i<size; i++){
                if(((JComponent)groupMembers.get(i)).isVisible()) {
                    oneVisibleAtLeast = true;
                    break;
                }
            }

            // Acts only when the state actually changes, so the owner's tab is rechecked only when
            // this separator appears or disappears. The owner's check looks at its direct
            // children, and this separator is one of them.
            if(isVisible() != oneVisibleAtLeast){
                setVisible(oneVisibleAtLeast);
                owner.updateGroupVisibility();
            }
        }


    }


    /**
     * Keeps a help string per component and, on a mouse click, sends that component's string to
     * the helper.
     */
    class MouseHelp extends MouseAdapter {
        /**
         * Updated with the current tab's help whenever the tab or the visibility changes.
         */
        String defaultHelp = "";
        ComponentHelper helper;
        /**
         * A later add for the same component replaces its earlier string.
         */
        Hashtable componentHelp = new Hashtable();

        public MouseHelp(ComponentHelper h) {
            helper = h;
        }

        public void add(Component c, String help) {
            componentHelp.put(c, help);
        }

        /**
         * The event source is the component the listener was attached to by addComponentHelp, so
         * the lookup finds the string registered for that exact component.
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            // search the current help string from user interface
            String s = (String) componentHelp.get(e.getSource());
            // if there is no explicit string, keep the current help
            if (s == null) {
                return;
            }

            // set the help string to the help area
            helper.setHelp(s);
        }
    }


    /**
     * Same mapping as MouseHelp, but on focus gain. It falls back to the tab's default help when
     * the component has no string of its own or is hidden.
     */
    class FocusHelp extends FocusAdapter {
        String defaultHelp = "";
        Hashtable componentHelp = new Hashtable();
        ComponentHelper helper;

        public FocusHelp(ComponentHelper h) {
            helper = h;
        }

        public void add(Component c, String help) {
            componentHelp.put(c, help);
        }

        // True if the component and its parents up to the tab panel are visible
        private boolean isShowing(Component component){
            // Walks up the parent chain and tests isVisible at each level. The first hidden
            // component gives false. It stops with true as soon as the parent is a TabPanel, so
            // the TabPanel itself and anything above it are never tested.
            while(true){
                if(!component.isVisible())
                    return false;

                component = component.getParent();
                if(component instanceof TabPanel)
                    return true;
            }
        }

        @Override
        public void focusGained(FocusEvent e) {
            Component source = (Component) e.getSource();
            // A component can keep focus after it, or one of its parents, is hidden. In that case
            // the tab default is shown even if the component has its own help.
            final boolean showing = isShowing(source);

            // search the current help string from user interface
            String help = (String) componentHelp.get(source);
            // if there is no explicit string, then use default string
            if(showing) {
                // A visible component with no registered string shows the tab's default help.
                helper.setHelp(help == null? defaultHelp : help);
            } else {
                helper.setHelp(defaultHelp);
            }
        }
    }


    // Create the help listeners
    public void initHelp(){

        // Each call makes new helper instances. Components registered earlier keep the listener
        // objects they were given, and those objects no longer receive updates to the defaults or
        // maps.
        focusHelper = new FocusHelp(this);
        mouseHelper = new MouseHelp(this);
    }

    // This method replaces the component help (if any)
    public void replaceComponentHelp(final Component c, final String help) {
        // Only the maps are changed and no listeners are added. The new string therefore takes
        // effect only for components already listening through addComponentHelp with the current
        // helper instances.
        mouseHelper.add(c, help);
        focusHelper.add(c, help);

        // recursively apply to contained components
        if(c instanceof Container){
            final Container cont = (Container)c;
            final int x = cont.getComponentCount();
            for(int y=0; y<x; y++){
                final Component ch = cont.getComponent(y);
                replaceComponentHelp(ch, help);
            }
        }
    }

    // This method adds the on-demand component help
    public void addComponentHelp(final Component c, final String help) {

        // add the information to the help adapters
        mouseHelper.add(c, help);
        // Map entries are written before the listeners are attached, so the first event already
        // finds the string.
        focusHelper.add(c, help);

        // add the listeners
        c.addMouseListener(mouseHelper);
        // Each call attaches the listeners again, so registering the same component twice makes it
        // receive each event twice; both deliveries set the same string.
        c.addFocusListener(focusHelper);

        // recursively apply to contained components
        if(c instanceof Container){
            // Nested parts such as a text field inside a panel get the same string and the same
            // listeners, so clicking or focusing any of them shows this help.
            final Container cont = (Container)c;
            final int x = cont.getComponentCount();
            for(int y=0; y<x; y++){
                final Component ch = cont.getComponent(y);
                addComponentHelp(ch, help);
            }
        }
    }


    // In case of a visibility update, refresh the help text
    public void refreshHelp(){

        try{
            // Before createView has run, there is no tab pane to read help from.
            if(jtabbed == null) return;

            final int selIndex = jtabbed.getSelectedIndex();
            // The index is -1 when no tab is selected, which gives null and so empty help. Help is
            // looked up by tab title, so two tabs with the same title share whichever help string
            // was stored last.
            final String h = (selIndex>=0) ? (String) tabHelps.get(jtabbed.getTitleAt(selIndex)) : null;

            // Updates the shown help and both listener defaults together, so a later focus on a
            // component without its own help falls back to this tab's text.
            if (h == null) {
                setHelp("");
                mouseHelper.defaultHelp = "";
                focusHelper.defaultHelp = "";
            } else {
                setHelp(h);
                mouseHelper.defaultHelp = h;
                focusHelper.defaultHelp = h;
            }

        }catch(Exception err){
            // Failures are logged and not rethrown, so a visibility update never fails because of
            // help.
            ErrorLog.log("XmlEngine: help refresh error: " + err);
            ErrorLog.log(err);
        }

    }


    // Sets the help to the right help area
    public void setHelp(final String s) {
        // All help output goes through the utility; this engine keeps no help area of its own.
        util.setHelp(s);
    }

    // Returns all versions as an integer array
    public int[] getAllVersions(final Document doc) {

        // One array slot per child of the root, including text and comment nodes. Those nodes have
        // no attributes, so they yield null, which fails to parse and is stored as 0.
        final Node exteN = doc.getDocumentElement();
        final NodeList exteC = exteN.getChildNodes();

        final int[] allVersions = new int[exteC.getLength()];

        for(int x=0; x<exteC.getLength(); x++){

            final Node cn = exteC.item(x);
            // Because this is resourcified, a version value can be a key in the resource
            // properties once they are loaded.
            final String s = getRequiredAttribute(cn, "version");

            int ver = 0;
            try{
                ver = Integer.parseInt(s);
            }catch(Exception er){
                ver = 0;
            }

            allVersions[x] = ver;
        }

        // Ascending order. For example, sections "3", "1" and an unparsable "x" give [0, 1, 3].
        Arrays.sort(allVersions);

        return allVersions;
    }


    /**
     * The contents of one tab. It remembers the tab pane, its own position, the scroll pane shown
     * as the tab, the title and the icon, so that it can remove and re-insert its own tab when its
     * visibility changes.
     */
    static class TabPanel extends FPanel
    implements VisibilityGroup{

        /**
         * Set by createView to the tab count minus two just after this tab was added, which is the
         * index of the tab before it.
         */
        int index;
        /**
         * The scroll pane that is actually placed in the tab pane; this panel is that scroll
         * pane's view, not the tab itself.
         */
        Component component;
        String title;
        ImageIcon ii;
        FTabbedPane tp;
        /**
         * Makes startEditors run only once until stopEditors clears the flag.
         */
        boolean isStarted = false;

        /**
         * EditorLines registered through addCustomEditor; only their custom editors are started,
         * stopped or restarted here.
         */
        FArrayList customEditors = new FArrayList();

        TabPanel(){
            // use FGridBagLayout
            super(new FGridBagLayout());
        }

        // Initializer
        void init(final FTabbedPane tp, final int index, final Component component, final String title, final ImageIcon ii){
            this.tp = tp;
            this.index = index;
            this.component = component;
            this.title = title;
            this.ii = ii;
        }

        // Start all custom editors and adjust their size
        public void startEditors(){
            // Already started: a repeated call does nothing.
            if(!isStarted){

                final int length = customEditors.size();

                for(int x=0; x<length; x++){
                    final EditorLine el = (EditorLine)customEditors.get(x);
                    try{
                        // Hidden custom editors are skipped here, so neither start nor the layout
                        // below runs for them.
                        if(el.isCustomEditorVisible()){
                            el.custom.start();

                            // obtain the component and add it to the panel
                            final JComponent jc = (JComponent)el.custom.getComponent();

                            // Clearing the back panel first keeps a start that follows a stop from
                            // stacking a second copy of the component.
                            el.backPanel.removeAll();
                            el.backPanel.add(jc, BorderLayout.CENTER);

                            final Dimension size = jc.getPreferredSize();
                            // Caps only the height. For example, a preferred size of 300×650
                            // becomes 300×400, and the minimum is set to the same capped size.
                            final int maxHeight = 400;
                            if(size.height > maxHeight){
                                size.height = maxHeight;
                            }
                            el.backPanel.setPreferredSize(size);
                            el.backPanel.setMinimumSize(size);

                            // if there is no title and no border yet, draw a margin border
                            if(el.titleComponent == null && el.backPanel.getBorder() == null){
                                // The matte border uses the parent's background colour, so it
                                // shows as a blank margin of 6 on the left and 5 on the right. The
                                // back panel must already have a parent at this point.
                                el.backPanel.setBorder(new MatteBorder(0,6,0,5,el.backPanel.getParent().getBackground()));
                            }
                        }

                    }catch(Exception err){
                        // A failing editor is logged and the loop continues with the next one.
                        ErrorLog.log(err);
                    }
                }

                // Set even when some editors threw, so a repeated call will not retry them.
                isStarted = true;
            }
        }


        // Stop all running custom editors
        public void stopEditors(){

            // Editors are stopped only if the tab was started; the flag is cleared either way.
            if(isStarted){
                final int size = customEditors.size();
                for(int x=0; x<size; x++){
                    final EditorLine el = (EditorLine)customEditors.get(x);
                    try{
                        if(el.isCustomEditorVisible()){
                            el.custom.stop();
                        }
                    }catch(Exception err){
                        ErrorLog.log(err);
                    }
                }
            }

            isStarted = false;
        }


        // Restart visible custom editors and stop hidden ones
        public void restartEditors(){
            // Does nothing unless the tab is started, and never changes isStarted. Visible editors
            // are restarted and hidden ones are stopped, which reflects any visibility change
            // since the start.
            final int size;
            if(isStarted){
                size = customEditors.size();
                for(int x=0; x<size; x++){
                    final EditorLine el = (EditorLine)customEditors.get(x);
                    try{
                        if(el.isCustomEditorVisible()){
                            el.custom.restart();
                        }else {
                            el.custom.stop();
                        }
                    }catch(Exception err){
                        ErrorLog.log(err);
                    }
                }
            }
        }


        // Add a custom editor to synchronize the start and stop of a tab
        public void addCustomEditor(final EditorLine editorLine) {
            // The order of addition is the order in which start, stop and restart are applied.
            customEditors.add(editorLine);
        }


        // Update the tab visibility
        public void updateGroupVisibility() {

            // Checks only the direct children, which include separators, title and editor
            // components, custom components, splash panels and filler panels. A single visible
            // child keeps the tab.
            final Component[] comps = getComponents();
            final int length = comps.length;
            boolean oneVisibleAtLeast = false;

            for(int i=0; i<length; i++){
                if(comps[i].isVisible()) {
                    oneVisibleAtLeast = true;
                    break;
                }
            }

            setTabVisible(oneVisibleAtLeast);
        }


        // Show/hide the tab
        private void setTabVisible(final boolean visible){

            if(visible){
                // -1 means the scroll pane is not in the tab pane. Testing first keeps repeated
                // calls from inserting the tab twice or removing a tab that is absent.
                if(tp.indexOfComponent(component) == -1){
                    // For example, the third tab added has index 1, so it is put back at position
                    // 2. If fewer tabs remain, it goes at the end.
                    tp.insertTab(title,ii,component, null, Math.min(index+1, tp.getTabCount()));
                }
            }else{
                if(tp.indexOfComponent(component) != -1){
                    tp.remove(component);
                }
            }

        }

        /**
         * Top of the visibility chain: separators forward changes here, but a TabPanel forwards
         * nowhere.
         */
        public VisibilityGroup getOwner(){
            return null;
        }

        // Forcing to comply with component width
        @Override
        public Dimension getPreferredSize(){
            // The scroll pane built in createView never scrolls horizontally. Reporting zero width
            // lets the viewport width control the layout, while the real height still drives
            // vertical scrolling.
            return new Dimension(0, super.getPreferredSize().height);
        }

        // -''-
        @Override
        public Dimension getMinimumSize(){
            return new Dimension(0, super.getMinimumSize().height);
        }

    }

    /**
     * One pane per engine. Each createView call adds another change listener and more tabs to it.
     */
    FTabbedPane tabbedPane = new FTabbedPane();


    // Create a view based on a document.
    public JComponent createView(final Document doc, final int version, final boolean makePolicyView){

        // A null document is refused at once, before any state is changed.
        if(doc == null){
            throw new IllegalArgumentException("doc is null");
        }

        // Must come before the listener below, which writes the defaults of both helpers.
        initHelp();

        tabbedPane.addChangeListener(new ChangeListener(){
            public void stateChanged(final ChangeEvent e){

                // When a tab was selected before, the utility restarts the editors of the tab it
                // had started.
                final int previousSelectedIndex = tabbedPane.getPreviousSelectedIndex();

                // restart the editors of the previously started tab
                if(previousSelectedIndex != -1){
                    util.restartEditorsOnStartedTab();
                }
                final int selectedIndex = tabbedPane.getSelectedIndex();

                // Editors are started only after the utility's initial update flag is set, so any
                // selection change fired while tabs are added below starts nothing.
                if(selectedIndex != -1 && util.initialUpdateCalled){
                    util.startEditorsOnTab(tabbedPane.getTitleAt(selectedIndex), makePolicyView);
                }

                // Also, update help for the new tab
                String h = null;
                // Same help refresh as refreshHelp: the selected tab's help by title, or empty
                // help when there is none.
                final String title = (selectedIndex != -1) ? tabbedPane.getTitleAt(selectedIndex) : null;
                if(title != null) {
                    h = (String) tabHelps.get(title);
                }
                if(h == null) {
                    setHelp("");
                    mouseHelper.defaultHelp = "";
                    focusHelper.defaultHelp = "";
                } else {
                    setHelp(h);
                    mouseHelper.defaultHelp = h;
                    focusHelper.defaultHelp = h;
                }
            }
        });

        // Lets refreshHelp find the pane.
        jtabbed = tabbedPane;

        // iterate through all version sections.
        // choose the highest possible version section.
        final Node exteN = doc.getDocumentElement();
        final NodeList exteC = exteN.getChildNodes();

        // currentV starts at -1 so that any section with version 0 or more can qualify. Sections
        // with equal versions keep the first one, because the test below is strict.
        int currentV = -1;

        Node mainN = null;

        for(int x=0; x<exteC.getLength(); x++){
            final Node cn = exteC.item(x);
            final String s = getRequiredAttribute(cn, "version");

            int ver = 0;
            try{
                ver = Integer.parseInt(s);
            }catch(Exception er){
                ver = 0;
            }

            // always choose the first section initially (where ver may even be 0)
            if(mainN == null) {
                mainN = cn;
                currentV = -1;
            }

            // For example, with sections 1, 3 and 5 and version 4: 1 and then 3 are chosen, and 5
            // is skipped because it is above 4, so section 3 is used.
            if(ver <= version && currentV < ver){
                mainN = cn;
                currentV = ver;
            }
        }

        // Prefix for every icon and splash path built below.
        resources = util.getImageDirectory();

        // From here on, attribute reads are resourcified. On the first createView call, the
        // version attributes above were read before any properties were loaded.
        resourceProperties = util.getResourceProperties(util.getPropertiesName());

        // Here we should have a version node called mainN with the correct version
        NodeList mList = mainN.getChildNodes();
        JPanel pan = null;

        // The first child of the chosen section holds the policy tabs; the second holds the status
        // tabs.
        if(makePolicyView){
            // policy view

            // for policy view, the first node holds the tabs
            final Node policyViewNode = mList.item(0);
            // item(0) counts every DOM child, text nodes included, so the policy element must be
            // the section's very first child.
            NodeList childList = policyViewNode.getChildNodes();

            for(int i=0; i<childList.getLength(); i++){
                final Node tabViewNode = childList.item(i);

                final String s = getRequiredAttribute(tabViewNode, "title");
                // A missing icon attribute leaves just the image directory as the name.
                final String imageName = resources + getImpliedAttribute(tabViewNode, "icon", "");

                // Horizontal scrolling is turned off; this works together with TabPanel reporting
                // zero preferred width.
                final FScrollPane pane = new FScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                pane.setBorder(BorderFactory.createEmptyBorder(2,0,1,0));
                pane.setViewportBorder(BorderFactory.createEmptyBorder());

                final ImageIcon ii = util.getImageIcon(imageName);
                // The tab is added before its panel is built, so getTabCount()-2 passed below is
                // the index of the previous tab.
                tabbedPane.addTab(s, ii, pane);

                // add the title and help string to the set
                tabHelps.put(s, getImpliedAttribute(tabViewNode, "help", ""));

                pan = createPolicyPanel(tabViewNode, tabbedPane, tabbedPane.getTabCount()-2, pane, s, ii);
                pane.getViewport().setView(pan);

            }
        } else {
            // status view

            // for status view, we assume the second node is for status
            if(mList.getLength() >= 2){

                final Node statusNode = mList.item(1);
                final NodeList childList = statusNode.getChildNodes();
                for(int i=0; i<childList.getLength(); i++){
                    final Node tabViewNode = childList.item(i);

                    final String s = getRequiredAttribute(tabViewNode, "title");
                    final String imageName = resources + getImpliedAttribute(tabViewNode, "icon", "");
                    final FScrollPane pane = new FScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                    pane.setBorder(BorderFactory.createEmptyBorder(2,0,1,0));
                    pane.setViewportBorder(BorderFactory.createEmptyBorder());

                    final ImageIcon ii = util.getImageIcon(imageName);

                    tabbedPane.addTab(s, ii, pane);

                    // add the title and help string to the set
                    tabHelps.put(s, getImpliedAttribute(tabViewNode, "help", ""));

                    pan = createStatusPanel(tabViewNode, tabbedPane, tabbedPane.getTabCount()-2, pane, s, ii);
                    pane.getViewport().setView(pan);

                }

            }else{
                pan = new FPanel(new BorderLayout());

                // The button may be null, which leaves the tab's panel empty.
                JButton webButton = util.getWebClubButton();
                if(webButton != null) {
                    pan.add(webButton, BorderLayout.CENTER);
                }
                tabbedPane.addTab(FSAUtil.webClubText, null, pan);
            }
        }

        // Built again on every call and returned, so the caller embeds only this wrapper.
        theComponent = new FPanel(new BorderLayout());
        theComponent.add(tabbedPane, BorderLayout.CENTER);

        return theComponent;
    }


    // Interface for classes that monitor changes in collections of editor lines
    interface VisibilityGroup {
        /**
         * Called when a member's visibility may have changed. A separator recomputes its state and
         * forwards only on a change; a tab panel shows or hides its tab.
         */
        void updateGroupVisibility();
        /**
         * A separator returns the TabPanel it was built with; a TabPanel returns null.
         */
        VisibilityGroup getOwner();
    }


    // Create a tab panel with policies
    private TabPanel createPolicyPanel(final Node cn, final FTabbedPane tp, final int index, final Component component, final String title, final ImageIcon ii){

        // The TabPanel is created with its tab data, which lets it later remove and re-insert its
        // own tab.
        final TabPanel tabPanel = new TabPanel();
        tabPanel.init(tp, index, component, title, ii);
        // Becomes true once any row stretches vertically; in that case no filler is needed.
        boolean isCustomComponentAdded = false;

        // row keeps track of the current row
        int [] row = { 0 };

        // row is a one-element array, so the group and item helpers can advance the same row
        // counter.
        final NodeList childList = cn.getChildNodes();
        for(int i=0; i<childList.getLength(); i++){

            final Node childNode = childList.item(i);
            final String nodeName = childNode.getNodeName();

            // Only group, item and splash are handled; text nodes, comments and other names are
            // skipped without using a row.
            if(nodeName.equals("group")){
                isCustomComponentAdded |= addPolicyGroup(childNode, tabPanel, row);
            }else if(nodeName.equals("item")){
                isCustomComponentAdded |= addPolicyItem(createPolicyItem(childNode, tabPanel), tabPanel, row);
            }else if(nodeName.equals("splash")){
                // force isCustomComponentAdded
                isCustomComponentAdded = true;

                // A splash is stretched in both directions, so it counts as the vertical filler.
                final FGridBagConstraints gbc = FGridBagLayout.getSharedConstraints(0, row[0]++, 1, 4, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 0, 0, 0, 0, 0, 0);
                tabPanel.add(createSplash(childNode), gbc);
            }
        }

        // The filler takes the remaining height, so the rows stay packed at the top of the tab.
        if(!isCustomComponentAdded){

            // add a simple filler panel that takes the remaining vertical space

            final FGridBagConstraints gbc = FGridBagLayout.getSharedConstraints(0, row[0], 4, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, 0, 0, 0, 0, 0, 0);
            final Component filler = new FPanel(null);

            tabPanel.add(filler, gbc);
        }

        return tabPanel;
    }


    // Creating an editor line for policies
    private EditorLine createPolicyItem(final Node itemNode, final VisibilityGroup vg){

        // The title falls back to the MIB node's name, or to the oid itself when the utility has
        // no node for it.
        final String oid = getRequiredAttribute(itemNode, "oid");
        final MIBNode mibNode = util.getMIBNode(oid);

        final String titleDefault;
        if (mibNode != null) {
            titleDefault = mibNode.getName();
        } else {
            titleDefault = oid;
        }

        // A title attribute, if present, replaces that fallback.
        final String title = getImpliedAttribute(itemNode, "title", titleDefault);

        boolean showFinal = false;
        boolean showHidden = false;

        final NodeList restrNodeList = itemNode.getChildNodes();

        // Check the restriction parameters to item
        for(int i=0; i<restrNodeList.getLength(); i++){
            final String restrType = getRequiredAttribute(restrNodeList.item(i), "type");
            if (restrType.equals("final")) {
                showFinal = true;
            } else if (restrType.equals("hidden")) {
                showHidden = true;
            }
        }

        // The item's VisibilityGroup is either the TabPanel or a group separator, so visibility
        // changes can be reported up the chain.
        return util.getEditorLine(oid, title, showFinal, showHidden, vg);
    }


    /**
     * Adds a separator row and then one row per item child. The separator is passed as each item's
     * VisibilityGroup, so those items decide whether it is shown. Only item children are used.
     */
    private boolean addPolicyGroup(final Node groupNode, final TabPanel tabPanel, final int[] row){
        boolean isCustomComponentAdded = false;

        final String groupTitle = getImpliedAttribute(groupNode, "title", "");

        final FSeparatorLabel groupSeparator = new FSeparatorLabel(groupTitle, tabPanel);
        // The separator spans all four columns used by item rows and uses one row of its own.
        final FGridBagConstraints gbc = FGridBagLayout.getSharedConstraints(0, row[0]++, 4, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0, 5, 0, 0, 0);
        tabPanel.add(groupSeparator, gbc);

        NodeList childList = groupNode.getChildNodes();
        for(int i=0; i<childList.getLength(); i++){

            final Node itemNode = childList.item(i);
            final String nodeName = itemNode.getNodeName();

            if(nodeName.equals("item")){
                isCustomComponentAdded |= addPolicyItem(createPolicyItem(itemNode, groupSeparator), tabPanel, row);
            }
        }

        return isCustomComponentAdded;
    }


    /**
     * A normal line fills up to four columns: title, editor, final marker and hidden marker. A
     * line with a custom component instead takes the whole row, with vertical weight.
     */
    private boolean addPolicyItem(final EditorLine el, final TabPanel p, final int[] row){

        boolean isCustomComponentAdded = false;
        if(el.customComponent == null){

            // Add a group of components from the editor line
            final int topInset = (row[0] == 0) ? 10 : 0;

            if(el.titleComponent != null){
                final FGridBagConstraints gbc = FGridBagLayout.getSharedConstraints(0, row[0], 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, topInset, 25, 5, 0, 0, 0);
                p.add(el.titleComponent, gbc);
            }
            if(el.editorComponent != null){
                final FGridBagConstraints gbc = FGridBagLayout.getSharedConstraints(1, row[0], 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, topInset, 0, 5, 0, 0, 0);
                p.add(el.editorComponent, gbc);
            }
            // When a hidden marker follows, the final marker gets a right gap of 5 so the two do
            // not touch.
            final boolean hiddenExists = (el.hiddenComponent != null);
            if(el.finalComponent != null){
                final FGridBagConstraints gbc = FGridBagLayout.getSharedConstraints(2, row[0], 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, topInset, 0, 5, hiddenExists ? 5 : 0, 0, 0);
                p.add(el.finalComponent, gbc);
            }
            if(hiddenExists){
                final FGridBagConstraints gbc = FGridBagLayout.getSharedConstraints(3, row[0], 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, topInset, 0, 5, 0, 0, 0);
                p.add(el.hiddenComponent, gbc);
            }

        }else{

            // Stretches in both directions, so the tab needs no filler below it.
            final FGridBagConstraints gbc = FGridBagLayout.getSharedConstraints(0, row[0], 4, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 0, 0, 5, 0, 0, 0);

            p.add(el.customComponent, gbc);
            isCustomComponentAdded = true;
        }

        // The row always advances, even when every component of the line is null.
        row[0]++;
        return isCustomComponentAdded;
    }

    // Create a tab panel with status items
    private TabPanel createStatusPanel(final Node cn, final FTabbedPane tp, final int index, final Component component, final String title, final ImageIcon ii){

        // Works like createPolicyPanel, but each row comes from a status line built by the
        // utility.
        final TabPanel tabPanel = new TabPanel();
        tabPanel.init(tp, index, component, title, ii);
        boolean isCustomComponentAdded = false;

        // row keeps track of the current row
        int [] row = { 0 };

        final NodeList childList = cn.getChildNodes();
        for(int i=0; i<childList.getLength(); i++){

            final Node childNode = childList.item(i);
            final String nodeName = childNode.getNodeName();

            if(nodeName.equals("group")){
                isCustomComponentAdded |= addStatusGroup(childNode, tabPanel, row);
            }else if(nodeName.equals("item")){
                isCustomComponentAdded |= addStatusItem(createStatusItem(childNode, tabPanel), tabPanel, row);
            }else if(nodeName.equals("splash")){
                // force isCustomComponentAdded
                isCustomComponentAdded = true;

                final FGridBagConstraints gbc = FGridBagLayout.getSharedConstraints(0, row[0]++, 1, 4, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 0, 0, 0, 0, 0, 0);
                tabPanel.add(createSplash(childNode), gbc);
            }
        }

        if(!isCustomComponentAdded){

            // add a simple filler panel that takes the remaining vertical space

            final FGridBagConstraints gbc = FGridBagLayout.getSharedConstraints(0, row[0], 4, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, 0, 0, 0, 0, 0, 0);
            final Component filler = new FPanel(null);

            tabPanel.add(filler, gbc);
        }

        return tabPanel;
    }


    // Creating a status line
    private EditorLine createStatusItem(final Node itemNode, final VisibilityGroup vg){

        // Title fallback is the same as for policy items: the MIB node name, else the oid.
        final String oid = getRequiredAttribute(itemNode, "oid");
        final MIBNode mibNode = util.getMIBNode(oid);

        final String titleDefault;
        if (mibNode != null) {
            titleDefault = mibNode.getName();
        } else {
            titleDefault = oid;
        }
        final String title = getImpliedAttribute(itemNode, "title", titleDefault);

        return util.getStatusLine(oid, title, vg);
    }


    /**
     * Same structure as addPolicyGroup. Each status item is given the group separator as its
     * VisibilityGroup.
     */
    private boolean addStatusGroup(final Node groupNode, final TabPanel tabPanel, final int[] row){
        boolean isCustomComponentAdded = false;

        final String groupTitle = getImpliedAttribute(groupNode, "title", "");

        final FSeparatorLabel groupSeparator = new FSeparatorLabel(groupTitle, tabPanel);
        final FGridBagConstraints gbc = FGridBagLayout.getSharedConstraints(0, row[0]++, 4, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0, 5, 0, 0, 0);
        tabPanel.add(groupSeparator, gbc);

        NodeList childList = groupNode.getChildNodes();
        for(int i=0; i<childList.getLength(); i++){

            final Node itemNode = childList.item(i);
            final String nodeName = itemNode.getNodeName();

            if(nodeName.equals("item")){
                isCustomComponentAdded |= addStatusItem(createStatusItem(itemNode, groupSeparator), tabPanel, row);
            }
        }

        return isCustomComponentAdded;
    }


    /**
     * Status lines use only the title and editor columns. A custom component is added with its
     * height capped.
     */
    private boolean addStatusItem(final EditorLine el, final TabPanel p, final int[] row){

        boolean isCustomComponentAdded = false;
        if(el.customComponent == null){

            // Add a group of components from the editor line
            final int topInset = (row[0] == 0) ? 10 : 0;

            if(el.titleComponent != null){
                final FGridBagConstraints gbc = FGridBagLayout.getSharedConstraints(0, row[0], 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, topInset, 25, 5, 0, 0, 0);
                p.add(el.titleComponent, gbc);
            }
            if(el.editorComponent != null){
                final FGridBagConstraints gbc = FGridBagLayout.getSharedConstraints(1, row[0], 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, topInset, 0, 5, 0, 0, 0);
                p.add(el.editorComponent, gbc);
            }

        }else{

            final FGridBagConstraints gbc = FGridBagLayout.getSharedConstraints(0, row[0], 4, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 0, 0, 5, 0, 0, 0);
            // For example, a preferred height of 900 is cut to 400 and set back on the component;
            // a height of 300 is left unchanged.
            final int maxHeight = 400;
            final Dimension size = el.customComponent.getPreferredSize();
            if(size.height > maxHeight){
                size.height = maxHeight;
                el.customComponent.setPreferredSize(size);
            }
            // The minimum is set equal to the preferred size in both cases, so the layout will not
            // shrink the component below it.
            el.customComponent.setMinimumSize(el.customComponent.getPreferredSize());
            p.add(el.customComponent, gbc);
            isCustomComponentAdded = true;
        }

        row[0]++;
        return isCustomComponentAdded;
    }


    /**
     * An empty or missing image attribute uses the utility's splash screen name. Either way, the
     * name is prefixed with the image directory.
     */
    private JComponent createSplash(final Node n){

        String image = getImpliedAttribute(n, "image", "");
        image = util.getImageDirectory() + (image.equals("") ? util.getSplashScreenName() : image);

        return util.createSplash(image, getImpliedAttribute(n, "text", ""));
    }


    // an easy attribute reading method if the correct attribute is mandatory
    String getRequiredAttribute(final Node n, final String name){
        // The default is null, so a missing attribute returns null. The value is resourcified a
        // second time here: with properties a→b and b→c, an attribute "a" yields "c" from this
        // method but "b" from getImpliedAttribute.
        return resourcify(getImpliedAttribute(n,name,null));
    }

    // an easy attribute reading method if the value of attribute is already known
    String getImpliedAttribute(final Node n, final String name, final String defValue){

        // Nodes that are not elements, such as text, return no attribute map, so they get the
        // default.
        final NamedNodeMap nnm = n.getAttributes();

        if(nnm == null) {
            // Defaults pass through resourcify too, so a default value such as an oid can also be
            // mapped.
            return resourcify(defValue);
        }
        final Node n2 = nnm.getNamedItem(name);

        if(n2 == null) {
            return resourcify(defValue);
        }
        return resourcify(n2.getNodeValue());
    }

    // Replace a string by its value in the resource properties, if there is one
    String resourcify(final String s){
        // Before createView loads the properties, and for null input, the string is returned
        // unchanged.
        if(resourceProperties == null || s == null){
            return s;
        }

        // The whole string is used as the key; a string with no matching property is returned as
        // is.
        final String property = resourceProperties.getProperty(s);
        if(property == null){
            return s;
        }

        return property;
    }



}
