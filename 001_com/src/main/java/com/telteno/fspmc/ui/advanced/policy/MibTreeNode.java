package com.telteno.fspmc.ui.advanced.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIBCompany;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.editors.ValueEditor;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.IconObject;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ErrorLog;
import com.telteno.fsa.policy.ValueCheckResult;
import com.telteno.fsa.policy.handlers.PolicyValueHandler;
import com.telteno.fspmc.FspmcApi;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.tree.TreeNode;

public class MibTreeNode implements IconObject, TreeNode
{
    /**
     * Longest value text shown after "name = " in toString. A 150-character value is cut to its
     * first 100 characters plus "...", 103 in all.
     */
    private static final int MAX_VISUAL_REP_LENGTH = 100;
    
    /**
     * Icon caches keyed by resource file name and shared by all nodes. EXCLUDED_ICONS holds grayed
     * copies of ICONS entries under the same key.
     */
    private final static Map<String, Icon> ICONS = new HashMap<String, Icon>(16);
    private final static Map<String, Icon> EXCLUDED_ICONS = new HashMap<String, Icon>(16);
    
    /**
     * Relative path. fillImageSet appends it directly to the given home directory, so that
     * argument must end with a separator.
     */
    private final static String DYN_IMAGES_PATH = "mib" + File.separator + "images" + File.separator;
    private static final String COMPANY_ICON_NAME = "<company>";
    /**
     * Resolved once at class load, so the look and feel must define Tree.font by then. A null font
     * makes class initialization fail.
     */
    private static final Font BOLD_FONT = UIManager.getFont("Tree.font").deriveFont(Font.BOLD);

    static {
        // Products and companies use this preloaded icon under the key COMPANY_ICON_NAME.
        ICONS.put(COMPANY_ICON_NAME, Style.COMPANY_ICON_16X16);
    }
    
    private static final Color OVERRIDDEN_VALID_COLOR = 
        ValueEditor.TEXT_COLOR;
    private static final Color OVERRIDDEN_INVALID_COLOR = 
        ValueEditor.TEXT_REDDEN_COLOR;
    private static final Color INHERITED_VALID_COLOR =
        ValueEditor.TEXT_INHERITED_COLOR;
    private static final Color INHERITED_INVALID_COLOR = 
        ValueEditor.TEXT_REDDEN_INHERITED_COLOR;
    
    /**
     * Lower-cased file names found in the dynamic images directory, cleared and refilled as a
     * whole by fillImageSet.
     */
    static final Set<String> imageSet = Collections.synchronizedSet(new HashSet<String>());

    
    /** FspmcApi used by this node. */
    protected final FspmcApi fspmc;
    /** Array of icons for the tree. Index 0 is the icon used when tree node is not expanded while index 1 is for expanded node. */
    private final ImageIcon icons[] = { null, null };
    /** Array of gray out icons for the tree. Index 0 is the icon used when tree node is not expanded while index 1 is for expanded node. */
    private final ImageIcon excludedIcons[] = { null, null };
    /** Corresponding MIBNode. */
    protected final MIBNode node;
    
    /**
     * Value of this tree node. In practice, has effect only in MibLeaf
     * and MibRow nodes.
     */
    private boolean cacheValid = false;
    /**
     * cacheValid guards both this field and additionalInfo, so one invalidate refreshes a leaf's
     * value and a product's version list alike.
     */
    ExtendedVar value = null;
    
    /** Additional information attached to the mibNode. */
    private String additionalInfo = "";
    /** Comments for the particular mibTreeNode. */
    private String comments = "";
    
    /**
     * True when the value is inherited rather than set on the selected domain. getValue updates
     * it, and a new child starts with its parent's flag.
     */
    private boolean defaultValue = false;

    private final List<MibTreeNode> children = new ArrayList<MibTreeNode>();
    private final MibTreeNode parent;
    /**
     * Set by getAdditionalInfo when the selected domain has installed versions of this product. It
     * makes the label bold.
     */
    private boolean productSelected = false;
    private boolean excludedProduct = false;

    /** Root node constructor. */
    MibTreeNode(FspmcApi fspmc)
    {
        this.fspmc = fspmc;
        // The root has no MIB node, so no icons are loaded and toString returns an empty string.
        parent = null;
        node = null;
        defaultValue = false; // probably not necessary
    }

    /**
     * Create new MibTreeNode of the specified parentNode and
     * corresponding mibNode.
     */
    MibTreeNode(MibTreeNode parent, MIBNode node, FspmcApi fspmc)
    {
        this.fspmc = fspmc;
        this.parent = parent;
        this.node = node;
        // parent must not be null here. Only the root constructor takes no parent.
        defaultValue = parent.isDefault();
        // Registers this as the tree node of the MIB node, so code holding a MIBNode can reach its
        // tree node. A later tree node for the same MIBNode replaces it.
        node.setProperty(PolicyViewConsts.POLICY_VIEW_TREE_NODE, this);
        loadIcon();
    }
    
    /**
     * Constructor which immediately creates value for MIB node
     * which is also passed in.
     */
    MibTreeNode(MibTreeNode parent, MIBNode node, ExtendedVar value, FspmcApi fspmc)
    {
        this.fspmc = fspmc;
        this.parent = parent;
        this.node = node;
        this.value = value;
        // The value is used as given. getValue does not ask the policy manager until invalidate
        // clears the flag.
        cacheValid = true;
        defaultValue = parent.isDefault();
        node.setProperty(PolicyViewConsts.POLICY_VIEW_TREE_NODE, this);
        loadIcon();
    }

    /**
     * Load the normal and gray out icons of this node from the icon cache
     * or, if not cached yet, from the class resources.
     */
    private void loadIcon() {
        // Index 0 is the collapsed icon and index 1 the expanded one.
        for (int i = 0; i < 2; ++i) {
            String iconName = "";
            boolean nodeOpened = (i == 1);
            if (node != null)
            {
                if (node instanceof MIBLeaf)
                {
                    // Leaf icons are named after the leaf's internal type, with the same icon in
                    // both states.
                    iconName = ((MIBLeaf)node).getInternalTypeName() + ".gif";
                }
                else if (node instanceof MIBTableEntry)
                {
                    if (nodeOpened)
                    {
                        iconName = "TableEntryOpened.png";
                    }
                    else
                    {
                        iconName = "TableEntryClosed.png";
                    }
                }
                else if (node instanceof MIBTable)
                {
                    if (nodeOpened)
                    {
                        iconName = "TableOpened.gif";
                    }
                    else
                    {
                        iconName = "TableClosed.gif";
                    }
                }
                else if (!(node instanceof MIBProduct) && !(node instanceof MIBCompany))
                {
                    // A MIBNode that is none of the types above keeps the name "" and gets the
                    // Leaf.png fallback, cached under "".
                    if (node instanceof MIBTree)
                    {
                        if (nodeOpened)
                        {
                            iconName = "TreeOpened.png";
                        }
                        else
                        {
                            iconName = "TreeClosed.png";
                        }
                    }
                }
                else
                {
                    iconName = COMPANY_ICON_NAME;
                }
                this.icons[i] = (ImageIcon) ICONS.get(iconName);
                // check if the resource exists
                if (this.icons[i] == null) {
                    URL url = MibTreeNode.class.getResource(iconName);
                    if (url != null) {
                        this.icons[i] = new ImageIcon(Toolkit.getDefaultToolkit().createImage(url));
                        ICONS.put(iconName, this.icons[i]);
                    }
                }
            }
            
            // fall back to the default leaf icon, cached under the requested name
            if (this.icons[i] == null) {
                URL url = MibTreeNode.class.getResource("Leaf.png");
                if (url == null) {
                    ErrorLog.log("Default icon Leaf.png does not exist.");
                } else {
                    this.icons[i] = new ImageIcon(Toolkit.getDefaultToolkit().createImage(url));
                    ICONS.put(iconName, this.icons[i]);
                }
            }
        } // for
        
        // Must run after the first loop, because grayed icons are cut from the ICONS entries it
        // cached, including the Leaf.png fallbacks.
        for (int i = 0; i < 2; ++i) {
            String iconName = "";
            boolean nodeOpened = (i == 1);
            if (node != null)
            {
                if (node instanceof MIBLeaf)
                {
                    iconName = ((MIBLeaf)node).getInternalTypeName() + ".gif";
                }
                else if (node instanceof MIBTableEntry)
                {
                    if (nodeOpened)
                    {
                        iconName = "TableEntryOpened.png";
                    }
                    else
                    {
                        iconName = "TableEntryClosed.png";
                    }
                }
                else if (node instanceof MIBTable)
                {
                    if (nodeOpened)
                    {
                        iconName = "TableOpened.gif";
                    }
                    else
                    {
                        iconName = "TableClosed.gif";
                    }
                }
                else if (!(node instanceof MIBProduct) && !(node instanceof MIBCompany))
                {
                    if (node instanceof MIBTree)
                    {
                        if (nodeOpened)
                        {
                            iconName = "TreeOpened.png";
                        }
                        else
                        {
                            iconName = "TreeClosed.png";
                        }
                    }
                }
                else
                {
                    iconName = COMPANY_ICON_NAME;
                }
                this.excludedIcons[i] = (ImageIcon) EXCLUDED_ICONS.get(iconName);
                // create gray out icons if they don't exist
                if (this.excludedIcons[i] == null) {
                    ImageIcon temp = (ImageIcon) ICONS.get(iconName);
                    if (temp != null) {
                        this.excludedIcons[i] = new ImageIcon(UiUtils.createCutImage(temp.getImage()));
                        EXCLUDED_ICONS.put(iconName, this.excludedIcons[i]);
                    }
                }
            }
            if (this.excludedIcons[i] == null) {
                ImageIcon temp = (ImageIcon) ICONS.get(iconName);
                if (temp != null) {
                    this.excludedIcons[i] = new ImageIcon(UiUtils.createCutImage(temp.getImage()));
                    EXCLUDED_ICONS.put(iconName, this.excludedIcons[i]);
                }
            }
        }
    }
    
    /**
     * Switches getObjectIcon between normal and grayed icons. The tree model is not notified here.
     */
    void setExcluded(boolean value) {
        this.excludedProduct = value;
    }

    /**
     * Returns this nodes name as it should be visually represented. For a
     * MibLeaf nodes this will be a "name = value" string, whilst table nodes
     * will simply return their name.
     */
    @Override
    public String toString()
    {
        if (node == null)
            return "";
        PolicyValueHandler handler = fspmc.getPolicyManagerPrv().getValueHandler(node.getNumberedOidString());
        StringBuilder visualRep = new StringBuilder(node.getName());
        if (node instanceof MIBLeaf)
        {
            MIBLeaf mibLeaf = (MIBLeaf) node;
            // getValue may fetch from the policy manager, so drawing a leaf whose cache was
            // invalidated triggers a fetch.
            String valueToShow = handler.getVisualRepresentation(mibLeaf, (SnmpVar)getValue());
            if ((valueToShow != null) && (valueToShow.trim().length() > 0))
            {
                if (valueToShow.length() > MAX_VISUAL_REP_LENGTH)
                {
                    valueToShow = valueToShow.substring(0, MAX_VISUAL_REP_LENGTH) + "...";
                }
                visualRep.append(" = ");
                visualRep.append(valueToShow);
            }
        }
        else if (node instanceof MIBProduct)
        {
            // Product label is "name versions (comments)". The space is appended even when no
            // versions are installed.
            visualRep.append(' ');
            String additionalInfo = getAdditionalInfo();
            visualRep.append(additionalInfo);
            String comments = getComments();
            if ((comments != null) && (comments.length() > 0))
            {
                visualRep.append(" (");
                visualRep.append(comments);
                visualRep.append(')');
            }
        }
        return visualRep.toString();
    }
    
    /** Get the corresponding MIBNode. */
    public final MIBNode getMibNode()
    {
        return this.node;
    }

    /**
     * Invalidate the cached value of this node.
     */
    void invalidate()
    {
        // Only clears the flag. The next getValue or getAdditionalInfo fetches again.
        cacheValid = false;
    }

    /**
     * Mark this node as changed and then notify anyone who should care that it
     * did so.
     */
    void nodeChanged()
    {
        // Invalidate first so the repaint triggered below reads fresh data.
        invalidate();
        PolicyView policyView = (PolicyView)fspmc.getFspmcGUIManager().
            getViewById("Adv.PolicyView");
        policyView.getTreeModel().nodeChanged(this);
    }
    
    /**
     * Return the MibNode's value as a NortaZo.TelteNo.policy.impl.Var 
     * implementation. For the root and for tree nodes this returns
     * <code>null</code>.
     */
    public ExtendedVar getValue()
    {
        if (cacheValid) {
            return value;
        }
        // The root and tree nodes have no value. This result is not cached.
        if ((node == null) || (node instanceof MIBTree))
            return null;
        Domain currentDomain = fspmc.getGUIManager().getSelectedDomain();
        // With no domain selected this returns null without caching, so the next call tries again.
        if (currentDomain == null)
            return null;
        ExtendedVar tmp = fspmc.getPolicyManagerPrv().getPolicy(
                currentDomain, this.node);
        if (tmp == null)
        {
            // When the domain has no policy of its own, the node is marked inherited and shows the
            // default policy instead.
            setDefault(true);
            tmp = fspmc.getPolicyManagerPrv().
                getDefaultPolicy(currentDomain, this.node);
        } else {
            setDefault(false);
        }
        this.value = tmp;
        cacheValid = true;
        return this.value;
    }
    
    /** Get the additional information attached to the mibtree node. */
    final String getAdditionalInfo()
    {
        if (cacheValid)
            return this.additionalInfo;
        // Non-product nodes reset the bold flag and return "" without filling the cache.
        if ((node == null) || !(node instanceof MIBProduct))
        {
            productSelected = false;
            return "";
        }
        StringBuilder addInfo = new StringBuilder();
        Domain domain = fspmc.getGUIManager().getSelectedDomain();
        boolean isProducts = false;
        if (domain != null)
        {
            // Versions are joined with ", ", so "a" and "b" give "a, b". No versions gives "" and
            // no bold font.
            Enumeration<String> e = fspmc.getStatusManagerPrv().
                getInstalledProductVersions((MIBProduct)node, domain);
            while (e.hasMoreElements())
            {
                isProducts = true;
                addInfo.append(e.nextElement());
                if (e.hasMoreElements())
                    addInfo.append(", ");
            }
        }
        this.additionalInfo = addInfo.toString();
        cacheValid = true;
        productSelected = isProducts;
        return this.additionalInfo;
    }
    
    /**
     * Set comments for the mibTreeNode.
     */
    final void setComments(String comments)
    {
        this.comments = comments;
        // Comments appear in the product label, so the node is redrawn.
        nodeChanged();
    }

    final String getComments()
    {
        return this.comments;
    }
    
    final void setDefault(boolean defaultValue)
    {
        this.defaultValue = defaultValue;
    }
    
    final boolean isDefault()
    {
        return this.defaultValue;
    }
    
    final void add(MibTreeNode child)
    {
        children.add(child);
    }

    /**
     * index must be from 0 to getChildCount(), or an IndexOutOfBoundsException is thrown.
     */
    final void insertAt(MibTreeNode child, int index)
    {
        children.add(index, child);
    }

    /**
     * index must be from 0 to getChildCount() - 1.
     */
    final void setAt(MibTreeNode child, int index)
    {
        children.set(index, child);
    }

    final int indexOf(MibTreeNode child)
    {
        return children.indexOf(child);
    }

    final void removeChildren()
    {
        children.clear();
    }

    public final MibTreeNode getChildAt(int childIndex)
    {
        return children.get(childIndex);
    }

    public final int getChildCount()
    {
        return children.size();
    }

    @SuppressWarnings("unchecked")
    public final Enumeration children()
    {
        return Collections.enumeration(children);
    }

    public final int getIndex(TreeNode node)
    {
        return this.children.indexOf(node);
    }

    public final MibTreeNode getParent()
    {
        return this.parent;
    }

    public final boolean getAllowsChildren()
    {
        // The root has a null node, which is not a MIBLeaf, so it allows children.
        return !(node instanceof MIBLeaf);
    }

    /**
     * A node is a leaf in the tree when it has no children.
     */
    public final boolean isLeaf()
    {
        // Depends only on the current children, so a table with no rows is drawn as a leaf.
        return children.size() == 0;
    }

    /**
     * Checks to see if the node that is passed in is a descendant
     * of this node.
     */
    public boolean isMyDescendant(MibTreeNode node)
    {
        // Starts from the parent, so a node is not its own descendant. A null argument throws
        // NullPointerException.
        MibTreeNode nodeParent = node.getParent();
        while (nodeParent != null)
        {
            if (nodeParent == this)
                return true;
            nodeParent = nodeParent.getParent();
        }
        return false;
    }

    /** For temporary case-insensitive matching of images. */
    static void fillImageSet(String fsaHome)
    {
        
        imageSet.clear();
        // File.list returns null when the directory is missing or unreadable. The set then stays
        // empty.
        String[] list = new File(fsaHome + DYN_IMAGES_PATH).list();
        if (list == null)
            return;
        int i = list.length;
        // The English locale keeps lower-casing independent of the default locale, such as the
        // Turkish dotless i.
        while (--i >= 0)
            imageSet.add(list[i].toLowerCase(Locale.ENGLISH));
    }

    public final Font getObjectFont()
    {
        return productSelected ? BOLD_FONT : null;
    }

    public final int getObjectIconCount()
    {
        return 1;
    }

    /**
     * Return the icon representing this node.
     * @param i index of the icon to return
     * @param b if true then the icon is for an expanded node
     */
    public final Icon getObjectIcon(int i, boolean b)
    {
        // Only the expansion flag picks the icon. i is ignored because getObjectIconCount is 1.
        return this.excludedProduct ? this.excludedIcons[b ? 1 : 0] : this.icons[b ? 1 : 0];
    }

    public final Color getObjectColor()
    {
        Domain currentDomain = fspmc.getGUIManager().getSelectedDomain();
        if (node instanceof MIBLeaf && currentDomain != null)
        {
            // getValue runs before the return below reads defaultValue, so the color follows the
            // inherited flag of the value just fetched.
            ValueCheckResult code = fspmc.getPolicyManagerPrv().
                checkValueAndRestrictions(
                        (MIBLeaf) node, (SnmpVar)getValue());
            // Values are checked only for leaves while a domain is selected. All other nodes get
            // the valid colors.
            if (code != ValueCheckResult.VALID_VALUE)
            {
                return defaultValue ? INHERITED_INVALID_COLOR :
                    OVERRIDDEN_INVALID_COLOR;
            }
        }
        return defaultValue ? INHERITED_VALID_COLOR : OVERRIDDEN_VALID_COLOR;
    }
    
    public final String getObjectToolTipText()
    {
        return null;
    }

    public final String getObjectIconToolTipText(int i)
    {
        return null;
    }

    /**
     * Check whether another MibTreeNode is equal to this node. This is
     * true if the other node's MIBNode is equal to this node's MIBNode.
     */
    public final boolean equals(Object obj)
    {
        // MibTreeRows are never the same
        if (this instanceof MibTreeRow)
            return this == obj;
        if (obj == this)
            return true;
        if (obj instanceof MibTreeNode)
        {
            MibTreeNode treeNode = (MibTreeNode) obj;
            if (treeNode.node == this.node)
                return true;
            // other node is a root - quick exit
            if (treeNode.node == null)
                return false;
            return ((Object)treeNode.node).equals(this.node);
        }
        return false;
    }

    /**
     * Rows hash by identity to match their identity equals. Other nodes hash from their MIB node,
     * so nodes that are equal share a hash.
     */
    public final int hashCode()
    {
        // no real hashcode for mibrows ever - so take an identity hashcode
        if (this instanceof MibTreeRow)
            return super.hashCode();
        // special case for root nodes
        if (node == null)
            return 0;
        // exclusive OR with a constant value
        return ((Object)this.node).hashCode() ^ 0x19771027;
    }
}
