/*
 * Contract for mapping a list of rule rows to a corrected list of rule rows.
 */
package com.telteno.fsavns.rule.editor;

import NortaZo.TelteNo.policy.impl.Row;

import java.util.List;

public interface RuleSweeper {

    public List<Row> sweep(List<Row> rules);

}
