/*
 * Stand-in for the management server: what the managed hosts report to it.
 *
 * Hosts upload with UploadPackage (Type, Identity0..n, optional FileName, raw body). The host is
 * found by its identity in the host list of the last finished policy distribution (the FinishPD
 * body, lines "H<identity>" then "L<host ID in base 36>", kept in hosts.idx); its packages are then
 * stored at (type, {host ID}, name). Autoregistration requests (type 13) come from hosts not yet
 * known and are stored by name alone. The console reads them back with GetHostData, acknowledges
 * and deletes them, and counts unacknowledged alerts with Summary.
 */
package com.telteno.stubs.fsms;

import com.telteno.fsa.comm.PackageTypes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

final class HostData {

    private static final Pattern REPORT_ACK = Pattern.compile("(<!--\\s*ack\\s*=\\s*)\\S");

    private final PackageStore store;
    private final Path hostList;
    /** Host identity (lower case) to host ID. */
    private final Map<String, String> hosts = new HashMap<>();
    /** The last package name given, a decimal number that grows with each upload, as the alerts' readers expect. */
    private long lastName;

    HostData(PackageStore store, Path hostList) throws IOException {
        this.store = store;
        this.hostList = hostList;
        if (Files.isRegularFile(hostList)) {
            readHostList(Files.readAllBytes(hostList));
        }
    }

    /** Keeps the host list a finished policy distribution sent. */
    void setHostList(byte[] content) throws IOException {
        Files.write(hostList, content);
        readHostList(content);
    }

    private void readHostList(byte[] content) {
        hosts.clear();
        Set<String> identities = new LinkedHashSet<>();
        for (String line : new String(content, StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.startsWith("H")) {
                identities.add(line.substring(1).toLowerCase(Locale.ENGLISH));
            } else if (line.startsWith("L")) {
                for (String identity : identities) {
                    hosts.put(identity, line.substring(1).toLowerCase(Locale.ENGLISH));
                }
                identities.clear();
            }
        }
    }

    /** Stores a host's upload; false when no identity names a known host. */
    boolean upload(int type, List<String> identities, boolean encoded, String fileName, byte[] body)
            throws IOException {
        String name = fileName;
        if (name == null || name.isEmpty()) {
            name = type == PackageTypes.INCREMENTAL_POLICY_FILE ? "status" : Long.toString(lastName = Math.max(System.currentTimeMillis(), lastName + 1));
        }
        Path file = null;
        if (type == PackageTypes.HOST_AUTOREG_REQUEST) {
            file = store.file(type, Collections.emptyList(), name);
        }
        for (int i = 0; file == null && i < identities.size(); i++) {
            String host = hosts.get(encoded ? identities.get(i) : identities.get(i).toLowerCase(Locale.ENGLISH));
            if (host != null) {
                file = store.file(type, List.of(host), name);
            }
        }
        if (file == null) {
            return false;
        }
        Path target = file;
        store.untracked(() -> store.write(target, body));
        return true;
    }

    /** GetHostData: for each posted host ID its packages, "host/name",size,time, with content when all is 2. */
    byte[] get(int type, boolean content, boolean counter, byte[] body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int count = 0;
        for (String host : lines(body)) {
            for (PackageStore.Entry entry : store.list(type, List.of(host), false)) {
                FsmsStandIn.writeEntry(out, host + '/' + entry.name, entry.file, content);
                count++;
            }
        }
        if (!counter) {
            return out.toByteArray();
        }
        ByteArrayOutputStream counted = new ByteArrayOutputStream();
        counted.write((count + "\n").getBytes(StandardCharsets.US_ASCII));
        out.writeTo(counted);
        return counted.toByteArray();
    }

    /** DeleteHostData: lines "host/name" delete one package, lines "host" all of the host's. */
    void delete(int type, byte[] body) throws IOException {
        Set<Path> files = targets(type, body);
        store.untracked(() -> {
            for (Path file : files) {
                store.delete(file);
            }
        });
    }

    /** AckHostData: sets or clears the acknowledged mark in alerts (type 6) and scan reports (type 7). */
    void acknowledge(int type, boolean ack, byte[] body) throws IOException {
        Set<Path> files = targets(type, body);
        store.untracked(() -> {
            for (Path file : files) {
                acknowledge(file, type == PackageTypes.TRAP, ack);
            }
        });
    }

    private void acknowledge(Path file, boolean alert, boolean ack) throws IOException {
        if (!Files.isRegularFile(file)) {
            return;
        }
        String text = new String(store.read(file), StandardCharsets.ISO_8859_1);
        if (alert) {
            text = markAlert(text, ack);
        } else {
            text = REPORT_ACK.matcher(text).replaceAll("$1" + (ack ? '1' : '0'));
        }
        store.rewrite(file, text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Summary: "[type]", then "host:count,..." of unacknowledged alerts for each severity bit asked. */
    byte[] summary(int type, int severities) throws IOException {
        StringBuilder text = new StringBuilder("[").append(type).append("]\n");
        for (String host : new LinkedHashSet<>(hosts.values())) {
            int[] counts = new int[5];
            boolean any = false;
            for (PackageStore.Entry entry : store.list(type, List.of(host), false)) {
                Map<String, String> alert = alertProperties(new String(store.read(entry.file), StandardCharsets.ISO_8859_1));
                int severity = parseInt(alert.get("severity"));
                if (!"1".equals(alert.get("checked")) && severity >= 1 && severity <= 5) {
                    counts[severity - 1]++;
                    any = true;
                }
            }
            if (any) {
                text.append(host).append(':');
                String separator = "";
                for (int i = 0; i < counts.length; i++) {
                    if ((severities & (1 << i)) != 0) {
                        text.append(separator).append(counts[i]);
                        separator = ",";
                    }
                }
                text.append('\n');
            }
        }
        return text.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private Set<Path> targets(int type, byte[] body) throws IOException {
        Set<Path> files = new LinkedHashSet<>();
        for (String line : lines(body)) {
            int slash = line.indexOf('/');
            if (slash != -1) {
                files.add(store.file(type, List.of(line.substring(0, slash)), line.substring(slash + 1)));
            } else {
                for (PackageStore.Entry entry : store.list(type, List.of(line), false)) {
                    files.add(entry.file);
                }
            }
        }
        return files;
    }

    /** Entries of an alert's [properties0] section, keys in lower case. */
    private static Map<String, String> alertProperties(String text) {
        Map<String, String> properties = new HashMap<>();
        boolean inSection = false;
        for (String line : text.split("\r?\n")) {
            String trimmed = line.trim();
            if (trimmed.startsWith("[")) {
                inSection = trimmed.equalsIgnoreCase("[properties0]");
            } else if (inSection && trimmed.indexOf('=') > 0) {
                int equals = trimmed.indexOf('=');
                properties.put(trimmed.substring(0, equals).trim().toLowerCase(Locale.ENGLISH),
                        trimmed.substring(equals + 1).trim());
            }
        }
        return properties;
    }

    /** Drops any "checked" entry of [properties0] and, when acknowledging, adds checked=1. */
    private static String markAlert(String text, boolean ack) {
        String newline = text.contains("\r\n") ? "\r\n" : "\n";
        StringBuilder out = new StringBuilder();
        boolean inSection = false;
        for (String line : text.split("\r?\n", -1)) {
            String trimmed = line.trim();
            if (inSection && trimmed.toLowerCase(Locale.ENGLISH).matches("checked\\s*=.*")) {
                continue;
            }
            out.append(line).append(newline);
            if (trimmed.startsWith("[")) {
                inSection = trimmed.equalsIgnoreCase("[properties0]");
                if (inSection && ack) {
                    out.append("checked=1").append(newline);
                }
            }
        }
        return out.substring(0, out.length() - newline.length());
    }

    private static List<String> lines(byte[] body) {
        return new String(body, StandardCharsets.UTF_8).lines().map(String::trim).filter(line -> !line.isEmpty())
                .collect(java.util.stream.Collectors.toList());
    }

    private static int parseInt(String text) {
        try {
            return text == null ? -1 : Integer.parseInt(text);
        } catch (NumberFormatException ex) {
            return -1;
        }
    }
}
