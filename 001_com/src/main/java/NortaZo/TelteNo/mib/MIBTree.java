/*
 * Keeps a node's children per MIB version, with live and dead children held separately. Each of
 * v_alive_children and v_dead_children is indexed by version and holds one SimpleVector of
 * children per version. Neighbouring versions share the same SimpleVector instance until one of
 * them changes, and addChild, removeChild, addDeadChild and changeChild clone the shared vector
 * first. updateVersion opens the next version by sharing the current one, reflectHistory copies
 * that sharing pattern to a new tree, and readObject converts older single-list data into this
 * layout. Live children are kept sorted by ascending ID as they are inserted.
 */
package NortaZo.TelteNo.mib;

import NortaZo.util.SimpleVector;

import com.telteno.common.jtrace.JTrace;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class MIBTree extends MIBNode
{
	private static final long serialVersionUID = 4997863641279363481L;

    /** Switch debug information on and off */
    private static final boolean DEBUG = false;

    /** tracer */
    private static final JTrace T = JTrace.CREATE_TRACE();
    
	/** keep relation to old versions of MIB */
	private Vector children = null;
	/**
	 * Holds the older single list only while readObject converts it into the per-version layout;
	 * it is null otherwise.
	 */
	private SimpleVector s_children = null;
	/**
	 * Entry i is the list of live children in version i. setMIB leaves the entries before the
	 * current version null.
	 */
	protected SimpleVector v_alive_children;
	/**
	 * Uses the same layout as v_alive_children, for removed children that existed in an earlier
	 * version.
	 */
	protected SimpleVector v_dead_children;

    public MIBTree(MIBTree parent)
	{
		super(parent);
	}

    public MIBTree(MIB mib)
	{
		super(null);

		setMIB(mib);
	}

    MIBTree()
    {
    }

	public final MIBNode reflectNode(MIBTree parent, int version)
	{
        MIBTree newTree = (MIBTree)super.reflectNode(parent, version);
        
		reflectHistory(newTree);
		reflectChildren(newTree, version);

		return newTree;
	}

	/**
	 * Clones each distinct vector once and reuses that clone for every later version that shared
	 * the same instance, so the new tree shares exactly where this one does. Example: if versions
	 * 2 and 3 share A and version 4 has B, the new tree gets A' for versions 2 and 3 and B' for
	 * version 4.
	 */
	final void reflectHistory(MIBTree newTree)
	{
		Object previousClone = ((SimpleVector)v_alive_children.get(creationVersion)).clone();

		newTree.v_alive_children.set(creationVersion, previousClone);

		for(int i = creationVersion + 1; i < v_alive_children.size(); i++)
		{
            //reflection should reflect the sharing of vectors between versions on the new mib:
            //a new clone is only needed where the vector differs from the previous version's
            if(v_alive_children.get(i) != v_alive_children.get(i-1)) //has this object not been previously reflected
			{
                previousClone = ((SimpleVector)v_alive_children.get(i)).clone();
            }
        	newTree.v_alive_children.set(i, previousClone );
		}

		previousClone = ((SimpleVector)v_dead_children.get(creationVersion)).clone();

		newTree.v_dead_children.set(creationVersion, previousClone);

		for(int i = creationVersion + 1; i < v_dead_children.size(); i++)
		{
            if(v_dead_children.get(i) != v_dead_children.get(i-1)) //has this object not been previously reflected
			{
                previousClone = ((SimpleVector)v_dead_children.get(i)).clone();
            }
        	newTree.v_dead_children.set(i, previousClone);
		}
	}

	/**
	 * Replaces each live child of the version, at the same index, with its reflection. The target
	 * vector may be shared with other versions of the new tree, and all of those versions then see
	 * the replacement.
	 */
	final void reflectChildren(MIBTree newTree, int version)
	{
        Enumeration e = getChildren(version);
		MIBNode child;

		while(e.hasMoreElements())
		{
			child = (MIBNode)e.nextElement();

            ((SimpleVector)newTree.v_alive_children.get(version)).set(indexOf(child, version), child.reflectNode(newTree, version));
		}
	}

	public final MIBNode cloneNode(MIBTree parent, int version)
	{
        MIBTree newTree = (MIBTree)super.cloneNode(parent, version);

		cloneChildren(newTree, version);

		return newTree;
	}

    /**
     * Each clone is added through addChild, so it lands in the new tree's current version in ID
     * order, whichever version was read.
     */
    protected final void cloneChildren(MIBTree newTree, int version)
	{
        Enumeration e = getChildren(version);
        MIBNode child;

		for(;e.hasMoreElements();newTree.addChild(
                                            child.cloneNode(newTree, version)))
		{
            child = (MIBNode)e.nextElement();
		}
	}

	/**
	 * Recurses into subtrees first, then appends the current version's vectors by reference.
	 * Example: live entries [A, B] with current version 1 become [A, B, B], so the next version
	 * starts out sharing B.
	 */
	public final void updateVersion()
	{
		Enumeration e = getChildren(getMIB().getCurrentVersion());

        for(;e.hasMoreElements();)
        {
            Object object = e.nextElement();

			// only subtrees keep their own version vectors
			if(object instanceof MIBTree)
			{
                ((MIBTree)object).updateVersion();
			}
        }

		v_alive_children.add(v_alive_children.get(getMIB().getCurrentVersion()));
		v_dead_children.add(v_dead_children.get(getMIB().getCurrentVersion()));
	}

    /**
     * Resets the MIB and parent links on the live and dead children of the given version, and on
     * all their descendants.
     */
    public void ensureIntegrity(int version)
    {
        for( Enumeration children = getChildren(version);
                children.hasMoreElements(); )
        {
            MIBNode node = (MIBNode)children.nextElement();

            node.mib = mib;
            node.setParent(this);

            if(node instanceof MIBTree)
                ((MIBTree)node).ensureIntegrity(version);
        }

        for( Enumeration deadChildren = getDeadChildren(version);
                deadChildren.hasMoreElements(); )
        {
            MIBNode node = (MIBNode)deadChildren.nextElement();

            node.mib = mib;
            node.setParent(this);

            if(node instanceof MIBTree)
                ((MIBTree)node).ensureIntegrity(version);
        }
    }

    public Enumeration getChildren(int version)
    {
        return ((SimpleVector)v_alive_children.get(version)).elements();
    }

    private List getChildrenAsList(int version)
    {
        return (List)v_alive_children.get(version);
    }

    /**
     * Returns the live children of the given version in the given array, or in a new array of its
     * type if it is too small.
     */
    public final MIBNode[] getChildrenAsArray(int version, MIBNode[] array)
    {
        return (MIBNode[])getChildrenAsList(version).toArray(array);
    }

    public Enumeration getChildren()
    {
        return getChildren(getMIB().getDefaultVersion());
    }

    public final Enumeration getDeadChildren(int version)
    {
        return ((SimpleVector)v_dead_children.get(version)).elements();
    }

    public final Enumeration getDeadChildren()
    {
        return getDeadChildren(getMIB().getDefaultVersion());
    }

    public int getChildrenNumber(int version)
    {
        return getChildrenAsList(version).size();
    }

    public int getChildrenNumber()
    {
        return getChildrenNumber(getMIB().getDefaultVersion());
    }

    public int getDeadChildrenNumber(int version)
    {
        return ((SimpleVector)v_dead_children.get(version)).size();
    }

    public int getDeadChildrenNumber()
    {
        return getDeadChildrenNumber(getMIB().getDefaultVersion());
    }

    public final MIBNode getChild(long id, int version)
    {
        List children = getChildrenAsList(version);

        if(children != null)
            for(int i = children.size();--i>=0;)
                if(((MIBNode)children.get(i)).getId() == id)
                    return (MIBNode)children.get(i);
        return null;
    }

    public final MIBNode getChild(long id)
    {
        return getChild(id, getMIB().getDefaultVersion());
    }

    public final MIBNode getDeadChild(long id, int version)
    {
        MIBNode node;

        for(Enumeration e = getDeadChildren(version);e.hasMoreElements();)
            if((node = (MIBNode)e.nextElement()).getId() == id)
                return node;
        return null;
    }

    public final MIBNode getDeadChild(long id)
    {
        return getDeadChild(id, getMIB().getDefaultVersion());
    }

    /**
     * Returns null instead of failing when the version lies past the stored list or i lies past
     * the last child.
     */
    public final MIBNode getChildAt(int i, int version)
    {
        if(version >= v_alive_children.size())
            return null;

        List vector = getChildrenAsList(version);

        return vector != null && i < vector.size() ? (MIBNode)vector.get(i) : null;
    }

    public final MIBNode getChildAt(int i)
    {
        return getChildAt(i, getMIB().getDefaultVersion());
    }

    /**
     * Matches on toString, which for MIBTrapType is the SNMP name rather than getName.
     */
    public final MIBNode getChild(String name, int version)
    {
        List children = getChildrenAsList(version);
        Object node;

        for(int i = children.size();--i>=0;)
            if((node = children.get(i)).toString().equals(name))
                return (MIBNode)node;
        return null;
    }

    public final MIBNode getChild(String name)
    {
        return getChild(name, getMIB().getDefaultVersion());
    }

    public final MIBNode getDeadChildAt(int i, int version)
    {
        return (MIBNode)((SimpleVector)v_dead_children.get(version)).get(i);
    }

    public final MIBNode getDeadChildAt(int i)
    {
        return getDeadChildAt(i, getMIB().getDefaultVersion());
    }

    public final int indexOf(MIBNode child, int version)
    {
        return getChildrenAsList(version).indexOf(child);
    }

    public final int indexOf(MIBNode child)
    {
        return indexOf(child, getMIB().getDefaultVersion());
    }

    public final int indexOf(long id, int version)
    {
        // Returns -1 when no child has the given ID.
        MIBNode child = getChild(id, version);
        int index = -1;

        if(child != null)
        {
            List children = getChildrenAsList(version);
            if(children != null)
                index = children.indexOf(child);
        }
        return index;
    }

    public final int indexOf(long id)
    {
        return indexOf(id, getMIB().getDefaultVersion());
    }

    void addChild(MIBNode node)
    {
		int version = getMIB().getCurrentVersion();

		// Clones the current version's vector if any earlier version, from the creation version
		// on, shares it, so the change stays out of those earlier versions.
		for(int i = creationVersion; i < version; i++)
		{
			if(v_alive_children.get(version) == v_alive_children.get(i))
			{
				v_alive_children.set(version, ((SimpleVector)v_alive_children.get(version)).clone());

				break;
			}
		}

		// Inserts before the first child whose ID is equal or greater, so a duplicate ID goes in
		// front of the existing one. Example: IDs [2, 5, 9] plus a new 5 give [2, new 5, 5, 9].
		int index = 0;
		for(Enumeration e = getChildren(version);e.hasMoreElements();)
        	if(((MIBNode)e.nextElement()).getId() >= node.getId()) //keep children sorted by ID
				break;
			else
				index++;

        ((SimpleVector)v_alive_children.get(getMIB().getCurrentVersion())).add(index, node);
    }

    void addDeadChild(MIBNode node)
    {
		int version = getMIB().getCurrentVersion();

		for(int i = creationVersion; i < version; i++)
		{
			if(v_dead_children.get(version) == v_dead_children.get(i))
			{
				v_dead_children.set(version, ((SimpleVector)v_dead_children.get(version)).clone());

				break;
			}
		}

		int index = 0;
		for(Enumeration e = getDeadChildren();e.hasMoreElements();)
        	if(((MIBNode)e.nextElement()).getId() >= node.getId()) //keep children sorted by ID
				break;
			else
				index++;

        ((SimpleVector)v_dead_children.get(getMIB().getCurrentVersion())).add(index, node);
    }

    void removeChild(MIBNode node)
    {
		int version = getMIB().getCurrentVersion();

		for(int i = creationVersion; i < version; i++)
		{
			if(v_alive_children.get(version) == v_alive_children.get(i))
			{
				v_alive_children.set(version, ((SimpleVector)v_alive_children.get(version)).clone());

				break;
			}
		}

        ((SimpleVector)v_alive_children.get(getMIB().getCurrentVersion())).remove(node);

        // A child created in the current version is simply dropped. A child that existed in an
        // earlier version is also recorded in the current version's dead list.
        if(node.getCreationVersion() < getMIB().getCurrentVersion())
        {
            addDeadChild(node);
        }
    }

    void changeChild(MIBNode node, int index, int version)
    {
		// Unlike addChild, this may change any version, so sharing is checked against every other
		// version, earlier or later.
		for(int i = creationVersion; i < v_alive_children.size(); i++)
		{
			if(i != version && v_alive_children.get(version) == v_alive_children.get(i))
			{
				v_alive_children.set(version, ((SimpleVector)v_alive_children.get(version)).clone());

				break;
			}
		}

        ((SimpleVector)v_alive_children.get(version)).set(index, node);
    }

    void changeChild(MIBNode node, int index)
    {
        changeChild(node, index, getMIB().getDefaultVersion());
    }

    final void setMIB(MIB mib)
    {
        super.setMIB(mib);

		// Starts fresh per-version lists: null for each version before the current one and one
		// empty vector at the current version.
		v_alive_children = new SimpleVector();
		v_dead_children = new SimpleVector();

		for(int i = 0; i < getMIB().getCurrentVersion(); i++)
		{
			v_alive_children.add(null);
			v_dead_children.add(null);
		}

		v_alive_children.add(new SimpleVector());
		v_dead_children.add(new SimpleVector());
    }

    public void attach() throws MIBException
    {
        //check SnmpNames on this node and its children
        traverseNode(this);
        super.attach();
    }

    /**
     * Walks this node and every descendant of the default version depth-first, and throws
     * WRONG_SNMPNAME for the first node whose SNMP name is invalid.
     */
    private final void traverseNode(MIBNode node)
    {
        if(!node.isValidSnmpName(node.getSnmpName()))
            throw new MIBException(MIBException.WRONG_SNMPNAME, node);

        if(node instanceof MIBTree)
            for(Enumeration e = ((MIBTree)node).getChildren();e.hasMoreElements();)
                traverseNode((MIBNode)e.nextElement());
    }

    private final void writeObject(ObjectOutputStream out) throws IOException
    {
		// Shrinks both outer lists before the default serialization writes them.
		v_alive_children.trimToSize();
		v_dead_children.trimToSize();

		out.defaultWriteObject();
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();

		// Migrates in two steps: an old Vector becomes s_children, and s_children then becomes
		// version 0 of the live list, paired with an empty dead list.
		if(children != null)
        {
            s_children = new SimpleVector(children);

            children = null;
        }

		if(s_children != null)
		{
			v_alive_children = new SimpleVector();
			v_alive_children.add(s_children);

			v_dead_children = new SimpleVector();
			v_dead_children.add(new SimpleVector());

			s_children = null;
		}

		// old MIBs: order the children by ID
		int version = getMIB().version;
		if(version == 0)
		{
			// Bubble sort by ID: each pass swaps adjacent out-of-order pairs, and another pass
			// follows whenever a swap happened. Example: [3, 1, 2] becomes [1, 3, 2] and then [1,
			// 2, 3], and a second pass finds nothing to swap. An empty list ends at once.
			for(boolean needNext = true;needNext;)
			{
				needNext = false;
				for(Enumeration e = ((SimpleVector)v_alive_children.get(0)).elements();e.hasMoreElements();)
				{
					int index = 1;

                    MIBNode prevElement = (MIBNode)e.nextElement();
                    MIBNode curElement = null;
                    while(e.hasMoreElements())
                    {
                        curElement = (MIBNode)e.nextElement();

						if(prevElement.getId() > curElement.getId() )
						{
							((SimpleVector)v_alive_children.get(0)).set(index-1, curElement);
							((SimpleVector)v_alive_children.get(0)).set(index, prevElement);

							needNext = true; // start ordering again
						}
						else
							prevElement = curElement;

						index++;
					}
				}
			}
		}
    }
}
