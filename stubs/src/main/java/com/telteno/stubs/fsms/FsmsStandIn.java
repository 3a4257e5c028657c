/*
 * Stand-in for the management server that the console commands over HTTP.
 *
 * It answers the console's commands (?FSMSCommand=...&Type=..&Identity0..n=..&FileName=..&SessionID=..)
 * from a package store in a data folder, which survives a restart: sessions with the admin lock,
 * packages, directories, transactions, policy distribution, host data, polling and zip entries.
 * Hosts report with UploadPackage. The result code goes in the X-fsmsa-code header of a 200
 * response; a command it does not know answers 1 (not supported).
 *
 * Start: java -cp stubs/target/classes com.telteno.stubs.fsms.FsmsStandIn --port 8080 --data DIR
 *        [--auth user:password]   (listens on 127.0.0.1 only)
 */
package com.telteno.stubs.fsms;

import static com.telteno.fsa.comm.http.FSMSResponseCode.FSMS_ADM_CONFLICT;
import static com.telteno.fsa.comm.http.FSMSResponseCode.FSMS_ADM_ERROR;
import static com.telteno.fsa.comm.http.FSMSResponseCode.FSMS_ADM_INVALID_ZIP;
import static com.telteno.fsa.comm.http.FSMSResponseCode.FSMS_ADM_NOT_FOUND;
import static com.telteno.fsa.comm.http.FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED;
import static com.telteno.fsa.comm.http.FSMSResponseCode.FSMS_ADM_OK;
import static com.telteno.fsa.comm.http.FSMSResponseCode.FSMS_ADM_POLLINGID_INVALID;
import static com.telteno.fsa.comm.http.FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telteno.fsa.comm.PackageTypes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public final class FsmsStandIn {

    /** Server version (at least 9.00 build 29445) and the oldest console version it serves. */
    private static final String VERSIONS = "9.00.29445,1.00.0,";
    private static final int UPDATE_PERIOD_SECONDS = 30;
    private static final int TIMEOUT_SECONDS = 120;
    private static final byte[] LOCKINFO_MARK = "------=Lockinfo\n".getBytes(StandardCharsets.US_ASCII);
    private static final Set<String> COMMANDS = new HashSet<>(Arrays.asList("GetVersion", "OpenSession",
            "RefreshSession", "CloseSession", "ReadPackage", "WritePackage", "Exists", "Length", "LastModified",
            "Delete", "Rename", "EnumeratePackages", "GetPackagesCount", "DeleteDir", "RenameDir",
            "StartTransaction", "CommitTransaction", "AbortTransaction", "StartPD", "FinishPD", "CancelPD",
            "GetHostData", "DeleteHostData", "AckHostData", "Summary", "StartPolling", "GetChanges",
            "FinishPolling", "ListZip", "ExtractFile", "UploadPackage"));

    private static final class Session {
        final long id;
        final boolean admin;
        final byte[] lockInfo;
        long lastRequest = System.currentTimeMillis();

        Session(long id, boolean admin, byte[] lockInfo) {
            this.id = id;
            this.admin = admin;
            this.lockInfo = lockInfo;
        }
    }

    private static final class Polling {
        final long session;
        final int type;
        final int diff;
        final boolean content;
        /** Package name to time and size at the last look. */
        Map<String, String> seen;

        Polling(long session, int type, int diff, boolean content) {
            this.session = session;
            this.type = type;
            this.diff = diff;
            this.content = content;
        }
    }

    private static final class Reply {
        final int code;
        final byte[] body;

        Reply(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }
    }

    private final PackageStore store;
    private final HostData hostData;
    private final HttpServer http;
    private final Map<Long, Session> sessions = new HashMap<>();
    private final Map<Integer, Polling> pollings = new HashMap<>();
    private int lastPollingID;
    /** Session holding the open transaction or policy distribution, or -1. */
    private long transactionOwner = -1;
    private boolean distribution;
    private final Set<Integer> lockedTypes = new HashSet<>();
    private final Set<Integer> lockedDirectories = new HashSet<>();

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        if (!options.containsKey("--port") || !options.containsKey("--data")) {
            System.err.println("usage: FsmsStandIn --port PORT --data FOLDER [--auth USER:PASSWORD]");
            System.exit(2);
        }
        FsmsStandIn server = new FsmsStandIn(Integer.parseInt(options.get("--port")),
                Paths.get(options.get("--data")), options.get("--auth"));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("management server stand-in at http://127.0.0.1:" + server.getPort()
                + "/ with data in " + options.get("--data"));
    }

    FsmsStandIn(int port, Path data, String auth) throws IOException {
        store = new PackageStore(data.resolve("store"));
        hostData = new HostData(store, data.resolve("hosts.idx"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        HttpContext context = http.createContext("/", this::handle);
        if (auth != null) {
            context.setAuthenticator(new BasicAuthenticator("management server") {
                @Override
                public boolean checkCredentials(String user, String password) {
                    return auth.equals(user + ':' + password);
                }
            });
        }
        http.start();
    }

    int getPort() {
        return http.getAddress().getPort();
    }

    /** Stops listening; an unfinished transaction is rolled back. */
    void stop() {
        http.stop(0);
        synchronized (this) {
            try {
                store.rollback();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Reply reply;
        synchronized (this) {
            try {
                reply = command(query.getOrDefault("FSMSCommand", ""), query, body);
            } catch (IOException | RuntimeException ex) {
                ex.printStackTrace();
                reply = new Reply(FSMS_ADM_ERROR, null);
            }
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " -> " + reply.code);
        byte[] content = reply.body == null ? new byte[0] : reply.body;
        exchange.getResponseHeaders().set("X-fsmsa-code", Integer.toString(reply.code));
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (content.length > 0 && accepted != null && accepted.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(content);
            }
            content = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    private Reply command(String command, Map<String, String> query, byte[] body) throws IOException {
        if (!COMMANDS.contains(command)) {
            return code(FSMS_ADM_NOT_SUPPORTED);
        }
        expireSessions();
        int type = parseInt(query.get("Type"));
        List<String> identities = identities(query, "Identity");
        if (command.equals("GetVersion")) {
            return text(VERSIONS + configVersion() + "\n");
        } else if (command.equals("OpenSession")) {
            return openSession("1".equals(query.get("Mode")), body);
        } else if (command.equals("UploadPackage")) {
            boolean encoded = query.get("Encoding") != null && !query.get("Encoding").isEmpty();
            return code(hostData.upload(type, identities, encoded, query.get("FileName"), body) ? FSMS_ADM_OK : FSMS_ADM_NOT_FOUND);
        }
        Session session = sessions.get(parseLong(query.get("SessionID")));
        if (session == null) {
            return code(FSMS_ADM_SESSION_NOT_VALID);
        }
        session.lastRequest = System.currentTimeMillis();
        Path file = store.file(type, identities, query.get("FileName"));
        boolean exists = Files.isRegularFile(file);
        boolean write = Arrays.asList("WritePackage", "Delete", "Rename", "DeleteDir", "RenameDir", "StartTransaction",
                "StartPD", "FinishPD", "DeleteHostData", "AckHostData").contains(command);
        if (write && !session.admin) {
            return code(FSMS_ADM_ERROR);
        }
        if (Arrays.asList("ReadPackage", "LastModified", "EnumeratePackages", "WritePackage", "Delete").contains(command)
                && transactionOwner != -1 && transactionOwner != session.id
                && (lockedTypes.contains(type) || lockedDirectories.contains(PackageStore.directoryOf(type)))) {
            return code(FSMS_ADM_CONFLICT);
        }
        switch (command) {
            case "RefreshSession":
                return code(FSMS_ADM_OK);
            case "CloseSession":
                close(session);
                return code(FSMS_ADM_OK);
            case "ReadPackage":
                return exists ? new Reply(FSMS_ADM_OK, store.read(file)) : code(FSMS_ADM_NOT_FOUND);
            case "Exists":
                return code(exists ? FSMS_ADM_OK : FSMS_ADM_NOT_FOUND);
            case "Length":
                return exists ? text(Files.size(file) + "\n") : code(FSMS_ADM_NOT_FOUND);
            case "LastModified":
                return exists ? text(Files.getLastModifiedTime(file).toMillis() + "\n") : code(FSMS_ADM_NOT_FOUND);
            case "WritePackage":
                store.write(file, body);
                return code(FSMS_ADM_OK);
            case "Delete":
                return code(store.delete(file) ? FSMS_ADM_OK : FSMS_ADM_NOT_FOUND);
            case "Rename":
                return rename(query);
            case "EnumeratePackages":
                return enumerate(type, identities, "2".equals(query.get("All")));
            case "GetPackagesCount":
                return text(store.list(type, identities, false).size() + "\n");
            case "DeleteDir":
                return code(store.deleteFolder(store.folder(type, identities)) ? FSMS_ADM_OK : FSMS_ADM_NOT_FOUND);
            case "RenameDir":
                return renameDirectory(query);
            case "StartTransaction":
            case "StartPD":
                return start(session, command.equals("StartPD"), body);
            case "CommitTransaction":
            case "FinishPD":
                if (transactionOwner != session.id || distribution != command.equals("FinishPD")) {
                    return code(FSMS_ADM_ERROR);
                }
                if (distribution) {
                    hostData.setHostList(body);
                }
                store.commit();
                transactionOwner = -1;
                return code(FSMS_ADM_OK);
            case "AbortTransaction":
            case "CancelPD":
                if (transactionOwner == session.id) {
                    store.rollback();
                    transactionOwner = -1;
                }
                return code(FSMS_ADM_OK);
            case "GetHostData":
                return new Reply(FSMS_ADM_OK, hostData.get(type, "2".equals(query.get("All")), "1".equals(query.get("Counter")), body));
            case "DeleteHostData":
                hostData.delete(type, body);
                return code(FSMS_ADM_OK);
            case "AckHostData":
                if (type != PackageTypes.TRAP && type != PackageTypes.AV_REPORT) {
                    return code(FSMS_ADM_NOT_SUPPORTED);
                }
                hostData.acknowledge(type, "1".equals(query.get("Ack")), body);
                return code(FSMS_ADM_OK);
            case "Summary":
                return new Reply(FSMS_ADM_OK, hostData.summary(type, parseInt(query.get("severities"))));
            case "StartPolling":
                Polling polling = new Polling(session.id, type, parseInt(query.get("Diff")), "2".equals(query.get("All")));
                polling.seen = stamps(store.all(type));
                pollings.put(++lastPollingID, polling);
                return text(lastPollingID + "\n");
            case "GetChanges":
                polling = pollings.get(parseInt(query.get("PollingID")));
                return polling == null || polling.session != session.id ? code(FSMS_ADM_POLLINGID_INVALID) : new Reply(FSMS_ADM_OK, changes(polling));
            case "FinishPolling":
                polling = pollings.get(parseInt(query.get("PollingID")));
                if (polling == null || polling.session != session.id) {
                    return code(FSMS_ADM_POLLINGID_INVALID);
                }
                pollings.remove(parseInt(query.get("PollingID")));
                return code(FSMS_ADM_OK);
            default:
                return exists ? zip(file, command.equals("ExtractFile") ? query.get("EntryName") : null) : code(FSMS_ADM_NOT_FOUND);
        }
    }

    /** A second admin session is refused with code 4 and the lock holder's [Lockinfo]. */
    private Reply openSession(boolean admin, byte[] body) throws IOException {
        int mark = indexOf(body, LOCKINFO_MARK, 0);
        byte[] config = Arrays.copyOf(body, Math.max(mark, 0));
        byte[] lockInfo = new byte[0];
        if (mark != -1) {
            int end = indexOf(body, LOCKINFO_MARK, mark + LOCKINFO_MARK.length);
            lockInfo = Arrays.copyOfRange(body, mark + LOCKINFO_MARK.length, end == -1 ? body.length : end);
        }
        if (admin) {
            for (Session other : sessions.values()) {
                if (other.admin) {
                    return new Reply(FSMS_ADM_CONFLICT, other.lockInfo);
                }
            }
            if (config.length > 0) {
                store.write(store.file(PackageTypes.REPOSITORY_CONFIG_FILE, Collections.emptyList(), null), config);
            }
        }
        Session session = new Session(ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE), admin, lockInfo);
        sessions.put(session.id, session);
        return text(session.id + "," + UPDATE_PERIOD_SECONDS + "," + TIMEOUT_SECONDS + "\n");
    }

    private void expireSessions() throws IOException {
        long oldest = System.currentTimeMillis() - TIMEOUT_SECONDS * 1000L;
        for (Session session : new ArrayList<>(sessions.values())) {
            if (session.lastRequest < oldest) {
                close(session);
            }
        }
    }

    private void close(Session session) throws IOException {
        sessions.remove(session.id);
        if (transactionOwner == session.id) {
            store.rollback();
            transactionOwner = -1;
        }
        pollings.values().removeIf(polling -> polling.session == session.id);
    }

    /** StartTransaction's body locks directories ("0,<dir>,..") and types ("1,<type>,.."); StartPD the policy files. */
    private Reply start(Session session, boolean policyDistribution, byte[] body) throws IOException {
        if (transactionOwner != -1 && transactionOwner != session.id) {
            return code(FSMS_ADM_CONFLICT);
        }
        store.rollback();
        store.begin();
        transactionOwner = session.id;
        distribution = policyDistribution;
        lockedTypes.clear();
        lockedDirectories.clear();
        if (policyDistribution) {
            lockedTypes.addAll(Arrays.asList(PackageTypes.BASE_POLICY_FILE, PackageTypes.POLICY_MASTER_IDX_FILE,
                    PackageTypes.STATUS_MASTER_IDX_FILE, PackageTypes.STATUS_HOST_ID_FILE));
        }
        for (String line : new String(body, StandardCharsets.UTF_8).split("\n")) {
            String[] fields = line.trim().split(",");
            if (fields.length >= 2) {
                (fields[0].equals("0") ? lockedDirectories : lockedTypes).add(parseInt(fields[1]));
            }
        }
        return code(FSMS_ADM_OK);
    }

    private Reply rename(Map<String, String> query) throws IOException {
        Path source = store.file(parseInt(query.get("SourceType")), identities(query, "SourceIdentity"),
                query.get("SourceFileName"));
        Path target = store.file(parseInt(query.get("TargetType")), identities(query, "TargetIdentity"),
                query.get("TargetFileName"));
        if (!Files.isRegularFile(source)) {
            return code(FSMS_ADM_NOT_FOUND);
        }
        if (Files.isRegularFile(target) && !"1".equals(query.get("Overwrite"))) {
            return code(FSMS_ADM_CONFLICT);
        }
        store.move(source, target);
        return code(FSMS_ADM_OK);
    }

    private Reply renameDirectory(Map<String, String> query) throws IOException {
        Path source = store.folder(parseInt(query.get("SourceType")), identities(query, "SourceIdentity"));
        Path target = store.folder(parseInt(query.get("TargetType")), identities(query, "TargetIdentity"));
        if (!Files.isDirectory(source)) {
            return code(FSMS_ADM_NOT_FOUND);
        }
        if (Files.exists(target)) {
            return code(FSMS_ADM_CONFLICT);
        }
        store.moveFolder(source, target);
        return code(FSMS_ADM_OK);
    }

    /** A last identity "*" lists all below, names as '/' paths; All=2 adds size, time and content. */
    private Reply enumerate(int type, List<String> identities, boolean content) throws IOException {
        boolean recursive = !identities.isEmpty() && identities.get(identities.size() - 1).equals("*");
        List<String> base = recursive ? identities.subList(0, identities.size() - 1) : identities;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (PackageStore.Entry entry : store.list(type, base, recursive)) {
            if (content) {
                writeEntry(out, entry.name, entry.file, true);
            } else {
                out.write(('"' + entry.name + "\"\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        return new Reply(FSMS_ADM_OK, out.toByteArray());
    }

    /** Sections "[1,n]" new, "[2,n]" modified, "[4,n]" deleted since the last look, as the Diff mask asks. */
    private byte[] changes(Polling polling) throws IOException {
        List<PackageStore.Entry> entries = store.all(polling.type);
        Map<String, String> now = stamps(entries);
        Map<Integer, List<PackageStore.Entry>> sections = new LinkedHashMap<>();
        sections.put(1, new ArrayList<>());
        sections.put(2, new ArrayList<>());
        sections.put(4, new ArrayList<>());
        for (PackageStore.Entry entry : entries) {
            String before = polling.seen.get(entry.name);
            if (before == null) {
                sections.get(1).add(entry);
            } else if (!before.equals(now.get(entry.name))) {
                sections.get(2).add(entry);
            }
        }
        for (String name : polling.seen.keySet()) {
            if (!now.containsKey(name)) {
                sections.get(4).add(new PackageStore.Entry(name, null));
            }
        }
        polling.seen = now;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, List<PackageStore.Entry>> section : sections.entrySet()) {
            if ((polling.diff & section.getKey()) == 0 || section.getValue().isEmpty()) {
                continue;
            }
            out.write(("[" + section.getKey() + "," + section.getValue().size() + "]\n").getBytes(StandardCharsets.US_ASCII));
            for (PackageStore.Entry entry : section.getValue()) {
                if (polling.content && entry.file != null) {
                    writeEntry(out, entry.name, entry.file, true);
                } else {
                    out.write(('"' + entry.name + "\"\n").getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return out.toByteArray();
    }

    private static Map<String, String> stamps(List<PackageStore.Entry> entries) throws IOException {
        Map<String, String> stamps = new LinkedHashMap<>();
        for (PackageStore.Entry entry : entries) {
            stamps.put(entry.name, Files.getLastModifiedTime(entry.file).toMillis() + "/" + Files.size(entry.file));
        }
        return stamps;
    }

    /** ListZip: lines "entry",size,compressed size,time; ExtractFile: the entry's bytes. 7: not a zip. */
    private static Reply zip(Path file, String entryName) throws IOException {
        try (ZipFile zip = new ZipFile(file.toFile())) {
            if (entryName != null) {
                ZipEntry entry = zip.getEntry(entryName);
                if (entry == null) {
                    return code(FSMS_ADM_NOT_FOUND);
                }
                try (InputStream in = zip.getInputStream(entry)) {
                    return new Reply(FSMS_ADM_OK, in.readAllBytes());
                }
            }
            StringBuilder text = new StringBuilder();
            for (Iterator<? extends ZipEntry> it = zip.entries().asIterator(); it.hasNext();) {
                ZipEntry entry = it.next();
                text.append('"').append(entry.getName()).append("\",").append(entry.getSize()).append(',')
                        .append(entry.getCompressedSize()).append(',').append(entry.getTime()).append('\n');
            }
            return new Reply(FSMS_ADM_OK, text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (ZipException ex) {
            return code(FSMS_ADM_INVALID_ZIP);
        }
    }

    /** One package of a listing: "name",size,time in milliseconds, then its bytes when content is asked. */
    static void writeEntry(ByteArrayOutputStream out, String name, Path file, boolean content) throws IOException {
        byte[] bytes = Files.readAllBytes(file);
        out.write(('"' + name + "\"," + bytes.length + ',' + Files.getLastModifiedTime(file).toMillis() + '\n')
                .getBytes(StandardCharsets.UTF_8));
        if (content) {
            out.write(bytes);
        }
    }

    /** [Version] Version= of the stored configuration (type 27), 0 when there is none. */
    private int configVersion() throws IOException {
        Path config = store.file(PackageTypes.REPOSITORY_CONFIG_FILE, Collections.emptyList(), null);
        if (!Files.isRegularFile(config)) {
            return 0;
        }
        boolean inSection = false;
        for (String line : Files.readAllLines(config, StandardCharsets.ISO_8859_1)) {
            String trimmed = line.trim();
            if (trimmed.startsWith("[")) {
                inSection = trimmed.equalsIgnoreCase("[Version]");
            } else if (inSection && trimmed.toLowerCase().startsWith("version") && trimmed.contains("=")) {
                return parseInt(trimmed.substring(trimmed.indexOf('=') + 1).trim());
            }
        }
        return 0;
    }

    private static List<String> identities(Map<String, String> query, String prefix) {
        List<String> identities = new ArrayList<>();
        for (int i = 0; query.containsKey(prefix + i); i++) {
            identities.add(query.get(prefix + i));
        }
        return identities;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.putIfAbsent(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i + part.length <= data.length; i++) {
            if (Arrays.equals(data, i, i + part.length, part, 0, part.length)) {
                return i;
            }
        }
        return -1;
    }

    private static int parseInt(String text) {
        try {
            return text == null ? -1 : Integer.parseInt(text.trim());
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    private static long parseLong(String text) {
        try {
            return text == null ? -1 : Long.parseLong(text.trim());
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    private static Reply code(int code) {
        return new Reply(code, null);
    }

    private static Reply text(String text) {
        return new Reply(FSMS_ADM_OK, text.getBytes(StandardCharsets.US_ASCII));
    }
}
