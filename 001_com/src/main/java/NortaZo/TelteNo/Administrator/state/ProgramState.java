package NortaZo.TelteNo.Administrator.state;

import NortaZo.util.SimpleHashtable;

import com.telteno.fsa.policy.PolicyData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Serializable program state data object.
 */
@SuppressWarnings( { "unchecked" } )
public final class ProgramState implements Serializable
{
    // Must stay unchanged so that program states written earlier can still be deserialized.
    private static final long serialVersionUID = -7478520572158381830L;
    /** Current database version */
    public static final int CURRENT_VERSION = 6;
    // Every new instance refers to this same array, so its elements must never be changed.
    private static final int[] MINIMUM_FSA_VERSION = { 7, 2, 0 };

    /** The current version. */
    private int version = CURRENT_VERSION;
    /** The saved version. */
    private transient int savedVersion;
    /** The minimum FSA version. */
    private int[] minimumFSAVersion = MINIMUM_FSA_VERSION;
    /** The saved minimum FSA version. */
    private transient int[] savedMinimumFSAVersion;

    private long rootDomainID = 0;
    // Stays -1 until set.
    private long maxDomainID = -1;

    // Only this constructor or deserialization ever assigns the map, and entries are never
    // removed, so repeated setPolicyDataList calls merge.
    private final SimpleHashtable<String, String> policyDataList;
    private String activePolicyDataID;

    private String currentPolicyDataID;
    private boolean currentPolicyDataIDadded;
    private boolean policyDistributed;

    /**
     * Default constructor.
     */
    public ProgramState()
    {
        currentPolicyDataID = "0";
        currentPolicyDataIDadded = false;
        policyDistributed = true;
        policyDataList = new SimpleHashtable<String, String>( 2 );
        activePolicyDataID = null;
    }

    public long getMaxDomainID()
    {
        return maxDomainID;
    }

    public void setMaxDomainID( long maxDomainID )
    {
        this.maxDomainID = maxDomainID;
    }

    /**
     * Returns root domain ID, 0 if absent.
     *
     * @return the root domain ID
     */
    public long getRootDomainID()
    {
        return rootDomainID;
    }

    public void setRootDomainID( long id )
    {
        this.rootDomainID = id;
    }

    /**
     * @param currentPoicyDataIDadded The CurrentPoicyDataIDadded to set.
     */
    public final void setCurrentPolicyDataAdded( final boolean currentPoicyDataIDadded )
    {
        this.currentPolicyDataIDadded = currentPoicyDataIDadded;
    }

    /**
     * @return Returns the activePolicyID.
     */
    public String getActivePolicyDataID()
    {
        return activePolicyDataID;
    }

    /**
     * @param id The activePolicyID to set.
     */
    public void setActivePolicyDataID( final String id )
    {
        activePolicyDataID = id;
    }

    /**
     * Gets ID for the current policy data, "0" by default.
     *
     * @return The current policy data ID.
     */
    public String getCurrentPolicyDataID()
    {
        return currentPolicyDataID;
    }

    /**
     * Sets the ID for the current policy data.
     *
     * @param currentPolicyID The ID to set.
     */
    public void setCurrentPolicyDataID( final String currentPolicyID )
    {
        currentPolicyDataID = currentPolicyID;
    }

    /**
     * Tells if the policy is already distributed or not.
     * The value is true unless set otherwise.
     *
     * @return true if the policy is distributed, false otherwise
     */
    public boolean isPolicyDistributed()
    {
        return policyDistributed;
    }

    /**
     * @param policyDistributed The PolicyDistributed to set.
     */
    public void setPolicyDistributed( final boolean policyDistributed )
    {
        this.policyDistributed = policyDistributed;
    }

    public void setPolicyDataList( final Collection<PolicyData> policyDatas )
    {
        for ( final PolicyData policyData : policyDatas )
        {
            // A repeated ID replaces the earlier name.
            policyDataList.put( policyData.getId(), policyData.getName() );
        }
    }

    /**
     * Returns an unmodifiable map of policy data IDs to policy data names.
     *
     * @return Map of policy data IDs to names
     */
    public Map<String, String> getPolicyDataList()
    {
        // A read-only view, so it shows entries added later.
        return Collections.unmodifiableMap( policyDataList );
    }

    /**
     * Returns db version, 0 if not saved.
     *
     * @return the database version, 0 if not saved.
     */
    public int getSavedDBVersion()
    {
        return savedVersion;
    }

    /**
     * Returns minimum FSA version saved in the DB, null if not saved.
     *
     * @return Minimum FSA version saved in the DB, null if not saved.
     */
    public int[] getSavedMinimumFSAVersion()
    {
        return savedMinimumFSAVersion;
    }

    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
    {
        // Must run first: the copies below need version and minimumFSAVersion to hold the stored
        // values before they are reset to the current ones.
        in.defaultReadObject();

        // Set the saved version
        savedVersion = version;

        // Set the current version
        version = CURRENT_VERSION;

        // Set the saved min FSA version
        savedMinimumFSAVersion = minimumFSAVersion;

        // Set the minimum FSA version
        minimumFSAVersion = MINIMUM_FSA_VERSION;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        final StringBuilder minFSAVersion = new StringBuilder();

        // Null unless the object was deserialized. Otherwise at least three elements are assumed,
        // major.minor.patch.
        if ( savedMinimumFSAVersion == null )
        {
            minFSAVersion.append( "null" );
        }
        else
        {
            minFSAVersion.append( savedMinimumFSAVersion[0] );
            minFSAVersion.append( '.' );
            minFSAVersion.append( savedMinimumFSAVersion[1] );
            minFSAVersion.append( '.' );
            minFSAVersion.append( savedMinimumFSAVersion[2] );
        }

        return "ProgramState "
            + "[savedVersion=" + savedVersion + "; "
            + "savedMinimumFSAVersion=" + minFSAVersion + "; "
            + "rootDomainID=" + rootDomainID + "; "
            + "maxDomainID=" + maxDomainID + "; "
            + "activePolicyDataID=" + activePolicyDataID + "; "
            + "currentPolicyDataID=" + currentPolicyDataID + "; "
            + "currentPolicyDataIDadded=" + currentPolicyDataIDadded + "; "
            + "policyDataList=" + policyDataList + "]";
    }
}
