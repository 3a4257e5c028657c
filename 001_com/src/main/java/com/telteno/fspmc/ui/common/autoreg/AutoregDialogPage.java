/*
 * Contract for a tab of the autoreg dialog: set up once, expose its component, react to showing,
 * veto closing.
 */
package com.telteno.fspmc.ui.common.autoreg;

import com.telteno.fspmc.FspmcApi;

import java.awt.Dialog;

import javax.swing.JComponent;

interface AutoregDialogPage
{
    void init(FspmcApi api, Dialog dialog);
    JComponent getComponent();

    void show();
    boolean dispose();
    String getTitleResourceKey();
}
