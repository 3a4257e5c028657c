/*
 * Holds a version's description and notes. Missing values default to empty strings, and equality
 * compares only the description.
 */
package NortaZo.TelteNo.mib;

import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;

import java.io.Serializable;

class MIBVersionDescriptor implements Serializable, Debug
{
    static final JTrace T = JTrace.CREATE_TRACE();
    public String description;
    public String notes;

	private static final long serialVersionUID = 841988182775839685L;

    MIBVersionDescriptor(String description, String notes)
    {
        this.description = description;
        this.notes = notes;
    }

    MIBVersionDescriptor(String description)
    {
        this(description, "");
    }

    MIBVersionDescriptor()
    {
        this("", "");
    }

    /**
     * Any argument that is not a MIBVersionDescriptor makes the cast throw ClassCastException.
     */
    public boolean equals(Object compareTo)
    {
        return(description.equals(((MIBVersionDescriptor)compareTo).description));
    }
}
