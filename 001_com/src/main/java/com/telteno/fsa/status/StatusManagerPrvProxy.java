/*
 * Forwards every StatusManagerPrv operation to the object returned by fsa.getStatusManagerPrv(),
 * where fsa is inherited from StatusManagerProxy. No status state is kept here. Each method looks
 * the delegate up again on every call and passes its arguments and return value through unchanged,
 * so listener registration, the loading lifecycle, caching, transient properties and MIB versions
 * are all handled by that delegate. Exceptions thrown by the delegate reach the caller directly,
 * since no method catches anything. That includes the InterruptedException declared by
 * waitForInitialStatusLoadingFinished.
 */
package com.telteno.fsa.status;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.policy.impl.ExtendedVar;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.status.handlers.StatusValueHandler;

import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

public class StatusManagerPrvProxy
    extends StatusManagerProxy
    implements StatusManagerPrv {

    /**
     * Static and final, so it is created once when the class loads and is shared by every instance
     * of the proxy.
     */
    public static final ModuleID moduleID = new ClassNameModuleID();

    /**
     * Only forwards initialisation, with no setup of its own. Calling it twice therefore calls the
     * delegate's init twice.
     */
    public void init() {

        fsa.getStatusManagerPrv().init();

    }

    public void startInitialStatusLoading() {

        fsa.getStatusManagerPrv().startInitialStatusLoading();

    }

    /**
     * This form passes no domain, while the next overload also forwards a Domain; which versions
     * each one returns is decided by the delegate.
     */
    public Enumeration getInstalledProductVersions( MIBProduct productNode ) {

        return fsa.getStatusManagerPrv().getInstalledProductVersions(productNode);

    }

    public Enumeration getInstalledProductVersions( MIBProduct productNode, Domain domain ) {

        return fsa.getStatusManagerPrv().getInstalledProductVersions(productNode, domain);

    }

    public boolean isStatusInfoAvailable() {

        return fsa.getStatusManagerPrv().isStatusInfoAvailable();

    }



    public boolean isInitialStatusLoadingComplete() {

        return fsa.getStatusManagerPrv().isInitialStatusLoadingComplete();

    }

    public void addInitialParsingListener( InitialStatusLoadingListener listener ) {

        fsa.getStatusManagerPrv().addInitialParsingListener( listener );

    }

    public void removeInitialParsingListener( InitialStatusLoadingListener listener ) {

        fsa.getStatusManagerPrv().removeInitialParsingListener( listener );

    }

    public void addStatusParsingListener( StatusParsingListener listener ) {

        fsa.getStatusManagerPrv().addStatusParsingListener( listener );

    }

    public void removeStatusParsingListener( StatusParsingListener listener ) {

        fsa.getStatusManagerPrv().removeStatusParsingListener( listener );

    }

    public void refreshAll() {

        fsa.getStatusManagerPrv().refreshAll();

    }

    /**
     * The raw List is handed over as is, so no element type check or filtering of hosts happens at
     * this level.
     */
    public void refreshStatusForDomains( List hostsToParse ) {

        fsa.getStatusManagerPrv().refreshStatusForDomains(hostsToParse);

    }

    public StatusValueHandler getValueHandler( String oid ) {

        return fsa.getStatusManagerPrv().getValueHandler(oid);

    }

    public ExtendedVar getStatusImpl( Host host, String leafOid ) {

        return fsa.getStatusManagerPrv().getStatusImpl(host,leafOid);

    }

    /**
     * Reports only what the delegate reports; the proxy has no cache of its own to consult.
     */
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

    public void installHandlers() {

        fsa.getStatusManagerPrv().installHandlers();

    }

    public void continueInitialStatusLoading() {

        fsa.getStatusManagerPrv().continueInitialStatusLoading();

    }

    /**
     * Blocks for as long as the delegate blocks. An interrupt surfaces here as
     * InterruptedException, because the proxy neither catches it nor restores the interrupt flag.
     */
    public void waitForInitialStatusLoadingFinished() throws InterruptedException {

        fsa.getStatusManagerPrv().waitForInitialStatusLoadingFinished();

    }

    public void fireInitialStatusLoadingEvent( int eventType ) {

        fsa.getStatusManagerPrv().fireInitialStatusLoadingEvent( eventType );

    }

    public boolean isRegistredOid( String oid ) {

        return fsa.getStatusManagerPrv().isRegistredOid( oid );

    }

    /**
     * No copy is made at this level; the caller gets whatever StatusLRU reference the delegate
     * returns.
     */
    public StatusLRU getLRU() {

        return fsa.getStatusManagerPrv().getLRU();

    }

    public void initialStatusLoadingThreadFinished( boolean initStatusLoaded ) {

        fsa.getStatusManagerPrv().initialStatusLoadingThreadFinished( initStatusLoaded );

    }

    public void fireStatusInfoAvailable( Host host ) {

        fsa.getStatusManagerPrv().fireStatusInfoAvailable( host );

    }

    /**
     * The boxed Boolean lets the delegate return null as well as true or false, so callers that
     * unbox it must allow for null.
     */
    public Boolean getStatusInfoPresent( Host host ) {

        return fsa.getStatusManagerPrv().getStatusInfoPresent( host );

    }

    public void setStatusInfoPresent( Host host, Boolean value ) {

        fsa.getStatusManagerPrv().setStatusInfoPresent( host, value );

    }

    public void setStatusArrivalTime( Host host, Date date ) {

        fsa.getStatusManagerPrv().setStatusArrivalTime( host, date );

    }

    public void fireStatusArrivalTime( List<Host> hosts ) {

        fsa.getStatusManagerPrv().fireStatusArrivalTime( hosts );

    }

    /**
     * The parameter is typed Domain although it is named host, so any Domain, not only a Host, is
     * passed through.
     */
    public Map<String, ExtendedVar> getTransientPropertyNames( Domain host ) {

        return fsa.getStatusManagerPrv().getTransientPropertyNames( host );

    }

    public void setTransientProperty( Host host, String name, ExtendedVar value ) {

        fsa.getStatusManagerPrv().setTransientProperty( host, name, value );

    }

    public void removeAllTempPropertyForHost( Host host ) {

        fsa.getStatusManagerPrv().removeAllTempPropertyForHost( host );

    }

    /**
     * Warning and error entries take the same title and message pair and differ only in which
     * delegate method receives them.
     */
    public void addWarningInStatusMessageTab( String title, String message ) {

        fsa.getStatusManagerPrv().addWarningInStatusMessageTab( title, message );

    }

    public void addErrorInStatusMessageTab( String title, String message ) {

        fsa.getStatusManagerPrv().addErrorInStatusMessageTab( title, message );

    }

    public void setMibVersion( Domain domain, MIB mib, Integer version ) {

        fsa.getStatusManagerPrv().setMibVersion( domain, mib, version );

    }

    public void removeMibVersion( SuperDomain sd, MIB mib ) {

        fsa.getStatusManagerPrv().removeMibVersion( sd, mib );

    }

    public Domain getFakeRootDomain() {

        return fsa.getStatusManagerPrv().getFakeRootDomain();

    }

    /**
     * The Domain argument is forwarded as is, in the same way as for getStatusChangedListeners
     * below.
     */
    public Map<String, List<BatchStatusChangeListener>> getBatchListeners( Domain host ) {

        return fsa.getStatusManagerPrv().getBatchListeners( host );

    }

    public Map<String, List<StatusChangeListener>> getStatusChangedListeners( Domain host ) {

        return fsa.getStatusManagerPrv().getStatusChangedListeners( host );

    }

}
