package NortaZo.TelteNo.mib;

import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.util.SimpleVector;

import com.telteno.common.io.IOUtils;
import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;
import com.telteno.common.util.FArrayList;
import com.telteno.common.util.ResourceUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for loading MIB descriptions from string table files.
 * The data loaded is added to the MIB object.
 */
final class MIBStringTableLoader implements Debug {

    static final JTrace T = JTrace.CREATE_TRACE();

    /**
     * Number of optional parameters in header:<br>
     * 1 - product only, 2 - language & product.
     */
    private final static int headerParametersCount = 1;

    /** Entry type parameter - entry defines name of MIB node. */
    private final static int T_PROMPT = 1;
    /** Entry type parameter - entry defines name of choice item. */
    private final static int T_CHOICE_ITEM = 2;
    /** Entry type parameter - entry defines help text for MIB node. */
    private final static int T_HELP = 3;
    /** Entry type parameter - entry defines message for MIB trap. */
    private final static int T_MESSAGE = 4;

    private MIB mib;
    private StreamTokenizer st;
    private List entryList = new FArrayList();
    private List refList = new FArrayList();
    /** Maps entry to array of version numbers where entry was defined. */
    private Map versionsMap;


    // ------------------------- Creation------------------------------------

    /**
     * Creates MIB string table loader which adds data into <strong>mib</strong>.
     * @param mib MIB object which data is being loaded.
     */
    MIBStringTableLoader(MIB mib) {
        this.mib = mib;
    }

    // ------------------------- Operations ---------------------------------

    /**
     * Loads MIB description from a string table file.
     *
     * @param fileName File name (with full path) of file from which data is loaded.
     * @param invalidEntries List where errors of entries which cannot be applied
     *                       are added.
     * @exception IOException Exception from Java IO code.
     * @exception StringTableFormatException Exception if format of string table file is wrong.
     */
    final void load(String fileName, List invalidEntries) throws IOException, StringTableFormatException {
        BufferedInputStream bis = null;
        try {
            File file = new File(fileName);
            bis = new BufferedInputStream(new FileInputStream(file), IOUtils.getBufferLength(file));
            // Marks before peeking three bytes so reset() rewinds and the reader still sees any byte
            // order mark.
            bis.mark(3);
            int byte0 = bis.read();
            int byte1 = bis.read();
            int byte2 = bis.read();
            bis.reset();
            // Check BOM
            String encoding;
            // FF FE and FE FF are the two UTF-16 byte order marks; Java's UTF-16 decoder consumes
            // the mark and uses it to pick the byte order.
            if ((byte0 == 0xFF && byte1 == 0xFE) || (byte0 == 0xFE && byte1 == 0xFF)) {
                // UTF-16 BOM detected
                encoding = "UTF-16";
            } else {
                // UTF-8 BOM detected or file without BOM assumed UTF-8
                encoding = "UTF-8";
                // Java's UTF-8 decoder keeps the mark, so it is skipped here.
                if (byte0 == 0xEF && byte1 == 0xBB && byte2 == 0xBF) {
                    bis.read();
                    bis.read();
                    bis.read();
                }
            }
            Reader reader = new InputStreamReader(bis, encoding);
            st = new StreamTokenizer(reader);
            st.resetSyntax();
            st.slashStarComments(false);
            st.slashSlashComments(false);
            st.lowerCaseMode(false);
            st.wordChars('a', 'z');
            st.wordChars('A', 'Z');
            // Adds Latin-1 letters; characters above 255 are always word characters in
            // StreamTokenizer.
            st.wordChars(160, 255);
            st.wordChars('.', '.');
            st.wordChars('0', '9');
            st.wordChars('_', '_');
            st.wordChars('-', '-');
            // Includes CR and LF, which become TT_EOL tokens once end of line is made significant.
            st.whitespaceChars(0, ' ');
            // ';' starts a comment that runs to the end of the line.
            st.commentChar(';');
            st.quoteChar('"');
            // ',' separates entry fields and '=' separates header keys from values; both come back
            // as single-character token types.
            st.ordinaryChar(',');
            st.ordinaryChar('=');

            // Cleared on every call so one loader can load several files without mixing their
            // entries or version masks.
            entryList.clear();
            refList.clear();
            versionsMap = new HashMap(101);
            try {
                // The header may span any number of lines; only entry lines are line-based.
                st.eolIsSignificant(false);
                parseHeader();
                st.eolIsSignificant(true);
                while (st.ttype != StreamTokenizer.TT_EOF) {
                    parseLine();
                }
            } catch (Exception e) {
                // Any parse error, including runtime ones from malformed fields, is reported with
                // the line the tokenizer had reached.
                throw new StringTableFormatException(st.lineno(), e.getMessage(), e, e.getLocalizedMessage());
            }
            applyEntries(entryList, invalidEntries);
            applyEntries(refList, invalidEntries);
            bis.close();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Parses header of the file.
     * @return Language string from header.
     * @exception IOException Exception for IO errors.
     */
    private String parseHeader() throws IOException {
        String language = "";
        String product = "";
        int headerParametersCountLocal = headerParametersCount;
        // Each "language" key raises the loop bound, so the header is any number of language
        // assignments ended by one product assignment. Example: "language = en product = X" runs
        // the loop twice.
        for (int i = 0; i < headerParametersCountLocal; i ++) {
            if (st.nextToken() != StreamTokenizer.TT_WORD)
                throw new IllegalArgumentException(ResourceUtils.getResourceString("wrongHeader"));
            if (st.sval == null || st.sval.equals(""))
                throw new IllegalArgumentException(ResourceUtils.getResourceString("wrongHeader"));
            if (st.sval.toLowerCase().equals("language")) {
                if (st.nextToken() != '=')
                    throw new IllegalArgumentException(ResourceUtils.getResourceString("wrongHeader"));
                if (st.nextToken() != StreamTokenizer.TT_WORD)
                    throw new IllegalArgumentException(ResourceUtils.getResourceString("invalidLanguage"));
                language = st.sval;
                headerParametersCountLocal ++;
            } else if (st.sval.toLowerCase().equals("product")) {
                if (st.nextToken() != '=')
                    throw new IllegalArgumentException(ResourceUtils.getResourceString("wrongHeader"));
                if (st.nextToken() != StreamTokenizer.TT_WORD)
                    throw new IllegalArgumentException(ResourceUtils.getResourceString("invalidProduct"));
                product = st.sval;
            } else
                throw new IllegalArgumentException(ResourceUtils.getResourceString("wrongHeader"));
        }
        // The product must equal the MIB name exactly, compared case-sensitively.
        if (!product.equals(mib.getName()))
            throw new IllegalArgumentException(ResourceUtils.getResourceString("wrongProduct"));
        return language;
    }

    /*
     * Parses entry definition line
     */
    private void parseLine() throws IOException {
        StringTableEntry entry = new StringTableEntry(st.lineno());
        int parNo = 0;
        // Fields are counted by commas. Every token between commas goes to the same field, and a
        // later token overwrites an earlier one.
        while (st.nextToken() != StreamTokenizer.TT_EOL &&
               st.ttype != StreamTokenizer.TT_EOF) {
            if (st.ttype == ',')
                parNo ++;
            else
                entry.takeParameter(parNo);
        }
        // A line with no comma is skipped, even if it holds tokens.
        if (parNo == 0) // Empty line
            return;
        // Four commas means five fields: version, OID, type, value and visible value. Example: 2,
        // <oid>, 3, , "Text" is a help entry for version index 1.
        if (parNo < 4) // Not all parameters present
	        throw new IllegalArgumentException(ResourceUtils.getResourceString("incompleteEntry"));
        //Do not store entries of version greater than predefined one
        if (entry.version > mib.getLatestVersion())
            return;
        // Only entries in entryList are numbered; a reference takes the visible value of the
        // entry it names and is applied after them.
        if (entry.reference >= 0) {
            entry.visibleValue = ((StringTableEntry)entryList.get(entry.reference)).visibleValue;
            refList.add(entry);
        } else
            entryList.add(entry);

        // The map key ignores version, so the same OID, type and value share one mask. A 1 at
        // index v means a line defines the entry for version v.
        byte[] versionsMask = (byte[])versionsMap.get(entry);
        if (versionsMask == null) {
            versionsMask = new byte[mib.getCurrentVersion() + 1];
            int i = versionsMask.length;
            while (--i >= 0) versionsMask[i] = 0;
            versionsMap.put(entry, versionsMask);
        }
        versionsMask[entry.version] = 1;
    }

    /**
     * Applies list of entries to MIB object.
     *
     * @param entriesList Vector of entries to apply.
     * @param badEntries Vector of bad entry identifiers.
     */
    private void applyEntries(List entriesList, List badEntries) {
        int entriesNum = entriesList.size();
        for (int entryNo = 0; entryNo < entriesNum; entryNo ++) {
            StringTableEntry entry = (StringTableEntry)entriesList.get(entryNo);
            StringTableError error = applyEntry(entry);
            if (error != null)
                badEntries.add(error);
        }
    }
    /**
     * Applies an entry to MIB object. The entry is also applied to the following
     * versions until the same entry is defined again in a later version.
     *
     * @param entry Entry to apply
     */
    private StringTableError applyEntry(StringTableEntry entry) {
        MIBNode node = null;
        byte[] versionsMask = (byte[])versionsMap.get(entry);
        // The entry applies from its own version up to the current version, stopping before the
        // next version that redefines it. Example: defined in versions 0 and 2 with current 3, the
        // first line covers 0 and 1 and the second covers 2 and 3.
        for (int currentVersion = entry.version;
             currentVersion <= mib.getCurrentVersion() &&
                 (currentVersion == entry.version || versionsMask[currentVersion] == 0);
             currentVersion ++) {
            // OIDs under 1.3.6.1.4.1 are looked up per version. Any other OID is read as a trap
            // number, which is not versioned.
            if (entry.OID.startsWith("1.3.6.1.4.1"))
                node = mib.getNode(entry.OID, currentVersion);
            else {
                try {
                    node = mib.getTrap(Integer.parseInt(entry.OID));
                } catch (NumberFormatException e) {}    // Should never happen
            }
            // A missing node is an error only in the defining version; later versions without the
            // node are skipped.
            if (node == null) {
                if (currentVersion == entry.version)
                    return new StringTableError(entry.lineno,
                                                ResourceUtils.getDefaultResourceString("cannotFindMIBNode"),
                                                ResourceUtils.getResourceString("cannotFindMIBNode"));
                continue;
            }

            // Type 0 passes the parser but reaches the default branch and is reported as a wrong
            // entry type.
            switch (entry.entryType) {
                case T_PROMPT :
                    node.setName(entry.visibleValue);
                    break;
                case T_CHOICE_ITEM :
                    if (!(node instanceof MIBLeaf))
                        return new StringTableError(entry.lineno,
                                                    ResourceUtils.getDefaultResourceString("incompatibleMIBNodeMustbeLeaf"),
                                                    ResourceUtils.getResourceString("incompatibleMIBNodeMustbeLeaf"));

                    MIBLeaf leaf = (MIBLeaf)node;
                    PolicyRestriction restriction = leaf.getRestriction();
                    if (!(restriction instanceof PolicyChoice))
                        return new StringTableError(entry.lineno,
                                                    ResourceUtils.getDefaultResourceString("incompatibleRestrictionsMustbeChoices"),
                                                    ResourceUtils.getResourceString("incompatibleRestrictionsMustbeChoices"));

                    // Create new PolicyChoice array with replaced value
                    int choiceCount = ((PolicyChoice)restriction).size();
                    // Only the choice whose value equals the entry value gets a new SnmpVar with
                    // the new visible text. The other choices are reused by reference.
                    SnmpVar[] newChoices = new SnmpVar[choiceCount];
                    SnmpVar replacedChoiceItem = null;
                    for (int i = choiceCount; --i >= 0;) {
                        SnmpVar choiceItem = ((PolicyChoice)restriction).choiceAt(i);
                        if (choiceItem != null && choiceItem.getValue() != null && 
                                choiceItem.getValue().equals(entry.value)) {
                            newChoices[i] = SnmpVar.createSnmpVar(leaf, entry.value, null, entry.visibleValue);
                            replacedChoiceItem = newChoices[i];
                        } else {
                            newChoices[i] = choiceItem;
                        }
                    }
                    
                    // Create new default value with possibly modified policy
                    SnmpVar newDefVal = SnmpVar.createSnmpVar(leaf, leaf.getDefVal().getValue(), 
                        new PolicyChoice(newChoices, restriction.isHidden(), restriction.isFinal()), 
                        leaf.getDefVal().getVisibleValue());
                    // The new choice list reaches the leaf only through its new default value,
                    // which keeps the old default's value and visible text.
                    leaf.setDefVal(newDefVal);
                    
                    // Check if the leaf was in a table
                    if (node.getParent() instanceof MIBTableEntry && replacedChoiceItem != null) {
                        // Apply changes to the default column of the table row
                        StringTableError applyResult = applyChoicesToTableDefaultColumn(entry, leaf, replacedChoiceItem);
                        // Returning an error here stops the entry from being applied to later
                        // versions.
                        if (applyResult != null) return applyResult;
                    }
                    break;
                case T_HELP :
                    node.setHelpText(entry.visibleValue);
                    break;
                case T_MESSAGE :
                    if (!(node instanceof MIBTrap))
                        return new StringTableError(entry.lineno,
                                                    ResourceUtils.getDefaultResourceString("incompatibleMIBNodeMustbeTrap"),
                                                    ResourceUtils.getResourceString("incompatibleMIBNodeMustbeTrap"));
                    ((MIBTrap)node).setMessage(entry.visibleValue);
                    break;
                default :
                    return new StringTableError(entry.lineno,
                                                ResourceUtils.getDefaultResourceString("wrongEntryType"),
                                                ResourceUtils.getResourceString("wrongEntryType"));
            }
        }
        return null;
    }
    
    /**
     * Modifies choices of PolicyChoice instances in the default column of the table
     * entry by replacing occurances of the choice item with the entry's value
     * by a new choice item.
     *
     * @param entry Entry to apply
     * @param columnLeaf <code>MIBLeaf</code> which value is being modified.
     * @param newDefaultChoice The new choice item that replaces old occurances.
     * @return Applying error or null if no errors.
     */
    private StringTableError applyChoicesToTableDefaultColumn(
            StringTableEntry entry, MIBLeaf columnLeaf, SnmpVar newDefaultChoice) {
        // Each cell of the default column gets its own new PolicyChoice, so no choice object is
        // shared between cells.
        SimpleVector columnValues = columnLeaf.defColumn;
        for (int i = columnValues.size(); --i >= 0;) {
            // Copy restriction hierarchy and value and replace choices
            SnmpVar oldCellValue = (SnmpVar)columnValues.get(i);
            // First check cell's restriction
            PolicyRestriction oldPolicyRestriction = oldCellValue.getPolicyRestriction();
            // If cell's restriction is not PolicyChoice then check default value's restriction
            if (!(oldPolicyRestriction instanceof PolicyChoice))
                oldPolicyRestriction = columnLeaf.getRestriction();
            // If anything else than PolicyChoice, report error.
            if (!(oldPolicyRestriction instanceof PolicyChoice))
                return new StringTableError(entry.lineno,
                                            ResourceUtils.getDefaultResourceString("incompatibleRestrictionsMustbeChoices"),
                                            ResourceUtils.getResourceString("incompatibleRestrictionsMustbeChoices"));
            
            PolicyChoice oldPolicyChoice = (PolicyChoice)oldPolicyRestriction;
            // Copy PolicyChoice
            int cellChoicesCount = oldPolicyChoice.size();
            SnmpVar[] newChoices = new SnmpVar[cellChoicesCount];
            for (int j = cellChoicesCount; --j >= 0;) {
                // Note: Here must be re-creation or copying of sub-values from the old tree.
                // Just reference of newDefaultChoice would be case "same value -> same object"
                // which is illegal in a tree structure of SnmpVars.
                SnmpVar oldChoice = oldPolicyChoice.choiceAt(j);
                if (oldChoice != null && oldChoice.getValue() != null && 
                        oldChoice.getValue().equals(entry.value))
                    newChoices[j] = SnmpVar.createSnmpVar(columnLeaf, entry.value, null, entry.visibleValue);
                else
                    newChoices[j] = oldChoice;
            }
            PolicyChoice newPolicyChoice = new PolicyChoice(newChoices, oldPolicyChoice.isHidden(),
                    oldPolicyChoice.isFinal());
            // Now if cell value is currently the same that is being substituted, substitute it too.
            // In case this cell value has been substituted to same by the choice change above
            // (case which is impossible, but who knows...), it must be substituted to a different
            // object. However possible "same object" case (when cell is not changed) is allowed.
            String oldCellValueStr = oldCellValue.getValue();
            SnmpVar newCellValue;
            // A cell holding the renamed value also takes the new visible text. Other cells keep
            // theirs but still get the new choice list.
            if (oldCellValueStr != null && oldCellValueStr.equals(entry.value))
                newCellValue = SnmpVar.createSnmpVar(columnLeaf, oldCellValueStr, newPolicyChoice,
                        entry.visibleValue);
            else
                newCellValue = SnmpVar.createSnmpVar(columnLeaf, oldCellValueStr, newPolicyChoice,
                        oldCellValue.getVisibleValue());
            columnValues.set(i, newCellValue);
        }
        ((MIBTable)columnLeaf.getParent().getParent()).invalidateDefValCache();
        return null;
    }


    /**
     * Internal class to hold information values of a MIB table entry.
     */
    final class StringTableEntry {
        /** Version where entry is defined. */
        int version;
        /** Line number where entry is defined. */
        int lineno;
        /** Number of the entry this entry refers to, or -1. */
        int reference = -1;
        /** Type of entry - prompt, choice, help, etc. */
        int entryType;
        /** MIB object identifier in whose context entry is defined. */
        String OID;
        /** Value of entry. May be present or absent. It depends on entry type. */
        String value;
        /** String to be used instead of value. */
        String visibleValue;


        // Parameter numbers
        final int P_VERSION = 0;
        final int P_OID = 1;
        final int P_TYPE = 2;
        final int P_VALUE = 3;
        final int P_VISIBLE_VALUE = 4;


        StringTableEntry(int lineno) {
            this.lineno = lineno;
        }

        /**
         * Stores entry parameter into specific member of the entry.
         * @param parNo Parameter number (P_VERSION, etc.).
         */
        final void takeParameter(int parNo) {
            // Parameter 4 may be referenced to a previous entry.
            if (parNo == P_VISIBLE_VALUE && st.ttype == '&') {
                // A field starting with '&' reads the next token as a 1-based entry number and
                // stores it 0-based. Example: &3 gives 2.
                try {
                    st.nextToken();
                    reference = Integer.parseInt(st.sval) - 1;
                } catch (Exception e) {
                    throw new IllegalArgumentException(ResourceUtils.getResourceString("wrongReference"));
                }
                return;
            }
            String pm;
            // A single ordinary character becomes a one-character string so it can still be stored
            // as a field value.
            if (st.ttype != StreamTokenizer.TT_WORD && st.ttype != '"')
                pm = new String(new char[] {(char)st.ttype});
            else
                pm = st.sval;
            int t;
            switch (parNo) {
                case P_VERSION :
                    try {
                        t = Integer.parseInt(pm);
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException(ResourceUtils.getResourceString("wrongVersionNumber"));
                    }
                    if (t < 1)
                        throw new IllegalArgumentException(ResourceUtils.getResourceString("invalidVersionNumber"));
                    // Versions are 1-based in the file and 0-based in memory. Example: 1 becomes
                    // 0; 0 and negative numbers are rejected.
                    version = t - 1;
                    break;
                case P_OID :
                    OID = pm;
                    break;
                case P_TYPE :
                    try {
                        t = Integer.parseInt(pm);
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException(ResourceUtils.getResourceString("wrongVersionNumber"));
                    }
                    // Types 0 to 4 are accepted here; applyEntry handles only 1 to 4.
                    if (t >= 0 && t <= 4) {
                        entryType = t;
                    } else {
                        throw new IllegalArgumentException(ResourceUtils.getResourceString("wrongVersionNumber"));
                    }
                    break;
                case P_VALUE :
                    value = pm;
                    break;
                case P_VISIBLE_VALUE :
                    visibleValue = pm;
                    break;
                default :
            }
        }

        private final String getNonNullValue() {
            return (value == null) ? "" : value;
        }

        /**
         * Returns hash code for this entry.
         */
        public int hashCode() {
            // Must stay consistent with equals. Version, line number and visible value are left
            // out, so one logical entry maps to one version mask. A null value hashes like "". An
            // entry with an empty OID field has a null OID and throws here, which load reports as
            // a format error on that line.
            return OID.trim().hashCode() ^ entryType ^ getNonNullValue().hashCode();
        }

        /**
         * Compares two entries.
         */
        public boolean equals(Object object) {
            if (!(object instanceof StringTableEntry)) return false;
            StringTableEntry compareTo = (StringTableEntry)object;
            if (!compareTo.OID.equals(OID) || compareTo.entryType != entryType ||
                    !compareTo.getNonNullValue().equals(getNonNullValue())) return false;
            return true;
        }
    }    // Internal class StringTableEntry
}
