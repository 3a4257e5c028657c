/*
 * Stand-in for the MIB build tool, which can't be had: it writes a product's MIB file (the
 * serialized MIBHeader followed by the serialized MIB) through the console's own MIB classes,
 * from a plain description of its nodes.
 *
 * The description has one node a line; '#' starts a comment, "..." quotes a value with spaces:
 *
 *   OID  KIND  "Name"  [key=value ...]
 *   OID  row   value ...
 *
 *   OID   numbered, below 1.3.6.1.4.1 (company ID first), e.g. 2213.11.2.90.4; a node's parent
 *         comes on an earlier line. A table's entry is <table OID>.1, so its columns are
 *         <table OID>.1.<n>.
 *   KIND  company | product | tree | table | leaf (the first two once each, in that order)
 *   row   a default row of the table OID, one value for each column in column order, after the
 *         columns' lines; the table's default value is its rows (MIBTable.setDefVal)
 *   keys  type=Integer|DisplayString|IpAddress|Counter|Gauge|Timeticks|String|OID|Opaque|Null
 *         access=read_only|read_write|write_only|not_accessible   (leaves; default read_only;
 *         write_only leaves are hidden, so the editors' tables leave them out)
 *         default=<value>   choices=<value>:<text>|...   range=<low>..<high>
 *         required=false   (leaves a policy may leave empty; default true)
 *         index=<column ID>,...   (tables)      preload=<class>,...   (the product)
 *         minFSAVersion=<version> minFSABuild=<build>   (the product: the oldest console that may
 *         load the MIB, e.g. 9.1 and 2; default none)
 *         editor=<class>   viewer=<class>   help=<text>
 *         User.<name>=<value>   (a property the console reads, e.g. User.export.file.types=csv)
 *
 * The file is named after the product's OID, e.g. 2213.11.mib.ser, as the console keeps MIBs in
 * its MIB folder and on the server (package type 15, named without ".mib.ser").
 *
 * Use: java -cp 001_com/target/classes:stubs/target/classes com.telteno.stubs.mib.MibBuilder
 *          DESCRIPTION... OUTDIR
 */
package com.telteno.stubs.mib;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBCompany;
import NortaZo.TelteNo.mib.MIBHeader;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.PolicyRange;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MibBuilder {

    public static final String MIB_EXTENSION = ".mib.ser";

    private MIB mib;
    /** The MIB's name, which is also the product's name where string tables don't rename it. */
    private String mibName;
    private final Map<String, MIBNode> nodes = new HashMap<>();
    private final Map<String, Table> defaultRows = new HashMap<>();

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: MibBuilder DESCRIPTION... OUTDIR");
            System.exit(2);
        }
        File outDir = new File(args[args.length - 1]);
        outDir.mkdirs();
        for (int i = 0; i < args.length - 1; i++) {
            System.out.println(build(new File(args[i]), outDir));
        }
    }

    /**
     * Builds the MIB that the description describes and writes it to the folder.
     *
     * @return the file written
     */
    public static File build(File description, File outDir) throws IOException {
        MIB mib = new MibBuilder().parse(Files.readAllLines(description.toPath(), StandardCharsets.UTF_8),
                description.getName());
        MIBHeader header = new MIBHeader();
        header.initializeFromMIB(mib);
        File file = new File(outDir, mib.getCompany().getProduct().getShortNumberedOIDString() + MIB_EXTENSION);
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeObject(header);
            out.writeObject(mib);
        }
        return file;
    }

    private MIB parse(List<String> lines, String source) {
        for (String line : lines) {
            List<String> tokens = tokenize(line);
            if (tokens.size() >= 3 && tokens.get(1).equals("product")) mibName = tokens.get(2);
        }
        for (int i = 0; i < lines.size(); i++) {
            List<String> tokens = tokenize(lines.get(i));
            if (tokens.isEmpty()) continue;
            try {
                if (tokens.size() >= 3 && tokens.get(1).equals("row")) {
                    addRow(tokens.get(0), tokens.subList(2, tokens.size()));
                    continue;
                }
                if (tokens.size() < 3) throw new IllegalArgumentException("expected: OID KIND \"Name\" [key=value ...]");
                Map<String, String> keys = new HashMap<>();
                for (String token : tokens.subList(3, tokens.size())) {
                    int eq = token.indexOf('=');
                    if (eq <= 0) throw new IllegalArgumentException("not key=value: " + token);
                    keys.put(token.substring(0, eq), token.substring(eq + 1));
                }
                addNode(tokens.get(0), tokens.get(1), tokens.get(2), keys);
            } catch (RuntimeException e) {
                throw new IllegalArgumentException(source + ':' + (i + 1) + ": " + e.getMessage(), e);
            }
        }
        if (mib == null || mib.getCompany() == null || mib.getCompany().getChildrenNumber() == 0) {
            throw new IllegalArgumentException(source + ": no company and product");
        }
        return mib;
    }

    private void addNode(String oid, String kind, String name, Map<String, String> keys) {
        int dot = oid.lastIndexOf('.');
        long id = Long.parseLong(oid.substring(dot + 1));
        MIBNode node;
        if (kind.equals("company")) {
            if (mib != null) throw new IllegalArgumentException("second company");
            node = new MIBCompany(mib = new MIB(mibName));
        } else {
            MIBTree parent = (MIBTree) nodes.get(dot < 0 ? "" : oid.substring(0, dot));
            if (parent == null) throw new IllegalArgumentException("no parent node for " + oid);
            switch (kind) {
            case "product":
                if (!(parent instanceof MIBCompany)) throw new IllegalArgumentException("a product goes below the company");
                node = new MIBProduct(parent);
                if (keys.containsKey("preload")) node.setProperty(MIBProduct.PRELOADED_CLASSES, keys.get("preload").split(","));
                for (String field : new String[] {"minFSAVersion", "minFSABuild"}) {
                    if (keys.containsKey(field)) setMibField(field, keys.get(field));
                }
                break;
            case "tree":
                node = new MIBTree(parent);
                break;
            case "table":
                MIBTable table = new MIBTable(parent);
                table.setIndexes(Arrays.stream(keys.getOrDefault("index", "").split(","))
                        .filter(s -> !s.isEmpty()).mapToLong(Long::parseLong).toArray());
                table.getEntry().setName(name);
                nodes.put(oid + ".1", table.getEntry());
                node = table;
                break;
            case "leaf":
                node = leaf(parent, keys);
                break;
            default:
                throw new IllegalArgumentException("unknown kind: " + kind);
            }
        }
        node.setID(id);
        node.setName(name);
        if (keys.containsKey("help")) node.setHelpText(keys.get("help"));
        if (keys.containsKey("editor")) node.setEditorClassName(keys.get("editor"));
        if (keys.containsKey("viewer")) node.setViewerClassName(keys.get("viewer"));
        for (Map.Entry<String, String> key : keys.entrySet()) {
            if (key.getKey().startsWith("User.")) node.setProperty(key.getKey(), key.getValue());
        }
        node.attach();
        nodes.put(oid, node);
    }

    /** The MIB keeps the console version it needs in fields that only the MIB build tool sets. */
    private void setMibField(String name, String value) {
        try {
            Field field = MIB.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(mib, field.getType() == float.class ? (Object) Float.valueOf(value) : Integer.valueOf(value));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void addRow(String oid, List<String> values) {
        if (!(nodes.get(oid) instanceof MIBTable)) throw new IllegalArgumentException("no table " + oid);
        MIBTable table = (MIBTable) nodes.get(oid);
        MIBTableEntry entry = table.getEntry();
        if (values.size() != entry.getChildrenNumber()) {
            throw new IllegalArgumentException("expected " + entry.getChildrenNumber() + " values, one for each column");
        }
        SnmpVar[] cells = new SnmpVar[values.size()];
        for (int i = 0; i < cells.length; i++) {
            MIBLeaf column = (MIBLeaf) entry.getChildAt(i);
            cells[i] = SnmpVar.createSnmpVar(column, values.get(i), column.getRestriction());
        }
        Table rows = defaultRows.computeIfAbsent(oid, key -> new Table());
        rows.addRow(new Row(cells));
        table.setDefVal(rows);
    }

    private static MIBLeaf leaf(MIBTree parent, Map<String, String> keys) {
        MIBLeaf leaf = new MIBLeaf(parent);
        int type = Arrays.asList(MIBLeaf.internalTypeNames).indexOf(keys.getOrDefault("type", "DisplayString"));
        if (type < 0) throw new IllegalArgumentException("unknown type: " + keys.get("type"));
        leaf.setType(type);
        int access = Arrays.asList(MIBNode.accessNames).indexOf(keys.getOrDefault("access", "read_only"));
        if (access < 0) throw new IllegalArgumentException("unknown access: " + keys.get("access"));
        leaf.setAccess((byte) access);
        leaf.setVisible(access != MIBNode.write_only);
        leaf.setRequired(!"false".equals(keys.get("required")));

        PolicyRestriction restriction = null;
        if (keys.containsKey("choices")) {
            List<SnmpVar> choices = new ArrayList<>();
            for (String choice : keys.get("choices").split("\\|")) {
                int colon = choice.indexOf(':');
                choices.add(colon < 0 ? SnmpVar.createSnmpVar(type, choice)
                        : SnmpVar.createSnmpVar(type, choice.substring(0, colon), null, choice.substring(colon + 1)));
            }
            restriction = new PolicyChoice(choices.toArray(new SnmpVar[0]), false, false);
        } else if (keys.containsKey("range")) {
            String[] bounds = keys.get("range").split("\\.\\.", 2);
            restriction = new PolicyRange(bounds[0], bounds[1], false, false);
        }
        if (keys.containsKey("default") || restriction != null) {
            leaf.setDefVal(SnmpVar.createSnmpVar(type, keys.get("default"), restriction));
        }
        return leaf;
    }

    /** Splits a line at blanks, keeping "..." together (without the quotes); '#' ends the line. */
    static List<String> tokenize(String line) {
        List<String> tokens = new ArrayList<>();
        StringBuilder token = null;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
                if (token == null) token = new StringBuilder();
            } else if (!quoted && (c == '#' || Character.isWhitespace(c))) {
                if (token != null) tokens.add(token.toString());
                token = null;
                if (c == '#') return tokens;
            } else {
                if (token == null) token = new StringBuilder();
                token.append(c);
            }
        }
        if (quoted) throw new IllegalArgumentException("unclosed quote: " + line);
        if (token != null) tokens.add(token.toString());
        return tokens;
    }
}
