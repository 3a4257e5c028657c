/*
 * Turns an XML DOM document into a tabbed Swing view of editor and status lines. createView picks
 * one versioned child of the document root, then builds policy tabs from that child's first
 * element or status tabs from its second. Each item becomes an EditorLine fetched from FSAUtil and
 * is placed in a grid-bag row; a one-element row counter is shared between a tab and its groups.
 * Visibility climbs from group separators up to TabPanel, which removes or reinserts its own tab.
 * Help text comes from per-component maps held by mouse and focus listeners, with each tab's help
 * as the fallback.
 */
package com.telteno.fspmc.ui.advanced.xmleditor;

import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FSeparator;
import com.telteno.common.awt.FTabbedPane;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ErrorLog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Registers itself with FSAUtil as both the component helper and the engine, so the util can call
 * back into help and layout code.
 */
final class XmlEngine implements ComponentHelper {
	
	/**
	 * Tab page holding the policy or status items of one tab
	 */
	static class TabPanel extends FPanel implements VisibilityGroup {
		
		/**
		 * Position hint for reinsertion: the tab count just before this tab was added, minus one.
		 */
		int index;
		/**
		 * The scroll pane that is the actual tab content; the tab is found and removed by this
		 * component, not by this panel.
		 */
		JComponent component;
		String title;
		ImageIcon icon;
		FTabbedPane tp;
		
		/**
		 * Set after the first startEditors pass, and never cleared here, so stopEditors followed
		 * by restartEditors works without a new start.
		 */
		boolean isStarted = false;
		
		/**
		 * Editor lines whose custom editors are started, stopped and restarted with this tab.
		 */
		List<EditorLine> customEditors = new ArrayList<EditorLine>();
		
		TabPanel() {
			super(new FGridBagLayout());
		}
		
		void init(FTabbedPane tp, int index, JComponent component, String title, ImageIcon icon) {
			this.tp = tp;
			this.index = index;
			this.component = component;
			this.title = title;
			this.icon = icon;
		}
		
		/**
		 * Runs once per panel. Each visible custom editor is started and its component replaces
		 * the back panel's content, sized to its preferred size with the height capped at 400. For
		 * example, a 300x650 component gives a 300x400 back panel. Errors are logged per editor,
		 * so one failing editor does not stop the rest.
		 */
		public void startEditors() {
			if (!isStarted) {
				int length = this.customEditors.size();
				for (int x = 0; x < length; x++) {
					EditorLine el = this.customEditors.get(x);
					try {
						if (el.isCustomEditorVisible()) {
							el.custom.start();
							JComponent component = el.custom.getComponent();
							el.backPanel.removeAll();
							el.backPanel.add(component, "Center");
							
							Dimension size = component.getPreferredSize();
							int maxHeight = 400;					
							if (size.height > maxHeight) {
								size.height = maxHeight;
							}
							
							el.backPanel.setPreferredSize(size);
							el.backPanel.setMinimumSize(size);
							// Lines with no title and no border yet get side margins painted in
							// the parent's background, 6 on the left and 5 on the right. This
							// needs backPanel to already have a parent.
							if (el.titleComponent == null && el.backPanel.getBorder() == null) {
								el.backPanel.setBorder(new MatteBorder(0, 6, 0, 5, el.backPanel.getParent().getBackground()));
							}
						}
					} catch (Exception err) {
						ErrorLog.log(err);
					}
				}
				isStarted = true;
			}
		}

		/**
		 * Stops only editors that are currently visible. It leaves isStarted set.
		 */
		public void stopEditors() {
			if (isStarted) {
				int size = customEditors.size();
				for (int x = 0; x < size; x++) {
					EditorLine el = customEditors.get(x);					
					try {
						if (el.isCustomEditorVisible()) {
							el.custom.stop();
						}
					} catch  (Exception err) {
						ErrorLog.log(err);
						
					}
				}				
			}
		}
		
		/**
		 * Visible editors are restarted; editors hidden since the last pass are stopped instead.
		 * Does nothing until startEditors has run.
		 */
		public void restartEditors() {
			if (isStarted) {
				int size = customEditors.size();
				for (int x = 0; x < size; x++) {
					EditorLine el = customEditors.get(x);
					try {
						if (el.isCustomEditorVisible()) {
							el.custom.restart();
						} else {
							el.custom.stop();
						}
					} catch  (Exception err) {
						ErrorLog.log(err);						
					}
				}				
			}			
		}

		public void addCustomEditor(EditorLine el) {
			customEditors.add(el);
		}

		/**
		 * Any visible direct child keeps the tab shown, whether it is a separator, an editor row
		 * or the glue. The tab is removed only when every child is hidden.
		 */
		@Override
		public void updateGroupVisibility() {
			Component[] comps = getComponents();
			int length = comps.length;
			boolean oneVisibleAtLeast = false;
			for (int i = 0; i < length; i++) {
				if (comps[i].isVisible()) {
					oneVisibleAtLeast = true;
					break;
				}
			}
			setTabVisible(oneVisibleAtLeast);
		}

		/**
		 * Reinsertion goes at index + 1, clamped to the current tab count. The first tab built has
		 * index -1, so it comes back at 0. If earlier tabs are hidden, the clamp puts it at the
		 * end. Both branches check membership first, so repeated calls are harmless.
		 */
		private void setTabVisible(boolean visible) {
			if (visible) {
				if (tp.indexOfComponent(component) == -1) {
					tp.insertTabAt(title, icon, component, Math.min(index + 1, tp.getTabCount()));
				}
			} else {
				if (tp.indexOfComponent(component) != -1) {					
					tp.remove(component);
				}
			}
		}

		@Override
		public VisibilityGroup getOwner() {
			// The tab is the top of the visibility chain, so nothing is notified above it.
			return null;
		}
		
		@Override
		public Dimension getPreferredSize() {
			// Reports zero width so the panel's contents do not set its width; the height still
			// comes from the layout.
			return new Dimension(0, super.getPreferredSize().height);
		}
        
        @Override
        public Dimension getMinimumSize() {
            return new Dimension(0, super.getMinimumSize().height);
        }
	}
	
	/**
	 * Group heading: a label followed by a horizontal rule. It shows itself only while at least
	 * one of its member components is visible.
	 */
	static class FSeparatorLabel extends FPanel implements VisibilityGroup {

		private final List<JComponent> groupMembers;
		private final VisibilityGroup owner;
		
		FSeparatorLabel(String title, VisibilityGroup owner) {
			super(new FGridBagLayout());
			groupMembers = new ArrayList<JComponent>(15);
			this.owner = owner;
			
			FLabel label = new FLabel(title);
			FontMetrics fm = getFontMetrics(label.getFont());
			// Half the font height is added to the rule's top inset so the line sits near the
			// label's vertical middle. For example, a 16-pixel font height gives a top inset of 5
			// + 8 = 13.
			int ins = fm.getHeight() / 2;
			
			add(
					label,
					FGridBagLayout.getSharedConstraints(
							0, 0, 1, 1, 0d, 0d, 
							FGridBagConstraints.Anchor.GB_NORTHWEST,
							FGridBagConstraints.Fill.GB_NONE,
							5, 5, 0, 5
					)
			);
			
			add(
					new FSeparator(),
					FGridBagLayout.getSharedConstraints(
							1, 0, 1, 1, 1d, 0d,
							FGridBagConstraints.Anchor.GB_NORTHWEST,
							FGridBagConstraints.Fill.GB_HORIZONTAL,
							5 + ins, 0, 0, 0
					)
			);
		}
		
		/**
		 * Members are the components whose visibility decides whether this heading shows.
		 */
		public void addGroupMember(JComponent component) {
			groupMembers.add(component);
		}

		@Override
		public VisibilityGroup getOwner() {
			return owner;
		}

		/**
		 * Only a real change in visibility is applied and passed up to the owner. This stops a
		 * group whose state did not change from re-evaluating the whole tab. The owner must be
		 * non-null; here it is always the enclosing TabPanel.
		 */
		@Override
		public void updateGroupVisibility() {
			// check whether any member is visible
			boolean oneVisibleAtLeast = false;
			int size = groupMembers.size();
			for (int i = 0; i < size; i++) {
				if (groupMembers.get(i).isVisible()) {
					oneVisibleAtLeast = true;
					break;
				}
			}
			
			if (isVisible() != oneVisibleAtLeast) {
				
				setVisible(oneVisibleAtLeast);
				owner.updateGroupVisibility();
			}
		}
	}
	
	/**
	 * Node in a visibility chain. A group recomputes its own visibility, then asks its owner to do
	 * the same.
	 */
	interface VisibilityGroup {
		void updateGroupVisibility();
		VisibilityGroup getOwner();
	}

	/**
	 * Help text for each tab actually added, in the order the tabs were added; it is indexed by
	 * the selected tab index.
	 */
	final List<String> tabHelps = new ArrayList<String>();
	/**
	 * Image directory prefix that is prepended to each tab's icon attribute.
	 */
	String resources = "";
	FSAUtil util;
	FTabbedPane jtabbed;
	JComponent helpComponent;
	MouseHelp mouseHelper;
	FocusHelp focusHelper;
	/**
	 * Key-to-text table consulted by resourcify. It is loaded in createView.
	 */
	Properties resourceProperties;
	FPanel theComponent = null;
	
	/**
	 * The util must accept these callbacks before any view is built.
	 */
	XmlEngine(FSAUtil u) {
		util = u;
		util.setComponentHelper(this);
		util.setEngine(this);		
	}

	/********************************************
	 * ComponentHelper implementation
	 ********************************************/

	class MouseHelp extends MouseAdapter {
		/**
		 * Fallback help for this tab, set by refreshHelp and the tab listener. Clicks on unmapped
		 * components do not use it.
		 */
		String defaultHelp = "";
		ComponentHelper helper;
		final Map<Component, String> componentHelp;

		MouseHelp(ComponentHelper h) {
			this.componentHelp = new HashMap<Component, String>();
			helper = h;
		}
		
		public void add(Component c, String help) {
			componentHelp.put(c, help);
		}
		
		@Override
		public void mouseClicked(MouseEvent e) {
			String s = componentHelp.get(e.getSource());
			if (s == null) {
				return;
			}
			helper.setHelp(s);			
		}
	}


	class FocusHelp extends FocusAdapter {
		String defaultHelp = "";
		/**
		 * Same component-to-help mapping as MouseHelp; both maps are filled together by
		 * addComponentHelp and replaceComponentHelp.
		 */
		final Map<Component, String> componentHelp;
		ComponentHelper helper;

		FocusHelp(ComponentHelper h) {
			componentHelp = new HashMap<Component, String>();
			helper = h;
		}
		
		public void add(Component c, String help) {
			componentHelp.put(c, help);
		}

		/**
		 * Walks up from the component, including the component itself, until the first TabPanel
		 * ancestor. Any invisible level on the way means the component is not showing. The loop
		 * stops only at a TabPanel, so the component must sit inside one.
		 */
		private boolean isShowing(Component component) {
			Component current = component;
			do {
				if (!current.isVisible()) {
					return false;
				}
				current = current.getParent();
			} while (!(current instanceof TabPanel));
			return true;
		}

		@Override
		public void focusGained(FocusEvent e) {
			Component source = (Component) e.getSource();
			boolean showing = isShowing(source);
			String help = componentHelp.get(source);
			if (showing) {
				helper.setHelp(help == null ? defaultHelp : help);
			} else {
				helper.setHelp(defaultHelp);
			}
		}
			
	}
	
	
	/**
	 * Creates fresh, empty help maps. It must run before addComponentHelp or replaceComponentHelp,
	 * which dereference both helpers.
	 */
	public void initHelp() {
		focusHelper = new FocusHelp(this);
		mouseHelper = new MouseHelp(this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void replaceComponentHelp(Component c, String help) {
		mouseHelper.add(c, help);
		focusHelper.add(c, help);
		
		if (c instanceof Container) {
			Container cont = (Container) c;
			int x = cont.getComponentCount();
			for (int y = 0; y < x; y++) {
				Component ch = cont.getComponent(y);
				replaceComponentHelp(ch, help);
			}
		}		
	}
	
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public void addComponentHelp(Component c, String help) {
		// Maps the help and attaches both listeners to the component and, recursively, to every
		// child present at call time. Calling it twice on the same component attaches the
		// listeners twice.
		mouseHelper.add(c, help);
		focusHelper.add(c, help);
		
		c.addMouseListener(mouseHelper);
		c.addFocusListener(focusHelper);
				
		if (c instanceof Container) {
			Container cont = (Container) c;
			int x = cont.getComponentCount();
			for (int y = 0; y < x; y++) {
				Component ch = cont.getComponent(y);
				addComponentHelp(ch, help);
			}
		}		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void refreshHelp() {
		// Before any view exists there is no tab pane, so the call does nothing.
		try {
			if (jtabbed == null) {
				return;
			}
			int selIndex = jtabbed.getSelectedIndex();
			// A selected index of -1 means no tab, which gives empty help. The index must stay
			// within tabHelps, which holds one entry per tab added.
			String help = (selIndex >= 0) ? tabHelps.get(selIndex) : null;
			if (help == null) {
				setHelp("");
				mouseHelper.defaultHelp = "";
				focusHelper.defaultHelp = "";
			} else {
				setHelp(help);
				mouseHelper.defaultHelp = help;
				focusHelper.defaultHelp = help;
			}
		} catch (Exception err) {
			ErrorLog.log("XmlEngine: help refresh error: " + err);
			ErrorLog.log(err);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setHelp(String s) {
		// All help display is delegated to the util.
		util.setHelp(s);
	}
	
	/********************************************
	 * XML Parsing
	 ********************************************/
	
	public int[] getAllVersions(Document doc) {
		// Navigate to the config node
		org.w3c.dom.Node root = doc.getDocumentElement();
		// One entry per root child, so non-element children also take a slot.
		org.w3c.dom.NodeList rootChildren = root.getChildNodes();
		int [] allVersions = new int[rootChildren.getLength()];
		
		for (int x = 0; x < rootChildren.getLength(); x++) {
			org.w3c.dom.Node childNode = rootChildren.item(x);
			
			int ver;
			String versionText = getRequiredAttribute(childNode, "version");
			
			try {
				ver = IntegerUtils.parseInt(versionText);
			} catch (FNumberFormatException ex) {
				// A version that is not a number counts as 0.
				ver = 0;
			}
			allVersions[x] = ver;
		}
		// Sorted ascending, so the last entry is the highest version.
		Arrays.sort(allVersions);
		return allVersions;
	}
	
	/**
	 * One tab pane reused by every createView call; it is emptied at the start of each rebuild.
	 */
	FTabbedPane tabbedPane = new FTabbedPane(2, true, true, 8);
	private ChangeListener tabChangeListener;
	
	/**
	 * Throws for a null document. The root must have at least one child, and the chosen version
	 * node supplies the policy view at child 0 or the status view at child 1. Repeated calls
	 * rebuild the same tab pane and return a new wrapper panel.
	 */
	public JComponent createView(Document doc, int version, boolean makePolicyView) {
		if (doc == null) {
			throw new IllegalArgumentException("doc is null");
		}

		initHelp();
		jtabbed = tabbedPane;
		// A previous view's listener, tabs and help entries are dropped before rebuilding.
		if (tabChangeListener != null) {
			tabbedPane.removeChangeListener(tabChangeListener);
		}
		tabbedPane.removeAll();
		tabHelps.clear();

		// Navigate to the config node
		org.w3c.dom.Node root = doc.getDocumentElement();
		org.w3c.dom.NodeList rootChildren = root.getChildNodes();

		// Selects the child with the highest version that is not above the requested one. For
		// example, with children at versions 1, 3 and 5 and a request for 4, the result is version
		// 3. If no version qualifies, the first child is used.
		int currentV = -1;
		org.w3c.dom.Node mainNode = null;
		for (int x = 0; x < rootChildren.getLength(); x++) {
			org.w3c.dom.Node childNode = rootChildren.item(x);
			
			int ver;
			// These version texts go through resourcify before this call loads resourceProperties
			// below, so they use whatever table a previous call left.
			String versionText = getRequiredAttribute(childNode, "version");
			
			try {
				ver = IntegerUtils.parseInt(versionText);
			} catch (FNumberFormatException ex) {
				ver = 0;
			}
			
			if (mainNode == null) {
				mainNode = childNode;
				currentV = -1;
			}
			
			if (ver <= version && currentV < ver) {
				mainNode = childNode;
				currentV = ver;
			}
		}
		
		resources = util.getImageDirectory();
		resourceProperties = util.getResourceProperties(util.getPropertiesName());
		// Throws if the root had no children, since mainNode stays null.
		org.w3c.dom.NodeList mainChildren = mainNode.getChildNodes();
		
		if (makePolicyView) {
			org.w3c.dom.Node policyViewNode = mainChildren.item(0);
			org.w3c.dom.NodeList childList = policyViewNode.getChildNodes();
			
			for (int i = 0; i < childList.getLength(); i++) {
				org.w3c.dom.Node tabViewNode = childList.item(i);
				String title = this.getRequiredAttribute(tabViewNode, "title");
				// A missing icon attribute yields just the image directory as the icon path.
				String imageName = resources + getImpliedAttribute(tabViewNode, "icon", "");
				
				FScrollPane pane = new FScrollPane(FScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, FScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				pane.setBorder(BorderFactory.createEmptyBorder(2, 0, 1, 0));
				pane.setViewportBorder(BorderFactory.createEmptyBorder());
				ImageIcon icon = FSAUtil.getImageIcon(imageName);

				// index is the tab count before this tab is added, minus one. TabPanel reinserts
				// the tab at index + 1 when it becomes visible again.
				FPanel pan = createPolicyPanel(tabViewNode, tabbedPane, tabbedPane.getTabCount() - 1, pane, title, icon);
				
				// Tabs with no items are skipped entirely, so they add neither a tab nor a help
				// entry.
				if (pan != null) {
					pane.getViewport().setView(pan); 
					tabbedPane.addTab(title, icon, pane);
					tabHelps.add(getImpliedAttribute(tabViewNode, "help", ""));
				}
			}
		} else if (mainChildren.getLength() >= 2) {
			org.w3c.dom.Node statusNode = mainChildren.item(1);
			org.w3c.dom.NodeList childList = statusNode.getChildNodes();
			
			for (int i = 0; i < childList.getLength(); i++) {
				org.w3c.dom.Node tabViewNode = childList.item(i);
				String title = this.getRequiredAttribute(tabViewNode, "title");
				String imageName = resources + getImpliedAttribute(tabViewNode, "icon", "");
				
				FScrollPane pane = new FScrollPane(FScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, FScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				pane.setBorder(BorderFactory.createEmptyBorder(2, 0, 1, 0));
				pane.setViewportBorder(BorderFactory.createEmptyBorder());
				ImageIcon icon = FSAUtil.getImageIcon(imageName);

				// Same index rule as the policy tabs: the tab count before adding, minus one.
				FPanel pan = createStatusPanel(tabViewNode, tabbedPane, tabbedPane.getTabCount() - 1, pane, title, icon);
				
				if (pan != null) {
					pane.getViewport().setView(pan); 
					tabbedPane.addTab(title, icon, pane);
					tabHelps.add(getImpliedAttribute(tabViewNode, "help", ""));
				}				
			}			
		}
		
		// Restart the editors and update the help when the tab changes
		tabChangeListener = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				int selectedIndex;
				// Editors on the previously started tab are restarted before the newly selected
				// tab is started. Starting waits until the util's initial update has run.
				util.restartEditorsOnStartedTab();
				selectedIndex = tabbedPane.getSelectedIndex();
				if (selectedIndex != -1 && util.initialUpdateCalled) {					
					util.startEditorsOnTab(tabbedPane.getTitleAt(selectedIndex), makePolicyView);
				}
				String h = null;
				String title = selectedIndex != -1 ? tabbedPane.getTitleAt(selectedIndex) : null;
				if (title != null) {
					// Looks up help only when a tab is selected; otherwise the help and both
					// defaults are set to empty text.
					h = tabHelps.get(selectedIndex);
				}

				if (h == null) {
					setHelp("");
					mouseHelper.defaultHelp = "";
					focusHelper.defaultHelp = "";
				} else {
					setHelp(h);					
					mouseHelper.defaultHelp = h;
					focusHelper.defaultHelp = h;
				}
			}
		};
		// Keeping the listener in a field lets the next createView remove it, so rebuilt views do
		// not stack listeners.
		tabbedPane.addChangeListener(tabChangeListener);
		theComponent = new FPanel(new BorderLayout());
		theComponent.add(tabbedPane, "Center");			
		return theComponent;
	}
	
	/**
	 * Creates a policy page panel for the items of the tab.
	 *
	 * If the tab contains a customized component, the returned panel
	 * lets it take the remaining vertical space.
	 *
	 * Otherwise a glue component is added below the items
	 * to take the remaining vertical space.
	 *
	 * @return the page tabPanel, or null if the tab has no items
	 */
	private TabPanel createPolicyPanel(Node tabViewNode, FTabbedPane tp, int index, JComponent component, String title, ImageIcon icon) {
		// Each item occupies one grid row counted in row[0]; groups also take a row for their
		// heading.
		TabPanel tabPanel = new TabPanel();
		tabPanel.init(tp, index, component, title, icon);

		// Flag indicating whether a customized component was added to the tab
		boolean isCustomComponentAdded = false;
		// The table row of the editor line
		int[] row = new int[] {0};

		NodeList childList = tabViewNode.getChildNodes();
		for (int i = 0; i < childList.getLength(); i++) {
			Node childNode = childList.item(i);

			String nodeName = childNode.getNodeName();
			if (nodeName.equals("group")) {
				// Children other than group and item, including text nodes, are skipped.
				isCustomComponentAdded |= addPolicyGroup(childNode, tabPanel, row);
			} else if (nodeName.equals("item")) {
				EditorLine editorLine = createPolicyItem(childNode, tabPanel);
				if (editorLine != null) {
					isCustomComponentAdded |= addPolicyItem(editorLine, tabPanel, row);
				}
			}
		}

		// Counts direct children, so a tab with only empty groups also returns null.
		if (tabPanel.getComponentCount() == 0) {
			// if there is no editorlines, return null to indicate that this panel is not needed
			return null;
		}

		// Glue takes the remaining vertical space below the items
		if (!isCustomComponentAdded) {
			// The glue sits in the row after the last item with a vertical weight of 1, which
			// pushes the rows to the top. A custom component already carries a vertical weight of
			// 1, so no glue is needed.
			FGridBagConstraints gbc = FGridBagLayout.getSharedConstraints(
					0, row[0], 4, 1, 0, 1, FGridBagConstraints.Anchor.GB_CENTER,
					FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0
			);
			tabPanel.add(UiUtils.createGlue(), gbc);
		}

		return tabPanel;
	}

	private EditorLine createPolicyItem(Node itemNode, VisibilityGroup visibilityGroup) {
		// The title defaults to the MIB node's name, or to the OID itself when the util has no
		// node for it.
		String oid = getRequiredAttribute(itemNode, "oid");

		MIBNode mibNode = util.getMIBNode(oid);
		String titleDefault;
		if (mibNode != null) {
			titleDefault = mibNode.getName();
		} else {
			titleDefault = oid;
		}

		String title = getImpliedAttribute(itemNode, "title", titleDefault);

		// Each child of an item is read as a restriction. A type of final or hidden turns on the
		// matching checkbox column; any other type is ignored.
		boolean showHidden = false, showFinal = false;
		NodeList restrNodeList = itemNode.getChildNodes();
		for (int i = 0; i < restrNodeList.getLength(); i++) {
			Node restrNode = restrNodeList.item(i);
			String restrType = getRequiredAttribute(restrNode, "type");

			if (restrType.equals("final")) {
				showFinal = true;
			} else if (restrType.equals("hidden")) {
				showHidden = true;
			}
		}

		// Passing the group or tab lets the line report visibility changes to its heading; the
		// result may be null, which the callers skip.
		return util.getEditorLine(oid, title, showFinal, showHidden, visibilityGroup);
	}

	private boolean addPolicyGroup(Node groupNode, TabPanel tabPanel, final int[] row) {
		boolean isCustomComponentAdded = false;
		String groupTitle = getImpliedAttribute(groupNode, "title", "");
		// The separator is created first so it can be the visibility owner of its items; it
		// reports to the tab.
		final FSeparatorLabel groupSeparator = new FSeparatorLabel(groupTitle, tabPanel);

		// constraints for the parent group component
		FGridBagConstraints gbc = FGridBagLayout.getSharedConstraints(
				0, row[0]++, 4, 1, 1d, 0d, FGridBagConstraints.Anchor.GB_CENTER,
				FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 5, 0
		).clone();

		boolean thereAreItems = false;
		NodeList childList = groupNode.getChildNodes();
		for (int i = 0; i < childList.getLength(); i++) {
			Node itemNode = childList.item(i);

			String nodeName = itemNode.getNodeName();
			if (nodeName.equals("item")) {
				EditorLine editorLine = createPolicyItem(itemNode, groupSeparator);
				if (editorLine != null) {
					thereAreItems = true;
					isCustomComponentAdded |= addPolicyItem(editorLine, tabPanel, row);
				}
			}
		}

		// Don't add group if it has no children to make visible
		if (thereAreItems) {
			tabPanel.add(groupSeparator, gbc);
		}

		return isCustomComponentAdded;
	}

	/**
	 * Lays out one line across four columns: title, editor with an optional table link, final
	 * checkbox and hidden checkbox. A custom component instead spans all four columns, fills both
	 * directions and takes the vertical weight. The return value tells the caller not to add glue.
	 */
	private boolean addPolicyItem(final EditorLine el, final TabPanel p, final int[] row) {
		boolean isCustomComponentAdded = false;

		if (el.customComponent == null) {
			// If this POLICY line is displayed on top, add 10px padding to the top
			int topInset = row[0] == 0 ? 10 : 0;

			if (el.titleComponent != null) {
				p.add(
						el.titleComponent,
						FGridBagLayout.getSharedConstraints(
								0, row[0], 1, 1, 0d, 0d,
								isMultiline(el.node) 
								? FGridBagConstraints.Anchor.GB_NORTHWEST
								: FGridBagConstraints.Anchor.GB_WEST,
								FGridBagConstraints.Fill.GB_NONE,
								topInset, 25, 5, 5
						)
				);
			}

			// Panel holding the editor and the optional table link
			FPanel editorPanel = new FPanel(new BorderLayout(5, 0));

			if (el.editorComponent != null) {
				editorPanel.add(el.editorComponent, BorderLayout.CENTER);
				p.add(
						editorPanel,
						FGridBagLayout.getSharedConstraints(
								1, row[0], 1, 1, 1d, 0d,
								FGridBagConstraints.Anchor.GB_CENTER,
								FGridBagConstraints.Fill.GB_HORIZONTAL,
								topInset, 0, 5, 5
						)
				);
			}

			boolean hiddenExists = el.hiddenComponent != null;

			if (el.finalComponent != null) {
				p.add(
						el.finalComponent,
						FGridBagLayout.getSharedConstraints(
								2, row[0], 1, 1, 0d, 0d,
								FGridBagConstraints.Anchor.GB_CENTER,
								FGridBagConstraints.Fill.GB_NONE,
								topInset, 0, 5, 5
						)
				);
			}

			if (hiddenExists) {
				p.add(
						el.hiddenComponent,
						FGridBagLayout.getSharedConstraints(
								3, row[0], 1, 1, 0d, 0d, 
								FGridBagConstraints.Anchor.GB_CENTER,
								FGridBagConstraints.Fill.GB_NONE,
								topInset, 0, 5, 5
						)
				);
			}

			// These are the table links, if any
			if (el.editTableLink != null) {
				// The editor panel is added to the grid again here, so the link shows even when
				// the line has no editor component.
				editorPanel.add(el.editTableLink, BorderLayout.LINE_END);
				p.add(
						editorPanel,
						FGridBagLayout.getSharedConstraints(
								1, row[0], 1, 1, 1d, 0d, 
								FGridBagConstraints.Anchor.GB_CENTER,
								FGridBagConstraints.Fill.GB_HORIZONTAL,
								topInset, 0, 5, 5
						)
				);
			}
		}  else {
			p.add(
					el.customComponent,
					FGridBagLayout.getSharedConstraints(
							0, row[0], 4, 1, 1, 1, 
							FGridBagConstraints.Anchor.GB_CENTER,
							FGridBagConstraints.Fill.GB_BOTH,
							0, 0, 5, 0
					)
			);

			isCustomComponentAdded = true;
		}

		// Every line advances the row, whichever branch placed it.
		row[0]++;

		return isCustomComponentAdded;
	}

	private boolean isMultiline(MIBNode node) {
		// Only MIB leaves can be multi-line; other node kinds, and null, give false.
		return node instanceof MIBLeaf && ((MIBLeaf) node).hasMultilineRepresentation();
	}

	/**
	 * Same structure as createPolicyPanel, but the lines come from util.getStatusLine and have no
	 * final or hidden columns.
	 */
	private TabPanel createStatusPanel(Node tabViewNode, FTabbedPane tp, int index, JComponent component, String title, ImageIcon icon) {
		TabPanel tabPanel = new TabPanel();
		tabPanel.init(tp, index, component, title, icon);

		// Flag indicating whether a customized component was added to the tab
		boolean isCustomComponentAdded = false;
		// The table row of the editor line
		int[] row = new int[] {0};

		NodeList childList = tabViewNode.getChildNodes();
		for (int i = 0; i < childList.getLength(); i++) {
			Node childNode = childList.item(i);

			String nodeName = childNode.getNodeName();
			if (nodeName.equals("group")) {
				isCustomComponentAdded |= addStatusGroup(childNode, tabPanel, row);
			} else if (nodeName.equals("item")) {
				EditorLine editorLine = createStatusItem(childNode, tabPanel);
				if (editorLine != null) {
					isCustomComponentAdded |= addStatusItem(editorLine, tabPanel, row);
				}
			}
		}

		if (tabPanel.getComponentCount() == 0) {
			// if there is no editorlines, return null to indicate that this panel is not needed
			return null;
		}

		// Glue takes the remaining vertical space below the items
		if (!isCustomComponentAdded) {
			FGridBagConstraints gbc = FGridBagLayout.getSharedConstraints(
					0, row[0], 4, 1, 0, 1, FGridBagConstraints.Anchor.GB_CENTER,
					FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0
			);
			tabPanel.add(UiUtils.createGlue(), gbc);
		}

		return tabPanel;
	}

	private EditorLine createStatusItem(Node itemNode, VisibilityGroup visibilityGroup) {
		String oid = getRequiredAttribute(itemNode, "oid");

		MIBNode mibNode = util.getMIBNode(oid);
		String titleDefault;
		if (mibNode != null) {
			titleDefault = mibNode.getName();
		} else {
			titleDefault = oid;
		}

		String title = getImpliedAttribute(itemNode, "title", titleDefault);

		// Status items read no restriction children.
		return util.getStatusLine(oid, title, visibilityGroup);
	}

	private boolean addStatusGroup(Node groupNode, TabPanel tabPanel, final int[] row) {
		boolean isCustomComponentAdded = false;
		String groupTitle = getImpliedAttribute(groupNode, "title", "");
		// As in addPolicyGroup, the heading owns its items' visibility and reports to the tab.
		final FSeparatorLabel groupSeparator = new FSeparatorLabel(groupTitle, tabPanel);

		// constraints for the parent group component
		FGridBagConstraints gbc = FGridBagLayout.getSharedConstraints(
				0, row[0]++, 4, 1, 1d, 0d, FGridBagConstraints.Anchor.GB_CENTER,
				FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 5, 0
		).clone();

		boolean thereAreItems = false;
		NodeList childList = groupNode.getChildNodes();
		for (int i = 0; i < childList.getLength(); i++) {
			Node itemNode = childList.item(i);

			String nodeName = itemNode.getNodeName();
			if (nodeName.equals("item")) {
				EditorLine editorLine = createStatusItem(itemNode, groupSeparator);
				if (editorLine != null) {
					thereAreItems = true;
					isCustomComponentAdded |= addStatusItem(editorLine, tabPanel, row);
				}
			}
		}

		// Don't add group if it has no children to make visible
		if (thereAreItems) {
			tabPanel.add(groupSeparator, gbc);
		}
		
		return isCustomComponentAdded;
	}

	private boolean addStatusItem(EditorLine el, TabPanel p, final int[] row) {
		boolean isCustomComponentAdded = false;

		if (el.customComponent == null) {
			// If this component is placed on top, add 10px padding to the top
			int topInset = row[0] == 0 ? 10 : 0;

			FGridBagConstraints gbc;

			if (el.titleComponent != null) {
				// Status titles always anchor top-left, unlike policy titles, which anchor west
				// unless the value is multi-line.
				gbc = FGridBagLayout.getSharedConstraints(
						0, row[0], 1, 1, 0d, 0d, 
						FGridBagConstraints.Anchor.GB_NORTHWEST, 
						FGridBagConstraints.Fill.GB_NONE, 
						topInset, 25, 5, 0 
				);
				p.add(el.titleComponent, gbc);
			}

			if (el.editorComponent != null) {
				gbc = FGridBagLayout.getSharedConstraints(
						1, row[0], 1, 1, 1d, 0d, 
						FGridBagConstraints.Anchor.GB_CENTER, 
						FGridBagConstraints.Fill.GB_HORIZONTAL,
						topInset, 0, 5, 0 
				);
				p.add(el.editorComponent, gbc);
			}
		}  else {
			FGridBagConstraints gbc = FGridBagLayout.getSharedConstraints(
					0, row[0], 4, 1, 1, 1, 
					FGridBagConstraints.Anchor.GB_CENTER, 
					FGridBagConstraints.Fill.GB_BOTH, 
					0, 0, 5, 0 
			);
			// Custom status components are capped at 400 pixels tall. For example, a preferred
			// height of 900 becomes 400. The minimum is then pinned to the preferred size so the
			// grid does not shrink them.
			int maxHeight = 400;
			Dimension size = el.customComponent.getPreferredSize();
			
			if (size.height > maxHeight) {
				size.height = maxHeight;
				el.customComponent.setPreferredSize(size);
			}
			
			el.customComponent.setMinimumSize(el.customComponent.getPreferredSize());
			p.add(el.customComponent, gbc);

			isCustomComponentAdded = true;
		}

		row[0]++;

		return isCustomComponentAdded;
	}

	/**
	 * Returns null when the attribute or the node's attribute map is missing. The value is
	 * resourcified twice, so if a maps to b and b maps to c, an attribute of a yields c.
	 */
	String getRequiredAttribute(org.w3c.dom.Node n, String name) {
		return resourcify(getImpliedAttribute(n, name, null));
	}	
	
	/**
	 * Nodes without attributes, such as text nodes, and absent attributes both yield the
	 * resourcified default.
	 */
	String getImpliedAttribute(org.w3c.dom.Node n, String name, String defValue) {
		org.w3c.dom.NamedNodeMap attributes = n.getAttributes();
		if (attributes == null) {
			return resourcify(defValue);
		}
		org.w3c.dom.Node namedItem = attributes.getNamedItem(name);
		if (namedItem == null) {
			return resourcify(defValue);
		}
		
		return resourcify(namedItem.getNodeValue());
	}
	
	/**
	 * The string is used as a key in the resource table. Null input, no loaded table, or no
	 * matching key returns the string unchanged.
	 */
	String resourcify(String s) {
		if (resourceProperties == null || s == null) {
			return s;
		}
		String property = resourceProperties.getProperty(s);
		if (property == null) {
			return s;
		}
		return property;
	}
}
