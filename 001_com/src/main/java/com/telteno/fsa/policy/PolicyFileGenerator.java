/*
 * Builds a policy file from the MIB tree and a domain's policy values, then signs it and writes
 * the signed result to the caller's buffer. generate clears the shared policyFile buffer and
 * writes a header of format version, serial number and host identities. It then walks enterprises,
 * companies, products and nodes, writing each node as an indented brace block, and checks values
 * as it goes. Any check failure throws PolicyExportException out of generate before signAndCopy
 * runs, so the output buffer gets nothing. The buffer, identationLevel and checkPolicyValues are
 * instance fields shared across the walk, so one instance must not run two generate calls at once.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBCompany;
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
import NortaZo.TelteNo.policy.impl.SnmpVarTypes;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.common.io.ByteArray;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.net.IpAddressUtils;
import com.telteno.common.util.Base64Encoder;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.UnicodeUtils;

import java.math.BigInteger;
import java.security.Signature;
import java.security.SignatureException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class PolicyFileGenerator {

    /**
     * Product children with id 1 or 3 switch leaf value checking on for their whole subtree (see
     * product and checkPolicyValues).
     */
    private static final int SETTINGS_BRANCH_ID = 1;
    private static final int OPERATIONS_BRANCH_ID = 3;

    // Constants for the policy file header and signature section, encoded
    // as ascii bytes

    private static final byte[] BEGIN_SIGNATURE = StringUtils
            .getAsciiBytes("------------------------BEGIN SIGNATURE------------------------");
    private static final byte[] END_SIGNATURE = StringUtils
            .getAsciiBytes("-------------------------END SIGNATURE-------------------------");
    private static final byte[] ENTERPRISES_OID = StringUtils
            .getAsciiBytes(MIBNode.ENTERPRISES_OID);
    /**
     * Uses the length-prefixed form that writeStringValue produces: "version1" has 8 characters,
     * so it is written as "8:version1".
     */
    private static final byte[] POLICY_FILE_FORMAT_VERSION = StringUtils
            .getAsciiBytes("8:version1");

    private static final byte[] TABLE_START = StringUtils.getAsciiBytes(":Table");
    private static final byte[] FIXED_SIZE_ATTR = StringUtils.getAsciiBytes(" (fixedsize)");
    private static final byte[] ATTR_LIST_START = StringUtils.getAsciiBytes(" (");
    private static final byte[] FINAL_ATTR = StringUtils.getAsciiBytes("final");
    private static final byte[] HIDDEN_ATTR = StringUtils.getAsciiBytes("hidden");
    private static final byte[] RANGE_START = StringUtils.getAsciiBytes("range:");
    private static final byte[] CHOICE_START = StringUtils.getAsciiBytes("choice");
    private static final byte[] COMMENT_START = StringUtils.getAsciiBytes(" // ");

    /**
     * The serial number is turned into ASCII once here and reused by every generate call.
     */
    private final byte[] serialNumberBytes;
    private final Signature policyFileSigner;
    private final List<MIB> mibs;
    private final PolicyManagerPrv policyManager;
    private final PolicyFileIndentation indent;
    private final boolean includeComments;
    private final PolicyData policyData;
    /**
     * Holds the unsigned body that is built up during generate; it is cleared at the start of each
     * run and signed at the end.
     */
    private final ByteArray policyFile;
    /**
     * Set by product for each of its direct children and left unchanged by deeper recursion, so
     * all nodes below that child share its value.
     */
    private boolean checkPolicyValues;
    /**
     * Current nesting depth passed to indent; callers raise it around each child call and lower it
     * afterwards, so each child block is indented one level deeper than its parent.
     */
    private int identationLevel;

    PolicyFileGenerator(BigInteger serialNumber, Signature policyFileSigner,
            List<MIB> mibs, PolicyManagerPrv policyManager,
            PolicyFileIndentation indent, boolean includeComments, PolicyData policyData) {

        // The buffer is allocated before the argument checks run; policyFileSigner and policyData
        // are not checked for null here.
        this.policyFile = new ByteArray(400000);

        if (serialNumber == null || mibs == null || policyManager == null
                || indent == null) {
            throw new NullPointerException();
        }

        this.serialNumberBytes = StringUtils.getAsciiBytes(serialNumber.toString());
        this.policyFileSigner = policyFileSigner;
        this.mibs = mibs;
        this.policyManager = policyManager;
        this.indent = indent;
        this.includeComments = includeComments;
        this.policyData = policyData;
    }

    void generate(ByteArray outputPolicyFile, Domain domain,
            MibVersionSet mibVersionSet, List<Host> hostIdentities)
            throws PolicyExportException, InterruptedException {

        if (domain == null || mibVersionSet == null || hostIdentities == null) {
            throw new NullPointerException();
        }

        // Clearing the buffer and resetting the depth lets the same instance be reused for several
        // files in a row.
        this.policyFile.clear();
        this.identationLevel = 0;

        writeHeader(hostIdentities);

        object(domain, mibVersionSet);

        // Signing is the last step, so an exception thrown during the walk leaves outputPolicyFile
        // untouched.
        signAndCopy(outputPolicyFile);

    }

    private void signAndCopy(ByteArray outputPolicyFile) {

        try {
            // The signature covers exactly the body bytes in policyFile, which is everything from
            // the format version on; the signature block itself is not part of the signed data.
            policyFileSigner.update(policyFile.getBytes(), 0, policyFile.getSize());

            byte[] signature = StringUtils.getAsciiBytes(Base64Encoder
                    .encodeToBase64(policyFileSigner.sign()));

            // The output starts with the signature block, each line ending in a newline, and the
            // signed body is copied after it.
            outputPolicyFile.addBytes(BEGIN_SIGNATURE);
            outputPolicyFile.addByte('\n');
            outputPolicyFile.addBytes(signature);
            outputPolicyFile.addByte('\n');
            outputPolicyFile.addBytes(END_SIGNATURE);
            outputPolicyFile.addByte('\n');
            outputPolicyFile.addBytes(policyFile.getBytes(), 0, policyFile.getSize());

        } catch (SignatureException ex) {
            throw new RuntimeException("this must not ever happen", ex);
        }
    }

    private void object(Domain domain, MibVersionSet mibVersionSet)
            throws PolicyExportException, InterruptedException {
        writeOpeningBrace();
        this.policyFile.addBytes(ENTERPRISES_OID);

        // Several MIBs can share one company; the set of numbered OIDs ensures each company block
        // is written only once.
        Set<String> processedCompanies = new HashSet<String>(2);

        for (MIB mib : mibs) {
            MIBCompany companyMibNode = mib.getCompany();
            String companyOid = companyMibNode.getNumberedOidString();

            if (!processedCompanies.contains(companyOid)) {

                identationLevel++;
                company(companyMibNode, domain, mibVersionSet);
                identationLevel--;

                processedCompanies.add(companyOid);
            }
        }
        writeClosingBrace();
    }

    private void company(MIBCompany companyMibNode, Domain domain,
            MibVersionSet mibVersionSet) throws PolicyExportException,
            InterruptedException {

        writeOpeningBrace();

        writeTree(companyMibNode);

        // Every MIB whose company id matches contributes its product to this company block, in the
        // order of the mibs list.
        for (MIB mib : mibs) {

            if (mib.getCompany().getId() == companyMibNode.getId()) {
                int mibVersion = mibVersionSet.getMIBVersion(mib);
                MIBProduct product = mib.getCompany().getProduct();

                identationLevel++;
                product(product, domain, mibVersion);
                identationLevel--;
            }
        }

        writeClosingBrace();
    }

    private void product(MIBProduct mibProduct, Domain domain, int mibVersion)
            throws PolicyExportException, InterruptedException {

        writeOpeningBrace();

        writeTree(mibProduct);

        // Children are listed for the given MIB version, so nodes that do not belong to that
        // version are neither written nor checked.
        int childCount = mibProduct.getChildrenNumber(mibVersion);
        for (int i = 0; i < childCount; i++) {
            MIBNode childNode = mibProduct.getChildAt(i, mibVersion);
            long childNodeID = childNode.getId();

            // Reassigned for every child, so a settings-branch flag does not carry over to the
            // next sibling branch.
            checkPolicyValues = (childNodeID == SETTINGS_BRANCH_ID
                    || childNodeID == OPERATIONS_BRANCH_ID);

            identationLevel++;
            node(childNode, domain, mibVersion);
            identationLevel--;
        }

        writeClosingBrace();
    }

    private void node(MIBNode mibNode, Domain domain, int mibVersion)
            throws PolicyExportException, InterruptedException {

        // The type tests run in this order, so a node that matches more than one type takes the
        // first branch, and a node matching none is skipped without output.
        if (mibNode instanceof MIBLeaf) {
            leaf((MIBLeaf) mibNode, domain);
        } else if (mibNode instanceof MIBTable) {
            table((MIBTable) mibNode, domain, mibVersion);
        } else if (mibNode instanceof MIBTree) {
            tree((MIBTree) mibNode, domain, mibVersion);
        }
    }

    private void leaf(MIBLeaf leaf, Domain domain)
            throws PolicyExportException {

        // Checking comes before writing, so a failing leaf throws before any of its bytes reach
        // the buffer.
        checkLeaf(domain, leaf);

        writeLeaf(leaf, domain);
    }

    private void table(MIBTable mibTable, Domain domain, int mibVersion) 
            throws PolicyExportException {

        // Tables are checked whatever checkPolicyValues holds, unlike leaves, so table cells are
        // validated in every branch.
        checkTable(domain, mibTable, mibVersion);

        writeOpeningBrace();

        writeTable(mibTable, domain, mibVersion);

        writeClosingBrace();
    }

    private void tree(MIBTree mibTree, Domain domain, int mibVersion)
            throws PolicyExportException, InterruptedException {

        writeOpeningBrace();

        writeTree(mibTree);

        int childCount = mibTree.getChildrenNumber(mibVersion);

        for (int i = 0; i < childCount; i++) {
            MIBNode childNode = mibTree.getChildAt(i, mibVersion);

            identationLevel++;
            node(childNode, domain, mibVersion);
            identationLevel--;
        }

        writeClosingBrace();
    }

    private void checkLeaf(Domain domain, MIBLeaf mibLeaf)
            throws PolicyExportException {

        if (!checkPolicyValues) {
            return;
        }

        PolicyExportException ex = null;
        SnmpVar value;

        // The manager's result chooses the message key; each failure builds a message in the
        // default locale and one in the current locale, plus the domain located by
        // getFailedParent.
        switch (policyManager.checkValueAndRestrictions(domain, mibLeaf,
                policyData)) {

        case VALID_VALUE:
            break;

        case INVALID_VALUE:
            // Only this case puts the actual value into the message; fetching it can itself throw
            // if policy data failed to load.
            value = getEffectivePolicyValue(domain, mibLeaf);

            ex = new PolicyExportException(ResourceUtils.getDefaultResourceString(
                    "hasInvalidValue", new Object[] { mibLeaf, value }),
                    ResourceUtils.getResourceString("hasInvalidValue",
                            new Object[] { mibLeaf, value }),
                    new PolicyExportException.ErrorLocation(getFailedParent(domain, mibLeaf), mibLeaf));
            break;

        case VALUE_REQUIRED_NOT_DEFINED:
            ex = new PolicyExportException(ResourceUtils.getDefaultResourceString(
                    "requiredButUndefined", new Object[] { mibLeaf }),
                    ResourceUtils.getResourceString("requiredButUndefined",
                            new Object[] { mibLeaf }),
                    new PolicyExportException.ErrorLocation(getFailedParent(domain, mibLeaf), mibLeaf));
            break;

        case VALUE_OUT_OF_RESTRICTION:
            ex = new PolicyExportException(ResourceUtils.getDefaultResourceString(
                    "valueOutOfRestriction", new Object[] { mibLeaf }),
                    ResourceUtils.getResourceString("valueOutOfRestriction",
                            new Object[] { mibLeaf }),
                    new PolicyExportException.ErrorLocation(getFailedParent(domain, mibLeaf), mibLeaf));
            break;

        case INVALID_RESTRICTION:
            ex = new PolicyExportException(ResourceUtils.getDefaultResourceString(
                    "hasInvalidRestriction", new Object[] { mibLeaf }),
                    ResourceUtils.getResourceString("hasInvalidRestriction",
                            new Object[] { mibLeaf }),
                    new PolicyExportException.ErrorLocation(getFailedParent(domain, mibLeaf), mibLeaf));
            break;
        }

        if (ex != null) {
            throw ex;
        }

        // Runs even for a valid value, so a policy data loading failure is still reported for this
        // leaf.
        checkPolicyDataLoadingFailure(domain, mibLeaf);
    }
    
    private void checkTable(Domain domain, MIBTable tableNode, int mibVersion) throws PolicyExportException {

        MIBTableEntry tableEntry = tableNode.getEntry(mibVersion);
        int columnCount = tableEntry.getChildrenNumber(mibVersion);
        // Column leaves are collected once, in entry order, so column i lines up with
        // row.fieldAt(i).
        MIBLeaf[] columnNodes = new MIBLeaf[columnCount];
        
        for (int i = 0; i < columnCount; i++) {       
            columnNodes[i] = (MIBLeaf) tableEntry.getChildAt(i, mibVersion);
        }
        
        Table policyTable = getPolicyTable(domain, tableNode);
        
        for (int rowIndex = 0; rowIndex < policyTable.size(); rowIndex++) {           
            Row row = policyTable.rowAt(rowIndex);
            // rowNo is the row's position as indexOf reports it; it goes only into the error
            // location.
            int rowNo = policyTable.indexOf(row);
            
            for (int i = 0; i < columnCount; i++) {
                MIBLeaf columnNode = columnNodes[i];
                SnmpVar cellValue = row.fieldAt(i);
                ValueCheckResult valueCheckCode = policyManager.checkValueAndRestrictions(columnNode, cellValue);
                switch (valueCheckCode) {
                    case VALID_VALUE:
                        // continue moves on to the next column; the first cell that is not
                        // VALID_VALUE stops the whole check with an exception.
                        continue;
                    case INVALID_VALUE:
                        throw createTableCheckException("tableCellInvalidValue", 
                                domain, tableNode, columnNode, mibVersion, row, cellValue, rowNo);
                    case VALUE_REQUIRED_NOT_DEFINED: 
                        throw createTableCheckException("tableCellRequiredButUndefined", 
                                domain, tableNode, columnNode, mibVersion, row, cellValue, rowNo);
                    case VALUE_OUT_OF_RESTRICTION:
                        throw createTableCheckException("tableCellValueOutOfRestriction", 
                                domain, tableNode, columnNode, mibVersion, row, cellValue, rowNo);
                    case INVALID_RESTRICTION:
                        throw createTableCheckException("tableCellHasInvalidRestriction", 
                                domain, tableNode, columnNode, mibVersion, row, cellValue, rowNo);
                }
            }
        }
        checkPolicyDataLoadingFailure(domain, tableNode);
    }
    
    private PolicyExportException createTableCheckException(String messageID, Domain domain, 
            MIBTable tableNode, MIBLeaf columnNode, int mibVersion, Row row, SnmpVar cellValue, int rowNo) {
        
        // A missing cell, or a cell without a value string, puts null in the fourth message
        // parameter.
        String value = (cellValue != null && cellValue.getValue() != null ? cellValue.getValue() : null);
        // Message parameters are, in order, table name, row name built from its index columns,
        // column name and cell value.
        String[] params = new String[]{
            tableNode.getName(), getRowName(row, tableNode.getIndexColumns(mibVersion)), 
            columnNode.getName(), value
        };
        return new PolicyExportException(ResourceUtils.getDefaultResourceString(
                messageID, params),
                ResourceUtils.getResourceString(messageID, params),
                new PolicyExportException.ErrorLocation(getFailedParent(domain, columnNode, mibVersion, row), 
                columnNode, rowNo));
    }
    
    /**
     * Joins the row's index column values with ", " and writes a missing value as an empty string;
     * for example values "10" and null give "10, ". Only a wholly empty result, such as a single
     * missing index value, is replaced by one space.
     */
    private String getRowName(Row rowPolicy, int[] indexColumns) { 
        
        int indexColumnsNum = indexColumns.length;
        SnmpVar indexValue = rowPolicy.fieldAt(indexColumns[0]);
        StringBuilder rowName = new StringBuilder(
                (indexValue != null ? indexValue.toString() : ""));
        for (int i = 1; i < indexColumnsNum; i++) {
            rowName.append(", ");
            indexValue = rowPolicy.fieldAt(indexColumns[i]);
            rowName.append((indexValue != null ? indexValue.toString() : ""));
        }
        if (rowName.length() == 0) {
            rowName.append(' ');
        }
        return rowName.toString();
    }

    /**
     * The header ends without a trailing newline; the first opening brace of the body supplies it.
     */
    private void writeHeader(List<Host> hostIdentities) {

        writeFormatVersion();

        writeSerialNumber();

        writeHostIdentities(hostIdentities);
    }

    private void writeFormatVersion() {
        this.policyFile.addBytes(POLICY_FILE_FORMAT_VERSION);
        this.policyFile.addByte('\n');
    }

    private void writeSerialNumber() {
        // No newline follows here, because each host identity starts with its own newline.
        this.policyFile.addBytes(this.serialNumberBytes);
    }

    private void writeHostIdentities(List<Host> hostIdentities) {
        // Hosts are written from the end of the list backwards, so the last host in the list comes
        // first in the file.
        int i = hostIdentities.size();

        while (--i >= 0) {
            this.policyFile.addByte('\n');
            writeHostIdentity(hostIdentities.get(i));
        }
    }

    private void writeHostIdentity(Host host) {
        // Lowercasing with Locale.ENGLISH keeps the result independent of the default locale's
        // case rules.
        String identity = host.getIdentity().toLowerCase(Locale.ENGLISH);

        // identity type 0 is written as a unicode string
        if (host.getIdentityType() == Host.WINS_NAME) {
            writeHostIdentityInUTF(host, identity);
        } else {
            writeHostIdentityInLatin1(host, identity);
        }
    }

    private void writeHostIdentityInLatin1(Host host, String identity) {
        // Each identity line is 'H' followed by the length-prefixed identity, for example "Hsrv1"
        // is written as "H4:srv1".
        this.policyFile.addByte('H');

        writeStringValue(identity);

        writeHostComment(host);
    }

    private void writeHostIdentityInUTF(Host host, String identity) {
        this.policyFile.addByte('H');

        writeUnicodeStringValue(identity);

        writeHostComment(host);
    }

    private void writeHostComment(Host host) {
        if (includeComments) {
            String alias = host.getAlias();
            String hostComment = host.getComment();
            boolean aliasIsNotEmpty = (alias != null && alias.length() > 0);
            boolean hostCommentIsNotEmpty = (hostComment != null && hostComment
                    .length() > 0);

            if (aliasIsNotEmpty || hostCommentIsNotEmpty) {
                // The comment is the alias followed by the host comment in parentheses; alias
                // "srv" and comment "a\nb" give "srv (a b)", and without an alias it starts with "
                // (".
                StringBuilder commentBuf = new StringBuilder(32);

                if (aliasIsNotEmpty) {
                    commentBuf.append(alias);
                }

                if (hostCommentIsNotEmpty) {
                    // Newlines become spaces so the whole comment stays on the line it starts on.
                    commentBuf.append(" (").append(
                            hostComment.replace('\n', ' ')).append(')');
                }

                writeComment(commentBuf.toString());
            }
        }
    }

    private void writeTree(MIBTree mibTree) {
        // A tree line holds only the node's numeric id, optionally followed by its name as a
        // comment.
        this.policyFile.addStringBytes(Long.toString(mibTree.getId()));
        writeComment(mibTree.getName());
    }

    private void writeLeaf(MIBLeaf mibNode, Domain domain)
            throws PolicyExportException {

        // The value comes from the domain, or from the default policy when the domain has none of
        // its own.
        SnmpVar value = getEffectivePolicyValue(domain, mibNode);

        PolicyRestriction restriction;

        // A leaf without a value gets no restriction, so it is written with no attribute list at
        // all.
        if (value != null) {
            restriction = value.getPolicyRestriction();
        } else {
            restriction = null;
        }

        SnmpVar defVal = mibNode.getDefVal();
        // When both exist, the written restriction is the intersection of the value's restriction
        // and the default value's restriction.
        if (restriction != null && defVal != null) {
            restriction = restriction.getIntersectionWith(defVal
                    .getPolicyRestriction());
        }

        writeOpeningBrace();

        // Writes "{id:type=value attrs}" on one line; the closing brace is added inline rather
        // than through writeClosingBrace, so it stays on that line.
        this.policyFile.addStringBytes(Long.toString(mibNode.getId()));
        this.policyFile.addByte(':');
        this.policyFile.addBytes(mibNode.getInternalTypeNameBytes());
        this.policyFile.addByte('=');

        writeLeafValue(mibNode, value, restriction);

        this.policyFile.addByte('}');

        writeComment(mibNode.getName());
    }

    private void writeTable(MIBTable mibTable, Domain domain, int mibVersion) 
            throws PolicyExportException {

        // The header line has the form "id:Table(types)=" followed by an optional name comment;
        // rows go one level deeper, inside the braces written by table.
        this.policyFile.addStringBytes(Long.toString(mibTable.getId()));
        this.policyFile.addBytes(TABLE_START);

        writeTableColumnTypes(mibTable, mibVersion);

        this.policyFile.addByte('=');

        writeComment(mibTable.getName());

        Table policyTable = getPolicyTable(domain, mibTable);

        // With no policy table, only the header line is written between the braces.
        if (policyTable != null) {
            this.identationLevel++;

            int rowCount = policyTable.size();

            for (int i = 0; i < rowCount; i++) {
                writeTableRow(mibTable, policyTable.rowAt(i), mibVersion);
            }

            writeTableAttributes(policyTable);

            this.identationLevel--;
        }
    }

    private void writeTableColumnTypes(MIBTable mibTable, int mibVersion) {
        MIBTableEntry tableEntry = mibTable.getEntry(mibVersion);
        int columnNum = tableEntry.getChildrenNumber(mibVersion);
        // Column leaves come back in entry order, matching the order of the row fields written
        // later.
        MIBLeaf[] columnNodes =
                (MIBLeaf[]) tableEntry.getChildrenAsArray(mibVersion, new MIBLeaf[columnNum]);

        long[] indexColumnIDs = mibTable.getIndexes();
        int indexColumnCount = indexColumnIDs.length;

        this.policyFile.addByte('(');

        for (int i = 0; i < columnNum; i++) {
            if (i > 0) {
                this.policyFile.addByte(',');
            }

            // A column whose id is among the table's index ids gets an 'i' prefix; with columns 5
            // and 6 and index ids {5}, the output is "(i" + type of 5 + "," + type of 6 + ")".
            for (int j = indexColumnCount; --j >= 0;) {
                if (columnNodes[i].getId() == indexColumnIDs[j]) {
                    this.policyFile.addByte('i');
                    break;
                }
            }
            this.policyFile.addBytes(columnNodes[i].getInternalTypeNameBytes());
        }

        this.policyFile.addByte(')');
    }

    private void writeTableRow(MIBTable mibTable, Row row, int mibVersion) {

        writeOpeningBrace();

        MIBTableEntry tableEntry = mibTable.getEntry(mibVersion);
        int columnNum = tableEntry.getChildrenNumber(mibVersion);
        MIBLeaf[] columnNodes =
                (MIBLeaf[]) tableEntry.getChildrenAsArray(mibVersion, new MIBLeaf[columnNum]);

        this.identationLevel++;

        // Row properties go before the cells, written as a comment on a line of their own.
        writeRowPropertiesIfAny(row);

        for (int j = 0; j < columnNum; j++) {
            // Cells are matched to columns by position: field j of the row goes under column j.
            writeTableCell(columnNodes[j], row.fieldAt(j));
        }

        this.identationLevel--;

        writeClosingBrace();
    }

    private void writeRowPropertiesIfAny(Row row) {
        if (includeComments) {
            Map<String, Object> properties = row.getProperties();
            if (properties != null && !properties.isEmpty()) {
                this.policyFile.addByte('\n');
                this.indent.write(this.policyFile, this.identationLevel);
                this.policyFile.addBytes(COMMENT_START);
                // The properties map is written using its own toString form.
                this.policyFile.addStringBytes(properties.toString());
                this.policyFile.addByte('\n');
            }
        }
    }

    private void writeTableCell(MIBLeaf columnNode, SnmpVar cellValue) {

        writeOpeningBrace();

        // Precedence is the cell's own restriction, then the column's restriction; unlike a leaf,
        // a cell without a value still gets the column restriction.
        PolicyRestriction restr = columnNode.getRestriction();

        if (cellValue != null && cellValue.getPolicyRestriction() != null) {
            restr = cellValue.getPolicyRestriction();
        }

        SnmpVar defVal = columnNode.getDefVal();
        if (restr != null && defVal != null) {
            restr = restr.getIntersectionWith(defVal.getPolicyRestriction());
        }

        writeLeafValue(columnNode, cellValue, restr);

        this.policyFile.addByte('}');

        writeComment(columnNode.getName());
    }
    

    private void writeTableAttributes(Table policyTable) {
        // For an empty fixed-size table the attribute goes on a fresh indented line; otherwise it
        // would land on the header line after any name comment written there.
        if (policyTable.getFixedSize()) {
            if (policyTable.size() == 0) {
                this.policyFile.addByte('\n');
                this.indent.write(this.policyFile, this.identationLevel);
            }

            // When rows exist, the attribute follows the last row's closing brace on the same
            // line.
            this.policyFile.addBytes(FIXED_SIZE_ATTR);
        }
    }

    /**
     * Comments go to the end of the current line, so anything written after a comment must start
     * on a new line.
     */
    private void writeComment(String str) {
        if (includeComments) {
            this.policyFile.addBytes(COMMENT_START);
            UnicodeUtils.addUtfBytes(str, this.policyFile);
        }
    }

    /**
     * Both braces start a new line indented to the current depth; callers change identationLevel
     * before calling to nest blocks.
     */
    private void writeOpeningBrace() {
        this.policyFile.addByte('\n');
        this.indent.write(this.policyFile, this.identationLevel);
        this.policyFile.addByte('{');
    }

    private void writeClosingBrace() {
        this.policyFile.addByte('\n');
        this.indent.write(this.policyFile, this.identationLevel);
        this.policyFile.addByte('}');
    }

    private void writeLeafValue(MIBLeaf mibNode, SnmpVar value, 
            PolicyRestriction restr) {

        // A missing value or a null value string writes no value at all, but the attributes are
        // still written.
        if (value != null && value.getValue() != null) {
            writeSnmpVarValue(mibNode, value);
        }

        writeLeafValueAttributes(mibNode, restr);
    }

    private void writeLeafValueAttributes(MIBLeaf mibNode, PolicyRestriction restr) {

        // The " (" is opened lazily by the first attribute that is present and closed only if
        // opened; commas separate later attributes. For example, final plus a range from 1 to 10
        // gives " (final,range:1:10)".
        boolean needBracket = true;
        boolean needComma = false;
        if (restr != null) {

            if (restr.isFinal()) {
                if (needBracket) {
                    this.policyFile.addBytes(ATTR_LIST_START);
                    needBracket = false;
                }

                if (needComma) {
                    this.policyFile.addByte(',');
                }

                this.policyFile.addBytes(FINAL_ATTR);
                needComma = true;
            }

            if (restr.isHidden()) {
                if (needBracket) {
                    this.policyFile.addBytes(ATTR_LIST_START);
                    needBracket = false;
                }

                if (needComma) {
                    this.policyFile.addByte(',');
                }

                this.policyFile.addBytes(HIDDEN_ATTR);
                needComma = true;
            }

            // Range and choice are alternatives, so at most one of them follows final and hidden.
            if (restr instanceof PolicyRange) {
                if (needBracket) {
                    this.policyFile.addBytes(ATTR_LIST_START);
                    needBracket = false;
                }

                if (needComma) {
                    this.policyFile.addByte(',');
                }

                this.policyFile.addBytes(RANGE_START);
                PolicyRange policyRange = (PolicyRange) restr;
                
                this.policyFile.addStringBytes(policyRange.getLower());
                this.policyFile.addByte(':');
                this.policyFile.addStringBytes(policyRange.getHigher());
                needComma = true;
            } else if (restr instanceof PolicyChoice) {
                if (needBracket) {
                    this.policyFile.addBytes(ATTR_LIST_START);
                    needBracket = false;
                }

                if (needComma) {
                    this.policyFile.addByte(',');
                }

                this.policyFile.addBytes(CHOICE_START);
                PolicyChoice choice = (PolicyChoice) restr;
                int choiceItemCount = choice.size();
                // Each choice item is preceded by ':' and written in the leaf's own value format;
                // string items "a" and "b" give "choice:1:a:1:b".
                for (int i = 0; i < choiceItemCount; i++) {
                    this.policyFile.addByte(':');
                    SnmpVar choiceItem = choice.choiceAt(i);
                    writeSnmpVarValue(mibNode, choiceItem);
                }
                needComma = true;
            }
        }

        if (!needBracket) {
            this.policyFile.addByte(')');
        }
    }

    private void writeSnmpVarValue(MIBLeaf mibNode, SnmpVar value) {
        String svalue;
        
        if (value != null && value.getValue() != null) {
            svalue = value.getValue();
        } else {
            // A missing value becomes an empty string, so a string-typed leaf writes "0:" and
            // other types write nothing.
            svalue = "";
        }

        if (SnmpVarTypes.isStringType(mibNode.getType())) {
            if (mibNode.getUseUnicode()) {
                writeUnicodeStringValue(svalue);
            } else {
                writeStringValue(svalue);
            }
        } else if (mibNode.getType() != SnmpVarTypes.NULLType) {
            // type 2 values are IP addresses
            if (mibNode.getType() == SnmpVarTypes.IpAddressType) {
                // Normalization runs on the trimmed text, and the result is trimmed again before
                // being written.
                svalue = IpAddressUtils.normalize(svalue.trim());
            }
            this.policyFile.addStringBytes(svalue.trim());
        }
    }

    private void writeStringValue(String str) {
        // The prefix is the String.length character count; "abc" is written as "3:abc".
        this.policyFile.addStringBytes(Integer.toString(str.length()));
        this.policyFile.addByte(':');
        this.policyFile.addStringBytes(str);
    }

    private void writeUnicodeStringValue(String str) {
        // The prefix is UnicodeUtils.getUtfLength of the string rather than its character count,
        // followed by the UTF bytes written by UnicodeUtils.
        this.policyFile.addStringBytes(Integer.toString(UnicodeUtils
                .getUtfLength(str)));
        this.policyFile.addByte(':');
        UnicodeUtils.addUtfBytes(str, this.policyFile);
    }

    // Falls back to the default policy when the domain has no value of its own.
    private SnmpVar getEffectivePolicyValue(Domain domain, MIBLeaf mibLeaf) throws PolicyExportException {
        
        SnmpVar value;
        
        if (domain != null) {
            value = (SnmpVar) policyManager.getPolicy(domain, mibLeaf, policyData);

            if (value == null) {
                value = (SnmpVar) policyManager.getDefaultPolicy(domain, mibLeaf, policyData);
            }
        } else {
            // A null domain gives no value, and the loading failure check below still runs.
            value = null;
        }
        
        // Checked after the lookup, so a value fetched during a failed load is never returned.
        checkPolicyDataLoadingFailure(domain, mibLeaf);
        
        return value;
    }

    private Table getPolicyTable(Domain domain, MIBTable mibTable) throws PolicyExportException {
        // The table is requested with CREATE_TABLE and located by the table node's numbered OID.
        RITable tb = policyManager.getPolicyTable(domain, mibTable
                .getNumberedOidString(), PolicyManager.CreateTable.CREATE_TABLE, policyData);

        checkPolicyDataLoadingFailure(domain, mibTable);
                
        return tb;
    }
    
    private void checkPolicyDataLoadingFailure(Domain domain, MIBNode node) throws PolicyExportException {
        // Once the manager reports a loading failure, every later check throws, with the error
        // located at the given domain and node.
        if (policyManager.getPolicyDataLoadingFailure()) {
            throw new PolicyExportException(ResourceUtils.getDefaultResourceString(
                    "cannotDistAfterPDLoadingFailure"),
                    ResourceUtils.getResourceString("cannotDistAfterPDLoadingFailure"),
                    new PolicyExportException.ErrorLocation(domain, node));
        }
    }

    private Domain getFailedParent(Domain domain, MIBNode mibNode) {
        
        // A version of -1 and a null row select the leaf path in valueIsInvalid.
        return getFailedParent(domain, mibNode, -1, null);
    }

    private Domain getFailedParent(Domain domain, MIBNode mibNode, int mibVersion, Row row) {
        
        // Walks up the domain chain for as long as failureIsInherited holds; it stops at the root
        // because that test requires a parent.
        while (failureIsInherited(domain, mibNode, mibVersion, row)) {
            domain = domain.getParent();
        }

        return domain;
    }

    private boolean failureIsInherited(Domain domain, MIBNode mibNode, int mibVersion, Row row) {
        
        // The parent check comes before valueIsInvalid, so valueIsInvalid is never called with a
        // null domain.
        return (isOverridden(domain, mibNode, row)
                && domain.getParent() != null
                && valueIsInvalid(domain.getParent(), mibNode, mibVersion, row, policyData));
    }

    private boolean isOverridden(Domain domain, MIBNode mibNode, Row row) {
        
        int rowIndex = -1;

        if (row != null) {
            // For a cell the table is the column's grandparent (column, then entry, then table),
            // and the row's index is looked up in that domain's table; leaves keep -1.
            RITable policyTable = this.policyManager.getPolicyTable(domain,
                    mibNode.getParent().getParent().getNumberedOidString(),
                    PolicyManager.CreateTable.CREATE_TABLE, policyData);
            rowIndex = policyTable.searchRow(row);
        }

        // Returns the negation of the manager's isOverridden answer for this domain, node and row
        // index.
        return !(this.policyManager.isOverridden(domain, mibNode, rowIndex, policyData));
    }

    private boolean valueIsInvalid(Domain domain, MIBNode mibNode, int mibVersion, Row row, 
            PolicyData policyData) {
        
        // A null row means the node is a plain leaf; otherwise it is a table column and the row
        // identifies the cell.
        if (row == null) {
            return leafValueIsInvalid(domain, mibNode, policyData);
        } else {
            return cellValueIsInvalid(domain, mibNode, mibVersion, row, policyData);
        }
    }

    private boolean leafValueIsInvalid(Domain domain, MIBNode mibNode, 
            PolicyData policyData) {
        
        // Any result other than VALID_VALUE counts as invalid.
        return this.policyManager.checkValueAndRestrictions(domain,
                                (MIBLeaf) mibNode, policyData)
                != ValueCheckResult.VALID_VALUE;
    }

    private boolean cellValueIsInvalid(Domain domain, MIBNode columnMibNode, int mibVersion,
            Row row, PolicyData policyData) {
        
        MIBTable tableNode = (MIBTable) columnMibNode.getParent().getParent();
        RITable policyTable = this.policyManager.getPolicyTable(domain, 
                tableNode.getNumberedOidString(), PolicyManager.CreateTable.CREATE_TABLE, policyData);
        MIBTableEntry tableEntry = tableNode.getEntry(mibVersion);
        // The column's position in the entry picks the field, and searchRow finds the same row in
        // this domain's table, so the cell is read from this domain's copy of the row.
        int columnIndex = tableEntry.indexOf(columnMibNode, mibVersion);
        int rowIndex = policyTable.searchRow(row);
        SnmpVar cellValue = policyTable.rowAt(rowIndex).fieldAt(columnIndex);
        
        return this.policyManager.checkValueAndRestrictions(
                (MIBLeaf) columnMibNode, cellValue) != ValueCheckResult.VALID_VALUE;
    }
}
