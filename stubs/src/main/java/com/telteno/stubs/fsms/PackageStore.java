/*
 * Stand-in for the management server: its package store on disk.
 *
 * A package is named by its type, its identities and an optional name. It is kept as the file
 * <root>/<folder>/<identity>/.../=<type>[=<name>], where the folder is the directory ID the type
 * belongs to (the domain database types 16, 17, 19 and 55 share directory 16, every other type has
 * a folder of its own number). Identities and names are URL-encoded, so any text is a safe file
 * name. While a transaction is open its changes are journalled and can be rolled back; what the
 * hosts report is not part of it.
 */
package com.telteno.stubs.fsms;

import com.telteno.fsa.comm.DirectoryTypes;
import com.telteno.fsa.comm.PackageTypes;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class PackageStore {

    /** One package found by a listing: its name relative to the listed identities, and its file. */
    static final class Entry {
        final String name;
        final Path file;

        Entry(String name, Path file) {
            this.name = name;
            this.file = file;
        }
    }

    /** Content and time of a file before the open transaction first changed it; null content: absent. */
    private static final class Saved {
        final byte[] content;
        final FileTime time;

        Saved(byte[] content, FileTime time) {
            this.content = content;
            this.time = time;
        }
    }

    /** A change of the store. */
    interface Change {
        void run() throws IOException;
    }

    private final Path root;

    /** Files changed by the open transaction, or null when none is open. */
    private Map<Path, Saved> journal;

    PackageStore(Path root) throws IOException {
        this.root = root;
        Files.createDirectories(root);
    }

    static int directoryOf(int type) {
        return (type == PackageTypes.DOMAIN_DB_METAINFO || type == PackageTypes.DOMAIN_DB_DOMAIN_FILE || type == PackageTypes.DOMAIN_DB_POLICY_DATA_FILE
                || type == PackageTypes.DOMAIN_DB_AUTOREG_IMPORT_RULES) ? DirectoryTypes.FsaDomainsDirID : type;
    }

    Path folder(int directory, List<String> identities) {
        Path path = root.resolve(Integer.toString(directory));
        for (String identity : identities) {
            path = path.resolve(encode(identity));
        }
        return path;
    }

    Path file(int type, List<String> identities, String name) {
        String file = "=" + type + ((name == null || name.isEmpty()) ? "" : "=" + encode(name));
        return folder(directoryOf(type), identities).resolve(file);
    }

    /** Named packages of the type at the identities; recursive also lists unnamed ones and all below. */
    List<Entry> list(int type, List<String> identities, boolean recursive) throws IOException {
        List<Entry> entries = new ArrayList<>();
        Path folder = folder(directoryOf(type), identities);
        if (recursive) {
            walk(folder, "", type, entries, true);
        } else {
            listNamed(folder, "", type, entries);
        }
        return entries;
    }

    /** Every named package of the type, named by its identities and name joined with '/'. */
    List<Entry> all(int type) throws IOException {
        List<Entry> entries = new ArrayList<>();
        walk(root.resolve(Integer.toString(directoryOf(type))), "", type, entries, false);
        return entries;
    }

    /** Depth first, a folder's own packages before its subfolders. */
    private void walk(Path folder, String prefix, int type, List<Entry> entries, boolean unnamed) throws IOException {
        if (!Files.isDirectory(folder)) {
            return;
        }
        Path own = folder.resolve("=" + type);
        if (unnamed && Files.isRegularFile(own)) {
            entries.add(new Entry(prefix, own));
        }
        listNamed(folder, prefix, type, entries);
        for (Path sub : children(folder)) {
            if (Files.isDirectory(sub)) {
                walk(sub, prefix + decode(sub.getFileName().toString()) + "/", type, entries, unnamed);
            }
        }
    }

    private void listNamed(Path folder, String prefix, int type, List<Entry> entries) throws IOException {
        if (!Files.isDirectory(folder)) {
            return;
        }
        String start = "=" + type + "=";
        for (Path file : children(folder)) {
            String fileName = file.getFileName().toString();
            if (fileName.startsWith(start) && Files.isRegularFile(file)) {
                entries.add(new Entry(prefix + decode(fileName.substring(start.length())), file));
            }
        }
    }

    private static List<Path> children(Path folder) throws IOException {
        try (Stream<Path> files = Files.list(folder)) {
            return files.sorted(Comparator.comparing(Path::getFileName)).collect(Collectors.toList());
        }
    }

    byte[] read(Path file) throws IOException {
        return Files.readAllBytes(file);
    }

    void write(Path file, byte[] content) throws IOException {
        remember(file);
        Files.createDirectories(file.getParent());
        Files.write(file, content);
    }

    /** Writes new content but keeps the file's time, so the change is not taken for a new upload. */
    void rewrite(Path file, byte[] content) throws IOException {
        FileTime time = Files.getLastModifiedTime(file);
        write(file, content);
        Files.setLastModifiedTime(file, time);
    }

    boolean delete(Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            return false;
        }
        remember(file);
        Files.delete(file);
        prune(file.getParent());
        return true;
    }

    void move(Path source, Path target) throws IOException {
        remember(source);
        remember(target);
        Files.createDirectories(target.getParent());
        Files.move(source, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        prune(source.getParent());
    }

    boolean deleteFolder(Path folder) throws IOException {
        if (!Files.isDirectory(folder)) {
            return false;
        }
        for (Path file : files(folder)) {
            delete(file);
        }
        return true;
    }

    void moveFolder(Path source, Path target) throws IOException {
        for (Path file : files(source)) {
            move(file, target.resolve(source.relativize(file)));
        }
    }

    private static List<Path> files(Path folder) throws IOException {
        try (Stream<Path> files = Files.walk(folder)) {
            return files.filter(Files::isRegularFile).collect(Collectors.toList());
        }
    }

    /** Removes folders left empty, up to the store's root. */
    private void prune(Path folder) throws IOException {
        while (folder != null && !folder.equals(root) && folder.startsWith(root) && Files.isDirectory(folder)) {
            try (Stream<Path> files = Files.list(folder)) {
                if (files.findAny().isPresent()) {
                    return;
                }
            }
            Files.delete(folder);
            folder = folder.getParent();
        }
    }

    boolean inTransaction() {
        return journal != null;
    }

    void begin() {
        journal = new LinkedHashMap<>();
    }

    void commit() {
        journal = null;
    }

    /** Runs a change no transaction takes back: what the hosts report, and what is done to it. */
    void untracked(Change change) throws IOException {
        Map<Path, Saved> open = journal;
        journal = null;
        try {
            change.run();
        } finally {
            journal = open;
        }
    }

    /** Puts back every file the open transaction changed. */
    void rollback() throws IOException {
        Map<Path, Saved> saved = journal;
        journal = null;
        if (saved == null) {
            return;
        }
        for (Map.Entry<Path, Saved> entry : saved.entrySet()) {
            Path file = entry.getKey();
            if (entry.getValue().content == null) {
                if (Files.deleteIfExists(file)) {
                    prune(file.getParent());
                }
            } else {
                Files.createDirectories(file.getParent());
                Files.write(file, entry.getValue().content);
                Files.setLastModifiedTime(file, entry.getValue().time);
            }
        }
    }

    private void remember(Path file) throws IOException {
        if (journal != null && !journal.containsKey(file)) {
            boolean exists = Files.isRegularFile(file);
            journal.put(file, new Saved(exists ? Files.readAllBytes(file) : null,
                    exists ? Files.getLastModifiedTime(file) : null));
        }
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace(".", "%2E").replace("*", "%2A");
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
