package com.telteno.fsa.policydata;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 *  Provides control for policy data.
 *
 */
public interface PolicyDataManager extends Module {
    /**
     * Public policy data API. Policy data are identified by ID. Names are for display, and
     * getPolicyDataID maps a name back to its ID. Values are keyed by domain, OID and policy data
     * ID. Setting null removes an assignment, so a null from a getter means nothing is assigned.
     * Transient values have their own getter and setter, and the longest getAllPolicyData includes
     * them only when includeTransient is true. The boolean constants make call sites readable:
     * pass RECURSIVELY or NO_RECURSION, and INCLUDE_TRANSIENT or EXCLUDE_TRANSIENT, instead of
     * bare true or false. ALL_DOMAINS is null, so a null domain in getAllPolicyData means every
     * domain, not a missing argument. The current (loaded) and active policy data are asked for
     * separately and may differ.
     */
    ModuleID moduleID = new ClassNameModuleID();

    /**
     *  Whether recursion is used in lookup of policydata.
     */
    static final boolean RECURSIVELY = true, NO_RECURSION = false; 
    /**
     *  Whether transient are included in lookup of policydata.
     */
    static final boolean INCLUDE_TRANSIENT = true, EXCLUDE_TRANSIENT = false;
    /**
     *  For use with {@link #getAllPolicyData} to work for all domains.
     */
    static final Domain ALL_DOMAINS = null;

    /**
     *  Gets the ID of the currently used policy data.
     */
    String getCurrentPolicyDataID();

    /**
     *  Gets the name of currently used policy data.
     */
    String getCurrentPolicyDataName();

    /**
     *  Gets the ID of active policy data.
     */
    String getActivePolicyDataID();

    /**
     *  Gets the number of policy data.
     */
    int getPolicyDataCount();

    /**
     *  Gets the IDs of policy data.
     */
    Set getPolicyDataIDs();

    /**
     *  Gets the names of policy data.
     */
    Collection getPolicyDataNames();

    /**
     *  Gets the name of the policy data.
     */
    String getPolicyDataName(String policyDataID);

    /**
     *  Gets the ID of the policy data.
     */
    String getPolicyDataID(String policyDataName);

    /**
     *  Checks whether the current policy data is saved.
     */
    boolean isPolicyDataSaved();

    /**
     *  Sets whether the current policy data is saved.
     */
    void setPolicyDataSaved(boolean policyDataSaved);

    /**
     *  Adds a listener.
     */
    void addPolicyDataListener(PolicyDataListener listener);

    /**
     *  Removes a listener.
     */
    void removePolicyDataListener(PolicyDataListener listener);

    /** 
     *	Get data assigned to a specific domain.
     *  @param domain the domain under which policydata is searched for
     *  @param oid the name of the data
     *  @param policyDataID the ID of the policy data
     *  @return value the value of policy data assigned to the specified
     *  domain or null if none assigned
     */
    Object getPolicyData(Domain domain, String oid, String policyDataID);

    /** 
     *	Set data for a specific domain.
     *  @param domain the domain under which policydata is to be searched for 
     *  @param oid the name of the data
     *  @param policyDataID the ID of the policy data
     *  @param value the value of policy data to be assigned to the specified
     *  domain or null to remove previous assignment
     */
    void setPolicyData(Domain domain, String oid, String policyDataID, Object value);

    /** 
     *	Get transient data assigned to a specific domain.
     *  @param domain the domain under which transient policydata is searched for
     *  @param oid the name of the data
     *  @param policyDataID the ID of the policy data
     *  @return value the value of transient policy data assigned to the
     *  specified domain or null if none assigned
     */
    Object getTransientPolicyData(Domain domain, String oid, String policyDataID);

    /** 
     *	Set transient data for a specific domain.
     *  @param domain the domain under which transient policydata is to be stored
     *  @param oid the name of the data
     *  @param policyDataID the ID of the policy data
     *  @param value the value of transient policy data to be assigned to the
     *  specified domain or null to remove previous assignment
     */
    void setTransientPolicyData(Domain domain, String oid, String policyDataID,
            Object value);

    /** 
     *	Get all policy data with the given name.
     *
     *  @param oid the name of the data
     *  @param policyDataID the ID of the policy data
     *  @return the matching policy data
     */
    Map getAllPolicyData(String oid, String policyDataID);

    /** 
     *	Get data assigned to a domain.
     *  
     *  @param domain pass ALL_DOMAINS to work for all domains
     *  @param oid the name of the data
     *  @param policyDataID the ID of the policy data
     *  @param recursion if recursion is used
     *  @return the matching policy data
     */
    Map getAllPolicyData(Domain domain, String oid, String policyDataID,
                        boolean recursion);

    /** 
     *	Get data assigned to a domain.
     *  
     *  @param domain pass ALL_DOMAINS to work for all domains
     *  @param oid the name of the data
     *  @param policyDataID the ID of the policy data
     *  @param recursion if recursion is used
     *  @param includeTransient whether transient data is included
     *  @return the matching policy data
     */
    Map getAllPolicyData(Domain domain, String oid, String policyDataID,
                        boolean recursion, boolean includeTransient);
}
