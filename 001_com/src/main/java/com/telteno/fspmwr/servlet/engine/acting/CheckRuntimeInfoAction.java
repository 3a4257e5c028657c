package com.telteno.fspmwr.servlet.engine.acting;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.ConnectionException;
import com.telteno.fspmwr.FSPMWR;
import com.telteno.fspmwr.FSPMWRPropertiesStore;
import com.telteno.fspmwr.FSPMWRRuntimeInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.avalon.framework.thread.ThreadSafe;
import org.apache.cocoon.acting.AbstractAction;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Session;
import org.apache.cocoon.environment.SourceResolver;

/**
 * The runtime info action which returns the 'init' message if FSPMWR is not
 * initialized yet, or throws ConnectionException if FSMS connection was lost
 * not less than {@link #CONNECTION_FATAL_LOST} milliseconds and FSPMWR
 * is already initialized OR
 * returns <code>null</code> otherwise.
 * <br/>
 * Please note that only initialized FSPMWR can throw
 * ConnectionException.
 */
public class CheckRuntimeInfoAction extends AbstractAction implements ThreadSafe {

    /**
     * Formatter for elapsed and remaining initialization time.
     */
    private static final DateFormat DATE_FORMAT =
            new SimpleDateFormat( "HH:mm:ss" );

    // Initializing date formatter
    {   DATE_FORMAT.setTimeZone( TimeZone.getTimeZone( "GMT" ));   }

    /**
     * Minimum time of connection fatal lost
     *
     * @see #checkConnected( Session )
     */
    private static final int CONNECTION_FATAL_LOST =
        FSPMWRPropertiesStore.getInstance()
                             .getIntProperty( "fspmwr.comm.FSMSConnectionFatalLost" );

    //Action implementation
    public Map act( Redirector redirector, SourceResolver resolver, Map objectModel, String src, Parameters parameters )
    throws Exception {
        // The session caches the initialized flag and the last connected time between requests.
        final Session session = ObjectModelHelper.getRequest( objectModel )
                                                 .getSession( true );
        // Until all three init stages finish, the response is the progress message; the connection
        // is not checked.
        if( !checkInitialized( session ) ) {
            FSPMWRRuntimeInfo.InitInfo initInfo;
            long domainStartTime;
            int domainDone;
            int domainTotal;
            boolean domainInitDone;
            // The same local is reused for the domain, status and alert stages. Each stage's
            // values are read before the next getter replaces it.
            initInfo = FSPMWR.getRuntimeInfo().getDomainInitInfo();
            domainStartTime = initInfo.getStartTime();
            domainDone = initInfo.getDone();
            domainTotal = initInfo.getTotal();
            domainInitDone = initInfo.initDone();
            initInfo = FSPMWR.getRuntimeInfo().getStatusInitInfo();
            long statusStartTime = initInfo.getStartTime();
            int statusDone = initInfo.getDone();
            int statusTotal = initInfo.getTotal();
            boolean statusInitDone = initInfo.initDone();
            initInfo = FSPMWR.getRuntimeInfo().getAlertInitInfo();
            long alertStartTime = initInfo.getStartTime();
            int alertDone = initInfo.getDone();
            int alertTotal = initInfo.getTotal();
            boolean alertInitDone = initInfo.initDone();

            // Pattern arguments come in triples (done, total, state), in the order domain, status,
            // alert. The state is "Done" if the stage finished. It is "Finalizing" if every item
            // is processed but the stage has not finished. Otherwise it is a time estimate.
            return Collections.singletonMap(
                "init",
                ResourceUtils.getResourceString("FSPMWRInitializing",
                new Object[] {
		    /*
		     * If all updates are already updated, show "Done" otherwise
		     * try to compute remaining time
		     */
                    String.valueOf(domainDone),
                    String.valueOf(domainTotal),
                    domainInitDone
                    ? ResourceUtils.getResourceString(
                        "FSPMWRInitializingDone")
                    /*
                     * Both counters may be zero, then the
                     * remaining time is computed instead
                     */
                    : ((domainTotal==domainDone)&&(domainTotal!=0))
                    ? ResourceUtils.getResourceString(
                        "FSPMWRInitializingFinalizing")
                    : createTimeInfoString(domainStartTime,
                                           domainTotal, domainDone),
                    String.valueOf(statusDone),
                    String.valueOf(statusTotal),
                    statusInitDone
                    ? ResourceUtils.getResourceString(
                        "FSPMWRInitializingDone")
                    : ((statusTotal==statusDone)&&(statusTotal!=0))
                    ? ResourceUtils.getResourceString(
                        "FSPMWRInitializingFinalizing")
                    : createTimeInfoString(statusStartTime,
                                           statusTotal, statusDone),
                    String.valueOf(alertDone),
                    String.valueOf(alertTotal),
                    alertInitDone
                    ? ResourceUtils.getResourceString(
                        "FSPMWRInitializingDone")
                    : ((alertTotal==alertDone)&&(alertTotal!=0))
                    ? ResourceUtils.getResourceString(
                        "FSPMWRInitializingFinalizing")
                    : createTimeInfoString(alertStartTime,
                                           alertTotal, alertDone)
                }));
        } //...process initialization
        else {
            // process connection fatal lost
            if( !checkConnected( session ) ) {
                // Both messages carry the "REASON:" prefix; one uses the default locale resource
                // and one the current resource.
                throw new ConnectionException(
                    "REASON:" +
                    ResourceUtils.getDefaultResourceString("FSMSConnectionFatalLost"),
                    "REASON:" +
                    ResourceUtils.getResourceString("FSMSConnectionFatalLost"));
            } else {
                // A null map means no sitemap parameters, and the request goes on normally.
                return null;
            }
        }
    } //...act

    /**
     * Creates string with information about initialization time.
     */
    private static String createTimeInfoString( long startTime, int total, int done )
    {
        // Assigned exactly once in either branch.
        final String result;
        // With no items done there is no rate to extrapolate from. A zero done also avoids
        // division by zero below.
        if( total > 0 && done > 0 )
        {
            // Elapsed time in milliseconds, shown as a duration because the formatter works in
            // GMT.
            final long elapsTime = System.currentTimeMillis() - startTime;
            final Date elapsed = new Date( elapsTime );
            final Date timeleft = ( Date ) elapsed.clone();
            // Remaining equals average time per item multiplied by items left. For example, 60000
            // ms for 20 of 80 items gives 60000/20*60 = 180000 ms, shown as "00:03:00". Durations
            // of 24 hours or more wrap around in HH:mm:ss.
            timeleft.setTime( elapsTime/done*(total-done) );
            // SimpleDateFormat keeps internal state. The formatter is static and the action is
            // ThreadSafe, so concurrent requests share it.
            synchronized (DATE_FORMAT) {
                result =  ResourceUtils.getResourceString(
                    "FSPMWRInitializingTime",
                    new Object[]{
                        DATE_FORMAT.format( elapsed ), DATE_FORMAT.format( timeleft )
                        }
                    );
            }
        } // End of 'process init time info' block
        else
        {   // Can't calculate time when initialization is not started
            // Also used when the total is zero.
            result =  ResourceUtils.getResourceString( "FSPMWRInitializingNotStarted" );
        }
        return( result );
    } //...createTimeInfoString


    /**
     * Attribute name for caching information about FSPMWR initialization.
     */
    private static final String INIT_ATTR_KEY =
        CheckRuntimeInfoAction.class.getName() + ".initialized";

    /**
     * Attribute name for the time the connection was last seen up.
     */
    private static final String CONNECTED_ATTR_KEY =
        CheckRuntimeInfoAction.class.getName() + ".connected";

    /**
     * Checks if FSPMWR was initialized.
     * <br/>
     * Once value was cached and next invocations will return cached value.
     *
     * @param session The session to access cache.
     */
    private static boolean checkInitialized( final Session session )
    {
        // Only a positive result is cached. Sessions keep polling until every stage finishes, and
        // after that the state is never re-read.
        if( null== session.getAttribute( INIT_ATTR_KEY ) )
        {   // First time checking
            // All three stages must be done, domain, status and alert, so short-circuiting stops
            // at the first that is not.
            boolean initialized = FSPMWR.getRuntimeInfo().getDomainInitInfo().initDone()
                               && FSPMWR.getRuntimeInfo().getStatusInitInfo().initDone()
                               && FSPMWR.getRuntimeInfo().getAlertInitInfo().initDone();
            if( initialized )
                session.setAttribute( INIT_ATTR_KEY, Boolean.TRUE );
            return( initialized );
        }
        else
            return( true );
    } //...checkInitialized

    /**
    * Checks if connection was up
    * or was lost less than {@link #CONNECTION_FATAL_LOST} milliseconds.
    *
    * @param session The session to get time of last connection lost or
    *                to store actual time if connection.
    */
    private static boolean checkConnected( final Session session )
    {
        // While connected, or while the session has no last connected time yet, the current time
        // is stored as the last connected time.
        if(    FSPMWR.getRuntimeInfo().getPmsInfo().isConnected()
            || null== session.getAttribute( CONNECTED_ATTR_KEY ) )
        {   // First checking connection or ok for now
            session.setAttribute( CONNECTED_ATTR_KEY,
                                  Long.valueOf( System.currentTimeMillis() ));
            return( true );
        }
        else
        {   // Server disconnected
            // Checking connection lost time
            final long lastConnectedTime = ( ( Long )
                session.getAttribute( CONNECTED_ATTR_KEY ) ).longValue();
            // Reports a fatal loss only after CONNECTION_FATAL_LOST milliseconds without a
            // connection since the last recorded connected time.
            return( System.currentTimeMillis()-lastConnectedTime < CONNECTION_FATAL_LOST );
        }
    }

} // End of 'CheckRuntimeInfoAction' class

// End of file
