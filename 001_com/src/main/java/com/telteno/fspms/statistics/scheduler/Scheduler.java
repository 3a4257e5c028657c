/*
 * Checks every 10 seconds whether upstream statistics are due and, when they are, gets them from
 * the Collector, serializes them into the Sender's stream and finishes the send. The schedule
 * state is the last planned send time and the update period. It is kept in two metainfo rows and
 * cached in two fields, so the database is read only until a value is found. run reads the
 * configured period, which is at least one day, and restarts the schedule when that period differs
 * from the stored one. When the planned time has passed, it saves the new planned time first and
 * then sends. Call start once to begin the checks and stop to shut the executor down.
 */
package com.telteno.fspms.statistics.scheduler;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ClassUtils;
import com.telteno.common.lang.ThreadUtils;
import com.telteno.fspms.statistics.Statistics;
import com.telteno.fspms.statistics.collector.Collector;
import com.telteno.fspms.statistics.config.Config;
import com.telteno.fspms.statistics.sender.Sender;
import com.telteno.fspms.statistics.serializer.Serializer;
import com.telteno.fspms.time.Time;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public final class Scheduler implements Runnable {
    
    /**
     * One day, 86,400,000 ms. Both the configured and the stored period are raised to at least
     * this, which also keeps the random bound in generateRandomTimeInThePast positive.
     */
    public static final long MINIMUM_PERIOD = TimeUnit.DAYS.toMillis(1);

    private static final Logger logger = LoggerFactory.getLogger(ClassUtils.thisClass());
    
    private final ScheduledExecutorService scheduledExecutor;

    private final SimpleJdbcTemplate jdbcTemplate;

    private final Config config;

    private final Time time;

    private final Collector collector;

    private final Serializer serializer;

    private final Sender sender;

    /**
     * Cached lastTimeSent row. Null means it has not been read yet or the row has no value, and in
     * that case each access queries again.
     */
    private Long lastPlannedTimeObject = null;
    
    /**
     * Holds the raw stored period; getUpdatePeriod raises it to the minimum only in the value it
     * returns.
     */
    private Long updatePeriod = null;
    
    private final Random random;

    public Scheduler(ScheduledExecutorService scheduledExecutor, DataSource dataSource,
            Config config, Time time, Random random, Collector collector, Serializer serializer,
            Sender sender) {
        AssertUtils.checkParamIsNotNull(scheduledExecutor);
        AssertUtils.checkParamIsNotNull(dataSource);
        AssertUtils.checkParamIsNotNull(config);
        AssertUtils.checkParamIsNotNull(time);
        AssertUtils.checkParamIsNotNull(random);
        AssertUtils.checkParamIsNotNull(collector);
        AssertUtils.checkParamIsNotNull(serializer);
        AssertUtils.checkParamIsNotNull(sender);
        this.scheduledExecutor = scheduledExecutor;
        jdbcTemplate = new SimpleJdbcTemplate(dataSource);
        this.config = config;
        this.time = time;
        this.random = random;
        this.collector = collector;
        this.serializer = serializer;
        this.sender = sender;
    }

    public void start() {
        // Runs at once, then 10 seconds after each run ends, so runs never overlap. The handler
        // only logs the throwables it receives as internal errors.
        scheduledExecutor.scheduleWithFixedDelay(ThreadUtils.protect(this, new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                logger.error("Internal error", e);
            }
        }), 0, 10, TimeUnit.SECONDS);
    }

    /**
     * Stops the scheduler but tries to finish the running task (if any).
     */
    public void stop() {
        scheduledExecutor.shutdown();
        try {
            // Returns after at most 10 seconds even if a send is still running; an interrupt ends
            // the wait silently.
            scheduledExecutor.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    public void run() {
        try {
            long currentTime = time.getTime();

            long updatePeriodFromConfig = getUpdatePeriodFromConfig();
        
            // On the first run with no stored time, this call already writes a random start time
            // to the database.
            long lastPlannedTime = getLastPlannedTime(currentTime, updatePeriodFromConfig);
            
            long currentUpdatePeriod = getUpdatePeriod();
            
            // A changed configured period restarts the schedule at a random point up to one new
            // period back. This run still uses lastPlannedTime and currentUpdatePeriod as they
            // were read before the reset.
            if (updatePeriodFromConfig != currentUpdatePeriod) {
                setLastTimeSentAndUpdatePeriod(generateRandomTimeInThePast(currentTime, updatePeriodFromConfig),
                        updatePeriodFromConfig);
            }
            
            long currentPlannedTime = lastPlannedTime + currentUpdatePeriod;
            
            logger.debug("Current planned time is {}", currentPlannedTime);
            // Example with a one-day period: planned time 1,000 and current time 1,000 + 2.5 days.
            // The division truncates to 2, so the new planned time is 1,000 + 2 days and the next
            // send is due at 1,000 + 3 days.
            if (currentTime >= currentPlannedTime) {
                logger.debug("Current time {} >= current planned time {}, time to send upstream statistics",
                        currentTime, currentPlannedTime);
                // Skip any whole periods that were missed, keeping the schedule aligned
                long newPlannedTime = currentPlannedTime + ((currentTime - currentPlannedTime) / currentUpdatePeriod)
                        * currentUpdatePeriod;
                logger.debug("New planned time is {}", newPlannedTime);
                // The schedule is saved before sending, so a failed send is not repeated until the
                // next period.
                setLastTimeSentAndUpdatePeriod(newPlannedTime, updatePeriodFromConfig);

                send();
            }
        } catch (DataAccessException e) {
            // The run is skipped and the next check 10 seconds later tries again. The caches may
            // already hold the values that failed to save.
            logger.error("Cannot save last planned time of upstream statistics sending to the database", e);
        }
    }
    
    private long getUpdatePeriod() {
        if (updatePeriod == null) {
            updatePeriod = getMetainfoLongProperty("fspms.statistics.lastUpdatePeriod");
        }
        // A missing or too small stored period reads as one day.
        return updatePeriod == null || updatePeriod < MINIMUM_PERIOD ? MINIMUM_PERIOD : updatePeriod;
    }
    
    private long getUpdatePeriodFromConfig() {
        long period = config.getUpdatePeriod();
        if (period < MINIMUM_PERIOD) {
            period = MINIMUM_PERIOD;
        }
        return period;
    }
    
    private long getLastPlannedTime(long currentTime, long updatePeriodFromConfig) throws DataAccessException {
        Long lastPlannedTimeObject = getLastPlannedTimeObject();
        long lastPlannedTime;
        // With no stored time, the start is picked up to one period back, so the first send falls
        // somewhere within the coming period.
        if (lastPlannedTimeObject == null) {
            lastPlannedTime = generateRandomTimeInThePast(currentTime, updatePeriodFromConfig);
            logger.debug("Setting initial planned time to {}", lastPlannedTime);
            setLastTimeSentAndUpdatePeriod(lastPlannedTime, updatePeriodFromConfig);
        } else {
            lastPlannedTime = lastPlannedTimeObject;
            logger.debug("Last planned time is {}", lastPlannedTime);
        }
        return lastPlannedTime;
    }

    private Long getLastPlannedTimeObject() {
        if (lastPlannedTimeObject == null) {
            lastPlannedTimeObject = getMetainfoLongProperty("fspms.statistics.lastTimeSent");
        }
        return lastPlannedTimeObject;
    }
    
    private Long getMetainfoLongProperty(String propertyName) {
        try {
            // A missing row maps to null; other query failures propagate as DataAccessException to
            // run.
            return jdbcTemplate.queryForObject("SELECT value FROM metainfo WHERE name=?", Long.class, propertyName);
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }

    private void setLastTimeSentAndUpdatePeriod(long lastPlannedTime, long updatePeriod) throws DataAccessException {
        // The caches change before the write, so they keep the new values even if the batch fails.
        this.lastPlannedTimeObject = lastPlannedTime;
        this.updatePeriod = updatePeriod;
        // UPDATE changes only existing rows, so both metainfo names must already be present for
        // the values to be stored.
        jdbcTemplate.batchUpdate("UPDATE metainfo SET value=? WHERE name=?",
                Arrays.asList(
                        new Object[] { lastPlannedTimeObject, "fspms.statistics.lastTimeSent" },
                        new Object[] { this.updatePeriod, "fspms.statistics.lastUpdatePeriod" }));
        // Requests a database checkpoint right after the batch.
        jdbcTemplate.update("CHECKPOINT SYNC");
    }

    private long generateRandomTimeInThePast(long currentTime, long updatePeriod) {
        long updatePeriodInSeconds = updatePeriod / 1000;
        // nextInt needs a positive int bound. With the one-day minimum the bound is at least
        // 86,400, and very long periods are capped at Integer.MAX_VALUE seconds.
        int secondsRange = updatePeriodInSeconds < Integer.MAX_VALUE ? (int) updatePeriodInSeconds : Integer.MAX_VALUE;
        int randomSeconds = random.nextInt(secondsRange);
        int randomMilliseconds = random.nextInt(1000);
        // Example for one day: seconds 0..86,399 and milliseconds 0..999 give a shift of 0 to
        // 86,399,999 ms, always less than one period.
        long timeShift = ((long) randomSeconds) * 1000 + randomMilliseconds;
        return currentTime - timeShift;
    }

    private void send() {
        // Collection runs outside the try, so only IOExceptions from the sender or serializer are
        // logged here. If startSending fails, finishSending is not called.
        Statistics statistics = collectStatistics();
        try {
            logger.info("Sending upstream statistics...");
            OutputStream out = sender.startSending();
            serializer.serialize(statistics, out);
            sender.finishSending();
            logger.info("Upstream statistics have been sent successfully");
        } catch (IOException e) {
            logger.error("Cannot send upstream statistics", e);
        }
    }

    private Statistics collectStatistics() {
        logger.info("Collecting upstream statistics...");
        // Wall-clock times, used only for the log message.
        long t0 = System.currentTimeMillis();
        Statistics statistics = collector.collect();
        long t1 = System.currentTimeMillis();
        logger.info("Upstream statistics have been collected successfully in {} milliseconds", t1 - t0);
        return statistics;
    }
}
