/*
 * Final wizard page that summarizes the chosen task settings. Each time the page is about to
 * become current, it saves the wizard's settings and builds an HTML table with one row per listed
 * setting: a bold localized label and the setting's value. The HTML goes into the HtmlViewer that
 * createMainPanel assigns, so that method must have run before willBecomeCurrentPage.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FGridBagConstraints.Anchor;
import com.telteno.common.awt.FGridBagConstraints.Fill;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.HtmlViewer;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerInt;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.List;

final class SummaryPage extends ScheduledTaskWizardPage {
  /**
   * Assigned in createMainPanel rather than at declaration; null until then.
   */
  private HtmlViewer summaryTextPane;

  SummaryPage(
      ScheduledTaskWizard taskWikzard,
      GUIManagerInt guiManager,
      SettingValuesEditor valuesEditor,
      TaskSettings settings) {
    super(SummaryPage.class, taskWikzard, guiManager, valuesEditor, settings);
    createUi();
  }

  @Override
  protected FPanel createMainPanel() {
    summaryTextPane = new HtmlViewer();
    FPanel panel = new FPanel(new FGridBagLayout());
    panel.add(
        summaryTextPane,
        FGridBagLayout.getSharedConstraints(
            0,
            0,
            1,
            1,
            1,
            1,
            Anchor.GB_CENTER,
            Fill.GB_BOTH,
            0,
            0,
            0,
            0));
    return panel;
  }

  public void willBecomeCurrentPage() {
    // Settings are saved before getSetting reads them back for display.
    taskWizard.saveTaskSettings();

    StringBuilder builder = new StringBuilder();

    builder.append("<html><body>");
    builder.append("<table>");

    // List order is row order; settings absent from this list, such as the included and excluded
    // mailbox lists, are not summarized.
    addSettingsToSummary(Arrays.asList(
        TaskSetting.NAME,

        TaskSetting.START_TIME,
        TaskSetting.FREQUENCY,

        TaskSetting.SCAN_MAILBOXES,
        TaskSetting.SCAN_PUBLIC_FOLDERS,

        TaskSetting.STRIP_ATTACHMENTS,
        TaskSetting.SCAN_MESSAGES_FOR_VIRUSES,
        TaskSetting.SCAN_MESSAGES_FOR_GRAYWARE,
        TaskSetting.SCAN_ARCHIVES,
        TaskSetting.INCREMENTAL_SCANNING,
        TaskSetting.INTELLIGENT_FILE_TYPE_RECOGNITION), builder);

    builder.append("</table>");
    builder.append("</body></html>");
    updateSummaryText(builder.toString());
  }

  private void addSettingsToSummary(List<TaskSetting> settings, StringBuilder builder) {
    for (TaskSetting setting : settings) {
      builder.append("<tr>");
      // The enum constant's name doubles as the resource key for the label.
      builder.append("<td><b>").append(ResourceUtils.getResourceString(setting.name())).append("</b></td>");
      SnmpVar value = getSetting(setting);
      String valueVisualRepresentation = value.toString();
      // Only START_TIME is reformatted, using a long date and a short time in the default locale;
      // every other value shows its toString form.
      if (setting == TaskSetting.START_TIME) {
        DateFormat dateFormat =
            DateFormat.getDateTimeInstance(
                DateFormat.LONG,
                DateFormat.SHORT);
        valueVisualRepresentation =
            dateFormat.format(getTimeInMillis(value));
      }
      builder.append("<td>").append(valueVisualRepresentation).append("</td>");
      builder.append("</tr>");
    }
  }

  private Long getTimeInMillis(SnmpVar value) {
    // The stored value is taken as seconds since the epoch and scaled to milliseconds for
    // DateFormat, e.g. 60 becomes 60000.
    long timeInSecs = Long.valueOf(value.getValue());
    return timeInSecs * 1000;
  }

  private void updateSummaryText(final String html) {
    summaryTextPane.setHtml(html);
  }
}
