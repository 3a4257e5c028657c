package com.telteno.fsav;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.comm.PackagesEvent;
import com.telteno.fsa.comm.PackagesListener;
import com.telteno.fsa.extension.AbstractExtension;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.FEventListenerList;
import com.telteno.shaded.common.util.Resources;

/**
 * Extension that polls for package changes, posts a message when the database is updated and
 * notifies DBWatcherListeners.
 */
public final class DBWatcher extends AbstractExtension
                             implements Debug,
                                        PackagesListener
{
  /**
   * Identifier for this module.
   */
  public static final ModuleID moduleID = new ClassNameModuleID ();

  static JTrace T = JTrace.CREATE_TRACE ();
  
  private FEventListenerList dbWatcherlistenerList = new FEventListenerList();

  /**
   * Initializes the extension.
   */
  public void init ( Context context )
  {
    super.init ( context );
    resumePolling ();
  }

  /**
   * Registers this object with the comm manager's polling. finishPolling(this) in suspendPolling
   * undoes the registration.
   */
  private void resumePolling ()
  {
    getCommManager ().startPolling (25,
                                    this,
                                    3,
                                    false);
  }

  private void suspendPolling ()
  {
    getCommManager ().finishPolling ( this );
  }
  
  /**
   * Called when one or more packages has been modified.
   *
   * @param event The event describing the packages that were modified.
   */
  public final void packagesModified ( PackagesEvent event )
  {
    // The queue message is posted before listeners are notified. packagesDeleted does neither.
    dbUpdated();
    fireStatusArrivalTime();
  }

  /**
   * Called when one or more new packages is available.
   *
   * @param event The event describing the new packages.
   */
  public final void newPackagesAvailable ( PackagesEvent event )
  {
    dbUpdated();
    fireStatusArrivalTime();
  }

  /**
   * Called when one or more packages has been deleted.
   *
   * @param event The event describing the packages that were deleted.
   */
  public final void packagesDeleted ( PackagesEvent event )
  {
    // no implementation
  }
  
  private void dbUpdated ()
  {
    getMessageManager ().addMessage ( "F-Secure_Anti-Virus",
                                      Resources.get    ( "messageQueueTitle" ),
                                      Resources.getDefaultString ( "messageQueueTitle" ),
                                      this,
                                      1,
                                      Resources.get    ( "dbUpdated" ),
                                      Resources.getDefaultString ( "dbUpdated" ));
};

  /**
   * Must be paired with endUpdateDB, the only place shown that restarts polling after this call.
   */
  void startUpdateDB()
  {
    suspendPolling();
  }
 
  void endUpdateDB()
  {
    resumePolling();   
    // Listeners are notified here even when polling reported no package event.
    fireStatusArrivalTime();    
  }
  
  public final void addDBWatcherListener(DBWatcherListener l) {
    dbWatcherlistenerList.add(l);
  }
        
  public final void removeDBWatcherListener(DBWatcherListener l) {
    dbWatcherlistenerList.remove(l);
  } 
  
  private final void fireStatusArrivalTime() {
    final Object[] listeners = dbWatcherlistenerList.getListenerList();

    // Walks the listener array from last to first. A listener that throws is logged and the rest
    // are still notified. ThreadDeath is rethrown so that stopping the thread is not swallowed.
    for (int i = listeners.length; --i >= 0; ) {
      try {
        ((DBWatcherListener) listeners[i]).dbWasUpdated();
      } catch (ThreadDeath t) {
        throw t;
      } catch (Throwable t) {
        ErrorLog.log(t);
      }
    }
  } 
}
