package com.telteno.fsfc;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBCompany;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBProduct;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.SnmpVarTypes;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FolderListEditorTest {

    /** The leaf 1.3.6.1.4.1.2213.14.1.10.{id}: 5 lists top-secret folders, 6 user-excluded files. */
    static MIBLeaf leaf(long id) {
        MIB mib = new MIB("File Crypto");
        MIBCompany company = new MIBCompany(mib);
        company.setID(2213);
        company.setName("Company");
        company.attach();
        MIBProduct product = new MIBProduct(company);
        product.setID(14);
        product.setName("File Crypto");
        product.attach();
        MIBTree settings = new MIBTree(product);
        settings.setID(1);
        settings.setName("Settings");
        settings.attach();
        MIBTree lists = new MIBTree(settings);
        lists.setID(10);
        lists.setName("Lists");
        lists.attach();
        MIBLeaf leaf = new MIBLeaf(lists);
        leaf.setID(id);
        leaf.setType(SnmpVarTypes.StringType);
        leaf.setName("List");
        leaf.attach();
        return leaf;
    }

    static FolderListValueEditor values(MIBLeaf leaf) {
        FolderListEditor editor = new FolderListEditor() {
            {
                mibLeaf = leaf;
            }
        };
        return (FolderListValueEditor) editor.createValueEditor();
    }

    @Test
    void listIsSplitIntoRowsAndJoinedBackWithEveryEntryChecked() {
        MIBLeaf files = leaf(6);
        FolderListValueEditor values = values(files);
        values.setValue(SnmpVar.createSnmpVar(files, "C:\\data\\*.doc|%TEMP%\\report.txt"));
        assertEquals(2, ((FolderListEditorComponent) values.getComponent()).foldersTable.getRowCount());
        SnmpVar back = values.getValue();
        assertEquals("C:\\data\\*.doc | %TEMP%\\report.txt", back.getValue());
        assertTrue(back.isValid());

        values.setValue(SnmpVar.createSnmpVar(files, "C:\\data\\a*b.doc|report.txt|D:\\x\\\\y.txt"));
        assertFalse(values.getValue().isValid());
        values.setValue(null);
        assertNull(values.getValue().getValue());
    }

    @Test
    void folderListsTakeOnlyWholeFolders() {
        assertTrue(FileNameChecker.isValidFileName("C:\\secret\\*.*", false));
        assertFalse(FileNameChecker.isValidFileName("C:\\secret\\*.doc", false));
        assertFalse(FileNameChecker.isValidFileName("secret.doc", false));

        FolderListValueEditor values = values(leaf(5));
        values.setValue(SnmpVar.createSnmpVar(leaf(5), "C:\\secret\\*.*|%WINDIR%\\Temp\\*.*"));
        assertTrue(values.getValue().isValid());
    }
}
