package com.telteno.common.awt;

import javax.swing.DefaultListSelectionModel;

/**
 * Selection model of {@link FTable} rows.
 */
public class FListSelectionModel extends DefaultListSelectionModel {
}
