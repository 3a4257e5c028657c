package com.telteno.fsa.status;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.policy.impl.ExtendedVar;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;

import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/**
 * Forwards every StatusManagerPrv call unchanged to the object returned by
 * fsa.getStatusManagerPrv(). That target is fetched again on each call, so this class keeps no
 * status state and no reference of its own to it.
 */
public class StatusManagerPrvProxy
    extends StatusManagerProxy
    implements StatusManagerPrv {

    /**
     * Public module key for this class, built with ClassNameModuleID.
     */
    public static final ModuleID moduleID = new ClassNameModuleID();

    public void init() {

        fsa.getStatusManagerPrv().init();

    }

    public void startInitialParsing() {

        fsa.getStatusManagerPrv().startInitialParsing();

    }

    public MIB getCurrentEditorMIB() {

        return fsa.getStatusManagerPrv().getCurrentEditorMIB();

    }

    public String getCurrentEditorClassName() {

        return fsa.getStatusManagerPrv().getCurrentEditorClassName();

    }

    public String getCurrentEditorDescription() {

        return fsa.getStatusManagerPrv().getCurrentEditorDescription();
    }


    public Enumeration getInstalledProductVersions( MIBProduct productNode ) {

        return fsa.getStatusManagerPrv().getInstalledProductVersions(productNode);

    }

    public Enumeration getInstalledProductVersions( MIBProduct productNode, Domain domain ) {

        return fsa.getStatusManagerPrv().getInstalledProductVersions(productNode, domain);

    }

    public boolean isStatusInfoAvailable() {

        return fsa.getStatusManagerPrv().isStatusInfoAvailable();

    }



    public boolean isInitialStatusParsingComplete() {

        return fsa.getStatusManagerPrv().isInitialStatusParsingComplete();

    }

    /**
     * Listeners are stored by the target, not by this proxy.
     */
    public void addInitialParsingListener( InitialParsingListener listener ) {

        fsa.getStatusManagerPrv().addInitialParsingListener( listener );

    }

    public void removeInitialParsingListener( InitialParsingListener listener ) {

        fsa.getStatusManagerPrv().removeInitialParsingListener( listener );

    }

    public void runInitialStatusParsing() {

        fsa.getStatusManagerPrv().runInitialStatusParsing();

    }

    public void setRefreshMenuItem() {

        fsa.getStatusManagerPrv().setRefreshMenuItem();

    }

    /**
     * exitCode is passed through unchecked; its meaning is set by the target.
     */
    public void fireInitialParsingComplete(int exitCode) {

        fsa.getStatusManagerPrv().fireInitialParsingComplete( exitCode );

    }

    public void addStatusParsingListener( StatusParsingListener listener ) {

        fsa.getStatusManagerPrv().addStatusParsingListener( listener );

    }

    public void removeStatusParsingListener( StatusParsingListener listener ) {

        fsa.getStatusManagerPrv().removeStatusParsingListener( listener );

    }

    public void invalidateMibTree() {

        fsa.getStatusManagerPrv().invalidateMibTree();

    }

    public void refreshAll() {

        fsa.getStatusManagerPrv().refreshAll();

    }

    /**
     * The list is passed on as given, with no copy and no null or empty check here.
     */
    public void refreshStatusForDomains( List hostsToParse ) {

        fsa.getStatusManagerPrv().refreshStatusForDomains(hostsToParse);

    }

    public void refreshOrContinueISP() {

        fsa.getStatusManagerPrv().refreshOrContinueISP();

    }

    /**
     * A null result, or any other result, comes straight from the target with no default added
     * here.
     */
    public StatusValueHandler getValueHandler( String oid ) {

        return fsa.getStatusManagerPrv().getValueHandler(oid);

    }

    public ExtendedVar getStatusImpl( Host host, String leafOid ) {

        return fsa.getStatusManagerPrv().getStatusImpl(host,leafOid);

    }

    public boolean inCache( Host host ) {

        return fsa.getStatusManagerPrv().inCache( host );

    }

    public void addStatusArrivalTimeListener( StatusArrivalTimeListener listener ) {

        fsa.getStatusManagerPrv().addStatusArrivalTimeListener(listener);

    }

    public void removeStatusArrivalTimeListener( StatusArrivalTimeListener listener ) {

        fsa.getStatusManagerPrv().removeStatusArrivalTimeListener(listener);

    }

    public Date getStatusArrivalTime( Host host ) {

        return fsa.getStatusManagerPrv().getStatusArrivalTime( host );

    }

    public void removeTempPropertyForHost( Host host ){

        fsa.getStatusManagerPrv().removeTempPropertyForHost( host );

    }

}
