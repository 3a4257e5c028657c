/*
 * Keeps an HTTP session alive with a daemon thread that sleeps for the manager's update period and
 * then asks the HttpManager to refresh the session, pushing the refresh back when a request was
 * made recently. A successful refresh clears the manager's unstable flag and notifies listeners
 * once. The first failure in a run marks the connection unstable and notifies listeners. Once
 * failures reach manager.timeOut, or the server answers code 9, the thread suspends all threads,
 * clears lockThreadBool, reports the broken connection with a mapped code and ends. Manager fields
 * are read and written directly, and the unstable flag is guarded by manager.unstableLock.
 */
package com.telteno.fsa.comm.http;

import com.telteno.fsa.comm.ConnectionEvent;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;

import java.io.IOException;

/**
 * <p>Description:
 * This class provide a thread to refresh the session active status
 * @see java.lang.Thread
 */
class LockThreadFSMS extends Thread implements FSMSResponseCode, Debug
{
  final JTrace T = JTrace.CREATE_TRACE( LockThreadFSMS.class );
  /** session update period */
  private long refreshTime;
  /** reference in the httpManager */
  private HttpManager manager;
  /**
   * creates the locking thread
   */
  LockThreadFSMS( HttpManager manager )
  {
    super( "FSMS Locking Thread" );
    this.manager = manager;
    setPriority( Thread.MAX_PRIORITY );
    setDaemon( true );
    // A new locking thread starts by assuming the connection is stable.
    manager.unstable = false;
  }

  /**
   * - Thread execution -
   */
  public final void run()
  {
    // Counts failure time in whole update periods, is reset by any successful refresh, and is
    // compared with manager.timeOut.
    long sinceLastFailedLockAttempt = 0;
    refreshTime = manager.updatePeriod;
    while( true )
    {
      try
      {
        sleep( refreshTime );
        long lastRequest = manager.getTimeOfLastRequest();
        long timeNow = System.currentTimeMillis();
        // Example: with updatePeriod 30000 and the last request 10000 ms ago, refreshTime becomes
        // 20000, so the loop sleeps another 20000 ms without refreshing.
        refreshTime = timeNow - lastRequest;
        if( refreshTime > 0 )
        {
          if( refreshTime < manager.updatePeriod )
          {
            // a request was made recently; wait for the rest of the period
            refreshTime = manager.updatePeriod - refreshTime;
            // With 100 ms or less remaining, the refresh goes ahead now, and that small remainder
            // becomes the next sleep.
            if( refreshTime > 100 )
              continue;
          }
          else
          {
            refreshTime = manager.updatePeriod;
          }
        }
        else
        {
          // A last request stamped now or in the future falls back to a full period.
          refreshTime = manager.updatePeriod;
        }
      }
      catch( InterruptedException ignored )
      {
        // An interrupt ends the thread with no final refresh.
        break;
      }
      try
      {
        manager.closeOrRefreshSession("RefreshSession");
        sinceLastFailedLockAttempt = 0;
        // Stamping the request time makes the next sleep calculation count from this refresh.
        manager.timeOfLastRequest = System.currentTimeMillis();
        synchronized( manager.unstableLock )
        {
          if( manager.unstable )
          {
            // Event 17 is sent only on the change from unstable back to stable.
            manager.notifyConnectionListener( new ConnectionEvent(this,17));
            manager.unstable = false;
          }
        }
      }
      catch( IOException e )
      {

        // Example: with updatePeriod 30000 and timeOut 90000, the counter reads 0, 30000 and 60000
        // on the first three failures, so the fourth consecutive failure is fatal.
        if( sinceLastFailedLockAttempt >= manager.timeOut )
        {
          int code = 0;
          if( e instanceof FSMSResponseCodeException )
          {
            FSMSResponseCodeException exp = (FSMSResponseCodeException)e;
            code = exp.getResponseCode();
            // Response codes 4 and 9 become 7, 3 stays 3, 2 becomes 5, and any other code or plain
            // IOException becomes 9.
            if ( code == 4 || code == 9 )
              code = 7;
            else if( code == 3 )
              code = 3;
            else if( code == 2 )
              code = 5;
            else
              code = 9;
          }
          else
          {
            code = 9;
          }
          manager.suspendAllThreads();

          sinceLastFailedLockAttempt = 0;
          manager.lockThreadBool = false;
          manager.sessionOpened = false;
          manager.connectionBroken( code );
          return;
        }
        else
        {
          int code = 0;
          if( e instanceof FSMSResponseCodeException )
          {
            FSMSResponseCodeException exp = (FSMSResponseCodeException)e;
            code = exp.getResponseCode();
            // Code 9 is fatal at once and is reported as 19; this path leaves sessionOpened
            // unchanged.
            if( code == 9 )
            {
              code = 19;
              manager.suspendAllThreads();
              sinceLastFailedLockAttempt = 0;
              manager.lockThreadBool = false;
              manager.connectionBroken( code );
              return;
            }
          }

          synchronized( manager.unstableLock )
          {
            // Only the first failure of a run notifies listeners, mapping 4 to 8, 3 to 4, 2 to 6
            // and anything else to 10.
            if( !manager.unstable )
            {
              if( e instanceof FSMSResponseCodeException )
              {
                FSMSResponseCodeException exp = (FSMSResponseCodeException)e;
                code = exp.getResponseCode();
                if ( code == 4 )
                  code = 8;
                else if( code == 3 )
                  code = 4;
                else if( code == 2 )
                  code = 6;
                else
                  code = 10;
              }
              else
              {
                code = 10;
              }
              manager.unstable = true;
              manager.notifyConnectionListener( new ConnectionEvent( this, code ));
            }
            // The counter grows by the configured period, not by the real time elapsed.
            sinceLastFailedLockAttempt += manager.updatePeriod;
          }
        }
      }
    }
  }
}
