/*
 * Adapts a MIB node to Swing's TreeNode and the IconObject rendering hooks for the advanced status
 * tree. Each node fetches its status value lazily from the status manager for the selected host.
 * Product nodes also fetch their installed versions. Both are kept until invalidate or nodeChanged
 * clears the cache, after which the tree model is told to redraw the node. Rendering calls
 * toString, getObjectColor, getObjectFont and getObjectIcon, which trigger those fetches. Icons
 * for both expanded states are resolved per node into static caches shared by all nodes, and each
 * node with a MIB node registers itself on it under STATUS_VIEW_TREE_NODE_PROPERTY.
 */
package com.telteno.fspmc.ui.advanced.status;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIBCompany;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.editors.ValueEditor;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FTree;
import com.telteno.common.awt.IconObject;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ErrorLog;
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
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class MibTreeNode implements IconObject, TreeNode
{
    /**
     * Longest value text shown in a leaf label before it is cut and suffixed with "...".
     */
    private static final int MAX_VISUAL_REP_LENGTH = 100;
    
    /**
     * Appended directly to the home path in fillImageSet, so that path must end with a separator.
     */
    private static final String dynImagesPath =
    	"mib" + File.separator + "images" + File.separator;

    /**
     * Key for the company icon; it differs from every name loadIcon builds from a type, since
     * those end in .gif or .png.
     */
    private static final String FSC_ICON_NAME = "<fsc>";

    /**
     * Icons by resource name, shared by all nodes; the excluded map holds the cut versions derived
     * from them under the same keys.
     */
    private static final Map<String, Icon> ICONS = new HashMap<String, Icon>(16);
    private static final Map<String, Icon> EXCLUDED_ICONS = new HashMap<String, Icon>(16);

    private static final Font BOLD_FONT = UIManager.getFont("Tree.font").deriveFont(Font.BOLD);
    
    /**
     * Lower-cased file names found by fillImageSet in the MIB image folder.
     */
    static Set<String> imageSet = Collections.synchronizedSet(new HashSet<String>());
    
    /**
     * Label colours chosen by getObjectColor: the plain pair for nodes with a value of their own,
     * the inherited pair when the node is flagged default.
     */
    static Color definedColor         = ValueEditor.TEXT_COLOR;
    static Color invalidColor         = ValueEditor.TEXT_REDDEN_COLOR;
    static Color defaultColor         = ValueEditor.TEXT_INHERITED_COLOR;
    static Color defaultInvalidColor  = ValueEditor.TEXT_REDDEN_INHERITED_COLOR;

    protected final FspmcApi fspmc;

    private final ImageIcon[] icon = { null, null };
    private final ImageIcon[] productIcon = { null, null };

    /**
     * Null only for the top-level node built by the one-argument constructor.
     */
    final MIBNode node;
    /**
     * One flag covers both value and additionalInfo: whichever getter runs first after
     * invalidation refreshes its own field and marks the whole cache valid.
     */
    private boolean cacheValid = false;
    private ExtendedVar value = null;
    private final MibTreeNode parent;
    private String additionalInfo = "";
    private String comments = "";
    private boolean defValue = false;

    private final List<MibTreeNode> children = new ArrayList<MibTreeNode>();
    /**
     * Set by getAdditionalInfo when at least one installed version was found; makes getObjectFont
     * return bold.
     */
    private boolean productSelected = false; 
    /**
     * Makes getObjectIcon return the cut productIcon set instead of icon.
     */
    private boolean excludedProduct = false;

    public static final String STATUS_VIEW_TREE_NODE_PROPERTY = "StatusViewTreeNode";
    
    static {
    	// Preloading lets product and company nodes use the style icon without a resource lookup;
    	// the cast in loadIcon requires it to be an ImageIcon.
    	ICONS.put(FSC_ICON_NAME, Style.COMPANY_ICON_16X16);
    }

    //
    // Constructor for top level node
    //
    MibTreeNode(FspmcApi fspmc)
    {
        // The top-level node never runs loadIcon, so both icon arrays stay null for it.
        this.fspmc = fspmc;
        parent = null;
        node   = null;
        defValue = false;
    }

    MibTreeNode(MibTreeNode parent, MIBNode node, FspmcApi fspmc)
    {
        this.fspmc = fspmc;
        this.parent   = parent;
        this.node     = node;
        this.defValue = false;
        // Stores this node on the MIB node so it can be looked up from there.
        node.setProperty(STATUS_VIEW_TREE_NODE_PROPERTY, this);
        loadIcon(); 
    }

    MibTreeNode(MibTreeNode parent, MIBNode node,
        ExtendedVar value, FspmcApi fspmc)
    {
        this.fspmc    = fspmc;
        this.parent   = parent;   
        this.node     = node;
        this.value    = value;
        // Marking the cache valid makes getValue return the supplied value instead of fetching
        // status for the selected host.
        validate();
        this.defValue = false;
        node.setProperty(STATUS_VIEW_TREE_NODE_PROPERTY, this);
        loadIcon(); 
    }

    /**
     * Resolves the closed (index 0) and expanded (index 1) icons, then the cut variants used when
     * the node is excluded.
     */
    private void loadIcon()
    {
        for (int i = 0; i < 2; ++i)
        {
            String iconName = "";
            boolean expanded = (i == 1);

            if (node != null)
            {
                // Only the first matching branch is used, so the check order decides the icon for
                // node types that match more than one; other types keep the empty name.
                if (node instanceof MIBLeaf)
                {
                    iconName = ((MIBLeaf)node).getSNMPTypeName() + ".gif" ;
                }
                else if (node instanceof MIBTableEntry)
                {
                    if (expanded)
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
                    if (expanded)
                    {
                        iconName = "TableOpened.gif";
                    }
                    else
                    {
                        iconName = "TableClosed.gif";
                    }
                }
                else if (node instanceof MIBProduct
                    || node instanceof MIBCompany)
                {
                	iconName = FSC_ICON_NAME;
                }
                else if (node instanceof MIBTree)
                {
                    if (expanded)
                    {
                        iconName = "TreeOpened.png";
                    }
                    else
                    {
                        iconName = "TreeClosed.png";
                    }
                }


                // Looks in the shared cache first, then for a resource next to this class; the
                // cast requires every cached icon to be an ImageIcon.
                icon[i] = (ImageIcon)ICONS.get(iconName);
                if (icon[i] == null) {
                	URL url = MibTreeNode.class.getResource(iconName);
                    if (url != null) {
                    	icon[i] = new ImageIcon(
                    			Toolkit.getDefaultToolkit().createImage(url));
                        ICONS.put(iconName, icon[i]);
                    }
                }
            }

            // Falls back to Leaf.png and caches it under the unresolved name, so later nodes with
            // that name get the leaf icon without another lookup.
            if (icon[i] == null)
            {
                URL url = MibTreeNode.class.getResource("Leaf.png");
                
                if (url != null) {
                	icon[i] = new ImageIcon(
                			Toolkit.getDefaultToolkit().createImage(url));
                    ICONS.put(iconName, icon[i]);
                }
                else
                {
                    ErrorLog.log("Default icon Leaf.png does not exist.");
                }
            }
        }
        
        // Second pass derives the excluded icons from the ones the first loop cached in ICONS
        // under the same names, so it depends on that loop running first.
        for (int i = 0; i < 2; ++i)
        {
            String iconName = "";
            boolean expanded = (i == 1);

            if (node != null)
            {
                if (node instanceof MIBLeaf)
                {
                    iconName = ((MIBLeaf)node).getSNMPTypeName() + ".gif" ;
                }
                else if (node instanceof MIBTableEntry)
                {
                    if (expanded)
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
                    if (expanded)
                    {
                        iconName = "TableOpened.gif";
                    }
                    else
                    {
                        iconName = "TableClosed.gif";
                    }
                }
                else if (node instanceof MIBProduct
                    || node instanceof MIBCompany)
                {
                	iconName = FSC_ICON_NAME;
                }
                else if (node instanceof MIBTree)
                {
                    if (expanded)
                    {
                        iconName = "TreeOpened.png";
                    }
                    else
                    {
                        iconName = "TreeClosed.png";
                    }
                }

                // Reuses a cut icon already derived for this name; otherwise one is made from the
                // normal icon and cached for all nodes.
                productIcon[i] = (ImageIcon)EXCLUDED_ICONS.get(iconName);
                if (productIcon[i] == null) {
                	ImageIcon temp = (ImageIcon)ICONS.get(iconName);
                    if (temp != null) {
                    	productIcon[i] = new ImageIcon(
                    			UiUtils.createCutImage(temp.getImage()));
                        EXCLUDED_ICONS.put(iconName, productIcon[i]);
                    }
                }
            }

            if (productIcon[i] == null)
            {
                ImageIcon temp = (ImageIcon)ICONS.get(iconName);
                if (temp != null) {
                	productIcon[i] = new ImageIcon(
                			UiUtils.createCutImage(temp.getImage()));
                    EXCLUDED_ICONS.put(iconName, productIcon[i]);
                }
            }
        }
    }

    /**
     * Label text: the name alone for plain nodes, with installed versions and comments for
     * products, with the formatted value for leaves; the top-level node shows as empty.
     */
    public String toString()
    {
        if (node == null)
        {
            return "";
        }

        StringBuilder visRep = new StringBuilder(node.getName());

        if (node instanceof MIBProduct)
        {
            // Example: name P with versions "1.0, 2.0" and comments c gives "P 1.0, 2.0 (c)"; with
            // no versions a trailing space remains.
            visRep.append(' ').append(this.getAdditionalInfo());
            String comments = this.getComments();
            if ((comments != null) && (comments.length() > 0))
            {
                visRep.append(" (").append(comments).append(')');
            }
        }
        else if (node instanceof MIBLeaf)
        {
            // Calling getValue here may fetch status when the cache is invalid; the cast expects
            // leaf values to be SnmpVar or null.
            String valueToShow = fspmc.getStatusManagerPrv().
                getValueVisualRepresentation((MIBLeaf)node, (SnmpVar)this.getValue());
            if ((valueToShow != null) && (valueToShow.length() > 0))
            {
                // A 150-character value shows as its first 100 characters plus "...", 103 in all.
                if (valueToShow.length() > MAX_VISUAL_REP_LENGTH) {
                	valueToShow = valueToShow.substring(0, MAX_VISUAL_REP_LENGTH) + "...";
                }
                visRep.append(" = " ).append(valueToShow);
            }
        }

        return visRep.toString();
    }

    public final MIBNode getMIBNode()
    {
        return node;
    }

    final boolean isCacheValid()
    {
        return cacheValid;
    }

    void validate()
    {
        cacheValid = true;
    }

    void invalidate()
    {
        cacheValid = false;
    }

    void setExcluded(boolean value)
    {
        excludedProduct = value;
    }

    /**
     * Clears the cache and asks the status view's tree model to repaint this node, whose next
     * render refetches; the view registered as Adv.StatusView must be a StatusView.
     */
    void nodeChanged()
    {
        invalidate();
        StatusView statusView = (StatusView)fspmc.getFspmcGUIManager().
                getViewById("Adv.StatusView");
        FTree mibTree = statusView.getTree();
        ((DefaultTreeModel)mibTree.getModel()).nodeChanged(this);
    }

    /**
     * Returns the cached value, or fetches it by the node's numbered OID when the selected domain
     * is a Host; any other domain yields null and marks the node default.
     */
    public ExtendedVar getValue()
    {
        if (isCacheValid())
        {
            return value;
        }

        // By operator precedence this reads (node set and not a MIBTree) or a MIBTable, so tables
        // are fetched while other tree nodes and the top-level node return null without caching.
        if (node != null && !(node instanceof MIBTree)
                || (node instanceof MIBTable))
        {
            Domain selectedDomain = fspmc.getGUIManager().getSelectedDomain();
            if (selectedDomain instanceof Host) {
                value = fspmc.getStatusManagerPrv().
                    getStatus((Host) selectedDomain, node.getNumberedOidString());
            } else {
            	value = null;
            }
            // No status value means the node is drawn in the inherited colours.
            setDefault(value == null);
            validate();
            return value;
        }
        else
        {
            return null;
        }
    }

    /**
     * Comma-joins the installed versions of a product for the selected domain; versions 1.0 and
     * 2.0 give "1.0, 2.0".
     */
    final String getAdditionalInfo()
    {
        if (isCacheValid())
        {
            return additionalInfo;
        }

        if (node != null && (node instanceof MIBProduct))
        {
        	StringBuilder addInfo = new StringBuilder();
            Domain domain = fspmc.getGUIManager().getSelectedDomain();
            boolean isProducts = false;

            // With no domain selected the info stays empty and the product is not bold.
            if (domain != null)
            {
                Enumeration<String> e = fspmc.getStatusManagerPrv().
                    getInstalledProductVersions((MIBProduct)node, domain);
                while (e.hasMoreElements())
                {
                    isProducts = true;
                    addInfo.append(e.nextElement());
                   
                    // The separator goes only between entries, so there is no trailing comma.
                    if(e.hasMoreElements()){
                    	addInfo.append(", ");
                    }
                }
            }

            additionalInfo = addInfo.toString();
            validate();
            // Only updated on a refresh; while the cache is valid the previous bold state stays.
            productSelected = isProducts;
            return additionalInfo;
        }
        else
        {
            // Non-products are never bold and never mark the cache valid.
            productSelected = false;
            return "";
        }
    }

    /**
     * Comments appear in product labels via toString; changing them redraws the node, which also
     * invalidates the cached value and info.
     */
    final void setComments(String comments)
    {
        this.comments = comments;
        nodeChanged();
    }

    final String getComments()
    {
        return comments;
    }

    final void setDefault(boolean def)
    {
        defValue = def;
    }

    final boolean isDefault()
    {
        return defValue;
    }

    /**
     * These child edits do not notify the tree model; the caller has to fire the matching model
     * event.
     */
    public final void add(MibTreeNode child)
    {
        children.add(child);
    }

    public final void insertAt(MibTreeNode child, int index)
    {
        children.add(index, child);
    }

    final void setAt(MibTreeNode child, int index)
    {
        children.set(index, child);
    }

    /**
     * indexOf and getIndex search via equals, so an ordinary node is found through any other
     * wrapper of the same MIB node, while rows match only themselves.
     */
    final int indexOf(MibTreeNode child)
    {
        return children.indexOf(child);
    }

    public final void removeChildren()
    {
        children.clear();
    }

    public final TreeNode getChildAt(int childIndex)
    {
        return (TreeNode)children.get(childIndex);
    }

    public final int getChildCount()
    {
        return children.size();
    }

	public final Enumeration children()
    {
        return Collections.enumeration(children);
    }

	/**
	 * Linear search comparing getId() with ==; returns the first match or null.
	 */
	public final MibTreeNode getChild(MIBNode node)
    {
        for (MibTreeNode cNode: children)
        {
            if (cNode.node.getId() == node.getId())
            {
                return cNode;
            }
        }

        return null; 
    }

    public final int getIndex(TreeNode node)
    {
        return children.indexOf(node);
    }

    final MibTreeNode getParentNode()
    {
        return parent;
    }

    public final TreeNode getParent()
    {
        return parent;
    }

    /**
     * Decided by MIB type, while isLeaf depends only on added children, so a table or tree node
     * with no children yet renders as a leaf.
     */
    public final boolean getAllowsChildren()
    {
        return !(node instanceof MIBLeaf);
    }

    public final boolean isLeaf()
    {
        return children.isEmpty();
    }
    
    /**
     * Replaces imageSet with the lower-cased names of the files in fsaHome + mib/images/; fsaHome
     * must end with a separator and the folder must exist.
     */
    static void fillImageSet(String fsaHome)
    {
        imageSet.clear();

        String[] list = (new File(fsaHome + dynImagesPath)).list();
        for (int i = list.length; --i >= 0;)
        {
            // The English locale keeps lower-casing independent of the default locale, such as the
            // Turkish dotted and dotless i.
            imageSet.add(list[i].toLowerCase(Locale.ENGLISH));
        }
    }

    public final Font getObjectFont()
    {
        if (productSelected)
        {
            return BOLD_FONT;
        }

        return null;
    }

    /**
     * One icon per node, which is why getObjectIcon ignores its index.
     */
    public final int getObjectIconCount()
    {
        return 1;
    }

    public final Icon getObjectIcon(int i, boolean expanded)
    {
        // Top-level nodes never load icons, so they return null here.
        if (excludedProduct)
        {
            return productIcon[expanded ? 1 : 0];
        }
        else
        {
            return icon[expanded ? 1 : 0];
        }
    }

    /**
     * An invalid SnmpVar, or one whose restriction rejects its type or value, gets the invalid
     * colour, otherwise the defined colour; each switches to its inherited variant when the node
     * is default. Non-SnmpVar values such as tables depend only on the default flag.
     */
    public final Color getObjectColor()
    {
        // May fetch status when the cache is invalid.
        ExtendedVar value = getValue();
        if (value != null && value instanceof SnmpVar)
        {
            SnmpVar snmpValue = (SnmpVar)value;
            if (!snmpValue.isValid())
            {
                if (defValue)
                {
                    return defaultInvalidColor;
                }
                return invalidColor;
            }
            PolicyRestriction restr = snmpValue.getPolicyRestriction();
            if (restr != null && (!restr.isCorrect(snmpValue.getType()) ||
                    !restr.isAcceptable(snmpValue)))
            {
                if (defValue)
                {
                    return defaultInvalidColor;
                }
                return invalidColor;

            }
        }
        if (defValue)
        {
            return defaultColor;
        }

        return definedColor;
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
     * Non-row nodes are equal when they wrap the same or an equal MIB node; two nodes without a
     * MIB node are equal.
     */
    public final boolean equals(Object obj)
    {
        if (this instanceof MibTreeRow)
        {
            // MibTreeRows of one MibTreeTable share the same MIB node,
            // so node equality is not enough.
            return (this == obj);
        }

        if (obj == this)
        {
            return true;
        }

        if (obj instanceof MibTreeNode)
        {
            MibTreeNode treeNode = (MibTreeNode)obj;
            if (treeNode.node == this.node)
            {
                return true;
            }

            if (treeNode.node == null)
            {
                return false;
            }

            if (treeNode.node.equals(this.node))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Rows hash by identity, a node without a MIB node hashes to 0, and others hash from the MIB
     * node mixed with a fixed constant, so nodes equal through their MIB node share a hash.
     */
    public final int hashCode()
    {
        if (this instanceof MibTreeRow)
        {
            // MibTreeRows of one MibTreeTable share the same MIB node,
            // so node equality is not enough.
        	return super.hashCode();
        }

        if (node == null)
        {
            return 0;
        }

        return (node.hashCode() ^ 0x19771027);
    }
}
