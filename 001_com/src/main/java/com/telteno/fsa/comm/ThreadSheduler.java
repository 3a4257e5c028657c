package com.telteno.fsa.comm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 *  This class is responsible for sheduling of package polling over several FSMSs 
 */
public final class ThreadSheduler {
	private static int POLL_GAP_STEP = 3000;
	private static int MAX_PERIOD=30000;
	/**
	 * Last recorded poll time for each thread whose period is over maxPeriod. Access is guarded by
	 * locking this map.
	 */
	private final HashMap map = new HashMap();
	private int maxPeriod=MAX_PERIOD;
	
	public ThreadSheduler() {
		
	}
    /**
     * Computes how long the given polling thread should sleep so that polls
     * of several threads are spread out in time. Only threads whose polling
     * period exceeds 30000 ms are scheduled, for others 0 is returned.
     * @param thread  the polling thread
     * @return delay in milliseconds, or 0
     */
	public int threadSleep(PollingThread thread) {
		synchronized (map) {
			int period = thread.getPollingPeriod();
			if (period > maxPeriod) {
				if (map.size() > 0) {
					long now = System.currentTimeMillis();
					int pollGap = POLL_GAP_STEP;
					if (map.get(thread) == null) {
					}
					// The gap enforced between polls is 6000 ms.
					pollGap += POLL_GAP_STEP;
					map.put(thread, now);
					Map cloneMap = (Map) map.clone();
					cloneMap.remove(thread);
					int size = cloneMap.size();
					// Each getPrev call removes the newest remaining entry, so other threads are
					// checked newest first.
					for (int i = 0; i < size; i++) {
						long prev = getPrev(cloneMap, thread, now);
						if ((now - prev) < pollGap) {
							// For example, if another thread polled 1000 ms ago the delay is 7000
							// ms, accepted only if it is shorter than this thread's period.
							int result = (int) (now - prev) + pollGap;
							if ((result > 0) && (result < thread.getPollingPeriod())) {
								map.put(thread, now - result);
								return result;
							}
						}
					}
				} else {
					long now = System.currentTimeMillis();
					map.put(thread, now);
				}
			}
			else {
				// Threads polling every 30000 ms or less are not spread out and drop out of the
				// map.
				map.remove(thread);
			}
			return 0;
		}
	}
	
	private long getPrev(Map mapClone, PollingThread thread, long now) {
		long prev = 0;
		PollingThread prevThr = null;
		PollingThread thr;
		for (Iterator iterator = mapClone.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			thr = (PollingThread) entry.getKey();
			Long time = (Long) entry.getValue();
			if (prev < time) {
				prev = time;
				prevThr = thr;
			}
		}
		if (prevThr != null)
			mapClone.remove(prevThr);
		return prev;
	}	
}
