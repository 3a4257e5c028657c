/*
 * Abstract wizard page on a border layout that stores a MIB version and offers empty hooks for
 * reading and writing a Row and MIBTableEntry pair.
 */
package com.telteno.fsav4mse.scheduling;

import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.Row;

import com.telteno.common.awt.WizardPage;

import java.awt.BorderLayout;

abstract class ShedulingWizardPage extends WizardPage {
    
    /**
     * Stays -1 until setMibVersion is called.
     */
    private int mibVersion = -1;
    
    ShedulingWizardPage(String title) {
        super(new BorderLayout(), null, title);
    }
    
    final void setMibVersion(int version) {
        mibVersion = version;
    }
    
    final int getMibVersion() {
        return mibVersion;
    }
    
    void setValue(Row row, MIBTableEntry entry) {    
    }
    
    void fillValue(Row row, MIBTableEntry entry) {
    }
     
}
