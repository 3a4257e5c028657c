/*
 * Abstract node of a tree of super domains and hosts, holding a parent link, name, comment,
 * numeric ID and a cut flag. setParent keeps both sides of the link consistent through
 * SuperDomain.removeChild and addChild, while initParent only fills an unset link. Most accessors
 * synchronize on the node itself. Equality is identity, and ordering puts SuperDomain before Host,
 * then compares the toString values with HostNameComparator. The parent link and cut flag are
 * transient, so a deserialized node reports itself as root until it is linked again.
 */
package NortaZo.TelteNo.Administrator.domain;

import com.telteno.common.awt.IconObject;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.HostNameComparator;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;

import javax.swing.Icon;

/**
This is a template class for different abstract and concrete domains. It
defines the hierarchy structure (parent, child), as well as most public methods
for all other classes. Only the methods that are different in different classes
have to be defined in these classes.

<p>
The base implementation provides simple null implementations of the
rendering related methods like for the <code>IconObject</code> interface,
however the actual objects may need to override them with custom implementations.

@see SuperDomain
@see Host
@see IconObject
*/
public abstract class Domain implements Comparable<Domain>, IconObject, Serializable {
    private static final long serialVersionUID = 213600235906791123L;

    /**
     * Null after deserialization, which makes isRoot true until initParent or setParent is called.
     */
    transient SuperDomain parent = null;
    String   name = "";
    private String   comment = null;
    /**
     * -1 means unassigned; assignID writes the ID only while it still holds -1.
     */
    long     ID;
    /**
     * Filled on the first getIDString call and never reset in this class.
     */
    private transient String idString = null;
    transient boolean  cut = false;

    protected Domain() {
        name = "";
        ID = -1;
    }

    /**
     * Copies the parent reference without registering the copy as a child; cut and idString keep
     * their defaults.
     */
    protected Domain(Domain domain) {
        this.parent = domain.parent;
        this.name = domain.name;
        this.ID = domain.ID;
        this.comment = domain.comment;
    }

    public final synchronized boolean isRoot() {
        return (parent == null);
    }

    public final synchronized SuperDomain getParent() {
        return parent;
    }

    /**
     * Detaches from the old parent before attaching to the new one. Returns the index from
     * addChild, or -1 when the parent is unchanged or the new parent is null.
     */
    public final synchronized int setParent(SuperDomain parent) {
        int index = -1;
        if (this.parent != parent) {
            if (this.parent != null) {
                this.parent.removeChild(this);
            }

            this.parent = parent;
            if (parent != null) {
                index = parent.addChild(this);
            }
        }
        return index;
    }

    // first counts the depth, then fills the path from the end
    public final synchronized Domain[] getPathToRoot() {
        // For node C under B under root A, n counts to 3 and the array becomes [A, B, C], root
        // first. Only this node is locked while the ancestors' parent fields are read.
        Domain[] path;
        int n = 1;
        Domain d;
        for (d = parent; d != null; d = d.parent) {
            n++;
        }
        path = new Domain[n];
        int i = n - 1;
        for (d = this; d != null; d = d.parent) {
            path[i--] = d;
        }
        return path;
    }

    /**
     * Joins the toString of each node from the root down, e.g. A, B, C with "." gives "A.B.C",
     * with no separator after the last node.
     */
    public final synchronized String getDisplayPathToRoot(String domainNameSeparator) {
        StringBuilder path = new StringBuilder();
        final Domain[] pathToRoot = getPathToRoot();
        final int lastIndexInPath = pathToRoot.length - 1;
        for (int i = 0; i <= lastIndexInPath; i++) {
            path.append(pathToRoot[i]);
            if (i < lastIndexInPath) {
                path.append(domainNameSeparator);
            }
        }
        return path.toString();
    }

    public final synchronized long getID() {
        return ID;
    }

    /**
     * Later calls are ignored once an ID is set.
     */
    public final synchronized void assignID(long ID) {
        if (this.ID == -1) {
            this.ID = ID;
        }
    }

    // base 36 representation of the ID
    public final synchronized String getIDString() {
        if (idString == null) {
            idString = Long.toString(ID, 36);
        }
        return idString;
    }

    public final synchronized String getComment() {
        return comment;
    }

    /**
     * Blank or whitespace-only text is stored as null. Returns whether the value changed, e.g. "
     * " when the comment is already null returns false.
     */
    public final synchronized boolean setComment(String comment) {
        if (comment != null && comment.trim().length() == 0) {
            comment = null;
        }

        if (ObjectUtils.notEqual(this.comment, comment)) {
            this.comment = comment;
            return true;
        } else {
            return false;
        }
    }

    public abstract boolean getAutoupdateProperties();
    public abstract boolean setAutoupdateProperties(boolean autoupdateEnabled);

    /**
     * Unlike setParent, this never calls addChild and never replaces an existing parent.
     */
    public final synchronized void initParent(SuperDomain parent) {
        if (this.parent == null) {
            this.parent = parent;
        }
    }

    public abstract String toString();

    public final synchronized boolean isCut() {
        return cut;
    }

    public final synchronized void setCut(boolean cut) {
        this.cut = cut;
    }

    // super domains sort before hosts; otherwise compared by host name
    public final int compareTo(Domain domain2) {
        // Not synchronized. Two SuperDomains, or two Hosts, are ordered by their toString values.
        if (this instanceof Host && domain2 instanceof SuperDomain) {
            return 1;
        } else if (this instanceof SuperDomain && domain2 instanceof Host) {
            return -1;
        } else {
            String thisToString = this.toString();
            String domain2ToString = domain2.toString();
            return HostNameComparator.getInstance().compare(thisToString, domain2ToString);
        }
    }

    public final boolean hasChildren() {
       return getChildCount() > 0;
    }

    public abstract int getChildCount();

    public abstract Domain getChildAt(int index);

    public abstract boolean isDescendant(Domain domain2);

    public abstract List<Host> getDescendantHosts(List<Host> descendantHosts);

    public abstract void addDescendantsAndSelf(List<Domain> selfAndDescendantDomains);

    public abstract Domain findDescendant(long ID);

    public abstract boolean containsHosts();

    /**
     Returns <code>null</code>: this implementation is not expected to override
     this method.
     */
    public final Color getObjectColor() {
        return null;
    }

    /**
     Returns <code>null</code>: this implementation is not expected to override
     this method.
     */
    public final Font getObjectFont() {
        return null;
    }

    /**
     Returns <code>null</code>: this implementation is not expected to override
     this method.
     */
    public final String getObjectToolTipText() {
        return null;
    }

    /**
     Returns <code>null</code>.
     */
    public String getObjectIconToolTipText(int iconIndex) {
        return null;
    }

    /**
     Returns <code>1</code>: this implementation is not expected to override
     this method.
     */
    public final int getObjectIconCount() {
        return 1;
    }

    /**
     Returns an actual domain object's icon: this method needs to be overridden by
     the subclasses.

     @param selected <code>true</code> if the object is currently highlighted.
     @return Swing icon
     */
    public abstract Icon getObjectIcon(int iconIndex, boolean selected);

    /**
     Forces the usage of the default {@link java.lang.Object#hashCode()} method.
     */
    public final int hashCode() {
        // Identity hash, matching the identity equals below, so two nodes with the same name and
        // ID are still distinct keys.
        return super.hashCode();
    }

    /**
     Forces the usage of the default {@link java.lang.Object#equals(Object)} method.
     */
    public final boolean equals(Object obj) {
        return (this == obj);
    }

    /**
     * Only default reading is done, so parent stays null, cut stays false and idString is
     * recomputed on demand.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }
}
