package NortaZo.TelteNo.Administrator.domain;

import com.telteno.common.awt.UiUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.style.Style;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/** An object representing a super-domain. Super-domains are used to group other
 *  domains (host domains also) together.
 */
public final class SuperDomain extends Domain {
    private static final long serialVersionUID = -2136504812381232490L;

    //****************************** Statics ************************************
    
    public static final ImageIcon DOMAIN_ICON = Style.getCommonIcon("domain", 16);
    /**
     * Built from DOMAIN_ICON, so it must stay declared after it; static fields initialise in
     * textual order.
     */
    public static final ImageIcon DOMAIN_CUT_ICON = new ImageIcon(UiUtils.createCutImage(DOMAIN_ICON.getImage()));
    
    /**
     * Both icons come from the same 16-pixel image, so this height holds for either one.
     */
    public static int getMaxIconHeight() {return DOMAIN_ICON.getIconHeight();}
    
    //*************************** Instance variables ****************************
    
    private transient List<Domain> subDomains = new ArrayList<Domain>();//contains Domains
    /**
     * Set only by readObject: the lower-cased IDs of the children that were serialized. It stays
     * null for instances that were never deserialized.
     */
    public transient Set<String> childIDSet = null;
    /**
     * Counts the children that are SuperDomains. addChild and both remove methods keep it current
     * so getSubdomainsCount needs no scan.
     */
    private transient int policySubdomainsCount = 0;
    /**
     * When false, addChild appends without ordering until sort() runs. After deserialization this
     * reads false, because field initializers do not run for a deserialized Serializable object.
     */
    private transient boolean sorted = true;
    
    private boolean autoupdateProperties = true;
    
    //*************************** Public methods ********************************
    
    public SuperDomain() {
        super();
    }
    
    /**
     * The copy shares the original's child list, so children added or removed through either
     * object are seen by both. The super-domain count is copied from the original.
     */
    public SuperDomain(SuperDomain domain) {//as a copy
        super(domain);
        
        this.subDomains = domain.subDomains;//Do a shallow copy
        this.policySubdomainsCount = domain.policySubdomainsCount;
        this.autoupdateProperties = domain.autoupdateProperties;
    }
    
    public SuperDomain(final String name) {
        super();
        this.name = name;
    }
    
    /** Returns the name of this super-domain.
     */
    public synchronized String getName() {
        return this.name;
    }
    
    /** Sets the name of this super-domain.
     * @return true if the name was changed.
     */
    public synchronized boolean setName(final String name) {
        // Returns false when the name is unchanged, so callers can skip change handling.
        if (!ObjectUtils.equal(this.name, name)) {
            this.name = name;
            return true;
        } else {
            return false;
        }
    }//end setName(String)
    
    public synchronized boolean setAutoupdateProperties(boolean update) {
        // Reports whether the flag actually changed, not the new value.
        boolean retVal = (this.autoupdateProperties != update);
        this.autoupdateProperties = update;
        return retVal;
    }
    
    public synchronized boolean getAutoupdateProperties() {
        return this.autoupdateProperties;
    }

    //*************** Sub-domain (TreeNode) methods **************
    
    public synchronized int getChildCount() {
        return subDomains.size();
    }
    
    public synchronized Domain getChildAt(int index) {
        return subDomains.get(index);
    }
    
    public synchronized Domain[] getChildren() {
        Domain[] childrenCopy = new Domain[subDomains.size()];//ensure correct size
        // The array is already the right size, so toArray fills it and returns that same array.
        childrenCopy = subDomains.toArray(childrenCopy);
        return childrenCopy;
    }
    
    public synchronized List<Domain> getChildListCopy() {
        return new ArrayList<Domain>(subDomains);
    }
    
    public synchronized int indexOf(Domain child) {
        return subDomains.indexOf(child);
    }
    
    /**
     * While sorted, keeps the children in compareTo order and returns the insert position.
     * Example: with [a, c, e], adding f appends at 3 after one comparison. Adding d is not greater
     * than e, so binarySearch returns -3 and d goes in at 2.
     */
    public synchronized int addChild(Domain domain) {//add using binary search
        //Returns the index of the added child
        
        int returnIndex = -1;
        final int numChildren = subDomains.size();
        final boolean addAtEndOfList;
        
        if (numChildren == 0 || !sorted) {
            addAtEndOfList = true;//don't do binary search on empty or presumably unsorted lists
        } else {
            final int comparisonResult = domain.compareTo(subDomains.get(numChildren-1));
            addAtEndOfList = (comparisonResult > 0);
        }
            
        /* A domain that compares equal to the last one also goes through the binary search.
         */
        
        if (addAtEndOfList) {//add at end
            returnIndex = numChildren;
            subDomains.add(domain);
        } else {
            returnIndex = Collections.binarySearch(subDomains, domain);
            // A miss returns -(insertion point) - 1; this turns it back into the insertion point.
            // A hit inserts in front of the equal element.
            if (returnIndex < 0) returnIndex = -returnIndex -1;
            subDomains.add(returnIndex, domain);
        }
        
        if (domain instanceof SuperDomain) policySubdomainsCount ++;
        
        return returnIndex;
    }
    
    /** Removes the given child from this node's children.
     */
    public synchronized void removeChild(Domain domain) {
        // Removes the first element that indexOf finds equal to domain.
        int i = this.indexOf(domain);
        if (i >= 0) subDomains.remove(i);//remove requires an index
        
        if (domain instanceof SuperDomain) policySubdomainsCount --;
    }
    
    public synchronized void removeChildren(final int[] indices) {
        //Add all children to remove in the ArrayList and remove them in one go,
        //so that the indices stay valid while collecting.
        final List<Domain> removedChildren = new ArrayList<Domain>(indices.length);
        // Nothing leaves the list until removeAll, so every index still refers to the list as it
        // was on entry. Each index must be within range.
        for (int i = indices.length; --i >= 0; ) {
            Domain domain = subDomains.get(indices[i]);
            if (domain != null) {
                domain.parent = null;
                removedChildren.add(domain);
                if (domain instanceof SuperDomain) policySubdomainsCount --;
            }
        }
        // removeAll matches by equals, so every element equal to a collected child is removed.
        subDomains.removeAll(removedChildren);
    }
    
    public synchronized int getSubdomainsCount() {//fast way to return the number of sub-domains which are SuperDomains
        return policySubdomainsCount;
    }
    
    /** Checks if this domain has any hosts (directly or indirectly).
     */
    public boolean containsHosts() {
        // Iterates a snapshot from getChildren, so the loop runs unsynchronized while the list may
        // change. The same holds for the other tree walks below.
        for (Domain child : getChildren()) {
            if (child.containsHosts()) return true;
        }
        return false;
    }//end containsHosts()
    
    @Override
    public Domain findDescendant(long targetID) {
        if (getID() == targetID) return this;
        
        for (Domain child : getChildren()) {
            Domain descendant = child.findDescendant(targetID);
            if (descendant != null) return descendant;
        }
        return null;
    }//end findDescendant
    
    @Override
    public boolean isDescendant(Domain domain) {
        // Starts at the parent, so a domain never counts as its own descendant. The walk ends at a
        // domain whose parent is null.
        for (Domain selfOrParent = domain.getParent(); selfOrParent != null; selfOrParent = selfOrParent.getParent()) {
            if (selfOrParent == this) return true;
        }
        return false;
    }
    
    @Override
    public List<Host> getDescendantHosts(List<Host> descendantHosts) {
        // A null list starts a new one. Every child appends to the same list, so one call gathers
        // all hosts below this domain.
        if (descendantHosts == null) descendantHosts = new ArrayList<Host>();
        for (Domain childDomain : getChildren()) childDomain.getDescendantHosts(descendantHosts);
        return descendantHosts;
    }//end getDescendantHosts(List)
    
    @Override
    public void addDescendantsAndSelf(List<Domain> list) {
        // Pre-order: this domain comes before its sub-domains.
        list.add(this);
        for (Domain subDomain : this.getChildren()) {
            subDomain.addDescendantsAndSelf(list);
        }
    }
    
    //***************** from TreeNode *******************

    public synchronized String toString() {
        return name;
    }
    
    public synchronized Icon getObjectIcon(int size, boolean open) {
        // Neither size nor open changes the result; only the cut flag picks the icon.
        return cut ? DOMAIN_CUT_ICON : DOMAIN_ICON;//size is ignored
    }
    
    public synchronized void sort() {
        // Sorts only after something cleared the flag. Otherwise addChild already kept the order.
        if (!sorted) {
            Collections.sort(subDomains);
            sorted = true;
        }
    }
    
    //*********** Internal classes and methods * ***********
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        
        // Children are not restored here, only their IDs. The child list starts empty.
        String[] readChildIDs = (String[])in.readObject();
        
        final int numChildren = readChildIDs.length;
        
        this.subDomains = new ArrayList<Domain>(numChildren);
        // Sized at 1.5 times the child count, at least 2, so the default 0.75 load factor never
        // rehashes. Example: 10 IDs give capacity 15 and a threshold of 11.
        final Set<String> childIDSet = new HashSet<String>(Math.max(numChildren + (numChildren >> 1), 2));
        
        String readID;
        for (int i = numChildren; --i >= 0; ) {
            readID = readChildIDs[i];
            // Null IDs are skipped. Locale.ENGLISH keeps the lower-casing independent of the
            // default locale, for example the Turkish dotless i.
            if (readID != null) childIDSet.add(readID.toLowerCase(Locale.ENGLISH));
        }
        
        this.childIDSet = childIDSet;
    }//end readObject(ObjectInputStream)
    
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        
        //Serialize only the IDs

        final List domains = this.subDomains;
        // Only the IDs are written, in list order, after the default fields. readObject must read
        // them back in the same order.
        final String[] childIDs = new String[domains.size()];
        
        for (int i = domains.size(); --i >= 0; ) {
            childIDs[i] = ((Domain)domains.get(i)).getIDString();
        }
        
        out.writeObject(childIDs); //the children IDs
    }//end writeObject(ObjectOutputStream)
    
}//end class SuperDomain
