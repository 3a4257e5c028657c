/*
 * Wraps one MIB node as a Swing tree node for the policy view and supplies its label, icon, font
 * and colour. When a node is built, loadIcon fills its collapsed and expanded icons from static
 * caches shared by all nodes, falling back to bundled resources. getValue and getAdditionalInfo
 * fetch data for the domain selected in the GUI and cache it until invalidate clears the
 * cacheValid flag. nodeChanged clears the cache and notifies the JTree model, so the next repaint
 * reads fresh data. Parent nodes build and order the child list through the package-level add,
 * insertAt, setAt and removeChildren methods.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.awt.BrightnessImageFilter;
import com.telteno.shaded.common.awt.IconObject;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.FHashSet;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Representation of one MIB tree node.
 */
public class MibTreeNode implements IconObject, TreeNode, PolicyViewConsts, Debug {
	static final JTrace T = JTrace.CREATE_TRACE();
	
    /**
     * Normal icons keyed by file name, shared by every node; productIcons holds
     * brightness-filtered copies under the same keys.
     */
    private static final HashMap icons  = new HashMap(11);
    private static final HashMap productIcons  = new HashMap(11);
    /**
     * Relative directory joined directly to the FSA home, both when loading icons and in
     * fillImageSet.
     */
    private static final String dynImagesPath = "mib" + File.separator + "images" + File.separator;
    private static final String LeafPrefix = "Leaf";
    private static final String TablePrefix = "Table";
    private static final String openedPrefix = ".Opened";
    private static final String closedPrefix = ".Closed";
    private static final Font boldFont = UIManager.getFont("Tree.font").deriveFont(Font.BOLD);
    private static final Color definedColor = Color.black;
    private static final Color invalidColor = Color.red;
    private static final Color inheritedColor = Color.gray;

    /**
     * Pink with its saturation set to 0.5, keeping its hue and brightness; used for invalid values
     * that are inherited.
     */
    private static final Color invalidInheritedColor;
    static {
        Color pink = Color.pink;
        float[] hsb = Color.RGBtoHSB(pink.getRed(), pink.getGreen(), pink.getBlue(), null);
        hsb[1] = 0.5f;
        invalidInheritedColor = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    }

    /**
     * Lower-cased file names found in the dynamic image directory by fillImageSet, so loadIcon
     * only tries to load OID-specific icons that exist on disk.
     */
    static Set imageSet = Collections.synchronizedSet(new FHashSet());

    /**
     * Index 0 holds the collapsed icon and index 1 the expanded one, in both arrays.
     */
    private ImageIcon icon [] = new ImageIcon[] {null, null};
	private ImageIcon productIcon [] = new ImageIcon[] {null, null};

	protected final FsaPrivateApi fsa;
	/** Linked MIBNode. */
	protected final MIBNode node;
	/** is the cached data valid. */
	private boolean cacheValid = false;
	/** linked PolicyVariable. */
	private ExtendedVar value = null;
	/** MIBProductVersion info. */
	private String additionalInfo = "";
	/** Comments shown after the product info. */
	private String comments = "";
	/** Is the value inherited (default) rather than defined here. */
	private boolean defaultValue = false;
	/** Child tree nodes. */
	private final List children = new Vector();
	/** tree node's parent. */
	private final MibTreeNode parent;
	/** Is product installed? */
	private boolean productSelected = false;
	/**
	 * When true, getObjectIcon returns the brightness-filtered product icons instead of the normal
	 * ones.
	 */
	private boolean excludedProduct = false;

    /**
     * Constructor of a node without parent and MIB node.
     */
    MibTreeNode(FsaPrivateApi fsa) {
        // The root has no MIB node and loadIcon is not called, so its icon arrays stay null.
        this.fsa = fsa;
        parent = null;
        node = null;
        defaultValue = false;
    }

	/**
	 * Constructor. The node inherits the default value from the parent node.
	 * @param parent Parent MibTreeNode.
	 * @param node MIB node.
	 * @param fsa  FsaPrivateApi
	 */
	MibTreeNode(MibTreeNode parent, MIBNode node, FsaPrivateApi fsa) {
		this.fsa = fsa;
		this.parent = parent;
		this.node = node;
		// Starts with the parent's inherited flag; getValue overwrites it once the policy for the
		// selected domain is fetched.
		defaultValue = parent.isDefault();
		// Stores this tree node on the MIB node under the key PolicyViewTreeNode.
		this.node.setProperty("PolicyViewTreeNode", this);
		loadIcon();
	}
	/**
	 * Constructor.
	 * @param parent Parent MibTreeNode.
	 * @param node Running node.
	 * @param initValue Initial policy value for node.
	 * @param fsa  FsaPrivateApi
	 */
	MibTreeNode(MibTreeNode parent, MIBNode node, ExtendedVar initValue, FsaPrivateApi fsa) {
		this.fsa = fsa;
		this.parent = parent;
		this.node = node;
		value = initValue;
		// Marks the given value as cached, so getValue returns initValue without asking the policy
		// manager until invalidate is called.
		validate();
		defaultValue = parent.isDefault();
		this.node.setProperty("PolicyViewTreeNode", this);
		loadIcon();
	}

	/**
	 * Load icons to cache.
	 */
	private final void loadIcon() {
		for (int i=0; i<2; i++) {
			boolean expanded = i == 1;
			String iconName = "";
			if (node != null) {
				String oid = node.getNumberedOIDString();
				StringBuffer sb = new StringBuffer(oid.length()+openedPrefix.length()+4);
				sb.append(oid);
				if (expanded) sb.append(openedPrefix); else sb.append(closedPrefix);
				sb.append(".gif");
				iconName = sb.toString();
				icon[i] = (ImageIcon)icons.get(iconName);
				if (null != icon[i])
					continue;
				// Check first MIBTree specific icon
				if (imageSet.contains(iconName.toLowerCase())) {
					ImageIcon temp = new ImageIcon(Toolkit.getDefaultToolkit().createImage(fsa.getSessionManagerPrv().getFSAHome()+dynImagesPath+iconName));
					// ImageIcon reports -1 for a size when the image failed to load; only images
					// that loaded are cached.
					if ((temp.getIconHeight() != -1) && (temp.getIconWidth() != -1)) {
						icon[i] = temp;
						icons.put(iconName, icon[i]);
						continue;
					}
				}
				// No MIBTree specific icon, create the default icons for Leaf, LeafTable, Table, TableEntry, Tree
				if (node instanceof MIBLeaf) {
					iconName = LeafPrefix;
					if ((null != node.getParent()) && (node.getParent() instanceof MIBTableEntry))
						iconName = TablePrefix;
					iconName = ((MIBLeaf)node).getSNMPTypeName()+".gif";
				} else if (node instanceof MIBTableEntry) {
					if (expanded) 
						iconName = "TableEntryOpened.gif";
					else
						iconName = "TableEntryClosed.gif";
				} else if (node instanceof MIBTable) {
					if (expanded)
						iconName = "TableOpened.gif";
					else
						iconName = "TableClosed.gif";
				} else if (node instanceof MIBTree) {
					if (expanded)
						iconName = "TreeOpened.gif";
					else
						iconName = "TreeClosed.gif";
				}
				icon[i] = (ImageIcon)icons.get(iconName);
				if (null == icon[i]) {
					// A relative name is resolved in this class's package on the class path.
					URL url = MibTreeNode.class.getResource(iconName);
					if (url != null) {
						icon[i] = new ImageIcon(Toolkit.getDefaultToolkit().createImage(url));
						icons.put(iconName, icon[i]);
					}
				}									
			}
			// Last fallback is Leaf.gif, cached under whatever name was tried last, so the next
			// node trying that name finds it at the first lookup.
			if (null == icon[i]) {
				URL url = MibTreeNode.class.getResource("Leaf.gif");
				if (url == null)
					ErrorLog.log("Default icon Leaf.gif does not exist.");
				else {
					icon[i] = new ImageIcon(Toolkit.getDefaultToolkit().createImage(url));
					icons.put(iconName, icon[i]);
				}
			}
		}
		// Product icons are brightness-filtered copies of the normal icons
		ImageIcon temp = null;
		// The second pass only filters icons the first pass put in icons, so it must run after it.
		for (int i=0; i<2; i++) {
			temp = null;
			boolean expanded = i == 1;
			String iconName = "";
			if (node != null) {
				String oid = node.getNumberedOIDString();
				StringBuffer sb = new StringBuffer(oid.length()+openedPrefix.length()+4);
				sb.append(oid);
				if (expanded) sb.append(openedPrefix);
				else sb.append(closedPrefix);
				sb.append(".gif");
				iconName = sb.toString();
				productIcon[i] = (ImageIcon)productIcons.get(iconName);
				if (null != productIcon[i])
					continue;
				// Reuses the OID-specific normal icon if the first pass cached one.
				temp = (ImageIcon)icons.get(iconName);
				if (temp != null) {
					productIcon[i] = new ImageIcon(BrightnessImageFilter.createCutImage(temp.getImage()));
					productIcons.put(iconName, productIcon[i]);
					continue;
				}
				// No MIBTree specific icon, create the default icons for Leaf, LeafTable, Table, TableEntry, Tree
				if (node instanceof MIBLeaf) {
					iconName = LeafPrefix;
					if ((null != node.getParent()) && (node.getParent() instanceof MIBTableEntry))
						iconName = TablePrefix;
					iconName = ((MIBLeaf)node).getSNMPTypeName()+".gif";
				} else if (node instanceof MIBTableEntry) {
					if (expanded)
						iconName = "TableEntryOpened.gif";
					else
						iconName = "TableEntryClosed.gif";
				} else if (node instanceof MIBTable) {
					if (expanded)
						iconName = "TableOpened.gif";
					else
						iconName = "TableClosed.gif";
				} else if (node instanceof MIBTree) {
					if (expanded)
						iconName = "TreeOpened.gif";
					else
						iconName = "TreeClosed.gif";
				}
				productIcon[i] = (ImageIcon)productIcons.get(iconName);
				if (null == productIcon[i]) {
					temp = (ImageIcon)icons.get(iconName);
					if (temp != null) {
						productIcon[i] = new ImageIcon(BrightnessImageFilter.createCutImage(temp.getImage()));
						productIcons.put(iconName, productIcon[i]);
					}
				}
			}
			// Tries the name as it stands, which picks up a Leaf.gif fallback cached by the first
			// pass; if no normal icon was ever loaded, the product icon stays null.
			if (null == productIcon[i]) {
				temp = (ImageIcon)icons.get(iconName);
				if (temp != null) {
					productIcon[i] = new ImageIcon(BrightnessImageFilter.createCutImage(temp.getImage()));
					productIcons.put(iconName, productIcon[i]);
				}
			}
		}
		return;
	}

	void setExcluded( boolean value ) { excludedProduct = value; }

	/**
	 * Label drawn in the tree: a leaf gives, for example, sysName = x when the value handler for
	 * its OID returns x; a product appends its installed versions and, if present, the comments in
	 * parentheses.
	 */
	public String toString() {
        if (node == null) return "";
        PolicyValueHandler handler =
            fsa.getPolicyManagerPrv().getValueHandler(node.getNumberedOIDString());
		// node name
		StringBuffer visRep = new StringBuffer(node.getName());
		// leaf content
		if (node instanceof MIBLeaf) {
			MIBLeaf mibLeaf = (MIBLeaf)node;
			// getValue may query the policy manager and set the inherited flag as a side effect.
			String valueToShow = handler.getVisualRepresentation(
								 mibLeaf, (SnmpVar) getValue());
			if ((valueToShow != null) && (valueToShow.length() > 0)) {
				visRep.append(" = ");
				visRep.append(valueToShow);
			}
			// product info
		} else if (node instanceof MIBProduct) {
			visRep.append(' ');
			// getAdditionalInfo also updates productSelected, which getObjectFont reads, when its
			// cache is not valid.
			visRep.append(getAdditionalInfo());
			String comments = getComments();
			if ((comments != null) && (comments.length() > 0)) {
				visRep.append(" (");
				visRep.append(comments);
				visRep.append(')');
			}
		}
		return visRep.toString();
	}

	/**
	 * @return Linked MIBNode.
	 */
	public final MIBNode getMIBNode() {
		return this.node;
	}

	/**
	 * @return Is the cached data valid? Returning the last validate state.
	 */
	final boolean isCacheValid() {
		return cacheValid;
	}

	/**
	 * Mark the cached data valid.
	 */
	void validate() {
		// A single flag covers both the cached value and additionalInfo.
		cacheValid = true;
	}

	/**
	 * Invalidate this node.
	 */
	void invalidate() {
		cacheValid = false;
	}

	/**
	 * Signal to tree that this node has been changed
	 */
	void nodeChanged() {
		// The cache is cleared before the model is notified, so the renderer reads fresh data when
		// it repaints.
		invalidate();
		JTree mibTree = (JTree)fsa.getGUIManagerPrv().getPolicyView().getUIComponent();
		((DefaultTreeModel)mibTree.getModel()).nodeChanged(this);
	}

	/**
	 * @return PolicyVariable linked to this MibTreeNode.
	 */
   ExtendedVar getValue() {
	   // When no domain is selected, null is returned without validating, so the next call tries
	   // again.
	   if (isCacheValid())
		   return value;
	   // MIBTree nodes carry no policy value.
	   if ((node != null) && (!(node instanceof MIBTree))) {
		   Domain currentDomain = fsa.getGUIManagerPrv().getPolicyDomainView().getSelectedDomain();
		   if (currentDomain == null)
			   return null;
		   PolicyManager policyMan = fsa.getPolicyManagerPrv();
		   this.value = policyMan.getPolicy(currentDomain, node);
		   // If the domain has no own policy, the default policy is used and the node is marked
		   // inherited, which getObjectColor draws in gray.
		   if (null == this.value) {
			   setDefault(true); // get the default value
			   this.value = policyMan.getDefaultPolicy(currentDomain, node);
		   } else
			   setDefault(false);
		   validate();
		   return value;
	   }
	   return null;
   }

	/**
	 * @return MIBProductVersion info, only if node is instanceof MIBProduct.
	 */
	final String getAdditionalInfo() {
		if (isCacheValid())
			return additionalInfo;
		// Joins the installed versions for the selected domain with commas, for example 1.0, 2.0;
		// with no domain or no versions the result is empty and productSelected is cleared.
		if ((node != null) && (node instanceof MIBProduct)) {
			StringBuffer out = new StringBuffer();
			boolean isProducts = false;
			Domain domain = fsa.getGUIManagerPrv().getPolicyDomainView().getSelectedDomain();
			if (domain != null) {
				for (Enumeration e = fsa.getStatusManagerPrv().getInstalledProductVersions((MIBProduct)node, domain);
					e.hasMoreElements();) {
					isProducts = true;
					out.append(e.nextElement().toString());
					if (e.hasMoreElements())
						out.append( ", " );
				}
			}
			additionalInfo = out.toString();
			validate();
			if (isProducts)
				productSelected = true;
			else
				productSelected = false;
			return additionalInfo;
		}
		// Non-product nodes are never shown in bold.
		productSelected = false;
		return "";
	}

	/**
	 * @param comments comments shown after the product info.
	 */
	final void setComments(String comments) {
		// Going through nodeChanged clears the cache and repaints, so the new comments appear at
		// once.
		this.comments = comments;
		nodeChanged();
	}

	/**
	 * @return comments shown after the product info.
	 */
	final String getComments() {
		return comments;
	}

	final void setDefault(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

	final boolean isDefault() {
		return defaultValue;
	}

	final void add(MibTreeNode child) {
		children.add(child);
	}

	/**
	 * Follows List.add(int, Object): an index outside 0 to size throws IndexOutOfBoundsException.
	 */
	final void insertAt(MibTreeNode child, int index) {
		children.add(index, child);
	}

	final void setAt(MibTreeNode child, int index) {
		children.set(index, child);
	}

	final int indexOf(MibTreeNode child) {
		return children.indexOf(child);
	}

	final void removeChildren() {
		children.clear();
	}

	public final TreeNode getChildAt(int childIndex) {
		return (TreeNode)children.get(childIndex);
	}

	public final int getChildCount() {
		return children.size();
	}

	public final Enumeration children() {
		return Collections.enumeration(children);
	}

	public final Enumeration getChildren() {
		return Collections.enumeration(children);
	}

	/**
	 * Scans from the last child and returns the first whose MIB node has the same ID, or null.
	 */
	public final MibTreeNode getChild(MIBNode node) {
		int i = children.size();
		while (--i >= 0) {
			MibTreeNode cNode = (MibTreeNode)children.get(i);
			if (cNode.node.getID() == node.getID())
				return cNode;
		}
		return null;
	}

	public final int getIndex(TreeNode node) {
		return children.indexOf(node);
	}

	final MibTreeNode getParentNode() {
		return parent;
	}

	public final TreeNode getParent() {
		return parent;
	}

	/**
	 * getAllowsChildren depends on the node type and isLeaf on the actual child count, so a table
	 * with no rows is drawn as a leaf.
	 */
	public final boolean getAllowsChildren() {
		return !(node instanceof MIBLeaf);
	}

	public final boolean isLeaf() {
		return children.size() == 0;
	}

	/**
	 * Must run before nodes are built for disk icons to be found; if the directory is missing,
	 * list is null and the set stays empty.
	 */
	static void fillImageSet(String fsaHome) {
		imageSet.clear();
		String[] list = (new File(fsaHome + dynImagesPath)).list();
		if (list == null)
			return;
		int i = list.length;
		while (--i >= 0)
			imageSet.add(list[i].toLowerCase());
	}

// IconObject implementation ///////////////////////////////////////////////////////////////////////////////////////

    public final Font getObjectFont() {
        // productSelected is true only for a product node with at least one installed version in
        // the selected domain.
        if (productSelected)
            return boldFont;
        return null;
    }

    public final int getObjectIconCount() {
        return 1;
    }

    public final Icon getObjectIcon(int iconIndex, boolean expanded) {
        if ( excludedProduct ) { return productIcon[expanded ? 1 : 0];
        } else { return icon[expanded ? 1 : 0]; }
    }

    /**
     * For a leaf, row is its index under a table parent, or its parent row's index under a table
     * grandparent; for example, a leaf whose row node is child 2 of a table gets row 2, and other
     * leaves get -1.
     */
    public final Color getObjectColor() {
		if (node instanceof MIBLeaf) {
			int row = -1;
			if (parent != null) {
				if (parent.getMIBNode() instanceof MIBTable) {
					row = parent.getIndex(this);
				}
				if (parent.getParent() != null) {
					MibTreeNode table = (MibTreeNode)parent.getParent();
					if (table.getMIBNode() instanceof MIBTable) {
						row = table.getIndex(parent);
					}
				}
			}
			int code = 0;
            Domain currentDomain = fsa.getGUIManagerPrv().getPolicyDomainView().getSelectedDomain();
            // With no selected domain, code stays 0 and the value counts as valid.
            if (currentDomain != null)
                code = fsa.getPolicyManagerPrv().checkValueAndRestrictions( (MIBLeaf)node, currentDomain, row);
            // A nonzero code from checkValueAndRestrictions marks the value invalid: red if
            // defined here, pink if inherited.
            if (code != 0) {
                return defaultValue ? invalidInheritedColor : invalidColor;
			}
		}
        return defaultValue ? inheritedColor : definedColor;
    }

    public final String getObjectToolTipText() { return null; }

    public final String getObjectIconToolTipText(int iconIndex) { return null; }

// Object implementation ///////////////////////////////////////////////////////////////////////////////////////////

    public final boolean equals(Object obj) {
		// Every row of a table wraps the same table entry node, so rows compare by identity;
		// comparing by MIB node would make all rows of a table equal.
		if (this instanceof MibTreeRow)
			return (this == obj);
        if (obj == this)
            return true;
        if (obj == null)
            return false;
        // Objects that are not MibTreeNode instances fail the cast and compare unequal.
        try {
            MibTreeNode treeNode = (MibTreeNode)obj;
            if (treeNode.node == node)
                return true;
            if (treeNode.node == null)
                return false;
            if (!treeNode.node.equals(node))
                return false;
            return true;
        } catch (ClassCastException ex) {
        }
        return false;
    }

    /**
     * Kept consistent with equals: rows use the identity hash, nodes without a MIB node hash to 0,
     * and others hash from their MIB node.
     */
    public final int hashCode() {
		if (this instanceof MibTreeRow)
			return super.hashCode();
        if (null == node)
            return 0;
        return node.hashCode() ^ 0x19771027;
    }
}
