/*
 * Gives static access to the managers of one FsaPrivateApi instance and forwards calls to them
 * unchanged. setFsa must be called before any other method, because every manager getter reads the
 * static field through getFsa on each call and caches nothing; until then those calls fail with a
 * NullPointerException. The MIB lookups combine the MIB manager with a version choice: either the
 * latest version, or the version the status manager reports for a given domain.
 */
package com.telteno.fsa.reporting;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTrap;
import NortaZo.TelteNo.policy.impl.ExtendedVar;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.comm.CommManagerPrv;
import com.telteno.fsa.domain.PolicyDomainView;
import com.telteno.fsa.message.MessageManagerPrv;
import com.telteno.fsa.mib.MIBManagerPrv;
import com.telteno.fsa.policy.PolicyManagerPrv;
import com.telteno.fsa.product.ProductManagerPrv;
import com.telteno.fsa.status.InitialParsingListener;
import com.telteno.fsa.status.StatusManagerPrv;
import com.telteno.fsa.ui.GUIManagerPrv;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JFrame;

/**
 * Static facade through which the plugin invokes the FSA
 * managers of the private API.
 */

public final class FSAMethodTranslator
{
    /**
     * Shared by all callers in the process; replacing it via setFsa redirects every later call,
     * manager lookups included, to the new instance.
     */
    private static FsaPrivateApi fsa;

    public static void setFsa(FsaPrivateApi fsaApiRef)
    {
        fsa = fsaApiRef;
    }

    public static FsaPrivateApi getFsa()
    {
        return fsa;
    }

    public static MIBManagerPrv getMIBManager()
    {
        return getFsa().getMIBManagerPrv();
    }

    public static List getProductMIBs()
    {
        return getMIBManager().getProductMIBs();
    }

    public static MIB getMIB(String oidHier)
    {
        return getMIBManager().getMIB(oidHier);
    }

    /**
     * Returns null when no MIB matches the OID; otherwise the trap with that number comes from the
     * MIB's latest version, whatever version a domain uses.
     */
    public static MIBTrap getMIBTrap(String oid, long trapNumber)
    {
        MIB mib = getMIB(oid);
        if (mib != null) {
            return mib.getTrap(trapNumber, mib.getLatestVersion());
        }
        return null;
    }

    /**
     * The same hierarchy string both selects the MIB and names the node inside it; null when no
     * MIB matches.
     */
    public static MIBNode getMIBNode(String hierarchy)
    {
        MIB mib = getMIB(hierarchy);
        if (mib != null) {
            return mib.getNode(hierarchy, mib.getLatestVersion());
        }
        return null;
    }

    /**
     * Unlike getMIBNode, the node comes from the MIB version that obtainMIBVersionForDomain
     * reports for the domain, so the same hierarchy can yield different nodes for domains on
     * different versions; null when no MIB matches.
     */
    public static MIBNode getMIBNodeOfDomainComponent(String hierarchy,Domain domain)
    {
        MIB mib = getMIB(hierarchy);
        if (mib != null) {
            return mib.getNode(hierarchy,obtainMIBVersionForDomain(mib,domain));
        }
        return null;
    }


    public static SessionManagerPrv getSessionManager()
    {
        return getFsa().getSessionManagerPrv();
    }

    /**
     * All property accessors go to the session manager; the overloads with a second argument pass
     * that default value through to it.
     */
    public static String getProperty(String prop)
    {
        return getSessionManager().getProperty(prop);
    }

    public static String getProperty(String prop,String def)
    {
        return getSessionManager().getProperty(prop,def);
    }

    public static void setProperty(String prop,String value)
    {
        getSessionManager().setProperty(prop,value);
    }

    public static void removeProperty(String prop)
    {
        getSessionManager().removeProperty(prop);
    }


    public static int getIntProperty(String prop)
    {
        return getSessionManager().getIntProperty(prop);
    }

    public static int getIntProperty(String prop,int def)
    {
        return getSessionManager().getIntProperty(prop,def);
    }

    public static void setIntProperty(String prop, int value)
    {
        getSessionManager().setIntProperty(prop,value);
    }

    public static boolean getBooleanProperty(String prop)
    {
        return getSessionManager().getBooleanProperty(prop);
    }

    public static boolean getBooleanProperty(String prop,boolean def)
    {
        return getSessionManager().getBooleanProperty(prop,def);
    }

    public static void setBooleanProperty(String prop,boolean value)
    {
        getSessionManager().setBooleanProperty(prop,value);
    }

    public static String getFSAHome()
    {
        return getSessionManager().getFSAHome();
    }


    /**
     * Every GUI helper below reaches the main frame, the browser and the policy domain view
     * through this manager.
     */
    public static GUIManagerPrv getGUIManager()
    {
        return getFsa().getGUIManagerPrv();
    }

    public static JFrame getMainFrame()
    {
        return getGUIManager().getMainFrame();
    }

    public static final void startDefaultBrowser(URL url)
    {
        getGUIManager().startDefaultBrowser(url);
    }

    public static PolicyDomainView getPolicyDomainView()
    {
        return getGUIManager().getPolicyDomainView();
    }

    /**
     * Chains through the GUI manager and its policy domain view, so a null view at call time ends
     * in a NullPointerException.
     */
    public static final Component getUIComponent()
    {
        return getPolicyDomainView().getUIComponent();
    }

    public static PolicyManagerPrv getPolicyManager()
    {
        return getFsa().getPolicyManagerPrv();
    }

    public static final boolean isOverriden(Domain domainScope,MIBNode node)
    {
        return getPolicyManager().isOverridden(domainScope,node);
    }

    public static final ExtendedVar getPolicy(Domain domainScope,MIBNode node)
    {
        return getPolicyManager().getPolicy(domainScope,node);
    }

    public static final ExtendedVar getDefaultPolicy(Domain domain,MIBNode node)
    {
        return getPolicyManager().getDefaultPolicy(domain,node);
    }

    public static StatusManagerPrv getStatusManager()
    {
        return getFsa().getStatusManagerPrv();
    }

    public static final void addInitialParsingListener(InitialParsingListener listener)
    {
        getStatusManager().addInitialParsingListener(listener);
    }

    public static final ExtendedVar getStatus(Host host,String statusOid)
    {
        return getStatusManager().getStatus(host,statusOid);
    }

    /**
     * The version used for a domain is chosen by the status manager, not the MIB manager;
     * getMIBNodeOfDomainComponent relies on this choice.
     */
    public static final int obtainMIBVersionForDomain(MIB mib,Domain domain)
    {
        return getStatusManager().obtainMIBVersionForDomain(mib,domain);
    }

    public static CommManagerPrv getCommManager()
    {
        return getFsa().getCommManagerPrv();
    }

    public static String getLastSerialNumber()
    {
        return getCommManager().getLastSerialNumber();
    }

    /**
     * The IllegalArgumentException and IOException from the comm manager propagate unchanged to
     * the caller.
     */
    public static Enumeration enumeratePackages(int distributableType,
                                                Object[] productIdentityElements)
    throws IllegalArgumentException, IOException
    {
        return getCommManager().enumeratePackages(distributableType,
                                                  productIdentityElements);
    }

    public static ProductManagerPrv getProductManager()
    {
        return getFsa().getProductManagerPrv();
    }

    /**
     * Returns the product manager's Collection as it comes back, without converting it to a
     * Vector.
     */
    public static Collection getProductsAsVector()
    {
        return getProductManager().getProducts();
    }

    public static MessageManagerPrv getMessageManager()
    {
        return getFsa().getMessageManagerPrv();
    }

    /**
     * Both overloads pass a localized and an English form of the category and message; this one
     * omits a message ID, while the next forwards one as messageID.
     */
    public static void addMessage(String logFileName,
                                  String category,
                                  String englishCategory,
                                  Object host,
                                  String message,
                                  String englishMessage)
    {
        getMessageManager().addMessage(logFileName, category,
                                       englishCategory, host,
                                       message, englishMessage);
    }

    public static void addMessage(String logFileName,
                                  String category,
                                  String englishCategory,
                                  Object host,
                                  int messageID,
                                  String message,
                                  String englishMessage)
    {
        getMessageManager().addMessage(logFileName, category,
                                       englishCategory, host,
                                       messageID, message, englishMessage);
    }

}
