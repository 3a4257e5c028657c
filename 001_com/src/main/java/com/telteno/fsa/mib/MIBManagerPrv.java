package com.telteno.fsa.mib;

import NortaZo.TelteNo.mib.MIB;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.message.MessageGroup;

import java.util.List;
import java.util.Set;

/**
 * Manages the loading / unloading of MIB files. MIBmanager is also
 * responsible for updating MIB files.
 */
public interface MIBManagerPrv extends MIBManager {

    /**
     * Built once, when the interface is first initialized. Both queue-name lookups therefore run
     * only then, and every implementation shares this one group. The third argument is the literal
     * "MIB".
     */
    public static final MessageGroup MIB_MESSAGE_GROUP = new MessageGroup(ResourceUtils.getResourceString("messageQueueName"), //$NON-NLS-1$
            ResourceUtils.getDefaultResourceString("messageQueueName"), "MIB"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Update the MIBs in the configured folder.
     * @return names of the loaded MIBs
     * @exception MibApiVersionException when a MIB needs a newer api version
     * than the server has, or uses unsupported extensions.
     */
    public Set<String> updateMibs() throws MibApiVersionException;

    /**
     * Loads the MIBs with the given names.
     *
     * @param libnames names of the MIBs to load
     *
     * @exception MibLoadingException if loading fails
     */
    public void loadMibs(Set<String> libnames) throws MibLoadingException;

    /**
     * Unload the MIBs on all the connections.
     */
    public void unloadMibs();

    /**
     * Register a <code>MIBListener</code> to react to the MIB
     * synchronization events.
     *
     * @param listener the listener to add
     */
    public void addMIBListener(MIBListener listener);

    /**
     * Unregister a <code>MIBListener</code>.
     *
     * @param listener the listener to remove
     */
    public void removeMIBListener(MIBListener listener);

    /**
     * Return MIB's which are product's MIB libraries.
     * @return list of product MIB's
     */
    public List<MIB> getProductMibs();

    /**
     * Checks that loaded FSMA MIB library version matches FSMA version.
     * 
     */
    public void checkFsmaMib() throws MibCheckException;

    /**
     * Dynamically loads the given MIB.
     * @param mibFile the MIB to load.
     */
    public void dynamicLoadMIB(String mibFile);
}
