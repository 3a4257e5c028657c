/*
 * Keeps the applications reported by the hosts of one domain, gathered by parsing each host's
 * package with ArpFileParser. Each application is stored once per digest, together with a flag
 * saying whether a rule already covers that digest. reloadApps replaces the known digest set
 * before loading, because each application's flag is taken from that set when it is first added.
 * setKnownAppDigests and addKnownApplications later update the flags without reloading, and
 * getUnknownApps returns the applications whose flag is false.
 */
package com.telteno.fsavns.app.editor;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.util.ResourceUtils;
import com.telteno.commons.java.io.ClosingUtils;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsa.comm.MultiplePackageInputStream;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.message.MessageGroup;
import com.telteno.fsavns.InternetShieldContext;
import com.telteno.fsavns.app.Application;
import com.telteno.fsavns.app.ArpFileParser;
import com.telteno.fsavns.app.ArpFormatException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ArpStorage {

    /**
     * Copy of the digests that rules currently use. Any membership test goes against this set.
     */
    private final Set<String> digestsOfKnownApps = new HashSet<String>();
    /**
     * One entry per digest. When several hosts report the same digest, they share the one entry.
     */
    private final Map<String, ShownApplication> digestToShownApp = new HashMap<String, ShownApplication>();
    private final FsaInternalApi fsa;
    private final ArpFileParser.ApplicationHandler applicationHandler;


    ArpStorage(FsaInternalApi fsa) {
        this.fsa = fsa;
        // A digest already seen only gains the new application's hosts, so the first Application
        // stored for a digest keeps its other data.
        applicationHandler = new ArpFileParser.ApplicationHandler() {

            @Override
            public void handle(Application application) {
                ShownApplication shownApp = digestToShownApp.get(application.getDigest());
                if (shownApp != null) {
                    shownApp.getApplication().addHosts(application.getHosts());
                } else {
                    addApplication(application);
                }
            }
        };
    }

    /**
     * The map is cleared and the known set replaced before loading, because addApplication reads
     * the known set as each application arrives. A null domain leaves the storage empty.
     */
    void reloadApps(Domain domain, Set<String> digestsOfKnownApps) {
        digestToShownApp.clear();

        setDigestsOfKnownApps(digestsOfKnownApps);

        if (domain != null) {
            loadApplications(domain);
        }
    }

    private void setDigestsOfKnownApps(Set<String> digestsOfKnownApps) {
        this.digestsOfKnownApps.clear();
        this.digestsOfKnownApps.addAll(digestsOfKnownApps);
    }

    /**
     * A format error on one host adds an error message and moves on to the next host. An I/O error
     * on one host adds a message and stops loading the rest. The finally block closes the stream
     * on every exit and ignores failures to close.
     */
    private void loadApplications(Domain domain) {
        MultiplePackageInputStream multipleInputStream = null;
        try {
            multipleInputStream = fsa.getCommManager().getHostDataService().getHostData(
                    Collections.singletonList(domain), 54, false);
            PackageLocation location;
            while ((location = multipleInputStream.nextPackage()) != null) {
                // Only the first identity of each package location is used, taken to be a Host.
                Host host = (Host) location.getIdentities()[0];
                try {
                    parseArpFile(location, host);
                } catch (ArpFormatException ex) {
                    fsa.getMessageManager().addMessage(getMessageGroup(),
                            new Message(Message.ERROR, ex.getLocalizedMessage(), ex.getMessage()));
                } catch (IOException ex) {
                    fsa.getMessageManager().addMessage(getMessageGroup(),
                            new Message(Message.ERROR, ResourceUtils.getResourceString("cannotLoadReportsOnHost",
                            new Object[]{host, ex}), ResourceUtils.getDefaultResourceString("cannotLoadReportsOnHost",
                            new Object[]{host, ex})));
                    return;
                }
            }
            multipleInputStream.closeAll();
        } catch (IOException ex) {
            fsa.getMessageManager().addMessage(getMessageGroup(),
                    new Message(Message.ERROR, ResourceUtils.getResourceString("cannotLoadReports",
                    new Object[]{ex}), ResourceUtils.getDefaultResourceString("cannotLoadReports", new Object[]{ex})));
        } finally {
            if (multipleInputStream != null) {
                try {
                    multipleInputStream.closeAll();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * A new InternetShieldContext is created on every call just to reach its message group.
     */
    private MessageGroup getMessageGroup() {
        return new InternetShieldContext(fsa).getMessageGroup();
    }

    /**
     * A new parser is built for each host. The stream is closed explicitly on success so that a
     * close failure surfaces as IOException; the quiet close covers the paths that fail.
     */
    private void parseArpFile(PackageLocation location, Host host) throws IOException, ArpFormatException {
        InputStream in = null;
        try {
            ArpFileParser parser = new ArpFileParser(host);
            in = location.openInputStream();
            parser.parse(in, applicationHandler);
            in.close();
        } finally {
            ClosingUtils.closeQuietly(in);
        }
    }

    private void addApplication(Application application) {
        String digest = application.getDigest();
        // The known flag is fixed at insert time from the current set; later set changes need
        // setKnownAppDigests.
        digestToShownApp.put(digest, new ShownApplication(application, isKnownApp(digest)));
    }

    /**
     * Replaces the set and recomputes every flag. Applications are never added or removed here.
     */
    void setKnownAppDigests(Set<String> digestsOfKnownApps) {
        setDigestsOfKnownApps(digestsOfKnownApps);

        for (Map.Entry<String, ShownApplication> entry : digestToShownApp.entrySet()) {
            String digest = entry.getKey();
            ShownApplication shownApp = entry.getValue();
            shownApp.setKnown(isKnownApp(digest));
        }
    }

    /**
     * Every application's digest must already be in the map, as is the case for apps taken from
     * the unknown list this storage produced.
     */
    void addKnownApplications(List<Application> applications) {
        for (Application application : applications) {
            digestToShownApp.get(application.getDigest()).setKnown(true);
        }
    }

    /**
     * Returns a new list each time. Its order follows HashMap iteration, which is undefined, so
     * callers resort.
     */
    List<Application> getUnknownApps() {
        List<Application> unknownApps = new ArrayList<Application>();

        for (ShownApplication shownApp : digestToShownApp.values()) {
            if (!shownApp.isKnown()) {
                Application application = shownApp.getApplication();
                unknownApps.add(application);
            }
        }
        return unknownApps;
    }

    private boolean isKnownApp(String digest) {
        return digestsOfKnownApps.contains(digest);
    }

    /**
     * Empties both collections, so every app counts as unknown until the next reload.
     */
    void clear() {
        digestToShownApp.clear();
        digestsOfKnownApps.clear();
    }


    /**
     * Pairs an application with its mutable known flag; the application reference never changes.
     */
    private static final class ShownApplication {

        private final Application application;
        private boolean known;


        ShownApplication(Application application, boolean known) {
            this.application = application;
            this.known = known;
        }

        public Application getApplication() {
            return application;
        }

        public boolean isKnown() {
            return known;
        }

        public void setKnown(boolean known) {
            this.known = known;
        }
    }
}
