/*
 * Reads the newest database version for a DbDefinition from per-series header packages and caches
 * it until a refresh. getDbVersion fills the cache through loadDb, which reads each series' INI
 * header and keeps the greatest version. The first listener starts polling of header packages and
 * removing the last stops it. Each new or modified package triggers refresh, which empties the
 * cache and notifies all listeners.
 */
package com.telteno.fsa.comm.service.dbupdate;

import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.IniFile;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackageTypes;
import com.telteno.fsa.comm.PackagesAdapter;
import com.telteno.fsa.comm.PackagesEvent;
import com.telteno.fsa.comm.PackagesListener;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DbUpdateServicePrvImpl implements DbUpdateServicePrv {

    /**
     * One shared event instance, with the class object as source, is reused for every
     * notification.
     */
    private static final DbUpdateEvent EVENT = new DbUpdateEvent(DbUpdateServicePrvImpl.class);

    private static final IniFile.ByteString VERSION_SECTION = new IniFile.ByteString("Version");
    private static final IniFile.ByteString VISIBLE_VERSION_ENTRY = new IniFile.ByteString("File_set_visible_version");
    private static final IniFile.ByteString RELEASE_DATE_ENTRY = new IniFile.ByteString("File_set_release_date");
    private static final IniFile.ByteString RELEASE_TIME_ENTRY = new IniFile.ByteString("File_set_release_time");

    private final FsaInternalApi fsa;

    private final List<DbUpdateListener> listeners = new CopyOnWriteArrayList<DbUpdateListener>();
    private final PackagesListener updatesListener;
    /**
     * Guarded by this; refresh clears it and getDbVersion fills it lazily.
     */
    private final Map<DbDefinition,DbVersion> dbVersionCache =
            new HashMap<DbDefinition,DbVersion>();

    public DbUpdateServicePrvImpl(final FsaPrivateApi fsa) {
        this.fsa = fsa;
        // Both package callbacks simply refresh, so new and modified header packages are handled
        // the same way.
        this.updatesListener = new PackagesAdapter() {
            public void newPackagesAvailable(final PackagesEvent event) {
                refresh();
            }
            public void packagesModified(final PackagesEvent event) {
                refresh();
            }
        };
    }

    public synchronized void addDbUpdateListener(final DbUpdateListener listener) {
        this.listeners.add(listener);
        // The size check runs under the same lock as the add, so polling starts on the change from
        // zero to one listener.
        if (this.listeners.size() == 1) {
            startPolling();
        }
    }

    public synchronized void removeDbUpdateListener(final DbUpdateListener listener) {
        this.listeners.remove(listener);
        if (this.listeners.size() == 0) {
            stopPolling();
        }
    }

    public synchronized DbVersion getDbVersion(DbDefinition dbDef) {
        // A missing definition is loaded once and then served from the cache until refresh clears
        // it.
        if (!this.dbVersionCache.containsKey(dbDef)) {
            loadDb(dbDef);
        }
        return this.dbVersionCache.get(dbDef);
    }

    private void loadDb(final DbDefinition dbDef) {
        DbVersion dbVersion = null;
        for (String seriesName : dbDef.getSeriesNames()) {
            String headerName = dbDef.getHeaderName(seriesName);
            // max keeps the greater version by compareTo; the first series starts from null, so
            // its version is taken as it is.
            dbVersion = max(dbVersion, loadDbVersion(seriesName, headerName));
        }
        this.dbVersionCache.put(dbDef, dbVersion);
    }

    public void refresh() {
        // Only the clear is locked; notification runs after the lock is released, and the next
        // getDbVersion call reloads from the packages.
        synchronized (this) {
            this.dbVersionCache.clear();
        }
        fireSomeDbUpdated();
    }

    private void startPolling() {
        this.fsa.getCommManager().startPolling(PackageTypes.SPLIT_DB_HEADERS, this.updatesListener,
                3, false);
    }

    private void stopPolling() {
        this.fsa.getCommManager().finishPolling(this.updatesListener);
    }

    private DbVersion max(final DbVersion version1, final DbVersion version2) {
        if (version1 == null) {
            return version2;
        } else if (version2 == null) {
            return version1;
        } else if (version1.compareTo(version2) > 0) {
            return version1;
        } else {
            return version2;
        }
    }

    private DbVersion loadDbVersion(final String seriesName, final String headerName) {
        // Locates the header package for this series; its stream is then read as an INI file.
        PackageLocation pl = this.fsa.getCommManager().getPackageLocation(PackageTypes.SPLIT_DB_HEADERS, new Object[] { seriesName }, headerName);
        try {
            IniFile ini = new IniFile(pl.openInputStream());
            String date = ini.getString(VERSION_SECTION, RELEASE_DATE_ENTRY);
            String time = ini.getString(VERSION_SECTION, RELEASE_TIME_ENTRY);
            long timestamp = getTimestamp(date, time);
            return new DbVersion(ini.getString(VERSION_SECTION, VISIBLE_VERSION_ENTRY), timestamp);
        } catch (IOException ex) {
            return new DbVersion();
        }
    }

    private long getTimestamp(final String date, final String time) {
        // Returns 0 when the date or time is missing or unparsable, and DbVersion then derives the
        // timestamp from the version string.
        long result = 0L;
        if (date != null && time != null) {
            TimeZone timeZone = getTimeZone(time);
            try {
                // A trailing z or Z marks UTC and is stripped before parsing. For example,
                // 12:30:00Z is parsed as 12:30:00 in UTC, while 12:30:00 is read in the
                // Europe/Helsinki zone.
                String timeWithoutZ = (time.toLowerCase(Locale.ENGLISH).endsWith("z")) ? time.substring(0, time.length() - 1) : time;
                // Built on each call because its time zone depends on the time string.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                format.setTimeZone(timeZone);
                result = format.parse(date + ' ' + timeWithoutZ).getTime();
            } catch (ParseException ignored) { }
        }
        return result;
    }

    private TimeZone getTimeZone(final String time) {
        if (time.toLowerCase(Locale.ENGLISH).endsWith("z")) {
            return TimeZone.getTimeZone("UTC");
        } else {
            return TimeZone.getTimeZone("Europe/Helsinki");
        }
    }

    private void fireSomeDbUpdated() {
        // Iterates a snapshot of the copy-on-write list, so listeners may add or remove themselves
        // during notification. A RuntimeException from one listener is logged and the others are
        // still notified.
        for (DbUpdateListener listener : this.listeners) {
            try {
                listener.someDbUpdated(EVENT);
            } catch (RuntimeException ex) {
                ErrorLog.log(ex);
            }
        }
    }

}
