package com.telteno.fsa.status;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.util.SimpleVector;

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
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 *   A MibTreeNode contains information concerning one node in the MIB tree.
 *   A MibTreeNode wraps a MIBNode in the MIBTree
 *
 */
public class MibTreeNode implements IconObject, TreeNode, Debug {

  /**
   * Static caches and colors are shared by every node in the status tree.
   */
  static final JTrace T = JTrace.CREATE_TRACE(); // tracing
  // Path to dynamically loaded icons
  private static final String dynImagesPath = "mib"+File.separator+"images"+File.separator;

  /**
   * Leaf.gif is the last-resort icon for any node. The opened and closed suffixes select the
   * expanded and collapsed variants.
   */
  private static final String LeafPrefix = "Leaf";
  private static final String TablePrefix = "Table";
  private static final String openedPrefix = ".Opened";
  private static final String closedPrefix = ".Closed";
  // Map containing all frequently used icons.
  private static final HashMap icons = new HashMap(11);
  // Map containig the products icons.
  private static final HashMap productIcons = new HashMap(11);
  // Icons in status tree
  private ImageIcon[] icon = new ImageIcon[] { null, null };
  /**
   * Both arrays hold [collapsed, expanded]. productIcon holds the filtered variants that are drawn
   * for excluded products.
   */
  private ImageIcon[] productIcon = new ImageIcon[] { null, null };
  // Font for selected products.
  private static final Font boldFont = UIManager.getFont("Tree.font").deriveFont(Font.BOLD);
  // Set containig all dynamically loaded icons (gif or jpeg) (lowercase).
  static Set imageSet = Collections.synchronizedSet(new FHashSet());
  // Colors for leafs
  static Color definedColor = Color.black;
  /**
   * Black marks a reported value and red an invalid one. Gray marks a default (no status
   * reported), and the muted pink marks a default that is also invalid.
   */
  static Color invalidColor = Color.red;
  static Color defaultColor = Color.gray;
  static Color defaultInvalidColor;
  static {
    // Keeps pink's hue and brightness but forces the saturation to 0.5.
    float[] hsb = Color.RGBtoHSB(Color.pink.getRed(),Color.pink.getGreen(),Color.pink.getBlue(),null);
    hsb[1]=0.5f;
    defaultInvalidColor = Color.getHSBColor(hsb[0],hsb[1],hsb[2]);
  }
  
  final FsaPrivateApi fsa;
  // MIB node
  final MIBNode node;
  // Cache section
  private boolean cacheValid = false;
  /**
   * value and additionalInfo are cached until invalidate(). The single cacheValid flag guards
   * both.
   */
  private ExtendedVar value = null;
  private final MibTreeNode parent; 
  private String additionalInfo = new String();
  private String comments = new String();
  private boolean defValue = false;
  // Children
  private final SimpleVector children = new SimpleVector(1,1);
  // True if node's icon should be selected.
  private boolean productSelected = false;
  // True if product is part of an excluded product.
  private boolean excludedProduct = false;
  
  /**
   * Root constructor. With no MIB node, no icons are loaded and toString() returns "".
   */
  MibTreeNode(FsaPrivateApi fsa) {
    this.fsa = fsa;
    parent = null;
    node = null;
    defValue = false;
  }
  
  /**
   * Registers this tree node on its MIB node under STATUS_VIEW_TREE_NODE. The value is fetched
   * lazily by getValue().
   */
  MibTreeNode(MibTreeNode parent,MIBNode node,FsaPrivateApi fsa) {
    this.fsa = fsa;
    this.parent = parent;
    this.node = node;
    defValue = false;
    node.setProperty(StatusConstants.STATUS_VIEW_TREE_NODE,this);
    loadIcon();
  }

  /**
   * The value is supplied and marked cached, so getValue() returns it, even if null, without
   * asking the status manager.
   */
  MibTreeNode(MibTreeNode parent,MIBNode node,ExtendedVar value,FsaPrivateApi fsa) {
    this.fsa = fsa;
    this.parent = parent;
    this.node = node;
    this.value = value;
    validate();
    defValue = false;
    node.setProperty(StatusConstants.STATUS_VIEW_TREE_NODE,this);
    loadIcon();
  }

  /**
   * Lookup order: shared cache by "<numbered OID>.Closed.gif" or ".Opened.gif", then a listed file
   * in the dynamic images directory, then a type-specific bundled resource, then Leaf.gif. Results
   * go into maps shared by all nodes.
   */
  private void loadIcon() {
    
    for (int i=0; i<2; i++) {
      String iconName = "";
      boolean expanded = (i==1);
      if (node != null) {
        {
          String oid = node.getNumberedOIDString();
          // 11 is the length of ".Closed.gif" and of ".Opened.gif".
          StringBuffer sb = new StringBuffer(oid.length() + 11);
          sb.append(oid);
          if (expanded)
            sb.append(openedPrefix);
          else
            sb.append(closedPrefix);
          sb.append(".gif");
          iconName = sb.toString();
        }
        // Try to load an icon with full path name
        icon[i] = (ImageIcon)icons.get(iconName);
        if (icon[i]!=null)
          continue;
        // Try to load a dynamic icon
        if (imageSet.contains(iconName.toLowerCase())) {
          ImageIcon temp = new ImageIcon(Toolkit.getDefaultToolkit().createImage(
                                         fsa.getSessionManagerPrv().getFSAHome() 
                                         + dynImagesPath
                                         + iconName));
          // A size of -1 means the image did not load. Such an image is not cached, and the lookup
          // falls through to the bundled icons.
          if (temp.getIconHeight() != -1 && temp.getIconWidth() != -1) {
            icon[i] = temp;
            icons.put(iconName,icon[i]);
            continue;
          }
        }
        // Try to load from a jar file
        if (node instanceof MIBLeaf) {
          iconName = LeafPrefix;
          if (node.getParent()!= null && node.getParent() instanceof MIBTableEntry)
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
        if (icon[i]==null) {
          // getResource resolves relative to this class's package, so bundled icons sit beside
          // MibTreeNode.
          URL url = MibTreeNode.class.getResource(iconName);
          if (url != null) {
            icon[i] = new ImageIcon(Toolkit.getDefaultToolkit().createImage(url));
            icons.put(iconName,icon[i]);
          }
        }
      }
      // Load the default icon if needed
      if (icon[i] == null) {
        // If Leaf.gif is missing, the error is logged and the icon stays null.
        URL url = MibTreeNode.class.getResource(LeafPrefix+".gif");
        if (url == null)
          ErrorLog.log("Default icon "+LeafPrefix+".gif does not exist.");
        else {
          icon[i] = new ImageIcon(Toolkit.getDefaultToolkit().createImage(url));
          icons.put(iconName,icon[i]);
        }
      }
    }
    
    // Load the product icons
    ImageIcon temp = null;
    // Product icons are BrightnessImageFilter copies of the normal icons, cached under the same
    // names. This loop reads the icons map, so it must run after the normal-icon loop.
    for (int i=0; i<2; i++) {
      temp = null;
      String iconName = "";
      boolean expanded = (i==1);
      if (node != null) {
        {
          String oid = node.getNumberedOIDString();
          StringBuffer sb = new StringBuffer(oid.length() + 11);
          sb.append(oid);
          if (expanded)
            sb.append(openedPrefix);
          else
            sb.append(closedPrefix);
          sb.append(".gif");
          iconName = sb.toString();
        }
        // Try to load an product icon with full path name
        productIcon[i] = (ImageIcon)productIcons.get(iconName);
        if (productIcon[i]!=null)
          continue;
        temp = (ImageIcon)icons.get(iconName);        
        // If icon loaded succesfully, make a product icon.
        if (temp != null) {
          productIcon[i] = new ImageIcon(BrightnessImageFilter.createCutImage(
                  temp.getImage()));
          productIcons.put(iconName,productIcon[i]);
          continue;
        }
        // Try to load a product icon from a jar file
        if (node instanceof MIBLeaf) {
          iconName = LeafPrefix;
          if (node.getParent()!= null && node.getParent() instanceof MIBTableEntry)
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
        if (productIcon[i]==null) {
          // Icon not loaded yet. Bleach it now and load it to hash.
          temp = (ImageIcon)icons.get(iconName);        
          if (temp != null) {
            productIcon[i] = new ImageIcon(BrightnessImageFilter.createCutImage(
                    temp.getImage()));
            productIcons.put(iconName,productIcon[i]);
          }
        }
      }
      // Product icon haven't been loaded yet. Use the normal icon.
      if (productIcon[i] == null) {    
        // As a last resort, filters whichever normal icon is cached under the last name tried.
        temp = (ImageIcon)icons.get(iconName);        
        // If icon loaded succesfully, make a product icon.
        if (temp != null) {   
          productIcon[i] = new ImageIcon(BrightnessImageFilter.createCutImage(
                  temp.getImage()));
          productIcons.put(iconName,productIcon[i]);
        }    
      }
    }
  }
  
  /**
   * Products show "name versions (comments)". Leaves show "name = value" when the representation
   * is non-empty. Other nodes show only their name.
   */
  public String toString() {
    if (node == null)
      return "";
    StringBuffer visRep = new StringBuffer(node.getName());
    if (node instanceof MIBProduct) {
      visRep.append(' ').append(getAdditionalInfo());
      String comments = getComments();
      if (comments != null && comments.length()>0)
        visRep.append(" (").append(comments).append(')');
    } else if (node instanceof MIBLeaf) {
      String valueToShow = fsa.getStatusManagerPrv().getValueVisualRepresentation((MIBLeaf)node,(SnmpVar)getValue());
      if (valueToShow != null && valueToShow.length()>0)
        visRep.append(" = ").append(valueToShow);
    }
    return visRep.toString();
  }

  /**
   * Get the MIB node.
   * @return the MIB node.
   */
  public final MIBNode getMIBNode() { return node; }
  
  /**
   * Check if the cache is valid.
   * @return <code>true</code> if the cache is currently valid, 
   *          <code>false</code> otherwise.
   */
  final boolean isCacheValid() {
    return cacheValid;
  }
    
  /**
   * Validate the cache. 
   */
  void validate() {
    cacheValid = true;
  }
  
  /**
   * Invalidate the cache.
   */
  void invalidate() {
    cacheValid = false;
  }
  
  /**
   * Set whether the product was excluded because of an exclusion.
   * @param value <code>true</code> if excluded, <code>false</code> otherwise.
   */
  void setExcluded(boolean value) {
    excludedProduct = value;
  }
  
  /**
   * Force notify for tree model.
   */
  void nodeChanged() {
    // Invalidating first makes the repaint triggered by the model re-read the value and the
    // additional info.
    invalidate();
    JTree mibTree = (JTree)fsa.getGUIManagerPrv().getStatusView().getUIComponent();
    ((DefaultTreeModel)mibTree.getModel()).nodeChanged(this);
    return;
  }
  /**
   * Get the current value.
   * @return the value.
   */
  public ExtendedVar getValue() { 
    if (isCacheValid())
      return value;
    // The root and plain tree nodes (MIBTree but not MIBTable) have no value. Null is returned
    // without marking the cache valid.
    if (node == null || (node instanceof MIBTree && !(node instanceof MIBTable)))
      return null;
    value = fsa.getStatusManagerPrv().getStatus(node.getNumberedOIDString());
    // A null status means nothing was reported. The node is then flagged default and drawn gray.
    setDefault(value == null);
    validate();
    return value;
  }
  
  /**
   * Joins installed product versions with ", ", e.g. "5.0, 5.1". The shared cacheValid flag means
   * that after this runs, getValue() returns its cached field until invalidate().
   */
  final String getAdditionalInfo() {
    if (isCacheValid())
      return additionalInfo;
    if (node == null || !(node instanceof MIBProduct)) {
      productSelected = false;
      return new String();
    }
    StringBuffer addInfo = new StringBuffer();
    Domain domain = fsa.getDomainManagerPrv().getCurrentDomain();
    boolean isProducts = false;
    // With no current domain the info is empty and the product is not bold.
    if (domain != null) {
      Enumeration e = fsa.getStatusManagerPrv().getInstalledProductVersions((MIBProduct)node,domain);
      while (e.hasMoreElements()) {
        isProducts = true;
        addInfo.append(e.nextElement().toString());
        if (e.hasMoreElements())
          addInfo.append(", ");
      }
    }
    additionalInfo = addInfo.toString();
    validate();
    // productSelected, and so the bold font, is set only when at least one version exists.
    if (isProducts)
      productSelected = true;
    else
      productSelected = false;
    return additionalInfo;
  }
  
  /**
   * Comments are not cached. nodeChanged() redraws the label with them.
   */
  final void setComments(String comments) {
    this.comments = comments;
    nodeChanged();
  }
  
  final String getComments() {
    return comments;
  }
  
  final void setDefault(boolean def) {
    defValue = def;
  }
  
  final boolean isDefault() {
    return defValue;
  }

  /**
   * Append a child node to the children list.
   * @param child the MibTreeNode-object that is to be added.
   * @see #insertAt
   * @see #children
   */
  public final void add(MibTreeNode child) { 
    children.add(child);
  }
  
  /**
   * Insert the child node in the children list at the given index.
   * @param child the object that is to be inserted.
   * @param index the index in the list at which the node is to be inserted.
   * @see add
   * @see children
   */
  public final void insertAt(MibTreeNode child, int index) {
    children.add(index,child);
  }
  /**
   * Put the child node in the children list at the given index.
   * Replaces the current child at the specified position.
   * @param child the object that is to be put.
   * @param index the index in the list at which the node is to be put.
   * @see #insertAt
   * @see #children
   */
  final void setAt(MibTreeNode child, int index) {
    children.set(index,child);
  }
  /**
   * Get the index of the node in this node.
   * @param child the object of which index is wanted.
   * @return the index of the child is found, -1 otherwise.
   * @see #children
   */
  final int indexOf(MibTreeNode child) {
    return children.indexOf(child);
  }

  /**
   * Remove the children nodes.
   * @see #children
   */
  public final void removeChildren() { 
    children.clear();
  }

  
  /**
   * Return the child at the given index.
   * Should be used with a for-loop together with getChildCount(). 
   * @see NortaZo.util.SimpleVector#get
   * @return the child in children list.
   */
  public final TreeNode getChildAt(int childIndex) { 
    return (TreeNode)children.get(childIndex); 
  }

  
  /**
   * Return the number of elements in the children list.
   * @see NortaZo.util.SimpleVector#size
   * @return the number of children.  
   */
  public final int getChildCount() { 
    return children.size(); 
  }
  
  /**
   * Get elements of the children list in an Enumeration.
   * @see NortaZo.util.SimpleVector#elements
   * @return the elements of this collection as an Enumeration.
   */
  public final Enumeration children() { return children.elements(); }  
  
  /**
   * Return the children as a Enumeration.
   * @see NortaZo.util.SimpleVector#elements
   * @see children
   * @return the elements
   */
  public final Enumeration getChildren() { return children.elements(); }
  /**
   * Get the child node for the node given as parameter.
   * @param node the node to search for.
   * @return The MibTreeNode of the child Leaf, or null if not found.
   */
  public final MibTreeNode getChild(MIBNode node) {
    // Matches children by MIB node ID, not equals(). Every child must wrap a non-null node.
    Enumeration e = children.elements();
    while (e.hasMoreElements()) {
      MibTreeNode cNode = (MibTreeNode)e.nextElement();
      if (cNode.node.getID() == node.getID())
        return cNode;
    }
    return null;
  }

  /**
   * Get the index of the node given.
   * Should only be used as parameter for getChildAt.
   * @param node the node of which index is wanted.
   * @return the index of the child is found, -1 otherwise.
   */
  public final int getIndex(TreeNode node) {
    // Uses equals(), so a non-row child matches any tree node that wraps an equal MIB node.
    return children.indexOf(node);
  }
  
  /**
   * Get parent node of this node.
   * @return Parent node of this node.
   */
  final MibTreeNode getParentNode() {
    return parent;
  }
  
  /**
   * Same as getParentNode() but uses TreeNode as return value.
   * @return The parent.
   */
  public final TreeNode getParent() {
    return parent;
  }
  
  /**
   * Checks whether this node allows children.
   * @return true if this node allows children, else false.
   */
  public final boolean getAllowsChildren() {
    // Depends on the MIB node type, unlike isLeaf(), which reflects current children. The root
    // with a null node allows children.
    return !(node instanceof MIBLeaf);
  }

  /**
   * Check if this node is a leaf.
   * @return True if the node is a leaf, false otherwise.
   * @see children
   */
  public final boolean isLeaf() { return children.size()==0; }
  
  /**
   * Fills the image set with file names of all dynamically loadable icons.
   * @param fsaHome Directory of fsa installation.
   * @see #imageSet
   */
  static void fillImageSet(String fsaHome) {
    // Clearing first drops names that were removed from disk. A missing directory leaves the set
    // empty.
    imageSet.clear();
    String[] list = new File(fsaHome+dynImagesPath).list();
    if (list == null)
      return;
    int i = list.length;
    while(--i>=0)
      imageSet.add(list[i].toLowerCase());
  }
  
  /**
   * Return the font that the iconable should be rendered.
   * @return null, or the font.
   */
  public final Font getObjectFont() { return productSelected?boldFont:null; }
  
  /**
   * Return the icon count of this iconable. 
   * @return the icon count.
   */
  public final int getObjectIconCount() { return 1; }
  
  /**
   * Get the icon of given index.
   * @param iconIndex index (0-((getObjectIconCount()-1)))
   * @return the icon of given index.
   */
  public final Icon getObjectIcon(int iconIndex,boolean expanded) { 
    // Index 1 is expanded and 0 collapsed. iconIndex is ignored because the count is always 1.
    return (excludedProduct) ? productIcon[(expanded) ? 1 : 0] : icon[(expanded) ? 1 : 0]; 
  }
  
  /**
   * Get the color for rendering object's text.
   * @return the color.
   */
  public final Color getObjectColor() { 
    // An invalid SnmpVar, or one failing its restriction's type or acceptability check, is drawn
    // red, or muted pink when default.
    ExtendedVar value = getValue();
    if (value != null && value instanceof SnmpVar) {
      SnmpVar snmpValue = (SnmpVar)value;
      if (!snmpValue.isValid()) {
        if (defValue)
          return defaultInvalidColor;
        return invalidColor;
      }
      PolicyRestriction restr = snmpValue.getPolicyRestriction();
      if (restr != null) {
        if (!restr.isCorrect(snmpValue.getType()) || !restr.isAcceptable(snmpValue)) {
          if (defValue)
            return defaultInvalidColor;
          return invalidColor;
        }
      }
    }
    if (defValue)
      return defaultColor; 
    return definedColor;
  }
  
  /**
   * Get the toolTip text for this object.
   * @return the tool tip text for this object.
   */
  public final String getObjectToolTipText() {
    return null;
  }
  
  /**
   * Get the toolTip text for a icon.
   * @param iconIndex index (0-((getObjectIconCount()-1)))
   * @return the tool tip text for the icon.
   */
  public final String getObjectIconToolTipText(int iconIndex) {
    return null;
  }
    
  /**
   *   A row node is only equal to itself. Other nodes are equal
   *   when they wrap equal MIB nodes.
   *   @param obj the other object this object is compared to
   *   @return true if the objects are equal, false otherwise.
   */
  public final boolean equals(Object obj) {
    // Rows compare by identity because many rows wrap the same table-entry MIB node. hashCode
    // follows the same split.
    if (this instanceof MibTreeRow)
      return this == obj;
    // If same object
    if (obj == this)
      return true;

    // Try cast, catch exception
    if (obj == null)
      return false;
    // A ClassCastException means obj is not a tree node, so the result is false.
    try {
      MibTreeNode treeNode = (MibTreeNode)obj;
      // If same oid
      if (treeNode.node == node)
        return true;
      // If other OID is null
      if (treeNode.node == null)
        return false;
      // Compare the OIDs
      if (!treeNode.node.equals(node))
        return false;
      return true;
    } catch (ClassCastException ex) {
      return false;
    }
  }

  /**
   * Return hash code of the node.
   * @return hashcode of the MIB node if has been set, 0 otherwise.
   */
  public final int hashCode() {
    if (this instanceof MibTreeRow)
      return super.hashCode();
    if (node==null)
      return 0;
    // Equal MIB nodes give equal hashes. XOR with a fixed constant keeps that property.
    return node.hashCode() ^ (int)0x19771027;
  }
}
