package NortaZo.TelteNo.mib;

import NortaZo.util.SimpleVector;

import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Enumeration;

/**
 *
 * MIBCompany contains MIBProduct as a leaf nodes.
 */
public final class MIBCompany extends MIBTree implements Debug {
    static final JTrace T  = JTrace.CREATE_TRACE();

	private static final long serialVersionUID = -3013154790997456125L;

	/**
     *
     * Create new MIBCompany node in the given MIB
     *
     * @param mib MIB where node is located.
     */
    public MIBCompany(MIB mib) {
        super(mib);
    }

    /**
     *
     * Create new MIBCompany node without parent
     *
     */
    MIBCompany() {
        super();
    }

    /**
     *
     * Returns REAL MIBProduct node.
     *
     * @return MIBProduct node.
     */
    public MIBProduct getProduct() {
        // The product is child 0 in the default version. If another node type sits there, the cast
        // throws.
        return (MIBProduct)getChildAt(0, getMIB().getDefaultVersion());
    }

    /**
     *
     * Inserts the specified child to vector in right place
     *
     * @param newChild Child to adds as a child of this object in this MIB version
     */
    void addChild(MIBNode newChild) {
        // Keeps the current version's alive-children list in ascending ID order. The new child
        // goes before the first child whose ID is equal or greater, so it lands ahead of any equal
        // ID. Example: IDs 2, 5, 9 and a new 5 give i = 1.
        int i = 0;
		 for (Enumeration e = getChildren(); e.hasMoreElements(); ) {
	   		final MIBNode node = (MIBNode)e.nextElement();
   			if (node.getId() < newChild.getId()) {
       			i++;
   			} else {
				break;
			}
		}
		((SimpleVector)v_alive_children.get(getMIB().getCurrentVersion())).add(
			i, newChild);
    }

    /**
     *
     * Removes the child from vector
     *
     * @param remChild Child to removes as a child of this object in this MIB version
     */
    void removeChild(MIBNode remChild) {
        ((SimpleVector)v_alive_children.get(getMIB().getCurrentVersion())).remove(
            remChild);
    }

    /**
     *
     * Changes the child from vector
     *
     * @param newChild Child which substitute old child
     * @param i A index of changed child
     * @param version A version of current MIB
     */
    final void changeChild(MIBNode newChild, int i, int version) {
        ((SimpleVector)v_alive_children.get(version)).set(i, newChild);
    }

    /**
     *
     * Changes the child from vector
     *
     * @param newChild Child which substitute old child
     * @param i A index of changed child
     */
    final void changeChild(MIBNode newChild, int i) {
        // Uses the default version, not the current version used by addChild and removeChild.
        changeChild(newChild, i, getMIB().getDefaultVersion());
    }
	
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		
		// Quick fix for incomplete vectors
		int version = v_alive_children.size() - 1; 
		// The last version's vector is placed in every slot from creationVersion up to the last
		// one. Those slots then share one vector instance. Example: size 4 and creationVersion 1
		// set slots 1 and 2 to slot 3's vector. An empty list makes get(-1) throw.
		SimpleVector vec = (SimpleVector)v_alive_children.get(version);
		for (int i = creationVersion; i < version; i++)
			v_alive_children.set(i, vec);
		
        version = v_dead_children.size() - 1; 
        vec = (SimpleVector)v_dead_children.get(version);
        for (int i = creationVersion; i < version; i++)
            v_dead_children.set(i, vec);		
	}
}
