/*
 * Models a trap as a MIB node whose trap number is stored as the node ID and which carries a
 * message template. A trap is either built under a MIBTrapRoot or built detached with a MIB and
 * placed later by attach. attach looks up the product's trap root, checks name and number, and
 * adds the trap as a child. The static parametrizeMessage fills numbered placeholders in a
 * template. readObject moves the legacy trapNo field into the node ID when older serialized data
 * is read.
 */
package NortaZo.TelteNo.mib;

import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;
import com.telteno.common.util.ResourceUtils;

import java.io.IOException;
import java.io.ObjectInputStream;

public final class MIBTrap extends MIBNode implements Debug
{
	/** tracer */
	static final JTrace T = JTrace.CREATE_TRACE();

    /**
     * A null parent is accepted; any non-null parent other than a MIBTrapRoot is rejected with
     * TRAP_INVALID_PLACE.
     */
    public MIBTrap(MIBTree parent)
    {
        super(parent);

        if(parent != null && !(parent instanceof MIBTrapRoot))
            throw new MIBException(MIBException.TRAP_INVALID_PLACE);
    }

    /**
     * Creates a trap with no parent, bound only to the MIB, so that attach can place it later.
     */
    public MIBTrap(MIB mib)
    {
        super(null);
        setMIB(mib);
    }

    MIBTrap()
    {

    }

    void copyParam(MIBNode newNode)
    {
        super.copyParam(newNode);
        // Runs after the superclass has copied the shared node state, and the cast assumes newNode
        // is a MIBTrap. The message is copied into a new String, and a null message stays null.
        MIBTrap newTrap = (MIBTrap)newNode;
        if(message == null)
        {
            newTrap.message = null;
        }
        else
        {
            newTrap.message = new String(message);
        }
    }

    /** legacy field, moved into the node ID on deserialization */
    private int trapNo = -1;
    private String message = null;

	private static final long serialVersionUID = 4900036042040417009L;

    public final long getTrapNo()
    {
        return getId();
    }

    public final void setTrapNo(long trapNo)
    {
        setID(trapNo);
    }

    public final String getMessage()
    {
        return message;
    }

    public final String getMessage(Object[] params) throws IllegalArgumentException
    {
        return parametrizeMessage(message, params);
    }

    public static String parametrizeMessage(String message, Object[] params) throws IllegalArgumentException
    {
        return parametrizeMessage(message, params, null);
    }

    /**
     * Replaces each %N (one or more digits, counted from 1) with params[N-1].toString() and each
     * %% with a single %. An index outside 1..params.length uses defaultParamValue, or throws if
     * that is null. A trailing %, a % followed by anything else, or a digit run too long for an
     * int throws IllegalArgumentException. Example: "Error %1 at %2%%" with {"x","y"} gives "Error
     * x at y%". Both message and params must be non-null, because both are dereferenced before any
     * placeholder is looked at.
     */
    public static String parametrizeMessage(String message, Object[] params, String defaultParamValue) throws IllegalArgumentException
    {
        try
        {
            int paramNum = params.length;
            int i = message.indexOf('%');
            while(i != -1)
            {
                if(i >= message.length()-1)
                    throw new IllegalArgumentException(ResourceUtils.getResourceString("invalidParamDef", message));

                if(message.charAt(i+1) == '%')
                {
                    // After %% is collapsed, the search resumes at i+1, so the remaining % is kept
                    // as literal text and is not read as a new placeholder.
                    message = message.substring(0, i) + '%' + message.substring(i+2);
                }
                else
                if(Character.isDigit(message.charAt(i+1)))
                {
                    int j = i+2;
                    //absorb all following digits
                    while( j < message.length() && Character.isDigit(message.charAt(j)))
                        j++;

                    int paramInd = Integer.parseInt(message.substring(i+1, j));
                    String param;

                    //if the parameter index is beyond the ones supplied by params, we
                    //fall back on predefined default value
                    if(paramInd > paramNum || paramInd < 1)
                    {
                        if(defaultParamValue == null)
                            throw new IllegalArgumentException(ResourceUtils.getResourceString( "invalidParamNum" , Integer.toString(paramNum)));
                        param = defaultParamValue;
                    }
                    else
                    {
                        param = params[paramInd-1].toString();
                    }

                    message = message.substring(0, i) + param + message.substring(j);
                    // Leaves i on the last inserted character, so the following indexOf starts
                    // just after the substitution.
                    i += param.length() - 1; //we don't want infinite loop in case param includes % in it
                }
                else
                    throw new IllegalArgumentException(ResourceUtils.getResourceString("invalidParamDef", message));

                i = message.indexOf('%', i+1);
            }
        }
        catch(NumberFormatException ex)
        {
            throw new IllegalArgumentException(ResourceUtils.getResourceString("invalidParamDef", message));
        }
        return message;
    }

    public final void setMessage(String message)
    {
        this.message = message;
    }

    public final long getAutoNumber()
    {
        return getAutoID();
    }

    public final boolean isValidTrapNo(long trapNo)
    {
        return isValidID(trapNo);
    }

    public void attach() throws MIBException
    {
        // The parent is set before the checks run, so a failing check leaves the parent link set
        // while the trap is not added to the children.
        setParent(getMIB().getCompany().getProduct().getTrapRoot());

        if(!(getParent() instanceof MIBTrapRoot))
        {
            throw new MIBException(MIBException.TRAP_INVALID_PLACE, this);
        }

        if(!isValidName(getName()))
        {
            throw new MIBException(MIBException.WRONG_NAME, this);
        }

        if(!isValidTrapNo(getTrapNo()))
        {
            throw new MIBException(MIBException.WRONG_TRAPNO, this);
        }

        getParent().addChild(this);
    }

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();

		// A value of -1 marks that the legacy field was absent. Resetting it afterwards means the
		// number lives only in the node ID from then on.
		if(trapNo != -1)
		{
			setTrapNo(trapNo);
			trapNo = -1;
		}
	}
}
