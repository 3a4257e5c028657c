/*
 * Groups a product's traps under one node with ID Integer.MAX_VALUE and a localized name, and
 * removes itself from its product once its last child is removed.
 */
package NortaZo.TelteNo.mib;

import com.telteno.common.jtrace.JTrace;
import com.telteno.common.util.ResourceUtils;

public final class MIBTrapRoot extends MIBTree
{
    /** debug flag */
    private static final boolean DEBUG = false;

    /** tracer */
	private static final JTrace T = JTrace.CREATE_TRACE();

	private static final long serialVersionUID = 3006891221560329389L;

    public MIBTrapRoot(MIBTree parent)
    {
        super(parent);

        if(parent != null && !(parent instanceof MIBProduct))
            throw new MIBException(MIBException.TRAPROOT_INVALID_PLACE);

        setID(Integer.MAX_VALUE);
        setName(ResourceUtils.getResourceString("Traps"));
    }

    public MIBTrapRoot(MIB mib)
    {
        super(mib);

        setID(Integer.MAX_VALUE);
        setName(ResourceUtils.getResourceString("Traps"));
    }

    MIBTrapRoot()
    {
        setID(Integer.MAX_VALUE);
        setName(ResourceUtils.getResourceString("Traps"));
    }

    public void validate()
    {
        // Counts the children of the default version. The cast requires the parent to be a
        // MIBProduct, which the parent-taking constructor enforces.
        if(getChildrenNumber() == 0) 
        {
            detach();
            ((MIBProduct)getParent()).fireTrapRootRemoved(this);
        }
    }

    void removeChild(MIBNode nodeToRemove)
    {
        super.removeChild(nodeToRemove);
        validate();
    }

}
